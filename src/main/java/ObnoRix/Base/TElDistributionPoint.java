package ObnoRix.Base;

/**
 * A CRL distribution point (SEQUENCE { [0] DistributionPointName, [1] ReasonFlags, [2] cRLIssuer
 * GeneralNames }): its full name, the CRL issuer, and which parts are present (1 name, 2 reasons,
 * 4 CRL issuer).
 */
public class TElDistributionPoint extends TSBBaseObject
{
	protected TElGeneralNames FName = new TElGeneralNames();
	protected TElGeneralNames FCRLIssuer = new TElGeneralNames();
	protected int FIncluded;

	static {fpc_init_typed_consts_helper();};

	public TElDistributionPoint()
	{
		super();
	}

	public TElGeneralNames getName()
	{
		return FName;
	}

	public TElGeneralNames getCRLIssuer()
	{
		return FCRLIssuer;
	}

	public void setIncluded(short value)
	{
		FIncluded = value;
	}

	final boolean loadFromTag(TElASN1ConstrainedTag tag)
	{
		for (int i = 0; i < tag.getCount(); i++)
		{
			TElASN1CustomTag f = tag.getField(i);
			if (f.checkType((byte) 0xA0, true))
			{
				FIncluded |= 1;
				TElASN1ConstrainedTag dpn = (TElASN1ConstrainedTag) f;
				// fullName [0] GeneralNames; a name relative to the CRL issuer ([1]) is not kept
				if (dpn.getCount() == 1 && dpn.getField(0).checkType((byte) 0xA0, true) && !FName.loadFromTag((TElASN1ConstrainedTag) dpn.getField(0)))
					return false;
			}
			else if ((f.getTagId() & 0xDF) == 0x81)
				FIncluded |= 2;
			else if (f.checkType((byte) 0xA2, true))
			{
				FIncluded |= 4;
				if (!FCRLIssuer.loadFromTag((TElASN1ConstrainedTag) f))
					return false;
			}
			else
				return false;
		}
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
