package ObnoRix.Base;

/**
 * The type of a PKCS#7/CMS message's content.
 */
public enum TSBPKCS7ContentType
{
	ctData,
	ctSignedData,
	ctEnvelopedData,
	ctSignedAndEnvelopedData,
	ctDigestedData,
	ctEncryptedData,
	ctAuthenticatedData,
	ctCompressedData,
	ctTimestampedData,
	ctAuthEnvelopedData;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
