/*
 * Reads an EncryptedData element: the version integer is taken as it is, then the second element
 * goes to the encrypted content reader, whose true or false becomes 0 or the invalid data code.
 */
package ObnoRix.Base;

/**
 * EncryptedData { version, encryptedContentInfo, [1] unprotectedAttrs }: content encrypted with
 * a key the parties already share.
 */
public class TElPKCS7EncryptedData extends TSBBaseObject
{
	protected int FVersion;
	protected TElPKCS7EncryptedContent FEncryptedContent = new TElPKCS7EncryptedContent();

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7EncryptedData()
	{
		super();
	}

	public int getVersion()
	{
		return FVersion;
	}

	public TElPKCS7EncryptedContent getEncryptedContent()
	{
		return FEncryptedContent;
	}

	int loadFromTag(TElASN1ConstrainedTag t)
	{
		if (t.getCount() < 2 || !t.getField(0).checkType((byte) 0x02, false))
			return SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
		// Any version value is accepted, and elements after the second, such as unprotected
		// attributes, are not read.
		FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) t.getField(0));
		return FEncryptedContent.loadFromTag(t.getField(1)) ? 0 : SBPKCS7.SB_PKCS7_ERROR_INVALID_DATA;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
