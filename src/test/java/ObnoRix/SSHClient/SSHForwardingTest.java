package ObnoRix.SSHClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ObnoRix.Base.TNotifyEvent;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SSHForwardingTest {

    /** The listener accepts; the tunnel refuses (702: no SSH session), so the connection closes. */
    @Test(timeout = 20000)
    public void localForwardingAcceptsAndClosesTheConnectionTheTunnelRefuses() throws Exception {
        forwardOneConnection(false, client -> { });
    }

    /** Dynamic forwarding first plays the SOCKS 5 server (RFC 1928), then opens the tunnel. */
    @Test(timeout = 20000)
    public void dynamicForwardingAnswersSocks5BeforeTheTunnelRefuses() throws Exception {
        forwardOneConnection(true, client -> {
            OutputStream out = client.getOutputStream();
            DataInputStream in = new DataInputStream(client.getInputStream());
            byte[] reply = new byte[2];
            out.write(new byte[]{5, 2, 2, 0});
            in.readFully(reply);
            assertArrayEquals(new byte[]{5, 0}, reply);
            out.write(new byte[]{5, 1, 0, 3, 9, 'l', 'o', 'c', 'a', 'l', 'h', 'o', 's', 't', 0, 7});
            reply = new byte[10];
            in.readFully(reply);
            assertArrayEquals(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0}, reply);
        });
    }

    interface Client {
        void talk(Socket client) throws Exception;
    }

    private static void forwardOneConnection(boolean dynamic, Client talk) throws Exception {
        TElSSHLocalPortForwarding fwd = new TElSSHLocalPortForwarding();
        fwd.setForwardedHost("127.0.0.1");
        fwd.setForwardedPort(0);
        fwd.setDestHost("127.0.0.1");
        fwd.setDestPort(7);
        fwd.setUseDynamicForwarding(dynamic);
        AtomicInteger error = new AtomicInteger();
        CountDownLatch closed = new CountDownLatch(1);
        fwd.setOnConnectionError(new TSBSSHConnectionErrorEvent((sender, conn, code) -> error.set(code)));
        fwd.setOnConnectionClose(new TSBSSHConnectionEvent((sender, conn) -> closed.countDown()));
        TElSSHLocalPortForwardingSession session = new TElSSHLocalPortForwardingSession(fwd);

        session.openTunnel(fwd.getTunnel(0));
        try (Socket client = new Socket("127.0.0.1", fwd.getBoundPort())) {
            client.setSoTimeout(5000);
            talk.talk(client);
            int read;
            try {
                read = client.getInputStream().read();
            } catch (SocketException reset) {
                read = -1;
            }
            assertEquals(-1, read);
        }
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertEquals(702, error.get());
        session.sessionDisconnected();
        assertFalse(fwd.getTunnel(0).getActive());
    }

    /** The session thread connects, the client reports its error, and the forwarding closes. */
    @Test(timeout = 20000)
    public void forwardingOpenEndsInTheClientsErrorAndCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write("SSH-2.0-TestServer_1.0\r\n".getBytes(StandardCharsets.US_ASCII));
                    s.getInputStream().read(new byte[256]);
                } catch (Exception e) {
                    // the client went away
                }
            });
            peer.start();
            TElSSHLocalPortForwarding fwd = new TElSSHLocalPortForwarding();
            fwd.setAddress("127.0.0.1");
            fwd.setPort(server.getLocalPort());
            AtomicInteger error = new AtomicInteger();
            CountDownLatch closed = new CountDownLatch(1);
            fwd.setOnKeyValidate(new TSSHKeyValidateEvent((sender, key, valid) -> { }));
            fwd.setOnError(new TSSHErrorEvent((sender, code) -> error.set(code)));
            fwd.setOnClose(new TNotifyEvent(sender -> closed.countDown()));
            fwd.open();
            assertTrue(closed.await(5, TimeUnit.SECONDS));
            assertEquals(SBSSHConstants.ERROR_SSH_KEY_EXCHANGE_FAILED, error.get());
            assertFalse(fwd.getActive());
            assertEquals("TestServer_1.0", fwd.getServerSoftwareName());
            peer.join(5000);
        }
    }

    /** open() exchanges identifications, then ends in the client's key exchange error. */
    @Test(timeout = 20000)
    public void simpleClientOpenEndsInTheReportedError() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StringBuilder received = new StringBuilder();
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write("SSH-2.0-TestServer_1.0\r\n".getBytes(StandardCharsets.US_ASCII));
                    InputStream in = s.getInputStream();
                    for (int b = in.read(); b >= 0 && b != '\n'; b = in.read())
                        received.append((char) b);
                } catch (Exception e) {
                    // the client went away
                }
            });
            peer.start();
            TElSimpleSSHClient client = new TElSimpleSSHClient();
            client.setAddress("127.0.0.1");
            client.setPort(server.getLocalPort());
            try {
                client.open();
                fail("open succeeded without a key exchange");
            } catch (EElSimpleSSHClientError e) {
                assertEquals(SBSSHConstants.ERROR_SSH_KEY_EXCHANGE_FAILED, e.getErrorCode());
            }
            peer.join(5000);
            assertEquals("SSH-2.0-ObnoRix\r", received.toString());
            assertEquals("TestServer_1.0", client.getServerSoftwareName());
        }
    }
}
