/*
 * Wraps a callback that takes a sender and a boolean flag and returns a boolean. invoke boxes both
 * into the argument array and unboxes the result of invokeObjectFunc through a Boolean cast.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBOCSPSignatureValidateEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		boolean tsbocspSignatureValidateEventCallback(TObject Sender, boolean Signed);
	}

	public final boolean invoke(TObject Sender, boolean Signed)
	{
		// A null or non-Boolean result throws here, on the unboxing or on the cast.
		return (Boolean)invokeObjectFunc(new Object[]{Sender, Signed});
	}

	public TSBOCSPSignatureValidateEvent(Callback aCallback)
	{
        // boolean.class, not Boolean.class, matches the primitive parameter of the Callback
        // method.
        new FpcBaseProcVarType(aCallback,"tsbocspSignatureValidateEventCallback", new Class[]{TObject.class,boolean.class}).method.fpcDeepCopy(method);
	}

	public TSBOCSPSignatureValidateEvent()
	{
		super();
	}

	public TSBOCSPSignatureValidateEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBOCSPSignatureValidateEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}
