/*
 * Gives typed access to the three text views of one inspection selection row: the inspection name,
 * the scheme name and the start date under a RelativeLayout root. inflate creates the row and bind
 * finds each child once, keeping it in a final field. Because the constructor is private and
 * called only from bind, a binding never holds a null view.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class InspectionSelectItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView inspectionNameTextview;

  @NonNull
  public final TextView schemeNameTextview;

  @NonNull
  public final TextView startDateTextview;

  private InspectionSelectItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView inspectionNameTextview, @NonNull TextView schemeNameTextview,
      @NonNull TextView startDateTextview) {
    this.rootView = rootView;
    this.inspectionNameTextview = inspectionNameTextview;
    this.schemeNameTextview = schemeNameTextview;
    this.startDateTextview = startDateTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InspectionSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InspectionSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent affects only the row's layout params here, and adding to it is a separate step.
    // That step runs only when attachToParent is true, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.inspection_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InspectionSelectItemBinding bind(@NonNull View rootView) {
    int id;
    // Binding field name of the view looked up last, reported when it is missing.
    String missingId;
    // Lookups run in field order and stop at the first null. A row missing both schemeNameTextview
    // and startDateTextview therefore reports only schemeNameTextview.
    missingId: {
      id = R.id.inspection_name_textview;
      missingId = "inspectionNameTextview";
      TextView inspectionNameTextview = rootView.findViewById(id);
      if (inspectionNameTextview == null) {
        break missingId;
      }

      id = R.id.scheme_name_textview;
      missingId = "schemeNameTextview";
      TextView schemeNameTextview = rootView.findViewById(id);
      if (schemeNameTextview == null) {
        break missingId;
      }

      id = R.id.start_date_textview;
      missingId = "startDateTextview";
      TextView startDateTextview = rootView.findViewById(id);
      if (startDateTextview == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so bind throws ClassCastException for a root view of
      // any other type.
      return new InspectionSelectItemBinding((RelativeLayout) rootView, inspectionNameTextview,
          schemeNameTextview, startDateTextview);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
