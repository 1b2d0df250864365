/*
 * Drives the floor drawing through Robolectric with native graphics. Each test walks Form2 in
 * drawing mode from the customer to the building and on to its floor until it starts DrawTestForm,
 * then builds that activity from the captured intent. Rooms are tapped by sending touch events at
 * the centre of each room's path. The drawing's results go back to the same Form2 through
 * receiveResult, so the form2 and drawIntent fields that openDrawing sets connect both sides of a
 * test. Room colours and state are read from the shared MyApp's customer file, on floor 20.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import dkh.classes.LevelProp;
import dkh.classes.MyApp;
import dkh.drawing.FloorPlan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The floor drawing (DrawTestForm with FloorPlan), opened from Form2 on a floor of the customer file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTestFormTest {

    /**
     * A fresh folder per test, for altered copies of the demo files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The running application; its CustomerFile and currentLevel show what the drawing and Form2
     * changed.
     */
    private final MyApp global = (MyApp) RuntimeEnvironment.getApplication();

    /**
     * Set by openDrawing, so a test can hand the drawing's result back to the form that started
     * it.
     */
    private Form2 form2;
    private Intent drawIntent;

    @Test
    public void theFloorOpensAsADrawingWhereATapOpensTheRoom() throws Exception {
        DrawTestForm drawing = openDrawing(new File("src/main/assets/demo"));
        RoboMenu menu = new RoboMenu(form2);
        form2.onCreateOptionsMenu(menu);
        form2.onPrepareOptionsMenu(menu);
        // With the customer file present in drawing mode, the drawing menu item shows; Form2Test
        // checks that it hides without that file.
        assertTrue(menu.findItem(R.id.statistic_drawing).isVisible());
        // The default passed is true, so this passes only if the intent carries Warning as false.
        assertFalse(drawIntent.getBooleanExtra("Warning", true));

        drawing.findViewById(R.id.drawing_toggleLegend_button).performClick();
        // Lets the work the toggle posts run before the legend's adapter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView legend = drawing.findViewById(R.id.legend_list);
        assertEquals(5, legend.getAdapter().getCount());
        assertTrue(StartedApp.shows(drawing, "text: Skal inspiceres"));
        // Room 30 is still uninspected here; after it is accepted it turns green.
        assertEquals(Color.YELLOW, room(30).paint.getColor());

        tapRoom(drawing, 30);
        StartedApp.acceptRoom(drawing, StartedApp.started(drawing));
        assertEquals(30, global.currentLevel.ID);
        assertEquals(Color.GREEN, room(30).paint.getColor());

        // A drag pans the drawing; Back keeps the pan for the next opening of the floor.
        FloorPlan plan = drawing.findViewById(R.id.floorPlan1);
        float[] start = plan.GetMatrixPosition();
        long time = SystemClock.uptimeMillis();
        // A drag of 40 pixels right and 30 down.
        plan.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        plan.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 140, 130, 0));
        plan.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 140, 130, 0));
        drawing.onBackPressed();
        // Back ends the drawing with RESULT_OK; handed to Form2, it returns to the building, where
        // one of the three rooms now counts as done.
        assertEquals(Activity.RESULT_OK, shadowOf(drawing).getResultCode());
        shadowOf(form2).receiveResult(drawIntent, Activity.RESULT_OK, shadowOf(drawing).getResultIntent());
        StartedApp.until(() -> StartedApp.shows(form2, "title: Hovedbygning"));
        assertTrue(StartedApp.shows(form2, "text: ID: F-20 Udført: 1 / 3"));

        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        // The floor is opened again as a new DrawTestForm, and its start position must be the old
        // one moved by the drag.
        float[] reopened = ((FloorPlan) draw(StartedApp.started(form2)).findViewById(R.id.floorPlan1)).GetMatrixPosition();
        assertEquals(start[0] + 40, reopened[0], 0.01);
        assertEquals(start[1] + 30, reopened[1], 0.01);
    }

    @Test
    public void colourCodeChangedRoomsPropertiesAndBackToTheList() throws Exception {
        // A field layout lets a tap outside quality control open the room's properties.
        DrawTestForm drawing = openDrawing(StartedApp.demo(folder.newFolder(), "[Level]\nID = 10", "[Field Layout]\nTab = Generelt\n[Level]\nID = 10"));
        drawing.findViewById(R.id.drawing_changeColorCode_button).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 17 of the colour code chooser switches the drawing to the changed-rooms legend.
        shadowOf(chooser).clickOnItem(17);
        assertTrue(StartedApp.shows(drawing, "text: " + drawing.getString(R.string.changed_rooms)));
        // Room 31 is coloured as inspected in its properties, while room 30 stays white.
        assertEquals(FloorPlan.PROPERTY_INSPECTED_COLOR, room(31).paint.getColor());
        assertEquals(Color.WHITE, room(30).paint.getColor());

        tapRoom(drawing, 30);
        // With a field layout, the tap opens PropertiesForm for room 30 instead of the room's
        // inspection.
        Intent properties = StartedApp.started(drawing);
        assertEquals(PropertiesForm.class.getName(), properties.getComponent().getClassName());
        assertEquals(30, properties.getIntExtra("ID", 0));

        shadowOf(drawing).clickMenuItem(R.id.change_to_list);
        // Switching to the list ends the drawing with CHANGE_CODE, and Form2 then lists the
        // floor's rooms.
        assertEquals(DrawTestForm.CHANGE_CODE, shadowOf(drawing).getResultCode());
        shadowOf(form2).receiveResult(drawIntent, DrawTestForm.CHANGE_CODE, shadowOf(drawing).getResultIntent());
        StartedApp.until(() -> StartedApp.shows(form2, "text: Toilet"));
        assertTrue(StartedApp.shows(form2, "title: Stueetage"));
    }

    @Test
    public void endingTheInspectionInTheDrawingEndsTheOverview() throws Exception {
        DrawTestForm drawing = openDrawing(new File("src/main/assets/demo"));
        // Rooms 30 to 32 are every room on the floor, so accepting the last one brings up the done
        // question.
        for (int id = 30; id <= 32; id++) {
            tapRoom(drawing, id);
            StartedApp.acceptRoom(drawing, StartedApp.started(drawing));
        }
        StartedApp.answer(drawing, drawing.getString(R.string.done), DialogInterface.BUTTON_POSITIVE);
        StartedApp.until(drawing::isFinishing);
        assertEquals(Form2.ALL_DONE, shadowOf(drawing).getResultCode());

        // Form2 passes ALL_DONE on and finishes as well.
        shadowOf(form2).receiveResult(drawIntent, Form2.ALL_DONE, null);
        assertTrue(form2.isFinishing());
        assertEquals(Form2.ALL_DONE, shadowOf(form2).getResultCode());
    }

    /** Coordinates without a CoordsTextAnchor line give a room drawn without its label. */
    @Test
    public void aRoomWithoutATextAnchorIsDrawnAndOpens() throws Exception {
        File input = StartedApp.demo(folder.newFolder());
        Path cinfo = new File(input, "CustomerInfoDEMO.CINFO").toPath();
        // ISO-8859-1 maps each byte to one char, so the file is written back unchanged except for
        // the removed line.
        String text = new String(Files.readAllBytes(cinfo), StandardCharsets.ISO_8859_1);
        Files.write(cinfo, text.replace("CoordsTextAnchor = (500;150)\n", "").getBytes(StandardCharsets.ISO_8859_1));
        DrawTestForm drawing = openDrawing(input);
        tapRoom(drawing, 31);
        // Room 31, whose anchor line was removed, still opens InfoForm when tapped.
        assertEquals(InfoForm.class.getName(), StartedApp.started(drawing).getComponent().getClassName());
    }

    /** Form2 in drawing mode: the customer, then its floor, which opens DrawTestForm. */
    private DrawTestForm openDrawing(File input) throws Exception {
        // Overview mode 1 is drawing mode; each of the three taps on the first row goes one level
        // down, to the customer, then the building, then the floor.
        form2 = StartedApp.overview(input, 1).get();
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Demokunde"));
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        StartedApp.until(() -> StartedApp.shows(form2, "title: Hovedbygning"));
        StartedApp.tap(form2, R.id.overview_LevelPanel, 0);
        // The lambda stores the started intent in drawIntent, so waiting ends only once Form2 has
        // started an activity.
        StartedApp.until(() -> (drawIntent = StartedApp.started(form2)) != null);
        assertEquals(DrawTestForm.class.getName(), drawIntent.getComponent().getClassName());
        return draw(drawIntent);
    }

    private static DrawTestForm draw(Intent intent) {
        // setup and visible lay the view out; without that the plan would have zero width or
        // height, and Bitmap.createBitmap refuses a zero size.
        DrawTestForm drawing = Robolectric.buildActivity(DrawTestForm.class, intent).setup().visible().get();
        FloorPlan plan = drawing.findViewById(R.id.floorPlan1);
        Bitmap bitmap = Bitmap.createBitmap(plan.getWidth(), plan.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn once laid out: the first draw fits the plan to the view, the second scales it, the
        // third draws it scaled.
        for (int i = 0; i < 3; i++) {
            plan.draw(new Canvas(bitmap));
        }
        return drawing;
    }

    private LevelProp room(int id) {
        // Floor 20's rooms in the customer file; a missing ID fails the test.
        for (LevelProp room : global.CustomerFile.DrawList.get(20)) {
            if (room.ID == id) {
                return room;
            }
        }
        throw new AssertionError("no room " + id);
    }

    /** A finger down and up in the middle of the room as drawn. */
    private void tapRoom(DrawTestForm drawing, int id) throws InterruptedException {
        FloorPlan plan = drawing.findViewById(R.id.floorPlan1);
        RectF bounds = new RectF();
        room(id).path.computeBounds(bounds, true);
        long time = SystemClock.uptimeMillis();
        plan.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        plan.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
        // FloorPlan takes taps less than 300 ms apart (wall clock) as a double tap.
        Thread.sleep(310);
    }
}
