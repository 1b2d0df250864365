package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TMessageDigest128;
import ObnoRix.Base.TMessageDigest160;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBEOLMarker;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBObject;
import ObnoRix.Base.TSBString;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * An SSH public key: its algorithm name, its SSH wire blob (RFC 4253 section 6.6: string
 * algorithm name, then the key's fields) and a comment. It reads and writes the one-line
 * OpenSSH public key form "algorithm base64(blob) comment", and gives the MD5 and SHA-1
 * fingerprints of the blob (java.security.MessageDigest).
 */
public class TElSSHKey extends TSBBaseObject
{
	/** The line is not an OpenSSH public key or its blob does not match its algorithm. */
	public static final int ERROR_SSH_KEY_INVALID_PUBLIC_KEY = 3329;
	/** The buffer given to savePublicKey is smaller than the key line; the size holds the need. */
	public static final int ERROR_SSH_KEY_BUFFER_TOO_SMALL = 3330;

	protected String FAlgorithm = "";
	protected byte[] FPublicKeyBlob = new byte[0];
	protected String FComment = "";
	protected TSBSSHKeyFormat FKeyFormat = TSBSSHKeyFormat.kfOpenSSH;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHKey()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Reads an OpenSSH public key line; the comment is optional. Returns 0, or
	 * ERROR_SSH_KEY_INVALID_PUBLIC_KEY leaving the key unchanged.
	 */
	public int loadPublicKey(byte[] buffer, int size)
	{
		String line = new String(buffer, 0, size, StandardCharsets.UTF_8).trim();
		String[] parts = line.split("\\s+", 3);
		if (parts.length < 2)
			return ERROR_SSH_KEY_INVALID_PUBLIC_KEY;
		byte[] blob;
		try
		{
			blob = Base64.getDecoder().decode(parts[1]);
		}
		catch (IllegalArgumentException e)
		{
			return ERROR_SSH_KEY_INVALID_PUBLIC_KEY;
		}
		String blobAlgorithm;
		try
		{
			blobAlgorithm = new String(SBSSHUtils.readBuffer(blob, 0, blob.length), StandardCharsets.US_ASCII);
		}
		catch (EElSSHError e)
		{
			return ERROR_SSH_KEY_INVALID_PUBLIC_KEY;
		}
		if (!blobAlgorithm.equals(parts[0]))
			return ERROR_SSH_KEY_INVALID_PUBLIC_KEY;
		FAlgorithm = parts[0];
		FPublicKeyBlob = blob;
		FComment = parts.length > 2 ? parts[2] : "";
		return 0;
	}

	/**
	 * Writes the key line and the line break into buffer; size receives the line's length. When
	 * the buffer is too small nothing is written and ERROR_SSH_KEY_BUFFER_TOO_SMALL is returned.
	 */
	public int savePublicKey(byte[] buffer, TSBInteger size, TSBEOLMarker eol)
	{
		StringBuilder line = new StringBuilder(FAlgorithm).append(' ').append(Base64.getEncoder().encodeToString(FPublicKeyBlob));
		if (FComment.length() > 0)
			line.append(' ').append(FComment);
		line.append("\r\n");
		byte[] data = line.toString().getBytes(StandardCharsets.UTF_8);
		int available = buffer != null ? buffer.length : 0;
		TSBInteger.assign(data.length).fpcDeepCopy(size);
		if (available < data.length)
			return ERROR_SSH_KEY_BUFFER_TOO_SMALL;
		SBUtils.sbMove(data, 0, buffer, 0, data.length);
		return 0;
	}

	public TMessageDigest128 getFingerprintMD5()
	{
		byte[] md5 = digest("MD5");
		TMessageDigest128 Result = new TMessageDigest128();
		Result.A = SBUtils.getDWordLEFromByteArray(md5, 0);
		Result.B = SBUtils.getDWordLEFromByteArray(md5, 4);
		Result.C = SBUtils.getDWordLEFromByteArray(md5, 8);
		Result.D = SBUtils.getDWordLEFromByteArray(md5, 12);
		return Result;
	}

	public TMessageDigest160 getFingerprintSHA1()
	{
		byte[] sha1 = digest("SHA-1");
		TMessageDigest160 Result = new TMessageDigest160();
		Result.A = SBUtils.getDWordLEFromByteArray(sha1, 0);
		Result.B = SBUtils.getDWordLEFromByteArray(sha1, 4);
		Result.C = SBUtils.getDWordLEFromByteArray(sha1, 8);
		Result.D = SBUtils.getDWordLEFromByteArray(sha1, 12);
		Result.E = SBUtils.getDWordLEFromByteArray(sha1, 16);
		return Result;
	}

	protected byte[] digest(String algorithm)
	{
		try
		{
			return MessageDigest.getInstance(algorithm).digest(FPublicKeyBlob);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new EElSSHError(algorithm + " is not available", e);
		}
	}

	public TElSSHKey createObjectInstance()
	{
		try
		{
			return getClass().getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new EElSSHError(getClass().getName() + " cannot be instantiated", e);
		}
	}

	/**
	 * Copies this key into the key held by dest.
	 */
	public void copy(TSBObject dest)
	{
		TElSSHKey key = (TElSSHKey)dest.value;
		key.FAlgorithm = FAlgorithm;
		key.FPublicKeyBlob = SBUtils.cloneArray(FPublicKeyBlob);
		key.FComment = FComment;
		key.FKeyFormat = FKeyFormat;
	}

	public TElSSHKey clone_2()
	{
		TElSSHKey Result = createObjectInstance();
		Result.setCryptoProviderManager(FCryptoProviderManager);
		TSBObject holder = new TSBObject();
		TSBObject.assign((Object)Result).fpcDeepCopy(holder);
		copy(holder);
		return Result;
	}

	public void setKeyFormat(TSBSSHKeyFormat value)
	{
		FKeyFormat = value;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	/**
	 * Forgets the key: no algorithm, no blob, no comment.
	 */
	public void clear()
	{
		FAlgorithm = "";
		FPublicKeyBlob = new byte[0];
		FComment = "";
	}

	/**
	 * Takes the key from its SSH wire blob blob[index..index+size-1], whose algorithm name must
	 * be algorithm. Returns 0, or ERROR_SSH_KEY_INVALID_PUBLIC_KEY leaving the key unchanged.
	 */
	public int loadPublicKeyFromBlob(String algorithm, byte[] blob, int index, int size)
	{
		byte[] data = SBUtils.cloneArray(blob, index, size);
		try
		{
			if (!new String(SBSSHUtils.readBuffer(data, 0, data.length), StandardCharsets.US_ASCII).equals(algorithm))
				return ERROR_SSH_KEY_INVALID_PUBLIC_KEY;
		}
		catch (EElSSHError e)
		{
			return ERROR_SSH_KEY_INVALID_PUBLIC_KEY;
		}
		FAlgorithm = algorithm;
		FPublicKeyBlob = data;
		FComment = "";
		return 0;
	}

	/**
	 * Writes the key's wire blob into blob from index and its algorithm name into algorithm;
	 * size receives the blob's length. When the room from index on is too small nothing is
	 * written and ERROR_SSH_KEY_BUFFER_TOO_SMALL is returned.
	 */
	public int savePublicKeyToBlob(TSBString algorithm, byte[] blob, int index, TSBInteger size)
	{
		TSBString.assign(FAlgorithm).fpcDeepCopy(algorithm);
		TSBInteger.assign(FPublicKeyBlob.length).fpcDeepCopy(size);
		if ((blob != null ? blob.length : 0) - index < FPublicKeyBlob.length)
			return ERROR_SSH_KEY_BUFFER_TOO_SMALL;
		SBUtils.sbMove(FPublicKeyBlob, 0, blob, index, FPublicKeyBlob.length);
		return 0;
	}

	public void setComment(String value)
	{
		FComment = value;
	}
}
