package ObnoRix.Base;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;

/**
 * The general helpers: byte arrays (a null array counts as empty; offsets count from 0),
 * numbers to bytes (getBytesNN: big-endian, network order; ...LE: little-endian), strings and
 * bytes (stringOfBytes/bytesOfString: one char per byte), dates (TDateTime values are Dates in
 * UTC; the empty date is the Pascal zero date, 1899-12-30), ticks, var-parameter helpers and the
 * licence API.
 *
 * The licence: setLicenseKey keeps the key it is given. No key enables anything, since no valid
 * key exists: checkLicenseKey refuses the key with EElLicenseError, and swSPackageIncluded answers
 * false for every package.
 */
public final class SBUtils
{
	static {fpc_init_typed_consts_helper();};

	// ms between the Java epoch and the Pascal zero date 1899-12-30 00:00 UTC
	static final long PASCAL_EPOCH_MS = -2209161600000L;
	static final long MS_PER_DAY = 86400000L;

	static String G_LicenseKey = "";
	static final ReentrantLock G_GlobalLock = new ReentrantLock();
	static final java.util.ArrayList<TObject> G_GlobalObjects = new java.util.ArrayList<TObject>();

	// licence

	public static void setLicenseKey(String key)
	{
		G_LicenseKey = key == null ? "" : key;
	}

	// Checks the key before licensed work; as no key is valid, it is always refused.
	public static void checkLicenseKey()
	{
		throw new EElLicenseError("The ObnoRix license key is not valid");
	}

	// Checks the key for the given package's work; as no key is valid, it is always refused.
	public static void checkLicenseKey(int packageId)
	{
		checkLicenseKey();
	}

	// Whether the licence enables the package: never, as no valid key exists.
	public static boolean swSPackageIncluded(int packageId)
	{
		return false;
	}

	// The length of a time-limited licence: none is in force.
	public static long getTimeLen()
	{
		return 0L;
	}

	// byte arrays

	public static byte[] emptyArray()
	{
		return new byte[0];
	}

	private static int len(byte[] a)
	{
		return a == null ? 0 : a.length;
	}

	public static byte[] cloneArray(byte[] a)
	{
		return a == null ? new byte[0] : a.clone();
	}

	// count bytes from start on (fewer where the array ends first).
	public static byte[] cloneArray(byte[] a, int start, int count)
	{
		int n = Math.max(0, Math.min(count, len(a) - start));
		byte[] r = new byte[n];
		if (n > 0)
			System.arraycopy(a, start, r, 0, n);
		return r;
	}

	public static boolean compareContent(byte[] a, byte[] b)
	{
		return len(a) == len(b) && compareMem(a, 0, b, 0, len(a));
	}

	public static boolean compareMem(byte[] a, byte[] b)
	{
		return compareContent(a, b);
	}

	// Whether a from aOffset on and b from bOffset on hold the same bytes, to their ends.
	public static boolean compareMem(byte[] a, int aOffset, byte[] b, int bOffset)
	{
		return len(a) - aOffset == len(b) - bOffset && compareMem(a, aOffset, b, bOffset, len(a) - aOffset);
	}

	// Whether count bytes of a from aOffset equal those of b from bOffset; false where either
	// array is too short.
	public static boolean compareMem(byte[] a, int aOffset, byte[] b, int bOffset, int count)
	{
		if (count < 0 || aOffset < 0 || bOffset < 0 || aOffset + count > len(a) || bOffset + count > len(b))
			return false;
		for (int i = 0; i < count; i++)
			if (a[aOffset + i] != b[bOffset + i])
				return false;
		return true;
	}

	public static void sbMove(byte[] src, int srcOffset, byte[] dst, int dstOffset, int count)
	{
		if (count > 0)
			System.arraycopy(src, srcOffset, dst, dstOffset, count);
	}

	public static byte[] sbConcatArrays(byte[] a, byte[] b)
	{
		return sbConcatMultipleArrays(new byte[][]{a, b});
	}

