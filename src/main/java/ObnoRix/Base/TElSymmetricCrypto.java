/*
 * Decrypts (and sets up encryption) through a javax.crypto Cipher built from the algorithm, mode,
 * padding and key material. The algorithm and mode are fixed at construction, and the other
 * options are set by setters. initializeEncryption or initializeDecryption then builds FCipher
 * from transformation, jceAlgorithm and parameters. decryptUpdate and finalizeDecryption feed
 * FCipher and copy its output into the caller's buffer through put, so an init call must come
 * first. decrypt runs init, one update and finalize in that order.
 */
package ObnoRix.Base;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.freepascal.rtl.TObject;

/**
 * A symmetric cipher run on a key material's key and IV: AES, 3DES, DES, RC2 and RC4 in ECB, CBC,
 * CTR, CFB8 (8-bit feedback) and GCM, with or without PKCS#5 padding, by javax.crypto. Data goes
 * through initialize, update and finalize steps; each update hands out what is ready.
 */
public class TElSymmetricCrypto extends TObject
{
	/**
	 * Selects the JCE name and the block size; jceAlgorithm accepts only RC4, DES, 3DES, RC2 and
	 * the three AES ids and throws for anything else.
	 */
	protected int FAlgorithm;
	protected TSBSymmetricCryptoMode FMode;
	protected TSBSymmetricCipherPadding FPadding = TSBSymmetricCipherPadding.cpPKCS5;
	protected TElSymmetricKeyMaterial FKeyMaterial;
	protected byte[] FNonce = new byte[0];
	/**
	 * In bytes; parameters multiplies by 8 because GCMParameterSpec takes bits, so 16 gives a
	 * 128-bit tag.
	 */
	protected int FTagSize = 16;
	protected int FAssociatedDataSize;
	protected int FPayloadSize;
	protected boolean FAssociatedData;
	protected TSBProgressEvent FOnProgress;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Null until init runs; decryptUpdate and finalizeDecryption use it directly.
	 */
	protected Cipher FCipher;

	static {fpc_init_typed_consts_helper();};

	public TElSymmetricCrypto()
	{
		// cmDefault matches no case in transformation, so this default becomes AES/CBC with
		// PKCS5Padding.
		this(SBConstants.SB_ALGORITHM_CNT_AES128, TSBSymmetricCryptoMode.cmDefault);
	}

	public TElSymmetricCrypto(int algorithm, TSBSymmetricCryptoMode mode)
	{
		super();
		FAlgorithm = algorithm;
		FMode = mode;
	}

	public TElSymmetricCrypto(byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager)
	{
		this(SBConstants.getAlgorithmByOID(algOID, true), mode);
		FCryptoProviderManager = manager;
	}

	public int getAlgorithm() { return FAlgorithm; }
	public TSBSymmetricCryptoMode getMode() { return FMode; }
	public void setPadding(TSBSymmetricCipherPadding value) { FPadding = value; }
	public TSBSymmetricCipherPadding getPadding() { return FPadding; }
	public void setKeyMaterial(TElSymmetricKeyMaterial value) { FKeyMaterial = value; }
	public TElSymmetricKeyMaterial getKeyMaterial() { return FKeyMaterial; }
	public void setNonce(byte[] value) { FNonce = SBUtils.cloneArray(value); }
	public int getTagSize() { return FTagSize; }
	public void setTagSize(int value) { FTagSize = value; }
	public void setAssociatedDataSize(int value) { FAssociatedDataSize = value; }
	public void setPayloadSize(int value) { FPayloadSize = value; }
	/** While set, data given to decryptUpdate is associated data, authenticated but not decrypted. */
	public void setAssociatedData(boolean value) { FAssociatedData = value; }
	public void setOnProgress(TSBProgressEvent value) { FOnProgress = value; }

	/** The cipher's block size in bytes (1 for stream ciphers). */
	public int getBlockSize()
	{
		switch (FAlgorithm)
		{
			case SBConstants.SB_ALGORITHM_CNT_RC4 : return 1;
			case SBConstants.SB_ALGORITHM_CNT_DES :
			case SBConstants.SB_ALGORITHM_CNT_3DES :
			case SBConstants.SB_ALGORITHM_CNT_RC2 :
			case SBConstants.SB_ALGORITHM_CNT_GOST_28147_1989 : return 8;
			case SBConstants.SB_ALGORITHM_AEAD_CHACHA20_POLY1305 : return 1;
			default : return 16;
		}
	}

	protected String jceAlgorithm()
	{
		switch (FAlgorithm)
		{
			case SBConstants.SB_ALGORITHM_CNT_RC4 : return "ARCFOUR";
			case SBConstants.SB_ALGORITHM_CNT_DES : return "DES";
			case SBConstants.SB_ALGORITHM_CNT_3DES : return "DESede";
			case SBConstants.SB_ALGORITHM_CNT_RC2 : return "RC2";
			case SBConstants.SB_ALGORITHM_CNT_AES128 :
			case SBConstants.SB_ALGORITHM_CNT_AES192 :
			case SBConstants.SB_ALGORITHM_CNT_AES256 : return "AES";
			default : throw new EElSymmetricCryptoError("Unsupported algorithm");
		}
	}

