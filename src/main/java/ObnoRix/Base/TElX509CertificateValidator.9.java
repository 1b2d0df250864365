package ObnoRix.Base;

import java.util.ArrayList;

/*
 * Accessor methods for the validator's flags, settings, event handlers, and storages.
 */
public class TElX509CertificateValidator extends TSBBaseObject {
    /**
     * Each event field is created once here, and the setters below copy into it instead of
     * replacing it. Code that holds a reference to one of these objects therefore keeps seeing the
     * current handler after a set call.
     */
    protected TSBCACertificateRetrievedEvent FOnCACertificateRetrieved = new TSBCACertificateRetrievedEvent();
    protected TSBCRLRetrievedEvent FOnCRLRetrieved = new TSBCRLRetrievedEvent();
    protected TSBCRLNeededEvent FOnCRLNeeded = new TSBCRLNeededEvent();
    protected TSBBeforeCertificateRetrieverUseEvent FOnBeforeCertificateRetrieverUse = new TSBBeforeCertificateRetrieverUseEvent();
    protected TSBBeforeCRLRetrieverUseEvent FOnBeforeCRLRetrieverUse = new TSBBeforeCRLRetrieverUseEvent();
    protected TSBBeforeOCSPClientUseEvent FOnBeforeOCSPClientUse = new TSBBeforeOCSPClientUseEvent();
    protected TSBAfterCRLUseEvent FOnAfterCRLUse = new TSBAfterCRLUseEvent();
    protected TSBAfterOCSPResponseUseEvent FOnAfterOCSPResponseUse = new TSBAfterOCSPResponseUseEvent();
    protected TSBOCSPResponseSignerValidEvent FOnOCSPResponseSignerValid = new TSBOCSPResponseSignerValidEvent();
    protected TSBCertificateValidatorOCSPErrorEvent FOnOCSPError = new TSBCertificateValidatorOCSPErrorEvent();
    protected TSBCertificateValidatorCRLErrorEvent FOnCRLError = new TSBCertificateValidatorCRLErrorEvent();
    protected TSBCertificateFoundInCacheEvent FOnCertificateFoundInCache = new TSBCertificateFoundInCacheEvent();
    /**
     * CRL checking, OCSP checking and the three mandatory revocation flags all start as true, so a
     * new validator checks revocation strictly until they are turned off.
     */
    protected boolean FCheckCRL = true;
    protected boolean FCheckOCSP = true;
    protected boolean FMandatoryCRLCheck = true;
    protected boolean FMandatoryOCSPCheck = true;
    protected boolean FMandatoryRevocationCheck = true;
    /**
     * These defaults keep checks on for trusted and root certificates: validity period, complete
     * chain validation and revocation of the root. The Ignore flags start as false, so no CA, SSL
     * or OCSP check is skipped by default.
     */
    protected boolean FCheckValidityPeriodForTrusted = true;
    protected boolean FIgnoreCAKeyUsage = false;
    protected boolean FIgnoreCABasicConstraints = false;
    protected boolean FIgnoreCANameConstraints = false;
    protected boolean FIgnoreRevocationKeyUsage = false;
    protected boolean FIgnoreSSLKeyUsage = false;
    protected boolean FIgnoreBadOCSPChains = false;
    protected boolean FValidateInvalidCertificates = false;
    protected boolean FForceCompleteChainValidationForTrusted = true;
    protected boolean FForceRevocationCheckForRoot = true;
    /**
     * Fields declared here without an initializer start at Java defaults. The boolean fields are
     * false and the object fields are null.
     */
    protected boolean FCheckStrongAlgorithmForTrusted;
    protected boolean FIgnoreSystemTrust;
    protected boolean FOfflineMode = false;
    protected boolean FUseSystemStorages;
    protected boolean FImplicitlyTrustSelfSignedCertificates;
    protected boolean FPromoteLongOCSPResponses;
    protected boolean FSkipSubjectNameIfAltNameExists;
    /**
     * Both loggers start as null. Code that calls them has to allow for a missing logger.
     */
    protected TElX509CertificateValidatorLogger FLogger;
    protected TElX509CertificateValidatorLogger FInternalLogger;
    /**
     * The int settings declared without an initializer start at 0. These are FCacheValidityTime,
     * FMaxValidationTime and FRevocationMomentGracePeriod.
     */
    protected int FCacheValidityTime;
    /**
     * These three stores are created with the validator, so their getters do not return null after
     * construction.
     */
    protected TElMemoryCRLStorage FUsedCRLs = new TElMemoryCRLStorage();
    protected ArrayList FUsedOCSPResponses = new ArrayList();
    protected TElMemoryCertStorage FUsedCertificates = new TElMemoryCertStorage();
    protected boolean FCacheValidationResults;
    protected TSBBeforeCertificateProcessingEvent FOnBeforeCertificateProcessing = new TSBBeforeCertificateProcessingEvent();
    protected TSBAfterCertificateProcessingEvent FOnAfterCertificateProcessing = new TSBAfterCertificateProcessingEvent();
    protected TSBBeforeCertificateValidationEvent FOnBeforeCertificateValidation = new TSBBeforeCertificateValidationEvent();
    protected TSBAfterCertificateValidationEvent FOnAfterCertificateValidation = new TSBAfterCertificateValidationEvent();
    protected int FMaxValidationTime;
    /**
     * Weak algorithms are ignored by default.
     */
    protected TSBWeakAlgorithmHandlingMode FWeakAlgorithmHandlingMode = TSBWeakAlgorithmHandlingMode.wahIgnore;
    /**
     * Starts as null and is only assigned through setCrossCertificationValidationStrategy.
     */
    protected TSBX509CrossCertificationValidationStrategy FCrossCertificationValidationStrategy;
    /**
     * The three Windows storages start as null. No setter is shown for them, so their getters
     * return null unless the class assigns them elsewhere.
     */
    protected TElWinCertStorage FWinStorageTrust;
    protected TElWinCertStorage FWinStorageCA;
    protected TElWinCertStorage FWinStorageBlocked;
    protected TSBCACertificateNeededEvent FOnCACertificateNeeded = new TSBCACertificateNeededEvent();
    protected TSBCACertificateFoundEvent FOnCACertificateFound = new TSBCACertificateFoundEvent();
    /**
     * Both CRL and OCSP are requested by default, and lookup of a CRL by name without a
     * distribution point is off.
     */
    protected TSBX509RevocationCheckPreference FRevocationCheckPreference = TSBX509RevocationCheckPreference.rcpCheckBoth;
    protected boolean FLookupCRLByNameIfDPNotPresent = false;
    protected int FRevocationMomentGracePeriod;

