/*
 * Edits a set of SFTP accounts held by SFTPSettingsViewModel, using a form of edit texts, a row of
 * selectable buttons with one per account, and save, clear, delete and test-connection buttons.
 * Selecting a button passes the account to the view model, and the view model's callback fills the
 * form and shows or hides the delete button. Saving reads the form back into a new SFTPAccount.
 * The host activity must implement OnFragmentInteractionListener: onAttach stores it, onCreateView
 * registers the fragment with it, and connection tests are handed to it. Views must be bound in
 * initViews before the view model is created, because its callback writes to them.
 */
package dkh.views.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import dkh.classes.SFTPAccount;
import dkh.control.SharedPreferencesManager;
import dkh.custom.SelectButton;
import dkh.idex.R;
import dkh.viewmodels.SFTPSettingsViewModel;

import java.util.ArrayList;
import java.util.List;

public class SFTPSettingsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "SFTPSettingsFragment";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public static final int SFTP_REQUEST_CODE = 13;
    public static final int SFTP_IMAGE_REQUEST_CODE = 14;
    public static final String SFTP_SELECTED_ACCOUNT = "dkh.idex.SFTP_selected_account";

    /**
     * _viewModel owns the account list and the current selection; the view fields below are bound
     * once per created view in initViews.
     */
    SFTPSettingsViewModel _viewModel;
    ProgressBar _testConnectionProgressBar;
    Button _testConnectionButton;
    EditText _nameEditText;
    EditText _serverEditText;
    EditText _folderEditText;
    EditText _userEditText;
    EditText _passwordEditText;
    EditText _portEditText;
    LinearLayout _buttonListLayout;
    Button _saveButton;
    Button _clearButton;
    Button _deleteButton;

    /**
     * Filled by createButtonsList; the click handler walks this list to show every button as
     * unselected before it highlights the clicked one.
     */
    List<SelectButton> accountButtons = new ArrayList<>();

    public SFTPSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the argument bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static SFTPSettingsFragment newInstance(String param1, String param2) {
        SFTPSettingsFragment fragment = new SFTPSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the empty constructor, and then
        // both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.d(TAG, "onCreate");
    }

    /**
     * Copies every field of the account into the form. A port of 0 is shown as an empty box rather
     * than "0". On save an empty box parses to 22, so an account stored with port 0 comes back
     * with port 22 if it is saved unchanged.
     */
    private void fillInputs(SFTPAccount account){
        _nameEditText.setText(account.getName());
        _serverEditText.setText(account.getServer());
        _folderEditText.setText(account.getFolder());
        _userEditText.setText(account.getUser());
        _passwordEditText.setText(account.getPassword());
        if(account.getPort() == 0){
            _portEditText.setText("");
        }else {
            _portEditText.setText(account.getPort() + "");
        }
    }

    /**
     * Binds all form views from the inflated layout and wires the buttons. The spinner starts
     * INVISIBLE, so it keeps its space in the layout while the test button is shown.
     */
    private void initViews(View view){
        _nameEditText = view.findViewById(R.id.sftp_name_editText);
        _serverEditText = view.findViewById(R.id.sftp_server_editText);
        _folderEditText = view.findViewById(R.id.sftp_folder_editText);
        _userEditText = view.findViewById(R.id.sftp_user_editText);
        _passwordEditText = view.findViewById(R.id.sftp_password_editText);
        _portEditText = view.findViewById(R.id.sftp_port_editText);
        _saveButton = view.findViewById(R.id.sftp_SaveButton);
        _clearButton = view.findViewById(R.id.sftp_NewButton);
        _deleteButton = view.findViewById(R.id.sftp_delete_button);
        _testConnectionButton = view.findViewById(R.id.sftp_testConnection_button);
        _testConnectionProgressBar = view.findViewById(R.id.sftp_testConnection_progressBar);
        _testConnectionProgressBar.setVisibility(View.INVISIBLE);

        _buttonListLayout = view.findViewById(R.id.sftp_button_list);

        _saveButton.setOnClickListener(view1 -> saveAccount());

        // Clear fills the form from a fresh SFTPAccount but leaves the view model's selection as
        // it is, so a later save still goes through the name check in saveAccount.
        _clearButton.setOnClickListener(view12 -> fillInputs(new SFTPAccount()));

        // Delete asks for confirmation and names the currently selected account in the dialog; the
        // callback shows this button only while the selection is non-null.
        _deleteButton.setOnClickListener(view13 -> showDialogFragment(getString(R.string.delete_sftp_account),
                String.format(getString(R.string.delete_sftp_account_with_name), _viewModel.getSelectedAccount().getName()),
                getString(R.string.Ja),
                getString(R.string.Nej),
                new ConfigurableDialogFragment.OnClickListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // After deletion the account buttons are rebuilt from the view model's
                        // remaining accounts.
                        _viewModel.deleteSelectedAccount();
                        createButtonsList();
                    }

                    @Override
                    public void onNegativeButtonClicked() { }
                }));

        _testConnectionButton.setOnClickListener(view14 -> testConnection());
    }

    /**
     * Swaps the test button for the spinner and passes the current, possibly unsaved form contents
     * to the host, not the stored account. The button stays hidden until stopTestConnectionSpinner
     * is called.
     */
    private void testConnection(){
        _testConnectionProgressBar.setVisibility(View.VISIBLE);
        _testConnectionButton.setVisibility(View.GONE);
        onTestConnection(getAccountFromInput());
    }

    /**
     * Reverses testConnection: it hides the spinner with GONE and shows the test button again. The
     * method is public, so it can be called from outside the fragment.
     */
    public void stopTestConnectionSpinner(){
        _testConnectionProgressBar.setVisibility(View.GONE);
        _testConnectionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Validates the form, then either updates the account with the same name or, after a yes/no
     * dialog, adds a new one. Existence is checked only by the name typed in the form, not by the
     * selected button.
     */
    public void saveAccount(){
        SFTPAccount account = getAccountFromInput();
        if (!isValidAccount(account)){
            // An invalid form only shows an informational dialog, with no negative button and no
            // listener, and nothing is saved.
            showDialogFragment(getString(R.string.required_fields),
                    getString(R.string.sftp_please_input_name_server_user_password),
                    getString(R.string.OK),
                    null,
                    null);
            return;
        }

        // A name that already exists goes straight to addAccount and is reported as updated. The
        // buttons are not rebuilt here, since the set of names is unchanged.
        if(_viewModel.accountExists(account.getName())){
            _viewModel.addAccount(account);
            Toast.makeText(getContext(), String.format(getString(R.string.sftp_account_updated), account.getName()),Toast.LENGTH_LONG).show();
        }else {
            showDialogFragment(getString(R.string.sftp_create_new_account),
                    String.format(getString(R.string.sftp_create_new_account_with_name), account.getName()),
                    getString(R.string.Ja),
                    getString(R.string.Nej),
                    new ConfigurableDialogFragment.OnClickListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // The account is added and the button list rebuilt only if the user
                            // confirms; declining leaves everything unchanged.
                            _viewModel.addAccount(account);
                            Toast.makeText(getContext(), String.format(getString(R.string.sftp_account_created), account.getName()),Toast.LENGTH_LONG).show();
                            createButtonsList();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // The order matters. Views are bound first. Then the view model is made with the callback
        // that writes to those views. Then its selection is loaded. Buttons are built last,
        // because createButtonsList reads both the accounts and the selection.
        View rootView = inflater.inflate(R.layout.fragment_sftpsettings, container, false);
        initViews(rootView);

        _viewModel = new SFTPSettingsViewModel(_viewModelCallback);
        _viewModel.initSelectedAccount(getContext());

        createButtonsList();

        // mListener was set in onAttach, which runs before onCreateView and throws if the host
        // lacks the interface, so it is not null here.
        mListener.registerSelf(this);
        return rootView;
    }

    /**
     * Writes the selected account's path preferences through the view model, and does nothing
     * while no account is selected.
     */
    public void setSelectedSFTPAccountActive(){
        if(_viewModel.getSelectedAccount() != null) {
            _viewModel.updatePathPreferences(_viewModel.getSelectedAccount(), getContext());
        }
    }

    /**
     * Rebuilds the account row. Every old view is removed, then one SelectButton per account is
     * added, with the account stored in its extra field so the click handler can recover it. The
     * button whose account equals the view model's selection starts highlighted.
     */
    final void createButtonsList(){
        _buttonListLayout.removeAllViews();

        for (SFTPAccount account : _viewModel.getAccounts()) {
            SelectButton button = new SelectButton(getContext(), null);
            button.extra = account;
            button.setText(account.getName());

            if(account.equals(_viewModel.getSelectedAccount())){
                setButtonSelectedDisplay(button);
            }

            // On click, the clicked account becomes the view model's selection. Every button in
            // accountButtons is then shown as unselected, the clicked one is highlighted and
            // flagged Selected, and save is enabled.
            button.setOnClickListener(view -> {
                SelectButton clickedButton = (SelectButton) view;
                SFTPAccount extra = (SFTPAccount)clickedButton.extra;
                _viewModel.setSelectedAccount(extra);

                for (SelectButton accountButton : accountButtons) {
                    setButtonNotSelectedDisplay(accountButton);
                    accountButton.Selected = false;
                }

                setButtonSelectedDisplay(clickedButton);
                clickedButton.Selected = true;

                _saveButton.setEnabled(true);

            });

            accountButtons.add(button);
            _buttonListLayout.addView(button);
        }
    }

    /**
     * The selected look is a primary-colour tint with white text; setButtonNotSelectedDisplay
     * below is its inverse, with a grey tint and black text.
     */
    private void setButtonSelectedDisplay(Button button){
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(getContext(), R.color.colorPrimary));
        button.setTextColor(Color.WHITE);
    }

    private void setButtonNotSelectedDisplay(Button button){
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(getContext(), R.color.button_grey));
        button.setTextColor(Color.BLACK);
    }

    /**
     * Name, server, user and password must be non-null and non-empty, while folder and port are
     * optional. Inputs arrive trimmed from getAccountFromInput, so a name of only spaces fails.
     */
    private boolean isValidAccount(SFTPAccount account){
        return account.getName() != null && account.getName().length() > 0
                && account.getServer() != null && account.getServer().length() > 0
                && account.getUser() != null && account.getUser().length() > 0
                && account.getPassword() != null && account.getPassword().length() > 0;
    }

    /**
     * Builds a new account from the form, trimming every text field. The port falls back to 22
     * whenever the box does not parse as an int: an empty box, "abc" or "99999999999" all give 22,
     * while " 2222 " gives 2222.
     */
    private SFTPAccount getAccountFromInput(){
        SFTPAccount account = new SFTPAccount();
        account.setName(_nameEditText.getText().toString().trim());
        account.setServer(_serverEditText.getText().toString().trim());
        account.setFolder(_folderEditText.getText().toString().trim());
        account.setUser(_userEditText.getText().toString().trim());
        account.setPassword(_passwordEditText.getText().toString().trim());
        int port;
        try {
            port = Integer.parseInt(_portEditText.getText().toString().trim());
        }catch (NumberFormatException ex){
            ex.printStackTrace();
            // default SFTP port
            port = 22;
        }
        account.setPort(port);
        return account;
    }

    /**
     * Reacts to selection changes reported by the view model. With no selection, the form is
     * cleared and delete is hidden and disabled. Otherwise the form shows the account and delete
     * appears. If either the ConnectSFTP or the ConnectSFTPAutoSync flag is true (both default to
     * false), the account's paths are also written to preferences at once.
     */
    SFTPSettingsViewModel.ViewModelCallback _viewModelCallback = new SFTPSettingsViewModel.ViewModelCallback() {
        @Override
        public void onSelectedChanged(SFTPAccount selected) {
            if(selected == null){
                fillInputs(new SFTPAccount());
                _deleteButton.setEnabled(false);
                _deleteButton.setVisibility(View.INVISIBLE);
            }else {
                fillInputs(selected);
                _deleteButton.setEnabled(true);
                _deleteButton.setVisibility(View.VISIBLE);

                SharedPreferences prefs = SharedPreferencesManager.getNormalSharedPreferences(getContext());
                if(prefs.getBoolean("ConnectSFTP", false) || prefs.getBoolean("ConnectSFTPAutoSync", false)){
                    _viewModel.updatePathPreferences(selected, getContext());
                }
            }
        }

        @Override
        public void somethingElse() {

        }
    };

    /**
     * Shows a ConfigurableDialogFragment tagged with its title. A null listener leaves the dialog
     * without click handling, and a null negative label is passed on as it is.
     */
    private void showDialogFragment(String title, String message, String posButton, String negButton, ConfigurableDialogFragment.OnClickListener listener){
        ConfigurableDialogFragment dialogFragment = ConfigurableDialogFragment.newInstance(title, message, posButton, negButton);
        if(listener != null){
            dialogFragment.setOnClickListener(listener);
        }
        dialogFragment.show(getActivity().getSupportFragmentManager(), title);
    }

    /**
     * Forwards to the host; after onDetach the listener is null, so the call is silently dropped.
     */
    public void onTestConnection(SFTPAccount account){
        if (mListener != null) {
            mListener.onTestConnection(account);
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach");
        super.onAttach(context);
        // Fails fast if the host does not implement OnFragmentInteractionListener, since
        // onCreateView calls the listener without a null check.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        // Clearing the reference makes onTestConnection skip the call once the fragment is
        // detached.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onTestConnection(SFTPAccount account);
        /**
         * Called from onCreateView each time the view is created, giving the host a reference to
         * this fragment.
         */
        void registerSelf(SFTPSettingsFragment fragment);
    }
}
