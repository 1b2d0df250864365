/*
 * Decrypts PKCS#7 messages. Enveloped and authenticated-enveloped data are opened with a recipient
 * certificate whose private key unlocks the content key, and encrypted data with a key the caller
 * supplies. Every public decrypt first resets the per-call state: used certificate, error text,
 * originator certificates and CRLs, and attribute lists. It then parses the message and hands the
 * encrypted content to decryptContent, which builds the symmetric cipher from the algorithm OID
 * and its parameters and streams the ciphertext parts into a byte array or an output stream.
 * Recipient IDs, originator certificates, CRLs and attributes gathered during a call stay readable
 * through the getters until the next call. Results are integer codes, 0 meaning success, and the
 * offset overloads wrap the array overloads.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Holds the results of the last decrypt call in its fields. Every decrypt overwrites this shared
 * state at its start, so the results of one call are gone once the next begins.
 */
public class TElMessageDecryptor extends TElMessageProcessor
{
	/**
	 * Numeric algorithm identifier of the last content decrypted, taken from the content
	 * encryption OID in decryptContent. It stays 65535 until a call first reaches that point.
	 */
	int FAlgorithm = 65535;
	/**
	 * Key length in bits, derived only from the keyData bytes passed to decryptContent. For
	 * example, a 16-byte key gives 16 << 3 = 128. It does not reflect key material passed
	 * separately.
	 */
	int FBitsInKey;
	/**
	 * Option bits. Bit 1 makes the array decrypt treat its input as bare enveloped data with no
	 * outer ContentInfo.
	 */
	short FDecryptionOptions;
	/**
	 * Handler called once recipient IDs are collected, receiving the whole list.
	 */
	TSBCertIDsEvent FOnCertIDs = new TSBCertIDsEvent();
	/**
	 * Issuer copies, one per recipient of the last parsed message. The list owns them, and
	 * clearCertIDs frees them.
	 */
	ArrayList FCertIDs = new ArrayList();
	/**
	 * Certificates searched for a recipient that has a private key. This class only references the
	 * storage and never frees it; Destroy just drops the reference.
	 */
	TElCustomCertStorage FCertStorage;
	TElMemoryCertStorage FOriginatorCertificates;
	TElMemoryCRLStorage FOriginatorCRLs;
	/**
	 * Authenticated attributes of the last authenticated-enveloped message.
	 */
	TElPKCS7Attributes FAuthAttributes;
	/**
	 * Unprotected attributes from enveloped data, or unauthenticated attributes from
	 * authenticated-enveloped data.
	 */
	TElPKCS7Attributes FUnprotectedAttributes;
	/**
	 * Index into FCertStorage of the certificate that opened the last message. It is -1 when the
	 * last call did not succeed through a certificate.
	 */
	int FUsedCertificate;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Progress callback handed to the cipher. It first clears the cancel flag, so cancellation
	 * happens only when the user's FOnProgress handler sets it. When no handler is assigned,
	 * nothing is forwarded.
	 */
	protected final void decryptProgressFunc(TObject sender, long progress, long contentSize, TSBBoolean cancel)
	{
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (((TSBProgressEvent) FOnProgress).method.code != null)
			((TSBProgressEvent) FOnProgress).invoke(this, progress, contentSize, cancel);
	}

