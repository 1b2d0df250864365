/*
 * Holds typed references to the views of one inflated layout tree, so callers reach each widget
 * through a final field instead of repeated lookups. Either inflate overload inflates the layout
 * and hands its root to bind. bind looks up each view by ID in a fixed order and passes all of
 * them to the private constructor, which stores them. If any lookup returns null, bind throws a
 * NullPointerException naming the first view that was not found, and no instance is created. The
 * root must be a LinearLayout, because bind casts it before construction.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

/**
 * Implements ViewBinding so getRoot exposes the top view. Every field is final and is set once in
 * the private constructor, and bind is the only caller of that constructor, so an instance never
 * changes after it is returned.
 */
public final class FtpWindowBinding implements ViewBinding {
  /**
   * Holds the same view object passed to bind, cast to LinearLayout. It is returned by getRoot,
   * and every other field was found by searching this view and its descendants.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null after construction, like every public view field here: bind throws before reaching
   * the constructor if any lookup returns null, so callers need no null checks on these fields.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final LinearLayout LinearLayout02;

  @NonNull
  public final LinearLayout LinearLayout03;

  /**
   * Typed as RadioGroup, so callers can read its checked child ID without a cast. The RadioButton
   * fields are looked up on their own, and this class records no link between a group and its
   * buttons.
   */
  @NonNull
  public final RadioGroup RadioGroup01;

  @NonNull
  public final RadioGroup RadioGroup02;

  /**
   * The capitalized TextView fields with this prefix are 01, 03 and 06 through 16, thirteen in
   * all. The lowercase textView4 is a separate field with its own lookup.
   */
  @NonNull
  public final TextView TextView01;

  @NonNull
  public final TextView TextView03;

  @NonNull
  public final TextView TextView06;

  @NonNull
  public final TextView TextView07;

  @NonNull
  public final TextView TextView08;

  @NonNull
  public final TextView TextView09;

  @NonNull
  public final TextView TextView10;

  @NonNull
  public final TextView TextView11;

  @NonNull
  public final TextView TextView12;

  @NonNull
  public final TextView TextView13;

  @NonNull
  public final TextView TextView14;

  @NonNull
  public final TextView TextView15;

  @NonNull
  public final TextView TextView16;

  /**
   * The field name differs from its ID constant, active_login_org_code_text. Callers use the field
   * name, and bind reports the field name if the lookup fails.
   */
  @NonNull
  public final TextView activeLoginOrgCodeText;

  @NonNull
  public final LinearLayout displaySettingsLayout;

  /**
   * Typed as LinearLayout, so callers can add or remove child views through it without a cast.
   */
  @NonNull
  public final LinearLayout ftpAccountList;

  /**
   * One of three CheckBox fields whose names start with ftpCheckBox. Each one keeps its own
   * checked state, and the binding ties none of them to another.
   */
  @NonNull
  public final CheckBox ftpCheckBoxArea;

  @NonNull
  public final CheckBox ftpCheckBoxDoornumber;

  @NonNull
  public final CheckBox ftpCheckBoxID;

  /**
   * One of six RadioButton fields whose names start with ftpConnect. Each is found by its own ID.
   * Whether checking one clears the others depends on the RadioGroup it sits in inside the layout,
   * and this class does not encode that.
   */
  @NonNull
  public final RadioButton ftpConnectFTP;

  @NonNull
  public final RadioButton ftpConnectFTPAuto;

  @NonNull
  public final RadioButton ftpConnectLocal;

  @NonNull
  public final RadioButton ftpConnectSFTP;

  @NonNull
  public final RadioButton ftpConnectSFTPAuto;

  @NonNull
  public final RadioButton ftpConnectServer;

  /**
   * One of three ImageView chevrons. Each pairs with a RelativeLayout header and a LinearLayout
   * container that share its section prefix. This class attaches no listeners to any of them.
   */
  @NonNull
  public final ImageView ftpConnectionMethodChevron;

  @NonNull
  public final LinearLayout ftpConnectionMethodContainer;

  @NonNull
  public final RelativeLayout ftpConnectionMethodHeaderContainer;

  /**
   * Button reference only. No click listener is set here, so pressing it does nothing until a
   * caller registers one.
   */
  @NonNull
  public final Button ftpDeleteButton;

  @NonNull
  public final ImageView ftpDisplaySettingsChevron;

  @NonNull
  public final LinearLayout ftpDisplaySettingsContainer;

  @NonNull
  public final RelativeLayout ftpDisplaySettingsHeaderContainer;

  /**
   * Like the other EditText fields, its current text is read through getText(). This class never
   * reads or writes that text.
   */
  @NonNull
  public final EditText ftpFolderTextBox;

  @NonNull
  public final TextView ftpFtpText;

  @NonNull
  public final LinearLayout ftpLocalSettings;

  @NonNull
  public final EditText ftpNameTextBox;

  @NonNull
  public final Button ftpNewButton;

  /**
   * This class changes none of its attributes. Any masking of the text comes from the layout or
   * from callers.
   */
  @NonNull
  public final EditText ftpPasswordTextBox;

  /**
   * One of three photo size RadioButton fields, named small, medium and large. Each is bound
   * separately with no grouping recorded here.
   */
  @NonNull
  public final RadioButton ftpPhotoLarge;

  @NonNull
  public final LinearLayout ftpPhotoLayout;

  @NonNull
  public final RadioButton ftpPhotoMedium;

  /**
   * One of three photo quality RadioButton fields, named low, medium and high. Each is bound
   * separately.
   */
  @NonNull
  public final RadioButton ftpPhotoQualityHigh;

  @NonNull
  public final RadioButton ftpPhotoQualityLow;

  @NonNull
  public final RadioButton ftpPhotoQualityMedium;

  @NonNull
  public final RadioButton ftpPhotoSmall;

  @NonNull
  public final RadioButton ftpPhotoUseOriginal;

