package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A pointer into a TSBByteArray (Base_Array): it reads and writes the byte at Offset and moves
 * along. The name given on creation is the array's name in the caller; it plays no part.
 */
public class TSBByteArrayPointer extends TObject
{
	static {fpc_init_typed_consts_helper();};
	public TSBByteArray Base_Array;
	public int Offset;

	public TSBByteArrayPointer(TSBByteArray baseArray, String name)
	{
		Base_Array = baseArray;
	}

	public final byte getAtPtr_2()
	{
		return Base_Array.Data[Offset];
	}

	public final void setAtPtr(int value)
	{
		Base_Array.Data[Offset] = (byte) value;
	}

	public final void incOffset(int count)
	{
		Offset += count;
	}

	public final void setOffset(int value)
	{
		Offset = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
