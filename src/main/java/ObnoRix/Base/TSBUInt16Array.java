package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An array of 16-bit words of a fixed length (bzip2's small-memory decoding table).
 */
public class TSBUInt16Array extends TObject
{
	static {fpc_init_typed_consts_helper();};
	final short[] Data;

	public TSBUInt16Array(int length)
	{
		Data = new short[length];
	}

	public final short getData(int index)
	{
		return Data[index];
	}

	public final void setData(short value, int index)
	{
		Data[index] = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
