/*
 * Shows a titled list dialog of TwoLineBean rows, each with two text lines. Tapping a row passes
 * its position to the OnClickListener and closes the dialog. The title travels in the arguments,
 * but the data and listener are set through setters and live only in fields.
 */
package dkh.views.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dkh.beans.TwoLineBean;
import dkh.idex.R;

import java.util.ArrayList;

public class TwoLineListDialogFragment extends DialogFragment {

    public static final String TITLE = "dkh.idex.Title";

    private String _title;
    private ArrayList<TwoLineBean> _data;
    private OnClickListener _onClickListener;

    public static TwoLineListDialogFragment newInstance(String title){
        TwoLineListDialogFragment dialogFragment = new TwoLineListDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Must be called before the dialog is shown. The list goes to the adapter as it is, so the
     * positions reported on click index into this list.
     */
    public void setData(ArrayList<TwoLineBean> data){
        _data = data;
    }

    public void setOnClickListener(OnClickListener listener){
        _onClickListener = listener;
    }

    /**
     * Does nothing if no listener was set.
     */
    private void onItemClicked(int position){
        if(_onClickListener != null){
            _onClickListener.onItemClicked(position);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this._title = getArguments().getString(TITLE);
        // The data and listener are not kept when the system recreates the dialog, so it closes.
        if (savedInstanceState != null) {
            // With showsDialog false, no dialog is built for this recreated instance before
            // dismiss removes it.
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(_title != null) {
            builder = builder.setTitle(_title);
        }

        // Without data, three fixed rows are shown.
        if(_data == null) {
            _data = new ArrayList<TwoLineBean>() {{
                this.add(new TwoLineBean("Line 1.1", "Line 1.2"));
                this.add(new TwoLineBean("Line 2.1", "Line 2.2"));
                this.add(new TwoLineBean("Line 3.1", "Line 3.2"));
            }};
        }

        final View contentView = getActivity().getLayoutInflater().inflate(R.layout.configurable_dialog_list_content, null);

        TextView contentTextView = contentView.findViewById(R.id.configurableContent_textView);
        // The list layout also holds a text view, which is hidden so only the list shows.
        contentTextView.setVisibility(View.GONE);
        ListView contentListView = contentView.findViewById(R.id.configurableContent_listView);
        contentListView.setAdapter(new TwoLineAdapter(getContext(), R.layout.adapter_two_line_item, _data));
        // The listener is called before dismiss, with the row's position in _data.
        contentListView.setOnItemClickListener((adapterView, view, position, id) -> {
            onItemClicked(position);
            dismiss();
        });

        builder.setView(contentView);
        return builder.create();
    }

    public interface OnClickListener{
        void onItemClicked(int position);
    }

    /**
     * Renders each row from its own reference to the list given to the constructor, which is the
     * same list passed to ArrayAdapter.
     */
    private class TwoLineAdapter extends ArrayAdapter<TwoLineBean> {
        ArrayList<TwoLineBean> list;

        public TwoLineAdapter(Context context, int resourceId, ArrayList<TwoLineBean> list) {
            super(context, resourceId, list);
            this.list = list;
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Delegates to getCustomView, which builds a fresh row on every call; convertView is
            // not reused.
            TwoLineBean bean = list.get(position);
            getLayoutInflater();
            return getCustomView(position, convertView, parent);
        }

        private View getCustomView(int position, @Nullable View convertView, ViewGroup parent) {

            TwoLineBean bean = list.get(position);
            // Inflates with the fragment's layout inflater. Passing attachToRoot false gives the
            // row the parent's layout params without adding it, since the ListView adds the row
            // itself.
            View v = getLayoutInflater().inflate(R.layout.adapter_two_line_item, parent, false);

            TextView line1TextView = v.findViewById(R.id.twoLine_Line1);
            line1TextView.setText(bean.Line1);
            TextView line2TextView = v.findViewById(R.id.twoLine_Line2);
            line2TextView.setText(bean.Line2);

            return v;

        }
    }
}
