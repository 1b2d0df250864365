/*
 * Wraps a handler that takes no arguments and returns a boolean, which invoke passes back to its
 * caller.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBSftpMessageLoopEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		boolean
		tsbSftpMessageLoopEventCallback();
	}

	public final boolean
	invoke()
	{
		Object[] args = new Object[] {};
		// The result is cast to Boolean and unboxed, so a null from invokeObjectFunc throws
		// NullPointerException and a non-Boolean value throws ClassCastException.
		boolean result = (Boolean)invokeObjectFunc(args);
		return result;
	}

	public TSBSftpMessageLoopEvent()
	{
		super();
	}

	public TSBSftpMessageLoopEvent(Callback fpcDeepCopy)
	{
		Class<?>[] argTypes = {};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpMessageLoopEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpMessageLoopEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpMessageLoopEvent(TMethod _m)
	{
		super(_m);
	}
}
