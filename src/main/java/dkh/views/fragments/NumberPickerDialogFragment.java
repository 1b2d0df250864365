/*
 * Shows a NumberPicker dialog in one of three modes chosen by the factories: whole numbers 0 to
 * 1000, a 0 to 100 percent scale in steps of 5, or a whole part plus one decimal digit. onCreate
 * copies the arguments and builds the percent labels. onCreateDialog inflates the pickers and sets
 * them from the start value, and the positive button turns the picker positions back into a float
 * through getNewValue. Because the pickers are created in onCreateDialog, updateMinAndMax and
 * setNumberValue work only after that, for example from the OnReadyListener fired in onStart.
 */
package dkh.views.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dkh.idex.R;

public class NumberPickerDialogFragment extends DialogFragment {

    public static final String TITLE = "Title";
    public static final String MESSAGE = "BodyText";
    public static final String POSITIVE_BUTTON_TEXT = "PositiveButtonText";
    public static final String NEGATIVE_BUTTON_TEXT = "NegativeButtonText";
    public static final String START_VALUE = "StartValue";
    public static final String USE_SURFACE_SOIL = "UseSurfaceSoil";
    public static final String USE_DECIMALS = "UseDecimals";

    private NumberPicker _numberPicker;
    private NumberPicker _numberPickerDecimal;
    private TextView _decimalSeparator;
    private boolean _asOrdinal;
    private String[] _surfaceSoilValues;

    private OnReadyListener _onReadyListener;
    private OnClickListener _onClickListener;

    private float _startValue;
    private boolean _useSurfaceSoilValues;
    private boolean _useDecimals;
    private String _title;
    private String _message;
    private String _positiveButtonText;
    private String _negativeButtonText;

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnClickListener {
        void onPositiveButtonClicked(float value);
        void onNegativeButtonClicked();
    }

    private void onReady() {
        if(_onReadyListener != null)
            _onReadyListener.onReady();
    }

