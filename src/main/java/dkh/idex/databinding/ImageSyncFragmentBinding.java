/*
 * Gives typed, non-null access to the image sync layout: a LinearLayout root and five child views,
 * made up of three TextViews, a ProgressBar and a Button. inflate loads the layout through
 * LayoutInflater, optionally adds it to a parent, and passes it to bind. bind finds each child by
 * resource ID in a fixed order and builds the binding through the private constructor only when
 * all five are present.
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

import dkh.idex.R;

/**
 * Binds the views of res/layout/image_sync_fragment.xml.
 */
public final class ImageSyncFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final TextView startDateTextview;

  @NonNull
  public final ProgressBar syncImageProgressBar;

  @NonNull
  public final Button syncImageSyncButton;

  @NonNull
  public final TextView syncUploadCountText;

  /**
   * Reachable only from bind, after each argument has been checked non-null.
   */
  private ImageSyncFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView TextView01,
      @NonNull TextView startDateTextview, @NonNull ProgressBar syncImageProgressBar,
      @NonNull Button syncImageSyncButton, @NonNull TextView syncUploadCountText) {
    this.rootView = rootView;
    this.TextView01 = TextView01;
    this.startDateTextview = startDateTextview;
    this.syncImageProgressBar = syncImageProgressBar;
    this.syncImageSyncButton = syncImageSyncButton;
    this.syncUploadCountText = syncUploadCountText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageSyncFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageSyncFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that adding to the parent happens only in the next step, when
    // attachToParent is true; a null parent combined with true fails at addView.
    View view = inflater.inflate(R.layout.image_sync_fragment, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ImageSyncFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records the field name first, so a missing view is reported by that name.
    String missingId;
    // A break from any lookup skips the return below and lands on the throw.
    missingView: {
      missingId = "TextView01";
      TextView TextView01 = rootView.findViewById(R.id.TextView01);
      if (TextView01 == null) {
        break missingView;
      }

      missingId = "startDateTextview";
      TextView startDateTextview = rootView.findViewById(R.id.start_date_textview);
      if (startDateTextview == null) {
        break missingView;
      }

      missingId = "syncImageProgressBar";
      ProgressBar syncImageProgressBar = rootView.findViewById(R.id.sync_imageProgressBar);
      if (syncImageProgressBar == null) {
        break missingView;
      }

      missingId = "syncImageSyncButton";
      Button syncImageSyncButton = rootView.findViewById(R.id.sync_imageSyncButton);
      if (syncImageSyncButton == null) {
        break missingView;
      }

      missingId = "syncUploadCountText";
      TextView syncUploadCountText = rootView.findViewById(R.id.sync_uploadCountText);
      if (syncUploadCountText == null) {
        break missingView;
      }

      // The root must itself be a LinearLayout or this cast throws ClassCastException.
      return new ImageSyncFragmentBinding((LinearLayout) rootView, TextView01, startDateTextview,
          syncImageProgressBar, syncImageSyncButton, syncUploadCountText);
    }
    // For example, if sync_imageSyncButton is absent, the first three lookups pass and the message
    // ends with syncImageSyncButton.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
