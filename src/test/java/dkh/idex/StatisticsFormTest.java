/*
 * Drives the demo data through Form2 down to a floor, accepts one room there, then opens
 * StatisticsForm from the menu. It checks the five counts the screen shows, first with the default
 * end date and then with an earlier one, and checks that a non-empty chart image was written.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import dkh.classes.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The statistics of the current level's rooms (StatisticsForm), opened by Form2's menu. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFormTest {

    @Test
    public void countsTheRoomsInspectedUpToTheEndDateAndSavesTheChart() throws Exception {
        // Opens the overview on the demo assets. Each tap on the first entry of the level panel
        // goes one level down, and until() waits for the new level's title before the next tap.
        Form2 form2 = StartedApp.overview(new File("src/main/assets/demo"), 0).get();
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Demokunde"));
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Hovedbygning"));
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Stueetage"));
        // Drops the activities started so far, so the only one pending afterwards comes from the
        // room tap below, which started(form2) then hands to acceptRoom.
        shadowOf(form2).clearNextStartedActivities();
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.acceptRoom(form2, StartedApp.started(form2));

        shadowOf(form2).clickMenuItem(R.id.statistic_statistic);
        // Robolectric does not launch started activities by itself, so the statistics screen is
        // built from the intent that the menu click started.
        StatisticsForm statistics = Robolectric.buildActivity(StatisticsForm.class, StartedApp.started(form2)).setup().get();
        // The floor has three rooms: the one just accepted counts as accepted and checked, and the
        // other two count as not checked.
        assertEquals("3 1 0 1 2", counts(statistics));

        // An end date before today leaves out the room inspected today.
        statistics.findViewById(R.id.statistics_endDateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is the first month, since DatePicker months count from zero, so this end date
        // lies before the day the room was accepted.
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive button posted to the main looper, so the texts are
        // recounted before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // With the accepted room outside the range, all three rooms count as not checked.
        assertEquals("3 0 0 0 3", counts(statistics));
        // File.length gives 0 for a missing file, so a positive length shows the chart was written
        // and is not empty.
        File chart = new File(((MyApp) RuntimeEnvironment.getApplication()).getFilelocation().getSystemFilesFolder(), "Statistics.png");
        assertTrue(chart.length() > 0);
    }

    /** Total, accepted, rejected, checked and not checked as the screen shows them. */
    private static String counts(StatisticsForm form) {
        StringBuilder counts = new StringBuilder();
        for (int id : new int[]{R.id.statistics_totalText, R.id.statistics_acceptedText, R.id.statistics_rejectedText,
                R.id.statistics_inspectedText, R.id.statistics_notCheckedText}) {
            // The separator is added only after the first value, so the result is the five values
            // joined by single spaces.
            counts.append(counts.length() > 0 ? " " : "").append(((TextView) form.findViewById(id)).getText());
        }
        return counts.toString();
    }
}
