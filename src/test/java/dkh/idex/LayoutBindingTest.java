/*
 * Inflates every layout through its generated view-binding class under Robolectric and collects
 * every failure instead of stopping at the first. A plain AppCompatActivity supplies the
 * LayoutInflater. Its fragment factory replaces each fragment that a layout names with
 * EmptyFragment, so those layouts inflate without their own activities.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each name in BINDINGS must match a class in dkh.idex.databinding once "Binding" is appended.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

    // The 48 checked-in binding classes, one per layout, each called through its inflate method.
    private static final String[] BINDINGS = {"ActiveLoginsRow", "ActivityAdvancedSyncForm",
            "ActivityManageLogins", "ActivityMigration", "ActivityNir", "AdapterFtpAccountItem",
            "AdapterNirRow", "AdapterStepperItem", "AdapterTwoLineItem", "Addreq", "AddreqRow",
            "Addreqchoose", "AdvancedSyncWindow", "Comment", "ConfigurableDialogListContent",
            "CustomServerSyncBar", "CustomShortcutBar", "CustomStepperView", "DialogAddLogin",
            "DialogNumberpicker", "DialogSynchronization", "DrawingTest", "EmptyRow",
            "FragmentSftpsettings", "FtpWindow", "HelpWindow", "Hygiene2", "ImageSyncFragment", "Info",
            "InspectionChangeRow", "InspectionChangeWindow", "InspectionSelectItem", "Insta3",
            "LabeledTextViewLayout", "LegendRow", "Main", "MainListItem", "MainToolbar", "Overview",
            "ParameterWindow", "PhotoGallery", "PhotoView", "RecoverRow", "RecoverView", "Row",
            "SpinnerRow", "StatisticsWindow", "SyncWindow"};

    /** Stands in for the fragments that layouts host: those want their own activities. */
    public static class EmptyFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A bare View is enough, because the test only checks that the hosting layout inflates
            // and binds.
            return new View(inflater.getContext());
        }
    }

    @Test
    public void everyLayoutInflatesAndBindsThroughItsBindingClass() {
        // A real activity gives the inflater an AppCompat context.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The factory ignores className, so every fragment tag in any layout becomes an
        // EmptyFragment.
        activity.getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                return new EmptyFragment();
            }
        });
        LayoutInflater inflater = activity.getLayoutInflater();

        List<String> failed = new ArrayList<>();
        for (String name : BINDINGS) {
            try {
                // For example, "Main" loads dkh.idex.databinding.MainBinding.
                Class<?> binding = Class.forName("dkh.idex.databinding." + name + "Binding");
                // The static inflate(LayoutInflater) method is invoked by reflection with a null
                // receiver.
                ViewBinding bound = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class)
                        .invoke(null, inflater);
                if (bound.getRoot() == null) failed.add(name + ": no root");
            } catch (Throwable e) {
                // Reflection wraps an inflation error in InvocationTargetException, so the loop
                // follows causes to the innermost one and reports the real error.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(name + ": " + cause);
            }
        }
        // Comparing with an empty list puts the names of all failed layouts in the failure message
        // at once.
        assertEquals("layouts that do not inflate and bind", new ArrayList<String>(), failed);
    }
}
