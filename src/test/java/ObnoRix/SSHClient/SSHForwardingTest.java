/*
 * Tests local and dynamic port forwarding in two setups. forwardOneConnection runs a forwarding
 * object with no SSH connection behind it. A client connects to the bound port and may speak SOCKS
 * 5 first. It must then see the connection end, the close event fire and error 702 reported.
 * forwardThroughServer starts an embedded Apache SSHD server and a one-shot loopback destination
 * on its own thread, then sends a client through the real tunnel. One more test points the
 * forwarding at a socket that never answers, so the session timeout has to end the handshake.
 */
package ObnoRix.SSHClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ObnoRix.Base.TSBBoolean;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.sshd.common.Closeable;
import org.apache.sshd.common.channel.Channel;
import org.apache.sshd.common.future.DefaultCloseFuture;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.DirectTcpipFactory;
import org.apache.sshd.server.forward.TcpForwardingFilter;
import org.apache.sshd.server.forward.TcpipServerChannel;
import org.junit.Test;

public class SSHForwardingTest {

    /** The listener accepts; the tunnel refuses (702: no SSH session), so the connection closes. */
    @Test(timeout = 20000)
    public void localForwardingAcceptsAndClosesTheConnectionTheTunnelRefuses() throws Exception {
        // An empty conversation: the client only connects and waits for the connection to end.
        forwardOneConnection(false, client -> { });
    }

