package ObnoRix.Base;
import org.freepascal.rtl.system;

public class TElWin32CryptoProvider extends TElCustomCryptoProvider
{

	/**
	 * Looks for a SEQUENCE holding an algorithm-identifier SEQUENCE and an OCTET STRING. On a
	 * match it returns only the OCTET STRING content; otherwise it returns a copy of the input.
	 * hash_algorithm[0] changes only when the OID maps to a known hash.
	 */
	protected final byte[] tryDecodeASN1EncodedHash(byte[] data, int[] hash_algorithm)
	{
		byte[] _result;
		byte[] oid = new byte[0];
		byte[] param = new byte[0];
		// The fallback result is a copy, so callers never share the input array.
		_result = SBUtils.cloneArray(data,0,data != null ? data.length : 0);
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		
		try
		{
			if (tag.loadFromBuffer(data))
			{
				if ((tag.getCount() == 1) && (tag.getField(0).checkType((byte) 48,true)) &&
					(((TElASN1ConstrainedTag)tag.getField(0)).getCount() == 2) &&
					((TElASN1ConstrainedTag)tag.getField(0)).getField(0).checkType((byte) 48,true) &&
					((TElASN1ConstrainedTag)tag.getField(0)).getField(1).checkType((byte) 4,false))
				{
					TElASN1CustomTag ai = ((TElASN1ConstrainedTag)tag.getField(0)).getField(0);
					byte[][] oid_arr = new byte[][]{oid};
					byte[][] param_arr = new byte[][]{param};
					int status = SBPKCS7Utils.processAlgorithmIdentifier(ai, oid_arr, param_arr, false);
					oid = oid_arr[0];
					if (status == 0)
					{
						int hashAlgorithm = SBConstants.getAlgorithmByOID(oid, true);
						if (!SBConstants.isHashAlgorithm(hashAlgorithm))
						{
							// A signature-algorithm OID is mapped to the hash it uses, so a
							// signature OID can still select the hash.
							hashAlgorithm = SBConstants.getHashAlgorithmBySigAlgorithm(hashAlgorithm);
						}
						// 32767: unknown algorithm
						if (hashAlgorithm != 32767)
						{
							hash_algorithm[0] = hashAlgorithm;
						}
						// The digest is taken whenever the algorithm identifier parsed, even if
						// the algorithm stayed unknown.
						_result = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(1)).getContent();
					}
				}
			}
		}
		finally
		{
			// freeAndNil works through an array slot so the local reference ends up cleared after
			// the tag is freed.
			Object[] tag_arr_internal = {tag}; SBUtils.freeAndNil(tag_arr_internal); tag = (TElASN1ConstrainedTag)tag_arr_internal[0];

		}
		return _result;
	}

	/**
	 * Returns 0 when the signature verifies, 1 on NTE_BAD_SIGNATURE from CryptoAPI, and 3 when
	 * verification could not be completed. Formatting, key, hash and other Win32 failures throw
	 * instead.
	 */
	protected final int verifyPKI(TElCustomCryptoContext context, byte[] input, byte[] signature)
	{
		try
		{
			byte[] plainSignature;
			byte[] r = {}; 
			byte[] s = {}; 
			int lastError = 0;
			
			if (!(context instanceof TElWin32CryptoContext))
				throw new EElWin32CryptoProviderError(88074, "Invalid context");
			TElWin32CryptoContext ctx = (TElWin32CryptoContext)context;

			int signLen = signature != null ?  signature.length : 0;
			boolean ecAlg = SBCryptoProvWin32.isECAlgorithm(context.getAlgorithm());
			
			// 3 is returned when verification could not be completed
			int result = 3;
			byte[] input2;

			if (!ecAlg)
			{
				// DSA: r and s are stored as two 20-byte little-endian values
				if (context.getAlgorithm() == 29698)
				{
					int signLen1, signLen2;
					signLen2 = 0;
					signLen1 = 0;
					// the first call only obtains the sizes of r and s
					byte[][] r_arr = new byte[][] {r};
					int[] signLen1_arr = new int[] {signLen1};
					byte[][] s_arr = new byte[][] {s};
					int[] signLen2_arr = new int[] {signLen2};
					// decodeSignature is called twice: the first pass reports the sizes, and the
					// second fills the resized r and s.
					SBDSA.decodeSignature(signature, r_arr, signLen1_arr, s_arr, signLen2_arr);
					r = r_arr[0];
					signLen1 = signLen1_arr[0];
					s = s_arr[0];
					signLen2 = signLen2_arr[0];
					r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[signLen1], false, true);
					s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[signLen2], false, true);
					r_arr = new byte[][] {r};
					signLen1_arr = new int[] {signLen1};
					s_arr = new byte[][] {s};
					signLen2_arr = new int[] {signLen2};
					if (!SBDSA.decodeSignature(signature, r_arr, signLen1_arr, s_arr, signLen2_arr))
					{
						throw new EElWin32CryptoProviderError(88110, "Bad signature formatting");
					}
					else
					{

					}
					r = r_arr[0];
					signLen1 = signLen1_arr[0];
					s = s_arr[0];
					signLen2 = signLen2_arr[0];
					byte[] rTr = SBCryptoProvWin32.trimParam(r);
					byte[] sTr = SBCryptoProvWin32.trimParam(s);
					// Each trimmed value is written reversed from its slot's start and the unused
					// high bytes stay zero. For example, trimmed r = 01 02 gives bytes 0..1 = 02
					// 01, and bytes 2..19 stay 0.
					plainSignature = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[40], false, true);
					SBUtils.fillChar(plainSignature,plainSignature != null ? plainSignature.length : 0,(byte)0,0);
					int i;
					int v6;
					v6 = (rTr != null ? rTr.length : 0) - 1;
					if (v6 >= 0)
					{
						i = 0;
						do
						{
							plainSignature[i] = rTr[rTr.length - i - 1];
							i++;
							v6--;
						}
						while (v6 != -1);
					}
					v6 = (sTr != null ? sTr.length : 0) - 1;
					if (v6 >=0)
					{
						i = 0;
						do
						{
							plainSignature[i + 20] = (byte)(sTr[sTr.length - i - 1] & (byte)0xFF);
							i++;
							v6--;
						}
						while (v6 != -1);
					}
					
					input2 = SBUtils.cloneArray(input,0,input != null ? input.length : 0);
				}
				else
				{
					// CryptoAPI expects the signature in reversed byte order
					plainSignature = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[signLen], false, true);
					int v6 = signLen - 1;
					int byteIdx;
					if (v6 >= 0)
					{
						byteIdx = 0;
						do
						{
							// Example: AA BB CC becomes CC BB AA.
							plainSignature[byteIdx] = (byte)(signature[signature.length - byteIdx - 1] & (byte)0xFF);
							byteIdx++;
							v6--;
						}
						while (v6 != -1);
					}
					// Without the algorithm prefix, the input may be a DER-encoded digest
					// structure. Only the raw digest is kept, and the hash algorithm is taken from
					// it, because the digest is later set directly as the hash value.
					if (!ctx.FUseAlgorithmPrefix)
					{
						int[] ha_arr = new int[]{ctx.FHashAlgorithm};
						input2 = tryDecodeASN1EncodedHash(input, ha_arr);
						ctx.FHashAlgorithm = ha_arr[0];
					}
					else
					{
						input2 = SBUtils.cloneArray(input,0,input != null ? input.length : 0);
					}
				}
			}
			else
			{
				input2 = SBUtils.cloneArray(input,0,input != null ? input.length : 0);
				if (!ctx.FPlainECDSA)
				{
					int signLen1, signLen2;
					signLen2 = 0;
					signLen1 = 0;
					// the first call only obtains the sizes of r and s
					byte[][] r_arr = new byte[][] {r};
					int[] signLen1_arr = new int[] {signLen1};
					byte[][] s_arr = new byte[][] {s};
					int[] signLen2_arr = new int[] {signLen2};
					SBDSA.decodeSignature(signature, r_arr, signLen1_arr, s_arr, signLen2_arr);
					r = r_arr[0];
					signLen1 = signLen1_arr[0];
					s = s_arr[0];
					signLen2 = signLen2_arr[0];
					r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[signLen1], false, true);
					s = (byte[]) system.fpc_setlength_dynarr_generic(s, new byte[signLen2], false, true);
					r_arr = new byte[][] {r};
					signLen1_arr = new int[] {signLen1};
					s_arr = new byte[][] {s};
					signLen2_arr = new int[] {signLen2};
					if (!SBDSA.decodeSignature(signature, r_arr, signLen1_arr, s_arr, signLen2_arr))
					{
						throw new EElWin32CryptoProviderError("Bad signature formatting");
					}
					else
					{

					}
					r = r_arr[0];
					signLen1 = signLen1_arr[0];
					s = s_arr[0];
					signLen2 = signLen2_arr[0];
					byte[] rTr = SBCryptoProvWin32.trimParam(r);
					byte[] sTr = SBCryptoProvWin32.trimParam(s);
					// Here r and s are concatenated big-endian after trimming, so the length
					// follows the trimmed values rather than a fixed size.
					signLen = (rTr != null ? rTr.length : 0) + (sTr != null ? sTr.length : 0);
					plainSignature = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[signLen], false, true);
					SBUtils.fillChar(plainSignature,plainSignature != null ? plainSignature.length : 0,(byte)0,0);
					int i;
					int v6 = (rTr != null ? rTr.length : 0) - 1;
					if (v6 >= 0)
					{
						i = 0;
						do
						{
							plainSignature[i] = (byte)(rTr[i] & (byte)0xFF);
							i++;
							v6--;
						}
						while (v6 != -1);
					}
					v6 = (sTr != null ? sTr.length : 0) - 1;
					if (v6 >= 0)
					{
						i = 0;
						do
						{
							plainSignature[i + (rTr != null ? rTr.length : 0)] = (byte)(sTr[i] & (byte)0xFF);
							i++;
							v6--;
						}
						while (v6 != -1);
					}
				}
				else
				{
					plainSignature = SBUtils.cloneArray(signature,0,signature != null ? signature.length : 0);
				}
			}
			// The EC branch is also inside this switch, so every path needs one of these hash ids;
			// any other id throws 88081.
			switch (ctx.FHashAlgorithm)
			{
				case 28929:
				case 28930:
				case 28931:
				case 28932:
				case 28933:
				case 28934:
				case 28939:
					{
						int alg;
						switch (ctx.FHashAlgorithm)
						{
							case 28929:
								alg = 0x8004; // CALG_SHA1
								break;
							case 28930:
								alg = 0x8003; // CALG_MD5
								break;
							case 28931:
								alg = 0x8001; // CALG_MD2
								break;
							case 28932:
								alg = 0x800C; // CALG_SHA_256
								break;
							case 28933:
								alg = 0x800D; // CALG_SHA_384
								break;
							case 28934:
								alg = 0x800E; // CALG_SHA_512
								break;
							case 28939:
								alg = 0x8008; // CALG_SSL3_SHAMD5
								break;
							default:
								alg = 0;
								break;
						}
						long prov = 0;
						int keySpec;
						boolean closeProvWhenDone;
						// A provider acquired here is released at the end; a provider taken from
						// the key is borrowed and left open.
						if (((TElWin32CryptoKey)ctx.FKey).FProv == 0 )
						{
							long[] prov_temp_arr = {prov};
							((TElWin32CryptoKey)ctx.FKey).acquireCertificateContextPub(prov_temp_arr);
							prov = prov_temp_arr[0];
							keySpec = ((TElWin32CryptoKey)ctx.FKey).FLastPubKeySpec;
							closeProvWhenDone = true;
						}
						else
						{
							prov = ((TElWin32CryptoKey)ctx.FKey).FProv;
							keySpec = ((TElWin32CryptoKey)ctx.FKey).FCachedKeySpec;
							// 1: AT_KEYEXCHANGE, 2: AT_SIGNATURE
							if ((keySpec == 1) ||
								(keySpec == 2))
							{

							}
							else
							{
								// Any cached spec other than 1 or 2 falls back to 2.
								keySpec = 2;
							}
							closeProvWhenDone = false;
						}
						// CNG verification is used when there is no CryptoAPI provider, when the
						// key is a CNG key, or when the algorithm is EC. Only EC can proceed this
						// way.
						if ((prov == 0) ||
							((TElWin32CryptoKey)ctx.FKey).isCNGKey() || ecAlg)
						{
							if (!SBCryptoProvWin32.isECAlgorithm(context.getAlgorithm()))
							{
								throw new EElWin32CryptoProviderError(88266, "Failed to acquire provider context. Provider type: %d, name: %s.", 
									0, "");
							}
							else
							{
								int status;
								long hKey, hProv;
								boolean closeKeyWhenDone = false;
								boolean closeProvWhenDone1 = false;
								hKey = 0;
								hProv = 0;
								try
								{
									// Without a CNG handle, the public key is imported into the
									// software key storage provider. Handles opened here are freed
									// in the finally block, and an existing handle is left open.
									if ((((TElWin32CryptoKey)ctx.FKey).FCNGKeyHandle == 0) )
									{
										
										long[] hProv_arr = {hProv};
										status = SBWinCrypt.nCryptOpenStorageProvider(hProv_arr, "Microsoft Software Key Storage Provider", 0);
										hProv = hProv_arr[0];
										if (status != 0)
										{

										}
										else
										{

											closeProvWhenDone1 = true;
											
											byte[] pubKeyData = ((TElWin32CryptoKey)ctx.FKey).saveCNGPublicKeyBlob();


											JNI.Pointer buffer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(pubKeyData));
											try
											{
												long[] hKey_arr = {hKey};
												status = SBWinCrypt.nCryptImportKey(hProv, 0, "ECCPUBLICBLOB", null, hKey_arr, buffer, pubKeyData  != null ? pubKeyData.length : 0, 0);
												hKey = hKey_arr[0];
											}
											finally
											{
												buffer.free();
											}
											if (status != 0)
											{

											}
											else
											{

												closeKeyWhenDone = true;
											}
										}
									}
									else
									{
										hKey = ((TElWin32CryptoKey)ctx.FKey).FCNGKeyHandle;
										status = 0;
									}

									// This covers a failure to open the provider as well as a
									// failed import.
									if (status != 0)
									{
										throw new EElWin32CryptoProviderError("Unsupported public key format");
									}
									else
									{
										
										JNI.Pointer sigBuf = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(plainSignature));
										try
										{
											JNI.Pointer inputBuf = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input2));
											try
											{
												// Padding info is null, so no padding scheme is
												// passed. Any nonzero status yields 3, never 1.
												status = SBWinCrypt.nCryptVerifySignature(hKey, null, inputBuf, input2 != null ? input2.length : 0, sigBuf, plainSignature != null ? plainSignature.length : 0, 0);
											}
											finally
											{ 
												inputBuf.free();
											}
										}
										finally
										{
											sigBuf.free();
										}
										
										if (status != 0)
										{
											result = 3;
										}
										else
										{

											result = 0;
										}
										return result;
									}
								}
								finally
								{
									if (closeKeyWhenDone)
									{
										SBWinCrypt.nCryptFreeObject(hKey);
									}
									if (closeProvWhenDone1)
									{
										SBWinCrypt.nCryptFreeObject(hProv);
									}
								}
							}
						}
						else
						{
							long FUserHash = 0;
							try
							{
								try
								{
									long[] hHash = new long[]{FUserHash};
									boolean res = SBWinCrypt.cryptCreateHash(prov, alg, 0, 0, hHash);

									FUserHash = hHash[0];

									if (!res)
									{
										lastError = SBWinCrypt.getLastError();
									}
									else
									{
										JNI.Pointer inputPointer = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(input2));
										try
										{
											// 2: HP_HASHVAL
											res = SBWinCrypt.cryptSetHashParam(FUserHash, 2, inputPointer, 0);
										}
										finally
										{
											inputPointer.free();
										}
										if (res)
										{
											boolean destroyHash = false;
											// The key's own handle is borrowed. Only a key fetched
											// here through cryptGetUserKey is destroyed
											// afterwards, and destroyHash tracks that.
											long FUserKey = ((TElWin32CryptoKey)ctx.FKey).FHandle;
											if (FUserKey == 0)
											{
												long[] FUserKey_arr = {FUserKey};
												res = SBWinCrypt.cryptGetUserKey(prov, keySpec, FUserKey_arr);
												FUserKey= FUserKey_arr[0];
												if (!res)
												{
													// retry with the other key spec
													FUserKey_arr[0] = FUserKey;
													res = SBWinCrypt.cryptGetUserKey(prov, (keySpec == 2) ? 1 : 2, FUserKey_arr);
													FUserKey= FUserKey_arr[0];
													if (!res)
													{
														// When both specs fail, a zero key reaches
														// cryptVerifySignature. Its failure then surfaces
														// through lastError.
														FUserKey = 0;
													}
													else
													{
														FUserKey = FUserKey_arr[0];
													}
												}
												else
												{
													FUserKey = FUserKey_arr[0];
												}
												destroyHash = (FUserKey != 0);
											}
											JNI.Pointer plainSignaturePointer =  JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(plainSignature));
											try
											{
												res = SBWinCrypt.cryptVerifySignature(FUserHash, plainSignaturePointer, plainSignature != null ? plainSignature.length : 0, FUserKey, null, 0);
											}
											finally
											{
												plainSignaturePointer.free();
											}
											if (!res)
											{
												lastError = SBWinCrypt.getLastError();
												// -2146893818: NTE_BAD_SIGNATURE
												if (lastError == -2146893818)
												{
													// A plain signature mismatch is reported as result 1
													// and does not throw.
													result = 1;
													lastError = 0;
												}
												else
												{
													result = 3;
												}
											}
											else
											{
												lastError = 0;
												result = 0;

											}
											if (destroyHash)
											{
												SBWinCrypt.cryptDestroyKey(FUserKey);
											}
										}
										else
										{
											lastError = SBWinCrypt.getLastError();
										}
									}
								}
								finally
								{
									if (FUserHash != 0)
									{
										SBWinCrypt.cryptDestroyHash(FUserHash);
									}
								}
							}
							finally
							{

								if (closeProvWhenDone && (prov != 0))
								{
									SBWinCrypt.cryptReleaseContext(prov, 0);
								}
							}
							// The error is raised only after the hash and provider have been
							// released.
							if (lastError != 0)
							{
								throw new EElWin32CryptoProviderError(88265,lastError, "Win32 error: %d",lastError);
							}
							else
							{
								return result;
							}
						}
					}
				default:
					{
						throw new EElWin32CryptoProviderError(88081, "Unsupported hash algorithm (%d)",ctx.FHashAlgorithm);
					}
			}
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}


}
