package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * What an after-validation handler may change: the validity, the reason and whether to go on.
 */
public final class TElAfterCertificateValidationEventParams extends FpcBaseRecordType
{
	public TSBCertificateValidity Validity = TSBCertificateValidity.cvOk;
	public int Reason;
	public boolean DoContinue;

	public static void fpc_init_typed_consts_helper()
	{
	}
}
