package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Crypto provider that runs operations through the Windows CryptoAPI providers listed in
 * FProviderInfos. FContexts holds contexts only when the StoreKeys option is on.
 */
public class TElWin32CryptoProvider extends TElCustomCryptoProvider 
{
  /**
   * Searched in list order, so the first provider that supports an algorithm wins.
   */
  protected ArrayList /* of TElWin32ProviderInfo */ FProviderInfos;
  /**
   * Taken for writing whenever FContexts changes.
   */
  protected TElSharedResource FLock;
  protected ArrayList /* of TElWin32CryptoContext */ FContexts;

  @Override
  public TElCustomCryptoKey decryptKey(byte[] key, int offset, int size, byte[] algorithm, byte[] algorithmParams, TElCustomCryptoKey passwordKey, byte[] passwordAlgorithmOID, byte[] passwordAlgorithmParams, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    $SBCryptoProvWin32$$_fpc_nestedvars$162 v = new $SBCryptoProvWin32$$_fpc_nestedvars$162();
    progressFunc.fpcDeepCopy(new TSBProgressFunc());
    TElCustomCryptoKey result = null;
    byte[] keyBuf = new byte[0];
    byte[] iv = new byte[0];
    boolean success = false;
    
    // The wrapped key is unwrapped with the certificate-backed private key of passwordKey. Other
    // key classes, or a key without a certificate context, are rejected.
    if (!(
    passwordKey instanceof TElWin32CryptoKey)) throw new EElWin32CryptoProviderError(88070, "Unsupported key material");
    TElWin32CryptoKey key1 = (TElWin32CryptoKey)(passwordKey);
    JNI.Pointer certContext = key1.FCertContext;
    if (certContext == null) throw new EElWin32CryptoProviderError(88070, "Unsupported key material");

    long[] provRef = {0L};
    int[] keySpecRef = {0};
    long[] flagsRef = {0L};
    // Fills the provider handle, key spec and flags for the certificate's private key. Failing
    // here acquires nothing that the finally below would release.
    boolean b = key1.obtainCertificateContext(provRef, keySpecRef, flagsRef, false, key1.isContextCachingEnabled());
    long prov = provRef[0];
    // Thrown before the try, so the release logic in finally does not run.
    if (!b) throw new EElWin32CryptoProviderError("Key decryption failed"); 
    try {
      // a 4-byte buffer receives certificate context property 6
      JNI.Pointer keySpecPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(SBUtils.getByteArrayFromDWordLE(0)));
      int[] keySpecSize = {4};
      b = SBWinCrypt.certGetCertificateContextProperty(certContext, 6, keySpecPtr, keySpecSize);
      // only the presence of the property selects the user key spec
      int userKeySpec = b ? 3 : 0;
      keySpecPtr.free();

      long[] userKeyRef = {0L};
      b = SBWinCrypt.cryptGetUserKey(prov, userKeySpec, userKeyRef);
      long hUserKey = userKeyRef[0];
      // When no user key is available, result stays null and prov is released in the outer
      // finally.
      if (b)
      {
        try {
          keyBuf = (byte[]) system.fpc_setlength_dynarr_generic(keyBuf, new byte[size], false, true);

          // the key data goes into the blob in reversed byte order
          int last = (size - 1);
          if (last >= 0) 
          {
            int i = -1;
            do
            {
              i++;
              // Copies the key bytes in reverse order. With size 3 and bytes A B C at offset,
              // keyBuf becomes C B A. With size 0, last is -1 and the loop is skipped, so keyBuf
              // stays empty.
              keyBuf[i] = ((byte)(((key[offset + size - i - 1])) & 0xFF));
            }
            while (!(last <= i));
          }

          // The key algorithm id comes from the unwrapping key. The symmetric algorithm id comes
          // from the requested algorithm OID.
          byte[] keyAlgId = $decryptKey$528$getWin32AlgorithmByOID(v, SBConstants.getOIDByAlgorithm(key1.getAlgorithm()));
          byte[] symAlgId = $decryptKey$528$getWin32AlgorithmByOID(v, algorithm);

          // The blob layout is the header constant, then the target algorithm id, then the
          // unwrapping key's algorithm id, then the reversed key bytes. Changing this order
          // changes the blob.
          byte[] finalKeyBlob = SBUtils.sbConcatMultipleArrays(new byte[][]{TByteArrayConst.assign(SBCryptoProvWin32.BLOB_ID_AND_RESERVED), symAlgId, keyAlgId, keyBuf});

          JNI.Pointer keyBlobPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(finalKeyBlob));
          long[] hKeyRef = {0L};
          try {
            int keyBlobSize = (finalKeyBlob != null ? (finalKeyBlob.length) : 0);
            success = SBWinCrypt.cryptImportKey(prov, keyBlobPtr, keyBlobSize, hUserKey, 16, hKeyRef);
          } finally {
            keyBlobPtr.free();
          }
          long hKey = hKeyRef[0];

          // hKey is used only after this check, so a failed import never reaches the new key
          // object.
          if (!success) throw new EElWin32CryptoProviderError(("Key decryption failed")); 

          int[] effectiveKeyLengthRef = {0};
          byte[][] ivRef = {iv};
          SBCryptoProvUtils.extractSymmetricCipherParams(algorithm, algorithmParams, effectiveKeyLengthRef, ivRef);
          int effectiveKeyLength = effectiveKeyLengthRef[0];
          iv = ivRef[0];

          TElCPParameters cpp = new TElCPParameters();
          try {
            // For RC2 only, the effective key length taken from the algorithm parameters goes in
            // as a key property.
            if (SBUtils.compareContent(algorithm, TByteArrayConst.assign_2(SBConstants.SB_OID_RC2_CBC))) 
              cpp.add(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EFFECTIVE_KEY_LENGTH), SBCryptoProvUtils.getBufferFromInteger(effectiveKeyLength), (byte)(0));
            
            // The result is backed by the imported handle and prov rather than by a certificate.
            result = internalCreateKey(algorithm, algorithmParams, cpp);

            ((TElWin32CryptoKey)(result)).FCertContext = null;

            ((TElWin32CryptoKey)(result)).FHandle = hKey;
          
            ((TElWin32CryptoKey)(result)).FProv = prov;
          
            ((TElWin32CryptoKey)(result)).FReleaseProv = true;

            // RC4 takes no IV, so the one extracted from the parameters is applied to every other
            // algorithm only.
            if (!SBUtils.compareContent(algorithm, TByteArrayConst.assign_2(SBConstants.SB_OID_RC4))) ((TElWin32CryptoKey)(result)).setIV(iv);
          } finally {
            SBUtils.freeAndNil(new Object[]{cpp});
            cpp = null;
          }
        }
        finally
        {
          // The user key is needed only for the import and is destroyed on every path once it was
          // obtained.
          SBWinCrypt.cryptDestroyKey(hUserKey);
        }
      }
    }
    finally
    {
      // A successful import hands prov to the new key, which has FReleaseProv set. Every other
      // path, including a missing user key, releases prov here.
      if ((!success) && (prov != 0))
        SBWinCrypt.cryptReleaseContext(prov, 0);
    }
    return result;
  }

  @Override
  public TElCustomCryptoContext encryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    progressFunc.fpcDeepCopy(new TSBProgressFunc());
    TElWin32CryptoContext context = null;
    
    if(!isOperationSupported(1, algorithm, mode, key, parameters)) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    if (!(key instanceof TElWin32CryptoKey)) throw new EElWin32CryptoProviderError(88070, "Unsupported key material");
    TElWin32AlgorithmInfo ai = null;
    long ph = 0;
    int keyLen = 0;
    int symm = 0;

    // symm is the key size in bits for symmetric algorithms and 0 otherwise. It lets
    // getAlgorithmInfo match key length.
    if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) keyLen = ((TElWin32CryptoKey)(key)).getBits();
    symm = (keyLen);
    int i = 0;
    // An empty provider list skips the search and leaves ph at 0.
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

    // ph stays 0 when no provider supports the algorithm and mode.
    if (ph == 0) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    ((TElWin32CryptoKey)(key)).acquireKeyObject(
    ai, mode, ph);
    
    context = new TElWin32CryptoContext(algorithm, mode, key, TSBWin32CryptoContextOperation.ccoEncrypt, this, parameters);

    // Contexts are recorded only when StoreKeys is set. The add happens under the write lock.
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

  @Override
  public TElCustomCryptoContext encryptInit(byte[] objectID, byte[] algorithmParams, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    TSBProgressFunc funcCopy = new TSBProgressFunc();
    progressFunc.fpcDeepCopy(funcCopy);
    // Resolves the OID to an algorithm constant and delegates. The algorithm parameters are not
    // passed on.
    return encryptInit(SBConstants.getAlgorithmByOID(objectID, true), mode, key, parameters, funcCopy, state);
  }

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

    // ph stays 0 when no provider supports the algorithm and mode.
    if (ph == 0) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    ((TElWin32CryptoKey)(key)).acquireKeyObject(
    ai, mode, ph);
    
    context = new TElWin32CryptoContext(algorithm, mode, key, TSBWin32CryptoContextOperation.ccoDecrypt, this, parameters);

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

  @Override
  public TElCustomCryptoContext decryptInit(byte[] objectID, byte[] algorithmParams, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    progressFunc.fpcDeepCopy(new TSBProgressFunc());
    if(!isOperationSupported(2, objectID, algorithmParams, mode, key, parameters)) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    if (!(key instanceof TElWin32CryptoKey)) throw new EElWin32CryptoProviderError(88070, "Unsupported key material");
    TElWin32CryptoContext context = null;

    // Unlike the integer overload, the context here is built from the OID and its parameters.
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

  @Override
  public TElCustomCryptoContext signInit(int type, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    progressFunc.fpcDeepCopy(new TSBProgressFunc());
    TElWin32CryptoContext context = null;


    if (!isOperationSupported(4, type, 0, key, parameters)) throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    // Only detached signing is supported. No provider is chosen here.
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
        // Key size is not part of the lookup for verification, so 0 is passed.
        if (((TElWin32ProviderInfo)(FProviderInfos.getItem(i))).getAlgorithmInfo(type, 0, 6, ((TElWin32CryptoProviderOptions)getOptions()).FFIPSMode, 0) != null) 
        {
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

    // The signature slice is copied, so the caller may reuse its buffer after this call.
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

  @Override
  public TElCustomCryptoContext verifyInit(byte[] signObjectID, byte[] tag, TElCustomCryptoKey key, byte[] signature, int offset, int size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject state)
  {
    TSBProgressFunc funcCopy = new TSBProgressFunc();
    progressFunc.fpcDeepCopy(funcCopy);

    // Resolves the OID to an algorithm constant and delegates. The tag is not passed on.
    return verifyInit(SBConstants.getAlgorithmByOID(signObjectID, true), key, signature, offset, size, parameters, funcCopy, state);
  }

}
