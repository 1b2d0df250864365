/*
 * Builds an AlertDialog whose title, message, buttons, cancelability and optional multi-choice
 * list all come from the argument Bundle written by newInstance. onCreate copies the arguments
 * into fields, onCreateDialog assembles the dialog from them, and onStart applies cancelability
 * and then fires OnReadyListener. Button taps are forwarded to OnClickListener. Callers read the
 * chosen entries with getCheckedItems once the dialog exists.
 */
package dkh.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dkh.idex.R;

public class ConfigurableDialogFragment extends DialogFragment {

    /**
     * Public Bundle keys; the two multi-select keys below are private and written only by the
     * multi-select factory.
     */
    public static final String TITLE = "Title";
    public static final String MESSAGE = "BodyText";
    public static final String POSITIVE_BUTTON_TEXT = "PositiveButtonText";
    public static final String NEGATIVE_BUTTON_TEXT = "NegativeButtonText";
    public static final String IS_CANCELABLE = "IsCancelable";

    private static final String IS_MULTI_SELECT = "IsMultiSelect";
    private static final String MULTI_SELECT_VALUES = "MultiSelectValues";

    private String _title;
    private String _message;
    private String _positiveButtonText;
    private String _negativeButtonText;
    private boolean _isCancelable;

    private CharSequence[] _multiSelectValues;
    private boolean _isMultiSelect;
    private ListView _customListView;

    private OnReadyListener _onReadyListener;
    private OnClickListener _onClickListener;

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnClickListener {
        void onPositiveButtonClicked();
        void onNegativeButtonClicked();
    }

    private void onReady() {
        if(_onReadyListener != null)
            _onReadyListener.onReady();
    }

    private void onPositiveButtonClicked() {
        if(_onClickListener != null)
            _onClickListener.onPositiveButtonClicked();
    }

    private void onNegativeButtonClicked() {
        if(_onClickListener != null)
            _onClickListener.onNegativeButtonClicked();
    }

    public void setOnReadyListener(OnReadyListener listener) {
        _onReadyListener = listener;
    }
    public void setOnClickListener(OnClickListener listener) {
        _onClickListener = listener;
    }

    /**
     * Cancelable defaults to true.
     */
    public static ConfigurableDialogFragment newInstance(String title, String message, String positiveButtonText, String negativeButtonText) {
        return newInstance(title, message, positiveButtonText, negativeButtonText, true);
    }

    public static ConfigurableDialogFragment newInstance(String title, String message, String positiveButtonText, String negativeButtonText, boolean isCancelable) {
        ConfigurableDialogFragment fragment = new ConfigurableDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE_BUTTON_TEXT, positiveButtonText);
        args.putString(NEGATIVE_BUTTON_TEXT, negativeButtonText);
        args.putBoolean(IS_CANCELABLE, isCancelable);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as the five-argument factory, but also flags multi-select and stores the choice labels.
     */
    public static ConfigurableDialogFragment newInstance(String title, String message, String positiveButtonText, String negativeButtonText, boolean isCancelable, String[] multiSelectValues) {
        ConfigurableDialogFragment fragment = new ConfigurableDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE_BUTTON_TEXT, positiveButtonText);
        args.putString(NEGATIVE_BUTTON_TEXT, negativeButtonText);
        args.putBoolean(IS_CANCELABLE, isCancelable);
        args.putBoolean(IS_MULTI_SELECT, true);
        args.putStringArray(MULTI_SELECT_VALUES, multiSelectValues);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are filled by the newInstance factories, so the fragment is meant to be
        // created through one of them.
        _title = getArguments().getString(TITLE);
        _message = getArguments().getString(MESSAGE);
        _positiveButtonText = getArguments().getString(POSITIVE_BUTTON_TEXT);
        _negativeButtonText = getArguments().getString(NEGATIVE_BUTTON_TEXT);
        _isCancelable = getArguments().getBoolean(IS_CANCELABLE);

        // The two other factories never write IS_MULTI_SELECT, so their dialogs keep
        // _isMultiSelect false and _multiSelectValues null.
        if(getArguments().containsKey(IS_MULTI_SELECT) && getArguments().getBoolean(IS_MULTI_SELECT)) {
            _isMultiSelect = true;
            _multiSelectValues = getArguments().getStringArray(MULTI_SELECT_VALUES);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Each part is added only when its text is non-null, so passing null for a button text
        // leaves that button out of the dialog.
        if(_title != null)
            dialogBuilder = dialogBuilder.setTitle(_title);

        if(_positiveButtonText != null)
            dialogBuilder = dialogBuilder.setPositiveButton(_positiveButtonText, (dialog, which) -> onPositiveButtonClicked());

        if(_negativeButtonText != null)
            dialogBuilder = dialogBuilder.setNegativeButton(_negativeButtonText, (dialog, which) -> onNegativeButtonClicked());

        // Multi-select with a message uses a custom layout with a TextView and a ListView, so the
        // message and the choices appear together. Without a message, the builder's own
        // multi-choice list is used, and its empty listener leaves tracking of the ticks to the
        // list itself.
        if(_isMultiSelect) {
            if(_message != null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View customLayout = inflater.inflate(R.layout.configurable_dialog_list_content, null);

                TextView textView = customLayout.findViewById(R.id.configurableContent_textView);
                _customListView = customLayout.findViewById(R.id.configurableContent_listView);

                textView.setText(_message);

                // The cast holds because the values were stored with putStringArray and read back
                // with getStringArray.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        getContext(),
                        android.R.layout.simple_list_item_multiple_choice,
                        (String[]) _multiSelectValues);
                _customListView.setAdapter(adapter);
                // CHOICE_MODE_MULTIPLE makes the ListView track the ticked positions that
                // getCheckedItems returns.
                _customListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                dialogBuilder = dialogBuilder.setView(customLayout);
            } else {
                dialogBuilder = dialogBuilder.setMultiChoiceItems(_multiSelectValues, null, (dialog, which, isChecked) -> { });
            }
        } else {
            // Non-multi-select dialogs show the message as plain builder text.
            if (_message != null)
                dialogBuilder.setMessage(_message);
        }

        return dialogBuilder.create();
    }

    /**
     * Returns the ticked positions from whichever list onCreateDialog made: the custom ListView
     * when a message was given, otherwise the AlertDialog's built-in list. Call it after the
     * dialog is created, for example from a button callback. Each position matches the same index
     * in the values array.
     */
    public SparseBooleanArray getCheckedItems() {
        if(_customListView != null)
            return _customListView.getCheckedItemPositions();
        else
            return ((AlertDialog)getDialog()).getListView().getCheckedItemPositions();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cancelability is set on the dialog each time the fragment starts, after the dialog
        // exists and before the ready callback lets the caller act on it.
        getDialog().setCancelable(_isCancelable);

        onReady();
    }
}
