/*
 * Holds one curve's domain parameters as byte arrays and ints. They are filled either by the
 * individual setters or, for a curve OID that BouncyCastle's named-curve table knows, all at once
 * by setCurveOID, which also chooses between a prime and a binary field. getFieldBits and
 * getSubgroupBits work out sizes from whatever is stored when they are called.
 */
package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.freepascal.rtl.TObject;

/**
 * The domain parameters of an elliptic curve (X9.62): field type (prime or binary, see SBECCommon),
 * field (a named field or custom), p or the binary field's m and k1..k3, coefficients a and b,
 * base point (x, y), order n, cofactor h and seed; numbers big-endian. Setting a curve OID that
 * names a known curve loads its parameters.
 */
public class TElECDomainParameters extends TObject
{
	protected int FCurve;
	protected byte[] FCurveOID = new byte[0];
	protected int FField = SBECCommon.SB_EC_FLD_CUSTOM;
	protected int FFieldType = SBECCommon.SB_EC_FLD_TYPE_FP;
	protected byte[] FP = new byte[0];
	protected int FM;
	protected int FK1;
	protected int FK2;
	protected int FK3;
	protected byte[] FA = new byte[0];
	protected byte[] FB = new byte[0];
	protected byte[] FX = new byte[0];
	protected byte[] FY = new byte[0];
	protected byte[] FN = new byte[0];
	protected int FH = 1;
	protected byte[] FSeed = new byte[0];

	public TElECDomainParameters()
	{
		super();
	}

	/**
	 * Sets every field back to its initial value, so a reused object reads like a new one; h goes
	 * back to 1, not 0.
	 */
	public void reset()
	{
		FCurve = 0;
		FCurveOID = new byte[0];
		FField = SBECCommon.SB_EC_FLD_CUSTOM;
		FFieldType = SBECCommon.SB_EC_FLD_TYPE_FP;
		FP = FA = FB = FX = FY = FN = FSeed = new byte[0];
		FM = FK1 = FK2 = FK3 = 0;
		FH = 1;
	}

	public int getCurve() { return FCurve; }
	public void setCurve(int value) { FCurve = value; }
	public byte[] getCurveOID() { return FCurveOID; }

	public void setCurveOID(byte[] value)
	{
		FCurveOID = SBUtils.cloneArray(value);
		X9ECParameters c = null;
		try
		{
			// An empty OID skips the lookup. An empty or unknown OID, or one BouncyCastle rejects
			// with IllegalArgumentException, returns below with only FCurveOID changed, so the
			// earlier a, b, p and other values stay.
			if (FCurveOID.length > 0)
				c = ECNamedCurveTable.getByOID(new ASN1ObjectIdentifier(SBStrUtils.oidToStr(FCurveOID)));
		}
		catch (IllegalArgumentException e)
		{
			c = null;
		}
		if (c == null)
			return;
		// The base point is normalised first, so its affine x and y are the true coordinates
		// written to FX and FY.
		ECPoint g = c.getG().normalize();
		FA = c.getCurve().getA().getEncoded();
		FB = c.getCurve().getB().getEncoded();
		FX = g.getAffineXCoord().getEncoded();
		FY = g.getAffineYCoord().getEncoded();
		FN = SBRSA.unsigned(c.getN());
		FH = c.getH().intValue();
		// A curve without a seed gets an empty array, never null.
		FSeed = c.getSeed() != null ? c.getSeed() : new byte[0];
		if (org.bouncycastle.math.ec.ECAlgorithms.isFpCurve(c.getCurve()))
		{
			FFieldType = SBECCommon.SB_EC_FLD_TYPE_FP;
			FP = SBRSA.unsigned(c.getCurve().getField().getCharacteristic());
		}
		else
		{
			FFieldType = SBECCommon.SB_EC_FLD_TYPE_F2MP;
			// The reduction polynomial's exponents come in ascending order. For
			// x^163+x^7+x^6+x^3+1 they are [0,3,6,7,163], giving m 163 and k1..k3 of 3, 6 and 7. A
			// trinomial x^233+x^74+1 gives [0,74,233], so k1 is 74 and k2 and k3 stay 0.
			int[] exps = ((org.bouncycastle.math.field.PolynomialExtensionField) c.getCurve().getField()).getMinimalPolynomial().getExponentsPresent();
			FM = exps[exps.length - 1];
			FK1 = exps.length > 1 ? exps[1] : 0;
			FK2 = exps.length > 3 ? exps[2] : 0;
			FK3 = exps.length > 3 ? exps[3] : 0;
		}
	}

	public int getField() { return FField; }
	public void setField(int value) { FField = value; }
	public int getFieldType() { return FFieldType; }
	public void setFieldType(int value) { FFieldType = value; }
	public byte[] getP() { return FP; }
	public void setP(byte[] value) { FP = SBUtils.cloneArray(value); }
	public int getM() { return FM; }
	public void setM(int value) { FM = value; }
	public int getK1() { return FK1; }
	public void setK1(int value) { FK1 = value; }
	public int getK2() { return FK2; }
	public void setK2(int value) { FK2 = value; }
	public int getK3() { return FK3; }
	public void setK3(int value) { FK3 = value; }
	public byte[] getA() { return FA; }
	public void setA(byte[] value) { FA = SBUtils.cloneArray(value); }
	public byte[] getB() { return FB; }
	public void setB(byte[] value) { FB = SBUtils.cloneArray(value); }
	public byte[] getX() { return FX; }
	public void setX(byte[] value) { FX = SBUtils.cloneArray(value); }
	public byte[] getY() { return FY; }
	public void setY(byte[] value) { FY = SBUtils.cloneArray(value); }
	public byte[] getN() { return FN; }
	public void setN(byte[] value) { FN = SBUtils.cloneArray(value); }
	public int getH() { return FH; }
	public void setH(int value) { FH = value; }
	public byte[] getSeed() { return FSeed; }
	public void setSeed(byte[] value) { FSeed = SBUtils.cloneArray(value); }

	/** The size of field elements in bits: p's for a prime field, m for a binary one. */
	public int getFieldBits()
	{
		// A prime field counts the bits of p read as unsigned: bytes {0x7F,0xFF} give 15, and an
		// empty p gives 0. A binary field just returns m.
		return FFieldType == SBECCommon.SB_EC_FLD_TYPE_FP ? new BigInteger(1, FP).bitLength() : FM;
	}

	/** The size of the order n in bits. */
	public int getSubgroupBits()
	{
		// n is read as unsigned, so a set top bit is not taken as a sign; an empty n gives 0.
		return new BigInteger(1, FN).bitLength();
	}
}
