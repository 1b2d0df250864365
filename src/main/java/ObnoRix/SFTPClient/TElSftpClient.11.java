package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBOperationErrorHandling;
import ObnoRix.Base.TSBProgressEvent;
import ObnoRix.SFTPCommon.TElSftpExtendedProperties;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TElSftpRemovalManager;
import ObnoRix.SFTPCommon.TSBSftpAbsolutePathEvent;
import ObnoRix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import ObnoRix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import ObnoRix.SFTPCommon.TSBSftpDataEvent;
import ObnoRix.SFTPCommon.TSBSftpDirectoryListingEvent;
import ObnoRix.SFTPCommon.TSBSftpErrorEvent;
import ObnoRix.SFTPCommon.TSBSftpExtendedAttribute;
import ObnoRix.SFTPCommon.TSBSftpFileAttributesEvent;
import ObnoRix.SFTPCommon.TSBSftpFileHashEvent;
import ObnoRix.SFTPCommon.TSBSftpFileOpenEvent;
import ObnoRix.SFTPCommon.TSBSftpMessageLoopEvent;
import ObnoRix.SFTPCommon.TSBSftpNameEvent;
import ObnoRix.SFTPCommon.TSBSftpRequestInfo;
import ObnoRix.SFTPCommon.TSBSftpStatvfsEvent;
import ObnoRix.SFTPCommon.TSBSftpSuccessEvent;
import ObnoRix.SFTPCommon.TSBSftpTransferCompletedEvent;
import ObnoRix.SFTPCommon.TSBSftpVersionSelectEvent;
import org.freepascal.rtl.system;

/**
 * SFTP client state: request queues, transfer block sizes, protocol version choice, flags for
 * detected server types, and event handlers. Event handlers are held in fixed objects and only
 * ever copied in and out, never replaced.
 */
public class TElSftpClient extends TSBBaseObject {
    protected TSBOperationErrorHandling FOperationErrorHandling;
    protected ArrayList FRequests;
    protected int FCurrentID;
    protected String FRemoteCharset;
    protected byte[] FLocalNewLineConvention;
    protected short FVersion;
    protected short FVersions;
    protected short FSelectedVersion;
    protected int FUploadBlockSize;
    protected int FDownloadBlockSize;
    protected int FPipelineLength;
    protected boolean FAutoAdjustTransferBlock;
    /**
     * Default 131072 bytes (128 KiB). reset() sizes both the in and out buffers to this value.
     */
    protected int FSftpBufferSize = 131072;
    protected byte[] FOutBuffer;
    protected byte[] FInBuffer;
    protected boolean FUseUTF8;
    protected boolean FUseUTF8OnV3;
    protected boolean FOpenSSHServer;
    protected boolean FFSecureServer;
    protected boolean FWSFTPServer5OrHigher;
    protected boolean FSSHDServer;
    protected boolean FChaseHPServer;
    protected boolean FSBB3Compatible;
    protected TElSftpExtendedProperties FExtendedProperties;
    protected ArrayList FOpenRequests;
    protected ArrayList FTextHandles;
    protected ArrayList FSFTPExt;
    protected int FLastReadCount;
    protected int FLastSyncError;
    protected String FLastSyncComment;
    protected int FInBufferIndex;
    protected boolean FSynchronousMode;
    protected TElSftpOperation FSyncRequest;
    protected TElSftpOperation FSyncRequestComplete;
    protected TElSftpRemovalManager FRemovalManager;
    protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
    protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
    protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
    protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();
    protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();
    protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
    protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
    protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
    protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
    protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();
    protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
    protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
    protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
    protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
    protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
    protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
    protected int FSFTPVersion;
    protected byte[] FNewLineConvention;
    protected byte[] FDataSpool;
    /**
     * Lets a checked Throwable be thrown without declaring it: the unchecked cast to T is erased,
     * so the compiler does not require a throws clause at the call site.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Replaces every oldNewLine in oldBuffer followed by the incoming slice with newNewLine. Bytes
     * at the end that could begin an oldNewLine are returned in leftOutBuffer[0] so the caller can
     * pass them back as oldBuffer next time. resultBuffer[0] and leftOutBuffer[0] are always
     * reassigned.
     */
    final void convertNewLine(final byte[] oldNewLine, final byte[] newNewLine, final byte[] oldBuffer,
                              final byte[] incomingBuffer, final int incomingBufferOffset, final int incomingBufferCount,
                              final byte[][] resultBuffer, final byte[][] leftOutBuffer) {

        byte[] oldNewLineCopy = oldNewLine;
        byte[] newNewLineCopy = newNewLine;

        byte[] buf = new byte[0];
        try {
            int oldLength = oldNewLine != null ? oldNewLine.length : 0;
            int newLength = newNewLine != null ? newNewLine.length : 0;

            // A null or empty convention on either side falls back to CRLF, so the match loop
            // never compares zero bytes and never divides by zero.
            if (oldLength == 0) {
                oldNewLineCopy = TByteArrayConst.assign(SBConstants.CRLFByteArray);
                oldLength = 2;
            }
            if (newLength == 0) {
                newNewLineCopy = TByteArrayConst.assign(SBConstants.CRLFByteArray);
                newLength = 2;
            }

            // Leftover bytes from the previous call go first, so a newline split across two chunks
            // is still matched.
            buf = SBUtils.cloneArray(oldBuffer);
            int index = buf != null ? buf.length : 0;
            final int bufLength = index + incomingBufferCount;

            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLength], false, true);

