/*
 * Binds the overview screen: a LinearLayout root holding a ServerSyncBar, a ListView and a toolbar
 * wrapped in its own MainToolbarBinding. bind looks up the two direct views, then finds the
 * toolbar root by overview_toolbar and passes it to MainToolbarBinding.bind. Callers reach the
 * toolbar through overviewToolbar.myToolbar. The whole tree comes from one inflation of the
 * overview layout, and the nested binding inflates nothing of its own.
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

import dkh.https.views.ServerSyncBar;
import dkh.idex.R;

public final class OverviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ServerSyncBar form2ServerSyncBar;

  @NonNull
  public final ListView overviewLevelPanel;

  /**
   * A nested binding rather than a view; its getRoot is the toolbar found under overview_toolbar.
   */
  @NonNull
  public final MainToolbarBinding overviewToolbar;

  private OverviewBinding(@NonNull LinearLayout rootView,
      @NonNull ServerSyncBar form2ServerSyncBar, @NonNull ListView overviewLevelPanel,
      @NonNull MainToolbarBinding overviewToolbar) {
    this.rootView = rootView;
    this.form2ServerSyncBar = form2ServerSyncBar;
    this.overviewLevelPanel = overviewLevelPanel;
    this.overviewToolbar = overviewToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverviewBinding bind(@NonNull View rootView) {
    int id;
    // Binding field name of the view looked up last, reported when it is missing.
    String missingId;
    missingId: {
      id = R.id.form2_serverSyncBar;
      missingId = "form2ServerSyncBar";
      ServerSyncBar form2ServerSyncBar = rootView.findViewById(id);
      if (form2ServerSyncBar == null) {
        break missingId;
      }

      id = R.id.overview_LevelPanel;
      missingId = "overviewLevelPanel";
      ListView overviewLevelPanel = rootView.findViewById(id);
      if (overviewLevelPanel == null) {
        break missingId;
      }

      id = R.id.overview_toolbar;
      missingId = "overviewToolbar";
      // Looked up as a plain View. The check that it is a Toolbar is left to
      // MainToolbarBinding.bind, which casts it.
      View overviewToolbar = rootView.findViewById(id);
      if (overviewToolbar == null) {
        break missingId;
      }
      // Exceptions from this nested bind are not routed through the labeled block. They surface as
      // MainToolbarBinding's own errors, a message naming myToolbar or a ClassCastException,
      // instead of the message below.
      MainToolbarBinding binding_overviewToolbar = MainToolbarBinding.bind(overviewToolbar);

      return new OverviewBinding((LinearLayout) rootView, form2ServerSyncBar, overviewLevelPanel,
          binding_overviewToolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
