/*
 * Inflates or wraps the recover_row layout and holds typed references to its inner layout, four
 * text views and an image view. Both inflate overloads end in bind, which looks up the six
 * children by id in field order and builds the binding only when all of them are found. Otherwise
 * it throws a NullPointerException naming the first missing field, so holders of an instance can
 * use every field without null checks.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class RecoverRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TextView recoverRowCustomerName;

  @NonNull
  public final TextView recoverRowFileName;

  @NonNull
  public final ImageView recoverRowImage;

  @NonNull
  public final TextView recoverRowInspectionName;

  @NonNull
  public final TextView recoverRowSchemeName;

  private RecoverRowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearLayout1,
      @NonNull TextView recoverRowCustomerName, @NonNull TextView recoverRowFileName,
      @NonNull ImageView recoverRowImage, @NonNull TextView recoverRowInspectionName,
      @NonNull TextView recoverRowSchemeName) {
    this.rootView = rootView;
    this.linearLayout1 = linearLayout1;
    this.recoverRowCustomerName = recoverRowCustomerName;
    this.recoverRowFileName = recoverRowFileName;
    this.recoverRowImage = recoverRowImage;
    this.recoverRowInspectionName = recoverRowInspectionName;
    this.recoverRowSchemeName = recoverRowSchemeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecoverRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent supplying layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecoverRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root for that parent while
    // still returning the row's own top view for bind.
    View root = inflater.inflate(R.layout.recover_row, parent, false);
    // A true attachToParent needs a non-null parent; otherwise addView runs on null and throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecoverRowBinding bind(@NonNull View rootView) {
    // The field name of each lookup is kept so a missing view can be reported by name.
    String missingId;
    // Every lookup sets missingId before it runs, so a break carries the name of the view just
    // found absent to the throw.
    missingId: {
      missingId = "linearLayout1";
      LinearLayout linearLayout1 = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
      if (linearLayout1 == null) {
        break missingId;
      }

      missingId = "recoverRowCustomerName";
      TextView recoverRowCustomerName =
          (TextView) rootView.findViewById(R.id.recover_row_customerName);
      if (recoverRowCustomerName == null) {
        break missingId;
      }

      missingId = "recoverRowFileName";
      TextView recoverRowFileName = (TextView) rootView.findViewById(R.id.recover_row_fileName);
      if (recoverRowFileName == null) {
        break missingId;
      }

      missingId = "recoverRowImage";
      // Both this view and linearLayout1 are cast to the type declared for their field; a
      // different view type under the same id throws ClassCastException, not the named
      // NullPointerException.
      ImageView recoverRowImage = (ImageView) rootView.findViewById(R.id.recover_row_image);
      if (recoverRowImage == null) {
        break missingId;
      }

      missingId = "recoverRowInspectionName";
      TextView recoverRowInspectionName =
          (TextView) rootView.findViewById(R.id.recover_row_inspectionName);
      if (recoverRowInspectionName == null) {
        break missingId;
      }

      missingId = "recoverRowSchemeName";
      TextView recoverRowSchemeName = (TextView) rootView.findViewById(R.id.recover_row_schemeName);
      if (recoverRowSchemeName == null) {
        break missingId;
      }

      // The top view must be a LinearLayout for this cast to succeed.
      return new RecoverRowBinding((LinearLayout) rootView, linearLayout1, recoverRowCustomerName,
          recoverRowFileName, recoverRowImage, recoverRowInspectionName, recoverRowSchemeName);
    }
    // Reached only by a break. If recoverRowFileName and recoverRowSchemeName are both absent, the
    // message names recoverRowFileName, because it is looked up first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
