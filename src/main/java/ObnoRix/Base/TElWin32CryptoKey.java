/*
 * Wraps one key held either in a Windows CryptoAPI provider context, as a CNG key handle, or only
 * as Java arrays for symmetric keys. It also keeps the decoded public numbers next to the native
 * handles: RSA modulus and exponent, DSA parameters, and EC domain and point. A key gets its
 * native form through one of four paths: a blob import, RSA generation, a certificate context set
 * through setKeyProp, or property-by-property assignment. Each path opens or creates a provider
 * context, converts the key into the platform key blob format and imports it, leaving the result
 * in FHandle. Contexts opened from a certificate can be cached and handed out with an added
 * reference each time, so every holder releases its own. reset is the shared teardown that frees
 * native handles in a fixed order, deletes a temporary container when one is owned, and clears
 * names, blobs, flags, PINs and EC state so the next import starts clean.
 */
package ObnoRix.Base;
import org.freepascal.rtl.system;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Crypto key held by the Win32 CryptoAPI or CNG providers. The key object is backed by a CryptoAPI
 * key handle (FHandle) in a provider context (FProv); FReleaseProv and FReleaseContainer record
 * whether this object owns the provider handle, the context and the key container it refers to and
 * must release them. It keeps the RSA modulus and public exponent alongside the native key handle
 * and provider context, and the PINs and the DSA and EC material given so far; its properties can
 * be set one by one by name through setKeyProp. Deep copy, comparison of algorithm-specific key
 * material and the persistence flag are handled here too.
 */
class TElWin32CryptoKey extends TElCustomCryptoKey
{
	/**
	 * Algorithm identifier that steers most branches below: 29697 is RSA and 29698 is DSA per the
	 * comments further down, while the symmetric and EC ranges are tested through SBConstants and
	 * SBCryptoProvWin32. reset sets it to 32767, so any path that calls reset must assign the
	 * algorithm again afterwards.
	 */
	protected int FAlgorithm;

	/**
	 * Native certificate context set through setKeyProp. When it is non-null, the key's container
	 * and provider are located from the certificate's key provider info property. The context is
	 * owned: reset frees it, and clone hands the copy a duplicate.
	 */
	protected JNI.Pointer FCertContext; // PCCERT_CONTEXT
	/**
	 * Provider name recorded by createPrivateKeyContainer and cleared by
	 * destroyPrivateKeyContainer. Together with FContName and FProvType it identifies the
	 * container to delete.
	 */
	protected String FProvName;
	/**
	 * Non-empty only while this object has a container it created. reset and the import paths test
	 * its length before calling destroyPrivateKeyContainer, and getIsSecret and getBits use it to
	 * decide whether FHandle belongs to an own container.
	 */
	protected String FContName;

	/**
	 * Destroyed by reset, clearSecret, and every import before a new key replaces it, so at most
	 * one native key is held at a time.
	 */
	protected long FHandle; // HCRYPTKEY   a handle to a key.

	protected long FProv; // HCRYPTPROV   a handle to container which hold the key.
	/**
	 * When false, the provider in FProv is borrowed and is only forgotten on reset, never
	 * released. generateRSAKeyPair and acquireKeyObject set it to false, while the import paths
	 * set it to true.
	 */
	protected boolean FReleaseProv;
	/**
	 * Set by createPrivateKeyContainer. While it is true and FContName is non-empty, reset and the
	 * imports delete the container, unless persistentiate was called first.
	 */
	protected boolean FReleaseContainer;


	/**
	 * Provider kept open across calls to obtainCertificateContext when context caching is on. The
	 * cache holds one reference of its own, which reset drops.
	 */
	protected long FCachedProv; // HCRYPTPROV
	/**
	 * Cached context for the AES-type provider. Its only uses in this file are PIN updates,
	 * release in reset and destroyPrivateKeyContainer, and an added reference in clone.
	 */
	protected long FCachedAESProv; // HCRYPTPROV

	protected int FCachedKeySpec; // DWORD

	/**
	 * Key handle paired with FCachedProv when the cached provider is a CNG storage provider. Its
	 * presence is what makes cachedIsCNGKey true.
	 */
	protected long FCachedCNGKeyHandle; // NCRYPT_KEY_HANDLE cached CNG key handle
	/**
	 * When non-zero together with FProv, isCNGKey selects the CNG release path for FProv, so this
	 * field must still be set while FProv is released.
	 */
	protected long FCNGKeyHandle; // NCRYPT_KEY_HANDLE  a handle to a key contained in a CNG storage provider

	/**
	 * User-chosen provider and container names set through setKeyProp. When non-empty, they
	 * override the names stored on the certificate and are used for new containers.
	 */
	protected String FUserProvName;
	protected String FUserContName;
	/**
	 * PINs set through setKeyProp. setProvPINs applies them to each provider context this class
	 * acquires, and clone copies them.
	 */
	protected byte[] FSignaturePIN;
	protected byte[] FKeyExchangePIN;

	protected boolean FSecCriticalDisposed;
	/**
	 * Public and private key material in parsed blob form. exportPublic and exportSecret copy
	 * these arrays out, and getIsExportable treats a non-empty private blob as proof of
	 * exportability.
	 */
	protected byte[] FPublicKeyBlob;
	protected byte[] FPrivateKeyBlob;
	/**
	 * Key spec recorded by the acquire methods from the certificate's key provider info.
	 * obtainCertificateContext copies it into its keySpec output and into the cache.
	 */
	protected int FLastKeySpec;
	protected int FLastPubKeySpec;

	/**
	 * Passed to SBRSA.decodePublicKey to choose between its two public key encodings when
	 * refreshPublicKeyValues re-reads FPublicKeyBlob.
	 */
	protected boolean FRawPublicKey;

	/**
	 * Set from an OID in setKeyProp and turned back into an OID by getKeyProp.
	 */
	protected int FHashAlgorithm;
	protected int FProvType;
	/**
	 * RSA modulus and public exponent, filled by the RSA imports and by refreshPublicKeyValues.
	 * getBits derives the RSA size from the modulus length.
	 */
	protected byte[] FRSAM;
	protected byte[] FRSAE;

	/**
	 * DSA domain parameters and public value, stored after trimParam. updateDSAPublicKey imports
	 * them as a native public key once all four are non-empty.
	 */
	protected byte[] FDSAP;
	protected byte[] FDSAQ;
	protected byte[] FDSAG;
	protected byte[] FDSAY;

	/**
	 * Raw symmetric key bytes and IV. acquireKeyObject builds the native key from them.
	 */
	protected byte[] FValue;
	protected byte[] FIV;

	/**
	 * EC point in encoded form (FECQ, used as a cache), private scalar, and point coordinates.
	 * FECPublicKey and FECSecretKey record whether the coordinates and the scalar are present.
	 */
	protected byte[] FECQ;
	protected byte[] FECD;
	protected byte[] FECQX;
	protected byte[] FECQY;
	/**
	 * Created once in the constructor and freed in Destroy. reset only clears its contents, so the
	 * object survives repeated resets.
	 */
	protected TElECDomainParameters FECDomainParameters;
	protected boolean FECPublicKey;
	protected boolean FECSecretKey;

	protected boolean FECStrictKeyValidation;
	/**
	 * Point encoding flags used when getKeyProp encodes points. Setting Q with a compressed or
	 * hybrid prefix updates them.
	 */
	protected boolean FECHybridPoints;

	protected boolean FECCompressPoints;

	/**
	 * Set only by persistentiate and cleared by reset and createPrivateKeyContainer. While it is
	 * true, destroyPrivateKeyContainer leaves the container in place.
	 */
	protected boolean FDoPersistentiate;

