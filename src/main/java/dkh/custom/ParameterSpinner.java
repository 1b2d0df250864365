package dkh.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import dkh.idex.PropertiesForm;

import java.util.ArrayList;

/**
 * Spinner for one property of a level. Content holds the entries in adapter order, so a selected
 * position maps straight to its entry. IsFirstTime is true until the owner has seen the first
 * selection callback, which comes from filling the spinner, not from the user.
 */
public class ParameterSpinner extends Spinner {

    public ArrayList<PropertiesForm.SpinnerFeed> Content;
    public boolean IsFirstTime = true;

    public ParameterSpinner(Context context, AttributeSet attrs, ArrayList<PropertiesForm.SpinnerFeed> content) {
        super(context, attrs);
        Content = content;
    }
}
