package ObnoRix.Base;

/**
 * A primitive ASN.1 element (INTEGER, OID, OCTET STRING, BIT STRING...): its tag id and content
 * octets.
 */
public class TElASN1SimpleTag extends TElASN1CustomTag
{
	protected byte[] FContent = new byte[0];

	public TElASN1SimpleTag()
	{
		super();
	}

	public static TElASN1SimpleTag createInstance()
	{
		return new TElASN1SimpleTag();
	}

	@Override
	public boolean getIsConstrained()
	{
		return false;
	}

	public byte[] getContent()
	{
		return SBUtils.cloneArray(FContent);
	}

	public void setContent(byte[] value)
	{
		FContent = value == null ? new byte[0] : SBUtils.cloneArray(value);
	}

	@Override
	protected byte[] encodeContent()
	{
		return SBUtils.cloneArray(FContent);
	}
}
