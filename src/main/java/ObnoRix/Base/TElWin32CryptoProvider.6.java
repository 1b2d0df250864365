package ObnoRix.Base;
import org.freepascal.rtl.system;

public class TElWin32CryptoProvider extends TElCustomCryptoProvider
{
	protected String FLastSigningError;
	protected int FLastSigningErrorCode;
	protected boolean FNativeSizeCalculation;

	/***
	 * Decrypts data with OAEP by copying the key into a suitable provider
	 */
	protected final boolean decryptPKIOAEP(TElCustomCryptoContext context, byte[] inBuf, int inOffset, int inSize, byte[][] outBuf, int outOffset, int[]/* var */ outSize) 
	{
		$SBCryptoProvWin32$$_fpc_nestedvars$135 hack = new $SBCryptoProvWin32$$_fpc_nestedvars$135();

		boolean result = false;
		hack.$hiddenPars = null;
		hack.$hiddenWinCtx = null;
		TElWin32CryptoContext sourceCtx = (TElWin32CryptoContext) (context);
		// Required output size is one byte more than the key length in bytes; a 2048-bit key gives
		// 2048/8 + 1 = 257.
		final int kl = (sourceCtx.FKey.getBits() >>> 3) + 1;
		if (outSize[0] >= kl)
		{
			hack.WinCtx = sourceCtx;
			if (!hack.WinCtx.FKey.getIsExportable())
				throw new EElWin32CryptoProviderError(88107, "Failed to export secret key");

			hack.Pars = new TElCPParameters();
			try
			{
				$decryptPKIOAEP$400$setupParams(hack);

				// find a provider that can handle the operation with this key
				TElCustomCryptoProvider tmp = returnCryptoProviderManager().
						getSuitableProvider(2, 29697, 0, hack.WinCtx.FKey, hack.Pars);
				
				TElCustomCryptoKey pubKey2 = tmp.createKey(29697, 0, null);
				try
				{
					// export secret
					{
						int[] kcBufSizep = new int[]{0};
						// The call with an empty buffer only fills kcBufSizep with the size of the
						// exported secret.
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
					tmp.decrypt(29697, 0, pubKey2, inBuf, inOffset, inSize, out,
							outOffset, outSizeRef, hack.Pars, new TSBProgressFunc(), null);
					outBuf[0] = out[0];
					outSize[0] = outSizeRef[0];
					result = true;
				}
				finally
				{
					// The copied key is released even if import or decryption throws.
					tmp.releaseKey(new TElCustomCryptoKey[]{pubKey2});
				}
			}
			finally
			{
				Object[] parsRef = new Object[]{hack.Pars};
				// freeAndNil clears the reference, so hack.Pars is null afterwards.
				SBUtils.freeAndNil(parsRef);
				hack.Pars = (TElCPParameters) parsRef[0];
			}

		}
		else
		{
			// Buffer too small: report the required size and return false without decrypting.
			outSize[0] = kl;
		}

		return result;
	}

	/***
	 * Attempts to sign data
	 */
	protected final boolean trySignHash(TElCustomCryptoContext context, long hashHandle, int keySpec, byte[][] outBuf, int outOffset, int[]/* var */ outSize)
	{
		boolean result = false;
		int dwSigSize = 0;
		boolean success = true;
		// Without native sizing, the fixed maximum is assumed; otherwise CryptSignHash with a null
		// buffer reports the needed size.
		if (!FNativeSizeCalculation)
			dwSigSize = SBCryptoProvWin32.SB_MAX_OPRESULT_SIZE;
		else
		{
			JNI.Pointer empty = JNI.Pointer.getNull();

			{
				int[] dwSigSizep = new int[]{dwSigSize};
				success = SBWinCrypt.cryptSignHash(
						hashHandle, keySpec, null, 0, empty,
						dwSigSizep);
				dwSigSize = dwSigSizep[0];
			}
			
		}

		// A failed size query returns false with outSize 0 and leaves the last-error fields
		// untouched.
		if (!success)
			outSize[0] = 0;
		else
		{
			// For algorithm 29698 the buffer must be 16 bytes larger than the reported size.
			if (context.getAlgorithm() == 29698)
				dwSigSize += 16;
			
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
					FLastSigningErrorCode = SBWinCrypt.getLastError();
					FLastSigningError = SBStrUtils.format("Win32 error: %d", new Object[]{Integer.valueOf(FLastSigningErrorCode)});
					outSize[0] = 0;
					return success;
				}

				result = true;

				if (context.getAlgorithm() == 29698)
				{
					// A 40-byte result is two 20-byte halves; other sizes are copied unchanged.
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
							// Cnt = 40/2 - 1 = 19, so bytes 0..19 swap with 39..20, reversing the
							// whole buffer.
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
						byte[] S = SBUtils.cloneArray(sig, 20, 20);
						byte[] R = SBUtils.cloneArray(sig, 0, 20);

						// first call obtains the encoded size, second one encodes
						byte[][] sigRef = new byte[][]{sig};
						int[] dsaSigSize = new int[] { 0 };
						SBDSA.encodeSignature(S, R, sigRef, dsaSigSize);
						byte[] FPtr = (byte[]) system.fpc_setlength_dynarr_generic(sigRef[0], new byte[dsaSigSize[0]], false, true);
						byte[][] FPtr2 = new byte[][] { FPtr };
						SBDSA.encodeSignature(S, R, FPtr2, dsaSigSize);
						
						FPtr = FPtr2[0];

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
					// The earlier size check guarantees outBuf holds dwSigSize bytes; the bytes
					// are written in reverse order.
					for(int i = 0; i <= dwSigSize - 1; ++i)
						outBuf[0][outOffset + i] = (byte)(0xFF & sig[dwSigSize - i - 1]);
					outSize[0] = dwSigSize;
				}
			}
			else
				outSize[0] = dwSigSize;

			// False here means outSize now holds the required size.
			success = result;
		}

		return success;
	}
}
