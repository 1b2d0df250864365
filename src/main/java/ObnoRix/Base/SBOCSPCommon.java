package ObnoRix.Base;

/**
 * OCSP unit (RFC 6960): its OIDs, revocation reason flags, and INTEGER values as unsigned octets.
 */
public final class SBOCSPCommon
{
	public static final TByteArrayConst SB_OCSP_OID_OCSP_RESPONSE = SBConstants.oidConst("1.3.6.1.5.5.7.48.1.4");
	public static final TByteArrayConst SB_OCSP_OID_BASIC_RESPONSE = SBConstants.oidConst("1.3.6.1.5.5.7.48.1.1");
	public static final TByteArrayConst SB_OCSP_OID_NONCE = SBConstants.oidConst("1.3.6.1.5.5.7.48.1.2");

	static {fpc_init_typed_consts_helper();};

	/** The reason flag of a CRLReason code: 1 shl code (removeFromCRL, 8, gives 256). */
	public static int enumToReasonFlag(int code)
	{
		return code >= 0 && code < 31 ? 1 << code : 0;
	}

	/** The unsigned big-endian value of INTEGER content: a leading 00 dropped. */
	public static byte[] readAsnInteger(byte[] content)
	{
		if (content != null && content.length > 1 && content[0] == 0)
			return SBUtils.cloneArray(content, 1, content.length - 1);
		return SBUtils.cloneArray(content);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
