/*
 * Binds the activity_nir layout: a LinearLayout root with ten required children, among them five
 * numbered column-title TextViews, a RecyclerView and a custom ShortcutBar. bind looks the
 * children up in field-name order and throws NullPointerException naming the first one missing.
 * The inflate overloads only build the tree before delegating to bind.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;
import dkh.views.custom.ShortcutBar;

public final class ActivityNirBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerLayout;

  /**
   * Declared and cast as RelativeLayout, so the view with id linearLayout1 must be a
   * RelativeLayout or bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout linearLayout1;

  /**
   * A custom view from dkh.views.custom; the layout must declare this id on a ShortcutBar or a
   * subclass of it.
   */
  @NonNull
  public final ShortcutBar nirActivitityShortcutbar;

  @NonNull
  public final RecyclerView nirActivityNirRowsRecyclerView;

  /**
   * Titles are indexed 0 to 4 and held in five separate fields with no array, so code that walks
   * the columns has to name each field.
   */
  @NonNull
  public final TextView nirColumn0Title;

  @NonNull
  public final TextView nirColumn1Title;

  @NonNull
  public final TextView nirColumn2Title;

  @NonNull
  public final TextView nirColumn3Title;

  @NonNull
  public final TextView nirColumn4Title;

  @NonNull
  public final LinearLayout nirFillerColumnLayout;

  /**
   * Five of the parameters are TextViews in index order; bind passes them positionally, so
   * reordering them on one side only would compile and would mislabel the columns.
   */
  private ActivityNirBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout headerLayout,
      @NonNull RelativeLayout linearLayout1, @NonNull ShortcutBar nirActivitityShortcutbar,
      @NonNull RecyclerView nirActivityNirRowsRecyclerView, @NonNull TextView nirColumn0Title,
      @NonNull TextView nirColumn1Title, @NonNull TextView nirColumn2Title,
      @NonNull TextView nirColumn3Title, @NonNull TextView nirColumn4Title,
      @NonNull LinearLayout nirFillerColumnLayout) {
    this.rootView = rootView;
    this.headerLayout = headerLayout;
    this.linearLayout1 = linearLayout1;
    this.nirActivitityShortcutbar = nirActivitityShortcutbar;
    this.nirActivityNirRowsRecyclerView = nirActivityNirRowsRecyclerView;
    this.nirColumn0Title = nirColumn0Title;
    this.nirColumn1Title = nirColumn1Title;
    this.nirColumn2Title = nirColumn2Title;
    this.nirColumn3Title = nirColumn3Title;
    this.nirColumn4Title = nirColumn4Title;
    this.nirFillerColumnLayout = nirFillerColumnLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNirBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNirBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater so parent only contributes layout params; attachment happens
    // below and then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_nir, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNirBinding bind(@NonNull View rootView) {
    // Looks up each required view and reports the first missing one by field name.
    String missingId;
    missingView: {
      missingId = "headerLayout";
      LinearLayout headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
      if (headerLayout == null) {
        break missingView;
      }

      missingId = "linearLayout1";
      RelativeLayout linearLayout1 = (RelativeLayout) rootView.findViewById(R.id.linearLayout1);
      if (linearLayout1 == null) {
        break missingView;
      }

      missingId = "nirActivitityShortcutbar";
      // The cast runs before the null check, so a view with this id that is not a ShortcutBar
      // raises ClassCastException instead of the missing-view message.
      ShortcutBar nirActivitityShortcutbar = (ShortcutBar) rootView.findViewById(R.id.nir_activitity_shortcutbar);
      if (nirActivitityShortcutbar == null) {
        break missingView;
      }

      missingId = "nirActivityNirRowsRecyclerView";
      RecyclerView nirActivityNirRowsRecyclerView = (RecyclerView) rootView.findViewById(R.id.nirActivity_nirRows_recyclerView);
      if (nirActivityNirRowsRecyclerView == null) {
        break missingView;
      }

      // The titles are checked in index order, so with titles 2 and 4 both absent the message
      // names nirColumn2Title.
      missingId = "nirColumn0Title";
      TextView nirColumn0Title = (TextView) rootView.findViewById(R.id.nir_column0_title);
      if (nirColumn0Title == null) {
        break missingView;
      }

      missingId = "nirColumn1Title";
      TextView nirColumn1Title = (TextView) rootView.findViewById(R.id.nir_column1_title);
      if (nirColumn1Title == null) {
        break missingView;
      }

      missingId = "nirColumn2Title";
      TextView nirColumn2Title = (TextView) rootView.findViewById(R.id.nir_column2_title);
      if (nirColumn2Title == null) {
        break missingView;
      }

      missingId = "nirColumn3Title";
      TextView nirColumn3Title = (TextView) rootView.findViewById(R.id.nir_column3_title);
      if (nirColumn3Title == null) {
        break missingView;
      }

      missingId = "nirColumn4Title";
      TextView nirColumn4Title = (TextView) rootView.findViewById(R.id.nir_column4_title);
      if (nirColumn4Title == null) {
        break missingView;
      }

      missingId = "nirFillerColumnLayout";
      LinearLayout nirFillerColumnLayout = (LinearLayout) rootView.findViewById(R.id.nir_fillerColumn_layout);
      if (nirFillerColumnLayout == null) {
        break missingView;
      }

      // The root must itself be a LinearLayout for this cast to succeed.
      return new ActivityNirBinding((LinearLayout) rootView, headerLayout, linearLayout1,
          nirActivitityShortcutbar, nirActivityNirRowsRecyclerView, nirColumn0Title,
          nirColumn1Title, nirColumn2Title, nirColumn3Title, nirColumn4Title, nirFillerColumnLayout);
    }
    // missingId carries the field name, e.g. "nirActivityNirRowsRecyclerView" for the id
    // nirActivity_nirRows_recyclerView.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
