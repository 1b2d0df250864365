/*
 * Converts keys between a little-endian binary key-blob layout and DER-encoded keys. Every blob
 * starts with an 8-byte header: a type byte, version 2, two zero bytes and a 32-bit algorithm id
 * read little-endian. parsePublicKeyStruc checks this header and the writers emit it. RSA and DSS
 * bodies then carry a 12- or 8-byte magic-and-length header and fixed-width little-endian numbers,
 * while GOST keys carry a 98-byte DER structure around a wrapped key. parseMSKeyBlob dispatches on
 * type and algorithm id to rebuild big-endian values for encodeRSAPublicKey, SBRSA, dss2PrivateKey
 * or the GOST unwrap, and the write methods go the other way. Each writer, and the copy and GOST
 * parse paths, writes back the needed size when a buffer is too small, so callers call once to
 * size and again to fill; the only shared state is two static 32-byte arrays used as
 * key-encryption keys on the GOST path.
 */
package ObnoRix.Base;

import org.freepascal.rtl.ShortstringClass;
import org.freepascal.rtl.system;

final public class SBMSKeyBlob
{
    /**
     * Blob type byte 1. parsePublicKeyStruc accepts it alongside types 6, 7 and 8, and
     * parseMSKeyBlob returns the payload of such a blob unchanged.
     */
    final static byte MS_SIMPLEKEYBLOB = 1;
    
    /**
     * Version byte that every writer puts at header offset 1 and that parsePublicKeyStruc
     * requires; any other value yields SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION.
     */
    final static byte MS_VERSION = 2;
    final static byte MS_CP_VERSION = 0x20;

    /**
     * Header type bytes: 6 marks a public blob (RSA1 or DSS1 body), 7 a private one (RSA2, DSS2 or
     * the GOST body), and 8 a plaintext blob whose payload parseMSKeyBlob copies out as is.
     */
    final static byte MS_PUBLICKEYBLOB      = 6;
    final static byte MS_PRIVATEKEYBLOB     = 7;
    final static byte MS_PLAINTEXTKEYBLOB   = 8;

    /**
     * Caller-facing selectors for writeMSKeyBlob, writeMSPublicKeyBlob and estimateBlobSize; they
     * are not written into the header type byte.
     */
    public final static byte SB_KEY_BLOB_RSA = 1;
    public final static byte SB_KEY_BLOB_DSS = 2;

    /**
     * Status codes returned by the int-valued parse and write helpers, where 0 means success.
     */
    public final static int SB_MSKEYBLOB_ERROR_UNSUPPORTED_BLOB_TYPE = 8449;
    public final static int SB_MSKEYBLOB_ERROR_INVALID_FORMAT = 8450;
    public final static int SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION = 8451;
    public final static int SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL = 8452;
    public final static int SB_MSKEYBLOB_ERROR_NO_PRIVATE_KEY = 8453;
    public final static int SB_MSKEYBLOB_ERROR_UNSUPPORTED_ALGORITHM = 8454;

    /**
     * Key-encryption keys for the GOST path: writeCPGOSTPrivateKey copies the first into its kek
     * buffer before wrapping, and parseMSKeyBlob copies the second before unwrapping, each as
     * exactly 32 bytes, so both arrays must stay at least that long.
     */
    static byte[] writeCpKekPassword = new byte[32];
    static byte[] parseKekPassword = new byte[32];

    static
    {
        system.fpc_tcon_byte_array_from_string("", writeCpKekPassword, 0, 32);
        system.fpc_tcon_byte_array_from_string("", parseKekPassword, 0, 32);
    }

    /**
     * Reads the 8-byte header at offset: type byte, version byte, two reserved bytes, then a
     * little-endian 32-bit algorithm id. Both outputs are zeroed first, so after an early error
     * they hold 0, except that bType is already set when the version or reserved bytes fail. Needs
     * 8 readable bytes; parseMSKeyBlob checks the blob length before calling.
     */
    static final int parsePublicKeyStruc(byte[] data, int offset, int[] bType, int[] aiKeyAlg)
    {
        int Result = 0;
        bType[0] = 0;
        aiKeyAlg[0] = 0;

        int u8bType;
        u8bType = ((int)(data[offset]) & 0xff);

        // only simple, public, private and plaintext blobs are accepted
        if ((u8bType != 1))
        {
            // Subtracting 6 and flipping the sign bit turns the test into an unsigned comparison
            // with 3, so only types 6, 7 and 8 pass: type 9 gives 3 and is rejected, and type 5
            // gives -1, which is huge when unsigned and is rejected too.
            u8bType = (u8bType - 6);
            if ((u8bType ^ 0x80000000) >= -2147483645)
            {
                return SB_MSKEYBLOB_ERROR_UNSUPPORTED_BLOB_TYPE;
            }
        }

        // bType is stored before the version check, so a caller sees the type even when the header
        // fails later.
        bType[0] = ((int)(data[offset]) & 0xff);
        offset++;
                        
        if (((int)(data[offset]) & 0xff) != MS_VERSION)
        {
            Result = SB_MSKEYBLOB_ERROR_UNSUPPORTED_VERSION;
            return Result;
        }
        offset++;
        
        // Both reserved bytes must be zero; OR-ing them tests the pair at once.
        if ((((int)(data[offset]) & 0xff) | ((int)(data[offset + 1]) & 0xff)) != 0)
        {
            Result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
            return Result;
        }
        offset+=2;
        
        // Assembled little-endian: the header bytes 00 A4 00 00 that writeMSKeyBlob writes for RSA
        // yield 0xA400.
        aiKeyAlg[0] = (((int)(data[offset]) & 0xff) | (((int)(data[offset + 1]) & 0xff) << 8) | (((int)(data[offset + 2]) & 0xff) << 16) | (((int)(data[offset + 3]) & 0xff) << 24));
        return Result;
    }

    /**
     * Reads the 12-byte RSA header after the blob header: a 4-byte magic, the key length in bits
     * and the public exponent, each little-endian. The magic must agree with blobType, so a public
     * blob carrying the private magic, or any other pairing, returns INVALID_FORMAT with both
     * outputs left at 0.
     */
    static final int parseRSAPUBKEY(byte[] data, int offset, int blobType, int[] bitLen, int[] pubExponent)
    {
        int Result = 0;
        bitLen[0] = 0;
        pubExponent[0] = 0;

        int lstRSA = ((((int)(data[offset + 2]) & 0xff) << 16) | (((int)(data[offset + 3]) & 0xff) << 24) | (((int)(data[offset + 1]) & 0xff) << 8) | ((int)(data[offset]) & 0xff));
        // "RSA1" for public blobs, "RSA2" for private blobs
        if ((((lstRSA == 0x31415352) && (blobType == MS_PUBLICKEYBLOB)) || ((lstRSA == 0x32415352) && (blobType == MS_PRIVATEKEYBLOB))))
        {
            offset += 4;
            
            // Bit length, e.g. bytes 00 04 00 00 give 1024, from which parseMSKeyBlob derives 128
            // modulus bytes.
            bitLen[0] = ((((int)(data[offset + 2]) & 0xff) << 16) | (((int)(data[offset + 3]) & 0xff) << 24) | (((int)(data[offset + 1]) & 0xff) << 8) | ((int)(data[offset]) & 0xff));
            offset += 4;

            pubExponent[0] = (((int)(data[offset]) & 0xff) | (((int)(data[offset + 1]) & 0xff) << 8) | (((int)(data[offset + 2]) & 0xff) << 16) | (((int)(data[offset + 3]) & 0xff) << 24));
        }
        else
        {
            Result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
        }
        return Result;
    }

    /**
     * Inverse of parseRSAPUBKEY: writes magic, bitLen and pubExp little-endian at
     * buffer[0][offset]. size[0] is the space available on entry and 12 on return once the size
     * check runs. With fewer than 12 bytes nothing is written and BUFFER_TOO_SMALL reports that 12
     * are needed. An unknown blobType returns INVALID_FORMAT before anything is written and leaves
     * size[0] as passed.
     */
    static final int writeRSAPUBKEY(int blobType, int bitLen, int pubExp, byte[][] buffer, int offset, int[] size)
    {
        int Result = 0;
        if (size[0] >= 12)
        {
            int lstRSA;
            switch (blobType)
            {
                case MS_PUBLICKEYBLOB:
                    lstRSA = 0x31415352; // "RSA1"
                break;

                case MS_PRIVATEKEYBLOB:
                    lstRSA = 0x32415352; // "RSA2"
                break;

                default:
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
                
            }

            // Each 32-bit value goes out lowest byte first, e.g. pubExp 65537 (0x00010001) becomes
            // 01 00 01 00.
            buffer[0][offset] = (byte)((int)(lstRSA & 0xff) & 0xff);
            buffer[0][offset + 1] = (byte)((int)((lstRSA >>> 8) & 0xff) & 0xff);
            buffer[0][offset + 2] = (byte)((int)((lstRSA >>> 16) & 0xff) & 0xff);
            buffer[0][offset + 3] = (byte)((int)(lstRSA >>> 24) & 0xff);
            offset += 4;

            buffer[0][offset] = (byte)((int)(bitLen & 0xff) & 0xff);
            buffer[0][offset + 1] = (byte)((int)((bitLen >>> 8) & 0xff) & 0xff);
            buffer[0][offset + 2] = (byte)((int)((bitLen >>> 16) & 0xff) & 0xff);
            buffer[0][offset + 3] = (byte)((int)(bitLen >>> 24) & 0xff);
            offset += 4;

            buffer[0][offset] = (byte)((int)(pubExp & 0xff) & 0xff);
            buffer[0][offset + 1] = (byte)((int)((pubExp >>> 8) & 0xff) & 0xff);
            buffer[0][offset + 2] = (byte)((int)((pubExp >>> 16) & 0xff) & 0xff);
            buffer[0][offset + 3] = (byte)((int)(pubExp >>> 24) & 0xff);

            size[0] = 12;
        }
        else
        {
            size[0] = 12;
            Result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
        }
        return Result;
    }

