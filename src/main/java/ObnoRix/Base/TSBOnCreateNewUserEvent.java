/*
 * Wraps a parameterless callback that returns a TElCustomUser; invoke calls it through
 * invokeObjectFunc with an empty argument array and casts the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final  class TSBOnCreateNewUserEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		TElCustomUser tsbOnCreateNewUserEventCallback();
	}

	public final TElCustomUser invoke()
	{
		return (TElCustomUser)invokeObjectFunc(new Object[0]);
	}

	public TSBOnCreateNewUserEvent(Callback aCallback)
	{
        // The empty Class array declares that the Callback method takes no parameters.
        new FpcBaseProcVarType(aCallback,"tsbOnCreateNewUserEventCallback", new Class[0]).method.fpcDeepCopy(method);
	}

	public TSBOnCreateNewUserEvent()
	{
		super();
	}

	public TSBOnCreateNewUserEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBOnCreateNewUserEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}
