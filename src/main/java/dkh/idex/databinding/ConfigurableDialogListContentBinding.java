/*
 * Binds the list content of a configurable dialog: a LinearLayout root that holds a ListView and a
 * TextView. Both inflate overloads reach bind, which looks up the list first and the text second.
 * If either is absent, bind throws a NullPointerException with that field's name, so callers never
 * receive a binding with a null field.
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

public final class ConfigurableDialogListContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView configurableContentListView;

  @NonNull
  public final TextView configurableContentTextView;

  private ConfigurableDialogListContentBinding(@NonNull LinearLayout rootView,
      @NonNull ListView configurableContentListView,
      @NonNull TextView configurableContentTextView) {
    // Fields are assigned only here, and bind passes only views it has already found, so all three
    // references stay fixed and non-null.
    this.rootView = rootView;
    this.configurableContentListView = configurableContentListView;
    this.configurableContentTextView = configurableContentTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigurableDialogListContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigurableDialogListContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent contribute layout parameters without
    // adding the view. The explicit addView afterwards runs only on request, so a null parent with
    // attachToParent true throws.
    View root = inflater.inflate(R.layout.configurable_dialog_list_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigurableDialogListContentBinding bind(@NonNull View rootView) {
    // Each step records the binding name of the view looked up, for the error message.
    int id;
    String missingId;
    missingId: {
      // If the list view is missing, the text view is never looked up, so the message names only
      // configurableContentListView.
      id = R.id.configurableContent_listView;
      missingId = "configurableContentListView";
      ListView configurableContentListView = rootView.findViewById(id);
      if (configurableContentListView == null) {
        break missingId;
      }

      id = R.id.configurableContent_textView;
      missingId = "configurableContentTextView";
      TextView configurableContentTextView = rootView.findViewById(id);
      if (configurableContentTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ConfigurableDialogListContentBinding((LinearLayout) rootView,
          configurableContentListView, configurableContentTextView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