	/**
	 * Reads the GOST 28147 parameters as a single SEQUENCE holding an OCTET STRING and an OBJECT
	 * IDENTIFIER. On success iv[0] gets the OCTET STRING bytes and sbox[0] the raw OID content
	 * bytes, which decryptContent passes to setParamSet. Any other shape leaves both outputs
	 * untouched and returns false, and the parsed tag is freed in every case.
	 */
	protected final boolean extractGOSTKeyParameters(TElPKCS7EncryptedContent content, byte[][] sbox, byte[][] iv)
	{
		boolean result;
		TElASN1ConstrainedTag tag;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// If loadFromBuffer fails, the parameters are not readable ASN.1 and the method
			// returns false.
			if (tag.loadFromBuffer(content.getContentEncryptionAlgorithmParams()))
			{
				if (tag.getCount() == 1)
				{
					if (tag.getField(0).getIsConstrained())
					{
						TElASN1ConstrainedTag _field = (TElASN1ConstrainedTag)tag.getField(0);
						// OCTET STRING (IV) followed by OBJECT IDENTIFIER (parameter set)
						if (_field.getCount() == 2 && _field.getField(0).checkType((byte) 4, false) && _field.getField(1).checkType((byte) 6, false))
						{
							iv[0] = ((TElASN1SimpleTag)_field.getField(0)).getContent();
							sbox[0] = ((TElASN1SimpleTag)_field.getField(1)).getContent();
							result = true;
						}
					}
				}
			}
		}
		finally
		{
			Object[] os = { tag };
			SBUtils.freeAndNil(os);
		}
		return result;
	}

	/**
	 * Validates RC2 parameters against the key and fills iv[0] with the 8-byte IV. Two encodings
	 * are accepted. The first is a bare OCTET STRING IV, where the key must be exactly 4 bytes.
	 * The second is a SEQUENCE of an INTEGER version identifier and the OCTET STRING IV, where the
	 * key length must match the length that identifier maps to. Any mismatch returns false.
	 */
	protected final boolean extractRC2KeyParameters(TElPKCS7EncryptedContent content, byte[] keyBytes, byte[][] iv)
	{
		boolean result;
		TElASN1ConstrainedTag tag;
		int i = 0;
		TElASN1SimpleTag IVTag = null;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// iv[0] is sized to 8 bytes before parsing, so even a failed call leaves an 8-byte
			// array behind.
			iv[0] = (byte[]) system.fpc_setlength_dynarr_generic(iv[0], new byte[8], false, true);
			if (tag.loadFromBuffer(content.getContentEncryptionAlgorithmParams()))
			{
				if (tag.getCount() >= 1)
				{
					if (!tag.getField(0).getIsConstrained())
					{
						IVTag = (TElASN1SimpleTag)tag.getField(0);
						// OCTET STRING
						if ((IVTag.getTagId() & 0xFF) != 4)
						{
							return result;
						}
						byte[] ivContent = IVTag.getContent();
						if ((ivContent != null ? ivContent.length : 0) != 8)
						{
							result = false;
							return result;
						}
						if ((keyBytes != null ? keyBytes.length : 0) != 4)
						{
							result = false;
							return result;
						}
						SBUtils.sbMove(IVTag.getContent(), 0, iv[0], 0, 8);
					}
					else
					{
						// SEQUENCE of two primitive elements
						if ((tag.getField(0).getTagId() & 0xFF) != 48 || ((TElASN1ConstrainedTag)tag.getField(0)).getCount() != 2
							|| ((TElASN1ConstrainedTag)tag.getField(0)).getField(0).getIsConstrained() || ((TElASN1ConstrainedTag)tag.getField(0)).getField(1).getIsConstrained())
						{
							return result;
						}
						IVTag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(0);
						// INTEGER
						if ((IVTag.getTagId() & 0xFF) != 2)
						{
							return result;
						}
						// key length in bytes
						i = getRC2KeyLengthByIdentifier(IVTag.getContent()) >>> 3;
						IVTag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(1);
						// OCTET STRING
						if ((IVTag.getTagId() & 0xFF) != 4)
						{
							return result;
						}
						byte[] ivContent = IVTag.getContent();
						if ((ivContent != null ? ivContent.length : 0) != 8)
						{
							result = false;
							return result;
						}
						// The check uses the caller's key bytes, so a key of the wrong length for
						// the declared version fails here rather than inside the cipher.
						if ((keyBytes != null ? keyBytes.length : 0) != i)
						{
							result = false;
							return result;
						}
						SBUtils.sbMove(IVTag.getContent(), 0, iv[0], 0, 8);
					}
					result = true;
				}
			}
		}
		finally
		{
			Object[] os = { tag };
			SBUtils.freeAndNil(os);
		}
		return result;
	}

	/**
	 * Pulls the nonce for an AEAD cipher and checks the MAC length against tagBytes. For
	 * ChaCha20-Poly1305 the parameters are a lone OCTET STRING nonce and the tag must be 16 bytes.
	 * For the other AEAD algorithms they are a SEQUENCE of nonce and a one-byte INTEGER MAC
	 * length, which must equal the tag length and lie in 12..16. For example, MAC length byte 16
	 * with a 16-byte tag passes, while byte 8 with an 8-byte tag fails the range check.
	 */
	protected final boolean extractAEADKeyParameters(TElPKCS7EncryptedContent content, int algorithm, byte[] tagBytes, byte[][] nonce)
	{
		boolean result;
		TElASN1ConstrainedTag tag;
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (tag.loadFromBuffer(content.getContentEncryptionAlgorithmParams()))
			{
				// 29953: ChaCha20-Poly1305, parameters hold only the nonce
				if (algorithm != 29953)
				{
					if (tag.getCount() != 1 || !tag.getField(0).getIsConstrained())
					{
						return result;
					}
					TElASN1ConstrainedTag _field = (TElASN1ConstrainedTag)tag.getField(0);
					// OCTET STRING (nonce) followed by INTEGER (MAC length)
					if (_field.getCount() != 2 || !_field.getField(0).checkType((byte) 4, false) || !_field.getField(1).checkType((byte) 2, false))
					{
						return result;
					}
					nonce[0] = ((TElASN1SimpleTag)_field.getField(0)).getContent();
					byte[] maclen = ((TElASN1SimpleTag)_field.getField(1)).getContent();
					// Only a single-byte INTEGER is accepted, so a MAC length encoded in two bytes
					// is rejected.
					if ((maclen != null ? maclen.length : 0) != 1)
					{
						return result;
					}
					if ((maclen[0] & 0xFF) != (tagBytes != null ? tagBytes.length : 0))
					{
						return result;
					}
					if ((tagBytes != null ? tagBytes.length : 0) < 12 || (tagBytes != null ? tagBytes.length : 0) > 16)
					{
						return result;
					}
				}
				else
				{
					if (tag.getCount() != 1 || !tag.getField(0).checkType((byte) 4, false))
					{
						return result;
					}
					nonce[0] = ((TElASN1SimpleTag)tag.getField(0)).getContent();
					if ((tagBytes != null ? tagBytes.length : 0) != 16)
					{
						return result;
					}
				}
				result = true;
			}
		}
		finally
		{
			Object[] os = { tag };
			SBUtils.freeAndNil(os);
		}
		return result;
	}

	/**
	 * Decrypts one encrypted content with either raw key bytes (keyData, used when fKeyMaterial is
	 * null) or ready key material. Plain text goes to output when stream is null, otherwise to
	 * stream. With a byte array, size is in/out: if the summed parts exceed size, size gets the
	 * needed count and false is returned; on success size gets the bytes written. Any parameter or
	 * cipher failure returns false. Exceptions are caught and rethrown only when the default
	 * handler asks for it.
	 */
	protected final boolean decryptContent(TElPKCS7EncryptedContent content, byte[] input, byte[] keyData, TElSymmetricKeyMaterial fKeyMaterial, byte[] tagBytes, byte[] output, TSBInteger size, TElStream stream)
	{
		java.lang.Exception leSavedException = null;
		boolean returnValue = false;
		byte[] tag = new byte[16];
		byte[] params = SBUtils.emptyArray();
		byte[] aeadparams = SBUtils.emptyArray();
		byte[] inBuffer = SBUtils.emptyArray();
		byte[] outBuffer = SBUtils.emptyArray();
		byte[] GOST_sbox = SBUtils.emptyArray();
		TElSymmetricCrypto symmetricCrypto;
		TElSymmetricKeyMaterial keyMaterial;
		TSBSymmetricCryptoMode fMode;
		int i = 0;
		long contentSize = 0;
		long outputOffset = 0;
		TElASN1DataSource dataSource;
		boolean oldStyleDecryption;
		symmetricCrypto = null;
		keyMaterial = null;
		fMode = TSBSymmetricCryptoMode.cmDefault;
		// The space check runs before any cipher is built. For example, parts of 1000 and 24 bytes
		// against a size of 1000 set size to 1024 and fail.
		if (stream == null)
		{
			contentSize = 0;
			for (int tempVarSorc = content.getEncryptedContentPartCount() - 1, j = 0; j <= tempVarSorc; j++)
			{
				contentSize += (content.getEncryptedContentPart(j)).getSize();
			}
			if (TSBInteger.greater(TSBInteger.assign((int)contentSize), size))
			{
				TSBInteger.assign((int)contentSize).fpcDeepCopy(size);
				return returnValue;
			}
		}
		FAlgorithm = SBConstants.getAlgorithmByOID(content.getContentEncryptionAlgorithm(), false);

		FBitsInKey = (keyData != null ? keyData.length : 0) << 3;
		// Old style means the key and IV are built here from keyData and the algorithm parameters.
		// Imported key material is used as given and is not freed here.
		oldStyleDecryption = fKeyMaterial == null;
		try
		{
			TElSymmetricCryptoFactory fac = new TElSymmetricCryptoFactory();
			try
			{
				fac.setCryptoProviderManager(FCryptoProviderManager);
				// Block ciphers pick a mode by algorithm: CFB8 for GOST, the default mode for
				// 28673, and CBC otherwise. AEAD ciphers are created by a separate helper.
				if (!SBConstants.isAEADAlgorithm(FAlgorithm))
				{
					switch (FAlgorithm)
					{
						case 28707: // GOST 28147
							fMode = TSBSymmetricCryptoMode.cmCFB8;
							break;
						case 28673:
							fMode = TSBSymmetricCryptoMode.cmDefault;
							break;
						default:
							fMode = TSBSymmetricCryptoMode.cmCBC;
							break;
					}
					symmetricCrypto = fac.createInstance(content.getContentEncryptionAlgorithm(), fMode);
				}
				else
				{
					symmetricCrypto = SBMessages.getAEADCrypto(fac, FAlgorithm);
				}
			}
			finally
			{
				Object[] os = { fac };
				SBUtils.freeAndNil(os);
			}
			// A null cipher skips all decryption, and the method returns false.
			if (symmetricCrypto != null)
			{
				try
				{
					if (fKeyMaterial != null)
					{
						keyMaterial = fKeyMaterial;
					}
					else
					{
						keyMaterial = new TElSymmetricKeyMaterial(null);
					}
					// Recomputed because the earlier sum runs only for byte-array output, and the
					// stream path also needs it for progress and for AEAD payload sizes.
					contentSize = 0;
					for (int tempVarSorc = content.getEncryptedContentPartCount() - 1, j = 0; j <= tempVarSorc; j++)
					{
						contentSize += (content.getEncryptedContentPart(j)).getSize();
					}
					if (SBConstants.isAEADAlgorithm(FAlgorithm))
					{
						// For AEAD the key is set without an IV. Instead the nonce from the
						// parameters is set on the cipher, with padding off.
						if (oldStyleDecryption)
						{
							keyMaterial.setKey(keyData);
						}
						byte[][] nonceRef = { aeadparams };
						boolean extracted = extractAEADKeyParameters(content, FAlgorithm, tagBytes, nonceRef);
						aeadparams = nonceRef[0];
						if (extracted)
						{
							symmetricCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
							symmetricCrypto.setNonce(aeadparams);
							// ChaCha20-Poly1305
							if (FAlgorithm == 29953)
							{
								symmetricCrypto.setTagSize(16);
							}
							else
							{
								symmetricCrypto.setTagSize(tagBytes != null ? tagBytes.length : 0);
							}
							// For the mode with ordinal 6, the associated-data and payload lengths
							// are declared before decryption is initialized.
							if (symmetricCrypto.getMode().fpcOrdinal() == 6)
							{
								symmetricCrypto.setAssociatedDataSize(input != null ? input.length : 0);
								symmetricCrypto.setPayloadSize((int)contentSize);
							}
						}
						else
						{
							return returnValue;
						}
					}
					else
					{
						// For non-AEAD ciphers, only old-style decryption derives an IV here; with
						// imported key material no IV is set.
						if (oldStyleDecryption)
						{
							keyMaterial.setKey(keyData);
							switch (FAlgorithm)
							{
								case 28707: // GOST 28147
									{
										byte[][] sboxRef = { GOST_sbox };
										byte[][] ivRef = { params };
										boolean extracted = extractGOSTKeyParameters(content, sboxRef, ivRef);
										GOST_sbox = sboxRef[0];
										params = ivRef[0];
										if (!extracted)
										{
											return returnValue;
										}
										((TElGOST28147SymmetricCrypto)symmetricCrypto).setParamSet(GOST_sbox);
										((TElGOST28147SymmetricCrypto)symmetricCrypto).setUseKeyMeshing(true);
									}
									break;
								case 28673:
									// This algorithm gets an empty IV.
									params = new byte[0];
									break;
								case 28676: // RC2
									{
										byte[][] ivRef = { params };
										boolean extracted = extractRC2KeyParameters(content, keyData, ivRef);
										params = ivRef[0];
										if (!extracted)
										{
											return returnValue;
										}
									}
									break;
								default:
									{
										// the IV is the trailing block of the algorithm parameters
										byte[] ivTag = content.getContentEncryptionAlgorithmParams();
										// The block size check stops a short parameter blob from
										// producing a negative copy offset below.
										int blockSize = symmetricCrypto.getBlockSize();
										if ((ivTag != null ? ivTag.length : 0) < blockSize)
										{
											return returnValue;
										}
										params = (byte[]) system.fpc_setlength_dynarr_generic(params, new byte[symmetricCrypto.getBlockSize()], false, true);
										// Takes the trailing block of the parameters. For example,
										// 18 parameter bytes with a 16-byte block copy bytes 2..17
										// into the IV, skipping the two leading bytes.
										SBUtils.sbMove(content.getContentEncryptionAlgorithmParams(), (ivTag != null ? ivTag.length : 0) - symmetricCrypto.getBlockSize(), params, 0, symmetricCrypto.getBlockSize());
									}
									break;
							}
							keyMaterial.setIV(params);
						}
						// Non-AEAD content is PKCS#5 padded, so the final block's padding is
						// handled when decryption finishes.
						symmetricCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
					}
					symmetricCrypto.setKeyMaterial(keyMaterial);
					symmetricCrypto.setOnProgress(new TSBProgressEvent(this, "decryptProgressFunc", new Class[]{TObject.class, long.class, long.class, TSBBoolean.class})); //$NON-NLS-1$
					// Key material, the progress hook and all cipher parameters must be set before
					// initializeDecryption.
					symmetricCrypto.initializeDecryption();
					// Ciphertext is read and decrypted in 32768-byte chunks.
					inBuffer = (byte[]) system.fpc_setlength_dynarr_generic(inBuffer, new byte[32768], false, true);
					outBuffer = (byte[]) system.fpc_setlength_dynarr_generic(outBuffer, new byte[32768], false, true);
					if (SBConstants.isAEADAlgorithm(FAlgorithm))
					{
						if (FAlgorithm == 29953)
						{
							((TElAEADChaCha20Poly1305SymmetricCrypto)symmetricCrypto).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
							((TElAEADChaCha20Poly1305SymmetricCrypto)symmetricCrypto).setAAD(input);
							// Copies tagSize (16) bytes of the expected tag into the fixed 16-byte
							// buffer. extractAEADKeyParameters already required tagBytes to be
							// exactly that long.
							for (int tempVar = symmetricCrypto.getTagSize() - 1, k = 0; k <= tempVar; k++)
							{
								tag[k] = (byte)(tagBytes[k] & 0xFF);
							}
							((TElAEADChaCha20Poly1305SymmetricCrypto)symmetricCrypto).setTag(tag);
						}
						else
						{
							// associated data goes through the cipher first
							if ((input != null ? input.length : 0) > 0)
							{
								byte[][] outRef = { outBuffer };
								symmetricCrypto.decryptUpdate(input, 0, input != null ? input.length : 0, outRef, 0, outBuffer != null ? outBuffer.length : 0);
								outBuffer = outRef[0];
							}
							symmetricCrypto.setAssociatedData(false);
						}
					}
					if (FAlgorithm == 29953)
					{
						// ChaCha20-Poly1305 reads the whole content as one chunk, and its output
						// buffer gets 256 bytes to spare beyond the content size.
						inBuffer = (byte[]) system.fpc_setlength_dynarr_generic(inBuffer, new byte[(int)contentSize], false, true);
						outBuffer = (byte[]) system.fpc_setlength_dynarr_generic(outBuffer, new byte[(int)(256L + contentSize)], false, true);
					}
					for (int tempVar2 = content.getEncryptedContentPartCount() - 1, j = 0; j <= tempVar2; j++)
					{
						long navCount = 0;
						// Each part is read from offset navCount until its full size is consumed,
						// so the parts are processed in order, each from its own start.
						while (content.getEncryptedContentPart(j).getSize() > navCount)
						{
							dataSource = content.getEncryptedContentPart(j);
							long readCount = TSBInteger.assign_2(dataSource.read(inBuffer, 0, inBuffer != null ? inBuffer.length : 0, navCount));
							navCount += readCount;
							byte[][] outRef = { outBuffer };
							// i is the plain text produced for this chunk. It can differ from
							// readCount because the cipher may hold bytes back until later updates
							// or finalization.
							i = symmetricCrypto.decryptUpdate(inBuffer, 0, (int)readCount, outRef, 0, outBuffer != null ? outBuffer.length : 0);
							outBuffer = outRef[0];
							if (stream == null)
							{
								SBUtils.sbMove(outBuffer, 0, output, (int)outputOffset, i);
							}
							else
							{
								stream.write(outBuffer, 0, i);
							}
							outputOffset += i;
							// Progress is reported as plain-text bytes written against the
							// ciphertext size. When doProgress returns false, the cancellation
							// error is raised, and the catch below turns it into false or a
							// rethrow.
							if (!doProgress(contentSize, outputOffset))
								raiseCancelledByUserError();
						}
					}

					// The expected MAC goes through decryptUpdate after the ciphertext.
					// Finalization may then write up to contentSize bytes into a buffer resized to
					// that length, and a negative count is treated as failure.
					if (SBConstants.isAEADAlgorithm(FAlgorithm) && FAlgorithm != 29953)
					{
						// the MAC is fed after the ciphertext
						byte[][] outRef = { outBuffer };
						symmetricCrypto.decryptUpdate(tagBytes, 0, tagBytes != null ? tagBytes.length : 0, outRef, 0, outBuffer != null ? outBuffer.length : 0);
						outBuffer = outRef[0];
						outBuffer = (byte[]) system.fpc_setlength_dynarr_generic(outBuffer, new byte[(int)contentSize], false, true);
						outRef = new byte[][]{ outBuffer };
						i = symmetricCrypto.finalizeDecryption(outRef, 0, (int)contentSize);
						outBuffer = outRef[0];
						if (i < 0)
						{
							return returnValue;
						}
						if (stream == null)
						{
							SBUtils.sbMove(outBuffer, 0, output, (int)outputOffset, i);
							// size ends as the total written, counting the chunk output plus the
							// finalized part.
							TSBInteger.assign((int)(outputOffset + i)).fpcDeepCopy(size);
						}
						else
						{
							stream.write(outBuffer, 0, i);
						}
					}
					else
					{
						byte[][] outRef = { outBuffer };
						i = symmetricCrypto.finalizeDecryption(outRef, 0, outBuffer != null ? outBuffer.length : 0);
						outBuffer = outRef[0];
						if (stream == null)
						{
							SBUtils.sbMove(outBuffer, 0, output, (int)outputOffset, i);
							TSBInteger.assign((int)(outputOffset + i)).fpcDeepCopy(size);
						}
						else
						{
							stream.write(outBuffer, 0, i);
						}
					}
					returnValue = true;
				}
				catch (java.lang.Exception __dummyCatchVar1)
				{
					returnValue = false;
					leSavedException = __dummyCatchVar1;
				}
				finally
				{
					// Key material created here is freed, while caller-owned material is left to
					// the caller.
					if (fKeyMaterial == null)
					{
						Object[] os = { keyMaterial };
						SBUtils.freeAndNil(os);
					}
					// Buffers are released and the cipher is freed on success and failure alike.
					SBUtils.releaseArrays(new byte[][]{ inBuffer }, new byte[][]{ outBuffer });
					Object[] os = { symmetricCrypto };
					SBUtils.freeAndNil(os);
				}
			}
		}
		catch (java.lang.Exception __dummyCatchVar2)
		{
			returnValue = false;
			leSavedException = __dummyCatchVar2;
		}
		// Exceptions are rethrown only when defaultExceptionHandler returns true; otherwise the
		// caller just sees false.
		if (leSavedException != null)
		{
			if (SBUtils.defaultExceptionHandler(leSavedException))
				throw sneakyThrow(leSavedException);
		}
		return returnValue;
	}

	/**
	 * Parses buffer as a PKCS#7 message. It returns true only if the message loads with status 0
	 * and its content type ordinal is 5, the encrypted-data type handled by the key-taking decrypt
	 * overloads. The class argument is not used.
	 */
	public static boolean isConventionallyEncrypted(Class<? extends TElMessageDecryptor> cls, byte[] buffer)
	{
		boolean result;
		TElPKCS7Message message = null;
		SBUtils.checkLicenseKey();
		message = new TElPKCS7Message();
		result = message.loadFromBuffer(buffer) == 0 && message.getContentType().fpcOrdinal() == 5;
		Object[] os = { message };
		SBUtils.freeAndNil(os);
		return result;
	}

	/**
	 * Maps an RC2 version INTEGER's content bytes to a key length in bits through the table. The
	 * index is the last byte when there are several bytes, the only byte when there is one, and 0
	 * when the content is empty. For example, content {0x00, 0x3A} reads entry 0x3A. The & 0xFF
	 * keeps the result in 0..255.
	 */
	protected final int getRC2KeyLengthByIdentifier(byte[] identifier)
	{
		int result;
		int identifierLength = identifier != null ? identifier.length : 0;
		if (identifierLength > 1)
		{
			result = SBMessages.RC2Identifiers2KeyLength[(identifier[identifierLength - 1] & 0xFF)];
		}
		else if (identifierLength == 1)
		{
			result = SBMessages.RC2Identifiers2KeyLength[(identifier[0] & 0xFF)];
		}
		else
		{
			result = SBMessages.RC2Identifiers2KeyLength[0];
		}
		result = result & 0xFF;
		return result;
	}


	/**
	 * Creates the owned originator stores and attribute lists. The owner argument is not used, and
	 * the cert storage stays null until setCertStorage is called.
	 */
	public TElMessageDecryptor(TObject owner)
	{
		super();
		FErrorInfo = ""; //$NON-NLS-1$
		FDecryptionOptions = 0;
		FOriginatorCertificates = new TElMemoryCertStorage(null);
		FOriginatorCRLs = new TElMemoryCRLStorage();
		FAuthAttributes = new TElPKCS7Attributes();
		FUnprotectedAttributes = new TElPKCS7Attributes();
	}

	public TElMessageDecryptor()
	{
		this(null);
	}

	@Override
	public void Destroy()
	{
		clearCertIDs();
		Object[] os = { FCertIDs };
		SBUtils.freeAndNil(os);
		FCertIDs = (ArrayList) os[0];
		Object[] os1 = { FOriginatorCertificates };
		SBUtils.freeAndNil(os1);
		FOriginatorCertificates = (TElMemoryCertStorage) os1[0];
		Object[] os2 = { FOriginatorCRLs };
		SBUtils.freeAndNil(os2);
		FOriginatorCRLs = (TElMemoryCRLStorage) os2[0];
		Object[] os3 = { FAuthAttributes };
		SBUtils.freeAndNil(os3);
		FAuthAttributes = (TElPKCS7Attributes) os3[0];
		Object[] os4 = { FUnprotectedAttributes };
		SBUtils.freeAndNil(os4);
		FUnprotectedAttributes = (TElPKCS7Attributes) os4[0];
		FCertStorage = null;
		super.Destroy();
	}

	/**
	 * Decrypts enveloped or authenticated-enveloped data held in input into output. size is
	 * in/out: it must be at least input.length, otherwise it receives that length and 8196 is
	 * returned. Load failures give 8231 for load code 7715 and 8198 otherwise, and other content
	 * types give 8193.
	 */
	public final int decrypt(byte[] input, byte[] output, TSBInteger size) throws ClassNotFoundException
	{
		int result = 0;
		TElPKCS7Message message;
		TElPKCS7EncryptedContent encryptedContent;
		TElSymmetricKeyMaterial keyMaterial = null;
		byte[] unprotectedBuffer = SBUtils.emptyArray();
		byte[] mac = SBUtils.emptyArray();
		byte[] keyData = SBUtils.emptyArray();
		int certificateIndex = 0;
		TElX509Certificate certificate;
		TElPKCS7Recipient recipient;
		boolean keyFound;

		SBUtils.checkLicenseKey(4);

		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0)
			SBMessages.tickCounter();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		message = new TElPKCS7Message();
		try
		{
			FUsedCertificate = -1;
			FErrorInfo = ""; //$NON-NLS-1$
			FOriginatorCertificates.clear();
			FOriginatorCRLs.clear();
			FAuthAttributes.setCount(0);
			FUnprotectedAttributes.setCount(0);
			result = 0;
			// option bit 1: the data is enveloped content without the outer ContentInfo
			if ((getDecryptionOptions() & 1) == 1)
			{
				message.setNoOuterContentInfo(true);
				message.setContentType(TSBPKCS7ContentType.ctEnvelopedData);
			}
			result = message.loadFromBuffer(input);
			if (result == 0)
			{
				// 2: enveloped data, 9: authenticated enveloped data
				if (message.getContentType().fpcOrdinal() == 2 || message.getContentType().fpcOrdinal() == 9)
				{
					// Authenticated-enveloped data also supplies the MAC. When authenticated
					// attributes exist, it also supplies their encoded form, which decryptContent
					// feeds in as associated data.
					if (message.getContentType().fpcOrdinal() != 9)
					{
						encryptedContent = message.getEnvelopedData().getEncryptedContent();
					}
					else
					{
						encryptedContent = message.getAuthEnvelopedData().getAuthEncryptedContent();
						mac = message.getAuthEnvelopedData().getMac();
						if (message.getAuthEnvelopedData().getAuthenticatedAttributes().getCount() > 0)
						{
							unprotectedBuffer = message.getAuthEnvelopedData().getAuthenticatedAttributesPlain();
						}
					}
					if (!(TSBInteger.lower(size, input != null ? input.length : 0)))
					{
						// Recipient IDs and originator info are gathered before the key search, so
						// they are available even when no key is found.
						extractRecipientIDs(message);
						extractOtherInfo(message);
						keyFound = false;
						recipient = null;
						certificate = null;
						certificateIndex = 0;
						// Each pass finds the next certificate from certificateIndex that has a
						// private key and matches a recipient. It then tries to unwrap the key
						// with decryptKey, or failing that with importEncryptedSymmetricKey. If
						// both fail, the index advances and the search retries while certificates
						// remain. No match gives 8194, and running out of certificates gives 8195.
						if (FCertStorage != null)
						{
							keyMaterial = null;
							do
							{
								TElPKCS7Recipient[] recipientRef = { recipient };
								int[] indexRef = { certificateIndex };
								certificate = findRecipientCertificate(message, recipientRef, indexRef);
								recipient = recipientRef[0];
								certificateIndex = indexRef[0];
								if (certificate == null)
								{
									result = 8194;
									break;
								}
								byte[] encryptedData = encryptedContent.getEncryptedContent();
								// A second size check, this time against the encrypted content
								// length. Failing it reports that length in size and returns 8196.
								if (!(TSBInteger.lower(size, encryptedData != null ? encryptedData.length : 0)))
								{
									byte[][] keyDataRef = { keyData };
									boolean keyDecrypted = decryptKey(certificate, recipient, keyDataRef);
									keyData = keyDataRef[0];
									if (!keyDecrypted)
									{
										TElSymmetricKeyMaterial[] keyMaterialRef = { keyMaterial };
										boolean keyImported = importEncryptedSymmetricKey(certificate, recipient, encryptedContent, keyMaterialRef);
										keyMaterial = keyMaterialRef[0];
										if (!keyImported)
										{
											certificateIndex++;
										}
										else
										{
											keyFound = true;
										}
									}
									else
									{
										keyFound = true;
									}
									// A failed key with certificates left sends the loop back to
									// findRecipientCertificate with the advanced index.
									if ((!keyFound && FCertStorage.getCount() > certificateIndex))
									{
										continue;
									}
									if (!keyFound)
									{
										result = 8195;
										break;
									}
									// decryptContent gets both the raw key bytes and the imported
									// material, and uses the material when present. The material
									// is freed here whatever the outcome.
									boolean contentDecrypted = decryptContent(encryptedContent, unprotectedBuffer, keyData, keyMaterial, mac, output, size, (TElStream) null);
									if (keyMaterial != null)
									{
										Object[] os = { keyMaterial };
										SBUtils.freeAndNil(os);
									}
									if (!contentDecrypted)
									{
										result = 8197;
										break;
									}
									// Only a full success records the index of the certificate
									// used.
									FUsedCertificate = certificateIndex;
									break;
								}
								else
								{
									byte[] encryptedData2 = encryptedContent.getEncryptedContent();
									TSBInteger.assign(encryptedData2 != null ? encryptedData2.length : 0).fpcDeepCopy(size);
									result = 8196;
									break;
								}
							}
							while (true);
						}
						else
						{
							result = 8194;
						}
					}
					else
					{
						result = 8196;
						TSBInteger.assign(input != null ? input.length : 0).fpcDeepCopy(size);
					}
				}
				else
				{
					result = 8193;
				}
			}
			else if (result == 7715)
			{
				// Load status 7715 gets its own result code, 8231, while every other load failure
				// becomes 8198.
				result = 8231;
			}
			else
			{
				result = 8198;
			}
		}
		finally
		{
			Object[] os = { message };
			SBUtils.freeAndNil(os);
		}
		return result;
	}

	/**
	 * Offset wrapper. It copies inputSize bytes from inputOffset and decrypts into a scratch array
	 * of the incoming size. Only when the result is 0 does it copy the updated size bytes to
	 * output at outputOffset. On a size error, size carries the needed count and output is left
	 * unchanged.
	 */
	public final int decrypt(byte[] input, int inputOffset, int inputSize, byte[] output, int outputOffset, TSBInteger size) throws ClassNotFoundException
	{
		int returnValue = 0;
		byte[] data = SBUtils.emptyArray();
		byte[] buffer = SBUtils.cloneArray(input, inputOffset, inputSize);
		try
		{
			data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[TSBInteger.assign(size)], false, true);
			returnValue = decrypt(buffer, data, size);
			if (returnValue == 0)
			{
				SBUtils.sbMove(data, 0, output, outputOffset, TSBInteger.assign(size));
			}
		}
		finally
		{
			SBUtils.releaseArrays(new byte[][]{ buffer }, new byte[][]{ data });
		}
		return returnValue;
	}

	/**
	 * Stream form of the certificate-based decrypt. It loads streamSize bytes from inputStream and
	 * writes plain text to outputStream. No output-size checks apply, the option bits are not
	 * consulted, and any load failure maps to 8198.
	 */
	public final int decrypt(TElStream inputStream, TElStream outputStream, long streamSize) throws ClassNotFoundException
	{
		int result = 0;
		TElPKCS7Message message;
		TElPKCS7EncryptedContent encryptedContent;
		TElSymmetricKeyMaterial keyMaterial = null;
		byte[] unprotectedBuffer = SBUtils.emptyArray();
		byte[] mac = SBUtils.emptyArray();
		byte[] keyData = SBUtils.emptyArray();
		int certificateIndex = 0;
		TElX509Certificate certificate;
		TElPKCS7Recipient recipient;
		boolean keyFound;
		byte[] emptyData = SBUtils.emptyArray();
		TSBInteger emptyInt = new TSBInteger();

		SBUtils.checkLicenseKey(4);

		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0)
			SBMessages.tickCounter();

		SBRandom.sbRndSeed(SBUtils.emptyArray());
		message = new TElPKCS7Message();
		try
		{
			FUsedCertificate = -1;
			FErrorInfo = ""; //$NON-NLS-1$
			FOriginatorCertificates.clear();
			FOriginatorCRLs.clear();
			FAuthAttributes.setCount(0);
			FUnprotectedAttributes.setCount(0);
			result = 0;
			result = message.loadFromStream(inputStream, (int)streamSize);
			if (result == 0)
			{
				// 2: enveloped data, 9: authenticated enveloped data
				if (message.getContentType().fpcOrdinal() == 2 || message.getContentType().fpcOrdinal() == 9)
				{
					if (message.getContentType().fpcOrdinal() != 9)
					{
						encryptedContent = message.getEnvelopedData().getEncryptedContent();
					}
					else
					{
						encryptedContent = message.getAuthEnvelopedData().getAuthEncryptedContent();
						mac = message.getAuthEnvelopedData().getMac();
						if (message.getAuthEnvelopedData().getAuthenticatedAttributes().getCount() > 0)
						{
							unprotectedBuffer = message.getAuthEnvelopedData().getAuthenticatedAttributesPlain();
						}
					}
					extractRecipientIDs(message);
					extractOtherInfo(message);
					keyFound = false;
					recipient = null;
					certificate = null;
					certificateIndex = 0;
					if (FCertStorage != null)
					{
						keyMaterial = null;
						do
						{
							TElPKCS7Recipient[] recipientRef = { recipient };
							int[] indexRef = { certificateIndex };
							certificate = findRecipientCertificate(message, recipientRef, indexRef);
							recipient = recipientRef[0];
							certificateIndex = indexRef[0];
							if (certificate == null)
							{
								result = 8194;
								break;
							}
							byte[][] keyDataRef = { keyData };
							boolean keyDecrypted = decryptKey(certificate, recipient, keyDataRef);
							keyData = keyDataRef[0];
							if (!keyDecrypted)
							{
								TElSymmetricKeyMaterial[] keyMaterialRef = { keyMaterial };
								boolean keyImported = importEncryptedSymmetricKey(certificate, recipient, encryptedContent, keyMaterialRef);
								keyMaterial = keyMaterialRef[0];
								if (!keyImported)
								{
									certificateIndex++;
								}
								else
								{
									keyFound = true;
								}
							}
							else
							{
								keyFound = true;
							}
							if ((!keyFound && FCertStorage.getCount() > certificateIndex))
							{
								continue;
							}
							if (!keyFound)
							{
								result = 8195;
								break;
							}
							// The byte-array output arguments are empty because plain text goes to
							// outputStream.
							boolean contentDecrypted = decryptContent(encryptedContent, unprotectedBuffer, keyData, keyMaterial, mac, emptyData, emptyInt, outputStream);
							if (keyMaterial != null)
							{
								Object[] os = { keyMaterial };
								SBUtils.freeAndNil(os);
							}
							if (!contentDecrypted)
							{
								result = 8197;
								break;
							}
							FUsedCertificate = certificateIndex;
							break;
						}
						while (true);
					}
					else
					{
						result = 8194;
					}
				}
				else
				{
					result = 8193;
				}
			}
			else
			{
				result = 8198;
			}
		}
		finally
		{
			Object[] os = { message };
			SBUtils.freeAndNil(os);
		}
		return result;
	}

	/**
	 * Decrypts encrypted-data content with a key given in tagBuffer, whose bytes are copied into
	 * keyData and passed to decryptContent as the raw key. Versions above 2 are rejected with
	 * 8198. Like the enveloped form, it requires dstSize to be at least srcBuffer.length.
	 */
	public final int decrypt(byte[] srcBuffer, byte[] dstBuffer, TSBInteger dstSize, byte[] tagBuffer)
	{
		int result = 0;
		TElPKCS7Message message;
		byte[] keyData = SBUtils.emptyArray();
		int sbcount;

		SBUtils.checkLicenseKey(7);

		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0)
			SBMessages.tickCounter();
		sbcount = tagBuffer != null ? tagBuffer.length : 0;
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		message = new TElPKCS7Message();
		try
		{
			FUsedCertificate = -1;
			FErrorInfo = ""; //$NON-NLS-1$
			FOriginatorCertificates.clear();
			FOriginatorCRLs.clear();
			FAuthAttributes.setCount(0);
			FUnprotectedAttributes.setCount(0);
			result = message.loadFromBuffer(srcBuffer);
			if (result != 0)
			{
				if (result == 7715)
				{
					result = 8231;
				}
				else
				{
					result = 8198;
				}
				return result;
			}
			// 5: encrypted data
			if (message.getContentType().fpcOrdinal() != 5)
			{
				result = 8193;
				return result;
			}
			// The requirement uses the whole source length, not the plain text length.
			if (TSBInteger.lower(dstSize, srcBuffer != null ? srcBuffer.length : 0))
			{
				TSBInteger.assign(srcBuffer != null ? srcBuffer.length : 0).fpcDeepCopy(dstSize);
				result = 8196;
				return result;
			}
			// No recipients exist for this content type, so only the stale IDs from an earlier
			// call are dropped.
			clearCertIDs();
			if (message.getEncryptedData().getVersion() > 2)
			{
				result = 8198;
				return result;
			}
			// The inner content type must be PKCS#7 data; anything else gives 8193 before any
			// decryption.
			if (!SBUtils.compareContent(message.getEncryptedData().getEncryptedContent().getContentType(), TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA)))
			{
				result = 8193;
				return result;
			}
			// keyData gets exactly the tag buffer's length, so an empty tagBuffer yields an empty
			// key.
			keyData = (byte[]) system.fpc_setlength_dynarr_generic(keyData, new byte[sbcount], false, true);
			SBUtils.sbMove(tagBuffer, 0, keyData, 0, keyData != null ? keyData.length : 0);
			if (!decryptContent(message.getEncryptedData().getEncryptedContent(), SBUtils.emptyArray(), keyData, null, SBUtils.emptyArray(), dstBuffer, dstSize, (TElStream) null))
			{
				result = 8197;
				return result;
			}
			result = 0;
		}
		finally
		{
			Object[] os = { message };
			SBUtils.freeAndNil(os);
		}
		return result;
	}

	/**
	 * Offset wrapper for the key-based decrypt, with the same copying rules as the enveloped
	 * offset overload.
	 */
	public final int decrypt(byte[] srcBuffer, int srcOffset, int srcSize, byte[] dstBuffer, int dstOffset, TSBInteger dstSize, byte[] tagBuffer)
	{
		int returnValue = 0;
		byte[] data = SBUtils.emptyArray();
		byte[] buffer = SBUtils.cloneArray(srcBuffer, srcOffset, srcSize);

		try
		{
			data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[TSBInteger.assign(dstSize)], false, true);
			returnValue = decrypt(buffer, data, dstSize, tagBuffer);
			if (returnValue == 0)
			{
				SBUtils.sbMove(data, 0, dstBuffer, dstOffset, TSBInteger.assign(dstSize));
			}
		}
		finally
		{
			SBUtils.releaseArrays(new byte[][]{ buffer }, new byte[][]{ data });
		}
		return returnValue;
	}

	/**
	 * Stream form of the key-based decrypt. The checks are the same except the size check, and
	 * every load failure gives 8198.
	 */
	public final int decrypt(TElStream inputStream, TElStream outputStream, byte[] tagBuffer, long streamSize)
	{
		int result = 0;
		TElPKCS7Message message;
		byte[] keyData = SBUtils.emptyArray();
		int sbcount;
		byte[] emptyData = SBUtils.emptyArray();
		TSBInteger emptyInt = new TSBInteger();

		SBUtils.checkLicenseKey(3);

		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0)
			SBMessages.tickCounter();

		sbcount = tagBuffer != null ? tagBuffer.length : 0;
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		message = new TElPKCS7Message();
		try
		{
			FUsedCertificate = -1;
			FErrorInfo = ""; //$NON-NLS-1$
			FOriginatorCertificates.clear();
			FOriginatorCRLs.clear();
			FAuthAttributes.setCount(0);
			FUnprotectedAttributes.setCount(0);
			result = message.loadFromStream(inputStream, (int)streamSize);
			if (result != 0)
			{
				result = 8198;
				return result;
			}
			// 5: encrypted data
			if (message.getContentType().fpcOrdinal() != 5)
			{
				result = 8193;
				return result;
			}
			clearCertIDs();
			if (message.getEncryptedData().getVersion() > 2)
			{
				result = 8198;
				return result;
			}
			// As in the array form, only PKCS#7 data is accepted as the inner content type.
			if (!SBUtils.compareContent(message.getEncryptedData().getEncryptedContent().getContentType(), TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA)))
			{
				result = 8193;
				return result;
			}
			keyData = (byte[]) system.fpc_setlength_dynarr_generic(keyData, new byte[sbcount], false, true);
			SBUtils.sbMove(tagBuffer, 0, keyData, 0, keyData != null ? keyData.length : 0);
			if (!decryptContent(message.getEncryptedData().getEncryptedContent(), SBUtils.emptyArray(), keyData, null, SBUtils.emptyArray(), emptyData, emptyInt, outputStream))
			{
				result = 8197;
				return result;
			}
			result = 0;
		}
		finally
		{
			Object[] os = { message };
			SBUtils.freeAndNil(os);
		}
		return result;
	}

	/**
	 * Returns the first certificate at or after startIndex[0] that has a private key and matches a
	 * recipient's issuer. Recipients are checked in order, for enveloped (ordinal 2) and then
	 * authenticated-enveloped (ordinal 9) data. On a match it writes the recipient and certificate
	 * index back through the one-element arrays. With no match they stay untouched and null is
	 * returned.
	 */
	protected final TElX509Certificate findRecipientCertificate(TElPKCS7Message message, TElPKCS7Recipient[] recipient, int[] startIndex)
	{
		TElX509Certificate result;
		result = null;
		if (message.getContentType().fpcOrdinal() == 2)
		{
			for (int tempVarSorc = message.getEnvelopedData().getRecipientCount() - 1, j = 0; j <= tempVarSorc; j++)
			{
				// The scan starts at startIndex for every recipient, so certificates before that
				// index are never revisited.
				for (int tempVar = FCertStorage.getCount() - 1, i = startIndex[0]; i <= tempVar; i++)
				{
					if (FCertStorage.getCertificate(i).getPrivateKeyExists()
						&& SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(i), message.getEnvelopedData().getRecipient(j).getIssuer()))
					{
						result = FCertStorage.getCertificate(i);
						recipient[0] = message.getEnvelopedData().getRecipient(j);
						startIndex[0] = i;
						return result;
					}
				}
			}
		}
		if (message.getContentType().fpcOrdinal() == 9)
		{
			for (int tempVarSor = message.getAuthEnvelopedData().getRecipientCount() - 1, j = 0; j <= tempVarSor; j++)
			{
				for (int tempVar2 = FCertStorage.getCount() - 1, i = startIndex[0]; i <= tempVar2; i++)
				{
					if (FCertStorage.getCertificate(i).getPrivateKeyExists()
						&& SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(i), message.getAuthEnvelopedData().getRecipient(j).getIssuer()))
					{
						result = FCertStorage.getCertificate(i);
						recipient[0] = message.getAuthEnvelopedData().getRecipient(j);
						startIndex[0] = i;
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Rebuilds FCertIDs from the message recipients. Each issuer's serial number and every name
	 * entry (OID, value, tag, group) are copied into a new issuer object, so the list does not
	 * depend on the message, which is freed later. When assigned, the FOnCertIDs handler then
	 * receives the whole list.
	 */
	protected final void extractRecipientIDs(TElPKCS7Message message)
	{
		clearCertIDs();
		if (message.getContentType().fpcOrdinal() == 2)
		{
			for (int tempVarSorc = message.getEnvelopedData().getRecipientCount() - 1, j = 0; j <= tempVarSorc; j++)
			{
				TElPKCS7Issuer issuer = new TElPKCS7FakedIssuer();
				issuer.setSerialNumber(message.getEnvelopedData().getRecipient(j).getIssuer().getSerialNumber());
				issuer.getIssuer().setCount(message.getEnvelopedData().getRecipient(j).getIssuer().getIssuer().getCount());
				for (int tempVar = message.getEnvelopedData().getRecipient(j).getIssuer().getIssuer().getCount() - 1, i = 0; i <= tempVar; i++)
				{
					// OID and value bytes are cloned rather than shared with the message.
					issuer.getIssuer().setOID(i, SBUtils.cloneArray(message.getEnvelopedData().getRecipient(j).getIssuer().getIssuer().getOID(i)));
					issuer.getIssuer().setValue(i, SBUtils.cloneArray(message.getEnvelopedData().getRecipient(j).getIssuer().getIssuer().getValue(i)));
					issuer.getIssuer().setTag(i, (byte)(message.getEnvelopedData().getRecipient(j).getIssuer().getIssuer().getTag(i) & 0xFF));
					issuer.getIssuer().setGroup(i, message.getEnvelopedData().getRecipient(j).getIssuer().getIssuer().getGroup(i));
				}
				FCertIDs.add_2(issuer);
			}
		}
		if (message.getContentType().fpcOrdinal() == 9)
		{
			for (int tempVarSor = message.getAuthEnvelopedData().getRecipientCount() - 1, j = 0; j <= tempVarSor; j++)
			{
				TElPKCS7Issuer issuer = new TElPKCS7FakedIssuer();
				issuer.setSerialNumber(message.getAuthEnvelopedData().getRecipient(j).getIssuer().getSerialNumber());
				issuer.getIssuer().setCount(message.getAuthEnvelopedData().getRecipient(j).getIssuer().getIssuer().getCount());
				for (int tempVar2 = message.getAuthEnvelopedData().getRecipient(j).getIssuer().getIssuer().getCount() - 1, i = 0; i <= tempVar2; i++)
				{
					issuer.getIssuer().setOID(i, SBUtils.cloneArray(message.getAuthEnvelopedData().getRecipient(j).getIssuer().getIssuer().getOID(i)));
					issuer.getIssuer().setValue(i, SBUtils.cloneArray(message.getAuthEnvelopedData().getRecipient(j).getIssuer().getIssuer().getValue(i)));
					issuer.getIssuer().setTag(i, (byte)(message.getAuthEnvelopedData().getRecipient(j).getIssuer().getIssuer().getTag(i) & 0xFF));
					issuer.getIssuer().setGroup(i, message.getAuthEnvelopedData().getRecipient(j).getIssuer().getIssuer().getGroup(i));
				}
				FCertIDs.add_2(issuer);
			}
		}
		if (FOnCertIDs.method.code != null)
			FOnCertIDs.invoke(this, FCertIDs);
	}

	/**
	 * Copies originator certificates and CRLs into the owned stores, and the message attributes
	 * into FUnprotectedAttributes (and FAuthAttributes for authenticated-enveloped data). Each
	 * decrypt call clears the stores before this adds to them.
	 */
	protected final void extractOtherInfo(TElPKCS7Message message)
	{
		if (message.getContentType().fpcOrdinal() == 2)
		{
			for (int tempVarSorc = message.getEnvelopedData().getOriginatorCertificates().getCount() - 1, j = 0; j <= tempVarSorc; j++)
			{
				FOriginatorCertificates.add(message.getEnvelopedData().getOriginatorCertificates().getCertificate(j), true);
			}
			for (int tempVar = message.getEnvelopedData().getOriginatorCRLs().getCount() - 1, i = 0; i <= tempVar; i++)
			{
				FOriginatorCRLs.add(message.getEnvelopedData().getOriginatorCRLs().getCRL(i));
			}
			message.getEnvelopedData().getUnprotectedAttributes().copy(FUnprotectedAttributes);
		}
		if (message.getContentType().fpcOrdinal() == 9)
		{
			for (int tempVarSor = message.getAuthEnvelopedData().getOriginatorCertificates().getCount() - 1, j = 0; j <= tempVarSor; j++)
			{
				FOriginatorCertificates.add(message.getAuthEnvelopedData().getOriginatorCertificates().getCertificate(j), true);
			}
			for (int tempVar2 = message.getAuthEnvelopedData().getOriginatorCRLs().getCount() - 1, i = 0; i <= tempVar2; i++)
			{
				FOriginatorCRLs.add(message.getAuthEnvelopedData().getOriginatorCRLs().getCRL(i));
			}
			message.getAuthEnvelopedData().getAuthenticatedAttributes().copy(FAuthAttributes);
			message.getAuthEnvelopedData().getUnauthenticatedAttributes().copy(FUnprotectedAttributes);
		}
	}

	public final void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}

	public final TElPKCS7Issuer getCertID(int index)
	{
		TElPKCS7Issuer result;
		result = null;
		// Any index outside 0..count-1 yields null rather than an error.
		if (index < 0 || FCertIDs.getCount() <= index)
			return result;
		result = (TElPKCS7Issuer)(FCertIDs.getItem(index));
		return result;
	}

	protected final void clearCertIDs()
	{
		// The list owns the issuers, so each one is freed before the list is emptied.
		for (int i = FCertIDs.getCount() - 1; i >= 0; i--)
		{
			((TElPKCS7Issuer)(FCertIDs.getItem(i))).Free();
		}
		FCertIDs.clear();
	}

	public final int getCertIDCount()
	{
		int result;
		result = FCertIDs.getCount();
		return result;
	}

	public final int getUsedCertificate()
	{
		int result;
		result = FUsedCertificate;
		return result;
	}

	/**
	 * Empty hook run by the static initializer.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getAlgorithm()
	{
		int result;
		result = FAlgorithm;
		return result;
	}


	public TElPKCS7Attributes getAuthenticatedAttributes()
	{
		return FAuthAttributes;
	}


	public int getBitsInKey()
	{
		int result;
		result = FBitsInKey;
		return result;
	}


	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}


	public short getDecryptionOptions()
	{
		short result;
		result = FDecryptionOptions;
		return result;
	}


	public void setDecryptionOptions(short Value)
	{
		FDecryptionOptions = Value;
	}


	/**
	 * Returns a copy of the handler, so changes to the result do not affect the stored one.
	 */
	public TSBCertIDsEvent getOnCertIDs()
	{
		TSBCertIDsEvent result = new TSBCertIDsEvent();
		FOnCertIDs.fpcDeepCopy(result);
		return result;
	}

	public void setOnCertIDs(TSBCertIDsEvent Value)
	{
		// Copies the given handler into the field, so Value must not be null.
		Value.fpcDeepCopy(FOnCertIDs);
	}

	public TElMemoryCRLStorage getOriginatorCRLs()
	{
		return FOriginatorCRLs;
	}


	public TElMemoryCertStorage getOriginatorCertificates()
	{
		return FOriginatorCertificates;
	}


	public TElPKCS7Attributes getUnauthenticatedAttributes()
	{
		return FUnprotectedAttributes;
	}


	/**
	 * Returns the same list as getUnauthenticatedAttributes.
	 */
	public TElPKCS7Attributes getUnprotectedAttributes()
	{
		return FUnprotectedAttributes;
	}


	public boolean getUseOAEP()
	{
		// Reads a flag declared in the base processor, not set anywhere in this class.
		return FUseOAEP;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
