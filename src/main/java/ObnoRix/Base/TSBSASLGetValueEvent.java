/*
 * Wraps a void callback that looks up a value for a parameter name and returns it through a
 * one-element String array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final  class TSBSASLGetValueEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tsbsaslGetValueEventCallback(String param, String[] value);
	}

	/**
	 * value must be non-null with at least one slot, or the write below throws before the callback
	 * runs.
	 */
	public final void invoke(String param, String[] value)
	{
		// out parameter: cleared before the callback fills it
		value[0] = null;
		// The same array is passed on, so whatever the callback stores in value[0] is what the
		// caller reads back.
		invokeObjectFunc(new Object[]{param, value});
	}

	public TSBSASLGetValueEvent(Callback aCallback) throws ClassNotFoundException
	{
        new FpcBaseProcVarType(aCallback,"tsbsaslGetValueEventCallback", new Class[]{String.class,Class.forName("[Ljava.lang.String;")}).method.fpcDeepCopy(method);
	}

	public TSBSASLGetValueEvent()
	{
		super();
	}

	public TSBSASLGetValueEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBSASLGetValueEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}