	/**
	 * Record whether the private key came from importSecret or from generation. getIsSecret relies
	 * on them when the key sits in an own container.
	 */
	protected boolean FImportedPrivateKey;
	protected boolean FGeneratedPrivateKey;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Reads the key provider info from FCertContext and opens what it names. It returns the
	 * provider in prov[0], and for CNG, marked by provider type 0, also the key in handle[0]. In
	 * fast mode nothing is opened: the call only checks that the property can be read and returns
	 * true, leaving prov[0] and handle[0] as they were passed in. Any handle returned belongs to
	 * the caller, who must release it through the matching API. Without a certificate context, or
	 * if the property read fails, the result is false.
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
		// With no certificate context there is nothing to locate, so the result stays false and
		// the output arrays are left untouched.
		if (FCertContext != null)
		{
			res = JNI.Pointer.getNull();
			resLen = new int[] { 0 };
			// property 2 is the key provider info; the first call only queries its size
			JNI.certGetCertificateContextProperty(FCertContext, 2, res, resLen);
			// The size reported by the first call becomes the size of the native buffer that the
			// second call fills with the structure.
			res = JNI.Pointer.getInstance(resLen[0]);
			try
			{
				resLen = new int[] { resLen[0] };
				if (SBWinCrypt.certGetCertificateContextProperty(FCertContext, 2, res, resLen))
				{
					keyProv = new JNI.CRYPT_KEY_PROV_INFO();
					// The info structure is unpacked into Java fields. These fields supply the
					// provider type, the provider and container names, the flags and the key spec.
					keyProv.deserialize(res);

					if (keyProv.dwProvType == 0) // CNG 
					{
						if (!fast)
						{
							// The storage provider is opened through the shared handle manager, so
							// every later free or added reference of this handle must also go
							// through that manager.
							status = SBCryptoProvWin32.cngCryptoProviderHandleManager().openCNGStorageProvider(createdProv, keyProv.pwszProvName, 0);
							if (status == 0)
							{
								prov[0] = createdProv.Value;

								createdKey = new long[] { handle[0] };
								// The key is opened by the container name and flags from the info.
								// If opening fails, the provider opened just above is freed and
								// prov[0] is reset to 0, so the caller never receives a provider
								// without a key.
								status = SBWinCrypt.nCryptOpenKey(prov[0], createdKey, keyProv.pwszContainerName, 0, keyProv.dwFlags);
								handle[0] = createdKey[0];

								if (status == 0)
								{
									// Stored PINs are applied to the new provider before success
									// is reported, so later key operations on this handle see
									// them.
									setProvPINs(prov[0]);
									result = true;
								}
								else
								{
									SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(prov[0]);
									prov[0] = 0;
								}
							}
						}
						else
						{
							// Fast mode on a CNG key reports success without opening anything, and
							// FLastKeySpec is left unchanged on this branch.
							result = true;
						}
					}
					else
					{
						String cName;
						// An empty or null user container name falls back to the name recorded on
						// the certificate. The provider name below follows the same rule.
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
							// createdKey carries the incoming prov[0] in and the acquired context
							// handle out, and the info's flags are passed unchanged.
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

						// The key spec is recorded even in fast mode, so a later
						// obtainCertificateContext can pass it on without opening the container.
						FLastKeySpec = keyProv.dwKeySpec;
					}
				}
			}
			finally
			{
				// The native buffer for the property is freed on every path, including when the
				// second property read fails.
				res.free(); res = null;
			}

		}
		ResultExpression:
		{
			return result;
		}
	}

	/**
	 * Like the CryptoAPI branch of acquireCertificateContext, but the context is requested for
	 * provider type 24 with an empty provider name, and there is no fast mode or CNG branch. The
	 * container name still follows the user-name override. On success the PINs are applied and the
	 * caller owns prov[0]. FLastKeySpec is updated whether or not the acquisition succeeds.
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
					// Provider type 24 is used whatever type the certificate records, and the
					// info's flags are passed as they are.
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
	 * Opens the container this object created, named by FContName, under provider type 24 with the
	 * default provider name and no flags. It records 2 as the key spec, which the comments in
	 * loadPrivateKeyFromContext name the signature spec. An empty FContName is passed as is. The
	 * caller owns prov[0] when the result is true.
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
	 * Like acquireCertificateContextAES, but the context is requested with the certificate's own
	 * provider type and name and with flags 0 instead of the flags from the info. The key spec
	 * goes to FLastPubKeySpec, so FLastKeySpec keeps whatever the private-key paths last stored.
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
	 * Hands out the provider for the certificate's key and, for a CNG key, also the key handle,
	 * either freshly acquired or from the cache. With caching on and acquisition not skipped, the
	 * first successful call fills FCachedProv and FCachedCNGKeyHandle and adds one reference to
	 * the provider. The cache then owns one reference and the caller another. Later calls return
	 * the cached provider and add a reference each time. In every success path keySpec[0] receives
	 * the recorded key spec.
	 */
	protected final boolean obtainCertificateContext(long[] prov, int[] keySpec, long[] key, boolean skipContainerAcquisition, boolean contextCachingEnabled)
	{
		boolean result;

		// key starts at 0 so that callers can test key[0] != 0 to tell a CNG result from a
		// CryptoAPI one.
		key[0] = 0;

		result = true;
		// A skipped acquisition opens nothing, so there is nothing to cache. That case and
		// disabled caching both take the direct path at the bottom.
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
					// cachedIsCNGKey reads the two cache fields assigned just above, so a CNG key
					// handle from the acquisition routes the added reference through the CNG
					// manager instead of CryptoAPI.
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
				// Cache hit: the caller gets the cached provider with one more reference. For CNG,
				// the cached key handle itself is returned, not a duplicate.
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
			// Uncached path: the caller receives the only reference to whatever was opened and
			// must release it.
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
	 * Caching requires the owning provider to be a TElWin32CryptoProvider. Otherwise it is off;
	 * for that provider type, FCacheKeyContexts in its options decides.
	 */
	protected final boolean isContextCachingEnabled()
	{
		return (!(this.FCryptoProvider instanceof TElWin32CryptoProvider))? false : ((TElWin32CryptoProviderOptions)((TElWin32CryptoProvider)this.FCryptoProvider).getOptions()).FCacheKeyContexts;
	}

	/**
	 * Starts with no native handles. FReleaseProv is true so that a context opened later is
	 * released by reset, and FReleaseContainer is false until createPrivateKeyContainer makes a
	 * container. The domain parameter object must exist before the reset call at the end, because
	 * reset clears it.
	 */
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
		reset();
	}

	/**
	 * reset runs first so that native handles and any temporary container are released while the
	 * domain parameter object still exists for reset to clear. Only then is that object freed and
	 * the base destructor run.
	 */
	public void Destroy()
	{
		reset();
		{
			Object[] oo = new Object[]{FECDomainParameters};
			SBUtils.freeAndNil(oo);
			FECDomainParameters = (TElECDomainParameters)oo[0];
		}
		super.Destroy();
	}

	/**
	 * Non-EC keys report a public part unconditionally. An EC key reports one only when both point
	 * coordinates are set (FECPublicKey) or a CNG key handle is attached.
	 */
	public boolean getIsPublic()
	{
		boolean result;
		result = !SBCryptoProvWin32.isECAlgorithm(FAlgorithm) || FECPublicKey || (FCNGKeyHandle != 0);
		ResultExpression:
		{
			return result;
		}
	}

	/**
	 * Decides whether a private key is present. Without a certificate context, a key in an own
	 * container counts only if it was imported or generated here, and a CNG handle counts if its
	 * key usage allows signing or decryption. With a certificate context,
	 * acquireCertificateContext runs in fast mode, which opens nothing and leaves prov at 0. The
	 * result is therefore true exactly when the certificate carries key provider info, and the
	 * probing branch runs only when a provider handle comes back.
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
				// A key handle in a container this object created is answered from the flags
				// alone, with no native call.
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
				// A four-byte buffer sized for the usage value that the CNG property query
				// returns.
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
				// A failed query gives false. A readable usage keeps true if bit 2 or bit 1 is
				// set: a usage of 3 stays true, while a usage of 0 turns the result false.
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
				// For a CNG key, the caller owns both the key and the storage provider reference,
				// so both are freed before returning.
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
						// Only the probed key is destroyed here. The context itself is released in
						// the finally block whether or not a key was found.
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

	/**
	 * A cached private blob proves exportability. Otherwise a check-only export is attempted
	 * through the certificate context, which returns false when no certificate context is set.
	 */
	public boolean getIsExportable()
	{
		boolean result;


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
	 * Reports the key size in bits from the cheapest source available. Symmetric keys use the
	 * native key length or 8 × the FValue length. Keys with a public blob use the length of the
	 * stored modulus, DSA prime or EC subgroup. Keys without an own container ask the
	 * certificate's key through the CNG length property or CryptoAPI key parameter 9. Any other
	 * key reads parameter 9 of FHandle. For example, a 256-byte modulus gives 2048.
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

				// When the handle query fails or there is no handle, the stored bytes decide: 16
				// bytes of FValue give 128 bits.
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
						result = ((FValue == null ? 0 : FValue.length)) << 3;
					}
					else
					{
						// The four bytes are assembled little-endian, so the bytes 00 01 00 00
						// give 256.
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
			// A stored public blob means the decoded values are already present, so no native call
			// is needed. Algorithms other than RSA, DSA and EC give 0 here.
			if (((FPublicKeyBlob == null ? 0 : FPublicKeyBlob.length)) > 0)
			{
				if (FAlgorithm == 29697) // RSA
				{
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
			// Reached when there is no public blob and either no own container or no key handle.
			// The size then comes from the certificate's key, and without a certificate context
			// obtainCertificateContext fails and the result is 0.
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
							// The CNG length property is read as a four-byte little-endian value,
							// and any error status gives 0.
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
						// The key and the storage provider reference obtained above are released
						// once the length has been read.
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
							// The context is released in finally, including when neither user key
							// exists.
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
			// Own container with a live handle: parameter 9 of FHandle gives the length in the
			// same little-endian layout as above.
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

	@Override
	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	/**
	 * Cipher modes are not kept on this key, so reading or setting one throws.
	 */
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

	/**
	 * The IV is pushed to the native key only when a handle exists and the IV holds at least 8
	 * bytes. Shorter or null values are still stored as a copy, and acquireKeyObject applies the
	 * stored IV when it rebuilds the key.
	 */
	@Override
	public void setIV(byte[] value)
	{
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

	/**
	 * Stores a copy only. The native key keeps its old value until acquireKeyObject imports FValue
	 * again.
	 */
	@Override
	public void setValue(byte[] value)
	{
		this.FValue = SBUtils.cloneArray(value);
	}

	/**
	 * Copies the PIN into a buffer one byte longer and sets that last byte to 0, giving a
	 * NUL-terminated string. A 4-byte PIN becomes 5 bytes, and a null PIN becomes a single zero
	 * byte. The result of cryptSetProvParam is not checked here.
	 */
	protected final void setProvPIN(long hProv, int infoType, byte[] newValue)
	{
		byte[] fpcLength = new byte[0];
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

	/**
	 * A provider counts as CNG only when a CNG key handle is also present. reset and clone choose
	 * the release path from this, so FCNGKeyHandle must still be set at the moment FProv is
	 * released.
	 */
	protected final boolean isCNGKey()
	{
		return FProv != 0 && FCNGKeyHandle != 0;
	}

	/**
	 * Same test for the cached pair. reset releases FCachedProv before it clears
	 * FCachedCNGKeyHandle, which keeps this test meaningful.
	 */
	protected final boolean cachedIsCNGKey()
	{
		return FCachedProv != 0 && FCachedCNGKeyHandle != 0;
	}

	/**
	 * Empty PINs are skipped, so a context is never given an empty PIN. The key exchange PIN is
	 * set before the signature PIN.
	 */
	protected final void setProvPINs(long hProv)
	{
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

	/**
	 * Order matters here. The key handle is destroyed before its provider is released, and FProv
	 * is released while FCNGKeyHandle is still set so that isCNGKey picks the right release API;
	 * the cached pair works the same way. The container is deleted after all handles are gone.
	 * Only then are the names, blobs, flags, PINs and EC state cleared. FRSAM, FRSAE, the DSA
	 * arrays, FValue and FIV are not touched.
	 */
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
			SBWinCrypt.cryptDestroyKey(FHandle);
			FHandle = 0;
		}
		if (FProv != 0)
		{
			// A borrowed provider, marked by FReleaseProv false as after generation or
			// acquireKeyObject, is only forgotten here, not released.
			if (FReleaseProv)
			{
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
		// FContName is still set at this point, and destroyPrivateKeyContainer needs it to find
		// the container. A persisted container survives because FDoPersistentiate is cleared only
		// further down.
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
		// Callers that reset and then continue, such as generate and generateRSAKeyPair, must set
		// FAlgorithm again after this point.
		FAlgorithm = 32767;
		FCertContext = null;
		FHandle = 0;
		FProv = 0;
		FImportedPrivateKey = false;
		FGeneratedPrivateKey = false;
		FDoPersistentiate = false;
		FKeyExchangePIN = new byte[0];
		FSignaturePIN = new byte[0];
		FECDomainParameters.reset();
		FECPublicKey = false;
		FECSecretKey = false;
		FECQ = new byte[0];
		FECQX = new byte[0];
		FECQY = new byte[0];
		FECD = new byte[0];
	}

	/**
	 * Generates an RSA key pair in a fresh container, ending with a native key re-imported from
	 * its own exported private blob. It first picks the first RSA-capable provider (FIPS-compliant
	 * in FIPS mode) and may swap it for the enhanced one on long keys. It then creates a
	 * container, generates an exportable key with the size in the upper flag bits, exports it into
	 * FPrivateKeyBlob, and imports that blob back into the same context. Finally it reads the
	 * public blob and values.
	 */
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

		// The user-set names are saved first because reset clears them.
		ContainerName = FUserContName;
		ProviderName = FUserProvName;

		reset();

		// RSA
		FAlgorithm = 29697;

		providerInfo = null;
		boolean supported = false;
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

		// With no RSA-capable provider, nothing has been created yet, so throwing here leaves no
		// container behind.
		if (!supported)
		{
			throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", 29697);
		}

		providerInfo = substituteRSAProviderIfNeeded(providerInfo, keySize);

		if ((ProviderName == null ? 0 : ProviderName.length()) == 0)
		{
			ProviderName = providerInfo.FProviderName;
		}

		// The container is named from the saved user container name, or randomly when that name is
		// empty. The user provider name overrides the one found above.
		createPrivateKeyContainer(providerInfo.FProviderType, ProviderName, ContainerName, false);

		k = 0;
		keyWasGenerated = false;
		// The bit length goes into the high word of the flags, so 2048 (0x800) gives 0x08000000.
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

			try
			{
				// The generated key is exported into FPrivateKeyBlob and then destroyed, so only
				// the blob survives this block.
				loadPrivateKeyFromKey(FProv, k, false);
			}
			finally
			{
				SBWinCrypt.cryptDestroyKey(k);
			}

			// From here, reset will neither release FProv nor delete the container.
			FReleaseProv = false;
			FReleaseContainer = false;

			// UseDefaultProv is true, so the blob is imported into the current FProv instead of a
			// new container, and FHandle ends up on the imported key.
			importRSAPrivateKey(FPrivateKeyBlob, 0, (FPrivateKeyBlob != null ? FPrivateKeyBlob.length : 0), true, false, Options.FGenerateExportablePrivateKeys);

			FGeneratedPrivateKey = true;
			FRawPublicKey = true;

			// With exportable generation, the private blob is read again from the imported key
			// before the public blob is read.
			if (Options.FGenerateExportablePrivateKeys)
			{
				loadPrivateKeyFromKey(FProv, FHandle, false);
			}
			loadPublicKeyFromKey(FProv, FHandle);
			refreshPublicKeyValues();
		}
		finally
		{
			// If generation failed, the new container is deleted. Once a key exists, the container
			// is kept.
			if (!keyWasGenerated)
			{
				destroyPrivateKeyContainer();
			}
		}
	}

	/**
	 * Symmetric algorithms get keySize / 8 random bytes as FValue after a reset that keeps the
	 * algorithm id. For example, keySize 256 gives 32 bytes, and a size not divisible by 8 is
	 * rounded down. RSA goes to generateRSAKeyPair, and every other algorithm throws.
	 */
	@Override
	public void generate(int keySize,TElCPParameters parameters,TSBProgressFunc progressFunc,TObject userData)
	{
		progressFunc.fpcDeepCopy(new TSBProgressFunc());

		if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
		{
			int algorithm = FAlgorithm;
			reset();
			FAlgorithm = algorithm;
			byte[] fpcLength = new byte[0];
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

	/**
	 * Always throws; FAlgorithm changes only through reset, generation and importSecret.
	 */
	@Override
	public void changeAlgorithm(int newAlgorithm)
	{
		throw new EElWin32CryptoProviderError(88066, "Feature not available");
	}

	/**
	 * Returns the enhanced RSA provider in place of the base one for keys over 1024 bits, but only
	 * when enhanced CSP use is on and either forcing or auto-selection is set. With auto-selection
	 * set, forcing is ignored and the swap needs an OS major version of 6 or more. Any other case,
	 * or no enhanced provider in the list, returns the input unchanged. A 1024-bit key is never
	 * swapped, while a 2048-bit key with forcing is swapped.
	 */
	protected final TElWin32ProviderInfo substituteRSAProviderIfNeeded(TElWin32ProviderInfo aProviderInfo, int aKeySize)
	{
		TElWin32ProviderInfo result = null;
		boolean allow = false;
		int I;

		result = aProviderInfo;
		if ((aKeySize > 1024) && (((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FForceEnhancedCSPForLongKeys || ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FAutoSelectEnhancedCSP) && ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FUseEnhancedCSP)
		{
			// provider type 1 = PROV_RSA_FULL
			if (aProviderInfo.FProviderType == 1 && system.fpc_unicodestr_compare_equal(aProviderInfo.FProviderName, "Microsoft Base Cryptographic Provider v1.0") == 0)
				{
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
						// XOR with 0x80000000 on both sides makes the signed comparison behave as
						// an unsigned one. A failed version query (0) fails the test, and a major
						// version of 10 passes.
						allow = (osVersion ^ 0x80000000) >= (6 ^ 0x80000000);
					}

					if (allow)
					{
						{
							// The first list entry with provider type 1 and the enhanced
							// provider's name wins, and the method returns it at once.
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

	/**
	 * Keeps a copy of the raw blob as FPublicKeyBlob, drops the current key, provider and
	 * temporary container, then parses by algorithm. RSA is imported into a new context, EC sets
	 * the point from the blob, and other algorithms keep just the blob. refreshPublicKeyValues
	 * then re-derives the RSA modulus and exponent or the DSA Y from FPublicKeyBlob.
	 */
	@Override
	public void importPublic(byte[] persistentBlob,int index,int blobSize,TElCPParameters parameters)
	{
		byte[] fpcLength = new byte[0];
		fpcLength = (byte[]) system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobSize], false, true);
		FPublicKeyBlob = fpcLength;
		// blobSize bytes are copied starting at index, so persistentBlob must hold at least index
		// + blobSize bytes.
		SBUtils.sbMove(persistentBlob, index, fpcLength, 0, fpcLength != null ? fpcLength.length : 0);

		if (FHandle != 0)
		{
			SBWinCrypt.cryptDestroyKey(FHandle);
			FHandle = 0;
		}
		// A borrowed context is only forgotten, and FProv is zeroed either way before the import
		// creates a new one.
		if (FProv != 0 && FReleaseProv)
		{
			SBWinCrypt.cryptReleaseContext(FProv, 0);
		}
		FProv = 0;
		if (FReleaseContainer && (FContName == null ? 0 : FContName.length()) > 0)
		{
			destroyPrivateKeyContainer();
		}

		// A public import clears both private-key flags, so getIsSecret no longer counts an own
		// container.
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
					setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), FPublicKeyBlob);
				}
				break;
		}

		refreshPublicKeyValues();
	}

	/**
	 * Symmetric keys are decoded into algorithm, value and IV. Asymmetric keys keep the raw blob
	 * as FPrivateKeyBlob, drop the old native key, and import RSA or DSA into a new container. The
	 * asymmetric path marks the key as imported even for algorithms with no import branch, and
	 * FAlgorithm must already be set to choose the branch.
	 */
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
				int[] algorithmRef = new int[]{algorithm};
				byte[][] valueRef = new byte[][]{value};
				byte[][] ivRef = new byte[][]{iv};
				// internalImportPublic decodes the algorithm id, key bytes and IV from the blob.
				// setIV then pushes the IV to a live handle when one exists.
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
				// The blob is kept exactly as given, so exportSecret can return it without
				// touching the native key.
				byte[] fpcLength = new byte[0];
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
			// The local value and IV copies are wiped whether or not the import succeeded.
			SBUtils.releaseArrays(new byte[][]{value}, new byte[][]{iv});
		}
	}

	/**
	 * Decodes the RSA private key with a size query followed by a fill, converts it with
	 * writeMSKeyBlob, and imports it into FProv. FProv is either a new container on the first
	 * RSA-capable provider or, with UseDefaultProv, the context already open. The import flags are
	 * ephemeral → 1 and Exportable → 2, so both together give 3. On success FHandle holds the key
	 * and FRSAM and FRSAE hold copies of the modulus and exponent. Every temporary is wiped in
	 * finally.
	 */
	public final void importRSAPrivateKey(byte[] Blob, int Offset, int Count, boolean UseDefaultProv, boolean Exportable, boolean ephemeral)
	{
		try
		{
			byte[] n = SBUtils.emptyArray(), e = SBUtils.emptyArray(), p = SBUtils.emptyArray(), q = SBUtils.emptyArray();
			byte[] dp = SBUtils.emptyArray(), dq = SBUtils.emptyArray(), qinv = SBUtils.emptyArray(), privexp = SBUtils.emptyArray();
			byte[] msKeyBlob = new byte[0];
			try
			{
				// The first call only reports the sizes of the key components
				byte[] keyBlob = SBUtils.cloneArray(Blob, Offset, Count);
				byte[][] nKeyRef = new byte[][]{n};
				int[] nLenKeyRef = new int[]{0};
				byte[][] eKeyRef = new byte[][]{e};
				int[] eLenKeyRef = new int[]{0};
				byte[][] pKeyRef = new byte[][]{p};
				int[] pLenKeyRef = new int[]{0};
				byte[][] qKeyRef = new byte[][]{q};
				int[] qLenKeyRef = new int[]{0};
				byte[][] dpKeyRef = new byte[][]{dp};
				int[] dpLenKeyRef = new int[]{0};
				byte[][] dqKeyRef = new byte[][]{dq};
				int[] dqLenKeyRef = new int[]{0};
				byte[][] qInvKeyRef = new byte[][]{qinv};
				int[] qInvLenKeyRef = new int[]{0};
				byte[][] privexpKeyRef = new byte[][]{privexp};
				int[] privexpLenKeyRef = new int[]{0};
				SBRSA.decodePrivateKey(keyBlob, nKeyRef, nLenKeyRef, eKeyRef, eLenKeyRef, pKeyRef, pLenKeyRef, qKeyRef, qLenKeyRef, dpKeyRef, dpLenKeyRef, dqKeyRef, dqLenKeyRef, qInvKeyRef, qInvLenKeyRef, privexpKeyRef, privexpLenKeyRef);
				n = nKeyRef[0];
				int nLen = nLenKeyRef[0];
				e = eKeyRef[0];
				int eLen = eLenKeyRef[0];
				p = pKeyRef[0];
				int pLen = pLenKeyRef[0];
				q = qKeyRef[0];
				int qLen = qLenKeyRef[0];
				dp = dpKeyRef[0];
				int dpLen = dpLenKeyRef[0];
				dq = dqKeyRef[0];
				int dqLen = dqLenKeyRef[0];
				qinv = qInvKeyRef[0];
				int qInvLen = qInvLenKeyRef[0];
				privexp = privexpKeyRef[0];
				int privexpLen = privexpLenKeyRef[0];
				// Each buffer is sized from its reported length before the second decode fills it.
				n = (byte[]) system.fpc_setlength_dynarr_generic(n, new byte[nLen], false, true);
				e = (byte[]) system.fpc_setlength_dynarr_generic(e, new byte[eLen], false, true);
				p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[pLen], false, true);
				q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[qLen], false, true);
				dp = (byte[]) system.fpc_setlength_dynarr_generic(dp, new byte[dpLen], false, true);
				dq = (byte[]) system.fpc_setlength_dynarr_generic(dq, new byte[dqLen], false, true);
				qinv = (byte[]) system.fpc_setlength_dynarr_generic(qinv, new byte[qInvLen], false, true);
				privexp = (byte[]) system.fpc_setlength_dynarr_generic(privexp, new byte[privexpLen], false, true);
				{
					byte[] keyBlob1 = SBUtils.cloneArray(Blob, Offset, Count);
					nKeyRef = new byte[][]{n};
					nLenKeyRef = new int[]{nLen};
					eKeyRef = new byte[][]{e};
					eLenKeyRef = new int[]{eLen};
					pKeyRef = new byte[][]{p};
					pLenKeyRef = new int[]{pLen};
					qKeyRef = new byte[][]{q};
					qLenKeyRef = new int[]{qLen};
					dpKeyRef = new byte[][]{dp};
					dpLenKeyRef = new int[]{dpLen};
					dqKeyRef = new byte[][]{dq};
					dqLenKeyRef = new int[]{dqLen};
					qInvKeyRef = new byte[][]{qinv};
					qInvLenKeyRef = new int[]{qInvLen};
					privexpKeyRef = new byte[][]{privexp};
					privexpLenKeyRef = new int[]{privexpLen};
					// The second decode works on a fresh copy of the input and reports the final
					// lengths in the same holders.
					boolean decoded = SBRSA.decodePrivateKey(keyBlob1, nKeyRef, nLenKeyRef, eKeyRef, eLenKeyRef, pKeyRef, pLenKeyRef, qKeyRef, qLenKeyRef, dpKeyRef, dpLenKeyRef, dqKeyRef, dqLenKeyRef, qInvKeyRef, qInvLenKeyRef, privexpKeyRef, privexpLenKeyRef);
					n = nKeyRef[0];
					e = eKeyRef[0];
					p = pKeyRef[0];
					q = qKeyRef[0];
					dp = dpKeyRef[0];
					dq = dqKeyRef[0];
					qinv = qInvKeyRef[0];
					privexp = privexpKeyRef[0];
					if (!decoded)
						throw new EElWin32CryptoProviderError(88085, "Invalid key format");
					// Only n and e are cut to their final lengths, because only they are kept on
					// the object.
					n = (byte[]) system.fpc_setlength_dynarr_generic(n, new byte[nLenKeyRef[0]], false, true);
					e = (byte[]) system.fpc_setlength_dynarr_generic(e, new byte[eLenKeyRef[0]], false, true);
				}
				{
					int lenN = 0;
					if (n != null)
						lenN = n.length;
					// The modulus bit count drives provider substitution, so a 2048-bit modulus
					// can switch to the enhanced provider.
					int keyLength = SBUtils.bufferBitCount(n, 0, lenN);
					// Without UseDefaultProv, a new container with a random name is created. With
					// it, the key goes into whatever FProv is open now.
					if (!UseDefaultProv)
					{
						boolean providerFound = false;
						TElWin32ProviderInfo info = null;
						// The loop stops on the first match. If none matches, the error is thrown
						// before info is used.
						int lastIndex = ((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount() - 1;
						for (int index = 0; index <= lastIndex; index++)
						{
							info = (TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(index);
							if (((!((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode) || info.FFIPSCompliant) && info.isAlgorithmSupported(29697, 0, 0, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode))
							{
								providerFound = true;
								break;
							}
						}
						if (!providerFound)
							throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", 29697);
						TElWin32ProviderInfo fpcInfo2 = substituteRSAProviderIfNeeded(info, keyLength);
						createPrivateKeyContainer(fpcInfo2.FProviderType, fpcInfo2.FProviderName, "", false);
					}
					msKeyBlob = new byte[0];
					int msKeyBlobLen;
					{
						// The first call only reports the size of the MS key blob
						byte[] keyBlob2 = SBUtils.cloneArray(Blob, Offset, Count);
						byte[][] msKeyBlobKeyRef = new byte[][]{msKeyBlob};
						int[] msKeyBlobLenKeyRef = new int[]{0};
						SBMSKeyBlob.writeMSKeyBlob(keyBlob2, msKeyBlobKeyRef, msKeyBlobLenKeyRef, (byte)1);
						msKeyBlob = msKeyBlobKeyRef[0];
						msKeyBlobLen = msKeyBlobLenKeyRef[0];
						msKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(msKeyBlob, new byte[msKeyBlobLen], false, true);
					}
					{
						byte[] keyBlob3 = SBUtils.cloneArray(Blob, Offset, Count);
						byte[][] msKeyBlobKeyRef = new byte[][]{msKeyBlob};
						int[] msKeyBlobLenKeyRef = new int[]{msKeyBlobLen};
						boolean written = SBMSKeyBlob.writeMSKeyBlob(keyBlob3, msKeyBlobKeyRef, msKeyBlobLenKeyRef, (byte)1);
						msKeyBlob = msKeyBlobKeyRef[0];
						if (!written)
							throw new EElWin32CryptoProviderError(88085, "Invalid key format");
						msKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(msKeyBlob, new byte[msKeyBlobLenKeyRef[0]], false, true);
					}
					int importFlags = 0;
					if (ephemeral)
						importFlags = importFlags | 1;
					if (Exportable)
						importFlags = importFlags | 2;
					JNI.Pointer key = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(msKeyBlob));
					long[] FHandleRef = new long[]{0L};
					boolean imported;
					try
					{
						// On failure, the Win32 error code is read at once and carried in the
						// exception.
						imported = SBWinCrypt.cryptImportKey(FProv, key, msKeyBlob != null ? msKeyBlob.length : 0, 0L, importFlags, FHandleRef);
					}
					finally
					{
						key.free();
					}
					if (!imported)
					{
						int err = SBWinCrypt.getLastError();
						throw new EElWin32CryptoProviderError(88265, err, "Win32 error: %d", err);
					}
					FHandle = FHandleRef[0];
					// Only a container created here is marked as owned. With UseDefaultProv, the
					// earlier FReleaseProv value stands.
					if (!UseDefaultProv)
						FReleaseProv = true;
					FRSAM = SBUtils.cloneArray(n);
					FRSAE = SBUtils.cloneArray(e);
				}
			}
			finally
			{
				byte[][] msKeyBlobRef = new byte[][]{msKeyBlob};
				byte[][] nRef = new byte[][]{n};
				byte[][] eRef = new byte[][]{e};
				byte[][] pRef = new byte[][]{p};
				byte[][] qRef = new byte[][]{q};
				byte[][] dpRef = new byte[][]{dp};
				byte[][] dqRef = new byte[][]{dq};
				byte[][] qInvRef = new byte[][]{qinv};
				byte[][] privexpRef = new byte[][]{privexp};
				SBUtils.releaseArrays(msKeyBlobRef, nRef, eRef, pRef, qRef, dpRef, dqRef, qInvRef, privexpRef);
			}
		}
		catch (Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

    /**
     * Follows the same two-pass pattern as the RSA import. It decodes p, q, g, y and x, creates a
     * container on the first DSA-capable provider, converts the blob with writeMSKeyBlob and
     * imports it with flags 0. Unlike RSA there is no provider substitution and no user provider
     * name. Only p, q, g and y are kept on the object, while x lives only in a temporary that is
     * wiped in finally.
     */
    public final void importDSAPrivateKey(byte[] buffer, int offset, int count) 
    {
        byte[] _p = SBUtils.emptyArray();
        byte[] _q = SBUtils.emptyArray();
        byte[] _g = SBUtils.emptyArray();
        byte[] _y = SBUtils.emptyArray();
        byte[] _x = SBUtils.emptyArray();
        byte[] blob = new byte[0];
        try
        {
            int plen, qlen, glen, ylen, xlen;
            // the first call only reports the component sizes
            byte[] buf = SBUtils.cloneArray(buffer, offset, count);
            byte[][] arrWrapper = new byte[][] { _p };
            int[] arrWrapper2 = new int[] { 0 };
            byte[][] arrWrapper3 = new byte[][] { _q };
            int[] arrWrapper4 = new int[] { 0 };
            byte[][] arrWrapper5 = new byte[][] { _g };
            int[] arrWrapper6 = new int[] { 0 };
            byte[][] arrWrapper7 = new byte[][] { _y };
            int[] arrWrapper8 = new int[] { 0 };
            byte[][] arrWrapper9 = new byte[][] { _x };
            int[] arrWrapper10 = new int[] { 0 };
            boolean res = SBDSA.decodePrivateKey(buf,
                arrWrapper, arrWrapper2,
                arrWrapper3, arrWrapper4,
                arrWrapper5, arrWrapper6,
                arrWrapper7, arrWrapper8,
                arrWrapper9, arrWrapper10);
            _p = arrWrapper[0];
            plen = arrWrapper2[0];
            _q = arrWrapper3[0];
            qlen = arrWrapper4[0];
            _g = arrWrapper5[0];
            glen = arrWrapper6[0];
            _y = arrWrapper7[0];
            ylen = arrWrapper8[0];
            _x = arrWrapper9[0];
            xlen = arrWrapper10[0];

            // Buffers are sized from the lengths reported by the first decode, then filled by a
            // second decode of a fresh copy.
            _p = (byte[])system.fpc_setlength_dynarr_generic(_p, new byte[plen], false, true);
            _q = (byte[])system.fpc_setlength_dynarr_generic(_q, new byte[qlen], false, true);
            _g = (byte[])system.fpc_setlength_dynarr_generic(_g, new byte[glen], false, true);
            _y = (byte[])system.fpc_setlength_dynarr_generic(_y, new byte[ylen], false, true);
            _x = (byte[])system.fpc_setlength_dynarr_generic(_x, new byte[xlen], false, true);

            buf = SBUtils.cloneArray(buffer, offset, count);

            arrWrapper = new byte[][] { _p };
            arrWrapper2 = new int[] { plen };
            arrWrapper3 = new byte[][] { _q };
            arrWrapper4 = new int[] { qlen };
            arrWrapper5 = new byte[][] { _g };
            arrWrapper6 = new int[] { glen };
            arrWrapper7 = new byte[][] { _y };
            arrWrapper8 = new int[] { ylen };
            arrWrapper9 = new byte[][] { _x };
            arrWrapper10 = new int[] { xlen };
            res = SBDSA.decodePrivateKey(buf,
                arrWrapper, arrWrapper2,
                arrWrapper3, arrWrapper4,
                arrWrapper5, arrWrapper6,
                arrWrapper7, arrWrapper8,
                arrWrapper9, arrWrapper10);

            _p = arrWrapper[0];
            plen = arrWrapper2[0];
            _q = arrWrapper3[0];
            qlen = arrWrapper4[0];
            _g = arrWrapper5[0];
            glen = arrWrapper6[0];
            _y = arrWrapper7[0];
            ylen = arrWrapper8[0];
            _x = arrWrapper9[0];
            xlen = arrWrapper10[0];

            if (!res)
                throw new EElWin32CryptoProviderError(88085, "Invalid key format");

            _p = (byte[])system.fpc_setlength_dynarr_generic(_p, new byte[plen], false, true);
            _q = (byte[])system.fpc_setlength_dynarr_generic(_q, new byte[qlen], false, true);
            _g = (byte[])system.fpc_setlength_dynarr_generic(_g, new byte[glen], false, true);
            _y = (byte[])system.fpc_setlength_dynarr_generic(_y, new byte[ylen], false, true);
            _x = (byte[])system.fpc_setlength_dynarr_generic(_x, new byte[xlen], false, true);

            int providerIndex = -1;
            TElWin32ProviderInfo providerInfo = null;
            boolean foundProvider = false;
            // The do-while runs only for a non-empty list. providerIndex starts at -1, so the
            // first pass reads item 0.
            if (((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount() - 1 >= 0)
            {
                do {
                    providerIndex++;
                    providerInfo = (TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(providerIndex);
                    if ((!((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode || providerInfo.FFIPSCompliant) && 
                        providerInfo.isAlgorithmSupported(29698, 0, 0, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode))
                    {
                        foundProvider = true;
                        break;
                    }
                } while (((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount() - 1 > providerIndex);
            }

            if (!foundProvider)
            {
                throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", 29698);
            }

            this.createPrivateKeyContainer(providerInfo.FProviderType, providerInfo.FProviderName, "", false);

            blob = new byte[0];
            int bloblen = 0;

            // the first call only reports the blob size
            buf = SBUtils.cloneArray(buffer, offset, count);
            arrWrapper = new byte[][] { blob };
            arrWrapper2 = new int[] { bloblen };
            // The first conversion call only reports bloblen, and its result is overwritten by the
            // second call below.
            boolean r = SBMSKeyBlob.writeMSKeyBlob(buf, arrWrapper, arrWrapper2, (byte) 2);
            blob = arrWrapper[0];
            bloblen = arrWrapper2[0];

            blob = (byte[])system.fpc_setlength_dynarr_generic(blob, new byte[bloblen], false, true);

            buf = SBUtils.cloneArray(buffer, offset, count);
            arrWrapper = new byte[][] { blob };
            arrWrapper2 = new int[] { bloblen };

            r = SBMSKeyBlob.writeMSKeyBlob(buf, arrWrapper, arrWrapper2, (byte) 2);

            blob = arrWrapper[0];
            bloblen = arrWrapper2[0];

            if (!r)
                throw new EElWin32CryptoProviderError(88085, "Invalid key format");

            blob = (byte[])system.fpc_setlength_dynarr_generic(blob, new byte[bloblen], false, true);

            JNI.Pointer pBlob = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(blob));

            long[] hKey = new long[] { 0L };
            try
            {
                r = SBWinCrypt.cryptImportKey(FProv, pBlob, 
                    blob != null ? blob.length : 0, 0L, 0, hKey);
            }
            finally
            {
                pBlob.free();
            }

            if (!r)
            {
                int lastError = SBWinCrypt.getLastError();
                throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
            }

            FHandle = hKey[0];
            // The new container belongs to this object, so reset will release its context.
            FReleaseProv = true;

            FDSAP = SBUtils.cloneArray(_p);
            FDSAQ = SBUtils.cloneArray(_q);
            FDSAG = SBUtils.cloneArray(_g);
            FDSAY = SBUtils.cloneArray(_y);
        }
        finally
        {
            byte[][] blobWrapper = new byte[][] { blob };
            byte[][] pWrapper = new byte[][] { _p };
            byte[][] qWrapper = new byte[][] { _q };
            byte[][] gWrapper = new byte[][] { _g };
            byte[][] yWrapper = new byte[][] { _y };
            byte[][] xWrapper = new byte[][] { _x };
            SBUtils.releaseArrays(blobWrapper, pWrapper, qWrapper, gWrapper, yWrapper, xWrapper);
        }
    }

	/**
	 * Accepts the public key in either encoding that decodePublicKey knows, trying the flag value
	 * true first and then false. When only the second succeeds, the key is re-encoded with flag
	 * true so that writeMSPublicKeyBlob always receives the first encoding. The blob is then
	 * imported into a new container on the first RSA-capable provider, substituted for long keys,
	 * and the modulus and exponent copies are kept.
	 */
	public final void importRSAPublicKey(byte[] value, int startIndex, int len)
	{
		byte[] output;
		byte[] key = new byte[0];
		byte[] E = SBUtils.emptyArray();
		byte[] M = SBUtils.emptyArray();
		byte[] res = new byte[0];
		byte[] keyHeader = new byte[0];
		long hKey = 0;
		int MSize = 0;
		int ESize = 0;
		int BitLen = 0;
		TElWin32ProviderInfo ProvInfo = null;
		boolean found = false;
		try
		{
			// decode the modulus and exponent; the first call only returns the sizes needed
			byte[][] lB0 = new byte[][] { M };
			int[] lMSize = new int[]{0};
			byte[][] lB1 = new byte[][] { E };
			int[] lESize = new int[]{0};
			byte[][] lB2 = new byte[][] { keyHeader };
			// The first decode only reports the sizes, which the next lines use to size M and E.
			SBRSA.decodePublicKey(SBUtils.cloneArray(value, startIndex, len), lB0, lMSize, lB1, lESize, lB2, true);
			M = (byte[])system.fpc_setlength_dynarr_generic(lB0[0], new byte[lMSize[0]], false, true);
			E = (byte[])system.fpc_setlength_dynarr_generic(lB1[0], new byte[lESize[0]], false, true);
			keyHeader = lB2[0];
			lB0 = new byte[][] { M };
			lB1 = new byte[][] { E };
			lB2 = new byte[][] { keyHeader };
			boolean decoded = SBRSA.decodePublicKey(SBUtils.cloneArray(value, startIndex, len), lB0, lMSize, lB1, lESize, lB2, true);
			M = lB0[0];
			MSize = lMSize[0];
			E = lB1[0];
			ESize = lESize[0];
			keyHeader = lB2[0];
			if (!decoded)
			{
				// retry in the other format
				lB0 = new byte[][] { M };
				lMSize = new int[]{0};
				lB1 = new byte[][] { E };
				lESize = new int[]{0};
				lB2 = new byte[][] { keyHeader };
				SBRSA.decodePublicKey(SBUtils.cloneArray(value, startIndex, len), lB0, lMSize, lB1, lESize, lB2, false);
				M = (byte[])system.fpc_setlength_dynarr_generic(lB0[0], new byte[lMSize[0]], false, true);
				E = (byte[])system.fpc_setlength_dynarr_generic(lB1[0], new byte[lESize[0]], false, true);
				keyHeader = lB2[0];
				lB0 = new byte[][] { M };
				lB1 = new byte[][] { E };
				lB2 = new byte[][] { keyHeader };
				decoded = SBRSA.decodePublicKey(SBUtils.cloneArray(value, startIndex, len), lB0, lMSize, lB1, lESize, lB2, false);
				M = lB0[0];
				MSize = lMSize[0];
				E = lB1[0];
				ESize = lESize[0];
				keyHeader = lB2[0];
				if (!decoded)
				{
					throw new EElWin32CryptoProviderError(88085, "Invalid key format");
				}
				
				// After a successful second-format decode, M and E are cut to their decoded sizes
				// before re-encoding.
				M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[MSize], false, true);
				E = (byte[])system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
				// re-encode the decoded values to get the input for the MS key blob
				byte[][] lRes = new byte[][] { res };
				int[] lResSize = new int[]{0};
				SBRSA.encodePublicKey(M, E, SBUtils.emptyArray(), lRes, lResSize, true);
				res = (byte[])system.fpc_setlength_dynarr_generic(lRes[0], new byte[lResSize[0]], false, true);
				lRes = new byte[][] { res };
				SBRSA.encodePublicKey(M, E, SBUtils.emptyArray(), lRes, lResSize, true);
				output = (byte[])system.fpc_setlength_dynarr_generic(lRes[0], new byte[lResSize[0]], false, true);
			}
			else
			{
				output = SBUtils.cloneArray(value, startIndex, len);
			}
			
			// Cuts M and E to the decoded sizes on the first-format path. After the fallback they
			// already have these sizes.
			M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[MSize], false, true);
			E = (byte[])system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
			ProvInfo = null;
			found = false;
			for (int I = 0; I <= ((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount() - 1; I++)
			{
				ProvInfo = ((TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(I));
				if ((!((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode || ProvInfo.FFIPSCompliant) && ProvInfo.isAlgorithmSupported(29697, 0, 0, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode))
				{
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", 29697);
			}
			
			// The bit count of M, not its byte length, decides the provider substitution.
			BitLen = SBUtils.bufferBitCount(M, 0, ((M) != null) ? M.length : 0);
			ProvInfo = substituteRSAProviderIfNeeded(ProvInfo, BitLen);
			key = new byte[0];
			byte[][] lKey = new byte[][] { key };
			int[] lKeySize = new int[]{0};
			SBMSKeyBlob.writeMSPublicKeyBlob(output, 0, ((output) == null) ? 0 : output.length, lKey, 0, lKeySize, (byte)1);
			key = (byte[])system.fpc_setlength_dynarr_generic(lKey[0], new byte[lKeySize[0]], false, true);
			lKey = new byte[][] { key };
			boolean written = SBMSKeyBlob.writeMSPublicKeyBlob(output, 0, ((output) == null) ? 0 : output.length, lKey, 0, lKeySize, (byte)1);
			key = lKey[0];
			if (!written)
			{
				throw new EElWin32CryptoProviderError(88085, "Invalid key format");
			}
			
			key = (byte[])system.fpc_setlength_dynarr_generic(key, new byte[lKeySize[0]], false, true);
			// A user provider name overrides the provider found, and the user container name is
			// passed on. When the in-memory option is set, createPrivateKeyContainer drops the
			// name and requests a verify-only context.
			String ProvName = (((FUserProvName) != null ? (FUserProvName).length() : 0) <= 0) ? ProvInfo.FProviderName : FUserProvName;
			
			createPrivateKeyContainer(ProvInfo.FProviderType, ProvName, FUserContName, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FStorePublicKeysInMemoryContainers);
			
			// import
			JNI.Pointer Tempuint8_t0 = null;
			boolean Result;
			long[] lHKey = new long[]{0};
			try
			{
				Tempuint8_t0 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(key));
				Result = SBWinCrypt.cryptImportKey(FProv, Tempuint8_t0, ((key) == null) ? 0 : key.length, 0, 0, lHKey);
				hKey = lHKey[0];
			}
			finally
			{
				if (Tempuint8_t0 != null)
					Tempuint8_t0.free();
			}
			if (!Result)
			{
				int error = SBWinCrypt.getLastError();
				throw new EElWin32CryptoProviderError(88265, error, "Win32 error: %d", error);
			}
			
			FHandle = hKey;
			// The context created above belongs to this object, so reset releases it.
			FReleaseProv = true;
			FRSAM = SBUtils.cloneArray(M);
			FRSAE = SBUtils.cloneArray(E);
		}
		finally
		{
			byte[][] tempVar0 = new byte[][] { key };
			byte[][] tempVar1 = new byte[][] { M };
			byte[][] tempVar2 = new byte[][] { E };
			// Only key, M and E are wiped; output and res hold encoded public data.
			SBUtils.releaseArrays(tempVar0, tempVar1, tempVar2);
		}
	}
	
	/**
	 * Rebuilds the native DSA public key once p, q, g and y are all non-empty; before that it does
	 * nothing. It drops the current key, provider and temporary container, builds a DSS public key
	 * blob and imports it on the first DSA-capable provider. The user names override provider and
	 * container as in the RSA public import. Afterwards the key counts as neither imported nor
	 * generated.
	 */
	protected final void updateDSAPublicKey()
	{
		byte[] key = new byte[0];
		try
		{
			if ((((FDSAP) != null ? FDSAP.length : 0) > 0) && (((FDSAQ) != null ? FDSAQ.length : 0) > 0) && (((FDSAG) != null ? FDSAG.length : 0) > 0) && (((FDSAY) != null ? FDSAY.length : 0) > 0))
			{
				if (FHandle != 0)
				{
					SBWinCrypt.cryptDestroyKey(FHandle);
					FHandle = 0;
				}
				
				if (FProv != 0)
				{
					if (FReleaseProv)
					{
						SBWinCrypt.cryptReleaseContext(FProv, 0);
					}
					
				}
				
				FProv = 0;
				if (FReleaseContainer)
				{
					if (((FContName) != null ? (FContName).length() : 0) > 0)
					{
						destroyPrivateKeyContainer();
					}
					
				}
				
				// find appropriate CAPI provider to work with this key
				TElWin32ProviderInfo ProvInfo = null;
				boolean found = false;
				for (int I = 0; I <= ((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount() - 1; I++)
				{
					ProvInfo = ((TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(I));
					if ((!((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode || ProvInfo.FFIPSCompliant) && ProvInfo.isAlgorithmSupported(29698, 0, 0, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode))
					{
						found = true;
						break;
					}
					
				}
				
				if (!found)
				{
					throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", 29698);
				}
				
				key = new byte[0];
				byte[] tmpKeyBuf = FDSAP;
				byte[] tmpKeyBuf2 = FDSAQ;
				byte[] tmpKeyBuf3 = FDSAG;
				byte[] tmpKeyBuf4 = FDSAY;
				byte[][] lKey = new byte[][] { key };
				int[] lKeySize = new int[]{0};
				// The first call only reports the blob size. The second call writes the blob from
				// the current DSA fields.
				SBMSKeyBlob.writeMSDSSPublicKeyBlob(tmpKeyBuf, tmpKeyBuf2, tmpKeyBuf3, tmpKeyBuf4, lKey, 0, lKeySize);
				key = (byte[])system.fpc_setlength_dynarr_generic(lKey[0], new byte[lKeySize[0]], false, true);
				lKey = new byte[][] { key };
				boolean written = SBMSKeyBlob.writeMSDSSPublicKeyBlob(FDSAP, FDSAQ, FDSAG, FDSAY, lKey, 0, lKeySize);
				key = lKey[0];
				if (!written)
				{
					throw new EElWin32CryptoProviderError(88085, "Invalid key format");
				}
				
				key = (byte[])system.fpc_setlength_dynarr_generic(key, new byte[lKeySize[0]], false, true);
				String ProvName = (((FUserProvName) != null ? (FUserProvName).length() : 0) <= 0) ? ProvInfo.FProviderName : FUserProvName;
				
				createPrivateKeyContainer(ProvInfo.FProviderType, ProvName, FUserContName, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FStorePublicKeysInMemoryContainers);
				
				// import
				JNI.Pointer Tempuint8_t0 = null;
				long hKey = 0;
				long[] lHKey = new long[]{0};
				boolean Result;
				try
				{
					Tempuint8_t0 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(key));
					Result = SBWinCrypt.cryptImportKey(FProv, Tempuint8_t0, ((key) == null) ? 0 : key.length, 0, 0, lHKey);
					hKey = lHKey[0];
				}
				finally
				{
					if (Tempuint8_t0 != null)
						Tempuint8_t0.free();
				}
				if (!Result)
				{
					int error = SBWinCrypt.getLastError();
					throw new EElWin32CryptoProviderError(88265, error, "Win32 error: %d", error);
				}
				
				FHandle = hKey;
				FReleaseProv = true;
				FImportedPrivateKey = false;
				FGeneratedPrivateKey = false;
			}
			
		}
		finally
		{
			byte[][] tempVar2 = new byte[][] { key };
			SBUtils.releaseArray(tempVar2);
		}
		
	}
	
	/**
	 * Follows a two-call protocol. If len[0] or key[0] is empty, only the needed size is stored in
	 * len[0]. With a buffer, it throws if len[0] is smaller than the blob, otherwise it copies the
	 * blob to startIndex and sets len[0] to the bytes written. For a 148-byte blob, len 100
	 * throws, while len 200 copies 148 bytes and sets len[0] to 148. Symmetric keys are encoded by
	 * internalExportPublic.
	 */
	@Override
	public void exportPublic(byte[][] key, int startIndex, int[] len, TElCPParameters dummyParams) 
	{
		if (!SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
		{
			if ((len[0] != 0) && (((key[0] != null) ? key[0].length : 0) != 0))
			{
				if ((((FPublicKeyBlob) != null) ? FPublicKeyBlob.length : 0) > len[0])
				{
					throw new EElWin32CryptoProviderError(88080, "Buffer too small");
				}
				
				len[0] = ((FPublicKeyBlob) != null) ? FPublicKeyBlob.length : 0;
				SBUtils.sbMove(FPublicKeyBlob, 0, key[0], startIndex, len[0]);
				return;
			}
			
			len[0] = ((FPublicKeyBlob) != null) ? FPublicKeyBlob.length : 0;
		}
		else
		{
			internalExportPublic(FAlgorithm, FValue, FIV, key, startIndex, len);
		}
		
	}
	
	/**
	 * Non-exportable keys report length 0 and copy nothing. Otherwise a missing private blob is
	 * first read from the certificate's key. The size-query and copy protocol of exportPublic then
	 * applies to FPrivateKeyBlob.
	 */
	@Override
	public void exportSecret(byte[][] key, int startIndex, int[] len, TElCPParameters dummyParams) 
	{
		if (!getIsExportable())
		{
			len[0] = 0;
		}
		else
		{
			if (((((FPrivateKeyBlob) != null) ? FPrivateKeyBlob.length : 0) == 0))
			{
				loadPrivateKeyFromWin32(false);
			}
			
			if ((len[0] != 0) && (((key[0] != null) ? key[0].length : 0) != 0))
			{
				if ((((FPrivateKeyBlob) != null) ? FPrivateKeyBlob.length : 0) > len[0])
				{
					throw new EElWin32CryptoProviderError(88080, "Buffer too small");
				}
				
				len[0] = ((FPrivateKeyBlob) != null) ? FPrivateKeyBlob.length : 0;
				SBUtils.sbMove(FPrivateKeyBlob, 0, key[0], startIndex, len[0]);
				return;
			}
			
			len[0] = ((FPrivateKeyBlob) != null) ? FPrivateKeyBlob.length : 0;
		}
		
	}

	/**
	 * Builds a new key through the provider for the same algorithm and copies public values, EC
	 * domain, native handles and settings. Handles are duplicated or given an added reference, so
	 * each copy can release its own. The certificate context and key handle are duplicated, and an
	 * owned provider gets one more reference. The clone never owns the container
	 * (FReleaseContainer false), so only the original can delete it.
	 */
	@Override
	public TElCustomCryptoKey clone(TElCPParameters CryptoParameters) {
		long[] CloneHandle = new long[]{0};
		TElCustomCryptoKey Result;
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
			byte[] TempArr = FECDomainParameters.getCurveOID();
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
					// Field type 24577 (prime, per getKeyProp) carries P; any other field type
					// carries M and K1 to K3.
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

		// The duplicated context is handed over through setKeyProp, so the clone frees it in its
		// own reset.
		if (FCertContext != null)
			Result.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_WIN32_CERTCONTEXT), SBCryptoProvUtils.getBufferFromPointer(SBWinCrypt.certDuplicateCertificateContext(FCertContext).getValue()));
		if (FHandle != 0) {
			// The key handle is duplicated rather than shared, because reset in each copy destroys
			// its own FHandle.
			SBWinCrypt.cryptDuplicateKey(FHandle, 0, 0, CloneHandle);
			((TElWin32CryptoKey)Result).FHandle = CloneHandle[0];
		}

		if (FProv != 0) {
			((TElWin32CryptoKey)Result).FProv = FProv;
			((TElWin32CryptoKey)Result).FReleaseProv = FReleaseProv;
			((TElWin32CryptoKey)Result).FCNGKeyHandle = FCNGKeyHandle;
			// Only an owned provider gets an added reference. A borrowed one is copied with
			// FReleaseProv false and released by neither key.
			if (FReleaseProv) {
				if (!isCNGKey())
					SBWinCrypt.cryptContextAddRef(FProv, 0, 0);
				else {

					SBCryptoProvWin32.cngCryptoProviderHandleManager().cngStorageProviderAddRef(FProv);

					((TElWin32CryptoKey)Result).FCNGKeyHandle = SBCryptoProvWin32.duplicateCNGKeyHandle(FCNGKeyHandle);
					if (((TElWin32CryptoKey)Result).FCNGKeyHandle == 0)
						throw new EElWin32CryptoProviderError(88093,
							"Failed to clone CNG key handle");
				}
			}
		}

		// Both copies release the cached provider, so the reference is added through the CryptoAPI
		// or the CNG manager, whichever matches the kind of the cached handle.
		if (FCachedProv != 0) {
			if (!cachedIsCNGKey()) {
				((TElWin32CryptoKey)Result).FCachedProv = FCachedProv;
				SBWinCrypt.cryptContextAddRef(FCachedProv, 0, 0);
			} else {
				((TElWin32CryptoKey)Result).FCachedProv = FCachedProv;
				SBCryptoProvWin32.cngCryptoProviderHandleManager().cngStorageProviderAddRef(FCachedProv);
			}
			((TElWin32CryptoKey)Result).FCachedKeySpec = FCachedKeySpec;
		}

		// The AES context is shared with an added reference, which the clone drops in its reset.
		if (FCachedAESProv != 0)	{
			((TElWin32CryptoKey)Result).FCachedAESProv = FCachedAESProv;
			SBWinCrypt.cryptContextAddRef(FCachedAESProv, 0, 0);
		}

		// The cached CNG key is duplicated rather than shared, and a zero duplicate handle aborts
		// the clone.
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

	/**
	 * Keys with different algorithms never match, and a secret key that cannot be exported on
	 * either side throws instead of comparing. RSA compares format properties, modulus, exponent
	 * and private exponent. DSA compares p, q, g, x and y. EC compares the curve id, the domain
	 * values, d and the point coordinates. Any other algorithm gives false.
	 */
	@Override
	public boolean equals(TElCustomCryptoKey OpponentKey, boolean DoCompareIsSecret, TElCPParameters CryptoParameters) {
		boolean Result;
		byte[] TempArr1;
		byte[] TempArr2;
		Result = false;
		if (OpponentKey.getAlgorithm() != getAlgorithm())
			return Result;

		// A secret part counts only when it can be read back. A non-exportable one on either side
		// aborts with an error rather than returning false.
		if (OpponentKey.getIsSecret() && !OpponentKey.getIsExportable() || getIsSecret() && !getIsExportable())
			throw new EElWin32CryptoProviderError(88107,
				"Failed to export secret key");

		// every property is read from the keys, even after an earlier one already differs
		if (getAlgorithm() == 29697) {
			// RSA
			Result = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) == getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) && OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null) == getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null);
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
			// Each step compares the lengths first and then the bytes, with null counted as length
			// 0, so an empty array matches only an empty or null one.
			Result = Result && (TempArr1 != null ? TempArr1.length : 0) == (FRSAM != null ? FRSAM.length : 0) && SBUtils.compareMem(FRSAM, 0, TempArr1, 0, FRSAM != null ? FRSAM.length : 0);
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
			Result = Result && (TempArr1 != null ? TempArr1.length : 0) == (FRSAE != null ? FRSAE.length : 0) && SBUtils.compareMem(FRSAE, 0, TempArr1, 0, FRSAE != null ? FRSAE.length : 0);
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			TempArr2 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
			// The private exponent is taken from getKeyProp on both keys, so it is present only
			// where the private blob is exportable.
			Result = Result && (TempArr1 != null ? TempArr1.length : 0) == (TempArr2 != null ? TempArr2.length : 0) && SBUtils.compareMem(TempArr2, 0, TempArr1, 0, TempArr2 != null ? TempArr2.length : 0);
		} else if (getAlgorithm() == 29698) {
			// DSA
			TempArr1 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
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
			// The EC curve id is compared as a byte buffer, and a mismatch there fails the whole
			// comparison.
			Result = SBUtils.compareContent(OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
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
			// The opponent's D comes from its getKeyProp, which on this class is empty unless
			// FECSecretKey is set.
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECD != null ? FECD.length : 0) && SBUtils.compareMem(FECD, 0, TempArr2, 0, FECD != null ? FECD.length : 0);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECQX != null ? FECQX.length : 0) && SBUtils.compareMem(FECQX, 0, TempArr2, 0, FECQX != null ? FECQX.length : 0);
			TempArr2 = OpponentKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
			Result = Result && (TempArr2 != null ? TempArr2.length : 0) == (FECQY != null ? FECQY.length : 0) && SBUtils.compareMem(FECQY, 0, TempArr2, 0, FECQY != null ? FECQY.length : 0);
		}

		return Result;
	}

	/**
	 * Only sets the flag. destroyPrivateKeyContainer checks it and then leaves the container in
	 * place. createPrivateKeyContainer clears it again, so it must be called after the container
	 * exists.
	 */
	@Override
	public void persistentiate(TElCPParameters CryptoParameters)	{
		FDoPersistentiate = true;
	}

	/**
	 * Builds a CNG EC public key blob from the stored coordinates. The layout is a four-byte
	 * little-endian magic chosen by curve id, a four-byte little-endian coordinate length, then X
	 * and Y. For example, an X of 31 bytes and a Y of 32 bytes give length 32, X gains one leading
	 * zero byte, and the blob is 8 + 2 × 32 = 72 bytes. Non-EC keys, missing coordinates and other
	 * curves throw.
	 */
	public final byte[] saveCNGPublicKeyBlob()
	{
		byte[] result = new byte[0];

		int magic;

		if (!SBCryptoProvWin32.isECAlgorithm(FAlgorithm))
			throw new EElWin32CryptoProviderError((int)(88066),"Feature not available");

		int l0 = (FECQX != null) ? FECQX.length : 0;
		int l1 = (FECQY != null) ? FECQY.length : 0;

		if ((l0 == 0) || (l1 == 0))
			throw new EElWin32CryptoProviderError((int)(88070),"Invalid key material");

		int ecalg = FECDomainParameters.getCurve();

		// CNG ECDSA public key blob magic values ("ECS1", "ECS3", "ECS5")
		if (ecalg == 25101)
			magic = 827540293;
		else if (ecalg == 25102)
			magic = 861094725;
		else if (ecalg == 25103)
			magic = 894649157;
		else
			throw new EElWin32CryptoProviderError((int)(88085),"Unsupported key material");

		byte[] qx;
		byte[] qy;
		int numberlength;

		// both coordinates are padded with leading zeros to the same length
		if (l1 > l0)
		{
			numberlength = l1;
			qy = SBUtils.cloneArray(FECQY);
			qx = SBUtils.prefixByteArray(FECQX, l1 - l0, (byte)(0));
		}
		else if (l0 > l1)
		{
			numberlength = l0;
			qx = SBUtils.cloneArray(FECQX);
			qy = SBUtils.prefixByteArray(FECQY, l0 - l1, (byte)(0));
		}
		else
		{
			numberlength = l0;
			qx = SBUtils.cloneArray(FECQX);
			qy = SBUtils.cloneArray(FECQY);
		}

		result = new byte[8+(2*numberlength)];
		SBUtils.sbMove(qx, 0, result, 8, numberlength);
		SBUtils.sbMove(qy, 0, result, 8+numberlength, numberlength);
		// The header is written after both coordinates are in place; offsets 0 and 4 hold magic
		// and length.
		SBUtils.getByteArrayFromDWordLE(magic, result, 0);
		SBUtils.getByteArrayFromDWordLE(numberlength, result, 4);
		return result;
	}

	/**
	 * Returns a full clone, including the private blob and native handles.
	 */
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters parameters)
	{
		return clone(parameters);
	}

	/**
	 * Clears the whole key through reset, including any private part and native handles.
	 */
	@Override
	public void clearPublic()
	{
		reset();
	}

	/**
	 * Destroys the native key and drops the cached private blob. The provider context, container,
	 * public values and EC fields stay.
	 */
	@Override
	public void clearSecret()
	{
		if (FHandle != 0)
		{
			SBWinCrypt.cryptDestroyKey(FHandle);
			FHandle = 0;
		}
		FPrivateKeyBlob = new byte[0];
	}

	/**
	 * Compares the property id by content against a fixed chain of known ids and answers the first
	 * match; unknown ids return defaultValue. Most arrays are returned as copies, but the PIN
	 * arrays are returned as stored. Several EC branches return an empty array rather than
	 * defaultValue when their value is missing.
	 */
	@Override
	public byte[] getKeyProp(byte[] propId, byte[] defaultValue)
	{
		int i = 0;
		byte[] bFirst;
		byte[] bSecond;
		byte[] bThird;
		byte[] result;

		result = new byte[(int)(0)];
		bFirst = new byte[(int)(0)];
		bSecond = new byte[(int)(0)];
		bThird = new byte[(int)(0)];

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CERTCONTEXT)))
		{
			// Returns the certificate context's pointer value packed into a buffer, the same form
			// setKeyProp accepts.
			result = SBCryptoProvUtils.getBufferFromPointer(FCertContext.getValue());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME)))
		{
			// The name of a container created here takes precedence over the user-set name.
			if ((FContName == null ? 0 : FContName.length()) > 0)
			{
				result = SBStrUtils.strToUTF8(FContName);
				return result;
			}

			if ((FUserContName == null ? 0 : FUserContName.length()) > 0)
			{
				result = SBStrUtils.strToUTF8(FUserContName);
				return result;
			}

			return defaultValue;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_PROVIDERNAME)))
		{
			if ((FProvName == null ? 0 : FProvName.length()) > 0)
			{
				result = SBStrUtils.strToUTF8(FProvName);
				return result;
			}

			if ((FUserProvName == null ? 0 : FUserProvName.length()) > 0)
			{
				result = SBStrUtils.strToUTF8(FUserProvName);
				return result;
			}

			return defaultValue;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_KEYEXCHANGEPIN)))
		{
			result = FKeyExchangePIN;
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_SIGNATUREPIN)))
		{
			result = FSignaturePIN;
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CNG_KEY_HANDLE)))
		{
			result = SBCryptoProvUtils.getBufferFromInt64(FCNGKeyHandle);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CNG_PROV_HANDLE)))
		{
			// The provider handle is packed as eight big-endian bytes, the form setKeyProp reads
			// for the same id.
			result = SBUtils.getByteArrayFromInt64BE(FProv);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)))
		{
			result = SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M)))
		{
			result = SBUtils.cloneArray(FRSAM);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E)))
		{
			result = SBUtils.cloneArray(FRSAE);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D)))
		{
			// The private exponent is only available from an exportable private blob; otherwise
			// defaultValue is returned.
			if (getIsExportable())
			{
				byte[][] firstHolder = new byte[][]{bFirst};
				int[] firstSize = new int[]{0};
				byte[][] secondHolder = new byte[][]{bSecond};
				int[] secondSize = new int[]{0};
				byte[][] thirdHolder = new byte[][]{bThird};
				int[] thirdSize = new int[]{0};

				// the first call only reports the sizes of the key parts
				SBRSA.decodePrivateKey(FPrivateKeyBlob, firstHolder, firstSize, secondHolder, secondSize, thirdHolder, thirdSize);
				// If any of the three reported sizes is 0, defaultValue is returned. Otherwise a
				// second decode fills buffers of those sizes, and the third component is returned
				// cut to its size.
				if (firstSize[0] > 0 && secondSize[0] > 0 && thirdSize[0] > 0)
				{
					bFirst = (byte[])(system.fpc_setlength_dynarr_generic(firstHolder[0], new byte[(int)(firstSize[0])], false, true));
					bSecond = (byte[])(system.fpc_setlength_dynarr_generic(secondHolder[0], new byte[(int)(secondSize[0])], false, true));
					bThird = (byte[])(system.fpc_setlength_dynarr_generic(thirdHolder[0], new byte[(int)(thirdSize[0])], false, true));

					firstHolder[0] = bFirst;
					secondHolder[0] = bSecond;
					thirdHolder[0] = bThird;
					SBRSA.decodePrivateKey(FPrivateKeyBlob, firstHolder, firstSize, secondHolder, secondSize, thirdHolder, thirdSize);

					result = (byte[])(system.fpc_setlength_dynarr_generic(thirdHolder[0], new byte[(int)(thirdSize[0])], false, true));
					return result;
				}
				else
					return defaultValue;
			}

			return defaultValue;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P)))
		{
			result = SBUtils.cloneArray(FDSAP);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q)))
		{
			result = SBUtils.cloneArray(FDSAQ);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G)))
		{
			result = SBUtils.cloneArray(FDSAG);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y)))
		{
			result = SBUtils.cloneArray(FDSAY);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_QBITS)))
		{
			// Q bits are 8 × the stored Q bytes, so a 20-byte Q gives 160.
			result = SBCryptoProvUtils.getBufferFromInteger((FDSAQ == null ? 0 : FDSAQ.length) << 3);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT)))
		{
			// The key format is reported as a fixed constant, whatever the key holds.
			result = TByteArrayConst.assign(SBCryptoProvWin32.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
		{
			result = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE)))
		{
			result = SBUtils.cloneArray(FECDomainParameters.getCurveOID());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getCurve());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD)))
		{
			// 24832: custom field
			if (FECDomainParameters.getField() == 24832)
			{
				result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getField());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldBits());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getSubgroupBits());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)))
		{
			// 24577: prime field, 24578: binary field
			if (FECDomainParameters.getFieldType() == 24577)
			{
				result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_FP);
				return result;
			}
			else if (FECDomainParameters.getFieldType() == 24578)
			{
				result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M);
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getFieldType());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_H)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getH());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K1)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK1());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K2)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK2());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K3)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getK3());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_M)))
		{
			result = SBCryptoProvUtils.getBufferFromInteger(FECDomainParameters.getM());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P)))
		{
			if ((FECDomainParameters.getP() == null ? 0 : FECDomainParameters.getP().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getP());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A)))
		{
			if ((FECDomainParameters.getA() == null ? 0 : FECDomainParameters.getA().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getA());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B)))
		{
			if ((FECDomainParameters.getB() == null ? 0 : FECDomainParameters.getB().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getB());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N)))
		{
			if ((FECDomainParameters.getN() == null ? 0 : FECDomainParameters.getN().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getN());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X)))
		{
			if ((FECDomainParameters.getX() == null ? 0 : FECDomainParameters.getX().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getX());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y)))
		{
			if ((FECDomainParameters.getY() == null ? 0 : FECDomainParameters.getY().length) > 0)
			{
				result = SBUtils.cloneArray(FECDomainParameters.getY());
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP)))
		{
			// The base point is encoded only when both coordinates exist, using the current
			// compression and hybrid flags. The first call reports the size, and a size of 0
			// yields an empty array.
			if ((FECDomainParameters.getX() == null ? 0 : FECDomainParameters.getX().length) > 0 && (FECDomainParameters.getY() == null ? 0 : FECDomainParameters.getY().length) > 0)
			{
				byte[][] pointHolder = new byte[][]{result};
				int[] pointSize = new int[]{0};
				// the first call only reports the needed buffer size
				SBECCommon.pointToBuffer(FECDomainParameters.getX(), FECDomainParameters.getY(), FECDomainParameters, pointHolder, pointSize, FECCompressPoints, FECHybridPoints);
				result = pointHolder[0];
				i = pointSize[0];
				if (i != 0)
				{
					pointHolder[0] = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[(int)(i)], false, true));

					SBECCommon.pointToBuffer(FECDomainParameters.getX(), FECDomainParameters.getY(), FECDomainParameters, pointHolder, pointSize, FECCompressPoints, FECHybridPoints);

					result = (byte[])(system.fpc_setlength_dynarr_generic(pointHolder[0], new byte[(int)(pointSize[0])], false, true));
				}
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX)))
		{
			// Coordinates are returned only while FECPublicKey is set, which needs both X and Y to
			// be non-empty.
			if (FECPublicKey && (FECQX == null ? 0 : FECQX.length) > 0)
			{
				result = SBUtils.cloneArray(FECQX);
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY)))
		{
			if (FECPublicKey && (FECQY == null ? 0 : FECQY.length) > 0)
			{
				result = SBUtils.cloneArray(FECQY);
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q)))
		{
			if (FECPublicKey && (FECQX == null ? 0 : FECQX.length) > 0 && (FECQY == null ? 0 : FECQY.length) > 0)
			{
				// FECQ caches the encoded point. The first request encodes X and Y with the
				// current flags and stores the result, and later requests copy the cache. Setting
				// QX, QY or Q clears or replaces it, but changing only the compression flags does
				// not.
				if (FECQ != null && FECQ.length > 0)
				{
					result = new byte[(int)(FECQ.length)];
					SBUtils.sbMove(FECQ, 0, result, 0, (FECQ == null ? 0 : FECQ.length));
					return result;
				}
				else
				{
					byte[][] pointHolder = new byte[][]{result};
					int[] pointSize = new int[]{0};
					// the first call only reports the needed buffer size
					SBECCommon.pointToBuffer(FECQX, FECQY, FECDomainParameters, pointHolder, pointSize, FECCompressPoints, FECHybridPoints);
					result = pointHolder[0];
					i = pointSize[0];
					if (i == 0)
						return result;

					pointHolder[0] = (byte[])(system.fpc_setlength_dynarr_generic(result, new byte[(int)(i)], false, true));

					SBECCommon.pointToBuffer(FECQX, FECQY, FECDomainParameters, pointHolder, pointSize, FECCompressPoints, FECHybridPoints);
					i = pointSize[0];

					result = (byte[])(system.fpc_setlength_dynarr_generic(pointHolder[0], new byte[(int)(i)], false, true));
					FECQ = (byte[])(system.fpc_setlength_dynarr_generic(FECQ, new byte[(int)(i)], false, true));
					SBUtils.sbMove(result, 0, FECQ, 0, i);

					return result;
				}
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D)))
		{
			// D is returned only while FECSecretKey is set, which setKeyProp ties to a non-empty
			// value.
			if (FECSecretKey && (FECD == null ? 0 : FECD.length) > 0)
			{
				result = SBUtils.cloneArray(FECD);
				return result;
			}
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SEED)))
		{
			result = SBUtils.cloneArray(FECDomainParameters.getSeed());
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)))
		{
			result = SBCryptoProvUtils.getBufferFromBool(FECCompressPoints);
			return result;
		}

		if (SBUtils.compareContent(propId, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)))
		{
			result = SBCryptoProvUtils.getBufferFromBool(FECHybridPoints);
			return result;
		}

		return defaultValue;
	}

    /**
     * Compares the property id against a chain of known ids and applies the value; unknown ids are
     * ignored. DSA setters rebuild the native public key once all four values are present, and PIN
     * setters push a changed PIN to every open provider. EC setters update FECDomainParameters or
     * the point fields. Exceptions pass through rethrow$ unchanged.
     */
    @Override
    public void setKeyProp(final byte[] PropName, final byte[] PropValue)
    {
        byte[] BasePointX = new byte[0];
        byte[] BasePointY = new byte[0];
        try {
// The buffer holds a pointer value. FCertContext takes over that context, and reset frees it.
if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CERTCONTEXT)))
        FCertContext = JNI.Pointer.getInstance(SBCryptoProvUtils.getPointerFromBuffer(PropValue),
					new JNI.CERT_CONTEXT().getSize());
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)))
        FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(PropValue,  false);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CONTAINERNAME)))
        FUserContName = SBStrUtils.utf8ToStr(PropValue);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_PROVIDERNAME)))
        FUserProvName = SBStrUtils.utf8ToStr(PropValue);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_KEYEXCHANGEPIN)))
        {
        // Setting the same PIN again does nothing. A new PIN is copied and applied to the main,
        // cached and AES providers that are currently open.
        if (!SBUtils.compareContent(FKeyExchangePIN, PropValue))
        {
		  	  FKeyExchangePIN = SBUtils.cloneArray(PropValue);
        // 32: key exchange PIN provider parameter
        if (FProv != 0)
            setProvPIN(FProv, 32, PropValue);

        if (FCachedProv != 0)
            setProvPIN(FCachedProv, 32, PropValue);

        if (FCachedAESProv != 0)
            setProvPIN(FCachedAESProv, 32, PropValue);
        }
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_SIGNATUREPIN)))
        {
        if (!SBUtils.compareContent(FSignaturePIN, PropValue))
        {
		  	  FSignaturePIN = SBUtils.cloneArray(PropValue);
        // 33: signature PIN provider parameter
        if (FProv != 0)
            setProvPIN(FProv, 33, PropValue);

        if (FCachedProv != 0)
            setProvPIN(FCachedProv, 33, PropValue);

        if (FCachedAESProv != 0)
            setProvPIN(FCachedAESProv, 33, PropValue);
        }
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CNG_KEY_HANDLE)))
        FCNGKeyHandle = SBCryptoProvUtils.getInt64PropFromBuffer(PropValue,  0);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_WIN32_CNG_PROV_HANDLE)))
        FProv = SBUtils.getInt64BEFromByteArray(PropValue,  0);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P)))
        {
          // Values pass through trimParam before storing. updateDSAPublicKey acts only once P, Q,
          // G and Y are all non-empty, so the order of the four setters does not matter.
          FDSAP = SBCryptoProvWin32.trimParam(SBUtils.cloneArray(PropValue));
        updateDSAPublicKey();
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q)))
        {
          FDSAQ = SBCryptoProvWin32.trimParam(SBUtils.cloneArray(PropValue));
        updateDSAPublicKey();
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G)))
        {
          FDSAG = SBCryptoProvWin32.trimParam(SBUtils.cloneArray(PropValue));
        updateDSAPublicKey();
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y)))
        {
          FDSAY = SBCryptoProvWin32.trimParam(SBUtils.cloneArray(PropValue));
        updateDSAPublicKey();
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE)))
        FECDomainParameters.setCurveOID(PropValue);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)))
        FECDomainParameters.setCurve(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD)))
        {
// Only the custom field OID is accepted; any other value throws.
if (ObnoRix.Base.SBUtils.compareContent(PropValue,TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_CUSTOM)))
        // 24832: custom field
        FECDomainParameters.setField(24832);
