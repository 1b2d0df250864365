package ObnoRix.Base;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECCurve;

/**
 * ECDSA (X9.62) over a curve given by its parameters: field prime p, coefficients a and b, base
 * point (gx, gy) and order n, all big-endian. Prime fields are supported. With
 * plain format, r and s are padded to the length of n (BSI TR-03111). Outputs are sized as in SBRSA.
 */
public final class SBECDSA
{

	static ECDomainParameters domain(byte[] a, byte[] b, byte[] gx, byte[] gy, byte[] n, byte[] p, int fieldType)
	{
		if (fieldType != SBECCommon.SB_EC_FLD_TYPE_FP)
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", fieldType);
		BigInteger order = SBDSA.num(n);
		ECCurve curve = new ECCurve.Fp(SBDSA.num(p), SBDSA.num(a), SBDSA.num(b), order, BigInteger.ONE);
		return new ECDomainParameters(curve, curve.createPoint(SBDSA.num(gx), SBDSA.num(gy)), order);
	}

	static byte[] fixed(BigInteger v, int len)
	{
		return SBUtils.prefixByteArray(SBRSA.unsigned(v), Math.max(0, len - SBRSA.unsigned(v).length), (byte) 0);
	}

	public static boolean signEx(byte[] hash, byte[] d, byte[] a, byte[] b, byte[] gx, byte[] gy, byte[] n, byte[] p, int fieldType, int field, int plainFormat, byte[][] r, int[] rSize, byte[][] s, int[] sSize)
	{
		ECDomainParameters dom = domain(a, b, gx, gy, n, p, fieldType);
		ECDSASigner signer = new ECDSASigner();
		signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(SBDSA.num(d), dom), SBRandom.G_Random));
		BigInteger[] rs = signer.generateSignature(hash);
		// At n's length in both formats: callers size r and s with a first call, and each call signs anew.
		int len = SBRSA.unsigned(dom.getN()).length;
		byte[][] out = {r[0], s[0]};
		int[] sizes = {rSize[0], sSize[0]};
		boolean ok = SBRSA.put(out, sizes, fixed(rs[0], len), fixed(rs[1], len));
		r[0] = out[0]; s[0] = out[1];
		rSize[0] = sizes[0]; sSize[0] = sizes[1];
		return ok;
	}

	public static boolean verifyEx(byte[] hash, byte[] qx, byte[] qy, byte[] r, byte[] s, byte[] a, byte[] b, byte[] gx, byte[] gy, byte[] n, byte[] p, int fieldType, int field, int plainFormat)
	{
		ECDomainParameters dom = domain(a, b, gx, gy, n, p, fieldType);
		ECDSASigner signer = new ECDSASigner();
		try
		{
			signer.init(false, new ECPublicKeyParameters(dom.getCurve().createPoint(SBDSA.num(qx), SBDSA.num(qy)), dom));
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
		return signer.verifySignature(hash, SBDSA.num(r), SBDSA.num(s));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
