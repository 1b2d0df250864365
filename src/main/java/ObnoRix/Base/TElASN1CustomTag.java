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
	 * well-formed sequence of elements (constructed ones may have indefinite length).
	 */
	static boolean parseElements(byte[] buffer, int offset, int size, TElASN1ConstrainedTag parent)
	{
		int end = offset + size;
		int pos = offset;
		while (pos < end)
		{
			pos = parseElement(buffer, pos, end, parent);
			if (pos < 0)
				return false;
		}
		return true;
	}

	/**
	 * Reads the element at pos (not past end) into parent, noting where it lies in the buffer;
	 * returns the position after it, or -1 when it is malformed.
	 */
	static int parseElement(byte[] buffer, int pos, int end, TElASN1ConstrainedTag parent)
	{
		int start = pos;
		byte id = buffer[pos++];
		if ((id & 0x1F) == 0x1F || pos >= end)
			return -1;
		int len = buffer[pos++] & 0xff;
		boolean indefinite = len == 0x80;
		if (indefinite)
		{
			if ((id & 0x20) == 0)
				return -1;
		}
		else if (len > 0x80)
		{
			int n = len & 0x7F;
			if (n > 4 || pos + n > end)
				return -1;
			len = 0;
			for (int i = 0; i < n; i++)
				len = len << 8 | buffer[pos++] & 0xff;
		}
		if (!indefinite && (len < 0 || len > end - pos))
			return -1;
		TElASN1CustomTag child;
		if ((id & 0x20) != 0)
		{
			TElASN1ConstrainedTag c = new TElASN1ConstrainedTag();
			if (indefinite)
			{
				while (true)
				{
					if (pos + 2 > end)
						return -1;
					if (buffer[pos] == 0 && buffer[pos + 1] == 0)
					{
						pos += 2;
						break;
					}
					pos = parseElement(buffer, pos, end, c);
					if (pos < 0)
						return -1;
				}
			}
			else
			{
				if (!parseElements(buffer, pos, len, c))
					return -1;
				pos += len;
			}
			child = c;
		}
		else
		{
			TElASN1SimpleTag c = new TElASN1SimpleTag();
			c.FContent = SBUtils.cloneArray(buffer, pos, len);
			pos += len;
			child = c;
		}
		child.FTagId = id;
		child.FTagOffset = start;
		child.FTagSize = pos - start;
		parent.FFields.add(child);
		return pos;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/** Where the element started in the buffer it was loaded from, and how many bytes it took there. */
	protected long FTagOffset;
	protected long FTagSize;

	public long getTagOffset()
	{
		return FTagOffset;
	}

	public long getTagSize()
	{
		return FTagSize;
	}

	/** Loads this element from an encoding that holds just it; false if the buffer is not such an element. */
	public abstract boolean loadFromBuffer(byte[] buffer);

	/**
	 * Writes the encoding to buffer[0] from offset on. When the buffer (size[0] bytes from offset)
	 * is too small, only size[0] is set to the size needed.
	 */
	public void saveToBuffer(byte[][] buffer, int offset, int[] size)
	{
		byte[] enc = saveToBuffer();
		if (buffer[0] != null && size[0] >= enc.length && buffer[0].length - offset >= enc.length)
			SBUtils.sbMove(enc, 0, buffer[0], offset, enc.length);
		size[0] = enc.length;
	}
}
