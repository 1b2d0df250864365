/*
 * Adapter whose invoke passes the validator and certificate to invokeObjectFunc and casts the
 * result to TElX509Certificate.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * No CA certificate was found: the handler may return one.
 */
public final class TSBCACertificateNeededEvent extends FpcBaseProcVarType
{
	/**
	 * A null result passes the cast as null, and any other non-certificate result throws
	 * ClassCastException.
	 */
	public final TElX509Certificate invoke(TElX509CertificateValidator Sender, TElX509Certificate Certificate)
	{
		return (TElX509Certificate) invokeObjectFunc(new Object[]{Sender, Certificate});
	}

	public TSBCACertificateNeededEvent()
	{
		super();
	}

	public TSBCACertificateNeededEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
