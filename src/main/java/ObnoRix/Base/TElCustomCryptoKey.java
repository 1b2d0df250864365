/*
 * Gives a provider key its default behaviour: queries return empty, zero or false values, mutators
 * and key-material operations throw EElCryptoKeyError 88067 through unsupported(), and lifecycle
 * hooks do nothing. getIsValid is built on getIsPublic and getIsSecret, so a subclass that
 * overrides those two gets validity as well. Two protected helpers give subclasses one
 * symmetric-key blob format. internalExportPublic writes the algorithm, key and IV followed by a
 * SHA-256 digest. internalImportPublic checks the lengths and the digest before it hands the parts
 * back through one-element arrays.
 */
package ObnoRix.Base;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.freepascal.rtl.TObject;

/**
 * A key held by a crypto provider. The provider's key classes override what their keys can do;
 * the rest reports 'unsupported operation' (88067).
 */
public class TElCustomCryptoKey extends TObject
{
	protected TElCustomCryptoProvider FCryptoProvider;

	static {fpc_init_typed_consts_helper();};

	public TElCustomCryptoKey()
	{
		super();
	}

	public TElCustomCryptoKey(TElCustomCryptoProvider provider)
	{
		super();
		// getCryptoProvider returns this value, and the provider's ownsObject and the manager's
		// provider choice compare against it.
		FCryptoProvider = provider;
	}

	protected static EElCryptoKeyError unsupported()
	{
		// A new exception is built on each call, so each throw carries its own stack trace.
		return new EElCryptoKeyError(88067, "Unsupported operation");
	}

	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	public int getAlgorithm()
	{
		return SBConstants.SB_ALGORITHM_UNKNOWN;
	}

	public int getBits()
	{
		return 0;
	}

	public int getMode()
	{
		return 0;
	}

	public void setMode(int value)
	{
		throw unsupported();
	}

	public byte[] getIV()
	{
		// Returns an empty array rather than null, so a caller can read its length without a null
		// check.
		return SBUtils.emptyArray();
	}

	public void setIV(byte[] value)
	{
		throw unsupported();
	}

	public byte[] getValue()
	{
		return SBUtils.emptyArray();
	}

	public void setValue(byte[] value)
	{
		throw unsupported();
	}

	public boolean getIsPublic()
	{
		return false;
	}

	public boolean getIsSecret()
	{
		return false;
	}

	public boolean getIsExportable()
	{
		return false;
	}

	public boolean getIsPersistent()
	{
		return false;
	}

	public boolean getIsValid()
	{
		// A key counts as valid once it reports public or secret material; the base reports
		// neither, so a plain instance is invalid.
		return getIsPublic() || getIsSecret();
	}

	public String getKeyHandle()
	{
		return "";
	}

	public TElCustomCryptoKeyContainer getKeyContainer()
	{
		return null;
	}

	public void reset()
	{
	}

