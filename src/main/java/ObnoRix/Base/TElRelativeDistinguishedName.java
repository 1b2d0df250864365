package ObnoRix.Base;

/**
 * A distinguished name as a list of attributes: OID, value bytes, the value's string tag (0 when
 * the writer chooses it), the index of the SET (RDN) the attribute belongs to, and a cached
 * normalized string form of the value.
 */
public class TElRelativeDistinguishedName extends TSBBaseObject
{
	protected java.util.ArrayList<byte[]> FOIDs = new java.util.ArrayList<byte[]>();
	protected java.util.ArrayList<byte[]> FValues = new java.util.ArrayList<byte[]>();
	protected java.util.ArrayList<Byte> FTags = new java.util.ArrayList<Byte>();
	protected java.util.ArrayList<Integer> FGroups = new java.util.ArrayList<Integer>();
	protected java.util.ArrayList<String> FNormValues = new java.util.ArrayList<String>();

	static {fpc_init_typed_consts_helper();};

	public TElRelativeDistinguishedName()
	{
		super();
	}

	/** Appends an attribute in a group of its own and returns its index. */
	public int add(byte[] oid, byte[] value, byte tag)
	{
		FOIDs.add(SBUtils.cloneArray(oid));
		FValues.add(SBUtils.cloneArray(value));
		FTags.add(tag);
		FGroups.add(FGroups.size());
		FNormValues.add("");
		return FOIDs.size() - 1;
	}

	public void assign(TElRelativeDistinguishedName source)
	{
		clear();
		for (int i = 0; i < source.getCount(); i++)
		{
			add(source.getOID(i), source.getValue(i), source.getTag(i));
			FGroups.set(i, source.getGroup(i));
			FNormValues.set(i, source.getNormValue(i));
		}
	}

	public void clear()
	{
		FOIDs.clear();
		FValues.clear();
		FTags.clear();
		FGroups.clear();
		FNormValues.clear();
	}

	public int getCount()
	{
		return FOIDs.size();
	}

	/** Cuts the list to count entries, or adds empty ones up to it. */
	public void setCount(int count)
	{
		while (getCount() > count)
		{
			int last = getCount() - 1;
			FOIDs.remove(last);
			FValues.remove(last);
			FTags.remove(last);
			FGroups.remove(last);
			FNormValues.remove(last);
		}
		while (getCount() < count)
			add(SBUtils.emptyArray(), SBUtils.emptyArray(), (byte) 0);
	}

	public byte[] getOID(int index)
	{
		return FOIDs.get(index);
	}

	public void setOID(int index, byte[] value)
	{
		FOIDs.set(index, SBUtils.cloneArray(value));
	}

	public byte[] getValue(int index)
	{
		return FValues.get(index);
	}

	/** A new value drops the cached normalized form. */
	public void setValue(int index, byte[] value)
	{
		FValues.set(index, SBUtils.cloneArray(value));
		FNormValues.set(index, "");
	}

	public byte getTag(int index)
	{
		return FTags.get(index);
	}

	public void setTag(int index, byte value)
	{
		FTags.set(index, value);
	}

	public int getGroup(int index)
	{
		return FGroups.get(index);
	}

	public void setGroup(int index, int value)
	{
		FGroups.set(index, value);
	}

	public String getNormValue(int index)
	{
		return FNormValues.get(index);
	}

	public void setNormValue(int index, String value)
	{
		FNormValues.set(index, value);
	}

	/**
	 * Reads a Name: a SEQUENCE OF SET OF SEQUENCE { OID, value }, given either as the SEQUENCE
	 * itself or as a (context) tag around it. A primitive value keeps its content and tag; a
	 * constructed one is kept whole with tag 0. Elements of any other shape raise
	 * EElRelativeDistinguishedNameError when strict, and are passed over otherwise.
	 */
	public void loadFromTag(TElASN1ConstrainedTag tag, boolean strict)
	{
		clear();
		if (!tag.checkType((byte) 0x30, true) && tag.getCount() == 1 && tag.getField(0).checkType((byte) 0x30, true))
			tag = (TElASN1ConstrainedTag) tag.getField(0);
		for (int i = 0; i < tag.getCount(); i++)
		{
			if (!tag.getField(i).checkType((byte) 0x31, true))
			{
				if (strict)
					throw new EElRelativeDistinguishedNameError("Wrong RDN value format");
				continue;
			}
			TElASN1ConstrainedTag set = (TElASN1ConstrainedTag) tag.getField(i);
			for (int j = 0; j < set.getCount(); j++)
			{
				TElASN1CustomTag a = set.getField(j);
				if (!a.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) a).getCount() != 2
					|| !((TElASN1ConstrainedTag) a).getField(0).checkType((byte) 0x06, false))
				{
					if (strict)
						throw new EElRelativeDistinguishedNameError("Wrong RDN value format");
					continue;
				}
				byte[] oid = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) a).getField(0)).getContent();
				TElASN1CustomTag v = ((TElASN1ConstrainedTag) a).getField(1);
				int idx;
				if (v.getIsConstrained())
					idx = add(oid, v.saveToBuffer(), (byte) 0);
				else
					idx = add(oid, ((TElASN1SimpleTag) v).getContent(), v.getTagId());
				setGroup(idx, i);
			}
		}
	}

	/**
	 * The Name element: a SEQUENCE of SETs, one per group (entries of a group written together),
	 * each entry SEQUENCE { OID, value }; a value with tag 0 is written as UTF8String, unless it is
	 * one whole constructed element (a constructed value as read), which is written as it is.
	 */
	final byte[] saveToBuffer()
	{
		java.util.ArrayList<byte[]> sets = new java.util.ArrayList<byte[]>();
		java.util.ArrayList<byte[]> set = new java.util.ArrayList<byte[]>();
		TElASN1ConstrainedTag whole = new TElASN1ConstrainedTag();
		for (int i = 0; i < getCount(); i++)
		{
			byte[] value = getTag(i) != 0 ? SBASN1.writePrimitive(getTag(i), getValue(i))
				: whole.loadFromBuffer(getValue(i)) && whole.getCount() == 1 && whole.getField(0).getIsConstrained() ? getValue(i)
				: SBASN1.writeUTF8String(getValue(i));
			set.add(SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(getOID(i)), value}));
			if (i == getCount() - 1 || getGroup(i + 1) != getGroup(i))
			{
				sets.add(SBASN1.writeSet(set.toArray(new byte[0][])));
				set.clear();
			}
		}
		return SBASN1.writeArraySequence(sets.toArray(new byte[0][]));
	}

	/** The name in the converter's default form, e.g. "/C=US/O=Org/CN=Name". */
	public String saveToDNString()
	{
		TElRDNConverter conv = new TElRDNConverter();
		try
		{
			return conv.saveToDNString(this);
		}
		finally
		{
			conv.Free();
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
