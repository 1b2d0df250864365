package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRabbit {

	// consts
	static long WORDMASK = 0xffffffffL;
	static long WORDSIZE = 0x100000000L;
	static int[] counterSystemTable;

	static {

		String tableData = "\u4d34\ud34d\ud34d\u34d3\u34d3\u4d34\u4d34\ud34d\ud34d\u34d3\u34d3\u4d34\u4d34\ud34d\ud34d\u34d3";

		counterSystemTable = new int[8];

		system.fpc_tcon_cardinal_array_from_string(tableData, counterSystemTable, 0, 8);
	}

	static final void _Rabbit_CounterSystem(Rabbit_Instance instance) {

		int i = 255;

		do {
			i = i + 1 & 255;

			long carry = (long) instance.Carry & 255L;
			long counter = (long) instance.C[i] & 4294967295L;
			long constant = (long) counterSystemTable[i] & 4294967295L;
			long sum = constant + counter + carry;

			// unsigned comparison: the carry is set when the sum overflows 32 bits
			if ((-9223372036854775808L ^ WORDSIZE) > (-9223372036854775808L ^ sum)) {
				instance.Carry = 0;
			} else {
				instance.Carry = 1;
			}

			instance.C[i] = (int) (WORDMASK & sum);
		} while (i < 7);

	}

	public static final int $_Rabbit_NextState$109$g_Function($SBRabbit$$_fpc_nestedvars$25 nested, int x, int c) {

		long xValue = (long) x & 4294967295L;
		long cValue = (long) c & 4294967295L;
		long u = system.fpc_mod_qword(WORDSIZE, xValue + cValue);
		long square = u * u;
		long mask = WORDMASK;
		long lowBits = square & mask;
		int low = (int) lowBits;
		long shifted = square >>> 32;
		long highBits = shifted & mask;
		int high = (int) highBits;
		return low ^ high;
	}

	static final void _Rabbit_NextState(Rabbit_Instance instance) {

		$SBRabbit$$_fpc_nestedvars$25 nested = new $SBRabbit$$_fpc_nestedvars$25();
		int[] g = new int[8];

		int i = -1;
		do {
			i = i + 1;
			g[i] = $_Rabbit_NextState$109$g_Function(nested, instance.X[i], instance.C[i]);
		} while (i < 7);

		long modulus0 = WORDSIZE;
		byte shift16 = 16;
		long rotA0 = (long) $_Rabbit_NextState$109$rrl(nested, g[6], (byte) shift16) & 4294967295L;
		long rotB = (long) $_Rabbit_NextState$109$rrl(nested, g[7], (byte) shift16) & 4294967295L;
		long current = (long) g[0] & 4294967295L;
		int x0 = (int) system.fpc_mod_qword(modulus0, current + rotB + rotA0);
		instance.X[0] = x0;
		long modulus1 = WORDSIZE;
		byte shift8 = 8;
		long rot1 = (long) $_Rabbit_NextState$109$rrl(nested, g[0], (byte) shift8) & 4294967295L;
		long current1 = (long) g[1] & 4294967295L;
		long sum1 = current1 + rot1;
		long previous1 = (long) g[7] & 4294967295L;
		int x1 = (int) system.fpc_mod_qword(modulus1, previous1 + sum1);
		instance.X[1] = x1;
		long modulus2 = WORDSIZE;
		shift16 = 16;
		long rotA2 = (long) $_Rabbit_NextState$109$rrl(nested, g[0], (byte) shift16) & 4294967295L;
		rotB = (long) $_Rabbit_NextState$109$rrl(nested, g[1], (byte) shift16) & 4294967295L;
		current = (long) g[2] & 4294967295L;
		int x2 = (int) system.fpc_mod_qword(modulus2, current + rotB + rotA2);
		instance.X[2] = x2;
		long modulus3 = WORDSIZE;
		shift8 = 8;
		long rot3 = (long) $_Rabbit_NextState$109$rrl(nested, g[2], (byte) shift8) & 4294967295L;
		long current3 = (long) g[3] & 4294967295L;
		long sum3 = current3 + rot3;
		long previous3 = (long) g[1] & 4294967295L;
		int x3 = (int) system.fpc_mod_qword(modulus3, previous3 + sum3);
		instance.X[3] = x3;
		long modulus4 = WORDSIZE;
		shift16 = 16;
		long rotA4 = (long) $_Rabbit_NextState$109$rrl(nested, g[2], (byte) shift16) & 4294967295L;
		rotB = (long) $_Rabbit_NextState$109$rrl(nested, g[3], (byte) shift16) & 4294967295L;
		current = (long) g[4] & 4294967295L;
		int x4 = (int) system.fpc_mod_qword(modulus4, current + rotB + rotA4);
		instance.X[4] = x4;
		long modulus5 = WORDSIZE;
		shift8 = 8;
		long rot5 = (long) $_Rabbit_NextState$109$rrl(nested, g[4], (byte) shift8) & 4294967295L;
		long current5 = (long) g[5] & 4294967295L;
		long sum5 = current5 + rot5;
		long previous5 = (long) g[3] & 4294967295L;
		int x5 = (int) system.fpc_mod_qword(modulus5, previous5 + sum5);
		instance.X[5] = x5;
		long modulus6 = WORDSIZE;
		shift16 = 16;
		long rotA6 = (long) $_Rabbit_NextState$109$rrl(nested, g[4], (byte) shift16) & 4294967295L;
		rotB = (long) $_Rabbit_NextState$109$rrl(nested, g[5], (byte) shift16) & 4294967295L;
		current = (long) g[6] & 4294967295L;
		int x6 = (int) system.fpc_mod_qword(modulus6, current + rotB + rotA6);
		instance.X[6] = x6;
		long modulus7 = WORDSIZE;
		shift8 = 8;
		long rot7 = (long) $_Rabbit_NextState$109$rrl(nested, g[6], (byte) shift8) & 4294967295L;
		long current7 = (long) g[7] & 4294967295L;
		long sum7 = current7 + rot7;
		long previous7 = (long) g[5] & 4294967295L;
		int x7 = (int) system.fpc_mod_qword(modulus7, previous7 + sum7);
		instance.X[7] = x7;

	}

	public static final void $rabbit_Cipher$97$extract($SBRabbit$$_fpc_nestedvars$17 nested, Rabbit_Instance instance,
			byte[] source, byte[][] dest, int offset) {

		int key0 = (instance.X[5] >>> 16 ^ instance.X[0] & '\uffff') & 255;
		byte srcByte = source[offset];
		int outByte = (key0 ^ srcByte & 255) & 255;
		dest[0][offset] = (byte) outByte;
		int key1 = (instance.X[5] >>> 16 ^ instance.X[0] & '\uffff') >>> 8 & 255;
		int pos1 = offset + 1;
		srcByte = source[pos1];
		outByte = (key1 ^ srcByte & 255) & 255;
		dest[0][pos1] = (byte) outByte;
		int key2 = (instance.X[3] & '\uffff' ^ instance.X[0] >>> 16) & 255;
		int pos2 = offset + 2;
		srcByte = source[pos2];
		outByte = (key2 ^ srcByte & 255) & 255;
		dest[0][pos2] = (byte) outByte;
		int key3 = (instance.X[3] & '\uffff' ^ instance.X[0] >>> 16) >>> 8 & 255;
		int pos3 = offset + 3;
		srcByte = source[pos3];
		outByte = (key3 ^ srcByte & 255) & 255;
		dest[0][pos3] = (byte) outByte;
		int key4 = (instance.X[7] >>> 16 ^ instance.X[2] & '\uffff') & 255;
		int pos4 = offset + 4;
		srcByte = source[pos4];
		outByte = (key4 ^ srcByte & 255) & 255;
		dest[0][pos4] = (byte) outByte;
		int key5 = (instance.X[7] >>> 16 ^ instance.X[2] & '\uffff') >>> 8 & 255;
		int pos5 = offset + 5;
		srcByte = source[pos5];
		outByte = (key5 ^ srcByte & 255) & 255;
		dest[0][pos5] = (byte) outByte;
		int key6 = (instance.X[5] & '\uffff' ^ instance.X[2] >>> 16) & 255;
		int pos6 = offset + 6;
		srcByte = source[pos6];
		outByte = (key6 ^ srcByte & 255) & 255;
		dest[0][pos6] = (byte) outByte;
		int key7 = (instance.X[5] & '\uffff' ^ instance.X[2] >>> 16) >>> 8 & 255;
		int pos7 = offset + 7;
		srcByte = source[pos7];
		outByte = (key7 ^ srcByte & 255) & 255;
		dest[0][pos7] = (byte) outByte;
		int key8 = (instance.X[1] >>> 16 ^ instance.X[4] & '\uffff') & 255;
		int pos8 = offset + 8;
		srcByte = source[pos8];
		outByte = (key8 ^ srcByte & 255) & 255;
		dest[0][pos8] = (byte) outByte;
		int key9 = (instance.X[1] >>> 16 ^ instance.X[4] & '\uffff') >>> 8 & 255;
		int pos9 = offset + 9;
		srcByte = source[pos9];
		outByte = (key9 ^ srcByte & 255) & 255;
		dest[0][pos9] = (byte) outByte;
		int key10 = (instance.X[7] & '\uffff' ^ instance.X[4] >>> 16) & 255;
		int pos10 = offset + 10;
		srcByte = source[pos10];
		outByte = (key10 ^ srcByte & 255) & 255;
		dest[0][pos10] = (byte) outByte;
		int key11 = (instance.X[7] & '\uffff' ^ instance.X[4] >>> 16) >>> 8 & 255;
		int pos11 = offset + 11;
		srcByte = source[pos11];
		outByte = (key11 ^ srcByte & 255) & 255;
		dest[0][pos11] = (byte) outByte;
		int key12 = (instance.X[3] >>> 16 ^ instance.X[6] & '\uffff') & 255;
		int pos12 = offset + 12;
		srcByte = source[pos12];
		outByte = (key12 ^ srcByte & 255) & 255;
		dest[0][pos12] = (byte) outByte;
		int key13 = (instance.X[3] >>> 16 ^ instance.X[6] & '\uffff') >>> 8 & 255;
		int pos13 = offset + 13;
		srcByte = source[pos13];
		outByte = (key13 ^ srcByte & 255) & 255;
		dest[0][pos13] = (byte) outByte;
		int key14 = (instance.X[1] & '\uffff' ^ instance.X[6] >>> 16) & 255;
		int pos14 = offset + 14;
		srcByte = source[pos14];
		outByte = (key14 ^ srcByte & 255) & 255;
		dest[0][pos14] = (byte) outByte;
		int key15 = (instance.X[1] & '\uffff' ^ instance.X[6] >>> 16) >>> 8 & 255;
		int pos15 = offset + 15;
		srcByte = source[pos15];
		outByte = (key15 ^ srcByte & 255) & 255;
		dest[0][pos15] = (byte) outByte;

	}

	public static final void rabbit_Cipher(Rabbit_Context context, byte[] source, byte[][] dest) {
		try {
			$SBRabbit$$_fpc_nestedvars$17 nested = new $SBRabbit$$_fpc_nestedvars$17();
			SBUtils.intCheckB();

			byte[] destData = dest[0];

			int destLength = destData != null ? destData.length : '\u0000';

			byte[] sourceData = source;

			int sourceLength = sourceData != null ? sourceData.length : '\u0000';

			if (sourceLength != destLength) {
				throw new Exception("Source and Destination data vectors must have the same size!");
			} else {
				destData = dest[0];

				int remainder = (destData != null ? destData.length : '\u0000') % 16;

				if (remainder != '\u0000') {
					throw new Exception("Destination data vector must have length based on 16!");
				} else {
					destData = dest[0];

					int blockCount = (destData != null ? destData.length : '\u0000') >>> 4;

					if (blockCount >= 1) {
						int block = 0;

						do {
							++block;
							_Rabbit_CounterSystem(context.Rabbit);
							_Rabbit_NextState(context.Rabbit);
							Rabbit_Instance instance = context.Rabbit;
							byte[][] destRef = new byte[1][];
							system.fpc_initialize_array_dynarr(destRef, 0);
							destRef[0] = dest[0];
							$rabbit_Cipher$97$extract(nested, instance, source, destRef, block - 1 << 4);
							dest[0] = destRef[0];
						} while (blockCount > block);

					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public static final void $rabbit_IVInit$94$keyIVInit($SBRabbit$$_fpc_nestedvars$16 nested, Rabbit_Instance instance,
			byte[] iv) {

		int word = (iv[1] & 255) << 8;
		word = iv[0] & 255 | word;
		word = (iv[2] & 255) << 16 | word;
		word = (iv[3] & 255) << 24 | word;
		instance.C[0] = word ^ instance.C[0];

		word = (iv[3] & 255) << 8;
		word = iv[2] & 255 | word;
		word = (iv[6] & 255) << 16 | word;
		word = (iv[7] & 255) << 24 | word;
		instance.C[1] = word ^ instance.C[1];

		word = (iv[5] & 255) << 8;
		word = iv[4] & 255 | word;
		word = (iv[6] & 255) << 16 | word;
		word = (iv[7] & 255) << 24 | word;
		instance.C[2] = word ^ instance.C[2];

		word = (iv[1] & 255) << 8;
		word = iv[0] & 255 | word;
		word = (iv[4] & 255) << 16 | word;
		word = (iv[5] & 255) << 24 | word;
		instance.C[3] = word ^ instance.C[3];

		word = (iv[1] & 255) << 8;
		word = iv[0] & 255 | word;
		word = (iv[2] & 255) << 16 | word;
		word = (iv[3] & 255) << 24 | word;
		instance.C[4] = word ^ instance.C[4];

		word = (iv[3] & 255) << 8;
		word = iv[2] & 255 | word;
		word = (iv[6] & 255) << 16 | word;
		word = (iv[7] & 255) << 24 | word;
		instance.C[5] = word ^ instance.C[5];

		word = (iv[5] & 255) << 8;
		word = iv[4] & 255 | word;
		word = (iv[6] & 255) << 16 | word;
		word = (iv[7] & 255) << 24 | word;
		instance.C[6] = word ^ instance.C[6];

		word = (iv[1] & 255) << 8;
		word = iv[0] & 255 | word;
		word = (iv[4] & 255) << 16 | word;
		word = (iv[5] & 255) << 24 | word;
		instance.C[7] = word ^ instance.C[7];

	}

	public static final void rabbit_IVInit(Rabbit_Context context, byte[] iv) {
		try {
			$SBRabbit$$_fpc_nestedvars$16 nested = new $SBRabbit$$_fpc_nestedvars$16();

			int round = 0;
			int ivLength = iv != null ? iv.length : '\u0000';

			if (ivLength != 16) {
				throw new Exception("IV-Key must be 16-bytes!");
			} else {
				int i = 255;

				do {
					i = i + 1 & 255;
					context.Rabbit.X[i] = context.Rabbit_Master.X[i];
					context.Rabbit.C[i] = context.Rabbit_Master.C[i];
				} while (i < 7);

				context.Rabbit.Carry = (byte) (context.Rabbit_Master.Carry & 255);
				$rabbit_IVInit$94$keyIVInit(nested, context.Rabbit, iv);

				do {
					round = round + 1 & 255;
					_Rabbit_CounterSystem(context.Rabbit);
					_Rabbit_NextState(context.Rabbit);
				} while (round < 4);

			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public static final void $rabbit_Init$91$keyInit($SBRabbit$$_fpc_nestedvars$14 nested, Rabbit_Instance instance) {

		int i = 255;

		do {
			i = i + 1 & 255;
			int word = i % 2;
			if (word != 1) {
				word = (instance.K[(i + 1) % 8] << 16 | instance.K[i]) & -1;
				instance.X[i] = word;
				word = (instance.K[(i + 4) % 8] << 16 | instance.K[(i + 5) % 8]) & -1;
				instance.C[i] = word;
			} else {
				word = (instance.K[(i + 5) % 8] << 16 | instance.K[(i + 4) % 8]) & -1;
				instance.X[i] = word;
				word = (instance.K[i] << 16 | instance.K[(i + 1) % 8]) & -1;
				instance.C[i] = word;
			}

		} while (i < 7);

	}

	public static final void rabbit_Init(Rabbit_Context context, byte[] key) {
		try {
			$SBRabbit$$_fpc_nestedvars$14 nested = new $SBRabbit$$_fpc_nestedvars$14();

			int round = 0;
			int keyLength = key != null ? key.length : '\u0000';

			if (keyLength != 16) {
				throw new Exception("Key must be 16-bytes!");
			} else {
				SBUtils.intCheckA();
				int i = 255;

				do {
					i = i + 1 & 255;
					int high = (key[(i << 1) + 1] & 255) << 8;
					context.Rabbit.K[i] = (key[(i << 1)] & 255) | high;
				} while (i < 7);

				context.Rabbit.Carry = 0;
				$rabbit_Init$91$keyInit(nested, context.Rabbit);

				do {
					round = round + 1 & 255;
					_Rabbit_CounterSystem(context.Rabbit);
					_Rabbit_NextState(context.Rabbit);
				} while (round < 4);

				i = 255;

				do {
					i = i + 1 & 255;
					int counter = context.Rabbit.X[(i + 4) % 8] ^ context.Rabbit.C[i];
					context.Rabbit.C[i] = counter;
				} while (i < 7);

				i = 255;

				do {
					i = i + 1 & 255;
					context.Rabbit_Master.X[i] = context.Rabbit.X[i];
					context.Rabbit_Master.C[i] = context.Rabbit.C[i];
				} while (i < 7);

				context.Rabbit_Master.Carry = (byte) (context.Rabbit.Carry & 255);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public static final int $_Rabbit_NextState$109$rrl($SBRabbit$$_fpc_nestedvars$25 nested, int value, byte count) {

		int shift = count & 255;
		return value << shift | value >>> 32 - shift;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
