package ObnoRix.Base;

import java.util.Date;
import org.freepascal.rtl.system;

public class TElX509CertificateValidator extends TSBBaseObject {
    protected boolean FCheckStrongAlgorithmForTrusted;
    protected Date FCurrentValidityMoment;
    protected int FValidationStart;
    protected ArrayList FTrustedCertificates = new ArrayList();
    protected ArrayList FBlockedCertificates = new ArrayList();
    protected ArrayList FKnownCertificates = new ArrayList();
    protected ArrayList FKnownCRLs = new ArrayList();
    protected ArrayList FKnownOCSPResponses = new ArrayList();
    protected TElMemoryCertStorage FChainCertificates = new TElMemoryCertStorage();
    protected ArrayList FCRLRetrievers = new ArrayList();
    protected ArrayList FOCSPClients = new ArrayList();
    protected ArrayList FCertificateRetrievers = new ArrayList();
    protected boolean FCheckCRL = true;
    protected boolean FCheckOCSP = true;
    protected boolean FCheckValidityPeriodForTrusted = true;
    protected boolean FIgnoreSSLKeyUsage = false;
    protected boolean FOfflineMode = false;
    protected TElCRLManager FCRLManager;
    protected TElOCSPClientManager FOCSPClientManager;
    protected TElCertificateRetrieverManager FCertRetrieverManager;
    protected boolean FSkipSubjectNameIfAltNameExists;
    protected TElX509CertificateValidatorLogger FLogger;
    protected TElX509CertificateValidatorLogger FInternalLogger;
    protected int FCacheValidityTime;
    protected boolean FCacheValidationResults;
    protected TSBX509CrossCertificationValidationStrategy FCrossCertificationValidationStrategy;

    public final void validateForTimestamping(TElX509Certificate X, TElCustomCertStorage ChainCertificates, boolean CheckKnownCRLs,
            Date CurrentValidityMoment, TElX509CertificateValidateResult result) throws ClassNotFoundException {
        TSBBoolean Proceed = new TSBBoolean();
        TSBBoolean PurposeOk = TSBBoolean.assign(false);

        result.Validity = TSBCertificateValidity.cvOk;
        result.Reason = 0;
        // Timestamping requires key usage with digitalSignature or nonRepudiation, plus extended
        // key usage listing exactly one purpose, which must be timeStamping. A certificate missing
        // either extension is rejected.
        if ((((((X.getExtensions().getIncluded() & 4) == 4) && (X.getExtensions().getKeyUsage().getDigitalSignature() ||
                X.getExtensions().getKeyUsage().getNonRepudiation())) && ((X.getExtensions().getIncluded() & 0x800) == 2048)) &&
                (X.getExtensions().getExtendedKeyUsage().getTotalUsageCount() == 1)) && X.getExtensions().getExtendedKeyUsage().getTimeStamping()) {
            PurposeOk = TSBBoolean.assign(true);
        }

        if ((TSBBoolean.not(PurposeOk))) {
            result.Validity = TSBCertificateValidity.cvInvalid;
            result.Reason |= 0x400; // usage extensions do not allow timestamping
            Proceed = TSBBoolean.assign(false);
            TSBCertificateValidity[] v = new TSBCertificateValidity[1];
            system.fpc_initialize_array_object(v, 0, TSBCertificateValidity.cvOk);
            v[0] = result.Validity;
            int[] r = new int[] { result.Reason };
            // The validity and reason travel in one-element arrays so the handler can rewrite
            // them. Proceed starts false, so validation stops here unless the handler sets it to
            // true.
            triggerAfterValidation(X, null, v, r, Proceed);
            result.Validity = v[0];
            result.Reason = r[0];
            if (TSBBoolean.not(Proceed)) {
                return;
            }
        }
        validate(X, ChainCertificates, CheckKnownCRLs, CurrentValidityMoment, result);
    }

