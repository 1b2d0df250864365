/*
 * Binds a list-row layout whose RelativeLayout root holds an image and a text view. Both inflate
 * overloads end in bind, which finds the image first and the text second, and throws a
 * NullPointerException naming the first one it could not find.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class AddreqRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView addreqRowImage;

  @NonNull
  public final TextView addreqRowText;

  private AddreqRowBinding(@NonNull RelativeLayout rootView, @NonNull ImageView addreqRowImage,
      @NonNull TextView addreqRowText) {
    this.rootView = rootView;
    this.addreqRowImage = addreqRowImage;
    this.addreqRowText = addreqRowText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddreqRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddreqRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the parent only supplies layout parameters. The view is added to
    // the parent only when attachToParent is true, so in that case parent must not be null.
    View root = inflater.inflate(R.layout.addreq_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddreqRowBinding bind(@NonNull View rootView) {
    // Each step records the binding name of the view looked up, for the error message.
    int id;
    String missingId;
    missingId: {
      id = R.id.addreq_row_image;
      missingId = "addreqRowImage";
      ImageView addreqRowImage = rootView.findViewById(id);
      if (addreqRowImage == null) {
        break missingId;
      }

      id = R.id.addreq_row_text;
      missingId = "addreqRowText";
      TextView addreqRowText = rootView.findViewById(id);
      if (addreqRowText == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, otherwise a ClassCastException is
      // thrown.
      return new AddreqRowBinding((RelativeLayout) rootView, addreqRowImage, addreqRowText);
    }
    // If the image is missing, the text view is never looked up, so the message names only
    // addreqRowImage.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
