/*
 * Turns SFTP requests into packets for an SSH channel and turns the server's packets back into
 * events and synchronous results. Incoming channel bytes are appended to FInBuffer by
 * handleTunnelConnectionData, cut into whole packets by analizeBuffer, and routed by packet type
 * in parseOnTransportLayer to the parse methods, which match each reply to its request through
 * popRequest on FRequests. Open requests also queue their mode bits in FOpenRequests, first in,
 * first out, so the handle reply can tell whether the file was opened as text and must be added to
 * FTextHandles. Reads and writes are run by TElSftpTransferManager objects kept in FTransfers, and
 * multi-file removal by a single TElSftpRemovalManager; their callbacks send the actual packets,
 * and their finish handlers mark the pending synchronous operation complete. Text handles carry a
 * raw cache, a decoded cache and a real file offset, which convertNewLine uses to translate
 * newlines between FLocalNewLineConvention and FNewLineConvention.
 */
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
import ObnoRix.Base.TElStringList;
import ObnoRix.SFTPCommon.TSBSftpRealpathControl;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBInteger;
import ObnoRix.SFTPCommon.SBSftpCommon;
import ObnoRix.SFTPCommon.TElSftpCheckFileExtension;
import ObnoRix.SFTPCommon.TElSftpCopyDataExtension;
import ObnoRix.SFTPCommon.TElSftpCopyFileExtension;
import ObnoRix.SFTPCommon.TElSftpHomeDirectoryExtension;
import ObnoRix.SFTPCommon.TElSftpSpaceAvailableExtension;
import ObnoRix.SFTPCommon.TElSftpStatvfsExtension;
import ObnoRix.SFTPCommon.TElSftpTransferManager;
import ObnoRix.SFTPCommon.TSBSftpReadRequestEvent;
import ObnoRix.SFTPCommon.TSBSftpRemovalRequestEvent;
import ObnoRix.SFTPCommon.TSBSftpTransferDirection;
import ObnoRix.SFTPCommon.TSBSftpWriteRequestEvent;
import org.freepascal.rtl.TObject;
import ObnoRix.SFTPCommon.TElSftpVendorIDExtension;
import ObnoRix.SFTPCommon.TElSftpVersionSelectExtension;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SFTPCommon.TElSftpFilenameCharsetExtension;
import ObnoRix.SFTPCommon.TElSftpFilenameTranslationExtension;
import ObnoRix.SFTPCommon.TElSftpNewlineExtension;
import ObnoRix.SFTPCommon.TElSftpSupportedExtension;
import ObnoRix.SFTPCommon.TElSftpVersionsExtension;
import ObnoRix.SSHClient.TElSSHClient;
import ObnoRix.SFTPCommon.TElSftpCheckFileReply;
import ObnoRix.SFTPCommon.TElSftpFileInfo;
import ObnoRix.SFTPCommon.TElSftpSpaceAvailableReply;
import ObnoRix.SFTPCommon.TElSftpStatVFSReply;
import ObnoRix.SFTPCommon.TSBSftpRequestInfo;
import ObnoRix.SFTPCommon.TSBSftpFileType;
import ObnoRix.SSHClient.TElSSHClientTunnelConnection;
import ObnoRix.SSHCommon.TSSHChannelCloseEvent;
import ObnoRix.SSHCommon.TSSHCloseType;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SFTPCommon.TSBSftpOpenRequestInfo;
import ObnoRix.SFTPCommon.TSBSftpTextHandleInfo;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;
import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * SFTP client session run over an SSH tunnel connection. Every request method sends at once; in
 * synchronous mode it then pumps the message loop until the matching reply is marked complete,
 * and in asynchronous mode it returns once the request is sent. When not connected an operation
 * sends nothing, reports error 6 through doError and returns false. In asynchronous mode it
 * returns true as soon as the request is sent. In synchronous mode it waits for the reply and
 * returns true only if FLastSyncError is 0: a finished request is marked by copying FSyncRequest
 * into FSyncRequestComplete, with the result left in FLastSyncError and FLastSyncComment. The
 * ...Sync variants need synchronous mode and turn a false result into EElSFTPError.
 * Requests are built as SFTP packets in FOutBuffer: each send method writes its request body into
 * FOutBuffer starting at offset 5, then passes only the body length and the SFTP packet type to
 * sendOnTransportLayer, and each request takes the value of FCurrentID current at send time as
 * its id.
 * The client also runs the SFTP extension requests and sets up the transfer and removal managers.
 * The server-kind flags (OpenSSH, FSecure, WinSSHD and the others) only affect the block size,
 * pipeline length and parallel removal count chosen while FAutoAdjustTransferBlock is set.
 * Its state holds request queues, transfer block sizes, the protocol version choice, flags for
 * detected server types, and event handlers. Event handlers are held in fixed objects and only
 * ever copied in and out, never replaced.
 */
public class TElSftpClient extends TSBBaseObject  {
    /**
     * Raised from two places. In synchronous mode handleTunnelOpen raises it as soon as the
     * channel opens. In asynchronous mode doOpenConnection raises it after the version reply.
     * doOpenConnection skips it in synchronous mode, so each open fires it once.
     */
    protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
    /**
     * Receive buffer. Its first FInBufferIndex bytes are data not yet parsed, beginning with the
     * 4-byte length of the next packet. handleTunnelConnectionData grows it to fit a chunk,
     * analizeBuffer grows it to an announced packet length, and reset cuts it back to
     * FSftpBufferSize.
     */
    protected byte[] FInBuffer;
    /**
     * Message of the last status, error or success recorded for the pending synchronous operation.
     * The ...Sync wrappers put it into the EElSFTPError they throw. doError, doSuccess, doOpenFile
     * and the finish handlers overwrite it.
     */
    protected String FLastSyncComment;
    /**
     * Result code of the last synchronous operation, 0 for success. doError stores the server or
     * local code, while doSuccess, doOpenFile, doOpenConnection, doCloseConnection and reset store
     * 0. Several wait loops also accept 1 as a good result.
     */
    protected int FLastSyncError;
    /**
     * Copy of the handle from the last handle reply seen in synchronous mode, made by doOpenFile.
     * createFileSync, openFileSync and openDirectorySync return it.
     */
    protected byte[] FLastSyncHandle;
    /**
     * First name from the last name reply to a realpath request (type 16) that had at least one
     * entry. The requestAbsolutePath...Sync methods return it.
     */
    protected String FLastSyncText;
    /**
     * Byte count of the most recently finished transfer, taken from the manager in
     * handleTransferManagerFinish. read() sets it to 0 first and, for text handles, replaces it
     * with the number of bytes taken from the decoded cache.
     */
    protected long FReceivedSize;
    /**
     * Protocol version the server reported in its version packet, replaced by the version-select
     * result when one succeeds. Send methods test it, mostly as an unsigned number, to decide
     * which fields a packet carries.
     */
    protected int FSFTPVersion;
    /**
     * Set equal to FSyncRequest by whichever code finishes the pending operation. Every
     * synchronous wait loop runs until the two fields hold the same value, then sets both back to
     * soNone.
     */
    protected TElSftpOperation FSyncRequestComplete;
    /**
     * Chooses between two ways of working: with true, each call waits for its reply; with false,
     * each call returns after sending and results arrive only through events.
     */
    protected boolean FSynchronousMode;
    /**
     * Tunnel whose open, close and error events setTunnel binds to handleTunnelOpen,
     * handleTunnelClose and handleTunnelError.
     */
    protected TElCustomSSHTunnel FTunnel;
    /**
     * Channel created by the tunnel and bound in handleTunnelOpen. doSend writes every packet to
     * it, and getActive reports false while it is null.
     */
    protected TElSSHTunnelConnection FTunnelConnection;

    /**
     * Collects downloaded blocks in SBB3-compatible mode. prepareTransfer empties it before each
     * transfer, and handleTransferManagerFinish hands the whole spool to OnData once.
     */
    protected byte[] FDataSpool;
    /**
     * Number of valid bytes at the start of FInBuffer. It grows as channel data arrives and
     * shrinks by len + 4 for each packet analizeBuffer consumes.
     */
    protected int FInBufferIndex;
    /**
     * Single-bit flag for the negotiated version, one of 2, 4, 8, 16, 32 or 64, chosen in
     * parseVersion (version 3 gives 8) and checked against the FVersions mask. sendOpenFile tests
     * it for the value 16.
     */
    protected short FVersion;
    /**
     * Raised by doOpenFile with the new handle for each handle reply, in both modes.
     */
    protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();

    /**
     * Raised by doError for every reported error, in both modes, before the synchronous result
     * fields are updated.
     */
    protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();

    /**
     * Raised by doSuccess for every success it reports, in both modes.
     */
    protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();

    /**
     * Receives the entries of a directory read (request 12), of a readlink reply (request 19), and
     * of an extended request's reply when it carries more than one name.
     */
    protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();

    /**
     * Receives the attributes parsed from an attrs reply. The object is freed right after the
     * call, so a handler must copy what it keeps.
     */
    protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();

    /**
     * Receives downloaded data. Outside SBB3-compatible mode it gets the data block by block; in
     * that mode it gets it once, at the end of the transfer.
     */
    protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();

    /**
     * Receives the first name of a realpath reply.
     */
    protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();

    /**
     * Raised by doCloseConnection whenever the session closes, whether through a tunnel error, a
     * channel close or a bad packet.
     */
    protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();

    /**
     * Called on every pass of the synchronous wait loops. A return of false ends the wait early,
     * and the result is then taken from FLastSyncError as it stands. It starts bound to
     * intMessageLoop.
     */
    protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();

    /**
     * Offered the server's version list when the version packet carries a versions extension. Its
     * result becomes FSelectedVersion if it shares a bit with FVersions.
     */
    protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();

    /**
     * Receives the parsed reply to a space-available request. When assigned, it also suppresses
     * OnExtendedReply for that reply.
     */
    protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
    /**
     * Receives the single entry when an extended request's name reply carries exactly one name.
     */
    protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
    /**
     * Raised with the received byte count when a transfer ends in asynchronous mode with SBB3
     * compatibility off.
     */
    protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
    /**
     * Shared by transfer and removal managers. When it is not assigned,
     * handleTransferManagerProgress forces the cancel flag to false.
     */
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    /**
     * Called by prepareTransfer after it picks a block size and pipeline length, and may change
     * both before the manager is created.
     */
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
    /**
     * Receives the parsed reply to a statvfs extension request.
     */
    protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
    /**
     * Receives the raw body of an extended reply when no typed handler took it, or when the file
     * hash handler leaves doDefault true.
     */
    protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
    /**
     * Receives parsed check-file replies together with a doDefault flag. Setting the flag to true
     * makes OnExtendedReply fire for the same reply as well.
     */
    protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
    /**
     * Default 131072 bytes (128 KiB). reset() sizes both the in and out buffers to this value.
     * Field initializers run before the constructor body, so the constructor already sees this
     * value when it sizes FInBuffer.
     */
    protected int FSftpBufferSize = 131072;
    /**
     * Send buffer. Bytes 0 to 3 take the packet length and byte 4 the packet type, and each send
     * method copies its request body from offset 5, so a body can be at most the buffer length
     * minus 5 bytes. sendWrite stays within this limit by sending the data block separately.
     */
    protected byte[] FOutBuffer;
    /**
     * Records for requests sent and not yet answered. Each holds the id, the packet type and, for
     * extended requests, the extension name; the parse methods pop them by id.
     */
    protected ArrayList FRequests;
    /**
     * Queue of open-mode bits. sendOpenFile pushes one entry per open request, and parseHandle, or
     * a status reply to an open, removes the entry at the front, so entries line up with replies
     * in send order.
     */
    protected ArrayList FOpenRequests;
    /**
     * TSBSftpTextHandleInfo entries for handles opened with mode bit 0x40, looked up by handle
     * content.
     */
    protected ArrayList FTextHandles;
    /**
     * Written first in every request so the reply can be matched to it.
     */
    protected int FCurrentID;
    /**
     * Extension objects kept from the version packet. The client owns them, frees each one in
     * reset and Destroy, and exposes them through getSFTPExt.
     */
    protected ArrayList FSFTPExt;
    /**
     * Bit mask of the protocol versions the client accepts. parseVersion maps versions 0 and 1 to
     * bit 2 and versions 2 through 6 to bits 4 through 64. The default 124 is 4 + 8 + 16 + 32 +
     * 64, so versions 2 through 6 are accepted.
     */
    protected short FVersions;
    /**
     * Set by doOpenConnection, or by handleTunnelOpen in synchronous mode, and cleared by
     * doCloseConnection. getActive also requires a channel.
     */
    protected boolean FActive;
    /**
     * Selects UTF-8 in encodeString and decodeString. parseVersion clears it for servers at
     * version 3 or below unless FUseUTF8OnV3 is set.
     */
    protected boolean FUseUTF8;
    protected boolean FUseUTF8OnV3;
    /**
     * Charset last given to setRemoteCharset, or empty. It is also handed to the extension objects
     * that encode names.
     */
    protected String FRemoteCharset;
    /**
     * Negotiated extension data and request options: filename charset, newline and other
     * extensions, desired access, rename flags and attribute request flags.
     */
    protected TElSftpExtendedProperties FExtendedProperties;
    /**
     * Version flag picked through OnVersionSelect. 1 means no switch; any other value makes
     * parseOnTransportLayer send a version-select request after the version packet.
     */
    protected short FSelectedVersion;
    /**
     * Transfer managers still running. parseStatus and parseData offer replies to each in turn,
     * and handleTransferManagerFinish removes and frees the one that finished.
     */
    protected ArrayList FTransfers;
    /**
     * Used by prepareTransfer only while FAutoAdjustTransferBlock is false.
     */
    protected int FUploadBlockSize;
    /**
     * Download counterpart of FUploadBlockSize, also used only with auto adjust off.
     */
    protected int FDownloadBlockSize;
    /**
     * Serves as the pipeline length for both directions and as the parallel removal count, but
     * only while auto adjust is off.
     */
    protected int FPipelineLength;
    /**
     * When true, prepareTransfer and prepareRemoval derive block size, pipeline length and
     * parallel removals from the server flags below, instead of from the three fields above.
     */
    protected boolean FAutoAdjustTransferBlock;
    /**
     * Server flags are set in parseVersion from the server's software name. They only steer
     * prepareTransfer and prepareRemoval.
     */
    protected boolean FOpenSSHServer;
    protected boolean FFSecureServer;
    protected boolean FWSFTPServer5OrHigher;
    protected boolean FSSHDServer;
    protected boolean FWinSSHDServer;
    protected boolean FTitanMFTServer;
    protected boolean FModSftpServer;
    protected boolean FChaseHPServer;
    /**
     * Guard placed around transfer manager work in read() and parseData. It is created in the
     * disabled state.
     */
    protected TElSharedResource FTransferCS;
    /**
     * Chooses how results surface. When true, downloaded data is spooled and delivered once, and
     * status replies to reads and writes raise no OnSuccess or OnError. When false, data goes out
     * block by block and those statuses are reported.
     */
    protected boolean FSBB3Compatible;
    /**
     * Set only between removeFiles and the end of that removal. While it is set, a second
     * removeFiles throws, status replies to removals go to the manager, and it changes whether
     * doError and doSuccess record results.
     */
    protected TElSftpRemovalManager FRemovalManager;

    // Newline conventions of the local side and of the server.
    protected byte[] FLocalNewLineConvention;
    /**
     * Set back to CRLF in openInternal, then possibly replaced by a newline extension, then by LF
     * for servers at version 3 or below.
     */
    protected byte[] FNewLineConvention;

    /**
     * Policy for multi-file removal, tested by ordinal in four places. In prepareRemoval and
     * parseStatus, ordinal 1 forces one removal at a time and stops the manager at the first
     * error. handleRemovalManagerFinish builds a combined error only for ordinal 0.
     * removeFilesSync skips its exception for ordinal 2.
     */
    protected TSBOperationErrorHandling FOperationErrorHandling;

    /**
     * Number of bytes the last synchronous read() received from the server, counted before any
     * text cache handling.
     */
    protected int FLastReadCount;

    /**
     * Converts server-charset bytes to Unicode in decodeString. setRemoteCharset creates it
     * together with FRemoteEncodingFromLocal, and it is null while no charset is set.
     */
    protected TPlConverter FRemoteEncodingToLocal;

    /**
     * Converts Unicode to the server charset in encodeString. It is created and freed together
     * with FRemoteEncodingToLocal.
     */
    protected TPlConverter FRemoteEncodingFromLocal;

