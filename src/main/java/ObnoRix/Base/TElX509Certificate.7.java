/*
 * Adds format detection and format-specific loading and saving to the certificate class. Detectors
 * peek at raw bytes from a file, stream or buffer and return a small format code, and the Auto
 * loaders dispatch on that code to the matching buffer loader. Stream and file overloads all
 * reduce to buffer overloads: they read the data into a temporary array, which is released once
 * the buffer call returns. The MS key blob and PVK savers work in two passes: a first call reports
 * the needed size, the buffer is sized to it, and a second call fills it. Results are integer
 * status codes, and 0 marks success.
 */
package ObnoRix.Base;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject {

    /**
     * Peeks at everything from the current position to the end of the stream without consuming it.
     * The remainder is copied into a buffer, the position is put back, and detection runs on the
     * buffer overload. For example, a stream of length 1000 positioned at 200 reads 800 bytes and
     * is left at 200 again.
     */
    public static int detectCertFileFormat(Class<? extends TElX509Certificate> cl, TElStream stream) {
        byte[] buf = new byte[0];
        int inputPos = 0;
        long filePos = 0L;
        int lng = 0;
        int Result = 0;
        // inputPos is kept to restore the stream afterwards, while filePos gives the number of
        // bytes left to read.
        inputPos = (int) stream.getPosition();
        filePos = stream.getPosition();
        lng = (int) (stream.getLength() - filePos);
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[lng], false, true);
        stream.read(buf, 0, lng);
        // restore the original stream position after peeking at the data
        stream.setPosition(inputPos);
        // Detection runs only after the stream is restored, so a caller can load from the same
        // position next.
        Result = detectCertFileFormat(buf, 0, lng);
        // The one-element array passes the buffer by reference so that releaseArray can clear it;
        // the slot is copied back into buf afterwards.
        byte[][] __dummy0__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy0__, 0);
        __dummy0__[0] = buf;
        SBUtils.releaseArray(__dummy0__);
        buf = __dummy0__[0];
        return Result;
    }

    /**
     * Detects the format from the start of the file. The stream is freed in finally, even if
     * detection throws.
     */
    public static int detectCertFileFormat(String fileName) throws IOException {
        int __result = 0;
        try {
            TElFileStream f = new TElFileStream(fileName, 66);
            try {
                __result = detectCertFileFormat(TElX509Certificate.class, f);
            } finally {
                Object[] __dummy0__ = new Object[1];
                __dummy0__[0] = f;
                SBUtils.freeAndNil(__dummy0__);
                f = (TElFileStream) __dummy0__[0];
            }
        } catch (java.lang.Exception __ex) {
            // Exceptions go to defaultExceptionHandler and are rethrown only when it returns true;
            // otherwise __result is still 0, and 0 is returned as the format code.
            if (SBUtils.defaultExceptionHandler(__ex))
                throw __ex;
        }
        return __result;
    }

    /**
     * Reads the stream into memory via streamToBuffer with a count of 0 and detects on the result;
     * a null buffer is treated as zero length.
     */
    public static int detectCertFileFormat(InputStream stream) {
        byte[] buf = SBUtils.streamToBuffer(stream, 0);
        return detectCertFileFormat(buf, 0, buf != null ? buf.length : 0);
    }

    /**
     * Loads the certificate from a buffer holding a PKCS #7 message, either raw,
     * base64-encoded or PEM-encoded.
     */
    final public int loadFromBufferSPC(byte[] inBuf) {
        // A null buffer is passed on as offset 0 and length 0.
        return loadFromBufferSPC(inBuf, 0, inBuf != null ? inBuf.length : 0);
    }

    /**
     * Loads the certificate from a buffer holding a PKCS #7 message, either raw,
     * base64-encoded or PEM-encoded.
     */
    final public int loadFromBufferSPC(byte[] inBuf, int InOffset, int aInLen) {
        int Result = 0;
        TElPKCS7Message msg = null;
        byte[] buf = new byte[0];
        byte[] pass = new byte[0];
        // inLen starts as the input length. The base64 and PEM branches replace it with the
        // decoded length, and it is then used to trim pass.
        int inLen = aInLen;
        // When the slice starts at 0 and covers the whole array, a clone is taken; otherwise
        // exactly aInLen bytes from InOffset are copied, so later steps work on buf from index 0.
        if ((InOffset == 0) && ((inBuf != null ?
                inBuf.length : 0) <= aInLen))
            buf = SBUtils.cloneArray(inBuf);
        else {
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[aInLen], false, true);
            SBUtils.sbMove(inBuf, InOffset, buf, 0, aInLen);
        }
        // we'll gradually convert this data depending on its type.
        if (SBPEM.isBase64UnicodeSequence(buf, 0, buf != null ? buf.length : 0)) {
            // pass is sized to the input length as an upper bound for the decoded output; the
            // decoder reports the real length through the int slot.
            pass = (byte[]) system.fpc_setlength_dynarr_generic(pass, new byte[aInLen], false, true);
            // if we have base64, just decode it
            byte[][] __dummy1__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy1__, 0);
            __dummy1__[0] = pass;
            int[] __dummy2__ = new int[1];
            __dummy2__[0] = inLen;
            SBEncoding.base64UnicodeDecode(buf, __dummy1__, __dummy2__);
            pass = __dummy1__[0];
            inLen = __dummy2__[0];
        } else if (SBPEM.isBase64Sequence(buf, 0, buf != null ? buf.length : 0)) {
            pass = (byte[]) system.fpc_setlength_dynarr_generic(pass, new byte[aInLen], false, true);
            // if we have base64, just decode it
            byte[][] __dummy3__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy3__, 0);
            __dummy3__[0] = pass;
            int[] __dummy4__ = new int[1];
            __dummy4__[0] = inLen;
            SBEncoding.base64Decode(buf, __dummy3__, __dummy4__);
            pass = __dummy3__[0];
            inLen = __dummy4__[0];
        } else if (SBPEM.isPEMSequence(buf)) {
            // PEM decoding gets an empty pass phrase and a string slot for the header. A nonzero
            // result from decode is returned at once, before any PKCS #7 parsing.
            pass = (byte[]) system.fpc_setlength_dynarr_generic(pass, new byte[aInLen], false, true);

            byte[][] __dummy5__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy5__, 0);
            __dummy5__[0] = pass;
            int[] __dummy6__ = new int[1];
            __dummy6__[0] = inLen;
            String[] __dummy7__ = new String[1];
            system.fpc_initialize_array_unicodestring(__dummy7__, 0);
            __dummy7__[0] = "";
            Result = SBPEM.decode(buf, __dummy5__, "", __dummy6__, __dummy7__);
            pass = __dummy5__[0];
            inLen = __dummy6__[0];
            if (Result != 0)
                return Result;
        } else
            pass = buf;
        // Trims pass to the decoded length. For example, a 1400-byte buffer holding 1400 base64
        // characters decodes to about 1050 bytes, and the unused tail is cut off so the parser
        // sees only message bytes.
        pass = (byte[]) system.fpc_setlength_dynarr_generic(pass, new byte[inLen], false, true);
        // at this point we have PKCS7 in pass
        msg = new TElPKCS7Message();
        try {
            // A 0 from loadFromBuffer is rewritten to 20488. A certificate is taken only when
            // Result is 20488 and the signed data holds at least one certificate; otherwise that
            // code is returned as it stands.
            Result = msg.loadFromBuffer(pass);
            if (Result == 0)
                Result = 20488;

            if ((Result == 20488) && ((msg.getSignedData().getCertificates() != null) && (msg.getSignedData().getCertificates().getCount() >= 1))) {
                // With exactly one certificate, it is cloned into this object and the result
                // becomes 0.
                if (msg.getSignedData().getCertificates().getCount() <= 1)
                {
                    msg.getSignedData().getCertificates().getCertificate(0).clone(this, false);
                    Result = 0;
                }
                else
                {
                    // take the first certificate that is not the issuer of any other one
                    TElCertificateLookup lookup = new TElCertificateLookup(null);
                    try
                    {
                        // For each candidate, its subject name is set as the issuer to search for.
                        // When findFirst returns -1, no certificate in the set names the candidate
                        // as its issuer, so the candidate is the one taken.
                        lookup.setCriteria(1);
                        lookup.setOptions((short) 3);

                        // Certificates are scanned in list order. In a chain where A issues B and
                        // B issues C, A and B are found as issuers and C is chosen. If every
                        // certificate issues another one, nothing is cloned and Result stays
                        // 20488.
                        for (int i = 0; i <= msg.getSignedData().getCertificates().getCount()  - 1; i++)
                        {
                            lookup.getIssuerRDN().assign(msg.getSignedData().getCertificates().getCertificate(i).getSubjectRDN());
                            if (msg.getSignedData().getCertificates().findFirst(lookup) ==  - 1)
                            {
                                msg.getSignedData().getCertificates().getCertificate(i).clone(this, false);
                                Result = 0;
                                break;
                            }
                        }
                    }
                    finally
                    {
                        // The lookup is freed whether or not the scan finishes.
                        Object[] __dummy8__ = new Object[1];
                        __dummy8__[0] = lookup;
                        SBUtils.freeAndNil(__dummy8__);
                        lookup = (TElCertificateLookup) __dummy8__[0];
                    }
                }
            }

        }
        finally
        {
            // The message, the decoded array and the input copy are released in finally, so this
            // happens on success, on an error code and on an exception.
            Object[] __dummy9__ = new Object[1];
            __dummy9__[0] = msg;
            SBUtils.freeAndNil(__dummy9__);
            msg = (TElPKCS7Message) __dummy9__[0];

            byte[][] __dummy11__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy11__, 0);
            __dummy11__[0] = pass;
            SBUtils.releaseArray(__dummy11__);
            pass = __dummy11__[0];

            byte[][] __dummy10__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy10__, 0);
            __dummy10__[0] = buf;
            SBUtils.releaseArray(__dummy10__);
            buf = __dummy10__[0];
        }
        return Result;
    }

    // Proprietary Microsoft key format functions
    // Loads a key from the memory buffer as a Microsoft-formatted public or private
    // key blob.
    final public int loadKeyFromBufferMS(byte[] keyBlob) {
        return loadKeyFromBufferMS(keyBlob, 0, keyBlob != null ? keyBlob.length : 0);
    }

    // Proprietary Microsoft key format functions
    // Loads a key from the memory buffer as a Microsoft-formatted public or private
    // key blob.
    final public int loadKeyFromBufferMS(byte[] keyBlob, int InOffset, int aInLen) {
        // Parses the blob twice. The first parseMSKeyBlob call, with an empty key array, yields
        // the length needed in dataLen. The key array is then sized to it, and the second call
        // fills it and gives the status. Only on status 0 is the trimmed key passed to
        // loadKeyFromBuffer.
        int __result = 0;
        byte[] key = new byte[0];
        byte[] tmp = new byte[0];
        int dataLen = 0;
        int blobType = 0;
        // Copies the requested slice so the parser always sees a blob that starts at index 0.
        tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[aInLen], false, true);
        SBUtils.sbMove(keyBlob, InOffset, tmp, 0, aInLen);
        // this call is needed to get the required key length
        byte[][] __dummy12__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy12__, 0);
        __dummy12__[0] = key;
        int[] __dummy13__ = new int[1];
        __dummy13__[0] = dataLen;
        int[] __dummy14__ = new int[1];
        __dummy14__[0] = blobType;
        SBMSKeyBlob.parseMSKeyBlob(tmp, __dummy12__, __dummy13__, __dummy14__);
        key = __dummy12__[0];
        dataLen = __dummy13__[0];
        blobType = __dummy14__[0];
        // key is grown to the size the first pass reported, for example 596 bytes, before the
        // second pass writes into it.
        key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[dataLen], false, true);
        byte[][] __dummy16__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy16__, 0);
        __dummy16__[0] = key;
        int[] __dummy17__ = new int[1];
        __dummy17__[0] = dataLen;
        int[] __dummy18__ = new int[1];
        __result = SBMSKeyBlob.parseMSKeyBlob(tmp, __dummy16__, __dummy17__, __dummy18__);
        key = __dummy16__[0];
        dataLen = __dummy17__[0];
        blobType = __dummy18__[0];
        // The second pass may report fewer bytes than were reserved, so the key is cut to the
        // actual length before loading.
        key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[dataLen], false, true);
        if (__result == 0)
            loadKeyFromBuffer(key);

        // The key buffer is released after the load attempt, whatever the status.
        byte[][] __dummy21__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy21__, 0);
        __dummy21__[0] = key;
        SBUtils.releaseArray(__dummy21__);
        key = __dummy21__[0];

        return __result;
    }

    // Proprietary Microsoft key format functions
    // Loads a key from the stream as a Microsoft-formatted public or private
    // key blob.
    final public int loadKeyFromStreamMS(TElStream stream, int count) {
        byte[] buf = new byte[0];
        // A count of 0 sizes the buffer from getLength(); any other count reads exactly that many
        // bytes from the current position.
        int lng = count;
        if (lng == 0)
            lng = (int) stream.getLength();

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[lng], false, true);
        stream.read(buf, 0, lng);
        int result = loadKeyFromBufferMS(buf);
        byte[][] __dummy22__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy22__, 0);
        __dummy22__[0] = buf;
        SBUtils.releaseArray(__dummy22__);
        buf = __dummy22__[0];

        return result;
    }

    // Proprietary Microsoft key format functions
    // Loads a key from the stream as a Microsoft-formatted public or private
    // key blob.
    final public int loadKeyFromStreamMS(InputStream stream, int count) {
        // The count is passed straight to streamToBuffer, and the whole resulting buffer goes to
        // the blob loader.
        byte[] buf = SBUtils.streamToBuffer(stream, count);
        return loadKeyFromBufferMS(buf);
    }

    // auto-detection functions
    // loads the certificate from a byte buffer. Can be used for any certificate
    // storage type
    final public int loadFromBufferAuto(byte[] certContent, int Offset, int count, String password) {
        // Code 1 goes to loadFromBuffer, 2 to the PEM loader, 3 to PFX and 4 to the PKCS #7
        // loader. The password reaches only the PEM and PFX loaders. Any other code leaves the
        // initial 20489 as the result.
        int result = 20489;
        // format codes as returned by detectCertFileFormat
        int f = detectCertFileFormat(certContent, Offset, count);
        switch (f) {
            case 1:
                // loadFromBuffer returns no status, so success is recorded only if it returns
                // normally. A handled exception leaves the result at 20489.
                try
                {
                    loadFromBuffer(certContent, Offset, count);
                    result = 0;
                }
                catch (java.lang.Exception __ex)
                {
                    // The handler decides whether the exception escapes; when it returns false,
                    // the failure shows only as the 20489 result.
                    if (SBUtils.defaultExceptionHandler(__ex))
                        throw __ex;
                }

                break;
            case 2:
                result = loadFromBufferPEM(certContent, Offset, count, password);

                break;
            case 3:
                result = loadFromBufferPFX(certContent, Offset, count, password);

                break;
            case 4:
                result = loadFromBufferSPC(certContent, Offset, count);

        }
        return result;
    }

    // auto-detection functions
    // loads the key from a byte buffer. Can be used for any key
    // storage type
    final public int loadKeyFromBufferAuto(byte[] certContent, int Offset, int count, String password) {
        // Codes 1 to 6 map to the raw, PEM, PFX, PVK, NET and PKCS #8 loaders, and any other code
        // leaves 20489. Unlike certificate detection, key detection is given the password. Code 3
        // goes through the certificate loader loadFromBufferPFX.
        int result = 20489;
        // format codes as returned by detectKeyFileFormat
        int f = detectKeyFileFormat(certContent, Offset, count, password);
        switch (f) {
            case 1:
                try
                {
                    // As in loadFromBufferAuto, a thrown error that the handler does not rethrow
                    // leaves 20489.
                    loadKeyFromBuffer(certContent, Offset, count);
                    result = 0;
                }
                catch (java.lang.Exception __ex)
                {
                    if (SBUtils.defaultExceptionHandler(__ex))
                        throw __ex;
                }

                break;
            case 2:
                result = loadKeyFromBufferPEM(certContent, Offset, count, password);

                break;
            case 3:
                result = loadFromBufferPFX(certContent, Offset, count, password);

                break;
            case 4:
                result = loadKeyFromBufferPVK(certContent, Offset, count, password);

                break;
            case 5:
                result = loadKeyFromBufferNET(certContent, Offset, count, password);

                break;
            case 6:
                result = loadKeyFromBufferPKCS8(certContent, Offset, count, password);
                break;
        }
        return result;
    }

    // auto-detection functions
    // loads the certificate from a stream. Can be used for stream containing any certificate
    // storage type
    final public int loadFromStreamAuto(TElStream stream, String password, int count) {
        byte[] buf = new byte[0];
        int lng = 0;
        int result = 0;
        // count caps the read at the bytes left after the current position, and 0 means read all
        // of them. For example, length 5000, position 1000 and count 8000 read min(8000, 4000) =
        // 4000 bytes.
        if (count != 0)
        {
            lng = (int) SBUtils.min(count, stream.getLength()  - stream.getPosition());
        }
        else
            lng = (int) (stream.getLength()  - stream.getPosition());

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[lng], false, true);
        // The stream is left after the bytes read; unlike detectCertFileFormat, this method does
        // not rewind it.
        stream.read(buf, 0, buf != null ? buf.length : 0);
        result = loadFromBufferAuto(buf, 0, buf != null ? buf.length : 0, password);
        byte[][] __dummy23__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy23__, 0);
        __dummy23__[0] = buf;
        SBUtils.releaseArray(__dummy23__);
        buf = __dummy23__[0];

        return result;
    }

    // auto-detection functions
    // loads the certificate from a stream. Can be used for stream containing any certificate
    // storage type
    final public int loadFromStreamAuto(InputStream stream, String password, int count) {
        // A null buffer from streamToBuffer is passed on as length 0.
        byte[] buf = SBUtils.streamToBuffer(stream, count);
        return loadFromBufferAuto(buf, 0, buf != null ? buf.length : 0, password);
    }

    // loads the key from a stream. Can be used for stream containing any key
    // storage type
    final public int loadKeyFromStreamAuto(TElStream stream, String password, int count) {
        byte[] buf = new byte[0];
        int result = 0;
        int lng = 0;
        // Uses the same read window as loadFromStreamAuto, but the bytes go to the key dispatcher.
        if (count != 0)
        {
            lng = (int) SBUtils.min(count, stream.getLength()  - stream.getPosition());
        }
        else
            lng = (int) (stream.getLength()  - stream.getPosition());

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[lng], false, true);
        stream.read(buf, 0, buf != null ? buf.length : 0);
        result = loadKeyFromBufferAuto(buf, 0, buf != null ? buf.length : 0, password);
        byte[][] __dummy24__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy24__, 0);
        __dummy24__[0] = buf;
        SBUtils.releaseArray(__dummy24__);
        buf = __dummy24__[0];

        return result;
    }

    // loads the key from a stream. Can be used for stream containing any key
    // storage type
    final public int loadKeyFromStreamAuto(InputStream stream, String password, int count) {
        // A null buffer from streamToBuffer is passed on as length 0.
        byte[] buf = SBUtils.streamToBuffer(stream, count);
        return loadKeyFromBufferAuto(buf, 0, buf != null ? buf.length : 0, password);
    }

    // loads the certificate from a file. Can be used for file containing any certificate
    // storage type
    final public int loadFromFileAuto(String path, String password) throws IOException {
        // Loads from the start of the file with no count limit. The stream is freed in finally
        // after the return value is computed, and also when loading throws.
        TElFileStream stream = new TElFileStream(path, 66);
        try
        {
            return loadFromStreamAuto(stream, password, 0);
        }
        finally
        {
            Object[] __dummy25__ = new Object[1];
            __dummy25__[0] = stream;
            SBUtils.freeAndNil(__dummy25__);
            stream = (TElFileStream) __dummy25__[0];
        }
    }

    // loads the key from a file. Can be used for file containing any key
    // storage type
    final public int loadKeyFromFileAuto(String path, String password) throws IOException {
        // Same as loadFromFileAuto, but through the key dispatcher.
        TElFileStream stream = new TElFileStream(path, 66);
        try
        {
            return loadKeyFromStreamAuto(stream, password, 0);
        }
        finally
        {
            Object[] __dummy26__ = new Object[1];
            __dummy26__[0] = stream;
            SBUtils.freeAndNil(__dummy26__);
            stream = (TElFileStream) __dummy26__[0];
        }
    }

    final public int saveKeyToBufferMS(byte[][] keyBlob) {
        int __result;
        // keyBlob[0] is cleared before the call and then receives whatever the two-argument
        // overload writes; only the status is returned.
        keyBlob[0] = null;
        int[] len = new int[1];
        // A capacity of -1 is below any reported length, so a failed write returns 8452 rather
        // than 8450.
        len[0] =  - 1;
        __result = saveKeyToBufferMS(keyBlob, len);
        return __result;
    }

    /**
     * saveKeyToBuffer gives the key bytes, and writeMSKeyBlob wraps them with blob type 1 when
     * getPublicKeyAlgorithm() is 0 and type 2 when it is 4. Any other algorithm returns 8454, and
     * a failing saveKeyToBuffer returns 8453.
     */
    final public int saveKeyToBufferMS(byte[][] keyBlob, int[] aLen) {
        byte[] blob = new byte[0];
        // len keeps the caller's capacity, so it can be compared with the length writeMSKeyBlob
        // reports after a failed write.
        int len = aLen[0];
        try
        {
            byte[][] __dummy27__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy27__, 0);
            __dummy27__[0] = blob;
            if (saveKeyToBuffer(__dummy27__) == false) {
                blob = __dummy27__[0];
                return 8453;
            }
            blob = __dummy27__[0];
            if (getPublicKeyAlgorithm() == 0) {
                byte[][] __dummy28__ = new byte[1][];
                system.fpc_initialize_array_dynarr(__dummy28__, 0);
                __dummy28__[0] = keyBlob[0];
                int[] __dummy29__ = new int[1];
                __dummy29__[0] = aLen[0];
                if (!SBMSKeyBlob.writeMSKeyBlob(blob, __dummy28__, __dummy29__, (byte) 1)) {
                    keyBlob[0] = __dummy28__[0];
                    aLen[0] = __dummy29__[0];
                    // A failed write that reports a length no larger than the caller's capacity
                    // returns 8450, and a larger one returns 8452. For example, with capacity 0
                    // and 596 bytes needed, the result is 8452 with aLen[0] set to 596, which
                    // callers read as the size to allocate.
                    if (aLen[0] <= len) return 8450;
                    else return 8452;
                } else {
                    keyBlob[0] = __dummy28__[0];
                    aLen[0] = __dummy29__[0];
                }
            } else if (getPublicKeyAlgorithm() == 4) {
                byte[][] __dummy30__ = new byte[1][];
                system.fpc_initialize_array_dynarr(__dummy30__, 0);
                __dummy30__[0] = keyBlob[0];
                int[] __dummy31__ = new int[1];
                __dummy31__[0] = aLen[0];
                if (!SBMSKeyBlob.writeMSKeyBlob(blob, __dummy30__, __dummy31__, (byte) 2)) {
                    keyBlob[0] = __dummy30__[0];
                    aLen[0] = __dummy31__[0];
                    // Same capacity comparison as the type 1 branch.
                    if (aLen[0] <= len) return 8450;
                    else return 8452;
                } else {
                    keyBlob[0] = __dummy30__[0];
                    aLen[0] = __dummy31__[0];
                }
            } else return 8454;
            return 0;
        }
        finally
        {
            // blob holds the raw key bytes and is released on every return path, including the
            // early error codes.
            byte[][] __dummy32__ = new byte[1][];
            system.fpc_initialize_array_dynarr(__dummy32__, 0);
            __dummy32__[0] = blob;
            SBUtils.releaseArray(__dummy32__);
            blob = __dummy32__[0];

        }
    }

    /**
     * The buffer is sized from the length reported by the first call, and the second call writes
     * the blob. Bytes reach the stream only if that second call returns 0, and its status is
     * returned either way.
     */
    final public int saveKeyToStreamMS(TElStream stream) {
        byte[] buf = new byte[0];
        int len = 0;
        int aLen = 0;
        // the first call only reports the required buffer size
        byte[][] __dummy33__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy33__, 0);
        __dummy33__[0] = buf;
        int[] __dummy34__ = new int[1];
        __dummy34__[0] = aLen;
        saveKeyToBufferMS(__dummy33__, __dummy34__);
        buf = __dummy33__[0];
        aLen = __dummy34__[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[aLen], false, true);
        byte[][] __dummy35__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy35__, 0);
        __dummy35__[0] = buf;
        // len starts at the allocated size, so the second call sees enough capacity; afterwards it
        // holds the length actually written, which bounds the stream write.
        len = aLen;
        int[] __lenRef__ = new int[1];
        __lenRef__[0] = len;
        int __result = saveKeyToBufferMS(__dummy35__, __lenRef__);
        buf = __dummy35__[0];
        len = __lenRef__[0];

        if (__result == 0)
            stream.write(buf, 0, len);

        // The buffer is released after the write attempt, whatever the status.
        byte[][] __dummy36__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy36__, 0);
        __dummy36__[0] = buf;
        SBUtils.releaseArray(__dummy36__);
        buf = __dummy36__[0];

        return __result;
    }

    /**
     * Same two passes as the TElStream overload. The buffer goes through byteArrayToJByteArray
     * before the write, and an IOException from the stream propagates to the caller.
     */
    final public int saveKeyToStreamMS(OutputStream stream) throws IOException {
        byte[] buf = new byte[0];
        int len = 0;
        int aLen = 0;
        // the first call only reports the required buffer size
        byte[][] __dummy37__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy37__, 0);
        __dummy37__[0] = buf;
        int[] __dummy38__ = new int[1];
        __dummy38__[0] = aLen;
        saveKeyToBufferMS(__dummy37__, __dummy38__);
        buf = __dummy37__[0];
        aLen = __dummy38__[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[aLen], false, true);
        byte[][] __dummy39__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy39__, 0);
        __dummy39__[0] = buf;
        len = aLen;
        int[] __lenRef__ = new int[1];
        __lenRef__[0] = len;
        int __result = saveKeyToBufferMS(__dummy39__, __lenRef__);
        buf = __dummy39__[0];
        len = __lenRef__[0];

        if (__result == 0)
            stream.write(SBUtils.byteArrayToJByteArray(buf), 0, len);
        return __result;
    }

    /**
     * Same sizing protocol using saveKeyToBufferPVK. Both calls get the same password and encrypt
     * flag, so the size from the first pass fits the output the second pass writes.
     */
    final public int saveKeyToStreamPVK(TElStream stream, String password, boolean encrypt) {
        byte[] buf = new byte[0];
        int len = 0;
        int aLen = 0;
        // the first call only reports the required buffer size
        byte[][] __dummy40__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy40__, 0);
        __dummy40__[0] = buf;
        int[] __dummy41__ = new int[1];
        __dummy41__[0] = aLen;
        saveKeyToBufferPVK(__dummy40__, __dummy41__, password, encrypt);
        buf = __dummy40__[0];
        aLen = __dummy41__[0];

        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[aLen], false, true);
        byte[][] __dummy42__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy42__, 0);
        __dummy42__[0] = buf;
        // len carries the allocated capacity into the second call and comes back as the number of
        // bytes to write.
        len = aLen;
        int[] __lenRef__ = new int[1];
        __lenRef__[0] = len;
        int __result = saveKeyToBufferPVK(__dummy42__, __lenRef__, password, encrypt);
        buf = __dummy42__[0];
        len = __lenRef__[0];

        if (__result == 0) {
            stream.write(buf, 0, len);
        }

        byte[][] __dummy43__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy43__, 0);
        __dummy43__[0] = buf;
        SBUtils.releaseArray(__dummy43__);
        buf = __dummy43__[0];

        return __result;
    }

    /**
     * Mirrors the TElStream PVK overload, converting the buffer before writing it to the
     * OutputStream.
     */
    final public int saveKeyToStreamPVK(OutputStream stream, String password, boolean encrypt) throws IOException {
        byte[] buf = new byte[0];
        int len = 0;
        int aLen = 0;
        // the first call only reports the required buffer size
        byte[][] __dummy44__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy44__, 0);
        __dummy44__[0] = buf;
        int[] __dummy45__ = new int[1];
        __dummy45__[0] = aLen;
        saveKeyToBufferPVK(__dummy44__, __dummy45__, password, encrypt);
        buf = __dummy44__[0];
        aLen = __dummy45__[0];
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[aLen], false, true);
        byte[][] __dummy46__ = new byte[1][];
        system.fpc_initialize_array_dynarr(__dummy46__, 0);
        __dummy46__[0] = buf;
        len = aLen;
        int[] __lenRef__ = new int[1];
        __lenRef__[0] = len;
        int __result = saveKeyToBufferPVK(__dummy46__, __lenRef__, password, encrypt);
        buf = __dummy46__[0];
        len = __lenRef__[0];

        if (__result == 0)
            stream.write(SBUtils.byteArrayToJByteArray(buf), 0, len);
        return __result;
    }

}
