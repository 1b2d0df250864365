package ObnoRix.Base;
import org.freepascal.rtl.system;

class TElWin32CryptoKey extends TElCustomCryptoKey
{
	protected int FAlgorithm;

	protected JNI.Pointer FCertContext;
	protected String FProvName;
	protected String FContName;

	protected long FHandle;

	protected long FProv;
	protected boolean FReleaseProv;
	protected boolean FReleaseContainer;


	protected long FCachedProv;
	protected long FCachedAESProv;

	protected int FCachedKeySpec;

	protected long FCachedCNGKeyHandle;
	protected long FCNGKeyHandle;

	protected String FUserProvName;
	protected String FUserContName;
	protected byte[] FSignaturePIN;
	protected byte[] FKeyExchangePIN;

	protected boolean FSecCriticalDisposed;
	protected byte[] FPublicKeyBlob;
	protected byte[] FPrivateKeyBlob;
	protected int FLastKeySpec;
	protected int FLastPubKeySpec;

	protected boolean FRawPublicKey;

	protected int FHashAlgorithm;
	protected int FProvType;
	protected byte[] FRSAM;
	protected byte[] FRSAE;

	protected byte[] FDSAP;
	protected byte[] FDSAQ;
	protected byte[] FDSAG;
	protected byte[] FDSAY;

	protected byte[] FValue;
	protected byte[] FIV;

	protected byte[] FECQ;
	protected byte[] FECD;
	protected byte[] FECQX;
	protected byte[] FECQY;
	protected TElECDomainParameters FECDomainParameters;
	protected boolean FECPublicKey;
	protected boolean FECSecretKey;

	protected boolean FECStrictKeyValidation;
	protected boolean FECHybridPoints;

	protected boolean FECCompressPoints;

	protected boolean FDoPersistentiate;

	protected boolean FImportedPrivateKey;
	protected boolean FGeneratedPrivateKey;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Reads the key provider info from the certificate; a provider type of 0 selects CNG, anything
	 * else CryptoAPI. With fast set, nothing is opened and prov and handle stay as passed, so true
	 * only means the info could be read. On a CNG success the caller owns both the key handle and
	 * the storage provider; on a CryptoAPI success it owns only the context in prov. Non-empty
	 * user container and provider names take precedence over those in the certificate.
	 */
	protected final boolean acquireCertificateContext(long[] prov, long[] handle, boolean fast)
	{
		boolean result;
		JNI.CRYPT_KEY_PROV_INFO keyProv;
		JNI.Pointer res;
		int[] resLen;

		ULONG_PTR_Ref createdProv = new ULONG_PTR_Ref();
		long[] createdKey;
		int status;
		result = false;
		if (FCertContext != null)
		{
			res = JNI.Pointer.getNull();
			resLen = new int[] { 0 };
			// property 2 is the key provider info; the first call only queries its size
			JNI.certGetCertificateContextProperty(FCertContext, 2, res, resLen);
			res = JNI.Pointer.getInstance(resLen[0]);
			try
			{
				resLen = new int[] { resLen[0] };
				if (SBWinCrypt.certGetCertificateContextProperty(FCertContext, 2, res, resLen))
				{
					keyProv = new JNI.CRYPT_KEY_PROV_INFO();
					keyProv.deserialize(res);

					if (keyProv.dwProvType == 0) // CNG 
					{
						if (!fast)
						{
							status = SBCryptoProvWin32.cngCryptoProviderHandleManager().openCNGStorageProvider(createdProv, keyProv.pwszProvName, 0);
							if (status == 0)
							{
								prov[0] = createdProv.Value;

								createdKey = new long[] { handle[0] };
								status = SBWinCrypt.nCryptOpenKey(prov[0], createdKey, keyProv.pwszContainerName, 0, keyProv.dwFlags);
								handle[0] = createdKey[0];

								if (status == 0)
								{
									setProvPINs(prov[0]);
									result = true;
								}
								else
								{
									// If the key cannot be opened, the provider is freed and prov
									// is reset to 0, so the caller never receives a provider
									// without its key.
									SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(prov[0]);
									prov[0] = 0;
								}
							}
						}
						else
						{
							result = true;
						}
					}
					else
					{
						String cName;
						if ((FUserContName == null ? 0 : FUserContName.length()) != 0)
						{
							cName = FUserContName;
						}
						else
						{
							cName = keyProv.pwszContainerName;
						}
						String pName;
						if ((FUserProvName == null ? 0 : FUserProvName.length()) != 0)
						{
							pName = FUserProvName;
						}
						else
						{
							pName = keyProv.pwszProvName;
						}

						if (!fast)
						{
							createdKey = new long[] { prov[0] };
							result = SBWinCrypt.cryptAcquireContext(createdKey, cName, pName, keyProv.dwProvType, keyProv.dwFlags);
							prov[0] = createdKey[0];

							if (result)
							{
								setProvPINs(prov[0]);
							}
						}
						else
						{
							result = true;
						}

						FLastKeySpec = keyProv.dwKeySpec;
					}
				}
			}
			finally
			{
				res.free(); res = null;
			}

		}
		ResultExpression:
		{
			return result;
		}
	}

