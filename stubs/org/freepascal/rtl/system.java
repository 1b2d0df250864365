package org.freepascal.rtl;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the Pascal JVM runtime (org.freepascal.rtl), which no registry serves: the unit
 * "system", the compiler's helpers for dynamic arrays, strings, typed constants and 64-bit
 * arithmetic. Dynamic arrays are Java arrays (null or empty for an empty one); Pascal strings are
 * Java strings, where null stands for ''.
 */
public final class system
{
	private system()
	{
	}

	// SetLength on a one-dimensional dynamic array: dst is the array of the new length; the old
	// contents are copied into it (records element by element when deepCopy is set).
	public static Object fpc_setlength_dynarr_generic(Object src, Object dst, boolean deepCopy, boolean copyContents)
	{
		if (copyContents && src != null)
		{
			int n = Math.min(Array.getLength(src), Array.getLength(dst));
			System.arraycopy(src, 0, dst, 0, n);
			if (deepCopy && dst instanceof FpcBaseRecordType[])
			{
				FpcBaseRecordType[] d = (FpcBaseRecordType[]) dst;
				for (int i = 0; i < n; i++)
					if (d[i] != null)
						d[i] = (FpcBaseRecordType) d[i].clone();
			}
		}
		return dst;
	}

	// SetLength on a dims-dimensional dynamic array: dst holds the new shape; every row of src is
	// copied into the matching row of dst, so the kept rows take the new inner lengths.
	// elemType is the JVM letter of the innermost element type ('B', 'I', ...).
	public static Object fpc_setlength_dynarr_multidim(Object src, Object dst, boolean deepCopy, int dims, char elemType)
	{
		if (src == null || dst == null)
			return dst;
		int n = Math.min(Array.getLength(src), Array.getLength(dst));
		if (dims <= 1)
		{
			System.arraycopy(src, 0, dst, 0, n);
			return dst;
		}
		Object[] s = (Object[]) src;
		Object[] d = (Object[]) dst;
		for (int i = 0; i < n; i++)
			d[i] = d[i] == null ? s[i] : fpc_setlength_dynarr_multidim(s[i], d[i], deepCopy, dims - 1, elemType);
		return dst;
	}

	// Sets every slot from start on to an empty dynamic array of the slot's type.
	public static void fpc_initialize_array_dynarr(Object[] arr, int start)
	{
		Class<?> slot = arr.getClass().getComponentType();
		for (int i = start; i < arr.length; i++)
			arr[i] = Array.newInstance(slot.getComponentType(), 0);
	}

	public static void fpc_initialize_array_unicodestring(String[] arr, int start)
	{
		for (int i = start; i < arr.length; i++)
			arr[i] = "";
	}

	public static void fpc_initialize_array_ansistring(AnsistringClass[] arr, int start)
	{
		for (int i = start; i < arr.length; i++)
			arr[i] = new AnsistringClass(new byte[0]);
	}

	// Sets every slot from start on to value (enumerations start at their first element).
	public static <T> void fpc_initialize_array_object(T[] arr, int start, T value)
	{
		for (int i = start; i < arr.length; i++)
			arr[i] = value;
	}

	// Copies count elements of src from start on into dst; -1 for both means the whole array.
	public static void fpc_copy_shallow_array(Object src, Object dst, int start, int count)
	{
		if (src == null || dst == null)
			return;
		if (start < 0)
			start = 0;
		if (count < 0)
			count = Array.getLength(src) - start;
		System.arraycopy(src, start, dst, 0, Math.min(count, Array.getLength(dst)));
	}

	// 0 when both strings are equal (null counts as '').
	public static int fpc_unicodestr_compare_equal(String a, String b)
	{
		return str(a).compareTo(str(b));
	}

	public static void fpc_unicodestr_concat(String[] dest, String a, String b)
	{
		dest[0] = str(a).concat(str(b));
	}

