/*
 * Recovers an RSA private key for a certificate whose public RSA key is already loaded, from
 * password-protected PKCS#15 data, and offers stream and PVK entry points that feed the buffer
 * loaders. The PKCS#15 loader walks a fixed ASN.1 path, collecting the PBKDF2 salt and iteration
 * count, the key-encryption IV, the wrapped content key, the content IV and the encrypted key
 * body. It derives a 24-byte 3DES key from the password, unwraps the content key in two CBC
 * passes, and decrypts the body. From the body it takes the two primes and combines them with the
 * stored public modulus and exponent. It then re-encodes them and hands the result to
 * loadKeyFromBuffer.
 */
package ObnoRix.Base;
import java.io.InputStream;

import org.freepascal.rtl.system;

/**
 * The PKCS#15 loader reads FKeyMaterial before and after loading, so the public part must be set
 * before it is called.
 */
public class TElX509Certificate extends TSBBaseObject {
    /**
     * Must be a TElRSAKeyMaterial for PKCS#15 loading; its public modulus and exponent are reused
     * to rebuild the private key, and it is checked for validity at the end.
     */
    protected TElPublicKeyMaterial FKeyMaterial;

    /**
     * Loads the RSA private key that belongs to the certificate's public key from
     * password-protected PKCS#15 data (PBKDF2, PWRI-KEK and 3DES-CBC).
     *
     * @param keyData  PKCS#15 encoded data
     * @param password password protecting the key
     */
    public final void loadKeyFromBufferPKCS15(byte[] keyData, String password) {
        // Any throwable raised inside, including the EElX509Error checks, is passed through
        // rethrow$ before leaving the method.
        try {
            // This single state object is passed to both the key-derivation helper and every
            // des3EDEDecrypt call below.
            $SBX509$$_fpc_nestedvars$232 $fpcsave = new $SBX509$$_fpc_nestedvars$232();
            TSBInteger keyData2Len = new TSBInteger();
            byte[]
                    keyDec = new byte[0],
                    lastBlock = new byte[0],
                    lastBlockDec = new byte[0],
                    lastIV = new byte[0],
                    key = new byte[0],
                    keyDataDec = new byte[0],
                    keyData2 = new byte[0];
            // These are set only inside the parsing block, and every path that leaves them unset
            // throws, so they are all defined once the block's finally has run.
            byte[] wrappedKey, saltVal, kekIV, dataIV, encData;
            int iterVal;
            byte[] prime1, prime2;
            // Checked before any parsing, so data for a certificate with no key or a non-RSA key
            // fails at once with the key-material error.
            if ((FKeyMaterial == null) || (FKeyMaterial instanceof TElRSAKeyMaterial) == false) {
                throw new EElX509Error(20495, "Invalid key material");
            }
            TElASN1ConstrainedTag asn1Root = TElASN1ConstrainedTag.createInstance();
            try {
                // A -1 result from loadFromBufferSingle means the buffer did not parse as ASN.1 at
                // all.
                if (asn1Root.loadFromBufferSingle(keyData) == -1) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                if ((asn1Root.getCount() != 1) || (asn1Root.getField(0).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                TElASN1ConstrainedTag asn1Tree = (TElASN1ConstrainedTag) (asn1Root.getField(0));
                // The outer SEQUENCE must hold exactly two items: an OID equal to SB_OID_PKCS15
                // and a constructed [0] wrapper.
                if ((asn1Tree.getCount() != 2) || ((asn1Tree.getField(0).checkType((byte) 0x06, false) == false) || (SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS15), ((TElASN1SimpleTag) (asn1Tree.getField(0))).getContent()) == false)) || (asn1Tree.getField(1).checkType((byte) 0xA0, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(1));
                if ((asn1Tree.getCount() != 1) || (asn1Tree.getField(0).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(0));
                // Inside the wrapper a SEQUENCE must start with an INTEGER and have a SEQUENCE as
                // its second item; any further items are ignored.
                if ((asn1Tree.getCount() < 2) || (asn1Tree.getField(0).checkType((byte) 0x02, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                if (asn1Tree.getField(1).checkType((byte) 0x30, true) == false) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(1));
                TElASN1CustomTag asn1TagInner = null;
                // Only the first constructed [0] child is taken; earlier children of other types
                // are skipped and later [0] children are never looked at.
                for (int i = 0; i < asn1Tree.getCount(); i++) {
                    if (asn1Tree.getField(i).checkType((byte) 0xA0, true) == true) {
                        asn1TagInner = asn1Tree.getField(i);
                        break;
                    }
                }
                if (asn1TagInner != null) {
                    asn1Tree = (TElASN1ConstrainedTag) asn1TagInner;
                } else {
                    // Only this first search reports a missing private key; when the later
                    // searches fail they report malformed data instead.
                    throw new EElX509Error(20483, "Private key not found");
                }
                asn1TagInner = null;
                // A second [0] is looked up one level down, with the same first-match rule.
                for (int i = 0; i < asn1Tree.getCount(); i++) {
                    if (asn1Tree.getField(i).checkType((byte) 0xA0, true) == true) {
                        asn1TagInner = asn1Tree.getField(i);
                        break;
                    }
                }
                if (asn1TagInner != null) {
                    asn1Tree = (TElASN1ConstrainedTag) asn1TagInner;
                } else {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                if ((asn1Tree.getCount() < 1) || (asn1Tree.getField(0).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(0));
                asn1TagInner = null;
                for (int i = 0; i < asn1Tree.getCount(); i++) {
                    // At this level the search is for a constructed [1] child instead of [0].
                    if (asn1Tree.getField(i).checkType((byte) 0xA1, true) == true) {
                        asn1TagInner = asn1Tree.getField(i);
                        break;
                    }
                }
                if (asn1TagInner != null) {
                    asn1Tree = (TElASN1ConstrainedTag) asn1TagInner;
                } else {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                if ((asn1Tree.getCount() < 1) || (asn1Tree.getField(0).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(0));
                asn1TagInner = null;
                for (int i = 0; i < asn1Tree.getCount(); i++) {
                    // Here the target is a constructed [2]; its content must begin INTEGER, SET,
                    // SEQUENCE, as checked next.
                    if (asn1Tree.getField(i).checkType((byte) 0xA2, true) == true) {
                        asn1TagInner = asn1Tree.getField(i);
                        break;
                    }
                }
                if (asn1TagInner != null) {
                    asn1Tree = (TElASN1ConstrainedTag) asn1TagInner;
                } else {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                if ((asn1Tree.getCount() < 3) || (asn1Tree.getField(0).checkType((byte) 0x02, false) == false) || (asn1Tree.getField(1).checkType((byte) 0x31, true) == false) || (asn1Tree.getField(2).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                // The SEQUENCE is taken into asn1Tree2 before asn1Tree is overwritten with the SET
                // on the next line; swapping the two lines would lose the encrypted-content
                // branch.
                TElASN1ConstrainedTag asn1Tree2 = (TElASN1ConstrainedTag) (asn1Tree.getField(2));
                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(1));
                // Only the first member of the SET is checked and used, and it must be a
                // constructed [3].
                if (asn1Tree.getField(0).checkType((byte) 0xA3, true) == false) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree.getField(0));
                // The [3] record must have exactly four items: an INTEGER, a [0] with the
                // key-derivation parameters, a SEQUENCE with the key-encryption algorithm, and an
                // OCTET STRING holding the wrapped content key.
                if (asn1Tree.getCount() != 4) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                if ((asn1Tree.getField(0).checkType((byte) 0x02, false) == false) || (asn1Tree.getField(1).checkType((byte) 0xA0, true) == false) || (asn1Tree.getField(2).checkType((byte) 0x30, true) == false) || (asn1Tree.getField(3).checkType((byte) 0x04, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }

                TElASN1ConstrainedTag asn1Tree3 = (TElASN1ConstrainedTag) (asn1Tree.getField(1));
                TElASN1ConstrainedTag engineOid = (TElASN1ConstrainedTag) (asn1Tree.getField(2));
                wrappedKey = ((TElASN1SimpleTag) (asn1Tree.getField(3))).getContent();
                // key derivation: PBKDF2 with salt and iteration count
                if ((asn1Tree3.getCount() != 2) || (asn1Tree3.getField(0).checkType((byte) 0x06, false) == false) || (SBUtils.compareContent(((TElASN1SimpleTag) (asn1Tree3.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_PBKDF2)) == false) || (asn1Tree3.getField(1).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                // The PBKDF2 parameters must be exactly salt (OCTET STRING) then iteration count
                // (INTEGER), in that order.
                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree3.getField(1));
                if ((asn1Tree.getCount() != 2) || (asn1Tree.getField(0).checkType((byte) 0x04, false) == false) || (asn1Tree.getField(1).checkType((byte) 0x02, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                saltVal = ((TElASN1SimpleTag) (asn1Tree.getField(0))).getContent();
                iterVal = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag) (asn1Tree.getField(1))));
                // key encryption: PWRI-KEK with 3DES-CBC
                if ((engineOid.getCount() != 2) || (engineOid.getField(0).checkType((byte) 0x06, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                // The outer key-encryption OID must be PWRI-KEK, with a nested SEQUENCE naming the
                // inner cipher.
                if ((SBUtils.compareContent(((TElASN1SimpleTag) (engineOid.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_PWRI_KEK)) == false) || (engineOid.getField(1).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                asn1Tree = (TElASN1ConstrainedTag) (engineOid.getField(1));
                if ((asn1Tree.getCount() != 2) || (asn1Tree.getField(0).checkType((byte) 0x06, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                if ((SBUtils.compareContent(((TElASN1SimpleTag) (asn1Tree.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC)) == false) || (asn1Tree.getField(1).checkType((byte) 0x04, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                // The OCTET STRING next to the DES-EDE3-CBC OID is the IV for unwrapping the
                // content key, kept apart from the data IV read further down.
                kekIV = ((TElASN1SimpleTag) (asn1Tree.getField(1))).getContent();
                // encrypted content: data encrypted with 3DES-CBC
                if ((asn1Tree2.getCount() != 3) || (asn1Tree2.getField(0).checkType((byte) 0x06, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                // The content part must be exactly three items: the data OID, an algorithm
                // SEQUENCE, and a primitive [0] (0x80) whose bytes are the ciphertext.
                if ((SBUtils.compareContent(((TElASN1SimpleTag) (asn1Tree2.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_DATA)) == false) || (asn1Tree2.getField(1).checkType((byte) 0x30, true) == false) || (asn1Tree2.getField(2).checkType((byte) 0x80, false) == false)) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                encData = ((TElASN1SimpleTag) (asn1Tree2.getField(2))).getContent();
                asn1Tree = (TElASN1ConstrainedTag) (asn1Tree2.getField(1));
                if ((asn1Tree.getCount() != 2) || (asn1Tree.getField(0).checkType((byte) 0x06, false) == false) || ((SBUtils.compareContent(((TElASN1SimpleTag) (asn1Tree.getField(0))).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC)) == false) || (asn1Tree.getField(1).checkType((byte) 0x04, false) == false))) {
                    throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
                }
                dataIV = ((TElASN1SimpleTag) (asn1Tree.getField(1))).getContent();
            } finally {
                // The root tree is freed even when a check above throws; freeAndNil is given a
                // one-element array, and the cleared reference is read back from it.
                Object[] args = new Object[]{asn1Root};
                SBUtils.freeAndNil(args);
                asn1Root = (TElASN1ConstrainedTag) args[0];
            }

            // The one-element array acts as an out-parameter; the helper stores the derived key in
            // slot 0, which is read back afterwards.
            byte[][] keyDerivWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(keyDerivWrapped, 0);
            keyDerivWrapped[0] = new byte[0];
            // 24 bytes is the three-key 3DES key length, used for both unwrap passes.
            $loadKeyFromBufferPKCS15$841$deriveKeyKDF2($fpcsave, password, saltVal, iterVal, 24, keyDerivWrapped);
            byte[] keyDeriv = keyDerivWrapped[0];
            int wrappedLen = wrappedKey != null ? wrappedKey.length : 0;
            // At least two 8-byte blocks are needed, because the last two blocks are read on their
            // own below; for example a length of 24 passes, while 20 or 8 throws.
            if ((wrappedLen < 16) || (wrappedLen % 8 != 0)) {
                throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
            }
            lastIV = (byte[]) system.fpc_setlength_dynarr_generic(lastIV, new byte[8], false, true);
            lastBlock = (byte[]) system.fpc_setlength_dynarr_generic(lastBlock, new byte[8], false, true);
            lastBlockDec = (byte[]) system.fpc_setlength_dynarr_generic(lastBlockDec, new byte[8], false, true);
            keyDec = (byte[]) system.fpc_setlength_dynarr_generic(keyDec, new byte[wrappedLen], false, true);
            // With wrappedLen = 32, lastIV takes bytes 16..23 and lastBlock takes bytes 24..31.
            SBUtils.sbMove(wrappedKey, wrappedLen - 16, lastIV, 0, 8);
            SBUtils.sbMove(wrappedKey, wrappedLen - 8, lastBlock, 0, 8);
            // the last block is decrypted first, with the block before it as IV
            byte[][] lastBlockDecWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(lastBlockDecWrapped, 0);
            lastBlockDecWrapped[0] = lastBlockDec;
            $loadKeyFromBufferPKCS15$841$des3EDEDecrypt($fpcsave, keyDeriv, lastIV, lastBlock, 0, 8, lastBlockDecWrapped, 0, false);
            lastBlockDec = lastBlockDecWrapped[0];
            // its plaintext then serves as IV for the remaining blocks
            byte[][] keyDecWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(keyDecWrapped, 0);
            keyDecWrapped[0] = keyDec;
            // Bytes 0..wrappedLen-9 are decrypted into keyDec with the recovered last block as IV;
            // for wrappedLen = 32 that fills keyDec[0..23].
            $loadKeyFromBufferPKCS15$841$des3EDEDecrypt($fpcsave, keyDeriv, lastBlockDec, wrappedKey, 0, wrappedLen - 8, keyDecWrapped, 0, false);
            keyDec = keyDecWrapped[0];
            // The last block's plaintext from the first step fills the tail of keyDec, so
            // keyDec[24..31] for a length of 32, giving a full-length first-pass result.
            SBUtils.sbMove(lastBlockDec, 0, keyDec, wrappedLen - 8, 8);
            // second pass with the IV from the key encryption parameters
            byte[][] unwrappedWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(unwrappedWrapped, 0);
            unwrappedWrapped[0] = wrappedKey;
            // The whole first-pass result is decrypted again with kekIV; the output goes through
            // slot 0, and the helper's returned array is what gets used.
            $loadKeyFromBufferPKCS15$841$des3EDEDecrypt($fpcsave, keyDeriv, kekIV, keyDec, 0, keyDec != null ? keyDec.length : 0, unwrappedWrapped, 0, false);
            byte[] unwrapped = unwrappedWrapped[0];
            // 28 bytes is the minimum needed: 4 header bytes plus the 24 key bytes copied out from
            // offset 4 below.
            if ((unwrapped == null) || (unwrapped.length < 28)) {
                throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
            }
            // The first byte must be the key length 24; a wrong password yields an unrelated byte
            // here, so a mismatch is reported as a bad password rather than as bad data.
            if ((unwrapped[0] & 0xff) != 24) {
                throw new EElX509Error(20482, "Invalid password");
            }

            // check bytes 1..3 combined with bytes 4..6 must give 0xFF
            if (((unwrapped[4] & 0xff) | (unwrapped[1] & 0xff)) != 0xFF || ((unwrapped[5] & 0xff) | (unwrapped[2] & 0xff)) != 0xFF || ((unwrapped[6] & 0xff) | (unwrapped[3] & 0xff)) != 0xFF) {
                throw new EElX509Error(20485, "No private key found");
            }

            // The content key is bytes 4..27 of the unwrapped block; any bytes beyond 28 are
            // ignored.
            key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[24], false, true);
            SBUtils.sbMove(unwrapped, 4, key, 0, 24);
            int encDataLen = encData != null ? encData.length : 0;
            keyDataDec = (byte[]) system.fpc_setlength_dynarr_generic(keyDataDec, new byte[encDataLen], false, true);
            byte[][] keyDataDecWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(keyDataDecWrapped, 0);
            keyDataDecWrapped[0] = keyDataDec;
            // Unlike the unwrap calls, this one passes true as the last flag, and its returned
            // length is used next to trim keyDataDec, so the result may be shorter than
            // encDataLen.
            int decLen = $loadKeyFromBufferPKCS15$841$des3EDEDecrypt($fpcsave, key, dataIV, encData, 0, encDataLen, keyDataDecWrapped, 0, true);
            keyDataDec = (byte[]) system.fpc_setlength_dynarr_generic(keyDataDecWrapped[0], new byte[decLen], false, true);

            TElASN1ConstrainedTag keyTree = TElASN1ConstrainedTag.createInstance();
            try {
                // Failure to parse the decrypted body is reported as "No private key found", since
                // a wrong content key gives bytes that are not ASN.1.
                if (keyTree.loadFromBuffer(keyDataDec) == false) {
                    throw new EElX509Error(20485, "No private key found");
                }

                if ((keyTree.getCount() != 1) || (keyTree.getField(0).checkType((byte) 0x30, true) == false)) {
                    throw new EElX509Error(20485, "No private key found");
                }

                TElASN1ConstrainedTag keySeq = (TElASN1ConstrainedTag) (keyTree.getField(0));
                // The decrypted key must be a SEQUENCE of exactly five primitive items; only the
                // first two are used, as the primes.
                if ((keySeq.getCount() != 5) || ((keySeq.getField(0).getIsConstrained() == true) || ((keySeq.getField(1).getIsConstrained() == true) || ((keySeq.getField(2).getIsConstrained() == true) || ((keySeq.getField(3).getIsConstrained() == true) || (keySeq.getField(4).getIsConstrained() == true)))))) {
                    throw new EElX509Error(20485, "No private key found");
                }

                prime1 = ((TElASN1SimpleTag) (keySeq.getField(0))).getContent();
                prime2 = ((TElASN1SimpleTag) (keySeq.getField(1))).getContent();
            } finally {
                // The key tree is released on every path, by the same array round-trip as for the
                // root tree.
                Object[] argWrapped = new Object[]{keyTree};
                SBUtils.freeAndNil(argWrapped);
                keyTree = (TElASN1ConstrainedTag) argWrapped[0];
            }
            byte[] publicModulus = ((TElRSAKeyMaterial) FKeyMaterial).getPublicModulus();
            byte[] publicExponent = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();
            // Empty primes are rejected before any encoding is attempted.
            if (((prime1 != null ? prime1.length : 0) == 0) || (prime2 != null ? prime2.length : 0) == 0) {
                throw new EElX509Error(20485, "No private key found");
            }

            if (((publicModulus != null ? publicModulus.length : 0) == 0) || ((publicExponent != null ? publicExponent.length : 0) == 0)) {
                throw new EElX509Error(20495, "Invalid key material");
            }

            // keyData2Len is reset to zero in place, so the first encode call below sees an empty
            // output buffer.
            TSBInteger.assign(0).fpcDeepCopy(keyData2Len);
            // the first call with an empty buffer yields the required size
            ((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(publicModulus, 0, publicModulus != null ? publicModulus.length : 0, publicExponent, 0, publicExponent != null ? publicExponent.length : 0, publicExponent, 0, 0, prime1, 0, prime1 != null ? prime1.length : 0, prime2, 0, prime2 != null ? prime2.length : 0, keyData2, 0, keyData2Len);
            // The buffer is sized to the length reported by the first call and then filled by an
            // identical second call. The private exponent argument is passed with length 0, so
            // only the modulus, public exponent and two primes are supplied.
            keyData2 = (byte[]) system.fpc_setlength_dynarr_generic(keyData2, new byte[TSBInteger.assign(keyData2Len)], false, true);
            ((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(publicModulus, 0, publicModulus != null ? publicModulus.length : 0, publicExponent, 0, publicExponent != null ? publicExponent.length : 0, publicExponent, 0, 0, prime1, 0, prime1 != null ? prime1.length : 0, prime2, 0, prime2 != null ? prime2.length : 0, keyData2, 0, keyData2Len);
            // The re-encoded key goes through the general loader; the check after it confirms a
            // private key is present and the key material reports itself valid.
            loadKeyFromBuffer(keyData2, 0, TSBInteger.assign(keyData2Len));
            if ((getPrivateKeyExists() == false) || (FKeyMaterial.getValid() == false)) {
                throw new EElX509Error(20485, "No private key found");
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * When count is 0 all bytes from the current position to the end are read; otherwise the
     * smaller of count and the remaining length. For example, 100 remaining bytes with count 40
     * gives 40, and with count 500 gives 100.
     */
    public final void loadKeyFromStreamPKCS15(TElStream stream, String password, int count) {
        byte[] buf;
        buf = new byte[0];
        int len;
        if (count != 0) len = (int) SBUtils.min((long) (int) (stream.getLength() - stream.getPosition()), (long) count);
        else len = (int) (stream.getLength() - stream.getPosition());
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[len], false, true);
        try {
            stream.read(buf, 0, len);
            loadKeyFromBufferPKCS15(buf, password);
        } finally {
            byte[][] bufWrapped = new byte[1][];
            system.fpc_initialize_array_dynarr(bufWrapped, 0);
            bufWrapped[0] = buf;
            // The temporary buffer is released in finally, so it is cleared whether loading
            // succeeds or throws.
            SBUtils.releaseArray(bufWrapped);
        }
    }

    public final void loadKeyFromStreamPKCS15(InputStream stream, String password, int count) {
        // The stream is turned into a buffer with count passed on to streamToBuffer, and the
        // result goes straight to the buffer loader.
        loadKeyFromBufferPKCS15(SBUtils.streamToBuffer(stream, count), password);
    }


    /**
     * Loads an RSA key in the PVK format from the whole buffer.
     *
     * @param keyData  Buffer containing the key to be loaded.
     * @param password Password to use for decrypting the key (if it is password-protected).
     * @return The result code of the ranged overload.
     */
    public final int loadKeyFromBufferPVK(byte[] keyData, String password) {
        // Covers the whole buffer from offset 0; a null buffer is passed on with length 0 instead
        // of failing here.
        return loadKeyFromBufferPVK(keyData, 0, keyData != null ? keyData.length : 0, password);
    }
}
