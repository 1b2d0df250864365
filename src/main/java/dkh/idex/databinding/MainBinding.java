/*
 * Collects the twenty-three child views of the main screen layout into final fields of one object.
 * They include text views, buttons, the inspections list, a select-all checkbox, auto-sync icons
 * and spinner, a server sync bar and a stepper view. inflate builds the LinearLayout tree and
 * hands it to bind, which resolves each id in the fields' alphabetical order and calls the
 * constructor only after every lookup succeeds. Callers therefore get all views non-null or an
 * exception, never a partly bound object. Two children are project view classes, ServerSyncBar and
 * StepperView, and bind receives them already typed as such.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.https.views.ServerSyncBar;
import dkh.idex.R;
import dkh.views.custom.StepperView;

public final class MainBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, which narrows the ViewBinding return type to LinearLayout
   * so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView activeLoginOrgCodeText;

  @NonNull
  public final TextView chooseCustomerInspectionLabel;

  @NonNull
  public final Button chosenButton;

  @NonNull
  public final ListView inspectionsPanel;

  @NonNull
  public final TextView lastSyncTextView;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final TextView mainAndText;

  @NonNull
  public final ImageView mainAutoSyncCheckedImage;

  @NonNull
  public final RelativeLayout mainAutoSyncIconsLayout;

  @NonNull
  public final RelativeLayout mainAutoSyncInfo;

  @NonNull
  public final ProgressBar mainAutoSyncProgressSpinner;

  @NonNull
  public final Button mainBackButton;

  @NonNull
  public final RelativeLayout mainBottomBar;

  @NonNull
  public final Button mainFetchDemoButton;

  @NonNull
  public final Button mainHelpButton;

  @NonNull
  public final TextView mainNoFilesText;

  @NonNull
  public final LinearLayout mainNoFilesView;

  @NonNull
  public final Button mainOpenFTPButton;

  @NonNull
  public final CheckBox mainSelectAllCheckbox;

  @NonNull
  public final ServerSyncBar mainServerSyncBar;

  @NonNull
  public final Button mainSynchronize;

  @NonNull
  public final RelativeLayout mainTopDescriptionBar;

  @NonNull
  public final StepperView wizardStepperView;

  /**
   * Private, so bind is the only way to create an instance. Its parameter order must match the
   * call in bind exactly. With six Button and five TextView parameters, swapping two arguments of
   * the same type would still compile but store the wrong view in a field.
   */
  private MainBinding(@NonNull LinearLayout rootView,
      @NonNull TextView activeLoginOrgCodeText,
      @NonNull TextView chooseCustomerInspectionLabel, @NonNull Button chosenButton,
      @NonNull ListView inspectionsPanel, @NonNull TextView lastSyncTextView,
      @NonNull LinearLayout linearLayout1, @NonNull TextView mainAndText,
      @NonNull ImageView mainAutoSyncCheckedImage,
      @NonNull RelativeLayout mainAutoSyncIconsLayout,
      @NonNull RelativeLayout mainAutoSyncInfo,
      @NonNull ProgressBar mainAutoSyncProgressSpinner, @NonNull Button mainBackButton,
      @NonNull RelativeLayout mainBottomBar, @NonNull Button mainFetchDemoButton,
      @NonNull Button mainHelpButton, @NonNull TextView mainNoFilesText,
      @NonNull LinearLayout mainNoFilesView, @NonNull Button mainOpenFTPButton,
      @NonNull CheckBox mainSelectAllCheckbox, @NonNull ServerSyncBar mainServerSyncBar,
      @NonNull Button mainSynchronize, @NonNull RelativeLayout mainTopDescriptionBar,
      @NonNull StepperView wizardStepperView) {
    this.rootView = rootView;
    this.activeLoginOrgCodeText = activeLoginOrgCodeText;
    this.chooseCustomerInspectionLabel = chooseCustomerInspectionLabel;
    this.chosenButton = chosenButton;
    this.inspectionsPanel = inspectionsPanel;
    this.lastSyncTextView = lastSyncTextView;
    this.linearLayout1 = linearLayout1;
    this.mainAndText = mainAndText;
    this.mainAutoSyncCheckedImage = mainAutoSyncCheckedImage;
    this.mainAutoSyncIconsLayout = mainAutoSyncIconsLayout;
    this.mainAutoSyncInfo = mainAutoSyncInfo;
    this.mainAutoSyncProgressSpinner = mainAutoSyncProgressSpinner;
    this.mainBackButton = mainBackButton;
    this.mainBottomBar = mainBottomBar;
    this.mainFetchDemoButton = mainFetchDemoButton;
    this.mainHelpButton = mainHelpButton;
    this.mainNoFilesText = mainNoFilesText;
    this.mainNoFilesView = mainNoFilesView;
    this.mainOpenFTPButton = mainOpenFTPButton;
    this.mainSelectAllCheckbox = mainSelectAllCheckbox;
    this.mainServerSyncBar = mainServerSyncBar;
    this.mainSynchronize = mainSynchronize;
    this.mainTopDescriptionBar = mainTopDescriptionBar;
    this.wizardStepperView = wizardStepperView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the root has no container layout params until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is given to LayoutInflater only for layout params, while attaching is always
    // false. The separate addView below runs only when attachToParent is true, which then requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Both variables are reassigned before each lookup, so a break leaves them naming the first
    // child in this order that was not found. Later children are not checked at all.
    int id;
    // Binding field name of the view looked up last, reported when it is missing.
    String missingId;
    missingId: {
      // First in the order, so a root with none of the children reports activeLoginOrgCodeText.
      id = R.id.active_login_org_code_text;
      missingId = "activeLoginOrgCodeText";
      TextView activeLoginOrgCodeText = rootView.findViewById(id);
      if (activeLoginOrgCodeText == null) {
        break missingId;
      }

      id = R.id.chooseCustomerInspectionLabel;
      missingId = "chooseCustomerInspectionLabel";
      TextView chooseCustomerInspectionLabel = rootView.findViewById(id);
      if (chooseCustomerInspectionLabel == null) {
        break missingId;
      }

      id = R.id.chosenButton;
      missingId = "chosenButton";
      Button chosenButton = rootView.findViewById(id);
      if (chosenButton == null) {
        break missingId;
      }

      id = R.id.inspectionsPanel;
      missingId = "inspectionsPanel";
      ListView inspectionsPanel = rootView.findViewById(id);
      if (inspectionsPanel == null) {
        break missingId;
      }

      id = R.id.lastSyncTextView;
      missingId = "lastSyncTextView";
      TextView lastSyncTextView = rootView.findViewById(id);
      if (lastSyncTextView == null) {
        break missingId;
      }

      id = R.id.linearLayout1;
      missingId = "linearLayout1";
      LinearLayout linearLayout1 = rootView.findViewById(id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.main_andText;
      missingId = "mainAndText";
      TextView mainAndText = rootView.findViewById(id);
      if (mainAndText == null) {
        break missingId;
      }

      id = R.id.main_autoSyncCheckedImage;
      missingId = "mainAutoSyncCheckedImage";
      ImageView mainAutoSyncCheckedImage = rootView.findViewById(id);
      if (mainAutoSyncCheckedImage == null) {
        break missingId;
      }

      id = R.id.main_autoSyncIconsLayout;
      missingId = "mainAutoSyncIconsLayout";
      RelativeLayout mainAutoSyncIconsLayout = rootView.findViewById(id);
      if (mainAutoSyncIconsLayout == null) {
        break missingId;
      }

      id = R.id.main_autoSyncInfo;
      missingId = "mainAutoSyncInfo";
      RelativeLayout mainAutoSyncInfo = rootView.findViewById(id);
      if (mainAutoSyncInfo == null) {
        break missingId;
      }

      id = R.id.main_autoSyncProgressSpinner;
      missingId = "mainAutoSyncProgressSpinner";
      ProgressBar mainAutoSyncProgressSpinner = rootView.findViewById(id);
      if (mainAutoSyncProgressSpinner == null) {
        break missingId;
      }

      id = R.id.main_back_button;
      missingId = "mainBackButton";
      Button mainBackButton = rootView.findViewById(id);
      if (mainBackButton == null) {
        break missingId;
      }

      id = R.id.main_bottom_bar;
      missingId = "mainBottomBar";
      RelativeLayout mainBottomBar = rootView.findViewById(id);
      if (mainBottomBar == null) {
        break missingId;
      }

      id = R.id.main_fetchDemo_button;
      missingId = "mainFetchDemoButton";
      Button mainFetchDemoButton = rootView.findViewById(id);
      if (mainFetchDemoButton == null) {
        break missingId;
      }

      id = R.id.main_help_button;
      missingId = "mainHelpButton";
      Button mainHelpButton = rootView.findViewById(id);
      if (mainHelpButton == null) {
        break missingId;
      }

      id = R.id.main_noFilesText;
      missingId = "mainNoFilesText";
      TextView mainNoFilesText = rootView.findViewById(id);
      if (mainNoFilesText == null) {
        break missingId;
      }

      id = R.id.main_noFilesView;
      missingId = "mainNoFilesView";
      LinearLayout mainNoFilesView = rootView.findViewById(id);
      if (mainNoFilesView == null) {
        break missingId;
      }

      id = R.id.main_openFTP_button;
      missingId = "mainOpenFTPButton";
      Button mainOpenFTPButton = rootView.findViewById(id);
      if (mainOpenFTPButton == null) {
        break missingId;
      }

      id = R.id.main_selectAll_checkbox;
      missingId = "mainSelectAllCheckbox";
      CheckBox mainSelectAllCheckbox = rootView.findViewById(id);
      if (mainSelectAllCheckbox == null) {
        break missingId;
      }

      id = R.id.main_serverSyncBar;
      missingId = "mainServerSyncBar";
      // findViewById casts its result to the assigned type. If the view with this id exists but is
      // not a ServerSyncBar, the assignment throws ClassCastException rather than reaching the
      // null check. The same holds for the StepperView lookup below.
      ServerSyncBar mainServerSyncBar = rootView.findViewById(id);
      if (mainServerSyncBar == null) {
        break missingId;
      }

      id = R.id.main_synchronize;
      missingId = "mainSynchronize";
      Button mainSynchronize = rootView.findViewById(id);
      if (mainSynchronize == null) {
        break missingId;
      }

      id = R.id.main_top_descriptionBar;
      missingId = "mainTopDescriptionBar";
      RelativeLayout mainTopDescriptionBar = rootView.findViewById(id);
      if (mainTopDescriptionBar == null) {
        break missingId;
      }

      // Last lookup, so getting past this check means all twenty-three children were found.
      id = R.id.wizard_stepperView;
      missingId = "wizardStepperView";
      StepperView wizardStepperView = rootView.findViewById(id);
      if (wizardStepperView == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast, and the arguments must keep the
      // constructor's parameter order.
      return new MainBinding((LinearLayout) rootView, activeLoginOrgCodeText,
          chooseCustomerInspectionLabel, chosenButton, inspectionsPanel, lastSyncTextView,
          linearLayout1, mainAndText, mainAutoSyncCheckedImage, mainAutoSyncIconsLayout,
          mainAutoSyncInfo, mainAutoSyncProgressSpinner, mainBackButton, mainBottomBar,
          mainFetchDemoButton, mainHelpButton, mainNoFilesText, mainNoFilesView, mainOpenFTPButton,
          mainSelectAllCheckbox, mainServerSyncBar, mainSynchronize, mainTopDescriptionBar,
          wizardStepperView);
    }
    // The message uses the binding field name, not the resource id name. A layout without
    // main_synchronize ends here with a message naming mainSynchronize.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
