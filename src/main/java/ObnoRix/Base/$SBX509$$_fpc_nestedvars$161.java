package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The frame TElX509Certificate.readCertificateFromASN shares with its nested readers: the certificate.
 */
public final class $SBX509$$_fpc_nestedvars$161 extends FpcBaseRecordType
{
	public TElX509Certificate $self;
}
