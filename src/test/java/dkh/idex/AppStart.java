package dkh.idex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (scripts/start.sh, see README): starts the app in Robolectric with the files of
 * the folder in -Dstart.input (none for a first start), prints the screen and writes its picture to
 * -Dstart.png. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String input = System.getProperty("start.input", "");
        File png = new File(System.getProperty("start.png", "target/start/screen.png"));
        MainActivity activity = StartedApp.start(input.isEmpty() ? null : new File(input));
        System.out.println("=== " + activity.getClass().getName() + " ===");
        for (String line : StartedApp.screen(activity)) {
            System.out.println(line);
        }
        StartedApp.writePng(activity, png);
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
