/*
 * Wraps the view tree inflated from the info layout and gives typed, non-null access to each view
 * that the class looks up by resource id. Callers can inflate the layout through either inflate
 * method, both of which end in bind. Callers can also pass an already inflated tree straight to
 * bind. Bind looks up each id in a fixed order and throws a NullPointerException naming the first
 * view it cannot find. Otherwise it hands every found view to the private constructor, so a
 * returned instance never holds a null reference. Instances share no state, and each one refers
 * only to the views of its own tree.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

/**
 * Instances are immutable holders: every field is final and set once by the constructor, and only
 * bind can reach the constructor, so the only way to get a binding is a successful bind of the
 * whole layout.
 */
public final class InfoBinding implements ViewBinding {
  /**
   * This is the root of the bound tree, typed LinearLayout because bind casts its argument to that
   * class; it stays private, so callers reach it only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from R.id.LinearLayout01; the next three fields follow the same pattern with
   * R.id.LinearLayout02, R.id.LinearLayout03 and R.id.LinearLayout053.
   */
  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final LinearLayout LinearLayout02;

  @NonNull
  public final LinearLayout LinearLayout03;

  @NonNull
  public final LinearLayout LinearLayout053;

  /**
   * Bound from R.id.info_AdditionalButton; the layout must declare a Button or a subclass at that
   * id, or bind fails on the cast before any null check.
   */
  @NonNull
  public final Button infoAdditionalButton;

  @NonNull
  public final TextView infoAreaLabel1;

  @NonNull
  public final TextView infoAreaLabelWrite;

  @NonNull
  public final LinearLayout infoBasicInfoLayout;

  @NonNull
  public final Button infoCommentButton;

  @NonNull
  public final TextView infoDoorNumberLabel1;

  @NonNull
  public final TextView infoDoorNumberLabelWrite;

  /**
   * Bound from R.id.info_extendedInfo_layout and typed ScrollView, unlike infoExtendedInfoLayout1
   * below, which comes from R.id.info_extendedInfo_layout1 and is a LinearLayout. Changing either
   * view's class in the layout means changing both the field type here and the local type in bind.
   */
  @NonNull
  public final ScrollView infoExtendedInfoLayout;

  @NonNull
  public final LinearLayout infoExtendedInfoLayout1;

  /**
   * This is the only CheckBox in this binding, looked up from R.id.info_ExtraCheckBox.
   */
  @NonNull
  public final CheckBox infoExtraCheckBox;

  @NonNull
  public final Button infoHygieneButton;

  /**
   * RelativeLayout from R.id.info_hygieneInfoLayout. The id uses a lower-case hygiene prefix,
   * while the label fields use ids such as R.id.info_HygieneLevelLabel1, so resource ids here
   * follow no single casing scheme and must be copied exactly.
   */
  @NonNull
  public final RelativeLayout infoHygieneInfoLayout;

  @NonNull
  public final TextView infoHygieneLevelLabel1;

  @NonNull
  public final TextView infoHygieneLevelLabelWrite;

  @NonNull
  public final TextView infoHygieneRoomTypeLabel1;

  @NonNull
  public final TextView infoHygieneRoomTypeLabelWrite;

  @NonNull
  public final RelativeLayout infoHygieneTypeInfoLayout;

  @NonNull
  public final TextView infoIDLabel1;

  /**
   * Bound from R.id.info_IDLabel2. It and infoIDLabelWrite2 are separate views from the fields
   * numbered 1, and bind checks each one on its own.
   */
  @NonNull
  public final TextView infoIDLabel2;

  @NonNull
  public final TextView infoIDLabelWrite;

  @NonNull
  public final TextView infoIDLabelWrite2;

  @NonNull
  public final Button infoINSTAButton;

  @NonNull
  public final Button infoNIRButton;

