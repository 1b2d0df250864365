/*
 * Adapter for a before-validation handler: invoke packs the validator, certificate and CA
 * certificate into one array, in that order, for invokeObjectFunc, and no result comes back.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * Before a certificate is validated against a CA.
 */
public final class TSBBeforeCertificateValidationEvent extends FpcBaseProcVarType
{
	public final void invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate});
	}

	public TSBBeforeCertificateValidationEvent()
	{
		super();
	}

	public TSBBeforeCertificateValidationEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
