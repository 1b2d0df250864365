/*
 * Holds the SFTP account and sync mode for a synchronization screen. The account is looked up on
 * first request from the name saved under the same preference key that SFTPSettingsViewModel
 * reads, and is then cached.
 */
package dkh.viewmodels;

import android.content.Context;

import dkh.classes.SFTPAccount;
import dkh.control.SharedPreferencesManager;
import dkh.idex.OnSynchronizationListener;
import dkh.repositories.SFTPAccountRepository;

public class SyncActivityViewModel
{
	private SFTPAccountRepository _repository = new SFTPAccountRepository();
	private SFTPAccount _sftpAccount;
	private OnSynchronizationListener.SyncMode _syncMode;

	public SFTPAccount getSftpAccount(Context context)
	{
		// Only a non-null result is cached, so a failed lookup is retried on the next call, and
		// once an account is cached later preference changes are ignored.
		if (null == _sftpAccount)
		{
			// With no saved name, null is passed to findAccount.
			String accountName = SharedPreferencesManager.getNormalSharedPreferences(context).getString("dkh.idex.SFTP_selected_account", null);
			_sftpAccount = _repository.findAccount(accountName);
		}
		return _sftpAccount;
	}

	public OnSynchronizationListener.SyncMode getSyncMode()
	{
		return _syncMode;
	}

	public void setSyncMode(OnSynchronizationListener.SyncMode syncMode)
	{
		_syncMode = syncMode;
	}
}
