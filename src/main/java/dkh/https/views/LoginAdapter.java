/*
 * Turns each UserLogin into a list row showing its organization code, username, password status
 * and whether a path is set, and forwards row taps and delete taps to a listener. The list passed
 * to the constructor backs both the base adapter and the count. Its owner changes that list and
 * calls notifyDataSetChanged to refresh the rows. The listener is optional; without one, taps do
 * nothing.
 */
package dkh.https.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import dkh.https.models.UserLogin;
import dkh.idex.R;

import java.util.ArrayList;

class LoginAdapter extends ArrayAdapter<UserLogin>
{
    /**
     * Delete taps and taps anywhere else on the row arrive as separate events, each carrying that
     * row's login.
     */
    public interface OnAdapterClickListener
    {
        void onItemDeleteClicked(UserLogin userLogin);
        void onItemClicked(UserLogin userLogin);
    }
    
    private ArrayList<UserLogin> _logins;
    private OnAdapterClickListener _listener;
    
    public LoginAdapter(Context context, ArrayList<UserLogin> userLogins)
    {
        super(context, 0, userLogins);
        _logins = userLogins;
    }
    
    public void setListener(OnAdapterClickListener listener)
    {
        _listener = listener;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty, so no rows are drawn rather than failing.
        return _logins == null ? 0 : _logins.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get the data item for this position
        final UserLogin userLogin = getItem(position);
        
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.active_logins_row, parent, false);
        }
        
        // Lookup view for data population
        TextView orgCodeTextView = convertView.findViewById(R.id.active_login_org_code_text);
        TextView userNameTextView = convertView.findViewById(R.id.active_login_username_text);
        TextView passwordStatusTextView = convertView.findViewById(R.id.active_login_passwordStatus_text);
        TextView pathStatusTextView = convertView.findViewById(R.id.active_login_pathStatus_text);
        Button deleteButton = convertView.findViewById(R.id.active_login_delete_button);
        
        // Populate the data into the template view using the data object
        orgCodeTextView.setText(userLogin.getOrganizationCode().toUpperCase());
        userNameTextView.setText(userLogin.getUsername());
        // Each of the four statuses gets its own message; for example, an Expired login reads "Tap
        // to re-enter password".
        switch (userLogin.getStatus())
        {
        case OK:
            passwordStatusTextView.setText("Password OK");
            break;
            
        case Waiting:
            passwordStatusTextView.setText("Checking password ...");
            break;
            
        case Expired:
            passwordStatusTextView.setText("Tap to re-enter password");
            break;
            
        case Failed:
            passwordStatusTextView.setText("Wrong credentials");
            break;
        }
        
        // A path counts as set only when it is non-null and non-empty; an empty string shows "No
        // path setup".
        if ((userLogin.getPath() != null) && (userLogin.getPath().length() > 0))
            pathStatusTextView.setText("Path is OK");
        else
            pathStatusTextView.setText("No path setup");
        
        // Both listeners are set again on every bind because rows are reused. Each captures the
        // current row's login, so a recycled view never reports the item it showed before.
        deleteButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_listener != null)
                    _listener.onItemDeleteClicked(userLogin);
            }
        });
        
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_listener != null)
                    _listener.onItemClicked(userLogin);
            }
        });
        
        // Return the completed view to render on screen
        return convertView;
    }
    
}
