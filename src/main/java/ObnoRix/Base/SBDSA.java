/*
 * Implements DSA for callers that pass numbers as unsigned big-endian byte arrays and receive
 * results through one-element holders paired with size holders. Keys come from the JDK generator
 * and signatures from BouncyCastle's DSASigner, both drawing on SBRandom.G_Random. Each method
 * with several outputs copies its holders into parallel arrays, lets SBRSA.put fill or size them
 * as one batch, then writes every buffer and size back.
 */
package ObnoRix.Base;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.crypto.params.DSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.DSAPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSASigner;

/**
 * DSA (FIPS 186): key generation, the private key blob (the DER SEQUENCE { 0, p, q, g, y, x }),
 * signing and verification of a given hash, and the DER signature SEQUENCE { r, s }. Outputs are
 * sized as in SBRSA: too small sizes are only set and the result is false.
 */
public final class SBDSA
{
	/**
	 * Reads at most count leading bytes as an unsigned value, so a null array or a count past the
	 * end is clipped rather than failing; {0x80, 0x01} with count 1 gives 128, not -128.
	 */
	static BigInteger num(byte[] b, int count)
	{
		return new BigInteger(1, SBUtils.cloneArray(b, 0, Math.min(count, b == null ? 0 : b.length)));
	}

	/**
	 * Null reads as zero, so a missing part in validateSignature becomes 0.
	 */
	static BigInteger num(byte[] b)
	{
		return new BigInteger(1, b == null ? new byte[0] : b);
	}

	public static boolean generate(int bits, byte[][] p, int[] pSize, byte[][] q, int[] qSize, byte[][] g, int[] gSize, byte[][] y, int[] ySize, byte[][] x, int[] xSize, byte[][] keyBlob, int[] keyBlobSize, TSBMathProgressFunc progressFunc, Object data)
	{
		try
		{
			KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
			gen.initialize(bits, SBRandom.G_Random);
			KeyPair kp = gen.generateKeyPair();
			DSAParams params = ((DSAPublicKey) kp.getPublic()).getParams();
			BigInteger[] v = {params.getP(), params.getQ(), params.getG(), ((DSAPublicKey) kp.getPublic()).getY(), ((DSAPrivateKey) kp.getPrivate()).getX()};
			// The holders are copied out because SBRSA.put works on parallel arrays; buffers and
			// sizes are both written back afterwards, whatever the result.
			byte[][] out = {p[0], q[0], g[0], y[0], x[0], keyBlob[0]};
			int[] sizes = {pSize[0], qSize[0], gSize[0], ySize[0], xSize[0], keyBlobSize[0]};
			boolean r = SBRSA.put(out, sizes, SBRSA.unsigned(v[0]), SBRSA.unsigned(v[1]), SBRSA.unsigned(v[2]), SBRSA.unsigned(v[3]), SBRSA.unsigned(v[4]), encodePrivate(v));
			p[0] = out[0]; q[0] = out[1]; g[0] = out[2]; y[0] = out[3]; x[0] = out[4]; keyBlob[0] = out[5];
			pSize[0] = sizes[0]; qSize[0] = sizes[1]; gSize[0] = sizes[2]; ySize[0] = sizes[3]; xSize[0] = sizes[4]; keyBlobSize[0] = sizes[5];
			return r;
		}
		catch (java.security.GeneralSecurityException e)
		{
			// An unavailable algorithm or an unsupported size leaves every holder and size
			// untouched.
			return false;
		}
	}

	static byte[] encodePrivate(BigInteger[] v)
	{
		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		// Tag 48 is a constructed SEQUENCE; INTEGER 0 goes first, then p, q, g, y, x in that
		// order, which decodePrivateKey reads back from index 1.
		seq.setTagId((byte) 48);
		SBRSA.integer(seq, BigInteger.ZERO);
		for (BigInteger i : v)
			SBRSA.integer(seq, i);
		return seq.saveToBuffer();
	}

	public static boolean encodePrivateKey(byte[] p, byte[] q, byte[] g, byte[] y, byte[] x, byte[][] out, int[] outSize)
	{
		return SBRSA.put(encodePrivate(new BigInteger[]{num(p), num(q), num(g), num(y), num(x)}), out, 0, outSize);
	}

