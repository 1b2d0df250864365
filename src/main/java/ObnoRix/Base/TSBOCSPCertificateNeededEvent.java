/*
 * Wraps a callback that is given a sender and returns a TElX509Certificate, held through the
 * procedure-variable base type. invoke passes the sender in a one-element argument array and casts
 * whatever invokeObjectFunc returns to TElX509Certificate.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBOCSPCertificateNeededEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		TElX509Certificate tsbocspCertificateNeededEventCallback(TObject sender);
	}

	public final TElX509Certificate invoke(TObject Sender)
	{
		return (TElX509Certificate)invokeObjectFunc(new Object[]{Sender});
	}

	public TSBOCSPCertificateNeededEvent(Callback aCallback)
	{
        // The name string and the class list repeat the Callback method's name and parameter types
        // exactly.
        new FpcBaseProcVarType(aCallback,"tsbocspCertificateNeededEventCallback", new Class[]{TObject.class}).method.fpcDeepCopy(method);
	}

	public TSBOCSPCertificateNeededEvent()
	{
		super();
	}

	public TSBOCSPCertificateNeededEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBOCSPCertificateNeededEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}
