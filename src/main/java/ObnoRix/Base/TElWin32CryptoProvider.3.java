package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElWin32CryptoProvider extends TElCustomCryptoProvider
{

// Context type ordinals: 1 - symmetric context, 2 - asymmetric (key pair) context.

@Override
public void encryptUpdate(TElCustomCryptoContext aContext, byte[] inBuffer, int inOffset, int inCount, byte[][] outBuffer, int outOffset, int[] outCount, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject tag)
{
  TElWin32CryptoContext context;
  int bufLen;
  int spoolLen;

  progressFunc.fpcDeepCopy(new TSBProgressFunc());
  if (aContext instanceof TElWin32CryptoContext) 
    context = (TElWin32CryptoContext)aContext;
  else
    throw new EElWin32CryptoProviderError(88074, "Invalid context");

  if (context.FContextType.fpcOrdinal() == 1)
  {
    // query the size of the encrypted data
    int[] sizeHolder = new int[]{inCount};
    SBWinCrypt.cryptEncrypt(context.FKeyHandle, 0L, false, 0, JNI.Pointer.getNull(), sizeHolder, 0);
    int requiredLen = sizeHolder[0];

    // An empty output buffer or a zero outCount is a size query. Nothing is encrypted, and
    // outCount receives the larger of the API's estimate and spool plus input.
    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) != 0 && outCount[0] != 0)
    {
      // Algorithm 28673 is handled without a spool. The input is copied into the output buffer and
      // encrypted in place, so outCount must cover inCount.
      if (context.FAlgorithm == 28673)
      {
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
        spoolLen = context.FSpool == null ?  0 : context.FSpool.length;
        bufLen = inCount + spoolLen;
        // The check uses the full input plus spool, which is more than the whole blocks actually
        // written.
        if (bufLen > outCount[0])
          throw new EElWin32CryptoProviderError(88080, "Buffer too small");

        if (bufLen >= context.getBlockSize())
        {
          // Only whole blocks are encrypted here. Example: block 16, spool 5, inCount 30 gives
          // bufLen 35 and 32 bytes to encrypt: 5 spool bytes plus 27 input bytes. The last 3 input
          // bytes go to the spool.
          int resultBytesCount = bufLen/context.getBlockSize();

          resultBytesCount *= context.getBlockSize();

          // The old spool must be copied out before the resize below overwrites it.
          if (spoolLen > 0)
          {
            SBUtils.sbMove(context.FSpool, 0, outBuffer[0], outOffset, spoolLen);
          }
          SBUtils.sbMove(inBuffer, inOffset, outBuffer[0], outOffset + spoolLen,
                            resultBytesCount - spoolLen);

          // keep the bytes that do not fill a whole block in the spool
          context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool,
              new byte[bufLen - resultBytesCount], false, true);
          SBUtils.sbMove(inBuffer, inOffset + resultBytesCount - spoolLen, context.FSpool, 0,
              context.FSpool != null ? context.FSpool.length : 0);

          JNI.Pointer pCipher = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(outBuffer[0]), outOffset);
          try
          {
            int[] lenHolder = new int[]{resultBytesCount};
            // Final is false, so no padding is added; padding is left to encryptFinal.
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
          context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool, new byte[bufLen],
              false, true);
          SBUtils.sbMove(inBuffer, inOffset, context.FSpool, 
              spoolLen, inCount);
          outCount[0] = 0;
        }
      }
    } else
    {
      outCount[0] = requiredLen;
      spoolLen = context.FSpool == null ? 0 : context.FSpool.length;
      if (spoolLen + inCount > outCount[0])
        outCount[0] = spoolLen + inCount;
    }
  }
  else if (context.FContextType.fpcOrdinal() == 2)
  {
    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) == 0)
      outCount[0] = 1;
    else
    {
      spoolLen = context.FSpool == null ?  0 : context.FSpool.length;
      context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool, new byte[spoolLen + inCount],
          false, true);
      SBUtils.sbMove(inBuffer, inOffset, context.FSpool, 
          spoolLen, inCount);
      outCount[0] = 0;
    }
  }

}

