package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBOperationErrorHandling;
import ObnoRix.Base.TSBProgressEvent;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.SBSftpCommon;
import ObnoRix.SFTPCommon.TElSftpCheckFileExtension;
import ObnoRix.SFTPCommon.TElSftpCopyDataExtension;
import ObnoRix.SFTPCommon.TElSftpCopyFileExtension;
import ObnoRix.SFTPCommon.TElSftpHomeDirectoryExtension;
import ObnoRix.SFTPCommon.TElSftpRemovalManager;
import ObnoRix.SFTPCommon.TElSftpSpaceAvailableExtension;
import ObnoRix.SFTPCommon.TElSftpStatvfsExtension;
import ObnoRix.SFTPCommon.TElSftpTransferManager;
import ObnoRix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import ObnoRix.SFTPCommon.TSBSftpDataEvent;
import ObnoRix.SFTPCommon.TSBSftpReadRequestEvent;
import ObnoRix.SFTPCommon.TSBSftpRemovalRequestEvent;
import ObnoRix.SFTPCommon.TSBSftpTransferDirection;
import ObnoRix.SFTPCommon.TSBSftpWriteRequestEvent;
import org.freepascal.rtl.TObject;

/**
 * Client-side SFTP extension requests and transfer and removal manager setup. The server-kind
 * flags (OpenSSH, FSecure, WinSSHD and the others) only affect the block size, pipeline length and
 * parallel removal count chosen while FAutoAdjustTransferBlock is set. Every *Sync method requires
 * synchronous mode and turns a false result into an EElSFTPError.
 */
public class TElSftpClient extends TSBBaseObject {
    protected byte[] FDataSpool;
    protected String FLastSyncComment;
    protected int FLastSyncError;
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
    protected boolean FUseUTF8;
    protected String FRemoteCharset;
    protected ArrayList FTransfers;
    protected int FUploadBlockSize;
    protected int FDownloadBlockSize;
    protected int FPipelineLength;
    protected boolean FAutoAdjustTransferBlock;
    protected boolean FOpenSSHServer;
    protected boolean FFSecureServer;
    protected boolean FWSFTPServer5OrHigher;
    protected boolean FSSHDServer;
    protected boolean FWinSSHDServer;
    protected boolean FTitanMFTServer;
    protected boolean FModSftpServer;
    protected boolean FChaseHPServer;
    protected TSBOperationErrorHandling FOperationErrorHandling;