            SBUtils.sbMove(incomingBuffer, incomingBufferOffset, buf, index, incomingBufferCount);

            // correct buffer length
            final long resultBufferLen = Math.max((long) bufLength, (long) (bufLength * newLength / oldLength));

            // Upper bound on output size. For example, 10 bytes converted from LF to CRLF need up
            // to 20 bytes. Converting CRLF to LF gives 5, so max keeps 10 because output never
            // exceeds input there.
            resultBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(resultBuffer[0], new byte[(int) resultBufferLen], false, true);

            // converting new lines
            index = 0;
            int resIndex = 0;
            // Runs only while a full oldNewLine still fits at index. The last fewer-than-oldLength
            // bytes are handled below.
            while (bufLength - oldLength + 1 > index) {
                if (SBUtils.compareMem(buf, index, oldNewLineCopy, 0, oldLength)) {
                    SBUtils.sbMove(newNewLineCopy, 0, resultBuffer[0], resIndex, newLength);
                    resIndex += newLength;
                    index += oldLength;
                }
                else {
                    resultBuffer[0][resIndex] = (byte) buf[index];
                    ++resIndex;
                    ++index;
                }
            }

            // moving incomplete line
            final long bufLeftLen = bufLength - index;
            leftOutBuffer[0] = new byte[0];
            // Tail shorter than oldNewLine. For CRLF and a chunk ending in CR, the single CR
            // matches the start of CRLF and is held back instead of emitted.
            if (bufLeftLen > 0) {
                for (int i = 0; i <= bufLeftLen - 1; ++i) {
                    // Checks whether the rest of the tail from i is a prefix of oldNewLine. From
                    // that point on, everything goes to leftOutBuffer and nothing more is written
                    // to the result.
                    if (SBUtils.compareMem(buf, index + i, oldNewLineCopy, 0, (int) (bufLeftLen - i))) {
                        leftOutBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(leftOutBuffer[0], new byte[(int) (bufLeftLen - i)], false, true);
                        SBUtils.sbMove(buf, index + i, leftOutBuffer[0], 0, leftOutBuffer[0] != null ? leftOutBuffer[0].length : 0);

                        break;
                    }
                    // A byte that cannot start a newline is final and goes straight to the output.
                    resultBuffer[0][resIndex] = (byte) buf[index + i];
                    ++resIndex;
                }

            }
            // Shrinks the result to the bytes actually written, because the allocation above was
            // the worst case.
            resultBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(resultBuffer[0], new byte[resIndex], false, true);
        }

        finally {
            // The combined work buffer is released even when conversion throws.
            final byte[][] lbuf = new byte[1][];
            system.fpc_initialize_array_dynarr(lbuf, 0);
            lbuf[0] = buf;
            SBUtils.releaseArray(lbuf);

            buf = lbuf[0];
        }
    }

    /**
     * For versions 3 and below, the server's newline becomes a single LF. The XOR flips the sign
     * bit so the signed compare orders values as unsigned. A negative FSFTPVersion therefore
     * counts as huge and leaves the convention unchanged.
     */
    final void adjustServerNewLineConvention() {
        if ((FSFTPVersion ^ 0x80000000) <= -2147483645) // FSFTPVersion <= 3, compared unsigned
            FNewLineConvention = SBUtils.getByteArrayFromByte((byte) 10);
    }

    protected final void reset() {
        // Reallocates both buffers at the current FSftpBufferSize, so a changed size takes effect
        // here.
        FOutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[FSftpBufferSize], false, true);
        FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FSftpBufferSize], false, true);
        int i = FRequests.getCount() - 1;
        if (i >= 0) {
            int i1 = -1;
            // Runs from 0 to count-1. The i >= 0 guard skips an empty list, which a do-while would
            // otherwise enter once.
            do {
                ++i1;

                Object[] os = new Object[] { (TSBSftpRequestInfo) FRequests.getItem(i1) };
                // Frees the request info object. The list still holds the stale reference until
                // clear() below, so clear() must follow before the list is read again.
                SBUtils.freeAndNil(os);
                os[0] = (TSBSftpRequestInfo) os[0];
            }
            while (i > i1);
        }

        FRequests.clear();
        i = FSFTPExt.getCount() - 1;
        if (i >= 0) {
            int i1 = -1;
            do {
                ++i1;
                ((TSBSftpExtendedAttribute) FSFTPExt.getItem(i1)).Free();
            }
            while (i > i1);
        }

        FSFTPExt.clear();

        // The removal manager is freed and its field set back to null. Code reading it afterwards
        // must handle null.
        if (FRemovalManager != null) {
            final Object[] os = new Object[] { FRemovalManager };
            SBUtils.freeAndNil(os);
            FRemovalManager = (TElSftpRemovalManager) os[0];
        }

        FOpenRequests.clear();
        FTextHandles.clear();
        FCurrentID = 0;
        // Request IDs restart at 0 and the version choice returns to 1 until a new one is
        // negotiated.
        FSelectedVersion = 1;
        // Server-type detection flags are cleared so a new connection is detected afresh.
        FOpenSSHServer = false;
        FFSecureServer = false;
        FWSFTPServer5OrHigher = false;
        FSSHDServer = false;
        FChaseHPServer = false;
        FLastReadCount = 0;
        FInBufferIndex = 0;
        FDataSpool = new byte[0];

        // Runs after the request lists are emptied and the removal manager is gone.
        clearTransfers();

        FLastSyncError = 0;
        FLastSyncComment = "";
        // Making the completed marker equal to the current request leaves no synchronous request
        // counted as outstanding after a reset.
        FSyncRequestComplete = FSyncRequest;
    }

    public static void fpc_init_typed_consts_helper() {

    }

    public boolean getAutoAdjustTransferBlock() {
        return FAutoAdjustTransferBlock;
    }

    public int getDownloadBlockSize() {
        return FDownloadBlockSize;
    }

    public TElSftpExtendedProperties getExtendedProperties() {
        return FExtendedProperties;
    }

    public int getLastReadCount() {
        return FLastReadCount;
    }

    public String getLastSyncComment() {
        return FLastSyncComment;
    }

    public int getLastSyncError() {
        return FLastSyncError;
    }

    public byte[] getLocalNewLineConvention() {
        return FLocalNewLineConvention;
    }

    /**
     * Returns a copy of the handler. Changing the returned object does not alter the client's
     * handler, so use the setter instead.
     */
    public TSBSftpMessageLoopEvent getMessageLoop() {
        final TSBSftpMessageLoopEvent temp = new TSBSftpMessageLoopEvent();
        FMessageLoop.fpcDeepCopy(temp);
        return temp;
    }

    public byte[] getNewLineConvention() {
        return FNewLineConvention;
    }

    public TSBSftpAbsolutePathEvent getOnAbsolutePath() {
        final TSBSftpAbsolutePathEvent temp = new TSBSftpAbsolutePathEvent();
        FOnAbsolutePath.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpAvailableSpaceEvent getOnAvailableSpace() {
        final TSBSftpAvailableSpaceEvent temp = new TSBSftpAvailableSpaceEvent();
        FOnAvailableSpace.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() {
        final TSBSftpBlockTransferPreparedEvent temp = new TSBSftpBlockTransferPreparedEvent();
        FOnBlockTransferPrepared.fpcDeepCopy(temp);
        return temp;
    }

    public TNotifyEvent getOnCloseConnection() {
        final TNotifyEvent temp = new TNotifyEvent();
        FOnCloseConnection.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpDataEvent getOnData() {
        final TSBSftpDataEvent temp = new TSBSftpDataEvent();
        FOnData.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpDirectoryListingEvent getOnDirectoryListing() {
        final TSBSftpDirectoryListingEvent temp = new TSBSftpDirectoryListingEvent();
        FOnDirectoryListing.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpErrorEvent getOnError() {
        final TSBSftpErrorEvent temp = new TSBSftpErrorEvent();
        FOnError.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpDataEvent getOnExtendedReply() {
        final TSBSftpDataEvent temp = new TSBSftpDataEvent();
        FOnExtendedReply.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpFileAttributesEvent getOnFileAttributes() {
        final TSBSftpFileAttributesEvent temp = new TSBSftpFileAttributesEvent();
        FOnFileAttributes.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpFileHashEvent getOnFileHash() {
        final TSBSftpFileHashEvent temp = new TSBSftpFileHashEvent();
        FOnFileHash.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpNameEvent getOnName() {
        final TSBSftpNameEvent temp = new TSBSftpNameEvent();
        FOnName.fpcDeepCopy(temp);
        return temp;
    }

    public TNotifyEvent getOnOpenConnection() {
        final TNotifyEvent temp = new TNotifyEvent();
        FOnOpenConnection.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpFileOpenEvent getOnOpenFile() {
        final TSBSftpFileOpenEvent temp = new TSBSftpFileOpenEvent();
        FOnOpenFile.fpcDeepCopy(temp);
        return temp;
    }

    public TSBProgressEvent getOnProgress() {
        final TSBProgressEvent temp = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpStatvfsEvent getOnStatVFS() {
        final TSBSftpStatvfsEvent temp = new TSBSftpStatvfsEvent();
        FOnStatVFS.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpSuccessEvent getOnSuccess() {
        final TSBSftpSuccessEvent temp = new TSBSftpSuccessEvent();
        FOnSuccess.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpTransferCompletedEvent getOnTransferCompleted() {
        final TSBSftpTransferCompletedEvent temp = new TSBSftpTransferCompletedEvent();
        FOnTransferCompleted.fpcDeepCopy(temp);
        return temp;
    }

    public TSBSftpVersionSelectEvent getOnVersionSelect() {
        final TSBSftpVersionSelectEvent temp = new TSBSftpVersionSelectEvent();
        FOnVersionSelect.fpcDeepCopy(temp);
        return temp;
    }

    public TSBOperationErrorHandling getOperationErrorHandling() {
        final TSBOperationErrorHandling oehTryAllItems = TSBOperationErrorHandling.oehTryAllItems;
        return FOperationErrorHandling;
    }

    public int getPipelineLength() {
        return FPipelineLength;
    }

    public String getRemoteCharset() {
        return FRemoteCharset;
    }

    public boolean getSBB3Compatible() {
        return FSBB3Compatible;
    }

    public int getSftpBufferSize() {
        return FSftpBufferSize;
    }

    public boolean getSynchronousMode() {
        return FSynchronousMode;
    }

    public int getUploadBlockSize() {
        return FUploadBlockSize;
    }

    public boolean getUseUTF8() {
        return FUseUTF8;
    }

    public boolean getUseUTF8OnV3() {
        return FUseUTF8OnV3;
    }

    public short getVersion() {
        return FVersion;
    }

    public short getVersions() {
        return FVersions;
    }

    public void setAutoAdjustTransferBlock(final boolean value) {
        FAutoAdjustTransferBlock = value;
    }

    public void setDownloadBlockSize(final int value) {
        FDownloadBlockSize = value;
    }

    /**
     * Stores the caller's array itself. Later changes to that array are seen by the client.
     */
    public void setLocalNewLineConvention(final byte[] newLocalNewLine) {
        FLocalNewLineConvention = newLocalNewLine;
    }

    /**
     * Copies the given handler into the held object. A null value throws NullPointerException
     * rather than clearing the handler.
     */
    public void setOnAbsolutePath(final TSBSftpAbsolutePathEvent value) {
        value.fpcDeepCopy(FOnAbsolutePath);
    }

    public void setOnAvailableSpace(final TSBSftpAvailableSpaceEvent value) {
        value.fpcDeepCopy(FOnAvailableSpace);
    }

    public void setOnBlockTransferPrepared(final TSBSftpBlockTransferPreparedEvent value) {
        value.fpcDeepCopy(FOnBlockTransferPrepared);
    }

    public void setOnCloseConnection(final TNotifyEvent value) {
        value.fpcDeepCopy(FOnCloseConnection);
    }

    public void setOnData(final TSBSftpDataEvent value) {
        value.fpcDeepCopy(FOnData);
    }

    public void setOnDirectoryListing(final TSBSftpDirectoryListingEvent value) {
        value.fpcDeepCopy(FOnDirectoryListing);
    }

    public void setOnError(final TSBSftpErrorEvent value) {
        value.fpcDeepCopy(FOnError);
    }

    public void setOnExtendedReply(final TSBSftpDataEvent value) {
        value.fpcDeepCopy(FOnExtendedReply);
    }

    public void setOnFileAttributes(final TSBSftpFileAttributesEvent value) {
        value.fpcDeepCopy(FOnFileAttributes);
    }

    public void setOnFileHash(final TSBSftpFileHashEvent value) {
        value.fpcDeepCopy(FOnFileHash);
    }

    public void setOnName(final TSBSftpNameEvent value) {
        value.fpcDeepCopy(FOnName);
    }

    public void setOnOpenConnection(final TNotifyEvent value) {
        value.fpcDeepCopy(FOnOpenConnection);
    }

    public void setOnOpenFile(final TSBSftpFileOpenEvent value) {
        value.fpcDeepCopy(FOnOpenFile);
    }

    public void setOnProgress(final TSBProgressEvent value) {
        value.fpcDeepCopy(FOnProgress);
    }

    public void setOnStatVFS(final TSBSftpStatvfsEvent value) {
        value.fpcDeepCopy(FOnStatVFS);
    }

    public void setOnSuccess(final TSBSftpSuccessEvent value) {
        value.fpcDeepCopy(FOnSuccess);
    }

    public void setOnTransferCompleted(final TSBSftpTransferCompletedEvent value) {
        value.fpcDeepCopy(FOnTransferCompleted);
    }

    public void setOnVersionSelect(final TSBSftpVersionSelectEvent value) {
        value.fpcDeepCopy(FOnVersionSelect);
    }

    public void setOperationErrorHandling(final TSBOperationErrorHandling value) {
        FOperationErrorHandling = value;
    }

    public void setPipelineLength(final int value) {
        FPipelineLength = value;
    }

    public void setSBB3Compatible(final boolean value) {
        FSBB3Compatible = value;
    }

    public void setUploadBlockSize(final int value) {
        FUploadBlockSize = value;
    }

    public void setUseUTF8(final boolean value) {
        FUseUTF8 = value;
    }

    public void setUseUTF8OnV3(final boolean value) {
        FUseUTF8OnV3 = value;
    }

    public void setVersions(final short value) {
        FVersions = value;
    }

}
