/*
 * Wraps the view tree of the hygiene2 layout resource so that callers reach its views through
 * typed final fields instead of repeated ID lookups. Control enters through one of the inflate
 * overloads or directly through bind. inflate builds the tree from R.layout.hygiene2, optionally
 * adds it to a parent, and then hands the root to bind. bind looks up each listed ID under that
 * root in a fixed order and throws at the first one it cannot find; otherwise it passes every view
 * to the private constructor, which stores them. The resulting object shares its views with the
 * hierarchy it was built from and never changes its references afterwards.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.custom.SelectButton;
import dkh.idex.R;
import dkh.views.custom.ShortcutBar;

/**
 * Instances exist only through bind, because the constructor is private. That keeps the rule that
 * every field refers to a view actually found under the root. Implementing ViewBinding lets code
 * that only knows the interface still reach the root through getRoot. The object holds references
 * to all of its views, so it stays tied to one inflated tree; a new inflation needs a new binding.
 */
public final class Hygiene2Binding implements ViewBinding {
  /**
   * The root passed to bind, kept as a LinearLayout after the cast there and returned unchanged by
   * getRoot. Unlike the other fields it is private, so outside code reaches it only through that
   * method.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout02;

  @NonNull
  public final LinearLayout LinearLayout07;

  @NonNull
  public final LinearLayout LinearLayout08;

  @NonNull
  public final LinearLayout LinearLayout10;

  /**
   * The fields are ordered as their names sort as text, which is why LinearLayout101 and
   * LinearLayout102 sit between LinearLayout10 and LinearLayout11. The same order is repeated in
   * the constructor parameters, the assignments and the lookups in bind. Keeping all four lists in
   * step makes it easier to check that none is skipped.
   */
  @NonNull
  public final LinearLayout LinearLayout101;

  @NonNull
  public final LinearLayout LinearLayout102;

  @NonNull
  public final LinearLayout LinearLayout11;

  /**
   * This field and linearLayout13 further down differ only in the case of the first letter. They
   * come from two separate IDs, R.id.LinearLayout13 and R.id.linearLayout13, so they refer to two
   * different views, and mixing them up still compiles.
   */
  @NonNull
  public final LinearLayout LinearLayout13;

  @NonNull
  public final LinearLayout LinearLayout18;

  @NonNull
  public final LinearLayout LinearLayout19;

  @NonNull
  public final LinearLayout LinearLayout21;

  @NonNull
  public final LinearLayout LinearLayout22;

  @NonNull
  public final LinearLayout LinearLayout24;

  @NonNull
  public final LinearLayout LinearLayout29;

  @NonNull
  public final LinearLayout LinearLayout30;

  @NonNull
  public final LinearLayout LinearLayout32;

  @NonNull
  public final LinearLayout LinearLayout33;

  @NonNull
  public final LinearLayout LinearLayout35;

  @NonNull
  public final LinearLayout LinearLayout40;

  @NonNull
  public final LinearLayout LinearLayout41;

  @NonNull
  public final LinearLayout LinearLayout43;

  @NonNull
  public final LinearLayout LinearLayout44;

  @NonNull
  public final LinearLayout LinearLayout46;

  @NonNull
  public final LinearLayout LinearLayout47;

  @NonNull
  public final LinearLayout LinearLayout49;

  @NonNull
  public final LinearLayout LinearLayout51;

  @NonNull
  public final LinearLayout LinearLayout54;

  @NonNull
  public final LinearLayout LinearLayout55;

  @NonNull
  public final LinearLayout LinearLayout57;

  @NonNull
  public final LinearLayout LinearLayout58;

  @NonNull
  public final LinearLayout LinearLayout60;

  @NonNull
  public final LinearLayout LinearLayout65;

  @NonNull
  public final LinearLayout LinearLayout66;

  @NonNull
  public final LinearLayout LinearLayout68;

  @NonNull
  public final LinearLayout LinearLayout69;

  @NonNull
  public final LinearLayout LinearLayout71;

  @NonNull
  public final LinearLayout LinearLayout76;

  @NonNull
  public final LinearLayout LinearLayout77;

  @NonNull
  public final LinearLayout LinearLayout79;

  @NonNull
  public final LinearLayout LinearLayout80;

  @NonNull
  public final LinearLayout LinearLayout82;

  @NonNull
  public final LinearLayout LinearLayout87;

  @NonNull
  public final LinearLayout LinearLayout88;

  @NonNull
  public final LinearLayout LinearLayout90;

  @NonNull
  public final LinearLayout LinearLayout91;

  @NonNull
  public final LinearLayout LinearLayout93;

  @NonNull
  public final LinearLayout LinearLayout98;

  @NonNull
  public final LinearLayout LinearLayout99;

  /**
   * Unlike the numbered containers before it, this field is a TextView, so code using it can set
   * or read text without a cast.
   */
  @NonNull
  public final TextView TextView01;

  /**
   * Labels and panels come in pairs that share a stem, here Bedside: a TextView ending in Label
   * and a LinearLayout ending in Panel. The stems present are Bedside, Grip, OtherSanitary,
   * OtherTechInst, PatientLight, Screen, SinkAndFaucet, Stands, Table and TechInst. Each field
   * name is its ID with the underscore dropped and the next letter raised, so
   * R.id.hygiene_BedsideLabel becomes hygieneBedsideLabel.
   */
  @NonNull
  public final TextView hygieneBedsideLabel;

  @NonNull
  public final LinearLayout hygieneBedsidePanel;

  @NonNull
  public final TextView hygieneGripLabel;

  @NonNull
  public final LinearLayout hygieneGripPanel;

  /**
   * The SelectButton fields form a grid: ten digits, H0 to H9, each with the same five suffixes
   * AS, AT, HB, SS and ST, giving fifty buttons. Their type is dkh.custom.SelectButton, so bind
   * requires the view under each of these IDs to be that class or a subclass. Any other view class
   * there makes the assignment in bind throw ClassCastException instead of returning a binding.
   */
  @NonNull
  public final SelectButton hygieneH0AS;

  @NonNull
  public final SelectButton hygieneH0AT;

  @NonNull
  public final SelectButton hygieneH0HB;

  @NonNull
  public final SelectButton hygieneH0SS;

  @NonNull
  public final SelectButton hygieneH0ST;

  @NonNull
  public final SelectButton hygieneH1AS;

  @NonNull
  public final SelectButton hygieneH1AT;

  @NonNull
  public final SelectButton hygieneH1HB;

  @NonNull
  public final SelectButton hygieneH1SS;

  @NonNull
  public final SelectButton hygieneH1ST;

  @NonNull
  public final SelectButton hygieneH2AS;

  @NonNull
  public final SelectButton hygieneH2AT;

  @NonNull
  public final SelectButton hygieneH2HB;

  @NonNull
  public final SelectButton hygieneH2SS;

  @NonNull
  public final SelectButton hygieneH2ST;

  /**
   * Every row of the grid follows the same ID pattern. For example, the field hygieneH3AS reads
   * R.id.hygiene_H3AS. Adding a digit or a suffix therefore means adding a field, a constructor
   * parameter, an assignment and a lookup, each in the same position in its list.
   */
  @NonNull
  public final SelectButton hygieneH3AS;

  @NonNull
  public final SelectButton hygieneH3AT;

  @NonNull
  public final SelectButton hygieneH3HB;

  @NonNull
  public final SelectButton hygieneH3SS;

  @NonNull
  public final SelectButton hygieneH3ST;

  @NonNull
  public final SelectButton hygieneH4AS;

  @NonNull
  public final SelectButton hygieneH4AT;

