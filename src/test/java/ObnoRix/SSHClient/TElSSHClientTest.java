/*
 * Tests the SSH client against an embedded Apache SSHD server started once for the class, plus one
 * test that needs no server. client builds a simple client with fixed address, user and host-key
 * answer. assertOpenFails expects open to throw a given error code and to leave the client
 * inactive. The cases are a command's output and exit status, a wrong password, a refused host
 * key, algorithm negotiation, and a corrupted MAC over a transport the test provides. The last
 * case feeds the client an SSH-1 greeting by hand through its send and receive events.
 */
package ObnoRix.SSHClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBInteger;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;
import ObnoRix.SSHCommon.TSSHReceiveEvent;
import ObnoRix.SSHCommon.TSSHSendEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TElSSHClientTest {

    /**
     * Shared by every test in the class. start sets it before any test runs, and stop ends it
     * after all of them.
     */
    static SshServer server;

    /** An SSH server on a loopback port: user "test", password "secret", commands run by sh, TCP forwarding allowed. */
    static SshServer startServer() throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, and callers read it back with getPort after
        // start.
        sshd.setPort(0);
        // Generates a host key on demand, so no key file has to exist.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> "test".equals(user) && "secret".equals(password));
        // Each exec request runs its command line through sh -c. That is why the tests can use
        // shell redirection and exit codes.
        sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "sh", "-c", command).createShell(channel));
        // Lets the forwarding tests open direct-tcpip channels to any destination.
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        return sshd;
    }

    @BeforeClass
    public static void start() throws Exception {
        server = startServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop(true);
    }

    /**
     * acceptKey becomes the host-key handler's answer: the lambda copies it into the valid
     * out-parameter.
     */
    static TElSimpleSSHClient client(String password, boolean acceptKey) throws Exception {
        TElSimpleSSHClient client = new TElSimpleSSHClient();
        client.setAddress("127.0.0.1");
        client.setPort(server.getPort());
        client.setUsername("test");
        client.setPassword(password);
        // Without a terminal, the command's standard error arrives apart from its output, which
        // commandReturnsItsOutputAndExitStatus checks.
        client.setRequestTerminal(false);
        client.setOnKeyValidate(new TSSHKeyValidateEvent((sender, key, valid) -> TSBBoolean.assign(acceptKey).fpcDeepCopy(valid)));
        return client;
    }

    static void assertOpenFails(TElSimpleSSHClient client, int errorCode) {
        try {
            client.open();
            fail("open succeeded");
        } catch (EElSimpleSSHClientError e) {
            // The client's error string is the assertion message, so a wrong code shows why open
            // failed.
            assertEquals(client.FClient.getErrorString(), errorCode, e.getErrorCode());
        }
        // A failed open must leave the client inactive, whatever the error.
        assertFalse(client.getActive());
    }

    @Test(timeout = 30000)
    public void commandReturnsItsOutputAndExitStatus() throws Exception {
        TElSimpleSSHClient client = client("secret", true);
        // A one-slot holder: executeCommand puts the standard error bytes into errors[0].
        byte[][] errors = {new byte[0]};
        // One line to each stream and exit status 3, so output, error and exit status can each be
        // told apart.
        byte[] output = client.executeCommand("echo hello; echo oops >&2; exit 3", errors);
        assertEquals("hello\n", new String(output, StandardCharsets.UTF_8));
        assertEquals("oops\n", new String(errors[0], StandardCharsets.UTF_8));
        assertEquals(3, client.getExitStatus());
        assertTrue(client.getServerSoftwareName().startsWith("APACHE-SSHD"));
    }

    @Test(timeout = 30000)
    public void wrongPasswordEndsInTheAuthenticationError() throws Exception {
        assertOpenFails(client("wrong", true), SBSSHConstants.ERROR_SSH_AUTHENTICATION_FAILED);
    }

    @Test(timeout = 30000)
    public void aHostKeyTheHandlerRefusesClosesTheConnection() throws Exception {
        TElSimpleSSHClient client = client("secret", false);
        assertOpenFails(client, SBSSHConstants.ERROR_SSH_HOST_KEY_NOT_VERIFIABLE);
        // The server's key was received before the handler refused it, so it is still readable
        // after the failed open.
        assertTrue(client.getServerKey().getFingerprintSHA1() != null);
    }

    /** The client's order (priorities) decides among the algorithms both sides have, and the session runs with them. */
    @Test(timeout = 30000)
    public void negotiationTakesTheClientsFirstAlgorithmTheServerHas() throws Exception {
        TElSimpleSSHClient client = client("secret", true);
        // Priority 1 on one algorithm of each kind puts it first in the client's order, and the
        // server has each of them, so each should be chosen.
        client.FClient.setKexAlgorithmPriorities(SBSSHConstants.SSH_KEX_DH_GROUP_14, 1);
        client.FClient.setEncryptionAlgorithmPriorities(SBSSHConstants.SSH_EA_AES256_CTR, 1);
        client.FClient.setMacAlgorithmPriorities(SBSSHConstants.SSH_MA_HMAC_SHA2_512, 1);
        // Running a command shows the session actually works with the chosen algorithms, not just
        // that they were agreed.
        assertEquals("42\n", new String(client.executeCommand("echo 42"), StandardCharsets.UTF_8));
        assertEquals(SBSSHConstants.SSH_KEX_DH_GROUP_14, client.getKexAlgorithm());
        assertEquals(SBSSHConstants.SSH_EA_AES256_CTR, client.getEncryptionAlgorithmCS());
        assertEquals(SBSSHConstants.SSH_EA_AES256_CTR, client.getEncryptionAlgorithmSC());
        assertEquals(SBSSHConstants.SSH_MA_HMAC_SHA2_512, client.getMacAlgorithmSC());
    }

    /** Over the caller's transport: the first packet after authentication arrives with one bit of its MAC changed. */
    @Test(timeout = 30000)
    public void aPacketWithAWrongMacIsRefused() throws Exception {
        // The test opens the TCP connection itself and moves bytes to and from the client through
        // the send and receive events.
        try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
            // A 50 ms read timeout lets the receive handler return with nothing instead of
            // blocking when no data has arrived.
            socket.setSoTimeout(50);
            InputStream in = socket.getInputStream();
            // Slot 0 is set on authentication success. Slot 1 records that the bit has been
            // flipped, so only the first chunk read after success is changed.
            boolean[] authenticated = {false, false};
            TElSimpleSSHClient client = client("secret", true);
            client.setUseInternalSocket(false);
            client.setOnSend(new TSSHSendEvent((sender, data) -> {
                try {
                    socket.getOutputStream().write(data);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }));
            client.setOnReceive(new TSSHReceiveEvent((sender, buffer, max, read) -> {
                int count = 0;
                try {
                    // read returns -1 at end of stream, and Math.max turns that into 0 bytes read.
                    count = Math.max(0, in.read(buffer, 0, max));
                } catch (SocketTimeoutException e) {
                    // nothing yet
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                if (count > 0 && authenticated[0] && !authenticated[1]) {
                    authenticated[1] = true;
                    // Flips the lowest bit of the last byte this read returned.
                    buffer[count - 1] ^= 1;
                }
                // The count goes back through the read out-parameter, and 0 means no data this
                // time.
                TSBInteger.assign(count).fpcDeepCopy(read);
            }));
            client.setOnAuthenticationSuccess(new TNotifyEvent(sender -> authenticated[0] = true));
            assertOpenFails(client, SBSSHConstants.ERROR_SSH_INVALID_MAC);
        }
    }

    @Test
    public void anSSH1ServerIsRefusedAfterTheIdentificationExchange() throws Exception {
        // No network: the send handler collects outgoing bytes, and the receive handler returns a
        // fixed server greeting.
        TElSSHClient client = new TElSSHClient();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // A banner line that the client has to skip, then an SSH-1.5 identification line.
        byte[] fromServer = "Welcome\r\nSSH-1.5-OldServer_1.0\r\n".getBytes(StandardCharsets.US_ASCII);
        int[] error = {0};
        client.setOnSend(new TSSHSendEvent((sender, data) -> sent.write(data, 0, data.length)));
        client.setOnReceive(new TSSHReceiveEvent((sender, buffer, max, read) -> {
            // Each call copies the whole greeting into the buffer, so max must be at least its
            // length.
            System.arraycopy(fromServer, 0, buffer, 0, fromServer.length);
            TSBInteger.assign(fromServer.length).fpcDeepCopy(read);
        }));
        client.setOnError(new TSSHErrorEvent((sender, code) -> error[0] = code));

        // open sends the client's identification, and dataAvailable then makes the client read the
        // greeting and react to it.
        client.open();
        client.dataAvailable();

        // Only the identification line goes out: the client stops before any key exchange packet.
        assertEquals("SSH-2.0-ObnoRix\r\n", sent.toString(StandardCharsets.US_ASCII));
        // The software name is parsed from the identification line even though the version is
        // refused.
        assertEquals("OldServer_1.0", client.getServerSoftwareName());
        assertEquals(SBSSHConstants.ERROR_SSH_PROTOCOL_VERSION_NOT_SUPPORTED, error[0]);
        assertFalse(client.getActive());
    }
}
