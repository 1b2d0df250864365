package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An array of bytes of a fixed length (bzip2's buffers and code lengths); TSBByteArrayPointer
 * walks it.
 */
public class TSBByteArray extends TObject
{
	static {fpc_init_typed_consts_helper();};
	final byte[] Data;

	public TSBByteArray(int length)
	{
		Data = new byte[length];
	}

	public final byte getData(int index)
	{
		return Data[index];
	}

	public final void setData(byte value, int index)
	{
		Data[index] = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
