/*
 * Holds an X.509 certificate's parsed fields and public-key material, and exports the certificate
 * with its key as a password-protected PKCS#12 (PFX) blob, raw private-key values, digests and
 * validity dates. Most export methods follow a two-pass size protocol: a call with too small a
 * capacity reports the needed length through an int[] slot, the caller grows the byte[] and calls
 * again. One-element arrays stand in for by-reference parameters, and the value is read back from
 * the slot after each call. The static detect methods probe a buffer with a throwaway certificate,
 * trying one loader after another; the first loader that succeeds decides the returned format
 * code.
 */
package ObnoRix.Base;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

/**
 * Fields are shared by the methods below. FtbsCertificate supplies the dates and the public key
 * algorithm. FKeyMaterial supplies the key size and the private values.
 */
public class TElX509Certificate extends TSBBaseObject
{

    /**
     * Key material for the certificate; null means no key, so getPublicKeySize returns 0 and
     * saveKeyValueToBuffer returns false.
     */
    protected TElPublicKeyMaterial FKeyMaterial;

    /**
     * Parsed to-be-signed part; the validity and public-key-info accessors read and write through
     * it.
     */
    protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();

    /**
     * Raw bytes that getHashMD5, getHashSHA1 and getHashSHA256 digest; null is hashed as zero
     * bytes.
     */
    protected byte[] FPData;

    /**
     * Encoded public key copied out by getPublicKeyBlob; null counts as length 0.
     */
    protected byte[] FPublicKeyBlob;

