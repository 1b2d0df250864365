/*
 * Inflates or wraps the row layout, whose top view is a RelativeLayout, and holds typed references
 * to its ten children: text views, two image views, a progress bar, a nested RelativeLayout and a
 * LinearLayout. Both inflate overloads end in bind, which looks up the ten children by id in field
 * order. bind either builds a binding with every field non-null or throws a NullPointerException
 * naming the first absent view. getRoot and the root field are typed RelativeLayout, unlike the
 * LinearLayout roots of the other bindings.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class RowBinding implements ViewBinding {
  /**
   * Typed RelativeLayout, so bind's cast fails with ClassCastException for a root of any other
   * type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout linearLayout1;

  /**
   * Found by its own id, rowContainer is stored apart from rootView even though both are
   * RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout rowContainer;

  @NonNull
  public final ImageView rowImage;

  @NonNull
  public final TextView rowInfoText;

  @NonNull
  public final ProgressBar rowInspectedProgress;

  @NonNull
  public final TextView rowLowerText;

  @NonNull
  public final ImageView rowPropertyImage;

  @NonNull
  public final TextView rowSampleText;

  @NonNull
  public final TextView rowSchemeText;

  @NonNull
  public final TextView rowUpperText;

  private RowBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout linearLayout1,
      @NonNull RelativeLayout rowContainer, @NonNull ImageView rowImage,
      @NonNull TextView rowInfoText, @NonNull ProgressBar rowInspectedProgress,
      @NonNull TextView rowLowerText, @NonNull ImageView rowPropertyImage,
      @NonNull TextView rowSampleText, @NonNull TextView rowSchemeText,
      @NonNull TextView rowUpperText) {
    this.rootView = rootView;
    this.linearLayout1 = linearLayout1;
    this.rowContainer = rowContainer;
    this.rowImage = rowImage;
    this.rowInfoText = rowInfoText;
    this.rowInspectedProgress = rowInspectedProgress;
    this.rowLowerText = rowLowerText;
    this.rowPropertyImage = rowPropertyImage;
    this.rowSampleText = rowSampleText;
    this.rowSchemeText = rowSchemeText;
    this.rowUpperText = rowUpperText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false so that root is the row's RelativeLayout, which bind casts;
    // with true, inflate would return the parent.
    View root = inflater.inflate(R.layout.row, parent, false);
    // A true attachToParent with a null parent calls addView on null and throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowBinding bind(@NonNull View rootView) {
    // The field name of each lookup is kept so a missing view can be reported by name.
    String missingId;
    // Each lookup records its field name first; a null result breaks here, so later lookups are
    // skipped and no binding is made.
    missingId: {
      missingId = "linearLayout1";
      LinearLayout linearLayout1 = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
      if (linearLayout1 == null) {
        break missingId;
      }

      missingId = "rowContainer";
      RelativeLayout rowContainer = (RelativeLayout) rootView.findViewById(R.id.row_container);
      if (rowContainer == null) {
        break missingId;
      }

      missingId = "rowImage";
      ImageView rowImage = (ImageView) rootView.findViewById(R.id.row_image);
      if (rowImage == null) {
        break missingId;
      }

      missingId = "rowInfoText";
      TextView rowInfoText = (TextView) rootView.findViewById(R.id.row_info_text);
      if (rowInfoText == null) {
        break missingId;
      }

      missingId = "rowInspectedProgress";
      // The view under this id must be a ProgressBar; another type throws ClassCastException
      // rather than the named NullPointerException.
      ProgressBar rowInspectedProgress =
          (ProgressBar) rootView.findViewById(R.id.row_inspected_progress);
      if (rowInspectedProgress == null) {
        break missingId;
      }

      missingId = "rowLowerText";
      TextView rowLowerText = (TextView) rootView.findViewById(R.id.row_lower_text);
      if (rowLowerText == null) {
        break missingId;
      }

      missingId = "rowPropertyImage";
      ImageView rowPropertyImage = (ImageView) rootView.findViewById(R.id.row_property_image);
      if (rowPropertyImage == null) {
        break missingId;
      }

      missingId = "rowSampleText";
      TextView rowSampleText = (TextView) rootView.findViewById(R.id.row_sample_text);
      if (rowSampleText == null) {
        break missingId;
      }

      missingId = "rowSchemeText";
      TextView rowSchemeText = (TextView) rootView.findViewById(R.id.row_scheme_text);
      if (rowSchemeText == null) {
        break missingId;
      }

      missingId = "rowUpperText";
      TextView rowUpperText = (TextView) rootView.findViewById(R.id.row_upper_text);
      if (rowUpperText == null) {
        break missingId;
      }

      // Runs only after all ten lookups return non-null; the constructor only stores the
      // references.
      return new RowBinding((RelativeLayout) rootView, linearLayout1, rowContainer, rowImage,
          rowInfoText, rowInspectedProgress, rowLowerText, rowPropertyImage, rowSampleText,
          rowSchemeText, rowUpperText);
    }
    // Reached only by a break. If rowInfoText and rowUpperText are both absent, the message names
    // rowInfoText, since the lookups follow field order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
