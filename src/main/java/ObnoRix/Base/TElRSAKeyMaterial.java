/*
 * Keeps an RSA key as a crypto provider key and reads or writes its modulus, exponents, scheme and
 * PSS settings as properties of that key. savePublic and encodePrivateKey turn the key parts into
 * encoded blobs through SBRSA and copy them out with TElPublicKeyCrypto.output. The static algId,
 * writePSSParams and readPSSParams build and parse RFC 4055 RSASSA-PSS-params DER. The OAEP and
 * PSS identifier classes call these static helpers for their own parameters.
 */
package ObnoRix.Base;

import java.math.BigInteger;

/**
 * An RSA key pair held as an RSA key of a crypto provider, with its scheme (PKCS#1, OAEP, PSS) and
 * PSS settings. Its public key is saved as a PKCS#1 RSAPublicKey (raw) or an X.509
 * SubjectPublicKeyInfo.
 */
public class TElRSAKeyMaterial extends TElPublicKeyMaterial
{
	/**
	 * True hands saving to the base class's savePublic; false (the default) encodes modulus and
	 * exponent here.
	 */
	protected boolean FRawPublicKey;
	protected String FPassphrase = "";

	public TElRSAKeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super();
		// Every getter and setter below goes through prop/setProp on the key created here, so the
		// key must exist before any of them is used.
		createKey(SBConstants.SB_ALGORITHM_PK_RSA, manager, provider);
	}

	public TElRSAKeyMaterial(TElJCECryptoProvider provider)
	{
		this(null, provider);
	}

	public byte[] getPublicModulus() { return prop(SBCryptoProv.SB_KEYPROP_RSA_M); }
	public byte[] getPublicExponent() { return prop(SBCryptoProv.SB_KEYPROP_RSA_E); }
	public byte[] getPrivateExponent() { return prop(SBCryptoProv.SB_KEYPROP_RSA_D); }
	public void setPassphrase(String value) { FPassphrase = value; }
	public void setRawPublicKey(boolean value) { FRawPublicKey = value; }
	public boolean getRawPublicKey() { return FRawPublicKey; }

	public TSBRSAKeyFormat getKeyFormat()
	{
		// The format property is compared byte for byte with the PSS marker, then with the OAEP
		// marker; any other content, including an empty one, gives rsaPKCS1.
		byte[] f = prop(SBCryptoProv.SB_KEYPROP_KEYFORMAT);
		if (SBUtils.compareContent(f, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS)))
			return TSBRSAKeyFormat.rsaPSS;
		if (SBUtils.compareContent(f, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP)))
			return TSBRSAKeyFormat.rsaOAEP;
		return TSBRSAKeyFormat.rsaPKCS1;
	}

	/**
	 * Hash and MGF are kept as OIDs and mapped to algorithm constants on every get and set; salt
	 * size and trailer field are kept as integer buffers.
	 */
	public int getHashAlgorithm() { return SBConstants.getHashAlgorithmByOID(prop(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)); }
	public void setHashAlgorithm(int value) { setProp(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM, SBConstants.getOIDByHashAlgorithm(value)); }
	public int getMGFAlgorithm() { return SBConstants.getAlgorithmByOID(prop(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), false); }
	public void setMGFAlgorithm(int value) { setProp(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM, SBConstants.getOIDByAlgorithm(value)); }
	public int getSaltSize() { return SBCryptoProvUtils.getIntegerPropFromBuffer(prop(SBCryptoProv.SB_KEYPROP_SALT_SIZE), 0); }
	public void setSaltSize(int value) { setProp(SBCryptoProv.SB_KEYPROP_SALT_SIZE, SBCryptoProvUtils.getBufferFromInteger(value)); }
	public int getTrailerField() { return SBCryptoProvUtils.getIntegerPropFromBuffer(prop(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), 1); }
	public void setTrailerField(int value) { setProp(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD, SBCryptoProvUtils.getBufferFromInteger(value)); }

	/** Saves the public key: raw as a PKCS#1 RSAPublicKey, else as a SubjectPublicKeyInfo. */
	@Override
	public void savePublic(byte[] buffer, int offset, TSBInteger size)
	{
		if (FRawPublicKey)
		{
			super.savePublic(buffer, offset, size);
			return;
		}
		// The single-slot arrays act as out-parameters: the encoder fills enc[0] and leaves the
		// encoded length in encSize[0], which starts at Integer.MAX_VALUE as the room given.
		byte[][] enc = {null};
		int[] encSize = {Integer.MAX_VALUE};
		SBRSA.encodePublicKey(getPublicModulus(), getPublicExponent(), SBUtils.emptyArray(), enc, encSize, false);
		// size.value goes in as the caller's room at offset and is replaced with what output
		// returns.
		size.value = TElPublicKeyCrypto.output(SBUtils.cloneArray(enc[0], 0, encSize[0]), buffer, offset, size.value);
	}

	/**
	 * Writes the PKCS#1 private key of modulus, exponents and primes; an empty private exponent is
	 * worked out from e, p and q.
	 */
	public void encodePrivateKey(byte[] m, int mOffset, int mSize, byte[] e, int eOffset, int eSize, byte[] d, int dOffset, int dSize,
		byte[] p, int pOffset, int pSize, byte[] q, int qOffset, int qSize, byte[] out, int outOffset, TSBInteger outSize)
	{
		// Each part is read only from its own offset and size range of its array.
		BigInteger n = SBRSA.num(m, mOffset, mSize), ev = SBRSA.num(e, eOffset, eSize), dv = SBRSA.num(d, dOffset, dSize);
		BigInteger pv = SBRSA.num(p, pOffset, pSize), qv = SBRSA.num(q, qOffset, qSize);
		BigInteger p1 = pv.subtract(BigInteger.ONE), q1 = qv.subtract(BigInteger.ONE);
		// A zero d becomes e^-1 mod lcm(p-1, q-1). With p=61, q=53 and e=17: lcm(60, 52)=780 and
		// d=413, since 17*413=7021=9*780+1. modInverse throws ArithmeticException when e shares a
		// factor with the lcm.
		if (dv.signum() == 0)
			dv = ev.modInverse(p1.multiply(q1).divide(p1.gcd(q1)));
		// The values follow the PKCS#1 RSAPrivateKey order: n, e, d, p, q, d mod (p-1), d mod
		// (q-1), q^-1 mod p. For the example above these CRT values are 53, 49 and 38.
		byte[] blob = SBRSA.encodePrivate(new BigInteger[]{n, ev, dv, pv, qv, dv.mod(p1), dv.mod(q1), qv.modInverse(pv)});
		outSize.value = TElPublicKeyCrypto.output(blob, out, outOffset, outSize.value);
	}

	// RFC 4055 RSASSA-PSS-params: SEQUENCE { [0] hashAlgorithm, [1] maskGenAlgorithm, [2] saltLength, [3] trailerField }

	static TElASN1ConstrainedTag algId(byte[] oid, byte[] params)
	{
		// Builds SEQUENCE { OID, params }; with null params the SEQUENCE holds only the OID.
		TElASN1ConstrainedTag t = TElASN1ConstrainedTag.createInstance();
		t.setTagId((byte) 48);
		TElASN1SimpleTag o = (TElASN1SimpleTag) t.getField(t.addField(false));
		o.setTagId((byte) 6);
		o.setContent(oid);
		if (params != null)
		{
			TElASN1ConstrainedTag parsed = TElASN1ConstrainedTag.createInstance();
			parsed.loadFromBuffer(params);
			// loadFromBuffer wraps what it parses in a container, so getField(0) takes out the
			// single DER element that params must hold.
			t.FFields.add(parsed.getField(0));
		}
		return t;
	}

	/**
	 * [0] and [2] are always written, even for SHA-1 and salt 20, and [1] is MGF1 over the same
	 * hash. [3] appears only for a trailer other than 1. For SHA-256 with salt 32 the output is
	 * [0] sha256 with NULL, [1] MGF1(sha256), [2] 32.
	 */
	public static byte[] writePSSParams(Class<? extends TElRSAKeyMaterial> cls, int hashAlgorithm, int saltSize, int mgfAlgorithm, int trailerField)
	{
		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		seq.setTagId((byte) 48);
		byte[] hashOID = SBConstants.getOIDByHashAlgorithm(hashAlgorithm);
		TElASN1ConstrainedTag f0 = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
		f0.setTagId((byte) 0xA0);
		f0.FFields.add(algId(hashOID, new byte[]{5, 0}));
		TElASN1ConstrainedTag f1 = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
		f1.setTagId((byte) 0xA1);
		f1.FFields.add(algId(TByteArrayConst.assign(SBConstants.SB_OID_MGF1), algId(hashOID, new byte[]{5, 0}).saveToBuffer()));
		TElASN1ConstrainedTag f2 = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
		f2.setTagId((byte) 0xA2);
		SBRSA.integer(f2, BigInteger.valueOf(saltSize));
		if (trailerField != 1)
		{
			TElASN1ConstrainedTag f3 = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
			f3.setTagId((byte) 0xA3);
			SBRSA.integer(f3, BigInteger.valueOf(trailerField));
		}
		return seq.saveToBuffer();
	}

	/** Reads RSASSA-PSS-params; absent fields take the RFC 4055 defaults (SHA-1, MGF1-SHA-1, 20, 1). */
	public static boolean readPSSParams(Class<? extends TElRSAKeyMaterial> cls, byte[] buffer, int offset, int size,
		TSBInteger hashAlgorithm, TSBInteger saltSize, TSBInteger mgfAlgorithm, TSBInteger mgfHashAlgorithm, TSBInteger trailerField)
	{
		// Defaults are set before parsing, so an absent field keeps them; on a false result the
		// outputs hold defaults or partly parsed values.
		hashAlgorithm.value = SBConstants.SB_ALGORITHM_DGST_SHA1;
		saltSize.value = 20;
		mgfAlgorithm.value = SBConstants.SB_ALGORITHM_MGF1;
		mgfHashAlgorithm.value = SBConstants.SB_ALGORITHM_DGST_SHA1;
		trailerField.value = 1;
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		// The buffer must hold exactly one element, and it must be a constructed SEQUENCE.
		if (!tag.loadFromBuffer(buffer, offset, size) || tag.getCount() != 1 || !tag.getField(0).checkType((byte) 48, true))
			return false;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag.getField(0);
		for (int i = 0; i < seq.getCount(); i++)
		{
			// Each field must be a constructed tag wrapping exactly one element, or the whole read
			// fails.
			if (!seq.getField(i).getIsConstrained() || ((TElASN1ConstrainedTag) seq.getField(i)).getCount() != 1)
				return false;
			TElASN1CustomTag inner = ((TElASN1ConstrainedTag) seq.getField(i)).getField(0);
			// Java bytes are signed, so 0xA0 would read as -96 without the mask.
			switch (seq.getField(i).getTagId() & 0xff)
			{
				case 0xA0 :
				case 0xA1 :
					if (!inner.checkType((byte) 48, true) || ((TElASN1ConstrainedTag) inner).getCount() < 1)
						return false;
					TElASN1ConstrainedTag alg = (TElASN1ConstrainedTag) inner;
					byte[] oid = ((TElASN1SimpleTag) alg.getField(0)).getContent();
					if ((seq.getField(i).getTagId() & 0xff) == 0xA0)
						hashAlgorithm.value = SBConstants.getHashAlgorithmByOID(oid);
					else
					{
						mgfAlgorithm.value = SBConstants.getAlgorithmByOID(oid, false);
						// The MGF hash is read only when the MGF parameters are a SEQUENCE with at
						// least one field; otherwise it stays SHA-1.
						if (alg.getCount() == 2 && alg.getField(1).checkType((byte) 48, true) && ((TElASN1ConstrainedTag) alg.getField(1)).getCount() >= 1)
							mgfHashAlgorithm.value = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) alg.getField(1)).getField(0)).getContent());
					}
					break;
				case 0xA2 :
				case 0xA3 :
					if (!inner.checkType((byte) 2, false))
						return false;
					// BigInteger reads the INTEGER as two's-complement big-endian and intValue
					// keeps its low 32 bits, so content 0x20 gives 32.
					int v = new BigInteger(((TElASN1SimpleTag) inner).getContent()).intValue();
					if ((seq.getField(i).getTagId() & 0xff) == 0xA2)
						saltSize.value = v;
					else
						trailerField.value = v;
					break;
				// Any context tag other than [0] to [3] makes the parameters invalid.
				default :
					return false;
			}
		}
		return true;
	}
}
