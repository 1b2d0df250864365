package ObnoRix.Base;

// Crypto key held by the Win32 CryptoAPI or CNG providers: deep copy, comparison
// of algorithm-specific key material and the persistence flag.
class TElWin32CryptoKey extends TElCustomCryptoKey
{
	protected int FAlgorithm;
	protected String FContName;
	protected byte[] FDSAG;
	protected byte[] FDSAP;
	protected byte[] FDSAQ;
	protected byte[] FDSAY;
	protected boolean FDoPersistentiate;
	protected byte[] FECD;
	protected byte[] FECQX;
	protected byte[] FECQY;
	protected boolean FGeneratedPrivateKey;
	protected byte[] FIV;
	protected boolean FImportedPrivateKey;
	protected byte[] FKeyExchangePIN;
	protected byte[] FPrivateKeyBlob;
	protected String FProvName;
	protected int FProvType;
	protected byte[] FPublicKeyBlob;
	protected byte[] FRSAE;
	protected byte[] FRSAM;
	protected boolean FRawPublicKey;
	protected byte[] FSignaturePIN;
	protected String FUserContName;
	protected String FUserProvName;
	protected byte[] FValue;
	protected JNI.Pointer FCertContext; // PCCERT_CONTEXT
	protected long FHandle; // HCRYPTKEY   a handle to a key.
	protected long FProv; // HCRYPTPROV   a handle to container which hold the key.
	/**
	 * When true, this key holds a reference on FProv that it must release. clone keeps this rule
	 * for the copy.
	 */
	protected boolean FReleaseProv;
	protected boolean FReleaseContainer;
	protected long FCachedProv; // HCRYPTPROV
	protected long FCachedAESProv; // HCRYPTPROV
	protected int FCachedKeySpec; // DWORD
	protected long FCachedCNGKeyHandle; // NCRYPT_KEY_HANDLE cached CNG key handle
	protected long FCNGKeyHandle; // NCRYPT_KEY_HANDLE  a handle to a key contained in a CNG storage provider
	protected TElECDomainParameters FECDomainParameters;

