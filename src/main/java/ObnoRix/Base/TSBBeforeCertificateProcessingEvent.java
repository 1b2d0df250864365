package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * Before a certificate is processed, with its validity so far and its number in the chain.
 */
public final class TSBBeforeCertificateProcessingEvent extends FpcBaseProcVarType
{
	public final void invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate, TSBCertificateValidity Validity, int CertNumber)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, Validity, CertNumber});
	}

	public TSBBeforeCertificateProcessingEvent()
	{
		super();
	}

	public TSBBeforeCertificateProcessingEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
