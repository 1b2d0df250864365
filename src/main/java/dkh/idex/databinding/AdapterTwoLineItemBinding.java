/*
 * Holds direct references to the two text views of a two-line list item layout, with a
 * LinearLayout as its root. Both inflate overloads end in bind. bind looks up each child by ID and
 * then either builds the binding or throws, naming the first child it could not find.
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

public final class AdapterTwoLineItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView twoLineLine1;

  @NonNull
  public final TextView twoLineLine2;

  private AdapterTwoLineItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView twoLineLine1, @NonNull TextView twoLineLine2) {
    this.rootView = rootView;
    this.twoLineLine1 = twoLineLine1;
    this.twoLineLine2 = twoLineLine2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterTwoLineItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterTwoLineItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets a non-null parent supply layout parameters without
    // adding the view. The view is added afterwards only when asked, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_two_line_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterTwoLineItemBinding bind(@NonNull View rootView) {
    // Each step records the binding name of the view looked up, for the error message.
    int id;
    String missingId;
    missingId: {
      id = R.id.twoLine_Line1;
      missingId = "twoLineLine1";
      TextView twoLineLine1 = rootView.findViewById(id);
      if (twoLineLine1 == null) {
        break missingId;
      }

      id = R.id.twoLine_Line2;
      missingId = "twoLineLine2";
      TextView twoLineLine2 = rootView.findViewById(id);
      if (twoLineLine2 == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new AdapterTwoLineItemBinding((LinearLayout) rootView, twoLineLine1, twoLineLine2);
    }
    // For example, if only twoLine_Line2 is absent, the message ends with "twoLineLine2".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
