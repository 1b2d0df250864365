/*
 * Binds the seven views of the sync_window layout the same way: an inflate overload or a direct
 * bind call looks up each id under the root, throws a NullPointerException on the first one
 * absent, and only then builds an instance with every field non-null. The root is cast to
 * LinearLayout and returned unchanged by getRoot.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

/**
 * Binding for R.layout.sync_window
 * Contains views: sync_SyncButton, sync_last_sync, sync_last_sync_layout,
 *                 inspection_name_textview, scheme_name_textview, main_noFilesText, scrollView1
 */
public final class SyncWindowBinding implements ViewBinding {

    /**
     * This is the same object passed to bind, cast to LinearLayout; nothing else in this class
     * reads it besides getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button syncSyncButton;

    @NonNull
    public final TextView syncLastSync;

    @NonNull
    public final LinearLayout syncLastSyncLayout;

    @NonNull
    public final TextView inspectionNameTextview;

    @NonNull
    public final TextView schemeNameTextview;

    @NonNull
    public final TextView mainNoFilesText;

    /**
     * Typed as ScrollView, so its scroll methods can be used without a cast.
     */
    @NonNull
    public final ScrollView scrollView1;

    /**
     * Parameters are ordered differently from the lookups in bind, so the call there must be kept
     * in step with this list whenever a view is added or removed.
     */
    private SyncWindowBinding(
            @NonNull LinearLayout rootView,
            @NonNull Button syncSyncButton,
            @NonNull TextView syncLastSync,
            @NonNull LinearLayout syncLastSyncLayout,
            @NonNull TextView inspectionNameTextview,
            @NonNull TextView schemeNameTextview,
            @NonNull TextView mainNoFilesText,
            @NonNull ScrollView scrollView1) {
        this.rootView = rootView;
        this.syncSyncButton = syncSyncButton;
        this.syncLastSync = syncLastSync;
        this.syncLastSyncLayout = syncLastSyncLayout;
        this.inspectionNameTextview = inspectionNameTextview;
        this.schemeNameTextview = schemeNameTextview;
        this.mainNoFilesText = mainNoFilesText;
        this.scrollView1 = scrollView1;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SyncWindowBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the caller has to place getRoot() into a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SyncWindowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching, so the layout root rather than the parent comes back, then
        // attaches by hand; parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.sync_window, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SyncWindowBinding bind(@NonNull View rootView) {
        // Lookups run in alphabetical order of field name, not constructor order, so if both
        // scrollView1 and syncSyncButton were absent, the message would name scrollView1. A view
        // with a matching id but another class fails with ClassCastException at the assignment
        // instead.
        TextView inspectionNameTextview = rootView.findViewById(R.id.inspection_name_textview);
        if (inspectionNameTextview == null) {
            throw new NullPointerException("Missing required view with ID: inspectionNameTextview");
        }

        TextView mainNoFilesText = rootView.findViewById(R.id.main_noFilesText);
        if (mainNoFilesText == null) {
            throw new NullPointerException("Missing required view with ID: mainNoFilesText");
        }

        TextView schemeNameTextview = rootView.findViewById(R.id.scheme_name_textview);
        if (schemeNameTextview == null) {
            throw new NullPointerException("Missing required view with ID: schemeNameTextview");
        }

        ScrollView scrollView1 = rootView.findViewById(R.id.scrollView1);
        if (scrollView1 == null) {
            throw new NullPointerException("Missing required view with ID: scrollView1");
        }

        TextView syncLastSync = rootView.findViewById(R.id.sync_last_sync);
        if (syncLastSync == null) {
            throw new NullPointerException("Missing required view with ID: syncLastSync");
        }

        LinearLayout syncLastSyncLayout = rootView.findViewById(R.id.sync_last_sync_layout);
        if (syncLastSyncLayout == null) {
            throw new NullPointerException("Missing required view with ID: syncLastSyncLayout");
        }

        Button syncSyncButton = rootView.findViewById(R.id.sync_SyncButton);
        if (syncSyncButton == null) {
            throw new NullPointerException("Missing required view with ID: syncSyncButton");
        }

        // The cast runs only after all seven views are found; a root that is not a LinearLayout
        // fails here with ClassCastException.
        return new SyncWindowBinding((LinearLayout) rootView, syncSyncButton, syncLastSync,
                syncLastSyncLayout, inspectionNameTextview, schemeNameTextview,
                mainNoFilesText, scrollView1);
    }
}
