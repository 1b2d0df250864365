/*
 * Binds the adapter_stepper_item layout, exposing three nested LinearLayouts under a LinearLayout
 * root. inflate builds the tree and bind resolves each child, building the binding only when all
 * three exist.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class AdapterStepperItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemActive;

  @NonNull
  public final LinearLayout itemPassive;

  @NonNull
  public final LinearLayout stepperItemContainer;

  /**
   * All four parameters are LinearLayouts, so bind's positional call must keep this order; a swap
   * would compile and assign the wrong views.
   */
  private AdapterStepperItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemActive, @NonNull LinearLayout itemPassive,
      @NonNull LinearLayout stepperItemContainer) {
    this.rootView = rootView;
    this.itemActive = itemActive;
    this.itemPassive = itemPassive;
    this.stepperItemContainer = stepperItemContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterStepperItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is left unattached and its layout_ attributes are not turned into
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterStepperItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater does not attach; when attachToParent is true the code below
    // attaches the root and needs a non-null parent.
    View root = inflater.inflate(R.layout.adapter_stepper_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterStepperItemBinding bind(@NonNull View rootView) {
    // Looks up each required view and reports the first missing one by field name.
    String missingId;
    missingView: {
      // Assigned before the lookup so a break reports this name; itemActive is checked first,
      // itemPassive second.
      missingId = "itemActive";
      LinearLayout itemActive = (LinearLayout) rootView.findViewById(R.id.item_active);
      if (itemActive == null) {
        break missingView;
      }

      missingId = "itemPassive";
      LinearLayout itemPassive = (LinearLayout) rootView.findViewById(R.id.item_passive);
      if (itemPassive == null) {
        break missingView;
      }

      missingId = "stepperItemContainer";
      // findViewById also tests rootView itself, so if the root carried the stepper_item_container
      // id, this field would refer to the root.
      LinearLayout stepperItemContainer = (LinearLayout) rootView.findViewById(R.id.stepper_item_container);
      if (stepperItemContainer == null) {
        break missingView;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new AdapterStepperItemBinding((LinearLayout) rootView, itemActive, itemPassive,
          stepperItemContainer);
    }
    // With itemPassive and stepperItemContainer both missing, the message names only
    // "itemPassive".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
