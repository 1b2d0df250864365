package dkh.https.utilities;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtilities {

    /**
     * MD5 digest of the file's content in Base64, as the Content-MD5 header carries it (RFC 1864).
     * Null when the file cannot be read.
     */
    public static String fileToMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                md5.update(buffer, 0, count);
            }
            return Base64.encodeToString(md5.digest(), Base64.NO_WRAP);
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
