package ObnoRix.Base;

/**
 * PKCS#7 helpers: reading an AlgorithmIdentifier.
 */
public final class SBPKCS7Utils
{
	/**
	 * Reads an AlgorithmIdentifier SEQUENCE { OID, parameters OPTIONAL }: the OID's content and the
	 * encoded parameters (empty when absent, or when implicitNull and they are NULL). 0 on success,
	 * otherwise the 'invalid ASN.1 sequence' code.
	 */
	public static int processAlgorithmIdentifier(TElASN1CustomTag tag, byte[][] oid, byte[][] params, boolean implicitNull)
	{
		if (!tag.checkType((byte) 48, true))
			return 513;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag;
		if (seq.getCount() < 1 || seq.getCount() > 2 || !seq.getField(0).checkType((byte) 6, false))
			return 513;
		oid[0] = ((TElASN1SimpleTag) seq.getField(0)).getContent();
		params[0] = SBUtils.emptyArray();
		if (seq.getCount() == 2 && !(implicitNull && seq.getField(1).checkType((byte) 5, false)))
			params[0] = seq.getField(1).saveToBuffer();
		return 0;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Makes tag an AlgorithmIdentifier: SEQUENCE (or the given implicit tag when nonzero) of the
	 * OID and the encoded parameters; with no parameters a NULL is written when writeNull is set.
	 */
	public static void saveAlgorithmIdentifier(TElASN1ConstrainedTag tag, byte[] oid, byte[] params, byte implicitTag, boolean writeNull)
	{
		tag.clear();
		tag.setTagId(implicitTag != 0 ? implicitTag : (byte) 0x30);
		TElASN1SimpleTag o = (TElASN1SimpleTag) tag.getField(tag.addField(false));
		o.setTagId((byte) 0x06);
		o.setContent(oid);
		if (params != null && params.length > 0)
		{
			TElASN1ConstrainedTag parsed = new TElASN1ConstrainedTag();
			if (parsed.loadFromBuffer(params) && parsed.getCount() == 1)
				tag.FFields.add(parsed.getField(0));
		}
		else if (writeNull)
			((TElASN1SimpleTag) tag.getField(tag.addField(false))).setTagId((byte) 0x05);
	}
}
