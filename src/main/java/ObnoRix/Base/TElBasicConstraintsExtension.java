/*
 * readValue reads the fields of the SEQUENCE in whatever order they come, and a repeated field
 * overwrites the earlier one.
 */
package ObnoRix.Base;

/**
 * The basic constraints extension (SEQUENCE { cA BOOLEAN DEFAULT FALSE, pathLenConstraint INTEGER
 * OPTIONAL }); the path length is -1 when not given.
 */
public class TElBasicConstraintsExtension extends TElCustomExtension
{
	protected boolean FCA;
	protected int FPathLenConstraint = -1;

	static {fpc_init_typed_consts_helper();};

	public TElBasicConstraintsExtension()
	{
		super();
	}

	public boolean getCA()
	{
		return FCA;
	}

	public int getPathLenConstraint()
	{
		return FPathLenConstraint;
	}

	@Override
	protected boolean readValue(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x30, true))
			return false;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag;
		for (int i = 0; i < seq.getCount(); i++)
		{
			TElASN1CustomTag f = seq.getField(i);
			if (f.checkType((byte) 0x01, false))
			{
				byte[] c = ((TElASN1SimpleTag) f).getContent();
				// cA is true only for a single non-zero content octet: content FF gives true,
				// while empty content or two octets give false.
				FCA = c.length == 1 && c[0] != 0;
			}
			else if (f.checkType((byte) 0x02, false))
				FPathLenConstraint = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) f);
			else
				return false;
		}
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