    /**
     * Requests the hash of a remote file
     */
    public final boolean requestFileHash(String sPath, long nStartOffset, long nNumBytes, int nBlockSize, String sHashAlgorithms) throws InterruptedException {
        // The request is serialized and the extension object is freed before sending; only the
        // encoded bytes in extContents are used afterwards. The path is encoded per FUseUTF8 and
        // FRemoteCharset, so both are set before saveToBuffer.
        TElSftpCheckFileExtension ext = new TElSftpCheckFileExtension();
        ext.setUseUTF8(FUseUTF8);
        ext.setRemoteCharset(FRemoteCharset);
        ext.setName(sPath);
        ext.setStartOffset(nStartOffset);
        ext.setDataLength(nNumBytes);
        ext.setBlockSize(nBlockSize);
        // An empty algorithm list is not written, so the extension keeps its own default instead
        // of sending an empty list.
        if (!SBStrUtils.stringIsEmpty(sHashAlgorithms)) {
            ext.setHashAlgorithms(sHashAlgorithms);
        }
        ext.saveToBuffer();
        byte[] extContents = ext.getExtData();
        Object[] extRef = {ext};
        SBUtils.freeAndNil(extRef);

        // The encoded request is released in finally, so it is cleared whether extensionCmd
        // returns or throws.
        try {
            return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME), extContents);
        } finally {
            byte[][] extContentsRef = {extContents};
            SBUtils.releaseArray(extContentsRef);
        }
    }

    /**
     * Requests the hash of a remote file and returns after receiving a reply
     */
    public final void requestFileHashSync(String sPath, long nStartOffset, long nNumBytes, int nBlockSize, String sHashAlgorithms) throws InterruptedException {
        // Outside synchronous mode the call fails at once with code -1 and nothing is sent.
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }

        // This is cleared before the call, so a failure that sets no code reports 0 rather than a
        // code left from an earlier call. FLastSyncComment is not reset here.
        FLastSyncError = 0;
        if (!requestFileHash(sPath, nStartOffset, nNumBytes, nBlockSize, sHashAlgorithms)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    public final boolean requestFileHashByHandle(byte[] aHandle, long nStartOffset, long nNumBytes, int nBlockSize) throws InterruptedException {
        // An empty algorithm string means no algorithm list is written into the request.
        return requestFileHashByHandle(aHandle, nStartOffset, nNumBytes, nBlockSize, "");
    }

    public final void requestFileHashByHandleSync(byte[] aHandle, long nStartOffset, long nNumBytes, int nBlockSize) throws InterruptedException {
        requestFileHashByHandleSync(aHandle, nStartOffset, nNumBytes, nBlockSize, "");
    }

    /**
     * Requests the hash of a remote file specified by the file handle
     */
    public final boolean requestFileHashByHandle(byte[] aHandle, long nStartOffset, long nNumBytes,
                                                 int nBlockSize, String sHashAlgorithms) throws InterruptedException {
        // Only a binary handle is encoded here, so no charset settings are applied.
        TElSftpCheckFileExtension ext = new TElSftpCheckFileExtension();
        ext.setHandle(aHandle);
        ext.setStartOffset(nStartOffset);
        ext.setDataLength(nNumBytes);
        ext.setBlockSize(nBlockSize);
        if (!SBStrUtils.stringIsEmpty(sHashAlgorithms)) {
            ext.setHashAlgorithms(sHashAlgorithms);
        }
        ext.saveToBuffer();
        byte[] extContents = ext.getExtData();
        Object[] extRef = {ext};
        SBUtils.freeAndNil(extRef);

        try {
            return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE), extContents);
        } finally {
            byte[][] extContentsRef = {extContents};
            SBUtils.releaseArray(extContentsRef);
        }
    }

    /**
     * Requests the hash of a remote file specified by the file handle and returns after receiving a reply
     */
    public final void requestFileHashByHandleSync(byte[] aHandle, long nStartOffset, long nNumBytes,
                                                  int nBlockSize, String sHashAlgorithms) throws InterruptedException {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }

        FLastSyncError = 0;
        if (!requestFileHashByHandle(aHandle, nStartOffset, nNumBytes, nBlockSize, sHashAlgorithms)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Requests the amount of available space on a remote file system
     */
    public final boolean queryAvailableSpace(String sPath) throws InterruptedException {
        TElSftpSpaceAvailableExtension ext = new TElSftpSpaceAvailableExtension();
        ext.setUseUTF8(FUseUTF8);
        ext.setRemoteCharset(FRemoteCharset);
        ext.setPath(sPath);
        ext.saveToBuffer();
        byte[] extContents = ext.getExtData();
        Object[] extRef = {ext};
        SBUtils.freeAndNil(extRef);

        try {
            return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE), extContents);
        } finally {
            byte[][] extContentsRef = {extContents};
            SBUtils.releaseArray(extContentsRef);
        }
    }

    /**
     * Requests the amount of available space on a remote file system and returns after receiving a reply
     */
    public final void queryAvailableSpaceSync(String sPath) throws InterruptedException {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }

        FLastSyncError = 0;
        if (!queryAvailableSpace(sPath)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Requests the path to the specified user's home directory
     */
    public final boolean queryHomeDirectory(String sUsername) throws InterruptedException {
        TElSftpHomeDirectoryExtension ext = new TElSftpHomeDirectoryExtension();
        ext.setUseUTF8(FUseUTF8);
        ext.setRemoteCharset(FRemoteCharset);
        ext.setUsername(sUsername);
        ext.saveToBuffer();
        byte[] extContents = ext.getExtData();
        Object[] extRef = {ext};
        SBUtils.freeAndNil(extRef);

        try {
            return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_HOME_DIRECTORY), extContents);
        } finally {
            byte[][] extContentsRef = {extContents};
            SBUtils.releaseArray(extContentsRef);
        }
    }

    /**
     * Requests the path to the specified user's home directory and returns after receiving a reply
     */
    public final void queryHomeDirectorySync(String sUsername) throws InterruptedException {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }

        FLastSyncError = 0;
        if (!queryHomeDirectory(sUsername)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Requests information on the filesystem corresponding to a remote path
     */
    public final boolean queryStatVFS(String sPath) throws InterruptedException {
        byte[] extContents;

        // Unlike the sibling methods, this one frees the extension in finally, so it is released
        // even if a setter or saveToBuffer throws.
        TElSftpStatvfsExtension ext = new TElSftpStatvfsExtension();
        try {
            ext.setUseUTF8(FUseUTF8);
            ext.setRemoteCharset(FRemoteCharset);
            ext.setPath(sPath);
            ext.saveToBuffer();
            extContents = ext.getExtData();
        } finally {
            Object[] extRef = {ext};
            SBUtils.freeAndNil(extRef);
        }

        try {
            return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_STATVFS), extContents);
        } finally {
            byte[][] extContentsRef = {extContents};
            SBUtils.releaseArray(extContentsRef);
        }
    }

    /**
     * Requests information on the filesystem corresponding to a remote path and returns after receiving a reply
     */
    public final void queryStatVFSSync(String sPath) throws InterruptedException {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }

        FLastSyncError = 0;
        if (!queryStatVFS(sPath)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Copies file contents from source to target on the SSH server side
     */
    public final boolean copyRemoteFile(String sSource, String sTarget, boolean bOverwrite) throws InterruptedException {
        TElSftpCopyFileExtension ext = new TElSftpCopyFileExtension();
        ext.setUseUTF8(FUseUTF8);
        ext.setRemoteCharset(FRemoteCharset);
        ext.setSource(sSource);
        ext.setDestination(sTarget);
        ext.setOverwrite(bOverwrite);
        ext.saveToBuffer();
        byte[] extContents = ext.getExtData();
        Object[] extRef = {ext};
        SBUtils.freeAndNil(extRef);

        try {
            return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_FILE), extContents);
        } finally {
            byte[][] extContentsRef = {extContents};
            SBUtils.releaseArray(extContentsRef);
        }
    }

    /**
     * Copies file contents from source to target on the SSH server side and returns after receiving a reply
     */
    public final void copyRemoteFileSync(String sSource, String sTarget, boolean bOverwrite) throws InterruptedException {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }

        FLastSyncError = 0;
        if (!copyRemoteFile(sSource, sTarget, bOverwrite)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Copies file contents from a source file handle to a target file handle
     */
    public final boolean copyRemoteData(byte[] aSourceHandle, long nSourceOffset,
                                        byte[] aTargetHandle, long nTargetOffset, long nDataLength) throws InterruptedException {
        TElSftpCopyDataExtension ext = new TElSftpCopyDataExtension();
        ext.setReadHandle(aSourceHandle);
        ext.setReadOffset(nSourceOffset);
        ext.setWriteHandle(aTargetHandle);
        ext.setWriteOffset(nTargetOffset);
        ext.setDataLength(nDataLength);
        ext.saveToBuffer();
        byte[] extContents = ext.getExtData();
        Object[] extRef = {ext};
        SBUtils.freeAndNil(extRef);

        try {
            return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_DATA), extContents);
        } finally {
            byte[][] extContentsRef = {extContents};
            SBUtils.releaseArray(extContentsRef);
        }
    }

    /**
     * Copies file contents from a source file handle to a target file handle and returns after receiving a reply
     */
    public final void copyRemoteDataSync(byte[] aSourceHandle, long nSourceOffset, byte[] aTargetHandle,
                                         long nTargetOffset, long nDataLength) throws InterruptedException {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }

        FLastSyncError = 0;
        if (!copyRemoteData(aSourceHandle, nSourceOffset, aTargetHandle, nTargetOffset, nDataLength)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Requests the path to the servers temp directory
     */
    public final boolean requestTempFolder() throws InterruptedException {
        // This extension carries no payload; only the extension name is sent.
        return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER), SBUtils.emptyArray());
    }

    /**
     * Requests the path to the servers temp directory and returns after receiving a reply
     */
    public final void requestTempFolderSync() throws InterruptedException {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }

        FLastSyncError = 0;
        if (!requestTempFolder()) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Requests from the server to create a temporary folder
     */
    public final boolean makeTempFolder() throws InterruptedException {
        // There is no payload here either; the server is asked to create the folder with no
        // parameters.
        return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER),
                SBUtils.emptyArray());
    }

    /**
     * Requests from the server to create a temporary folder and returns after receiving a reply
     */
    public final void makeTempFolderSync() throws InterruptedException {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }

        FLastSyncError = 0;
        if (!makeTempFolder()) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Prepares a TElSftpTransferManager object
     */
    final TElSftpTransferManager prepareTransfer(byte[] aFile, long nOffset, byte[][] aRemaining,
                                                 int nServerBlockSize, int nServerPipeLen, TSBSftpTransferDirection eDirection)
            throws ClassNotFoundException {
        // iBlock and iPipe are mutable holders so that OnBlockTransferPrepared can change them in
        // place.
        TSBInteger iBlock = new TSBInteger();
        TSBInteger iPipe = new TSBInteger();
        boolean bASCII = false;
        TElSftpTransferManager aTransfer = null;
        bASCII = isTextHandle(aFile);

        // Any spooled data from an earlier transfer is discarded when a new transfer is prepared.
        FDataSpool = new byte[0];

        /* Use custom block size and pipeline length when auto-adjust is disabled */
        switch (eDirection.fpcOrdinal()) {
            // Branch order matters. WinSSHD is tested before the shared group, so a server also
            // flagged as one of that group still gets 16 KB blocks with 4 requests in flight.
            case 0:
                /* Download */
                if (!FAutoAdjustTransferBlock) {
                    TSBInteger.assign(FDownloadBlockSize).fpcDeepCopy(iBlock);
                    TSBInteger.assign(FPipelineLength).fpcDeepCopy(iPipe);
                } else if (FWinSSHDServer) {
                    TSBInteger.assign(16384).fpcDeepCopy(iBlock);
                    TSBInteger.assign(4).fpcDeepCopy(iPipe);
                } else if (FWSFTPServer5OrHigher || FSSHDServer || FTitanMFTServer || FModSftpServer || FChaseHPServer) {
                    TSBInteger.assign(16384).fpcDeepCopy(iBlock);
                    TSBInteger.assign(1).fpcDeepCopy(iPipe);
                } else {
                    /* General defaults */
                    TSBInteger.assign(8192).fpcDeepCopy(iBlock);
                    TSBInteger.assign(32).fpcDeepCopy(iPipe);
                }
                // This also applies to custom values. A pipeline below 1, or any text-mode
                // transfer, runs one request at a time, and a block size of 0 falls back to 8192.
                // For example, FPipelineLength 0 with FDownloadBlockSize 0 gives 8192-byte blocks
                // with 1 in flight.
                if (bASCII || TSBInteger.lower(iPipe, 1)) {
                    TSBInteger.assign(1).fpcDeepCopy(iPipe);
                }
                if (TSBInteger.equal(iBlock, 0)) {
                    TSBInteger.assign(8192).fpcDeepCopy(iBlock);
                }
                break;
            case 1:
                /* Upload */
                if (!FAutoAdjustTransferBlock) {
                    TSBInteger.assign(FUploadBlockSize).fpcDeepCopy(iBlock);
                    TSBInteger.assign(FPipelineLength).fpcDeepCopy(iPipe);
                } else {
                    // The OpenSSH/WinSSHD branch is tested before the ChaseHP one, so a ChaseHP
                    // server also flagged as OpenSSH or WinSSHD gets 16 KB here; otherwise this
                    // branch uses 128 KB blocks with no pipelining.
                    if (FOpenSSHServer || FWinSSHDServer) {
                        if (FChaseHPServer) {
                            TSBInteger.assign(16384).fpcDeepCopy(iBlock);
                        } else {
                            TSBInteger.assign(131072).fpcDeepCopy(iBlock);
                        }
                        TSBInteger.assign(1).fpcDeepCopy(iPipe);
                    } else if (FFSecureServer || FSSHDServer || FTitanMFTServer) {
                        TSBInteger.assign(32768).fpcDeepCopy(iBlock);
                        TSBInteger.assign(1).fpcDeepCopy(iPipe);
                    } else if (FChaseHPServer) {
                        TSBInteger.assign(16384).fpcDeepCopy(iBlock);
                        TSBInteger.assign(1).fpcDeepCopy(iPipe);
                    } else if (FModSftpServer) {
                        TSBInteger.assign(6144).fpcDeepCopy(iBlock);
                        TSBInteger.assign(1).fpcDeepCopy(iPipe);
                    } else {
                        TSBInteger.assign(32768).fpcDeepCopy(iBlock);
                        TSBInteger.assign(8).fpcDeepCopy(iPipe);
                    }
                    // Text-mode uploads use 16 KB blocks only when auto-adjust is on; a custom
                    // FUploadBlockSize is kept as given.
                    if (bASCII) {
                        TSBInteger.assign(16384).fpcDeepCopy(iBlock);
                    }
                }
                // This is the same clamp as for download, except that a zero block size falls back
                // to 32768.
                if (bASCII || TSBInteger.lower(iPipe, 1)) {
                    TSBInteger.assign(1).fpcDeepCopy(iPipe);
                }
                if (TSBInteger.equal(iBlock, 0)) {
                    TSBInteger.assign(32768).fpcDeepCopy(iBlock);
                }
                break;
            default:
                /* Other directions: 32K blocks, no pipelining */
                TSBInteger.assign(32768).fpcDeepCopy(iBlock);
                TSBInteger.assign(1).fpcDeepCopy(iPipe);
                break;
        }

        /* Fire event handler */
        if (FOnBlockTransferPrepared.method.code != null) {
            // The handler may rewrite the block size and pipeline length in place. The pipeline
            // clamp is then applied again, so the handler cannot enable pipelining for text mode
            // or drop it below 1.
            FOnBlockTransferPrepared.invoke(this, nOffset, nServerPipeLen, eDirection, bASCII, iBlock, iPipe);
            if (bASCII || TSBInteger.lower(iPipe, 1)) {
                TSBInteger.assign(1).fpcDeepCopy(iPipe);
            }
        }

        // aRemaining is a single-element in/out holder. Its content is passed through a fresh
        // holder and copied back, so the caller sees whatever the manager left there.
        byte[][] aRem = new byte[1][];
        aRem[0] = aRemaining[0];
        aTransfer = new TElSftpTransferManager(aFile, nOffset, aRem, nServerBlockSize, nServerPipeLen,
                TSBInteger.assign(iBlock), TSBInteger.assign(iPipe), eDirection, bASCII);
        aRemaining[0] = aRem[0];
        // Handlers are bound by method name and parameter types. Renaming a handle* method or
        // changing its parameters breaks the binding, and this shows only at run time.
        aTransfer.setOnData(new TSBSftpDataEvent(this, "handleTransferManagerData",
                new Class[]{TObject.class, byte[].class}));
        aTransfer.setOnReadRequest(new TSBSftpReadRequestEvent(this, "handleTransferManagerReadRequest",
                new Class[]{TObject.class, byte[].class, Long.TYPE, Integer.TYPE}));
        aTransfer.setOnWriteRequest(new TSBSftpWriteRequestEvent(this, "handleTransferManagerWriteRequest",
                new Class[]{TObject.class, byte[].class, byte[].class, Integer.TYPE, Long.TYPE, Integer.TYPE,
                        Boolean.TYPE}));
        aTransfer.setOnFinish(
                new TNotifyEvent(this, "handleTransferManagerFinish", new Class[]{TObject.class}));
        aTransfer.setOnProgress(
                new TSBProgressEvent(this, "handleTransferManagerProgress",
                        new Class[]{TObject.class, long.class, long.class, TSBBoolean.class}));
        // The ASCII data handler is attached only to text-mode transfers.
        if (bASCII) {
            aTransfer.setOnASCIIData(new TSBSftpDataEvent(this, "handleTransferManagerASCIIData",
                    new Class[]{TObject.class, byte[].class}));
        }
        // The manager is registered in FTransfers before it is returned.
        FTransfers.add_2(aTransfer);
        return aTransfer;
    }

    /**
     * Prepares a TElSftpRemovalManager object
     */
    final TElSftpRemovalManager prepareRemoval(TElStringList aRemovals) {
        int nParallelRemovesNum = 0;
        TElSftpRemovalManager aRemoval = null;
        // With auto-adjust off, FPipelineLength also sets the number of parallel removes.
        if (!FAutoAdjustTransferBlock) {
            nParallelRemovesNum = FPipelineLength;
        } else {
            // Because && binds tighter than ||, the result is 8 unless the server is ChaseHP, or
            // is FSecure without OpenSSH; those two cases get 1. For example, FSecure alone gives
            // 1, while FSecure together with OpenSSH gives 8.
            if (FOpenSSHServer && !FChaseHPServer || !FFSecureServer && !FChaseHPServer) {
                /* Default configuration */
                nParallelRemovesNum = 8;
            } else {
                /* No parallel removes */
                nParallelRemovesNum = 1;
            }
        }
        // Error handling with ordinal 1 forces one removal at a time, overriding both the custom
        // count and the auto-adjusted one.
        if (FOperationErrorHandling.fpcOrdinal() == 1) {
            nParallelRemovesNum = 1;
        }
        aRemoval = new TElSftpRemovalManager(aRemovals, nParallelRemovesNum);
        aRemoval.setOnRemovalRequest(new TSBSftpRemovalRequestEvent(this, "handleRemovalManagerRemovalRequest",
                new Class[]{TObject.class, String.class}));
        aRemoval.setOnFinish(
                new TNotifyEvent(this, "handleRemovalManagerFinish", new Class[]{TObject.class}));
        aRemoval.setOnProgress(
                new TSBProgressEvent(this, "handleRemovalManagerProgress",
                        new Class[]{TObject.class, long.class, long.class, TSBBoolean.class}));
        return aRemoval;
    }
}
