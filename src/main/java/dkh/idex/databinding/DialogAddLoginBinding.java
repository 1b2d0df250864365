/*
 * Inflates the dialog_add_login layout, or binds an existing one, and gives typed access to its
 * text fields, check box, info button, labels and containers. Both static inflate overloads funnel
 * into bind, which finds eleven children by ID in a fixed order and only then calls the private
 * constructor. A failed lookup stops the sequence and throws, so a returned binding never holds a
 * null field. Callers read and write the views through these fields; the class keeps no other
 * state.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class DialogAddLoginBinding implements ViewBinding {
  /**
   * The inflated root. LinearLayout1 is looked up separately by its own ID and is the same object
   * only if the root itself carries that ID.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final TextView activeLoginPathStatusText;

  @NonNull
  public final TextView addLoginAboutStorePasswordTextView;

  @NonNull
  public final EditText addLoginOrgCodeEditText;

  @NonNull
  public final EditText addLoginPasswordEditText;

  @NonNull
  public final Button addLoginPasswordInfoButton;

  @NonNull
  public final CheckBox addLoginStorePasswordCheckBox;

  @NonNull
  public final RelativeLayout addLoginStorePasswordContainer;

  @NonNull
  public final EditText addLoginUsernameEditText;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  /**
   * Private, and bind is its only caller. Arguments are passed in declaration order, so adding a
   * view means changing the field, the parameter and the bind call together.
   */
  private DialogAddLoginBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull TextView activeLoginPathStatusText,
      @NonNull TextView addLoginAboutStorePasswordTextView, @NonNull EditText addLoginOrgCodeEditText,
      @NonNull EditText addLoginPasswordEditText, @NonNull Button addLoginPasswordInfoButton,
      @NonNull CheckBox addLoginStorePasswordCheckBox,
      @NonNull RelativeLayout addLoginStorePasswordContainer,
      @NonNull EditText addLoginUsernameEditText, @NonNull TextView textView2,
      @NonNull TextView textView3) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.activeLoginPathStatusText = activeLoginPathStatusText;
    this.addLoginAboutStorePasswordTextView = addLoginAboutStorePasswordTextView;
    this.addLoginOrgCodeEditText = addLoginOrgCodeEditText;
    this.addLoginPasswordEditText = addLoginPasswordEditText;
    this.addLoginPasswordInfoButton = addLoginPasswordInfoButton;
    this.addLoginStorePasswordCheckBox = addLoginStorePasswordCheckBox;
    this.addLoginStorePasswordContainer = addLoginStorePasswordContainer;
    this.addLoginUsernameEditText = addLoginUsernameEditText;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false in the inflater call so the root is added at most once, by
    // the addView below. parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.dialog_add_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddLoginBinding bind(@NonNull View rootView) {
    // Looks up every required child view; throws naming the first one that is missing.
    String missingId;
    // A break anywhere in this block skips construction and falls to the throw below with the last
    // name assigned.
    missingId: {
      // The strings are field names, not resource names: for R.id.active_login_pathStatus_text the
      // message says activeLoginPathStatusText.
      missingId = "LinearLayout1";
      LinearLayout LinearLayout1 = rootView.findViewById(R.id.LinearLayout1);
      if (LinearLayout1 == null) {
        break missingId;
      }

      missingId = "activeLoginPathStatusText";
      TextView activeLoginPathStatusText = rootView.findViewById(R.id.active_login_pathStatus_text);
      if (activeLoginPathStatusText == null) {
        break missingId;
      }

      missingId = "addLoginAboutStorePasswordTextView";
      TextView addLoginAboutStorePasswordTextView = rootView.findViewById(R.id.add_login_aboutStorePassword_textView);
      if (addLoginAboutStorePasswordTextView == null) {
        break missingId;
      }

      missingId = "addLoginOrgCodeEditText";
      EditText addLoginOrgCodeEditText = rootView.findViewById(R.id.add_login_orgCode_editText);
      if (addLoginOrgCodeEditText == null) {
        break missingId;
      }

      missingId = "addLoginPasswordEditText";
      EditText addLoginPasswordEditText = rootView.findViewById(R.id.add_login_password_editText);
      if (addLoginPasswordEditText == null) {
        break missingId;
      }

      missingId = "addLoginPasswordInfoButton";
      // If both the info button and the check box are absent, only addLoginPasswordInfoButton is
      // reported, because the check box lookup is never reached.
      Button addLoginPasswordInfoButton = rootView.findViewById(R.id.add_login_passwordInfo_button);
      if (addLoginPasswordInfoButton == null) {
        break missingId;
      }

      missingId = "addLoginStorePasswordCheckBox";
      CheckBox addLoginStorePasswordCheckBox = rootView.findViewById(R.id.add_login_storePassword_checkBox);
      if (addLoginStorePasswordCheckBox == null) {
        break missingId;
      }

      missingId = "addLoginStorePasswordContainer";
      RelativeLayout addLoginStorePasswordContainer = rootView.findViewById(R.id.add_login_storePassword_container);
      if (addLoginStorePasswordContainer == null) {
        break missingId;
      }

      missingId = "addLoginUsernameEditText";
      EditText addLoginUsernameEditText = rootView.findViewById(R.id.add_login_username_editText);
      if (addLoginUsernameEditText == null) {
        break missingId;
      }

      missingId = "textView2";
      TextView textView2 = rootView.findViewById(R.id.textView2);
      if (textView2 == null) {
        break missingId;
      }

      missingId = "textView3";
      TextView textView3 = rootView.findViewById(R.id.textView3);
      if (textView3 == null) {
        break missingId;
      }

      // Casting to LinearLayout assumes the layout root has that type; otherwise
      // ClassCastException is thrown before any binding exists.
      return new DialogAddLoginBinding((LinearLayout) rootView, LinearLayout1,
          activeLoginPathStatusText, addLoginAboutStorePasswordTextView, addLoginOrgCodeEditText,
          addLoginPasswordEditText, addLoginPasswordInfoButton, addLoginStorePasswordCheckBox,
          addLoginStorePasswordContainer, addLoginUsernameEditText, textView2, textView3);
    }
    // missingId is non-null for concat because every path into this line sets it before breaking.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