  @NonNull
  public final SelectButton hygieneH4HB;

  @NonNull
  public final SelectButton hygieneH4SS;

  @NonNull
  public final SelectButton hygieneH4ST;

  @NonNull
  public final SelectButton hygieneH5AS;

  @NonNull
  public final SelectButton hygieneH5AT;

  @NonNull
  public final SelectButton hygieneH5HB;

  @NonNull
  public final SelectButton hygieneH5SS;

  @NonNull
  public final SelectButton hygieneH5ST;

  @NonNull
  public final SelectButton hygieneH6AS;

  @NonNull
  public final SelectButton hygieneH6AT;

  @NonNull
  public final SelectButton hygieneH6HB;

  @NonNull
  public final SelectButton hygieneH6SS;

  @NonNull
  public final SelectButton hygieneH6ST;

  @NonNull
  public final SelectButton hygieneH7AS;

  @NonNull
  public final SelectButton hygieneH7AT;

  @NonNull
  public final SelectButton hygieneH7HB;

  @NonNull
  public final SelectButton hygieneH7SS;

  @NonNull
  public final SelectButton hygieneH7ST;

  @NonNull
  public final SelectButton hygieneH8AS;

  @NonNull
  public final SelectButton hygieneH8AT;

  @NonNull
  public final SelectButton hygieneH8HB;

  @NonNull
  public final SelectButton hygieneH8SS;

  @NonNull
  public final SelectButton hygieneH8ST;

  @NonNull
  public final SelectButton hygieneH9AS;

  @NonNull
  public final SelectButton hygieneH9AT;

  @NonNull
  public final SelectButton hygieneH9HB;

  @NonNull
  public final SelectButton hygieneH9SS;

  @NonNull
  public final SelectButton hygieneH9ST;

  /**
   * The longest ID conversion in the class. R.id.hygiene_hum_biol_textView drops each underscore
   * and raises the letter after it, giving hygieneHumBiolTextView.
   */
  @NonNull
  public final TextView hygieneHumBiolTextView;

  @NonNull
  public final TextView hygieneOtherSanitaryLabel;

  @NonNull
  public final LinearLayout hygieneOtherSanitaryPanel;

  @NonNull
  public final TextView hygieneOtherTechInstLabel;

  @NonNull
  public final LinearLayout hygieneOtherTechInstPanel;

  @NonNull
  public final TextView hygienePatientLightLabel;

  @NonNull
  public final LinearLayout hygienePatientLightPanel;

  @NonNull
  public final TextView hygieneScreenLabel;

  @NonNull
  public final LinearLayout hygieneScreenPanel;

  /**
   * Typed as dkh.views.custom.ShortcutBar, so the view with R.id.hygiene_shortcut_bar must be that
   * class or a subclass for bind to succeed.
   */
  @NonNull
  public final ShortcutBar hygieneShortcutBar;

  @NonNull
  public final TextView hygieneSinkAndFaucetLabel;

  @NonNull
  public final LinearLayout hygieneSinkAndFaucetPanel;

  @NonNull
  public final TextView hygieneStandsLabel;

  @NonNull
  public final LinearLayout hygieneStandsPanel;

  @NonNull
  public final TextView hygieneTableLabel;

  @NonNull
  public final LinearLayout hygieneTablePanel;

  @NonNull
  public final TextView hygieneTechInstLabel;

  @NonNull
  public final LinearLayout hygieneTechInstPanel;

  /**
   * These four lower-case names come from lower-case IDs such as R.id.linearLayout2. In text
   * order, upper-case letters sort before lower-case ones and h sorts before l, so these fields
   * come after both the upper-case names and the hygiene names.
   */
  @NonNull
  public final LinearLayout linearLayout13;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout23;

  @NonNull
  public final LinearLayout linearLayout6;

  /**
   * Bound from R.id.main_noFilesText. The main prefix is part of the ID, yet the view is looked up
   * under this layout's root like every other field, so it must exist in this layout for bind to
   * succeed.
   */
  @NonNull
  public final TextView mainNoFilesText;

  /**
   * The only ScrollView the class binds, found by R.id.scrollView1. As with the other fields, a
   * view of a different class under that ID makes bind fail with ClassCastException.
   */
  @NonNull
  public final ScrollView scrollView1;

  /**
   * Bound from R.id.top_bar, which is the last lookup bind performs. The underscore rule turns
   * top_bar into topBar.
   */
  @NonNull
  public final LinearLayout topBar;

