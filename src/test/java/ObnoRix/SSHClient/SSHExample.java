package ObnoRix.SSHClient;

import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;

/**
 * The library's example (scripts/ssh-example.sh, see README): runs the command -Dssh.command as
 * -Dssh.user on the SSH server -Dssh.host:-Dssh.port with TElSimpleSSHClient, the password taken
 * from the environment variable SSH_PASSWORD; prints the server key's fingerprint (accepted in
 * OnKeyValidate), the command's output and its exit status. Not a test: surefire runs it only when
 * asked for by name.
 */
public class SSHExample {

    @Test
    public void run() throws Exception {
        TElSimpleSSHClient client = new TElSimpleSSHClient();
        client.setAddress(System.getProperty("ssh.host"));
        client.setPort(Integer.parseInt(System.getProperty("ssh.port")));
        client.setUsername(System.getProperty("ssh.user"));
        client.setPassword(System.getenv().getOrDefault("SSH_PASSWORD", ""));
        client.setRequestTerminal(false);
        client.setOnKeyValidate(new TSSHKeyValidateEvent((sender, key, valid) -> {
            System.out.println("server key: " + fingerprint(key) + " (accepted)");
            TSBBoolean.assign(true).fpcDeepCopy(valid);
        }));
        System.out.write(client.executeCommand(System.getProperty("ssh.command")));
        System.out.println("exit status: " + client.getExitStatus());
    }

    /** The key's algorithm and the SHA-256 of its blob in base64, as ssh-keygen -l shows them. */
    static String fingerprint(TElSSHKey key) {
        TSBString algorithm = new TSBString();
        TSBInteger size = new TSBInteger();
        key.savePublicKeyToBlob(algorithm, null, 0, size);
        byte[] blob = new byte[size.value];
        key.savePublicKeyToBlob(algorithm, blob, 0, size);
        try {
            return algorithm.value + " SHA256:" + Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(blob));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
