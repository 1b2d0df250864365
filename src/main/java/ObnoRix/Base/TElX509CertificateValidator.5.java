package ObnoRix.Base;

import java.util.Date;

public class TElX509CertificateValidator extends TSBBaseObject
{
	protected TSBCRLRetrievedEvent FOnCRLRetrieved = new TSBCRLRetrievedEvent();
	protected TSBCRLNeededEvent FOnCRLNeeded = new TSBCRLNeededEvent();
	protected TSBBeforeCertificateRetrieverUseEvent FOnBeforeCertificateRetrieverUse = new TSBBeforeCertificateRetrieverUseEvent();
	protected TSBBeforeCRLRetrieverUseEvent FOnBeforeCRLRetrieverUse = new TSBBeforeCRLRetrieverUseEvent();
	protected TSBBeforeOCSPClientUseEvent FOnBeforeOCSPClientUse = new TSBBeforeOCSPClientUseEvent();
	protected TSBBeforeCertificateProcessingEvent FOnBeforeCertificateProcessing = new TSBBeforeCertificateProcessingEvent();
	protected TSBAfterCertificateProcessingEvent FOnAfterCertificateProcessing = new TSBAfterCertificateProcessingEvent();
	protected TSBBeforeCertificateValidationEvent FOnBeforeCertificateValidation = new TSBBeforeCertificateValidationEvent();
	protected TSBAfterCertificateValidationEvent FOnAfterCertificateValidation = new TSBAfterCertificateValidationEvent();

	protected ArrayList FKnownCRLs = new ArrayList();
	protected TElMemoryCRLStorage FUsedCRLs = new TElMemoryCRLStorage();

	protected ArrayList FCRLRetrievers = new ArrayList();

	protected boolean FLookupCRLByNameIfDPNotPresent = false;

	protected TElCRLManager FCRLManager;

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
				// A CRL carrying any critical extension in the "other" list is never chosen.
				for (j = 0; j <= ((TElAbstractCRL) foundCRLs.getItem(i)).getExtensions().getOtherCount() - 1; j++) {
					if (((TElAbstractCRL) foundCRLs.getItem(i)).getExtensions().getOtherExtension(j).getCritical()) {
						skipCRL = true;
						break;
					}
				}

				if (skipCRL) {
					continue;
				}

				// Among CRLs still current at validityMoment, the one with the latest ThisUpdate
				// wins; on equal ThisUpdate the first found is kept. Example: CRLs issued on day 1
				// and day 5, both with NextUpdate after validityMoment, give the day-5 one.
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

	protected final void setupImplicitDP(TElX509Certificate certificate, TElDistributionPoint distributionPoint) {
		// Name is cleared first so that entry 0 is always the issuer DN, followed by each issuer
		// alternative name at index i + 1 in order.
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
			// When this bit is clear, the certificate is treated as having no distribution points.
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
			// The loop runs dpCount times, plus one extra pass for the implicit point when lookup
			// by name is enabled. Example: 2 distribution points give passes 0 and 1 over the
			// certificate's points and pass 2 over the implicit one.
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
					// The distribution point name is preferred, and CRLIssuer is used only when
					// the name list is absent or empty.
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
								FCRLManager.purgeExpiredCRLs();

								crl = findMatchingCRL(certificate, distributionPoint, FCRLManager.getCRLCache(), validityMoment);
								// FUsedCRLs is searched only while the CRL cache is disabled.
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

								if ((crl == null) || (crl.getNextUpdate().compareTo(validityMoment) < 0)) {
									// Ordinal 2 is handled as a directory name, turned into a
									// comma-separated DN string, and 4 as a URI. Any other type is
									// logged and skipped.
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
													// The handler may replace or clear the retriever. A
													// null result is reported as error 1002 and adds
													// 0x80 to reason, and the next name is tried.
													triggerBeforeCRLRetrieverUse(certificate, processedCert, crlSource.getName(j).getNameType(), url, tempVar3);
													usedRetriever = tempVar3[0];
													if (usedRetriever == null) {
														getDefaultLogger().addLogEntry("Access point type not supported/disabled");
														triggerCRLError(certificate, url, null, 1002);
														// reason is an in/out bit mask that is only ever
														// ORed here, never cleared.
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
																// A CRL that is already out of date at
																// validityMoment is released and treated as not
																// retrieved.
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
															// Exceptions the default handler claims are
															// rethrown. Others are logged, reported as error
															// 1003 and add 0x80 to reason, and the next name is
															// tried.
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
													// The retriever obtained from getCRLRetriever, not
													// any replacement the handler returned, is appended
													// to FCRLRetrievers whether retrieval succeeded,
													// failed or was never attempted.
													if (retriever != null) {
														FCRLRetrievers.add_2(retriever);
													}
												}

												if (crl != null) {
													crlObtained = true;
													getDefaultLogger().addLogEntry("CRL obtained");
													triggerCRLRetrieved(certificate, processedCert, crlSource.getName(j).getNameType(), url, crl);
													FCRLManager.getCRLCache().add(crl);
													result = url;
													storage.add(crl);
													// Only a CRL this call retrieved is released, after
													// it has been passed to the event, the cache and
													// storage.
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
												// Keeps result empty unless a retrieval succeeded,
												// so it holds only the URL a CRL actually came from.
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
									getDefaultLogger().addLogEntry("CRL found in the cache");
									storage.add(crl);
									crlObtained = true;
									crlFound = true;
									// A cache or storage hit ends the name loop but leaves result
									// unchanged, so the caller gets an empty string for it.
									break;
								}
							}
							j++;
						}

