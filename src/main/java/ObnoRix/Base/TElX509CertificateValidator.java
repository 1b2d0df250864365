package ObnoRix.Base;

import java.util.Date;
import org.freepascal.rtl.system;

public class TElX509CertificateValidator extends TSBBaseObject {
	static int[] internalValidate$$533$validateAlgorithm$$1363$StrongAlgos;
    protected ArrayList FBlockedCertificates = new ArrayList();

   
    protected TElWinCertStorage FWinStorageTrust;
    protected TElWinCertStorage FWinStorageCA;
    protected TElWinCertStorage FWinStorageBlocked;
    protected boolean FCheckStrongAlgorithmForTrusted;

	protected boolean FIgnoreSystemTrust;
	protected int FValidationStart;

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

	protected ArrayList FTrustedCertificates = new ArrayList();
	protected ArrayList FKnownCertificates = new ArrayList();
	protected ArrayList FKnownCRLs = new ArrayList();
	protected ArrayList FKnownOCSPResponses = new ArrayList();
	protected TElMemoryCertStorage FChainCertificates = new TElMemoryCertStorage();
	protected TElMemoryCertStorage FCachedCACertificates = new TElMemoryCertStorage();
	protected TElMemoryCertStorage FUsedCertificates = new TElMemoryCertStorage();
	protected TElMemoryCRLStorage FUsedCRLs = new TElMemoryCRLStorage();
	protected ArrayList FUsedOCSPResponses = new ArrayList();
	protected ArrayList FCRLRetrievers = new ArrayList();
	protected ArrayList FOCSPClients = new ArrayList();
	protected ArrayList FCertificateRetrievers = new ArrayList();

	protected boolean FCheckCRL = true;
	protected boolean FCheckOCSP = true;
	protected boolean FMandatoryCRLCheck = true;
	protected boolean FMandatoryOCSPCheck = true;
	protected boolean FMandatoryRevocationCheck = true;
	protected boolean FCheckValidityPeriodForTrusted = true;
	protected boolean FIgnoreCAKeyUsage = false;
	protected boolean FIgnoreCABasicConstraints = false;
	protected boolean FIgnoreCANameConstraints = false;
	protected boolean FIgnoreRevocationKeyUsage = false;
	protected boolean FIgnoreSSLKeyUsage = false;
	protected boolean FIgnoreBadOCSPChains = false;
	protected TSBWeakAlgorithmHandlingMode FWeakAlgorithmHandlingMode = TSBWeakAlgorithmHandlingMode.wahIgnore;
	protected boolean FValidateInvalidCertificates = false;
	protected boolean FForceCompleteChainValidationForTrusted = true;
	protected boolean FForceRevocationCheckForRoot = true;
	protected boolean FOfflineMode = false;
	protected TSBX509RevocationCheckPreference FRevocationCheckPreference = TSBX509RevocationCheckPreference.rcpCheckBoth;
	protected boolean FLookupCRLByNameIfDPNotPresent = false;
	protected boolean FUseSystemStorages;
	protected TElCRLManager FCRLManager;
	protected TElOCSPClientManager FOCSPClientManager;
	protected TElCertificateRetrieverManager FCertRetrieverManager;
	protected int FRevocationMomentGracePeriod;
	protected boolean FImplicitlyTrustSelfSignedCertificates;
	protected boolean FPromoteLongOCSPResponses;
	protected boolean FSkipSubjectNameIfAltNameExists;
	protected TElX509CertificateValidatorLogger FLogger;
	
	protected Date FCurrentValidityMoment;

	static
	{
		// the strong algorithm table is unpacked from a constant string
		system.fpc_tcon_cardinal_array_from_string("", internalValidate$$533$validateAlgorithm$$1363$StrongAlgos = new int[20], 0, 20);
		fpc_init_typed_consts_helper();
	}
	
	@Override
    public void Destroy() {
		
		
		Object[] os = {FWinStorageTrust};
		SBUtils.freeAndNil(os);
		FWinStorageTrust = (TElWinCertStorage)os[0];
		Object[] os1 = {FWinStorageCA};
		SBUtils.freeAndNil(os1);
		FWinStorageCA = (TElWinCertStorage)os1[0];
		Object[] os2 = {FWinStorageBlocked};
		SBUtils.freeAndNil(os2);
		FWinStorageBlocked = (TElWinCertStorage)os2[0];
		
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
		
		SBCRLStorage.crlManagerRelease();
		SBOCSPClient.ocspClientManagerRelease();
		SBCertRetriever.certificateRetrieverManagerRelease();
		
		Object[] os6 = {FInternalLogger};
		SBUtils.freeAndNil(os6);
		FInternalLogger = (TElX509CertificateValidatorLogger)os6[0];
		
		super.Destroy();
	}
	
	public TElX509CertificateValidator() {
		
		
		if ((!JNI.isInitialized()) || (!SBUtils.isWindowsOS()))
          FUseSystemStorages =  false;
        else
          FUseSystemStorages =  true;
		
        FCRLManager = SBCRLStorage.crlManagerAddRef();
        FOCSPClientManager = SBOCSPClient.ocspClientManagerAddRef();
        FCertRetrieverManager = SBCertRetriever.certificateRetrieverManagerAddRef();
        
        FRevocationMomentGracePeriod =  60;
        
        FImplicitlyTrustSelfSignedCertificates =  false;
        FPromoteLongOCSPResponses =  false;   
        FSkipSubjectNameIfAltNameExists = true;
        
        FLogger =  null;
        
        FInternalLogger = new TElX509CertificateValidatorLogger();
        
        // default cache validity - 5 minutes
        FCacheValidityTime = 300000;
        FCacheValidationResults = true;
        FMaxValidationTime = 0;
        FCrossCertificationValidationStrategy = TSBX509CrossCertificationValidationStrategy.csvsSmart;   
	}
	
