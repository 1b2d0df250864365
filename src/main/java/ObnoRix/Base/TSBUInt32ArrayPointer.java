package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The words of a TSBUInt32Array seen through a second name (bzip2's ptr and tt views): it reads
 * and writes the array's own words. The name given on creation is the array's name in the caller;
 * it plays no part.
 */
public class TSBUInt32ArrayPointer extends TObject
{
	static {fpc_init_typed_consts_helper();};
	final TSBUInt32Array Base_Array;

	public TSBUInt32ArrayPointer(TSBUInt32Array baseArray, String name)
	{
		Base_Array = baseArray;
	}

	public final int getData_2(int index)
	{
		return Base_Array.Data[index];
	}

	public final void setData(int value, int index)
	{
		Base_Array.Data[index] = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
