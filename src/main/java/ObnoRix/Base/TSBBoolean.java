package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A record wrapping a boolean, passed where a callee may change the value (var parameters of
 * events). The static helpers are the record's operators.
 */
public final  class TSBBoolean extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public boolean value ;
	public static TSBBoolean assign(boolean value)
	{
		 TSBBoolean result = new  TSBBoolean();
		result.value=value;
		return result;
	}

	public static boolean assign(TSBBoolean value)
	{
		return value.value;
	}

	public static boolean not(TSBBoolean value)
	{
		return !value.value;
	}

	public static boolean and(TSBBoolean left, boolean right)
	{
		return left.value && right;
	}

	public static boolean and(boolean left, TSBBoolean right)
	{
		return left && right.value;
	}

	public static boolean and(TSBBoolean left, TSBBoolean right)
	{
		return left.value && right.value;
	}

	public static boolean or(boolean left, TSBBoolean right)
	{
		return left || right.value;
	}

	public static boolean or(TSBBoolean left, TSBBoolean right)
	{
		return left.value || right.value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Copies this record into the given destination record.
	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
				TSBBoolean Dest = (TSBBoolean) _Dest;
		Dest.value = value;
	}

}
