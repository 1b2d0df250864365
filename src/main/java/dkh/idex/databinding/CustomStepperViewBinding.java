/*
 * Inflates the custom_stepper_view layout, or wraps an existing view of it, and exposes its
 * RecyclerView. inflate hands the root to bind, which throws unless stepper_recyclerView is found
 * and otherwise builds the binding.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class CustomStepperViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView stepperRecyclerView;

  private CustomStepperViewBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView stepperRecyclerView) {
    this.rootView = rootView;
    this.stepperRecyclerView = stepperRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomStepperViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomStepperViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching happens through addView when
    // attachToParent is true, and that case requires a non-null parent.
    View root = inflater.inflate(R.layout.custom_stepper_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomStepperViewBinding bind(@NonNull View rootView) {
    // Looks up every required child view; throws naming the first one that is missing.
    String missingId;
    // With only one lookup, a break here always reports stepperRecyclerView.
    missingId: {
      missingId = "stepperRecyclerView";
      RecyclerView stepperRecyclerView = rootView.findViewById(R.id.stepper_recyclerView);
      if (stepperRecyclerView == null) {
        break missingId;
      }

      // Succeeds only when the root is a LinearLayout; a different root type throws
      // ClassCastException here.
      return new CustomStepperViewBinding((LinearLayout) rootView, stepperRecyclerView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
