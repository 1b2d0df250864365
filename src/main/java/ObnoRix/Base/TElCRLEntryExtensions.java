/*
 * Reads a CRL entry's extensions from their SEQUENCE, setting a bit for each known one present and
 * putting the rest in a list. Each extension is split by TElCRLExtensions.readExtension. Only the
 * reason code is decoded and kept.
 */
package ObnoRix.Base;

/**
 * A CRL entry's extensions. getIncluded bits: 1 reason code, 2 invalidity date, 4 certificate
 * issuer; others are kept as they are.
 */
public class TElCRLEntryExtensions extends TSBBaseObject
{
	protected int FIncluded;
	protected TElReasonCodeExtension FReasonCode = new TElReasonCodeExtension();
	protected java.util.ArrayList<TElCustomExtension> FOthers = new java.util.ArrayList<TElCustomExtension>();

	static {fpc_init_typed_consts_helper();};

	public TElCRLEntryExtensions()
	{
		super();
	}

	public int getIncluded()
	{
		return FIncluded;
	}

	public TElReasonCodeExtension getReasonCode()
	{
		return FReasonCode;
	}

	/**
	 * An extension that fails to split, or a reason code that fails to load, stops reading with
	 * false. Invalidity date and certificate issuer only set bits 2 and 4; their content is not
	 * stored.
	 */
	final boolean loadFromTag(TElASN1ConstrainedTag tag)
	{
		for (int i = 0; i < tag.getCount(); i++)
		{
			TElCustomExtension[] ext = new TElCustomExtension[1];
			if (!TElCRLExtensions.readExtension(tag.getField(i), ext))
				return false;
			String oid = SBStrUtils.oidToStr(ext[0].FOID);
			if (oid.equals("2.5.29.21"))
			{
				FReasonCode = new TElReasonCodeExtension();
				if (!FReasonCode.load(ext[0].FOID, ext[0].FCritical, ext[0].FValue))
					return false;
				FIncluded |= 1;
			}
			else if (oid.equals("2.5.29.24"))
				FIncluded |= 2;
			else if (oid.equals("2.5.29.29"))
				FIncluded |= 4;
			else
				FOthers.add(ext[0]);
		}
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
