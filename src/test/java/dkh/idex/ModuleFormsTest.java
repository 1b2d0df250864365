/*
 * Drives each module form that InfoForm opens for a room under Robolectric and checks what the
 * program keeps from it. Each test opens the room, clicks a module button, acts on the child
 * screen, leaves it with Back, and hands its result to the parent with returnResult, one level at
 * a time. The outcome is read either from InfoForm's flags and the app's current level, or, after
 * InspectionWriteService has run, from the room's written .dat text. The service runs only after
 * every result has been handed back, so the file reflects the whole walk through the forms.
 */
package dkh.idex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import dkh.classes.nir.NIRInputOrder;
import dkh.database.InspectionWriteService;
import dkh.views.activities.NIRActivity;
import dkh.views.fragments.TwoLineListDialogFragment;

/** The module forms InfoForm opens for a room, each fed back as the program does. */
@RunWith(RobolectricTestRunner.class)
public class ModuleFormsTest {

    /**
     * Gives a test its own directory, removed after the test; only the NIR test that strips the
     * room file uses it, so the shared ALL_MODULES input is not altered.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Hygiene counts come back under the lower-case keys; a count on a type-3 object rejects. */
    @Test
    public void hygieneCountsComeBackAndRejectTheRoom() throws Exception {
        // The last of the four numbers, 30, is the room ID that reappears as ID = 30 in every
        // written section asserted below and in the getNirValues calls.
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        info.findViewById(R.id.info_HygieneButton).performClick();
        HygieneForm hygiene = StartedApp.next(info, HygieneForm.class);
        // Two plain clicks on the same count button are expected to come back as the 2 in the
        // second field of Hygienic_Bedside.
        hygiene.findViewById(R.id.hygiene_H1ST).performClick();
        hygiene.findViewById(R.id.hygiene_H1ST).performClick();
        // Back finishes HygieneForm with its result; returnResult then passes that result to
        // InfoForm, because the test delivers results between activities explicitly.
        hygiene.onBackPressed();
        StartedApp.returnResult(info, hygiene);
        info.onBackPressed();

        // The service runs before the file is read, so the assertion sees what the service wrote;
        // the whole file is the failure message, so a mismatch shows the written text.
        StartedApp.runService(InspectionWriteService.class);
        String dat = StartedApp.datFile("Insp3#ROOM");
        assertTrue(dat, dat.contains("[RoomData Hygienic]\nID = 30\nInspected = 1\nRejected = 1\n"
                + "Hygienic_PatientLight = 0,0,0,0,0\nHygienic_Bedside = 0,2,0,0,0\n"));
    }

