/*
 * Keeps the SFTP account list in memory, loads it from an encrypted JSON file on construction, and
 * writes the whole list back after each add or remove. Each account has a folder under the SFTP
 * folder, named from its trimmed name with spaces replaced by underscores. updatePathPreferences
 * stores that folder and the account name as the selected account. Accounts are keyed by exact
 * name. If the list file could not be read, _loadFailed blocks every later save so the stored file
 * is not overwritten.
 */
package dkh.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import dkh.classes.MyApp;
import dkh.classes.SFTPAccount;
import dkh.control.SharedPreferencesManager;
import dkh.control.SimpleCrypto;
import dkh.idex.CommentForm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SFTPAccountRepository {

    /**
     * getAccounts returns this list itself, so edits made through it are saved only by a later
     * addAccount or removeAccount.
     */
    private ArrayList<SFTPAccount> _accounts;
    private boolean _loadFailed = false;

    /**
     * The trailing slash lets an account's folder name be appended directly.
     */
    private String _sftpFolderPath = MyApp.getInstance().getFilelocation().getSFTPFolder() + "/";
    private String _accountListPath = MyApp.getInstance().getFilelocation().getSFTPAccountListFile();

    public SFTPAccountRepository() {
        // The list file is created first so that loadAccounts has a file to open.
        setupDirectories();
        loadAccounts();
    }

    public List<SFTPAccount> getAccounts() {
        return _accounts;
    }

    public void addAccount(SFTPAccount account) {

        SFTPAccount existing = findAccount(account.getName());
        if(existing != null) {
            //Update the fields of this account...
            existing.copy(account);
        } else {
            //Add the account
            _accounts.add(account);
            //Create a new directory for the user...
            createDirectoryForAccount(account);
        }

        saveAccounts();
    }

    public void createDirectoryIfNotExists(SFTPAccount account) {
        // Folder name example: " My Server " becomes My_Server. mkdirs also creates missing parent
        // folders, unlike the mkdir in createDirectoryForAccount.
        File accountDirectory = new File(_sftpFolderPath + account.getName().trim().replace(' ','_'));
        if(!accountDirectory.exists()) {
            accountDirectory.mkdirs();
        }
    }

    private void createDirectoryForAccount(SFTPAccount account) {
        File accountDirectory = new File(_sftpFolderPath + account.getName().trim().replace(' ','_'));
        accountDirectory.mkdir();
    }

    public void updatePathPreferences(SFTPAccount account, Context context) {
        SharedPreferences.Editor edit = SharedPreferencesManager.getNormalSharedPreferences(context).edit();
        edit.putString("Path", (_sftpFolderPath + account.getName().trim().replace(' ','_')));
        edit.putString("dkh.idex.SFTP_selected_account", account.getName());
        //Make the account selected the one chosen from the dropdown.
        edit.putString("Name", account.getName());
        // commit writes synchronously, so the preferences are stored by the time this returns.
        edit.commit();
    }

    public void removeAccount(SFTPAccount account) {
        // Only the list entry is removed; the account's folder stays on disk.
        _accounts.remove(account);
        saveAccounts();
    }

    public SFTPAccount findAccount(String name) {
        for(SFTPAccount acc : _accounts) {
            if(acc.getName().equals(name))
                return acc;
        }
        return null;
    }

    private void loadAccounts() {

        File f = new File(_accountListPath);

        String s = decryptDataFromFile(f);
        if(s == null) {
            //Keep the stored file untouched when it could not be read.
            _loadFailed = true;
            _accounts = new ArrayList<>();
            return;
        }

        Gson gsn = new Gson();
        // Gson yields null when the text holds no JSON value, and that becomes an empty list
        // below.
        SFTPAccount[] accounts = gsn.fromJson(s, SFTPAccount[].class);

        if(accounts == null) {
            //Start with an empty list.
            _accounts = new ArrayList<>();
        } else
            _accounts = new ArrayList<>(Arrays.asList(accounts));

    }

    private void saveAccounts() {
        if(_loadFailed) return;
        Gson gsn = new Gson();

        String jsonAccounts = gsn.toJson(_accounts);

        File f = new File(_accountListPath);

        encryptDataToFile(f, jsonAccounts);
    }

    private void encryptDataToFile(File f, String dataToEncrypt) {
        FileWriter fstream;
        BufferedWriter out;
        try {
            fstream = new FileWriter(f);
            out = new BufferedWriter(fstream);

            String ss = dataToEncrypt;
            // The whole JSON string is encrypted with SimpleCrypto and written as one block,
            // replacing the file's previous content.
            out.write(SimpleCrypto.insecureEncrypt("YOUR_ENCRYPTION_KEY", ss));

            out.close();

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private String decryptDataFromFile(File file) {
        String strLine = "";
        String ss = "";
        BufferedReader br;
        try{
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("ISO-8859-1")));

            // Lines are rejoined with CommentForm.newline, so a separator follows every line read,
            // including the last.
            while (br.ready())
            {
                strLine = br.readLine();
                ss += strLine + CommentForm.newline;
            }

            br.close();

        }catch(Exception e) {
            e.printStackTrace();
            // Null comes back only when reading fails, and loadAccounts treats that as a load
            // failure.
            return null;
        }
        String decrypted = "";
        try {
            // A decryption error is printed and an empty string is returned instead of null, so
            // _loadFailed stays false.
            decrypted = SimpleCrypto.insecureDecrypt("YOUR_ENCRYPTION_KEY", ss);
        }catch(Exception ex) {
            ex.printStackTrace();
        }

        return decrypted;
    }

    private void setupDirectories() {
        File account_list = new File(_accountListPath);
        if(!account_list.exists()) {
            //Create both the directory and the file...
            File accounts_folder = account_list.getParentFile();
            if(!accounts_folder.exists())
                accounts_folder.mkdirs();

            try {
                account_list.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
