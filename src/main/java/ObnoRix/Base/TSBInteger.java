package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A record wrapping an int, passed where a callee may change the value (var parameters of
 * events). The static helpers are the record's operators; comparisons are signed.
 */
public final  class TSBInteger extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public int value ;
	public static TSBInteger assign(int value)
	{
		 TSBInteger result = new  TSBInteger();
		result.value=value;
		return result;
	}

	public static int assign(TSBInteger value)
	{
		return value.value;
	}

	// The value widened to 64 bits.
	public static long assign_2(TSBInteger value)
	{
		return value.value;
	}

	public static boolean equal(TSBInteger left, int right)
	{
		return left.value==right;
	}

	public static boolean not_equal(TSBInteger left, int right)
	{
		return left.value!=right;
	}

	public static boolean greater(TSBInteger left, int right)
	{
		return left.value>right;
	}

	public static boolean greater(TSBInteger left, TSBInteger right)
	{
		return left.value>right.value;
	}

	public static boolean greater(int left, TSBInteger right)
	{
		return left>right.value;
	}

	public static boolean lower(TSBInteger left, int right)
	{
		return left.value<right;
	}

	public static boolean lower_or_equal(TSBInteger left, int right)
	{
		return left.value<=right;
	}

	public static TSBInteger plus(TSBInteger left, int right)
	{
		return assign(left.value+right);
	}

	public static TSBInteger plus(TSBInteger left, TSBInteger right)
	{
		return assign(left.value+right.value);
	}

	public static TSBInteger minus(TSBInteger left, int right)
	{
		return assign(left.value-right);
	}

	public static TSBInteger minus(int left, TSBInteger right)
	{
		return assign(left-right.value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Copies this record into the given destination record.
	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
				TSBInteger Dest = (TSBInteger) _Dest;
		Dest.value = value;
	}

}
