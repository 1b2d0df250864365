/*
 * Checks password-based key derivation against fixed vectors, and checks that a symmetric key
 * survives a save and load. PBKDF2 runs through TElSymmetricKeyMaterial.deriveKeyMaterial and
 * scrypt through SBScrypt, and hex encodes each output for string comparison; SymmetricCryptoTest
 * reuses hex. The second test writes a generated AES-128 key and IV to a byte stream and loads
 * them into an object constructed with the generic symmetric algorithm constant.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Keys derived from passwords match the published test vectors. */
public class PasswordKeyDerivationTest {

    /**
     * Gives two lowercase hex digits per byte; %02x formats a byte as its unsigned value, so
     * (byte) 0xE9 becomes "e9" and not a sign-extended form.
     */
    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    @Test
    public void pbkdf2AndScryptMatchTheRfcVectors() {
        // RFC 6070: PBKDF2-HMAC-SHA1, "password", "salt", 2 iterations, 20 bytes
        byte[] pbkdf2 = TElSymmetricKeyMaterial.deriveKeyMaterial(160, "password", "salt".getBytes(StandardCharsets.US_ASCII), 2, TSBKeyDerivationAlgorithm.kdaPKCS5v2);
        assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", hex(pbkdf2));
        // RFC 7914: scrypt("password", "NaCl", N=1024, r=8, p=16, 64)
        byte[] scrypt = SBScrypt.scrypt("password", "NaCl".getBytes(StandardCharsets.US_ASCII), 1024, 8, 16, 64);
        // 64 is the output length in bytes, so the expected string has 128 hex digits.
        assertEquals("fdbabe1c9d3472007856e7190d01e9fe7c6ad7cbc8237830e77376634b3731622eaf30d92e22a3886ff109279d9830dac727afb94a83ee6d8360cbdfa2cc0640", hex(scrypt));
    }

    @Test
    public void symmetricKeySavedAndLoadedKeepsKeyAndIV() throws Exception {
        TElSymmetricKeyMaterial m = new TElSymmetricKeyMaterial(SBConstants.SB_ALGORITHM_CNT_AES128, (TElCustomCryptoProvider) null);
        // Both lengths are in bits, so the key and the IV are each 16 bytes.
        m.generate(128);
        m.generateIV(128);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        m.save(out);
        TElSymmetricKeyMaterial loaded = new TElSymmetricKeyMaterial(SBConstants.SB_ALGORITHM_CNT_SYMMETRIC, (TElCustomCryptoProvider) null);
        // loaded was built with the generic symmetric constant, so the last assertion shows that
        // load takes the concrete algorithm from the stream.
        loaded.load(new java.io.ByteArrayInputStream(out.toByteArray()), 0);
        assertEquals(hex(m.getKey()), hex(loaded.getKey()));
        assertEquals(hex(m.getIV()), hex(loaded.getIV()));
        assertEquals(SBConstants.SB_ALGORITHM_CNT_AES128, loaded.getAlgorithm());
    }
}
