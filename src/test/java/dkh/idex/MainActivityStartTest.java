package dkh.idex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The app's two start paths, as the start command runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void firstStartWithoutFilesOffersFtpSetupAndDemoContent() throws Exception {
        List<String> screen = StartedApp.screen(StartedApp.start(null));
        assertTrue(screen.toString(), screen.contains("title: IDEX version 4"));
        assertTrue(screen.toString(), screen.contains("button: Opsæt FTP"));
        assertTrue(screen.toString(), screen.contains("button: Hent demoindhold"));
    }

    @Test
    public void startWithAnInspectionFileListsItsCustomer() throws Exception {
        List<String> screen = StartedApp.screen(StartedApp.start(new File("src/main/assets/demo")));
        assertTrue(screen.toString(), screen.contains("text: Demokunde"));
        assertTrue(screen.toString(), !screen.contains("button: Opsæt FTP"));
    }
}
