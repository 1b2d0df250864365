/*
 * newInstance returns the fragment already marked non-cancelable, and the framework calls
 * onCreateDialog to build an indeterminate ProgressDialog with a fixed wait message.
 */
package dkh.https.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A spinning progress dialog shown while the server is asked; the caller dismisses it.
 */
public class LoadingDialogFragment extends DialogFragment
{

    public static LoadingDialogFragment newInstance()
    {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        // Without this flag, Back or a tap outside the dialog would close it; with it, only a
        // dismiss from code ends it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage("Please wait...");
        return dialog;
    }

}
