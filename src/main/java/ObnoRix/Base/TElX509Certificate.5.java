/*
 * Converts an X.509 certificate and its private key between this object's state and PEM, PVK and
 * PFX (PKCS12) encodings, using byte buffers, TElStream or java.io streams. Stream methods read or
 * build one whole buffer and delegate to the buffer methods. Those in turn rely on saveToBuffer,
 * saveKeyToBuffer, loadKeyFromBuffer and related members of the class for the raw DER data. Output
 * parameters travel as one-element arrays, and most key save paths call the same routine twice:
 * first with size 0 to learn the needed length, then with a buffer of exactly that length.
 * Temporary buffers are passed to SBUtils.releaseArray once their contents have been consumed.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

/**
 * Certificate object whose parsed names, RDNs, TBS data, signature and public key material live in
 * the protected fields below. clearData resets them, and the load methods fill them again.
 */
public class TElX509Certificate extends TSBBaseObject
{
    /** The total size of the ASN1 representation of the certificate */
    protected int FAllSize;
    /**
     * Signature bytes. clearData replaces this with an empty array rather than null.
     */
    protected byte[] FSignatureValue;
    /**
     * Flat issuer name. clearData empties its seven string fields but keeps the object itself.
     */
    protected TName FIssuerName = new TName();
    /**
     * Flat subject name, reset field by field in clearData just like the issuer name.
     */
    protected TName FSubjectName = new TName();
    /**
     * Its SubjectPublicKeyInfo algorithm code decides which PEM header saveKeyToBufferPEM writes
     * for the private key.
     */
    protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
    /** The RDN container for issuer name */
    protected TElRelativeDistinguishedName FIssuerRDN;
    /** The RDN container for subject name */
    protected TElRelativeDistinguishedName FSubjectRDN;
    /**
     * clearData frees this and reassigns it, so code reading it after a reset must allow for it no
     * longer holding the old key.
     */
    protected TElPublicKeyMaterial FKeyMaterial; //this is the public key container
    /**
     * Handed to the PKCS12 message in loadFromBufferPFX before parsing, so the PFX data is
     * processed with this provider manager.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    /**
     * clearData resets this to an empty string.
     */
    protected String FPKCS11Label;
    /**
     * clearData resets this to 0.
     */
    protected long FPKCS11Handle;

    /**
     * Loads the certificate's private key from the stream
     * with PEM encoding.
     * @param stream The input stream to read the key value from.
     * @param password the password that protects the key.
     * @param size The amount of data, in bytes, to read from the stream. If this value is 0, all remaining data in the stream is read.
     */
    public final int loadKeyFromStreamPEM(TElStream stream, String password, int size)
    {
        // Any non-zero size is capped at the bytes left in the stream. For example, size 500 with
        // 300 bytes left after the position gives a 300-byte buffer, while size 0 takes everything
        // that remains.
        int result = 0;
        byte[] buffer = new byte[0];
        if (size != 0)
            buffer =  new byte[(int)SBUtils.min(size, stream.getLength() - stream.getPosition())];
        else
            buffer =  new byte[(int)(stream.getLength() - stream.getPosition())];
    
        // The parse below uses the full buffer length and relies on this single read to fill it.
        stream.read(buffer,0,buffer.length);
        try
        {
            // The code from the PEM key parser is returned unchanged.
            result = loadKeyFromBufferPEM(buffer, password);
        }
        finally
        {
            // This runs in finally so the temporary buffer is released even when parsing throws.
            // The one-element array is how releaseArray receives the reference.
            byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buffer;
            SBUtils.releaseArray(_buf2);
        }
    
        return result;
    }

    /**
     * java.io variant: SBUtils.streamToBuffer collects the bytes according to size, and the
     * parser's code is passed straight through. There is no release step here.
     */
    public final int loadKeyFromStreamPEM(InputStream stream, String password, int size)
    {
        return loadKeyFromBufferPEM( SBUtils.streamToBuffer(stream, size), password );
    }

