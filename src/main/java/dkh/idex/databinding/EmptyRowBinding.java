/*
 * Inflates the empty_row layout, or binds an existing one, and exposes its single TextView,
 * rowtext, through a binding whose only other state is the root.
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

public final class EmptyRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView rowtext;

  private EmptyRowBinding(@NonNull LinearLayout rootView, @NonNull TextView rowtext) {
    this.rootView = rootView;
    this.rowtext = rowtext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here. addView attaches when asked, and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.empty_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyRowBinding bind(@NonNull View rootView) {
    // Looks up every required child view; throws naming the first one that is missing.
    String missingId;
    // With only one lookup, any failure here reports rowtext.
    missingId: {
      missingId = "rowtext";
      TextView rowtext = rootView.findViewById(R.id.rowtext);
      if (rowtext == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new EmptyRowBinding((LinearLayout) rootView, rowtext);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
