/*
 * Identifies RSAES-OAEP and turns its hash and mask generation settings into RFC 4055 parameters
 * and back, building each AlgorithmIdentifier with TElRSAKeyMaterial.algId. loadParameters first
 * resets the values to SHA-1 and MGF1, then overrides them from the [0] and [1] fields.
 * writeParameters writes a field only when it differs from SHA-1 or WriteDefaults is set.
 */
package ObnoRix.Base;

/**
 * The identifier of RSAES-OAEP (RFC 4055) with its parameters: hash and mask generation hash
 * (SHA-1 by default). Fields at their defaults are written only with WriteDefaults.
 */
public class TElRSAOAEPAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	protected int FHashAlgorithm = SBConstants.SB_ALGORITHM_DGST_SHA1;
	protected int FMGF = SBConstants.SB_ALGORITHM_MGF1;
	protected int FMGFHashAlgorithm = SBConstants.SB_ALGORITHM_DGST_SHA1;
	protected boolean FWriteDefaults;

	public TElRSAOAEPAlgorithmIdentifier()
	{
		super();
		setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP));
	}

	public int getHashAlgorithm() { return FHashAlgorithm; }
	public void setHashAlgorithm(int value) { FHashAlgorithm = value; }
	public int getMGF() { return FMGF; }
	public void setMGF(int value) { FMGF = value; }
	public int getMGFHashAlgorithm() { return FMGFHashAlgorithm; }
	public void setMGFHashAlgorithm(int value) { FMGFHashAlgorithm = value; }
	public void setWriteDefaults(boolean value) { FWriteDefaults = value; }

	@Override
	public void assign(TElAlgorithmIdentifier source)
	{
		super.assign(source);
		// A source of another identifier class leaves these four fields as they were.
		if (source instanceof TElRSAOAEPAlgorithmIdentifier)
		{
			TElRSAOAEPAlgorithmIdentifier s = (TElRSAOAEPAlgorithmIdentifier) source;
			FHashAlgorithm = s.FHashAlgorithm;
			FMGF = s.FMGF;
			FMGFHashAlgorithm = s.FMGFHashAlgorithm;
			FWriteDefaults = s.FWriteDefaults;
		}
	}

	@Override
	protected void loadParameters(TElASN1CustomTag params)
	{
		super.loadParameters(params);
		// The reset keeps values from an earlier load from surviving a new one.
		FHashAlgorithm = FMGFHashAlgorithm = SBConstants.SB_ALGORITHM_DGST_SHA1;
		FMGF = SBConstants.SB_ALGORITHM_MGF1;
		// Absent or non-SEQUENCE parameters leave the defaults and raise no error.
		if (params == null || !params.checkType((byte) 48, true))
			return;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) params;
		for (int i = 0; i < seq.getCount(); i++)
		{
			TElASN1CustomTag f = seq.getField(i);
			// A malformed field is skipped rather than rejected, unlike readPSSParams, which fails
			// on it.
			if (!f.getIsConstrained() || ((TElASN1ConstrainedTag) f).getCount() != 1 || !((TElASN1ConstrainedTag) f).getField(0).checkType((byte) 48, true))
				continue;
			TElASN1ConstrainedTag alg = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) f).getField(0);
			byte[] oid = ((TElASN1SimpleTag) alg.getField(0)).getContent();
			// Tags other than [0] and [1] are passed over.
			if ((f.getTagId() & 0xff) == 0xA0)
				FHashAlgorithm = SBConstants.getHashAlgorithmByOID(oid);
			else if ((f.getTagId() & 0xff) == 0xA1)
			{
				FMGF = SBConstants.getAlgorithmByOID(oid, false);
				if (alg.getCount() == 2 && alg.getField(1).checkType((byte) 48, true))
					FMGFHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) alg.getField(1)).getField(0)).getContent());
			}
		}
	}

	@Override
	public byte[] writeParameters()
	{
		TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
		seq.setTagId((byte) 48);
		byte[] nul = {5, 0};
		// With hash SHA-256, MGF hash SHA-1 and WriteDefaults off, only [0] is written; with every
		// value at its default the result is an empty SEQUENCE.
		if (FWriteDefaults || FHashAlgorithm != SBConstants.SB_ALGORITHM_DGST_SHA1)
		{
			TElASN1ConstrainedTag f0 = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
			f0.setTagId((byte) 0xA0);
			f0.FFields.add(TElRSAKeyMaterial.algId(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm), nul));
		}
		if (FWriteDefaults || FMGFHashAlgorithm != SBConstants.SB_ALGORITHM_DGST_SHA1)
		{
			TElASN1ConstrainedTag f1 = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
			f1.setTagId((byte) 0xA1);
			f1.FFields.add(TElRSAKeyMaterial.algId(SBConstants.getOIDByAlgorithm(FMGF),
				TElRSAKeyMaterial.algId(SBConstants.getOIDByHashAlgorithm(FMGFHashAlgorithm), nul).saveToBuffer()));
		}
		return seq.saveToBuffer();
	}
}
