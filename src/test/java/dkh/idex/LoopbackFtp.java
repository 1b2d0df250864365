package dkh.idex;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An FTP server (Apache FtpServer) on a free loopback port with one user, "inspector"/"secret",
 * whose home holds the account's folder "idex". The app reaches it as "127.0.0.1:port".
 */
public final class LoopbackFtp implements AutoCloseable {

    public final String host;
    /** The account's folder on the server (setting Folder = "idex"). */
    public final File folder;
    private final FtpServer server;
    private final UserManager users;
    /**
     * Kept so limitDownloads can change its authorities and save it again.
     */
    private final BaseUser user = new BaseUser();

    public LoopbackFtp() throws IOException, FtpException {
        this(new DefaultFtplet());
    }

    /** As above, with an Ftplet that sees each session and command first. */
    public LoopbackFtp(Ftplet ftplet) throws IOException, FtpException {
        File root = Files.createTempDirectory("ftp").toFile();
        folder = new File(root, "idex");
        folder.mkdirs();
        int port;
        // Port 0 lets the system pick a free loopback port; the socket is closed before the server
        // binds that same port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        host = "127.0.0.1:" + port;

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive data connections also use the loopback address, so transfers stay on this
        // machine.
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        user.setName("inspector");
        user.setPassword("secret");
        // The home is the temporary root, so "idex" appears as a folder at the top of the user's
        // view.
        user.setHomeDirectory(root.getPath());
        // WritePermission lets the user upload and change files.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setFtplets(new HashMap<>(Collections.singletonMap("test", ftplet)));
        users = new PropertiesUserManagerFactory().createUserManager();
        factory.setUserManager(users);
        // The user is saved before the server is created, so it can log in from the start.
        users.save(user);
        server = factory.createServer();
        server.start();
    }

    /** From the next login on, the user gets files at no more than bytesPerSecond. */
    public void limitDownloads(int bytesPerSecond) throws FtpException {
        // setAuthorities replaces the whole list, so WritePermission is given again alongside the
        // download limit.
        user.setAuthorities(Arrays.asList(new WritePermission(), new TransferRatePermission(bytesPerSecond, 0)));
        users.save(user);
    }

    /** An Ftplet that refuses with 550 the RETRs whose numbers (counted from 1) are given. */
    public static Ftplet refusingDownloads(Integer... numbers) {
        // One counter for the returned Ftplet, shared by all sessions, so RETRs are numbered
        // across logins.
        AtomicInteger count = new AtomicInteger();
        return new DefaultFtplet() {
            @Override
            public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
                // Every download start increments the count. With refusingDownloads(2), the first
                // RETR goes through, the second is refused and the third goes through.
                if (!Arrays.asList(numbers).contains(count.incrementAndGet())) {
                    return FtpletResult.DEFAULT;
                }
                session.write(new DefaultFtpReply(550, "Refused"));
                // SKIP keeps the server from starting the transfer after the 550 reply has been
                // sent.
                return FtpletResult.SKIP;
            }
        };
    }

    @Override
    public void close() {
        server.stop();
    }
}
