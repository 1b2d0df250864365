/*
 * Encodes and decodes SSH wire-format values: big-endian lengths and integers, length-prefixed
 * strings and buffers, booleans, SSH1 and SSH2 multiple precision integers and bit counts, plus
 * time and date helpers built on java.util.Date. Each reader takes the array, a start position and
 * an end bound Input_Size, and returns only the value, so callers advance their own position. Most
 * readers check the bytes they need against Input_Size and throw EElSSHError with SInvalidSize
 * when the bytes don't fit. The class holds no state.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.SBUtils;

import java.util.Date;

import org.freepascal.rtl.system;

public final class SBSSHUtils
{

	static final String SInvalidSize = "Invalid size";
	static final short MAX_STRING_SIZE = (short)(0x8000 & 65535);

	/**
	 * Seconds in a 24-hour day (24 × 60 × 60); MILLISECONDS_PER_DAY below is the same count times
	 * 1000.
	 */
	public static final int SECONDS_PER_DAY = 86400;
	public static final int MILLISECONDS_PER_DAY = 86400000;

	/**
	 * Encodes a byte array as an SSH string with a 4-byte big-endian length prefix.
	 * If needExtByte is set and the first byte is 128 or more, a leading zero byte is added.
	 */
	public static final byte[] writeString(byte[] str, boolean needExtByte)
	{
		byte[] Result = new byte[0];
		int                   Len = 0;
		boolean allocatedStr = false;
		try
		{
			// When the first byte has its top bit set, a zero byte is prepended so the value keeps
			// a non-negative two's-complement reading; e.g. {0x80} becomes {0x00,0x80} and the
			// result is {0,0,0,2,0x00,0x80}.
			if (needExtByte && (((str[0] & 0xFF) & 255) >= 128))
			{
				str = SBUtils.sbConcatArrays((byte)0, str);
				allocatedStr = true;
			}
			Len = (str != null) ? str.length : 0;
			// The result holds the 4-byte big-endian length in bytes 0 to 3, followed by the
			// payload from offset 4.
			Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[(4 + Len)], false, true);
			Result[0] = (byte)(((((Len >>> 24) & (0xFF)) & 0xFF) & 255));
			Result[1] = (byte)(((((Len >>> 16) & (0xFF)) & 0xFF) & 255));
			Result[2] = (byte)(((((Len >>> 8) & (0xFF)) & 0xFF) & 255));
			Result[3] = (byte)((((Len & 0xFF) & 0xFF) & 255));
			if (Len > 0)
				SBUtils.sbMove(str, 0, Result, 4, Len);
			return Result;
		}
		finally
		{
			// Only the concatenated copy made above is released, and the caller's array is left
			// alone; the one-element array passes str by reference to releaseArray.
			if (allocatedStr)
			{
				byte[][] dynArr = new byte[1][];
				system.fpc_initialize_array_dynarr(dynArr, 0);
				dynArr[0] = str;
				SBUtils.releaseArray(dynArr);
				str = dynArr[0];
			}
		}
	}

	/**
	 * Encodes a boolean as a single byte (0 or 1).
	 */
	public static final byte[] writeBoolean(boolean b)
	{
		byte[] Result = new byte[0];
		Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[1], false, true);
		if (!b)
			Result[0] = (byte)0;
		else
			Result[0] = (byte)1;
		return Result;
	}

	/**
	 * Encodes an SSH2 multiple precision integer, skipping leading zero bytes.
	 */
	public static final byte[] writeSSH2MPInt(byte[] Input, int Input_Size)
	{
		byte[] Result = new byte[0];
		byte[] C = new byte[0];
		int                   Index = 0;
		// An empty input encodes as two zero bytes rather than as a length prefix.
		if (Input_Size == 0)
		{
			Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[2], false, true);
			Result[0] = (byte)0;
			Result[1] = (byte)0;
			return Result;
		}
		Index = 0;
		// Leading zero bytes are skipped by moving Index forward and shrinking Input_Size; an
		// all-zero input ends with Input_Size 0 and encodes as just the prefix from getBytes32(0).
		while (Input_Size > 0 && (((Input[Index] & 0xFF) & 0xFF) & 255) == 0)
		{
			Index++;
			Input_Size--;
		}
		// When the first significant byte has its top bit set, a 0x00 pad byte is appended after
		// the length prefix, and the prefix counts it. Example: {0x00,0x80} skips to Index 1 with
		// size 1, giving getBytes32(2), then 0x00, then 0x80.
		if (Input_Size > 0 && (((((Input[Index] & 0xFF) & 0xFF) & 255) >>> 7) & 0xFF) == (byte)1)
		{
			C = SBUtils.getBytes32((Input_Size + 1));
			C = (byte[])system.fpc_setlength_dynarr_generic(C, new byte[(((C != null) ? C.length : 0) + 1)], false, true);
			C[(((C != null) ? C.length : 0) - 1)] = (byte)(0 & 255);
		}
		else
		{
			C = SBUtils.getBytes32(Input_Size);
		}
		// The prefix array grows by Input_Size, keeping its bytes, and the significant input bytes
		// are copied right after the prefix and any pad.
		Result = (byte[])system.fpc_setlength_dynarr_generic(C, new byte[(((C != null) ? C.length : 0) + Input_Size)], false, true);
		SBUtils.sbMove(Input, Index, Result, (((C != null) ? C.length : 0)),  Input_Size);
		return Result;
	}

	/**
	 * Encodes the number of significant bits of the input as a 2-byte big-endian value.
	 */
	public static final byte[] writeBitCount(byte[] Input, int Input_Size)
	{
		byte[] Result = new byte[0];
		int                   b = 0;
		int Size;
		int tmp;
		b = 0;
		// Leading zero bytes are skipped, and the bits of the first nonzero byte are counted by
		// shifting it right until it is zero; 8 is then added for each byte after it. Example:
		// {0x00,0x01,0xFF} gives 1 + 8 = 9, written {0x00,0x09}, while an all-zero or empty input
		// writes {0,0}.
		while ((b < Input_Size) && (((Input[b] & 0xFF) & 0xFF) & 255) == 0)
			b++;
		Size = 0;
		if (Input_Size > b)
		{
			Size = (int)((((Input[b] & 0xFF) & 0xFF) & 255));
			tmp = 0;
			while (Size != 0)
			{
				tmp++;
				Size = ((int)(((Size >>> (byte)1) & 0xFF ) & 255));
			}
			Size = ((int)((tmp + ((Input_Size - b - 1) << 3 ))));
		}
		Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[2], false, true);
		// Only the low 16 bits of the count are written.
		Result[0] = (byte)(((Size >>> 8) & (0xFF)) & 255);
		Result[1] = (byte)((Size & 0xFF) & 255);
		return Result;
	}

	/**
	 * Reads an SSH1 multiple precision integer (2-byte bit count followed by the value).
	 */
	public static final byte[] readSSH1MPInt(byte[] Input, int Input_Pos, int Input_Size)
	{
		byte[] Result = new byte[0];
		int Len;
		// The leading 2-byte big-endian bit count is rounded up to whole bytes: 9 bits gives (9 +
		// 7) >>> 3 = 2.
		Len = (( ((Input[Input_Pos + 1] & 0xFF) | (((Input[Input_Pos] & 0xFF) << 8) & 65535)) & 65535) + 7) >>> 3;
		// The value bytes must fit between the 2-byte header and Input_Size.
		if ((Input_Size - Input_Pos - 2) < Len)
			throw new EElSSHError(SInvalidSize);
		Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[Len], false, true);
		SBUtils.sbMove(Input, Input_Pos + 2, Result, 0, (Result != null) ? Result.length : 0);
		return Result;
	}

	/**
	 * Reads a 4-byte big-endian length.
	 */
	public static final int readLength(byte[] Input, int Input_Pos, int Input_Size)
	{
		int Result = 0;
		if ((Input_Pos + 4) > Input_Size)
			throw new EElSSHError(SInvalidSize);
		// The four bytes are combined big-endian with no range check on the result, so a first
		// byte of 0x80 or more yields a negative int.
		Result = (
			((Input[Input_Pos + 1] & 0xFF) << 16) |
			((Input[Input_Pos] & 0xFF) << 24) |
			((Input[Input_Pos + 2] & 0xFF) << 8) |
				(Input[Input_Pos + 3] & 0xFF));
		return Result;
	}

	/**
	 * Reads a 2-byte big-endian unsigned value.
	 */
	public static final short readUINT16(byte[] Input, int Input_Pos, int Input_Size)
	{
		short Result = 0;
		if ((Input_Pos + 2) > Input_Size)
			throw new EElSSHError(SInvalidSize);
		// The value is returned as a Java short, so 0x8000 and above read as negative; masking
		// with 0xFFFF gives the unsigned value.
		Result = (short)((((Input[Input_Pos + 1] & 0xFF) | ((Input[Input_Pos] & 0xFF) << 8)) & 65535));
		return Result;
	}

	/**
	 * Reads an SSH2 multiple precision integer; Category receives the number of bytes consumed before the value.
	 */
	public static final byte[] readSSH2MPInt(byte[] Input, int Input_Pos, int Input_Size, int[] Category)
	{
		byte[] Result = new byte[0];
		int Len;
		// Requires the 4-byte length.
		if ((Input_Pos + 4) > Input_Size)
			throw new EElSSHError(SInvalidSize);
		Len = (
			((Input[Input_Pos + 1] & 0xFF) << 16) |
			((Input[Input_Pos] & 0xFF) << 24) |
			((Input[Input_Pos + 2] & 0xFF) << 8) |
				(Input[Input_Pos + 3] & 0xFF));
		// A length is rejected if it is negative, over 0x8000, or runs past Input_Size.
		if (Len < 0 || Len > 0x8000 || Len > (Input_Size - Input_Pos - 4))
			throw new EElSSHError(SInvalidSize);
		Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[Len], false, true);
		// A zero length returns an empty array and leaves Category unchanged.
		if (((Result != null) ? Result.length : 0) != 0)
		{
			// A leading zero pad byte is dropped. In both branches, Category plus the result
			// length equals 4 + Len, so callers can advance by that sum: with Len 3 and a zero
			// pad, 5 + 2 = 7.
			if ((((Input[Input_Pos + 4] & 0xFF) & 0xFF) & 255) != 0)
			{
				SBUtils.sbMove(Input, Input_Pos + 4, Result, 0, (Result != null) ? Result.length : 0);
				Category[0] = 4;
			}
			else
			{
				Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[((Result != null) ? Result.length : 0) - 1], false, true);
				SBUtils.sbMove(Input, Input_Pos + 5, Result, 0, (Result != null) ? Result.length : 0);
				Category[0] = 5;
			}
		}
		return Result;
	}

	/**
	 * Reads a boolean byte at the given position.
	 */
	public static final boolean readBoolean(byte[] Input, int Input_Pos, int Input_Size)
	{
		boolean Result = false;
		byte tmp;
		// A position at or past Input_Size gives false instead of throwing.
		if (Input_Pos < Input_Size)
		{
			tmp = Input[Input_Pos];
			Result = (((tmp & 0xFF) & 255) != 0);
		}
		else
			Result = false;
		return Result;
	}

	/**
	 * Overload
	 */
	public static final boolean readBoolean(byte[] Input, int Input_Pos)
	{
		boolean Result = false;
		// This overload reads the first element of Input whenever Input_Pos is positive, not the
		// element at Input_Pos; zero or negative gives false.
		if (Input_Pos > 0)
			Result = (((Input[0] & 0xFF) & 255) != 0);
		else
			Result = false;
		return Result;
	}
	/**
	 * Reads a length-prefixed byte buffer.
	 */
	public static final byte[] readBuffer(byte[] Input, int Input_Pos, int Input_Size)
	{
		byte[] Result = new byte[0];
		int len;
		if ((Input_Pos + 4) > Input_Size)
			throw new EElSSHError(SInvalidSize);
		len = (
			((Input[Input_Pos + 1] & 0xFF) << 16) |
			((Input[Input_Pos] & 0xFF) << 24) |
			((Input[Input_Pos + 2] & 0xFF) << 8) |
				(Input[Input_Pos + 3] & 0xFF));
		// The bounds are the same as in readSSH2MPInt: the length must be non-negative, at most
		// 0x8000, and fit after the 4-byte prefix.
		if (len < 0 || len > Input_Size - 4 - Input_Pos || len > 0x8000)
			throw new EElSSHError(SInvalidSize);
		Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[len], false, true);
		SBUtils.sbMove(Input, Input_Pos + 4, Result, 0, len);
		return Result;
	}

	/**
	 * Reads a length-prefixed string.
	 */
	public static final String readString(byte[] Input, int Input_Pos, int Input_Size)
	{
		String Result = "";
		int Len;
		if ((Input_Pos + 4) > Input_Size)
			throw new EElSSHError(SInvalidSize);
		Len =  (
			((Input[Input_Pos + 1] & 0xFF) << 16) |
			((Input[Input_Pos] & 0xFF) << 24) |
			((Input[Input_Pos + 2] & 0xFF) << 8) |
				(Input[Input_Pos + 3] & 0xFF));
		// After the same bounds check, the Len bytes following the prefix are turned into a String
		// by SBUtils.stringOfBytes.
		if (Len < 0 || Len > Input_Size - 4 - Input_Pos || Len > 0x8000)
			throw new EElSSHError(SInvalidSize);
		Result = SBUtils.stringOfBytes(Input, Input_Pos + 4, Len);
		return Result;
	}

	/**
	 * Reads an 8-byte big-endian value.
	 */
	public static final long readUINT64(byte[] Input, int Input_Pos, int Input_Size)
	{
		long Result = 0;
		if ((Input_Pos + 8) > Input_Size)
			throw new EElSSHError(SInvalidSize);
		// The value is read big-endian into a signed long, so a first byte of 0x80 or more gives a
		// negative result.
		Result = (
			((long)(Input[Input_Pos + 1] & 0xFF) << 48) | ((long)(Input[Input_Pos] & 0xFF) << 56) |
				((long)(Input[Input_Pos + 2] & 0xFF) << 40) | ((long)(Input[Input_Pos + 3] & 0xFF) << 32) |
				((long)(Input[Input_Pos + 4] & 0xFF) << 24) | ((long)(Input[Input_Pos + 5] & 0xFF) << 16) |
				((long)(Input[Input_Pos + 6] & 0xFF) << 8) | ((long)(Input[Input_Pos + 7] & 0xFF)));
		return Result;
	}

	/**
	 * Builds a time value, clamping each component to its maximum.
	 */
	public static final Date encodeTime(short Hour, short Minute, short Second, short Milliseconds)
	{
		Date Result;
		int h;
		int m;
		int s;
		int ms;

		// Masking with 0xFFFF reads each short as unsigned, so -1 becomes 65535 and is clamped to
		// the maximum. Example: 25:70:10 with 1500 ms becomes 23:59:10.999.
		h = (((int)((Hour) & 0xFFFF )) & 65535);
		m = (((int)((Minute) & 0xFFFF )) & 65535);
		s = (((int)((Second) & 0xFFFF )) & 65535);
		ms = (((int)((Milliseconds) & 0xFFFF )) & 65535);
		if (h > 23)
			h = 23;
		if (m > 59)
			m = 59;
		if (s > 59)
			s = 59;
		if (ms > 999)
			ms = 999;
		// The deprecated Date constructor takes a year offset from 1900 and a zero-based month in
		// local time, so the date part is fixed and only the time of day carries the arguments;
		// milliseconds are added afterwards through SBUtils.addMilliseconds.
		Result =  SBUtils.addMilliseconds(new Date(1, 1, 1, (h), (m), (s)), (int)   ((ms)));
		return Result;
	}

	/**
	 * Builds a date value from year, month and day.
	 */
	public static final Date encodeDate(short Year, short Month, short Day)
	{
		// The year is reduced by 1900 and the month by 1 to match the Date constructor; the time
		// is local midnight, and out-of-range parts roll over as Date normalises them.
		return new Date((((Year) & 0xFFFF) & 65535) - 1900, (((Month) & 0xFFFF) & 65535) - 1, (((Day) & 0xFFFF) & 65535), 0, 0, 0);
	}

	/**
	 * Splits a date value into hours, minutes, seconds and milliseconds.
	 */
	public static final void decodeTime(Date Value, short[] Hour, short[] Minute, short[] Second, short[] Milliseconds)
	{
		// Hours, minutes and seconds come from the deprecated Date getters in the local time zone.
		Hour[0] = (short)(((int)(Value.getHours()) & 65535));
		Minute[0] = (short)(((int)(Value.getMinutes()) & 65535));
		Second[0] = (short)(((int)(Value.getSeconds()) & 65535));
		// The double modulo keeps milliseconds in 0..999 for times before the epoch: a getTime()
		// of -1 gives -1 % 1000 = -1, then 999 % 1000 = 999.
		Milliseconds[0] = (short)(((int)(((Value.getTime() % 1000) + 1000) % 1000) & 65535));
	}

}
