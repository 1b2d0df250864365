package ObnoRix.SSHCommon;

/**
 * Reply status codes for public key subsystem requests. Every code is a byte, so new values must
 * stay within 0..127 to remain non-negative in Java.
 */
public final class SBSSHPubKeyCommon
{

	// success status code
	public static final byte SSH_PUBLICKEY_SUCCESS = 0;
	//access denied - user has no permission to write
	public static final byte SSH_PUBLICKEY_ACCESS_DENIED = 1;
	//storage exceeded - user has no enough space to store the key
	public static final byte SSH_PUBLICKEY_STORAGE_EXCEEDED = 2;
	//the specified version is not supported / expected.
	public static final byte SSH_PUBLICKEY_VERSION_NOT_SUPPORTED = 3;
	//key is not found in the database.
	public static final byte SSH_PUBLICKEY_KEY_NOT_FOUND = 4;
	//key type is not supported by the SSH server
	public static final byte SSH_PUBLICKEY_KEY_NOT_SUPPORTED = 5;
	//the key being added is already present in the database.
	public static final byte SSH_PUBLICKEY_KEY_ALREADY_PRESENT = 6;
	//general failure
	public static final byte SSH_PUBLICKEY_GENERAL_FAILURE = 7;
	//request is not supported
	public static final byte SSH_PUBLICKEY_REQUEST_NOT_SUPPORTED = 8;
	//attribute not supported
	public static final byte SSH_PUBLICKEY_ATTRIBUTE_NOT_SUPPORTED = 9;

	/**
	 * 16384 bytes, that is 16 KiB.
	 */
	public static final short BUFFER_SIZE = 16384;

}