    /** A long press on a hygiene count opens the number picker and does not also count on release. */
    @Test
    public void hygieneLongPressOpensThePickerWithoutCounting() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        info.findViewById(R.id.info_HygieneButton).performClick();
        HygieneForm hygiene = StartedApp.next(info, HygieneForm.class);
        Button count = hygiene.findViewById(R.id.hygiene_H1ST);
        String before = count.getText().toString();
        // Down and up share the same down time; the up event's time is taken after the clock has
        // moved on one second, well past Android's long-press timeout.
        long time = SystemClock.uptimeMillis();
        count.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the paused main looper by one second runs the long-press callback that the
        // down event posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        count.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs whatever the release posted, so a count added on release would already show in the
        // comparison below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, count.getText().toString());
        // Picks 3 in the picker the long press opened; the button then shows 3, the picked value,
        // not an increment of the old text.
        StartedApp.pick(hygiene, 3);
        assertEquals("3", count.getText().toString());
    }

    /** The list opens one requirement; an answer outside its acceptance range rejects. */
    @Test
    public void additionalRequirementAnswerComesBackThroughTheList() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        info.findViewById(R.id.info_AdditionalButton).performClick();
        AddReqChooseForm choose = StartedApp.next(info, AddReqChooseForm.class);
        ListView list = choose.findViewById(R.id.addreqchoose_AddReqPanel);
        // performItemClick needs a row view; getView(0, null, list) builds the first row, so the
        // first requirement is chosen without the list being laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AddReqForm answer = StartedApp.next(choose, AddReqForm.class);
        // The answer field is found by position: the panel's second child is a row whose first
        // child is the EditText, so a change in that layout order breaks this lookup.
        LinearLayout panel = answer.findViewById(R.id.addreq_QuestionPanel);
        ((EditText) ((LinearLayout) panel.getChildAt(1)).getChildAt(0)).setText("30");
        answer.findViewById(R.id.add_req_acceptbutton).performClick();
        // The answer travels up in two hops, AddReqForm to the chooser, then, after Back, the
        // chooser to InfoForm; skipping either hop leaves InfoForm without it.
        StartedApp.returnResult(choose, answer);
        choose.onBackPressed();
        StartedApp.returnResult(info, choose);
        info.onBackPressed();

        // The rejection is checked on InfoForm itself before anything is written.
        assertTrue(info.AdditionalRejected);
        StartedApp.runService(InspectionWriteService.class);
        // The requirement line holds five quoted fields separated by semicolons; the typed 30 is
        // stored in the third as 30.0.
        String dat = StartedApp.datFile("Insp3#ROOM");
        assertTrue(dat, dat.contains("[RoomData Additional Requirements]\nID = 30\nInspected = 1\nRejected = 1\n"
                + "Additional Requirement 1 = \"0\";\"1\";\"30.0\";\"0\";\"\"\n"));
    }

    /** A sample awaiting its result lets the room pass though another module rejects it. */
    @Test
    public void pendingSampleOverridesARejection() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        info.findViewById(R.id.info_HygieneButton).performClick();
        HygieneForm hygiene = StartedApp.next(info, HygieneForm.class);
        // One click on H0AT is enough for hygiene to reject, as the HygieneRejected assertion
        // below confirms.
        hygiene.findViewById(R.id.hygiene_H0AT).performClick();
        hygiene.onBackPressed();
        StartedApp.returnResult(info, hygiene);
        info.findViewById(R.id.info_AdditionalButton).performClick();
        AddReqChooseForm choose = StartedApp.next(info, AddReqChooseForm.class);
        ListView list = choose.findViewById(R.id.addreqchoose_AddReqPanel);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AddReqForm answer = StartedApp.next(choose, AddReqForm.class);
        // Generating a sample fills addreq_SampleTextBox with a lot text, read next so the written
        // requirement line can be matched against it.
        answer.findViewById(R.id.addreq_GenerateSampleButton).performClick();
        String lot = ((EditText) answer.findViewById(R.id.addreq_SampleTextBox)).getText().toString();
        answer.findViewById(R.id.add_req_acceptbutton).performClick();
        StartedApp.returnResult(choose, answer);
        choose.onBackPressed();
        StartedApp.returnResult(info, choose);
        // Accept-all on InfoForm's menu takes the place of Back here.
        shadowOf(info).clickMenuItem(R.id.info_acceptAll);

        // Hygiene still counts as rejected; the pending sample shows instead on the level's
        // AwaitingResult flag and on the written ControlStatus.
        assertTrue(info.HygieneRejected);
        assertTrue(StartedApp.app().currentLevel.AwaitingResult);
        StartedApp.runService(InspectionWriteService.class);
        String dat = StartedApp.datFile("Insp3#ROOM");
        assertTrue(dat, dat.contains("ControlStatus = 1\n"));
        // Compared with the out-of-range answer, which wrote "0";"1";"30.0";"0";"", this line has
        // 2 in the second field, 0.0 as value, 1 in the fourth and the lot in the fifth.
        assertTrue(dat, dat.contains("Additional Requirement 1 = \"0\";\"2\";\"0.0\";\"1\";\"" + lot + "\"\n"));
    }

    /** NIR counts per risk point and impurity (profile chosen on opening); past the limit rejects. */
    @Test
    public void nirCountsPastTheProfileLimitReject() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        info.findViewById(R.id.info_NIRButton).performClick();
        // Index 0 is the first entry of the profile list shown on opening; it is written as
        // InspectedProfile = 1.
        StartedApp.choose(info, 0);
        NIRActivity nir = StartedApp.next(info, NIRActivity.class);
        RecyclerView rows = nir.findViewById(R.id.nirActivity_nirRows_recyclerView);
        // Three clicks on column 0 of the first visible row become the 3 in the first field of the
        // first Primary line.
        for (int i = 0; i < 3; i++) {
            rows.getChildAt(0).findViewById(R.id.nir_column0).performClick();
        }
        nir.onBackPressed();
        StartedApp.returnResult(info, nir);
        info.onBackPressed();

        assertTrue(info.NIRRejected);
        StartedApp.runService(InspectionWriteService.class);
        String dat = StartedApp.datFile("Insp3#ROOM");
        assertTrue(dat, dat.contains("[RoomData NIR]\nID = 30\nInspected = 1\nRejected = 1\nInspectedProfile = 1\n"));
        // Primary lines are one per row with five counts each; the second row was never touched
        // and stays all zero.
        assertTrue(dat, dat.contains("[RoomData NIR Input]\nID = 30\nPrimary = 3;0;0;0;0\nPrimary = 0;0;0;0;0\n"));
    }

    /** A room whose file holds no NIR input rows gets zero rows; a count entered is written back. */
    @Test
    public void nirRoomWithoutInputRowsTakesACount() throws Exception {
        // The room file is copied into a fresh folder with each NIR Input section removed: the
        // pattern takes the header and everything up to the next '['. ISO-8859-1 maps each byte to
        // one char and back, so the rest of the file is copied byte for byte.
        File input = folder.newFolder();
        String dat = new String(Files.readAllBytes(new File(StartedApp.ALL_MODULES, "Insp3#ROOM.dat").toPath()),
                StandardCharsets.ISO_8859_1);
        Files.write(new File(input, "Insp3#ROOM.dat").toPath(),
                dat.replaceAll("\\[RoomData NIR Input\\][^\\[]*", "").getBytes(StandardCharsets.ISO_8859_1));
        // The room is opened from the stripped copy instead of ALL_MODULES.
        InfoForm info = StartedApp.room(input, 10, 15, 20, 30);
        info.findViewById(R.id.info_NIRButton).performClick();
        StartedApp.choose(info, 0);
        NIRActivity nir = StartedApp.next(info, NIRActivity.class);
        RecyclerView rows = nir.findViewById(R.id.nirActivity_nirRows_recyclerView);
        // One click in column 1 of the second row; with no stored rows both rows start at zero.
        rows.getChildAt(1).findViewById(R.id.nir_column1).performClick();
        nir.onBackPressed();
        StartedApp.returnResult(info, nir);
        info.onBackPressed();

        StartedApp.runService(InspectionWriteService.class);
        String written = StartedApp.datFile("Insp3#ROOM");
        // The section is followed directly by [End] and holds exactly two rows, the first still
        // zero and the second with 1 in its second field.
        assertTrue(written, written.contains("[RoomData NIR Input]\nID = 30\nPrimary = 0;0;0;0;0\nPrimary = 0;1;0;0;0\n[End]"));
    }

    /** Switching profile records the other profile's counts; reset sets them back to zero. */
    @Test
    public void nirProfileSwitchAndReset() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        info.findViewById(R.id.info_NIRButton).performClick();
        StartedApp.choose(info, 0);
        NIRActivity nir = StartedApp.next(info, NIRActivity.class);
        // Switch opens the profile list; choose(nir, 1) picks the second entry, the positive
        // button confirms the dialog that follows, and settle lets the switch finish before rows
        // are read.
        shadowOf(nir).clickMenuItem(R.id.nir_activity_menu_switch);
        StartedApp.choose(nir, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartedApp.settle();
        RecyclerView rows = nir.findViewById(R.id.nirActivity_nirRows_recyclerView);
        rows.getChildAt(0).findViewById(R.id.nir_column0).performClick();
        // Read from the level database right after the click and before reset; get(0) is the first
        // row's five counts, expected as {1,0,0,0,0}.
        int[] counted = StartedApp.app().level_dbm.getNirValues(30, "Insp3#ROOM", NIRInputOrder.Secondary).get(0);
        shadowOf(nir).clickMenuItem(R.id.nir_activity_menu_reset);
        nir.onBackPressed();
        StartedApp.returnResult(info, nir);

        assertArrayEquals(new int[]{1, 0, 0, 0, 0}, counted);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0},
                StartedApp.app().level_dbm.getNirValues(30, "Insp3#ROOM", NIRInputOrder.Secondary).get(0));
        // The stored profile is Secondary, matching list index 1.
        assertEquals(NIRInputOrder.Secondary,
                StartedApp.app().level_dbm.getRoomDataNIR(30, "Insp3#ROOM").getInspectedProfileEnum());
        // The result still reports a change although reset brought every count back to zero.
        assertTrue(shadowOf(nir).getResultIntent().getBooleanExtra(NIRActivity.NIR_HAS_CHANGED, false));
    }

    /** The profile list closes when the screen is recreated (turned), as its rows and handler are lost. */
    @Test
    public void nirProfileListClosesWhenTheScreenIsRecreated() throws Exception {
        InfoForm info = StartedApp.room(StartedApp.ALL_MODULES, 10, 15, 20, 30);
        info.findViewById(R.id.info_NIRButton).performClick();
        StartedApp.choose(info, 0);
        // Built through ActivityController rather than next so the test can recreate it;
        // started(info) supplies the intent InfoForm started.
        ActivityController<NIRActivity> nir = Robolectric.buildActivity(NIRActivity.class, StartedApp.started(info)).setup();
        shadowOf(nir.get()).clickMenuItem(R.id.nir_activity_menu_switch);
        StartedApp.settle();
        // Destroys and rebuilds the activity as a configuration change does, while the profile
        // list is open.
        nir.recreate();
        StartedApp.settle();

        // nir.get() is the rebuilt instance; no TwoLineListDialogFragment may remain among its
        // fragments.
        for (Fragment fragment : nir.get().getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof TwoLineListDialogFragment);
        }
    }

    /** A standard text from SystemFiles/dkh-standardtekst.txt is added to the room's remark. */
    @Test
    public void standardTextGoesIntoTheRemark() throws Exception {
        // Uses the demo assets, so the room's written file is Insp2#DEMO rather than Insp3#ROOM.
        InfoForm info = StartedApp.room(new File("src/main/assets/demo"), 10, 15, 20, 30);
        // The text file is written after the room opens but before CommentForm opens; mkdirs
        // creates SystemFiles if it is absent, and ISO-8859-1 stores ø and å as one byte each.
        File texts = new File(StartedApp.app().getFilelocation().getSystemFilesFolder(), "dkh-standardtekst.txt");
        texts.getParentFile().mkdirs();
        Files.write(texts.toPath(), "Støv på lister\nVindue ikke pudset\n".getBytes(StandardCharsets.ISO_8859_1));
        // Android reports a spinner's selection on layout, once; Robolectric's stand-in reports
        // each setSelection at once, which CommentForm's listener (it selects the prompt again)
        // would turn into endless recursion.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            info.findViewById(R.id.info_CommentButton).performClick();
            CommentForm comment = StartedApp.next(info, CommentForm.class);
            ((Spinner) comment.findViewById(R.id.comment_Spinner)).setSelection(1);
            // Position 1 chose the first line of the text file, as the assertion on the comment
            // shows; settle lets the real selection be reported on layout.
            StartedApp.settle();
            comment.onBackPressed();
            StartedApp.returnResult(info, comment);
        } finally {
            // Cleared in finally so the property can't carry over to later tests in the same JVM
            // when a step throws.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        info.onBackPressed();

        StartedApp.runService(InspectionWriteService.class);
        String dat = StartedApp.datFile("Insp2#DEMO");
        // The doubled backslashes in the Java string stand for single ones, so the file holds the
        // text followed by \*\. on the Comment line.
        assertTrue(dat, dat.contains("Comment = Støv på lister\\*\\.\n"));
    }
}
