/*
 * Inflates the custom_shortcut_bar layout, or wraps a copy that is already inflated, and exposes
 * its scroll bar, selector layout and six buttons as typed final fields. Both inflate overloads
 * end in bind, which resolves each child by resource ID and passes them all to the private
 * constructor, so a binding exists only when every child was found. The only shared state is the
 * view tree: the binding keeps references and does nothing else with them.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class CustomShortcutBarBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it is the same View handed to bind, cast to
   * HorizontalScrollView.
   */
  @NonNull
  private final HorizontalScrollView rootView;

  @NonNull
  public final HorizontalScrollView nirActivitityShortcutbar;

  @NonNull
  public final Button selectorAddreqButton;

  @NonNull
  public final Button selectorHygieneButton;

  @NonNull
  public final Button selectorInstaButton;

  @NonNull
  public final LinearLayout selectorLayout;

  @NonNull
  public final Button selectorNirButton;

  @NonNull
  public final Button selectorPhotoButton;

  @NonNull
  public final Button selectorRemarksButton;

  /**
   * Private so that instances come only from bind, after each child has been checked for null.
   */
  private CustomShortcutBarBinding(@NonNull HorizontalScrollView rootView,
      @NonNull HorizontalScrollView nirActivitityShortcutbar, @NonNull Button selectorAddreqButton,
      @NonNull Button selectorHygieneButton, @NonNull Button selectorInstaButton,
      @NonNull LinearLayout selectorLayout, @NonNull Button selectorNirButton,
      @NonNull Button selectorPhotoButton, @NonNull Button selectorRemarksButton) {
    this.rootView = rootView;
    this.nirActivitityShortcutbar = nirActivitityShortcutbar;
    this.selectorAddreqButton = selectorAddreqButton;
    this.selectorHygieneButton = selectorHygieneButton;
    this.selectorInstaButton = selectorInstaButton;
    this.selectorLayout = selectorLayout;
    this.selectorNirButton = selectorNirButton;
    this.selectorPhotoButton = selectorPhotoButton;
    this.selectorRemarksButton = selectorRemarksButton;
  }

  @Override
  @NonNull
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomShortcutBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomShortcutBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater size the root for that parent
    // without adding it; the addView below does the attaching. A true attachToParent needs a
    // non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.custom_shortcut_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomShortcutBarBinding bind(@NonNull View rootView) {
    // Looks up every required child view; throws naming the first one that is missing.
    String missingId;
    // The labeled block acts as a jump target: any break skips the return and lands on the throw,
    // carrying whichever name missingId held last.
    missingId: {
      // missingId is set before each lookup so the message names that field. If
      // selector_hygiene_button is absent, the error reads "Missing required view with ID:
      // selectorHygieneButton" and later IDs are never checked.
      missingId = "nirActivitityShortcutbar";
      HorizontalScrollView nirActivitityShortcutbar = rootView.findViewById(R.id.nir_activitity_shortcutbar);
      if (nirActivitityShortcutbar == null) {
        break missingId;
      }

      missingId = "selectorAddreqButton";
      Button selectorAddreqButton = rootView.findViewById(R.id.selector_addreq_button);
      if (selectorAddreqButton == null) {
        break missingId;
      }

      missingId = "selectorHygieneButton";
      Button selectorHygieneButton = rootView.findViewById(R.id.selector_hygiene_button);
      if (selectorHygieneButton == null) {
        break missingId;
      }

      missingId = "selectorInstaButton";
      Button selectorInstaButton = rootView.findViewById(R.id.selector_insta_button);
      if (selectorInstaButton == null) {
        break missingId;
      }

      missingId = "selectorLayout";
      LinearLayout selectorLayout = rootView.findViewById(R.id.selector_layout);
      if (selectorLayout == null) {
        break missingId;
      }

      missingId = "selectorNirButton";
      Button selectorNirButton = rootView.findViewById(R.id.selector_nir_button);
      if (selectorNirButton == null) {
        break missingId;
      }

      missingId = "selectorPhotoButton";
      Button selectorPhotoButton = rootView.findViewById(R.id.selector_photo_button);
      if (selectorPhotoButton == null) {
        break missingId;
      }

      missingId = "selectorRemarksButton";
      Button selectorRemarksButton = rootView.findViewById(R.id.selector_remarks_button);
      if (selectorRemarksButton == null) {
        break missingId;
      }

      // The cast assumes the layout root is a HorizontalScrollView; any other root type fails here
      // with ClassCastException.
      return new CustomShortcutBarBinding((HorizontalScrollView) rootView,
          nirActivitityShortcutbar, selectorAddreqButton, selectorHygieneButton,
          selectorInstaButton, selectorLayout, selectorNirButton, selectorPhotoButton,
          selectorRemarksButton);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
