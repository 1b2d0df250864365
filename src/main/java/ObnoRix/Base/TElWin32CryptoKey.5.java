package ObnoRix.Base;
import org.freepascal.rtl.system;

/**
 * Key object backed by a CryptoAPI key handle (FHandle) in a provider context (FProv).
 * FReleaseProv and FReleaseContainer record whether this object owns the context and the container
 * and must release them.
 */
class TElWin32CryptoKey extends TElCustomCryptoKey 
{
	protected long FHandle = 0;
	protected long FProv = 0;
	protected byte[] FPublicKeyBlob;
	protected byte[] FPrivateKeyBlob;
	protected byte[] FIV;
	protected byte[] FValue;
	protected byte[] FRSAM;
	protected byte[] FRSAE;
	protected byte[] FDSAP;
	protected byte[] FDSAQ;
	protected byte[] FDSAG;
	protected byte[] FDSAY;
	protected String FUserProvName;
	protected String FUserContName;
	protected boolean FImportedPrivateKey;
	protected boolean FGeneratedPrivateKey;
	protected String FContName;
	protected boolean FReleaseContainer;
	protected boolean FReleaseProv;
	protected int FAlgorithm;
	
	/**
	 * Imports an RSA public key into a new container and keeps copies of the modulus and exponent.
	 * The input is tried first with the format flag set, then with it cleared; it throws if
	 * neither decode works.
	 */
	public final void importRSAPublicKey(byte[] value, int startIndex, int len)
	{
		byte[] output;
		byte[] key = new byte[0];
		byte[] E = SBUtils.emptyArray();
		byte[] M = SBUtils.emptyArray();
		byte[] res = new byte[0];
		byte[] keyHeader = new byte[0];
		long hKey = 0;
		int MSize = 0;
		int ESize = 0;
		int BitLen = 0;
		TElWin32ProviderInfo ProvInfo = null;
		boolean found = false;
		try
		{
			// decode the modulus and exponent; the first call only returns the sizes needed
			byte[][] lB0 = new byte[][] { M };
			int[] lMSize = new int[]{0};
			byte[][] lB1 = new byte[][] { E };
			int[] lESize = new int[]{0};
			byte[][] lB2 = new byte[][] { keyHeader };
			// Sizing pass: the arrays are then grown to the reported sizes and the decode is
			// repeated to fill them.
			SBRSA.decodePublicKey(SBUtils.cloneArray(value, startIndex, len), lB0, lMSize, lB1, lESize, lB2, true);
			M = (byte[])system.fpc_setlength_dynarr_generic(lB0[0], new byte[lMSize[0]], false, true);
			E = (byte[])system.fpc_setlength_dynarr_generic(lB1[0], new byte[lESize[0]], false, true);
			keyHeader = lB2[0];
			lB0 = new byte[][] { M };
			lB1 = new byte[][] { E };
			lB2 = new byte[][] { keyHeader };
			boolean decoded = SBRSA.decodePublicKey(SBUtils.cloneArray(value, startIndex, len), lB0, lMSize, lB1, lESize, lB2, true);
			M = lB0[0];
			MSize = lMSize[0];
			E = lB1[0];
			ESize = lESize[0];
			keyHeader = lB2[0];
			if (!decoded)
			{
				// retry in the other format
				lB0 = new byte[][] { M };
				lMSize = new int[]{0};
				lB1 = new byte[][] { E };
				lESize = new int[]{0};
				lB2 = new byte[][] { keyHeader };
				SBRSA.decodePublicKey(SBUtils.cloneArray(value, startIndex, len), lB0, lMSize, lB1, lESize, lB2, false);
				M = (byte[])system.fpc_setlength_dynarr_generic(lB0[0], new byte[lMSize[0]], false, true);
				E = (byte[])system.fpc_setlength_dynarr_generic(lB1[0], new byte[lESize[0]], false, true);
				keyHeader = lB2[0];
				lB0 = new byte[][] { M };
				lB1 = new byte[][] { E };
				lB2 = new byte[][] { keyHeader };
				decoded = SBRSA.decodePublicKey(SBUtils.cloneArray(value, startIndex, len), lB0, lMSize, lB1, lESize, lB2, false);
				M = lB0[0];
				MSize = lMSize[0];
				E = lB1[0];
				ESize = lESize[0];
				keyHeader = lB2[0];
				if (!decoded)
				{
					throw new EElWin32CryptoProviderError(88085, "Invalid key format");
				}
				
				// Trim to the sizes reported by the successful decode, since the buffers may be
				// larger.
				M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[MSize], false, true);
				E = (byte[])system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
				// re-encode the decoded values to get the input for the MS key blob
				byte[][] lRes = new byte[][] { res };
				int[] lResSize = new int[]{0};
				// Re-encode with the flag set so the blob writer always gets the same format as in
				// the else branch. This also uses a sizing call first.
				SBRSA.encodePublicKey(M, E, SBUtils.emptyArray(), lRes, lResSize, true);
				res = (byte[])system.fpc_setlength_dynarr_generic(lRes[0], new byte[lResSize[0]], false, true);
				lRes = new byte[][] { res };
				SBRSA.encodePublicKey(M, E, SBUtils.emptyArray(), lRes, lResSize, true);
				output = (byte[])system.fpc_setlength_dynarr_generic(lRes[0], new byte[lResSize[0]], false, true);
			}
			else
			{
				output = SBUtils.cloneArray(value, startIndex, len);
			}
			
			M = (byte[])system.fpc_setlength_dynarr_generic(M, new byte[MSize], false, true);
			E = (byte[])system.fpc_setlength_dynarr_generic(E, new byte[ESize], false, true);
			ProvInfo = null;
			found = false;
			for (int I = 0; I <= ((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount() - 1; I++)
			{
				ProvInfo = ((TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(I));
				// Takes the first provider that supports the algorithm. In FIPS mode it must also
				// be FIPS-compliant.
				if ((!((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode || ProvInfo.FFIPSCompliant) && ProvInfo.isAlgorithmSupported(29697, 0, 0, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode))
				{
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", 29697);
			}
			
			// The modulus bit length may cause a different provider to be substituted for this key
			// size.
			BitLen = SBUtils.bufferBitCount(M, 0, ((M) != null) ? M.length : 0);
			ProvInfo = substituteRSAProviderIfNeeded(ProvInfo, BitLen);
			key = new byte[0];
			byte[][] lKey = new byte[][] { key };
			int[] lKeySize = new int[]{0};
			SBMSKeyBlob.writeMSPublicKeyBlob(output, 0, ((output) == null) ? 0 : output.length, lKey, 0, lKeySize, (byte)1);
			key = (byte[])system.fpc_setlength_dynarr_generic(lKey[0], new byte[lKeySize[0]], false, true);
			lKey = new byte[][] { key };
			boolean written = SBMSKeyBlob.writeMSPublicKeyBlob(output, 0, ((output) == null) ? 0 : output.length, lKey, 0, lKeySize, (byte)1);
			key = lKey[0];
			if (!written)
			{
				throw new EElWin32CryptoProviderError(88085, "Invalid key format");
			}
			
			key = (byte[])system.fpc_setlength_dynarr_generic(key, new byte[lKeySize[0]], false, true);
			// A non-empty user-supplied provider name overrides the one found above.
			String ProvName = (((FUserProvName) != null ? (FUserProvName).length() : 0) <= 0) ? ProvInfo.FProviderName : FUserProvName;
			
			// The import below uses FProv, so the container must be created first.
			createPrivateKeyContainer(ProvInfo.FProviderType, ProvName, FUserContName, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FStorePublicKeysInMemoryContainers);
			
			// import
			JNI.Pointer Tempuint8_t0 = null;
			boolean Result;
			long[] lHKey = new long[]{0};
			try
			{
				Tempuint8_t0 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(key));
				Result = SBWinCrypt.cryptImportKey(FProv, Tempuint8_t0, ((key) == null) ? 0 : key.length, 0, 0, lHKey);
				hKey = lHKey[0];
			}
			finally
			{
				// Freed even when the import throws, so the native buffer never leaks.
				if (Tempuint8_t0 != null)
					Tempuint8_t0.free();
			}
			if (!Result)
			{
				// Read at once, before any other call can overwrite the thread's last error.
				int error = SBWinCrypt.getLastError();
				throw new EElWin32CryptoProviderError(88265, error, "Win32 error: %d", error);
			}
			
			FHandle = hKey;
			FReleaseProv = true;
			// Copies are stored because M and E are released in the finally block below.
			FRSAM = SBUtils.cloneArray(M);
			FRSAE = SBUtils.cloneArray(E);
		}
		finally
		{
			byte[][] tempVar0 = new byte[][] { key };
			byte[][] tempVar1 = new byte[][] { M };
			byte[][] tempVar2 = new byte[][] { E };
			SBUtils.releaseArrays(tempVar0, tempVar1, tempVar2);
		}
	}
	
	/**
	 * Rebuilds the key handle from the DSA parts. It does nothing until P, Q, G and Y are all
	 * non-empty, so the parts may be set in any order.
	 */
	protected final void updateDSAPublicKey()
	{
		byte[] key = new byte[0];
		try
		{
			if ((((FDSAP) != null ? FDSAP.length : 0) > 0) && (((FDSAQ) != null ? FDSAQ.length : 0) > 0) && (((FDSAG) != null ? FDSAG.length : 0) > 0) && (((FDSAY) != null ? FDSAY.length : 0) > 0))
			{
				// Old resources are dropped before the new import. The context is released only if
				// owned, but FProv is cleared either way.
				if (FHandle != 0)
				{
					SBWinCrypt.cryptDestroyKey(FHandle);
					FHandle = 0;
				}
				
				if (FProv != 0)
				{
					if (FReleaseProv)
					{
						SBWinCrypt.cryptReleaseContext(FProv, 0);
					}
					
				}
				
				FProv = 0;
				if (FReleaseContainer)
				{
					// Only a named container that this object owns is destroyed.
					if (((FContName) != null ? (FContName).length() : 0) > 0)
					{
						destroyPrivateKeyContainer();
					}
					
				}
				
				// find appropriate CAPI provider to work with this key
				TElWin32ProviderInfo ProvInfo = null;
				boolean found = false;
				for (int I = 0; I <= ((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getCount() - 1; I++)
				{
					ProvInfo = ((TElWin32ProviderInfo)((TElWin32CryptoProvider)FCryptoProvider).FProviderInfos.getItem(I));
					if ((!((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode || ProvInfo.FFIPSCompliant) && ProvInfo.isAlgorithmSupported(29698, 0, 0, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FFIPSMode))
					{
						found = true;
						break;
					}
					
				}
				
				if (!found)
				{
					throw new EElWin32CryptoProviderError(88081, "Unsupported algorithm (%d)", 29698);
				}
				
				key = new byte[0];
				// These aliases refer to the same arrays passed in the second, filling call.
				byte[] tmpKeyBuf = FDSAP;
				byte[] tmpKeyBuf2 = FDSAQ;
				byte[] tmpKeyBuf3 = FDSAG;
				byte[] tmpKeyBuf4 = FDSAY;
				byte[][] lKey = new byte[][] { key };
				int[] lKeySize = new int[]{0};
				SBMSKeyBlob.writeMSDSSPublicKeyBlob(tmpKeyBuf, tmpKeyBuf2, tmpKeyBuf3, tmpKeyBuf4, lKey, 0, lKeySize);
				key = (byte[])system.fpc_setlength_dynarr_generic(lKey[0], new byte[lKeySize[0]], false, true);
				lKey = new byte[][] { key };
				boolean written = SBMSKeyBlob.writeMSDSSPublicKeyBlob(FDSAP, FDSAQ, FDSAG, FDSAY, lKey, 0, lKeySize);
				key = lKey[0];
				if (!written)
				{
					throw new EElWin32CryptoProviderError(88085, "Invalid key format");
				}
				
				key = (byte[])system.fpc_setlength_dynarr_generic(key, new byte[lKeySize[0]], false, true);
				String ProvName = (((FUserProvName) != null ? (FUserProvName).length() : 0) <= 0) ? ProvInfo.FProviderName : FUserProvName;
				
				createPrivateKeyContainer(ProvInfo.FProviderType, ProvName, FUserContName, ((TElWin32CryptoProviderOptions)FCryptoProvider.getOptions()).FStorePublicKeysInMemoryContainers);
				
				// import
				JNI.Pointer Tempuint8_t0 = null;
				long hKey = 0;
				long[] lHKey = new long[]{0};
				boolean Result;
				try
				{
					Tempuint8_t0 = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(key));
					Result = SBWinCrypt.cryptImportKey(FProv, Tempuint8_t0, ((key) == null) ? 0 : key.length, 0, 0, lHKey);
					hKey = lHKey[0];
				}
				finally
				{
					if (Tempuint8_t0 != null)
						Tempuint8_t0.free();
				}
				if (!Result)
				{
					int error = SBWinCrypt.getLastError();
					throw new EElWin32CryptoProviderError(88265, error, "Win32 error: %d", error);
				}
				
				FHandle = hKey;
				FReleaseProv = true;
				// The new handle holds only a public key, so the private-key flags are reset.
				FImportedPrivateKey = false;
				FGeneratedPrivateKey = false;
			}
			
		}
		finally
		{
			byte[][] tempVar2 = new byte[][] { key };
			SBUtils.releaseArray(tempVar2);
		}
		
	}
	
	/**
	 * A zero len or an empty buffer is a size query: only len is set. Otherwise a blob longer than
	 * len throws. Symmetric keys use the shared export routine.
	 */
	@Override
	public void exportPublic(byte[][] key, int startIndex, int[] len, TElCPParameters dummyParams) 
	{
		if (!SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
		{
			if ((len[0] != 0) && (((key[0] != null) ? key[0].length : 0) != 0))
			{
				if ((((FPublicKeyBlob) != null) ? FPublicKeyBlob.length : 0) > len[0])
				{
					throw new EElWin32CryptoProviderError(88080, "Buffer too small");
				}
				
				len[0] = ((FPublicKeyBlob) != null) ? FPublicKeyBlob.length : 0;
				SBUtils.sbMove(FPublicKeyBlob, 0, key[0], startIndex, len[0]);
				return;
			}
			
			len[0] = ((FPublicKeyBlob) != null) ? FPublicKeyBlob.length : 0;
		}
		else
		{
			internalExportPublic(FAlgorithm, FValue, FIV, key, startIndex, len);
		}
		
	}
	
	@Override
	public void exportSecret(byte[][] key, int startIndex, int[] len, TElCPParameters dummyParams) 
	{
		// A non-exportable key reports length 0 rather than throwing.
		if (!getIsExportable())
		{
			len[0] = 0;
		}
		else
		{
			if (((((FPrivateKeyBlob) != null) ? FPrivateKeyBlob.length : 0) == 0))
			{
				// The private blob is fetched lazily. If it is still empty afterwards, len becomes
				// 0.
				loadPrivateKeyFromWin32(false);
			}
			
			if ((len[0] != 0) && (((key[0] != null) ? key[0].length : 0) != 0))
			{
				if ((((FPrivateKeyBlob) != null) ? FPrivateKeyBlob.length : 0) > len[0])
				{
					throw new EElWin32CryptoProviderError(88080, "Buffer too small");
				}
				
				len[0] = ((FPrivateKeyBlob) != null) ? FPrivateKeyBlob.length : 0;
				SBUtils.sbMove(FPrivateKeyBlob, 0, key[0], startIndex, len[0]);
				return;
			}
			
			len[0] = ((FPrivateKeyBlob) != null) ? FPrivateKeyBlob.length : 0;
		}
		
	}
	
}
