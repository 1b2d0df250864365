package ObnoRix.Base;

import java.math.BigInteger;

import org.freepascal.rtl.TObject;

/**
 * The big-integer unit: arithmetic on TLInt numbers, handed on to java.math.BigInteger. A result
 * goes into the holder's number (dst[0]), which may be one of the operands; numbers are
 * non-negative. A new number (lCreate) is one, so that lShlEx on it gives a power of two. Numbers
 * as text (lInit, lToStr) are hexadecimal, most significant digit first.
 */
public final class SBMath
{
	static {fpc_init_typed_consts_helper();};

	// TLInt and BigInteger

	static BigInteger toBig(TLInt a)
	{
		int n = Math.min(a.Length, a.Digits == null ? 0 : a.Digits.length);
		byte[] mag = new byte[n * 4];
		for (int i = 0; i < n; i++)
		{
			int w = a.Digits[i];
			int p = (n - 1 - i) * 4;
			mag[p] = (byte) (w >>> 24);
			mag[p + 1] = (byte) (w >>> 16);
			mag[p + 2] = (byte) (w >>> 8);
			mag[p + 3] = (byte) w;
		}
		return new BigInteger(1, mag);
	}

	// Stores v into the holder's number (a new one when the slot is empty).
	static void setBig(TLInt[] dst, BigInteger v)
	{
		if (v.signum() < 0)
			throw new EElMathException("Negative result");
		if (dst[0] == null)
			dst[0] = new TLInt();
		TLInt a = dst[0];
		int n = Math.max(1, (v.bitLength() + 31) >>> 5);
		if (a.Digits == null || a.Digits.length < n)
			a.Digits = new int[n];
		else
			java.util.Arrays.fill(a.Digits, 0);
		for (int i = 0; i < n; i++)
			a.Digits[i] = v.shiftRight(32 * i).intValue();
		a.Length = n;
	}

	static boolean cancelled(TSBMathProgressFunc progress, TObject data, boolean raiseOnCancel)
	{
		if (progress == null || progress.method.code == null || progress.invoke(data))
			return false;
		if (raiseOnCancel)
			throw new EElMathException("Operation cancelled");
		return true;
	}

	// creating and setting

	public static void lCreate(TLInt[] a)
	{
		a[0] = null;
		setBig(a, BigInteger.ONE);
	}

	// Wipes the number's words and empties the slot.
	public static void lDestroy(TLInt[] a)
	{
		if (a[0] != null && a[0].Digits != null)
			java.util.Arrays.fill(a[0].Digits, 0);
		a[0] = null;
	}

	public static void lZero(TLInt[] a)
	{
		setBig(a, BigInteger.ZERO);
	}

	public static void lCopy(TLInt[] dst, TLInt src)
	{
		setBig(dst, toBig(src));
	}

	// Sets the number from hex text; empty text is zero.
	public static void lInit(TLInt[] a, String hex)
	{
		String s = hex == null ? "" : hex.trim();
		setBig(a, s.isEmpty() ? BigInteger.ZERO : new BigInteger(s, 16));
	}

