/*
 * Wraps the views of the statistics_window layout in typed final fields, so callers reach them
 * without repeated lookups. Either inflate overload leads to bind. bind looks up each child by id
 * under the given root and throws a NullPointerException naming the first one it cannot find. Only
 * after every lookup succeeds does bind call the private constructor, so every field of an
 * instance that gets built is non-null. bind casts the root to LinearLayout, and getRoot hands
 * that same object back; the references are never reassigned after construction.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

/**
 * Binding for R.layout.statistics_window
 */
public final class StatisticsWindowBinding implements ViewBinding {

    /**
     * This is the exact object passed to bind, only cast to LinearLayout, and it is reachable from
     * outside only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Field names are the layout ids turned into camel case, so main_noFilesText becomes
     * mainNoFilesText; ids that are already camel case, like LinearLayout03, keep their spelling
     * and capital letter.
     */
    @NonNull public final LinearLayout LinearLayout03;
    @NonNull public final LinearLayout LinearLayout04;

    @NonNull public final TextView TextView01;
    @NonNull public final TextView TextView03;
    @NonNull public final TextView TextView04;
    @NonNull public final TextView TextView06;

    @NonNull public final View View01;
    @NonNull public final View View02;
    @NonNull public final View View03;

    @NonNull public final LinearLayout linearLayout2;
    @NonNull public final LinearLayout linearLayout5;

    /**
     * These fields come from the layout ids main_noFilesText and start_date_textview; the
     * exception message in bind uses the field name, not the XML id.
     */
    @NonNull public final TextView mainNoFilesText;
    @NonNull public final TextView startDateTextview;
    @NonNull public final LinearLayout statisticAcceptLayout;
    @NonNull public final LinearLayout statisticContent;
    @NonNull public final LinearLayout statisticRejectLayout;

    @NonNull public final TextView statisticsAcceptedText;
    /**
     * The field is typed as plain View, so only View methods are available on it without a cast.
     */
    @NonNull public final View statisticsBlueBox;
    @NonNull public final LinearLayout statisticsBottomBar;
    /**
     * Both date controls are Buttons rather than TextViews, so click listeners and Button styling
     * apply to them directly.
     */
    @NonNull public final Button statisticsEndDateButton;
    @NonNull public final TextView statisticsInspectedText;
    @NonNull public final TextView statisticsNotCheckedText;

    /** Pie chart container */
    @NonNull public final LinearLayout statisticsPieHolder;
    @NonNull public final TextView statisticsRejectedText;
    @NonNull public final Button statisticsStartDateButton;
    @NonNull public final TextView statisticsTotalText;
    @NonNull public final TextView textView5;

    @NonNull public final View view1;

