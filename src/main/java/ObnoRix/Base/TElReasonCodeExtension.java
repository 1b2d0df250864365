package ObnoRix.Base;

/**
 * A CRL entry's reason code (CRLReason ::= ENUMERATED); getReason gives it as a reason flag
 * (1 shl code, see SBOCSPCommon.enumToReasonFlag).
 */
public class TElReasonCodeExtension extends TElCustomExtension
{
	protected int FCode;

	static {fpc_init_typed_consts_helper();};

	public TElReasonCodeExtension()
	{
		super();
	}

	public int getReason()
	{
		return SBOCSPCommon.enumToReasonFlag(FCode);
	}

	/** The entry only says the certificate is no longer on hold (removeFromCRL, 8). */
	public boolean getRemoveFromCRL()
	{
		return FCode == 8;
	}

	@Override
	protected boolean readValue(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x0A, false))
			return false;
		FCode = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) tag);
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
