/*
 * Binds the advanced-sync window layout, whose root is a ScrollView, to two buttons and four
 * LinearLayouts. Both inflate overloads end in bind, which looks up the six children in a fixed
 * order. The first one missing stops the search, and its field name goes into a
 * NullPointerException, so no binding exists for a partial layout. The fields are set once in the
 * private constructor and are never reassigned.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class AdvancedSyncWindowBinding implements ViewBinding {
  /**
   * Typed as ScrollView because the layout's root is cast to that class in bind. getRoot returns
   * it with that type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * LinearLayout01 and linearLayout1 are separate fields bound to separate IDs. Case matters in
   * both the field names and the resource IDs.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final Button advancedSyncCustomerSyncButton;

  @NonNull
  public final Button advancedSyncInspections;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout5;

  private AdvancedSyncWindowBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout LinearLayout01, @NonNull Button advancedSyncCustomerSyncButton,
      @NonNull Button advancedSyncInspections, @NonNull LinearLayout linearLayout1,
      @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout5) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.advancedSyncCustomerSyncButton = advancedSyncCustomerSyncButton;
    this.advancedSyncInspections = advancedSyncInspections;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.linearLayout5 = linearLayout5;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvancedSyncWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvancedSyncWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that a parent can supply layout parameters. The view is
    // attached afterwards only when attachToParent is true, in which case a null parent throws.
    View root = inflater.inflate(R.layout.advanced_sync_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvancedSyncWindowBinding bind(@NonNull View rootView) {
    // Each step records the binding name of the view looked up, for the error message.
    int id;
    String missingId;
    missingId: {
      // Lookups run in declaration order. If LinearLayout01 and linearLayout5 are both missing,
      // the message names LinearLayout01.
      id = R.id.LinearLayout01;
      missingId = "LinearLayout01";
      LinearLayout LinearLayout01 = rootView.findViewById(id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      // Assigning to Button means a view with this ID of another class throws ClassCastException
      // rather than being reported as missing.
      id = R.id.advanced_sync_customer_sync_button;
      missingId = "advancedSyncCustomerSyncButton";
      Button advancedSyncCustomerSyncButton = rootView.findViewById(id);
      if (advancedSyncCustomerSyncButton == null) {
        break missingId;
      }

      id = R.id.advanced_sync_inspections;
      missingId = "advancedSyncInspections";
      Button advancedSyncInspections = rootView.findViewById(id);
      if (advancedSyncInspections == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      missingId = "linearLayout1";
      LinearLayout linearLayout1 = rootView.findViewById(id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      missingId = "linearLayout2";
      LinearLayout linearLayout2 = rootView.findViewById(id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.linearLayout5;
      missingId = "linearLayout5";
      LinearLayout linearLayout5 = rootView.findViewById(id);
      if (linearLayout5 == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. The cast throws ClassCastException if the root
      // is not a ScrollView.
      return new AdvancedSyncWindowBinding((ScrollView) rootView, LinearLayout01,
          advancedSyncCustomerSyncButton, advancedSyncInspections, linearLayout1, linearLayout2,
          linearLayout5);
    }
    // missingId holds the name set just before the failed lookup, for example "linearLayout2" when
    // that is the first view missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
