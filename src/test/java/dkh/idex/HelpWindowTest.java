/*
 * Starts HelpWindow under Robolectric with the default locale switched, reads the URL its WebView
 * last loaded, and checks that it names the page for the device's language. The German case falls
 * back to English. The test restores the locale after each run so later tests see the original
 * one.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Locale;

/** The help page in the device's language, English where there is none. */
@RunWith(RobolectricTestRunner.class)
public class HelpWindowTest {

    /**
     * Captured when the test instance is built, before helpPageFor changes the default locale.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private static String helpPageFor(Locale locale) throws Exception {
        Locale.setDefault(locale);
        HelpWindow help = Robolectric.buildActivity(HelpWindow.class).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl();
        try (InputStream page = help.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return url;
        }
    }

    @Test
    public void helpPageFollowsTheDeviceLanguage() throws Exception {
        assertEquals("file:///android_asset/da-help.html", helpPageFor(new Locale("da", "DK")));
        assertEquals("file:///android_asset/sv-help.html", helpPageFor(new Locale("sv", "SE")));
        // Germany has no page of its own, so the English page is expected.
        assertEquals("file:///android_asset/en-help.html", helpPageFor(Locale.GERMANY));
    }
}