    /**
     * Saves the certificate to a buffer with PEM (Privacy Enhanced Mail) encoding.
     * @param buffer The buffer to save the certificate.
     * @param password the optional password used to encrypt the certificate. Pass an empty string if not using encryption.
     * @return TRUE if succeeded, FALSE otherwise.
     */
    public final boolean saveToBufferPEM(byte[][] buffer, String password)
    {
        boolean result = false;
        // Clears the caller's slot, then delegates with a size of -1 instead of a real capacity.
        // Whatever SBPEM.encode produces for that size ends up in buffer[0].
        buffer[0] = null;
        int []_bufferSize = new int[] {-1};
        result = saveToBufferPEM(buffer, _bufferSize, password);
        return result;
    }
    
    /**
     * Saves the certificate to a buffer with PEM (Privacy Enhanced Mail) encoding.
     * @param buffer The buffer to save the certificate.
     * @param bufferSize On input, specifies the length of the buffer; on output, contains the amount of data placed in buffer (or which should be placed in the buffer).
     * @param password the optional password used to encrypt the certificate. Pass an empty string if not using encryption.
     * @return TRUE if succeeded, FALSE otherwise.
     */
    public final boolean saveToBufferPEM(byte[][] buffer, int[] bufferSize, String password)
    {
        boolean result = false;
    
        byte[] buf = new byte[0];
        // The DER copy is exactly FAllSize bytes, the total ASN.1 size recorded for the
        // certificate.
        buf =  new byte[FAllSize];
    
        int bsize = FAllSize;
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {bsize};
        // Fills buf with the certificate's DER bytes. The value this method returns comes from the
        // encode step below.
        result = saveToBuffer(_buf, _bsize);
        buf = _buf[0]; bsize = _bsize[0];
    
        // An empty password gives unencrypted output; any other string turns encryption on with
        // that password.
        boolean encrypted = !SBStrUtils.stringIsEmpty(password);
        byte [][]_buffer = new byte [1][]; system.fpc_initialize_array_dynarr(_buffer,0); _buffer[0] = buffer[0];
        int []_bufferSize = new int[] {bufferSize[0]};
        // Encodes under the CERTIFICATE label into the caller's buffer. bufferSize goes in as the
        // capacity and comes back as the PEM length.
        result = SBPEM.encode(buf, _buffer, _bufferSize, "CERTIFICATE", encrypted, password);
        buffer[0] = _buffer[0]; bufferSize[0] = _bufferSize[0];
    
        // Releases the intermediate DER copy once the PEM text has been produced.
        byte [][]_buf1 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf1,0); _buf1[0] = buf;
        SBUtils.releaseArray(_buf1);
    
