/*
 * Captures every setting of the given validator once, at construction, and keeps them unchanged.
 * The outcome (time, validity, reason) is filled in afterwards through setters, starting from an
 * empty date, cvOk and no reason bits. TElX509CachedCertificate keys its lookups on the time and
 * tests the validity and reason bits, while the getters expose the captured settings.
 */
package ObnoRix.Base;

import java.util.Date;

/**
 * One cached validation of a certificate: when it was made, what came out (validity and reason),
 * and the validator settings it was made with, so that a later validation can tell whether the
 * result still applies.
 */
public class TElX509CertificateValidationResult extends TSBBaseObject
{
	/**
	 * Stays at SBUtils.emptyDateTime() until setLastValidatedTime is called; the cached
	 * certificate refuses a second result with an equal time and picks results whose time lies at
	 * or before a requested moment.
	 */
	protected Date FLastValidatedTime = SBUtils.emptyDateTime();
	protected TSBCertificateValidity FValidity = TSBCertificateValidity.cvOk;
	/**
	 * Bit set of SBX509 vr* values, 0 meaning no reason; the cached certificate tests it against
	 * vrRevoked and against its mask of permanent reasons.
	 */
	protected int FReason;
	/**
	 * These settings fields, down to FRevocationCheckPreference, are assigned only in the
	 * constructor and have no setters, so a result keeps the settings it was made with.
	 */
	protected boolean FCheckCRL;
	protected boolean FCheckOCSP;
	protected boolean FCheckValidityPeriodForTrusted;
	protected boolean FForceCompleteChainValidationForTrusted;
	protected boolean FForceRevocationCheckForRoot;
	protected boolean FIgnoreBadOCSPChains;
	protected boolean FIgnoreCABasicConstraints;
	protected boolean FIgnoreCAKeyUsage;
	protected boolean FIgnoreCANameConstraints;
	protected boolean FIgnoreRevocationKeyUsage;
	protected boolean FIgnoreSSLKeyUsage;
	protected boolean FIgnoreSystemTrust;
	protected boolean FImplicitlyTrustSelfSignedCertificates;
	protected boolean FLookupCRLByNameIfDPNotPresent;
	protected boolean FMandatoryCRLCheck;
	protected boolean FMandatoryOCSPCheck;
	protected boolean FMandatoryRevocationCheck;
	protected boolean FOfflineMode;
	protected boolean FSkipSubjectNameIfAltNameExists;
	protected boolean FUseSystemStorages;
	protected boolean FValidateInvalidCertificates;
	protected int FRevocationMomentGracePeriod;
	protected TSBX509RevocationCheckPreference FRevocationCheckPreference;

	static {fpc_init_typed_consts_helper();};

	/** Takes the validator's current settings. */
	public TElX509CertificateValidationResult(TElX509CertificateValidator validator)
	{
		// validator must not be null: the first getter call below would throw NullPointerException
		// before any setting is taken.
		super();
		FCheckCRL = validator.getCheckCRL();
		FCheckOCSP = validator.getCheckOCSP();
		FCheckValidityPeriodForTrusted = validator.getCheckValidityPeriodForTrusted();
		FForceCompleteChainValidationForTrusted = validator.getForceCompleteChainValidationForTrusted();
		FForceRevocationCheckForRoot = validator.getForceRevocationCheckForRoot();
		FIgnoreBadOCSPChains = validator.getIgnoreBadOCSPChains();
		FIgnoreCABasicConstraints = validator.getIgnoreCABasicConstraints();
		FIgnoreCAKeyUsage = validator.getIgnoreCAKeyUsage();
		FIgnoreCANameConstraints = validator.getIgnoreCANameConstraints();
		FIgnoreRevocationKeyUsage = validator.getIgnoreRevocationKeyUsage();
		FIgnoreSSLKeyUsage = validator.getIgnoreSSLKeyUsage();
		FIgnoreSystemTrust = validator.getIgnoreSystemTrust();
		FImplicitlyTrustSelfSignedCertificates = validator.getImplicitlyTrustSelfSignedCertificates();
		FLookupCRLByNameIfDPNotPresent = validator.getLookupCRLByNameIfDPNotPresent();
		FMandatoryCRLCheck = validator.getMandatoryCRLCheck();
		FMandatoryOCSPCheck = validator.getMandatoryOCSPCheck();
		FMandatoryRevocationCheck = validator.getMandatoryRevocationCheck();
		FOfflineMode = validator.getOfflineMode();
		FSkipSubjectNameIfAltNameExists = validator.getSkipSubjectNameIfAltNameExists();
		FUseSystemStorages = validator.getUseSystemStorages();
		FValidateInvalidCertificates = validator.getValidateInvalidCertificates();
		FRevocationMomentGracePeriod = validator.getRevocationMomentGracePeriod();
		FRevocationCheckPreference = validator.getRevocationCheckPreference();
	}

