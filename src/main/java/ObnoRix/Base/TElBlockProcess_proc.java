package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * A routine that takes in one block at inbuf[offset] and gives nothing out (TElGOST's MAC step).
 */
public final  class TElBlockProcess_proc extends FpcBaseProcVarType
{
	public final void invoke(byte[] inbuf, int offset)
	{
		invokeObjectFunc(new Object[]{inbuf, offset});
	}

	public TElBlockProcess_proc()
	{
		super();
	}

	public TElBlockProcess_proc(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

}
