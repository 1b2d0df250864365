package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The GOST 28147-89 block cipher that TElGOST builds its modes and MAC on: 64-bit blocks, a
 * 256-bit key as eight 32-bit words (fKey, little-endian from the key bytes) and eight 4-bit
 * substitution boxes. A block's halves are its two little-endian 32-bit words; a round adds a key
 * word to one half, substitutes each nibble i through box i, rotates left by 11 and XORs the
 * other half (f). Encryption takes the key words 0..7 three times and then 7..0; decryption the
 * reverse. The data routines keep a partial block in fTail (fTailLen bytes) until it is filled.
 */
public class TElGOSTBase extends TObject
{
	static {fpc_init_typed_consts_helper();};

	// the substitution boxes of the GOST R 34.11-94 test example, box 1 (lowest nibble) first
	static final byte[][] DefaultSBoxes = {
		{4, 10, 9, 2, 13, 8, 0, 14, 6, 11, 1, 12, 7, 15, 5, 3},
		{14, 11, 4, 12, 6, 13, 15, 10, 2, 3, 8, 1, 0, 7, 5, 9},
		{5, 8, 1, 13, 10, 3, 4, 2, 14, 15, 12, 7, 6, 0, 9, 11},
		{7, 13, 10, 1, 0, 8, 9, 15, 14, 4, 6, 12, 11, 2, 5, 3},
		{6, 12, 7, 1, 5, 15, 13, 8, 4, 10, 9, 14, 0, 3, 11, 2},
		{4, 11, 10, 0, 7, 2, 1, 13, 3, 6, 8, 5, 9, 12, 15, 14},
		{13, 11, 4, 1, 3, 15, 5, 9, 0, 10, 14, 7, 6, 8, 2, 12},
		{1, 15, 13, 0, 5, 7, 10, 4, 9, 2, 3, 14, 6, 11, 8, 12}};

	protected byte[][] fSBoxes;
	protected int[] fKey = new int[8];
	protected byte[] fTail = new byte[8];
	protected int fTailLen;

	public TElGOSTBase()
	{
		this(DefaultSBoxes);
	}

