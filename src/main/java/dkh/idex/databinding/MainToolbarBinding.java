package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

/**
 * Binding for a layout whose root is an appcompat Toolbar.
 */
public final class MainToolbarBinding implements ViewBinding {
  @NonNull
  private final androidx.appcompat.widget.Toolbar rootView;

  @NonNull
  public final androidx.appcompat.widget.Toolbar myToolbar;

  private MainToolbarBinding(@NonNull androidx.appcompat.widget.Toolbar rootView,
      @NonNull androidx.appcompat.widget.Toolbar myToolbar) {
    this.rootView = rootView;
    this.myToolbar = myToolbar;
  }

  @Override
  @NonNull
  public androidx.appcompat.widget.Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static MainToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainToolbarBinding bind(@NonNull View rootView) {
    // findViewById checks the view it is called on first, so a root with id my_toolbar is returned
    // as myToolbar itself. An <include> with its own id (overview_toolbar) renames that root, which
    // is still the toolbar, so a Toolbar root is taken as it is.
    Toolbar myToolbar = rootView instanceof Toolbar ? (Toolbar) rootView : rootView.findViewById(R.id.my_toolbar);
    if (myToolbar == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("myToolbar"));
    }

    // The passed view must be an androidx Toolbar. A platform android.widget.Toolbar fails this
    // cast.
    return new MainToolbarBinding((Toolbar) rootView, myToolbar);
  }
}
