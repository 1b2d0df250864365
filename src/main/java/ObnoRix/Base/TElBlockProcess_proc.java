package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * A routine that takes in the 8-byte block at input[offset] (e.g. one MAC step).
 */
public final class TElBlockProcess_proc extends FpcBaseProcVarType
{
	public TElBlockProcess_proc()
	{
		super();
	}

	public TElBlockProcess_proc(Object target, String methodName, Class[] paramTypes)
	{
		super(target, methodName, paramTypes);
	}

	public TElBlockProcess_proc(TMethod method)
	{
		super(method);
	}

	public final void invoke(byte[] input, int offset)
	{
		invokeObjectFunc(new Object[]{input, offset});
	}
}
