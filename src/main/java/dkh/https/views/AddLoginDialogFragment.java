/*
 * Shows a dialog for entering an organization code, username and password, either to add a login
 * or to re-enter the password of an existing one. newInstance packs the starting values into the
 * fragment arguments, onCreate reads them back into fields, and onCreateDialog builds the form
 * from those fields and wires the buttons. The caller sets a DialogCallback after construction.
 * Save hands the edited values to the callback, while Cancel notifies it and closes the dialog.
 */
package dkh.https.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import dkh.https.models.UserLogin.LoginStatus;
import dkh.idex.R;

public class AddLoginDialogFragment extends DialogFragment
{

	/**
	 * Argument keys shared by newInstance and onCreate; a value survives the round trip only if
	 * both use the same key.
	 */
	private static final String ORGANIZATION_CODE = "OrganizationCode";
	private static final String USERNAME = "Username";
	private static final String STATUS = "LoginStatus";
	private static final String TITLE = "Title";
	private static final String ALLOW_STORE_PASSWORD = "AllowStorePassword";
	
	/**
	 * Starting values restored from the arguments in onCreate and read when the dialog is built.
	 */
	private String _organizationCode;
	private String _username;
	private LoginStatus _status;
	private String _title;
	private boolean _allowStorePassword;
	
	private TextView _orgCodeText;
	private TextView _usernameText;
	private TextView _passwordText;
	private TextView _aboutStorePasswordText;
	private CheckBox _storePasswordCheckBox;
	private RelativeLayout _storePasswordContainer;
	private Button _storePasswordInfoButton;
	
	/**
	 * Held only on this instance and not in the arguments; while it is null, both buttons only
	 * close the dialog.
	 */
	private DialogCallback _dialogCallback;
	
	public interface DialogCallback
	{
		/**
		 * Receives the organization code upper-cased and all three text values trimmed, plus the
		 * store-password checkbox state.
		 */
		void onSaveClicked(String organizationCode,
		                   String username,
		                   String password,
		                   boolean allowStorePassword);
		void onCancelClicked();
	}
	
	/**
	 * status must not be null, because its ordinal is stored. It is saved as an int and turned
	 * back into the enum by position in onCreate, so the enum order must match on both sides. A
	 * null organization code or username leaves the matching field empty.
	 */
	public static AddLoginDialogFragment newInstance(String organizationCode,
	                                                 String username,
	                                                 String title,
	                                                 boolean allowStorePassword,
	                                                 LoginStatus status)
	{
		AddLoginDialogFragment fragment = new AddLoginDialogFragment();
		Bundle args = new Bundle();
		args.putString(ORGANIZATION_CODE, organizationCode);
		args.putString(USERNAME, username);
		args.putString(TITLE, title);
		args.putInt(STATUS, status.ordinal());
		args.putBoolean(ALLOW_STORE_PASSWORD, allowStorePassword);
		fragment.setArguments(args);
		return fragment; 
	}
	
	public void setDialogCallback(DialogCallback callback)
	{
		_dialogCallback = callback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Each value is read only if its key exists, so a missing key keeps the field's default of
		// null or false.
		if (getArguments() != null)
		{
			if (getArguments().containsKey(ORGANIZATION_CODE))
				_organizationCode = getArguments().getString(ORGANIZATION_CODE);
			if (getArguments().containsKey(USERNAME))
				_username = getArguments().getString(USERNAME);
			if (getArguments().containsKey(STATUS))
				_status = LoginStatus.values()[getArguments().getInt(STATUS)];
			if (getArguments().containsKey(TITLE))
				_title = getArguments().getString(TITLE);
			if (getArguments().containsKey(ALLOW_STORE_PASSWORD))
				_allowStorePassword = getArguments().getBoolean(ALLOW_STORE_PASSWORD);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View dialogView = inflater.inflate(R.layout.dialog_add_login, null);
		_orgCodeText = dialogView.findViewById(R.id.add_login_orgCode_editText);
		_usernameText = dialogView.findViewById(R.id.add_login_username_editText);
		_passwordText = dialogView.findViewById(R.id.add_login_password_editText);
		_aboutStorePasswordText = dialogView.findViewById(R.id.add_login_aboutStorePassword_textView);
		_storePasswordCheckBox = dialogView.findViewById(R.id.add_login_storePassword_checkBox);
		_storePasswordContainer = dialogView.findViewById(R.id.add_login_storePassword_container);
		_storePasswordInfoButton = dialogView.findViewById(R.id.add_login_passwordInfo_button);
		
		if (_organizationCode != null)
			_orgCodeText.setText(_organizationCode);
		// Organization code and username are editable only when the status is Failed. The add flow
		// passes Failed, so both fields are open, while updating an OK or Expired login locks them
		// and leaves only the password.
		_orgCodeText.setEnabled(_status == LoginStatus.Failed);
		
		if (_username != null)
			_usernameText.setText(_username);
		_usernameText.setEnabled(_status == LoginStatus.Failed);
		
		// When both identity fields are prefilled, the cursor goes straight to the password field.
		if ((_username != null) && (_organizationCode != null))
			_passwordText.requestFocus();
		
		// When storing is allowed, the explanation starts hidden and the info button reveals it.
		// Otherwise the whole store-password area is hidden, though Save still reads the checkbox.
		if (_allowStorePassword)
		{
			_aboutStorePasswordText.setVisibility(View.GONE);
			_storePasswordInfoButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					_aboutStorePasswordText.setVisibility(View.VISIBLE);
				}
			});
		}
		else
			_storePasswordContainer.setVisibility(View.GONE);
		
		// Set the layout for the dialog
		builder.setView(dialogView)
			.setTitle(_title)
				
			// Add action buttons
			.setPositiveButton("Save", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						if (_dialogCallback != null)
						{
							// Trims all text and upper-cases the code, so " ab12 " arrives as
							// "AB12"; the AlertDialog closes itself after this positive click.
							_dialogCallback.onSaveClicked(_orgCodeText.getText().toString().trim().toUpperCase(),
							                              _usernameText.getText().toString().trim(),
							                              _passwordText.getText().toString().trim(),
							                              _storePasswordCheckBox.isChecked());
						}
					}
				})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					// Cancel tells the callback first, then dismisses the fragment itself.
					public void onClick(DialogInterface dialog, int id)
					{
						if (_dialogCallback != null)
							_dialogCallback.onCancelClicked();
						AddLoginDialogFragment.this.dismiss();
					}
				});
		return builder.create();
	}

}
