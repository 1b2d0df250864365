/*
 * Provides the shared public-key and hashing steps that PKCS#7 message processors build on:
 * encrypting a symmetric key for a recipient certificate and decrypting it again, verifying or
 * producing signatures, and computing digests or HMACs over content. Key encryption runs
 * fillRecipient into encryptKey, which picks encryptRSA, encryptRSAOAEP or encryptGOST2001 by the
 * certificate's public key algorithm code; decryption runs decryptKey, which picks by the
 * recipient's key encryption OID. Most crypto calls use a two-pass pattern: a call with output
 * size 0 reports the needed length, the array is resized, then a second call fills it and the
 * array is trimmed. Hashing helpers stream content in fixed-size chunks and report through
 * doProgress, turning a user cancel into EElMessageUserCancelledError. FCryptoProviderManager is
 * passed to most crypto objects created here.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Holds the settings shared by the helpers below; every helper is protected or static, so
 * subclasses drive the call order.
 */
public class TElMessageProcessor extends TSBBaseObject   {
	/**
	 * Handler called by doProgress; the public getter and setter copy it with fpcDeepCopy rather
	 * than sharing this instance.
	 */
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	/**
	 * Passed to the crypto, key material and hash objects built in this class; set only through
	 * setCryptoProviderManager.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Filled, with FErrorInfoSupplCode, from an EObnoRixError caught in calculateDigest.
	 */
	protected int FErrorInfoCode;
	/**
	 * Set by calculateDigest from the message of a caught exception it does not rethrow.
	 */
	protected String FErrorInfo;
	protected int FErrorInfoSupplCode;
	/**
	 * When true, alignEncrypted left-pads RSA-encrypted keys to the modulus length.
	 */
	protected boolean FAlignEncryptedKey;
	/**
	 * 0x7FFF is 32767, the marker that the OAEP paths treat as keep the default hash;
	 * fillRecipient reads it through getOAEPHashAlgorithm.
	 */
	protected int FOAEPHashAlgorithm = 0x7FFF;
	/**
	 * Filled by setGOSTParamSet, or by fillRecipient from the issuer's encryption parameter set
	 * when still empty.
	 */
	protected byte[] FGOSTParamSet;
	/**
	 * When true, certificates with algorithm code 0 take the OAEP path in encryptKey and
	 * fillRecipient instead of the plain one.
	 */
	protected boolean FUseOAEP;
	/**
	 * Encrypts inBuffer with the certificate's public key in rsapktPKCS1 mode, leaving the
	 * ciphertext in outBuffer[0]. Returns true unless an exception occurs, in which case
	 * defaultExceptionHandler decides between rethrowing and returning false.
	 */
	protected final boolean encryptRSA(byte[] inBuffer, TElX509Certificate certificate, byte[][] outBuffer) {
		boolean result = false;
		TElRSAPublicKeyCrypto publicKeyCrypto;
		TElRSAKeyMaterial keyMaterial;
		try {
			// The crypto object and its key material are nested in separate try/finally blocks so
			// each is freed even if the later construction or encryption throws.
			publicKeyCrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try {
				keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try {
					keyMaterial.assign(certificate.getKeyMaterial());
					publicKeyCrypto.setKeyMaterial(keyMaterial);
					publicKeyCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
					// Set before encrypting; a throwing encrypt never reaches the return below, so
					// the catch decides the outcome.
					result = true;
					int len = (inBuffer != null) ? inBuffer.length: 0;
					// First pass: output size 0 makes encrypt only report the needed length, so
					// outBuffer[0] may be null or empty here.
					len = publicKeyCrypto.encrypt(inBuffer, 0, len, outBuffer[0], 0, 0);
					// For example, if the first pass reports 256, the array becomes 256 bytes, the
					// second pass writes into it, and the next resize trims it to the count
					// actually written.
					outBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(outBuffer[0], new byte[len], false, true);
					len = publicKeyCrypto.encrypt(inBuffer, 0, (inBuffer != null) ? inBuffer.length: 0, outBuffer[0], 0, len);
					outBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(outBuffer[0], new byte[len], false, true);
				} finally {
					// freeAndNil takes its object through a one-element array, and the value read
					// back from a[0] is stored in the local afterwards; the inner finally frees
					// the key material before the outer one frees the crypto object.
					Object[] a = new Object[] { keyMaterial };
					SBUtils.freeAndNil(a);
					keyMaterial = (TElRSAKeyMaterial)a[0];
				}
			} finally {
				Object[] a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElRSAPublicKeyCrypto)a[0];
			}
		} catch (Exception e) {
			// A true result from defaultExceptionHandler means the exception must propagate;
			// otherwise the failure becomes a false return.
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
			else
				return false;
		}
		return result;
	}
	/**
	 * Same two-pass encryption as encryptRSA but in rsapktOAEP mode, with an optional hash
	 * override for both the key material and the crypto object.
	 */
	protected final boolean encryptRSAOAEP(byte[] inBuffer, TElX509Certificate certificate, int digestAlgorithm, byte[][] outBuffer) {
		boolean result = false;
		TElRSAPublicKeyCrypto publicKeyCrypto;
		TElRSAKeyMaterial keyMaterial;
		try {
			publicKeyCrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try {
				keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try {
					keyMaterial.assign(certificate.getKeyMaterial());
					publicKeyCrypto.setKeyMaterial(keyMaterial);
					publicKeyCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
					// 32767 keeps the default hash algorithm
					if (digestAlgorithm != 32767) {
						// The hash is set on both objects so the key material and the crypto
						// object agree on the OAEP digest; with 32767 neither is touched.
						keyMaterial.setHashAlgorithm(digestAlgorithm);
						publicKeyCrypto.setHashAlgorithm(digestAlgorithm);
					}
					result = true;
					int len = (inBuffer != null) ? inBuffer.length: 0;
					len = publicKeyCrypto.encrypt(inBuffer, 0, len, outBuffer[0], 0, 0);
					outBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(outBuffer[0], new byte[len], false, true);
					len = publicKeyCrypto.encrypt(inBuffer, 0, (inBuffer != null) ? inBuffer.length: 0, outBuffer[0], 0, len);
					outBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(outBuffer[0], new byte[len], false, true);
				} finally {
					Object[] a = new Object[] { keyMaterial };
					SBUtils.freeAndNil(a);
					keyMaterial = (TElRSAKeyMaterial)a[0];
				}
			} finally {
				Object[] a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElRSAPublicKeyCrypto)a[0];
			}
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
			else
				return false;
		}
		return result;
	}
	/**
	 * Encrypts plainText for a GOST 2001 certificate: generates a key with the certificate key's
	 * parameter sets, encrypts, then wraps ciphertext, MAC, encryption parameter set, sender key
	 * info and UKM into one DER structure in cipherText[0]. Returns true only when encryption
	 * produced output and the generated key's public part saved as exactly 64 bytes; otherwise
	 * cipherText[0] is left alone.
	 */
	protected final boolean encryptGOST2001(byte[] plainText, TElX509Certificate certificate, byte[][] cipherText) {
		boolean result = false;
		// Mutable integer box; savePublic and saveToBuffer read and write the size through it, so
		// it is reset before each size query.
		TSBInteger outSize = new TSBInteger();
		byte[] enc = new byte[0];
		byte[] mac = new byte[0];
		byte[] encByte = new byte[0];
		byte[] keyBits = new byte[0];
		// Replaced by the crypto object's UKM after a successful encryption; otherwise the empty
		// array is released unused.
		byte[] ukm = SBUtils.emptyArray();
		try {
			Object[] a;
			TElGOST2001KeyMaterial ephemeralMaterial = new TElGOST2001KeyMaterial();
			TElGOST2001PublicKeyCrypto publicKeyCrypto = new TElGOST2001PublicKeyCrypto();
			try {
				// The three parameter sets must be copied before generate below, since generation
				// uses them; each read casts the certificate's key material to
				// TElGOST2001KeyMaterial, so a certificate with other key material throws here.
				ephemeralMaterial.setParamSet(((TElGOST2001KeyMaterial)certificate.getKeyMaterial()).getParamSet());
				ephemeralMaterial.setDigestParamSet(((TElGOST2001KeyMaterial)certificate.getKeyMaterial()).getDigestParamSet());
				ephemeralMaterial.setEncryptionParamSet(((TElGOST2001KeyMaterial)certificate.getKeyMaterial()).getEncryptionParamSet());
				ephemeralMaterial.generate();
				publicKeyCrypto.setKeyMaterial(ephemeralMaterial);
				// The certificate's public key is saved into a 64-byte buffer and given to
				// setEphemeralKey, while the freshly generated key becomes the crypto object's key
				// material.
				TSBInteger.assign(64).fpcDeepCopy(outSize);
				encByte = (byte[]) system.fpc_setlength_dynarr_generic(encByte, new byte[TSBInteger.assign(outSize)], false, true);
				((TElGOST2001KeyMaterial)certificate.getKeyMaterial()).savePublic(encByte, 0, outSize);
				publicKeyCrypto.setEphemeralKey(encByte);
				// Size 0 turns the following encrypt into a length query; the result is boxed back
				// into outSize for the resize.
				TSBInteger.assign(0).fpcDeepCopy(outSize);
				TSBInteger.assign(publicKeyCrypto.encrypt(plainText, 0, (plainText != null) ? plainText.length: 0, enc, 0, TSBInteger.assign(outSize))).fpcDeepCopy(outSize);
				enc = (byte[]) system.fpc_setlength_dynarr_generic(enc, new byte[TSBInteger.assign(outSize)], false, true);
				TSBInteger.assign(publicKeyCrypto.encrypt(plainText, 0, (plainText != null) ? plainText.length: 0, enc, 0, TSBInteger.assign(outSize))).fpcDeepCopy(outSize);
				enc = (byte[]) system.fpc_setlength_dynarr_generic(enc, new byte[TSBInteger.assign(outSize)], false, true);
				// An empty ciphertext skips MAC, UKM and key export, so result stays false and no
				// structure is built.
				if (!TSBInteger.equal(outSize, 0) ) {
					mac = publicKeyCrypto.getCEKMAC();
					ukm = publicKeyCrypto.getUKM();
					// encByte is reused: it now receives the generated key's public part, the key
					// placed in the output structure.
					TSBInteger.assign(64).fpcDeepCopy(outSize);
					encByte = (byte[]) system.fpc_setlength_dynarr_generic(encByte, new byte[TSBInteger.assign(outSize)], false, true);
					ephemeralMaterial.savePublic(encByte, 0, outSize);
					// true only when savePublic reports exactly 64 bytes.
					result = !TSBInteger.not_equal(outSize, 64);
				}
			} finally {
				// Both objects are freed before the structure is built; only the arrays taken from
				// them are used afterwards.
				a = new Object[] { ephemeralMaterial };
				SBUtils.freeAndNil(a);
				ephemeralMaterial = (TElGOST2001KeyMaterial)a[0];
				a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElGOST2001PublicKeyCrypto)a[0];
			}

			if (result) {
				// SEQUENCE { SEQUENCE { encrypted key, MAC }, [0] { parameter set OID, [0] { key algorithm, public key }, UKM } }
				TElASN1ConstrainedTag gost2001KeyStructure = TElASN1ConstrainedTag.createInstance();
				try {
					// Tag 48 is a constructed SEQUENCE; addField(true) adds a constructed child
					// and returns its index for getField, while addField(false) adds a primitive
					// one.
					gost2001KeyStructure.setTagId((byte) 48);
					TElASN1ConstrainedTag  c = (TElASN1ConstrainedTag) gost2001KeyStructure.getField(gost2001KeyStructure.addField(true));
					TElASN1SimpleTag s;
					c.setTagId((byte) 48);
					s = (TElASN1SimpleTag) c.getField(c.addField(false));
					s.setTagId((byte) 4);
					s.setContent(enc);
					s = (TElASN1SimpleTag) c.getField(c.addField(false));
					s.setTagId((byte) 4);
					s.setContent(mac);
					c = (TElASN1ConstrainedTag) gost2001KeyStructure.getField(gost2001KeyStructure.addField(true));
					// -96 is the signed byte form of 0xA0, a context-specific [0] constructed tag.
					c.setTagId((byte) -96);
					s = (TElASN1SimpleTag) c.getField(c.addField(false));
					s.setTagId((byte) 6);
					s.setContent(((TElGOST2001KeyMaterial)certificate.getKeyMaterial()).getEncryptionParamSet());
					// keyInfo first gets an empty constructed child at index 0, which saveToTag
					// fills with the certificate's public key algorithm identifier, then a BIT
					// STRING with the key.
					TElASN1ConstrainedTag keyInfo = (TElASN1ConstrainedTag) c.getField(c.addField(true));
					keyInfo.setTagId((byte) -96);
					keyInfo.addField(true);
					certificate.getPublicKeyAlgorithmIdentifier()
					.saveToTag((TElASN1ConstrainedTag) keyInfo.getField(0));
					s = (TElASN1SimpleTag) keyInfo.getField(keyInfo.addField(false));
					s.setTagId((byte) 3);
					// bit string content: unused-bits byte followed by the public key as an OCTET STRING
					keyBits = (byte[]) system.fpc_setlength_dynarr_generic(keyBits, new byte[3+((encByte != null) ? encByte.length: 0)], false, true);
					SBUtils.sbMove(encByte, 0, keyBits, 3, (encByte != null) ? encByte.length: 0);
					keyBits[0] = 0;
					keyBits[1] = 0x4;
					keyBits[2] = (byte) (((encByte != null) ? encByte.length: 0) & 0xFF);
					s.setContent(keyBits);
					s = (TElASN1SimpleTag) c.getField(c.addField(false));
					s.setTagId((byte) 4);
					s.setContent(SBUtils.cloneArray( ukm));
					// Two-pass save: size 0 asks for the encoded length, the array is resized, the
					// structure is written, and the final resize trims to the written count.
					TSBInteger.assign(0).fpcDeepCopy(outSize);
					gost2001KeyStructure.saveToBuffer(cipherText[0], 0, outSize);
					cipherText[0] = (byte[]) system.fpc_setlength_dynarr_generic(cipherText[0], new byte[TSBInteger.assign(outSize)], false, true);
					gost2001KeyStructure.saveToBuffer(cipherText[0], 0, outSize);
					cipherText[0] = (byte[]) system.fpc_setlength_dynarr_generic(cipherText[0], new byte[TSBInteger.assign(outSize)], false, true);
				} finally {
					a = new Object[] { gost2001KeyStructure };
					SBUtils.freeAndNil(a);
					gost2001KeyStructure = (TElASN1ConstrainedTag)a[0];
				}
			}
		} finally {
			// Runs on every exit, including failures, handing all five temporaries to
			// releaseArrays through one-element wrappers.
			byte[][] _enc = new byte[][] { enc };
			byte[][] _ukm = new byte[][] { ukm };
			byte[][] _mac = new byte[][] { mac };
			byte[][] _encByte = new byte[][] { encByte };
			byte[][] _keyBits = new byte[][] { keyBits };
			SBUtils.releaseArrays(_enc, _ukm, _mac, _encByte, _keyBits);
		}

		return result;
	}
	protected void setGOSTParamSet(byte[] value){
		// Stored as cloneArray of value; fillRecipient only fills the field from the issuer when
		// this left it empty.
		FGOSTParamSet = SBUtils.cloneArray(value);
	}
	/**
	 * Dispatches on the certificate's public key algorithm code. Code 12, or code 0 with FUseOAEP,
	 * goes to OAEP; plain code 0 to PKCS#1; 24 to GOST 2001; any other code returns false and
	 * leaves encKey unchanged. The OAEP check comes first so FUseOAEP overrides the plain path;
	 * digestAlgorithm is used only on the OAEP path.
	 */
	protected final boolean encryptKey(byte[] key, TElX509Certificate cert, int digestAlgorithm, byte[][] encKey) {
		boolean result = false;
		if (cert.getPublicKeyAlgorithm() == 12 || (cert.getPublicKeyAlgorithm() == 0 && FUseOAEP)) {
			result = encryptRSAOAEP(key, cert, digestAlgorithm, encKey);
		} else
			if (cert.getPublicKeyAlgorithm() == 0) {
				result = encryptRSA(key, cert, encKey);
			} else
				if (cert.getPublicKeyAlgorithm() == 24) {
					result = encryptGOST2001(key, cert, encKey);
				}
		return result;
	}
	/**
	 * Returns the RSA ciphertext, left-padded with zeros to the issuer modulus length when
	 * FAlignEncryptedKey is on and it is shorter; otherwise a cloneArray of the input. The
	 * issuer's key material is cast to TElRSAKeyMaterial only when alignment is on, so
	 * fillRecipient calls this only on its RSA branches.
	 */
	protected final byte[] alignEncrypted(byte[] encMessage, TElX509Certificate issuer) {
		byte[] result = new byte[0];
		if (FAlignEncryptedKey) {
			byte[] modulus = ((TElRSAKeyMaterial)issuer.getKeyMaterial()).getPublicModulus();
			int modSize = (modulus != null) ? modulus.length: 0;
			if (((encMessage != null) ? encMessage.length: 0) < modSize) {
				// left-pad the encrypted key with zeros up to the modulus length
				modulus = ((TElRSAKeyMaterial)issuer.getKeyMaterial()).getPublicModulus();
				modSize = (modulus != null) ? modulus.length: 0;
				// Example: a 256-byte modulus and a 255-byte ciphertext give offset 1, so
				// result[0] is 0 and the ciphertext fills bytes 1 to 255.
				int offset = modSize - ((encMessage != null) ? encMessage.length: 0);
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[modSize], false, true);
				// The whole array is zeroed before copying so the leading offset bytes are zero.
				system.fillchar(result, (result != null) ? result.length: 0, (byte) 0);
				SBUtils.sbMove(encMessage, 0, result, offset, (encMessage != null) ? encMessage.length: 0);
				return result;
			}
		}
		result = SBUtils.cloneArray( encMessage);

		return result;
	}
	/**
	 * Fills recipient with version 0, the issuer's serial number and a copy of its issuer RDN,
	 * then sets the key encryption algorithm and parameters for the issuer's key type, encrypts
	 * key and stores the result. For an unsupported algorithm code the identifier is filled but no
	 * key is set and false is returned.
	 */
	protected final boolean fillRecipient(TElPKCS7Recipient recipient, TElX509Certificate issuer, byte[] key) {
		boolean result = false;
		byte[] encKey = new byte[0];
		recipient.setVersion(0);
		byte[] serialNumber = SBX509.getOriginalSerialNumber(issuer);
		recipient.getIssuer().setSerialNumber( serialNumber);
		// The RDN count is set first so the indexed setters in the loop address existing entries.
		recipient.getIssuer().getIssuer().setCount(issuer.getIssuerRDN().getCount());
		for (int i = 0, stop_2 = issuer.getIssuerRDN().getCount() - 1; i <= stop_2; i++) {
			recipient.getIssuer().getIssuer().setOID(i, SBUtils.cloneArray( issuer.getIssuerRDN().getOID(i)));
			recipient.getIssuer().getIssuer().setValue(i, SBUtils.cloneArray( issuer.getIssuerRDN().getValue(i)));
			recipient.getIssuer().getIssuer().setTag(i, (byte) ((issuer.getIssuerRDN().getTag(i)) & 0xFF));
			recipient.getIssuer().getIssuer().setGroup(i, issuer.getIssuerRDN().getGroup(i));
		}
		if (issuer.getPublicKeyAlgorithm() == 12 || (issuer.getPublicKeyAlgorithm() == 0 && FUseOAEP)) {
			TElRSAOAEPAlgorithmIdentifier oaep = new TElRSAOAEPAlgorithmIdentifier();
			int hashAlgorithm;
			try {
				// Hash choice: a code 12 key with the default marker derives the hash from the
				// key's MGF algorithm; an explicit OAEPHashAlgorithm wins otherwise; code 0 with
				// the marker falls back to 28932. The same value then drives MGF hash, hash and
				// encryptKey.
				if ((issuer.getPublicKeyAlgorithm() == 12) && (getOAEPHashAlgorithm() == 32767) )
					hashAlgorithm = SBConstants.hashAlgorithmByMGF1(((TElRSAKeyMaterial)(issuer.getKeyMaterial())).getMGFAlgorithm());
				else
					if (getOAEPHashAlgorithm() != 32767)
						hashAlgorithm = getOAEPHashAlgorithm();
					else hashAlgorithm = 28932;
				// The identifier starts as the issuer's algorithm identifier, then MGF and both
				// hashes are overwritten so the written parameters match the chosen hash.
				oaep.assign(issuer.getPublicKeyAlgorithmIdentifier());
				oaep.setMGF(513);
				oaep.setMGFHashAlgorithm(hashAlgorithm);
				oaep.setHashAlgorithm(hashAlgorithm);
				oaep.setWriteDefaults(true);
				// OID and parameters are recorded before encryption, so they stay set even when
				// encryptKey fails.
				recipient.setKeyEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP));
				recipient.setKeyEncryptionAlgorithmParams(oaep.writeParameters());
			} finally {
				Object[] a = new Object[] { oaep };
				SBUtils.freeAndNil(a);
				oaep = (TElRSAOAEPAlgorithmIdentifier)a[0];
			}
			byte[][] _encKey = new byte[][] { encKey };
			// hashAlgorithm is passed on so the ciphertext uses the same hash the recipient
			// parameters advertise.
			result = encryptKey(key, issuer, hashAlgorithm, _encKey);
			encKey = _encKey[0];
			if (result)
				recipient.setEncryptedKey( alignEncrypted(encKey, issuer));
		} else
			if (issuer.getPublicKeyAlgorithm() == 0) {
				// The plain path writes empty parameters and passes 32767 so encryptKey keeps the
				// default.
				recipient.setKeyEncryptionAlgorithm(SBConstants.getOIDByPKAlgorithm(0));
				recipient.setKeyEncryptionAlgorithmParams(SBUtils.emptyArray());
				byte[][] _encKey1 = new byte[][] { encKey };
				result = encryptKey(key, issuer, 32767, _encKey1);
				encKey = _encKey1[0];
				if (result)
					recipient.setEncryptedKey( alignEncrypted(encKey, issuer));
			} else
				if (issuer.getPublicKeyAlgorithm() == 24) {
					// A new GOST identifier copies the issuer's; its OID and written parameters
					// become the recipient's key encryption algorithm.
					recipient.setKeyEncryptionAlgorithmIdentifier(new TElGOST3410AlgorithmIdentifier());
					recipient.getKeyEncryptionAlgorithmIdentifier().assign(issuer.getPublicKeyAlgorithmIdentifier());
					recipient.setKeyEncryptionAlgorithm(recipient.getKeyEncryptionAlgorithmIdentifier().getAlgorithmOID());
					recipient.setKeyEncryptionAlgorithmParams(recipient.getKeyEncryptionAlgorithmIdentifier().writeParameters());
					// A parameter set already given through setGOSTParamSet is kept; only an empty
					// field takes the issuer's encryption parameter set.
					if (((FGOSTParamSet != null) ? FGOSTParamSet.length: 0) == 0)
						FGOSTParamSet = ((TElGOST3410AlgorithmIdentifier)issuer.getPublicKeyAlgorithmIdentifier()).getEncryptionParamSet();
					byte[][] _encKey2 = new byte[][] { encKey };
					result = encryptKey(key, issuer, 32767, _encKey2);
					encKey = _encKey2[0];
					// The GOST result is already a DER structure, so it is stored without
					// alignEncrypted.
					if (result)
						recipient.setEncryptedKey(encKey);
				}
		return result;
	}
	/**
	 * Chooses the decryption path from the recipient's key encryption OID; an OID mapping to
	 * anything other than 0, 12 or 24 returns false with decKey untouched.
	 */
	protected final boolean decryptKey(TElX509Certificate certificate, TElPKCS7Recipient  recipient, byte[][] decKey) {
		boolean result = false;
		int algorithm = SBConstants.getPKAlgorithmByOID(recipient.getKeyEncryptionAlgorithm());
		switch (algorithm) {
			case 0:
				result = decryptRSA(certificate, recipient, decKey);
				break;
			case 12:
				result = decryptRSAOAEP(certificate, recipient, decKey);
				break;
			case 24:
				result = decryptGOST2001(certificate, recipient, decKey);
				break;
		}
		return result;
	}
	/**
	 * Decrypts the recipient's encrypted key straight into key material for the content encryption
	 * algorithm and parameters, using a crypto object chosen by the key encryption OID. Result
	 * true puts it in key[0]; a non-symmetric result raises EObnoRixError, and a failure not
	 * rethrown by defaultExceptionHandler gives false with key[0] set to null.
	 */
	protected final boolean importEncryptedSymmetricKey(TElX509Certificate certificate, TElPKCS7Recipient recipient, TElPKCS7EncryptedContent content, TElSymmetricKeyMaterial[] key) throws ClassNotFoundException {
		boolean result = false;
		try {
			result = true;
			TElPublicKeyCrypto crypto;
			TElPublicKeyCryptoFactory cryptoFactory;
			cryptoFactory = new TElPublicKeyCryptoFactory(FCryptoProviderManager, null);
			try {
				// The factory is freed right after creating the crypto object; the object itself
				// is freed in the later finally.
				crypto = cryptoFactory.createInstance(recipient.getKeyEncryptionAlgorithm());
			} finally {
				Object[] a = new Object[] { cryptoFactory };
				SBUtils.freeAndNil(a);
				cryptoFactory = (TElPublicKeyCryptoFactory)a[0];
			}
			try {
				crypto.setKeyMaterial(certificate.getKeyMaterial());
				// A cloneArray of the encrypted key is what decryptKey receives.
				byte[] encryptedKey = SBUtils.cloneArray( recipient.getEncryptedKey());
				TElKeyMaterial tempKey = crypto.decryptKey(encryptedKey, 0, (encryptedKey != null) ? encryptedKey.length: 0, content.getContentEncryptionAlgorithm(), content.getContentEncryptionAlgorithmParams());
				if (tempKey instanceof TElSymmetricKeyMaterial )
					key[0] = (TElSymmetricKeyMaterial)tempKey;
				else throw new EObnoRixError("");
			} finally {
				Object[] a = new Object[] { crypto };
				SBUtils.freeAndNil(a);
				crypto = (TElPublicKeyCrypto)a[0];
			}
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
			else {
				result = false;
				key[0] = null;
			}
		}
		return result;
	}
	/**
	 * Two-pass decryption of the recipient's encrypted key with the certificate's RSA key, without
	 * setting a crypto type, so the crypto object's own default mode applies.
	 */
	protected final boolean decryptRSA(TElX509Certificate certificate, TElPKCS7Recipient recipient, byte[][] clearKey) {
		boolean result = false;
		TElPublicKeyCrypto publicKeyCrypto;
		TElRSAKeyMaterial keyMaterial;
		
		try {
			// Preset to true; the catch resets it to false when the exception is not rethrown.
			result = true;
			publicKeyCrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try {
				keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try {
					keyMaterial.assign(certificate.getKeyMaterial());
					publicKeyCrypto.setKeyMaterial(keyMaterial);
					byte[] encKey = SBUtils.cloneArray(recipient.getEncryptedKey());
					// Size query with output size 0, then resize, decrypt and trim, as in
					// encryptRSA.
					int len = publicKeyCrypto.decrypt(encKey, 0, (encKey != null) ? encKey.length: 0, clearKey[0], 0, 0);
					clearKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(clearKey[0], new byte[len], false, true);
					len = publicKeyCrypto.decrypt(encKey, 0, (encKey != null) ? encKey.length: 0, clearKey[0], 0, len);
					clearKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(clearKey[0], new byte[len], false, true);
				} finally {
					Object[] a = new Object[] { keyMaterial };
					SBUtils.freeAndNil(a);
					keyMaterial = (TElRSAKeyMaterial)a[0];
				}
			} finally {
				Object[] a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElRSAPublicKeyCrypto)a[0];
			}
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
			result = false;
		}
		return result;
	}
	/**
	 * Decrypts the recipient's encrypted key in rsapktOAEP mode; when the recipient carries an
	 * OAEP algorithm identifier its MGF hash and hash are applied to the key material first,
	 * otherwise the certificate key's own settings stay.
	 */
	protected final boolean decryptRSAOAEP(TElX509Certificate certificate, TElPKCS7Recipient recipient, byte[][] clearKey) {
		boolean result = false;
		TElRSAPublicKeyCrypto publicKeyCrypto;
		TElRSAKeyMaterial keyMaterial;
		try {
			publicKeyCrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try {
				keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try {
					keyMaterial.assign(certificate.getKeyMaterial());
					result = true;
					if (recipient.getKeyEncryptionAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier) {
						TElRSAOAEPAlgorithmIdentifier oaepAlg = (TElRSAOAEPAlgorithmIdentifier) recipient.getKeyEncryptionAlgorithmIdentifier();
						// The MGF is derived from the identifier's MGF hash; both settings must be
						// on the key material before setKeyMaterial below passes it to the crypto
						// object.
						keyMaterial.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(oaepAlg.getMGFHashAlgorithm()));
						keyMaterial.setHashAlgorithm(oaepAlg.getHashAlgorithm());
					}
					publicKeyCrypto.setKeyMaterial(keyMaterial);
					publicKeyCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
					byte[] encKey = SBUtils.cloneArray(recipient.getEncryptedKey());
					int len = publicKeyCrypto.decrypt(encKey, 0, (encKey != null) ? encKey.length: 0, clearKey[0], 0, 0);
					clearKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(clearKey[0], new byte[len], false, true);
					len = publicKeyCrypto.decrypt(encKey, 0, (encKey != null) ? encKey.length: 0, clearKey[0], 0, len);
					clearKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(clearKey[0], new byte[len], false, true);
				} finally {
					Object[] a = new Object[] { keyMaterial };
					SBUtils.freeAndNil(a);
					keyMaterial = (TElRSAKeyMaterial)a[0];
				}
			} finally {
				Object[] a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElRSAPublicKeyCrypto)a[0];
			}
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
			else
				return false;
		}
		return result;
	}
	/**
	 * Parses the structure built by encryptGOST2001, checks that the sender's key parameters match
	 * the recipient's, takes out the 64-byte sender key, UKM and MAC, then decrypts the
	 * ciphertext. Any mismatch in shape or parameters returns false; otherwise the result is true
	 * when decryption yields at least one byte.
	 */
	protected final boolean decryptGOST2001(TElX509Certificate  certificate, TElPKCS7Recipient recipient,byte[][] clearKey) {
		byte[] encKey = SBUtils.cloneArray(recipient.getEncryptedKey());
		TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
		try {
			byte[] cipherText = new byte[0];
			byte[] mac = new byte[0];
			byte[] ephemeralKey32 = new byte[0];
			byte[] ukm = new byte[0];
			
			// A negative result from loadFromBufferSingle means the buffer did not parse.
			if (asn1.loadFromBufferSingle(encKey, 0, (encKey != null) ? encKey.length: 0) < 0)
				return false;
			Object[] a;
			boolean checkResult = false;
			// Expected outer shape: one SEQUENCE holding a SEQUENCE of ciphertext and MAC, then a
			// [0] block; each nesting level returns false when its check fails.
			if (asn1.getCount() == 1 &&
					asn1.getField(0).checkType((byte) 48, true)) {
				TElASN1ConstrainedTag c = (TElASN1ConstrainedTag)asn1.getField(0);
				if (c.getCount() == 2 &&
						c.getField(0).checkType((byte) 48, true) &&
						c.getField(1).checkType((byte) -96, true)) {
					TElASN1ConstrainedTag c2 = (TElASN1ConstrainedTag)c.getField(0);
					// Two or three children are accepted, but only the first two, ciphertext and
					// MAC, are read.
					if (c2.getCount() >= 2 &&
							c2.getCount() <= 3 &&
							c2.getField(0).checkType((byte) 4, false)) {
						cipherText = ((TElASN1SimpleTag)c2.getField(0)).getContent();
						if (c2.getField(1).checkType((byte) 4, false) ) {
							mac = ((TElASN1SimpleTag)c2.getField(1)).getContent();
							// c moves from the ciphertext SEQUENCE to the [0] block: parameter set
							// OID, [0] key info, UKM OCTET STRING.
							c = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)asn1.getField(0)).getField(1);
							if (c.getCount() != 3 ||
									!c.getField(0).checkType((byte) 6, false) ||
									!c.getField(2).checkType((byte) 4, false))
								return false;
							ukm = ((TElASN1SimpleTag)c.getField(2)).getContent();
							if (!c.getField(1).checkType((byte) -96, true))
								return false;
							// c moves to the inner [0] key info: the sender's algorithm identifier
							// SEQUENCE and its BIT STRING key.
							c = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)asn1.getField(0)).
									getField(1)).getField(1);
							if (c.getCount() != 2 ||
									!c.getField(0).checkType((byte) 48, true) ||
									!c.getField(1).checkType((byte) 3, false))
								return false;
							
							// createFromTag returns null for an identifier it cannot build, which
							// ends with false.
							TElAlgorithmIdentifier senderIdentifier = TElAlgorithmIdentifier.
									createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)c.getField(0));

							if (senderIdentifier != null) {
								try {
									// the sender's key parameters must match the recipient's
									if (senderIdentifier instanceof TElGOST3410AlgorithmIdentifier)
									{
										TElGOST3410AlgorithmIdentifier si = (TElGOST3410AlgorithmIdentifier) senderIdentifier;
										TElGOST3410AlgorithmIdentifier ci = (TElGOST3410AlgorithmIdentifier) recipient.getKeyEncryptionAlgorithmIdentifier();
										if (SBUtils.compareContent( si.getPublicKeyParamSet(), ci.getPublicKeyParamSet() ) &&
												SBUtils.compareContent( si.getEncryptionParamSet(), ci.getEncryptionParamSet() ) &&
												SBUtils.compareContent( si.getDigestParamSet(), ci.getDigestParamSet() ) )
										checkResult = true;
									}
								} finally {
									// The sender identifier is freed whether or not the comparison
									// threw, before checkResult is tested.
									a = new Object[] { senderIdentifier };
									SBUtils.freeAndNil(a);
									senderIdentifier = (TElAlgorithmIdentifier)a[0];
								}
							} else
								return false;
							if (!checkResult)
								return false;
							// The BIT STRING content goes through trimZeros and
							// asn1ReadSimpleValue and must come out at exactly 64 bytes, the key
							// size encryptGOST2001 writes after its three-byte prefix.
							byte[] temp = SBUtils.trimZeros(((TElASN1SimpleTag)c.getField(1)).getContent());
							temp = SBASN1Tree.asn1ReadSimpleValue(temp, new int[] { 0 });
							if (((temp != null) ? temp.length: 0) != 64)
								return false;
							ephemeralKey32 = temp;
						} else
							return false;
					} else
						return false;
				} else
					return false;
			} else
				return false;
			TElGOST2001PublicKeyCrypto publicKeyCrypto = new TElGOST2001PublicKeyCrypto();
			try {
				// The certificate's key material, the sender key, UKM and MAC must all be set
				// before decrypt runs.
				publicKeyCrypto.setKeyMaterial(certificate.getKeyMaterial());
				publicKeyCrypto.setEphemeralKey(ephemeralKey32);
				publicKeyCrypto.setUKM(ukm);
				publicKeyCrypto.setCEKMAC(mac);
				// Two-pass decryption into clearKey[0], as in the RSA paths.
				int len = publicKeyCrypto.decrypt(cipherText, 0, (cipherText != null) ? cipherText.length: 0, clearKey[0], 0, 0);
				clearKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(clearKey[0], new byte[len], false, true);
				len = publicKeyCrypto.decrypt(cipherText, 0, (cipherText != null) ? cipherText.length: 0, clearKey[0], 0, len);
				clearKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(clearKey[0], new byte[len], false, true);
				return len > 0;
			} finally {
				a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElGOST2001PublicKeyCrypto)a[0];
			}
		} finally {
			// The outer finally frees the parsed tree on every early return above as well.
			Object[] a = new Object[] { asn1 };
			SBUtils.freeAndNil(a);
			asn1 = (TElASN1ConstrainedTag)a[0];
		}
	}
	/**
	 * Signs a precomputed hash in rsapktPKCS1 mode with the certificate's key; hashOID is given
	 * both as the prefix OID and, through getAlgorithmByOID, as the hash algorithm. Two-pass
	 * signDetached leaves the signature in sig[0].
	 */
	protected final boolean signRSA(TElX509Certificate certificate, byte[] hash, byte[] hashOID, byte[][] sig) {
		boolean result = false;
		TElRSAPublicKeyCrypto publicKeyCrypto;
		TElRSAKeyMaterial keyMaterial;
		try {
			publicKeyCrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try {
				keyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				try {
					keyMaterial.assign(certificate.getKeyMaterial());
					publicKeyCrypto.setKeyMaterial(keyMaterial);
					publicKeyCrypto.setUseAlgorithmPrefix(true);
					publicKeyCrypto.setHashFuncOID(hashOID);
					publicKeyCrypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(hashOID, false));
					publicKeyCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
					publicKeyCrypto.setInputIsHash(true);
					result = true;
					int len = (hash != null) ? hash.length: 0;
					len = publicKeyCrypto.signDetached(hash, 0, len, sig[0], 0, 0);
					sig[0] = (byte[]) system.fpc_setlength_dynarr_generic(sig[0], new byte[len], false, true);
					len = publicKeyCrypto.signDetached(hash, 0, (hash != null) ? hash.length: 0, sig[0], 0, len);
					sig[0] = (byte[]) system.fpc_setlength_dynarr_generic(sig[0], new byte[len], false, true);
				} finally {
					Object[] a = new Object[] { keyMaterial };
					SBUtils.freeAndNil(a);
					keyMaterial = (TElRSAKeyMaterial)a[0];
				}
			} finally {
				Object[] a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElRSAPublicKeyCrypto)a[0];
			}
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
			else
				return false;
		}
		return result;
	}
	/**
	 * Applies raw RSA with the certificate's public modulus and exponent to the signer's encrypted
	 * digest. If the recovered block parses as ASN.1 and its first element is a two-field SEQUENCE
	 * whose second field is a primitive OCTET STRING, that string is returned; a block that does
	 * not parse is returned whole; a parsed block of another shape gives false.
	 */
	protected final boolean decryptRSAForSigner(TElX509Certificate certificate, TElPKCS7Signer signer, byte[][] outBuffer) {
		boolean result = false;
		byte[] exponent = new byte[0];
		byte[] modulus = new byte[0];
		byte[] outputString = new byte[0];
		
		try {
			// Both arrays start empty so the first getRSAParams call can only report the sizes.
			exponent = (byte[]) system.fpc_setlength_dynarr_generic(exponent, new byte[0], false, true);
			modulus = (byte[]) system.fpc_setlength_dynarr_generic(modulus, new byte[0], false, true);

			// first call only queries the parameter sizes
			byte[][] _modulus = new byte[][] { modulus };
			int[] modSize = new int[] { 0 };
			byte[][] _exponent = new byte[][] { exponent };
			int[] expSize = new int[] { 0 };
			certificate.getRSAParams(_modulus, modSize, _exponent, expSize);
			modulus = _modulus[0];
			exponent = _exponent[0];

			// Continues only when both sizes came back positive; otherwise the result stays false.
			if ((expSize[0] > 0) && (modSize[0] > 0)) {
				exponent = (byte[]) system.fpc_setlength_dynarr_generic(exponent, new byte[expSize[0]], false, true);
				modulus = (byte[]) system.fpc_setlength_dynarr_generic(modulus, new byte[modSize[0]], false, true);
				_modulus = new byte[][] { modulus };
				_exponent = new byte[][] { exponent };
				boolean paramResult = certificate.getRSAParams(_modulus, modSize, _exponent, expSize);
				modulus = _modulus[0];
				exponent = _exponent[0];

				if (paramResult) {
					outputString = (byte[]) system.fpc_setlength_dynarr_generic(outputString, new byte[modSize[0]], false, true);
					byte[][] _outputString = new byte[][] { outputString };
					// The output size starts at the modulus size and is trimmed to the reported
					// length after decryption.
					int[] outSize = new int[] { modSize[0] };
					boolean decrypted = SBRSA.decrypt(signer.getEncryptedDigest(), modulus, exponent, _outputString, outSize, null);
					outputString = _outputString[0];

					if (decrypted) {
						outputString = (byte[]) system.fpc_setlength_dynarr_generic(outputString, new byte[outSize[0]], false, true);
						TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
						try {
							// a DigestInfo structure yields its OCTET STRING, anything else is taken as is
							if (asn1.loadFromBuffer(outputString)) {
								if (asn1.getCount() > 0 && asn1.getField(0).getIsConstrained()) {
									TElASN1ConstrainedTag digestInfo = (TElASN1ConstrainedTag)asn1.getField(0);
									if (((digestInfo.getTagId() & 0xFF) == 48) &&
											(digestInfo.getCount() == 2) &&
											!digestInfo.getField(1).getIsConstrained() &&
											((digestInfo.getField(1).getTagId() & 0xFF) == 4)) {
										outBuffer[0] = ((TElASN1SimpleTag)digestInfo.getField(1)).getContent();
										result = true;
									}
								}
							} else {
								outBuffer[0] = outputString;
								result = true;
							}
						} finally {
							Object[] a = new Object[] { asn1 };
							SBUtils.freeAndNil(a);
							asn1 = (TElASN1ConstrainedTag)a[0];
						}
					}
				}
			}
		} finally {
			// Runs on every exit, handing the exponent and modulus arrays to releaseArrays.
			byte[][] _exponent = new byte[][] { exponent };
			byte[][] _modulus = new byte[][] { modulus };
			SBUtils.releaseArrays(_exponent, _modulus);
		}

		return result;
	}
	/**
	 * Verifies the signer's encrypted digest against hash in rsapktPSS mode with the given hash
	 * algorithm and salt size. A verifyDetached result with ordinal 0 counts as valid; an
	 * exception not rethrown leaves false.
	 */
	protected final boolean verifyRSAPSS(TElX509Certificate certificate, TElPKCS7Signer signer, byte[] hash, int hashAlgorithm, int saltSize) {
		boolean result = false;
		TElRSAPublicKeyCrypto publicKeyCrypto;
		try {
			publicKeyCrypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
			try {
				// The certificate's key material is set directly here, without the separate
				// TElRSAKeyMaterial the other RSA paths create.
				publicKeyCrypto.setKeyMaterial(certificate.getKeyMaterial());
				publicKeyCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
				publicKeyCrypto.setHashAlgorithm(hashAlgorithm);
				publicKeyCrypto.setSaltSize(saltSize);
				publicKeyCrypto.setInputIsHash(true);
				int len = (hash != null) ? hash.length: 0;
				result = (publicKeyCrypto.verifyDetached(hash, 0, len, signer.getEncryptedDigest(), 0, (signer.getEncryptedDigest() != null) ? signer.getEncryptedDigest().length: 0).fpcOrdinal() == 0);
			} finally {
				Object[] a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElRSAPublicKeyCrypto)a[0];
			}
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
		}
		return result;
	}
	/**
	 * Checks the signer's encrypted digest against a precomputed hash with the certificate's DSA
	 * key; true only for a result with ordinal 0.
	 */
	protected final boolean verifyDSA(TElX509Certificate certificate, TElPKCS7Signer signer, byte[] hash) {
		boolean result = false;
		TElPublicKeyCrypto publicKeyCrypto;
		TElDSAKeyMaterial keyMaterial;
		try {
			publicKeyCrypto = new TElDSAPublicKeyCrypto(FCryptoProviderManager, null);
			try {
				keyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, null);
				try {
					keyMaterial.assign(certificate.getKeyMaterial());
					publicKeyCrypto.setInputIsHash(true);
					publicKeyCrypto.setKeyMaterial(keyMaterial);
					int len = (hash != null) ? hash.length: 0;
					result = (publicKeyCrypto.verifyDetached(hash, 0, len, signer.getEncryptedDigest(), 0, (signer.getEncryptedDigest() != null) ? signer.getEncryptedDigest().length: 0).fpcOrdinal() == 0);
				} finally {
					Object[] a = new Object[] { keyMaterial };
					SBUtils.freeAndNil(a);
					keyMaterial = (TElDSAKeyMaterial)a[0];
				}
			} finally {
				Object[] a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElDSAPublicKeyCrypto)a[0];
			}
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
		}
		return result;
	}
	/**
	 * Checks the signer's encrypted digest with an ECDSA crypto object built for the signer's
	 * digest encryption algorithm, using the hash algorithm mapped from the signer's digest OID;
	 * true only for ordinal 0.
	 */
	protected final boolean verifyECDSA(TElX509Certificate certificate, TElPKCS7Signer signer, byte[] hash) {
		boolean result = false;
		TElPublicKeyCrypto publicKeyCrypto;
		TElECKeyMaterial keyMaterial;
		try {
			publicKeyCrypto = new TElECDSAPublicKeyCrypto(signer.getDigestEncryptionAlgorithm(),
					FCryptoProviderManager, null);
			try {
				keyMaterial = new TElECKeyMaterial(FCryptoProviderManager, null);
				try {
					keyMaterial.assign(certificate.getKeyMaterial());
					publicKeyCrypto.setInputIsHash(true);
					publicKeyCrypto.setKeyMaterial(keyMaterial);
					publicKeyCrypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(signer.getDigestAlgorithm(), false));
					result = (publicKeyCrypto.verifyDetached(hash, 0, (hash != null) ? hash.length: 0, signer.getEncryptedDigest(), 0, (signer.getEncryptedDigest() != null) ? signer.getEncryptedDigest().length: 0).fpcOrdinal() == 0);
				} finally {
					Object[] a = new Object[] { keyMaterial };
					SBUtils.freeAndNil(a);
					keyMaterial = (TElECKeyMaterial)a[0];
				}
			} finally {
				Object[] a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElECDSAPublicKeyCrypto)a[0];
			}
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
		}
		return result;
	}
	/**
	 * Same flow as verifyECDSA for GOST 2001 keys: crypto object from the signer's digest
	 * encryption algorithm, hash from its digest OID, true only for ordinal 0.
	 */
	protected final boolean verifyGOST2001(TElX509Certificate certificate, TElPKCS7Signer signer, byte[] hash) {
		boolean result = false;
		TElPublicKeyCrypto publicKeyCrypto;
		TElGOST2001KeyMaterial keyMaterial;
		try {
			publicKeyCrypto = new TElGOST2001PublicKeyCrypto(signer.getDigestEncryptionAlgorithm(),
					FCryptoProviderManager, null);
			try {
				keyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, null);
				try {
					keyMaterial.assign(certificate.getKeyMaterial());
					publicKeyCrypto.setInputIsHash(true);
					publicKeyCrypto.setKeyMaterial(keyMaterial);
					publicKeyCrypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(signer.getDigestAlgorithm(), false));
					result = (publicKeyCrypto.verifyDetached(hash, 0, (hash != null) ? hash.length: 0, signer.getEncryptedDigest(), 0, (signer.getEncryptedDigest() != null) ? signer.getEncryptedDigest().length: 0).fpcOrdinal() == 0);
				} finally {
					Object[] a = new Object[] { keyMaterial };
					SBUtils.freeAndNil(a);
					keyMaterial = (TElGOST2001KeyMaterial)a[0];
				}
			} finally {
				Object[] a = new Object[] { publicKeyCrypto };
				SBUtils.freeAndNil(a);
				publicKeyCrypto = (TElGOST2001PublicKeyCrypto)a[0];
			}
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
		}
		return result;
	}
	/**
	 * Computes an HMAC keyed with key and writes it to outBuffer[0]. The input is the message
	 * slice when message is non-empty, else the whole dataSource, else every content part of a
	 * TElPKCS7AuthenticatedData. Progress is reported only when externalContent is true.
	 */
	protected final boolean calculateMAC(byte[] message, int off, int len, byte[] key, byte[][] outBuffer, int hashAlgorithm, TObject data, TElASN1DataSource dataSource, boolean externalContent) {
		boolean result = false;
		byte[] buffer = new byte[0];
		TElHMACKeyMaterial keyMaterial = new TElHMACKeyMaterial(null);
		
		// The key goes into the key material before the hash function is built from it.
		keyMaterial.setKey(key);
		TElHashFunction hashFunction;
		try {
			hashFunction = new TElHashFunction(hashAlgorithm, keyMaterial, FCryptoProviderManager, null);
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) )
				throw e;
			else {
				// Construction failed before the main try, so its finally will not run; the key
				// material is freed here instead.
				Object[] a = new Object[] { keyMaterial };
				SBUtils.freeAndNil(a);
				keyMaterial = (TElHMACKeyMaterial)a[0];
				return false;
			}
		}

		try {
			// The branch is chosen by the array's length, not len: a non-empty array with len 0
			// still takes the slice path.
			if (((message != null) ? message.length : 0) == 0) {

				if (dataSource != null) {
					if (externalContent) {
						boolean cancelResult = doProgress(dataSource.getSize(), 0);

						if (!cancelResult) {
							raiseCancelledByUserError();
						}
					}
					// 64 KiB chunks. Example: a 150000-byte source read in full chunks takes reads
					// of 65536, 65536 and 18928 bytes, with progress reported after each.
					buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[65536], false, true);
					long position = 0;
					while (dataSource.getSize() > position) {
						// Each read starts at the absolute position; the loop ends once position
						// reaches the source size.
						int readedLength = TSBInteger.assign( dataSource.read(buffer, 0, (buffer != null) ? buffer.length : 0, position) );
						position += readedLength;
						hashFunction.update(buffer, 0, readedLength);
						if (externalContent) {
							boolean cancelResult = doProgress(dataSource.getSize(), position);

							if (!cancelResult) {
								raiseCancelledByUserError();
							}
						}
					}
					byte[][] _buffer = new byte[][] { buffer };
					SBUtils.releaseArray(_buffer);
					buffer = _buffer[0];
					outBuffer[0] = SBUtils.cloneArray(hashFunction.finish());
				  	result = true;
					return result;
				}

				// With no source and no authenticated data nothing can be hashed, so false is
				// returned; the finally still frees both objects.
				if (!(data instanceof TElPKCS7AuthenticatedData)) {
					return false;
				}

				TElPKCS7AuthenticatedData p = (TElPKCS7AuthenticatedData) data;

				long contentTotalSize = 0;
				// Part sizes are summed first so progress can report one total across all parts.
				for (int i = 0; i <= (p.getContentPartCount() - 1); i++) {
					contentTotalSize += p.getContentPart(i).getSize();
				}

				if (externalContent) {
					boolean cancelResult = doProgress(contentTotalSize, 0);

					if (!cancelResult) {
						raiseCancelledByUserError();
					}
				}

				buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[65536], false, true);

				long contentPartTotalPosition = 0;
				long contentPartPosition;
				int readedLength=0;
				// All parts feed one HMAC in index order; contentPartTotalPosition runs across
				// parts while contentPartPosition restarts for each.
				for (int i = 0; i <= (p.getContentPartCount() - 1); i++) {
					contentPartPosition = 0;
					while (p.getContentPart(i).getSize() > contentPartPosition) {
						readedLength = TSBInteger.assign(p.getContentPart(i).read(buffer, 0, (buffer != null) ? buffer.length : 0, contentPartPosition));
						contentPartPosition += readedLength;
						contentPartTotalPosition += readedLength;
						hashFunction.update(buffer, 0, readedLength);
						
						if (externalContent) {
							boolean cancelResult = doProgress(contentTotalSize, contentPartTotalPosition);
							
							if (!cancelResult) {
								raiseCancelledByUserError();
							}
						}
					}
				}
				byte[][] _buffer = new byte[][] { buffer };
				SBUtils.releaseArray(_buffer);
				buffer = _buffer[0];
				outBuffer[0] = SBUtils.cloneArray(hashFunction.finish());
			} else {
				// The slice is hashed in one update, with progress reported as 0 of len before and
				// len of len after.
				if (externalContent) {
					boolean cancelResult = doProgress(len, 0);
					
					if (!cancelResult) {
						raiseCancelledByUserError();
					}
				}
				hashFunction.update(message, off, len);
				outBuffer[0] = SBUtils.cloneArray(hashFunction.finish());
				if (externalContent) {
					boolean cancelResult = doProgress(len, len);

					if (!cancelResult) {
						raiseCancelledByUserError();
					}
				}
			}				
			result = true;
		}
		finally {
			// The hash function is freed before the key material it was built from.
			Object[] a = new Object[] { hashFunction };
			SBUtils.freeAndNil(a);
			hashFunction = (TElHashFunction)a[0];

			a = new Object[] { keyMaterial };
			SBUtils.freeAndNil(a);
			keyMaterial = (TElHMACKeyMaterial)a[0];
		}


		return result;
	}
	/**
	 * Feeds the same slice to every hash function in the list, so each function sees identical
	 * input in the same order.
	 */
	public static final void calculateDigestsUpdate(ArrayList hashFunctions, byte[] message, int off, int len) {
		for (int i = 0, stop_1 = hashFunctions.getCount() - 1;  i <= stop_1; i++)
			((TElHashFunction)hashFunctions.getItem(i)).update(message, off, len);
	}
	/**
	 * Feeds one input to all functions, then replaces digests with each function's result in list
	 * order. Input precedence: the message slice when len is positive, else dataSource, else the
	 * content parts of TElPKCS7SignedData, else those of TElPKCS7AuthenticatedData. When none
	 * matches, nothing is hashed but digests are still produced.
	 */
	protected final void calculateDigests(byte[] message, int off, int len, ArrayList functions, TElByteArrayList digests, TObject data, TElASN1DataSource dataSource, boolean isUser) {
		boolean cancelResult;
		byte[] buffer = new byte[0];

		// 32 KiB chunk buffer, released in the finally.
		buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[32768], false, true);
		try {
			  if (len > 0) {
				if (isUser) {
					cancelResult = doProgress(len, 0);
					if (!cancelResult) {
						raiseCancelledByUserError();
					}
				}
				calculateDigestsUpdate(functions, message, off, len);
				if (isUser) {
					cancelResult = doProgress(len, len);
					if (!cancelResult) {
						raiseCancelledByUserError();
					}
				}
			}
			else if (dataSource != null) {
				if (isUser) {
					cancelResult = doProgress(dataSource.getSize(), 0);
					if (!cancelResult) {
						raiseCancelledByUserError();
					}
				}
				long position = 0;
				long readedLength;
				while (dataSource.getSize() > position) {
					// Read at the absolute position; the byte count is widened to long for the
					// position sums.
					readedLength = TSBInteger.assign_2(dataSource.read(buffer, 0, (buffer != null) ? buffer.length : 0, position));
					position += readedLength;
					calculateDigestsUpdate(functions, buffer, 0, (int)readedLength);
					if (isUser) {
						cancelResult = doProgress(dataSource.getSize(), position);
						if (!cancelResult) {
							raiseCancelledByUserError();
						}
					}
				}
			}
			else if (data instanceof TElPKCS7SignedData) {
				TElPKCS7SignedData s = (TElPKCS7SignedData) data;

				long contentTotalSize = 0;
				for (int i = 0; i <= (s.getContentPartCount() - 1); i++) {
					contentTotalSize += s.getContentPart(i).getSize();
				}

				if (isUser) {
					cancelResult = doProgress(contentTotalSize, 0);

					if (!cancelResult) {
						raiseCancelledByUserError();
					}
				}

				long contentPartTotalPosition = 0;
				long contentPartPosition;
				long readedLength;

				// Parts are hashed in index order; progress uses the running total across all
				// parts against the summed size.
				for (int i = 0; i <= (s.getContentPartCount() - 1); i++) {
					contentPartPosition = 0;
					while (s.getContentPart(i).getSize() > contentPartPosition) {
						readedLength = TSBInteger.assign_2(s.getContentPart(i).read(buffer, 0, (buffer != null) ? buffer.length : 0, contentPartPosition));
						contentPartPosition += readedLength;
						contentPartTotalPosition += readedLength;
						calculateDigestsUpdate(functions, buffer, 0, (int)readedLength);

						if (isUser) {
							cancelResult = doProgress(contentTotalSize, contentPartTotalPosition);

							if (!cancelResult) {
								raiseCancelledByUserError();
							}
						}
					}
				}
			}
			else if (data instanceof TElPKCS7AuthenticatedData) {
				TElPKCS7AuthenticatedData ad = (TElPKCS7AuthenticatedData) data;

				long contentTotalSize = 0;
				for (int i = 0; i <= (ad.getContentPartCount() - 1); i++) {
					contentTotalSize += ad.getContentPart(i).getSize();
				}

				if (isUser) {
					cancelResult = doProgress(contentTotalSize, 0);

					if (!cancelResult) {
						raiseCancelledByUserError();
					}
				}

				long contentPartTotalPosition = 0;
				long contentPartPosition;
				long readedLength;

				for (int i = 0; i <= (ad.getContentPartCount() - 1); i++) {
					contentPartPosition = 0;
					while (ad.getContentPart(i).getSize() > contentPartPosition) {
						readedLength = TSBInteger.assign_2(ad.getContentPart(i).read(buffer, 0, (buffer != null) ? buffer.length : 0, contentPartPosition));
						contentPartPosition += readedLength;
						contentPartTotalPosition += readedLength;
						calculateDigestsUpdate(functions, buffer, 0, (int)readedLength);

						if (isUser) {
							cancelResult = doProgress(contentTotalSize, contentPartTotalPosition);

							if (!cancelResult) {
								raiseCancelledByUserError();
							}
						}
					}
				}
			}

			// Cleared and refilled after hashing, so digest i comes from function i.
			digests.clear();
			for (int i = 0, stop_3 = functions.getCount() - 1; i <= stop_3; i++) {
				digests.add(((TElHashFunction)functions.getItem(i)).finish());
			}
		} finally {
			byte[][] _buffer = new byte[][] { buffer };
			SBUtils.releaseArray(_buffer);
			buffer = _buffer[0];
		}
	}
	/**
	 * Single-hash wrapper over calculateDigests. EObnoRixError and swallowed exceptions are
	 * recorded in the error fields and give an empty array. A user cancel is rethrown.
	 */
	protected final byte[] calculateDigest(byte[] message, int off, int len, int hashAlgorithm, TObject data, TElASN1DataSource dataSource, boolean isUser) {
		byte[] result = new byte[0];
		ArrayList functions = null;
		TElByteArrayList digests = null;
		TElHashFunction hashFunction = null;
		try {
			functions = new ArrayList();
			digests = new TElByteArrayList();

			// One hash function for hashAlgorithm, with no parameters or explicit provider, is
			// wrapped in a list so calculateDigests can be reused.
			hashFunction = new TElHashFunction(hashAlgorithm, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
			functions.add_2(hashFunction);
			this.calculateDigests(message, off, len, functions, digests, data, dataSource, isUser);
			// The single digest is copied out before the finally frees the list that held it.
			if (digests.getCount() > 0) {
				result = SBUtils.cloneArray(digests.getItem(0));
			}
		} catch( EElMessageUserCancelledError e ) {
			// Objects are freed before rethrowing; the null read back from a[0] makes the
			// finally's null checks skip them.
			if (hashFunction != null) {
				Object[] a = new Object[] { hashFunction };
				SBUtils.freeAndNil(a);
				hashFunction = (TElHashFunction)a[0];
			}
			if (functions != null) {
				Object[] a = new Object[] { functions };
	 	   		SBUtils.freeAndNil(a);
	 	   		functions = (ArrayList)a[0];
			}
			if (digests != null) {
				Object[] a = new Object[] { digests };
				SBUtils.freeAndNil(a);
				digests = (TElByteArrayList)a[0];
			}
			throw e;
		} catch( EObnoRixError e ) {
			FErrorInfo = e.getMessage();
			FErrorInfoCode = e.getErrorCode();
			FErrorInfoSupplCode = e.getSupplErrorCode();
			return SBUtils.emptyArray();
		} catch (Exception e) {
			if ( SBUtils.defaultExceptionHandler(e) ) {
				throw e;
			}
			// Only the message is recorded here; the error codes keep their earlier values.
			FErrorInfo = e.getMessage();
			return  SBUtils.emptyArray();
		} finally {
			if (hashFunction != null) {
				Object[] a = new Object[] { hashFunction };
	 	   		SBUtils.freeAndNil(a);
	 	   		hashFunction = (TElHashFunction)a[0];
			}
			if (functions != null) {
				Object[] a = new Object[] { functions };
	 	   		SBUtils.freeAndNil(a);
	 	   		functions = (ArrayList)a[0];
			}
			if (digests != null) {
				Object[] a = new Object[] { digests };
				SBUtils.freeAndNil(a);
				digests = (TElByteArrayList)a[0];
			}
		}

		return result;
	}
	/**
	 * Returns true to continue and false when the handler set cancel; with no handler assigned it
	 * returns true.
	 */
	protected final boolean doProgress(long total, long current) {
		TSBBoolean cancel = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (FOnProgress.method.code != null) {
			FOnProgress.invoke(this, total, current, cancel);
		}
		return TSBBoolean.not(cancel);
	}
	protected final void raiseCancelledByUserError() {
		// Raised by every streaming helper when doProgress returns false; calculateDigest rethrows
		// it instead of recording it.
		throw new EElMessageUserCancelledError(8213, "Cancelled by user");
	}

	/**
	 * Has the progress event signature so it can be attached to another object's progress event;
	 * it forwards to this processor's handler and turns the continue result back into the cancel
	 * flag.
	 */
	protected final void handleProgress(TObject sender, long total, long current, TSBBoolean cancel) {
		TSBBoolean.assign(!doProgress(total, current)).fpcDeepCopy(cancel);
	}
	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
		FCryptoProviderManager = value;
	}
	static {
			fpc_init_typed_consts_helper();
	}
	/**
	 * owner is not used; both constructors only call super.
	 */
	public TElMessageProcessor(TObject owner) {
		super();
	}
	public TElMessageProcessor() {
		super();
	}
	public boolean getAlignEncryptedKey() {
		return FAlignEncryptedKey;
	}
	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}
	public String getErrorInfo() {
		return FErrorInfo;
	}
	public int getOAEPHashAlgorithm() {
		return FOAEPHashAlgorithm;
	}
	public TSBProgressEvent getOnProgress() {
		// Returns a copy, so changing it does not alter the stored handler.
		TSBProgressEvent tmp = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(tmp);
		return tmp;
	}
	public void setAlignEncryptedKey(boolean value) {
		FAlignEncryptedKey = value;
	}
	public void setOAEPHashAlgorithm(int value) {
		FOAEPHashAlgorithm = value;
	}
	public void setOnProgress(TSBProgressEvent value) {
		// Copies value into the stored handler; value must not be null.
		value.fpcDeepCopy(FOnProgress);
	}
	public static void fpc_init_typed_consts_helper() {

	}
}