	// The number as hex text of whole bytes (an even number of digits, upper case).
	public static String lToStr(TLInt a)
	{
		byte[] b = toBig(a).toByteArray();
		int start = (b.length > 1 && b[0] == 0) ? 1 : 0;
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < b.length; i++)
			sb.append(String.format("%02X", b[i] & 0xFF));
		return sb.toString();
	}

	// The value of a hex digit, or -1 when c is none.
	public static int hexToDecDigit(char c)
	{
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		return -1;
	}

	// A random number of len 32-bit words.
	public static void lGenerate(TLInt[] a, int len)
	{
		byte[] b = new byte[Math.max(0, len) * 4];
		SBRandom.G_Random.nextBytes(b);
		setBig(a, new BigInteger(1, b));
	}

	// arithmetic (b as an int is an unsigned 32-bit value)

	public static void lAdd(TLInt a, TLInt b, TLInt[] c)
	{
		setBig(c, toBig(a).add(toBig(b)));
	}

	public static void lAdd(TLInt a, int b, TLInt[] c)
	{
		setBig(c, toBig(a).add(BigInteger.valueOf(b & 0xFFFFFFFFL)));
	}

	// c = a - b; a must not be below b.
	public static void lSub(TLInt a, TLInt b, TLInt[] c)
	{
		setBig(c, toBig(a).subtract(toBig(b)));
	}

	public static void lSub(TLInt a, int b, TLInt[] c)
	{
		setBig(c, toBig(a).subtract(BigInteger.valueOf(b & 0xFFFFFFFFL)));
	}

	public static void lMult(TLInt a, TLInt b, TLInt[] c)
	{
		setBig(c, toBig(a).multiply(toBig(b)));
	}

	// q = a div b, r = a mod b.
	public static void lDiv(TLInt a, TLInt b, TLInt[] q, TLInt[] r)
	{
		BigInteger[] qr = toBig(a).divideAndRemainder(toBig(b));
		setBig(q, qr[0]);
		setBig(r, qr[1]);
	}

	// c = a mod b.
	public static void lMod(TLInt a, TLInt b, TLInt[] c)
	{
		setBig(c, toBig(a).mod(toBig(b)));
	}

	public static void lModEx(TLInt a, TLInt b, TLInt[] c)
	{
		lMod(a, b, c);
	}

	// a = a * 2^bits.
	public static void lShlEx(TLInt[] a, int bits)
	{
		setBig(a, toBig(a[0]).shiftLeft(bits));
	}

	// a = a div 2.
	public static void lShr(TLInt[] a)
	{
		setBig(a, toBig(a[0]).shiftRight(1));
	}

	/**
	 * g = gcd(a, b), and inv the x in [0, b) with a * x = g (mod b): the inverse of a modulo b
	 * when g is one.
	 */
	public static void lgcd(TLInt a, TLInt b, TLInt[] g, TLInt[] inv)
	{
		BigInteger m = toBig(b);
		BigInteger r0 = toBig(a), r1 = m, x0 = BigInteger.ONE, x1 = BigInteger.ZERO;
		while (r1.signum() != 0)
		{
			BigInteger[] qr = r0.divideAndRemainder(r1);
			BigInteger x2 = x0.subtract(qr[0].multiply(x1));
			r0 = r1;
			r1 = qr[1];
			x0 = x1;
			x1 = x2;
		}
		setBig(g, r0);
		setBig(inv, m.signum() == 0 ? x0.abs() : x0.mod(m));
	}

	// comparisons

	public static boolean lEqual(TLInt a, TLInt b)
	{
		return toBig(a).equals(toBig(b));
	}

	// a > b
	public static boolean lGreater(TLInt a, TLInt b)
	{
		return toBig(a).compareTo(toBig(b)) > 0;
	}

	public static boolean lEven(TLInt a)
	{
		return !toBig(a).testBit(0);
	}

	/**
	 * dst = a^e mod m. Progress (when assigned) is asked once with data before the work: when it
	 * answers false the operation is cancelled, by EElMathException when raiseOnCancel is set,
	 * else by returning with dst unchanged.
	 */
	public static void lmModPower(TLInt a, TLInt e, TLInt m, TLInt[] dst, TSBMathProgressFunc progress, TObject data, boolean raiseOnCancel)
	{
		if (cancelled(progress, data, raiseOnCancel))
			return;
		setBig(dst, toBig(a).modPow(toBig(e), toBig(m)));
	}

	/**
	 * Sets prime to a random probable prime of words 32-bit words (its top bit set). Progress is
	 * asked before each candidate, as in lmModPower. The third argument is part of the callers'
	 * signature; every caller passes false and it changes nothing here.
	 */
	public static void lGenPrime(TLInt prime, int words, boolean flag, TSBMathProgressFunc progress, TObject data, boolean raiseOnCancel)
	{
		int bits = words * 32;
		TLInt[] holder = {prime};
		while (!cancelled(progress, data, raiseOnCancel))
		{
			BigInteger c = new BigInteger(bits, SBRandom.G_Random).setBit(bits - 1).setBit(0);
			if (c.isProbablePrime(100))
			{
				setBig(holder, c);
				return;
			}
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
