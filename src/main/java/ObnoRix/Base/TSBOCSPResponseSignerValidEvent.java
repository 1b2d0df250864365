/*
 * Wraps a void callback that receives a sender, a certificate, a response signer certificate, a
 * TElOCSPResponse, a CA certificate and a TSBBoolean named Validate. invoke packs all six into an
 * argument array in that order and discards what invokeObjectFunc returns. The same TSBBoolean
 * instance reaches the callback, so any state the callback sets on it is visible to the caller
 * afterwards.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBOCSPResponseSignerValidEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tsbocspResponseSignerValidEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509Certificate ResponseSigner, TElOCSPResponse Response, TElX509Certificate CACertificate, TSBBoolean Validate);
	}

	public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate ResponseSigner, TElOCSPResponse Response, TElX509Certificate CACertificate, TSBBoolean Validate)
	{
		invokeObjectFunc(new Object[]{Sender, Certificate, ResponseSigner, Response, CACertificate, Validate});
	}

	public TSBOCSPResponseSignerValidEvent(Callback aCallback)
	{
        // The six classes must stay in the same order as the Callback parameters and the array
        // built in invoke.
        new FpcBaseProcVarType(aCallback,"tsbocspResponseSignerValidEventCallback", new Class[]{TObject.class,TElX509Certificate.class,TElX509Certificate.class,TElOCSPResponse.class,TElX509Certificate.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBOCSPResponseSignerValidEvent()
	{
		super();
	}

	public TSBOCSPResponseSignerValidEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBOCSPResponseSignerValidEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}
