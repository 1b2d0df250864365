/*
 * Checks PKCS#8 private-key loading and saving against PEM fixtures. pemBody decodes a PEM
 * resource through PEMTest, and scalar pulls the private scalar out of a decoded ECPrivateKey. The
 * test compares the scalar from the PKCS#8 key with the scalar from a separately encrypted PEM of
 * the same key. It then saves the key once for each value of the legacy flag and reloads each
 * result.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** PKCS#8 keys: an OpenSSL PBES2 key, a wrong password, and encrypted round trips. */
public class PKCS8Test {

    /**
     * Fails the calling test unless PEMTest.decode returns 0; the decoded body comes back through
     * the one-element out array.
     */
    static byte[] pemBody(String name, String pass) throws Exception {
        byte[] pem = PEMTest.resource(name);
        byte[][] out = new byte[1][];
        assertEquals(0, PEMTest.decode(pem, pass, out, new String[1]));
        return out[0];
    }

    // the 32-byte private scalar of an ECPrivateKey { version, privateKey OCTET STRING, ... }
    static byte[] scalar(byte[] ecPrivateKey) {
        TElASN1ConstrainedTag t = new TElASN1ConstrainedTag();
        t.loadFromBuffer(ecPrivateKey);
        // Field 0 of the loaded tag is the SEQUENCE, and its field 1 is the privateKey OCTET
        // STRING whose content is returned; any other shape makes one of the casts throw
        // ClassCastException.
        return ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) t.getField(0)).getField(1)).getContent();
    }

    @Test
    public void loadsOpenSSLKeyAndRoundTripsEncrypted() throws Exception {
        byte[] der = pemBody("inspector-key-pkcs8.pem", "");
        TElPKCS8PrivateKey k = new TElPKCS8PrivateKey();
        // The wrong password is tried first on the same object, so the next line also shows that k
        // can still be loaded after a failed attempt.
        assertEquals(SBPKCS8.SB_PKCS8_ERROR_INVALID_PASSWORD, k.loadFromBuffer(der, 0, der.length, "wrong"));
        assertEquals(0, k.loadFromBuffer(der, 0, der.length, "secret"));
        byte[] expected = scalar(pemBody("inspector-key-aes128.pem", "secret"));
        assertArrayEquals(expected, scalar(k.getKeyMaterial()));

        for (boolean legacy : new boolean[]{false, true}) {
            int[] size = {0};
            // With a null buffer, saveToBuffer reports BUFFER_TOO_SMALL and writes the required
            // length into size[0], which then sizes buf for the second call.
            assertEquals(SBPKCS8.SB_PKCS8_ERROR_BUFFER_TOO_SMALL, k.saveToBuffer(null, 0, size, "pw", legacy));
            byte[] buf = new byte[size[0]];
            assertEquals(0, k.saveToBuffer(buf, 0, size, "pw", legacy));
            TElPKCS8PrivateKey k2 = new TElPKCS8PrivateKey();
            assertEquals(0, k2.loadFromBuffer(buf, 0, size[0], "pw"));
            assertArrayEquals(k.getKeyMaterial(), k2.getKeyMaterial());
        }
    }
}
