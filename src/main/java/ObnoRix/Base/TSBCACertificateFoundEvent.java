package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * A CA certificate has been found (locally or not); the handler may reject it by clearing Accept.
 */
public final class TSBCACertificateFoundEvent extends FpcBaseProcVarType
{
	public final void invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, boolean Locally, TSBBoolean Accept)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, Locally, Accept});
	}

	public TSBCACertificateFoundEvent()
	{
		super();
	}

	public TSBCACertificateFoundEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
