package ObnoRix.Base;

/**
 * Crypto provider that answers from the entries in FProviderInfos. Keys and contexts it tracks
 * live in FKeys and FContexts, and both lists are changed only while holding the FLock write lock.
 */
public class TElWin32CryptoProvider extends TElCustomCryptoProvider
{
    static String decryptPKI$$134$BaseProvName = "Microsoft Base Cryptographic Provider v1.0";
    static String decryptPKI$$134$EnhProvName = "Microsoft Enhanced Cryptographic Provider v1.0";
    protected ArrayList FContexts;
    protected ArrayList FKeys;
    protected String FLastSigningError;
    protected int FLastSigningErrorCode;
    protected TElSharedResource FLock;
    protected boolean FNativeSizeCalculation;
    protected ArrayList FProviderInfos;
    protected boolean FTryEnhancedCryptoProvider;
    protected int FWindowHandle;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Frees every tracked key and then empties the list, both under the write lock. Any reference
     * to one of these keys held elsewhere is left pointing at a freed object.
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
            FKeys.clear();
        }
        finally
        {
            FLock.done();
        }
    }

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

    @Override
    public void init()
    {
        // The lists and the lock must exist before refreshProviderInfos runs at the end, because
        // that call fills FProviderInfos.
        FKeys = new ArrayList();
        FContexts = new ArrayList();
        FLock = new TElSharedResource();
        FTryEnhancedCryptoProvider = true;
        FNativeSizeCalculation = false;
        FWindowHandle = 0;
        FProviderInfos = new ArrayList();
        FLastSigningError = "";
        FLastSigningErrorCode = 0;
        refreshProviderInfos();
    }

    @Override
    public void deinit()
    {
        // Keys and contexts are cleared first, because clearKeys and clearContexts take FLock.
        // FLock is freed only after both.
        clearKeys();
        clearContexts();
        clearProviderInfos();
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

    @Override
    public boolean isAlgorithmSupported(int algorithm, int usage)
    {
        // Normalize first, so the category checks and the numeric comparisons below see the
        // canonical constant.
        algorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
        boolean hmacMode = false;
        boolean hmacSha1 = false;
        boolean sha1Suggested = false;
        TElWin32ProviderInfo pi;
        TElWin32CryptoProviderOptions __with1 = ((TElWin32CryptoProviderOptions) FOptions);
        boolean result = false;
        // A category switched off in the options makes the answer false before any provider is
        // consulted.
        if ((SBConstants.isSymmetricKeyAlgorithm(algorithm) && !(__with1.FUseForSymmetricKeyOperations)) || ((SBConstants.isHashAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm)) && !(__with1.FUseForHashingOperations)) || (SBConstants.isPublicKeyAlgorithm(algorithm) && !(__with1.FUseForPublicKeyOperations)))
            return result;
        if (SBConstants.isMACAlgorithm(algorithm))
        {
            hmacMode = true;
            // 29448 is HMAC-SHA1
            hmacSha1 = (algorithm == 29448);
            // From here on, a MAC is looked up by its underlying hash. HMAC support additionally
            // needs a provider that reports 29448.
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
                // In FIPS mode, a provider that is not FIPS compliant is skipped entirely.
                if ((__with1.FFIPSMode) && !(pi.FFIPSCompliant))
                    continue;
                // HMAC-SHA1 is accepted as soon as one provider reports it, without scanning that
                // provider's algorithm list.
                if (hmacMode && hmacSha1 && pi.isAlgorithmSupported(29448, 0, 0, __with1.FFIPSMode))
                    return true;
                int limit2 = pi.FSupportedAlgorithms.getCount() - 1;
                if (limit2 >= 0) 
                {
                    for (int j = 0; j <= limit2; j++)
                    {
                        if (((TElWin32AlgorithmInfo)( pi.FSupportedAlgorithms.getItem(j) )).FAlgorithm == algorithm)
                        {
                            // For any HMAC, having the hash alone is not enough; the same provider
                            // must also report 29448.
                            if (!hmacMode || pi.isAlgorithmSupported(29448, 0, 0, __with1.FFIPSMode))
                            {
                                if (!__with1.FFIPSMode || ((TElWin32AlgorithmInfo)( pi.FSupportedAlgorithms.getItem(j) )).FFIPSCompliant)
                                {
                                    result = true;
                                    break;
                                }
                            }
                        }
                        else if (sha1Suggested && SBConstants.isSymmetricKeyAlgorithm(((TElWin32AlgorithmInfo)( pi.FSupportedAlgorithms.getItem(j) )).FAlgorithm))
                        {
                            result = true;
                            break;
                        }
                    }
                }
                // Stops at the first provider that matches. With no providers, the result stays
                // false.
                if (result)
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean isAlgorithmSupported(byte[] oid, byte[] oidParams, int usage)
    {
        boolean result;
        // The OID is mapped with the second argument true, and oidParams is not used.
        result = isAlgorithmSupported(SBConstants.getAlgorithmByOID(oid, true), usage);
        return result;
    }

    @Override
    public boolean isOperationSupported(int operation, int algorithm, int flags,TElCustomCryptoKey key, TElCPParameters parameters)
    {
        boolean result = false;
        TElWin32CryptoProviderOptions __with1 = ((TElWin32CryptoProviderOptions) FOptions);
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
        // Runs only after the provider scan. A key not of type TElWin32CryptoKey turns a true
        // result into false, except for MAC algorithms.
        if (!(key == null))
        {
            if ((!(key instanceof TElWin32CryptoKey)) && !SBConstants.isMACAlgorithm(algorithm))
                result = false;
        }
        return result;
    }

    @Override
    public boolean isOperationSupported(int operation, byte[] oid, byte[] oidParams, int flags, TElCustomCryptoKey key, TElCPParameters parameters)
    {
        boolean result;
        // Flags are not forwarded; 0 is always passed, and oidParams is ignored.
        result = isOperationSupported(operation, SBConstants.getAlgorithmByOID(oid, true), 0, key, parameters);
        return result;
    }

    @Override
    public byte[] getAlgorithmProperty(int algorithm, int operation, byte[] name)
    {
        byte[] result;
        // Algorithms this provider does not support are answered by the crypto provider manager.
        // The operation is passed as the usage.
        if (!isAlgorithmSupported(algorithm, operation))
            result = returnCryptoProviderManager().getAlgorithmProperty(algorithm, operation, name);
        else
        {
            // An unknown property name, or no provider having algorithm info, yields an empty
            // array.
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
                        ai = providerInfo.getAlgorithmInfo(algorithm, operation, 0, false, 0);
                        if (!(ai == null))
                        {
                            if (SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)))
                                result = SBCryptoProvUtils.getBufferFromInteger(ai.FDefaultKeySize);
                            else if (SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)))
                                result = SBCryptoProvUtils.getBufferFromInteger(ai.FDefaultBlockSize);
                            else if (SBUtils.compareContent(name, TByteArrayConst.assign_2(SBCryptoProv.SB_ALGPROP_DIGEST_SIZE)))
                                result = SBCryptoProvUtils.getBufferFromInteger(ai.FBits);
                            // The first provider that has info for the algorithm decides the
                            // value.
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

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

            // Only default key size and block size are handled here; a digest size request returns
            // an empty array.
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

    @Override
    public TElCustomCryptoKey createKey(int algorithm, int flags, TElCPParameters parameters)
    {
        TElCustomCryptoKey result;
        TElWin32CryptoKey key;
        // Flags are checked as the usage, so for symmetric algorithms any flags of 3 or more are
        // rejected. Because the comparison is unsigned, flags = -1 is rejected too.
        if (!isAlgorithmSupported(algorithm, flags))
            throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
        key = new TElWin32CryptoKey(this);
        key.FAlgorithm = algorithm;
        result = key;
        // Keys are tracked only when StoreKeys is set. Untracked keys are not freed by clearKeys
        // in deinit.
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
     * Same as createKey by OID but without the support check, so an unsupported OID does not throw
     * here.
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

    @Override
    public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key)
    {
        TElCustomCryptoKey result = null;
        // Only keys this provider owns may be cloned; any other key throws 88070.
        if (!ownsObject(key))
            throw new EElWin32CryptoProviderError(88070, "Invalid key material");
        result = key.clone(null);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                // The indexOf guard keeps a clone that is already listed from being added a second
                // time.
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

    @Override
    public void releaseKey(TElCustomCryptoKey[] key)
    {
        int i;
        Object[] tempObj2 = new Object[1];
        // Keys owned by another provider are neither removed nor freed.
        if (ownsObject(key[0]))
        {
            FLock.waitToWrite();

            try
            {
                // Removing the key from the list before freeing it keeps clearKeys from freeing it
                // again later.
                i = FKeys.indexOf(key[0]);
                if (i >= 0)
                    FKeys.removeAt(i);
            }
            finally
            {
                FLock.done();
            }
			// The free happens outside the lock. key[0] receives whatever freeAndNil leaves in the
			// holder.
			tempObj2[0] = key[0];
			SBUtils.freeAndNil(tempObj2);
			key[0] = (((TElCustomCryptoKey)(tempObj2[0])));
        }
    }

    @Override
    public void deleteKey(TElCustomCryptoKey[] key)
    {
        // Always throws; keys cannot be deleted through this provider.
        throw new EElWin32CryptoProviderError(88066, "Feature not available");
    }

    /**
     * Maps an OID to a Win32 algorithm id, but only for the algorithms listed below. Any other OID
     * throws 88081. nestedVars is not read.
     */
    public static final byte[] $decryptKey$528$getWin32AlgorithmByOID($SBCryptoProvWin32$$_fpc_nestedvars$162 nestedVars, byte[] oid)
    {
        byte[] result;
        int algorithm;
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

    
}
