/*
 * Record that holds one Object reference, with factory and comparison helpers. Equality and
 * inequality compare references with ==, so two distinct objects with equal contents count as not
 * equal.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.TObject;

public final  class TSBObject extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public Object value ;
	public static TSBObject assign(Object value)
	{
		 TSBObject result = new  TSBObject();
		result.value=value;
		return result;
	}

	public static TSBObject assign(TObject value)
	{
		 TSBObject result = new  TSBObject();
		result.value=value;
		return result;
	}

	public static boolean equal(TSBObject left, Object right)
	{
		// Reference identity only; a null right argument matches a null value.
		return left.value==right;
	}

	public static boolean equal(TSBObject left, TSBObject right)
	{
		return right.value==left.value;
	}

	public static boolean not_equal(TSBObject left, Object right)
	{
		return left.value!=right;
	}

	public static boolean not_equal(TSBObject left, TSBObject right)
	{
		return right.value!=left.value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Copies this record into the given destination record.
	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
				TSBObject Dest = (TSBObject) _Dest;
		// Copies only the reference, so source and destination share the same object afterwards.
		Dest.value = value;
	}

}