						// Only the certificate's own distribution points (i < dpCount) can fail a
						// mandatory check, never the implicit one. The message uses the last URL
						// tried.
						if (!crlFound && getMandatoryCRLCheck() && (dpCount > i)) {
							triggerCRLError(certificate, "", null, 1004);
							throw new EElValidationFailedInternalError(1004, ("CRL Retrieval failed from " + url));
						}
					}
				}

				i++;
			}

			// The CRL-needed event fires only when storage is still empty, which counts any CRLs
			// the caller put there beforehand.
			if (storage.getCount() == 0) {
				TElCustomCRLStorage[] tempVar3 = {newCRLs};
				triggerCRLNeeded(certificate, processedCert, tempVar3);
				newCRLs = tempVar3[0];
				// Handler-supplied CRLs are copied into storage because whatever ends up in
				// newCRLs is released in the finally block.
				for (i = 0; i <= newCRLs.getCount() - 1; i++) {
					storage.add(newCRLs.getCRL(i));
				}
			}

		}
		finally
		{
			{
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

	protected void triggerBeforeProcessing(TElX509Certificate certificate, TSBCertificateValidity result, int certNumber) {
		if (FOnBeforeCertificateProcessing.method.code != null) {
			FOnBeforeCertificateProcessing.invoke(this, certificate, result, certNumber);
		}
	}

	/**
	 * The handler can change validity, reason and DoContinue, and the changed values are copied
	 * back to the caller. Without a handler all three are left untouched.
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

	protected void triggerBeforeOCSPClientUse(TElX509Certificate certificate, TElX509Certificate processedCert, String url, TElOCSPClient[] client) {
		if (FOnBeforeOCSPClientUse.method.code != null) {
			client[0] = FOnBeforeOCSPClientUse.invoke(this, certificate, processedCert, url, client[0]);
		}
	}

	protected void triggerBeforeCertificateRetrieverUse(TElX509Certificate certificate, TSBGeneralName generalName, String retrieverAccessPoint, TElCustomCertificateRetriever[] retriever) {
		if (FOnBeforeCertificateRetrieverUse.method.code != null) {
			// Unlike the CRL variant, the handler is not given the current retriever, and its
			// result always replaces it.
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
		// Without a handler storage[0] is left unchanged.
		if (FOnCRLNeeded.method.code != null) {
			storage[0] = FOnCRLNeeded.invoke(this, certificate, processedCert);
		}
	}

	protected void triggerCRLRetrieved(TElX509Certificate certificate, TElX509Certificate processedCert, TSBGeneralName generalName, String retrieverAccessPoint, TElAbstractCRL crl) {
		if (FOnCRLRetrieved.method.code != null) {
			FOnCRLRetrieved.invoke(this, certificate, processedCert, generalName, retrieverAccessPoint, crl);
		}
	}
}
