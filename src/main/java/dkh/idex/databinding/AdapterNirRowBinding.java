/*
 * Binds one adapter_nir_row view: a LinearLayout root holding five SelectButton columns numbered 0
 * to 4, a filler-column LinearLayout and a name TextView. bind checks every id in a fixed order
 * and builds the binding only when all seven are found; otherwise it throws NullPointerException
 * naming the first missing field. The inflate overloads inflate the layout and delegate to bind.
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

import dkh.custom.SelectButton;
import dkh.idex.R;

public final class AdapterNirRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout nirAdapterFillerColumnLayout;

  /**
   * SelectButton comes from dkh.custom; each column id must be declared on that class or a
   * subclass, or the cast in bind fails.
   */
  @NonNull
  public final SelectButton nirColumn0;

  @NonNull
  public final SelectButton nirColumn1;

  @NonNull
  public final SelectButton nirColumn2;

  @NonNull
  public final SelectButton nirColumn3;

  @NonNull
  public final SelectButton nirColumn4;

  @NonNull
  public final TextView nirRowAdapterNameText;

  /**
   * The five SelectButton parameters share one type, so bind's positional call must keep them in
   * index order; a swap would compile and would wire the wrong column.
   */
  private AdapterNirRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout nirAdapterFillerColumnLayout, @NonNull SelectButton nirColumn0,
      @NonNull SelectButton nirColumn1, @NonNull SelectButton nirColumn2,
      @NonNull SelectButton nirColumn3, @NonNull SelectButton nirColumn4,
      @NonNull TextView nirRowAdapterNameText) {
    this.rootView = rootView;
    this.nirAdapterFillerColumnLayout = nirAdapterFillerColumnLayout;
    this.nirColumn0 = nirColumn0;
    this.nirColumn1 = nirColumn1;
    this.nirColumn2 = nirColumn2;
    this.nirColumn3 = nirColumn3;
    this.nirColumn4 = nirColumn4;
    this.nirRowAdapterNameText = nirRowAdapterNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterNirRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is unattached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterNirRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true the root is added below, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.adapter_nir_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterNirRowBinding bind(@NonNull View rootView) {
    // Looks up each required view and reports the first missing one by field name.
    String missingId;
    missingView: {
      // The filler layout is checked before the columns, so a row missing both it and nirColumn0
      // reports "nirAdapterFillerColumnLayout".
      missingId = "nirAdapterFillerColumnLayout";
      LinearLayout nirAdapterFillerColumnLayout = (LinearLayout) rootView.findViewById(R.id.nirAdapter_fillerColumn_layout);
      if (nirAdapterFillerColumnLayout == null) {
        break missingView;
      }

      missingId = "nirColumn0";
      // The cast precedes the null check, so a view of the wrong type under this id raises
      // ClassCastException rather than the missing-view message.
      SelectButton nirColumn0 = (SelectButton) rootView.findViewById(R.id.nir_column0);
      if (nirColumn0 == null) {
        break missingView;
      }

      missingId = "nirColumn1";
      SelectButton nirColumn1 = (SelectButton) rootView.findViewById(R.id.nir_column1);
      if (nirColumn1 == null) {
        break missingView;
      }

      missingId = "nirColumn2";
      SelectButton nirColumn2 = (SelectButton) rootView.findViewById(R.id.nir_column2);
      if (nirColumn2 == null) {
        break missingView;
      }

      missingId = "nirColumn3";
      SelectButton nirColumn3 = (SelectButton) rootView.findViewById(R.id.nir_column3);
      if (nirColumn3 == null) {
        break missingView;
      }

      missingId = "nirColumn4";
      SelectButton nirColumn4 = (SelectButton) rootView.findViewById(R.id.nir_column4);
      if (nirColumn4 == null) {
        break missingView;
      }

      missingId = "nirRowAdapterNameText";
      TextView nirRowAdapterNameText = (TextView) rootView.findViewById(R.id.nirRowAdapter_name_text);
      if (nirRowAdapterNameText == null) {
        break missingView;
      }

      // Succeeds only if the root itself is a LinearLayout.
      return new AdapterNirRowBinding((LinearLayout) rootView, nirAdapterFillerColumnLayout,
          nirColumn0, nirColumn1, nirColumn2, nirColumn3, nirColumn4, nirRowAdapterNameText);
    }
    // Reports the field name; for the id nirRowAdapter_name_text the message ends with
    // "nirRowAdapterNameText".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
