/*
 * Gives typed, non-null access to the eight views looked up by id in the inspection_change_row
 * layout. Both inflate methods inflate that layout and call bind. Bind either builds an instance
 * holding every view or throws a NullPointerException naming the first one it cannot find.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

/**
 * Each call to inflate or bind yields a new instance tied to one view tree, and instances share no
 * state.
 */
public final class InspectionChangeRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the only CheckBox in the row, from R.id.idex_checkBox; unlike the text and image
   * views, its id lacks the inspection_change_row_ prefix.
   */
  @NonNull
  public final CheckBox idexCheckBox;

  @NonNull
  public final TextView inspectionChangeRowCustomerText;

  @NonNull
  public final ImageView inspectionChangeRowImage;

  @NonNull
  public final TextView inspectionChangeRowInspectionText;

  @NonNull
  public final TextView inspectionChangeRowStatusText;

  @NonNull
  public final ProgressBar inspectionProgressBar;

  /**
   * A LinearLayout here, while InfoBinding binds the same R.id.linearLayout1 as a RelativeLayout;
   * each lookup sees only its own layout's tree.
   */
  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final RelativeLayout relativeLayout1;

  /**
   * Private, so instances come only from bind; parameters of the same type, such as the TextViews,
   * could be swapped in bind's call without a compile error.
   */
  private InspectionChangeRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox idexCheckBox,
      @NonNull TextView inspectionChangeRowCustomerText,
      @NonNull ImageView inspectionChangeRowImage,
      @NonNull TextView inspectionChangeRowInspectionText,
      @NonNull TextView inspectionChangeRowStatusText,
      @NonNull ProgressBar inspectionProgressBar, @NonNull LinearLayout linearLayout1,
      @NonNull RelativeLayout relativeLayout1) {
    this.rootView = rootView;
    this.idexCheckBox = idexCheckBox;
    this.inspectionChangeRowCustomerText = inspectionChangeRowCustomerText;
    this.inspectionChangeRowImage = inspectionChangeRowImage;
    this.inspectionChangeRowInspectionText = inspectionChangeRowInspectionText;
    this.inspectionChangeRowStatusText = inspectionChangeRowStatusText;
    this.inspectionProgressBar = inspectionProgressBar;
    this.linearLayout1 = linearLayout1;
    this.relativeLayout1 = relativeLayout1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InspectionChangeRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true. Inflating with attachToRoot false keeps
   * the returned view the row root, which bind and its LinearLayout cast need.
   */
  @NonNull
  public static InspectionChangeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.inspection_change_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds all eight ids; each call searches that tree again and
   * returns a new instance.
   */
  @NonNull
  public static InspectionChangeRowBinding bind(@NonNull View rootView) {
    // Each lookup stops at the first missing view and records its field name for the error.
    int id;
    String missingId;
    // With both R.id.idex_checkBox and R.id.relativeLayout1 missing, the message names
    // idexCheckBox, because that view is checked first.
    missingId: {
      id = R.id.idex_checkBox;
      CheckBox idexCheckBox = rootView.findViewById(id);
      if (idexCheckBox == null) {
        missingId = "idexCheckBox";
        break missingId;
      }

      id = R.id.inspection_change_row_customerText;
      TextView inspectionChangeRowCustomerText = rootView.findViewById(id);
      if (inspectionChangeRowCustomerText == null) {
        missingId = "inspectionChangeRowCustomerText";
        break missingId;
      }

      id = R.id.inspection_change_row_image;
      ImageView inspectionChangeRowImage = rootView.findViewById(id);
      if (inspectionChangeRowImage == null) {
        missingId = "inspectionChangeRowImage";
        break missingId;
      }

      id = R.id.inspection_change_row_inspectionText;
      TextView inspectionChangeRowInspectionText = rootView.findViewById(id);
      if (inspectionChangeRowInspectionText == null) {
        missingId = "inspectionChangeRowInspectionText";
        break missingId;
      }

      id = R.id.inspection_change_row_statusText;
      TextView inspectionChangeRowStatusText = rootView.findViewById(id);
      if (inspectionChangeRowStatusText == null) {
        missingId = "inspectionChangeRowStatusText";
        break missingId;
      }

      id = R.id.inspection_progress_bar;
      ProgressBar inspectionProgressBar = rootView.findViewById(id);
      if (inspectionProgressBar == null) {
        missingId = "inspectionProgressBar";
        break missingId;
      }

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = rootView.findViewById(id);
      if (linearLayout1 == null) {
        missingId = "linearLayout1";
        break missingId;
      }

      id = R.id.relativeLayout1;
      RelativeLayout relativeLayout1 = rootView.findViewById(id);
      if (relativeLayout1 == null) {
        missingId = "relativeLayout1";
        break missingId;
      }

      // Casting rootView to LinearLayout throws ClassCastException if the row's root is another
      // view class.
      return new InspectionChangeRowBinding((LinearLayout) rootView, idexCheckBox,
          inspectionChangeRowCustomerText, inspectionChangeRowImage, inspectionChangeRowInspectionText,
          inspectionChangeRowStatusText, inspectionProgressBar, linearLayout1, relativeLayout1);
    }
    // For example, a missing R.id.inspection_progress_bar gives the message Missing required view
    // with ID: inspectionProgressBar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
