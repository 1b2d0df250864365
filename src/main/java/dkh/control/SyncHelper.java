/*
 * Carries one file's sync state: name, size, type, path, and completion and restore flags.
 * Equality and hash depend only on filename, with null included, so two entries with the same name
 * count as one in hash sets even when their other fields differ.
 */
package dkh.control;

import dkh.idex.SimpleSyncFragment;

public class SyncHelper {
    public String filename;
    public long filesize;
    public SimpleSyncFragment.FILE_TYPE type;
    public boolean completed;
    public String filePath;
    public boolean restored;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filename == null) ? 0 : filename.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SyncHelper other = (SyncHelper) obj;
        if (filename == null) {
            if (other.filename != null)
                return false;
        } else if (!filename.equals(other.filename))
            return false;
        return true;
    }
}
