/*
 * Holds direct references to the views of one row inflated from active_logins_row: a delete button
 * and four text views under a RelativeLayout root. Every instance comes from bind, either called
 * directly on an existing view or reached through an inflate overload, which inflates the layout
 * first and then hands the root to bind.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class ActiveLoginsRowBinding implements ViewBinding {
  /**
   * The exact view bind received, returned unchanged by getRoot, so the root and the child fields
   * refer to the same tree as it was at bind time.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button activeLoginDeleteButton;

  @NonNull
  public final TextView activeLoginOrgCodeText;

  @NonNull
  public final TextView activeLoginPasswordStatusText;

  @NonNull
  public final TextView activeLoginPathStatusText;

  @NonNull
  public final TextView activeLoginUsernameText;

  private ActiveLoginsRowBinding(@NonNull RelativeLayout rootView,
      @NonNull Button activeLoginDeleteButton, @NonNull TextView activeLoginOrgCodeText,
      @NonNull TextView activeLoginPasswordStatusText, @NonNull TextView activeLoginPathStatusText,
      @NonNull TextView activeLoginUsernameText) {
    this.rootView = rootView;
    this.activeLoginDeleteButton = activeLoginDeleteButton;
    this.activeLoginOrgCodeText = activeLoginOrgCodeText;
    this.activeLoginPasswordStatusText = activeLoginPasswordStatusText;
    this.activeLoginPathStatusText = activeLoginPathStatusText;
    this.activeLoginUsernameText = activeLoginUsernameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActiveLoginsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so layout_
    // attributes on the row's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActiveLoginsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the root still gets layout params from parent, then
    // attaches it by hand below; attaching this way needs a non-null parent.
    View root = inflater.inflate(R.layout.active_logins_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActiveLoginsRowBinding bind(@NonNull View rootView) {
    // Looks up each required view and reports the first missing one by field name.
    String missingId;
    missingView: {
      missingId = "activeLoginDeleteButton";
      // findViewById searches rootView and its descendants; if the id sits on a view of another
      // type, this cast throws ClassCastException rather than yielding null.
      Button activeLoginDeleteButton = (Button) rootView.findViewById(R.id.active_login_delete_button);
      if (activeLoginDeleteButton == null) {
        break missingView;
      }

      missingId = "activeLoginOrgCodeText";
      TextView activeLoginOrgCodeText = (TextView) rootView.findViewById(R.id.active_login_org_code_text);
      if (activeLoginOrgCodeText == null) {
        break missingView;
      }

      missingId = "activeLoginPasswordStatusText";
      TextView activeLoginPasswordStatusText = (TextView) rootView.findViewById(R.id.active_login_passwordStatus_text);
      if (activeLoginPasswordStatusText == null) {
        break missingView;
      }

      missingId = "activeLoginPathStatusText";
      TextView activeLoginPathStatusText = (TextView) rootView.findViewById(R.id.active_login_pathStatus_text);
      if (activeLoginPathStatusText == null) {
        break missingView;
      }

      missingId = "activeLoginUsernameText";
      TextView activeLoginUsernameText = (TextView) rootView.findViewById(R.id.active_login_username_text);
      if (activeLoginUsernameText == null) {
        break missingView;
      }

      // The root itself must be a RelativeLayout, or this cast throws ClassCastException.
      return new ActiveLoginsRowBinding((RelativeLayout) rootView, activeLoginDeleteButton,
          activeLoginOrgCodeText, activeLoginPasswordStatusText, activeLoginPathStatusText,
          activeLoginUsernameText);
    }
    // Reached only through a break, so missingId holds the first absent view in check order; a row
    // lacking active_login_org_code_text gives "Missing required view with ID:
    // activeLoginOrgCodeText", which is the field name rather than the resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
