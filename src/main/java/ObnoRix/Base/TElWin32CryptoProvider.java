/*
 * Routes crypto provider calls to native Windows CryptoAPI and CNG functions through the
 * SBWinCrypt wrappers: symmetric encryption and decryption, hashing and HMAC, detached signing and
 * verification, and unwrapping of symmetric keys. init fills FProviderInfos from the option flags.
 * The support checks and the encrypt, decrypt, verify and hash init methods scan that list in
 * order and take the first provider whose algorithm info matches. An operation runs as an init
 * call that returns a TElWin32CryptoContext, then update calls that spool partial blocks or
 * collect public-key input in that context, then a final call that flushes the spool or hands it
 * to decryptPKI, signPKI or verifyPKI. Most update and final calls report a required size instead
 * of producing output when the caller's output buffer is empty. Private-key routes open or reuse
 * provider and key handles from the key's certificate, and may cache them on the key when the
 * option to cache key contexts is on.
 */
package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import java.lang.reflect.InvocationTargetException;
import java.security.SignatureException;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Crypto provider that runs operations through the Windows CryptoAPI providers listed in
 * FProviderInfos and answers from its entries. Keys and contexts it tracks live in FKeys and
 * FContexts (FContexts holds contexts only when the StoreKeys option is on), and both lists are
 * changed only while holding the FLock write lock. FNativeSizeCalculation chooses how signFinal
 * sizes a signature, and FLastSigningError with its code feeds the signing failure message.
 */
public class TElWin32CryptoProvider extends TElCustomCryptoProvider
{
    /**
     * decryptPKI compares the provider name with this exact string; that name comes from the
     * certificate's key provider info, or from the key's FUserProvName override. On a match, when
     * FTryEnhancedCryptoProvider is set and the first attempt did not succeed, it retries the
     * private-key decryption with the name below, using the same container, provider type and
     * flags.
     */
    static String decryptPKI$$134$BaseProvName = "Microsoft Base Cryptographic Provider v1.0";
    /**
     * Used only as the provider name for that retry; the container name and key spec stay those of
     * the first attempt.
     */
    static String decryptPKI$$134$EnhProvName = "Microsoft Enhanced Cryptographic Provider v1.0";
    /**
     * Holds contexts created by encryptInit, decryptInit, signInit, verifyInit and hashInit while
     * StoreKeys is on. releaseCryptoContext removes an entry before freeing it, and clearContexts
     * frees whatever is left when deinit runs.
     */
    protected ArrayList /* of TElWin32CryptoContext */ FContexts;
    /**
     * Holds keys returned by createKey, internalCreateKey and cloneKey while StoreKeys is on;
     * releaseKey drops the entry before freeing the key, and clearKeys frees the rest at deinit.
     */
    protected ArrayList FKeys;
    /**
     * Reset to empty at the start of each non-PSS signPKI call. trySignHash, signPKI and the CNG
     * branches of decryptPKI fill it with a formatted native error code, and signFinal puts it in
     * the exception it throws when signing fails.
     */
    protected String FLastSigningError;
    /**
     * Numeric partner of FLastSigningError; signPKI reads it to skip the alternative key spec
     * retry when the first attempt ended with code 1223, which the code marks as cancelled.
     */
    protected int FLastSigningErrorCode;
    /**
     * Created in init and freed in deinit only after clearKeys and clearContexts, which still take
     * it.
     */
    protected TElSharedResource FLock;
    /**
     * When false, both signFinal and trySignHash reserve SB_MAX_OPRESULT_SIZE bytes (plus 16 for
     * algorithm 29698) instead of asking the key for the exact size.
     */
    protected boolean FNativeSizeCalculation;
    /**
     * Filled by refreshProviderInfos in the order the options enable them. Every lookup loop in
     * this class walks the list from index 0 and stops at the first provider that knows the
     * algorithm, so that order decides which native provider handle is used.
     */
    protected ArrayList /* of TElWin32ProviderInfo */ FProviderInfos;
    /**
     * Defaults to true in init; only decryptPKI reads it, to gate the enhanced-provider retry.
     */
    protected boolean FTryEnhancedCryptoProvider;
    /**
     * Set to 0 in init and not changed by the shown code, because setProviderProp returns early
     * for the window-handle property; getProviderProp reports it as a buffer.
     */
    protected int FWindowHandle;

    static
    {
        // fpc_init_typed_consts_helper has an empty body, so loading the class does no extra
        // setup.
        fpc_init_typed_consts_helper();
    }

    /**
     * Frees each key in FKeys and empties the list while holding the write lock, so createKey,
     * cloneKey and releaseKey cannot add or remove entries during the loop. deinit calls it before
     * the lock itself is freed.
     */
    protected final void clearKeys()
    {
        FLock.waitToWrite();
        try
        {
            int limit1 = FKeys.getCount() - 1;
            if (limit1 >= 0) 
            {
                for (int i = 0; i <= limit1; i++)
                    ((TElCustomCryptoKey)( FKeys.getItem(i) )).Free();
            }
            // The loop has already freed each entry; clear() only drops the references so the list
            // is empty afterwards.
            FKeys.clear();
        }
        finally
        {
            // Released in finally so a key whose Free throws does not leave FLock held for
            // writing.
            FLock.done();
        }
    }

    /**
     * Same pattern as clearKeys for FContexts: frees every stored context under the write lock and
     * empties the list. Only contexts registered while StoreKeys was on are reached.
     */
    protected final void clearContexts()
    {
        FLock.waitToWrite();
        try
        {
            int limit1 = FContexts.getCount() - 1;
            if (limit1 >= 0) 
            {
                for (int i = 0; i <= limit1; i++)
                    ((TElCustomCryptoContext)( FContexts.getItem(i) )).Free();
            }
            FContexts.clear();
        }
        finally
        {
            FLock.done();
        }
    }

    /**
     * Creates the two tracking lists and the lock before anything can register into them, then
     * sets the defaults read later: the enhanced-provider retry on, fixed-size signature buffers
     * (native size calculation off), no window handle and no signing error.
     */
    @Override
    public void init()
    {
        FKeys = new ArrayList();
        FContexts = new ArrayList();
        FLock = new TElSharedResource();
        FTryEnhancedCryptoProvider = true;
        FNativeSizeCalculation = false;
        FWindowHandle = 0;
        FProviderInfos = new ArrayList();
        FLastSigningError = "";
        FLastSigningErrorCode = 0;
        // Runs last because it clears and refills FProviderInfos, created just above, from the
        // option flags; without it every support check would find no provider and report false.
        refreshProviderInfos();
    }

    /**
     * Tear-down order matters. clearKeys and clearContexts take FLock and walk their lists, and
     * clearProviderInfos walks FProviderInfos, so all three run before the lists and the lock are
     * handed to freeAndNil.
     */
    @Override
    public void deinit()
    {
        clearKeys();
        clearContexts();
        clearProviderInfos();
        // freeAndNil takes a one-element array so it can free the object and write back to the
        // slot; each field is then reassigned from the slot, so it holds whatever freeAndNil left
        // there.
        Object[] tempObj1 = new Object[1];
        tempObj1[0] = FKeys;
        SBUtils.freeAndNil(tempObj1);
        FKeys = (ArrayList)(tempObj1[0]);
        Object[] tempObj2 = new Object[1];
        tempObj2[0] = FContexts;
        SBUtils.freeAndNil(tempObj2);
        FContexts = (ArrayList)(tempObj2[0]);
        Object[] tempObj3 = new Object[1];
        tempObj3[0] = FLock;
        SBUtils.freeAndNil(tempObj3);
        FLock = (TElSharedResource)(tempObj3[0]);
        Object[] tempObj4 = new Object[1];
        tempObj4[0] = FProviderInfos;
        SBUtils.freeAndNil(tempObj4);
        FProviderInfos = (ArrayList)(tempObj4[0]);
    }

