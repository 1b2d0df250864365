package ObnoRix.Base;
import org.freepascal.rtl.system;

/**
 * Key object backed by Windows CryptoAPI handles. FReleaseProv and FReleaseContainer record
 * whether this object owns the provider handle and the key container it refers to.
 */
class TElWin32CryptoKey extends TElCustomCryptoKey {

	/**
	 * Returns false without touching any provider when no certificate context is attached. The
	 * store handle filled in by getContextAndStore is not used here.
	 */
	protected final boolean loadPrivateKeyFromWin32(boolean checkOnly)
	{
		boolean Result;
		long ST = 0;
		JNI.Pointer Ctx = getContextAndStore(new long[]{ ST });
		
		if (Ctx != null)
			Result = loadPrivateKeyFromContext(Ctx, checkOnly);
		else
			Result = false;
		return Result;
	}

	/**
	 * Returns FCertContext unchanged. AStore[0] receives the certificate's store handle only when
	 * a context exists; otherwise it is left untouched. Any throwable is passed through rethrow$.
	 */
	protected final JNI.Pointer getContextAndStore(long[] AStore)
	{
		try
		{
			JNI.Pointer Result;
			JNI.CERT_CONTEXT PCert;
			Result = FCertContext;
			if (Result != null)
			{
				PCert = new JNI.CERT_CONTEXT();
				PCert.deserialize(Result);
				AStore[0] = PCert.hCertStore;
			}
			return Result;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	/**
	 * Returns false when obtainCertificateContext yields false. Otherwise the acquired provider is
	 * released in the finally block if its handle is nonzero. Every key handle obtained here is
	 * destroyed, even when loading from it fails or throws.
	 */
	protected final boolean loadPrivateKeyFromContext(JNI.Pointer Ctx, boolean checkOnly)
	{
		boolean Result;
		long[] Prov = new long[]{ 0 };
		int[] Spec = new int[]{ 0 };
		long[] MFreeProv = new long[]{ 0 };
		boolean Release;
		int inverseSpec;
		long[] Key = new long[]{ 0 };
		
		Result = false;
		// Try to get provider context from the certificate context.
		Release = obtainCertificateContext(Prov, Spec, MFreeProv, false, isContextCachingEnabled());
		if (Release)
		{
			try
			{
				// Trying to load a key. First try to use the original spec.
				// If it does not work, then try the opposite one
				// (2 = AT_SIGNATURE, 1 = AT_KEYEXCHANGE).
				if (Spec[0] == 2)
					inverseSpec = 1;
				else
					inverseSpec = 2;
				
				// The first attempt uses the spec the certificate reports. Its boolean result is
				// then replaced by the outcome of loadPrivateKeyFromKey.
				Result = SBWinCrypt.cryptGetUserKey(Prov[0], Spec[0], Key);

				if (!Result)
				{
					Result = SBWinCrypt.cryptGetUserKey(Prov[0], inverseSpec, Key);
					if (Result)
					{
						try
						{
							Result = loadPrivateKeyFromKey(Prov[0], Key[0], checkOnly);
						}
						finally
						{
							SBWinCrypt.cryptDestroyKey(Key[0]);
						}
					}
				}
				else
				{
					try
					{
						Result = loadPrivateKeyFromKey(Prov[0], Key[0], checkOnly);
					}
					finally
					{
						SBWinCrypt.cryptDestroyKey(Key[0]);
					}
				}
				
			}
			finally
			{
				if (Prov[0] != 0)
					SBWinCrypt.cryptReleaseContext(Prov[0], 0);
			}

		}
		
		return Result;
	}

	/**
	 * Exports in two calls: the first has a null buffer and only reports the size, the second
	 * fills a buffer of that size. With checkOnly, only the size query runs, and success means a
	 * nonzero size. FPrivateKeyBlob changes only when parsing succeeds.
	 */
	protected final boolean loadPrivateKeyFromKey(long Prov, long Key, boolean checkOnly)
	{
		boolean Result;
		Result = false;
		byte[] Buf = new byte[0], Blob = new byte[0];
		int BlobSize;
		long Hash = 0;
		byte[] Pwd;
		JNI.Pointer pwdPtr;
		int[] Temp;

		// For algorithm 29700, hash a fixed password and set a key parameter first.
		if (FAlgorithm == 29700)
		{
			// Hashing password...
			long[] hashPtr = new long[]{ Hash };
			SBWinCrypt.cryptCreateHash(Prov, 32798, 0, 0, hashPtr);
			Hash = hashPtr[0];
			Pwd = SBUtils.bytesOfString("password");
			pwdPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Pwd));
			try
			{
				SBWinCrypt.cryptHashData(Hash, pwdPtr, (Pwd != null ? Pwd.length : 0), 0);
			}
			finally
			{
				pwdPtr.free();
			}
			
			
			// four-byte little-endian parameter value 0x0000661F for key parameter 7
			Pwd = (byte[]) system.fpc_setlength_dynarr_generic(Blob, new byte[4], false, true);
			Pwd[0] = 0x1F;
			Pwd[1] = 0x66;
			Pwd[2] = 0x00;
			Pwd[3] = 0x00;
			pwdPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Pwd));
			
