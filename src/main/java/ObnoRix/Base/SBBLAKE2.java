package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBBLAKE2
{
	static final String SIllegalParameters = "";

	static
	{
		IVS = new int[8];
		IVB = new long[8];

		Sigma = new byte[12][16];
	}

	static int[] IVS;
	static long[] IVB;
	static byte[][] Sigma;

	static
	{
		system.fpc_tcon_cardinal_array_from_string("\u6a09\ue667\ubb67\uae85\u3c6e\uf372\ua54f\uf53a\u510e\u527f\u9b05\u688c\u1f83\ud9ab\u5be0\ucd19", IVS, 0, 8);
		system.fpc_tcon_qword_array_from_string("\u6a09\ue667\uf3bc\uc908\ubb67\uae85\u84ca\ua73b\u3c6e\uf372\ufe94\uf82b\ua54f\uf53a\u5f1d\u36f1\u510e\u527f\uade6\u82d1\u9b05\u688c\u2b3e\u6c1f\u1f83\ud9ab\ufb41\ubd6b\u5be0\ucd19\u137e\u2179", IVB, 0, 8);
		system.fpc_tcon_byte_array_from_string("\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f", Sigma[0], 0, 16);
		system.fpc_tcon_byte_array_from_string("\u000e\n\u0004\u0008\u0009\u000f\r\u0006\u0001\u000c\u0000\u0002\u000b\u0007\u0005\u0003", Sigma[1], 0, 16);
		system.fpc_tcon_byte_array_from_string("\u000b\u0008\u000c\u0000\u0005\u0002\u000f\r\n\u000e\u0003\u0006\u0007\u0001\u0009\u0004", Sigma[2], 0, 16);
		system.fpc_tcon_byte_array_from_string("\u0007\u0009\u0003\u0001\r\u000c\u000b\u000e\u0002\u0006\u0005\n\u0004\u0000\u000f\u0008", Sigma[3], 0, 16);
		system.fpc_tcon_byte_array_from_string("\u0009\u0000\u0005\u0007\u0002\u0004\n\u000f\u000e\u0001\u000b\u000c\u0006\u0008\u0003\r", Sigma[4], 0, 16);
		system.fpc_tcon_byte_array_from_string("\u0002\u000c\u0006\n\u0000\u000b\u0008\u0003\u0004\r\u0007\u0005\u000f\u000e\u0001\u0009", Sigma[5], 0, 16);
		system.fpc_tcon_byte_array_from_string("\u000c\u0005\u0001\u000f\u000e\r\u0004\n\u0000\u0007\u0006\u0003\u0009\u0002\u0008\u000b", Sigma[6], 0, 16);
		system.fpc_tcon_byte_array_from_string("\r\u000b\u0007\u000e\u000c\u0001\u0003\u0009\u0005\u0000\u000f\u0004\u0008\u0006\u0002\n", Sigma[7], 0, 16);
		system.fpc_tcon_byte_array_from_string("\u0006\u000f\u000e\u0009\u000b\u0003\u0000\u0008\u000c\u0002\r\u0007\u0001\u0004\n\u0005", Sigma[8], 0, 16);
		system.fpc_tcon_byte_array_from_string("\n\u0002\u0008\u0004\u0007\u0006\u0001\u0005\u000f\u000b\u0009\u000e\u0003\u000c\r\u0000", Sigma[9], 0, 16);
		system.fpc_tcon_byte_array_from_string("\u0000\u0001\u0002\u0003\u0004\u0005\u0006\u0007\u0008\u0009\n\u000b\u000c\r\u000e\u000f", Sigma[10], 0, 16);
		system.fpc_tcon_byte_array_from_string("\u000e\n\u0004\u0008\u0009\u000f\r\u0006\u0001\u000c\u0000\u0002\u000b\u0007\u0005\u0003", Sigma[11], 0, 16);

	}

	static final int rotr32(int x, int n)
	{
		return x >>> n ^ x << (32 - n);
	}

	static final long rotr64(long x, long n)
	{
		return x >>> (int)n ^ x << (int)(64 - n);
	}

	static final int get32(byte[] p, int offset)
	{
		if (offset < 0 || ((p != null) ? p.length : 0) < offset + 3)
			throw new EObnoRixError(SIllegalParameters);

		return ((p[offset] & 0xFF) ^ (p[offset + 1] & 0xFF) << 8 ^ (p[offset + 2] & 0xFF) << 16 ^ (p[offset + 3] & 0xFF) << 24);
	}

	static final long get64(byte[] p, int offset)
	{
		if (offset < 0 || ((p != null) ? p.length : 0) < offset + 8)
			throw new EObnoRixError(SIllegalParameters);

		long low = ((p[offset + 0] & 0xFF) ^ (p[offset + 1] & 0xFF) << 8 ^ (p[offset + 2] & 0xFF) << 16 ^ (p[offset + 3] & 0xFF) << 24) & 0xFFFFFFFFL;
		long high = ((p[offset + 4] & 0xFF) ^ (p[offset + 5] & 0xFF) << 8 ^ (p[offset + 6] & 0xFF) << 16 ^ (p[offset + 7] & 0xFF) << 24) & 0xFFFFFFFFL;
		return high << 32 ^ low;
	}

	static final void gs(int a, int b, int c, int d, int x, int y, int[][] v)
	{
		v[0][a] = x + (v[0][a] + v[0][b]);
		v[0][d] = rotr32((v[0][d] ^ v[0][a]), 16);
		v[0][c] += v[0][d];
		v[0][b] = rotr32((v[0][b] ^ v[0][c]), 12);
		v[0][a] = y + (v[0][a] + v[0][b]);
		v[0][d] = rotr32((v[0][d] ^ v[0][a]), 8);
		v[0][c] += v[0][d];
		v[0][b] = rotr32((v[0][b] ^ v[0][c]), 7);
	}

	static final void gb(int a, int b, int c, int d, long x, long y, long[][] v)
	{
		v[0][a] = x + (v[0][a] + v[0][b]);
		v[0][d] = rotr64((v[0][d] ^ v[0][a]), 32);
		v[0][c] += v[0][d];
		v[0][b] = rotr64((v[0][b] ^ v[0][c]), 24);

		v[0][a] = y + (v[0][a] + v[0][b]);
		v[0][d] = rotr64((v[0][d] ^ v[0][a]), 16);
		v[0][c] += v[0][d];
		v[0][b] = rotr64((v[0][b] ^ v[0][c]), 63);
	}

	static final void blockBlake2S(final TBlake2SContext context, boolean isFinal)
	{
		int[] v = new int[0];
		int[] m = new int[0];
		int i;

		v = (int[])system.fpc_setlength_dynarr_generic(v, new int[16], false, true);
		m = (int[])system.fpc_setlength_dynarr_generic(m, new int[16], false, true);

		for ( i = 0; i <= 7; i++)
		{
			v[i] = context.H[i];
			v[i + 8] = IVS[i];
		}

		v[12] = context.T[0] ^ v[12];
		v[13] = context.T[1] ^ v[13];

		if (isFinal)
			v[14] = ~v[14] & 0xFFFFFFFF;

		for( i = 0; i <= 15; i++)
		{
			m[i] = get32(context.Buffer, i << 2);
		}

		for( i = 0; i <= 9; i++)
		{
			int[][] local0_1 = new int[1][];
			system.fpc_initialize_array_dynarr(local0_1, 0);
			local0_1[0] = v;
			gs(0, 4, 8, 12, m[Sigma[i][0] & 0xFF], m[Sigma[i][1] & 0xFF], local0_1);
			int[] local0 = local0_1[0];
			int[][] local1_1 = new int[1][];
			system.fpc_initialize_array_dynarr(local1_1, 0);
			local1_1[0] = local0;
			gs(1, 5, 9, 13, m[Sigma[i][2] & 0xFF], m[Sigma[i][3] & 0xFF], local1_1);
			int[] local1 = local1_1[0];
			int[][] local2_1 = new int[1][];
			system.fpc_initialize_array_dynarr(local2_1, 0);
			local2_1[0] = local1;
			gs(2, 6, 10, 14, m[Sigma[i][4] & 0xFF], m[Sigma[i][5] & 0xFF], local2_1);
			int[] local2 = local2_1[0];
			int[][] local3_1 = new int[1][];
			system.fpc_initialize_array_dynarr(local3_1, 0);
			local3_1[0] = local2;
			gs(3, 7, 11, 15, m[Sigma[i][6] & 0xFF], m[Sigma[i][7] & 0xFF], local3_1);
			int[] local3 = local3_1[0];
			int[][] local4_1 = new int[1][];
			system.fpc_initialize_array_dynarr(local4_1, 0);
			local4_1[0] = local3;
			gs(0, 5, 10, 15, m[Sigma[i][8] & 0xFF], m[Sigma[i][9] & 0xFF], local4_1);
			int[] local4 = local4_1[0];
			int[][] local5_1 = new int[1][];
			system.fpc_initialize_array_dynarr(local5_1, 0);
			local5_1[0] = local4;
			gs(1, 6, 11, 12, m[Sigma[i][10] & 0xFF], m[Sigma[i][11] & 0xFF], local5_1);
			int[] local5 = local5_1[0];
			int[][] local6_1 = new int[1][];
			system.fpc_initialize_array_dynarr(local6_1, 0);
			local6_1[0] = local5;
			gs(2, 7, 8, 13, m[Sigma[i][12] & 0xFF], m[Sigma[i][13] & 0xFF], local6_1);
			int[] local6 = local6_1[0];
			int[][] local7_1 = new int[1][];
			system.fpc_initialize_array_dynarr(local7_1, 0);
			local7_1[0] = local6;
			gs(3, 4, 9, 14, m[Sigma[i][14] & 0xFF], m[Sigma[i][15] & 0xFF], local7_1);
			v = local7_1[0];
		}

		for( i = 0; i <= 7; i++)
		{
			context.H[i] ^= v[i] ^ v[i + 8];
		}
	}

	static final void blockBlake2B(final TBlake2BContext context, boolean isFinal)
	{
		long[] v = new long[0];
		long[] m = new long[0];
		int i;

		v = (long[])system.fpc_setlength_dynarr_generic(v, new long[16], false, true);
		m = (long[])system.fpc_setlength_dynarr_generic(m, new long[16], false, true);

		for ( i = 0; i <= 7; i++)
		{
			v[i] = context.H[i];
			v[i + 8] = IVB[i];
		}

		v[12] = context.T[0] ^ v[12];
		v[13] = context.T[1] ^ v[13];

		if (isFinal)
			v[14] = ~v[14] & 0xFFFFFFFFFFFFFFFFL;

		for( i = 0; i <= 15; i++)
		{
			m[i] = get64(context.Buffer, i << 3);
		}

		for( i = 0; i <= 11; i++)
		{
			long[][] local0_1 = new long[1][];
			system.fpc_initialize_array_dynarr(local0_1, 0);
			local0_1[0] = v;
			gb(0, 4, 8, 12, m[Sigma[i][0] & 0xFF], m[Sigma[i][1] & 0xFF], local0_1);
			long[] local0 = local0_1[0];
			long[][] local1_1 = new long[1][];
			system.fpc_initialize_array_dynarr(local1_1, 0);
			local1_1[0] = local0;
			gb(1, 5, 9, 13, m[Sigma[i][2] & 0xFF], m[Sigma[i][3] & 0xFF], local1_1);
			long[] local1 = local1_1[0];
			long[][] local2_1 = new long[1][];
			system.fpc_initialize_array_dynarr(local2_1, 0);
			local2_1[0] = local1;
			gb(2, 6, 10, 14, m[Sigma[i][4] & 0xFF], m[Sigma[i][5] & 0xFF], local2_1);
			long[] local2 = local2_1[0];
			long[][] local3_1 = new long[1][];
			system.fpc_initialize_array_dynarr(local3_1, 0);
			local3_1[0] = local2;
			gb(3, 7, 11, 15, m[Sigma[i][6] & 0xFF], m[Sigma[i][7] & 0xFF], local3_1);
			long[] local3 = local3_1[0];
			long[][] local4_1 = new long[1][];
			system.fpc_initialize_array_dynarr(local4_1, 0);
			local4_1[0] = local3;
			gb(0, 5, 10, 15, m[Sigma[i][8] & 0xFF], m[Sigma[i][9] & 0xFF], local4_1);
			long[] local4 = local4_1[0];
			long[][] local5_1 = new long[1][];
			system.fpc_initialize_array_dynarr(local5_1, 0);
			local5_1[0] = local4;
			gb(1, 6, 11, 12, m[Sigma[i][10] & 0xFF], m[Sigma[i][11] & 0xFF], local5_1);
			long[] local5 = local5_1[0];
			long[][] local6_1 = new long[1][];
			system.fpc_initialize_array_dynarr(local6_1, 0);
			local6_1[0] = local5;
			gb(2, 7, 8, 13, m[Sigma[i][12] & 0xFF], m[Sigma[i][13] & 0xFF], local6_1);
			long[] local6 = local6_1[0];
			long[][] local7_1 = new long[1][];
			system.fpc_initialize_array_dynarr(local7_1, 0);
			local7_1[0] = local6;
			gb(3, 4, 9, 14, m[Sigma[i][14] & 0xFF], m[Sigma[i][15] & 0xFF], local7_1);
			v = local7_1[0];
		}

		for( i = 0; i <= 7; i++)
		{
			context.H[i] = context.H[i] ^ v[i] ^ v[i + 8];
		}
	}

	/**
	 * Initializes the BLAKE2S context.
	 * @param context BLAKE2 context.
	 * @param length Hash length, bytes.
	 * @param key Key for keyed hashing.
	 */
	public static final void initializeBlake2S(final TBlake2SContext context, int length, byte[] key)
	{
		int keyLen = (key != null) ? key.length : 0;

		if (length > 32 || keyLen > 32)
			throw new EObnoRixError(SIllegalParameters);

		if (((context.H != null) ? context.H.length : 0) != 8)
			context.H = (int[])system.fpc_setlength_dynarr_generic(context.H, new int[8], false, true);

		if (((context.T != null) ? context.T.length : 0) != 2)
			context.T = (int[])system.fpc_setlength_dynarr_generic(context.T, new int[2], false, true);

		for (int i = 0; i <= 7; i++)
		{
			context.H[i] = IVS[i];
		}

		context.H[0] = context.H[0] ^ 0x01010000 ^ (keyLen << 8) ^ length;

		context.BlockLen = 64;

		context.Buffer = (byte[])system.fpc_setlength_dynarr_generic(context.Buffer, new byte[context.BlockLen], false, true);

		context.T[0] = 0;
		context.T[1] = 0;

		context.BufSize = 0;
		context.HashLength = length;

		for (int i = keyLen; i <= context.BlockLen - 1; i++)
		{
			context.Buffer[i] = 0;
		}

		if (keyLen > 0)
		{
			hashBlake2S(context, key, 0, keyLen);
			context.BufSize = context.BlockLen;
		}
	}

	/**
	 * Calculates BLAKE2S hash for the passed data.
	 * @param context BLAKE2 context.
	 * @param data Data for hashing.
	 * @param offset Data offset.
	 * @param len Data length.
	 */
	public static final void hashBlake2S(final TBlake2SContext context, final byte[] data, int offset, int len)
	{
		int len1;
		int i;

		while (len != 0)
		{
			i = context.BufSize;
			len1 = (int)(SBUtils.min(context.BlockLen - i, len & 0xFFFFFFFFL));

			SBUtils.sbMove(data, offset, context.Buffer, context.BufSize, len1);
			context.BufSize = context.BufSize + len1;
			len = len - len1;

			if (context.BlockLen == context.BufSize)
			{
				if (len != 0)
				{
					i = context.BufSize;
					context.T[0] = context.T[0] + i;

					// unsigned comparison detects the counter carry
					if ((context.BufSize ^ 0x80000000) > (context.T[0] ^ 0x80000000))
						context.T[1]++;

					blockBlake2S(context, false);
					context.BufSize = 0;
				}
			}

			offset = offset + len1;
		}
	}

	public static final byte[] hashBlake2S(byte[] data, int offset, int len, int hashLength, byte[] key)
	{
		TBlake2SContext ctx = new TBlake2SContext();

		initializeBlake2S(ctx, hashLength, key);
		hashBlake2S(ctx, data, offset, len);
		return finalizeBlake2S(ctx);
	}

	/**
	 * Generates BLAKE2S hash.
	 * @param context BLAKE2 context.
	 * @return BLAKE2 hash value.
	 */
	public static final byte[] finalizeBlake2S(final TBlake2SContext context)
	{
		byte[] result;
		int i;

		result = new byte[0];

		context.T[0] = context.T[0] + context.BufSize;

		// unsigned comparison detects the counter carry
		if ((context.BufSize ^ 0x80000000) > (context.T[0] ^ 0x80000000))
			context.T[1]++;

		while (context.BlockLen > context.BufSize)
		{
			context.Buffer[context.BufSize] = 0;
			context.BufSize++;
		}

		blockBlake2S(context, true);
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[context.HashLength], false, true);

		for (i = 0; i <= context.HashLength - 1; i++)
		{
			result[i] = (byte)((context.H[i >>> 2] >>> ((i & 3) << 3)) & 0xFF);
		}

		return result;
	}

	/**
	 * Initializes the BLAKE2B context.
	 * @param context BLAKE2 context.
	 * @param length Hash length, bytes.
	 * @param key Key for keyed hashing.
	 */
	public static final void initializeBlake2B(final TBlake2BContext context, int length, byte[] key)
	{
		int keyLen = (key != null) ? key.length : 0;
		int i;

		if (length > 64 || keyLen > 64)
			throw new EObnoRixError(SIllegalParameters);

		if (((context.H != null) ? context.H.length : 0) != 8)
			context.H = (long[])system.fpc_setlength_dynarr_generic(context.H, new long[8], false, true);

		if (((context.T != null) ? context.T.length : 0) != 2)
			context.T = (long[])system.fpc_setlength_dynarr_generic(context.T, new long[2], false, true);

		for (i = 0; i <= 7; i++)
		{
			context.H[i] = IVB[i];
		}

		context.H[0] = context.H[0] ^ 0x01010000L ^ (keyLen << 8) ^ length;

		context.BlockLen = 128;
		context.Buffer = (byte[])system.fpc_setlength_dynarr_generic(context.Buffer, new byte[context.BlockLen], false, true);

		context.T[0] = 0;
		context.T[1] = 0;
		context.BufSize = 0;
		context.HashLength = length;

		for (i = keyLen; i <= context.BlockLen - 1; i++)
		{
			context.Buffer[i] = 0;
		}

		if (keyLen > 0)
		{
			hashBlake2B(context, key, 0, keyLen);
			context.BufSize = context.BlockLen;
		}
	}

	/**
	 * Calculates BLAKE2B hash for the passed data.
	 * @param context BLAKE2 context.
	 * @param data Data for hashing.
	 * @param offset Data offset.
	 * @param len Data length.
	 */
	public static final void hashBlake2B(final TBlake2BContext context, byte[] data, int offset, long len)
	{
		int i;
		long n;

		while (len != 0)
		{
			i = context.BufSize;
			n = SBUtils.min(context.BlockLen - i, len);

			SBUtils.sbMove(data, offset, context.Buffer, context.BufSize, (int)n);
			context.BufSize = context.BufSize + (int)n;
			len = len - n;

			if (context.BlockLen == context.BufSize)
			{
				if (len != 0)
				{
					i = context.BufSize;
					context.T[0] = context.T[0] + i;

					// unsigned comparison detects the counter carry
					if (((long)context.BufSize ^ 0x8000000000000000L) > (context.T[0] ^ 0x8000000000000000L))
						context.T[1]++;

					blockBlake2B(context, false);
					context.BufSize = 0;
				}
			}

			offset = offset + (int)n;
		}
	}

	/**
	 * Hashes the passed data with BLAKE2B.
	 */
	public static final byte[] hashBlake2B(byte[] data, int offset, long len, int hashLength, byte[] key)
	{
		TBlake2BContext ctx = new TBlake2BContext();

		initializeBlake2B(ctx, hashLength, key);
		hashBlake2B(ctx, data, offset, len);
		return finalizeBlake2B(ctx);
	}

	/**
	 * Generates BLAKE2B hash.
	 * @param context BLAKE2 context.
	 * @return BLAKE2 hash value.
	 */
	public static final byte[] finalizeBlake2B(final TBlake2BContext context)
	{
		byte[] result;
		int i;

		result = new byte[0];

		context.T[0] = context.T[0] + context.BufSize;

		// unsigned comparison detects the counter carry
		if (((long)context.BufSize ^ 0x8000000000000000L) > (context.T[0] ^ 0x8000000000000000L))
			context.T[1]++;

		while (context.BlockLen > context.BufSize)
		{
			context.Buffer[context.BufSize] = 0;
			context.BufSize++;
		}

		blockBlake2B(context, true);

		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[context.HashLength], false, true);

		for (i = 0; i <= context.HashLength - 1; i++)
		{
			result[i] = (byte)((context.H[i >>> 3] >>> ((i & 7) << 3)) & 0xFF);
		}

		return result;
	}

}