    private void onPositiveButtonClicked(float newValue) {
        if(_onClickListener != null)
            _onClickListener.onPositiveButtonClicked(newValue);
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
     * Decimal mode; surface-soil mode is forced off, so this factory never enables both modes.
     */
    public static NumberPickerDialogFragment newInstanceWithDecimals(String title, String message, String positiveButtonText, String negativeButtonText, float startValue, boolean useDecimals) {
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE_BUTTON_TEXT, positiveButtonText);
        args.putString(NEGATIVE_BUTTON_TEXT, negativeButtonText);
        args.putFloat(START_VALUE, startValue);
        args.putBoolean(USE_SURFACE_SOIL, false);
        args.putBoolean(USE_DECIMALS, useDecimals);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Surface-soil mode; decimals are forced off, so the two factories never enable both modes.
     */
    public static NumberPickerDialogFragment newInstance(String title, String message, String positiveButtonText, String negativeButtonText, float startValue, boolean useSurfaceSoilValues) {
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();

        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE_BUTTON_TEXT, positiveButtonText);
        args.putString(NEGATIVE_BUTTON_TEXT, negativeButtonText);
        args.putFloat(START_VALUE, startValue);
        args.putBoolean(USE_SURFACE_SOIL, useSurfaceSoilValues);
        args.putBoolean(USE_DECIMALS, false);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds 21 labels for picker positions 0 to 20, each showing the position times 5 with a
     * percent sign, so position 7 reads 35 %.
     */
    private void initSurfaceSoilValues() {
        _surfaceSoilValues = new String[21];
        for(int i = 0; i < 21; ++i)
            _surfaceSoilValues [i] = String.valueOf(i * 5) + " %";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _title = getArguments().getString(TITLE);
        _message = getArguments().getString(MESSAGE);
        _positiveButtonText = getArguments().getString(POSITIVE_BUTTON_TEXT);
        _negativeButtonText = getArguments().getString(NEGATIVE_BUTTON_TEXT);
        _startValue = getArguments().getFloat(START_VALUE);
        _useSurfaceSoilValues = getArguments().getBoolean(USE_SURFACE_SOIL);
        _useDecimals = getArguments().getBoolean(USE_DECIMALS);

        initSurfaceSoilValues();
    }

    /**
     * With asOrdinal, the picker indexes character labels instead of numbers; otherwise the bounds
     * replace the defaults set in onCreateDialog. It needs _numberPicker, so it must be called
     * after onCreateDialog.
     */
    public void updateMinAndMax(int minValue, int maxValue, boolean asOrdinal) {
        if(asOrdinal) {
            createOrdinalDisplayValues(minValue, maxValue);
        } else {
            _numberPicker.setMinValue(minValue);
            _numberPicker.setMaxValue(maxValue);
        }
    }

    public void setNumberValue(int newValue) {
        _numberPicker.setValue(newValue);
    }

    /**
     * Maps positions 0 to max-min onto the characters whose codes run from minOrdinalValue to
     * maxOrdianlValue. For example, min 3 and max 7 give a picker range of 0 to 4 with five
     * labels, and position 2 shows the character with code 5.
     */
    private void createOrdinalDisplayValues(int minOrdinalValue, int maxOrdianlValue) {
        _asOrdinal = true;
        _numberPicker.setMinValue(0);
        _numberPicker.setMaxValue(maxOrdianlValue - minOrdinalValue);

        String[] displayedValues = new String[maxOrdianlValue - minOrdinalValue + 1];
        for (int i = minOrdinalValue; i <= maxOrdianlValue; ++i) {
            char c = (char) i;
            displayedValues[i - minOrdinalValue] = Character.toString(c);
        }
        _numberPicker.setDisplayedValues(displayedValues);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.dialog_numberpicker, null);

        // Reset each time the dialog is rebuilt, since createOrdinalDisplayValues sets it.
        _asOrdinal = false;
        _numberPicker = (NumberPicker) customLayout.findViewById(R.id.numberPickerDialog_numberPicker);
        _numberPickerDecimal = (NumberPicker) customLayout.findViewById(R.id.numberPickerDialog_numberPickerDecimals);
        _decimalSeparator= (TextView) customLayout.findViewById(R.id.numberPickerDialog_decimalSeparator);

        _numberPicker.setWrapSelectorWheel(false);
        if(_useDecimals) {
            _numberPickerDecimal.setWrapSelectorWheel(true);
            _numberPickerDecimal.setMinValue(0);
            _numberPickerDecimal.setMaxValue(9);
            // Takes the first decimal digit of the start value, and the +.1 absorbs float error:
            // 2.3f gives about 0.2999 times 10 plus 0.1, roughly 3.09, which truncates to 3 rather
            // than 2.
            _numberPickerDecimal.setValue((int) ((_startValue - (int) _startValue) * 10 + .1));

            _decimalSeparator.setVisibility(View.VISIBLE);
            _numberPickerDecimal.setVisibility(View.VISIBLE);
        } else {
            _decimalSeparator.setVisibility(View.GONE);
            _numberPickerDecimal.setVisibility(View.GONE);
        }

        if(_useSurfaceSoilValues) {
            _numberPicker.setMinValue(0);
            _numberPicker.setMaxValue(20);
            _numberPicker.setDisplayedValues(_surfaceSoilValues);
            // The cast applies before the division, so a start of 37.0 gives index 7, which shows
            // 35 %. Values round down to the nearest multiple of 5.
            _numberPicker.setValue((int) _startValue / 5);
        } else {
            _numberPicker.setMinValue(0);
            _numberPicker.setMaxValue(1000);
            // The cast drops any fraction, so 12.7 starts the main picker at 12 while the decimal
            // picker shows 7.
            _numberPicker.setValue((int) _startValue);
        }

        builder.setView(customLayout);

        if(_title != null)
            builder = builder.setTitle(_title);

        if(_message != null)
            builder.setMessage(_message);

        // The value is read when the button is tapped, so it reflects the pickers' final
        // positions.
        if(_positiveButtonText != null)
            builder = builder.setPositiveButton(_positiveButtonText, (dialog, which) -> onPositiveButtonClicked(getNewValue()));


        if(_negativeButtonText != null)
            builder = builder.setNegativeButton(_negativeButtonText, (dialog, which) -> onNegativeButtonClicked());

        return builder.create();
    }

    /**
     * Reverses each mode's encoding: surface-soil position 7 returns 35, and decimal mode with
     * pickers at 12 and 4 returns 12.4.
     */
    private float getNewValue() {
        if(_useSurfaceSoilValues) {
            return _numberPicker.getValue() * 5;
        }
        else if(_useDecimals) {
            return _numberPicker.getValue() + ((float)_numberPickerDecimal.getValue()) / 10;
        }
        else {
            return _numberPicker.getValue();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fires after the dialog and its pickers exist, which is when updateMinAndMax and
        // setNumberValue can be used.
        onReady();
    }
}
