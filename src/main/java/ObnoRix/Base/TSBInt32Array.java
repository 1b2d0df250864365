package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An array of signed 32-bit integers of a fixed length (bzip2's code tables).
 */
public class TSBInt32Array extends TObject
{
	static {fpc_init_typed_consts_helper();};
	final int[] Data;

	public TSBInt32Array(int length)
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