	/**
	 * Returns the stored Date object itself; changing it through this reference changes the
	 * result's time as the cache sees it.
	 */
	public Date getLastValidatedTime()
	{
		return FLastValidatedTime;
	}

	/**
	 * Keeps the caller's Date object rather than a copy, so altering that object later moves this
	 * result in time too.
	 */
	public void setLastValidatedTime(Date value)
	{
		FLastValidatedTime = value;
	}

	public TSBCertificateValidity getValidity()
	{
		return FValidity;
	}

	/**
	 * cvInvalid together with a reason bit from the cached certificate's permanent mask, for
	 * example vrBlocked, makes isPermanentlyInvalid true once this result is in that certificate's
	 * list.
	 */
	public void setValidity(TSBCertificateValidity value)
	{
		FValidity = value;
	}

	public int getReason()
	{
		return FReason;
	}

	/**
	 * Replaces all bits at once; to add a reason, combine it with getReason() using a bitwise OR
	 * first.
	 */
	public void setReason(int value)
	{
		FReason = value;
	}

	public int getRevocationMomentGracePeriod()
	{
		return FRevocationMomentGracePeriod;
	}

	public TSBX509RevocationCheckPreference getRevocationCheckPreference()
	{
		return FRevocationCheckPreference;
	}

	/**
	 * This and the getters below return the values captured at construction, not what the
	 * validator holds now.
	 */
	public boolean getCheckCRL()
	{
		return FCheckCRL;
	}

	public boolean getCheckOCSP()
	{
		return FCheckOCSP;
	}

	public boolean getCheckValidityPeriodForTrusted()
	{
		return FCheckValidityPeriodForTrusted;
	}

	public boolean getForceCompleteChainValidationForTrusted()
	{
		return FForceCompleteChainValidationForTrusted;
	}

	public boolean getForceRevocationCheckForRoot()
	{
		return FForceRevocationCheckForRoot;
	}

	public boolean getIgnoreBadOCSPChains()
	{
		return FIgnoreBadOCSPChains;
	}

	public boolean getIgnoreCABasicConstraints()
	{
		return FIgnoreCABasicConstraints;
	}

	public boolean getIgnoreCAKeyUsage()
	{
		return FIgnoreCAKeyUsage;
	}

	public boolean getIgnoreCANameConstraints()
	{
		return FIgnoreCANameConstraints;
	}

	public boolean getIgnoreRevocationKeyUsage()
	{
		return FIgnoreRevocationKeyUsage;
	}

	public boolean getIgnoreSSLKeyUsage()
	{
		return FIgnoreSSLKeyUsage;
	}

	public boolean getIgnoreSystemTrust()
	{
		return FIgnoreSystemTrust;
	}

	public boolean getImplicitlyTrustSelfSignedCertificates()
	{
		return FImplicitlyTrustSelfSignedCertificates;
	}

	public boolean getLookupCRLByNameIfDPNotPresent()
	{
		return FLookupCRLByNameIfDPNotPresent;
	}

	public boolean getMandatoryCRLCheck()
	{
		return FMandatoryCRLCheck;
	}

	public boolean getMandatoryOCSPCheck()
	{
		return FMandatoryOCSPCheck;
	}

	public boolean getMandatoryRevocationCheck()
	{
		return FMandatoryRevocationCheck;
	}

	public boolean getOfflineMode()
	{
		return FOfflineMode;
	}

	public boolean getSkipSubjectNameIfAltNameExists()
	{
		return FSkipSubjectNameIfAltNameExists;
	}

	public boolean getUseSystemStorages()
	{
		return FUseSystemStorages;
	}

	public boolean getValidateInvalidCertificates()
	{
		return FValidateInvalidCertificates;
	}

	/**
	 * Empty; called by the static initializer, with no typed constants to set.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