else
        throw new EElWin32CryptoProviderError(88069,
            "Unknown elliptic curve field");
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)))
        FECDomainParameters.setField(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)))
        {
// Only the prime and binary field type OIDs are accepted; any other value throws.
if (ObnoRix.Base.SBUtils.compareContent(PropValue,TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_FP)))
        // 24577: prime field type
        FECDomainParameters.setFieldType(24577);
else if (ObnoRix.Base.SBUtils.compareContent(PropValue,TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_F2M)))
        // 24578: binary field type
        FECDomainParameters.setFieldType(24578);
else
        throw new EElWin32CryptoProviderError(88069,
            "Unknown elliptic curve field");
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)))
        FECDomainParameters.setFieldType(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P)))
        FECDomainParameters.setP(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_M)))
        FECDomainParameters.setM(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K1)))
        FECDomainParameters.setK1(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K2)))
        FECDomainParameters.setK2(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K3)))
        FECDomainParameters.setK3(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A)))
        FECDomainParameters.setA(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B)))
        FECDomainParameters.setB(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N)))
        FECDomainParameters.setN(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_H)))
        FECDomainParameters.setH(SBCryptoProvUtils.getIntegerPropFromBuffer(PropValue,  0));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X)))
        FECDomainParameters.setX(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y)))
        FECDomainParameters.setY(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SEED)))
        FECDomainParameters.setSeed(SBUtils.cloneArray(PropValue));
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP)))
        {
        // first call with zero sizes only reports the needed coordinate sizes
        byte[][] BPX = new byte[][]{ BasePointX };
        int[] BPXSize = new int[]{ 0 };
        byte[][] BPY = new byte[][]{ BasePointY };
        int[] BPYSize = new int[]{ 0 };
        // The point is decoded against the current domain parameters, so curve and field must be
        // set before the base point. The first call only reports the coordinate sizes, and a zero
        // size throws.
        SBECCommon.bufferToPoint(PropValue, FECDomainParameters, BPX, BPXSize, BPY, BPYSize);
        if ((BPXSize[0] == 0) || (BPYSize[0] == 0))
            throw new EElWin32CryptoProviderError(88069,
                "Unsupported property value (%s)", "EC point");
        BPX[0] = (byte[]) system.fpc_setlength_dynarr_generic(BPX[0], new byte[BPXSize[0]], false, true);
        BPY[0] = (byte[]) system.fpc_setlength_dynarr_generic(BPY[0], new byte[BPYSize[0]], false, true);
        SBECCommon.bufferToPoint(PropValue, FECDomainParameters, BPX, BPXSize, BPY, BPYSize);
        FECDomainParameters.setX((byte[]) system.fpc_setlength_dynarr_generic(BPX[0], new byte[BPXSize[0]], false, true));
        FECDomainParameters.setY((byte[]) system.fpc_setlength_dynarr_generic(BPY[0], new byte[BPYSize[0]], false, true));
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX)))
        {
        // Changing one coordinate drops the cached encoding and recomputes FECPublicKey, which
        // needs both coordinates non-empty.
        FECQX = SBUtils.cloneArray(PropValue);
        FECQ = new byte[0];
if (((FECQX != null ? FECQX.length : 0) > 0) && ((FECQY != null ? FECQY.length : 0) > 0))
    FECPublicKey = true;
else
    FECPublicKey = false;
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY)))
        {
        FECQY = SBUtils.cloneArray(PropValue);
        FECQ = new byte[0];
if (((FECQX != null ? FECQX.length : 0) > 0) && ((FECQY != null ? FECQY.length : 0) > 0))
    FECPublicKey = true;
else
    FECPublicKey = false;
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q)))
        {
        // An empty Q is ignored and leaves the current point untouched.
        if ((PropValue != null ? PropValue.length : 0) >= 1)
            {
               // leading byte holds the point conversion form
               int PCI = PropValue[0] & 0xff;

               // first call with zero sizes only reports the needed coordinate sizes
               byte[][] QX = new byte[][]{ FECQX };
               int[] QXSize = new int[]{ 0 };
               byte[][] QY = new byte[][]{ FECQY };
               int[] QYSize = new int[]{ 0 };
               // The first decode only reports the coordinate sizes, and a zero size for either
               // coordinate rejects the value.
               SBECCommon.bufferToPoint(PropValue, FECDomainParameters, QX, QXSize, QY, QYSize);
               FECQX = QX[0];
               FECQY = QY[0];

               if ((QXSize[0] == 0) || (QYSize[0] == 0))
                  throw new EElWin32CryptoProviderError(88069,
                      "Unsupported property value (%s)", "EC point");

               FECQX = (byte[]) system.fpc_setlength_dynarr_generic(FECQX, new byte[QXSize[0]], false, true);
               FECQY = (byte[]) system.fpc_setlength_dynarr_generic(FECQY, new byte[QYSize[0]], false, true);

               QX[0] = FECQX;
               QY[0] = FECQY;
               SBECCommon.bufferToPoint(PropValue, FECDomainParameters, QX, QXSize, QY, QYSize);
               FECQX = (byte[]) system.fpc_setlength_dynarr_generic(QX[0], new byte[QXSize[0]], false, true);
               FECQY = (byte[]) system.fpc_setlength_dynarr_generic(QY[0], new byte[QYSize[0]], false, true);

if (((FECQX != null ? FECQX.length : 0) > 0) && ((FECQY != null ? FECQY.length : 0) > 0))
        FECPublicKey = true;
else
        FECPublicKey = false;

        // The original encoding is kept as FECQ, so getKeyProp returns exactly the bytes that were
        // set.
        FECQ = (byte[]) system.fpc_setlength_dynarr_generic(FECQ, new byte[PropValue != null ? PropValue.length : 0], false, true);
        SBUtils.sbMove(PropValue, 0, FECQ, 0, PropValue != null ? PropValue.length : 0);
        // 2, 3: compressed point; 6, 7: hybrid point
if ((PCI == 2) || (PCI == 3))
        {
          FECCompressPoints = true;
        }
else if ((PCI == 6) || (PCI == 7))
        {
          // A hybrid prefix sets both flags. Any prefix other than 2, 3, 6 and 7 clears both
          // flags.
          FECCompressPoints = true;
          FECHybridPoints = true;
        }
else
        {
          FECCompressPoints = false;
          FECHybridPoints = false;
        }
            }
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D)))
        {
          // An empty D clears FECSecretKey, which hides D from getKeyProp.
          FECD = SBUtils.cloneArray(PropValue);
if ((FECD != null ? FECD.length : 0) <= 0)
          FECSecretKey = false;
else
          FECSecretKey = true;
        }
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)))
          FECCompressPoints = SBCryptoProvUtils.getBoolFromBuffer(PropValue,  false);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)))
          FECHybridPoints = SBCryptoProvUtils.getBoolFromBuffer(PropValue,  false);