	/** p, q, g, y and x of a private key blob. */
	public static boolean decodePrivateKey(byte[] blob, byte[][] p, int[] pSize, byte[][] q, int[] qSize, byte[][] g, int[] gSize, byte[][] y, int[] ySize, byte[][] x, int[] xSize)
	{
		BigInteger[] v = SBRSA.integers(blob);
		// Anything other than six INTEGERs is refused with the sizes left as they were, unlike
		// decodeSignature, which zeroes them.
		if (v == null || v.length != 6)
			return false;
		byte[][] out = {p[0], q[0], g[0], y[0], x[0]};
		int[] sizes = {pSize[0], qSize[0], gSize[0], ySize[0], xSize[0]};
		boolean r = SBRSA.put(out, sizes, SBRSA.unsigned(v[1]), SBRSA.unsigned(v[2]), SBRSA.unsigned(v[3]), SBRSA.unsigned(v[4]), SBRSA.unsigned(v[5]));
		p[0] = out[0]; q[0] = out[1]; g[0] = out[2]; y[0] = out[3]; x[0] = out[4];
		pSize[0] = sizes[0]; qSize[0] = sizes[1]; gSize[0] = sizes[2]; ySize[0] = sizes[3]; xSize[0] = sizes[4];
		return r;
	}

	/** The DER signature SEQUENCE { INTEGER r, INTEGER s }. */
	public static boolean encodeSignature(byte[] r, byte[] s, byte[][] out, int[] outSize)
	{
		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		seq.setTagId((byte) 48);
		SBRSA.integer(seq, num(r));
		SBRSA.integer(seq, num(s));
		return SBRSA.put(seq.saveToBuffer(), out, 0, outSize);
	}

	public static boolean decodeSignature(byte[] signature, byte[][] r, int[] rSize, byte[][] s, int[] sSize)
	{
		BigInteger[] v = SBRSA.integers(signature);
		if (v == null || v.length != 2)
		{
			// Sizes are zeroed so that a caller sizing buffers from them allocates nothing for
			// malformed input.
			rSize[0] = 0;
			sSize[0] = 0;
			return false;
		}
		byte[][] out = {r[0], s[0]};
		int[] sizes = {rSize[0], sSize[0]};
		boolean ok = SBRSA.put(out, sizes, SBRSA.unsigned(v[0]), SBRSA.unsigned(v[1]));
		r[0] = out[0]; s[0] = out[1];
		rSize[0] = sizes[0]; sSize[0] = sizes[1];
		return ok;
	}

	/** Signs the hash (its leftmost q bits, as FIPS 186 says) with x under (p, q, g). */
	public static boolean signEx(byte[] hash, int hashSize, byte[] p, int pSize, byte[] q, int qSize, byte[] g, int gSize, byte[] x, int xSize, byte[][] r, int[] rSize, byte[][] s, int[] sSize)
	{
		// Only the first pSize, qSize, gSize and xSize bytes count, and the hash is cut to
		// hashSize before signing.
		DSAParameters params = new DSAParameters(num(p, pSize), num(q, qSize), num(g, gSize));
		DSASigner signer = new DSASigner();
		signer.init(true, new ParametersWithRandom(new DSAPrivateKeyParameters(num(x, xSize), params), SBRandom.G_Random));
		BigInteger[] rs = signer.generateSignature(SBUtils.cloneArray(hash, 0, hashSize));
		// r and s are given at q's length: callers size them with a first call, and each call signs anew.
		int len = SBRSA.unsigned(params.getQ()).length;
		byte[][] out = {r[0], s[0]};
		int[] sizes = {rSize[0], sSize[0]};
		// fixed left-pads r and s with zeros to q's byte length: with a 20-byte q, an r that fits
		// in 19 bytes gains one leading 00.
		boolean ok = SBRSA.put(out, sizes, SBECDSA.fixed(rs[0], len), SBECDSA.fixed(rs[1], len));
		r[0] = out[0]; s[0] = out[1];
		rSize[0] = sizes[0]; sSize[0] = sizes[1];
		return ok;
	}

	public static boolean validateSignature(byte[] hash, byte[] p, byte[] q, byte[] g, byte[] y, byte[] r, byte[] s)
	{
		// Here every array is read whole, null as zero, and the hash is passed as given.
		DSAParameters params = new DSAParameters(num(p), num(q), num(g));
		DSASigner signer = new DSASigner();
		signer.init(false, new DSAPublicKeyParameters(num(y), params));
		return signer.verifySignature(hash, num(r), num(s));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
