/*
 * Shows a fixed dialog saying a login's password has expired. One button notifies an optional
 * callback so the caller can send the user to the Manage logins page, and the other just closes
 * the dialog. The fragment takes no arguments; newInstance only constructs it.
 */
package dkh.https.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class PasswordExpiredDialogFragment extends DialogFragment
{
    
    public interface DialogCallback
    {
        void onTakeMeThere();
    }
    
    /**
     * Set after construction; while it is null, "Take me there" only closes the dialog.
     */
    private DialogCallback _callback;
    
    public void setDialogCallback(DialogCallback callback)
    {
        _callback = callback;
    }
    
    private void onTakeMeThere()
    {
        if (_callback != null)
            _callback.onTakeMeThere();
    }
    
    public static PasswordExpiredDialogFragment newInstance()
    {
        PasswordExpiredDialogFragment fragment =
                new PasswordExpiredDialogFragment();
        return fragment;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Password expired")
                .setMessage("Please go to the Manage logins page to re-enter the password for this user")
                .setPositiveButton("Take me there", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The callback runs first, then the dialog closes.
                        PasswordExpiredDialogFragment.this.onTakeMeThere();
                        PasswordExpiredDialogFragment.this.dismiss();
                    }
                })
                .setNegativeButton("Dismiss", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        PasswordExpiredDialogFragment.this.dismiss();
                    }
                });
        return builder.create();
    }
    
}