    /**
     * Handed to the PKCS#12 message so PFX encryption uses the same provider manager as this
     * certificate.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    /**
     * Self-sizing wrapper: starts from a fresh 4096-byte array and lets the sized overload report
     * the real length through size.
     */
    public final int saveToBufferPFX(byte[][] buffer, String password, int encAlg, int
        certAlg)
    {
        buffer[0] = null;
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[4096],
            false, true);
        byte[][] buffer1Ref = new byte[1][];
        system.fpc_initialize_array_dynarr(buffer1Ref, 0);
        buffer1Ref[0] = buffer[0];
        int[] size = new int[] {
            0 }
        ;
        // size goes in as 0, and the callee writes the length it needs or used back into size[0].
        int result = saveToBufferPFX(buffer1Ref, size, password, encAlg, certAlg);
        buffer[0] = buffer1Ref[0];
        int size1 = size[0];
        // 7956 is the same code the offset overload sets when the produced PFX exceeds the given
        // capacity.
        if (result == 7956)
        {
            // buffer too small: retry with the reported size
            buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size1],
                false, true);
            byte[][] buffer2Ref = new byte[1][];
            system.fpc_initialize_array_dynarr(buffer2Ref, 0);
            buffer2Ref[0] = buffer[0];
            int[] sizeArray = new int[] {
                size1 }
            ;
            result = saveToBufferPFX(buffer2Ref, sizeArray, password, encAlg, certAlg);
            buffer[0] = buffer2Ref[0];
            int newSize = sizeArray[0];
        }
        else if (result == 0)
        {
            buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size1],
                false, true);
        }

        return result;
    } 

    /**
     * buffer and size are in/out: size[0] gives the capacity on entry and holds the length the
     * PKCS#12 message reports on return.
     */
    public final int saveToBufferPFX(byte[][] buffer, int[] size, String
        password, int encAlg, int certAlg)
    {
        int result;

        // The key store format is set to raw before the certificate is packaged, and it stays set
        // on FKeyMaterial after the call.
        FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);

        TElPKCS12Message msg = new TElPKCS12Message();
        // The PBE iteration count is fixed at 2048 for both key and certificate encryption.
        msg.setIterations(2048);
        msg.setKeyEncryptionAlgorithm(encAlg);
        msg.setCertEncryptionAlgorithm(certAlg);
        msg.setCryptoProviderManager(FCryptoProviderManager);
        msg.setPassword(password);
        Object[] msgObject = new Object[] {
            msg };
        try
        {
            // Only this certificate is added; its key travels with it through the message's
            // certificate list.
            msg.getCertificates().add(this, true);

            byte[][] buffer1Ref = new byte[1][];
            system.fpc_initialize_array_dynarr(buffer1Ref, 0);
            buffer1Ref[0] = buffer[0];
            int[] sizeArray = new int[] {
                size[0] }
            ;
            result = msg.saveToBuffer(buffer1Ref, sizeArray);
            buffer[0] = buffer1Ref[0];
            size[0] = sizeArray[0];
        }
        finally
        {
            msgObject[0] = msg;
            SBUtils.freeAndNil(msgObject);
            msg = (TElPKCS12Message)msgObject[0];
        }

        return result;
    } 

    /**
     * Here size is the start index in buffer[0] and bufSize[0] is the room available there. For
     * example, an 1800-byte PFX with bufSize 1024 copies nothing, sets bufSize to 1800 and returns
     * 7956.
     */
    public final int saveToBufferPFX(byte[][] buffer, int size, int[] bufSize,
        String password)
    {
        byte[] buf = new byte[0];
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        // Fixed algorithm codes 29187 and 29189, the same pair the two-argument saveToStreamPFX
        // overloads pass.
        int result = saveToBufferPFX(
            bufRef, password, 29187, 29189);
        buf = bufRef[0];
        if (result == 0)
        {
            // bufSize[0] is set to the actual length on both branches, so a caller who gets 7956
            // can retry with that much room.
            if ((buf!=null?buf.length:0) <= bufSize[0])
            {
                bufSize[0] = buf!=null?buf.length:0;
                SBUtils.sbMove(buf, 0, buffer[0], size, bufSize[0]);
            }
            else 
            {
                bufSize[0] = buf!=null?buf.length:0;
                result = 7956;
            }

        }

        byte[][] bufArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray, 0);
        bufArray[0] = buf;
        // The temporary PFX bytes are released whatever the result.
        SBUtils.releaseArray(bufArray);
        buf = bufArray[0];
        return result;
    } 

    /**
     * Two passes: a probe with an empty buffer and size 0 learns the length, then a buffer of that
     * size is filled, and the stream is written only when the second pass returns 0.
     */
    public final int saveToStreamPFX(TElStream stream, String password,
        int encAlg, int certAlg)
    {
        byte[] buf = new byte[0];
        int size = 0;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        int[] sizeArray = new int[] {
            size }
        ;
        // The probe's own result is ignored; only the length it writes into sizeArray is used.
        saveToBufferPFX(bufRef,
            sizeArray, password, encAlg, certAlg);
        buf = bufRef[0];
        size = sizeArray[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
        byte[][] bufArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray, 0);
        bufArray[0] = buf;
        int[] newSize = new int[] {
            size }
        ;
        int result = saveToBufferPFX(bufArray, newSize, 
            password, encAlg, certAlg);
        buf = bufArray[0];
        size = newSize[0];
        if (result == 0)
        {
            // Exactly size bytes are written, so a result other than 0 writes nothing to the
            // stream.
            stream.write(buf, 0, size);
        }

        byte[][] bufArray1 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray1, 0);
        bufArray1[0] = buf;
        SBUtils.releaseArray(bufArray1);
        buf = bufArray1[0];
        return result;
    } 

    /**
     * Same two-pass flow as the TElStream overload; the bytes are converted with
     * byteArrayToJByteArray before the write, and IOException from the stream propagates.
     */
    public final int saveToStreamPFX(OutputStream stream, String password,
        int encAlg, int certAlg) throws java.io.IOException
    {
        byte[] buf = new byte[0];
        int size = 0;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        int[] sizeArray = new int[] {
            size }
        ;
        saveToBufferPFX(bufRef,
            sizeArray, password, encAlg, certAlg);
        buf = bufRef[0];
        size = sizeArray[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
        byte[][] bufArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray, 0);
        bufArray[0] = buf;
        int[] newSize = new int[] {
            size }
        ;
        int result = saveToBufferPFX(bufArray, newSize, 
            password, encAlg, certAlg);
        buf = bufArray[0];
        size = newSize[0];
        if (result == 0)
        {
            stream.write(SBUtils.byteArrayToJByteArray(buf), 0, size);
        }

        return result;
    } 

    /**
     * Convenience form using the default algorithm pair 29187 and 29189.
     */
    public final int saveToStreamPFX(TElStream stream, String password)
    {
        return saveToStreamPFX(stream, password, 29187, 29189);
    }

    public final int saveToStreamPFX(OutputStream stream, String password)
        throws java.io.IOException
    {
        return saveToStreamPFX(stream, password, 29187, 29189);
    }

    /**
     * Self-sizing wrapper around the sized overload: a false result is taken to mean too little
     * room, and the array is regrown to the reported size and the call repeated.
     */
    public final boolean saveKeyValueToBuffer(byte[][] buffer)
    {
        boolean result;
        int size;

        buffer[0] = null;
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[4096],
            false, true);
        byte[][] bufferRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef1, 0);
        bufferRef1[0] = buffer[0];
        int[] sizeArray = new int[] {
            0 }
        ;
        result = saveKeyValueToBuffer(bufferRef1, sizeArray);
        buffer[0] = bufferRef1[0];
        size = sizeArray[0];
        if (!result)
        {
            buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size],
                false, true);
            byte[][] bufferRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(bufferRef2, 0);
            bufferRef2[0] = buffer[0];
            int[] newSizeArray = new int[] {
                size }
            ;
            result = saveKeyValueToBuffer(bufferRef2, newSizeArray);
            buffer[0] = bufferRef2[0];
            size = newSizeArray[0];
        }
        else if (result)
        {
            buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[size],
                false, true);
        }

        return result;
    } 

    /**
     * Picks the private component that matches the public key algorithm and copies it into
     * buffer[0] from index 0 when it fits. size[0] is always set to the component's length except
     * when FKeyMaterial is null; then false is returned and size is untouched.
     */
    public final boolean saveKeyValueToBuffer(byte[][] buffer, int[] size)
    {
        boolean result;
        byte[] val;

        if (FKeyMaterial == null)
        {
            result = false;
            return result;
        }

        result = true;
        // Each cast assumes FKeyMaterial's class matches the algorithm code reported by
        // FtbsCertificate.
        switch (getPublicKeyAlgorithm())
        {
            case 0:
                // RSA
                val = ((TElRSAKeyMaterial)FKeyMaterial).getPrivateExponent();
                break;

            case 4:
                // DSA
                val = ((TElDSAKeyMaterial)FKeyMaterial).getX();
                break;

            case 6:
                // DH
                val = ((TElDHKeyMaterial)FKeyMaterial).getX();
                break;

            case 21:
                // ECC
                val = ((TElECKeyMaterial)FKeyMaterial).getD();
                break;

            // Both GOST values are passed through changeByteOrder, so their byte order is reversed
            // from what the key material returns.
            case 23:
                // GOST 94
                val = SBUtils.changeByteOrder(((TElGOST94KeyMaterial)FKeyMaterial).getX());
                break;

            case 24:
                // GOST 2001
                val = SBUtils.changeByteOrder(((TElGOST2001KeyMaterial)FKeyMaterial).getD());
                break;
            // An unknown algorithm gives an empty value, which always fits, so the result is true
            // with size 0.
            default:
                // unknown
                val = SBUtils.emptyArray();
                break;
        }

        // For example, a 128-byte RSA exponent with size[0] of 64 gives false and size 128; with
        // size 256 it copies 128 bytes and sets size to 128.
        if ((val!=null?val.length:0) <= size[0])
        {
            size[0] = val!=null?val.length:0;
            SBUtils.sbMove(val, 0, buffer[0], 0, size[0]);
        }
        else
        {
            result = false;
            size[0] = val!=null?val.length:0;
        }

        return result;
    } 

    /**
     * Each digest covers the whole of FPData.
     */
    public final TMessageDigest128 getHashMD5()
    {
        TMessageDigest128 result = new TMessageDigest128();
        result = SBMD.hashMD5(FPData, (FPData!=null?FPData.length:0));
        return result;
    }

    public final TMessageDigest160 getHashSHA1()
    {
        TMessageDigest160 result = new TMessageDigest160();
        result = SBSHA.hashSHA1(FPData, (FPData!=null?FPData.length:0));
        return result;
    }

    public final TMessageDigest256 getHashSHA256()
    {
        TMessageDigest256 result = new TMessageDigest256();
        result = SBSHA2.hashSHA256(FPData, 0, (FPData!=null?FPData.length:0));
        return result;
    }

    /**
     * Both date getters read one field of the validity record returned by FtbsCertificate.
     */
    public final java.util.Date getValidFrom()
    {
        java.util.Date result;
        TValidity val = new TValidity(); 
        val = FtbsCertificate.getValidity();
        result = val.NotBefore;
        return result;
    }

    public final java.util.Date getValidTo()
    {
        java.util.Date result;
        TValidity val = new TValidity();
        val = FtbsCertificate.getValidity();
        result = val.NotAfter;
        return result;
    }

    /**
     * Works on a deep copy of the current validity so NotAfter is kept, then writes the whole
     * record back through setValidity.
     */
    public final void setValidFrom(java.util.Date newValidFrom)
    {
        TValidity val1 = new TValidity();
        TValidity val2 = new TValidity();
        FtbsCertificate.getValidity().fpcDeepCopy(val1);
        val1.NotBefore = newValidFrom;
        val2 = val1;
        FtbsCertificate.setValidity(val2);
    }

    /**
     * Mirror of setValidFrom: only NotAfter changes, and NotBefore is carried over from the deep
     * copy.
     */
    public final void setValidTo(java.util.Date newValidTo)
    {
        TValidity val1 = new TValidity();
        TValidity val2 = new TValidity();
        FtbsCertificate.getValidity().fpcDeepCopy(val1);
        val1.NotAfter = newValidTo;
        val2 = val1;
        FtbsCertificate.setValidity(val2);
    }

    /**
     * The algorithm code comes from the subject public key info; saveKeyValueToBuffer switches on
     * it.
     */
    public final int getPublicKeyAlgorithm()
    {
        return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm();
    }

    public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
    {
        return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier();
    }

    public final int getPublicKeySize()
    {
        return FKeyMaterial == null ? 0 : FKeyMaterial.getBits();
    }

    /**
     * Returns true and copies the blob when its length is at most size[0]. size[0] always ends as
     * the blob length, so a false result tells the caller how much room to give.
     */
    public final boolean getPublicKeyBlob(byte[][] buffer, int[] size)
    {
        boolean result;

        if ((FPublicKeyBlob!=null?FPublicKeyBlob.length:0) <= size[0])
        {
            SBUtils.sbMove(FPublicKeyBlob, 0, buffer[0], 0, FPublicKeyBlob!=null?FPublicKeyBlob.length:0);
            result = true;
        }
        else
            result = false;
        size[0] = FPublicKeyBlob!=null?FPublicKeyBlob.length:0;
        return result;
    } 

    /**
     * Probes with size 0 to learn the length, allocates that much, copies, then returns a cloned
     * array of exactly size bytes. For example, a 270-byte blob gives a first call that returns
     * false with size 270, then a 270-byte copy.
     */
    public final void getPublicKeyBlob(byte[][] blob)
    {
        blob[0] = null;
        byte[] buf = new byte[0];
        int size = 0;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        int[] sizeArray = new int[] {
            size }
        ;
        getPublicKeyBlob(bufRef, sizeArray);
        buf = bufRef[0];
        size = sizeArray[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
        byte[][] bufArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray, 0);
        bufArray[0] = buf;
        int[] newSize = new int[] {
            size }
        ;
        getPublicKeyBlob(bufArray, newSize);
        buf = bufArray[0];
        size = newSize[0];
        blob[0] = SBUtils.cloneArray(buf,0,size);
        byte[][] bufArray1 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray1, 0);
        bufArray1[0] = buf;
        SBUtils.releaseArray(bufArray1);
        buf = bufArray1[0];
    }

    /**
     * The full encoded public key info is returned through cloneArray rather than as the stored
     * field itself.
     */
    public final byte[] getFullPublicKeyInfo()
    {
        byte[] result;
        result = SBUtils.cloneArray(FtbsCertificate.getSubjectPublicKeyInfo().FFullData);
        return result;
    }

    /**
     * Always throws; errcode is passed on, but the message text is the same for every code.
     */
    protected final void raiseInvalidCertificateException(int errcode)
    {
        throw new EElCertificateError(errcode, "No X.509 certificate data found");
    }

    /**
     * Return codes: 2 PEM, 4 PVK, 3 PFX, 6 PKCS8, 5 the NET loader, 1 when loadKeyFromBuffer does
     * not throw, 0 otherwise. Order matters, because the first probe that is accepted wins and
     * later loaders are never tried.
     */
    public static int detectKeyFileFormat(byte[] buffer, int offset, int size, String
        password)
    {
        int functionResult;
        TElX509Certificate cert = null;

        functionResult = 0;
        cert = new TElX509Certificate(null);
        try
        {

            try
            {
                functionResult = cert.loadKeyFromBufferPEM(buffer, offset, size, password);

                // Any result other than 0 or 7426 goes to raisePEMError. Anything thrown in this
                // block is passed to defaultExceptionHandler, and the probe falls through to the
                // next format unless the handler returns true.
                if ((functionResult != 0) && (functionResult != 7426))
                    SBPEM.raisePEMError(functionResult);

                // 7426 counts as a PEM match just like success, for example when the data is PEM
                // but the password does not fit.
                if ((functionResult == 7426) || (functionResult == 0))
                {
                    functionResult = 2;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadKeyFromBufferPVK(buffer, offset, size, password);

                if ((functionResult != 0) && (functionResult != 20482))
                    SBX509.raiseX509Error(functionResult);

                if ((functionResult == 20482) || (functionResult == 0))
                {
                    functionResult = 4;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadFromBufferPFX(buffer, offset, size, password);

                if ((functionResult != 0) && (functionResult != 7955))
                    SBPKCS12.raisePKCS12Error(functionResult);

                // For PFX, a 0 result alone is not enough: the file must also yield a private key,
                // unless the code is 7955.
                if ((functionResult == 7955) || (cert.getPrivateKeyExists()))
                {
                    functionResult = 3;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadKeyFromBufferPKCS8(buffer, offset, size, password);

                if ((functionResult != 0) && (functionResult != 8964))
                    SBPKCS8.raisePKCS8Error(functionResult);

                if ((functionResult == 8964) || (cert.getPrivateKeyExists()))
                {
                    functionResult = 6;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadKeyFromBufferNET(buffer, offset, size, password);

                if ((functionResult != 0) && (functionResult != 8964))
                    SBPKCS8.raisePKCS8Error(functionResult);

                if ((functionResult == 8964) || (cert.getPrivateKeyExists()))
                {
                    functionResult = 5;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            // Last resort: success is shown only by the absence of an exception, and an exception
            // resets the result to 0.
            try
            {
                cert.loadKeyFromBuffer(buffer, offset, size);
                functionResult = 1;
            }
            catch (Exception trashyException)
            {
                functionResult = 0;
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


        }
        finally
        {
            Object[] certObject = new Object[] {
                cert };
            SBUtils.freeAndNil(certObject);
            cert = (TElX509Certificate)certObject[0];

        }
        return functionResult;
    } 

    /**
     * Reads everything from the current position to the end, then restores the position so the
     * caller's stream is left where it was.
     */
    public static int detectKeyFileFormat(Class<? extends TElX509Certificate> c,  TElStream inStream, String password)
    {
        int result = 0;
        int pos = (int)inStream.getPosition();
        byte[] buf = new byte[0];
        // The remaining length is cast to int, so the whole remainder must fit in one array.
        int size = (int) (inStream.getLength() - inStream.getPosition());
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
        inStream.read(buf, 0, size);
        inStream.setPosition(pos);
        result = detectKeyFileFormat(buf, 0, size, password);
        byte[][] bufArray = new byte[1][];
        system.fpc_initialize_array_dynarr(bufArray, 0);
        bufArray[0] = buf;
        SBUtils.releaseArray(bufArray);
        buf = bufArray[0];

        return result;
    }

    /**
     * The file stream is freed in the inner finally. Exceptions from opening or probing are passed
     * to defaultExceptionHandler and are swallowed, leaving 0, when it returns false.
     */
    public static int detectKeyFileFormat(String fileName, String password) throws java.io.IOException
    {
        int result = 0;
        TElFileStream inStream = null;
        try
        {
            inStream = new TElFileStream(fileName, 66);
            try
            {
                result = detectKeyFileFormat(TElX509Certificate.class, inStream, password);
            }
            finally
            {
                Object[] inStreamObject = new Object[] {
                    inStream };
                SBUtils.freeAndNil(inStreamObject);
                inStream = (TElFileStream)inStreamObject[0];
            }
        }
        catch (Exception trashyException)
        {
            if (SBUtils.defaultExceptionHandler(trashyException))
                throw trashyException;
        }


        return result;
    }

    /**
     * The whole stream is buffered with streamToBuffer first. Unlike the TElStream overload, this
     * consumes the stream and does not restore a position.
     */
    public static int detectKeyFileFormat(InputStream stream, String password)
    {
        byte[] buf = SBUtils.streamToBuffer(stream, 0);
        return detectKeyFileFormat(buf, 0, (buf!=null?buf.length:0), password);
    }

    /**
     * Return codes: 1 plain loadFromBuffer, 2 PEM, 3 PFX, 4 SPC, 0 when none gives a certificate.
     * Each probe counts as a match when it leaves a non-zero certificate size.
     */
    public static int detectCertFileFormat(byte[] buffer, int offset, int size)
    {
        int functionResult;
        TElX509Certificate cert = null;
        functionResult = 0;
        cert = new TElX509Certificate(null);
        try
        {

            try
            {
                cert.loadFromBuffer(buffer, offset, size);

                if (cert.getCertificateSize() > 0)
                {
                    functionResult = 1;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                // PEM and PFX are probed with an empty password, so encrypted inputs are
                // recognised through the codes 7426 and 7955 rather than by decoding them.
                functionResult = cert.loadFromBufferPEM(buffer, offset, size, "");

                if ((functionResult != 0) && (functionResult != 7426))
                    SBPEM.raisePEMError(functionResult);

                if ((functionResult == 7426) || (cert.getCertificateSize() > 0))
                {
                    functionResult = 2;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadFromBufferPFX(buffer, offset, size, "");

                if ((functionResult != 0) && (functionResult != 7955))
                    SBPKCS12.raisePKCS12Error(functionResult);

                if ((functionResult == 7955) || (cert.getCertificateSize() > 0))
                {
                    functionResult = 3;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


            try
            {
                functionResult = cert.loadFromBufferSPC(buffer, offset, size);

                // A non-zero SPC result is passed to raisePKCS7Error. If that throws, the catch
                // resets the result to 0 before consulting the handler.
                if (functionResult != 0)
                    SBPKCS7.raisePKCS7Error(functionResult);

                if (cert.getCertificateSize() > 0)
                {
                    functionResult = 4;
                    return functionResult;
                }
            }
            catch (Exception trashyException)
            {
                functionResult = 0;
                if (SBUtils.defaultExceptionHandler(trashyException))
                    throw trashyException;
            }


        }
        finally
        {
            Object[] certObject = new Object[] {
                cert };
            SBUtils.freeAndNil(certObject);
            cert = (TElX509Certificate)certObject[0];

        }
        return functionResult;
    } 

}
