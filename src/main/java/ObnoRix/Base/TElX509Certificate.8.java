package ObnoRix.Base;
import java.io.IOException;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject {

  public final int saveKeyToBufferPVK(byte[][] buffer, String password, boolean strong) {
    buffer[0] = null;
    byte[][] outBuffer = new byte[1][];
    system.fpc_initialize_array_dynarr(outBuffer, 0);
    outBuffer[0] = buffer[0];
    int[] bufferSize = new int[]{0, };
    // The first call only reports the required buffer size
    saveKeyToBufferPVK(outBuffer, bufferSize, password, strong);
    buffer[0] = outBuffer[0];
    buffer[0] =  (byte[])  system.fpc_setlength_dynarr_generic(buffer[0], new byte[bufferSize[0]], false, true);
    outBuffer = new byte[1][];
    system.fpc_initialize_array_dynarr(outBuffer, 0);
    outBuffer[0] = buffer[0];
    int res = saveKeyToBufferPVK(outBuffer, bufferSize, password, strong);
    buffer[0] = outBuffer[0];
    buffer[0] =  (byte[])  system.fpc_setlength_dynarr_generic(buffer[0], new byte[bufferSize[0]], false, true);
    return res;
  }

  public static final byte[] $saveKeyToBufferPVK$999$generateSalt($SBX509$$_fpc_nestedvars$268 nestedVars) {
    byte[] result = new byte[0];
    result =  (byte[])  system.fpc_setlength_dynarr_generic(result, new byte[ 16], false, true);
    SBRandom.sbRndGenerate(result, result != null ? result.length : 0);
    return result;
  }

  public static final void $saveKeyToBufferPVK$999$encryptBlob($SBX509$$_fpc_nestedvars$268 nestedVars, byte[] key, byte[][] blob) {
    TRC4Context RC4Context = new TRC4Context();
    byte[] tmpKey = new byte[0];
    SBRC4.initialize(RC4Context, key);
    byte[][] srcbufferC4_1 = new byte[1][];
    system.fpc_initialize_array_dynarr(srcbufferC4_1, 0);
    srcbufferC4_1[0] = tmpKey;
    SBRC4.encrypt(RC4Context, blob[0], srcbufferC4_1, blob[0] != null ? blob[0].length : 0);
    tmpKey = srcbufferC4_1[0];
    // The encrypted data replaces the blob contents in place
    SBUtils.sbMove(tmpKey, 0, blob[0], 0, blob[0] != null ? blob[0].length: 0);
  }

  public final int saveKeyToBufferPVK(byte[][] buffer, int[] bufferSize, String password, boolean strong) {
    TPVKHeader pvkHeader = new TPVKHeader();
    $SBX509$$_fpc_nestedvars$268 nestedVars = new $SBX509$$_fpc_nestedvars$268();
    int result = 0;
    byte[] keyBlob = new byte[0];
    byte[] msKeyBlob = new byte[0];
    byte[] salt = new byte[0];
    byte[] enc = new byte[0];
    byte[][] outBlob = new byte[1][];
    system.fpc_initialize_array_dynarr(outBlob, 0);
    outBlob[0] = keyBlob;
    int[] outBlobSize = new int[]{0, };
    saveKeyToBuffer(outBlob, outBlobSize);
    keyBlob = outBlob[0];
    if ((outBlobSize[0] == 0) || !(getPrivateKeyExists())) {
      return 20483;
    }
    keyBlob =  (byte[])  system.fpc_setlength_dynarr_generic(keyBlob, new byte[outBlobSize[0]], false, true);
    outBlob = new byte[1][];
    system.fpc_initialize_array_dynarr(outBlob, 0);
    outBlob[0] = keyBlob;
    if (!saveKeyToBuffer(outBlob, outBlobSize)) {
      return 20483;
    }
    keyBlob = outBlob[0];
    keyBlob =  (byte[])  system.fpc_setlength_dynarr_generic(keyBlob, new byte[outBlobSize[0]], false, true);
    int msKeyCrypto;
    if (getPublicKeyAlgorithm() == 0) {
      msKeyCrypto = 1;
    }
    else if (getPublicKeyAlgorithm() == 4) {
      msKeyCrypto = 2;
    }
    else {
      // unsupported key algorithm
      return 20484;
    }
    byte[][] outMSBlob = new byte[1][];
    system.fpc_initialize_array_dynarr(outMSBlob, 0);
    outMSBlob[0] = msKeyBlob;
    int[] outMSBlobSize = new int[]{0, };
    SBMSKeyBlob.writeMSKeyBlob(keyBlob, outMSBlob, outMSBlobSize, (byte)msKeyCrypto);
    msKeyBlob = outMSBlob[0];
    msKeyBlob =  (byte[])  system.fpc_setlength_dynarr_generic(msKeyBlob, new byte[outMSBlobSize[0]], false, true);
    outMSBlob = new byte[1][];
    system.fpc_initialize_array_dynarr(outMSBlob, 0);
    outMSBlob[0] = msKeyBlob;
    if (!SBMSKeyBlob.writeMSKeyBlob(keyBlob, outMSBlob, outMSBlobSize, (byte)msKeyCrypto)) {
      return 20485;
    }
    msKeyBlob = outMSBlob[0];
    int msKeyBlobSize = outMSBlobSize[0];
    if (msKeyBlobSize < 8) {
      return 20492;
    }
    // The PVK header takes 24 bytes, an encrypted key is preceded by a 16-byte salt
    if (((password == null) ? 0 : password.length()) <= 0) {
      if (24 + msKeyBlobSize > bufferSize[0]) {
        bufferSize[0] = 24 + msKeyBlobSize;
        return 20487;
      }
      pvkHeader.encrypted = 0;
      pvkHeader.saltlen = 0;
    }
    else {
      if (24 + 16 + msKeyBlobSize > bufferSize[0]) {
        bufferSize[0] = 24 + 16 + msKeyBlobSize;
        return 20487;
      }
      salt = $saveKeyToBufferPVK$999$generateSalt(nestedVars);
      byte[] seed = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), salt, strong != true);
      // The first 8 bytes of the key blob stay unencrypted
      enc =  (byte[])  system.fpc_setlength_dynarr_generic(enc, new byte[msKeyBlobSize - 8], false, true);
      SBUtils.sbMove(msKeyBlob, 8, enc, 0, enc != null ? enc.length : 0);
      byte[][] enc1 = new byte[1][];
      system.fpc_initialize_array_dynarr(enc1, 0);
      enc1[0] = enc;
      $saveKeyToBufferPVK$999$encryptBlob(nestedVars, seed, enc1);
      enc = enc1[0];
      SBUtils.sbMove(enc, 0, msKeyBlob, 8, msKeyBlobSize - 8);
      pvkHeader.encrypted = 1;
      pvkHeader.saltlen = 16;
    }
    pvkHeader.magic = (int)0xB0B5F11E;
    pvkHeader.reserved = 0;
    if (msKeyCrypto != 1) {
      pvkHeader.keytype = 2;
    }
    else {
      pvkHeader.keytype = 1;
    }
    pvkHeader.keylen = msKeyBlobSize;
    SBUtils.sbMove(SBX509.pvkHeaderToByteArray(pvkHeader), 0, buffer[0], 0, 24);
    SBUtils.sbMove(salt, 0, buffer[0], 24, pvkHeader.saltlen);
    SBUtils.sbMove(msKeyBlob, 0, buffer[0], 24 + pvkHeader.saltlen, msKeyBlobSize);
    bufferSize[0] = 24 + pvkHeader.saltlen + msKeyBlobSize;
    return result;
  }

  public final int saveToFile(String path, String password, int fileFormat) throws IOException {
    try {
      int result = 0;
      TElFileStream stream = new TElFileStream(path, 65);
      try {
        result = -1;
        switch (fileFormat) {
          case 2: // PEM
            try {
              saveToStreamPEM(stream, password);
              result = 0;
            } catch (Exception  e) {
              if (SBUtils.defaultExceptionHandler(e))
                throw e;
            }
            break;
          case 3: // PFX
            result = saveToStreamPFX(stream, password);
            break;
          case 4: // SPC
            result = saveToStreamSPC(stream);
            break;
          case 1: // DER
            try {
              saveToStream(stream);
              result = 0;
            } catch (Exception  e) {
              if (SBUtils.defaultExceptionHandler(e))
                throw e;
            }
            break;
        }
      } finally {
        { Object[] tempObj = new Object[] { stream }; SBUtils.freeAndNil(tempObj); stream = (TElFileStream) tempObj[0]; }
      }
      return result;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  public final int saveKeyToFile(String path, String password, int fileFormat) throws IOException {
    try {
      int result = 0;
      TElFileStream stream = new TElFileStream(path, 65);
      try {
        result = -1;
        switch (fileFormat) {
          case 2: // PEM
            try {
              saveKeyToStreamPEM(stream, password);
              result = 0;
            } catch (Exception  e) {
              if (SBUtils.defaultExceptionHandler(e))
                throw e;
            }
            break;
          case 3: // PFX
            result = saveToStreamPFX(stream, password);
            break;
          case 1: // DER
            try {
              saveKeyToStream(stream);
              result = 0;
            } catch (Exception  e) {
              if (SBUtils.defaultExceptionHandler(e))
                throw e;
            }
            break;
          case 4: // PVK
            result = saveKeyToStreamPVK(stream, password, true);
            break;
          case 5: // .NET key format
            result = saveKeyToStreamNET(stream, password);
            break;
        }
      } finally {
        { Object[] tempObj = new Object[] { stream }; SBUtils.freeAndNil(tempObj); stream = (TElFileStream) tempObj[0]; }
      }
      return result;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  public static final byte[] $loadKeyFromBufferPKCS15$841$prfhmacsha1($SBX509$$_fpc_nestedvars$232 nestedVars, String password, byte[] inBlob) {
    TElHMACKeyMaterial material = new TElHMACKeyMaterial(null);
    material.setKey(SBUtils.bytesOfString(password));
    TElHashFunction hash = new TElHashFunction(29441, material);
    hash.update(inBlob, 0, inBlob != null ? inBlob.length : 0);
    byte[] tmpResult = hash.finish();
    Object[] tempObj = new Object[] { hash }; SBUtils.freeAndNil(tempObj); hash = (TElHashFunction) tempObj[0];
    Object[] tempObj1 = new Object[] { material }; SBUtils.freeAndNil(tempObj1); material = (TElHMACKeyMaterial) tempObj1[0];
    return tmpResult;
  }

  public static final void $loadKeyFromBufferPKCS15$841$deriveKeyKDF2($SBX509$$_fpc_nestedvars$232 nestedVars, String password, byte[] salt, int iterationCount, int keyBits, byte[][] keyBytes) {
    byte[] saltedPwd = new byte[0];
    byte[] tmpBlock = new byte[0];
    // One 20-byte HMAC-SHA1 block per started 20 bytes of key
    int blockCount = ((keyBits - 1) / 20) + 1;
    keyBytes[0] =  (byte[])  system.fpc_setlength_dynarr_generic(keyBytes[0], new byte[blockCount * 20], false, true);
    int i = 0;
    if (blockCount > 0) {
      do {
        i += 1;
        tmpBlock =  (byte[])  system.fpc_setlength_dynarr_generic(tmpBlock, new byte[20], false, true);
        SBUtils.fillChar(tmpBlock, 20, (byte)0, 0);
        int saltLength = salt != null ? salt.length : 0;
        saltedPwd =  (byte[])  system.fpc_setlength_dynarr_generic(saltedPwd, new byte[saltLength + 4], false, true);
        SBUtils.sbMove(salt, 0, saltedPwd, 0, saltLength);
        byte[][] saltedPwd1 = new byte[1][];
        system.fpc_initialize_array_dynarr(saltedPwd1, 0);
        saltedPwd1[0] = saltedPwd;
        SBUtils.getBytes32(i, saltedPwd1, saltLength);
        saltedPwd = saltedPwd1[0];
        int lastIteration = iterationCount - 1;
        int j = -1;
        if (lastIteration >= 0) {
          do {
            j += 1;
            saltedPwd = $loadKeyFromBufferPKCS15$841$prfhmacsha1(nestedVars, password, saltedPwd);
            int lastByte = (saltedPwd != null ? saltedPwd.length : 0) - 1;
            int k = -1;
            if (lastByte >= 0) {
              do {
                k += 1;
                tmpBlock[k] = (byte)((tmpBlock[k] & 0xFF) ^ (saltedPwd[k] & 0xFF));
              }
              while (!(lastByte == k));
            }
          }
          while (!(lastIteration == j));
        }
        SBUtils.sbMove(tmpBlock, 0, keyBytes[0], 20 * (i - 1), 20);
      }
      while (!(blockCount == i));
    }
    keyBytes[0] =  (byte[])  system.fpc_setlength_dynarr_generic(keyBytes[0], new byte[keyBits], false, true);
  }

  public static final int $loadKeyFromBufferPKCS15$841$des3EDEDecrypt($SBX509$$_fpc_nestedvars$232 nestedVars, byte[] passwdKey, byte[] iv, byte[] inBuf, int inStart, int inBytes, byte[][] outBuf, int buflen, boolean isPadded) {
    int result = 0;
    TElSymmetricKeyMaterial pkcs5Keys = new TElSymmetricKeyMaterial(null);
    TEl3DESSymmetricCrypto crypto = new TEl3DESSymmetricCrypto(TByteArrayConst.assign(SBConstants.SB_OID_DES_EDE3_CBC), TSBSymmetricCryptoMode.cmDefault, null);
    try {
      pkcs5Keys.setKey(passwdKey);
      pkcs5Keys.setIV(iv);
      crypto.setKeyMaterial(pkcs5Keys);
      if (!(isPadded)) 
        crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
      else 
        crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
      byte[][] outBuf1 = new byte[1][];
      system.fpc_initialize_array_dynarr(outBuf1, 0);
      outBuf1[0] = outBuf[0];
      result = crypto.decrypt(inBuf, inStart, inBytes, outBuf1, buflen, inBytes);
      outBuf[0] = outBuf1[0];
    } finally {
      { Object[] tempObj = new Object[] { crypto }; SBUtils.freeAndNil(tempObj); crypto = (TEl3DESSymmetricCrypto) tempObj[0]; }
      { Object[] tempObj1 = new Object[] { pkcs5Keys }; SBUtils.freeAndNil(tempObj1); pkcs5Keys = (TElSymmetricKeyMaterial) tempObj1[0]; }
    }
    return result;
  }

}