    public boolean getForceCompleteChainValidationForTrusted() {
        return FForceCompleteChainValidationForTrusted;
    }

    public boolean getForceRevocationCheckForRoot() {
        return FForceRevocationCheckForRoot;
    }

    public boolean getIgnoreBadOCSPChains() {
        return FIgnoreBadOCSPChains;
    }

    public boolean getIgnoreCABasicConstraints() {
        return FIgnoreCABasicConstraints;
    }

    public boolean getIgnoreCAKeyUsage() {
        return FIgnoreCAKeyUsage;
    }

    public boolean getIgnoreCANameConstraints() {
        return FIgnoreCANameConstraints;
    }

    public boolean getIgnoreRevocationKeyUsage() {
        return FIgnoreRevocationKeyUsage;
    }

    public boolean getIgnoreSSLKeyUsage() {
        return FIgnoreSSLKeyUsage;
    }

    public boolean getIgnoreSystemTrust() {
        return FIgnoreSystemTrust;
    }

    public boolean getImplicitlyTrustSelfSignedCertificates() {
        return FImplicitlyTrustSelfSignedCertificates;
    }

    public TElX509CertificateValidatorLogger getInternalLogger() {
        // Returns the stored reference as it is, with no copy, and it may be null.
        return FInternalLogger;
    }

