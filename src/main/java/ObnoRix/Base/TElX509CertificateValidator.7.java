package ObnoRix.Base;

import java.util.Date;

public class TElX509CertificateValidator extends TSBBaseObject {
  protected int FValidationStart;
  protected TElMemoryCertStorage FChainCertificates = new TElMemoryCertStorage();
  protected TElMemoryCertStorage FCachedCACertificates = new TElMemoryCertStorage();
  protected boolean FMandatoryCRLCheck = true;
  protected boolean FMandatoryOCSPCheck = true;
  protected boolean FMandatoryRevocationCheck = true;
  protected TSBWeakAlgorithmHandlingMode FWeakAlgorithmHandlingMode = TSBWeakAlgorithmHandlingMode.wahIgnore;
  protected boolean FValidateInvalidCertificates = false;
  protected boolean FForceCompleteChainValidationForTrusted = true;
  protected boolean FForceRevocationCheckForRoot = true;
  protected TSBX509RevocationCheckPreference FRevocationCheckPreference = TSBX509RevocationCheckPreference.rcpCheckBoth;
  protected boolean FImplicitlyTrustSelfSignedCertificates;
  protected boolean FCacheValidationResults;
  protected int FMaxValidationTime;
  protected TSBX509CrossCertificationValidationStrategy FCrossCertificationValidationStrategy;

