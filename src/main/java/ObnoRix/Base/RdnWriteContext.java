package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Where TElDCPKCS7SignParameters.saveToRDN writes its parameters: the RDN.
 */
public final class RdnWriteContext extends FpcBaseRecordType
{
	public TElRelativeDistinguishedName Rdn;

	public static void fpc_init_typed_consts_helper()
	{
	}
}
