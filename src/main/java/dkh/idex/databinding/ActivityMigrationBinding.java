/*
 * Binds the activity_migration layout and exposes twelve child views under a FrameLayout root: two
 * RelativeLayout sections, two progress bars, two buttons, five text views and one image view.
 * Callers obtain it from inflate or bind. bind resolves the ids in a fixed order and throws on the
 * first missing one, so a returned binding has every field set. Several fields share a type, so
 * the order of positional arguments between bind and the constructor matters.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class ActivityMigrationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The two RelativeLayout fields, bottomLayout and topLayout, are checked first and last in bind.
   */
  @NonNull
  public final RelativeLayout bottomLayout;

  /**
   * A separate view from progressBar with its own id; bind checks this one second and progressBar
   * eighth.
   */
  @NonNull
  public final ProgressBar circularProgressBar;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView explanationPartOne;

  @NonNull
  public final TextView explanationPartTwo;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button migrateButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * Parameters follow bind's check order, which is alphabetical by field name. Because two
   * Buttons, two ProgressBars, two RelativeLayouts and five TextViews share types, swapping
   * arguments in bind's call would still compile and would silently bind the wrong views.
   */
  private ActivityMigrationBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout bottomLayout, @NonNull ProgressBar circularProgressBar,
      @NonNull Button continueButton, @NonNull TextView explanationPartOne,
      @NonNull TextView explanationPartTwo, @NonNull ImageView imageView,
      @NonNull Button migrateButton, @NonNull ProgressBar progressBar,
      @NonNull TextView statusTextView, @NonNull TextView textView6, @NonNull TextView textView7,
      @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.circularProgressBar = circularProgressBar;
    this.continueButton = continueButton;
    this.explanationPartOne = explanationPartOne;
    this.explanationPartTwo = explanationPartTwo;
    this.imageView = imageView;
    this.migrateButton = migrateButton;
    this.progressBar = progressBar;
    this.statusTextView = statusTextView;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMigrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached; the FrameLayout's own layout_ attributes are not turned into
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMigrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent can still shape the layout params, then attaches
    // manually when asked; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_migration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMigrationBinding bind(@NonNull View rootView) {
    // Looks up each required view and reports the first missing one by field name.
    String missingId;
    missingView: {
      missingId = "bottomLayout";
      RelativeLayout bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottomLayout);
      if (bottomLayout == null) {
        break missingView;
      }

      missingId = "circularProgressBar";
      ProgressBar circularProgressBar = (ProgressBar) rootView.findViewById(R.id.circularProgressBar);
      if (circularProgressBar == null) {
        break missingView;
      }

      missingId = "continueButton";
      // The field name continueButton maps to the id continue_button; only the field name appears
      // in the exception message, so search for the snake_case id when tracing a failure.
      Button continueButton = (Button) rootView.findViewById(R.id.continue_button);
      if (continueButton == null) {
        break missingView;
      }

      missingId = "explanationPartOne";
      TextView explanationPartOne = (TextView) rootView.findViewById(R.id.explanationPartOne);
      if (explanationPartOne == null) {
        break missingView;
      }

      missingId = "explanationPartTwo";
      TextView explanationPartTwo = (TextView) rootView.findViewById(R.id.explanationPartTwo);
      if (explanationPartTwo == null) {
        break missingView;
      }

      missingId = "imageView";
      ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
      if (imageView == null) {
        break missingView;
      }

      missingId = "migrateButton";
      Button migrateButton = (Button) rootView.findViewById(R.id.migrate_button);
      if (migrateButton == null) {
        break missingView;
      }

      missingId = "progressBar";
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        break missingView;
      }

      missingId = "statusTextView";
      // Another case of a field name differing from its id, status_textView, which matters when
      // matching an error message back to the layout.
      TextView statusTextView = (TextView) rootView.findViewById(R.id.status_textView);
      if (statusTextView == null) {
        break missingView;
      }

      missingId = "textView6";
      TextView textView6 = (TextView) rootView.findViewById(R.id.textView6);
      if (textView6 == null) {
        break missingView;
      }

      missingId = "textView7";
      TextView textView7 = (TextView) rootView.findViewById(R.id.textView7);
      if (textView7 == null) {
        break missingView;
      }

      missingId = "topLayout";
      RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(R.id.topLayout);
      if (topLayout == null) {
        break missingView;
      }

      // The FrameLayout cast runs only after all twelve lookups succeed; if the root has another
      // type, the ClassCastException is thrown here.
      return new ActivityMigrationBinding((FrameLayout) rootView, bottomLayout, circularProgressBar,
          continueButton, explanationPartOne, explanationPartTwo, imageView, migrateButton,
          progressBar, statusTextView, textView6, textView7, topLayout);
    }
    // When several views are absent, the message names the alphabetically first one; with both
    // imageView and textView7 missing it reports "imageView".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
