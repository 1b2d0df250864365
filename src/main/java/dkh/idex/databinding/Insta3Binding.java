/*
 * Binds the views of the insta3 layout to typed, final fields, so callers reach each one directly
 * instead of calling findViewById themselves. inflate builds the view tree from R.layout.insta3,
 * adds it to a parent only when asked, and passes the root to bind. bind looks up each required id
 * beneath that root in a fixed order. It then either builds the binding through the private
 * constructor or throws a NullPointerException naming the first view it could not find. The
 * constructor only stores references and getRoot returns the outermost LinearLayout, so a binding
 * reflects the one view tree it was created from.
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
import dkh.views.custom.ShortcutBar;

/**
 * Holds one typed reference per required view of the insta3 layout, plus its root. Instances come
 * only from bind, because the constructor is private; both inflate overloads reach the constructor
 * through bind.
 */
public final class Insta3Binding implements ViewBinding {
  /**
   * Outermost view of the layout. bind casts the view it is given to LinearLayout only in its
   * final return, after every lookup has passed, so a root of another type fails with a
   * ClassCastException at that point.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The LinearLayout01 through LinearLayout18 fields map to ids with the same spelling. The
   * sequence has no 05, so a view with that id is neither looked up nor required by this binding.
   */
  public final LinearLayout LinearLayout01;

  public final LinearLayout LinearLayout02;

  public final LinearLayout LinearLayout03;

  public final LinearLayout LinearLayout04;

  public final LinearLayout LinearLayout06;

  public final LinearLayout LinearLayout07;

  public final LinearLayout LinearLayout08;

  public final LinearLayout LinearLayout09;

  public final LinearLayout LinearLayout10;

  public final LinearLayout LinearLayout11;

  public final LinearLayout LinearLayout12;

  public final LinearLayout LinearLayout13;

  public final LinearLayout LinearLayout14;

  public final LinearLayout LinearLayout15;

  /**
   * Upper-case LinearLayout16, 17 and 18 are separate fields from lower-case linearLayout16, 17
   * and 18 below. Java names are case-sensitive and each of the pair is bound to its own resource
   * id, so renaming one to match the other would collide at compile time.
   */
  public final LinearLayout LinearLayout16;

  public final LinearLayout LinearLayout17;

  public final LinearLayout LinearLayout18;

  /**
   * The SelectButton fields come in four groups by the letter after insta (A, F, P, S), each with
   * the same seven endings GS, GT, IS, IT, LS, VS, VT. bind looks each one up as insta_ plus that
   * code, so instaAGS comes from R.id.insta_AGS.
   */
  public final SelectButton instaAGS;

  public final SelectButton instaAGT;

  public final SelectButton instaAIS;

  public final SelectButton instaAIT;

  public final SelectButton instaALS;

  public final SelectButton instaAVS;

  public final SelectButton instaAVT;

  /**
   * TextView fields named Top and Bottom come in pairs for ceiling, floor, inventory and wall,
   * while dust, stains, surface dirt and waste each have a single label. All of them are required,
   * so removing either half of a pair from the layout makes bind throw.
   */
  public final TextView instaCeilingLabelBottom;

  public final TextView instaCeilingLabelTop;

  public final TextView instaDustLabel;

  public final SelectButton instaFGS;

  public final SelectButton instaFGT;

  public final SelectButton instaFIS;

  public final SelectButton instaFIT;

  public final SelectButton instaFLS;

  public final SelectButton instaFVS;

  public final SelectButton instaFVT;

  public final TextView instaFloorLabelBottom;

  public final TextView instaFloorLabelTop;

  public final TextView instaInventoryLabelBottom;

  public final TextView instaInventoryLabelTop;

  public final SelectButton instaPGS;

  public final SelectButton instaPGT;

  public final SelectButton instaPIS;

  public final SelectButton instaPIT;

  public final SelectButton instaPLS;

  public final SelectButton instaPVS;

  public final SelectButton instaPVT;

  public final SelectButton instaSGS;

  public final SelectButton instaSGT;

  public final SelectButton instaSIS;

  public final SelectButton instaSIT;

  public final SelectButton instaSLS;

  public final SelectButton instaSVS;

  public final SelectButton instaSVT;

  /**
   * Bound from R.id.insta_shortcut_bar. The name in bind's error message is the field name
   * instaShortcutBar, not the XML id.
   */
  public final ShortcutBar instaShortcutBar;

