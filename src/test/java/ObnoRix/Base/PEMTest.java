/*
 * Decodes a PEM certificate and an encrypted EC key from test resources, and encodes then decodes
 * a certificate with a passphrase. The decode helper sizes the output to the PEM length and trims
 * it to the size reported, so results can be compared whole with the DER from RDNTest.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

/** PEM blocks: a certificate, an OpenSSL-encrypted key, and an encrypted round trip. */
public class PEMTest {

    /**
     * The name is resolved against the folder of PEMTest's package on the class path.
     */
    static byte[] resource(String name) throws Exception {
        try (InputStream in = PEMTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /**
     * Decoded data is never longer than its base64 text, so pem.length is a large enough buffer.
     */
    static int decode(byte[] pem, String pass, byte[][] out, String[] label) {
        int[] size = {pem.length};
        out[0] = new byte[pem.length];
        int r = SBPEM.decode(pem, out, pass, size, label);
        // Only on success is size[0] the real length; on failure the untrimmed buffer is left in
        // out[0].
        if (r == 0)
            out[0] = SBUtils.cloneArray(out[0], 0, size[0]);
        return r;
    }

    @Test
    public void decodesCertificateAndOpenSSLEncryptedKey() throws Exception {
        byte[][] out = new byte[1][];
        String[] label = {""};
        byte[] pem = resource("inspector-cert.pem");
        assertTrue(SBPEM.isPEMSequence(pem));
        assertEquals(0, decode(pem, "", out, label));
        assertEquals("CERTIFICATE", label[0]);
        assertArrayEquals(RDNTest.certDER(), out[0]);

        byte[] key = resource("inspector-key-aes128.pem");
        // A wrong passphrase gives its own result code, not a general decode error.
        assertEquals(SBPEM.PEM_DECODE_RESULT_INVALID_PASSPHRASE, decode(key, "wrong", out, label));
        assertEquals(0, decode(key, "secret", out, label));
        assertEquals("EC PRIVATE KEY", label[0]);
        // ECPrivateKey ::= SEQUENCE { version INTEGER 1, privateKey OCTET STRING (32), ... }
        TElASN1ConstrainedTag t = new TElASN1ConstrainedTag();
        // The decoded key is parsed as DER; field 0 of the tree is the outer sequence.
        assertTrue(t.loadFromBuffer(out[0]));
        TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) t.getField(0);
        assertEquals(1, SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) seq.getField(0)));
        assertEquals(32, ((TElASN1SimpleTag) seq.getField(1)).getContent().length);
    }

    @Test
    public void encryptedEncodingDecodesWithItsPassphrase() throws Exception {
        byte[] der = RDNTest.certDER();
        byte[][] pem = {null};
        int[] size = {0};
        // With no buffer and zero size, the first call is expected to fail; the second, given what
        // the first left in pem and size, must succeed.
        assertTrue(!SBPEM.encode(der, pem, size, "CERTIFICATE", true, "pw"));
        assertTrue(SBPEM.encode(der, pem, size, "CERTIFICATE", true, "pw"));
        String text = new String(pem[0], 0, size[0], "ISO-8859-1");
        // The header names the cipher used, with its IV after the comma.
        assertTrue(text.contains("DEK-Info: DES-EDE3-CBC,"));
        byte[][] out = new byte[1][];
        // Only the size[0] bytes written hold the PEM text, so the copy is cut to them.
        assertEquals(0, decode(SBUtils.cloneArray(pem[0], 0, size[0]), "pw", out, new String[1]));
        assertArrayEquals(der, out[0]);
    }
}