  /**
   * The three profile write fields come from R.id.info_NIRProfile1LabelWrite through
   * R.id.info_NIRProfile3LabelWrite and line up by number with the infoNirProfileNActive and
   * infoNirProfileNLayout fields further down.
   */
  @NonNull
  public final TextView infoNIRProfile1LabelWrite;

  @NonNull
  public final TextView infoNIRProfile2LabelWrite;

  @NonNull
  public final TextView infoNIRProfile3LabelWrite;

  @NonNull
  public final TextView infoNIRProfileLabel1;

  @NonNull
  public final TextView infoNameLabel1;

  @NonNull
  public final TextView infoNameLabelWrite;

  @NonNull
  public final RelativeLayout infoNirInfoLayout;

  /**
   * Profiles 1 to 3 each have an Active and a Layout LinearLayout, bound from
   * R.id.info_nirProfileNActive and R.id.info_nirProfileNLayout; bind checks them interleaved,
   * Active before Layout for each number.
   */
  @NonNull
  public final LinearLayout infoNirProfile1Active;

  @NonNull
  public final LinearLayout infoNirProfile1Layout;

  @NonNull
  public final LinearLayout infoNirProfile2Active;

  @NonNull
  public final LinearLayout infoNirProfile2Layout;

  @NonNull
  public final LinearLayout infoNirProfile3Active;

  @NonNull
  public final LinearLayout infoNirProfile3Layout;

  /**
   * TextView from R.id.info_noExtraRoom_textView, whose id mixes underscores and camel case,
   * unlike most ids here.
   */
  @NonNull
  public final TextView infoNoExtraRoomTextView;

  @NonNull
  public final Button infoPhotoButton;

  @NonNull
  public final Button infoPropertiesButton;

  @NonNull
  public final TextView infoQualityProfileLabel1;

  @NonNull
  public final TextView infoQualityProfileLabelWrite1;

  @NonNull
  public final RelativeLayout infoQualityProfileLayout;

  /**
   * Whatever the name suggests, this field is a RelativeLayout bound from R.id.linearLayout1.
   * InspectionChangeRowBinding binds the same id as a LinearLayout, which works because each
   * binding searches only its own tree.
   */
  @NonNull
  public final RelativeLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout6;

