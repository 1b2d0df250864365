/*
 * Serializes and loads an X.509 certificate and its key material, handling raw, Base64 and PEM
 * input. The writers make two passes. A first call with a zero size learns how many bytes are
 * needed, the buffer is grown, and a second call fills it before the bytes go to a stream. The
 * readers pull bytes from a stream into a buffer and hand them to the buffer loaders, which detect
 * the encoding, decode, and pass the result to the shared FKeyMaterial. Every key operation does
 * nothing when FKeyMaterial is null, and the PEM loaders return integer codes where 0 means
 * success.
 */
package ObnoRix.Base;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject {
    /**
     * Key material that all key save and load methods read and write; when it is null the key
     * methods leave buffers and sizes untouched and saveKeyToBuffer returns false.
     */
    protected TElPublicKeyMaterial FKeyMaterial;
    /**
     * When true, a failure loading a private key found next to a PEM certificate is returned in
     * place of the certificate result; when false that failure is dropped.
     */
    protected boolean FReportErrorOnPartialLoad;

    /**
     * Writes the certificate bytes to a Java output stream; both the size-query pass and the fill
     * pass go through saveToBuffer, and only the count reported by the second pass is written, so
     * spare trailing bytes never reach the stream.
     */
    public final void saveToStream(OutputStream Stream) throws IOException {
        byte[] data, buffer;

        buffer = new byte[0];
        byte[][] arglocal_data = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_data, 0);
        arglocal_data[0] = buffer;
        // first call only queries the required size
        int[] TempSize = {0};
        saveToBuffer(arglocal_data, TempSize);
        buffer = arglocal_data[0];
        int Size = TempSize[0];

        // Grows the buffer to the queried size so the fill pass has room for the whole encoding.
        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[Size], false, true);
        byte[][] arglocal_buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_buffer, 0);
        arglocal_buffer[0] = buffer;
        int[] TempSize_1 = {Size};
        saveToBuffer(arglocal_buffer, TempSize_1);
        data = arglocal_buffer[0];
        // Converts to the Java byte representation expected by OutputStream, then writes exactly
        // TempSize_1[0] bytes.
        Stream.write(SBUtils.byteArrayToJByteArray(data), 0, TempSize_1[0]);
    }

    /**
     * Same two-pass save as the OutputStream overload, but for the library's own stream type,
     * which takes the byte array directly without conversion.
     */
    public final void saveToStream(TElStream Stream) {
        byte[] buffer, data;

        buffer = new byte[0];
        byte[][] arglocal_data = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_data, 0);
        arglocal_data[0] = buffer;
        // first call only queries the required size
        int[] TempSize = {0};
        saveToBuffer(arglocal_data, TempSize);
        buffer = arglocal_data[0];
        int Size = TempSize[0];

        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[Size], false, true);
        byte[][] arglocal_buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_buffer, 0);
        arglocal_buffer[0] = buffer;
        int[] TempSize_1 = {Size};
        saveToBuffer(arglocal_buffer, TempSize_1);
        data = arglocal_buffer[0];
        Stream.write(data, 0, TempSize_1[0]);
    }

    /**
     * Starts from a null buffer and uses the auto-size mode, so the caller receives an array sized
     * to the key; returns the success flag of the two-argument form.
     */
    public final boolean saveKeyToBuffer(byte[][] Buffer) {
        Buffer[0] = null;
        byte[][] arglocal_Buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_Buffer, 0);
        arglocal_Buffer[0] = Buffer[0];
        // -1 lets the buffer be sized automatically
        int[] TempSize = {-1};
        boolean SaveKeyToBufferResult = saveKeyToBuffer(arglocal_Buffer, TempSize);
        Buffer[0] = arglocal_Buffer[0];
        return SaveKeyToBufferResult;
    }

    /**
     * Saves the secret key into buffer[0] and reports its length in size[0]. A size of -1 lets the
     * method allocate; any other value is taken as the capacity the caller already has. A
     * shortfall returns false with size[0] set to the needed length, so the caller can grow the
     * buffer and retry.
     */
    public final boolean saveKeyToBuffer(byte[][] buffer, int[] size) {
        boolean Result = false;
        TSBInteger Tmp = new TSBInteger();
        byte[] Key;

        Key = new byte[0];
        try {
            if (FKeyMaterial != null) {
                // Auto-size mode: the first saveSecret with Tmp 0 only measures, the buffer is
                // grown, the second call fills it, and the final resize trims it to the reported
                // length. This path keeps whatever store format the key material already has.
                if (size[0] == -1) {
                    TSBInteger.assign(0).fpcDeepCopy(Tmp);
                    FKeyMaterial.saveSecret(buffer[0], 0, Tmp);
                    buffer[0] = 
                        (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[TSBInteger.assign(Tmp)], false, true);
                    FKeyMaterial.saveSecret(buffer[0], 0, Tmp);
                    buffer[0] = 
                        (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[TSBInteger.assign(Tmp)], false, true);
                    size[0] = TSBInteger.assign(Tmp);
                    Result = true;
                } else {
                    TSBInteger.assign(0).fpcDeepCopy(Tmp);
                    // The caller-capacity path forces the raw store format before measuring, so
                    // the length compared below is that of the raw encoding.
                    FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
                    
                    // Measures into the empty Key array. For example, a 600-byte secret with
                    // size[0] 0 gives Tmp 600, fails the check, and returns false with size[0] set
                    // to 600.
                    FKeyMaterial.saveSecret(Key, 0, Tmp);
                    if (!TSBInteger.lower_or_equal(Tmp, size[0])) {
                        Result = false;
                    } else {
                        FKeyMaterial.saveSecret(buffer[0], 0, Tmp);
                        Result = true;
                    }
                    // Size is updated on both outcomes, which is what lets the stream savers use a
                    // first call with size 0 as a pure size query.
                    size[0] = TSBInteger.assign(Tmp);
                }
            }
        } catch (Exception OuterE) {
            // The shared handler decides whether to rethrow; if it does not, the method returns
            // whatever Result held when the exception occurred, which is false unless success was
            // already recorded.
            if (SBUtils.defaultExceptionHandler(OuterE))
                throw OuterE;
        }
        return Result;
    }

    /**
     * Two-pass key writer: the first saveKeyToBuffer call with size 0 fails by design but reports
     * the needed length, and the second call fills a buffer of that length before the bytes are
     * written to the Java stream.
     */
    public final void saveKeyToStream(OutputStream stream) throws IOException {
        byte[] data, buffer;

        buffer = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
        byte[][] arglocal_data = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_data, 0);
        arglocal_data[0] = buffer;
        // first call only queries the required size
        int[] TempSize = {0};
        saveKeyToBuffer(arglocal_data, TempSize);
        buffer = arglocal_data[0];
        int Size = TempSize[0];

        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[Size], false, true);
        byte[][] arglocal_buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_buffer, 0);
        arglocal_buffer[0] = buffer;
        int[] TempSize_1 = {Size};
        saveKeyToBuffer(arglocal_buffer, TempSize_1);
        data = arglocal_buffer[0];
        stream.write(SBUtils.byteArrayToJByteArray(data), 0, TempSize_1[0]);
        byte[][] arglocal_data_1 = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_data_1, 0);
        arglocal_data_1[0] = data;
        // Runs only after the write, since the stream needs the key bytes until then.
        SBUtils.releaseArray(arglocal_data_1);
        data = arglocal_data_1[0];
    }

    /**
     * Same two-pass key save as the OutputStream overload, written to the library stream type
     * without byte conversion.
     */
    public final void saveKeyToStream(TElStream Stream) {
        byte[] buffer, data;

        buffer = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
        byte[][] arglocal_data = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_data, 0);
        arglocal_data[0] = buffer;
        // first call only queries the required size
        int[] TempSize = {0};
        saveKeyToBuffer(arglocal_data, TempSize);
        buffer = arglocal_data[0];
        int Size = TempSize[0];

        buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[Size], false, true);
        byte[][] arglocal_buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(arglocal_buffer, 0);
        arglocal_buffer[0] = buffer;
        int[] TempSize_1 = {Size};
        saveKeyToBuffer(arglocal_buffer, TempSize_1);
        data = arglocal_buffer[0];
        Stream.write(data, 0, TempSize_1[0]);
    }

    /**
     * Loads the whole array; a null Buffer becomes length 0, which clears the key and loads
     * nothing.
     */
    public final void loadKeyFromBuffer(byte[] Buffer) {
        loadKeyFromBuffer(Buffer, 0, Buffer != null ? Buffer.length : 0);
    }

    /**
     * Clears the current secret first, so a zero Len leaves the key material empty rather than
     * unchanged. Input may be Base64 in a wide-character encoding, plain Base64, or raw bytes;
     * whichever is detected is decoded and loaded with the decoded length.
     */
    public final void loadKeyFromBuffer(byte[] Buffer, int Offset, int Len) {
        byte[] data, tmp, decoded;

        tmp = new byte[0];
        byte[] copy = new byte[0];
        if (FKeyMaterial != null) {
            FKeyMaterial.clearSecret();
            if (Len != 0) {
                // Takes a full clone when the range starts at 0 and covers the whole array;
                // otherwise it copies just Len bytes from Offset, so Offset 4 with Len 100 copies
                // bytes 4 to 103.
                if ((Offset == 0) && ((Buffer != null ? Buffer.length : 0) <= Len)) {
                    data = SBUtils.cloneArray(Buffer);
                } else {
                    data = (byte[])system.fpc_setlength_dynarr_generic(copy, new byte[Len], false, true);
                    SBUtils.sbMove(Buffer, Offset, data, 0, Len);
                }
                // The wide-character Base64 test runs before the plain one, so input that passes
                // both is decoded as wide characters.
                if (SBPEM.isBase64UnicodeSequence(data, 0, data != null ? data.length : 0)) {
                    // A Len-byte output is enough because Base64 decoding never yields more bytes
                    // than its input; TempSize carries the capacity in and the decoded length out.
                    tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[Len], false, true);
                    byte[][] arglocal_tmp = new byte[1][];
                    system.fpc_initialize_array_dynarr(arglocal_tmp, 0);
                    arglocal_tmp[0] = tmp;
                    int[] TempSize = {Len};
                    SBEncoding.base64UnicodeDecode(data, arglocal_tmp, TempSize);
                    decoded = arglocal_tmp[0];
                    Len = TempSize[0];
                } else {
                    if (SBPEM.isBase64Sequence(data, 0, data != null ? data.length : 0)) {
                        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[Len], false, true);
                        byte[][] arglocal_tmp_1 = new byte[1][];
                        system.fpc_initialize_array_dynarr(arglocal_tmp_1, 0);
                        arglocal_tmp_1[0] = tmp;
                        int[] TempSize_1 = {Len};
                        SBEncoding.base64Decode(data, arglocal_tmp_1, TempSize_1);
                        decoded = arglocal_tmp_1[0];
                        Len = TempSize_1[0];
                    } else {
                        // When the input is not Base64, the copied bytes are loaded as they are
                        // with the original Len.
                        decoded = data;
                    }
                }
                FKeyMaterial.loadSecret(decoded, 0, Len);
                byte[][] arglocal_data_2 = new byte[1][];
                system.fpc_initialize_array_dynarr(arglocal_data_2, 0);
                arglocal_data_2[0] = decoded;
                // Both the decoded bytes and the working copy are released once loading is done.
                SBUtils.releaseArray(arglocal_data_2);
                decoded = arglocal_data_2[0];
                byte[][] arglocal_data_3 = new byte[1][];
                system.fpc_initialize_array_dynarr(arglocal_data_3, 0);
                arglocal_data_3[0] = data;
                SBUtils.releaseArray(arglocal_data_3);
                data = arglocal_data_3[0];
            }
        }
    }

    /**
     * Reads up to Len bytes from the current position, or everything remaining when Len is 0, and
     * loads them as a key. For example, stream length 100, position 40 and Len 100 give FLen 60.
     * When nothing remains, the existing key is left as is, whereas loadKeyFromBuffer with empty
     * input clears it.
     */
    public final void loadKeyFromStream(TElStream Stream, int Len) {
        int FLen;
        byte[] data;

        data = new byte[0];
        if (Len != 0) {
            long position = Stream.getPosition();
            FLen = (int)SBUtils.min(Len, Stream.getLength() - position);
        } else {
            long position = Stream.getPosition();
            FLen = (int)(Stream.getLength() - position);
        }
        if (FLen > 0) {
            data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[FLen], false, true);
            try {
                Stream.read(data, 0, FLen);
                loadKeyFromBuffer(data);
            } finally {
                byte[][] arglocal_data = new byte[1][];
                system.fpc_initialize_array_dynarr(arglocal_data, 0);
                arglocal_data[0] = data;
                SBUtils.releaseArray(arglocal_data);
                data = arglocal_data[0];

            }
        }
    }

    /**
     * Collects the stream into a buffer with streamToBuffer, passing Len, and loads it through the
     * same encoding detection as loadKeyFromBuffer.
     */
    public final void loadKeyFromStream(InputStream stream, int Len) {
        loadKeyFromBuffer(SBUtils.streamToBuffer(stream, Len));
    }

    /**
     * Decodes the attribute value once, then stores it in the TName field whose OID constant
     * matches; unknown OIDs are ignored, and a repeated OID overwrites the earlier value.
     */
    protected final void addFieldByOID(TName name, byte[] oid, byte elemtag, byte[] oiddata) {
        String T;

        // Masking with 0xff turns the signed tag byte into its unsigned value, so tags from 0x80
        // upward do not become negative.
        T = SBASN1Tree.asn1ReadString(oiddata, elemtag & 0xff);
        if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME)))
        name.CommonName = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY)))
        name.Country = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY)))
        name.Locality = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE)))
        name.StateOrProvince = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION)))
        name.Organization = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT)))
        name.OrganizationUnit = T;
        else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL)))
        name.EMailAddress = T;
    }

    /**
     * Whole-array form; a null Buffer gives size 0, which returns the bad-format code.
     */
    public final int loadFromBufferPEM(byte[] Buffer, String Passphrase) {
        return loadFromBufferPEM(Buffer, 0, Buffer != null ? Buffer.length : 0, Passphrase);
    }

    /**
     * Finds the certificate block, decodes it with SBPEM.decode, loads it with loadFromBuffer, and
     * then looks for one private key block in the same text. Returns the decode result, or the key
     * result when key loading fails and FReportErrorOnPartialLoad is set. A size of 0 or less, or
     * missing markers, give 7425.
     */
    public final int loadFromBufferPEM(byte[] buffer, int offset, int size, String passphrase) {
        byte[] F, Cert, Key;

        final int ERROR_CERT_LOAD_PEM_BAD_FORMAT;
        ERROR_CERT_LOAD_PEM_BAD_FORMAT = 7425;
        int Result = ERROR_CERT_LOAD_PEM_BAD_FORMAT;
        int StartPos;
        int EndPos;
        int BufferLen;
        Key = new byte[0];
        if (size > 0) {
            F = SBStrUtils.sbCopy(buffer, offset, size);
            // The plain certificate markers are tried first; the X509 variant is used only when
            // those are absent or out of order.
            StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_BEGIN_LINE), F, 0);
            EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_END_LINE), F, 0);
            BufferLen = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATE_END_LINE);
            if ((StartPos < 0) || (EndPos < 0) || (StartPos > EndPos)) {
                StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_BEGIN_LINE), F, 0);
                EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_END_LINE), F, 0);
                BufferLen = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATEX509_END_LINE);
                if ((StartPos < 0) || (EndPos < 0) || (StartPos > EndPos)) {
                    return Result;
                }
            }
            // Slices from the begin marker through the end of the end marker. For example,
            // StartPos 10, EndPos 500 and a 25-byte end marker give 515 bytes covering positions
            // 10 to 524.
            Cert = SBStrUtils.sbCopy(F, StartPos, BufferLen + (EndPos - StartPos));
            int CertLen = Cert != null ? Cert.length : 0;
            // The output is sized to the PEM text length because decoded DER is smaller than its
            // Base64 form; TempSize passes this capacity in.
            Key = (byte[])system.fpc_setlength_dynarr_generic(Key, new byte[CertLen], false, true);
            byte[][] arglocal_Key = new byte[1][];
            system.fpc_initialize_array_dynarr(arglocal_Key, 0);
            arglocal_Key[0] = Key;
            int[] TempSize = {CertLen};
            String[] arglocal_data = new String[1];
            system.fpc_initialize_array_unicodestring(arglocal_data, 0);
            arglocal_data[0] = "";
            int DecodeResult = SBPEM.decode(Cert, arglocal_Key, passphrase, TempSize, arglocal_data);
            Key = arglocal_Key[0];

            if (DecodeResult == 0) {
                loadFromBuffer(Key);
                // a private key may follow the certificate in the same buffer
                StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_BEGIN_LINE), F, 0);
                EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE), F, 0);
                if ((StartPos >= 0) && (EndPos >= 0) && (StartPos < EndPos)) {
                    // The copy starts at the begin marker; loadKeyFromBufferPEM then finds the
                    // block boundaries itself.
                    Result = loadKeyFromBufferPEM(SBStrUtils.sbCopy(F, StartPos, EndPos + SBUtils.constLength(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE)), passphrase);
                    if ((Result != 0) && FReportErrorOnPartialLoad)
                    return Result;
                } else {
                    StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_BEGIN_LINE), F, 0);
                    EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE), F, 0);
                    if ((StartPos >= 0) && (EndPos >= 0) && (StartPos < EndPos)) {
                        Result = loadKeyFromBufferPEM(SBStrUtils.sbCopy(F, StartPos, EndPos + SBUtils.constLength(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE)), passphrase);
                        if ((Result != 0) && FReportErrorOnPartialLoad)
                        return Result;
                    } else {
                        StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_BEGIN_LINE), F, 0);
                        EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE), F, 0);
                        if ((StartPos >= 0) && (EndPos >= 0) && (StartPos < EndPos)) {
                            Result = loadKeyFromBufferPEM(SBStrUtils.sbCopy(F, StartPos, EndPos + SBUtils.constLength(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE)), passphrase);
                            if ((Result != 0) && FReportErrorOnPartialLoad)
                            return Result;
                        } else {
                            StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE), F, 0);
                            EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE), F, 0);
                            if ((StartPos >= 0) && (EndPos >= 0) && (StartPos < EndPos)) {
                                Result = loadKeyFromBufferPEM(SBStrUtils.sbCopy(F, StartPos, EndPos + SBUtils.constLength(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE)), passphrase);
                                if ((Result != 0) && FReportErrorOnPartialLoad) {
                                    return Result;
                                }
                            } else {
                                StartPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE), F, 0);
                                EndPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_END_LINE), F, 0);
                                if ((StartPos >= 0) && (EndPos >= 0) && (StartPos < EndPos)) {
                                    Result = loadKeyFromBufferPEM(SBStrUtils.sbCopy(F, StartPos, EndPos + SBUtils.constLength(SBX509Ext.PEM_PRIVATE_KEY_END_LINE)), passphrase);
                                    if ((Result != 0) && FReportErrorOnPartialLoad) {
                                        return Result;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached whenever no early return fires, so a key failure without
            // FReportErrorOnPartialLoad is discarded and the certificate decode result is
            // returned.
            Result = DecodeResult;
        }
        return Result;
    }

    public final int loadFromStreamPEM(InputStream Stream, String Passphrase, int Count) {
        return loadFromBufferPEM(SBUtils.streamToBuffer(Stream, Count), Passphrase);
    }

    /**
     * Reads Count bytes from the current position, or the rest of the stream when Count is 0, and
     * parses them as PEM. For example, length 2000, position 500 and Count 0 give FRead 1500.
     */
    public final int loadFromStreamPEM(TElStream Stream, String Passphrase, int Count) {
        byte[] Buffer;
        int FRead;

        Buffer = new byte[0];
        if (Count != 0) {
            long position = Stream.getPosition();
            FRead = (int)SBUtils.min(Count, Stream.getLength() - position);
        } else {
            long position = Stream.getPosition();
            FRead = (int)(Stream.getLength() - position);
        }
        
        Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[FRead], false, true);
        Stream.read(Buffer, 0, FRead);
        try {
            return loadFromBufferPEM(Buffer, Passphrase);
        } finally {
            byte[][] arglocal_Buffer = new byte[1][];
            system.fpc_initialize_array_dynarr(arglocal_Buffer, 0);
            arglocal_Buffer[0] = Buffer;
            SBUtils.releaseArray(arglocal_Buffer);
            Buffer = arglocal_Buffer[0];

        }
    }

    /**
     * Whole-array form; a null buffer gives length 0 and so the code 7427.
     */
    public final int loadKeyFromBufferPEM(byte[] buffer, String passphrase) {
        return loadKeyFromBufferPEM(buffer, 0, buffer != null ? buffer.length : 0, passphrase);
    }

    /**
     * Extracts the first PEM block, decodes it with the passphrase, and loads the result into
     * FKeyMaterial. Returns 7427 for empty input, 7425 when the markers are not found, the
     * SBPEM.decode code when decoding fails, 7426 when the key material rejects the data, and 0
     * otherwise, including when there is no key material or the key is empty.
     */
    public final int loadKeyFromBufferPEM(byte[] data, int dataOffset, int dataLen, String passphrase) {
        byte[] fdata, asnkey, pem;

        final int ERROR_CERT_LOAD_PEM_BAD_FORMAT;
        ERROR_CERT_LOAD_PEM_BAD_FORMAT = 7425;
        int result;
        int dataPos;
        int dataSize;
        if (dataLen != 0) {
            result = ERROR_CERT_LOAD_PEM_BAD_FORMAT;
            SBUtils.emptyArray();
            fdata = SBStrUtils.sbCopy(data, dataOffset, dataLen);
            dataPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.BeginLineByteArray), fdata, 0);
            // The end of the header line is looked for as LF first and then CR, so both
            // line-ending styles are found.
            dataSize = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray), fdata, 0);
            if (dataSize < 0) {
                dataSize = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CREndLineByteArray), fdata, 0);
            }
            if ((dataPos >= 0) && (dataSize >= 0)) {
                // The closing dashes are searched from just past the header line end, so the
                // dashes of the begin line itself are skipped.
                dataSize = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), fdata, dataSize + SBUtils.constLength(SBConstants.LFEndLineByteArray));
                if (dataSize >= 0) {
                    // The block runs from dataPos through the end of the closing dashes. For
                    // example, dataPos 5 with closing dashes found at 905 gives 900 bytes plus the
                    // dash length.
                    pem = SBStrUtils.sbCopy(fdata, dataPos, dataSize + SBUtils.constLength(SBConstants.FiveDashesByteArray) - dataPos);
                    byte[][] arglocal_fdata = new byte[1][];
                    system.fpc_initialize_array_dynarr(arglocal_fdata, 0);
                    arglocal_fdata[0] = fdata;
                    SBUtils.releaseArray(arglocal_fdata);
                    fdata = arglocal_fdata[0];

                    if ((pem != null ? pem.length : 0) != 0) {
                        // Sized to the full input length, which is more than the decoded key
                        // needs; TempSize returns the real length.
                        asnkey = (byte[])system.fpc_setlength_dynarr_generic(fdata, new byte[dataLen], false, true);
                        String arglocal_data = SBStrUtils.EmptyString;
                        byte[][] arglocal_asnkey = new byte[1][];
                        system.fpc_initialize_array_dynarr(arglocal_asnkey, 0);
                        arglocal_asnkey[0] = asnkey;
                        int[] TempSize = {dataLen};
                        String[] arglocal_data_1 = new String[1];
                        system.fpc_initialize_array_unicodestring(arglocal_data_1, 0);
                        arglocal_data_1[0] = arglocal_data;
                        result = SBPEM.decode(pem, arglocal_asnkey, passphrase, TempSize, arglocal_data_1);
                        asnkey = arglocal_asnkey[0];
                        int KeySize = TempSize[0];

                        if (result == 0) {
                            // Trims the decoded key to its reported length.
                            asnkey = (byte[])system.fpc_setlength_dynarr_generic(asnkey, new byte[KeySize], false, true);
                            // With no key material or an empty key, nothing is loaded and the
                            // method still returns 0.
                            if ((FKeyMaterial != null) && (KeySize != 0)) {
                                FKeyMaterial.clearSecret();
                                try {
                                    // RSA and DSA key material get the passphrase before loading;
                                    // other key kinds load without it.
                                    if (FKeyMaterial instanceof TElRSAKeyMaterial)
                                    ((TElRSAKeyMaterial)FKeyMaterial).setPassphrase(passphrase);
                                    else if (FKeyMaterial instanceof TElDSAKeyMaterial)
                                    ((TElDSAKeyMaterial)FKeyMaterial).setPassphrase(passphrase);
                                    FKeyMaterial.loadSecret(asnkey, 0, KeySize);
                                } catch (Exception Ee) {
                                    // Exceptions the shared handler does not rethrow become code
                                    // 7426.
                                    if (SBUtils.defaultExceptionHandler(Ee))
                                        throw Ee;
                                    result = 7426;
                                }
                                // The decoded key is released on both success and failure.
                                byte[][] arglocal_asnkey_1 = new byte[1][];
                                system.fpc_initialize_array_dynarr(arglocal_asnkey_1, 0);
                                arglocal_asnkey_1[0] = asnkey;
                                SBUtils.releaseArray(arglocal_asnkey_1);
                                asnkey = arglocal_asnkey_1[0];
                            }
                        }
                    }
                }
            }
        } else {
            result = 7427;
        }
        return result;
    }
}