	public final void setUseSystemStorages(boolean useSystemStorages){
		if ((!JNI.isInitialized()) || (!SBUtils.isWindowsOS()))
            FUseSystemStorages =  false;
        else
            FUseSystemStorages =  useSystemStorages;
	}
	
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
		
		if (FUseSystemStorages && !FIgnoreSystemTrust && findCertificateInStorage(certificate, FWinStorageTrust) >  -1)
	        r =  true;
        
		return r;
	}
	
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
	
	protected final void addCertificateToCache(TElX509Certificate certificate, Date ATimestamp, TSBCertificateValidity validity, int reason){
		TElCacheCertStorage cache;
		TElX509CertificateValidationResult vr;
		TElX509CachedCertificate cachedCert;
		
		int index;
		
		if ((validity.fpcOrdinal() ==  3) || (validity.fpcOrdinal() ==  4))
			return;
		
		cache = SBCertValidator.getCertificateCache();
		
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
				result =  SBUtils.dateTimeCompare(cachedCert.getValidFrom(), ATimestamp) <=    0 && SBUtils.dateTimeCompare(ATimestamp, cachedCert.getValidTo()) <=  0;
				if (!result)
					return result;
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
					
					if (this.getCheckCRL() || this.getCheckOCSP() || this.getMandatoryRevocationCheck()){
						if (!(vr.getCheckCRL() || vr.getCheckOCSP() || vr.getMandatoryRevocationCheck()) || (SBUtils.isEmptyDateTime(vr.getLastValidatedTime())) || (SBUtils.dateTimeCompare(ATimestamp, vr.getLastValidatedTime()) < 0) || (SBUtils.dateTimeCompare(ATimestamp, SBUtils.dateTimeAddMillis(vr.getLastValidatedTime(), FCacheValidityTime)) >=  0) || (revocationBasedValidationParametersChanged(vr)))
						{
							return false;
						}
						result =  true;
					}
                  
                    else
                    {							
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
	
	protected final boolean revocationBasedValidationParametersChanged(TElX509CertificateValidationResult validationResult){
		return (validationParametersChanged(validationResult) || validationResult.getCheckCRL() !=  this.getCheckCRL() || validationResult.getCheckOCSP() !=  this.getCheckOCSP() || validationResult.getIgnoreBadOCSPChains() !=  this.getIgnoreBadOCSPChains() || validationResult.getMandatoryCRLCheck() !=  this.getMandatoryCRLCheck() || validationResult.getMandatoryOCSPCheck() !=  this.getMandatoryOCSPCheck() || validationResult.getMandatoryRevocationCheck() !=  this.getMandatoryRevocationCheck() || validationResult.getForceRevocationCheckForRoot() !=  this.getForceRevocationCheckForRoot() || validationResult.getOfflineMode() !=  this.getOfflineMode() || validationResult.getRevocationCheckPreference().fpcOrdinal() !=  this.getRevocationCheckPreference().fpcOrdinal());
	}
	
	protected final boolean validationParametersChanged(TElX509CertificateValidationResult validationResult){
		return (this.getIgnoreSystemTrust() !=  validationResult.getIgnoreSystemTrust() || this.getUseSystemStorages() !=  validationResult.getUseSystemStorages() || this.getCheckValidityPeriodForTrusted() !=  validationResult.getCheckValidityPeriodForTrusted() || this.getIgnoreCAKeyUsage() !=  validationResult.getIgnoreCAKeyUsage() || this.getIgnoreRevocationKeyUsage() !=  validationResult.getIgnoreRevocationKeyUsage() || this.getIgnoreCABasicConstraints() !=  validationResult.getIgnoreCABasicConstraints() || this.getIgnoreCANameConstraints() !=  validationResult.getIgnoreCANameConstraints() || this.getValidateInvalidCertificates() !=  validationResult.getValidateInvalidCertificates() || this.getForceCompleteChainValidationForTrusted() !=  validationResult.getForceCompleteChainValidationForTrusted() || this.getRevocationMomentGracePeriod() !=  validationResult.getRevocationMomentGracePeriod() || this.getImplicitlyTrustSelfSignedCertificates() !=  validationResult.getImplicitlyTrustSelfSignedCertificates() || this.getLookupCRLByNameIfDPNotPresent() !=  validationResult.getLookupCRLByNameIfDPNotPresent() || this.getSkipSubjectNameIfAltNameExists() !=  validationResult.getSkipSubjectNameIfAltNameExists() || this.getIgnoreSSLKeyUsage() !=  validationResult.getIgnoreSSLKeyUsage());
	}

    protected TElX509CertificateValidatorLogger FInternalLogger;
    
	
	protected int FCacheValidityTime;
	
	
	protected boolean FCacheValidationResults;
	
	protected int FMaxValidationTime;
	
	protected TSBX509CrossCertificationValidationStrategy FCrossCertificationValidationStrategy;

	
}
