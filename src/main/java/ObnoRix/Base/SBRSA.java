/*
 * Each private-key call parses the blob again with privateKey and builds a JCE or BouncyCastle key
 * from the eight numbers. Public-key calls build their key from raw modulus and exponent bytes.
 * JCE failures inside cipher become a null result and then false, while bad key material and
 * unknown hash codes throw EElBuiltInCryptoProviderError. The only shared state is the random
 * source SBRandom.G_Random, used for key generation and for PSS salt and blinding.
 */
package ObnoRix.Base;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.bouncycastle.crypto.util.DigestFactory;

/**
 * RSA (PKCS#1): key generation and encoding, PKCS#1 v1.5, OAEP and PSS. A private key travels as
 * its PKCS#1 RSAPrivateKey DER encoding, numbers as big-endian byte strings. Outputs go to
 * one-element holders with their sizes: when a size given is smaller than the result, only the
 * sizes are set and the result is false, so a caller asks for the sizes first. The work is done by
 * java.security/javax.crypto and, for PSS on a given hash, BouncyCastle.
 */
public final class SBRSA
{
	// ---- output helpers ----

	static boolean put(byte[][] out, int[] size, byte[]... values)
	{
		// Every value is checked before any is written, so either all outputs are filled or none
		// are. For example, if generate has room for the modulus but not the blob, no holder is
		// written.
		boolean fits = true;
		for (int i = 0; i < values.length; i++)
			if (size[i] < values[i].length)
				fits = false;
		for (int i = 0; i < values.length; i++)
		{
			if (fits)
			{
				if (out[i] == null || out[i].length < values[i].length)
					out[i] = new byte[values[i].length];
				SBUtils.sbMove(values[i], 0, out[i], 0, values[i].length);
			}
			// Sizes are set whether or not the values fit, so a call that fails still reports the
			// length each output needs.
			size[i] = values[i].length;
		}
		return fits;
	}

	static boolean put(byte[] value, byte[][] out, int outOffset, int[] size)
	{
		// Only the value length is checked against size[0]; outOffset does not count toward the
		// room asked for.
		if (size[0] < value.length)
		{
			size[0] = value.length;
			return false;
		}
		// The array grows when it cannot hold the value at outOffset. The bytes before outOffset
		// are kept: with outOffset 4, a 256-byte value and a 100-byte array, a 260-byte array is
		// made and its first 4 bytes are copied over.
		if (out[0] == null || out[0].length - outOffset < value.length)
		{
			byte[] n = new byte[outOffset + value.length];
			SBUtils.sbMove(out[0], 0, n, 0, out[0] == null ? 0 : Math.min(out[0].length, outOffset));
			out[0] = n;
		}
		SBUtils.sbMove(value, 0, out[0], outOffset, value.length);
		size[0] = value.length;
		return true;
	}

	static byte[] unsigned(BigInteger v)
	{
		// toByteArray adds a leading zero sign byte when the top bit is set, giving 257 bytes for
		// a 2048-bit modulus. The result is passed to trimLeadingZeros before output.
		return SBUtils.trimLeadingZeros(v.toByteArray());
	}

	static BigInteger num(byte[] b)
	{
		// Signum 1 reads the bytes as an unsigned big-endian magnitude, so null and empty input
		// both give zero.
		return new BigInteger(1, b == null ? new byte[0] : b);
	}

	static BigInteger num(byte[] b, int offset, int count)
	{
		return num(SBUtils.cloneArray(b, offset, count));
	}

	static TElASN1SimpleTag integer(TElASN1ConstrainedTag seq, BigInteger v)
	{
		TElASN1SimpleTag t = (TElASN1SimpleTag) seq.getField(seq.addField(false));
		t.setTagId((byte) 2);
		// toByteArray gives the minimal two's-complement form that a DER INTEGER needs. For
		// example, 255 becomes 00 FF, so it does not read back as negative.
		t.setContent(v.toByteArray());
		return t;
	}

