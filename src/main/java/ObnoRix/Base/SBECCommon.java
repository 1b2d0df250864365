/*
 * Converts between elliptic curve points as separate unsigned big-endian coordinates and their
 * X9.62 encodings, each coordinate sized by the domain's field. Compressed points are decompressed
 * only over prime fields, through a BouncyCastle Fp curve built from p, a and b.
 */
package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Elliptic curve helpers: field type and field ids, and the X9.62 point encoding (uncompressed
 * 04||x||y, compressed 02/03||x, hybrid 06/07||x||y). Outputs are sized as in SBRSA.
 */
public final class SBECCommon
{
	/**
	 * bufferToPoint decompresses only under SB_EC_FLD_TYPE_FP.
	 */
	public static final int SB_EC_FLD_TYPE_FP = 24577;
	public static final int SB_EC_FLD_TYPE_F2MP = 24578;
	/** A field given by explicit parameters. */
	public static final int SB_EC_FLD_CUSTOM = 24832;

	static int fieldLength(TElECDomainParameters domain)
	{
		// Field bits rounded up to bytes: 521 bits give 66.
		return (domain.getFieldBits() + 7) / 8;
	}

	static byte[] pad(byte[] v, int len)
	{
		byte[] t = SBUtils.trimLeadingZeros(v);
		// Strips leading zeros, then prefixes zeros up to len: 00 00 AB at len 4 becomes 00 00 00
		// AB; a longer value is kept whole.
		return SBUtils.prefixByteArray(t, Math.max(0, len - t.length), (byte) 0);
	}

	public static void pointToBuffer(byte[] x, byte[] y, TElECDomainParameters domain, byte[][] out, int[] outSize, boolean compress, boolean hybrid)
	{
		int len = fieldLength(domain);
		byte[] px = pad(x, len);
		byte[] py = pad(y, len);
		// The low bit of y picks 02/03 or 06/07; compress is tested first, so it wins when both
		// flags are set.
		int odd = new BigInteger(1, py).testBit(0) ? 1 : 0;
		byte[] r;
		if (compress)
			r = SBUtils.sbConcatArrays((byte) (2 + odd), px);
		else if (hybrid)
			r = SBUtils.sbConcatArrays(SBUtils.sbConcatArrays((byte) (6 + odd), px), py);
		else
			r = SBUtils.sbConcatArrays(SBUtils.sbConcatArrays((byte) 4, px), py);
		SBRSA.put(r, out, 0, outSize);
	}

	/** The coordinates of an encoded point; sizes 0 when the buffer holds no point of the curve's prime field. */
	public static void bufferToPoint(byte[] buffer, TElECDomainParameters domain, byte[][] x, int[] xSize, byte[][] y, int[] ySize)
	{
		byte[] px, py;
		int len = fieldLength(domain);
		try
		{
			if (buffer == null || buffer.length < 1)
				throw new IllegalArgumentException();
			if (buffer[0] == 2 || buffer[0] == 3)
			{
				if (domain.getFieldType() != SB_EC_FLD_TYPE_FP)
					throw new IllegalArgumentException();
				ECCurve curve = new ECCurve.Fp(new BigInteger(1, domain.getP()), new BigInteger(1, domain.getA()), new BigInteger(1, domain.getB()), null, null);
				// decodePoint rejects a wrong length or an x with no point by
				// IllegalArgumentException, which the catch turns into zero sizes.
				ECPoint p = curve.decodePoint(buffer).normalize();
				px = p.getAffineXCoord().getEncoded();
				py = p.getAffineYCoord().getEncoded();
			}
			else if ((buffer[0] == 4 || buffer[0] == 6 || buffer[0] == 7) && buffer.length == 1 + 2 * len)
			{
				// These encodings are split by length alone; the coordinates are copied without
				// being checked against the curve.
				px = SBUtils.cloneArray(buffer, 1, len);
				py = SBUtils.cloneArray(buffer, 1 + len, len);
			}
			else
				throw new IllegalArgumentException();
		}
		catch (IllegalArgumentException e)
		{
			xSize[0] = 0;
			ySize[0] = 0;
			return;
		}
		byte[][] o = {x[0], y[0]};
		int[] s = {xSize[0], ySize[0]};
		SBRSA.put(o, s, px, py);
		x[0] = o[0]; y[0] = o[1];
		xSize[0] = s[0]; ySize[0] = s[1];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
