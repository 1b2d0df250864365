package dkh.https.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dkh.https.models.UserLogin;
import dkh.idex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter showing organization code and username. getItem and getCount read _userLogins,
 * which can be swapped after construction.
 */
public class SelectLoginSpinnerAdapter extends ArrayAdapter<UserLogin>
{
    private List<UserLogin> _userLogins;
    
    public SelectLoginSpinnerAdapter(@NonNull Context context, int resource, @NonNull ArrayList<UserLogin> objects)
    {
        super(context, resource, objects);
        // Starts as the list given to ArrayAdapter. After setUserLoginList, ArrayAdapter methods
        // not overridden here still use the constructor list.
        _userLogins = objects;
    }
    
    /**
     * Dropdown rows use the same layout as the closed spinner. The organization code is shown as
     * stored, not upper-cased.
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // Get the data item for this position
        UserLogin userLogin = _userLogins.get(position);
        
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_row, parent, false);
        }
        
        // Lookup view for data population
        TextView orgCodeTextView = convertView.findViewById(R.id.spinner_row_number);
        TextView usernameTextView = convertView.findViewById(R.id.spinner_row_text);
    
        // Populate the data into the template view using the data object
        orgCodeTextView.setText(userLogin.getOrganizationCode());
        usernameTextView.setText(userLogin.getUsername());
        
        // Return the completed view to render on screen
        return convertView;
    }
    
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // Get the data item for this position
        UserLogin userLogin = _userLogins.get(position);
        
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_row, parent, false);
        }
        
        // Lookup view for data population
        TextView orgCodeTextView = convertView.findViewById(R.id.spinner_row_number);
        TextView usernameTextView = convertView.findViewById(R.id.spinner_row_text);
        
        // Populate the data into the template view using the data object
        orgCodeTextView.setText(userLogin.getOrganizationCode());
        usernameTextView.setText(userLogin.getUsername());
        
        // Return the completed view to render on screen
        return convertView;
    }
    
    /**
     * A null list is accepted and gives a count of zero.
     */
    public void setUserLoginList(List<UserLogin> userLoginList)
    {
        _userLogins = userLoginList;
        notifyDataSetChanged();
    }
    
    @Nullable
    @Override
    public UserLogin getItem(int position)
    {
        // With a null list the count is zero, so the spinner does not ask for rows.
        if (_userLogins == null)
            return null;
        else
            return _userLogins.get(position);
    }
    
    @Override
    public int getCount()
    {
        return (_userLogins != null) ? _userLogins.size() : 0;
    }
}