	public static void fpc_unicodestr_concat_multi(String[] dest, String[] parts)
	{
		StringBuilder sb = new StringBuilder();
		for (String p : parts)
			sb.append(str(p));
		dest[0] = sb.toString();
	}

	public static String fpc_uchar_to_unicodestr(char c)
	{
		return String.valueOf(c);
	}

	// A UTF-16 char as a single-byte char: chars outside Latin-1 become '?'.
	public static byte fpc_uchar_to_char(char c)
	{
		return (byte) (c < 256 ? c : '?');
	}

	public static AnsistringClass fpc_unicodestr_to_ansistr(String s, short codePage)
	{
		return new AnsistringClass(str(s).getBytes(AnsistringClass.ACP));
	}

	public static ShortstringClass fpc_char_to_shortstr(byte c)
	{
		return new ShortstringClass(new byte[]{c}, 255);
	}

	// dest := a + b, cut to maxLen chars.
	public static void fpc_shortstr_concat(ShortstringClass dest, int maxLen, ShortstringClass a, ShortstringClass b)
	{
		byte[] r = Arrays.copyOf(a.bytes, a.bytes.length + b.bytes.length);
		System.arraycopy(b.bytes, 0, r, a.bytes.length, b.bytes.length);
		dest.bytes = Arrays.copyOf(r, Math.min(r.length, Math.min(maxLen, dest.maxLength)));
	}

	public static AnsistringClass fpc_shortstr_to_ansistr(ShortstringClass s, short codePage)
	{
		return new AnsistringClass(s.bytes.clone());
	}

	// Typed constants are packed into strings: one char per byte, two chars (high half first) per
	// 32-bit value, four per 64-bit value. A shorter string leaves the remaining elements as they are.
	public static void fpc_tcon_byte_array_from_string(String packed, byte[] dest, int start, int count)
	{
		for (int i = 0; i < count && i < packed.length(); i++)
			dest[start + i] = (byte) packed.charAt(i);
	}

	public static void fpc_tcon_cardinal_array_from_string(String packed, int[] dest, int start, int count)
	{
		for (int i = 0; i < count && 2 * i + 1 < packed.length(); i++)
			dest[start + i] = (packed.charAt(2 * i) << 16) | packed.charAt(2 * i + 1);
	}

	public static void fpc_tcon_longint_array_from_string(String packed, int[] dest, int start, int count)
	{
		fpc_tcon_cardinal_array_from_string(packed, dest, start, count);
	}

	public static void fpc_tcon_qword_array_from_string(String packed, long[] dest, int start, int count)
	{
		for (int i = 0; i < count && 4 * i + 3 < packed.length(); i++)
		{
			long v = 0;
			for (int k = 0; k < 4; k++)
				v = (v << 16) | packed.charAt(4 * i + k);
			dest[start + i] = v;
		}
	}

	// A set constant: each char holds 16 elements, lowest bit first.
	public static Set<Integer> fpc_bitset_from_string(String packed)
	{
		Set<Integer> set = new TreeSet<>();
		for (int i = 0; i < packed.length(); i++)
			for (int bit = 0; bit < 16; bit++)
				if ((packed.charAt(i) & (1 << bit)) != 0)
					set.add(i * 16 + bit);
		return set;
	}

	// Unsigned 64-bit mod and div; the divisor comes first.
	public static long fpc_mod_qword(long divisor, long dividend)
	{
		return Long.remainderUnsigned(dividend, divisor);
	}

	public static long fpc_div_qword(long divisor, long dividend)
	{
		return Long.divideUnsigned(dividend, divisor);
	}

	// FillChar(buf, count, value)
	public static void fillchar(byte[] buf, int count, byte value)
	{
		Arrays.fill(buf, 0, count, value);
	}

	// Pos(sub, s): 1-based index of sub in s, 0 when absent.
	public static int Pos(String sub, String s)
	{
		return sub == null || sub.isEmpty() ? 0 : str(s).indexOf(sub) + 1;
	}

	private static String str(String s)
	{
		return s == null ? "" : s;
	}
}
