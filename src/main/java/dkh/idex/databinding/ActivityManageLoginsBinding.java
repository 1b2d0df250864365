/*
 * Binds the activity_manage_logins layout, whose LinearLayout root must contain one ListView;
 * inflate builds the tree and bind checks that the list exists before wrapping it.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class ActivityManageLoginsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView activeLoginsListView;

  private ActivityManageLoginsBinding(@NonNull LinearLayout rootView,
      @NonNull ListView activeLoginsListView) {
    this.rootView = rootView;
    this.activeLoginsListView = activeLoginsListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageLoginsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageLoginsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied only after inflation, so parent just supplies layout params here;
    // attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_manage_logins, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageLoginsBinding bind(@NonNull View rootView) {
    // Looks up each required view and reports the first missing one by field name.
    String missingId;
    missingView: {
      // With one required view, the only message bind can produce is "Missing required view with
      // ID: activeLoginsListView".
      missingId = "activeLoginsListView";
      ListView activeLoginsListView = (ListView) rootView.findViewById(R.id.active_logins_listView);
      if (activeLoginsListView == null) {
        break missingView;
      }

      // Fails with ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityManageLoginsBinding((LinearLayout) rootView, activeLoginsListView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