	/** The integers of a DER SEQUENCE of INTEGERs, or null if the buffer is not one. */
	static BigInteger[] integers(byte[] der)
	{
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		// The outer tag is only a container, and the parsed SEQUENCE must be its first field. Only
		// the count and type of that field are checked here.
		if (der == null || !tag.loadFromBuffer(der) || tag.getCount() < 1 || !tag.getField(0).checkType((byte) 48, true))
			return null;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag.getField(0);
		BigInteger[] r = new BigInteger[seq.getCount()];
		for (int i = 0; i < r.length; i++)
		{
			if (!seq.getField(i).checkType((byte) 2, false))
				return null;
			// The content is read as signed two's complement, which matches the DER INTEGER rules.
			r[i] = new BigInteger(((TElASN1SimpleTag) seq.getField(i)).getContent());
		}
		return r;
	}

	/** n, e, d, p, q, dp, dq, qinv of a PKCS#1 RSAPrivateKey, or null. */
	static BigInteger[] privateKey(byte[] blob)
	{
		BigInteger[] v = integers(blob);
		// A PKCS#1 private key holds at least nine integers: a version and then n, e, d, p, q, dp,
		// dq, qinv.
		if (v == null || v.length < 9)
			return null;
		BigInteger[] r = new BigInteger[8];
		// Index 0 is the version, so v[1..8] becomes r[0..7]. For example, r[0] is n and r[7] is
		// qinv.
		System.arraycopy(v, 1, r, 0, 8);
		return r;
	}

	static RSAPrivateCrtKey jcePrivate(BigInteger[] k)
	{
		try
		{
			// The argument order of RSAPrivateCrtKeySpec matches the PKCS#1 order of r.
			return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(k[0], k[1], k[2], k[3], k[4], k[5], k[6], k[7]));
		}
		catch (java.security.GeneralSecurityException e)
		{
			// A blob that parses but does not give a valid key throws instead of making the public
			// methods return false.
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
	}

