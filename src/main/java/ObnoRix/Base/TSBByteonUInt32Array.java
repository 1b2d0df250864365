package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The bytes of a TSBUInt32Array (Base_Array), from byte Offset on: byte b of the array is byte
 * (b & 3) of word b >> 2, lowest byte first. Writing a byte changes the word, and the word views
 * of the same array see it (bzip2 keeps its block, output and class bytes in word arrays). The
 * name given on creation is the array's name in the caller; it plays no part.
 */
public class TSBByteonUInt32Array extends TObject
{
	static {fpc_init_typed_consts_helper();};
	public TSBUInt32Array Base_Array;
	public int Offset;

	public TSBByteonUInt32Array(TSBUInt32Array baseArray, String name)
	{
		Base_Array = baseArray;
	}

	public final byte getData(int index)
	{
		int b = Offset + index;
		return (byte) (Base_Array.Data[b >>> 2] >>> ((b & 3) << 3));
	}

	public final void setData(byte value, int index)
	{
		int b = Offset + index;
		int shift = (b & 3) << 3;
		int[] w = Base_Array.Data;
		w[b >>> 2] = (w[b >>> 2] & ~(0xFF << shift)) | ((value & 0xFF) << shift);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
