package ObnoRix.Base;

/**
 * AuthenticatedData { version, [0] originatorInfo, recipientInfos, macAlgorithm, [1]
 * digestAlgorithm, encapContentInfo, [2] authAttrs, mac, [3] unauthAttrs } (RFC 5652): the
 * authenticated content, in the parts it was written in.
 */
public class TElPKCS7AuthenticatedData extends TSBBaseObject
{
	protected java.util.ArrayList<byte[]> FContentParts = new java.util.ArrayList<byte[]>();

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7AuthenticatedData()
	{
		super();
	}

	public int getContentPartCount()
	{
		return FContentParts.size();
	}

	public TElASN1DataSource getContentPart(int index)
	{
		byte[] part = FContentParts.get(index);
		return new TElASN1DataSource(part, 0, part.length);
	}

	int loadFromTag(TElASN1ConstrainedTag t)
	{
		FContentParts.clear();
		boolean macAlgorithmSkipped = false;
		for (int i = 1; i < t.getCount(); i++)
		{
			TElASN1CustomTag f = t.getField(i);
			// the first SEQUENCE is the MAC algorithm identifier, which precedes the encapsulated content info
			if (!macAlgorithmSkipped && f.checkType((byte) 0x30, true))
			{
				macAlgorithmSkipped = true;
				continue;
			}
			// the encapsulated content info: SEQUENCE { OID, [0] content }
			if (f.checkType((byte) 0x30, true) && ((TElASN1ConstrainedTag) f).getCount() >= 1 && ((TElASN1ConstrainedTag) f).getField(0).checkType((byte) 0x06, false)
				&& (((TElASN1ConstrainedTag) f).getCount() == 1 || ((TElASN1ConstrainedTag) f).getField(1).checkType((byte) 0xA0, true)))
			{
				if (((TElASN1ConstrainedTag) f).getCount() == 2)
				{
					TElASN1ConstrainedTag c = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) f).getField(1);
					if (c.getCount() != 1 || !TElPKCS7EncryptedContent.collectParts(c.getField(0), FContentParts))
						return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
				}
				return 0;
			}
		}
		return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