	public static byte[] sbConcatArrays(byte[] a, byte[] b, byte[] c)
	{
		return sbConcatMultipleArrays(new byte[][]{a, b, c});
	}

	public static byte[] sbConcatArrays(byte a, byte[] b)
	{
		return sbConcatMultipleArrays(new byte[][]{{a}, b});
	}

	public static byte[] sbConcatArrays(byte[] a, byte b)
	{
		return sbConcatMultipleArrays(new byte[][]{a, {b}});
	}

	public static byte[] sbConcatMultipleArrays(byte[][] arrays)
	{
		int total = 0;
		for (byte[] a : arrays)
			total += len(a);
		byte[] r = new byte[total];
		int pos = 0;
		for (byte[] a : arrays)
		{
			sbMove(a, 0, r, pos, len(a));
			pos += len(a);
		}
		return r;
	}

	// count bytes of value, then the array.
	public static byte[] prefixByteArray(byte[] a, int count, byte value)
	{
		byte[] r = new byte[Math.max(count, 0) + len(a)];
		Arrays.fill(r, 0, Math.max(count, 0), value);
		sbMove(a, 0, r, Math.max(count, 0), len(a));
		return r;
	}

	public static byte[] trimLeadingZeros(byte[] a)
	{
		int i = 0;
		while (i < len(a) && a[i] == 0)
			i++;
		return cloneArray(a, i, len(a) - i);
	}

	// The bytes in reverse order.
	public static byte[] changeByteOrder(byte[] a)
	{
		byte[] r = new byte[len(a)];
		for (int i = 0; i < r.length; i++)
			r[i] = a[r.length - 1 - i];
		return r;
	}

	// The number of significant bits of the big-endian number in count bytes from offset.
	public static int bufferBitCount(byte[] a, int offset, int count)
	{
		for (int i = 0; i < count; i++)
			if (a[offset + i] != 0)
				return (count - i - 1) * 8 + (32 - Integer.numberOfLeadingZeros(a[offset + i] & 0xff));
		return 0;
	}

	public static void zeroMemory(byte[] a)
	{
		if (a != null)
			Arrays.fill(a, (byte) 0);
	}

	public static void zeroMemory(byte[] a, int offset, int count)
	{
		Arrays.fill(a, offset, offset + count, (byte) 0);
	}

	// count bytes of value from offset on.
	public static void fillChar(byte[] a, int count, byte value, int offset)
	{
		Arrays.fill(a, offset, offset + count, value);
	}

	// A Pascal byte array is a Java byte array already: both conversions hand back the same
	// bytes (an empty array for null).
	public static byte[] byteArrayToJByteArray(byte[] a)
	{
		return a == null ? new byte[0] : a;
	}

	public static byte[] jByteArrayToByteArray(byte[] a)
	{
		return a == null ? new byte[0] : a;
	}

	// The bytes of an ansi-string typed constant.
	public static byte[] createByteArrayConst(AnsistringClass s)
	{
		return bytesOfAnsiString(s);
	}

	public static int constLength(TByteArrayConst c)
	{
		return len(c.value);
	}

	// numbers and bytes

	public static byte[] getBytes16(short value)
	{
		return new byte[]{(byte) (value >> 8), (byte) value};
	}

