package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * Before a CRL is retrieved from a location: the handler returns the retriever to use (given the one chosen).
 */
public final class TSBBeforeCRLRetrieverUseEvent extends FpcBaseProcVarType
{
	public final TElCustomCRLRetriever invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBGeneralName NameType, String Location, TElCustomCRLRetriever Retriever)
	{
		return (TElCustomCRLRetriever) invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, NameType, Location, Retriever});
	}

	public TSBBeforeCRLRetrieverUseEvent()
	{
		super();
	}

	public TSBBeforeCRLRetrieverUseEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
