/*
 * Binds the activity_advanced_sync_form layout, exposing its ViewPager, app bar and toolbar
 * alongside the LinearLayout root. The inflate overloads build the view tree and pass it to bind,
 * which constructs the binding only once all three children are found.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import dkh.idex.R;

public final class ActivityAdvancedSyncFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager container;

  @NonNull
  public final AppBarLayout syncAppbar;

  @NonNull
  public final Toolbar syncToolbar;

  private ActivityAdvancedSyncFormBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager container, @NonNull AppBarLayout syncAppbar,
      @NonNull Toolbar syncToolbar) {
    this.rootView = rootView;
    this.container = container;
    this.syncAppbar = syncAppbar;
    this.syncToolbar = syncToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdvancedSyncFormBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays unattached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdvancedSyncFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately after inflation, so here parent only supplies layout params;
    // passing attachToParent as true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_advanced_sync_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdvancedSyncFormBinding bind(@NonNull View rootView) {
    // Looks up each required view and reports the first missing one by field name.
    String missingId;
    missingView: {
      // Assigned before each lookup so a break reports the view that failed; checks run container,
      // syncAppbar, syncToolbar, so with both the pager and the toolbar absent only "container" is
      // reported.
      missingId = "container";
      ViewPager container = (ViewPager) rootView.findViewById(R.id.container);
      if (container == null) {
        break missingView;
      }

      missingId = "syncAppbar";
      AppBarLayout syncAppbar = (AppBarLayout) rootView.findViewById(R.id.sync_appbar);
      if (syncAppbar == null) {
        break missingView;
      }

      missingId = "syncToolbar";
      Toolbar syncToolbar = (Toolbar) rootView.findViewById(R.id.sync_toolbar);
      if (syncToolbar == null) {
        break missingView;
      }

      // rootView itself must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityAdvancedSyncFormBinding((LinearLayout) rootView, container, syncAppbar,
          syncToolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
