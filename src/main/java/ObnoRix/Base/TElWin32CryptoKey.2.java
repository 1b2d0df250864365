package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElWin32CryptoKey extends TElCustomCryptoKey 
{

	protected int FAlgorithm;
	protected byte[] FValue;
	protected byte[] FIV;
	protected JNI.Pointer FCertContext;
	protected long FHandle;
	protected long FProv;
	protected long FCNGKeyHandle;
	protected long FCachedProv; 
	protected long FCachedAESProv; 
	protected int FCachedKeySpec;
	protected long FCachedCNGKeyHandle;
	protected boolean FReleaseProv;
	protected boolean FReleaseContainer;
	protected String FContName;
	protected String FUserContName;
	protected String FUserProvName;
	protected boolean FDoPersistentiate;
	protected byte[] FPrivateKeyBlob;
	protected byte[] FPublicKeyBlob;
	protected boolean FRawPublicKey;
	protected boolean FGeneratedPrivateKey;
	protected boolean FImportedPrivateKey;
	protected byte[] FSignaturePIN;
	protected byte[] FKeyExchangePIN;
	protected TElECDomainParameters FECDomainParameters;
	protected boolean FECPublicKey;
	protected boolean FECSecretKey;
	protected byte[] FECQX;
	protected byte[] FECQY;
	protected byte[] FECD;

	@Override
	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	@Override
	public int getMode()
	{
		throw new EElWin32CryptoProviderError(88066, "Feature not available");
	}

	@Override
	public void setMode(int value)
	{
		throw new EElWin32CryptoProviderError(88066, "Feature not available");
	}

	@Override
	public byte[] getIV()
	{
		return FIV;
	}

	@Override
	public void setIV(byte[] value)
	{
		// The IV reaches the CryptoAPI key only when a handle exists and the IV is at least 8
		// bytes. Shorter or empty values are still stored in FIV.
		if (FHandle != 0 && (value != null ? value.length : 0) >= 8)
		{
			JNI.Pointer FIVPointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(value));
			try 
			{
				SBWinCrypt.cryptSetKeyParam(FHandle, SBCryptoProvWin32.KP_IV, FIVPointer, 0);
			} 
			finally
			{
				FIVPointer.free();
			}
		}
		this.FIV = SBUtils.cloneArray(value);
	}

	@Override
	public byte[] getValue()
	{
		return FValue;
	}

	@Override
	public void setValue(byte[] value)
	{
		this.FValue = SBUtils.cloneArray(value);
	}

	protected final void setProvPIN(long hProv, int infoType, byte[] newValue)
	{
		byte[] fpcLength = new byte[0];
		// Copies the PIN into a buffer one byte longer and zero-terminates it, so a 4-byte PIN
		// becomes a 5-byte buffer.
		fpcLength = (byte[]) system.fpc_setlength_dynarr_generic(fpcLength, new byte[(newValue != null ? newValue.length : 0) + 1], false, true);
		SBUtils.sbMove(newValue, 0, fpcLength, 0, newValue != null ? newValue.length : 0);
		fpcLength[(fpcLength != null ? fpcLength.length : 0) - 1] = 0;
		JNI.Pointer fpcLengthPointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(fpcLength));
		try 
		{
			SBWinCrypt.cryptSetProvParam(hProv, infoType, fpcLengthPointer, 0);
		} 
		finally
		{
			fpcLengthPointer.free();
		}
	}

	protected final boolean isCNGKey()
	{
		// A key counts as CNG only when both the provider and the CNG key handle are set.
		return FProv != 0 && FCNGKeyHandle != 0;
	}

	protected final boolean cachedIsCNGKey()
	{
		return FCachedProv != 0 && FCachedCNGKeyHandle != 0;
	}

	protected final void setProvPINs(long hProv)
	{
		// PINs are set only when non-empty, key-exchange PIN first.
		if ((FKeyExchangePIN != null ? FKeyExchangePIN.length : 0) > 0)
		{
			// PP_KEYEXCHANGE_PIN
			setProvPIN(hProv, 32, FKeyExchangePIN);
		}
		if ((FSignaturePIN != null ? FSignaturePIN.length : 0) > 0)
		{
			// PP_SIGNATURE_PIN
			setProvPIN(hProv, 33, FSignaturePIN);
		}
	}

	@Override
	public void reset()
	{
		if (FCertContext != null)
		{
			SBWinCrypt.certFreeCertificateContext(FCertContext);
			FCertContext = null;
		}
		if (FHandle != 0)
		{
			// The key handle is destroyed before its provider context is released.
			SBWinCrypt.cryptDestroyKey(FHandle);
			FHandle = 0;
		}
		if (FProv != 0)
		{
			if (FReleaseProv)
			{
				// isCNGKey() depends on FCNGKeyHandle still being non-zero, so FProv has to be
				// released before the CNG handle is freed below.
				if (!isCNGKey())
				{
					SBWinCrypt.cryptReleaseContext(FProv, 0);
				}
				else
				{
					SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(FProv);
				}
			}
			FProv = 0;
		}
		if (FCNGKeyHandle != 0)
		{
			SBWinCrypt.nCryptFreeObject(FCNGKeyHandle);
			FCNGKeyHandle = 0;
		}
		// Cached providers are released whatever FReleaseProv says.
		if (FCachedProv != 0)
		{
			if (!cachedIsCNGKey())
			{
				SBWinCrypt.cryptReleaseContext(FCachedProv, 0);
			}
			else
			{
				SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(FCachedProv);
			}
			FCachedProv = 0;
		}
		if (FCachedCNGKeyHandle != 0)
		{
			SBWinCrypt.nCryptFreeObject(FCachedCNGKeyHandle);
			FCachedCNGKeyHandle = 0;
		}
		if (FCachedAESProv != 0)
		{
			SBWinCrypt.cryptReleaseContext(FCachedAESProv, 0);
			FCachedAESProv = 0;
		}
		FCachedKeySpec = 0;
		// This must run before FContName is cleared below, or the container name is lost.
		if (FReleaseContainer && (FContName == null ? 0 : FContName.length()) > 0)
		{
			destroyPrivateKeyContainer();
		}
		FContName = "";
		FUserContName = "";
		FUserProvName = "";
		FPrivateKeyBlob = new byte[0];
		FPublicKeyBlob = new byte[0];
		FRawPublicKey = false;
		FAlgorithm = 32767;
		FCertContext = null;
		FHandle = 0;
		FProv = 0;
		FImportedPrivateKey = false;
		FGeneratedPrivateKey = false;
		FDoPersistentiate = false;
		FKeyExchangePIN = new byte[0];
		FSignaturePIN = new byte[0];
		// FECDomainParameters must be non-null here.
		FECDomainParameters.reset();
		FECPublicKey = false;
		FECSecretKey = false;
		FECQX = new byte[0];
		FECQY = new byte[0];
		FECD = new byte[0];
	}

	protected final void generateRSAKeyPair(int keySize, TElCPParameters params)
	{
		TElWin32ProviderInfo providerInfo = null;
		boolean keyWasGenerated = false;

		int I;
		String ContainerName;
		String ProviderName;
		TElWin32CryptoProviderOptions Options;
		long k;
		int gkFlags;

		// reset() clears the user container and provider names, so they are saved first.
		ContainerName = FUserContName;
		ProviderName = FUserProvName;

		reset();

		// RSA
		FAlgorithm = 29697;

		providerInfo = null;
		boolean supported = false;
		// Picks the first provider that supports RSA and, in FIPS mode, is also FIPS compliant.
		for (I = 0; I < ((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount(); I++)
		{
			providerInfo = (TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(I);
			if ((!((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode || providerInfo.FFIPSCompliant)
				&& providerInfo.isAlgorithmSupported(29697, 0, 0, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode))
			{
				supported = true;
				break;
			}
		}

		if (!supported)
		{
			throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", 29697);
		}

		providerInfo = substituteRSAProviderIfNeeded(providerInfo, keySize);

		if ((ProviderName == null ? 0 : ProviderName.length()) == 0)
		{
			ProviderName = providerInfo.FProviderName;
		}

		createPrivateKeyContainer(providerInfo.FProviderType, ProviderName, ContainerName, false);

		k = 0;
		keyWasGenerated = false;
		// The key size goes into the upper 16 bits of the CryptGenKey flags: 2048 becomes
		// 0x08000000, which ORed with CRYPT_EXPORTABLE gives 0x08000001.
		gkFlags = (keySize & 0xFFFF) << 16;

		try
		{
			Options = (TElWin32CryptoProviderOptions)FCryptoProvider.getOptions();

			long[] handle = new long[]{k};
			// 9216 = CALG_RSA_SIGN, 1 = CRYPT_EXPORTABLE
			keyWasGenerated = SBWinCrypt.cryptGenKey(FProv, 9216, 1 | gkFlags, handle);
			k = handle[0];
			if (!keyWasGenerated)
			{
				I = SBWinCrypt.getLastError();
				throw new EElWin32CryptoProviderError(88265, I, "Win32 error: %d", I);
			}

			loadPrivateKeyFromKey(FProv, k, false);

			// Clearing these flags means reset() will neither release FProv nor destroy the
			// freshly created container.
			FReleaseProv = false;
			FReleaseContainer = false;

			importRSAPrivateKey(FPrivateKeyBlob, 0, (FPrivateKeyBlob != null ? FPrivateKeyBlob.length : 0), true, false, Options.FGenerateExportablePrivateKeys);

			FGeneratedPrivateKey = true;
			FRawPublicKey = true;

			if (Options.FGenerateExportablePrivateKeys)
			{
				loadPrivateKeyFromKey(FProv, FHandle, false);
			}
			loadPublicKeyFromKey(FProv, FHandle);
			refreshPublicKeyValues();
		}
		finally
		{
			// The container is destroyed only when CryptGenKey failed. A failure after generation,
			// such as during import or export, leaves the container in place.
			if (!keyWasGenerated)
			{
				destroyPrivateKeyContainer();
			}
		}
	}

	@Override
	public void generate(int keySize,TElCPParameters parameters,TSBProgressFunc progressFunc,TObject userData)
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());

		if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
		{
			// reset() sets FAlgorithm to 32767, so the symmetric algorithm is kept and restored.
			int algorithm = FAlgorithm;
			reset();
			FAlgorithm = algorithm;
			byte[] fpcLength = new byte[0];
			// keySize is in bits, so 128 gives 16 bytes. A size that is not a multiple of 8 is
			// truncated: 129 also gives 16.
			fpcLength = (byte[]) system.fpc_setlength_dynarr_generic(FValue, new byte[keySize >>> 3], false, true);
			FValue = fpcLength;
			SBRandom.sbRndGenerate(fpcLength, 0, fpcLength != null ? fpcLength.length : 0);
		}
		else
			if (FAlgorithm != 29697)
			{
				throw new EElWin32CryptoProviderError(88066, "Feature not available");
			}
			else
			{
				generateRSAKeyPair(keySize, parameters);
			}
	}

	@Override
	public void changeAlgorithm(int newAlgorithm)
	{
		throw new EElWin32CryptoProviderError(88066, "Feature not available");
	}

	protected final TElWin32ProviderInfo substituteRSAProviderIfNeeded(TElWin32ProviderInfo aProviderInfo, int aKeySize)
	{
		TElWin32ProviderInfo result = null;
		boolean allow = false;
		int I;

		result = aProviderInfo;
		// Substitution applies only to keys over 1024 bits with the enhanced CSP enabled and
		// either forcing or auto-selection on.
		if ((aKeySize > 1024) && (((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FForceEnhancedCSPForLongKeys || ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FAutoSelectEnhancedCSP) && ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FUseEnhancedCSP)
		{
			// provider type 1 = PROV_RSA_FULL
			if (aProviderInfo.FProviderType == 1 && system.fpc_unicodestr_compare_equal(aProviderInfo.FProviderName, "Microsoft Base Cryptographic Provider v1.0") == 0)
				{
					// When auto-selection is on, the force option is ignored.
					if (!((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FAutoSelectEnhancedCSP)
					{
						allow = ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FForceEnhancedCSPForLongKeys;
					}
					else
					{
						// auto-selection: only on OS major version 6 or later
						int osVersion = 0;
						JNI.OSVERSIONINFO osvi = new JNI.OSVERSIONINFO();
						osvi.dwOSVersionInfoSize = osvi.getSize();
						JNI.Pointer osviStructPointer = osvi.getPointer();
						if (!JNI.getVersionEx(osviStructPointer))
						{
							osVersion = 0;
						}
						else
						{
							osvi.deserialize(osviStructPointer);
							osVersion = osvi.dwMajorVersion;
						}
						// XOR with 0x80000000 makes this an unsigned comparison. If GetVersionEx
						// fails, osVersion is 0, so auto-selection never substitutes the provider.
						allow = (osVersion ^ 0x80000000) >= (6 ^ 0x80000000);
					}

					if (allow)
					{
						{
							// If the enhanced provider is not listed, the base provider passed in
							// is returned unchanged.
							for (I = 0; I < ((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount(); I++)
							{
								if (((TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(I)).FProviderType == 1 && system.fpc_unicodestr_compare_equal(((TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(I)).FProviderName, "Microsoft Enhanced Cryptographic Provider v1.0") == 0)
								{

									result = (TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(I);
									return result;
								}
							}
						}
					}
				}
		}

		return result;
	}

	@Override
	public void importPublic(byte[] persistentBlob,int index,int blobSize,TElCPParameters parameters)
	{
		byte[] fpcLength = new byte[0];
		// Exactly blobSize bytes starting at index are kept as the public key blob, before any
		// existing handles are freed.
		fpcLength = (byte[]) system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobSize], false, true);
		FPublicKeyBlob = fpcLength;
		SBUtils.sbMove(persistentBlob, index, fpcLength, 0, fpcLength != null ? fpcLength.length : 0);

		if (FHandle != 0)
		{
			SBWinCrypt.cryptDestroyKey(FHandle);
			FHandle = 0;
		}
		if (FProv != 0 && FReleaseProv)
		{
			SBWinCrypt.cryptReleaseContext(FProv, 0);
		}
		FProv = 0;
		if (FReleaseContainer && (FContName == null ? 0 : FContName.length()) > 0)
		{
			destroyPrivateKeyContainer();
		}

		FImportedPrivateKey = false;
		FGeneratedPrivateKey = false;

		switch (FAlgorithm)
		{
			case 29697:
				importRSAPublicKey(persistentBlob, index, blobSize);
				break;
			default:
				if (SBCryptoProvWin32.isECAlgorithm(FAlgorithm))
				{
					// For EC algorithms, the public blob is stored as the EC Q property.
					setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), FPublicKeyBlob);
				}
				break;
		}

		refreshPublicKeyValues();
	}

	@Override
	public void importSecret(byte[] persistentBlob,int index,int blobSize,TElCPParameters parameters)
	{
		int algorithm = 0;
		byte[] value = new byte[0];
		byte[] iv = new byte[0];

		try
		{
			value = SBUtils.emptyArray();
			iv = SBUtils.emptyArray();

			if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
			{
				// internalImportPublic also yields the algorithm, key value and IV stored below.
				int[] algorithmRef = new int[]{algorithm};
				byte[][] valueRef = new byte[][]{value};
				byte[][] ivRef = new byte[][]{iv};
				internalImportPublic(persistentBlob, index, blobSize, algorithmRef, valueRef, ivRef);
				algorithm = algorithmRef[0];
				value = valueRef[0];
				iv = ivRef[0];

				FAlgorithm = algorithm;
				setValue(value);
				setIV(iv);
			}
			else
			{
				byte[] fpcLength = new byte[0];
				// Keeps the private key blob before the current handle and provider are dropped.
				fpcLength = (byte[]) system.fpc_setlength_dynarr_generic(FPrivateKeyBlob, new byte[blobSize], false, true);
				FPrivateKeyBlob = fpcLength;
				SBUtils.sbMove(persistentBlob, index, fpcLength, 0, fpcLength != null ? fpcLength.length : 0);

				if (FHandle != 0)
				{
					SBWinCrypt.cryptDestroyKey(FHandle);
					FHandle = 0;
				}
				if (FProv != 0 && FReleaseProv)
				{
					SBWinCrypt.cryptReleaseContext(FProv, 0);
				}
				FProv = 0;
				if (FReleaseContainer && (FContName == null ? 0 : FContName.length()) > 0)
				{
					destroyPrivateKeyContainer();
				}

				switch (FAlgorithm)
				{
					case 29697:
						importRSAPrivateKey(persistentBlob, index, blobSize, false, false, false);
						break;
					case 29698:
						importDSAPrivateKey(persistentBlob, index, blobSize);
						break;
				}

				FImportedPrivateKey = true;
			}
		}
		finally
		{
			// The temporary value and IV arrays are released even if the import throws.
			SBUtils.releaseArrays(new byte[][]{value}, new byte[][]{iv});
		}
	}
}
