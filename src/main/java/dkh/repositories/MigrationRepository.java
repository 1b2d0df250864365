/*
 * Copies each file under a DocumentFile tree into a destination directory, keeping subfolder
 * paths, with the work run on the supplied Executor. Files are read through the ContentResolver
 * from each document's URI. countFiles reports the total. migrateFiles copies the files, reports a
 * running count through onUpdate, and on success renames the tree root to a fixed display name.
 * Both calls reset and share the files counter, and files that already exist at the destination
 * are skipped.
 */
package dkh.repositories;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class MigrationRepository implements IMigrationRepository {

    private final Executor _executor;
    private final DocumentFile _root;
    private final File _externalFilesRoot;
    private final Context _context;

    private int files;
    /**
     * Set when any copy throws; it keeps the root from being renamed and makes onComplete report
     * false.
     */
    private boolean _failed;

    public MigrationRepository(Context context, Executor executor, DocumentFile root, File externalFilesRoot) {
        _executor = executor;
        _root = root;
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
        _failed = false;
        _executor.execute(
            () -> {
                var files = _root.listFiles();
                for(var file : files) {
                    recurseCopy(file, "", callback);
                }
                // On failure the root keeps its name, so the source tree stays unmarked for a
                // retry.
                if(_failed) {
                    callback.onComplete(false);
                    return;
                }
                // Mark the original root directory as migrated
                _root.renameTo("Idex (Migrated - Can be deleted)");
                // Sent whether or not renameTo succeeded.
                callback.onComplete(true);
            }
        );
    }

    private void copyFile(DocumentFile file, String relativePath) {
        InputStream in = null;
        OutputStream out = null;
        File dest = null;
        try {
            in = _context.getContentResolver().openInputStream(file.getUri());
            File parent = new File(_externalFilesRoot.getAbsolutePath() + relativePath);
            if(!parent.exists())
                parent.mkdirs();

            dest = new File(_externalFilesRoot.getAbsolutePath() + relativePath + "/" + file.getName());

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

        } catch (Exception e) {
            // Every exception type, including ones thrown while opening the input, sets the
            // failure flag; nothing is logged.
            _failed = true;
            // Deletes the partial file only after the output stream was opened, by which point
            // dest is already set.
            if(out != null)
                dest.delete();
        } finally {
            try { if(in != null) in.close(); } catch (Exception ignore) {}
            try { if(out != null) out.close(); } catch (Exception ignore) {}
        }
    }

    private void recurseCopy(DocumentFile file, String relativePath, MigrationCallback<Boolean> callback) {
        if(file.isFile()) {
            //copy that file
            copyFile(file, relativePath);
            // Skipped and failed files are counted too, so the last update matches the countFiles
            // total.
            callback.onUpdate(++files);
        } else if(file.isDirectory()) {
            var files = file.listFiles();

            for(var dir : files)
                recurseCopy(dir, relativePath + "/" + file.getName(), callback);

        }
    }

    /**
     * Counts with the same isFile and isDirectory rules as recurseCopy, and includes the root if
     * it is itself a file.
     */
    private void recurseCount(DocumentFile file) {
        if(file.isFile()) {
            files++;
        } else if(file.isDirectory()) {
            var files = file.listFiles();

            for(var dir : files)
                recurseCount(dir);
        }
    }
}