	/**
	 * Same lookup as acquireCertificateContext, but it always opens a type 24 provider under the
	 * default name, keeping only the container. FLastKeySpec is updated even when the acquisition
	 * fails.
	 */
	protected final boolean acquireCertificateContextAES(long[] prov)
	{
		boolean result;
		JNI.CRYPT_KEY_PROV_INFO keyProv;
		String cName;
		String pName;
		long[] createdKey;
		JNI.Pointer res;
		int[] resLen;


		result = false;
		if (FCertContext != null)
		{
			res = JNI.Pointer.getNull();
			resLen = new int[] { 0 };
			// property 2 is the key provider info; the first call only queries its size
			JNI.certGetCertificateContextProperty(FCertContext, 2, res, resLen);
			res = JNI.Pointer.getInstance(resLen[0]);
			try
			{
				resLen = new int[] { resLen[0] };
				if (SBWinCrypt.certGetCertificateContextProperty(FCertContext, 2, res, resLen))
				{
					keyProv = new JNI.CRYPT_KEY_PROV_INFO();
					keyProv.deserialize(res);

					if ((FUserContName == null ? 0 : FUserContName.length()) != 0)
					{
						cName = FUserContName;
					}
					else
					{
						cName = keyProv.pwszContainerName;
					}
					if ((FUserProvName == null ? 0 : FUserProvName.length()) != 0)
					{
						pName = FUserProvName;
					}
					else
					{
						pName = keyProv.pwszProvName;
					}

					// provider type 24 is the RSA/AES provider, opened with its default name
					createdKey = new long[] { prov[0] };
					result = SBWinCrypt.cryptAcquireContext(createdKey, cName, "", 24, keyProv.dwFlags);
					prov[0] = createdKey[0];

					FLastKeySpec = keyProv.dwKeySpec;

					if (result)
					{
						setProvPINs(prov[0]);
					}
				}
			}
			finally
			{
				res.free(); res = null;
			}

		}
		ResultExpression:
		{
			return result;
		}
	}

	/**
	 * Opens the FContName container with provider type 24 and flags 0; the key spec is fixed at 2
	 * because no certificate supplies one.
	 */
	protected final boolean acquireKeyContextAES(long[] prov)
	{
		boolean result;
		long[] createdKey;

		createdKey = new long[] { prov[0] };
		result = SBWinCrypt.cryptAcquireContext(createdKey, FContName, "", 24, 0);
		prov[0] = createdKey[0];

		FLastKeySpec = 2;

		if (result)
		{
			setProvPINs(prov[0]);
		}

		ResultExpression:
		{
			return result;
		}
	}

	/**
	 * Opens the certificate's provider with flags 0 instead of the stored flags. It records
	 * FLastPubKeySpec so that FLastKeySpec stays untouched.
	 */
	protected final boolean acquireCertificateContextPub(long[] prov)
	{
		boolean result;
		JNI.CRYPT_KEY_PROV_INFO keyProv;
		String cName;
		String pName;
		long[] createdKey;
		JNI.Pointer res;
		int[] resLen;


		result = false;
		if (FCertContext != null)
		{
			res = JNI.Pointer.getNull();
			resLen = new int[] { 0 };
			// property 2 is the key provider info; the first call only queries its size
			JNI.certGetCertificateContextProperty(FCertContext, 2, res, resLen);
			res = JNI.Pointer.getInstance(resLen[0]);
			try
			{
				resLen = new int[] { resLen[0] };
				if (SBWinCrypt.certGetCertificateContextProperty(FCertContext, 2, res, resLen))
				{
					keyProv = new JNI.CRYPT_KEY_PROV_INFO();
					keyProv.deserialize(res);

					if ((FUserContName == null ? 0 : FUserContName.length()) != 0)
					{
						cName = FUserContName;
					}
					else
					{
						cName = keyProv.pwszContainerName;
					}
					if ((FUserProvName == null ? 0 : FUserProvName.length()) != 0)
					{
						pName = FUserProvName;
					}
					else
					{
						pName = keyProv.pwszProvName;
					}

					createdKey = new long[] { prov[0] };
					result = SBWinCrypt.cryptAcquireContext(createdKey, cName, pName, keyProv.dwProvType, 0);
					prov[0] = createdKey[0];

					FLastPubKeySpec = keyProv.dwKeySpec;

					if (result)
					{
						setProvPINs(prov[0]);
					}
				}
			}
			finally
			{
				res.free(); res = null;
			}

		}
		ResultExpression:
		{
			return result;
		}
	}

