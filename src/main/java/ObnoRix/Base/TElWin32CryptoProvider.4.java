package ObnoRix.Base;

import java.lang.reflect.InvocationTargetException;
import java.security.SignatureException;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Crypto provider backed by the provider handles in FProviderInfos. FLock guards FContexts.
 * FNativeSizeCalculation chooses how signFinal sizes a signature, and FLastSigningError with its
 * code feeds the signing failure message.
 */
public class TElWin32CryptoProvider extends TElCustomCryptoProvider {
    protected ArrayList FProviderInfos;
    protected ArrayList FContexts;
    protected TElSharedResource FLock;
    protected boolean FNativeSizeCalculation;
    protected String FLastSigningError;
    protected int FLastSigningErrorCode;

    /**
     * Finishes a decryption from the bytes spooled on the context. function is dereferenced at
     * once, so a null progress function raises NullPointerException, and any context that is not a
     * TElWin32CryptoContext is rejected.
     */
    @Override
    public void decryptFinal(TElCustomCryptoContext context, byte[][] output,
                             int offset, int[] len, TElCPParameters parameters,
                             TSBProgressFunc function, TObject arg) {
        function.fpcDeepCopy(new TSBProgressFunc());
        final byte[] BytesDynArray = {};
        if (context instanceof TElWin32CryptoContext) {
            TElWin32CryptoContext ctx = (TElWin32CryptoContext) context;
            switch (ctx.FContextType.fpcOrdinal()) {
                case 2: {
                    int spoolLen = ctx.FSpool != null ? ctx.FSpool.length : 0;
                    byte[][] outBuf = {BytesDynArray};
                    int[] outBufLen = {0};
                    boolean result = decryptPKI(ctx, ctx.FSpool, 0, spoolLen, outBuf, 0, outBufLen);
                    int size = outBufLen[0];
                    // An empty or null output[0] turns this call into a size query. The first
                    // decryptPKI call, with an empty buffer, only measures the result, and the
                    // real decryption runs only once the caller supplies a buffer.
                    if ((output[0] != null ? output[0].length : 0) != 0) {
                        if (len[0] < size)
                            throw new EElWin32CryptoProviderError(88080, "Buffer too small");

                        result = decryptPKI(ctx, ctx.FSpool, 0, spoolLen, output, offset, len);
                        if (!result)
                            throw new EElWin32CryptoProviderError(88112, "Decryption failed");

                    } else {
                        // Zero is reported as 1 because an empty output buffer always means a size
                        // query. A caller that allocated zero bytes would only get another size
                        // query back.
                        len[0] = size;
                        if (len[0] == 0)
                            len[0] = 1;
                    }
                }
                break;

                default: {
                    // Without a key of this provider holding a nonzero handle there is nothing to
                    // finish, and the result length is 0 rather than an error.
                    if (!(ctx.FKey instanceof TElWin32CryptoKey) || ((TElWin32CryptoKey) ctx.FKey).FHandle == 0) {
                        len[0] = 0;
                        break;
                    }

                    int spoolLen = ctx.FSpool != null ? ctx.FSpool.length : 0;
                    // Here a nonzero len[0], not the buffer, selects the real call. With len[0] at
                    // 0, the spool length is reported as an upper bound because the padding has
                    // not been stripped yet.
                    if (len[0] != 0) {
                        if (spoolLen <= 0) {
                            len[0] = 0;
                            break;
                        }

                        // the last byte gives the padding length; every padding byte must hold it
                        int pad = ctx.FSpool[spoolLen - 1] & 0xff;
                        // Rejecting a pad larger than spoolLen keeps the check loop inside the
                        // spool. The loop's lowest index is spoolLen - pad, which is then at least
                        // 0.
                        if (spoolLen < pad)
                            throw new EElWin32CryptoProviderError(88078, "Invalid symmetric cipher padding");

                        for (int i = 0; i <= pad - 1; i++) {
                            if ((ctx.FSpool[spoolLen - i - 1] & 0xff) != pad)
                                throw new EElWin32CryptoProviderError(88078, "Invalid symmetric cipher padding");

                        }
                        // For a 16-byte spool ending in four bytes of value 4, pad is 4 and 12
                        // bytes are copied out. output[0] must hold len[0] bytes from offset.
                        len[0] = spoolLen - pad;
                        SBUtils.sbMove(ctx.FSpool, 0, output[0], offset, len[0]);
                    } else {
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
     * Finishes a signature for context type 2 and writes it to output[0] from offset, or only
     * reports its size. Other context types do nothing.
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
                    // The sign source is built only once. It comes from the finished hash context,
                    // from the raw spool when the input already is a hash, or is empty when there
                    // is neither.
                    if ((ctx.FSignSource != null ? ctx.FSignSource.length : 0) == 0) {
                        if (!ctx.FInputIsHash) {
                            if (ctx.FHashContext == null) {
                                ctx.FSignSource = SBUtils.cloneArray(SBUtils.emptyArray());
                            } else {
                                byte[] bhash = ctx.FHashContext.getCryptoProvider().hashFinal(ctx.FHashContext, null, new TSBProgressFunc(), null);
                                // The hash is finished before the release because releasing frees
                                // the context. The slot written back by releaseCryptoContext then
                                // replaces FHashContext, so later calls do not reach the freed
                                // object.
                                if (ctx.FHashContext.getCryptoProvider() != null) {
                                    TElCustomCryptoContext[] LocalCtx0Tmp = {ctx.FHashContext};
                                    ctx.FHashContext.getCryptoProvider().releaseCryptoContext(LocalCtx0Tmp);
                                    ctx.FHashContext = LocalCtx0Tmp[0];
                                }
                                ctx.FSignSource = SBUtils.cloneArray(bhash);
                            }
                        } else {
                            ctx.FSignSource = SBUtils.cloneArray(ctx.FSpool);
                        }
                    }
                    int signSourceLen = ctx.FSignSource != null ? ctx.FSignSource.length : 0;
                    int esize;
                    // Without native calculation the size is a fixed maximum, 16 bytes larger for
                    // algorithm 29698. With it, signPKI runs once into an empty buffer just to
                    // measure the result, so every real signature costs two signing calls.
                    if (!FNativeSizeCalculation) {
                        esize = SBCryptoProvWin32.SB_MAX_OPRESULT_SIZE;
                        if (context.getAlgorithm() == 29698)
                            esize = esize + 0x10;

                    } else {
                        byte[][] bsn = {BytesDynArray};
                        int[] ln = {0};
                        signPKI(ctx, ctx.FSignSource, 0, signSourceLen, bsn, 0, ln);
                        esize = ln[0];
                    }
                    if ((output[0] != null ? output[0].length : 0) != 0) {
                        // The check is against the estimate, so a buffer smaller than esize is
                        // refused even when the actual signature would fit.
                        if (len[0] < esize)
                            throw new EElWin32CryptoProviderError(88080, "Buffer too small");

                        boolean res = signPKI(ctx, ctx.FSignSource, 0, signSourceLen, output, offset, len);
                        if (!res)
                            throw new EElWin32CryptoProviderError(88113, FLastSigningErrorCode, "Signing failed: %s", FLastSigningError);

                    } else {
                        // As in decryptFinal, 1 stands in for 0 so that the caller's next call
                        // carries a non-empty buffer and does not become another size query.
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
     * Returns the verification result for the context's sign source and signature, computed on the
     * first call and cached after that.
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
                    // The outcome is cached on the context, so a repeated call returns the same
                    // value without verifying again. The hash context has already been released by
                    // then.
                    if (!ctx.FOperationDone) {
                        if ((ctx.FSignSource != null ? ctx.FSignSource.length : 0) == 0) {
                            if (!ctx.FInputIsHash) {
                                if (ctx.FHashContext == null) {
                                    ctx.FSignSource = SBUtils.cloneArray(SBUtils.emptyArray());
                                } else {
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
                    // Other context types return 3 without verifying anything.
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
     * Creates a hash or MAC context for the algorithm on the first provider that supports it, and
     * stores the created handles on the context.
     */
    @Override
    public TElCustomCryptoContext hashInit(int hashOID, TElCustomCryptoKey key,
                                           TElCPParameters parameters,
                                           TSBProgressFunc function, TObject arg) {
        try {
            function.fpcDeepCopy(new TSBProgressFunc());
            final byte[] BytesDynArray = {};

            if (!isOperationSupported(7, hashOID, 0, key, parameters))
                throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

            TElWin32AlgorithmInfo algInfo = null;
            long provHandle = 0;
            int lastInfo = FProviderInfos.getCount() - 1;
            // The first provider info that offers the algorithm under the current FIPS mode wins,
            // so the order of FProviderInfos decides which provider hashes.
            for (int i = 0; i <= lastInfo; i++) {
                algInfo = ((TElWin32ProviderInfo) (FProviderInfos.getItem(i))).getAlgorithmInfo(hashOID, 0,
                        7, ((TElWin32CryptoProviderOptions) getOptions()).FFIPSMode, 0);
                if (algInfo != null) {
                    provHandle = ((TElWin32ProviderInfo) (FProviderInfos.getItem(i))).FProvHandle;
                    break;
                }
            }
            if (provHandle == 0)
                throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

            TElWin32CryptoContext newCtx = new TElWin32CryptoContext(hashOID, 0, key, TSBWin32CryptoContextOperation.ccoHash, this, parameters);
            TElWin32CryptoContext ctx = newCtx;
            TElWin32CryptoContext Result = ctx;
            // The write lock covers registering the context in FContexts and creating its handles.
            // Contexts are stored only when the StoreKeys option is on, and releaseCryptoContext
            // copes with either case.
            FLock.waitToWrite();
            try {
                if (FOptions.getStoreKeys())
                    FContexts.add_2(ctx);

                if (!SBConstants.isMACAlgorithm(hashOID)) {
                    long hashHandle;
                    // For this combined algorithm, two hash objects are created on the same
                    // provider. hashUpdate feeds both of them the same bytes, and hashFinal
                    // appends the second value after the first.
                    if (algInfo.FAlgorithm == 28939) {
                        // combined digest: a second hash runs alongside the first one
                        boolean result;
                        {
                            long[] LocalHashHandle11Tmp = {0};
                            result = SBWinCrypt.cryptCreateHash(provHandle, 32771, 0, 0, LocalHashHandle11Tmp);
                            hashHandle = LocalHashHandle11Tmp[0];
                        }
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
                    // The key length is written little-endian, so a 20-byte key gives 20, 0, 0, 0
                    // in bytes 8 to 11.
                    keyBlob[8] = (byte) ((keyLen & 0xff) & 0xff);
                    keyBlob[9] = (byte) ((keyLen >>> 8 & 0xff) & 0xff);
                    keyBlob[10] = (byte) ((keyLen >>> 16 & 0xff) & 0xff);
                    keyBlob[11] = (byte) ((keyLen >>> 24 & 0xff) & 0xff);
                    SBUtils.sbMove(key.getValue(), 0, keyBlob, 12, keyLen);
                    long hmacHandle;
                    long keyHandle;
                    boolean dummy;
                    {
                        keyPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(keyBlob));
                        try {

                            {
                                long[] LocalKeyHandle0Tmp = {0};
                                dummy = SBWinCrypt.cryptImportKey(provHandle, keyPtr, keyBlob != null ? keyBlob.length : 0, 0, 256, LocalKeyHandle0Tmp);
                                keyHandle = LocalKeyHandle0Tmp[0];
                            }
                        } finally {
                            // The native copy of the blob is freed in finally, also when the
                            // import throws.
                            keyPtr.free();
                        }
                    }
                    int lastError;
                    if (!dummy) {
                        {
                            lastError = SBWinCrypt.getLastError();
                            throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
                        }
                    }

                    {
                        long[] LocalHashHandle10Tmp = {0};
                        dummy = SBWinCrypt.cryptCreateHash(provHandle, 32777, keyHandle, 0, LocalHashHandle10Tmp);
                        hmacHandle = LocalHashHandle10Tmp[0];
                    }
                    if (!dummy) {
                        {
                            lastError = SBWinCrypt.getLastError();
                            throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
                        }
                    }
                    JNI.HMAC_INFO hmacInfo = new JNI.HMAC_INFO();
                    hmacInfo.HashAlgid = algInfo.FWin32Algorithm;
                    hmacInfo.cbInnerString = 0;
                    hmacInfo.cbOuterString = 0;
                    hmacInfo.pbInnerString = new byte[0];
                    hmacInfo.pbOuterString = new byte[0];
                    // The HMAC parameters are set before the context is returned, so they are in
                    // place before hashUpdate feeds any data.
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
            throw rethrow$(thrown);
        }
    }

    @Override
    public TElCustomCryptoContext hashInit(byte[] hashOID, byte[] params,
                                           TElCustomCryptoKey key,
                                           TElCPParameters parameters,
                                           TSBProgressFunc function, TObject arg) {
        TSBProgressFunc f = new TSBProgressFunc();
        // The progress function is copied into f, which is handed on to the other hashInit
        // overload.
        function.fpcDeepCopy(f);

        int algo = SBConstants.getHashAlgorithmByOID(hashOID);
        // 32767 marks an OID with no known hash algorithm, and the message carries the OID as
        // text.
        if (algo == 32767)
            throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(hashOID));

        return hashInit(algo, key, parameters, f, arg);
    }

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
                // The pointer starts at offset, and length bytes from there are hashed.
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

            // The extra hash gets exactly the same bytes as the main one. If it fails, the main
            // hash has already taken this block.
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
     * Returns the hash value, or two values back to back when an extra hash handle is set.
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
            // The size comes back as a 4-byte little-endian integer, so bytes 20, 0, 0, 0 give a
            // 20-byte result.
            int size = ((int) (buf[1] & 0xff) << 8) | ((int) (buf[0] & 0xff)) |
                    ((int) (buf[2] & 0xff) << 16) | ((int) (buf[3] & 0xff) << 24);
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
            if (!dummy) {
                lastError = SBWinCrypt.getLastError();
                throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
            }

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
                // With a 16-byte first value and a 20-byte second one, Result grows to 36 bytes
                // and the second value is written from offset 16.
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

    @Override
    public void releaseCryptoContext(TElCustomCryptoContext[] context) {

        {
            // Only contexts of this class that were created by this provider are accepted.
            if (!(context[0] instanceof TElWin32CryptoContext) || context[0].getCryptoProvider() != this)
                throw new EElWin32CryptoProviderError(88074, "Invalid context");

            FLock.waitToWrite();
            try {
                // A context that was never stored, because StoreKeys was off, is not found here
                // and is still freed.
                int idx = FContexts.indexOf(context[0]);
                if (idx >= 0)
                    FContexts.removeAt(idx);

            } finally {
                FLock.done();
            }

            {
                // The context is freed outside the lock, and the caller's slot in context[0] is
                // updated with whatever freeAndNil leaves.
                Object[] LocalCtx0Tmp = {context[0]};
                SBUtils.freeAndNil(LocalCtx0Tmp);
                context[0] = (TElCustomCryptoContext) LocalCtx0Tmp[0];
            }
        }
    }
}