	public static byte[] getBytes32(int value)
	{
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	// Writes the 4 big-endian bytes of value into the array in the holder's slot at offset.
	public static void getBytes32(int value, byte[][] dest, int offset)
	{
		sbMove(getBytes32(value), 0, dest[0], offset, 4);
	}

	public static byte[] getBytes64(long value)
	{
		byte[] r = new byte[8];
		for (int i = 0; i < 8; i++)
			r[i] = (byte) (value >> (56 - 8 * i));
		return r;
	}

	public static byte[] getByteArrayFromByte(byte value)
	{
		return new byte[]{value};
	}

	public static byte[] getByteArrayFromDWordLE(int value)
	{
		byte[] r = new byte[4];
		getByteArrayFromDWordLE(value, r, 0);
		return r;
	}

	public static void getByteArrayFromDWordLE(int value, byte[] dst, int offset)
	{
		for (int i = 0; i < 4; i++)
			dst[offset + i] = (byte) (value >> (8 * i));
	}

	public static byte[] getByteArrayFromInt64BE(long value)
	{
		return getBytes64(value);
	}

	public static byte[] getByteArrayFromInt64LE(long value)
	{
		return changeByteOrder(getBytes64(value));
	}

	public static int getDWordLEFromByteArray(byte[] a, int offset)
	{
		return (a[offset] & 0xff) | (a[offset + 1] & 0xff) << 8 | (a[offset + 2] & 0xff) << 16 | (a[offset + 3] & 0xff) << 24;
	}

	// A little-endian 32-bit value.
	public static int getInt32(byte[] a, int offset)
	{
		return getDWordLEFromByteArray(a, offset);
	}

	public static long getInt64BEFromByteArray(byte[] a, int offset)
	{
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (a[offset + i] & 0xff);
		return v;
	}

	public static long getInt64LEFromByteArray(byte[] a, int offset)
	{
		long v = 0;
		for (int i = 7; i >= 0; i--)
			v = (v << 8) | (a[offset + i] & 0xff);
		return v;
	}

	// The big-endian 32-bit word at offset (as read on a little-endian machine, byte-swapped).
	public static int swapUInt32(byte[] a, int offset)
	{
		return (a[offset] & 0xff) << 24 | (a[offset + 1] & 0xff) << 16 | (a[offset + 2] & 0xff) << 8 | (a[offset + 3] & 0xff);
	}

	public static long swapInt64(byte[] a, int offset)
	{
		return getInt64BEFromByteArray(a, offset);
	}

	// Upper-case hex, at least digits wide.
	public static String intToHex(int value, int digits)
	{
		String s = Integer.toHexString(value).toUpperCase(Locale.ROOT);
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < digits; i++)
			sb.append('0');
		return sb.append(s).toString();
	}

	public static long min(long a, long b)
	{
		return Math.min(a, b);
	}

	// Digest sizes of the hash algorithms; -1 for any other algorithm.
	public static int getDigestSizeBits(int algorithm)
	{
		switch (algorithm)
		{
			case 0x7101: return 160;	// SHA-1
			case 0x7102: return 128;	// MD5
			case 0x7104: return 256;	// SHA-256
			case 0x7105: return 384;	// SHA-384
			case 0x7106: return 512;	// SHA-512
			case 0x7107: return 224;	// SHA-224
			case 0x710A: return 32;	// CRC-32
			default: return -1;
		}
	}

	// The 16 bytes of an MD5 digest: its four words, each little-endian.
	public static byte[] digestToBinary128(TMessageDigest128 digest)
	{
		byte[] r = new byte[16];
		getByteArrayFromDWordLE(digest.A, r, 0);
		getByteArrayFromDWordLE(digest.B, r, 4);
		getByteArrayFromDWordLE(digest.C, r, 8);
		getByteArrayFromDWordLE(digest.D, r, 12);
		return r;
	}

	// The 20 bytes of a SHA-1 digest: its five words, each little-endian.
	public static byte[] digestToBinary160(TMessageDigest160 digest)
	{
		byte[] r = new byte[20];
		getByteArrayFromDWordLE(digest.A, r, 0);
		getByteArrayFromDWordLE(digest.B, r, 4);
		getByteArrayFromDWordLE(digest.C, r, 8);
		getByteArrayFromDWordLE(digest.D, r, 12);
		getByteArrayFromDWordLE(digest.E, r, 16);
		return r;
	}