    public TElX509CertificateValidatorLogger getLogger() {
        // Returns the stored reference as it is, with no copy, and it may be null.
        return FLogger;
    }

    public boolean getLookupCRLByNameIfDPNotPresent() {
        return FLookupCRLByNameIfDPNotPresent;
    }

    public boolean getMandatoryCRLCheck() {
        return FMandatoryCRLCheck;
    }

    public boolean getMandatoryOCSPCheck() {
        return FMandatoryOCSPCheck;
    }

    public boolean getMandatoryRevocationCheck() {
        return FMandatoryRevocationCheck;
    }

    public int getMaxValidationTime() {
        return FMaxValidationTime;
    }

    public boolean getOfflineMode() {
        return FOfflineMode;
    }

    public TSBAfterCRLUseEvent getOnAfterCRLUse() {
        TSBAfterCRLUseEvent result = new TSBAfterCRLUseEvent();
        // Hands out a deep copy, so changing the returned event does not change the handler stored
        // in this validator. To change the handler, pass the new event back through the matching
        // setter. All the On... getters below follow this rule.
        FOnAfterCRLUse.fpcDeepCopy(result);
        return result;
    }

    public TSBAfterCertificateProcessingEvent getOnAfterCertificateProcessing() {
        TSBAfterCertificateProcessingEvent result = new TSBAfterCertificateProcessingEvent();
        FOnAfterCertificateProcessing.fpcDeepCopy(result);
        return result;
    }

    public TSBAfterCertificateValidationEvent getOnAfterCertificateValidation() {
        TSBAfterCertificateValidationEvent result = new TSBAfterCertificateValidationEvent();
        FOnAfterCertificateValidation.fpcDeepCopy(result);
        return result;
    }

    public TSBAfterOCSPResponseUseEvent getOnAfterOCSPResponseUse() {
        TSBAfterOCSPResponseUseEvent result = new TSBAfterOCSPResponseUseEvent();
        FOnAfterOCSPResponseUse.fpcDeepCopy(result);
        return result;
    }

    public TSBBeforeCRLRetrieverUseEvent getOnBeforeCRLRetrieverUse() {
        TSBBeforeCRLRetrieverUseEvent result = new TSBBeforeCRLRetrieverUseEvent();
        FOnBeforeCRLRetrieverUse.fpcDeepCopy(result);
        return result;
    }

    public TSBBeforeCertificateProcessingEvent getOnBeforeCertificateProcessing() {
        TSBBeforeCertificateProcessingEvent result = new TSBBeforeCertificateProcessingEvent();
        FOnBeforeCertificateProcessing.fpcDeepCopy(result);
        return result;
    }

    public TSBBeforeCertificateRetrieverUseEvent getOnBeforeCertificateRetrieverUse() {
        TSBBeforeCertificateRetrieverUseEvent result = new TSBBeforeCertificateRetrieverUseEvent();
        FOnBeforeCertificateRetrieverUse.fpcDeepCopy(result);
        return result;
    }

    public TSBBeforeCertificateValidationEvent getOnBeforeCertificateValidation() {
        TSBBeforeCertificateValidationEvent result = new TSBBeforeCertificateValidationEvent();
        FOnBeforeCertificateValidation.fpcDeepCopy(result);
        return result;
    }

    public TSBBeforeOCSPClientUseEvent getOnBeforeOCSPClientUse() {
        TSBBeforeOCSPClientUseEvent result = new TSBBeforeOCSPClientUseEvent();
        FOnBeforeOCSPClientUse.fpcDeepCopy(result);
        return result;
    }

    public TSBCACertificateFoundEvent getOnCACertificateFound() {
        TSBCACertificateFoundEvent result = new TSBCACertificateFoundEvent();
        FOnCACertificateFound.fpcDeepCopy(result);
        return result;
    }

