/*
 * Holds the views of one legend row: two swatch views and two text views under a LinearLayout
 * root. inflate creates the row and passes it to bind, which looks up the children in the order
 * color1, color2, text1, text2. It builds the binding only when all four exist. The swatches are
 * typed as plain View, so only View methods are available on them without a cast.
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

public final class LegendRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View legendRowColor1;

  @NonNull
  public final View legendRowColor2;

  @NonNull
  public final TextView legendRowText1;

  @NonNull
  public final TextView legendRowText2;

  private LegendRowBinding(@NonNull LinearLayout rootView, @NonNull View legendRowColor1,
      @NonNull View legendRowColor2, @NonNull TextView legendRowText1,
      @NonNull TextView legendRowText2) {
    this.rootView = rootView;
    this.legendRowColor1 = legendRowColor1;
    this.legendRowColor2 = legendRowColor2;
    this.legendRowText1 = legendRowText1;
    this.legendRowText2 = legendRowText2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LegendRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LegendRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent only shapes layout params. addView is called separately
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.legend_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LegendRowBinding bind(@NonNull View rootView) {
    int id;
    // Binding field name of the view looked up last, reported when it is missing.
    String missingId;
    // A null at any step jumps straight to the throw. For example, a layout lacking
    // legend_row_text1 yields a message naming legendRowText1, and legend_row_text2 is never
    // looked up.
    missingId: {
      id = R.id.legend_row_color1;
      missingId = "legendRowColor1";
      View legendRowColor1 = rootView.findViewById(id);
      if (legendRowColor1 == null) {
        break missingId;
      }

      id = R.id.legend_row_color2;
      missingId = "legendRowColor2";
      View legendRowColor2 = rootView.findViewById(id);
      if (legendRowColor2 == null) {
        break missingId;
      }

      id = R.id.legend_row_text1;
      missingId = "legendRowText1";
      TextView legendRowText1 = rootView.findViewById(id);
      if (legendRowText1 == null) {
        break missingId;
      }

      id = R.id.legend_row_text2;
      missingId = "legendRowText2";
      TextView legendRowText2 = rootView.findViewById(id);
      if (legendRowText2 == null) {
        break missingId;
      }

      // This cast runs only after all four lookups succeed and throws ClassCastException if the
      // root is not a LinearLayout.
      return new LegendRowBinding((LinearLayout) rootView, legendRowColor1, legendRowColor2,
          legendRowText1, legendRowText2);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
