package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The 16-bit words of a TSBUInt32Array, from byte Offset (even) on: 16-bit word j lies at byte
 * Offset + 2j, the lower half of a 32-bit word first, as TSBByteonUInt32Array counts bytes. Writes
 * change the 32-bit words, and the other views of the array see them. The name given on creation
 * is the array's name in the caller; it plays no part.
 */
public class TSBUInt16onUInt32Array extends TObject
{
	static {fpc_init_typed_consts_helper();};
	final TSBUInt32Array Base_Array;
	public int Offset;

	public TSBUInt16onUInt32Array(TSBUInt32Array baseArray, String name)
	{
		Base_Array = baseArray;
	}

	public final short getData(int index)
	{
		int b = Offset + 2 * index;
		return (short) (Base_Array.Data[b >>> 2] >>> ((b & 2) << 3));
	}

	public final void setData(short value, int index)
	{
		int b = Offset + 2 * index;
		int shift = (b & 2) << 3;
		int[] w = Base_Array.Data;
		w[b >>> 2] = (w[b >>> 2] & ~(0xFFFF << shift)) | ((value & 0xFFFF) << shift);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