  /**
   * Private and unchecked: it only stores references, relying on bind to have rejected every null
   * first. Many neighbouring parameters share a type, such as the runs of TextView, so a swapped
   * argument in bind's call would still compile; keep the order in step with the field list.
   */
  private InfoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull LinearLayout LinearLayout02, @NonNull LinearLayout LinearLayout03,
      @NonNull LinearLayout LinearLayout053, @NonNull Button infoAdditionalButton,
      @NonNull TextView infoAreaLabel1, @NonNull TextView infoAreaLabelWrite,
      @NonNull LinearLayout infoBasicInfoLayout, @NonNull Button infoCommentButton,
      @NonNull TextView infoDoorNumberLabel1, @NonNull TextView infoDoorNumberLabelWrite,
      @NonNull ScrollView infoExtendedInfoLayout, @NonNull LinearLayout infoExtendedInfoLayout1,
      @NonNull CheckBox infoExtraCheckBox, @NonNull Button infoHygieneButton,
      @NonNull RelativeLayout infoHygieneInfoLayout, @NonNull TextView infoHygieneLevelLabel1,
      @NonNull TextView infoHygieneLevelLabelWrite, @NonNull TextView infoHygieneRoomTypeLabel1,
      @NonNull TextView infoHygieneRoomTypeLabelWrite,
      @NonNull RelativeLayout infoHygieneTypeInfoLayout, @NonNull TextView infoIDLabel1,
      @NonNull TextView infoIDLabel2, @NonNull TextView infoIDLabelWrite,
      @NonNull TextView infoIDLabelWrite2, @NonNull Button infoINSTAButton,
      @NonNull Button infoNIRButton, @NonNull TextView infoNIRProfile1LabelWrite,
      @NonNull TextView infoNIRProfile2LabelWrite, @NonNull TextView infoNIRProfile3LabelWrite,
      @NonNull TextView infoNIRProfileLabel1, @NonNull TextView infoNameLabel1,
      @NonNull TextView infoNameLabelWrite, @NonNull RelativeLayout infoNirInfoLayout,
      @NonNull LinearLayout infoNirProfile1Active, @NonNull LinearLayout infoNirProfile1Layout,
      @NonNull LinearLayout infoNirProfile2Active, @NonNull LinearLayout infoNirProfile2Layout,
      @NonNull LinearLayout infoNirProfile3Active, @NonNull LinearLayout infoNirProfile3Layout,
      @NonNull TextView infoNoExtraRoomTextView, @NonNull Button infoPhotoButton,
      @NonNull Button infoPropertiesButton, @NonNull TextView infoQualityProfileLabel1,
      @NonNull TextView infoQualityProfileLabelWrite1,
      @NonNull RelativeLayout infoQualityProfileLayout, @NonNull RelativeLayout linearLayout1,
      @NonNull LinearLayout linearLayout6) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.LinearLayout02 = LinearLayout02;
    this.LinearLayout03 = LinearLayout03;
    this.LinearLayout053 = LinearLayout053;
    this.infoAdditionalButton = infoAdditionalButton;
    this.infoAreaLabel1 = infoAreaLabel1;
    this.infoAreaLabelWrite = infoAreaLabelWrite;
    this.infoBasicInfoLayout = infoBasicInfoLayout;
    this.infoCommentButton = infoCommentButton;
    this.infoDoorNumberLabel1 = infoDoorNumberLabel1;
    this.infoDoorNumberLabelWrite = infoDoorNumberLabelWrite;
    this.infoExtendedInfoLayout = infoExtendedInfoLayout;
    this.infoExtendedInfoLayout1 = infoExtendedInfoLayout1;
    this.infoExtraCheckBox = infoExtraCheckBox;
    this.infoHygieneButton = infoHygieneButton;
    this.infoHygieneInfoLayout = infoHygieneInfoLayout;
    this.infoHygieneLevelLabel1 = infoHygieneLevelLabel1;
    this.infoHygieneLevelLabelWrite = infoHygieneLevelLabelWrite;
    this.infoHygieneRoomTypeLabel1 = infoHygieneRoomTypeLabel1;
    this.infoHygieneRoomTypeLabelWrite = infoHygieneRoomTypeLabelWrite;
    this.infoHygieneTypeInfoLayout = infoHygieneTypeInfoLayout;
    this.infoIDLabel1 = infoIDLabel1;
    this.infoIDLabel2 = infoIDLabel2;
    this.infoIDLabelWrite = infoIDLabelWrite;
    this.infoIDLabelWrite2 = infoIDLabelWrite2;
    this.infoINSTAButton = infoINSTAButton;
    this.infoNIRButton = infoNIRButton;
    this.infoNIRProfile1LabelWrite = infoNIRProfile1LabelWrite;
    this.infoNIRProfile2LabelWrite = infoNIRProfile2LabelWrite;
    this.infoNIRProfile3LabelWrite = infoNIRProfile3LabelWrite;
    this.infoNIRProfileLabel1 = infoNIRProfileLabel1;
    this.infoNameLabel1 = infoNameLabel1;
    this.infoNameLabelWrite = infoNameLabelWrite;
    this.infoNirInfoLayout = infoNirInfoLayout;
    this.infoNirProfile1Active = infoNirProfile1Active;
    this.infoNirProfile1Layout = infoNirProfile1Layout;
    this.infoNirProfile2Active = infoNirProfile2Active;
    this.infoNirProfile2Layout = infoNirProfile2Layout;
    this.infoNirProfile3Active = infoNirProfile3Active;
    this.infoNirProfile3Layout = infoNirProfile3Layout;
    this.infoNoExtraRoomTextView = infoNoExtraRoomTextView;
    this.infoPhotoButton = infoPhotoButton;
    this.infoPropertiesButton = infoPropertiesButton;
    this.infoQualityProfileLabel1 = infoQualityProfileLabel1;
    this.infoQualityProfileLabelWrite1 = infoQualityProfileLabelWrite1;
    this.infoQualityProfileLayout = infoQualityProfileLayout;
    this.linearLayout1 = linearLayout1;
    this.linearLayout6 = linearLayout6;
  }

  /**
   * Returns the same view that bind received, narrowed to LinearLayout through a covariant
   * override of ViewBinding.getRoot.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout parameters from a
   * container; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static InfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the method then calls
   * parent.addView on it.
   */
  @NonNull
  public static InfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps inflate returning the new root rather than parent, which bind needs; a
    // non-null parent is still used to build the root's layout parameters.
    View root = inflater.inflate(R.layout.info, parent, false);
    if (attachToParent) {
      // Attaching after inflating gives the same tree as letting the inflater attach, while
      // keeping the reference to the new root.
      parent.addView(root);
    }
    // A missing id surfaces here as bind's NullPointerException, by which point the root may
    // already have been added to parent.
    return bind(root);
  }

  /**
   * Works on any view whose tree contains all the ids below, not only on trees built by inflate.
   * findViewById also matches rootView itself, and if an id occurs twice it returns the first
   * match found.
   */
  @NonNull
  public static InfoBinding bind(@NonNull View rootView) {
    // Each lookup stops at the first missing view and records its field name for the error.
    int id;
    String missingId;
    // Every break lands on the throw after this labelled block, while the normal path leaves
    // through the return at its end, so the throw runs only when a lookup fails. The compiler
    // accepts missingId at the throw because an assignment comes before each break.
    missingId: {
      // Lookups run in field declaration order, so when several views are absent the message names
      // the earliest one; for example, with both info_HygieneButton and info_PhotoButton missing,
      // it names infoHygieneButton.
      id = R.id.LinearLayout01;
      // findViewById is generic, so the cast to the local's type happens at this assignment; a
      // view of another class at this id throws ClassCastException instead of reaching the null
      // check.
      LinearLayout LinearLayout01 = rootView.findViewById(id);
      if (LinearLayout01 == null) {
        missingId = "LinearLayout01";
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

      id = R.id.LinearLayout053;
      LinearLayout LinearLayout053 = rootView.findViewById(id);
      if (LinearLayout053 == null) {
        missingId = "LinearLayout053";
        break missingId;
      }

      id = R.id.info_AdditionalButton;
      Button infoAdditionalButton = rootView.findViewById(id);
      if (infoAdditionalButton == null) {
        missingId = "infoAdditionalButton";
        break missingId;
      }

      // The error text uses the field name, not the resource name: if R.id.info_AreaLabel1 is
      // absent, bind throws with the message Missing required view with ID: infoAreaLabel1.
      id = R.id.info_AreaLabel1;
      TextView infoAreaLabel1 = rootView.findViewById(id);
      if (infoAreaLabel1 == null) {
        missingId = "infoAreaLabel1";
        break missingId;
      }

      id = R.id.info_AreaLabelWrite;
      TextView infoAreaLabelWrite = rootView.findViewById(id);
      if (infoAreaLabelWrite == null) {
        missingId = "infoAreaLabelWrite";
        break missingId;
      }

      id = R.id.info_basicInfo_layout;
      LinearLayout infoBasicInfoLayout = rootView.findViewById(id);
      if (infoBasicInfoLayout == null) {
        missingId = "infoBasicInfoLayout";
        break missingId;
      }

      id = R.id.info_CommentButton;
      Button infoCommentButton = rootView.findViewById(id);
      if (infoCommentButton == null) {
        missingId = "infoCommentButton";
        break missingId;
      }

      id = R.id.info_DoorNumberLabel1;
      TextView infoDoorNumberLabel1 = rootView.findViewById(id);
      if (infoDoorNumberLabel1 == null) {
        missingId = "infoDoorNumberLabel1";
        break missingId;
      }

      id = R.id.info_DoorNumberLabelWrite;
      TextView infoDoorNumberLabelWrite = rootView.findViewById(id);
      if (infoDoorNumberLabelWrite == null) {
        missingId = "infoDoorNumberLabelWrite";
        break missingId;
      }

      // The local must stay a ScrollView to match the field; a LinearLayout at this id would fail
      // the cast on this assignment.
      id = R.id.info_extendedInfo_layout;
      ScrollView infoExtendedInfoLayout = rootView.findViewById(id);
      if (infoExtendedInfoLayout == null) {
        missingId = "infoExtendedInfoLayout";
        break missingId;
      }

      id = R.id.info_extendedInfo_layout1;
      LinearLayout infoExtendedInfoLayout1 = rootView.findViewById(id);
      if (infoExtendedInfoLayout1 == null) {
        missingId = "infoExtendedInfoLayout1";
        break missingId;
      }

      id = R.id.info_ExtraCheckBox;
      CheckBox infoExtraCheckBox = rootView.findViewById(id);
      if (infoExtraCheckBox == null) {
        missingId = "infoExtraCheckBox";
        break missingId;
      }

      id = R.id.info_HygieneButton;
      Button infoHygieneButton = rootView.findViewById(id);
      if (infoHygieneButton == null) {
        missingId = "infoHygieneButton";
        break missingId;
      }

      id = R.id.info_hygieneInfoLayout;
      RelativeLayout infoHygieneInfoLayout = rootView.findViewById(id);
      if (infoHygieneInfoLayout == null) {
        missingId = "infoHygieneInfoLayout";
        break missingId;
      }

      id = R.id.info_HygieneLevelLabel1;
      TextView infoHygieneLevelLabel1 = rootView.findViewById(id);
      if (infoHygieneLevelLabel1 == null) {
        missingId = "infoHygieneLevelLabel1";
        break missingId;
      }

      id = R.id.info_HygieneLevelLabelWrite;
      TextView infoHygieneLevelLabelWrite = rootView.findViewById(id);
      if (infoHygieneLevelLabelWrite == null) {
        missingId = "infoHygieneLevelLabelWrite";
        break missingId;
      }

      id = R.id.info_HygieneRoomTypeLabel1;
      TextView infoHygieneRoomTypeLabel1 = rootView.findViewById(id);
      if (infoHygieneRoomTypeLabel1 == null) {
        missingId = "infoHygieneRoomTypeLabel1";
        break missingId;
      }

      id = R.id.info_HygieneRoomTypeLabelWrite;
      TextView infoHygieneRoomTypeLabelWrite = rootView.findViewById(id);
      if (infoHygieneRoomTypeLabelWrite == null) {
        missingId = "infoHygieneRoomTypeLabelWrite";
        break missingId;
      }

      id = R.id.info_hygieneTypeInfoLayout;
      RelativeLayout infoHygieneTypeInfoLayout = rootView.findViewById(id);
      if (infoHygieneTypeInfoLayout == null) {
        missingId = "infoHygieneTypeInfoLayout";
        break missingId;
      }

      id = R.id.info_IDLabel1;
      TextView infoIDLabel1 = rootView.findViewById(id);
      if (infoIDLabel1 == null) {
        missingId = "infoIDLabel1";
        break missingId;
      }

      id = R.id.info_IDLabel2;
      TextView infoIDLabel2 = rootView.findViewById(id);
      if (infoIDLabel2 == null) {
        missingId = "infoIDLabel2";
        break missingId;
      }

      id = R.id.info_IDLabelWrite;
      TextView infoIDLabelWrite = rootView.findViewById(id);
      if (infoIDLabelWrite == null) {
        missingId = "infoIDLabelWrite";
        break missingId;
      }

      id = R.id.info_IDLabelWrite2;
      TextView infoIDLabelWrite2 = rootView.findViewById(id);
      if (infoIDLabelWrite2 == null) {
        missingId = "infoIDLabelWrite2";
        break missingId;
      }

      id = R.id.info_INSTAButton;
      Button infoINSTAButton = rootView.findViewById(id);
      if (infoINSTAButton == null) {
        missingId = "infoINSTAButton";
        break missingId;
      }

      id = R.id.info_NIRButton;
      Button infoNIRButton = rootView.findViewById(id);
      if (infoNIRButton == null) {
        missingId = "infoNIRButton";
        break missingId;
      }

      id = R.id.info_NIRProfile1LabelWrite;
      TextView infoNIRProfile1LabelWrite = rootView.findViewById(id);
      if (infoNIRProfile1LabelWrite == null) {
        missingId = "infoNIRProfile1LabelWrite";
        break missingId;
      }

      id = R.id.info_NIRProfile2LabelWrite;
      TextView infoNIRProfile2LabelWrite = rootView.findViewById(id);
      if (infoNIRProfile2LabelWrite == null) {
        missingId = "infoNIRProfile2LabelWrite";
        break missingId;
      }

      id = R.id.info_NIRProfile3LabelWrite;
      TextView infoNIRProfile3LabelWrite = rootView.findViewById(id);
      if (infoNIRProfile3LabelWrite == null) {
        missingId = "infoNIRProfile3LabelWrite";
        break missingId;
      }

      id = R.id.info_NIRProfileLabel1;
      TextView infoNIRProfileLabel1 = rootView.findViewById(id);
      if (infoNIRProfileLabel1 == null) {
        missingId = "infoNIRProfileLabel1";
        break missingId;
      }

      id = R.id.info_NameLabel1;
      TextView infoNameLabel1 = rootView.findViewById(id);
      if (infoNameLabel1 == null) {
        missingId = "infoNameLabel1";
        break missingId;
      }

      id = R.id.info_NameLabelWrite;
      TextView infoNameLabelWrite = rootView.findViewById(id);
      if (infoNameLabelWrite == null) {
        missingId = "infoNameLabelWrite";
        break missingId;
      }

      id = R.id.info_nirInfoLayout;
      RelativeLayout infoNirInfoLayout = rootView.findViewById(id);
      if (infoNirInfoLayout == null) {
        missingId = "infoNirInfoLayout";
        break missingId;
      }

      id = R.id.info_nirProfile1Active;
      LinearLayout infoNirProfile1Active = rootView.findViewById(id);
      if (infoNirProfile1Active == null) {
        missingId = "infoNirProfile1Active";
        break missingId;
      }

      id = R.id.info_nirProfile1Layout;
      LinearLayout infoNirProfile1Layout = rootView.findViewById(id);
      if (infoNirProfile1Layout == null) {
        missingId = "infoNirProfile1Layout";
        break missingId;
      }

      id = R.id.info_nirProfile2Active;
      LinearLayout infoNirProfile2Active = rootView.findViewById(id);
      if (infoNirProfile2Active == null) {
        missingId = "infoNirProfile2Active";
        break missingId;
      }

      id = R.id.info_nirProfile2Layout;
      LinearLayout infoNirProfile2Layout = rootView.findViewById(id);
      if (infoNirProfile2Layout == null) {
        missingId = "infoNirProfile2Layout";
        break missingId;
      }

      id = R.id.info_nirProfile3Active;
      LinearLayout infoNirProfile3Active = rootView.findViewById(id);
      if (infoNirProfile3Active == null) {
        missingId = "infoNirProfile3Active";
        break missingId;
      }

      id = R.id.info_nirProfile3Layout;
      LinearLayout infoNirProfile3Layout = rootView.findViewById(id);
      if (infoNirProfile3Layout == null) {
        missingId = "infoNirProfile3Layout";
        break missingId;
      }

      id = R.id.info_noExtraRoom_textView;
      TextView infoNoExtraRoomTextView = rootView.findViewById(id);
      if (infoNoExtraRoomTextView == null) {
        missingId = "infoNoExtraRoomTextView";
        break missingId;
      }

      id = R.id.info_PhotoButton;
      Button infoPhotoButton = rootView.findViewById(id);
      if (infoPhotoButton == null) {
        missingId = "infoPhotoButton";
        break missingId;
      }

      id = R.id.info_PropertiesButton;
      Button infoPropertiesButton = rootView.findViewById(id);
      if (infoPropertiesButton == null) {
        missingId = "infoPropertiesButton";
        break missingId;
      }

      id = R.id.info_QualityProfileLabel1;
      TextView infoQualityProfileLabel1 = rootView.findViewById(id);
      if (infoQualityProfileLabel1 == null) {
        missingId = "infoQualityProfileLabel1";
        break missingId;
      }

      id = R.id.info_QualityProfileLabelWrite1;
      TextView infoQualityProfileLabelWrite1 = rootView.findViewById(id);
      if (infoQualityProfileLabelWrite1 == null) {
        missingId = "infoQualityProfileLabelWrite1";
        break missingId;
      }

      id = R.id.info_qualityProfile_layout;
      RelativeLayout infoQualityProfileLayout = rootView.findViewById(id);
      if (infoQualityProfileLayout == null) {
        missingId = "infoQualityProfileLayout";
        break missingId;
      }

      // Typed RelativeLayout to match its field, whereas InspectionChangeRowBinding looks up this
      // same id as a LinearLayout in its own layout.
      id = R.id.linearLayout1;
      RelativeLayout linearLayout1 = rootView.findViewById(id);
      if (linearLayout1 == null) {
        missingId = "linearLayout1";
        break missingId;
      }

      // This is the last lookup, so reaching the return below means every view was found.
      id = R.id.linearLayout6;
      LinearLayout linearLayout6 = rootView.findViewById(id);
      if (linearLayout6 == null) {
        missingId = "linearLayout6";
        break missingId;
      }

      // The cast requires the root itself to be a LinearLayout; any other root class throws
      // ClassCastException here, even after every lookup has succeeded.
      return new InfoBinding((LinearLayout) rootView, LinearLayout01, LinearLayout02, LinearLayout03,
          LinearLayout053, infoAdditionalButton, infoAreaLabel1, infoAreaLabelWrite,
          infoBasicInfoLayout, infoCommentButton, infoDoorNumberLabel1, infoDoorNumberLabelWrite,
          infoExtendedInfoLayout, infoExtendedInfoLayout1, infoExtraCheckBox, infoHygieneButton,
          infoHygieneInfoLayout, infoHygieneLevelLabel1, infoHygieneLevelLabelWrite,
          infoHygieneRoomTypeLabel1, infoHygieneRoomTypeLabelWrite, infoHygieneTypeInfoLayout,
          infoIDLabel1, infoIDLabel2, infoIDLabelWrite, infoIDLabelWrite2, infoINSTAButton,
          infoNIRButton, infoNIRProfile1LabelWrite, infoNIRProfile2LabelWrite,
          infoNIRProfile3LabelWrite, infoNIRProfileLabel1, infoNameLabel1, infoNameLabelWrite,
          infoNirInfoLayout, infoNirProfile1Active, infoNirProfile1Layout, infoNirProfile2Active,
          infoNirProfile2Layout, infoNirProfile3Active, infoNirProfile3Layout,
          infoNoExtraRoomTextView, infoPhotoButton, infoPropertiesButton, infoQualityProfileLabel1,
          infoQualityProfileLabelWrite1, infoQualityProfileLayout, linearLayout1, linearLayout6);
    }
    // Reached only through a break. For example, a missing R.id.linearLayout6 gives the message
    // Missing required view with ID: linearLayout6.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
