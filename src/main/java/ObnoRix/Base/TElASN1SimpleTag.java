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

	/** Without the header only the content is written, e.g. an element that is already encoded. */
	protected boolean FWriteHeader = true;

	public void setWriteHeader(boolean value)
	{
		FWriteHeader = value;
	}

	@Override
	public byte[] saveToBuffer()
	{
		return FWriteHeader ? super.saveToBuffer() : encodeContent();
	}

	@Override
	public boolean loadFromBuffer(byte[] buffer)
	{
		TElASN1ConstrainedTag t = new TElASN1ConstrainedTag();
		if (!t.loadFromBuffer(buffer) || t.getCount() != 1 || t.getField(0).getIsConstrained())
			return false;
		TElASN1SimpleTag e = (TElASN1SimpleTag) t.getField(0);
		FTagId = e.FTagId;
		FContent = e.FContent;
		FTagOffset = e.FTagOffset;
		FTagSize = e.FTagSize;
		return true;
	}
}
