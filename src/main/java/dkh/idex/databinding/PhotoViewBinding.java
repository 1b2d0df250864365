/*
 * Inflates or wraps the photo_view layout, a LinearLayout root holding one ImageView, and exposes
 * that image as a non-null field once bind succeeds.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class PhotoViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView photoviewImage;

  private PhotoViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView photoviewImage) {
    this.rootView = rootView;
    this.photoviewImage = photoviewImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, then attached by hand when asked; a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.photo_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoViewBinding bind(@NonNull View rootView) {
    // The field name of each lookup is kept so a missing view can be reported by name.
    String missingId;
    // With a single lookup, missingId can only be photoviewImage when the throw below runs.
    missingId: {
      missingId = "photoviewImage";
      ImageView photoviewImage = (ImageView) rootView.findViewById(R.id.photoview_image);
      if (photoviewImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed in is not a LinearLayout.
      return new PhotoViewBinding((LinearLayout) rootView, photoviewImage);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
