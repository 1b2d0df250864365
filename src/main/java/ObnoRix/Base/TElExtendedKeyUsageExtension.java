/*
 * Collects the purpose OIDs of an extended key usage value in dotted form, and answers yes-or-no
 * questions for well-known purposes by their suffix under the id-kp arc.
 */
package ObnoRix.Base;

/**
 * The extended key usage extension (SEQUENCE OF KeyPurposeId): which of the RFC 5280 purposes it
 * lists, and how many purposes in all.
 */
public class TElExtendedKeyUsageExtension extends TElCustomExtension
{
	protected java.util.ArrayList<String> FUsages = new java.util.ArrayList<String>();

	static {fpc_init_typed_consts_helper();};

	public TElExtendedKeyUsageExtension()
	{
		super();
	}

	protected final boolean has(String purpose)
	{
		// Purposes are matched as whole dotted strings. For example, has("4") looks for
		// 1.3.6.1.5.5.7.3.4, so an OID under another arc never counts.
		return FUsages.contains("1.3.6.1.5.5.7.3." + purpose);
	}

	public boolean getServerAuthentication()
	{
		return has("1");
	}

	public boolean getClientAuthentication()
	{
		return has("2");
	}

	public boolean getEmailProtection()
	{
		return has("4");
	}

	public boolean getTimeStamping()
	{
		return has("8");
	}

	public boolean getOCSPSigning()
	{
		return has("9");
	}

	public int getTotalUsageCount()
	{
		return FUsages.size();
	}

	@Override
	protected boolean readValue(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x30, true))
			return false;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag;
		for (int i = 0; i < seq.getCount(); i++)
		{
			// A single element that is not an OID fails the whole value, though OIDs read before
			// it stay in the list. Duplicates each add to getTotalUsageCount.
			if (!seq.getField(i).checkType((byte) 0x06, false))
				return false;
			FUsages.add(SBStrUtils.oidToStr(((TElASN1SimpleTag) seq.getField(i)).getContent()));
		}
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
