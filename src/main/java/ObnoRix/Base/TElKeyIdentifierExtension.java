package ObnoRix.Base;

/**
 * The subject key identifier (KeyIdentifier ::= OCTET STRING) or authority key identifier
 * (SEQUENCE { [0] keyIdentifier, [1] issuer, [2] serial }) extension: its key identifier.
 */
public class TElKeyIdentifierExtension extends TElCustomExtension
{
	protected byte[] FKeyIdentifier = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public TElKeyIdentifierExtension()
	{
		super();
	}

	public byte[] getKeyIdentifier()
	{
		return FKeyIdentifier;
	}

	@Override
	protected boolean readValue(TElASN1CustomTag tag)
	{
		if (tag.checkType((byte) 0x04, false))
		{
			FKeyIdentifier = ((TElASN1SimpleTag) tag).getContent();
			return true;
		}
		if (!tag.checkType((byte) 0x30, true))
			return false;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag;
		for (int i = 0; i < seq.getCount(); i++)
			if (seq.getField(i).checkType((byte) 0x80, false))
				FKeyIdentifier = ((TElASN1SimpleTag) seq.getField(i)).getContent();
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
