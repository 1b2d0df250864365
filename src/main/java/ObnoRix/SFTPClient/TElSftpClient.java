package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TPlConverter;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBOperationErrorHandling;
import ObnoRix.Base.TSBProgressEvent;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.TElSftpExtendedProperties;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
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
import ObnoRix.SFTPCommon.TSBSftpStatvfsEvent;
import ObnoRix.SFTPCommon.TSBSftpSuccessEvent;
import ObnoRix.SFTPCommon.TSBSftpTransferCompletedEvent;
import ObnoRix.SFTPCommon.TSBSftpVersionSelectEvent;
import ObnoRix.SSHCommon.SBSSHCommon;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import org.freepascal.rtl.system;

/**
 * SFTP client session run over an SSH tunnel connection. Every request method sends at once; in
 * synchronous mode it then pumps the message loop until the matching reply is marked complete.
 */
public class TElSftpClient extends TSBBaseObject  {
    protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
    protected byte[] FInBuffer;
    protected String FLastSyncComment;
    protected int FLastSyncError;
    protected byte[] FLastSyncHandle;
    protected String FLastSyncText;
    protected long FReceivedSize;
    protected int FSFTPVersion;
    protected TElSftpOperation FSyncRequestComplete;
    protected boolean FSynchronousMode;
    protected TElCustomSSHTunnel FTunnel;
    protected TElSSHTunnelConnection FTunnelConnection;

    protected byte[] FDataSpool;
    protected int FInBufferIndex;
    protected short FVersion;
    protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();

    protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();

    protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();

    protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();

    protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();

    protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();

    protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();

    protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();

    protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();

    protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();

    protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
    protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
    protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
    protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
    protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
    protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
    /**
     * Field initializers run before the constructor body, so the constructor already sees this
     * value when it sizes FInBuffer.
     */
    protected int FSftpBufferSize = 131072;
    protected byte[] FOutBuffer;
    protected ArrayList FRequests;
    protected ArrayList FOpenRequests;
    protected ArrayList FTextHandles;
    protected int FCurrentID;
    protected ArrayList FSFTPExt;
    protected short FVersions;
    protected boolean FActive;
    protected boolean FUseUTF8;
    protected boolean FUseUTF8OnV3;
    protected String FRemoteCharset;
    protected TElSftpExtendedProperties FExtendedProperties;
    protected short FSelectedVersion;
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
    protected TElSharedResource FTransferCS;
    protected boolean FSBB3Compatible;
    protected TElSftpRemovalManager FRemovalManager;

    // Newline conventions of the local side and of the server.
    protected byte[] FLocalNewLineConvention;
    protected byte[] FNewLineConvention;

    protected TSBOperationErrorHandling FOperationErrorHandling;

    protected int FLastReadCount;

    protected TPlConverter FRemoteEncodingToLocal;

    protected TPlConverter FRemoteEncodingFromLocal;

