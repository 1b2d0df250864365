/*
 * Shows a grid of NIRRow entries against up to five NIRImpurity columns, where each cell is a
 * counter button whose value lives in a per-row int array held in _rowValues. A tap adds one to a
 * cell, and a long press opens a number picker to set it directly. Both paths write the new value
 * into _rowValues and report it through ValueChangedListener. Binding enables or greys out each
 * cell from the row's reject value, and hides columns whose impurity is null, giving their space
 * to a filler view. resetValues zeroes every cell, reports each change and redraws.
 */
package dkh.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import dkh.classes.nir.NIRImpurity;
import dkh.classes.nir.NIRRow;
import dkh.custom.SelectButton;
import dkh.idex.R;
import dkh.views.fragments.NumberPickerDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class NIRRowAdapter extends RecyclerView.Adapter<NIRRowAdapter.ViewHolder> {
    private AppCompatActivity _context;
    private List<NIRRow> _nirRows;
    private List<NIRImpurity> _columns;
    /**
     * The outer index is the adapter position, and each array needs at least five entries, one per
     * column button.
     */
    private List<int[]> _rowValues; // [row][column] = value
    private Color _originalButtonColor;
    int grey = 175;
    int greyColor = Color.argb(255, grey, grey, grey);


    /**
     * Inner class so it can attach the adapter's shared click listeners. These act only until
     * onBindViewHolder replaces them with per-cell listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameTextView;
        public SelectButton column0Button;
        public SelectButton column1Button;
        public SelectButton column2Button;
        public SelectButton column3Button;
        public SelectButton column4Button;
        public LinearLayout filler;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameTextView = (TextView) itemView.findViewById(R.id.nirRowAdapter_name_text);
            this.column0Button = (SelectButton) itemView.findViewById(R.id.nir_column0);
            this.column1Button = (SelectButton) itemView.findViewById(R.id.nir_column1);
            this.column2Button = (SelectButton) itemView.findViewById(R.id.nir_column2);
            this.column3Button = (SelectButton) itemView.findViewById(R.id.nir_column3);
            this.column4Button = (SelectButton) itemView.findViewById(R.id.nir_column4);
            this.filler = (LinearLayout) itemView.findViewById(R.id.nirAdapter_fillerColumn_layout);
            // Every cell starts light grey, and binding then sets the tint from the row's reject
            // value.
            setButtonLightDisplay(column0Button, itemView.getContext());
            setButtonLightDisplay(column1Button, itemView.getContext());
            setButtonLightDisplay(column2Button, itemView.getContext());
            setButtonLightDisplay(column3Button, itemView.getContext());
            setButtonLightDisplay(column4Button, itemView.getContext());

            column0Button.setOnClickListener(_onClickListener);
            column1Button.setOnClickListener(_onClickListener);
            column2Button.setOnClickListener(_onClickListener);
            column3Button.setOnClickListener(_onClickListener);
            column4Button.setOnClickListener(_onClickListener);
            column0Button.setOnLongClickListener(_onLongClickListener);
            column1Button.setOnLongClickListener(_onLongClickListener);
            column2Button.setOnLongClickListener(_onLongClickListener);
            column3Button.setOnLongClickListener(_onLongClickListener);
            column4Button.setOnLongClickListener(_onLongClickListener);
        }
    }

    /**
     * Keeps the caller's lists themselves, so changes to the value arrays here are seen by the
     * caller too. columns must hold at least five entries, with null where a column is absent.
     */
    public NIRRowAdapter(List<NIRRow> nirRows, List<int[]> values, List<NIRImpurity> columns, AppCompatActivity context)
    {
        _nirRows = nirRows;
        _columns = columns;
        _context = context;
        _rowValues = values;
    }

    /**
     * Sets every cell of every row to 0 in place and reports each cell to the listener, then
     * redraws. Zero values show as blank buttons.
     */
    public void resetValues()
    {
        for (int i = 0; i < _rowValues.size(); i++)
        {
            int[] row = _rowValues.get(i);
            for(int j = 0; j < row.length; j++)
            {
                row[j] = 0;
                onValueChanged(i, j, 0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Receives the adapter position, the column index 0 to 4 and the new cell value after a tap, a
     * picker choice or a reset.
     */
    public interface ValueChangedListener
    {
        void onValueChanged(int nirRowId, int nirColumnId, int newValue);
    }

    public void setValueChangedListener(ValueChangedListener listener)
    {
        _valueChangedListener = listener;
    }

    private ValueChangedListener _valueChangedListener;

    /**
     * Does nothing when no listener is set.
     */
    private void onValueChanged(int nirRowId, int nirColumnId, int newValue)
    {
        if (_valueChangedListener != null)
            _valueChangedListener.onValueChanged(nirRowId, nirColumnId, newValue);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_nir_row, parent, false);
        Button but = (Button)v.findViewById(R.id.nir_column0);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NIRRow row = _nirRows.get(position);

        holder.nameTextView.setText(row.getName());

        // Holds the buttons in column order, so index i here matches column i in _rowValues and
        // _columns.
        List<SelectButton> viewButtons = new ArrayList<SelectButton>(){{
            add(holder.column0Button);
            add(holder.column1Button);
            add(holder.column2Button);
            add(holder.column3Button);
            add(holder.column4Button);
        }};

        for (int i = 0; i < 5; i++) // Setup the column buttons (long click, single click, and enable/disable based on reject limits)
        {
            // Copies for the lambdas. The position is captured as it was at bind time.
            final List<SelectButton> buttons = viewButtons;
            final int columnId = i;
            final NIRRow thisRow = row;

            viewButtons.get(i).setOnLongClickListener((View view) -> onButtonLongClick(buttons.get(columnId), thisRow, position, columnId));
            viewButtons.get(i).setOnClickListener((View view) -> onButtonClick(buttons.get(columnId), thisRow, position, columnId));

            // A negative reject value disables the cell with the darker grey tint, while zero or
            // more enables it with the light grey tint.
            if (row.getRejectValue(i) >= 0)
            {
                viewButtons.get(i).setEnabled(true);
                ViewCompat.setBackgroundTintList(viewButtons.get(i), ContextCompat.getColorStateList(_context, R.color.button_light_grey));
            }
            else
            {
                viewButtons.get(i).setEnabled(false);
                ViewCompat.setBackgroundTintList(viewButtons.get(i), ContextCompat.getColorStateList(_context, R.color.button_grey));
            }
        }

        int[] rowValues = _rowValues.get(position);
        // Only positive counts are shown, so 0 leaves the button blank.
        holder.column0Button.setText((rowValues[0] > 0) ? rowValues[0] + "" : "");
        holder.column1Button.setText((rowValues[1] > 0) ? rowValues[1] + "" : "");
        holder.column2Button.setText((rowValues[2] > 0) ? rowValues[2] + "" : "");
        holder.column3Button.setText((rowValues[3] > 0) ? rowValues[3] + "" : "");
        holder.column4Button.setText((rowValues[4] > 0) ? rowValues[4] + "" : "");

        int filler = 0; // Filler column for all the hidden NIRImpurity buttons
        for (int i = 0; i < 5; i++) // Hide the column buttons, if there's no NIRImpurity there
        {
            // Example: with columns 3 and 4 null, both buttons are hidden and filler ends at 2.
            if (_columns.get(i) == null)
            {
                filler++;
                viewButtons.get(i).setVisibility(View.GONE);
            }
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.filler.getLayoutParams(); // Adjust the size of the filler column
        // The filler's weight equals the number of hidden buttons, so it grows as more columns are
        // hidden.
        params.weight = filler;
        holder.filler.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return (_nirRows != null) ? _nirRows.size() : 0;
    }

    private void setButtonLightDisplay(Button button, Context context)
    {
        // Change button color to light grey
        ViewCompat.setBackgroundTintList(button, ContextCompat.getColorStateList(context, R.color.button_light_grey));
    }

    /**
     * Adds one to the shown number only, without storing it in _rowValues or reporting it. Blank
     * or non-numeric text counts as 0.
     */
    View.OnClickListener _onClickListener = (View view) -> {
        SelectButton but = (SelectButton) view;
        int value = 0;
        try
        {
            value = Integer.parseInt(but.getText().toString());
        }
        catch(Exception e) { }
        value++;
        but.setText(value + "");
    };

    /**
     * Reads the current number from the button text, so blank text becomes 1 and "3" becomes 4.
     * The result is shown, stored in the row's array and reported.
     */
    private void onButtonClick(SelectButton but, NIRRow row, int rowId, int columnId)
    {
        int value = 0;
        try
        {
            value = Integer.parseInt(but.getText().toString());
        }
        catch(Exception e) { }
        value++;
        but.setText(value + "");
        _rowValues.get(rowId)[columnId] = value;
        onValueChanged(rowId, columnId, value);
    }

    /**
     * Consumes the long press without any other action, until binding replaces it.
     */
    View.OnLongClickListener _onLongClickListener = (View view) ->
    {
        SelectButton but = (SelectButton) view;
        return true;
    };

    /**
     * Returning true consumes the long press, so it is not also handled as a tap.
     */
    private boolean onButtonLongClick(SelectButton but, NIRRow row, int rowId, int columnId)
    {
        showFragmentDialog(but, rowId, columnId);
        return true;
    }

    /**
     * Opens a number picker seeded with the cell's current value and titled with the impurity and
     * row names. OK replaces the cell value, and cancel leaves it unchanged.
     */
    protected void showFragmentDialog(SelectButton but, int rowId, int columnId)
    {
        int value;
        try
        {
            // The text is parsed as a double and truncated. Blank text falls to the catch, so the
            // picker starts at 0.
            value = (int) Double.parseDouble(but.getText().toString());
        }
        catch (Exception e)
        {
            value = 0;
        }
        NIRRow row = _nirRows.get(rowId);
        String rowName = row.getName();
        NIRImpurity impurity = _columns.get(columnId);
        String impurityName = impurity.getName();

        NumberPickerDialogFragment numberPicker = NumberPickerDialogFragment.newInstance(impurityName + " ➝ " + rowName, null, _context.getResources().getString(R.string.OK), _context.getResources().getString(R.string.Annuller), value, false);
        numberPicker.setOnClickListener(new NumberPickerDialogFragment.OnClickListener() {
            @Override
            public void onPositiveButtonClicked(float val)
            {
                // The float is truncated toward zero, so 2.9 is stored as 2. A result of 0 or less
                // is stored as is but shown blank.
                int intVal = (int) val;
                but.setText((intVal > 0) ? intVal + "" : "");
                _rowValues.get(rowId)[columnId] = intVal;
                onValueChanged(rowId, columnId, intVal);
            }

            @Override
            public void onNegativeButtonClicked() { }
        });
        // Uses the activity's support fragment manager, which is why the context must be an
        // AppCompatActivity.
        numberPicker.show(_context.getSupportFragmentManager(), "NumberPickerDialogFragment");
    }

}