    /**
     * Answers whether some listed provider handles the algorithm for the given usage. The constant
     * is normalized and gated by the option flags. A MAC is reduced to its hash, and the provider
     * must then also list HMAC-SHA1. Symmetric algorithms are limited to usages 0 to 2, and
     * providers are scanned in list order, skipping non-FIPS ones in FIPS mode. The usage is never
     * passed to the providers; it only matters for the symmetric range check.
     */
    @Override
    public boolean isAlgorithmSupported(int algorithm, int usage)
    {
        // Normalizing first makes the literal comparisons below (29448, 28706) and the
        // per-provider FAlgorithm matches see the canonical constant.
        algorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
        boolean hmacMode = false;
        boolean hmacSha1 = false;
        boolean sha1Suggested = false;
        TElWin32ProviderInfo pi;
        TElWin32CryptoProviderOptions __with1 = ((TElWin32CryptoProviderOptions) FOptions);
        boolean result = false;
        // Option gate: for example, with FUseForHashingOperations off every hash and MAC algorithm
        // is reported unsupported before any provider is consulted. The gate sees the normalized
        // constant, before any MAC is reduced to its hash.
        if ((SBConstants.isSymmetricKeyAlgorithm(algorithm) && !(__with1.FUseForSymmetricKeyOperations)) || ((SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm)) && !(__with1.FUseForHashingOperations)) || (SBConstants.isPublicKeyAlgorithm(algorithm) && !(__with1.FUseForPublicKeyOperations)))
            return result;
        if (SBConstants.isMACAlgorithm(algorithm))
        {
            // hmacMode stays set for the rest of the scan and adds the HMAC-SHA1 requirement to
            // every algorithm match below.
            hmacMode = true;
            // 29448 is HMAC-SHA1
            hmacSha1 = (algorithm == 29448);
            // From here algorithm is the underlying hash, so the symmetric usage check below does
            // not apply to MACs and the provider lists are searched for the hash constant.
            algorithm = SBConstants.getHashAlgorithmByHMACAlgorithm(algorithm);
        }
        // symmetric algorithms are only supported for usages 0..2 (compared unsigned)
        if (SBConstants.isSymmetricKeyAlgorithm(algorithm) && (Integer.compareUnsigned(usage, 3) >= 0))
            return result;
        // 28706 is SHA1
        sha1Suggested = (algorithm == 28706);
        int limit1 = FProviderInfos.getCount() - 1;
        if (limit1 >= 0) 
        {
            for (int i = 0; i <= limit1; i++)
            {
                pi = (TElWin32ProviderInfo)( FProviderInfos.getItem(i) );
                // In FIPS mode a provider not flagged FIPS-compliant is skipped as a whole, before
                // any of its algorithms is looked at.
                if ((__with1.FFIPSMode) && !(pi.FFIPSCompliant))
                    continue;
                // Shortcut for HMAC-SHA1: the provider's own check for 29448 decides, and when it
                // succeeds the algorithm list below is not searched.
                if (hmacMode && hmacSha1 && pi.isAlgorithmSupported(29448, 0, 0, __with1.FFIPSMode))
                    return true;
                int limit2 = pi.FSupportedAlgorithms.getCount() - 1;
                if (limit2 >= 0) 
                {
                    for (int j = 0; j <= limit2; j++)
                    {
                        // Exact match on the algorithm constant; for MACs this is the hash
                        // returned by getHashAlgorithmByHMACAlgorithm.
                        if (((TElWin32AlgorithmInfo)( pi.FSupportedAlgorithms.getItem(j) )).FAlgorithm == algorithm)
                        {
                            // For any HMAC, not only HMAC-SHA1, the provider must also accept
                            // 29448, because hmacMode adds that requirement to each hash match.
                            if (!hmacMode || pi.isAlgorithmSupported(29448, 0, 0, __with1.FFIPSMode))
                            {
                                // In FIPS mode the matching entry itself must also be
                                // FIPS-compliant; a non-compliant match is passed over and the
                                // scan continues with later entries and providers.
                                if (!__with1.FFIPSMode || ((TElWin32AlgorithmInfo)( pi.FSupportedAlgorithms.getItem(j) )).FFIPSCompliant)
                                {
                                    result = true;
                                    break;
                                }
                            }
                        }
                        else if (sha1Suggested && SBConstants.isSymmetricKeyAlgorithm(((TElWin32AlgorithmInfo)( pi.FSupportedAlgorithms.getItem(j) )).FAlgorithm))
                        {
                            // When SHA1 is asked for, any symmetric algorithm in a provider's list
                            // counts as support. Unlike the branch above, this one does not test
                            // the per-algorithm FIPS flag.
                            result = true;
                            break;
                        }
                    }
                }
                // The inner break only leaves the algorithm list; this break stops the provider
                // scan as soon as any provider qualifies.
                if (result)
                    break;
            }
        }
        return result;
    }

    /**
     * Resolves the OID with getAlgorithmByOID(oid, true) and ignores oidParams, so OIDs that map
     * to the same constant get the same answer whatever their parameters.
     */
    @Override
    public boolean isAlgorithmSupported(byte[] oid, byte[] oidParams, int usage)
    {
        boolean result;
        result = isAlgorithmSupported(SBConstants.getAlgorithmByOID(oid, true), usage);
        return result;
    }

    /**
     * Checks whether a listed provider supports the operation code for the algorithm. It applies
     * the same option gates as isAlgorithmSupported, plus one for the operations that need the
     * private key. Operation 11 returns true at the first provider that supports the algorithm
     * with operation 0, skipping the key test; other operations are checked with the caller's
     * flags and operation. A key object is then accepted only if it is this provider's key class,
     * except for MAC algorithms. The constant is used as passed, without normalizing it or
     * reducing a MAC to its hash.
     */
    @Override
    public boolean isOperationSupported(int operation, int algorithm, int flags,TElCustomCryptoKey key, TElCPParameters parameters)
    {
        boolean result = false;
        TElWin32CryptoProviderOptions __with1 = ((TElWin32CryptoProviderOptions) FOptions);
        // Same option gate as isAlgorithmSupported; a disabled category returns false before the
        // providers are scanned.
        if ((SBConstants.isSymmetricKeyAlgorithm(algorithm) && !(__with1.FUseForSymmetricKeyOperations)) || ((SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm)) && !(__with1.FUseForHashingOperations)) || (SBConstants.isPublicKeyAlgorithm(algorithm) && !(__with1.FUseForPublicKeyOperations)))
            return result;
        // operations 1, 5 and 6 need the private key
        if (SBConstants.isPublicKeyAlgorithm(algorithm) && ((operation == 1) || ((operation == 5) || (operation == 6))) && !(__with1.FUseForNonPrivateOperations))
            return result;
        result = false;
        int limit1 = FProviderInfos.getCount() - 1;
        if (limit1 >= 0) 
        {

            for (int i = 0; i <= limit1; i++)
            {
                // FIPS mode filters whole providers here; any per-algorithm FIPS test is left to
                // the provider's isAlgorithmSupported, which receives the mode flag.
                if ((__with1.FFIPSMode) && !(((TElWin32ProviderInfo)FProviderInfos.getItem(i)).FFIPSCompliant))
                    continue;
                // operation 11 is signature verification
                if (operation != 11)
                {
                    if (((TElWin32ProviderInfo)FProviderInfos.getItem(i)).isAlgorithmSupported(algorithm, flags, operation, __with1.FFIPSMode))
                    {
                        result = true;
                        break;
                    }
                }
                else if (((TElWin32ProviderInfo)FProviderInfos.getItem(i)).isAlgorithmSupported(algorithm, flags, 0, __with1.FFIPSMode))
                {
                    // verification is accepted without checking the key
                    return true;
                }
            }
        }
        if (!(key == null))
        {
            // A key from another provider is refused for every non-MAC algorithm, since the
            // non-MAC paths read TElWin32CryptoKey fields. hashInit only reads key.getValue() for
            // MACs, so any key class is let through there.
            if ((!(key instanceof TElWin32CryptoKey)) && !SBConstants.isMACAlgorithm(algorithm))
                result = false;
        }
        return result;
    }

    /**
     * Resolves the OID with getAlgorithmByOID(oid, true) and passes 0 as flags, so neither the
     * caller's flags nor oidParams reach the provider check.
     */
    @Override
    public boolean isOperationSupported(int operation, byte[] oid, byte[] oidParams, int flags, TElCustomCryptoKey key, TElCPParameters parameters)
    {
        boolean result;
        result = isOperationSupported(operation, SBConstants.getAlgorithmByOID(oid, true), 0, key, parameters);
        return result;
    }

    /**
     * Answers default key size, block size and digest size from the first provider whose
     * getAlgorithmInfo knows the algorithm; any other property name gives an empty array. If this
     * provider does not support the algorithm, the request is forwarded to the provider manager
     * instead, so a caller can ask this provider about algorithms it does not handle.
     */
    @Override
    public byte[] getAlgorithmProperty(int algorithm, int operation, byte[] name)
    {
        byte[] result;
        // operation is passed as the usage argument, so for a symmetric algorithm an operation
        // code of 3 or more counts as unsupported here and is forwarded to the manager.
        if (!isAlgorithmSupported(algorithm, operation))
            result = returnCryptoProviderManager().getAlgorithmProperty(algorithm, operation, name);
        else
        {
            // The empty result also covers an algorithm that is supported but for which no
            // provider returns algorithm info for this operation.
            result = SBUtils.emptyArray();

            if (SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)) || SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)) || SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)))
            {
                int limit1 = FProviderInfos.getCount() - 1;
                if (limit1 >= 0) 
                {
                    for (int i = 0; i <= limit1; i++)
                    {
                        TElWin32AlgorithmInfo ai;
                        TElWin32ProviderInfo providerInfo;
                        providerInfo = (TElWin32ProviderInfo)FProviderInfos.getItem(i);
                        // getAlgorithmInfo gets false and 0 as its last two arguments, so this
                        // lookup does not filter by FIPS mode the way isAlgorithmSupported does.
                        ai = providerInfo.getAlgorithmInfo(algorithm, operation, 0, false, 0);
                        if (!(ai == null))
                        {
                            // Values are encoded with getBufferFromInteger. For example, a
                            // DIGEST_SIZE request for an entry whose FBits is 160 returns the
                            // buffer for 160, in the unit FBits is stored in.
                            if (SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)))
                                result = SBCryptoProvUtils.getBufferFromInteger(ai.FDefaultKeySize);
                            else if (SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)))
                                result = SBCryptoProvUtils.getBufferFromInteger(ai.FDefaultBlockSize);
                            else if (SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)))
                                result = SBCryptoProvUtils.getBufferFromInteger(ai.FBits);
                            // Stops at the first provider with info for the algorithm, even if a
                            // later provider lists different sizes.
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * OID form of the property lookup. The support check and the manager fallback use the OID and
     * its parameters, while the provider lookup resolves the OID with getAlgorithmByOID(oid,
     * false). Only default key size and block size are answered; a digest-size request on a
     * supported algorithm gives an empty array.
     */
    @Override
    public byte[] getAlgorithmProperty(byte[] oid, byte[] oidParams, int operation, byte[] name)
    {
        byte[] result;
        int algorithm = 0;
        if (!isAlgorithmSupported(oid, oidParams, operation))
            result = returnCryptoProviderManager().getAlgorithmProperty(oid, oidParams, operation, name);
        else
        {
            result = SBUtils.emptyArray();

            if (SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)) || SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)))
            {
                algorithm = SBConstants.getAlgorithmByOID(oid, false);
                int limit1 = FProviderInfos.getCount() - 1;
                if (limit1 >= 0) 
                {
                    for (int i = 0; i <= limit1; i++)
                    {
                        TElWin32AlgorithmInfo ai;
                        TElWin32ProviderInfo providerInfo;
                        providerInfo = (TElWin32ProviderInfo)FProviderInfos.getItem(i);
                        ai = providerInfo.getAlgorithmInfo(algorithm, operation, 0, false, 0);
                        if (!(ai == null))
                        {
                            if (SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)))
                                result = SBCryptoProvUtils.getBufferFromInteger(ai.FDefaultKeySize);
                            else if (SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)))
                                result = SBCryptoProvUtils.getBufferFromInteger(ai.FDefaultBlockSize);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reports class 3 for every algorithm this provider supports with usage 0, and defers to the
     * provider manager for the rest.
     */
    @Override
    public int getAlgorithmClass(int algorithm)
    {
        int result;
        if (!isAlgorithmSupported(algorithm, 0))
            result = returnCryptoProviderManager().getAlgorithmClass(algorithm);
        else
            result = 3;
        return result;
    }

    /**
     * OID form; the support check resolves the OID with getAlgorithmByOID(oid, true) and ignores
     * oidParams.
     */
    @Override
    public int getAlgorithmClass(byte[] oid, byte[] oidParams)
    {
        int result;
        if (!isAlgorithmSupported(oid, oidParams, 0))
            result = returnCryptoProviderManager().getAlgorithmClass(oid, oidParams);
        else
            result = 3;
        return result;
    }

    /**
     * Creates a TElWin32CryptoKey for a supported algorithm. Only FAlgorithm is set here;
     * encryptInit and decryptInit later call acquireKeyObject on the key with the provider handle
     * they pick. flags is used as the usage in the support check, so for symmetric algorithms it
     * must be 0 to 2.
     */
    @Override
    public TElCustomCryptoKey createKey(int algorithm, int flags, TElCPParameters parameters)
    {
        TElCustomCryptoKey result;
        TElWin32CryptoKey key;
        // Error 88081 carries the numeric algorithm in its message.
        if (!isAlgorithmSupported(algorithm, flags))
            throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
        key = new TElWin32CryptoKey(this);
        key.FAlgorithm = algorithm;
        result = key;
        // Registering the key lets clearKeys free it at deinit, and releaseKey unregisters it
        // again; parameters is not read.
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FKeys.add_2(key);
            }
            finally
            {
                FLock.done();
            }
        }
        return result;
    }

    /**
     * OID form. The support check resolves the OID with getAlgorithmByOID(..., true) through
     * isAlgorithmSupported, but the key's FAlgorithm comes from getAlgorithmByOID(oid, false).
     */
    @Override
    public TElCustomCryptoKey createKey(byte[] oid, byte[] oidParameters, TElCPParameters parameters)
    {
        TElCustomCryptoKey result;
        TElWin32CryptoKey key;
        if (!isAlgorithmSupported(oid, oidParameters, 0))
            throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        key = new TElWin32CryptoKey(this);
        key.FAlgorithm = SBConstants.getAlgorithmByOID(oid, false);
        result = key;
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();

            try
            {
                FKeys.add_2(key);
            }
            finally
            {
                FLock.done();
            }
        }
        return result;
    }

    /**
     * Same as the OID createKey without the support check. decryptKey uses it to wrap a key handle
     * it has already imported, so the option gates and provider lists cannot refuse the wrapper.
     */
    protected final TElCustomCryptoKey internalCreateKey(byte[] oid, byte[] oidParameters, TElCPParameters parameters)
    {
        TElCustomCryptoKey result;
        TElWin32CryptoKey key;
        key = new TElWin32CryptoKey(this);
        key.FAlgorithm = SBConstants.getAlgorithmByOID(oid, false);
        result = key;
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FKeys.add_2(key);
            }
            finally
            {
                FLock.done();
            }
        }
        return result;
    }

    /**
     * Clones a key owned by this provider via key.clone(null) and registers the clone when
     * StoreKeys is on; keys of other providers are refused with 88070.
     */
    @Override
    public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key)
    {
        TElCustomCryptoKey result = null;
        if (!ownsObject(key))
            throw new EElWin32CryptoProviderError(88070, "Invalid key material");
        result = key.clone(null);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                // The indexOf guard keeps FKeys free of duplicates in case the clone is an object
                // already listed, so clearKeys frees each key once.
                if (FKeys.indexOf(result) < 0)
                    FKeys.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }
        return result;
    }

    /**
     * Unregisters and frees a key owned by this provider, writing the result of freeAndNil back
     * into key[0]. A key that ownsObject rejects is left as it is, and no error is raised.
     */
    @Override
    public void releaseKey(TElCustomCryptoKey[] key)
    {
        int i;
        Object[] tempObj2 = new Object[1];
        if (ownsObject(key[0]))
        {
            // Only the list change happens under the write lock; the key itself is freed after the
            // lock is released.
            FLock.waitToWrite();

            try
            {
                i = FKeys.indexOf(key[0]);
                if (i >= 0)
                    FKeys.removeAt(i);
            }
            finally
            {
                FLock.done();
            }
			// The key is freed even when it was not in FKeys, for example when it was created
			// while StoreKeys was off.
			tempObj2[0] = key[0];
			SBUtils.freeAndNil(tempObj2);
			key[0] = (((TElCustomCryptoKey)(tempObj2[0])));
        }
    }

    /**
     * Key deletion is not offered by this provider; every call throws 88066.
     */
    @Override
    public void deleteKey(TElCustomCryptoKey[] key)
    {
        throw new EElWin32CryptoProviderError(88066, "Feature not available");
    }

    /**
     * Maps an OID to the byte form of a native algorithm identifier for the key blob in
     * decryptKey. Eight algorithms are mapped, each to the matching CALG constant; anything else
     * throws 88081 with the OID text. nestedVars is not read.
     */
    public static final byte[] $decryptKey$528$getWin32AlgorithmByOID($SBCryptoProvWin32$$_fpc_nestedvars$162 nestedVars, byte[] oid)
    {
        byte[] result;
        int algorithm;
        // The OID is resolved with getAlgorithmByOID(oid, true) before the switch, so OID forms
        // that map to the same constant share a case.
        algorithm = SBConstants.getAlgorithmByOID(oid, true);
        switch (algorithm)
        {
            case 28673: // RC4
                result = TByteArrayConst.assign(SBCryptoProvWin32.CALG_RC4_ID);
                break;
            case 28674: // DES
                result = TByteArrayConst.assign(SBCryptoProvWin32.CALG_DES_ID);
                break;
            case 28675: // 3DES
                result = TByteArrayConst.assign(SBCryptoProvWin32.CALG_3DES_ID);
                break;
            case 28676: // RC2
                result = TByteArrayConst.assign(SBCryptoProvWin32.CALG_RC2_ID);
                break;
            case 28677: // AES-128
                result = TByteArrayConst.assign(SBCryptoProvWin32.CALG_AES_128_ID);
                break;
            case 28678: // AES-192
                result = TByteArrayConst.assign(SBCryptoProvWin32.CALG_AES_192_ID);
                break;
            case 28679: // AES-256
                result = TByteArrayConst.assign(SBCryptoProvWin32.CALG_AES_256_ID);
                break;
            case 29697: // RSA key exchange
                result = TByteArrayConst.assign(SBCryptoProvWin32.CALG_RSA_KEYX_ID);
                break;
            default:
                throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
        }
        return result;
    }

    
  /**
   * Unwraps an encrypted symmetric key with the private key behind passwordKey's certificate. It
   * opens the certificate's provider, reads the stored key spec and fetches the exchange key. It
   * then builds a key blob from the reversed wrapped bytes and imports it with the exchange key as
   * the unwrapping key. The imported handle is wrapped in a new key that takes over the provider
   * handle. That key also gets the IV, and for RC2 an effective key length, from algorithmParams.
   * If the exchange key cannot be fetched, null is returned.
   */
  @Override
  public TElCustomCryptoKey decryptKey(byte[] key, int offset, int size, byte[] algorithm, byte[] algorithmParams, TElCustomCryptoKey passwordKey, byte[] passwordAlgorithmOID, byte[] passwordAlgorithmParams, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    // Holder for getWin32AlgorithmByOID, which does not read it.
    $SBCryptoProvWin32$$_fpc_nestedvars$162 v = new $SBCryptoProvWin32$$_fpc_nestedvars$162();
    // The progress callback is copied into a new object that is not kept, so no progress is
    // reported during the unwrap.
    progressFunc.fpcDeepCopy(new TSBProgressFunc());
    TElCustomCryptoKey result = null;
    byte[] keyBuf = new byte[0];
    byte[] iv = new byte[0];
    boolean success = false;
    
    // Only keys of this provider carry the certificate context and provider state the unwrap
    // needs; any other key is refused with 88070, as is one without a certificate context.
    if (!(
    passwordKey instanceof TElWin32CryptoKey)) throw new EElWin32CryptoProviderError(88070, "Unsupported key material");
    TElWin32CryptoKey key1 = (TElWin32CryptoKey)(passwordKey);
    JNI.Pointer certContext = key1.FCertContext;
    if (certContext == null) throw new EElWin32CryptoProviderError(88070, "Unsupported key material");

    long[] provRef = {0L};
    int[] keySpecRef = {0};
    long[] flagsRef = {0L};
    // obtainCertificateContext fills the provider handle; the key spec and flags it also returns
    // are not used further. The last argument follows the key's own context-caching setting.
    boolean b = key1.obtainCertificateContext(provRef, keySpecRef, flagsRef, false, key1.isContextCachingEnabled());
    long prov = provRef[0];
    if (!b) throw new EElWin32CryptoProviderError("Key decryption failed"); 
    try {
      // a 4-byte buffer receives certificate context property 6
      JNI.Pointer keySpecPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBUtils.getByteArrayFromDWordLE(0)));
      int[] keySpecSize = {4};
      // If the property cannot be read, userKeySpec below becomes 0 and is passed to
      // cryptGetUserKey as it is.
      b = SBWinCrypt.certGetCertificateContextProperty(certContext, 6, keySpecPtr, keySpecSize);
      // the stored key spec is read back as a little-endian DWORD
      byte[] keySpecBuf = SBUtils.jByteArrayToByteArray(keySpecPtr.getContent());
      // Little-endian decode: bytes 01 00 00 00 give 1 and 02 00 00 00 give 2.
      int userKeySpec = b ? ((keySpecBuf[0] & 0xff) | ((keySpecBuf[1] & 0xff) << 8) | ((keySpecBuf[2] & 0xff) << 16) | ((keySpecBuf[3] & 0xff) << 24)) : 0;
      // The native buffer is freed as soon as the value is read; only the decoded int is used
      // later.
      keySpecPtr.free();

      long[] userKeyRef = {0L};
      // When no exchange key is found the inner block is skipped and success stays false; the
      // finally below then releases prov and the method returns null.
      b = SBWinCrypt.cryptGetUserKey(prov, userKeySpec, userKeyRef);
      long hUserKey = userKeyRef[0];
      if (b)
      {
        try {
          // keyBuf is resized to exactly size bytes before it is filled.
          keyBuf = (byte[]) system.fpc_setlength_dynarr_generic(keyBuf, new byte[size], false, true);

          // the key data goes into the blob in reversed byte order
          int last = (size - 1);
          if (last >= 0) 
          {
            int i = -1;
            // Reverses key[offset .. offset+size-1] into keyBuf: with size 3 and bytes A B C,
            // keyBuf becomes C B A. The do-while runs only when size is at least 1.
            do
            {
              i++;
              keyBuf[i] = ((byte)(((key[offset + size - i - 1])) & 0xFF));
            }
            while (!(last <= i));
          }

          // The wrapping algorithm comes from passwordKey's own algorithm mapped back to an OID,
          // and the wrapped one from the algorithm OID; an unmapped algorithm on either side
          // throws 88081 from getWin32AlgorithmByOID.
          byte[] keyAlgId = $decryptKey$528$getWin32AlgorithmByOID(v, SBConstants.getOIDByAlgorithm(key1.getAlgorithm()));
          byte[] symAlgId = $decryptKey$528$getWin32AlgorithmByOID(v, algorithm);

          // Blob layout: header bytes, then the wrapped key's identifier, then the exchange key's
          // identifier, then the reversed key bytes. The total length goes to cryptImportKey
          // below.
          byte[] finalKeyBlob = SBUtils.sbConcatMultipleArrays(new byte[][]{TByteArrayConst.assign(SBCryptoProvWin32.BLOB_ID_AND_RESERVED), symAlgId, keyAlgId, keyBuf});

          JNI.Pointer keyBlobPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(finalKeyBlob));
          long[] hKeyRef = {0L};
          try {
            int keyBlobSize = (finalKeyBlob != null ? (finalKeyBlob.length) : 0);
            // hUserKey is passed as the key that decrypts the blob; the flag value 16 is handed
            // through unchanged.
            success = SBWinCrypt.cryptImportKey(prov, keyBlobPtr, keyBlobSize, hUserKey, 16, hKeyRef);
          } finally {
            // The blob memory is freed whether or not the import succeeds.
            keyBlobPtr.free();
          }
          long hKey = hKeyRef[0];

          // A failed import throws. The inner finally then destroys the exchange key, and the
          // outer finally releases prov because success is false.
          if (!success) throw new EElWin32CryptoProviderError(("Key decryption failed")); 

          int[] effectiveKeyLengthRef = {0};
          byte[][] ivRef = {iv};
          // Fills effectiveKeyLength and iv from algorithmParams through the reference arrays; iv
          // stays the empty array unless the helper stores a new one in ivRef.
          SBCryptoProvUtils.extractSymmetricCipherParams(algorithm, algorithmParams, effectiveKeyLengthRef, ivRef);
          int effectiveKeyLength = effectiveKeyLengthRef[0];
          iv = ivRef[0];

          TElCPParameters cpp = new TElCPParameters();
          try {
            // Only RC2 in CBC mode gets the effective key length as a key property; for other
            // algorithms cpp stays empty.
            if (SBUtils.compareContent(algorithm, TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC))) 
              cpp.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EFFECTIVE_KEY_LENGTH), SBCryptoProvUtils.getBufferFromInteger(effectiveKeyLength), (byte)(0));
            
            // internalCreateKey skips the support check and registers the key when StoreKeys is
            // on. The imported handle and prov are then attached to the key, with FReleaseProv set
            // so the new key owns prov.
            result = internalCreateKey(algorithm, algorithmParams, cpp);

            ((TElWin32CryptoKey)(result)).FCertContext = null;

            ((TElWin32CryptoKey)(result)).FHandle = hKey;
          
            ((TElWin32CryptoKey)(result)).FProv = prov;
          
            ((TElWin32CryptoKey)(result)).FReleaseProv = true;

            // Every algorithm except RC4 receives the IV extracted above.
            if (!SBUtils.compareContent(algorithm, TByteArrayConst.assign_2(SBConstants.SB_OID_RC4))) ((TElWin32CryptoKey)(result)).setIV(iv);
          } finally {
            // cpp is freed on every path; the assignment below only clears the local reference.
            SBUtils.freeAndNil(new Object[]{cpp});
            cpp = null;
          }
        }
        finally
        {
          // The exchange key is needed only for the import, so it is destroyed on every path once
          // obtained, success included.
          SBWinCrypt.cryptDestroyKey(hUserKey);
        }
      }
    }
    finally
    {
      // On success prov belongs to the returned key; it is released here only when the unwrap did
      // not complete.
      if ((!success) && (prov != 0))
        SBWinCrypt.cryptReleaseContext(prov, 0);
    }
    return result;
  }

  /**
   * Starts a symmetric or public-key encryption. After the support check for operation 1 and the
   * key type check, it scans FProviderInfos for the first provider whose getAlgorithmInfo accepts
   * the algorithm, mode, operation 1, FIPS flag and key length. It binds the key to that provider
   * through acquireKeyObject and returns a new ccoEncrypt context, whose key handle and spool
   * encryptUpdate and encryptFinal then work on.
   */
  @Override
  public TElCustomCryptoContext encryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    // The progress callback is copied into a throwaway object and not used afterwards.
    progressFunc.fpcDeepCopy(new TSBProgressFunc());
    TElWin32CryptoContext context = null;
    
    // For a non-MAC algorithm a foreign key already fails isOperationSupported with 88067; the
    // type check below matters for MAC algorithms, which that check lets through.
    if(!isOperationSupported(1, algorithm, mode, key, parameters)) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    if (!(key instanceof TElWin32CryptoKey)) throw new EElWin32CryptoProviderError(88070, "Unsupported key material");
    TElWin32AlgorithmInfo ai = null;
    long ph = 0;
    int keyLen = 0;
    int symm = 0;

    // Only symmetric algorithms pass a key length to the provider lookup; for public-key
    // algorithms symm stays 0. A 128-bit AES key, for example, passes 128 as the last argument of
    // getAlgorithmInfo.
    if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) keyLen = ((TElWin32CryptoKey)(key)).getBits();
    symm = (keyLen);
    int i = 0;
    // The first provider in list order with matching algorithm info wins; the guarded do-while
    // skips an empty list.
    if (i <= (FProviderInfos.getCount() - 1)) 
    {
      do
      {
        ai = ((TElWin32ProviderInfo)(FProviderInfos.getItem(i))).getAlgorithmInfo(algorithm, mode, 1, ((TElWin32CryptoProviderOptions)getOptions()).FFIPSMode, symm);
        if (ai != null) 
        {
          ph = (((TElWin32ProviderInfo)(FProviderInfos.getItem(i))).FProvHandle);
          break;
        }
        i++;
      }
      while (i <= (FProviderInfos.getCount() - 1));
    }

    // ph stays 0 when no provider matched, and also when the matching provider's FProvHandle is 0;
    // both cases are refused.
    if (ph == 0) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    ((TElWin32CryptoKey)(key)).acquireKeyObject(
    ai, mode, ph);
    
    // By this point acquireKeyObject has bound the key to the chosen provider's handle and
    // algorithm info, and the context is built from that key.
    context = new TElWin32CryptoContext(algorithm, mode, key, TSBWin32CryptoContextOperation.ccoEncrypt, this, parameters);

    // With StoreKeys on, the context is listed so clearContexts can free it; releaseCryptoContext
    // removes it again.
    if (FOptions.getStoreKeys())
    {
      FLock.waitToWrite();
      try
      {
        FContexts.add_2(context);
      }
      finally { FLock.done(); }
    }
    return context;
  }

  /**
   * Resolves the OID with getAlgorithmByOID(objectID, true) and delegates; algorithmParams is not
   * passed on, so the context gets no OID parameters from this overload.
   */
  @Override
  public TElCustomCryptoContext encryptInit(byte[] objectID, byte[] algorithmParams, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    TSBProgressFunc funcCopy = new TSBProgressFunc();
    progressFunc.fpcDeepCopy(funcCopy);
    return encryptInit(SBConstants.getAlgorithmByOID(objectID, true), mode, key, parameters, funcCopy, state);
  }

  /**
   * Mirror of encryptInit for decryption. The support check uses operation 2, while the provider
   * lookup passes operation 1 to getAlgorithmInfo as encryptInit does, and the context is created
   * as ccoDecrypt. The key must come from this provider and is bound through acquireKeyObject
   * before decryptUpdate uses its handle.
   */
  @Override
  public TElCustomCryptoContext decryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    progressFunc.fpcDeepCopy(new TSBProgressFunc());
    TElWin32CryptoContext context = null;
    
    if(!isOperationSupported(2, algorithm, mode, key, parameters)) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    if (!(key instanceof TElWin32CryptoKey)) throw new EElWin32CryptoProviderError(88070, "Unsupported key material");
    TElWin32AlgorithmInfo ai = null;
    long ph = 0;
    int keyLen = 0;
    int symm = 0;
    
    // The key length in bits is passed only for symmetric algorithms, as the last lookup argument;
    // public-key algorithms pass 0.
    if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) keyLen = ((TElWin32CryptoKey)(key)).getBits();
    symm = (keyLen);
    int i = 0;
    if (i <= (FProviderInfos.getCount() - 1)) 
    {
      do
      {
        ai = ((TElWin32ProviderInfo)(FProviderInfos.getItem(i))).getAlgorithmInfo(algorithm, mode, 1, ((TElWin32CryptoProviderOptions)getOptions()).FFIPSMode, symm);
        if (ai != null) 
        {
          ph = (((TElWin32ProviderInfo)(FProviderInfos.getItem(i))).FProvHandle);
          break;
        }
        i++;
      }
      while (i <= (FProviderInfos.getCount() - 1));
    }

    // No provider with a usable handle: the operation is refused with the same error as an
    // unsupported algorithm.
    if (ph == 0) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    ((TElWin32CryptoKey)(key)).acquireKeyObject(
    ai, mode, ph);
    
    context = new TElWin32CryptoContext(algorithm, mode, key, TSBWin32CryptoContextOperation.ccoDecrypt, this, parameters);

    // Listed only when StoreKeys is on, under the write lock.
    if (FOptions.getStoreKeys())
    {
      FLock.waitToWrite();
      try
      {
        FContexts.add_2(context);
      }
      finally { FLock.done(); }
    }
    return context;
  }

  /**
   * OID form of decryptInit that does the work itself rather than delegating. The support check
   * sees the OID and its parameters, and the provider lookup uses getAlgorithmByOID(objectID,
   * false). The context is built from objectID and algorithmParams, so the parameters reach it.
   */
  @Override
  public TElCustomCryptoContext decryptInit(byte[] objectID, byte[] algorithmParams, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    progressFunc.fpcDeepCopy(new TSBProgressFunc());
    if(!isOperationSupported(2, objectID, algorithmParams, mode, key, parameters)) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    if (!(key instanceof TElWin32CryptoKey)) throw new EElWin32CryptoProviderError(88070, "Unsupported key material");
    TElWin32CryptoContext context = null;

    int algorithm = SBConstants.getAlgorithmByOID(objectID, false);
    TElWin32AlgorithmInfo ai = null;
    long ph = 0;

    int keyLen = 0;
    int symm = 0;
    if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) keyLen = ((TElWin32CryptoKey)(key)).getBits();
    symm = (keyLen);
    int i = 0;
    if (i <= (FProviderInfos.getCount() - 1)) {
      do
      {
        ai = ((TElWin32ProviderInfo)(FProviderInfos.getItem(i))).getAlgorithmInfo(algorithm, mode, 1, ((TElWin32CryptoProviderOptions)getOptions()).FFIPSMode, symm);
        if (ai != null) {
          ph = (((TElWin32ProviderInfo)(FProviderInfos.getItem(i))).FProvHandle);
          break;
        }
        i++;
      }
      while (i <= (FProviderInfos.getCount() - 1));
    }

    if (ph == 0) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    ((TElWin32CryptoKey)(key)).acquireKeyObject(ai, mode, ph);

    // This constructor receives the OID and its parameters instead of the numeric algorithm used
    // by the numeric overload.
    context = new TElWin32CryptoContext(objectID, algorithmParams, mode, key, TSBWin32CryptoContextOperation.ccoDecrypt, this, parameters);

    if (FOptions.getStoreKeys())
    {
      FLock.waitToWrite();
      try
      {
        FContexts.add_2(context);
      }
      finally { FLock.done(); }
    }
    return context;
  }

  /**
   * Prepares a detached signature; no provider is chosen and no native handle is opened here. The
   * context records the algorithm, key and parameters, and signUpdate collects data or a hash.
   * signFinal then calls signPKI, which acquires the key's provider at that point.
   */
  @Override
  public TElCustomCryptoContext signInit(int type, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    progressFunc.fpcDeepCopy(new TSBProgressFunc());
    TElWin32CryptoContext context = null;


    if (!isOperationSupported(4, type, 0, key, parameters)) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    // Only detached signatures are offered; an attached one is refused with 88066 after the
    // support check has passed.
    if (!(detached)) throw new EElWin32CryptoProviderError(88066, "Feature not available");

    context = new TElWin32CryptoContext(type, 0, key,
    TSBWin32CryptoContextOperation.ccoSignDetached, this, parameters);

    if (FOptions.getStoreKeys())
    {
      FLock.waitToWrite();
      try
      {
        FContexts.add_2(context);
      }
      finally { FLock.done(); }
    }
    return context;
  }

  /**
   * OID form: the support check sees the OID and tag, then a ccoSignDetached context is built from
   * signObjectID and tag. Like the numeric form, it opens no native handle.
   */
  @Override
  public TElCustomCryptoContext signInit(byte[] signObjectID, byte[] tag, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    progressFunc.fpcDeepCopy(new TSBProgressFunc());

    if(!isOperationSupported(4, signObjectID, tag, 0, key, parameters)) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    if (!(detached)) throw new EElWin32CryptoProviderError(88066, "Feature not available");

    TElWin32CryptoContext context = new TElWin32CryptoContext(signObjectID, tag, 0, key, TSBWin32CryptoContextOperation.ccoSignDetached, this, parameters);

    if (FOptions.getStoreKeys())
    {
      FLock.waitToWrite();
      try
      {
        FContexts.add_2(context);
      }
      finally
      {
        FLock.done();
      }
    }

    return context;
  }

  /**
   * Prepares detached verification of the given signature. It finds the first provider with
   * algorithm info for the type and operation 6, and refuses the call when that provider has no
   * handle unless it is a CNG entry; it is also refused when no provider matches. verifyUpdate
   * only collects data, and verifyFinal checks the stored signature through verifyPKI.
   */
  @Override
  public TElCustomCryptoContext verifyInit(int type, TElCustomCryptoKey key, byte[] signature, int offset, int size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    progressFunc.fpcDeepCopy(new TSBProgressFunc());
    TElWin32CryptoContext context = null;
    TElWin32ProviderInfo providerInfo = null;

    if (!isOperationSupported(6, type, 0, key, parameters)) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    long ph = 0;
    if (!(key instanceof TElWin32CryptoKey)) throw new EElWin32CryptoProviderError(88070, "Unsupported key material");
    int i = 0;
    if (i <= (FProviderInfos.getCount() - 1)) 
    {
      do
      {
        // getAlgorithmInfo is called with mode 0, operation 6 and key length 0, so only the
        // algorithm and the FIPS flag decide the match.
        if (((TElWin32ProviderInfo)(FProviderInfos.getItem(i))).getAlgorithmInfo(type, 0, 6, ((TElWin32CryptoProviderOptions)getOptions()).FFIPSMode, 0) != null) 
        {
          // ph and providerInfo come from the same entry, so the check below looks at the provider
          // that matched.
          ph = (((TElWin32ProviderInfo)(FProviderInfos.getItem(i))).FProvHandle);
          providerInfo = ((TElWin32ProviderInfo)(FProviderInfos.getItem(i)));
          break;
        }
        i++;
      }
      while (i <= (FProviderInfos.getCount() - 1));
    }

    // a CNG provider may work without a provider handle
    if ((ph == 0) && ((providerInfo == null) || (!providerInfo.FCNGProviderInfo))) 
      throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    context = new TElWin32CryptoContext(type, 0, key,
    TSBWin32CryptoContextOperation.ccoVerifyDetached, this, parameters);

    // The signature bytes from offset to offset+size are kept in FSignature for verifyFinal.
    context.FSignature = (SBUtils.cloneArray(signature, offset, size));

    if (FOptions.getStoreKeys())
    {
      FLock.waitToWrite();
      try
      {
        FContexts.add_2(context);
      }
      finally { FLock.done(); }
    }
    return context;
  }

  /**
   * Resolves the OID with getAlgorithmByOID(signObjectID, true) and delegates; tag is not passed
   * on.
   */
  @Override
  public TElCustomCryptoContext verifyInit(byte[] signObjectID, byte[] tag, TElCustomCryptoKey key, byte[] signature, int offset, int size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    TSBProgressFunc funcCopy = new TSBProgressFunc();
    progressFunc.fpcDeepCopy(funcCopy);

    return verifyInit(SBConstants.getAlgorithmByOID(signObjectID, true), key, signature, offset, size, parameters, funcCopy, state);
  }

