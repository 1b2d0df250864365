package ObnoRix.Base;

/**
 * The key usage extension (KeyUsage ::= BIT STRING): the purposes the key may serve.
 */
public class TElKeyUsageExtension extends TElCustomExtension
{
	protected int FBits;

	static {fpc_init_typed_consts_helper();};

	public TElKeyUsageExtension()
	{
		super();
	}

	// bit n of the BIT STRING, counted from the first octet's top bit
	protected final boolean bit(int n)
	{
		return (FBits & (1 << n)) != 0;
	}

	public boolean getDigitalSignature()
	{
		return bit(0);
	}

	public boolean getNonRepudiation()
	{
		return bit(1);
	}

	public boolean getKeyCertSign()
	{
		return bit(5);
	}

	public boolean getCRLSign()
	{
		return bit(6);
	}

	@Override
	protected boolean readValue(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x03, false))
			return false;
		byte[] c = ((TElASN1SimpleTag) tag).getContent();
		FBits = 0;
		for (int i = 1; i < c.length && i < 3; i++)
			for (int b = 0; b < 8; b++)
				if ((c[i] & (0x80 >> b)) != 0)
					FBits |= 1 << ((i - 1) * 8 + b);
		return c.length >= 1;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