  @NonNull
  public final RadioButton ftpPhotoUseReduced;

  @NonNull
  public final Button ftpSaveButton;

  @NonNull
  public final EditText ftpServerTextBox;

  @NonNull
  public final LinearLayout ftpSettingsLayout;

  @NonNull
  public final RadioButton ftpShowDrawing;

  @NonNull
  public final RadioButton ftpShowList;

  /**
   * Its checked state has no effect inside this class. The binding does not connect it to
   * ftpPasswordTextBox.
   */
  @NonNull
  public final CheckBox ftpShowPassCheckBox;

  @NonNull
  public final RadioButton ftpSortPropertiesName;

  @NonNull
  public final RadioButton ftpSortPropertiesUserID;

  @NonNull
  public final RadioButton ftpSortRadioDoornumber;

  @NonNull
  public final RadioButton ftpSortRadioID;

  @NonNull
  public final RadioButton ftpSortRadioName;

  /**
   * Paired with ftpSpecificSettingsChevron and ftpSpecificSettingsContainer, forming the third
   * chevron, header and container trio in this binding.
   */
  @NonNull
  public final RelativeLayout ftpSpecificSettignsHeaderContainer;

  @NonNull
  public final ImageView ftpSpecificSettingsChevron;

  @NonNull
  public final LinearLayout ftpSpecificSettingsContainer;

  /**
   * One of four Spinner fields whose names start with ftpText. This class sets no adapter on any
   * Spinner, so they show no items until a caller supplies one.
   */
  @NonNull
  public final Spinner ftpText1spinner;

  @NonNull
  public final Spinner ftpText2spinner;

  @NonNull
  public final Spinner ftpText3aspinner;

  @NonNull
  public final Spinner ftpText3bspinner;

  /**
   * Read like the other CheckBox fields, through isChecked().
   */
  @NonNull
  public final CheckBox ftpUseDemoCheckBox;

  @NonNull
  public final EditText ftpUserTextBox;

  @NonNull
  public final TextView inspectionNameTextview;

  @NonNull
  public final LinearLayout linearLayout10;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearLayout linearLayout7;

  @NonNull
  public final LinearLayout linearLayoutXX;

  /**
   * Bound like every other view, so it must exist in the layout even though a caller may show it
   * only in some states.
   */
  @NonNull
  public final TextView mainNoFilesText;

  @NonNull
  public final Button manageLoginsButton;

  @NonNull
  public final RadioGroup radioGroup1;

  @NonNull
  public final RadioGroup radioGroup2;

  @NonNull
  public final RadioGroup radioGroup5;

  @NonNull
  public final RadioGroup radioGroup6;

  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final TextView schemeNameTextview;

  /**
   * The only ScrollView in this binding. It is looked up by ID like the rest, and this class does
   * not scroll it.
   */
  @NonNull
  public final ScrollView scrollView1;

  /**
   * A second Spinner, apart from the four ftpText spinners. Like them, it has no adapter set by
   * this class.
   */
  @NonNull
  public final Spinner selectLoginSpinner;

  @NonNull
  public final LinearLayout serverLayout;

  @NonNull
  public final LinearLayout sftpLayout;

  @NonNull
  public final TextView startDateTextview;

  @NonNull
  public final TextView textView4;

