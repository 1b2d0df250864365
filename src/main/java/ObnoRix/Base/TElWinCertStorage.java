/*
 * Exposes Windows CryptoAPI certificate stores (system, physical, registry, LDAP or in-memory) as
 * a certificate storage. open() opens every configured store, enumerates its certificate contexts
 * into the parallel lists FCtxList, FList and FStoreIndexes, and getCertificate turns a context
 * into a certificate object only when that index is first read. The three lists share one index
 * space and are guarded by FSharedResource. clearInfo frees their contents and closes the handles
 * kept in FSystemStoresCtx. Editing the store name lists, and some setter calls, reopen everything
 * through handleStoresChange; add writes to a store opened just for that call, may bind a private
 * key container to the new certificate, then reopens. Static helpers turn the access and provider
 * settings into CryptoAPI flags, provider names and provider types, and the key container helpers
 * enumerate, match or delete containers of the chosen provider.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElWinCertStorage extends TElCustomCertStorage
{
	// registry root key names, in the order of the root key handles used by openRegistryStore
	static String[] RegStrings;
	
	/**
	 * Crypto provider given to certificates built by getCertificate and certContextToSBB; when it
	 * is null, getSuitableCryptoProvider supplies the Win32 one. Destroy only drops this reference
	 * and does not free it.
	 */
	TElCustomCryptoProvider FCryptoProvider;
	// handles of the opened system stores
	long[] FSystemStoresCtx;
	/**
	 * System store names. The OnChange handler set in the constructor calls open(), so an edit
	 * reopens every store. add(certificate, savePrivateKey) also targets the first entry.
	 */
	TElStringList FStores = new TElStringList();
	/**
	 * Physical store names, each joined to a system store name with a backslash. open() uses them
	 * only for the system storage type: a non-empty list makes it open the combinations instead of
	 * the logical stores.
	 */
	TElStringList FPhysicalStores = new TElStringList();
	// cached certificate objects
	ArrayList FList;
	// associated Windows certificate contexts
	ArrayList FCtxList;
	// system store indexes
	ArrayList FStoreIndexes;
	// current storage type
	TSBStorageType FStorageType;
	// current storage access type
	TSBStorageAccessType FAccessType;
	// current provider type
	TSBStorageProviderType FProvider;
	/**
	 * When set, open, internalAdd, createStore and deleteStore add the read-only flag to the store
	 * flags. Changing it does not reopen anything.
	 */
	boolean FReadOnly;
	/**
	 * Read only by internalAdd: if the named system store gives no handle with the configured
	 * flags, the add retries through certOpenSystemStore.
	 */
	boolean FTryCurrentUser;
	/**
	 * Selects the add disposition in internalAdd; when false, adding a certificate that already
	 * exists ends in EElDuplicateCertError.
	 */
	boolean FAllowDuplicates;
	
	static
	{
		// openRegistryStore walks this array from the start, takes the first name found in the
		// store path, and pairs that position with a root key handle.
		RegStrings = new String[] {"HKEY_CLASSES_ROOT", "HKEY_CURRENT_CONFIG", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS"};
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Installs the reopen handler on both name lists before anything is assigned to them, then
	 * sets the defaults: system storage, current-user access, default provider, writable,
	 * current-user retry on, duplicates allowed. The constructor opens no store itself.
	 */
	public TElWinCertStorage(TObject owner)
	{
		super(owner);
		FStores.setOnChange(new TJNotifyEvent(this, "handleStoresChange", new Class[]{Object.class}));
		FPhysicalStores.setOnChange(new TJNotifyEvent(this, "handleStoresChange", new Class[]{Object.class}));
		FList = new ArrayList();
		FCtxList = new ArrayList();
		FStoreIndexes = new ArrayList();
		FStorageType = TSBStorageType.stSystem;
		FAccessType = TSBStorageAccessType.atCurrentUser;
		FProvider = TSBStorageProviderType.ptDefault;
		FReadOnly = false;
		FTryCurrentUser = true;
		FAllowDuplicates = true;
	}
	
	public TElWinCertStorage()
	{
		this(null);
	}
	
	@Override
	public void Destroy()
	{
		// Native contexts, cached certificates and store handles are freed first, while the lists
		// that clearInfo walks still exist; the lists are released afterwards.
		clearInfo();
		Object[] ref = {FList};
		SBUtils.freeAndNil(ref);
		FList = (ArrayList) ref[0];
		ref = new Object[]{FCtxList};
		SBUtils.freeAndNil(ref);
		FCtxList = (ArrayList) ref[0];
		ref = new Object[]{FStores};
		SBUtils.freeAndNil(ref);
		FStores = (TElStringList) ref[0];
		ref = new Object[]{FPhysicalStores};
		SBUtils.freeAndNil(ref);
		FPhysicalStores = (TElStringList) ref[0];
		ref = new Object[]{FStoreIndexes};
		SBUtils.freeAndNil(ref);
		FStoreIndexes = (ArrayList) ref[0];
		FCryptoProvider = null;
		super.Destroy();
	}
	
	/**
	 * Takes the write lock of FSharedResource itself, which is why open() calls it before taking
	 * its own lock. FList and FCtxList are walked with one index, so this relies on open() keeping
	 * them the same length. Afterwards no store handle is held and getCount returns 0.
	 */
	protected final void clearInfo()
	{
		// clean list of certificates itself
		FSharedResource.waitToWrite();
		try
		{
			// free cached certificate objects and their contexts
			for(int i = 0, stop = FList.getCount()-1; i <= stop; i++)
			{
				// FList entries stay null until getCertificate builds them, so each entry in both
				// lists is checked before it is freed.
				if (FList.getItem(i) != null)
					((TElX509Certificate)FList.getItem(i)).Free();
				
				if (FCtxList.getItem(i) != null)
					SBWinCrypt.certFreeCertificateContext(((JNI.Pointer)FCtxList.getItem(i)));
			}
			
			// clean/close each system store
			for(int i = 0, stop = (FSystemStoresCtx != null ? FSystemStoresCtx.length : 0)-1; i <= stop; i++)
				SBWinCrypt.certCloseStore(FSystemStoresCtx[i], 0);
			
			FSystemStoresCtx = new long[0];
			
			FList.clear();
			FCtxList.clear();
			FStoreIndexes.clear();
			FRebuildChains = true;
		}
		finally
		{
			FSharedResource.done();
		}
	}
	
	/**
	 * Shared by the OnChange events of both name lists, the storage and access type setters, and
	 * internalAdd. The sender is ignored and the whole storage is reopened.
	 */
	protected final void handleStoresChange(Object sender)
	{
		open();
	}
	
	/**
	 * Adds to the named store. If savePrivateKey is set, the key goes into a newly created
	 * container, with the exportable and protection flags applied on import.
	 */
	public final void add(TElX509Certificate certificate, String storeName, boolean savePrivateKey, boolean keyExportable, boolean keyProtected)
	{
		internalAdd(certificate, storeName, savePrivateKey, keyExportable, keyProtected, false, "");
	}
	
	/**
	 * Adds to the named store and binds the certificate to an existing key container whose public
	 * key matches it. A non-empty containerName limits the search to that one container; an empty
	 * name searches every container of the provider.
	 */
	public final void add(TElX509Certificate certificate, boolean matchPrivateKey, String storeName, String containerName)
	{
		internalAdd(certificate, storeName, false, false, false, matchPrivateKey, containerName);
	}
	
	/**
	 * Steps run in this order: resolve the matching key container, so a missing key fails before
	 * any store is opened; open a store by storage type; add the encoded certificate; bind a
	 * private key to the context filled by the add; free that context and close the store unless
	 * it is a memory store; finally reopen everything so the cached lists include the new
	 * certificate.
	 */
	protected final void internalAdd(TElX509Certificate certificate, String storeName, boolean savePrivateKey, boolean keyExportable, boolean keyProtected, boolean matchPrivateKey, String containerName)
	{
		SBUtils.checkLicenseKey();
		long storeHandle = 0;
		JNI.Pointer certCtx;
		
		// find the key container holding the certificate private key
		String containerName0;
		String provname;
		int proveType;
		int keySpec;
		// Without matching, the key details stay empty and the container-binding overload below is
		// not reached.
		if (!matchPrivateKey)
		{
			containerName0 = "";
			provname = "";
			proveType = 0;
			keySpec = 0;
		}
		else
		{
			String[] containerRef = {""};
			String[] provNameRef = {""};
			int[] provTypeRef = {0};
			int[] keySpecRef = {0};
			boolean found = findMatchingPrivateKey(certificate, containerName, containerRef, provNameRef, provTypeRef, keySpecRef);
			containerName0 = containerRef[0];
			provname = provNameRef[0];
			proveType = provTypeRef[0];
			keySpec = keySpecRef[0];
			if (!found)
				throw new EObnoRixError("Matching private key not found");
		}
		
		// mark all certificate chains as invalid
		FRebuildChains = true;
		
		// prepare dwFlags parameter
		int flags = setupAccessRights(getClass(), FAccessType);
		// Uses the same flag computation as open(), so the store used for adding has the storage's
		// access location and read-only mode.
		if (FReadOnly)
			flags = flags | 0x8000; // read-only store
		
		// The cases follow the storage types: 0 system, 1 registry, 2 LDAP, 3 memory. Any other
		// ordinal leaves storeHandle at 0 and ends in "Failed to open storage".
		switch (getStorageType().fpcOrdinal())
		{
			case 0:
			{
				// system store
				JNI.Pointer ptr = JNI.Pointer.getInstance(storeName, true);
				try
				{
					// open store (X.509 and PKCS#7 encodings)
					storeHandle = SBWinCrypt.certOpenStore("System", 65537, 0L, flags, ptr);
				}
				finally
				{
					ptr.free();
				}
				
				// if failed try to open current user's store
				if (storeHandle == 0 && FTryCurrentUser)
					storeHandle = SBWinCrypt.certOpenSystemStore(0L, storeName);
				break;
			}
			
			case 1:
			{
				// open registry-based system store
				storeHandle = openRegistryStore(storeName, flags);
				break;
			}
			
			case 2:
			{
				// open LDAP-based system store
				storeHandle = openLDAPStore(storeName, flags);
				break;
			}
			
			case 3:
			{
				// For a memory storage the single handle kept by open() is reused, so the
				// certificate lands in the store that open() enumerates and select displays.
				if (FSystemStoresCtx != null && FSystemStoresCtx.length == 1)
					storeHandle = FSystemStoresCtx[0];
				else
					// open a new memory store
					storeHandle = SBWinCrypt.certOpenStore("Memory", 0, 0L, 0, null);
				break;
			}
		}
		
		// prepare dwAddDisposition parameter specifying action to perform if
		// certificate already exists in store: add always or add new only
		int dispo = (FAllowDuplicates) ? 4 : 1;
		// A 0 handle means every open attempt above failed; the name buffer is already freed, so
		// nothing else needs releasing before the throw.
		if (storeHandle == 0)
			throw new EObnoRixError("Failed to open storage");
		
		// The encoded bytes are copied into native memory for the call and freed right after it,
		// whether the add succeeds or throws.
		JNI.Pointer p = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(certificate.getCertificateBinary()));
		certCtx = JNI.Pointer.getNull();
		boolean added;
		try
		{
			// add new certificate to store
			added = SBWinCrypt.certAddEncodedCertificateToStore(storeHandle, 1, p, certificate.getCertificateSize(), dispo, certCtx);
		}
		finally
		{
			p.free();
		}
		
		// This path throws before the finally below is reached, so it closes the store itself,
		// again leaving a memory store open.
		if (!added)
		{
			// save error code to appropriate diagnostics variable
			int error = SBWinCrypt.getLastError();
			
			// close store, a memory store stays open
			if (FStorageType.fpcOrdinal() != 3)
				SBWinCrypt.certCloseStore(storeHandle, 0);
			
			// -2146885627 means the certificate already exists in the store
			if (error != -2146885627)
				throw new EElCertStorageError(error, "Failed to add certificate to Windows storage due to error %d", error);
			else
				throw new EElDuplicateCertError(-2146885627, "Certificate already exists");
		}
		
		try
		{
			// update private key under certificate if needed
			if (savePrivateKey)
			{
				// This extraction only confirms that a key can be obtained;
				// setPrivateKeyForCertificate extracts it again into a sized buffer. A certificate
				// without a private key is still added, with no key bound.
				if (certificate.getPrivateKeyExists())
				{
					// extract binary certificate private key
					byte[][] keyRef = {SBUtils.emptyArray()};
					int[] klen = {0};
					certificate.saveKeyToBuffer(keyRef, klen);
					
					// check whether key was extracted correctly
					if (klen[0] == 0)
						throw new EElCertStorageError(0, "Failed to retrieve certificate private key");
					
					// bind private key to certificate in Windows CryptoAPI store
					setPrivateKeyForCertificate(certCtx, certificate, keyExportable, keyProtected);
				}
			}
			else
			{
				// Binds the container found at the start, with its provider name, provider type
				// and key spec, to the newly added context.
				if (matchPrivateKey)
					setPrivateKeyForCertificate(certCtx, provname, containerName0, proveType, keySpec);
			}
			
			// update certificate storage name to match name in which it was stored.
			certificate.setStorageName(storeName);
		}
		finally
		{
			// free certificate context
			SBWinCrypt.certFreeCertificateContext(certCtx);
			
			// close temporary store, a memory store stays open
			if (FStorageType.fpcOrdinal() != 3)
				SBWinCrypt.certCloseStore(storeHandle, 0);
		}
		
		// reopen all stores
		handleStoresChange(FStores);
	}
	
	// Compares the public part of the given key with the passed modulus and exponent.
	protected final boolean keyMatches(long hKey, int dwKeySpec, byte[] pbModulus, byte[] pbExponent)
	{
		// Returns true only when the key exports as a public key blob, the blob converts and
		// decodes as RSA, and both modulus and exponent equal the given arrays once leading zero
		// bytes are removed. A failure at any step leaves the result false.
		boolean result = false;
		byte[] blob = new byte[0];
		int[] paramLen = {0};
		SBWinCrypt.cryptGetKeyParam(hKey, 26, JNI.Pointer.getNull(), paramLen, 0);
		// The comparison runs only when the size query for parameter 26 reports zero or less; a
		// positive size skips everything and returns false.
		if (paramLen[0] <= 0)
		{
			// retrieve public key blob length
			int[] keyLenRef = {0};
			SBWinCrypt.cryptExportKey(hKey, 0L, 6, 0, JNI.Pointer.getNull(), keyLenRef);
			int keyLen = keyLenRef[0];
			
			JNI.Pointer p = JNI.Pointer.getInstance(keyLen);
			boolean exported;
			try
			{
				keyLenRef = new int[]{keyLen};
				// The second call gets a buffer sized by the first; keyLen is then updated to the
				// byte count actually written.
				exported = SBWinCrypt.cryptExportKey(hKey, 0L, 6, 0, p, keyLenRef);
				keyLen = keyLenRef[0];
				if (exported)
				{
					blob = (byte[]) system.fpc_setlength_dynarr_generic(blob, new byte[keyLen], false, true);
					SBUtils.sbMove(SBUtils.jByteArrayToByteArray(p.getContent()), 0, blob, 0, keyLen);
				}
			}
			finally
			{
				p.free();
			}
			
			if (exported)
			{
				// The finally has freed the native buffer, but blob already holds the copied
				// bytes; resizing to the same keyLen keeps them.
				blob = (byte[]) system.fpc_setlength_dynarr_generic(blob, new byte[keyLen], false, true);
				
				// convert the Microsoft blob, the first call retrieves the size
				byte[][] blobRef = {new byte[0]};
				int[] blobLenRef = {0};
				// parseMSKeyBlob runs twice: with an empty buffer to learn the length, then with a
				// buffer of that length. Only a 0 return from the second call counts as success.
				SBMSKeyBlob.parseMSKeyBlob(blob, blobRef, blobLenRef, new int[1]);
				int blobLen = blobLenRef[0];
				blobRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(blobRef[0], new byte[blobLen], false, true);
				blobLenRef = new int[]{blobLen};
				if (SBMSKeyBlob.parseMSKeyBlob(blob, blobRef, blobLenRef, new int[1]) == 0)
				{
					byte[] blob0 = (byte[]) system.fpc_setlength_dynarr_generic(blobRef[0], new byte[blobLenRef[0]], false, true);
					
					// decode the public key, the first call retrieves the sizes
					byte[][] modRef = {new byte[0]};
					int[] modLenRef = {0};
					byte[][] expRef = {new byte[0]};
					int[] expLenRef = {0};
					byte[][] extraRef = {new byte[0]};
					SBRSA.decodePublicKey(blob0, modRef, modLenRef, expRef, expLenRef, extraRef, true);
					int modLen = modLenRef[0];
					int expLen = expLenRef[0];
					modRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(modRef[0], new byte[modLen], false, true);
					expRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(expRef[0], new byte[expLen], false, true);
					modLenRef = new int[]{modLen};
					expLenRef = new int[]{expLen};
					// Same two-pass pattern: the first call fills in the modulus and exponent
					// lengths, and the second fills arrays of those lengths.
					if (SBRSA.decodePublicKey(blob0, modRef, modLenRef, expRef, expLenRef, extraRef, true))
					{
						byte[] pbModulus0 = (byte[]) system.fpc_setlength_dynarr_generic(modRef[0], new byte[modLenRef[0]], false, true);
						byte[] pbExponent0 = (byte[]) system.fpc_setlength_dynarr_generic(expRef[0], new byte[expLenRef[0]], false, true);
						// Trimming makes values that differ only in leading zero bytes compare
						// equal, e.g. a modulus 00 C5 ... against C5 .... findMatchingPrivateKey
						// trims the certificate values the same way.
						pbModulus0 = SBUtils.trimLeadingZeros(pbModulus0);
						pbExponent0 = SBUtils.trimLeadingZeros(pbExponent0);
						if (SBUtils.compareMem(pbModulus0, pbModulus) && SBUtils.compareMem(pbExponent0, pbExponent))
							result = true;
					}
				}
			}
		}
		
		return result;
	}
	
	// Looks through the key containers of the provider for a key matching the
	// certificate public key and returns the container, provider and key spec.
	protected final boolean findMatchingPrivateKey(TElX509Certificate certificate, String wildCard, String[] containerName, String[] provName, int[] pdwProvType, int[] pdwKeySpec)
	{
		// Gets a verify-only context to list container names, or uses wildCard alone when it is
		// non-empty. It then reopens each container with the high flag bits cleared and tests its
		// signature key, then its exchange key, with keyMatches. The out arrays are written only
		// for the first match, and the loop stops there; false means nothing matched. Only public
		// key algorithm 0 is accepted.
		try
		{
			// check whether certificate uses RSA algorithm
			if (certificate.getPublicKeyAlgorithm() != 0)
				throw new EObnoRixError("Unsupported algorithm");
			
			// extract key exponent and modulus values, the first call retrieves their sizes
			byte[][] modRef = {new byte[0]};
			int[] modLenRef = {0};
			byte[][] expRef = {new byte[0]};
			int[] expLenRef = {0};
			// getRSAParams first reports the sizes into the length arrays, then fills arrays
			// resized to those sizes.
			certificate.getRSAParams(modRef, modLenRef, expRef, expLenRef);
			modRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(modRef[0], new byte[modLenRef[0]], false, true);
			expRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(expRef[0], new byte[expLenRef[0]], false, true);
			certificate.getRSAParams(modRef, modLenRef, expRef, expLenRef);
			byte[] certMod = (byte[]) system.fpc_setlength_dynarr_generic(modRef[0], new byte[modLenRef[0]], false, true);
			byte[] certExp = (byte[]) system.fpc_setlength_dynarr_generic(expRef[0], new byte[expLenRef[0]], false, true);
			certMod = SBUtils.trimLeadingZeros(certMod);
			certExp = SBUtils.trimLeadingZeros(certExp);
			
			// An empty provider name, as the default provider type gives, is passed on as an empty
			// string.
			String provName0 = getProviderString(getClass(), FProvider);
			int proveType = getProviderType(getClass(), FProvider, certificate.getPublicKeyAlgorithm());
			if ((provName0 == null ? 0 : provName0.length()) == 0)
				provName0 = "";
			
			// machine key set for machine-wide store locations
			int accessOrdinal = getAccessType().fpcOrdinal();
			int flags = (accessOrdinal >= 3 && accessOrdinal <= 7) ? 32 : 0;
			// verify context
			flags = flags | 0xf0000000;
			
			long[] provRef = {0L};
			// This context is used only for enumeration, and both branches below release it before
			// any container is opened.
			boolean acquired = SBWinCrypt.cryptAcquireContext(provRef, "", provName0, proveType, flags);
			long hProv = provRef[0];
			if (acquired)
			{
				TElStringList strlst = new TElStringList();
				try
				{
					// With a wildcard only that one name is tested, and no enumeration takes
					// place.
					if ((wildCard == null ? 0 : wildCard.length()) != 0)
					{
						strlst.add(wildCard);
						// reset CSP handle
						SBWinCrypt.cryptReleaseContext(hProv, 0);
					}
					else
					{
						try
						{
							// enumerate all containers in the provider, retrieve the first name length
							int[] lenRef = {0};
							// Flag 1 starts at the first container and flag 2 moves to the next.
							// Each name is fetched by a size query, then read into a buffer of
							// that size. The loop ends when a read returns false.
							SBWinCrypt.cryptGetProvParam(hProv, 2, JNI.Pointer.getNull(), lenRef, 1);
							int len = lenRef[0];
							JNI.Pointer lptr = JNI.Pointer.getInstance(len);
							boolean tempbool;
							String name;
							try
							{
								tempbool = SBWinCrypt.cryptGetProvParam(hProv, 2, lptr, new int[]{len}, 1);
								name = (tempbool ? lptr.getContentAsString(false) : "");
							}
							finally
							{
								lptr.free();
							}
							
							// look for other containers
							while (tempbool)
							{
								// The current name is stored before the next is fetched, so the
								// first container is included and the last name is not added
								// twice.
								strlst.add(name);
								lenRef = new int[]{0};
								SBWinCrypt.cryptGetProvParam(hProv, 2, JNI.Pointer.getNull(), lenRef, 2);
								len = lenRef[0];
								lptr = JNI.Pointer.getInstance(len);
								try
								{
									tempbool = SBWinCrypt.cryptGetProvParam(hProv, 2, lptr, new int[]{len}, 2);
									if (tempbool)
										name = lptr.getContentAsString(false);
								}
								finally
								{
									lptr.free();
								}
							}
						}
						finally
						{
							// reset CSP handle
							SBWinCrypt.cryptReleaseContext(hProv, 0);
						}
					}
					
					boolean result = false;
					long hKey = 0L;
					for (int keyIndex = 0, __stop1 = strlst.getCount() - 1; keyIndex <= __stop1; keyIndex++)
					{
						String currentName = strlst.getString(keyIndex);
						if ((currentName == null ? 0 : currentName.length()) == 0)
							currentName = "";
						
						// Clearing the top four bits drops the verify-context bits set earlier, so
						// the container itself is opened; the machine key set bit stays.
						flags = flags & 0x0fffffff;
						provRef = new long[]{hProv};
						acquired = SBWinCrypt.cryptAcquireContext(provRef, currentName, provName0, proveType, flags);
						hProv = provRef[0];
						// A container that cannot be opened is skipped instead of failing the
						// whole search.
						if (!acquired)
							continue;
						
						boolean stepbool = false;
						try
						{
							// check the signature key first
							long[] keyRef = {hKey};
							// The key handle is destroyed in the finally whether or not it
							// matched; a match here means key spec 1 of this container is never
							// tested.
							boolean gotKey = SBWinCrypt.cryptGetUserKey(hProv, 2, keyRef);
							hKey = keyRef[0];
							if (gotKey)
							{
								try
								{
									result = keyMatches(hKey, 2, certMod, certExp);
									if (result)
									{
										containerName[0] = currentName;
										provName[0] = provName0;
										pdwProvType[0] = proveType;
										pdwKeySpec[0] = 2;
										stepbool = true;
									}
								}
								finally
								{
									SBWinCrypt.cryptDestroyKey(hKey);
								}
							}
							
							// then the key exchange key
							if (!stepbool)
							{
								keyRef = new long[]{hKey};
								gotKey = SBWinCrypt.cryptGetUserKey(hProv, 1, keyRef);
								hKey = keyRef[0];
								if (gotKey)
								{
									try
									{
										result = keyMatches(hKey, 1, certMod, certExp);
										if (result)
										{
											containerName[0] = currentName;
											provName[0] = provName0;
											pdwProvType[0] = proveType;
											pdwKeySpec[0] = 1;
											stepbool = true;
										}
									}
									finally
									{
										SBWinCrypt.cryptDestroyKey(hKey);
									}
								}
							}
						}
						finally
						{
							// reset CSP handle
							SBWinCrypt.cryptReleaseContext(hProv, 0);
						}
						
						// return success if found
						if (stepbool)
							break;
					}
					// For an empty name list or no match, result is false and the out arrays keep
					// their incoming values.
					return result;
				}
				finally
				{
					Object[] ref = {strlst};
					SBUtils.freeAndNil(ref);
				}
			}
			else
			{
				// Reached only when even the verify context could not be acquired.
				int returncode = SBWinCrypt.getLastError();
				throw new EElCertStorageError("Win32 error "+SBUtils.intToHex(returncode, 8));
			}
		}
		catch (Throwable ex)
		{
			// Rethrows the exception unchanged, checked ones included, through sneakyThrow.
			throw sneakyThrow(ex);
		}
	}
	
	@Override
	public void add(TElX509Certificate certificate, boolean savePrivateKey)
	{
		// With no system store configured, the certificate goes to "ROOT"; both paths mark a saved
		// key as exportable and protected.
		if (FStores.getCount() != 0)
			add(certificate, FStores.getString(0), savePrivateKey, true, true);
		else
			add(certificate, "ROOT", savePrivateKey, true, true);
	}
	
	@Override
	public int getCount()
	{
		// Counts contexts, not cached objects; open() pads FList to the same length, so both
		// counts agree.
		return FCtxList.getCount();
	}
	
	@Override
	public TElX509Certificate getCertificate(int index)
	{
		try
		{
			// Builds certificate objects lazily. An index past the end yields null; a cached entry
			// is returned as it is; otherwise a new certificate is built from the stored context,
			// given a duplicated handle and its store name, and cached in FList. The read lock is
			// released on each of these paths before returning.
			SBUtils.checkLicenseKey();
			FSharedResource.waitToRead();
			JNI.Pointer ctx;
			TElX509Certificate certificate = null;
			if (FList.getCount() <= index)
			{
				FSharedResource.done();
				return certificate;
			}
			
			if (FList.getCount() > index)
			{
				certificate = (TElX509Certificate) FList.getItem(index);
				if (certificate != null)
				{
					FSharedResource.done();
				}
				else
				{
					try
					{
						// The certificate gets this storage and the suitable crypto provider
						// before its data is loaded.
						certificate = new TElX509Certificate(null);
						certificate.setCryptoProvider(getSuitableCryptoProvider());
						certificate.setCertStorage(this);
						
						// retrieve store index and name
						int storeIndex = (Integer) FStoreIndexes.getItem(index);
						// Without physical stores, or for a registry or LDAP storage, storeIndex
						// points into the system stores.
						// Otherwise it is the flattened position i * physicalCount + j. Example:
						// with 2 system stores and 3 physical stores, index 4 gives system store 1
						// and physical store 1.
						int idx = 0;
						certificate.setStorageName("");
						// If neither branch finds storeIndex, the storage name stays empty.
						if ((FPhysicalStores.getCount() == 0 || FStorageType.fpcOrdinal() == 1 || FStorageType.fpcOrdinal() == 2) && FStores.getCount() > storeIndex && storeIndex >= 0)
							certificate.setStorageName(FStores.getString(storeIndex));
						else
							for (int i = 0, __stop = FStores.getCount() - 1; i <= __stop; i++)
							{
								for (int j = 0, __stop1 = FPhysicalStores.getCount() - 1; j <= __stop1; j++)
								{
									if (storeIndex == idx)
									{
										certificate.setStorageName(FStores.getString(i)+"\\"+FPhysicalStores.getString(j));
										break;
									}
									idx++;
								}
								// After the inner break storeIndex lies within row i, so the outer
								// loop stops as well.
								if (storeIndex < (i + 1) * FPhysicalStores.getCount())
									break;
								
							}
						
						// Only the encoded bytes are read from the native context, and the
						// structure wrapper is freed right after.
						ctx = (JNI.Pointer)FCtxList.getItem(index);
						
						JNI.CERT_CONTEXT cctx = new JNI.CERT_CONTEXT();
						byte[] encoded;
						try
						{
							cctx.deserialize(ctx);
							encoded = SBUtils.jByteArrayToByteArray(cctx.pbCertEncoded);
						}
						finally
						{
							Object[] ref = {cctx};
							SBUtils.freeAndNil(ref);
						}
						
						try
						{
							// If loading throws and defaultExceptionHandler does not ask for a
							// rethrow, the certificate is still cached with its handle and store
							// name.
							certificate.loadFromBuffer(encoded);
						}
						catch(Exception ee)
						{
							if (SBUtils.defaultExceptionHandler(ee))
								throw ee;
						}
						
						// The certificate holds its own duplicated reference, so it stays valid
						// when clearInfo or remove later free the context kept in FCtxList.
						certificate.setCertHandle(SBWinCrypt.certDuplicateCertificateContext(ctx));
						FList.setItem(index, certificate);
						certificate.setBelongsTo(1);
					}
					finally
					{
						FSharedResource.done();
					}
				}
			}
			
			return certificate;
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}
	
	@Override
	public void remove(int index)
	{
		SBUtils.checkLicenseKey();
		
		// Bounds come from FList, which open() keeps as long as FCtxList; a bad index, negative
		// included, throws "Index out of bounds".
		if (FList.getCount() > index && index >= 0)
		{
			// delete certificate from store
			if (SBWinCrypt.certDeleteCertificateFromStore(SBWinCrypt.certDuplicateCertificateContext(((JNI.Pointer)FCtxList.getItem(index)))))
			{
				// certDeleteCertificateFromStore frees the context it is given, so a duplicate was
				// passed; the list's own reference is freed here.
				SBWinCrypt.certFreeCertificateContext(((JNI.Pointer)FCtxList.getItem(index)));
				// The entry is removed from all three parallel lists at the same index, so later
				// indexes stay aligned and shift down by one.
				FCtxList.removeAt(index);
				if (FList.getItem(index) != null)
					((TObject)FList.getItem(index)).Free();
				
				FList.removeAt(index);
				FStoreIndexes.removeAt(index);
				FRebuildChains = true;
			}
			else
			{
				throw new EElCertStorageError("Unable to delete certificate");
			}
		}
		else
		{
			throw new EElCertStorageError("Index out of bounds");
		}
	}
	
	/**
	 * Rebuilds the cached lists from the configured stores under the write lock. A logical store
	 * records its position in FStores as store index; a physical store records its position in the
	 * flattened system-by-physical list. FList is padded with nulls to the length of FCtxList, so
	 * getCertificate and remove can index both. "Failed to open storage" is thrown after the lock
	 * is released, and only when no store at all opened.
	 */
	protected final void open()
	{
		try
		{
			// a memory store is not closed on reopening
			if (FStorageType.fpcOrdinal() != 3)
				clearInfo();
			
			// With no system store names and a non-memory type, clearInfo has run and nothing else
			// happens.
			if (FStores.getCount() != 0 || FStorageType.fpcOrdinal() == 3)
			{
				int dwFlags = setupAccessRights(getClass(), FAccessType);
				if (FReadOnly)
					dwFlags = dwFlags | 0x8000;
				boolean error = false;
				FSharedResource.waitToWrite();
				try
				{
					JNI.Pointer dwCert = JNI.Pointer.getNull();
					// check whether we need to open memory store
					if (FStorageType.fpcOrdinal() == 3)
					{
						// The first open of a memory storage only creates and records the store.
						// Its certificates are enumerated on later opens, such as the reopen that
						// internalAdd triggers.
						if (FSystemStoresCtx != null && FSystemStoresCtx.length == 1)
						{
							long store = FSystemStoresCtx[0];
							if (store != 0)
							{
								// free the entries of the previous enumeration, the store stays open
								for (int i = 0, __stop = FList.getCount() - 1; i <= __stop; i++)
								{
									if (FList.getItem(i) != null)
										((TElX509Certificate)FList.getItem(i)).Free();
									
									if (FCtxList.getItem(i) != null)
										SBWinCrypt.certFreeCertificateContext(((JNI.Pointer)FCtxList.getItem(i)));
								}
								FList.clear();
								FCtxList.clear();
								FStoreIndexes.clear();
								// certEnumCertificatesInStore releases the context passed back to
								// it, so each entry kept is a duplicate. All entries of a memory
								// store get store index 0.
								for (dwCert = SBWinCrypt.certEnumCertificatesInStore(store, JNI.Pointer.getNull()); !dwCert.isNull(); dwCert = SBWinCrypt.certEnumCertificatesInStore(store, dwCert))
								{
									FCtxList.add_2(SBWinCrypt.certDuplicateCertificateContext(dwCert));
									FStoreIndexes.add_2(0);
								}
							}
							else
								error = true;
						}
						else
						{
							long store = SBWinCrypt.certOpenStore("Memory", 0, 0L, 0, JNI.Pointer.getNull());
							if (store != 0)
							{
								FSystemStoresCtx = (long[]) system.fpc_setlength_dynarr_generic(FSystemStoresCtx, new long[1], false, true);
								FSystemStoresCtx[0] = store;
							}
							else
								error = true;
						}
					}
					// if no physical stores were specified, work with logical stores only
					else if (FPhysicalStores.getCount() == 0 || FStorageType.fpcOrdinal() == 1 || FStorageType.fpcOrdinal() == 2)
					{
						// One slot per system store name. error starts true and turns false once
						// any store opens, so a single working store is enough.
						FSystemStoresCtx = (long[]) system.fpc_setlength_dynarr_generic(FSystemStoresCtx, new long[FStores.getCount()], false, true);
						error = true;
						for (int i = 0, __stop = FStores.getCount() - 1; i <= __stop; i++)
						{
							long store = 0;
							switch (FStorageType.fpcOrdinal())
							{
								case 0:
								{
									JNI.Pointer ptr1 = JNI.Pointer.getInstance(FStores.getString(i), true);
									// An exception from opening counts as a missing store, giving
									// 0, when defaultExceptionHandler does not rethrow it.
									try
									{
										// open system store
										store = SBWinCrypt.certOpenStore("System", 1, 0L, dwFlags, ptr1);
									}
									catch(Exception e)
									{
										// store may not exist
										if (SBUtils.defaultExceptionHandler(e))
											throw e;
										store = 0;
									}
									finally
									{
										ptr1.free();
									}
									break;
								}
								
								case 1:
									// open registry-based system store
									store = openRegistryStore(FStores.getString(i), dwFlags);
									break;
								
								case 2:
									// open LDAP-based system store
									store = openLDAPStore(FStores.getString(i), dwFlags);
									break;
							}
							
							// A failed store leaves 0 in its slot and adds no certificates.
							FSystemStoresCtx[i] = store;
							if (store != 0)
							{
								for (dwCert = SBWinCrypt.certEnumCertificatesInStore(store, JNI.Pointer.getNull()); !dwCert.isNull(); dwCert = SBWinCrypt.certEnumCertificatesInStore(store, dwCert))
								{
									FCtxList.add_2(SBWinCrypt.certDuplicateCertificateContext(dwCert));
									FStoreIndexes.add_2(i);
								}
								error = false;
							}
						}
					}
					else
					{
						// Slots follow the order of tmp, so system store i with physical store j
						// is slot i * physical count + j. For example, with MY and CA and physical
						// stores .Default and .LocalMachine, CA\.LocalMachine is slot 3;
						// getCertificate decodes that index back into the name.
						FSystemStoresCtx = (long[]) system.fpc_setlength_dynarr_generic(FSystemStoresCtx, new long[FStores.getCount() * FPhysicalStores.getCount()], false, true);
						// try each combination of system and physical store
						TElStringList tmp = new TElStringList();
						try
						{
							for (int i = 0, __stop = FStores.getCount() - 1; i <= __stop; i++)
								for (int j = 0, __stop1 = FPhysicalStores.getCount() - 1; j <= __stop1; j++)
									tmp.add(FStores.getString(i)+"\\"+FPhysicalStores.getString(j));
							
							error = true;
							for (int i = 0, __stop = tmp.getCount() - 1; i <= __stop; i++)
							{
								JNI.Pointer memptr = JNI.Pointer.getInstance(tmp.getString(i), true);
								try
								{
									long store = SBWinCrypt.certOpenStore("Physical", 1, 0L, dwFlags, memptr);
									FSystemStoresCtx[i] = store;
									if (store != 0)
									{
										for (dwCert = SBWinCrypt.certEnumCertificatesInStore(store, JNI.Pointer.getNull()); !dwCert.isNull(); dwCert = SBWinCrypt.certEnumCertificatesInStore(store, dwCert))
										{
											FCtxList.add_2(SBWinCrypt.certDuplicateCertificateContext(dwCert));
											FStoreIndexes.add_2(i);
										}
										error = false;
									}
								}
								finally
								{
									memptr.free();
								}
							}
						}
						finally
						{
							Object[] ref = {tmp};
							SBUtils.freeAndNil(ref);
						}
					}
					
					// A completed enumeration leaves dwCert null, so this frees a context only
					// when one is still held.
					if (!dwCert.isNull())
						SBWinCrypt.certFreeCertificateContext(dwCert);
					
					// fill loaded list
					while (FCtxList.getCount() > FList.getCount())
						FList.add_2(null);
					
					// rebuild chains
					FRebuildChains = true;
				}
				finally
				{
					// The lock is released even when an exception escapes the enumeration; the
					// error check follows outside it.
					FSharedResource.done();
				}
				
				// fail if no store could be opened
				if (error)
					throw new EElCertStorageError("Failed to open storage");
			}
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}
	
	/**
	 * Clears results and fills it through certEnumSystemStore, using the location flags of
	 * accessType. If that call reports failure, the names ROOT, CA, MY and SPC are added instead.
	 * Each beginUpdate has a matching endUpdate in a finally block.
	 */
	public static void getAvailableStores(Class<? extends TElWinCertStorage> storage, TElStringList results, TSBStorageAccessType accessType)
	{
		results.beginUpdate();
		try
		{
			results.clear();
			int dwFlags = setupAccessRights(storage, accessType);
			results.beginUpdate();
			try
			{
				boolean stepbool = SBWinCrypt.certEnumSystemStore(dwFlags, JNI.Pointer.getNull(), results, new CBF());
				if (!stepbool)
				{
					results.add("ROOT");
					results.add("CA");
					results.add("MY");
					results.add("SPC");
				}
			}
			finally
			{
				results.endUpdate();
			}
		}
		finally
		{
			results.endUpdate();
		}
	}
	
	/**
	 * Clears results and lets certEnumPhysicalStore fill it for the named system store, using the
	 * location flags of accessType. No fallback names are added here.
	 */
	public static void getAvailablePhysicalStores(Class<? extends TElWinCertStorage> storage, String store, TElStringList results, TSBStorageAccessType accessType)
	{
		results.beginUpdate();
		try
		{
			results.clear();
			int dwFlags = setupAccessRights(storage, accessType);
			JNI.Pointer memptr = JNI.Pointer.getInstance(store, true);
			try
			{
				SBWinCrypt.certEnumPhysicalStore(memptr, dwFlags, results, new CBFPhysical());
			}
			finally
			{
				memptr.free();
			}
		}
		finally
		{
			results.endUpdate();
		}
	}
	
	// extract private key from Microsoft KeyBlob and include
	// it into certificate
	protected final boolean loadPrivateKey(TElX509Certificate Cert, int hKey)
	{
		// Exports the key as blob type 7, converts it and loads the result into Cert. Returns true
		// only when the export and the second parse both succeed, and false at once for a null
		// certificate.
		boolean result = false;
		if (Cert == null)
			return result;
		
		long key = hKey;
		byte[] kb = new byte[0];
		
		// retrieve blob length
		int[] tmpRef = {0};
		// This first export, with a null buffer, only reports the blob length into tmp.
		SBWinCrypt.cryptExportKey(key, 0L, 7, 0, JNI.Pointer.getNull(), tmpRef);
		int tmp = tmpRef[0];
		JNI.Pointer memptr = JNI.Pointer.getInstance(tmp);
		try
		{
			tmpRef = new int[]{tmp};
			if (SBWinCrypt.cryptExportKey(key, 0L, 7, 0, memptr, tmpRef))
			{
				tmp = tmpRef[0];
				kb = (byte[]) system.fpc_setlength_dynarr_generic(kb, new byte[tmp], false, true);
				SBUtils.sbMove(SBUtils.jByteArrayToByteArray(memptr.getContent()), 0, kb, 0, tmp);
				
				// convert private key from Microsoft blob format to PKCS,
				// the first call retrieves the size
				byte[][] blobRef = {new byte[0]};
				int[] blobLenRef = {0};
				SBMSKeyBlob.parseMSKeyBlob(kb, blobRef, blobLenRef, new int[1]);
				int blobLen = blobLenRef[0];
				blobRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(blobRef[0], new byte[blobLen], false, true);
				blobLenRef = new int[]{blobLen};
				// As in keyMatches, the first parse only reports the length; Cert receives the
				// whole sized buffer.
				if (SBMSKeyBlob.parseMSKeyBlob(kb, blobRef, blobLenRef, new int[1]) == 0)
				{
					Cert.loadKeyFromBuffer(blobRef[0]);
					result = true;
				}
			}
		}
		finally
		{
			memptr.free();
		}
		return result;
	}
	
	/**
	 * Looks up the localized name for oid; if the lookup throws and defaultExceptionHandler does
	 * not rethrow, an empty string is returned.
	 */
	public static String getStoreFriendlyName(Class<? extends TElWinCertStorage> storage, String oid)
	{
		String result;
		try
		{
			result =  SBWinCrypt.cryptFindLocalizedName(oid);
		}
		catch(Exception ee)
		{
			if (SBUtils.defaultExceptionHandler(ee))
				throw ee;
			
			result = "";
		}
		return result;
	}
	
	/**
	 * Copies the names into the list owned by this storage instead of keeping value itself.
	 */
	public final void setPhysicalStores(TElStringList value)
	{
		FPhysicalStores.assign(value);
	}
	
	/**
	 * Copies the names into FStores, whose change handler reopens the stores.
	 */
	final void setStores(TElStringList value)
	{
		FStores.assign(value);
	}
	
	// Reads private key from certificate object, imports it into a new key
	// container and binds the container to the certificate context.
	protected final void setPrivateKeyForCertificate(JNI.Pointer ctx, TElX509Certificate cert, boolean exportable, boolean strongProtect)
	{
		// Creates a key container with a random GUID name and imports the certificate's private
		// key into it as a key blob. It then reads the provider's real name back and sets the key
		// provider info property on ctx. Key spec 1 is recorded for every key imported this way.
		// The explicit error paths after the container is acquired release the provider context,
		// and a failed blob conversion also deletes the new container.
		try
		{
			// extract binary certificate private key, the first call retrieves its size
			byte[][] keyRef = {new byte[0]};
			int[] keyLenRef = {0};
			// With an empty buffer this call only reports the key length; 0 means no key could be
			// saved.
			cert.saveKeyToBuffer(keyRef, keyLenRef);
			int keyaLen = keyLenRef[0];
			
			// check whether key was extracted correctly
			if (keyaLen == 0)
				throw new EElCertStorageError("Failed to retrieve certificate private key");
			
			keyRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(keyRef[0], new byte[keyaLen], false, true);
			keyLenRef = new int[]{keyaLen};
			cert.saveKeyToBuffer(keyRef, keyLenRef);
			byte[] keya = (byte[]) system.fpc_setlength_dynarr_generic(keyRef[0], new byte[keyLenRef[0]], false, true);
			
			// container name is a randomly generated GUID
			String containerName;
			
			JNI.GUID guidTmp = new JNI.GUID();
			JNI.Pointer guidPtr = JNI.Pointer.getInstance(guidTmp.getSize());
			try
			{
				SBWinCrypt.coCreateGuid(guidPtr);
				
				guidTmp.deserialize(guidPtr);
				// Writes the GUID in braces: Data1 as 8 hex digits, Data2 and Data3 as 4 each,
				// then the Data4 bytes as two digits apiece, grouped 2 and 6, e.g.
				// {0A1B2C3D-4E5F-6071-8293-A4B5C6D7E8F9}.
				containerName = "{"+SBUtils.intToHex(guidTmp.Data1, 8)+"-"+SBUtils.intToHex(guidTmp.Data2, 4)+"-"+SBUtils.intToHex(guidTmp.Data3, 4)+"-"+SBUtils.intToHex(guidTmp.Data4[0], 2)+SBUtils.intToHex(guidTmp.Data4[1], 2)+"-";
				
				for (int i = 2; i <= 7; i++)
					containerName = containerName+SBUtils.intToHex(guidTmp.Data4[i], 2);
				
				containerName = containerName+"}";
			}
			finally
			{
				guidPtr.free();
				Object[] ref = {guidTmp};
				SBUtils.freeAndNil(ref);
			}
			
			// choose the provider
			String provName;
			int proveType;
			// Only RSA, DSA and GOST key identifiers pass this check; other types throw before any
			// container is created.
			if (!(cert.getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier)
					&& !(cert.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier)
					&& !(cert.getPublicKeyAlgorithmIdentifier() instanceof TElGOST3410AlgorithmIdentifier))
				throw new EElCertStorageError("Failed to retrieve certificate private key");
			
			// Algorithms 23 and 24 get a fixed provider name and types 71 and 75. These match what
			// getProviderString and getProviderType return for provider ordinals 11 and 12; other
			// algorithms use the configured provider.
			if (cert.getPublicKeyAlgorithm() == 23)
			{
				proveType = 71;
				provName = "Crypto-Pro GOST R 34.10-94 Cryptographic Service Provider";
			}
			else if (cert.getPublicKeyAlgorithm() == 24)
			{
				proveType = 75;
				provName = "Crypto-Pro GOST R 34.10-2001 Cryptographic Service Provider";
			}
			else
			{
				provName = getProviderString(getClass(), FProvider);
				proveType = getProviderType(getClass(), FProvider, cert.getPublicKeyAlgorithm());
			}
			
			if ((provName == null ? 0 : provName.length()) == 0)
				provName = "";
			
			// machine key set for machine-wide store locations
			int accessOrdinal = getAccessType().fpcOrdinal();
			int dwFlags = (accessOrdinal >= 3 && accessOrdinal <= 7) ? 32 : 0;
			
			// create a new key set
			long[] provRef = {0L};
			// The container name is a fresh GUID, so creating it fails only for provider or
			// permission reasons, which end in the Win32 error at the bottom.
			boolean acquired = SBWinCrypt.cryptAcquireContext(provRef, containerName, provName, proveType, dwFlags | 8);
			long hProv = provRef[0];
			if (acquired)
			{
				// convert private key to MS key blob, the first call retrieves the blob size
				byte[][] blobRef = {new byte[0]};
				int[] blobLenRef = {0};
				SBMSKeyBlob.writeMSKeyBlobEx(keya, blobRef, blobLenRef, cert.getPublicKeyAlgorithmIdentifier());
				int keyaLen1 = blobLenRef[0];
				blobRef[0] = (byte[]) system.fpc_setlength_dynarr_generic(blobRef[0], new byte[keyaLen1], false, true);
				blobLenRef = new int[]{keyaLen1};
				// The first call only sizes the blob; the second writes it, and a false result
				// from it rejects the key.
				if (!(SBMSKeyBlob.writeMSKeyBlobEx(keya, blobRef, blobLenRef, cert.getPublicKeyAlgorithmIdentifier())))
				{
					SBWinCrypt.cryptReleaseContext(hProv, 0);
					// remove the key set created above
					SBWinCrypt.cryptAcquireContext(new long[]{0L}, containerName, provName, proveType, dwFlags | 0x10);
					throw new EElCertStorageError("Invalid private key");
				}
				
				// generate flags for blob import: exportable, user protected
				int flags;
				// Import flags: exportable gives 1 and strong protection adds 2, so both give 3
				// and neither gives 0.
				if (exportable)
					flags = 1;
				else
					flags = 0;
				
				if (strongProtect)
					flags = flags | 2;
				
				byte[] blob = (byte[]) system.fpc_setlength_dynarr_generic(blobRef[0], new byte[blobLenRef[0]], false, true);
				long hKey;
				// Non-GOST keys are imported directly; GOST keys go through the hash and derive
				// steps below before the same import call.
				if (cert.getPublicKeyAlgorithm() != 23 && cert.getPublicKeyAlgorithm() != 24)
				{
					// import key blob
					JNI.Pointer tempPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(blob));
					long[] keyHandleRef = {0L};
					boolean imported = SBWinCrypt.cryptImportKey(hProv, tempPtr, blob != null ? blob.length : 0, 0L, flags, keyHandleRef);
					hKey = keyHandleRef[0];
					tempPtr.free();
					if (!imported)
					{
						int returncode = SBWinCrypt.getLastError();
						SBWinCrypt.cryptReleaseContext(hProv, 0);
						throw new EElCertStorageError("Win32 error "+SBUtils.intToHex(returncode, 8));
					}
				}
				else
				{
					// GOST keys: create a hash object and hash a fixed password
					long[] hashRef = {0L};
					// The hash object and derived key made here are destroyed on both the success
					// path and the import failure path.
					SBWinCrypt.cryptCreateHash(hProv, 32798, 0L, 0, hashRef);
					long hHash = hashRef[0];
					byte[] password = SBUtils.bytesOfString("password");
					JNI.Pointer passPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(password));
					try
					{
						SBWinCrypt.cryptHashData(hHash, passPtr, password != null ? password.length : 0, 0);
					}
					finally
					{
						passPtr.free();
					}
					
					// create key from hash value
					long[] derivedRef = {0L};
					SBWinCrypt.cryptDeriveKey(hProv, 26142, hHash, 1, derivedRef);
					long hDerivedKey = derivedRef[0];
					
					byte[] eb = {31, 102, 0, 0};
					JNI.Pointer tempPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(eb));
					try
					{
						SBWinCrypt.cryptSetKeyParam(hDerivedKey, 7, tempPtr, 0);
					}
					finally
					{
						tempPtr.free();
					}
					
					// import key blob
					JNI.Pointer tempPtr2 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(blob));
					long[] keyHandleRef = {0L};
					boolean imported = SBWinCrypt.cryptImportKey(hProv, tempPtr2, blob != null ? blob.length : 0, 0L, flags, keyHandleRef);
					hKey = keyHandleRef[0];
					tempPtr2.free();
					if (!imported)
					{
						int returncode = SBWinCrypt.getLastError();
						SBWinCrypt.cryptDestroyHash(hHash);
						SBWinCrypt.cryptDestroyKey(hDerivedKey);
						SBWinCrypt.cryptReleaseContext(hProv, 0);
						throw new EElCertStorageError("Win32 error "+SBUtils.intToHex(returncode, 8));
					}
					// free hash object and derived key
					SBWinCrypt.cryptDestroyHash(hHash);
					SBWinCrypt.cryptDestroyKey(hDerivedKey);
				}
				
				// bind newly imported key to certificate
				JNI.CRYPT_KEY_PROV_INFO kpi = new JNI.CRYPT_KEY_PROV_INFO();
				// The property records the new container together with the provider name read back
				// from the CSP, so an empty configured name is stored as the provider's actual
				// name.
				kpi.pwszContainerName = containerName;
				
				// retrieve the provider name
				int[] sizeRef = {0};
				// Size query first, then a read into a buffer of that size, the same pattern as
				// the container enumeration.
				SBWinCrypt.cryptGetProvParam(hProv, 4, JNI.Pointer.getNull(), sizeRef, 0);
				int provNameSize = sizeRef[0];
				JNI.Pointer ptr = JNI.Pointer.getInstance(provNameSize);
				SBWinCrypt.cryptGetProvParam(hProv, 4, ptr, new int[]{provNameSize}, 0);
				kpi.pwszProvName = ptr.getContentAsString(false);
				ptr.free();
				
				kpi.rgProvParam = new JNI.CRYPT_KEY_PROV_PARAM[0];
				kpi.dwProvType = proveType;
				kpi.dwFlags = dwFlags;
				kpi.cProvParam = 0;
				kpi.dwKeySpec = 1;
				
				// set key provider info property
				JNI.Pointer p = kpi.getPointer();
				// On success, the serialized structure, the key handle and the context are
				// released before returning; on failure the same resources are released and then
				// the Win32 error is thrown.
				if (SBWinCrypt.certSetCertificateContextProperty(ctx, 2, 0, p))
				{
					p.free();
					kpi.free();
					// free native key objects and CSP
					SBWinCrypt.cryptDestroyKey(hKey);
					SBWinCrypt.cryptReleaseContext(hProv, 0);
					return;
				}
				
				int returncode1 = SBWinCrypt.getLastError();
				p.free();
				kpi.free();
				// free native key objects and CSP
				SBWinCrypt.cryptDestroyKey(hKey);
				SBWinCrypt.cryptReleaseContext(hProv, 0);
				throw new EElCertStorageError("Win32 error "+SBUtils.intToHex(returncode1, 8));
			}
			
			int returncode2 = SBWinCrypt.getLastError();
			throw new EElCertStorageError("Win32 error "+SBUtils.intToHex(returncode2, 8));
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}
	
	protected final void setPrivateKeyForCertificate(JNI.Pointer ctx, String providerName, String pwszContainerName, int dwProvType, int dwKeySpec)
	{
		// Binds an existing container to ctx without importing anything. The caller supplies
		// container, provider type and key spec, as findMatchingPrivateKey returns them.
		try
		{
			// machine key set for machine-wide store locations
			int accessOrdinal = getAccessType().fpcOrdinal();
			int dwFlags = (accessOrdinal >= 3 && accessOrdinal <= 7) ? 32 : 0;
			
			JNI.CRYPT_KEY_PROV_INFO kpi = new JNI.CRYPT_KEY_PROV_INFO();
			kpi.pwszContainerName = pwszContainerName;
			String provName;
			// With no provider name, the container is opened once with an empty name so the CSP
			// can report its own name, and the context is released right after the read. If that
			// open fails, the Win32 error is thrown.
			if ((providerName == null ? 0 : providerName.length()) == 0)
			{
				// retrieve the name of the provider holding the container
				long[] provRef = {0L};
				boolean acquired = SBWinCrypt.cryptAcquireContext(provRef, pwszContainerName, "", dwProvType, dwFlags);
				long hProv = provRef[0];
				if (!acquired)
				{
					int returncode = SBWinCrypt.getLastError();
					throw new EElCertStorageError("Win32 error "+SBUtils.intToHex(returncode, 8));
				}
				
				int[] sizeRef = {0};
				SBWinCrypt.cryptGetProvParam(hProv, 4, JNI.Pointer.getNull(), sizeRef, 0);
				int provNameSize = sizeRef[0];
				JNI.Pointer ptr = JNI.Pointer.getInstance(provNameSize);
				SBWinCrypt.cryptGetProvParam(hProv, 4, ptr, new int[]{provNameSize}, 0);
				provName = ptr.getContentAsString(false);
				ptr.free();
				
				SBWinCrypt.cryptReleaseContext(hProv, 0);
			}
			else
				provName = providerName;
			
			// An empty provider name is stored as null in the structure.
			if ((provName == null ? 0 : provName.length()) > 0)
				kpi.pwszProvName = provName;
			else
				kpi.pwszProvName = null;
			
			kpi.dwProvType = dwProvType;
			kpi.dwFlags = dwFlags;
			kpi.cProvParam = 0;
			kpi.rgProvParam = new JNI.CRYPT_KEY_PROV_PARAM[0];
			kpi.dwKeySpec = dwKeySpec;
			
			// set key provider info property
			JNI.Pointer p = kpi.getPointer();
			// The structure is serialized for the call, and its native copy is freed on both the
			// success and the error path.
			if (SBWinCrypt.certSetCertificateContextProperty(ctx, 2, 0, p))
			{
				p.free();
				kpi.free();
				return;
			}
			
			// throw exception with Windows error code
			int i = SBWinCrypt.getLastError();
			p.free();
			kpi.free();
			throw new EElCertStorageError("Win32 error "+SBUtils.intToHex(i, 8));
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}
	
	/**
	 * Reopens only when the type really changes and there is something to open: at least one
	 * system store name, or the memory type, which open() handles without names.
	 */
	public final void setStorageType(TSBStorageType value)
	{
		if (value.fpcOrdinal() != FStorageType.fpcOrdinal())
		{
			FStorageType = value;
			if (FStores.getCount() > 0 || FStorageType.fpcOrdinal() == 3)
				handleStoresChange(null);
		}
	}
	
	/**
	 * Reopens only on a change and when system store names exist; with no names, a new access type
	 * is used at the next open.
	 */
	public final void setAccessType(TSBStorageAccessType value)
	{
		if (value.fpcOrdinal() != FAccessType.fpcOrdinal())
		{
			FAccessType = value;
			if (FStores.getCount() > 0)
				handleStoresChange(null);
		}
	}
	
	/**
	 * Finds the first root key name contained in name, opens the rest of the path under the root
	 * handle at the same position, and opens a registry store on that key. Returns 0 when no root
	 * name matches, the key cannot be opened, or the store open fails. The key handle is closed
	 * after the store call unless that call's exception is rethrown.
	 */
	protected final long openRegistryStore(String name, int flags)
	{
		// root key handles, in the order of RegStrings
		long[] keys = {0x80000000L, 0x80000005L, 0x80000001L, 0x80000002L, 0x80000003L};
		long storeHandle = 0;
		int findIndex = -1;
		String path = "";
		
		// find root key
		for (int i = 0; i <= 4; i++)
		{
			if (SBStrUtils.stringIndexOf(name, RegStrings[i]) >= 1)
			{
				findIndex = i;
				// skip the root key name and the following separator
				path = SBStrUtils.stringSubstring(name, RegStrings[i].length() + 2);
				break;
			}
		}
		
		if (findIndex != -1)
		{
			// open the key for reading
			long[] keyRef = {0L};
			// A non-zero result from regOpenKeyEx leaves storeHandle at 0 without raising an
			// error.
			int openResult = SBWinCrypt.regOpenKeyEx(keys[findIndex], path, 0, 131097, keyRef);
			long keyHandle = keyRef[0];
			if (openResult == 0)
			{
				// open existing store using registry-based storage provider
				try
				{
					// The open-existing flag is added to the caller's flags, so a missing store
					// gives 0 instead of being created. An exception that the handler does not
					// rethrow also leaves 0.
					storeHandle = SBWinCrypt.certOpenStore("Reg", 65537, 0L, flags | 0x4000, JNI.Pointer.getInstance(keyHandle, -1));
				}
				catch(Exception e)
				{
					if (SBUtils.defaultExceptionHandler(e))
						throw e;
				}
				
				// close registry key handle
				SBWinCrypt.regCloseKey(keyHandle);
			}
		}
		
		return storeHandle;
	}
	
	/**
	 * Opens an existing LDAP store under storeName and returns its handle, which the caller
	 * closes; the native copy of the name is freed after the call.
	 */
	protected final long openLDAPStore(String storeName, int flags)
	{
		JNI.Pointer ptr = null;
		try
		{
			ptr = JNI.Pointer.getInstance(storeName, true);
			// open existing store only
			return SBWinCrypt.certOpenStore("Ldap", 65537, 0L, flags | 0x4000, ptr);
		}
		finally
		{
			ptr.free();
		}
	}
	
	// Returns the system store location flags for the access type.
	static int setupAccessRights(Class<? extends TElWinCertStorage> storage, TSBStorageAccessType accessType)
	{
		// Maps access type ordinals 0 to 7 to store location flags, and any other ordinal to 0;
		// the storage class argument is not used. Callers combine the result with the read-only,
		// create, delete or open-existing flags.
		int result = 0;
		switch (accessType.fpcOrdinal())
		{
			case 0:
				result = 262144;
				break;
			
			case 1:
				result = 65536;
				break;
			
			case 2:
				result = 458752;
				break;
			
			case 3:
				result = 131072;
				break;
			
			case 4:
				result = 589824;
				break;
			
			case 5:
				result = 524288;
				break;
			
			case 6:
				result = 327680;
				break;
			
			case 7:
				result = 393216;
				break;
		}
		
		return result;
	}
	
	/**
	 * Ordinal 0 and any ordinal outside 1 to 12 give an empty string; callers pass that empty name
	 * on to CryptoAPI.
	 */
	static String getProviderString(Class<? extends TElWinCertStorage> storage, TSBStorageProviderType provider)
	{
		String result = "";
		switch (provider.fpcOrdinal())
		{
			case 1:
				result = "Microsoft Base DSS and Diffie-Hellman Cryptographic Provider";
				break;
			
			case 2:
				result = "Microsoft Base DSS Cryptographic Provider";
				break;
			
			case 3:
				result = "Microsoft Base Cryptographic Provider v1.0";
				break;
			
			case 4:
				result = "Microsoft RSA SChannel Cryptographic Provider";
				break;
			
			case 5:
				result = "Microsoft RSA Signature Cryptographic Provider";
				break;
			
			case 6:
				result = "Microsoft Enhanced DSS and Diffie-Hellman Cryptographic Provider";
				break;
			
			case 7:
				result = "Microsoft Enhanced RSA and AES Cryptographic Provider";
				break;
			
			case 8:
				result = "Microsoft Enhanced Cryptographic Provider v1.0";
				break;
			
			case 9:
				result = "Microsoft Base Smart Card Crypto Provider";
				break;
			
			case 10:
				result = "Microsoft Strong Cryptographic Provider";
				break;
			
			case 11:
				result = "Crypto-Pro GOST R 34.10-94 Cryptographic Service Provider";
				break;
			
			case 12:
				result = "Crypto-Pro GOST R 34.10-2001 Cryptographic Service Provider";
				break;
		}
		return result;
	}
	
	/**
	 * Providers with a fixed type return it. The rest, the default included, fall through to the
	 * mapping by key algorithm.
	 */
	static int getProviderType(Class<? extends TElWinCertStorage> storage, TSBStorageProviderType provider, int algorithm)
	{
		switch (provider.fpcOrdinal())
		{
			case 1:
				return 13;
			
			case 2:
				return 3;
			
			case 4:
				return 12;
			
			case 5:
				return 2;
			
			case 6:
				return 13;
			
			case 7:
				return 24;
			
			case 11:
				return 71;
			
			case 12:
				return 75;
		}
		
		// other providers: choose the type by the key algorithm
		int result;
		// For example, a provider ordinal without a fixed type and algorithm 0 give type 1,
		// algorithm 4 gives 3, and an unlisted algorithm gives 13.
		if (algorithm == 0)
			result = 1;
		else if (algorithm == 4)
			result = 3;
		else if (algorithm == 23)
			result = 71;
		else if (algorithm == 24)
			result = 75;
		else
			result = 13;
		
		return result;
	}
	
	/**
	 * Rebuilds the cached lists from the stores and drops the cached certificate objects; for a
	 * memory storage the store itself stays open.
	 */
	public final void refresh()
	{
		open();
	}
	
	/**
	 * Opens the named system store with the create flag and closes it at once. The storage's own
	 * lists are not reopened, so the name must be added to the system stores before it is
	 * enumerated.
	 */
	public final void createStore(String name)
	{
		int dwFlags = setupAccessRights(getClass(), FAccessType);
		if (FReadOnly)
			dwFlags = dwFlags | 0x8000;
		
		long storeHandle;
		JNI.Pointer ptr = JNI.Pointer.getInstance(name, true);
		
		// create new store
		try
		{
			storeHandle = SBWinCrypt.certOpenStore("System", 65537, 0L, dwFlags | 0x2000, ptr);
		}
		finally
		{
			ptr.free();
		}
		
		if (storeHandle != 0)
			SBWinCrypt.certCloseStore(storeHandle, 0);
		else
		{
			// throw an exception with Windows error code
			int i = SBWinCrypt.getLastError();
			throw (new EElCertStorageError("Win32 error "+SBUtils.intToHex(i, 8)));
		}
	}
	
	/**
	 * A delete open returns no store to close, so success is judged only by the last error code,
	 * where 0 counts as success.
	 */
	public final void deleteStore(String name)
	{
		int dwFlags = setupAccessRights(getClass(), FAccessType);
		if (FReadOnly)
			dwFlags = dwFlags | 0x8000;
		
		JNI.Pointer ptr = JNI.Pointer.getInstance(name, true);
		try
		{
			// delete store
			SBWinCrypt.certOpenStore("System", 65537, 0L, dwFlags | 0x10, ptr);
		}
		finally
		{
			ptr.free();
		}
		
		// check the result for success or failure
		int i = SBWinCrypt.getLastError();
		if (i != 0)
			throw new EElCertStorageError("Win32 error "+SBUtils.intToHex(i, 8));
	}
	
	/**
	 * Certificates built by this storage use the configured provider, or the Win32 provider when
	 * none is set.
	 */
	final TElCustomCryptoProvider getSuitableCryptoProvider()
	{
		return (FCryptoProvider == null)?SBCryptoProvWin32.win32CryptoProvider():FCryptoProvider;
	}
	
	/**
	 * Calls getCertificate for each index, so every certificate object is built and cached up
	 * front.
	 */
	public final void preloadCertificates()
	{
		for (int i = 0, __stop = getCount() - 1; i <= __stop; i++)
			getCertificate(i);
	}
	
	/**
	 * Appends the container names of the given provider to list without clearing it, using a
	 * verify context that the finally releases. Throws the Win32 error if that context cannot be
	 * acquired. Ordinal 0 gets type 1; other providers use getProviderType with algorithm 0.
	 */
	public final void listKeyContainers(TElStringList list, TSBStorageProviderType provider)
	{
		int provType;
		String prov1 = getProviderString(getClass(), provider);
		if (provider.fpcOrdinal() != 0)
			provType = getProviderType(getClass(), provider, 0);
		else
			provType = 1;
		
		String name = "";
		if ((prov1 == null ? 0 : prov1.length()) == 0)
			prov1 = "";
		
		// machine key set for machine-wide store locations, verify context
		int accessOrdinal = getAccessType().fpcOrdinal();
		int dwFlags = (accessOrdinal >= 3 && accessOrdinal <= 7) ? 32 : 0;
		dwFlags = dwFlags | 0xf0000000;
		
		long[] provRef = {0L};
		boolean acquired = SBWinCrypt.cryptAcquireContext(provRef, "", prov1, provType, dwFlags);
		long prov = provRef[0];
		if (acquired)
		{
			try
			{
				// retrieve length of the first container name
				int[] sizeRef = {0};
				// Same size-then-read enumeration as findMatchingPrivateKey: flag 1 for the first
				// name, flag 2 for each next one, ending when a read returns false.
				SBWinCrypt.cryptGetProvParam(prov, 2, JNI.Pointer.getNull(), sizeRef, 1);
				int ptrSize = sizeRef[0];
				
				// get container
				JNI.Pointer contPtr = JNI.Pointer.getInstance(ptrSize);
				boolean enumResult;
				try
				{
					enumResult = SBWinCrypt.cryptGetProvParam(prov, 2, contPtr, new int[]{ptrSize}, 1);
					if (enumResult)
						name = contPtr.getContentAsString(false);
				}
				finally
				{
					contPtr.free();
				}
				
				// get all remaining containers
				while (enumResult)
				{
					list.add(name);
					
					// retrieve length of the next container name
					sizeRef = new int[]{0};
					SBWinCrypt.cryptGetProvParam(prov, 2, JNI.Pointer.getNull(), sizeRef, 2);
					ptrSize = sizeRef[0];
					
					// get container
					contPtr = JNI.Pointer.getInstance(ptrSize);
					try
					{
						enumResult = SBWinCrypt.cryptGetProvParam(prov, 2, contPtr, new int[]{ptrSize}, 2);
						if (enumResult)
							name = contPtr.getContentAsString(false);
					}
					finally
					{
						contPtr.free();
					}
				}
				// Returning from inside the try still runs the finally, so the context is released
				// before the method ends.
				return;
			}
			finally
			{
				// close given provider
				SBWinCrypt.cryptReleaseContext(prov, 0);
			}
		}
		
		int errCode = SBWinCrypt.getLastError();
		throw new EElCertStorageError("Win32 error "+SBUtils.intToHex(errCode, 8));
	}
	
	public final void listKeyContainers(TElStringList list)
	{
		listKeyContainers(list, FProvider);
	}
	
	/**
	 * Copies the names into a new array; a provider with no containers gives an empty array.
	 */
	public final String[] listKeyContainers()
	{
		String[] result;
		TElStringList strlst = new TElStringList();
		try
		{
			listKeyContainers(strlst);
			result = new String[strlst.getCount()];
			for (int i = 0, __stop = strlst.getCount() - 1; i <= __stop; i++)
				result[i] = strlst.getString(i);
			
		}
		finally
		{
			Object[] ref = {strlst};
			SBUtils.freeAndNil(ref);
		}
		return result;
	}
	
	/**
	 * A null or empty name does nothing. Otherwise the container is deleted by acquiring it with
	 * the delete flag; the provider comes from FProvider, with algorithm 0 for the type.
	 */
	public final void deleteKeyContainer(String containerName)
	{
		if ((containerName == null ? 0 : containerName.length()) == 0)
			return;
		
		// machine key set for machine-wide store locations
		int accessOrdinal = getAccessType().fpcOrdinal();
		int dwFlags = (accessOrdinal >= 3 && accessOrdinal <= 7) ? 32 : 0;
		
		String provName = getProviderString(getClass(), FProvider);
		int proveType = getProviderType(getClass(), FProvider, 0);
		
		// delete the given key container
		long[] provRef = {0L};
		if (!SBWinCrypt.cryptAcquireContext(provRef, containerName, provName, proveType, dwFlags | 0x10))
		{
			int i = SBWinCrypt.getLastError();
			throw new EElCertStorageError("Win32 error "+SBUtils.intToHex(i, 8));
		}
	}
	
	/**
	 * Converts a native certificate context into a new certificate object that holds its own
	 * duplicate of the context. Returns null off Windows, when JNI is not initialized, for a null
	 * context, or when building fails and defaultExceptionHandler does not rethrow. Unlike
	 * getCertificate, the storage name stays empty and nothing is cached, so the caller frees the
	 * result, as select does.
	 */
	protected final TElX509Certificate certContextToSBB(JNI.Pointer context) throws Exception
	{
		TElX509Certificate certificate = null;
		// must be always run on Windows
		if (!(JNI.isInitialized()) || !SBUtils.isWindowsOS())
			return certificate;
		
		// create stub certificate
		if (context != null && !context.isNull())
		{
			certificate = new TElX509Certificate(null);
			try
			{
				certificate.setCryptoProvider(getSuitableCryptoProvider());
				certificate.setCertStorage(this);
				certificate.setStorageName("");
				
				JNI.CERT_CONTEXT cctx = new JNI.CERT_CONTEXT();
				byte[] encoded;
				try
				{
					cctx.deserialize(context);
					encoded = SBUtils.jByteArrayToByteArray(cctx.pbCertEncoded);
				}
				finally
				{
					Object[] ref = {cctx};
					SBUtils.freeAndNil(ref);
				}
				
				try
				{
					certificate.loadFromBuffer(encoded);
				}
				catch(Exception ee)
				{
					if (SBUtils.defaultExceptionHandler(ee))
						throw ee;
				}
				// The duplicate reference lets the object outlive the context that the caller is
				// enumerating.
				certificate.setCertHandle(SBWinCrypt.certDuplicateCertificateContext(context));
				certificate.setBelongsTo(1);
			}
			catch (Exception e)
			{
				// A failed build frees the partly built certificate, and null is returned unless
				// the handler rethrows.
				if (SBUtils.defaultExceptionHandler(e))
					throw e;
				
				Object[] ref = {certificate};
				SBUtils.freeAndNil(ref);
				certificate = (TElX509Certificate) ref[0];
			}
		}
		return certificate;
	}
	
	/**
	 * Shows the system certificate selection dialog over the stores that open() currently holds
	 * and collects the choices in a temporary memory store. A copy of each is added to storage
	 * with savePrivateKey true. Returns true when at least one certificate was copied, and false
	 * off Windows or when the memory store cannot be opened.
	 */
	public final boolean select(long parentHandle, TElCustomCertStorage storage) throws Exception
	{
		try
		{
			boolean result = false;
			if (!JNI.isInitialized() || !SBUtils.isWindowsOS())
				return result;
			
			// selected certificates are collected in a memory store
			long store = SBWinCrypt.certOpenStore("Memory", 0, 0L, 0, null);
			
			if (store != 0)
			{
				try
				{
					// prepare structure
					JNI.CRYPTUI_SELECTCERTIFICATE_STRUCT cuscs = new JNI.CRYPTUI_SELECTCERTIFICATE_STRUCT();
					try
					{
						cuscs.dwSize = cuscs.getSize();
						cuscs.hwndParent = parentHandle;
						cuscs.dwFlags = 1;
						cuscs.szTitle = null;
						cuscs.dwDontUseColumn = 0;
						cuscs.szDisplayString = null;
						cuscs.pFilterCallback = 0L;
						cuscs.pDisplayCallback = 0L;
						cuscs.pvCallbackData = 0L;
						// Both the displayed and the searched store arrays are FSystemStoresCtx
						// itself, so a storage that has not been opened shows no stores.
						cuscs.cDisplayStores = (FSystemStoresCtx != null ? FSystemStoresCtx.length : 0);
						cuscs.rghDisplayStores = FSystemStoresCtx;
						cuscs.cStores = (FSystemStoresCtx != null ? FSystemStoresCtx.length : 0);
						cuscs.rghStores = cuscs.rghDisplayStores;
						cuscs.cPropSheetPages = 0;
						cuscs.rgPropSheetPages = new long[0];
						cuscs.hSelectedCertStore = store;
						
						JNI.Pointer certsPtr = cuscs.getPointer();
						try
						{
							SBWinCrypt.cryptUIDlgSelectCertificate(certsPtr);
						}
						finally
						{
							certsPtr.free();
						}
						
						// copy the selected certificates to the given storage
						int tempc = 0;
						// The do-while body also runs for an empty selection; certContextToSBB
						// returns null for the null context, so nothing is added.
						JNI.Pointer ptr = SBWinCrypt.certEnumCertificatesInStore(store, JNI.Pointer.getNull());
						do
						{
							TElX509Certificate certificate = certContextToSBB(ptr);
							if (certificate != null)
							{
								// storage.add is given this certificate, and the local object is
								// freed right after.
								storage.add(certificate, true);
								tempc++;
								Object[] ref = {certificate};
								SBUtils.freeAndNil(ref);
							}
							ptr = SBWinCrypt.certEnumCertificatesInStore(store, ptr);
						}
						while (!ptr.isNull());
						
						// The temporary store is closed in the finally below, after all copies are
						// made.
						result = tempc > 0;
					}
					finally
					{
						Object[] ref = {cuscs};
						SBUtils.freeAndNil(ref);
					}
				}
				finally
				{
					SBWinCrypt.certCloseStore(store, 0);
				}
			}
			
			return result;
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}
	
	/**
	 * Runs the system certificate import wizard with parentHandle as owner window and every other
	 * argument null or 0. Returns false off Windows, otherwise the wizard call's result.
	 */
	public static boolean importWizard(Class<? extends TElWinCertStorage> storage, long parentHandle)
	{
		// must be always run on Windows
		if (!JNI.isInitialized() || !SBUtils.isWindowsOS())
			return false;
		
		return SBWinCrypt.cryptUIWizImport(0, parentHandle, null, null, 0L);
	}
	
	/**
	 * Called from the static initializer and has nothing to set up.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Both class-method forms forward to the base storage class.
	 */
	public static boolean isReadOnly(Class storage)
	{
		return TElCustomCertStorage.isReadOnly(storage);
	}
	
	public static boolean isReadOnly__fpcvirtualclassmethod__(Class storage)
	{
		return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(storage);
	}
	
	public TSBStorageAccessType getAccessType()
	{
		return FAccessType;
	}
	
	public boolean getAllowDuplicates()
	{
		return FAllowDuplicates;
	}
	
	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}
	
	public TElStringList getPhysicalStores()
	{
		return FPhysicalStores;
	}
	
	public TSBStorageProviderType getProvider()
	{
		return FProvider;
	}
	
	public boolean getReadOnly()
	{
		return FReadOnly;
	}
	
	public TSBStorageType getStorageType()
	{
		return FStorageType;
	}
	
	public TElStringList getSystemStores()
	{
		return FStores;
	}
	
	public boolean getTryCurrentUser()
	{
		return FTryCurrentUser;
	}
	
	public void setAllowDuplicates(boolean value)
	{
		FAllowDuplicates = value;
	}
	
	/**
	 * Applies to certificates built afterwards; already cached certificates keep the provider they
	 * were given.
	 */
	public void setCryptoProvider(TElCustomCryptoProvider value)
	{
		FCryptoProvider = value;
	}
	
	/**
	 * Read by findMatchingPrivateKey, setPrivateKeyForCertificate and the key container helpers;
	 * setting it does not reopen the stores.
	 */
	public void setProvider(TSBStorageProviderType value)
	{
		FProvider = value;
	}
	
	/**
	 * Takes effect at the next open, add, createStore or deleteStore.
	 */
	public void setReadOnly(boolean value)
	{
		FReadOnly = value;
	}
	
	/**
	 * Public setter for the system store names; it goes through setStores, and a change event on
	 * FStores reopens the storage.
	 */
	public final void setSystemStores(TElStringList value)
	{
		setStores(value);
	}
	
	/**
	 * Read only by internalAdd, at the next add to a system store.
	 */
	public void setTryCurrentUser(boolean value)
	{
		FTryCurrentUser = value;
	}
	
	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so any Throwable, checked or not, leaves a method
		// that does not declare it. The RuntimeException return type only lets callers write throw
		// sneakyThrow(ex); the method never returns.
		throw (T) thrown;
	}
}
