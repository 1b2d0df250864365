/*
 * Lists FTP accounts as a single-choice list, where each row shows the account name and a radio
 * button checked only for the row at _selectedItem. Tapping a row or its radio button stores that
 * row's position and redraws every row, which clears the previously checked button.
 */
package dkh.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dkh.classes.FTPAccount;
import dkh.idex.R;

import java.util.List;

public class FTPAccountAdapter extends RecyclerView.Adapter<FTPAccountAdapter.ViewHolder> {
    /**
     * The value -1 matches no adapter position, so no radio button is checked.
     */
    private int _selectedItem = -1;
    private List<FTPAccount> _items;


    public FTPAccountAdapter(int selectedItem, List<FTPAccount> ftpAccounts)
    {
        this._selectedItem = selectedItem;
        this._items = ftpAccounts;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_ftp_account_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FTPAccount ftp = _items.get(position);
        holder.nameTextView.setText(ftp.getName());
        holder.radioButton.setChecked(position == _selectedItem);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return (_items != null) ? _items.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;
        public TextView nameTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            radioButton = (RadioButton)itemView.findViewById(R.id.ftp_selected_radioButton);
            nameTextView = (TextView) itemView.findViewById(R.id.ftp_name_textView);

            // Shared by the row and its radio button, so both update the one selection. Redrawing
            // every row is what unchecks the previous choice, because each bind compares its own
            // position with _selectedItem.
            View.OnClickListener clickListener = (View view) ->
            {
                _selectedItem = getAdapterPosition();
                notifyDataSetChanged();
            };

            itemView.setOnClickListener(clickListener);
            radioButton.setOnClickListener(clickListener);
        }
    }

}