	/**
	 * key is cleared first, so a result of 0 marks a CryptoAPI context and a non-zero value marks
	 * a CNG key. With caching on, the first successful open is stored in the cache and given one
	 * extra reference that the cache keeps. Every later call returns the cached handles plus a new
	 * reference, so each caller releases exactly once. A zero prov is never cached.
	 */
	protected final boolean obtainCertificateContext(long[] prov, int[] keySpec, long[] key, boolean skipContainerAcquisition, boolean contextCachingEnabled)
	{
		boolean result;

		key[0] = 0;

		result = true;
		if (!skipContainerAcquisition && contextCachingEnabled)
		{
			if (FCachedProv == 0)
			{
				result = acquireCertificateContext(prov, key, skipContainerAcquisition);
				if (result && (prov[0] != 0))
				{
					keySpec[0] = FLastKeySpec;
					FCachedProv = prov[0];
					FCachedCNGKeyHandle = key[0];
					// The extra reference is taken through the API that matches the kind of handle
					// held.
					if (!cachedIsCNGKey())
					{
						SBWinCrypt.cryptContextAddRef(prov[0], 0L, 0);
					}
					else
					{
						SBCryptoProvWin32.cngCryptoProviderHandleManager().cngStorageProviderAddRef(prov[0]);
					}
					FCachedKeySpec = FLastKeySpec;
				}
			}
			else
			{
				prov[0] = FCachedProv;
				keySpec[0] = FCachedKeySpec;
				if (!cachedIsCNGKey())
				{
					SBWinCrypt.cryptContextAddRef(prov[0], 0L, 0);
				}
				else
				{
					key[0] = FCachedCNGKeyHandle;
					SBCryptoProvWin32.cngCryptoProviderHandleManager().cngStorageProviderAddRef(prov[0]);
				}
			}
		}
		else
		{
			result = acquireCertificateContext(prov, key, skipContainerAcquisition);
			if (result)
			{
				keySpec[0] = FLastKeySpec;
			}
		}
		ResultExpression:
		{
			return result;
		}
	}

	/**
	 * Caching is on only when the provider is a TElWin32CryptoProvider and its options enable
	 * FCacheKeyContexts. Any other provider turns it off.
	 */
	protected final boolean isContextCachingEnabled()
	{
		return (!(this.FCryptoProvider instanceof TElWin32CryptoProvider))? false : ((TElWin32CryptoProviderOptions)((TElWin32CryptoProvider)this.FCryptoProvider).getOptions()).FCacheKeyContexts;
	}

	public TElWin32CryptoKey(TElCustomCryptoProvider provider)
	{
		super(provider);
		FCertContext = null;
		FHandle = 0L;
		FProv = 0L;
		FReleaseProv = true;
		FReleaseContainer = false;
		FCachedProv = 0L;
		FCachedAESProv = 0L;
		FCachedKeySpec = 0;
		FCachedCNGKeyHandle = 0L;
		FCNGKeyHandle = 0L;
		FSecCriticalDisposed = false;
		FECDomainParameters = new TElECDomainParameters();
		// FECDomainParameters already exists when reset() runs.
		reset();
	}

	public void Destroy()
	{
		// reset() runs while FECDomainParameters is still allocated, which is freed only
		// afterwards.
		reset();
		{
			// The one-element array lets freeAndNil write the cleared reference back into the
			// field.
			Object[] oo = new Object[]{FECDomainParameters};
			SBUtils.freeAndNil(oo);
			FECDomainParameters = (TElECDomainParameters)oo[0];
		}
		super.Destroy();
	}

	public boolean getIsPublic()
	{
		boolean result;
		// Non-EC keys always report public; an EC key reports public only when its public point is
		// flagged or a CNG key handle is held.
		result = !SBCryptoProvWin32.isECAlgorithm(FAlgorithm) || FECPublicKey || (FCNGKeyHandle != 0);
		ResultExpression:
		{
			return result;
		}
	}

