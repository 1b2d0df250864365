/*
 * Wraps a void callback that receives a single TElStringList with no sender argument. invoke
 * passes the caller's list itself, so any changes the callback makes to it are seen by the caller.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final  class TSBSASLChallengeEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tsbsaslChallengeEventCallback(TElStringList strings);
	}

	public final void invoke(TElStringList strings)
	{
		invokeObjectFunc(new Object[]{strings});
	}

	public TSBSASLChallengeEvent(Callback aCallback)
	{
        new FpcBaseProcVarType(aCallback,"tsbsaslChallengeEventCallback", new Class[]{TElStringList.class}).method.fpcDeepCopy(method);
	}

	public TSBSASLChallengeEvent()
	{
		super();
	}

	public TSBSASLChallengeEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBSASLChallengeEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}
