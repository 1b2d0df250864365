/*
 * Wraps the inspection change window layout in one object with a final field per required child,
 * so callers reach the end and restart buttons, the header, the list and the two layouts without
 * repeated lookups. inflate builds the view tree and passes its root to bind, which resolves each
 * child by id and constructs the binding only when every one is found. No partly filled instance
 * can exist, and getRoot returns exactly the LinearLayout that bind received.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class InspectionChangeWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button inspectionChangeEndButton;

  @NonNull
  public final TextView inspectionChangeHeaderTextView;

  @NonNull
  public final ListView inspectionChangeListView;

  @NonNull
  public final Button inspectionChangeRestartButton;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final RelativeLayout topBar;

  private InspectionChangeWindowBinding(@NonNull LinearLayout rootView,
      @NonNull Button inspectionChangeEndButton,
      @NonNull TextView inspectionChangeHeaderTextView,
      @NonNull ListView inspectionChangeListView, @NonNull Button inspectionChangeRestartButton,
      @NonNull LinearLayout linearLayout2, @NonNull RelativeLayout topBar) {
    this.rootView = rootView;
    this.inspectionChangeEndButton = inspectionChangeEndButton;
    this.inspectionChangeHeaderTextView = inspectionChangeHeaderTextView;
    this.inspectionChangeListView = inspectionChangeListView;
    this.inspectionChangeRestartButton = inspectionChangeRestartButton;
    this.linearLayout2 = linearLayout2;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InspectionChangeWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InspectionChangeWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can build layout params that fit it, while attaching
    // is always false here and done separately below. When attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.inspection_change_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InspectionChangeWindowBinding bind(@NonNull View rootView) {
    // id and missingId are set before each lookup, so after a break they still describe the child
    // that failed. Lookups after the first failure never run, and the message names only the
    // earliest missing view in this order.
    int id;
    // Binding field name of the view looked up last, reported when it is missing.
    String missingId;
    missingId: {
      id = R.id.inspection_change_end_button;
      missingId = "inspectionChangeEndButton";
      Button inspectionChangeEndButton = rootView.findViewById(id);
      if (inspectionChangeEndButton == null) {
        break missingId;
      }

      id = R.id.inspectionChange_header_textView;
      missingId = "inspectionChangeHeaderTextView";
      TextView inspectionChangeHeaderTextView = rootView.findViewById(id);
      if (inspectionChangeHeaderTextView == null) {
        break missingId;
      }

      id = R.id.inspection_change_listView;
      missingId = "inspectionChangeListView";
      ListView inspectionChangeListView = rootView.findViewById(id);
      if (inspectionChangeListView == null) {
        break missingId;
      }

      id = R.id.inspection_change_restart_button;
      missingId = "inspectionChangeRestartButton";
      Button inspectionChangeRestartButton = rootView.findViewById(id);
      if (inspectionChangeRestartButton == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      missingId = "linearLayout2";
      LinearLayout linearLayout2 = rootView.findViewById(id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.top_bar;
      missingId = "topBar";
      RelativeLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout. Any other root type throws
      // ClassCastException even when all six children were found.
      return new InspectionChangeWindowBinding((LinearLayout) rootView, inspectionChangeEndButton,
          inspectionChangeHeaderTextView, inspectionChangeListView, inspectionChangeRestartButton,
          linearLayout2, topBar);
    }
    // Reached only through a break. For example, a layout without the list view ends here with a
    // message naming inspectionChangeListView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