  /**
   * The field name differs from its ID constant, top_bar. The missing-view message uses the field
   * name.
   */
  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout transferSettingsLayout;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded. Parameters arrive
   * in the same order as the fields. Adding a view therefore means editing the field list, this
   * signature, bind and the call at the end of bind, all in matching order. Many parameters share
   * a type, so swapping two of them would still compile but would leave two fields pointing at
   * each other's views.
   */
  private FtpWindowBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull LinearLayout LinearLayout02, @NonNull LinearLayout LinearLayout03,
      @NonNull RadioGroup RadioGroup01, @NonNull RadioGroup RadioGroup02,
      @NonNull TextView TextView01, @NonNull TextView TextView03, @NonNull TextView TextView06,
      @NonNull TextView TextView07, @NonNull TextView TextView08, @NonNull TextView TextView09,
      @NonNull TextView TextView10, @NonNull TextView TextView11, @NonNull TextView TextView12,
      @NonNull TextView TextView13, @NonNull TextView TextView14, @NonNull TextView TextView15,
      @NonNull TextView TextView16, @NonNull TextView activeLoginOrgCodeText,
      @NonNull LinearLayout displaySettingsLayout, @NonNull LinearLayout ftpAccountList,
      @NonNull CheckBox ftpCheckBoxArea, @NonNull CheckBox ftpCheckBoxDoornumber,
      @NonNull CheckBox ftpCheckBoxID, @NonNull RadioButton ftpConnectFTP,
      @NonNull RadioButton ftpConnectFTPAuto, @NonNull RadioButton ftpConnectLocal,
      @NonNull RadioButton ftpConnectSFTP, @NonNull RadioButton ftpConnectSFTPAuto,
      @NonNull RadioButton ftpConnectServer, @NonNull ImageView ftpConnectionMethodChevron,
      @NonNull LinearLayout ftpConnectionMethodContainer,
      @NonNull RelativeLayout ftpConnectionMethodHeaderContainer, @NonNull Button ftpDeleteButton,
      @NonNull ImageView ftpDisplaySettingsChevron, @NonNull LinearLayout ftpDisplaySettingsContainer,
      @NonNull RelativeLayout ftpDisplaySettingsHeaderContainer,
      @NonNull EditText ftpFolderTextBox, @NonNull TextView ftpFtpText,
      @NonNull LinearLayout ftpLocalSettings, @NonNull EditText ftpNameTextBox,
      @NonNull Button ftpNewButton, @NonNull EditText ftpPasswordTextBox,
      @NonNull RadioButton ftpPhotoLarge, @NonNull LinearLayout ftpPhotoLayout,
      @NonNull RadioButton ftpPhotoMedium, @NonNull RadioButton ftpPhotoQualityHigh,
      @NonNull RadioButton ftpPhotoQualityLow, @NonNull RadioButton ftpPhotoQualityMedium,
      @NonNull RadioButton ftpPhotoSmall, @NonNull RadioButton ftpPhotoUseOriginal,
      @NonNull RadioButton ftpPhotoUseReduced, @NonNull Button ftpSaveButton,
      @NonNull EditText ftpServerTextBox, @NonNull LinearLayout ftpSettingsLayout,
      @NonNull RadioButton ftpShowDrawing, @NonNull RadioButton ftpShowList,
      @NonNull CheckBox ftpShowPassCheckBox, @NonNull RadioButton ftpSortPropertiesName,
      @NonNull RadioButton ftpSortPropertiesUserID, @NonNull RadioButton ftpSortRadioDoornumber,
      @NonNull RadioButton ftpSortRadioID, @NonNull RadioButton ftpSortRadioName,
      @NonNull RelativeLayout ftpSpecificSettignsHeaderContainer,
      @NonNull ImageView ftpSpecificSettingsChevron,
      @NonNull LinearLayout ftpSpecificSettingsContainer, @NonNull Spinner ftpText1spinner,
      @NonNull Spinner ftpText2spinner, @NonNull Spinner ftpText3aspinner,
      @NonNull Spinner ftpText3bspinner, @NonNull CheckBox ftpUseDemoCheckBox,
      @NonNull EditText ftpUserTextBox, @NonNull TextView inspectionNameTextview,
      @NonNull LinearLayout linearLayout10, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout linearLayout3, @NonNull LinearLayout linearLayout7,
      @NonNull LinearLayout linearLayoutXX, @NonNull TextView mainNoFilesText,
      @NonNull Button manageLoginsButton, @NonNull RadioGroup radioGroup1,
      @NonNull RadioGroup radioGroup2, @NonNull RadioGroup radioGroup5,
      @NonNull RadioGroup radioGroup6, @NonNull RelativeLayout relativeLayout1,
      @NonNull TextView schemeNameTextview, @NonNull ScrollView scrollView1,
      @NonNull Spinner selectLoginSpinner, @NonNull LinearLayout serverLayout,
      @NonNull LinearLayout sftpLayout, @NonNull TextView startDateTextview,
      @NonNull TextView textView4, @NonNull LinearLayout topBar,
      @NonNull LinearLayout transferSettingsLayout) {
    // Stores the reference, not a copy, so the binding and whoever inflated the tree share the
    // same live views.
    this.rootView = rootView;
    // Each assignment pairs a parameter with the field of the same name. Reading getRoot and these
    // fields therefore gives the exact objects bind found.
    this.LinearLayout01 = LinearLayout01;
    this.LinearLayout02 = LinearLayout02;
    this.LinearLayout03 = LinearLayout03;
    this.RadioGroup01 = RadioGroup01;
    this.RadioGroup02 = RadioGroup02;
    this.TextView01 = TextView01;
    this.TextView03 = TextView03;
    this.TextView06 = TextView06;
    this.TextView07 = TextView07;
    this.TextView08 = TextView08;
    this.TextView09 = TextView09;
    this.TextView10 = TextView10;
    this.TextView11 = TextView11;
    this.TextView12 = TextView12;
    this.TextView13 = TextView13;
    this.TextView14 = TextView14;
    this.TextView15 = TextView15;
    this.TextView16 = TextView16;
    this.activeLoginOrgCodeText = activeLoginOrgCodeText;
    this.displaySettingsLayout = displaySettingsLayout;
    this.ftpAccountList = ftpAccountList;
    this.ftpCheckBoxArea = ftpCheckBoxArea;
    this.ftpCheckBoxDoornumber = ftpCheckBoxDoornumber;
    this.ftpCheckBoxID = ftpCheckBoxID;
    this.ftpConnectFTP = ftpConnectFTP;
    this.ftpConnectFTPAuto = ftpConnectFTPAuto;
    this.ftpConnectLocal = ftpConnectLocal;
    this.ftpConnectSFTP = ftpConnectSFTP;
    this.ftpConnectSFTPAuto = ftpConnectSFTPAuto;
    this.ftpConnectServer = ftpConnectServer;
    this.ftpConnectionMethodChevron = ftpConnectionMethodChevron;
    this.ftpConnectionMethodContainer = ftpConnectionMethodContainer;
    this.ftpConnectionMethodHeaderContainer = ftpConnectionMethodHeaderContainer;
    this.ftpDeleteButton = ftpDeleteButton;
    this.ftpDisplaySettingsChevron = ftpDisplaySettingsChevron;
    this.ftpDisplaySettingsContainer = ftpDisplaySettingsContainer;
    this.ftpDisplaySettingsHeaderContainer = ftpDisplaySettingsHeaderContainer;
    this.ftpFolderTextBox = ftpFolderTextBox;
    this.ftpFtpText = ftpFtpText;
    this.ftpLocalSettings = ftpLocalSettings;
    this.ftpNameTextBox = ftpNameTextBox;
    this.ftpNewButton = ftpNewButton;
    this.ftpPasswordTextBox = ftpPasswordTextBox;
    this.ftpPhotoLarge = ftpPhotoLarge;
    this.ftpPhotoLayout = ftpPhotoLayout;
    this.ftpPhotoMedium = ftpPhotoMedium;
    this.ftpPhotoQualityHigh = ftpPhotoQualityHigh;
    this.ftpPhotoQualityLow = ftpPhotoQualityLow;
    this.ftpPhotoQualityMedium = ftpPhotoQualityMedium;
    this.ftpPhotoSmall = ftpPhotoSmall;
    this.ftpPhotoUseOriginal = ftpPhotoUseOriginal;
    this.ftpPhotoUseReduced = ftpPhotoUseReduced;
    this.ftpSaveButton = ftpSaveButton;
    this.ftpServerTextBox = ftpServerTextBox;
    this.ftpSettingsLayout = ftpSettingsLayout;
    this.ftpShowDrawing = ftpShowDrawing;
    this.ftpShowList = ftpShowList;
    this.ftpShowPassCheckBox = ftpShowPassCheckBox;
    this.ftpSortPropertiesName = ftpSortPropertiesName;
    this.ftpSortPropertiesUserID = ftpSortPropertiesUserID;
    this.ftpSortRadioDoornumber = ftpSortRadioDoornumber;
    this.ftpSortRadioID = ftpSortRadioID;
    this.ftpSortRadioName = ftpSortRadioName;
    // This field and its ID constant must keep the same spelling in the field, the parameter, the
    // missingId string and the lookup. A rename in only one of them fails to compile or reports
    // the wrong name.
    this.ftpSpecificSettignsHeaderContainer = ftpSpecificSettignsHeaderContainer;
    this.ftpSpecificSettingsChevron = ftpSpecificSettingsChevron;
    this.ftpSpecificSettingsContainer = ftpSpecificSettingsContainer;
    this.ftpText1spinner = ftpText1spinner;
    this.ftpText2spinner = ftpText2spinner;
    this.ftpText3aspinner = ftpText3aspinner;
    this.ftpText3bspinner = ftpText3bspinner;
    this.ftpUseDemoCheckBox = ftpUseDemoCheckBox;
    this.ftpUserTextBox = ftpUserTextBox;
    this.inspectionNameTextview = inspectionNameTextview;
    this.linearLayout10 = linearLayout10;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.linearLayout7 = linearLayout7;
    this.linearLayoutXX = linearLayoutXX;
    this.mainNoFilesText = mainNoFilesText;
    this.manageLoginsButton = manageLoginsButton;
    this.radioGroup1 = radioGroup1;
    this.radioGroup2 = radioGroup2;
    this.radioGroup5 = radioGroup5;
    this.radioGroup6 = radioGroup6;
    this.relativeLayout1 = relativeLayout1;
    this.schemeNameTextview = schemeNameTextview;
    this.scrollView1 = scrollView1;
    this.selectLoginSpinner = selectLoginSpinner;
    this.serverLayout = serverLayout;
    this.sftpLayout = sftpLayout;
    this.startDateTextview = startDateTextview;
    this.textView4 = textView4;
    this.topBar = topBar;
    // Last assignment. After this, every public field refers to a view found under rootView.
    this.transferSettingsLayout = transferSettingsLayout;
  }

  /**
   * Returns rootView unchanged. The return type narrows ViewBinding's View to LinearLayout, so
   * callers can use LinearLayout methods on it without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the returned root has no parent. The
   * caller must add getRoot to a container itself. With no parent, the inflater cannot build
   * layout parameters for the root, so its own layout attributes take effect only once it is added
   * somewhere.
   */
  @NonNull
  public static FtpWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null. Otherwise the addView call on it throws
   * a NullPointerException.
   */
  @NonNull
  public static FtpWindowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always passes false as the inflater's attach flag, even when attachToParent is true. With
    // true, LayoutInflater would return parent instead of the inflated layout root, and bind needs
    // that root to cast it to LinearLayout. Passing parent still lets the inflater create layout
    // parameters for the root from parent.
    View root = inflater.inflate(R.layout.ftp_window, parent, false);
    if (attachToParent) {
      // Attaches by hand after inflation, so the layout parameters made from parent go with the
      // root. The attach happens before bind, so if bind later throws, root has already been added
      // to parent.
      parent.addView(root);
    }
    // Whichever path created root, the binding comes from the same bind lookups, so inflate and
    // bind give identical field sets.
    return bind(root);
  }

  /**
   * Checks the views in declaration order and stops at the first one it cannot find. The cast of
   * rootView to LinearLayout happens only in the final constructor call. A root of another type
   * therefore raises a ClassCastException, but only after every lookup has succeeded.
   */
  @NonNull
  public static FtpWindowBinding bind(@NonNull View rootView) {
    // Holds the binding name of the view being looked up, reported if it is missing.
    String missingId;
    // The label shares the local variable's name. Java keeps labels in a separate namespace, so
    // the two do not clash. Each failed check leaves the block with break, skipping the later
    // lookups and the return, and control falls to the throw. For example, if ftpDeleteButton is
    // absent, lookups after it never run and the message ends with "ftpDeleteButton".
    missingId: {
      // missingId is assigned before each lookup, so at any break it holds the name of the lookup
      // that just failed. The string is the field name, not the ID constant. For
      // activeLoginOrgCodeText, the string is "activeLoginOrgCodeText" while the ID is
      // active_login_org_code_text.
      missingId = "LinearLayout01";
      // findViewById is generic, so assigning its result to LinearLayout inserts a cast. If the
      // view with this ID has a different class, a ClassCastException is thrown here instead of
      // taking the null branch. The search covers rootView and its descendants and returns the
      // first match it meets.
      LinearLayout LinearLayout01 = rootView.findViewById(R.id.LinearLayout01);
      // Only null triggers the exit. A view that exists but is hidden or empty still counts as
      // found.
      if (LinearLayout01 == null) {
        break missingId;
      }

      missingId = "LinearLayout02";
      LinearLayout LinearLayout02 = rootView.findViewById(R.id.LinearLayout02);
      if (LinearLayout02 == null) {
        break missingId;
      }

      missingId = "LinearLayout03";
      LinearLayout LinearLayout03 = rootView.findViewById(R.id.LinearLayout03);
      if (LinearLayout03 == null) {
        break missingId;
      }

      missingId = "RadioGroup01";
      RadioGroup RadioGroup01 = rootView.findViewById(R.id.RadioGroup01);
      if (RadioGroup01 == null) {
        break missingId;
      }

      missingId = "RadioGroup02";
      RadioGroup RadioGroup02 = rootView.findViewById(R.id.RadioGroup02);
      if (RadioGroup02 == null) {
        break missingId;
      }

      missingId = "TextView01";
      // TextView01 is followed directly by TextView03. The order of lookups follows the field
      // order, not the numbers in the names.
      TextView TextView01 = rootView.findViewById(R.id.TextView01);
      if (TextView01 == null) {
        break missingId;
      }

      missingId = "TextView03";
      TextView TextView03 = rootView.findViewById(R.id.TextView03);
      if (TextView03 == null) {
        break missingId;
      }

      missingId = "TextView06";
      TextView TextView06 = rootView.findViewById(R.id.TextView06);
      if (TextView06 == null) {
        break missingId;
      }

      missingId = "TextView07";
      TextView TextView07 = rootView.findViewById(R.id.TextView07);
      if (TextView07 == null) {
        break missingId;
      }

      missingId = "TextView08";
      TextView TextView08 = rootView.findViewById(R.id.TextView08);
      if (TextView08 == null) {
        break missingId;
      }

      missingId = "TextView09";
      TextView TextView09 = rootView.findViewById(R.id.TextView09);
      if (TextView09 == null) {
        break missingId;
      }

      missingId = "TextView10";
      TextView TextView10 = rootView.findViewById(R.id.TextView10);
      if (TextView10 == null) {
        break missingId;
      }

      missingId = "TextView11";
      TextView TextView11 = rootView.findViewById(R.id.TextView11);
      if (TextView11 == null) {
        break missingId;
      }

      missingId = "TextView12";
      TextView TextView12 = rootView.findViewById(R.id.TextView12);
      if (TextView12 == null) {
        break missingId;
      }

      missingId = "TextView13";
      TextView TextView13 = rootView.findViewById(R.id.TextView13);
      if (TextView13 == null) {
        break missingId;
      }

      missingId = "TextView14";
      TextView TextView14 = rootView.findViewById(R.id.TextView14);
      if (TextView14 == null) {
        break missingId;
      }

      missingId = "TextView15";
      TextView TextView15 = rootView.findViewById(R.id.TextView15);
      if (TextView15 == null) {
        break missingId;
      }

      missingId = "TextView16";
      TextView TextView16 = rootView.findViewById(R.id.TextView16);
      if (TextView16 == null) {
        break missingId;
      }

      missingId = "activeLoginOrgCodeText";
      // One of the lookups where the ID constant uses underscores while the field and missingId
      // use camel case. Both must change together if the layout's ID is renamed.
      TextView activeLoginOrgCodeText = rootView.findViewById(R.id.active_login_org_code_text);
      if (activeLoginOrgCodeText == null) {
        break missingId;
      }

      missingId = "displaySettingsLayout";
      LinearLayout displaySettingsLayout = rootView.findViewById(R.id.displaySettingsLayout);
      if (displaySettingsLayout == null) {
        break missingId;
      }

      missingId = "ftpAccountList";
      // ID ftp_accountList maps to field ftpAccountList: the underscore is dropped and the next
      // letter is capitalized.
      LinearLayout ftpAccountList = rootView.findViewById(R.id.ftp_accountList);
      if (ftpAccountList == null) {
        break missingId;
      }

      missingId = "ftpCheckBoxArea";
      CheckBox ftpCheckBoxArea = rootView.findViewById(R.id.ftp_checkBoxArea);
      if (ftpCheckBoxArea == null) {
        break missingId;
      }

      missingId = "ftpCheckBoxDoornumber";
      CheckBox ftpCheckBoxDoornumber = rootView.findViewById(R.id.ftp_checkBoxDoornumber);
      if (ftpCheckBoxDoornumber == null) {
        break missingId;
      }

      missingId = "ftpCheckBoxID";
      // The three CheckBox lookups run one after another. A failure on ftpCheckBoxArea stops the
      // search before ftpCheckBoxDoornumber is tried.
      CheckBox ftpCheckBoxID = rootView.findViewById(R.id.ftp_checkBoxID);
      if (ftpCheckBoxID == null) {
        break missingId;
      }

      missingId = "ftpConnectFTP";
      RadioButton ftpConnectFTP = rootView.findViewById(R.id.ftp_connectFTP);
      if (ftpConnectFTP == null) {
        break missingId;
      }

      missingId = "ftpConnectFTPAuto";
      RadioButton ftpConnectFTPAuto = rootView.findViewById(R.id.ftp_connectFTPAuto);
      if (ftpConnectFTPAuto == null) {
        break missingId;
      }

      missingId = "ftpConnectLocal";
      RadioButton ftpConnectLocal = rootView.findViewById(R.id.ftp_connectLocal);
      if (ftpConnectLocal == null) {
        break missingId;
      }

      missingId = "ftpConnectSFTP";
      RadioButton ftpConnectSFTP = rootView.findViewById(R.id.ftp_connectSFTP);
      if (ftpConnectSFTP == null) {
        break missingId;
      }

      missingId = "ftpConnectSFTPAuto";
      RadioButton ftpConnectSFTPAuto = rootView.findViewById(R.id.ftp_connectSFTPAuto);
      if (ftpConnectSFTPAuto == null) {
        break missingId;
      }

      missingId = "ftpConnectServer";
      RadioButton ftpConnectServer = rootView.findViewById(R.id.ftp_connectServer);
      if (ftpConnectServer == null) {
        break missingId;
      }

      missingId = "ftpConnectionMethodChevron";
      // ID ftp_connectionMethod_chevron maps to ftpConnectionMethodChevron. Each underscore is
      // removed and the letter after it is capitalized.
      ImageView ftpConnectionMethodChevron = rootView.findViewById(R.id.ftp_connectionMethod_chevron);
      if (ftpConnectionMethodChevron == null) {
        break missingId;
      }

      missingId = "ftpConnectionMethodContainer";
      LinearLayout ftpConnectionMethodContainer = rootView.findViewById(R.id.ftp_connectionMethod_container);
      if (ftpConnectionMethodContainer == null) {
        break missingId;
      }

      missingId = "ftpConnectionMethodHeaderContainer";
      // The header is looked up after its chevron and container, so an absent header is reported
      // only when both of those exist.
      RelativeLayout ftpConnectionMethodHeaderContainer = rootView.findViewById(R.id.ftp_connectionMethod_headerContainer);
      if (ftpConnectionMethodHeaderContainer == null) {
        break missingId;
      }

      missingId = "ftpDeleteButton";
      Button ftpDeleteButton = rootView.findViewById(R.id.ftp_delete_button);
      if (ftpDeleteButton == null) {
        break missingId;
      }

      missingId = "ftpDisplaySettingsChevron";
      ImageView ftpDisplaySettingsChevron = rootView.findViewById(R.id.ftp_displaySettings_chevron);
      if (ftpDisplaySettingsChevron == null) {
        break missingId;
      }

      missingId = "ftpDisplaySettingsContainer";
      LinearLayout ftpDisplaySettingsContainer = rootView.findViewById(R.id.ftp_displaySettings_container);
      if (ftpDisplaySettingsContainer == null) {
        break missingId;
      }

      missingId = "ftpDisplaySettingsHeaderContainer";
      RelativeLayout ftpDisplaySettingsHeaderContainer = rootView.findViewById(R.id.ftp_displaySettings_headerContainer);
      if (ftpDisplaySettingsHeaderContainer == null) {
        break missingId;
      }

      missingId = "ftpFolderTextBox";
      // The ID keeps its capital F after the underscore: ftp_FolderTextBox becomes
      // ftpFolderTextBox.
      EditText ftpFolderTextBox = rootView.findViewById(R.id.ftp_FolderTextBox);
      if (ftpFolderTextBox == null) {
        break missingId;
      }

      missingId = "ftpFtpText";
      // ID ftp_ftp_text becomes field ftpFtpText under the same underscore rule.
      TextView ftpFtpText = rootView.findViewById(R.id.ftp_ftp_text);
      if (ftpFtpText == null) {
        break missingId;
      }

      missingId = "ftpLocalSettings";
      LinearLayout ftpLocalSettings = rootView.findViewById(R.id.ftp_local_settings);
      if (ftpLocalSettings == null) {
        break missingId;
      }

      missingId = "ftpNameTextBox";
      EditText ftpNameTextBox = rootView.findViewById(R.id.ftp_NameTextBox);
      if (ftpNameTextBox == null) {
        break missingId;
      }

      missingId = "ftpNewButton";
      Button ftpNewButton = rootView.findViewById(R.id.ftp_NewButton);
      if (ftpNewButton == null) {
        break missingId;
      }

      missingId = "ftpPasswordTextBox";
      // Retrieved like the other EditText fields. Nothing about input type or masking is checked
      // here.
      EditText ftpPasswordTextBox = rootView.findViewById(R.id.ftp_PasswordTextBox);
      if (ftpPasswordTextBox == null) {
        break missingId;
      }

      missingId = "ftpPhotoLarge";
      RadioButton ftpPhotoLarge = rootView.findViewById(R.id.ftp_photoLarge);
      if (ftpPhotoLarge == null) {
        break missingId;
      }

      missingId = "ftpPhotoLayout";
      LinearLayout ftpPhotoLayout = rootView.findViewById(R.id.ftp_photoLayout);
      if (ftpPhotoLayout == null) {
        break missingId;
      }

      missingId = "ftpPhotoMedium";
      RadioButton ftpPhotoMedium = rootView.findViewById(R.id.ftp_photoMedium);
      if (ftpPhotoMedium == null) {
        break missingId;
      }

      missingId = "ftpPhotoQualityHigh";
      RadioButton ftpPhotoQualityHigh = rootView.findViewById(R.id.ftp_photoQualityHigh);
      if (ftpPhotoQualityHigh == null) {
        break missingId;
      }

      missingId = "ftpPhotoQualityLow";
      RadioButton ftpPhotoQualityLow = rootView.findViewById(R.id.ftp_photoQualityLow);
      if (ftpPhotoQualityLow == null) {
        break missingId;
      }

      missingId = "ftpPhotoQualityMedium";
      RadioButton ftpPhotoQualityMedium = rootView.findViewById(R.id.ftp_photoQualityMedium);
      if (ftpPhotoQualityMedium == null) {
        break missingId;
      }

      missingId = "ftpPhotoSmall";
      RadioButton ftpPhotoSmall = rootView.findViewById(R.id.ftp_photoSmall);
      if (ftpPhotoSmall == null) {
        break missingId;
      }

      missingId = "ftpPhotoUseOriginal";
      RadioButton ftpPhotoUseOriginal = rootView.findViewById(R.id.ftp_photoUseOriginal);
      if (ftpPhotoUseOriginal == null) {
        break missingId;
      }

      missingId = "ftpPhotoUseReduced";
      RadioButton ftpPhotoUseReduced = rootView.findViewById(R.id.ftp_photoUseReduced);
      if (ftpPhotoUseReduced == null) {
        break missingId;
      }

      missingId = "ftpSaveButton";
      Button ftpSaveButton = rootView.findViewById(R.id.ftp_SaveButton);
      if (ftpSaveButton == null) {
        break missingId;
      }

      missingId = "ftpServerTextBox";
      EditText ftpServerTextBox = rootView.findViewById(R.id.ftp_ServerTextBox);
      if (ftpServerTextBox == null) {
        break missingId;
      }

      missingId = "ftpSettingsLayout";
      // ID ftp_settings_layout maps to ftpSettingsLayout. The layout's ID and the field name
      // differ, so searches for either should include both spellings.
      LinearLayout ftpSettingsLayout = rootView.findViewById(R.id.ftp_settings_layout);
      if (ftpSettingsLayout == null) {
        break missingId;
      }

      missingId = "ftpShowDrawing";
      RadioButton ftpShowDrawing = rootView.findViewById(R.id.ftp_showDrawing);
      if (ftpShowDrawing == null) {
        break missingId;
      }

      missingId = "ftpShowList";
      RadioButton ftpShowList = rootView.findViewById(R.id.ftp_showList);
      if (ftpShowList == null) {
        break missingId;
      }

      missingId = "ftpShowPassCheckBox";
      CheckBox ftpShowPassCheckBox = rootView.findViewById(R.id.ftp_ShowPassCheckBox);
      if (ftpShowPassCheckBox == null) {
        break missingId;
      }

      missingId = "ftpSortPropertiesName";
      RadioButton ftpSortPropertiesName = rootView.findViewById(R.id.ftp_sortPropertiesName);
      if (ftpSortPropertiesName == null) {
        break missingId;
      }

      missingId = "ftpSortPropertiesUserID";
      RadioButton ftpSortPropertiesUserID = rootView.findViewById(R.id.ftp_sortPropertiesUserID);
      if (ftpSortPropertiesUserID == null) {
        break missingId;
      }

      missingId = "ftpSortRadioDoornumber";
      RadioButton ftpSortRadioDoornumber = rootView.findViewById(R.id.ftp_sortRadioDoornumber);
      if (ftpSortRadioDoornumber == null) {
        break missingId;
      }

      missingId = "ftpSortRadioID";
      RadioButton ftpSortRadioID = rootView.findViewById(R.id.ftp_sortRadioID);
      if (ftpSortRadioID == null) {
        break missingId;
      }

      missingId = "ftpSortRadioName";
      RadioButton ftpSortRadioName = rootView.findViewById(R.id.ftp_sortRadioName);
      if (ftpSortRadioName == null) {
        break missingId;
      }

      missingId = "ftpSpecificSettignsHeaderContainer";
      // Found through its own ID constant, which has the same spelling as the field. The missingId
      // string on the line above must keep that spelling too.
      RelativeLayout ftpSpecificSettignsHeaderContainer = rootView.findViewById(R.id.ftp_specificSettigns_headerContainer);
      if (ftpSpecificSettignsHeaderContainer == null) {
        break missingId;
      }

      missingId = "ftpSpecificSettingsChevron";
      ImageView ftpSpecificSettingsChevron = rootView.findViewById(R.id.ftp_specificSettings_chevron);
      if (ftpSpecificSettingsChevron == null) {
        break missingId;
      }

      missingId = "ftpSpecificSettingsContainer";
      LinearLayout ftpSpecificSettingsContainer = rootView.findViewById(R.id.ftp_specificSettings_container);
      if (ftpSpecificSettingsContainer == null) {
        break missingId;
      }

      missingId = "ftpText1spinner";
      // The four ftpText Spinner lookups run in declaration order, 1, 2, 3a then 3b. The first one
      // absent from the layout is the one named in the exception.
      Spinner ftpText1spinner = rootView.findViewById(R.id.ftp_text1spinner);
      if (ftpText1spinner == null) {
        break missingId;
      }

      missingId = "ftpText2spinner";
      Spinner ftpText2spinner = rootView.findViewById(R.id.ftp_text2spinner);
      if (ftpText2spinner == null) {
        break missingId;
      }

      missingId = "ftpText3aspinner";
      Spinner ftpText3aspinner = rootView.findViewById(R.id.ftp_text3aspinner);
      if (ftpText3aspinner == null) {
        break missingId;
      }

      missingId = "ftpText3bspinner";
      Spinner ftpText3bspinner = rootView.findViewById(R.id.ftp_text3bspinner);
      if (ftpText3bspinner == null) {
        break missingId;
      }

      missingId = "ftpUseDemoCheckBox";
      CheckBox ftpUseDemoCheckBox = rootView.findViewById(R.id.ftp_useDemoCheckBox);
      if (ftpUseDemoCheckBox == null) {
        break missingId;
      }

      missingId = "ftpUserTextBox";
      EditText ftpUserTextBox = rootView.findViewById(R.id.ftp_UserTextBox);
      if (ftpUserTextBox == null) {
        break missingId;
      }

      missingId = "inspectionNameTextview";
      // ID inspection_name_textview becomes inspectionNameTextview. Only the first letter after
      // each underscore is capitalized, so "textview" stays lowercase.
      TextView inspectionNameTextview = rootView.findViewById(R.id.inspection_name_textview);
      if (inspectionNameTextview == null) {
        break missingId;
      }

      missingId = "linearLayout10";
      LinearLayout linearLayout10 = rootView.findViewById(R.id.linearLayout10);
      if (linearLayout10 == null) {
        break missingId;
      }

      missingId = "linearLayout2";
      LinearLayout linearLayout2 = rootView.findViewById(R.id.linearLayout2);
      if (linearLayout2 == null) {
        break missingId;
      }

      missingId = "linearLayout3";
      LinearLayout linearLayout3 = rootView.findViewById(R.id.linearLayout3);
      if (linearLayout3 == null) {
        break missingId;
      }

      missingId = "linearLayout7";
      LinearLayout linearLayout7 = rootView.findViewById(R.id.linearLayout7);
      if (linearLayout7 == null) {
        break missingId;
      }

      missingId = "linearLayoutXX";
      // Looked up like the numbered layouts. Its ID constant and field name match exactly.
      LinearLayout linearLayoutXX = rootView.findViewById(R.id.linearLayoutXX);
      if (linearLayoutXX == null) {
        break missingId;
      }

      missingId = "mainNoFilesText";
      TextView mainNoFilesText = rootView.findViewById(R.id.main_noFilesText);
      if (mainNoFilesText == null) {
        break missingId;
      }

      missingId = "manageLoginsButton";
      // ID manage_logins_button becomes manageLoginsButton.
      Button manageLoginsButton = rootView.findViewById(R.id.manage_logins_button);
      if (manageLoginsButton == null) {
        break missingId;
      }

      missingId = "radioGroup1";
      // The lowercase radioGroup fields, 1, 2, 5 and 6, are separate from the capitalized
      // RadioGroup01 and RadioGroup02, each with its own ID.
      RadioGroup radioGroup1 = rootView.findViewById(R.id.radioGroup1);
      if (radioGroup1 == null) {
        break missingId;
      }

      missingId = "radioGroup2";
      RadioGroup radioGroup2 = rootView.findViewById(R.id.radioGroup2);
      if (radioGroup2 == null) {
        break missingId;
      }

      missingId = "radioGroup5";
      RadioGroup radioGroup5 = rootView.findViewById(R.id.radioGroup5);
      if (radioGroup5 == null) {
        break missingId;
      }

      missingId = "radioGroup6";
      RadioGroup radioGroup6 = rootView.findViewById(R.id.radioGroup6);
      if (radioGroup6 == null) {
        break missingId;
      }

      missingId = "relativeLayout1";
      RelativeLayout relativeLayout1 = rootView.findViewById(R.id.relativeLayout1);
      if (relativeLayout1 == null) {
        break missingId;
      }

      missingId = "schemeNameTextview";
      TextView schemeNameTextview = rootView.findViewById(R.id.scheme_name_textview);
      if (schemeNameTextview == null) {
        break missingId;
      }

      missingId = "scrollView1";
      ScrollView scrollView1 = rootView.findViewById(R.id.scrollView1);
      if (scrollView1 == null) {
        break missingId;
      }

      missingId = "selectLoginSpinner";
      // ID select_login_spinner becomes selectLoginSpinner.
      Spinner selectLoginSpinner = rootView.findViewById(R.id.select_login_spinner);
      if (selectLoginSpinner == null) {
        break missingId;
      }

      missingId = "serverLayout";
      LinearLayout serverLayout = rootView.findViewById(R.id.server_layout);
      if (serverLayout == null) {
        break missingId;
      }

      missingId = "sftpLayout";
      // ID sftp_layout becomes sftpLayout.
      LinearLayout sftpLayout = rootView.findViewById(R.id.sftp_layout);
      if (sftpLayout == null) {
        break missingId;
      }

      missingId = "startDateTextview";
      TextView startDateTextview = rootView.findViewById(R.id.start_date_textview);
      if (startDateTextview == null) {
        break missingId;
      }

      missingId = "textView4";
      TextView textView4 = rootView.findViewById(R.id.textView4);
      if (textView4 == null) {
        break missingId;
      }

      missingId = "topBar";
      LinearLayout topBar = rootView.findViewById(R.id.top_bar);
      if (topBar == null) {
        break missingId;
      }

      missingId = "transferSettingsLayout";
      // Last lookup. Passing this check means every view was found, and control reaches the return
      // inside the block.
      LinearLayout transferSettingsLayout = rootView.findViewById(R.id.transferSettingsLayout);
      if (transferSettingsLayout == null) {
        break missingId;
      }

      // The only place rootView is cast. The arguments must follow the constructor's parameter
      // order exactly, since many adjacent arguments share a type and a swapped pair would
      // compile.
      return new FtpWindowBinding((LinearLayout) rootView, LinearLayout01, LinearLayout02,
          LinearLayout03, RadioGroup01, RadioGroup02, TextView01, TextView03, TextView06,
          TextView07, TextView08, TextView09, TextView10, TextView11, TextView12, TextView13,
          TextView14, TextView15, TextView16, activeLoginOrgCodeText, displaySettingsLayout,
          ftpAccountList, ftpCheckBoxArea, ftpCheckBoxDoornumber, ftpCheckBoxID, ftpConnectFTP,
          ftpConnectFTPAuto, ftpConnectLocal, ftpConnectSFTP, ftpConnectSFTPAuto, ftpConnectServer,
          ftpConnectionMethodChevron, ftpConnectionMethodContainer, ftpConnectionMethodHeaderContainer,
          ftpDeleteButton, ftpDisplaySettingsChevron, ftpDisplaySettingsContainer,
          ftpDisplaySettingsHeaderContainer, ftpFolderTextBox, ftpFtpText, ftpLocalSettings,
          ftpNameTextBox, ftpNewButton, ftpPasswordTextBox, ftpPhotoLarge, ftpPhotoLayout,
          ftpPhotoMedium, ftpPhotoQualityHigh, ftpPhotoQualityLow, ftpPhotoQualityMedium,
          ftpPhotoSmall, ftpPhotoUseOriginal, ftpPhotoUseReduced, ftpSaveButton, ftpServerTextBox,
          ftpSettingsLayout, ftpShowDrawing, ftpShowList, ftpShowPassCheckBox, ftpSortPropertiesName,
          ftpSortPropertiesUserID, ftpSortRadioDoornumber, ftpSortRadioID, ftpSortRadioName,
          ftpSpecificSettignsHeaderContainer, ftpSpecificSettingsChevron,
          ftpSpecificSettingsContainer, ftpText1spinner, ftpText2spinner, ftpText3aspinner,
          ftpText3bspinner, ftpUseDemoCheckBox, ftpUserTextBox, inspectionNameTextview,
          linearLayout10, linearLayout2, linearLayout3, linearLayout7, linearLayoutXX,
          mainNoFilesText, manageLoginsButton, radioGroup1, radioGroup2, radioGroup5, radioGroup6,
          relativeLayout1, schemeNameTextview, scrollView1, selectLoginSpinner, serverLayout,
          sftpLayout, startDateTextview, textView4, topBar, transferSettingsLayout);
    }
    // Reached only through a break. missingId is never null here, because each break follows an
    // assignment of a field name, and Java's definite-assignment rule holds since the block's
    // first statement sets it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