	public void generate(int bits, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public void changeAlgorithm(int algorithm)
	{
		throw unsupported();
	}

	public void importPublic(byte[] buffer, int startIndex, int count, TElCPParameters parameters)
	{
		throw unsupported();
	}

	public void importSecret(byte[] buffer, int startIndex, int count, TElCPParameters parameters)
	{
		throw unsupported();
	}

	public void exportPublic(byte[][] buffer, int startIndex, int[] size, TElCPParameters parameters)
	{
		throw unsupported();
	}

	public void exportSecret(byte[][] buffer, int startIndex, int[] size, TElCPParameters parameters)
	{
		throw unsupported();
	}

	public TElCustomCryptoKey clone(TElCPParameters parameters)
	{
		throw unsupported();
	}

	public TElCustomCryptoKey clonePublic(TElCPParameters parameters)
	{
		throw unsupported();
	}

	public boolean equals(TElCustomCryptoKey source, boolean publicOnly, TElCPParameters parameters)
	{
		// Without an override, only the very same object is equal; publicOnly and parameters are
		// ignored.
		return source == this;
	}

	public void clearPublic()
	{
	}

	public void clearSecret()
	{
	}

	public byte[] getKeyProp(byte[] propId, byte[] defaultValue)
	{
		return defaultValue;
	}

	public void setKeyProp(byte[] propId, byte[] value)
	{
		throw unsupported();
	}

	public byte[] getKeyAttribute(byte[] attribute, TSBBoolean success, byte[] defaultValue)
	{
		return defaultValue;
	}

	public void setKeyAttribute(byte[] attribute, byte[] value, boolean success)
	{
		throw unsupported();
	}

	public void persistentiate(TElCPParameters parameters)
	{
	}

	public void commit(TElCPParameters parameters)
	{
	}

	public void update(TElCPParameters parameters)
	{
	}

	public void prepareForEncryption(boolean multiUse)
	{
	}

	public void prepareForSigning(boolean multiUse)
	{
	}

	public boolean asyncOperationFinished()
	{
		// Reports that no work is pending, so a caller that waits on preparation returns at once.
		return true;
	}

	public void cancelPreparation()
	{
	}

	/**
	 * Writes a symmetric key as algorithm (2 bytes), key length (2), key, IV length (2), IV and the
	 * SHA-256 of all of these (32 bytes), all big-endian. With a too small buffer only size is set.
	 */
	protected void internalExportPublic(int algorithm, byte[] value, byte[] iv, byte[][] buffer, int startIndex, int[] size)
	{
		int keyLen = value != null ? value.length : 0;
		int ivLen = iv != null ? iv.length : 0;
		// The 38 fixed bytes are three 2-byte fields plus the 32-byte digest. For example, a
		// 16-byte key and a 16-byte IV give a 70-byte blob.
		byte[] blob = new byte[38 + keyLen + ivLen];
		blob[0] = (byte) (algorithm >>> 8);
		blob[1] = (byte) algorithm;
		blob[2] = (byte) (keyLen >>> 8);
		blob[3] = (byte) keyLen;
		SBUtils.sbMove(value, 0, blob, 4, keyLen);
		blob[4 + keyLen] = (byte) (ivLen >>> 8);
		blob[5 + keyLen] = (byte) ivLen;
		SBUtils.sbMove(iv, 0, blob, 6 + keyLen, ivLen);
		// The digest covers every byte before it (6 + 16 + 16 = 38 in the example) and is written
		// right after the IV, at offset 38.
		byte[] digest = sha256(blob, 0, 6 + keyLen + ivLen);
		SBUtils.sbMove(digest, 0, blob, 6 + keyLen + ivLen, 32);
		// size[0] on entry is the caller's capacity. With a null buffer, too little room after
		// startIndex or a smaller capacity, only the needed length is reported, so a second call
		// can supply a large enough buffer.
		if (buffer[0] == null || buffer[0].length - startIndex < blob.length || size[0] < blob.length)
		{
			size[0] = blob.length;
			return;
		}
		SBUtils.sbMove(blob, 0, buffer[0], startIndex, blob.length);
		size[0] = blob.length;
	}

	/** Reads a key written by internalExportPublic; a damaged blob raises EElCryptoKeyError. */
	protected void internalImportPublic(byte[] buffer, int startIndex, int count, int[] algorithm, byte[][] value, byte[][] iv)
	{
		if (count < 38)
			throw new EElCryptoKeyError(88070, "Invalid key material");
		// The 38-byte minimum guarantees that the four header bytes read here lie within count.
		int keyLen = (buffer[startIndex + 2] & 0xff) << 8 | buffer[startIndex + 3] & 0xff;
		// Checking 38 + keyLen before reading the IV length keeps its two bytes, at 4 + keyLen and
		// 5 + keyLen, within count.
		if (count < 38 + keyLen)
			throw new EElCryptoKeyError(88070, "Invalid key material");
		int ivLen = (buffer[startIndex + 4 + keyLen] & 0xff) << 8 | buffer[startIndex + 5 + keyLen] & 0xff;
		int dataLen = 6 + keyLen + ivLen;
		// The blob is accepted only when the whole digest fits and matches the recomputed one; a
		// mismatch raises the same 88070 error as a short blob.
		if (count < dataLen + 32 || !SBUtils.compareMem(sha256(buffer, startIndex, dataLen), 0, buffer, startIndex + dataLen, 32))
			throw new EElCryptoKeyError(88070, "Invalid key material");
		// The outputs are assigned only after every check passes, so on an error the caller's
		// arrays are left untouched.
		algorithm[0] = (buffer[startIndex] & 0xff) << 8 | buffer[startIndex + 1] & 0xff;
		value[0] = SBUtils.cloneArray(buffer, startIndex + 4, keyLen);
		iv[0] = SBUtils.cloneArray(buffer, startIndex + 6 + keyLen, ivLen);
	}

	static byte[] sha256(byte[] data, int offset, int count)
	{
		try
		{
			// SHA-256 is an algorithm every Java platform must provide, so the catch only turns
			// the checked exception into an unchecked one.
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(data, offset, count);
			return md.digest();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
