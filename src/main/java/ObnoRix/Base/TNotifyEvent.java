/*
 * Wraps a method that takes one TObject sender as a procedure-variable value; invoke passes the
 * sender on through invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TNotifyEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tNotifyEventCallback(TObject Sender);
	}

	public final void invoke(TObject Sender)
	{
		invokeObjectFunc(new Object[]{Sender});
	}

	public TNotifyEvent(Callback aCallback)
	{
		// Binds a temporary value to the callback's tNotifyEventCallback and hands its method to
		// fpcDeepCopy with this object's method as the target.
		new FpcBaseProcVarType(aCallback,"tNotifyEventCallback", new Class[]{TObject.class}).method.fpcDeepCopy(method);
	}

	public TNotifyEvent()
	{
		super();
	}

	public TNotifyEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TNotifyEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}
