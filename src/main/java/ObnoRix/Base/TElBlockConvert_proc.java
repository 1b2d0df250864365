package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * A block conversion routine of a block cipher mode: converts the 8-byte block at input[offset]
 * into output[0][outOffset], encrypting or decrypting.
 */
public final class TElBlockConvert_proc extends FpcBaseProcVarType
{
	public TElBlockConvert_proc()
	{
		super();
	}

	public TElBlockConvert_proc(Object target, String methodName, Class[] paramTypes)
	{
		super(target, methodName, paramTypes);
	}

	public TElBlockConvert_proc(TMethod method)
	{
		super(method);
	}

	public final void invoke(byte[] input, int offset, byte[][] output, int outOffset, boolean encrypt)
	{
		invokeObjectFunc(new Object[]{input, offset, output, outOffset, encrypt});
	}
}
