/*
 * Maps PKCS#7 result codes to exceptions and holds content-type OID strings. raisePKCS7Error
 * returns on the OK code and throws EObnoRixError with the code and a fixed message for any other
 * value. CONTENT_TYPE_OIDS is indexed by the position of a TSBPKCS7ContentType value, so its order
 * must follow that enumeration. Its first entry is the same OID as SB_OID_PKCS7_DATA.
 */
package ObnoRix.Base;

/**
 * PKCS#7 (CMS) unit: content type OIDs (PKCS#7, RFC 5652/5083), the result codes of
 * TElPKCS7Message and the exception for them.
 */
public final class SBPKCS7
{
	/**
	 * Built by SBConstants.oidConst from the dotted string; it names the same OID as the first
	 * entry of CONTENT_TYPE_OIDS.
	 */
	public static final TByteArrayConst SB_OID_PKCS7_DATA = SBConstants.oidConst("1.2.840.113549.1.7.1");

	/**
	 * Zero means success. The other codes are not contiguous: 7686 jumps to 7715.
	 */
	public static final int SB_PKCS7_ERROR_OK = 0;
	public static final int SB_PKCS7_ERROR_INVALID_ASN_DATA = 7681;
	public static final int SB_PKCS7_ERROR_NO_DATA = 7682;
	public static final int SB_PKCS7_ERROR_INVALID_CONTENT_INFO = 7683;
	public static final int SB_PKCS7_ERROR_UNKNOWN_DATA_TYPE = 7684;
	public static final int SB_PKCS7_ERROR_INVALID_DATA = 7685;
	public static final int SB_PKCS7_ERROR_BUFFER_TOO_SMALL = 7686;
	public static final int SB_PKCS7_ERROR_UNSUPPORTED_VERSION = 7715;

	// the content type OIDs, in the order of TSBPKCS7ContentType
	static final String[] CONTENT_TYPE_OIDS = {
		"1.2.840.113549.1.7.1", "1.2.840.113549.1.7.2", "1.2.840.113549.1.7.3", "1.2.840.113549.1.7.4",
		"1.2.840.113549.1.7.5", "1.2.840.113549.1.7.6", "1.2.840.113549.1.9.16.1.2", "1.2.840.113549.1.9.16.1.9",
		"1.2.840.113549.1.9.16.1.31", "1.2.840.113549.1.9.16.1.23"};

	static {fpc_init_typed_consts_helper();};

	/** Throws EObnoRixError for a nonzero result code. */
	public static void raisePKCS7Error(int code)
	{
		// Unknown codes reach the default branch, which keeps the number in the message. For
		// example, 7700 gives "PKCS#7 error 7700".
		switch (code)
		{
			case SB_PKCS7_ERROR_OK :
				return;
			case SB_PKCS7_ERROR_INVALID_ASN_DATA :
				throw new EObnoRixError(code, "Invalid PKCS#7 ASN.1 data");
			case SB_PKCS7_ERROR_NO_DATA :
				throw new EObnoRixError(code, "No PKCS#7 data");
			case SB_PKCS7_ERROR_INVALID_CONTENT_INFO :
				throw new EObnoRixError(code, "Invalid PKCS#7 content info");
			case SB_PKCS7_ERROR_UNKNOWN_DATA_TYPE :
				throw new EObnoRixError(code, "Unknown PKCS#7 content type");
			case SB_PKCS7_ERROR_INVALID_DATA :
				throw new EObnoRixError(code, "Invalid PKCS#7 data");
			case SB_PKCS7_ERROR_BUFFER_TOO_SMALL :
				throw new EObnoRixError(code, "Buffer too small");
			case SB_PKCS7_ERROR_UNSUPPORTED_VERSION :
				throw new EObnoRixError(code, "Unsupported PKCS#7 version");
			default :
				throw new EObnoRixError(code, "PKCS#7 error " + code);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
