/*
 * Binds a label-and-value pair of text views under a LinearLayout root. inflate builds the layout,
 * and bind finds the label view and then the value view and stores both in final fields. A binding
 * is created only when both are present, and getRoot hands back the same view bind was given.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class LabeledTextViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView labeledTextViewLabelTextView;

  @NonNull
  public final TextView labeledTextViewTextView;

  private LabeledTextViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView labeledTextViewLabelTextView, @NonNull TextView labeledTextViewTextView) {
    this.rootView = rootView;
    this.labeledTextViewLabelTextView = labeledTextViewLabelTextView;
    this.labeledTextViewTextView = labeledTextViewTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabeledTextViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LabeledTextViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to produce matching layout params. Adding the root to it happens
    // below, only when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.labeled_text_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabeledTextViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Binding field name of the view looked up last, reported when it is missing.
    String missingId;
    // The label view is checked first, so if both children are absent the message names
    // labeledTextViewLabelTextView.
    missingId: {
      id = R.id.labeledTextView_labelTextView;
      missingId = "labeledTextViewLabelTextView";
      TextView labeledTextViewLabelTextView = rootView.findViewById(id);
      if (labeledTextViewLabelTextView == null) {
        break missingId;
      }

      id = R.id.labeledTextView_textView;
      missingId = "labeledTextViewTextView";
      TextView labeledTextViewTextView = rootView.findViewById(id);
      if (labeledTextViewTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; any other type throws
      // ClassCastException.
      return new LabeledTextViewLayoutBinding((LinearLayout) rootView, labeledTextViewLabelTextView,
          labeledTextViewTextView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
