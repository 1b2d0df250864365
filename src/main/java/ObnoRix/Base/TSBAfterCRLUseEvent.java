/*
 * Adapter for an after-CRL handler: invoke packs the validator, certificate, CA certificate and
 * CRL into one array, in that order, for invokeObjectFunc and ignores its return value.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * After a CRL has been used to check a certificate.
 */
public final class TSBAfterCRLUseEvent extends FpcBaseProcVarType
{
	public final void invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElAbstractCRL CRL)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, CRL});
	}

	public TSBAfterCRLUseEvent()
	{
		super();
	}

	public TSBAfterCRLUseEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
