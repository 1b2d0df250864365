package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.crypto.agreement.ECVKOAgreement;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.ParametersWithUKM;
import org.bouncycastle.crypto.signers.ECGOST3410Signer;

/**
 * GOST R 34.10-2001 (RFC 4357, 4491): signatures (64 bytes, s then r, big-endian) on the
 * GOST R 34.11-94 hash of the data, and key transport: the content key is wrapped (CryptoPro key
 * wrap) under the VKO key agreed between the key material and the other party's public key, with
 * a UKM, giving the wrapped key and its 4-byte MAC. The work is BouncyCastle's.
 */
public class TElGOST2001PublicKeyCrypto extends TElPublicKeyCrypto
{
	protected byte[] FUKM = new byte[0];
	protected byte[] FCEKMAC = new byte[0];
	protected byte[] FEphemeralKey = new byte[0];

	public TElGOST2001PublicKeyCrypto()
	{
		super();
	}

	public TElGOST2001PublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super(algorithm, manager, provider);
	}

	@Override
	public void setKeyMaterial(TElPublicKeyMaterial value)
	{
		if (!(value instanceof TElGOST2001KeyMaterial))
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		super.setKeyMaterial(value);
	}

	public byte[] getUKM() { return FUKM; }
	public void setUKM(byte[] value) { FUKM = SBUtils.cloneArray(value); }
	public byte[] getCEKMAC() { return FCEKMAC; }
	public void setCEKMAC(byte[] value) { FCEKMAC = SBUtils.cloneArray(value); }
	/** The other party's public key (64 bytes, as savePublic writes it). */
	public void setEphemeralKey(byte[] value) { FEphemeralKey = SBUtils.cloneArray(value); }

	TElGOST2001KeyMaterial material()
	{
		return (TElGOST2001KeyMaterial) FKeyMaterial;
	}

	byte[] kek()
	{
		TElGOST2001KeyMaterial km = material();
		TElGOST2001KeyMaterial peer = new TElGOST2001KeyMaterial();
		peer.setParamSet(km.getParamSet());
		peer.setQ(FEphemeralKey);
		ECVKOAgreement vko = new ECVKOAgreement(new GOST3411Digest(GOST28147Engine.getSBox("D-A")));
		vko.init(new ParametersWithUKM(new ECPrivateKeyParameters(km.FD, km.domain()), FUKM));
		return vko.calculateAgreement(new ECPublicKeyParameters(peer.FQ, km.domain()));
	}

	byte[] hash(byte[] in, int offset, int size)
	{
		if (FInputIsHash)
			return SBUtils.cloneArray(in, offset, size);
		GOST3411Digest d = new GOST3411Digest(GOST28147Engine.getSBox("D-A"));
		d.update(in, offset, size);
		byte[] h = new byte[32];
		d.doFinal(h, 0);
		return h;
	}

	@Override
	public int signDetached(byte[] in, int inOffset, int inSize, byte[] out, int outOffset, int outSize)
	{
		TElGOST2001KeyMaterial km = material();
		if (FLastOutput == null || outSize == 0)
		{
			ECGOST3410Signer signer = new ECGOST3410Signer();
			signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(km.FD, km.domain()), SBRandom.G_Random));
			BigInteger[] rs = signer.generateSignature(hash(in, inOffset, inSize));
			FLastOutput = SBUtils.sbConcatArrays(SBECCommon.pad(SBRSA.unsigned(rs[1]), 32), SBECCommon.pad(SBRSA.unsigned(rs[0]), 32));
		}
		return output(FLastOutput, out, outOffset, outSize);
	}

	@Override
	public TSBPublicKeyVerificationResult verifyDetached(byte[] in, int inOffset, int inSize, byte[] signature, int sigOffset, int sigSize)
	{
		TElGOST2001KeyMaterial km = material();
		if (km == null || km.FQ == null)
			return TSBPublicKeyVerificationResult.pkvrKeyNotFound;
		if (sigSize != 64)
			return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		ECGOST3410Signer signer = new ECGOST3410Signer();
		signer.init(false, new ECPublicKeyParameters(km.FQ, km.domain()));
		BigInteger s = new BigInteger(1, SBUtils.cloneArray(signature, sigOffset, 32));
		BigInteger r = new BigInteger(1, SBUtils.cloneArray(signature, sigOffset + 32, 32));
		return signer.verifySignature(hash(in, inOffset, inSize), r, s)
			? TSBPublicKeyVerificationResult.pkvrSuccess : TSBPublicKeyVerificationResult.pkvrInvalidSignature;
	}

	/** Wraps the 32-byte content key; getCEKMAC and getUKM then give its MAC and the UKM used. */
	@Override
	public int encrypt(byte[] in, int inOffset, int inSize, byte[] out, int outOffset, int outSize)
	{
		if (FUKM.length == 0)
		{
			FUKM = new byte[8];
			SBRandom.G_Random.nextBytes(FUKM);
		}
		byte[][] enc = {null}, mac = {null};
		int[] encSize = {32}, macSize = {4};
		if (!SBGOST2814789.keyWrapCryptoPro(FUKM, SBUtils.cloneArray(in, inOffset, inSize), kek(), enc, encSize, mac, macSize))
			return 0;
		FCEKMAC = mac[0];
		return output(enc[0], out, outOffset, outSize);
	}

	/** Unwraps the content key with the UKM and MAC set; 0 when the MAC does not match. */
	@Override
	public int decrypt(byte[] in, int inOffset, int inSize, byte[] out, int outOffset, int outSize)
	{
		byte[][] cek = {null};
		int[] cekSize = {32};
		if (!SBGOST2814789.keyUnwrapCryptoPro(FUKM, SBUtils.cloneArray(in, inOffset, inSize), kek(), FCEKMAC, cek, cekSize))
			return 0;
		return output(SBUtils.cloneArray(cek[0], 0, cekSize[0]), out, outOffset, outSize);
	}
}
