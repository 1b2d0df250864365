/*
 * Reads one signer element of a CMS/PKCS#7 SignedData into the digest algorithm OID, the signature
 * algorithm id and the signature bytes. loadFromTag is the only method that sets the fields, so
 * the getters return empty arrays or the unknown algorithm until it succeeds.
 */
package ObnoRix.Base;

/**
 * A signer (SignerInfo { version, sid, digestAlgorithm, [0] signedAttrs, signatureAlgorithm,
 * signature, [1] unsignedAttrs }): the digest algorithm's OID, the signature algorithm's id and the
 * signature. The whole element is kept for writing it back.
 */
public class TElPKCS7Signer extends TSBBaseObject
{
	protected byte[] FDigestAlgorithm = new byte[0];
	protected int FDigestEncryptionAlgorithm = SBConstants.SB_ALGORITHM_UNKNOWN;
	protected byte[] FEncryptedDigest = new byte[0];
	protected byte[] FEncoded = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7Signer()
	{
		super();
	}

	public byte[] getDigestAlgorithm()
	{
		return FDigestAlgorithm;
	}

	public int getDigestEncryptionAlgorithm()
	{
		return FDigestEncryptionAlgorithm;
	}

	public byte[] getEncryptedDigest()
	{
		return FEncryptedDigest;
	}

	/**
	 * Returns false and keeps the old values when the layout does not match; fields are set only
	 * after each check passes.
	 */
	final boolean loadFromTag(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) tag).getCount() < 5)
			return false;
		TElASN1ConstrainedTag t = (TElASN1ConstrainedTag) tag;
		// Index 2 skips version and sid to reach digestAlgorithm; only its first child (the OID
		// content) is kept.
		int i = 2;
		if (!t.getField(i).checkType((byte) 0x30, true))
			return false;
		FDigestAlgorithm = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) t.getField(i)).getField(0)).getContent();
		i++;
		// The optional [0] signedAttrs is stepped over, so signatureAlgorithm sits at index 3 or
		// 4.
		if (t.getField(i).checkType((byte) 0xA0, true))
			i++;
		// Two more fields must follow: the algorithm SEQUENCE and the OCTET STRING signature.
		if (t.getCount() < i + 2 || !t.getField(i).checkType((byte) 0x30, true) || !t.getField(i + 1).checkType((byte) 0x04, false))
			return false;
		FDigestEncryptionAlgorithm = TElAlgorithmIdentifier.algorithmByOID(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) t.getField(i)).getField(0)).getContent());
		FEncryptedDigest = ((TElASN1SimpleTag) t.getField(i + 1)).getContent();
		FEncoded = tag.saveToBuffer();
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
