package ObnoRix.Base;

import java.util.Date;

/**
 * A certificate in the validation cache, with the results of its validations (newest last).
 */
public class TElX509CachedCertificate extends TElX509Certificate
{
	/** Reasons that no later moment can cure: bad data, bad signature, CA not allowed, blocked, chain loop, weak algorithm. */
	static final int PERMANENT_REASONS = SBX509.vrBadData | SBX509.vrInvalidSignature | SBX509.vrCAUnauthorized | SBX509.vrBlocked | SBX509.vrChainLoop | SBX509.vrWeakAlgorithm;

	protected java.util.ArrayList<TElX509CertificateValidationResult> FValidationResults = new java.util.ArrayList<TElX509CertificateValidationResult>();

	static {fpc_init_typed_consts_helper();};

	public TElX509CachedCertificate()
	{
		super(null);
	}

	public int getValidationResultCount()
	{
		return FValidationResults.size();
	}

	public TElX509CertificateValidationResult getValidationResults(int index)
	{
		return FValidationResults.get(index);
	}

	/** Adds the result and returns its index; -1 (not taken) when one made at the same moment is there already. */
	public int addValidationResult(TElX509CertificateValidationResult result)
	{
		for (TElX509CertificateValidationResult r : FValidationResults)
			if (SBUtils.dateTimeCompare(r.getLastValidatedTime(), result.getLastValidatedTime()) == 0)
				return -1;
		FValidationResults.add(result);
		return FValidationResults.size() - 1;
	}

	public void removeValidationResult(int index)
	{
		FValidationResults.remove(index);
	}

	/** The newest result still valid at moment: made at or before it, less than validityTime ms before. */
	public TElX509CertificateValidationResult findResultByValidityMoment(Date moment, int validityTime)
	{
		for (int i = FValidationResults.size() - 1; i >= 0; i--)
		{
			TElX509CertificateValidationResult r = FValidationResults.get(i);
			if (SBUtils.dateTimeCompare(r.getLastValidatedTime(), moment) <= 0 && SBUtils.dateTimeCompare(moment, SBUtils.dateTimeAddMillis(r.getLastValidatedTime(), validityTime)) < 0)
				return r;
		}
		return null;
	}

	/** Whether a result found the certificate invalid for a reason no moment can cure. */
	public boolean isPermanentlyInvalid()
	{
		for (TElX509CertificateValidationResult r : FValidationResults)
			if (r.getValidity() == TSBCertificateValidity.cvInvalid && (r.getReason() & PERMANENT_REASONS) != 0)
				return true;
		return false;
	}

	/** Whether a result made at or before moment found the certificate revoked. */
	public boolean isRevoked(Date moment)
	{
		for (TElX509CertificateValidationResult r : FValidationResults)
			if ((r.getReason() & SBX509.vrRevoked) != 0 && SBUtils.dateTimeCompare(r.getLastValidatedTime(), moment) <= 0)
				return true;
		return false;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
