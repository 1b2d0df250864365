/*
 * Holds an elliptic-curve key over a prime field as byte arrays: the domain parameters p, a, b,
 * base point (X, Y), order n and cofactor h, the curve OID, the public point Q and the private
 * scalar d. generate fills every field at once from a BouncyCastle custom named curve. setKeyProp
 * fills fields one at a time, or fills the whole domain from a curve OID, and getKeyProp reads
 * them back as copies through one lookup table. Whether the key counts as public or secret depends
 * only on whether QX and D are non-empty, so clearPublic and clearSecret just replace those arrays
 * with empty ones.
 */
package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.math.ec.ECPoint;
import org.freepascal.rtl.TObject;

/**
 * An EC key of the built-in provider over a prime field: the domain parameters (p, a, b, base
 * point, order n, cofactor) or the named curve giving them, the public point Q and, for a private
 * key, the scalar d. Generated keys use the NIST curve of the requested size (P-192, P-224, P-256,
 * P-384 or P-521).
 */
public class TElBuiltInECCryptoKey extends TElCustomCryptoKey
{
	protected int FAlgorithm;
	protected byte[] FP = new byte[0];
	protected byte[] FA = new byte[0];
	protected byte[] FB = new byte[0];
	protected byte[] FX = new byte[0];
	protected byte[] FY = new byte[0];
	protected byte[] FN = new byte[0];
	/**
	 * The cofactor starts at 1 until generate or setKeyProp supplies another value.
	 */
	protected int FH = 1;
	protected byte[] FQX = new byte[0];
	protected byte[] FQY = new byte[0];
	protected byte[] FD = new byte[0];
	protected byte[] FCurveOID = new byte[0];

	public TElBuiltInECCryptoKey(TElCustomCryptoProvider provider, int algorithm)
	{
		super(provider);
		FAlgorithm = algorithm;
	}

	@Override
	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	/** The size of the field in bits. */
	@Override
	public int getBits()
	{
		// The size comes from the field prime p, not from the order; for example, the P-521 prime
		// gives 521.
		return SBRSA.num(FP).bitLength();
	}

	@Override
	public boolean getIsPublic()
	{
		// Only the X coordinate is tested, so a key with QX set and QY still empty already reports
		// itself as public.
		return FQX.length > 0;
	}

	@Override
	public boolean getIsSecret()
	{
		return FD.length > 0;
	}

	@Override
	public boolean getIsExportable()
	{
		return true;
	}

	/**
	 * Maps a field size to a BouncyCastle curve name. Any size outside the five listed, such as
	 * 512, throws error 88081.
	 */
	static String curveName(int bits)
	{
		switch (bits)
		{
			case 192 : return "P-192";
			case 224 : return "P-224";
			case 256 : return "P-256";
			case 384 : return "P-384";
			case 521 : return "P-521";
			default : throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", bits);
		}
	}

	@Override
	public void generate(int bits, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		// curveName is called again later for the OID, and both calls map the same size to the
		// same name.
		X9ECParameters c = CustomNamedCurves.getByName(curveName(bits));
		BigInteger n = c.getN();
		BigInteger d;
		// Rejection sampling: the draw has as many random bits as n and is retried while it is 0
		// or ≥ n, so d always ends in [1, n−1].
		do
			d = new BigInteger(n.bitLength(), SBRandom.G_Random);
		while (d.signum() == 0 || d.compareTo(n) >= 0);
		// Both points are normalized because BouncyCastle's affine coordinate getters require
		// normalized points.
		ECPoint g = c.getG().normalize();
		ECPoint q = g.multiply(d).normalize();
		// p and n are converted from BigInteger through SBRSA.unsigned, while a, b and the
		// coordinates use the field elements' own fixed-length encoding.
		FP = SBRSA.unsigned(c.getCurve().getField().getCharacteristic());
		FA = c.getCurve().getA().getEncoded();
		FB = c.getCurve().getB().getEncoded();
		FX = g.getAffineXCoord().getEncoded();
		FY = g.getAffineYCoord().getEncoded();
		FN = SBRSA.unsigned(n);
		FH = c.getH().intValue();
		FQX = q.getAffineXCoord().getEncoded();
		FQY = q.getAffineYCoord().getEncoded();
		FD = SBRSA.unsigned(d);
		// The curve's dotted OID string is turned into its byte form, so the key also carries its
		// named-curve identity.
		FCurveOID = SBStrUtils.strToOID(CustomNamedCurves.getOID(curveName(bits)).getId());
	}

