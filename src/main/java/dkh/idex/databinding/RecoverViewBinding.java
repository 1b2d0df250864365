/*
 * Inflates or wraps the recover_view layout and holds its prompt text view and list view. Both
 * inflate overloads end in bind, which resolves the two children by id and throws a
 * NullPointerException naming the first one absent, so a returned binding has both fields set.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class RecoverViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView recoverChooseFileTextView;

  @NonNull
  public final ListView recoverListview;

  private RecoverViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView recoverChooseFileTextView, @NonNull ListView recoverListview) {
    this.rootView = rootView;
    this.recoverChooseFileTextView = recoverChooseFileTextView;
    this.recoverListview = recoverListview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecoverViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecoverViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root is the layout's top view; attaching happens below only
    // when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.recover_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecoverViewBinding bind(@NonNull View rootView) {
    // The field name of each lookup is kept so a missing view can be reported by name.
    String missingId;
    // The text view is checked before the list, so when both are absent the message names
    // recoverChooseFileTextView.
    missingId: {
      missingId = "recoverChooseFileTextView";
      TextView recoverChooseFileTextView =
          (TextView) rootView.findViewById(R.id.recover_chooseFile_textView);
      if (recoverChooseFileTextView == null) {
        break missingId;
      }

      missingId = "recoverListview";
      ListView recoverListview = (ListView) rootView.findViewById(R.id.recover_listview);
      if (recoverListview == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of another type throws ClassCastException.
      return new RecoverViewBinding((LinearLayout) rootView, recoverChooseFileTextView,
          recoverListview);
    }
    // Only a break from the block above leads here, with missingId holding the name of the failed
    // lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