  public final TextView instaStainsLabel;

  public final TextView instaSurfaceDirtLabel;

  public final TextView instaWallLabelBottom;

  public final TextView instaWallLabelTop;

  public final TextView instaWasteLabel;

  /**
   * Lower-case layouts come from ids linearLayout2 through linearLayout18 with gaps. There is no 4
   * and nothing from 10 to 15, so bind requires only the ids listed here.
   */
  public final LinearLayout linearLayout16;

  public final LinearLayout linearLayout17;

  public final LinearLayout linearLayout18;

  public final LinearLayout linearLayout2;

  public final LinearLayout linearLayout3;

  public final LinearLayout linearLayout5;

  public final LinearLayout linearLayout6;

  public final LinearLayout linearLayout7;

  public final LinearLayout linearLayout8;

  public final LinearLayout linearLayout9;

  /**
   * Bound from R.id.top_bar. Like every other field it is required, so a layout variant without it
   * cannot be bound.
   */
  public final LinearLayout topBar;

  private Insta3Binding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout01,
      @NonNull LinearLayout LinearLayout02,
      @NonNull LinearLayout LinearLayout03,
      @NonNull LinearLayout LinearLayout04,
      @NonNull LinearLayout LinearLayout06,
      @NonNull LinearLayout LinearLayout07,
      @NonNull LinearLayout LinearLayout08,
      @NonNull LinearLayout LinearLayout09,
      @NonNull LinearLayout LinearLayout10,
      @NonNull LinearLayout LinearLayout11,
      @NonNull LinearLayout LinearLayout12,
      @NonNull LinearLayout LinearLayout13,
      @NonNull LinearLayout LinearLayout14,
      @NonNull LinearLayout LinearLayout15,
      @NonNull LinearLayout LinearLayout16,
      @NonNull LinearLayout LinearLayout17,
      @NonNull LinearLayout LinearLayout18,
      @NonNull SelectButton instaAGS,
      @NonNull SelectButton instaAGT,
      @NonNull SelectButton instaAIS,
      @NonNull SelectButton instaAIT,
      @NonNull SelectButton instaALS,
      @NonNull SelectButton instaAVS,
      @NonNull SelectButton instaAVT,
      @NonNull TextView instaCeilingLabelBottom,
      @NonNull TextView instaCeilingLabelTop,
      @NonNull TextView instaDustLabel,
      @NonNull SelectButton instaFGS,
      @NonNull SelectButton instaFGT,
      @NonNull SelectButton instaFIS,
      @NonNull SelectButton instaFIT,
      @NonNull SelectButton instaFLS,
      @NonNull SelectButton instaFVS,
      @NonNull SelectButton instaFVT,
      @NonNull TextView instaFloorLabelBottom,
      @NonNull TextView instaFloorLabelTop,
      @NonNull TextView instaInventoryLabelBottom,
      @NonNull TextView instaInventoryLabelTop,
      @NonNull SelectButton instaPGS,
      @NonNull SelectButton instaPGT,
      @NonNull SelectButton instaPIS,
      @NonNull SelectButton instaPIT,
      @NonNull SelectButton instaPLS,
      @NonNull SelectButton instaPVS,
      @NonNull SelectButton instaPVT,
      @NonNull SelectButton instaSGS,
      @NonNull SelectButton instaSGT,
      @NonNull SelectButton instaSIS,
      @NonNull SelectButton instaSIT,
      @NonNull SelectButton instaSLS,
      @NonNull SelectButton instaSVS,
      @NonNull SelectButton instaSVT,
      @NonNull ShortcutBar instaShortcutBar,
      @NonNull TextView instaStainsLabel,
      @NonNull TextView instaSurfaceDirtLabel,
      @NonNull TextView instaWallLabelBottom,
      @NonNull TextView instaWallLabelTop,
      @NonNull TextView instaWasteLabel,
      @NonNull LinearLayout linearLayout16,
      @NonNull LinearLayout linearLayout17,
      @NonNull LinearLayout linearLayout18,
      @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout linearLayout3,
      @NonNull LinearLayout linearLayout5,
      @NonNull LinearLayout linearLayout6,
      @NonNull LinearLayout linearLayout7,
      @NonNull LinearLayout linearLayout8,
      @NonNull LinearLayout linearLayout9,
      @NonNull LinearLayout topBar
  ) {
    // Each assignment copies one parameter into the field of the same name. Every field is final,
    // so any field added to the class also needs a parameter and an assignment here, or
    // compilation fails.
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.LinearLayout02 = LinearLayout02;
    this.LinearLayout03 = LinearLayout03;
    this.LinearLayout04 = LinearLayout04;
    this.LinearLayout06 = LinearLayout06;
    this.LinearLayout07 = LinearLayout07;
    this.LinearLayout08 = LinearLayout08;
    this.LinearLayout09 = LinearLayout09;
    this.LinearLayout10 = LinearLayout10;
    this.LinearLayout11 = LinearLayout11;
    this.LinearLayout12 = LinearLayout12;
    this.LinearLayout13 = LinearLayout13;
    this.LinearLayout14 = LinearLayout14;
    this.LinearLayout15 = LinearLayout15;
    this.LinearLayout16 = LinearLayout16;
    this.LinearLayout17 = LinearLayout17;
    this.LinearLayout18 = LinearLayout18;
    this.instaAGS = instaAGS;
    this.instaAGT = instaAGT;
    this.instaAIS = instaAIS;
    this.instaAIT = instaAIT;
    this.instaALS = instaALS;
    this.instaAVS = instaAVS;
    this.instaAVT = instaAVT;
    this.instaCeilingLabelBottom = instaCeilingLabelBottom;
    this.instaCeilingLabelTop = instaCeilingLabelTop;
    this.instaDustLabel = instaDustLabel;
    this.instaFGS = instaFGS;
    this.instaFGT = instaFGT;
    this.instaFIS = instaFIS;
    this.instaFIT = instaFIT;
    this.instaFLS = instaFLS;
    this.instaFVS = instaFVS;
    this.instaFVT = instaFVT;
    this.instaFloorLabelBottom = instaFloorLabelBottom;
    this.instaFloorLabelTop = instaFloorLabelTop;
    this.instaInventoryLabelBottom = instaInventoryLabelBottom;
    this.instaInventoryLabelTop = instaInventoryLabelTop;
    this.instaPGS = instaPGS;
    this.instaPGT = instaPGT;
    this.instaPIS = instaPIS;
    this.instaPIT = instaPIT;
    this.instaPLS = instaPLS;
    this.instaPVS = instaPVS;
    this.instaPVT = instaPVT;
    this.instaSGS = instaSGS;
    this.instaSGT = instaSGT;
    this.instaSIS = instaSIS;
    this.instaSIT = instaSIT;
    this.instaSLS = instaSLS;
    this.instaSVS = instaSVS;
    this.instaSVT = instaSVT;
    this.instaShortcutBar = instaShortcutBar;
    this.instaStainsLabel = instaStainsLabel;
    this.instaSurfaceDirtLabel = instaSurfaceDirtLabel;
    this.instaWallLabelBottom = instaWallLabelBottom;
    this.instaWallLabelTop = instaWallLabelTop;
    this.instaWasteLabel = instaWasteLabel;
    this.linearLayout16 = linearLayout16;
    this.linearLayout17 = linearLayout17;
    this.linearLayout18 = linearLayout18;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.linearLayout5 = linearLayout5;
    this.linearLayout6 = linearLayout6;
    this.linearLayout7 = linearLayout7;
    this.linearLayout8 = linearLayout8;
    this.linearLayout9 = linearLayout9;
    this.topBar = topBar;
  }

  /**
   * Returns the LinearLayout that bind received; when the binding came from inflate, this is the
   * view created from R.layout.insta3.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout attributes are not turned into layout
   * parameters. The caller must add the root to a container itself before it can be shown.
   */
  @NonNull
  public static Insta3Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with attachToParent false, so the null parent is never dereferenced; the addView
    // branch is skipped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Insta3Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout parameters
    // from parent while still returning the inflated root. With true, inflate would return parent
    // instead, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.insta3, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly. When it is false, parent may be null and only affects the layout parameters.
    if (attachToParent) {
      parent.addView(root);
    }
    // Every path through inflate ends in bind, so an inflated layout missing a required id throws
    // the same NullPointerException as a direct bind call. By then the root may already have been
    // added to parent.
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout. It searches rootView and its descendants
   * for each id and succeeds only if all 69 views are found and rootView is a LinearLayout.
   */
  @NonNull
  public static Insta3Binding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one aborts binding.
    int id;
    // Set just before each break to the field name of the view that was not found, and read only
    // by the throw after the block. The compiler accepts that read because every exit from the
    // block by break assigns missingId first.
    String missingId;
    // The labeled block acts as a single exit for failures: every null check breaks out of it and
    // skips the return, so control falls through to the throw.
    missingId: {
      // Lookups run in a fixed order and stop at the first null. If both LinearLayout03 and topBar
      // were absent, the error would name only LinearLayout03, and no view after it would be
      // searched.
      id = R.id.LinearLayout01;
      LinearLayout LinearLayout01 = rootView.findViewById(id);
      if (LinearLayout01 == null) {
        missingId = "LinearLayout01";
        // Leaves the labeled block at once, so no further findViewById calls happen and no binding
        // is created.
        break missingId;
      }

      id = R.id.LinearLayout02;
      LinearLayout LinearLayout02 = rootView.findViewById(id);
      if (LinearLayout02 == null) {
        missingId = "LinearLayout02";
        break missingId;
      }

      id = R.id.LinearLayout03;
      LinearLayout LinearLayout03 = rootView.findViewById(id);
      if (LinearLayout03 == null) {
        missingId = "LinearLayout03";
        break missingId;
      }

      id = R.id.LinearLayout04;
      LinearLayout LinearLayout04 = rootView.findViewById(id);
      if (LinearLayout04 == null) {
        missingId = "LinearLayout04";
        break missingId;
      }

      id = R.id.LinearLayout06;
      LinearLayout LinearLayout06 = rootView.findViewById(id);
      if (LinearLayout06 == null) {
        missingId = "LinearLayout06";
        break missingId;
      }

      id = R.id.LinearLayout07;
      LinearLayout LinearLayout07 = rootView.findViewById(id);
      if (LinearLayout07 == null) {
        missingId = "LinearLayout07";
        break missingId;
      }

      id = R.id.LinearLayout08;
      LinearLayout LinearLayout08 = rootView.findViewById(id);
      if (LinearLayout08 == null) {
        missingId = "LinearLayout08";
        break missingId;
      }

      id = R.id.LinearLayout09;
      LinearLayout LinearLayout09 = rootView.findViewById(id);
      if (LinearLayout09 == null) {
        missingId = "LinearLayout09";
        break missingId;
      }

      id = R.id.LinearLayout10;
      LinearLayout LinearLayout10 = rootView.findViewById(id);
      if (LinearLayout10 == null) {
        missingId = "LinearLayout10";
        break missingId;
      }

      id = R.id.LinearLayout11;
      LinearLayout LinearLayout11 = rootView.findViewById(id);
      if (LinearLayout11 == null) {
        missingId = "LinearLayout11";
        break missingId;
      }

      id = R.id.LinearLayout12;
      LinearLayout LinearLayout12 = rootView.findViewById(id);
      if (LinearLayout12 == null) {
        missingId = "LinearLayout12";
        break missingId;
      }

      id = R.id.LinearLayout13;
      LinearLayout LinearLayout13 = rootView.findViewById(id);
      if (LinearLayout13 == null) {
        missingId = "LinearLayout13";
        break missingId;
      }

      id = R.id.LinearLayout14;
      LinearLayout LinearLayout14 = rootView.findViewById(id);
      if (LinearLayout14 == null) {
        missingId = "LinearLayout14";
        break missingId;
      }

      id = R.id.LinearLayout15;
      LinearLayout LinearLayout15 = rootView.findViewById(id);
      if (LinearLayout15 == null) {
        missingId = "LinearLayout15";
        break missingId;
      }

      id = R.id.LinearLayout16;
      LinearLayout LinearLayout16 = rootView.findViewById(id);
      if (LinearLayout16 == null) {
        missingId = "LinearLayout16";
        break missingId;
      }

      id = R.id.LinearLayout17;
      LinearLayout LinearLayout17 = rootView.findViewById(id);
      if (LinearLayout17 == null) {
        missingId = "LinearLayout17";
        break missingId;
      }

      id = R.id.LinearLayout18;
      LinearLayout LinearLayout18 = rootView.findViewById(id);
      if (LinearLayout18 == null) {
        missingId = "LinearLayout18";
        break missingId;
      }

      // From here the ids use an insta_ prefix with an underscore, but missingId stores the
      // camel-case field name. An error naming instaAGS therefore refers to R.id.insta_AGS.
      id = R.id.insta_AGS;
      SelectButton instaAGS = rootView.findViewById(id);
      if (instaAGS == null) {
        missingId = "instaAGS";
        break missingId;
      }

      id = R.id.insta_AGT;
      SelectButton instaAGT = rootView.findViewById(id);
      if (instaAGT == null) {
        missingId = "instaAGT";
        break missingId;
      }

      id = R.id.insta_AIS;
      SelectButton instaAIS = rootView.findViewById(id);
      if (instaAIS == null) {
        missingId = "instaAIS";
        break missingId;
      }

      id = R.id.insta_AIT;
      SelectButton instaAIT = rootView.findViewById(id);
      if (instaAIT == null) {
        missingId = "instaAIT";
        break missingId;
      }

      id = R.id.insta_ALS;
      SelectButton instaALS = rootView.findViewById(id);
      if (instaALS == null) {
        missingId = "instaALS";
        break missingId;
      }

      id = R.id.insta_AVS;
      SelectButton instaAVS = rootView.findViewById(id);
      if (instaAVS == null) {
        missingId = "instaAVS";
        break missingId;
      }

      id = R.id.insta_AVT;
      SelectButton instaAVT = rootView.findViewById(id);
      if (instaAVT == null) {
        missingId = "instaAVT";
        break missingId;
      }

      // Label lookups follow the same rule as the buttons: the id is insta_ plus the lower-camel
      // XML name, and the reported name capitalizes the first letter after insta.
      id = R.id.insta_ceilingLabelBottom;
      TextView instaCeilingLabelBottom = rootView.findViewById(id);
      if (instaCeilingLabelBottom == null) {
        missingId = "instaCeilingLabelBottom";
        break missingId;
      }

      id = R.id.insta_ceilingLabelTop;
      TextView instaCeilingLabelTop = rootView.findViewById(id);
      if (instaCeilingLabelTop == null) {
        missingId = "instaCeilingLabelTop";
        break missingId;
      }

      id = R.id.insta_dustLabel;
      TextView instaDustLabel = rootView.findViewById(id);
      if (instaDustLabel == null) {
        missingId = "instaDustLabel";
        break missingId;
      }

      id = R.id.insta_FGS;
      SelectButton instaFGS = rootView.findViewById(id);
      if (instaFGS == null) {
        missingId = "instaFGS";
        break missingId;
      }

      id = R.id.insta_FGT;
      SelectButton instaFGT = rootView.findViewById(id);
      if (instaFGT == null) {
        missingId = "instaFGT";
        break missingId;
      }

      id = R.id.insta_FIS;
      SelectButton instaFIS = rootView.findViewById(id);
      if (instaFIS == null) {
        missingId = "instaFIS";
        break missingId;
      }

      id = R.id.insta_FIT;
      SelectButton instaFIT = rootView.findViewById(id);
      if (instaFIT == null) {
        missingId = "instaFIT";
        break missingId;
      }

      id = R.id.insta_FLS;
      SelectButton instaFLS = rootView.findViewById(id);
      if (instaFLS == null) {
        missingId = "instaFLS";
        break missingId;
      }

      id = R.id.insta_FVS;
      SelectButton instaFVS = rootView.findViewById(id);
      if (instaFVS == null) {
        missingId = "instaFVS";
        break missingId;
      }

      id = R.id.insta_FVT;
      SelectButton instaFVT = rootView.findViewById(id);
      if (instaFVT == null) {
        missingId = "instaFVT";
        break missingId;
      }

      id = R.id.insta_floorLabelBottom;
      TextView instaFloorLabelBottom = rootView.findViewById(id);
      if (instaFloorLabelBottom == null) {
        missingId = "instaFloorLabelBottom";
        break missingId;
      }

      id = R.id.insta_floorLabelTop;
      TextView instaFloorLabelTop = rootView.findViewById(id);
      if (instaFloorLabelTop == null) {
        missingId = "instaFloorLabelTop";
        break missingId;
      }

      id = R.id.insta_inventoryLabelBottom;
      TextView instaInventoryLabelBottom = rootView.findViewById(id);
      if (instaInventoryLabelBottom == null) {
        missingId = "instaInventoryLabelBottom";
        break missingId;
      }

      id = R.id.insta_inventoryLabelTop;
      TextView instaInventoryLabelTop = rootView.findViewById(id);
      if (instaInventoryLabelTop == null) {
        missingId = "instaInventoryLabelTop";
        break missingId;
      }

      id = R.id.insta_PGS;
      SelectButton instaPGS = rootView.findViewById(id);
      if (instaPGS == null) {
        missingId = "instaPGS";
        break missingId;
      }

      id = R.id.insta_PGT;
      SelectButton instaPGT = rootView.findViewById(id);
      if (instaPGT == null) {
        missingId = "instaPGT";
        break missingId;
      }

      // Example: if the layout lacked insta_PIS but had every view checked before it, the A and F
      // groups, the labels and PGS and PGT all pass. The check stops here, and bind throws
      // "Missing required view with ID: instaPIS".
      id = R.id.insta_PIS;
      SelectButton instaPIS = rootView.findViewById(id);
      if (instaPIS == null) {
        missingId = "instaPIS";
        break missingId;
      }

      id = R.id.insta_PIT;
      SelectButton instaPIT = rootView.findViewById(id);
      if (instaPIT == null) {
        missingId = "instaPIT";
        break missingId;
      }

      id = R.id.insta_PLS;
      SelectButton instaPLS = rootView.findViewById(id);
      if (instaPLS == null) {
        missingId = "instaPLS";
        break missingId;
      }

      id = R.id.insta_PVS;
      SelectButton instaPVS = rootView.findViewById(id);
      if (instaPVS == null) {
        missingId = "instaPVS";
        break missingId;
      }

      id = R.id.insta_PVT;
      SelectButton instaPVT = rootView.findViewById(id);
      if (instaPVT == null) {
        missingId = "instaPVT";
        break missingId;
      }

      id = R.id.insta_SGS;
      SelectButton instaSGS = rootView.findViewById(id);
      if (instaSGS == null) {
        missingId = "instaSGS";
        break missingId;
      }

      id = R.id.insta_SGT;
      SelectButton instaSGT = rootView.findViewById(id);
      if (instaSGT == null) {
        missingId = "instaSGT";
        break missingId;
      }

      id = R.id.insta_SIS;
      SelectButton instaSIS = rootView.findViewById(id);
      if (instaSIS == null) {
        missingId = "instaSIS";
        break missingId;
      }

      id = R.id.insta_SIT;
      SelectButton instaSIT = rootView.findViewById(id);
      if (instaSIT == null) {
        missingId = "instaSIT";
        break missingId;
      }

      id = R.id.insta_SLS;
      SelectButton instaSLS = rootView.findViewById(id);
      if (instaSLS == null) {
        missingId = "instaSLS";
        break missingId;
      }

      id = R.id.insta_SVS;
      SelectButton instaSVS = rootView.findViewById(id);
      if (instaSVS == null) {
        missingId = "instaSVS";
        break missingId;
      }

      id = R.id.insta_SVT;
      SelectButton instaSVT = rootView.findViewById(id);
      if (instaSVT == null) {
        missingId = "instaSVT";
        break missingId;
      }

      id = R.id.insta_shortcut_bar;
      // The result is assigned to a ShortcutBar variable, so the cast happens at this assignment.
      // A view of another type under this id fails with a ClassCastException instead of being
      // reported as missing.
      ShortcutBar instaShortcutBar = rootView.findViewById(id);
      if (instaShortcutBar == null) {
        missingId = "instaShortcutBar";
        break missingId;
      }

      id = R.id.insta_stainsLabel;
      TextView instaStainsLabel = rootView.findViewById(id);
      if (instaStainsLabel == null) {
        missingId = "instaStainsLabel";
        break missingId;
      }

      id = R.id.insta_surfaceDirtLabel;
      TextView instaSurfaceDirtLabel = rootView.findViewById(id);
      if (instaSurfaceDirtLabel == null) {
        missingId = "instaSurfaceDirtLabel";
        break missingId;
      }

      id = R.id.insta_wallLabelBottom;
      TextView instaWallLabelBottom = rootView.findViewById(id);
      if (instaWallLabelBottom == null) {
        missingId = "instaWallLabelBottom";
        break missingId;
      }

      id = R.id.insta_wallLabelTop;
      TextView instaWallLabelTop = rootView.findViewById(id);
      if (instaWallLabelTop == null) {
        missingId = "instaWallLabelTop";
        break missingId;
      }

      id = R.id.insta_wasteLabel;
      TextView instaWasteLabel = rootView.findViewById(id);
      if (instaWasteLabel == null) {
        missingId = "instaWasteLabel";
        break missingId;
      }

      // Lower-case linearLayout16 is looked up by its own id, separate from the
      // R.id.LinearLayout16 checked earlier. Both must exist for binding to succeed.
      id = R.id.linearLayout16;
      LinearLayout linearLayout16 = rootView.findViewById(id);
      if (linearLayout16 == null) {
        missingId = "linearLayout16";
        break missingId;
      }

      id = R.id.linearLayout17;
      LinearLayout linearLayout17 = rootView.findViewById(id);
      if (linearLayout17 == null) {
        missingId = "linearLayout17";
        break missingId;
      }

      id = R.id.linearLayout18;
      LinearLayout linearLayout18 = rootView.findViewById(id);
      if (linearLayout18 == null) {
        missingId = "linearLayout18";
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = rootView.findViewById(id);
      if (linearLayout2 == null) {
        missingId = "linearLayout2";
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = rootView.findViewById(id);
      if (linearLayout3 == null) {
        missingId = "linearLayout3";
        break missingId;
      }

      id = R.id.linearLayout5;
      LinearLayout linearLayout5 = rootView.findViewById(id);
      if (linearLayout5 == null) {
        missingId = "linearLayout5";
        break missingId;
      }

      id = R.id.linearLayout6;
      LinearLayout linearLayout6 = rootView.findViewById(id);
      if (linearLayout6 == null) {
        missingId = "linearLayout6";
        break missingId;
      }

      id = R.id.linearLayout7;
      LinearLayout linearLayout7 = rootView.findViewById(id);
      if (linearLayout7 == null) {
        missingId = "linearLayout7";
        break missingId;
      }

      id = R.id.linearLayout8;
      LinearLayout linearLayout8 = rootView.findViewById(id);
      if (linearLayout8 == null) {
        missingId = "linearLayout8";
        break missingId;
      }

      id = R.id.linearLayout9;
      LinearLayout linearLayout9 = rootView.findViewById(id);
      if (linearLayout9 == null) {
        missingId = "linearLayout9";
        break missingId;
      }

      // Last lookup: reaching the return below means every required id was found under rootView.
      id = R.id.top_bar;
      LinearLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        missingId = "topBar";
        break missingId;
      }

      // Arguments must stay in the constructor's parameter order. Most neighbours share a type, so
      // swapping two LinearLayout or SelectButton arguments would still compile but leave fields
      // pointing at the wrong views.
      return new Insta3Binding((LinearLayout) rootView, LinearLayout01, LinearLayout02,
          LinearLayout03, LinearLayout04, LinearLayout06, LinearLayout07, LinearLayout08,
          LinearLayout09, LinearLayout10, LinearLayout11, LinearLayout12, LinearLayout13,
          LinearLayout14, LinearLayout15, LinearLayout16, LinearLayout17, LinearLayout18, instaAGS,
          instaAGT, instaAIS, instaAIT, instaALS, instaAVS, instaAVT, instaCeilingLabelBottom,
          instaCeilingLabelTop, instaDustLabel, instaFGS, instaFGT, instaFIS, instaFIT, instaFLS,
          instaFVS, instaFVT, instaFloorLabelBottom, instaFloorLabelTop, instaInventoryLabelBottom,
          instaInventoryLabelTop, instaPGS, instaPGT, instaPIS, instaPIT, instaPLS, instaPVS,
          instaPVT, instaSGS, instaSGT, instaSIS, instaSIT, instaSLS, instaSVS, instaSVT,
          instaShortcutBar, instaStainsLabel, instaSurfaceDirtLabel, instaWallLabelBottom,
          instaWallLabelTop, instaWasteLabel, linearLayout16, linearLayout17, linearLayout18,
          linearLayout2, linearLayout3, linearLayout5, linearLayout6, linearLayout7, linearLayout8,
          linearLayout9, topBar);
    }
    // Reached only through a break from the block, when missingId holds a field name. For example,
    // a missing R.id.insta_wasteLabel yields the message "Missing required view with ID:
    // instaWasteLabel".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
