package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The status an OCSP responder answered with (OCSPResponseStatus).
 */
public final class TElOCSPServerErrorParam extends FpcBaseRecordType
{
	public short Value;

	public static void fpc_init_typed_consts_helper()
	{
	}
}