@Override
public void decryptUpdate(TElCustomCryptoContext aContext, byte[] inBuffer, int inOffset, int inCount, byte[][] outBuffer, int outOffset, int[] outCount, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject tag)
{
  TElWin32CryptoContext context;
  int tmpLen;
  int tmp;
  
  progressFunc.fpcDeepCopy(new TSBProgressFunc());
  if (aContext instanceof TElWin32CryptoContext) 
    context = (TElWin32CryptoContext)aContext;
  else
    throw new EElWin32CryptoProviderError(88074, "Invalid context");

  // Every context type other than 2 is treated as symmetric.
  if (context.FContextType.fpcOrdinal() != 2)
  {
    if ((context.FKey instanceof TElWin32CryptoKey)==false || ((TElWin32CryptoKey)context.FKey).FHandle == 0L)
      throw new EElWin32CryptoProviderError(88067, "Unsupported operation");

    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) != 0 && outCount[0] != 0)
    {
      if (context.FAlgorithm == 28673)
      {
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
          // For this algorithm the output length is always taken as inCount, not the length the
          // API returns.
          outCount[0] = inCount;
        }
        finally
        {
          pPlain.free();
        }
      } else
      {
        // FOtherSpool holds ciphertext not yet decrypted because it is shorter than a block.
        // FSpool is used only for the held-back plaintext block.
        int spoolOffset = context.FOtherSpool == null ? 0 : context.FOtherSpool.length;

        tmpLen = inCount + spoolOffset;

        // Only whole blocks of input plus pending ciphertext have to fit in the output.
        if ((tmpLen / context.getBlockSize()) * context.getBlockSize() > outCount[0])
          throw new EElWin32CryptoProviderError(88080, "Buffer too small");

        if (tmpLen >= context.getBlockSize())
        {
          int blockSize = context.getBlockSize();
          int alignedLen = (tmpLen / context.getBlockSize()) * blockSize;

          int outputOffset;

          int inputLen;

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
            SBUtils.sbMove(context.FSpool, 0, outBuffer[0], outOffset, outputOffset);

            SBUtils.sbMove(context.FOtherSpool, 0, outBuffer[0], outOffset + outputOffset, spoolOffset);

            SBUtils.sbMove(inBuffer, inOffset, outBuffer[0], outOffset + outputOffset + spoolOffset,
                alignedLen - spoolOffset - context.getBlockSize());
            inputLen = alignedLen - context.getBlockSize();
          }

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

            outCount[0] = lenHolder[0] + outputOffset;

            if (context.getPadding() == 1)
            {
              // hold the last block back in the spool and decrypt it there
              context.FSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FSpool,
                  new byte[context.getBlockSize()], false, true);
              SBUtils.sbMove(inBuffer, inOffset + alignedLen - spoolOffset - context.getBlockSize(), 
                  context.FSpool, 
                  0, context.getBlockSize());

              // This decrypt must come after the main one, because the key handle carries chaining
              // state between non-final calls and the held block is the last one in ciphertext
              // order.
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
            // This is the remainder of input plus pending ciphertext beyond the aligned length, 0
            // to one block minus one byte.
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
          context.FOtherSpool = (byte[]) system.fpc_setlength_dynarr_generic(context.FOtherSpool,
              new byte[tmpLen], false, true);
          SBUtils.sbMove(inBuffer, inOffset, context.FOtherSpool, spoolOffset, inCount);
          outCount[0] = 0;
        }
      }
    } else
    {
      if (context.FAlgorithm == 28673)
        outCount[0] = inCount;
      else
      {
        int blockSize = context.getBlockSize();
        tmpLen = inCount + (context.FOtherSpool == null ? 0 : context.FOtherSpool.length);
        outCount[0] = (tmpLen / context.getBlockSize()) * blockSize;
      }
    }
  }
  else
  {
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
  TElWin32CryptoContext context;
  int spoolLen;

  progressFunc.fpcDeepCopy(new TSBProgressFunc());
  if (aContext instanceof TElWin32CryptoContext) 
    context = (TElWin32CryptoContext)aContext;
  else
    throw new EElWin32CryptoProviderError(88074, "Invalid context");

  // Other context types do nothing here and leave outCount unchanged.
  if (context.FContextType.fpcOrdinal() == 2)
  {
    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) == 0)
      outCount[0] = 1;
    else
    {
      // Raw input is fed to the hash context. Input that is already a hash is collected in the
      // spool instead.
      if (!(context.FInputIsHash))
      {
        context.FHashContext.getCryptoProvider().hashUpdate(context.FHashContext, inBuffer, inOffset, inCount, parameters, 
            new TSBProgressFunc(), null);
        outCount[0] = 0;
      } else
      {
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
      // Same split as in signUpdate: raw input goes to the hash context, and a ready hash is
      // collected in the spool.
      if (!(context.FInputIsHash))
      {
        context.FHashContext.getCryptoProvider().hashUpdate(context.FHashContext, inBuffer, inOffset, inCount, parameters, new TSBProgressFunc(), null);
        outCount[0] = 0;
      } else
      {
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
    // Algorithm 28673 has no pending data and produces no final output.
    if (context.FAlgorithm == 28673)
    {
      tmpLen = 0;
      requiredLen = 0;
    }
    else
    {
      tmpLen = context.FSpool == null ? 0 : context.FSpool.length;
      int[] sizeHolder = new int[]{tmpLen};
      // Final is true, so the size returned includes the padding the API adds.
      SBWinCrypt.cryptEncrypt(context.FKeyHandle, 0L, true, 0, JNI.Pointer.getNull(), sizeHolder, 0);
      requiredLen = sizeHolder[0];
    }

    if ((outBuffer[0] == null ? 0 :  outBuffer[0].length) != 0 && outCount[0] != 0)
    {
      if (context.FAlgorithm == 28673)
        outCount[0] = 0;
      else
      {
        // The pending spool is encrypted in place in the output buffer with final true; outCount
        // must leave room for the padded length.
        if (tmpLen > 0)
          SBUtils.sbMove(context.FSpool, 0, outBuffer[0], outOffset, tmpLen);

        JNI.Pointer pData = JNI.Pointer.getInstance(
            SBUtils.byteArrayToJByteArray(outBuffer[0]), outOffset);
        try
        {
          int[] lenHolder = new int[]{tmpLen};
          if (!SBWinCrypt.cryptEncrypt(context.FKeyHandle, 0L, true, 0, pData, lenHolder, outCount[0]))
          {
            int errorCode = SBWinCrypt.getLastError();
            throw new EElWin32CryptoProviderError(88265, errorCode, "Win32 error: %d", errorCode);
          }
          outCount[0] = lenHolder[0];
          // The spool is emptied so a later final call cannot emit the same data again.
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

    // The key must be a TElWin32CryptoKey, otherwise the cast fails. An existing handle is used as
    // it is and is not released here.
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
      key.acquireCertificateContextPub(provHolder);
      hProv = provHolder[0];
      if (hProv != 0L)
      {
        int keySpec = ((TElWin32CryptoKey)context.FKey).FLastPubKeySpec;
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
      inside = true;
    }

    try
    {
      int[] sizeHolder = new int[]{tmpLen};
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
          context.FSpool = new byte[0];

          // reverse the byte order of the result
          counter = 0;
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
      // Only handles acquired in this call are released. The key is destroyed before its provider
      // context is released.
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

}