    public final void validateForSMIME(TElX509Certificate X, String Email, TElCustomCertStorage ChainCertificates, boolean CheckKnownCRLs,
            Date CurrentValidityMoment, TElX509CertificateValidateResult result) throws ClassNotFoundException {
        boolean Found;
        TSBBoolean Proceed = new TSBBoolean();
        String NormalizedEmail;
        TElAlternativeNameExtension Ext;
        int Idx;

        result.Validity = TSBCertificateValidity.cvOk;
        result.Reason = 0;
        if (getUseSystemStorages()) {
            initializeWinStorages();
        }
        NormalizedEmail = SBStrUtils.stringToLower(SBStrUtils.stringTrim(Email));
        // Trusted certificates bypass the address and usage checks.
        if (!checkIfTrusted(X)) {
            Found = true;
            // An empty or whitespace-only address skips address matching, and Found stays true.
            if (((NormalizedEmail == null ? 0 : NormalizedEmail.length())) != 0) {
                Found = false;
                if ((X.getExtensions().getIncluded() & 0x40) == 64) {
                    Ext = X.getExtensions().getSubjectAlternativeName();
                    if (Ext.getContent().getCount() > 0) {
                        Idx = 0;

                        // only a matching e-mail entry sets the flag
                        do {
                            Idx = Ext.getContent().findNameByType(TSBGeneralName.gnRFC822Name, Idx);
                            if (Idx != -1) {
                                // Both sides are trimmed and lower-cased, so the match ignores
                                // case and surrounding spaces.
                                if (system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLower(SBStrUtils.stringTrim(Ext.getContent().getName(Idx).getRFC822Name())), NormalizedEmail) == 0) {
                                    Found = true;
                                    break;
                                }
                                Idx++;
                                Found = false;
                            }
                        } while (Idx != -1);
                    }
                }
            }

            if (Found) {
                boolean KeyUsageRejected;
                // A certificate without the key usage extension passes this step. Only a key usage
                // present without digitalSignature and nonRepudiation is rejected.
                if (((X.getExtensions().getIncluded() & 4) != 4)
                        || X.getExtensions().getKeyUsage().getDigitalSignature() || X.getExtensions().getKeyUsage().getNonRepudiation()) {
                    KeyUsageRejected = false;
                } else {
                    result.Validity = TSBCertificateValidity.cvInvalid;
                    result.Reason |= 0x400; // key usage does not allow signing
                    Proceed = TSBBoolean.assign(false);
                    TSBCertificateValidity[] v = new TSBCertificateValidity[1];
                    system.fpc_initialize_array_object(v, 0, TSBCertificateValidity.cvOk);
                    v[0] = result.Validity;
                    int[] r = new int[] { result.Reason };
                    triggerAfterValidation(X, null, v, r, Proceed);
                    result.Validity = v[0];
                    result.Reason = r[0];
                    if (TSBBoolean.not(Proceed)) {
                        return;
                    }
                    KeyUsageRejected = true;
                }

                // Extended key usage is checked only when key usage was accepted. If a handler let
                // a key usage rejection proceed, this second check is skipped.
                if ((!KeyUsageRejected) && ((X.getExtensions().getIncluded() & 0x800) == 2048)
                        && !X.getExtensions().getExtendedKeyUsage().getEmailProtection()) {
                    result.Validity = TSBCertificateValidity.cvInvalid;
                    result.Reason |= 0x400; // extended key usage lacks e-mail protection
                    Proceed = TSBBoolean.assign(false);
                    TSBCertificateValidity[] v = new TSBCertificateValidity[1];
                    system.fpc_initialize_array_object(v, 0, TSBCertificateValidity.cvOk);
                    v[0] = result.Validity;
                    int[] r = new int[] { result.Reason };
                    triggerAfterValidation(X, null, v, r, Proceed);
                    result.Validity = v[0];
                    result.Reason = r[0];
                    if (TSBBoolean.not(Proceed)) {
                        return;
                    }
                }
            }

            if (!Found) {
                result.Validity = TSBCertificateValidity.cvInvalid;
                result.Reason |= 0x200; // e-mail address does not match
                Proceed = TSBBoolean.assign(false);
                TSBCertificateValidity[] v = new TSBCertificateValidity[1];
                system.fpc_initialize_array_object(v, 0, TSBCertificateValidity.cvOk);
                v[0] = result.Validity;
                int[] r = new int[] { result.Reason };
                triggerAfterValidation(X, null, v, r, Proceed);
                result.Validity = v[0];
                result.Reason = r[0];
                if (TSBBoolean.not(Proceed)) {
                    return;
                }
            }
        }
        validate(X, ChainCertificates, CheckKnownCRLs, CurrentValidityMoment, result);
    }

    public final void validateForSSL(TElX509Certificate X, String CurrentHostName, String CurrentIP, TSBHostRole CurrentRole,
            TElCustomCertStorage ChainCertificates, boolean CheckKnownCRLs, Date DateAndTime, TElX509CertificateValidateResult result)
            throws ClassNotFoundException {
        validateForSSL(X, CurrentHostName, CurrentIP, CurrentRole, ChainCertificates, CheckKnownCRLs, DateAndTime, false, result);
    }

    public final void validateForSSL(TElX509Certificate X, String CurrentHostName, String CurrentIP, TSBHostRole CurrentRole,
            TElCustomCertStorage ChainCertificates, boolean CheckKnownCRLs, Date DateAndTime, boolean BuildChainOnly,
            TElX509CertificateValidateResult result) throws ClassNotFoundException {
        boolean Found;
        TSBBoolean Proceed = new TSBBoolean();
        TName CurName;
        String NormalizedHostname;
        String NormalizedHostnamePuny;
        String NormalizedIP;

        // The validity moment is stored before any check, so it is already set when a handler
        // runs.
        FCurrentValidityMoment = DateAndTime;
        result.Validity = TSBCertificateValidity.cvOk;
        result.Reason = 0;
        if (getUseSystemStorages()) {
            initializeWinStorages();
        }
        // The Punycode form is built from the trimmed host name without lower-casing. Each DNS
        // name and the common name are matched against both this form and the lower-cased form.
        NormalizedHostnamePuny = SBPunycode.toASCII(SBStrUtils.stringTrim(CurrentHostName));
        NormalizedHostname = SBStrUtils.stringToLower(SBStrUtils.stringTrim(CurrentHostName));
        NormalizedIP = SBStrUtils.stringToLower(SBStrUtils.stringTrim(CurrentIP));
        Found = false;
        // A certificate accepted by checkIfTrusted skips every name and usage check and goes
        // straight to chain validation.
        if (!checkIfTrusted(X)) {
            if (((X.getExtensions().getIncluded() & 0x40) == 64)) {
                TElAlternativeNameExtension Ext = X.getExtensions().getSubjectAlternativeName();
                if ((Ext.getContent().getCount() > 0)) {
                    Found = false;
                    // An empty host name skips DNS matching, so only an IP address can produce a
                    // match.
                    if ((!SBStrUtils.stringIsEmpty(NormalizedHostname))) {
                        int Idx = 0;
                        do {
                            // findNameByType searches from Idx onward and returns -1 when no
                            // further entry of that type exists. Incrementing Idx after a miss
                            // resumes the search past the entry just checked.
                            Idx = Ext.getContent().findNameByType(TSBGeneralName.gnDNSName, Idx);
                            if (Idx != -1) {
                                String DNSName = SBStrUtils.stringToLower(SBStrUtils.stringTrim(Ext.getContent().getName(Idx).getDNSName()));
                                Found = (SBStrUtils.domainNameMatchesCertSN(NormalizedHostname, DNSName)) || (SBStrUtils.domainNameMatchesCertSN(NormalizedHostnamePuny, DNSName));
                                if (Found) {
                                    break;
                                }
                                Idx++;
                            }
                        } while (Idx != -1);
                    }
                    if (((!Found) && (!SBStrUtils.stringIsEmpty(NormalizedIP)))) {
                        byte[] SAData;
                        // IP addresses are compared as octets, not as text, so different spellings
                        // of the same address still match. An empty conversion result skips the IP
                        // comparison entirely.
                        SAData = SBX509Ext.ipAddressToOctets(NormalizedIP);
                        if (((SAData != null ? SAData.length : 0)) != 0) {
                            int Idx = 0;
                            do {
                                Idx = Ext.getContent().findNameByType(TSBGeneralName.gnIPAddress, Idx);
                                if (Idx == -1) {
                                    break;
                                }
                                byte[] NameData = SBX509Ext.ipAddressToOctets(Ext.getContent().getName(Idx).getIpAddress());
                                if (!((NameData != null ? NameData.length : 0) == 0)) {
                                    Found = SBUtils.compareContent(SAData, NameData);
                                    byte[][] NameDataRef = new byte[1][];
                                    system.fpc_initialize_array_dynarr(NameDataRef, 0);
                                    NameDataRef[0] = NameData;
                                    SBUtils.releaseArray(NameDataRef);
                                    if (Found) {
                                        break;
                                    }
                                }
                                Idx++;
                            } while (true);
                            byte[][] SADataRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(SADataRef, 0);
                            SADataRef[0] = SAData;
                            SBUtils.releaseArray(SADataRef);
                        }
                    }
                }
            }

            // The subject common name is checked when no alternative name matched and
            // FSkipSubjectNameIfAltNameExists is off. It is also checked whenever the certificate
            // has no alternative name extension, whatever that flag says.
            if (((!FSkipSubjectNameIfAltNameExists) && (!Found)) || (((X.getExtensions().getIncluded() & 0x40) != 64))) {
                CurName = new TName();
                X.getSubjectName().fpcDeepCopy(CurName);
                String NormalizedCommonName = SBStrUtils.stringToLower(SBStrUtils.stringTrim(CurName.CommonName));
                Found = (((!SBStrUtils.stringIsEmpty(NormalizedHostname)) && ((SBStrUtils.domainNameMatchesCertSN(NormalizedHostname, NormalizedCommonName)) || (SBStrUtils.domainNameMatchesCertSN(NormalizedHostnamePuny, NormalizedCommonName)))));
                if (((!Found) && (!SBStrUtils.stringIsEmpty(NormalizedIP)))) {
                    byte[] SAData;
                    SAData = SBX509Ext.ipAddressToOctets(NormalizedIP);
                    if (((SAData != null ? SAData.length : 0)) != 0) {
                        byte[] NameData = SBX509Ext.ipAddressToOctets(CurName.CommonName);
                        if (!((NameData != null ? NameData.length : 0) == 0)) {
                            Found = SBUtils.compareContent(SAData, NameData);
                            byte[][] NameDataRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(NameDataRef, 0);
                            NameDataRef[0] = NameData;
                            SBUtils.releaseArray(NameDataRef);
                        }
                        byte[][] SADataRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(SADataRef, 0);
                        SADataRef[0] = SAData;
                        SBUtils.releaseArray(SADataRef);
                    }
                }
            }

            // FIgnoreSSLKeyUsage turns off all usage checks but not the name check below.
            if ((Found) && (!FIgnoreSSLKeyUsage)) {
                boolean UsageRejected;
                boolean UsageAllowed;
                // A certificate with neither usage extension is rejected outright. If a handler
                // lets it proceed, the role check is not applied.
                if (((X.getExtensions().getIncluded() & 4) != 4) && ((X.getExtensions().getIncluded() & 0x800) != 2048)) {
                    result.Validity = TSBCertificateValidity.cvInvalid;
                    result.Reason |= 0x400; // neither key usage nor extended key usage present
                    Proceed = TSBBoolean.assign(false);
                    TSBCertificateValidity[] v = new TSBCertificateValidity[1];
                    system.fpc_initialize_array_object(v, 0, TSBCertificateValidity.cvOk);
                    v[0] = result.Validity;
                    int[] r = new int[] { result.Reason };
                    triggerAfterValidation(X, null, v, r, Proceed);
                    result.Validity = v[0];
                    result.Reason = r[0];
                    if (TSBBoolean.not(Proceed)) {
                        return;
                    }
                    UsageRejected = true;
                } else {
                    UsageRejected = false;
                }

                if (!UsageRejected) {
                    // The digitalSignature key usage alone is enough for any role. Otherwise the
                    // extended key usage must name the role.
                    if (((X.getExtensions().getIncluded() & 4) != 4) || !X.getExtensions().getKeyUsage().getDigitalSignature()) {
                        UsageAllowed = false;
                    } else {
                        UsageAllowed = true;
                    }
                    // Each usage flag is read only after its Included bit is tested: bit 4 gates
                    // key usage and 0x800 gates extended key usage. Role ordinal 3 can satisfy
                    // either the server or the client authentication clause.
                    if (!UsageAllowed && ((X.getExtensions().getIncluded() & 0x800) == 2048)
                            && ((CurrentRole.fpcOrdinal() == 1) || (CurrentRole.fpcOrdinal() == 3))
                            && X.getExtensions().getExtendedKeyUsage().getServerAuthentication()
                            || ((CurrentRole.fpcOrdinal() == 2) || (CurrentRole.fpcOrdinal() == 3))
                            && X.getExtensions().getExtendedKeyUsage().getClientAuthentication()) {
                        UsageAllowed = true;
                    }
                } else {
                    UsageAllowed = true;
                }

                if (!UsageRejected && !UsageAllowed) {
                    result.Validity = TSBCertificateValidity.cvInvalid;
                    result.Reason |= 0x400; // usage extensions do not allow this role
                    Proceed = TSBBoolean.assign(false);
                    TSBCertificateValidity[] v = new TSBCertificateValidity[1];
                    system.fpc_initialize_array_object(v, 0, TSBCertificateValidity.cvOk);
                    v[0] = result.Validity;
                    int[] r = new int[] { result.Reason };
                    triggerAfterValidation(X, null, v, r, Proceed);
                    result.Validity = v[0];
                    result.Reason = r[0];
                    if (TSBBoolean.not(Proceed)) {
                        return;
                    }
                }
            }

            if (!Found) {
                result.Validity = TSBCertificateValidity.cvInvalid;
                result.Reason |= 0x200; // host name or IP address does not match
                Proceed = TSBBoolean.assign(false);
                TSBCertificateValidity[] v = new TSBCertificateValidity[1];
                system.fpc_initialize_array_object(v, 0, TSBCertificateValidity.cvOk);
                v[0] = result.Validity;
                int[] r = new int[] { result.Reason };
                triggerAfterValidation(X, null, v, r, Proceed);
                result.Validity = v[0];
                result.Reason = r[0];
                if (TSBBoolean.not(Proceed)) {
                    return;
                }
            }
        }
        // The flags set by the name and usage checks above are cleared here. So when a handler
        // lets validation proceed, only the outcome of internalValidate is returned.
        result.Validity = TSBCertificateValidity.cvOk;
        result.Reason = 0;
        // With BuildChainOnly set, the chain certificates and used validation info gathered by
        // earlier calls are kept rather than cleared.
        if (!BuildChainOnly) {
            FChainCertificates.clear();
            clearUsedValidationInfo();
        }
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        FValidationStart = (int) SBUtils.getTickCount();
        TSBCertificateValidity[] v = new TSBCertificateValidity[1];
        system.fpc_initialize_array_object(v, 0, TSBCertificateValidity.cvOk);
        v[0] = result.Validity;
        int[] r = new int[] { result.Reason };
        internalValidate(X, ChainCertificates, CheckKnownCRLs, DateAndTime, null, v, r);
        result.Validity = v[0];
        result.Reason = r[0];
    }

    /**
     * Null is ignored, and a storage already in the list is not added again.
     */
    public final void addTrustedCertificates(TElCustomCertStorage Value) {
        if (Value != null) {
            if ((FTrustedCertificates.indexOf(Value) == -1)) {
                FTrustedCertificates.add_2(Value);
            }
        }
    }

    public final void clearTrustedCertificates() {
        FTrustedCertificates.clear();
    }

    public final void addKnownCertificates(TElCustomCertStorage Value) {
        if (Value != null) {
            if ((FKnownCertificates.indexOf(Value) == -1)) {
                FKnownCertificates.add_2(Value);
            }
        }
    }

    public final void clearKnownCertificates() {
        FKnownCertificates.clear();
    }

    public final void addKnownCRLs(TElCustomCRLStorage Value) {
        if (Value != null) {
            if ((FKnownCRLs.indexOf(Value) == -1)) {
                FKnownCRLs.add_2(Value);
            }
        }
    }

    public final void clearKnownCRLs() {
        FKnownCRLs.clear();
    }

    /**
     * The response is copied into a new object that this validator owns. Duplicates are not
     * filtered.
     */
    public final void addKnownOCSPResponses(TElOCSPResponse Value) {
        TElOCSPResponse R;
        R = new TElOCSPResponse();
        R.assign(Value);
        FKnownOCSPResponses.add_2(R);
    }

    public final void addBlockedCertificates(TElCustomCertStorage Value) {
        if (Value != null) {
            if ((FBlockedCertificates.indexOf(Value) == -1)) {
                FBlockedCertificates.add_2(Value);
            }
        }
    }

    /**
     * The stored responses are the copies made by addKnownOCSPResponses, so they are freed here
     * before the list is cleared.
     */
    public final void clearKnownOCSPResponses() {
        int Idx;
        int Last;

        Last = FKnownOCSPResponses.getCount() - 1;
        if (Last >= 0) {
            Idx = 0;
            do {
                ((TElOCSPResponse) (FKnownOCSPResponses.getItem(Idx))).Free();
                Idx++;
            } while ((Idx <= Last));
        }

        FKnownOCSPResponses.clear();
    }

    public final void clearBlockedCertificates() {
        FBlockedCertificates.clear();
    }

    public static void resetCertificateCache() {
        TElCacheCertStorage Cache;

        Cache = SBCertValidator.getCertificateCache();
        // The cache is cleared under its write lock, and the finally block releases the lock even
        // if clear throws.
        Cache.beginWrite();
        try {
            Cache.clear();
        } finally {
            Cache.endWrite();
        }
    }

    public static void clearOutdatedCacheRecords(Date CurrentTime, int ValidityTime) {
        TElCacheCertStorage Cache;
        TElX509CachedCertificate CachedCert;
        int I;
        int J;

        Cache = SBCertValidator.getCertificateCache();
        Cache.beginWrite();
        try {
            if ((Cache.getCount() != 0)) {
                I = Cache.getCount() - 1;
                if (I >= 0) {
                    do {
                        CachedCert = ((TElX509CachedCertificate) (Cache.getCertificate(I)));

                        if ((CachedCert.getValidationResultCount() > 0)) {
                            J = CachedCert.getValidationResultCount() - 1;
                            if (J >= 0) {
                                do {
                                    // A result is dropped once CurrentTime is later than its last
                                    // validation time plus ValidityTime milliseconds. For example,
                                    // with ValidityTime 60000, a result validated at 10:00:00 is
                                    // still kept at exactly 10:01:00 and is removed at
                                    // 10:01:00.001.
                                    if ((SBUtils.dateTimeCompare(CurrentTime, SBUtils.dateTimeAddMillis(CachedCert.getValidationResults(J).getLastValidatedTime(), ValidityTime)) > 0)) {
                                        CachedCert.removeValidationResult(J);
                                    }
                                    J--;
                                } while ((J >= 0));
                            }
                        }

                        // A cached certificate left with no results is removed, including one that
                        // held no results before this call.
                        if ((CachedCert.getValidationResultCount() == 0)) {
                            Cache.remove(I);
                        }
                        I--;
                    } while ((I >= 0));
                }
            }
        } finally {
            Cache.endWrite();
        }
    }

    protected final TElCustomCertificateRetriever getCertificateRetriever(TSBGeneralName LocationType, String Location) {
        TElCustomCertificateRetriever Result = null;
        int I;
        int Last;

        // In offline mode no retriever is looked up at all and null is returned.
        if (!FOfflineMode) {
            Last = FCertificateRetrievers.getCount() - 1;
            if (Last >= 0) {
                for (I = 0; I <= Last; I++) {
                    if (((TElCustomCertificateRetriever) (FCertificateRetrievers.getItem(I))).supportsLocation(LocationType, Location)) {
                        Result = ((TElCustomCertificateRetriever) (FCertificateRetrievers.getItem(I)));
                        // The matching retriever is taken out of the list, so one instance is
                        // handed out at most once. Later calls for the same location fall back to
                        // the manager.
                        FCertificateRetrievers.removeAt(I);
                        break;
                    }
                }
            }

            if (Result == null) {
                Result = FCertRetrieverManager.findCertificateRetrieverByLocation(LocationType, Location, this);
            }
        }

        return Result;
    }

    protected final TElOCSPClient getOCSPClient(String Location) {
        TElOCSPClient Result;
        int I;
        int Last;

        Result = null;
        if (!FOfflineMode) {
            Last = FOCSPClients.getCount() - 1;
            if (Last >= 0) {
                for (I = 0; I <= Last; I++) {
                    if (((TElOCSPClient) (FOCSPClients.getItem(I))).supportsLocation(Location)) {
                        Result = ((TElOCSPClient) (FOCSPClients.getItem(I)));
                        // The matching client is removed from the list, so each registered client
                        // is returned at most once.
                        FOCSPClients.removeAt(I);
                        break;
                    }
                }
            }

            if (Result == null) {
                Result = FOCSPClientManager.findOCSPClientByLocation(Location, this);
            }
        }

        return Result;
    }

    protected final TElCustomCRLRetriever getCRLRetriever(TSBGeneralName LocationType, String Location) {
        TElCustomCRLRetriever Result = null;
        int I;
        int Last;

        if (!FOfflineMode) {
            Last = FCRLRetrievers.getCount() - 1;
            if (Last >= 0) {
                for (I = 0; I <= Last; I++) {
                    if (((TElCustomCRLRetriever) (FCRLRetrievers.getItem(I))).supports(LocationType, Location)) {
                        Result = ((TElCustomCRLRetriever) (FCRLRetrievers.getItem(I)));
                        // The matching CRL retriever leaves the list here, which makes it single
                        // use. Later requests go to FCRLManager.
                        FCRLRetrievers.removeAt(I);
                        break;
                    }
                }
            }

            if (Result == null) {
                Result = FCRLManager.findCRLRetriever(LocationType, Location, this);
            }
        }

        return Result;
    }

    /**
     * A logger set by the user takes precedence over the internal one.
     */
    protected final TElX509CertificateValidatorLogger getDefaultLogger() {
        if (FLogger != null) {
            return FLogger;
        }
        return FInternalLogger;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getCacheValidationResults() {
        return FCacheValidationResults;
    }

    public int getCacheValidityTime() {
        return FCacheValidityTime;
    }

    public boolean getCheckCRL() {
        return FCheckCRL;
    }

    public boolean getCheckOCSP() {
        return FCheckOCSP;
    }

    public boolean getCheckStrongAlgorithmForTrusted() {
        return FCheckStrongAlgorithmForTrusted;
    }

    public boolean getCheckValidityPeriodForTrusted() {
        return FCheckValidityPeriodForTrusted;
    }

    public TSBX509CrossCertificationValidationStrategy getCrossCertificationValidationStrategy() {
        return FCrossCertificationValidationStrategy;
    }
}
