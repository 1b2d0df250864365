package dkh.idex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import dkh.classes.MyApp;
import dkh.utilities.IFileLocation;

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

    /** Hands the result the started activity set back to the activity that started it. */
    static void returnResult(Activity caller, Intent started, Activity callee) throws InterruptedException {
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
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

    /** Taps a button (DialogInterface.BUTTON_POSITIVE …) of the dialog fragment shown under its title. */
    static void tapDialogButton(FragmentActivity activity, String title, int which) throws InterruptedException {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(title);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        settle();
    }
}
