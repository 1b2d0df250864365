package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * A method without arguments that a thread hands to TElThread.synchronize.
 */
public final  class TThreadMethod extends FpcBaseProcVarType
{
	public final void invoke()
	{
		invokeObjectFunc(new Object[]{});
	}

	public TThreadMethod()
	{
		super();
	}

	public TThreadMethod(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

}
