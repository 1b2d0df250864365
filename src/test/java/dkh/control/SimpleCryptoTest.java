package dkh.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;

public class SimpleCryptoTest {

    private static final String ACCOUNT =
            "Name: Office\nServer: ftp.example.org\nFolder: idex\nUser: anna\nPassword: s3cret";

    /**
     * The account files are written in one run of the app and read in a later one, so the key
     * derived from the password must come out the same every time, and only from that password.
     */
    @Test
    public void accountListReadsBackWithItsPasswordOnly() throws Exception {
        String stored = SimpleCrypto.insecureEncrypt("ACCOUNT_FILE_KEY_PLACEHOLDER", ACCOUNT);

        assertEquals(stored, SimpleCrypto.insecureEncrypt("ACCOUNT_FILE_KEY_PLACEHOLDER", ACCOUNT));
        assertEquals(ACCOUNT, SimpleCrypto.insecureDecrypt("ACCOUNT_FILE_KEY_PLACEHOLDER", stored));
        try {
            assertNotEquals(ACCOUNT, SimpleCrypto.insecureDecrypt("YOUR_ENCRYPTION_KEY", stored));
        } catch (BadPaddingException expected) {
            // the usual outcome of the wrong key
        }
    }

    /**
     * Keys as Android's old SHA1PRNG gave them for a password (values read off that generator),
     * so account files written by earlier versions of the app still open.
     */
    @Test
    public void keysAreTheOnesTheOldSha1PrngGave() {
        assertEquals("F5EAF0B30270974DFECAFB889BEDA2A9", key("ACCOUNT_FILE_KEY_PLACEHOLDER", 16));
        // 52 bytes in the last block spill into a second one; the second 20 bytes chain on.
        assertEquals("0509F10C6EEA4E17786921BC88BB50AD1A6E969674F861272B9C535E15FAFE96",
                key("Inspector's long password: 52 characters, over 48 ok", 32));
    }

    private static String key(String password, int size) {
        return SimpleCrypto.toHex(InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(
                password.getBytes(StandardCharsets.US_ASCII), size));
    }
}
