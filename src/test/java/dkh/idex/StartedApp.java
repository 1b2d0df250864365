package dkh.idex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dkh.classes.MyApp;
import dkh.utilities.IFileLocation;
import dkh.views.fragments.TwoLineListDialogFragment;

/**
 * The host's part of starting the app, as Android does it: Robolectric creates the application
 * (dkh.classes.MyApp, from the manifest) and this puts the given files where the app finds them,
 * starts the launcher activity MainActivity, lets the main looper run and reads the screen.
 */
final class StartedApp {

    private StartedApp() {
    }

    /** Copies inspection files (*.dat) into InspectionFiles/FTP and customer files into CustomerFiles. */
    static void seed(File input) throws IOException {
        File[] files = input == null ? null : input.listFiles();
        if (files == null) {
            return;
        }
        IFileLocation location = ((MyApp) RuntimeEnvironment.getApplication()).getFilelocation();
        for (File file : files) {
            String name = file.getName();
            String upper = name.toUpperCase();
            File folder = upper.endsWith(".DAT") ? new File(location.getFTPFolder())
                    : upper.endsWith(".CINFO") || upper.endsWith(".CINFOX") ? new File(location.getCustomerFilesFolder())
                    : null;
            if (folder != null) {
                folder.mkdirs();
                Files.copy(file.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static MainActivity start(File input) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        seed(input);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the app's background work has posted its results. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes the demo inspection file, with one piece of text replaced, into InspectionFiles/FTP. */
    static File demoVariant(String name, String text, String replacement) throws IOException {
        File demo = new File("src/main/assets/demo/Insp2#DEMO.dat");
        String content = new String(Files.readAllBytes(demo.toPath()), StandardCharsets.ISO_8859_1);
        File file = new File(((MyApp) RuntimeEnvironment.getApplication()).getFilelocation().getFTPFolder(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.replace(text, replacement).getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the app's dialog fragment shown under this title. */
    static void answer(FragmentActivity activity, String title, int button) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(title);
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(button).performClick();
        settle();
    }


    /**
     * The title, then the text of every shown text view and button in screen order, then those of
     * the dialogs that are showing over it.
     */
    static List<String> screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        lines.add("title: " + title);
        collect(activity.getWindow().getDecorView(), lines);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                lines.add("dialog:");
                collect(dialog.getWindow().getDecorView(), lines);
            }
        }
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                lines.add((view instanceof android.widget.Button ? "button: " : "text: ") + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    /** Draws the activity's window into a PNG (needs Robolectric's native graphics). */
    static void writePng(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the main looper, the app's threads working meanwhile, until done holds (at most 5 s). */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The demo files (src/main/assets/demo) in a new folder, with the inspection file's texts replaced pairwise. */
    static File demo(File folder, String... replacements) throws IOException {
        for (File file : new File("src/main/assets/demo").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        File dat = new File(folder, "Insp2#DEMO.dat");
        String text = new String(Files.readAllBytes(dat.toPath()), StandardCharsets.ISO_8859_1);
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.write(dat.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return folder;
    }

    /**
     * Starts the app with the input files, walks MainActivity's wizard (the only customer, scheme
     * and inspection) and starts Form2 with the intent MainActivity starts it with. showMethod is
     * the MyPrefsFile ShowMethod (0 list, 1 drawing).
     */
    static ActivityController<Form2> overview(File input, int showMethod) throws Exception {
        MainActivity main = start(input);
        main.getSharedPreferences("MyPrefsFile", 0).edit().putInt("ShowMethod", showMethod).commit();
        for (int step = 0; step < 3; step++) {
            tap(main, R.id.inspectionsPanel, 0);
        }
        Intent[] form2 = new Intent[1];
        until(() -> (form2[0] = started(main)) != null);
        return Robolectric.buildActivity(Form2.class, form2[0]).setup();
    }

    /** Taps row pos of the list and runs the main looper. */
    static void tap(Activity activity, int listId, int pos) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getChildAt(pos), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen (see screen) shows this line. */
    static boolean shows(Activity activity, String line) {
        return screen(activity).contains(line);
    }

    /** The next activity of the app that was started, skipping other intents (permission requests, scanner). */
    static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals("dkh.idex"))) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** Inspects the room of an InfoForm the caller started (menu "accept all") and hands its result back. */
    static InfoForm acceptRoom(Activity caller, Intent infoIntent) throws InterruptedException {
        InfoForm info = Robolectric.buildActivity(InfoForm.class, infoIntent).setup().get();
        shadowOf(info).clickMenuItem(R.id.info_acceptAll);
        returnResult(caller, info);
        return info;
    }

    /** Starts the activity the caller asked for last, with the caller's intent, as Android does. */
    static <T extends Activity> T startNext(Activity caller, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        T started = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return started;
    }

    /** Hands the result the finished activity set back to its caller's onActivityResult. */
    static void returnResult(Activity caller, Activity finished) throws InterruptedException {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * Test data: an inspection of the demo customer's room 30 (customer 10, building 15, floor 20)
     * with every module on: reject limits, hygiene, one additional requirement, two NIR profiles,
     * properties and a field layout. Its customer file is the demo's.
     */
    static final File ALL_MODULES = new File("src/test/resources/room");

    /**
     * Reaches a room as the program does: the wizard loads the input's inspection (with the demo
     * customer file) and starts Form2, where tapping the rows of the given levels down to the room
     * loads the floor from the customer file, makes the room MyApp.currentLevel and starts
     * InfoForm for request 1.
     */
    static InfoForm room(File input, int... levelIds) throws Exception {
        // FileProvider keeps the roots it resolved in a static cache; each test has a new files
        // folder, as a new device would.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File customerFiles = new File(app().getFilelocation().getCustomerFilesFolder());
        customerFiles.mkdirs();
        for (String name : new String[]{"CustomerInfoDEMO.CINFO", "CustomerInfoDEMO.CINFOX"}) {
            Files.copy(new File("src/main/assets/demo", name).toPath(), new File(customerFiles, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Form2 form2 = overview(input, 0).get();
        for (int id : levelIds) {
            until(() -> row(form2, id) >= 0);
            ListView list = form2.findViewById(R.id.overview_LevelPanel);
            int row = row(form2, id);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, id);
        }
        settle();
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

    static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** The activity of this type the caller started last, created from the intent it sent. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = started(caller);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the service the app started last, as Android would. */
    static <T extends Service> void runService(Class<T> type) throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        settle();
    }

    /** Answers the number picker a long press opened (tag "NumberPickerDialogFragment") with value. */
    static void pick(AppCompatActivity activity, int value) throws InterruptedException {
        settle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NumberPickerDialogFragment");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPickerDialog_numberPicker)).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the row at position in the list dialog (TwoLineListDialogFragment) the activity shows. */
    static void choose(AppCompatActivity activity, int position) throws InterruptedException {
        settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TwoLineListDialogFragment) {
                ListView list = ((DialogFragment) fragment).getDialog().findViewById(R.id.configurableContent_listView);
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            }
        }
        settle();
    }

    /** The inspection file as it stands in the app's FTP folder. */
    static String datFile(String inspectionUniqueID) throws IOException {
        File file = new File(app().getFilelocation().getFTPFolder(), inspectionUniqueID + ".dat");
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

}
