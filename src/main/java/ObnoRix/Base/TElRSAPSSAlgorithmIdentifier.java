/*
 * Identifies RSASSA-PSS and stores its hash, salt size, MGF, MGF hash and trailer field. Parsing
 * and writing both go through the static PSS helpers of TElRSAKeyMaterial. The PSS hash also
 * serves as the signature hash.
 */
package ObnoRix.Base;

/**
 * The identifier of RSASSA-PSS (RFC 4055) with its parameters: hash, mask generation, salt size
 * and trailer field.
 */
public class TElRSAPSSAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	protected int FHashAlgorithm = SBConstants.SB_ALGORITHM_DGST_SHA1;
	protected int FSaltSize = 20;
	protected int FMGF = SBConstants.SB_ALGORITHM_MGF1;
	protected int FMGFHashAlgorithm = SBConstants.SB_ALGORITHM_DGST_SHA1;
	protected int FTrailerField = 1;

	public TElRSAPSSAlgorithmIdentifier()
	{
		super();
		setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
	}

	public int getHashAlgorithm() { return FHashAlgorithm; }
	public void setHashAlgorithm(int value) { FHashAlgorithm = value; }
	public int getSaltSize() { return FSaltSize; }
	public void setSaltSize(int value) { FSaltSize = value; }
	public int getMGF() { return FMGF; }
	public int getMGFHashAlgorithm() { return FMGFHashAlgorithm; }
	public int getTrailerField() { return FTrailerField; }

	@Override
	public int getSignatureHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	@Override
	public void assign(TElAlgorithmIdentifier source)
	{
		super.assign(source);
		if (source instanceof TElRSAPSSAlgorithmIdentifier)
		{
			TElRSAPSSAlgorithmIdentifier s = (TElRSAPSSAlgorithmIdentifier) source;
			FHashAlgorithm = s.FHashAlgorithm;
			FSaltSize = s.FSaltSize;
			FMGF = s.FMGF;
			FMGFHashAlgorithm = s.FMGFHashAlgorithm;
			FTrailerField = s.FTrailerField;
		}
	}

	@Override
	protected void loadParameters(TElASN1CustomTag params)
	{
		super.loadParameters(params);
		// Null parameters keep the current values; nothing is reset.
		if (params == null)
			return;
		// The tag is encoded again so readPSSParams can parse it from a buffer; malformed
		// parameters raise EElAlgorithmIdentifierError.
		byte[] enc = params.saveToBuffer();
		TSBInteger h = new TSBInteger(), s = new TSBInteger(), m = new TSBInteger(), mh = new TSBInteger(), t = new TSBInteger();
		if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, enc, 0, enc.length, h, s, m, mh, t))
			throw new EElAlgorithmIdentifierError();
		// Fields change only after a successful read, so a failure leaves all of them untouched.
		FHashAlgorithm = h.value;
		FSaltSize = s.value;
		FMGF = m.value;
		FMGFHashAlgorithm = mh.value;
		FTrailerField = t.value;
	}

	@Override
	public byte[] writeParameters()
	{
		return TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class, FHashAlgorithm, FSaltSize, FMGF, FTrailerField);
	}
}
