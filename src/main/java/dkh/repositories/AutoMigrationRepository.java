/*
 * Copies each regular file under the Idex folder of external storage into a destination directory,
 * keeping its subfolder path, with all work run on the supplied Executor. countFiles walks the
 * tree and reports the total. migrateFiles walks the tree again, copies the files, reports a
 * running count through onUpdate, and renames the source folder only when no copy failed. Both
 * calls reset and share the files counter, so overlapping calls mix their counts.
 */
package dkh.repositories;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class AutoMigrationRepository implements IMigrationRepository {

    private final Executor _executor;
    private final File _root;
    private final File _externalFilesRoot;
    private final Context _context;

    private int files;
    /**
     * Set by copyFile when it catches an exception; it blocks the rename and makes onComplete
     * report false.
     */
    private boolean _copyFailed;

    public AutoMigrationRepository(Context context, Executor executor, File externalFilesRoot) {
        _executor = executor;
        _root = new File(Environment.getExternalStorageDirectory() + "/Idex/");
        _externalFilesRoot = externalFilesRoot;
        _context = context;
    }

    @Override
    public void countFiles(MigrationCallback<Integer> callback) {
        files = 0;
        _executor.execute(
            () -> {
                recurseCount(_root);
                callback.onComplete(files);
            }
        );
    }

    @Override
    public void migrateFiles(MigrationCallback<Boolean> callback) {
        files = 0;
        _copyFailed = false;
        _executor.execute(
            () -> {
                // Top-level entries start with an empty relative path, so Idex/A/b.txt lands at
                // the destination as /A/b.txt.
                var files = _root.listFiles();
                for(var file : files) {
                    recurseCopy(file, "", callback);
                }
                // Mark the original root directory as migrated
                if(!_copyFailed)
                    _root.renameTo(new File(_root.getAbsolutePath() + " (Migrated - Can be deleted)"));
                // Reports only whether the copies succeeded; the result of renameTo is not
                // checked.
                callback.onComplete(!_copyFailed);
            }
        );
    }

    private void copyFile(File file, String relativePath) {
        InputStream in = null;
        OutputStream out = null;
        File dest = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            File parent = new File(_externalFilesRoot.getAbsolutePath() + relativePath);
            if(!parent.exists())
                parent.mkdirs();

            dest = new File(_externalFilesRoot.getAbsolutePath() + relativePath + "/" + file.getName());

            // An existing destination ends the copy without marking a failure, so a rerun skips
            // files that were already copied.
            if(dest.exists())
                return;

            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();

        } catch (FileNotFoundException fnfe) {
            _copyFailed = true;
            fnfe.printStackTrace();
        }  catch  (IOException e) {
            _copyFailed = true;
            e.printStackTrace();
            // Removes the partial file only once the output stream was opened; dest is always set
            // before out.
            if(out != null)
                dest.delete();
        } finally {
            try {
                if(in != null)
                    in.close();
            } catch (IOException ignored) {
            }
            try {
                if(out != null)
                    out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void recurseCopy(File file, String relativePath, MigrationCallback<Boolean> callback) {
        if(file.isFile()) {
            //copy that file
            copyFile(file, relativePath);
            // Skipped and failed files are counted too, so for an unchanged tree the last update
            // equals the countFiles total.
            callback.onUpdate(++files);
        } else if(file.isDirectory()) {
            // This local shadows the files field only in this branch; the ++files above still
            // updates the field.
            var files = file.listFiles();

            for(var dir : files)
                recurseCopy(dir, relativePath + "/" + file.getName(), callback);
        }
    }

    private void recurseCount(File file) {
        if(file.isFile()) {
            files++;
        } else if(file.isDirectory()) {
            var files = file.listFiles();

            for(var dir : files)
                recurseCount(dir);
        }
    }

}
