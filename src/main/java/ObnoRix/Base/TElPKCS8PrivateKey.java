/*
 * Converts PKCS#8 keys between DER bytes and three fields: algorithm OID content, encoded
 * algorithm parameters and key bytes. Loading parses one root element and tells the two forms
 * apart by their first child. An encrypted key goes through decrypt, which picks the scheme from
 * its OID and derives the key from the password, and the plaintext is parsed again by
 * readPrivateKeyInfo. Saving rebuilds the PrivateKeyInfo from the same fields and optionally wraps
 * it. The stream loaders only gather bytes and hand them to loadFromBuffer.
 */
package ObnoRix.Base;


import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A PKCS#8 private key: PrivateKeyInfo { version, algorithm, privateKey OCTET STRING }, or, with a
 * password, EncryptedPrivateKeyInfo { algorithm, encryptedData }. Encryption is PBES2 (PBKDF2 with
 * HMAC-SHA1/-SHA256, AES-CBC or 3DES-CBC) or PKCS#12 PBE with SHA-1 and 3DES; keys are written with
 * PBES2 (PBKDF2-HMAC-SHA256, AES-256-CBC).
 */
public class TElPKCS8PrivateKey extends TSBBaseObject
{
	/**
	 * Scheme OIDs are compared as dotted strings via oid() when reading and turned into bytes with
	 * strToOID when writing.
	 */
	static final String OID_PBES2 = "1.2.840.113549.1.5.13";
	static final String OID_PBKDF2 = "1.2.840.113549.1.5.12";
	static final String OID_HMAC_SHA1 = "1.2.840.113549.2.7";
	static final String OID_HMAC_SHA256 = "1.2.840.113549.2.9";
	static final String OID_PKCS12_SHA1_3DES = "1.2.840.113549.1.12.1.3";
	/**
	 * Used only when writing; reading takes the iteration count from the stored parameters.
	 */
	static final int ITERATIONS = 2048;

	/**
	 * OID content bytes without tag or length, as writeOID expects them back.
	 */
	protected byte[] FKeyAlgorithm = new byte[0];
	/**
	 * The whole encoded parameters element, or empty when the identifier had none, in which case a
	 * NULL is written on save.
	 */
	protected byte[] FKeyAlgorithmParams = new byte[0];
	protected byte[] FKeyMaterial = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public TElPKCS8PrivateKey()
	{
		super();
	}

	public byte[] getKeyMaterial()
	{
		return FKeyMaterial;
	}

	public void setKeyMaterial(byte[] value)
	{
		FKeyMaterial = SBUtils.cloneArray(value);
	}

	public void setKeyAlgorithm(byte[] value)
	{
		FKeyAlgorithm = SBUtils.cloneArray(value);
	}

	/**
	 * Returns the tag as a SEQUENCE only when it has at least minCount children, so callers may
	 * read fields 0 to minCount-1 without range checks; otherwise null.
	 */
	static TElASN1ConstrainedTag seq(TElASN1CustomTag t, int minCount)
	{
		return t.checkType((byte) 0x30, true) && ((TElASN1ConstrainedTag) t).getCount() >= minCount ? (TElASN1ConstrainedTag) t : null;
	}

	/**
	 * Any tag that is not an OID gives an empty string, so the equals tests against scheme OIDs
	 * simply fail.
	 */
	static String oid(TElASN1CustomTag t)
	{
		return t.checkType((byte) 0x06, false) ? SBStrUtils.oidToStr(((TElASN1SimpleTag) t).getContent()) : "";
	}

