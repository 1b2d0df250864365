package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A validation outcome: the validity and the reason bits (SBX509 vr* values).
 */
public final class TElX509CertificateValidateResult extends FpcBaseRecordType
{
	public TSBCertificateValidity Validity = TSBCertificateValidity.cvOk;
	public int Reason;

	public static void fpc_init_typed_consts_helper()
	{
	}
}
