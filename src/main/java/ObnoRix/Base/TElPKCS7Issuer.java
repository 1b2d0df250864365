/*
 * Reads an IssuerAndSerialNumber SEQUENCE of exactly two elements, a Name SEQUENCE and an INTEGER,
 * into the issuer name and the serial number.
 */
package ObnoRix.Base;

/**
 * IssuerAndSerialNumber: the issuer's name and the certificate's serial number.
 */
public class TElPKCS7Issuer extends TSBBaseObject
{
	protected TElRelativeDistinguishedName FIssuer = new TElRelativeDistinguishedName();
	protected byte[] FSerialNumber = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7Issuer()
	{
		super();
	}

	public TElRelativeDistinguishedName getIssuer()
	{
		return FIssuer;
	}

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	/**
	 * Stores a copy of the given array, while getSerialNumber hands out the stored array itself.
	 */
	public void setSerialNumber(byte[] value)
	{
		FSerialNumber = SBUtils.cloneArray(value);
	}

	final boolean loadFromTag(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) tag).getCount() != 2)
			return false;
		TElASN1ConstrainedTag t = (TElASN1ConstrainedTag) tag;
		if (!t.getField(0).checkType((byte) 0x30, true) || !t.getField(1).checkType((byte) 0x02, false))
			return false;
		FIssuer.loadFromTag((TElASN1ConstrainedTag) t.getField(0), false);
		// The serial number is kept as the INTEGER's content octets and is not converted to a
		// number, so a leading zero octet stays in place.
		FSerialNumber = ((TElASN1SimpleTag) t.getField(1)).getContent();
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
