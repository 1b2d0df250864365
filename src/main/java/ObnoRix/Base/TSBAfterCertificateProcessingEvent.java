package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * After a certificate has been processed: the handler may change the result it is given.
 */
public final class TSBAfterCertificateProcessingEvent extends FpcBaseProcVarType
{
	public final void invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate, TElAfterCertificateProcessingEventParams Params)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, Params});
	}

	public TSBAfterCertificateProcessingEvent()
	{
		super();
	}

	public TSBAfterCertificateProcessingEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