	@Override
	public byte[] getKeyProp(byte[] propId, byte[] defaultValue)
	{
		// Each entry pairs a property id with its value. h and the field descriptors are encoded
		// anew on every call. The field type is always reported as a prime field with the
		// custom-field marker, and the field bits come from getBits.
		Object[][] props = {
			{SBCryptoProv.SB_KEYPROP_EC_P, FP}, {SBCryptoProv.SB_KEYPROP_EC_A, FA}, {SBCryptoProv.SB_KEYPROP_EC_B, FB},
			{SBCryptoProv.SB_KEYPROP_EC_X, FX}, {SBCryptoProv.SB_KEYPROP_EC_Y, FY}, {SBCryptoProv.SB_KEYPROP_EC_N, FN},
			{SBCryptoProv.SB_KEYPROP_EC_QX, FQX}, {SBCryptoProv.SB_KEYPROP_EC_QY, FQY}, {SBCryptoProv.SB_KEYPROP_EC_D, FD},
			{SBCryptoProv.SB_KEYPROP_EC_CURVE, FCurveOID},
			{SBCryptoProv.SB_KEYPROP_EC_H, SBCryptoProvUtils.getBufferFromInteger(FH)},
			{SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT, SBCryptoProvUtils.getBufferFromInteger(SBECCommon.SB_EC_FLD_TYPE_FP)}, {SBCryptoProv.SB_KEYPROP_EC_FIELD_INT, SBCryptoProvUtils.getBufferFromInteger(SBECCommon.SB_EC_FLD_CUSTOM)},
			{SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS, SBCryptoProvUtils.getBufferFromInteger(getBits())}};
		// The first entry whose id has equal content wins. A copy is returned, so callers cannot
		// change the stored arrays.
		for (Object[] p : props)
			if (SBUtils.compareContent(propId, TByteArrayConst.assign_2((TByteArrayConst) p[0])))
				return SBUtils.cloneArray((byte[]) p[1]);
		return defaultValue;
	}

	@Override
	public void setKeyProp(byte[] propId, byte[] value)
	{
		// The input is copied once here, and that copy is stored directly by whichever branch
		// matches.
		byte[] v = SBUtils.cloneArray(value);
		// The setter branches cover the curve, p, a, b, X, Y, n, h, QX, QY and d. Any other id,
		// including the field-type, field and field-bits ids that getKeyProp reports, throws error
		// 88083.
		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE)))
		{
			// a named curve brings its domain parameters
			TElECDomainParameters dom = new TElECDomainParameters();
			// The OID is stored even when it yields no domain. The domain fields are overwritten
			// only when the lookup produced a non-empty p; otherwise the previous parameters stay.
			dom.setCurveOID(v);
			FCurveOID = v;
			if (dom.getP().length > 0)
			{
				FP = dom.getP(); FA = dom.getA(); FB = dom.getB(); FX = dom.getX(); FY = dom.getY(); FN = dom.getN(); FH = dom.getH();
			}
		}
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P)))
			FP = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A)))
			FA = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B)))
			FB = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X)))
			FX = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y)))
			FY = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N)))
			FN = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_H)))
			FH = SBCryptoProvUtils.getIntegerPropFromBuffer(v, 1);
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX)))
			FQX = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY)))
			FQY = v;
		else if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D)))
			FD = v;
		else
			throw new EElBuiltInCryptoProviderError(88083, "Unsupported property value (%s)", SBUtils.stringOfBytes(propId));
	}

	@Override
	public TElCustomCryptoKey clone(TElCPParameters parameters)
	{
		// The arrays are shared rather than copied. This holds up only because every setter and
		// clear method replaces arrays instead of writing into them.
		TElBuiltInECCryptoKey r = new TElBuiltInECCryptoKey(FCryptoProvider, FAlgorithm);
		r.FP = FP; r.FA = FA; r.FB = FB; r.FX = FX; r.FY = FY; r.FN = FN; r.FH = FH;
		r.FQX = FQX; r.FQY = FQY; r.FD = FD; r.FCurveOID = FCurveOID;
		return r;
	}

	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters parameters)
	{
		// A full clone is made first and then only d is emptied, so the domain and Q survive.
		TElBuiltInECCryptoKey r = (TElBuiltInECCryptoKey) clone(parameters);
		r.clearSecret();
		return r;
	}

	@Override
	public void clearSecret()
	{
		FD = new byte[0];
	}

	@Override
	public void clearPublic()
	{
		// Only Q is emptied; the domain parameters and any private scalar stay.
		FQX = new byte[0];
		FQY = new byte[0];
	}
}
