/*
 * Inflates or wraps the spinner_row layout, a LinearLayout holding a number text view and a label
 * text view, and exposes both as non-null fields. bind looks them up in that order and throws a
 * NullPointerException naming the first one missing.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class SpinnerRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView spinnerRowNumber;

  @NonNull
  public final TextView spinnerRowText;

  private SpinnerRowBinding(@NonNull LinearLayout rootView, @NonNull TextView spinnerRowNumber,
      @NonNull TextView spinnerRowText) {
    this.rootView = rootView;
    this.spinnerRowNumber = spinnerRowNumber;
    this.spinnerRowText = spinnerRowText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root is the row's own LinearLayout; a true attachToParent then
    // needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.spinner_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerRowBinding bind(@NonNull View rootView) {
    // The field name of each lookup is kept so a missing view can be reported by name.
    String missingId;
    // If neither text view is present, the break after the first lookup means the message names
    // spinnerRowNumber.
    missingId: {
      missingId = "spinnerRowNumber";
      TextView spinnerRowNumber = (TextView) rootView.findViewById(R.id.spinner_row_number);
      if (spinnerRowNumber == null) {
        break missingId;
      }

      missingId = "spinnerRowText";
      TextView spinnerRowText = (TextView) rootView.findViewById(R.id.spinner_row_text);
      if (spinnerRowText == null) {
        break missingId;
      }

      // Throws ClassCastException if the top view is not a LinearLayout.
      return new SpinnerRowBinding((LinearLayout) rootView, spinnerRowNumber, spinnerRowText);
    }
    // Only a break reaches here, so missingId always names a lookup that returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
