package ObnoRix.Base;

/**
 * A certificate or CRL extension: its OID, whether it is critical, and its value (the content of
 * extnValue). Subclasses read the value of the extensions they know.
 */
public class TElCustomExtension extends TSBBaseObject
{
	protected byte[] FOID = new byte[0];
	protected boolean FCritical;
	protected byte[] FValue = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public TElCustomExtension()
	{
		super();
	}

	public boolean getCritical()
	{
		return FCritical;
	}

	public byte[] getValue()
	{
		return FValue;
	}

	/** Takes the extension's OID, criticality and value, then reads the value; false when it is malformed. */
	final boolean load(byte[] oid, boolean critical, byte[] value)
	{
		FOID = SBUtils.cloneArray(oid);
		FCritical = critical;
		FValue = SBUtils.cloneArray(value);
		TElASN1ConstrainedTag t = new TElASN1ConstrainedTag();
		if (!t.loadFromBuffer(value) || t.getCount() != 1)
			return false;
		return readValue(t.getField(0));
	}

	/** Reads the decoded value element. */
	protected boolean readValue(TElASN1CustomTag tag)
	{
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