    /** Dynamic forwarding first plays the SOCKS 5 server (RFC 1928), then opens the tunnel. */
    @Test(timeout = 20000)
    public void dynamicForwardingAnswersSocks5BeforeTheTunnelRefuses() throws Exception {
        forwardOneConnection(true, client -> {
            OutputStream out = client.getOutputStream();
            DataInputStream in = new DataInputStream(client.getInputStream());
            byte[] reply = new byte[2];
            // Greeting: version 5, two methods offered, method 2 (username/password) and method 0
            // (no authentication).
            out.write(new byte[]{5, 2, 2, 0});
            in.readFully(reply);
            // The listener picks method 0, so no authentication subnegotiation follows.
            assertArrayEquals(new byte[]{5, 0}, reply);
            // CONNECT request: version 5, command 1, a reserved zero, address type 3 (domain name)
            // with length 9 for the nine letters of localhost, then port 7 as two big-endian
            // bytes.
            out.write(new byte[]{5, 1, 0, 3, 9, 'l', 'o', 'c', 'a', 'l', 'h', 'o', 's', 't', 0, 7});
            reply = new byte[10];
            in.readFully(reply);
            // Success reply with address type 1, an all-zero IPv4 address and port 0. It comes
            // before the refusal, so the connection ends only after the SOCKS exchange.
            assertArrayEquals(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0}, reply);
        });
    }

    /**
     * One side of a socket conversation. The tests give it as lambdas, both for the local client
     * and for the destination.
     */
    interface Client {
        void talk(Socket client) throws Exception;
    }

    /**
     * dynamic selects SOCKS mode. talk runs its exchange on the connected client before the method
     * checks for end of stream.
     */
    private static void forwardOneConnection(boolean dynamic, Client talk) throws Exception {
        TElSSHLocalPortForwarding fwd = new TElSSHLocalPortForwarding();
        fwd.setForwardedHost("127.0.0.1");
        // Port 0 asks for any free port, and the chosen one is read back through getBoundPort.
        fwd.setForwardedPort(0);
        fwd.setDestHost("127.0.0.1");
        fwd.setDestPort(7);
        fwd.setUseDynamicForwarding(dynamic);
        // The error code and the close come in through callbacks, so they are kept in an atomic
        // value and a latch that the test thread can read and wait on.
        AtomicInteger error = new AtomicInteger();
        CountDownLatch closed = new CountDownLatch(1);
        fwd.setOnConnectionError(new TSBSSHConnectionErrorEvent((sender, conn, code) -> error.set(code)));
        fwd.setOnConnectionClose(new TSBSSHConnectionEvent((sender, conn) -> closed.countDown()));
        TElSSHLocalPortForwardingSession session = new TElSSHLocalPortForwardingSession(fwd);

        // Opens tunnel 0 straight on the session, with no SSH connection behind it, so the
        // listener accepts but the tunnel has nothing to open over.
        session.openTunnel(fwd.getTunnel(0));
        try (Socket client = new Socket("127.0.0.1", fwd.getBoundPort())) {
            // Bounds each read, so a forwarding that never closes fails the test with a timeout
            // instead of hanging until the 20-second limit.
            client.setSoTimeout(5000);
            talk.talk(client);
            int read;
            // A reset also ends the connection, so a SocketException counts as end of stream, the
            // same as -1.
            try {
                read = client.getInputStream().read();
            } catch (SocketException reset) {
                read = -1;
            }
            assertEquals(-1, read);
        }
        // The close event can come after the client has seen end of stream, so the test waits up
        // to 5 seconds for it.
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertEquals(702, error.get());
        // Ending the session must leave tunnel 0 inactive.
        session.sessionDisconnected();
        assertFalse(fwd.getTunnel(0).getActive());
    }

    /** Bytes sent to the forwarded port reach a loopback echo port through the SSH server and come back. */
    @Test(timeout = 30000)
    public void localForwardingCarriesBytesThroughTheServer() throws Exception {
        // The destination copies everything it reads back to the sender until its input ends.
        forwardThroughServer(s -> s.getInputStream().transferTo(s.getOutputStream()), client -> {
            byte[] reply = new byte[5];
            client.getOutputStream().write("hello".getBytes(StandardCharsets.US_ASCII));
            // readFully waits for all 5 bytes, however the tunnel splits them.
            new DataInputStream(client.getInputStream()).readFully(reply);
            assertEquals("hello", new String(reply, StandardCharsets.US_ASCII));
        });
    }

    /** A destination that writes a line and closes: the local client gets the line, then end of stream. */
    @Test(timeout = 30000)
    public void localForwardingEndsWhenTheDestinationCloses() throws Exception {
        // The destination writes four bytes. When the lambda returns, the peer thread closes its
        // socket, and that close is what makes the server send EOF down the channel.
        forwardThroughServer(s -> s.getOutputStream().write("bye\n".getBytes(StandardCharsets.US_ASCII)), client -> {
            client.setSoTimeout(5000);
            byte[] line = new byte[4];
            new DataInputStream(client.getInputStream()).readFully(line);
            assertEquals("bye\n", new String(line, StandardCharsets.US_ASCII));
            // End of stream after the line shows that the server's EOF reached the local client
            // after the data.
            assertEquals(-1, client.getInputStream().read());
        });
    }

    /** A server that never answers: when the session timeout ends the handshake, the connection is closed. */
    @Test(timeout = 20000)
    public void failedHandshakeClosesTheConnection() throws Exception {
        // Loopback listener with backlog 1. It accepts the connection but never sends an
        // identification line.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TElSSHLocalPortForwarding fwd = new TElSSHLocalPortForwarding();
            fwd.setAddress("127.0.0.1");
            fwd.setPort(silent.getLocalPort());
            // A short session timeout. Against a server that never speaks, it is what ends the
            // handshake.
            fwd.setSessionTimeout(300);
            // The handler accepts any host key.
            fwd.setOnKeyValidate(new TSSHKeyValidateEvent((sender, key, valid) -> TSBBoolean.assign(true).fpcDeepCopy(valid)));
            fwd.open();
            // Reading until -1 returns only once the client closes its side, so the test passing
            // shows the timeout closed the connection. The 5-second read timeout bounds the wait.
            try (Socket s = silent.accept()) {
                s.setSoTimeout(5000);
                // the client's identification line, then end of stream
                while (s.getInputStream().read() >= 0) {
                }
            }
        }
    }

    /**
     * dest runs on the accepted destination socket in a separate thread. talk runs on the local
     * client connected to the forwarded port.
     */
    private static void forwardThroughServer(Client dest, Client talk) throws Exception {
        SshServer sshd = TElSSHClientTest.startServer();
        // as OpenSSH does, the server's direct-tcpip channel only sends EOF when the destination closes, then waits for the client's close
        sshd.setChannelFactories(List.of(new DirectTcpipFactory() {
            @Override
            public Channel createChannel(Session session) {
                return new TcpipServerChannel(TcpForwardingFilter.Type.Direct, null) {
                    // Completes when the client closes the channel. The inner close below waits on
                    // it.
                    final DefaultCloseFuture peer = new DefaultCloseFuture(this, this);

                    @Override
                    public void handleClose() throws IOException {
                        // Marks the peer's close before the usual close handling, so the pending
                        // inner close can go on.
                        peer.setClosed();
                        super.handleClose();
                    }

                    @Override
                    protected Closeable getInnerCloseable() {
                        // Close order: send EOF first, then wait for the client's close, then run
                        // the channel's usual inner close.
                        return builder().run(this, () -> {
                            try {
                                sendEof();
                            } catch (IOException e) {
                                // the session went away
                            }
                        }).when(peer).close(super.getInnerCloseable()).build();
                    }
                };
            }
        }));
        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Accepts one connection and hands it to dest. The try closes the destination socket
            // whether dest returns or throws.
            Thread peer = new Thread(() -> {
                try (Socket s = echo.accept()) {
                    dest.talk(s);
                } catch (Exception e) {
                    // the tunnel went away
                }
            });
            peer.start();
            TElSSHLocalPortForwarding fwd = new TElSSHLocalPortForwarding();
            fwd.setAddress("127.0.0.1");
            fwd.setPort(sshd.getPort());
            fwd.setUsername("test");
            fwd.setPassword("secret");
            fwd.setForwardedHost("127.0.0.1");
            fwd.setForwardedPort(0);
            fwd.setDestHost("127.0.0.1");
            fwd.setDestPort(echo.getLocalPort());
            fwd.setOnKeyValidate(new TSSHKeyValidateEvent((sender, key, valid) -> TSBBoolean.assign(true).fpcDeepCopy(valid)));
            fwd.open();
            // The forwarded port may not be bound yet when open returns, so the test polls every
            // 20 ms until getBoundPort is non-zero rather than connecting to port 0.
            while (fwd.getBoundPort() == 0)
                Thread.sleep(20);
            try (Socket client = new Socket("127.0.0.1", fwd.getBoundPort())) {
                talk.talk(client);
            }
            // The SSH connection must still be up after the forwarded connection has ended.
            assertTrue(fwd.getActive());
            fwd.close();
        } finally {
            // stop(true) stops the server at once, and the finally block runs it even when an
            // assertion failed.
            sshd.stop(true);
        }
    }
}
