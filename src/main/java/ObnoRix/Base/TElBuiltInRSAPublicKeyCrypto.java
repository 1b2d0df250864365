package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.ShortstringClass;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInRSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	boolean FAutoVerifyCreatedSignatures;
	TElBuiltInHashFunction FHashFunction;
	int FMGFAlgorithm;
	byte[] FSignature;
	byte[] FSpool;
	int FTrailerField;
	boolean FUseAlgorithmPrefix;
	/* TElBuiltInRSAPublicKeyCrypto.FHashAlgorithm */ int FHashAlgorithm;
	/* TElBuiltInRSAPublicKeyCrypto.FOID */ byte[] FOID;
	/* TElBuiltInRSAPublicKeyCrypto.FSupportsSigning */ boolean FSupportsSigning;
	/* TElBuiltInRSAPublicKeyCrypto.FSupportsEncryption */ boolean FSupportsEncryption;
	/* TElBuiltInRSAPublicKeyCrypto.FCryptoType */ TSBBuiltInRSAPublicKeyCryptoType FCryptoType;
	/* TElBuiltInRSAPublicKeyCrypto.FHashFuncOID */ byte[] FHashFuncOID;
	/* TElBuiltInRSAPublicKeyCrypto.FSaltSize */ int FSaltSize;

	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElBuiltInRSAPublicKeyCrypto(byte[] AOID) {
		super();
		reset();
		FHashAlgorithm = 32767;
		FOID = AOID;
		if (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION)) || (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION))) 
				|| (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2))) 
				|| (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION)))
				|| (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION))) 
				|| (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSA))) 
				|| (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION))) 
				|| (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION))) 
				|| (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION))) 
				|| (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION)))) {
			FSupportsSigning = true;
			FSupportsEncryption = true;
			FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
		}else if (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS))) {
			FSupportsSigning = true;
			FSupportsEncryption = false;
			FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS;
		}else if (SBUtils.compareContent(AOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP))) {
			FSupportsSigning = false;
			FSupportsEncryption = true;
			FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP;
		}else {
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(AOID));
		}
	}
	
	public TElBuiltInRSAPublicKeyCrypto(int AAlgorithm) {
		super();
		reset();
		FHashAlgorithm = 32767;
		FOID = SBUtils.emptyArray();
		switch (AAlgorithm)
		{
			case 0 : 
			case 1 : 
			case 2 : 
			case 3 :
			case 7 :
			case 8 :
			case 9 :
			case 10 :
				FSupportsSigning = true;
				FSupportsEncryption = true;
				FOID = SBConstants.getOIDByPKAlgorithm(AAlgorithm);
				if (!(((Object)FOID != null ? FOID.length : 0) > 0)) {
					FOID = SBConstants.getOIDBySigAlgorithm(AAlgorithm);
				}
				FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
				break;
			case 11 :
				FSupportsSigning = true;
				FSupportsEncryption = false;
				FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS);
				FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS;
				break;
			case 12 :
				FSupportsSigning = false;
				FSupportsEncryption = true;
				FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP);
				FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP;
				break;
		};
		if (SBUtils.compareContent(FOID, SBUtils.emptyArray())) {
			throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)", AAlgorithm);
		}
	}
	
	public TElBuiltInRSAPublicKeyCrypto() {
		super();
		reset();
		FHashAlgorithm = 32767;
		FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
		FSupportsSigning = true;
		FSupportsEncryption = true;
		FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
		FHashFuncOID = SBUtils.emptyArray();
		FSaltSize = 0;
	}
	
	@Override
	protected void reset() {
		super.reset();
		FSupportsEncryption = true;
		FSupportsSigning = true;
		FInputIsHash = false;
		FUseAlgorithmPrefix = true;
		FCryptoType = TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1;
		FSaltSize = 0;
		FHashFuncOID = SBUtils.emptyArray();
		FMGFAlgorithm = 0;
		FTrailerField = 0;
		FAutoVerifyCreatedSignatures = true;
	}
	
	@Override
	public void Destroy() {
		if (FHashFunction != null) {
			Object[] hashFunctionRef = {FHashFunction};
			SBUtils.freeAndNil(hashFunctionRef);
			FHashFunction = (TElBuiltInHashFunction) hashFunctionRef[0];
		}
		super.Destroy();
	}
	
	@Override
	public boolean getSupportsEncryption() {
		return FSupportsEncryption;
	}
	
	@Override
	public boolean getSupportsSigning() {
		return FSupportsSigning;
	}
	
	@Override
	public void setKeyMaterial(TElCustomCryptoKey value) {
		if ((value.getAlgorithm() != 29697)) {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}else {
			FKeyMaterial = value;
		}
	}
	
	public final void setCryptoType(TSBBuiltInRSAPublicKeyCryptoType value) {
		FCryptoType = value;
		FSupportsEncryption = true;
		FSupportsSigning = true;
		switch (value.fpcOrdinal())
		{
			case 2 : 
				// PSS
				FSupportsEncryption = false;
				FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS);
				break;
			case 1 : 
				// OAEP
				FSupportsSigning = false;
				FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP);
				break;
			default : 
				FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
				break;
		};
	}
	
	final TElRSAAntiTimingParams getAntiTimingParams(TElCustomCryptoKey AKeyMaterial) {
		TElRSAAntiTimingParams result = null;

		if ((AKeyMaterial.getCryptoProvider() instanceof TElBuiltInCryptoProvider) && (AKeyMaterial instanceof TElBuiltInRSACryptoKey)
				&& (((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider) AKeyMaterial.getCryptoProvider()).getOptions()).getUseTimingAttackProtection())) {
			if (((TElBuiltInRSACryptoKey) AKeyMaterial).FAntiTimingParams.getInitialized()) {
				result = ((TElBuiltInRSACryptoKey) AKeyMaterial).FAntiTimingParams;
			}
		}

		return result;
	}
	
	final boolean isAlignmentNeeded(TElCustomCryptoKey AKeyMaterial) {
		boolean result;

		if ((AKeyMaterial != null) && (AKeyMaterial.getCryptoProvider() instanceof TElBuiltInCryptoProvider)) {
			result = ((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider) AKeyMaterial.getCryptoProvider()).getOptions()).getAlignEncryptedDataToKeyLength();
		}else {
			if (!(FCryptoProvider instanceof TElBuiltInCryptoProvider)) {
				result = true;
			}else {
				result = ((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider) FCryptoProvider).getOptions()).getAlignEncryptedDataToKeyLength();
			}
		}
		return result;
	}
	
	@Override
	public void signInit(boolean HashOnly) {
		if (!FSupportsSigning) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		// can not sign with public keys
		if (!FKeyMaterial.getIsSecret()) {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		FSpool = new byte[0];
		if (!FInputIsHash) {
			FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(),null,null);
		}
	}
	
	@Override
	public void signUpdate(byte[] Buffer, int offset, int Size) {
		if (!FSupportsSigning) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		if (!FInputIsHash) {
			FHashFunction.update( Buffer, offset,  Size);
		}else {
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[((FSpool != null ? FSpool.length : 0) + Size)], false, true);
			SBUtils.sbMove( Buffer, offset, FSpool, ((FSpool != null ? FSpool.length : 0)) - Size, Size);
		}
	}

	@Override
	public void signFinal(byte[][] Buffer, int offset, int[] Size) {
		byte[] HM = new byte[0];
		byte[] Signature = new byte[0];
		byte[] KeyMaterial = new byte[0];
		byte[] s = new byte[0];
		byte[] ModulusBuf;
		int ModulusBufLength;
		int securitySize;
		int signatureLength;
		int Algorithm;
		int MGFAlgorithm;
		int SaltSize;
		int trailer;

		if (!FSupportsSigning) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		byte[] DefaultSaltSize = SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u0014", (short) 0));

		try {
			if (!FFinished) {
				if (!FInputIsHash) {
					HM = FHashFunction.finish();
					Object[] hashFunctionRef = {FHashFunction};
					SBUtils.freeAndNil(hashFunctionRef);
					FHashFunction = (TElBuiltInHashFunction) hashFunctionRef[0];
				}else {
					HM = new byte[(FSpool != null ? FSpool.length : 0)];
					SBUtils.sbMove(FSpool, 0, HM, 0, (HM != null ? HM.length : 0));
				}
				
				// the first call obtains the size of the secret key, the second one exports it
				byte[][] secretRef = new byte[][]{s};
				int[] secretSize = {0};
				FKeyMaterial.exportSecret(secretRef, 0, secretSize, null);
				s = (byte[]) system.fpc_setlength_dynarr_generic(secretRef[0], new byte[secretSize[0]], false, true);
				secretRef[0] = s;
				FKeyMaterial.exportSecret(secretRef, 0, secretSize, null);
				s = secretRef[0];
				securitySize = secretSize[0];

				// check crypto type
				if (FCryptoType.fpcOrdinal() != 2) {
					KeyMaterial = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
					if (!SBUtils.compareContent(KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))) {
						throw new EElBuiltInCryptoProviderError("Invalid key material type");
					}
					if ((getCryptoType().fpcOrdinal() != 3) && (FUseAlgorithmPrefix) && (algorithmPrefixNeeded())) {
						HM = addAlgorithmPrefix(HM);
					}
					if (!(securitySize > 0)) {
						throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
					}
					byte[][] signatureRef = new byte[][]{Signature};
					int[] signatureSize = {0};
					SBRSA.sign(HM, s, signatureRef, signatureSize, getAntiTimingParams(FKeyMaterial));
					Signature = (byte[]) system.fpc_setlength_dynarr_generic(signatureRef[0], new byte[signatureSize[0]], false, true);
					signatureRef[0] = Signature;
					boolean signed = SBRSA.sign(HM, s, signatureRef, signatureSize, getAntiTimingParams(FKeyMaterial));
					Signature = signatureRef[0];
					signatureLength = signatureSize[0];
					if (!signed) {
						throw new EElBuiltInCryptoProviderError("Signing failed");
					}
					if (FAutoVerifyCreatedSignatures) {
						if (!SBRSA.validateSignature(HM, s, SBUtils.cloneArray(Signature, 0, signatureLength))) {
							throw new EElBuiltInCryptoProviderError("Signing failed");
						}
					}
					if (!isAlignmentNeeded(FKeyMaterial)) {
						writeToOutput(Signature, 0, signatureLength);
					}else {
						ModulusBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
						ModulusBufLength = (ModulusBuf != null ? ModulusBuf.length : 0);
						if (ModulusBufLength > signatureLength) {
							Signature = SBUtils.prefixByteArray(SBUtils.cloneArray(Signature, 0, signatureLength), ModulusBufLength - signatureLength, (byte) (0x00));
							signatureLength = (Signature != null ? Signature.length : 0);
						}
						writeToOutput(Signature, 0, signatureLength);
					}
				}else {
					KeyMaterial = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
					if (!SBUtils.compareContent(KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBUtils.compareContent(
							KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS)))) {
						throw new EElBuiltInCryptoProviderError("Invalid key material type");
					}
					if (!(securitySize > 0)) {
						throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
					}
					if (FHashAlgorithm == 32767) {
						Algorithm = SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.emptyArray()));
					}else {
						Algorithm = FHashAlgorithm;
					}
					if (FSaltSize != 0) {
						SaltSize = FSaltSize;
					}else {
						SaltSize = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), DefaultSaltSize), 0);
					}
					if (FTrailerField != 0) {
						trailer = FTrailerField;
					}else {
						trailer = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null), 1);
					}
					if (FMGFAlgorithm != 0) {
						MGFAlgorithm = FMGFAlgorithm;
					}else {
						MGFAlgorithm = SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBUtils.emptyArray()), false);
					}
					if (!((trailer == 1) && (SBCryptoProvBuiltInPKI.isConsistentMGF(MGFAlgorithm, Algorithm)))) {
						throw new EElBuiltInCryptoProviderError(88083, "Unsupported property value (%s)",
								SBStrUtils.intToStr(trailer) + "/" + SBStrUtils.intToStr(MGFAlgorithm));
					}
					
					// the first call obtains the signature size, the second one signs
					Signature = SBUtils.emptyArray();
					byte[][] signatureRef = new byte[][]{Signature};
					int[] signatureSize = {0};
					SBRSA.signPSS(HM, 0, (HM != null ? HM.length : 0), Algorithm, SaltSize, s, 0, securitySize,
							signatureRef, 0, signatureSize, getAntiTimingParams(FKeyMaterial));
					Signature = (byte[]) system.fpc_setlength_dynarr_generic(signatureRef[0], new byte[signatureSize[0]], false, true);
					signatureRef[0] = Signature;
					boolean signed = SBRSA.signPSS(HM, 0, (HM != null ? HM.length : 0), Algorithm, SaltSize, s, 0, securitySize,
							signatureRef, 0, signatureSize, getAntiTimingParams(FKeyMaterial));
					Signature = signatureRef[0];
					signatureLength = signatureSize[0];
					if (!signed) {
						throw new EElBuiltInCryptoProviderError("Signing failed");
					}
					writeToOutput(Signature, 0, signatureLength);
				}
				FFinished = true;
			}
			if (!FOutputIsStream) {
				if ((Buffer[0] != null ? Buffer[0].length : 0) != 0) {
					if ((FOutput != null ? FOutput.length : 0) > Size[0]) {
						throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
					}
					Size[0] = (FOutput != null ? FOutput.length : 0);
					SBUtils.sbMove(FOutput, 0, Buffer[0], offset, Size[0]);
				}else {
					Size[0] = (FOutput != null ? FOutput.length : 0);
				}
			}
		}
		finally {
			SBUtils.releaseArray(new byte[][]{HM});
			SBUtils.releaseArray(new byte[][]{Signature});
			SBUtils.releaseArray(new byte[][]{KeyMaterial});
			SBUtils.releaseArray(new byte[][]{s});
		}
	}
	
	@Override
	public void encryptInit() {
		if (!FSupportsEncryption) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		FSpool = new byte[0];
	}
	
	@Override
	public void encryptUpdate(byte[] Buffer, int offset, int Size) {
		if (!FSupportsEncryption) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[((FSpool != null ? FSpool.length : 0) + Size)], false, true);
		SBUtils.sbMove(Buffer, offset, FSpool, ((FSpool != null ? FSpool.length : 0)) - Size, Size);
	}
	
	@Override
	public void encryptFinal() {
		byte[]Buffer = new byte[0];
		byte[]KeyMaterial = new byte[0];
		byte[]ModBuf = new byte[0];
		int MODBufLength;
		byte[]ExpBuf = new byte[0];
		byte[]Label = new byte[0];
		int labelAlg;
		int n;

		if (!FSupportsEncryption) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		try {
			if (FCryptoType.fpcOrdinal() != 1) {
				KeyMaterial = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
				if (!SBUtils.compareContent(KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))) {
					throw new EElBuiltInCryptoProviderError("Invalid key material type");
				}
				ModBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
				ExpBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.emptyArray());
				// the first call obtains the output size, the second one encrypts
				byte[][] bufferRef = new byte[][]{Buffer};
				int[] bufferSize = {0};
				SBRSA.encrypt(FSpool, ModBuf, ExpBuf, bufferRef, bufferSize);
				Buffer = (byte[]) system.fpc_setlength_dynarr_generic(bufferRef[0], new byte[bufferSize[0]], false, true);
				bufferRef[0] = Buffer;
				boolean encrypted = SBRSA.encrypt(FSpool, ModBuf, ExpBuf, bufferRef, bufferSize);
				Buffer = bufferRef[0];
				n = bufferSize[0];
				if (!encrypted) {
					throw new EElBuiltInCryptoProviderError("Encryption failed");
				}
				if (!isAlignmentNeeded(FKeyMaterial)) {
					writeToOutput(Buffer, 0, n);
				}else {
					MODBufLength = (ModBuf != null ? ModBuf.length : 0);
					if (MODBufLength > n) {
						Buffer = SBUtils.prefixByteArray(SBUtils.cloneArray(Buffer, 0, n), MODBufLength - n, (byte) (0x0));
						n = (Buffer != null ? Buffer.length : 0);
					}
					writeToOutput(Buffer, 0, n);
				}
			}else {
				KeyMaterial = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
				if (!(SBUtils.compareContent(KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) || (SBUtils.compareContent(
						KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP))))) {
					throw new EElBuiltInCryptoProviderError("Invalid key material type");
				}
				Label = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), SBUtils.emptyArray());
				if (FHashAlgorithm != 32767) {
					labelAlg = FHashAlgorithm;
				}else {
					labelAlg = SBConstants.hashAlgorithmByMGF1(SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM),
								SBUtils.emptyArray()), false));
				}
				ModBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
				ExpBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.emptyArray());
				// the first call obtains the output size, the second one encrypts
				int[] bufferSize = {0};
				SBRSA.encryptOAEP(FSpool, 0, (FSpool != null ? FSpool.length : 0), ModBuf, 0, (ModBuf != null ? ModBuf.length : 0), ExpBuf, 0,
								(ExpBuf != null ? ExpBuf.length : 0), Label, 0, (Label != null ? Label.length : 0), labelAlg, Buffer, 0, bufferSize);
				Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[bufferSize[0]], false, true);
				if (!SBRSA.encryptOAEP(FSpool, 0, (FSpool != null ? FSpool.length : 0), ModBuf, 0, (ModBuf != null ? ModBuf.length : 0), ExpBuf, 0,
								(ExpBuf != null ? ExpBuf.length : 0), Label, 0, (Label != null ? Label.length : 0), labelAlg, Buffer, 0, bufferSize)) {
					throw new EElBuiltInCryptoProviderError("Encryption failed");
				}
				writeToOutput(Buffer, 0, bufferSize[0]);
			}
		}
		finally {
			SBUtils.releaseArray(new byte[][]{Buffer});
			SBUtils.releaseArray(new byte[][]{Label});
			SBUtils.releaseArray(new byte[][]{KeyMaterial});
			SBUtils.releaseArray(new byte[][]{ModBuf});
			SBUtils.releaseArray(new byte[][]{ExpBuf});
		}
	}
	
	@Override
	public void decryptInit() {
		if (!FSupportsEncryption) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		// can not decrypt with public keys
		if (!FKeyMaterial.getIsSecret()) {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		FSpool = new byte[0];
	}
	
	@Override
	public void decryptUpdate(byte[] Buffer, int offset, int Size) {
		if (!FSupportsEncryption) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[((FSpool != null ? FSpool.length : 0) + Size)], false, true);
		SBUtils.sbMove(Buffer, offset, FSpool, ((FSpool != null ? FSpool.length : 0)) - Size, Size);
	}
	
	@Override
	public void decryptFinal() {
		byte[]Buffer = new byte[0];
		byte[]AlignHelper = new byte[0];
		byte[]KeyMaterial = new byte[0];
		byte[]Label = new byte[0];
		byte[]s = new byte[0];
		int securitySize;
		int labelAlg;

		if (!FSupportsEncryption) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		
		try {
			AlignHelper = new byte[(FSpool != null ? FSpool.length : 0)];
			SBUtils.sbMove(FSpool, 0, AlignHelper, 0, (FSpool != null ? FSpool.length : 0));
			int inputLength = (FSpool != null ? FSpool.length : 0);

			// the first call obtains the size of the secret key, the second one exports it
			byte[][] secretRef = new byte[][]{s};
			int[] secretSize = {0};
			FKeyMaterial.exportSecret(secretRef, 0, secretSize, null);
			s = (byte[]) system.fpc_setlength_dynarr_generic(secretRef[0], new byte[secretSize[0]], false, true);
			secretRef[0] = s;
			FKeyMaterial.exportSecret(secretRef, 0, secretSize, null);
			s = secretRef[0];
			securitySize = secretSize[0];

			if (FCryptoType.fpcOrdinal() == 1) {
				KeyMaterial = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
				if (!(SBUtils.compareContent(KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) || (SBUtils.compareContent(
						KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP))))) {
					throw new EElBuiltInCryptoProviderError("Invalid key material type");
				}
				Label = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), null);
				if (!(securitySize > 0)) {
					throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
				}
				if (FHashAlgorithm != 32767) {
					labelAlg = FHashAlgorithm;
				}else {
					labelAlg = SBConstants.hashAlgorithmByMGF1(SBConstants.getAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM),
									SBUtils.emptyArray()), false));
				}	
				// the first call obtains the output size, the second one decrypts
				byte[][] bufferRef = new byte[][]{Buffer};
				int[] n = {0};
				SBRSA.decryptOAEP(AlignHelper, 0, inputLength, s, 0, securitySize, Label, 0, (Label != null ? Label.length : 0), labelAlg,
						bufferRef, 0, n, getAntiTimingParams(FKeyMaterial));
				Buffer = (byte[]) system.fpc_setlength_dynarr_generic(bufferRef[0], new byte[(n[0])], false, true);
				bufferRef[0] = Buffer;
				boolean decrypted = SBRSA.decryptOAEP(AlignHelper, 0, inputLength, s, 0, securitySize, Label, 0, (Label != null ? Label.length : 0), labelAlg,
						bufferRef, 0, n, getAntiTimingParams(FKeyMaterial));
				Buffer = bufferRef[0];
				if (!decrypted) {
					throw new EElBuiltInCryptoProviderError("Decryption failed");
				}
				writeToOutput(Buffer, 0, n[0]);
			} else {
				KeyMaterial = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
				if (!SBUtils.compareContent(KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))) {
					throw new EElBuiltInCryptoProviderError("Invalid key material type");
				}
				if (!(securitySize > 0)) {
					throw new EElBuiltInCryptoProviderError(88098, "Secret key not found");
				}
				// the first call obtains the output size, the second one decrypts
				byte[][] bufferRef = new byte[][]{Buffer};
				int[] n = {0};
				SBRSA.decrypt(AlignHelper, s, bufferRef, n, getAntiTimingParams(FKeyMaterial));
				Buffer = (byte[]) system.fpc_setlength_dynarr_generic(bufferRef[0], new byte[(n[0])], false, true);
				bufferRef[0] = Buffer;
				boolean decrypted = SBRSA.decrypt(AlignHelper, s, bufferRef, n, getAntiTimingParams(FKeyMaterial));
				Buffer = bufferRef[0];
				if (!decrypted) {
					throw new EElBuiltInCryptoProviderError("Decryption failed");
				}
				writeToOutput(Buffer, 0, n[0]);
			}
		}
		finally {
			SBUtils.releaseArray(new byte[][]{Buffer});
			SBUtils.releaseArray(new byte[][]{AlignHelper});
			SBUtils.releaseArray(new byte[][]{Label});
			SBUtils.releaseArray(new byte[][]{KeyMaterial});
			SBUtils.releaseArray(new byte[][]{s});
		}
	}
	
	@Override
	public void verifyInit(boolean HashOnly, byte[] Buffer, int offset, int Size) {
		byte[]AlignHelper = new byte[0];
		byte[]MData = new byte[0];
		byte[]MHashAlg = new byte[0];
		byte[]MOIDParams = new byte[0];
		byte[]ModBuf = new byte[0];
		byte[]ExpBuf = new byte[0];
		byte[]MCompressed = new byte[0];
		byte[]KeyMaterial = new byte[0];

		if (!FSupportsSigning) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		// can not verify signatures with private keys
		if (!FKeyMaterial.getIsPublic()) {
			throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
		}
		
		try {
			AlignHelper = (byte[]) system.fpc_setlength_dynarr_generic(AlignHelper, new byte[(Size)], false, true);
			SBUtils.sbMove(Buffer, offset, AlignHelper, 0, Size);
			MData = SBUtils.emptyArray();
			MHashAlg = SBUtils.emptyArray();
			MOIDParams = SBUtils.emptyArray();
			FSpool = new byte[0];
			KeyMaterial = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
			int cryptoType = getCryptoType().fpcOrdinal();
			if (cryptoType != 0 && cryptoType != 3) {
				if (getCryptoType().fpcOrdinal() != 2) {
					throw new EElBuiltInCryptoProviderError("Encryption type");
				}
				if (!SBUtils.compareContent(KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) && (!SBUtils.compareContent(
						KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS)))) {
					throw new EElBuiltInCryptoProviderError("Invalid key material type");
				}
				FSignature = (byte[])system.fpc_setlength_dynarr_generic(FSignature, new byte[Size], false, true);
				SBUtils.sbMove(AlignHelper, 0, FSignature, 0, Size);
				MHashAlg = getUsedHashFunctionOID();
			}else {
				if (!SBUtils.compareContent(KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))) {
					throw new EElBuiltInCryptoProviderError("Invalid key material type");
				}
				MCompressed = (byte[]) system.fpc_setlength_dynarr_generic(MCompressed, new byte[(Size)], false, true);
				SBUtils.sbMove(AlignHelper, 0, MCompressed, 0, Size);
				ModBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
				ExpBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.emptyArray());
				// Obtain hash: the first call obtains the output size, the second one decrypts
				byte[][] dataRef = new byte[][]{MData};
				int[] n = {0};
				SBRSA.decrypt(MCompressed, ModBuf, ExpBuf, dataRef, n, null);
				MData = (byte[])system.fpc_setlength_dynarr_generic(dataRef[0], new byte[n[0]], false, true);
				dataRef[0] = MData;
				boolean decrypted = SBRSA.decrypt(MCompressed, ModBuf, ExpBuf, dataRef, n, null);
				MData = dataRef[0];
				if (!decrypted) {
					FSignature = new byte[0];
					throw new EElCryptoProviderInvalidSignatureError("Invalid signature");
				}
				MData = (byte[])system.fpc_setlength_dynarr_generic(MData, new byte[n[0]], false, true);
				if (getCryptoType().fpcOrdinal() != 3)
				{
					if (!getUseAlgorithmPrefix()) {
						MHashAlg = getUsedHashFunctionOID();
					}
					else {
						byte[][] hashAlgRef = new byte[][]{MHashAlg};
						byte[][] oidParamsRef = new byte[][]{MOIDParams};
						MData = removeAlgorithmPrefix(MData, hashAlgRef, oidParamsRef);
						MHashAlg = hashAlgRef[0];
						MOIDParams = oidParamsRef[0];
						{
							int i;
							i = SBConstants.getHashAlgorithmByOID(MHashAlg);
							if (i == 32767) {
								i = SBConstants.getSigAlgorithmByOID(MHashAlg);
								if (i != 32767) {
									i = SBConstants.getHashAlgorithmBySigAlgorithm(i);
								}
							}
							if (FHashAlgorithm != 32767) {
								if (FHashAlgorithm != i) {
									throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Hash algorithm mismatch (%d)", new Object[]{Integer.valueOf(i)}));
								}
							}else {
								FHashAlgorithm = i;
							}
						}
					}
				}
				FSignature = (byte[]) system.fpc_setlength_dynarr_generic(FSignature, new byte[((MData != null ? MData.length : 0))], false, true);
				SBUtils.sbMove(MData, 0, FSignature, 0, (MData != null ? MData.length : 0));
			}

			if (!FInputIsHash) {
				FHashFunction = new TElBuiltInHashFunction(MHashAlg,null,null);
			}
		}
		finally {
			SBUtils.releaseArray(new byte[][]{MData});
			SBUtils.releaseArray(new byte[][]{MHashAlg});
			SBUtils.releaseArray(new byte[][]{MOIDParams});
			SBUtils.releaseArray(new byte[][]{AlignHelper});
			SBUtils.releaseArray(new byte[][]{MCompressed});
			SBUtils.releaseArray(new byte[][]{KeyMaterial});
			SBUtils.releaseArray(new byte[][]{ModBuf});
			SBUtils.releaseArray(new byte[][]{ExpBuf});
		}
	}
	
	@Override
	public void verifyUpdate(byte[] Buffer, int offset, int Size) {
		if (!FInputIsHash) {
			FHashFunction.update( Buffer, offset,  Size);
		}else {
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[((FSpool != null ? FSpool.length : 0) + Size)], false, true);
			SBUtils.sbMove( Buffer, offset, FSpool, ((FSpool != null ? FSpool.length : 0)) - Size, Size);
		}
	}
	
	@Override
	public int verifyFinal() {
		int result;

		byte[]HM = new byte[0];
		byte[]KeyMaterial = new byte[0];
		byte[]ModulusBuf = new byte[0];
		byte[]EncExponentBuf = new byte[0];
		int Algorithm;
		int MGFAlgorithm;
		byte[]MaskAlgID = new byte[0];
		int SaltSize;
		int trailer;

		result = 1;
		if (!FSupportsSigning) {
			throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
		}
		byte[] DefaultSaltSize = SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u0014", (short) 0));

		try {
			if (!FInputIsHash) {
				HM = FHashFunction.finish();
				Object[] hashFunctionRef = {FHashFunction};
				SBUtils.freeAndNil(hashFunctionRef);
				FHashFunction = (TElBuiltInHashFunction) hashFunctionRef[0];
			}else {
				HM = new byte[(FSpool != null ? FSpool.length : 0)];
				SBUtils.sbMove(FSpool, 0, HM, 0, (FSpool != null ? FSpool.length : 0));
			}
			
			KeyMaterial = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1));
			// check crypto type
			int cryptoType = getCryptoType().fpcOrdinal();
			if (cryptoType != 0 && cryptoType != 3) {
				if (getCryptoType().fpcOrdinal() != 2) {
					throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)", "");
				}
				if (!(SBUtils.compareContent(KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)) || (SBUtils.compareContent(
					KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS))))) {
					throw new EElBuiltInCryptoProviderError("Invalid key material type");
				}
				if (getHashAlgorithm() != 32767) {
					Algorithm = getHashAlgorithm();
				}else {
					Algorithm = SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM),
									SBUtils.emptyArray()));
				}
				if (FSaltSize != 0) {
					SaltSize = FSaltSize;
				}else {
					SaltSize = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), DefaultSaltSize), 0);
				}
				if (FMGFAlgorithm != 0) {
					MGFAlgorithm = FMGFAlgorithm;
				}else {
					MaskAlgID = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBUtils.emptyArray());
					if (!((MaskAlgID != null ? MaskAlgID.length : 0) > 0)) {
						MGFAlgorithm = 513;
					}else {
						MGFAlgorithm = SBConstants.getAlgorithmByOID(MaskAlgID, false);
					}
				}
				if (FTrailerField != 0) {
					trailer = FTrailerField;
				}else {
					MaskAlgID = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null);
					if ((MaskAlgID != null ? MaskAlgID.length : 0) > 0) {
						trailer = SBCryptoProvUtils.getIntegerPropFromBuffer(MaskAlgID, 0);
					}else {
						trailer = 1;
					}
				}
				if (!((trailer == 1) && (SBCryptoProvBuiltInPKI.isConsistentMGF(MGFAlgorithm, Algorithm)))) {
					throw new EElBuiltInCryptoProviderError(88083, "Unsupported property value (%s)",
							SBStrUtils.intToStr(trailer) + "/" + SBStrUtils.intToStr(MGFAlgorithm));
				}
				ModulusBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
				EncExponentBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), SBUtils.emptyArray());
				
				if (SBRSA.verifyPSS(HM, 0, (HM != null ? HM.length : 0), Algorithm, SaltSize, ModulusBuf, 0, (ModulusBuf != null ? ModulusBuf.length : 0), EncExponentBuf,
						0, (EncExponentBuf != null ? EncExponentBuf.length : 0), FSignature, 0, (FSignature != null ? FSignature.length : 0))) {
					result = 0;
				}
			}else {
				if (!SBUtils.compareContent(KeyMaterial, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))) {
					throw new EElBuiltInCryptoProviderError("Invalid key material type");
				}
				if ((FSignature != null ? FSignature.length : 0) > 0) { // we have a signature
					if ((HM != null ? HM.length : 0) == (FSignature != null ? FSignature.length : 0) &&
						SBUtils.compareMem(HM, 0, FSignature, 0, (HM!= null? HM.length:0))){
						result = 0;
					}
				}
			}
		}
		finally {
			SBUtils.releaseArray(new byte[][]{HM});
			SBUtils.releaseArray(new byte[][]{KeyMaterial});
			SBUtils.releaseArray(new byte[][]{ModulusBuf});
			SBUtils.releaseArray(new byte[][]{EncExponentBuf});
			SBUtils.releaseArray(new byte[][]{MaskAlgID});
		}
		return result;
	}
	
	@Override
	public long estimateOutputSize(byte[] Buffer, long offset, long Size, TSBBuiltInPublicKeyOperation Operation) {
		long result;

		int i;
		byte[] ModBuf;

		if (Operation.fpcOrdinal() == 2 || Operation.fpcOrdinal() == 4) {
			if ((getCryptoType().fpcOrdinal() == 0) || (getCryptoType().fpcOrdinal() == 2)) {
				throw new EElBuiltInCryptoProviderError("Only detached signing supported");
			}
		}
		i = (int) Size;
		ModBuf = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), SBUtils.emptyArray());
		if ((Operation.fpcOrdinal() < 2) && ((ModBuf != null ? ModBuf.length : 0) < i)) {
			throw new EElBuiltInCryptoProviderError("Input too long");
		}
		if (Operation.fpcOrdinal() == 2 && getInputIsHash()) {
			if ((ModBuf != null ? ModBuf.length : 0) - 11 < i) {
				throw new EElBuiltInCryptoProviderError("Input too long");
			}
		}
		result = (ModBuf != null ? ModBuf.length : 0);
		SBUtils.releaseArray(new byte[][]{ModBuf});
		return result;
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls, byte[] AAlgID) {
		return SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION)) || (SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION)))
				|| (SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION))) 
				|| (SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION))) 
				|| (SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2)))
				|| (SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION))) 
				|| (SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION))) 
				|| (SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION)))
				|| (SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION))) 
				|| (SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS))) 
				|| (SBUtils.compareContent(AAlgID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP)));
	}
	
	protected final boolean algorithmPrefixNeeded() {
		return true;
	}
	
	final int getUsedHashFunction() {
		int result;

		result = FHashAlgorithm;
		if (result == 32767) {
			if (getCryptoType().fpcOrdinal() == 2) {
				if (!SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS))
						&& !SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP))) {
					return 32767;
				}
				if (FKeyMaterial != null) {
					return SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.emptyArray()));
				}
			}else if (!SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION))) {
				if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION))) {
					return 28931;
				}
				if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION))) {
					return 28930;
				}
				if (!SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION))
						&& !SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2))) {
					if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION))) {
						return 28935;
					}
					if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION))) {
						return 28932;
					}
					if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION))) {
						return 28933;
					}
					if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION))) {
						return 28934;
					}
					return 32767;
				}
			}
			// default hash algorithm, also used for the SHA-1 OIDs
			result = 28929;
		}
		return result;
	}
	
	final byte[] getUsedHashFunctionOID() {
		byte[] result;

		if (((FHashFuncOID != null ? FHashFuncOID.length : 0) > 0)) {
			result = SBUtils.cloneArray(FHashFuncOID);
		}else {
			result = SBConstants.getOIDByHashAlgorithm(getUsedHashFunction());
		}
		return result;
	}
	
	final byte[] addAlgorithmPrefix(byte[] Value) {
		byte[] OID;
		byte[] OIDLen;
		byte[] ValueLen;
		byte[] Buf1;
		byte[] Buf2;
		byte[] Buf3;

		OID = getUsedHashFunctionOID();
		ShortstringClass string = ShortstringClass.CreateEmpty((byte) -1);
		system.fpc_shortstr_concat(string, 255,
				ShortstringClass.CreateFromLiteralStringBytes("\u0006"),
				system.fpc_char_to_shortstr((byte) (((OID != null ? OID.length : 0)) & 0xff)));
		OIDLen = SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(string, (short) 0));
		Buf1 = SBUtils.sbConcatArrays(SBUtils.sbConcatArrays(OIDLen, OID), SBUtils.bytesOfString("\u0005\u0000"));

		string = ShortstringClass.CreateEmpty((byte) -1);
		system.fpc_shortstr_concat(string, 255,
				ShortstringClass.CreateFromLiteralStringBytes("0"),
				system.fpc_char_to_shortstr((byte) (((Buf1 != null ? Buf1.length : 0)) & 0xff)));
		Buf2 = SBUtils.sbConcatArrays(SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(string, (short) 0)), Buf1);

		string = ShortstringClass.CreateEmpty((byte) -1);
		system.fpc_shortstr_concat(string, 255,
				ShortstringClass.CreateFromLiteralStringBytes("\u0004"),
				system.fpc_char_to_shortstr((byte) (((Value != null ? Value.length : 0)) & 0xff)));
		ValueLen = SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(string, (short) 0));
		Buf3 = SBUtils.sbConcatArrays(Buf2, SBUtils.sbConcatArrays(ValueLen, Value));

		string = ShortstringClass.CreateEmpty((byte) -1);
		system.fpc_shortstr_concat(string, 255,
				ShortstringClass.CreateFromLiteralStringBytes("0"),
				system.fpc_char_to_shortstr((byte) (((Buf3 != null ? Buf3.length : 0)) & 0xff)));
		return SBUtils.sbConcatArrays(SBUtils.bytesOfString(system.fpc_shortstr_to_ansistr(string, (short) 0)), Buf3);
	}
	
	final byte[] removeAlgorithmPrefix(byte[] Value, byte[][] HashOID, byte[][] HashOIDParams) {
		byte[] result;

		TElASN1ConstrainedTag Props = null;
		TElASN1ConstrainedTag Sub = null;
		TElASN1ConstrainedTag AlgID = null;
		boolean ValidParse;

		result = new byte[0];
		// parse SEQUENCE { SEQUENCE { OID, [params] }, OCTET STRING }
		ValidParse = false;
		Props = TElASN1ConstrainedTag.createInstance();
		try {
			if (Props.loadFromBuffer(Value, 0, (Value != null ? Value.length : 0)) && (Props.getCount() == 1) && (Props.getField(0).checkType((byte) 48, true))) {
				if (!(Props.getField(0) instanceof TElASN1ConstrainedTag)) {
					throw new EElCryptoKeyError(88070, "Invalid secret key");
				}
				Sub = (TElASN1ConstrainedTag) Props.getField(0);
				if ((Sub.getCount() == 2) && Sub.getField(0).checkType((byte) 48, true)
						&& Sub.getField(1).checkType((byte) 4, false)) {
					result = ((TElASN1SimpleTag)Sub.getField(1)).getContent();
					if (!(Sub.getField(0) instanceof TElASN1ConstrainedTag)) {
						throw new EElCryptoKeyError(88070, "Invalid secret key");
					}
					AlgID = (TElASN1ConstrainedTag) Sub.getField(0);
					if ((AlgID.getCount() <= 2) && AlgID.getField(0).checkType((byte) 6, false)) {
						HashOID[0] = ((TElASN1SimpleTag)AlgID.getField(0)).getContent();
						if (AlgID.getCount() != 2) {
							HashOIDParams[0] = new byte[0];
						}else {
							// the first call obtains the size of the encoded parameters
							byte[][] paramsRef = new byte[][]{HashOIDParams[0]};
							int[] paramsSize = {0};
							AlgID.getField(1).saveToBuffer(paramsRef, paramsSize);
							HashOIDParams[0] = (byte[]) system.fpc_setlength_dynarr_generic(paramsRef[0], new byte[paramsSize[0]], false, true);
							paramsRef[0] = HashOIDParams[0];
							AlgID.getField(1).saveToBuffer(paramsRef, paramsSize);
							HashOIDParams[0] = (byte[]) system.fpc_setlength_dynarr_generic(paramsRef[0], new byte[paramsSize[0]], false, true);
						}
						ValidParse = true;
					}
				}
			}
		}
		finally {
			Object[] propsRef = {Props};
			SBUtils.freeAndNil(propsRef);
		}
		if (!ValidParse) {
			throw new EElBuiltInCryptoProviderError("Bad signature formatting");
		}
		return result;
	}
	
	public final void setHashFuncOID(byte[] Value) {
		FHashFuncOID = SBUtils.cloneArray(Value);
	}
	
	@Override
	protected void writeToOutput(byte[] Buffer, int OutputStartIndex, int OutputSize) {
		super.writeToOutput(Buffer, OutputStartIndex, OutputSize);
	}
	
	public static TElBuiltInRSAPublicKeyCrypto create(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls) {
		return ((ProcVarNone) new ProcVarNone(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class})).invoke();
	}

	public static TElBuiltInRSAPublicKeyCrypto create(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls, int AAlgorithm) {
		return ((ProcVarInt) new ProcVarInt(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class,int.class})).invoke(AAlgorithm);
	}

	public static TElBuiltInRSAPublicKeyCrypto create(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls, byte[] AOID) throws ClassNotFoundException {
		return ((ProcVarBytes) new ProcVarBytes(cls,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Class.forName("[B")})).invoke(AOID);
	}

	public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls) {
		return new TElBuiltInRSAPublicKeyCrypto();
	}

	public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls, int AAlgorithm) {
		return new TElBuiltInRSAPublicKeyCrypto(AAlgorithm);
	}

	public static TElBuiltInRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls, byte[] AOID) {
		return new TElBuiltInRSAPublicKeyCrypto(AOID);
	}

	public static void fpc_init_typed_consts_helper() {}

	private static final class ProcVarNone extends FpcBaseProcVarType
	{

		public ProcVarNone() {}

		public ProcVarNone(Object o, String m, Class[] paramTypes) {
			super(o, m, paramTypes);
		}

		public ProcVarNone(TMethod m) {
			super(m);
		}

		public final TElBuiltInRSAPublicKeyCrypto invoke() {
			return (TElBuiltInRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{});
		}
	}
	private static final class ProcVarInt extends FpcBaseProcVarType
	{

		public ProcVarInt() {}

		public ProcVarInt(Object o, String m, Class[] paramTypes) {
			super(o, m, paramTypes);
		}

		public ProcVarInt(TMethod m) {
			super(m);
		}

		public final TElBuiltInRSAPublicKeyCrypto invoke(int AAlgorithm) {
			return (TElBuiltInRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{AAlgorithm});
		}
	}
	private static final class ProcVarBytes extends FpcBaseProcVarType
	{

		public ProcVarBytes() {}

		public ProcVarBytes(Object o, String m, Class[] paramTypes) {
			super(o, m, paramTypes);
		}

		public ProcVarBytes(TMethod m) {
			super(m);
		}

		public final TElBuiltInRSAPublicKeyCrypto invoke(byte[] AOID) {
			return (TElBuiltInRSAPublicKeyCrypto)invokeObjectFunc(new Object[]{AOID});
		}
	}
	protected static String getDescription(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls) {
		return TElBuiltInPublicKeyCrypto.getDescription(cls);
	}
	protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls) {
		return "Implements base RSA encrypting and signing functionality";
	}
	protected static String getName(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls) {
		return TElBuiltInPublicKeyCrypto.getName(cls);
	}
	protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls) {
		return "RSA";
	}
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls, int AAlgorithm) {
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, AAlgorithm);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls, byte[] AAlgID) throws ClassNotFoundException {
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, AAlgID);
	}
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInRSAPublicKeyCrypto> cls, int AAlgorithm) {
		return ((AAlgorithm >= 0) && (AAlgorithm < 4)) || ((AAlgorithm >= 7) && (AAlgorithm < 13));
	}
	public boolean getAutoVerifyCreatedSignatures() {
		return FAutoVerifyCreatedSignatures;
	}
	public TSBBuiltInRSAPublicKeyCryptoType getCryptoType() {
		return FCryptoType;
	}
	public int getHashAlgorithm() {
		return FHashAlgorithm;
	}
	public byte[] getHashFuncOID() {
		return FHashFuncOID;
	}
	public int getMGFAlgorithm() {
		return FMGFAlgorithm;
	}
	public int getSaltSize() {
		return FSaltSize;
	}
	public int getTrailerField() {
		return FTrailerField;
	}
	public boolean getUseAlgorithmPrefix() {
		return FUseAlgorithmPrefix;
	}
	public void setAutoVerifyCreatedSignatures(boolean value) {
		FAutoVerifyCreatedSignatures = value;
	}
	public void setHashAlgorithm(int value) {
		FHashAlgorithm = value;
	}
	public void setMGFAlgorithm(int value) {
		FMGFAlgorithm = value;
	}
	public void setSaltSize(int value) {
		FSaltSize = value;
	}
	public void setTrailerField(int value) {
		FTrailerField = value;
	}
	public void setUseAlgorithmPrefix(boolean value) {
		FUseAlgorithmPrefix = value;
	}
}