// Context type ordinals: 1 - symmetric context, 2 - asymmetric (key pair) context.

@Override
public void encryptUpdate(TElCustomCryptoContext aContext, byte[] inBuffer, int inOffset, int inCount, byte[][] outBuffer, int outOffset, int[] outCount, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject tag)
{
  // Encrypts a chunk. For symmetric contexts (type 1) it first asks CryptoAPI how large the output
  // for inCount bytes would be; with an empty buffer or a zero outCount it only reports the larger
  // of that size and spool plus input. RC4 encrypts the chunk in place in the output buffer. Block
  // ciphers encrypt only whole blocks of spool plus input, keep the remainder in FSpool and never
  // set the final flag. Public-key contexts (type 2) only append input to FSpool for encryptFinal.
  TElWin32CryptoContext context;
  int bufLen;
  int spoolLen;

  progressFunc.fpcDeepCopy(new TSBProgressFunc());
  // Any other context class is refused with 88074 before anything is read from it.
  if (aContext instanceof TElWin32CryptoContext) 
    context = (TElWin32CryptoContext)aContext;
  else
    throw new EElWin32CryptoProviderError(88074, "Invalid context");

  if (context.FContextType.fpcOrdinal() == 1)
  {
    // query the size of the encrypted data
    int[] sizeHolder = new int[]{inCount};
    // Size-only call with a null data pointer and inCount as the length; requiredLen is the value
    // left in sizeHolder.
    SBWinCrypt.cryptEncrypt(context.FKeyHandle, 0L, false, 0, JNI.Pointer.getNull(), sizeHolder, 0);
    int requiredLen = sizeHolder[0];

    // Work needs both a non-empty buffer and a non-zero outCount; outCount is the space usable
    // from outOffset.
    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) != 0 && outCount[0] != 0)
    {
      if (context.FAlgorithm == 28673)
      {
        // RC4 keeps no spool: the input is copied to the output position and encrypted there in
        // one call, with outCount as the buffer size and inCount as the data length.
        SBUtils.sbMove(inBuffer, inOffset, outBuffer[0], outOffset, inCount);

        JNI.Pointer pCipher = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(outBuffer[0]), outOffset);
        try
        {
          int[] lenHolder = new int[]{inCount};
          if (!SBWinCrypt.cryptEncrypt(context.FKeyHandle, 0L, false, 0, pCipher, lenHolder, outCount[0]))
          {
            int errorCode = SBWinCrypt.getLastError();
            throw new EElWin32CryptoProviderError(88265, errorCode, "Win32 error: %d", errorCode);
          }

          outCount[0] = lenHolder[0];
        }
        finally
        {
          pCipher.free();
        }
      }
      else
      {
        // bufLen counts the held-back bytes plus the new input; all of it must fit in outCount,
        // even though only whole blocks are written.
        spoolLen = context.FSpool == null ?  0 : context.FSpool.length;
        bufLen = inCount + spoolLen;
        if (bufLen > outCount[0])
          throw new EElWin32CryptoProviderError(88080, "Buffer too small");

        if (bufLen >= context.getBlockSize())
        {
          // Round down to whole blocks: with block size 16, a 5-byte spool and 30 new bytes,
          // bufLen is 35 and 32 bytes are encrypted now.
          int resultBytesCount = bufLen/context.getBlockSize();

          resultBytesCount *= context.getBlockSize();

          if (spoolLen > 0)
          {
            // Spooled bytes go first so the ciphertext stays in input order.
            SBUtils.sbMove(context.FSpool, 0, outBuffer[0], outOffset, spoolLen);
          }
          // Continuing the example, 27 input bytes follow the 5 spooled ones to make up 32 bytes.
          SBUtils.sbMove(inBuffer, inOffset, outBuffer[0], outOffset + spoolLen,
                            resultBytesCount - spoolLen);

          // keep the bytes that do not fill a whole block in the spool
          context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool,
              new byte[bufLen - resultBytesCount], false, true);
          // The 3 bytes left over start at input position 27 (32 minus the 5 spooled bytes) and
          // become the new spool.
          SBUtils.sbMove(inBuffer, inOffset + resultBytesCount - spoolLen, context.FSpool, 0,
              context.FSpool != null ? context.FSpool.length : 0);

          JNI.Pointer pCipher = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(outBuffer[0]), outOffset);
          try
          {
            int[] lenHolder = new int[]{resultBytesCount};
            // Final flag false on every update call; outCount is passed as the space available and
            // replaced by the encrypted length.
            if (!SBWinCrypt.cryptEncrypt(context.FKeyHandle, 0L, false, 0, pCipher, lenHolder, outCount[0]))
            {
              int errorCode = SBWinCrypt.getLastError();
              throw new EElWin32CryptoProviderError(88265, errorCode, "Win32 error: %d", errorCode);
            }

            outCount[0] = lenHolder[0];
          }
          finally
          {
            pCipher.free();
          }
        } else
        {
          // Less than one block in total: the spool grows to bufLen, the input is appended after
          // the spoolLen bytes already held, and nothing is output.
          context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool, new byte[bufLen],
              false, true);
          SBUtils.sbMove(inBuffer, inOffset, context.FSpool, 
              spoolLen, inCount);
          outCount[0] = 0;
        }
      }
    } else
    {
      // Sizing answer: the larger of CryptoAPI's figure and spool plus input, so a 5-byte spool
      // and 30 new bytes report at least 35.
      outCount[0] = requiredLen;
      spoolLen = context.FSpool == null ? 0 : context.FSpool.length;
      if (spoolLen + inCount > outCount[0])
        outCount[0] = spoolLen + inCount;
    }
  }
  else if (context.FContextType.fpcOrdinal() == 2)
  {
    // Public-key data is collected, not encrypted. With an empty output buffer outCount becomes 1
    // and the input is not stored, so the call must be repeated with a buffer for the bytes to be
    // kept.
    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) == 0)
      outCount[0] = 1;
    else
    {
      spoolLen = context.FSpool == null ?  0 : context.FSpool.length;
      context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool, new byte[spoolLen + inCount],
          false, true);
      SBUtils.sbMove(inBuffer, inOffset, context.FSpool, 
          spoolLen, inCount);
      // Nothing is output here; encryptFinal encrypts the whole spool.
      outCount[0] = 0;
    }
  }

}

@Override
public void decryptUpdate(TElCustomCryptoContext aContext, byte[] inBuffer, int inOffset, int inCount, byte[][] outBuffer, int outOffset, int[] outCount, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject tag)
{
  // Decrypts a chunk. Contexts other than type 2 use the key handle: RC4 decrypts in place, and
  // block ciphers decrypt whole blocks and keep leftover ciphertext in FOtherSpool. With padding
  // mode 1 the last whole block is held back, already decrypted, in FSpool, so decryptFinal can
  // strip the padding from it. Type 2 contexts only collect the ciphertext in FSpool, which
  // decryptFinal passes to decryptPKI.
  TElWin32CryptoContext context;
  int tmpLen;
  int tmp;
  
  progressFunc.fpcDeepCopy(new TSBProgressFunc());
  if (aContext instanceof TElWin32CryptoContext) 
    context = (TElWin32CryptoContext)aContext;
  else
    throw new EElWin32CryptoProviderError(88074, "Invalid context");

  // Any context that is not type 2 takes the symmetric path, and its key must be this provider's
  // key with a non-zero handle.
  if (context.FContextType.fpcOrdinal() != 2)
  {
    if ((context.FKey instanceof TElWin32CryptoKey)==false || ((TElWin32CryptoKey)context.FKey).FHandle == 0L)
      throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    // Work needs a non-empty buffer and a non-zero outCount; otherwise the else branch only
    // reports a size.
    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) != 0 && outCount[0] != 0)
    {
      if (context.FAlgorithm == 28673)
      {
        // RC4 has no block structure: the ciphertext is copied to the output and decrypted in
        // place, and outCount becomes inCount.
        SBUtils.sbMove(inBuffer, inOffset, outBuffer[0], outOffset, inCount);

        JNI.Pointer pPlain = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(outBuffer[0]), outOffset);
        try
        {
          int[] lenHolder = new int[]{inCount};
          if (!SBWinCrypt.cryptDecrypt(context.FKeyHandle, 0L, false, 0, pPlain, lenHolder))
          {
            int errorCode = SBWinCrypt.getLastError();
            throw new EElWin32CryptoProviderError(88265, errorCode, "Win32 error: %d", errorCode);
          }
          outCount[0] = inCount;
        }
        finally
        {
          pPlain.free();
        }
      } else
      {
        // FOtherSpool holds ciphertext bytes left from earlier calls that did not fill a block.
        int spoolOffset = context.FOtherSpool == null ? 0 : context.FOtherSpool.length;

        tmpLen = inCount + spoolOffset;

        // The space check uses the whole-block length of spool plus input: with block size 16, 4
        // spooled bytes and 40 new bytes, 32 bytes are needed.
        if ((tmpLen / context.getBlockSize()) * context.getBlockSize() > outCount[0])
          throw new EElWin32CryptoProviderError(88080, "Buffer too small");

        if (tmpLen >= context.getBlockSize())
        {
          int blockSize = context.getBlockSize();
          int alignedLen = (tmpLen / context.getBlockSize()) * blockSize;

          int outputOffset;

          int inputLen;

          // Without padding mode 1 every whole block is decrypted now and nothing is held back.
          if (context.getPadding() != 1)
          {
            SBUtils.sbMove(context.FOtherSpool, 0, outBuffer[0], outOffset, spoolOffset);
            SBUtils.sbMove(inBuffer, inOffset, outBuffer[0], outOffset + spoolOffset, 
                alignedLen - spoolOffset);
            inputLen = alignedLen;
            outputOffset = 0;
          } else
          {
            // the already decrypted block held back in the spool goes first
            outputOffset = context.FSpool == null ? 0 : context.FSpool.length;
            // With padding mode 1, FSpool holds the previous call's decrypted last block, which is
            // output first; on the first call it is empty and outputOffset is 0.
            SBUtils.sbMove(context.FSpool, 0, outBuffer[0], outOffset, outputOffset);

            SBUtils.sbMove(context.FOtherSpool, 0, outBuffer[0], outOffset + outputOffset, spoolOffset);

            // Only alignedLen minus one block of ciphertext is decrypted in this call; the last
            // whole block is set aside below.
            SBUtils.sbMove(inBuffer, inOffset, outBuffer[0], outOffset + outputOffset + spoolOffset,
                alignedLen - spoolOffset - context.getBlockSize());
            // Example with block size 16, a 16-byte held block, 4 spooled and 40 new bytes:
            // alignedLen is 32, so 16 plain bytes are copied, then 4 spooled plus 12 new bytes (16
            // in all) are decrypted after them.
            inputLen = alignedLen - context.getBlockSize();
          }

          // The pointer starts after the held plaintext, so only the ciphertext part is decrypted;
          // the final flag is false on every update call.
          JNI.Pointer pPlain = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(outBuffer[0]),
                                                       outOffset + outputOffset);
          try
          {
            int[] lenHolder = new int[]{inputLen};
            if (!SBWinCrypt.cryptDecrypt(context.FKeyHandle, 0L, false, 0, pPlain, lenHolder))
            {
              int errorCode = SBWinCrypt.getLastError();
              throw new EElWin32CryptoProviderError(88265, errorCode, "Win32 error: %d", errorCode);
            }

            // In the example outCount becomes 16 decrypted bytes plus the 16 held-back bytes, 32
            // in all.
            outCount[0] = lenHolder[0] + outputOffset;

            if (context.getPadding() == 1)
            {
              // hold the last block back in the spool and decrypt it there
              context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool,
                  new byte[context.getBlockSize()], false, true);
              // The new held-back block is input[12..28) in the example: the block just before the
              // leftover bytes, decrypted in place inside FSpool.
              SBUtils.sbMove(inBuffer, inOffset + alignedLen - spoolOffset - context.getBlockSize(), 
                  context.FSpool, 
                  0, context.getBlockSize());

              int[] blockHolder = new int[]{context.getBlockSize()};
              JNI.Pointer pSpool = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(context.FSpool));
              try
              {
                if (!SBWinCrypt.cryptDecrypt(context.FKeyHandle, 0L, false, 0, pSpool, blockHolder))
                {
                  int errorCode = SBWinCrypt.getLastError();
                  throw new EElWin32CryptoProviderError(88265, errorCode, "Win32 error: %d", errorCode);
                }
              }
              finally
              {
                pSpool.free();
              }
            }
            // Leftover count is the input after the last whole block: 40 - 32 + 4 = 12 in the
            // example, stored as the new FOtherSpool.
            tmp = inCount - alignedLen + spoolOffset;
            // and copy the last chunk of data to spool
            if (tmp <= 0)
              context.FOtherSpool = new byte[0];
            else
            {
              context.FOtherSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FOtherSpool,
                  new byte[tmp], false, true);
              SBUtils.sbMove(inBuffer, inOffset + alignedLen - spoolOffset, 
                  context.FOtherSpool,
                  0, tmp);
            }
          }
          finally
          {
            pPlain.free();
          }
        } else
        {
          // Less than a block in total: the ciphertext is appended to FOtherSpool and nothing is
          // output.
          context.FOtherSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FOtherSpool,
              new byte[tmpLen], false, true);
          SBUtils.sbMove(inBuffer, inOffset, context.FOtherSpool, spoolOffset, inCount);
          outCount[0] = 0;
        }
      }
    } else
    {
      // Sizing for RC4 is the input length.
      if (context.FAlgorithm == 28673)
        outCount[0] = inCount;
      else
      {
        int blockSize = context.getBlockSize();
        tmpLen = inCount + (context.FOtherSpool == null ? 0 : context.FOtherSpool.length);
        // Sizing for block ciphers is the whole-block length of spool plus input; the held-back
        // FSpool block is not part of this figure.
        outCount[0] = (tmpLen / context.getBlockSize()) * blockSize;
      }
    }
  }
  else
  {
    // Type 2: with an empty buffer outCount is 1 and the input is not stored; otherwise the
    // ciphertext is appended to FSpool for decryptFinal.
    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) == 0)
      outCount[0] = 1;
    else
    {
      int spoolLen = context.FSpool == null ?  0 : context.FSpool.length;
      context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool, new byte[spoolLen + inCount],
          false, true);
      SBUtils.sbMove(inBuffer, inOffset, context.FSpool, 
          spoolLen, inCount);
      outCount[0] = 0;
    }
  }

}

@Override
public void signUpdate(TElCustomCryptoContext aContext, byte[] inBuffer, int inOffset, int inCount, byte[][] outBuffer, int outOffset, int[] outCount, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject tag)
{
  // Feeds signing data. Only type 2 contexts do anything; other types return without touching
  // outCount. Unless the input is already a hash, the bytes go to the hash context's hashUpdate;
  // otherwise they are appended to FSpool as the hash. Nothing is output either way, and with an
  // empty buffer the call reports 1 without consuming the input.
  TElWin32CryptoContext context;
  int spoolLen;

  progressFunc.fpcDeepCopy(new TSBProgressFunc());
  if (aContext instanceof TElWin32CryptoContext) 
    context = (TElWin32CryptoContext)aContext;
  else
    throw new EElWin32CryptoProviderError(88074, "Invalid context");

  if (context.FContextType.fpcOrdinal() == 2)
  {
    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) == 0)
      outCount[0] = 1;
    else
    {
      if (!(context.FInputIsHash))
      {
        // The hash context is driven through its own provider, which may differ from this one.
        context.FHashContext.getCryptoProvider().hashUpdate(context.FHashContext, inBuffer, inOffset, inCount, parameters, 
            new TSBProgressFunc(), null);
        outCount[0] = 0;
      } else
      {
        // Input marked as a hash is kept whole in FSpool; signFinal uses the spool as the sign
        // source.
        spoolLen = context.FSpool == null ?  0 : context.FSpool.length;
        context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool, new byte[spoolLen + inCount],
            false, true);
        SBUtils.sbMove(inBuffer, inOffset, context.FSpool, 
            spoolLen, inCount);
        outCount[0] = 0;
      }
    }
  }

}

@Override
public void verifyUpdate(TElCustomCryptoContext aContext, byte[] inBuffer, int inOffset, int inCount, byte[][] outBuffer, int outOffset, int[] outCount, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject tag)
{
  // Same collection rules as signUpdate for verification: data goes to the hash context or, when
  // it is already a hash, to FSpool, and only when a non-empty buffer is passed.
  TElWin32CryptoContext context;
  int spoolLen;

  progressFunc.fpcDeepCopy(new TSBProgressFunc());
  if (aContext instanceof TElWin32CryptoContext) 
    context = (TElWin32CryptoContext)aContext;
  else
    throw new EElWin32CryptoProviderError(88074, "Invalid context");

  if (context.FContextType.fpcOrdinal() == 2)
  {
    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) == 0)
      outCount[0] = 1;
    else
    {
      if (!(context.FInputIsHash))
      {
        context.FHashContext.getCryptoProvider().hashUpdate(context.FHashContext, inBuffer, inOffset, inCount, parameters, new TSBProgressFunc(), null);
        outCount[0] = 0;
      } else
      {
        // verifyFinal takes the accumulated spool as the input to check when FInputIsHash is set.
        spoolLen = context.FSpool == null ?  0 : context.FSpool.length;
        context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool, new byte[spoolLen + inCount],
            false, true);
        SBUtils.sbMove(inBuffer, inOffset, context.FSpool, 
            spoolLen, inCount);

        outCount[0] = 0;
      }
    }
  }

}

