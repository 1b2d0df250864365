/*
 * Validates an X.509 certificate by walking its issuer tree level by level. For each certificate
 * it checks blocking, trust, signature algorithm strength, validity period, CA extensions,
 * signature and revocation through CRLs and OCSP, then folds the per-CA results into one validity
 * value and a reason bitmask. CA candidates come from the supplied storage, a process-wide
 * validation cache, chain certificates, trusted and known storages, system stores on Windows and,
 * as a last resort, online retrieval through the authority information access extension. Verdicts
 * are cached per certificate and settings, first in an interim cache that is copied to the shared
 * cache only when the whole run succeeds. The public entry points prepare per-run state before
 * calling internalValidate, and CRL and OCSP signer checks re-enter internalValidate with a shared
 * stack that detects loops, while event slots let a handler override retrievers, CA choices and
 * intermediate results.
 */
package ObnoRix.Base;

import java.util.Date;
import org.freepascal.rtl.system;

public class TElX509CertificateValidator extends TSBBaseObject {
	/**
	 * Table of 20 hash algorithm identifiers that validateAlgorithm accepts as strong; it is
	 * filled once in the static initializer and each entry is compared as an unsigned 32-bit
	 * value.
	 */
	static int[] internalValidate$$533$validateAlgorithm$$1363$StrongAlgos;
    /**
     * Caller-supplied storages whose certificates certificateIsBlocked rejects; the list holds
     * references only, so clearBlockedCertificates empties it without freeing the storages.
     */
    protected ArrayList FBlockedCertificates = new ArrayList();

   
    /**
     * System certificate stores, null until initializeWinStorages creates them. The trust store
     * supplies trusted CAs, the CA store untrusted CA candidates and the blocked store
     * certificates that certificateIsBlocked rejects.
     */
    protected TElWinCertStorage FWinStorageTrust;
    protected TElWinCertStorage FWinStorageCA;
    protected TElWinCertStorage FWinStorageBlocked;
    /**
     * When true, the weak signature algorithm check in internalValidate also runs for explicitly
     * trusted certificates; otherwise trusted ones are exempt from it.
     */
    protected boolean FCheckStrongAlgorithmForTrusted;

	/**
	 * When true, certificates in the system trust store still serve as CA candidates but are not
	 * reported as trusted.
	 */
	protected boolean FIgnoreSystemTrust;
	/**
	 * Tick count taken when a public validate call starts; internalValidate compares the elapsed
	 * ticks against FMaxValidationTime.
	 */
	protected int FValidationStart;

	/**
	 * Event slots; each trigger method invokes its slot only when a handler method is assigned, so
	 * an empty slot leaves the default decision in place.
	 */
	protected TSBCACertificateRetrievedEvent FOnCACertificateRetrieved = new TSBCACertificateRetrievedEvent();
	protected TSBCRLRetrievedEvent FOnCRLRetrieved = new TSBCRLRetrievedEvent();
	protected TSBCRLNeededEvent FOnCRLNeeded = new TSBCRLNeededEvent();
	protected TSBBeforeCertificateRetrieverUseEvent FOnBeforeCertificateRetrieverUse = new TSBBeforeCertificateRetrieverUseEvent();
	protected TSBBeforeCRLRetrieverUseEvent FOnBeforeCRLRetrieverUse = new TSBBeforeCRLRetrieverUseEvent();
	protected TSBBeforeOCSPClientUseEvent FOnBeforeOCSPClientUse = new TSBBeforeOCSPClientUseEvent();
	protected TSBBeforeCertificateProcessingEvent FOnBeforeCertificateProcessing = new TSBBeforeCertificateProcessingEvent();
	protected TSBAfterCertificateProcessingEvent FOnAfterCertificateProcessing = new TSBAfterCertificateProcessingEvent();
	protected TSBBeforeCertificateValidationEvent FOnBeforeCertificateValidation = new TSBBeforeCertificateValidationEvent();
	protected TSBAfterCertificateValidationEvent FOnAfterCertificateValidation = new TSBAfterCertificateValidationEvent();
	protected TSBCACertificateNeededEvent FOnCACertificateNeeded = new TSBCACertificateNeededEvent();
	protected TSBCACertificateFoundEvent FOnCACertificateFound = new TSBCACertificateFoundEvent();
	protected TSBAfterCRLUseEvent FOnAfterCRLUse = new TSBAfterCRLUseEvent();
	protected TSBAfterOCSPResponseUseEvent FOnAfterOCSPResponseUse = new TSBAfterOCSPResponseUseEvent();
	protected TSBOCSPResponseSignerValidEvent FOnOCSPResponseSignerValid = new TSBOCSPResponseSignerValidEvent();
	protected TSBCertificateValidatorCRLErrorEvent FOnCRLError = new TSBCertificateValidatorCRLErrorEvent();
	protected TSBCertificateValidatorOCSPErrorEvent FOnOCSPError = new TSBCertificateValidatorOCSPErrorEvent();
	protected TSBCertificateFoundInCacheEvent FOnCertificateFoundInCache = new TSBCertificateFoundInCacheEvent();

	/**
	 * Caller-supplied trusted storages; checkIfTrusted, findCA and findSignerCertificate search
	 * them in list order and mark matches as trusted.
	 */
	protected ArrayList FTrustedCertificates = new ArrayList();
	/**
	 * Caller-supplied storages searched for untrusted CA and signer candidates after the trusted
	 * ones.
	 */
	protected ArrayList FKnownCertificates = new ArrayList();
	/**
	 * Caller-supplied CRL storages that retrieveCRLs searches after the CRL cache and before going
	 * online.
	 */
	protected ArrayList FKnownCRLs = new ArrayList();
	/**
	 * Owned copies of OCSP responses added through addKnownOCSPResponses; performOCSPCheck tries
	 * them before contacting any responder, and clearKnownOCSPResponses frees them.
	 */
	protected ArrayList FKnownOCSPResponses = new ArrayList();
	/**
	 * Certificates taken from the validated certificate's own chain; validate clears it per run,
	 * validateForSSL does so unless it only builds the chain, and internalValidate fills it.
	 */
	protected TElMemoryCertStorage FChainCertificates = new TElMemoryCertStorage();
	/**
	 * CA certificates obtained online by findCA or supplied by the CA-needed event. Unlike
	 * FChainCertificates it is not cleared between validations, so later runs of this validator
	 * reuse them.
	 */
	protected TElMemoryCertStorage FCachedCACertificates = new TElMemoryCertStorage();
	/**
	 * Certificates, CRLs and OCSP responses touched during the last validation, exposed through
	 * the getUsed getters and emptied by clearUsedValidationInfo at the start of a run.
	 */
	protected TElMemoryCertStorage FUsedCertificates = new TElMemoryCertStorage();
	protected TElMemoryCRLStorage FUsedCRLs = new TElMemoryCRLStorage();
	protected ArrayList FUsedOCSPResponses = new ArrayList();
	/**
	 * Pools of CRL retrievers, OCSP clients and certificate retrievers. The get lookup methods
	 * take a matching one out of its pool and the caller puts it back after use, so one instance
	 * serves many locations.
	 */
	protected ArrayList FCRLRetrievers = new ArrayList();
	protected ArrayList FOCSPClients = new ArrayList();
	protected ArrayList FCertificateRetrievers = new ArrayList();

	/**
	 * Revocation defaults: CRL and OCSP are both checked, and a failure of either, or of
	 * revocation checking as a whole, makes the certificate invalid.
	 */
	protected boolean FCheckCRL = true;
	protected boolean FCheckOCSP = true;
	protected boolean FMandatoryCRLCheck = true;
	protected boolean FMandatoryOCSPCheck = true;
	protected boolean FMandatoryRevocationCheck = true;
	/**
	 * Defaults for trusted certificates: their validity period is checked and the chain above them
	 * is still validated.
	 */
	protected boolean FCheckValidityPeriodForTrusted = true;
	protected boolean FIgnoreCAKeyUsage = false;
	protected boolean FIgnoreCABasicConstraints = false;
	protected boolean FIgnoreCANameConstraints = false;
	protected boolean FIgnoreRevocationKeyUsage = false;
	protected boolean FIgnoreSSLKeyUsage = false;
	protected boolean FIgnoreBadOCSPChains = false;
	/**
	 * Weak-algorithm handling is off by default; internalValidate runs the algorithm check only
	 * when this mode's ordinal is not 0.
	 */
	protected TSBWeakAlgorithmHandlingMode FWeakAlgorithmHandlingMode = TSBWeakAlgorithmHandlingMode.wahIgnore;
	protected boolean FValidateInvalidCertificates = false;
	protected boolean FForceCompleteChainValidationForTrusted = true;
	/**
	 * Self-signed roots get a revocation check by default; internalValidate skips it for them only
	 * when this is false.
	 */
	protected boolean FForceRevocationCheckForRoot = true;
	/**
	 * In offline mode getCertificateRetriever, getOCSPClient and getCRLRetriever return null, so
	 * nothing is fetched online.
	 */
	protected boolean FOfflineMode = false;
	/**
	 * Default revocation order; its ordinal 2 makes internalValidate run both the CRL and the OCSP
	 * check.
	 */
	protected TSBX509RevocationCheckPreference FRevocationCheckPreference = TSBX509RevocationCheckPreference.rcpCheckBoth;
	/**
	 * When true, retrieveCRLs also tries an implicit distribution point built from the issuer
	 * names, and performCRLCheck treats CRL data as always expected.
	 */
	protected boolean FLookupCRLByNameIfDPNotPresent = false;
	/**
	 * True only when JNI is initialised and the platform is Windows; the constructor and
	 * setUseSystemStorages both enforce that.
	 */
	protected boolean FUseSystemStorages;
	/**
	 * Shared managers obtained by reference counting in the constructor and released in Destroy;
	 * they supply retrievers and clients when the local pools have none, and FCRLManager also
	 * holds the CRL cache.
	 */
	protected TElCRLManager FCRLManager;
	protected TElOCSPClientManager FOCSPClientManager;
	protected TElCertificateRetrieverManager FCertRetrieverManager;
	/**
	 * Grace period in seconds, applied with addSeconds when findMatchingOCSP judges whether a
	 * stored OCSP response is fresh enough.
	 */
	protected int FRevocationMomentGracePeriod;
	/**
	 * When true, a self-signed certificate whose own signature verified is upgraded from the
	 * self-signed result to cvOk.
	 */
	protected boolean FImplicitlyTrustSelfSignedCertificates;
	/**
	 * When true, an online OCSP reply is parsed again from its raw bytes instead of being assigned
	 * from the client's parsed response.
	 */
	protected boolean FPromoteLongOCSPResponses;
	/**
	 * When true, validateForSSL ignores the subject common name whenever a subject alternative
	 * name extension is present.
	 */
	protected boolean FSkipSubjectNameIfAltNameExists;
	/**
	 * Caller logger; getDefaultLogger falls back to FInternalLogger while this is null.
	 */
	protected TElX509CertificateValidatorLogger FLogger;
	
	/**
	 * Validity moment of the current run; findCA and findSignerCertificate use it to select a
	 * cached validation result for a candidate CA.
	 */
	protected Date FCurrentValidityMoment;

