package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A record holding a constant byte array (the units' typed constants). assign hands out a copy
 * the caller may change; assign_2 the constant's own bytes, for reading.
 */
public final  class TByteArrayConst extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public byte[] value ;
	public static TByteArrayConst assign(byte[] value)
	{
		 TByteArrayConst result = new  TByteArrayConst();
		result.value=value;
		return result;
	}

	public static byte[] assign(TByteArrayConst value)
	{
		return SBUtils.cloneArray(value.value);
	}

	public static byte[] assign_2(TByteArrayConst value)
	{
		return value.value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Copies this record into the given destination record; the bytes themselves are shared, as
	// a constant's bytes are never changed.
	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
				TByteArrayConst Dest = (TByteArrayConst) _Dest;
		Dest.value = value;
	}

}
