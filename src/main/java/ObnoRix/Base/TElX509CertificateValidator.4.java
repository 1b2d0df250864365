package ObnoRix.Base;

import java.util.Date;

public class TElX509CertificateValidator extends TSBBaseObject
{
      protected ArrayList FKnownOCSPResponses = new ArrayList();
      protected ArrayList FOCSPClients = new ArrayList();
      protected boolean FIgnoreBadOCSPChains = false;
      protected int FRevocationMomentGracePeriod;
      protected boolean FPromoteLongOCSPResponses;

	/**
	 * Looks up the status for the certificate in one OCSP response and merges the outcome into
	 * complexResult and ordinaryResult. Suitable is false when the response has no entry for the
	 * certificate or reports its status as unknown.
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

            addUsedOCSPResponse(response);
            {
                // The callee writes through a one-element array. Its value is copied back whether
                // validation succeeds or not.
                int[] ordinaryResult1 = new int[]{ordinaryResult[0]};
                boolean validated = validateOCSP(storage, certificate, issuerCertificate, response, validationMoment, forcedDPs, ordinaryResult1);
                ordinaryResult[0] = ordinaryResult1[0];
                if (!validated)
                {
                    getDefaultLogger().addLogEntry("OCSP response validation failed");
                    // A failed signature validation does not stop the status check, so a revoked
                    // status can add bit 2 on top of 0x100.
                    triggerOCSPError(certificate, "", null, 2001);
                    complexResult[0] = TSBCertificateValidity.cvInvalid;
                    ordinaryResult[0] |= 0x100;
                }
                else
                {
                    getDefaultLogger().addLogEntry("OCSP response validated");
                }
            }
            singleResponse = response.getResponse(respIndex);
            switch (singleResponse.getCertStatus())
            {
                case 0: // good
                    break;
                case 1: // revoked
                    // Revocation after the validation moment still counts as good. With an empty
                    // validation moment, any revocation counts.
                    if (!SBUtils.isEmptyDateTime(validationMoment) && (singleResponse.getRevocationTime().compareTo(validationMoment) > 0))
                        break;
                    getDefaultLogger().addLogEntry("As per the OCSP response, the certificate is revoked");
                    triggerOCSPError(certificate, "", null, 2005);
                    complexResult[0] = TSBCertificateValidity.cvInvalid;
                    ordinaryResult[0] |= 2;
                    break;
                case 2: // unknown
                    getDefaultLogger().addLogEntry("As per the OCSP response, the status of the certificate is unknown");
                    // An unknown status leaves the results untouched but clears Suitable, so
                    // callers treat the response as unusable.
                    TSBBoolean.assign(false).fpcDeepCopy(Suitable);
                    break;
            }
		}
		finally
		{
            // This runs on the early return as well, so every begin entry gets an end entry.
            getDefaultLogger().ocspValidationEnd(response, TSBBoolean.assign(Suitable), complexResult[0], ordinaryResult[0]);
		}
	}
	
	/**
	 * Returns the first response in list order whose signer and time window fit, or null.
	 * Responses without a signer certificate are skipped.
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
          // A signer equal to the issuer is accepted with no key-usage check. Otherwise the signer
          // must be issued by the issuer (or FIgnoreBadOCSPChains is set), must carry the tested
          // extension bit and the OCSPSigning usage, and that must be its only usage unless the
          // flag is set.
          if (((IssuerCertificate != null && IssuerCertificate.equals(CheckerCert)) || ((IssuerCertificate != null && SBRDN.compareRDN(CheckerCert.getIssuerRDN(),  IssuerCertificate.getSubjectRDN())) || FIgnoreBadOCSPChains) && (((CheckerCert.getExtensions().getIncluded() & 0x800) == 2048) && CheckerCert.getExtensions().getExtendedKeyUsage().getOCSPSigning() && (CheckerCert.getExtensions().getExtendedKeyUsage().getTotalUsageCount() == 1 || FIgnoreBadOCSPChains)))) 
            {

					// Any response whose thisUpdate is after CurrentTime minus the grace period is
					// taken, whatever its nextUpdate. For example, with a grace of 3600 s and a
					// current time of 12:00, a thisUpdate of 11:30 or later matches.
					if (ThisUpdate.compareTo(SBUtils.addSeconds(CurrentTime, -FRevocationMomentGracePeriod)) > 0)
					{
						return Response;
					}
					// A zero OA date means no nextUpdate. With a nextUpdate, CurrentTime must lie
					// within [thisUpdate, nextUpdate].
					if ((NextUpdate.compareTo(SBUtils.dateTimeFromOADate(0.0)) != 0) && (CurrentTime.compareTo(ThisUpdate) >= 0) && (CurrentTime.compareTo(NextUpdate) <= 0))
					{
						return Response;
					}
					// With no nextUpdate, the response holds for the grace period after
					// thisUpdate. With thisUpdate at 10:00 and a grace of 3600 s, 10:59 matches
					// and 11:00 does not.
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
     * Tries a cached response first, then every OCSP responder listed in the certificate's AIA
     * extension.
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
                    TSBBoolean.assign(true).fpcDeepCopy(Responded);
                    triggerAfterOCSPResponseUse(certificate, issuerCertificate, Response);
                    // The results of an unsuitable cached response stay in complexResult and
                    // ordinaryResult. The code then falls through to the online sources.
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
							// Access descriptions that are not OCSP are skipped and do not set
							// Responded.
							if (!SBUtils.compareContent(AccessDesc.getAccessMethod(), TByteArrayConst.assign_2(SBConstants.SB_OID_ACCESS_METHOD_OCSP)))
								continue;
							// Responded becomes true as soon as an OCSP responder is listed, even
							// if no response is ever obtained.
							TSBBoolean.assign(true).fpcDeepCopy(Responded);
							OCSPURL = AccessDesc.getAccessLocation().getUniformResourceIdentifier();
              getDefaultLogger().addLogEntry("OCSP responder found: " + OCSPURL);
							TElOCSPClient KnownClient = getOCSPClient(OCSPURL);
							try
							{
								{
                    TElOCSPClient[] OCSPClient1 = { KnownClient };
                    // The event may replace the client or set it to null. A null client takes the
                    // "not supported" branch.
                    triggerBeforeOCSPClientUse(certificate, issuerCertificate, OCSPURL, OCSPClient1);
										OCSPClient = OCSPClient1[0];
								}
								if (OCSPClient != null)
								{
                  getDefaultLogger().addLogEntry("Retrieving OCSP response from " + OCSPURL);
                  
                  OCSPClient.setURL(OCSPURL);

                    // Each storage holds a single certificate, so the request covers only this
                    // certificate and its issuer. Both storages are detached before being freed.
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
                              // If performRequest throws, err keeps its initial nonzero value, so
                              // the check below still reports failure.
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
                          // Exceptions claimed by the default handler are rethrown instead of
                          // being logged.
                          if (SBUtils.defaultExceptionHandler(e))
                            throw e;
                          getDefaultLogger().addLogEntry("Failed to retrieve OCSP response: " + e.getMessage());
                          triggerOCSPError(certificate, OCSPURL, OCSPClient, 2003);
                        }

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
                                // Either the client's parsed response is copied, or the raw reply
                                // is parsed again.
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
                            if (TSBBoolean.not(IsResponseSuitable))
                            {
                              triggerOCSPError(certificate, OCSPURL, OCSPClient, 2004);
                              // An unsuitable online response always sets 0x100 but makes the
                              // result invalid only when the OCSP check is mandatory.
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
                            // The loop does not stop on success. Later responders are still
                            // queried and can change the results.
                            OCSPSucceeded = true;
                          }
                          finally
                          {
                                // This also frees the response on the early return above.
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
								// Only the client from getOCSPClient is stored, not one
								// substituted by the event, and it is stored whatever the outcome.
								if (KnownClient != null)
                  FOCSPClients.add_2(KnownClient);
							}
							OCSPSpecified = true;
						}
						// This applies only when at least one OCSP responder was listed and none
						// completed. The URL and client reported are those of the last responder
						// tried.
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
                // The reply buffer is released on every path, including early returns.
                byte[][] ResDataRef = { ResData };
                SBUtils.releaseArray(ResDataRef);
			}
        }
		finally
        {
            getDefaultLogger().certificateOCSPRevocationCheckEnd(certificate, complexResult[0], ordinaryResult[0], TSBBoolean.assign(Responded));
        }
		}

}
