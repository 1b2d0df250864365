package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dkh.classes.MyApp;
import dkh.views.fragments.TwoLineListDialogFragment;

/**
 * Reaches a room the way the program does: MainActivity's start wizard (customer, scheme,
 * inspection) loads the inspection file into the database and the customer file and starts Form2;
 * tapping the rows there (customer, building, floor, room) loads the floor from the customer file,
 * makes the room MyApp.currentLevel and starts InfoForm for request 1. Module forms are started
 * from the intents their caller sends and their results fed back as the callee set them.
 */
final class Rooms {

    static final File DEMO = new File("src/main/assets/demo");
    /**
     * Test data: an inspection of the demo customer's room 30 (customer 10, building 15, floor 20)
     * with every module on: reject limits, hygiene, one additional requirement, two NIR profiles,
     * properties and a field layout.
     */
    static final File ALL_MODULES = new File("src/test/resources/room");

    private static final Map<Activity, Intent> STARTED = new HashMap<>();

    private Rooms() {
    }

    static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** The inspection files of input (with the demo customer file), loaded as MainActivity loads them. */
    static Intent load(File input) throws Exception {
        // FileProvider keeps the roots it resolved in a static cache; each test has a new files
        // folder, as a new device would.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        for (String name : new String[]{"CustomerInfoDEMO.CINFO", "CustomerInfoDEMO.CINFOX"}) {
            File folder = new File(app().getFilelocation().getCustomerFilesFolder());
            folder.mkdirs();
            Files.copy(new File(DEMO, name).toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MainActivity main = StartedApp.start(input);
        for (int step = 0; step < 3; step++) {
            main.findViewById(R.id.chosenButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent[] form2 = new Intent[1];
        until(() -> (form2[0] = shadowOf(main).getNextStartedActivity()) != null && form2[0].getComponent() != null);
        assertEquals(Form2.class.getName(), form2[0].getComponent().getClassName());
        return form2[0];
    }

    /**
     * Loads input and, in the overview the loading started (Form2), taps the rows of the given
     * levels down to the room: the room's row opens its InfoForm.
     */
    static InfoForm open(File input, int... levelIds) throws Exception {
        Form2 form2 = Robolectric.buildActivity(Form2.class, load(input)).setup().get();
        for (int id : levelIds) {
            until(() -> row(form2, id) >= 0);
            ListView list = form2.findViewById(R.id.overview_LevelPanel);
            int row = row(form2, id);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, id);
        }
        StartedApp.settle();
        return next(form2, InfoForm.class);
    }

    private static int row(Form2 form2, int id) {
        ListView list = form2.findViewById(R.id.overview_LevelPanel);
        for (int row = 0; row < list.getCount(); row++) {
            if (list.getItemIdAtPosition(row) == id) {
                return row;
            }
        }
        return -1;
    }

    /** Lets the main looper and the app's threads run until the condition holds (10 s at most). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The activity the caller started last, created from the intent it sent. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(caller).getNextStartedActivity(); // permission requests
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, intent).setup().get();
        STARTED.put(child, intent);
        return child;
    }

    /** The finished child's result, delivered to its caller. */
    static void result(Activity caller, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(STARTED.remove(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Runs the service the app started last, as Android would. */
    static <T extends Service> void runService(Class<T> type) throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        StartedApp.settle();
    }

    /** Answers the number picker a long press opened (tag "NumberPickerDialogFragment") with value. */
    static void pick(AppCompatActivity activity, int value) throws InterruptedException {
        StartedApp.settle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NumberPickerDialogFragment");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPickerDialog_numberPicker)).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartedApp.settle();
    }

    /** Taps the row at position in the list dialog (TwoLineListDialogFragment) the activity shows. */
    static void choose(AppCompatActivity activity, int position) throws InterruptedException {
        StartedApp.settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TwoLineListDialogFragment) {
                ListView list = ((DialogFragment) fragment).getDialog().findViewById(R.id.configurableContent_listView);
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            }
        }
        StartedApp.settle();
    }

    /** The inspection file as it stands in the app's FTP folder. */
    static String datFile(String inspectionUniqueID) throws Exception {
        File file = new File(app().getFilelocation().getFTPFolder(), inspectionUniqueID + ".dat");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
