/*
 * Binds one adapter_ftp_account_item view, exposing an edit ImageButton, a name TextView and a
 * RadioButton under a RelativeLayout root. inflate creates the tree and bind resolves the three
 * children, throwing NullPointerException that names the first absent one.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class AdapterFtpAccountItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton ftpEditButton;

  @NonNull
  public final TextView ftpNameTextView;

  /**
   * One RadioButton per bound view; nothing in this binding links it to the buttons of other bound
   * items.
   */
  @NonNull
  public final RadioButton ftpSelectedRadioButton;

  /**
   * Each parameter has a distinct type, so a mismatched argument order in bind would fail to
   * compile rather than bind the wrong view.
   */
  private AdapterFtpAccountItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton ftpEditButton, @NonNull TextView ftpNameTextView,
      @NonNull RadioButton ftpSelectedRadioButton) {
    this.rootView = rootView;
    this.ftpEditButton = ftpEditButton;
    this.ftpNameTextView = ftpNameTextView;
    this.ftpSelectedRadioButton = ftpSelectedRadioButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterFtpAccountItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the RelativeLayout root gets no layout params derived from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterFtpAccountItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept out of the inflater call and done below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_ftp_account_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterFtpAccountItemBinding bind(@NonNull View rootView) {
    // Looks up each required view and reports the first missing one by field name.
    String missingId;
    missingView: {
      // Checked first, so if every child is missing the message reports "ftpEditButton".
      missingId = "ftpEditButton";
      ImageButton ftpEditButton = (ImageButton) rootView.findViewById(R.id.ftp_edit_button);
      if (ftpEditButton == null) {
        break missingView;
      }

      missingId = "ftpNameTextView";
      TextView ftpNameTextView = (TextView) rootView.findViewById(R.id.ftp_name_textView);
      if (ftpNameTextView == null) {
        break missingView;
      }

      missingId = "ftpSelectedRadioButton";
      RadioButton ftpSelectedRadioButton = (RadioButton) rootView.findViewById(R.id.ftp_selected_radioButton);
      if (ftpSelectedRadioButton == null) {
        break missingView;
      }

      // Throws ClassCastException if the layout's root is not a RelativeLayout.
      return new AdapterFtpAccountItemBinding((RelativeLayout) rootView, ftpEditButton,
          ftpNameTextView, ftpSelectedRadioButton);
    }
    // The message uses the field name, e.g. "ftpSelectedRadioButton" for the id
    // ftp_selected_radioButton.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
