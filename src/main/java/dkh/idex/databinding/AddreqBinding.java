/*
 * Binds the add-request layout to one final field for each of its eighteen children: panels,
 * labels, a sample text box, a checkbox and two buttons. Both inflate overloads funnel into bind,
 * which searches the root's view tree for each child in a fixed order. The first lookup that
 * returns null stops the search and raises a NullPointerException naming that field, so a binding
 * exists only when every ID is present. After construction, no field is reassigned, and getRoot
 * keeps returning the same root.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

public final class AddreqBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot with its concrete LinearLayout type, so callers need no
   * cast to use methods specific to that layout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is assigned once in the constructor from a lookup that succeeded in
   * bind, so none of them is null on a constructed binding.
   */
  @NonNull
  public final Button addReqAcceptbutton;

  @NonNull
  public final LinearLayout addReqQuestionContainer;

  @NonNull
  public final LinearLayout addeqSamplePanel;

  @NonNull
  public final CheckBox addreqAwaitingResultCheckBox;

  @NonNull
  public final TextView addreqCommentLabel;

  @NonNull
  public final Button addreqGenerateSampleButton;

  @NonNull
  public final TextView addreqIDLabel;

  @NonNull
  public final LinearLayout addreqInfoPanel;

  @NonNull
  public final TextView addreqInfoTextLabel;

  @NonNull
  public final LinearLayout addreqQuestionPanel;

  @NonNull
  public final LinearLayout addreqQuestionPanelRight;

  @NonNull
  public final TextView addreqSampleLabel;

  @NonNull
  public final EditText addreqSampleTextBox;

  @NonNull
  public final RelativeLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout10;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearLayout linearLayout7;

  @NonNull
  public final ScrollView scrollView1;

  /**
   * Private, so instances come only from bind, which ensures that every argument was found in the
   * given root's tree.
   */
  private AddreqBinding(@NonNull LinearLayout rootView, @NonNull Button addReqAcceptbutton,
      @NonNull LinearLayout addReqQuestionContainer, @NonNull LinearLayout addeqSamplePanel,
      @NonNull CheckBox addreqAwaitingResultCheckBox, @NonNull TextView addreqCommentLabel,
      @NonNull Button addreqGenerateSampleButton, @NonNull TextView addreqIDLabel,
      @NonNull LinearLayout addreqInfoPanel, @NonNull TextView addreqInfoTextLabel,
      @NonNull LinearLayout addreqQuestionPanel,
      @NonNull LinearLayout addreqQuestionPanelRight, @NonNull TextView addreqSampleLabel,
      @NonNull EditText addreqSampleTextBox, @NonNull RelativeLayout linearLayout1,
      @NonNull LinearLayout linearLayout10, @NonNull LinearLayout linearLayout3,
      @NonNull LinearLayout linearLayout7, @NonNull ScrollView scrollView1) {
    this.rootView = rootView;
    this.addReqAcceptbutton = addReqAcceptbutton;
    this.addReqQuestionContainer = addReqQuestionContainer;
    this.addeqSamplePanel = addeqSamplePanel;
    this.addreqAwaitingResultCheckBox = addreqAwaitingResultCheckBox;
    this.addreqCommentLabel = addreqCommentLabel;
    this.addreqGenerateSampleButton = addreqGenerateSampleButton;
    this.addreqIDLabel = addreqIDLabel;
    this.addreqInfoPanel = addreqInfoPanel;
    this.addreqInfoTextLabel = addreqInfoTextLabel;
    this.addreqQuestionPanel = addreqQuestionPanel;
    this.addreqQuestionPanelRight = addreqQuestionPanelRight;
    this.addreqSampleLabel = addreqSampleLabel;
    this.addreqSampleTextBox = addreqSampleTextBox;
    this.linearLayout1 = linearLayout1;
    this.linearLayout10 = linearLayout10;
    this.linearLayout3 = linearLayout3;
    this.linearLayout7 = linearLayout7;
    this.scrollView1 = scrollView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout parameters from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static AddreqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddreqBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false here lets a non-null parent supply layout parameters without adding the view.
    // The explicit addView below then attaches it only on request, which means parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.addreq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view that already holds this layout, including one inflated elsewhere. The root
   * itself must be a LinearLayout because of the cast at the end.
   */
  @NonNull
  public static AddreqBinding bind(@NonNull View rootView) {
    // Each step records the binding name of the view looked up, for the error message.
    int id;
    String missingId;
    missingId: {
      // Lookups run in declaration order. If both the accept button and scrollView1 are missing,
      // the message names addReqAcceptbutton, the first one checked.
      id = R.id.add_req_acceptbutton;
      missingId = "addReqAcceptbutton";
      // findViewById searches the root and all of its descendants. Because the result is assigned
      // to a Button, a view with this ID but another class fails with ClassCastException rather
      // than taking the null path.
      Button addReqAcceptbutton = rootView.findViewById(id);
      if (addReqAcceptbutton == null) {
        break missingId;
      }

      id = R.id.addReq_QuestionContainer;
      missingId = "addReqQuestionContainer";
      LinearLayout addReqQuestionContainer = rootView.findViewById(id);
      if (addReqQuestionContainer == null) {
        break missingId;
      }

      id = R.id.addeq_SamplePanel;
      missingId = "addeqSamplePanel";
      LinearLayout addeqSamplePanel = rootView.findViewById(id);
      if (addeqSamplePanel == null) {
        break missingId;
      }

      id = R.id.addreq_AwaitingResultCheckBox;
      missingId = "addreqAwaitingResultCheckBox";
      CheckBox addreqAwaitingResultCheckBox = rootView.findViewById(id);
      if (addreqAwaitingResultCheckBox == null) {
        break missingId;
      }

      id = R.id.addreq_CommentLabel;
      missingId = "addreqCommentLabel";
      TextView addreqCommentLabel = rootView.findViewById(id);
      if (addreqCommentLabel == null) {
        break missingId;
      }

      id = R.id.addreq_GenerateSampleButton;
      missingId = "addreqGenerateSampleButton";
      Button addreqGenerateSampleButton = rootView.findViewById(id);
      if (addreqGenerateSampleButton == null) {
        break missingId;
      }

      id = R.id.addreq_IDLabel;
      missingId = "addreqIDLabel";
      TextView addreqIDLabel = rootView.findViewById(id);
      if (addreqIDLabel == null) {
        break missingId;
      }

      id = R.id.addreq_InfoPanel;
      missingId = "addreqInfoPanel";
      LinearLayout addreqInfoPanel = rootView.findViewById(id);
      if (addreqInfoPanel == null) {
        break missingId;
      }

      id = R.id.addreq_InfoTextLabel;
      missingId = "addreqInfoTextLabel";
      TextView addreqInfoTextLabel = rootView.findViewById(id);
      if (addreqInfoTextLabel == null) {
        break missingId;
      }

      id = R.id.addreq_QuestionPanel;
      missingId = "addreqQuestionPanel";
      LinearLayout addreqQuestionPanel = rootView.findViewById(id);
      if (addreqQuestionPanel == null) {
        break missingId;
      }

      id = R.id.addreq_QuestionPanelRight;
      missingId = "addreqQuestionPanelRight";
      LinearLayout addreqQuestionPanelRight = rootView.findViewById(id);
      if (addreqQuestionPanelRight == null) {
        break missingId;
      }

      id = R.id.addreq_SampleLabel;
      missingId = "addreqSampleLabel";
      TextView addreqSampleLabel = rootView.findViewById(id);
      if (addreqSampleLabel == null) {
        break missingId;
      }

      id = R.id.addreq_SampleTextBox;
      missingId = "addreqSampleTextBox";
      EditText addreqSampleTextBox = rootView.findViewById(id);
      if (addreqSampleTextBox == null) {
        break missingId;
      }

      // This ID is assigned to a RelativeLayout, so the view behind it must be a RelativeLayout or
      // a subclass, or the assignment throws.
      id = R.id.linearLayout1;
      missingId = "linearLayout1";
      RelativeLayout linearLayout1 = rootView.findViewById(id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.linearLayout10;
      missingId = "linearLayout10";
      LinearLayout linearLayout10 = rootView.findViewById(id);
      if (linearLayout10 == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      missingId = "linearLayout3";
      LinearLayout linearLayout3 = rootView.findViewById(id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.linearLayout7;
      missingId = "linearLayout7";
      LinearLayout linearLayout7 = rootView.findViewById(id);
      if (linearLayout7 == null) {
        break missingId;
      }

      id = R.id.scrollView1;
      missingId = "scrollView1";
      ScrollView scrollView1 = rootView.findViewById(id);
      if (scrollView1 == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeed. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new AddreqBinding((LinearLayout) rootView, addReqAcceptbutton, addReqQuestionContainer,
          addeqSamplePanel, addreqAwaitingResultCheckBox, addreqCommentLabel,
          addreqGenerateSampleButton, addreqIDLabel, addreqInfoPanel, addreqInfoTextLabel,
          addreqQuestionPanel, addreqQuestionPanelRight, addreqSampleLabel, addreqSampleTextBox,
          linearLayout1, linearLayout10, linearLayout3, linearLayout7, scrollView1);
    }
    // Reached only through a break, so missingId holds the name set just before the lookup that
    // failed, for example "scrollView1" when only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