	// sBoxes: eight boxes of 16 entries, box 1 (for the lowest nibble) first
	public TElGOSTBase(byte[][] sBoxes)
	{
		fSBoxes = new byte[8][];
		for (int i = 0; i < 8; i++)
			fSBoxes[i] = SBUtils.cloneArray(sBoxes[i], 0, 16);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// the block size of the class: its getBlockSize__fpcvirtualclassmethod__
	protected static int getBlockSize(Class<? extends TElGOST> _class)
	{
		for (Class<?> c = _class; c != null; c = c.getSuperclass())
			try
			{
				java.lang.reflect.Method m = c.getDeclaredMethod("getBlockSize__fpcvirtualclassmethod__", Class.class);
				m.setAccessible(true);
				return (Integer) m.invoke(null, _class);
			}
			catch (NoSuchMethodException e)
			{
				// declared further up
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		throw new IllegalStateException("no block size for " + _class.getName());
	}

	public static void setLength_BA(Class<?> _class, byte[][] a, int newLength)
	{
		a[0] = java.util.Arrays.copyOf(a[0] == null ? new byte[0] : a[0], newLength);
	}

	// dst[0] becomes the first count bytes of src, zero-padded when src is shorter
	public static void copy_BA(Class<?> _class, byte[] src, byte[][] dst, int count)
	{
		dst[0] = java.util.Arrays.copyOf(src == null ? new byte[0] : src, count);
	}

	public static int buf_to_UInt(Class<?> _class, byte[] buf, int offset)
	{
		return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8 | (buf[offset + 2] & 0xFF) << 16 | (buf[offset + 3] & 0xFF) << 24;
	}

	public static void uInt_To_Buf(Class<?> _class, int value, byte[][] buf, int offset)
	{
		buf[0][offset] = (byte) value;
		buf[0][offset + 1] = (byte) (value >>> 8);
		buf[0][offset + 2] = (byte) (value >>> 16);
		buf[0][offset + 3] = (byte) (value >>> 24);
	}

	public byte[] getKey()
	{
		byte[][] key = {new byte[32]};
		for (int i = 0; i < 8; i++)
			uInt_To_Buf(getClass(), fKey[i], key, i * 4);
		return key[0];
	}

	// the first 32 bytes of value (zero-padded when shorter)
	public void setKey(byte[] value)
	{
		byte[][] key = new byte[1][];
		copy_BA(getClass(), value, key, 32);
		for (int i = 0; i < 8; i++)
			fKey[i] = buf_to_UInt(getClass(), key[0], i * 4);
	}

	// the round function on a half plus a key word
	protected final int f(int x)
	{
		int s = 0;
		for (int i = 0; i < 8; i++)
			s |= (fSBoxes[i][(x >>> (4 * i)) & 0xF] & 0xF) << (4 * i);
		return (s << 11) | (s >>> 21);
	}

	protected final void int_Encrypt(byte[] inbuf, int offset, byte[][] outbuf, int offsetout)
	{
		int n1 = buf_to_UInt(getClass(), inbuf, offset), n2 = buf_to_UInt(getClass(), inbuf, offset + 4);
		for (int r = 0; r < 31; r++)
		{
			int t = n1;
			n1 = n2 ^ f(n1 + fKey[r < 24 ? r & 7 : 31 - r]);
			n2 = t;
		}
		n2 ^= f(n1 + fKey[0]);
		uInt_To_Buf(getClass(), n1, outbuf, offsetout);
		uInt_To_Buf(getClass(), n2, outbuf, offsetout + 4);
	}

	protected final void int_Decrypt(byte[] inbuf, int offset, byte[][] outbuf, int offsetout)
	{
		int n1 = buf_to_UInt(getClass(), inbuf, offset), n2 = buf_to_UInt(getClass(), inbuf, offset + 4);
		for (int r = 0; r < 31; r++)
		{
			int t = n1;
			n1 = n2 ^ f(n1 + fKey[r < 8 ? r : (31 - r) & 7]);
			n2 = t;
		}
		n2 ^= f(n1 + fKey[0]);
		uInt_To_Buf(getClass(), n1, outbuf, offsetout);
		uInt_To_Buf(getClass(), n2, outbuf, offsetout + 4);
	}

	/**
	 * Converts len bytes from inbuf[offset] through proc, one 8-byte block at a time, into
	 * outbuf[0] from offout on; toread[0] is the count written. Bytes short of a block wait in
	 * fTail for the next call.
	 */
	protected final void convert_Data(byte[] inbuf, int offset, int len, byte[][] outbuf, int[] toread, int offout, boolean enc, TElBlockConvert_proc proc)
	{
		int out = 0;
		if (fTailLen > 0)
		{
			int n = Math.min(8 - fTailLen, len);
			System.arraycopy(inbuf, offset, fTail, fTailLen, n);
			fTailLen += n;
			offset += n;
			len -= n;
			if (fTailLen < 8)
			{
				toread[0] = 0;
				return;
			}
			proc.invoke(fTail, 0, outbuf, offout, enc);
			out = 8;
			fTailLen = 0;
		}
		for (; len >= 8; len -= 8, offset += 8, out += 8)
			proc.invoke(inbuf, offset, outbuf, offout + out, enc);
		System.arraycopy(inbuf, offset, fTail, 0, len);
		fTailLen = len;
		toread[0] = out;
	}

	// Takes len bytes from inbuf[offset] into proc, one 8-byte block at a time, as convert_Data.
	protected final void process_Data(byte[] inbuf, int offset, int len, TElBlockProcess_proc proc)
	{
		if (fTailLen > 0)
		{
			int n = Math.min(8 - fTailLen, len);
			System.arraycopy(inbuf, offset, fTail, fTailLen, n);
			fTailLen += n;
			offset += n;
			len -= n;
			if (fTailLen < 8)
				return;
			fTailLen = 0;
			proc.invoke(fTail, 0);
		}
		for (; len >= 8; len -= 8, offset += 8)
			proc.invoke(inbuf, offset);
		System.arraycopy(inbuf, offset, fTail, 0, len);
		fTailLen = len;
	}

	// Drops any partial block.
	public void reset()
	{
		fTailLen = 0;
	}

	public void clone(TElGOSTBase source)
	{
		fSBoxes = source.fSBoxes;
		fKey = source.fKey.clone();
		fTail = source.fTail.clone();
		fTailLen = source.fTailLen;
	}

	@Override
	public void Destroy()
	{
		java.util.Arrays.fill(fKey, 0);
		super.Destroy();
	}

}
