/*
 * Reads a CRL's extension list. readExtension splits each Extension SEQUENCE into OID, critical
 * flag and raw value. loadFromTag then decodes the authority key identifier, marks the CRL number
 * by its bit and keeps every other extension as it is. TElCRLEntryExtensions reuses readExtension
 * for entry extensions.
 */
package ObnoRix.Base;

/**
 * A CRL's extensions. getIncluded bits: 1 authority key identifier, 2 CRL number; others are kept
 * as they are.
 */
public class TElCRLExtensions extends TSBBaseObject
{
	protected int FIncluded;
	protected TElKeyIdentifierExtension FAuthorityKeyIdentifier = new TElKeyIdentifierExtension();
	protected java.util.ArrayList<TElCustomExtension> FOthers = new java.util.ArrayList<TElCustomExtension>();

	static {fpc_init_typed_consts_helper();};

	public TElCRLExtensions()
	{
		super();
	}

	public int getIncluded()
	{
		return FIncluded;
	}

	public TElKeyIdentifierExtension getAuthorityKeyIdentifier()
	{
		return FAuthorityKeyIdentifier;
	}

	public int getOtherCount()
	{
		return FOthers.size();
	}

	public TElCustomExtension getOtherExtension(int index)
	{
		return FOthers.get(index);
	}

	/** Reads SEQUENCE OF Extension; false if malformed. */
	final boolean loadFromTag(TElASN1ConstrainedTag tag)
	{
		for (int i = 0; i < tag.getCount(); i++)
		{
			TElCustomExtension[] ext = new TElCustomExtension[1];
			if (!readExtension(tag.getField(i), ext))
				return false;
			String oid = SBStrUtils.oidToStr(ext[0].FOID);
			if (oid.equals("2.5.29.35"))
			{
				// A new object replaces the one made at construction before loading, so its
				// content comes from this extension alone.
				FAuthorityKeyIdentifier = new TElKeyIdentifierExtension();
				if (!FAuthorityKeyIdentifier.load(ext[0].FOID, ext[0].FCritical, ext[0].FValue))
					return false;
				FIncluded |= 1;
			}
			else if (oid.equals("2.5.29.20"))
				FIncluded |= 2;
			else
				FOthers.add(ext[0]);
		}
		return true;
	}

	/** Reads one Extension { extnID, critical DEFAULT FALSE, extnValue } into ext[0] (not yet decoded). */
	static boolean readExtension(TElASN1CustomTag tag, TElCustomExtension[] ext)
	{
		if (!tag.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) tag).getCount() < 2)
			return false;
		TElASN1ConstrainedTag t = (TElASN1ConstrainedTag) tag;
		// The value is always taken from the last field. For example, with 3 fields v is 2, so
		// field 1 is the critical flag and field 2 the value. With 2 fields v is 1 and critical
		// stays false.
		int v = t.getCount() - 1;
		if (!t.getField(0).checkType((byte) 0x06, false) || !t.getField(v).checkType((byte) 0x04, false))
			return false;
		TElCustomExtension e = new TElCustomExtension();
		e.FOID = ((TElASN1SimpleTag) t.getField(0)).getContent();
		// Critical is true only for exactly three fields whose middle one is a one-byte BOOLEAN
		// that is not zero. Any other shape counts as not critical.
		e.FCritical = v == 2 && t.getField(1).checkType((byte) 0x01, false) && ((TElASN1SimpleTag) t.getField(1)).getContent().length == 1 && ((TElASN1SimpleTag) t.getField(1)).getContent()[0] != 0;
		e.FValue = ((TElASN1SimpleTag) t.getField(v)).getContent();
		ext[0] = e;
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
