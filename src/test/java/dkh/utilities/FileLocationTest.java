package dkh.utilities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dkh.idex.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MyApp is still on the left-out list
public class FileLocationTest {

    @Test
    public void resourcesLinkAndFoldersLieUnderTheAppFilesDir() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("IDEX", context.getString(R.string.app_name));

        String root = context.getExternalFilesDir(null).toString();
        FileLocation location = new FileLocation(context);
        assertEquals(root + "/InspectionFiles/FTP/account_list.txt", location.getFTPAccountListFile());
        assertEquals(root + "/InspectionFiles/SFTP/sftp_account_list.txt", location.getSFTPAccountListFile());
    }
}