	/**
	 * Without a certificate: a CryptoAPI key in a named container counts as secret only if it was
	 * imported or generated here. A CNG key counts as secret if its usage allows signing or
	 * decryption, and a failed property read gives false. With a certificate, the fast acquisition
	 * opens nothing and prov stays 0, so the result is true whenever the certificate carries
	 * provider info.
	 */
	public boolean getIsSecret()
	{
		boolean result;
		long prov;
		long key;
		long[] paramKey;
		long[] paramHandle;
		long[] userKey;
		byte[] bb;
		int dwLength;
		int status;
		JNI.Pointer res;
		int[] length;
		byte[] bki;


		result = false;
		bb = new byte[0];
		if (FCertContext == null)
		{
			if (FHandle != 0)
			{
				if ((FContName == null ? 0 : FContName.length()) > 0)
				{
					result = FImportedPrivateKey || FGeneratedPrivateKey;
					ResultExpression:
					{
						return result;
					}
				}
			}
			if (FCNGKeyHandle != 0)
			{

				result = true;
				bki = (byte[])system.fpc_setlength_dynarr_generic(bb, new byte[4], false, true);
				length = new int[] { 0 };
				res = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(bki));
				try
				{
					status = SBWinCrypt.nCryptGetProperty(FCNGKeyHandle, "Key Usage", res, 4, length, 0);
				}
				finally
				{
					res.free(); res = null;
				}
				// the key is private if it may be used for signing (2) or decryption (1)
				dwLength = SBUtils.getDWordLEFromByteArray(bki, 0);
				if (status == 0)
				{
					if ((dwLength & 2) != 2)
					{
						if ((dwLength & 1) != 1)
						{
							result = false;
						}
					}
				}
				else
				{
					result = false;
				}
			}
			ResultExpression:
			{
				return result;
			}
		}
		paramKey = new long[] { 0 };
		paramHandle = new long[] { 0 };