    /**
     * Reads a DSS magic and the little-endian bit length of p. Unlike the RSA reader it accepts
     * either magic whatever the blob type; on any other magic bitLen stays 0 and INVALID_FORMAT is
     * returned.
     */
    static final int parseDSSPUBKEY(byte[] data, int offset, int[] bitLen)
    {
        int Result = 0;
        bitLen[0] = 0;

        int ldss = ((((int)(data[offset + 2]) & 0xff) << 16) | (((int)(data[offset + 3]) & 0xff) << 24) | (((int)(data[offset + 1]) & 0xff) << 8) | ((int)(data[offset]) & 0xff));
        // "DSS1" or "DSS2"
        if ((ldss == 0x31535344) || (ldss == 0x32535344))
        {
            offset += 4;
            bitLen[0] = ((((int)(data[offset]) & 0xff) | (((int)(data[offset + 1]) & 0xff) << 8) | (((int)(data[offset + 2]) & 0xff) << 16) | (((int)(data[offset + 3]) & 0xff) << 24)));
        }
        else
        {
            Result = SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
        }
        return Result;
    }

    /**
    Encodes RSA public key.
    */
    static final boolean encodeRSAPublicKey(byte[] modulus, byte[] exp, byte[][] buffer, int[] size)
    {
        byte[] enc = new byte[0];
        try
        {
            int lMod = modulus != null ? modulus.length : 0;
            int lExp = exp != null ? exp.length : 0;

            // Builds a DER SEQUENCE (tag 48) holding two INTEGERs (tag 2), modulus then exponent,
            // from big-endian magnitudes, then serialises it with saveToBuffer. Its in/out buffer
            // and size are passed back to the caller together with its boolean result, which
            // parseMSKeyBlob maps to 0 or BUFFER_TOO_SMALL.
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            try
            {
                tag.setTagId((byte)48);
                TElASN1SimpleTag simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));

                simple.setTagId((byte)2);

                int offset = 0;
                // A DER INTEGER is two's complement, so a magnitude whose top bit is set gets a
                // leading zero byte to stay positive: a 128-byte modulus starting 0xC3 becomes 129
                // bytes written from offset 1, while one starting 0x5A stays at 128.
                if (((int)(modulus[0]) & 0xff) < 0x80)
                {
                    enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[lMod], false, true);
                    offset = 0;
                }
                else
                {
                    enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[lMod + 1], false, true);
                    
