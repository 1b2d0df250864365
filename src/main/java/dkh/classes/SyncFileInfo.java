/*
 * Tracks one file in a sync: its name, path, size, and restored and completed flags, all set
 * through setters. Equality and hashing use only the filename, so in a HashSet two entries with
 * the same name but different paths or sizes collapse into one.
 */
package dkh.classes;

public class SyncFileInfo {
    private String _filename;
    private String _filePath;
    private long _filesize;
    private boolean _restored;
    private boolean _completed;

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        _filename = filename;
    }

    public String getFilePath() {
        return _filePath;
    }

    public void setFilePath(String filePath) {
        _filePath = filePath;
    }

    public long getFilesize() {
        return _filesize;
    }

    public void setFilesize(long filesize) {
        _filesize = filesize;
    }

    public boolean isRestored() {
        return _restored;
    }

    public void setRestored(boolean restored) {
        _restored = restored;
    }

    public boolean isCompleted() {
        return _completed;
    }

    public void setCompleted(boolean completed) {
        _completed = completed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyncFileInfo that = (SyncFileInfo) o;

        // Both methods call getFilename() without a null check, so the filename must be set before
        // comparing or hashing, or a NullPointerException follows.
        return getFilename().equals(that.getFilename());
    }

    @Override
    public int hashCode() {
        return getFilename().hashCode();
    }
}
