/*
 * Wraps a boolean callback on a sender object so it can be held and called through the
 * procedure-variable base type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBMathProgressFunc extends FpcBaseProcVarType
{
	public  interface Callback
	{
		boolean tsbMathProgressFuncCallback(TObject sender);
	}

	public final boolean invoke(TObject Sender)
	{
		return (Boolean)invokeObjectFunc(new Object[]{Sender});
	}

	public TSBMathProgressFunc(Callback aCallback)
	{
        // Builds a temporary base instance from the callback, the method name and the parameter
        // classes, then deep-copies its method record into this instance's method field.
        new FpcBaseProcVarType(aCallback,"tsbMathProgressFuncCallback", new Class[]{TObject.class}).method.fpcDeepCopy(method);
	}

	public TSBMathProgressFunc()
	{
		super();
	}

	public TSBMathProgressFunc(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBMathProgressFunc(TMethod aMethod)
	{
		super(aMethod);
	}

}
