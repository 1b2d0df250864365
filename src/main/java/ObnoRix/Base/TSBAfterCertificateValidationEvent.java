package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * After a certificate has been validated against a CA: the handler may change the result it is given.
 */
public final class TSBAfterCertificateValidationEvent extends FpcBaseProcVarType
{
	public final void invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElAfterCertificateValidationEventParams Params)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, Params});
	}

	public TSBAfterCertificateValidationEvent()
	{
		super();
	}

	public TSBAfterCertificateValidationEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