	// The digest's bytes in hex, in lower case when lowerCase is set.
	public static String digestToStr128(TMessageDigest128 digest, boolean lowerCase)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : digestToBinary128(digest))
			sb.append(intToHex(b & 0xff, 2));
		return lowerCase ? sb.toString().toLowerCase(Locale.ROOT) : sb.toString();
	}

	// strings and bytes

	// One char per byte (Latin-1).
	public static String stringOfBytes(byte[] a)
	{
		return a == null ? "" : new String(a, StandardCharsets.ISO_8859_1);
	}

	public static String stringOfBytes(TByteArrayConst a)
	{
		return stringOfBytes(a.value);
	}

	public static String stringOfBytes(byte[] a, int offset, int count)
	{
		return stringOfBytes(cloneArray(a, offset, count));
	}

	// One byte per char (the low byte of each char).
	public static byte[] bytesOfString(String s)
	{
		if (s == null)
			return new byte[0];
		byte[] r = new byte[s.length()];
		for (int i = 0; i < r.length; i++)
			r[i] = (byte) s.charAt(i);
		return r;
	}

	public static byte[] bytesOfString(AnsistringClass s)
	{
		return bytesOfAnsiString(s);
	}

	public static AnsistringClass ansiStringOfBytes(byte[] a)
	{
		return new AnsistringClass(cloneArray(a));
	}

	public static byte[] bytesOfAnsiString(AnsistringClass s)
	{
		return s == null ? new byte[0] : cloneArray(s.bytes);
	}

	public static byte[] getBytesASCIIStr(String s)
	{
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.US_ASCII);
	}

	public static String getStringASCII(byte[] a, int offset, int count)
	{
		return new String(cloneArray(a, offset, count), StandardCharsets.US_ASCII);
	}

	public static byte[] getBytesUTF16LEStr(String s)
	{
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_16LE);
	}

	public static String getStringUTF16LE(byte[] a, int offset, int count)
	{
		return new String(cloneArray(a, offset, count), StandardCharsets.UTF_16LE);
	}

	// Hex digits of the bytes, upper case.
	public static String binaryToString(byte[] a)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len(a); i++)
			sb.append(intToHex(a[i] & 0xff, 2));
		return sb.toString();
	}

	// Decodes hex digits into buf. size[0] becomes the number of bytes they make; buf is filled
	// only when it holds that many (so a call with an empty buffer just reports the size).
	public static void stringToBinary(String s, byte[] buf, int[] size)
	{
		s = s == null ? "" : s.trim();
		int n = s.length() / 2;
		if (len(buf) >= n)
			for (int i = 0; i < n; i++)
				buf[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		size[0] = n;
	}

	// Case-sensitive comparison: <0, 0 or >0.
	public static int compareStr(String a, String b)
	{
		return (a == null ? "" : a).compareTo(b == null ? "" : b);
	}

	// dates (UTC)

	public static Date utcNow()
	{
		return new Date();
	}

	public static Date emptyDateTime()
	{
		return new Date(PASCAL_EPOCH_MS);
	}

	public static boolean isEmptyDateTime(Date d)
	{
		return d == null || d.getTime() == PASCAL_EPOCH_MS;
	}

	public static int dateTimeCompare(Date a, Date b)
	{
		return Long.compare(a.getTime(), b.getTime());
	}

	public static Date addSeconds(Date d, int seconds)
	{
		return new Date(d.getTime() + seconds * 1000L);
	}

	public static Date addMilliseconds(Date d, int ms)
	{
		return new Date(d.getTime() + ms);
	}

	public static Date dateTimeAddMillis(Date d, int ms)
	{
		return addMilliseconds(d, ms);
	}

	// Seconds since 1970-01-01 UTC.
	public static long dateTimeToUnixTime(Date d)
	{
		return Math.floorDiv(d.getTime(), 1000L);
	}

	// Days (and fractions) since the Pascal zero date.
	public static double dateTimeToOADate(Date d)
	{
		return (d.getTime() - PASCAL_EPOCH_MS) / (double) MS_PER_DAY;
	}

	public static Date dateTimeFromOADate(double days)
	{
		return new Date(PASCAL_EPOCH_MS + Math.round(days * MS_PER_DAY));
	}

	private static SimpleDateFormat utc(String pattern)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		return f;
	}

	// ASN.1 GeneralizedTime, YYYYMMDDHHMMSS[.fff]Z, as a date; a malformed value gives the empty
	// date.
	public static Date generalizedTimeToDateTime(String s)
	{
		s = s == null ? "" : s.trim();
		if (s.endsWith("Z"))
			s = s.substring(0, s.length() - 1);
		try
		{
			int dot = s.indexOf('.');
			Date d = utc("yyyyMMddHHmmss").parse(dot < 0 ? s : s.substring(0, dot));
			if (dot >= 0)
			{
				String frac = (s.substring(dot + 1) + "000").substring(0, 3);
				d = new Date(d.getTime() + Integer.parseInt(frac));
			}
			return d;
		}
		catch (ParseException | NumberFormatException e)
		{
			return emptyDateTime();
		}
	}

	public static String dateTimeToGeneralizedTime(Date d)
	{
		return utc("yyyyMMddHHmmss").format(d) + "Z";
	}

	// ticks

	// Milliseconds of a monotonic clock, as a 32-bit unsigned counter that wraps.
	public static long getTickCount()
	{
		return (System.nanoTime() / 1000000L) & 0xFFFFFFFFL;
	}

	// Milliseconds from an earlier tick count to a later one, across a wrap of the counter.
	public static int tickDiff(int previous, int current)
	{
		return current - previous;
	}

	// var parameters and objects

	// Frees the object in the holder's slot (when it is one) and clears the slot.
	public static void freeAndNil(Object[] holder)
	{
		Object o = holder[0];
		holder[0] = null;
		if (o instanceof TObject)
			((TObject) o).Free();
	}

	// Empties the array in the holder's slot.
	public static void releaseArray(byte[][] holder)
	{
		holder[0] = new byte[0];
	}

	public static void releaseArray(byte[][][] holder)
	{
		holder[0] = new byte[0][];
	}

	public static void releaseArrays(byte[][]... holders)
	{
		for (byte[][] h : holders)
			releaseArray(h);
	}

	public static void releaseString(String[] holder)
	{
		holder[0] = "";
	}

	// Whether an exception caught by a catch-all must be raised again rather than handled there:
	// only a licence refusal is, so that no caller can pass over it.
	public static boolean defaultExceptionHandler(Exception e)
	{
		return e instanceof EElLicenseError;
	}

	// the process

	public static boolean isWindowsOS()
	{
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	public static void acquireGlobalLock()
	{
		G_GlobalLock.lock();
	}

	public static void releaseGlobalLock()
	{
		G_GlobalLock.unlock();
	}

	// Keeps a unit's global object for the life of the process.
	public static void registerGlobalObject(TObject obj)
	{
		synchronized (G_GlobalObjects)
		{
			G_GlobalObjects.add(obj);
		}
	}

	/**
	 * Hooks the cipher and hash units call when they start a routine (intCheckA) or a block
	 * (intCheckB). The routines go on whatever happens here and read nothing back, so no check of
	 * theirs is known that these could make: they do nothing.
	 */
	public static void intCheckA()
	{
	}

	public static void intCheckB()
	{
	}

	// A number from big-endian bytes: all of p, its first count bytes, or count bytes at offset.
	public static void pointerToLInt(TLInt[] b, byte[] p)
	{
		pointerToLInt(b, p, 0, len(p));
	}

	public static void pointerToLInt(TLInt[] b, byte[] p, int count)
	{
		pointerToLInt(b, p, 0, count);
	}

	public static void pointerToLInt(TLInt[] b, byte[] p, int offset, int count)
	{
		SBMath.setBig(b, new java.math.BigInteger(1, Arrays.copyOfRange(p, offset, offset + count)));
	}

	// The number's words as big-endian bytes (4 a word) into p[0], which is resized to fit.
	public static void lIntToPointer(TLInt b, byte[][] p)
	{
		if (len(p[0]) < b.Length * 4)
			p[0] = Arrays.copyOf(p[0] == null ? new byte[0] : p[0], b.Length * 4);
		lIntToPointer(b, p, 0, new int[] {b.Length * 4});
	}

	/**
	 * The number's words as big-endian bytes (4 a word) into p[0] at offset. size is the room
	 * there on entry and the byte count the number needs on return; with too little room nothing
	 * is written.
	 */
	public static void lIntToPointer(TLInt b, byte[][] p, int offset, int[] size)
	{
		int need = b.Length * 4;
		if (size[0] >= need)
			for (int i = 0; i < b.Length; i++)
			{
				int w = b.Digits[i];
				int at = offset + need - 4 * (i + 1);
				p[0][at] = (byte) (w >>> 24);
				p[0][at + 1] = (byte) (w >>> 16);
				p[0][at + 2] = (byte) (w >>> 8);
				p[0][at + 3] = (byte) w;
			}
		size[0] = need;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}


	// Empties the array in the holder; the index is the holder's slot.
	public static void releaseArray(byte[][] holder, int index)
	{
		holder[index] = new byte[0];
	}

	public static void releaseArray(int[][] holder, int index)
	{
		holder[index] = new int[0];
	}
	// A number without its leading zero bytes.
	public static byte[] trimZeros(byte[] a)
	{
		return trimLeadingZeros(a);
	}

	/** A little-endian value of count (at most 4) bytes. */
	public static int getDWordLEFromByteArray(byte[] a, int offset, int count)
	{
		int r = 0;
		for (int i = Math.min(count, 4) - 1; i >= 0; i--)
			r = r << 8 | a[offset + i] & 0xff;
		return r;
	}

	/** Reads count bytes from the stream (all that is left when count is 0 or less); fewer if it ends first. */
	public static byte[] streamToBuffer(java.io.InputStream stream, int count)
	{
		try
		{
			return count > 0 ? stream.readNBytes(count) : stream.readAllBytes();
		}
		catch (java.io.IOException e)
		{
			throw new EObnoRixError(e.getMessage(), e);
		}
	}

	/**
	 * ASN.1 UTCTime, YYMMDDHHMM[SS] then Z or +hhmm/-hhmm, as a date (years below 50 are 20xx, as
	 * RFC 5280 has it); with localTime the offset is not applied. A malformed value gives the
	 * empty date.
	 */
	public static Date utcTimeToDateTime(String s, boolean localTime)
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})?(Z|[+-]\\d{4})?").matcher(s == null ? "" : s.trim());
		if (!m.matches())
			return emptyDateTime();
		int yy = Integer.parseInt(m.group(1));
		java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(yy < 50 ? 2000 + yy : 1900 + yy, Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		long t = c.getTimeInMillis();
		String zone = m.group(7);
		if (!localTime && zone != null && !zone.equals("Z"))
		{
			int minutes = Integer.parseInt(zone.substring(1, 3)) * 60 + Integer.parseInt(zone.substring(3, 5));
			t -= (zone.charAt(0) == '+' ? 1 : -1) * minutes * 60000L;
		}
		return new Date(t);
	}

	public static boolean compareMD160(TMessageDigest160 a, TMessageDigest160 b)
	{
		return a.A == b.A && a.B == b.B && a.C == b.C && a.D == b.D && a.E == b.E;
	}

	/** The digest's 20 bytes (as digestToBinary160). */
	public static byte[] digestToByteArray160(TMessageDigest160 digest)
	{
		return digestToBinary160(digest);
	}

	/** True when data begins with prefix. */
	public static boolean arrayStartsWith(byte[] prefix, byte[] data)
	{
		int n = prefix == null ? 0 : prefix.length;
		return data != null && data.length >= n && compareMem(prefix, 0, data, 0, n);
	}
}
