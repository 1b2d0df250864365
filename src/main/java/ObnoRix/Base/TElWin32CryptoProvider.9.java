package ObnoRix.Base;

import java.lang.reflect.InvocationTargetException;
import java.security.SignatureException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElWin32CryptoProvider extends TElCustomCryptoProvider 
{
    protected boolean FNativeSizeCalculation;

    protected ArrayList FProviderInfos;

    protected boolean FTryEnhancedCryptoProvider;

    /**
     * Tells the delegate provider that the input is already a hash, which hash algorithm and hash
     * function OID to use, and that the scheme is PSS. The data passed to signPKIPSS must
     * therefore be the digest, not the message.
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
     * Returns false only when sigLength is below the required size. On success it returns true,
     * and sigLength holds the length reported by the delegate. Failures inside the delegate
     * surface as exceptions, not as false.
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
        // Required size is one byte more than the key size in bytes. For example, a 2048-bit key
        // gives 2048 >>> 3 = 256, plus 1 = 257.
        reqSigSize = winCtx.FKey.getBits() >>> 3;
        reqSigSize += 1;
        if ( sigLength[0] >= reqSigSize) 
        {
            vars.WinCtx = winCtx;
            // Signing works on an exported copy of the key, so a non-exportable key fails here
            // before any parameters or delegate keys are created.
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
                TElCustomCryptoKey hashKey = cp.createKey(29697, 0, null);
                try 
                {
                    /* the first call only reports the size of the key material */
                    byte[][] keyRef = new byte[][]{keyBuf};
                    int[] tmpSize = {0};
                    vars.WinCtx.FKey.exportSecret(keyRef, 0, tmpSize, null);
                    // The buffer is sized to the length reported by the first export. The second
                    // export then fills it, and its own returned length is what gets imported.
                    keyBuf = (byte[]) system.fpc_setlength_dynarr_generic(keyRef[0], new byte[ tmpSize[0] ], false, true);
                    byte[][] keyRef2 = new byte[][]{keyBuf};
                    int[] tmpSize2 = {tmpSize[0]};
                    vars.WinCtx.FKey.exportSecret(keyRef2, 0, tmpSize2, null);
                    hashKey.importSecret(keyRef2[0], 0, tmpSize2[0], null);
                    byte[][] sigRef = new byte[][]{signature[0]};
                    int[] tmpSigLen = {sigLength[0]};
                    cp.sign(29697, hashKey, true, data, dataOffset, dataSize, sigRef, sigOffset, tmpSigLen, vars.Pars, new TSBProgressFunc(), null);
                    // The delegate may replace the signature array and change the length, so both
                    // are copied back to the caller's holders.
                    signature[0] = sigRef[0];
                    sigLength[0] = tmpSigLen[0];
                }
                finally
                {
                    // Runs even if import or signing throws, so the delegate key is always handed
                    // back to the provider that created it.
                    cp.releaseKey(new TElCustomCryptoKey[]{hashKey});
                }
            }
            finally
            {
                // Pars is freed through a one-element holder, and vars.Pars is then set to
                // whatever the holder holds afterwards.
                Object[] parsRef = {vars.Pars};
                SBUtils.freeAndNil(parsRef);
                vars.Pars = (TElCPParameters) parsRef[0];
            }
            // Reached only when no step above threw.
            result = true;
        }
        else 
        {
            // When the buffer is too small, nothing is signed and the caller gets the required
            // size back so it can retry with a larger buffer.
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
     * The factory method is looked up by name on classType at run time and then invoked, instead
     * of being called directly.
     */
    public static TElWin32CryptoProvider create(Class<? extends TElWin32CryptoProvider> classType)
    {
        __fpc_virtualclassmethod_pv_t214 pv = new __fpc_virtualclassmethod_pv_t214();
        new __fpc_virtualclassmethod_pv_t214(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }

    public static TElWin32CryptoProvider create(Class<? extends TElWin32CryptoProvider> classType, TElCustomCryptoProviderOptions aOptions)
    {
        __fpc_virtualclassmethod_pv_t224 pv = new __fpc_virtualclassmethod_pv_t224();
        new __fpc_virtualclassmethod_pv_t224(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(pv);
        return pv.invoke(aOptions);
    }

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

    public static void setAsDefault(Class<? extends TElWin32CryptoProvider> classType)
    {
        TElCustomCryptoProvider.setAsDefault(classType);
    }

    @Override
    public TElCustomCryptoProvider getDefaultInstance()
    {
        // The shared instance is created only on first use and registered as a global object.
        // Later calls return that same instance.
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
        return new TElWin32CryptoProviderOptions();
    }

    protected final boolean addProviderInfo(long csP_TYPE, String providerName, boolean enhancedCSP)
    {
        TElWin32ProviderInfo info = new TElWin32ProviderInfo();
        // An entry is kept only if init succeeds. Otherwise it is freed and never enters
        // FProviderInfos. csP_TYPE is narrowed to int.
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

    protected final void refreshProviderInfos()
    {
        // Existing entries are freed first, so calling refresh repeatedly never duplicates
        // providers.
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
        // The two types are added independently, so a failure to initialise one does not prevent
        // the other.
        if (options.FUseCPGOST)
        {
            addProviderInfo(71L, "Crypto-Pro GOST R 34.10-94 Cryptographic Service Provider", false);
            addProviderInfo(75L, "Crypto-Pro GOST R 34.10-2001 Cryptographic Service Provider", false);
        }
        if (options.FUseCNGProvider)
        {
            addCNGProviderInfo(false);
        }
    }

    protected final void clearProviderInfos()
    {
        // FProviderInfos owns its entries, so each one is freed before the list is cleared.
        int last = FProviderInfos.getCount() - 1;
        for (int i = 0; i <= last; i++)
        {
            ((TElWin32ProviderInfo) FProviderInfos.getItem(i)).Free();
        }
        FProviderInfos.clear();
    }

    protected final TElCustomCryptoProviderManager returnCryptoProviderManager()
    {
        // Falls back to the default manager when no manager has been assigned to this provider.
        return FCryptoProviderManager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : FCryptoProviderManager;
    }

    public boolean getNativeSizeCalculation()
    {
        return FNativeSizeCalculation;
    }

    public void setNativeSizeCalculation(boolean value)
    {
        FNativeSizeCalculation = value;
    }

    public boolean getTryEnhancedCryptoProvider()
    {
        return FTryEnhancedCryptoProvider;
    }

    public void setTryEnhancedCryptoProvider(boolean value)
    {
        FTryEnhancedCryptoProvider = value;
    }

    /**
     * signatureLength is in/out. On entry it is the capacity of destSignature from
     * destSignaturePos. On exit it is the size of the DER encoding, whether or not it was copied.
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
            // If the caller's capacity is too small, nothing is written, but signatureLength still
            // reports the encoded size so the caller can retry.
            if (signatureLength[0] >= tmpSigLen[0])
            SBUtils.sbMove(destSig, 0, destSignature[0], destSignaturePos, tmpSigLen[0]);
            signatureLength[0] = tmpSigLen[0];
        }
        finally
        {
            // Scratch arrays are released in finally, so they are released on both success and
            // exception.
            SBUtils.releaseArray(new byte[][]{derSigR});
            SBUtils.releaseArray(new byte[][]{derSigS});
            SBUtils.releaseArray(new byte[][]{destSig});
        }
    }

    /**
     * sigRSize and sigSSize are in/out. They give the capacity on entry and the decoded component
     * lengths on exit.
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
            // Both components must fit before either is copied, so the output is never
            // half-filled. The sizes are updated in every case.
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

    public static void setAsDefault__fpcvirtualclassmethod__(Class<? extends TElWin32CryptoProvider> aClass)
    {
        // Registers aClass as the default, passing TElWin32CryptoProvider as the base class.
        TElCustomCryptoProvider.doSetAsDefault(aClass, TElWin32CryptoProvider.class);
    }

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