    /**
     * Operation the current synchronous call is waiting for, or soNone when none is.
     */
    protected TElSftpOperation FSyncRequest;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Sets up buffers, lists and defaults; the SFTP session itself starts only when the tunnel
     * opens. reset() later resizes both buffers to FSftpBufferSize.
     */
    public TElSftpClient() {
        // The output buffer is sized with the literal 131072 and the input buffer with
        // FSftpBufferSize; the two match while the field keeps its default.
        FOutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[131072], false, true);
        FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FSftpBufferSize], false, true);
        FRequests = new ArrayList();
        FOpenRequests = new ArrayList();
        FTextHandles = new ArrayList();
        FCurrentID = 0;
        // The default message loop is bound to the intMessageLoop method by name
        new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]).fpcDeepCopy(FMessageLoop);
        FSFTPExt = new ArrayList();
        // This mask also makes sendFxpInit offer version 6, the highest version it enables.
        FVersions = 124;
        FActive = false;
        FUseUTF8 = false;
        FUseUTF8OnV3 = false;
        FRemoteCharset = "";
        FExtendedProperties = new TElSftpExtendedProperties();
        // 1 is the "no version switch" value that parseOnTransportLayer tests.
        FSelectedVersion = 1;
        FTransfers = new ArrayList();
        // The block sizes here and the pipeline length below apply only once auto adjust is turned
        // off.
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
        FTransferCS.setEnabled(false);
        FSBB3Compatible = true;
        FRemovalManager = null;
        // Both conventions start as CRLF; openInternal sets the server one back to CRLF before
        // each session.
        FLocalNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
        FNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
        FOperationErrorHandling = TSBOperationErrorHandling.oehTryAllItems;
        FLastReadCount = 0;
        FRemoteEncodingToLocal = null;
        FRemoteEncodingFromLocal = null;
        // No synchronous operation is pending.
        FSyncRequest = TElSftpOperation.soNone;
    }

    /**
     * Frees everything the client owns and then calls the base destructor. That covers the request
     * lists, the text handles, the transfer managers (stopped by clearTransfers before their list
     * goes), the removal manager, every stored extension object, the extended properties and the
     * charset converters, plus the byte buffers.
     */
    @Override
    public void Destroy() {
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
        // Each extension object is freed before the list that held it.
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
        // One null test covers both converters because setRemoteCharset creates and frees them as
        // a pair.
        if (FRemoteEncodingToLocal != null) {
            Object[] toLocalHolder = {FRemoteEncodingToLocal};
            SBUtils.freeAndNil(toLocalHolder);
            FRemoteEncodingToLocal = (TPlConverter) toLocalHolder[0];
            Object[] fromLocalHolder = {FRemoteEncodingFromLocal};
            SBUtils.freeAndNil(fromLocalHolder);
            FRemoteEncodingFromLocal = (TPlConverter) fromLocalHolder[0];
        }
        // Each byte array is passed in a one-element holder so releaseArray can clear it, and the
        // field is read back from the holder.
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
     * Passes FUseUTF8 and the from-local converter, which is null while no charset is set, to
     * sshEncodeString. Used for every path, name and extension name sent.
     */
    final byte[] encodeString(String s) {
        byte[] Result = null;
        Result = SBSSHCommon.sshEncodeString(s, FUseUTF8, FRemoteEncodingFromLocal);
        return Result;
    }

    /**
     * Counterpart of encodeString: it hands FUseUTF8 and the to-local converter to
     * sshDecodeString. Used for names and status messages from the server.
     */
    final String decodeString(byte[] Buf) {
        String Result = null;
        Result = SBSSHCommon.sshDecodeString(Buf, FUseUTF8, FRemoteEncodingToLocal);
        return Result;
    }

    /**
     * A non-empty name creates both converters on first use: one from the charset to Unicode and
     * one back. It then points both at the new charset. A null or empty name frees both converters
     * and clears FRemoteCharset.
     */
    public final void setRemoteCharset(String Charset) {
        // A null name counts as empty.
        if ((Charset == null ? 0 : Charset.length()) != 0) {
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

    /**
     * Builds the stream object over this client and path; no request is sent here.
     */
    public final TElSftpStream openStream(String Path, int AccessMode) {
        return new TElSftpStream(this, Path, AccessMode);
    }

    /**
     * Starts a session. reset drops any state from the previous one, the random generator is
     * seeded, and the server newline goes back to CRLF until the version reply adjusts it. Then
     * the init packet goes out.
     */
    final protected void openInternal() {
        reset();
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        // CRLF stays only if the version reply has no newline extension and reports a version
        // above 3.
        FNewLineConvention = TByteArrayConst.assign(SBConstants.CRLFByteArray);
        sendFxpInit();
    }

    /**
     * Runs the handshake in synchronous mode: sends init and waits until doOpenConnection or an
     * error marks soVersion complete. The result is true for code 0 or 1. In asynchronous mode
     * handleTunnelOpen starts the handshake itself, so this call only reports error -1.
     */
    public final boolean open() {
        boolean Result = false;
        // The license checks come first and throw before any mode or connection test.
        SBUtils.checkLicenseKey(9);
        if (!SBUtils.swSPackageIncluded(15)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        Result = false;
        if (!getSynchronousMode()) {
            doError(-1, "SFTP Client is not in synchronous mode");
        } else {
            if (getActive()) {
                // openInternal runs before FSyncRequest becomes soVersion. reset sets
                // FSyncRequestComplete to the old soNone, so the wait below still starts
                // unmatched.
                openInternal();
                FSyncRequest = TElSftpOperation.soVersion;
                // Pump the message loop until the reply to the pending request arrives
                while (!((FSyncRequest.fpcOrdinal()) == (FSyncRequestComplete.fpcOrdinal()))) {
                    if (!getMessageLoop().invoke()) {
                        break;
                    }
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                // Code 1 is accepted alongside 0 here, as in readDirectory and extensionCmd.
                Result = FLastSyncError == 0 || (FLastSyncError == 1);
            } else {
                // Not connected: error 6, and the result stays false.
                doError(6, "SFTP component not connected");
            }
        }
        return Result;
    }

    public final void openSync() {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }
        // Cleared before open() so an old error cannot leak into the exception; a false result
        // throws with the code and text open() left behind.
        FLastSyncError = 0;
        if (!open()) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }


    /**
     * Sends one readdir request. In synchronous mode the entries arrive through OnDirectoryListing
     * during the wait, and the end-of-directory status 1 still yields true.
     */
    public final boolean readDirectory(byte[] Handle) {
        boolean Result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
            Result = false;
        } else {
            // The request is sent before the mode is checked, so in asynchronous mode this returns
            // true at once.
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
                // Any code other than 0 and 1 counts as failure.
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
     * Returns true only for code 0. End of directory (code 1) gives false without an exception, so
     * a loop can read until this returns false.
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
     * Creates the file by opening it with mode bits 26, that is 2, 8 and 16. Traced through
     * sendOpenFile with auto-adjusted access: on version 5 or later this gives desired access 2
     * and open flags 1. Below version 5 it gives the flags word 2 | 8 | 16 = 26.
     */
    public final boolean createFile(String FileName) {
        boolean Result = false;
        if (!getActive()) {
            doError(6, "SFTP component not connected");
            Result = false;
            return Result;
        } else {
            // No attributes are passed, so sendOpenFile builds defaults; the share flags are 0.
            sendOpenFile(encodeString(FileName), 26, null, 0);
            Result = true;
            if (!getSynchronousMode()) {
                return Result;
            }
            // In synchronous mode the handle reply ends the wait through doOpenFile, which stores
            // the handle in FLastSyncHandle.
            FSyncRequest = TElSftpOperation.soCreateFile;
            while (!((FSyncRequest.fpcOrdinal()) == (FSyncRequestComplete.fpcOrdinal()))) {
                if (!getMessageLoop().invoke()) {
                    break;
                }
                SBThreading.sleep(0);
            }
            FSyncRequest = TElSftpOperation.soNone;
            FSyncRequestComplete = TElSftpOperation.soNone;
            // Unlike open(), code 1 counts as failure here.
            Result = FLastSyncError == 0;
            return Result;
        }
    }

    /**
     * Returns the handle stored by doOpenFile; a failed create throws with the recorded code and
     * text.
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
        Result = FLastSyncHandle;
        return Result;
    }

    /**
     * Opens a file with the caller's mode bits and attributes. The handle reply registers it as a
     * text handle when mode bit 0x40 was set.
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
            // This overload passes share mode 0.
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

    /**
     * Returns FLastSyncHandle after a successful synchronous open.
     */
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
     * Same as the three-argument openFile, except that ShareMode becomes the extraFlags of
     * sendOpenFile. On version 5 or later its bits 1, 2, 4 and 8 add open flags.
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

    /**
     * Returns the handle the reply stored.
     */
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
     * Opens a directory for listing. Its handle reply goes through parseHandle like a file handle.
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
     * Returns the directory handle from FLastSyncHandle.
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

    /**
     * Sends one remove request. The id that sendRemoveFile fills in is not read here.
     */
    public final boolean removeFile(String objectName)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2 = encodeString(objectName);
            // The one-element array receives the id the request used.
            sendRemoveFile(b2, new int[] { 0 });
            result = true;
            if (getSynchronousMode())
            {
                // Completion comes from parseStatus through doSuccess or doError.
                FSyncRequest = TElSftpOperation.soRemoveFile;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void removeFileSync(String filename)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        // Clears the old code first, then turns a false removeFile result into EElSFTPError.
        FLastSyncError = 0;
        if (!removeFile(filename))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Removes many files through a TElSftpRemovalManager. The manager issues its remove requests
     * through handleRemovalManagerRemovalRequest and reports through handleRemovalManagerFinish.
     * Only one removal can run at a time.
     */
    public final boolean removeFiles(TElStringList filenames)
    {
        boolean result = false;
        if (getActive())
        {
            // The manager field doubles as the "removal running" flag; it goes back to null when
            // the removal finishes or is stopped.
            if (FRemovalManager != null)
                throw new EElSFTPError("Removal is already in progress");
            FRemovalManager = prepareRemoval(filenames);
            // FSyncRequest is set before run(), not after, so a finish signalled while run() is
            // still inside this call already counts for this wait.
            if (getSynchronousMode())
                FSyncRequest = TElSftpOperation.soRemoveFile;
            // run() starts the removals.
            FRemovalManager.run();
            result = true;
            if (getSynchronousMode())
            {
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void removeFilesSync(TElStringList filenames)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        // A false result throws unless the error handling policy has ordinal 2; in that case the
        // failures stay in FLastSyncError and FLastSyncComment.
        if (!removeFiles(filenames) && FOperationErrorHandling.fpcOrdinal() != 2)
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Renames a remote object. On versions above 4 sendRenameFile also sends the rename flags from
     * FExtendedProperties.
     */
    public final boolean renameFile(String oldName, String newName)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2 = encodeString(oldName);
            byte[] b3 = encodeString(newName);
            sendRenameFile(b2, b3);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRenameFile;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void renameFileSync(String oldName, String newName)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!renameFile(oldName, newName))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Creates a directory. Null attributes are replaced by defaults in sendMkDir.
     */
    public final boolean makeDirectory(String objectName, TElSftpFileAttributes attributes)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b3 = encodeString(objectName);
            // On versions above 3, a caller-supplied attributes object gets its file type set to
            // directory and keeps that change.
            sendMkDir(b3, attributes);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soMakeDirectory;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void makeDirectorySync(String objectName, TElSftpFileAttributes attributes)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!makeDirectory(objectName, attributes))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Removes a remote directory with one rmdir request.
     */
    public final boolean removeDirectory(String objectName)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2 = encodeString(objectName);
            sendRmDir(b2);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRemoveDirectory;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void removeDirectorySync(String objectName)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!removeDirectory(objectName))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Closes a file or directory handle. A text handle is dropped from FTextHandles before the
     * close is sent, so its caches and offset are gone even if the server refuses the close.
     */
    public final boolean closeHandle(byte[] handle)
    {
        boolean result = false;
        if (getActive())
        {
            if (isTextHandle(handle))
                removeTextHandleFromList(handle);
            sendClose(handle);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soCloseHandle;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void closeHandleSync(byte[] handle)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!closeHandle(handle))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Requests attributes by path. followLink true sends STAT; false sends LSTAT, so a symbolic
     * link itself is described. The reply raises OnFileAttributes during the wait.
     */
    public final boolean requestAttributes(String objectName, boolean followLink)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b4 = encodeString(objectName);
            if (!followLink)
                sendLStat(b4);
            else
                sendStat(b4);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRequestAttributes;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void requestAttributesSync(String objectName, boolean followLink)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!requestAttributes(objectName, followLink))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Attributes of an open handle, through FSTAT.
     */
    public final boolean requestAttributes(byte[] handle)
    {
        boolean result = false;
        if (getActive())
        {
            sendFStat(handle);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRequestAttributes;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void requestAttributesSync(byte[] handle)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!requestAttributes(handle))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Sets attributes by path. The attributes must not be null, because sendSetStat encodes them
     * directly.
     */
    public final boolean setAttributes(String objectName, TElSftpFileAttributes attributes)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b3 = encodeString(objectName);
            sendSetStat(b3, attributes);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soSetAttributes;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void setAttributesSync(String objectName, TElSftpFileAttributes attributes)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!setAttributes(objectName, attributes))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Same as setAttributes, but keyed by handle through FSETSTAT.
     */
    public final boolean setAttributesByHandle(byte[] handle, TElSftpFileAttributes attributes)
    {
        boolean result = false;
        if (getActive())
        {
            sendFSetStat(handle, attributes);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soSetAttributes;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void setAttributesByHandleSync(byte[] handle, TElSftpFileAttributes attributes)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!setAttributesByHandle(handle, attributes))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Reads a link target. The name reply to request 19 goes to OnDirectoryListing when that
     * handler is set.
     */
    public final boolean readSymLink(String objectName)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2 = encodeString(objectName);
            sendReadlink(b2);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soReadSymLink;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void readSymLinkSync(String objectName)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!readSymLink(objectName))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Creates a symbolic link with fromName as the first path in the packet and toName as the
     * second.
     */
    public final boolean createSymLink(String fromName, String toName)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2;
            byte[] b3;
            b2 = encodeString(fromName);
            b3 = encodeString(toName);
            // protocol version compared as unsigned: up to 5 uses SYMLINK, later ones LINK
            if (Integer.compareUnsigned(FSFTPVersion, 5) <= 0)
                sendSymlink(b2, b3);
            else
                sendLink(b2, b3, true);
            // true as soon as a request was sent.
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soCreateSymLink;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void createSymLinkSync(String fromName, String toName)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!createSymLink(fromName, toName))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Creates a hard link. Below version 5 nothing is sent, doError is not called and the result
     * is false.
     */
    public final boolean createHardLink(String fromName, String toName)
    {
        boolean result = false;
        if (getActive())
        {
            // hard links need protocol version 5 or later (unsigned comparison)
            if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0)
            {
                byte[] b2 = encodeString(fromName);
                byte[] b3 = encodeString(toName);
                // false selects a hard link in the link packet.
                sendLink(b2, b3, false);
                result = true;
                if (getSynchronousMode())
                {
                    FSyncRequest = TElSftpOperation.soCreateHardLink;
                    while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                    {
                        if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                            break;
                        SBThreading.sleep(0);
                    }
                    FSyncRequest = TElSftpOperation.soNone;
                    FSyncRequestComplete = TElSftpOperation.soNone;
                    result = FLastSyncError == 0;
                }
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
    public final void createHardLinkSync(String fromName, String toName)
    {
        if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!createHardLink(fromName, toName))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
    }
	
    /**
     * Resolves a path through realpath with rcNoCheck and no compose list. The name reply sets
     * FLastSyncText and raises OnAbsolutePath.
     */
    public final boolean requestAbsolutePath(String path)
    {
        boolean result = false;
        if (getActive())
        {
            byte[] b2 = encodeString(path);
            sendRealPath(b2, TSBSftpRealpathControl.rcNoCheck, null);
            result = true;
            if (getSynchronousMode())
            {
                FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
                while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
                {
                    if (!((TSBSftpMessageLoopEvent) getMessageLoop()).invoke())
                        break;
                    SBThreading.sleep(0);
                }
                FSyncRequest = TElSftpOperation.soNone;
                FSyncRequestComplete = TElSftpOperation.soNone;
                result = FLastSyncError == 0;
            }
        }
        else
            doError(6, "SFTP component not connected");
        return result;
    }
	
	public final String requestAbsolutePathSync(String path)
	{
      if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!requestAbsolutePath(path))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        // FLastSyncText is only written when the realpath reply has at least one name.
        return FLastSyncText;
	}

	/**
	 * Like requestAbsolutePath, but with a control value and a compose list, which sendRealPath
	 * sends only on versions above 5.
	 */
	public final boolean requestAbsolutePathEx(String path, TSBSftpRealpathControl rcOption, TElStringList composePath)
	{
		boolean result = false;
		if (getActive())
		{
			sendRealPath(encodeString(path), rcOption, composePath);
			result = true;
			if (getSynchronousMode())
			{
				FSyncRequest = TElSftpOperation.soRequestAbsolutePath;
				// Both exits reset the two fields and take the result from FLastSyncError. The
				// second exit runs when the message loop returns false.
				for (;;)
				{
					if (FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())
					{
						FSyncRequest = TElSftpOperation.soNone;
						FSyncRequestComplete = TElSftpOperation.soNone;
						result = (FLastSyncError == 0);
						break;

					}
					if (! (((TSBSftpMessageLoopEvent)getMessageLoop()).invoke()))
					{
						FSyncRequest = TElSftpOperation.soNone;
						FSyncRequestComplete = TElSftpOperation.soNone;
						result = (FLastSyncError == 0);
						break;
					}
					SBThreading.sleep(0);
				}
			}
		}
		else
		{
            doError(6, "SFTP component not connected");
		}
		return result;
	}

	public final String requestAbsolutePathExSync(String path,TSBSftpRealpathControl rcOption, TElStringList composePath)
	{
      if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!requestAbsolutePathEx(path,rcOption,composePath))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        return FLastSyncText;
	}

	/**
	 * Locks a byte range of an open file. Below version 6 it returns false without sending
	 * anything or reporting an error. sendBlock converts lockMask with fileOpenAccessToUInt32.
	 */
	public final boolean block(byte[] fileHandle, long blockFrom, long blockSize, int lockMask)
	{
		boolean result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			return result;
		}
		// locking needs protocol version 6 or later (unsigned comparison)
		if (Integer.compareUnsigned(FSFTPVersion, 6) < 0)
		{
			return result;
		}
		sendBlock(fileHandle, blockFrom, blockSize, lockMask);
		result = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soBlock;
			for (;;)
			{
				if (FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())
				{
					FSyncRequest = TElSftpOperation.soNone;
					FSyncRequestComplete = TElSftpOperation.soNone;
					result = (FLastSyncError == 0);
					break;
				}
				if (!(((TSBSftpMessageLoopEvent)getMessageLoop()).invoke()))
				{
					FSyncRequest = TElSftpOperation.soNone;
					FSyncRequestComplete = TElSftpOperation.soNone;
					result = (FLastSyncError == 0); 
					break;
				}
				SBThreading.sleep(0);
			}
		}
		return result;
	}

	public final void blockSync(byte[] fileHandle, long blockFrom, long blockSize, int lockMask)
	{
      if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        // Any false result throws, including the silent false returned below version 6.
        if (!block(fileHandle,blockFrom,blockSize,lockMask))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	/**
	 * Releases a byte range locked with block(). The same version 6 rule applies.
	 */
	public final boolean unblock(byte[] fileHandle, long blockFrom, long blockSize)
	{
		boolean result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			return result;
		}
		// locking needs protocol version 6 or later (unsigned comparison)
		if (Integer.compareUnsigned(FSFTPVersion, 6) < 0)
		{
			return result;
		}
		sendUnblock(fileHandle, blockFrom, blockSize);
		result = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soUnblock;
			for (;;)
			{
				if (FSyncRequest.fpcOrdinal() == FSyncRequestComplete.fpcOrdinal())
				{
					FSyncRequest = TElSftpOperation.soNone;
					FSyncRequestComplete = TElSftpOperation.soNone;
					result = (FLastSyncError == 0);
					break;
				}
				if (!(((TSBSftpMessageLoopEvent)getMessageLoop()).invoke()))
				{
					FSyncRequest = TElSftpOperation.soNone;
					FSyncRequestComplete = TElSftpOperation.soNone;
					result = (FLastSyncError == 0);
					break;
				}
				SBThreading.sleep(0);
			}
		}
		return result;
	}

	public final void unblockSync(byte[] fileHandle, long blockFrom, long blockSize)
	{
      if (!getSynchronousMode())
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        FLastSyncError = 0;
        if (!unblock(fileHandle,blockFrom,blockSize))
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	/**
	 * Forwards to the five-argument overload with an empty algorithm string. The fourth value goes
	 * on as the block size.
	 */
	public final boolean requestFileHash(String fileName, long startOffset, long length, int startValue)
		throws InterruptedException
	{
		return requestFileHash(fileName,startOffset,length,startValue,"");
	}

	/**
	 * Synchronous form; it also forwards with an empty algorithm string.
	 */
	public final void requestFileHashSync(String fileName, long startOffset, long length, int algorithm)
		throws InterruptedException
	{
		requestFileHashSync(fileName,startOffset,length,algorithm,"");
	}

    /**
     * Requests the hash of a remote file
     */
    public final boolean requestFileHash(String sPath, long nStartOffset, long nNumBytes, int nBlockSize, String sHashAlgorithms) throws InterruptedException {
        // Builds the check-file-by-name extension body. The name is encoded with the client's
        // UTF-8 flag and charset.
        TElSftpCheckFileExtension ext = new TElSftpCheckFileExtension();
        ext.setUseUTF8(FUseUTF8);
        ext.setRemoteCharset(FRemoteCharset);
        ext.setName(sPath);
        ext.setStartOffset(nStartOffset);
        ext.setDataLength(nNumBytes);
        ext.setBlockSize(nBlockSize);
        // With an empty string, setHashAlgorithms is never called.
        if (!SBStrUtils.stringIsEmpty(sHashAlgorithms)) {
            ext.setHashAlgorithms(sHashAlgorithms);
        }
        // saveToBuffer fills the extension data that getExtData then returns.
        ext.saveToBuffer();
        byte[] extContents = ext.getExtData();
        // The extension object is freed once its data has been taken; only the byte array goes on
        // to extensionCmd.
        Object[] extRef = {ext};
        SBUtils.freeAndNil(extRef);

        try {
            // parseExtendedReply matches the reply by this extension name and raises OnFileHash
            // for it.
            return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME), extContents);
        } finally {
            // Runs whether extensionCmd returns or throws.
            byte[][] extContentsRef = {extContents};
            SBUtils.releaseArray(extContentsRef);
        }
    }

    /**
     * Requests the hash of a remote file and returns after receiving a reply
     */
    public final void requestFileHashSync(String sPath, long nStartOffset, long nNumBytes, int nBlockSize, String sHashAlgorithms) throws InterruptedException {
        if (!getSynchronousMode()) {
            throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
        }

        // Cleared so that only this request's outcome can trigger the exception below.
        FLastSyncError = 0;
        if (!requestFileHash(sPath, nStartOffset, nNumBytes, nBlockSize, sHashAlgorithms)) {
            throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
        }
    }

    /**
     * Handle form without an algorithm list.
     */
    public final boolean requestFileHashByHandle(byte[] aHandle, long nStartOffset, long nNumBytes, int nBlockSize) throws InterruptedException {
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
        // Same extension keyed by handle. No charset settings are needed because no name is
        // encoded.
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
        // Builds a space-available request. The reply raises OnAvailableSpace when it parses.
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
        // Asks for a user's home directory. A name reply to this extended request is routed by
        // parseName: one entry goes to OnName, more than one to OnDirectoryListing.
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
        // Unlike the other builders, this one frees the extension object in a finally block, so it
        // is released even if encoding throws.
        byte[] extContents;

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
        // Server-side copy by path; bOverwrite goes into the extension body.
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
        // Server-side copy between two open handles: nDataLength bytes from nSourceOffset to
        // nTargetOffset.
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
        // Sent with an empty body. A name reply reaches OnName or OnDirectoryListing through
        // parseName.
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
        // Also sent with an empty body.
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
        // TSBInteger boxes let OnBlockTransferPrepared change the block size and pipeline length
        // in place.
        TSBInteger iBlock = new TSBInteger();
        TSBInteger iPipe = new TSBInteger();
        boolean bASCII = false;
        TElSftpTransferManager aTransfer = null;
        // A text handle forces a pipeline length of 1 further down.
        bASCII = isTextHandle(aFile);

        // Starts the SBB3 spool empty for this transfer.
        FDataSpool = new byte[0];

        /* Use custom block size and pipeline length when auto-adjust is disabled */
        switch (eDirection.fpcOrdinal()) {
            // Download case. With auto adjust off, the user's download block size and pipeline
            // length are taken as they are.
            case 0:
                /* Download */
                if (!FAutoAdjustTransferBlock) {
                    TSBInteger.assign(FDownloadBlockSize).fpcDeepCopy(iBlock);
                    TSBInteger.assign(FPipelineLength).fpcDeepCopy(iPipe);
                } else if (FWinSSHDServer) {
                    // FWinSSHDServer downloads use 16384-byte blocks with 4 requests in flight.
                    TSBInteger.assign(16384).fpcDeepCopy(iBlock);
                    TSBInteger.assign(4).fpcDeepCopy(iPipe);
                } else if (FWSFTPServer5OrHigher || FSSHDServer || FTitanMFTServer || FModSftpServer || FChaseHPServer) {
                    // The next group of server flags gets 16384-byte blocks with one request at a
                    // time.
                    TSBInteger.assign(16384).fpcDeepCopy(iBlock);
                    TSBInteger.assign(1).fpcDeepCopy(iPipe);
                } else {
                    /* General defaults */
                    TSBInteger.assign(8192).fpcDeepCopy(iBlock);
                    // Any other server downloads 8192 bytes per request with 32 requests in
                    // flight.
                    TSBInteger.assign(32).fpcDeepCopy(iPipe);
                }
                // Text mode, or a pipeline below 1 such as a user value of 0, ends up with a
                // pipeline of 1.
                if (bASCII || TSBInteger.lower(iPipe, 1)) {
                    TSBInteger.assign(1).fpcDeepCopy(iPipe);
                }
                // A zero block size, for example FDownloadBlockSize set to 0, falls back to 8192.
                if (TSBInteger.equal(iBlock, 0)) {
                    TSBInteger.assign(8192).fpcDeepCopy(iBlock);
                }
                break;
            // Upload case.
            case 1:
                /* Upload */
                if (!FAutoAdjustTransferBlock) {
                    TSBInteger.assign(FUploadBlockSize).fpcDeepCopy(iBlock);
                    TSBInteger.assign(FPipelineLength).fpcDeepCopy(iPipe);
                } else {
                    // For FOpenSSHServer or FWinSSHDServer, uploads go one request at a time with
                    // 131072-byte blocks, or 16384-byte blocks when FChaseHPServer is also set.
                    if (FOpenSSHServer || FWinSSHDServer) {
                        // The text parseVersion looks for when setting FChaseHPServer contains the
                        // text it looks for when setting FOpenSSHServer, so that server arrives in
                        // this branch with both flags set.
                        if (FChaseHPServer) {
                            TSBInteger.assign(16384).fpcDeepCopy(iBlock);
                        } else {
                            TSBInteger.assign(131072).fpcDeepCopy(iBlock);
                        }
                        TSBInteger.assign(1).fpcDeepCopy(iPipe);
                    } else if (FFSecureServer || FSSHDServer || FTitanMFTServer) {
                        // These flags get 32768-byte blocks, one request at a time.
                        TSBInteger.assign(32768).fpcDeepCopy(iBlock);
                        TSBInteger.assign(1).fpcDeepCopy(iPipe);
                    } else if (FChaseHPServer) {
                        TSBInteger.assign(16384).fpcDeepCopy(iBlock);
                        TSBInteger.assign(1).fpcDeepCopy(iPipe);
                    } else if (FModSftpServer) {
                        // FModSftpServer uploads use 6144-byte blocks.
                        TSBInteger.assign(6144).fpcDeepCopy(iBlock);
                        TSBInteger.assign(1).fpcDeepCopy(iPipe);
                    } else {
                        // Any other server uploads 32768 bytes per request with 8 requests in
                        // flight.
                        TSBInteger.assign(32768).fpcDeepCopy(iBlock);
                        TSBInteger.assign(8).fpcDeepCopy(iPipe);
                    }
                    // Under auto adjust, a text upload uses 16384-byte blocks whatever the server.
                    if (bASCII) {
                        TSBInteger.assign(16384).fpcDeepCopy(iBlock);
                    }
                }
                if (bASCII || TSBInteger.lower(iPipe, 1)) {
                    TSBInteger.assign(1).fpcDeepCopy(iPipe);
                }
                // A zero block size falls back to 32768 for uploads.
                if (TSBInteger.equal(iBlock, 0)) {
                    TSBInteger.assign(32768).fpcDeepCopy(iBlock);
                }
                break;
            // Any other direction gets 32768-byte blocks and no pipelining.
            default:
                /* Other directions: 32K blocks, no pipelining */
                TSBInteger.assign(32768).fpcDeepCopy(iBlock);
                TSBInteger.assign(1).fpcDeepCopy(iPipe);
                break;
        }

        /* Fire event handler */
        if (FOnBlockTransferPrepared.method.code != null) {
            // The handler sees the offset, the nServerPipeLen value, the direction and the text
            // flag, and may rewrite iBlock and iPipe.
            FOnBlockTransferPrepared.invoke(this, nOffset, nServerPipeLen, eDirection, bASCII, iBlock, iPipe);
            // The text-mode and minimum pipeline rule is applied again after the handler; the
            // block size is used as the handler left it.
            if (bASCII || TSBInteger.lower(iPipe, 1)) {
                TSBInteger.assign(1).fpcDeepCopy(iPipe);
            }
        }

        // aRemaining travels in its own one-slot array and is copied back after the constructor,
        // so the caller's slot holds whatever the manager left there.
        byte[][] aRem = new byte[1][];
        aRem[0] = aRemaining[0];
        aTransfer = new TElSftpTransferManager(aFile, nOffset, aRem, nServerBlockSize, nServerPipeLen,
                TSBInteger.assign(iBlock), TSBInteger.assign(iPipe), eDirection, bASCII);
        aRemaining[0] = aRem[0];
        // Callbacks are bound by method name and parameter types, so renaming a
        // handleTransferManager... method or changing its signature unbinds it.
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
        // Only text transfers get the ASCII data callback, which fills the raw text cache.
        if (bASCII) {
            aTransfer.setOnASCIIData(new TSBSftpDataEvent(this, "handleTransferManagerASCIIData",
                    new Class[]{TObject.class, byte[].class}));
        }
        // Registered so parseStatus and parseData can offer replies to it;
        // handleTransferManagerFinish takes it out again.
        FTransfers.add_2(aTransfer);
        return aTransfer;
    }

    /**
     * Prepares a TElSftpRemovalManager object
     */
    final TElSftpRemovalManager prepareRemoval(TElStringList aRemovals) {
        // Parallel removal count: the pipeline length with auto adjust off, otherwise 8 or 1
        // depending on the server flags.
        int nParallelRemovesNum = 0;
        TElSftpRemovalManager aRemoval = null;
        if (!FAutoAdjustTransferBlock) {
            nParallelRemovesNum = FPipelineLength;
        } else {
            // Example outcomes. FOpenSSHServer alone gives 8 through the first term.
            // FFSecureServer without FOpenSSHServer makes both terms false and gives 1, and so
            // does FChaseHPServer. No flags at all gives 8 through the second term.
            if (FOpenSSHServer && !FChaseHPServer || !FFSecureServer && !FChaseHPServer) {
                /* Default configuration */
                nParallelRemovesNum = 8;
            } else {
                /* No parallel removes */
                nParallelRemovesNum = 1;
            }
        }
        // Error handling ordinal 1 forces one removal at a time. This matches parseStatus, which
        // stops the manager at the first error under that policy.
        if (FOperationErrorHandling.fpcOrdinal() == 1) {
            nParallelRemovesNum = 1;
        }
        // The manager receives the caller's list as given.
        aRemoval = new TElSftpRemovalManager(aRemovals, nParallelRemovesNum);
        // Bound by method name, like the transfer callbacks.
        aRemoval.setOnRemovalRequest(new TSBSftpRemovalRequestEvent(this, "handleRemovalManagerRemovalRequest",
                new Class[]{TObject.class, String.class}));
        aRemoval.setOnFinish(
                new TNotifyEvent(this, "handleRemovalManagerFinish", new Class[]{TObject.class}));
        aRemoval.setOnProgress(
                new TSBProgressEvent(this, "handleRemovalManagerProgress",
                        new Class[]{TObject.class, long.class, long.class, TSBBoolean.class}));
        return aRemoval;
    }

	/**
	 * Downloads up to size bytes from addr through a transfer manager. In synchronous mode it
	 * returns the count received, or -1 when the test at the end finds a failure. In asynchronous
	 * mode it returns 0 once the transfer has started, and the data comes through OnData. When not
	 * connected it returns -1.
	 */
	public final int read(byte[] handle, long addr, byte[] buffer, int offset, int size)
	{
		try
		{
			// Holds the decoded text cache for text handles; the finally block releases it.
			byte[] cache = new byte[0];
			int result;
			try
			{
				// Cleared so a transfer that never finishes leaves 0 rather than the previous
				// count.
				FReceivedSize = 0;
				FLastReadCount = 0;
				// -1 stays the result when the client is not connected.
				result = -1;
				if (!getActive())
				{
					doError(6, "SFTP component not connected");
				}
				else
				{
					byte[][] bufBox = new byte[1][];
					system.fpc_initialize_array_dynarr(bufBox, 0);
					bufBox[0] = buffer;
					// The buffer reaches the manager in a one-slot array; offset and size go in as
					// the fourth and fifth arguments.
					TElSftpTransferManager manager = prepareTransfer(handle, addr, bufBox, offset, size, TSBSftpTransferDirection.tdDownload);
					byte[] buf = bufBox[0];
					if (getSynchronousMode())
					{
						// Set before run(), so a transfer that finishes inside run() already marks
						// this request complete.
						FSyncRequest = TElSftpOperation.soRead;
					}

					// run() is bracketed by the shared transfer guard, the same guard parseData
					// takes before handing data to managers.
					FTransferCS.waitToWrite();
					try
					{
						manager.run();
					}
					finally
					{
						FTransferCS.done();
					}

					if (getSynchronousMode())
					{
						// wait for the data to come

						while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) &&
							((TSBSftpMessageLoopEvent)getMessageLoop()).invoke())
						{
							// An InterruptedException from the sleep leaves unchanged through the
							// catch at the end of the method.
							Thread.sleep(0);
						}

						FSyncRequest = TElSftpOperation.soNone;
						FSyncRequestComplete = TElSftpOperation.soNone;
						// The raw count from the manager, taken before text handling.
						FLastReadCount = (int)(FReceivedSize);

						int received;
						if (isTextHandle(handle))
						{
							// now we need to check the cache for more data
							cache = getDecodedCacheForTextHandle(handle);
							// Worked example: size 100 with 250 decoded bytes gives FReceivedSize
							// 100. The first 100 bytes go to buf at offset, and 150 stay cached.
							FReceivedSize = SBUtils.min((long)size, (long)(cache != null ? cache.length : 0));
							received = (int)FReceivedSize;
							// Without a caller buffer, as in the three-argument read(), the
							// decoded cache is simply emptied.
							if ((buf != null ? buf.length : 0) == 0)
							{
								setDecodedCacheForTextHandle(handle, SBUtils.emptyArray());
							}
							else
							{
								// Copies the head of the cache into buf, shifts the rest to the
								// front and trims the cache to the remaining length.
								SBUtils.sbMove(cache, 0, buf, offset, (int)FReceivedSize);
								SBUtils.sbMove(cache, (int)FReceivedSize, cache, 0, (int)((cache != null ? cache.length : 0) - FReceivedSize));
								cache = (byte[])system.fpc_setlength_dynarr_generic(cache, new byte [(int)((cache != null ? cache.length : 0) - FReceivedSize)], false, true);
								setDecodedCacheForTextHandle(handle, cache);
							}
						}
						else
						{
							// Binary handles return the manager's received count as is.
							received = (int)FReceivedSize;
						}
						// nothing read and an error (unsigned code >= 2) was reported
						if ((received == 0) && ((FLastSyncError ^ 0x80000000) >= -0x7FFFFFFE))
						{
							return result;
						}
						// 0 is a valid result, for example at end of file with code 1.
						return received;
					}

					// in asynchronous mode we can not really return anything
					result = 0;
				}
			}
			finally
			{
				byte[][] cacheBox = new byte[1][];
				system.fpc_initialize_array_dynarr(cacheBox, 0);
				cacheBox[0] = cache;
				SBUtils.releaseArray(cacheBox);
			}
			// Reached when not connected (-1) or in asynchronous mode (0).
			return result;
		}
		catch (Throwable e)
		{
			// rethrow$ lets checked exceptions such as InterruptedException pass without a throws
			// clause.
			throw rethrow$(e);
		}
	}

	public final boolean read(byte[] handle, long addr, int size)
	{
		// true when the read started or returned any count, false for -1. No buffer is given, so
		// data reaches the caller only through OnData or the text caches.
		return (read(handle, addr, null, 0, size) >= 0);
	}

	/**
	 * Copies the received bytes into buffer at offset and returns their count; a -1 from read()
	 * becomes an EElSFTPError.
	 */
	public final int readSync(byte[] handle, long addr, byte[] buffer, int offset, int size)
	{
		int result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		int i = read(handle, addr, buffer, offset, size);
		if (i < 0)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		result = i;
		return result;
	}

	/**
	 * Synchronous read without a caller buffer. The data arrives through OnData, and the returned
	 * count says how much came.
	 */
	public final int readSync(byte[] handle, long addr, int size)
	{
		int result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		int i = read(handle, addr, null, 0, size);
		if (i < 0)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		result = i;
		return result;
	}

	/**
	 * Uploads the whole buffer at addr through a transfer manager. It works on a clone, so the
	 * caller can reuse its array at once. In synchronous mode the result is FLastSyncError == 0
	 * after the finish handler; in asynchronous mode it is true once run() has been called. When
	 * not connected it returns false.
	 */
	public final boolean write(byte[] handle, long addr, byte[] buffer)
	{
		try
		{
			boolean result = false;
			byte[] buf = new byte[0];
			if (!getActive())
			{
				doError(6, "SFTP component not connected");
			}
			else
			{
				try
				{
					// A null buffer counts as 0 bytes.
					int size = buffer != null ? buffer.length : 0;
					buf = SBUtils.cloneArray(buffer);
					byte[][] bufBox = new byte[1][];
					system.fpc_initialize_array_dynarr(bufBox, 0);
					bufBox[0] = buf;
					// The clone is passed in its slot and read back afterwards; the finally block
					// releases whatever array is left there.
					TElSftpTransferManager manager = prepareTransfer(handle, addr, bufBox, 0, size, TSBSftpTransferDirection.tdUpload);
					buf = bufBox[0];
					if (getSynchronousMode())
					{
						// Set before run() for the same reason as in read().
						FSyncRequest = TElSftpOperation.soWrite;
					}

					manager.run();

					if (getSynchronousMode())
					{
						// wait for the request to complete

						while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) &&
							((TSBSftpMessageLoopEvent)getMessageLoop()).invoke())
						{
							Thread.sleep(0);
						}

						FSyncRequest = TElSftpOperation.soNone;
						FSyncRequestComplete = TElSftpOperation.soNone;
						// Outside SBB3-compatible mode, the finish handler copies the manager's
						// error code into FLastSyncError before this test.
						result = (FLastSyncError == 0);
					}
					else
					{
						result = true;
					}
				}
				finally
				{
					byte[][] bufBox = new byte[1][];
					system.fpc_initialize_array_dynarr(bufBox, 0);
					bufBox[0] = buf;
					SBUtils.releaseArray(bufBox);
				}
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

	public final void writeSync(byte[] handle, long addr, byte[] buffer)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!write(handle, addr, buffer))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends the bytes still held in a text handle's raw cache, at the handle's real offset.
	 * convertNewLine keeps such bytes back when they could be the start of a newline. Returns true
	 * even when there was nothing to send; a non-text handle reports error 105 and returns false.
	 */
	public final boolean finalizeTextWrite(byte[] handle)
	{
		try
		{
			boolean result = false;
			byte[] buffer = new byte[0];
			try
			{
				buffer = new byte[0];
				if (!getActive())
				{
					doError(6, "SFTP component not connected");
				}
				else
				{
					if (isTextHandle(handle))
					{
						result = true;
						// The cache is taken and then cleared before the write, so a second call
						// sends nothing.
						buffer = getCacheForTextHandle(handle);
						if ((buffer != null ? buffer.length : 0) != 0)
						{
							if (getSynchronousMode())
							{
								FSyncRequest = TElSftpOperation.soWrite;
							}
							setCacheForTextHandle(handle, SBUtils.emptyArray());
							// The real offset is where the last converted block ended; this method
							// does not move it forward.
							long rAddr = getRealOffsetForTextHandle(handle);
							{
								int size = (buffer != null ? buffer.length : 0);
								int[] written = new int[1];
								// A single write request sent directly, not through a transfer
								// manager. Its id goes into written and is not used.
								sendWrite(handle, rAddr, buffer, 0, size, written);
							}

							if (getSynchronousMode())
							{
								// wait for the request to complete

								while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) &&
									((TSBSftpMessageLoopEvent)getMessageLoop()).invoke())
								{
									Thread.sleep(0);
								}

								FSyncRequest = TElSftpOperation.soNone;
								FSyncRequestComplete = TElSftpOperation.soNone;

								// Any nonzero code fails here, including 1.
								if (FLastSyncError != 0)
								{
									result = false;
									return result;
								}
							}
						}
					}
					else
					{
						doError(105, "The supplied handle is not a text file handle");
					}
				}
			}
			finally
			{
				byte[][] bufBox = new byte[1][];
				system.fpc_initialize_array_dynarr(bufBox, 0);
				bufBox[0] = buffer;
				SBUtils.releaseArray(bufBox);
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

	public final void finalizeTextWriteSync(byte[] handle)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!finalizeTextWrite(handle))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Copies size bytes from buffer at offset into a fresh array and writes that array.
	 */
	public final boolean write(byte[] handle, long addr, byte[] buffer, int offset, int size)
	{
		boolean result;
		byte[] buf = new byte[0];
		try
		{
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte [size], false, true);
			SBUtils.sbMove(buffer, offset, buf, 0, size);
			result = write(handle, addr, buf);
		}
		finally
		{
			byte[][] bufBox = new byte[1][];
			system.fpc_initialize_array_dynarr(bufBox, 0);
			bufBox[0] = buf;
			SBUtils.releaseArray(bufBox);
		}
		return result;
	}

	/**
	 * Synchronous form of the slice write; the temporary copy is released even when writeSync
	 * throws.
	 */
	public final void writeSync(byte[] handle, long addr, byte[] buffer, int offset, int size)
	{
		byte[] buf = new byte[0];
		try
		{
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte [size], false, true);
			SBUtils.sbMove(buffer, offset, buf, 0, size);
			writeSync(handle, addr, buf);
		}
		finally
		{
			byte[][] bufBox = new byte[1][];
			system.fpc_initialize_array_dynarr(bufBox, 0);
			bufBox[0] = buf;
			SBUtils.releaseArray(bufBox);
		}
	}

	public final boolean extensionCmd(String extensionName, byte[] data) throws InterruptedException
	{
		// The name is turned into bytes here and back into a string inside, where encodeString
		// applies the client's charset settings.
		return extensionCmd(SBUtils.bytesOfString(extensionName), data);
	}

	/**
	 * Extension request with an empty body.
	 */
	public final boolean extensionCmd(byte[] extensionName) throws InterruptedException
	{
		return extensionCmd(extensionName, SBUtils.emptyArray());
	}

	/**
	 * Sends an extended request: the encoded name followed by the raw data. Below version 3 it
	 * throws EElSFTPError with code 8. In synchronous mode it waits and returns true for code 0 or
	 * 1.
	 */
	public final boolean extensionCmd(byte[] extensionName, byte[] data) throws InterruptedException
	{
		boolean result;
		// Not connected: error 6 and false, checked before the version test.
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			result = false;
			return result;
		}
		// extensions need protocol version 3 or later (unsigned comparison)
		if ((FSFTPVersion ^ 0x80000000) < -0x7FFFFFFD)
		{
			throw new EElSFTPError(8, "Unsupported operation", (byte) 0);
		}
		// The name is encoded with FUseUTF8 and the remote charset, like path names.
		byte[] name = encodeString(SBUtils.stringOfBytes(extensionName));
		// The body is copied into FOutBuffer after the name, so name and data together must fit
		// there.
		sendExtended(name, data);

		byte[][] nameBox = new byte[1][];
		system.fpc_initialize_array_dynarr(nameBox, 0);
		nameBox[0] = name;
		SBUtils.releaseArray(nameBox);

		if (!getSynchronousMode())
		{
			result = true;
			return result;
		}
		// parseVersion and parseOnTransportLayer also call this while open() waits on soVersion.
		// This line then overwrites FSyncRequest, and both fields end as soNone, which open()'s
		// loop also treats as done.
		FSyncRequest = TElSftpOperation.soExtension;
		// Cleared after sending so an older code cannot fail this request.
		FLastSyncError = 0;

		// wait for the reply to come

		while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) &&
			((TSBSftpMessageLoopEvent)getMessageLoop()).invoke())
		{
			Thread.sleep(0);
		}

		FSyncRequest = TElSftpOperation.soNone;
		FSyncRequestComplete = TElSftpOperation.soNone;
		// Code 1 is accepted as success.
		result = ((FLastSyncError == 0) || (FLastSyncError == 1));
		return result;
	}

	/**
	 * String name with an empty body.
	 */
	public final boolean extensionCmd(String extensionName) throws InterruptedException
	{
		return extensionCmd(extensionName, SBUtils.emptyArray());
	}

	/**
	 * Throws when the extension request fails.
	 */
	public final void extensionCmdSync(String extensionName, byte[] data) throws InterruptedException
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!extensionCmd(extensionName, data))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final void extensionCmdSync(String extensionName) throws InterruptedException
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!extensionCmd(extensionName))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final void textSeekSync(byte[] handle, long offset) throws InterruptedException
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		// Throws when the text-seek request fails or is refused for a low version.
		if (!textSeek(handle, offset))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends the "text-seek" extension for a text handle. The body is the handle as a
	 * length-prefixed string followed by offset as a 64-bit value. Below version 4 it reports
	 * error 104 and returns false.
	 */
	public final boolean textSeek(byte[] handle, long offset) throws InterruptedException
	{
		boolean result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
		}
		else
		{
			// text-seek needs protocol version 4 or later (unsigned comparison)
			if ((FSFTPVersion ^ 0x80000000) >= -0x7FFFFFFC)
			{
				// The pieces are released as soon as they have been concatenated into data.
				byte[] fileHandle = SBSSHUtils.writeString(handle, false);
				byte[] off = SBUtils.getBytes64(offset);
				byte[] data = SBUtils.sbConcatArrays(fileHandle, off);

				byte[][] fileHandleBox = new byte[1][];
				system.fpc_initialize_array_dynarr(fileHandleBox, 0);
				fileHandleBox[0] = fileHandle;
				SBUtils.releaseArray(fileHandleBox);

				byte[][] offBox = new byte[1][];
				system.fpc_initialize_array_dynarr(offBox, 0);
				offBox[0] = off;
				SBUtils.releaseArray(offBox);

				try
				{
					result = extensionCmd("text-seek", data);
				}
				finally
				{
					byte[][] dataBox = new byte[1][];
					system.fpc_initialize_array_dynarr(dataBox, 0);
					dataBox[0] = data;
					SBUtils.releaseArray(dataBox);
				}
			}
			else
			{
				doError(104, "Unsupported operation");
			}
		}
		return result;
	}

	/**
	 * Encodes the vendor-id extension and sends it under its own extension type.
	 */
	public final boolean sendVendorID(TElSftpVendorIDExtension Ext) throws InterruptedException
	{
		boolean result;
		// saveToBuffer must run before getExtType and getExtData are read.
		Ext.saveToBuffer();
		result = extensionCmd(SBUtils.stringOfBytes(Ext.getExtType()), Ext.getExtData());
		return result;
	}

	public final void sendVendorIDSync(TElSftpVendorIDExtension Ext) throws InterruptedException
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!sendVendorID(Ext))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Cuts complete packets out of FInBuffer and parses each one, leaving a partial packet for the
	 * next chunk. A packet length of 0 or less, or of 0x7FFF00 and above, ends the session with
	 * error 101.
	 */
	protected final void analizeBuffer() throws InterruptedException
	{
		byte[] tmpBuf = new byte[0];
		try
		{
			// Four bytes are needed before the length can be read.
			while (FInBufferIndex >= 4)
			{
				// big-endian packet length
				int len = (int)(((((int)(FInBuffer[0] & 0xFF) << 24) | ((int)(FInBuffer[1] & 0xFF) << 16)) | ((int)(FInBuffer[2] & 0xFF) << 8)) | ((int)(FInBuffer[3] & 0xFF) & 0xFF));

				// Only a bad or oversized length takes the error branch; an in-range length larger
				// than the buffer grows the buffer to len.
				if ((FInBuffer != null ? FInBuffer.length : 0) < len || len <= 0)
				{
					if (!((len <= 0) || (len >= 0x007FFF00)))
					{
						if ((FInBuffer != null ? FInBuffer.length : 0) < len)
						{
							FInBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInBuffer, new byte [len], false, true);
						}
					}
					else
					{
						// The channel is closed right after the close event, and the method
						// returns without parsing the rest.
						doError(101, "Invalid Packet");
						doCloseConnection();
						FTunnelConnection.close(false);
						return;
					}
				}

				// The packet is incomplete: its len bytes after the length field have not all
				// arrived.
				if (FInBufferIndex - 4 < len)
				{
					break;
				}

				// Copies the packet body, type byte first, out of the buffer before parsing.
				tmpBuf = (byte[])system.fpc_setlength_dynarr_generic(tmpBuf, new byte [len], false, true);
				SBUtils.sbMove(FInBuffer, 4, tmpBuf, 0, len);
				parseOnTransportLayer(tmpBuf, len);
				// Example: FInBufferIndex 30 holding a packet with len 20 parses bytes 4 to 23,
				// moves the remaining 6 bytes to the front and leaves FInBufferIndex at 6.
				SBUtils.sbMove(FInBuffer, 4 + len, FInBuffer, 0, FInBufferIndex - len - 4);
				FInBufferIndex -= len + 4;
			}
		}
		finally
		{
			byte[][] tmpBufBox = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpBufBox, 0);
			tmpBufBox[0] = tmpBuf;
			SBUtils.releaseArray(tmpBufBox);
		}
	}

	/**
	 * Splits a packet body into its type byte and the rest, then dispatches: 2 version, 101
	 * status, 102 handle, 103 data, 104 name, 105 attrs, 201 extended reply. Types below 2, and
	 * any other type, are dropped.
	 */
	protected final void parseOnTransportLayer(byte[] buffer, int size) throws InterruptedException
	{
		byte[] tmpBuf = new byte[0];
		try
		{
			int tp = (int)buffer[0] & 0xFF;
			// The rest is copied out so each parser reads from offset 0 with length size - 1.
			tmpBuf = (byte[])system.fpc_setlength_dynarr_generic(tmpBuf, new byte [size - 1], false, true);
			SBUtils.sbMove(buffer, 1, tmpBuf, 0, size - 1);
			label:
			{
				if (tp < 2)
				{
					break label;
				}
				switch (tp)
				{
					case 2:
					{
						parseVersion(tmpBuf, size - 1);
						// After the version packet, a choice made through OnVersionSelect is sent
						// as a version-select extension. On success, FVersion and FSFTPVersion
						// take the selected values.
						if (FSelectedVersion != 1)
						{
							TElSftpVersionSelectExtension verSelect = new TElSftpVersionSelectExtension();
							try
							{
								verSelect.setVersion(FSelectedVersion);
								verSelect.saveToBuffer();
								// Runs from inside packet processing, so in synchronous mode it
								// waits for its own reply through the message loop before
								// returning.
								if (extensionCmd(SBUtils.stringOfBytes(verSelect.getExtType()), verSelect.getExtData()))
								{
									FVersion = verSelect.getVersion();
									FSFTPVersion = verSelect.getVersionInt();
								}
							}
							finally
							{
								Object[] verSelectBox = new Object[1];
								verSelectBox[0] = verSelect;
								SBUtils.freeAndNil(verSelectBox);
								verSelect = (TElSftpVersionSelectExtension)verSelectBox[0];
							}
						}
					}
					break;

					case 101:
					{
						parseStatus(tmpBuf, size - 1);
					}
					break;

					case 102:
					{
						parseHandle(tmpBuf, size - 1);
					}
					break;

					case 103:
					{
						parseData(tmpBuf, size - 1);
					}
					break;

					case 104:
					{
						parseName(tmpBuf, size - 1);
					}
					break;

					case 105:
					{
						parseAttrs(tmpBuf, size - 1);
					}
					break;

					case 201:
					{
						parseExtendedReply(tmpBuf, size - 1);
					}
					break;
				}
			}
		}
		finally
		{
			byte[][] tmpBufBox = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpBufBox, 0);
			tmpBufBox[0] = tmpBuf;
			SBUtils.releaseArray(tmpBufBox);
		}
	}

	/**
	 * Shared failure path for parseVersion when the server version is not enabled in FVersions:
	 * error 100, close event, channel closed. The frame only carries the client instance.
	 */
	public static final void $parseVersion$350$sshVerError($SBSftp$$_fpc_nestedvars$56 frame)
	{
		frame.$self.doError(100, "Unsupported Protocol Version");
		frame.$self.doCloseConnection();
		frame.$self.FTunnelConnection.close(false);
	}

	/**
	 * Handles the version packet in order. It maps the version to a flag and checks it against
	 * FVersions, adjusts UTF-8 use and the filename charset, and reads the extension entries. It
	 * then sets the server newline convention and the server flags, and calls doOpenConnection for
	 * versions 1 through 6. Any parse exception the default handler does not claim ends the
	 * session with error 101.
	 */
	protected final void parseVersion(byte[] buffer, int length) throws InterruptedException
	{
		$SBSftp$$_fpc_nestedvars$56 nested = new $SBSftp$$_fpc_nestedvars$56();
		nested.$self = this;
	    byte[] extType = new byte[0], extData = new byte[0];
	    int n = 0;
	    try
	    {
	        try
	        {
	            // The first 4 bytes hold the version; the extension entries start at offset 4.
	            n = SBSSHUtils.readLength(buffer, 0/* index from 0 */, length);
	            this.FSFTPVersion = n;
	            // map the server's protocol version to the version flag in use
	            switch (this.FSFTPVersion) {
	                // Versions 0 and 1 share flag 2, but version 0 still fails the 1-to-6 check at
	                // the end.
	                case 0:
	                case 1:
	                    if ((this.FVersions & 2) != 2) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 2;
	                    break;
	                case 2:
	                    if ((this.FVersions & 4) != 4) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 4;
	                    break;
	                case 3:
	                    if ((this.FVersions & 8) != 8) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 8;
	                    break;
	                case 4:
	                    if ((this.FVersions & 16) != 16) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 16;
	                    break;
	                case 5:
	                    if ((this.FVersions & 32) != 32) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 32;
	                    break;
	                case 6:
	                    if ((this.FVersions & 64) != 64) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 64;
	                    break;
	                // Versions above 6 are refused whatever FVersions holds.
	                default:
	                    // ssh_fx_unsupported
	                    this.doError(100, "Unsupported Protocol Version");
	                    this.doCloseConnection();
	                    this.FTunnelConnection.close(false);
	                    return;
	            }
	            // on version 3 and below UTF-8 stays on only if FUseUTF8OnV3 is set
	            if ((this.FSFTPVersion <= 3) && (!this.FUseUTF8OnV3))
	                this.FUseUTF8 = false;
	            // Servers above version 3 get "utf8" as filename charset until an extension says
	            // otherwise.
	            if (this.FSFTPVersion > 3)
	                this.FExtendedProperties.setFilenameCharset("utf8");
	            n = 4;
	            // Each entry is a length-prefixed name followed by length-prefixed data, and the
	            // loop stops when 4 bytes or fewer remain. Example: a 7-byte name and 2 bytes of
	            // data move n forward by 4 + 7 + 4 + 2 = 17.
	            while (length - n > 4) {
	                extType = SBSSHUtils.readBuffer(buffer, n/* index from 0 */, length);
	                n += 4 + (extType != null ? extType.length : 0);
	                extData = SBSSHUtils.readBuffer(buffer, n/* index from 0 */, length);
	                n += 4 + (extData != null ? extData.length : 0);
	                // Both newline extension names are handled the same way.
	                if (
	                	SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_NEWLINE))
	            	||  SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE))) {
	                	// parse newline extension
	                    TElSftpNewlineExtension extension = new TElSftpNewlineExtension();
	                    extension.setExtType(extType);
	                    extension.setExtData(extData);
	                	try
	                    {
	                        if (extension.loadFromBuffer()) {
	                            this.FExtendedProperties.setNewlineExtension(extension);
	                            this.FExtendedProperties.setNewlineAvailable(true);
	                            byte[]  buf = extension.getNewline();
	                            // The server newline is taken from the extension;
	                            // adjustServerNewLineConvention may still replace it with LF for
	                            // version 3 or below.
	                            this.FNewLineConvention = buf;
	                            // Kept extensions go into FSFTPExt, which owns them from here on.
	                            this.FSFTPExt.add_2(extension);
	                        }
	                        else
	                            SBUtils.freeAndNil(new Object[] {extension});
	                    }
	                	catch (Exception newlineError)
	                    {
	                        // defaultExceptionHandler decides whether the exception is passed on.
	                        // Otherwise the extension is dropped and parsing continues with the
	                        // next entry.
	                        if (SBUtils.defaultExceptionHandler(newlineError))
	                            throw newlineError;
	                        SBUtils.freeAndNil(new Object[] {extension});
	                    }
	                }
	                else if (
	                	SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SUPPORTED2))
	            	||  SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SUPPORTED))) {
	                	// parse supported extension
	                    TElSftpSupportedExtension extension = null;
	                    extension = new TElSftpSupportedExtension();
	                    extension.setExtType(extType);
	                    extension.setExtData(extData);
	                    try
	                    {
	                        if (extension.loadFromBuffer()) {
	                            this.FExtendedProperties.setSupportedExtension(extension);
	                            this.FExtendedProperties.setSupportedAvailable(true);
	                            this.FSFTPExt.add_2(extension);
	                        }
	                        else
	                            SBUtils.freeAndNil(new Object[] {extension});
	                    } catch (Exception supportedError)
	                    {
	                        if (SBUtils.defaultExceptionHandler(supportedError))
	                            throw supportedError;
	                        SBUtils.freeAndNil(new Object[] {extension});
	                    }
	                }
	                else if (SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VERSIONS))) {
	                	// parse versions extension
	                    TElSftpVersionsExtension extension = null;
	                	extension = new TElSftpVersionsExtension();
	                    extension.setExtType(extType);
	                    extension.setExtData(extData);
	                    try
	                    {
	                        if (extension.loadFromBuffer()) {
	                            this.FExtendedProperties.setVersionsExtension(extension);
	                            this.FExtendedProperties.setVersionsAvailable(true);
	                            this.FSFTPExt.add_2(extension);
	                        }
	                        else
	                        {
	                            Object[] holder = {extension};
	                            SBUtils.freeAndNil(holder);
	                            extension = (TElSftpVersionsExtension) holder[0];
	                        }
	                    } catch (Exception versionsError)
	                    {
	                        if (SBUtils.defaultExceptionHandler(versionsError))
	                            throw versionsError;
	                        Object[] holder = {extension};
	                        SBUtils.freeAndNil(holder);
	                        extension = (TElSftpVersionsExtension) holder[0];
	                    }
	                    // The version handler runs only when the versions extension parsed. It is
	                    // offered 1 as the starting choice.
	                    if ((this.FExtendedProperties.getVersionsAvailable()) && (this.FOnVersionSelect.method.code != null)) {
	                        this.FSelectedVersion = 1;
	                        this.FSelectedVersion = this.FOnVersionSelect.invoke(this, extension.getVersions(), this.FSelectedVersion);
	                        // Example: with FVersions 124, a result of 16 stays, while 2 shares no
	                        // bit (124 & 2 = 0) and becomes 1.
	                        if ((this.FVersions & this.FSelectedVersion)==0)
	                            this.FSelectedVersion = 1;
	                    }
	                }
	                else if (SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_FILENAME_CHARSET))) {
	                	// parse filename charset extension
	                    TElSftpFilenameCharsetExtension extension = null;
	                	extension = new TElSftpFilenameCharsetExtension();
	                    try
	                    {
	                        extension.setExtType(extType);
	                        extension.setExtData(extData);
	                        // The filename charset extension counts only above version 5. It is
	                        // never added to FSFTPExt and is freed in the finally block.
	                        if ((extension.loadFromBuffer() && (this.FSFTPVersion > 5))) {
	                            // substitute filename charset
	                            if (!this.FUseUTF8)
	                                this.FExtendedProperties.setFilenameCharset(extension.getCharset());
	                            // send filename translation extension;
	                            // it is not added to the extensions list
	                            TElSftpFilenameTranslationExtension trext = new TElSftpFilenameTranslationExtension();
	                            // A filename-translation request carrying FUseUTF8 as its
	                            // translate flag is sent back at once.
	                            trext.setDoTranslate(this.FUseUTF8);
	                            trext.saveToBuffer();
	                            try
	                            {
	                                this.extensionCmd(SBUtils.stringOfBytes(trext.getExtType()), trext.getExtData());
	                            } finally
	                            {
	                                SBUtils.freeAndNil(new Object[] {trext});
	                            }
	                        }
	                    } finally
	                    {
	                        SBUtils.freeAndNil(new Object[] {extension});
	                    }
	                }
	                else if (SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VENDOR_ID))) {
	                	// parse vendor-id
	                    TElSftpVendorIDExtension extension = null;
	                	extension = new TElSftpVendorIDExtension();
	                    extension.setUseUTF8(this.FUseUTF8);
	                    extension.setRemoteCharset(this.FRemoteCharset);
	                    extension.setExtType(extType);
	                    extension.setExtData(extData);
	                    try
	                    {
                            // Vendor data is decoded with the client's UTF-8 flag and charset.
                            if (extension.loadFromBuffer()) {
                                this.FExtendedProperties.setVendorIDExtension(extension);
                                this.FExtendedProperties.setVendorIDAvailable(true);
                                this.FSFTPExt.add_2(extension);
                            }
                            else
                                SBUtils.freeAndNil(new Object[] {extension});
	                    } catch (Exception vendorError)
	                    {
	                        if (SBUtils.defaultExceptionHandler(vendorError))
	                            throw vendorError;
	                        SBUtils.freeAndNil(new Object[] {extension});
	                    }
	                }
	                // fall back to UTF-8 when no filename charset is known yet
	                String filenameCharset = this.FExtendedProperties.getFilenameCharset();
	                // Runs after every entry: with FUseUTF8 on and no charset known yet, "utf8" is
	                // set.
	                if ((filenameCharset == null || filenameCharset.length() == 0) && this.FUseUTF8)
	                    this.FExtendedProperties.setFilenameCharset("utf8");
	            }//end while
	        }catch (Exception E)
	        {
				// Exceptions the default handler lets through are rethrown; any other exception
				// closes the session with error 101.
				if (SBUtils.defaultExceptionHandler(E))
				    throw E;
	            this.doError(101, "Invalid Packet");
	            this.doCloseConnection();
	            this.FTunnelConnection.close(false);
	            return;
	        }
	        // Runs after all extensions, so it decides the final server newline.
	        this.adjustServerNewLineConvention();

	        // Server detection happens only when the SSH class behind the tunnel is a
	        // TElSSHClient; otherwise the flags keep their values.
	        if (this.FTunnelConnection.getTunnel().getTunnelList().getSSHClass() instanceof TElSSHClient)
	        {
		        // The flags below test the server software name. A stringIndexOf result below 1
		        // counts as not found, and two of the flags need an exact compareStr match
		        // instead.
		        String remId = ((TElSSHClient)this.FTunnelConnection.getTunnel().getTunnelList().getSSHClass()).getServerSoftwareName();
		        // detect the server software by its identification string
		        if (SBStrUtils.stringIndexOf(remId, "OpenSSH") < 1)
		        	this.FOpenSSHServer = false;
		        else
		        	this.FOpenSSHServer = true;
		        //F-Secure:
                if (SBStrUtils.stringIndexOf(remId, "F-Secure") < 1)
                   	this.FFSecureServer = false;
                else
                   	this.FFSecureServer = true;

           	// WS_FTP SERVER SPECIFICS
                if((SBStrUtils.stringIndexOf(remId, "WS_FTP-SSH_1.0") < 1) && 
                		(SBStrUtils.stringIndexOf(remId, "WS_FTP-SSH_6") < 1) &&
                		(SBStrUtils.stringIndexOf(remId, "WS_FTP-SSH_7") < 1))
                	this.FWSFTPServer5OrHigher = false;
                else
                	this.FWSFTPServer5OrHigher = true;

                // FSSHDServer and FWinSSHDServer require the whole name to equal the tested text,
                // not just contain it.
                if (SBUtils.compareStr("SSHD", remId) != 0)
                		this.FSSHDServer = false;
                else
                		this.FSSHDServer = true;

                // set a special flag for WinSSHD server
                if (SBUtils.compareStr("WinSSHD", remId) != 0)
                	this.FWinSSHDServer = false;
                else
                	this.FWinSSHDServer = true;

                // Titan MFT server
                if (SBStrUtils.stringIndexOf(remId, "sshlibSrSshServer") < 1)
                    this.FTitanMFTServer = false;
                else
                	this.FTitanMFTServer = true;
                // mod_sftp
                if (SBStrUtils.stringIndexOf(remId, "mod_sftp/0.9") < 1) 
                		this.FModSftpServer = false;
                else
                		this.FModSftpServer = true;

                // The tested text contains the one tested for FOpenSSHServer, so a server matching
                // it sets both flags.
                if (SBStrUtils.stringIndexOf(remId, "OpenSSH_6.2p2+sftpfilecontrol-v1.3") < 1)
                	this.FChaseHPServer = false;
                else
                    this.FChaseHPServer = true;
	        }
            // Version 0 passes the mapping when FVersions has bit 2, but ends here with error 100
            // and a close event.
            if ((this.FSFTPVersion >= 1) && (this.FSFTPVersion <= 6))
                  this.doOpenConnection();
            else
            {
                // ssh_fx_undefined
                this.doError(100, "Unsupported Protocol Version");
                this.doCloseConnection();
            }
	    } finally
	    {
            byte[][] typeHolder = {extType};
            SBUtils.releaseArray(typeHolder);
            byte[][] dataHolder = {extData};
            SBUtils.releaseArray(dataHolder);
	    }
    }

	/**
	 * Handles a status packet: an id, a status code and, when more than 8 bytes are present, a
	 * message. The request is matched by id. Removal statuses go to the removal manager and read
	 * and write statuses to the transfer managers; everything else goes to doSuccess or doError.
	 * An unknown id is ignored.
	 */
	protected final void  parseStatus(byte[] PacketBuffer, int Length)
	{
		int ReqId = 0;
		int status;
		String errstr;
		byte[] errstrBuf = new byte[0];
		TSBSftpRequestInfo curinfo;

		try
		{
			ReqId = SBSSHUtils.readLength(PacketBuffer, 0, Length);
			status = SBSSHUtils.readLength(PacketBuffer, 4, Length);
			// The message is optional; without it, errstr is decoded from an empty array.
			if (Length > 8)
			{
				errstrBuf = SBSSHUtils.readBuffer(PacketBuffer, 8, Length);
			}
		}
		catch (java.lang.Exception e)
		{
			if (SBUtils.defaultExceptionHandler(e))
			{
				throw e;
			}
			doError(101, "Invalid Packet");
			doCloseConnection();
			FTunnelConnection.close(false);
			return;
		}

		TSBSftpRequestInfo[] tempVar = new TSBSftpRequestInfo[1];
		popRequest(ReqId, tempVar);
		curinfo = tempVar[0];
		// No matching request: nothing is reported and no wait is marked complete.
		if (curinfo != null)
		{
			// Only the request type is kept; the record itself is freed here.
			int tmp_request = curinfo.Request;
			Object[] tempObj = {curinfo};
			SBUtils.freeAndNil(tempObj);
			curinfo = (TSBSftpRequestInfo)tempObj[0];
			errstr = decodeString(errstrBuf);
			byte[][] tempBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf, 0);
			tempBuf[0] = errstrBuf;
			SBUtils.releaseArray(tempBuf);
			errstrBuf = tempBuf[0];
			// A remove status (type 13) goes to the manager while one exists. Without a manager,
			// as for removeFile, it takes the normal path below.
			if ((tmp_request == 13) && (FRemovalManager != null))
			{
				 // removal requests are handled by the removal manager
				if ((status == 0) || (FOperationErrorHandling.fpcOrdinal() != 1))
				{
					FRemovalManager.processStatus(ReqId, status, errstr);
				}
				else
				{
					 // we have the error here. Notify the RM immediately and destroy it
					FRemovalManager.terminate();
					// Under error handling ordinal 1, the first failed removal stops and frees the
					// manager.
					Object[] tempRM = {FRemovalManager};
					SBUtils.freeAndNil(tempRM);
					FRemovalManager = (TElSftpRemovalManager)tempRM[0];
				}
			}
			else
			{
				int i = -1;
				// Type 5 is a read request. The first manager whose processStatus returns true
				// takes the status.
				if (tmp_request == 5)
				{
					int last = FTransfers.getCount() - 1;
					if (last >= 0)
					{
						int j = -1;
						do
						{
							j++;
							if (((TElSftpTransferManager)FTransfers.getItem(j)).processStatus(ReqId, status, errstr))
							{
								 // status is reported as success while the last sync error is 0 or 1
								if ((FLastSyncError == 0) || (FLastSyncError == 1))
								{
									status = 0;
								}
								break;
							}
						}
						while (last > j);
					}
				}
				// Read and write statuses are reported as success or error only when SBB3
				// compatibility is off; statuses for every other request are reported in both
				// settings.
				if (((tmp_request != 5) && (tmp_request != 6)) || (!FSBB3Compatible))
				{
					if (status == 0)
					{
						doSuccess(errstr);
					}
					else
					{
						doError(status, errstr);
					}
				}
				// Write statuses are offered to the managers after the report, until one accepts.
				if (tmp_request == 6)
				{
					int last = FTransfers.getCount() - 1;
					if (last >= 0)
					{
						do
						{
							i++;
						}
						while (!((TElSftpTransferManager)FTransfers.getItem(i)).processStatus(ReqId, status, errstr) && (last > i));
					}
				}
				// A status for an open (type 3) means no handle will come. Its queued mode entry
				// is dropped so the queue stays aligned with later replies.
				if (tmp_request == 3)
				{
					int[] XFlags = {0};
					popOpenRequest(XFlags);
				}
			}
		}
	}
	/**
	 * Handles a handle reply for a file or directory open. It frees the request record, takes the
	 * oldest queued open modes, registers text handles and passes the handle to doOpenFile.
	 */
	protected final void  parseHandle(byte[] ErrData, int Length)
	{
		int ReqId = 0;
		byte[] handle = new byte[0];

		try
		{
			try
			{
				ReqId = SBSSHUtils.readLength(ErrData, 0, Length);
				handle = SBSSHUtils.readBuffer(ErrData, 4, Length);
			}
			catch (java.lang.Exception e2)
			{
				if (SBUtils.defaultExceptionHandler(e2))
				{
					throw e2;
				}
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}

			TSBSftpRequestInfo[] tempVar = new TSBSftpRequestInfo[1];
			// The request record is popped by id and freed without looking at its type.
			popRequest(ReqId, tempVar);
			Object[] tempObj = {tempVar[0]};
			SBUtils.freeAndNil(tempObj);
			int[] XFlags = {0};
			// An empty queue yields modes 0, so the handle is not registered as text.
			popOpenRequest(XFlags);
			 // handles of files opened in text mode are kept in a separate list
			if ((XFlags[0] & 0x40) == 0x40)
			{
				addTextHandleToList(handle);
			}
			// Runs last, after any text registration, so an OnOpenFile handler already finds the
			// handle in the text list.
			doOpenFile(handle);
		}
		finally
		{
			byte[][] tempBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf, 0);
			tempBuf[0] = handle;
			SBUtils.releaseArray(tempBuf);
			handle = tempBuf[0];
		}
	}

	/**
	 * Handles a name reply. It reads the count and, for each entry, the name, the long name below
	 * version 4 and the attributes. It then routes the list by the type of the matching request,
	 * frees the entries after the handler returns and marks the pending synchronous operation
	 * complete.
	 */
	protected final void  parseName(byte[] PacketBuffer, int Length)
	{
		int ReqId = 0;
		int count = 0;
		int I;
		byte[] strbuf = new byte[0];
		byte[] pbuf = new byte[0];
		TElSftpFileInfo[] ar = new TElSftpFileInfo[0];
		TSBSftpRequestInfo currequest;

		try
		{
			try
			{
				ReqId = SBSSHUtils.readLength(PacketBuffer, 0, Length);
				// A negative count, or one larger than the packet could hold, closes the session
				// with error 101. Example: Length 40 allows at most (40 - 8) / 4 = 8 entries.
				count = SBSSHUtils.readLength(PacketBuffer, 4, Length);
				 // every name entry takes at least a 4-byte length field in the packet
				if ((count < 0) || (count > (Length - 8) / 4))
				{
					doError(101, "Invalid Packet");
					doCloseConnection();
					FTunnelConnection.close(false);
					return;
				}
				ar = (TElSftpFileInfo[])system.fpc_setlength_dynarr_generic(ar, new TElSftpFileInfo[count], false, true);
				if (count - 1 >= 0)
				{
					I = -1;
					do
					{
						I++;
						// Every entry object is created before parsing, so the error path can free
						// all count of them.
						ar[I] = new TElSftpFileInfo();
					}
					while (!(count - 1 <= I));
				}

				// Entries start after the 4-byte id and the 4-byte count.
				int offset = 8;
				if (count - 1 >= 0)
				{
					I = -1;
					do
					{
						int rd = 0;
						I++;
						pbuf = SBSSHUtils.readBuffer(PacketBuffer, offset, Length);
						rd = pbuf != null ? pbuf.length : 0;
						ar[I].setName(decodeString(pbuf));
						// offset moves past the name's 4-byte length and its bytes.
						offset += rd + 4;
						 // long names are only sent by protocol versions below 4
						if ((FSFTPVersion >= 0) && (FSFTPVersion < 4))
						{
							pbuf = SBSSHUtils.readBuffer(PacketBuffer, offset, Length);
							rd = pbuf != null ? pbuf.length : 0;
							ar[I].setLongName(decodeString(pbuf));
							offset += rd + 4;
						}
						// The rest of the packet from offset is copied out, and
						// parseFileAttributes returns how many of those bytes the attributes took.
						strbuf = (byte[])system.fpc_setlength_dynarr_generic(strbuf, new byte[Length - offset], false, true);
						 // move the attributes
						SBUtils.sbMove(PacketBuffer, offset, strbuf, 0, Length - offset);
						offset += parseFileAttributes(strbuf, Length, ar[I].getAttributes());
					}
					while (!(count - 1 <= I));
				}
			}
			catch (java.lang.Exception e9)
			{
				if (SBUtils.defaultExceptionHandler(e9))
				{
					throw e9;
				}
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				if (count - 1 >= 0)
				{
					I = -1;
					do
					{
						I++;
						ar[I].Free();
					}
					while (!(count - 1 <= I));
				}
				return;
			}

			currequest = null;
			TSBSftpRequestInfo[] tempVar = new TSBSftpRequestInfo[1];
			popRequest(ReqId, tempVar);
			currequest = tempVar[0];
			// An unmatched id raises no event but still marks the wait complete below.
			if (currequest == null)
			{
				// no pending request carries this id, so no event is raised
			}
			else if ((currequest.Request == 12) && (((TSBSftpDirectoryListingEvent)FOnDirectoryListing).method.code != null))
			{
				 // check whether this request is readdir or realpath
				 // pass name list to the client through OnDirectoryListing
				((TSBSftpDirectoryListingEvent)FOnDirectoryListing).invoke(this, ar);
			}
			else
			{
				// For realpath (16) only the first entry counts. FLastSyncText is set even when no
				// OnAbsolutePath handler is assigned.
				if ((currequest.Request == 16) && (count > 0))
				{
					 // check whether this request is readdir or realpath
					if (((TSBSftpAbsolutePathEvent)FOnAbsolutePath).method.code != null)
					{
						((TSBSftpAbsolutePathEvent)FOnAbsolutePath).invoke(this, ar[0].getName());
					}
					FLastSyncText = ar[0].getName();
				}
				else
				{
					// For an extended request (200), more than one name goes to OnDirectoryListing
					// and exactly one to OnName; an empty list raises nothing.
					if (currequest.Request == 200)
					{
						if ((ar != null ? ar.length : 0) > 1)
						{
							 // for non-standard replies with multiple names
							if (((TSBSftpDirectoryListingEvent)FOnDirectoryListing).method.code != null)
							{
								((TSBSftpDirectoryListingEvent)FOnDirectoryListing).invoke(this, ar);
							}
						}
						else
						{
							 // for non-standard replies with a single name
							if (((ar != null ? ar.length : 0) == 1) && (((TSBSftpNameEvent)FOnName).method.code != null))
							{
								((TSBSftpNameEvent)FOnName).invoke(this, ar[0]);
							}
						}
					}
					else
					{
						// A readlink reply (19) goes to OnDirectoryListing.
						if ((currequest.Request == 19) && (((TSBSftpDirectoryListingEvent)FOnDirectoryListing).method.code != null))
						{
							((TSBSftpDirectoryListingEvent)FOnDirectoryListing).invoke(this, ar);
						}
					}
				}
			}

			if (currequest != null)
			{
				Object[] tempObj = {currequest};
				SBUtils.freeAndNil(tempObj);
				currequest = (TSBSftpRequestInfo)tempObj[0];
			}
			if (count - 1 >= 0)
			{
				I = -1;
				do
				{
					I++;
					ar[I].Free();
				}
				while (!(count - 1 <= I));
			}
			// Success is marked only by copying FSyncRequest. FLastSyncError keeps its current
			// value, which the ...Sync wrappers set to 0 beforehand.
			FSyncRequestComplete = FSyncRequest;
		}
		finally
		{
			byte[][] tempBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf, 0);
			tempBuf[0] = pbuf;
			SBUtils.releaseArray(tempBuf);
			pbuf = tempBuf[0];
			byte[][] tempBuf2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf2, 0);
			tempBuf2[0] = strbuf;
			SBUtils.releaseArray(tempBuf2);
			strbuf = tempBuf2[0];
		}
	}
	/**
	 * Handles an attrs reply. It reads the id, parses the attributes after it, frees the request
	 * record and raises OnFileAttributes. On a parse failure the session is closed, and the wait
	 * is left to doError.
	 */
	protected final void  parseAttrs(byte[] PacketBuffer, int Length)
	{
		int ReqId = 0;
		boolean Failure = false;
		byte[] pbuf = new byte[0];
		TElSftpFileAttributes attrs = new TElSftpFileAttributes();
		int flen;
		TSBSftpRequestInfo[] tempVar;

		try
		{
			try
			{
				ReqId = SBSSHUtils.readLength(PacketBuffer, 0, Length);
				// pbuf is sized Length, but only the Length - 4 bytes after the id are copied and
				// parsed.
				pbuf = (byte[])system.fpc_setlength_dynarr_generic(pbuf, new byte[Length], false, true);
				flen = Length - 4;
				SBUtils.sbMove(PacketBuffer, 4, pbuf, 0, flen);
				parseFileAttributes(pbuf, flen, attrs);
			}
			catch (java.lang.Exception e2)
			{
				if (SBUtils.defaultExceptionHandler(e2))
				{
					throw e2;
				}
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				Failure = true;
			}


			if (!Failure)
			{
				tempVar = new TSBSftpRequestInfo[1];
				popRequest(ReqId, tempVar);
				Object[] tempObj = {tempVar[0]};
				SBUtils.freeAndNil(tempObj);

				if (((TSBSftpFileAttributesEvent)FOnFileAttributes).method.code != null)
				{
					((TSBSftpFileAttributesEvent)FOnFileAttributes).invoke(this, attrs);
				}
			}
		}
		finally
		{
			// attrs is freed in the finally block, after the handler has run.
			Object[] tempAttrs = {attrs};
			SBUtils.freeAndNil(tempAttrs);
			attrs = (TElSftpFileAttributes)tempAttrs[0];
			byte[][] tempBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf, 0);
			tempBuf[0] = pbuf;
			SBUtils.releaseArray(tempBuf);
			pbuf = tempBuf[0];
		}
		if (!Failure)
		{
			// As in parseName, completion leaves FLastSyncError unchanged.
			FSyncRequestComplete = FSyncRequest;
		}
	}


	/**
	 * Handles an extended reply. It finds the extension name stored with the request and parses
	 * check-file, space-available and statvfs replies into objects for their handlers. When no
	 * typed handler took the body, it passes it raw to OnExtendedReply. An unknown id throws
	 * EElSFTPError 5, and the return value is 0 on every path that returns.
	 */
	protected final int  parseExtendedReply(byte[] PacketBuffer, int Length)
	{
		int res = 0;
		int ReqId;
		String ExtType = "";
		byte[] pbuf = new byte[0];
		int flen = 0;
		TSBSftpRequestInfo[] tempVar;
		TSBSftpRequestInfo CurRequest;
		TElSftpCheckFileReply sftpCheckFileReply;
		TElSftpSpaceAvailableReply sftpAvailReply;
		TElSftpStatVFSReply statVFSReply;
		TSBBoolean doDefault = new TSBBoolean();
		byte[] extBytes;

		try
		{
			try
			{
				ReqId = SBSSHUtils.readLength(PacketBuffer, 0, Length);
			}
			catch (java.lang.Exception e2)
			{
				if (SBUtils.defaultExceptionHandler(e2))
				{
					throw e2;
				}
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return res;
			}


			tempVar = new TSBSftpRequestInfo[1];
			popRequest(ReqId, tempVar);
			CurRequest = tempVar[0];
			if (CurRequest != null)
			{
				// The name comes from the record that sendExtended updated after sending.
				ExtType = CurRequest.ExtType;
			}
			else
			{
				throw new EElSFTPError(5, "Invalid request id", (byte)0);
			}

			// pbuf holds the body after the 4-byte id; both the typed parsers and OnExtendedReply
			// see this.
			pbuf = (byte[])system.fpc_setlength_dynarr_generic(pbuf, new byte[Length - 4], false, true);
			flen = Length - 4;
			SBUtils.sbMove(PacketBuffer, 4, pbuf, 0, flen);
			// doDefault starts true and is set false just before a typed handler runs.
			TSBBoolean.assign(true).fpcDeepCopy(doDefault);
			extBytes = SBUtils.bytesOfString(ExtType);
			// Both check-file forms share one reply parser and the OnFileHash handler.
			if (SBUtils.compareContent(extBytes, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME)) || SBUtils.compareContent(extBytes, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE)))
			{
				// With no OnFileHash handler the reply is not parsed and goes on to
				// OnExtendedReply.
				if (((TSBSftpFileHashEvent)FOnFileHash).method.code != null)
				{
					sftpCheckFileReply = new TElSftpCheckFileReply();
					try
					{
						sftpCheckFileReply.setReplyData(pbuf);
						// A reply that does not parse closes the session with error 101.
						if (!sftpCheckFileReply.loadFromBuffer())
						{
							doError(101, "Invalid Packet");
							doCloseConnection();
							FTunnelConnection.close(false);
						}
						else
						{
							TSBBoolean.assign(false).fpcDeepCopy(doDefault);
							((TSBSftpFileHashEvent)FOnFileHash).invoke(this, sftpCheckFileReply, doDefault);
						}
					}
					finally
					{
						Object[] tempObj = {sftpCheckFileReply};
						SBUtils.freeAndNil(tempObj);
						sftpCheckFileReply = (TElSftpCheckFileReply)tempObj[0];
					}
				}
			}
			else
			{
				if (SBUtils.compareContent(extBytes, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE)))
				{
					if (((TSBSftpAvailableSpaceEvent)FOnAvailableSpace).method.code != null)
					{
						sftpAvailReply = new TElSftpSpaceAvailableReply();
						try
						{
							sftpAvailReply.setReplyData(pbuf);
							if (!sftpAvailReply.loadFromBuffer())
							{
								doError(101, "Invalid Packet");
								doCloseConnection();
								FTunnelConnection.close(false);
							}
							else
							{
								TSBBoolean.assign(false).fpcDeepCopy(doDefault);
								((TSBSftpAvailableSpaceEvent)FOnAvailableSpace).invoke(this, sftpAvailReply);
							}
						}
						finally
						{
							Object[] tempObj = {sftpAvailReply};
							SBUtils.freeAndNil(tempObj);
							sftpAvailReply = (TElSftpSpaceAvailableReply)tempObj[0];
						}
					}
				}
				else
				{
					if (SBUtils.compareContent(extBytes, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_STATVFS)))
					{
						if (((TSBSftpStatvfsEvent)FOnStatVFS).method.code != null)
						{
							statVFSReply = new TElSftpStatVFSReply();
							try
							{
								statVFSReply.setReplyData(pbuf);
								if (!statVFSReply.loadFromBuffer())
								{
									doError(101, "Invalid Packet");
									doCloseConnection();
									FTunnelConnection.close(false);
								}
								else
								{
									TSBBoolean.assign(false).fpcDeepCopy(doDefault);
									((TSBSftpStatvfsEvent)FOnStatVFS).invoke(this, statVFSReply);
								}
							}
							finally
							{
								Object[] tempObj = {statVFSReply};
								SBUtils.freeAndNil(tempObj);
								statVFSReply = (TElSftpStatVFSReply)tempObj[0];
							}
						}
					}
				}
			}

			// Also reached after a failed parse, with doDefault still true.
			if (TSBBoolean.and(doDefault, ((TSBSftpDataEvent)FOnExtendedReply).method.code != null))
			{
				((TSBSftpDataEvent)FOnExtendedReply).invoke(this, pbuf);
			}
			// Here too, success is signalled only through the two sync fields.
			FSyncRequestComplete = FSyncRequest;
		}
		finally
		{
			String[] tempStr = new String[1];
			system.fpc_initialize_array_unicodestring(tempStr, 0);
			tempStr[0] = ExtType;
			SBUtils.releaseString(tempStr);
			ExtType = tempStr[0];
			byte[][] tempBuf = new byte[1][];
			system.fpc_initialize_array_dynarr(tempBuf, 0);
			tempBuf[0] = pbuf;
			SBUtils.releaseArray(tempBuf);
			pbuf = tempBuf[0];
			res = 0;
		}
		return res;
	}
	/**
	 * Returns what loadFromBuffer returns. parseName adds it to its offset as the number of bytes
	 * the attributes used; the layout depends on FSFTPVersion.
	 */
	protected final int  parseFileAttributes(byte[] ABuffer, int ALength, TElSftpFileAttributes AAttributes)
	{
		return AAttributes.loadFromBuffer(ABuffer, ALength, FSFTPVersion);
	}

	/**
	 * Handles a data reply. It frees the request record and offers the data to each transfer
	 * manager until one accepts it. No event or sync field is touched here; the manager's finish
	 * handler ends the wait.
	 */
	protected final void  parseData(byte[] ErrData, int Length)
	{
		int ReqId = 0;
		int status = 0;

		try
		{
			ReqId = SBSSHUtils.readLength(ErrData, 0, Length);
			// status holds the 32-bit length field of the data string, whose bytes start at offset
			// 8; both go to processData.
			status = SBSSHUtils.readLength(ErrData, 4, Length);
		}
		catch (java.lang.Exception e2)
		{
			if (SBUtils.defaultExceptionHandler(e2))
			{
				throw e2;
			}
			doError(101, "Invalid Packet");
			doCloseConnection();
			FTunnelConnection.close(false);
			return;
		}


		TSBSftpRequestInfo[] tempVar = new TSBSftpRequestInfo[1];
		popRequest(ReqId, tempVar);
		Object[] tempObj = {tempVar[0]};
		SBUtils.freeAndNil(tempObj);
		// The managers are walked under the transfer guard, the same one read() holds around
		// run().
		FTransferCS.waitToWrite();
		try
		{
			int last = FTransfers.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
				}
				while (!((TElSftpTransferManager)FTransfers.getItem(i)).processData(ReqId, ErrData, 8, status) && (last > i));
			}
		}
		finally
		{
			FTransferCS.done();
		}
	}

    // Writes the packet header (length + type) into FOutBuffer, registers the request
    // and sends the header together with the payload already placed at offset 5.
    protected final void sendOnTransportLayer(int len, byte payloadID)
    {
        // payloadID is a signed byte, so masking with 0xff turns -56 back into 200.
        int payloadType = payloadID & 0xff;
        // The packet length counts the type byte plus the body. Example: a 9-byte body gives
        // length 10, and 14 bytes go to the channel.
        int packetLen = len + 1;
        FOutBuffer[0] = (byte)((packetLen >>> 24) & 255);
        FOutBuffer[1] = (byte)((packetLen >>> 16) & 255);
        FOutBuffer[2] = (byte)((packetLen >>> 8) & 255);
        FOutBuffer[3] = (byte)(packetLen & 255);
        FOutBuffer[4] = (byte) payloadType;

        // Each packet is recorded under the current id before sending. reset sets FCurrentID to 0,
        // so the init packet takes id 0 and the first real request takes id 1.
        TSBSftpRequestInfo info = new TSBSftpRequestInfo();
        info.Id = FCurrentID;
        info.Request = payloadType;
        pushRequest(info);

        doSend(FOutBuffer, 0, packetLen + 4);
        // Incremented after the send, so each send method must read FCurrentID for its body before
        // calling this.
        FCurrentID++;
    }

    // Same as above, but an external data block is sent right after the buffered part.
    protected final void sendOnTransportLayer(int len, byte[] data, int dataOffset, int dataLength, byte payloadID)
    {
        // Same header layout as the other overload.
        int payloadType = payloadID & 0xff;
        int headerLen = len + 1;
        // The length covers the buffered part and the external data. Example: a 21-byte body plus
        // 1000 data bytes gives length 1022; 26 bytes go from FOutBuffer, then the 1000 data
        // bytes.
        int packetLen = headerLen + dataLength;
        FOutBuffer[0] = (byte)((packetLen >>> 24) & 255);
        FOutBuffer[1] = (byte)((packetLen >>> 16) & 255);
        FOutBuffer[2] = (byte)((packetLen >>> 8) & 255);
        FOutBuffer[3] = (byte)(packetLen & 255);
        FOutBuffer[4] = (byte) payloadType;

        TSBSftpRequestInfo info = new TSBSftpRequestInfo();
        info.Id = FCurrentID;
        info.Request = payloadType;
        pushRequest(info);

        doSend(FOutBuffer, 0, headerLen + 4);
        doSend(data, dataOffset, dataLength);
        FCurrentID++;
    }

    /**
     * Sends the init packet: a 4-byte big-endian version at offset 5. Its top three bytes are 0,
     * and its low byte is the highest of versions 6, 5 and 4 enabled in FVersions, else 3. With
     * the default 124, bit 0x40 is set and version 6 is offered.
     */
    protected final void sendFxpInit()
    {
        FOutBuffer[5] = 0;
        FOutBuffer[6] = 0;
        FOutBuffer[7] = 0;

        // highest protocol version enabled in FVersions
        if ((FVersions & 0x40) == 0x40)
            FOutBuffer[8] = 6;
        else if ((FVersions & 0x20) == 0x20)
            FOutBuffer[8] = 5;
        else if ((FVersions & 0x10) == 0x10)
            FOutBuffer[8] = 4;
        else
            FOutBuffer[8] = 3;

        // A 4-byte body with packet type 1.
        sendOnTransportLayer(4, (byte) 1);
    }

    /**
     * Builds an open request. On version 5 or later the mode bits become a desired-access word
     * plus an open-flags word; below version 5 they become a single flags word. The body is id,
     * name, that word, the open flags on version 5 or later, then the attributes.
     */
    protected final void sendOpenFile(byte[] fileName, int openModes, TElSftpFileAttributes attributes, int extraFlags)
    {
        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L)
            SBSftp.tickCounter();

        int desiredAccess;
        int openFlags;

        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0)
        {
            // With auto adjust of desired access off, the value from FExtendedProperties is sent
            // unchanged.
            if (!FExtendedProperties.getAutoAdjustDesiredAccess())
                desiredAccess = FExtendedProperties.getDesiredAccess();
            else
            {
                // Mode bits 1, 2 and 4 map to access bits 1, 2 and 4.
                if ((openModes & 1) == 1)
                    desiredAccess = 1;
                else
                    desiredAccess = 0;

                if ((openModes & 2) == 2)
                    desiredAccess |= 2;

                if ((openModes & 4) == 4)
                    desiredAccess |= 4;
            }

            // The base open flags come from mode bits 0x80, 8 and 0x10. 0x80 gives 1 with 0x10, or
            // 3 without it. Otherwise 8 gives 1 with 0x10, or 0 without it. With neither, 0x10
            // gives 4 and no bit gives 2. Example: modes 0x80 | 0x10 give flags 1.
            if ((openModes & 0x80) == 0x80)
            {
                if ((openModes & 0x10) == 0x10)
                    openFlags = 1;
                else
                    openFlags = 3;
            }
            else if ((openModes & 8) == 8)
            {
                if ((openModes & 0x10) == 0x10)
                    openFlags = 1;
                else
                    openFlags = 0;
            }
            else
            {
                if ((openModes & 0x10) == 0x10)
                    openFlags = 4;
                else
                    openFlags = 2;
            }

            // extraFlags bits 1, 2 and 4 add open flags 0x40, 0x80 and 0x100.
            if ((extraFlags & 1) == 1)
                openFlags |= 0x40;

            if ((extraFlags & 2) == 2)
                openFlags |= 0x80;

            if ((extraFlags & 4) == 4)
                openFlags |= 0x100;

            // Mode bit 4 adds 8, and mode bit 0x100 adds 0x10.
            if ((openModes & 4) == 4)
                openFlags |= 8;

            if ((openModes & 0x100) == 0x100)
                openFlags |= 0x10;

            // Above version 5, extraFlags bit 8 and mode bits 0x200 and 0x400 add 0x200, 0x400 and
            // 0x800.
            if (Integer.compareUnsigned(FSFTPVersion, 5) > 0)
            {
                if ((extraFlags & 8) == 8)
                    openFlags |= 0x200;

                if ((openModes & 0x200) == 0x200)
                    openFlags |= 0x400;

                if ((openModes & 0x400) == 0x400)
                    openFlags |= 0x800;
            }

            // Mode bit 0x40, the text bit parseHandle tests, adds 0x20.
            if ((openModes & 0x40) == 0x40)
                openFlags |= 0x20;
        }
        else
        {
            // Below version 5, bits 1, 2 and 4 pass straight through, and bits 0x10 and 0x20
            // follow only when bit 8 is set.
            if ((openModes & 1) == 1)
                desiredAccess = 1;
            else
                desiredAccess = 0;

            if ((openModes & 2) == 2)
                desiredAccess |= 2;

            if ((openModes & 4) == 4)
                desiredAccess |= 4;

            // Example: modes 8 | 0x20 give 8 | 0x20 = 40, while 0x20 alone gives 0.
            if ((openModes & 8) == 8)
            {
                desiredAccess |= 8;
                if ((openModes & 0x10) == 0x10)
                    desiredAccess |= 0x10;

                if ((openModes & 0x20) == 0x20)
                    desiredAccess |= 0x20;
            }

            // Mode bit 0x80 also sets 8 here.
            if ((openModes & 0x80) == 0x80)
                desiredAccess |= 8;

            // FVersion 16 is the flag for version 4, so the text bit 0x40 passes through only on
            // version 4.
            if (FVersion == 16 && (openModes & 0x40) == 0x40)
                desiredAccess |= 0x40;

            // Not sent below version 5.
            openFlags = 0;
        }

        TElSftpFileAttributes attrs;
        boolean ownAttributes;
        // A caller's object is used as is; without one, defaults are created here and freed after
        // encoding.
        if (attributes != null)
        {
            attrs = attributes;
            ownAttributes = false;
        }
        else
        {
            TElSftpFileAttributes[] holder = {attributes};
            SBSftpCommon.writeDefaultAttributes(holder);
            attrs = holder[0];
            ownAttributes = true;
        }

        // The file type is also set on a caller's object, which keeps the change after the call.
        attrs.setFileType(TSBSftpFileType.ftFile);

        // Queued before the packet goes out, so the entry exists before any reply can arrive.
        pushOpenRequest(openModes);

        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] nameBytes = SBSSHUtils.writeString(fileName, false);
        byte[] accessBytes = SBUtils.getBytes32(desiredAccess);
        // The id, the length-prefixed name and the access word, in that order.
        byte[] buf = SBUtils.sbConcatArrays(idBytes, nameBytes, accessBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{nameBytes});
        SBUtils.releaseArray(new byte[][]{accessBytes});

        if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0)
        {
            byte[] flagsBytes = SBUtils.getBytes32(openFlags);
            byte[] withFlags = SBUtils.sbConcatArrays(buf, flagsBytes);
            SBUtils.releaseArray(new byte[][]{buf});
            SBUtils.releaseArray(new byte[][]{flagsBytes});
            buf = withFlags;
        }

        // The attributes are encoded for the negotiated version.
        byte[] attrBytes = attrs.saveToBuffer(FSFTPVersion);
        byte[] payload = SBUtils.sbConcatArrays(buf, attrBytes);
        SBUtils.releaseArray(new byte[][]{buf});
        SBUtils.releaseArray(new byte[][]{attrBytes});

        if (ownAttributes)
            SBUtils.freeAndNil(new Object[]{attrs});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        // Packet type 3.
        sendOnTransportLayer(len, (byte) 3);
    }

    /**
     * opendir body: the id and the directory name, sent as type 11. No open modes are queued for
     * it.
     */
    protected final void sendOpenDir(byte[] dirName)
    {
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] nameBytes = SBSSHUtils.writeString(dirName, false);
        byte[] payload = SBUtils.sbConcatArrays(idBytes, nameBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{nameBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 11);
    }

    /**
     * Lock request for version 6: id, handle, 64-bit offset, 64-bit length, and a lock mask
     * converted from desiredAccess.
     */
    protected final void sendBlock(byte[] handle, long offset, long length, int desiredAccess)
    {
        int lockMask = SBSftpCommon.fileOpenAccessToUInt32(desiredAccess);
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] handleBytes = SBSSHUtils.writeString(handle, false);
        byte[] offsetBytes = SBUtils.getBytes64(offset);
        byte[] lengthBytes = SBUtils.getBytes64(length);
        byte[] maskBytes = SBUtils.getBytes32(lockMask);
        byte[] payload = SBUtils.sbConcatMultipleArrays(new byte[][]{idBytes, handleBytes, offsetBytes, lengthBytes, maskBytes});
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{handleBytes});
        SBUtils.releaseArray(new byte[][]{offsetBytes});
        SBUtils.releaseArray(new byte[][]{lengthBytes});
        SBUtils.releaseArray(new byte[][]{maskBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 22);
    }

    /**
     * Unlock body: the same fields without a mask, sent as type 23.
     */
    protected final void sendUnblock(byte[] handle, long offset, long length)
    {
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] handleBytes = SBSSHUtils.writeString(handle, false);
        byte[] offsetBytes = SBUtils.getBytes64(offset);
        byte[] lengthBytes = SBUtils.getBytes64(length);
        byte[] payload = SBUtils.sbConcatMultipleArrays(new byte[][]{idBytes, handleBytes, offsetBytes, lengthBytes});
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{handleBytes});
        SBUtils.releaseArray(new byte[][]{offsetBytes});
        SBUtils.releaseArray(new byte[][]{lengthBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 23);
    }

    /**
     * readdir body: the id and the directory handle, sent as type 12.
     */
    protected final void sendReadDir(byte[] dirhandle)
    {
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] handleBytes = SBSSHUtils.writeString(dirhandle, false);
        byte[] payload = SBUtils.sbConcatArrays(idBytes, handleBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{handleBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 12);
    }

    /**
     * close body: the id and the handle, sent as type 4.
     */
    protected final void sendClose(byte[] handle)
    {
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] handleBytes = SBSSHUtils.writeString(handle, false);
        byte[] payload = SBUtils.sbConcatArrays(idBytes, handleBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{handleBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 4);
    }

    /**
     * remove body: the id and the file name. The id is also returned through id[0] for the removal
     * manager.
     */
    protected final void sendRemoveFile(byte[] fileName, int[] id)
    {
        id[0] = FCurrentID;
        byte[] idBytes = SBUtils.getBytes32(id[0]);
        byte[] nameBytes = SBSSHUtils.writeString(fileName, false);
        byte[] payload = SBUtils.sbConcatArrays(idBytes, nameBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{nameBytes});

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 13);
    }

    /**
     * rename body: id, old name, new name and, above version 4, the rename flags from
     * FExtendedProperties; sent as type 18.
     */
    protected final void sendRenameFile(byte[] oldFileName, byte[] newFileName)
    {
        byte[] idBytes = SBUtils.getBytes32(FCurrentID);
        byte[] oldNameBytes = SBSSHUtils.writeString(oldFileName, false);
        byte[] newNameBytes = SBSSHUtils.writeString(newFileName, false);
        byte[] payload = SBUtils.sbConcatArrays(idBytes, oldNameBytes, newNameBytes);
        SBUtils.releaseArray(new byte[][]{idBytes});
        SBUtils.releaseArray(new byte[][]{oldNameBytes});
        SBUtils.releaseArray(new byte[][]{newNameBytes});

        // rename flags are only sent for protocol versions above 4
        if (Integer.compareUnsigned(FSFTPVersion, 4) > 0)
        {
            byte[] flagsBytes = SBUtils.getBytes32(FExtendedProperties.getRenameFlagsUInt32());
            byte[] withFlags = SBUtils.sbConcatArrays(payload, flagsBytes);
            SBUtils.releaseArray(new byte[][]{payload});
            SBUtils.releaseArray(new byte[][]{flagsBytes});
            payload = withFlags;
        }

        SBUtils.sbMove(payload, 0, FOutBuffer, 5, payload != null ? payload.length : 0);
        int len = payload != null ? payload.length : 0;
        SBUtils.releaseArray(new byte[][]{payload});
        sendOnTransportLayer(len, (byte) 18);
    }

    /**
     * mkdir body: id, path, attributes. Null attributes are replaced by defaults that are freed
     * after encoding; on versions above 3 a caller's object is changed in place.
     */
    protected final void sendMkDir(byte[] APath, TElSftpFileAttributes AAttributes)
    {
        boolean vDeleteAttrs;
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vAttrs;
        byte[] vTmpBuffer;
        int vLength;
        vDeleteAttrs = AAttributes == null;
        if (vDeleteAttrs) {
            {
                TElSftpFileAttributes[] holder = new TElSftpFileAttributes[] { AAttributes };
                SBSftpCommon.writeDefaultAttributes(holder);
                AAttributes = holder[0];
            }
        }
        // versions above 3 carry the file type: SSH_FILEXFER_TYPE_DIRECTORY
        if ((FSFTPVersion ^ 0x80000000) > (3 ^ 0x80000000))
            AAttributes.setFileTypeByte((byte) 2);
        // Built after the type byte is set, so the encoded attributes include it.
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vAttrs = AAttributes.saveToBuffer(FSFTPVersion);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath, vAttrs);
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vAttrs };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        // The default attributes are freed only when this method created them.
        if (vDeleteAttrs)
        {
            {
                Object[] holder = new Object[] { AAttributes };
                SBUtils.freeAndNil(holder);
                TElSftpFileAttributes freed = (TElSftpFileAttributes) holder[0]; }
        }
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 14); // SSH_FXP_MKDIR
    }

    /**
     * rmdir body: the id and the path.
     */
    protected final void sendRmDir(byte[] APath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath);
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 15); // SSH_FXP_RMDIR
    }

    /**
     * stat body: the id and the path, plus, above version 3, the attribute flags
     * FExtendedProperties asks for at that version. The reply is an attrs packet.
     */
    protected final void sendStat(byte[] APath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        int vCurrentVersion;
        byte[] vFlags;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vCurrentVersion = FSFTPVersion;
        if ((vCurrentVersion ^ 0x80000000) <= (3 ^ 0x80000000))
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath);
        else {
            vFlags = SBUtils.getBytes32(FExtendedProperties.requestAttributesByVersion(vCurrentVersion));
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath, vFlags);
            {
                byte[][] holder = new byte[][] { vFlags };
                SBUtils.releaseArray(holder);
                vFlags = holder[0]; }
        }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 17); // SSH_FXP_STAT
    }

    /**
     * Same layout as sendStat, with type 7.
     */
    protected final void sendLStat(byte[] APath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        int vCurrentVersion;
        byte[] vFlags;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vCurrentVersion = FSFTPVersion;
        if ((vCurrentVersion ^ 0x80000000) <= (3 ^ 0x80000000))
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath);
        else {
            vFlags = SBUtils.getBytes32(FExtendedProperties.requestAttributesByVersion(vCurrentVersion));
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath, vFlags);
            {
                byte[][] holder = new byte[][] { vFlags };
                SBUtils.releaseArray(holder);
                vFlags = holder[0]; }
        }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 7); // SSH_FXP_LSTAT
    }

    /**
     * Same layout, keyed by handle, with type 8.
     */
    protected final void sendFStat(byte[] AHandle)
    {
        byte[] vOutBuffer;
        byte[] vHandle;
        int vCurrentVersion;
        byte[] vFlags;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vHandle = SBSSHUtils.writeString(AHandle, false);
        vCurrentVersion = FSFTPVersion;
        if ((vCurrentVersion ^ 0x80000000) <= (3 ^ 0x80000000))
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vHandle);
        else {
            vFlags = SBUtils.getBytes32(FExtendedProperties.requestAttributesByVersion(vCurrentVersion));
            vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vHandle, vFlags);
            {
                byte[][] holder = new byte[][] { vFlags };
                SBUtils.releaseArray(holder);
                vFlags = holder[0]; }
        }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vHandle };
            SBUtils.releaseArray(holder);
            vHandle = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 8); // SSH_FXP_FSTAT
    }

    /**
     * setstat body: id, path, attributes. The attributes must not be null.
     */
    protected final void sendSetStat(byte[] APath, TElSftpFileAttributes AAttributes)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vAttrs;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vAttrs = AAttributes.saveToBuffer(FSFTPVersion);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath, vAttrs);
        {
            byte[][] holder = new byte[][] { vAttrs };
            SBUtils.releaseArray(holder);
            vAttrs = holder[0]; }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 9); // SSH_FXP_SETSTAT
    }

    /**
     * fsetstat body: id, handle, attributes.
     */
    protected final void sendFSetStat(byte[] AHandle, TElSftpFileAttributes AAttributes)
    {
        byte[] vOutBuffer;
        byte[] vHandle;
        byte[] vAttrs;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vHandle = SBSSHUtils.writeString(AHandle, false);
        vAttrs = AAttributes.saveToBuffer(FSFTPVersion);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vHandle, vAttrs);
        {
            byte[][] holder = new byte[][] { vAttrs };
            SBUtils.releaseArray(holder);
            vAttrs = holder[0]; }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vHandle };
            SBUtils.releaseArray(holder);
            vHandle = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 10); // SSH_FXP_FSETSTAT
    }

    /**
     * readlink body: the id and the path, sent as type 19.
     */
    protected final void sendReadlink(byte[] APath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath);
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 19); // SSH_FXP_READLINK
    }

    /**
     * symlink body: id, APath, then ALinkPath, sent as type 20.
     */
    protected final void sendSymlink(byte[] APath, byte[] ALinkPath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vLinkPath;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vLinkPath = SBSSHUtils.writeString(ALinkPath, false);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath, vLinkPath);
        {
            byte[][] holder = new byte[][] { vLinkPath };
            SBUtils.releaseArray(holder);
            vLinkPath = holder[0]; }
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 20); // SSH_FXP_SYMLINK
    }

    /**
     * link body: id, new path, existing path, and a boolean that chooses a symbolic link (true) or
     * a hard link (false).
     */
    protected final void sendLink(byte[] ANewPath, byte[] AExistingPath, boolean ASymLink)
    {
        byte[] vOutBuffer;
        byte[] vNewPath;
        byte[] vExistingPath;
        byte[] vSymLink;
        byte[] vTmpBuffer;
        int vLength;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vNewPath = SBSSHUtils.writeString(ANewPath, false);
        vExistingPath = SBSSHUtils.writeString(AExistingPath, false);
        vSymLink = SBSSHUtils.writeBoolean(ASymLink);
        vTmpBuffer = SBUtils.sbConcatMultipleArrays(new byte[][] { vOutBuffer, vNewPath, vExistingPath, vSymLink });
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vNewPath };
            SBUtils.releaseArray(holder);
            vNewPath = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vExistingPath };
            SBUtils.releaseArray(holder);
            vExistingPath = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vSymLink };
            SBUtils.releaseArray(holder);
            vSymLink = holder[0];
        }
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 21); // SSH_FXP_LINK
    }

    /**
     * realpath body: the id and the path, then above version 5 an optional control byte and
     * compose-path components. With no components, the control byte is sent only when AControl has
     * a nonzero ordinal. With components, it is always sent, followed by each component as an
     * encoded string.
     */
    protected final void sendRealPath(byte[] APath, TSBSftpRealpathControl AControl, TElStringList AComposePath)
    {
        byte[] vOutBuffer;
        byte[] vPath;
        byte[] vTmpBuffer;
        byte[] vExtBuffer;
        int i;
        int vLast;
        int vLength;
        byte[] vComponent;
        byte[] vComponentWithLen;
        vOutBuffer = SBUtils.getBytes32(FCurrentID);
        vPath = SBSSHUtils.writeString(APath, false);
        vTmpBuffer = SBUtils.sbConcatArrays(vOutBuffer, vPath);
        {
            byte[][] holder = new byte[][] { vOutBuffer };
            SBUtils.releaseArray(holder);
            vOutBuffer = holder[0];
        }
        {
            byte[][] holder = new byte[][] { vPath };
            SBUtils.releaseArray(holder);
            vPath = holder[0];
        }
        // control byte and compose-path components exist only above version 5
        if ((FSFTPVersion ^ 0x80000000) > (5 ^ 0x80000000)) {
            if (AComposePath == null || AComposePath.getCount() <= 0) {
                if (AControl.fpcOrdinal() != 0) {
                    vExtBuffer = SBUtils.sbConcatArrays(vTmpBuffer, (byte) (SBSftpCommon.realPathControlToByte(AControl) & 0xff));
                    {
                        byte[][] holder = new byte[][] { vTmpBuffer };
                        SBUtils.releaseArray(holder);
                        vTmpBuffer = holder[0];
                    }
                    vTmpBuffer = vExtBuffer;
                }
            } else {
                vExtBuffer = SBUtils.sbConcatArrays(vTmpBuffer, (byte) (SBSftpCommon.realPathControlToByte(AControl) & 0xff));
                {
                    byte[][] holder = new byte[][] { vTmpBuffer };
                    SBUtils.releaseArray(holder);
                    vTmpBuffer = holder[0];
                }
                vLast = AComposePath.getCount() - 1;
                for (i = 0; i <= vLast; ++i) {
                // Each component goes through encodeString, so it follows the client's charset
                // settings.
                vComponent = encodeString(AComposePath.getString(i));
                vComponentWithLen = SBSSHUtils.writeString(vComponent, false);
                vTmpBuffer = SBUtils.sbConcatArrays(vExtBuffer, vComponentWithLen);
                {
                    byte[][] holder = new byte[][] { vExtBuffer };
                    SBUtils.releaseArray(holder);
                    vExtBuffer = holder[0];
                }
                {
                    byte[][] holder = new byte[][] { vComponent };
                    SBUtils.releaseArray(holder);
                    vComponent = holder[0];
                }
                {
                    byte[][] holder = new byte[][] { vComponentWithLen };
                    SBUtils.releaseArray(holder);
                    vComponentWithLen = holder[0]; }
                vExtBuffer = vTmpBuffer;
                        }
                vTmpBuffer = vExtBuffer;
            }
        }
        // The whole body goes to FOutBuffer at offset 5 and is sent as type 16.
        SBUtils.sbMove(vTmpBuffer, 0, FOutBuffer, 5, vTmpBuffer != null ? vTmpBuffer.length : 0);
        vLength = vTmpBuffer != null ? vTmpBuffer.length : 0;
        {
            byte[][] holder = new byte[][] { vTmpBuffer };
            SBUtils.releaseArray(holder);
            byte[] released = holder[0]; }
        sendOnTransportLayer(vLength, (byte) 16); // SSH_FXP_REALPATH
    }

	/**
	 * Default message loop: returns true while the pending operation is not complete and false
	 * once it is. It performs no I/O, so replies must reach the client through the tunnel events
	 * while a wait is running.
	 */
	protected final boolean intMessageLoop()
	{
		boolean result = false;
		result = FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal();
		return result;
	}

	/**
	 * Called when the tunnel opens a channel; binds the channel's data, extended-data, error and
	 * close events by method name. In asynchronous mode the handshake starts here. In synchronous
	 * mode the client is marked active and OnOpenConnection fires, and the handshake is left to
	 * open().
	 */
	protected final void handleTunnelOpen(TObject sender, TElSSHTunnelConnection connection) throws  ClassNotFoundException  
	{
		// The channel is cast to the client tunnel connection type.
		FTunnelConnection = (TElSSHClientTunnelConnection) connection;
		FTunnelConnection.setOnData((TSSHDataEvent) (new TSSHDataEvent(this, "handleTunnelConnectionData",  new Class [] {TObject.class, Class.forName("[B")}))) ;
		FTunnelConnection.setOnExtendedData(new TSSHDataEvent(this, "handleTunnelConnectionExtendedData",  new Class [] {TObject.class, Class.forName("[B")}));
		FTunnelConnection.setOnError(new TSSHErrorEvent(this, "handleTunnelConnectionError", new Class[] {TObject.class, int.class}));
		FTunnelConnection.setOnClose(new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new Class[] {TObject.class, TSSHCloseType.class}));
		if (!getSynchronousMode())
		{
			openInternal();
		}
		else
		{
			FActive = true;
			if (FOnOpenConnection.method.code != null)
			{
				FOnOpenConnection.invoke(this);
			}
		}
	}

	/**
	 * A tunnel close ends the session through doCloseConnection.
	 */
	protected final void handleTunnelClose(TObject sender, TElSSHTunnelConnection connection)
	{
		doCloseConnection();
	}

	/**
	 * A tunnel error becomes error 102 followed by a close.
	 */
	protected final void handleTunnelError(TObject sender, int errorCode, TObject source)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}

	/**
	 * Appends incoming channel bytes after the unparsed data and parses whatever is complete.
	 * Example: with 10 bytes pending in a 40-byte buffer, 50 more bytes grow it to 60.
	 */
	protected final void handleTunnelConnectionData(TObject sender, byte[] buffer) throws InterruptedException 
	{
		int dataLen = 0;
		if (buffer != null)
		{
			dataLen = buffer.length;
		}

		// The buffer grows only when the free space after FInBufferIndex is too small.
		if (((FInBuffer != null) ? FInBuffer.length : 0) - FInBufferIndex < dataLen)
		{
			FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FInBufferIndex + dataLen], false, true);
		}

		SBUtils.sbMove(buffer, 0, FInBuffer, FInBufferIndex, dataLen);
		FInBufferIndex += dataLen;

		analizeBuffer();
	}

	protected final void handleTunnelConnectionExtendedData(TObject sender, byte[] buffer) throws InterruptedException 
	{
		// Extended data is not added to the buffer; only the parse pass is repeated.
		analizeBuffer();
	}

	/**
	 * A channel close reports error 103, then closes the session.
	 */
	protected final void handleTunnelConnectionClose(TObject sender, TSSHCloseType closeType)
	{
		doError(103, "Connection closed by lower level protocol");
		doCloseConnection();
	}

	protected final void handleTunnelConnectionError(TObject sender, int errorCode)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}

	/**
	 * Data from a download manager is passed to OnData at once outside SBB3 mode; in SBB3 mode it
	 * is appended to FDataSpool. Example: a 10-byte spool and a 5-byte block give a 15-byte spool.
	 */
	final void handleTransferManagerData(TObject sender, byte[] data)
	{
		if (!FSBB3Compatible)
		{
			if (FOnData.method.code != null)
			{
				FOnData.invoke(this, data);
			}
		}
		else
		{
			int dataSpoolLen = 0;
			if (FDataSpool != null)
			{
				dataSpoolLen = FDataSpool.length;
			}

			SBUtils.sbMove(data, 0, FDataSpool = (byte[]) system.fpc_setlength_dynarr_generic(FDataSpool, new byte[dataSpoolLen + ((data != null) ? data.length : 0)], false, true), dataSpoolLen, (data != null) ? data.length : 0);
		}
	}

	/**
	 * Raw text-mode data goes into the handle's undecoded cache; newline conversion happens later,
	 * in the finish handler.
	 */
	final void handleTransferManagerASCIIData(TObject sender, byte[] data)
	{
		TElSftpTransferManager s = (TElSftpTransferManager) sender;
		appendToTextHandleCache(s.getHandle(), data, 0, ((data != null) ? data.length : 0));
	}

	/**
	 * Sends a read for the manager and returns the id it used, read before sendRead increments
	 * FCurrentID.
	 */
	final int handleTransferManagerReadRequest(TObject sender, byte[] Handle, long Offset, int requestMaxSize)
	{
		int result = 0;
		result = FCurrentID;
		sendRead(Handle, Offset, 0, requestMaxSize, 0);

		return result;
	}

	/**
	 * Sends one write for the manager and returns its request id. Non-text transfers, and text
	 * transfers whose two newline conventions are equal, send the block as given at Offset. Other
	 * text transfers convert the block and hold back a trailing partial newline in the cache. They
	 * then write at the handle's real offset and move that offset on by the converted length.
	 */
	final int handleTransferManagerWriteRequest(TObject sender, byte[] Handle, byte[] Data, int Off, long Offset, int bufferSize, boolean isEof)
	{
		int result = 0;
		byte[] toSend = new byte[0];
		byte[] prevData = new byte[0];

		try
		{
			TElSftpTransferManager s = (TElSftpTransferManager) sender;
			if ((!s.getTextMode()) || SBUtils.compareContent(FNewLineConvention, FLocalNewLineConvention))
			{
				/* simply send the data without processing */
				int[] iresult = new int[] {0};
				sendWrite(Handle, Offset, Data, Off, bufferSize, iresult);
				result = iresult[0];
			}
			else
			{
				/* new line conversion is needed */
				byte[][] toSendRef = new byte[][] {toSend};
				byte[][] prevDataRef = new byte[][] {prevData};
				// Example: local CRLF, server LF and the block "a\r\nb\r\n": the 6 bytes become
				// the 4 bytes "a\nb\n", and the real offset advances by 4; the manager's Offset is
				// not used.
				convertNewLine(FLocalNewLineConvention, FNewLineConvention, getCacheForTextHandle(Handle), Data, Off, bufferSize, toSendRef, prevDataRef);
				toSend = toSendRef[0];
				prevData = prevDataRef[0];

				// The held-back bytes wait in the cache for the next block or for
				// finalizeTextWrite.
				setCacheForTextHandle(Handle, prevData);

				long o = getRealOffsetForTextHandle(Handle);
				int[] iresult = new int[] {0};
				sendWrite(Handle, o, toSend, 0, (toSend != null) ? toSend.length : 0, iresult);
				result = iresult[0];
				setRealOffsetForTextHandle(Handle, o + ((toSend != null) ? toSend.length : 0));
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {toSend});
			SBUtils.releaseArray(new byte[][] {prevData});
		}

		return result;
	}

	/**
	 * Called when a manager ends. It copies the manager's count, direction, text flag, handle,
	 * error and comment, then removes and frees the manager. It then delivers results according to
	 * the SBB3 setting and marks the synchronous operation complete.
	 */
	final void handleTransferManagerFinish(TObject sender)
	{
		byte[] toSend = new byte[0];
		byte[] prevData = new byte[0];
		String comment = "";
		TSBSftpTransferDirection direction = TSBSftpTransferDirection.tdDownload;

		try
		{
			TElSftpTransferManager s = (TElSftpTransferManager) sender;
			// Everything needed later is read before the manager is freed below.
			FReceivedSize = s.getReceived();
			direction = s.getDirection();
			boolean textMode = s.getTextMode();
			byte[] handle = s.getHandle();
			int errorCode = s.getLastError();

			comment = s.getLastComment();
			FTransfers.remove(s);

			Object[] osender = new Object[] {sender};
			SBUtils.freeAndNil(osender);
			sender = (TObject) osender[0];

			if (!FSBB3Compatible)
			{
				/* flush the cache, perform the new line conversion and send the decoded data */
				if ((textMode) && direction.fpcOrdinal() == 0)
				{
					// Outside SBB3 mode, a text download flushes its cache through convertNewLine
					// with no new data. The result goes into the decoded cache that read() takes
					// from, and to OnData.
					byte[][] toSendRef = new byte[][] {toSend};
					byte[][] prevDataRef = new byte[][] {prevData};
					convertNewLine(FNewLineConvention, FLocalNewLineConvention, getCacheForTextHandle(handle), null, 0, 0, toSendRef, prevDataRef);
					toSend = toSendRef[0];
					prevData = prevDataRef[0];

					setCacheForTextHandle(handle, prevData);
					appendToTextHandleDecodedCache(handle, toSend, 0, ((toSend != null) ? toSend.length : 0));
					if (FOnData.method.code != null)
					{
						FOnData.invoke(this, toSend);
					}
				}

				/* 
				   check if an error has been encountered during the transfer
				   if yes, set the last error and last error comment.
				 */
				if (errorCode != 0)
				{
					// A manager error overwrites the sync result fields only outside SBB3 mode.
					FLastSyncError = errorCode;
					FLastSyncComment = comment;
				}

				// In asynchronous mode, OnTransferCompleted gets the received count cast to int.
				if (!FSynchronousMode)
				{
					if (FOnTransferCompleted.method.code != null)
					{
						FOnTransferCompleted.invoke(this, (int)FReceivedSize);
					}
				}
				else
				{
					FSyncRequestComplete = FSyncRequest;
				}
			}
			else
			{
				/* SBB3-compatible mode:
				   the downloaded data has been spooled and is passed to the user at once
				*/
				int fpcOrdinal = direction.fpcOrdinal();
				// SBB3 mode, direction ordinal 0: binary downloads hand the whole spool to OnData,
				// and text downloads hand over the converted cache. Nothing is delivered when no
				// OnData handler exists.
				if (fpcOrdinal == 0)
				{
					if (FOnData.method.code != null)
					{
						if (!textMode)
						{
							FOnData.invoke(this, FDataSpool);
						}
						else
						{
							/* perform the new line conversion and send the decoded data */
							byte[][] toSendRef = new byte[][] {toSend};
							byte[][] prevDataRef = new byte[][] {prevData};
							convertNewLine(FNewLineConvention, FLocalNewLineConvention, getCacheForTextHandle(handle), null, 0, 0, toSendRef, prevDataRef);
							toSend = toSendRef[0];
							prevData = prevDataRef[0];

							setCacheForTextHandle(handle, prevData);
							if (FOnData.method.code != null)
							{
								FOnData.invoke(this, toSend);
							}
						}
					}
				}
				else
				{
					// SBB3 uploads report success through doSuccess with the current
					// FLastSyncComment.
					if (direction.fpcOrdinal() == 1)
					{
						doSuccess(FLastSyncComment);
					}
				}

				// The wait ends here whatever the transfer outcome.
				if (FSynchronousMode)
				{
					FSyncRequestComplete = FSyncRequest;
				}
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {prevData});
			SBUtils.releaseArray(new byte[][] {toSend});
			SBUtils.releaseString(new String[] {comment});
		}

	}

	/**
	 * Forwards transfer progress; without a handler, the cancel flag is forced to false.
	 */
	final void handleTransferManagerProgress(TObject sender, long current, long max, TSBBoolean cancel)
	{
		if (FOnProgress.method.code == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
		}
		else
		{
			FOnProgress.invoke(this, current, max, cancel);
		}
	}

	/**
	 * Stops and frees every running manager, then empties the list. Destroy, reset and
	 * doCloseConnection use it.
	 */
	final void clearTransfers()
	{
		int i = FTransfers.getCount() - 1;

		for (int stop = i, _i = 0; _i <= stop; _i++)
		{
			((TElSftpTransferManager) FTransfers.getItem(_i)).terminate();
			((TElSftpTransferManager) FTransfers.getItem(_i)).Free();
		}
		FTransfers.clear();
	}

	/**
	 * Encodes a file name for the removal manager, sends the remove request and returns the id it
	 * used.
	 */
	final int handleRemovalManagerRemovalRequest(TObject sender, String File)
	{
		int result = 0;
		byte[] b = encodeString(File);
		int[] iresult = new int[] {0};
		sendRemoveFile(b, iresult);
		result = iresult[0];

		return result;
	}

	/**
	 * write body: id, handle, 64-bit offset and 32-bit data length. The data bytes travel as the
	 * external part of the packet, and the id goes out through reqID.
	 */
	protected final void sendWrite(byte[] Handle, long Offset, byte[] Data, int DataOffset, int DataLen, int[] reqID)
	{
		byte[] b1, b2, b3, b4;

		reqID[0] = FCurrentID;
		b1 = SBUtils.getBytes32(reqID[0]);
		b2 = SBSSHUtils.writeString(Handle, false);
		b3 = SBUtils.getBytes64(Offset);
		b4 = SBUtils.getBytes32(DataLen);
		
		byte[] preparedData = SBUtils.sbConcatMultipleArrays(new byte[][] {b1, b2, b3, b4});
		SBUtils.releaseArray(new byte[][] {b1});
		SBUtils.releaseArray(new byte[][] {b2});
		SBUtils.releaseArray(new byte[][] {b3});
		SBUtils.releaseArray(new byte[][] {b4});
		
		SBUtils.sbMove(preparedData, 0, FOutBuffer, 5, preparedData != null ? preparedData.length : 0);
		int len = preparedData != null ? preparedData.length : 0;
		SBUtils.releaseArray(new byte[][] {preparedData});
		/* 6 = SSH_FXP_WRITE */
		sendOnTransportLayer(len, Data, DataOffset, DataLen, (byte) 6);

	}

	/**
	 * read body: id, handle, 64-bit offset and 32-bit length. InitialOffset and ReadType are not
	 * part of the body.
	 */
	protected final void sendRead(byte[] Handle, long Offset, long InitialOffset, int Length, int ReadType)
	{
		byte[] b1, b2, b3, b4;
		
		b1 = SBUtils.getBytes32(FCurrentID);
		b2 = SBSSHUtils.writeString(Handle, false);
		b3 = SBUtils.getBytes64(Offset);
		b4 = SBUtils.getBytes32(Length);
		
		
		byte[] preparedData = SBUtils.sbConcatMultipleArrays(new byte[][] {b1, b2, b3, b4});
		SBUtils.releaseArray(new byte[][] {b1});
		SBUtils.releaseArray(new byte[][] {b2});
		SBUtils.releaseArray(new byte[][] {b3});
		SBUtils.releaseArray(new byte[][] {b4});
		
		SBUtils.sbMove(preparedData, 0, FOutBuffer, 5, preparedData != null ? preparedData.length : 0);
		int len = preparedData != null ? preparedData.length : 0;
		SBUtils.releaseArray(new byte[][] {preparedData});
		/* 5 = SSH_FXP_READ */
		sendOnTransportLayer(len, (byte) 5);

	
	}

	/**
	 * extended body: id, request name, then the raw data. After sending, the request record is
	 * filed again with the extension name, so parseExtendedReply can pick the parser.
	 */
	protected final void sendExtended(byte[] Request, byte[] Data)
	{
		byte[] b1 = SBUtils.getBytes32(FCurrentID);
		byte[] b2 = SBSSHUtils.writeString(Request, false);
		byte[] requestData = SBUtils.sbConcatArrays(b1, b2);
	
		// The name and the data go straight into FOutBuffer, so their combined size is bounded by
		// it.
		SBUtils.sbMove(requestData, 0, FOutBuffer, 5, requestData != null ? requestData.length : 0);
		int i = 0;
		if ((Data != null ? Data.length : 0) > 0)
		{
			SBUtils.sbMove(Data, 0, FOutBuffer, 5 + (requestData != null ? requestData.length : 0), Data != null ? Data.length : 0);
			i = (requestData != null ? requestData.length : 0) + (Data != null ? Data.length : 0);
		}
		else
		{
			i = requestData != null ? requestData.length : 0;
		}
		SBUtils.releaseArray(new byte[][] {requestData});
		// The id is read before sendOnTransportLayer increments it, to find the record that call
		// creates.
		int currentID = FCurrentID;
		/* -56 = 200 = SSH_FXP_EXTENDED */
		sendOnTransportLayer(i, (byte) -56);

		TSBSftpRequestInfo[] ri = new TSBSftpRequestInfo[1];
		popRequest(currentID, ri);
		TSBSftpRequestInfo rInfo = ri[0];
		rInfo.ExtType = SBUtils.stringOfBytes(Request);
		// Pushed back at the end of FRequests with ExtType set.
		pushRequest(rInfo);
		
	}

    /**
     * Runs when the removal ends. It marks the synchronous operation complete, copies the error
     * lists, frees the manager, then reports either success or one combined error.
     */
    final void handleRemovalManagerFinish(TObject Sender) {
        // Done first, before doSuccess below looks at the manager field.
        if (FSynchronousMode) {
          FSyncRequestComplete = FSyncRequest;
        }
        TElStringList tmpErrorList = new TElStringList();
        try {
          TElStringList tmpErrorFilenames = new TElStringList();
          try {
            // The lists are copied because the manager that owns them is freed next.
            tmpErrorList.assignDeep(FRemovalManager.getErrorList());
            tmpErrorFilenames.assign(FRemovalManager.getErrorFilenames());
            Object[] tmpRef = {FRemovalManager};
            SBUtils.freeAndNil(tmpRef);
            FRemovalManager = (TElSftpRemovalManager) tmpRef[0];
            // Success is reported when nothing failed or when the policy ordinal is not 0; with
            // ordinal 0 and at least one failure, the combined error is built.
            if (tmpErrorList.getCount() <= 0 || FOperationErrorHandling.fpcOrdinal() != 0) {
              this.doSuccess(FLastSyncComment);
            } else {
              // collect every failed removal into one error message
              String tmpComment = "Failed to remove files:\r\n";
              int j = 0;
              // Example: failures on a (code 2, message m) and b (code 3, no text) give "Failed to
              // remove files:\r\na (error 2, m)\r\nb (error 3, no message)". FLastSyncError
              // becomes 3, the code of the last entry.
              for (int i = 0, tmpForTarget = tmpErrorList.getCount() - 1;
                  i <= tmpForTarget; i++) {
                // Each entry's object holds the failure code as an Integer.
                j = (Integer) tmpErrorList.getObject(i);
                String tmpMessage = tmpErrorList.getString(i);
                if (SBStrUtils.stringIsEmpty(tmpMessage)) {
                  tmpMessage = "no message";
                }
                tmpComment = tmpComment + tmpErrorFilenames.getString(i) + " (error "
                    + SBStrUtils.intToStr(j) + ", " + tmpMessage + ")";
                if (tmpErrorList.getCount() - 1 != i) {
                  tmpComment = tmpComment + "\r\n";
                }
              }
              FLastSyncError = j;
              FLastSyncComment = tmpComment;

              FSyncRequestComplete = FSyncRequest;
              // OnError fires only in asynchronous mode; in synchronous mode the code and text
              // wait in the result fields.
              if (!(getSynchronousMode()) && ((TSBSftpErrorEvent) FOnError).method.code != null)
              ((TSBSftpErrorEvent) FOnError).invoke(this, j, tmpComment);
            }
          } finally {
            Object[] tmpRef = {tmpErrorFilenames};
            SBUtils.freeAndNil(tmpRef);
          }
        } finally {
          Object[] tmpRef = {tmpErrorList};
          SBUtils.freeAndNil(tmpRef);
        }
    }

    /**
     * Forwards removal progress to OnProgress when it is assigned, with the arguments in the order
     * the manager gives them.
     */
    final void handleRemovalManagerProgress(TObject Sender, long Total, long Current, TSBBoolean Cancel) {

      if (((TSBProgressEvent) FOnProgress).method.code != null) {

          ((TSBProgressEvent) FOnProgress).invoke(this, Total, Current, Cancel);
      }
    }

    /**
     * Detaches the client from the previous tunnel by giving it empty handlers, then binds the new
     * tunnel. A subsystem tunnel is set to the "sftp" subsystem. Passing null only detaches.
     */
    public final void setTunnel(TElCustomSSHTunnel value) {
      if ((FTunnel != value) && (FTunnel!= null)) {

          FTunnel.setOnOpen(new TTunnelEvent());

          FTunnel.setOnClose(new TTunnelEvent());

          FTunnel.setOnError(new TTunnelErrorEvent());
           
      }
      FTunnel = value;
      if (FTunnel!= null) {
        FTunnel.setOnOpen(new TTunnelEvent(this, "handleTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));

        FTunnel.setOnClose(new TTunnelEvent(this, "handleTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));

        FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{TObject.class, int.class, TObject.class}));

        if (FTunnel instanceof TElSubsystemSSHTunnel) {
          ((TElSubsystemSSHTunnel)FTunnel).setSubsystem("sftp");
        }
      }
    }

    public final TElCustomSSHTunnel getTunnel() {
      return FTunnel;
    }

    public final int getSFTPExtCount() {
      return FSFTPExt.getCount();
    }

    public final TSBSftpExtendedAttribute getSFTPExt(int Index) {
      // Returns null for an index outside 0 to count - 1.
      if (Index >= 0 && FSFTPExt.getCount() > Index) {
        return (TSBSftpExtendedAttribute)FSFTPExt.getItem(Index);
      } else {
        return null;
      }
    }

    /**
     * Copies the given handler into FMessageLoop. An empty handler restores intMessageLoop, so
     * this setter never leaves the wait loops without a handler.
     */
    public final void setMessageLoop(TSBSftpMessageLoopEvent Value)  {
        FpcBaseProcVarType tmpSender = new TSBSftpMessageLoopEvent();
        Value.fpcDeepCopy(tmpSender);
      if (((TSBSftpMessageLoopEvent) tmpSender).method.code != null) {
        tmpSender.fpcDeepCopy(FMessageLoop);
      } else {
          TSBSftpMessageLoopEvent tmpObject = new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]);
          tmpObject.fpcDeepCopy(FMessageLoop);
      } 
    }
    
    /**
     * Writes straight to the channel; FTunnelConnection must be set.
     */
    protected final void doSend(byte[] Buffer, int Offset, int Count) {
      FTunnelConnection.sendData(Buffer, Offset, Count);
    }
    
    /**
     * Marks the session active after the version reply. In asynchronous mode it raises
     * OnOpenConnection; in synchronous mode it records success and ends open()'s wait.
     */
    protected final void doOpenConnection() {
     FActive = true;
      if ((((TNotifyEvent) FOnOpenConnection).method.code != null) && (!FSynchronousMode)) {
        ((TNotifyEvent) FOnOpenConnection).invoke(this);
      }
      
      if (getSynchronousMode()) {
        FLastSyncError = 0;
      	FLastSyncComment = "";
      	FSyncRequestComplete = FSyncRequest;
      }
    };
    
    /**
     * Raises OnOpenFile. In synchronous mode it then records success and keeps a copy of the
     * handle for the ...Sync open methods.
     */
    protected final void doOpenFile(byte[] handle) {
          if (((TSBSftpFileOpenEvent) FOnOpenFile).method.code != null) {
            ((TSBSftpFileOpenEvent) FOnOpenFile).invoke(this, handle);
          }

          if (getSynchronousMode()) {
        	  FLastSyncError = 0;
        	  FLastSyncComment = "";
        	  FSyncRequestComplete = FSyncRequest;
        	  FLastSyncHandle = SBStrUtils.sbCopy(handle);
          }
    };
    /**
     * Raises OnError. In synchronous mode it then records the code and text and marks the
     * operation complete, except while FSyncRequest has ordinal 6 or 15, or ordinal 10 with a
     * removal manager present. In those cases the sync fields are left alone.
     */
    protected final void doError(int ErrorCode, String ErrorText) {

          if (((TSBSftpErrorEvent) FOnError).method.code != null) {
            ((TSBSftpErrorEvent) FOnError).invoke(this, ErrorCode, ErrorText);
          }

          if (getSynchronousMode() && (FSyncRequest.fpcOrdinal() != 6) &&
                  (FSyncRequest.fpcOrdinal() != 15) &&
                 ((FSyncRequest.fpcOrdinal() != 10) ||
                  (FRemovalManager == null))) {
            FLastSyncError = ErrorCode;
      	      FLastSyncComment = ErrorText;
      	      FSyncRequestComplete = FSyncRequest;
          }
    };
    
    /**
     * Same rule as doError, but records code 0 and the comment.
     */
    protected final void doSuccess(String Comment) {

          if (((TSBSftpSuccessEvent) FOnSuccess).method.code != null) {
            ((TSBSftpSuccessEvent) FOnSuccess).invoke(this, Comment);
          }

          if (getSynchronousMode() && (FSyncRequest.fpcOrdinal() != 6) &&
                  (FSyncRequest.fpcOrdinal() != 15) &&
                 ((FSyncRequest.fpcOrdinal() != 10) ||
                  (FRemovalManager == null))) {
            FLastSyncError = 0;
      			FLastSyncComment = Comment;
      			FSyncRequestComplete = FSyncRequest;
          }
    };
    
    /**
     * Ends the session: marks it inactive, raises OnCloseConnection and stops the transfers. In
     * synchronous mode it sets code 0 and marks any pending wait complete, replacing any code that
     * doError stored just before.
     */
    protected final void doCloseConnection() {
      FActive = false;
      if (((TNotifyEvent) FOnCloseConnection).method.code != null) {
        ((TNotifyEvent) FOnCloseConnection).invoke(this);
      }
      clearTransfers();
      
      if (getSynchronousMode()) {
		FLastSyncError = 0;
		FLastSyncComment = "";
		FSyncRequestComplete = FSyncRequest;
      }
    };
    
    /**
     * Appends to the pending list; sendOnTransportLayer and sendExtended call it.
     */
    final void pushRequest(TSBSftpRequestInfo req) {
      FRequests.add_2(req);
    }

    /**
     * Finds the record with the given id, removes it and returns it; info[0] stays null when none
     * matches.
     */
    final void popRequest(int id, TSBSftpRequestInfo[] info) {
        info[0] = null;
        info[0] = null;
        for (int i = 0; FRequests.getCount() > i; i++) {
          TSBSftpRequestInfo temp = (TSBSftpRequestInfo)FRequests.getItem(i);
          if (temp.Id == id) {
            info[0] = temp;
            FRequests.remove(temp);
          }
    	  }
      }

    /**
     * Open modes are queued at the end and taken from the front.
     */
    final void intPushOpenRequest(TSBSftpOpenRequestInfo req) {
      FOpenRequests.add_2(req);
    }

    /**
     * Returns null for an empty queue.
     */
    final void intPopOpenRequest(TSBSftpOpenRequestInfo[] info) {
        info[0] = null;
        if (FOpenRequests.getCount() <= 0) {
          info[0] = null;
        } else {
          info[0] = (TSBSftpOpenRequestInfo)FOpenRequests.getItem(0);
          FOpenRequests.removeAt(0);
        }
    }

    /**
     * Wraps the mode bits in a record and queues it.
     */
    final void pushOpenRequest(int modes) {
        TSBSftpOpenRequestInfo tmpObject = new TSBSftpOpenRequestInfo();
        TSBSftpOpenRequestInfo tmp_info = tmpObject;
        tmp_info.Modes = modes;
        intPushOpenRequest(tmpObject);
    }

    
    /**
     * Takes the oldest mode bits and frees their record; an empty queue yields 0.
     */
    final void popOpenRequest(int[] modes) {
        TSBSftpOpenRequestInfo[] info = new TSBSftpOpenRequestInfo[1];
        info[0] = null;
        intPopOpenRequest(info);
        TSBSftpOpenRequestInfo tmp_info = info[0];
        if (tmp_info == null) {
          modes[0] = 0;
        } else {
          modes[0] = tmp_info.Modes;

          Object[] tmpRef = {tmp_info};
          SBUtils.freeAndNil(tmpRef);
        }
    }
    
    /**
     * Stores a copy of the handle, so later changes to the caller's array do not affect matching.
     * The caches start empty and the real offset at 0.
     */
    final void addTextHandleToList(byte[] Handle)  {
        TSBSftpTextHandleInfo info = new TSBSftpTextHandleInfo();
	    info.Handle = SBUtils.cloneArray(Handle);
        info.Cache = SBUtils.emptyArray();
        info.RealOffset = 0;
        FTextHandles.add_2(info);
    }

    /**
     * Finds the first entry with equal content, frees it and removes it; an unknown handle is
     * ignored.
     */
    final void removeTextHandleFromList(byte[] Handle)  {
      int i = 0;
      int Index = 0;
      Index = -1;
      TSBSftpTextHandleInfo tmpInfo = null;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++)
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          tmpInfo = (TSBSftpTextHandleInfo)FTextHandles.getItem(i);
          Index = i;
          break;
        }

      if (Index >= 0) {

        Object[] tmpRef = {tmpInfo};
        SBUtils.freeAndNil(tmpRef);
        FTextHandles.removeAt(Index);
      }
    }
    
    /**
     * Compares content, not references, so a different array with the same bytes matches.
     */
    final boolean isTextHandle(byte[] Handle) {
      int i = 0;
      boolean result = false;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          result = true;
          return result;
        }
      }
      return result;
    }

    /**
     * Returns a copy of the raw cache, or an empty array for an unknown handle.
     */
    final byte[] getCacheForTextHandle(byte[] Handle) {
      byte[] result;
      int i = 0;
      result = SBUtils.emptyArray();
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          result = SBUtils.cloneArray(((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Cache);
          break;
        }
      }
      return result;
    }

    /**
     * Same for the decoded cache that the finish handler fills.
     */
    final byte[] getDecodedCacheForTextHandle(byte[] Handle)   {
      byte[] result;
      int i = 0;
      result = SBUtils.emptyArray();
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          result = SBUtils.cloneArray(((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).DecodedCache);
          break;
        }
      }
      return result;
    }

    /**
     * Stores a copy of Value; an unknown handle is ignored.
     */
    final void setCacheForTextHandle(byte[] Handle, byte[] Value)  {
      int i = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Cache = SBUtils.cloneArray(Value);
          return;
        }
      }
    }

    /**
     * Stores a copy in the decoded cache; an unknown handle is ignored.
     */
    final void setDecodedCacheForTextHandle(byte[] Handle, byte[] Value)  {
      int i = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).DecodedCache = SBUtils.cloneArray(Value);
          return;
        }
      }
    }
    
    /**
     * Grows the raw cache by CNT bytes and appends CNT bytes from BUF at OFS; an unknown handle is
     * ignored.
     */
    final void appendToTextHandleCache(byte [] Handle, byte[] BUF, int OFS, int CNT)  {
      int i = 0;
      int l = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          TSBSftpTextHandleInfo tmpInfo = (TSBSftpTextHandleInfo)FTextHandles.getItem(i);
          l = tmpInfo.Cache != null ? tmpInfo.Cache.length : 0;
          tmpInfo.Cache = (byte[]) system.fpc_setlength_dynarr_generic(tmpInfo.Cache, new byte[l + CNT], false, true);
          SBUtils.sbMove(BUF, OFS, tmpInfo.Cache, l, CNT);
          return;
        }
      }
    }
    
    

    /**
     * Same append, for the decoded cache.
     */
    final void appendToTextHandleDecodedCache(byte[] Handle, byte[] BUF, int OFS, int CNT)  {
      int i = 0;
      int l = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          TSBSftpTextHandleInfo tmpInfo = (TSBSftpTextHandleInfo)FTextHandles.getItem(i);
          l = tmpInfo.DecodedCache != null ? tmpInfo.DecodedCache.length : 0;
		  tmpInfo.DecodedCache = (byte[]) system.fpc_setlength_dynarr_generic(tmpInfo.DecodedCache, new byte[l + CNT], false, true);
          SBUtils.sbMove(BUF, OFS, tmpInfo.DecodedCache, l, CNT);
          return;
        }
      }
    }
    

    /**
     * The handle's real offset, or 0 when it is not a text handle.
     */
    final long getRealOffsetForTextHandle(byte[] Handle)    {
      long result;
      int i = 0;
      result = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
        if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
          result = ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).RealOffset;
          return result;
    		}
      }
      return result;
    }
    
    /**
     * Unknown handles are ignored.
     */
    final void setRealOffsetForTextHandle(byte[] Handle, long Value) {
      int i = 0;
      for (int tmpForTarget = FTextHandles.getCount() - 1; i <= tmpForTarget; i++) {
    	  if (SBUtils.compareContent(Handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
    	  ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).RealOffset = Value;
          return;
        }
      }
    }
    
    public final void setSynchronousMode(boolean value) {

      FSynchronousMode = value;
    };
    
    public final boolean getActive()
    {
      // Needs both the active flag and a channel.
      return FActive && FTunnelConnection != null;
    }
    

    /**
     * Copies the given settings into the client's own object through assign; the object itself is
     * not replaced.
     */
    public final void setExtendedProperties (TElSftpExtendedProperties value) {
      FExtendedProperties.assign(value);
    }    

    /**
     * Changes the buffer size only when the value differs, the client is not active and the value
     * exceeds 65535; any other call is ignored without an error. Example: 32768 is ignored, while
     * 262144 resizes both buffers.
     */
    public final void setSftpBufferSize(int value) {
    	 if (!(FSftpBufferSize != value && !(getActive()) && value > 0xFFFF)) {
    		    return;
    		  }
    		  FSftpBufferSize = value;
    		   FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[value], false, true);
    		   FOutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[FSftpBufferSize], false, true);
    }
    
    /**
     * The value is replaced on the next open, where openInternal sets CRLF and parseVersion may
     * set it again.
     */
    public final void setNewLineConvention (byte[] value) {
      
      // only accepted while the negotiated version, taken as unsigned, is at most 3
      if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0)
        FNewLineConvention = value;
    }

    /**
     * Throws any Throwable unchecked by casting it through a type parameter. read, write and
     * finalizeTextWrite use it to pass checked exceptions on.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Replaces every oldNewLine in oldBuffer followed by the incoming bytes with newNewLine. A
     * tail that could be the start of a split newline goes to leftOutBuffer for the next call. An
     * empty convention counts as CRLF.
     */
    final void convertNewLine(final byte[] oldNewLine, final byte[] newNewLine, final byte[] oldBuffer,
                              final byte[] incomingBuffer, final int incomingBufferOffset, final int incomingBufferCount,
                              final byte[][] resultBuffer, final byte[][] leftOutBuffer) {

        byte[] oldNewLineCopy = oldNewLine;
        byte[] newNewLineCopy = newNewLine;

        byte[] buf = new byte[0];
        try {
            // The length of a null array counts as 0.
            int oldLength = oldNewLine != null ? oldNewLine.length : 0;
            int newLength = newNewLine != null ? newNewLine.length : 0;

            if (oldLength == 0) {
                oldNewLineCopy = TByteArrayConst.assign(SBConstants.CRLFByteArray);
                oldLength = 2;
            }
            if (newLength == 0) {
                newNewLineCopy = TByteArrayConst.assign(SBConstants.CRLFByteArray);
                newLength = 2;
            }

            // The cached bytes come first, then the new block.
            buf = SBUtils.cloneArray(oldBuffer);
            int index = buf != null ? buf.length : 0;
            final int bufLength = index + incomingBufferCount;

            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[bufLength], false, true);

            SBUtils.sbMove(incomingBuffer, incomingBufferOffset, buf, index, incomingBufferCount);

            // correct buffer length
            final long resultBufferLen = Math.max((long) bufLength, (long) (bufLength * newLength / oldLength));

            // The result array is sized for the worst case: at least the input length, more when
            // the new newline is longer. Example: 7 input bytes converted from CRLF to LF give
            // max(7, 7 * 1 / 2 = 3) = 7.
            resultBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(resultBuffer[0], new byte[(int) resultBufferLen], false, true);

            // converting new lines
            index = 0;
            int resIndex = 0;
            // Stops once fewer than oldLength bytes remain, so a match never reads past the end.
            while (bufLength - oldLength + 1 > index) {
                // A match writes the new newline and skips the old one; any other byte is copied
                // singly.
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
            // The tail, shorter than a newline, is examined from its first byte. The first
            // position whose remaining bytes equal the start of oldNewLine begins the held-back
            // part, and bytes before it are copied. Example: "ab\r\ncd\r" converted from CRLF to
            // LF gives "ab\ncd" and holds back "\r".
            leftOutBuffer[0] = new byte[0];
            if (bufLeftLen > 0) {
                for (int i = 0; i <= bufLeftLen - 1; ++i) {
                    if (SBUtils.compareMem(buf, index + i, oldNewLineCopy, 0, (int) (bufLeftLen - i))) {
                        leftOutBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(leftOutBuffer[0], new byte[(int) (bufLeftLen - i)], false, true);
                        SBUtils.sbMove(buf, index + i, leftOutBuffer[0], 0, leftOutBuffer[0] != null ? leftOutBuffer[0].length : 0);

                        break;
                    }
                    resultBuffer[0][resIndex] = (byte) buf[index + i];
                    ++resIndex;
                }

            }
            // Trimmed to the bytes actually written.
            resultBuffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(resultBuffer[0], new byte[resIndex], false, true);
        }

        finally {
            final byte[][] lbuf = new byte[1][];
            system.fpc_initialize_array_dynarr(lbuf, 0);
            lbuf[0] = buf;
            SBUtils.releaseArray(lbuf);

            buf = lbuf[0];
        }
    }

    /**
     * Runs after the version extensions, so a server at version 3 or below gets LF even if a
     * newline extension set something else.
     */
    final void adjustServerNewLineConvention() {
        if ((FSFTPVersion ^ 0x80000000) <= -2147483645) // FSFTPVersion <= 3, compared unsigned
            FNewLineConvention = SBUtils.getByteArrayFromByte((byte) 10);
    }

    /**
     * Clears per-session state before a new handshake. The buffers go back to FSftpBufferSize,
     * pending requests, extension objects and the removal manager are freed, and the open queue
     * and text handles are emptied. The id counter and version choice are reset, running transfers
     * are stopped and the sync fields are set to code 0.
     */
    protected final void reset() {
        FOutBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[FSftpBufferSize], false, true);
        FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FSftpBufferSize], false, true);
        // Each request record is freed before the list is cleared.
        int i = FRequests.getCount() - 1;
        if (i >= 0) {
            int i1 = -1;
            do {
                ++i1;

                Object[] os = new Object[] { (TSBSftpRequestInfo) FRequests.getItem(i1) };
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

        if (FRemovalManager != null) {
            final Object[] os = new Object[] { FRemovalManager };
            SBUtils.freeAndNil(os);
            FRemovalManager = (TElSftpRemovalManager) os[0];
        }

        FOpenRequests.clear();
        FTextHandles.clear();
        FCurrentID = 0;
        FSelectedVersion = 1;
        // FWinSSHDServer, FTitanMFTServer and FModSftpServer are not cleared here; parseVersion
        // reassigns all the flags when it detects the server.
        FOpenSSHServer = false;
        FFSecureServer = false;
        FWSFTPServer5OrHigher = false;
        FSSHDServer = false;
        FChaseHPServer = false;
        FLastReadCount = 0;
        // Unparsed bytes from the old session are dropped.
        FInBufferIndex = 0;
        FDataSpool = new byte[0];

        clearTransfers();

        FLastSyncError = 0;
        FLastSyncComment = "";
        // Made equal to the current FSyncRequest, so a wait begun before reset stops at its next
        // check.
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
     * Returns a copy of the handler. The wait loops call this on each pass, so a handler changed
     * during a wait is used from the next pass on.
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

    /**
     * Takes effect for transfers prepared afterwards.
     */
    public void setAutoAdjustTransferBlock(final boolean value) {
        FAutoAdjustTransferBlock = value;
    }

    public void setDownloadBlockSize(final int value) {
        FDownloadBlockSize = value;
    }

    /**
     * Local side of newline conversion: the source for text uploads and the target for text
     * downloads. An empty value counts as CRLF in convertNewLine.
     */
    public void setLocalNewLineConvention(final byte[] newLocalNewLine) {
        FLocalNewLineConvention = newLocalNewLine;
    }

    /**
     * Copied into the fixed handler object, like every event setter below.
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

    /**
     * Read by prepareRemoval, parseStatus, handleRemovalManagerFinish and removeFilesSync.
     */
    public void setOperationErrorHandling(final TSBOperationErrorHandling value) {
        FOperationErrorHandling = value;
    }

    /**
     * Used both as the pipeline length and as the parallel removal count while auto adjust is off.
     */
    public void setPipelineLength(final int value) {
        FPipelineLength = value;
    }

    /**
     * Changes how read and write statuses and downloaded data are reported, from the next reply
     * on.
     */
    public void setSBB3Compatible(final boolean value) {
        FSBB3Compatible = value;
    }

    public void setUploadBlockSize(final int value) {
        FUploadBlockSize = value;
    }

    /**
     * parseVersion may clear it again for servers at version 3 or below.
     */
    public void setUseUTF8(final boolean value) {
        FUseUTF8 = value;
    }

    public void setUseUTF8OnV3(final boolean value) {
        FUseUTF8OnV3 = value;
    }

    /**
     * Checked by sendFxpInit for the offer and by parseVersion for the reply, so it takes effect
     * on the next open.
     */
    public void setVersions(final short value) {
        FVersions = value;
    }
}