@Override
public void encryptFinal(TElCustomCryptoContext aContext, byte[][] outBuffer, int outOffset, int[] outCount, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject tag)
{
  // Finishes an encryption. Type 1: RC4 has nothing left and outputs 0 bytes, while block ciphers
  // encrypt the spool with the final flag set and then clear it. Type 2 encrypts the whole spool
  // with the public key and reverses the output byte order. That key comes from the key's own
  // handle or is fetched from its certificate. Without a buffer, each branch reports the size
  // needed, or 1 when that is 0.
  TElWin32CryptoContext context;
  long hKey;
  long hProv;
  int tmpLen;
  int requiredLen;
  boolean inside;
  int counter;

  progressFunc.fpcDeepCopy(new TSBProgressFunc());
  if (aContext instanceof TElWin32CryptoContext) 
    context = (TElWin32CryptoContext)aContext;
  else
    throw new EElWin32CryptoProviderError(88074, "Invalid context");

  if (context.FContextType.fpcOrdinal() == 1)
  {
    if (context.FAlgorithm == 28673)
    {
      // RC4 has no spool and no final output, so both lengths are 0 and a sizing call reports 1.
      tmpLen = 0;
      requiredLen = 0;
    }
    else
    {
      tmpLen = context.FSpool == null ? 0 : context.FSpool.length;
      int[] sizeHolder = new int[]{tmpLen};
      // Size-only call with the final flag set, for the tmpLen spooled bytes.
      SBWinCrypt.cryptEncrypt(context.FKeyHandle, 0L, true, 0, JNI.Pointer.getNull(), sizeHolder, 0);
      requiredLen = sizeHolder[0];
    }

    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) != 0 && outCount[0] != 0)
    {
      if (context.FAlgorithm == 28673)
        outCount[0] = 0;
      else
      {
        // The spool is copied to the output so CryptoAPI can encrypt it in place.
        if (tmpLen > 0)
          SBUtils.sbMove(context.FSpool, 0, outBuffer[0], outOffset, tmpLen);

        JNI.Pointer pData = JNI.Pointer.getInstance(
            SBUtils.byteArrayToJByteArray(outBuffer[0]), outOffset);
        try
        {
          int[] lenHolder = new int[]{tmpLen};
          // outCount is passed as the space available. On success it is replaced by the encrypted
          // length, and the spool is emptied so no stale bytes stay in the context.
          if (!SBWinCrypt.cryptEncrypt(context.FKeyHandle, 0L, true, 0, pData, lenHolder, outCount[0]))
          {
            int errorCode = SBWinCrypt.getLastError();
            throw new EElWin32CryptoProviderError(88265, errorCode, "Win32 error: %d", errorCode);
          }
          outCount[0] = lenHolder[0];
          context.FSpool = new byte[0];
        }
        finally
        {
          pData.free();
        }
      }
    } else if (requiredLen == 0)
      outCount[0] = 1;
    else
      outCount[0] = requiredLen;
  }
  else if (context.FContextType.fpcOrdinal() == 2)
  {
    tmpLen = context.FSpool == null ? 0 : context.FSpool.length;

    // A key with its own handle is used directly and is not destroyed here; inside stays false.
    hKey = ((TElWin32CryptoKey)context.FKey).FHandle;
    if (hKey != 0L)
    {
      hProv = 0L;
      inside = false;
    } else
    {
      // no key handle: take the key from the certificate context
      TElWin32CryptoKey key = (TElWin32CryptoKey)context.FKey;
      long[] provHolder = new long[]{0L};
      // acquireCertificateContextPub fills the provider handle for the certificate's public key.
      // The key is then looked up with FLastPubKeySpec and, if that fails, with the other spec.
      key.acquireCertificateContextPub(provHolder);
      hProv = provHolder[0];
      if (hProv != 0L)
      {
        int keySpec = ((TElWin32CryptoKey)context.FKey).FLastPubKeySpec;
        // The other spec is 2 unless the first one was 2, in which case it is 1.
        int otherKeySpec = keySpec != 2 ? 2 : 1;
        long[] keyHolder = new long[]{hKey};
        boolean found = SBWinCrypt.cryptGetUserKey(hProv, keySpec, keyHolder);
        hKey = keyHolder[0];
        if (!found)
        {
          long[] otherKeyHolder = new long[]{hKey};
          boolean otherFound = SBWinCrypt.cryptGetUserKey(hProv, otherKeySpec, otherKeyHolder);
          hKey = otherKeyHolder[0];
          if (!otherFound)
            hKey = 0L;
        }
      }
      // inside marks handles obtained here, so the finally below destroys the key and releases the
      // provider only in that case.
      inside = true;
    }

    try
    {
      int[] sizeHolder = new int[]{tmpLen};
      // Size query with the final flag and outCount as the buffer size; requiredLen is the value
      // left in sizeHolder.
      SBWinCrypt.cryptEncrypt(hKey, 0L, true, 0, JNI.Pointer.getNull(), sizeHolder, outCount[0]);
      requiredLen = sizeHolder[0];

      if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) != 0 && outCount[0] != 0)
      {
        if (tmpLen > 0)
          SBUtils.sbMove(context.FSpool, 0, outBuffer[0], outOffset, tmpLen);
        JNI.Pointer pData = JNI.Pointer.getInstance(
            SBUtils.byteArrayToJByteArray(outBuffer[0]), outOffset);
        try
        {
          int[] lenHolder = new int[]{tmpLen};
          if (!SBWinCrypt.cryptEncrypt(hKey, 0L, true, 0, pData, lenHolder, outCount[0]))
          {
            int errorCode = SBWinCrypt.getLastError();
            throw new EElWin32CryptoProviderError(88265, errorCode, "Win32 error: %d", errorCode);
          }
          outCount[0] = lenHolder[0];
          // The spool is cleared only after a successful encryption; a failure throws before this
          // point and leaves it in place.
          context.FSpool = new byte[0];

          // reverse the byte order of the result
          counter = 0;
          // Reverses outCount bytes in place by swapping pairs from both ends: 01 02 03 04 becomes
          // 04 03 02 01 after two swaps. With one byte or none the loop is skipped.
          if ((outCount[0] >>> 1) - 1 >= 0)
            do
            {
              int swapByte = (outBuffer[0][outOffset + counter] & 0xFF);
              outBuffer[0][outOffset + counter] = (byte)((outBuffer[0][outCount[0] + outOffset - (counter + 1)] & 0xFF));
              outBuffer[0][outCount[0] + outOffset - (counter + 1)] = (byte)swapByte;
              counter++;
            } while (!((outCount[0] >>> 1) - 1 == counter - 1));
        } finally
        {
          pData.free();
        }
      } else if (requiredLen == 0)
        outCount[0] = 1;
      else
        outCount[0] = requiredLen;
    }
    finally
    {
      // Key and provider handles are freed only when this call obtained them from the certificate;
      // a key's own FHandle stays open.
      if (inside)
      {
        if (hKey != 0L)
          SBWinCrypt.cryptDestroyKey(hKey);
        if (hProv != 0L)
          SBWinCrypt.cryptReleaseContext(hProv, 0);
      }
    }
  }

}

    /**
     * Finishes a decryption. Type 2 runs decryptPKI over the whole spool, first with an empty
     * output to learn the size, then into the caller's buffer when one was passed. Other types
     * strip the block padding from the plaintext block that decryptUpdate held back in FSpool. A
     * context not of this provider's class is refused with 88074.
     */
    @Override
    public void decryptFinal(TElCustomCryptoContext context, byte[][] output,
                             int offset, int[] len, TElCPParameters parameters,
                             TSBProgressFunc function, TObject arg) {
        function.fpcDeepCopy(new TSBProgressFunc());
        // Empty array used as the output of the sizing call to decryptPKI.
        final byte[] BytesDynArray = {};
        if (context instanceof TElWin32CryptoContext) {
            TElWin32CryptoContext ctx = (TElWin32CryptoContext) context;
            switch (ctx.FContextType.fpcOrdinal()) {
                case 2: {
                    int spoolLen = ctx.FSpool != null ? ctx.FSpool.length : 0;
                    byte[][] outBuf = {BytesDynArray};
                    int[] outBufLen = {0};
                    // With outBufLen 0, decryptPKI cannot write and only reports a size: for a
                    // 2048-bit key that is ((2048 - 1) >>> 3) + 1 = 256 without OAEP and (2048 >>>
                    // 3) + 1 = 257 with OAEP.
                    boolean result = decryptPKI(ctx, ctx.FSpool, 0, spoolLen, outBuf, 0, outBufLen);
                    int size = outBufLen[0];
                    if ((output[0] != null ? output[0].length : 0) != 0) {
                        // len carries the caller's space; anything below the reported size is
                        // refused before the real decryption.
                        if (len[0] < size)
                            throw new EElWin32CryptoProviderError(88080, "Buffer too small");

                        // The second call writes into the caller's buffer at offset and sets len
                        // to the plaintext length.
                        result = decryptPKI(ctx, ctx.FSpool, 0, spoolLen, output, offset, len);
                        if (!result)
                            throw new EElWin32CryptoProviderError(88112, "Decryption failed");

                    } else {
                        // Sizing answer; a reported size of 0 is raised to 1.
                        len[0] = size;
                        if (len[0] == 0)
                            len[0] = 1;
                    }
                }
                break;

                default: {
                    // Without this provider's key, or without a native handle, there is nothing to
                    // finish and len becomes 0.
                    if (!(ctx.FKey instanceof TElWin32CryptoKey) || ((TElWin32CryptoKey) ctx.FKey).FHandle == 0) {
                        len[0] = 0;
                        break;
                    }

                    int spoolLen = ctx.FSpool != null ? ctx.FSpool.length : 0;
                    // Here a non-zero len, not a non-empty output buffer, marks a call that should
                    // produce output.
                    if (len[0] != 0) {
                        // An empty spool, as with RC4 or a padding mode other than 1, leaves
                        // nothing to output.
                        if (spoolLen <= 0) {
                            len[0] = 0;
                            break;
                        }

                        // the last byte gives the padding length; every padding byte must hold it
                        int pad = ctx.FSpool[spoolLen - 1] & 0xff;
                        // The pad value must lie between 1 and spoolLen: a last byte of 0, or one
                        // larger than the held block, is refused.
                        if ((pad == 0) || (spoolLen < pad))
                            throw new EElWin32CryptoProviderError(88078, "Invalid symmetric cipher padding");

                        // Every one of the last pad bytes must equal pad; for example, a 16-byte
                        // block ending in 04 04 04 04 passes and yields 12 plaintext bytes.
                        for (int i = 0; i <= pad - 1; i++) {
                            if ((ctx.FSpool[spoolLen - i - 1] & 0xff) != pad)
                                throw new EElWin32CryptoProviderError(88078, "Invalid symmetric cipher padding");

                        }
                        len[0] = spoolLen - pad;
                        // Only the bytes before the padding are copied to output at offset.
                        SBUtils.sbMove(ctx.FSpool, 0, output[0], offset, len[0]);
                    } else {
                        // Sizing answer is the full held block including its padding.
                        len[0] = spoolLen;
                    }
                }
                break;
            }
        } else {
            throw new EElWin32CryptoProviderError(88074, "Invalid context");
        }
    }

    /**
     * Finishes a signature. For type 2 contexts it fixes the sign source, decides how much space
     * to ask for, and calls signPKI when the caller passed a buffer. The sign source is kept in
     * FSignSource, so the sizing call and the real call sign the same bytes and the hash context
     * is finalized only once. Other context types do nothing.
     */
    @Override
    public void signFinal(TElCustomCryptoContext context, byte[][] output,
                          int offset, int[] len, TElCPParameters parameters,
                          TSBProgressFunc function, TObject arg) throws IllegalAccessException,
            InvocationTargetException, SignatureException {
        function.fpcDeepCopy(new TSBProgressFunc());
        final byte[] BytesDynArray = {};
        if (context instanceof TElWin32CryptoContext) {
            TElWin32CryptoContext ctx = (TElWin32CryptoContext) context;
            switch (ctx.FContextType.fpcOrdinal()) {
                case 2: {
                    // Built only while FSignSource is empty; a second call reuses it instead of
                    // finalizing the hash again.
                    if ((ctx.FSignSource != null ? ctx.FSignSource.length : 0) == 0) {
                        if (!ctx.FInputIsHash) {
                            if (ctx.FHashContext == null) {
                                // No hash context and no raw hash: the sign source is an empty
                                // array.
                                ctx.FSignSource = SBUtils.cloneArray(SBUtils.emptyArray());
                            } else {
                                // The digest is read from the hash context, which is then released
                                // through its own provider, with the array slot written back into
                                // FHashContext.
                                byte[] bhash = ctx.FHashContext.getCryptoProvider().hashFinal(ctx.FHashContext, null, new TSBProgressFunc(), null);
                                if (ctx.FHashContext.getCryptoProvider() != null) {
                                    TElCustomCryptoContext[] LocalCtx0Tmp = {ctx.FHashContext};
                                    ctx.FHashContext.getCryptoProvider().releaseCryptoContext(LocalCtx0Tmp);
                                    ctx.FHashContext = LocalCtx0Tmp[0];
                                }
                                ctx.FSignSource = SBUtils.cloneArray(bhash);
                            }
                        } else {
                            // With FInputIsHash, the bytes collected by signUpdate are used as the
                            // hash.
                            ctx.FSignSource = SBUtils.cloneArray(ctx.FSpool);
                        }
                    }
                    int signSourceLen = ctx.FSignSource != null ? ctx.FSignSource.length : 0;
                    int esize;
                    // Fixed-size mode reserves SB_MAX_OPRESULT_SIZE, plus 16 bytes for DSA
                    // (29698), without asking the key.
                    if (!FNativeSizeCalculation) {
                        esize = SBCryptoProvWin32.SB_MAX_OPRESULT_SIZE;
                        if (context.getAlgorithm() == 29698)
                            esize = esize + 0x10;

                    } else {
                        // Native mode: signPKI is called with an empty output and a size of 0, and
                        // the length it leaves in ln becomes the estimate.
                        byte[][] bsn = {BytesDynArray};
                        int[] ln = {0};
                        signPKI(ctx, ctx.FSignSource, 0, signSourceLen, bsn, 0, ln);
                        esize = ln[0];
                    }
                    if ((output[0] != null ? output[0].length : 0) != 0) {
                        // Space below the estimate is refused before signing.
                        if (len[0] < esize)
                            throw new EElWin32CryptoProviderError(88080, "Buffer too small");

                        boolean res = signPKI(ctx, ctx.FSignSource, 0, signSourceLen, output, offset, len);
                        if (!res)
                            throw new EElWin32CryptoProviderError(88113, FLastSigningErrorCode, "Signing failed: %s", FLastSigningError);

                    } else {
                        // Sizing answer, raised to 1 if it is 0.
                        len[0] = esize;
                        if (len[0] == 0)
                            len[0] = 1;
                    }
                }
                break;

                default: {

                }
                break;
            }
        } else {
            throw new EElWin32CryptoProviderError(88074, "Invalid context");
        }
    }

    /**
     * Checks the stored signature once and caches the outcome in FOperationDone and
     * FOperationResult, so later calls return the same value without calling verifyPKI again.
     * output and len are not used. Results are those of verifyPKI: 0 for a valid signature, 1 for
     * a bad one, 3 when it could not be completed. Types other than 2 return 3.
     */
    @Override
    public int verifyFinal(TElCustomCryptoContext context, byte[][] output,
                           int offset, int[] len, TElCPParameters parameters,
                           TSBProgressFunc function, TObject arg) {
        function.fpcDeepCopy(new TSBProgressFunc());
        int Result;
        if (context instanceof TElWin32CryptoContext) {
            TElWin32CryptoContext ctx = (TElWin32CryptoContext) context;
            switch (ctx.FContextType.fpcOrdinal()) {
                case 2: {
                    if (!ctx.FOperationDone) {
                        if ((ctx.FSignSource != null ? ctx.FSignSource.length : 0) == 0) {
                            if (!ctx.FInputIsHash) {
                                if (ctx.FHashContext == null) {
                                    ctx.FSignSource = SBUtils.cloneArray(SBUtils.emptyArray());
                                } else {
                                    // The digest is finalized and the hash context released
                                    // through its own provider, as in signFinal, except that here
                                    // the release comes after FSignSource is set.
                                    byte[] bhash = SBUtils.cloneArray(ctx.FHashContext.getCryptoProvider().hashFinal(ctx.FHashContext, null, new TSBProgressFunc(), null));

                                    ctx.FSignSource = SBUtils.cloneArray(bhash);
                                    if (ctx.FHashContext.getCryptoProvider() != null) {
                                        TElCustomCryptoContext[] LocalCtx0Tmp = {ctx.FHashContext};
                                        ctx.FHashContext.getCryptoProvider().releaseCryptoContext(LocalCtx0Tmp);
                                        ctx.FHashContext = LocalCtx0Tmp[0];
                                    }
                                }
                            } else {
                                ctx.FSignSource = SBUtils.cloneArray(ctx.FSpool);
                            }
                        }
                        // FSignature is the slice stored by verifyInit.
                        int res = verifyPKI(ctx, ctx.FSignSource, ctx.FSignature);
                        ctx.FOperationResult = res;
                        ctx.FOperationDone = true;
                        Result = res;
                        break;
                    }

                    Result = ctx.FOperationResult;
                }
                break;

                default: {
                    Result = 3;
                }
                break;
            }
        } else {
            throw new EElWin32CryptoProviderError(88074, "Invalid context");
        }
        return Result;
    }

    /**
     * Creates a hash or HMAC context on the first provider that has info for the algorithm with
     * operation 7. A plain hash gets one native hash handle, or two for the combined digest 28939.
     * A MAC imports the key's raw value as a key blob and creates a keyed hash, configured through
     * HMAC_INFO with the provider's identifier for the underlying hash. The handles are stored on
     * the context for hashUpdate and hashFinal.
     */
    @Override
    public TElCustomCryptoContext hashInit(int hashOID, TElCustomCryptoKey key,
                                           TElCPParameters parameters,
                                           TSBProgressFunc function, TObject arg) {
        try {
            function.fpcDeepCopy(new TSBProgressFunc());
            // Empty array used as the starting value when the key blob is sized.
            final byte[] BytesDynArray = {};

            if (!isOperationSupported(7, hashOID, 0, key, parameters))
                throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

            TElWin32AlgorithmInfo algInfo = null;
            long provHandle = 0;
            int lastInfo = FProviderInfos.getCount() - 1;
            // The first provider in FProviderInfos order with algorithm info for operation 7 wins;
            // FIPS mode is passed to the lookup.
            for (int i = 0; i <= lastInfo; i++) {
                algInfo = ((TElWin32ProviderInfo) (FProviderInfos.getItem(i))).getAlgorithmInfo(hashOID, 0,
                        7, ((TElWin32CryptoProviderOptions) getOptions()).FFIPSMode, 0);
                if (algInfo != null) {
                    provHandle = ((TElWin32ProviderInfo) (FProviderInfos.getItem(i))).FProvHandle;
                    break;
                }
            }
            // provHandle is non-zero only when algInfo was found, so algInfo needs no null check
            // below.
            if (provHandle == 0)
                throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

            TElWin32CryptoContext newCtx = new TElWin32CryptoContext(hashOID, 0, key, TSBWin32CryptoContextOperation.ccoHash, this, parameters);
            TElWin32CryptoContext ctx = newCtx;
            TElWin32CryptoContext Result = ctx;
            // The write lock covers both the registration and the native handle creation, so the
            // context is listed before its handles are set.
            FLock.waitToWrite();
            try {
                if (FOptions.getStoreKeys())
                    FContexts.add_2(ctx);

                if (!SBConstants.isMACAlgorithm(hashOID)) {
                    long hashHandle;
                    // The combined digest uses two handles, 32771 for FHashHandle and 32772 for
                    // FExtraHashHandle; these are the identifiers signPKI pairs with MD5 and SHA1.
                    if (algInfo.FAlgorithm == 28939) {
                        // combined digest: a second hash runs alongside the first one
                        boolean result;
                        {
                            long[] LocalHashHandle11Tmp = {0};
                            result = SBWinCrypt.cryptCreateHash(provHandle, 32771, 0, 0, LocalHashHandle11Tmp);
                            hashHandle = LocalHashHandle11Tmp[0];
                        }
                        // Handles are stored only when creation succeeds; no exception is raised
                        // at this point otherwise.
                        if (result) {
                            ctx.FProvHandle = provHandle;
                            ctx.FHashHandle = hashHandle;
                        }
                        {
                            long[] LocalHashHandle11Tmp = {0};
                            result = SBWinCrypt.cryptCreateHash(provHandle, 32772, 0, 0, LocalHashHandle11Tmp);
                            hashHandle = LocalHashHandle11Tmp[0];
                        }
                        if (result)
                            ctx.FExtraHashHandle = hashHandle;

                    } else {
                        // A single hash uses the provider's own identifier from algInfo rather
                        // than a constant.
                        int hashAlg = algInfo.FWin32Algorithm;
                        boolean result;
                        {
                            long[] LocalHashHandle0Tmp = {0};
                            result = SBWinCrypt.cryptCreateHash(provHandle, hashAlg, 0, 0, LocalHashHandle0Tmp);
                            hashHandle = LocalHashHandle0Tmp[0];
                        }
                        if (result) {
                            ctx.FProvHandle = provHandle;
                            ctx.FHashHandle = hashHandle;
                        }
                    }
                } else {
                    byte[] keyBlob;
                    JNI.Pointer keyPtr;

                    byte[] val = key.getValue();
                    // Example: a 20-byte key gives a 32-byte blob whose length field (bytes 8 to
                    // 11) reads 14 00 00 00.
                    int keyLen = val != null ? val.length : 0;
                    // key blob: 8-byte header, 4-byte little-endian key length, then the key bytes
                    keyBlob = (byte[]) system.fpc_setlength_dynarr_generic(BytesDynArray, new byte[keyLen + 12], false, true);
                    keyBlob[0] = 8;
                    keyBlob[1] = 2;
                    keyBlob[2] = 0;
                    keyBlob[3] = 0;
                    keyBlob[4] = 2;
                    keyBlob[5] = 0x66;
                    keyBlob[6] = 0;
                    keyBlob[7] = 0;
                    // The length is written least significant byte first.
                    keyBlob[8] = (byte) ((keyLen & 0xff) & 0xff);
                    keyBlob[9] = (byte) ((keyLen >>> 8 & 0xff) & 0xff);
                    keyBlob[10] = (byte) ((keyLen >>> 16 & 0xff) & 0xff);
                    keyBlob[11] = (byte) ((keyLen >>> 24 & 0xff) & 0xff);
                    // The key bytes follow the 12-byte prefix.
                    SBUtils.sbMove(key.getValue(), 0, keyBlob, 12, keyLen);
                    long hmacHandle;
                    long keyHandle;
                    boolean dummy;
                    {
                        keyPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(keyBlob));
                        try {

                            {
                                long[] LocalKeyHandle0Tmp = {0};
                                // The blob is imported with flag 256 and no unwrapping key, and
                                // its native copy is freed right after.
                                dummy = SBWinCrypt.cryptImportKey(provHandle, keyPtr, keyBlob != null ? keyBlob.length : 0, 0, 256, LocalKeyHandle0Tmp);
                                keyHandle = LocalKeyHandle0Tmp[0];
                            }
                        } finally {
                            keyPtr.free();
                        }
                    }
                    int lastError;
                    // A failed import throws with the native error code; no hash handle exists
                    // yet.
                    if (!dummy) {
                        {
                            lastError = SBWinCrypt.getLastError();
                            throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
                        }
                    }

                    {
                        long[] LocalHashHandle10Tmp = {0};
                        // The keyed hash is created with the imported key handle.
                        dummy = SBWinCrypt.cryptCreateHash(provHandle, 32777, keyHandle, 0, LocalHashHandle10Tmp);
                        hmacHandle = LocalHashHandle10Tmp[0];
                    }
                    if (!dummy) {
                        {
                            lastError = SBWinCrypt.getLastError();
                            // If the keyed hash cannot be created, the imported key is destroyed
                            // before the error is thrown.
                            SBWinCrypt.cryptDestroyKey(keyHandle);
                            throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
                        }
                    }
                    // HMAC_INFO names the underlying hash through algInfo.FWin32Algorithm, with
                    // empty inner and outer strings.
                    JNI.HMAC_INFO hmacInfo = new JNI.HMAC_INFO();
                    hmacInfo.HashAlgid = algInfo.FWin32Algorithm;
                    hmacInfo.cbInnerString = 0;
                    hmacInfo.cbOuterString = 0;
                    hmacInfo.pbInnerString = new byte[0];
                    hmacInfo.pbOuterString = new byte[0];
                    // Parameter 5 is set with the HMAC_INFO pointer; the key handle is kept in
                    // FKeyHandle alongside the hash handle.
                    SBWinCrypt.cryptSetHashParam(hmacHandle, 5, hmacInfo.getPointer(), 0);
                    ctx.FProvHandle = provHandle;
                    ctx.FHashHandle = hmacHandle;
                    ctx.FKeyHandle = keyHandle;
                }
            } finally {
                FLock.done();
            }
            return Result;
        } catch (Throwable thrown) {
            // rethrow$ passes on the original throwable, checked ones included, without wrapping.
            throw rethrow$(thrown);
        }
    }

    /**
     * Maps the OID to a hash constant and delegates. params is not used, and 32767, the value for
     * an unknown algorithm, is refused with 88081.
     */
    @Override
    public TElCustomCryptoContext hashInit(byte[] hashOID, byte[] params,
                                           TElCustomCryptoKey key,
                                           TElCPParameters parameters,
                                           TSBProgressFunc function, TObject arg) {
        TSBProgressFunc f = new TSBProgressFunc();
        function.fpcDeepCopy(f);

        int algo = SBConstants.getHashAlgorithmByOID(hashOID);
        if (algo == 32767)
            throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(hashOID));

        return hashInit(algo, key, parameters, f, arg);
    }

    /**
     * Hashes length bytes of source from offset into FHashHandle and, for the combined digest, the
     * same bytes into FExtraHashHandle. Each native failure throws 88265 with the error code.
     */
    @Override
    public void hashUpdate(TElCustomCryptoContext context, byte[] source,
                           int offset, int length, TElCPParameters parameters,
                           TSBProgressFunc function, TObject arg) {
        function.fpcDeepCopy(new TSBProgressFunc());
        boolean dummy;
        if (context instanceof TElWin32CryptoContext) {
            TElWin32CryptoContext ctx = (TElWin32CryptoContext) context;
            JNI.Pointer dataPtr;

            {
                // The native pointer starts at offset within source and is freed right after the
                // call.
                dataPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(source), offset);
                try {
                    dummy = SBWinCrypt.cryptHashData(ctx.FHashHandle, dataPtr, length, 0);
                } finally {
                    dataPtr.free();
                }
            }
            int lastError;
            if (!dummy) {
                lastError = SBWinCrypt.getLastError();
                throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
            }

            // Only the combined digest has a second handle, and it receives exactly the same
            // bytes.
            if (ctx.FExtraHashHandle != 0) {

                {
                    dataPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(source), offset);
                    try {
                        dummy = SBWinCrypt.cryptHashData(ctx.FExtraHashHandle, dataPtr, length, 0);
                    } finally {
                        dataPtr.free();
                    }
                }
                if (!dummy) {
                    lastError = SBWinCrypt.getLastError();
                    throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
                }
            }
        } else {
            throw new EElWin32CryptoProviderError(88074, "Invalid context");
        }
    }

    /**
     * Reads the digest from FHashHandle in two native calls, first its size and then its value.
     * For the combined digest it appends the second handle's value after the first.
     */
    @Override
    public byte[] hashFinal(TElCustomCryptoContext context,
                            TElCPParameters parameters,
                            TSBProgressFunc function, TObject arg) {
        function.fpcDeepCopy(new TSBProgressFunc());
        final byte[] BytesDynArray9 = {};
        byte[] Result = BytesDynArray9;
        boolean dummy;
        if (context instanceof TElWin32CryptoContext) {
            TElWin32CryptoContext ctx = (TElWin32CryptoContext) context;
            byte[] buf = BytesDynArray9;
            JNI.Pointer bufPtr;
            int szlen;
            szlen = 4;

            // query the hash size first, then the hash value
            {
                // 4-byte buffer for the size answer.
                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[szlen], false, true);
                bufPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf));
                try {

                    {
                        int[] LocalBlobSize0Tmp = {szlen};
                        dummy = SBWinCrypt.cryptGetHashParam(ctx.FHashHandle, 4, bufPtr, LocalBlobSize0Tmp, 0);
                        szlen = LocalBlobSize0Tmp[0];
                    }
                } finally {
                    bufPtr.free();
                }
            }
            // Little-endian decode of the size: bytes 14 00 00 00 give 20.
            int size = ((int) (buf[1] & 0xff) << 8) | ((int) (buf[0] & 0xff)) |
                    ((int) (buf[2] & 0xff) << 16) | ((int) (buf[3] & 0xff) << 24);
            // Result is sized to exactly the reported digest length before the value is read into
            // it.
            Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[size], false, true);
            szlen = size;
            int lastError;

            {
                bufPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Result));
                try {

                    {
                        int[] LocalBlobSize0Tmp = {szlen};
                        dummy = SBWinCrypt.cryptGetHashParam(ctx.FHashHandle, 2, bufPtr, LocalBlobSize0Tmp, 0);
                        szlen = LocalBlobSize0Tmp[0];
                    }
                } finally {
                    bufPtr.free();
                }
            }
            // A failed value read throws 88265 with the native error code.
            if (!dummy) {
                lastError = SBWinCrypt.getLastError();
                throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
            }

            // Combined digest: for example, 16 bytes from the first handle and 20 from the second
            // give a 36-byte result.
            if (ctx.FExtraHashHandle != 0) {
                szlen = 4;

                {
                    buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[szlen], false, true);
                    bufPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(buf));
                    try {

                        {
                            int[] LocalBlobSize0Tmp = {szlen};
                            dummy = SBWinCrypt.cryptGetHashParam(ctx.FExtraHashHandle, 4, bufPtr, LocalBlobSize0Tmp, 0);
                            szlen = LocalBlobSize0Tmp[0];
                        }
                    } finally {
                        bufPtr.free();
                    }
                }
                size = ((int) (buf[1] & 0xff) << 8) | ((int) (buf[0] & 0xff)) |
                        ((int) (buf[2] & 0xff) << 16) | ((int) (buf[3] & 0xff) << 24);
                int oldLen = Result != null ? Result.length : 0;
                // Result grows to oldLen + size, and the second value is written starting at
                // oldLen.
                Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[oldLen + size], false, true);
                szlen = size;

                // the second hash value is appended after the first one
                {
                    bufPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Result), oldLen);
                    try {

                        {
                            int[] LocalBlobSize0Tmp = {szlen};
                            dummy = SBWinCrypt.cryptGetHashParam(ctx.FExtraHashHandle, 2, bufPtr, LocalBlobSize0Tmp, 0);
                            szlen = LocalBlobSize0Tmp[0];
                        }
                    } finally {
                        bufPtr.free();
                    }
                }
                if (!dummy) {
                    lastError = SBWinCrypt.getLastError();
                    throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
                }
            }
        } else {
            throw new EElWin32CryptoProviderError(88074, "Invalid context");
        }
        return Result;
    }

    /**
     * Unlists and frees a context of this provider; a context of another class or provider is
     * refused with 88074. The list change is made under the write lock and the context is freed
     * afterwards, with the result of freeAndNil written back to context[0].
     */
    @Override
    public void releaseCryptoContext(TElCustomCryptoContext[] context) {

        {
            if (!(context[0] instanceof TElWin32CryptoContext) || context[0].getCryptoProvider() != this)
                throw new EElWin32CryptoProviderError(88074, "Invalid context");

            FLock.waitToWrite();
            try {
                int idx = FContexts.indexOf(context[0]);
                if (idx >= 0)
                    FContexts.removeAt(idx);

            } finally {
                FLock.done();
            }

            {
                Object[] LocalCtx0Tmp = {context[0]};
                SBUtils.freeAndNil(LocalCtx0Tmp);
                context[0] = (TElCustomCryptoContext) LocalCtx0Tmp[0];
            }
        }
    }

    /**
     * Key containers are not offered by this provider; this and the two methods below always throw
     * 88066.
     */
    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public TElCustomCryptoKeyContainer createKeyContainer(boolean open, String name, TSBKeyContainerAccessMode accessMode, TElCPParameters params) {
        throw new EElWin32CryptoProviderError(88066, "Feature not available");
    }

    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public void releaseKeyContainer(TElCustomCryptoKeyContainer[] container) {
        throw new EElWin32CryptoProviderError(88066, "Feature not available");
    }

    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public void deleteKeyContainer(TElCustomCryptoKeyContainer[] container) {
        throw new EElWin32CryptoProviderError(88066, "Feature not available");
    }

    /**
     * Random number functions are not offered by this provider; each of the four throws 88067.
     */
    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public void randomInit(byte[] seedEntropy, int seedLength, int entropyBits, TElCPParameters params) {
        throw new EElWin32CryptoProviderError(88067, "Unsupported operation");
    }

    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public void randomSeed(byte[] seedEntropy, int seedLength, int entropyBits) {
        throw new EElWin32CryptoProviderError(88067, "Unsupported operation");
    }

    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public void randomGenerate(byte[][] value, int length, int entropyBits) {
        throw new EElWin32CryptoProviderError(88067, "Unsupported operation");
    }

    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public int randomGenerate(int howMuch) {
        throw new EElWin32CryptoProviderError(88067, "Unsupported operation");
    }

    /**
     * Only the window-handle property is answered here, from FWindowHandle; every other id goes to
     * the base class.
     */
    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public byte[] getProviderProp(byte[] id, byte[] defValue) {
        return SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_WINDOW_HANDLE)) ? SBCryptoProvUtils.getBufferFromInteger(FWindowHandle) : super.getProviderProp(id, defValue);
    }

    /**
     * Writes to the window-handle property are dropped without error, so FWindowHandle keeps its
     * value; other ids go to the base class.
     */
    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public void setProviderProp(byte[] id, byte[] value) {
        if (SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_WINDOW_HANDLE))) {
            return;
        }
        super.setProviderProp(id, value);
    }

    /**
     * Private-key decryption of inlen bytes into output at outoffset. Without OAEP it checks that
     * outlen holds the modulus length and reverses the input for CryptoAPI, then takes one of four
     * routes: a certificate key with nothing cached, a cached CryptoAPI provider, a cached CNG
     * key, or the key's own handle. The first route reads the key provider info and opens a CNG
     * key or a CryptoAPI container, with an enhanced-provider retry. CNG calls get the input in
     * its original order. OAEP goes to decryptPKIOAEP.
     */
    protected final boolean decryptPKI(TElCustomCryptoContext ctx, byte[] input, int inoffset, int inlen, byte[][] output, int outoffset, int[] outlen) {
        try {
            ULONG_PTR_Ref handle = new ULONG_PTR_Ref();
            boolean result = false;
            byte[] buf = new byte[0];
            if (!(ctx instanceof TElWin32CryptoContext)) {
                throw new EElWin32CryptoProviderError(88074, "Invalid context");
            }
            TElWin32CryptoContext winctx = (TElWin32CryptoContext) ctx;
            if (!winctx.FUseOAEP) {
                // Modulus length in bytes is ((bits - 1) >>> 3) + 1, so 2048 bits give 256 and
                // 2049 bits give 257; outlen must be at least that.
                if ((winctx.FKey.getBits() - 1 >>> 3) + 1 <= outlen[0]) {
                    // CryptoAPI expects the ciphertext in reversed (little-endian) byte order
                    byte[] rev = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[inlen], false, true);
                    int last = inlen - 1;
                    if (last >= 0) {
                        int idx = -1;
                        do {
                            idx++;
                            // With inlen 3 and input A B C, rev becomes C B A.
                            rev[idx] = (byte) (input[inlen - idx - 1] & 0xff);
                        } while (last > idx);
                    }
                    byte[] outBuf = SBUtils.emptyArray();
                    JNI.Pointer certContext = null;
                    boolean hasCert;
                    if (((TElWin32CryptoKey) winctx.FKey).FCertContext == null) {
                        hasCert = false;
                    } else {
                        certContext = ((TElWin32CryptoKey) winctx.FKey).FCertContext;
                        hasCert = true;
                    }
                    if (hasCert) {
                        // Handles are looked up afresh when caching is off or no provider has been
                        // cached on the key yet.
                        if (!((TElWin32CryptoProviderOptions) FOptions).FCacheKeyContexts
                                || ((TElWin32CryptoKey) winctx.FKey).FCachedProv == 0L) {
                            // property 2 is the key provider info of the certificate
                            JNI.Pointer nullPtr = JNI.Pointer.getNull();
                            int[] sizeRef = new int[1];
                            result = false;
                            sizeRef[0] = 0;
                            // Size-only read with a null pointer; propSize then sizes the native
                            // buffer for the real read.
                            SBWinCrypt.certGetCertificateContextProperty(certContext, 2, nullPtr, sizeRef);
                            int propSize = sizeRef[0];
                            JNI.Pointer propBuf = JNI.Pointer.getInstance(propSize);
                            int[] propSizeRef = {propSize};
                            boolean gotProp = SBWinCrypt.certGetCertificateContextProperty(certContext, 2, propBuf, propSizeRef);
                            if (gotProp) {
                                JNI.CRYPT_KEY_PROV_INFO keyProvInfo = new JNI.CRYPT_KEY_PROV_INFO();
                                keyProvInfo.deserialize(propBuf);
                                // Provider type 0 marks a CNG key; any other type is opened
                                // through CryptoAPI.
                                if (keyProvInfo.dwProvType == 0) {
                                    // CNG key storage provider
                                    if (SBCryptoProvWin32.cngCryptoProviderHandleManager()
                                            .openCNGStorageProvider(handle, keyProvInfo.pwszProvName, 0) == 0) {
                                        // On success the storage provider handle is in
                                        // handle.Value.
                                        long providerHandle = handle.Value;
                                        long[] keyRef = {0L};
                                        int openStatus = SBWinCrypt.nCryptOpenKey(providerHandle, keyRef, keyProvInfo.pwszContainerName, 0,
                                                keyProvInfo.dwFlags);
                                        long cngKeyHandle = keyRef[0];
                                        // If the key cannot be opened, the storage provider is
                                        // freed and result stays false.
                                        if (openStatus != 0) {
                                            SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(providerHandle);
                                        } else {
                                            ((TElWin32CryptoKey) winctx.FKey).setProvPINs(providerHandle);
                                            // outlen also serves as the capacity of the temporary
                                            // plaintext buffer.
                                            int maxLen = outlen[0];
                                            byte[] decrypted = (byte[]) system.fpc_setlength_dynarr_generic(outBuf, new byte[maxLen],
                                                    false, true);
                                            JNI.Pointer pbInput = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input),
                                                    inoffset);
                                            int retVal;
                                            int cbResult;
                                            try {
                                                JNI.Pointer pbOutput = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(decrypted));
                                                try {
                                                    JNI.Pointer paddingInfo = JNI.Pointer.getNull();
                                                    int[] resultRef = {maxLen};
                                                    // The CNG call gets the original input at inoffset,
                                                    // not rev, with flag 2 and no padding info.
                                                    retVal = SBWinCrypt.nCryptDecrypt(cngKeyHandle, pbInput, inlen,
                                                            paddingInfo, pbOutput, maxLen, resultRef, 2);
                                                    cbResult = resultRef[0];
                                                } finally {
                                                    pbOutput.free();
                                                }
                                            } finally {
                                                pbInput.free();
                                            }
                                            // A non-zero status is stored in the signing error
                                            // fields even though this is a decryption.
                                            if (retVal != 0) {
                                                FLastSigningErrorCode = retVal;
                                                FLastSigningError = SBStrUtils.format("Win32 error: %d",
                                                        new Object[]{Integer.valueOf(retVal)});
                                                result = false;
                                            } else {
                                                outlen[0] = cbResult;
                                                SBUtils.sbMove(decrypted, 0, output[0], outoffset, outlen[0]);
                                                result = true;
                                            }
                                            // Handles are freed when caching is off or the key
                                            // already has a cached provider. Otherwise the
                                            // provider and CNG key stay open and are cached on the
                                            // key, with FCachedKeySpec 0 and no AES provider.
                                            if (!((TElWin32CryptoProviderOptions) FOptions).FCacheKeyContexts
                                                    || ((TElWin32CryptoKey) winctx.FKey).FCachedProv != 0L) {
                                                SBWinCrypt.nCryptFreeObject(cngKeyHandle);
                                                SBCryptoProvWin32.cngCryptoProviderHandleManager()
                                                        .freeCNGStorageProvider(providerHandle);
                                            } else {
                                                ((TElWin32CryptoKey) winctx.FKey).FCachedProv = providerHandle;
                                                ((TElWin32CryptoKey) winctx.FKey).FCachedKeySpec = 0;
                                                ((TElWin32CryptoKey) winctx.FKey).FCachedAESProv = 0L;
                                                ((TElWin32CryptoKey) winctx.FKey).FCachedCNGKeyHandle = cngKeyHandle;
                                            }
                                        }
                                    }
                                } else {
                                    // CryptoAPI provider
                                    long userKey = 0L;
                                    String userContName = ((TElWin32CryptoKey) winctx.FKey).FUserContName;
                                    String contName;
                                    // A non-empty container or provider name set on the key
                                    // overrides the one in the certificate's key provider info.
                                    if ((userContName == null ? 0 : userContName.length()) != 0) {
                                        contName = ((TElWin32CryptoKey) winctx.FKey).FUserContName;
                                    } else {
                                        contName = keyProvInfo.pwszContainerName;
                                    }
                                    String userProvName = ((TElWin32CryptoKey) winctx.FKey).FUserProvName;
                                    String provName;
                                    if ((userProvName == null ? 0 : userProvName.length()) != 0) {
                                        provName = ((TElWin32CryptoKey) winctx.FKey).FUserProvName;
                                    } else {
                                        provName = keyProvInfo.pwszProvName;
                                    }
                                    long[] provRef = new long[1];
                                    result = false;
                                    provRef[0] = 0L;
                                    // The container is opened with the provider type and flags
                                    // from the key provider info.
                                    boolean acquired = SBWinCrypt.cryptAcquireContext(provRef, contName, provName,
                                            keyProvInfo.dwProvType, keyProvInfo.dwFlags);
                                    long providerHandle = provRef[0];
                                    if (acquired) {
                                        ((TElWin32CryptoKey) winctx.FKey).setProvPINs(providerHandle);
                                        int keySpec = keyProvInfo.dwKeySpec;
                                        long[] keyRef = {0L};
                                        boolean gotKey = SBWinCrypt.cryptGetUserKey(providerHandle, keySpec, keyRef);
                                        userKey = keyRef[0];
                                        // Decryption runs on rev's bytes with the final flag set;
                                        // only on success are the resultLen bytes copied out and
                                        // outlen updated.
                                        if (gotKey) {
                                            int len;
                                            if (rev != null) {
                                                len = rev.length;
                                            } else {
                                                len = 0;
                                            }
                                            JNI.Pointer dataBuf = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBStrUtils.copy(rev,
                                                    0, len)));
                                            int[] dataLen = {len};
                                            boolean decryptedOk = SBWinCrypt.cryptDecrypt(userKey, 0L, true, 0, dataBuf,
                                                    dataLen);
                                            int resultLen = dataLen[0];
                                            if (decryptedOk) {
                                                SBUtils.sbMove(SBUtils.jByteArrayToByteArray(dataBuf.getContent()), 0,
                                                        output[0], outoffset, resultLen);
                                                outlen[0] = resultLen;
                                                result = true;
                                            }
                                            dataBuf.free();
                                            SBWinCrypt.cryptDestroyKey(userKey);
                                        }
                                        // Without caching the container is released; with caching
                                        // its handle and key spec replace the key's cached values.
                                        if (!((TElWin32CryptoProviderOptions) FOptions).FCacheKeyContexts) {
                                            if (providerHandle != 0L) {
                                                SBWinCrypt.cryptReleaseContext(providerHandle, 0);
                                            }
                                        } else {
                                            ((TElWin32CryptoKey) winctx.FKey).FCachedProv = providerHandle;
                                            ((TElWin32CryptoKey) winctx.FKey).FCachedKeySpec = keyProvInfo.dwKeySpec;
                                        }
                                    }
                                    // retry with the enhanced provider when the base provider failed
                                    if (!result && FTryEnhancedCryptoProvider && system.fpc_unicodestr_compare_equal(provName,
                                            decryptPKI$$134$BaseProvName) == 0) {
                                        // The retry keeps the container name, provider type, flags
                                        // and key spec of the first attempt. It also runs when
                                        // acquiring the base provider itself failed, because only
                                        // result is tested.
                                        long[] enhProvRef = {providerHandle};
                                        boolean enhAcquired = SBWinCrypt.cryptAcquireContext(enhProvRef, contName,
                                                decryptPKI$$134$EnhProvName, keyProvInfo.dwProvType, keyProvInfo.dwFlags);
                                        long enhProvHandle = enhProvRef[0];
                                        if (enhAcquired) {
                                            ((TElWin32CryptoKey) winctx.FKey).setProvPINs(enhProvHandle);
                                            int keySpec = keyProvInfo.dwKeySpec;
                                            long[] enhKeyRef = {userKey};
                                            boolean gotKey = SBWinCrypt.cryptGetUserKey(enhProvHandle, keySpec, enhKeyRef);
                                            long enhKey = enhKeyRef[0];
                                            if (gotKey) {
                                                int len;
                                                if (rev != null) {
                                                    len = rev.length;
                                                } else {
                                                    len = 0;
                                                }
                                                JNI.Pointer dataBuf = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBStrUtils.copy(rev,
                                                        0, len)));
                                                int[] dataLen = {len};
                                                boolean decryptedOk = SBWinCrypt.cryptDecrypt(enhKey, 0L, true, 0,
                                                        dataBuf, dataLen);
                                                int resultLen = dataLen[0];
                                                if (decryptedOk) {
                                                    SBUtils.sbMove(SBUtils.jByteArrayToByteArray(dataBuf.getContent()),
                                                            0, output[0], outoffset, resultLen);
                                                    outlen[0] = resultLen;
                                                    result = true;
                                                }
                                                dataBuf.free();
                                                SBWinCrypt.cryptDestroyKey(enhKey);
                                            }
                                            // The enhanced handle is treated like the first one:
                                            // released when caching is off, stored on the key
                                            // otherwise.
                                            if (!((TElWin32CryptoProviderOptions) FOptions).FCacheKeyContexts) {
                                                if (enhProvHandle != 0L) {
                                                    SBWinCrypt.cryptReleaseContext(enhProvHandle, 0);
                                                }
                                            } else {
                                                ((TElWin32CryptoKey) winctx.FKey).FCachedProv = enhProvHandle;
                                                ((TElWin32CryptoKey) winctx.FKey).FCachedKeySpec = keyProvInfo.dwKeySpec;
                                            }
                                        }
                                    }
                                }
                            }
                            // The certificate route always returns here, successful or not, after
                            // freeing the property buffer.
                            propBuf.free();
                            return result;
                        }
                        // Cached route: a cached CryptoAPI provider is used with the cached key
                        // spec.
                        if (!((TElWin32CryptoKey) winctx.FKey).cachedIsCNGKey()) {
                            long provHandle = ((TElWin32CryptoKey) winctx.FKey).FCachedProv;
                            int keySpec = ((TElWin32CryptoKey) winctx.FKey).FCachedKeySpec;
                            long[] keyRef = {0L};
                            boolean gotKey = SBWinCrypt.cryptGetUserKey(provHandle, keySpec, keyRef);
                            long userKey = keyRef[0];
                            if (gotKey) {
                                int len;
                                if (rev != null) {
                                    len = rev.length;
                                } else {
                                    len = 0;
                                }
                                JNI.Pointer dataBuf = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBStrUtils.copy(rev,
                                        0, len)));
                                int[] dataLen = {len};
                                boolean decryptedOk = SBWinCrypt.cryptDecrypt(userKey, 0L, true, 0, dataBuf, dataLen);
                                int resultLen = dataLen[0];
                                if (!decryptedOk) {
                                    result = false;
                                } else {
                                    SBUtils.sbMove(SBUtils.jByteArrayToByteArray(dataBuf.getContent()), 0, output[0], outoffset,
                                            resultLen);
                                    outlen[0] = resultLen;
                                    result = true;
                                }
                                dataBuf.free();
                                SBWinCrypt.cryptDestroyKey(userKey);
                                return result;
                            }
                            // If the cached provider yields no user key, false is returned and
                            // outlen is left unchanged.
                            return false;
                        }
                        // Cached CNG key: same CNG decryption as above using FCachedCNGKeyHandle;
                        // the cached handles are not freed.
                        int maxLen = outlen[0];
                        byte[] decrypted = (byte[]) system.fpc_setlength_dynarr_generic(outBuf, new byte[maxLen], false, true);
                        JNI.Pointer pbInput = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input), inoffset);
                        int retVal;
                        int cbResult;
                        try {
                            JNI.Pointer pbOutput = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(decrypted));
                            try {
                                long cngKeyHandle = ((TElWin32CryptoKey) winctx.FKey).FCachedCNGKeyHandle;
                                JNI.Pointer paddingInfo = JNI.Pointer.getNull();
                                int[] resultRef = {maxLen};
                                retVal = SBWinCrypt.nCryptDecrypt(cngKeyHandle, pbInput, inlen, paddingInfo, pbOutput, maxLen, resultRef,
                                        2);
                                cbResult = resultRef[0];
                            } finally {
                                pbOutput.free();
                            }
                        } finally {
                            pbInput.free();
                        }
                        if (retVal != 0) {
                            FLastSigningErrorCode = retVal;
                            FLastSigningError = SBStrUtils.format("Win32 error: %d",
                                    new Object[]{Integer.valueOf(retVal)});
                            return false;
                        }
                        outlen[0] = cbResult;
                        SBUtils.sbMove(decrypted, 0, output[0], outoffset, outlen[0]);
                    } else {
                        int len;
                        if (rev != null) {
                            len = rev.length;
                        } else {
                            len = 0;
                        }
                        // Key without certificate: a CryptoAPI key decrypts rev with its own
                        // FHandle, while a CNG key uses FCNGKeyHandle with the original input.
                        if (!((TElWin32CryptoKey) winctx.FKey).isCNGKey()) {
                            JNI.Pointer dataBuf = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBStrUtils.copy(rev,
                                    0, len)));
                            long keyHandle = ((TElWin32CryptoKey) winctx.FKey).FHandle;
                            int[] dataLen = {len};
                            boolean decryptedOk = SBWinCrypt.cryptDecrypt(keyHandle, 0L, true, 0, dataBuf, dataLen);
                            int resultLen = dataLen[0];
                            if (decryptedOk) {
                                SBUtils.sbMove(SBUtils.jByteArrayToByteArray(dataBuf.getContent()), 0, output[0], outoffset, resultLen);
                                outlen[0] = resultLen;
                                result = true;
                            }
                            dataBuf.free();
                            return result;
                        }
                        int maxLen = outlen[0];
                        byte[] decrypted = (byte[]) system.fpc_setlength_dynarr_generic(outBuf, new byte[maxLen], false, true);
                        JNI.Pointer pbInput = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input), inoffset);
                        int retVal;
                        int cbResult;
                        try {
                            JNI.Pointer pbOutput = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(decrypted));
                            try {
                                long cngKeyHandle = ((TElWin32CryptoKey) winctx.FKey).FCNGKeyHandle;
                                JNI.Pointer paddingInfo = JNI.Pointer.getNull();
                                int[] resultRef = {maxLen};
                                retVal = SBWinCrypt.nCryptDecrypt(cngKeyHandle, pbInput, inlen, paddingInfo, pbOutput, maxLen, resultRef,
                                        2);
                                cbResult = resultRef[0];
                            } finally {
                                pbOutput.free();
                            }
                        } finally {
                            pbInput.free();
                        }
                        if (retVal != 0) {
                            FLastSigningErrorCode = retVal;
                            FLastSigningError = SBStrUtils.format("Win32 error: %d",
                                    new Object[]{Integer.valueOf(retVal)});
                            return result;
                        }
                        outlen[0] = cbResult;
                        SBUtils.sbMove(decrypted, 0, output[0], outoffset, outlen[0]);
                    }
                    // Reached only by the two CNG routes above after a successful copy; every
                    // other route has already returned.
                    result = true;
                } else {
                    // output buffer too small: report the required size
                    int required = (winctx.FKey.getBits() - 1 >>> 3) + 1;
                    result = false;
                    outlen[0] = required;
                }
            } else {
                // OAEP results come back through fresh holder arrays and are copied into output
                // and outlen.
                byte[][] outRef = new byte[1][];
                system.fpc_initialize_array_dynarr(outRef, 0);
                outRef[0] = output[0];
                int[] outLength = {outlen[0]};
                result = decryptPKIOAEP(ctx, input, inoffset, inlen, outRef, outoffset, outLength);
                output[0] = outRef[0];
                outlen[0] = outLength[0];
            }
            return result;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Fills the parameter list that the substitute provider receives for OAEP decryption:
     * algorithm prefix on, the context's hash algorithm as an OID, its input-is-hash flag, its
     * hash function OID and the OAEP scheme. vars.Pars must be created first.
     */
    public static final void $decryptPKIOAEP$400$setupParams($SBCryptoProvWin32$$_fpc_nestedvars$135 vars) {
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(vars.WinCtx.FHashAlgorithm), (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.getBufferFromBool(vars.WinCtx.FInputIsHash), (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), vars.WinCtx.FHashFuncOID, (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_OAEP), (byte) 0);
    }

	/***
	 * Decrypts data with OAEP by copying the key into a suitable provider
	 */
	protected final boolean decryptPKIOAEP(TElCustomCryptoContext context, byte[] inBuf, int inOffset, int inSize, byte[][] outBuf, int outOffset, int[]/* var */ outSize) 
	{
		// Needs outSize of at least (bits >>> 3) + 1, which is 257 for a 2048-bit key; a shorter
		// buffer only gets that figure back, with false. Otherwise the key must be exportable. Its
		// secret is exported and imported into a fresh RSA key (29697) of a provider the manager
		// finds suitable for decryption with these parameters, and that provider decrypts. result
		// is true whenever the decrypt call returns without throwing.
		$SBCryptoProvWin32$$_fpc_nestedvars$135 hack = new $SBCryptoProvWin32$$_fpc_nestedvars$135();

		boolean result = false;
		hack.$hiddenPars = null;
		hack.$hiddenWinCtx = null;
		TElWin32CryptoContext sourceCtx = (TElWin32CryptoContext) (context);
		final int kl = (sourceCtx.FKey.getBits() >>> 3) + 1;
		if (outSize[0] >= kl)
		{
			hack.WinCtx = sourceCtx;
			// Refused with 88107 before any parameter list or helper key is created.
			if (!hack.WinCtx.FKey.getIsExportable())
				throw new EElWin32CryptoProviderError(88107, "Failed to export secret key");

			hack.Pars = new TElCPParameters();
			try
			{
				$decryptPKIOAEP$400$setupParams(hack);

				// find a provider that can handle the operation with this key
				TElCustomCryptoProvider tmp = returnCryptoProviderManager().
						getSuitableProvider(2, 29697, 0, hack.WinCtx.FKey, hack.Pars);
				
				// The helper key is released through its own provider in the finally below, even
				// when export or decryption throws.
				TElCustomCryptoKey pubKey2 = tmp.createKey(29697, 0, null);
				try
				{
					// export secret
					{
						int[] kcBufSizep = new int[]{0};
						// The first export with an empty buffer only reports the secret's size in
						// kcBufSizep; the second fills a buffer of that size.
						hack.WinCtx.FKey.exportSecret(new byte[][]{{}}, 0, kcBufSizep, null);
						int kcBufSize = kcBufSizep[0];
						
						byte[] kcBuf = new byte[kcBufSize];
						byte[][] kcBufRef = new byte[][]{kcBuf};
						hack.WinCtx.FKey.exportSecret(kcBufRef, 0, kcBufSizep, null);
						kcBufSize = kcBufSizep[0];
						// import into the key of the suitable provider
						pubKey2.importSecret(kcBufRef[0], 0, kcBufSize, null);
					}
					
					byte[][] out = new byte[][] { outBuf[0] };
					int[] outSizeRef = new int[]{ outSize[0] };
					// Decryption runs with algorithm 29697, mode 0, the helper key and the OAEP
					// parameters; the holders carry the result back.
					tmp.decrypt(29697, 0, pubKey2, inBuf, inOffset, inSize, out,
							outOffset, outSizeRef, hack.Pars, new TSBProgressFunc(), null);
					outBuf[0] = out[0];
					outSize[0] = outSizeRef[0];
					result = true;
				}
				finally
				{
					tmp.releaseKey(new TElCustomCryptoKey[]{pubKey2});
				}
			}
			finally
			{
				// The parameter list is freed on every path, after the helper key.
				Object[] parsRef = new Object[]{hack.Pars};
				SBUtils.freeAndNil(parsRef);
				hack.Pars = (TElCPParameters) parsRef[0];
			}

		}
		else
		{
			outSize[0] = kl;
		}

		return result;
	}

	/***
	 * Attempts to sign data
	 */
	protected final boolean trySignHash(TElCustomCryptoContext context, long hashHandle, int keySpec, byte[][] outBuf, int outOffset, int[]/* var */ outSize)
	{
		// Signs the hash handle with the key spec into outBuf. The buffer size is the fixed
		// maximum or, in native mode, the size CryptoAPI reports, plus 16 for DSA (29698). A
		// 40-byte DSA result is reversed and DER-encoded, another DSA length is copied as is, and
		// anything else is copied byte-reversed. A signing failure records the error and sets
		// outSize to 0, which signPKI uses to decide its alternate key spec retry. A short buffer
		// returns false with outSize set to the needed size.
		boolean result = false;
		int dwSigSize = 0;
		boolean success = true;
		if (!FNativeSizeCalculation)
			dwSigSize = SBCryptoProvWin32.SB_MAX_OPRESULT_SIZE;
		else
		{
			JNI.Pointer empty = JNI.Pointer.getNull();

			{
				int[] dwSigSizep = new int[]{dwSigSize};
				// Native size query with a null buffer; if it fails, outSize becomes 0 and false
				// is returned without recording an error.
				success = SBWinCrypt.cryptSignHash(
						hashHandle, keySpec, null, 0, empty,
						dwSigSizep);
				dwSigSize = dwSigSizep[0];
			}
			
		}

		if (!success)
			outSize[0] = 0;
		else
		{
			if (context.getAlgorithm() == 29698)
				dwSigSize += 16;
			
			// outSize is the caller's space; with less than dwSigSize, the else branch only
			// reports the size.
			if (outSize[0] >= dwSigSize)
			{
				byte[] sig = new byte[dwSigSize];
				JNI.Pointer sig1 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(sig));
				try
				{
					int[] dwSigSizep = new int[]{dwSigSize};
					success = SBWinCrypt.cryptSignHash(
					  hashHandle, keySpec, null, 0, sig1, dwSigSizep);
					dwSigSize = dwSigSizep[0];
				}
				finally
				{
					sig1.free();
				}
				if (!success)
				{
					// The failure code and message go to the signing error fields used in
					// signFinal's exception.
					FLastSigningErrorCode = SBWinCrypt.getLastError();
					FLastSigningError = SBStrUtils.format("Win32 error: %d", new Object[]{Integer.valueOf(FLastSigningErrorCode)});
					outSize[0] = 0;
					return success;
				}

				result = true;

				if (context.getAlgorithm() == 29698)
				{
					// A DSA result of any length other than 40 is copied without reordering, after
					// a fresh space check against the returned size.
					if (dwSigSize != 40)
					{
						if (outSize[0] < dwSigSize)
						{
							outSize[0] = dwSigSize;
							result = false;
						}
						else
						{
							outSize[0] = dwSigSize;
							SBUtils.sbMove(sig, 0, outBuf[0], outOffset, ((int)(outSize[0
											])));
						}
					}
					else
					{
						// rearrange signature
						{
							// Reverses all 40 bytes in place; Cnt is 19, so 20 swaps are made.
							int Cnt = (dwSigSize >>> 1) - 1;
							if (Cnt >= 0)
								{
								int i = 0;
								do
								{
									final int tmp = 0xff & sig[i];
									sig[i] = (byte)(0xff & sig[dwSigSize - i - 1]);
									sig[dwSigSize - i - 1] = (byte)tmp;
									
									if (Cnt == i)
										break;
									++i;
								}
								while (true);
								}
						}
						// After the reversal, bytes 20 to 39 are passed first and bytes 0 to 19
						// second to encodeSignature.
						byte[] S = SBUtils.cloneArray(sig, 20, 20);
						byte[] R = SBUtils.cloneArray(sig, 0, 20);

						// first call obtains the encoded size, second one encodes
						byte[][] sigRef = new byte[][]{sig};
						int[] dsaSigSize = new int[] { 0 };
						// The first call only yields the encoded length in dsaSigSize; the buffer
						// is then resized to that length and the second call fills it.
						SBDSA.encodeSignature(S, R, sigRef, dsaSigSize);
						byte[] FPtr = (byte[]) system.fpc_setlength_dynarr_generic(sigRef[0], new byte[dsaSigSize[0]], false, true);
						byte[][] FPtr2 = new byte[][] { FPtr };
						SBDSA.encodeSignature(S, R, FPtr2, dsaSigSize);
						
						FPtr = FPtr2[0];

						// The DER form can be longer or shorter than 40 bytes, so space is checked
						// again against its length.
						if (outSize[0] < dsaSigSize[0])
						{
							outSize[0] = dsaSigSize[0];
							result = false;
						}
						else
						{
							SBUtils.sbMove(FPtr, 0, outBuf[0], outOffset, ((int)(dsaSigSize[0
											])));
							outSize[0] = dsaSigSize[0];
						}
					}
				}
				else
				{
					// Other algorithms: the signature is copied in reversed byte order, so 01 02
					// 03 becomes 03 02 01 at outOffset.
					for(int i = 0; i <= dwSigSize - 1; ++i)
						outBuf[0][outOffset + i] = (byte)(0xFF & sig[dwSigSize - i - 1]);
					outSize[0] = dwSigSize;
				}
			}
			else
				outSize[0] = dwSigSize;

			// success mirrors result, so a short buffer in the DSA branches also returns false.
			success = result;
		}

		return success;
	}

    /**
     * Signs a hash with the key's private key; PSS contexts go to signPKIPSS. Otherwise the hash
     * may be unwrapped from its DigestInfo, and its algorithm is mapped to a CryptoAPI identifier
     * and a CNG name. A provider is taken from the key itself, from its cache, or freshly from its
     * certificate. CryptoAPI keys sign through trySignHash, retrying with the alternate key spec;
     * CNG keys sign with nCryptSignHash, and EC results are DER-encoded. The finally block caches
     * or releases the handles.
     */
    protected final boolean signPKI(TElCustomCryptoContext context1, byte[] hash, int hashOffset, int hashSize, byte[][] signature, int signatureOffset, int[] signatureSize) throws IllegalAccessException, InvocationTargetException, SignatureException {
        try {
            long hProv;
            long hAESProv;
            boolean needRelease;
            boolean isCNG;
            int dwKeySpec;
            int dwAltKeySpec;
            long hKey;
            JNI.Pointer ptr;
            byte[] altHash;
            int[] seq;
            int sl;
            ULONG_PTR_Ref hCNGProv = new ULONG_PTR_Ref();
            byte[] NULLARRAY = new byte[0];
            if (!(context1 instanceof TElWin32CryptoContext)) {
                throw new EElWin32CryptoProviderError(88074, "Invalid context");
            }
            TElWin32CryptoContext context = (TElWin32CryptoContext) ((context1 instanceof TElWin32CryptoContext) ? context1 : null);
            if (context.FUsePSS) {
                return signPKIPSS(context1, hash, hashOffset, hashSize, signature, signatureOffset, signatureSize);
            }
            // The error fields are reset for each non-PSS signing so signFinal does not report a
            // message left by an earlier call.
            FLastSigningError = "";
            FLastSigningErrorCode = 0;
            // Without an algorithm prefix the input may be a DigestInfo: its digest is extracted
            // and FHashAlgorithm is updated from its OID. With a prefix, the bytes are signed as
            // given.
            if (!context.FUseAlgorithmPrefix) {
                seq = new int[] { context.FHashAlgorithm };
                altHash = tryDecodeASN1EncodedHash(SBUtils.cloneArray(hash, hashOffset, hashSize), seq);
                context.FHashAlgorithm = seq[0];
            } else {
                altHash = SBUtils.cloneArray(hash, hashOffset, hashSize);
            }
            JNI.Pointer certContext = ((TElWin32CryptoKey) context.FKey).FCertContext;
            // CryptoAPI ALG_ID and CNG algorithm name of the hash
            int globalHashAlgID;
            String hashAlgName;
            // An unknown hash throws 88081 before any handle is opened.
            switch (context.FHashAlgorithm) {
                case 28929:
                    globalHashAlgID = 32772;
                    hashAlgName = "SHA1";
                    break;
                case 28930:
                    globalHashAlgID = 32771;
                    hashAlgName = "MD5";
                    break;
                case 28931:
                    globalHashAlgID = 32769;
                    hashAlgName = "MD2";
                    break;
                case 28932:
                    globalHashAlgID = 32780;
                    hashAlgName = "SHA256";
                    break;
                case 28933:
                    globalHashAlgID = 32781;
                    hashAlgName = "SHA384";
                    break;
                case 28934:
                    globalHashAlgID = 32782;
                    hashAlgName = "SHA512";
                    break;
                case 28939:
                    globalHashAlgID = 32776;
                    // The combined digest has no CNG name.
                    hashAlgName = "";
                    break;
                default:
                    throw new EElWin32CryptoProviderError(88081, "Unsupported hash algorithm (%d)", context.FHashAlgorithm);
            }
            // SHA-256, SHA-384 and SHA-512 may use a second provider handle of the AES type, which
            // is tried only if creating the hash on the main provider fails.
            boolean needAES = (context.FHashAlgorithm == 28932 || context.FHashAlgorithm == 28933 || context.FHashAlgorithm == 28934);
            // Key without certificate: its own FProv is used, and nothing acquired here is
            // released later, since needRelease stays false.
            if (certContext == null) {
                isCNG = ((TElWin32CryptoKey) context.FKey).isCNGKey();
                hProv = ((TElWin32CryptoKey) context.FKey).FProv;
                if (!needAES || isCNG) {
                    hAESProv = 0L;
                } else {
                    hAESProv = ((TElWin32CryptoKey) context.FKey).FCachedAESProv;
                    if (hAESProv == 0L) {
                        long[] prov = { hAESProv };
                        // The AES-type handle is fetched once and cached on the key for later
                        // calls.
                        boolean acquired = ((TElWin32CryptoKey) context.FKey).acquireKeyContextAES(prov);
                        hAESProv = prov[0];
                        if (acquired) {
                            ((TElWin32CryptoKey) context.FKey).FCachedAESProv = hAESProv;
                        }
                    }
                }
                needRelease = false;
                if (isCNG) {
                    hKey = ((TElWin32CryptoKey) context.FKey).FCNGKeyHandle;
                    dwKeySpec = 0;
                    dwAltKeySpec = 0;
                } else {
                    // CryptoAPI keys try spec 1 first and 2 as the alternate.
                    dwAltKeySpec = 2;
                    dwKeySpec = 1;
                    hKey = 0L;
                }
            } else {
                // Cached route: a provider cached by an earlier call is reused with its key spec;
                // the alternate spec is 1 if the cached one is 2, else 2.
                if (((TElWin32CryptoProviderOptions) FOptions).FCacheKeyContexts && ((TElWin32CryptoKey) context.FKey).FCachedProv != 0L) {
                    hProv = ((TElWin32CryptoKey) context.FKey).FCachedProv;
                    if (!needAES) {
                        hAESProv = 0L;
                    } else {
                        hAESProv = ((TElWin32CryptoKey) context.FKey).FCachedAESProv;
                        if (hAESProv == 0L) {
                            long[] prov = { hAESProv };
                            boolean acquired = ((TElWin32CryptoKey) context.FKey).acquireCertificateContextAES(prov);
                            hAESProv = prov[0];
                            if (acquired) {
                                ((TElWin32CryptoKey) context.FKey).FCachedAESProv = hAESProv;
                            }
                        }
                    }
                    needRelease = false;
                    dwKeySpec = ((TElWin32CryptoKey) context.FKey).FCachedKeySpec;
                    dwAltKeySpec = ((dwKeySpec == 2) ? 1 : 2);
                    isCNG = ((TElWin32CryptoKey) context.FKey).cachedIsCNGKey();
                    hKey = ((TElWin32CryptoKey) context.FKey).FCachedCNGKeyHandle;
                } else {
                    // 2 = CERT_KEY_PROV_INFO_PROP_ID; the first call only queries the size
                    int[] propSize = { 0 };
                    // Size-only read of the certificate's key provider info; the second read fills
                    // a buffer of that size.
                    SBWinCrypt.certGetCertificateContextProperty(certContext, 2, JNI.Pointer.getNull(), propSize);
                    sl = propSize[0];
                    ptr = JNI.Pointer.getInstance(sl);
                    try {
                        propSize = new int[] { sl };
                        if (SBWinCrypt.certGetCertificateContextProperty(certContext, 2, ptr, propSize)) {
                            JNI.CRYPT_KEY_PROV_INFO keyProvInfo = new JNI.CRYPT_KEY_PROV_INFO();
                            keyProvInfo.deserialize(ptr);
                            if (keyProvInfo.dwProvType != 0) {
                                String userContName = ((TElWin32CryptoKey) context.FKey).FUserContName;
                                // Non-empty names set on the key override the container and
                                // provider names from the certificate.
                                String contName = ((userContName == null) ? 0 : userContName.length()) != 0 ? ((TElWin32CryptoKey) context.FKey).FUserContName : keyProvInfo.pwszContainerName;
                                String userProvName = ((TElWin32CryptoKey) context.FKey).FUserProvName;
                                String provName = ((userProvName == null) ? 0 : userProvName.length()) != 0 ? ((TElWin32CryptoKey) context.FKey).FUserProvName : keyProvInfo.pwszProvName;
                                long[] prov = { 0L };
                                boolean acquired = SBWinCrypt.cryptAcquireContext(prov, contName, provName, keyProvInfo.dwProvType, keyProvInfo.dwFlags);
                                hProv = prov[0];
                                if (acquired) {
                                    ((TElWin32CryptoKey) context.FKey).setProvPINs(hProv);
                                    // needRelease records that this call opened the provider, so
                                    // the finally block either releases or caches it.
                                    needRelease = true;
                                } else {
                                    needRelease = false;
                                }
                                if (!needAES) {
                                    hAESProv = 0L;
                                } else {
                                    // 24 = PROV_RSA_AES
                                    long[] aesprov = { 0L };
                                    // The AES-type container is opened with an empty provider name
                                    // and type 24. Its handle may stay 0, and then the hash is
                                    // created on hProv only.
                                    SBWinCrypt.cryptAcquireContext(aesprov, contName, "", 24, keyProvInfo.dwFlags);
                                    hAESProv = aesprov[0];
                                    if (hAESProv != 0L) {
                                        ((TElWin32CryptoKey) context.FKey).setProvPINs(hAESProv);
                                    }
                                }
                                dwKeySpec = keyProvInfo.dwKeySpec;
                                dwAltKeySpec = ((dwKeySpec == 2) ? 1 : 2);
                                isCNG = false;
                                hKey = 0L;
                            } else if (SBCryptoProvWin32.cngCryptoProviderHandleManager().openCNGStorageProvider(hCNGProv, keyProvInfo.pwszProvName, 0) == 0) {
                                hProv = hCNGProv.Value;
                                long[] keyHandle = { 0L };
                                int openStatus = SBWinCrypt.nCryptOpenKey(hProv, keyHandle, keyProvInfo.pwszContainerName, 0, keyProvInfo.dwFlags);
                                hKey = keyHandle[0];
                                // Provider type 0 means the key is in a CNG storage provider; on
                                // success this call owns both the key and the provider handle.
                                if (openStatus == 0) {
                                    ((TElWin32CryptoKey) context.FKey).setProvPINs(hProv);
                                    isCNG = true;
                                    hAESProv = 0L;
                                    dwKeySpec = 0;
                                    dwAltKeySpec = 0;
                                    needRelease = true;
                                } else {
                                    // If the key cannot be opened, the provider is freed and hProv
                                    // reset, so the method ends with the acquire failure message.
                                    SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(hProv);
                                    hAESProv = 0L;
                                    hProv = 0L;
                                    dwKeySpec = 0;
                                    dwAltKeySpec = 0;
                                    isCNG = false;
                                    needRelease = false;
                                }
                            } else {
                                hAESProv = 0L;
                                hProv = 0L;
                                dwKeySpec = 0;
                                dwAltKeySpec = 0;
                                isCNG = false;
                                hKey = 0L;
                                needRelease = false;
                            }
                        } else {
                            // Unreadable property: every handle stays 0 and the acquire failure
                            // path below is taken.
                            hAESProv = 0L;
                            hProv = 0L;
                            dwKeySpec = 0;
                            dwAltKeySpec = 0;
                            isCNG = false;
                            hKey = 0L;
                            needRelease = false;
                        }
                    } finally {
                        ptr.free();
                    }
                }
            }
            if (hProv != 0L) {
                boolean result;
                try {
                    if (!isCNG) {
                        long[] hash1 = { 0L };
                        // The hash object is created on the main provider first, and on the
                        // AES-type provider for SHA-2 if that fails.
                        boolean created = SBWinCrypt.cryptCreateHash(hProv, globalHashAlgID, 0L, 0, hash1);
                        if (!created && needAES && hAESProv != 0L) {
                            created = SBWinCrypt.cryptCreateHash(hAESProv, globalHashAlgID, 0L, 0, hash1);
                        }
                        if (!created) {
                            FLastSigningErrorCode = SBWinCrypt.getLastError();
                            FLastSigningError = SBStrUtils.format("Win32 error: %d", new Object[] { Integer.valueOf(FLastSigningErrorCode) });
                            result = false;
                        } else {
                            JNI.Pointer ptr3 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(altHash));
                            try {
                                // 2 = HP_HASHVAL
                                if (!SBWinCrypt.cryptSetHashParam(hash1[0], 2, ptr3, 0)) {
                                    result = false;
                                } else {
                                    // sl keeps the caller's space so the retry below can start
                                    // from it again.
                                    sl = signatureSize[0];
                                    byte[][] _signature = new byte[1][];
                                    system.fpc_initialize_array_dynarr(_signature, 0);
                                    _signature[0] = signature[0];
                                    int[] _signatureSize = { signatureSize[0] };
                                    boolean bool2 = trySignHash(context1, hash1[0], dwKeySpec, _signature, signatureOffset, _signatureSize);
                                    signature[0] = _signature[0];
                                    signatureSize[0] = _signatureSize[0];
                                    // 1223 = ERROR_CANCELLED
                                    if (!bool2 && signatureSize[0] == 0 && FLastSigningErrorCode != 1223 && ((TElWin32CryptoProviderOptions) FOptions).FTryAlternativeKeySpecOnFailure) {
                                        // The retry with the alternate key spec runs only when the
                                        // first attempt failed with outSize 0, was not cancelled,
                                        // and the option allows it.
                                        signatureSize[0] = sl;
                                        _signature = new byte[1][];
                                        system.fpc_initialize_array_dynarr(_signature, 0);
                                        _signature[0] = signature[0];
                                        _signatureSize = new int[] { signatureSize[0] };
                                        bool2 = trySignHash(context1, hash1[0], dwAltKeySpec, _signature, signatureOffset, _signatureSize);
                                        signature[0] = _signature[0];
                                        signatureSize[0] = _signatureSize[0];
                                    }
                                    result = bool2;
                                }
                            } finally {
                                ptr3.free();
                            }
                            // The hash object is destroyed after both attempts, on success and on
                            // failure.
                            SBWinCrypt.cryptDestroyHash(hash1[0]);
                        }
                    } else {
                        int cngAlgo = context.getAlgorithm();
                        // CNG padding flags, used for RSA keys only
                        int padFlags;
                        // Padding flags are 0 for non-RSA keys, 1 for RSA without algorithm
                        // prefix, and 2 for RSA with the prefix, where a PKCS#1 padding info
                        // naming the hash is passed.
                        if (cngAlgo != 29697) {
                            padFlags = 0;
                        } else if (!context.FUseAlgorithmPrefix) {
                            padFlags = 1;
                        } else {
                            padFlags = 2;
                        }
                        JNI.Pointer pinf = null;
                        if (padFlags == 2) {
                            JNI.BCRYPT_PKCS1_PADDING_INFO paddingInfo = new JNI.BCRYPT_PKCS1_PADDING_INFO();
                            paddingInfo.pszAlgId = hashAlgName;
                            pinf = paddingInfo.getPointer();
                        }
                        int cngStatus;
                        int written;
                        try {
                            JNI.Pointer ptr3 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(altHash));
                            try {
                                JNI.Pointer ptr4 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(signature[0]), signatureOffset);
                                try {
                                    int[] cngSize = { 0 };
                                    // The first call asks for the signature size; the second signs
                                    // into the caller's buffer with the smaller of that size and
                                    // signatureSize.
                                    SBWinCrypt.nCryptSignHash(hKey, pinf, ptr3, (altHash != null) ? altHash.length : 0, JNI.Pointer.getNull(), 0, cngSize, padFlags);
                                    int sz = cngSize[0];
                                    int signSz = (signatureSize[0] <= sz) ? signatureSize[0] : sz;
                                    cngSize = new int[] { sz };
                                    cngStatus = SBWinCrypt.nCryptSignHash(hKey, pinf, ptr3, (altHash != null) ? altHash.length : 0, ptr4, signSz, cngSize, padFlags);
                                    written = cngSize[0];
                                } finally {
                                    ptr4.free();
                                }
                            } finally {
                                ptr3.free();
                            }
                        } finally {
                            if (pinf != null) {
                                pinf.free();
                            }
                        }
                        if (cngStatus == 0) {
                            // CNG returns a plain r||s ECDSA signature; encode it unless plain output is requested
                            if (SBCryptoProvWin32.isECAlgorithm(context.getAlgorithm()) && !context.FPlainECDSA && written > 2) {
                                int xSize = written >>> 1;
                                signatureSize[0] = 0;
                                byte[] xPtr = signature[0];
                                byte[] yPtr = signature[0];
                                int yOffset = signatureOffset + xSize;
                                byte[][] temp = new byte[1][];
                                system.fpc_initialize_array_dynarr(temp, 0);
                                temp[0] = NULLARRAY;
                                int[] tempSize = { signatureSize[0] };
                                // The first encode, with size 0, only reports the DER length. The
                                // second, into a buffer of that length, produces the encoding that
                                // is then copied over the raw r||s at signatureOffset.
                                encodeECDSASignature(xPtr, signatureOffset, xSize, yPtr, yOffset, xSize, temp, 0, tempSize);
                                byte[] sigX = temp[0];
                                signatureSize[0] = tempSize[0];
                                int i = signatureSize[0];
                                byte[] tempSig = byte[].class.cast(system.fpc_setlength_dynarr_generic(sigX, new byte[i], false, true));
                                xPtr = signature[0];
                                yPtr = signature[0];
                                temp = new byte[1][];
                                system.fpc_initialize_array_dynarr(temp, 0);
                                temp[0] = tempSig;
                                tempSize = new int[] { signatureSize[0] };
                                encodeECDSASignature(xPtr, signatureOffset, xSize, yPtr, yOffset, xSize, temp, 0, tempSize);
                                sigX = temp[0];
                                signatureSize[0] = tempSize[0];
                                SBUtils.sbMove(sigX, 0, signature[0], signatureOffset, signatureSize[0]);
                            } else {
                                signatureSize[0] = written;
                            }
                            result = true;
                        } else {
                            // A non-zero CNG status is kept as the signing error for signFinal.
                            FLastSigningErrorCode = cngStatus;
                            FLastSigningError = SBStrUtils.format("Win32 error: %d", new Object[] { Integer.valueOf(cngStatus) });
                            result = false;
                        }
                    }
                } finally {
                    // Handles are released unless caching is on, the key has no cached provider
                    // yet, and this call opened the provider. When all three hold, the provider,
                    // key spec, AES provider and CNG key handle are cached on the key instead.
                    if (!((TElWin32CryptoProviderOptions) FOptions).FCacheKeyContexts || ((TElWin32CryptoKey) context.FKey).FCachedProv != 0L || !needRelease) {
                        if (needRelease)
                            if (!isCNG) {
                                if (hProv != 0L)
                                    SBWinCrypt.cryptReleaseContext(hProv, 0);
                            } else {
                                SBWinCrypt.nCryptFreeObject(hKey);
                                SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(hProv);
                            }
                        // The AES-type handle is released when caching is off and stored on the
                        // key when it is on.
                        if (!((TElWin32CryptoProviderOptions) FOptions).FCacheKeyContexts) {
                            if (hAESProv != 0L)
                                SBWinCrypt.cryptReleaseContext(hAESProv, 0);
                        } else {
                            ((TElWin32CryptoKey) context.FKey).FCachedAESProv = hAESProv;
                        }
                    } else {
                        ((TElWin32CryptoKey) context.FKey).FCachedProv = hProv;
                        ((TElWin32CryptoKey) context.FKey).FCachedKeySpec = dwKeySpec;
                        ((TElWin32CryptoKey) context.FKey).FCachedAESProv = hAESProv;
                        ((TElWin32CryptoKey) context.FKey).FCachedCNGKeyHandle = hKey;
                    }
                }
                return result;
            }
            // No provider: any AES-type handle is released, and the message tells signFinal why
            // signing failed, with the error code still 0.
            if (hAESProv != 0L)
                SBWinCrypt.cryptReleaseContext(hAESProv, 0);
            FLastSigningError = "Failed to acquire key context";
            return false;
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

	protected final byte[] tryDecodeASN1EncodedHash(byte[] data, int[] hash_algorithm)
	{
		// Unwraps a DigestInfo. If data parses as exactly one SEQUENCE (tag 48) that holds an
		// AlgorithmIdentifier SEQUENCE and an OCTET STRING (tag 4), the octet string's content is
		// returned. hash_algorithm is then set from the algorithm OID when it maps to a known
		// hash. Any other input returns data's bytes unchanged and leaves hash_algorithm as it
		// was.
		byte[] _result;
		byte[] oid = new byte[0];
		byte[] param = new byte[0];
		// The default result makes every non-matching path return the input bytes.
		_result = SBUtils.cloneArray(data,0,data != null ? data.length : 0);
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		
		try
		{
			if (tag.loadFromBuffer(data))
			{
				if ((tag.getCount() == 1) && (tag.getField(0).checkType((byte) 48,true)) &&
					(((TElASN1ConstrainedTag)tag.getField(0)).getCount() == 2) &&
					((TElASN1ConstrainedTag)tag.getField(0)).getField(0).checkType((byte) 48,true) &&
					((TElASN1ConstrainedTag)tag.getField(0)).getField(1).checkType((byte) 4,false))
				{
					TElASN1CustomTag ai = ((TElASN1ConstrainedTag)tag.getField(0)).getField(0);
					byte[][] oid_arr = new byte[][]{oid};
					byte[][] param_arr = new byte[][]{param};
					int status = SBPKCS7Utils.processAlgorithmIdentifier(ai, oid_arr, param_arr, false);
					oid = oid_arr[0];
					if (status == 0)
					{
						// A signature algorithm OID is accepted too and reduced to its hash; a
						// DigestInfo with the SHA-256 OID, for example, returns its digest and
						// sets hash_algorithm to the SHA-256 constant.
						int hashAlgorithm = SBConstants.getAlgorithmByOID(oid, true);
						if (!SBConstants.isHashAlgorithm(hashAlgorithm))
						{
							hashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(hashAlgorithm);
						}
						// 32767: unknown algorithm
						if (hashAlgorithm != 32767)
						{
							hash_algorithm[0] = hashAlgorithm;
						}
						// The digest is returned whenever the algorithm identifier was processed,
						// even when its OID maps to no known hash.
						_result = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(1)).getContent();
					}
				}
			}
		}
		finally
		{
			// The parsed tag tree is freed on every path.
			Object[] tag_arr_internal = {tag}; SBUtils.freeAndNil(tag_arr_internal); tag = (TElASN1ConstrainedTag)tag_arr_internal[0];

		}
		return _result;
	}

	protected final int verifyPKI(TElCustomCryptoContext context, byte[] input, byte[] signature)
	{
		// Verifies signature over input with the key's public key. It returns 0 for a valid
		// signature, 1 for a bad one and 3 when the CNG check fails; other native failures throw
		// 88265. The signature is first converted for the native call: DSA (29698) DER becomes 40
		// bytes of little-endian r and s, RSA is byte-reversed, and EC DER becomes plain r||s. For
		// RSA the input may also lose its DigestInfo. EC algorithms take the CNG path; a CNG key
		// or missing provider with a non-EC algorithm throws 88266.
		try
		{
			byte[] plainSignature;
			byte[] r = {}; 
			byte[] s = {}; 
			int lastError = 0;
			
			if (!(context instanceof TElWin32CryptoContext))
				throw new EElWin32CryptoProviderError(88074, "Invalid context");
			TElWin32CryptoContext ctx = (TElWin32CryptoContext)context;

			int signLen = signature != null ?  signature.length : 0;
			boolean ecAlg = SBCryptoProvWin32.isECAlgorithm(context.getAlgorithm());
			
			// 3 is returned when verification could not be completed
			int result = 3;
			byte[] input2;

			if (!ecAlg)
			{
				// DSA: r and s are stored as two 20-byte little-endian values
				if (context.getAlgorithm() == 29698)
				{
					int signLen1, signLen2;
					signLen2 = 0;
					signLen1 = 0;
					// the first call only obtains the sizes of r and s
					byte[][] r_arr = new byte[][] {r};
					int[] signLen1_arr = new int[] {signLen1};
					byte[][] s_arr = new byte[][] {s};
					int[] signLen2_arr = new int[] {signLen2};
					// The first decode, with empty arrays, reports the lengths of r and s. The
					// arrays are then sized and decoded again, and a failing second decode throws
					// 88110.
					SBDSA.decodeSignature(signature, r_arr, signLen1_arr, s_arr, signLen2_arr);
					r = r_arr[0];
					signLen1 = signLen1_arr[0];
					s = s_arr[0];
					signLen2 = signLen2_arr[0];
					r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[signLen1], false, true);
					s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[signLen2], false, true);
					r_arr = new byte[][] {r};
					signLen1_arr = new int[] {signLen1};
					s_arr = new byte[][] {s};
					signLen2_arr = new int[] {signLen2};
					if (!SBDSA.decodeSignature(signature, r_arr, signLen1_arr, s_arr, signLen2_arr))
					{
						throw new EElWin32CryptoProviderError(88110, "Bad signature formatting");
					}
					else
					{

					}
					r = r_arr[0];
					signLen1 = signLen1_arr[0];
					s = s_arr[0];
					signLen2 = signLen2_arr[0];
					// trimParam shortens r and s before they are placed in the fixed layout.
					byte[] rTr = SBCryptoProvWin32.trimParam(r);
					byte[] sTr = SBCryptoProvWin32.trimParam(s);
					// 40 zero bytes, with r reversed into bytes 0 to 19 and s into bytes 20 to 39.
					// A trimmed 19-byte r, for example, fills bytes 0 to 18 and byte 19 stays 0.
					plainSignature = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[40], false, true);
					SBUtils.fillChar(plainSignature,plainSignature != null ? plainSignature.length : 0,(byte)0,0);
					int i;
					int v6;
					v6 = (rTr != null ? rTr.length : 0) - 1;
					if (v6 >= 0)
					{
						i = 0;
						do
						{
							plainSignature[i] = rTr[rTr.length - i - 1];
							i++;
							v6--;
						}
						while (v6 != -1);
					}
					v6 = (sTr != null ? sTr.length : 0) - 1;
					if (v6 >=0)
					{
						i = 0;
						do
						{
							plainSignature[i + 20] = (byte)(sTr[sTr.length - i - 1] & (byte)0xFF);
							i++;
							v6--;
						}
						while (v6 != -1);
					}
					
					// DSA verifies the input as given.
					input2 = SBUtils.cloneArray(input,0,input != null ? input.length : 0);
				}
				else
				{
					// CryptoAPI expects the signature in reversed byte order
					plainSignature = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[signLen], false, true);
					int v6 = signLen - 1;
					int byteIdx;
					if (v6 >= 0)
					{
						byteIdx = 0;
						do
						{
							plainSignature[byteIdx] = (byte)(signature[signature.length - byteIdx - 1] & (byte)0xFF);
							byteIdx++;
							v6--;
						}
						while (v6 != -1);
					}
					// As in signPKI, without the algorithm prefix the input may be a DigestInfo;
					// its digest is verified and its OID updates FHashAlgorithm.
					if (!ctx.FUseAlgorithmPrefix)
					{
						int[] ha_arr = new int[]{ctx.FHashAlgorithm};
						input2 = tryDecodeASN1EncodedHash(input, ha_arr);
						ctx.FHashAlgorithm = ha_arr[0];
					}
					else
					{
						input2 = SBUtils.cloneArray(input,0,input != null ? input.length : 0);
					}
				}
			}
			else
			{
				input2 = SBUtils.cloneArray(input,0,input != null ? input.length : 0);
				// A DER EC signature is decoded to r and s and joined big-endian as trimmed r
				// followed by trimmed s; an FPlainECDSA signature is used as given.
				if (!ctx.FPlainECDSA)
				{
					int signLen1, signLen2;
					signLen2 = 0;
					signLen1 = 0;
					// the first call only obtains the sizes of r and s
					byte[][] r_arr = new byte[][] {r};
					int[] signLen1_arr = new int[] {signLen1};
					byte[][] s_arr = new byte[][] {s};
					int[] signLen2_arr = new int[] {signLen2};
					SBDSA.decodeSignature(signature, r_arr, signLen1_arr, s_arr, signLen2_arr);
					r = r_arr[0];
					signLen1 = signLen1_arr[0];
					s = s_arr[0];
					signLen2 = signLen2_arr[0];
					r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[signLen1], false, true);
					s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[signLen2], false, true);
					r_arr = new byte[][] {r};
					signLen1_arr = new int[] {signLen1};
					s_arr = new byte[][] {s};
					signLen2_arr = new int[] {signLen2};
					if (!SBDSA.decodeSignature(signature, r_arr, signLen1_arr, s_arr, signLen2_arr))
					{
						throw new EElWin32CryptoProviderError("Bad signature formatting");
					}
					else
					{

					}
					r = r_arr[0];
					signLen1 = signLen1_arr[0];
					s = s_arr[0];
					signLen2 = signLen2_arr[0];
					byte[] rTr = SBCryptoProvWin32.trimParam(r);
					byte[] sTr = SBCryptoProvWin32.trimParam(s);
					// Example: a trimmed r of 32 bytes and s of 31 bytes give a 63-byte plain
					// signature with s starting at byte 32.
					signLen = (rTr != null ? rTr.length : 0) + (sTr != null ? sTr.length : 0);
					plainSignature = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[signLen], false, true);
					SBUtils.fillChar(plainSignature,plainSignature != null ? plainSignature.length : 0,(byte)0,0);
					int i;
					int v6 = (rTr != null ? rTr.length : 0) - 1;
					if (v6 >= 0)
					{
						i = 0;
						do
						{
							plainSignature[i] = (byte)(rTr[i] & (byte)0xFF);
							i++;
							v6--;
						}
						while (v6 != -1);
					}
					v6 = (sTr != null ? sTr.length : 0) - 1;
					if (v6 >= 0)
					{
						i = 0;
						do
						{
							plainSignature[i + (rTr != null ? rTr.length : 0)] = (byte)(sTr[i] & (byte)0xFF);
							i++;
							v6--;
						}
						while (v6 != -1);
					}
				}
				else
				{
					plainSignature = SBUtils.cloneArray(signature,0,signature != null ? signature.length : 0);
				}
			}
			// Only the seven listed hash algorithms reach a verification; any other throws 88081.
			switch (ctx.FHashAlgorithm)
			{
				case 28929:
				case 28930:
				case 28931:
				case 28932:
				case 28933:
				case 28934:
				case 28939:
					{
						int alg;
						switch (ctx.FHashAlgorithm)
						{
							case 28929:
								alg = 0x8004; // CALG_SHA1
								break;
							case 28930:
								alg = 0x8003; // CALG_MD5
								break;
							case 28931:
								alg = 0x8001; // CALG_MD2
								break;
							case 28932:
								alg = 0x800C; // CALG_SHA_256
								break;
							case 28933:
								alg = 0x800D; // CALG_SHA_384
								break;
							case 28934:
								alg = 0x800E; // CALG_SHA_512
								break;
							case 28939:
								alg = 0x8008; // CALG_SSL3_SHAMD5
								break;
							default:
								alg = 0;
								break;
						}
						long prov = 0;
						int keySpec;
						boolean closeProvWhenDone;
						// A key without its own provider gets one from its certificate, which is
						// released afterwards; otherwise the key's FProv is used with its cached
						// spec.
						if (((TElWin32CryptoKey)ctx.FKey).FProv == 0 )
						{
							long[] prov_temp_arr = {prov};
							((TElWin32CryptoKey)ctx.FKey).acquireCertificateContextPub(prov_temp_arr);
							prov = prov_temp_arr[0];
							keySpec = ((TElWin32CryptoKey)ctx.FKey).FLastPubKeySpec;
							closeProvWhenDone = true;
						}
						else
						{
							prov = ((TElWin32CryptoKey)ctx.FKey).FProv;
							keySpec = ((TElWin32CryptoKey)ctx.FKey).FCachedKeySpec;
							// 1: AT_KEYEXCHANGE, 2: AT_SIGNATURE
							if ((keySpec == 1) ||
								(keySpec == 2))
							{

							}
							else
							{
								// A cached spec other than 1 or 2 falls back to 2.
								keySpec = 2;
							}
							closeProvWhenDone = false;
						}
						// EC algorithms, CNG keys and keys without a provider take the CNG path,
						// which serves EC algorithms only.
						if ((prov == 0) ||
							((TElWin32CryptoKey)ctx.FKey).isCNGKey() || ecAlg)
						{
							if (!SBCryptoProvWin32.isECAlgorithm(context.getAlgorithm()))
							{
								throw new EElWin32CryptoProviderError(88266, "Failed to acquire provider context. Provider type: %d, name: %s.", 
									0, "");
							}
							else
							{
								int status;
								long hKey, hProv;
								boolean closeKeyWhenDone = false;
								boolean closeProvWhenDone1 = false;
								hKey = 0;
								hProv = 0;
								try
								{
									// Without a CNG key handle, the key's public blob is imported
									// into a software key storage provider, and both handles are
									// freed in the finally.
									if ((((TElWin32CryptoKey)ctx.FKey).FCNGKeyHandle == 0) )
									{
										
										long[] hProv_arr = {hProv};
										status = SBWinCrypt.nCryptOpenStorageProvider(hProv_arr, "Microsoft Software Key Storage Provider", 0);
										hProv = hProv_arr[0];
										if (status != 0)
										{

										}
										else
										{

											closeProvWhenDone1 = true;
											
											byte[] pubKeyData = ((TElWin32CryptoKey)ctx.FKey).saveCNGPublicKeyBlob();


											JNI.Pointer buffer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(pubKeyData));
											try
											{
												long[] hKey_arr = {hKey};
												status = SBWinCrypt.nCryptImportKey(hProv, 0, "ECCPUBLICBLOB", null, hKey_arr, buffer, pubKeyData  != null ? pubKeyData.length : 0, 0);
												hKey = hKey_arr[0];
											}
											finally
											{
												buffer.free();
											}
											if (status != 0)
											{

											}
											else
											{

												closeKeyWhenDone = true;
											}
										}
									}
									else
									{
										hKey = ((TElWin32CryptoKey)ctx.FKey).FCNGKeyHandle;
										status = 0;
									}

									// A failed open or import ends in an exception; the finally
									// still frees whatever was opened.
									if (status != 0)
									{
										throw new EElWin32CryptoProviderError("Unsupported public key format");
									}
									else
									{
										
										JNI.Pointer sigBuf = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(plainSignature));
										try
										{
											JNI.Pointer inputBuf = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input2));
											try
											{
												// No padding info and flags 0; plainSignature is the
												// r||s built above, or the signature as given for
												// plain ECDSA.
												status = SBWinCrypt.nCryptVerifySignature(hKey, null, inputBuf, input2 != null ? input2.length : 0, sigBuf, plainSignature != null ? plainSignature.length : 0, 0);
											}
											finally
											{ 
												inputBuf.free();
											}
										}
										finally
										{
											sigBuf.free();
										}
										
										// Any non-zero status, a bad signature included, yields 3
										// on this path.
										if (status != 0)
										{
											result = 3;
										}
										else
										{

											result = 0;
										}
										return result;
									}
								}
								finally
								{
									if (closeKeyWhenDone)
									{
										SBWinCrypt.nCryptFreeObject(hKey);
									}
									if (closeProvWhenDone1)
									{
										SBWinCrypt.nCryptFreeObject(hProv);
									}
								}
							}
						}
						else
						{
							long FUserHash = 0;
							try
							{
								try
								{
									long[] hHash = new long[]{FUserHash};
									// CryptoAPI path: a hash object of the mapped algorithm
									// receives the input as its value.
									boolean res = SBWinCrypt.cryptCreateHash(prov, alg, 0, 0, hHash);

									FUserHash = hHash[0];

									if (!res)
									{
										// A failed create leaves FUserHash 0 and lastError set, so
										// the method throws after cleanup.
										lastError = SBWinCrypt.getLastError();
									}
									else
									{
										JNI.Pointer inputPointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input2));
										try
										{
											// 2: HP_HASHVAL
											res = SBWinCrypt.cryptSetHashParam(FUserHash, 2, inputPointer, 0);
										}
										finally
										{
											inputPointer.free();
										}
										if (res)
										{
											boolean destroyHash = false;
											// The key's own handle is used when present; otherwise
											// the user key is fetched by spec and then by the
											// alternate spec.
											long FUserKey = ((TElWin32CryptoKey)ctx.FKey).FHandle;
											if (FUserKey == 0)
											{
												long[] FUserKey_arr = {FUserKey};
												res = SBWinCrypt.cryptGetUserKey(prov, keySpec, FUserKey_arr);
												FUserKey= FUserKey_arr[0];
												if (!res)
												{
													// retry with the other key spec
													FUserKey_arr[0] = FUserKey;
													res = SBWinCrypt.cryptGetUserKey(prov, (keySpec == 2) ? 1 : 2, FUserKey_arr);
													FUserKey= FUserKey_arr[0];
													if (!res)
													{
														FUserKey = 0;
													}
													else
													{
														FUserKey = FUserKey_arr[0];
													}
												}
												else
												{
													FUserKey = FUserKey_arr[0];
												}
												// destroyHash marks a key fetched here, so only that
												// key is destroyed and a key's own FHandle stays
												// open.
												destroyHash = (FUserKey != 0);
											}
											JNI.Pointer plainSignaturePointer =  JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(plainSignature));
											try
											{
												res = SBWinCrypt.cryptVerifySignature(FUserHash, plainSignaturePointer, plainSignature != null ? plainSignature.length : 0, FUserKey, null, 0);
											}
											finally
											{
												plainSignaturePointer.free();
											}
											if (!res)
											{
												lastError = SBWinCrypt.getLastError();
												// -2146893818: NTE_BAD_SIGNATURE
												if (lastError == -2146893818)
												{
													// A bad signature is an answer, not an error: result
													// is 1 and lastError is cleared so nothing is
													// thrown.
													result = 1;
													lastError = 0;
												}
												else
												{
													// Any other verification error keeps lastError, so
													// the method throws 88265 after cleanup instead of
													// returning this 3.
													result = 3;
												}
											}
											else
											{
												lastError = 0;
												result = 0;

											}
											if (destroyHash)
											{
												SBWinCrypt.cryptDestroyKey(FUserKey);
											}
										}
										else
										{
											lastError = SBWinCrypt.getLastError();
										}
									}
								}
								finally
								{
									// The hash object is destroyed before the provider is
									// released.
									if (FUserHash != 0)
									{
										SBWinCrypt.cryptDestroyHash(FUserHash);
									}
								}
							}
							finally
							{

								// Only a provider acquired from the certificate is released.
								if (closeProvWhenDone && (prov != 0))
								{
									SBWinCrypt.cryptReleaseContext(prov, 0);
								}
							}
							if (lastError != 0)
							{
								throw new EElWin32CryptoProviderError(88265,lastError, "Win32 error: %d",lastError);
							}
							else
							{
								return result;
							}
						}
					}
				default:
					{
						throw new EElWin32CryptoProviderError(88081, "Unsupported hash algorithm (%d)",ctx.FHashAlgorithm);
					}
			}
		}
		catch (Throwable e)
		{
			// rethrow$ passes exceptions through unchanged.
			throw rethrow$(e);
		}
	}

    /**
     * Same parameter list as the OAEP helper, except that input-is-hash is always true and the
     * scheme is PSS.
     */
    public static final void $signPKIPSS$418$setupParams($SBCryptoProvWin32$$_fpc_nestedvars$137 vars) 
    {
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(vars.WinCtx.FHashAlgorithm), (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH), SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), vars.WinCtx.FHashFuncOID, (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_PSS), (byte) 0);
    }

    /**
     * Signs with RSA-PSS by handing the key's exported secret to another provider. Requires
     * sigLength of at least (bits >>> 3) + 1, which is 257 for a 2048-bit key; otherwise only that
     * size is reported and false is returned. The key must be exportable. Its secret goes into a
     * fresh RSA key of the provider the manager finds suitable for signing with the PSS
     * parameters, which then produces a detached signature.
     */
    protected final boolean signPKIPSS(TElCustomCryptoContext ctx, byte[] data, int dataOffset, int dataSize, byte[][] signature, int sigOffset, int[] sigLength) throws IllegalAccessException, InvocationTargetException, SignatureException 
    {
        boolean result;
        int reqSigSize;
        $SBCryptoProvWin32$$_fpc_nestedvars$137 vars = new $SBCryptoProvWin32$$_fpc_nestedvars$137();
        byte[] keyBuf = new byte[0];
        result = false;
        vars.$hiddenPars = null;
        vars.$hiddenWinCtx = null;
        TElWin32CryptoContext winCtx = ( TElWin32CryptoContext ) (ctx);
        reqSigSize = winCtx.FKey.getBits() >>> 3;
        reqSigSize += 1;
        if ( sigLength[0] >= reqSigSize) 
        {
            vars.WinCtx = winCtx;
            if ( ! vars.WinCtx.FKey.getIsExportable()) 
            {
                throw new EElWin32CryptoProviderError(88107, "Failed to export secret key");
            }
            vars.Pars = new TElCPParameters();
            try 
            {
                $signPKIPSS$418$setupParams(vars);
                /* the signature is produced by another provider working on an exported copy of the key */
                TElCustomCryptoProvider cp = returnCryptoProviderManager().getSuitableProvider(4, 29697, 0, vars.WinCtx.FKey, vars.Pars);
                // The helper key is released through its provider in the finally, even when export
                // or signing throws.
                TElCustomCryptoKey hashKey = cp.createKey(29697, 0, null);
                try 
                {
                    /* the first call only reports the size of the key material */
                    byte[][] keyRef = new byte[][]{keyBuf};
                    int[] tmpSize = {0};
                    // Sizing export with an empty buffer; keyBuf is then resized to tmpSize[0] and
                    // the second export fills it.
                    vars.WinCtx.FKey.exportSecret(keyRef, 0, tmpSize, null);
                    keyBuf = (byte[]) system.fpc_setlength_dynarr_generic(keyRef[0], new byte[ tmpSize[0] ], false, true);
                    byte[][] keyRef2 = new byte[][]{keyBuf};
                    int[] tmpSize2 = {tmpSize[0]};
                    vars.WinCtx.FKey.exportSecret(keyRef2, 0, tmpSize2, null);
                    hashKey.importSecret(keyRef2[0], 0, tmpSize2[0], null);
                    byte[][] sigRef = new byte[][]{signature[0]};
                    int[] tmpSigLen = {sigLength[0]};
                    // Detached signing with the PSS parameters; sigLength becomes the length the
                    // helper provider writes.
                    cp.sign(29697, hashKey, true, data, dataOffset, dataSize, sigRef, sigOffset, tmpSigLen, vars.Pars, new TSBProgressFunc(), null);
                    signature[0] = sigRef[0];
                    sigLength[0] = tmpSigLen[0];
                }
                finally
                {
                    cp.releaseKey(new TElCustomCryptoKey[]{hashKey});
                }
            }
            finally
            {
                Object[] parsRef = {vars.Pars};
                SBUtils.freeAndNil(parsRef);
                vars.Pars = (TElCPParameters) parsRef[0];
            }
            // Set once the helper provider's sign call has returned; a failure there throws rather
            // than returning false.
            result = true;
        }
        else 
        {
            sigLength[0] = reqSigSize;
        }
        return result;
    }

    public TElWin32CryptoProvider()
    {
    }

    public TElWin32CryptoProvider(TElCustomCryptoProviderOptions aOptions)
    {
        super(aOptions);
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ by name on classType, with a Class parameter,
     * invokes it and casts the result.
     */
    public static TElWin32CryptoProvider create(Class<? extends TElWin32CryptoProvider> classType)
    {
        __fpc_virtualclassmethod_pv_t214 pv = new __fpc_virtualclassmethod_pv_t214();
        new __fpc_virtualclassmethod_pv_t214(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    /**
     * Same with an options argument; invoke passes aOptions on to the method found.
     */
    public static TElWin32CryptoProvider create(Class<? extends TElWin32CryptoProvider> classType, TElCustomCryptoProviderOptions aOptions)
    {
        __fpc_virtualclassmethod_pv_t224 pv = new __fpc_virtualclassmethod_pv_t224();
        new __fpc_virtualclassmethod_pv_t224(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(pv);
        return pv.invoke(aOptions);
    }

    /**
     * Target of the create lookup; the classType argument is not read.
     */
    public static TElWin32CryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElWin32CryptoProvider> classType)
    {
        return new TElWin32CryptoProvider();
    }

    public static TElWin32CryptoProvider create__fpcvirtualclassmethod__(Class<? extends TElWin32CryptoProvider> classType, TElCustomCryptoProviderOptions aOptions)
    {
        return new TElWin32CryptoProvider(aOptions);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Delegates to the base class's setAsDefault with the given class.
     */
    public static void setAsDefault(Class<? extends TElWin32CryptoProvider> classType)
    {
        TElCustomCryptoProvider.setAsDefault(classType);
    }

    @Override
    public TElCustomCryptoProvider getDefaultInstance()
    {
        // Creates one shared instance in SBCryptoProvWin32.Win32CryptoProv on first use and
        // registers it as a global object; later calls return the same object.
        if (SBCryptoProvWin32.Win32CryptoProv == null)
        {
            SBCryptoProvWin32.Win32CryptoProv = new TElWin32CryptoProvider();
            SBUtils.registerGlobalObject(SBCryptoProvWin32.Win32CryptoProv);
        }
        return SBCryptoProvWin32.Win32CryptoProv;
    }

    @Override
    protected TElCustomCryptoProviderOptions createOptions()
    {
        // Every cast of FOptions or getOptions() to TElWin32CryptoProviderOptions in this class
        // relies on this factory returning that type.
        return new TElWin32CryptoProviderOptions();
    }

    /**
     * Initializes one provider info for the given type and name. A failed init frees it instead of
     * listing it, and the boolean result lets refreshProviderInfos try a fallback name.
     */
    protected final boolean addProviderInfo(long csP_TYPE, String providerName, boolean enhancedCSP)
    {
        TElWin32ProviderInfo info = new TElWin32ProviderInfo();
        boolean result = info.init((int) csP_TYPE, providerName, true, enhancedCSP);
        if (!result)
        {
            SBUtils.freeAndNil(new Object[]{info});
        }
        else
        {
            FProviderInfos.add_2(info);
        }
        return result;
    }

    /**
     * Same for the CNG entry. FCNGProviderInfo is set before initCNG, so the entry is marked CNG,
     * which verifyInit checks when a provider handle is 0.
     */
    protected final boolean addCNGProviderInfo(boolean enhancedCSP)
    {
        TElWin32ProviderInfo info = new TElWin32ProviderInfo();
        info.FCNGProviderInfo = true;
        boolean result = info.initCNG(true, enhancedCSP);
        if (!result)
        {
            SBUtils.freeAndNil(new Object[]{info});
        }
        else
        {
            FProviderInfos.add_2(info);
        }
        return result;
    }

    /**
     * Rebuilds FProviderInfos from the option flags in a fixed order; lookups take the first
     * matching entry, so an earlier entry wins over a later one for the same algorithm. The CNG
     * entry comes last.
     */
    protected final void refreshProviderInfos()
    {
        // Old entries are freed first, so repeated calls do not accumulate duplicates.
        clearProviderInfos();
        TElWin32CryptoProviderOptions options = (TElWin32CryptoProviderOptions) getOptions();
        if (options.FUseBaseCSP)
        {
            addProviderInfo(1L, "Microsoft Base Cryptographic Provider v1.0", false);
        }
        if (options.FUseStrongCSP)
        {
            addProviderInfo(1L, "Microsoft Strong Cryptographic Provider", false);
        }
        if (options.FUseEnhancedCSP)
        {
            addProviderInfo(1L, "Microsoft Enhanced Cryptographic Provider v1.0", true);
        }
        /* falls back to the prototype AES provider name */
        if (options.FUseAESCSP && !addProviderInfo(24L, "Microsoft Enhanced RSA and AES Cryptographic Provider", true))
        {
            addProviderInfo(24L, "Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)", true);
        }
        if (options.FUseDSSCSP)
        {
            addProviderInfo(3L, "Microsoft Base DSS Cryptographic Provider", false);
        }
        if (options.FUseBaseDSSDHCSP)
        {
            addProviderInfo(13L, "Microsoft Base DSS and Diffie-Hellman Cryptographic Provider", false);
        }
        if (options.FUseEnhancedDSSDHCSP)
        {
            addProviderInfo(13L, "Microsoft Enhanced DSS and Diffie-Hellman Cryptographic Provider", true);
        }
        if (options.FUseRSASchannelCSP)
        {
            addProviderInfo(12L, "Microsoft RSA SChannel Cryptographic Provider", false);
        }
        if (options.FUseRSASignatureCSP)
        {
            addProviderInfo(2L, "Microsoft RSA Signature Cryptographic Provider", false);
        }
        if (options.FUseECDSASigCSP)
        {
            // The EC provider types are added with an empty provider name.
            addProviderInfo(14L, "", false);
        }
        if (options.FUseECNRASigCSP)
        {
            addProviderInfo(15L, "", false);
        }
        if (options.FUseECDSAFullCSP)
        {
            addProviderInfo(16L, "", false);
        }
        if (options.FUseECNRAFullCSP)
        {
            addProviderInfo(17L, "", false);
        }
        if (options.FUseDHSchannelCSP)
        {
            addProviderInfo(18L, "Microsoft DH SChannel Cryptographic Provider", false);
        }
        if (options.FUseCPGOST)
        {
            // The GOST option adds two entries, of types 71 and 75.
            addProviderInfo(71L, "Crypto-Pro GOST R 34.10-94 Cryptographic Service Provider", false);
            addProviderInfo(75L, "Crypto-Pro GOST R 34.10-2001 Cryptographic Service Provider", false);
        }
        if (options.FUseCNGProvider)
        {
            addCNGProviderInfo(false);
        }
    }

    /**
     * Frees every provider info and empties the list without taking FLock; refreshProviderInfos
     * and deinit call it.
     */
    protected final void clearProviderInfos()
    {
        int last = FProviderInfos.getCount() - 1;
        for (int i = 0; i <= last; i++)
        {
            ((TElWin32ProviderInfo) FProviderInfos.getItem(i)).Free();
        }
        FProviderInfos.clear();
    }

    protected final TElCustomCryptoProviderManager returnCryptoProviderManager()
    {
        // A manager set on this provider takes precedence over the default one; the fallbacks and
        // the getSuitableProvider lookups all go through here.
        return FCryptoProviderManager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : FCryptoProviderManager;
    }

    public boolean getNativeSizeCalculation()
    {
        return FNativeSizeCalculation;
    }

    public void setNativeSizeCalculation(boolean value)
    {
        // Read by signFinal and trySignHash on their next call.
        FNativeSizeCalculation = value;
    }

    public boolean getTryEnhancedCryptoProvider()
    {
        return FTryEnhancedCryptoProvider;
    }

    public void setTryEnhancedCryptoProvider(boolean value)
    {
        // Read by decryptPKI when it decides on the enhanced-provider retry.
        FTryEnhancedCryptoProvider = value;
    }

    /**
     * DER-encodes r and s, taken from the given slices, into a work buffer of signatureLength
     * bytes. The encoding is copied to destSignature only when signatureLength is large enough,
     * and signatureLength comes back as the encoded length either way, so a call with 0 works as a
     * size query.
     */
    protected final void encodeECDSASignature(byte[] sigR, int sigRPos, int sigRSize, byte[] sigS, int sigSPos, int sigSSize, byte[][] destSignature, int destSignaturePos, int[] signatureLength)
    {
        byte[] derSigR = {};
        byte[] derSigS = {};
        byte[] destSig = {};
        try
        {
            derSigR = SBStrUtils.copy(sigR, sigRPos, sigRSize);
            derSigS = SBStrUtils.copy(sigS, sigSPos, sigSSize);
            destSig = (byte[]) system.fpc_setlength_dynarr_generic(destSig, new byte[ signatureLength[0] ], false, true);
            byte[][] destSigRef = new byte[][]{destSig};
            int[] tmpSigLen = {signatureLength[0]};
            SBDSA.encodeSignature(derSigR, derSigS, destSigRef, tmpSigLen);
            destSig = destSigRef[0];
            if (signatureLength[0] >= tmpSigLen[0])
            SBUtils.sbMove(destSig, 0, destSignature[0], destSignaturePos, tmpSigLen[0]);
            signatureLength[0] = tmpSigLen[0];
        }
        finally
        {
            // The work buffers are released in finally.
            SBUtils.releaseArray(new byte[][]{derSigR});
            SBUtils.releaseArray(new byte[][]{derSigS});
            SBUtils.releaseArray(new byte[][]{destSig});
        }
    }

    /**
     * Reverse of encodeECDSASignature. It decodes DER into r and s work buffers sized from
     * sigRSize and sigSSize, copies them out only when both fit, and returns both decoded lengths
     * either way.
     */
    protected final void decodeECDSASignature(byte[] srcSignature, int signaturePos, int srcSize, byte[][] sigR, int sigRPos, int[] sigRSize, byte[][] sigS, int sigSPos, int[] sigSSize)
    {
        byte[] derSig = {};
        byte[] derSigR = {};
        byte[] derSigS = {};
        try
        {
            derSig = SBStrUtils.copy(srcSignature, signaturePos, srcSize);
            derSigR = (byte[]) system.fpc_setlength_dynarr_generic(derSigR, new byte[ sigRSize[0] ], false, true);
            derSigS = (byte[]) system.fpc_setlength_dynarr_generic(derSigS, new byte[ sigSSize[0] ], false, true);
            byte[][] derSigRRef = new byte[][]{derSigR};
            int[] tmpSigRSize = {sigRSize[0]};
            byte[][] derSigSRef = new byte[][]{derSigS};
            int[] tmpSigSSize = {sigSSize[0]};
            SBDSA.decodeSignature(derSig, derSigRRef, tmpSigRSize, derSigSRef, tmpSigSSize);
            derSigR = derSigRRef[0];
            derSigS = derSigSRef[0];
            if (sigRSize[0] >= tmpSigRSize[0] && sigSSize[0] >= tmpSigSSize[0])
            {
                SBUtils.sbMove(derSigR, 0, sigR[0], sigRPos, tmpSigRSize[0]);
                SBUtils.sbMove(derSigS, 0, sigS[0], sigSPos, tmpSigSSize[0]);
            }
            sigRSize[0] = tmpSigRSize[0];
            sigSSize[0] = tmpSigSSize[0];
        }
        finally
        {
            SBUtils.releaseArray(new byte[][]{derSigR});
            SBUtils.releaseArray(new byte[][]{derSigS});
            SBUtils.releaseArray(new byte[][]{derSig});
        }
    }

    @Override
    public TElCustomCryptoObject   cloneObject(TElCustomCryptoObject obj)
    {
        return null;
    }

    @Override
    public int listKeyContainers(TElStringList containerList, int cspType, int containerType, TElCPParameters cpParams)
    {
        return 0;
    }

    @Override
    public int listKeyContainers(TElStringList containerList, TElCPParameters cpParams)
    {
        return 0;
    }

    @Override
    public TElCustomCryptoObject   createObject(TElCPParameters cpParams)
    {
        return null;
    }

    @Override
    public TElCustomCryptoKeyContainer openKeyContainer(String containerName, TSBKeyContainerAccessMode accessMode, boolean randomKey, TElCPParameters cpParams)
    {
        return null;
    }

    @Override
    public void releaseObject(TElCustomCryptoObject[] obj)
    {
        
    }

    @Override
    public void deleteObject(TElCustomCryptoObject[] obj)
    {
        
    }

    /**
     * Delegates to the base class with this class as the reference type.
     */
    public static void setAsDefault__fpcvirtualclassmethod__(Class<? extends TElWin32CryptoProvider> aClass)
    {
        TElCustomCryptoProvider.doSetAsDefault(aClass, TElWin32CryptoProvider.class);
    }

    /**
     * Rethrows any throwable, checked ones included, without wrapping. T is inferred as an
     * unchecked type at the call site, so throw rethrow$(x) is accepted in methods that do not
     * declare the checked exception; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Method reference wrapper used by create(): invoke() calls the referenced method with no
     * arguments and casts the result.
     */
    private static final class __fpc_virtualclassmethod_pv_t214 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t214()
        {
        }

        public __fpc_virtualclassmethod_pv_t214(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public __fpc_virtualclassmethod_pv_t214(TMethod method)
        {
            super(method);
        }

        public final TElWin32CryptoProvider invoke()
        {
            return (TElWin32CryptoProvider) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * Same wrapper for the create overload that takes options.
     */
    private static final class __fpc_virtualclassmethod_pv_t224 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t224()
        {
        }

        public __fpc_virtualclassmethod_pv_t224(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public __fpc_virtualclassmethod_pv_t224(TMethod method)
        {
            super(method);
        }

        public final TElWin32CryptoProvider invoke(TElCustomCryptoProviderOptions aOptions)
        {
            return (TElWin32CryptoProvider) invokeObjectFunc(new Object[]{aOptions});
        }
    }
}
