/*
 * Inflates the dialog_synchronization layout, or binds an existing one, and exposes a frame, two
 * ProgressBars and three TextViews as typed fields. The inflate path always ends in bind, which
 * finds the six children by ID in declaration order and constructs the binding only after all are
 * present. The binding holds references only and sets no values or text itself.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class DialogSynchronizationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout circularFrame;

  /**
   * Paired with syncTotalProgressBar; the two bars are distinct views found by separate IDs.
   */
  @NonNull
  public final ProgressBar syncFileProgressBar;

  @NonNull
  public final TextView syncFileProgressTextView;

  @NonNull
  public final TextView syncProgressFileName;

  @NonNull
  public final ProgressBar syncTotalProgressBar;

  @NonNull
  public final TextView syncTotalProgressTextView;

  private DialogSynchronizationBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout circularFrame, @NonNull ProgressBar syncFileProgressBar,
      @NonNull TextView syncFileProgressTextView, @NonNull TextView syncProgressFileName,
      @NonNull ProgressBar syncTotalProgressBar, @NonNull TextView syncTotalProgressTextView) {
    this.rootView = rootView;
    this.circularFrame = circularFrame;
    this.syncFileProgressBar = syncFileProgressBar;
    this.syncFileProgressTextView = syncFileProgressTextView;
    this.syncProgressFileName = syncProgressFileName;
    this.syncTotalProgressBar = syncTotalProgressBar;
    this.syncTotalProgressTextView = syncTotalProgressTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSynchronizationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent and therefore no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSynchronizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true, addView does it, and parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.dialog_synchronization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSynchronizationBinding bind(@NonNull View rootView) {
    // Looks up every required child view; throws naming the first one that is missing.
    String missingId;
    // Each break below exits this block and skips the return, so control reaches the throw with
    // missingId still naming the view just searched.
    missingId: {
      missingId = "circularFrame";
      FrameLayout circularFrame = rootView.findViewById(R.id.circular_frame);
      if (circularFrame == null) {
        break missingId;
      }

      missingId = "syncFileProgressBar";
      ProgressBar syncFileProgressBar = rootView.findViewById(R.id.sync_file_progressBar);
      if (syncFileProgressBar == null) {
        break missingId;
      }

      missingId = "syncFileProgressTextView";
      TextView syncFileProgressTextView = rootView.findViewById(R.id.sync_fileProgress_textView);
      if (syncFileProgressTextView == null) {
        break missingId;
      }

      // This field name comes from sync_progress_file_name, so the error string is
      // syncProgressFileName rather than the resource name.
      missingId = "syncProgressFileName";
      TextView syncProgressFileName = rootView.findViewById(R.id.sync_progress_file_name);
      if (syncProgressFileName == null) {
        break missingId;
      }

      missingId = "syncTotalProgressBar";
      ProgressBar syncTotalProgressBar = rootView.findViewById(R.id.sync_total_progressBar);
      if (syncTotalProgressBar == null) {
        break missingId;
      }

      missingId = "syncTotalProgressTextView";
      TextView syncTotalProgressTextView = rootView.findViewById(R.id.sync_totalProgress_textView);
      if (syncTotalProgressTextView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a RelativeLayout, and no partial
      // binding is returned.
      return new DialogSynchronizationBinding((RelativeLayout) rootView, circularFrame,
          syncFileProgressBar, syncFileProgressTextView, syncProgressFileName, syncTotalProgressBar,
          syncTotalProgressTextView);
    }
    // For example, a layout with no sync_total_progressBar produces "Missing required view with
    // ID: syncTotalProgressBar".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
