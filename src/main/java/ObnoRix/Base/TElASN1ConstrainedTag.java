package ObnoRix.Base;

/**
 * A constructed ASN.1 element (SEQUENCE, SET, context-tagged...) holding its fields in order.
 * Loading a buffer reads the elements it holds as this tag's fields.
 */
public class TElASN1ConstrainedTag extends TElASN1CustomTag
{
	protected ArrayList FFields = new ArrayList();

	public TElASN1ConstrainedTag()
	{
		super();
	}

	public static TElASN1ConstrainedTag createInstance()
	{
		return new TElASN1ConstrainedTag();
	}

	@Override
	public boolean getIsConstrained()
	{
		return true;
	}

	public int getCount()
	{
		return FFields.size();
	}

	/** The field at index, or null when there is none there. */
	public TElASN1CustomTag getField(int index)
	{
		return index >= 0 && index < FFields.size() ? (TElASN1CustomTag) FFields.get(index) : null;
	}

	/** Appends a new constructed or primitive field and returns its index. */
	public int addField(boolean constrained)
	{
		FFields.add(constrained ? new TElASN1ConstrainedTag() : new TElASN1SimpleTag());
		return FFields.size() - 1;
	}

	public void removeField(int index)
	{
		FFields.remove(index);
	}

	public void clear()
	{
		FFields.clear();
	}

	/** Replaces the fields with the elements encoded in the buffer; false if it is malformed. */
	public boolean loadFromBuffer(byte[] buffer, int offset, int size)
	{
		clear();
		if (buffer == null || offset < 0 || size < 0 || offset + size > buffer.length)
			return false;
		if (!parseElements(buffer, offset, size, this))
		{
			clear();
			return false;
		}
		return true;
	}

	public boolean loadFromBuffer(byte[] buffer)
	{
		return loadFromBuffer(buffer, 0, buffer != null ? buffer.length : 0);
	}

	@Override
	protected byte[] encodeContent()
	{
		byte[] r = new byte[0];
		for (int i = 0; i < FFields.size(); i++)
			r = SBUtils.sbConcatArrays(r, getField(i).saveToBuffer());
		return r;
	}

	/**
	 * Replaces the fields with the first element encoded in buffer[offset..offset+size); returns
	 * the bytes it took, or -1 when no whole element is there. Bytes after it are not read.
	 */
	public int loadFromBufferSingle(byte[] buffer, int offset, int size)
	{
		clear();
		if (buffer == null || offset < 0 || size < 2 || offset + size > buffer.length)
			return -1;
		int pos = parseElement(buffer, offset, offset + size, this);
		if (pos < 0)
		{
			clear();
			return -1;
		}
		return pos - offset;
	}

	/** Writes the encoding at buffer[offset..]; size in: the room there, out: the length (only that when there is too little room). */
	public void saveToBuffer(byte[] buffer, int offset, TSBInteger size)
	{
		byte[] enc = saveToBuffer();
		if (buffer != null && size.value >= enc.length && buffer.length - offset >= enc.length)
			SBUtils.sbMove(enc, 0, buffer, offset, enc.length);
		size.value = enc.length;
	}

	public int loadFromBufferSingle(byte[] buffer)
	{
		return loadFromBufferSingle(buffer, 0, buffer != null ? buffer.length : 0);
	}
}