	static
	{
		// the strong algorithm table is unpacked from a constant string
		system.fpc_tcon_cardinal_array_from_string("", internalValidate$$533$validateAlgorithm$$1363$StrongAlgos = new int[20], 0, 20);
		// The helper called here has an empty body, so the array fill on the line above is the
		// initializer's whole work.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Frees owned objects before the inherited Destroy: system stores, storage lists, pooled
	 * retrievers and clients, used-item lists, the shared manager references and finally the
	 * internal logger.
	 */
	@Override
    public void Destroy() {
		
		
		// freeAndNil takes a one-element array so it can null the slot; copying the slot back
		// leaves the field null after freeing, and the same pattern recurs throughout the class.
		Object[] os = {FWinStorageTrust};
		SBUtils.freeAndNil(os);
		FWinStorageTrust = (TElWinCertStorage)os[0];
		Object[] os1 = {FWinStorageCA};
		SBUtils.freeAndNil(os1);
		FWinStorageCA = (TElWinCertStorage)os1[0];
		Object[] os2 = {FWinStorageBlocked};
		SBUtils.freeAndNil(os2);
		FWinStorageBlocked = (TElWinCertStorage)os2[0];
		
		// Storages and pools go first, then used items; clearUsedValidationInfo must run before
		// FUsedOCSPResponses is freed, because it frees the response copies that list owns.
		deleteStorages();
		deleteCRLRetrievers();
		deleteOCSPClients();
		deleteCertificateRetrievers();
		
		clearUsedValidationInfo();
		
		Object[] os3 = {FUsedCertificates};
		SBUtils.freeAndNil(os3);
		FUsedCertificates = (TElMemoryCertStorage)os3[0];
		Object[] os4 = {FUsedCRLs};
		SBUtils.freeAndNil(os4);
		FUsedCRLs = (TElMemoryCRLStorage)os4[0];
		Object[] os5 = {FUsedOCSPResponses};
		SBUtils.freeAndNil(os5);
		FUsedOCSPResponses = (ArrayList)os5[0];
		
		// Pairs with the three AddRef calls in the constructor, one release per manager.
		SBCRLStorage.crlManagerRelease();
		SBOCSPClient.ocspClientManagerRelease();
		SBCertRetriever.certificateRetrieverManagerRelease();
		
		Object[] os6 = {FInternalLogger};
		SBUtils.freeAndNil(os6);
		FInternalLogger = (TElX509CertificateValidatorLogger)os6[0];
		
		super.Destroy();
	}
	
	/**
	 * Takes shared manager references and sets the defaults that the field declarations do not
	 * give.
	 */
	public TElX509CertificateValidator() {
		
		
		// System stores need JNI and Windows; elsewhere the flag is forced to false, and
		// setUseSystemStorages applies the same test.
		if ((!JNI.isInitialized()) || (!SBUtils.isWindowsOS()))
          FUseSystemStorages =  false;
        else
          FUseSystemStorages =  true;
		
        // Each AddRef here is matched by a release call in Destroy.
        FCRLManager = SBCRLStorage.crlManagerAddRef();
        FOCSPClientManager = SBOCSPClient.ocspClientManagerAddRef();
        FCertRetrieverManager = SBCertRetriever.certificateRetrieverManagerAddRef();
        
        // Sixty seconds of grace for the OCSP freshness windows in findMatchingOCSP.
        FRevocationMomentGracePeriod =  60;
        
        FImplicitlyTrustSelfSignedCertificates =  false;
        FPromoteLongOCSPResponses =  false;   
        FSkipSubjectNameIfAltNameExists = true;
        
        FLogger =  null;
        
        FInternalLogger = new TElX509CertificateValidatorLogger();
        
        // default cache validity - 5 minutes
        FCacheValidityTime = 300000;
        FCacheValidationResults = true;
        // Zero disables the time limit, because internalValidate tests FMaxValidationTime > 0
        // before comparing elapsed ticks.
        FMaxValidationTime = 0;
        // Default cross-certification strategy read by findCA, filterResults and internalValidate.
        FCrossCertificationValidationStrategy = TSBX509CrossCertificationValidationStrategy.csvsSmart;   
	}
	
	public final void setUseSystemStorages(boolean useSystemStorages){
		// The requested value only sticks when JNI is initialised on Windows; otherwise system
		// stores stay disabled whatever is passed.
		if ((!JNI.isInitialized()) || (!SBUtils.isWindowsOS()))
            FUseSystemStorages =  false;
        else
            FUseSystemStorages =  useSystemStorages;
	}
	
	/**
	 * Reports whether the certificate equals one held in a trusted storage or, when system stores
	 * are enabled and not ignored, in the system trust store. Equality goes through
	 * findCertificateInStorage, a linear equals scan, so the cost grows with the storage sizes.
	 */
	protected final boolean checkIfTrusted(TElX509Certificate certificate){
		boolean r;
		int i, cnt;
		
		r =  false;
		
		cnt = FTrustedCertificates.getCount();
		for (i = 0; i < cnt; i++)
		{
			if (findCertificateInStorage(certificate, (TElCustomCertStorage)FTrustedCertificates.getItem(i)) >  -1){
                r =  true;
				return r;
			}
		}
		
		// FWinStorageTrust is only read when FUseSystemStorages is set; the public entry points
		// call initializeWinStorages first in that case.
		if (FUseSystemStorages && !FIgnoreSystemTrust && findCertificateInStorage(certificate, FWinStorageTrust) >  -1)
	        r =  true;
        
		return r;
	}
	
	/**
	 * Creates each system store once, read-only, registers its named system stores between
	 * beginUpdate and endUpdate and preloads their certificates; a store already created is left
	 * alone, so repeated calls do no further work.
	 */
	public final void initializeWinStorages(){
		if (FWinStorageTrust == null)
		{
			FWinStorageTrust = new TElWinCertStorage();
			FWinStorageTrust.setReadOnly(true);
			FWinStorageTrust.getSystemStores().beginUpdate();
			FWinStorageTrust.getSystemStores().add("Root");
			FWinStorageTrust.getSystemStores().add("Trust");
			FWinStorageTrust.getSystemStores().add("TrustedPublisher");
			FWinStorageTrust.getSystemStores().add("AuthRoot");
			FWinStorageTrust.getSystemStores().add("TrustedPeople");
			FWinStorageTrust.getSystemStores().endUpdate();
			FWinStorageTrust.preloadCertificates();
		}
		
		if (FWinStorageCA == null)
		{
			FWinStorageCA = new TElWinCertStorage();
			FWinStorageCA.setReadOnly(true);
			FWinStorageCA.getSystemStores().beginUpdate();
			FWinStorageCA.getSystemStores().add("");
			FWinStorageCA.getSystemStores().add("UserDS");
			FWinStorageCA.getSystemStores().add("ADDRESSBOOK");
			FWinStorageCA.getSystemStores().endUpdate();
			FWinStorageCA.preloadCertificates();
		}
		
		if (FWinStorageBlocked == null)
		{
			FWinStorageBlocked = new TElWinCertStorage();
			FWinStorageBlocked.setReadOnly(true);
			FWinStorageBlocked.getSystemStores().beginUpdate();
			FWinStorageBlocked.getSystemStores().add("Disallowed");
			FWinStorageBlocked.getSystemStores().endUpdate();
			FWinStorageBlocked.preloadCertificates();
		}
	}
	
	/**
	 * Frees every pooled CRL retriever and then the pool list itself; the field is null
	 * afterwards.
	 */
	protected final void deleteCRLRetrievers(){
		int i, cnt;
		
		cnt = FCRLRetrievers.getCount();
		for (i = 0; i < cnt; i++)
		{
			((TElCustomCRLRetriever)FCRLRetrievers.getItem(i)).Free();
		}
		
		Object[] os = {FCRLRetrievers};
		SBUtils.freeAndNil(os);
		FCRLRetrievers = (ArrayList)os[0];
	}
	
	/**
	 * Frees every pooled OCSP client and then the pool list; the field is null afterwards.
	 */
	protected final void deleteOCSPClients(){
		int i, cnt;
		
		cnt = FOCSPClients.getCount();
		for (i = 0; i < cnt; i++)
		{
			((TElOCSPClient)FOCSPClients.getItem(i)).Free();
		}
		
		Object[] os = {FOCSPClients};
		SBUtils.freeAndNil(os);
		FOCSPClients = (ArrayList)os[0];
	}
	
	/**
	 * Frees every pooled certificate retriever and then the pool list; the field is null
	 * afterwards.
	 */
	protected final void deleteCertificateRetrievers(){
		int i, cnt;
		
		cnt = FCertificateRetrievers.getCount();
		for (i = 0; i < cnt; i++)
		{
			((TElCustomCertificateRetriever)FCertificateRetrievers.getItem(i)).Free();
		}
		
		Object[] os = {FCertificateRetrievers};
		SBUtils.freeAndNil(os);
		FCertificateRetrievers = (ArrayList)os[0];
	}
	
	/**
	 * Frees the two certificate storages this validator owns, then empties and frees the lists of
	 * caller storages. The caller's trusted, known, blocked and CRL storages are only dropped from
	 * the lists, while the known OCSP responses are owned copies and are freed by
	 * clearKnownOCSPResponses.
	 */
	protected final void deleteStorages(){
		Object[] os = {FChainCertificates};
		SBUtils.freeAndNil(os);
		FChainCertificates = (TElMemoryCertStorage)os[0];
		Object[] os1 = {FCachedCACertificates};
		SBUtils.freeAndNil(os1);
		FCachedCACertificates = (TElMemoryCertStorage)os1[0];
		
		clearTrustedCertificates();
		Object[] os2 = {FTrustedCertificates};
		SBUtils.freeAndNil(os2);
		FTrustedCertificates = (ArrayList)os2[0];
		
		clearKnownCertificates();
		Object[] os3 = {FKnownCertificates};
		SBUtils.freeAndNil(os3);
		FKnownCertificates = (ArrayList)os3[0];
		
		clearBlockedCertificates();
		Object[] os4 = {FBlockedCertificates};
		SBUtils.freeAndNil(os4);
		FBlockedCertificates = (ArrayList)os4[0];
		
		clearKnownCRLs();
		Object[] os5 = {FKnownCRLs};
		SBUtils.freeAndNil(os5);
		FKnownCRLs = (ArrayList)os5[0];
		
		clearKnownOCSPResponses();
		Object[] os6 = {FKnownOCSPResponses};
		SBUtils.freeAndNil(os6);
		FKnownOCSPResponses = (ArrayList)os6[0];
	}
	
	/**
	 * Records a verdict for the certificate in the shared cache under its write lock, adding a new
	 * entry or another result to the existing entry.
	 */
	protected final void addCertificateToCache(TElX509Certificate certificate, Date ATimestamp, TSBCertificateValidity validity, int reason){
		TElCacheCertStorage cache;
		TElX509CertificateValidationResult vr;
		TElX509CachedCertificate cachedCert;
		
		int index;
		
		// Results with validity ordinals 3 and 4 are not cached, so such outcomes are computed
		// again on the next run.
		if ((validity.fpcOrdinal() ==  3) || (validity.fpcOrdinal() ==  4))
			return;
		
		cache = SBCertValidator.getCertificateCache();
		
		cache.beginWrite();
		try
		{
			// An existing entry for the certificate receives a further result instead of a
			// duplicate entry, so verdicts under different settings live side by side.
			index = cache.indexOf(certificate);
			
			if (index < 0)
			{
				cache.add(certificate, ATimestamp, validity, reason, this);
			}
			else
			{
				cachedCert = (TElX509CachedCertificate)cache.getCertificate(index);
				vr =  new TElX509CertificateValidationResult(this);
				vr.setLastValidatedTime(ATimestamp);
				vr.setValidity(validity);
				vr.setReason(reason);
				// A negative return means the entry did not take the result, so this method frees
				// it.
				if (cachedCert.addValidationResult(vr) < 0)
				{
					Object[] os = {vr};
					SBUtils.freeAndNil(os);
					vr = (TElX509CertificateValidationResult)os[0];
				}
			}
		}
		finally
		{
			cache.endWrite();
		}
	}
	
	/**
	 * Same as addCertificateToCache but writes into the per-run interim cache passed in; a null
	 * cache is ignored. internalValidate fills it per processed certificate and copies it to the
	 * shared cache only after a successful run.
	 */
	protected final void addCertificateToInterimCache(TElCacheCertStorage cache, TElX509Certificate certificate, Date ATimestamp, TSBCertificateValidity validity, int reason){
		int index;
		TElX509CachedCertificate cachedCert;
		TElX509CertificateValidationResult vr;
				
		if ((validity.fpcOrdinal() ==  3) || (validity.fpcOrdinal() ==  4))
			return;

		if (cache  !=  null)
		{
			cache.beginWrite();
			try
			{
				index = cache.indexOf(certificate);
				
				if (index < 0)
				{
					cache.add(certificate, ATimestamp, validity, reason, this);
				}
				else
				{
					cachedCert = (TElX509CachedCertificate)cache.getCertificate(index);
					vr =  new TElX509CertificateValidationResult(this);
					vr.setLastValidatedTime(ATimestamp);
					vr.setValidity(validity);
					vr.setReason(reason);
					if (cachedCert.addValidationResult(vr) < 0)
					{
						Object[] os = {vr};
						SBUtils.freeAndNil(os);
						vr = (TElX509CertificateValidationResult)os[0];
					}
				}
			}
			finally
			{
				cache.endWrite();
			}
		}
	}
	
	/**
	 * Copies the first validation result of each interim entry into the shared cache. The shared
	 * cache is write-locked for the whole copy and the interim cache read-locked inside it;
	 * entries without results are skipped, and a result the shared entry does not take is freed.
	 */
	protected final void persistentiateInterimCache(TElCacheCertStorage cache){
		TElCacheCertStorage masterCache;
		TElX509CachedCertificate cachedCert;
		TElX509CachedCertificate c;
		int i, index;
		
		masterCache = SBCertValidator.getCertificateCache();
		
		masterCache.beginWrite();
		
		try
		{
			cache.beginRead();
			try
			{
				int cnt = cache.getCount();
				for (i = 0; i < cnt; i++)
				{
					cachedCert = (TElX509CachedCertificate)cache.getCertificate(i);
					if (cachedCert.getValidationResultCount() < 1)
	        			continue;
					index = masterCache.indexOf(cachedCert);
					if (index < 0)
					{
						masterCache.add(cachedCert, cachedCert.getValidationResults(0).getLastValidatedTime(), cachedCert.getValidationResults(0).getValidity(), cachedCert.getValidationResults(0).getReason(), this);
					}
					else
					{
						c = (TElX509CachedCertificate)masterCache.getCertificate(index);
						
						TElX509CertificateValidationResult vr = new TElX509CertificateValidationResult(this);
						vr.setLastValidatedTime(cachedCert.getValidationResults(0).getLastValidatedTime());
						vr.setValidity(cachedCert.getValidationResults(0).getValidity());
						vr.setReason(cachedCert.getValidationResults(0).getReason());
						
						if (c.addValidationResult(vr) < 0)
						{
							Object[] os = {vr};
							SBUtils.freeAndNil(os);
							vr = (TElX509CertificateValidationResult)os[0];
						}
					}
				}
			}
			finally
			{
				cache.endRead();
			}
		}
		finally
		{
			masterCache.endWrite();
		}
	}
	
	/**
	 * Looks up a usable cached verdict for the certificate at ATimestamp and returns it through
	 * validity[0] and reason[0]. A permanently invalid or revoked entry answers from its first
	 * result regardless of settings; otherwise the first result made under the same general
	 * settings is used, subject to the age and revocation-setting tests below.
	 */
	protected final boolean isCertificateInCache(TElX509Certificate certificate, Date ATimestamp, TSBCertificateValidity[] validity, int[] reason){
		TElCustomCertStorage cache;
		TElX509CertificateValidationResult vr;
		boolean matchedVR;
		TElX509CachedCertificate cachedCert;
		
		int index, i;
		
		boolean result =  false;
		
		cache = SBCertValidator.getCertificateCache();
		cache.beginRead();
		try
		{
			index = cache.indexOf(certificate);
		
			if (index >=  0)
			{
				cachedCert = (TElX509CachedCertificate)cache.getCertificate(index);
				// Outside the certificate's own validity window the cache is not used, so an
				// expired or not-yet-valid certificate is validated afresh.
				result =  SBUtils.dateTimeCompare(cachedCert.getValidFrom(), ATimestamp) <=    0 && SBUtils.dateTimeCompare(ATimestamp, cachedCert.getValidTo()) <=  0;
				if (!result)
					return result;
				// A permanently bad verdict does not depend on settings, so it is accepted without
				// comparing parameters or age.
				if (cachedCert.isPermanentlyInvalid() || cachedCert.isRevoked(ATimestamp))
				{
					result =  true;
					validity[0] = cachedCert.getValidationResults(0).getValidity();
					reason[0] = cachedCert.getValidationResults(0).getReason();
				}
				else
				{
					vr = null;
					matchedVR =  false;
					int cnt = cachedCert.getValidationResultCount();
					// Picks the first stored result whose non-revocation settings all match the
					// current ones; if none matches, the cache is not used.
					for (i = 0; i < cnt; i++)
					{
						vr = cachedCert.getValidationResults(i);
						if (!validationParametersChanged(vr))
						{
							matchedVR =  true;
							break;
						}
					}
					
					if (!matchedVR)
					{
						return false;
					}
					
					validity[0] = vr.getValidity();
					reason[0] = vr.getReason();
					
					// When this validator checks revocation in any way, the cached result must
					// itself have checked revocation with the same revocation settings and be
					// fresh. Example: last validated at 10:00:00.000 with FCacheValidityTime
					// 300000 ms accepts ATimestamp up to 10:04:59.999 and rejects 10:05:00.000,
					// since the comparison uses >= 0; a timestamp before 10:00:00 is rejected too.
					if (this.getCheckCRL() || this.getCheckOCSP() || this.getMandatoryRevocationCheck()){
						if (!(vr.getCheckCRL() || vr.getCheckOCSP() || vr.getMandatoryRevocationCheck()) || (SBUtils.isEmptyDateTime(vr.getLastValidatedTime())) || (SBUtils.dateTimeCompare(ATimestamp, vr.getLastValidatedTime()) < 0) || (SBUtils.dateTimeCompare(ATimestamp, SBUtils.dateTimeAddMillis(vr.getLastValidatedTime(), FCacheValidityTime)) >=  0) || (revocationBasedValidationParametersChanged(vr)))
						{
							return false;
						}
						result =  true;
					}
                  
                    else
                    {							
						// Without revocation checks only freshness matters, so a result that did
						// check revocation is also acceptable.
						if ((SBUtils.isEmptyDateTime(vr.getLastValidatedTime())) || (SBUtils.dateTimeCompare(ATimestamp, vr.getLastValidatedTime()) < 0) || (SBUtils.dateTimeCompare(ATimestamp, SBUtils.dateTimeAddMillis(vr.getLastValidatedTime(), FCacheValidityTime)) >=  0))
						{
							return false;
						}
						result =  true;
					}
						
				}
			}
		}
		finally
		{
			cache.endRead();
		}
		
		return result;
	}
	
	/**
	 * True when the general settings or any revocation-related setting differ from those stored
	 * with the cached result; isCertificateInCache uses it only when this validator checks
	 * revocation.
	 */
	protected final boolean revocationBasedValidationParametersChanged(TElX509CertificateValidationResult validationResult){
		return (validationParametersChanged(validationResult) || validationResult.getCheckCRL() !=  this.getCheckCRL() || validationResult.getCheckOCSP() !=  this.getCheckOCSP() || validationResult.getIgnoreBadOCSPChains() !=  this.getIgnoreBadOCSPChains() || validationResult.getMandatoryCRLCheck() !=  this.getMandatoryCRLCheck() || validationResult.getMandatoryOCSPCheck() !=  this.getMandatoryOCSPCheck() || validationResult.getMandatoryRevocationCheck() !=  this.getMandatoryRevocationCheck() || validationResult.getForceRevocationCheckForRoot() !=  this.getForceRevocationCheckForRoot() || validationResult.getOfflineMode() !=  this.getOfflineMode() || validationResult.getRevocationCheckPreference().fpcOrdinal() !=  this.getRevocationCheckPreference().fpcOrdinal());
	}
	
	/**
	 * Compares the settings that change the outcome apart from revocation handling; a new setting
	 * that affects validation belongs here, or results cached under its old value would still be
	 * served.
	 */
	protected final boolean validationParametersChanged(TElX509CertificateValidationResult validationResult){
		return (this.getIgnoreSystemTrust() !=  validationResult.getIgnoreSystemTrust() || this.getUseSystemStorages() !=  validationResult.getUseSystemStorages() || this.getCheckValidityPeriodForTrusted() !=  validationResult.getCheckValidityPeriodForTrusted() || this.getIgnoreCAKeyUsage() !=  validationResult.getIgnoreCAKeyUsage() || this.getIgnoreRevocationKeyUsage() !=  validationResult.getIgnoreRevocationKeyUsage() || this.getIgnoreCABasicConstraints() !=  validationResult.getIgnoreCABasicConstraints() || this.getIgnoreCANameConstraints() !=  validationResult.getIgnoreCANameConstraints() || this.getValidateInvalidCertificates() !=  validationResult.getValidateInvalidCertificates() || this.getForceCompleteChainValidationForTrusted() !=  validationResult.getForceCompleteChainValidationForTrusted() || this.getRevocationMomentGracePeriod() !=  validationResult.getRevocationMomentGracePeriod() || this.getImplicitlyTrustSelfSignedCertificates() !=  validationResult.getImplicitlyTrustSelfSignedCertificates() || this.getLookupCRLByNameIfDPNotPresent() !=  validationResult.getLookupCRLByNameIfDPNotPresent() || this.getSkipSubjectNameIfAltNameExists() !=  validationResult.getSkipSubjectNameIfAltNameExists() || this.getIgnoreSSLKeyUsage() !=  validationResult.getIgnoreSSLKeyUsage());
	}

    /**
     * Logger created in the constructor and used whenever no caller logger is set.
     */
    protected TElX509CertificateValidatorLogger FInternalLogger;
    
	
	/**
	 * Maximum age of a cached result in milliseconds, added with dateTimeAddMillis and passed to
	 * findResultByValidityMoment.
	 */
	protected int FCacheValidityTime;
	
	
	/**
	 * When false, internalValidate neither reads nor writes the certificate cache.
	 */
	protected boolean FCacheValidationResults;
	
	/**
	 * Time limit per validation in milliseconds; zero or less means unlimited.
	 */
	protected int FMaxValidationTime;
	
	/**
	 * Its ordinal drives findCA's early exit (3), how filterResults aggregates (0 and 2, 1, or 3)
	 * and when internalValidate stops early.
	 */
	protected TSBX509CrossCertificationValidationStrategy FCrossCertificationValidationStrategy;

	
	/**
	 * Adds the certificate to the used list once, so a certificate met again on another path is
	 * not duplicated.
	 */
	protected final void addUsedCertificate(TElX509Certificate ACertificate)
	{
		if (FUsedCertificates.indexOf(ACertificate) < 0)
			FUsedCertificates.add(ACertificate, false);
	}
	
	protected final void addUsedCRL(TElAbstractCRL ACRL)
	{
		if (FUsedCRLs.indexOf(ACRL) < 0)
			FUsedCRLs.add(ACRL);
	}
	
	/**
	 * Keeps a private copy of the response unless an equal one by equalsTo is already listed;
	 * clearUsedValidationInfo frees the copies.
	 */
	protected final void addUsedOCSPResponse(TElOCSPResponse AResponse)
	{
		int i;
		TElOCSPResponse response;
		boolean match;
		
		match = false;
		for (i = 0; i <= (FUsedOCSPResponses.getCount() - 1); i++)
			if (((TElOCSPResponse)(FUsedOCSPResponses.getItem(i))).equalsTo(AResponse))
			{
				match = true;
				break;
			}
		
		if (!match)
		{
			response = new TElOCSPResponse();
			response.assign(AResponse);
			FUsedOCSPResponses.add_2(response);
		}
	}
	
	/**
	 * Resets the used lists at the start of a run; OCSP responses are freed because the list owns
	 * copies, while certificates and CRLs are only removed from their storages.
	 */
	protected final void clearUsedValidationInfo()
	{
		int i;
		
		FUsedCertificates.clear();
		FUsedCRLs.clear();
		for (i = 0; i <= (FUsedOCSPResponses.getCount() - 1); i++)
			((TElOCSPResponse)(FUsedOCSPResponses.getItem(i))).Free();
		
		FUsedOCSPResponses.clear();
	}
	
	/**
	 * Sets flag 4 when the certificate is not yet valid at the moment and flag 8 when it has
	 * expired, marking either case cvInvalid; otherwise the inputs stay unchanged. Dates are
	 * compared as OLE automation day values, so with validFrom 2.0, validTo 5.0 and a moment of
	 * 6.0 only flag 8 is set.
	 */
	protected final void checkValidityPeriod(TElX509Certificate ACertificate, Date AValidityMoment, TSBCertificateValidity[] AValidity, int[] AValidationFlags)
	{
		double dt;
		
		dt = SBUtils.dateTimeToOADate(AValidityMoment);
		
		// An empty moment means "now"
		if (dt == 0)
			dt = SBUtils.dateTimeToOADate(SBUtils.utcNow());
		
		// Not yet valid
		if (SBUtils.dateTimeToOADate(ACertificate.getValidFrom()) > dt)
		{
			AValidationFlags[0] |= 4;
			AValidity[0] = TSBCertificateValidity.cvInvalid;
		}
		
		// Expired
		if (SBUtils.dateTimeToOADate(ACertificate.getValidTo()) < dt)
		{
			AValidationFlags[0] |= 8;
			AValidity[0] = TSBCertificateValidity.cvInvalid;
		}
	}
	
	/**
	 * Checks the caller's blocked storages first, then the system Disallowed store whenever it has
	 * been created, independent of FUseSystemStorages.
	 */
	protected final boolean certificateIsBlocked(TElX509Certificate ACertificate)
	{
		boolean result = false;
		int i;
		
		for (i = 0; i <= (FBlockedCertificates.getCount() - 1); i++)
		{
			if (findCertificateInStorage(ACertificate, (TElCustomCertStorage)(FBlockedCertificates.getItem(i))) != - 1)
			{
				result = true;
				return result;
			}
		}
		
		if (FWinStorageBlocked != null)
			if (findCertificateInStorage(ACertificate, FWinStorageBlocked) != -1)
				result = true;
		
		return result;
	}
	
	/**
	 * Collects the CA candidates through the list-based findCA and returns the first one flagged
	 * trusted, else the first candidate, else null. ATrusted is cleared on entry, and the
	 * candidate list is freed before returning.
	 */
	protected final TElX509Certificate findCA(TElCustomCertStorage FCAList, TElX509Certificate ACertificate, TSBBoolean ATrusted)
	{
		TElX509Certificate result = null;
		int i;
		TElX509CACertificateList CAs = new TElX509CACertificateList();
		
		TSBBoolean.assign(false).fpcDeepCopy(ATrusted);
		
		try
		{
			findCA(FCAList, ACertificate, CAs);

			// A trusted CA is preferred, otherwise the first one found is taken
			if (CAs.getCount() > 0)
			{
				for (i = 0; i <= (CAs.getCount() - 1); i++)
					if (CAs.getEntries(i).getTrusted())
					{
						result = CAs.getEntries(i).getCertificate();
						break;
					}
				
				if (result == null)
					result = CAs.getEntries(0).getCertificate();
			}
		}
		
		finally
		{
			SBUtils.freeAndNil(new Object[] {CAs});
		}
		
		return result;
	}
	
	/**
	 * Adds every certificate in ACerts to res with the same trust flag.
	 */
	public static final void copyCertificates(SBCertValidatorScope AScope, ArrayList ACerts, TElX509CACertificateList res, boolean FTrusted)
	{
		int i = 0;
		
		for (i = 0; i <= ACerts.getCount() - 1; i++)
			res.add((TElX509Certificate)ACerts.getItem(i), FTrusted, true);
	}
	
	/**
	 * Adds each certificate of FCAList that isIssuerCertificate accepts as issuer of the scope's
	 * certificate. Nothing is added for a null storage or a self-signed subject, which is its own
	 * issuer.
	 */
	public static final void addCACertificates(SBCertValidatorScope AScope, TElCustomCertStorage FCAList, boolean FTrusted)
	{
		int i = 0;
		
		if ((FCAList != null) && !AScope.Certificate.getSelfSigned())
			for (i = 0; i <= FCAList.getCount() - 1; i++)
				if (SBCustomCertStorage.isIssuerCertificate(AScope.Certificate, FCAList.getCertificate(i), true))
					AScope.Res.add(FCAList.getCertificate(i), FTrusted, true);
	}
	
	/**
	 * Fills res with CA candidates, searching in turn the given storage, the shared cache, chain
	 * certificates, trusted storages, known storages, cached CA certificates and, with system
	 * stores enabled, the system trust and CA stores. Under strategy ordinal 3 the search stops
	 * after the first source that adds anything. Only when every local source gave nothing are the
	 * certificate's caIssuers locations tried online, and the first certificate retrieved ends the
	 * search.
	 */
	protected final void findCA(TElCustomCertStorage FCAList, TElX509Certificate ACertificate, TElX509CACertificateList res)
	{
		SBCertValidatorScope scope;
		TElCustomCertStorage cache;
		TElX509CachedCertificate cachedCert;
		TElX509CertificateValidationResult vr;
		TElAccessDescription ext;
		TElGeneralName an;
		String caURL;
		TElCustomCertificateRetriever ret;
		TElCustomCertificateRetriever[] rets;
		TElX509Certificate caCert;
		TElRDNConverter rdnConv;
		String[] msg;
		int i = 0;
		ArrayList FCandidates = new ArrayList();
		
		try
		{
			scope = new SBCertValidatorScope();
			scope.Res = res;
			scope.Certificate = ACertificate;
			
			// res is reused by callers across certificates, so it is emptied first.
			scope.Res.clear();
			
			msg = new String[] {""};
			system.fpc_unicodestr_concat_multi(msg, new String[] {"Looking for CAs for the certificate (", SBCertValidator.getCertIdentifierForLogger(scope.Certificate), ")"});
			getDefaultLogger().addLogEntry(msg[0]);
			
			try
			{
				addCACertificates(scope, FCAList, false);
				
				// With strategy 3 the search stops at the first source that yields any CA
				if (FCrossCertificationValidationStrategy.fpcOrdinal() != 3 || (scope.Res.getCount() <= 0))
				{
					cache = SBCertValidator.getCertificateCache();
					cache.beginRead();
					try
					{
						// A cached issuer counts only if it has a result for
						// FCurrentValidityMoment within FCacheValidityTime whose validity ordinal
						// and reason are both 0; other cached verdicts are skipped.
						cache.getIssuerCertificates(scope.Certificate, FCandidates, true);
						
						for (i = 0; i <= FCandidates.getCount() - 1; i++)
						{
							cachedCert = (TElX509CachedCertificate)(FCandidates.getItem(i));
							vr = cachedCert.findResultByValidityMoment(FCurrentValidityMoment, FCacheValidityTime);
							if (vr == null)
								continue;
							
							if (vr.getValidity().fpcOrdinal() == 0 && (vr.getReason() == 0))
								scope.Res.add(cachedCert, false, true);
						}
					}
					
					finally
					{
						cache.endRead();
					}
				}
				else
					return;
				
				if ((FCrossCertificationValidationStrategy.fpcOrdinal() != 3) || (scope.Res.getCount() <= 0))
					addCACertificates(scope, FChainCertificates, false);
				else
					return;
				
				if ((FCrossCertificationValidationStrategy.fpcOrdinal() != 3) || (scope.Res.getCount() <= 0))
					for (i = 0; i <= (FTrustedCertificates.getCount() - 1); i++)
					{
						addCACertificates(scope, (TElCustomCertStorage)(FTrustedCertificates.getItem(i)), true);
					}
				else
					return;
				
				if (FCrossCertificationValidationStrategy.fpcOrdinal() != 3 || (scope.Res.getCount() <= 0))
					for (i = 0; i <= (FKnownCertificates.getCount() - 1); i++)
						addCACertificates(scope, (TElCustomCertStorage)(FKnownCertificates.getItem(i)), false);
				else
					return;
				
				if ((FCrossCertificationValidationStrategy.fpcOrdinal() != 3) || (scope.Res.getCount() <= 0))
				{
					addCACertificates(scope, FCachedCACertificates, false);
				}
				else
					return;
				
				if ((FCrossCertificationValidationStrategy.fpcOrdinal() != 3) || (scope.Res.getCount() <= 0))
				{
					if (FUseSystemStorages)
					{
						// System trust store entries are flagged trusted unless FIgnoreSystemTrust
						// is set; system CA store entries are never flagged trusted.
						addCACertificates(scope, FWinStorageTrust, !FIgnoreSystemTrust);
						addCACertificates(scope, FWinStorageCA, false);
					}
				}
				else
					return;
				
				if ((FCrossCertificationValidationStrategy.fpcOrdinal() != 3) || (scope.Res.getCount() <= 0))
				{
					// Nothing found locally: try the caIssuers locations of the authority information access extension
					if (scope.Res.getCount() <= 0)
					{
						getDefaultLogger().addLogEntry("Failed to find any CA certificates locally, checking for its availability online");
						// Bit 0x2000 of the included mask guards access to the authority
						// information access extension.
						if ((ACertificate.getExtensions().getIncluded() & 0x2000) == 0x2000)
							for (i = 0; i <= (ACertificate.getExtensions().getAuthorityInformationAccess().getCount() - 1); i++)
							{
								ext = ACertificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i);
								if (SBUtils.compareContent(ext.getAccessMethod(), TByteArrayConst.assign_2(SBConstants.SB_OID_ACCESS_METHOD_CAISSUER)))
								{
									an = ext.getAccessLocation();
									if (an != null)
									{
										caURL = "";
										
										// Directory names become a comma-separated DN string and
										// URIs are used as they are; for any other name type caURL
										// stays empty and the entry is skipped.
										switch (an.getNameType().fpcOrdinal())
										{
											case 2: // directory name
												rdnConv = new TElRDNConverter();
												try
												{
													rdnConv.setSeparator(",");
													rdnConv.setInsertSeparatorPrefix(false);
													caURL = rdnConv.saveToDNString(an.getDirectoryName());
												}
												
												finally
												{
													SBUtils.freeAndNil(new Object[] {rdnConv});
												}
												break;
											case 4: // uniform resource identifier
												caURL = an.getUniformResourceIdentifier();
												break;
										}
										msg = new String[] {""};
										system.fpc_unicodestr_concat(msg, "Online CA distribution point found: ", caURL);
										getDefaultLogger().addLogEntry(msg[0]);
										if ((caURL != null ? caURL.length() : 0) != 0)
										{
											caCert = null;
											// getCertificateRetriever may return null in offline
											// mode or when no retriever supports the location; the
											// event below can still supply one.
											ret = getCertificateRetriever(an.getNameType(), caURL);
											try
											{
												// The event handler may replace the retriever
												rets = new TElCustomCertificateRetriever[] {ret};
												triggerBeforeCertificateRetrieverUse(ACertificate, an.getNameType(), caURL, rets);
												if (rets[0] != null)
												{
													msg = new String[] {""};
													system.fpc_unicodestr_concat(msg, "Retrieving CA certificate from ", caURL);
													getDefaultLogger().addLogEntry(msg[0]);
													try
													{
														// A retrieved CA goes into FCachedCACertificates, so
														// later validations by this validator find it
														// without going online.
														caCert = rets[0].retrieveCertificate(ACertificate, an.getNameType(), caURL);
														if (caCert != null)
														{
															getDefaultLogger().addLogEntry("CA certificate retrieved successfully");
															FCachedCACertificates.add(caCert, false);
															scope.Res.add(caCert, false, true);
														}
													}
													
													catch (Exception e)
													{
														msg = new String[] {""};
														system.fpc_unicodestr_concat(msg, "Failed to retrieve CA certificate due to exception: ", e.getMessage());
														getDefaultLogger().addLogEntry(msg[0]);
														// Failures are logged; defaultExceptionHandler
														// decides whether the exception propagates or the
														// search goes on with the next location.
														if (SBUtils.defaultExceptionHandler(e))
															throw e;
													}
												}
												else
													getDefaultLogger().addLogEntry("Could not find a proper retriever for location type, CA certificate can't be retrieved");
											}
											
											finally
											{
												// Only the retriever obtained from
												// getCertificateRetriever goes back into the pool;
												// one substituted by the event handler is not added.
												if (ret != null)
													FCertificateRetrievers.add_2(ret);
											}
											
											if (caCert != null)
											{
												msg = new String[] {""};
												system.fpc_unicodestr_concat_multi(msg, new String[] {"CA certificate (", SBCertValidator.getCertIdentifierForLogger(caCert), ") retrieved successfully from the distribution point ", caURL});
												getDefaultLogger().addLogEntry(msg[0]);
												triggerCACertificateRetrieved(scope.Certificate, an.getNameType(), caURL, caCert);
												// The first successful download ends the search, so
												// the remaining caIssuers entries are not tried.
												return;
											}
										}
									}
								}
							}
					}
				}
			}
			
			finally
			{
				// FCandidates is freed on every exit path, including the early returns taken under
				// strategy ordinal 3.
				SBUtils.freeAndNil(new Object[] {FCandidates});
			}
		}
		
		catch (Throwable undeclared$)
		{
			// rethrow$ rethrows any Throwable unchanged without declaring checked exceptions.
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Finds the certificate that signed a CRL through a lookup on subject name equal to AIssuer
	 * and, when AAKI is non-empty, on subject key identifier equal to it. Sources are tried in
	 * order: FCAList, the shared cache, chain certificates, cached CAs, trusted storages, system
	 * trust and CA stores, then known storages, and the first hit wins. ATrusted becomes true for
	 * a clean cache hit, a trusted storage hit, or a system trust store hit unless system trust is
	 * ignored.
	 */
	protected final TElX509Certificate findSignerCertificate(TElCustomCertStorage FCAList, TElRelativeDistinguishedName AIssuer, byte[] AAKI, TSBBoolean ATrusted)
	{
		TElX509Certificate result = null;
		TElCertificateLookup lookup;
		TElCustomCertStorage cache;
		TElX509CachedCertificate cachedCert;
		TElX509CertificateValidationResult vr;
		int idx = 0;
		int i;
		boolean done = false;
		
		lookup = new TElCertificateLookup(null);
		try
		{
			TSBBoolean.assign(false).fpcDeepCopy(ATrusted);
			lookup.getSubjectRDN().assign(AIssuer);

			lookup.setCriteria(2);
			lookup.setOptions((short) 1);
			// An empty or null key identifier leaves the lookup on the name only.
			if ((AAKI != null ? AAKI.length : 0) > 0)
			{
				lookup.setSubjectKeyIdentifier(AAKI);
				lookup.setCriteria(lookup.getCriteria() | 0x80);
				lookup.setOptions((short) (lookup.getOptions() | 2));
			}
			
			idx = -1;
			if (FCAList != null)
				idx = FCAList.findFirst(lookup);
			
			if (idx != -1)
				result = FCAList.getCertificate(idx);
			else
			{
				done = false;
				cache = SBCertValidator.getCertificateCache();
				cache.beginRead();
				try
				{
					idx = cache.findFirst(lookup);
					if (idx != -1)
					{
						cachedCert = (TElX509CachedCertificate)(cache.getCertificate(idx));
						// A cached certificate is accepted only with a clean result, validity
						// ordinal and reason both 0, for the current validity moment, and then
						// counts as trusted.
						vr = cachedCert.findResultByValidityMoment(FCurrentValidityMoment, FCacheValidityTime);
						if (vr != null)
						{
							if (vr.getValidity().fpcOrdinal() == 0 && (vr.getReason() == 0))
							{
								result = cache.getCertificate(idx);
								TSBBoolean.assign(true).fpcDeepCopy(ATrusted);
								done = true;
							}
						}
					}
				}
				
				finally
				{
					cache.endRead();
				}
				
				// done is only set by a clean cache hit, so any other cache outcome falls through
				// to the local storages.
				if (!done)
				{
					idx = FChainCertificates.findFirst(lookup);
					if (idx == -1)
					{
						idx = FCachedCACertificates.findFirst(lookup);
						if (idx == -1)
						{
							for (i = 0; i <= (FTrustedCertificates.getCount() - 1); i++)
							{
								idx = ((TElCustomCertStorage)(FTrustedCertificates.getItem(i))).findFirst(lookup);
								if (idx != -1)
								{
									result = ((TElCustomCertStorage)(FTrustedCertificates.getItem(i))).getCertificate(idx);
									TSBBoolean.assign(true).fpcDeepCopy(ATrusted);
									break;
								}
							}
							
							// A trusted-storage hit returns at once; the finally block still frees
							// the lookup.
							if (result != null)
								return result;
							
							if (FUseSystemStorages)
							{
								idx = FWinStorageTrust.findFirst(lookup);
								if (idx != -1)
								{
									result = FWinStorageTrust.getCertificate(idx);
									TSBBoolean.assign(!FIgnoreSystemTrust).fpcDeepCopy(ATrusted);
									return result;
								}
								
								idx = FWinStorageCA.findFirst(lookup);
								if (idx != -1)
								{
									result = FWinStorageCA.getCertificate(idx);
									return result;
								}
							}
							
							for (i = 0; i <= (FKnownCertificates.getCount() - 1); i++)
							{
								idx = ((TElCustomCertStorage)(FKnownCertificates.getItem(i))).findFirst(lookup);
								if (idx != -1)
									return ((TElCustomCertStorage)(FKnownCertificates.getItem(i))).getCertificate(idx);
							}
						}
						else
							result = FCachedCACertificates.getCertificate(idx);
					}
					else
					{
						result = FChainCertificates.getCertificate(idx);
					}
				}
			}
			
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {lookup});
		}
		return result;
	}
	
	/**
	 * Linear scan with equals; returns the index of the first equal certificate or -1.
	 */
	protected final int findCertificateInStorage(TElX509Certificate ACertificate, TElCustomCertStorage AStorage)
	{
		int result = -1;
		int i;
		
		for (i = 0; i <= (AStorage.getCount() - 1); i++)
		{
			if (ACertificate.equals(AStorage.getCertificate(i)))
			{
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Same scan as findCertificateInStorage, but under the storage's read lock and through its
	 * certificate list.
	 */
	protected final int findCertificateInCache(TElX509Certificate ACertificate, TElMemoryCertStorage ACache)
	{
		int result = -1;
		int i;
		
		ACache.beginRead();
		try
		{
			for (i = 0; i <= (ACache.getCount() - 1); i++)
			{
				if (ACertificate.equals((TElX509Certificate)(ACache.getCertificateList().getItem(i))))
				{
					result = i;
					break;
				}
			}
		}
		
		finally
		{
			ACache.endRead();
		}
		
		return result;
	}

	/**
	 * <p>Verifies the signature of a CRL and, unless its signer is trusted,
	 * the chain and the key usage of the signer's certificate.</p>
	 */
	protected final boolean validateCRL(TElCustomCertStorage storage, TElAbstractCRL crl, Date afterDate, ArrayList usedRoots, int[] auxVal) throws ClassNotFoundException
	{
		// validationResult only records the signer chain outcome; the method reports through its
		// boolean result and the flags in auxVal[0].
		TSBBoolean trustedCRLSigner = new TSBBoolean();
		TSBCertificateValidity validationResult = TSBCertificateValidity.cvOk;
		getDefaultLogger().crlValidationBegin(crl, afterDate);
		boolean result = false;
		try
		{
			TSBBoolean.assign(false).fpcDeepCopy(trustedCRLSigner);
			validationResult = TSBCertificateValidity.cvInvalid;
			// usedRoots is the stack shared with internalValidate; meeting this CRL on it means
			// its signer chain leads back to it, so the CRL is rejected with 8192 added to the
			// reason.
			if (crlPresentInStack(crl, usedRoots))
			{
				getDefaultLogger().addLogEntry("CRL found on stack: chain loop detected, exiting");
				validationResult = TSBCertificateValidity.cvChainUnvalidated;
				auxVal[0] += 8192;
				return result;
			}
			// Pushed for the duration of the signer checks and removed in the finally block, so
			// sibling CRLs are not mistaken for loops.
			usedRoots.add_2(crl);
			try
			{
				TElX509Certificate baseCert = null;
				// the authority key identifier, if included, is used to find the signer
				if ((crl.getExtensions().getIncluded() & 1) != 1)
					baseCert = findSignerCertificate(storage, crl.getIssuer(), SBUtils.emptyArray(), trustedCRLSigner);
				else
					baseCert = findSignerCertificate(storage, crl.getIssuer(), crl.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier(), trustedCRLSigner);
				if (baseCert == null)
				{
					getDefaultLogger().addLogEntry("CRL signing certificate was not found");
					return result;
				}
				// validate returns 0 when the CRL signature verifies with the signer's key.
				if (crl.validate(baseCert) != 0)
				{
					getDefaultLogger().addLogEntry("Failed to validate CRL signature");
					return result;
				}
				// A signer found in a trusted source ends the check with success, skipping its
				// chain and key usage checks.
				if (!TSBBoolean.not(trustedCRLSigner))
				{
					getDefaultLogger().addLogEntry("CRL signer is trusted, no further validation is needed");
					result = true;
					return result;
				}
				// The signer chain is validated at the CRL's thisUpdate moment; a signer already
				// on the stack is accepted without another pass, which keeps a CA that signs its
				// own CRL from recursing.
				if (!certificatePresentInStack(baseCert, usedRoots))
				{
					getDefaultLogger().addLogEntry("Validating CRL signer chain");
					TSBCertificateValidity[] validities = new TSBCertificateValidity[1];
					validities[0] = validationResult;
					// ContinueOnFailure is false here, so any signer result other than cvOk fails
					// the CRL.
					internalValidate(baseCert, storage, false, crl.getThisUpdate(), usedRoots, validities, auxVal);
					validationResult = validities[0];
					result = (validationResult == TSBCertificateValidity.cvOk);
					if (!result)
					{
						return result;
					}
				}
				else
				{
					getDefaultLogger().addLogEntry("CRL signing certificate is already present in the validation stack, so performing no further validation");
				}
				result = true;
				getDefaultLogger().addLogEntry("CRL validated successfully, just performing a couple of further policy checks");
				// A signer with a key usage extension (bit 4) must allow CRL signing unless
				// FIgnoreRevocationKeyUsage is set; otherwise flag 0x400 is added and the CRL
				// fails.
				if (((baseCert.getExtensions().getIncluded() & 4) == 4) && (!baseCert.getExtensions().getKeyUsage().getCRLSign() && !FIgnoreRevocationKeyUsage))
				{
					result = false;
					validationResult = TSBCertificateValidity.cvInvalid;
					auxVal[0] |= 0x400;
				}
				if (!result)
				{
					getDefaultLogger().addLogEntry("Policy checks failed");
				}
				return result;
			}
			finally
			{
				usedRoots.remove(crl);
			}
		}
		finally
		{
			// The logger receives the final result and flags on every exit path, including the
			// early returns.
			getDefaultLogger().crlValidationEnd(crl, result, auxVal[0]);
		}
	}

	/**
	 * Checks the subject against CRLs for its issuer: retrieves them, validates each and marks the
	 * subject revoked when a counting entry is dated at or before the validation date. result[0]
	 * is only ever lowered to cvInvalid; auxval gets 0x80 for CRL problems and 2 for revocation,
	 * and crlAvailable tells the caller whether CRL data was expected.
	 */
	protected final void performCRLCheck(TElCustomCertStorage storage, TElX509Certificate subject, TElX509Certificate issuer, Date date, ArrayList usedRoots, TSBCertificateValidity[] result, int[] auxval, TSBBoolean crlAvailable) throws ClassNotFoundException
	{
		getDefaultLogger().certificateCRLRevocationCheckBegin(subject, date);
		try
		{
			
			// check if there are related CRL Distribution Points
			if (!FLookupCRLByNameIfDPNotPresent)
			{
				// Without implicit lookup, CRL data is expected only when the certificate carries
				// a CRL distribution points extension (bit 0x1000).
				TSBBoolean.assign(((subject.getExtensions() != null) && (subject.getExtensions().getCRLDistributionPoints() != null) && ((subject.getExtensions().getIncluded() & 0x1000) != 0))).fpcDeepCopy(crlAvailable);
				if (!TSBBoolean.assign(crlAvailable))
				{
					getDefaultLogger().addLogEntry("No CRLs are provided for the current certificate");
				}
				else
				{
					getDefaultLogger().addLogEntry("There does exist a CRL for the current certificate");
				}
			}
			else
			{
				getDefaultLogger().addLogEntry("We are configured to look for implicit DPs if no CRL distribution points are available");
				TSBBoolean.assign(true).fpcDeepCopy(crlAvailable);
			}
			// CRLs gathered for this check live in a temporary storage freed in the finally block.
			TElCustomCRLStorage crlStorage = new TElMemoryCRLStorage();
			try
			{

				// retrieve and store CRLs
				String failureReason;
				try
				{
					getDefaultLogger().addLogEntry("Retrieving CRLs...");
					// retrieveCRLs throws when a mandatory distribution point yields nothing; the
					// handler below turns that into flag 0x80 and, under mandatory checking,
					// cvInvalid.
					failureReason = retrieveCRLs(subject, issuer, crlStorage, date, auxval);
				}
				catch (EElValidationFailedInternalError e)
				{
					getDefaultLogger().addLogEntry("There was a problem with retrieving CRLs: " + e.getMessage());
					if (getMandatoryCRLCheck())
					{
						result[0] = TSBCertificateValidity.cvInvalid;
					}
					auxval[0] |= 0x80;
					return;
				}
				// CRL data was expected but nothing arrived: under mandatory checking the subject
				// is invalid and the loop is skipped; otherwise only the flag is set.
				if (TSBBoolean.and(crlAvailable, crlStorage.getCount() == 0))
				{
					getDefaultLogger().addLogEntry("No CRLs have been successfully retrieved");
					triggerCRLError(subject, failureReason, null, 1004);
					auxval[0] |= 0x80;
					if (getMandatoryCRLCheck())
					{
						result[0] = TSBCertificateValidity.cvInvalid;
						return;
					}
				}
				
				// validate CRLs
				getDefaultLogger().addLogEntry("Validating the CRLs we've downloaded (" + SBStrUtils.intToStr(crlStorage.getCount()) + ")");
				for (int cnt = 0; cnt <= crlStorage.getCount() - 1; cnt++)
				{
					TElAbstractCRL crl = crlStorage.getCRL(cnt);
					// Every CRL considered is recorded as used, whether or not it validates.
					addUsedCRL(crl);
					getDefaultLogger().addLogEntry("Validating CRL #" + SBStrUtils.intToStr(cnt + 1));
					if (!(validateCRL(storage, crl, date, usedRoots, auxval)))
					{
						getDefaultLogger().addLogEntry("CRL #" + SBStrUtils.intToStr(cnt + 1) + " failed validation");
						triggerCRLError(subject, failureReason, null, 1001);
						auxval[0] |= 0x80;
						// A bad CRL ends the loop only under mandatory checking; otherwise the
						// next CRL is tried.
						if (getMandatoryCRLCheck())
						{
							result[0] = TSBCertificateValidity.cvInvalid;
							break;
						}
					}
					else
					{
						boolean revoked = false;
						getDefaultLogger().addLogEntry("CRL #" + SBStrUtils.intToStr(cnt + 1) + " validated successfully");
						try
						{
							TElRevocationItem certItem = crl.getCertItem(subject);
							if (certItem != null)
							{
								// the entry counts unless its reason code says it is to be removed from the CRL
								boolean found = ((certItem.getExtensions().getIncluded() & 1) != 1) || (!certItem.getExtensions().getReasonCode().getRemoveFromCRL() && certItem.getExtensions().getReasonCode().getReason() != 256);
								// An empty date lets any counting entry revoke; otherwise the
								// revocation must be at or before the date. For example, revoked
								// at 09:00 and validated for 08:00 leaves the certificate good.
								if (found && (SBUtils.isEmptyDateTime(date) || certItem.getRevocationDate().compareTo(date) <= 0))
								{
									getDefaultLogger().addLogEntry("Certificate is marked as revoked");
									triggerCRLError(subject, failureReason, null, 1005);
									result[0] = TSBCertificateValidity.cvInvalid;
									auxval[0] |= 2;
									revoked = true;
								}
								else
								{
									Object[] items = {certItem};
									SBUtils.freeAndNil(items);
								}
							}
							
						}
						finally
						{
							// The after-use event fires for each validated CRL, whether it revoked
							// the certificate or not.
							triggerAfterCRLUse(subject, issuer, crl);
						}
						// The first CRL that revokes ends the loop, so later CRLs cannot undo it.
						if (revoked)
						{
							break;
						}
					}
				}
			}
			finally
			{
				Object[] storages = {crlStorage};
				SBUtils.freeAndNil(storages);
			}
		}
		finally
		{
			getDefaultLogger().certificateCRLRevocationCheckEnd(subject, result[0], auxval[0], TSBBoolean.assign(crlAvailable));
		}
	}

	/**
	 * The shared stack mixes certificates, CRLs and OCSP responses, so each lookup helper compares
	 * only items of its own type; a null stack, as in a top-level validation, contains nothing.
	 */
	protected final boolean certificatePresentInStack(TElX509Certificate cert, ArrayList stack)
	{
		boolean result = false;
		if (stack == null)
		{
			result = false;
			return result;
		}
		for (int i = 0; i <= stack.getCount() - 1; i++)
		{
			if ((Object) (((stack.getItem(i)))) instanceof TElX509Certificate)
			{
				if (((TElX509Certificate) (((stack.getItem(i))))).equals(cert))
				{
					result = true;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Same stack lookup as certificatePresentInStack, for CRLs.
	 */
	protected final boolean crlPresentInStack(TElAbstractCRL crl, ArrayList stack)
	{
		boolean result = false;
		if (stack == null)
		{
			result = false;
			return result;
		}
		for (int i = 0; i <= stack.getCount() - 1; i++)
		{
			if ((Object) (((stack.getItem(i)))) instanceof TElAbstractCRL)
			{
				if (((TElAbstractCRL) (((stack.getItem(i))))).equals(crl))
				{
					result = true;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Same stack lookup for OCSP responses, compared with equalsTo.
	 */
	protected final boolean ocspResponsePresentInStack(TElOCSPResponse response, ArrayList stack)
	{
		boolean result = false;
		if (stack == null)
		{
			result = false;
			return result;
		}
		for (int i = 0; i <= stack.getCount() - 1; i++)
		{
			if ((Object) (((stack.getItem(i)))) instanceof TElOCSPResponse)
			{
				if (((TElOCSPResponse) (((stack.getItem(i))))).equalsTo(response))
				{
					result = true;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * True when the certificate carries the extension behind included bit 0x1000000 and is inside
	 * its validity period at date; the reason flags from the period check are discarded.
	 */
	protected final boolean hasOCSPNoCheckExtension(TElX509Certificate cert, Date date)
	{
		boolean result = false;

		// check the validity period
		TSBCertificateValidity vResult = TSBCertificateValidity.cvOk;
		int auxVal = 0;
		TSBCertificateValidity[] validities = new TSBCertificateValidity[1];
		validities[0] = vResult;
		checkValidityPeriod(cert, date, validities, new int[]{auxVal});
		vResult = validities[0];
		result = (cert.getExtensions() != null) && ((cert.getExtensions().getIncluded() & 0x1000000) == 0x1000000) && (vResult == TSBCertificateValidity.cvOk);
		return result;
	}

	/**
	 * Decides whether an OCSP response can be relied on for subject. The signer is the issuer
	 * itself or the certificate embedded in the response; a dedicated signer must be tied to the
	 * issuer by name, CA key or key identifier, or be confirmed by the signer-valid event. The
	 * signature is then verified and an untrusted signer's chain validated at producedAt, and a
	 * dedicated signer's key usages are checked last.
	 */
	protected final boolean validateOCSP(TElCustomCertStorage storage, TElX509Certificate subject, TElX509Certificate issuer, TElOCSPResponse response, Date date, ArrayList usedRoots, int[] auxVal) throws ClassNotFoundException
	{
		boolean result = false;
		TElX509Certificate baseCert = issuer;
		TSBBoolean trustedOCSPSigner = new TSBBoolean();
		TSBBoolean continueValidation = new TSBBoolean();
		TSBCertificateValidity validationResult = TSBCertificateValidity.cvOk;
		validationResult = TSBCertificateValidity.cvInvalid;
		result = false;
		TSBBoolean.assign(false).fpcDeepCopy(continueValidation);
		TSBBoolean.assign(false).fpcDeepCopy(trustedOCSPSigner);
		SBUtils.emptyArray();
		SBUtils.emptyArray();
		boolean responseSignedWithCA = true;
		// Loop detection as in validateCRL: a response already on the shared stack fails with 8192
		// added, and this one stays pushed until the finally block.
		if (ocspResponsePresentInStack(response, usedRoots))
		{
			validationResult = TSBCertificateValidity.cvChainUnvalidated;
			auxVal[0] += 8192;
			result = false;
			return result;
		}
		else
		{
			usedRoots.add_2(response);
		}
		try
		{
			// If the issuer signed the response itself, baseCert stays the issuer; otherwise the
			// signer certificate carried in the response is used, which may be null.
			responseSignedWithCA = response.isSignerCertificate(issuer);
			if (!responseSignedWithCA)
			{
				getDefaultLogger().addLogEntry("OCSP response is signed with a dedicated certificate");
				baseCert = response.getSignerCertificate();
			}
			else
			{
				getDefaultLogger().addLogEntry("OCSP response is signed with the CA certificate");
			}
			if (baseCert != null)
			{
				if (!responseSignedWithCA)
				{
					
					// check DN of the signing certificate
					TSBBoolean.assign(SBRDN.compareRDN(baseCert.getIssuerRDN(), issuer.getSubjectRDN()) || SBRDN.compareRDN(baseCert.getIssuerRDN(), issuer.getIssuerRDN())).fpcDeepCopy(trustedOCSPSigner);
					boolean pk = false;
					if (TSBBoolean.not(trustedOCSPSigner))
					{

						// compare the public key of the signer's CA with that of the issuer
						TElX509Certificate caCert = findCA(storage, baseCert, continueValidation);
						if (caCert == null && response.getCertificates().getCount() > 1)
						{
							caCert = findCA(response.getCertificates(), baseCert, continueValidation);
						}
						if (caCert != null && issuer != null)
						{
							byte[][] caKey = new byte[1][];
							caCert.getPublicKeyBlob(caKey);
							byte[][] issuerKey = new byte[1][];
							issuer.getPublicKeyBlob(issuerKey);
							pk = SBUtils.compareMem(caKey[0], issuerKey[0]);
							SBUtils.releaseArray(caKey);
							SBUtils.releaseArray(issuerKey);
						}
						else
						{
							pk = false;
						}

						// otherwise compare the signer's authority key identifier with the issuer's subject key identifier
						pk = pk || ((baseCert.getExtensions().getIncluded() & 1) == 1) && ((issuer.getExtensions().getIncluded() & 2) == 2) && SBUtils.compareContent(baseCert.getExtensions().getAuthorityKeyIdentifier().getValue(), issuer.getExtensions().getSubjectKeyIdentifier().getValue());
					}
					if (!TSBBoolean.or(pk, trustedOCSPSigner))
					{
						getDefaultLogger().addLogEntry("The credentials of the OCSP signing certificate are wrong and require explicit confirmation from user");
						TSBBoolean.assign(false).fpcDeepCopy(trustedOCSPSigner);
						// The handler sees trustedOCSPSigner false and can set it true to accept
						// the signer; if it leaves it false, baseCert becomes null and the
						// response fails.
						triggerOCSPResponseSignerValid(subject, issuer, response, baseCert, trustedOCSPSigner);
						if (!TSBBoolean.assign(trustedOCSPSigner))
						{
							baseCert = null;
						}
					}
				}
			}
			if (baseCert != null)
			{
				getDefaultLogger().addLogEntry("Checking OCSP response signature");
				// validate returns ordinal 0 when the signature verifies; any other outcome fails
				// the response.
				if (response.validate(baseCert).fpcOrdinal() == 0)
				{
					getDefaultLogger().addLogEntry("OCSP signature is OK");
				}
				else
				{
					return result;
				}
				if (!checkIfTrusted(baseCert))
				{
					// The no-check extension spares the chain check only for the CA itself or a
					// signer that the CA signed.
					if (!certificatePresentInStack(baseCert, usedRoots) && !(hasOCSPNoCheckExtension(baseCert, date) && (responseSignedWithCA || baseCert.validateWithCA(issuer))))
					{
						getDefaultLogger().addLogEntry("Validating OCSP signer chain");
						TSBCertificateValidity[] validities = new TSBCertificateValidity[1];
						validities[0] = validationResult;
						if (storage != null)
						{
							// The signer chain is validated against a temporary union of the
							// caller's storage and the certificates carried in the response, freed
							// afterwards.
							TElMemoryCertStorage memStorage = new TElMemoryCertStorage(null);
							try
							{
								storage.exportTo(memStorage);
								response.getCertificates().exportTo(memStorage);
								internalValidate(baseCert, memStorage, false, response.getProducedAt(), usedRoots, validities, auxVal);
							}
							finally
							{
								Object[] storages = {memStorage};
								SBUtils.freeAndNil(storages);
							}
						}
						else
						{
							internalValidate(baseCert, (TElCustomCertStorage) response.getCertificates(), false, response.getProducedAt(), usedRoots, validities, auxVal);
						}
						validationResult = validities[0];
						result = validationResult == TSBCertificateValidity.cvOk;
						if (!result)
						{
							return result;
						}
					}
					else
					{
						validationResult = TSBCertificateValidity.cvOk;
						getDefaultLogger().addLogEntry("OCSP signing certificate is already present in the validation stack or has ocsp-no-check extension, skipping further processing");
					}
				}
				else
				{
					getDefaultLogger().addLogEntry("OCSP response signed by a trusted certificate, skipping further validation");
					result = true;
					return result;
				}
			}
			else
			{
				return result;
			}
			result = true;
			getDefaultLogger().addLogEntry("OCSP response validated successfully, just performing a couple of further policy checks");
			// Key usage is not checked for a response signed directly by the CA.
			if (responseSignedWithCA)
			{
				return result;
			}
			// A dedicated signer with a key usage extension needs digital signature or
			// non-repudiation, and with an extended key usage extension needs OCSP signing; each
			// failure adds 0x400 unless FIgnoreRevocationKeyUsage is set.
			if (((baseCert.getExtensions().getIncluded() & 4) == 4) && (!baseCert.getExtensions().getKeyUsage().getDigitalSignature() && !baseCert.getExtensions().getKeyUsage().getNonRepudiation() && !FIgnoreRevocationKeyUsage))
			{
				result = false;
				validationResult = TSBCertificateValidity.cvInvalid;
				auxVal[0] |= 0x400;
			}
			if (((baseCert.getExtensions().getIncluded() & 0x800) == 0x800) && (!baseCert.getExtensions().getExtendedKeyUsage().getOCSPSigning() && !FIgnoreRevocationKeyUsage))
			{
				result = false;
				validationResult = TSBCertificateValidity.cvInvalid;
				auxVal[0] |= 0x400;
			}
			if (!result)
			{
				getDefaultLogger().addLogEntry("Policy checks failed");
			}
			return result;
		}
		finally
		{
			usedRoots.remove(response);
		}
	}

	/**
	 * Applies one OCSP response to the certificate. It is suitable only if it holds a status for
	 * the certificate and issuer; a suitable response is validated and its status read.
	 * complexResult[0] drops to cvInvalid on a bad response or a revocation, and ordinaryResult[0]
	 * gets 0x100 for a response that fails validation and 2 for revocation.
	 */
	protected final void checkOCSPResponse(TElOCSPResponse response, TElCustomCertStorage storage, 
		TElX509Certificate certificate, TElX509Certificate issuerCertificate, Date validationMoment, 
		ArrayList forcedDPs, TSBBoolean Suitable, TSBCertificateValidity[] complexResult, int[] ordinaryResult)
			throws ClassNotFoundException
	{
        TElOCSPSingleResponse singleResponse;
        int respIndex;
		getDefaultLogger().ocspValidationBegin(response, validationMoment);
		try
		{
            respIndex = response.findResponse(certificate, issuerCertificate);
            TSBBoolean.assign(respIndex != -1).fpcDeepCopy(Suitable);
            if (!TSBBoolean.assign(Suitable))
            {
                getDefaultLogger().addLogEntry("OCSP entry not found for the certificate being checked");
                return;
            }
            getDefaultLogger().addLogEntry("OCSP response contains a status for the certificate being checked");

            // The response is recorded as used only once it is known to concern this certificate.
            addUsedOCSPResponse(response);
            {
                // Flags pass into validateOCSP and back, so flags set by nested validation of the
                // signer chain land in ordinaryResult.
                int[] ordinaryResult1 = new int[]{ordinaryResult[0]};
                boolean validated = validateOCSP(storage, certificate, issuerCertificate, response, validationMoment, forcedDPs, ordinaryResult1);
                ordinaryResult[0] = ordinaryResult1[0];
                if (!validated)
                {
                    getDefaultLogger().addLogEntry("OCSP response validation failed");
                    triggerOCSPError(certificate, "", null, 2001);
                    complexResult[0] = TSBCertificateValidity.cvInvalid;
                    ordinaryResult[0] |= 0x100;
                }
                else
                {
                    getDefaultLogger().addLogEntry("OCSP response validated");
                }
            }
            // The status is read even when validation failed; complexResult[0] is already invalid
            // in that case.
            singleResponse = response.getResponse(respIndex);
            switch (singleResponse.getCertStatus())
            {
                case 0: // good
                    break;
                case 1: // revoked
                    // A revocation dated after a non-empty validation moment does not apply:
                    // revoked at 12:00 and validated for 11:00 leaves the result unchanged.
                    if (!SBUtils.isEmptyDateTime(validationMoment) && (singleResponse.getRevocationTime().compareTo(validationMoment) > 0))
                        break;
                    getDefaultLogger().addLogEntry("As per the OCSP response, the certificate is revoked");
                    triggerOCSPError(certificate, "", null, 2005);
                    complexResult[0] = TSBCertificateValidity.cvInvalid;
                    ordinaryResult[0] |= 2;
                    break;
                case 2: // unknown
                    getDefaultLogger().addLogEntry("As per the OCSP response, the status of the certificate is unknown");
                    // An unknown status makes the response unsuitable, so the caller goes on
                    // looking for another source.
                    TSBBoolean.assign(false).fpcDeepCopy(Suitable);
                    break;
            }
		}
		finally
		{
            getDefaultLogger().ocspValidationEnd(response, TSBBoolean.assign(Suitable), complexResult[0], ordinaryResult[0]);
		}
	}
	
	/**
	 * Returns the first stored response that has a signer certificate, contains a status for the
	 * certificate, has an acceptable signer and is fresh at CurrentTime; null when none qualifies.
	 */
	protected final TElOCSPResponse findMatchingOCSP(TElX509Certificate Certificate, 
                                         TElX509Certificate IssuerCertificate, ArrayList Responses, Date CurrentTime)
{
		int last = Responses.getCount() - 1;
		for (int i = 0; i <= last; i++)
	  {
      TElOCSPResponse Response = (TElOCSPResponse )Responses.getItem(i);
      TElX509Certificate CheckerCert = Response.getSignerCertificate();
      if (CheckerCert != null)
      {
        int RespIndex = Response.findResponse(Certificate, IssuerCertificate);
        TElOCSPSingleResponse SingleResp = (RespIndex != -1) ? Response.getResponse(RespIndex) : null;
        if (SingleResp != null)
        {
          Date NextUpdate = SingleResp.getNextUpdate();
          Date ThisUpdate = SingleResp.getThisUpdate();
          // The signer is acceptable if it is the issuer, or if it has an extended key usage
          // extension with OCSP signing set, as its only purpose unless bad chains are ignored,
          // and either its issuer name equals the issuer's subject name or bad chains are ignored.
          if (((IssuerCertificate != null && IssuerCertificate.equals(CheckerCert)) || ((IssuerCertificate != null && SBRDN.compareRDN(CheckerCert.getIssuerRDN(),  IssuerCertificate.getSubjectRDN())) || FIgnoreBadOCSPChains) && (((CheckerCert.getExtensions().getIncluded() & 0x800) == 2048) && CheckerCert.getExtensions().getExtendedKeyUsage().getOCSPSigning() && (CheckerCert.getExtensions().getExtendedKeyUsage().getTotalUsageCount() == 1 || FIgnoreBadOCSPChains)))) 
            {

					// Fresh when thisUpdate falls after CurrentTime minus the grace period: with
					// grace 60 s and CurrentTime 12:00:00, a thisUpdate of 11:59:30 passes.
					if (ThisUpdate.compareTo(SBUtils.addSeconds(CurrentTime, -FRevocationMomentGracePeriod)) > 0)
					{
						return Response;
					}
					// A non-zero nextUpdate gives a window: CurrentTime between thisUpdate and
					// nextUpdate, both ends included.
					if ((NextUpdate.compareTo(SBUtils.dateTimeFromOADate(0.0)) != 0) && (CurrentTime.compareTo(ThisUpdate) >= 0) && (CurrentTime.compareTo(NextUpdate) <= 0))
					{
						return Response;
					}
					// Without nextUpdate the response is accepted for the grace period after
					// thisUpdate: with grace 60 s and thisUpdate 12:00:00 it passes up to
					// 12:00:59.999.
					if ((NextUpdate.compareTo(SBUtils.dateTimeFromOADate(0.0)) == 0) && (CurrentTime.compareTo(ThisUpdate) >= 0) && 
						(CurrentTime.compareTo(SBUtils.addSeconds(ThisUpdate, FRevocationMomentGracePeriod)) < 0))
					{
						return Response;
					}
				}
			}
		}
	}

    return null;
	}

    /**
     * Checks revocation by OCSP, first with a fresh matching stored response and then through the
     * OCSP responders listed in the certificate's authority information access extension.
     * Responded reports that OCSP was attempted at all; complexResult[0] and ordinaryResult[0]
     * collect the verdict and flags, with 0x100 when no usable response was obtained.
     */
    protected final void performOCSPCheck(TElCustomCertStorage storage, TElX509Certificate certificate, 
                                                TElX509Certificate issuerCertificate, Date validationMoment, 
                                                ArrayList forcedDPs, TSBCertificateValidity[] complexResult, 
                                                int[] ordinaryResult, TSBBoolean Responded)
			throws ClassNotFoundException
    {
        byte[] ResData;
        TElOCSPResponse Response;
        TSBBoolean IsResponseSuitable = new TSBBoolean();

        getDefaultLogger().certificateOCSPRevocationCheckBegin(certificate, validationMoment);
		try
		{
			TSBBoolean.assign(false).fpcDeepCopy(Responded);
			TSBBoolean.assign(false).fpcDeepCopy(IsResponseSuitable);
			
			ResData = SBUtils.emptyArray();

			try
			{
                Response = findMatchingOCSP(certificate, issuerCertificate, FKnownOCSPResponses, validationMoment);
				if (Response != null)
				{
                    getDefaultLogger().addLogEntry("Matching OCSP response found in local storage");
                    {
                        TSBCertificateValidity[] complexResult1 = {complexResult[0]};
                        int[] ordinaryResult1 = {ordinaryResult[0]};
                        checkOCSPResponse(Response, storage, certificate, issuerCertificate, validationMoment, forcedDPs, 
                                                IsResponseSuitable, complexResult1, ordinaryResult1);
                        complexResult[0] = complexResult1[0];
                        ordinaryResult[0] = ordinaryResult1[0];
                    }
                    // Responded is set for a stored response even when it proves unsuitable; the
                    // online path then runs as well.
                    TSBBoolean.assign(true).fpcDeepCopy(Responded);
                    triggerAfterOCSPResponseUse(certificate, issuerCertificate, Response);
                    if (TSBBoolean.not(IsResponseSuitable))
                    {
                        getDefaultLogger().addLogEntry("...but it is not suitable for current validation");
                        Response = null;
                    }
				}
				if (Response == null)
				{
					getDefaultLogger().addLogEntry("Getting OCSP status from online source(s), if they are specified in the certificate");
					if (((certificate.getExtensions() != null) && (certificate.getExtensions().getAuthorityInformationAccess() != null) && 
						((certificate.getExtensions().getIncluded() & 0x2000) != 0) && 
						(certificate.getExtensions().getAuthorityInformationAccess().getCount() > 0)))
					{
						int count = certificate.getExtensions().getAuthorityInformationAccess().getCount();
					  String OCSPURL = "";
						TElOCSPClient OCSPClient = null;
						boolean OCSPSpecified = false;
            boolean OCSPSucceeded = false;
            short OCSPResult = 0;

                        for (int i = 0; i < count; i++)
						{
						  TElAccessDescription AccessDesc = certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i);
							if (!SBUtils.compareContent(AccessDesc.getAccessMethod(), TByteArrayConst.assign_2(SBConstants.SB_OID_ACCESS_METHOD_OCSP)))
								continue;
							// Responded becomes true as soon as an OCSP access description exists,
							// before any request succeeds.
							TSBBoolean.assign(true).fpcDeepCopy(Responded);
							OCSPURL = AccessDesc.getAccessLocation().getUniformResourceIdentifier();
              getDefaultLogger().addLogEntry("OCSP responder found: " + OCSPURL);
							// A pooled or manager-supplied client; the event may swap it or set it
							// to null to skip this responder.
							TElOCSPClient KnownClient = getOCSPClient(OCSPURL);
							try
							{
								{
                    TElOCSPClient[] OCSPClient1 = { KnownClient };
                    triggerBeforeOCSPClientUse(certificate, issuerCertificate, OCSPURL, OCSPClient1);
										OCSPClient = OCSPClient1[0];
								}
								if (OCSPClient != null)
								{
                  getDefaultLogger().addLogEntry("Retrieving OCSP response from " + OCSPURL);
                  
                  OCSPClient.setURL(OCSPURL);

                    // Temporary storages hand the client exactly the certificate and its issuer
                    // for the request; both are detached from the client and freed in the finally
                    // blocks.
                    TElMemoryCertStorage auxCertStorage = new TElMemoryCertStorage();
                    try
                    {
                      TElMemoryCertStorage auxCertStorage2 = new TElMemoryCertStorage();
                      try
                      {
                        auxCertStorage.add(certificate, false);
                        auxCertStorage2.add(issuerCertificate, false);

                        OCSPClient.setCertStorage(auxCertStorage);
                          OCSPClient.setIssuerCertStorage(auxCertStorage2);

                        // result kept when the request could not be performed
                        int err = 79878;
                        try
                        {
                          TElOCSPServerResultWithReply serverResult = new TElOCSPServerResultWithReply();
                          try
                          {
                              err = OCSPClient.performRequest(serverResult);
                              OCSPResult = serverResult.Result;
                              ResData = serverResult.Reply;
                          }
                          finally
                          {
                              SBUtils.freeAndNil(new Object[]{serverResult});
                          }
                        }
                        catch (Exception e)
                        {
                          // defaultExceptionHandler decides whether the exception escapes; if not,
                          // the failure is logged and err keeps its non-zero start value, so the
                          // check below treats the request as failed.
                          if (SBUtils.defaultExceptionHandler(e))
                            throw e;
                          getDefaultLogger().addLogEntry("Failed to retrieve OCSP response: " + e.getMessage());
                          triggerOCSPError(certificate, OCSPURL, OCSPClient, 2003);
                        }

                          // Both the transport code err and the responder status must be 0 for the
                          // reply to be used.
                          if ((err != 0) || (OCSPResult != 0))
                          {
                            getDefaultLogger().addLogEntry("Failed to retrieve OCSP response");
                            triggerOCSPError(certificate, OCSPURL, OCSPClient, 2003);
                          }
                          else
                          {
                            getDefaultLogger().addLogEntry("OCSP response received, checking the certificate against it");
														Response = new TElOCSPResponse();
														try
														{
                                // By default the client's parsed response is assigned; with
                                // FPromoteLongOCSPResponses the raw reply bytes are parsed
                                // instead.
                                if (!FPromoteLongOCSPResponses)
                                    Response.assign(OCSPClient.getResponse());
                                else
                                    Response.load(ResData, 0, (ResData != null) ? ResData.length : 0);
														
                            {
                              TSBCertificateValidity[] complexResult1 = { complexResult[0] };
                              int[] ordinaryResult1 = { ordinaryResult[0] };
                              checkOCSPResponse(Response, storage, certificate, issuerCertificate, validationMoment, 
                                                                    forcedDPs, IsResponseSuitable, complexResult1, ordinaryResult1);
                              complexResult[0] = complexResult1[0];
                              ordinaryResult[0] = ordinaryResult1[0];
                            }
                            // An unsuitable online reply raises error 2004 and flag 0x100; it
                            // makes the certificate invalid only under mandatory OCSP checking.
                            if (TSBBoolean.not(IsResponseSuitable))
                            {
                              triggerOCSPError(certificate, OCSPURL, OCSPClient, 2004);
                              if (getMandatoryOCSPCheck())
                              {
                                complexResult[0] = TSBCertificateValidity.cvInvalid;
                              }
                              ordinaryResult[0] |= 0x100;
                            }
                            triggerAfterOCSPResponseUse(certificate, issuerCertificate, Response);
                            // this result ends the whole check
                            if (complexResult[0].fpcOrdinal() == 2)
                              return;
                            // A reply processed without reaching an invalid result counts as
                            // success; the loop still goes on, so every listed responder is
                            // queried.
                            OCSPSucceeded = true;
                          }
                          finally
                          {
                                SBUtils.freeAndNil(new Object[]{Response});
                          }
                          }
                      }
                      finally
                      {
                        OCSPClient.setIssuerCertStorage(null);
                        SBUtils.freeAndNil(new Object[]{auxCertStorage2});
                      }
                    }
                    finally
                    {
                      OCSPClient.setCertStorage(null);
                      SBUtils.freeAndNil(new Object[]{auxCertStorage});
                    }
								}
								else
								{
									getDefaultLogger().addLogEntry("OCSP responder type disabled or not supported");
									triggerOCSPError(certificate, OCSPURL, OCSPClient, 2002);
								}
							}
							finally
							{
								// The pooled client goes back to FOCSPClients; a client
								// substituted by the event is not added.
								if (KnownClient != null)
                  FOCSPClients.add_2(KnownClient);
							}
							OCSPSpecified = true;
						}
						// Responders were listed but none gave a usable reply: error 2004, flag
						// 0x100 and, under mandatory OCSP checking, cvInvalid. Without any OCSP
						// entry nothing is flagged here.
						if (OCSPSpecified && !OCSPSucceeded)
						{
              getDefaultLogger().addLogEntry("Failed to obtain an appropriate OCSP response from any of the sources");
              triggerOCSPError(certificate, OCSPURL, OCSPClient, 2004);
							ordinaryResult[0] |= 0x100;
							if (getMandatoryOCSPCheck())
							{
								complexResult[0] = TSBCertificateValidity.cvInvalid;
							}
						}
					}
				}
			}
			finally
			{
                // ResData holds the last raw reply and is released on every exit.
                byte[][] ResDataRef = { ResData };
                SBUtils.releaseArray(ResDataRef);
			}
        }
		finally
        {
            getDefaultLogger().certificateOCSPRevocationCheckEnd(certificate, complexResult[0], ordinaryResult[0], TSBBoolean.assign(Responded));
        }
		}

	/**
	 * Picks, among the storage's CRLs matching the certificate and distribution point, the one
	 * with the latest thisUpdate whose nextUpdate is at or after validityMoment. CRLs with any
	 * critical extension in their other-extension list are skipped. Example: thisUpdate day 1 with
	 * nextUpdate day 8 and thisUpdate day 3 with nextUpdate day 10, at moment day 5, both qualify
	 * and the second wins.
	 */
	protected final TElAbstractCRL findMatchingCRL(TElX509Certificate certificate, TElDistributionPoint distributionPoint, TElCustomCRLStorage storage, Date validityMoment) {
		TElAbstractCRL result;
		ArrayList foundCRLs;
		int i;
		boolean skipCRL;
		int j;
		result = null;
		foundCRLs = new ArrayList();
		try {
			storage.findMatchingCRLs(certificate, distributionPoint, foundCRLs);
			for (i = 0; i <= foundCRLs.getCount() - 1; i++) {
				skipCRL = false;
				for (j = 0; j <= ((TElAbstractCRL) foundCRLs.getItem(i)).getExtensions().getOtherCount() - 1; j++) {
					if (((TElAbstractCRL) foundCRLs.getItem(i)).getExtensions().getOtherExtension(j).getCritical()) {
						skipCRL = true;
						break;
					}
				}

				if (skipCRL) {
					continue;
				}

				if (((TElAbstractCRL) foundCRLs.getItem(i)).getNextUpdate().compareTo(validityMoment) >= 0) {
					if ((result == null) || ((result != null) && (result.getThisUpdate().compareTo(((TElAbstractCRL) foundCRLs.getItem(i))
						.getThisUpdate()) < 0))) {
						result = ((TElAbstractCRL) foundCRLs.getItem(i));
					}
				}
			}
		}
		finally {
			Object[] tempObjectArr0 = new Object[1];
			tempObjectArr0[0] = foundCRLs;
			SBUtils.freeAndNil(tempObjectArr0);
			foundCRLs = (ArrayList) tempObjectArr0[0];
		}
		return result;
	}

	/**
	 * Fills distributionPoint with a name list made of the certificate's issuer DN as a directory
	 * name plus, when bit 0x80 is set, every issuer alternative name; retrieveCRLs uses it as an
	 * extra CRL source.
	 */
	protected final void setupImplicitDP(TElX509Certificate certificate, TElDistributionPoint distributionPoint) {
		distributionPoint.setIncluded((short) (0x01));
		distributionPoint.getName().clear();
		distributionPoint.getName().add();
		distributionPoint.getName().getName(0).setNameType(TSBGeneralName.gnDirectoryName);
		distributionPoint.getName().getName(0).getDirectoryName().assign(certificate.getIssuerRDN());
		if ((certificate.getExtensions().getIncluded() & 0x80) == (0x80)) {
			for (int i = 0; i <= certificate.getExtensions().getIssuerAlternativeName().getContent().getCount() - 1; i++) {
				distributionPoint.getName().add();
				distributionPoint.getName().getName(i + 1).assign(certificate.getExtensions().getIssuerAlternativeName().getContent().getName(i));
			}

		}
	}

	/**
	 * Obtains CRLs for the certificate's distribution points, looking first in the
	 * CRL cache and the known CRL storages and then using the CRL retrievers.
	 * Returns the access point the CRL was retrieved from, or an empty string.
	 */
	protected final String retrieveCRLs(TElX509Certificate certificate, TElX509Certificate processedCert, TElCustomCRLStorage storage, Date validityMoment, int[] reason) {
		String result;
		TElDistributionPoint implicitCRLDP;
		TElCustomCRLStorage newCRLs;
		int i, j, dpCount;
		TElCustomCRLRetriever retriever, usedRetriever;
		int k;
		TElAbstractCRL crl;
		TElDistributionPoint distributionPoint;
		TElGeneralNames crlSource;
		String url;
		boolean crlObtained, isRetrieved, implichitSourceUsed, crlFound;

		result = "";
		url = "";
		crlObtained = false;
		newCRLs = new TElMemoryCRLStorage();
		implicitCRLDP = new TElDistributionPoint();
		try {
			// Bit 4096 marks the CRL distribution points extension; without it only the implicit
			// point, if enabled, is tried.
			if ((certificate.getExtensions().getIncluded() & 4096) == 0) {
				dpCount = 0;
			}
			else {
				dpCount = certificate.getExtensions().getCRLDistributionPoints().getCount();
			}

			if (!FLookupCRLByNameIfDPNotPresent) {
				implichitSourceUsed = false;
			}
			else {
				implichitSourceUsed = true;
				setupImplicitDP(certificate, implicitCRLDP);
			}

			i = 0;
			// Indices below dpCount are the certificate's own points and index dpCount is the
			// implicit one. With two points plus implicit lookup there are three passes, and the
			// third is skipped once a CRL was obtained.
			while (i <= (dpCount + Integer.valueOf(implichitSourceUsed ? 1 : 0)) - 1) {
				getDefaultLogger().addLogEntry(("Processing distribution point #" + SBStrUtils.intToStr(i + 1)));
				if (i >= dpCount) {
					/* The implicit distribution point is only used when nothing was found so far */
					if (crlObtained) {
						break;
					}
					distributionPoint = implicitCRLDP;
				}
				else {
					distributionPoint = certificate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i);
				}

				if (distributionPoint != null) {
					crlSource = null;
					// The point's name is preferred; if it has none, its CRL issuer names serve as
					// the source.
					if ((distributionPoint.getName() != null) && (distributionPoint.getName().getCount() > 0)) {
						crlSource = distributionPoint.getName();
					}
					else if ((distributionPoint.getCRLIssuer() != null) && (distributionPoint.getCRLIssuer().getCount() > 0)) {
						crlSource = distributionPoint.getCRLIssuer();
					}

					if (crlSource == null) {
						getDefaultLogger().addLogEntry("Unsupported/disabled CRL source");
					}
					else {
						/* Iterate through the names of the CRL source */
						isRetrieved = false;
						crlFound = false;
						j = 0;
						nameLoop:
						while (j <= crlSource.getCount() - 1) {
							if (crlSource.getName(j) != null) {
								/* Search in cache */
								getDefaultLogger().addLogEntry("Looking for the CRL in the cache");
								// Expired cache entries are purged first so they cannot be picked.
								FCRLManager.purgeExpiredCRLs();

								crl = findMatchingCRL(certificate, distributionPoint, FCRLManager.getCRLCache(), validityMoment);
								// FUsedCRLs is searched only when the CRL cache is disabled.
								if ((crl == null) && (!FCRLManager.getCRLCache().getEnabled())) {
									crl = findMatchingCRL(certificate, distributionPoint, FUsedCRLs, validityMoment);
								}

								if (crl == null) {
									/* Still null; search in external storages */
									for (k = 0; k <= FKnownCRLs.getCount() - 1; k++) {
										crl = findMatchingCRL(certificate, distributionPoint, ((TElCustomCRLStorage) (FKnownCRLs.getItem(k))),
											validityMoment);
										if (crl != null) {
											break;
										}
									}

								}

								// Retrieval starts only when no CRL was found or the found one
								// ends before validityMoment.
								if ((crl == null) || (crl.getNextUpdate().compareTo(validityMoment) < 0)) {
									// Name types 2 (directory name) and 4 (URI) can be fetched;
									// any other type is skipped with an empty url.
									switch (crlSource.getName(j).getNameType().fpcOrdinal()) {
										case 2:
										case 4:
											switch (crlSource.getName(j).getNameType().fpcOrdinal()) {
												case 2:
												{
													TElRDNConverter converter = new TElRDNConverter();
													converter.setSeparator(",");
													converter.setInsertSeparatorPrefix(false);
													try
													{
														url = converter.saveToDNString(crlSource.getName(j).getDirectoryName());
													}
													finally
													{
														Object[] tempObjectArr0 = new Object[1];
														tempObjectArr0[0] = converter;
														SBUtils.freeAndNil(tempObjectArr0);
														converter = (TElRDNConverter) tempObjectArr0[0];
													}
												}
												break;

												case 4:
													url = crlSource.getName(j).getUniformResourceIdentifier();
													break;
											}

											/* Find the appropriate retriever */
											if (!((url == null ? 0 : url.length()) == 0)) {
												retriever = getCRLRetriever(crlSource.getName(j).getNameType(), url);
												try
												{
													TElCustomCRLRetriever[] tempVar3 = {retriever};
													triggerBeforeCRLRetrieverUse(certificate, processedCert, crlSource.getName(j).getNameType(), url, tempVar3);
													usedRetriever = tempVar3[0];
													// A null retriever, from offline mode, no support or
													// an event veto, counts as a failure with error 1002
													// and flag 0x80.
													if (usedRetriever == null) {
														getDefaultLogger().addLogEntry("Access point type not supported/disabled");
														triggerCRLError(certificate, url, null, 1002);
														reason[0] = reason[0] | 0x80;
														crl = null;
													}
													else {
														getDefaultLogger().addLogEntry(("Retrieving CRL from " + url));
														try
														{
															crl = usedRetriever.getCRL(certificate, processedCert, crlSource.getName(j).getNameType(), url);

															if (crl != null) {
																getDefaultLogger().addLogEntry("CRL retrieved");
																// A downloaded CRL already past its nextUpdate is
																// freed and treated as not obtained.
																if (crl.getNextUpdate().compareTo(validityMoment) < 0) {
																	getDefaultLogger()
																		.addLogEntry("CRL's next update is before the validation moment (CRL is effectively expired): CRL will be rejected");
																	Object[] tempObjectArr1 = new Object[1];
																	tempObjectArr1[0] = crl;
																	SBUtils.freeAndNil(tempObjectArr1);
																	crl = (TElAbstractCRL) tempObjectArr1[0];
																}
															}

															isRetrieved = crl != null;
														}
														catch (Exception E)
														{
															if (SBUtils.defaultExceptionHandler(E))
															{
																throw E;
															}
															else
															{
																getDefaultLogger().addLogEntry(("Failed to retrieve CRL: " + E.getMessage()));
																triggerCRLError(certificate, url, usedRetriever, 1003);
																reason[0] = reason[0] | 0x80;
																crl = null;
															}
														}
													}

												}
												finally
												{
													// Only the retriever from getCRLRetriever returns to
													// the pool; one substituted by the event is not
													// added.
													if (retriever != null) {
														FCRLRetrievers.add_2(retriever);
													}
												}

												// A CRL obtained online goes into the CRL cache and
												// the result storage and its url becomes the result;
												// the instance created by the retriever is then
												// freed, which isRetrieved marks.
												if (crl != null) {
													crlObtained = true;
													getDefaultLogger().addLogEntry("CRL obtained");
													triggerCRLRetrieved(certificate, processedCert, crlSource.getName(j).getNameType(), url, crl);
													FCRLManager.getCRLCache().add(crl);
													result = url;
													storage.add(crl);
													if (isRetrieved) {
														Object[] tempObjectArr2 = new Object[1];
														tempObjectArr2[0] = crl;
														SBUtils.freeAndNil(tempObjectArr2);
														crl = (TElAbstractCRL) tempObjectArr2[0];
														isRetrieved = false;
													}
													crlFound = true;
													break nameLoop;
												}
												// A failed attempt resets result, so the returned
												// string names the point of the last CRL actually
												// downloaded.
												result = "";
											}
											break;

										default:
											getDefaultLogger().addLogEntry("No suitable CRL found in the cache, using access point: ");
											url = "";
											break;
									}

								}
								else {
									// A cached or known CRL is added as found; result is not
									// changed and the name loop ends.
									getDefaultLogger().addLogEntry("CRL found in the cache");
									storage.add(crl);
									crlObtained = true;
									crlFound = true;
									break;
								}
							}
							j++;
						}

						// Only the certificate's own points (i < dpCount) fail hard: under
						// mandatory CRL checking, a point that produced no CRL stops retrieval
						// with EElValidationFailedInternalError 1004, which performCRLCheck
						// catches. The implicit point never throws.
						if (!crlFound && getMandatoryCRLCheck() && (dpCount > i)) {
							triggerCRLError(certificate, "", null, 1004);
							throw new EElValidationFailedInternalError(1004, ("CRL Retrieval failed from " + url));
						}
					}
				}

				i++;
			}

			// When nothing was found anywhere, the CRL-needed event may supply CRLs, and each one
			// it returns is added to storage.
			if (storage.getCount() == 0) {
				TElCustomCRLStorage[] tempVar3 = {newCRLs};
				triggerCRLNeeded(certificate, processedCert, tempVar3);
				newCRLs = tempVar3[0];
				for (i = 0; i <= newCRLs.getCount() - 1; i++) {
					storage.add(newCRLs.getCRL(i));
				}
			}

		}
		finally
		{
			{
				// Whatever storage newCRLs holds at the end is freed here, including one returned
				// by the event handler.
				Object[] tempObjectArr3 = {newCRLs};
				SBUtils.freeAndNil(tempObjectArr3);
				newCRLs = (TElCustomCRLStorage) tempObjectArr3[0];
			}
			{
				Object[] tempObjectArr4 = {implicitCRLDP};
				SBUtils.freeAndNil(tempObjectArr4);
				implicitCRLDP = (TElDistributionPoint) tempObjectArr4[0];
			}
		}
		return result;
	}

	/**
	 * Fires before a certificate is processed, passing the validity and reason it inherited.
	 */
	protected void triggerBeforeProcessing(TElX509Certificate certificate, TSBCertificateValidity result, int certNumber) {
		if (FOnBeforeCertificateProcessing.method.code != null) {
			FOnBeforeCertificateProcessing.invoke(this, certificate, result, certNumber);
		}
	}

	/**
	 * Lets the handler override validity, reason and whether validation continues; the values go
	 * out and come back through a params object freed afterwards.
	 */
	protected void triggerAfterProcessing(TElX509Certificate certificate, TSBCertificateValidity[] result, int[] reason, TSBBoolean doContinue) {
		if (FOnAfterCertificateProcessing.method.code != null) {
			TElAfterCertificateProcessingEventParams vp;

			vp = new TElAfterCertificateProcessingEventParams();
			try
			{
				vp.Validity = result[0];
				vp.Reason = reason[0];
				vp.DoContinue = TSBBoolean.assign(doContinue);
				FOnAfterCertificateProcessing.invoke(this, certificate, vp);
				result[0] = vp.Validity;
				reason[0] = vp.Reason;
				TSBBoolean.assign(vp.DoContinue).fpcDeepCopy(doContinue);
			}
			finally
			{
				Object[] tempObjectArr0 = new Object[1];
				tempObjectArr0[0] = vp;
				SBUtils.freeAndNil(tempObjectArr0);
				vp = (TElAfterCertificateProcessingEventParams) tempObjectArr0[0];
			}
		}
	}

	protected void triggerBeforeValidation(TElX509Certificate certificate, TElX509Certificate processedCert) {
		if (FOnBeforeCertificateValidation.method.code != null) {
			FOnBeforeCertificateValidation.invoke(this, certificate, processedCert);
		}
	}

	/**
	 * Same round trip as triggerAfterProcessing, for one certificate checked against one CA.
	 */
	protected void triggerAfterValidation(TElX509Certificate certificate, TElX509Certificate processedCert, TSBCertificateValidity[] result, int[] reason, TSBBoolean doContinue) {
		if (FOnAfterCertificateValidation.method.code != null) {
			TElAfterCertificateValidationEventParams vp;

			vp = new TElAfterCertificateValidationEventParams();
			try
			{
				vp.Validity = result[0];
				vp.Reason = reason[0];
				vp.DoContinue = TSBBoolean.assign(doContinue);
				FOnAfterCertificateValidation.invoke(this, certificate, processedCert, vp);
				result[0] = vp.Validity;
				reason[0] = vp.Reason;
				TSBBoolean.assign(vp.DoContinue).fpcDeepCopy(doContinue);
			}
			finally
			{
				Object[] tempObjectArr0 = new Object[1];
				tempObjectArr0[0] = vp;
				SBUtils.freeAndNil(tempObjectArr0);
				vp = (TElAfterCertificateValidationEventParams) tempObjectArr0[0];
			}
		}
	}

	/**
	 * The handler receives the proposed client and returns the one to use, possibly null.
	 */
	protected void triggerBeforeOCSPClientUse(TElX509Certificate certificate, TElX509Certificate processedCert, String url, TElOCSPClient[] client) {
		if (FOnBeforeOCSPClientUse.method.code != null) {
			client[0] = FOnBeforeOCSPClientUse.invoke(this, certificate, processedCert, url, client[0]);
		}
	}

	/**
	 * Unlike the CRL variant, the handler is not given the proposed retriever; whatever it returns
	 * replaces it.
	 */
	protected void triggerBeforeCertificateRetrieverUse(TElX509Certificate certificate, TSBGeneralName generalName, String retrieverAccessPoint, TElCustomCertificateRetriever[] retriever) {
		if (FOnBeforeCertificateRetrieverUse.method.code != null) {
			retriever[0] = FOnBeforeCertificateRetrieverUse.invoke(this, certificate, generalName, retrieverAccessPoint);
		}
	}

	protected void triggerBeforeCRLRetrieverUse(TElX509Certificate certificate, TElX509Certificate processedCert, TSBGeneralName generalName, String retrieverAccessPoint, TElCustomCRLRetriever[] retriever) {
		if (FOnBeforeCRLRetrieverUse.method.code != null) {
			retriever[0] = FOnBeforeCRLRetrieverUse.invoke(this, certificate, processedCert, generalName, retrieverAccessPoint, retriever[0]);
		}
	}

	/**
	 * Fires the CRL-needed event; the handler may return a storage with
	 * additional CRLs for the certificate.
	 */
	protected void triggerCRLNeeded(TElX509Certificate certificate, TElX509Certificate processedCert, TElCustomCRLStorage[] storage) {
		if (FOnCRLNeeded.method.code != null) {
			// Without a handler storage[0] keeps the storage the caller passed.
			storage[0] = FOnCRLNeeded.invoke(this, certificate, processedCert);
		}
	}

	protected void triggerCRLRetrieved(TElX509Certificate certificate, TElX509Certificate processedCert, TSBGeneralName generalName, String retrieverAccessPoint, TElAbstractCRL crl) {
		if (FOnCRLRetrieved.method.code != null) {
			FOnCRLRetrieved.invoke(this, certificate, processedCert, generalName, retrieverAccessPoint, crl);
		}
	}

	protected void triggerCACertificateRetrieved(TElX509Certificate Certificate, TSBGeneralName Name, String URL, TElX509Certificate ParentCertificate) {
		if(FOnCACertificateRetrieved.method.code != null) {
			FOnCACertificateRetrieved.invoke(this, Certificate, Name, URL, ParentCertificate);
		}

	}

	/**
	 * Returns null through ParentCertificate unless a handler supplies a CA.
	 */
	protected void triggerCACertificateNeeded(TElX509Certificate Certificate, TElX509Certificate[] ParentCertificate) {
		ParentCertificate[0] = null;
		if(FOnCACertificateNeeded.method.code != null) {
			ParentCertificate[0] = FOnCACertificateNeeded.invoke(this, Certificate);
		}

	}

	/**
	 * Without a handler every found CA is kept; a handler can clear Result to drop the candidate.
	 */
	protected boolean triggerCACertificateFound(TElX509Certificate Certificate, TElX509Certificate ParentCertificate, boolean Locally) {
		TSBBoolean Result = new TSBBoolean();
		TSBBoolean.assign(true).fpcDeepCopy(Result);
		if(FOnCACertificateFound.method.code != null) {
			FOnCACertificateFound.invoke(this, Certificate, ParentCertificate, Locally, Result);
		}
		return TSBBoolean.assign(Result);
	}

	protected void triggerAfterCRLUse(TElX509Certificate Certificate, TElX509Certificate ParentCertificate, TElAbstractCRL CRL) {
		if(FOnAfterCRLUse.method.code != null) {
			FOnAfterCRLUse.invoke(this, Certificate, ParentCertificate, CRL);
		}

	}

	protected void triggerAfterOCSPResponseUse(TElX509Certificate Certificate, TElX509Certificate ParentCertificate, TElOCSPResponse OCSPResponse) {
		if(FOnAfterOCSPResponseUse.method.code != null) {
			FOnAfterOCSPResponseUse.invoke(this, Certificate, ParentCertificate, OCSPResponse);
		}

	}

	protected void triggerCRLError(TElX509Certificate Certificate, String CertIdentifier, TElCustomCRLRetriever Retriever, int ErrorCode) {
		if(FOnCRLError.method.code != null) {
			FOnCRLError.invoke(this, Certificate, CertIdentifier, Retriever, ErrorCode);
		}

	}

	protected void triggerOCSPError(TElX509Certificate Certificate, String CertIdentifier, TElOCSPClient Client, int ErrorCode) {
		if(FOnOCSPError.method.code != null) {
			FOnOCSPError.invoke(this, Certificate, CertIdentifier, Client, ErrorCode);
		}

	}

	protected void triggerOCSPResponseSignerValid(TElX509Certificate CertificateUnderValidation, TElX509Certificate IssuerCertificate, TElOCSPResponse Response, TElX509Certificate ResponderCertificate, TSBBoolean Valid) {
		if(FOnOCSPResponseSignerValid.method.code != null) {
			FOnOCSPResponseSignerValid.invoke(this, CertificateUnderValidation, IssuerCertificate, Response, ResponderCertificate, Valid);
		}

	}

	/**
	 * Returns true, meaning use the cached verdict, unless a handler sets Done; setting Done
	 * forces a full validation of the certificate.
	 */
	protected boolean triggerCertificateFoundInCache(TElX509Certificate Certificate, TSBCertificateValidity Validity, int Reason) {
		TSBBoolean Done = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(Done);
		if(FOnCertificateFoundInCache.method.code != null) {
			FOnCertificateFoundInCache.invoke(this, Certificate, Validity, Reason, Done);
		}
		return !TSBBoolean.assign(Done);
	}

	/**
	 * Validates at the current time with no extra storage and without continuing past failures.
	 */
	public final void validate(TElX509Certificate Certificate, TElX509CertificateValidateResult Result) throws ClassNotFoundException {
		final Date dNow;

		dNow = new Date();
		validate(Certificate, (TElCustomCertStorage) null, false, dNow, Result);
	}

	/**
	 * Main entry point: prepares per-run state, calls internalValidate with no stack and copies
	 * its verdict into Result. AllowInvalidChain becomes internalValidate's ContinueOnFailure.
	 */
	public final void validate(TElX509Certificate Certificate, TElCustomCertStorage Chain, boolean AllowInvalidChain, Date ValidityMoment, TElX509CertificateValidateResult Result) throws ClassNotFoundException {
		ArrayList CRLs;
		TSBCertificateValidity[] iLastValidity = new TSBCertificateValidity[1];
		int[] iLastReason;
		final int iSeed = 0;

		// Stored before internalValidate so findCA and findSignerCertificate select cached results
		// for this moment.
		FCurrentValidityMoment = ValidityMoment;
		if(getUseSystemStorages()) {
			initializeWinStorages();
		}
		// SEEDING RANDOM GENERATOR
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		Result.Validity = TSBCertificateValidity.cvOk;
		Result.Reason = 0;
		// The chain storage and used lists are reset so nothing from an earlier run carries over.
		FChainCertificates.clear();
		clearUsedValidationInfo();
		// Start tick for the FMaxValidationTime limit; elapsed time is later computed with
		// tickDiff from this 32-bit value.
		FValidationStart = (int)(SBUtils.getTickCount());
		system.fpc_initialize_array_object(iLastValidity, iSeed, TSBCertificateValidity.cvOk);
		iLastValidity[0] = Result.Validity;
		iLastReason = new int[1];
		iLastReason[0] = Result.Reason;
		// A null stack marks a top-level call; nested checks from CRL and OCSP validation pass a
		// non-null one.
		CRLs = null;
		internalValidate(Certificate, Chain, AllowInvalidChain, ValidityMoment, CRLs, iLastValidity, iLastReason);
		Result.Validity = iLastValidity[0];
		Result.Reason = iLastReason[0];
	}

	/**
	 * Copies the entries of ChainList that name a CA certificate into MainList, each with its
	 * validation stack. Entries with a null certificate, from a self-signed end or a missing CA,
	 * are dropped, so they add nothing to the next level.
	 */
	protected final void appendResults(TElX509ChainEntryValidationResultList ChainList, TElX509ChainEntryValidationResultList MainList) {
		int iSeed;
		int iDest;
		int iAdded;
		int i;
		int iRes;
		iSeed = ChainList.getCount() - 1;
		if(iSeed >= 0) {
			iDest = -1;
			do {
				iDest++;
				if(ChainList.getValidationResults(iDest).getCertificate() != null) {
					iAdded = MainList.add(ChainList.getValidationResults(iDest).getCertificate(), ChainList.getValidationResults(iDest).getValidity(), ChainList.getValidationResults(iDest).getReason(), ChainList.getValidationResults(iDest).getTrusted(), ChainList.getValidationResults(iDest).getDoContinue(), true);
					// Stack items are added one by one to the new entry's own stack list.
					i = ChainList.getValidationResults(iDest).getValidationStack().getCount() - 1;
					if(i >= 0) {
						iRes = -1;
						do {
							iRes++;
							// Copy the validation stack of the entry to the added one
							MainList.getValidationResults(iAdded).getValidationStack().add_2(ChainList.getValidationResults(iDest).getValidationStack().getItem(iRes));
						} while(!(i == iRes));
					}
				}
			} while(!(iSeed == iDest));
		}
	}

	/**
	 * Folds several results, one per CA of an entry or one per entry of a tree level, into one
	 * validity and reason, prunes the list to the entries worth following and reports through
	 * Trusted and DoContinue. How conflicting results combine depends on the cross-certification
	 * strategy ordinal.
	 */
	protected final void filterResults(TElX509ChainEntryValidationResultList Results, TElX509Certificate Certificate, boolean AllowInvalidChain, TSBCertificateValidity[] iLastValidity, int[] iLastReason, TSBBoolean Trusted, TSBBoolean DoContinue) {
		int i;
		int iRes;
		final int[] iCounters;
		final int[] iReasons;
		TSBCertificateValidity TrustedValidity;
		int TrustedReason;
		boolean TrustedFound;
		TSBCertificateValidity iVal;
		String[] sLocationText;
		String sCertIdText;

		iCounters = new int[5];
		iReasons = new int[5];
		TrustedValidity = TSBCertificateValidity.cvOk;
		TrustedReason = 0;
		TrustedFound = false;
		sLocationText = new String[1];
		system.fpc_initialize_array_unicodestring(sLocationText, 0);
		if(Certificate == null) {
			sCertIdText = "";
		}
		else {
			sLocationText[0] = "";
			system.fpc_unicodestr_concat_multi(sLocationText, new String[]{" for certificate (", SBCertValidator.getCertIdentifierForLogger(Certificate), ")"});
			sCertIdText = sLocationText[0];
		}
		sLocationText[0] = "";
		system.fpc_unicodestr_concat_multi(sLocationText, new String[]{"Processing CA validation results", sCertIdText, " and getting cumulative validity figures"});
		getDefaultLogger().addLogEntry(sLocationText[0]);
		sLocationText[0] = "";
		system.fpc_unicodestr_concat(sLocationText, "Total results to process: ", SBStrUtils.intToStr(Results.getCount()));
		getDefaultLogger().addLogEntry(sLocationText[0]);
		// Logging only: an empty list means no CA was found, and more than one result means
		// several CAs were found for the certificate.
		if(Results.getCount() <= 1) {
			if(Results.getCount() == 0) {
				getDefaultLogger().addLogEntry("The provided list is empty, meaning no CAs were found");
			}
		}
		else {
			getDefaultLogger().addLogEntry("This is a cross-certification scenario: several different CAs were found");
			sLocationText[0] = "";
			system.fpc_unicodestr_concat(sLocationText, SBCertValidator.crossCertificationValidationStrategyToStr(getCrossCertificationValidationStrategy()), " strategy will be applied to construct the final validation result if conflicting intermediary results are encountered");
			getDefaultLogger().addLogEntry(sLocationText[0]);
			if(getCrossCertificationValidationStrategy().fpcOrdinal() == 3) {
				getDefaultLogger().addLogEntry("As cross certification validation strategy is set to 'no cross certification', only the first CA validation result will be considered, and the rest will be discarded");
			}
		}
		// Strategy ordinal 3 with at least one result just takes the first result in the else
		// branch; all other cases count results per validity ordinal.
		if((Results.getCount() < 1) || (getCrossCertificationValidationStrategy().fpcOrdinal() != 3)) {
			// For an empty list this preset survives only under strategy 3; strategies 0, 1 and 2
			// go on to count nothing and end at cvStorageError with reason 0.
			if(Results.getCount() == 0) {
				iLastValidity[0] = TSBCertificateValidity.cvChainUnvalidated;
				iLastReason[0] = 32;
			}
			// clear stats
			iRes = -1;
			// Zeroes the counters and reason sums for ordinals 0 to 4.
			do {
				iRes++;
				iVal = (TSBCertificateValidity)TSBCertificateValidity.fpcValueOf(iRes);
				iCounters[iVal.fpcOrdinal()] = 0;
				iReasons[iVal.fpcOrdinal()] = 0;
			} while(!(iRes > 3));
			i = Results.getCount() - 1;
			if(i >= 0) {
				iRes = -1;
				do {
					iRes++;
					iCounters[Results.getValidationResults(iRes).getValidity().fpcOrdinal()]++;
					// Reasons are summed per validity ordinal, and the sum for the chosen validity
					// becomes the result's reason.
					iReasons[Results.getValidationResults(iRes).getValidity().fpcOrdinal()] = iReasons[Results.getValidationResults(iRes).getValidity().fpcOrdinal()] + Results.getValidationResults(iRes).getReason();
					if(Results.getValidationResults(iRes).getValidity().fpcOrdinal() == 0) {
						if(Results.getValidationResults(iRes).getTrusted()) {
							if(!TrustedFound) {
								TrustedValidity = Results.getValidationResults(iRes).getValidity();
								TrustedReason = Results.getValidationResults(iRes).getReason();
								TrustedFound = true;
							}
						}
					}
				} while(!(i == iRes));
			}
			iRes = FCrossCertificationValidationStrategy.fpcOrdinal();
			// Strategies 0 and 2 are lenient: one OK result suffices, else invalid, self-signed,
			// chain-unvalidated and storage error are taken in that order. Results OK/0 and
			// invalid/16 give OK with reason 0, and without AllowInvalidChain the invalid entry is
			// removed so only the OK path continues.
			if((iRes == 0) || (iRes == 2)) {
				if(iCounters[0] <= 0) {
					if(iCounters[2] <= 0) {
						if(iCounters[1] <= 0) {
							if(iCounters[4] <= 0) {
								iLastValidity[0] = TSBCertificateValidity.cvStorageError;
							}
							else {
								iLastValidity[0] = TSBCertificateValidity.cvChainUnvalidated;
							}
						}
						else {
							iLastValidity[0] = TSBCertificateValidity.cvSelfSigned;
						}
					}
					else {
						iLastValidity[0] = TSBCertificateValidity.cvInvalid;
					}
				}
				else {
					iLastValidity[0] = TSBCertificateValidity.cvOk;
				}
				iLastReason[0] = iReasons[iLastValidity[0].fpcOrdinal()];
				if(!AllowInvalidChain) {
					// remove all invalid CAs
					i = 0;
					while(i < Results.getCount()) {
						if(Results.getValidationResults(i).getValidity().fpcOrdinal() != 0) {
							Results.remove(i);
						}
						else {
							i++;
						}
					}
				}
			}
			else if(FCrossCertificationValidationStrategy.fpcOrdinal() == 1) {
				// Strategy 1 is strict: the worst result present wins, in the order invalid,
				// self-signed, chain-unvalidated, storage error, OK. The same OK/0 and invalid/16
				// pair gives invalid with reason 16, and without AllowInvalidChain every entry is
				// dropped.
				if(iCounters[2] > 0) {
					iLastValidity[0] = TSBCertificateValidity.cvInvalid;
				}
				else if(iCounters[1] > 0) {
					iLastValidity[0] = TSBCertificateValidity.cvSelfSigned;
				}
				else if(iCounters[4] > 0) {
					iLastValidity[0] = TSBCertificateValidity.cvChainUnvalidated;
				}
				else if(iCounters[3] > 0) {
					iLastValidity[0] = TSBCertificateValidity.cvStorageError;
				}
				else if(iCounters[0] > 0) {
					iLastValidity[0] = TSBCertificateValidity.cvOk;
				}
				else {
					iLastValidity[0] = TSBCertificateValidity.cvStorageError;
				}
				iLastReason[0] = iReasons[iLastValidity[0].fpcOrdinal()];
				if(iLastValidity[0].fpcOrdinal() != 0) {
					if(!AllowInvalidChain) {
						Results.clear();
					}
				}
			}
			// An overall OK result takes the first trusted OK entry's reason and sets Trusted;
			// Trusted is never cleared here, so otherwise it keeps the caller's value.
			if((iLastValidity[0].fpcOrdinal() == 0) && TrustedFound) {
				TSBBoolean.assign(true).fpcDeepCopy(Trusted);
				iLastValidity[0] = TrustedValidity;
				iLastReason[0] = TrustedReason;
			}
			// Determine if we need to continue validation
			TSBBoolean.assign(false).fpcDeepCopy(DoContinue);
			i = 0;
			while(i < Results.getCount()) {
				if(!Results.getValidationResults(i).getDoContinue()) {
					Results.remove(i);
				}
				else {
					i++;
					TSBBoolean.assign(true).fpcDeepCopy(DoContinue);
				}
			}
			sLocationText[0] = "";
			system.fpc_unicodestr_concat_multi(sLocationText, new String[]{"Validation results processing finished, leaving ", SBStrUtils.intToStr(Results.getCount()), " next-level CA entries"});
			getDefaultLogger().addLogEntry(sLocationText[0]);
			sLocationText[0] = "";
			system.fpc_unicodestr_concat_multi(sLocationText, new String[]{"Cumulative validity for this batch ", getDefaultLogger().getValidityString(iLastValidity[0]), ", reason: ", getDefaultLogger().getValidityReasonString(iLastReason[0]), ", trusted: ", SBCertValidator.boolToStr(TSBBoolean.assign(Trusted), true), ", continuing: ", SBCertValidator.boolToStr(TSBBoolean.assign(DoContinue), true)});
			getDefaultLogger().addLogEntry(sLocationText[0]);
		}
		else {
			// Only the first result matters here, and the list is left as it is.
			iLastValidity[0] = Results.getValidationResults(0).getValidity();
			iLastReason[0] = Results.getValidationResults(0).getReason();
			TSBBoolean.assign(Results.getValidationResults(0).getTrusted()).fpcDeepCopy(Trusted);
			TSBBoolean.assign(Results.getValidationResults(0).getDoContinue()).fpcDeepCopy(DoContinue);
			sLocationText[0] = "";
			system.fpc_unicodestr_concat_multi(sLocationText, new String[]{"Cumulative validity for this set of results is ", getDefaultLogger().getValidityString(iLastValidity[0]), ", reason: ", getDefaultLogger().getValidityReasonString(iLastReason[0]), ", trusted: ", SBCertValidator.boolToStr(TSBBoolean.assign(Trusted), true), ", continuing: ", SBCertValidator.boolToStr(TSBBoolean.assign(DoContinue), true)});
			getDefaultLogger().addLogEntry(sLocationText[0]);
		}
	}

	/**
	 * Combines two validities: invalid wins, two OKs give OK, equal values stay, ordinal 3 yields
	 * to the other, OK yields to the other, ordinal 4 wins over what remains, otherwise Validity1
	 * is kept. Reasons are added, which for disjoint bits equals a bitwise OR, as in 2 + 16 = 18.
	 */
	protected final void getCumulativeValidity(TSBCertificateValidity Validity1, int Reason1, TSBCertificateValidity Validity2, int Reason2, TSBCertificateValidity[] iLastValidity, int[] iLastReason) {
		if((Validity1.fpcOrdinal() == 2) || (Validity2.fpcOrdinal() == 2)) {
			iLastValidity[0] = TSBCertificateValidity.cvInvalid;
		}
		else if((Validity1.fpcOrdinal() == 0) && (Validity2.fpcOrdinal() == 0)) {
			iLastValidity[0] = TSBCertificateValidity.cvOk;
		}
		else if(Validity2.fpcOrdinal() == Validity1.fpcOrdinal()) {
			iLastValidity[0] = Validity1;
		}
		else if(Validity1.fpcOrdinal() == 3) {
			iLastValidity[0] = Validity2;
		}
		else if(Validity2.fpcOrdinal() == 3) {
			iLastValidity[0] = Validity1;
		}
		else if(Validity1.fpcOrdinal() == 0) {
			iLastValidity[0] = Validity2;
		}
		else if(Validity2.fpcOrdinal() == 0) {
			iLastValidity[0] = Validity1;
		}
		else if((Validity1.fpcOrdinal() == 4) || (Validity2.fpcOrdinal() == 4)) {
			iLastValidity[0] = TSBCertificateValidity.cvChainUnvalidated;
		}
		else {
			iLastValidity[0] = Validity1;
		}
		iLastReason[0] = Reason1 + Reason2;
	}

	/**
	 * Returns true if the signature hash algorithm of Context.CurrentCertificate equals one of the
	 * 20 table entries, each masked to an unsigned 32-bit value before comparing.
	 */
	public static final boolean $internalValidate$1847$validateAlgorithm($SBCertValidator$$_fpc_nestedvars$533 Context, TElX509Certificate Certificate) {
		int SigAlg;
		int i;
		boolean iLastValidateAlgorithm;

		// Check if signature hash algorithm is among the strong ones
		SigAlg = Context.CurrentCertificate.getSignatureAlgorithmIdentifier().getSignatureHashAlgorithm();
		iLastValidateAlgorithm = false;
		i = -1;
		// Scans indices 0 to 19 and stops at the first match.
		do {
			i++;
			if(SigAlg == (internalValidate$$533$validateAlgorithm$$1363$StrongAlgos[i] & 4294967295L)) {
				iLastValidateAlgorithm = true;
				break;
			}
		} while(i < 19);
		return iLastValidateAlgorithm;
	}

	/**
	 * Checks the parent of CurrentCertificate as a CA when the parent is version 3 or later. Basic
	 * constraints must be present, critical and mark a CA, with a path length limit of -1 or at
	 * least Context.CurrPathLen; name constraints must accept the child's subject and alternative
	 * names; key usage, if present, must allow certificate signing. Each check can be switched
	 * off, all enabled checks run, and any failure gives false.
	 */
	public static final boolean $internalValidate$1847$validateCAExtensions($SBCertValidator$$_fpc_nestedvars$533 Context, TElX509Certificate CurrentCertificate, TElX509Certificate ParentCertificate) {
		boolean iLastValidateCAExtensions;
		iLastValidateCAExtensions = true;

		if(!Context.$self.getIgnoreCABasicConstraints() && ((ParentCertificate.getVersion() & 255) >= 3)) {
			// A parent with path length 0 passes at level CurrPathLen 0, where it signs the end
			// certificate, but fails at level 1, where it would sign another CA.
			if(((ParentCertificate.getExtensions().getIncluded() & 256) != 256) || !ParentCertificate.getExtensions().getBasicConstraints().getCritical() || !ParentCertificate.getExtensions().getBasicConstraints().getCA() || ((ParentCertificate.getExtensions().getBasicConstraints().getPathLenConstraint() != -1) && (ParentCertificate.getExtensions().getBasicConstraints().getPathLenConstraint() < Context.CurrPathLen))) {
				// The certificate is an end-entity one, or basic constraints are not specified as critical.
				// The certificate is a CA certificate, but the CurrPathLen is bigger than the PathLenConstraint.
				iLastValidateCAExtensions = false;
			}
			if(!iLastValidateCAExtensions) {
				Context.$self.getDefaultLogger().addLogEntry("Basic constraints are violated");
			}
		}
		if(!Context.$self.FIgnoreCANameConstraints) {
			if(((ParentCertificate.getVersion() & 255) >= 3) && ((ParentCertificate.getExtensions().getIncluded() & 512) == 512)) {
				// Context.AltName holds the child's subject alternative names (bit 64), or null
				// without them, for the name constraints test.
				if((CurrentCertificate.getExtensions().getIncluded() & 64) != 64) {
					Context.AltName = null;
				}
				else {
					Context.AltName = CurrentCertificate.getExtensions().getSubjectAlternativeName().getContent();
				}
				if(!ParentCertificate.getExtensions().getNameConstraints().areNamesAcceptable(CurrentCertificate.getSubjectRDN(), Context.AltName)) {
					Context.$self.getDefaultLogger().addLogEntry("Name constraints are violated");
					iLastValidateCAExtensions = false;
				}
			}
		}
		if(!Context.$self.getIgnoreCAKeyUsage()) {
			if(((ParentCertificate.getVersion() & 255) >= 3) && ((ParentCertificate.getExtensions().getIncluded() & 4) == 4)) {
				if(!ParentCertificate.getExtensions().getKeyUsage().getKeyCertSign()) {
					// The parent certificate is not allowed to sign certificates
					Context.$self.getDefaultLogger().addLogEntry("Key usage is violated");
					iLastValidateCAExtensions = false;
				}
			}
		}
		return iLastValidateCAExtensions;
	}

  // Walks the certificate tree level by level, checking every certificate against its CA(s),
  // revocation data and the validation cache, and reports the result through Validity[0] and Reason[0].
  protected final void internalValidate(TElX509Certificate Certificate, TElCustomCertStorage Storage, boolean ContinueOnFailure, Date ValidationTime, ArrayList Stack, TSBCertificateValidity[] Validity, int[] Reason) throws ClassNotFoundException {
    // Any Throwable raised inside is rethrown unchanged through rethrow$.
    try
    {
      TSBBoolean CurTrusted = new TSBBoolean(), TA = new TSBBoolean(), Proceed = new TSBBoolean(), ItemValid = new TSBBoolean(), CRLUsed = new TSBBoolean(), OCSPUsed = new TSBBoolean();
      // state carries the current certificate, the tree level CurrPathLen and the alternative
      // names that validateAlgorithm and validateCAExtensions read.
      $SBCertValidator$$_fpc_nestedvars$533 state = new $SBCertValidator$$_fpc_nestedvars$533();
      state.$hiddenCurrentCertificate = null;
      TSBCertificateValidity FinalValidity = TSBCertificateValidity.cvOk;
      state.$hiddenCurrPathLen = 0;
      state.$hiddenAltName = null;
      state.$self = this;
      TSBBoolean.assign(false).fpcDeepCopy(CurTrusted);
      TSBBoolean.assign(false).fpcDeepCopy(TA);
      TSBBoolean.assign(false).fpcDeepCopy(Proceed);
      TSBBoolean.assign(false).fpcDeepCopy(CRLUsed);
      TSBBoolean.assign(false).fpcDeepCopy(OCSPUsed);
      TSBCertificateValidity[] tempValidity = new TSBCertificateValidity[1];
      int[] tempReason = new int[1];
      SBUtils.checkLicenseKey(4);
      state.CurrPathLen = 0;
      // A null certificate is reported as cvStorageError.
      if (Certificate != null)
      {
        // A certificate already on the caller's stack means the chain loops back to it:
        // cvChainUnvalidated with 8192 added to the reason.
        if (!state.$self.certificatePresentInStack(Certificate, Stack))
        {
          TSBCertificateValidity[] CachedValidity = {TSBCertificateValidity.cvOk};
          int[] CachedReason = {0};
          // A usable cached verdict ends the call at once, unless the found-in-cache handler asks
          // for a full validation.
          if (state.$self.FCacheValidationResults
             && state.$self.isCertificateInCache(Certificate, ValidationTime, CachedValidity, CachedReason)
             && state.$self.triggerCertificateFoundInCache(Certificate, CachedValidity[0], CachedReason[0]))
          {
            state.$self.getDefaultLogger().addLogEntry("Certificate " + Certificate.getSubjectRDN().saveToDNString() + " found in the cache (validity: " + state.$self.getDefaultLogger().getValidityString(CachedValidity[0]) + ", reason: " + state.$self.getDefaultLogger().getValidityReasonString(CachedReason[0]) + "), skipping the validation routine");
            Validity[0] = CachedValidity[0];
            Reason[0] = CachedReason[0];
            return;
          }
          // With FMaxValidationTime 5000 ms and 6000 ms elapsed since FValidationStart, the result
          // is cvInvalid with reason 4096 and nothing more is checked; the same test repeats at
          // each tree level.
          if (state.$self.FMaxValidationTime > 0 && state.$self.FMaxValidationTime < (SBUtils.tickDiff(state.$self.FValidationStart, (int)SBUtils.getTickCount()) & 0xFFFFFFFFL))
          {
            state.$self.getDefaultLogger().addLogEntry("Maximum validation time (" + SBStrUtils.intToStr(state.$self.FMaxValidationTime) + "ms) exceeded, exiting");
            Validity[0] = TSBCertificateValidity.cvInvalid;
            Reason[0] = 4096;
            return;
          }
          // CurResults holds the current level's entries, NextLevelResults their CAs for the next
          // level, SubchainResults the per-CA results of one entry and CurLevelResults one summary
          // per entry; InterimCache collects per-certificate verdicts until the run succeeds.
          TElX509CACertificateList CAList = new TElX509CACertificateList();
          TElX509ChainEntryValidationResultList CurResults = new TElX509ChainEntryValidationResultList();
          TElX509ChainEntryValidationResultList NextLevelResults = new TElX509ChainEntryValidationResultList();
          TElX509ChainEntryValidationResultList SubchainResults = new TElX509ChainEntryValidationResultList();
          TElX509ChainEntryValidationResultList CurLevelResults = new TElX509ChainEntryValidationResultList();
          TElCacheCertStorage InterimCache = new TElCacheCertStorage(null);
          try {
            // Level 0 holds only the certificate under validation, inheriting cvOk with reason 0.
            CurResults.add(Certificate, TSBCertificateValidity.cvOk, 0, false, true, false);
            // The caller's stack is copied into the entry so loops that span nested CRL or OCSP
            // signer validations are still detected.
            if (Stack != null)
            {
              for (int i = 0, stop = (Stack.getCount() - 1); i <= stop; i++)
                CurResults.getValidationResults(0).getValidationStack().add_2(Stack.getItem(i));
            }
            // Certificates attached to the certificate are offered as CA candidates for this run.
            if (Certificate.getChain() != null)
              state.$self.FChainCertificates.importFrom(Certificate.getChain(), false);
            // TrustedValidity turns cvOk only when a trusted certificate validates while the chain
            // is still followed; it may then override the final result.
            TSBCertificateValidity TrustedValidity = TSBCertificateValidity.cvInvalid;
            int TrustedReason = 0;
            int FinalReason = 0;
            boolean Stop = false;
            // Breadth-first walk: each pass handles one tree level and the loop ends when no CA
            // entries are left to follow or Stop is set.
            while (CurResults.getCount() != 0)
            {
              if (state.$self.FMaxValidationTime > 0 && state.$self.FMaxValidationTime < (SBUtils.tickDiff(state.$self.FValidationStart, (int)SBUtils.getTickCount()) & 0xFFFFFFFFL))
              {
                state.$self.getDefaultLogger().addLogEntry("Maximum validation time (" + SBStrUtils.intToStr(state.$self.FMaxValidationTime) + "ms) exceeded, exiting");
                Validity[0] = TSBCertificateValidity.cvInvalid;
                Reason[0] = 4096;
                return;
              }
              state.$self.getDefaultLogger().addLogEntry("Starting validation of certificate tree level #" + SBStrUtils.intToStr(state.CurrPathLen) + " (total entries: " + SBStrUtils.intToStr(CurResults.getCount()) + ")");
              CurLevelResults.clear();
              NextLevelResults.clear();
              for (int EntryIndex = 0, EntryStop = (CurResults.getCount() - 1); EntryIndex <= EntryStop; EntryIndex++)
              {
                state.$self.getDefaultLogger().addLogEntry("Processing tree level #" + SBStrUtils.intToStr(state.CurrPathLen) + " entry #" + SBStrUtils.intToStr(EntryIndex + 1));
                state.CurrentCertificate = CurResults.getValidationResults(EntryIndex).getCertificate();
                // The entry's own stack holds the certificates on its path; meeting the current
                // certificate there is a cycle, handled in the last else branch.
                if (!state.$self.certificatePresentInStack(state.CurrentCertificate, CurResults.getValidationResults(EntryIndex).getValidationStack()))
                {
                  // Cached verdicts are consulted per entry too; CachedValidity and CachedReason
                  // are reused from the top-level check.
                  if (!(state.$self.FCacheValidationResults
                     && state.$self.isCertificateInCache(state.CurrentCertificate, ValidationTime, CachedValidity, CachedReason)
                     && state.$self.triggerCertificateFoundInCache(state.CurrentCertificate, CachedValidity[0], CachedReason[0])))
                  {
                    state.$self.getDefaultLogger().addLogEntry("Certificate " + state.CurrentCertificate.getSubjectRDN().saveToDNString() + " not present in the cache, or validation result caching is turned off. Running the full validation procedure.");
                    // Pushed before any revocation check so nested validations of CRL and OCSP
                    // signers find this certificate on the stack.
                    CurResults.getValidationResults(EntryIndex).getValidationStack().add_2(state.CurrentCertificate);
                    SubchainResults.clear();
                    TSBBoolean.assign(false).fpcDeepCopy(CurTrusted);
                    TSBBoolean.assign(false).fpcDeepCopy(TA);
                    state.$self.triggerBeforeProcessing(state.CurrentCertificate, CurResults.getValidationResults(EntryIndex).getValidity(), CurResults.getValidationResults(EntryIndex).getReason());
                    state.$self.getDefaultLogger().certificateProcessingBegin(state.CurrentCertificate, CurResults.getValidationResults(EntryIndex).getValidity(), CurResults.getValidationResults(EntryIndex).getReason());
                    state.$self.addUsedCertificate(state.CurrentCertificate);
                    // ParentValidity and ParentReason start from what the entry inherited and
                    // collect this certificate's own checks.
                    TSBCertificateValidity ParentValidity = CurResults.getValidationResults(EntryIndex).getValidity();
                    int ParentReason = CurResults.getValidationResults(EntryIndex).getReason();
                    int Index;
                    // once set, the remaining checks of this entry are skipped
                    boolean Skip = false;
                    // A blocked certificate is invalid with flag 2048 and is processed further
                    // only when FValidateInvalidCertificates is set.
                    if (state.$self.certificateIsBlocked(state.CurrentCertificate))
                    {
                      state.$self.getDefaultLogger().addLogEntry("Certificate is blocked");
                      ParentValidity = TSBCertificateValidity.cvInvalid;
                      ParentReason = ParentReason | 2048;
                      if (!state.$self.FValidateInvalidCertificates)
                        Skip = true;
                    }
                    // Trust is not looked up for a blocked certificate that is being skipped.
                    if (!Skip)
                      TSBBoolean.assign(state.$self.checkIfTrusted(state.CurrentCertificate)).fpcDeepCopy(CurTrusted);
                    if (TSBBoolean.assign(CurTrusted))
                    {
                      state.$self.getDefaultLogger().addLogEntry("Certificate is explicitly trusted");
                    }
                    if (!Skip)
                    {
                      // Weak-algorithm check for untrusted certificates, or for trusted ones when
                      // configured: flag 16384 marks a weak algorithm, and only mode ordinal 2
                      // also makes the certificate invalid.
                      if ((TSBBoolean.not(CurTrusted) || state.$self.getCheckStrongAlgorithmForTrusted())
                         && state.$self.FWeakAlgorithmHandlingMode.fpcOrdinal() != 0
                         && !$internalValidate$1847$validateAlgorithm(state, state.CurrentCertificate))
                      {
                        ParentReason = ParentReason | 16384;
                        if (state.$self.FWeakAlgorithmHandlingMode.fpcOrdinal() == 2)
                        {
                          ParentValidity = TSBCertificateValidity.cvInvalid;
                          if (!state.$self.FValidateInvalidCertificates)
                            Skip = true;
                        }
                      }
                    }
                    // The validity period is checked for untrusted certificates, and for trusted
                    // ones unless disabled; a trusted certificate that is valid in time ends its
                    // checks unless complete chain validation is forced.
                    if (!Skip && (TSBBoolean.not(CurTrusted) || state.$self.getCheckValidityPeriodForTrusted()))
                    {
                      state.$self.getDefaultLogger().addLogEntry("Checking validity period");
                      tempValidity[0] = ParentValidity;
                      tempReason[0] = ParentReason;
                      state.$self.checkValidityPeriod(state.CurrentCertificate, ValidationTime, tempValidity, tempReason);
                      ParentValidity = tempValidity[0];
                      ParentReason = tempReason[0];
                      if (TSBBoolean.and(CurTrusted, ParentValidity.fpcOrdinal() == 0) && !state.$self.FForceCompleteChainValidationForTrusted)
                        Skip = true;
                    }
                    else if (!state.$self.FForceCompleteChainValidationForTrusted)
                      Skip = true;
                    // An invalid result so far skips the remaining checks unless invalid
                    // certificates are validated anyway.
                    if (ParentValidity.fpcOrdinal() == 2 && !state.$self.FValidateInvalidCertificates)
                      Skip = true;
                    CAList.clear();
                    // CAs are searched for every certificate that is not self-signed, except a
                    // trusted one when complete chain validation is not forced.
                    if (!state.CurrentCertificate.getSelfSigned() && !TSBBoolean.and(CurTrusted, !state.$self.FForceCompleteChainValidationForTrusted))
                    {
                      state.$self.getDefaultLogger().addLogEntry("Certificate is not self-signed, so looking for its CA(s)");
                      state.$self.findCA(Storage, state.CurrentCertificate, CAList);
                      Index = 0;
                      // The CA-found event can veto each candidate; vetoed entries are removed, so
                      // the index only advances past kept ones.
                      while (CAList.getCount() > Index)
                      {
                        if (!state.$self.triggerCACertificateFound(state.CurrentCertificate, CAList.getEntries(Index).getCertificate(), CAList.getEntries(Index).getTrusted()))
                        {
                          CAList.remove(Index);
                        }
                        else
                        {
                          Index ++;
                        }
                      }
                      if (CAList.getCount() != 0)
                      {
                        state.$self.getDefaultLogger().addLogEntry(SBStrUtils.intToStr(CAList.getCount()) + " CA certificate(s) have been found:");
                        for (int i = 0, stop = (CAList.getCount() - 1); i <= stop; i++)
                        {
                          String PtrName = !CAList.getEntries(i).getTrusted() ? ( "" ) : ( " (trusted)" );
                          state.$self.getDefaultLogger().addLogEntry("  - " + SBCertValidator.getCertIdentifierForLogger(CAList.getEntries(i).getCertificate()) + PtrName);
                        }
                      }
                      else
                      {
                        state.$self.getDefaultLogger().addLogEntry("No CA certificates have been found");
                        // No candidates: the CA-needed event may supply one, which is also kept in
                        // FCachedCACertificates. The entry is added even when null, so the loop
                        // below reports the CA as missing.
                        TElX509Certificate[] NeededCA = {null};
                        state.$self.triggerCACertificateNeeded(state.CurrentCertificate, NeededCA);
                        if (NeededCA[0] != null)
                        {
                          state.$self.FCachedCACertificates.add(NeededCA[0], false);
                        }
                        CAList.add(NeededCA[0], false, true);
                      }
                    }
                    else
                    {
                      // A null placeholder lets the per-CA loop run once for a self-signed or
                      // trusted certificate.
                      CAList.add(null, false, false);
                      state.$self.getDefaultLogger().addLogEntry("Certificate is self-signed or trusted, no chain validation will be performed");
                    }
                    if (CAList.getCount() == 0)
                      state.$self.getDefaultLogger().addLogEntry("WARNING: Inconsistent state reached. CA list is empty while it shouldn't.");
                    TSBCertificateValidity[] ItemValidity = new TSBCertificateValidity[1];
                    int[] ItemReason = new int[1];
                    // Each CA candidate produces one SubchainResults entry with the child's
                    // verdict against that CA.
                    for (int CAIndex = 0, CAStop = (CAList.getCount() - 1); CAIndex <= CAStop; CAIndex++)
                    {
                      TElX509Certificate OrigCert = CAList.getEntries(CAIndex).getCertificate();
                      state.$self.getDefaultLogger().addLogEntry("Processing CA certificate " + SBStrUtils.intToStr(CAIndex + 1) + " of " + SBStrUtils.intToStr(CAList.getCount()) + " (" + SBCertValidator.getCertIdentifierForLogger(OrigCert) + ")");
                      state.$self.triggerBeforeValidation(state.CurrentCertificate, OrigCert);
                      state.$self.getDefaultLogger().certificateValidationBegin(state.CurrentCertificate, OrigCert, ParentValidity, ParentReason);
                      if (OrigCert != null)
                      {
                        // TA records whether this CA candidate came from a trusted source.
                        TSBBoolean.assign(CAList.getEntries(CAIndex).getTrusted()).fpcDeepCopy(TA);
                        if (TSBBoolean.assign(TA))
                        {
                          state.$self.getDefaultLogger().addLogEntry("The processed CA certificate is explicitly trusted");
                        }
                        else
                        {
                          state.$self.getDefaultLogger().addLogEntry("The processed CA certificate is not explicitly trusted");
                        }
                      }
                      else
                      {
                        state.$self.getDefaultLogger().addLogEntry("CA entry is NULL, meaning this certificate is either self-signed (OK), or we were unable to retrieve a CA certificate for it (not that good)");
                        // A self-signed certificate with a null CA inherits trust from itself.
                        if (state.CurrentCertificate.getSelfSigned())
                        {
                          state.$self.getDefaultLogger().addLogEntry("This certificate is self-signed");
                          if (TSBBoolean.assign(CurTrusted))
                            TSBBoolean.assign(true).fpcDeepCopy(TA);
                        }
                      }
                      if (!Skip)
                      {
                        if (!state.CurrentCertificate.getSelfSigned())
                        {
                          if (OrigCert != null)
                          {
                            // The missing-CA flag 32 is cleared because this pass has a CA; CA
                            // extensions and the signature then decide the item's validity.
                            ItemReason[0] = ParentReason & ~32;
                            state.$self.getDefaultLogger().addLogEntry("Checking CA certificate extensions");
                            if (!$internalValidate$1847$validateCAExtensions(state, state.CurrentCertificate, OrigCert))
                            {
                              ItemValidity[0] = TSBCertificateValidity.cvInvalid;
                              ItemReason[0] = ItemReason[0] | 64;
                            }
                            else if (state.CurrentCertificate.validateWithCA(OrigCert))
                            {
                              // A good signature keeps the inherited validity, so earlier problems
                              // such as an expired period still count.
                              ItemValidity[0] = ParentValidity;
                            }
                            else
                            {
                              state.$self.getDefaultLogger().addLogEntry("Certificate signature is invalid");
                              ItemReason[0] = ItemReason[0] | 16;
                              ItemValidity[0] = TSBCertificateValidity.cvInvalid;
                            }
                          }
                          else
                          {
                            state.$self.getDefaultLogger().addLogEntry("CA certificate not found for this certificate, can't proceed with chain validation");
                            state.$self.getDefaultLogger().addLogEntry("(certificate expected: " + state.CurrentCertificate.getIssuerRDN().saveToDNString() + ")");
                            // No CA at all gives invalid with flag 32.
                            ItemValidity[0] = TSBCertificateValidity.cvInvalid;
                            ItemReason[0] = ParentReason | 32;
                          }
                        }
                        else
                        {
                          state.$self.getDefaultLogger().addLogEntry("Certificate is self-signed and is a CA for itself");
                          // A self-signed certificate is its own CA; it is cvOk when trusted and
                          // cvSelfSigned otherwise, provided its own signature verifies.
                          OrigCert = state.CurrentCertificate;
                          TA.fpcDeepCopy(CurTrusted);
                          if (state.CurrentCertificate.validate())
                          {
                            state.$self.getDefaultLogger().addLogEntry("Certificate signature is OK");
                            if (TSBBoolean.assign(CurTrusted))
                              ItemValidity[0] = TSBCertificateValidity.cvOk;
                            else
                              ItemValidity[0] = TSBCertificateValidity.cvSelfSigned;
                            ItemReason[0] = ParentReason;
                          }
                          else
                          {
                            state.$self.getDefaultLogger().addLogEntry("Certificate signature is invalid");
                            ItemValidity[0] = TSBCertificateValidity.cvInvalid;
                            ItemReason[0] = ParentReason | 16;
                          }
                          // With implicit trust, a self-signed result with a valid signature is
                          // upgraded to cvOk.
                          if (state.$self.FImplicitlyTrustSelfSignedCertificates && ItemValidity[0].fpcOrdinal() == 1)
                            ItemValidity[0] = TSBCertificateValidity.cvOk;
                        }
                        // Revocation runs for every certificate except a self-signed one when
                        // FForceRevocationCheckForRoot is false, using the entry's stack so nested
                        // signer validations detect loops.
                        if (!(state.CurrentCertificate.getSelfSigned() && !state.$self.FForceRevocationCheckForRoot))
                        {
                          state.$self.getDefaultLogger().addLogEntry("Running revocation check");
                          TSBBoolean.assign(false).fpcDeepCopy(CRLUsed);
                          TSBBoolean.assign(false).fpcDeepCopy(OCSPUsed);
                          // Preference ordinal 2 runs the CRL check and then the OCSP check; each
                          // is skipped once the item is already invalid, unless invalid
                          // certificates are validated anyway.
                          if (state.$self.FRevocationCheckPreference.fpcOrdinal() == 2)
                          {
                            state.$self.getDefaultLogger().addLogEntry("Revocation check preference: CRL and OCSP");
                            if (state.$self.getCheckCRL() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                              state.$self.performCRLCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, CRLUsed);
                            if (state.$self.getCheckOCSP() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                              state.$self.performOCSPCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, OCSPUsed);
                          }
                          else if (state.$self.FRevocationCheckPreference.fpcOrdinal() == 1)
                          {
                            // Ordinal 1: OCSP first, then CRL only if OCSP was not attempted or
                            // set the OCSP failure flag 256.
                            state.$self.getDefaultLogger().addLogEntry("Revocation check preference: OCSP then CRL");
                            if (state.$self.getCheckOCSP() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                              state.$self.performOCSPCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, OCSPUsed);
                            if (TSBBoolean.not(OCSPUsed) || (ItemReason[0] & 256) == 256)
                            {
                              state.$self.getDefaultLogger().addLogEntry("OCSP check was not possible or unsuccessful, proceeding with CRL check");
                              if (state.$self.getCheckCRL() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                                state.$self.performCRLCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, CRLUsed);
                            }
                          }
                          else if (state.$self.FRevocationCheckPreference.fpcOrdinal() == 0)
                          {
                            // Ordinal 0: CRL first, then OCSP only if no CRL data was expected or
                            // the CRL failure flag 128 is set.
                            state.$self.getDefaultLogger().addLogEntry("Revocation check preference: CRL then OCSP");
                            if (state.$self.getCheckCRL() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                              state.$self.performCRLCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, CRLUsed);
                            if (TSBBoolean.not(CRLUsed) || (ItemReason[0] & 128) == 128)
                            {
                              state.$self.getDefaultLogger().addLogEntry("CRL check was not possible or unsuccessful, proceeding with OCSP check");
                              if (state.$self.getCheckOCSP() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                                state.$self.performOCSPCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, OCSPUsed);
                            }
                          }
                          // When neither CRL nor OCSP is mandatory on its own but revocation
                          // checking as a whole is, the item turns invalid if every method
                          // attempted failed. Only CRL attempted with flag 128 set gives
                          // cvInvalid; if neither was attempted nothing changes.
                          if (!state.$self.FMandatoryCRLCheck && (!state.$self.FMandatoryOCSPCheck && state.$self.FMandatoryRevocationCheck)
                             && (TSBBoolean.and(CRLUsed, TSBBoolean.not(OCSPUsed)) && (ItemReason[0] & 128) == 128
                             || (TSBBoolean.and(OCSPUsed, TSBBoolean.not(CRLUsed)) && (ItemReason[0] & 256) == 256
                             || TSBBoolean.and(OCSPUsed, CRLUsed) && (ItemReason[0] & 128) == 128 && (ItemReason[0] & 256) == 256)))
                          {
                            ItemValidity[0] = TSBCertificateValidity.cvInvalid;
                            state.$self.getDefaultLogger().addLogEntry("Failed to retrieve adequate revocation information");
                          }
                          state.$self.getDefaultLogger().addLogEntry("Revocation check completed");
                        }
                      }
                      else
                      {
                        // A skipped item keeps the inherited validity and reason.
                        ItemReason[0] = ParentReason;
                        ItemValidity[0] = ParentValidity;
                      }
                      // The branch is followed further if the item is cvOk or ContinueOnFailure is
                      // set; the after-validation handler may change that.
                      TSBBoolean.assign(ItemValidity[0].fpcOrdinal() == 0 || ContinueOnFailure).fpcDeepCopy(ItemValid);
                      // For a self-signed certificate OrigCert is the certificate itself; nulling
                      // it makes the result entry CA-less, so appendResults does not queue it and
                      // the path ends here.
                      if (state.CurrentCertificate == OrigCert)
                        OrigCert = null;
                      state.$self.getDefaultLogger().certificateValidationEnd(state.CurrentCertificate, OrigCert, ItemValidity[0], ItemReason[0]);
                      state.$self.triggerAfterValidation(state.CurrentCertificate, OrigCert, ItemValidity, ItemReason, ItemValid);
                      Index = SubchainResults.add(OrigCert, ItemValidity[0], ItemReason[0], TSBBoolean.assign(TA), TSBBoolean.assign(ItemValid), true);
                      for (int i = 0, stop = (CurResults.getValidationResults(EntryIndex).getValidationStack().getCount() - 1); i <= stop; i++)
                        SubchainResults.getValidationResults(Index).getValidationStack().add_2(CurResults.getValidationResults(EntryIndex).getValidationStack().getItem(i));
                    }
                    // The CA results of this entry fold into one subchain verdict;
                    // ContinueOnFailure acts as AllowInvalidChain and decides which CA branches
                    // survive.
                    tempValidity[0] = ParentValidity;
                    tempReason[0] = ParentReason;
                    state.$self.filterResults(SubchainResults, state.CurrentCertificate, ContinueOnFailure, tempValidity, tempReason, TA, Proceed);
                    TSBCertificateValidity SubchainValidity = tempValidity[0];
                    int SubchainReason = tempReason[0];
                    CurLevelResults.add(state.CurrentCertificate, SubchainValidity, SubchainReason, TSBBoolean.assign(TA), TSBBoolean.assign(Proceed), false);
                    boolean TerminateOnInvalid = false;
                    if (SubchainValidity.fpcOrdinal() != 0)
                    {
                      int Strategy = state.$self.FCrossCertificationValidationStrategy.fpcOrdinal();
                      // Strategies 1 and 3 end the whole validation at the first subchain that is
                      // not cvOk, unless ContinueOnFailure is set.
                      TerminateOnInvalid = (Strategy == 1 || Strategy == 3) && !ContinueOnFailure;
                    }
                    if (TerminateOnInvalid)
                    {
                      state.$self.getDefaultLogger().addLogEntry("Current level CA validity is not OK. Current processing strategy instructs us to terminate the validation process.");
                      Validity[0] = SubchainValidity;
                      Reason[0] = SubchainReason;
                      NextLevelResults.clear();
                      Stop = true;
                    }
                    else if (TSBBoolean.and(SubchainValidity.fpcOrdinal() == 0, CurTrusted))
                    {
                      // An OK subchain for a trusted certificate stops the walk under strategies
                      // 0, 2 and 3 unless complete chain validation is forced or ContinueOnFailure
                      // is set; otherwise its verdict is kept as TrustedValidity.
                      state.$self.getDefaultLogger().addLogEntry("At least one CA certificate is trusted");
                      boolean StopAtTrusted = false;
                      if (!state.$self.FForceCompleteChainValidationForTrusted && !ContinueOnFailure)
                      {
                        int Strategy = state.$self.FCrossCertificationValidationStrategy.fpcOrdinal();
                        StopAtTrusted = Strategy == 0 || Strategy == 2 || Strategy == 3;
                      }
                      if (StopAtTrusted)
                      {
                        state.$self.getDefaultLogger().addLogEntry("We are instructed not to perform chain validation for it");
                        Validity[0] = SubchainValidity;
                        Reason[0] = SubchainReason;
                        NextLevelResults.clear();
                        Stop = true;
                      }
                      else
                      {
                        state.$self.getDefaultLogger().addLogEntry("But we are instructed to continue the validation until the whole chain is processed");
                        if (TSBBoolean.assign(CurTrusted))
                        {
                          TrustedValidity = SubchainValidity;
                          TrustedReason = SubchainReason;
                        }
                      }
                    }
                    state.$self.getDefaultLogger().certificateProcessingEnd(state.CurrentCertificate, SubchainValidity, SubchainReason);
                    // Proceed goes to the after-processing handler, which can stop or resume the
                    // walk and change the validity and reason.
                    TSBBoolean.assign(!Stop).fpcDeepCopy(Proceed);
                    tempValidity[0] = SubchainValidity;
                    tempReason[0] = SubchainReason;
                    state.$self.triggerAfterProcessing(state.CurrentCertificate, tempValidity, tempReason, Proceed);
                    FinalValidity = tempValidity[0];
                    FinalReason = tempReason[0];
                    Stop = TSBBoolean.not(Proceed);
                    // The entry's verdict goes to the interim cache and reaches the shared cache
                    // only if the whole validation succeeds.
                    if (state.$self.FCacheValidationResults)
                    {
                      state.$self.getDefaultLogger().addLogEntry("Adding certificate " + state.CurrentCertificate.getSubjectRDN().saveToDNString() + " to the interim cache");
                      state.$self.addCertificateToInterimCache(InterimCache, state.CurrentCertificate, ValidationTime, FinalValidity, FinalReason);
                    }
                    // Surviving CA entries become the next level's work; on Stop the remaining
                    // entries of this level are not processed.
                    if (!Stop)
                      state.$self.appendResults(SubchainResults, NextLevelResults);
                    else
                    {
                      state.$self.getDefaultLogger().addLogEntry("Terminating CA validation loop");
                      break;
                    }
                  }
                  else
                  {
                    state.$self.getDefaultLogger().addLogEntry("Certificate " + state.CurrentCertificate.getSubjectRDN().saveToDNString() + " found in the cache with validity " + state.$self.getDefaultLogger().getValidityString(CachedValidity[0]) + " and reason " + state.$self.getDefaultLogger().getValidityReasonString(CachedReason[0]));
                    state.$self.getDefaultLogger().addLogEntry("Using the cached validation result for the current subpath and jumping over to the next subpath");
                    // The cached verdict is combined with FinalValidity, the latest per-entry or
                    // per-level result, and the combination is written back into CachedValidity
                    // and CachedReason.
                    state.$self.getCumulativeValidity(FinalValidity, FinalReason, CachedValidity[0], CachedReason[0], CachedValidity, CachedReason);
                    state.$self.getDefaultLogger().addLogEntry("Cumulative validity (current + cached) is " + state.$self.getDefaultLogger().getValidityString(CachedValidity[0]) + ", reason is " + state.$self.getDefaultLogger().getValidityReasonString(CachedReason[0]));
                    CurLevelResults.add(state.CurrentCertificate, CachedValidity[0], CachedReason[0], false, true, false);
                  }
                }
                else
                {
                  state.$self.getDefaultLogger().addLogEntry("Certificate entry found in the validation stack, indicating a cycle in the certificate chain (graph). Proceeding with this subchain will result in an infinite loop. Exiting with Storage Error/Failure sub-result.");
                  // A cycle gives this entry cvChainUnvalidated with reason 8192 without stopping
                  // the other entries.
                  CurLevelResults.add(state.CurrentCertificate, TSBCertificateValidity.cvChainUnvalidated, 8192, false, true, false);
                }
              }
              state.$self.getDefaultLogger().addLogEntry("Finished processing tree level #" + SBStrUtils.intToStr(state.CurrPathLen));
              state.$self.getDefaultLogger().addLogEntry("Generating cumulative 'per-level' results out of " + SBStrUtils.intToStr(CurLevelResults.getCount()) + " individual results");
              tempValidity[0] = FinalValidity;
              tempReason[0] = FinalReason;
              // The level's per-entry summaries fold into the level validity; under strategies
              // other than 3, entries without DoContinue are dropped.
              state.$self.filterResults(CurLevelResults, null, ContinueOnFailure, tempValidity, tempReason, TA, Proceed);
              FinalValidity = tempValidity[0];
              FinalReason = tempReason[0];
              state.$self.getDefaultLogger().addLogEntry("Level validity is " + state.$self.getDefaultLogger().getValidityString(FinalValidity) + ", reason is " + state.$self.getDefaultLogger().getValidityReasonString(FinalReason) + "; flagging that as interim final validity.");
              // Only the level that processed the original certificate, level 0, sets the result
              // directly; higher levels can only degrade it.
              if (state.CurrentCertificate == Certificate)
              {
                Validity[0] = FinalValidity;
                Reason[0] = FinalReason;
              }
              else
              {
                // Level 0 gave cvOk and level 1 yields invalid with reason 16: Validity becomes
                // cvChainUnvalidated and Reason gains 16 by bitwise OR.
                if ((Validity[0].fpcOrdinal() == 0) && (FinalValidity.fpcOrdinal() != 0))
                  Validity[0] = TSBCertificateValidity.cvChainUnvalidated;
                if (FinalReason != 0)
                  Reason[0] = Reason[0] | FinalReason;
              }
              if (!Stop)
              {
                state.CurrPathLen ++;
                state.$self.getDefaultLogger().addLogEntry("Proceeding to tree level #" + SBStrUtils.intToStr(state.CurrPathLen) + " with " + SBStrUtils.intToStr(NextLevelResults.getCount()) + " certificates");
                // The lists swap roles; the old current list is cleared at the top of the next
                // pass before reuse.
                TElX509ChainEntryValidationResultList Swap = CurResults;
                CurResults = NextLevelResults;
                NextLevelResults = Swap;
              }
              else
              {
                state.$self.getDefaultLogger().addLogEntry("Terminating main validation loop");
                break;
              }
            }
            // A trusted intermediate verdict overrides the final one under strategies 0, 2 and 3,
            // and under strategy 1 only when the final validity is cvOk or ordinal 4.
            if (TrustedValidity.fpcOrdinal() == 0)
            {
              state.$self.getDefaultLogger().addLogEntry("One of intermediary CA certificates is trusted, checking if we can pass that as the final validation result");
              int Strategy = state.$self.getCrossCertificationValidationStrategy().fpcOrdinal();
              if (Strategy == 0 || Strategy == 2 || Strategy == 3)
              {
                Validity[0] = TrustedValidity;
                Reason[0] = TrustedReason;
                state.$self.getDefaultLogger().addLogEntry("Yes, the chosen strategy allows us to do that");
              }
              else if (Validity[0].fpcOrdinal() == 0 || Validity[0].fpcOrdinal() == 4)
              {
                Validity[0] = TrustedValidity;
                Reason[0] = TrustedReason;
                state.$self.getDefaultLogger().addLogEntry("Yes, the chosen strategy and final validity allow us to do that");
              }
            }
            if (state.$self.FCacheValidationResults)
            {
              state.$self.getDefaultLogger().addLogEntry("Adding checked certificate to the main cache with validity " + state.$self.getDefaultLogger().getValidityString(Validity[0]) + " and reason " + state.$self.getDefaultLogger().getValidityReasonString(Reason[0]));
              // The top certificate's verdict is cached whatever it is; the interim entries follow
              // only after a successful run.
              state.$self.addCertificateToCache(Certificate, ValidationTime, Validity[0], Reason[0]);
              if (Validity[0].fpcOrdinal() == 0)
              {
                state.$self.getDefaultLogger().addLogEntry("As the validation was successful, adding the contents of the interim cache to the main cache");
                state.$self.persistentiateInterimCache(InterimCache);
              }
            }
          }
          finally {
            // All per-run lists and the interim cache are freed on every exit, including the early
            // returns.
            SBUtils.freeAndNil(new Object[]{InterimCache});
            SBUtils.freeAndNil(new Object[]{CurResults});
            SBUtils.freeAndNil(new Object[]{CurLevelResults});
            SBUtils.freeAndNil(new Object[]{SubchainResults});
            SBUtils.freeAndNil(new Object[]{NextLevelResults});
            SBUtils.freeAndNil(new Object[]{CAList});
          }
        }
        else
        {
          Validity[0] = TSBCertificateValidity.cvChainUnvalidated;
          // 8192 is added to whatever reason the caller's array already holds.
          Reason[0] = Reason[0] + 8192;
        }
      }
      else
      {
        Validity[0] = TSBCertificateValidity.cvStorageError;
      }
    }
    catch (Throwable error)
    {
      throw rethrow$(error);
    }
  }

    /**
     * Checks that the certificate is fit for timestamping, then runs validate. Key usage must be
     * present with digital signature or non-repudiation, and extended key usage must be present
     * with time stamping as its only purpose. A failure marks the result invalid with 0x400 and
     * fires the after-validation event, returning unless the handler lets it proceed; validate
     * then restarts the result from cvOk and 0, so the purpose verdict only remains when the run
     * stops here.
     */
    public final void validateForTimestamping(TElX509Certificate X, TElCustomCertStorage ChainCertificates, boolean CheckKnownCRLs,
            Date CurrentValidityMoment, TElX509CertificateValidateResult result) throws ClassNotFoundException {
        TSBBoolean Proceed = new TSBBoolean();
        TSBBoolean PurposeOk = TSBBoolean.assign(false);

        result.Validity = TSBCertificateValidity.cvOk;
        result.Reason = 0;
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
            triggerAfterValidation(X, null, v, r, Proceed);
            result.Validity = v[0];
            result.Reason = r[0];
            if (TSBBoolean.not(Proceed)) {
                return;
            }
        }
        // CheckKnownCRLs is passed on as validate's AllowInvalidChain.
        validate(X, ChainCertificates, CheckKnownCRLs, CurrentValidityMoment, result);
    }

    /**
     * Checks the certificate against an e-mail address and signing purposes, then runs validate;
     * trusted certificates skip these checks. An empty address matches; otherwise a subject
     * alternative RFC 822 name must equal it. Each failed check marks the result invalid and asks
     * the after-validation handler whether to go on, and validate restarts the result from cvOk.
     */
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
        // Surrounding blanks and letter case do not affect the address match, since both sides are
        // trimmed and lowercased.
        NormalizedEmail = SBStrUtils.stringToLower(SBStrUtils.stringTrim(Email));
        if (!checkIfTrusted(X)) {
            Found = true;
            if (((NormalizedEmail == null ? 0 : NormalizedEmail.length())) != 0) {
                Found = false;
                if ((X.getExtensions().getIncluded() & 0x40) == 64) {
                    Ext = X.getExtensions().getSubjectAlternativeName();
                    if (Ext.getContent().getCount() > 0) {
                        Idx = 0;

                        // only a matching e-mail entry sets the flag
                        do {
                            // findNameByType searches from Idx onward; after a non-matching entry
                            // the search resumes one past it and ends when it returns -1.
                            Idx = Ext.getContent().findNameByType(TSBGeneralName.gnRFC822Name, Idx);
                            if (Idx != -1) {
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
                // Key usage, when present, must allow digital signature or non-repudiation; a
                // missing extension passes.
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

                // The extended key usage test is skipped once key usage was rejected and the
                // handler let the run go on; when present, the extension must include e-mail
                // protection.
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

            // Flag 0x200 marks an address mismatch.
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

    /**
     * Same as the full overload with BuildChainOnly false.
     */
    public final void validateForSSL(TElX509Certificate X, String CurrentHostName, String CurrentIP, TSBHostRole CurrentRole,
            TElCustomCertStorage ChainCertificates, boolean CheckKnownCRLs, Date DateAndTime, TElX509CertificateValidateResult result)
            throws ClassNotFoundException {
        validateForSSL(X, CurrentHostName, CurrentIP, CurrentRole, ChainCertificates, CheckKnownCRLs, DateAndTime, false, result);
    }

    /**
     * Checks that the certificate names the host and suits the TLS role, then validates it through
     * internalValidate; trusted certificates skip the name and usage checks. Names are matched
     * against subject alternative DNS names, then IP addresses, then the subject common name. Each
     * failure marks the result invalid and fires the after-validation event, and the run returns
     * only if the handler stops it, because the result is reset before internalValidate.
     */
    public final void validateForSSL(TElX509Certificate X, String CurrentHostName, String CurrentIP, TSBHostRole CurrentRole,
            TElCustomCertStorage ChainCertificates, boolean CheckKnownCRLs, Date DateAndTime, boolean BuildChainOnly,
            TElX509CertificateValidateResult result) throws ClassNotFoundException {
        boolean Found;
        TSBBoolean Proceed = new TSBBoolean();
        TName CurName;
        String NormalizedHostname;
        String NormalizedHostnamePuny;
        String NormalizedIP;

        FCurrentValidityMoment = DateAndTime;
        result.Validity = TSBCertificateValidity.cvOk;
        result.Reason = 0;
        if (getUseSystemStorages()) {
            initializeWinStorages();
        }
        // The host name is tried in two forms, trimmed and lowercased, or converted to ASCII by
        // SBPunycode; either may match a certificate name.
        NormalizedHostnamePuny = SBPunycode.toASCII(SBStrUtils.stringTrim(CurrentHostName));
        NormalizedHostname = SBStrUtils.stringToLower(SBStrUtils.stringTrim(CurrentHostName));
        NormalizedIP = SBStrUtils.stringToLower(SBStrUtils.stringTrim(CurrentIP));
        Found = false;
        if (!checkIfTrusted(X)) {
            if (((X.getExtensions().getIncluded() & 0x40) == 64)) {
                TElAlternativeNameExtension Ext = X.getExtensions().getSubjectAlternativeName();
                if ((Ext.getContent().getCount() > 0)) {
                    Found = false;
                    if ((!SBStrUtils.stringIsEmpty(NormalizedHostname))) {
                        int Idx = 0;
                        do {
                            Idx = Ext.getContent().findNameByType(TSBGeneralName.gnDNSName, Idx);
                            if (Idx != -1) {
                                String DNSName = SBStrUtils.stringToLower(SBStrUtils.stringTrim(Ext.getContent().getName(Idx).getDNSName()));
                                // domainNameMatchesCertSN decides each match, and the first
                                // matching DNS name ends the search.
                                Found = (SBStrUtils.domainNameMatchesCertSN(NormalizedHostname, DNSName)) || (SBStrUtils.domainNameMatchesCertSN(NormalizedHostnamePuny, DNSName));
                                if (Found) {
                                    break;
                                }
                                Idx++;
                            }
                        } while (Idx != -1);
                    }
                    // IP addresses are compared as octet strings; an address that
                    // ipAddressToOctets cannot convert yields an empty array and is not compared.
                    if (((!Found) && (!SBStrUtils.stringIsEmpty(NormalizedIP)))) {
                        byte[] SAData;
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

            // The common name is consulted when there is no subject alternative name extension, or
            // when the alternative names did not match and FSkipSubjectNameIfAltNameExists is
            // false.
            if (((!FSkipSubjectNameIfAltNameExists) && (!Found)) || (((X.getExtensions().getIncluded() & 0x40) != 64))) {
                CurName = new TName();
                X.getSubjectName().fpcDeepCopy(CurName);
                String NormalizedCommonName = SBStrUtils.stringToLower(SBStrUtils.stringTrim(CurName.CommonName));
                Found = (((!SBStrUtils.stringIsEmpty(NormalizedHostname)) && ((SBStrUtils.domainNameMatchesCertSN(NormalizedHostname, NormalizedCommonName)) || (SBStrUtils.domainNameMatchesCertSN(NormalizedHostnamePuny, NormalizedCommonName)))));
                if (((!Found) && (!SBStrUtils.stringIsEmpty(NormalizedIP)))) {
                    byte[] SAData;
                    SAData = SBX509Ext.ipAddressToOctets(NormalizedIP);
                    if (((SAData != null ? SAData.length : 0)) != 0) {
                        // An IP literal in the common name is matched the same way as an IP
                        // alternative name.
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

            if ((Found) && (!FIgnoreSSLKeyUsage)) {
                boolean UsageRejected;
                boolean UsageAllowed;
                // With neither key usage (bit 4) nor extended key usage (bit 0x800), usage is
                // rejected with 0x400.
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
                    // Digital signature in key usage allows any role.
                    if (((X.getExtensions().getIncluded() & 4) != 4) || !X.getExtensions().getKeyUsage().getDigitalSignature()) {
                        UsageAllowed = false;
                    } else {
                        UsageAllowed = true;
                    }
                    // Otherwise the extended key usage must fit the role: server authentication
                    // for role ordinals 1 or 3, client authentication for ordinals 2 or 3.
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
        // The name and usage verdicts above are discarded here; they only mattered if the handler
        // stopped the run.
        result.Validity = TSBCertificateValidity.cvOk;
        result.Reason = 0;
        // BuildChainOnly keeps the chain certificates and used lists of an earlier run instead of
        // clearing them.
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
        // CheckKnownCRLs becomes ContinueOnFailure, and the null stack marks a top-level run.
        internalValidate(X, ChainCertificates, CheckKnownCRLs, DateAndTime, null, v, r);
        result.Validity = v[0];
        result.Reason = r[0];
    }

    /**
     * Ignores null and storages already in the list by indexOf, so adding twice is harmless; the
     * storage stays the caller's.
     */
    public final void addTrustedCertificates(TElCustomCertStorage Value) {
        if (Value != null) {
            if ((FTrustedCertificates.indexOf(Value) == -1)) {
                FTrustedCertificates.add_2(Value);
            }
        }
    }

    /**
     * Only empties the list; the storages are not freed.
     */
    public final void clearTrustedCertificates() {
        FTrustedCertificates.clear();
    }

    /**
     * Same rules as addTrustedCertificates, for storages of untrusted candidates.
     */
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

    /**
     * Same rules as addTrustedCertificates, for CRL storages.
     */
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
     * Adds a private copy made with assign, without a duplicate check; clearKnownOCSPResponses
     * frees the copies.
     */
    public final void addKnownOCSPResponses(TElOCSPResponse Value) {
        TElOCSPResponse R;
        R = new TElOCSPResponse();
        R.assign(Value);
        FKnownOCSPResponses.add_2(R);
    }

    /**
     * Same rules as addTrustedCertificates, for blocked storages.
     */
    public final void addBlockedCertificates(TElCustomCertStorage Value) {
        if (Value != null) {
            if ((FBlockedCertificates.indexOf(Value) == -1)) {
                FBlockedCertificates.add_2(Value);
            }
        }
    }

    /**
     * Frees each owned response copy before emptying the list.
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

    /**
     * Empties the shared certificate cache under its write lock, so every validator using that
     * cache loses its cached verdicts.
     */
    public static void resetCertificateCache() {
        TElCacheCertStorage Cache;

        Cache = SBCertValidator.getCertificateCache();
        Cache.beginWrite();
        try {
            Cache.clear();
        } finally {
            Cache.endWrite();
        }
    }

    /**
     * Removes cached results older than ValidityTime milliseconds at CurrentTime, then
     * certificates left without results. Both loops run backwards, so removals do not shift
     * entries not yet visited. With ValidityTime 300000, a result last validated at 10:00 goes
     * once CurrentTime passes 10:05.
     */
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
                                    if ((SBUtils.dateTimeCompare(CurrentTime, SBUtils.dateTimeAddMillis(CachedCert.getValidationResults(J).getLastValidatedTime(), ValidityTime)) > 0)) {
                                        CachedCert.removeValidationResult(J);
                                    }
                                    J--;
                                } while ((J >= 0));
                            }
                        }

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

    /**
     * Offline mode yields null. Otherwise a pooled retriever supporting the location is taken out
     * of the pool, or the shared manager is asked for one; the caller returns it to the pool after
     * use.
     */
    protected final TElCustomCertificateRetriever getCertificateRetriever(TSBGeneralName LocationType, String Location) {
        TElCustomCertificateRetriever Result = null;
        int I;
        int Last;

        if (!FOfflineMode) {
            Last = FCertificateRetrievers.getCount() - 1;
            if (Last >= 0) {
                for (I = 0; I <= Last; I++) {
                    if (((TElCustomCertificateRetriever) (FCertificateRetrievers.getItem(I))).supportsLocation(LocationType, Location)) {
                        Result = ((TElCustomCertificateRetriever) (FCertificateRetrievers.getItem(I)));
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

    /**
     * Same lookup as getCertificateRetriever, for OCSP clients keyed by location only.
     */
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

    /**
     * Same lookup as getCertificateRetriever, for CRL retrievers.
     */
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
     * Caller logger if set, otherwise the internal one, so logging works without a caller logger.
     */
    protected final TElX509CertificateValidatorLogger getDefaultLogger() {
        if (FLogger != null) {
            return FLogger;
        }
        return FInternalLogger;
    }

    /**
     * Empty initializer hook called from the static block.
     */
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

    /*
     * Accessor methods for the validator's flags, settings, event handlers, and storages.
     */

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
        return FInternalLogger;
    }

    public TElX509CertificateValidatorLogger getLogger() {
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

    /**
     * Event getters return a new event object filled from the stored slot through fpcDeepCopy; the
     * setters fill the stored slot from the given value the same way.
     */
    public TSBAfterCRLUseEvent getOnAfterCRLUse() {
        TSBAfterCRLUseEvent result = new TSBAfterCRLUseEvent();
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

    /**
     * The initial value is replaced by the field at once.
     */
    public TSBX509RevocationCheckPreference getRevocationCheckPreference() {
        TSBX509RevocationCheckPreference result = TSBX509RevocationCheckPreference.rcpPreferCRL;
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
        return FUsedCRLs;
    }

    public TElMemoryCertStorage getUsedCertificates() {
        return FUsedCertificates;
    }

    public ArrayList getUsedOCSPResponses() {
        return FUsedOCSPResponses;
    }

    public boolean getValidateInvalidCertificates() {
        return FValidateInvalidCertificates;
    }

    public TSBWeakAlgorithmHandlingMode getWeakAlgorithmHandlingMode() {
        TSBWeakAlgorithmHandlingMode result = TSBWeakAlgorithmHandlingMode.wahIgnore;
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
        FCacheValidationResults = value;
    }

    /**
     * Milliseconds; isCertificateInCache, findCA and findSignerCertificate use it as the maximum
     * age of a cached result.
     */
    public void setCacheValidityTime(int value) {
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

    /**
     * A null logger makes getDefaultLogger use the internal one.
     */
    public void setLogger(TElX509CertificateValidatorLogger value) {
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

    /**
     * Milliseconds per validation; zero or less disables the limit.
     */
    public void setMaxValidationTime(int value) {
        FMaxValidationTime = value;
    }

    public void setOfflineMode(boolean value) {
        FOfflineMode = value;
    }

    public void setOnAfterCRLUse(TSBAfterCRLUseEvent value) {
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
        FRevocationCheckPreference = value;
    }

    /**
     * Seconds, used for findMatchingOCSP's freshness windows.
     */
    public void setRevocationMomentGracePeriod(int value) {
        FRevocationMomentGracePeriod = value;
    }

    public void setSkipSubjectNameIfAltNameExists(boolean value) {
        FSkipSubjectNameIfAltNameExists = value;
    }

    public void setValidateInvalidCertificates(boolean value) {
        FValidateInvalidCertificates = value;
    }

    public void setWeakAlgorithmHandlingMode(TSBWeakAlgorithmHandlingMode value) {
        FWeakAlgorithmHandlingMode = value;
    }

    /**
     * Throws thrown as it is; the unchecked type parameter lets checked exceptions escape without
     * a throws clause, and the declared RuntimeException return lets callers write throw
     * rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
