/*
 * Record wrapping one String, with factory, conversion, comparison and concatenation helpers.
 * Comparisons go through the RTL compare routine, where a zero result means equal. Each plus
 * overload builds a new record and leaves both operands unchanged.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final  class TSBString extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public String value ;
	public static AnsistringClass explicit(TSBString value)
	{
		// Converts the wrapped string through the RTL conversion routine into an AnsistringClass.
		return system.fpc_unicodestr_to_ansistr(value.value,(short) 0);
	}

	public static TSBString assign(String value)
	{
		 TSBString result = new  TSBString();
		result.value=value;
		return result;
	}

	public static String assign(TSBString value)
	{
		// Unwraps the record and returns the held String itself.
		return value.value;
	}

	public static boolean equal(TSBString left, String right)
	{
		// For example, a wrapped "ab" against "ab" gives a compare result of 0, so this returns
		// true.
		return system.fpc_unicodestr_compare_equal(left.value,right)==0;
	}

	public static boolean equal(TSBString left, TSBString right)
	{
		return system.fpc_unicodestr_compare_equal(left.value,right.value)==0;
	}

	public static boolean not_equal(TSBString left, String right)
	{
		return system.fpc_unicodestr_compare_equal(left.value,right)!=0;
	}

	public static boolean not_equal(TSBString left, TSBString right)
	{
		return system.fpc_unicodestr_compare_equal(left.value,right.value)!=0;
	}

    public static TSBString plus(TSBString left, String right)
    {
        TSBString result = new  TSBString();
        // The concat routine writes its result into slot 0 of this one-element array, which serves
        // as an out parameter.
        String __tmp_1[] = new String[1];
        system.fpc_initialize_array_unicodestring(__tmp_1, 0);
        __tmp_1[0] = result.value;
        system.fpc_unicodestr_concat(__tmp_1, left.value, right);
        // Moves the concatenated string from the slot into the new record.
        result.value = __tmp_1[0];
        return result;
    }

    public static TSBString plus(TSBString left, TSBString right)
    {
        TSBString result = new  TSBString();
        String __tmp_1[] = new String[1];
        system.fpc_initialize_array_unicodestring(__tmp_1, 0);
        __tmp_1[0] = result.value;
        system.fpc_unicodestr_concat(__tmp_1, left.value, right.value);
        result.value = __tmp_1[0];
        return result;
    }

    public static TSBString plus(String left, TSBString right)
    {
        TSBString result = new  TSBString();
        String __tmp_1[] = new String[1];
        system.fpc_initialize_array_unicodestring(__tmp_1, 0);
        __tmp_1[0] = result.value;
        system.fpc_unicodestr_concat(__tmp_1, left, right.value);
        result.value = __tmp_1[0];
        return result;
    }

	public final void fpcInitializeRec()
	{
		// Gives value an empty string instead of leaving the reference unset.
		value="";
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Copies this record into the given destination record.
	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
				TSBString Dest = (TSBString) _Dest;
		// Sharing the reference is enough for a deep copy because Java strings are immutable.
		Dest.value = value;
	}

}