                    enc[0] = 0;
                    offset = 1;
                }

                // Copies enc.length - offset bytes, the whole magnitude, after the optional pad
                // byte.
                SBUtils.sbMove(modulus, 0, enc, offset, (enc != null ? enc.length : 0) - offset);
                // setContent receives a clone because enc is reused for the exponent and handed to
                // releaseArray at the end.
                simple.setContent(SBUtils.cloneArray(enc));

                simple = (TElASN1SimpleTag)tag.getField(tag.addField(false));

                simple.setTagId((byte)2);
                if (((int)(exp[0]) & 0xff) < 0x80)
                {
                    enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[lExp], false, true);
                    offset = 0;
                }
                else
                {
                    enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[lExp + 1], false, true);
                    
                    enc[0] = 0;
                    offset = 1;
                }
                enc = (byte[])system.fpc_setlength_dynarr_generic(enc, new byte[lExp], false, true);
                
                SBUtils.sbMove(exp, 0, enc, offset, (enc != null ? enc.length : 0) - offset);
                simple.setContent(SBUtils.cloneArray(enc));

                byte[][] ref_0 = { buffer[0] };
                int[] ref_1 = { size[0] };
                boolean tmpSB_1 = tag.saveToBuffer(ref_0, ref_1);
                buffer[0] = ref_0[0];
                size[0] = ref_1[0];
                return tmpSB_1;
            }
            finally
            {
                // The tag tree is freed whether saving succeeded or threw.
                Object[] ref__2 = { tag };
                SBUtils.freeAndNil(ref__2);
                tag = (TElASN1ConstrainedTag)ref__2[0];
            }
        }
        finally
        {
            byte[][] ref_ = {enc};
            SBUtils.releaseArray(ref_);
            enc = ref_[0];
        }
        
    }

    /**
     * Builds a DER DSA private key from the little-endian body of a private DSS blob starting at
     * offs: p (len bytes), q (20), g (len) and x (20), each reversed into big-endian. The blob
     * holds no y, so y is recomputed as g^x mod p. Returns 0 only when the final
     * SBDSA.encodePrivateKey succeeds, otherwise BUFFER_TOO_SMALL with blob and blobSize as that
     * call left them. The caller must ensure 2*len + 40 bytes are readable from offs.
     */
    static final int dss2PrivateKey(byte[] key, int offs, int len, 
        byte[][] blob, int[] blobSize)
    {
        int Result = 0;
        byte[] p = new byte[0];
        byte[] q = new byte[0];
        byte[] g = new byte[0];
        byte[] x = new byte[0];
        byte[] y = new byte[0];
        
        int offset = offs;
        try
        {
            // Read p
            p = (byte[])system.fpc_setlength_dynarr_generic(p, new byte[len], false, true);
            // Filling from the last index reverses byte order: the first blob byte, the least
            // significant, lands in p[len-1].
            for (int i = len - 1; i >= 0; i--)
            {
                p[i] = ((byte)((int)(key[offset]) & 0xff));
                offset++;
            }

            // Read q
            q = (byte[])system.fpc_setlength_dynarr_generic(q, new byte[20], false, true);
            for (int i = 20 - 1; i >= 0; i--)
            {
                q[i] = ((byte)((int)(key[offset]) & 0xff));
                offset++;
            }

            // Read g
            g = (byte[])system.fpc_setlength_dynarr_generic(g, new byte[len], false, true);
            for (int i = len - 1; i >= 0; i--)
                g[i] = ((byte)((int)(key[offset++]) & 0xff));

            // Read x
            x = (byte[])system.fpc_setlength_dynarr_generic(x, new byte[20], false, true);
            for (int i = 20 - 1; i >= 0; i--)
                x[i] = ((byte)((int)(key[offset++]) & 0xff));

            // generate y
            y = (byte[])system.fpc_setlength_dynarr_generic(y, new byte[(g != null ? g.length : 0) + 4], false, true);
            byte[][] ref_0 = { blob[0] };
            int[] ref_1 = { blobSize[0] };
            boolean tmpSB_1 = SBDSA.encodePrivateKey(p, q, g, y, x, ref_0, ref_1);
            blob[0] = ref_0[0];
            blobSize[0] = ref_1[0];
            Result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
            if (tmpSB_1)
            {
                TLInt a = null;
                TLInt b = null;
                TLInt c = null;
                TLInt d = null;

                TLInt[] ref_2 = { a };
                SBMath.lCreate(ref_2);
                a = ref_2[0];
                TLInt[] ref_3 = { b };
                SBMath.lCreate(ref_3);
                b = ref_3[0];
                TLInt[] ref_4 = { c };
                SBMath.lCreate(ref_4);
                c = ref_4[0];
                TLInt[] ref_5 = { d };
                SBMath.lCreate(ref_5);
                d = ref_5[0];

                // x is loaded as a big integer from a fixed 20 bytes, g and p from len bytes each.
                TLInt[] ref_6 = { a };
                SBUtils.pointerToLInt(ref_6, x, 20);
                a = ref_6[0];

                TLInt[] ref_7 = { b };
                SBUtils.pointerToLInt(ref_7, g, len);
                b = ref_7[0];

                TLInt[] ref_8 = { c };
                SBUtils.pointerToLInt(ref_8, p, len);
                c = ref_8[0];

                // y = g ^ x mod p
                TLInt[] ref_9 = { d };
                SBMath.lmModPower(b, a, c, ref_9, new TSBMathProgressFunc(), null, false);
                d = ref_9[0];
                // y is sized at four bytes per unit of d.Length before lIntToPointer writes the
                // result into it.
                y = (byte[])system.fpc_setlength_dynarr_generic(y, new byte[d.Length << 2], false, true);

                byte[][] ref_10 = { y };
                SBUtils.lIntToPointer(d, ref_10);
                y = ref_10[0];

                TLInt[] ref_11 = { a };
                SBMath.lDestroy(ref_11);
                a = ref_11[0];
                TLInt[] ref_12 = { b };
                SBMath.lDestroy(ref_12);
                b = ref_12[0];
                TLInt[] ref_13 = { c };
                SBMath.lDestroy(ref_13);
                c = ref_13[0];
                TLInt[] ref_14 = { d };
                SBMath.lDestroy(ref_14);
                d = ref_14[0];
                // retry now with all params
                byte[][] ref_15 = { blob[0] };
                int[] ref_16 = { blobSize[0] };
                if (SBDSA.encodePrivateKey(p, q, g, y, x, ref_15, ref_16))
                {
                    Result = 0;
                }
                blob[0] = ref_15[0];
                blobSize[0] = ref_16[0];
            }
        }
        finally
        {
            // All five component arrays are released on every exit, including when reading past
            // the end of key throws.
            byte[][] ref_17 = {p};
            SBUtils.releaseArray(ref_17);
            p = ref_17[0];
            
            byte[][] ref_18 = {q};
            SBUtils.releaseArray(ref_18);
            q = ref_18[0];
            
            byte[][] ref_19 = {g};
            SBUtils.releaseArray(ref_19);
            g = ref_19[0];
            
            byte[][] ref_20 = {x};
            SBUtils.releaseArray(ref_20);
            x = ref_20[0];
            
            byte[][] ref_21 = {y};
            SBUtils.releaseArray(ref_21);
            y = ref_21[0];
        }
        
        return Result;
    }

    /**
     * Returns the buffer size writeMSKeyBlob demands, read from the DER key: for RSA a single
     * SEQUENCE of exactly 9 fields sized from field 1, the modulus; for DSS exactly 6 fields sized
     * from field 1, p. A key of any other shape throws EElMSKeyBlobError, which writeMSKeyBlob
     * catches. Any other blobType returns 0.
     */
    static final int estimateBlobSize(byte[] blob, byte blobType)
    {
        int Result = 0;
        switch (blobType & 0xff)
        {
            case SB_KEY_BLOB_RSA:
            {
                // estimate blob size for RSA key.
                TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                try 
                {
                    if (!tag.loadFromBuffer(blob))
                        throw new EElMSKeyBlobError("");

                    if (tag.getCount() != 1 || !tag.getField(0).getIsConstrained())
                        throw new EElMSKeyBlobError("");

                    if (((TElASN1ConstrainedTag)tag.getField(0)).getCount() != 9)
                        throw new EElMSKeyBlobError("");

                    byte[] lstR = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(1)).getContent();
                    int lMod = (lstR != null ? lstR.length : 0);
                    // The exact need is 8 + 12 + 4.5 modulus lengths; 5 lengths + 16 is larger,
                    // e.g. a 129-byte DER modulus with sign byte gives 661 while a 1024-bit key
                    // needs 596.
                    Result = (lMod * 5) + 16;
                }
                finally
                {
                    Object[] ref_ = { tag };
                    SBUtils.freeAndNil(ref_);
                    tag = (TElASN1ConstrainedTag)ref_[0];
                }
                
                break;
            }
            case SB_KEY_BLOB_DSS:
            {
                TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                try 
                {
                    if (!tag.loadFromBuffer(blob))
                        throw new EElMSKeyBlobError("");

                    if (tag.getCount() != 1 || !tag.getField(0).getIsConstrained())
                        throw new EElMSKeyBlobError("");

                    if (((TElASN1ConstrainedTag)tag.getField(0)).getCount() != 6)
                        throw new EElMSKeyBlobError("");

                    byte[] intField = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(1)).getContent();
                    int lMod = (intField != null ? intField.length : 0);
                    // The DSS writer uses 80 + 2*|p| bytes (header 8, magic and bit length 8, p, q
                    // 20, g, x 20, counter 4, seed 20); this gives 16 more, e.g. 354 for a
                    // 129-byte DER p against 336 needed for 128 bytes.
                    Result = 96 + (lMod << 1);
                }
                finally 
                {
                    Object[] ref_ = { tag };
                    SBUtils.freeAndNil(ref_);
                    tag = (TElASN1ConstrainedTag)ref_[0];
                }
            }
            break;
        }

        return Result;
    }

    /**
     * Writes the DSS2 body at blob[0][offset] from a DER DSA private key and returns the number of
     * bytes written, or -1 when decoding fails or any component is empty. SBDSA.decodePrivateKey
     * runs twice, first with zero sizes to learn each length, then into arrays of those lengths. y
     * is decoded but not written; dss2PrivateKey recomputes it on reading. blob must already be
     * large enough, as writeMSKeyBlob ensures via estimateBlobSize.
     */
    static final int writeDSSPrivateKey(byte[] rawKey, byte[][] blob, int offset)
    {
        int Result = -1;
        byte[] p = new byte[0];
        byte[] q = new byte[0];
        byte[] g = new byte[0];
        byte[] y = new byte[0];
        byte[] x = new byte[0];
        try
        {
            int pKey = offset;

            // the first call only returns the component sizes
            byte[][] ref_0 = { p };
            int[] ref_1 = { 0 };
            
            byte[][] ref_2 = { q };
            int[] ref_3 = { 0 };
            
            byte[][] ref_4 = { g };
            int[] ref_5 = { 0 };
            
            byte[][] ref_6 = { y };
            int[] ref_7 = { 0 };
            
            byte[][] ref_8 = { x };
            int[] ref_9 = { 0 };
            SBDSA.decodePrivateKey(rawKey, ref_0, ref_1, ref_2, ref_3, ref_4, ref_5, ref_6, ref_7, 
                ref_8, ref_9);
            p = ref_0[0];
            int lp = ref_1[0];
            q = ref_2[0];
            int lq = ref_3[0];
            g = ref_4[0];
            int lg = ref_5[0];
            y = ref_6[0];
            int ly = ref_7[0];
            x = ref_8[0];
            int lx = ref_9[0];
            
            // p,  q,  g,  y,  x.
            if ((lp > 0) && (lq > 0) && (lg > 0) && (lx > 0) && (ly > 0))
            {
                p = (byte[])system.fpc_setlength_dynarr_generic(p, new byte[lp], false, true);
                q = (byte[])system.fpc_setlength_dynarr_generic(q, new byte[lq], false, true);

                g = (byte[])system.fpc_setlength_dynarr_generic(g, new byte[lg], false, true);
                y = (byte[])system.fpc_setlength_dynarr_generic(y, new byte[ly], false, true);

                x = (byte[])system.fpc_setlength_dynarr_generic(x, new byte[lx], false, true);
                
                byte[][] ref_10 = { p };
                int[] ref_11 = { lp };
                
                byte[][] ref_12 = { q };
                int[] ref_13 = { lq };
                
                byte[][] ref_14 = { g };
                int[] ref_15 = { lg };
                
                byte[][] ref_16 = { y };
                int[] ref_17 = { ly };
                
                byte[][] ref_18 = { x };
                int[] ref_19 = { lx };
                boolean tmpSB_1 = SBDSA.decodePrivateKey(rawKey, ref_10, ref_11, ref_12, ref_13, ref_14, ref_15, ref_16, ref_17, ref_18, ref_19);
                p = ref_10[0];
                lp = ref_11[0];
                q = ref_12[0];
                lq = ref_13[0];
                g = ref_14[0];
                lg = ref_15[0];
                y = ref_16[0];
                x = ref_18[0];
                lx = ref_19[0];
                if (tmpSB_1)
                {
                    // Each array is cut to the length the second decode reported.
                    p = (byte[])system.fpc_setlength_dynarr_generic(p, new byte[lp], false, true);
                    q = (byte[])system.fpc_setlength_dynarr_generic(q, new byte[lq], false, true);
                    g = (byte[])system.fpc_setlength_dynarr_generic(g, new byte[lg], false, true);
                    x = (byte[])system.fpc_setlength_dynarr_generic(x, new byte[lx], false, true);

                    // strip leading zero bytes
                    while (((int)(p[0]) & 0xff) == 0)
                        p = SBStrUtils.copy(p, 1, p != null ? p.length : 0);
                    // q and x keep at least 20 bytes and g at least the length of p, since
                    // dss2PrivateKey reads exactly 20 bytes for q and x and |p| bytes for g; p
                    // itself is stripped fully so its length sets the bit length.
                    while ((((int)(q[0]) & 0xff) == 0) && ((q != null ? q.length : 0) > 20))
                        q = SBStrUtils.copy(q, 1, q != null ? q.length : 0);
                    while ((((int)(g[0]) & 0xff) == 0) && ((g != null ? g.length : 0) > (p != null ? p.length : 0)))
                        g = SBStrUtils.copy(g, 1, g != null ? g.length : 0);
                    while ((((int)(x[0]) & 0xff) == 0) && ((x != null ? x.length : 0) > 20))
                        x = SBStrUtils.copy(x, 1, x != null ? x.length : 0);

                    lp = (p != null ? p.length : 0);
                    lq = (q != null ? q.length : 0);
                    lg = (g != null ? g.length : 0);
                    lx = (x != null ? x.length : 0);

                    // "DSS2"
                    blob[0][pKey] = 68;
                    blob[0][pKey + 1] = 83;
                    blob[0][pKey + 2] = 83;
                    blob[0][pKey + 3] = 50;
                    pKey += 4;

                    // Bitlen
                    blob[0][pKey] = ((byte)(lp << 3));
                    blob[0][pKey + 1] = ((byte)((lp << 3) >>> 8));
                    blob[0][pKey + 2] = ((byte)((lp << 3) >>> 16));
                    blob[0][pKey + 3] = ((byte)((lp << 3) >>> 24));
                    pKey += 4;

                    // Write p, q, g and x in little endian
                    int i;
                    // Each do-while runs i from 0 to j = length - 1 and copies from the end of the
                    // big-endian array, so the component goes out least significant byte first; an
                    // empty component skips the loop.
                    int j = lp - 1;
                    if (j >= 0)
                    {
                        i = -1;
                        do
                        {
                            i++;
                            blob[0][pKey + i] = ((byte)((int)(p[lp - i - 1]) & 0xff));
                        }
                        while (!(j <= i));
                    }
                    pKey += lp;

                    j = lq - 1;
                    if (j >= 0)
                    {
                        i = -1;
                        do
                        {
                            i++;
                            blob[0][pKey + i] = ((byte)((int)(q[lq - i - 1]) & 0xff));
                        }
                        while (!(j <= i));
                    }
                    pKey += lq;

                    j = lg - 1;
                    if (j >= 0)
                    {
                        i = -1;
                        do
                        {
                            i++;
                            blob[0][pKey + i] = ((byte)((int)(g[lg - i - 1]) & 0xff));
                        }
                        while (!(j <= i));
                    }
                    pKey += lg;

                    j = lx - 1;
                    if (j >= 0)
                    {
                        i = -1;
                        do
                        {
                            i++;
                            blob[0][pKey + i] = ((byte)((int)(x[lx - i - 1]) & 0xff));
                        }
                        while (!(j <= i));
                    }
                    pKey += lx;

                    // pad x to 20 bytes
                    j = 19 - lx;
                    if (j >= 0)
                    {
                        i = -1;
                        do
                        {
                            i++;
                            blob[0][pKey + i] = 0;
                        }
                        while (!(j <= i));
                    }
                    pKey += (20 - lx);

                    // counter of 0xFFFFFFFF followed by 20 random bytes
                    i = -1;
                    do
                    {
                        i++;
                        blob[0][pKey + i] = (byte)0xff;
                    }
                    while (i < 3);
                    pKey += 4;

                    i = -1;
                    do
                    {
                        i++;
                        blob[0][pKey + i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
                    }
                    while (i < 19);

                    // pKey stops before the 20 seed bytes, hence the +20: lp = 128, lq = lx = 20
                    // gives 4 + 4 + 128 + 20 + 128 + 20 + 4 + 20 = 328.
                    Result = pKey + 20 - offset;
                }
            }
        }
        finally
        {
            byte[][] ref_29 = {p};
            SBUtils.releaseArray(ref_29);
            p = ref_29[0];
            
            byte[][] ref_30 = {q};
            SBUtils.releaseArray(ref_30);
            q = ref_30[0];
            
            byte[][] ref_31 = {g};
            SBUtils.releaseArray(ref_31);
            g = ref_31[0];
            
            byte[][] ref_32 = {y};
            SBUtils.releaseArray(ref_32);
            y = ref_32[0];
            
            byte[][] ref_33 = {x};
            SBUtils.releaseArray(ref_33);
            x = ref_33[0];
        }

        return Result;
    }

    /**
    Writes RSA private key. Warning: there's no check that key is
    actually RSA.
    */
    static final int writeRSAPrivateKey(byte[] rawKey, byte[][] blob, int offset)
    {
        int Result = -1;
        byte[] mod = SBUtils.emptyArray();
        byte[] aux = SBUtils.emptyArray();
        byte[] tmp = SBUtils.emptyArray();

        try
        {
            TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
            try
            {
                // Needs one top-level SEQUENCE with at least 9 fields, of which fields 1 to 8 are
                // read as modulus, public exponent, private exponent, prime1, prime2, exponent1,
                // exponent2 and coefficient. On any failure Result stays -1, which writeMSKeyBlob
                // treats as failure.
                if (tag.loadFromBuffer(rawKey) && tag.getCount() == 1 && tag.getField(0).getIsConstrained() && (((TElASN1ConstrainedTag)tag.getField(0)).getCount() >= 9))
                {
                    // (i++) < 8 compares before incrementing, so the body sees i = 0 through 8 and
                    // rejects a key in which any of the first nine fields is constructed.
                    int i = -1;
                    while ((i++) < 8)
                    {
                        if (((TElASN1ConstrainedTag)tag.getField(0)).getField(i).getIsConstrained())
                            return Result;
                    }

                    int j;
                    int lAux;
                    int pKey = offset;
                    mod = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(1)).getContent();
                    int l = 0;
                    // Leading zero bytes, such as the DER sign byte, are skipped so the bit length
                    // reflects the magnitude: 129 content bytes starting 00 leave 128 bytes and
                    // bitLen 1024.
                    while ((((mod != null ? mod.length : 0) - 1) >= l) && ((int)(mod[l]) & 0xff) == 0)
                    {
                        l++;
                    }

                    mod = SBUtils.cloneArray(mod, l, (mod != null ? mod.length : 0) - l);

                    int bitLen = ((mod != null ? mod.length : 0) << 3);

                    // "RSA2"
                    blob[0][pKey] = 82;
                    blob[0][pKey + 1] = 83;
                    blob[0][pKey + 2] = 65;
                    blob[0][pKey + 3] = 50;

                    // Write modulus length
                    blob[0][pKey + 4] = ((byte)(bitLen & 0xff));
                    blob[0][pKey + 5] = ((byte)(bitLen >>> 8 & 0xff));
                    blob[0][pKey + 6] = ((byte)(bitLen >>> 16 & 0xff));
                    blob[0][pKey + 7] = ((byte)(bitLen >>> 24 & 0xff));

                    // Get exponent
                    aux = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(2)).getContent();
                    // The blob stores the public exponent in four bytes, so a longer one aborts
                    // with -1 and a shorter one is left-padded, e.g. 01 00 01 becomes 00 01 00 01.
                    if ((aux != null ? aux.length : 0) > 4)
                        return Result;

                    if ((aux != null ? aux.length : 0) < 4)
                    {
                        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[4], false, true);
                        system.fillchar(tmp, 4, (byte)0);

                        SBUtils.sbMove(aux, 0, tmp, 4 - (aux != null ? aux.length : 0), aux != null ? aux.length : 0);

                        aux = (byte[])system.fpc_setlength_dynarr_generic(aux, new byte[4], false, true);
                        SBUtils.sbMove(tmp, 0, aux, 0, 4);
                    }

                    // write public exponent
                    blob[0][pKey + 8] = ((byte)(aux[3] & 0xff));
                    blob[0][pKey + 9] = ((byte)(aux[2] & 0xff));
                    blob[0][pKey + 10] = ((byte)(aux[1] & 0xff));
                    blob[0][pKey + 11] = ((byte)(aux[0] & 0xff));
                    pKey += 12;

                    // write modulus
                    j = (mod != null ? mod.length : 0) - 1;
                    if (j >= 0)
                    {
                        i = -1;
                        do 
                        {
                            i++;
                            blob[0][pKey + i] = ((byte)((int)(mod[(mod != null ? mod.length : 0) - i - 1]) & 0xff));
                        }
                        while (!(j <= i));
                    }
                    pKey += (mod != null ? mod.length : 0);

                    // prime1, prime2, exponent1, exponent2 and coefficient are half of the modulus size
                    lAux = bitLen >>> 4;

                    // write prime1
                    aux = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(4)).getContent();
                    i = 0;
                    while (((aux != null ? aux.length : 0) > i) && (((int)(aux[i]) & 0xff) == 0))
                    {
                        i++;
                    }
                    aux = SBStrUtils.copy(aux, i, aux != null ? aux.length : 0);
                    if ((aux != null ? aux.length : 0) < lAux)
                    {
                        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[lAux], false, true);
                        system.fillchar(tmp, lAux, (byte)0);
                        
                        SBUtils.sbMove(aux, 0, tmp, lAux - (aux != null ? aux.length : 0), aux != null ? aux.length : 0);
                        
                        aux = (byte[])system.fpc_setlength_dynarr_generic(aux, new byte[lAux], false, true);

                        SBUtils.sbMove(tmp, 0, aux, 0, lAux);
                    }

                    i = (aux != null ? aux.length : 0) - 1;
                    if (i >= 0)
                    {
                        j = -1;
                        do 
                        {
                            j++;
                            blob[0][pKey + j] = ((byte)((int)(aux[(aux != null ? aux.length : 0) - j - 1]) & 0xff));
                        }
                        while (!(i <= j));
                    }
                    pKey += (aux != null ? aux.length : 0);

                    // write prime2
                    aux = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(5)).getContent();
                    i = 0;
                    while (((aux != null ? aux.length : 0) > i) && (((int)(aux[i]) & 0xff) == 0))
                    {
                        i++;
                    }
                    aux = SBStrUtils.copy(aux, i, aux != null ? aux.length : 0);
                    if ((aux != null ? aux.length : 0) < lAux)
                    {
                        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[lAux], false, true);
                        system.fillchar(tmp, lAux, (byte)0);
                        
                        SBUtils.sbMove(aux, 0, tmp, lAux - (aux != null ? aux.length : 0), aux != null ? aux.length : 0);
                        
                        aux = (byte[])system.fpc_setlength_dynarr_generic(aux, new byte[lAux], false, true);

                        SBUtils.sbMove(tmp, 0, aux, 0, lAux);
                    }

                    i = (aux != null ? aux.length : 0) - 1;
                    if (i >= 0)
                    {
                        j = -1;
                        do 
                        {
                            j++;
                            blob[0][pKey + j] = ((byte)((int)(aux[(aux != null ? aux.length : 0) - j - 1]) & 0xff));
                        }
                        while (!(i <= j));
                    }
                    pKey += (aux != null ? aux.length : 0);

                    // write exponent1
                    aux = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(6)).getContent();
                    i = 0;
                    while (((aux != null ? aux.length : 0) > i) && (((int)(aux[i]) & 0xff) == 0))
                    {
                        i++;
                    }
                    aux = SBStrUtils.copy(aux, i, aux != null ? aux.length : 0);
                    if ((aux != null ? aux.length : 0) < lAux)
                    {
                        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[lAux], false, true);
                        system.fillchar(tmp, lAux, (byte)0);
                        
                        SBUtils.sbMove(aux, 0, tmp, lAux - (aux != null ? aux.length : 0), aux != null ? aux.length : 0);
                        
                        aux = (byte[])system.fpc_setlength_dynarr_generic(aux, new byte[lAux], false, true);

                        SBUtils.sbMove(tmp, 0, aux, 0, lAux);
                    }

                    i = (aux != null ? aux.length : 0) - 1;
                    if (i >= 0)
                    {
                        j = -1;
                        do 
                        {
                            j++;
                            blob[0][pKey + j] = ((byte)((int)(aux[(aux != null ? aux.length : 0) - j - 1]) & 0xff));
                        }
                        while (!(i <= j));
                    }
                    pKey += (aux != null ? aux.length : 0);

                    // write exponent2
                    aux = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(7)).getContent();
                    i = 0;
                    while (((aux != null ? aux.length : 0) > i) && (((int)(aux[i]) & 0xff) == 0))
                    {
                        i++;
                    }
                    aux = SBStrUtils.copy(aux, i, aux != null ? aux.length : 0);
                    if ((aux != null ? aux.length : 0) < lAux)
                    {
                        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[lAux], false, true);
                        system.fillchar(tmp, lAux, (byte)0);
                        
                        SBUtils.sbMove(aux, 0, tmp, lAux - (aux != null ? aux.length : 0), aux != null ? aux.length : 0);
                        
                        aux = (byte[])system.fpc_setlength_dynarr_generic(aux, new byte[lAux], false, true);

                        SBUtils.sbMove(tmp, 0, aux, 0, lAux);
                    }

                    i = (aux != null ? aux.length : 0) - 1;
                    if (i >= 0)
                    {
                        j = -1;
                        do 
                        {
                            j++;
                            blob[0][pKey + j] = ((byte)((int)(aux[(aux != null ? aux.length : 0) - j - 1]) & 0xff));
                        }
                        while (!(i <= j));
                    }
                    pKey += (aux != null ? aux.length : 0);

                    // write coefficient
                    aux = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(8)).getContent();
                    i = 0;
                    while (((aux != null ? aux.length : 0) > i) && (((int)(aux[i]) & 0xff) == 0))
                    {
                        i++;
                    }
                    aux = SBStrUtils.copy(aux, i, aux != null ? aux.length : 0);
                    if ((aux != null ? aux.length : 0) < lAux)
                    {
                        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[lAux], false, true);
                        system.fillchar(tmp, lAux, (byte)0);
                        
                        SBUtils.sbMove(aux, 0, tmp, lAux - (aux != null ? aux.length : 0), aux != null ? aux.length : 0);
                        
                        aux = (byte[])system.fpc_setlength_dynarr_generic(aux, new byte[lAux], false, true);

                        SBUtils.sbMove(tmp, 0, aux, 0, lAux);
                    }

                    i = (aux != null ? aux.length : 0) - 1;
                    if (i >= 0)
                    {
                        j = -1;
                        do 
                        {
                            j++;
                            blob[0][pKey + j] = ((byte)((int)(aux[(aux != null ? aux.length : 0) - j - 1]) & 0xff));
                        }
                        while (!(i <= j));
                    }
                    pKey += (aux != null ? aux.length : 0);

                    // write private exponent, same size as the modulus
                    lAux = bitLen >>> 3;
                    // The private exponent goes last because in the blob it follows the five
                    // half-size values, the slot parseMSKeyBlob reads as ending at 2*lMod +
                    // 5*lHalf past offset 20.
                    aux = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(3)).getContent();
                    i = 0;
                    while (((aux != null ? aux.length : 0) > i) && (((int)(aux[i]) & 0xff) == 0))
                    {
                        i++;
                    }
                    aux = SBStrUtils.copy(aux, i, aux != null ? aux.length : 0);
                    if ((aux != null ? aux.length : 0) < lAux)
                    {
                        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[lAux], false, true);
                        system.fillchar(tmp, lAux, (byte)0);
                        
                        SBUtils.sbMove(aux, 0, tmp, lAux - (aux != null ? aux.length : 0), aux != null ? aux.length : 0);
                        
                        aux = (byte[])system.fpc_setlength_dynarr_generic(aux, new byte[lAux], false, true);

                        SBUtils.sbMove(tmp, 0, aux, 0, lAux);
                    }

                    i = (aux != null ? aux.length : 0) - 1;
                    if (i >= 0)
                    {
                        j = -1;
                        do 
                        {
                            j++;
                            blob[0][pKey + j] = ((byte)((int)(aux[(aux != null ? aux.length : 0) - j - 1]) & 0xff));
                        }
                        while (!(i <= j));
                    }
                    pKey += (aux != null ? aux.length : 0);

                    // For a 1024-bit key this is 12 + 128 + 5*64 + 128 = 588, to which
                    // writeMSKeyBlob adds the 8-byte header for 596.
                    Result = pKey - offset;
                }
            }
            finally
            {
                Object[] ref__1 = { tag };
                SBUtils.freeAndNil(ref__1);
                tag = (TElASN1ConstrainedTag)ref__1[0];
            }
        }
        finally
        {
            byte[][] ref_ = {mod};
            SBUtils.releaseArray(ref_);
            mod = ref_[0];
            
            byte[][] ref_0 = {aux};
            SBUtils.releaseArray(ref_0);
            aux = ref_0[0];
            
            byte[][] ref_1 = {tmp};
            SBUtils.releaseArray(ref_1);
            tmp = ref_1[0];
        }

        return Result;
    }

    /**
     * Wraps a 32-byte GOST key with SBGOST2814789.keyWrapCryptoPro under a random 8-byte UKM and
     * the static writeCpKekPassword, DER-encodes UKM, wrapped key, MAC and keyAlg parameters, and
     * copies the encoding to blob[0][offset]. Returns 98 on success and 0 for a wrong key length,
     * a failed wrap or an encoding of any other length. parseMSKeyBlob's fixed offsets depend on
     * this 98-byte layout.
     */
    static final int writeCPGOSTPrivateKey(byte[] rawKey, byte[][] blob, int offset, TElAlgorithmIdentifier keyAlg)
    {
        int Result = 0;
        byte[] ukm = new byte[0];
        byte[] mac = new byte[0];
        byte[] zero = new byte[0];
        byte[] keyBuf = new byte[0];
        byte[] keyBuf2 = new byte[0];
        byte[] kek = new byte[0];
        byte[] keyBuf3 = new byte[0];
        byte[] encoded = new byte[0];

        // A key that is not exactly 32 bytes returns 0 without touching blob, and writeMSKeyBlobEx
        // then reports size 0.
        if ((rawKey != null ? rawKey.length : 0) != 32)
            return Result;

        try
        {
            ukm = (byte[])system.fpc_setlength_dynarr_generic(ukm, new byte[8], false, true);
            mac = (byte[])system.fpc_setlength_dynarr_generic(mac, new byte[4], false, true);
            zero = (byte[])system.fpc_setlength_dynarr_generic(zero, new byte[4], false, true);
            keyBuf = (byte[])system.fpc_setlength_dynarr_generic(keyBuf, new byte[32], false, true);
            kek = (byte[])system.fpc_setlength_dynarr_generic(kek, new byte[32], false, true);
            keyBuf3 = (byte[])system.fpc_setlength_dynarr_generic(keyBuf3, new byte[32], false, true);
            keyBuf2 = (byte[])system.fpc_setlength_dynarr_generic(keyBuf2, new byte[32], false, true);

            // The UKM is stored in the encoding because the unwrap in parseMSKeyBlob needs the
            // same value.
            SBRandom.sbRndGenerate(ukm, 8);
            SBUtils.sbMove(rawKey, 0, keyBuf, 0, 32);
            SBUtils.sbMove(writeCpKekPassword, 0, kek, 0, 32);

            byte[][] ref_0 = { keyBuf2 };
            int[] ref_1 = { 32 };
            byte[][] ref_2 = { mac };
            int[] ref_3 = { 4 };
            boolean tmpSB_1 = SBGOST2814789.keyWrapCryptoPro(ukm, keyBuf, kek, ref_0, ref_1, ref_2, ref_3);
            keyBuf2 = ref_0[0];
            mac = ref_2[0];
            if (tmpSB_1)
            {
                int vLen = 0;
                zero[0] = 0;
                zero[1] = 0;
                zero[2] = 0;
                zero[3] = 0;

                TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                try 
                {
                    // private data - an encoded GOST key...
                    tag.setTagId((byte)48);
                    // The tree is SEQUENCE { SEQUENCE { OCTET STRING ukm, SEQUENCE { OCTET STRING
                    // wrapped key, OCTET STRING mac }, [0] { BIT STRING, [0] algorithm parameters
                    // } }, OCTET STRING of four zero bytes }; addField(true) adds a constructed
                    // child and addField(false) a simple one.
                    tag.addField(true);
                    tag.addField(false);
                    TElASN1ConstrainedTag gostInfoTag = (TElASN1ConstrainedTag)tag.getField(0);
                    gostInfoTag.setTagId((byte)48);
                    gostInfoTag.addField(false);
                    gostInfoTag.addField(true);
                    gostInfoTag.addField(true);
                    ((TElASN1SimpleTag)gostInfoTag.getField(0)).setTagId((byte)4);
                    ((TElASN1SimpleTag)gostInfoTag.getField(0)).setContent(ukm);
                    TElASN1ConstrainedTag innerTag = (TElASN1ConstrainedTag)gostInfoTag.getField(1);
                    innerTag.setTagId((byte)48);
                    innerTag.addField(false);
                    innerTag.getField(0).setTagId((byte)4);
                    ((TElASN1SimpleTag)innerTag.getField(0)).setContent(keyBuf2);
                    innerTag.addField(false);
                    innerTag.getField(1).setTagId((byte)4);
                    ((TElASN1SimpleTag)innerTag.getField(1)).setContent(mac);
                    innerTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(2);

                    // -96 as a byte is 0xA0, the same value as the 160 used for the retag below, a
                    // constructed context-specific [0] tag.
                    innerTag.setTagId((byte)-96);
                    innerTag.addField(false);

                    innerTag.getField(0).setTagId((byte)3);
                    ((TElASN1SimpleTag)innerTag.getField(0)).setContent(SBUtils.bytesOfString(""));

                    innerTag.addField(true);

                    // keyAlg writes its identifier into the constructed child, which is then
                    // retagged to 0xA0.
                    keyAlg.saveToTag((TElASN1ConstrainedTag)innerTag.getField(1));
                    innerTag.getField(1).setTagId((byte)160);

                    // When the second element of the saved identifier has three children, only the
                    // first two are kept.
                    if ((((TElASN1ConstrainedTag)innerTag.getField(1)).getCount() >= 2) &&
                        (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)innerTag.getField(1)).getField(1)).getCount() == 3))
                    {
                        ((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)innerTag.getField(1)).getField(1)).removeField(2);
                    }

                    ((TElASN1SimpleTag)tag.getField(1)).setTagId((byte)4);
                    ((TElASN1SimpleTag)tag.getField(1)).setContent(zero);

                    // the first call only returns the required size
                    byte[][] ref_4 = { encoded };
                    int[] ref_5 = { vLen };
                    tag.saveToBuffer(ref_4, ref_5);
                    encoded = ref_4[0];
                    vLen = ref_5[0];
					
                    encoded = (byte[])system.fpc_setlength_dynarr_generic(encoded, new byte[vLen], false, true);
                    byte[][] ref_6 = { encoded };
                    int[] ref_7 = { vLen };
                    tag.saveToBuffer(ref_6, ref_7);
                    encoded = ref_6[0];
                    vLen = ref_7[0];
                    // encoded is cut to the length the second call reports.
                    encoded = (byte[])system.fpc_setlength_dynarr_generic(encoded, new byte[vLen], false, true);
                }
                finally
                {
                    Object[] ref__8 = { tag };
                    SBUtils.freeAndNil(ref__8);
                    tag = (TElASN1ConstrainedTag)ref__8[0];
                }

                // With every DER length in one-byte form, the 98 bytes put the UKM at encoding
                // offset 6, the wrapped key at 18 and the MAC at 52; after the 16-byte header
                // these become the blob offsets 22, 34 and 68 that parseMSKeyBlob reads.
                if (vLen == 98)
                {
                    SBUtils.sbMove(encoded, 0, blob[0], offset, vLen);
                    Result = 98;
                }
            }
        }
        finally
        {
            byte[][] ref_9 = {ukm};
            SBUtils.releaseArray(ref_9);
            ukm = ref_9[0];
            
            byte[][] ref_10 = {mac};
            SBUtils.releaseArray(ref_10);
            mac = ref_10[0];
            
            byte[][] ref_11 = {zero};
            SBUtils.releaseArray(ref_11);
            zero = ref_11[0];
            
            byte[][] ref_12 = {keyBuf};
            SBUtils.releaseArray(ref_12);
            keyBuf = ref_12[0];
            
            byte[][] ref_13 = {keyBuf2};
            SBUtils.releaseArray(ref_13);
            keyBuf2 = ref_13[0];
            
            byte[][] ref_14 = {kek};
            SBUtils.releaseArray(ref_14);
            kek = ref_14[0];
            
            byte[][] ref_15 = {keyBuf3};
            SBUtils.releaseArray(ref_15);
            keyBuf3 = ref_15[0];

            byte[][] ref_16 = {encoded};
            SBUtils.releaseArray(ref_16);
            encoded = ref_16[0];
        }
        
        return Result;
    }

    /**
     * Picks the writer from the runtime class of keyAlg: RSA and DSA identifiers go to
     * writeMSKeyBlob, TElGOST3410AlgorithmIdentifier gets a 16-byte header plus
     * writeCPGOSTPrivateKey's 98-byte body, and any other class sets blobSize[0] to 0 and returns
     * false.
     */
    public static final boolean writeMSKeyBlobEx(byte[] rawKey, byte[][] blob, int[] blobSize, TElAlgorithmIdentifier keyAlg)
    {
        boolean Result = false;
        byte[] temp = new byte[0];
        try
        {
            int AlgId = 0;

            if (keyAlg instanceof TElRSAAlgorithmIdentifier)
            {
                byte[][] ref_0 = { blob[0] };
                int[] ref_1 = { blobSize[0] };
                // One-element arrays carry blob and blobSize through so the delegate's updates
                // reach the caller.
                Result = writeMSKeyBlob(rawKey, ref_0, ref_1, SB_KEY_BLOB_RSA);
                blob[0] = ref_0[0];
                blobSize[0] = ref_1[0];
            }
            else if (keyAlg instanceof TElDSAAlgorithmIdentifier)
            {
                byte[][] ref_2 = { blob[0] };
                int[] ref_3 = { blobSize[0] };
                Result = writeMSKeyBlob(rawKey, ref_2, ref_3, SB_KEY_BLOB_DSS);
                blob[0] = ref_2[0];
                blobSize[0] = ref_3[0];
            }
            else if (keyAlg instanceof TElGOST3410AlgorithmIdentifier)
            {
                // 114 is the 16 header bytes plus the 98 body bytes; a smaller buffer gets 114
                // back in blobSize[0] and false.
                if (blobSize[0] >= 114)
                {
                    temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[114], false, true);

                    // write the header
                    temp[0] = MS_PRIVATEKEYBLOB;
                    temp[1] = MS_VERSION;
                    temp[2] = 0;
                    temp[3] = 0;

                    // write algorithm id
                    if (SBUtils.compareContent(keyAlg.getAlgorithmOID(), TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994)))
                    {
                        AlgId = 0x1E2E0000;
                    }
                    else if (SBUtils.compareContent(keyAlg.getAlgorithmOID(), TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_2001)))
                    {
                        AlgId = 0x232E0000;
                    }
                    else
                    {
                        AlgId = 0;
                    }

                    // AlgId goes out high byte first, so 0x1E2E0000 becomes 1E 2E 00 00, which
                    // parsePublicKeyStruc reads little-endian as 0x2E1E; 0x232E0000 likewise reads
                    // as 0x2E23. These are the two GOST ids parseMSKeyBlob accepts; an unmatched
                    // OID writes 0.
                    temp[4] = (byte)(AlgId >>> 24);
                    temp[5] = (byte)(AlgId >>> 16 & 0xff);
                    temp[6] = (byte)(AlgId >>> 8 & 0xff);
                    temp[7] = (byte)(AlgId & 0xff);

                    temp[8] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(0 + 1 - 1) & 0xff);
                    temp[9] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(1 + 1 - 1) & 0xff);
                    temp[10] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(2 + 1 - 1) & 0xff);
                    temp[11] = (byte)(ShortstringClass.CreateFromLiteralStringBytes("").charAt(3 + 1 - 1) & 0xff);

                    // Byte 12 holds 32, the value parseMSKeyBlob requires at that offset, and
                    // bytes 13 to 15 are zero.
                    temp[12] = 32;
                    temp[13] = 0;
                    temp[14] = 0;
                    temp[15] = 0;

                    byte[][] ref_4 = { temp };
                    int iSize = writeCPGOSTPrivateKey(rawKey, ref_4, 16, keyAlg);
                    temp = ref_4[0];
                    // Success copies iSize + 16 = 114 bytes from temp to the caller's buffer;
                    // failure reports size 0 and false.
                    if (iSize <= 0)
                    {
                        blobSize[0] = 0;
                    }
                    else
                    {
                        blobSize[0] = iSize + 16;

                        SBUtils.sbMove(temp, 0, blob[0], 0, blobSize[0]);
                        Result = true;
                    }
                }
                else
                    blobSize[0] = 114;
            }
            else
            {
                blobSize[0] = 0;
            }
        }
        finally
        {
            byte[][] ref_5 = {temp};
            SBUtils.releaseArray(ref_5);
            temp = ref_5[0];
        }
        
        return Result;
    }

    /**
     * Decodes a blob into DER key bytes in rawKey[0], with rawKeySize[0] as the capacity on entry.
     * The copy and GOST paths set rawKeySize[0] to the size written or needed; on the RSA and DSS
     * paths it holds whatever the encoder leaves. blobType[0] receives the header type. Returns 0
     * or an SB_MSKEYBLOB_ERROR_ code, and any blob under 8 bytes is INVALID_FORMAT.
     */
    public static final int parseMSKeyBlob(byte[] blob, byte[][] rawKey, int[] rawKeySize, int[] blobType)
    {
        int Result = 0;
        byte[] temp = new byte[0];
        byte[] modulus = new byte[0];
        byte[] privExp = new byte[0];
        byte[] prime1 = new byte[0];
        byte[] prime2 = new byte[0];
        byte[] exponent1 = new byte[0];
        byte[] exponent2 = new byte[0];
        byte[] coefficient = new byte[0];
        byte[] ukm = new byte[0];
        byte[] kek = new byte[0];
        byte[] encKey = new byte[0];
        byte[] cek = new byte[0];
        byte[] mac = new byte[0];
        byte[] magic = new byte[0];
        try
        {
            blobType[0] = 0;

            temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[4], false, true);

            int blobLen = (blob != null ? blob.length : 0);
            if (blobLen < 8)
                return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

            int[] ref_0 = { 0 };
            Result = parsePublicKeyStruc(blob, 0, blobType, ref_0);
            int aiKeyAlg = ref_0[0];
            if (Result != 0)
                return Result;

            int vLen = blobLen - 8;
            // parsePublicKeyStruc admits only types 1, 6, 7 and 8, so this branch catches exactly
            // 1 and 8.
            if ((blobType[0] < 6) || (blobType[0] - 6 > 1))
            {
                // simple and plaintext blobs are copied as is
                Result = SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
                // rawKeySize[0] gets the payload length whether or not it fits, so a caller can
                // retry: a 40-byte blob with a 10-byte buffer returns BUFFER_TOO_SMALL and 32.
                if (rawKeySize[0] >= vLen)
                {
                    SBUtils.sbMove(blob, 8, rawKey[0], 0, vLen);
                    Result = 0;
                }
                rawKeySize[0] = vLen;
                return Result;
            }

            // Types 6 and 7 need at least 12 body bytes, enough for the RSA or DSS header.
            if (vLen < 12)
                return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

            // 0xA400 is the id writeMSKeyBlob and writeMSPublicKeyBlob produce for RSA; 0x2400 is
            // handled the same way.
            if ((aiKeyAlg == 0xA400) || (aiKeyAlg == 0x2400))
            {
                int[] ref_1 = { 0 };
                int[] ref_2 = { 0 };
                Result = parseRSAPUBKEY(blob, 8, blobType[0], ref_1, ref_2);
                int blobKeyBits = ref_1[0];
                int pubExp = ref_2[0];
                if (Result != 0)
                    return Result;

                // temp holds the public exponent big-endian for the DER encoders: 65537 becomes 00
                // 01 00 01, whose top byte is below 0x80, so encodeRSAPublicKey adds no pad byte.
                temp[0] = ((byte)((pubExp >>> 24) & 0xff));
                temp[1] = ((byte)((pubExp >>> 16) & 0xff));
                temp[2] = ((byte)((pubExp >>> 8) & 0xff));
                temp[3] = ((byte)(pubExp & 0xff));
                vLen -= 12;

                // lMod is the modulus length in bytes; a blob that claims more bits than its
                // payload holds is rejected before any read.
                int lMod = blobKeyBits >>> 3;
                if (lMod > vLen)
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

                if (blobType[0] == MS_PUBLICKEYBLOB)
                {
                    modulus = (byte[])system.fpc_setlength_dynarr_generic(modulus, new byte[lMod], false, true);
                    for (int i = 0; i < lMod; i++)
                        modulus[i] = (byte)((int)(blob[20 + lMod - i - 1]) & 0xff);

                    byte[][] ref_3 = { rawKey[0] };
                    int[] ref_4 = { rawKeySize[0] };
                    boolean tmpSB_1 = encodeRSAPublicKey(modulus, temp, ref_3, ref_4);
                    rawKey[0] = ref_3[0];
                    rawKeySize[0] = ref_4[0];
                    return tmpSB_1 ? 0 : SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
                }

                // The private body is 2*lMod + 5*lHalf bytes, which equals (bits >>> 1) + lHalf:
                // for 1024 bits 512 + 64 = 576, that is 256 + 320.
                int lHalf = blobKeyBits >>> 4;
                if ((blobKeyBits >>> 1) + lHalf > vLen)
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

                modulus = (byte[])system.fpc_setlength_dynarr_generic(modulus, new byte[lMod], false, true);
                privExp = (byte[])system.fpc_setlength_dynarr_generic(privExp, new byte[lMod], false, true);
                prime1 = (byte[])system.fpc_setlength_dynarr_generic(prime1, new byte[lHalf], false, true);
                prime2 = (byte[])system.fpc_setlength_dynarr_generic(prime2, new byte[lHalf], false, true);
                exponent1 = (byte[])system.fpc_setlength_dynarr_generic(exponent1, new byte[lHalf], false, true);
                exponent2 = (byte[])system.fpc_setlength_dynarr_generic(exponent2, new byte[lHalf], false, true);
                coefficient = (byte[])system.fpc_setlength_dynarr_generic(coefficient, new byte[lHalf], false, true);

                // the blob stores all numbers in little endian
                for (int i = 0; i < lMod; i++)
                {
                    // For 1024 bits the slots are modulus 20..147, prime1 148..211, prime2
                    // 212..275, exponent1 276..339, exponent2 340..403, coefficient 404..467 and
                    // private exponent 468..595; each index expression names one past the end of
                    // its slot and counts down.
                    modulus[i] = (byte)((int)(blob[20 + lMod - i - 1]) & 0xff);
                    privExp[i] = (byte)((int)(blob[20 + ((lMod << 1) + lHalf * 5) - i - 1]) & 0xff);
                }
                for (int i = 0; i < lHalf; i++)
                {
                    prime1[i] = (byte)((int)(blob[20 + (lMod + lHalf) - i - 1]) & 0xff);
                    prime2[i] = (byte)((int)(blob[20 + ((lHalf << 1) + lMod) - i - 1]) & 0xff);
                    // blobKeyBits * 3 >>> 4 is 3*lHalf, so exponent1 ends at lMod + 3*lHalf; the
                    // factor 5 likewise places the coefficient's end at lMod + 5*lHalf.
                    exponent1[i] = (byte)((int)(blob[20 + ((blobKeyBits * 3 >>> 4) + lMod) - i - 1]) & 0xff);
                    exponent2[i] = (byte)((int)(blob[20 + ((lHalf << 2) + lMod) - i - 1]) & 0xff);
                    coefficient[i] = (byte)((int)(blob[20 + ((blobKeyBits * 5 >>> 4) + lMod) - i - 1]) & 0xff);
                }

                byte[][] ref_5 = { rawKey[0] };
                int[] ref_6 = { rawKeySize[0] };
                // temp supplies the public exponent here as in the public-blob case.
                boolean tmpSB_2 = SBRSA.encodePrivateKey(modulus, temp, privExp, prime1, prime2, exponent1, exponent2, coefficient, ref_5, ref_6);
                rawKey[0] = ref_5[0];
                rawKeySize[0] = ref_6[0];
                return tmpSB_2 ? 0 : SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
            }
            else if (aiKeyAlg == 0x2200)
            {
                int[] ref_7 = { 0 };
                parseDSSPUBKEY(blob, 8, ref_7);
                // Only the bit length from parseDSSPUBKEY is used; lP is |p| in bytes, e.g. 1024
                // bits give 128.
                int lP = ref_7[0] >>> 3;
                // dss2PrivateKey reads 2*lP + 40 bytes from offset 16, where vLen - 8 bytes
                // remain: for lP = 128 the blob must be at least 312 bytes long.
                if ((lP << 1) + 40 > vLen - 8)
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

                byte[][] ref_8 = { rawKey[0] };
                int[] ref_9 = { rawKeySize[0] };
                Result = dss2PrivateKey(blob, 16, lP, ref_8, ref_9);
                rawKey[0] = ref_8[0];
                rawKeySize[0] = ref_9[0];
                return Result;
            }
            else if ((aiKeyAlg == 0x2E1E) || (aiKeyAlg == 0x2E23))
            {
                // encrypted GOST 28147-89 key
                if (rawKeySize[0] < 32)
                {
                    // The size check comes before blob validation, so a too-small buffer yields 32
                    // and BUFFER_TOO_SMALL even for a malformed blob.
                    rawKeySize[0] = 32;
                    return SB_MSKEYBLOB_ERROR_BUFFER_TOO_SMALL;
                }
                // 106 payload bytes plus the 8-byte header make the 114-byte blob writeMSKeyBlobEx
                // produces.
                if (vLen != 106)
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

                magic = (byte[])system.fpc_setlength_dynarr_generic(magic, new byte[4], false, true);
                SBUtils.sbMove(blob, 8, magic, 0, 4);
                if (!SBUtils.compareMem(magic, 0, SBUtils.bytesOfString(""), 0, 4))
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;
                // Byte 12 must be 32, the value writeMSKeyBlobEx writes there.
                SBUtils.sbMove(blob, 12, magic, 0, 4);
                if (((int)(magic[0]) & 0xff) != 32)
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

                ukm = (byte[])system.fpc_setlength_dynarr_generic(ukm, new byte[8], false, true);
                mac = (byte[])system.fpc_setlength_dynarr_generic(mac, new byte[4], false, true);
                kek = (byte[])system.fpc_setlength_dynarr_generic(kek, new byte[32], false, true);
                encKey = (byte[])system.fpc_setlength_dynarr_generic(encKey, new byte[32], false, true);
                cek = (byte[])system.fpc_setlength_dynarr_generic(cek, new byte[32], false, true);

                // These fixed offsets match the 98-byte DER encoding that writeCPGOSTPrivateKey
                // places at offset 16: UKM at 22, wrapped key at 34, MAC at 68.
                SBUtils.sbMove(blob, 22, ukm, 0, 8);
                SBUtils.sbMove(blob, 34, encKey, 0, 32);
                SBUtils.sbMove(blob, 68, mac, 0, 4);
                SBUtils.sbMove(parseKekPassword, 0, kek, 0, 32);

                byte[][] ref_10 = { cek };
                int[] ref_11 = { vLen };
                // Any unwrap failure is reported as INVALID_FORMAT, leaving rawKey untouched.
                boolean tmpSB_3 = SBGOST2814789.keyUnwrapCryptoPro(ukm, encKey, kek, mac, ref_10, ref_11);
                cek = ref_10[0];
                if (!tmpSB_3)
                    return SB_MSKEYBLOB_ERROR_INVALID_FORMAT;

                // Only the first 32 bytes of cek are copied out, and rawKeySize[0] becomes 32.
                SBUtils.sbMove(cek, 0, rawKey[0], 0, 32);
                rawKeySize[0] = 32;
                return 0;
            }

            // unknown key algorithms are left unparsed
            return Result;
        }
        finally
        {
            byte[][] ref_12 = {modulus};
            SBUtils.releaseArray(ref_12);
            modulus = ref_12[0];
            
            byte[][] ref_13 = {privExp};
            SBUtils.releaseArray(ref_13);
            privExp = ref_13[0];
            
            byte[][] ref_14 = {prime1};
            SBUtils.releaseArray(ref_14);
            prime1 = ref_14[0];
            
            byte[][] ref_15 = {prime2};
            SBUtils.releaseArray(ref_15);
            prime2 = ref_15[0];
            
            byte[][] ref_16 = {exponent1};
            SBUtils.releaseArray(ref_16);
            exponent1 = ref_16[0];
            
            byte[][] ref_17 = {exponent2};
            SBUtils.releaseArray(ref_17);
            exponent2 = ref_17[0];
            
            byte[][] ref_18 = {coefficient};
            SBUtils.releaseArray(ref_18);
            coefficient = ref_18[0];
            
            byte[][] ref_19 = {ukm};
            SBUtils.releaseArray(ref_19);
            ukm = ref_19[0];
            
            byte[][] ref_20 = {kek};
            SBUtils.releaseArray(ref_20);
            kek = ref_20[0];
            
            byte[][] ref_21 = {encKey};
            SBUtils.releaseArray(ref_21);
            encKey = ref_21[0];
            
            byte[][] ref_22 = {cek};
            SBUtils.releaseArray(ref_22);
            cek = ref_22[0];
            
            byte[][] ref_23 = {mac};
            SBUtils.releaseArray(ref_23);
            mac = ref_23[0];
            
            byte[][] ref_24 = {magic};
            SBUtils.releaseArray(ref_24);
            magic = ref_24[0];
        }
    }

    /**
     * Writes a private blob (type 7, version 2) for an RSA or DSS key given in DER.
     * estimateBlobSize supplies the needed size first; if blobSize[0] is smaller, it is replaced
     * by that figure and false is returned, so callers size with a first call. On success
     * blobSize[0] is 8 plus the body length, which can be less than the estimate.
     */
    public static final boolean writeMSKeyBlob(byte[] rawKey, byte[][] blob, int[] blobSize, byte blobType)
    {
        boolean Result = false;

        int vRet = -1;
        int bSize = 0;
        try
        {
            bSize = estimateBlobSize(rawKey, blobType);
        }
        catch ( Exception E)
        {
            // defaultExceptionHandler decides whether the exception is rethrown; otherwise a
            // malformed key yields blobSize 0 and false.
            if (SBUtils.defaultExceptionHandler(E))
                throw E;

            blobSize[0] = 0;
            Result = false;
            return Result;
        }

        if (blobSize[0] >= bSize)
        {
            // write the header
            blob[0][0] = MS_PRIVATEKEYBLOB;
            blob[0][1] = MS_VERSION;
            blob[0][2] = 0;
            blob[0][3] = 0;

            // write algorithm id
            int AlgId = 0;
            // Written high byte first, 0x00A40000 gives 00 A4 00 00 and 0x00220000 gives 00 22 00
            // 00, read back as 0xA400 and 0x2200. Any other blobType has an estimate of 0, so it
            // reaches here, writes id 0, leaves vRet at -1 and returns false.
            switch (blobType)
            {
                case SB_KEY_BLOB_RSA:
                    AlgId = 0x00A40000;
                break;

                case SB_KEY_BLOB_DSS:
                    AlgId = 0x00220000;
                break;

            }

            blob[0][4] = (byte)(AlgId >>> 24 & 0xff);
            blob[0][5] = (byte)(AlgId >>> 16 & 0xff);
            blob[0][6] = (byte)(AlgId >>> 8 & 0xff);
            blob[0][7] = (byte)(AlgId & 0xff);

            switch (blobType)
            {
                case SB_KEY_BLOB_RSA:
                {
                    byte[][] ref_0 = { blob[0] };
                    vRet = writeRSAPrivateKey(rawKey, ref_0, 8);
                    blob[0] = ref_0[0];
                    break;
                }
                case SB_KEY_BLOB_DSS:
                {
                    byte[][] ref_1 = { blob[0] };
                    vRet = writeDSSPrivateKey(rawKey, ref_1, 8);
                    blob[0] = ref_1[0];
                    break;
                }
            }

            // Both body writers return -1 on failure, which leaves blobSize[0] as passed even
            // though the header bytes are already in blob.
            if (vRet != -1)
            {
                blobSize[0] = 8 + vRet;
                Result = true;
            }
        }
        else
            blobSize[0] = bSize;

        return Result;
    }

    /**
     * Writes an RSA public blob (type 6) at blob[0][blobOffset] from the DER key in rawKey[offset,
     * offset + size): header, 12-byte RSA1 header and little-endian modulus. Only SB_KEY_BLOB_RSA
     * is handled; other types set blobSize[0] to 0. The buffer must hold 2*size + 1024 bytes, more
     * than the 20 + modulus bytes written, or that figure is returned in blobSize[0].
     */
    public static final boolean writeMSPublicKeyBlob(byte[] rawKey, int offset, int size, byte[][] blob, int blobOffset, int[] blobSize,
        byte blobType)
    {
        boolean Result = false;

        byte[] modulus = new byte[0];
        byte[] exponent = new byte[0];
        byte[] privateExponent = SBUtils.emptyArray();
            
        int keyOffs = offset;

        switch (blobType)
        {
            case SB_KEY_BLOB_RSA:
            {
                if (!(blobSize[0] >= ((size << 1) + 1024)))
                {
                    blobSize[0] = (size << 1) + 1024;

                    Result = false;
                    return Result;
                }
                break;
            }
            default:
            { // other key types are not supported

                blobSize[0] = 0;

                Result = false;
                return Result;
            }
        }

        blob[0][blobOffset] = MS_PUBLICKEYBLOB;
        blob[0][blobOffset + 1] = MS_VERSION;
        blob[0][blobOffset + 2] = 0;
        blob[0][blobOffset + 3] = 0;

        // write algorithm id
        int algId = 0x00A40000;

        blob[0][blobOffset + 4] = (byte)(algId >>> 24 & 0xff);
        blob[0][blobOffset + 5] = (byte)(algId >>> 16 & 0xff);
        blob[0][blobOffset + 6] = (byte)(algId >>> 8 & 0xff);
        blob[0][blobOffset + 7] = (byte)(algId & 0xff);

        int pos = blobOffset + 8;

        // the first call only returns the component sizes
        byte[][] ref_0 = { modulus };
        int[] ref_1 = { 0 };
        byte[][] ref_2 = { exponent };
        int[] ref_3 = { 0 };
        byte[][] ref_4 = { privateExponent };
        // The second call fills modulus and exponent arrays sized from the lengths the first call
        // returned.
        SBRSA.decodePublicKey(SBUtils.cloneArray(rawKey, keyOffs, size), ref_0, ref_1, ref_2, ref_3, ref_4, true);
        modulus = ref_0[0];
        int lMod = ref_1[0];
        exponent = ref_2[0];
        int lExp = ref_3[0];
        privateExponent = ref_4[0];
        modulus = (byte[])system.fpc_setlength_dynarr_generic(modulus, new byte[lMod], false, true);
        exponent = (byte[])system.fpc_setlength_dynarr_generic(exponent, new byte[lExp], false, true);
        byte[][] ref_5 = { modulus };
        int[] ref_6 = { lMod };
        byte[][] ref_7 = { exponent };
        int[] ref_8 = { lExp };
        byte[][] ref_9 = { privateExponent };
        boolean decoded = SBRSA.decodePublicKey(SBUtils.cloneArray(rawKey, keyOffs, size), ref_5, ref_6, ref_7, ref_8, ref_9, true);
        modulus = ref_5[0];
        lMod = ref_6[0];
        exponent = ref_7[0];
        lExp = ref_8[0];
        privateExponent = ref_9[0];
        if (decoded)
        {
            // lModulus is taken after trimZeros, and lModulus << 3 becomes the bit length written
            // to the header.
            modulus = SBUtils.trimZeros((byte[])system.fpc_setlength_dynarr_generic(modulus, new byte[lMod], false, true));
            int lModulus = (modulus != null ? modulus.length : 0);
            // convert exponent in integer
            size = 0;
            // size is reused to hold the exponent as an int built big-endian: for 01 00 01, i = 2
            // adds 0x01, i = 1 adds 0 and i = 0 adds 0x01 << 16, giving 65537.
            for (int i = (lExp - 1); i >= 0; i--)
            {
                size = (size | ((int)(exponent[i]) & 0xff) << ((lExp - 1 - i) << 3));
            }

            int[] ref_10 = { 12 };
            // ref_10 starts at 12 so writeRSAPUBKEY writes, and pos then advances by the 12 it
            // reports.
            writeRSAPUBKEY(MS_PUBLICKEYBLOB, lModulus << 3, size, blob, pos, ref_10);
            pos += ref_10[0];

            // pos now points to the modulus
            int lAux = lModulus - 1;
            int i;
            if (lAux >= 0)
            {
                i = -1;
                do 
                {
                    i++;
                    blob[0][pos + i] = ((byte)((int)(modulus[lModulus - i - 1]) & 0xff));
                }
                while (!(lAux <= i));
            }

            // pos sits after the 20 header bytes, so blobSize is 20 + lModulus, e.g. 148 for a
            // 128-byte modulus. If decoding failed, false is returned with the header already
            // written and blobSize[0] left as passed.
            blobSize[0] = pos + lModulus - blobOffset;

            Result = true;
        }

        return Result;
    }

    /**
     * Writes a DSS public blob (type 6, algorithm bytes 00 22 00 00) at blob[0][blobOffset] from
     * big-endian p, q, g and y. Each value is stored little-endian in a fixed slot: the stripped
     * length of p for p, g and y, and 20 bytes for q, followed by four 0xFF bytes and 20 zero
     * bytes. Fewer than 1024 bytes of buffer sets blobSize[0] to 1024 and returns false.
     */
    public static final boolean writeMSDSSPublicKeyBlob(byte[] dP, byte[] dQ, byte[] dGG, byte[] dYY,
        byte[][] blob, int blobOffset, int[] blobSize)
    {
        boolean Result = false;

        int l1 = 0;
        int l2 = 0;
        int l3 = 0;
        int l4 = 0;

        int bl1 = 0;
        int bl2 = 0;

        if (blobSize[0] >= 1024)
        {
            l1 = (dP != null ? dP.length : 0);
            l2 = (dQ != null ? dQ.length : 0);
            l3 = (dGG != null ? dGG.length : 0);
            l4 = (dYY != null ? dYY.length : 0);

            blob[0][blobOffset] = MS_PUBLICKEYBLOB;
            blob[0][blobOffset + 1] = MS_VERSION;
            blob[0][blobOffset + 2] = 0;
            blob[0][blobOffset + 3] = 0;

            blob[0][blobOffset + 4] = ((byte)(0x00));
            blob[0][blobOffset + 5] = ((byte)(0x22));
            blob[0][blobOffset + 6] = ((byte)(0x00));
            blob[0][blobOffset + 7] = ((byte)(0x00));
            int pos = blobOffset + 8;

            // DSSPUBKEY, "DSS1"
            blob[0][pos] = 68;
            blob[0][pos + 1] = 83;
            blob[0][pos + 2] = 83;
            blob[0][pos + 3] = 49;

            // skip leading zero bytes of dP
            bl1 = 0;
            // Leading zero bytes of dP are skipped so lP and the bit length reflect its magnitude:
            // 129 bytes starting 00 give lP = 128 and 1024 bits.
            while (bl1 < l1)
            {
                if (((int)(dP[bl1]) & 0xff) != 0)
                    break;
                ++bl1;
            }

            int lP = (l1 - bl1);
            bl2 = lP << 3;
            blob[0][pos + 4] = ((byte)(bl2 & 0xff));
            blob[0][pos + 5] = ((byte)(bl2 >>> 8 & 0xff));
            blob[0][pos + 6] = ((byte)(bl2 >>> 16 & 0xff));
            blob[0][pos + 7] = ((byte)(bl2 >>> 24 & 0xff));
            pos += 8;

            // The p, q, g and y slots total lP + 20 + lP + lP = 3*lP + 20 bytes; zeroing them
            // first pads any shorter q, g or y, since pos always advances by the full slot width.
            SBUtils.fillChar(blob[0], lP * 3 + 20, (byte)0, pos);
            int lAux = lP - 1;
            int i;
            if (lAux >= 0)
            {
                i = -1;
                do 
                {
                    i++;
                    blob[0][pos + i] = ((byte)((int)(dP[l1 - i - 1]) & 0xff));
                }
                while (!(lAux <= i));
            }
            pos += lP;

            // write dQ, at most 20 bytes
            lAux = (int)SBUtils.min(19L, l2 - 1);
            if (lAux >= 0)
            {
                i = -1;
                do 
                {
                    i++;
                    blob[0][pos + i] = ((byte)((int)(dQ[l2 - i - 1]) & 0xff));
                }
                while (!(lAux <= i));
            }
            pos += 20;

            // write dGG, at most the size of dP
            long lUnsigned = lP & 0xffffffffL;
            lAux = (int)(SBUtils.min(lUnsigned, l3) - 1L);
            if (lAux >= 0)
            {
                i = -1;
                do 
                {
                    i++;
                    blob[0][pos + i] = ((byte)((int)(dGG[l3 - i - 1]) & 0xff));
                }
                while (!(lAux <= i));
            }
            pos += lP;

            // write dYY, at most the size of dP
            lAux = (int)(SBUtils.min(lUnsigned, l4) - 1L);
            if (lAux >= 0)
            {
                i = -1;
                do 
                {
                    i++;
                    blob[0][pos + i] = ((byte)((int)(dYY[l4 - i - 1]) & 0xff));
                }
                while (!(lAux <= i));
            }
            pos += lP;

            blob[0][pos] = ((byte)(0xff));
            blob[0][pos + 1] = ((byte)(0xff));
            blob[0][pos + 2] = ((byte)(0xff));
            blob[0][pos + 3] = ((byte)(0xff));
            pos += 4;

            SBUtils.fillChar(blob[0], 20, (byte)0, pos);
            pos += 20;

            // Calculate and return the total blob size
            blobSize[0] = pos - blobOffset;
            Result = true;
        }
        else
            blobSize[0] = 1024;

        return Result;
    }
}
