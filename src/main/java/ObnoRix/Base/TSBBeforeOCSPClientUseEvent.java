package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * Before an OCSP responder is asked: the handler returns the client to use (given the one chosen).
 */
public final class TSBBeforeOCSPClientUseEvent extends FpcBaseProcVarType
{
	public final TElOCSPClient invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, String Location, TElOCSPClient Client)
	{
		return (TElOCSPClient) invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, Location, Client});
	}

	public TSBBeforeOCSPClientUseEvent()
	{
		super();
	}

	public TSBBeforeOCSPClientUseEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
