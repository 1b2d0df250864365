/*
 * Callback contract for starting data or image synchronization over FTP or SFTP, for inspections,
 * customers, or all.
 */
package dkh.idex;

public interface OnSynchronizationListener {
    public void startSynchronization(SyncType syncType, SyncMode syncMode);
    public void startImageSynchronization(SyncType syncType);

    enum SyncType {
        FTP,
        SFTP
    }

    enum SyncMode {
        INSPECTION,
        CUSTOMER,
        ALL
    }

}
