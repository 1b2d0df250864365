/*
 * Holds the three parameter-set OIDs of a GOST R 34.10 key identifier and maps them to and from
 * the parameters SEQUENCE. loadParameters fills them from a parsed tag, writeParameters builds the
 * SEQUENCE again, and assign copies them between identifiers. Each set is kept as the OID's
 * content bytes, without tag or length.
 */
package ObnoRix.Base;

/**
 * The identifier of GOST R 34.10 keys (RFC 4491): parameters SEQUENCE { publicKeyParamSet OID,
 * digestParamSet OID, encryptionParamSet OID OPTIONAL }.
 */
public class TElGOST3410AlgorithmIdentifier extends TElAlgorithmIdentifier
{
	protected byte[] FPublicKeyParamSet = new byte[0];
	protected byte[] FDigestParamSet = new byte[0];
	protected byte[] FEncryptionParamSet = new byte[0];

	public TElGOST3410AlgorithmIdentifier()
	{
		super();
		setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_2001));
	}

	public byte[] getPublicKeyParamSet() { return FPublicKeyParamSet; }
	public void setPublicKeyParamSet(byte[] value) { FPublicKeyParamSet = SBUtils.cloneArray(value); }
	public byte[] getDigestParamSet() { return FDigestParamSet; }
	public void setDigestParamSet(byte[] value) { FDigestParamSet = SBUtils.cloneArray(value); }
	public byte[] getEncryptionParamSet() { return FEncryptionParamSet; }
	public void setEncryptionParamSet(byte[] value) { FEncryptionParamSet = SBUtils.cloneArray(value); }

	@Override
	public void assign(TElAlgorithmIdentifier source)
	{
		super.assign(source);
		// When source is another kind of identifier, only the base fields are taken and the three
		// sets keep their current values.
		if (source instanceof TElGOST3410AlgorithmIdentifier)
		{
			TElGOST3410AlgorithmIdentifier s = (TElGOST3410AlgorithmIdentifier) source;
			FPublicKeyParamSet = SBUtils.cloneArray(s.FPublicKeyParamSet);
			FDigestParamSet = SBUtils.cloneArray(s.FDigestParamSet);
			FEncryptionParamSet = SBUtils.cloneArray(s.FEncryptionParamSet);
		}
	}

	@Override
	protected void loadParameters(TElASN1CustomTag params)
	{
		// The sets are cleared first, so absent or non-SEQUENCE parameters leave all three empty
		// rather than holding values from an earlier load.
		FPublicKeyParamSet = FDigestParamSet = FEncryptionParamSet = new byte[0];
		if (params == null || !params.checkType((byte) 48, true))
			return;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) params;
		byte[][] sets = new byte[3][];
		// Fields are read by position. A missing field, or one that is not a primitive OID, gives
		// an empty set, so a SEQUENCE of two OIDs leaves the encryption set empty; fields after
		// the third are ignored.
		for (int i = 0; i < 3; i++)
			sets[i] = i < seq.getCount() && seq.getField(i).checkType((byte) 6, false) ? ((TElASN1SimpleTag) seq.getField(i)).getContent() : new byte[0];
		FPublicKeyParamSet = sets[0];
		FDigestParamSet = sets[1];
		FEncryptionParamSet = sets[2];
	}

	@Override
	public byte[] writeParameters()
	{
		// Without a public key set, no parameters are written at all, whatever the other two sets
		// hold.
		if (FPublicKeyParamSet.length == 0)
			return new byte[0];
		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		seq.setTagId((byte) 48);
		// Empty sets are skipped, so a public key set plus a digest set with no encryption set
		// gives a SEQUENCE of two OIDs.
		for (byte[] set : new byte[][]{FPublicKeyParamSet, FDigestParamSet, FEncryptionParamSet})
			if (set.length > 0)
			{
				TElASN1SimpleTag t = (TElASN1SimpleTag) seq.getField(seq.addField(false));
				t.setTagId((byte) 6);
				t.setContent(set);
			}
		return seq.saveToBuffer();
	}
}
