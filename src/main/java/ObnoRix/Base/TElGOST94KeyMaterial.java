/*
 * Holds a GOST R 34.10-94 public value y and private value x as unsigned BigIntegers, together
 * with the OID of their parameter set. It turns that OID into BouncyCastle's p, q and a when a
 * signer needs them. loadParameters can swap in the set named by an algorithm identifier, and
 * validity depends on y alone.
 */
package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cryptopro.GOST3410NamedParameters;
import org.bouncycastle.asn1.cryptopro.GOST3410ParamSetParameters;
import org.bouncycastle.crypto.params.GOST3410Parameters;

/**
 * A GOST R 34.10-94 key pair (RFC 4357): p, q, a of its parameter set (CryptoPro-A unless set,
 * from BouncyCastle's tables), the public y and the private x.
 */
public class TElGOST94KeyMaterial extends TElPublicKeyMaterial
{
	protected byte[] FParamSet = SBStrUtils.strToOID("1.2.643.2.2.32.2");
	protected BigInteger FX;
	protected BigInteger FY;

	public TElGOST94KeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super();
		FProvider = provider;
	}

	GOST3410Parameters parameters()
	{
		// The OID is looked up as a dotted string; an OID that BouncyCastle's tables lack gives
		// null and is reported as unsupported.
		GOST3410ParamSetParameters p = GOST3410NamedParameters.getByOID(new ASN1ObjectIdentifier(SBStrUtils.oidToStr(FParamSet)));
		if (p == null)
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(FParamSet));
		return new GOST3410Parameters(p.getP(), p.getQ(), p.getA());
	}

	@Override
	public int getAlgorithm() { return SBConstants.SB_ALGORITHM_PK_GOST_R3410_1994; }
	@Override
	public boolean getValid() { return FY != null; }
	@Override
	public boolean getSecretKey() { return FX != null; }
	@Override
	public boolean getPublicKey() { return FY != null; }

	public byte[] getX() { return FX == null ? new byte[0] : SBRSA.unsigned(FX); }
	/**
	 * value is read as an unsigned big-endian number, so a leading 0x80 byte does not make y
	 * negative.
	 */
	public void setY(byte[] value) { FY = new BigInteger(1, value); }
	public byte[] getY() { return FY == null ? new byte[0] : SBRSA.unsigned(FY); }

	@Override
	public void loadParameters(TElAlgorithmIdentifier algorithm)
	{
		// An identifier of another kind, or one with no public key set, leaves the current set in
		// place: CryptoPro-A unless it was changed earlier.
		if (algorithm instanceof TElGOST3410AlgorithmIdentifier && ((TElGOST3410AlgorithmIdentifier) algorithm).getPublicKeyParamSet().length > 0)
			FParamSet = ((TElGOST3410AlgorithmIdentifier) algorithm).getPublicKeyParamSet();
	}

	@Override
	public void clearSecret()
	{
		// Only x is dropped; y and the parameter set stay, so the key can still verify.
		FX = null;
	}
}
