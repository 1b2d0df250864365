package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The frame TElX509CertificateValidator.findCA shares with its helpers: the certificate whose CAs
 * are looked for and the list they go to.
 */
public final class SBCertValidatorScope extends FpcBaseRecordType
{
	public TElX509Certificate Certificate;
	public TElX509CACertificateList Res;

	public static void fpc_init_typed_consts_helper()
	{
	}
}
