package ObnoRix.Base;

import java.util.Date;
import org.freepascal.rtl.system;

public class TElX509CertificateValidator extends TSBBaseObject
{
	protected Date FCurrentValidityMoment;
	protected boolean FIgnoreSystemTrust;
	protected TElWinCertStorage FWinStorageBlocked;
	protected TElWinCertStorage FWinStorageCA;
	protected TElWinCertStorage FWinStorageTrust;
	protected ArrayList FTrustedCertificates = new ArrayList();
	protected ArrayList FBlockedCertificates = new ArrayList();
	protected ArrayList FKnownCertificates = new ArrayList();
	protected TElMemoryCertStorage FChainCertificates = new TElMemoryCertStorage();
	protected TElMemoryCertStorage FCachedCACertificates = new TElMemoryCertStorage();
	protected TElMemoryCertStorage FUsedCertificates = new TElMemoryCertStorage();
	protected TElMemoryCRLStorage FUsedCRLs = new TElMemoryCRLStorage();
	protected ArrayList FUsedOCSPResponses = new ArrayList();
	protected ArrayList FCertificateRetrievers = new ArrayList();
	protected boolean FUseSystemStorages;
	protected int FCacheValidityTime;
	protected TSBX509CrossCertificationValidationStrategy FCrossCertificationValidationStrategy;

	
	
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
	 * Stores its own copy of AResponse and skips responses that equalsTo an existing one.
	 * clearUsedValidationInfo frees these copies.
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
	 * OCSP responses are freed explicitly because addUsedOCSPResponse created them. Certificates
	 * and CRLs are only removed from their lists.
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
	 * Flags are OR-ed in, so bits set earlier survive, and AValidity is only ever set to
	 * cvInvalid, so the caller must preset it. Both bounds are inclusive. Example: with ValidTo at
	 * noon and AValidityMoment at noon, flag 8 is not set.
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
	 * Blocked storages are matched by certificate equality. The system blocked store is checked
	 * afterwards, but only when it is set.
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
	 * Returns a trusted candidate if there is one, otherwise the first candidate, otherwise null.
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
	 * Adds every certificate in ACerts with no issuer check.
	 */
	public static final void copyCertificates(SBCertValidatorScope AScope, ArrayList ACerts, TElX509CACertificateList res, boolean FTrusted)
	{
		int i = 0;
		
		for (i = 0; i <= ACerts.getCount() - 1; i++)
			res.add((TElX509Certificate)ACerts.getItem(i), FTrusted, true);
	}
	
	/**
	 * Adds nothing for a null storage or a self-signed certificate. A self-signed certificate can
	 * therefore get candidates only from the shared cache or online.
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
	 * Collects candidate issuers of ACertificate into res, which is cleared first. Sources are
	 * tried in a fixed order: FCAList, the shared validation cache, chain certificates, trusted
	 * storages, known storages, previously retrieved CA certificates, then system storages. Only
	 * trusted storages, and the system trust store unless FIgnoreSystemTrust is set, mark their
	 * entries as trusted.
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
					// The shared cache is read under its read lock, which the finally block
					// releases even if a lookup throws.
					cache.beginRead();
					try
					{
						cache.getIssuerCertificates(scope.Certificate, FCandidates, true);
						
						for (i = 0; i <= FCandidates.getCount() - 1; i++)
						{
							cachedCert = (TElX509CachedCertificate)(FCandidates.getItem(i));
							// A cached certificate counts only if it has a result for
							// FCurrentValidityMoment within FCacheValidityTime, and that result
							// has validity ordinal 0 and reason 0. Any other cached certificate is
							// left out of the candidates.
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
										// Name types other than directory name and URI leave caURL
										// empty, so they are logged but skipped.
										if ((caURL != null ? caURL.length() : 0) != 0)
										{
											caCert = null;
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
														caCert = rets[0].retrieveCertificate(ACertificate, an.getNameType(), caURL);
														if (caCert != null)
														{
															getDefaultLogger().addLogEntry("CA certificate retrieved successfully");
															// Retrieved certificates are kept in
															// FCachedCACertificates, so later searches by this
															// validator find them without another retrieval.
															FCachedCACertificates.add(caCert, false);
															scope.Res.add(caCert, false, true);
														}
													}
													
													catch (Exception e)
													{
														msg = new String[] {""};
														system.fpc_unicodestr_concat(msg, "Failed to retrieve CA certificate due to exception: ", e.getMessage());
														getDefaultLogger().addLogEntry(msg[0]);
														// The exception is rethrown only when the default
														// handler asks for it. Otherwise the failure is
														// logged and the next access description is tried.
														if (SBUtils.defaultExceptionHandler(e))
															throw e;
													}
												}
												else
													getDefaultLogger().addLogEntry("Could not find a proper retriever for location type, CA certificate can't be retrieved");
											}
											
											finally
											{
												// The retriever returned by getCertificateRetriever
												// is recorded even when retrieval fails or the event
												// handler swapped in another one. A null retriever
												// is not recorded.
												if (ret != null)
													FCertificateRetrievers.add_2(ret);
											}
											
											if (caCert != null)
											{
												msg = new String[] {""};
												system.fpc_unicodestr_concat_multi(msg, new String[] {"CA certificate (", SBCertValidator.getCertIdentifierForLogger(caCert), ") retrieved successfully from the distribution point ", caURL});
												getDefaultLogger().addLogEntry(msg[0]);
												triggerCACertificateRetrieved(scope.Certificate, an.getNameType(), caURL, caCert);
												// The first CA certificate retrieved ends the
												// search, and the remaining access descriptions are
												// not tried.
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
				SBUtils.freeAndNil(new Object[] {FCandidates});
			}
		}
		
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}
	
	/**
	 * Finds a certificate whose subject equals AIssuer, also matching AAKI when it is non-empty.
	 * ATrusted is set true for a validated cache hit or a trusted storage, and for the system
	 * trust store unless FIgnoreSystemTrust is set. Hits in FCAList, chain, retrieved CA, system
	 * CA or known storages leave it false.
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
				
				// A cache hit without a usable validation result falls through to the local
				// storages in this order: chain, retrieved CAs, trusted, system trust, system CA,
				// known.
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
	 * Linear scan using equals. Returns -1 when the certificate is absent or the storage is empty.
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
	 * Scans under the cache's read lock, so the returned index may be stale once the lock is
	 * released. -1 means not found.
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

}
