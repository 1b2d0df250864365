package ObnoRix.Base;
import org.freepascal.rtl.system;

public class TElWin32CryptoProvider extends TElCustomCryptoProvider {
    /**
     * The retry in decryptPKI runs only when the provider name equals this string exactly.
     */
    static String decryptPKI$$134$BaseProvName = "Microsoft Base Cryptographic Provider v1.0";
    static String decryptPKI$$134$EnhProvName = "Microsoft Enhanced Cryptographic Provider v1.0";
    protected String FLastSigningError;
    protected int FLastSigningErrorCode;
    protected boolean FTryEnhancedCryptoProvider;
    protected int FWindowHandle;

    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public TElCustomCryptoKeyContainer createKeyContainer(boolean open, String name, TSBKeyContainerAccessMode accessMode, TElCPParameters params) {
        // Key container operations always throw error 88066 on this provider.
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

    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public void randomInit(byte[] seedEntropy, int seedLength, int entropyBits, TElCPParameters params) {
        // Random-number operations always throw error 88067 on this provider.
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

    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public byte[] getProviderProp(byte[] id, byte[] defValue) {
        // Only the window-handle property is answered here, as the integer FWindowHandle encoded
        // into a buffer. Every other id goes to the base class.
        return SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_WINDOW_HANDLE)) ? SBCryptoProvUtils.getBufferFromInteger(FWindowHandle) : super.getProviderProp(id, defValue);
    }

    @Override // ObnoRix.Base.TElCustomCryptoProvider
    public void setProviderProp(byte[] id, byte[] value) {
        // Setting the window-handle property is ignored and never reaches the base class, so
        // FWindowHandle keeps its value.
        if (SBUtils.compareContent(id, TByteArrayConst.assign_2(SBCryptoProv.SB_PROVPROP_WINDOW_HANDLE))) {
            return;
        }
        super.setProviderProp(id, value);
    }