        return result;
    }
    
    /**
     * Saves the certificate to the stream as a PEM (Privacy Enhanced Mail) encoded certificate.
     * @param stream The output stream to save the certificate.
     * @param password The optional password used to encrypt the certificate. Pass an empty string if not using encryption.
     */
    public final void saveToStreamPEM(TElStream stream, String password)
    {
        byte[] buffer = new byte[0];
        // Capacity is four times the DER size, so a 1,200-byte certificate gets a 4,800-byte
        // buffer. That leaves room for base64's 4/3 growth plus the header, footer and line
        // breaks.
        buffer =  new byte[((FAllSize << 2))];
    
        int size = (buffer != null ? buffer.length : 0);
        byte [][]_buffer = new byte [1][]; system.fpc_initialize_array_dynarr(_buffer,0); _buffer[0] = buffer;
        int []_size = new int[] {size};
        // Only the size written back here decides how many bytes reach the stream.
        saveToBufferPEM(_buffer, _size, password);
        buffer = _buffer[0]; size = _size[0];
    
        stream.write(buffer,0,_size[0]);
    
        // Releases the PEM buffer after it has been written.
        byte [][]_buf1 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf1,0); _buf1[0] = buffer;
        SBUtils.releaseArray(_buf1);
    }

    /**
     * OutputStream variant of the method above. It uses the same 4 × FAllSize buffer and converts
     * bytes with SBUtils.byteArrayToJByteArray before writing. IOException from the stream
     * propagates to the caller.
     */
    public final void saveToStreamPEM(OutputStream stream, String password) throws IOException
    {
        byte[] buffer = new byte[0];
        buffer =  new byte[((FAllSize << 2))];

        int size = (buffer != null ? buffer.length : 0);
        byte [][]_buffer = new byte [1][]; system.fpc_initialize_array_dynarr(_buffer,0); _buffer[0] = buffer;
        int []_size = new int[] {size};
        saveToBufferPEM(_buffer, _size, password);
        buffer = _buffer[0]; size = _size[0];

        stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, _size[0]);
    }
    
    /**
     * Saves the certificate's private key (if any) to the buffer with PEM (Privacy Enhanced
     * Mail) encoding. Method allocates needed amount of memory automatically.
     * @param buffer The buffer to save the key.
     * @param password The password used to encrypt the key. Pass an empty string if no encryption is required.
     * @return true if the operation succeeded.
     */
    public final boolean saveKeyToBufferPEM(byte[][] buffer, String password)
    {
        boolean result = false;
        // buffer[0] stays null unless the second pass succeeds with a non-zero size.
        buffer[0] = null;
        byte[] buf = new byte[0];
        int bsize = 0;
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {bsize};
        // Sizing pass: an empty buffer with size 0 makes the sized overload report the needed
        // length in bsize.
        result = saveKeyToBufferPEM(_buf, _bsize, password);
        buf = _buf[0]; bsize = _bsize[0];
        // A reported size of 0 skips the second pass, and the result of the sizing pass is
        // returned as is.
        if (bsize > 0)
        {
            // Second pass into a buffer of exactly the reported length. The final setlength trims
            // the output to the bytes actually written.
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[bsize], false, true);
            byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
            int []_bsize3 = new int[] {bsize};
            result = saveKeyToBufferPEM(_buf3, _bsize3, password);
            buf = _buf3[0]; bsize = _bsize3[0];
            if (result)
                buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[bsize], false, true);
        }
        return result;
    }
    
    /** Saves the certificate's private key (if any) to the buffer with PEM (Privacy Enhanced
     * Mail) encoding. Method allocates needed amount of memory automatically.
     * @param buffer The buffer to save the key.
     * @param algorithm The symmetric algorithm used to encrypt the key.
     * @param mode The encryption mode for the algorithm used for encryption.
     * @param password The password used to encrypt the key. Pass an empty string if no encryption is required.
     * @return true if the operation succeeded.
     */
    public final boolean saveKeyToBufferPEM(byte[][] buffer, int algorithm, TSBSymmetricCryptoMode mode, String password)
    {
        boolean result = false;
        byte[] buf = new byte[0];
        int bsize = 0;
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {bsize};
        // Same two-pass scheme as the password-only overload, with the caller's cipher and mode
        // passed to both passes. buffer[0] is not cleared first, so it keeps its old value unless
        // the second pass succeeds.
        result = saveKeyToBufferPEM(_buf, _bsize, algorithm, mode, password);
        buf = _buf[0]; bsize = _bsize[0];
        if (bsize > 0)
        {
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[bsize], false, true);
            byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
            int []_bsize3 = new int[] {bsize};
            result = saveKeyToBufferPEM(_buf3, _bsize3, algorithm, mode, password);
            buf = _buf3[0]; bsize = _bsize3[0];
            if (result)
                buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[bsize], false, true);
        }
        return result;
    }
    
    /**
     * Saves the certificate's private key (if any) to the buffer with PEM (Privacy Enhanced
     * Mail) encoding.
     * @param buffer The buffer to save the key.
     * @param bufferSize On input, specifies the length of the buffer; on output, contains the amount of data placed in buffer.
     * @param password The password used to encrypt the key. Pass an empty string if no encryption is required.
     * @return true if the operation succeeded.
     */
    public final boolean saveKeyToBufferPEM(byte[][] buffer, int[] bufferSize, String password)
    {
        boolean result = false;
        // One of two fixed algorithm codes is chosen depending on whether a password is given. The
        // mode is always CBC.
        int algo = !SBStrUtils.stringIsEmpty(password) ? 28675 :
            28682;
        byte [][]_buffer = new byte [1][]; system.fpc_initialize_array_dynarr(_buffer,0); _buffer[0] = buffer[0];
        int []_bufferSize = new int[] {bufferSize[0]};
        result = saveKeyToBufferPEM(_buffer, _bufferSize, algo, TSBSymmetricCryptoMode.cmCBC, password);
        buffer[0] = _buffer[0]; bufferSize[0] = _bufferSize[0];
        return result;
    }
    
    /**
     * Saves the certificate's private key (if any) to the buffer with PEM (Privacy Enhanced
     * Mail) encoding.
     * @param buffer The buffer to save the key.
     * @param bufferSize On input, specifies the length of the buffer; on output, contains the amount of data placed in buffer.
     * @param algorithm The symmetric algorithm used to encrypt the key.
     * @param mode The encryption mode for the algorithm used for encryption.
     * @param password The password used to encrypt the key. Pass an empty string if no encryption is required.
     * @return true if the operation succeeded.
     */
    public final boolean saveKeyToBufferPEM(byte[][] buffer, int[] bufferSize, int algorithm, TSBSymmetricCryptoMode mode, String password)
    {
        boolean result = false;
        byte[] buf = new byte[0];
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        // The first saveKeyToBuffer call, with size 0, only learns the raw key length.
        int []_bufferSize = new int[] {0};
        saveKeyToBuffer(_buf, _bufferSize);
        buf = _buf[0];
        // The buffer is resized to that length and the key is read a second time into it.
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[_bufferSize[0]], false, true);
        byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buf;
        int []_bufferSize1 = new int[] {_bufferSize[0]};
        saveKeyToBuffer(_buf2, _bufferSize1);
        buf = _buf2[0];
        // Zero bytes means there is no key to encode. bufferSize becomes 0 and the method returns
        // false without touching buffer[0].
        if (_bufferSize1[0] != 0)
        {
            // the PEM header depends on the public key algorithm of the certificate
            String s = "";
            // Algorithm codes 0, 11 and 12 all share the RSA header. Any code not listed falls
            // back to the generic PRIVATE KEY label.
            if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 0 || FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 11 || FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 12) 
                s = "RSA PRIVATE KEY";
            else
            if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 4) 
                s = "DSA PRIVATE KEY";
            else
            if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 6) 
                s = "DH PRIVATE KEY";
            else
            if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21) 
                s = "EC PRIVATE KEY";
            else
                s = "PRIVATE KEY";
            int bufferSize2 = bufferSize[0];
            byte [][]_buffer = new byte [1][]; system.fpc_initialize_array_dynarr(_buffer,0); _buffer[0] = buffer[0];
            int []_bufferSize2 = new int[] {bufferSize2};
            // encodeEx writes into the caller's buffer within the caller's capacity. On return,
            // bufferSize holds the PEM length, which the two-pass callers use for sizing.
            result = SBPEM.encodeEx(buf, _buffer, _bufferSize2, s, algorithm, mode, password);
            buffer[0] = _buffer[0]; bufferSize[0] = _bufferSize2[0];
        }
        else
            bufferSize[0] = 0;
        return result;
    }
    
    /**
     * Saves the certificate's private key (if any) to the stream with PEM (Privacy Enhanced
     * Mail) encoding.
     * @param stream The output stream to save the key.
     * @param password the password used to encrypt the key. Pass an empty string if no encryption is required.
     */
    public final void saveKeyToStreamPEM(TElStream stream, String password)
    {
        byte[] buf = new byte[0];
        buf =  new byte[0];
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        // Sizing pass with an empty buffer and size 0. Its boolean result is ignored; only _bsize
        // is used.
        int []_bsize = new int[] {0};
        saveKeyToBufferPEM(_buf, _bsize, password);
        buf = _buf[0]; 
        // If the certificate has no key, both sizes stay 0 and a zero-length write follows.
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[_bsize[0]], false, true);
        byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
        int []_bsize3 = new int[] {_bsize[0]};
        // Second pass into a buffer of the reported length. _bsize3 then gives the byte count
        // written to the stream.
        saveKeyToBufferPEM(_buf3, _bsize3, password);
        buf = _buf3[0]; 
        stream.write(buf,0,_bsize3[0]);
        // Releases the PEM buffer after writing.
        byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buf;
        SBUtils.releaseArray(_buf2);
    }

    /**
     * OutputStream variant of the two-pass write above. Bytes are converted with
     * SBUtils.byteArrayToJByteArray, and IOException propagates to the caller.
     */
    public final void saveKeyToStreamPEM(OutputStream stream, String password) throws IOException
    {
        byte[] buf = new byte[0];
        buf =  new byte[0];
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {0};
        saveKeyToBufferPEM(_buf, _bsize, password);
        buf = _buf[0];
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[_bsize[0]], false, true);
        byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
        int []_bsize3 = new int[] {_bsize[0]};
        saveKeyToBufferPEM(_buf3, _bsize3, password);
        buf = _buf3[0];
        stream.write(SBUtils.byteArrayToJByteArray(buf), 0, _bsize3[0]);
    }
    
    /**
     * Saves the certificate's private key (if any) to the stream with PEM (Privacy Enhanced
     * Mail) encoding.
     * @param stream The output stream to save the key.
     * @param algorithm The symmetric algorithm used to encrypt the key.
     * @param mode The encryption mode for the algorithm used for encryption.
     * @param password the password used to encrypt the key. Pass an empty string if no encryption is required.
     */
    public final void saveKeyToStreamPEM(TElStream stream, int algorithm, TSBSymmetricCryptoMode mode, String password)
    {
        byte[] buf = new byte[0];
        buf =  new byte[0];
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {0};
        // Same two-pass write as the password-only stream method, but with the caller's algorithm
        // and mode used in both passes.
        saveKeyToBufferPEM(_buf, _bsize, algorithm, mode, password);
        buf = _buf[0]; 
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[_bsize[0]], false, true);
        byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
        int []_bsize3 = new int[] {_bsize[0]};
        saveKeyToBufferPEM(_buf3, _bsize3, algorithm, mode, password);
        buf = _buf3[0]; 
        stream.write(buf,0,_bsize3[0]);
        byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buf;
        SBUtils.releaseArray(_buf2);
    }

    /**
     * OutputStream variant taking an explicit algorithm and mode. It runs the same two passes and
     * converts the bytes before writing.
     */
    public final void saveKeyToStreamPEM(OutputStream stream, int algorithm, TSBSymmetricCryptoMode mode, String password) throws IOException
    {
        byte[] buf = new byte[0];
        buf =  new byte[0];
        byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
        int []_bsize = new int[] {0};
        saveKeyToBufferPEM(_buf, _bsize, algorithm, mode, password);
        buf = _buf[0];
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[_bsize[0]], false, true);
        byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
        int []_bsize3 = new int[] {_bsize[0]};
        saveKeyToBufferPEM(_buf3, _bsize3, algorithm, mode, password);
        buf = _buf3[0];
        stream.write(SBUtils.byteArrayToJByteArray(buf), 0, _bsize3[0]);
    }
    
    /**
     * Returns the certificate to an empty state: name strings emptied, RDN containers emptied in
     * place, key material freed, and signature and PKCS #11 data cleared. FIssuerRDN and
     * FSubjectRDN must already be non-null, because setCount is called on them directly.
     */
    protected void clearData()
    {
        FIssuerName.Country = "";
        FIssuerName.StateOrProvince = "";
        FIssuerName.Locality = "";
        FIssuerName.Organization = "";
        FIssuerName.OrganizationUnit = "";
        FIssuerName.CommonName = "";
        FIssuerName.EMailAddress = "";
    
        FSubjectName.Country = "";
        FSubjectName.StateOrProvince = "";
        FSubjectName.Locality = "";
        FSubjectName.Organization = "";
        FSubjectName.OrganizationUnit = "";
        FSubjectName.CommonName = "";
        FSubjectName.EMailAddress = "";
    
        // With FAllSize at 0, saveToBufferPEM and saveToStreamPEM allocate zero-byte DER and PEM
        // buffers until a certificate is loaded again.
        FAllSize = 0;
    
        FIssuerRDN.setCount(0);
        FSubjectRDN.setCount(0);
    
        if(FKeyMaterial != null)
        {
            // freeAndNil takes its target inside a one-element array, and the field is reassigned
            // from that array after the call.
            Object []_FKeyMaterial = new Object[] {FKeyMaterial};
            SBUtils.freeAndNil(_FKeyMaterial);
            FKeyMaterial = (TElPublicKeyMaterial)_FKeyMaterial[0];
        }
    
        FSignatureValue = new byte[0];
        FPKCS11Label = "";
        FPKCS11Handle = 0;
    }

    /**
     * Loads the private key and the certificate corresponding to that key
     * from the buffer in the PFX (PKCS12) format.
     * @param buffer The input buffer to read the key value from.
     * @param password the password that protects the key.
     */
    public final int loadFromBufferPFX(byte[] buffer, String password)
    {
        // Wraps the whole array as offset 0 and length buffer.length. A null buffer is passed on
        // with size 0.
        return loadFromBufferPFX(buffer, 0, buffer != null ? buffer.length : 0, password);
    }
    
    /**
     * Advanced method to load the private key and the certificate corresponding to that key
     * from the buffer in the PFX (PKCS12) format.
     * @param buffer The input buffer to read the key value from.
     * @param offset The offset of the data in the buffer.
     * @param size The size of the data.
     * @param password the password that protects the key.
     */
    public final int loadFromBufferPFX(byte[] buffer, int offset, int size, String password)
    {
        int result = 0;
        // Copies size bytes starting at offset into a fresh array, so the parser sees only that
        // slice. For example, offset 16 and size 2000 copy bytes 16 through 2015.
        byte[] buf =  new byte[size];
    
        SBUtils.sbMove(buffer, offset, buf, 0, size);
    
        TElPKCS12Message msg = new TElPKCS12Message();
        try
        {
            // The password and provider manager are set before loadFromBuffer parses the data.
            msg.setPassword(password);
            msg.setCryptoProviderManager(FCryptoProviderManager);
            result = msg.loadFromBuffer(buf);
            // A non-zero parser code is returned at once, and the finally block still frees msg.
            if (result != 0)
                return result;
    
            TElX509Certificate cert = null;
            // An empty certificate list throws EElCertificateError instead of returning a code.
            if (msg.getCertificates().getCount() <= 0)
                throw new EElCertificateError(20488, "No certificate found");
            // With several certificates, the rules apply in order: the certificate at the index
            // given by chain 0, then the first one holding a private key, then the first whose
            // subject is not the issuer of any other certificate in the set.
            if (msg.getCertificates().getCount() != 1)
            {
                if (msg.getCertificates().getChainCount() > 0)
                {
                    int idx = msg.getCertificates().getChain(0);
                    // getChain can give -1; cert then stays null and the next rule applies.
                    if (idx > -1)
                        cert = msg.getCertificates().getCertificate(idx);
                }
                else
                    cert = null;
                if (cert == null)
                {
                    for (int i = 0; i <= (msg.getCertificates().getCount() - 1); i++)
                    {
                        if (msg.getCertificates().getCertificate(i).getPrivateKeyExists())
                        {
                            cert = msg.getCertificates().getCertificate(i);
                            break;
                        }
                    }
                }
                if (cert == null)
                {
                    // pick the certificate that is not the issuer of any other one
                    TElCertificateLookup lookup = new TElCertificateLookup(null);
                    try
                    {
                        // The lookup is set up once and reused; only its issuer RDN changes for
                        // each candidate.
                        lookup.setCriteria(1);
                        lookup.setOptions((short)3);
                        for (int i = 0; i <= (msg.getCertificates().getCount() - 1); i++)
                        {
                            lookup.getIssuerRDN().assign(msg.getCertificates().getCertificate(i).getSubjectRDN());
                            // -1 means no certificate in the set names this subject as its issuer.
                            // For example, with a root R and a leaf L signed by R, R's subject
                            // matches L's issuer, while L's subject matches nothing, so L is
                            // chosen.
                            if (msg.getCertificates().findFirst(lookup) == -1)
                            {
                                cert = msg.getCertificates().getCertificate(i);
                                result = 0;
                                break;
                            }
                        }
                    }
                    finally
                    {
                        // The lookup is freed even if an exception leaves the loop.
                        if(lookup != null)
                        {
                            Object []_lookup = new Object[] {lookup};
                            SBUtils.freeAndNil(_lookup);
                            lookup = (TElCertificateLookup)_lookup[0];
                        }
                    }
                }
            }
            else
                cert = msg.getCertificates().getCertificate(0);
    
            // Final fallback: the first certificate in the set is used when no rule picked one.
            if (cert == null)
                cert = msg.getCertificates().getCertificate(0);
    
            // Replaces this object's certificate data with the chosen certificate's encoding. The
            // method's result remains the code from parsing the message.
            loadFromBuffer(cert.getCertificateBinary());
    
            buf = new byte[0];
            byte [][]_buf = new byte [1][]; system.fpc_initialize_array_dynarr(_buf,0); _buf[0] = buf;
            int []_size = new int[] {0};
            // Copies the private key from the chosen certificate with the size-then-fill pattern:
            // size 0 first, then a buffer of the reported length.
            cert.saveKeyToBuffer(_buf, _size);
            buf = _buf[0]; size = _size[0];
            // A certificate without a key reports 0, so this object receives the certificate only.
            if (size > 0)
            {
                buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[size], false, true);
                byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buf;
                int []_size2 = new int[] {size};
                cert.saveKeyToBuffer(_buf2, _size2);
                buf = _buf2[0]; size = _size2[0];
                loadKeyFromBuffer(buf);
                byte [][]_buf3 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf3,0); _buf3[0] = buf;
                // Releases the raw key bytes once loadKeyFromBuffer has taken them.
                SBUtils.releaseArray(_buf3);
            }
        }
        finally
        {
            // msg is freed on every exit, including the early return and any exception.
            if(msg != null)
            {
                Object []_msg = new Object[] {msg};
                SBUtils.freeAndNil(_msg);
                msg = (TElPKCS12Message)_msg[0];
            }
        }
    
        return result;
    }
    
    /**
     * Attempts to load a certificate's private key from PVK (Microsoft Private Key) data.
     * @param stream The stream to load key from.
     * @param password The password to decrypt the key data.
     * @param size The size of the data to be read. If this value is 0, all remaining data in the stream is read.
     */
    public final int loadKeyFromStreamPVK(TElStream stream, String password, int size)
    {
        int result = 0;
        byte[] buffer = new byte[0];
        // Same sizing rule as loadKeyFromStreamPEM: a non-zero size is capped at the remaining
        // stream length, and 0 takes all that remains.
        if (size != 0)
            buffer =  new byte[(int)SBUtils.min(size, stream.getLength() - stream.getPosition())];
        else
            buffer =  new byte[(int)(stream.getLength() - stream.getPosition())];
    
        stream.read(buffer,0,buffer.length);
    
        // The PVK decoder's code is returned unchanged after the buffer is released.
        result = loadKeyFromBufferPVK(buffer, password);
    
        byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buffer;
        SBUtils.releaseArray(_buf2);
    
        return result;
    }

    /**
     * java.io variant: SBUtils.streamToBuffer reads according to size, and the PVK decoder's code
     * is passed through.
     */
    public final int loadKeyFromStreamPVK(InputStream stream, String password, int size)
    {
        return loadKeyFromBufferPVK( SBUtils.streamToBuffer(stream, size), password );
    }

    /**
     * Loads the private key and the certificate corresponding to that key
     * from the stream in the PFX (PKCS12) format.
     * @param stream The input stream to read the key value from.
     * @param password the password that protects the key.
     * @param size The amount of data, in bytes, to read from the stream. If this value is 0, all remaining data in the stream is read.
     */
    public final int loadFromStreamPFX(TElStream stream, String password, int size)
    {
        int result = 0;
        byte[] buffer = new byte[0];
        // Reads at most size bytes (or everything left when size is 0), then hands the whole
        // buffer to loadFromBufferPFX.
        if (size != 0)
            buffer =  new byte[(int)SBUtils.min(size, stream.getLength() - stream.getPosition())];
        else
            buffer =  new byte[(int)(stream.getLength() - stream.getPosition())];
    
        stream.read(buffer,0,buffer.length);
    
        // Errors from parsing come back as codes, but an empty certificate list surfaces here as
        // an EElCertificateError thrown from loadFromBufferPFX.
        result = loadFromBufferPFX(buffer, password);
    
        byte [][]_buf2 = new byte [1][]; system.fpc_initialize_array_dynarr(_buf2,0); _buf2[0] = buffer;
        SBUtils.releaseArray(_buf2);
    
        return result;
    }

    /**
     * java.io variant: the collected bytes go to loadFromBufferPFX from offset 0 over their full
     * length.
     */
    public final int loadFromStreamPFX(InputStream stream, String password, int size)
    {
        return loadFromBufferPFX( SBUtils.streamToBuffer(stream, size), password );
    }

}