		if (acquireCertificateContext(paramKey, paramHandle, true))
		{
			result = true;
			prov = paramKey[0];
			key = paramHandle[0];
			if (prov != 0)
			{
				if (key != 0)
				{
					SBWinCrypt.nCryptFreeObject(key);
					SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(prov);
				}
				else
				{
					try
					{
						// look for the signature key (2) first, then for the exchange key (1)
						userKey = new long[] { 0 };
						if (!SBWinCrypt.cryptGetUserKey(prov, 2, userKey))
						{
							if (!SBWinCrypt.cryptGetUserKey(prov, 1, userKey))
							{
								result = false;
							}
						}
						if (result)
						{
							SBWinCrypt.cryptDestroyKey(userKey[0]);
						}
					}
					finally
					{
						SBWinCrypt.cryptReleaseContext(prov, 0);
					}
				}
			}
		}
		ResultExpression:
		{
			return result;
		}
	}

	public boolean getIsExportable()
	{
		boolean result;


		// A private key blob that is already held is enough; otherwise the result of
		// loadPrivateKeyFromWin32(true) decides.
		result = ((FPrivateKeyBlob == null ? 0 : FPrivateKeyBlob.length)) > 0;
		if (!result)
		{
			result = loadPrivateKeyFromWin32(true);
		}
		ResultExpression:
		{
			return result;
		}
	}

	/**
	 * Checks run in order: symmetric key, then loaded public blob, then the certificate key, then
	 * FHandle. Every handle opened here is released before returning.
	 */
	public int getBits()
	{
		int result;
		long prov;
		byte[] bb;
		long key;
		long[] paramKey;
		int[] paramKeySpec;
		long[] paramHandle;
		long[] userKey;
		boolean found;
		JNI.Pointer res;
		int[] length;


		result = 0;
		bb = new byte[0];
		try
		{
			if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
			{

				if (FHandle != 0)
				{
					bb = (byte[])system.fpc_setlength_dynarr_generic(bb, new byte[4], false, true);
					res = JNI.Pointer.getInstance(bb);
					length = new int[] { 4 };
					try
					{
						// parameter 9 is the key length
						found = SBWinCrypt.cryptGetKeyParam(FHandle, 9, res, length, 0);
					}
					finally
					{
						res.free(); res = null;
					}
					if (!found)
					{
						// Falls back to the raw key length, for example 16 bytes of FValue gives
						// 128 bits.
						result = ((FValue == null ? 0 : FValue.length)) << 3;
					}
					else
					{
						// Little-endian DWORD: bytes 00 08 00 00 give 2048.
						result = (bb[0] & 0xFF) | ((bb[1] & 0xFF) << 8) | ((bb[2] & 0xFF) << 16) | ((bb[3] & 0xFF) << 24);
					}

				}
				else
				{
					result = ((FValue == null ? 0 : FValue.length)) << 3;
				}
				ResultExpression:
				{
					return result;
				}
			}
			if (((FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length)) > 0)
			{
				if (FAlgorithm == 29697) // RSA
				{
					// Modulus length in bits, for example a 256-byte modulus gives 2048.
					// Algorithms not handled in these branches give 0.
					result = ((FRSAM == null ? 0 : FRSAM.length)) << 3;
				}
				else
				{
					if (FAlgorithm == 29698) // DSA
					{
						result = ((FDSAP == null ? 0 : FDSAP.length)) << 3;
					}
					else
					{
						if (SBCryptoProvWin32.isECAlgorithm(FAlgorithm))
						{
							result = FECDomainParameters.getSubgroupBits();
						}
					}
				}
				ResultExpression:
				{
					return result;
				}
			}
			// A certificate-backed key, or one without its own container and handle, is measured
			// through the certificate context.
			if ((((FContName == null ? 0 : FContName.length())) <= 0) || FHandle == 0)
			{
				paramKey = new long[] { 0 };
				paramKeySpec = new int[] { 0 };
				paramHandle = new long[] { 0 };

				if (!obtainCertificateContext(paramKey, paramKeySpec, paramHandle, false, isContextCachingEnabled()))
				{
					result = 0;
				}
				else
				{
					prov = paramKey[0];
					key = paramHandle[0];
					if (key != 0)
					{
						res = JNI.Pointer.getInstance(4);
						length = new int[] { 4 };
						try
						{
							if (SBWinCrypt.nCryptGetProperty(key, SBCryptoProvWin32.NCRYPT_LENGTH_PROPERTY, res, 4, length, 0) == 0)
							{
								bb = res.getContent();
								result = (bb[0] & 0xFF) | ((bb[1] & 0xFF) << 8) | ((bb[2] & 0xFF) << 16) | ((bb[3] & 0xFF) << 24);
							}
							else
							{
								result = 0;
							}
						}
						finally
						{
							res.free(); res = null;
						}
						SBWinCrypt.nCryptFreeObject(key);
						SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(prov);
					}
					else
					{
						try
						{
							// look for the signature key (2) first, then for the exchange key (1)
							userKey = new long[] { 0 };
							found = SBWinCrypt.cryptGetUserKey(prov, 2, userKey);
							if (!found)
							{
								found = SBWinCrypt.cryptGetUserKey(prov, 1, userKey);
							}
							if (!found)
							{
								result = 0;
							}
							else
							{
								bb = (byte[])system.fpc_setlength_dynarr_generic(bb, new byte[4], false, true);
								res = JNI.Pointer.getInstance(bb);
								length = new int[] { 4 };
								try
								{
									SBWinCrypt.cryptGetKeyParam(userKey[0], 9, res, length, 0);
								}
								finally
								{
									res.free(); res = null;
								}

								result = (bb[0] & 0xFF) | ((bb[1] & 0xFF) << 8) | ((bb[2] & 0xFF) << 16) | ((bb[3] & 0xFF) << 24);
								SBWinCrypt.cryptDestroyKey(userKey[0]);
							}
						}
						finally
						{
							// Only a context that was actually opened is released.
							if (prov != 0)
							{
								SBWinCrypt.cryptReleaseContext(prov, 0);
							}
						}
					}
				}
				ResultExpression:
				{
					return result;
				}
			}
			// Here FHandle is non-zero and belongs to a named container.
			bb = (byte[])system.fpc_setlength_dynarr_generic(bb, new byte[4], false, true);
			res = JNI.Pointer.getInstance(bb);
			length = new int[] { 4 };
			try
			{
				SBWinCrypt.cryptGetKeyParam(FHandle, 9, res, length, 0);
			}
			finally
			{
				res.free(); res = null;
			}

			result = (bb[0] & 0xFF) | ((bb[1] & 0xFF) << 8) | ((bb[2] & 0xFF) << 16) | ((bb[3] & 0xFF) << 24);
			ResultExpression:
			{
				return result;
			}
		}
		finally
		{
			// wipe the local buffer
			SBUtils.releaseArray(new byte[][] { bb }, 0);
		}
	}
}
