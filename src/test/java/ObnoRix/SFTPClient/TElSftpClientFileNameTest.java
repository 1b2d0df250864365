/*
 * Checks that TElSftpClient converts file names between Java strings and bytes in the charset
 * chosen by setRemoteCharset. In windows-1252, Æ is 0xC6 and ø is 0xF8, so each is a single byte
 * and decoding and encoding invert each other.
 */
package ObnoRix.SFTPClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TElSftpClientFileNameTest {

    @Test
    public void fileNamesGoThroughTheRemoteCharset() {
        TElSftpClient client = new TElSftpClient();
        client.setRemoteCharset("windows-1252");
        byte[] remote = {(byte) 0xC6, 'r', (byte) 0xF8, '.', 'd', 'a', 't'};
        assertEquals("\u00C6r\u00F8.dat", client.decodeString(remote));
        assertArrayEquals(remote, client.encodeString("\u00C6r\u00F8.dat"));
    }
}
