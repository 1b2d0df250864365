package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * Before a CA certificate is retrieved from a location: the handler returns the retriever to use.
 */
public final class TSBBeforeCertificateRetrieverUseEvent extends FpcBaseProcVarType
{
	public final TElCustomCertificateRetriever invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate, TSBGeneralName NameType, String Location)
	{
		return (TElCustomCertificateRetriever) invokeObjectFunc(new Object[]{Sender, Certificate, NameType, Location});
	}

	public TSBBeforeCertificateRetrieverUseEvent()
	{
		super();
	}

	public TSBBeforeCertificateRetrieverUseEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