	/** Loads the key; 0, or an SBPKCS8 error code. */
	public int loadFromBuffer(byte[] buffer, int offset, int count, String password)
	{
		TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
		// Exactly one top-level element is accepted; trailing data makes the input invalid.
		if (root.loadFromBufferSingle(buffer, offset, count) < 0 || root.getCount() != 1)
			return SBPKCS8.SB_PKCS8_ERROR_INVALID_ASN_DATA;
		TElASN1ConstrainedTag info = seq(root.getField(0), 2);
		if (info == null)
			return SBPKCS8.SB_PKCS8_ERROR_INVALID_ASN_DATA;
		// A PrivateKeyInfo starts with its INTEGER version, an EncryptedPrivateKeyInfo with an
		// algorithm SEQUENCE.
		if (info.getField(0).checkType((byte) 0x02, false))
			return readPrivateKeyInfo(info);
		// EncryptedPrivateKeyInfo
		TElASN1ConstrainedTag alg = seq(info.getField(0), 2);
		if (alg == null || !info.getField(1).checkType((byte) 0x04, false))
			return SBPKCS8.SB_PKCS8_ERROR_INVALID_ASN_DATA;
		byte[] plain;
		try
		{
			// A missing password is tried as the empty one.
			plain = decrypt(alg, ((TElASN1SimpleTag) info.getField(1)).getContent(), password == null ? "" : password);
		}
		catch (javax.crypto.BadPaddingException e)
		{
			// A wrong password usually shows up as bad CBC padding; other exceptions, including
			// failed casts on odd parameters, count as an unknown algorithm.
			return SBPKCS8.SB_PKCS8_ERROR_INVALID_PASSWORD;
		}
		catch (Exception e)
		{
			return SBPKCS8.SB_PKCS8_ERROR_UNKNOWN_ALGORITHM;
		}
		if (plain == null)
			return SBPKCS8.SB_PKCS8_ERROR_UNKNOWN_ALGORITHM;
		TElASN1ConstrainedTag inner = new TElASN1ConstrainedTag();
		// A wrong key can still leave valid padding by chance, so plaintext that does not parse as
		// a PrivateKeyInfo is also reported as a wrong password.
		if (inner.loadFromBufferSingle(plain) < 0 || inner.getCount() != 1 || seq(inner.getField(0), 3) == null)
			return SBPKCS8.SB_PKCS8_ERROR_INVALID_PASSWORD;
		return readPrivateKeyInfo((TElASN1ConstrainedTag) inner.getField(0));
	}

