/*
 * Adapter for an after-OCSP handler: invoke packs the validator, certificate, CA certificate and
 * response into one array, in that order, for invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * After an OCSP response has been used to check a certificate.
 */
public final class TSBAfterOCSPResponseUseEvent extends FpcBaseProcVarType
{
	/**
	 * This returns nothing, so any value the handler gives back is dropped.
	 */
	public final void invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElOCSPResponse Response)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, Response});
	}

	public TSBAfterOCSPResponseUseEvent()
	{
		super();
	}

	public TSBAfterOCSPResponseUseEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
