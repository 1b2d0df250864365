/*
 * Collects static data and byte helpers for the SSH client: a table of authentication method
 * names, identifier byte constants built from literals, a digest helper, and routines that frame,
 * search and trim big-endian byte arrays. writeInt puts a 0x00 in front of a value whose first
 * byte has the top bit set, and trimValueEx drops leading zeros but, unless preserveNull is set,
 * keeps one in that same case. memPos and lastMemPos return a byte offset or -1. Both static
 * blocks run once, when the class loads.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElHashFunction;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

final public class SBSSHClient extends Object
{
	/**
	 * Sizes both AuthTypeNames and AuthTypeConsts, so the two tables are created with the same
	 * length.
	 */
	final static byte AuthTypeCount = 5;
	final public static byte SSH_OPEN_ADMINISTRATIVELY_PROHIBITED = 1;
	static TByteArrayConst TECTIA_ID = new TByteArrayConst();
	static TByteArrayConst TECTIA_ID2 = new TByteArrayConst();
	static TByteArrayConst FREESSHD_ID = new TByteArrayConst();
	static TByteArrayConst TECTIA_ES_ID = new TByteArrayConst();
	static TByteArrayConst FRESSH_ID = new TByteArrayConst();
	static TByteArrayConst GLOBALSCAPESSH_ID = new TByteArrayConst();
	static TByteArrayConst OPENSSH_ID = new TByteArrayConst();
	static TByteArrayConst MIKROTIK29_ID = new TByteArrayConst();
	static TByteArrayConst WSFTP_ID = new TByteArrayConst();
	static TByteArrayConst MODSFTP_ID = new TByteArrayConst();
	static TByteArrayConst PMPSERVER_ID = new TByteArrayConst();
	static TByteArrayConst ZSERVER_ID = new TByteArrayConst();
	static TByteArrayConst F7U12_ID = new TByteArrayConst();
	static TByteArrayConst FServU_ID = new TByteArrayConst();
	static String[] AuthTypeNames = new String[AuthTypeCount];
	static int[] AuthTypeConsts = new int[AuthTypeCount];
	static long G_TickCounter = 0;
	static int tickCounterMaxCount = 16;
	static
	{
		system.fpc_initialize_array_unicodestring(AuthTypeNames,0);
		AuthTypeNames[0] = "keyboard-interactive";
		AuthTypeNames[1] = "publickey";
		AuthTypeNames[2] = "password";
		AuthTypeNames[3] = "hostbased";
		AuthTypeNames[4] = "publickey";
		system.fpc_tcon_longint_array_from_string("",AuthTypeConsts,0,5);
	}

	/**
	 * Each identifier is built from the bytes of a literal string and stored into the field object
	 * created at its declaration.
	 */
	static
	{
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("SSH Secure Shell",(short)0))).fpcDeepCopy(TECTIA_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("SSH Tectia Server",(short)0))).fpcDeepCopy(TECTIA_ID2);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("",(short)0))).fpcDeepCopy(FREESSHD_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("SSH Secure Shell Toolkit",(short)0))).fpcDeepCopy(TECTIA_ES_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("",(short)0))).fpcDeepCopy(FRESSH_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("GlobalScape",(short)0))).fpcDeepCopy(GLOBALSCAPESSH_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("OpenSSH",(short)0))).fpcDeepCopy(OPENSSH_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("Mikrotik_v2.9",(short)0))).fpcDeepCopy(MIKROTIK29_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("WS_FTP",(short)0))).fpcDeepCopy(WSFTP_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("",(short)0))).fpcDeepCopy(MODSFTP_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("",(short)0))).fpcDeepCopy(PMPSERVER_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("zFTPServer",(short)0))).fpcDeepCopy(ZSERVER_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("",(short)0))).fpcDeepCopy(F7U12_ID);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("Serv-U_",(short)0))).fpcDeepCopy(FServU_ID);
	}

	static final void tickCounter()
	{
		G_TickCounter = G_TickCounter + 1;
		return;
	}

	/**
	 * Feeds all of Source to one hash object and returns the digest from finish; the finally block
	 * frees the object even when update or finish throws.
	 */
	static final byte[] hashMD5(byte[] Source)
	{
		byte[] result = new byte[0];
		// 28930 is the MD5 algorithm identifier
		TElHashFunction hash = new TElHashFunction(28930,(TElCustomCryptoProvider)null);
		try
		{
			hash.update(Source);
			result = hash.finish();
		}
		finally
		{
			{
				final Object[] fobjtemp0=new Object[]{hash};
				SBUtils.freeAndNil(fobjtemp0);
				hash = (TElHashFunction)fobjtemp0[0];
			}
		}
		return result;
	}

	/**
	 * Writes a 4-byte big-endian length, then the bytes; {0x80,0x01} has its top bit set, so ALen
	 * becomes 3 and the result is 00 00 00 03 00 80 01, while {0x7F} gives 00 00 00 01 7F.
	 */
	static final byte[] writeInt(byte[] AInt)
	{
		byte[] result = new byte[0];
		int ALen;
		boolean Negative = false;
		byte[] B = new byte[0];
		byte[] C = new byte[0];
		ALen = (int)(AInt != null?AInt.length:0);
		// a leading zero byte keeps a value with the high bit set from being read as negative
		if (((int)(AInt != null?AInt.length:0) > 0) && ((int)(AInt[0] & 0xFF) >= 128))
		{
			ALen = ALen + 1;
			Negative = true;
		}
		else
		{
			Negative = false;
		}
		B = (byte[])system.fpc_setlength_dynarr_generic(B,new byte[4],false,true);
		// Most significant byte first: ALen 300 gives 00 00 01 2C.
		B[0] = (byte)((ALen >>> 24) & 0xFF & 0xFF);
		B[1] = (byte)((ALen >>> 16) & 0xFF & 0xFF);
		B[2] = (byte)((ALen >>> 8) & 0xFF & 0xFF);
		B[3] = (byte)(ALen & 0xFF & 0xFF);
		if (!Negative)
		{
			result = SBUtils.sbConcatArrays(B,AInt);
		}
		else
		{
			C = SBUtils.getByteArrayFromByte((byte)0);
			result = SBUtils.sbConcatMultipleArrays(new byte[][]{B,C,AInt,});
			{
				final byte[][] arrtemp0 = new byte[][]{C};
				SBUtils.releaseArray(arrtemp0);
				C = arrtemp0[0];
			}
		}
		{
			final byte[][] arrtemp1 = new byte[][]{B};
			SBUtils.releaseArray(arrtemp1);
			B = arrtemp1[0];
		}
		return result;
	}

	/**
	 * Tries start positions 0 to StrLen - SubStrLen in order and returns the first match, else -1;
	 * StrLen 5 and SubStrLen 2 try 0 to 3, and a SubStrLen above StrLen tries none.
	 */
	static final int memPos(byte[] SubStr, int SubStrLen, byte[] Str, int StrLen)
	{
		int result = 0;
		int I = 0;
		result = -1;
		for (I = -1; I + 1 <= StrLen - SubStrLen; I++)
		{
			if (SBUtils.compareMem(SubStr, 0, Str, I + 1, SubStrLen))
			{
				result = I + 1;
				break;
			}
		}
		return result;
	}

	/**
	 * Same test run backwards: the post-decrement makes the first start StrLen - SubStrLen and the
	 * last 0, so the highest match wins; -1 if none matches.
	 */
	static final int lastMemPos(byte[] SubStr, int SubStrLen, byte[] Str, int StrLen)
	{
		int result = 0;
		int I = 0;
		result = -1;
		for (I = StrLen - SubStrLen + 1; I-- > 0; )
		{
			if (SBUtils.compareMem(SubStr, 0, Str, I, SubStrLen))
			{
				result = I;
				break;
			}
		}
		return result;
	}

	/**
	 * Value is a one-element in-out slot whose array is replaced. Leading zeros within the first
	 * len bytes are dropped and, unless preserveNull is set, one 0x00 stays in front when the next
	 * byte is 0x80 or more. Empty input is returned untouched.
	 */
	static final void trimValueEx(byte[][] Value, boolean preserveNull, int len)
	{
		int SviftLen = 0;
		int Pos = 0;
		int NewLen = 0;
		int Offset = 0;
		int MoveLen = 0;
		if ((int)(Value[0] != null?Value[0].length:0) == 0)
		{
			return;
		}
		SviftLen = (int)SBUtils.min((int)(Value[0] != null?Value[0].length:0),(long)len);
		Pos = 0;
		// Pos ends at the number of leading zero bytes, capped at SviftLen; with len 4,
		// {00,00,12,34} stops at 2 and becomes {12,34}.
		while ((Pos <= SviftLen - 1) && ((int)(Value[0][Pos] & 0xFF) == 0))
		{
			Pos = Pos + 1;
		}
		// With len 2 and preserveNull false, {90,01} becomes {00,90,01}; the bytes shift right by
		// one before index 0 is zeroed.
		if (Pos <= 0)
		{
			// no leading zeros: resize to len, padding with a zero byte when the high bit is set
			if ((((int)(Value[0] != null?Value[0].length:0) > 0) && ((int)(Value[0][Pos] & 0xFF) >= 128)) || ((int)(Value[0] != null?Value[0].length:0) == 0))
			{
				if (!preserveNull)
				{
					MoveLen = (int)SBUtils.min((int)(Value[0] != null?Value[0].length:0),(long)len);
					Value[0] = (byte[])system.fpc_setlength_dynarr_generic(Value[0],new byte[len + 1],false,true);
					SBUtils.sbMove(Value[0], 0, Value[0], 1, MoveLen);
					Value[0][0] = 0;
					return;
				}
			}
			Value[0] = (byte[])system.fpc_setlength_dynarr_generic(Value[0],new byte[len],false,true);
			return;
		}
		// If every scanned byte was zero, SviftLen reaches 0 and the array ends up empty: with len
		// 2, {00,00} gives {}.
		SviftLen = SviftLen - Pos;
		// With len 4, {00,00,92,34} gives NewLen 3 and Offset 1, ending as {00,92,34}.
		if ((((SviftLen > 0) && ((int)(Value[0][Pos] & 0xFF) >= 128)) || ((int)(Value[0] != null?Value[0].length:0) == 0)) && !preserveNull)
		{
			NewLen = SviftLen + 1;
			if (SviftLen + 1 < NewLen)
			{
				Value[0] = (byte[])system.fpc_setlength_dynarr_generic(Value[0],new byte[NewLen],false,true);
			}
			Value[0][0] = 0;
			Offset = 1;
		}
		else
		{
			if (SviftLen - 0 < SviftLen)
			{
				Value[0] = (byte[])system.fpc_setlength_dynarr_generic(Value[0],new byte[SviftLen],false,true);
			}
			NewLen = SviftLen;
			Offset = 0;
		}
		SBUtils.sbMove(Value[0], Pos, Value[0], Offset, SviftLen);
		if (Offset + SviftLen < NewLen)
		{
			return;
		}
		Value[0] = (byte[])system.fpc_setlength_dynarr_generic(Value[0],new byte[NewLen],false,true);
	}

	/**
	 * Returns b only when it is strictly greater, so max(4,4) returns a.
	 */
	static final int max(int a, int b)
	{
		int result = 0;
		if (b > a)
		{
			result = b;
		}
		else
		{
			result = a;
		}
		return result;
	}

}
