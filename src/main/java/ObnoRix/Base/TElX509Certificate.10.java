/*
 * Loads and saves keys and certificate data for an X.509 certificate object in several container
 * formats: a PVK-style key blob that may be base64-wrapped and protected by a password with RC4,
 * PKCS#8 private keys, and a PKCS#7 signed-data (SPC) message that holds only this certificate.
 * Every key loader ends by passing raw key bytes to loadKeyFromBuffer, which fills the shared
 * FKeyMaterial field read by isKeyValid and by the final PVK check. Most savers call their
 * buffer-filling overload twice: first with length zero to learn the needed size, then again to
 * fill an array of that size, trimming it to the reported length. Output values travel through
 * one-element arrays that act as by-reference parameters, and results are integer codes with zero
 * meaning success.
 */
package ObnoRix.Base;
import org.freepascal.rtl.system;

/**
 * Methods report failure through integer result codes rather than exceptions; only the java.io
 * stream variants can throw, and then only the IOException from the stream itself.
 */
public class TElX509Certificate extends TSBBaseObject
{
	/**
	 * Key material of the certificate.
	 */
	protected TElPublicKeyMaterial FKeyMaterial;
	
	
    /**
     * Parses a PVK key from len bytes of buffer starting at offset. It returns 0 on success, 20481
     * for malformed input or for loaded key material whose getSecretKey() is false, 20482 when
     * neither password derivation opens the key, or any non-zero code from parseMSKeyBlob.
     */
    public final int loadKeyFromBufferPVK(
        byte[] buffer,
        int offset,
        int len,
        String password)
    {
        // All work buffers start empty so that the finally block can hand them to releaseArrays on
        // every exit path.
        byte[] inputBuf = new byte[0];
        byte[] salt = new byte[0];
        byte[] key = new byte[0];
        byte[] modulus = new byte[0];
        byte[] data = new byte[0];
        byte[] pwBuf;
        TPVKHeader hdr = new TPVKHeader();
        int bLen = 0;
        int mLen = 0;
        int pwLen = 0;
        int rLen = 0;
        // The result starts at the generic failure code; only the second blob parse can set it to
        // 0.
        int res = 20481;
        // This RC4 state is passed to pvk_CheckKey and then reused by SBRC4.decrypt, so the key
        // body is decrypted with whatever state the check left behind.
        TRC4Context RC4Context = new TRC4Context();
        try
        {
            // Copies the caller's region into inputBuf, taking the whole array when the region
            // starts at index 0 and covers it; otherwise exactly len bytes from offset are copied.
            if (offset == 0 && (buffer != null ? buffer.length : 0) <= len)
                inputBuf = SBUtils.cloneArray(buffer);
            else
            {
                inputBuf = (byte[]) system.fpc_setlength_dynarr_generic(inputBuf, new byte[len], false, true);
                SBUtils.sbMove(buffer, offset, inputBuf, 0, len);
            }

            // Text input is detected first, trying the Unicode base64 variant and then plain
            // base64; any other input is treated as binary.
            if (SBPEM.isBase64UnicodeSequence(inputBuf, 0, inputBuf != null ? inputBuf.length : 0))
            {
                // Decoded base64 is always shorter than its text, so len is enough capacity; the
                // decoder writes the real decoded size back into mLen.
                mLen = len;
                {
                    data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[mLen], false, true);
                    byte[][] refArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr, 0);
                    refArr[0] = data;
                    int[] refArr2 = new int[1];
                    refArr2[0] = mLen;
                    SBEncoding.base64UnicodeDecode(inputBuf, refArr, refArr2);
                    data = refArr[0];
                    mLen = refArr2[0];
                }
            }
            else if (SBPEM.isBase64Sequence(inputBuf, 0, inputBuf != null ? inputBuf.length : 0))
            {
                mLen = len;
                {
                    data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[mLen], false, true);
                    byte[][] refArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr, 0);
                    refArr[0] = data;
                    int[] refArr2 = new int[1];
                    refArr2[0] = mLen;
                    SBEncoding.base64Decode(inputBuf, refArr, refArr2);
                    data = refArr[0];
                    mLen = refArr2[0];
                }
            }
            else
            {
                data = inputBuf;
                mLen = len;
            }
            // Trims data to the decoded length; for example, 880 base64 characters that decode to
            // 660 bytes leave data at 660.
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[mLen], false, true);

            // When data no longer refers to inputBuf, the decoded bytes go to the two-argument
            // overload; the header checks below assume inputBuf already holds binary data.
            if (inputBuf != data)
                return loadKeyFromBufferPVK(data, password);

            // The fixed header is six 32-bit fields, 24 bytes in all, read from offsets 0 through
            // 20.
            if (len < 24)
            {
                res = 20481;
                return res;
            }
            hdr.magic = (int)SBUtils.getInt32(inputBuf, 0);
            hdr.reserved = (int)SBUtils.getInt32(inputBuf, 4);
            hdr.keytype = (int)SBUtils.getInt32(inputBuf, 8);
            hdr.encrypted = (int)SBUtils.getInt32(inputBuf, 12);
            hdr.saltlen = (int)SBUtils.getInt32(inputBuf, 16);
            hdr.keylen = SBUtils.getInt32(inputBuf, 20);

            // The header is accepted only when keytype is 1 or 2 (subtracting 1 must leave 0 or
            // 1), encrypted is 0 or 1, and saltlen is 0 or 16. Header, salt and key must also fill
            // the input exactly: with saltlen 16 and keylen 600, len must be 640.
            if (hdr.magic != 0xB0B5F11E ||
                hdr.reserved != 0 ||
                ((hdr.keytype - 1) & 0xfffffffe) != 0 ||
                ((hdr.encrypted) & 0xfffffffe) != 0 ||
                (hdr.saltlen != 0 && hdr.saltlen != 16) ||
                (hdr.saltlen + 24 + hdr.keylen) != len)
            {
                res = 20481;
                return res;
            }

            // The key array is sized to keylen, and the decrypted or copied key body is assembled
            // into it piece by piece.
            key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[hdr.keylen], false, true);

            // the key must hold at least the 8 bytes copied below
            if (Integer.compareUnsigned(hdr.keylen, 8) < 0)
            {
                res = 20481;
                return res;
            }

            // The first 8 key bytes are copied as they are even in encrypted files; only the bytes
            // after them go through RC4.
            SBUtils.sbMove(inputBuf, 24 + hdr.saltlen, key, 0, 8);

            // rLen equals keylen minus 8, the bytes after the plain prefix; with keylen 600 it is
            // 592.
            rLen = len - (24 + hdr.saltlen) - 8;
            // Decryption needs both the encrypted flag and a 16-byte salt. An encrypted flag with
            // no salt, or a salt with the flag clear, takes the plain copy in the else branch.
            if (hdr.encrypted == 1 && hdr.saltlen == 16)
            {
                salt = (byte[]) system.fpc_setlength_dynarr_generic(salt, new byte[16], false, true);

                SBUtils.sbMove(inputBuf, 24, salt, 0, salt != null ? salt.length : 0);

                // At least 4 bytes must follow the prefix, because the password check reads them
                // and writes its result into key at offset 8.
                if (rLen < 4)
                {
                    res = 20481;
                    return res;
                }

                // Derives an RC4 key from the password bytes and the salt, then checks it against
                // the 4 bytes after the prefix. On a mismatch, derivation is repeated with the
                // third argument set to true, and only a second mismatch fails with 20482.
                pwBuf = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), salt, false);
                {
                    byte[][] refArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr, 0);
                    refArr[0] = key;
                    boolean refObj1 = SBX509.pvk_CheckKey(pwBuf, inputBuf, 24 + hdr.saltlen + 8, refArr, 8, RC4Context);
                    key = refArr[0];
                    if (!refObj1)
                    {
                        pwBuf = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), salt, true);

                        byte[][] refArr2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(refArr2, 0);
                        refArr2[0] = key;
                        boolean refObj2 = SBX509.pvk_CheckKey(pwBuf, inputBuf, 24 + hdr.saltlen + 8, refArr2, 8, RC4Context);
                        key = refArr2[0];
                        if (!refObj2)
                        {
                            res = 20482;
                            return res;
                        }
                    }
                }
                // The remaining rLen - 4 encrypted bytes start 12 bytes after the salt. With rLen
                // 592, that is 588 bytes read from offset 52, which after decryption fill key from
                // index 12 to 600.
                data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[rLen - 4], false, true);
                SBUtils.sbMove(inputBuf, 24 + hdr.saltlen + 12, data, 0, data != null ? data.length : 0);

                {
                    byte[][] refArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr, 0);
                    refArr[0] = data;
                    // Decrypts in place, continuing the RC4 stream from the state the successful
                    // check left.
                    SBRC4.decrypt(RC4Context, data, refArr, rLen - 4);
                    data = refArr[0];
                }
                SBUtils.sbMove(data, 0, key, 12, rLen - 4);
            }
            else
                SBUtils.sbMove(inputBuf, 24 + hdr.saltlen + 8, key, 8,
                    (key != null ? key.length : 0) - 8);

            {
                // The first parse runs with an empty modulus and bLen 0, so it only reports the
                // output size it needs in bLen; its return value is ignored.
                byte[][] refArr = new byte[1][];
                system.fpc_initialize_array_dynarr(refArr, 0);
                refArr[0] = modulus;
                int[] refArr2 = new int[1];
                refArr2[0] = bLen;
                int[] refArr3 = new int[1];
                refArr3[0] = pwLen;
                SBMSKeyBlob.parseMSKeyBlob(key, refArr, refArr2, refArr3);
                modulus = refArr[0];
                bLen = refArr2[0];
                pwLen = refArr3[0];
            }
            // Allocates the size reported by the first parse so that the second call has room to
            // write the converted key.
            modulus = (byte[]) system.fpc_setlength_dynarr_generic(modulus, new byte[bLen], false, true);

            {
                byte[][] refArr = new byte[1][];
                system.fpc_initialize_array_dynarr(refArr, 0);
                refArr[0] = modulus;
                int[] refArr2 = new int[1];
                refArr2[0] = bLen;
                int[] refArr3 = new int[1];
                // Only the second call's status is kept, and any non-zero value is returned
                // unchanged.
                res = SBMSKeyBlob.parseMSKeyBlob(key, refArr, refArr2, refArr3);
                modulus = refArr[0];
                bLen = refArr2[0];
                pwLen = refArr3[0];
            }
            if (res != 0)
                return res;

            // Trims the output to the length the parser actually wrote.
            modulus = (byte[]) system.fpc_setlength_dynarr_generic(modulus, new byte[bLen], false, true);

            // loadKeyFromBuffer turns the converted blob into FKeyMaterial; its own result is not
            // checked here.
            loadKeyFromBuffer(modulus);

            // Key material that loads but reports getSecretKey() false turns a success into 20481.
            // When FKeyMaterial is null, the parser's result stands.
            if (FKeyMaterial != null && !FKeyMaterial.getSecretKey())
                res = 20481;
            return res;
        }
        finally
        {
            {
                // Runs on every return, including the early failures and the hand-off to the other
                // overload, so data, key and modulus always reach releaseArrays.
                byte[][] refArr = new byte[1][];
                system.fpc_initialize_array_dynarr(refArr, 0);
                refArr[0] = data;
                byte[][] refArr2 = new byte[1][];
                system.fpc_initialize_array_dynarr(refArr2, 0);
                refArr2[0] = key;
                byte[][] refArr3 = new byte[1][];
                system.fpc_initialize_array_dynarr(refArr3, 0);
                refArr3[0] = modulus;
                SBUtils.releaseArrays(refArr, refArr2, refArr3);
                data = refArr[0];
                key = refArr2[0];
                modulus = refArr3[0];
            }
        }
    }
	
    /**
     * Covers the whole array, and a null buffer becomes length 0 before reaching the four-argument
     * overload.
     */
    public final int loadKeyFromBufferNET(
                byte[] buffer, 
                String password)
    {
        return loadKeyFromBufferNET(buffer, 0, buffer != null ? buffer.length : 0, password);
    }
	
	/**
	 * Always clears the output slot and returns -1; no data is produced.
	 */
	public final int saveKeyToBufferNET(byte[][] buffer)
    {
        buffer[0] = null;
        return -1;
    }	
		
    /**
     * Saves this certificate in a PKCS7 (SPC) buffer.
     * 
     * @param buffer Receives the buffer that stores the certificate's binary representation.
     *
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int saveToBufferSPC(byte[][] buffer)
    {
        // Two-pass sizing: if the first pass reports 1500 bytes, buffer[0] becomes a 1500-byte
        // array, the second pass fills it and reports the final length, and the array is trimmed
        // to that length. The first pass's result is ignored; only the second is returned.
        buffer[0] = null;
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer[0];
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveToBufferSPC(refArr, refArr2);
        buffer[0] = refArr[0];
        int refObj2 = refArr2[0];
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[refObj2], false, true);

        byte[][] refArr3 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr3, 0);
        refArr3[0] = buffer[0];
        int[] refArr4 = new int[1];
        refArr4[0] = refObj2;
        int refObj22 = saveToBufferSPC(refArr3, refArr4);
        buffer[0] = refArr3[0];
        refObj2 = refArr4[0];
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[refObj2], false, true);
        return refObj22;
    } 
	
    /**
     * Wraps this certificate alone in a version-1 PKCS#7 signed-data message and serializes it.
     * bufferLength carries the capacity in and the written or needed size out.
     */
    public final int saveToBufferSPC(byte[][] buffer, 
                                int[] bufferLength)
    {
        TElPKCS7Message pkcs7 = new TElPKCS7Message();
        try
        {
            pkcs7.setContentType(TSBPKCS7ContentType.ctSignedData);
            pkcs7.getSignedData().setVersion(1);
            pkcs7.getSignedData().getCertificates().add(this, true);
            byte[][] refArr = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr, 0);
            refArr[0] = buffer[0];
            int[] refArr2 = new int[1];
            refArr2[0] = bufferLength[0];
            boolean refObj1 = pkcs7.saveToBuffer(refArr, refArr2);
            buffer[0] = refArr[0];
            bufferLength[0] = refArr2[0];

            // A false result from the message serializer maps to 20487.
            return !refObj1 ? 20487 : 0;
        }
        finally
        {
            {
                // The temporary message is freed in finally, whether serialization succeeds or
                // throws.
                TElPKCS7Message[] refArr3 = new TElPKCS7Message[1];
                refArr3[0] = pkcs7;
                SBUtils.freeAndNil(refArr3);
                pkcs7 = refArr3[0];
            }
        }

    }
	
	/**
	 * Uses the same two-pass sizing as saveToBufferSPC, and writes to the stream only when the
	 * second pass returns 0; on failure nothing is written and the code is returned.
	 */
	public final int saveToStreamSPC(TElStream stream)
    {
        byte[] buffer = new byte[0];
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer;
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveToBufferSPC(refArr, refArr2);
        buffer = refArr[0];
        int bufferSize = refArr2[0];
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bufferSize], false, true);
        int resCode = 0;
        byte[][] refArr3 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr3, 0);
        refArr3[0] = buffer;
        int[] refArr4 = new int[1];
        refArr4[0] = bufferSize;
        resCode = saveToBufferSPC(refArr3, refArr4);
        buffer = refArr3[0];
        bufferSize = refArr4[0];
        if (resCode == 0)
            stream.write(buffer, 0, bufferSize);
        byte[][] refArr5 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr5, 0);
        refArr5[0] = buffer;
        // The work buffer is passed to releaseArray after the write, whatever the result code.
        SBUtils.releaseArray(refArr5);
        buffer = refArr5[0];
        return resCode;
    }
	
	/**
	 * Same flow as the TElStream variant, except that the bytes pass through byteArrayToJByteArray
	 * before writing and stream errors propagate as IOException.
	 */
	public final int saveToStreamSPC(java.io.OutputStream stream)  throws java.io.IOException
    {
        byte[] buffer = new byte[0];
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer;
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveToBufferSPC(refArr, refArr2);
        buffer = refArr[0];
        int bufferSize = refArr2[0];
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bufferSize], false, true);
        int resCode = 0;
        byte[][] refArr3 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr3, 0);
        refArr3[0] = buffer;
        int[] refArr4 = new int[1];
        refArr4[0] = bufferSize;
        resCode = saveToBufferSPC(refArr3, refArr4);
        buffer = refArr3[0];
        bufferSize = refArr4[0];
        if (resCode == 0)
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, bufferSize);
        return resCode;
    }
	
	/**
     * Loads the private key from a PKCS8-encoded binary buffer.
     * 
     * @param buffer The input data buffer.
     * @param password The password for the PKCS8 file.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int loadKeyFromBufferPKCS8(
                        byte[] buffer, 
                        String password)
    {
        // A null buffer becomes length 0 before it is passed to the four-argument overload.
        return loadKeyFromBufferPKCS8(buffer, 0, buffer != null ? buffer.length : 0, password);
    }
	
	
	/**
     * Loads the private key from a PKCS8-encoded binary buffer.
     * 
     * @param buffer The input data buffer.
     * @param offset The offset within the buffer where the private key data starts.
     * @param count The number of bytes that comprise the private key data in the buffer.
     * @param password The password for the PKCS8 file.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int loadKeyFromBufferPKCS8(
                        byte[] buffer, 
                        int offset,
                        int count,
                        String password)
    {
        // Key material reaches the certificate only when the PKCS#8 parse returns 0, so a wrong
        // password or bad data leaves FKeyMaterial as this method found it. The parser's code is
        // returned unchanged.
        TElPKCS8PrivateKey pkcs8 = new TElPKCS8PrivateKey();
        try
        {
            int result = pkcs8.loadFromBuffer(buffer, offset, count, password);
            if (result == 0)
            {
            	byte[] mat = pkcs8.getKeyMaterial();
                // The result of loadKeyFromBuffer is not checked; only the PKCS#8 parse decides
                // the return value.
                loadKeyFromBuffer(mat,
                    0, mat != null ? mat.length : 0);
            }
            return result;
        }
        finally
        {
            {
                // The parser object is freed in finally on both success and failure.
                TElPKCS8PrivateKey[] refArr = new TElPKCS8PrivateKey[1];
                refArr[0] = pkcs8;
                SBUtils.freeAndNil(refArr);
                pkcs8 = refArr[0];
            }
        }
    }
	
	
	/**
     * Loads the private key from a PKCS8-encoded stream.
     * 
     * @param input The input Stream.
     * @param password The password for the PKCS8 file.
     * @param count The size of the PKCS8 block.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int loadKeyFromStreamPKCS8(
    		TElStream input, 
                        String password,
                        int count)
    {
        // Uses the same flow as the buffer variant, with count bounding how much the parser reads
        // from the stream.
        TElPKCS8PrivateKey pkcs8 = new TElPKCS8PrivateKey();
        try
        {
            int result = pkcs8.loadFromStream(input, password, count);
            if (result == 0)
            {
            	byte[] mat = pkcs8.getKeyMaterial();
                loadKeyFromBuffer(mat, 
                    0, mat != null ? mat.length : 0);
            }
            return result;

        }
        finally
        {
            {
                // Frees the parser on every exit.
                TElPKCS8PrivateKey[] refArr = new TElPKCS8PrivateKey[1];
                refArr[0] = pkcs8;
                SBUtils.freeAndNil(refArr);
                pkcs8 = refArr[0];
            }
        }
    }
	
	/**
     * Loads the private key from a PKCS8-encoded stream.
     * 
     * @param input The input Stream.
     * @param password The password for the PKCS8 file.
     * @param count The size of the PKCS8 block.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int loadKeyFromStreamPKCS8(
    		java.io.InputStream input, 
                        String password,
                        int count)
    {
        // Java-stream counterpart of the TElStream loader, with the same success-only loading of
        // key material.
        TElPKCS8PrivateKey pkcs8 = new TElPKCS8PrivateKey();
        try
        {
            int result = pkcs8.loadFromStream(input, password, count);
            if (result == 0)
            {
            	byte[] mat = pkcs8.getKeyMaterial();
                loadKeyFromBuffer(mat, 0, mat != null ? mat.length : 0);
            }
            return result;
        }
        finally
        {
            {
                // Frees the parser on every exit.
                TElPKCS8PrivateKey[] refArr = new TElPKCS8PrivateKey[1];
                refArr[0] = pkcs8;
                SBUtils.freeAndNil(refArr);
                pkcs8 = refArr[0];
            }
        }
    }
	
	
	/**
     * Stores the private key in a PKCS8-encoded binary buffer.
     * 
     * @param buffer Receives the buffer that contains the key's binary representation.
     * @param bufferLength Receives the size of the buffer.
     * @param password The password to encrypt the PKCS8 file with.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int saveKeyToBufferPKCS8(
    		byte[][] buffer, 
                                int[] bufferLength, 
                                String password)
    {
        // Exports the raw private key through two calls to saveKeyToBuffer, tags it with the
        // certificate's public key algorithm OID, and serializes it encrypted with password.
        byte[] mat = SBUtils.emptyArray();
        TElPKCS8PrivateKey pkcs8 = new TElPKCS8PrivateKey();
        try
        {
            int res;
            {
                {
                    byte[][] refArr = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr, 0);
                    refArr[0] = mat;
                    int[] refArr2 = new int[1];
                    refArr2[0] = 0;
                    // The first call, with length 0, only learns the size of the raw key; the
                    // second fills an array of that size, which is then trimmed.
                    saveKeyToBuffer(refArr, refArr2);
                    mat = refArr[0];
                    int refObj1 = refArr2[0];
                    mat = (byte[]) system.fpc_setlength_dynarr_generic(mat, new byte[refObj1], false, true);
                    byte[][] refArr3 = new byte[1][];
                    system.fpc_initialize_array_dynarr(refArr3, 0);
                    refArr3[0] = mat;
                    int[] refArr4 = new int[1];
                    refArr4[0] = refObj1;
                    saveKeyToBuffer(refArr3, refArr4);
                    mat = refArr3[0];
                    refObj1 = refArr4[0];
                    mat = (byte[]) system.fpc_setlength_dynarr_generic(mat, new byte[refObj1], false, true);
                }
            }
            // The PKCS#8 algorithm always follows the certificate's public key algorithm
            // identifier rather than anything stored in the key bytes.
            pkcs8.setKeyAlgorithm(getPublicKeyAlgorithmIdentifier().getAlgorithmOID());
            pkcs8.setKeyMaterial(mat);
            {
                int[] refArr6 = new int[1];
                refArr6[0] = bufferLength[0];
                // Writes directly into the caller's buffer[0] from offset 0, with bufferLength
                // carrying the capacity in and the written or needed size out. The wrappers below
                // call it first with length 0 to learn the size; the last argument is false.
                res = pkcs8.saveToBuffer(buffer[0], 0, refArr6, password, false);
                bufferLength[0] = refArr6[0];
            }

            // The raw key copy is released before the serializer's code is returned.
            byte[][] refArr7 = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr7, 0);
            refArr7[0] = mat;
            SBUtils.releaseArray(refArr7);
            mat = refArr7[0];
            return res;
        }
        finally
        {
            {
                // Frees the PKCS#8 object on every exit.
                TElPKCS8PrivateKey[] refArr = new TElPKCS8PrivateKey[1];
                refArr[0] = pkcs8;
                SBUtils.freeAndNil(refArr);
                pkcs8 = refArr[0];
            }
        }
    }
	
	/**
     * Stores the private key in a PKCS8-encoded binary buffer.
     * 
     * @param buffer Receives the buffer that contains the key's binary representation.
     * @param password The password to encrypt the PKCS8 file with.
     *
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int saveKeyToBufferPKCS8(byte[][] buffer, String password)
    {
        // Two-pass sizing: the first call, with a null array and length 0, learns the size, the
        // second fills a fresh array of that size, and the result is trimmed to the final length.
        // Only the second result is returned.
        buffer[0] = null;
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer[0];
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveKeyToBufferPKCS8(refArr, refArr2, password);
        buffer[0] = refArr[0];
        int bufferSize = refArr2[0];
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[bufferSize], false, true);
        int res2 = 0;
        byte[][] refArr3 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr3, 0);
        refArr3[0] = buffer[0];
        int[] refArr4 = new int[1];
        refArr4[0] = bufferSize;
        res2 = saveKeyToBufferPKCS8(refArr3, refArr4, password);
        buffer[0] = refArr3[0];
        bufferSize = refArr4[0];
        buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[bufferSize], false, true);
        return res2;
    }
	
	/**
     * Stores the private key in a PKCS8 stream.
     * 
     * @param stream The stream to store the key in.
     * @param password The password to encrypt the PKCS8 file with.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int saveKeyToStreamPKCS8(
    		TElStream stream, 
                                String password)
    {
        // Encodes through the two-pass buffer method and writes to the stream only on success.
        byte[] buffer = SBUtils.emptyArray();
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer;
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveKeyToBufferPKCS8(refArr, refArr2, password);
        buffer = refArr[0];
        int bufferSize = refArr2[0];
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bufferSize], false, true);
        int resCode = 0;
        {
            byte[][] refArr3 = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr3, 0);
            refArr3[0] = buffer;
            int[] refArr4 = new int[1];
            refArr4[0] = bufferSize;
            resCode = saveKeyToBufferPKCS8(refArr3, refArr4, password);
            buffer = refArr3[0];
            bufferSize = refArr4[0];
        }
        if (resCode == 0)
            stream.write(buffer, 0, bufferSize);
        byte[][] refArr5 = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr5, 0);
        refArr5[0] = buffer;
        // Releases the encoded key buffer whether or not it was written.
        SBUtils.releaseArray(refArr5);
        buffer = refArr5[0];
        return resCode;
    }
	
	/**
     * Stores the private key in a PKCS8 stream.
     * 
     * @param stream The stream to store the key in.
     * @param password The password to encrypt the PKCS8 file with.
     * @return If the function succeeds, the returned value is zero; otherwise, it is a non-zero value.
     */
    public final int saveKeyToStreamPKCS8(
    		java.io.OutputStream stream, 
                                String password)  throws java.io.IOException
    {
        // Same as the TElStream variant, except the bytes pass through byteArrayToJByteArray and
        // stream failures surface as IOException.
        byte[] buffer = new byte[0];
        byte[][] refArr = new byte[1][];
        system.fpc_initialize_array_dynarr(refArr, 0);
        refArr[0] = buffer;
        int[] refArr2 = new int[1];
        refArr2[0] = 0;
        saveKeyToBufferPKCS8(refArr, refArr2, password);
        buffer = refArr[0];
        int bufferSize = refArr2[0];
        buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[bufferSize], false, true);
        int resCode = 0;
        {
            byte[][] refArr3 = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr3, 0);
            refArr3[0] = buffer;
            int[] refArr4 = new int[1];
            refArr4[0] = bufferSize;
            resCode = saveKeyToBufferPKCS8(refArr3, refArr4, password);
            buffer = refArr3[0];
            bufferSize = refArr4[0];
        }
        if (resCode == 0)
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, bufferSize);
        return resCode;
    }
	
	/**
	 *  Returns whether the private key exists and its key material is valid.
	 */
	public final boolean isKeyValid()
	{
		// FKeyMaterial is read only after getPrivateKeyExists returns true; without a private key
		// the answer is false, whatever the key material would report.
		if (!getPrivateKeyExists())
			return false;
		else
			return FKeyMaterial.getValid();
	}	
	
}
