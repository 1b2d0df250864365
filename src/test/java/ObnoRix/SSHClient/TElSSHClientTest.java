package ObnoRix.SSHClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ObnoRix.Base.TSBInteger;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHReceiveEvent;
import ObnoRix.SSHCommon.TSSHSendEvent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TElSSHClientTest {

    @Test
    public void identificationIsExchangedThenTheMissingKeyExchangeIsReported() throws Exception {
        TElSSHClient client = new TElSSHClient();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        byte[] fromServer = "Welcome\r\nSSH-2.0-OpenSSH_9.6 Debian\r\n".getBytes(StandardCharsets.US_ASCII);
        int[] error = {0};
        client.setOnSend(new TSSHSendEvent((sender, data) -> sent.write(data, 0, data.length)));
        client.setOnReceive(new TSSHReceiveEvent((sender, buffer, max, read) -> {
            System.arraycopy(fromServer, 0, buffer, 0, fromServer.length);
            TSBInteger.assign(fromServer.length).fpcDeepCopy(read);
        }));
        client.setOnError(new TSSHErrorEvent((sender, code) -> error[0] = code));

        client.open();
        client.dataAvailable();

        assertEquals("SSH-2.0-ObnoRix\r\n", sent.toString(StandardCharsets.US_ASCII));
        assertEquals("OpenSSH_9.6", client.getServerSoftwareName());
        assertEquals(SBSSHConstants.ERROR_SSH_KEY_EXCHANGE_FAILED, error[0]);
        assertFalse(client.getActive());
    }
}
