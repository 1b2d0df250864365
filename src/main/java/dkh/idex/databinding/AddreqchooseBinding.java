/*
 * Binds the add-request chooser layout: a LinearLayout root holding a ShortcutBar and a ListView.
 * Callers inflate it or bind an existing view. bind looks up the bar and then the list, and throws
 * a NullPointerException naming whichever one it could not find first.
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
import dkh.views.custom.ShortcutBar;

public final class AddreqchooseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShortcutBar addreqShortcutBar;

  @NonNull
  public final ListView addreqchooseAddReqPanel;

  private AddreqchooseBinding(@NonNull LinearLayout rootView,
      @NonNull ShortcutBar addreqShortcutBar, @NonNull ListView addreqchooseAddReqPanel) {
    this.rootView = rootView;
    this.addreqShortcutBar = addreqShortcutBar;
    this.addreqchooseAddReqPanel = addreqchooseAddReqPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddreqchooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddreqchooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout parameters without
    // attaching the view. The view is added to the parent afterwards only when requested, so
    // parent must be non-null in that case.
    View root = inflater.inflate(R.layout.addreqchoose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddreqchooseBinding bind(@NonNull View rootView) {
    // Each step records the binding name of the view looked up, for the error message.
    int id;
    String missingId;
    missingId: {
      id = R.id.addreq_shortcut_bar;
      missingId = "addreqShortcutBar";
      // Assigning the result to a ShortcutBar means a view with this ID of any other class throws
      // ClassCastException here, while an absent view takes the null path.
      ShortcutBar addreqShortcutBar = rootView.findViewById(id);
      if (addreqShortcutBar == null) {
        break missingId;
      }

      id = R.id.addreqchoose_AddReqPanel;
      missingId = "addreqchooseAddReqPanel";
      ListView addreqchooseAddReqPanel = rootView.findViewById(id);
      if (addreqchooseAddReqPanel == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The root must be a LinearLayout for the cast to
      // succeed.
      return new AddreqchooseBinding((LinearLayout) rootView, addreqShortcutBar,
          addreqchooseAddReqPanel);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
