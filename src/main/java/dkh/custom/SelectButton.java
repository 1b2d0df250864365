package dkh.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that carries what its screen needs to know about it: a Name (the key of the value it
 * shows, e.g. "H0AT" in the hygiene form, or a folder path in the settings), whether it is the
 * Selected one of its group, and an extra object (a saved background, or the account it stands
 * for). The screens set all three and draw the selected look themselves.
 */
public class SelectButton extends Button {

    public String Name;
    public boolean Selected;
    public Object extra;

    public SelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
