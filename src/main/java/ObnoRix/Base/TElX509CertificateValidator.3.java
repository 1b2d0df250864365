package ObnoRix.Base;

import java.util.Date;

public class TElX509CertificateValidator extends TSBBaseObject
{
	/**
	 * When set, a revocation signer's key usage and extended key usage are not enforced.
	 */
	protected boolean FIgnoreRevocationKeyUsage = false;

	/**
	 * When set, CRLs are retrieved even without distribution points, and none found counts as
	 * missing.
	 */
	protected boolean FLookupCRLByNameIfDPNotPresent = false;
	
	/**
	 * <p>Verifies the signature of a CRL and, unless its signer is trusted,
	 * the chain and the key usage of the signer's certificate.</p>
	 */
	protected final boolean validateCRL(TElCustomCertStorage storage, TElAbstractCRL crl, Date afterDate, ArrayList usedRoots, int[] auxVal) throws ClassNotFoundException
	{
		TSBBoolean trustedCRLSigner = new TSBBoolean();
		TSBCertificateValidity validationResult = TSBCertificateValidity.cvOk;
		getDefaultLogger().crlValidationBegin(crl, afterDate);
		boolean result = false;
		try
		{
			TSBBoolean.assign(false).fpcDeepCopy(trustedCRLSigner);
			validationResult = TSBCertificateValidity.cvInvalid;
			// A CRL that is already on the stack means its own validation led back to it. It fails
			// without another check.
			if (crlPresentInStack(crl, usedRoots))
			{
				getDefaultLogger().addLogEntry("CRL found on stack: chain loop detected, exiting");
				validationResult = TSBCertificateValidity.cvChainUnvalidated;
				auxVal[0] += 8192;
				return result;
			}
			// The stack holds the certificates, CRLs and OCSP responses of the current path. The
			// finally below pops this CRL, so sibling branches may use it again.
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
				if (crl.validate(baseCert) != 0)
				{
					getDefaultLogger().addLogEntry("Failed to validate CRL signature");
					return result;
				}
				// The signature was already checked above, so a trusted signer still needs a valid
				// signature. It skips the chain and key usage checks below.
				if (!TSBBoolean.not(trustedCRLSigner))
				{
					getDefaultLogger().addLogEntry("CRL signer is trusted, no further validation is needed");
					result = true;
					return result;
				}
				// A signer that is already on the stack is not validated again, which stops
				// recursion. It is treated as passing.
				if (!certificatePresentInStack(baseCert, usedRoots))
				{
					getDefaultLogger().addLogEntry("Validating CRL signer chain");
					TSBCertificateValidity[] validities = new TSBCertificateValidity[1];
					validities[0] = validationResult;
					// The signer chain is validated as of the CRL's thisUpdate time, not the date
					// being checked.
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
				// If the key usage extension is absent, this check passes. If it is present, it
				// must allow CRL signing unless FIgnoreRevocationKeyUsage is set.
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
			getDefaultLogger().crlValidationEnd(crl, result, auxVal[0]);
		}
	}

	/**
	 * Checks the subject against every retrieved CRL. result[0] is changed only on failure or
	 * revocation, so the caller's value stands otherwise.
	 */
	protected final void performCRLCheck(TElCustomCertStorage storage, TElX509Certificate subject, TElX509Certificate issuer, Date date, ArrayList usedRoots, TSBCertificateValidity[] result, int[] auxval, TSBBoolean crlAvailable) throws ClassNotFoundException
	{
		getDefaultLogger().certificateCRLRevocationCheckBegin(subject, date);
		try
		{
			
			// check if there are related CRL Distribution Points
			if (!FLookupCRLByNameIfDPNotPresent)
			{
				// A CRL is expected only if the certificate has a CRL distribution points
				// extension that is marked included.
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
				// When name lookup is enabled, a CRL is always treated as expected, so retrieving
				// none is handled as a failure below.
				TSBBoolean.assign(true).fpcDeepCopy(crlAvailable);
			}
			TElCustomCRLStorage crlStorage = new TElMemoryCRLStorage();
			try
			{

				// retrieve and store CRLs
				String failureReason;
				try
				{
					getDefaultLogger().addLogEntry("Retrieving CRLs...");
					failureReason = retrieveCRLs(subject, issuer, crlStorage, date, auxval);
				}
				catch (EElValidationFailedInternalError e)
				{
					getDefaultLogger().addLogEntry("There was a problem with retrieving CRLs: " + e.getMessage());
					// A retrieval error makes the result invalid only when the CRL check is
					// mandatory. The 0x80 flag is set either way.
					if (getMandatoryCRLCheck())
					{
						result[0] = TSBCertificateValidity.cvInvalid;
					}
					auxval[0] |= 0x80;
					return;
				}
				// Retrieving no CRLs is an error only when one was expected. Otherwise the loop
				// below does nothing and the result stays as the caller passed it.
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
					// The CRL is recorded as used before validation, so it is recorded even if it
					// fails.
					addUsedCRL(crl);
					getDefaultLogger().addLogEntry("Validating CRL #" + SBStrUtils.intToStr(cnt + 1));
					if (!(validateCRL(storage, crl, date, usedRoots, auxval)))
					{
						getDefaultLogger().addLogEntry("CRL #" + SBStrUtils.intToStr(cnt + 1) + " failed validation");
						triggerCRLError(subject, failureReason, null, 1001);
						auxval[0] |= 0x80;
						// When the CRL check is not mandatory, a CRL that fails validation is
						// skipped and the rest are still checked.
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
								// With an empty date any counted entry means revoked. Otherwise it
								// counts only if the revocation date is on or before the checked
								// date, so later revocations are ignored.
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
							// This runs even if the lookup throws.
							triggerAfterCRLUse(subject, issuer, crl);
						}
						if (revoked)
						{
							// The first CRL that revokes the certificate ends the search.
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
	 * Returns false for a null stack. Entries of other types are skipped, since the stack mixes
	 * certificates, CRLs and responses.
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
		// Requires the no-check extension and a certificate inside its validity period on the
		// given date. The aux flags from the period check are discarded.
		result = (cert.getExtensions() != null) && ((cert.getExtensions().getIncluded() & 0x1000000) == 0x1000000) && (vResult == TSBCertificateValidity.cvOk);
		return result;
	}

	/**
	 * Checks the signature, the signer's link to the issuer, the signer's chain and its key usage.
	 * Returns false on any failure.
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
						// The response's own certificates are searched only if it carries more
						// than one.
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
					// If neither names nor keys link the signer to the issuer, the event handler
					// decides. If it leaves the flag false, baseCert becomes null and the method
					// returns false.
					if (!TSBBoolean.or(pk, trustedOCSPSigner))
					{
						getDefaultLogger().addLogEntry("The credentials of the OCSP signing certificate are wrong and require explicit confirmation from user");
						TSBBoolean.assign(false).fpcDeepCopy(trustedOCSPSigner);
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
				if (response.validate(baseCert).fpcOrdinal() == 0)
				{
					getDefaultLogger().addLogEntry("OCSP signature is OK");
				}
				else
				{
					return result;
				}
				// A trusted signer returns before the key usage and extended key usage checks.
				if (!checkIfTrusted(baseCert))
				{
					if (!certificatePresentInStack(baseCert, usedRoots) && !hasOCSPNoCheckExtension(baseCert, date))
					{
						getDefaultLogger().addLogEntry("Validating OCSP signer chain");
						TSBCertificateValidity[] validities = new TSBCertificateValidity[1];
						validities[0] = validationResult;
						if (storage != null)
						{
							// The caller's storage and the certificates inside the response are
							// merged into a temporary storage, so the signer chain can be built
							// from either. The temporary storage is freed afterwards.
							TElMemoryCertStorage memStorage = new TElMemoryCertStorage(null);
							try
							{
								storage.exportTo(memStorage);
								response.getCertificates().exportTo(memStorage);
								// The signer chain is checked as of the response's production
								// time, not the subject's date.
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
			// Responses signed by the CA itself skip the key usage and extended key usage checks,
			// which apply only to delegated signers.
			if (responseSignedWithCA)
			{
				return result;
			}
			// If key usage is present, it must allow digital signature or non-repudiation.
			if (((baseCert.getExtensions().getIncluded() & 4) == 4) && (!baseCert.getExtensions().getKeyUsage().getDigitalSignature() && !baseCert.getExtensions().getKeyUsage().getNonRepudiation() && !FIgnoreRevocationKeyUsage))
			{
				result = false;
				validationResult = TSBCertificateValidity.cvInvalid;
				auxVal[0] |= 0x400;
			}
			// If extended key usage is present, it must include OCSP signing. Both checks are
			// skipped when FIgnoreRevocationKeyUsage is set.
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

}
