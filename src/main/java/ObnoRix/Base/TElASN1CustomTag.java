package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An ASN.1 element (DER/BER with definite lengths). The tag id is the whole identifier octet,
 * e.g. 0x30 for SEQUENCE, 0x02 for INTEGER, 0xA0 for [0] constructed.
 */
public abstract class TElASN1CustomTag extends TObject
{
	protected byte FTagId;

	static {fpc_init_typed_consts_helper();};

	public byte getTagId()
	{
		return FTagId;
	}

	public void setTagId(byte value)
	{
		FTagId = value;
	}

	public abstract boolean getIsConstrained();

	/** True when the identifier octet is tagId and the element is (not) constructed as given. */
	public boolean checkType(byte tagId, boolean constrained)
	{
		return FTagId == tagId && getIsConstrained() == constrained;
	}

	/** The encoded content octets (without identifier and length). */
	protected abstract byte[] encodeContent();

	/** The whole encoding: identifier, definite length and content. */
	public byte[] saveToBuffer()
	{
		byte[] content = encodeContent();
		byte id = getIsConstrained() ? (byte) (FTagId | 0x20) : FTagId;
		return SBUtils.sbConcatArrays(SBUtils.sbConcatArrays(id, encodeLength(content.length)), content);
	}

	/**
	 * Writes the encoding to buffer[0]. When the buffer (of size[0] bytes) is too small, only
	 * size[0] is set to the size needed and the result is false.
	 */
	public boolean saveToBuffer(byte[][] buffer, int[] size)
	{
		byte[] enc = saveToBuffer();
		if (buffer[0] == null || size[0] < enc.length || buffer[0].length < enc.length)
		{
			size[0] = enc.length;
			return false;
		}
		SBUtils.sbMove(enc, 0, buffer[0], 0, enc.length);
		size[0] = enc.length;
		return true;
	}

	static byte[] encodeLength(int len)
	{
		if (len < 0x80)
			return new byte[]{(byte) len};
		int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
		byte[] r = new byte[n + 1];
		r[0] = (byte) (0x80 | n);
		for (int i = 0; i < n; i++)
			r[n - i] = (byte) (len >>> (8 * i));
		return r;
	}

	/**
	 * Reads the elements in buffer[offset..offset+size) into parent; false if they are not a
	 * well-formed sequence of definite-length elements.
	 */
	static boolean parseElements(byte[] buffer, int offset, int size, TElASN1ConstrainedTag parent)
	{
		int end = offset + size;
		int pos = offset;
		while (pos < end)
		{
			byte id = buffer[pos++];
			if ((id & 0x1F) == 0x1F || pos >= end)
				return false;
			int len = buffer[pos++] & 0xff;
			if (len >= 0x80)
			{
				int n = len & 0x7F;
				if (n == 0 || n > 4 || pos + n > end)
					return false;
				len = 0;
				for (int i = 0; i < n; i++)
					len = len << 8 | buffer[pos++] & 0xff;
			}
			if (len < 0 || len > end - pos)
				return false;
			if ((id & 0x20) != 0)
			{
				TElASN1ConstrainedTag child = new TElASN1ConstrainedTag();
				child.FTagId = id;
				if (!parseElements(buffer, pos, len, child))
					return false;
				parent.FFields.add(child);
			}
			else
			{
				TElASN1SimpleTag child = new TElASN1SimpleTag();
				child.FTagId = id;
				child.FContent = SBUtils.cloneArray(buffer, pos, len);
				parent.FFields.add(child);
			}
			pos += len;
		}
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
