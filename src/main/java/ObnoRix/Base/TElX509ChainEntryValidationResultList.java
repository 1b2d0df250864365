package ObnoRix.Base;

/**
 * The validation outcomes of one level of a chain (one per certificate or CA pairing).
 */
public class TElX509ChainEntryValidationResultList extends TSBBaseObject
{
	protected java.util.ArrayList<TElX509ChainEntryValidationResult> FResults = new java.util.ArrayList<TElX509ChainEntryValidationResult>();

	static {fpc_init_typed_consts_helper();};

	public TElX509ChainEntryValidationResultList()
	{
		super();
	}

	/** Adds an outcome (subchain marks the outcome of a certificate-CA pairing) and returns its index. */
	public int add(TElX509Certificate certificate, TSBCertificateValidity validity, int reason, boolean trusted, boolean doContinue, boolean subchain)
	{
		TElX509ChainEntryValidationResult r = new TElX509ChainEntryValidationResult();
		r.FCertificate = certificate;
		r.FValidity = validity;
		r.FReason = reason;
		r.FTrusted = trusted;
		r.FDoContinue = doContinue;
		r.FSubchain = subchain;
		FResults.add(r);
		return FResults.size() - 1;
	}

	public int getCount()
	{
		return FResults.size();
	}

	public TElX509ChainEntryValidationResult getValidationResults(int index)
	{
		return FResults.get(index);
	}

	public void remove(int index)
	{
		FResults.remove(index);
	}

	public void clear()
	{
		FResults.clear();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
