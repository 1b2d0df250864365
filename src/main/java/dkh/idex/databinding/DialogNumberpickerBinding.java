/*
 * Inflates the dialog_numberpicker layout, or binds an existing instance, and exposes two
 * NumberPicker views and a TextView as typed fields. Both inflate overloads lead to bind, which
 * looks up all three by ID before the private constructor runs, so every field is non-null in a
 * returned binding.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class DialogNumberpickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView numberPickerDialogDecimalSeparator;

  /**
   * This picker is separate from numberPickerDialogNumberPickerDecimals. Each comes from its own
   * ID, and bind rejects the layout if either is missing.
   */
  @NonNull
  public final NumberPicker numberPickerDialogNumberPicker;

  @NonNull
  public final NumberPicker numberPickerDialogNumberPickerDecimals;

  private DialogNumberpickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView numberPickerDialogDecimalSeparator,
      @NonNull NumberPicker numberPickerDialogNumberPicker,
      @NonNull NumberPicker numberPickerDialogNumberPickerDecimals) {
    this.rootView = rootView;
    this.numberPickerDialogDecimalSeparator = numberPickerDialogDecimalSeparator;
    this.numberPickerDialogNumberPicker = numberPickerDialogNumberPicker;
    this.numberPickerDialogNumberPickerDecimals = numberPickerDialogNumberPickerDecimals;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNumberpickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNumberpickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only informs the layout params here. Attaching is done by addView
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_numberpicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNumberpickerBinding bind(@NonNull View rootView) {
    // Looks up every required child view; throws naming the first one that is missing.
    String missingId;
    // Lookups run in this order: separator, main picker, decimals picker. For example, a layout
    // lacking both pickers reports numberPickerDialogNumberPicker only.
    missingId: {
      missingId = "numberPickerDialogDecimalSeparator";
      TextView numberPickerDialogDecimalSeparator = rootView.findViewById(R.id.numberPickerDialog_decimalSeparator);
      if (numberPickerDialogDecimalSeparator == null) {
        break missingId;
      }

      missingId = "numberPickerDialogNumberPicker";
      NumberPicker numberPickerDialogNumberPicker = rootView.findViewById(R.id.numberPickerDialog_numberPicker);
      if (numberPickerDialogNumberPicker == null) {
        break missingId;
      }

      missingId = "numberPickerDialogNumberPickerDecimals";
      NumberPicker numberPickerDialogNumberPickerDecimals = rootView.findViewById(R.id.numberPickerDialog_numberPickerDecimals);
      if (numberPickerDialogNumberPickerDecimals == null) {
        break missingId;
      }

      // Requires a LinearLayout root, or the cast throws ClassCastException.
      return new DialogNumberpickerBinding((LinearLayout) rootView, numberPickerDialogDecimalSeparator,
          numberPickerDialogNumberPicker, numberPickerDialogNumberPickerDecimals);
    }
    // Reached only through a break, with missingId naming the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