  // Walks the certificate tree level by level, checking every certificate against its CA(s),
  // revocation data and the validation cache, and reports the result through Validity[0] and Reason[0].
  protected final void internalValidate(TElX509Certificate Certificate, TElCustomCertStorage Storage, boolean ContinueOnFailure, Date ValidationTime, ArrayList Stack, TSBCertificateValidity[] Validity, int[] Reason) throws ClassNotFoundException {
    try
    {
      TSBBoolean CurTrusted = new TSBBoolean(), TA = new TSBBoolean(), Proceed = new TSBBoolean(), ItemValid = new TSBBoolean(), CRLUsed = new TSBBoolean(), OCSPUsed = new TSBBoolean();
      $SBCertValidator$$_fpc_nestedvars$533 state = new $SBCertValidator$$_fpc_nestedvars$533();
      state.$hiddenCurrentCertificate = null;
      TSBCertificateValidity FinalValidity = TSBCertificateValidity.cvOk;
      state.$hiddenCurrPathLen = 0;
      state.$hiddenAltName = null;
      state.$self = this;
      // Flags are set by copying a value into the existing holder. The same holder objects are
      // passed to filterResults and the handlers, which write back through them.
      TSBBoolean.assign(false).fpcDeepCopy(CurTrusted);
      TSBBoolean.assign(false).fpcDeepCopy(TA);
      TSBBoolean.assign(false).fpcDeepCopy(Proceed);
      TSBBoolean.assign(false).fpcDeepCopy(CRLUsed);
      TSBBoolean.assign(false).fpcDeepCopy(OCSPUsed);
      TSBCertificateValidity[] tempValidity = new TSBCertificateValidity[1];
      int[] tempReason = new int[1];
      SBUtils.checkLicenseKey(4);
      state.CurrPathLen = 0;
      // A null certificate gives cvStorageError and leaves Reason untouched.
      if (Certificate != null)
      {
        if (!state.$self.certificatePresentInStack(Certificate, Stack))
        {
          TSBCertificateValidity[] CachedValidity = {TSBCertificateValidity.cvOk};
          int[] CachedReason = {0};
          // A cache hit counts only if the found-in-cache handler accepts it; otherwise the full
          // validation runs.
          if (state.$self.FCacheValidationResults
             && state.$self.isCertificateInCache(Certificate, ValidationTime, CachedValidity, CachedReason)
             && state.$self.triggerCertificateFoundInCache(Certificate, CachedValidity[0], CachedReason[0]))
          {
            state.$self.getDefaultLogger().addLogEntry("Certificate " + Certificate.getSubjectRDN().saveToDNString() + " found in the cache (validity: " + state.$self.getDefaultLogger().getValidityString(CachedValidity[0]) + ", reason: " + state.$self.getDefaultLogger().getValidityReasonString(CachedReason[0]) + "), skipping the validation routine");
            Validity[0] = CachedValidity[0];
            Reason[0] = CachedReason[0];
            return;
          }
          // The tick difference is read as unsigned by masking it into a long. A difference of -1
          // becomes 4294967295 and so counts as over any positive limit. A limit of 0 or less
          // turns the check off.
          if (state.$self.FMaxValidationTime > 0 && state.$self.FMaxValidationTime < (SBUtils.tickDiff(state.$self.FValidationStart, (int)SBUtils.getTickCount()) & 0xFFFFFFFFL))
          {
            state.$self.getDefaultLogger().addLogEntry("Maximum validation time (" + SBStrUtils.intToStr(state.$self.FMaxValidationTime) + "ms) exceeded, exiting");
            Validity[0] = TSBCertificateValidity.cvInvalid;
            Reason[0] = 4096;
            return;
          }
          TElX509CACertificateList CAList = new TElX509CACertificateList();
          TElX509ChainEntryValidationResultList CurResults = new TElX509ChainEntryValidationResultList();
          TElX509ChainEntryValidationResultList NextLevelResults = new TElX509ChainEntryValidationResultList();
          TElX509ChainEntryValidationResultList SubchainResults = new TElX509ChainEntryValidationResultList();
          TElX509ChainEntryValidationResultList CurLevelResults = new TElX509ChainEntryValidationResultList();
          TElCacheCertStorage InterimCache = new TElCacheCertStorage(null);
          try {
            CurResults.add(Certificate, TSBCertificateValidity.cvOk, 0, false, true, false);
            if (Stack != null)
            {
              // The caller's stack seeds the root entry, so certificates already being validated
              // further out are treated as cycles here too.
              for (int i = 0, stop = (Stack.getCount() - 1); i <= stop; i++)
                CurResults.getValidationResults(0).getValidationStack().add_2(Stack.getItem(i));
            }
            if (Certificate.getChain() != null)
              state.$self.FChainCertificates.importFrom(Certificate.getChain(), false);
            TSBCertificateValidity TrustedValidity = TSBCertificateValidity.cvInvalid;
            int TrustedReason = 0;
            int FinalReason = 0;
            boolean Stop = false;
            while (CurResults.getCount() != 0)
            {
              // The time limit is checked again before every tree level. Returning here still runs
              // the finally block, and the result is cvInvalid with reason 4096.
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
                if (!state.$self.certificatePresentInStack(state.CurrentCertificate, CurResults.getValidationResults(EntryIndex).getValidationStack()))
                {
                  // A cached entry is not expanded. Its cached result is combined with the running
                  // FinalValidity, and that subpath ends at this level.
                  if (!(state.$self.FCacheValidationResults
                     && state.$self.isCertificateInCache(state.CurrentCertificate, ValidationTime, CachedValidity, CachedReason)
                     && state.$self.triggerCertificateFoundInCache(state.CurrentCertificate, CachedValidity[0], CachedReason[0])))
                  {
                    state.$self.getDefaultLogger().addLogEntry("Certificate " + state.CurrentCertificate.getSubjectRDN().saveToDNString() + " not present in the cache, or validation result caching is turned off. Running the full validation procedure.");
                    // Pushing the certificate onto its own entry's stack is what detects cycles:
                    // the stack is copied into every CA entry built from this one, so a CA that
                    // reappears further up is caught by the stack check and not expanded again.
                    CurResults.getValidationResults(EntryIndex).getValidationStack().add_2(state.CurrentCertificate);
                    SubchainResults.clear();
                    TSBBoolean.assign(false).fpcDeepCopy(CurTrusted);
                    TSBBoolean.assign(false).fpcDeepCopy(TA);
                    state.$self.triggerBeforeProcessing(state.CurrentCertificate, CurResults.getValidationResults(EntryIndex).getValidity(), CurResults.getValidationResults(EntryIndex).getReason());
                    state.$self.getDefaultLogger().certificateProcessingBegin(state.CurrentCertificate, CurResults.getValidationResults(EntryIndex).getValidity(), CurResults.getValidationResults(EntryIndex).getReason());
                    state.$self.addUsedCertificate(state.CurrentCertificate);
                    TSBCertificateValidity ParentValidity = CurResults.getValidationResults(EntryIndex).getValidity();
                    int ParentReason = CurResults.getValidationResults(EntryIndex).getReason();
                    int Index;
                    // once set, the remaining checks of this entry are skipped
                    boolean Skip = false;
                    // A blocked certificate is always invalid with bit 2048. Its remaining checks
                    // are skipped unless invalid certificates are to be validated anyway.
                    if (state.$self.certificateIsBlocked(state.CurrentCertificate))
                    {
                      state.$self.getDefaultLogger().addLogEntry("Certificate is blocked");
                      ParentValidity = TSBCertificateValidity.cvInvalid;
                      ParentReason = ParentReason | 2048;
                      if (!state.$self.FValidateInvalidCertificates)
                        Skip = true;
                    }
                    // Skip does not stop the CA lookup below. It only replaces the signature and
                    // revocation checks with the parent values, so the CAs of a skipped
                    // certificate can still reach the next level.
                    if (!Skip)
                      TSBBoolean.assign(state.$self.checkIfTrusted(state.CurrentCertificate)).fpcDeepCopy(CurTrusted);
                    if (TSBBoolean.assign(CurTrusted))
                    {
                      state.$self.getDefaultLogger().addLogEntry("Certificate is explicitly trusted");
                    }
                    if (!Skip)
                    {
                      // Weak-algorithm mode ordinal 0 turns this check off. Any other mode sets
                      // bit 16384 on failure, and only ordinal 2 also makes the certificate
                      // invalid.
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
                    if (!Skip && (TSBBoolean.not(CurTrusted) || state.$self.getCheckValidityPeriodForTrusted()))
                    {
                      state.$self.getDefaultLogger().addLogEntry("Checking validity period");
                      tempValidity[0] = ParentValidity;
                      tempReason[0] = ParentReason;
                      state.$self.checkValidityPeriod(state.CurrentCertificate, ValidationTime, tempValidity, tempReason);
                      ParentValidity = tempValidity[0];
                      ParentReason = tempReason[0];
                      // A trusted certificate that is within its validity period ends its own
                      // checks here unless complete chain validation is forced.
                      if (TSBBoolean.and(CurTrusted, ParentValidity.fpcOrdinal() == 0) && !state.$self.FForceCompleteChainValidationForTrusted)
                        Skip = true;
                    }
                    else if (!state.$self.FForceCompleteChainValidationForTrusted)
                      Skip = true;
                    // Any earlier step that left the parent at ordinal 2 skips the per-CA checks
                    // unless invalid certificates are to be validated anyway.
                    if (ParentValidity.fpcOrdinal() == 2 && !state.$self.FValidateInvalidCertificates)
                      Skip = true;
                    CAList.clear();
                    // No CA lookup is done for a self-signed certificate, nor for a trusted one
                    // unless complete chain validation is forced. A single null CA entry then
                    // stands in so the per-CA loop still runs once.
                    if (!state.CurrentCertificate.getSelfSigned() && !TSBBoolean.and(CurTrusted, !state.$self.FForceCompleteChainValidationForTrusted))
                    {
                      state.$self.getDefaultLogger().addLogEntry("Certificate is not self-signed, so looking for its CA(s)");
                      state.$self.findCA(Storage, state.CurrentCertificate, CAList);
                      Index = 0;
                      while (CAList.getCount() > Index)
                      {
                        // The handler may reject a found CA. The index advances only when the
                        // entry is kept, because removing an entry shifts the following ones down.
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
                        // Asks the handler for a CA. One that is supplied is kept in
                        // FCachedCACertificates as well as being used for this pairing.
                        TElX509Certificate[] NeededCA = {null};
                        state.$self.triggerCACertificateNeeded(state.CurrentCertificate, NeededCA);
                        if (NeededCA[0] != null)
                        {
                          state.$self.FCachedCACertificates.add(NeededCA[0], false);
                        }
                        // The entry is added even when the handler supplied nothing. The loop then
                        // runs once with a null CA and reports the missing CA with reason bit 32.
                        CAList.add(NeededCA[0], false, true);
                      }
                    }
                    else
                    {
                      CAList.add(null, false, false);
                      state.$self.getDefaultLogger().addLogEntry("Certificate is self-signed or trusted, no chain validation will be performed");
                    }
                    if (CAList.getCount() == 0)
                      state.$self.getDefaultLogger().addLogEntry("WARNING: Inconsistent state reached. CA list is empty while it shouldn't.");
                    TSBCertificateValidity[] ItemValidity = new TSBCertificateValidity[1];
                    int[] ItemReason = new int[1];
                    for (int CAIndex = 0, CAStop = (CAList.getCount() - 1); CAIndex <= CAStop; CAIndex++)
                    {
                      TElX509Certificate OrigCert = CAList.getEntries(CAIndex).getCertificate();
                      state.$self.getDefaultLogger().addLogEntry("Processing CA certificate " + SBStrUtils.intToStr(CAIndex + 1) + " of " + SBStrUtils.intToStr(CAList.getCount()) + " (" + SBCertValidator.getCertIdentifierForLogger(OrigCert) + ")");
                      state.$self.triggerBeforeValidation(state.CurrentCertificate, OrigCert);
                      state.$self.getDefaultLogger().certificateValidationBegin(state.CurrentCertificate, OrigCert, ParentValidity, ParentReason);
                      if (OrigCert != null)
                      {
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
                            // Bit 32 is the no-CA-found flag set in the branch below. It is
                            // cleared here because a CA is at hand for this pairing.
                            ItemReason[0] = ParentReason & ~32;
                            state.$self.getDefaultLogger().addLogEntry("Checking CA certificate extensions");
                            if (!$internalValidate$1847$validateCAExtensions(state, state.CurrentCertificate, OrigCert))
                            {
                              ItemValidity[0] = TSBCertificateValidity.cvInvalid;
                              ItemReason[0] = ItemReason[0] | 64;
                            }
                            else if (state.CurrentCertificate.validateWithCA(OrigCert))
                            {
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
                            ItemValidity[0] = TSBCertificateValidity.cvInvalid;
                            ItemReason[0] = ParentReason | 32;
                          }
                        }
                        else
                        {
                          state.$self.getDefaultLogger().addLogEntry("Certificate is self-signed and is a CA for itself");
                          OrigCert = state.CurrentCertificate;
                          // For a self-signed certificate, the CA's trust is simply the
                          // certificate's own trust.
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
                          // With implicit trust on, a self-signed result of ordinal 1 is promoted
                          // to cvOk. Only this self-signed branch does this, and it happens before
                          // the revocation check.
                          if (state.$self.FImplicitlyTrustSelfSignedCertificates && ItemValidity[0].fpcOrdinal() == 1)
                            ItemValidity[0] = TSBCertificateValidity.cvOk;
                        }
                        if (!(state.CurrentCertificate.getSelfSigned() && !state.$self.FForceRevocationCheckForRoot))
                        {
                          state.$self.getDefaultLogger().addLogEntry("Running revocation check");
                          TSBBoolean.assign(false).fpcDeepCopy(CRLUsed);
                          TSBBoolean.assign(false).fpcDeepCopy(OCSPUsed);
                          if (state.$self.FRevocationCheckPreference.fpcOrdinal() == 2)
                          {
                            state.$self.getDefaultLogger().addLogEntry("Revocation check preference: CRL and OCSP");
                            // Once an item is ordinal 2, further revocation lookups are skipped
                            // unless invalid certificates are to be validated anyway.
                            if (state.$self.getCheckCRL() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                              state.$self.performCRLCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, CRLUsed);
                            if (state.$self.getCheckOCSP() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                              state.$self.performOCSPCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, OCSPUsed);
                          }
                          else if (state.$self.FRevocationCheckPreference.fpcOrdinal() == 1)
                          {
                            state.$self.getDefaultLogger().addLogEntry("Revocation check preference: OCSP then CRL");
                            if (state.$self.getCheckOCSP() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                              state.$self.performOCSPCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, OCSPUsed);
                            // The CRL check runs as a fallback when OCSP was not used at all or
                            // when it set bit 256.
                            if (TSBBoolean.not(OCSPUsed) || (ItemReason[0] & 256) == 256)
                            {
                              state.$self.getDefaultLogger().addLogEntry("OCSP check was not possible or unsuccessful, proceeding with CRL check");
                              if (state.$self.getCheckCRL() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                                state.$self.performCRLCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, CRLUsed);
                            }
                          }
                          else if (state.$self.FRevocationCheckPreference.fpcOrdinal() == 0)
                          {
                            state.$self.getDefaultLogger().addLogEntry("Revocation check preference: CRL then OCSP");
                            if (state.$self.getCheckCRL() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                              state.$self.performCRLCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, CRLUsed);
                            // The OCSP check runs as a fallback when no CRL was used or when the
                            // CRL check set bit 128.
                            if (TSBBoolean.not(CRLUsed) || (ItemReason[0] & 128) == 128)
                            {
                              state.$self.getDefaultLogger().addLogEntry("CRL check was not possible or unsuccessful, proceeding with OCSP check");
                              if (state.$self.getCheckOCSP() && (ItemValidity[0].fpcOrdinal() != 2 || state.$self.FValidateInvalidCertificates))
                                state.$self.performOCSPCheck(Storage, state.CurrentCertificate, OrigCert, ValidationTime, CurResults.getValidationResults(EntryIndex).getValidationStack(), ItemValidity, ItemReason, OCSPUsed);
                            }
                          }
                          // This applies only when neither CRL nor OCSP is mandatory on its own
                          // but some revocation check is. The item becomes invalid when every
                          // method that was used reported its failure bit: 128 for CRL, 256 for
                          // OCSP.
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
                        // When the checks are skipped, the pairing takes the parent validity and
                        // reason unchanged.
                        ItemReason[0] = ParentReason;
                        ItemValidity[0] = ParentValidity;
                      }
                      // ContinueOnFailure makes every pairing count as valid for going on, so the
                      // tree is still walked past failed CAs.
                      TSBBoolean.assign(ItemValidity[0].fpcOrdinal() == 0 || ContinueOnFailure).fpcDeepCopy(ItemValid);
                      // A self-signed certificate is its own CA. OrigCert is reported as null from
                      // here on, so the logger, the handler and the subchain entry all see no
                      // separate CA.
                      if (state.CurrentCertificate == OrigCert)
                        OrigCert = null;
                      state.$self.getDefaultLogger().certificateValidationEnd(state.CurrentCertificate, OrigCert, ItemValidity[0], ItemReason[0]);
                      state.$self.triggerAfterValidation(state.CurrentCertificate, OrigCert, ItemValidity, ItemReason, ItemValid);
                      // Each subchain entry gets a copy of the current stack, which already holds
                      // the current certificate, so the next level can detect cycles.
                      Index = SubchainResults.add(OrigCert, ItemValidity[0], ItemReason[0], TSBBoolean.assign(TA), TSBBoolean.assign(ItemValid), true);
                      for (int i = 0, stop = (CurResults.getValidationResults(EntryIndex).getValidationStack().getCount() - 1); i <= stop; i++)
                        SubchainResults.getValidationResults(Index).getValidationStack().add_2(CurResults.getValidationResults(EntryIndex).getValidationStack().getItem(i));
                    }
                    tempValidity[0] = ParentValidity;
                    tempReason[0] = ParentReason;
                    // All CA pairings of this certificate are reduced to one result, and TA and
                    // Proceed are set for the level entry.
                    state.$self.filterResults(SubchainResults, state.CurrentCertificate, ContinueOnFailure, tempValidity, tempReason, TA, Proceed);
                    TSBCertificateValidity SubchainValidity = tempValidity[0];
                    int SubchainReason = tempReason[0];
                    CurLevelResults.add(state.CurrentCertificate, SubchainValidity, SubchainReason, TSBBoolean.assign(TA), TSBBoolean.assign(Proceed), false);
                    boolean TerminateOnInvalid = false;
                    if (SubchainValidity.fpcOrdinal() != 0)
                    {
                      int Strategy = state.$self.FCrossCertificationValidationStrategy.fpcOrdinal();
                      // Only strategy ordinals 1 and 3 end the whole validation at the first level
                      // that is not ordinal 0, and only when ContinueOnFailure is off.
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
                      state.$self.getDefaultLogger().addLogEntry("At least one CA certificate is trusted");
                      boolean StopAtTrusted = false;
                      // Stopping at a trusted certificate needs all three: complete chain
                      // validation not forced, ContinueOnFailure off, and strategy ordinal 0, 2 or
                      // 3. Otherwise the trusted result is only remembered in TrustedValidity.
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
                    // The after-processing handler may change both the subchain result and
                    // Proceed, so Stop is re-read from Proceed afterwards; a handler can end the
                    // walk early or let it go on.
                    TSBBoolean.assign(!Stop).fpcDeepCopy(Proceed);
                    tempValidity[0] = SubchainValidity;
                    tempReason[0] = SubchainReason;
                    state.$self.triggerAfterProcessing(state.CurrentCertificate, tempValidity, tempReason, Proceed);
                    FinalValidity = tempValidity[0];
                    FinalReason = tempReason[0];
                    Stop = TSBBoolean.not(Proceed);
                    if (state.$self.FCacheValidationResults)
                    {
                      state.$self.getDefaultLogger().addLogEntry("Adding certificate " + state.CurrentCertificate.getSubjectRDN().saveToDNString() + " to the interim cache");
                      // Per-certificate results go to the interim cache first; they reach the main
                      // cache only if the whole validation ends with ordinal 0, so a failed run
                      // never caches its partial results.
                      state.$self.addCertificateToInterimCache(InterimCache, state.CurrentCertificate, ValidationTime, FinalValidity, FinalReason);
                    }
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
                    state.$self.getCumulativeValidity(FinalValidity, FinalReason, CachedValidity[0], CachedReason[0], CachedValidity, CachedReason);
                    state.$self.getDefaultLogger().addLogEntry("Cumulative validity (current + cached) is " + state.$self.getDefaultLogger().getValidityString(CachedValidity[0]) + ", reason is " + state.$self.getDefaultLogger().getValidityReasonString(CachedReason[0]));
                    CurLevelResults.add(state.CurrentCertificate, CachedValidity[0], CachedReason[0], false, true, false);
                  }
                }
                else
                {
                  state.$self.getDefaultLogger().addLogEntry("Certificate entry found in the validation stack, indicating a cycle in the certificate chain (graph). Proceeding with this subchain will result in an infinite loop. Exiting with Storage Error/Failure sub-result.");
                  // A certificate met again on its own path is recorded as chain-unvalidated with
                  // reason 8192 and never expanded, which ends that branch of the tree.
                  CurLevelResults.add(state.CurrentCertificate, TSBCertificateValidity.cvChainUnvalidated, 8192, false, true, false);
                }
              }
              state.$self.getDefaultLogger().addLogEntry("Finished processing tree level #" + SBStrUtils.intToStr(state.CurrPathLen));
              state.$self.getDefaultLogger().addLogEntry("Generating cumulative 'per-level' results out of " + SBStrUtils.intToStr(CurLevelResults.getCount()) + " individual results");
              tempValidity[0] = FinalValidity;
              tempReason[0] = FinalReason;
              state.$self.filterResults(CurLevelResults, null, ContinueOnFailure, tempValidity, tempReason, TA, Proceed);
              FinalValidity = tempValidity[0];
              FinalReason = tempReason[0];
              state.$self.getDefaultLogger().addLogEntry("Level validity is " + state.$self.getDefaultLogger().getValidityString(FinalValidity) + ", reason is " + state.$self.getDefaultLogger().getValidityReasonString(FinalReason) + "; flagging that as interim final validity.");
              // On level 0 the only entry is the certificate being validated, so its level result
              // becomes the result. Deeper levels merge into it instead: an ordinal 0 result is
              // lowered to cvChainUnvalidated if the level is not ordinal 0, and the level's
              // reason bits are ORed in.
              if (state.CurrentCertificate == Certificate)
              {
                Validity[0] = FinalValidity;
                Reason[0] = FinalReason;
              }
              else
              {
                if ((Validity[0].fpcOrdinal() == 0) && (FinalValidity.fpcOrdinal() != 0))
                  Validity[0] = TSBCertificateValidity.cvChainUnvalidated;
                if (FinalReason != 0)
                  Reason[0] = Reason[0] | FinalReason;
              }
              if (!Stop)
              {
                // Swapping the lists reuses them. NextLevelResults is cleared at the top of the
                // loop, and the walk ends when a level yields no CA entries to check.
                state.CurrPathLen ++;
                state.$self.getDefaultLogger().addLogEntry("Proceeding to tree level #" + SBStrUtils.intToStr(state.CurrPathLen) + " with " + SBStrUtils.intToStr(NextLevelResults.getCount()) + " certificates");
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
            // A trusted intermediate that validated as ordinal 0 overrides the final result under
            // strategy ordinals 0, 2 or 3. Under the other strategies it does so only when the
            // final result is already ordinal 0 or 4.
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
              state.$self.addCertificateToCache(Certificate, ValidationTime, Validity[0], Reason[0]);
              // Only a fully successful validation lets the interim results into the main cache.
              if (Validity[0].fpcOrdinal() == 0)
              {
                state.$self.getDefaultLogger().addLogEntry("As the validation was successful, adding the contents of the interim cache to the main cache");
                state.$self.persistentiateInterimCache(InterimCache);
              }
            }
          }
          finally {
            // Both swapped lists are freed, whichever way the last swap left them.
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
          // A certificate already on the caller's stack is not validated again. Bit 8192 is added
          // to the caller's reason.
          Validity[0] = TSBCertificateValidity.cvChainUnvalidated;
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

}
