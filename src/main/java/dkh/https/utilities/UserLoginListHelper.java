/*
 * Keeps the saved logins in an encrypted JSON file, UserLogins.txt, in the app's server folder.
 * loadUserLogins reads, decrypts and parses the whole file, and saveUserLogins serializes,
 * encrypts and overwrites it. getUserLogin and updateUserLogin each load the file first and match
 * entries on organization code plus username. Nothing is cached, so every call reads the file
 * again.
 */
package dkh.https.utilities;

import com.google.gson.Gson;

import dkh.classes.MyApp;
import dkh.control.SimpleCrypto;
import dkh.https.models.UserLogin;
import dkh.idex.CommentForm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class UserLoginListHelper {
    public static ArrayList<UserLogin> loadUserLogins() {
        Gson gson = new Gson();
        // Any failure, including a missing file, leaves this empty list as the result.
        ArrayList<UserLogin> list = new ArrayList<>();

        File file = new File(MyApp.getInstance().getFilelocation().getServerFolder()
                + "/" + Constants.Path.USER_LOGIN_FILENAME);

        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file), Charset.forName("ISO-8859-1")))) {
            String json,
                    line;
            json = "";

            while (br.ready()) {
                line = br.readLine();
                // readLine strips line breaks, so each line gets CommentForm.newline appended to
                // rebuild the text before it is decrypted.
                json += line + CommentForm.newline;
            }

            // The same key string is used in saveUserLogins, so the two must change together.
            String jsonDecrypted = SimpleCrypto.insecureDecrypt("YOUR_USER_LOGIN_KEY", json);
            UserLogin[] userLogins = gson.fromJson(jsonDecrypted, UserLogin[].class);
            // Arrays.asList is fixed-size; copying it into an ArrayList gives callers a list they
            // can grow.
            list = new ArrayList<>(Arrays.asList(userLogins));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static boolean updateUserLogin(UserLogin userLoginToUpdate) {

        boolean result = false;

        List<UserLogin> userLogins = loadUserLogins();

        for (UserLogin userLogin : userLogins) {
            // The match assumes that stored entries have non-null organization codes and
            // usernames.
            if (userLogin.getOrganizationCode().equals(userLoginToUpdate.getOrganizationCode())
                    && userLogin.getUsername().equals(userLoginToUpdate.getUsername())) {

                // Only the token response and the status are copied; every other field of the
                // stored entry stays as it was.
                userLogin.setTokenResponse(userLoginToUpdate.getTokenResponse());
                userLogin.setStatus(userLoginToUpdate.getStatus());

                result = true;
                break;
            }
        }

        // The file is rewritten only when a matching entry exists; an unknown login is not added
        // and the method returns false.
        if (result)
            saveUserLogins(userLogins);

        return result;
    }

    /**
     * Returns the first match or null. The object comes from a fresh parse, so changes to it
     * persist only through updateUserLogin or saveUserLogins.
     */
    public static UserLogin getUserLogin(String organizationCode, String username) {
        UserLogin result = null;

        List<UserLogin> userLogins = loadUserLogins();

        Iterator<UserLogin> iterator = userLogins.iterator();
        while (iterator.hasNext()) {
            UserLogin userLogin = iterator.next();

            if (userLogin.getOrganizationCode().equals(organizationCode)
                    && userLogin.getUsername().equals(username)) {

                result = userLogin;
                break;
            }
        }

        return result;
    }

    public static boolean saveUserLogins(List<UserLogin> userLogins) {

        Gson gson = new Gson();

        File file = new File(MyApp.getInstance().getFilelocation().getServerFolder()
                + "/" + Constants.Path.USER_LOGIN_FILENAME);

        try {
            String json = SimpleCrypto.insecureEncrypt("YOUR_USER_LOGIN_KEY", gson.toJson(userLogins));
            // FileWriter truncates the file, so the whole list replaces what was stored before.
            FileWriter fw = new FileWriter(file);
            // Closing the BufferedWriter flushes it and also closes the underlying FileWriter.
            try (BufferedWriter out = new BufferedWriter(fw)) {
                out.write(json);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
