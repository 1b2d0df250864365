/*
 * Exposes a key and algorithm as a crypto context backed by native CryptoAPI handles that
 * SBWinCrypt reaches. Both full constructors store their arguments and defaults, then call init.
 * init sorts the algorithm into a context type, applies any parameters through setContextProp, and
 * then calls prepareOperation. That step may open a helper hash context from another provider and
 * duplicates the key's handle. Later settings are read and written by property OID, several plain
 * setters refuse changes, cloning always throws, and Destroy releases the hash context and every
 * native handle the context holds.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

class TElWin32CryptoContext extends TElCustomCryptoContext
{
    /**
     * Set once in init from the algorithm; setPadding, setContextProp and prepareOperation all
     * branch on it.
     */
    protected TSBWin32CryptoContextType FContextType;
    /**
     * Helper hash context that prepareOperation opens for operations with ordinal 5 or 6, unless
     * the input is already a hash; Destroy hands it back to its own provider.
     */
    protected TElCustomCryptoContext FHashContext;
    protected byte[] FHashFuncOID;
    protected boolean FInputIsHash;
    protected byte[] FSignSource;
    protected byte[] FSignature;
    protected TElCustomCryptoKey FKey;
    protected int FAlgorithm;
    protected TSBWin32CryptoContextOperation FOperation;
    protected boolean FUseOAEP;
    protected boolean FUsePSS;
    /**
     * Native handles where 0 means none; Destroy frees each nonzero hash and key handle.
     */
    protected long FProvHandle;
    protected long FHashHandle;
    protected long FExtraHashHandle;
    /**
     * A duplicate of the caller key's handle made in prepareOperation, so this context owns and
     * destroys its own copy and leaves the key's handle open.
     */
    protected long FKeyHandle;
    protected int FHashAlgorithm;
    protected byte[] FSpool;
    protected byte[] FOtherSpool;
    protected boolean FOperationDone;
    protected int FOperationResult;
    /**
     * 1 stands for PKCS5 padding and 0 for none, as setContextProp maps them.
     */
    protected int FPadding;
    protected boolean FUseAlgorithmPrefix;
    protected boolean FSecCriticalDisposed;
    protected boolean FPlainECDSA;

    static
    {
        // The helper is empty, so loading the class runs no setup.
        fpc_init_typed_consts_helper();
    }

    public TElWin32CryptoContext(
        int algorithm,
        int keySize,
        TElCustomCryptoKey key,
        TSBWin32CryptoContextOperation operation,
        TElCustomCryptoProvider provider,
        TElCPParameters parameters)
    {
        FKey = key;
        FAlgorithm = algorithm;
        FOperation = operation;
        FProvider = provider;
        FUseOAEP = false;
        FUsePSS = false;
        FProvHandle = 0;
        FHashHandle = 0;
        FExtraHashHandle = 0;
        FKeyHandle = 0;
        FHashAlgorithm = 28929;
        FSpool = new byte[0];
        FOtherSpool = new byte[0];
        FOperationDone = false;
        FOperationResult = 3;
        FPadding = 1;
        FUseAlgorithmPrefix = true;
        FSecCriticalDisposed = false;
        FPlainECDSA = false;

        // Must come after the fields above, since setContextProp and prepareOperation read
        // FContextType, FHashAlgorithm and FKey.
        init(parameters);
    }
    public TElWin32CryptoContext(
        byte[] algOID,
        byte[] hashFuncOID,
        int keySize,
        TElCustomCryptoKey key,
        TSBWin32CryptoContextOperation operation,
        TElCustomCryptoProvider provider,
        TElCPParameters parameters)
    {
        // Only the algorithm OID is used; it is mapped to the same numeric algorithm the other
        // constructor takes directly.
        int algorithm = SBConstants.getAlgorithmByOID(algOID, true);
        FKey = key;
        FAlgorithm = algorithm;
        FOperation = operation;
        FProvider = provider;
        FUseOAEP = false;
        FUsePSS = false;
        FProvHandle = 0;
        FHashHandle = 0;
        FExtraHashHandle = 0;
        FKeyHandle = 0;
        FHashAlgorithm = 28929;
        FSpool = new byte[0];
        FOtherSpool = new byte[0];
        FOperationDone = false;
        FOperationResult = 3;
        FPadding = 1;
        FUseAlgorithmPrefix = true;
        FSecCriticalDisposed = false;
        FPlainECDSA = false;

        init(parameters);
    }
    @Override
	public void Destroy()
    {
        // The context is passed in a one-element array so the provider can replace or clear the
        // reference, and the result is written back to FHashContext.
        if (FHashContext != null && FHashContext.getCryptoProvider() != null)
        {
            TElCustomCryptoProvider cp = FHashContext.getCryptoProvider();
            TElCustomCryptoContext[] t = new TElCustomCryptoContext[1];
            t[0] = FHashContext;
            cp.releaseCryptoContext(t);
            FHashContext = t[0];
        }
        if (FHashHandle != 0)
            SBWinCrypt.cryptDestroyHash(FHashHandle);
        if (FExtraHashHandle != 0)
            SBWinCrypt.cryptDestroyHash(FExtraHashHandle);
        if (FKeyHandle != 0)
            SBWinCrypt.cryptDestroyKey(FKeyHandle);
        // Native handles are freed before the superclass runs its own teardown.
        super.Destroy();
    }

    protected final void init(TElCPParameters parameters)
    {
        // Public-key checks come first, so an algorithm that matches several tests takes the first
        // matching type.
        if (SBConstants.isPublicKeyAlgorithm(FAlgorithm))
        {
            FContextType = TSBWin32CryptoContextType.cctPKICrypto;
        }

        else if (SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
        {
            FContextType = TSBWin32CryptoContextType.cctSymCrypto;
        }

        else if (SBConstants.isHashAlgorithm(FAlgorithm) || SBConstants.isMACAlgorithm(FAlgorithm))
        {
            FContextType = TSBWin32CryptoContextType.cctHash;
        }
        else
        {
            FContextType = TSBWin32CryptoContextType.cctUndefined;
        }

        // The context type is already set here, because a padding-type parameter throws unless the
        // context is symmetric.
        if (parameters != null)
        {
            int i0 = -1;
            int i00 = parameters.getCount() - 1;
            if (i00 >= 0)
            {
				// The counter starts at -1 and is raised before each use, so the loop visits
				// indices 0 through getCount()-1; with three parameters it applies 0, 1 and 2, and
				// with none it never runs.
				int i = i0;
                do
				{
					i++;
                    setContextProp(parameters.getOID(i), parameters.getValue(i));
				} while (!(i00 <= i));
            }
        }

        FHashContext = null;
        // Runs after the parameters, so a hash algorithm or input-is-hash flag given in them
        // decides whether and how the hash context is opened.
        prepareOperation();
    }



    protected final void prepareOperation()
    {
        // only the operations with ordinals 5 and 6 need a separate hash context
        int operationOrdinal = FOperation.fpcOrdinal();
        if (operationOrdinal >= 5 && operationOrdinal <= 6 && !FInputIsHash)
        {
            // Picks a provider for FHashAlgorithm through the manager and starts hashing with it;
            // the default is the value set in the constructor.
            FHashContext = ((TElWin32CryptoProvider )FProvider).returnCryptoProviderManager().getSuitableProvider(7, FHashAlgorithm, 0, null, null).hashInit(FHashAlgorithm,  null,  null, (TSBProgressFunc) new TSBProgressFunc(), null);
        }


        if (FContextType == TSBWin32CryptoContextType.cctSymCrypto || FContextType == TSBWin32CryptoContextType.cctPKICrypto)
        {
            // Only a Win32 key with a live handle is duplicated; any other key leaves FKeyHandle
            // at 0.
            if (FKey != null && FKey instanceof TElWin32CryptoKey && ((TElWin32CryptoKey )FKey).FHandle != 0)
            {
                long[] dupKeyHandle= new long[1];
                boolean res = SBWinCrypt.cryptDuplicateKey(((TElWin32CryptoKey )FKey).FHandle, 0, 0, dupKeyHandle);
                long newKeyHandle = dupKeyHandle[0];
                if (!res)
                {
                    int lastError = SBWinCrypt.getLastError();
                    // On failure the native error code from getLastError is carried in the
                    // exception, and FKeyHandle stays 0.
                    throw new EElWin32CryptoProviderError(88265, lastError, "Win32 error: %d", lastError);
                }
                FKeyHandle = newKeyHandle;
            }
        }
    }


    @Override
    public int getAlgorithm()
    {
        return FAlgorithm;
    }
    @Override
    public int getAlgorithmClass()
    {
        // The provider, not this context, maps the algorithm to its class.
        return FProvider.getAlgorithmClass(FAlgorithm);
    }
    @Override
    public long estimateOutputSize(long AInputSize)
    {
        // XXX do it better
        return 256 + SBCryptoProvWin32.SB_MAX_OPRESULT_SIZE;
    }
    @Override
    public int getKeySize()
    {
        // With no key the size is reported as 0.
        return (FKey == null) ? 0 : FKey.getBits();
    }

    @Override
    public void setKeySize(int Value)
    {
        throw new EElWin32CryptoProviderError(88091, "Cannot modify read-only property");
    }

    @Override
    public int getBlockSize()
    {
        int result = 0;
        byte[] blockSzVal = new byte[0];
        int blockSzSize = 4;
        // Without a Win32 key that has a live handle, the result stays 0.
        if (FKey instanceof TElWin32CryptoKey && ((TElWin32CryptoKey )FKey).FHandle != 0)
        {
            blockSzVal = (byte[]) system.fpc_setlength_dynarr_generic(blockSzVal, new byte[4], false, true);
            JNI.Pointer pointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(blockSzVal));
            int[] blockSzValSz = new int[1]; blockSzValSz[0] = blockSzSize;
            // 8 = KP_BLOCKLEN, block length in bits
            if (SBWinCrypt.cryptGetKeyParam(((TElWin32CryptoKey )FKey).FHandle, 8, pointer, blockSzValSz, 0))
            {
                // The four bytes are combined little-endian and shifted right by 3 to turn bits
                // into bytes; a 128-bit block (0x80, 0, 0, 0) gives 16.
                result = ((blockSzVal[0] & 0xff) |
                ((blockSzVal[1] & 0xff) << 8) |
                ((blockSzVal[2] & 0xff) << 16) |
                ((blockSzVal[3] & 0xff) << 24)) >>> 3;
            }
            // Freed whether or not the query succeeded.
            pointer.free();
        }
        return result;
    }

    @Override
    public void setBlockSize(int Value)
    {
        throw new EElWin32CryptoProviderError(88091, "Cannot modify read-only property");
    }

    @Override
    public int getDigestSize()
    {
        throw new EElWin32CryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void setDigestSize(int Value)
    {
        throw new EElWin32CryptoProviderError(88066, "Feature not available");
    }

    @Override
    public int getMode()
    {
        // The mode is always reported as 0 and cannot be changed.
        return 0;
    }

    @Override
    public void setMode(int Value)
    {
        throw new EElWin32CryptoProviderError(88091, "Cannot modify read-only property");
    }

    @Override
    public int getPadding()
    {
        return FPadding;
    }

    @Override
    public void setPadding(int Value)
    {
        // Padding can only be changed on a symmetric cipher context.
        if (FContextType != TSBWin32CryptoContextType.cctSymCrypto)
            throw new EElWin32CryptoProviderError(88074, "Not a symmetric cipher context");
        FPadding = Value;
    }

    @Override
    public byte[] getContextProp(byte[] propOID, byte[] value)
    {
        // Any OID not matched below returns the passed-in value unchanged.
        if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)))
            value = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)))
        {
            value = SBConstants.getOIDByAlgorithm(FHashAlgorithm);
        }
        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)))
            value = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)))
            value = SBUtils.cloneArray(FHashFuncOID);
        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME)))
        {
            // OAEP is tested before PSS, though setContextProp never sets both at once; with
            // neither set the scheme reads as PKCS1.
            if (FUseOAEP)
                value = TByteArrayConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_OAEP);
            else if (FUsePSS)
                value = TByteArrayConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_PSS);
            else value = TByteArrayConst.assign(SBCryptoProvWin32.SB_ALGSCHEME_PKCS1);
        }
        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA)))
            value = SBCryptoProvUtils.getBufferFromBool(FPlainECDSA);
        return value;
    }

    @Override
    public void setContextProp(byte[] propOID, byte[] value)
    {
        if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)))
        {
            // A null or empty value leaves the current hash algorithm in place.
            if ((value != null ? value.length : 0) > 0)
                FHashAlgorithm = SBConstants.getAlgorithmByOID(value, false);
        }

        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)))
            FInputIsHash = SBCryptoProvUtils.getBoolFromBuffer(value, false);
        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)))
            FHashFuncOID = SBUtils.cloneArray(value);
        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)))
            FUseAlgorithmPrefix = SBCryptoProvUtils.getBoolFromBuffer(value, false);
        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_PADDING_TYPE)))
        {
            if (FContextType != TSBWin32CryptoContextType.cctSymCrypto)
                throw new EElWin32CryptoProviderError(88074, "Not a symmetric cipher context");
            // PKCS5 maps to padding 1 and an empty or null value maps to 0; any other value throws
            // and reports its bytes as text.
            if (SBUtils.compareContent(value, TByteArrayConst.assign_2(SBCryptoProvWin32.SB_ALGSCHEME_PKCS5)))
                setPadding(1);
            else if ((value != null ? value.length : 0) == 0)
                setPadding(0);
            else
                throw new EElWin32CryptoProviderError(88083, "Unsupported property value (%s)", SBUtils.binaryToString(value));
        }
        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA)))
            FPlainECDSA = SBCryptoProvUtils.getBoolFromBuffer(value, false);
        else if (SBUtils.compareContent(propOID, TByteArrayConst.assign_2(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME)))
        {
            // Each recognised scheme clears the other flag, so at most one of OAEP and PSS is ever
            // true.
            if (SBUtils.compareContent(value, TByteArrayConst.assign_2(SBCryptoProvWin32.SB_ALGSCHEME_PKCS1)))
            {
                FUsePSS = false;
                FUseOAEP = false;
            }

            else if (SBUtils.compareContent(value, TByteArrayConst.assign_2(SBCryptoProvWin32.SB_ALGSCHEME_OAEP)))
            {
                FUsePSS = false;
                FUseOAEP = true;
            }

            else if (SBUtils.compareContent(value, TByteArrayConst.assign_2(SBCryptoProvWin32.SB_ALGSCHEME_PSS)))
            {
                FUsePSS = true;
                FUseOAEP = false;
            }
            else throw new EElWin32CryptoProviderError(88083, "Unsupported property value (%s)", SBUtils.binaryToString(value));
        }
    }

    @Override
    public TElCustomCryptoContext clone(TElCPParameters parameters)
    {
        // Cloning always throws, whatever the parameters.
        throw new EElWin32CryptoProviderError(88093, "Cannot clone a context");
    }

    /**
     * Leaves every field at its Java default and skips init, so no context type, hash context or
     * key handle is set up.
     */
    public TElWin32CryptoContext()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