    public TSBCACertificateNeededEvent getOnCACertificateNeeded() {
        TSBCACertificateNeededEvent result = new TSBCACertificateNeededEvent();
        FOnCACertificateNeeded.fpcDeepCopy(result);
        return result;
    }

    public TSBCACertificateRetrievedEvent getOnCACertificateRetrieved() {
        TSBCACertificateRetrievedEvent result = new TSBCACertificateRetrievedEvent();
        FOnCACertificateRetrieved.fpcDeepCopy(result);
        return result;
    }

    public TSBCertificateValidatorCRLErrorEvent getOnCRLError() {
        TSBCertificateValidatorCRLErrorEvent result = new TSBCertificateValidatorCRLErrorEvent();
        FOnCRLError.fpcDeepCopy(result);
        return result;
    }

    public TSBCRLNeededEvent getOnCRLNeeded() {
        TSBCRLNeededEvent result = new TSBCRLNeededEvent();
        FOnCRLNeeded.fpcDeepCopy(result);
        return result;
    }

    public TSBCRLRetrievedEvent getOnCRLRetrieved() {
        TSBCRLRetrievedEvent result = new TSBCRLRetrievedEvent();
        FOnCRLRetrieved.fpcDeepCopy(result);
        return result;
    }

    public TSBCertificateFoundInCacheEvent getOnCertificateFoundInCache() {
        TSBCertificateFoundInCacheEvent result = new TSBCertificateFoundInCacheEvent();
        FOnCertificateFoundInCache.fpcDeepCopy(result);
        return result;
    }

    public TSBCertificateValidatorOCSPErrorEvent getOnOCSPError() {
        TSBCertificateValidatorOCSPErrorEvent result = new TSBCertificateValidatorOCSPErrorEvent();
        FOnOCSPError.fpcDeepCopy(result);
        return result;
    }

    public TSBOCSPResponseSignerValidEvent getOnOCSPResponseSignerValid() {
        TSBOCSPResponseSignerValidEvent result = new TSBOCSPResponseSignerValidEvent();
        FOnOCSPResponseSignerValid.fpcDeepCopy(result);
        return result;
    }

    public boolean getPromoteLongOCSPResponses() {
        return FPromoteLongOCSPResponses;
    }

    public TSBX509RevocationCheckPreference getRevocationCheckPreference() {
        TSBX509RevocationCheckPreference result = TSBX509RevocationCheckPreference.rcpPreferCRL;
        // The returned value is always the stored field. It is rcpCheckBoth unless set through
        // setRevocationCheckPreference.
        result = FRevocationCheckPreference;
        return result;
    }

    public int getRevocationMomentGracePeriod() {
        return FRevocationMomentGracePeriod;
    }

    public boolean getSkipSubjectNameIfAltNameExists() {
        return FSkipSubjectNameIfAltNameExists;
    }

    public boolean getUseSystemStorages() {
        return FUseSystemStorages;
    }

    public TElMemoryCRLStorage getUsedCRLs() {
        // Returns the live storage, not a copy, which is unlike the event getters. Anything the
        // caller adds or removes changes this validator's own record of used CRLs.
        return FUsedCRLs;
    }

    public TElMemoryCertStorage getUsedCertificates() {
        // Returns the live storage, not a copy. Changes made by the caller act on the validator's
        // own record of used certificates.
        return FUsedCertificates;
    }

    public ArrayList getUsedOCSPResponses() {
        // Returns the live list, not a copy. The list is untyped, so callers must cast each
        // element themselves, and any edit is made to the validator's own list.
        return FUsedOCSPResponses;
    }

    public boolean getValidateInvalidCertificates() {
        return FValidateInvalidCertificates;
    }

