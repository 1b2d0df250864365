/*
 * Holds one X.509 certificate as a raw byte image in FPData, along with its decoded parts: issuer
 * and subject names, extensions, public key material and signature algorithm. Buffers and streams
 * are brought down to one byte image, which may first be Base64-decoded, and readCertificate is
 * then run over it. validate and validateWithCA build a public-key verifier for the signature
 * algorithm and check the signature over the FPData span given by FCertificateOffset and
 * FCertificateSize. Methods that fill a caller's buffer follow a size-query protocol: when the
 * given capacity is too small, they write the lengths needed and return false without copying.
 */
package ObnoRix.Base;
import java.io.InputStream;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject {
    /**
     * Count of valid bytes in FPData, set only by loadFromBuffer, where it is capped at 32768, and
     * used by both saveToBuffer overloads as the copy length.
     */
    protected int FAllSize;

    /**
     * Passed, together with FCryptoProviderManager, to every verifier that validate and
     * validateWithCA construct.
     */
    protected TElCustomCryptoProvider FCryptoProvider;

    /**
     * loadFromBuffer sets this to -1 before readCertificate and to 0 after it, so it stays -1 when
     * readCertificate throws.
     */
    protected byte FErrorCode;

    /**
     * Read by runtime type in getRSAParams, getDSSParams and getDHParams; validate verifies with
     * it, while validateWithCA uses the CA's key material instead.
     */
    protected TElPublicKeyMaterial FKeyMaterial;

    /**
     * Full certificate image of FAllSize bytes; the signed span inside it starts at
     * FCertificateOffset and runs for FCertificateSize bytes.
     */
    protected byte[] FPData;

    protected TElCertificateExtensions FCertificateExtensions;

    /**
     * Compared with FSubjectRDN through SBRDN.compareRDN when deciding whether the certificate is
     * self-signed.
     */
    protected TElRelativeDistinguishedName FIssuerRDN;

    protected TElRelativeDistinguishedName FSubjectRDN;

    /**
     * Length of the span of FPData passed to verifyDetached as the signed data.
     */
    protected int FCertificateSize;

    protected int FCertificateOffset;

    /**
     * When null, getSignatureAlgorithm returns 32767 and validate returns false without building a
     * verifier.
     */
    protected TElAlgorithmIdentifier FSignatureAlgorithm;

    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    /**
     * Wraps the caller's array as slot 0 of a one-element holder and the size as a one-element int
     * array, then calls the open-array overload. Only the updated size is copied back into
     * size.value, so the caller learns the written or required length.
     */
    public final boolean saveKeyToBufferPEM(byte[] buffer, TSBInteger size, String password) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        boolean Result = saveKeyToBufferPEM(bufferOpenArray, sizeArray, password);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Same holder wrapping as the overload above, with key format and symmetric algorithm also
     * passed through; only the size flows back to the caller.
     */
    public final boolean saveKeyToBufferPEM(byte[] buffer, TSBInteger size, int keyFormat, TSBSymmetricCryptoMode symmetricKeyAlg, String password) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        boolean Result = saveKeyToBufferPEM(bufferOpenArray, sizeArray, keyFormat, symmetricKeyAlg, password);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Holder wrapping around the open-array PFX save; the int result from that overload is
     * returned unchanged and size.value receives the updated length.
     */
    public final int saveToBufferPFX(byte[] buffer, TSBInteger size, String password, int KDFAlgorithm, int KDFIterations) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveToBufferPFX(bufferOpenArray, sizeArray, password, KDFAlgorithm, KDFIterations);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Same as the previous PFX wrapper, except that options comes before size, matching the
     * open-array overload it calls.
     */
    public final int saveToBufferPFX(byte[] buffer, int options, TSBInteger size, String password) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveToBufferPFX(bufferOpenArray, options, sizeArray, password);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Holder wrapping around the SPC save; size.value gets the updated length.
     */
    public final int saveToBufferSPC(byte[] buffer, TSBInteger size) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveToBufferSPC(bufferOpenArray, sizeArray);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    public final int saveKeyToBufferMS(byte[] buffer, TSBInteger size) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveKeyToBufferMS(bufferOpenArray, sizeArray);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    public final int saveKeyToBufferNET(byte[] buffer, TSBInteger size) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveKeyToBufferNET(bufferOpenArray, sizeArray);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    public final int saveKeyToBufferPVK(byte[] buffer, TSBInteger size, String password, boolean allowWeakEncryption) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveKeyToBufferPVK(bufferOpenArray, sizeArray, password, allowWeakEncryption);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    public final int saveKeyToBufferPKCS8(byte[] buffer, TSBInteger size, String password) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        int Result = saveKeyToBufferPKCS8(bufferOpenArray, sizeArray, password);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Holder wrapping around the open-array getPublicKeyBlob; the boolean result and updated size
     * are passed back.
     */
    public final boolean getPublicKeyBlob(byte[] buffer, TSBInteger size) {
        int sizeValue = size.value;
        byte[][] bufferOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferOpenArray, 0);
        bufferOpenArray[0] = buffer;
        int[] sizeArray = {sizeValue};
        boolean Result = getPublicKeyBlob(bufferOpenArray, sizeArray);
        byte[] bufferOutVar = bufferOpenArray[0];
        size.value = sizeArray[0];
        return Result;
    }

    /**
     * Returns false, leaving LMod and LExp untouched, when the key material is missing or is not
     * RSA. Null components count as length 0. For example, with LMod[0]=128, a 257-byte modulus
     * and a 3-byte exponent, LMod becomes 257 and LExp becomes 3, the method returns false and
     * nothing is copied.
     */
    public final boolean getRSAParams(byte[][] MMod, int[] LMod, byte[][] MExp, int[] LExp) {
        boolean Result = false;
        byte[] Mod = null;
        byte[] Exp = null;
        int l1 = 0;
        int l2 = 0;
        if (FKeyMaterial == null || !(FKeyMaterial instanceof TElRSAKeyMaterial)) {
            return Result;
        }
        Mod = ((TElRSAKeyMaterial) FKeyMaterial).getPublicModulus();
        Exp = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();
        l1 = (Mod != null ? Mod.length : 0);
        l2 = (Exp != null ? Exp.length : 0);
        // Both lengths are written even when only one is too large, so the caller can resize both
        // buffers and retry once.
        if ((l1 > LMod[0]) || (l2 > LExp[0])) {
            LMod[0] = l1;
            LExp[0] = l2;
            return Result;
        }
        // Reached only when both values fit, so the copies stay within the caller's stated
        // capacities; MMod[0] and MExp[0] must be at least that long.
        SBUtils.sbMove(Mod, 0, MMod[0], 0, (Mod != null ? Mod.length : 0));
        SBUtils.sbMove(Exp, 0, MExp[0], 0, (Exp != null ? Exp.length : 0));
        LMod[0] = l1;
        LExp[0] = l2;
        Result = true;
        return Result;
    }

    /**
     * Uses the same size-query protocol as getRSAParams over four DSA values: any one value
     * exceeding its capacity makes all four lengths be reported and false be returned with nothing
     * copied.
     */
    public final boolean getDSSParams(byte[][] P, int[] LP, byte[][] Q, int[] LQ, byte[][] G, int[] LG, byte[][] Y, int[] LY) {
        boolean Result = false;
        byte[] vP = null;
        byte[] vQ = null;
        byte[] vG = null;
        byte[] vY = null;
        if (FKeyMaterial == null || !(FKeyMaterial instanceof TElDSAKeyMaterial)) {
            return Result;
        }
        vP = ((TElDSAKeyMaterial) FKeyMaterial).getP();
        vQ = ((TElDSAKeyMaterial) FKeyMaterial).getQ();
        vG = ((TElDSAKeyMaterial) FKeyMaterial).getG();
        vY = ((TElDSAKeyMaterial) FKeyMaterial).getY();
        if (((vP != null ? vP.length : 0) > LP[0]) || ((vQ != null ? vQ.length : 0) > LQ[0]) || ((vG != null ? vG.length : 0) > LG[0]) || ((vY != null ? vY.length : 0) > LY[0])) {
            LP[0] = (vP != null ? vP.length : 0);
            LQ[0] = (vQ != null ? vQ.length : 0);
            LG[0] = (vG != null ? vG.length : 0);
            LY[0] = (vY != null ? vY.length : 0);
            return Result;
        }
        // Lengths are set before the copies because each copy uses the stored length as its byte
        // count.
        LP[0] = (vP != null ? vP.length : 0);
        LQ[0] = (vQ != null ? vQ.length : 0);
        LG[0] = (vG != null ? vG.length : 0);
        LY[0] = (vY != null ? vY.length : 0);
        SBUtils.sbMove(vP, 0, P[0], 0, LP[0]);
        SBUtils.sbMove(vQ, 0, Q[0], 0, LQ[0]);
        SBUtils.sbMove(vG, 0, G[0], 0, LG[0]);
        SBUtils.sbMove(vY, 0, Y[0], 0, LY[0]);
        Result = true;
        return Result;
    }

    /**
     * Uses the same size-query protocol for three DH values; it returns false without touching the
     * lengths when the key material is not DH.
     */
    public final boolean getDHParams(byte[][] P, int[] LP, byte[][] G, int[] LG, byte[][] Y, int[] LY) {
        boolean Result = false;
        byte[] vP = null;
        byte[] vG = null;
        byte[] vY = null;
        if (FKeyMaterial == null || !(FKeyMaterial instanceof TElDHKeyMaterial)) {
            return Result;
        }
        vP = ((TElDHKeyMaterial) FKeyMaterial).getP();
        vG = ((TElDHKeyMaterial) FKeyMaterial).getG();
        vY = ((TElDHKeyMaterial) FKeyMaterial).getY();
        if (((vP != null ? vP.length : 0) > LP[0]) || ((vG != null ? vG.length : 0) > LG[0]) || ((vY != null ? vY.length : 0) > LY[0])) {
            LP[0] = (vP != null ? vP.length : 0);
            LG[0] = (vG != null ? vG.length : 0);
            LY[0] = (vY != null ? vY.length : 0);
            return Result;
        }
        LP[0] = (vP != null ? vP.length : 0);
        LG[0] = (vG != null ? vG.length : 0);
        LY[0] = (vY != null ? vY.length : 0);
        SBUtils.sbMove(vP, 0, P[0], 0, LP[0]);
        SBUtils.sbMove(vG, 0, G[0], 0, LG[0]);
        SBUtils.sbMove(vY, 0, Y[0], 0, LY[0]);
        Result = true;
        return Result;
    }

    /**
     * A null buffer is forwarded with size 0.
     */
    public final void loadFromBuffer(byte[] buffer) {
        loadFromBuffer(buffer, 0, (buffer != null ? buffer.length : 0));
    }

    /**
     * Works on a private copy of the input, detects Base64 text in the Unicode form first and the
     * single-byte form second, and otherwise treats the input as raw bytes. The decoded result
     * must not exceed 32768 bytes.
     */
    public final void loadFromBuffer(byte[] buffer, int offset, int size) {
        byte[] Buf = new byte[0];
        byte[] Buf2 = new byte[0];
        int Sz = 0;
        boolean WasPem = false;
        // When offset is 0 and the whole array fits within size, the array is cloned as is;
        // otherwise exactly size bytes are copied starting at offset.
        if ((offset == 0) && ((buffer != null ? buffer.length : 0) <= size)) {
            Buf = SBUtils.cloneArray(buffer);
        } else {
            Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf2, new byte[size], false, true);
            SBUtils.sbMove(buffer, offset, Buf, 0, size);
        }
        // Input may be raw DER or Base64 text (single-byte or Unicode)
        WasPem = false;
        // The decode target is allocated at size bytes, which is enough because Base64 output is
        // always shorter than its text. SzArray starts at size as the capacity and receives the
        // decoded length.
        if (SBPEM.isBase64UnicodeSequence(Buf, 0, (Buf != null ? Buf.length : 0))) {
            Buf2 = (byte[]) system.fpc_setlength_dynarr_generic(Buf2, new byte[size], false, true);
            byte[][] Buf2OpenArray = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf2OpenArray, 0);
            Buf2OpenArray[0] = Buf2;
            int[] SzArray = {size};
            SBEncoding.base64UnicodeDecode(Buf, Buf2OpenArray, SzArray);
            Buf2 = Buf2OpenArray[0];
            Sz = SzArray[0];
            WasPem = true;
        } else if (SBPEM.isBase64Sequence(Buf, 0, (Buf != null ? Buf.length : 0))) {
            Buf2 = (byte[]) system.fpc_setlength_dynarr_generic(Buf2, new byte[size], false, true);
            byte[][] Buf2OpenArray = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf2OpenArray, 0);
            Buf2OpenArray[0] = Buf2;
            int[] SzArray = {size};
            SBEncoding.base64Decode(Buf, Buf2OpenArray, SzArray);
            Buf2 = Buf2OpenArray[0];
            Sz = SzArray[0];
            WasPem = true;
        }
        // Input that is in neither Base64 form is taken as raw bytes of length size.
        if (!WasPem) {
            Buf2 = Buf;
            Sz = size;
            WasPem = true;
        }
        // Existing data and extensions are cleared before the length check, so oversized input
        // still leaves the object emptied. For example, Sz=40000 clears the object and then throws
        // EElX509Error 20494.
        clearData();
        FCertificateExtensions.clearExtensions();
        if (Sz > 32768) {
            throw new EElX509Error(20494, "Certificate is too long");
        }
        FAllSize = Sz;
        // FPData is resized to exactly Sz before the copy, so FAllSize and the array length agree.
        FPData = (byte[]) system.fpc_setlength_dynarr_generic(FPData, new byte[Sz], false, true);
        SBUtils.sbMove(Buf2, 0, FPData, 0, FAllSize);
        byte[][] Buf2OpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(Buf2OpenArray, 0);
        Buf2OpenArray[0] = Buf2;
        // Both working buffers are handed to releaseArray once the bytes have been copied into
        // FPData.
        SBUtils.releaseArray(Buf2OpenArray);
        Buf2 = Buf2OpenArray[0];
        byte[][] BufOpenArray = new byte[1][];
        system.fpc_initialize_array_dynarr(BufOpenArray, 0);
        BufOpenArray[0] = Buf;
        SBUtils.releaseArray(BufOpenArray);
        Buf = BufOpenArray[0];
        FErrorCode = -1;
        readCertificate();
        FErrorCode = 0;
    }

    /**
     * A count of 0 reads everything from the current position to the end. Otherwise the count is
     * capped at what remains; for example, length 1000, position 200 and count 500 give c=500,
     * while count 0 gives 800.
     */
    public final void loadFromStream(TElStream stream, int count) {
        byte[] Buf = new byte[0];
        int c = 0;
        if (count != 0) {
            c = (int) SBUtils.min((long) (int) (stream.getLength() - stream.getPosition()), (long) count);
        } else {
            c = (int) (stream.getLength() - stream.getPosition());
        }
        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[c], false, true);
        try {
            // A single read call fills Buf; the whole of Buf is then passed to loadFromBuffer.
            stream.read(Buf, 0, (Buf != null ? Buf.length : 0));
            loadFromBuffer(Buf);
        } finally {
            byte[][] BufOpenArray = new byte[1][];
            system.fpc_initialize_array_dynarr(BufOpenArray, 0);
            BufOpenArray[0] = Buf;
            SBUtils.releaseArray(BufOpenArray);
            Buf = BufOpenArray[0];
        }
    }

    /**
     * Sizes and reads the buffer the same way as loadFromStream, but returns the int result of
     * loadFromBufferSPC; the finally block still releases the buffer.
     */
    public final int loadFromStreamSPC(TElStream stream, int count) {
        byte[] Buf = new byte[0];
        int c = 0;
        if (count != 0) {
            c = (int) SBUtils.min((long) (int) (stream.getLength() - stream.getPosition()), (long) count);
        } else {
            c = (int) (stream.getLength() - stream.getPosition());
        }
        Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[c], false, true);
        try {
            stream.read(Buf, 0, (Buf != null ? Buf.length : 0));
            return loadFromBufferSPC(Buf);
        } finally {
            byte[][] BufOpenArray = new byte[1][];
            system.fpc_initialize_array_dynarr(BufOpenArray, 0);
            BufOpenArray[0] = Buf;
            SBUtils.releaseArray(BufOpenArray);
            Buf = BufOpenArray[0];
        }
    }

    /**
     * The java.io variant; SBUtils.streamToBuffer receives the count and produces the buffer.
     */
    public final void loadFromStream(InputStream stream, int count) {
        loadFromBuffer(SBUtils.streamToBuffer(stream, count));
    }

    public final int loadFromStreamSPC(InputStream stream, int count) {
        return loadFromBufferSPC(SBUtils.streamToBuffer(stream, count));
    }

    /**
     * Issuer and subject names must compare equal. When the mask from getIncluded has both bit 1
     * and bit 2 set, the subject key identifier must also match the authority key identifier byte
     * for byte; when either bit is clear, the name comparison alone decides.
     */
    protected final boolean getCertificateSelfSigned() {
        boolean randomVar = SBRDN.compareRDN(FIssuerRDN, FSubjectRDN);
        // With both key identifier extensions present, they must match as well
        if (randomVar && 
                ((FCertificateExtensions.getIncluded() & 2) == 2) && 
                ((FCertificateExtensions.getIncluded() & 1) == 1)) {
            randomVar = SBUtils.compareContent(FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier(), FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier());
        }
        return randomVar;
    }

    /**
     * Checks the certificate's signature with its own key, and only when getSelfSigned is true and
     * a signature algorithm is present. Each branch pairs a signature algorithm identifier class
     * or code with a public key algorithm code; any other pairing leaves key null and returns
     * false. True means verifyDetached returned ordinal 0.
     */
    public final boolean validate() {
        boolean Result = false;
        TElPublicKeyCrypto key = null;
        SBUtils.checkLicenseKey();
        try {
            if (getSelfSigned() && (FSignatureAlgorithm != null)) {
                // The PSS identifier accepts key algorithm code 0 or 11, whereas the plain RSA
                // branch below accepts only 0; both turn on the algorithm prefix.
                if ((getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) && ((getPublicKeyAlgorithm() == 0) || (getPublicKeyAlgorithm() == 11))) {
                    key = (TElPublicKeyCrypto) new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), 
                            FCryptoProviderManager, 
                            FCryptoProvider);
                    ((TElRSAPublicKeyCrypto) key).setUseAlgorithmPrefix(true);
                } else 
                    if ((getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) && 
                            (getPublicKeyAlgorithm() == 0)) {
                        key = (TElPublicKeyCrypto) new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), 
                                FCryptoProviderManager, 
                                FCryptoProvider);
                        ((TElRSAPublicKeyCrypto) key).setUseAlgorithmPrefix(true);
                    } else 
                        if ((getSignatureAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) && 
                                (getPublicKeyAlgorithm() == 4)) {
                            key = (TElPublicKeyCrypto) new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), 
                                    FCryptoProviderManager, 
                                    FCryptoProvider);
                        } else 
                            if ((getPublicKeyAlgorithm() == 21) && 
                                    (getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier)) {
                                key = (TElPublicKeyCrypto) new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(),
                                        FCryptoProviderManager,
                                        FCryptoProvider);
                            }
                            else if ((getPublicKeyAlgorithm() == 24) && 
                                    (getSignatureAlgorithm() == 26)) {
                                key = (TElPublicKeyCrypto)new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(),
                                            FCryptoProviderManager,
                                            FCryptoProvider);
                            }
                            else if ((getPublicKeyAlgorithm() == 23) && 
                                    (getSignatureAlgorithm() == 25)) {
                                key = (TElPublicKeyCrypto)new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(),
                                            FCryptoProviderManager,
                                            FCryptoProvider);
                            }

                // The verifier is freed in the finally block even when verification throws.
                if (key != null) {
                    try {
                        key.setKeyMaterial(FKeyMaterial);
                        // Key material is set before the algorithm parameters are loaded, and
                        // setInputIsHash(false) makes verifyDetached receive the certificate bytes
                        // rather than a digest.
                        key.loadParameters(FSignatureAlgorithm);
                        key.setInputIsHash(false);
                        byte[] signature = getSignature();
                        // getSignature is called a second time just to take the signature length.
                        byte[] signatureForLength = getSignature();
                        Result = (key.verifyDetached(FPData, FCertificateOffset, FCertificateSize, signature, 0, 
                                (signatureForLength != null ? signatureForLength.length : 0)).fpcOrdinal() == 0);
                    } finally {
                        Object[] vTemp0 = { key };
                        SBUtils.freeAndNil(vTemp0);
                        key = (TElPublicKeyCrypto) vTemp0[0];
                    }
                } else {
                    Result = false;
                }
            } else {
                Result = false;
            }
        } catch (java.lang.Exception __exception__) {
            if (SBUtils.defaultExceptionHandler(__exception__)) {
                throw __exception__;
            }
        }
        return Result;
    }

    /**
     * Verifies this certificate's signature with the given CA's key material. There is no
     * self-signed requirement and no license check here. The verifier is chosen from this
     * certificate's signature algorithm, and the CA's key type must match it; a mismatch leaves
     * key null and returns false.
     */
    public final boolean validateWithCA(TElX509Certificate ca) {
        boolean Result = false;
        TElPublicKeyCrypto key = null;
        try {
            if (FSignatureAlgorithm instanceof TElRSAAlgorithmIdentifier) {
                if (ca.getPublicKeyAlgorithm() == 0) {
                    key = (TElPublicKeyCrypto) new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), 
                            FCryptoProviderManager, 
                            FCryptoProvider);
                }
            } else 
                if (FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) {
                    if ((ca.getPublicKeyAlgorithm() == 0) || (ca.getPublicKeyAlgorithm() == 11)) {
                        key = (TElPublicKeyCrypto) new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), 
                                FCryptoProviderManager, FCryptoProvider);
                    }
                } else 
                    if ((FSignatureAlgorithm.getAlgorithm() == 5) || (FSignatureAlgorithm.getAlgorithm() == 34) || (FSignatureAlgorithm.getAlgorithm() == 35)) {
                        if (ca.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) {
                            key = (TElPublicKeyCrypto) new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), 
                                    FCryptoProviderManager, 
                                    FCryptoProvider);
                        }
                    } else 
                    if (FSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier) {
                        if (ca.getPublicKeyAlgorithm() == 21) {
                            key = (TElPublicKeyCrypto)new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(),
                                        FCryptoProviderManager,
                                        FCryptoProvider);
                        }
                    } else 
                    if (FSignatureAlgorithm.getAlgorithm() == 26) {
                        if (ca.getPublicKeyAlgorithm() == 24) {
                            key = (TElPublicKeyCrypto)new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(),
                                        FCryptoProviderManager,
                                        FCryptoProvider);
                        }                    
                    } else 
                    if (FSignatureAlgorithm.getAlgorithm() == 25) {
                        if (ca.getPublicKeyAlgorithm() == 23) {
                            key = (TElPublicKeyCrypto)new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(),
                                        FCryptoProviderManager,
                                        FCryptoProvider);
                        }                    
                    }

            if (key != null) {
                try {
                    // Uses the CA's key material rather than FKeyMaterial; the signed span and the
                    // signature still come from this certificate.
                    key.setKeyMaterial(ca.getKeyMaterial());
                    key.loadParameters(FSignatureAlgorithm);
                    key.setInputIsHash(false);
                    byte[] signature = getSignature();
                    byte[] signatureForLength = getSignature();
                    Result = (key.verifyDetached(FPData, FCertificateOffset, FCertificateSize, signature, 0, 
                            (signatureForLength != null ? signatureForLength.length : 0)).fpcOrdinal() == 0);
                } finally {
                    Object[] vTemp0 = { key };
                    SBUtils.freeAndNil(vTemp0);
                    key = (TElPublicKeyCrypto) vTemp0[0];
                }
            } else {
                Result = false;
            }
        } catch (java.lang.Exception __exception__) {
            if (SBUtils.defaultExceptionHandler(__exception__)) {
                throw __exception__;
            }
        }
        return Result;
    }

    /**
     * Returns 32767 when no signature algorithm was read; otherwise returns the identifier's own
     * algorithm code.
     */
    public final int getSignatureAlgorithm() {
        if (FSignatureAlgorithm == null) {
            return 32767;
        } else {
            return FSignatureAlgorithm.getAlgorithm();
        }
    }

    /**
     * Always allocates a new array of FAllSize bytes in buffer[0] and always returns true.
     */
    public final boolean saveToBuffer(byte[][] buffer) {
        buffer[0] = null;
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[FAllSize], false, true);
        SBUtils.sbMove(FPData, 0, buffer[0], 0, FAllSize);
        return true;
    }

    /**
     * Uses the size-query protocol: with FAllSize=900, size 512 becomes 900 and the method returns
     * false; with size 1024, 900 bytes are copied, size becomes 900 and it returns true. buffer[0]
     * must already hold at least size bytes.
     */
    public final boolean saveToBuffer(byte[][] buffer, int[] size) {
        boolean Result = false;
        if (FAllSize <= size[0]) {
            size[0] = FAllSize;
            SBUtils.sbMove(FPData, 0, buffer[0], 0, FAllSize);
            Result = true;
        } else {
            size[0] = FAllSize;
            Result = false;
        }
        return Result;
    }

}