	protected String transformation()
	{
		String alg = jceAlgorithm();
		// RC4 is a stream cipher, so the bare "ARCFOUR" name is used and mode and padding are
		// ignored.
		if (FAlgorithm == SBConstants.SB_ALGORITHM_CNT_RC4)
			return alg;
		// Padding only takes effect in ECB and CBC; for example AES with cmCTR gives
		// "AES/CTR/NoPadding" whatever FPadding is.
		String pad = FPadding == TSBSymmetricCipherPadding.cpPKCS5 ? "PKCS5Padding" : "NoPadding";
		switch (FMode)
		{
			case cmECB : return alg + "/ECB/" + pad;
			case cmCTR : return alg + "/CTR/NoPadding";
			case cmCFB8 : return alg + "/CFB8/NoPadding";
			case cmGCM : return alg + "/GCM/NoPadding";
			default : return alg + "/CBC/" + pad;
		}
	}

	protected AlgorithmParameterSpec parameters()
	{
		// The IV is read before the RC4/ECB early return, so FKeyMaterial must be set even when no
		// IV is used; if it is null, this throws a NullPointerException.
		byte[] iv = FKeyMaterial.getIV();
		if (FAlgorithm == SBConstants.SB_ALGORITHM_CNT_RC4 || FMode == TSBSymmetricCryptoMode.cmECB)
			return null;
		if (FMode == TSBSymmetricCryptoMode.cmGCM)
			return new GCMParameterSpec(FTagSize * 8, FNonce.length > 0 ? FNonce : iv);
		if (FAlgorithm == SBConstants.SB_ALGORITHM_CNT_RC2)
			return new RC2ParameterSpec(FKeyMaterial.getBits(), iv);
		return new IvParameterSpec(iv);
	}

	public void initializeDecryption()
	{
		init(Cipher.DECRYPT_MODE);
	}

	public void initializeEncryption()
	{
		init(Cipher.ENCRYPT_MODE);
	}

	protected void init(int opMode)
	{
		try
		{
			// Each init creates a fresh Cipher, so any state from an earlier operation is dropped.
			FCipher = Cipher.getInstance(transformation());
			Key key = new SecretKeySpec(FKeyMaterial.getKey(), jceAlgorithm());
			AlgorithmParameterSpec spec = parameters();
			if (spec != null)
				FCipher.init(opMode, key, spec);
			else
				FCipher.init(opMode, key);
		}
		catch (GeneralSecurityException e)
		{
			// Checked JCE failures such as an unknown transformation or a bad key are rethrown as
			// the library's unchecked error.
			throw new EElSymmetricCryptoError(e.getMessage());
		}
	}

	// Puts the bytes at outBuffer[0][outOffset..], growing the buffer when it is too small.
	static int put(byte[] data, byte[][] outBuffer, int outOffset)
	{
		if (data == null || data.length == 0)
			return 0;
		// Grows the buffer when it is too short. For example, length 10, outOffset 8 and 5 data
		// bytes give a new array of 13, keep bytes 0..7 and write the data at 8..12.
		if (outBuffer[0] == null || outBuffer[0].length - outOffset < data.length)
		{
			byte[] n = new byte[outOffset + data.length];
			if (outBuffer[0] != null)
				SBUtils.sbMove(outBuffer[0], 0, n, 0, Math.min(outOffset, outBuffer[0].length));
			outBuffer[0] = n;
		}
		SBUtils.sbMove(data, 0, outBuffer[0], outOffset, data.length);
		return data.length;
	}

	/** Decrypts the data; returns the number of bytes written to outBuffer from outOffset. */
	public int decryptUpdate(byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int outSize)
	{
		if (FAssociatedData)
		{
			// In GCM, the JCE requires all associated data before any ciphertext, so this flag
			// must be cleared before the payload is passed.
			FCipher.updateAAD(inBuffer, inOffset, inSize);
			return 0;
		}
		// update may return null or an empty array while it holds back a partial block; put then
		// returns 0.
		return put(FCipher.update(inBuffer, inOffset, inSize), outBuffer, outOffset);
	}

	/** Ends the decryption (checking padding or tag); returns the number of bytes written. */
	public int finalizeDecryption(byte[][] outBuffer, int outOffset, int outSize)
	{
		try
		{
			// doFinal releases the held-back bytes; a failed padding or GCM tag check surfaces as
			// a GeneralSecurityException.
			return put(FCipher.doFinal(), outBuffer, outOffset);
		}
		catch (GeneralSecurityException e)
		{
			throw new EElSymmetricCryptoError(e.getMessage());
		}
	}

	/** Decrypts a whole buffer; returns the number of bytes written. */
	public int decrypt(byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int outSize)
	{
		initializeDecryption();
		int n = decryptUpdate(inBuffer, inOffset, inSize, outBuffer, outOffset, outSize);
		// The final output is placed right after the n bytes written by update; outSize is passed
		// along, but put does not check it.
		return n + finalizeDecryption(outBuffer, outOffset + n, outSize - n);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