    public TSBWeakAlgorithmHandlingMode getWeakAlgorithmHandlingMode() {
        TSBWeakAlgorithmHandlingMode result = TSBWeakAlgorithmHandlingMode.wahIgnore;
        // The returned value is always the stored field. It is wahIgnore unless set through
        // setWeakAlgorithmHandlingMode.
        result = FWeakAlgorithmHandlingMode;
        return result;
    }

    public TElWinCertStorage getWinStorageBlocked() {
        return FWinStorageBlocked;
    }

    public TElWinCertStorage getWinStorageCA() {
        return FWinStorageCA;
    }

    public TElWinCertStorage getWinStorageTrust() {
        return FWinStorageTrust;
    }

    public void setCacheValidationResults(boolean value) {
        // Stores the flag only. No cache is cleared or built at the moment it is set.
        FCacheValidationResults = value;
    }

    public void setCacheValidityTime(int value) {
        // Stored as given, with no range check, so zero or negative values are accepted.
        FCacheValidityTime = value;
    }

    public void setCheckCRL(boolean value) {
        FCheckCRL = value;
    }

    public void setCheckOCSP(boolean value) {
        FCheckOCSP = value;
    }

    public void setCheckStrongAlgorithmForTrusted(boolean value) {
        FCheckStrongAlgorithmForTrusted = value;
    }

    public void setCheckValidityPeriodForTrusted(boolean value) {
        FCheckValidityPeriodForTrusted = value;
    }

    public void setCrossCertificationValidationStrategy(TSBX509CrossCertificationValidationStrategy value) {
        FCrossCertificationValidationStrategy = value;
    }

    public void setForceCompleteChainValidationForTrusted(boolean value) {
        FForceCompleteChainValidationForTrusted = value;
    }

    public void setForceRevocationCheckForRoot(boolean value) {
        FForceRevocationCheckForRoot = value;
    }

    public void setIgnoreBadOCSPChains(boolean value) {
        FIgnoreBadOCSPChains = value;
    }

    public void setIgnoreCABasicConstraints(boolean value) {
        FIgnoreCABasicConstraints = value;
    }

    public void setIgnoreCAKeyUsage(boolean value) {
        FIgnoreCAKeyUsage = value;
    }

    public void setIgnoreCANameConstraints(boolean value) {
        FIgnoreCANameConstraints = value;
    }

    public void setIgnoreRevocationKeyUsage(boolean value) {
        FIgnoreRevocationKeyUsage = value;
    }

    public void setIgnoreSSLKeyUsage(boolean value) {
        FIgnoreSSLKeyUsage = value;
    }

    public void setIgnoreSystemTrust(boolean value) {
        FIgnoreSystemTrust = value;
    }

    public void setImplicitlyTrustSelfSignedCertificates(boolean value) {
        FImplicitlyTrustSelfSignedCertificates = value;
    }

    public void setLogger(TElX509CertificateValidatorLogger value) {
        // Stores the reference without copying it, so the caller and the validator share the same
        // logger object. Null is accepted.
        FLogger = value;
    }

    public void setLookupCRLByNameIfDPNotPresent(boolean value) {
        FLookupCRLByNameIfDPNotPresent = value;
    }

    public void setMandatoryCRLCheck(boolean value) {
        FMandatoryCRLCheck = value;
    }

    public void setMandatoryOCSPCheck(boolean value) {
        FMandatoryOCSPCheck = value;
    }

    public void setMandatoryRevocationCheck(boolean value) {
        FMandatoryRevocationCheck = value;
    }

    public void setMaxValidationTime(int value) {
        // Stored as given, with no range check, so zero or negative values are accepted.
        FMaxValidationTime = value;
    }

    public void setOfflineMode(boolean value) {
        FOfflineMode = value;
    }

    public void setOnAfterCRLUse(TSBAfterCRLUseEvent value) {
        // Copies the given event's contents into the existing field and keeps the stored object,
        // so the caller's object stays separate afterwards. A null value throws
        // NullPointerException here before anything is copied. The other On... setters behave the
        // same way.
        value.fpcDeepCopy(FOnAfterCRLUse);
    }