	static RSAPublicKey jcePublic(BigInteger n, BigInteger e)
	{
		try
		{
			return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
		}
		catch (java.security.GeneralSecurityException ex)
		{
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
	}

	/**
	 * Any GeneralSecurityException becomes null. For example, PKCS#1 v1.5 encryption under a
	 * 2048-bit key takes at most 245 bytes (256 - 11), so 246 bytes give null. RuntimeExceptions
	 * are not caught.
	 */
	static byte[] cipher(String transformation, int mode, java.security.Key key, java.security.spec.AlgorithmParameterSpec spec, byte[] data)
	{
		try
		{
			Cipher c = Cipher.getInstance(transformation);
			if (spec != null)
				c.init(mode, key, spec);
			else
				c.init(mode, key);
			return c.doFinal(data);
		}
		catch (java.security.GeneralSecurityException e)
		{
			return null;
		}
	}

	static String jceHashName(int hashAlgorithm)
	{
		// Maps the numeric hash ids to JCA digest names. Any id not listed here throws rather than
		// falling back to a default.
		switch (hashAlgorithm)
		{
			case 28930 : return "MD5";
			case 28931 : return "MD2";
			case 28932 : return "SHA-256";
			case 28933 : return "SHA-384";
			case 28934 : return "SHA-512";
			case 28935 : return "SHA-224";
			case 28929 : return "SHA-1";
			default : throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", hashAlgorithm);
		}
	}

	static Digest bcDigest(int hashAlgorithm)
	{
		// There is no case for 28931, so that id throws here even though jceHashName accepts it.
		// PSS with that id therefore fails with an exception.
		switch (hashAlgorithm)
		{
			case 28930 : return DigestFactory.createMD5();
			case 28932 : return DigestFactory.createSHA256();
			case 28933 : return DigestFactory.createSHA384();
			case 28934 : return DigestFactory.createSHA512();
			case 28935 : return DigestFactory.createSHA224();
			case 28929 : return DigestFactory.createSHA1();
			default : throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", hashAlgorithm);
		}
	}

	// ---- keys ----

	/** A new key pair of the given size: modulus, public and private exponent and the private key blob. */
	public static boolean generate(int bits, byte[][] modulus, int[] modulusSize, byte[][] pubExp, int[] pubExpSize, byte[][] privExp, int[] privExpSize, byte[][] keyBlob, int[] keyBlobSize, TSBMathProgressFunc progressFunc, Object data)
	{
		try
		{
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			// The generator draws from the shared SBRandom.G_Random.
			g.initialize(bits, SBRandom.G_Random);
			KeyPair kp = g.generateKeyPair();
			RSAPrivateCrtKey k = (RSAPrivateCrtKey) kp.getPrivate();
			// The blob is built before put, so its length can be checked together with the three
			// numbers.
			byte[] blob = encodePrivate(new BigInteger[]{k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient()});
			// put fills parallel arrays, so the four holders and sizes are copied in here and
			// written back afterwards. Sizes are written back even when the result is false.
			byte[][] out = {modulus[0], pubExp[0], privExp[0], keyBlob[0]};
			int[] sizes = {modulusSize[0], pubExpSize[0], privExpSize[0], keyBlobSize[0]};
			boolean r = put(out, sizes, unsigned(k.getModulus()), unsigned(k.getPublicExponent()), unsigned(k.getPrivateExponent()), blob);
			modulus[0] = out[0]; pubExp[0] = out[1]; privExp[0] = out[2]; keyBlob[0] = out[3];
			modulusSize[0] = sizes[0]; pubExpSize[0] = sizes[1]; privExpSize[0] = sizes[2]; keyBlobSize[0] = sizes[3];
			return r;
		}
		catch (java.security.GeneralSecurityException e)
		{
			return false;
		}
	}

	static byte[] encodePrivate(BigInteger[] k)
	{
		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		seq.setTagId((byte) 48);
		// Version 0 comes first, which makes the nine integers that privateKey requires when it
		// reads the blob back.
		integer(seq, BigInteger.ZERO);
		for (BigInteger v : k)
			integer(seq, v);
		return seq.saveToBuffer();
	}

	public static boolean encodePrivateKey(byte[] modulus, byte[] pubExp, byte[] privExp, byte[] prime1, byte[] prime2, byte[] exp1, byte[] exp2, byte[] coeff, byte[][] out, int[] outSize)
	{
		// num turns null inputs into zero, so a missing CRT part is encoded as INTEGER 0 and is
		// not rejected here.
		byte[] blob = encodePrivate(new BigInteger[]{num(modulus), num(pubExp), num(privExp), num(prime1), num(prime2), num(exp1), num(exp2), num(coeff)});
		return put(blob, out, 0, outSize);
	}

	/** Modulus, public and private exponent of a private key blob. */
	public static boolean decodePrivateKey(byte[] blob, byte[][] modulus, int[] modulusSize, byte[][] pubExp, int[] pubExpSize, byte[][] privExp, int[] privExpSize)
	{
		BigInteger[] k = privateKey(blob);
		if (k == null)
			return false;
		byte[][] out = {modulus[0], pubExp[0], privExp[0]};
		int[] sizes = {modulusSize[0], pubExpSize[0], privExpSize[0]};
		// Only n, e and d are returned. The CRT parts stay in the blob.
		boolean r = put(out, sizes, unsigned(k[0]), unsigned(k[1]), unsigned(k[2]));
		modulus[0] = out[0]; pubExp[0] = out[1]; privExp[0] = out[2];
		modulusSize[0] = sizes[0]; pubExpSize[0] = sizes[1]; privExpSize[0] = sizes[2];
		return r;
	}

	/** All eight numbers of a private key blob, in PKCS#1 order (n, e, d, p, q, dp, dq, qinv). */
	public static boolean decodePrivateKey(byte[] blob, byte[][] v1, int[] s1, byte[][] v2, int[] s2, byte[][] v3, int[] s3, byte[][] v4, int[] s4, byte[][] v5, int[] s5, byte[][] v6, int[] s6, byte[][] v7, int[] s7, byte[][] v8, int[] s8)
	{
		BigInteger[] k = privateKey(blob);
		if (k == null)
			return false;
		byte[][][] holders = {v1, v2, v3, v4, v5, v6, v7, v8};
		int[][] sizeHolders = {s1, s2, s3, s4, s5, s6, s7, s8};
		byte[][] out = new byte[8][];
		int[] sizes = new int[8];
		byte[][] values = new byte[8][];
		// All eight values are gathered into one put call, so either every holder is filled or
		// none is.
		for (int i = 0; i < 8; i++)
		{
			out[i] = holders[i][0];
			sizes[i] = sizeHolders[i][0];
			values[i] = unsigned(k[i]);
		}
		boolean r = put(out, sizes, values);
		for (int i = 0; i < 8; i++)
		{
			holders[i][0] = out[i];
			sizeHolders[i][0] = sizes[i];
		}
		return r;
	}

	/**
	 * Writes a public key: with innerValueOnly the PKCS#1 RSAPublicKey SEQUENCE { n, e }, else the
	 * X.509 SubjectPublicKeyInfo holding it, with algID (an encoded AlgorithmIdentifier) or, when
	 * that is empty, rsaEncryption.
	 */
	public static void encodePublicKey(byte[] modulus, byte[] pubExp, byte[] algID, byte[][] out, int[] outSize, boolean innerValueOnly)
	{
		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		seq.setTagId((byte) 48);
		// The PKCS#1 RSAPublicKey SEQUENCE { n, e } is built first. It is either the whole result
		// or the BIT STRING content of the X.509 form.
		integer(seq, num(modulus));
		integer(seq, num(pubExp));
		byte[] inner = seq.saveToBuffer();
		byte[] result = inner;
		if (!innerValueOnly)
		{
			byte[] alg = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
			// The default AlgorithmIdentifier is written by hand: tag 06 with a one-byte length,
			// the rsaEncryption OID bytes, then NULL (05 00), all wrapped in a SEQUENCE.
			byte[] algSeq = algID != null && algID.length > 0 ? algID
				: wrap((byte) 48, SBUtils.sbConcatArrays(new byte[]{6, (byte) alg.length}, alg, new byte[]{5, 0}));
			// The first byte of BIT STRING content is the unused-bits count, 0 here because the
			// content is whole bytes.
			byte[] bits = SBUtils.sbConcatArrays((byte) 0, inner);
			result = wrap((byte) 48, SBUtils.sbConcatArrays(algSeq, wrap((byte) 3, bits)));
		}
		// The return value of put is dropped. When outSize is too small, only outSize changes, set
		// to the needed length, so the caller must compare it with what it passed.
		put(result, out, 0, outSize);
	}

	static byte[] wrap(byte tag, byte[] content)
	{
		// Produces the tag byte, then the DER length from encodeLength, then the content.
		return SBUtils.sbConcatArrays(SBUtils.sbConcatArrays(tag, TElASN1CustomTag.encodeLength(content.length)), content);
	}

	/**
	 * Reads modulus and exponent from a PKCS#1 RSAPublicKey (innerValueOnly) or an X.509
	 * SubjectPublicKeyInfo, whose encoded AlgorithmIdentifier goes to algID.
	 */
	public static boolean decodePublicKey(byte[] blob, byte[][] modulus, int[] modulusSize, byte[][] pubExp, int[] pubExpSize, byte[][] algID, boolean innerValueOnly)
	{
		byte[] inner = blob;
		// algID starts empty, so it never keeps an old value. It is filled only after the outer
		// SEQUENCE is validated.
		algID[0] = SBUtils.emptyArray();
		if (!innerValueOnly)
		{
			TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
			if (!tag.loadFromBuffer(blob) || tag.getCount() != 1 || !tag.getField(0).checkType((byte) 48, true))
				return false;
			TElASN1ConstrainedTag spki = (TElASN1ConstrainedTag) tag.getField(0);
			// The SubjectPublicKeyInfo must have exactly an AlgorithmIdentifier SEQUENCE and a BIT
			// STRING.
			if (spki.getCount() != 2 || !spki.getField(0).checkType((byte) 48, true) || !spki.getField(1).checkType((byte) 3, false))
				return false;
			algID[0] = spki.getField(0).saveToBuffer();
			byte[] bits = ((TElASN1SimpleTag) spki.getField(1)).getContent();
			if (bits.length < 1)
				return false;
			// Drops the leading unused-bits byte, leaving the DER RSAPublicKey.
			inner = SBUtils.cloneArray(bits, 1, bits.length - 1);
		}
		BigInteger[] v = integers(inner);
		// Exactly n and e must be present; extra integers are rejected.
		if (v == null || v.length != 2)
			return false;
		byte[][] out = {modulus[0], pubExp[0]};
		int[] sizes = {modulusSize[0], pubExpSize[0]};
		boolean r = put(out, sizes, unsigned(v[0]), unsigned(v[1]));
		modulus[0] = out[0]; pubExp[0] = out[1];
		modulusSize[0] = sizes[0]; pubExpSize[0] = sizes[1];
		return r;
	}

	// ---- PKCS#1 v1.5 ----

	/** Encrypts with the public key (block type 2 padding). */
	public static boolean encrypt(byte[] data, byte[] modulus, byte[] pubExp, byte[][] out, int[] outSize)
	{
		// jcePublic throws for unusable numbers, while an encryption failure such as oversized
		// data gives null and then false.
		byte[] r = cipher("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, jcePublic(num(modulus), num(pubExp)), null, data);
		return r != null && put(r, out, 0, outSize);
	}

	/** Decrypts with the private key blob (block type 2 padding). */
	public static boolean decrypt(byte[] data, byte[] keyBlob, byte[][] out, int[] outSize, TElRSAAntiTimingParams antiTiming)
	{
		BigInteger[] k = privateKey(keyBlob);
		if (k == null)
			return false;
		// A wrong key or corrupt ciphertext makes unpadding fail, which becomes null and then
		// false, not an exception.
		byte[] r = cipher("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, jcePrivate(k), null, data);
		return r != null && put(r, out, 0, outSize);
	}

	/** Recovers the block a private key signed (block type 1 padding) with the public key. */
	public static boolean decrypt(byte[] data, byte[] modulus, byte[] pubExp, byte[][] out, int[] outSize, Object antiTiming)
	{
		// Returns whatever the signer padded, for example a DigestInfo. The caller must compare it
		// with the expected value.
		byte[] r = cipher("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, jcePublic(num(modulus), num(pubExp)), null, data);
		return r != null && put(r, out, 0, outSize);
	}

	/** Signs the data (a DigestInfo or a bare hash) with block type 1 padding. */
	public static boolean sign(byte[] data, byte[] keyBlob, byte[][] out, int[] outSize, TElRSAAntiTimingParams antiTiming)
	{
		BigInteger[] k = privateKey(keyBlob);
		if (k == null)
			return false;
		// The data is padded and encrypted as given. No DigestInfo is added, so the caller
		// supplies the exact block to sign.
		byte[] r = cipher("RSA/ECB/PKCS1Padding", Cipher.ENCRYPT_MODE, jcePrivate(k), null, data);
		return r != null && put(r, out, 0, outSize);
	}

	/** True when the signature, opened with the key blob's public part, gives the data. */
	public static boolean validateSignature(byte[] data, byte[] keyBlob, byte[] signature)
	{
		BigInteger[] k = privateKey(keyBlob);
		if (k == null)
			return false;
		// The public part is n and e (k[0], k[1]) of the private blob. The recovered block must
		// match data byte for byte.
		byte[] r = cipher("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, jcePublic(k[0], k[1]), null, signature);
		return r != null && SBUtils.compareContent(r, data);
	}

	// ---- OAEP ----

	static OAEPParameterSpec oaepSpec(int hashAlgorithm, byte[] label, int labelOffset, int labelSize)
	{
		String h = jceHashName(hashAlgorithm);
		// The same hash serves as the OAEP digest and as the MGF1 digest. For example, 28932 gives
		// SHA-256 for both. The label is copied from its slice.
		return new OAEPParameterSpec(h, "MGF1", new MGF1ParameterSpec(h), new PSource.PSpecified(SBUtils.cloneArray(label, labelOffset, labelSize)));
	}

	public static boolean encryptOAEP(byte[] data, int dataOffset, int dataSize, byte[] modulus, int modulusOffset, int modulusSize, byte[] pubExp, int pubExpOffset, int pubExpSize, byte[] label, int labelOffset, int labelSize, int hashAlgorithm, byte[] out, int outOffset, int[] outSize)
	{
		// Modulus, exponent and data are copied out of their slices before use.
		byte[] r = cipher("RSA/ECB/OAEPPadding", Cipher.ENCRYPT_MODE, jcePublic(num(modulus, modulusOffset, modulusSize), num(pubExp, pubExpOffset, pubExpSize)),
			oaepSpec(hashAlgorithm, label, labelOffset, labelSize), SBUtils.cloneArray(data, dataOffset, dataSize));
		if (r == null)
			return false;
		// out is a plain array and is never reallocated. If outSize or the room after outOffset is
		// short, or out is null, only outSize is set, for example to 256 under a 2048-bit modulus.
		if (outSize[0] < r.length || out == null || out.length - outOffset < r.length)
		{
			outSize[0] = r.length;
			return false;
		}
		SBUtils.sbMove(r, 0, out, outOffset, r.length);
		outSize[0] = r.length;
		return true;
	}

	public static boolean decryptOAEP(byte[] data, int dataOffset, int dataSize, byte[] keyBlob, int keyOffset, int keySize, byte[] label, int labelOffset, int labelSize, int hashAlgorithm, byte[][] out, int outOffset, int[] outSize, TElRSAAntiTimingParams antiTiming)
	{
		// The private blob is cut from its slice before being parsed.
		BigInteger[] k = privateKey(SBUtils.cloneArray(keyBlob, keyOffset, keySize));
		if (k == null)
			return false;
		byte[] r = cipher("RSA/ECB/OAEPPadding", Cipher.DECRYPT_MODE, jcePrivate(k), oaepSpec(hashAlgorithm, label, labelOffset, labelSize), SBUtils.cloneArray(data, dataOffset, dataSize));
		// This put grows out when needed and keeps the bytes before outOffset.
		return r != null && put(r, out, outOffset, outSize);
	}

	// ---- PSS on a given hash ----

	public static boolean signPSS(byte[] hash, int hashOffset, int hashSize, int hashAlgorithm, int saltSize, byte[] keyBlob, int keyOffset, int keySize, byte[][] out, int outOffset, int[] outSize, TElRSAAntiTimingParams antiTiming)
	{
		BigInteger[] k = privateKey(SBUtils.cloneArray(keyBlob, keyOffset, keySize));
		if (k == null)
			return false;
		try
		{
			// The raw signer takes the given bytes as the message hash without hashing them again.
			// The same digest drives MGF1, and the implicit trailer ends the encoding with 0xBC.
			PSSSigner signer = PSSSigner.createRawSigner(new RSABlindedEngine(), bcDigest(hashAlgorithm), bcDigest(hashAlgorithm), saltSize, PSSSigner.TRAILER_IMPLICIT);
			// The CRT parameters give the BouncyCastle key. G_Random supplies the salt and the
			// blinding.
			signer.init(true, new ParametersWithRandom(new RSAPrivateCrtKeyParameters(k[0], k[1], k[2], k[3], k[4], k[5], k[6], k[7]), SBRandom.G_Random));
			signer.update(hash, hashOffset, hashSize);
			return put(signer.generateSignature(), out, outOffset, outSize);
		}
		catch (org.bouncycastle.crypto.CryptoException | RuntimeException e)
		{
			// EObnoRixError passes through unchanged. Other runtime errors and CryptoExceptions
			// become false.
			if (e instanceof EObnoRixError)
				throw (EObnoRixError) e;
			return false;
		}
	}

	public static boolean verifyPSS(byte[] hash, int hashOffset, int hashSize, int hashAlgorithm, int saltSize, byte[] modulus, int modulusOffset, int modulusSize, byte[] pubExp, int pubExpOffset, int pubExpSize, byte[] signature, int sigOffset, int sigSize)
	{
		// Nothing is caught here, so an unsupported hash id throws instead of returning false.
		PSSSigner signer = PSSSigner.createRawSigner(new RSABlindedEngine(), bcDigest(hashAlgorithm), bcDigest(hashAlgorithm), saltSize, PSSSigner.TRAILER_IMPLICIT);
		signer.init(false, new RSAKeyParameters(false, num(modulus, modulusOffset, modulusSize), num(pubExp, pubExpOffset, pubExpSize)));
		signer.update(hash, hashOffset, hashSize);
		// A signature that does not match gives false. The signature is copied from its slice
		// first.
		return signer.verifySignature(SBUtils.cloneArray(signature, sigOffset, sigSize));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
