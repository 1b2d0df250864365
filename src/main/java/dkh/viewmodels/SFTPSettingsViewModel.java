/*
 * Manages the saved SFTP accounts and which one is selected, handing storage to the repository and
 * reporting each selection change to the callback. Selecting a non-null account makes the
 * repository ensure its folder exists. Adding an account also selects it. Deleting removes the
 * selected account and sets the selection to null, and that null is reported too.
 * initSelectedAccount restores the selection from the account name saved in shared preferences and
 * leaves it unchanged when no name is saved or no account matches.
 */
package dkh.viewmodels;

import android.content.Context;
import android.content.SharedPreferences;

import dkh.classes.SFTPAccount;
import dkh.control.SharedPreferencesManager;
import dkh.repositories.SFTPAccountRepository;

import java.util.List;

public class SFTPSettingsViewModel
{
    private SFTPAccount _selectedAccount;
    private SFTPAccountRepository _repository;

    private ViewModelCallback _callback;

    /**
     * onSelectedChanged receives the new selection, which is null after a delete.
     */
    public interface ViewModelCallback
    {
        void onSelectedChanged(SFTPAccount account);
        void somethingElse();
    }

    public SFTPSettingsViewModel(ViewModelCallback callback)
    {
        _callback = callback;
        this._repository = new SFTPAccountRepository();
    }
    /**
     * A null callback is allowed; the change is then recorded without notification.
     */
    private void onSelectedChanged(SFTPAccount account)
    {
        if (_callback != null)
        {
            _callback.onSelectedChanged(account);
        }
    }

    public void initSelectedAccount(Context context)
    {
        SharedPreferences prefs = SharedPreferencesManager.getNormalSharedPreferences(context);
        // The same preference key is read by SyncActivityViewModel to find the account to sync
        // with.
        String selectedAccountName = prefs.getString("dkh.idex.SFTP_selected_account", null);
        if (selectedAccountName != null)
        {
            SFTPAccount account = _repository.findAccount(selectedAccountName);
            if (account != null)
                setSelectedAccount(account);
        }
    }

    public List<SFTPAccount> getAccounts()
    {
        return _repository.getAccounts();
    }

    public boolean accountExists(String name)
    {
        return (_repository.findAccount(name)) != null;
    }

    public void addAccount(SFTPAccount account)
    {
        _repository.addAccount(account);
        setSelectedAccount(account);
    }

    public void updatePathPreferences(SFTPAccount account, Context context)
    {
        _repository.updatePathPreferences(account, context);

    }

    public void setSelectedAccount(SFTPAccount selectedAccount)
    {
        _selectedAccount = selectedAccount;
        // deleteSelectedAccount passes null here; there is no folder to create then.
        if (selectedAccount != null)
            _repository.createDirectoryIfNotExists(selectedAccount);

        // The callback fires on every call, even when the same account is selected again.
        onSelectedChanged(_selectedAccount);
    }

    public SFTPAccount getSelectedAccount()
    {
        return _selectedAccount;
    }

    public void deleteSelectedAccount()
    {
        _repository.removeAccount(getSelectedAccount());
        setSelectedAccount(null);
    }

    /**
     * Builds the account from its fields and then follows the same add-and-select path as the
     * other overload.
     */
    public void addAccount(String name, String server, String folder, String username, String password, int port)
    {
        SFTPAccount account = new SFTPAccount();
        account.setName(name);
        account.setServer(server);
        account.setFolder(folder);
        account.setUser(username);
        account.setPassword(password);
        account.setPort(port);

        addAccount(account);
    }
}