	protected final int readPrivateKeyInfo(TElASN1ConstrainedTag info)
	{
		if (info.getCount() < 3 || !info.getField(0).checkType((byte) 0x02, false))
			return SBPKCS8.SB_PKCS8_ERROR_INVALID_ASN_DATA;
		int version = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) info.getField(0));
		// Versions 0 and 1 are accepted; the key is always written back with version 0.
		if (version != 0 && version != 1)
			return SBPKCS8.SB_PKCS8_ERROR_INVALID_VERSION;
		TElASN1ConstrainedTag alg = seq(info.getField(1), 1);
		if (alg == null || !alg.getField(0).checkType((byte) 0x06, false) || !info.getField(2).checkType((byte) 0x04, false))
			return SBPKCS8.SB_PKCS8_ERROR_INVALID_ASN_DATA;
		FKeyAlgorithm = ((TElASN1SimpleTag) alg.getField(0)).getContent();
		FKeyAlgorithmParams = alg.getCount() > 1 ? alg.getField(1).saveToBuffer() : SBUtils.emptyArray();
		FKeyMaterial = ((TElASN1SimpleTag) info.getField(2)).getContent();
		return 0;
	}

	/** The plain PrivateKeyInfo; null for an encryption scheme not supported. */
	static byte[] decrypt(TElASN1ConstrainedTag alg, byte[] data, String password) throws Exception
	{
		String scheme = oid(alg.getField(0));
		if (scheme.equals(OID_PKCS12_SHA1_3DES))
		{
			// PKCS#12 parameters: SEQUENCE { salt OCTET STRING, iterations INTEGER }.
			TElASN1ConstrainedTag p = seq(alg.getField(1), 2);
			if (p == null)
				return null;
			byte[] salt = ((TElASN1SimpleTag) p.getField(0)).getContent();
			int iterations = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) p.getField(1));
			// 24 key bytes and 8 IV bytes, the 3DES key and block sizes.
			byte[][] keyIv = pkcs12KeyAndIV(password, salt, iterations, 24, 8);
			return crypt(Cipher.DECRYPT_MODE, "DESede", keyIv[0], keyIv[1], data);
		}
		if (!scheme.equals(OID_PBES2))
			return null;
		// PBES2 parameters: SEQUENCE { keyDerivationFunc, encryptionScheme }, each an algorithm
		// identifier; a missing part gives null, reported as unknown algorithm.
		TElASN1ConstrainedTag p = seq(alg.getField(1), 2);
		TElASN1ConstrainedTag kdf = p == null ? null : seq(p.getField(0), 2);
		TElASN1ConstrainedTag enc = p == null ? null : seq(p.getField(1), 2);
		if (kdf == null || enc == null || !oid(kdf.getField(0)).equals(OID_PBKDF2))
			return null;
		TElASN1ConstrainedTag kp = seq(kdf.getField(1), 2);
		if (kp == null)
			return null;
		byte[] salt = ((TElASN1SimpleTag) kp.getField(0)).getContent();
		int iterations = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) kp.getField(1));
		// HMAC-SHA1 is the default PRF; later fields such as a key length INTEGER are not
		// SEQUENCEs and are skipped, and only a prf identifier naming HMAC-SHA256 changes it.
		String prf = "PBKDF2WithHmacSHA1";
		for (int i = 2; i < kp.getCount(); i++)
			if (kp.getField(i).checkType((byte) 0x30, true) && oid(((TElASN1ConstrainedTag) kp.getField(i)).getField(0)).equals(OID_HMAC_SHA256))
				prf = "PBKDF2WithHmacSHA256";
		byte[] encOid = ((TElASN1SimpleTag) enc.getField(0)).getContent();
		int cipher = SBConstants.getAlgorithmByOID(encOid, false);
		String name = cipher == SBConstants.SB_ALGORITHM_CNT_3DES ? "DESede" : "AES";
		// Key length in bytes from the cipher: AES-192 gives 24, so PBKDF2 below is asked for 192
		// bits; a cipher not listed gives 0 and so null.
		int keyLen = cipher == SBConstants.SB_ALGORITHM_CNT_3DES ? 24 : cipher == SBConstants.SB_ALGORITHM_CNT_AES128 ? 16 : cipher == SBConstants.SB_ALGORITHM_CNT_AES192 ? 24 : cipher == SBConstants.SB_ALGORITHM_CNT_AES256 ? 32 : 0;
		if (keyLen == 0 || !enc.getField(1).checkType((byte) 0x04, false))
			return null;
		byte[] key = SecretKeyFactory.getInstance(prf).generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, keyLen * 8)).getEncoded();
		// The IV is the OCTET STRING parameter of the encryption scheme.
		return crypt(Cipher.DECRYPT_MODE, name, key, ((TElASN1SimpleTag) enc.getField(1)).getContent(), data);
	}

	static byte[] crypt(int mode, String name, byte[] key, byte[] iv, byte[] data) throws Exception
	{
		// PKCS5Padding strips the padding on decryption and raises BadPaddingException when it is
		// malformed, which loadFromBuffer maps to a wrong password.
		Cipher c = Cipher.getInstance(name + "/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, name), new IvParameterSpec(iv));
		return c.doFinal(data);
	}

	/** Key and IV from the PKCS#12 (appendix B) derivation with SHA-1. */
	static byte[][] pkcs12KeyAndIV(String password, byte[] salt, int iterations, int keyLen, int ivLen)
	{
		org.bouncycastle.crypto.generators.PKCS12ParametersGenerator g = new org.bouncycastle.crypto.generators.PKCS12ParametersGenerator(new org.bouncycastle.crypto.digests.SHA1Digest());
		// PKCS12PasswordToBytes encodes the password as the big-endian UTF-16 with a two-byte zero
		// terminator that the PKCS#12 derivation requires.
		g.init(org.bouncycastle.crypto.PBEParametersGenerator.PKCS12PasswordToBytes(password.toCharArray()), salt, iterations);
		org.bouncycastle.crypto.params.ParametersWithIV p = (org.bouncycastle.crypto.params.ParametersWithIV) g.generateDerivedParameters(keyLen * 8, ivLen * 8);
		return new byte[][]{((org.bouncycastle.crypto.params.KeyParameter) p.getParameters()).getKey(), p.getIV()};
	}

	/**
	 * Writes the key into buffer from offset: a PrivateKeyInfo, or an EncryptedPrivateKeyInfo
	 * when a password is given. When size[0] is less than needed only size[0] is set and
	 * SB_PKCS8_ERROR_BUFFER_TOO_SMALL returned. With legacyEncryption the PKCS#12 SHA-1/3DES
	 * scheme is used instead of PBES2.
	 */
	public int saveToBuffer(byte[] buffer, int offset, int[] size, String password, boolean legacyEncryption)
	{
		// The identifier carries the stored parameters, or NULL when there are none.
		byte[] algId = FKeyAlgorithmParams.length > 0
			? SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(FKeyAlgorithm), FKeyAlgorithmParams})
			: SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(FKeyAlgorithm), SBASN1.writePrimitive((byte) 0x05, null)});
		byte[] out = SBASN1.writeArraySequence(new byte[][]{SBASN1.writeInteger(0, (byte) 0x02), algId, SBASN1.writeOctetString(FKeyMaterial)});
		// Without a password the plain PrivateKeyInfo is the output.
		if (!SBStrUtils.stringIsEmpty(password))
		{
			byte[] salt = new byte[16];
			SBRandom.sbRndGenerate(salt, salt.length);
			byte[] encAlg;
			byte[] enc;
			try
			{
				if (legacyEncryption)
				{
					// The legacy scheme keeps only the first 8 of the 16 random salt bytes.
					salt = SBUtils.cloneArray(salt, 0, 8);
					byte[][] keyIv = pkcs12KeyAndIV(password, salt, ITERATIONS, 24, 8);
					enc = crypt(Cipher.ENCRYPT_MODE, "DESede", keyIv[0], keyIv[1], out);
					encAlg = SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(SBStrUtils.strToOID(OID_PKCS12_SHA1_3DES)),
						SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOctetString(salt), SBASN1.writeInteger(ITERATIONS, (byte) 0x02)})});
				}
				else
				{
					// A fresh random IV is written into the scheme parameters so decrypt can read
					// it back.
					byte[] iv = new byte[16];
					SBRandom.sbRndGenerate(iv, iv.length);
					byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
					enc = crypt(Cipher.ENCRYPT_MODE, "AES", key, iv, out);
					// The PRF is written out explicitly, since a reader that finds no prf falls
					// back to HMAC-SHA1, as decrypt does.
					byte[] kdf = SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(SBStrUtils.strToOID(OID_PBKDF2)),
						SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOctetString(salt), SBASN1.writeInteger(ITERATIONS, (byte) 0x02),
							SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(SBStrUtils.strToOID(OID_HMAC_SHA256)), SBASN1.writePrimitive((byte) 0x05, null)})})});
					byte[] scheme = SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_AES256_CBC)), SBASN1.writeOctetString(iv)});
					encAlg = SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(SBStrUtils.strToOID(OID_PBES2)), SBASN1.writeArraySequence(new byte[][]{kdf, scheme})});
				}
			}
			catch (Exception e)
			{
				return SBPKCS8.SB_PKCS8_ERROR_UNKNOWN_ALGORITHM;
			}
			out = SBASN1.writeArraySequence(new byte[][]{encAlg, SBASN1.writeOctetString(enc)});
		}
		// Checks both the caller's declared size and the real room after offset; a caller can pass
		// size[0] = 0 or a null buffer to learn the length, then call again with a buffer that
		// large.
		if (size[0] < out.length || buffer == null || buffer.length - offset < out.length)
		{
			size[0] = out.length;
			return SBPKCS8.SB_PKCS8_ERROR_BUFFER_TOO_SMALL;
		}
		SBUtils.sbMove(out, 0, buffer, offset, out.length);
		size[0] = out.length;
		return 0;
	}

	public int loadFromStream(TElStream stream, String password, int count)
	{
		long left = stream.getLength() - stream.getPosition();
		// count <= 0 reads all that is left; a larger count is capped at the remaining length.
		int n = count > 0 ? (int) Math.min(count, left) : (int) left;
		byte[] buf = new byte[n];
		int done = 0;
		// A read of 0 or less ends the loop early, and only the bytes actually read are parsed.
		while (done < n)
		{
			int r = stream.read(buf, done, n - done);
			if (r <= 0)
				break;
			done += r;
		}
		return loadFromBuffer(buf, 0, done, password);
	}

	public int loadFromStream(java.io.InputStream stream, String password, int count)
	{
		byte[] buf = SBUtils.streamToBuffer(stream, count);
		return loadFromBuffer(buf, 0, buf.length, password);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