    /**
     * outlen[0] is the capacity available in output[0] from outoffset. On success it becomes the
     * plaintext length; if the buffer is too small, it becomes the required size. A context other
     * than TElWin32CryptoContext throws 88074, and all other failures return false.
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
                // The output capacity must be at least the modulus length in bytes, (bits - 1) / 8
                // + 1, or no provider is called. For example, 2048 bits gives 2047 >>> 3 = 255,
                // plus 1, so 256 bytes; 1025 bits gives 129.
                if ((winctx.FKey.getBits() - 1 >>> 3) + 1 <= outlen[0]) {
                    // CryptoAPI expects the ciphertext in reversed (little-endian) byte order
                    byte[] rev = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[inlen], false, true);
                    // For inlen 0, last is -1, so the loop is skipped and rev stays empty.
                    // Otherwise rev[i] = input[inlen - 1 - i], so input {1,2,3} becomes {3,2,1}.
                    int last = inlen - 1;
                    if (last >= 0) {
                        int idx = -1;
                        do {
                            idx++;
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
                        // The uncached lookup runs when caching is off or no provider has been
                        // cached on the key yet.
                        if (!((TElWin32CryptoProviderOptions) FOptions).FCacheKeyContexts
                                || ((TElWin32CryptoKey) winctx.FKey).FCachedProv == 0L) {
                            // property 2 is the key provider info of the certificate
                            JNI.Pointer nullPtr = JNI.Pointer.getNull();
                            int[] sizeRef = new int[1];
                            result = false;
                            sizeRef[0] = 0;
                            // This first call passes a null buffer and only sets sizeRef to the
                            // byte count the property needs. The second call below fills a buffer
                            // of that size.
                            SBWinCrypt.certGetCertificateContextProperty(certContext, 2, nullPtr, sizeRef);
                            int propSize = sizeRef[0];
                            JNI.Pointer propBuf = JNI.Pointer.getInstance(propSize);
                            int[] propSizeRef = {propSize};
                            boolean gotProp = SBWinCrypt.certGetCertificateContextProperty(certContext, 2, propBuf, propSizeRef);
                            if (gotProp) {
                                JNI.CRYPT_KEY_PROV_INFO keyProvInfo = new JNI.CRYPT_KEY_PROV_INFO();
                                keyProvInfo.deserialize(propBuf);
                                if (keyProvInfo.dwProvType == 0) {
                                    // CNG key storage provider
                                    if (SBCryptoProvWin32.cngCryptoProviderHandleManager()
                                            .openCNGStorageProvider(handle, keyProvInfo.pwszProvName, 0) == 0) {
                                        long providerHandle = handle.Value;
                                        long[] keyRef = {0L};
                                        int openStatus = SBWinCrypt.nCryptOpenKey(providerHandle, keyRef, keyProvInfo.pwszContainerName, 0,
                                                keyProvInfo.dwFlags);
                                        long cngKeyHandle = keyRef[0];
                                        if (openStatus != 0) {
                                            // If the key cannot be opened, the storage provider is
                                            // freed at once and result stays false, with no error
                                            // text recorded.
                                            SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(providerHandle);
                                        } else {
                                            ((TElWin32CryptoKey) winctx.FKey).setProvPINs(providerHandle);
                                            int maxLen = outlen[0];
                                            byte[] decrypted = (byte[]) system.fpc_setlength_dynarr_generic(outBuf, new byte[maxLen],
                                                    false, true);
                                            // As on the cached CNG path, NCryptDecrypt gets the
                                            // unreversed input starting at inoffset. Both native
                                            // buffers are freed in finally blocks even if the call
                                            // throws.
                                            JNI.Pointer pbInput = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input),
                                                    inoffset);
                                            int retVal;
                                            int cbResult;
                                            try {
                                                JNI.Pointer pbOutput = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(decrypted));
                                                try {
                                                    JNI.Pointer paddingInfo = JNI.Pointer.getNull();
                                                    // On entry this holds the capacity. On success it
                                                    // holds the real plaintext length, which is the only
                                                    // part copied to output.
                                                    int[] resultRef = {maxLen};
                                                    retVal = SBWinCrypt.nCryptDecrypt(cngKeyHandle, pbInput, inlen,
                                                            paddingInfo, pbOutput, maxLen, resultRef, 2);
                                                    cbResult = resultRef[0];
                                                } finally {
                                                    pbOutput.free();
                                                }
                                            } finally {
                                                pbInput.free();
                                            }
                                            // A nonzero value is a status code from NCryptDecrypt.
                                            // It is kept in the signing-error fields, which are
                                            // the provider's only record of the last native
                                            // failure.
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
                                            // Handles are released unless caching is on and
                                            // nothing is cached yet. In that case ownership passes
                                            // to the key, and later calls use the cached branch
                                            // further down instead of reopening the provider.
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
                                    // A non-empty container name set on the key overrides the one
                                    // in the certificate. A null or empty name falls back to the
                                    // certificate's key provider info.
                                    if ((userContName == null ? 0 : userContName.length()) != 0) {
                                        contName = ((TElWin32CryptoKey) winctx.FKey).FUserContName;
                                    } else {
                                        contName = keyProvInfo.pwszContainerName;
                                    }
                                    String userProvName = ((TElWin32CryptoKey) winctx.FKey).FUserProvName;
                                    String provName;
                                    // Provider names follow the same rule. The name chosen here
                                    // also decides whether the enhanced-provider retry below can
                                    // run.
                                    if ((userProvName == null ? 0 : userProvName.length()) != 0) {
                                        provName = ((TElWin32CryptoKey) winctx.FKey).FUserProvName;
                                    } else {
                                        provName = keyProvInfo.pwszProvName;
                                    }
                                    long[] provRef = new long[1];
                                    result = false;
                                    provRef[0] = 0L;
                                    boolean acquired = SBWinCrypt.cryptAcquireContext(provRef, contName, provName,
                                            keyProvInfo.dwProvType, keyProvInfo.dwFlags);
                                    long providerHandle = provRef[0];
                                    if (acquired) {
                                        ((TElWin32CryptoKey) winctx.FKey).setProvPINs(providerHandle);
                                        int keySpec = keyProvInfo.dwKeySpec;
                                        long[] keyRef = {0L};
                                        boolean gotKey = SBWinCrypt.cryptGetUserKey(providerHandle, keySpec, keyRef);
                                        userKey = keyRef[0];
                                        if (gotKey) {
                                            int len;
                                            if (rev != null) {
                                                len = rev.length;
                                            } else {
                                                len = 0;
                                            }
                                            // CryptDecrypt works in place, so a fresh native copy
                                            // of rev is passed. dataLen goes in as the ciphertext
                                            // length and comes back as the plaintext length.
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
                                        // With caching on, the provider handle is stored on the
                                        // key even if no key or plaintext was obtained from it.
                                        // Only the per-call key handle is destroyed.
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
                                        // The retry reuses the same container name, provider type
                                        // and flags, and changes only the provider name.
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
                                            // The enhanced provider handle follows the same
                                            // keep-or-release rule as the base one. When caching,
                                            // it replaces the cached provider.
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
                            // Every path through the uncached lookup ends here. It frees the
                            // property buffer and returns, so the cached branches below are
                            // reached only when a cached provider exists.
                            propBuf.free();
                            return result;
                        }
                        // Cached CryptoAPI provider. A fresh user key handle is fetched and
                        // destroyed on each call, while the provider handle stays owned by the
                        // key.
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
                            // If the user key cannot be obtained from the cached provider, false
                            // is returned without setting the error fields.
                            return false;
                        }
                        // Cached CNG key. The handle stays owned by the key and is not freed here.
                        int maxLen = outlen[0];
                        byte[] decrypted = (byte[]) system.fpc_setlength_dynarr_generic(outBuf, new byte[maxLen], false, true);
                        // CNG takes the ciphertext in its original order, so it gets input from
                        // inoffset rather than the reversed copy used by the CryptoAPI paths.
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
                        // Without a certificate, the key's own handles are used directly. They
                        // belong to the key, so only the temporary buffers are freed.
                        int len;
                        if (rev != null) {
                            len = rev.length;
                        } else {
                            len = 0;
                        }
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
                    result = true;
                } else {
                    // output buffer too small: report the required size
                    int required = (winctx.FKey.getBits() - 1 >>> 3) + 1;
                    result = false;
                    // The caller can retry with a buffer of this size. Nothing is decrypted on
                    // this path.
                    outlen[0] = required;
                }
            } else {
                // OAEP decryption is delegated. Single-element holders carry the buffer and length
                // in and copy any changes back to the caller.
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
     * Builds the context properties for OAEP decryption: the hash algorithm OID, the hash function
     * OID, the input-is-hash flag and the OAEP scheme. They come from the Win32 context in the
     * nested variables.
     */
    public static final void $decryptPKIOAEP$400$setupParams($SBCryptoProvWin32$$_fpc_nestedvars$135 vars) {
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(vars.WinCtx.FHashAlgorithm), (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(vars.WinCtx.FInputIsHash), (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), vars.WinCtx.FHashFuncOID, (byte) 0);
        vars.Pars.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_OAEP), (byte) 0);
    }
}