	@Override
	public TElCustomCryptoKey clone(TElCPParameters CryptoParameters) {
		// A one-element array serves as the out parameter for the duplicated handle.
		long[] CloneHandle = new long[]{0};
		TElCustomCryptoKey Result;
		// The provider is expected to return a TElWin32CryptoKey. Every cast below depends on
		// that.
		Result = getCryptoProvider().createKey(FAlgorithm, 0, CryptoParameters);
		((TElWin32CryptoKey)Result).FPrivateKeyBlob = SBUtils.cloneArray(FPrivateKeyBlob);
		((TElWin32CryptoKey)Result).FPublicKeyBlob = SBUtils.cloneArray(FPublicKeyBlob);
		((TElWin32CryptoKey)Result).FRawPublicKey = FRawPublicKey;
		((TElWin32CryptoKey)Result).FRSAM = SBUtils.cloneArray(FRSAM);
		((TElWin32CryptoKey)Result).FRSAE = SBUtils.cloneArray(FRSAE);
		((TElWin32CryptoKey)Result).FDSAP = SBUtils.cloneArray(FDSAP);
		((TElWin32CryptoKey)Result).FDSAQ = SBUtils.cloneArray(FDSAQ);
		((TElWin32CryptoKey)Result).FDSAG = SBUtils.cloneArray(FDSAG);
		((TElWin32CryptoKey)Result).FDSAY = SBUtils.cloneArray(FDSAY);
		if (SBCryptoProvWin32.isECAlgorithm(FAlgorithm)) {
			// For EC algorithms FECDomainParameters must be non-null, here and in equals.
			byte[] TempArr = FECDomainParameters.getCurveOID();
			// An empty or null OID is not copied. Such curves go through the
			// parameter-by-parameter branch below.
			if ((TempArr != null ? TempArr.length : 0) > 0)
				((TElWin32CryptoKey)Result).FECDomainParameters.setCurveOID(SBUtils.cloneArray(FECDomainParameters.getCurveOID()));

			// a curve without an OID is copied parameter by parameter
			if (FECDomainParameters.getCurve() == 25088)
			{
				byte[] TempArr2 = FECDomainParameters.getCurveOID();
				if ((TempArr2 != null ? TempArr2.length : 0) == 0)
				{
					((TElWin32CryptoKey)Result).FECDomainParameters.setField(FECDomainParameters.getField());
					((TElWin32CryptoKey)Result).FECDomainParameters.setFieldType(FECDomainParameters.getFieldType());
					// For any field type other than 24577, the M and K1 to K3 parameters are
					// copied. For 24577 only P is copied.
					if (FECDomainParameters.getFieldType() != 24577) {
						((TElWin32CryptoKey)Result).FECDomainParameters.setM(FECDomainParameters.getM());
						((TElWin32CryptoKey)Result).FECDomainParameters.setK1(FECDomainParameters.getK1());
						((TElWin32CryptoKey)Result).FECDomainParameters.setK2(FECDomainParameters.getK2());
						((TElWin32CryptoKey)Result).FECDomainParameters.setK3(FECDomainParameters.getK3());
					} else
						((TElWin32CryptoKey)Result).FECDomainParameters.setP(SBUtils.cloneArray(FECDomainParameters.getP()));
					((TElWin32CryptoKey)Result).FECDomainParameters.setA(SBUtils.cloneArray(FECDomainParameters.getA()));
					((TElWin32CryptoKey)Result).FECDomainParameters.setB(SBUtils.cloneArray(FECDomainParameters.getB()));
					((TElWin32CryptoKey)Result).FECDomainParameters.setN(SBUtils.cloneArray(FECDomainParameters.getN()));
					((TElWin32CryptoKey)Result).FECDomainParameters.setX(SBUtils.cloneArray(FECDomainParameters.getX()));
					((TElWin32CryptoKey)Result).FECDomainParameters.setY(SBUtils.cloneArray(FECDomainParameters.getY()));
					((TElWin32CryptoKey)Result).FECDomainParameters.setH(FECDomainParameters.getH());
					((TElWin32CryptoKey)Result).FECDomainParameters.setSeed(SBUtils.cloneArray(FECDomainParameters.getSeed()));
				}
			}
		}

		// The certificate context is duplicated, not shared, and reaches the clone through a key
		// property.
		if (FCertContext != null)
			Result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_CERTCONTEXT), SBCryptoProvUtils.getBufferFromPointer(SBWinCrypt.certDuplicateCertificateContext(FCertContext).getValue()));
		if (FHandle != 0) {
			// The clone gets its own key handle, so destroying one key's handle leaves the other
			// usable.
			SBWinCrypt.cryptDuplicateKey(FHandle, 0, 0, CloneHandle);
			((TElWin32CryptoKey)Result).FHandle = CloneHandle[0];
		}

		if (FProv != 0) {
			((TElWin32CryptoKey)Result).FProv = FProv;
			((TElWin32CryptoKey)Result).FReleaseProv = FReleaseProv;
			((TElWin32CryptoKey)Result).FCNGKeyHandle = FCNGKeyHandle;
			// The clone adds its own reference only when this key holds one, so each copy can
			// release FProv independently. Otherwise both keys share the provider without owning
			// it.
			if (FReleaseProv) {
				if (!isCNGKey())
					SBWinCrypt.cryptContextAddRef(FProv, 0, 0);
				else {

					// A CNG key needs its storage-provider reference and its key handle
					// duplicated, because the clone may free them separately from this key.
					SBCryptoProvWin32.cngCryptoProviderHandleManager().cngStorageProviderAddRef(FProv);

					((TElWin32CryptoKey)Result).FCNGKeyHandle = SBCryptoProvWin32.duplicateCNGKeyHandle(FCNGKeyHandle);
					// A zero handle means duplication failed. The clone is not returned in that
					// case.
					if (((TElWin32CryptoKey)Result).FCNGKeyHandle == 0)
						throw new EElWin32CryptoProviderError(88093,
							"Failed to clone CNG key handle");
				}
			}
		}

		// Both copies release the cached provider, so the reference is added through the CryptoAPI
		// or the CNG manager, whichever matches the clone's key kind.
		if (FCachedProv != 0) {
			if (!((TElWin32CryptoKey)Result).isCNGKey()) {
				((TElWin32CryptoKey)Result).FCachedProv = FCachedProv;
				SBWinCrypt.cryptContextAddRef(FCachedProv, 0, 0);
			} else {
				((TElWin32CryptoKey)Result).FCachedProv = FCachedProv;
				SBCryptoProvWin32.cngCryptoProviderHandleManager().cngStorageProviderAddRef(FCachedProv);
			}
			((TElWin32CryptoKey)Result).FCachedKeySpec = FCachedKeySpec;
		}

		if (FCachedAESProv != 0)	{
			((TElWin32CryptoKey)Result).FCachedAESProv = FCachedAESProv;
			// The cached AES provider is always a CryptoAPI context, whatever the key kind.
			SBWinCrypt.cryptContextAddRef(FCachedAESProv, 0, 0);
		}

		if (FCachedCNGKeyHandle != 0)	{
			((TElWin32CryptoKey)Result).FCachedCNGKeyHandle = SBCryptoProvWin32.duplicateCNGKeyHandle(FCachedCNGKeyHandle);
			if (((TElWin32CryptoKey)Result).FCachedCNGKeyHandle == 0)
				throw new EElWin32CryptoProviderError(88093,
					"Failed to clone CNG key handle");
		}

		((TElWin32CryptoKey)Result).FValue = SBUtils.cloneArray(FValue);
		((TElWin32CryptoKey)Result).FIV = SBUtils.cloneArray(FIV);
		((TElWin32CryptoKey)Result).FProvType = FProvType;
		((TElWin32CryptoKey)Result).FProvName = FProvName;
		((TElWin32CryptoKey)Result).FContName = FContName;
		((TElWin32CryptoKey)Result).FUserContName = FUserContName;
		((TElWin32CryptoKey)Result).FUserProvName = FUserProvName;
		((TElWin32CryptoKey)Result).FReleaseContainer = false;
		((TElWin32CryptoKey)Result).FImportedPrivateKey = FImportedPrivateKey;
		((TElWin32CryptoKey)Result).FGeneratedPrivateKey = FGeneratedPrivateKey;
		((TElWin32CryptoKey)Result).FDoPersistentiate = FDoPersistentiate;
		((TElWin32CryptoKey)Result).FKeyExchangePIN = SBUtils.cloneArray(FKeyExchangePIN);
		((TElWin32CryptoKey)Result).FSignaturePIN = SBUtils.cloneArray(FSignaturePIN);
		return Result;
	}

	@Override
	public boolean equals(TElCustomCryptoKey OpponentKey, boolean DoCompareIsSecret, TElCPParameters CryptoParameters) {
		boolean Result;
		byte[] TempArr1;
		byte[] TempArr2;
		Result = false;
		// Keys of different algorithms are unequal, and they are never checked for exportability.
		if (OpponentKey.getAlgorithm() != getAlgorithm())
			return Result;

		// A secret key that cannot be exported makes comparison impossible, so this throws instead
		// of returning false. It runs only after the algorithms are found to match.
		if (OpponentKey.getIsSecret() && !OpponentKey.getIsExportable() || getIsSecret() && !getIsExportable())
			throw new EElWin32CryptoProviderError(88107,
				"Failed to export secret key");

		// every property is read from the keys, even after an earlier one already differs
		if (getAlgorithm() == 29697) {
			// RSA
			Result = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) == getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) && OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null) == getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null);
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
			// Lengths are compared first, so compareMem never reads past either array. A null
			// property counts as length 0.
			Result = Result && (TempArr1 != null ? TempArr1.length : 0) == (FRSAM != null ? FRSAM.length : 0) && SBUtils.compareMem(FRSAM, 0, TempArr1, 0, FRSAM != null ? FRSAM.length : 0);
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
			Result = Result && (TempArr1 != null ? TempArr1.length : 0) == (FRSAE != null ? FRSAE.length : 0) && SBUtils.compareMem(FRSAE, 0, TempArr1, 0, FRSAE != null ? FRSAE.length : 0);
			// The private exponent is read through getKeyProp on both keys, not from a field of
			// this key.
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			TempArr2 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			Result = Result && (TempArr1 != null ? TempArr1.length : 0) == (TempArr2 != null ? TempArr2.length : 0) && SBUtils.compareMem(TempArr2, 0, TempArr1, 0, TempArr2 != null ? TempArr2.length : 0);
		} else if (getAlgorithm() == 29698) {
			// DSA
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
			// Result is assigned here rather than ANDed, so this comparison starts the DSA chain.
			Result = (TempArr1 != null ? TempArr1.length : 0) == (FDSAP != null ? FDSAP.length : 0) && SBUtils.compareMem(FDSAP, 0, TempArr1, 0, FDSAP != null ? FDSAP.length : 0);
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
			Result = Result && (TempArr1 != null ? TempArr1.length : 0) == (FDSAQ != null ? FDSAQ.length : 0) && SBUtils.compareMem(FDSAQ, 0, TempArr1, 0, FDSAQ != null ? FDSAQ.length : 0);
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
			Result = Result && (TempArr1 != null ? TempArr1.length : 0) == (FDSAG != null ? FDSAG.length : 0) && SBUtils.compareMem(FDSAG, 0, TempArr1, 0, FDSAG != null ? FDSAG.length : 0);
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
			TempArr2 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
			Result = Result && (TempArr1 != null ? TempArr1.length : 0) == (TempArr2 != null ? TempArr2.length : 0) && SBUtils.compareMem(TempArr2, 0, TempArr1, 0, TempArr2 != null ? TempArr2.length : 0);
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
			Result = Result && (TempArr1 != null ? TempArr1.length : 0) == (FDSAY != null ? FDSAY.length : 0) && SBUtils.compareMem(FDSAY, 0, TempArr1, 0, FDSAY != null ? FDSAY.length : 0);
		} else if (SBCryptoProvWin32.isECAlgorithm(FAlgorithm)) {
			// Public values come from this key's fields and the opponent's properties, so both
			// keys must expose the same layout for a match.
			Result = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null) == getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECDomainParameters.getP() != null ? FECDomainParameters.getP().length : 0) && SBUtils.compareMem(FECDomainParameters.getP(), 0, TempArr2, 0, FECDomainParameters.getP() != null ? FECDomainParameters.getP().length : 0);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECDomainParameters.getA() != null ? FECDomainParameters.getA().length : 0) && SBUtils.compareMem(FECDomainParameters.getA(), 0, TempArr2, 0, FECDomainParameters.getA() != null ? FECDomainParameters.getA().length : 0);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECDomainParameters.getB() != null ? FECDomainParameters.getB().length : 0) && SBUtils.compareMem(FECDomainParameters.getB(), 0, TempArr2, 0, FECDomainParameters.getB() != null ? FECDomainParameters.getB().length : 0);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECDomainParameters.getN() != null ? FECDomainParameters.getN().length : 0) && SBUtils.compareMem(FECDomainParameters.getN(), 0, TempArr2, 0, FECDomainParameters.getN() != null ? FECDomainParameters.getN().length : 0);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECDomainParameters.getX() != null ? FECDomainParameters.getX().length : 0) && SBUtils.compareMem(FECDomainParameters.getX(), 0, TempArr2, 0, FECDomainParameters.getX() != null ? FECDomainParameters.getX().length : 0);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECDomainParameters.getY() != null ? FECDomainParameters.getY().length : 0) && SBUtils.compareMem(FECDomainParameters.getY(), 0, TempArr2, 0, FECDomainParameters.getY() != null ? FECDomainParameters.getY().length : 0);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECD != null ? FECD.length : 0) && SBUtils.compareMem(FECD, 0, TempArr2, 0, FECD != null ? FECD.length : 0);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECQX != null ? FECQX.length : 0) && SBUtils.compareMem(FECQX, 0, TempArr2, 0, FECQX != null ? FECQX.length : 0);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECQY != null ? FECQY.length : 0) && SBUtils.compareMem(FECQY, 0, TempArr2, 0, FECQY != null ? FECQY.length : 0);
		}

		// Algorithms other than RSA, DSA and EC always compare as unequal.
		return Result;
	}

	@Override
	public void persistentiate(TElCPParameters CryptoParameters)	{
		// Only the flag is set here. clone carries it over to the copy.
		FDoPersistentiate = true;
	}

} // TElWin32CryptoKey
