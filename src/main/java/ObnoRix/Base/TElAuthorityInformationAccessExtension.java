/*
 * readValue walks the outer SEQUENCE in order and appends one TElAccessDescription per inner
 * SEQUENCE, whose method is the raw OID content and whose location is read by TElGeneralName.
 */
package ObnoRix.Base;

/**
 * The authority information access extension (SEQUENCE OF AccessDescription { accessMethod OID,
 * accessLocation GeneralName }): where the issuer's certificate and OCSP responder are.
 */
public class TElAuthorityInformationAccessExtension extends TElCustomExtension
{
	protected java.util.ArrayList<TElAccessDescription> FDescriptions = new java.util.ArrayList<TElAccessDescription>();

	static {fpc_init_typed_consts_helper();};

	public TElAuthorityInformationAccessExtension()
	{
		super();
	}

	public int getCount()
	{
		return FDescriptions.size();
	}

	public TElAccessDescription getAccessDescription(int index)
	{
		return FDescriptions.get(index);
	}

	@Override
	protected boolean readValue(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x30, true))
			return false;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag;
		for (int i = 0; i < seq.getCount(); i++)
		{
			if (!seq.getField(i).checkType((byte) 0x30, true))
				return false;
			TElASN1ConstrainedTag ad = (TElASN1ConstrainedTag) seq.getField(i);
			// Each description must have exactly two fields, the first a primitive OID; any other
			// shape makes the whole value fail.
			if (ad.getCount() != 2 || !ad.getField(0).checkType((byte) 0x06, false))
				return false;
			TElAccessDescription d = new TElAccessDescription();
			d.FAccessMethod = ((TElASN1SimpleTag) ad.getField(0)).getContent();
			if (!d.FAccessLocation.loadFromTag(ad.getField(1)))
				return false;
			// readValue stops at the first bad element, and descriptions added before it stay in
			// the list.
			FDescriptions.add(d);
		}
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
