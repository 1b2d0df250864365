/*
 * Turns the PKCS#12 result codes into exceptions. raisePKCS12Error returns quietly on the OK code
 * and throws EObnoRixError for every other value, so a caller can pass any result straight to it.
 * The static initializer calls fpc_init_typed_consts_helper, whose body is empty.
 */
package ObnoRix.Base;

/**
 * PKCS#12 unit: the result codes of TElPKCS12Message and the exception for them.
 */
public final class SBPKCS12
{
	public static final int SB_PKCS12_ERROR_OK = 0;
	public static final int SB_PKCS12_ERROR_INVALID_DATA = 7937;
	public static final int SB_PKCS12_ERROR_UNSUPPORTED_ALGORITHM = 7938;
	public static final int SB_PKCS12_ERROR_BUFFER_TOO_SMALL = 7939;
	public static final int SB_PKCS12_ERROR_INVALID_PASSWORD = 7955;

	static {fpc_init_typed_consts_helper();};

	/** Throws EObnoRixError for a nonzero result code. */
	public static void raisePKCS12Error(int code)
	{
		// The codes are not contiguous (7939 is followed by 7955), so a code with no case of its
		// own reaches the default branch, which keeps the number in the message.
		switch (code)
		{
			case SB_PKCS12_ERROR_OK :
				return;
			case SB_PKCS12_ERROR_INVALID_DATA :
				throw new EObnoRixError(code, "Invalid PKCS#12 data");
			case SB_PKCS12_ERROR_UNSUPPORTED_ALGORITHM :
				throw new EObnoRixError(code, "Unsupported PKCS#12 algorithm");
			case SB_PKCS12_ERROR_BUFFER_TOO_SMALL :
				throw new EObnoRixError(code, "Buffer too small");
			case SB_PKCS12_ERROR_INVALID_PASSWORD :
				throw new EObnoRixError(code, "Invalid password");
			default :
				throw new EObnoRixError(code, "PKCS#12 error " + code);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