    public void setOnAfterCertificateProcessing(TSBAfterCertificateProcessingEvent value) {
        value.fpcDeepCopy(FOnAfterCertificateProcessing);
    }

    public void setOnAfterCertificateValidation(TSBAfterCertificateValidationEvent value) {
        value.fpcDeepCopy(FOnAfterCertificateValidation);
    }

    public void setOnAfterOCSPResponseUse(TSBAfterOCSPResponseUseEvent value) {
        value.fpcDeepCopy(FOnAfterOCSPResponseUse);
    }

    public void setOnBeforeCRLRetrieverUse(TSBBeforeCRLRetrieverUseEvent value) {
        value.fpcDeepCopy(FOnBeforeCRLRetrieverUse);
    }

    public void setOnBeforeCertificateProcessing(TSBBeforeCertificateProcessingEvent value) {
        value.fpcDeepCopy(FOnBeforeCertificateProcessing);
    }

    public void setOnBeforeCertificateRetrieverUse(TSBBeforeCertificateRetrieverUseEvent value) {
        value.fpcDeepCopy(FOnBeforeCertificateRetrieverUse);
    }

    public void setOnBeforeCertificateValidation(TSBBeforeCertificateValidationEvent value) {
        value.fpcDeepCopy(FOnBeforeCertificateValidation);
    }

    public void setOnBeforeOCSPClientUse(TSBBeforeOCSPClientUseEvent value) {
        value.fpcDeepCopy(FOnBeforeOCSPClientUse);
    }

    public void setOnCACertificateFound(TSBCACertificateFoundEvent value) {
        value.fpcDeepCopy(FOnCACertificateFound);
    }

    public void setOnCACertificateNeeded(TSBCACertificateNeededEvent value) {
        value.fpcDeepCopy(FOnCACertificateNeeded);
    }

    public void setOnCACertificateRetrieved(TSBCACertificateRetrievedEvent value) {
        value.fpcDeepCopy(FOnCACertificateRetrieved);
    }

    public void setOnCRLError(TSBCertificateValidatorCRLErrorEvent value) {
        value.fpcDeepCopy(FOnCRLError);
    }

    public void setOnCRLNeeded(TSBCRLNeededEvent value) {
        value.fpcDeepCopy(FOnCRLNeeded);
    }

    public void setOnCRLRetrieved(TSBCRLRetrievedEvent value) {
        value.fpcDeepCopy(FOnCRLRetrieved);
    }

    public void setOnCertificateFoundInCache(TSBCertificateFoundInCacheEvent value) {
        value.fpcDeepCopy(FOnCertificateFoundInCache);
    }

    public void setOnOCSPError(TSBCertificateValidatorOCSPErrorEvent value) {
        value.fpcDeepCopy(FOnOCSPError);
    }

    public void setOnOCSPResponseSignerValid(TSBOCSPResponseSignerValidEvent value) {
        value.fpcDeepCopy(FOnOCSPResponseSignerValid);
    }

    public void setPromoteLongOCSPResponses(boolean value) {
        FPromoteLongOCSPResponses = value;
    }

    public void setRevocationCheckPreference(TSBX509RevocationCheckPreference value) {
        // Stored as given, and null is not rejected here.
        FRevocationCheckPreference = value;
    }

    public void setRevocationMomentGracePeriod(int value) {
        // Stored as given, with no range check, so zero or negative values are accepted.
        FRevocationMomentGracePeriod = value;
    }

    public void setSkipSubjectNameIfAltNameExists(boolean value) {
        FSkipSubjectNameIfAltNameExists = value;
    }

    public void setValidateInvalidCertificates(boolean value) {
        FValidateInvalidCertificates = value;
    }

    public void setWeakAlgorithmHandlingMode(TSBWeakAlgorithmHandlingMode value) {
        // Stored as given, and null is not rejected here.
        FWeakAlgorithmHandlingMode = value;
    }
}
