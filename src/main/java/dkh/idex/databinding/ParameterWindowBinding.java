/*
 * Inflates or wraps the parameter_window layout and holds typed references to its linear layout,
 * app bar, toolbar, tab host, three tab pages, tab strip and content frame. Both inflate overloads
 * end in bind, which looks up each child once by id and throws a NullPointerException naming the
 * first absent one. A returned instance therefore has every field non-null. Callers show getRoot
 * and reach children through the public fields with no further lookups.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import dkh.idex.R;

public final class ParameterWindowBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to LinearLayout; getRoot hands back this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TabHost parametersTabhost;

  @NonNull
  public final AppBarLayout propertiesAppbar;

  @NonNull
  public final Toolbar propertiesToolbar;

  @NonNull
  public final LinearLayout tab1;

  @NonNull
  public final LinearLayout tab2;

  @NonNull
  public final LinearLayout tab3;

  @NonNull
  public final FrameLayout tabcontent;

  @NonNull
  public final TabWidget tabs;

  private ParameterWindowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout1, @NonNull TabHost parametersTabhost,
      @NonNull AppBarLayout propertiesAppbar, @NonNull Toolbar propertiesToolbar,
      @NonNull LinearLayout tab1, @NonNull LinearLayout tab2, @NonNull LinearLayout tab3,
      @NonNull FrameLayout tabcontent, @NonNull TabWidget tabs) {
    this.rootView = rootView;
    this.linearLayout1 = linearLayout1;
    this.parametersTabhost = parametersTabhost;
    this.propertiesAppbar = propertiesAppbar;
    this.propertiesToolbar = propertiesToolbar;
    this.tab1 = tab1;
    this.tab2 = tab2;
    this.tab3 = tab3;
    this.tabcontent = tabcontent;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParameterWindowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the view is not attached and gets no layout parameters
    // derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParameterWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand below, so root is the layout's own top
    // view rather than the parent, which is what bind needs to cast.
    View root = inflater.inflate(R.layout.parameter_window, parent, false);
    // A true attachToParent needs a non-null parent; with a null parent, addView is called on null
    // and throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParameterWindowBinding bind(@NonNull View rootView) {
    // The field name of each lookup is kept so a missing view can be reported by name.
    String missingId;
    // Each failed lookup breaks out of this block with missingId naming that view; only a run
    // where all nine lookups succeed reaches the return inside it.
    missingId: {
      missingId = "linearLayout1";
      LinearLayout linearLayout1 = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
      if (linearLayout1 == null) {
        break missingId;
      }

      missingId = "parametersTabhost";
      TabHost parametersTabhost = (TabHost) rootView.findViewById(R.id.parameters_tabhost);
      if (parametersTabhost == null) {
        break missingId;
      }

      missingId = "propertiesAppbar";
      AppBarLayout propertiesAppbar = (AppBarLayout) rootView.findViewById(R.id.properties_appbar);
      if (propertiesAppbar == null) {
        break missingId;
      }

      missingId = "propertiesToolbar";
      Toolbar propertiesToolbar = (Toolbar) rootView.findViewById(R.id.properties_toolbar);
      if (propertiesToolbar == null) {
        break missingId;
      }

      missingId = "tab1";
      LinearLayout tab1 = (LinearLayout) rootView.findViewById(R.id.tab1);
      if (tab1 == null) {
        break missingId;
      }

      missingId = "tab2";
      LinearLayout tab2 = (LinearLayout) rootView.findViewById(R.id.tab2);
      if (tab2 == null) {
        break missingId;
      }

      missingId = "tab3";
      LinearLayout tab3 = (LinearLayout) rootView.findViewById(R.id.tab3);
      if (tab3 == null) {
        break missingId;
      }

      missingId = "tabcontent";
      // This view and tabs use the framework ids android.R.id.tabcontent and android.R.id.tabs,
      // the ids that TabHost.setup searches for, not ids from the app's own R class.
      FrameLayout tabcontent = (FrameLayout) rootView.findViewById(android.R.id.tabcontent);
      if (tabcontent == null) {
        break missingId;
      }

      missingId = "tabs";
      TabWidget tabs = (TabWidget) rootView.findViewById(android.R.id.tabs);
      if (tabs == null) {
        break missingId;
      }

      // The cast assumes the top view is a LinearLayout; a root of any other type throws
      // ClassCastException here, after all lookups have passed.
      return new ParameterWindowBinding((LinearLayout) rootView, linearLayout1, parametersTabhost,
          propertiesAppbar, propertiesToolbar, tab1, tab2, tab3, tabcontent, tabs);
    }
    // Reached only through a break. Lookups run in field order, so if both tab2 and tabs are
    // absent, the message names tab2.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
