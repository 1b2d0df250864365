/*
 * Checks what RecoverView copies back from the Backup folder. recover opens the view from
 * MainActivity's recover menu item, picks the first list entry and confirms with the positive
 * button. The first test damages a backup and then the original copy, and checks the target file
 * and the error text; the second opens the view with no Backup folder.
 */
package dkh.idex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Which backup copy RecoverView puts back. */
@RunWith(RobolectricTestRunner.class)
public class RecoverViewTest {

    private static RecoverView recover(MainActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.start_recover);
        RecoverView recover = Robolectric.buildActivity(RecoverView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf((ListView) recover.findViewById(R.id.recover_listview)).performItemClick(0);
        StartedApp.answer(recover, recover.getString(R.string.recover), DialogInterface.BUTTON_POSITIVE);
        return recover;
    }

    /** A backup that fails the integrity check gives way to the "…original" copy; with neither valid nothing is copied. */
    @Test
    public void aDamagedBackupFallsBackToTheOriginalCopy() throws Exception {
        // Cutting the Wall = 1 line to Wa gives a backup that fails the integrity check, while the
        // original copy differs by its plan text so it can be told apart.
        File damaged = StartedApp.demoVariant("Backup/Insp2#DEMO.dat", "Wall = 1\n", "Wa\n"); // a line cut short
        File original = StartedApp.demoVariant("Backup/Insp2#DEMO.datoriginal", "Demoplan", "Plan fra original");
        // The target is the .dat in the folder above Backup.
        File target = new File(damaged.getParentFile().getParentFile(), "Insp2#DEMO.dat");
        recover(StartedApp.start(null));
        assertTrue(Arrays.equals(Files.readAllBytes(original.toPath()), Files.readAllBytes(target.toPath())));

        // Second round: the target is removed and the original copy overwritten with the damaged
        // backup, so neither copy is valid.
        target.delete();
        Files.copy(damaged.toPath(), original.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        RecoverView recover = recover(StartedApp.start(null));
        assertFalse(target.exists());
        // The error text is the string resource followed directly by the file name and a period.
        assertTrue(StartedApp.screen(recover).contains("text: " + recover.getString(R.string.error_occured_during_recovery) + "Insp2#DEMO.dat."));
    }

    /** Opened before any Backup folder exists (MainActivity's start makes one), the view shows an empty list. */
    @Test
    public void noBackupFolderOpensAnEmptyList() throws Exception {
        // Built without MainActivity ever starting, so no Backup folder has been made.
        RecoverView recover = Robolectric.buildActivity(RecoverView.class).setup().get();
        assertEquals(0, ((ListView) recover.findViewById(R.id.recover_listview)).getCount());
    }
}
