package ObnoRix.Base;

import java.lang.reflect.InvocationTargetException;
import java.security.SignatureException;
import org.freepascal.rtl.system;

public class TElWin32CryptoProvider extends TElCustomCryptoProvider {
    protected String FLastSigningError;

    protected int FLastSigningErrorCode;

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
            // PSS signing is handed off before the error fields are reset, so this method leaves
            // FLastSigningError and FLastSigningErrorCode unchanged on that path.
            if (context.FUsePSS) {
                return signPKIPSS(context1, hash, hashOffset, hashSize, signature, signatureOffset, signatureSize);
            }
            FLastSigningError = "";
            FLastSigningErrorCode = 0;
            // Without the algorithm prefix, the input may be an ASN.1-encoded hash.
            // tryDecodeASN1EncodedHash returns the bare hash and can replace FHashAlgorithm
            // through seq. This must run before the switch below so that the switch sees the
            // decoded algorithm. Note that it changes the context itself.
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
                    hashAlgName = "";
                    break;
                default:
                    throw new EElWin32CryptoProviderError(88081, "Unsupported hash algorithm (%d)", context.FHashAlgorithm);
            }
            // Only the SHA-2 hashes need a second, AES-capable provider. This applies to CryptoAPI
            // keys only, since CNG keys never use it.
            boolean needAES = (context.FHashAlgorithm == 28932 || context.FHashAlgorithm == 28933 || context.FHashAlgorithm == 28934);
            // Without a certificate context, the key's own handles are used. These are never
            // released here, because needRelease stays false.
            if (certContext == null) {
                isCNG = ((TElWin32CryptoKey) context.FKey).isCNGKey();
                hProv = ((TElWin32CryptoKey) context.FKey).FProv;
                if (!needAES || isCNG) {
                    hAESProv = 0L;
                } else {
                    hAESProv = ((TElWin32CryptoKey) context.FKey).FCachedAESProv;
                    if (hAESProv == 0L) {
                        long[] prov = { hAESProv };
                        boolean acquired = ((TElWin32CryptoKey) context.FKey).acquireKeyContextAES(prov);
                        hAESProv = prov[0];
                        // A provider is put into the cache only when it was actually acquired.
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
                    dwAltKeySpec = 2;
                    dwKeySpec = 1;
                    hKey = 0L;
                }
            } else {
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
                    // The alternative key spec is always the other of the two, so the retry tries
                    // the key under the spec that was not used first.
                    dwAltKeySpec = ((dwKeySpec == 2) ? 1 : 2);
                    isCNG = ((TElWin32CryptoKey) context.FKey).cachedIsCNGKey();
                    hKey = ((TElWin32CryptoKey) context.FKey).FCachedCNGKeyHandle;
                } else {
                    // 2 = CERT_KEY_PROV_INFO_PROP_ID; the first call only queries the size
                    int[] propSize = { 0 };
                    // The return value is ignored. This call only fills propSize, which sizes the
                    // buffer for the real read.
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
                                // A non-empty user-set container or provider name overrides the
                                // one stored in the certificate. A null or empty name falls back
                                // to the certificate's.
                                String contName = ((userContName == null) ? 0 : userContName.length()) != 0 ? ((TElWin32CryptoKey) context.FKey).FUserContName : keyProvInfo.pwszContainerName;
                                String userProvName = ((TElWin32CryptoKey) context.FKey).FUserProvName;
                                String provName = ((userProvName == null) ? 0 : userProvName.length()) != 0 ? ((TElWin32CryptoKey) context.FKey).FUserProvName : keyProvInfo.pwszProvName;
                                long[] prov = { 0L };
                                boolean acquired = SBWinCrypt.cryptAcquireContext(prov, contName, provName, keyProvInfo.dwProvType, keyProvInfo.dwFlags);
                                hProv = prov[0];
                                // PINs are set, and the context is marked for release, only when
                                // it was acquired. Otherwise hProv stays 0 and the call ends in
                                // the failure path.
                                if (acquired) {
                                    ((TElWin32CryptoKey) context.FKey).setProvPINs(hProv);
                                    needRelease = true;
                                } else {
                                    needRelease = false;
                                }
                                if (!needAES) {
                                    hAESProv = 0L;
                                } else {
                                    // 24 = PROV_RSA_AES
                                    long[] aesprov = { 0L };
                                    // The result is not checked. hAESProv stays 0 on failure, and
                                    // later code then treats the AES provider as absent.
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
                                if (openStatus == 0) {
                                    ((TElWin32CryptoKey) context.FKey).setProvPINs(hProv);
                                    isCNG = true;
                                    hAESProv = 0L;
                                    dwKeySpec = 0;
                                    dwAltKeySpec = 0;
                                    needRelease = true;
                                } else {
                                    // The storage provider is freed when the key cannot be opened,
                                    // since needRelease is false and the finally block would not
                                    // free it.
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
                            hAESProv = 0L;
                            hProv = 0L;
                            dwKeySpec = 0;
                            dwAltKeySpec = 0;
                            isCNG = false;
                            hKey = 0L;
                            needRelease = false;
                        }
                    } finally {
                        // Freed on every path, including when the property read fails.
                        ptr.free();
                    }
                }
            }
            // hProv is 0 whenever no key context could be obtained. That case skips signing and
            // returns false.
            if (hProv != 0L) {
                boolean result;
                try {
                    if (!isCNG) {
                        long[] hash1 = { 0L };
                        boolean created = SBWinCrypt.cryptCreateHash(hProv, globalHashAlgID, 0L, 0, hash1);
                        // If the key's own provider cannot create the hash, creation is retried on
                        // the AES provider.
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
                                    // Keep the caller's buffer size, because trySignHash
                                    // overwrites signatureSize and the retry needs the original
                                    // capacity back.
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
                            // The hash object is destroyed even when setting the hash value
                            // failed.
                            SBWinCrypt.cryptDestroyHash(hash1[0]);
                        }
                    } else {
                        int cngAlgo = context.getAlgorithm();
                        // CNG padding flags, used for RSA keys only
                        int padFlags;
                        // With the prefix, the flag value 2 goes with a PKCS#1 padding info that
                        // names the hash. Without the prefix, no padding info is passed.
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
                                    // The first call passes no output buffer and only reports the
                                    // size needed. The second call gets the smaller of that size
                                    // and the caller's capacity. For example, a capacity of 512
                                    // with 256 needed passes 256.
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
                                // The first encode runs with an empty buffer and size 0 only to
                                // learn the encoded length. The buffer is then sized to that
                                // length and the encode is run again.
                                signatureSize[0] = 0;
                                byte[] xPtr = signature[0];
                                byte[] yPtr = signature[0];
                                int yOffset = signatureOffset + xSize;
                                byte[][] temp = new byte[1][];
                                system.fpc_initialize_array_dynarr(temp, 0);
                                temp[0] = NULLARRAY;
                                int[] tempSize = { signatureSize[0] };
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
                                // The encoding goes to a separate buffer because r and s are read
                                // from signature[0]. The result is then copied over them, so the
                                // caller's buffer must hold the encoded form, which is longer than
                                // r||s.
                                SBUtils.sbMove(sigX, 0, signature[0], signatureOffset, signatureSize[0]);
                            } else {
                                signatureSize[0] = written;
                            }
                            result = true;
                        } else {
                            FLastSigningErrorCode = cngStatus;
                            FLastSigningError = SBStrUtils.format("Win32 error: %d", new Object[] { Integer.valueOf(cngStatus) });
                            result = false;
                        }
                    }
                } finally {
                    // Caching happens only when caching is enabled, no provider is cached yet, and
                    // this call acquired the provider itself. In every other case, what was
                    // acquired here is released now. A provider taken from the cache has
                    // needRelease false and stays open.
                    if (!((TElWin32CryptoProviderOptions) FOptions).FCacheKeyContexts || ((TElWin32CryptoKey) context.FKey).FCachedProv != 0L || !needRelease) {
                        if (needRelease)
                            if (!isCNG) {
                                if (hProv != 0L)
                                    SBWinCrypt.cryptReleaseContext(hProv, 0);
                            } else {
                                // For CNG, the key handle is freed before the storage provider it
                                // came from.
                                SBWinCrypt.nCryptFreeObject(hKey);
                                SBCryptoProvWin32.cngCryptoProviderHandleManager().freeCNGStorageProvider(hProv);
                            }
                        // With caching on, the AES provider is kept on the key instead of being
                        // released.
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
            // Reached only when no key context was acquired. The AES provider is released and
            // false is returned with a fixed message.
            if (hAESProv != 0L)
                SBWinCrypt.cryptReleaseContext(hAESProv, 0);
            FLastSigningError = "Failed to acquire key context";
            return false;
        } catch (Throwable ex) {
            // Every throwable, checked ones included, is passed on through rethrow$.
            throw rethrow$(ex);
        }
    }
}