    /**
     * Private and reached only from bind after all lookups pass, so it repeats no null checks.
     * Many parameters share a type, so their order must match the call in bind exactly: swapping
     * two TextView arguments would still compile but bind the wrong widget to a field.
     */
    private StatisticsWindowBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout LinearLayout03, @NonNull LinearLayout LinearLayout04,
            @NonNull TextView TextView01, @NonNull TextView TextView03,
            @NonNull TextView TextView04, @NonNull TextView TextView06,
            @NonNull View View01, @NonNull View View02,
            @NonNull View View03,
            @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout5,
            @NonNull TextView mainNoFilesText, @NonNull TextView startDateTextview,
            @NonNull LinearLayout statisticAcceptLayout,
            @NonNull LinearLayout statisticContent,
            @NonNull LinearLayout statisticRejectLayout,
            @NonNull TextView statisticsAcceptedText,
            @NonNull View statisticsBlueBox,
            @NonNull LinearLayout statisticsBottomBar,
            @NonNull Button statisticsEndDateButton,
            @NonNull TextView statisticsInspectedText,
            @NonNull TextView statisticsNotCheckedText,
            @NonNull LinearLayout statisticsPieHolder,
            @NonNull TextView statisticsRejectedText,
            @NonNull Button statisticsStartDateButton,
            @NonNull TextView statisticsTotalText,
            @NonNull TextView textView5,
            @NonNull View view1) {
        // Plain reference assignments; the views stay owned by the inflated hierarchy, and this
        // object only points at them.
        this.rootView = rootView;
        this.LinearLayout03            = LinearLayout03;
        this.LinearLayout04            = LinearLayout04;
        this.TextView01                = TextView01;
        this.TextView03                = TextView03;
        this.TextView04                = TextView04;
        this.TextView06                = TextView06;
        this.View01                    = View01;
        this.View02                    = View02;
        this.View03                    = View03;
        this.linearLayout2             = linearLayout2;
        this.linearLayout5             = linearLayout5;
        this.mainNoFilesText           = mainNoFilesText;
        this.startDateTextview         = startDateTextview;
        this.statisticAcceptLayout     = statisticAcceptLayout;
        this.statisticContent          = statisticContent;
        this.statisticRejectLayout     = statisticRejectLayout;
        this.statisticsAcceptedText    = statisticsAcceptedText;
        this.statisticsBlueBox         = statisticsBlueBox;
        this.statisticsBottomBar       = statisticsBottomBar;
        this.statisticsEndDateButton   = statisticsEndDateButton;
        this.statisticsInspectedText   = statisticsInspectedText;
        this.statisticsNotCheckedText  = statisticsNotCheckedText;
        this.statisticsPieHolder       = statisticsPieHolder;
        this.statisticsRejectedText    = statisticsRejectedText;
        this.statisticsStartDateButton = statisticsStartDateButton;
        this.statisticsTotalText       = statisticsTotalText;
        this.textView5                 = textView5;
        this.view1                     = view1;
    }

    /**
     * Narrows the View return type of the ViewBinding interface to LinearLayout, so callers get
     * the layout root without casting.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false, so the view is built without layout params from a parent and
     * is not attached; the caller must add getRoot() to a container itself.
     */
    @NonNull
    public static StatisticsWindowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StatisticsWindowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToRoot false, even when attaching, because LayoutInflater
        // returns the parent rather than the new root when asked to attach; passing parent still
        // lets the root's layout params be generated from that parent.
        View root = inflater.inflate(R.layout.statistics_window, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is then called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // From here on, the inflated and bound paths are identical.
        return bind(root);
    }

    @NonNull
    public static StatisticsWindowBinding bind(@NonNull View rootView) {
        // findViewById searches rootView and all its descendants and returns the first match. Its
        // generic result is cast on assignment, so a view with the right id but another class
        // would raise ClassCastException here instead of returning null. Checks run in this fixed
        // order, and the first absent id stops the method, so later ids are never reported.
        LinearLayout LinearLayout03 = rootView.findViewById(R.id.LinearLayout03);
        if (LinearLayout03 == null) { throw missing("LinearLayout03"); }

        LinearLayout LinearLayout04 = rootView.findViewById(R.id.LinearLayout04);
        if (LinearLayout04 == null) { throw missing("LinearLayout04"); }

        TextView TextView01 = rootView.findViewById(R.id.TextView01);
        if (TextView01 == null) { throw missing("TextView01"); }

        TextView TextView03 = rootView.findViewById(R.id.TextView03);
        if (TextView03 == null) { throw missing("TextView03"); }

        TextView TextView04 = rootView.findViewById(R.id.TextView04);
        if (TextView04 == null) { throw missing("TextView04"); }

        TextView TextView06 = rootView.findViewById(R.id.TextView06);
        if (TextView06 == null) { throw missing("TextView06"); }

        View View01 = rootView.findViewById(R.id.View01);
        if (View01 == null) { throw missing("View01"); }

        View View02 = rootView.findViewById(R.id.View02);
        if (View02 == null) { throw missing("View02"); }

        View View03 = rootView.findViewById(R.id.View03);
        if (View03 == null) { throw missing("View03"); }

        LinearLayout linearLayout2 = rootView.findViewById(R.id.linearLayout2);
        if (linearLayout2 == null) { throw missing("linearLayout2"); }

        LinearLayout linearLayout5 = rootView.findViewById(R.id.linearLayout5);
        if (linearLayout5 == null) { throw missing("linearLayout5"); }

        // The id main_noFilesText is looked up here, but a failure reports "mainNoFilesText".
        TextView mainNoFilesText = rootView.findViewById(R.id.main_noFilesText);
        if (mainNoFilesText == null) { throw missing("mainNoFilesText"); }

        TextView startDateTextview = rootView.findViewById(R.id.start_date_textview);
        if (startDateTextview == null) { throw missing("startDateTextview"); }

        LinearLayout statisticAcceptLayout = rootView.findViewById(R.id.statistic_accept_layout);
        if (statisticAcceptLayout == null) { throw missing("statisticAcceptLayout"); }

        LinearLayout statisticContent      = rootView.findViewById(R.id.statistic_content);
        if (statisticContent == null)      { throw missing("statisticContent"); }

        LinearLayout statisticRejectLayout = rootView.findViewById(R.id.statistic_reject_layout);
        if (statisticRejectLayout == null) { throw missing("statisticRejectLayout"); }

        TextView statisticsAcceptedText = rootView.findViewById(R.id.statistics_acceptedText);
        if (statisticsAcceptedText == null) { throw missing("statisticsAcceptedText"); }

        View statisticsBlueBox = rootView.findViewById(R.id.statistics_blue_box);
        if (statisticsBlueBox == null) { throw missing("statisticsBlueBox"); }

        LinearLayout statisticsBottomBar = rootView.findViewById(R.id.statistics_bottom_bar);
        if (statisticsBottomBar == null) { throw missing("statisticsBottomBar"); }

        Button statisticsEndDateButton = rootView.findViewById(R.id.statistics_endDateButton);
        if (statisticsEndDateButton == null) { throw missing("statisticsEndDateButton"); }

        TextView statisticsInspectedText = rootView.findViewById(R.id.statistics_inspectedText);
        if (statisticsInspectedText == null) { throw missing("statisticsInspectedText"); }

        TextView statisticsNotCheckedText = rootView.findViewById(R.id.statistics_notCheckedText);
        if (statisticsNotCheckedText == null) { throw missing("statisticsNotCheckedText"); }

        // Pie chart container
        LinearLayout statisticsPieHolder = rootView.findViewById(R.id.statistics_pieHolder);
        if (statisticsPieHolder == null) { throw missing("statisticsPieHolder"); }

        TextView statisticsRejectedText = rootView.findViewById(R.id.statistics_rejectedText);
        if (statisticsRejectedText == null) { throw missing("statisticsRejectedText"); }

        Button statisticsStartDateButton = rootView.findViewById(R.id.statistics_startDateButton);
        if (statisticsStartDateButton == null) { throw missing("statisticsStartDateButton"); }

        TextView statisticsTotalText = rootView.findViewById(R.id.statistics_totalText);
        if (statisticsTotalText == null) { throw missing("statisticsTotalText"); }

        TextView textView5 = rootView.findViewById(R.id.textView5);
        if (textView5 == null) { throw missing("textView5"); }

        View view1 = rootView.findViewById(R.id.view1);
        if (view1 == null) { throw missing("view1"); }

        // The root cast happens only after all 28 lookups pass. Giving bind a view whose top is
        // not a LinearLayout fails here with ClassCastException, not with a missing-view message.
        return new StatisticsWindowBinding(
                (LinearLayout) rootView,
                LinearLayout03, LinearLayout04,
                TextView01, TextView03, TextView04, TextView06,
                View01, View02, View03,
                linearLayout2, linearLayout5,
                mainNoFilesText, startDateTextview,
                statisticAcceptLayout, statisticContent, statisticRejectLayout,
                statisticsAcceptedText, statisticsBlueBox, statisticsBottomBar,
                statisticsEndDateButton, statisticsInspectedText, statisticsNotCheckedText,
                statisticsPieHolder, statisticsRejectedText, statisticsStartDateButton,
                statisticsTotalText, textView5,
                view1);
    }

    /**
     * Builds the exception without throwing it, so each call site writes throw missing(...) and
     * the compiler sees the branch end. For example, missing("view1") carries the message "Missing
     * required view with ID: view1".
     */
    @NonNull
    private static NullPointerException missing(String name) {
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
