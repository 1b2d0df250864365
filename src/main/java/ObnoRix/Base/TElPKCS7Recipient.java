/*
 * Reads one KeyTransRecipientInfo into its version, issuer and serial number, key encryption
 * algorithm and encrypted key. The setters let a caller fill the same fields, storing copies of
 * the byte arrays they are given. loadFromTag returns false for any other structure, and the
 * EnvelopedData reader uses that to skip recipients of other kinds.
 */
package ObnoRix.Base;

/**
 * A key transport recipient (KeyTransRecipientInfo { version, rid IssuerAndSerialNumber,
 * keyEncryptionAlgorithm, encryptedKey }): whose key encrypts the content key, how, and the
 * encrypted key.
 */
public class TElPKCS7Recipient extends TSBBaseObject
{
	protected int FVersion;
	protected TElPKCS7Issuer FIssuer = new TElPKCS7Issuer();
	protected byte[] FKeyEncryptionAlgorithm = new byte[0];
	protected byte[] FKeyEncryptionAlgorithmParams = new byte[0];
	protected TElAlgorithmIdentifier FKeyEncryptionAlgorithmIdentifier;
	protected byte[] FEncryptedKey = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public TElPKCS7Recipient()
	{
		super();
	}

	public void setVersion(int value)
	{
		FVersion = value;
	}

	public TElPKCS7Issuer getIssuer()
	{
		return FIssuer;
	}

	public byte[] getKeyEncryptionAlgorithm()
	{
		return FKeyEncryptionAlgorithm;
	}

	public void setKeyEncryptionAlgorithm(byte[] value)
	{
		FKeyEncryptionAlgorithm = SBUtils.cloneArray(value);
	}

	public void setKeyEncryptionAlgorithmParams(byte[] value)
	{
		FKeyEncryptionAlgorithmParams = SBUtils.cloneArray(value);
	}

	public TElAlgorithmIdentifier getKeyEncryptionAlgorithmIdentifier()
	{
		return FKeyEncryptionAlgorithmIdentifier;
	}

	public void setKeyEncryptionAlgorithmIdentifier(TElAlgorithmIdentifier value)
	{
		FKeyEncryptionAlgorithmIdentifier = value;
	}

	public byte[] getEncryptedKey()
	{
		return FEncryptedKey;
	}

	public void setEncryptedKey(byte[] value)
	{
		FEncryptedKey = SBUtils.cloneArray(value);
	}

	final boolean loadFromTag(TElASN1CustomTag tag)
	{
		// Exactly four elements are required; a rid given as a [0] subject key identifier fails
		// the issuer check below, so such a recipient is not loaded.
		if (!tag.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) tag).getCount() != 4)
			return false;
		TElASN1ConstrainedTag t = (TElASN1ConstrainedTag) tag;
		if (!t.getField(0).checkType((byte) 0x02, false) || !t.getField(2).checkType((byte) 0x30, true) || !t.getField(3).checkType((byte) 0x04, false))
			return false;
		// The version is read, but any value passes.
		FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) t.getField(0));
		if (!FIssuer.loadFromTag(t.getField(1)))
			return false;
		TElASN1ConstrainedTag alg = (TElASN1ConstrainedTag) t.getField(2);
		if (alg.getCount() < 1 || !alg.getField(0).checkType((byte) 0x06, false))
			return false;
		FKeyEncryptionAlgorithm = ((TElASN1SimpleTag) alg.getField(0)).getContent();
		// The parameters are kept as the whole encoded element, tag included, or as an empty array
		// when the AlgorithmIdentifier holds only the OID.
		FKeyEncryptionAlgorithmParams = alg.getCount() > 1 ? alg.getField(1).saveToBuffer() : SBUtils.emptyArray();
		try
		{
			FKeyEncryptionAlgorithmIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, alg);
		}
		catch (EElAlgorithmIdentifierError e)
		{
			// If the identifier cannot be built, this field is left null while the raw OID and
			// parameters above stay set, so callers of getKeyEncryptionAlgorithmIdentifier must
			// handle null.
			FKeyEncryptionAlgorithmIdentifier = null;
		}
		FEncryptedKey = ((TElASN1SimpleTag) t.getField(3)).getContent();
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
