/*
 * Declares the OID constants that name the distributed-signing PKCS#7 options. Each constant is
 * parsed once, at class load, by SBConstants.oidConst from a dotted string. All of them share one
 * arc and differ only in the final component, which runs from 1 to 21 in declaration order with no
 * gaps. A new option should take the next unused component, 22, because reusing a number would
 * make two option names equal.
 */
package ObnoRix.Base;

/**
 * The names of the PKCS#7 signing parameters that distributed signing passes around (as the OIDs
 * of RDN entries). They only need to be distinct, so they sit under a UUID arc of their own
 * (2.25, ITU-T X.667); CUSTOMOP_PFX is the prefix of custom option names.
 */
public final class SBDCPKIConstants
{
	/**
	 * Options that take a yes or no value can be encoded with SBDC.dcBoolToByteArray, which writes
	 * 1 for true and 0 for false. dcByteArrayToBool turns an empty value back into the caller's
	 * default.
	 */
	public static final TByteArrayConst SB_OID_DC_P7_INSERT_SIGNING_TIME = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.1");
	public static final TByteArrayConst SB_OID_DC_P7_INSERT_MESSAGE_DIGESTS = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.2");
	public static final TByteArrayConst SB_OID_DC_P7_INSERT_CONTENT_TYPE = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.3");
	public static final TByteArrayConst SB_OID_DC_P7_INSERT_SIGNINGCERT_ATTR = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.4");
	public static final TByteArrayConst SB_OID_DC_P7_USE_GENERALIZED_TIME_FORMAT = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.5");
	public static final TByteArrayConst SB_OID_DC_P7_FORCE_SIGNINGCERT_V2 = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.6");
	public static final TByteArrayConst SB_OID_DC_P7_USE_UNDEF_SIZE = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.7");
	public static final TByteArrayConst SB_OID_DC_P7_INCLUDE_CERTIFICATES = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.8");
	public static final TByteArrayConst SB_OID_DC_P7_INCLUDE_CRLS = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.9");
	public static final TByteArrayConst SB_OID_DC_P7_INCLUDE_REVINFO_TO_ATTRS = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.10");
	public static final TByteArrayConst SB_OID_DC_P7_INCLUDE_CHAIN = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.11");
	public static final TByteArrayConst SB_OID_DC_P7_SIGNED_ATTRIBUTES = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.12");
	public static final TByteArrayConst SB_OID_DC_P7_UNSIGNED_ATTRIBUTES = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.13");
	public static final TByteArrayConst SB_OID_DC_P7_SIGNING_TIME = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.14");
	public static final TByteArrayConst SB_OID_DC_P7_CONTENT_TYPE = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.15");
	/**
	 * The timestamp options are not contiguous: .16 and .17 here, then .19 and .20, with the
	 * signed-data version at .18 between them. The numbering follows declaration order, not topic.
	 */
	public static final TByteArrayConst SB_OID_DC_P7_TIMESTAMP = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.16");
	public static final TByteArrayConst SB_OID_DC_P7_TIMESTAMP_SERVICE_ID = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.17");
	public static final TByteArrayConst SB_OID_DC_P7_SGNDATA_VERSION = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.18");
	public static final TByteArrayConst SB_OID_DC_P7_TIMESTAMP_HASH_ALGORITHM = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.19");
	public static final TByteArrayConst SB_OID_DC_P7_IGNORE_TIMESTAMP_FAILURE = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.20");
	/**
	 * Because this is a prefix, every custom name built from it starts with the arc's .21 branch.
	 * Custom options therefore stay inside this arc and apart from the fixed entries .1 to .20.
	 */
	public static final TByteArrayConst SB_OID_DC_P7_CUSTOMOP_PFX = SBConstants.oidConst("2.25.204082480910508806570068377179232630227.1.21");

	static {fpc_init_typed_consts_helper();};

	public static void fpc_init_typed_consts_helper()
	{
	}
}
