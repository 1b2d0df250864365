/*
 * Turns PKCS#8 result codes into exceptions. raisePKCS8Error returns on the OK code and throws
 * EObnoRixError for any other value, carrying the code so a handler can tell the failures apart.
 * The static initializer only calls the empty fpc_init_typed_consts_helper.
 */
package ObnoRix.Base;

/**
 * PKCS#8 unit: the result codes of TElPKCS8PrivateKey and the exception for them.
 */
public final class SBPKCS8
{
	public static final int SB_PKCS8_ERROR_OK = 0;
	public static final int SB_PKCS8_ERROR_INVALID_ASN_DATA = 8961;
	public static final int SB_PKCS8_ERROR_INVALID_VERSION = 8962;
	public static final int SB_PKCS8_ERROR_UNKNOWN_ALGORITHM = 8963;
	public static final int SB_PKCS8_ERROR_INVALID_PASSWORD = 8964;
	public static final int SB_PKCS8_ERROR_BUFFER_TOO_SMALL = 8965;

	static {fpc_init_typed_consts_helper();};

	/** Throws EObnoRixError for a nonzero result code. */
	public static void raisePKCS8Error(int code)
	{
		// Codes 8961 to 8965 each get a fixed message. Anything else, for example 8970, reaches
		// the default branch and keeps its number in the text.
		switch (code)
		{
			case SB_PKCS8_ERROR_OK :
				return;
			case SB_PKCS8_ERROR_INVALID_ASN_DATA :
				throw new EObnoRixError(code, "Invalid PKCS#8 ASN.1 data");
			case SB_PKCS8_ERROR_INVALID_VERSION :
				throw new EObnoRixError(code, "Invalid PKCS#8 version");
			case SB_PKCS8_ERROR_UNKNOWN_ALGORITHM :
				throw new EObnoRixError(code, "Unknown PKCS#8 algorithm");
			case SB_PKCS8_ERROR_INVALID_PASSWORD :
				throw new EObnoRixError(code, "Invalid password");
			case SB_PKCS8_ERROR_BUFFER_TOO_SMALL :
				throw new EObnoRixError(code, "Buffer too small");
			default :
				throw new EObnoRixError(code, "PKCS#8 error " + code);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
