package ObnoRix.Base;

/**
 * A set of CMS attributes (SET OF Attribute { attrType OID, attrValues SET OF value }), each
 * kept as its type and its encoded values.
 */
public class TElPKCS7Attributes extends TSBBaseObject
{
	protected java.util.ArrayList<byte[]> FTypes = new java.util.ArrayList<byte[]>();
	protected java.util.ArrayList<java.util.ArrayList<byte[]>> FValues = new java.util.ArrayList<java.util.ArrayList<byte[]>>();

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7Attributes()
	{
		super();
	}

	public int getCount()
	{
		return FTypes.size();
	}

	/** Cuts the set to count attributes, or adds empty ones up to it. */
	public void setCount(int count)
	{
		while (FTypes.size() > count)
		{
			FTypes.remove(FTypes.size() - 1);
			FValues.remove(FValues.size() - 1);
		}
		while (FTypes.size() < count)
		{
			FTypes.add(SBUtils.emptyArray());
			FValues.add(new java.util.ArrayList<byte[]>());
		}
	}

	/** Makes dest a copy of this set. */
	public void copy(TElPKCS7Attributes dest)
	{
		dest.setCount(0);
		for (int i = 0; i < getCount(); i++)
		{
			dest.FTypes.add(SBUtils.cloneArray(FTypes.get(i)));
			dest.FValues.add(new java.util.ArrayList<byte[]>(FValues.get(i)));
		}
	}

	/** Reads the attributes held by a SET (or implicitly tagged) element; false if malformed. */
	final boolean loadFromTag(TElASN1ConstrainedTag tag)
	{
		setCount(0);
		for (int i = 0; i < tag.getCount(); i++)
		{
			TElASN1CustomTag a = tag.getField(i);
			if (!a.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) a).getCount() != 2
				|| !((TElASN1ConstrainedTag) a).getField(0).checkType((byte) 0x06, false) || !((TElASN1ConstrainedTag) a).getField(1).checkType((byte) 0x31, true))
				return false;
			TElASN1ConstrainedTag values = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) a).getField(1);
			java.util.ArrayList<byte[]> v = new java.util.ArrayList<byte[]>();
			for (int j = 0; j < values.getCount(); j++)
				v.add(values.getField(j).saveToBuffer());
			FTypes.add(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) a).getField(0)).getContent());
			FValues.add(v);
		}
		return true;
	}

	/** The attributes' encoding as content (each Attribute element, in order). */
	final byte[] encodeContent()
	{
		byte[][] attrs = new byte[getCount()][];
		for (int i = 0; i < getCount(); i++)
			attrs[i] = SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(FTypes.get(i)), SBASN1.writeSet(FValues.get(i).toArray(new byte[0][]))});
		return SBUtils.sbConcatMultipleArrays(attrs);
	}

	/** Reads an encoded SET OF Attribute from buffer[offset..offset+size); a malformed one leaves the set empty. */
	public void loadFromBuffer(byte[] buffer, int offset, int size)
	{
		TElASN1ConstrainedTag t = new TElASN1ConstrainedTag();
		if (t.loadFromBufferSingle(buffer, offset, size) < 0 || t.getCount() != 1 || !t.getField(0).getIsConstrained()
			|| !loadFromTag((TElASN1ConstrainedTag) t.getField(0)))
			setCount(0);
	}

	/**
	 * Writes the set as SET OF Attribute into buffer; size[0] in: its room, out: the length. When
	 * the room is too small only size[0] is set.
	 */
	public void saveToBuffer(byte[] buffer, int[] size)
	{
		byte[] out = SBASN1.writePrimitive((byte) 0x31, encodeContent());
		if (size[0] >= out.length && buffer != null && buffer.length >= out.length)
			SBUtils.sbMove(out, 0, buffer, 0, out.length);
		size[0] = out.length;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
