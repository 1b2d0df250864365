/*
 * Wraps a boolean callback that takes a sender, a URL string and two byte arrays named Request and
 * Response. invoke passes the arrays themselves, so the callback works on the caller's arrays, and
 * it unboxes the Boolean result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBOCSPValidationNeededEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		boolean tsbocspValidationNeededEventCallback(TObject Sender, String Url, byte[] Request, byte[] Response);
	}

	public final boolean invoke(TObject Sender, String Url, byte[] Request, byte[] Response)
	{
		return (Boolean)invokeObjectFunc(new Object[]{Sender, Url, Request, Response});
	}

	public TSBOCSPValidationNeededEvent(Callback aCallback) throws ClassNotFoundException
	{
        // Class.forName("[B") resolves to byte[].class; it can throw the checked
        // ClassNotFoundException, which is why this constructor declares it.
        new FpcBaseProcVarType(aCallback,"tsbocspValidationNeededEventCallback", new Class[]{TObject.class,String.class,Class.forName("[B"),Class.forName("[B")}).method.fpcDeepCopy(method);
	}

	public TSBOCSPValidationNeededEvent()
	{
		super();
	}

	public TSBOCSPValidationNeededEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBOCSPValidationNeededEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}
