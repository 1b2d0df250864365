package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * A block routine of a cipher mode (TElGOST's ecb/cfb/ofb/cbc_Block): it converts the block at
 * input[offset] into output[0][offsetout], encrypting when enc is set.
 */
public final  class TElBlockConvert_proc extends FpcBaseProcVarType
{
	public final void invoke(byte[] input, int offset, byte[][] output, int offsetout, boolean enc)
	{
		invokeObjectFunc(new Object[]{input, offset, output, offsetout, enc});
	}

	public TElBlockConvert_proc()
	{
		super();
	}

	public TElBlockConvert_proc(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

}
