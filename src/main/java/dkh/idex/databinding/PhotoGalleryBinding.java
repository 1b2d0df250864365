/*
 * Inflates or wraps the photo_gallery layout and holds typed references to its bottom bar, grid,
 * picture button, inner layout and ShortcutBar. Both inflate overloads delegate to bind, which
 * resolves all five children by id in a fixed order and throws on the first one it cannot find. A
 * returned binding has every field non-null, and its root is the LinearLayout at the top of the
 * layout.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;
import dkh.views.custom.ShortcutBar;

public final class PhotoGalleryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout galleryBottomBarLinearLayout;

  @NonNull
  public final GridView galleryGridView;

  @NonNull
  public final Button galleryPictureButton;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final ShortcutBar photoGalleryShortcutBar;

  private PhotoGalleryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout galleryBottomBarLinearLayout, @NonNull GridView galleryGridView,
      @NonNull Button galleryPictureButton, @NonNull LinearLayout layout,
      @NonNull ShortcutBar photoGalleryShortcutBar) {
    this.rootView = rootView;
    this.galleryBottomBarLinearLayout = galleryBottomBarLinearLayout;
    this.galleryGridView = galleryGridView;
    this.galleryPictureButton = galleryPictureButton;
    this.layout = layout;
    this.photoGalleryShortcutBar = photoGalleryShortcutBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to derive layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root stays the inflated top view; attaching here would make
    // inflate return the parent instead.
    View root = inflater.inflate(R.layout.photo_gallery, parent, false);
    // A true attachToParent with a null parent calls addView on null and throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoGalleryBinding bind(@NonNull View rootView) {
    // The field name of each lookup is kept so a missing view can be reported by name.
    String missingId;
    // A null lookup breaks to the throw below with missingId already set to that field's name, and
    // no binding is built.
    missingId: {
      missingId = "galleryBottomBarLinearLayout";
      LinearLayout galleryBottomBarLinearLayout =
          (LinearLayout) rootView.findViewById(R.id.gallery_bottomBar_linearLayout);
      if (galleryBottomBarLinearLayout == null) {
        break missingId;
      }

      missingId = "galleryGridView";
      GridView galleryGridView = (GridView) rootView.findViewById(R.id.gallery_gridView);
      if (galleryGridView == null) {
        break missingId;
      }

      missingId = "galleryPictureButton";
      Button galleryPictureButton = (Button) rootView.findViewById(R.id.gallery_pictureButton);
      if (galleryPictureButton == null) {
        break missingId;
      }

      missingId = "layout";
      LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.layout);
      if (layout == null) {
        break missingId;
      }

      missingId = "photoGalleryShortcutBar";
      // The cast requires the view with this id to be a ShortcutBar; a view of another type throws
      // ClassCastException instead of the named NullPointerException.
      ShortcutBar photoGalleryShortcutBar =
          (ShortcutBar) rootView.findViewById(R.id.photoGallery_shortcutBar);
      if (photoGalleryShortcutBar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PhotoGalleryBinding((LinearLayout) rootView, galleryBottomBarLinearLayout,
          galleryGridView, galleryPictureButton, layout, photoGalleryShortcutBar);
    }
    // Only a break reaches this line. For example, if both the grid and the button are absent, the
    // message names galleryPictureButton's predecessor galleryGridView, the earlier lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
