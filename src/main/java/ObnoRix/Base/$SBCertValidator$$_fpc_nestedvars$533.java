package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The frame TElX509CertificateValidator.internalValidate shares with its nested checks: the
 * validator, the certificate at hand, the path length so far and its alternative names.
 */
public final class $SBCertValidator$$_fpc_nestedvars$533 extends FpcBaseRecordType
{
	public TElX509CertificateValidator $self;
	public TElX509Certificate CurrentCertificate;
	public int CurrPathLen;
	public TElGeneralNames AltName;
	public Object $hiddenCurrentCertificate;
	public int $hiddenCurrPathLen;
	public Object $hiddenAltName;

	public static void fpc_init_typed_consts_helper()
	{
	}
}
