/*
 * Wraps a void progress callback whose parameters run part done, all together, sender, cancel
 * flag, unlike the sender-first event types. invoke keeps that order in the argument array and
 * boxes the two long counts.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBProgressFunc extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tsbProgressFuncCallback(long PartDone, long AllTogether, TObject Sender, TSBBoolean Cancel);
	}

	public final void invoke(long PartDone, long AllTogether, TObject Sender, TSBBoolean Cancel)
	{
		invokeObjectFunc(new Object[]{PartDone, AllTogether, Sender, Cancel});
	}

	public TSBProgressFunc(Callback aCallback)
	{
        // The class list starts with two long.class entries to match that order.
        new FpcBaseProcVarType(aCallback,"tsbProgressFuncCallback", new Class[]{long.class,long.class,TObject.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBProgressFunc()
	{
		super();
	}

	public TSBProgressFunc(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBProgressFunc(TMethod aMethod)
	{
		super(aMethod);
	}

}
