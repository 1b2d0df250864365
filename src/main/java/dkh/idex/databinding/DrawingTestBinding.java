/*
 * Inflates the drawing_test layout, or binds an existing copy, and exposes ten child views as
 * typed fields, among them a Toolbar, a ListView and a FloorPlan view from the dkh.drawing
 * package. Both inflate overloads end in bind, which resolves every child by resource ID in a
 * fixed order; any absent child aborts construction. Only when all ten are found does the private
 * constructor run, so each public field of a returned binding is non-null. The binding keeps no
 * other state.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import dkh.drawing.FloorPlan;
import dkh.idex.R;

public final class DrawingTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button drawingChangeColorCodeButton;

  @NonNull
  public final Button drawingToggleLegendButton;

  /**
   * Typed as the AppCompat Toolbar. A view of another class under drawing_toolbar makes the
   * generic findViewById assignment in bind throw ClassCastException.
   */
  @NonNull
  public final Toolbar drawingToolbar;

  @NonNull
  public final FloorPlan floorPlan1;

  @NonNull
  public final TextView inspectionNameTextview;

  @NonNull
  public final LinearLayout legendImage;

  @NonNull
  public final ListView legendList;

  @NonNull
  public final TextView legendName;

  @NonNull
  public final ImageView rowPropertyImage;

  @NonNull
  public final LinearLayout warningBox;

  /**
   * Private, and reached only from bind with every argument already null-checked.
   */
  private DrawingTestBinding(@NonNull RelativeLayout rootView,
      @NonNull Button drawingChangeColorCodeButton, @NonNull Button drawingToggleLegendButton,
      @NonNull Toolbar drawingToolbar, @NonNull FloorPlan floorPlan1,
      @NonNull TextView inspectionNameTextview, @NonNull LinearLayout legendImage,
      @NonNull ListView legendList, @NonNull TextView legendName,
      @NonNull ImageView rowPropertyImage, @NonNull LinearLayout warningBox) {
    this.rootView = rootView;
    this.drawingChangeColorCodeButton = drawingChangeColorCodeButton;
    this.drawingToggleLegendButton = drawingToggleLegendButton;
    this.drawingToolbar = drawingToolbar;
    this.floorPlan1 = floorPlan1;
    this.inspectionNameTextview = inspectionNameTextview;
    this.legendImage = legendImage;
    this.legendList = legendList;
    this.legendName = legendName;
    this.rowPropertyImage = rowPropertyImage;
    this.warningBox = warningBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawingTestBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is created detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawingTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to the addView below so the view is added once. attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.drawing_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawingTestBinding bind(@NonNull View rootView) {
    // Looks up every required child view; throws naming the first one that is missing.
    String missingId;
    // A break leaves this block without constructing anything, and the throw after it reports
    // missingId.
    missingId: {
      missingId = "drawingChangeColorCodeButton";
      Button drawingChangeColorCodeButton = rootView.findViewById(R.id.drawing_changeColorCode_button);
      if (drawingChangeColorCodeButton == null) {
        break missingId;
      }

      missingId = "drawingToggleLegendButton";
      Button drawingToggleLegendButton = rootView.findViewById(R.id.drawing_toggleLegend_button);
      if (drawingToggleLegendButton == null) {
        break missingId;
      }

      missingId = "drawingToolbar";
      Toolbar drawingToolbar = rootView.findViewById(R.id.drawing_toolbar);
      if (drawingToolbar == null) {
        break missingId;
      }

      missingId = "floorPlan1";
      // The lookup yields whatever view carries floorPlan1. If that view is not a FloorPlan, the
      // assignment throws ClassCastException instead of returning null, so this null check catches
      // only an absent ID.
      FloorPlan floorPlan1 = rootView.findViewById(R.id.floorPlan1);
      if (floorPlan1 == null) {
        break missingId;
      }

      missingId = "inspectionNameTextview";
      TextView inspectionNameTextview = rootView.findViewById(R.id.inspection_name_textview);
      if (inspectionNameTextview == null) {
        break missingId;
      }

      missingId = "legendImage";
      LinearLayout legendImage = rootView.findViewById(R.id.legendImage);
      if (legendImage == null) {
        break missingId;
      }

      missingId = "legendList";
      ListView legendList = rootView.findViewById(R.id.legend_list);
      if (legendList == null) {
        break missingId;
      }

      missingId = "legendName";
      TextView legendName = rootView.findViewById(R.id.legend_name);
      if (legendName == null) {
        break missingId;
      }

      // For example, if row_property_image and warning_box are both absent, the message names
      // rowPropertyImage, since lookups stop at the first failure.
      missingId = "rowPropertyImage";
      ImageView rowPropertyImage = rootView.findViewById(R.id.row_property_image);
      if (rowPropertyImage == null) {
        break missingId;
      }

      missingId = "warningBox";
      LinearLayout warningBox = rootView.findViewById(R.id.warning_box);
      if (warningBox == null) {
        break missingId;
      }

      // Requires the layout root to be a RelativeLayout; anything else throws ClassCastException.
      return new DrawingTestBinding((RelativeLayout) rootView, drawingChangeColorCodeButton,
          drawingToggleLegendButton, drawingToolbar, floorPlan1, inspectionNameTextview, legendImage,
          legendList, legendName, rowPropertyImage, warningBox);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
