/*
 * Records a certificate validation as lines of text in FLog. Each begin or end hook builds one
 * sentence, names certificates through SBCertValidator.getCertIdentifierForLogger, and appends the
 * sentence with addLogEntry. Most end hooks add an outcome: the validity word followed by the set
 * reason bits, named in parentheses, which outcome builds from getValidityString and
 * getValidityReasonString. The class keeps no state beyond the list, so entries appear in the
 * order the validator calls the hooks.
 */
package ObnoRix.Base;

import java.util.Date;

/**
 * The validation log: each step of a validation as a line of text.
 */
public class TElX509CertificateValidatorLogger extends TSBBaseObject
{
	/**
	 * Entries stay in call order, and nothing in this class removes them.
	 */
	protected TElStringList FLog = new TElStringList();

	/**
	 * Index i names reason bit 1 << i, so "user enforced" is bit 19; the null slots (bits 15 to
	 * 18) have no name and are left out of the text.
	 */
	static final String[] REASONS = {"bad data", "revoked", "not yet valid", "expired", "invalid signature", "unknown CA",
		"CA unauthorized", "CRL not verified", "OCSP not verified", "identity mismatch", "no key usage", "blocked",
		"failure", "chain loop", "weak algorithm", null, null, null, null, "user enforced"};

	static {fpc_init_typed_consts_helper();};

	public TElX509CertificateValidatorLogger()
	{
		super();
	}

	public void addLogEntry(String entry)
	{
		FLog.add(entry);
	}

	public String getValidityString(TSBCertificateValidity validity)
	{
		// Any validity not listed falls to the default text.
		switch (validity)
		{
			case cvOk : return "valid";
			case cvSelfSigned : return "self-signed";
			case cvInvalid : return "invalid";
			case cvStorageError : return "storage error";
			default : return "chain unvalidated";
		}
	}

	/** The reason bits (SBX509 vr* values) named, comma-separated; "none" for 0. */
	public String getValidityReasonString(int reason)
	{
		// Only bits 0 to 19 are looked at. For example, reason 0x0A sets bits 1 and 3 and gives
		// "revoked, expired"; bits 15 to 18 alone, or bits above 19, give "none".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < REASONS.length; i++)
			if ((reason & (1 << i)) != 0 && REASONS[i] != null)
				sb.append(sb.length() > 0 ? ", " : "").append(REASONS[i]);
		return sb.length() > 0 ? sb.toString() : "none";
	}

	protected final String outcome(TSBCertificateValidity validity, int reason)
	{
		// For example, cvInvalid with reason 2 gives "invalid (revoked)".
		return getValidityString(validity) + " (" + getValidityReasonString(reason) + ")";
	}

	public void certificateProcessingBegin(TElX509Certificate certificate, TSBCertificateValidity validity, int reason)
	{
		// The validity and reason here are the results gathered before this certificate, not its
		// own.
		addLogEntry("Processing certificate " + SBCertValidator.getCertIdentifierForLogger(certificate) + ", so far " + outcome(validity, reason));
	}

	public void certificateProcessingEnd(TElX509Certificate certificate, TSBCertificateValidity validity, int reason)
	{
		addLogEntry("Certificate " + SBCertValidator.getCertIdentifierForLogger(certificate) + " processed: " + outcome(validity, reason));
	}

	public void certificateValidationBegin(TElX509Certificate certificate, TElX509Certificate caCertificate, TSBCertificateValidity validity, int reason)
	{
		addLogEntry("Validating certificate " + SBCertValidator.getCertIdentifierForLogger(certificate) + " against CA " + SBCertValidator.getCertIdentifierForLogger(caCertificate));
	}

	public void certificateValidationEnd(TElX509Certificate certificate, TElX509Certificate caCertificate, TSBCertificateValidity validity, int reason)
	{
		addLogEntry("Certificate " + SBCertValidator.getCertIdentifierForLogger(certificate) + " validated against CA " + SBCertValidator.getCertIdentifierForLogger(caCertificate) + ": " + outcome(validity, reason));
	}

	public void certificateCRLRevocationCheckBegin(TElX509Certificate certificate, Date moment)
	{
		// The moment is written as GeneralizedTime text by SBUtils.
		addLogEntry("CRL check of " + SBCertValidator.getCertIdentifierForLogger(certificate) + " at " + SBUtils.dateTimeToGeneralizedTime(moment));
	}

	public void certificateCRLRevocationCheckEnd(TElX509Certificate certificate, TSBCertificateValidity validity, int reason, boolean crlAvailable)
	{
		// The suffix is added only when no CRL could be had, so a plain outcome means a CRL was
		// checked.
		addLogEntry("CRL check done: " + outcome(validity, reason) + (crlAvailable ? "" : ", no CRL available"));
	}

	public void certificateOCSPRevocationCheckBegin(TElX509Certificate certificate, Date moment)
	{
		addLogEntry("OCSP check of " + SBCertValidator.getCertIdentifierForLogger(certificate) + " at " + SBUtils.dateTimeToGeneralizedTime(moment));
	}

	public void certificateOCSPRevocationCheckEnd(TElX509Certificate certificate, TSBCertificateValidity validity, int reason, boolean responded)
	{
		addLogEntry("OCSP check done: " + outcome(validity, reason) + (responded ? "" : ", no response"));
	}

	public void crlValidationBegin(TElAbstractCRL crl, Date moment)
	{
		// The issuer's distinguished name is written as a DN string; the moment is not part of the
		// entry.
		addLogEntry("Validating CRL issued by " + crl.getIssuer().saveToDNString());
	}

	public void crlValidationEnd(TElAbstractCRL crl, boolean valid, int reason)
	{
		// A CRL result comes as a boolean, not a validity, so it is written here directly instead
		// of through outcome.
		addLogEntry("CRL " + (valid ? "valid" : "invalid") + " (" + getValidityReasonString(reason) + ")");
	}

	public void ocspValidationBegin(TElOCSPResponse response, Date moment)
	{
		// The entry shows when the response was produced, not the moment passed in.
		addLogEntry("Validating OCSP response produced at " + SBUtils.dateTimeToGeneralizedTime(response.getProducedAt()));
	}

	public void ocspValidationEnd(TElOCSPResponse response, boolean suitable, TSBCertificateValidity validity, int reason)
	{
		addLogEntry("OCSP response " + (suitable ? "suitable" : "not suitable") + ": " + outcome(validity, reason));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