			try
			{
				SBWinCrypt.cryptSetKeyParam(0, 7, pwdPtr, 0);
			}
			finally
			{
				pwdPtr.free();
			}
		}

		// First of all we have to find out the key blob length (7 = PRIVATEKEYBLOB).
		BlobSize = 0;
		int[] blobSizeIntP = new int[]{ BlobSize };
		pwdPtr = JNI.Pointer.getNull();
		Result = SBWinCrypt.cryptExportKey(Key, 0, 7, 0, pwdPtr, blobSizeIntP);
		BlobSize = blobSizeIntP[0];
		
		if (Result)
		{
			if (!checkOnly)
			{
				Blob = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BlobSize], false, true);
				pwdPtr = JNI.Pointer.getInstance(BlobSize);
				try
				{
					blobSizeIntP = new int[]{ BlobSize };
					Result = SBWinCrypt.cryptExportKey(Key, 0, 7, 0, pwdPtr, blobSizeIntP);
					BlobSize = blobSizeIntP[0];
					if (Result)
					{
						byte[] blob_content = SBUtils.jByteArrayToByteArray(pwdPtr.getContent());
						Temp = new int[]{ 0 };
						int[] tempLen = new int[]{ 0 };
						byte[][] blobHolder = new byte[][]{ new byte[0] };
						// This first parse runs with an empty holder and its result is ignored. It
						// only reports, in Temp[0], how large the output buffer must be for the
						// second parse.
						SBMSKeyBlob.parseMSKeyBlob(blob_content, blobHolder, Temp, tempLen);
						Blob = (byte[]) system.fpc_setlength_dynarr_generic(blobHolder[0], new byte[Temp[0]], false, true);
						int[] BlobSizeBA = new int[]{ Temp[0] };
						int[] blobLen = new int[]{ 0 };
						blobHolder = new byte[][]{ Blob };
						int parse_result = SBMSKeyBlob.parseMSKeyBlob(blob_content, blobHolder, BlobSizeBA, blobLen);
						Blob = blobHolder[0];
						BlobSize = BlobSizeBA[0];
						// parseMSKeyBlob returns 0 on success. Any other value leaves
						// FPrivateKeyBlob as it was.
						Result = (parse_result == 0);
						if (Result)
						{
							FPrivateKeyBlob = SBUtils.cloneArray(Blob);
						}
					}
				}
				finally
				{
					pwdPtr.free();
				}
			}
			else
				Result = BlobSize > 0;
		}

		return Result;
	}

	/**
	 * Same two-call export and two-pass parse as loadPrivateKeyFromKey, but for the public key,
	 * and the result is stored in FPublicKeyBlob.
	 */
	protected final boolean loadPublicKeyFromKey(long Prov, long Key)
	{
		boolean Result;
		Result = false;
		byte[] Buf = new byte[0];
		byte[] Blob = null;
		int BlobSize;
		int[] Temp;
		
		// First of all we have to find out the key blob length (6 = PUBLICKEYBLOB).
		BlobSize = 0;
		int[] blobSizeIntP = new int[]{ BlobSize };
		JNI.Pointer pwdPtr = JNI.Pointer.getNull();
		Result = SBWinCrypt.cryptExportKey(Key, 0, 6, 0, pwdPtr, blobSizeIntP);
		BlobSize = blobSizeIntP[0];
		
		if (Result)
		{
			Blob = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BlobSize], false, true);
			pwdPtr = JNI.Pointer.getInstance(BlobSize);
			try
			{
				blobSizeIntP = new int[]{ BlobSize };
				Result = SBWinCrypt.cryptExportKey(Key, 0, 6, 0, pwdPtr, blobSizeIntP);
				BlobSize = blobSizeIntP[0];
				
				if (Result)
				{
					byte[] blob_content = SBUtils.jByteArrayToByteArray(pwdPtr.getContent());
					Temp = new int[]{ 0 };
					int[] tempLen = new int[]{ 0 };
					byte[][] blobHolder = new byte[][]{ new byte[0] };
					SBMSKeyBlob.parseMSKeyBlob(blob_content, blobHolder, Temp, tempLen);
					Blob = (byte[]) system.fpc_setlength_dynarr_generic(blobHolder[0], new byte[Temp[0]], false, true);
					
					int[] blobLen = new int[]{ 0 };
					blobHolder = new byte[][]{ Blob };
					int parse_result = SBMSKeyBlob.parseMSKeyBlob(blob_content, blobHolder, Temp, blobLen);
					Blob = blobHolder[0];
					BlobSize = blobLen[0];
					Result = parse_result == 0;
					if (Result)
						FPublicKeyBlob = SBUtils.cloneArray(Blob);
				}
					
			}
			finally
			{
				pwdPtr.free();
			}
			
		}

		return Result;
	}
	
	/**
	 * Does nothing when FPublicKeyBlob is null or empty, or when the algorithm is neither RSA nor
	 * DSA. For RSA, both modulus and exponent are cleared unless both decode with nonzero length.
	 * For DSA, FDSAY is cleared unless the blob is a single ASN.1 INTEGER.
	 */
	protected final void refreshPublicKeyValues()
	{
		byte[] Empty = new byte[0];
		byte[] Temp = new byte[0];
		int TempLen;
		int Start;
		TElASN1ConstrainedTag Tag;
		byte[] BlobStr = new byte[0], RSAMoved = new byte[0];
	
		if (((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > 0))
		{
			// 29697: RSA
			if ((getAlgorithm() == 29697))
			{
				TempLen = 0;
				BlobStr = FPublicKeyBlob;
				
				int[] bufPos = new int[] { 0 };
				int[] bufLen = new int[] { 0 };
				byte[][] restHolder = new byte[][] { Empty };
				
				// The first decode passes empty buffers only to learn the lengths: the modulus
				// length comes back in bufPos and the exponent length in bufLen.
				SBRSA.decodePublicKey(BlobStr, new byte[][] { Temp }, bufPos, new byte[][] { RSAMoved }, bufLen, restHolder, FRawPublicKey);
				Start = bufPos[0];
				TempLen = bufLen[0];
				Empty = restHolder[0];
				
				if ((Start > 0) && ((TempLen > 0)))
				{
					FRSAM = (byte[]) system.fpc_setlength_dynarr_generic(FRSAM, new byte[Start], false, true);
					FRSAE = (byte[]) system.fpc_setlength_dynarr_generic(FRSAE, new byte[TempLen], false, true);
					
					BlobStr = FPublicKeyBlob;
					bufPos = new int[] { Start };
					bufLen = new int[] { TempLen };
					byte[][] modulusHolder = new byte[][] { FRSAM };
					byte[][] exponentHolder = new byte[][] { FRSAE };
					restHolder = new byte[][] { Empty };
					
					boolean decode_result = SBRSA.decodePublicKey(BlobStr, modulusHolder, bufPos, exponentHolder, bufLen, restHolder, FRawPublicKey);
					FRSAM = modulusHolder[0];
					FRSAE = exponentHolder[0];
					Start = bufPos[0];
					TempLen = bufLen[0];
					
					if (!decode_result)
					{
						FRSAM = new byte[0];
						FRSAE = new byte[0];
					}
					else
					{
						// The second decode may report lengths shorter than the buffers that were
						// allocated, so both arrays are cut to the reported sizes.
						FRSAM = (byte[]) system.fpc_setlength_dynarr_generic(FRSAM, new byte[Start], false, true);
						FRSAE = (byte[]) system.fpc_setlength_dynarr_generic(FRSAE, new byte[TempLen], false, true);
						// This trims all six parameters, the DSA ones included, not only the RSA
						// pair.
						trimParams();
					}
				}
				else
				{
					FRSAM = new byte[0];
					FRSAE = new byte[0];
				}
			}
			else
			{
				// 29698: DSA
				if ((getAlgorithm() == 29698))
				{
					Tag = TElASN1ConstrainedTag.createInstance();
					try
					{
						boolean parsed;
						BlobStr = FPublicKeyBlob;
						parsed = true;
						// The && chain stops at the first failure, so getField(0) is reached only
						// after a successful load with exactly one field.
						parsed = parsed && Tag.loadFromBuffer(BlobStr, 0, (BlobStr != null ? BlobStr.length : 0));
						parsed = parsed && (Tag.getCount() == 1);
						// 2 = ASN.1 INTEGER
						parsed = parsed && Tag.getField(0).checkType((byte)2, false);
						if (parsed)
							FDSAY= ((TElASN1SimpleTag)(Tag.getField(0))).getContent();
						if (!parsed)
							FDSAY = new byte[0];
					}
					finally
					{
						Object[] TagRef = new Object[] { Tag };
						SBUtils.freeAndNil(TagRef);
						Tag = (TElASN1ConstrainedTag) TagRef[0];
					}
					
				}
			}
		}

	}

	protected final void trimParams()
	{
		FRSAM = SBCryptoProvWin32.trimParam(FRSAM);
		FRSAE = SBCryptoProvWin32.trimParam(FRSAE);
		FDSAP = SBCryptoProvWin32.trimParam(FDSAP);
		FDSAQ = SBCryptoProvWin32.trimParam(FDSAQ);
		FDSAG = SBCryptoProvWin32.trimParam(FDSAG);
		FDSAY = SBCryptoProvWin32.trimParam(FDSAY);
	}

	/**
	 * Always throws error 88066, whatever the argument.
	 */
	@Override
	public void prepareForEncryption(boolean forEncryption)
	{
		throw new EElWin32CryptoProviderError(88066, "Unsupported feature");
		
	}

	@Override
	public void prepareForSigning(boolean forSigning)
	{
		throw new EElWin32CryptoProviderError(88066, "Unsupported feature");
	}

	/**
	 * Only symmetric algorithms are handled; for anything else this method does nothing. The old
	 * handle is destroyed and zeroed first, so if the import throws, FHandle stays 0 and FProv is
	 * not changed.
	 */
	protected final void acquireKeyObject(TElWin32AlgorithmInfo AlgorithmInfo, int mode, long Prov)
	{
		$SBCryptoProvWin32$$_fpc_nestedvars$339 nestedVars = new $SBCryptoProvWin32$$_fpc_nestedvars$339();
		byte[] Buf = new byte[0];
		byte[] Blob = new byte[0];
		int BlobSize;
		int[] Mode = new int[]{ 0 };
		JNI.Pointer blobPtr;
		
		boolean import_result;
		
		if (SBConstants.isSymmetricKeyAlgorithm(AlgorithmInfo.FAlgorithm))
		{
			if (FHandle != 0)
				SBWinCrypt.cryptDestroyKey(FHandle);
			
			FHandle = 0;
			
			// 12-byte header: blob type, version, reserved word, ALG_ID, key length
			BlobSize = 12 + (FValue != null ? FValue.length : 0);
			Blob = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[BlobSize], false, true);
			long[] key_handle = new long[] { FHandle };
			
			// 8 = PLAINTEXTKEYBLOB, 2 = CUR_BLOB_VERSION
			Blob[0] = 8;
			Blob[1] = 2;
			Blob[2] = 0;
			Blob[3] = 0;
			Blob[4] = (byte)(AlgorithmInfo.FWin32Algorithm & 0xff);
			Blob[5] = (byte)(AlgorithmInfo.FWin32Algorithm >>> 8 & 0xff);
			Blob[6] = (byte)(AlgorithmInfo.FWin32Algorithm >>> 16 & 0xff);
			Blob[7] = (byte)(AlgorithmInfo.FWin32Algorithm >>> 24 & 0xff);
			int valueLength = (FValue != null ? FValue.length : 0);
			Blob[8] = (byte)(valueLength & 0xff);
			Blob[9] = (byte)(valueLength >>> 8 & 0xff);
			Blob[10] = (byte)(valueLength >>> 16 & 0xff);
			Blob[11] = (byte)(valueLength >>> 24 & 0xff);
			SBUtils.sbMove(FValue, 0, Blob, 12, valueLength);
			blobPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Blob));
			
			try
			{
				import_result = SBWinCrypt.cryptImportKey(Prov, blobPtr, Blob.length, 0, 0, key_handle);
				
				if (!import_result)
				{
					int ErrCode = SBWinCrypt.getLastError();
					throw new EElWin32CryptoProviderError(88265, ErrCode, "Win32 error: %d", ErrCode);
				}
			}
			finally
			{
				blobPtr.free();
			}
			
			// In this branch no IV is set on the key.
			if (mode == 1 || mode == 5 || (!((FIV != null ? FIV.length : 0) > 0)))
			{
				// Modes 1 and 5, or no IV: the key mode is set to 2 (CRYPT_MODE_ECB).
				Blob = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4], false, true);
				Blob[0] = 2;
				Blob[1] = 0;
				Blob[2] = 0;
				Blob[3] = 0;
				blobPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Blob));
				try
				{
					SBWinCrypt.cryptSetKeyParam(key_handle[0], SBCryptoProvWin32.KP_MODE, blobPtr, 0);
				}
				finally
				{
					blobPtr.free();
				}
				
				
			}
			else
			{
				// The IV is applied before the mode is set.
				blobPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(FIV));
				try
				{
					SBWinCrypt.cryptSetKeyParam(key_handle[0], SBCryptoProvWin32.KP_IV, blobPtr, 0);
				}
				finally
				{
					blobPtr.free();
				}
				
				// A mode that convertMode does not map yields 0, and 0 is written as the mode
				// value.
				Mode[0] = convertMode(nestedVars, mode);
				
				Blob = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[4], false, true);
				Blob[0] = (byte)(Mode[0] & 0xff);
				Blob[1] = (byte)(Mode[0] >>> 8 & 0xff);
				Blob[2] = (byte)(Mode[0] >>> 16 & 0xff);
				Blob[3] = (byte)(Mode[0] >>> 24 & 0xff);
				blobPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Blob));
				try
				{
					SBWinCrypt.cryptSetKeyParam(key_handle[0], SBCryptoProvWin32.KP_MODE, blobPtr, 0);
				}
				finally
				{
					blobPtr.free();
				}
				
			}

			// The handle is published only after all key parameters are set. FReleaseProv is
			// false, so this key never releases Prov; its caller keeps ownership of it.
			FHandle = key_handle[0];
			FProv = Prov;
			FReleaseProv = false;
		}

	}

	/**
	 * Releases the previous provider only if this object owns it. An empty container name is
	 * replaced by "SBB" followed by the string form of 16 random bytes.
	 */
	protected final void createPrivateKeyContainer(int ProvType, String ProvName, String ContainerName, boolean UseVolCont)
	{
		byte[] Buf = new byte[0];
		int Pin;
		boolean Result;
		
		if (FProv != 0 && FReleaseProv)
			SBWinCrypt.cryptReleaseContext(FProv, 0);
			
		if (!(((ContainerName == null ? 0 : ContainerName.length()) != 0)))
		{
			Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[16], false, true);
			SBRandom.sbRndGenerate(Buf, 0, (Buf != null ? Buf.length : 0));
			String[] BufStr = new String[]{ FContName };
			system.fpc_unicodestr_concat(BufStr, "SBB", SBUtils.binaryToString(Buf));
			FContName = BufStr[0];
		}
		else
			FContName = ContainerName;

		// 8 = CRYPT_NEWKEYSET
		Pin = 8;
		// A volatile container discards any name, whether passed in or generated.
		if (UseVolCont)
		{
			FContName = "";
			// CRYPT_VERIFYCONTEXT | CRYPT_NEWKEYSET
			Pin = 0xF0000008;
		}

		// 0x20 = CRYPT_MACHINE_KEYSET
		if (((TElWin32CryptoProviderOptions)(FCryptoProvider.getOptions())).FUseLocalMachineAccount)
			Pin |= 0x20;

		String ProvNameArg = ProvName;
		if (!((ProvName == null ? 0 : ProvName.length()) != 0))
			ProvNameArg = "";

		long[] ProvPtr = new long[]{ FProv };
		Result = SBWinCrypt.cryptAcquireContext(ProvPtr, FContName, ProvNameArg, ProvType, Pin);
		FProv = ProvPtr[0];

		// On failure, FProvType, FProvName and the ownership flags keep their old values.
		if (!Result)
			throw new EElWin32CryptoProviderError(88266, "Failed to acquire provider context. Provider type: %d, name: %s.", ProvType, ProvName);

		setProvPINs(FProv);

		FProvType = ProvType;
		FProvName = ProvName;
		// With these flags set, destroyPrivateKeyContainer deletes the container unless
		// FDoPersistentiate is set to true in between.
		FReleaseContainer = true;
		FDoPersistentiate = false;

	}

	/**
	 * Each handle is zeroed after it is released, so a second call releases nothing twice. The
	 * container is deleted only when it has a name and is not marked persistent. A volatile
	 * container has an empty name, so it is skipped.
	 */
	protected final void destroyPrivateKeyContainer()
	{
		int Pin;
		long[] ProvPtr;

		if (FProv != 0 && FReleaseProv)
		{
			SBWinCrypt.cryptReleaseContext(FProv, 0);
			FProv = 0;
		}
		
		if (FCachedProv != 0)
		{
			SBWinCrypt.cryptReleaseContext(FCachedProv, 0);
			FCachedProv = 0;
		}
		
		if (FCachedAESProv != 0)
		{
			SBWinCrypt.cryptReleaseContext(FCachedAESProv, 0);
			FCachedAESProv = 0;
		}
		
		FCachedKeySpec = 0;

		// 0x20 = CRYPT_MACHINE_KEYSET
		Pin = 0;
		if (((TElWin32CryptoProviderOptions)(FCryptoProvider.getOptions())).getUseLocalMachineAccount())
			Pin |= 0x20;

		if ((FContName == null ? 0 : FContName.length()) != 0)
		{
			if (!FDoPersistentiate)
			{
				ProvPtr = new long[]{ 0 };
				// Deletes the key container (0x10 = CRYPT_DELETEKEYSET).
				SBWinCrypt.cryptAcquireContext(ProvPtr, FContName, FProvName, FProvType, Pin | 0x10);
			}
			
			FContName = "";
			FProvName = "";
			FReleaseContainer = false;
		}
	}

	/**
	 * Maps the internal mode to a CryptoAPI mode value: 0 and 2 give 1, 3 gives 4, 5 gives 2, and
	 * any other value gives 0. nestedVars is not read.
	 */
	public static final int convertMode($SBCryptoProvWin32$$_fpc_nestedvars$339 nestedVars, int aMode)
	{
		int Result;
		Result = 0;
		switch (aMode)
		{
			// Case 0 falls through, so it shares the CBC result with case 2.
			case 0:

			case 2:
				// CRYPT_MODE_CBC
				Result = 1;
				break;
			case 3:
				// CRYPT_MODE_CFB
				Result = 4;
				break;
			case 5:
				// CRYPT_MODE_ECB
				Result = 2;
				break;
		}
		return Result;
	}

	public TElWin32CryptoKey() {}

	protected int FAlgorithm;
	protected byte[] FPrivateKeyBlob;
	protected byte[] FPublicKeyBlob;
	protected int FProvType;
	protected String FContName;
	protected String FProvName;
	protected JNI.Pointer FCertContext;
	protected long FHandle;
	protected long FProv;
	protected boolean FReleaseProv;
	protected boolean FReleaseContainer;
	protected boolean FDoPersistentiate;
	protected boolean FRawPublicKey;
	protected byte[] FIV ;
	protected byte[] FValue;
	protected byte[] FRSAM;
	protected byte[] FRSAE;
	protected byte[] FDSAP;
	protected byte[] FDSAQ;
	protected byte[] FDSAG;
	protected byte[] FDSAY;
	protected long FCachedProv;
	protected long FCachedAESProv;
	protected int FCachedKeySpec;
}
