/*
 * Lists the saved logins and lets the user add them, re-enter a password, or delete them, all
 * through ManageLoginsViewModel. The view model is created and given its callback in onCreate
 * before the list is built, because the adapter takes its data from the view model. The view model
 * later calls back to refresh the list or to start the server sync service. Leaving by back or by
 * the up arrow returns the login list as JSON in the result, and onDestroy cleans up the view
 * model.
 */
package dkh.https.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dkh.database.LevelData;
import dkh.https.backgroundservices.ServerSynchronizationService;
import dkh.https.models.UserLogin;
import dkh.https.repositories.FileRepository;
import dkh.https.viewmodels.ManageLoginsViewModel;
import dkh.idex.R;
import dkh.views.fragments.ConfigurableDialogFragment;

public class ManageLoginsActivity extends AppCompatActivity
{
	private Toolbar _toolbar;
	
	private ManageLoginsViewModel _viewModel;
	private LoginAdapter _adapter;
	
	/**
	 * Result extra key under which onBackPressed puts the JSON from getUserListJSON.
	 */
	public static final String USER_LIST_JSON = "UserListJson";
	
	/**
	 * View-model hooks: one redraws the list after the login set changes, the other starts a sync
	 * of all files.
	 */
	private ManageLoginsViewModel.ViewModelCallback _viewModelCallback = new ManageLoginsViewModel.ViewModelCallback()
	{
		@Override
		public void userLoginDatasetChanged()
		{
			_adapter.notifyDataSetChanged();
		}
		
		@Override
		public void startService()
		{
			Log.d("IDEX-SERVER", "startService()");
			Intent intent = new Intent(ManageLoginsActivity.this, ServerSynchronizationService.class);
			// The SyncType extra asks the service for an all-files sync.
			intent.putExtra("SyncType", ServerSynchronizationService.Constants.SYNC_TYPE_ALL_FILES);
			ManageLoginsActivity.this.startService(intent);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_logins);
		
		// init and setCallback must run before initLoginListView, which reads getUserLogins.
		_viewModel = new ManageLoginsViewModel();
		_viewModel.init();
		_viewModel.setCallback(_viewModelCallback);
		
		initializeToolbar();
		initLoginListView();
	}
	
	private void initializeToolbar()
	{
		_toolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setTitle("Manage logins");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * The tag is passed to newInstance and is also the fragment-manager tag used when showing; a
	 * null listener leaves the buttons without a handler here.
	 */
	private void showDialogFragment(String tag, String message,
	                                String positiveText, String negativeText,
	                                ConfigurableDialogFragment.OnClickListener listener)
	{
		ConfigurableDialogFragment fragment = ConfigurableDialogFragment.newInstance(
				tag,
				message,
				positiveText,
				negativeText);
		
		if (listener != null)
			fragment.setOnClickListener(listener);
		
		fragment.show(getSupportFragmentManager(), tag);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.manage_logins_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		
		switch (id)
		{
		case android.R.id.home:
			// The up arrow goes through onBackPressed so the login list is still returned to the
			// caller.
			ManageLoginsActivity.this.onBackPressed();
			return true;
			
		case R.id.manage_logins_add_item:
			// A new login always offers to store the password.
			showAddLoginDialog(null,true);
			return true;
		}
		
		
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * With a login, opens the update form prefilled from it, and only the new password reaches
	 * updateLogin; the code, username and checkbox are ignored. With null, opens an empty add form
	 * with status Failed so every field is editable, and addLogin gets all four values.
	 */
	private void showAddLoginDialog(final UserLogin userLogin, boolean allowStorePassword)
	{
		AddLoginDialogFragment addLoginDialogFragment;
		if (userLogin != null)
		{
			addLoginDialogFragment =
					AddLoginDialogFragment.newInstance(
					userLogin.getOrganizationCode(),
					userLogin.getUsername(),
					"Update login",
					allowStorePassword,
					userLogin.getStatus());
			addLoginDialogFragment.setDialogCallback(new AddLoginDialogFragment.DialogCallback()
			{
				@Override
				public void onSaveClicked(String organizationCode, String username, String password, boolean storePassword)
				{
					_viewModel.updateLogin(userLogin, password);
				}
				
				@Override
				public void onCancelClicked()
				{
					
				}
			});
		}
		else
		{
			addLoginDialogFragment =
					AddLoginDialogFragment.newInstance(
					null,
					null,
					"Add login",
					allowStorePassword,
					UserLogin.LoginStatus.Failed);
			addLoginDialogFragment.setDialogCallback(new AddLoginDialogFragment.DialogCallback()
			{
				@Override
				public void onSaveClicked(String organizationCode, String username, String password, boolean storePassword)
				{
					_viewModel.addLogin(organizationCode, username, password, storePassword);
				}
				
				@Override
				public void onCancelClicked()
				{
					
				}
			});
		}
		addLoginDialogFragment.show(getSupportFragmentManager(), null);
	}
	
	private void initLoginListView()
	{
		ListView loginListView = findViewById(R.id.active_logins_listView);
		
		_adapter = new LoginAdapter(this, _viewModel.getUserLogins());
		_adapter.setListener(new LoginAdapter.OnAdapterClickListener()
		{
			@Override
			public void onItemDeleteClicked(final UserLogin userLogin)
			{
				String negativeText = getResources().getString(R.string.Fortryd);
				showDialogFragment(
						"Delete login",
						"Are you sure you wish to delete this login? " +
								"You won't be able to access the files from this user until you add this login again.",
						"Delete login",
						negativeText,
						new ConfigurableDialogFragment.OnClickListener()
						{
							@Override
							public void onPositiveButtonClicked()
							{
								// Opens the login's database, named from its path, so deleteLogin
								// receives it along with the login.
								LevelData data = new LevelData(
										ManageLoginsActivity.this,
										FileRepository.constructDatabaseName(userLogin.getPath()));
								_viewModel.deleteLogin(userLogin, data);
							}
							
							@Override
							public void onNegativeButtonClicked()
							{
							
							}
						});
			}
			
			@Override
			public void onItemClicked(UserLogin userLogin)
			{
				// Row taps open the update form with storing disabled, which hides the
				// store-password controls.
				showAddLoginDialog(userLogin, false);
			}
		});
		
		
		loginListView.setAdapter(_adapter);
	}
	
	@Override
	public void onBackPressed()
	{
		// The result must be set before super.onBackPressed finishes the activity, or it would not
		// reach the caller.
		Intent intent = new Intent();
		intent.putExtra(USER_LIST_JSON, _viewModel.getUserListJSON());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onDestroy()
	{
		// The view model is cleaned up and dropped before the activity's own teardown.
		_viewModel.cleanup();
		_viewModel = null;
		super.onDestroy();
	}
	
}
