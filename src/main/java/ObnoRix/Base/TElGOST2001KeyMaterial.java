/*
 * Holds a GOST key pair as a BigInteger and a BouncyCastle point, looking up the curve by the
 * public key parameter set OID each time domain() is called. Generating a key, loading a secret or
 * setting Q fills the point. loadParameters copies the parameter sets from a GOST 34.10
 * identifier, so it must run before key bytes are loaded whenever the set is not CryptoPro-A,
 * because setQ and loadSecret place points on the current curve.
 */
package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cryptopro.ECGOST3410NamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;

/**
 * A GOST R 34.10-2001 key pair (RFC 4357): the curve of its public key parameter set
 * (CryptoPro-A unless set), the digest and encryption parameter sets, the public point Q (saved
 * as 64 bytes, x then y, each little-endian) and the private d. The curves are BouncyCastle's.
 */
public class TElGOST2001KeyMaterial extends TElPublicKeyMaterial
{
	static final String CRYPTOPRO_A = "1.2.643.2.2.35.1";
	protected byte[] FParamSet = SBStrUtils.strToOID(CRYPTOPRO_A);
	protected byte[] FDigestParamSet = SBStrUtils.strToOID("1.2.643.2.2.30.1");
	protected byte[] FEncryptionParamSet = SBStrUtils.strToOID("1.2.643.2.2.31.1");
	/**
	 * FD and FQ stay null until a key is generated or loaded; getSecretKey, getPublicKey and
	 * getValid test for null.
	 */
	protected BigInteger FD;
	protected ECPoint FQ;

	public TElGOST2001KeyMaterial()
	{
		super();
	}

	public TElGOST2001KeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super();
		FProvider = provider;
	}

	public byte[] getParamSet() { return FParamSet; }
	public void setParamSet(byte[] value) { FParamSet = SBUtils.cloneArray(value); }
	public byte[] getDigestParamSet() { return FDigestParamSet; }
	public void setDigestParamSet(byte[] value) { FDigestParamSet = SBUtils.cloneArray(value); }
	public byte[] getEncryptionParamSet() { return FEncryptionParamSet; }
	public void setEncryptionParamSet(byte[] value) { FEncryptionParamSet = SBUtils.cloneArray(value); }

	ECDomainParameters domain()
	{
		// A parameter set that BouncyCastle's GOST curve table does not know raises error 88081
		// naming the dotted OID.
		ECDomainParameters d = ECGOST3410NamedCurves.getByOIDX9(new ASN1ObjectIdentifier(SBStrUtils.oidToStr(FParamSet))) != null
			? new ECDomainParameters(ECGOST3410NamedCurves.getByOIDX9(new ASN1ObjectIdentifier(SBStrUtils.oidToStr(FParamSet)))) : null;
		if (d == null)
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(FParamSet));
		return d;
	}

	@Override
	public boolean getSecretKey() { return FD != null; }
	@Override
	public boolean getPublicKey() { return FQ != null; }
	@Override
	public boolean getValid() { return FQ != null; }
	@Override
	public int getAlgorithm() { return SBConstants.SB_ALGORITHM_PK_GOST_R3410_2001; }
	/**
	 * The size is taken from the curve order n, so reading it needs a known parameter set.
	 */
	@Override
	public int getBits() { return domain().getN().bitLength(); }

	/** A new key pair on the parameter set's curve. */
	public void generate()
	{
		ECDomainParameters d = domain();
		BigInteger k;
		// Uses rejection sampling: it draws as many random bits as n has until 0 < k < n. Since n
		// has its top bit set in that width, each draw is accepted with a probability of about one
		// half or more.
		do
			k = new BigInteger(d.getN().bitLength(), SBRandom.G_Random);
		while (k.signum() == 0 || k.compareTo(d.getN()) >= 0);
		FD = k;
		FQ = d.getG().multiply(k).normalize();
	}

	@Override
	public void generate(int bits)
	{
		// The requested bit count is not used; the key size follows the parameter set's curve.
		generate();
	}

	public byte[] getD()
	{
		return FD == null ? new byte[0] : SBRSA.unsigned(FD);
	}

	static byte[] le(BigInteger v)
	{
		// Gives exactly 32 bytes, least significant first: the unsigned big-endian bytes are
		// padded to 32 and then reversed.
		return SBUtils.changeByteOrder(SBECCommon.pad(SBRSA.unsigned(v), 32));
	}

	/** Sets Q from 64 bytes: x then y, each little-endian. */
	public void setQ(byte[] value)
	{
		// Bytes 0..31 are x and bytes 32..63 are y. Each is reversed to big-endian before use, and
		// the point is placed on the current parameter set's curve.
		BigInteger x = new BigInteger(1, SBUtils.changeByteOrder(SBUtils.cloneArray(value, 0, 32)));
		BigInteger y = new BigInteger(1, SBUtils.changeByteOrder(SBUtils.cloneArray(value, 32, 32)));
		FQ = domain().getCurve().createPoint(x, y);
	}

	@Override
	public void loadPublic(byte[] buffer, int offset, int size)
	{
		setQ(SBUtils.cloneArray(buffer, offset, size));
	}

	@Override
	public void savePublic(byte[] buffer, int offset, TSBInteger size)
	{
		// With no public point, an empty array is written.
		byte[] q = FQ == null ? new byte[0] : SBUtils.sbConcatArrays(le(FQ.getAffineXCoord().toBigInteger()), le(FQ.getAffineYCoord().toBigInteger()));
		size.value = TElPublicKeyCrypto.output(q, buffer, offset, size.value);
	}

	@Override
	public void loadSecret(byte[] buffer, int offset, int size)
	{
		// d is read little-endian, and Q is recomputed as d·G so the pair stays consistent.
		FD = new BigInteger(1, SBUtils.changeByteOrder(SBUtils.cloneArray(buffer, offset, size)));
		FQ = domain().getG().multiply(FD).normalize();
	}

	@Override
	public void saveSecret(byte[] buffer, int offset, TSBInteger size)
	{
		size.value = TElPublicKeyCrypto.output(FD == null ? new byte[0] : le(FD), buffer, offset, size.value);
	}

	@Override
	public void clearSecret()
	{
		// Only the private scalar is dropped; Q stays, so the key still works as a public key.
		FD = null;
	}

	@Override
	public void assign(TElPublicKeyMaterial source)
	{
		if (!(source instanceof TElGOST2001KeyMaterial))
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		TElGOST2001KeyMaterial s = (TElGOST2001KeyMaterial) source;
		FParamSet = s.FParamSet;
		FDigestParamSet = s.FDigestParamSet;
		FEncryptionParamSet = s.FEncryptionParamSet;
		FD = s.FD;
		FQ = s.FQ;
	}

	@Override
	public void loadParameters(TElAlgorithmIdentifier algorithm)
	{
		if (algorithm instanceof TElGOST3410AlgorithmIdentifier)
		{
			TElGOST3410AlgorithmIdentifier a = (TElGOST3410AlgorithmIdentifier) algorithm;
			// Only non-empty sets in the identifier replace the current ones; the others keep
			// their previous or default values.
			if (a.getPublicKeyParamSet().length > 0)
				FParamSet = a.getPublicKeyParamSet();
			if (a.getDigestParamSet().length > 0)
				FDigestParamSet = a.getDigestParamSet();
			if (a.getEncryptionParamSet().length > 0)
				FEncryptionParamSet = a.getEncryptionParamSet();
		}
	}
}