  /**
   * Takes every view as a separate positional parameter, in the same order as the fields. Long
   * runs of parameters share a type, for example all the SelectButton ones. Swapping two arguments
   * in the call in bind therefore still compiles and silently binds each field to the other view,
   * so the argument list there must match this order exactly. Only bind calls this constructor,
   * after every lookup has returned a non-null view.
   */
  private Hygiene2Binding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout02,
      @NonNull LinearLayout LinearLayout07, @NonNull LinearLayout LinearLayout08,
      @NonNull LinearLayout LinearLayout10, @NonNull LinearLayout LinearLayout101,
      @NonNull LinearLayout LinearLayout102, @NonNull LinearLayout LinearLayout11,
      @NonNull LinearLayout LinearLayout13, @NonNull LinearLayout LinearLayout18,
      @NonNull LinearLayout LinearLayout19, @NonNull LinearLayout LinearLayout21,
      @NonNull LinearLayout LinearLayout22, @NonNull LinearLayout LinearLayout24,
      @NonNull LinearLayout LinearLayout29, @NonNull LinearLayout LinearLayout30,
      @NonNull LinearLayout LinearLayout32, @NonNull LinearLayout LinearLayout33,
      @NonNull LinearLayout LinearLayout35, @NonNull LinearLayout LinearLayout40,
      @NonNull LinearLayout LinearLayout41, @NonNull LinearLayout LinearLayout43,
      @NonNull LinearLayout LinearLayout44, @NonNull LinearLayout LinearLayout46,
      @NonNull LinearLayout LinearLayout47, @NonNull LinearLayout LinearLayout49,
      @NonNull LinearLayout LinearLayout51, @NonNull LinearLayout LinearLayout54,
      @NonNull LinearLayout LinearLayout55, @NonNull LinearLayout LinearLayout57,
      @NonNull LinearLayout LinearLayout58, @NonNull LinearLayout LinearLayout60,
      @NonNull LinearLayout LinearLayout65, @NonNull LinearLayout LinearLayout66,
      @NonNull LinearLayout LinearLayout68, @NonNull LinearLayout LinearLayout69,
      @NonNull LinearLayout LinearLayout71, @NonNull LinearLayout LinearLayout76,
      @NonNull LinearLayout LinearLayout77, @NonNull LinearLayout LinearLayout79,
      @NonNull LinearLayout LinearLayout80, @NonNull LinearLayout LinearLayout82,
      @NonNull LinearLayout LinearLayout87, @NonNull LinearLayout LinearLayout88,
      @NonNull LinearLayout LinearLayout90, @NonNull LinearLayout LinearLayout91,
      @NonNull LinearLayout LinearLayout93, @NonNull LinearLayout LinearLayout98,
      @NonNull LinearLayout LinearLayout99, @NonNull TextView TextView01,
      @NonNull TextView hygieneBedsideLabel, @NonNull LinearLayout hygieneBedsidePanel,
      @NonNull TextView hygieneGripLabel, @NonNull LinearLayout hygieneGripPanel,
      @NonNull SelectButton hygieneH0AS, @NonNull SelectButton hygieneH0AT,
      @NonNull SelectButton hygieneH0HB, @NonNull SelectButton hygieneH0SS,
      @NonNull SelectButton hygieneH0ST, @NonNull SelectButton hygieneH1AS,
      @NonNull SelectButton hygieneH1AT, @NonNull SelectButton hygieneH1HB,
      @NonNull SelectButton hygieneH1SS, @NonNull SelectButton hygieneH1ST,
      @NonNull SelectButton hygieneH2AS, @NonNull SelectButton hygieneH2AT,
      @NonNull SelectButton hygieneH2HB, @NonNull SelectButton hygieneH2SS,
      @NonNull SelectButton hygieneH2ST, @NonNull SelectButton hygieneH3AS,
      @NonNull SelectButton hygieneH3AT, @NonNull SelectButton hygieneH3HB,
      @NonNull SelectButton hygieneH3SS, @NonNull SelectButton hygieneH3ST,
      @NonNull SelectButton hygieneH4AS, @NonNull SelectButton hygieneH4AT,
      @NonNull SelectButton hygieneH4HB, @NonNull SelectButton hygieneH4SS,
      @NonNull SelectButton hygieneH4ST, @NonNull SelectButton hygieneH5AS,
      @NonNull SelectButton hygieneH5AT, @NonNull SelectButton hygieneH5HB,
      @NonNull SelectButton hygieneH5SS, @NonNull SelectButton hygieneH5ST,
      @NonNull SelectButton hygieneH6AS, @NonNull SelectButton hygieneH6AT,
      @NonNull SelectButton hygieneH6HB, @NonNull SelectButton hygieneH6SS,
      @NonNull SelectButton hygieneH6ST, @NonNull SelectButton hygieneH7AS,
      @NonNull SelectButton hygieneH7AT, @NonNull SelectButton hygieneH7HB,
      @NonNull SelectButton hygieneH7SS, @NonNull SelectButton hygieneH7ST,
      @NonNull SelectButton hygieneH8AS, @NonNull SelectButton hygieneH8AT,
      @NonNull SelectButton hygieneH8HB, @NonNull SelectButton hygieneH8SS,
      @NonNull SelectButton hygieneH8ST, @NonNull SelectButton hygieneH9AS,
      @NonNull SelectButton hygieneH9AT, @NonNull SelectButton hygieneH9HB,
      @NonNull SelectButton hygieneH9SS, @NonNull SelectButton hygieneH9ST,
      @NonNull TextView hygieneHumBiolTextView, @NonNull TextView hygieneOtherSanitaryLabel,
      @NonNull LinearLayout hygieneOtherSanitaryPanel,
      @NonNull TextView hygieneOtherTechInstLabel,
      @NonNull LinearLayout hygieneOtherTechInstPanel,
      @NonNull TextView hygienePatientLightLabel,
      @NonNull LinearLayout hygienePatientLightPanel,
      @NonNull TextView hygieneScreenLabel,
      @NonNull LinearLayout hygieneScreenPanel,
      @NonNull ShortcutBar hygieneShortcutBar,
      @NonNull TextView hygieneSinkAndFaucetLabel,
      @NonNull LinearLayout hygieneSinkAndFaucetPanel,
      @NonNull TextView hygieneStandsLabel,
      @NonNull LinearLayout hygieneStandsPanel,
      @NonNull TextView hygieneTableLabel,
      @NonNull LinearLayout hygieneTablePanel,
      @NonNull TextView hygieneTechInstLabel,
      @NonNull LinearLayout hygieneTechInstPanel,
      @NonNull LinearLayout linearLayout13, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout linearLayout23, @NonNull LinearLayout linearLayout6,
      @NonNull TextView mainNoFilesText, @NonNull ScrollView scrollView1,
      @NonNull LinearLayout topBar) {
    // Stores the cast root; getRoot returns exactly this reference.
    this.rootView = rootView;
    // Each assignment stores the like-named parameter in its final field. Because every field is
    // final, Java rejects the class if any assignment is dropped, which catches a field added
    // without a matching line here. It does not catch a field assigned from the wrong parameter.
    this.LinearLayout02 = LinearLayout02;
    this.LinearLayout07 = LinearLayout07;
    this.LinearLayout08 = LinearLayout08;
    this.LinearLayout10 = LinearLayout10;
    this.LinearLayout101 = LinearLayout101;
    this.LinearLayout102 = LinearLayout102;
    this.LinearLayout11 = LinearLayout11;
    this.LinearLayout13 = LinearLayout13;
    this.LinearLayout18 = LinearLayout18;
    this.LinearLayout19 = LinearLayout19;
    this.LinearLayout21 = LinearLayout21;
    this.LinearLayout22 = LinearLayout22;
    this.LinearLayout24 = LinearLayout24;
    this.LinearLayout29 = LinearLayout29;
    this.LinearLayout30 = LinearLayout30;
    this.LinearLayout32 = LinearLayout32;
    this.LinearLayout33 = LinearLayout33;
    this.LinearLayout35 = LinearLayout35;
    this.LinearLayout40 = LinearLayout40;
    this.LinearLayout41 = LinearLayout41;
    this.LinearLayout43 = LinearLayout43;
    this.LinearLayout44 = LinearLayout44;
    this.LinearLayout46 = LinearLayout46;
    this.LinearLayout47 = LinearLayout47;
    this.LinearLayout49 = LinearLayout49;
    this.LinearLayout51 = LinearLayout51;
    this.LinearLayout54 = LinearLayout54;
    this.LinearLayout55 = LinearLayout55;
    this.LinearLayout57 = LinearLayout57;
    this.LinearLayout58 = LinearLayout58;
    this.LinearLayout60 = LinearLayout60;
    this.LinearLayout65 = LinearLayout65;
    this.LinearLayout66 = LinearLayout66;
    this.LinearLayout68 = LinearLayout68;
    this.LinearLayout69 = LinearLayout69;
    this.LinearLayout71 = LinearLayout71;
    this.LinearLayout76 = LinearLayout76;
    this.LinearLayout77 = LinearLayout77;
    this.LinearLayout79 = LinearLayout79;
    this.LinearLayout80 = LinearLayout80;
    this.LinearLayout82 = LinearLayout82;
    this.LinearLayout87 = LinearLayout87;
    this.LinearLayout88 = LinearLayout88;
    this.LinearLayout90 = LinearLayout90;
    this.LinearLayout91 = LinearLayout91;
    this.LinearLayout93 = LinearLayout93;
    this.LinearLayout98 = LinearLayout98;
    this.LinearLayout99 = LinearLayout99;
    // From here the assignments move from the upper-case LinearLayout names to TextView01 and then
    // the hygiene names, following the same text order as the field list.
    this.TextView01 = TextView01;
    this.hygieneBedsideLabel = hygieneBedsideLabel;
    this.hygieneBedsidePanel = hygieneBedsidePanel;
    this.hygieneGripLabel = hygieneGripLabel;
    this.hygieneGripPanel = hygieneGripPanel;
    // The fifty SelectButton assignments run digit by digit, and within each digit in the order
    // AS, AT, HB, SS, ST. bind passes them in the same order.
    this.hygieneH0AS = hygieneH0AS;
    this.hygieneH0AT = hygieneH0AT;
    this.hygieneH0HB = hygieneH0HB;
    this.hygieneH0SS = hygieneH0SS;
    this.hygieneH0ST = hygieneH0ST;
    this.hygieneH1AS = hygieneH1AS;
    this.hygieneH1AT = hygieneH1AT;
    this.hygieneH1HB = hygieneH1HB;
    this.hygieneH1SS = hygieneH1SS;
    this.hygieneH1ST = hygieneH1ST;
    this.hygieneH2AS = hygieneH2AS;
    this.hygieneH2AT = hygieneH2AT;
    this.hygieneH2HB = hygieneH2HB;
    this.hygieneH2SS = hygieneH2SS;
    this.hygieneH2ST = hygieneH2ST;
    this.hygieneH3AS = hygieneH3AS;
    this.hygieneH3AT = hygieneH3AT;
    this.hygieneH3HB = hygieneH3HB;
    this.hygieneH3SS = hygieneH3SS;
    this.hygieneH3ST = hygieneH3ST;
    this.hygieneH4AS = hygieneH4AS;
    this.hygieneH4AT = hygieneH4AT;
    this.hygieneH4HB = hygieneH4HB;
    this.hygieneH4SS = hygieneH4SS;
    this.hygieneH4ST = hygieneH4ST;
    this.hygieneH5AS = hygieneH5AS;
    this.hygieneH5AT = hygieneH5AT;
    this.hygieneH5HB = hygieneH5HB;
    this.hygieneH5SS = hygieneH5SS;
    this.hygieneH5ST = hygieneH5ST;
    this.hygieneH6AS = hygieneH6AS;
    this.hygieneH6AT = hygieneH6AT;
    this.hygieneH6HB = hygieneH6HB;
    this.hygieneH6SS = hygieneH6SS;
    this.hygieneH6ST = hygieneH6ST;
    this.hygieneH7AS = hygieneH7AS;
    this.hygieneH7AT = hygieneH7AT;
    this.hygieneH7HB = hygieneH7HB;
    this.hygieneH7SS = hygieneH7SS;
    this.hygieneH7ST = hygieneH7ST;
    this.hygieneH8AS = hygieneH8AS;
    this.hygieneH8AT = hygieneH8AT;
    this.hygieneH8HB = hygieneH8HB;
    this.hygieneH8SS = hygieneH8SS;
    this.hygieneH8ST = hygieneH8ST;
    this.hygieneH9AS = hygieneH9AS;
    this.hygieneH9AT = hygieneH9AT;
    this.hygieneH9HB = hygieneH9HB;
    this.hygieneH9SS = hygieneH9SS;
    this.hygieneH9ST = hygieneH9ST;
    this.hygieneHumBiolTextView = hygieneHumBiolTextView;
    this.hygieneOtherSanitaryLabel = hygieneOtherSanitaryLabel;
    this.hygieneOtherSanitaryPanel = hygieneOtherSanitaryPanel;
    this.hygieneOtherTechInstLabel = hygieneOtherTechInstLabel;
    this.hygieneOtherTechInstPanel = hygieneOtherTechInstPanel;
    this.hygienePatientLightLabel = hygienePatientLightLabel;
    this.hygienePatientLightPanel = hygienePatientLightPanel;
    this.hygieneScreenLabel = hygieneScreenLabel;
    this.hygieneScreenPanel = hygieneScreenPanel;
    // The ShortcutBar is stored between the Screen and SinkAndFaucet pairs because its name,
    // hygieneShortcutBar, sorts there.
    this.hygieneShortcutBar = hygieneShortcutBar;
    this.hygieneSinkAndFaucetLabel = hygieneSinkAndFaucetLabel;
    this.hygieneSinkAndFaucetPanel = hygieneSinkAndFaucetPanel;
    this.hygieneStandsLabel = hygieneStandsLabel;
    this.hygieneStandsPanel = hygieneStandsPanel;
    this.hygieneTableLabel = hygieneTableLabel;
    this.hygieneTablePanel = hygieneTablePanel;
    this.hygieneTechInstLabel = hygieneTechInstLabel;
    this.hygieneTechInstPanel = hygieneTechInstPanel;
    // linearLayout13 here is a different view from the LinearLayout13 assigned earlier; the two
    // assignments differ only in letter case.
    this.linearLayout13 = linearLayout13;
    this.linearLayout2 = linearLayout2;
    this.linearLayout23 = linearLayout23;
    this.linearLayout6 = linearLayout6;
    this.mainNoFilesText = mainNoFilesText;
    this.scrollView1 = scrollView1;
    // Last assignment; after it, every field refers to a view from the same tree as rootView.
    this.topBar = topBar;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower return type LinearLayout, which Java allows
   * for overrides. Callers of this class get a LinearLayout without casting, while callers using
   * the interface still see a View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same object on every call; nothing here creates or replaces views.
    return rootView;
  }

  /**
   * Inflates the layout with no parent and attaches it nowhere, leaving the caller to decide where
   * the root goes afterwards.
   */
  @NonNull
  public static Hygiene2Binding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no ViewGroup from which to create layout parameters.
    // The layout_width, layout_height and other layout_ attributes on the root element of
    // R.layout.hygiene2 are then not applied to the returned root.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates R.layout.hygiene2 and binds it. parent may be null only when attachToParent is false,
   * because attaching calls parent.addView directly. With true and a null parent, the call fails
   * with NullPointerException before any binding exists.
   */
  @NonNull
  public static Hygiene2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attachToParent is true. With true,
    // LayoutInflater.inflate would return parent instead of the new root, and bind needs the
    // layout's own root. Passing parent still lets the inflater build layout parameters that suit
    // that parent's class.
    View root = inflater.inflate(R.layout.hygiene2, parent, false);
    // Attaching here, rather than in the inflater, keeps root as the view that bind receives. A
    // caller that asks to attach gets the same binding, with the root placed in parent as well.
    if (attachToParent) {
      // addView with one argument appends the root after the parent's existing children.
      parent.addView(root);
    }
    // Binding happens after any attach. If attachToParent was true and a lookup fails, the
    // exception is thrown with the root already added to parent.
    return bind(root);
  }

  /**
   * Builds a binding from an already inflated tree, whether it came from inflate or elsewhere.
   * rootView must be a LinearLayout and must contain, at or below it, a view of the right class
   * for every ID looked up. Otherwise the call throws instead of returning a partial binding.
   */
  @NonNull
  public static Hygiene2Binding bind(@NonNull View rootView) {
    // Each lookup records the binding name and breaks out on the first missing view.
    String missingName;
    // The labelled block is the failure path: a break jumps straight past the return to the throw
    // at the end, while success returns from inside the block. Java's definite-assignment rules
    // accept missingName in the throw because every break follows an assignment to it.
    missingId: {
      // The name is recorded before the lookup, so if the lookup returns null, missingName already
      // holds the matching name.
      missingName = "LinearLayout02";
      // View.findViewById checks rootView itself and then its descendants, returning null when
      // nothing has the ID. If the same ID occurs more than once under the root, only the first
      // view the search reaches is bound. The generic result is cast to the declared type at this
      // assignment.
      LinearLayout LinearLayout02 = rootView.findViewById(R.id.LinearLayout02);
      // A null result ends the scan at once. Later IDs are not looked up, so the error names only
      // the first absent view even when several are absent.
      if (LinearLayout02 == null) {
        break missingId;
      }

      missingName = "LinearLayout07";
      LinearLayout LinearLayout07 = rootView.findViewById(R.id.LinearLayout07);
      if (LinearLayout07 == null) {
        break missingId;
      }

      missingName = "LinearLayout08";
      LinearLayout LinearLayout08 = rootView.findViewById(R.id.LinearLayout08);
      if (LinearLayout08 == null) {
        break missingId;
      }

      missingName = "LinearLayout10";
      LinearLayout LinearLayout10 = rootView.findViewById(R.id.LinearLayout10);
      if (LinearLayout10 == null) {
        break missingId;
      }

      // LinearLayout101 is looked up right after LinearLayout10, following the text order used for
      // the fields rather than numeric order.
      missingName = "LinearLayout101";
      LinearLayout LinearLayout101 = rootView.findViewById(R.id.LinearLayout101);
      if (LinearLayout101 == null) {
        break missingId;
      }

      missingName = "LinearLayout102";
      LinearLayout LinearLayout102 = rootView.findViewById(R.id.LinearLayout102);
      if (LinearLayout102 == null) {
        break missingId;
      }

      missingName = "LinearLayout11";
      LinearLayout LinearLayout11 = rootView.findViewById(R.id.LinearLayout11);
      if (LinearLayout11 == null) {
        break missingId;
      }

      // Looks up R.id.LinearLayout13 with an upper-case L; the lower-case R.id.linearLayout13 is
      // searched separately near the end of the block.
      missingName = "LinearLayout13";
      LinearLayout LinearLayout13 = rootView.findViewById(R.id.LinearLayout13);
      if (LinearLayout13 == null) {
        break missingId;
      }

      missingName = "LinearLayout18";
      LinearLayout LinearLayout18 = rootView.findViewById(R.id.LinearLayout18);
      if (LinearLayout18 == null) {
        break missingId;
      }

      missingName = "LinearLayout19";
      LinearLayout LinearLayout19 = rootView.findViewById(R.id.LinearLayout19);
      if (LinearLayout19 == null) {
        break missingId;
      }

      missingName = "LinearLayout21";
      LinearLayout LinearLayout21 = rootView.findViewById(R.id.LinearLayout21);
      if (LinearLayout21 == null) {
        break missingId;
      }

      missingName = "LinearLayout22";
      LinearLayout LinearLayout22 = rootView.findViewById(R.id.LinearLayout22);
      if (LinearLayout22 == null) {
        break missingId;
      }

      missingName = "LinearLayout24";
      LinearLayout LinearLayout24 = rootView.findViewById(R.id.LinearLayout24);
      if (LinearLayout24 == null) {
        break missingId;
      }

      missingName = "LinearLayout29";
      LinearLayout LinearLayout29 = rootView.findViewById(R.id.LinearLayout29);
      if (LinearLayout29 == null) {
        break missingId;
      }

      missingName = "LinearLayout30";
      LinearLayout LinearLayout30 = rootView.findViewById(R.id.LinearLayout30);
      if (LinearLayout30 == null) {
        break missingId;
      }

      missingName = "LinearLayout32";
      LinearLayout LinearLayout32 = rootView.findViewById(R.id.LinearLayout32);
      if (LinearLayout32 == null) {
        break missingId;
      }

      missingName = "LinearLayout33";
      LinearLayout LinearLayout33 = rootView.findViewById(R.id.LinearLayout33);
      if (LinearLayout33 == null) {
        break missingId;
      }

      missingName = "LinearLayout35";
      LinearLayout LinearLayout35 = rootView.findViewById(R.id.LinearLayout35);
      if (LinearLayout35 == null) {
        break missingId;
      }

      missingName = "LinearLayout40";
      LinearLayout LinearLayout40 = rootView.findViewById(R.id.LinearLayout40);
      if (LinearLayout40 == null) {
        break missingId;
      }

      missingName = "LinearLayout41";
      LinearLayout LinearLayout41 = rootView.findViewById(R.id.LinearLayout41);
      if (LinearLayout41 == null) {
        break missingId;
      }

      missingName = "LinearLayout43";
      LinearLayout LinearLayout43 = rootView.findViewById(R.id.LinearLayout43);
      if (LinearLayout43 == null) {
        break missingId;
      }

      missingName = "LinearLayout44";
      LinearLayout LinearLayout44 = rootView.findViewById(R.id.LinearLayout44);
      if (LinearLayout44 == null) {
        break missingId;
      }

      missingName = "LinearLayout46";
      LinearLayout LinearLayout46 = rootView.findViewById(R.id.LinearLayout46);
      if (LinearLayout46 == null) {
        break missingId;
      }

      missingName = "LinearLayout47";
      LinearLayout LinearLayout47 = rootView.findViewById(R.id.LinearLayout47);
      if (LinearLayout47 == null) {
        break missingId;
      }

      missingName = "LinearLayout49";
      LinearLayout LinearLayout49 = rootView.findViewById(R.id.LinearLayout49);
      if (LinearLayout49 == null) {
        break missingId;
      }

      missingName = "LinearLayout51";
      LinearLayout LinearLayout51 = rootView.findViewById(R.id.LinearLayout51);
      if (LinearLayout51 == null) {
        break missingId;
      }

      missingName = "LinearLayout54";
      LinearLayout LinearLayout54 = rootView.findViewById(R.id.LinearLayout54);
      if (LinearLayout54 == null) {
        break missingId;
      }

      missingName = "LinearLayout55";
      LinearLayout LinearLayout55 = rootView.findViewById(R.id.LinearLayout55);
      if (LinearLayout55 == null) {
        break missingId;
      }

      missingName = "LinearLayout57";
      LinearLayout LinearLayout57 = rootView.findViewById(R.id.LinearLayout57);
      if (LinearLayout57 == null) {
        break missingId;
      }

      missingName = "LinearLayout58";
      LinearLayout LinearLayout58 = rootView.findViewById(R.id.LinearLayout58);
      if (LinearLayout58 == null) {
        break missingId;
      }

      missingName = "LinearLayout60";
      LinearLayout LinearLayout60 = rootView.findViewById(R.id.LinearLayout60);
      if (LinearLayout60 == null) {
        break missingId;
      }

      missingName = "LinearLayout65";
      LinearLayout LinearLayout65 = rootView.findViewById(R.id.LinearLayout65);
      if (LinearLayout65 == null) {
        break missingId;
      }

      missingName = "LinearLayout66";
      LinearLayout LinearLayout66 = rootView.findViewById(R.id.LinearLayout66);
      if (LinearLayout66 == null) {
        break missingId;
      }

      missingName = "LinearLayout68";
      LinearLayout LinearLayout68 = rootView.findViewById(R.id.LinearLayout68);
      if (LinearLayout68 == null) {
        break missingId;
      }

      missingName = "LinearLayout69";
      LinearLayout LinearLayout69 = rootView.findViewById(R.id.LinearLayout69);
      if (LinearLayout69 == null) {
        break missingId;
      }

      missingName = "LinearLayout71";
      LinearLayout LinearLayout71 = rootView.findViewById(R.id.LinearLayout71);
      if (LinearLayout71 == null) {
        break missingId;
      }

      missingName = "LinearLayout76";
      LinearLayout LinearLayout76 = rootView.findViewById(R.id.LinearLayout76);
      if (LinearLayout76 == null) {
        break missingId;
      }

      missingName = "LinearLayout77";
      LinearLayout LinearLayout77 = rootView.findViewById(R.id.LinearLayout77);
      if (LinearLayout77 == null) {
        break missingId;
      }

      missingName = "LinearLayout79";
      LinearLayout LinearLayout79 = rootView.findViewById(R.id.LinearLayout79);
      if (LinearLayout79 == null) {
        break missingId;
      }

      missingName = "LinearLayout80";
      LinearLayout LinearLayout80 = rootView.findViewById(R.id.LinearLayout80);
      if (LinearLayout80 == null) {
        break missingId;
      }

      missingName = "LinearLayout82";
      LinearLayout LinearLayout82 = rootView.findViewById(R.id.LinearLayout82);
      if (LinearLayout82 == null) {
        break missingId;
      }

      missingName = "LinearLayout87";
      LinearLayout LinearLayout87 = rootView.findViewById(R.id.LinearLayout87);
      if (LinearLayout87 == null) {
        break missingId;
      }

      missingName = "LinearLayout88";
      LinearLayout LinearLayout88 = rootView.findViewById(R.id.LinearLayout88);
      if (LinearLayout88 == null) {
        break missingId;
      }

      missingName = "LinearLayout90";
      LinearLayout LinearLayout90 = rootView.findViewById(R.id.LinearLayout90);
      if (LinearLayout90 == null) {
        break missingId;
      }

      missingName = "LinearLayout91";
      LinearLayout LinearLayout91 = rootView.findViewById(R.id.LinearLayout91);
      if (LinearLayout91 == null) {
        break missingId;
      }

      missingName = "LinearLayout93";
      LinearLayout LinearLayout93 = rootView.findViewById(R.id.LinearLayout93);
      if (LinearLayout93 == null) {
        break missingId;
      }

      missingName = "LinearLayout98";
      LinearLayout LinearLayout98 = rootView.findViewById(R.id.LinearLayout98);
      if (LinearLayout98 == null) {
        break missingId;
      }

      // LinearLayout99 is the last of the upper-case container lookups. The next lookup switches
      // to a text view and then to the hygiene IDs.
      missingName = "LinearLayout99";
      LinearLayout LinearLayout99 = rootView.findViewById(R.id.LinearLayout99);
      if (LinearLayout99 == null) {
        break missingId;
      }

      missingName = "TextView01";
      TextView TextView01 = rootView.findViewById(R.id.TextView01);
      if (TextView01 == null) {
        break missingId;
      }

      // From here the recorded name and the ID differ. missingName is set to the field name
      // hygieneBedsideLabel, while the search uses R.id.hygiene_BedsideLabel. If this view were
      // absent, the exception message would end in hygieneBedsideLabel, so finding the entry in
      // the layout resource means putting the underscore form back.
      missingName = "hygieneBedsideLabel";
      TextView hygieneBedsideLabel = rootView.findViewById(R.id.hygiene_BedsideLabel);
      if (hygieneBedsideLabel == null) {
        break missingId;
      }

      missingName = "hygieneBedsidePanel";
      LinearLayout hygieneBedsidePanel = rootView.findViewById(R.id.hygiene_BedsidePanel);
      if (hygieneBedsidePanel == null) {
        break missingId;
      }

      missingName = "hygieneGripLabel";
      TextView hygieneGripLabel = rootView.findViewById(R.id.hygiene_GripLabel);
      if (hygieneGripLabel == null) {
        break missingId;
      }

      missingName = "hygieneGripPanel";
      LinearLayout hygieneGripPanel = rootView.findViewById(R.id.hygiene_GripPanel);
      if (hygieneGripPanel == null) {
        break missingId;
      }

      // First of the SelectButton lookups. A view with R.id.hygiene_H0AS that is not a
      // SelectButton throws ClassCastException right here, instead of leading to the
      // NullPointerException at the end.
      missingName = "hygieneH0AS";
      SelectButton hygieneH0AS = rootView.findViewById(R.id.hygiene_H0AS);
      if (hygieneH0AS == null) {
        break missingId;
      }

      missingName = "hygieneH0AT";
      SelectButton hygieneH0AT = rootView.findViewById(R.id.hygiene_H0AT);
      if (hygieneH0AT == null) {
        break missingId;
      }

      missingName = "hygieneH0HB";
      SelectButton hygieneH0HB = rootView.findViewById(R.id.hygiene_H0HB);
      if (hygieneH0HB == null) {
        break missingId;
      }

      missingName = "hygieneH0SS";
      SelectButton hygieneH0SS = rootView.findViewById(R.id.hygiene_H0SS);
      if (hygieneH0SS == null) {
        break missingId;
      }

      missingName = "hygieneH0ST";
      SelectButton hygieneH0ST = rootView.findViewById(R.id.hygiene_H0ST);
      if (hygieneH0ST == null) {
        break missingId;
      }

      missingName = "hygieneH1AS";
      SelectButton hygieneH1AS = rootView.findViewById(R.id.hygiene_H1AS);
      if (hygieneH1AS == null) {
        break missingId;
      }

      missingName = "hygieneH1AT";
      SelectButton hygieneH1AT = rootView.findViewById(R.id.hygiene_H1AT);
      if (hygieneH1AT == null) {
        break missingId;
      }

      missingName = "hygieneH1HB";
      SelectButton hygieneH1HB = rootView.findViewById(R.id.hygiene_H1HB);
      if (hygieneH1HB == null) {
        break missingId;
      }

      missingName = "hygieneH1SS";
      SelectButton hygieneH1SS = rootView.findViewById(R.id.hygiene_H1SS);
      if (hygieneH1SS == null) {
        break missingId;
      }

      missingName = "hygieneH1ST";
      SelectButton hygieneH1ST = rootView.findViewById(R.id.hygiene_H1ST);
      if (hygieneH1ST == null) {
        break missingId;
      }

      missingName = "hygieneH2AS";
      SelectButton hygieneH2AS = rootView.findViewById(R.id.hygiene_H2AS);
      if (hygieneH2AS == null) {
        break missingId;
      }

      missingName = "hygieneH2AT";
      SelectButton hygieneH2AT = rootView.findViewById(R.id.hygiene_H2AT);
      if (hygieneH2AT == null) {
        break missingId;
      }

      missingName = "hygieneH2HB";
      SelectButton hygieneH2HB = rootView.findViewById(R.id.hygiene_H2HB);
      if (hygieneH2HB == null) {
        break missingId;
      }

      missingName = "hygieneH2SS";
      SelectButton hygieneH2SS = rootView.findViewById(R.id.hygiene_H2SS);
      if (hygieneH2SS == null) {
        break missingId;
      }

      missingName = "hygieneH2ST";
      SelectButton hygieneH2ST = rootView.findViewById(R.id.hygiene_H2ST);
      if (hygieneH2ST == null) {
        break missingId;
      }

      missingName = "hygieneH3AS";
      SelectButton hygieneH3AS = rootView.findViewById(R.id.hygiene_H3AS);
      if (hygieneH3AS == null) {
        break missingId;
      }

      missingName = "hygieneH3AT";
      SelectButton hygieneH3AT = rootView.findViewById(R.id.hygiene_H3AT);
      if (hygieneH3AT == null) {
        break missingId;
      }

      missingName = "hygieneH3HB";
      SelectButton hygieneH3HB = rootView.findViewById(R.id.hygiene_H3HB);
      if (hygieneH3HB == null) {
        break missingId;
      }

      missingName = "hygieneH3SS";
      SelectButton hygieneH3SS = rootView.findViewById(R.id.hygiene_H3SS);
      if (hygieneH3SS == null) {
        break missingId;
      }

      missingName = "hygieneH3ST";
      SelectButton hygieneH3ST = rootView.findViewById(R.id.hygiene_H3ST);
      if (hygieneH3ST == null) {
        break missingId;
      }

      missingName = "hygieneH4AS";
      SelectButton hygieneH4AS = rootView.findViewById(R.id.hygiene_H4AS);
      if (hygieneH4AS == null) {
        break missingId;
      }

      missingName = "hygieneH4AT";
      SelectButton hygieneH4AT = rootView.findViewById(R.id.hygiene_H4AT);
      if (hygieneH4AT == null) {
        break missingId;
      }

      missingName = "hygieneH4HB";
      SelectButton hygieneH4HB = rootView.findViewById(R.id.hygiene_H4HB);
      if (hygieneH4HB == null) {
        break missingId;
      }

      missingName = "hygieneH4SS";
      SelectButton hygieneH4SS = rootView.findViewById(R.id.hygiene_H4SS);
      if (hygieneH4SS == null) {
        break missingId;
      }

      missingName = "hygieneH4ST";
      SelectButton hygieneH4ST = rootView.findViewById(R.id.hygiene_H4ST);
      if (hygieneH4ST == null) {
        break missingId;
      }

      missingName = "hygieneH5AS";
      SelectButton hygieneH5AS = rootView.findViewById(R.id.hygiene_H5AS);
      if (hygieneH5AS == null) {
        break missingId;
      }

      missingName = "hygieneH5AT";
      SelectButton hygieneH5AT = rootView.findViewById(R.id.hygiene_H5AT);
      if (hygieneH5AT == null) {
        break missingId;
      }

      missingName = "hygieneH5HB";
      SelectButton hygieneH5HB = rootView.findViewById(R.id.hygiene_H5HB);
      if (hygieneH5HB == null) {
        break missingId;
      }

      missingName = "hygieneH5SS";
      SelectButton hygieneH5SS = rootView.findViewById(R.id.hygiene_H5SS);
      if (hygieneH5SS == null) {
        break missingId;
      }

      missingName = "hygieneH5ST";
      SelectButton hygieneH5ST = rootView.findViewById(R.id.hygiene_H5ST);
      if (hygieneH5ST == null) {
        break missingId;
      }

      missingName = "hygieneH6AS";
      SelectButton hygieneH6AS = rootView.findViewById(R.id.hygiene_H6AS);
      if (hygieneH6AS == null) {
        break missingId;
      }

      missingName = "hygieneH6AT";
      SelectButton hygieneH6AT = rootView.findViewById(R.id.hygiene_H6AT);
      if (hygieneH6AT == null) {
        break missingId;
      }

      missingName = "hygieneH6HB";
      SelectButton hygieneH6HB = rootView.findViewById(R.id.hygiene_H6HB);
      if (hygieneH6HB == null) {
        break missingId;
      }

      missingName = "hygieneH6SS";
      SelectButton hygieneH6SS = rootView.findViewById(R.id.hygiene_H6SS);
      if (hygieneH6SS == null) {
        break missingId;
      }

      missingName = "hygieneH6ST";
      SelectButton hygieneH6ST = rootView.findViewById(R.id.hygiene_H6ST);
      if (hygieneH6ST == null) {
        break missingId;
      }

      missingName = "hygieneH7AS";
      SelectButton hygieneH7AS = rootView.findViewById(R.id.hygiene_H7AS);
      if (hygieneH7AS == null) {
        break missingId;
      }

      missingName = "hygieneH7AT";
      SelectButton hygieneH7AT = rootView.findViewById(R.id.hygiene_H7AT);
      if (hygieneH7AT == null) {
        break missingId;
      }

      missingName = "hygieneH7HB";
      SelectButton hygieneH7HB = rootView.findViewById(R.id.hygiene_H7HB);
      if (hygieneH7HB == null) {
        break missingId;
      }

      missingName = "hygieneH7SS";
      SelectButton hygieneH7SS = rootView.findViewById(R.id.hygiene_H7SS);
      if (hygieneH7SS == null) {
        break missingId;
      }

      missingName = "hygieneH7ST";
      SelectButton hygieneH7ST = rootView.findViewById(R.id.hygiene_H7ST);
      if (hygieneH7ST == null) {
        break missingId;
      }

      missingName = "hygieneH8AS";
      SelectButton hygieneH8AS = rootView.findViewById(R.id.hygiene_H8AS);
      if (hygieneH8AS == null) {
        break missingId;
      }

      missingName = "hygieneH8AT";
      SelectButton hygieneH8AT = rootView.findViewById(R.id.hygiene_H8AT);
      if (hygieneH8AT == null) {
        break missingId;
      }

      missingName = "hygieneH8HB";
      SelectButton hygieneH8HB = rootView.findViewById(R.id.hygiene_H8HB);
      if (hygieneH8HB == null) {
        break missingId;
      }

      missingName = "hygieneH8SS";
      SelectButton hygieneH8SS = rootView.findViewById(R.id.hygiene_H8SS);
      if (hygieneH8SS == null) {
        break missingId;
      }

      missingName = "hygieneH8ST";
      SelectButton hygieneH8ST = rootView.findViewById(R.id.hygiene_H8ST);
      if (hygieneH8ST == null) {
        break missingId;
      }

      missingName = "hygieneH9AS";
      SelectButton hygieneH9AS = rootView.findViewById(R.id.hygiene_H9AS);
      if (hygieneH9AS == null) {
        break missingId;
      }

      missingName = "hygieneH9AT";
      SelectButton hygieneH9AT = rootView.findViewById(R.id.hygiene_H9AT);
      if (hygieneH9AT == null) {
        break missingId;
      }

      missingName = "hygieneH9HB";
      SelectButton hygieneH9HB = rootView.findViewById(R.id.hygiene_H9HB);
      if (hygieneH9HB == null) {
        break missingId;
      }

      missingName = "hygieneH9SS";
      SelectButton hygieneH9SS = rootView.findViewById(R.id.hygiene_H9SS);
      if (hygieneH9SS == null) {
        break missingId;
      }

      // hygieneH9ST closes the grid. A missing button anywhere in it is reported by its field
      // name, for example hygieneH9ST for R.id.hygiene_H9ST.
      missingName = "hygieneH9ST";
      SelectButton hygieneH9ST = rootView.findViewById(R.id.hygiene_H9ST);
      if (hygieneH9ST == null) {
        break missingId;
      }

      // Uses R.id.hygiene_hum_biol_textView, whose lower-case, underscore-separated form is the
      // furthest from the recorded name hygieneHumBiolTextView.
      missingName = "hygieneHumBiolTextView";
      TextView hygieneHumBiolTextView = rootView.findViewById(R.id.hygiene_hum_biol_textView);
      if (hygieneHumBiolTextView == null) {
        break missingId;
      }

      missingName = "hygieneOtherSanitaryLabel";
      TextView hygieneOtherSanitaryLabel = rootView.findViewById(R.id.hygiene_OtherSanitaryLabel);
      if (hygieneOtherSanitaryLabel == null) {
        break missingId;
      }

      missingName = "hygieneOtherSanitaryPanel";
      LinearLayout hygieneOtherSanitaryPanel = rootView.findViewById(R.id.hygiene_OtherSanitaryPanel);
      if (hygieneOtherSanitaryPanel == null) {
        break missingId;
      }

      missingName = "hygieneOtherTechInstLabel";
      TextView hygieneOtherTechInstLabel = rootView.findViewById(R.id.hygiene_OtherTechInstLabel);
      if (hygieneOtherTechInstLabel == null) {
        break missingId;
      }

      missingName = "hygieneOtherTechInstPanel";
      LinearLayout hygieneOtherTechInstPanel = rootView.findViewById(R.id.hygiene_OtherTechInstPanel);
      if (hygieneOtherTechInstPanel == null) {
        break missingId;
      }

      missingName = "hygienePatientLightLabel";
      TextView hygienePatientLightLabel = rootView.findViewById(R.id.hygiene_PatientLightLabel);
      if (hygienePatientLightLabel == null) {
        break missingId;
      }

      missingName = "hygienePatientLightPanel";
      LinearLayout hygienePatientLightPanel = rootView.findViewById(R.id.hygiene_PatientLightPanel);
      if (hygienePatientLightPanel == null) {
        break missingId;
      }

      missingName = "hygieneScreenLabel";
      TextView hygieneScreenLabel = rootView.findViewById(R.id.hygiene_ScreenLabel);
      if (hygieneScreenLabel == null) {
        break missingId;
      }

      missingName = "hygieneScreenPanel";
      LinearLayout hygieneScreenPanel = rootView.findViewById(R.id.hygiene_ScreenPanel);
      if (hygieneScreenPanel == null) {
        break missingId;
      }

      // The ShortcutBar lookup sits among the label and panel lookups because the order follows
      // the field names, not the view types or their place in the layout.
      missingName = "hygieneShortcutBar";
      ShortcutBar hygieneShortcutBar = rootView.findViewById(R.id.hygiene_shortcut_bar);
      if (hygieneShortcutBar == null) {
        break missingId;
      }

      missingName = "hygieneSinkAndFaucetLabel";
      TextView hygieneSinkAndFaucetLabel = rootView.findViewById(R.id.hygiene_SinkAndFaucetLabel);
      if (hygieneSinkAndFaucetLabel == null) {
        break missingId;
      }

      missingName = "hygieneSinkAndFaucetPanel";
      LinearLayout hygieneSinkAndFaucetPanel = rootView.findViewById(R.id.hygiene_SinkAndFaucetPanel);
      if (hygieneSinkAndFaucetPanel == null) {
        break missingId;
      }

      missingName = "hygieneStandsLabel";
      TextView hygieneStandsLabel = rootView.findViewById(R.id.hygiene_StandsLabel);
      if (hygieneStandsLabel == null) {
        break missingId;
      }

      missingName = "hygieneStandsPanel";
      LinearLayout hygieneStandsPanel = rootView.findViewById(R.id.hygiene_StandsPanel);
      if (hygieneStandsPanel == null) {
        break missingId;
      }

      missingName = "hygieneTableLabel";
      TextView hygieneTableLabel = rootView.findViewById(R.id.hygiene_TableLabel);
      if (hygieneTableLabel == null) {
        break missingId;
      }

      missingName = "hygieneTablePanel";
      LinearLayout hygieneTablePanel = rootView.findViewById(R.id.hygiene_TablePanel);
      if (hygieneTablePanel == null) {
        break missingId;
      }

      missingName = "hygieneTechInstLabel";
      TextView hygieneTechInstLabel = rootView.findViewById(R.id.hygiene_TechInstLabel);
      if (hygieneTechInstLabel == null) {
        break missingId;
      }

      missingName = "hygieneTechInstPanel";
      LinearLayout hygieneTechInstPanel = rootView.findViewById(R.id.hygiene_TechInstPanel);
      if (hygieneTechInstPanel == null) {
        break missingId;
      }

      // Lower-case linearLayout13 is a separate ID from the LinearLayout13 found near the start,
      // and both must exist for bind to succeed.
      missingName = "linearLayout13";
      LinearLayout linearLayout13 = rootView.findViewById(R.id.linearLayout13);
      if (linearLayout13 == null) {
        break missingId;
      }

      missingName = "linearLayout2";
      LinearLayout linearLayout2 = rootView.findViewById(R.id.linearLayout2);
      if (linearLayout2 == null) {
        break missingId;
      }

      missingName = "linearLayout23";
      LinearLayout linearLayout23 = rootView.findViewById(R.id.linearLayout23);
      if (linearLayout23 == null) {
        break missingId;
      }

      missingName = "linearLayout6";
      LinearLayout linearLayout6 = rootView.findViewById(R.id.linearLayout6);
      if (linearLayout6 == null) {
        break missingId;
      }

      // The view with R.id.main_noFilesText must be a TextView or a subclass of it, or this
      // assignment throws ClassCastException.
      missingName = "mainNoFilesText";
      TextView mainNoFilesText = rootView.findViewById(R.id.main_noFilesText);
      if (mainNoFilesText == null) {
        break missingId;
      }

      missingName = "scrollView1";
      ScrollView scrollView1 = rootView.findViewById(R.id.scrollView1);
      if (scrollView1 == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means every ID was found with the expected type.
      missingName = "topBar";
      LinearLayout topBar = rootView.findViewById(R.id.top_bar);
      if (topBar == null) {
        break missingId;
      }

      // rootView is cast only now, after all lookups, so a root that is not a LinearLayout fails
      // with ClassCastException even when every child was found. The arguments must stay in
      // exactly the constructor's parameter order, because neighbouring arguments of the same type
      // can be swapped without a compile error.
      return new Hygiene2Binding((LinearLayout) rootView, LinearLayout02, LinearLayout07,
          LinearLayout08, LinearLayout10, LinearLayout101, LinearLayout102, LinearLayout11,
          LinearLayout13, LinearLayout18, LinearLayout19, LinearLayout21, LinearLayout22,
          LinearLayout24, LinearLayout29, LinearLayout30, LinearLayout32, LinearLayout33,
          LinearLayout35, LinearLayout40, LinearLayout41, LinearLayout43, LinearLayout44,
          LinearLayout46, LinearLayout47, LinearLayout49, LinearLayout51, LinearLayout54,
          LinearLayout55, LinearLayout57, LinearLayout58, LinearLayout60, LinearLayout65,
          LinearLayout66, LinearLayout68, LinearLayout69, LinearLayout71, LinearLayout76,
          LinearLayout77, LinearLayout79, LinearLayout80, LinearLayout82, LinearLayout87,
          LinearLayout88, LinearLayout90, LinearLayout91, LinearLayout93, LinearLayout98,
          LinearLayout99, TextView01, hygieneBedsideLabel, hygieneBedsidePanel, hygieneGripLabel,
          hygieneGripPanel, hygieneH0AS, hygieneH0AT, hygieneH0HB, hygieneH0SS, hygieneH0ST,
          hygieneH1AS, hygieneH1AT, hygieneH1HB, hygieneH1SS, hygieneH1ST, hygieneH2AS,
          hygieneH2AT, hygieneH2HB, hygieneH2SS, hygieneH2ST, hygieneH3AS, hygieneH3AT,
          hygieneH3HB, hygieneH3SS, hygieneH3ST, hygieneH4AS, hygieneH4AT, hygieneH4HB,
          hygieneH4SS, hygieneH4ST, hygieneH5AS, hygieneH5AT, hygieneH5HB, hygieneH5SS, hygieneH5ST,
          hygieneH6AS, hygieneH6AT, hygieneH6HB, hygieneH6SS, hygieneH6ST, hygieneH7AS, hygieneH7AT,
          hygieneH7HB, hygieneH7SS, hygieneH7ST, hygieneH8AS, hygieneH8AT, hygieneH8HB, hygieneH8SS,
          hygieneH8ST, hygieneH9AS, hygieneH9AT, hygieneH9HB, hygieneH9SS, hygieneH9ST,
          hygieneHumBiolTextView, hygieneOtherSanitaryLabel, hygieneOtherSanitaryPanel,
          hygieneOtherTechInstLabel, hygieneOtherTechInstPanel, hygienePatientLightLabel,
          hygienePatientLightPanel, hygieneScreenLabel, hygieneScreenPanel, hygieneShortcutBar,
          hygieneSinkAndFaucetLabel, hygieneSinkAndFaucetPanel, hygieneStandsLabel,
          hygieneStandsPanel, hygieneTableLabel, hygieneTablePanel, hygieneTechInstLabel,
          hygieneTechInstPanel, linearLayout13, linearLayout2, linearLayout23, linearLayout6,
          mainNoFilesText, scrollView1, topBar);
    }
    // Reached only through a break, never after the return. The message joins the fixed prefix
    // with the recorded field name; for a missing R.id.top_bar it reads "Missing required view
    // with ID: topBar". Handlers catching NullPointerException also catch this case, and the
    // message is what sets it apart.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
