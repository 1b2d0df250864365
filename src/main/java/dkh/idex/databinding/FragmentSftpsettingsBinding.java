/*
 * Gives typed, non-null access to the views of the SFTP settings layout: fourteen child views plus
 * the LinearLayout root. Either inflate overload loads the layout through LayoutInflater and hands
 * the result to bind. bind looks up each child by resource ID and passes them all to the private
 * constructor, so every instance comes out of bind with all fields set. The object keeps no other
 * state. When inflated without attaching, getRoot() is not yet in any container.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;

import dkh.idex.R;

/**
 * Binds the views of res/layout/fragment_sftpsettings.xml.
 */
public final class FragmentSftpsettingsBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot(); bind casts whatever view it is given to
   * LinearLayout before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout sftpButtonList;

  @NonNull
  public final Button sftpDeleteButton;

  @NonNull
  public final TextInputEditText sftpFolderEditText;

  @NonNull
  public final TextInputEditText sftpNameEditText;

  @NonNull
  public final Button sftpNewButton;

  @NonNull
  public final TextInputEditText sftpPasswordEditText;

  @NonNull
  public final TextInputEditText sftpPortEditText;

  @NonNull
  public final Button sftpSaveButton;

  @NonNull
  public final TextInputEditText sftpServerEditText;

  @NonNull
  public final Button sftpTestConnectionButton;

  @NonNull
  public final ProgressBar sftpTestConnectionProgressBar;

  @NonNull
  public final TextInputEditText sftpUserEditText;

  @NonNull
  public final TextView textView;

  @NonNull
  public final LinearLayout topBar;

  private FragmentSftpsettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout sftpButtonList, @NonNull Button sftpDeleteButton,
      @NonNull TextInputEditText sftpFolderEditText, @NonNull TextInputEditText sftpNameEditText,
      @NonNull Button sftpNewButton, @NonNull TextInputEditText sftpPasswordEditText,
      @NonNull TextInputEditText sftpPortEditText, @NonNull Button sftpSaveButton,
      @NonNull TextInputEditText sftpServerEditText, @NonNull Button sftpTestConnectionButton,
      @NonNull ProgressBar sftpTestConnectionProgressBar,
      @NonNull TextInputEditText sftpUserEditText, @NonNull TextView textView,
      @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.sftpButtonList = sftpButtonList;
    this.sftpDeleteButton = sftpDeleteButton;
    this.sftpFolderEditText = sftpFolderEditText;
    this.sftpNameEditText = sftpNameEditText;
    this.sftpNewButton = sftpNewButton;
    this.sftpPasswordEditText = sftpPasswordEditText;
    this.sftpPortEditText = sftpPortEditText;
    this.sftpSaveButton = sftpSaveButton;
    this.sftpServerEditText = sftpServerEditText;
    this.sftpTestConnectionButton = sftpTestConnectionButton;
    this.sftpTestConnectionProgressBar = sftpTestConnectionProgressBar;
    this.sftpUserEditText = sftpUserEditText;
    this.textView = textView;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view that was given to bind, whether or not it has been attached to a parent.
    return rootView;
  }

  @NonNull
  public static FragmentSftpsettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent: the layout gets no parent-derived LayoutParams and
    // the returned root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSftpsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutInflater can build LayoutParams suited to it;
    // attachToRoot stays false so that this method, not the inflater, decides whether to add the
    // view. With attachToParent true the parent must be non-null, or addView fails with a
    // NullPointerException.
    View view = inflater.inflate(R.layout.fragment_sftpsettings, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    // bind then resolves the child views within this newly inflated tree, so each ID it asks for
    // must exist in this layout.
    return bind(view);
  }

  @NonNull
  public static FragmentSftpsettingsBinding bind(@NonNull View rootView) {
    // Each lookup records the field name first, so a missing view is reported by that name.
    String missingId;
    // The labeled block lets any failed lookup jump straight past the constructor call to the
    // throw at the end; the return inside the block runs only when all fourteen lookups succeed.
    missingView: {
      missingId = "sftpButtonList";
      // findViewById searches rootView and its descendants; lookups run in a fixed order and stop
      // at the first one that returns null.
      LinearLayout sftpButtonList = rootView.findViewById(R.id.sftp_button_list);
      if (sftpButtonList == null) {
        break missingView;
      }

      missingId = "sftpDeleteButton";
      Button sftpDeleteButton = rootView.findViewById(R.id.sftp_delete_button);
      if (sftpDeleteButton == null) {
        break missingView;
      }

      missingId = "sftpFolderEditText";
      TextInputEditText sftpFolderEditText = rootView.findViewById(R.id.sftp_folder_editText);
      if (sftpFolderEditText == null) {
        break missingView;
      }

      missingId = "sftpNameEditText";
      TextInputEditText sftpNameEditText = rootView.findViewById(R.id.sftp_name_editText);
      if (sftpNameEditText == null) {
        break missingView;
      }

      missingId = "sftpNewButton";
      Button sftpNewButton = rootView.findViewById(R.id.sftp_NewButton);
      if (sftpNewButton == null) {
        break missingView;
      }

      missingId = "sftpPasswordEditText";
      TextInputEditText sftpPasswordEditText = rootView.findViewById(R.id.sftp_password_editText);
      if (sftpPasswordEditText == null) {
        break missingView;
      }

      missingId = "sftpPortEditText";
      TextInputEditText sftpPortEditText = rootView.findViewById(R.id.sftp_port_editText);
      if (sftpPortEditText == null) {
        break missingView;
      }

      missingId = "sftpSaveButton";
      Button sftpSaveButton = rootView.findViewById(R.id.sftp_SaveButton);
      if (sftpSaveButton == null) {
        break missingView;
      }

      missingId = "sftpServerEditText";
      TextInputEditText sftpServerEditText = rootView.findViewById(R.id.sftp_server_editText);
      if (sftpServerEditText == null) {
        break missingView;
      }

      missingId = "sftpTestConnectionButton";
      Button sftpTestConnectionButton = rootView.findViewById(R.id.sftp_testConnection_button);
      if (sftpTestConnectionButton == null) {
        break missingView;
      }

      missingId = "sftpTestConnectionProgressBar";
      ProgressBar sftpTestConnectionProgressBar =
          rootView.findViewById(R.id.sftp_testConnection_progressBar);
      if (sftpTestConnectionProgressBar == null) {
        break missingView;
      }

      missingId = "sftpUserEditText";
      TextInputEditText sftpUserEditText = rootView.findViewById(R.id.sftp_user_editText);
      if (sftpUserEditText == null) {
        break missingView;
      }

      missingId = "textView";
      TextView textView = rootView.findViewById(R.id.textView);
      if (textView == null) {
        break missingView;
      }

      missingId = "topBar";
      LinearLayout topBar = rootView.findViewById(R.id.top_bar);
      if (topBar == null) {
        break missingView;
      }

      // The cast assumes the root of the given view tree is a LinearLayout; any other root type
      // throws ClassCastException here even though every child was found.
      return new FragmentSftpsettingsBinding((LinearLayout) rootView, sftpButtonList,
          sftpDeleteButton, sftpFolderEditText, sftpNameEditText, sftpNewButton,
          sftpPasswordEditText, sftpPortEditText, sftpSaveButton, sftpServerEditText,
          sftpTestConnectionButton, sftpTestConnectionProgressBar, sftpUserEditText, textView,
          topBar);
    }
    // Reached only through a break, and the message names the first missing field. For example, if
    // sftpNewButton is absent, the lookups for sftpButtonList, sftpDeleteButton,
    // sftpFolderEditText and sftpNameEditText succeed and the text reads "Missing required view
    // with ID: sftpNewButton".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
