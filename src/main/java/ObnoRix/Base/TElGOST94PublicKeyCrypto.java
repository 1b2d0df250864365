/*
 * Verifies GOST R 34.10-94 signatures. setKeyMaterial accepts only TElGOST94KeyMaterial.
 * verifyDetached hashes the data, unless the input already is the hash, then splits the signature
 * into s and r and passes them, with y and the key's parameters, to BouncyCastle's GOST3410Signer.
 */
package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.params.GOST3410PublicKeyParameters;
import org.bouncycastle.crypto.signers.GOST3410Signer;

/**
 * GOST R 34.10-94 signature verification (RFC 4491): 64-byte signatures, s then r, big-endian,
 * on the GOST R 34.11-94 hash of the data. The work is BouncyCastle's.
 */
public class TElGOST94PublicKeyCrypto extends TElPublicKeyCrypto
{
	public TElGOST94PublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super(algorithm, manager, provider);
	}

	@Override
	public void setKeyMaterial(TElPublicKeyMaterial value)
	{
		if (!(value instanceof TElGOST94KeyMaterial))
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		super.setKeyMaterial(value);
	}

	@Override
	public TSBPublicKeyVerificationResult verifyDetached(byte[] in, int inOffset, int inSize, byte[] signature, int sigOffset, int sigSize)
	{
		TElGOST94KeyMaterial km = (TElGOST94KeyMaterial) FKeyMaterial;
		if (km == null || km.FY == null)
			return TSBPublicKeyVerificationResult.pkvrKeyNotFound;
		// The length is checked before any hashing, so a 63- or 65-byte signature fails without
		// the data being read.
		if (sigSize != 64)
			return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		byte[] h;
		// When FInputIsHash is set, the bytes go to the signer as given, whatever their length.
		if (FInputIsHash)
			h = SBUtils.cloneArray(in, inOffset, inSize);
		else
		{
			// The digest uses the D-A S-box of GOST R 34.11-94 and is 32 bytes long.
			GOST3411Digest d = new GOST3411Digest(GOST28147Engine.getSBox("D-A"));
			d.update(in, inOffset, inSize);
			h = new byte[32];
			d.doFinal(h, 0);
		}
		GOST3410Signer signer = new GOST3410Signer();
		// parameters() throws for an unsupported parameter set, so that case ends in an exception
		// rather than a verification result.
		signer.init(false, new GOST3410PublicKeyParameters(km.FY, km.parameters()));
		// Bytes 0..31 of the signature are s and bytes 32..63 are r, each read as unsigned
		// big-endian.
		BigInteger s = new BigInteger(1, SBUtils.cloneArray(signature, sigOffset, 32));
		BigInteger r = new BigInteger(1, SBUtils.cloneArray(signature, sigOffset + 32, 32));
		return signer.verifySignature(h, r, s)
			? TSBPublicKeyVerificationResult.pkvrSuccess : TSBPublicKeyVerificationResult.pkvrInvalidSignature;
	}
}
