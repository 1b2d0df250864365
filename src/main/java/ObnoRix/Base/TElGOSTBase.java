package ObnoRix.Base;

import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.freepascal.rtl.TObject;

/**
 * The GOST 28147-89 block cipher (8-byte blocks, 32-byte key as eight little-endian words, 32
 * rounds of f(x) = (S(x)) <<< 11) and the buffering of data into blocks that the modes and the
 * MAC of its subclasses run on. The S-box is given as eight rows of 16 values (row i replaces the
 * i-th lowest nibble); without one it is the CryptoPro-A S-box (RFC 4357).
 */
public class TElGOSTBase extends TObject
{
	protected int[] fKey = new int[8];
	protected byte[] fSBox = new byte[128];
	protected byte[] fTail = new byte[8];
	protected int fTailLen;

	public TElGOSTBase()
	{
		super();
		fSBox = GOST28147Engine.getSBox("E-A");
	}

	public TElGOSTBase(byte[][] sbox)
	{
		super();
		if (sbox == null || sbox.length < 8)
			fSBox = GOST28147Engine.getSBox("E-A");
		else
			for (int i = 0; i < 8; i++)
				for (int j = 0; j < 16; j++)
					fSBox[i * 16 + j] = sbox[i][j];
	}

	/** The round function: the S-boxes on the eight nibbles, then a rotation left by 11 bits. */
	protected int f(int x)
	{
		int r = 0;
		for (int i = 0; i < 8; i++)
			r |= (fSBox[i * 16 + ((x >>> (4 * i)) & 0xF)] & 0xF) << (4 * i);
		return r << 11 | r >>> 21;
	}

	protected void int_Encrypt(byte[] input, int offset, byte[][] output, int outOffset)
	{
		crypt(input, offset, output, outOffset, true);
	}

	protected void int_Decrypt(byte[] input, int offset, byte[][] output, int outOffset)
	{
		crypt(input, offset, output, outOffset, false);
	}

	private void crypt(byte[] input, int offset, byte[][] output, int outOffset, boolean encrypt)
	{
		int n1 = buf_to_UInt(getClass(), input, offset);
		int n2 = buf_to_UInt(getClass(), input, offset + 4);
		for (int round = 0; round < 31; round++)
		{
			int k = encrypt ? (round < 24 ? round % 8 : 7 - round % 8) : (round < 8 ? round : 7 - round % 8);
			int t = n1;
			n1 = n2 ^ f(n1 + fKey[k]);
			n2 = t;
		}
		n2 ^= f(n1 + fKey[0]);
		uInt_To_Buf(getClass(), n1, output, outOffset);
		uInt_To_Buf(getClass(), n2, output, outOffset + 4);
	}

	public byte[] getKey()
	{
		byte[][] r = {new byte[32]};
		for (int i = 0; i < 8; i++)
			uInt_To_Buf(getClass(), fKey[i], r, 4 * i);
		return r[0];
	}

	public void setKey(byte[] value)
	{
		for (int i = 0; i < 8; i++)
			fKey[i] = buf_to_UInt(getClass(), value, 4 * i);
	}

	/** Drops any buffered partial block. */
	public void reset()
	{
		fTail = new byte[8];
		fTailLen = 0;
	}

	public void clone(TElGOSTBase source)
	{
		fKey = source.fKey.clone();
		fSBox = source.fSBox.clone();
		fTail = source.fTail.clone();
		fTailLen = source.fTailLen;
	}

	@Override
	public void Destroy()
	{
		java.util.Arrays.fill(fKey, 0);
		super.Destroy();
	}

	/** The block size of the class, through its getBlockSize__fpcvirtualclassmethod__. */
	protected static int getBlockSize(Object cls)
	{
		Object r = TElBuiltInPublicKeyCrypto.classMethod(cls, "getBlockSize", new Class<?>[0], new Object[0], null, TElGOSTBase.class);
		return r != null ? (Integer) r : 8;
	}

	/** The little-endian 32-bit word at buffer[offset]. */
	public static int buf_to_UInt(Class<?> cls, byte[] buffer, int offset)
	{
		return SBUtils.getDWordLEFromByteArray(buffer, offset);
	}

	public static void uInt_To_Buf(Class<?> cls, int value, byte[][] buffer, int offset)
	{
		SBUtils.getByteArrayFromDWordLE(value, buffer[0], offset);
	}

	/** Sets dest[0] to count bytes: the first count of source, zero-filled. */
	public static void copy_BA(Class<?> cls, byte[] source, byte[][] dest, int count)
	{
		byte[] r = new byte[count];
		SBUtils.sbMove(source, 0, r, 0, Math.min(count, source != null ? source.length : 0));
		dest[0] = r;
	}

	/** Sets the array to length count, keeping what fits. */
	public static void setLength_BA(Class<?> cls, byte[][] array, int count)
	{
		copy_BA(cls, array[0], array, count);
	}

	/**
	 * Converts the data block by block, keeping a last partial block for the next call; outRead
	 * gets the number of bytes written to output[0] from outOffset (which grows as needed).
	 */
	protected void convert_Data(byte[] input, int offset, int count, byte[][] output, int[] outRead, int outOffset, boolean encrypt, TElBlockConvert_proc convert)
	{
		int total = (fTailLen + count) / 8 * 8;
		if (output[0] == null || output[0].length < outOffset + total)
		{
			byte[] n = new byte[outOffset + total];
			if (output[0] != null)
				SBUtils.sbMove(output[0], 0, n, 0, Math.min(output[0].length, n.length));
			output[0] = n;
		}
		int[] written = {0};
		blocks(input, offset, count, (block, blockOffset) -> {
			convert.invoke(block, blockOffset, output, outOffset + written[0], encrypt);
			written[0] += 8;
		});
		outRead[0] = written[0];
	}

	/** Runs process on each complete block of the data, keeping a last partial block for the next call. */
	protected void process_Data(byte[] input, int offset, int count, TElBlockProcess_proc process)
	{
		blocks(input, offset, count, process::invoke);
	}

	private interface BlockAction
	{
		void run(byte[] block, int offset);
	}

	private void blocks(byte[] input, int offset, int count, BlockAction action)
	{
		int pos = offset, end = offset + count;
		if (fTailLen > 0)
		{
			int n = Math.min(8 - fTailLen, count);
			System.arraycopy(input, pos, fTail, fTailLen, n);
			fTailLen += n;
			pos += n;
			if (fTailLen < 8)
				return;
			action.run(fTail, 0);
			fTailLen = 0;
		}
		for (; end - pos >= 8; pos += 8)
			action.run(input, pos);
		fTailLen = end - pos;
		System.arraycopy(input, pos, fTail, 0, fTailLen);
	}
}