    protected TElSftpOperation FSyncRequest;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElSftpClient() {
        // The outgoing buffer has a fixed 131072-byte length, independent of FSftpBufferSize.
        FOutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[131072], false, true);
        FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FSftpBufferSize], false, true);
        FRequests = new ArrayList();
        FOpenRequests = new ArrayList();
        FTextHandles = new ArrayList();
        FCurrentID = 0;
        // The default message loop is bound to the intMessageLoop method by name
        new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]).fpcDeepCopy(FMessageLoop);
        FSFTPExt = new ArrayList();
        FVersions = 124;
        FActive = false;
        FUseUTF8 = false;
        FUseUTF8OnV3 = false;
        FRemoteCharset = "";
        FExtendedProperties = new TElSftpExtendedProperties();
        FSelectedVersion = 1;
        FTransfers = new ArrayList();
        FUploadBlockSize = 32768;
        FDownloadBlockSize = 8192;
        FPipelineLength = 32;
        FAutoAdjustTransferBlock = true;
        FOpenSSHServer = false;
        FFSecureServer = false;
        FWSFTPServer5OrHigher = false;
        FSSHDServer = false;
        FWinSSHDServer = false;
        FTitanMFTServer = false;
        FModSftpServer = false;
        FChaseHPServer = false;
        FTransferCS = new TElSharedResource();
        // The transfer lock starts disabled.
        FTransferCS.setEnabled(false);
        FSBB3Compatible = true;
        FRemovalManager = null;
        FLocalNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
        FNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
        FOperationErrorHandling = TSBOperationErrorHandling.oehTryAllItems;
        FLastReadCount = 0;
        FRemoteEncodingToLocal = null;
        FRemoteEncodingFromLocal = null;
        FSyncRequest = TElSftpOperation.soNone;
    }

    @Override
    public void Destroy() {
        // Requests and open requests are only cleared before the lists are freed; their items are
        // not freed one by one here.
        FRequests.clear();
        Object[] requestsHolder = {FRequests};
        SBUtils.freeAndNil(requestsHolder);
        FRequests = (ArrayList) requestsHolder[0];
        FOpenRequests.clear();
        Object[] openRequestsHolder = {FOpenRequests};
        SBUtils.freeAndNil(openRequestsHolder);
        FOpenRequests = (ArrayList) openRequestsHolder[0];
        Object[] textHandlesHolder = {FTextHandles};
        SBUtils.freeAndNil(textHandlesHolder);
        FTextHandles = (ArrayList) textHandlesHolder[0];
        // Transfers are cleared while the list still exists, and only then is the list itself
        // freed.
        clearTransfers();
        Object[] transfersHolder = {FTransfers};
        SBUtils.freeAndNil(transfersHolder);
        FTransfers = (ArrayList) transfersHolder[0];
        Object[] transferCSHolder = {FTransferCS};
        SBUtils.freeAndNil(transferCSHolder);
        FTransferCS = (TElSharedResource) transferCSHolder[0];
        if (FRemovalManager != null) {
            Object[] removalManagerHolder = {FRemovalManager};
            SBUtils.freeAndNil(removalManagerHolder);
            FRemovalManager = (TElSftpRemovalManager) removalManagerHolder[0];
        }
        // Extended attribute items are freed one by one before their list, since freeing the list
        // does not free them.
        int extHigh = FSFTPExt.getCount() - 1;
        for (int i = 0; i <= extHigh; i++) {
            ((TSBSftpExtendedAttribute) FSFTPExt.getItem(i)).Free();
        }
        Object[] sftpExtHolder = {FSFTPExt};
        SBUtils.freeAndNil(sftpExtHolder);
        FSFTPExt = (ArrayList) sftpExtHolder[0];
        Object[] extendedPropertiesHolder = {FExtendedProperties};
        SBUtils.freeAndNil(extendedPropertiesHolder);
        FExtendedProperties = (TElSftpExtendedProperties) extendedPropertiesHolder[0];
        // Both converters are created together and freed together in setRemoteCharset. So checking
        // only the to-local one is enough to know the from-local one exists too.
        if (FRemoteEncodingToLocal != null) {
            Object[] toLocalHolder = {FRemoteEncodingToLocal};
            SBUtils.freeAndNil(toLocalHolder);
            FRemoteEncodingToLocal = (TPlConverter) toLocalHolder[0];
            Object[] fromLocalHolder = {FRemoteEncodingFromLocal};
            SBUtils.freeAndNil(fromLocalHolder);
            FRemoteEncodingFromLocal = (TPlConverter) fromLocalHolder[0];
        }
        // Each byte array is passed through a one-element holder so releaseArray can replace the
        // field's reference. The field takes back whatever the holder holds afterwards.
        byte[][] outBufferHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(outBufferHolder, 0);
        outBufferHolder[0] = FOutBuffer;
        SBUtils.releaseArray(outBufferHolder);
        FOutBuffer = outBufferHolder[0];
        byte[][] inBufferHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(inBufferHolder, 0);
        inBufferHolder[0] = FInBuffer;
        SBUtils.releaseArray(inBufferHolder);
        FInBuffer = inBufferHolder[0];
        byte[][] newLineHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(newLineHolder, 0);
        newLineHolder[0] = FNewLineConvention;
        SBUtils.releaseArray(newLineHolder);
        FNewLineConvention = newLineHolder[0];
        byte[][] localNewLineHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(localNewLineHolder, 0);
        localNewLineHolder[0] = FLocalNewLineConvention;
        SBUtils.releaseArray(localNewLineHolder);
        FLocalNewLineConvention = localNewLineHolder[0];
        super.Destroy();
    }

    /**
     * With no remote charset set, FRemoteEncodingFromLocal is null and encoding depends only on
     * FUseUTF8.
     */
    final byte[] encodeString(String s) {
        byte[] Result = null;
        Result = SBSSHCommon.sshEncodeString(s, FUseUTF8, FRemoteEncodingFromLocal);
        return Result;
    }

    /**
     * Mirror of encodeString: uses the to-local converter, which is null when no remote charset is
     * set.
     */
    final String decodeString(byte[] Buf) {
        String Result = null;
        Result = SBSSHCommon.sshDecodeString(Buf, FUseUTF8, FRemoteEncodingToLocal);
        return Result;
    }

    /**
     * A null or empty charset frees both converters and resets FRemoteCharset to "". Any other
     * value creates the pair once and then only retargets the remote side.
     */
    public final void setRemoteCharset(String Charset) {
        if ((Charset == null ? 0 : Charset.length()) != 0) {
            // The Unicode side of each converter is fixed once at creation. Later calls, e.g. one
            // charset and then another, reuse the same pair and change only the remote charset
            // name.
            if (FRemoteEncodingToLocal == null) {
                FRemoteEncodingToLocal = new TPlConverter();
                FRemoteEncodingFromLocal = new TPlConverter();
                FRemoteEncodingToLocal.setDstCharsetName("unicode");
                FRemoteEncodingFromLocal.setSrcCharsetName("unicode");
            }
            FRemoteCharset = Charset;
            FRemoteEncodingToLocal.setSrcCharsetName(Charset);
            FRemoteEncodingFromLocal.setDstCharsetName(Charset);
        } else {
            if (FRemoteEncodingToLocal != null) {
                Object[] toLocalHolder = {FRemoteEncodingToLocal};
                SBUtils.freeAndNil(toLocalHolder);
                FRemoteEncodingToLocal = (TPlConverter) toLocalHolder[0];
                Object[] fromLocalHolder = {FRemoteEncodingFromLocal};
                SBUtils.freeAndNil(fromLocalHolder);
                FRemoteEncodingFromLocal = (TPlConverter) fromLocalHolder[0];
            }
            FRemoteCharset = "";
        }
    }

    public final TElSftpStream openStream(String Path, int AccessMode) {
        return new TElSftpStream(this, Path, AccessMode);
    }

    final protected void openInternal() {
        // State is reset before the init packet goes out, so replies from the new session are not
        // matched against old requests.
        reset();
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        // Each new session starts from a CRLF newline convention, whatever value the previous
        // session left behind.
        FNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
        sendFxpInit();
    }

    /**
     * License checks throw before any state is touched. open() then works only in synchronous mode
     * and while active, and reports other failures through doError instead of throwing.
     */
    public final boolean open() {
        boolean Result = false;
        SBUtils.checkLicenseKey(9);
        if (!SBUtils.swSPackageIncluded(15)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        Result = false;
        if (!getSynchronousMode()) {
            doError(-1, "SFTP Client is not in synchronous mode");
        } else {
            if (getActive()) {
                openInternal();
                // The wait target is set after the init request has been sent; the loop below
                // spins until the reply processing records the same operation as complete.
                FSyncRequest = TElSftpOperation.soVersion;
                // Pump the message loop until the reply to the pending request arrives
                while (!((FSyncRequest.fpcOrdinal()) == (FSyncRequestComplete.fpcOrdinal()))) {
                    // A false result from the message loop ends the wait early. The result is then
                    // taken from whatever FLastSyncError holds at that moment.
                    if (!getMessageLoop().invoke()) {
                        break;
                    }
                    SBThreading.sleep(0);
                }
                // Both markers return to soNone so a later call cannot see this call's completion
                // as its own.
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                // Besides 0, a last sync error of 1 also counts as success for open.
                Result = FLastSyncError == 0 || (FLastSyncError == 1);
            } else {
                doError(6, "SFTP component not connected");
            }
        }
        return Result;
    }

    public final void openSync() {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        // The error is cleared first so a code left by an earlier call cannot turn this call into
        // a failure, or into the exception text.
        FLastSyncError = 0;
        if (!open()) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }


    /**
     * In asynchronous mode this returns true as soon as the request is sent, and the listing
     * arrives through events. In synchronous mode it waits for the reply.
     */
    public final boolean readDirectory(byte[] Handle) {
        boolean Result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
            Result = false;
        } else {
            sendReadDir(Handle);
            if (getSynchronousMode()) {
                FSyncRequest = TElSftpOperation.soReadDirectory;
                while (!((FSyncRequest.fpcOrdinal()) == (FSyncRequestComplete.fpcOrdinal()))) {
                    if (!getMessageLoop().invoke()) {
                        break;
                    }
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                // As in open(), codes 0 and 1 are both treated as success here.
                if (!((FLastSyncError == 0) || (FLastSyncError == 1))) {
                    Result = false;
                    return Result;
                }
            }
            Result = true;
        }
        return Result;
    }

    /**
     * Throws unless in synchronous mode or when readDirectory fails. It returns false without
     * throwing when the reply code was 1, since readDirectory accepted that code but only 0 yields
     * true here.
     */
    public final boolean readDirectorySync(byte[] Handle) {
        boolean Result = false;
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        } else {
            FLastSyncError = 0;
            Result = false;
            if (!readDirectory(Handle)) {
                throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
            } else {
                Result = FLastSyncError == 0;
            }
        }
        return Result;
    }

    /**
     * Opens FileName with fixed flag value 26 and no attributes. In synchronous mode only a last
     * sync error of exactly 0 counts as success, unlike open() and readDirectory().
     */
    public final boolean createFile(String FileName) {
        boolean Result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
            Result = false;
            return Result;
        } else {
            sendOpenFile(encodeString(FileName), 26, null, 0);
            Result = true;
            // Asynchronous mode reports success once the request is queued; the outcome comes
            // later through events.
            if (!getSynchronousMode()) {
                return Result;
            }
            FSyncRequest = TElSftpOperation.soCreateFile;
            while (!((FSyncRequest.fpcOrdinal()) == (FSyncRequestComplete.fpcOrdinal()))) {
                if (!getMessageLoop().invoke()) {
                    break;
                }
                SBThreading.sleep(0);
            }
            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            Result = FLastSyncError == 0;
            return Result;
        }
    }

    /**
     * Returns FLastSyncHandle, which this method does not set itself. It holds whatever the reply
     * processing stored for the completed request.
     */
    public final byte[] createFileSync(String FileName) {
        byte[] Result = null;
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        if (!createFile(FileName)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
        // On success the handle of the newly created file is expected in FLastSyncHandle; on
        // failure the method throws before reaching this line.
        Result = FLastSyncHandle;
        return Result;
    }

    /**
     * Same as the overload with ShareMode, passing 0 as the share mode.
     */
    public final boolean openFile(String FileName, int DesiredAccess, TElSftpFileAttributes Attributes) {
        boolean Result = false;
        SBUtils.checkLicenseKey(9);
        if (!SBUtils.swSPackageIncluded(15)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        if (!getActive()) {
            doError(6, "SFTP component not connected");
            Result = false;
            return Result;
        } else {
            sendOpenFile(encodeString(FileName), DesiredAccess, Attributes, 0);
            Result = true;
            if (!getSynchronousMode()) {
                return Result;
            }
            FSyncRequest = TElSftpOperation.soOpenFile;
            while (!((FSyncRequest.fpcOrdinal()) == (FSyncRequestComplete.fpcOrdinal()))) {
                if (!getMessageLoop().invoke()) {
                    break;
                }
                SBThreading.sleep(0);
            }
            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            Result = FLastSyncError == 0;
            return Result;
        }
    }

    public final byte[] openFileSync(String FileName, int DesiredAccess, TElSftpFileAttributes Attributes) {
        byte[] Result = null;
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        if (!openFile(FileName, DesiredAccess, Attributes)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
        Result = FLastSyncHandle;
        return Result;
    }


    /**
     * DesiredAccess, ShareMode and Attributes go to sendOpenFile as given. In synchronous mode
     * success requires a last sync error of exactly 0.
     */
    public final boolean openFile(String FileName, int DesiredAccess, int ShareMode, TElSftpFileAttributes Attributes) {
        boolean Result = false;
        SBUtils.checkLicenseKey(9);
        if (!SBUtils.swSPackageIncluded(15)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        if (!getActive()) {
            doError(6, "SFTP component not connected");
            Result = false;
            return Result;
        } else {
            // ShareMode is the last argument of sendOpenFile; the shorter overload passes 0 in
            // this position.
            sendOpenFile(encodeString(FileName), DesiredAccess, Attributes, ShareMode);
            Result = true;
            if (!getSynchronousMode()) {
                return Result;
            }
            FSyncRequest = TElSftpOperation.soOpenFile;
            while (!((FSyncRequest.fpcOrdinal()) == (FSyncRequestComplete.fpcOrdinal()))) {
                if (!getMessageLoop().invoke()) {
                    break;
                }
                SBThreading.sleep(0);
            }
            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            Result = FLastSyncError == 0;
            return Result;
        }
    }

    public final byte[] openFileSync(String FileName, int DesiredAccess, int ShareMode, TElSftpFileAttributes Attributes) {
        byte[] Result = null;
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        if (!openFile(FileName, DesiredAccess, ShareMode, Attributes)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
        Result = FLastSyncHandle;
        return Result;
    }


    /**
     * In synchronous mode the directory handle ends up in FLastSyncHandle. In asynchronous mode
     * true means only that the request was sent.
     */
    public final boolean openDirectory(String FileName) {
        boolean Result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
            Result = false;
            return Result;
        } else {
            sendOpenDir(encodeString(FileName));
            Result = true;
            if (!getSynchronousMode()) {
                return Result;
            }
            FSyncRequest = TElSftpOperation.soOpenDirectory;
            while (!((FSyncRequest.fpcOrdinal()) == (FSyncRequestComplete.fpcOrdinal()))) {
                if (!getMessageLoop().invoke()) {
                    break;
                }
                SBThreading.sleep(0);
            }
            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            Result = FLastSyncError == 0;
            return Result;
        }
    }

    /**
     * Throws with the server's code and comment when openDirectory fails. Otherwise it returns the
     * handle left in FLastSyncHandle.
     */
    public final byte[] openDirectorySync(String FileName) {
        byte[] Result = null;
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        FLastSyncError = 0;
        if (!openDirectory(FileName)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
        Result = FLastSyncHandle;
        return Result;
    }
}
