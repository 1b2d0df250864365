package ObnoRix.Base;

import java.util.ArrayList;
import java.util.Date;
import org.freepascal.rtl.system;

public class TElX509CertificateValidator extends TSBBaseObject {
	static int[] internalValidate$$533$validateAlgorithm$$1363$StrongAlgos;

	protected TSBCACertificateRetrievedEvent FOnCACertificateRetrieved = new TSBCACertificateRetrievedEvent();
	protected TSBCACertificateNeededEvent FOnCACertificateNeeded = new TSBCACertificateNeededEvent();
	protected TSBCACertificateFoundEvent FOnCACertificateFound = new TSBCACertificateFoundEvent();

	protected TSBAfterCRLUseEvent FOnAfterCRLUse = new TSBAfterCRLUseEvent();
	protected TSBAfterOCSPResponseUseEvent FOnAfterOCSPResponseUse = new TSBAfterOCSPResponseUseEvent();
	protected TSBOCSPResponseSignerValidEvent FOnOCSPResponseSignerValid = new TSBOCSPResponseSignerValidEvent();

	protected TSBCertificateValidatorCRLErrorEvent FOnCRLError = new TSBCertificateValidatorCRLErrorEvent();
	protected TSBCertificateValidatorOCSPErrorEvent FOnOCSPError = new TSBCertificateValidatorOCSPErrorEvent();
	protected TSBCertificateFoundInCacheEvent FOnCertificateFoundInCache = new TSBCertificateFoundInCacheEvent();
	protected Date FCurrentValidityMoment;
	protected int FValidationStart;

	protected TElMemoryCertStorage FChainCertificates = new TElMemoryCertStorage();
	protected TSBX509CrossCertificationValidationStrategy FCrossCertificationValidationStrategy;

	protected void triggerCACertificateRetrieved(TElX509Certificate Certificate, TSBGeneralName Name, String URL, TElX509Certificate ParentCertificate) {
		if(FOnCACertificateRetrieved.method.code != null) {
			FOnCACertificateRetrieved.invoke(this, Certificate, Name, URL, ParentCertificate);
		}

	}

	protected void triggerCACertificateNeeded(TElX509Certificate Certificate, TElX509Certificate[] ParentCertificate) {
		// The holder is cleared first, so with no handler assigned the caller always sees no
		// parent.
		ParentCertificate[0] = null;
		if(FOnCACertificateNeeded.method.code != null) {
			ParentCertificate[0] = FOnCACertificateNeeded.invoke(this, Certificate);
		}

	}

