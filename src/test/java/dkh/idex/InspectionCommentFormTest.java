/*
 * Checks that the inspection's own remark goes both ways. A demo copy with a Comment line makes
 * Form2 show the remark menu item. The item starts InspectionCommentForm for the inspection's
 * unique ID, which shows the stored text with CommentForm.newline in place of the file's marker,
 * and Back saves the edited text into level_dbm.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import dkh.classes.MyApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The inspection's own remark (InspectionCommentForm), opened by Form2's menu item. */
@RunWith(RobolectricTestRunner.class)
public class InspectionCommentFormTest {

    /**
     * Holds the edited demo copy for the one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theCommentOfTheFileIsShownAndSavedOnBack() throws Exception {
        // In the file a line break is written as \*\.
        Form2 form2 = StartedApp.overview(StartedApp.demo(folder.newFolder(),
                "StartDate = 01-01-2024 08:00:00\n", "StartDate = 01-01-2024 08:00:00\nComment = Nøgle hos vicevært\\*\\.Alarm 1234\n"), 0).get();
        // The inspection uses comments (its file has a Comment line), so the menu offers the remark.
        StartedApp.settle();
        // The remark item is visible only because the file has a Comment line.
        assertTrue(((Toolbar) form2.findViewById(R.id.overview_toolbar)).getMenu().findItem(R.id.statistic_comment).isVisible());
        Shadows.shadowOf(form2).clickMenuItem(R.id.statistic_comment);
        Intent intent = StartedApp.started(form2);
        // The form learns which inspection to edit from this extra.
        assertEquals("Insp2#DEMO", intent.getStringExtra("InspectionUniqueID"));

        InspectionCommentForm form = Robolectric.buildActivity(InspectionCommentForm.class, intent).setup().get();
        TextView text = form.findViewById(R.id.comment_CommentsTextBox);
        // The stored "\*\." marker is shown as CommentForm.newline, splitting the text into two
        // lines.
        assertEquals("Nøgle hos vicevært" + CommentForm.newline + "Alarm 1234", text.getText().toString());

        text.setText("Nøglen er afleveret" + CommentForm.newline + "OK");
        form.onBackPressed();
        MyApp global = (MyApp) RuntimeEnvironment.getApplication();
        // On saving, each CommentForm.newline turns back into "\*\." in the stored comment.
        assertEquals("Nøglen er afleveret\\*\\.OK", global.level_dbm.getInspectionComment("Insp2#DEMO"));
    }
}
