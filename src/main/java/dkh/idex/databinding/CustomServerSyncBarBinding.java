/*
 * Binds the server sync bar layout, whose root is a RelativeLayout, to six children: a nested
 * RelativeLayout, a plain View, three TextViews and a ProgressBar. Callers inflate it through
 * either overload or pass an existing view to bind, and both routes end in bind. bind looks up the
 * children in a fixed order and throws a NullPointerException naming the first missing one. A
 * binding therefore always carries all six references, each set once in the constructor.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class CustomServerSyncBarBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot typed as RelativeLayout, the class the root is cast to in
   * bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout addLoginStorePasswordContainer;

  /**
   * Held as a plain View, so any view class with this ID satisfies the lookup. Callers that need a
   * specific subclass must cast it themselves.
   */
  @NonNull
  public final View serverSyncBarOnlineImage;

  @NonNull
  public final TextView serverSyncBarOnlineTextView;

  @NonNull
  public final ProgressBar serverSyncBarProgressBar;

  @NonNull
  public final TextView serverSyncBarSyncStatusTextView;

  @NonNull
  public final TextView serverSyncBarUsernameTextView;

  /**
   * Private, so instances come only from bind, which passes views it has already found in the
   * root's tree.
   */
  private CustomServerSyncBarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout addLoginStorePasswordContainer,
      @NonNull View serverSyncBarOnlineImage, @NonNull TextView serverSyncBarOnlineTextView,
      @NonNull ProgressBar serverSyncBarProgressBar,
      @NonNull TextView serverSyncBarSyncStatusTextView,
      @NonNull TextView serverSyncBarUsernameTextView) {
    this.rootView = rootView;
    this.addLoginStorePasswordContainer = addLoginStorePasswordContainer;
    this.serverSyncBarOnlineImage = serverSyncBarOnlineImage;
    this.serverSyncBarOnlineTextView = serverSyncBarOnlineTextView;
    this.serverSyncBarProgressBar = serverSyncBarProgressBar;
    this.serverSyncBarSyncStatusTextView = serverSyncBarSyncStatusTextView;
    this.serverSyncBarUsernameTextView = serverSyncBarUsernameTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomServerSyncBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomServerSyncBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent here only supplies layout parameters. The view is added to it afterwards only when
    // attachToParent is true, so a null parent in that case throws.
    View root = inflater.inflate(R.layout.custom_server_sync_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomServerSyncBarBinding bind(@NonNull View rootView) {
    // Each step records the binding name of the view looked up, for the error message.
    int id;
    String missingId;
    missingId: {
      // Lookups run in declaration order. If both addLoginStorePasswordContainer and
      // serverSyncBarProgressBar are missing, the message names addLoginStorePasswordContainer.
      id = R.id.add_login_storePassword_container;
      missingId = "addLoginStorePasswordContainer";
      RelativeLayout addLoginStorePasswordContainer = rootView.findViewById(id);
      if (addLoginStorePasswordContainer == null) {
        break missingId;
      }

      // Because the target type is View, a view with this ID can only fail by being absent, never
      // by being of the wrong class.
      id = R.id.serverSyncBar_online_image;
      missingId = "serverSyncBarOnlineImage";
      View serverSyncBarOnlineImage = rootView.findViewById(id);
      if (serverSyncBarOnlineImage == null) {
        break missingId;
      }

      id = R.id.serverSyncBar_online_textView;
      missingId = "serverSyncBarOnlineTextView";
      TextView serverSyncBarOnlineTextView = rootView.findViewById(id);
      if (serverSyncBarOnlineTextView == null) {
        break missingId;
      }

      // Assigning to ProgressBar means a view with this ID of another class throws
      // ClassCastException rather than being reported as missing.
      id = R.id.serverSyncBar_progressBar;
      missingId = "serverSyncBarProgressBar";
      ProgressBar serverSyncBarProgressBar = rootView.findViewById(id);
      if (serverSyncBarProgressBar == null) {
        break missingId;
      }

      id = R.id.serverSyncBar_syncStatus_textView;
      missingId = "serverSyncBarSyncStatusTextView";
      TextView serverSyncBarSyncStatusTextView = rootView.findViewById(id);
      if (serverSyncBarSyncStatusTextView == null) {
        break missingId;
      }

      id = R.id.serverSyncBar_username_textView;
      missingId = "serverSyncBarUsernameTextView";
      TextView serverSyncBarUsernameTextView = rootView.findViewById(id);
      if (serverSyncBarUsernameTextView == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The cast throws ClassCastException if the root
      // is not a RelativeLayout.
      return new CustomServerSyncBarBinding((RelativeLayout) rootView,
          addLoginStorePasswordContainer, serverSyncBarOnlineImage, serverSyncBarOnlineTextView,
          serverSyncBarProgressBar, serverSyncBarSyncStatusTextView,
          serverSyncBarUsernameTextView);
    }
    // Reached only through a break, so missingId names the first lookup that failed, for example
    // "serverSyncBarUsernameTextView" when only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