	protected boolean triggerCACertificateFound(TElX509Certificate Certificate, TElX509Certificate ParentCertificate, boolean Locally) {
		TSBBoolean Result = new TSBBoolean();
		TSBBoolean.assign(true).fpcDeepCopy(Result);
		if(FOnCACertificateFound.method.code != null) {
			FOnCACertificateFound.invoke(this, Certificate, ParentCertificate, Locally, Result);
		}
		// This defaults to true, so a handler can only veto the found parent. Without a handler,
		// every parent is accepted.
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

	protected boolean triggerCertificateFoundInCache(TElX509Certificate Certificate, TSBCertificateValidity Validity, int Reason) {
		TSBBoolean Done = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(Done);
		if(FOnCertificateFoundInCache.method.code != null) {
			FOnCertificateFoundInCache.invoke(this, Certificate, Validity, Reason, Done);
		}
		// The result is inverted: true means go on processing. That holds when no handler is
		// assigned or the handler left Done false.
		return !TSBBoolean.assign(Done);
	}

	/**
	 * This validates at the current time, with no extra chain storage and invalid chains not
	 * allowed.
	 */
	public final void validate(TElX509Certificate Certificate, TElX509CertificateValidateResult Result) throws ClassNotFoundException {
		final Date dNow;

		dNow = new Date();
		validate(Certificate, (TElCustomCertStorage) null, false, dNow, Result);
	}

	public final void validate(TElX509Certificate Certificate, TElCustomCertStorage Chain, boolean AllowInvalidChain, Date ValidityMoment, TElX509CertificateValidateResult Result) throws ClassNotFoundException {
		ArrayList CRLs;
		TSBCertificateValidity[] iLastValidity = new TSBCertificateValidity[1];
		int[] iLastReason;
		final int iSeed = 0;

		// The moment is kept on the instance before internalValidate runs. Like the chain storage
		// and the start tick, it is overwritten by every call, so these fields reflect only the
		// latest run.
		FCurrentValidityMoment = ValidityMoment;
		if(getUseSystemStorages()) {
			initializeWinStorages();
		}
		// SEEDING RANDOM GENERATOR
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		Result.Validity = TSBCertificateValidity.cvOk;
		Result.Reason = 0;
		// The chain store is per run, so certificates collected by an earlier validate call are
		// dropped here.
		FChainCertificates.clear();
		clearUsedValidationInfo();
		FValidationStart = (int)(SBUtils.getTickCount());
		// internalValidate reports through these one-element holders. They start at cvOk and
		// reason 0 and are copied back into Result afterwards.
		system.fpc_initialize_array_object(iLastValidity, iSeed, TSBCertificateValidity.cvOk);
		iLastValidity[0] = Result.Validity;
		iLastReason = new int[1];
		iLastReason[0] = Result.Reason;
		CRLs = null;
		internalValidate(Certificate, Chain, AllowInvalidChain, ValidityMoment, CRLs, iLastValidity, iLastReason);
		Result.Validity = iLastValidity[0];
		Result.Reason = iLastReason[0];
	}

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
					// Entries with a null certificate are skipped. Each copied entry also gets
					// every item of its validation stack, in the original order.
					iAdded = MainList.add(ChainList.getValidationResults(iDest).getCertificate(), ChainList.getValidationResults(iDest).getValidity(), ChainList.getValidationResults(iDest).getReason(), ChainList.getValidationResults(iDest).getTrusted(), ChainList.getValidationResults(iDest).getDoContinue(), true);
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
		// Strategy ordinal 3 with at least one result takes the first result as is and does no
		// pruning. An empty list always goes through this branch.
		if((Results.getCount() < 1) || (getCrossCertificationValidationStrategy().fpcOrdinal() != 3)) {
			if(Results.getCount() == 0) {
				// These values last only when the strategy ordinal is 3. Under ordinals 0, 1 and 2
				// the branches below overwrite them, and with all counters at zero the result
				// becomes cvStorageError with reason 0.
				iLastValidity[0] = TSBCertificateValidity.cvChainUnvalidated;
				iLastReason[0] = 32;
			}
			// clear stats
			iRes = -1;
			// This runs for ordinals 0 to 4, matching the five slots of the counter arrays.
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
					iReasons[Results.getValidationResults(iRes).getValidity().fpcOrdinal()] = iReasons[Results.getValidationResults(iRes).getValidity().fpcOrdinal()] + Results.getValidationResults(iRes).getReason();
					// Only the first trusted result with ordinal 0 is remembered. It replaces the
					// cumulative outcome below only when that outcome is also ordinal 0.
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
			if((iRes == 0) || (iRes == 2)) {
				// Optimistic merge. Any result with ordinal 0 gives cvOk. Failing that, ordinal 2
				// gives cvInvalid, then 1 gives cvSelfSigned, then 4 gives cvChainUnvalidated. If
				// none of these occur, the result is cvStorageError.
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
				// The reason is the sum of reasons over every result in the chosen validity
				// bucket. For example, two Ok results with reasons 0 and 4 give 4.
				iLastReason[0] = iReasons[iLastValidity[0].fpcOrdinal()];
				if(!AllowInvalidChain) {
					// remove all invalid CAs
					i = 0;
					// The index advances only when nothing is removed, because remove shifts the
					// later entries down.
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
				// Pessimistic merge. Any invalid result wins, and cvOk is chosen only when nothing
				// else was counted. With no results at all it falls through to cvStorageError.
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
				// Under this strategy, any non-Ok outcome drops every entry unless
				// AllowInvalidChain is set, so no CA is followed further.
				if(iLastValidity[0].fpcOrdinal() != 0) {
					if(!AllowInvalidChain) {
						Results.clear();
					}
				}
			}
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
			iLastValidity[0] = Results.getValidationResults(0).getValidity();
			iLastReason[0] = Results.getValidationResults(0).getReason();
			TSBBoolean.assign(Results.getValidationResults(0).getTrusted()).fpcDeepCopy(Trusted);
			TSBBoolean.assign(Results.getValidationResults(0).getDoContinue()).fpcDeepCopy(DoContinue);
			sLocationText[0] = "";
			system.fpc_unicodestr_concat_multi(sLocationText, new String[]{"Cumulative validity for this set of results is ", getDefaultLogger().getValidityString(iLastValidity[0]), ", reason: ", getDefaultLogger().getValidityReasonString(iLastReason[0]), ", trusted: ", SBCertValidator.boolToStr(TSBBoolean.assign(Trusted), true), ", continuing: ", SBCertValidator.boolToStr(TSBBoolean.assign(DoContinue), true)});
			getDefaultLogger().addLogEntry(sLocationText[0]);
		}
	}

	protected final void getCumulativeValidity(TSBCertificateValidity Validity1, int Reason1, TSBCertificateValidity Validity2, int Reason2, TSBCertificateValidity[] iLastValidity, int[] iLastReason) {
		// Ordinal 2 dominates. When the inputs differ, an ordinal-3 or ordinal-0 side yields to
		// the other side. Any remaining ordinal 4 gives cvChainUnvalidated, and otherwise
		// Validity1 is kept.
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
		// Reasons are added, not merged by validity. For example, reasons 4 and 32 give 36.
		iLastReason[0] = Reason1 + Reason2;
	}

	public static final boolean $internalValidate$1847$validateAlgorithm($SBCertValidator$$_fpc_nestedvars$533 Context, TElX509Certificate Certificate) {
		int SigAlg;
		int i;
		boolean iLastValidateAlgorithm;

		// Check if signature hash algorithm is among the strong ones
		SigAlg = Context.CurrentCertificate.getSignatureAlgorithmIdentifier().getSignatureHashAlgorithm();
		iLastValidateAlgorithm = false;
		i = -1;
		// This scans exactly indexes 0 to 19 and stops at the first match, so StrongAlgos must
		// hold at least 20 entries.
		do {
			i++;
			// The table entry is widened as an unsigned 32-bit value before it is compared with
			// the int SigAlg, so only entries from 0 to 2^31-1 can ever match.
			if(SigAlg == (internalValidate$$533$validateAlgorithm$$1363$StrongAlgos[i] & 4294967295L)) {
				iLastValidateAlgorithm = true;
				break;
			}
		} while(i < 19);
		return iLastValidateAlgorithm;
	}

	public static final boolean $internalValidate$1847$validateCAExtensions($SBCertValidator$$_fpc_nestedvars$533 Context, TElX509Certificate CurrentCertificate, TElX509Certificate ParentCertificate) {
		boolean iLastValidateCAExtensions;
		iLastValidateCAExtensions = true;

		// Only the low byte of the version is compared. Parents below version 3 skip this check
		// entirely.
		if(!Context.$self.getIgnoreCABasicConstraints() && ((ParentCertificate.getVersion() & 255) >= 3)) {
			// PathLenConstraint -1 means no limit. A limit of 0 with CurrPathLen 1 fails, while a
			// limit of 1 with CurrPathLen 1 passes.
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
				if((CurrentCertificate.getExtensions().getIncluded() & 64) != 64) {
					// AltName is stored in the shared Context. When the current certificate lacks
					// the flag tested with 64, areNamesAcceptable receives null.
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
			// A parent without the flag tested with 4 passes this check.
			if(((ParentCertificate.getVersion() & 255) >= 3) && ((ParentCertificate.getExtensions().getIncluded() & 4) == 4)) {
				if(!ParentCertificate.getExtensions().getKeyUsage().getKeyCertSign()) {
					// The parent certificate is not allowed to sign certificates
					Context.$self.getDefaultLogger().addLogEntry("Key usage is violated");
					iLastValidateCAExtensions = false;
				}
			}
		}
		// All three checks run and log independently. The result is false if any one of them
		// failed.
		return iLastValidateCAExtensions;
	}
}