else if (ObnoRix.Base.SBUtils.compareContent(PropName,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
          FHashAlgorithm = SBConstants.getHashAlgorithmByOID(PropValue);
        }
	catch (Throwable Error) {
		throw rethrow$(Error);
	}
    }

	/**
	 * Only a certificate-backed key can be read back here. Without FCertContext the result is
	 * false, and checkOnly decides whether the blob is stored or only probed.
	 */
	protected final boolean loadPrivateKeyFromWin32(boolean checkOnly)
	{
		boolean Result;
		long ST = 0;
		JNI.Pointer Ctx = getContextAndStore(new long[]{ ST });
		
		if (Ctx != null)
			Result = loadPrivateKeyFromContext(Ctx, checkOnly);
		else
			Result = false;
		return Result;
	}

	/**
	 * Returns FCertContext and writes its store handle into AStore[0]. With no context, null is
	 * returned and AStore is left unchanged.
	 */
	protected final JNI.Pointer getContextAndStore(long[] AStore)
	{
		try
		{
			JNI.Pointer Result;
			JNI.CERT_CONTEXT PCert;
			Result = FCertContext;
			if (Result != null)
			{
				PCert = new JNI.CERT_CONTEXT();
				PCert.deserialize(Result);
				AStore[0] = PCert.hCertStore;
			}
			return Result;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	/**
	 * Gets the certificate's provider through obtainCertificateContext and opens the user key,
	 * first under the recorded spec and then under the other one. It exports that key through
	 * loadPrivateKeyFromKey, destroys the key handle after the export, and releases the provider
	 * in finally.
	 */
	protected final boolean loadPrivateKeyFromContext(JNI.Pointer Ctx, boolean checkOnly)
	{
		boolean Result;
		long[] Prov = new long[]{ 0 };
		int[] Spec = new int[]{ 0 };
		long[] MFreeProv = new long[]{ 0 };
		boolean Release;
		int inverseSpec;
		long[] Key = new long[]{ 0 };
		
		Result = false;
		// Try to get provider context from the certificate context.
		Release = obtainCertificateContext(Prov, Spec, MFreeProv, false, isContextCachingEnabled());
		// Release is true only when a provider was obtained. Otherwise nothing is tried and the
		// result stays false.
		if (Release)
		{
			try
			{
				// Trying to load a key. First try to use the original spec.
				// If it does not work, then try the opposite one
				// (2 = AT_SIGNATURE, 1 = AT_KEYEXCHANGE).
				if (Spec[0] == 2)
					inverseSpec = 1;
				else
					inverseSpec = 2;
				
				Result = SBWinCrypt.cryptGetUserKey(Prov[0], Spec[0], Key);

				if (!Result)
				{
					Result = SBWinCrypt.cryptGetUserKey(Prov[0], inverseSpec, Key);
					if (Result)
					{
						try
						{
							Result = loadPrivateKeyFromKey(Prov[0], Key[0], checkOnly);
						}
						finally
						{
							SBWinCrypt.cryptDestroyKey(Key[0]);
						}
					}
				}
				else
				{
					try
					{
						Result = loadPrivateKeyFromKey(Prov[0], Key[0], checkOnly);
					}
					finally
					{
						SBWinCrypt.cryptDestroyKey(Key[0]);
					}
				}
				
			}
			finally
			{
				if (Prov[0] != 0)
					SBWinCrypt.cryptReleaseContext(Prov[0], 0);
			}

		}
		
		return Result;
	}

	/**
	 * Exports Key as a private key blob in two passes, a size query and then the export into a
	 * native buffer. The result is parsed with parseMSKeyBlob, also in two passes, and stored in
	 * FPrivateKeyBlob on success. With checkOnly, only the size query runs and a positive size
	 * means the key is exportable.
	 */
	protected final boolean loadPrivateKeyFromKey(long Prov, long Key, boolean checkOnly)
	{
		boolean Result;
		Result = false;
		byte[] Buf = new byte[0], Blob = new byte[0];
		int BlobSize;
		long Hash = 0;
		byte[] Pwd;
		JNI.Pointer pwdPtr;
		int[] Temp;

		// For algorithm 29700, hash a fixed password and set a key parameter first.
		if (FAlgorithm == 29700)
		{
			// Hashing password...
			long[] hashPtr = new long[]{ Hash };
			SBWinCrypt.cryptCreateHash(Prov, 32798, 0, 0, hashPtr);
			Hash = hashPtr[0];
			Pwd = SBUtils.bytesOfString("password");
			pwdPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Pwd));
			try
			{
				SBWinCrypt.cryptHashData(Hash, pwdPtr, (Pwd != null ? Pwd.length : 0), 0);
			}
			finally
			{
				pwdPtr.free();
			}
			
			
			// four-byte little-endian parameter value 0x0000661F for key parameter 7
			Pwd = (byte[]) system.fpc_setlength_dynarr_generic(Blob, new byte[4], false, true);
			Pwd[0] = 0x1F;
			Pwd[1] = 0x66;
			Pwd[2] = 0x00;
			Pwd[3] = 0x00;
			pwdPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Pwd));
			
			try
			{
				SBWinCrypt.cryptSetKeyParam(0, 7, pwdPtr, 0);
			}
			finally
			{
				pwdPtr.free();
			}
		}

		// First of all we have to find out the key blob length (7 = PRIVATEKEYBLOB).
		BlobSize = 0;
		int[] blobSizeIntP = new int[]{ BlobSize };
		pwdPtr = JNI.Pointer.getNull();
		// The null buffer makes this a size query. A key that cannot be exported already fails
		// here, which is the check that checkOnly relies on.
		Result = SBWinCrypt.cryptExportKey(Key, 0, 7, 0, pwdPtr, blobSizeIntP);
		BlobSize = blobSizeIntP[0];
		
		if (Result)
		{
			if (!checkOnly)
			{
				Blob = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BlobSize], false, true);
				pwdPtr = JNI.Pointer.getInstance(BlobSize);
				try
				{
					blobSizeIntP = new int[]{ BlobSize };
					Result = SBWinCrypt.cryptExportKey(Key, 0, 7, 0, pwdPtr, blobSizeIntP);
					BlobSize = blobSizeIntP[0];
					if (Result)
					{
						byte[] blob_content = SBUtils.jByteArrayToByteArray(pwdPtr.getContent());
						Temp = new int[]{ 0 };
						int[] tempLen = new int[]{ 0 };
						byte[][] blobHolder = new byte[][]{ new byte[0] };
						SBMSKeyBlob.parseMSKeyBlob(blob_content, blobHolder, Temp, tempLen);
						// The first parse reports the parsed length in Temp[0], which sizes Blob
						// for the second parse.
						Blob = (byte[]) system.fpc_setlength_dynarr_generic(blobHolder[0], new byte[Temp[0]], false, true);
						int[] BlobSizeBA = new int[]{ Temp[0] };
						int[] blobLen = new int[]{ 0 };
						blobHolder = new byte[][]{ Blob };
						int parse_result = SBMSKeyBlob.parseMSKeyBlob(blob_content, blobHolder, BlobSizeBA, blobLen);
						Blob = blobHolder[0];
						BlobSize = BlobSizeBA[0];
						// parseMSKeyBlob reports success with 0, and only then is the private blob
						// replaced.
						Result = (parse_result == 0);
						if (Result)
						{
							FPrivateKeyBlob = SBUtils.cloneArray(Blob);
						}
					}
				}
				finally
				{
					pwdPtr.free();
				}
			}
			else
				Result = BlobSize > 0;
		}

		return Result;
	}

	/**
	 * Exports Key as a public key blob in the same two-pass way and stores the parsed result in
	 * FPublicKeyBlob. A failed size query, export or parse leaves FPublicKeyBlob unchanged and
	 * returns false.
	 */
	protected final boolean loadPublicKeyFromKey(long Prov, long Key)
	{
		boolean Result;
		Result = false;
		byte[] Buf = new byte[0];
		byte[] Blob = null;
		int BlobSize;
		int[] Temp;
		
		// First of all we have to find out the key blob length (6 = PUBLICKEYBLOB).
		BlobSize = 0;
		int[] blobSizeIntP = new int[]{ BlobSize };
		JNI.Pointer pwdPtr = JNI.Pointer.getNull();
		Result = SBWinCrypt.cryptExportKey(Key, 0, 6, 0, pwdPtr, blobSizeIntP);
		BlobSize = blobSizeIntP[0];
		
		if (Result)
		{
			Blob = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BlobSize], false, true);
			pwdPtr = JNI.Pointer.getInstance(BlobSize);
			try
			{
				blobSizeIntP = new int[]{ BlobSize };
				Result = SBWinCrypt.cryptExportKey(Key, 0, 6, 0, pwdPtr, blobSizeIntP);
				BlobSize = blobSizeIntP[0];
				
				if (Result)
				{
					byte[] blob_content = SBUtils.jByteArrayToByteArray(pwdPtr.getContent());
					Temp = new int[]{ 0 };
					int[] tempLen = new int[]{ 0 };
					byte[][] blobHolder = new byte[][]{ new byte[0] };
					SBMSKeyBlob.parseMSKeyBlob(blob_content, blobHolder, Temp, tempLen);
					Blob = (byte[]) system.fpc_setlength_dynarr_generic(blobHolder[0], new byte[Temp[0]], false, true);
					
					int[] blobLen = new int[]{ 0 };
					blobHolder = new byte[][]{ Blob };
					// The second parse reuses Temp, which still holds the length reported by the
					// first parse.
					int parse_result = SBMSKeyBlob.parseMSKeyBlob(blob_content, blobHolder, Temp, blobLen);
					Blob = blobHolder[0];
					BlobSize = blobLen[0];
					Result = parse_result == 0;
					if (Result)
						FPublicKeyBlob = SBUtils.cloneArray(Blob);
				}
					
			}
			finally
			{
				pwdPtr.free();
			}
			
		}

		return Result;
	}
	
	/**
	 * Re-derives the cached public numbers from FPublicKeyBlob. RSA decodes the modulus and
	 * exponent in two passes, with FRawPublicKey choosing the encoding, and clears both on
	 * failure. For DSA, the blob must be an ASN.1 tag holding exactly one INTEGER, whose content
	 * becomes FDSAY. Other algorithms, and an empty blob, leave the fields unchanged.
	 */
	protected final void refreshPublicKeyValues()
	{
		byte[] Empty = new byte[0];
		byte[] Temp = new byte[0];
		int TempLen;
		int Start;
		TElASN1ConstrainedTag Tag;
		byte[] BlobStr = new byte[0], RSAMoved = new byte[0];
	
		if (((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > 0))
		{
			// 29697: RSA
			if ((getAlgorithm() == 29697))
			{
				TempLen = 0;
				BlobStr = FPublicKeyBlob;
				
				int[] bufPos = new int[] { 0 };
				int[] bufLen = new int[] { 0 };
				byte[][] restHolder = new byte[][] { Empty };
				
				SBRSA.decodePublicKey(BlobStr, new byte[][] { Temp }, bufPos, new byte[][] { RSAMoved }, bufLen, restHolder, FRawPublicKey);
				Start = bufPos[0];
				TempLen = bufLen[0];
				Empty = restHolder[0];
				
				// Both sizes must be positive after the size query; otherwise the RSA values are
				// cleared.
				if ((Start > 0) && ((TempLen > 0)))
				{
					FRSAM = (byte[]) system.fpc_setlength_dynarr_generic(FRSAM, new byte[Start], false, true);
					FRSAE = (byte[]) system.fpc_setlength_dynarr_generic(FRSAE, new byte[TempLen], false, true);
					
					BlobStr = FPublicKeyBlob;
					bufPos = new int[] { Start };
					bufLen = new int[] { TempLen };
					byte[][] modulusHolder = new byte[][] { FRSAM };
					byte[][] exponentHolder = new byte[][] { FRSAE };
					restHolder = new byte[][] { Empty };
					
					boolean decode_result = SBRSA.decodePublicKey(BlobStr, modulusHolder, bufPos, exponentHolder, bufLen, restHolder, FRawPublicKey);
					FRSAM = modulusHolder[0];
					FRSAE = exponentHolder[0];
					Start = bufPos[0];
					TempLen = bufLen[0];
					
					if (!decode_result)
					{
						FRSAM = new byte[0];
						FRSAE = new byte[0];
					}
					else
					{
						FRSAM = (byte[]) system.fpc_setlength_dynarr_generic(FRSAM, new byte[Start], false, true);
						FRSAE = (byte[]) system.fpc_setlength_dynarr_generic(FRSAE, new byte[TempLen], false, true);
						// trimParams runs over all six RSA and DSA arrays, not only the two just
						// decoded.
						trimParams();
					}
				}
				else
				{
					FRSAM = new byte[0];
					FRSAE = new byte[0];
				}
			}
			else
			{
				// 29698: DSA
				if ((getAlgorithm() == 29698))
				{
					Tag = TElASN1ConstrainedTag.createInstance();
					try
					{
						boolean parsed;
						BlobStr = FPublicKeyBlob;
						parsed = true;
						parsed = parsed && Tag.loadFromBuffer(BlobStr, 0, (BlobStr != null ? BlobStr.length : 0));
						parsed = parsed && (Tag.getCount() == 1);
						// 2 = ASN.1 INTEGER
						parsed = parsed && Tag.getField(0).checkType((byte)2, false);
						if (parsed)
							FDSAY= ((TElASN1SimpleTag)(Tag.getField(0))).getContent();
						if (!parsed)
							FDSAY = new byte[0];
					}
					finally
					{
						Object[] TagRef = new Object[] { Tag };
						SBUtils.freeAndNil(TagRef);
						Tag = (TElASN1ConstrainedTag) TagRef[0];
					}
					
				}
			}
		}

	}

	/**
	 * Replaces each stored RSA and DSA number with its trimParam result.
	 */
	protected final void trimParams()
	{
		FRSAM = SBCryptoProvWin32.trimParam(FRSAM);
		FRSAE = SBCryptoProvWin32.trimParam(FRSAE);
		FDSAP = SBCryptoProvWin32.trimParam(FDSAP);
		FDSAQ = SBCryptoProvWin32.trimParam(FDSAQ);
		FDSAG = SBCryptoProvWin32.trimParam(FDSAG);
		FDSAY = SBCryptoProvWin32.trimParam(FDSAY);
	}

	/**
	 * Preparing the key for an operation is not supported, so both methods throw.
	 */
	@Override
	public void prepareForEncryption(boolean forEncryption)
	{
		throw new EElWin32CryptoProviderError(88066, "Unsupported feature");
		
	}

	@Override
	public void prepareForSigning(boolean forSigning)
	{
		throw new EElWin32CryptoProviderError(88066, "Unsupported feature");
	}

	/**
	 * Works on symmetric algorithms only. It replaces FHandle with a key imported into Prov from
	 * FValue as a plaintext key blob, then sets ECB mode or the IV plus a converted mode. The
	 * provider stays borrowed (FReleaseProv false), so the caller keeps owning Prov. For
	 * asymmetric algorithms nothing changes.
	 */
	protected final void acquireKeyObject(TElWin32AlgorithmInfo AlgorithmInfo, int mode, long Prov)
	{
		$SBCryptoProvWin32$$_fpc_nestedvars$339 nestedVars = new $SBCryptoProvWin32$$_fpc_nestedvars$339();
		byte[] Buf = new byte[0];
		byte[] Blob = new byte[0];
		int BlobSize;
		int[] Mode = new int[]{ 0 };
		JNI.Pointer blobPtr;
		
		boolean import_result;
		
		if (SBConstants.isSymmetricKeyAlgorithm(AlgorithmInfo.FAlgorithm))
		{
			if (FHandle != 0)
				SBWinCrypt.cryptDestroyKey(FHandle);
			
			FHandle = 0;
			
			// 12-byte header: blob type, version, reserved word, ALG_ID, key length
			BlobSize = 12 + (FValue != null ? FValue.length : 0);
			Blob = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BlobSize], false, true);
			long[] key_handle = new long[] { FHandle };
			
			// 8 = PLAINTEXTKEYBLOB, 2 = CUR_BLOB_VERSION
			Blob[0] = 8;
			Blob[1] = 2;
			Blob[2] = 0;
			Blob[3] = 0;
			Blob[4] = (byte)(AlgorithmInfo.FWin32Algorithm & 0xff);
			Blob[5] = (byte)(AlgorithmInfo.FWin32Algorithm >>> 8 & 0xff);
			Blob[6] = (byte)(AlgorithmInfo.FWin32Algorithm >>> 16 & 0xff);
			Blob[7] = (byte)(AlgorithmInfo.FWin32Algorithm >>> 24 & 0xff);
			int valueLength = (FValue != null ? FValue.length : 0);
			Blob[8] = (byte)(valueLength & 0xff);
			Blob[9] = (byte)(valueLength >>> 8 & 0xff);
			Blob[10] = (byte)(valueLength >>> 16 & 0xff);
			Blob[11] = (byte)(valueLength >>> 24 & 0xff);
			SBUtils.sbMove(FValue, 0, Blob, 12, valueLength);
			blobPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Blob));
			
			try
			{
				// If the import fails, the error code is read before the native buffer is freed,
				// and FHandle stays 0 from above.
				import_result = SBWinCrypt.cryptImportKey(Prov, blobPtr, Blob.length, 0, 0, key_handle);
				
				if (!import_result)
				{
					int ErrCode = SBWinCrypt.getLastError();
					throw new EElWin32CryptoProviderError(88265, ErrCode, "Win32 error: %d", ErrCode);
				}
			}
			finally
			{
				blobPtr.free();
			}
			
			if (mode == 1 || mode == 5 || (!((FIV != null ? FIV.length : 0) > 0)))
			{
				// Modes 1 and 5, or no IV: the key mode is set to 2 (CRYPT_MODE_ECB).
				Blob = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4], false, true);
				Blob[0] = 2;
				Blob[1] = 0;
				Blob[2] = 0;
				Blob[3] = 0;
				blobPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Blob));
				try
				{
					SBWinCrypt.cryptSetKeyParam(key_handle[0], SBCryptoProvWin32.KP_MODE, blobPtr, 0);
				}
				finally
				{
					blobPtr.free();
				}
				
				
			}
			else
			{
				blobPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(FIV));
				try
				{
					SBWinCrypt.cryptSetKeyParam(key_handle[0], SBCryptoProvWin32.KP_IV, blobPtr, 0);
				}
				finally
				{
					blobPtr.free();
				}
				
				// convertMode maps the mode to the API value, or 0 for unlisted modes, and the
				// value is written as four little-endian bytes.
				Mode[0] = convertMode(nestedVars, mode);
				
				Blob = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4], false, true);
				Blob[0] = (byte)(Mode[0] & 0xff);
				Blob[1] = (byte)(Mode[0] >>> 8 & 0xff);
				Blob[2] = (byte)(Mode[0] >>> 16 & 0xff);
				Blob[3] = (byte)(Mode[0] >>> 24 & 0xff);
				blobPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Blob));
				try
				{
					SBWinCrypt.cryptSetKeyParam(key_handle[0], SBCryptoProvWin32.KP_MODE, blobPtr, 0);
				}
				finally
				{
					blobPtr.free();
				}
				
			}

			// FHandle is set only after the mode and IV have been applied to the new key.
			FHandle = key_handle[0];
			FProv = Prov;
			FReleaseProv = false;
		}

	}

	/**
	 * Releases an owned FProv, then opens a new key set. An empty ContainerName gets a random name
	 * of SBB followed by the text form of 16 random bytes. With UseVolCont the name is dropped and
	 * a verify-only context is requested, and the local-machine option adds 0x20. On success the
	 * PINs are applied, the provider type and name recorded, FReleaseContainer set and
	 * FDoPersistentiate cleared; on failure it throws.
	 */
	protected final void createPrivateKeyContainer(int ProvType, String ProvName, String ContainerName, boolean UseVolCont)
	{
		byte[] Buf = new byte[0];
		int Pin;
		boolean Result;
		
		if (FProv != 0 && FReleaseProv)
			SBWinCrypt.cryptReleaseContext(FProv, 0);
			
		if (!(((ContainerName == null ? 0 : ContainerName.length()) != 0)))
		{
			Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[16], false, true);
			SBRandom.sbRndGenerate(Buf, 0, (Buf != null ? Buf.length : 0));
			String[] BufStr = new String[]{ FContName };
			// Every generated name therefore starts with SBB.
			system.fpc_unicodestr_concat(BufStr, "SBB", SBUtils.binaryToString(Buf));
			FContName = BufStr[0];
		}
		else
			FContName = ContainerName;

		// 8 = CRYPT_NEWKEYSET
		Pin = 8;
		if (UseVolCont)
		{
			FContName = "";
			// CRYPT_VERIFYCONTEXT | CRYPT_NEWKEYSET
			Pin = 0xF0000008;
		}

		// 0x20 = CRYPT_MACHINE_KEYSET
		if (((TElWin32CryptoProviderOptions)(FCryptoProvider.getOptions())).FUseLocalMachineAccount)
			Pin |= 0x20;

		String ProvNameArg = ProvName;
		if (!((ProvName == null ? 0 : ProvName.length()) != 0))
			ProvNameArg = "";

		long[] ProvPtr = new long[]{ FProv };
		Result = SBWinCrypt.cryptAcquireContext(ProvPtr, FContName, ProvNameArg, ProvType, Pin);
		FProv = ProvPtr[0];

		if (!Result)
			throw new EElWin32CryptoProviderError(88266, "Failed to acquire provider context. Provider type: %d, name: %s.", ProvType, ProvName);

		setProvPINs(FProv);

		FProvType = ProvType;
		FProvName = ProvName;
		// A volatile context also sets FReleaseContainer, but FContName is empty then, so reset
		// skips the deletion.
		FReleaseContainer = true;
		FDoPersistentiate = false;

	}

	/**
	 * Releases an owned FProv and the cached contexts, then deletes the container by acquiring it
	 * with the delete flag, unless persistentiate was called. The names and FReleaseContainer are
	 * cleared either way, so a second call leaves the container alone.
	 */
	protected final void destroyPrivateKeyContainer()
	{
		int Pin;
		long[] ProvPtr;

		if (FProv != 0 && FReleaseProv)
		{
			SBWinCrypt.cryptReleaseContext(FProv, 0);
			FProv = 0;
		}
		
		if (FCachedProv != 0)
		{
			SBWinCrypt.cryptReleaseContext(FCachedProv, 0);
			FCachedProv = 0;
		}
		
		if (FCachedAESProv != 0)
		{
			SBWinCrypt.cryptReleaseContext(FCachedAESProv, 0);
			FCachedAESProv = 0;
		}
		
		FCachedKeySpec = 0;

		// 0x20 = CRYPT_MACHINE_KEYSET
		Pin = 0;
		if (((TElWin32CryptoProviderOptions)(FCryptoProvider.getOptions())).getUseLocalMachineAccount())
			Pin |= 0x20;

		if ((FContName == null ? 0 : FContName.length()) != 0)
		{
			if (!FDoPersistentiate)
			{
				ProvPtr = new long[]{ 0 };
				// Deletes the key container (0x10 = CRYPT_DELETEKEYSET).
				SBWinCrypt.cryptAcquireContext(ProvPtr, FContName, FProvName, FProvType, Pin | 0x10);
			}
			
			FContName = "";
			FProvName = "";
			FReleaseContainer = false;
		}
	}

	/**
	 * Maps modes 0 and 2 to 1 (CBC), 3 to 4 (CFB) and 5 to 2 (ECB); any other mode gives 0.
	 */
	public static final int convertMode($SBCryptoProvWin32$$_fpc_nestedvars$339 nestedVars, int aMode)
	{
		int Result;
		Result = 0;
		switch (aMode)
		{
			case 0:

			case 2:
				// CRYPT_MODE_CBC
				Result = 1;
				break;
			case 3:
				// CRYPT_MODE_CFB
				Result = 4;
				break;
			case 5:
				// CRYPT_MODE_ECB
				Result = 2;
				break;
		}
		return Result;
	}

	public TElWin32CryptoKey() {}

  // Dispatches to the create__fpcvirtualclassmethod__ of the given class (virtual class constructor)
  public static TElWin32CryptoKey create(Class<? extends TElWin32CryptoKey> c, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t399 procVar = new __fpc_virtualclassmethod_pv_t399();
    ((__fpc_virtualclassmethod_pv_t399) new __fpc_virtualclassmethod_pv_t399(c, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(procVar);
    return ((__fpc_virtualclassmethod_pv_t399) procVar).invoke(provider);
  }

  /**
   * Target of the virtual constructor dispatch in create; builds a key for the given provider.
   */
  public static TElWin32CryptoKey create__fpcvirtualclassmethod__(Class<? extends TElWin32CryptoKey> c,
      TElCustomCryptoProvider provider) {
    return new TElWin32CryptoKey(provider);
  }

  public static void fpc_init_typed_consts_helper() { }

  /**
   * Persistence and validity are reported as true for every instance, without checking the native
   * key.
   */
  @Override
  public boolean getIsPersistent() { return true; }
  @Override
  public boolean getIsValid() { return true; }

  /**
   * Key attributes are not stored: reads return an empty array, and writes, commit and update do
   * nothing.
   */
  @Override
  public byte[]  getKeyAttribute(byte[] Attribute, TSBBoolean success, byte[] Buffer) {
    return new byte[0];
  }
  @Override
  public void setKeyAttribute(byte[] Attribute, byte[] Value, boolean success) { }
  @Override
  public void commit(TElCPParameters Parameters) { }
  @Override
  public void update(TElCPParameters Parameters) { }

  @Override
  public boolean asyncOperationFinished() { return false; }
  @Override
  public void cancelPreparation() { }

  /**
   * No string handle or container object is exposed; native handles are reachable through
   * getKeyProp instead.
   */
  @Override
  public String getKeyHandle() { return ""; }
  @Override
  public TElCustomCryptoKeyContainer getKeyContainer() {
      return null;
  }

  /**
   * Rethrows any Throwable unchecked through a generic cast, so checked exceptions from helpers
   * pass through methods without throws clauses.
   */
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Procedure-variable wrapper that create uses to call create__fpcvirtualclassmethod__ by name
   * for a given class.
   */
  private static final class __fpc_virtualclassmethod_pv_t399 extends FpcBaseProcVarType {
    public __fpc_virtualclassmethod_pv_t399() { }

    public __fpc_virtualclassmethod_pv_t399(Object o, String s, Class[] cs) {
      super(o, s, cs);
    }

    public __fpc_virtualclassmethod_pv_t399(TMethod method) {
      super(method);
    }

    public final TElWin32CryptoKey invoke(TElCustomCryptoProvider provider) {
      return (TElWin32CryptoKey) invokeObjectFunc(new Object[]{provider});
    }
  }
}
