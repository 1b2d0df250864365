package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An array of 32-bit words of a fixed length (bzip2's work arrays); other views (TSBByteonUInt32Array,
 * TSBUInt16onUInt32Array, TSBUInt32ArrayPointer) read and write the same words.
 */
public class TSBUInt32Array extends TObject
{
	static {fpc_init_typed_consts_helper();};
	final int[] Data;

	public TSBUInt32Array(int length)
	{
		Data = new int[length];
	}

	public final int getData(int index)
	{
		return Data[index];
	}

	public final void setData(int value, int index)
	{
		Data[index] = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
