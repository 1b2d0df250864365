package ObnoRix.Base;

/**
 * Conversions between property values and the byte buffers crypto providers pass them in:
 * integers big-endian, booleans as one byte (1 = true), pointers and handles as 8 bytes.
 */
public final class SBCryptoProvUtils
{
	public static byte[] getBufferFromInteger(int value)
	{
		return SBUtils.getBytes32(value);
	}

	public static byte[] getBufferFromInt64(long value)
	{
		return SBUtils.getBytes64(value);
	}

	public static byte[] getBufferFromBool(boolean value)
	{
		return new byte[]{(byte) (value ? 1 : 0)};
	}

	public static byte[] getBufferFromPointer(long value)
	{
		return SBUtils.getBytes64(value);
	}

	/** The big-endian number in the buffer (its last 4 bytes), or def when the buffer is empty. */
	public static int getIntegerPropFromBuffer(byte[] value, int def)
	{
		if (value == null || value.length == 0)
			return def;
		int r = 0;
		for (int i = Math.max(0, value.length - 4); i < value.length; i++)
			r = r << 8 | value[i] & 0xff;
		return r;
	}

	public static long getInt64PropFromBuffer(byte[] value, long def)
	{
		if (value == null || value.length == 0)
			return def;
		long r = 0;
		for (int i = Math.max(0, value.length - 8); i < value.length; i++)
			r = r << 8 | value[i] & 0xff;
		return r;
	}

	public static boolean getBoolFromBuffer(byte[] value, boolean def)
	{
		if (value == null || value.length == 0)
			return def;
		return value[0] != 0;
	}

	public static long getPointerFromBuffer(byte[] value)
	{
		return getInt64PropFromBuffer(value, 0L);
	}

	/**
	 * The effective key length (in bits; 0 if the parameters give none) and the IV in the
	 * parameters of a CBC cipher: an OCTET STRING IV, or for RC2 the RFC 2268 SEQUENCE
	 * { version INTEGER OPTIONAL, iv OCTET STRING }.
	 */
	public static void extractSymmetricCipherParams(byte[] algOID, byte[] algParams, int[] keyLen, byte[][] iv)
	{
		keyLen[0] = 0;
		iv[0] = SBUtils.emptyArray();
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		if (!tag.loadFromBuffer(algParams) || tag.getCount() != 1)
			return;
		TElASN1CustomTag root = tag.getField(0);
		if (root.checkType((byte) 4, false))
			iv[0] = ((TElASN1SimpleTag) root).getContent();
		else if (root.checkType((byte) 48, true))
		{
			TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) root;
			for (int i = 0; i < seq.getCount(); i++)
			{
				TElASN1CustomTag f = seq.getField(i);
				if (f.checkType((byte) 2, false))
				{
					int version = getIntegerPropFromBuffer(((TElASN1SimpleTag) f).getContent(), 0);
					keyLen[0] = rc2EffectiveBits(version);
				}
				else if (f.checkType((byte) 4, false))
					iv[0] = ((TElASN1SimpleTag) f).getContent();
			}
		}
	}

	// RFC 2268: the parameter version gives the effective key bits (160: 40, 120: 64, 58: 128;
	// values from 256 on are the bits themselves).
	static int rc2EffectiveBits(int version)
	{
		switch (version)
		{
			case 160 : return 40;
			case 120 : return 64;
			case 58 : return 128;
			default : return version >= 256 ? version : 32;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
