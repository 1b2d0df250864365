/*
 * Binds the comment layout: a LinearLayout root with a multi-line text box, a ShortcutBar and a
 * Spinner. Every path to a binding goes through bind, which finds the three children in
 * declaration order. It throws a NullPointerException naming the first one absent, so the fields
 * of a constructed binding are never null.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;
import dkh.views.custom.ShortcutBar;

public final class CommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText commentCommentsTextBox;

  @NonNull
  public final ShortcutBar commentShortcutBar;

  @NonNull
  public final Spinner commentSpinner;

  private CommentBinding(@NonNull LinearLayout rootView,
      @NonNull EditText commentCommentsTextBox, @NonNull ShortcutBar commentShortcutBar,
      @NonNull Spinner commentSpinner) {
    this.rootView = rootView;
    this.commentCommentsTextBox = commentCommentsTextBox;
    this.commentShortcutBar = commentShortcutBar;
    this.commentSpinner = commentSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // A parent given here only supplies layout parameters during inflation. Attaching happens
    // afterwards and only on request, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommentBinding bind(@NonNull View rootView) {
    // Each step records the binding name of the view looked up, for the error message.
    int id;
    String missingId;
    missingId: {
      id = R.id.comment_CommentsTextBox;
      missingId = "commentCommentsTextBox";
      EditText commentCommentsTextBox = rootView.findViewById(id);
      if (commentCommentsTextBox == null) {
        break missingId;
      }

      id = R.id.comment_shortcut_bar;
      missingId = "commentShortcutBar";
      // Assigning to ShortcutBar means a view with this ID of any other class throws
      // ClassCastException here.
      ShortcutBar commentShortcutBar = rootView.findViewById(id);
      if (commentShortcutBar == null) {
        break missingId;
      }

      id = R.id.comment_Spinner;
      missingId = "commentSpinner";
      // Looked up last, so its name appears in the message only when the text box and the shortcut
      // bar were both found.
      Spinner commentSpinner = rootView.findViewById(id);
      if (commentSpinner == null) {
        break missingId;
      }

      // The root must be a LinearLayout for the cast to succeed.
      return new CommentBinding((LinearLayout) rootView, commentCommentsTextBox, commentShortcutBar,
          commentSpinner);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
