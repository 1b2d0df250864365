package ObnoRix.SFTPClient;
import ObnoRix.Base.ManualResetEvent;
import ObnoRix.Base.TElClientSocketBinding;
import ObnoRix.Base.TElCustomFileSystemAdapter;
import ObnoRix.Base.TElDNSPublicKeyRecord;
import ObnoRix.Base.TElDNSResourceRecordSet;
import ObnoRix.Base.TElDiskFileSystemAdapter;
import ObnoRix.Base.TElPortKnock;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElSocketSettings;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElTimer;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBProgressEvent;
import ObnoRix.Base.TSBString;
import ObnoRix.SFTPCommon.TElSftpCheckFileReply;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TElSftpFileInfo;
import ObnoRix.SFTPCommon.TElSftpFileOperationEvent;
import ObnoRix.SFTPCommon.TElSftpFileOperationResultEvent;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TElSftpSpaceAvailableReply;
import ObnoRix.SFTPCommon.TElSftpStatVFSReply;
import ObnoRix.SFTPCommon.TSBSftpAbsolutePathEvent;
import ObnoRix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import ObnoRix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import ObnoRix.SFTPCommon.TSBSftpDataEvent;
import ObnoRix.SFTPCommon.TSBSftpDirectoryListingEvent;
import ObnoRix.SFTPCommon.TSBSftpErrorEvent;
import ObnoRix.SFTPCommon.TSBSftpExtendedAttribute;
import ObnoRix.SFTPCommon.TSBSftpFileAttributesEvent;
import ObnoRix.SFTPCommon.TSBSftpFileHashEvent;
import ObnoRix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import ObnoRix.SFTPCommon.TSBSftpMessageLoopEvent;
import ObnoRix.SFTPCommon.TSBSftpNameEvent;
import ObnoRix.SFTPCommon.TSBSftpSecondaryChannelErrorEvent;
import ObnoRix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import ObnoRix.SFTPCommon.TSBSftpStatvfsEvent;
import ObnoRix.SFTPCommon.TSBSftpTransferDirection;
import ObnoRix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import ObnoRix.SSHClient.TElSSHClient;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHTunnelList;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TSSHAuthenticationAttemptEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationStartEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHCloseConnectionEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKexInitReceivedEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;
import ObnoRix.SSHCommon.TSSHReceiveEvent;
import ObnoRix.SSHCommon.TSSHSendEvent;

import org.freepascal.rtl.TObject;
import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.SBUtils;
import ObnoRix.SFTPCommon.TSBSftpFileOperation;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElSSHAuthHandler;
import org.freepascal.rtl.system;
import ObnoRix.Base.TSBCaseConversion;
import ObnoRix.Base.TSBFileCopyMode;
import ObnoRix.Base.TSBFileTransferMode;
import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.TElBuiltinExpressionEvaluator;
import ObnoRix.Base.TElDictionary;
import ObnoRix.Base.TElStringTokenizer;
import java.util.Date;
import ObnoRix.Base.SBCustomFSAdapter;
import ObnoRix.Base.TElVFSEntryInformation;
import ObnoRix.Base.TElVFSEntryInformationList;
import ObnoRix.Base.EElOperationCancelledError;
import ObnoRix.Base.TElVFSFileTimes;
import ObnoRix.Base.TElVFSOutputFileStream;
import ObnoRix.Base.TSBFileShareMode;
import ObnoRix.Base.TSBSeekOrigin;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.TElSftpExtendedProperties;
import ObnoRix.SSHCommon.TElSSHCustomKeyStorage;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.SFTPCommon.TElSftpVendorIDExtension;
import ObnoRix.SFTPCommon.TSBSftpRealpathControl;
import ObnoRix.Base.TElFileOperationEventParams;
import ObnoRix.Base.TSBOperationErrorHandling;
import ObnoRix.SSHClient.TSBSSHCertAuthMode;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import ObnoRix.SSHCommon.TSSHChannelCloseEvent;
import ObnoRix.SSHCommon.TSSHCloseType;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElDNSSettings;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

/**
 * SimpleSFTP Client component: a client component for the Secure File Transfer Protocol with
 * SSH/SSH2 transport (SFTP).
 * Facade over one SSH connection: owns the SSH client, its tunnel list, the SFTP subsystem tunnel,
 * a command tunnel, the SFTP client and the socket, and routes their events through its own
 * handler methods.
 * It wraps the SSH client (FClient) and the SFTP client (FSFTPClient) behind blocking calls. Event
 * handlers copy replies into FOpParams, and FCurOp decides which reply is kept. Every SFTP request
 * goes through the FSR lock one at a time: calls that take FSR hold it for writing until done(),
 * so they do not overlap, and record which operation is in progress before it starts.
 * Each file step raises a before-event (doFileOperation) that can skip it or take it over, and an
 * after-event (doFileOperationResult) with the outcome.
 * FDownloadStream, FCurrDownloadOffset, FTotalDownloadSize and FDownloading hold the state of a
 * running downloadStream call, and FErrorCode holds the result of the last file transfer.
 */
public class TElSimpleSFTPClient extends   TSBBaseObject implements IElSSHAuthHandlerContainer{

    /**
     * Idle limit in milliseconds for internalExecuteCommand: the command loop stops once no
     * channel data has arrived for longer than this, and 0 turns the limit off. The constructor
     * sets 60000.
     */
    protected int FCommandTimeout;
    protected boolean FCopyEmptyDirs;
    /**
     * When true, a local file created for a download is deleted again if the transfer throws
     * before anything was written. That is judged by the stream position read back in a finally
     * block, which must be 0.
     */
    protected boolean FDeleteFailedDownloads;

    /**
     * SOCKS settings are only stored here. open() copies them into FSocket just before connecting,
     * so a change made after open() takes effect on the next connection.
     */
    protected String FSocksServer;
    protected int FSocksVersion;
    
    protected int FSocksAuthentication;
    protected int FSocketTimeout;
    
    /**
     * Web tunnel settings follow the same rule as the SOCKS ones: open() pushes them into FSocket.
     * setUseWebTunneling and setUseSocks switch each other off.
     */
    protected boolean FUseWebTunneling;
    protected String FWebTunnelAddress;
    
    protected int FWebTunnelPort;
    protected String FWebTunnelUserId;
    protected String FWebTunnelPassword;
    protected int FWebTunnelAuthentication;
    
    /**
     * Filled from FSocket after each connect attempt in open(), even a failed one, together with
     * FWebTunnelResponseHeaders.
     */
    protected String FWebTunnelResponseBody;
    protected TElStringList FWebTunnelRequestHeaders;
    protected TElStringList FWebTunnelResponseHeaders;

    /**
     * Total size the progress event reports during a download, or -1 when unknown.
     * handleSftpProgress reads it whenever FDownloading is set.
     */
    protected long  FTotalDownloadSize;
    protected long  FTotalUploadSize;
    /**
     * Offset a download started from. handleSftpProgress adds it to the SFTP client's per-request
     * count, so a resumed download reports positions in the whole file.
     */
    protected long  FCurrDownloadOffset;
    /**
     * Offset in the remote file where the current upload began. It is advanced by each block read
     * from the source stream.
     */
    protected long  FCurrUploadOffset;
    /**
     * Bytes sent so far by the current write() call. Each write() resets it to 0 and adds one
     * block size per writeSync, so progress can include the part of a large buffer already sent.
     */
    protected long  FCurrUploadDelta;
    /**
     * Speed limits are kept here for the getters, and their setters pass them to FSocket at once.
     */
    protected int   FIncomingSpeedLimit;
    protected int   FOutgoingSpeedLimit;

    // Current op
    protected TElSftpOperation FCurOp;
    /**
     * Target object for the reply of the running request: attributes, file info, list, hash or
     * space reply. Request methods set it under FSR, and the handle* methods copy into it only if
     * its runtime type fits, so a stale value of another type is ignored.
     */
    protected Object FOpParams;
    /**
     * Tick count of the last request or socket transfer, truncated to int. doSendKeepAlive and
     * doMessageLoop measure idle time from it with tickDiff, which is why every wrapper stamps it
     * before calling the SFTP client.
     */
    protected int FLastOpTick;
    /**
     * Path from the last absolute-path reply. handleAbsolutePath writes it, and
     * requestAbsolutePath and requestAbsolutePathEx return it.
     */
    protected String FOpStrParams;
    /**
     * Last error code from doError, handleSFTPError or a transfer method. open() and
     * renegotiateCiphers loop only while it is 0. The transfer methods set it to 120837 when they
     * leave a file untouched, and the multi-file methods read it after each item.
     */
    protected int FErrorCode;
    protected byte[] FDataBuf;
    /**
     * Set by handleSftpOpen and cleared by handleSftpClose. open() and
     * tryOpenSFTPConnectionIndirectly pump messages until it turns true or an error code appears.
     */
    protected boolean FOpened;
    /**
     * True once open() has knocked with the opening sequence, so close() knocks again with the
     * closing flag. close() resets it whether or not a knock was made.
     */
    protected boolean FKnockedToOpen;
    /**
     * Loop flag of internalExecuteCommand. The close and error handlers of the command tunnel and
     * of its connection clear it.
     */
    protected boolean FSecChannelActive;
    /**
     * Output of the running remote command, grown by concatenation as data events arrive. With
     * FSecChannelRedirectStdErr set, extended data is appended here instead of to
     * FSecChannelStdErrData.
     */
    protected byte[] FSecChannelStdOutData;
    protected byte[] FSecChannelStdErrData;
    protected int FSecChannelError;
    protected String FSecChannelExitMessage;
    protected int FSecChannelExitStatus;
    protected String FSecChannelExitSignal;
    /**
     * Tick of the last data received on the command channel. internalExecuteCommand compares it
     * with FCommandTimeout and uses it to pick the pause between polls.
     */
    protected int FSecChannelLastActivityMoment;
    protected boolean FSecChannelRedirectStdErr;

    protected TElSSHClient FClient;
    protected TElSSHTunnelList FTunnelList;
    protected TElSubsystemSSHTunnel FTunnel;
    protected TElCommandSSHTunnel FCmdTunnel;
    protected TElSftpClient FSFTPClient;

    protected TElSocket FSocket; // the internal socket, underneath TElSSHClient
    protected TElSocketSettings FSocketSettings;
    /**
     * User setting. open() copies it into FDoUseInternalSocket only when an address is set, and
     * only that copy is read while the connection runs.
     */
    protected boolean FUseInternalSocket;
    protected boolean FUseSocks;
    protected int FSocksPort;
    protected String FSocksUserCode;
    protected String FSocksPassword;

    /**
     * True only while close(Force) runs FClient.close, so doCloseConnection closes the socket with
     * the same force flag. A close started by the server sees false.
     */
    protected boolean FSocketSilentClose;
    protected boolean FSocksResolveAddress;
    protected boolean FSocksUseIPv6;
    
    /**
     * Set by doCiphersNegotiated. renegotiateCiphers clears it and pumps messages until it turns
     * true.
     */
    protected boolean FRenegDone;
    /**
     * Value read from FSocket.getProxyResult after the connect attempt in open(); it is 0 before
     * any attempt.
     */
    protected int FProxyResult;
    protected TSBSftpExtendedAttribute[] FSFTPExt;

    /**
     * Adapter created and owned by this class. It is used whenever FFileSystemAdapter is null and
     * is freed in Destroy.
     */
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    /**
     * Adapter supplied through setFileSystemAdapter. It is not owned: Destroy drops the reference
     * without freeing it.
     */
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    /**
     * Destination of the running download. handleSftpData writes each received block here while
     * FDownloading is true.
     */
    protected TElStream FDownloadStream;
    protected TElPortKnock FPortKnock;

    /**
     * Direction flags read by handleSftpProgress. FUploading wins over FDownloading, and with
     * neither set the SFTP client's own totals pass through.
     */
    protected boolean FDownloading;
    protected boolean FUploading;
    /**
     * Adds 0x40 to the open flags and switches downloads and uploads to text handling. The resume
     * modes are refused while it is set.
     */
    protected boolean FASCIIMode;
    /**
     * Decided in open(): true only when FUseInternalSocket is set and the address is non-empty.
     * doSend, doReceive, dataAvailable and the close handlers read this copy, not
     * FUseInternalSocket.
     */
    protected boolean FDoUseInternalSocket;
    /**
     * Non-null only during extensionCmd; handleSftpExtendedReply writes reply bytes into it.
     */
    protected TElStream FExtendedResponseStream;
    protected TElSharedResource FSR; // shared resources lock
    /**
     * Signaled whenever no keep-alive request is running. doSendKeepAlive resets it around its
     * request, and waitKeepAliveComplete blocks on it.
     */
    protected ManualResetEvent FKeepInProgressEvent;
    /**
     * Keep-alive period in milliseconds, where 0 disables the timer. The timer fires each period,
     * but a request goes out only if no operation ran for at least this long.
     */
    protected long FKeepAlive;
    protected TElTimer FKeepAliveTimer;
    /**
     * Local bind settings for the outgoing connection, which open() copies into FSocket.
     * setSocketBinding assigns into this owned object instead of replacing it.
     */
    protected TElClientSocketBinding FSocketBinding;
    /**
     * With FAdjustFileTimes, a finished transfer copies the source's times to the destination.
     * FPreserveExistingFileTimes instead keeps the times the destination had before it was
     * overwritten, and takes precedence.
     */
    protected boolean FAdjustFileTimes;
    protected boolean FPreserveExistingFileTimes;
    /**
     * When false, the truncate bit 0x10 is removed from the open flags of uploads.
     */
    protected boolean FUseTruncateFlagOnUpload;
    /**
     * When true, a remote size of 0 is treated as unknown, so downloadStream reads until the
     * server returns no more data instead of stopping at 0 bytes.
     */
    protected boolean FTreatZeroSizeAsUndefined;
    /**
     * Server executables that tryOpenSFTPConnectionIndirectly tries in list order when the SFTP
     * subsystem channel cannot be opened.
     */
    protected TElStringList FSFTPServerExecutableLocations;
    /**
     * Every event field starts as an empty holder rather than null. Each event holder is created
     * once here and never replaced. Setters overwrite its contents and getters hand out copies, so
     * the component always reads its handlers from these same objects.
     */
    protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
    protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
    protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
    protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TElSftpFileOperationEvent FOnFileOperation = new TElSftpFileOperationEvent();
    protected TElSftpFileOperationResultEvent FOnFileOperationResult = new TElSftpFileOperationResultEvent();
    protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
    protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
    protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
    protected TNotifyEvent FOnAuthenticationSuccess = new TNotifyEvent();
    protected TSSHBannerEvent FOnBanner = new TSSHBannerEvent();
    protected TSSHCloseConnectionEvent FOnCloseConnection = new TSSHCloseConnectionEvent();
    protected TSSHErrorEvent FOnError = new TSSHErrorEvent();
    protected TSSHKeyValidateEvent FOnKeyValidate = new TSSHKeyValidateEvent();
    protected TSSHReceiveEvent FOnReceive = new TSSHReceiveEvent();
    protected TSSHSendEvent FOnSend = new TSSHSendEvent();
    protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
    protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
    protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
    protected TSSHAuthenticationStartEvent FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
    protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
    protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
    protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();
    protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();
    protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();
    protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
    protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();

    static {
        fpc_init_typed_consts_helper();
    }

    // Wires the SSH client, tunnels, SFTP client and socket together and sets the defaults
    public  TElSimpleSFTPClient(){
        try {
            // The SSH client comes first because every handler binding and the tunnel list below
            // hang off it.
            FClient = new TElSSHClient();
            FClient.setVersions((short)2);
            // Each event binding names a handler of this class as a string together with its exact
            // parameter types. Renaming a handler or changing its signature breaks the binding
            // without any compile error.
            FClient.setOnError((TSSHErrorEvent)new TSSHErrorEvent(this, "doError", new Class[]{TObject.class, int.class}));
            FClient.setOnAuthenticationFailed((TSSHAuthenticationFailedEvent)new TSSHAuthenticationFailedEvent(this, "doAuthenticationFailed", new Class[]{TObject.class, int.class}));
            FClient.setOnAuthenticationSuccess((TNotifyEvent)new TNotifyEvent(this, "doAuthenticationSuccess", new Class[]{TObject.class}));
            // The strings "[Z" and "[B" are the JVM names of boolean[] and byte[], used where an
            // array parameter must be matched.
            FClient.setOnAuthenticationKeyboard((TSSHAuthenticationKeyboardEvent)new TSSHAuthenticationKeyboardEvent(this, "doAuthenticationKeyboard", new Class[]{TObject.class, TElStringList.class, Class.forName("[Z"), TElStringList.class}));
            FClient.setOnAuthenticationStart((TSSHAuthenticationStartEvent)new TSSHAuthenticationStartEvent(this, "doAuthenticationStart", new Class[]{TObject.class, int.class}));
            FClient.setOnAuthenticationAttempt((TSSHAuthenticationAttemptEvent)new TSSHAuthenticationAttemptEvent(this, "doAuthenticationAttempt", new Class[]{TObject.class, int.class, TObject.class}));
            FClient.setOnCloseConnection((TSSHCloseConnectionEvent)new TSSHCloseConnectionEvent(this, "doCloseConnection", new Class[]{TObject.class}));
            FClient.setOnSend((TSSHSendEvent)new TSSHSendEvent(this, "doSend", new Class[]{TObject.class, Class.forName("[B")}));
            FClient.setOnReceive((TSSHReceiveEvent)new TSSHReceiveEvent(this, "doReceive", new Class[]{TObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
            FClient.setOnKeyValidate((TSSHKeyValidateEvent)new TSSHKeyValidateEvent(this, "doKeyValidate", new Class[]{TObject.class, TElSSHKey.class, TSBBoolean.class}));
            FClient.setOnBanner((TSSHBannerEvent)new TSSHBannerEvent(this, "doBanner", new Class[]{TObject.class, Class.forName("[B"), Class.forName("[B")}));
            FClient.setOnPrivateKeyNeeded((TSSHPrivateKeyNeededEvent)new TSSHPrivateKeyNeededEvent(this, "doPrivateKeyNeeded", new Class[]{TObject.class, TElSSHKey.class, TSBBoolean.class}));
            FClient.setOnCiphersNegotiated((TNotifyEvent)new TNotifyEvent(this, "doCiphersNegotiated", new Class[]{TObject.class}));
            FClient.setOnPasswordChangeRequest((TSSHPasswordChangeRequestEvent)new TSSHPasswordChangeRequestEvent(this, "doPasswordChangeRequest", new Class[]{TObject.class, String.class, TSBString.class, TSBBoolean.class}));
            FClient.setOnKexInitReceived((TSSHKexInitReceivedEvent)new TSSHKexInitReceivedEvent(this, "doKexInitReceived", new Class[]{TObject.class, TElStringList.class}));;
            // One tunnel list serves the SSH client, the SFTP subsystem tunnel, the fallback
            // command tunnel and every command run by internalExecuteCommand.
            FTunnelList = new TElSSHTunnelList();
            FClient.setTunnelList(FTunnelList);
            FTunnel = new TElSubsystemSSHTunnel();
            FTunnel.setTunnelList(FTunnelList);
            // The command tunnel is not attached to the list here. tryOpenSFTPConnectionIndirectly
            // attaches it only when the subsystem request fails, and open() detaches it again.
            FCmdTunnel = new TElCommandSSHTunnel();
            FSFTPClient = new TElSftpClient();
            // Synchronous mode makes the *Sync calls return with their result. The message-loop
            // event set below points the SFTP client at handleSftpMessageLoop.
            FSFTPClient.setSynchronousMode(true);
            FSFTPClient.setTunnel(FTunnel);
            // SFTP replies arrive through these handlers. They copy them into FOpParams,
            // FOpStrParams or the download stream according to FCurOp.
            FSFTPClient.setOnDirectoryListing((TSBSftpDirectoryListingEvent)new TSBSftpDirectoryListingEvent(this, "handleDirectoryListing", new Class[]{TObject.class, Class.forName("[LObnoRix.SFTPCommon.TElSftpFileInfo;")}));
            FSFTPClient.setOnOpenConnection((TNotifyEvent)new TNotifyEvent(this, "handleSftpOpen", new Class[]{TObject.class}));
            FSFTPClient.setOnCloseConnection((TNotifyEvent)new TNotifyEvent(this, "handleSftpClose", new Class[]{TObject.class}));
            FSFTPClient.setOnAbsolutePath((TSBSftpAbsolutePathEvent)new TSBSftpAbsolutePathEvent(this, "handleAbsolutePath", new Class[]{TObject.class, String.class}));
            FSFTPClient.setOnError((TSBSftpErrorEvent)new TSBSftpErrorEvent(this, "handleSFTPError", new Class[]{TObject.class, int.class, String.class}));
            FSFTPClient.setOnFileAttributes((TSBSftpFileAttributesEvent)new TSBSftpFileAttributesEvent(this, "handleAttributes", new Class[]{TObject.class, TElSftpFileAttributes.class}));
            FSFTPClient.setOnData((TSBSftpDataEvent)new TSBSftpDataEvent(this, "handleSftpData", new Class[]{TObject.class, Class.forName("[B")}));
            FSFTPClient.setOnProgress((TSBProgressEvent)new TSBProgressEvent(this, "handleSftpProgress", new Class[]{TObject.class, long.class, long.class, TSBBoolean.class}));
            FSFTPClient.setOnExtendedReply((TSBSftpDataEvent)new TSBSftpDataEvent(this, "handleSftpExtendedReply", new Class[]{TObject.class, Class.forName("[B")}));
            FSFTPClient.setOnFileHash((TSBSftpFileHashEvent)new TSBSftpFileHashEvent(this, "handleSftpFileHash", new Class[]{TObject.class, TElSftpCheckFileReply.class, TSBBoolean.class}));
            FSFTPClient.setOnAvailableSpace((TSBSftpAvailableSpaceEvent)new TSBSftpAvailableSpaceEvent(this, "handleSftpAvailableSpace", new Class[]{TObject.class, TElSftpSpaceAvailableReply.class}));
            FSFTPClient.setOnStatVFS((TSBSftpStatvfsEvent)new TSBSftpStatvfsEvent(this, "handleSftpStatVFS", new Class[]{TObject.class, TElSftpStatVFSReply.class}));
            FSFTPClient.setOnName((TSBSftpNameEvent)new TSBSftpNameEvent(this, "handleSftpName", new Class[]{TObject.class, TElSftpFileInfo.class}));
            FSFTPClient.setOnBlockTransferPrepared((TSBSftpBlockTransferPreparedEvent)new TSBSftpBlockTransferPreparedEvent(this, "handleSftpBlockTransferPrepared", new Class[]{TObject.class, long.class, long.class, TSBSftpTransferDirection.class, boolean.class, TSBInteger.class, TSBInteger.class}));
            FSFTPClient.setSBB3Compatible((boolean)false);
            FSFTPClient.setMessageLoop((TSBSftpMessageLoopEvent)new TSBSftpMessageLoopEvent(this, "handleSftpMessageLoop", new Class[]{}));
            TSBSftpMessageLoopEvent localTSBSftpMessageLoopEvent = new TSBSftpMessageLoopEvent();
            localTSBSftpMessageLoopEvent.fpcDeepCopy(FMessageLoop);
            // Internal socket defaults are port 22 and an empty address, which open() rejects
            // while FUseInternalSocket is set.
            FSocket = new TElSocket();
            FSocket.setSocketType(0);
            FSocket.setPort(22);
            FSocket.setAddress((String)"");
            // DNS events of the socket go to handlers that forward them to the user events. The
            // key-validate handler throws when no user handler is set.
            FSocket.setOnDNSKeyNeeded((TSBDNSKeyNeededEvent)new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded", new Class[]{TObject.class, String.class, short.class, byte.class, Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class}));
            FSocket.setOnDNSKeyValidate((TSBDNSKeyValidateEvent)new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate", new Class[]{TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
            FSocket.setOnDNSResolve((TSBDNSResolveEvent)new TSBDNSResolveEvent(this, "handleDNSResolve", new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));;
            FSocketSettings = new TElSocketSettings(FSocket);;
            // Defaults for the proxy options; they reach FSocket only when open() runs.
            FUseInternalSocket = (boolean)true;
            FUseSocks = (boolean)false;
            FSocksPort = (int)1080;
            FSocksUserCode = (String)"";
            FSocksPassword = (String)"";
            FSocksVersion = (int)1;
            FWebTunnelPort = (int)3128;
            FProxyResult = (int)0;
            // 60000 ms serves both as the connect timeout and as the idle limit checked by
            // doMessageLoop.
            FSocketTimeout = (int)60000;
            FWebTunnelResponseBody = (String)"";
            FDefaultFSAdapter = new TElDiskFileSystemAdapter();;
            setAuthenticationTypes((int) 0x16);
            FDownloading = (boolean)false;
            FUploading = (boolean)false;
            FASCIIMode = (boolean)false;
            FExtendedResponseStream = (TElStream) null;
            // The lock every request takes. setThreadSafe toggles its enabled state.
            FSR = new TElSharedResource();;
            // The event starts signaled, so waitKeepAliveComplete returns at once until a
            // keep-alive request is actually running.
            FKeepInProgressEvent = (ManualResetEvent) new ManualResetEvent(false);
            FKeepInProgressEvent.set();
            FKeepAlive = (long)0;
            // The keep-alive timer stays disabled with interval 0 until setKeepAlivePeriod gives
            // it a positive period.
            FKeepAliveTimer = new TElTimer();
            FKeepAliveTimer.setRecreateThreads((boolean)true);
            FKeepAliveTimer.setEnabled((boolean)false);
            FKeepAliveTimer.setInterval((int)0);
            FKeepAliveTimer.setOnTimer((TNotifyEvent)new TNotifyEvent(this, "doSendKeepAlive", new Class[]{TObject.class}));;
            FSocketBinding = new TElClientSocketBinding();;
            FAdjustFileTimes = (boolean)false;
            FPreserveExistingFileTimes = (boolean)false;
            FUseTruncateFlagOnUpload = (boolean)true;
            FTreatZeroSizeAsUndefined = (boolean)true;
            FWebTunnelRequestHeaders = new TElStringList();
            FWebTunnelResponseHeaders = new TElStringList();
            FSFTPServerExecutableLocations = new TElStringList();
            // Fallback paths for the server executable, tried in this order by
            // tryOpenSFTPConnectionIndirectly. The list is exposed for editing through
            // getSFTPServerExecutableLocations.
            FSFTPServerExecutableLocations.add("/usr/lib/openssh/sftp-server");
            FSFTPServerExecutableLocations.add("/usr/lib/sftp-server");
            FSFTPServerExecutableLocations.add("/usr/libexec/sftp-server");
            FCommandTimeout = (int)60000;
            FCopyEmptyDirs = (boolean)false;
            FDeleteFailedDownloads = (boolean)false;
        } catch (Throwable exception) {
            // Reflection lookups such as Class.forName throw checked exceptions, and rethrow$
            // passes them on without declaring them.
            throw rethrow$(exception);
        }
    }

    /**
     * Frees the owned parts. The keep-alive timer is stopped and any running keep-alive is awaited
     * first, so no request runs against objects that are being freed.
     */
    @Override
    public void Destroy()
    {
        if (FKeepAliveTimer.getEnabled())
        {
            FKeepAliveTimer.setEnabled(false);
            waitKeepAliveComplete();
        }
        // freeAndNil takes a one-element array so it can free the object and clear the slot. The
        // field is then read back, which leaves it null. The same pattern repeats for each owned
        // object.
        Object[] TempObjectArray = new Object[1];
        TempObjectArray[0] = FKeepInProgressEvent;
        SBUtils.freeAndNil(TempObjectArray);
        FKeepInProgressEvent = (ManualResetEvent) TempObjectArray[0];
        Object[] TempObjectArray1 = new Object[1];
        TempObjectArray1[0] = FWebTunnelRequestHeaders;
        SBUtils.freeAndNil(TempObjectArray1);
        FWebTunnelRequestHeaders = (TElStringList) TempObjectArray1[0];
        Object[] TempObjectArray2 = new Object[1];
        TempObjectArray2[0] = FWebTunnelResponseHeaders;
        SBUtils.freeAndNil(TempObjectArray2);
        FWebTunnelResponseHeaders = (TElStringList) TempObjectArray2[0];
        Object[] TempObjectArray3 = new Object[1];
        TempObjectArray3[0] = FKeepAliveTimer;
        SBUtils.freeAndNil(TempObjectArray3);
        FKeepAliveTimer = (TElTimer) TempObjectArray3[0];
        Object[] TempObjectArray4 = new Object[1];
        TempObjectArray4[0] = FClient;
        SBUtils.freeAndNil(TempObjectArray4);
        FClient = (TElSSHClient) TempObjectArray4[0];
        Object[] TempObjectArray5 = new Object[1];
        TempObjectArray5[0] = FTunnelList;
        SBUtils.freeAndNil(TempObjectArray5);
        FTunnelList = (TElSSHTunnelList) TempObjectArray5[0];
        Object[] TempObjectArray6 = new Object[1];
        TempObjectArray6[0] = FTunnel;
        SBUtils.freeAndNil(TempObjectArray6);
        FTunnel = (TElSubsystemSSHTunnel) TempObjectArray6[0];
        Object[] TempObjectArray7 = new Object[1];
        TempObjectArray7[0] = FCmdTunnel;
        SBUtils.freeAndNil(TempObjectArray7);
        FCmdTunnel = (TElCommandSSHTunnel) TempObjectArray7[0];
        Object[] TempObjectArray8 = new Object[1];
        TempObjectArray8[0] = FSFTPClient;
        SBUtils.freeAndNil(TempObjectArray8);
        FSFTPClient = (TElSftpClient) TempObjectArray8[0];
        Object[] TempObjectArray9 = new Object[1];
        TempObjectArray9[0] = FSR;
        SBUtils.freeAndNil(TempObjectArray9);
        FSR = (TElSharedResource) TempObjectArray9[0];
        Object[] TempObjectArray10 = new Object[1];
        TempObjectArray10[0] = FDefaultFSAdapter;
        SBUtils.freeAndNil(TempObjectArray10);
        FDefaultFSAdapter = (TElCustomFileSystemAdapter) TempObjectArray10[0];
        // The user-supplied adapter is only dropped, never freed, since it is not created here.
        Object[] TempObjectArray11 = new Object[1];
        TempObjectArray11[0] = FFileSystemAdapter;
        TempObjectArray11[0] = null;
        FFileSystemAdapter = (TElCustomFileSystemAdapter) TempObjectArray11[0];
        Object[] TempObjectArray12 = new Object[1];
        TempObjectArray12[0] = FSFTPServerExecutableLocations;
        SBUtils.freeAndNil(TempObjectArray12);
        FSFTPServerExecutableLocations = (TElStringList) TempObjectArray12[0];
        Object[] TempObjectArray13 = new Object[1];
        TempObjectArray13[0] = FSocket;
        SBUtils.freeAndNil(TempObjectArray13);
        FSocket = (TElSocket) TempObjectArray13[0];
        Object[] TempObjectArray14 = new Object[1];
        TempObjectArray14[0] = FSocketBinding;
        SBUtils.freeAndNil(TempObjectArray14);
        FSocketBinding = (TElClientSocketBinding) TempObjectArray14[0];
        Object[] TempObjectArray15 = new Object[1];
        TempObjectArray15[0] = FSocketSettings;
        SBUtils.freeAndNil(TempObjectArray15);
        FSocketSettings = (TElSocketSettings) TempObjectArray15[0];
        super.Destroy();
    }

    /**
     * Stores the period and reprograms the timer. The interval gets the value cast to int, and the
     * timer runs only for positive values. Example: 30000 starts a 30-second timer; 0 stops it.
     */
    protected final void setKeepAliveTimeOut(long Value)
    {
        FKeepAlive = Value;
        FKeepAliveTimer.setInterval((int) Value);
        FKeepAliveTimer.setEnabled(Value > 0);
    }

    /**
     * Timer callback. It sends a keep-alive only when the connection is active, has been idle for
     * at least FKeepAlive ms since FLastOpTick, and no other keep-alive holds the event;
     * waitOne(1) waits at most 1 ms for that.
     */
    protected final void doSendKeepAlive(TObject Sender)
        throws InterruptedException
    {
        try
        {
            if ((null != FKeepInProgressEvent) && (getActive()))
            {
                // tickDiff is masked to an unsigned value before it is compared with the long
                // period. Example: with FKeepAlive 30000 and the last operation 31000 ms ago,
                // 31000 ≥ 30000, so a request goes out; after 20000 ms nothing is sent.
                if (((SBUtils.tickDiff(FLastOpTick, (int) SBUtils.getTickCount()) & 0xFFFFFFFFL) >= FKeepAlive) && FKeepInProgressEvent.waitOne(1))
                {
                    // Resetting the event marks a keep-alive as running. Until the finally block
                    // sets it again, close() and Destroy() wait for it and a second timer tick
                    // skips its turn.
                    FKeepInProgressEvent.reset();
                    try
                    {
                        // Resolving "." is a real round trip. It takes FSR like any request, so it
                        // waits behind a user operation, and it stamps FLastOpTick, which restarts
                        // the idle count.
                        requestAbsolutePath(".");
                    }
                    finally
                    {
                        FKeepInProgressEvent.set();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Errors that the default handler does not ask to rethrow are dropped here.
            if (SBUtils.defaultExceptionHandler(e))
            {
                throw e;
            }
        }
    }

    /**
     * Thread safety is the enabled state of FSR; the getter and the setter only mirror it.
     */
    protected final boolean fGetThreadSafe()
    {
        return FSR.getEnabled();
    }

    protected final void fSetThreadSafe(boolean Value)
    {
        FSR.setEnabled(Value);
    }

    /**
     * Auth handlers belong to the SSH client; this class only forwards additions to it.
     */
    @Override
    public final void addAuthHandler(TElSSHAuthHandler AuthHandler)
    {
        ((IElSSHAuthHandlerContainer) FClient).addAuthHandler(AuthHandler);
    }

    /**
     * Forcibly closes the internal socket when its state is 4 or above. With an external transport
     * the call does nothing.
     */
    public final void interrupt()
    {
        if ((getUseInternalSocket()) && (this.FSocket.getState() >= 4))
        {
            this.FSocket.close(true);
        }
    }

    /**
     * Shutdown order: first the SSH connection, with FSocketSilentClose carrying Force to
     * doCloseConnection; then the keep-alive timer; then the internal socket if it is still in
     * state 4 or above; then the closing port knock; last a wait for any running keep-alive. Each
     * of the first two steps swallows the errors that the default handler lets pass, so the later
     * steps still run.
     */
    public final void close(boolean Force)
    {
        try
        {
            if (this.FClient.getActive())
            {
                this.FSocketSilentClose = Force;
                try
                {
                    this.FClient.close(Force);
                }
                finally
                {
                    this.FSocketSilentClose = false;
                }
            }
        }
        catch (Exception e)
        {
            if (SBUtils.defaultExceptionHandler(e))
            {
                throw e;
            }
        }
        try
        {
            if (this.FKeepAliveTimer.getEnabled())
            {
                this.FKeepAliveTimer.setEnabled(false);
            }
        }
        catch (Exception e)
        {
            if (SBUtils.defaultExceptionHandler(e))
            {
                throw e;
            }
        }
        if ((getUseInternalSocket()) && (this.FSocket.getState() >= 4))
        {
            this.FSocket.close(Force);
        }
        if (FKnockedToOpen && FPortKnock != null)
        {
            // The same knocker is called with its second argument true, sending the closing
            // sequence to the address knocked at open().
            FPortKnock.knock(FSocket.getAddress(),true);
        }
        this.FKnockedToOpen = false;
        // Waiting last means close() returns only after a keep-alive that started before the timer
        // was stopped has ended.
        this.waitKeepAliveComplete();
    }

    /**
     * Releases a handle from openFile, openDirectory or createFile. The transfer methods call it
     * only while the connection can still carry a request.
     */
    public final void closeHandle(byte[] Handle)
    {
        this.FSR.waitToWrite();
        try
        {
            // Stamping FLastOpTick before each request postpones the next keep-alive and restarts
            // the socket idle timer.
            this.FLastOpTick = (int) SBUtils.getTickCount();
            this.FSFTPClient.closeHandleSync(Handle);
        }
        finally
        {
            this.FSR.done();
        }
    }

    /**
     * Returns the handle the server assigns to the new file; the caller must give it back through
     * closeHandle.
     */
    public final byte[] createFile(String FileName)
    {
        this.FSR.waitToWrite();
        try
        {
            this.FLastOpTick = (int) SBUtils.getTickCount();
            return this.FSFTPClient.createFileSync(FileName);
        }
        finally
        {
            this.FSR.done();
        }
    }

    public final void createSymLink(String LinkFilename, String TargetFileName)
    {
        this.FSR.waitToWrite();
        try
        {
            this.FLastOpTick = (int) SBUtils.getTickCount();
            this.FSFTPClient.createSymLinkSync(LinkFilename, TargetFileName);
        }
        finally
        {
            this.FSR.done();
        }
    }

    public final void createHardLink(String NewFileName, String TargetFileName)
    {
        this.FSR.waitToWrite();
        try
        {
            this.FLastOpTick = (int) SBUtils.getTickCount();
            this.FSFTPClient.createHardLinkSync(NewFileName, TargetFileName);
        }
        finally
        {
            this.FSR.done();
        }
    }

    /**
     * One poll of the transport. With an external transport the SSH client is told data may be
     * available and pulls it through doReceive and the OnReceive event. With the internal socket
     * it first waits for readable data for up to 200 ms, or passes -1 when the socket timeout is
     * 0, so doMessageLoop can check its timeout between polls.
     */
    protected final void dataAvailable()
    {
        if (!this.FDoUseInternalSocket)
        {
            this.FClient.dataAvailable();
        }
        else
        {
            int dw = getSocketTimeout() != 0 ? 200 : -1;
            if (this.FSocket.canReceive(dw))
            {
                this.FClient.dataAvailable();
            }
        }
    }

    /**
     * The do* forwarders replace the SSH client as sender with this object, and do nothing when no
     * user handler is set.
     */
    protected final void doAuthenticationFailed(TObject Sender, int AuthenticationType)
    {
        if (this.FOnAuthenticationFailed.method.code != null)
        {
            this.FOnAuthenticationFailed.invoke(this, AuthenticationType);
        }
    }

    protected final void doAuthenticationKeyboard(TObject Sender, TElStringList Prompts, boolean[] Echo, TElStringList Responses)
    {
        // The echo flags are copied, so the user handler works on its own array and changes it
        // makes are not seen by the SSH client.
        boolean[] _Echo = new boolean[Echo != null ? Echo.length : 0];
        system.fpc_copy_shallow_array(Echo, _Echo, -1, -1);
        if (this.FOnAuthenticationKeyboard.method.code != null)
        {
            this.FOnAuthenticationKeyboard.invoke(this, Prompts, _Echo, Responses);
        }
    }

    protected final void doBanner(TObject Sender, byte[] Text, byte[] Lang)
    {
        if (this.FOnBanner.method.code != null)
        {
            this.FOnBanner.invoke(this, Text, Lang);
        }
    }

    protected final void doAuthenticationSuccess(TObject Sender)
    {
        if (this.FOnAuthenticationSuccess.method.code != null)
        {
            this.FOnAuthenticationSuccess.invoke(this);
        }
    }

    protected final void doAuthenticationStart(TObject Sender, int AuthenticationType)
    {
        if (this.FOnAuthenticationStart.method.code != null)
        {
            this.FOnAuthenticationStart.invoke(this, AuthenticationType);
        }
    }

    protected final void doAuthenticationAttempt(TObject Sender, int AuthenticationType, TObject Data)
    {
        if (this.FOnAuthenticationAttempt.method.code != null)
        {
            this.FOnAuthenticationAttempt.invoke(this, AuthenticationType, Data);
        }
    }

    /**
     * Used on send failures. It closes the SSH client and, for the internal socket, closes the
     * socket forcibly when its state is 4 or 6. Errors from the socket close are swallowed unless
     * the default handler asks otherwise.
     */
    protected final void doClose(boolean Force)
    {
        this.FClient.close(Force);
        if (this.FDoUseInternalSocket)
        {
            try
            {
                int st = this.FSocket.getState();
                if (st == 4 || st == 6)
                {
                    this.FSocket.close(true);
                }
            }
            catch (Exception e)
            {
                if (SBUtils.defaultExceptionHandler(e))
                {
                    throw e;
                }
            }
        }
    }

    /**
     * Called by the SSH client when the connection ends. The internal socket is closed with
     * FSocketSilentClose, which is true only inside close(Force).
     */
    protected final void doCloseConnection(TObject Sender)
    {
        if (this.FDoUseInternalSocket)
        {
            try
            {
                this.FSocket.close(this.FSocketSilentClose);
            }
            catch (Exception e)
            {
                if (SBUtils.defaultExceptionHandler(e))
                {
                    throw e;
                }
            }
        }
        if (this.FOnCloseConnection.method.code != null)
        {
            this.FOnCloseConnection.invoke(this);
        }
    }

    /**
     * Recording the code first lets the loops in open(), renegotiateCiphers and
     * tryOpenSFTPConnectionIndirectly stop at their next check. The internal socket is then closed
     * forcibly before the user event fires.
     */
    protected final void doError(TObject Sender, int ErrorCode)
    {
        this.FErrorCode = ErrorCode;
        if (this.FDoUseInternalSocket)
        {
            try
            {
                this.FSocket.close(true);
            }
            catch (Exception e)
            {
                if (SBUtils.defaultExceptionHandler(e))
                {
                    throw e;
                }
            }
        }
        if (this.FOnError.method.code != null)
        {
            this.FOnError.invoke(this, ErrorCode);
        }
    }

    /**
     * Server key check. With a user handler, its answer is used. Without one, a missing
     * trusted-key storage makes the connection fail with an exception, and with trusted keys set
     * this handler answers false.
     */
    protected final void doKeyValidate(TObject Sender, TElSSHKey ServerKey, TSBBoolean Validate)
    {
        if (this.FOnKeyValidate.method.code == null)
        {
            if (getTrustedKeys() == null)
            {
                throw new EElSimpleSFTPClientError("Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.");
            }
            else
            {
                TSBBoolean.assign(false).fpcDeepCopy(Validate);
            }

        }
        else
        {
            this.FOnKeyValidate.invoke(this, ServerKey, Validate);
        }
    }

    /**
     * One message-loop turn. It polls the transport, fails with a socket error once the internal
     * socket has been idle longer than the socket timeout, and then lets the user MessageLoop
     * event decide whether to continue. Callers turn a false result into a "closed by user" error.
     */
    protected final boolean doMessageLoop()
    {
        boolean __result;
        boolean MsgLoopResult = intMessageLoop();
        // unsigned comparison of the socket timeout against the elapsed ticks
        if ((MsgLoopResult) && (this.FDoUseInternalSocket) && (this.getSocketTimeout() > 0) && ((this.getSocketTimeout() ^ -2147483648) < (SBUtils.tickDiff(FLastOpTick, (int) SBUtils.getTickCount()) ^ -2147483648)))
        {
            // Example: with a timeout of 60000 and 60500 ms since FLastOpTick, the timeout error
            // is raised; at 59000 ms the loop continues. The check applies only to the internal
            // socket and to a timeout above 0.
            throw new EElSocketError(10060, "Connection timeout");
        }
        // Without a user MessageLoop handler the loop continues. intMessageLoop always returns
        // true, so only the user handler can stop the loop this way.
        if ((MsgLoopResult) && (this.FMessageLoop.method.code != null))
        {
            __result =this.FMessageLoop.invoke();
        }
        else
        {
            __result = MsgLoopResult;
        }
        return __result;
    }

    /**
     * Feeds the SSH client. With an external transport, the user OnReceive handler fills Buffer
     * and MSRead, or 0 bytes are reported when none is set. With the internal socket, bytes come
     * from FSocket and FLastOpTick is stamped before and after the receive.
     */
    protected final void doReceive(TObject Sender, byte[] Buffer, int Length, TSBInteger MSRead)
    {
        if (!this.FDoUseInternalSocket)
        {
            if (this.FOnReceive.method.code == null)
            {
                TSBInteger.assign(0).fpcDeepCopy(MSRead);
            }
            else
            {
                this.FOnReceive.invoke(this, Buffer, Length, MSRead);
            }

        }
        else
        {
            this.FLastOpTick = (int) SBUtils.getTickCount();
            int r = this.FSocket.receive(Buffer, Length, MSRead);
            // Any non-zero result, or a read of 0 bytes with result 0, is treated as a lost
            // connection. The exception is result 10035, which reports 0 bytes and lets the loop
            // poll again.
            if (r != 0 || TSBInteger.equal(MSRead, 0))
            {
                if (r != 10035)
                {
                    throw new EElSimpleSFTPClientError(this.FSocket.LastNetError, "Connection lost due to error %d", this.FSocket.LastNetError);
                }
                else
                {
                    TSBInteger.assign(0).fpcDeepCopy(MSRead);
                }

            }
            this.FLastOpTick = (int) SBUtils.getTickCount();
        }
    }

    /**
     * Writes SSH output. An external transport hands the buffer to the user OnSend handler. With
     * the internal socket it loops until all Count bytes are sent, sending from offset Count -
     * Num, and stamps FLastOpTick after each accepted send.
     */
    protected final void doSend(TObject Sender, byte[] Buffer)
    {
        if (!this.FDoUseInternalSocket)
        {
            if (this.FOnSend.method.code != null)
            {
                this.FOnSend.invoke(this, Buffer);
            }

        }
        else
        {
            int Count;
            if (Buffer != null)
            {
                Count = Buffer.length;
            }
            else
            {
                Count = 0;
            }
            int Num;
            this.FLastOpTick = (int) SBUtils.getTickCount();
            Num = Count;
            int Status;
            int TotalSent;
            TotalSent = 0;
            while (Num > 0)
            {
                try
                {
                    // A socket state other than 4 counts as a lost connection, and the session is
                    // closed before the error is raised.
                    if (this.FSocket.getState() != 4)
                    {
                        this.doClose(true);
                        throw new EElSimpleSFTPClientError(96258, 96273, "Connection lost due to error %d", 96273);
                    }
                    else
                    {
                        int[] sm = new int[1];
                        sm[0] = TotalSent;
                        Status = this.FSocket.send(Buffer, Count - Num, Num, sm);
                        TotalSent = sm[0];
                    }

                    // Statuses 0, 10035, 10056 and 10036 keep the loop going. Any other status
                    // ends the send with an error carrying that status.
                    if (!((Status == 0) || (Status == 10035) || (Status == 10056) || (Status == 10036)))
                    {
                        throw new EElSimpleSFTPClientError(Status, "Connection lost due to error %d", Status);
                    }
                    else
                    {

                        Num -= TotalSent;
                        this.FLastOpTick = (int) SBUtils.getTickCount();
                    }

                }
                catch (EElSocketError E)
                {
                    // Socket errors also close the session before they are rethrown, so the
                    // session is not left open after a failed write.
                    this.doClose(true);
                    throw E;
                }

            }
        }
    }

    /**
     * With no user handler, the client is told to go ahead (Result true).
     */
    protected final void doPrivateKeyNeeded(TObject Sender, TElSSHKey ServerKey, TSBBoolean Result)
    {
        if (this.FOnPrivateKeyNeeded.method.code == null)
        {
            TSBBoolean.assign(true).fpcDeepCopy(Result);
        }
        else
        {
            this.FOnPrivateKeyNeeded.invoke(this, ServerKey, Result);
        }
    }

    protected final void doPasswordChangeRequest(TObject Sender, String Prompt, TSBString NewPassword, TSBBoolean Result)
    {
        if (this.FOnPasswordChangeRequest.method.code != null)
        {
            this.FOnPasswordChangeRequest.invoke(this, Prompt, NewPassword, Result);
        }
    }

    protected final void doKexInitReceived(TObject Sender, TElStringList Algorithms)
    {
        if (this.FOnKexInitReceived.method.code != null)
        {
            this.FOnKexInitReceived.invoke(this, Algorithms);
        }
    }

    /**
     * Returns whether the opening code should try the next fallback; with no handler it returns
     * true. With a handler, ValidateResult starts false and the handler sets it true to stop
     * further attempts, which this method returns as false.
     */
    protected final boolean doTunnelOpenFailed(TElCustomSSHTunnel Tunnel)
    {
        boolean __result;
        TSBBoolean ValidateResult = new TSBBoolean();
        if (this.FOnTunnelOpenFailed.method.code == null)
        {
            __result = true;
        }
        else
        {
            TSBBoolean.assign(false).fpcDeepCopy(ValidateResult);
            this.FOnTunnelOpenFailed.invoke(this, Tunnel, ValidateResult);
            __result = TSBBoolean.not(ValidateResult);
        }
        return __result;
    }

    /**
     * Makes a remote directory with the before and after events around it. The before-event's Skip
     * lands in Cancel and its Cancel lands in PerformDefault, so callers read Cancel as "skip this
     * directory" and PerformDefault as "stop". If either is set, nothing is created and no result
     * event fires.
     */
    protected final void conditionallyCreateRemoteDirectory(String DirName, TSBBoolean Cancel, TSBBoolean PerformDefault)
    {
        int ErrorCode;
        String ErrorMessage;
        boolean Result;
        TSBBoolean.assign(false).fpcDeepCopy(Cancel);
        TSBBoolean.assign(false).fpcDeepCopy(PerformDefault);
        this.doFileOperation(TSBSftpFileOperation.sfoMakeDir,  DirName, "", Cancel, PerformDefault);
        if (!TSBBoolean.or(PerformDefault, Cancel))
        {
            Result = true;
            // -1 remains the code for errors that are not EObnoRixError.
            ErrorCode = -1;
            ErrorMessage = "";
            try
            {
                // createDirectoryPath also makes missing parents, so a deep path succeeds in one
                // call.
                createDirectoryPath(DirName);
            }
            catch (Exception e)
            {
                // Error handling ordinal 1, or a default handler that asks for it, propagates the
                // error. Otherwise the error is reported through the result event, which may set
                // PerformDefault to stop the caller.
                if (this.getOperationErrorHandling().fpcOrdinal() == 1 || SBUtils.defaultExceptionHandler(e))
                {
                    throw e;
                }
                else
                {
                    Result = false;
                    ErrorMessage = e.getMessage();
                    if (e instanceof EObnoRixError)
                    {
                        ErrorCode = ((EObnoRixError) e).getErrorCode();
                    }
                }
            }

            if (Result == false)
            {
                this.doFileOperationResult(TSBSftpFileOperation.sfoMakeDir,  DirName, "", ErrorCode, ErrorMessage, PerformDefault);
            }
            else
            {
                this.doFileOperationResult(TSBSftpFileOperation.sfoMakeDir,  DirName, "", 0, "", PerformDefault);
            }

        }
    }

	/**
	 * Deletes a remote source after it was downloaded. Despite its name, localFileName goes to
	 * removeFile, so it is a remote path. skip and handled receive the before-event's Skip and
	 * Cancel, and either one ends the method with no delete and no result event.
	 */
	protected final void postTransferDeleteRemoteFile(java.lang.String localFileName,
		boolean[] errorRaised, boolean[] anyFileTransfered, int[] lastError, java.lang.String[] lastErrorMsg, TSBBoolean skip,
            TSBBoolean handled) {
		java.lang.String localName = "";

		doFileOperation(TSBSftpFileOperation.sfoDeleteFile, localFileName, localName, skip, handled);
		if (TSBBoolean.assign(handled) || !TSBBoolean.not(skip))
			return;

		// anyFileTransfered[0] serves here as the failure flag of the delete: false before the
		// attempt and true if it failed. It selects the result event below.
		anyFileTransfered[0] = false;
		try {
			removeFile(localFileName);
		} catch (java.lang.Exception e) {
			// ordinal 1 of the error handling mode stops the whole operation
			if (getOperationErrorHandling().fpcOrdinal() == 1 || SBUtils.defaultExceptionHandler(e))
				throw e;

			// The failure is recorded in the caller's arrays so the multi-file method can raise it
			// at the end; errorRaised stays true once set.
			anyFileTransfered[0] = true;
			errorRaised[0] = true;
			lastErrorMsg[0] = e.getMessage();
			if (e instanceof EObnoRixError)
				lastError[0] = ((EObnoRixError) e).getErrorCode();
		}

		// Cleared so that only the result handler can ask to stop the whole operation.
		TSBBoolean.assign(false).fpcDeepCopy(handled);
		if (!anyFileTransfered[0])
			doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, localFileName, localName, 0, "", handled);
		else
			doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, localFileName, localName, lastError[0], lastErrorMsg[0], handled);
		TSBBoolean.assign(handled);
	}

	/**
	 * Creates a local directory through the adapter, with the before and after events. skip gets
	 * the handler's Skip and handled gets its Cancel; either one returns at once with no result
	 * event. Errors are reported through the result event unless the error handling ordinal is 1
	 * or the default handler rethrows.
	 */
	protected final void conditionallyCreateLocalDirectory(java.lang.String targetDirectory,
		TElCustomFileSystemAdapter adapter, TSBBoolean skip, TSBBoolean handled) {
		
		boolean anyFileTransfered = false;

		TSBBoolean.assign(false).fpcDeepCopy(skip);
		TSBBoolean.assign(false).fpcDeepCopy(handled);

		doFileOperation(TSBSftpFileOperation.sfoMakeDir, "", targetDirectory, skip, handled);
		if (TSBBoolean.or(handled, skip))
			return;
		// Stays -1 when the failure is not an EObnoRixError.
		int lastError = -1;
		java.lang.String lastErrorMsg = "";
		try {
			adapter.directoryMake(targetDirectory);
			anyFileTransfered = true;
		} catch (java.lang.Exception e) {
			// ordinal 1 of the error handling mode stops the whole operation
			if (getOperationErrorHandling().fpcOrdinal() == 1 || SBUtils.defaultExceptionHandler(e)) {
				
				throw e;
				}
			lastErrorMsg = e.getMessage();
			if (e instanceof EObnoRixError)
				lastError = ((EObnoRixError) e).getErrorCode();
		}

		if (!anyFileTransfered)
			doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, "", targetDirectory, lastError, lastErrorMsg, handled);
		else
			doFileOperationResult(TSBSftpFileOperation.sfoMakeDir, "", targetDirectory, 0, "", handled);
	}

	public final void downloadFiles(java.lang.String sourceMask, java.lang.String destinationMask,
		java.lang.String destinationRoot, TSBFileTransferMode fileTransferMode, boolean resume,
		TSBCaseConversion targetCaseConversion, boolean handleSubdirectories) {
		downloadFiles(sourceMask, destinationMask, destinationRoot, fileTransferMode, TSBFileCopyMode.fcmCopy, resume,
			targetCaseConversion, handleSubdirectories);
	}

	public final void downloadFiles(java.lang.String sourceMask, java.lang.String destinationMask,
		java.lang.String destinationRoot, TSBFileTransferMode fileTransferMode, boolean resume,
		TSBCaseConversion targetCaseConversion, boolean handleSubdirectories, boolean move) {
		TSBFileCopyMode mode = TSBFileCopyMode.fcmCopy;

		downloadFiles(sourceMask, destinationMask, destinationRoot, fileTransferMode,
			move ? TSBFileCopyMode.fcmCopyAndDeleteOnCompletion : TSBFileCopyMode.fcmCopy, resume, targetCaseConversion,
			handleSubdirectories);
	}

	/**
	 * Public entry for the multi-file download. The internal cancellation exception, raised when a
	 * before- or after-handler sets Cancel, ends the call quietly; every other exception
	 * propagates.
	 */
	public final void downloadFiles(java.lang.String sourceDirectory, java.lang.String targetDirectory,
		java.lang.String targetDiskDirectory, TSBFileTransferMode fileTransferMode, TSBFileCopyMode copyMode,
		boolean resume, TSBCaseConversion targetCaseConversion, boolean handleSubdirectories) {
		try {
			recursiveDownloadFiles(sourceDirectory, targetDirectory, targetDiskDirectory, fileTransferMode, copyMode,
				resume, targetCaseConversion, handleSubdirectories);
		} catch (EElInternalMultipleFileOperationCancellationException e) {
			// a cancelled multi-file operation ends the download silently
		} catch (java.lang.Exception e) {
			throw e;
		}
	}

	/**
	 * Downloads the matching files of one remote directory into localPath and, if recursive is
	 * set, each subdirectory into a matching local one. Names are matched by mask or by
	 * expression. Each file gets a before-event, a transfer, a result event and, depending on the
	 * copy mode, a delete of the remote source. The last error is raised after the loop unless the
	 * error handling ordinal is 2.
	 */
	protected final void recursiveDownloadFiles(String remotePath, String mask, String localPath, TSBFileTransferMode transferMode, TSBFileCopyMode fileCopyMode, boolean matchCase, TSBCaseConversion casing, boolean recursive)
	{
		try
		{
			String currentRemotePath = remotePath;
			TSBBoolean caught2 = new TSBBoolean();
			TSBBoolean abort2 = new TSBBoolean();
			TSBBoolean.assign(false).fpcDeepCopy(caught2);
			TSBBoolean.assign(false).fpcDeepCopy(abort2);
			
			byte[] hDirectory = SBUtils.emptyArray();

			TElCustomFileSystemAdapter fileAdapter = currentFSAdapter();
			
			// An empty remote path means there is nothing to list, so the call returns before any
			// event.
			if ((remotePath == null ? 0 : remotePath.length()) == 0)
			{
				return;
			}
			
			String exprPattern;
			String regexPattern = "";
			
			TElStringTokenizer masksTokenizer;
			TElStringList maskList;
			TElBuiltinExpressionEvaluator exprEvaluator;
			
			if (SBStrUtils.stringStartsWith(mask, "expr:", true))
			{
				// stringSubstring is 1-based here: the text after the 5-character prefix starts at
				// 6 and is the length minus 5 characters long. Example: "expr:FileSize>0" has 15
				// characters and gives substring(6, 10) = "FileSize>0".
				exprPattern = SBStrUtils.stringSubstring(mask, 6, ((mask == null) ? 0 : mask.length()) - 5);
				
				exprEvaluator = new TElBuiltinExpressionEvaluator();
				exprEvaluator.setExpression(exprPattern);
				maskList = null;
				masksTokenizer = null;
			}
			else if (SBStrUtils.stringStartsWith(mask, "regex:", true))
			{
				throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
			}
			else
			{
				// Plain masks are split at "|", and a name is wanted if it matches any of them.
				// Example: "*.txt|*.log" takes a.txt and b.log but not c.bin.
				masksTokenizer = new TElStringTokenizer();
				masksTokenizer.setDelimiters("|");
				masksTokenizer.setSourceString(mask);
				maskList = masksTokenizer.getAll();
				exprEvaluator = null;
				exprPattern = "";
			}
			
			TElStringList duplicatesList = null;
			
			// Copy mode ordinal 2 collects downloaded remote paths here and deletes them only
			// after all files of the directory are done. Ordinal 1 deletes each one right after
			// its transfer.
			if (fileCopyMode.fpcOrdinal() == 2)
			{
				duplicatesList = new TElStringList();
			}
			
			// With FCopyEmptyDirs the local directory is made before listing, so it exists even
			// when nothing matches. caught2 (Skip) returns quietly, and abort2 (Cancel) stops the
			// whole operation.
			if (FCopyEmptyDirs && !fileAdapter.directoryExists(localPath))
			{
				TSBBoolean.assign(false).fpcDeepCopy(caught2);
				TSBBoolean.assign(false).fpcDeepCopy(abort2);
				conditionallyCreateLocalDirectory(localPath, fileAdapter, caught2, abort2);
				if (TSBBoolean.assign(caught2))
				{
					return;
				}
				if (TSBBoolean.assign(abort2))
				{
					throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
				}
			}
			
			TElStringList filesToCopy = new TElStringList();
			
			int errorCode = 0;
			boolean isAlreadyCopied = false;
			boolean oldErrorOccurred = false;
			String oldErrorString = "";
			try
			{
				// The listing path gets a trailing slash, while remotePath itself stays unchanged
				// for building file paths.
				if (!SBStrUtils.stringEndsWith(remotePath, "/"))
				{
					String[] pathRef = new String[1];
					system.fpc_initialize_array_unicodestring(pathRef, 0);
					pathRef[0] = "";
					system.fpc_unicodestr_concat(pathRef, remotePath, "/");
					currentRemotePath = pathRef[0];
				}
				hDirectory = openDirectory(currentRemotePath);
				try
				{
					ArrayList dirContents = new ArrayList();
					try
					{
						readDirectory(hDirectory, dirContents);
						
						int lastEntry = dirContents.getCount() - 1;
						// This loop only sorts entries: files go into filesToCopy and directories
						// into recursion. Files are transferred after the directory handle is
						// closed.
						for (int i = 0; i <= lastEntry; i++)
						{
							if (system.fpc_unicodestr_compare_equal(((TElSftpFileInfo) dirContents.getItem(i)).getName(), ".") == 0)
							{
								continue;
							}
							if (system.fpc_unicodestr_compare_equal(((TElSftpFileInfo) dirContents.getItem(i)).getName(), "..") == 0)
							{
								continue;
							}
							// A name containing "/" or the local separator is skipped, so a listed
							// name cannot add path levels to the local target. Example: "a.txt"
							// passes and "sub/a.txt" is skipped.
							if (!isPlainEntryName(((TElSftpFileInfo) dirContents.getItem(i)).getName(), fileAdapter.getPathSeparator()))
							{
								continue;
							}
							if (!((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().getDirectory())
							{
								boolean isWanted;
								if (!SBStrUtils.stringIsEmpty(exprPattern))
								{
									// Evaluate the expression mask against the file's attributes
									exprEvaluator.getVariables().clear();
									TElDictionary variables = exprEvaluator.getVariables();
									Date currentTime = SBUtils.utcNow();
									variables.add("CurrentTime", currentTime);
									exprEvaluator.getVariables().add("FileName", ((TElSftpFileInfo) dirContents.getItem(i)).getName());
									if (((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().isAttributeIncluded(1))
									{
										exprEvaluator.getVariables().add("FileSize", Integer.valueOf((int) ((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().getSize()));
									}
									if (((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().isAttributeIncluded(256))
									{
										exprEvaluator.getVariables().add("FileCTime", ((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().getCTime());
									}
									if (((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().isAttributeIncluded(128))
									{
										exprEvaluator.getVariables().add("FileMTime", ((TElSftpFileInfo) dirContents.getItem(i)).getAttributes().getMTime());
									}
									
									// The expression must evaluate to a Boolean. The variables are
									// cleared and refilled for every file, so CurrentTime changes
									// per entry, and FileSize, FileCTime and FileMTime exist only
									// if the server sent those attributes.
									isWanted = (Boolean) exprEvaluator.getResultValue();
								}
								else
								{
									// Match the name against each of the wildcard masks
									isWanted = false;
									if (SBStrUtils.stringIsEmpty(regexPattern))
									{
										int lastMask = maskList.getCount() - 1;
										for (int j = 0; j <= lastMask; j++)
										{
											if (SBStrUtils.filenameMatchesMask(((TElSftpFileInfo) dirContents.getItem(i)).getName(), maskList.getString(j), matchCase))
											{
												isWanted = true;
												break;
											}
										}
									}
								}
								if (!isWanted)
								{
									continue;
								}
								
								// Only the remote name is kept; the paths are rebuilt when the
								// file is transferred.
								filesToCopy.add(((TElSftpFileInfo) dirContents.getItem(i)).getName());
							}
							else if (recursive)
							{
								// Convert name case if necessary
								String upname = ((TElSftpFileInfo) dirContents.getItem(i)).getName();
								// Case conversion (1 lower, 2 upper) applies to local names only.
								// The remote side keeps the name the server gave.
								if (casing.fpcOrdinal() == 1)
								{
									upname = SBStrUtils.lowerCase(upname);
								}
								else if (casing.fpcOrdinal() == 2)
								{
									upname = SBStrUtils.upperCase(upname);
								}
								// recursively download files
								String remoteSubPath;
								if (((remotePath == null) ? 0 : remotePath.length()) > 0 && !SBStrUtils.stringEndsWith(remotePath, "/"))
								{
									String[] resultRef = new String[1];
									system.fpc_initialize_array_unicodestring(resultRef, 0);
									resultRef[0] = currentRemotePath;
									String[] parts = new String[3];
									system.fpc_initialize_array_unicodestring(parts, 0);
									parts[0] = remotePath;
									parts[1] = "/";
									parts[2] = ((TElSftpFileInfo) dirContents.getItem(i)).getName();
									system.fpc_unicodestr_concat_multi(resultRef, parts);
									remoteSubPath = resultRef[0];
								}
								else
								{
									String[] resultRef = new String[1];
									system.fpc_initialize_array_unicodestring(resultRef, 0);
									resultRef[0] = currentRemotePath;
									system.fpc_unicodestr_concat(resultRef, remotePath, ((TElSftpFileInfo) dirContents.getItem(i)).getName());
									remoteSubPath = resultRef[0];
								}
								String[] localRef = new String[1];
								system.fpc_initialize_array_unicodestring(localRef, 0);
								localRef[0] = "";
								String[] localParts = new String[3];
								system.fpc_initialize_array_unicodestring(localParts, 0);
								localParts[0] = localPath;
								localParts[1] = system.fpc_uchar_to_unicodestr(fileAdapter.getPathSeparator());
								localParts[2] = upname;
								system.fpc_unicodestr_concat_multi(localRef, localParts);
								String localSubPath = localRef[0];
								currentRemotePath = remoteSubPath;
								// The recursive call downloads the subdirectory completely, with
								// the same mask and options, before the next listed entry is
								// looked at.
								recursiveDownloadFiles(remoteSubPath, mask, localSubPath, transferMode, fileCopyMode, matchCase, casing, recursive);
							}
						}
					}
					finally
					{
						// The listed info objects and the list are freed here; only the names in
						// filesToCopy outlive the listing.
						int lastItem = dirContents.getCount() - 1;
						for (int i = 0; i <= lastItem; i++)
						{
							((TElSftpFileInfo) dirContents.getItem(i)).Free();
						}
						Object[] contentsRef = new Object[1];
						contentsRef[0] = dirContents;
						SBUtils.freeAndNil(contentsRef);
					}
				}
				finally
				{
					// The directory handle is closed before any file of this level is transferred.
					closeHandle(hDirectory);
				}
				if (!FCopyEmptyDirs)
				{
					// Without FCopyEmptyDirs the local directory is created only when there are files to copy
					if ((filesToCopy.getCount() > 0) && !fileAdapter.directoryExists(localPath))
					{
						TSBBoolean.assign(false).fpcDeepCopy(caught2);
						TSBBoolean.assign(false).fpcDeepCopy(abort2);
						conditionallyCreateLocalDirectory(localPath, fileAdapter, caught2, abort2);
						if (TSBBoolean.assign(caught2))
						{
							return;
						}
						if (TSBBoolean.assign(abort2))
						{
							throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
						}
					}
					
				}
				
				String localSubPath = "";
				int lastFile = filesToCopy.getCount() - 1;
				for (int i = 0; i <= lastFile; i++)
				{
					String localName;
					if (casing.fpcOrdinal() == 1)
					{
						localName = SBStrUtils.lowerCase(filesToCopy.getString(i));
					}
					else if (casing.fpcOrdinal() == 2)
					{
						localName = SBStrUtils.upperCase(filesToCopy.getString(i));
					}
					else
					{
						localName = filesToCopy.getString(i);
					}
					
					TSBBoolean.assign(false).fpcDeepCopy(caught2);
					TSBBoolean.assign(false).fpcDeepCopy(abort2);
					
					String remoteFilePath;
					if (((remotePath == null) ? 0 : remotePath.length()) > 0 && !SBStrUtils.stringEndsWith(remotePath, "/"))
					{
						String[] resultRef = new String[1];
						system.fpc_initialize_array_unicodestring(resultRef, 0);
						resultRef[0] = currentRemotePath;
						String[] parts = new String[3];
						system.fpc_initialize_array_unicodestring(parts, 0);
						parts[0] = remotePath;
						parts[1] = "/";
						parts[2] = filesToCopy.getString(i);
						system.fpc_unicodestr_concat_multi(resultRef, parts);
						remoteFilePath = resultRef[0];
					}
					else
					{
						String[] resultRef = new String[1];
						system.fpc_initialize_array_unicodestring(resultRef, 0);
						resultRef[0] = currentRemotePath;
						system.fpc_unicodestr_concat(resultRef, remotePath, filesToCopy.getString(i));
						remoteFilePath = resultRef[0];
					}
					
					// When localPath already ends with the adapter separator, the name is appended
					// directly; otherwise a separator is inserted. Example: "C:\dl\" + "a.txt" and
					// "C:\dl" + "\" + "a.txt" both give "C:\dl\a.txt".
					if (((localPath == null) ? 0 : localPath.length()) > 0 && (fileAdapter.getPathSeparator() == localPath.charAt(((localPath == null) ? 0 : localPath.length()) - 1)))
					{
						String[] resultRef = new String[1];
						system.fpc_initialize_array_unicodestring(resultRef, 0);
						resultRef[0] = localSubPath;
						system.fpc_unicodestr_concat(resultRef, localPath, localName);
						localSubPath = resultRef[0];
					}
					else
					{
						String[] resultRef = new String[1];
						system.fpc_initialize_array_unicodestring(resultRef, 0);
						resultRef[0] = localSubPath;
						String[] parts = new String[3];
						system.fpc_initialize_array_unicodestring(parts, 0);
						parts[0] = localPath;
						parts[1] = system.fpc_uchar_to_unicodestr(fileAdapter.getPathSeparator());
						parts[2] = localName;
						system.fpc_unicodestr_concat_multi(resultRef, parts);
						localSubPath = resultRef[0];
					}
					
					currentRemotePath = remoteFilePath;
					// Before-event for the file. abort2 (Cancel) stops the whole operation, and
					// caught2 (Skip) moves on to the next file with no transfer and no result
					// event.
					doFileOperation(TSBSftpFileOperation.sfoDownloadFile, remoteFilePath, localSubPath, caught2, abort2);
					
					if (TSBBoolean.assign(abort2))
					{
						throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
					}
					if (TSBBoolean.not(caught2))
					{
						try
						{
							// parentCall true makes a Cancel from the local directory event
							// surface as the internal cancellation exception, which is caught and
							// rethrown just below.
							internalDownloadFile(currentRemotePath, localSubPath, transferMode, -1L, true);
							isAlreadyCopied = false;
						}
						catch (EElInternalMultipleFileOperationCancellationException e)
						{
							throw e;
						}
						catch (Exception e1)
						{
							// Ordinal 1, or a default handler that asks for it, aborts on the
							// first failure. Otherwise the error is remembered and the loop
							// continues with the next file.
							if (getOperationErrorHandling().fpcOrdinal() == 1 || SBUtils.defaultExceptionHandler(e1))
							{
								throw e1;
							}
							oldErrorString = e1.getMessage();
							if (e1 instanceof EObnoRixError)
							{
								// A non-ObnoRix exception keeps the previous errorCode, so
								// the code and the message may come from different failures.
								errorCode = ((EObnoRixError) e1).getErrorCode();
							}
							oldErrorOccurred = true;
							isAlreadyCopied = true;
						}
						
						// Cleared before the result event so that only that handler can stop the
						// operation.
						TSBBoolean.assign(false).fpcDeepCopy(abort2);
						
						// 120837 is the value internalDownloadFile leaves in FErrorCode when it
						// does not touch the file: the local file exists in mode 1, or the sizes
						// match in mode 4. The result event then carries that code, and the remote
						// source is not deleted.
						if (FErrorCode == 120837)
						{
							errorCode = FErrorCode;
							isAlreadyCopied = true;
						}
						
						if (!isAlreadyCopied)
						{
							String[] resultRef = new String[1];
							system.fpc_initialize_array_unicodestring(resultRef, 0);
							resultRef[0] = "";
							String[] parts = new String[3];
							system.fpc_initialize_array_unicodestring(parts, 0);
							parts[0] = localPath;
							parts[1] = system.fpc_uchar_to_unicodestr(fileAdapter.getPathSeparator());
							parts[2] = localName;
							system.fpc_unicodestr_concat_multi(resultRef, parts);
							doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, currentRemotePath, resultRef[0], 0, "", abort2);
						}
						else
						{
							String[] resultRef = new String[1];
							system.fpc_initialize_array_unicodestring(resultRef, 0);
							resultRef[0] = "";
							String[] parts = new String[3];
							system.fpc_initialize_array_unicodestring(parts, 0);
							parts[0] = localPath;
							parts[1] = system.fpc_uchar_to_unicodestr(fileAdapter.getPathSeparator());
							parts[2] = localName;
							system.fpc_unicodestr_concat_multi(resultRef, parts);
							doFileOperationResult(TSBSftpFileOperation.sfoDownloadFile, currentRemotePath, resultRef[0], errorCode, oldErrorString, abort2);
						}
						
						if (TSBBoolean.assign(abort2))
						{
							throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
						}
						// Remote sources are removed only after a transfer counted as successful.
						if (!isAlreadyCopied)
						{
							if (fileCopyMode.fpcOrdinal() == 2)
							{
								duplicatesList.add(currentRemotePath);
							}
							else if (fileCopyMode.fpcOrdinal() == 1)
							{
								boolean[] errorOccurredRef = {oldErrorOccurred};
								boolean[] alreadyCopiedRef = {isAlreadyCopied};
								int[] errorCodeRef = {errorCode};
								String[] errorStringRef = new String[1];
								system.fpc_initialize_array_unicodestring(errorStringRef, 0);
								errorStringRef[0] = oldErrorString;
								// The delete reports its errors through the arrays, which are
								// copied back so that a failed delete becomes the error raised at
								// the end.
								postTransferDeleteRemoteFile(currentRemotePath, errorOccurredRef, alreadyCopiedRef, errorCodeRef, errorStringRef, caught2, abort2);
								oldErrorOccurred = errorOccurredRef[0];
								isAlreadyCopied = alreadyCopiedRef[0];
								errorCode = errorCodeRef[0];
								oldErrorString = errorStringRef[0];
								if (TSBBoolean.assign(abort2))
								{
									return;
								}
							}
						}
					}
				}
				
				// Files collected in this mode are deleted after all transfers are done
				if (fileCopyMode.fpcOrdinal() == 2)
				{
					// Deferred deletes run in download order. A Cancel from a delete's result
					// event returns at once and leaves the remaining files in place.
					int lastDuplicate = duplicatesList.getCount() - 1;
					for (int i = 0; i <= lastDuplicate; i++)
					{
						String duplicatePath = duplicatesList.getString(i);
						boolean[] errorOccurredRef = {oldErrorOccurred};
						boolean[] alreadyCopiedRef = {isAlreadyCopied};
						int[] errorCodeRef = {errorCode};
						String[] errorStringRef = new String[1];
						system.fpc_initialize_array_unicodestring(errorStringRef, 0);
						errorStringRef[0] = oldErrorString;
						postTransferDeleteRemoteFile(duplicatePath, errorOccurredRef, alreadyCopiedRef, errorCodeRef, errorStringRef, caught2, abort2);
						oldErrorOccurred = errorOccurredRef[0];
						isAlreadyCopied = alreadyCopiedRef[0];
						errorCode = errorCodeRef[0];
						oldErrorString = errorStringRef[0];
						if (TSBBoolean.assign(abort2))
						{
							return;
						}
					}
				}
			}
			finally
			{
				Object[] evaluatorRef = {exprEvaluator};
				SBUtils.freeAndNil(evaluatorRef);
				Object[] filesRef = {filesToCopy};
				SBUtils.freeAndNil(filesRef);
				Object[] masksRef = {maskList};
				SBUtils.freeAndNil(masksRef);
				Object[] tokenizerRef = {masksTokenizer};
				SBUtils.freeAndNil(tokenizerRef);
				
				String[] exprPatternRef = new String[1];
				system.fpc_initialize_array_unicodestring(exprPatternRef, 0);
				exprPatternRef[0] = exprPattern;
				SBUtils.releaseString(exprPatternRef);
				String[] regexPatternRef = new String[1];
				system.fpc_initialize_array_unicodestring(regexPatternRef, 0);
				regexPatternRef[0] = regexPattern;
				SBUtils.releaseString(regexPatternRef);
				
				if (fileCopyMode.fpcOrdinal() == 2)
				{
					Object[] duplicatesRef = {duplicatesList};
					SBUtils.freeAndNil(duplicatesRef);
				}
			}

			// The last recorded error is raised once all files are processed, unless the error
			// handling ordinal is 2. Example: with three files where the second fails under an
			// ordinal other than 1 or 2, the first and third still download, and then the
			// exception carries the second file's code and message.
			if (oldErrorOccurred && getOperationErrorHandling().fpcOrdinal() != 2)
			{
				throw new EElSimpleSFTPClientError(errorCode, oldErrorString, errorCode);
			}
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}
	
	/**
	 * Accepts a listed name only if it is non-empty, is not "." or "..", and contains neither "/"
	 * nor the adapter's separator.
	 */
	private static boolean isPlainEntryName(String name, char separator)
	{
		if (name == null || name.length() == 0 || name.equals(".") || name.equals(".."))
		{
			return false;
		}
		return name.indexOf('/') < 0 && name.indexOf(separator) < 0;
	}

    /**
     * Tells whether an enumerated entry lies under path, which is a directory name ending in a
     * separator. A directory entry gets a separator appended first, so the directory itself
     * matches too, and stringIndexOf returning 1 means path was found at the start. Example: path
     * "sub\" matches the directory "sub", "sub\a.txt" and "sub\x\b.txt", but not "subway.txt".
     */
    public static final boolean $uploadFiles$1115$elementBelongsToSubtree($SBSimpleSftp$$_fpc_nestedvars$269 nestedVars,
            TElVFSEntryInformation entry, String path) {
        String fullName = entry.getFullName();
        // Entries of file type 2 get a trailing path separator before the prefix check
        if (entry.getFileType().fpcOrdinal() == 2
                && !SBStrUtils.stringEndsWith(entry.getFullName(),
                        system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()))
                && !SBStrUtils.stringEndsWith(entry.getFullName(),
                        system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator2()))) {
            String[] concatenated = new String[1];
            system.fpc_initialize_array_unicodestring(concatenated, 0);
            concatenated[0] = fullName;
            system.fpc_unicodestr_concat(concatenated, fullName,
                    system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()));
            fullName = concatenated[0];
        }
        return SBStrUtils.stringIndexOf(fullName, path) == 1;
    }

    /**
     * Same prefix test for names from the directory list, which already end in a separator.
     * Example: "a\b\" belongs to "a\", and "ab\" does not.
     */
    public static final boolean $uploadFiles$1115$directoryElementBelongsToSubtree($SBSimpleSftp$$_fpc_nestedvars$269 nestedVars,
            String element, String subtree) {
        boolean directoryElementBelongsToSubtree;
        directoryElementBelongsToSubtree = SBStrUtils.stringIndexOf(element, subtree) == 1;
        return directoryElementBelongsToSubtree;
    }

    public final void uploadFiles(String localPath, String remotePath, String mask, TSBFileTransferMode transferMode,
            boolean recursive, TSBCaseConversion conversion, boolean preserveAttributes) {
        this.uploadFiles(localPath, remotePath, mask, transferMode, TSBFileCopyMode.fcmCopy, recursive, conversion,
                preserveAttributes);
    }

    public final void uploadFiles(String localPath, String remotePath, String mask, TSBFileTransferMode transferMode,
            boolean recursive, TSBCaseConversion conversion, boolean preserveAttributes, boolean deleteOnCompletion) {
        this.uploadFiles(localPath, remotePath, mask, transferMode, !deleteOnCompletion
                ? TSBFileCopyMode.fcmCopy
                : TSBFileCopyMode.fcmCopyAndDeleteOnCompletion, recursive, conversion, preserveAttributes);
    }

    /**
     * Deletes a local source after its upload. skipped and aborted receive the before-event's Skip
     * and Cancel, and either one leaves the file in place with no result event. A non-zero adapter
     * result is turned into an exception so it goes through the same error handling as thrown
     * errors.
     */
    protected final void postTransferDeleteLocalFile(
            TElCustomFileSystemAdapter adapter,
            String file,
            boolean[] errorReported,
            boolean[] failed,
            int[] errorCode,
            String[] errorMsg,
            TSBBoolean skipped,
            TSBBoolean aborted) {
        this.doFileOperation(TSBSftpFileOperation.sfoDeleteFile, "", file, skipped, aborted);
        if (!TSBBoolean.assign(aborted) && TSBBoolean.not(skipped)) {
            // failed[0] marks whether this delete failed and chooses the result event;
            // errorReported[0] stays set for the caller's final error.
            failed[0] = false;
            try {
                int deleteResult = adapter.fileDelete(file);
                if (deleteResult != 0) {
                    SBCustomFSAdapter.raiseVFSAdapterError(deleteResult, file);
                }
            } catch (Exception e) {
                if ((this.getOperationErrorHandling().fpcOrdinal() == 1) ||
                        (SBUtils.defaultExceptionHandler(e) == true))

                {
                    throw e;
                }
                failed[0] = true;
                errorReported[0] = true;
                errorMsg[0] = e.getMessage();
                // Exceptions outside EObnoRixError carry no code, so -1 is reported.
                if (!(e instanceof EObnoRixError))
                    errorCode[0] = -1;
                else
                    errorCode[0] = ((EObnoRixError) e).getErrorCode();
            }

            TSBBoolean.assign(false).fpcDeepCopy(aborted);
            if (!failed[0])
                this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", file, 0, "", aborted);
            else
                this.doFileOperationResult(TSBSftpFileOperation.sfoDeleteFile, "", file, errorCode[0], errorMsg[0],
                        aborted);
        }
    }

    /**
     * Uploads entries enumerated from localPath by localMask into remotePath. It first builds the
     * list of local directories and keeps only the non-empty ones unless FCopyEmptyDirs is set. It
     * then creates their remote counterparts, where a skipped directory removes everything under
     * it from the work lists. Finally it uploads each file with before and after events and the
     * delete step of the copy mode, and raises the last error unless the error handling ordinal is
     * 2.
     */
    public final void uploadFiles(String localPath, String localMask, String remotePath,
            TSBFileTransferMode transferMode, TSBFileCopyMode copyMode, boolean extraOption,
            TSBCaseConversion caseConversion, boolean recursive) {
        try {
            TSBBoolean needIgnore = new TSBBoolean();
            TSBBoolean canceled = new TSBBoolean();
            // The holder carries the adapter into the subtree helper methods.
            $SBSimpleSftp$$_fpc_nestedvars$269 nestedVars = new $SBSimpleSftp$$_fpc_nestedvars$269();
            nestedVars.$hiddenFSAdapter = null;
            TSBBoolean.assign(false).fpcDeepCopy(needIgnore);
            TSBBoolean.assign(false).fpcDeepCopy(canceled);
            TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
            nestedVars.FSAdapter = currentFSAdapter();
            // Entry names are relative to localPath: the file loop below joins localPath, a
            // separator and the entry name to open each source.
            int enumResult = nestedVars.FSAdapter.enumDirectoryEntries(localPath, localMask, recursive, entries);
            if (enumResult != 0) {
                SBCustomFSAdapter.raiseVFSAdapterError(enumResult, localPath);
            }
            // In move mode the local sources are deleted only after all files have been uploaded
            TElStringList filesToDelete = copyMode.fpcOrdinal() == 2 ? new TElStringList() : null;
            TElStringList localDirs = new TElStringList();
            TElStringList nonEmptyDirs = new TElStringList();
            boolean errorOccurred = false;
            int errorCode = 0;
            String errorMessage = "";
            try {
                // Nothing to upload: only create the target directory when empty directories are copied
                if (entries.getCount() == 0 && FCopyEmptyDirs) {
                    TSBBoolean.assign(false).fpcDeepCopy(needIgnore);
                    TSBBoolean.assign(false).fpcDeepCopy(canceled);
                    if (!dirExists(remotePath)) {
                        conditionallyCreateRemoteDirectory(remotePath, needIgnore, canceled);
                    }
                    // Either a Skip or a Cancel from the directory events ends the call here,
                    // since there are no files to continue with.
                    if (TSBBoolean.or(needIgnore, canceled)) {
                        return;
                    }
                }

                // Collect the local directories, each ending with a path separator
                for (int entryIndex = 0; entryIndex < entries.getCount(); entryIndex++) {
                    if (entries.getItem(entryIndex).getFileType().fpcOrdinal() == 2) {
                        String fullName = entries.getItem(entryIndex).getFullName();
                        if (!SBStrUtils.stringEndsWith(fullName,
                                system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()))
                                && !SBStrUtils.stringEndsWith(fullName,
                                system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator2()))) {
                            String[] ss = {fullName};
                            system.fpc_unicodestr_concat(ss, fullName,
                                    system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()));
                            fullName = ss[0];
                        }
                        localDirs.add(fullName);
                    }
                }

                // A directory is non-empty when some entry path starts with it
                if (!getCopyEmptyDirs()) {
                    for (int dirIndex = 0; dirIndex < localDirs.getCount(); dirIndex++) {
                        for (int entryIndex = 0; entryIndex < entries.getCount(); entryIndex++) {
                            String fullName = entries.getItem(entryIndex).getFullName();
                            // A directories × entries scan in which the first entry found under a
                            // directory marks it non-empty. Example: with the entry "a\f.txt",
                            // directory "a\" is kept, while an empty "b\" has no entry under it
                            // and is not created.
                            if (SBStrUtils.stringIndexOf(fullName, localDirs.getString(dirIndex)) == 1) {
                                nonEmptyDirs.add(localDirs.getString(dirIndex));
                                break;
                            }
                        }
                    }
                }

                // Parents missing on the server are still made, because
                // conditionallyCreateRemoteDirectory goes through createDirectoryPath.
                TElStringList dirsToCreate;
                if (!FCopyEmptyDirs) {
                    dirsToCreate = nonEmptyDirs;
                } else {
                    dirsToCreate = localDirs;
                }

                String remoteName = "";
                for (int dirIndex = 0; dirIndex < dirsToCreate.getCount(); dirIndex++) {
                    String dirName = dirsToCreate.getString(dirIndex);
                    String convertedName;
                    // Case conversion applies to the whole relative path, directory parts
                    // included.
                    if (caseConversion.fpcOrdinal() != 1) {
                        if (caseConversion.fpcOrdinal() != 2) {
                            convertedName = dirName;
                        } else {
                            convertedName = SBStrUtils.upperCase(dirName);
                        }
                    } else {
                        convertedName = SBStrUtils.lowerCase(dirName);
                    }
                    // The remote name joins remotePath and the converted name with one "/".
                    // Afterwards a local separator other than "/" is replaced, so "sub\a.txt"
                    // becomes "sub/a.txt" on the server.
                    if (!SBStrUtils.stringEndsWith(remotePath, "/")) {
                        String[] ss = {remoteName};
                        system.fpc_unicodestr_concat_multi(ss, new String[] {remotePath, "/", convertedName});
                        remoteName = ss[0];
                    } else {
                        String[] ss = {remoteName};
                        system.fpc_unicodestr_concat(ss, remotePath, convertedName);
                        remoteName = ss[0];
                    }
                    if (nestedVars.FSAdapter.getPathSeparator() != (char) 47) {
                        remoteName = SBStrUtils.stringReplace(remoteName,
                                system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()), "/");
                    }
                    TSBBoolean.assign(false).fpcDeepCopy(needIgnore);
                    TSBBoolean.assign(false).fpcDeepCopy(canceled);
                    // Only missing directories raise the events; an existing remote directory is
                    // used as it is.
                    if (!dirExists(remoteName)) {
                        conditionallyCreateRemoteDirectory(remoteName, needIgnore, canceled);
                    }
                    if (TSBBoolean.assign(canceled)) {
                        return;
                    }
                    // A skipped directory removes every later entry and directory under it, so
                    // none of its files are uploaded. The loops advance only when nothing was
                    // removed, because a removal shifts the next item into the current index.
                    if (TSBBoolean.assign(needIgnore)) {
                        // Skipped directory: drop everything beneath it
                        int entryIndex = 0;
                        while (entries.getCount() > entryIndex) {
                            if (!$uploadFiles$1115$elementBelongsToSubtree(nestedVars, entries.getItem(entryIndex),
                                    dirName)) {
                                entryIndex++;
                            } else {
                                entries.remove(entryIndex);
                            }
                        }
                        int nextDirIndex = dirIndex + 1;
                        while (dirsToCreate.getCount() > nextDirIndex) {
                            if (!$uploadFiles$1115$directoryElementBelongsToSubtree(nestedVars,
                                    dirsToCreate.getString(nextDirIndex), dirName)) {
                                nextDirIndex++;
                                continue;
                            }
                            dirsToCreate.removeAt(nextDirIndex);
                        }
                    }
                }

                int lastEntry = entries.getCount() - 1;
                boolean failed = false;
                String localName = "";
                for (int entryIndex = 0; entryIndex <= lastEntry; entryIndex++) {
                    // Directories were handled above; this pass uploads files only.
                    if (entries.getItem(entryIndex).getFileType().fpcOrdinal() == 2) {
                        continue;
                    }
                    String fullName = entries.getItem(entryIndex).getFullName();
                    String convertedName;
                    if (caseConversion.fpcOrdinal() == 1) {
                        convertedName = SBStrUtils.lowerCase(fullName);
                    } else if (caseConversion.fpcOrdinal() != 2) {
                        convertedName = fullName;
                    } else {
                        convertedName = SBStrUtils.upperCase(fullName);
                    }
                    if (!SBStrUtils.stringEndsWith(remotePath, "/")) {
                        String[] ss = {remoteName};
                        system.fpc_unicodestr_concat_multi(ss, new String[] {remotePath, "/", convertedName});
                        remoteName = ss[0];
                    } else {
                        String[] ss = {remoteName};
                        system.fpc_unicodestr_concat(ss, remotePath, convertedName);
                        remoteName = ss[0];
                    }
                    if (nestedVars.FSAdapter.getPathSeparator() != (char) 47) {
                        remoteName = SBStrUtils.stringReplace(remoteName,
                                system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()), "/");
                    }
                    TSBBoolean.assign(false).fpcDeepCopy(needIgnore);
                    TSBBoolean.assign(false).fpcDeepCopy(canceled);
                    // Local source path: localPath plus the entry name, with a separator inserted
                    // only if localPath does not already end with one.
                    if ((localPath == null ? 0 : localPath.length()) > 0
                            && nestedVars.FSAdapter.getPathSeparator() == localPath.charAt(localPath.length() - 1)) {
                        String[] ss = {localName};
                        system.fpc_unicodestr_concat(ss, localPath, fullName);
                        localName = ss[0];
                    } else {
                        String[] ss = {localName};
                        system.fpc_unicodestr_concat_multi(ss, new String[] {localPath,
                                system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()), fullName});
                        localName = ss[0];
                    }

                    // Before-event for the file. Cancel ends the whole call quietly, and Skip
                    // moves to the next file with no result event.
                    doFileOperation(TSBSftpFileOperation.sfoUploadFile, remoteName, localName, needIgnore, canceled);
                    if (TSBBoolean.assign(canceled)) {
                        return;
                    }
                    if (!TSBBoolean.not(needIgnore)) {
                        continue;
                    }

                    try {
                        // parentCall true turns a Cancel from a remote directory event into the
                        // internal cancellation exception, which ends the upload without an error.
                        internalUploadFile(localName, remoteName, transferMode, -1L, true);
                        failed = false;
                    } catch (EElInternalMultipleFileOperationCancellationException cancellation) {
                        return;
                    } catch (Exception ex) {
                        // Unless the error handling ordinal is 1 or the default handler rethrows,
                        // the failure is recorded, with -1 for errors outside EObnoRixError, and
                        // the loop goes on.
                        if (getOperationErrorHandling().fpcOrdinal() != 1 && !SBUtils.defaultExceptionHandler(ex)) {
                            errorMessage = ex.getMessage();
                            if (!(ex instanceof EObnoRixError)) {
                                errorCode = -1;
                            } else {
                                errorCode = ((EObnoRixError) ex).getErrorCode();
                            }
                            failed = true;
                            errorOccurred = true;
                        } else {
                            throw ex;
                        }
                    }

                    TSBBoolean.assign(false).fpcDeepCopy(canceled);
                    // The skip value from internalUploadFile (equal sizes in mode 4) is reported
                    // as the item's error code, and the local source is kept.
                    if (FErrorCode == 120837) {
                        errorCode = FErrorCode;
                        failed = true;
                    }
                    String[] resultName = {""};
                    system.fpc_unicodestr_concat_multi(resultName, new String[] {localPath,
                            system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()), fullName});
                    if (failed) {
                        doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, remoteName, resultName[0], errorCode,
                                errorMessage, canceled);
                    } else {
                        doFileOperationResult(TSBSftpFileOperation.sfoUploadFile, remoteName, resultName[0], 0, "",
                                canceled);
                    }
                    if (TSBBoolean.assign(canceled)) {
                        return;
                    }
                    if (failed) {
                        continue;
                    }

                    String[] sourceName = {""};
                    system.fpc_unicodestr_concat_multi(sourceName, new String[] {localPath,
                            system.fpc_uchar_to_unicodestr(nestedVars.FSAdapter.getPathSeparator()), fullName});
                    // Copy mode ordinal 2 queues the source for deletion after all uploads.
                    // Ordinal 1 deletes it now, and a Cancel from that step ends the call.
                    if (copyMode.fpcOrdinal() == 2) {
                        filesToDelete.add(sourceName[0]);
                    } else if (copyMode.fpcOrdinal() == 1) {
                        boolean[] errorOccurredRef = {errorOccurred};
                        boolean[] failedRef = {failed};
                        int[] errorCodeRef = {errorCode};
                        String[] errorMessageRef = {errorMessage};
                        postTransferDeleteLocalFile(nestedVars.FSAdapter, sourceName[0], errorOccurredRef, failedRef,
                                errorCodeRef, errorMessageRef, needIgnore, canceled);
                        errorOccurred = errorOccurredRef[0];
                        failed = failedRef[0];
                        errorCode = errorCodeRef[0];
                        errorMessage = errorMessageRef[0];
                        if (TSBBoolean.assign(canceled)) {
                            return;
                        }
                    }
                }

                if (copyMode.fpcOrdinal() == 2) {
                    int lastFile = filesToDelete.getCount() - 1;
                    for (int fileIndex = 0; fileIndex <= lastFile; fileIndex++) {
                        boolean[] errorOccurredRef = {errorOccurred};
                        boolean[] failedRef = {failed};
                        int[] errorCodeRef = {errorCode};
                        String[] errorMessageRef = {errorMessage};
                        postTransferDeleteLocalFile(nestedVars.FSAdapter, filesToDelete.getString(fileIndex),
                                errorOccurredRef, failedRef, errorCodeRef, errorMessageRef, needIgnore, canceled);
                        errorOccurred = errorOccurredRef[0];
                        failed = failedRef[0];
                        errorCode = errorCodeRef[0];
                        errorMessage = errorMessageRef[0];
                        if (TSBBoolean.assign(canceled)) {
                            return;
                        }
                    }
                }
            } finally {
                // The work lists are freed on every exit path, including the early returns on
                // Cancel.
                SBUtils.freeAndNil(new Object[] {entries});
                SBUtils.freeAndNil(new Object[] {localDirs});
                SBUtils.freeAndNil(new Object[] {nonEmptyDirs});
                if (copyMode.fpcOrdinal() == 2) {
                    SBUtils.freeAndNil(new Object[] {filesToDelete});
                }
            }
            // Raised only after the work is done, with the last recorded code and message; ordinal
            // 2 suppresses it.
            if (errorOccurred && getOperationErrorHandling().fpcOrdinal() != 2) {
                throw new EElSimpleSFTPClientError(errorCode, errorMessage, errorCode);
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

   public final void downloadFile(String remoteFileName, String localFileName, TSBFileTransferMode overwriteMode, long resumeOffset)
   {
    internalDownloadFile(remoteFileName, localFileName, overwriteMode, resumeOffset, false);
   }
   
   /**
    * Downloads one remote file to a local path. It first decides from the transfer mode what to do
    * with an existing local file, makes the parent directory if needed, then streams through
    * downloadStream and fixes the file times. parentCall is true when a multi-file method calls
    * it, which turns a Cancel during directory creation into the internal cancellation exception.
    */
   protected final void internalDownloadFile(String remoteFileName, String localFileName, TSBFileTransferMode overwriteMode, long resumeOffset, boolean parentCall)
   {
   String dstName = "";
   TSBBoolean overwrite = new TSBBoolean();
   long offset = -1;
   TSBBoolean cancelled = new TSBBoolean();
   String dir = "";
   TSBBoolean skippedByUser = new TSBBoolean();
   TElCustomFileSystemAdapter fsAdapter = null;
   fsAdapter = currentFSAdapter();
   // Cleared first so a caller reading FErrorCode after the call sees 120837 only when this call
   // skipped the file.
   FErrorCode = 0;
   // Mode ordinal 1 leaves an existing local file alone and marks the call as skipped.
   if (overwriteMode.fpcOrdinal() == 1 && fsAdapter.fileExists(localFileName)) {
    FErrorCode = 120837;
    return;
   }
   // Mode ordinal 4 skips when both files exist and their sizes match; a different size falls
   // through to a full download. Example: with a remote file of 100 bytes, a local file of 100
   // bytes is skipped, while a local file of 80 bytes is downloaded again from the start. A local
   // entry that is not a file raises 120836.
   if (overwriteMode.fpcOrdinal() == 4 && fsAdapter.fileExists(localFileName) && fileExists(remoteFileName)) {
    TElVFSEntryInformation destInfo = new TElVFSEntryInformation();
    try {
     fsAdapter.getEntryInformation(localFileName, destInfo);
     if (destInfo.getFileType().fpcOrdinal() == 1) {
      long remoteSize = getFileSize(remoteFileName);
      long destSize = destInfo.getSize();
      if (remoteSize == destSize) {
       FErrorCode = 120837;
       return;
      }
     }
     else {
      throw new EElSimpleSFTPClientError(120836, "Destination entry %s exists and is not a file - can not override", localFileName);
     }
    }
    finally
    {
     SBUtils.freeAndNil(new Object[] { destInfo });
    }
   }
   // The parent directory of the full local path is created when missing. cancelled receives the
   // event's Skip and makes the call return, while skippedByUser receives its Cancel.
   dir = fsAdapter.getDirectoryName(fsAdapter.getFullPath(localFileName));
   if (!(fsAdapter.directoryExists(dir))) {
    TSBBoolean.assign(false).fpcDeepCopy(cancelled);
    TSBBoolean.assign(false).fpcDeepCopy(skippedByUser);
    conditionallyCreateLocalDirectory(dir, fsAdapter, cancelled, skippedByUser);
    if (TSBBoolean.assign(cancelled)) return;
    if (TSBBoolean.assign(skippedByUser)) {
     if (parentCall) throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)"); else
      return;
    }
   }
   dstName = localFileName;
   // Mode ordinal 5 asks OnFileNameChangeNeeded for another name while the proposed one exists and
   // the handler did not set overwrite. An empty name, or no handler at all, ends the call without
   // downloading.
   if (overwriteMode.fpcOrdinal() == 5 && fsAdapter.fileExists(localFileName)) {
    overwrite = TSBBoolean.assign(false);
    if (FOnFileNameChangeNeeded.method.code != null) {
     do {
      String[] newName = new String[] { dstName };
      FOnFileNameChangeNeeded.invoke(this, newName, overwrite);
      dstName = newName[0];
       if ((dstName == null ? 0 : dstName.length()) == 0) break;
     } while (!TSBBoolean.or(!fsAdapter.fileExists(dstName), overwrite));
     if ((dstName == null ? 0 : dstName.length()) == 0)  return;
    }
    else return;
   }
   // Mode ordinal 6 runs the same renaming loop, then moves the existing local file to the new
   // name, deleting a file already there when overwrite is set. The download then goes to the
   // original name.
   if (overwriteMode.fpcOrdinal() == 6 && fsAdapter.fileExists(localFileName)) {
    overwrite = TSBBoolean.assign(false);
    if (FOnFileNameChangeNeeded.method.code != null) {
     do {
      String[] newName = new String[] { dstName };
      FOnFileNameChangeNeeded.invoke(this, newName, overwrite);
      dstName = newName[0];
       if ((dstName == null ? 0 : dstName.length()) == 0) break;
     } while (!TSBBoolean.or(!fsAdapter.fileExists(dstName), overwrite));
     if ((dstName == null ? 0 : dstName.length()) == 0)  return;
     // the existing local file is moved aside, the download goes to the original name
     if (system.fpc_unicodestr_compare_equal(localFileName, dstName) != 0) {
      if (TSBBoolean.and(overwrite, fsAdapter.fileExists(dstName)))
       fsAdapter.fileDelete(dstName);
      fsAdapter.fileMove(localFileName, dstName);
     }
     dstName = localFileName;
    }
    else return;
   }
   TElVFSOutputFileStream dest = new TElVFSOutputFileStream();
   TElVFSFileTimes ft = new TElVFSFileTimes();
   // keep the times of an existing local file to restore them after the download
   boolean repDate = fsAdapter.fileExists(dstName) && FPreserveExistingFileTimes && fsAdapter.fileGetTimes(dstName, ft) == 0;
   boolean newFile = false;
   int ec = 0;
   // Modes other than 2 and 3, or a missing destination, create or overwrite the file with open
   // mode 4 and mark it as new. Modes 2 and 3 open the existing file with mode 10 and leave the
   // positioning to downloadStream.
   if ((overwriteMode.fpcOrdinal() != 2 && overwriteMode.fpcOrdinal() != 3) || !fsAdapter.fileExists(dstName)) {
    ec = fsAdapter.getFileStream(dstName, 4, TSBFileShareMode.ssmDenyWrite, dest);
    if (ec != 0)
     SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, ec, dstName);
    newFile = true;
   }
   else if (overwriteMode.fpcOrdinal() == 2) {
    ec = fsAdapter.getFileStream(dstName, 10, TSBFileShareMode.ssmDenyWrite, dest);
    if (ec != 0)
     SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, ec, dstName);
   }
   else if (overwriteMode.fpcOrdinal() == 3) {
    ec = fsAdapter.getFileStream(dstName, 10, TSBFileShareMode.ssmDenyWrite, dest);
    if (ec != 0)
     SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, ec, dstName);
    // A resume offset past the end of the local file is refused before any request. With -1 the
    // offset is left to downloadStream, which then resumes from the stream's end.
    if (resumeOffset != -1 && fsAdapter.fileGetSize(dest.Stream) < resumeOffset) {
     SBUtils.freeAndNil(new Object[] { dest.Stream });
     throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int)(resumeOffset));
    }
   }
   else return;
   try {
    try {
     downloadStream(remoteFileName, dest.Stream, overwriteMode, resumeOffset);
    }
    finally
    {
     // The position is read in the finally block, before the stream is freed, so the catch below
     // knows whether any byte was written.
     offset = dest.Stream.getPosition();
     SBUtils.freeAndNil(new Object[] { dest.Stream });
    }
   }
   catch (Exception e) {
    // Only a file created by this call that is still empty is deleted; a partly written file is
    // kept.
    if ((newFile&&FDeleteFailedDownloads)&&offset == 0)
     fsAdapter.fileDelete(dstName);
    throw e;
   }
   // File times: when the destination existed and FPreserveExistingFileTimes held, its old times
   // are restored. Otherwise, with FAdjustFileTimes set, the remote times are copied; a CTime of 0
   // falls back to MTime, and a missing MTime or ATime is an error.
   if (!(repDate)) {
    if (FAdjustFileTimes) {
     TElSftpFileAttributes attrs = new TElSftpFileAttributes();
     try {
      // 448 includes 256 and 128, the creation and modification time bits named in the listing
      // code; the access time is checked as well before it is used.
      attrs.setIncludedAttributes(448);
      requestAttributes(remoteFileName, true, attrs);
      if (attrs.getMTimeCardinal() == 0 || attrs.getATimeCardinal() == 0)
       throw new EElSimpleSFTPClientError("Failed to read file attributes");
      if (attrs.getCTimeCardinal() == 0)
       attrs.setCTimeCardinal(attrs.getMTimeCardinal());
      if (fsAdapter.fileSetTimes(dstName, attrs.getCTime(), attrs.getMTime(), attrs.getATime()) != 0)
       throw new EElSimpleSFTPClientError(120834, "Failed to write file attributes");
     }
     finally
     {
      SBUtils.freeAndNil(new Object[] { attrs });
     }
    }
   }
   else {
    if (fsAdapter.fileSetTimes(dstName, ft.CreationTime, ft.ModificationTime, ft.LastAccessTime) != 0)
     throw new EElSimpleSFTPClientError(120834, "Failed to write file attributes");
   }
   }
   
   public final void uploadFile(String localFileName, String remoteFileName, TSBFileTransferMode overwriteMode, long resumeOffset)
   {
    internalUploadFile(localFileName, remoteFileName, overwriteMode, resumeOffset, false);
   }
   
   /**
    * Uploads one local file to a remote path. It applies the transfer mode's rules for an existing
    * remote file and remembers the remote times when asked. It then streams the file through
    * internalUploadStream and sets the remote times afterwards.
    */
   protected final void internalUploadFile(String localFileName, String remoteFileName, TSBFileTransferMode overwriteMode, long resumeOffset, boolean parentCall)
   {
    String dstName = remoteFileName;
    TSBBoolean overwrite = new TSBBoolean();
    TElCustomFileSystemAdapter fsAdapter = currentFSAdapter();
    TElVFSOutputFileStream source = new TElVFSOutputFileStream();
    TElVFSFileTimes ft = new TElVFSFileTimes();
    FErrorCode = 0;
    // Mode ordinal 4 skips when the remote file exists and its size equals the local one, setting
    // the 120837 marker. A local entry that is not a file raises 120835.
    if (overwriteMode.fpcOrdinal() == 4 && fileExists(remoteFileName) && fsAdapter.fileExists(localFileName)) {
     TElVFSEntryInformation destInfo = new TElVFSEntryInformation();
     try {
      fsAdapter.getEntryInformation(localFileName, destInfo);
      if (destInfo.getFileType().fpcOrdinal() == 1) {
       long remoteSize = getFileSize(remoteFileName);
       long destSize = destInfo.getSize();
       if (remoteSize == destSize) {
        FErrorCode = 120837;
        return;
       }
      }
      else {
       throw new EElSimpleSFTPClientError(120835, "Source entry %s exists and is not a file - can not read", localFileName);
      }
     }
     finally
     {
      SBUtils.freeAndNil(new Object[] { destInfo });
     }
    }
    // Mode ordinal 5 takes a new remote name from OnFileNameChangeNeeded until that name does not
    // exist or overwrite is set. No handler, or an empty name, means no upload.
    if (overwriteMode.fpcOrdinal() == 5 && fileExists(remoteFileName)) {
     if (FOnFileNameChangeNeeded.method.code != null) {
      do {
       String[] newName = new String[] { dstName };
       FOnFileNameChangeNeeded.invoke(this, newName, overwrite);
       dstName = newName[0];
        if ((dstName == null ? 0 : dstName.length()) == 0) break;
      } while (!TSBBoolean.or(!fileExists(dstName), overwrite));
      if ((dstName == null ? 0 : dstName.length()) == 0)  return;
     }
     else return;
    }
    // Mode ordinal 6 renames the existing remote file to the chosen name, removing a file there
    // first when overwrite is set, and uploads under the original name.
    if (overwriteMode.fpcOrdinal() == 6 && fileExists(remoteFileName)) {
     if (FOnFileNameChangeNeeded.method.code != null) {
      do {
       String[] newName = new String[] { dstName };
       FOnFileNameChangeNeeded.invoke(this, newName, overwrite);
       dstName = newName[0];
        if ((dstName == null ? 0 : dstName.length()) == 0) break;
      } while (!TSBBoolean.or(!fileExists(dstName), overwrite));
      if ((dstName == null ? 0 : dstName.length()) == 0)  return;
      // the existing remote file is moved aside, the upload goes to the original name
      if (system.fpc_unicodestr_compare_equal(remoteFileName, dstName) != 0) {
       if (TSBBoolean.and(overwrite, fileExists(dstName)))
        removeFile(dstName);
       renameFile(remoteFileName, dstName);
      }
      dstName = remoteFileName;
     }
     else return;
    }
    Date mt = null;
    Date at = null;
    Date ct = null;
    boolean repDate = false;
    // The existing remote file's times are read before it is overwritten and written back after
    // the upload; FAdjustFileTimes is then ignored.
    if (FPreserveExistingFileTimes && fileExists(dstName)) {
     repDate = true;
     TElSftpFileAttributes attrs = new TElSftpFileAttributes();
     try {
      attrs.setIncludedAttributes(448);
      requestAttributes(dstName, true, attrs);
      ct = attrs.getCTime();
      mt = attrs.getMTime();
      at = attrs.getATime();
     }
     finally
     {
      SBUtils.freeAndNil(new Object[] { attrs });
     }
    }
    // Open mode 1 is used for the local source, and a non-zero result becomes an exception naming
    // the file.
    int ec = fsAdapter.getFileStream(localFileName, 1, TSBFileShareMode.ssmDenyWrite, source);
    if (ec != 0)
     SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsAdapter, ec, localFileName);
    try {
     // parentCall is passed on so that a Cancel while making the remote directory can stop a
     // multi-file upload.
     internalUploadStream(source.Stream, dstName, overwriteMode, resumeOffset, parentCall);
    }
    finally
    {
     SBUtils.freeAndNil(new Object[] { source.Stream });
    }
    if (!(repDate)) {
     if (FAdjustFileTimes) {
      ec = fsAdapter.fileGetTimes(localFileName, ft);
      Date ct2 = ft.CreationTime;
      Date mt2 = ft.ModificationTime;
      Date at2 = ft.LastAccessTime;
      if (ec != 0)
       throw new EElSimpleSFTPClientError("Failed to read file attributes");
      TElSftpFileAttributes attrs = new TElSftpFileAttributes();
      try {
       attrs.setIncludedAttributes(448);
       // Local times are converted to Unix seconds and cast to int for the time fields.
       attrs.setATimeCardinal((int)SBUtils.dateTimeToUnixTime(at2));
       attrs.setMTimeCardinal((int)SBUtils.dateTimeToUnixTime(mt2));
       attrs.setCTimeCardinal((int)SBUtils.dateTimeToUnixTime(ct2));
       setAttributes(dstName, attrs);
      }
      finally
      {
       SBUtils.freeAndNil(new Object[] { attrs });
      }
     }
    }
    else {
     TElSftpFileAttributes attrs = new TElSftpFileAttributes();
     try {
      attrs.setIncludedAttributes(448);
      attrs.setATimeCardinal((int)SBUtils.dateTimeToUnixTime(at));
      attrs.setMTimeCardinal((int)SBUtils.dateTimeToUnixTime(mt));
      attrs.setCTimeCardinal((int)SBUtils.dateTimeToUnixTime(ct));
      setAttributes(dstName, attrs);
     }
     finally
     {
      SBUtils.freeAndNil(new Object[] { attrs });
     }
    }
    }
    
   public final void downloadFile(String remoteFileName, String localFileName, TSBFileTransferMode overwriteMode)
   {
    downloadFile(remoteFileName, localFileName, overwriteMode, -1);
   }
   
   public final void uploadFile(String localFileName, String remoteFileName, TSBFileTransferMode overwriteMode)
   {
    uploadFile(localFileName, remoteFileName, overwriteMode, -1);
   }
   
   /**
    * Boolean overload. Without resume it performs an overwrite download. With resume it reads the
    * whole remote file from offset 0 into destStream with pipeline length 1 and no block
    * auto-adjust, and restores both settings afterwards.
    */
   public final void downloadStream(String remoteFileName, TElStream destStream, boolean resume)
   {
   byte[] remoteHandle = SBUtils.emptyArray();
   int bytesRead = 0;
   long offset = 0;
   int savedPipelineLength = 0;
   boolean savedAutoAdjust = false;
   TSBBoolean cancelled = new TSBBoolean();
   if (!(resume)) {
    downloadStream(remoteFileName, destStream, TSBFileTransferMode.ftmOverwrite, -1);
   }
   else {
    FTotalDownloadSize = -1;
    FErrorCode = 0;
    int flags = 0;
    if (!(FASCIIMode))
     flags = 0;
    else
     flags = 64;
    // Open flags are 1, plus 64 in ASCII mode.
    remoteHandle = openFile(remoteFileName, flags|1, null);
    savedPipelineLength = getPipelineLength();
    savedAutoAdjust = getAutoAdjustTransferBlock();
    setPipelineLength(1);
    setAutoAdjustTransferBlock(false);
    try {
     FDownloading = true;
     FDownloadStream = destStream;
     FCurrDownloadOffset = 0;
     if (!((remoteHandle!=null?remoteHandle.length:0) == 0)) {
      TSBBoolean.assign(false).fpcDeepCopy(cancelled);
      // Progress starts at 0 of an unknown (-1) total, and a Cancel from the handler aborts before
      // the first read.
      doProgress(FTotalDownloadSize, 0, cancelled);
      if (TSBBoolean.assign(cancelled)) throw new EElOperationCancelledError("Synchronous operation has been cancelled");
      FCurOp = TElSftpOperation.soRead;
      while (true) {
       FSR.waitToWrite();
       try {
        FCurOp = TElSftpOperation.soRead;
        if (flags == 64)
         bytesRead = FSFTPClient.readSync(remoteHandle, offset, null,0, (int)(32768));
        else
         bytesRead = FSFTPClient.readSync(remoteHandle, offset, null,0, (int)(65535));
       }
       finally
       {
        FSR.done();
       }
       // in ASCII mode the offset advances by the raw byte count of the last read
       if (flags == 64)
        offset += FSFTPClient.getLastReadCount();
       else
        offset += bytesRead;
       FCurrDownloadOffset = offset;
       // A read of 0 bytes ends the loop.
       if (bytesRead == 0)  break;
      } // while
     }
    }
    finally
    {
     FDownloading = false;
     setPipelineLength(savedPipelineLength);
     setAutoAdjustTransferBlock(savedAutoAdjust);
     if (getActive())
     {
      // The handle is closed only when the connection can still carry the request: an external
      // transport, or the internal socket in state 4.
      if ((!(getUseInternalSocket())) || (getUseInternalSocket()) && (FSocket.getState() == 4))
       closeHandle(remoteHandle);
     }
    }
   }
   }

    /**
     * <p>This method transfers the contents of a TElStream to a file on the server.</p>
     *
     * @param stream The source stream for the data transfer.
     * @param path The path to the file to write to.
     * @param mode The transfer mode to use.
     * @param size The offset to resume from, or -1 to use the size of the remote file.
     */
    public final void uploadStream(TElStream stream, String path, TSBFileTransferMode mode, long size) {
        internalUploadStream(stream, path, mode, size, false);
    }

    public final void uploadStream(TElStream stream, String path, TSBFileTransferMode mode) {
        uploadStream(stream, path, mode, -1);
    }

    /**
     * <p>This method transfers the contents of a TElStream to a file on the server.</p>
     *
     * @param stream The source stream for the data transfer.
     * @param path The path to the file to write to.
     * @param mode The transfer mode to use.
     * @param size The offset to resume from, or -1 to use the size of the remote file.
     * @param internal Whether this is an internal call; a cancelled directory creation then raises
     *  EElInternalMultipleFileOperationCancellationException.
     */
    protected final void internalUploadStream(TElStream stream, String path, TSBFileTransferMode mode, long size, boolean internal) {
        byte[] handle;
        byte[] Buffer = new byte[0];
        int read;
        int flags;
        boolean create;
        boolean notFound;
        TElSftpFileAttributes attrs;
        String dir;
        TSBBoolean skip;
        TSBBoolean cancel;
        SBUtils.emptyArray();
        
        cancel = new TSBBoolean();
        skip = new TSBBoolean();
        
        // Flow: decide from the mode and the remote size where to start and whether anything needs
        // sending, then make the parent directory. Next, open the remote file, retrying with 0x20
        // in mode 0 when it is missing. Finally copy the stream in 256 KiB reads through write(),
        // with progress after each read.
        try {
            // Base open flags are 0x1a, and ASCII mode adds 0x40.
            flags = 0x1a;
            
            if (FASCIIMode) {
                flags = flags | 0x40;
            }
            
            // mode 3 is resume
            if ((mode.fpcOrdinal() == 3) && ((flags & 0x40) != 0)) {
                throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");
            }
            
            create = true;
            notFound = false;
            
            // Modes 1, 2 and 3 look at the remote file's size first; other modes start at offset
            // 0.
            if ((mode.fpcOrdinal() == 1) || (mode.fpcOrdinal() == 2) || (mode.fpcOrdinal() == 3)) {
                
                try {
                    attrs = new TElSftpFileAttributes();
                    
                    try {
                        // size attribute
                        attrs.setIncludedAttributes(1);
                        
                        requestAttributes(path, true, attrs);
                        
                        // With no size in the reply, the file is treated as new and written from
                        // offset 0. Mode 1 leaves an existing file alone (create false, nothing
                        // uploaded), and mode 2 appends after the remote size. Mode 3 has nothing
                        // to do when the remote file is at least as long as the stream; otherwise
                        // it resumes at size, which -1 replaces with the remote size.
                        if ((attrs.getIncludedAttributes() & 1) != 1) {
                            create = true;
                            size = 0;
                        } else if (mode.fpcOrdinal() == 1) {
                            create = false;
                            size = 0;
                        } else if (mode.fpcOrdinal() == 2) {
                            size = attrs.getSize();
                            create = true;
                        } else {
                            if (attrs.getSize() >= stream.getLength()) {
                                create = false;
                            } else {
                                create = true;
                            }
                            
                            if (size == (-1)) {
                                size = attrs.getSize();
                            }
                            
                            // Example: with a 1000-byte stream, a 400-byte remote file and size
                            // -1, size becomes 400 and bytes 400 to 999 are sent. A caller offset
                            // of 600 against a 400-byte remote file is refused.
                            if (attrs.getSize() < size) {
                                throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) size);
                            }
                        }
                    } finally {
                        Object[] attrsRef = {attrs};
                        SBUtils.freeAndNil(attrsRef);
                    }
                } catch (EElSFTPError e) {
                    // 2: no such file
                    if (e.getErrorCode() != 2) {
                        throw e;
                    }
                    create = true;
                    size = 0;
                    notFound = true;
                }
                
                // An existing remote file in append or resume mode is opened with 0x18 cleared and
                // 0x84 or 0x80 set instead; a missing file keeps the base flags.
                if ((mode.fpcOrdinal() == 2) && create && !notFound) {
                    flags = (flags & ~0x18) | 0x84;
                } else if ((mode.fpcOrdinal() == 3) && create && !notFound) {
                    flags = (flags & ~0x18) | 0x80;
                }
            } else {
                size = 0;
            }
            
            // Mode 0 drops bit 0x10 when FUseTruncateFlagOnUpload is off.
            if ((mode.fpcOrdinal() == 0) && (FUseTruncateFlagOnUpload == false)) {
                flags = flags & (~0x10);
            }
            
            // Nothing to upload
            if (!create) {
                return;
            }
            
            try {
                dir = SBStrUtils.sbExtractFilePath(path);
                
                // A missing parent directory goes through the directory events, with a trailing
                // "/" added first. Skip returns with nothing uploaded. Cancel returns too, or
                // raises the internal cancellation when internal is true.
                if (dirExists(dir) == false) {
                    TSBBoolean.assign(false).fpcDeepCopy(skip);
                    TSBBoolean.assign(false).fpcDeepCopy(cancel);
                    if ((dir != null) && (dir.length() > 0)) {
                        if (SBStrUtils.stringEndsWith(dir, "/") == false) {
                            dir += ("/");
                        }
                    }
                    conditionallyCreateRemoteDirectory(dir, skip, cancel);
                    if (TSBBoolean.assign(skip)) {
                        return;
                    } else if (TSBBoolean.assign(cancel)) {
                        if (internal) {
                            throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
                        }
                        return;
                    }
                }
            } 
            catch (EElInternalMultipleFileOperationCancellationException e) {
                throw e;
            } catch (Exception e) {
                // Other errors from checking or making the directory are swallowed unless the
                // default handler asks to rethrow, and the upload then proceeds to openFile.
                if (SBUtils.defaultExceptionHandler(e)) {
                    throw e;
                }
            }
            
            try {
                handle = openFile(path, flags, null);
            } catch (EElSFTPError e) {
                // In mode 0, a no-such-file reply removes any remaining file and retries with 0x20
                // added to the flags; other errors propagate.
                if ((e.getErrorCode() == 2) && (mode.fpcOrdinal() == 0)) {
                    if (fileExists(path)) {
                        removeFile(path);
                    }
                    
                    handle = openFile(path, flags | 0x20, null);
                } else {
                    throw e;
                }
            }
            
            
            FUploading = true;
            int handleLength;
            
            try {
                if (handle != null) {
                    handleLength = handle.length;
                } else {
                    handleLength = 0;
                }
                
                if (handleLength != 0) {
                    FCurrUploadDelta = 0;
                    FCurrUploadOffset = size;
                    
                    // mode 2 is append
                    if ((size != 0) && (mode.fpcOrdinal() != 2)) {
                        // Outside append mode the stream is read from offset size, so the local
                        // and remote offsets line up. In append mode the stream is read from its
                        // current position and written at the remote end.
                        stream.setPosition(size);
                    }
                    
                    try {
                        // A stream that cannot report its length gives an unknown total of -1,
                        // unless the default handler asks to rethrow.
                        FTotalUploadSize = stream.getLength();
                    } catch (Exception e) {
                        if (SBUtils.defaultExceptionHandler(e)) {
                            throw e;
                        } else {
                            FTotalUploadSize = (-1);
                        }
                    }
                    
                    // One 256 KiB (0x40000) read buffer; write() splits each read into requests of
                    // at most 128 KiB.
                    Buffer = (byte[]) system.fpc_setlength_dynarr_generic(Buffer, new byte[0x40000], false, true);
                    TSBBoolean.assign(false).fpcDeepCopy(cancel);
                    doProgress(FTotalUploadSize, 0, cancel);
                    
                    if (TSBBoolean.assign(cancel)) {
                        throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                    }
                    
                    do {
                        try {
                            read = stream.read(Buffer, 0, Buffer.length);
                        } catch (Exception ex) {
                            read = 0;
                            if (SBUtils.defaultExceptionHandler(ex)) {
                                throw ex;
                            }
                        }
                        
                        if (read > 0) {
                            // The remote offset advances by exactly the bytes read. Example: 600
                            // bytes from offset 400 fit in one read, the write goes to 400, and
                            // size becomes 1000.
                            write(handle, size, Buffer, 0, read);
                            size += read;
                            FCurrUploadOffset += read;
                        }
                        
                        // Both branches stop on the first read of 0 bytes. A failing read counts
                        // as 0 when the default handler lets it pass, so it also ends the loop.
                        if (((FTotalUploadSize == (-1)) && (read == 0)) || ((FTotalUploadSize >= 0) && (read == 0))) {
                            break;
                        }
                        
                        TSBBoolean.assign(false).fpcDeepCopy(cancel);
                        
                        doProgress(FTotalUploadSize, size, cancel);
                        
                        if (TSBBoolean.assign(cancel)) {
                            throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                        }
                        
                    } // repeat
                    while (true);
                    
                    // ASCII uploads end with finalizeTextWrite before the handle is closed.
                    if (FASCIIMode) {
                        finalizeTextWrite(handle);
                    }
                }
            } finally {
                FUploading = false;
                
                // As in the downloads, the handle is closed only when the transport can still
                // carry the request.
                if (getActive() && (!getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4)))) {
                    closeHandle(handle);
                }
            }
        } finally {
            byte[][] bufferRef = {Buffer};
            SBUtils.releaseArray(bufferRef);
        }
    }

    /**
     * This method transfers a remote file into a stream.
     *
     * @param path The path to the source file.
     * @param stream The destination stream to store received data.
     * @param mode The transfer mode to use.
     * @param offset The offset in the stream to resume from, or -1 to use the end of the stream.
     */
    public final void downloadStream(String path, TElStream stream, TSBFileTransferMode mode, long offset) {
        int count;
        byte[] handle;
        long TotalSize;
        boolean SizeKnows;
        boolean resumeFromEnd;
        TElSftpFileAttributes attrs;
        boolean needsOpen;
        int flags;
        boolean blCached;
        int oldPipelineLength;
        TSBBoolean cancel;
        
        // Flow: ask for the remote size, set the stream position from the mode, and open the file
        // only if something remains to read. Then read until the known size is covered or the
        // server returns 0 bytes. readSync gets no buffer, so the stream is filled by
        // handleSftpData.
        cancel = new TSBBoolean();
        SBUtils.emptyArray();
        TotalSize = -1;
        SizeKnows = false;
        
        try {
            attrs = new TElSftpFileAttributes();
            
            try {
                // size attribute
                attrs.setIncludedAttributes(1);
                // A failed size request is swallowed unless the default handler rethrows, and the
                // size stays unknown.
                requestAttributes(path, true, attrs);
                
                if ((attrs.getIncludedAttributes() & 1) == 1) {
                    if ((attrs.getSize() > 0) || (FTreatZeroSizeAsUndefined == false)) {
                        TotalSize = attrs.getSize();
                        SizeKnows = true;
                    }
                }
            } finally {
                Object[] attrsRef = {attrs};
                SBUtils.freeAndNil(attrsRef);
            }
        } catch (Exception ex) {
            TotalSize = -1;
            if (SBUtils.defaultExceptionHandler(ex)) {
                throw ex;
            }
        }
        
        if (SizeKnows == false) {
            FTotalDownloadSize = -1;
        } else {
            FTotalDownloadSize = TotalSize;
        }
        
        FErrorCode = 0;
        needsOpen = true;
        
        if (FASCIIMode == false) {
            flags = 0;
        } else {
            flags = 0x40;
        }
        
        // mode 2 appends to the end of the stream, mode 3 resumes
        if ((mode.fpcOrdinal() == 3) && (flags != 0)) {
            throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");
        } else if (mode.fpcOrdinal() == 2) {
            stream.seek(0, TSBSeekOrigin.soFromEnd);
            offset = 0;
        } else if (mode.fpcOrdinal() == 3) {
            // Resume with -1 starts at the stream's end. Example: with a 500-byte stream and an
            // 800-byte remote file, the stream seeks to 500 and 300 bytes are read. If the remote
            // file has 500 bytes or fewer, the file is not opened at all.
            resumeFromEnd = (offset == (-1));
            if (resumeFromEnd) {
                offset = stream.getLength();
            }
            
            // A resume offset past the stream's end is refused with 120833.
            if (stream.getLength() < offset) {
                throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) offset);
            }
            
            if (resumeFromEnd) {
                stream.seek(0, TSBSeekOrigin.soFromEnd);
            } else {
                stream.seek(offset, TSBSeekOrigin.soFromBeginning);
            }
            
            if (SizeKnows && (TotalSize <= offset)) {
                needsOpen = false;
            }
        } else {
            offset = 0;
        }
        
        if (needsOpen) {
            handle = openFile(path, flags | 1, null);
            blCached = false;
            
            // Binary downloads of known size keep the current pipeline settings. ASCII or
            // unknown-size downloads run with pipeline length 1 and no block auto-adjust, and only
            // these restore the settings at the end.
            if ((FASCIIMode == false) && SizeKnows) {
                blCached = getAutoAdjustTransferBlock();
                oldPipelineLength = 1;
            } else {
                oldPipelineLength = getPipelineLength();
                blCached = getAutoAdjustTransferBlock();
                setPipelineLength(1);
                setAutoAdjustTransferBlock(false);
            }
            
            try {
                FDownloading = true;
                FDownloadStream = stream;
                // handleSftpProgress adds this starting offset to each progress report.
                FCurrDownloadOffset = offset;
                
                if (handle != null) {
                    count = handle.length;
                } else {
                    count = 0;
                }
                
                if (count != 0) {
                    TSBBoolean.assign(false).fpcDeepCopy(cancel);
                    doProgress(FTotalDownloadSize, 0, cancel);
                    if (TSBBoolean.assign(cancel)) {
                        throw new EElOperationCancelledError("Synchronous operation has been cancelled");
                    }
                    
                    FCurOp = TElSftpOperation.soRead;
                    // ASCII reads advance by getLastReadCount, the raw count of the last read, and
                    // stop on a 0-byte read.
                    if (flags == 0x40) {
                        do {
                            FSR.waitToWrite();
                            try {
                                FCurOp = TElSftpOperation.soRead;
                                
                                count = FSFTPClient.readSync(handle, offset, null, 0, (int) 32768);
                                offset += FSFTPClient.getLastReadCount();
                                FCurrDownloadOffset = offset;
                                FSFTPClient.getLastReadCount();
                            } finally {
                                FSR.done();
                            }
                        } // repeat
                        while (count != 0);
                    } else if (SizeKnows == false) {
                        // Unknown size: 65535-byte requests are read until the server returns 0
                        // bytes.
                        do {
                            FSR.waitToWrite();
                            try {
                                FCurOp = TElSftpOperation.soRead;
                                
                                count = FSFTPClient.readSync(handle, offset, null, 0, (int) 0xFFFF);
                                offset += count;
                                FCurrDownloadOffset = offset;
                            } finally {
                                FSR.done();
                            }
                        } // repeat
                        while (count != 0);
                    } else {
                        while (TotalSize > 0) {
                            // Known size: each call asks for at most 0x2000 × 0x1000 = 33554432
                            // bytes (32 MiB), and the full count is taken as read. Example: a 50
                            // MiB remote file is read as 32 MiB, then 18 MiB, after which
                            // TotalSize is 0.
                            count = (int) SBUtils.min(TotalSize, 0x2000 * (0x1000));
                            FSR.waitToWrite();
                            try {
                                FCurOp = TElSftpOperation.soRead;
                                
                                FSFTPClient.readSync(handle, offset, null, 0, count);
                                offset += count;
                                TotalSize -= count;
                                FCurrDownloadOffset = offset;
                            } finally {
                                FSR.done();
                            }
                        }
                    }
                }
            } finally {
                FDownloading = false;
                
                if (FASCIIMode || (SizeKnows == false)) {
                    setPipelineLength(oldPipelineLength);
                    setAutoAdjustTransferBlock(blCached);
                }
                if (getActive() && (!getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4)))) {
                    closeHandle(handle);
                }
            }
        }
    }

    public final void downloadStream(String path, TElStream stream, TSBFileTransferMode mode) {
        downloadStream(path, stream, mode, -1);
    }

  public final void downloadFile(String ARemoteFile, String ALocalFile)
  {
    downloadFile(ARemoteFile, ALocalFile, TSBFileTransferMode.ftmOverwrite);
  }

  /**
   * With false this is a plain overwrite download. With true it makes the parent directory through
   * the events, where Skip or Cancel returns quietly, then creates the local file with open mode 4
   * and streams into it.
   */
  public final void downloadFile(String ARemoteFile, String ALocalFile, boolean AUseFSAdapter) 
  {
    try
    {
      if (!AUseFSAdapter)
      {
        downloadFile(ARemoteFile, ALocalFile, TSBFileTransferMode.ftmOverwrite);
      }
      else
      {
        TSBBoolean localCreateDirCancel = new TSBBoolean();
        TSBBoolean localCreateDirSkip = new TSBBoolean();
        TElCustomFileSystemAdapter adapter = currentFSAdapter();
        FErrorCode = 0;
        String fullLocal = adapter.getFullPath(ALocalFile);
        String localDir = adapter.getDirectoryName(fullLocal);
        if (!adapter.directoryExists(localDir))
        {
          TSBBoolean.assign(false).fpcDeepCopy(localCreateDirCancel);
          TSBBoolean.assign(false).fpcDeepCopy(localCreateDirSkip);
          conditionallyCreateLocalDirectory(localDir, adapter,
            localCreateDirCancel, localCreateDirSkip);
          
          if (
            (TSBBoolean.assign(localCreateDirCancel)) ||
            (TSBBoolean.assign(localCreateDirSkip))
            )
            return ;
          
        }
        TElVFSOutputFileStream str = new TElVFSOutputFileStream();
        int err = adapter.getFileStream(ALocalFile, 4, TSBFileShareMode.ssmDenyWrite, str);
        TElStream stream = str.Stream;
        if (err != 0)
          SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, err, ALocalFile);
        
        long failedTransferPos = -1;
        try
        {
          try
          {
            downloadStream(ARemoteFile, stream, AUseFSAdapter);
          }
          finally
          {
            failedTransferPos = stream.getPosition();
            Object[] stream_obj = new Object[] { stream };
            SBUtils.freeAndNil(stream_obj);
            stream = (TElStream) stream_obj[0];
          }
        }
        catch (Exception dummy)
        {
          // remove the local file only when nothing has been written to it
          if (FDeleteFailedDownloads && (failedTransferPos == 0))
            adapter.fileDelete(ALocalFile);
          throw dummy;
        }
      }
    }
    catch (Throwable E)
    {
      throw rethrow$(E);
    }
  }

  public final void uploadFile(String ALocalFile, String ARemoteFile)
  {
    uploadFile(ALocalFile, ARemoteFile, TSBFileTransferMode.ftmOverwrite);
  }

  /**
   * With true, the local file is opened with mode 1 and passed to the boolean uploadStream
   * overload, and the stream is freed on every path.
   */
  public final void uploadFile(String ALocalFile, String ARemoteFile, boolean AUseFSAdapter)
  {
    if (!AUseFSAdapter)
    {
      uploadFile(ALocalFile, ARemoteFile, TSBFileTransferMode.ftmOverwrite);
    }
    else
    {
      TElCustomFileSystemAdapter adapter = currentFSAdapter();
      TElVFSOutputFileStream str = new TElVFSOutputFileStream();
      FErrorCode = 0;
      int err = adapter.getFileStream(ALocalFile, 1, TSBFileShareMode.ssmDenyWrite, str);
      TElStream stream = str.Stream;
      if (err != 0)
        SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, err, ALocalFile);
      
      try
      {
        uploadStream(stream, ARemoteFile, AUseFSAdapter);
      }
      finally
      {
        Object[] stream_obj = new Object[] { stream };
        SBUtils.freeAndNil(stream_obj);
        stream = (TElStream) stream_obj[0];
      }

    }
  }

  /**
   * With false, this is an overwrite upload through the main path. With true, the remote file is
   * opened with fixed flags and the stream is written from remote offset 0 in 256 KiB reads. That
   * path skips the mode checks, directory creation and size lookup of internalUploadStream.
   */
  public final void uploadStream(TElStream AStream, String ARemoteFile, boolean AUseFSAdapter)
  {
    try
    {
      if (!AUseFSAdapter)
      {
        uploadStream(AStream,
                     ARemoteFile,
                     TSBFileTransferMode.ftmOverwrite,
                     -1);
        return;
      }
      TSBBoolean Cancel = new TSBBoolean();
      byte[] Buf = new byte[0];
      try
      {
        // 26 is 0x1a, the base flags also used by internalUploadStream, and 90 adds 0x40 for ASCII
        // mode.
        int Modes = FASCIIMode ? 90 : 26;
        // 0x10 is the truncate flag
        if (!FUseTruncateFlagOnUpload)
          Modes = Modes & ~0x10;
        byte[] Handle;
        try
        {
          Handle = openFile(ARemoteFile, Modes, null);
        }
        catch (EElSFTPError OpenError)
        {
          // A no-such-file reply removes any remaining file and retries with 0x20 added; any other
          // error propagates.
          if (OpenError.getErrorCode() != 2)
            throw OpenError;
          if (fileExists(ARemoteFile))
            removeFile(ARemoteFile);
          Handle = openFile(ARemoteFile, Modes | 0x20, null);
        }
        FUploading = true;
        try
        {
          if (((Handle != null) ? Handle.length : 0) != 0)
          {
            FCurrUploadDelta = 0;
            FCurrUploadOffset = 0;
            try
            {
              FTotalUploadSize = AStream.getLength();
            }
            catch (Exception LengthError)
            {
              if (SBUtils.defaultExceptionHandler(LengthError))
                throw LengthError;
              FTotalUploadSize = -1;
            }
            Buf = new byte[262144];
            TSBBoolean.assign(false).fpcDeepCopy(Cancel);
            doProgress(FTotalUploadSize, 0, Cancel);
            if (TSBBoolean.assign(Cancel))
              throw new EElOperationCancelledError("Synchronous operation has been cancelled");
            long Position = 0;
            while (true)
            {
              int Read;
              try
              {
                Read = AStream.read(Buf, 0, 262144);
              }
              catch (Exception ReadError)
              {
                if (SBUtils.defaultExceptionHandler(ReadError))
                  throw ReadError;
                Read = 0;
              }
              if (Read > 0)
              {
                write(Handle, Position, Buf, 0, Read);
                Position += Read;
                FCurrUploadOffset += Read;
              }
              if (((FTotalUploadSize == -1) && (Read == 0)) ||
                  ((FTotalUploadSize >= 0) && (Read == 0)))
                break;
              TSBBoolean.assign(false).fpcDeepCopy(Cancel);
              doProgress(FTotalUploadSize, Position, Cancel);
              if (TSBBoolean.assign(Cancel))
                throw new EElOperationCancelledError("Synchronous operation has been cancelled");
            }
            if (FASCIIMode)
              finalizeTextWrite(Handle);
          }
        }
        finally
        {
          FUploading = false;
          if (getActive() &&
              (!getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4))))
            closeHandle(Handle);
        }
      }
      finally
      {
        byte[][] BufRef = new byte[][] { Buf };
        SBUtils.releaseArray(BufRef);
      }
    }
    catch (Throwable E)
    {
      throw rethrow$(E);
    }
  }

  /**
   * Active means the SFTP client reports active; an SSH connection alone does not count.
   */
  public final boolean getActive()
  {
    boolean result = FSFTPClient.getActive();
    return result;
  }

  public final String getAddress()
  {
    String result = FSocket.getAddress();
    return result;
  }

  public final int getAuthenticationTypes()
  {
    int result = FClient.getAuthenticationTypes();
    return result;
  }

  public final String getClientHostname()
  {
    String result = FClient.getClientHostName();
    return result;
  }

  public final String getClientUsername()
  {
    String result = FClient.getClientUserName();
    return result;
  }

  protected final short getCompressionAlgorithmCS()
  {
    short result = FClient.getCompressionAlgorithmClientToServer();
    return result;
  }

  public final boolean getCompressionAlgorithm(short idx)
  {
    boolean result = FClient.getCompressionAlgorithm(idx);
    return result;
  }

  protected final short getCompressionAlgorithmSC()
  {
    short result = FClient.getCompressionAlgorithmServerToClient();
    return result;
  }

  public final int getCompressionLevel()
  {
    int result = FClient.getCompressionLevel();
    return result;
  }

  protected final short getEncryptionAlgorithmCS()
  {
    short result = FClient.getEncryptionAlgorithmClientToServer();
    return result;
  }

  public final boolean getEncryptionAlgorithm(short idx)
  {
    boolean result = FClient.getEncryptionAlgorithm(idx);
    return result;
  }

  protected final short getEncryptionAlgorithmSC()
  {
    short result = FClient.getEncryptionAlgorithmServerToClient();
    return result;
  }

  public final boolean getForceCompression()
  {
    boolean result = FClient.getForceCompression();
    return result;
  }

  public final short getKexAlgorithm()
  {
    short result = FClient.tElSSHClass$KexAlgorithm$public$getter$972();
    return result;
  }

  public final boolean getKexAlgorithm(short idx)
  {
    boolean result = FClient.getKexAlgorithm(idx);
    return result;
  }

  public final TElSSHCustomKeyStorage getKeyStorage()
  {
    TElSSHCustomKeyStorage result = FClient.getKeyStorage();
    return result;
  }

  public final String getLastSyncComment()
  {
    String result;
    // errors 601 and 603 are described by the SSH client
    if ((FErrorCode == 601) || (FErrorCode == 603))
      result = FClient.getErrorString();
    else
      result = FSFTPClient.getLastSyncComment();
    return result;
  }

  /**
   * Same selection as getLastSyncComment: FErrorCode for the two SSH-level codes, and the SFTP
   * client's value otherwise.
   */
  public final int getLastSyncError()
  {
    int result;
    if ((FErrorCode == 601) || (FErrorCode == 603))
      result = FErrorCode;
    else
      result = FSFTPClient.getLastSyncError();
    return result;
  }

  protected final short getMacAlgorithmCS()
  {
    short result = FClient.getMacAlgorithmClientToServer();
    return result;
  }

  public final boolean getMACAlgorithm(short idx)
  {
    boolean result = FClient.getMACAlgorithm(idx);
    return result;
  }

  protected final short getMacAlgorithmSC()
  {
    short result = FClient.getMacAlgorithmServerToClient();
    return result;
  }

  public final String getPassword()
  {
    String result = FClient.getPassword();
    return result;
  }

  public final int getPort()
  {
    int result = FSocket.getPort();
    return result;
  }

  public final short getPublicKeyAlgorithm()
  {
    short result = FClient.tElSSHClass$PublicKeyAlgorithm$public$getter$975();
    return result;
  }

  public final boolean getPublicKeyAlgorithm(short idx)
  {
    boolean result = FClient.getPublicKeyAlgorithm(idx);
    return result;
  }

  public final String getServerCloseReason()
  {
    String result = FClient.getServerCloseReason();
    return result;
  }

  public final String getServerSoftwareName()
  {
    String result = FClient.getServerSoftwareName();
    return result;
  }

  public final int getSftpBufferSize()
  {
    int result = FSFTPClient.getSftpBufferSize();
    return result;
  }

  public final String getSoftwareName()
  {
    String result = FClient.getSoftwareName();
    return result;
  }

  public final String getUsername()
  {
    String result = FClient.getUserName();
    return result;
  }

  public final short getVersion()
  {
    short result = FSFTPClient.getVersion();
    return result;
  }

  public final short getVersions()
  {
    short result = FSFTPClient.getVersions();
    return result;
  }

  public final boolean getUseUTF8()
  {
    boolean result = FSFTPClient.getUseUTF8();
    return result;
  }

  public final boolean getUseUTF8OnV3()
  {
    boolean result = FSFTPClient.getUseUTF8OnV3();
    return result;
  }

  public final String getRemoteCharset()
  {
    String result = FSFTPClient.getRemoteCharset();
    return result;
  }

  public final boolean getAutoAdjustTransferBlock()
  {
    boolean result = FSFTPClient.getAutoAdjustTransferBlock();
    return result;
  }

  public final int getDownloadBlockSize()
  {
    int result = FSFTPClient.getDownloadBlockSize();
    return result;
  }

  public final int getUploadBlockSize()
  {
    int result = FSFTPClient.getUploadBlockSize();
    return result;
  }

  public final int getPipelineLength()
  {
    int result = FSFTPClient.getPipelineLength();
    return result;
  }

  public final TElSftpExtendedProperties getExtendedProperties()
  {
    TElSftpExtendedProperties result = FSFTPClient.getExtendedProperties();
    return result;
  }

  public final boolean getAutoAdjustCiphers()
  {
    boolean result = FClient.getAutoAdjustCiphers();
    return result;
  }

  /**
   * requestAbsolutePath reads this field right after its synchronous call returns.
   */
  protected final void handleAbsolutePath(TObject Sender, String NewPath)
  {
    FOpStrParams = NewPath;
  }

  protected final void handleAttributes(TObject Sender, TElSftpFileAttributes AAttributes)
  {
    // Attributes are copied only when FCurOp has ordinal 13 and FOpParams is an attribute object.
    // The caller chose which attributes to ask for before the request.
    if (FCurOp.fpcOrdinal() == 13)
    {
      if ((Object) (FOpParams) instanceof TElSftpFileAttributes)
        AAttributes.copyTo((TElSftpFileAttributes) FOpParams);
    }
  }

  protected final void handleSFTPError(TObject Sender, int Code, String Message)
  {
    FErrorCode = Code;
  }

  /**
   * Copies the listing out of the SFTP client's array. Ordinal 8 or 18 with a single file-info
   * target takes the first entry. Ordinal 7 with a list target appends a copy of every entry, and
   * the list's owner must free them.
   */
  protected final void handleDirectoryListing(TObject Sender, TElSftpFileInfo[] FileList)
  {
    TElSftpFileInfo FI;
    int com;
    com = (FileList != null) ? FileList.length : 0;
    TElSftpFileInfo[] curr = new TElSftpFileInfo[com];
    system.fpc_copy_shallow_array(FileList, curr, -1, -1);
    if ((FCurOp.fpcOrdinal() == 8) ||
        (FCurOp.fpcOrdinal() == 18))
    {
      if ((Object)(FOpParams) instanceof TElSftpFileInfo)
        curr[0].copyTo((TElSftpFileInfo) FOpParams);
    }
    else
      if ((FCurOp.fpcOrdinal() == 7) &&
          (FOpParams instanceof ArrayList))
        for (int i_ = 0; i_ <= com - 1; i_++)
        {
          FI = new TElSftpFileInfo();
          curr[i_].copyTo(FI);
          ((ArrayList) FOpParams).add_2(FI);
        }
  }

  /**
   * Only FCurOp ordinal 6 uses the data. During a download it is appended to FDownloadStream.
   */
  protected final void handleSftpData(TObject Sender, byte[] Buffer)
  {
    if (FCurOp.fpcOrdinal() == 6)
      if (FDownloading && FDownloadStream != null)
        FDownloadStream.write(Buffer, 0, (Buffer != null) ? Buffer.length : 0);
      else
        if ((FDataBuf != Buffer) && (((FDataBuf != null) ? FDataBuf.length : 0) > 0))
              SBUtils.sbMove(Buffer, 0, FDataBuf, 0, (Buffer != null) ? Buffer.length : 0);
  }

  /**
   * Extended replies are written only while extensionCmd has set a response stream, and are
   * dropped at other times.
   */
  protected final void handleSftpExtendedReply(TObject Sender, byte[] Buffer)
  {
    if (FExtendedResponseStream != null)
      FExtendedResponseStream.write(Buffer, 0, (Buffer != null) ? Buffer.length : 0);
  }

  protected final void handleSftpOpen(TObject Sender)
  {
    FOpened = true;
  }

  protected final void handleSftpClose(TObject Sender)
  {
    FOpened = false;
  }

  /**
   * Rewrites progress into whole-transfer terms. Uploads report Complete + FCurrUploadOffset +
   * FCurrUploadDelta against FTotalUploadSize, and downloads report Complete + FCurrDownloadOffset
   * against FTotalDownloadSize; otherwise the SFTP values pass through. Example: a download
   * resumed at 500 of 800 with Complete 100 is reported as 600 of 800.
   */
  protected final void handleSftpProgress(TObject Sender, long Total, long Complete, TSBBoolean Cancel)
  {
    long um_total = 0;
    long um_completed = 0;

    if (!FUploading)
      if (FDownloading)
      {
        um_total = FTotalDownloadSize;
        um_completed = Complete + FCurrDownloadOffset;
      }
      else
      {
        um_total = Total;
        um_completed = Complete;
      }
    else
    {
      um_total = FTotalUploadSize;
      um_completed = Complete + FCurrUploadOffset + FCurrUploadDelta;
    }

    // A known total smaller than the completed count is raised to it, so the event does not see a
    // completed count above the total; an unknown total (-1) is kept. Example: total 800 and
    // completed 850 are reported as 850 of 850.
    if (
      (um_total >= um_completed) ||
      (um_total < 0)
      )
    {
      Total = um_total;
    }
    else
      Total = um_completed;
    
    // With no user handler, Cancel is forced to false.
    if (FOnProgress.method.code == null)
      TSBBoolean.assign(false).fpcDeepCopy(Cancel);
    else
      FOnProgress.invoke(this, Total, um_completed, Cancel);
  }

  protected final void handleSftpStatVFS(TObject Sender, TElSftpStatVFSReply AReply)
  {
    if ((Object)(FOpParams) instanceof TElSftpStatVFSReply)
      ((TElSftpStatVFSReply) FOpParams).assign(AReply);
  }

  /**
   * Cancel is answered false on every reply, so a hash reply does not stop the request.
   */
  protected final void handleSftpFileHash(TObject Sender, TElSftpCheckFileReply AReply, TSBBoolean Cancel)
  {
    if (FOpParams instanceof TElSftpCheckFileReply)
      ((TElSftpCheckFileReply) FOpParams).assign(AReply);
    
    TSBBoolean.assign(false).fpcDeepCopy(Cancel);
  }

  protected final void handleSftpAvailableSpace(TObject Sender, TElSftpSpaceAvailableReply AReply)
  {
    if ((Object)(FOpParams) instanceof TElSftpSpaceAvailableReply)
      ((TElSftpSpaceAvailableReply) FOpParams).assign(AReply);
  }

  /**
   * Copies a name reply into FOpParams when the caller supplied a file-info object there.
   */
  protected final void handleSftpName(TObject Sender, TElSftpFileInfo AItem)
  {
    if ((Object)(FOpParams) instanceof TElSftpFileInfo)
      AItem.copyTo((TElSftpFileInfo) FOpParams);
  }

  protected final void handleSftpBlockTransferPrepared(TObject Sender, long FileId, long FileLen, TSBSftpTransferDirection BlockType, boolean ASCIIMode, TSBInteger BlockSize, TSBInteger BlockCount)
  {
    if (FOnBlockTransferPrepared.method.code != null)
      FOnBlockTransferPrepared.invoke(this, FileId, FileLen, BlockType, ASCIIMode, BlockSize, BlockCount);
  }

  /**
   * As in the other wrappers, the lock is held for the whole synchronous request, and FCurOp
   * records the operation for the handlers.
   */
  public final void block(byte[] AIV, long AFirstBlock, long ALastBlock, int AAccessMask)
  {
    FSR.waitToWrite();
    try
    {
      FLastOpTick = (int) SBUtils.getTickCount();
      FCurOp = TElSftpOperation.soBlock;
      FSFTPClient.blockSync(AIV, AFirstBlock, ALastBlock, AAccessMask);
    }
    finally
    {
      FSR.done();
    }
  }

  /**
   * The response stream is attached only while the lock is held and is detached in finally, so
   * replies to later requests are not written into it.
   */
  public final void extensionCmd(String Name, byte[] Data, TElStream ResponseStream) throws InterruptedException
  {
    FSR.waitToWrite();
    try
    {
      FExtendedResponseStream = ResponseStream;
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.extensionCmdSync(Name, Data);
    }
    finally
    {
      FExtendedResponseStream = null;
      FSR.done();
    }

  }

  public final void extensionCmd(String Name, TElStream ResponseStream) throws InterruptedException
  {
    FSR.waitToWrite();
    try
    {
      FExtendedResponseStream = ResponseStream;
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.extensionCmdSync(Name);
    }
    finally
    {
      FExtendedResponseStream = null;
      FSR.done();
    }

  }

	/**
	 * Makes a remote directory and any missing parents. A trailing "/" is stripped, and an empty
	 * last name, as for "/", or an existing path ends the recursion; otherwise the parent is made
	 * first. Example: when only /a exists and "/a/b/c" is asked for, /a/b is checked and made,
	 * then /a/b/c.
	 */
	public final void createDirectoryPath(String path)
	{
		if (SBStrUtils.stringEndsWith(path, "/"))
			path = SBStrUtils.stringSubstring(path, 1, (path == null ? 0 : path.length()) - 1);
		String fileName = SBStrUtils.sbExtractFileName(path);
		if ((fileName == null ? 0 : fileName.length()) == 0)
			return;
		boolean exists = true;
		TElSftpFileAttributes attributes = new TElSftpFileAttributes();
		try
		{
			try
			{
				// 0 asks for no attributes; the request only shows whether the path exists.
				attributes.setIncludedAttributes(0);
				requestAttributes(path, true, attributes);
			}
			finally
			{
				Object[] objects = {attributes};
				SBUtils.freeAndNil(objects);
			}
		}
		catch (EElSFTPError e)
		{
			EObnoRixError error = e;
			// only these error codes mean the directory has to be created; others are passed on
			if (error.getErrorCode() != 2 && error.getErrorCode() != 10)
				throw error;
			exists = false;
		}
		if (!exists)
		{
			createDirectoryPath(SBStrUtils.sbExtractFilePath(path));
			makeDirectory(path, null);
		}
	}
	
	public final void unblock(byte[] handle, long offset, long length)
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soUnblock;
			FSFTPClient.unblockSync(handle, offset, length);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void sendVendorID(TElSftpVendorIDExtension vendorID)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.sendVendorIDSync(vendorID);
		}
		finally
		{
			FSR.done();
		}
	}
	
	/**
	 * Without an algorithm choice, all seven names are offered in this order, with start, length
	 * and block size all 0.
	 */
	public final void requestFileHash(String fileName, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		requestFileHash(fileName, 0, 0, (int)0, "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
	}
	
	
	/**
	 * Turns one algorithm constant into the name the check-file request takes. Any constant
	 * outside the seven listed raises 120840 instead of falling back to a default.
	 */
	protected final String getFileHashAlgorithmString(int algorithm)
	{
		String result;
		switch (algorithm)
		{
			case 28929:
				result = "sha1";
				break;
			case 28930:
				result = "md5";
				break;
			case 28938:
				result = "crc32";
				break;
			case 28932:
				result = "sha256";
				break;
			case 28933:
				result = "sha384";
				break;
			case 28934:
				result = "sha512";
				break;
			case 28935:
				result = "sha224";
				break;
			default:
				{
					throw new EElSimpleSFTPClientError(120840, "Unsupported digest algorithm");
				}
		}
		return result;
	}
	
	public final void requestFileHash(String fileName, int algorithm, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		requestFileHash(fileName, 0, 0, (int)0, getFileHashAlgorithmString(algorithm), reply);
	}
	
	public final void requestFileHash(String fileName, long startPoint, long length, int blockSize, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			// The reply object is stored before the request so that handleSftpFileHash can fill it
			// during the call.
			FOpParams = reply;
			FSFTPClient.requestFileHashSync(fileName, startPoint, length, blockSize);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void requestFileHash(String fileName, long startPoint, long length, int blockSize, String algorithms, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashSync(fileName, startPoint, length, blockSize, algorithms);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void requestFileHashByHandle(byte[] handle, long startPoint, long length, int blockSize, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashByHandleSync(handle, startPoint, length, blockSize);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void requestFileHashByHandle(byte[] handle, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		requestFileHashByHandle(handle, 0, 0, (int)0, "md5,sha1,sha256,sha512,crc32,sha224,sha384", reply);
	}
	
	public final void requestFileHashByHandle(byte[] handle, int algorithm, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		requestFileHashByHandle(handle, 0, 0, (int)0, getFileHashAlgorithmString(algorithm), reply);
	}
	
	public final void requestFileHashByHandle(byte[] handle, long startPoint, long length, int blockSize, String algorithms, TElSftpCheckFileReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FOpParams = reply;
			FSFTPClient.requestFileHashByHandleSync(handle, startPoint, length, blockSize, algorithms);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void queryAvailableSpace(String path, TElSftpSpaceAvailableReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			// FOpParams is set before the request so the matching reply handler can copy into the
			// caller's object; the queries below follow the same pattern.
			FOpParams = reply;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryAvailableSpaceSync(path);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void queryHomeDirectory(String username, TElSftpFileInfo fileName)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = fileName;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryHomeDirectorySync(username);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void queryStatVFS(String path, TElSftpStatVFSReply reply)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = reply;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.queryStatVFSSync(path);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void copyRemoteFile(String srcFileName, String dstFileName, boolean overwriteExisting)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.copyRemoteFileSync(srcFileName, dstFileName, overwriteExisting);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void copyRemoteData(byte[] srcHandle, long srcOffset, byte[] dstHandle, long dstOffset, long length)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.copyRemoteDataSync(srcHandle, srcOffset, dstHandle, dstOffset, length);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void requestTempFolder(TElSftpFileInfo fileName)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = fileName;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.requestTempFolderSync();
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void makeTempFolder(TElSftpFileInfo dir)
		throws InterruptedException
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = dir;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.makeTempFolderSync();
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final void makeDirectory(String path, TElSftpFileAttributes attributes)
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			FSFTPClient.makeDirectorySync(path, attributes);
		}
		finally
		{
			FSR.done();
		}
	}
	
	/**
	 * Connects and starts SFTP in this order: license and state checks, tunnel setup, and a socket
	 * connect with the proxy and knock settings. Next, the SSH handshake is pumped by
	 * doMessageLoop until the client is active or an error appears, and then the SFTP subsystem is
	 * opened, with the command-tunnel fallback when the subsystem is refused. Each failure ends in
	 * an exception carrying FErrorCode.
	 */
	public final void open()
	{
		SBUtils.checkLicenseKey(9);
		if (!SBUtils.swSPackageIncluded(15))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if (getActive())
			throw new EElSimpleSFTPClientError(96258, "Connection already established");
		// An empty address is refused only for the internal socket; an external transport needs
		// none.
		if (FUseInternalSocket)
			if ((FSocket.getAddress() == null ? 0 : FSocket.getAddress().length()) == 0)
				throw new EElSimpleSFTPClientError(96260, "Address property is not set");
		// The command tunnel is detached and FSFTPClient is pointed back at the subsystem tunnel,
		// so a reconnect after a fallback starts from the subsystem again.
		this.FCmdTunnel.setTunnelList((TElSSHTunnelList)null); 
		this.FTunnel.setTunnelList(FTunnelList);
		FSFTPClient.setTunnel(this.FTunnel);
		if (FUseInternalSocket)
			FDoUseInternalSocket = (FSocket.getAddress() == null ? 0 : FSocket.getAddress().length()) > 0;
		else
			FDoUseInternalSocket = false;
		if (FDoUseInternalSocket)
		{
			try
			{
				// Proxy, web tunnel and binding settings are copied into the socket at every open,
				// so edits made while disconnected take effect here.
				FSocket.setUseSocks(getUseSocks());
				FSocket.setSocksAuthentication(getSocksAuthentication());
				FSocket.setSocksPassword(getSocksPassword());
				FSocket.setSocksUserCode(getSocksUserCode());
				FSocket.setSocksPort(getSocksPort());
				FSocket.setSocksResolveAddress(getSocksResolveAddress());
				FSocket.setSocksServer(getSocksServer());
				FSocket.setSocksPort(getSocksPort());
				FSocket.setSocksVersion(getSocksVersion());
				FSocket.setSocksUseIPv6(FSocksUseIPv6);
				FSocket.setUseWebTunneling(getUseWebTunneling());
				FSocket.setWebTunnelAddress(getWebTunnelAddress());
				FSocket.setWebTunnelPort(getWebTunnelPort());
				FSocket.setWebTunnelAuthentication(getWebTunnelAuthentication());
				FSocket.setWebTunnelUserId(getWebTunnelUserId());
				FSocket.setWebTunnelPassword(getWebTunnelPassword());
				FSocket.getWebTunnelRequestHeaders().assign(getWebTunnelRequestHeaders());
				FSocket.setOutgoingLocalBinding(getSocketBinding());
				FProxyResult = 0;
				int ret;
				String s;
				try
				{
					// Knocking happens before connect, and FKnockedToOpen is set first, so close()
					// knocks again even if the knock or the connect fails.
					if (FPortKnock != null)
					{
						FKnockedToOpen = true;
						FPortKnock.knock(FSocket.getAddress(), false);
					}
					ret = FSocket.connect(getSocketTimeout());
					if (ret != 0)
					{
						s = "Connection error %d";
						throw new EElSimpleSFTPClientError((int)ret, s, ret);
					}
				}
				finally
				{
					// The proxy result and the web tunnel response are copied even when connect
					// fails, so callers can inspect them.
					FProxyResult = FSocket.getProxyResult();
					FWebTunnelResponseHeaders.assign(FSocket.getWebTunnelResponseHeaders());
					FWebTunnelResponseBody = FSocket.getWebTunnelResponseBody();
				}
				FLastOpTick = (int)(SBUtils.getTickCount());
			}
			catch (EElSocketError E)
			{
				throw E;
			}
		}
		// FErrorCode and the command-channel exit fields are cleared before the handshake, so the
		// loops below see only errors from this attempt.
		FErrorCode = 0;
		FSecChannelExitStatus = -1;
		FSecChannelExitSignal = "";
		FSecChannelExitMessage = "";
		FClient.open();
		// Each loop turn polls the transport, and the loop ends when the SSH client is active or
		// an error handler set FErrorCode. A false from doMessageLoop means the user's
		// message-loop handler stopped it.
		while (!(FClient.getActive()) && (FErrorCode == 0))
		{
			if (!doMessageLoop())
				throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
		}
		if (FClient.getActive())
		{
			while (!FOpened && (FErrorCode == 0))
			{
				if (!doMessageLoop())
					throw new EElSimpleSFTPClientError((int)FErrorCode, "Connection failed due to error %d", FErrorCode);
				if (FOpened || (FErrorCode != 0))
					break;
			}
			if (!FOpened)
			{
				// Error 102 while SSH is still active leads to doTunnelOpenFailed for the
				// subsystem tunnel and, if that allows it, to the command-tunnel fallback.
				if (FClient.getActive() && FErrorCode == 102)
					if (doTunnelOpenFailed(FTunnel))
						tryOpenSFTPConnectionIndirectly();
			}
			else
			{
				// FSFTPClient.open runs under the lock like any request.
				FSR.waitToWrite();
				try
				{
					FSFTPClient.open();
				}
				finally
				{
					FSR.done();
				}
			}
			if (!(FSFTPClient.getActive()))
				throw new EElSimpleSFTPClientError((int)FErrorCode, "Connection failed due to error %d", FErrorCode);
		}
		if (!(FClient.getActive()))
			throw new EElSimpleSFTPClientError((int)FErrorCode, "Connection error %d", FErrorCode);
	}
	
	
	/**
	 * Fallback for servers without the SFTP subsystem: each listed executable is started as a
	 * command on the command tunnel, with the SFTP client switched to that tunnel. The loop ends
	 * once the SFTP client is active, when doTunnelOpenFailed returns false, or after the last
	 * entry. Example: with three paths where the first two fail, the third is tried only if the
	 * handler allows each retry.
	 */
	protected final void tryOpenSFTPConnectionIndirectly()
	{
		if (FSFTPServerExecutableLocations.getCount() > 0)
		{
			FCmdTunnel.setRequestTerminal(false); 
			FCmdTunnel.setTunnelList(FTunnelList);
			FSFTPClient.setTunnel(FCmdTunnel);
			int iend = FSFTPServerExecutableLocations.getCount() - 1;
			int i = -1;
			if (i <= iend)
				do
				{
					i++;
					// FErrorCode and FOpened are reset for each attempt, so a failure of one path
					// does not end the next wait loop at once.
					FErrorCode = 0;
					FOpened = false;
					FCmdTunnel.setCommand(FSFTPServerExecutableLocations.getString(i));
					FCmdTunnel.open(null);
					while (!FOpened && (FErrorCode == 0))
					{
						if (!doMessageLoop())
							throw new EElSimpleSFTPClientError((int)FErrorCode, "Connection failed due to error %d", FErrorCode);
						if (FOpened || (FErrorCode != 0))
							break;
					}
					if (FOpened && FErrorCode == 0)
					{
						FSR.waitToWrite();
						try
						{
							FSFTPClient.open();
						}
						finally
						{
							FSR.done();
						}
					}
				}
				while (!(FSFTPClient.getActive()) && doTunnelOpenFailed(FCmdTunnel) && (iend > i));
		}
	}
	
	public final byte[] openDirectory(String path)
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			return FSFTPClient.openDirectorySync(path);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final byte[] openFile(String fileName, int accessMode, TElSftpFileAttributes attrs)
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			return FSFTPClient.openFileSync(fileName, accessMode, attrs);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final byte[] openFile(String fileName, int accessMode, int creationMode, TElSftpFileAttributes attrs)
	{
		FSR.waitToWrite();
		try
		{
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			return FSFTPClient.openFileSync(fileName, accessMode, creationMode, attrs);
		}
		finally
		{
			FSR.done();
		}
	}
	
	public final TElSftpStream openStream(String fileName, int fileOpenModes)
	{
		// Not taken under FSR and without an FLastOpTick stamp; the stream comes straight from the
		// SFTP client.
		return FSFTPClient.openStream(fileName, fileOpenModes);
	}
	
	/**
	 * Reads entries until readDirectorySync returns false. Because FCurOp and FOpParams are set
	 * first, each batch arrives through handleDirectoryListing, which appends copies to list. The
	 * caller owns the entries and must free them.
	 */
	public final void readDirectory(byte[] handle, ArrayList list)
	{
		FSR.waitToWrite();
		try
		{
			FCurOp = TElSftpOperation.soReadDirectory;
			FOpParams = list;
			this.FLastOpTick = (int)(SBUtils.getTickCount());
			while (FSFTPClient.readDirectorySync(handle))
			{
			}
		}
		finally
		{
			FSR.done();
		}
	}
	
	/**
	 * A null list is refused before the directory is opened, and the handle is closed even when
	 * reading fails.
	 */
	public final void listDirectory(String path, ArrayList list)
	{
		try
		{
			if (list == null)
				throw new Exception("Listing argument shouldn't be equal to null");
			byte[] handle = openDirectory(path);
			try
			{
				readDirectory(handle, list);
			}
			finally
			{
				closeHandle(handle);
			}
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

  /**
   * Recursive listing: every entry except "." and ".." is added with its parent path ending in
   * "/", and each directory is listed again below it. Example: path "/home" gives info paths
   * "/home/" and a recursion into "/home/docs"; for "/" the path stays "/" and the recursion goes
   * into "/docs".
   */
  public final void listDirectory(String path, ArrayList out, boolean recursive) throws Exception {
    byte[] handle = new byte[0];
    if (out == null) {
      throw new Exception("Listing argument shouldn\'t be equal to null");
    }
    try {
      handle = openDirectory(path);
      if (!recursive) {
        readDirectory(handle, out);
      } else {
        ArrayList files = new ArrayList();
        try {
          readDirectory(handle, files);
          // Only the temporary list object is freed below; the entries added to out now belong to
          // out.
          int last = files.getCount() - 1;
          int i = -1;
          if (last >= 0) {
            String newpath = "";
            do {
              i++;
              TElSftpFileInfo info = (TElSftpFileInfo) files.getItem(i);
              if ((system.fpc_unicodestr_compare_equal(info.getName(), ".") != 0 && system.fpc_unicodestr_compare_equal(info.getName(), "..") != 0)) {
                if (!info.getAttributes().getDirectory()) {
                  info.setPath(path);
                  if (system.fpc_unicodestr_compare_equal(path, "/") != 0) {
                    String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                    sv[0] = "";
                    system.fpc_unicodestr_concat(sv, info.getPath(), "/");
                    info.setPath(sv[0]);
                  }
                  out.add_2(info);
                } else {
                  info.setPath(path);
                  if (system.fpc_unicodestr_compare_equal(path, "/") != 0) {
                    String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                    sv[0] = "";
                    system.fpc_unicodestr_concat(sv, info.getPath(), "/");
                    info.setPath(sv[0]);
                  }
                  out.add_2(info);
                  if (system.fpc_unicodestr_compare_equal(path, "/") == 0) {
                    String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                    sv[0] = newpath;
                    system.fpc_unicodestr_concat(sv, path, info.getName());
                    newpath = sv[0];
                  } else {
                  String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                  sv[0] = newpath;
                  String[] parts = new String[3]; system.fpc_initialize_array_unicodestring(parts, 0);
                  parts[0] = path;
                  parts[1] = "/";
                  parts[2] = info.getName();
                  system.fpc_unicodestr_concat_multi(sv, parts);
                  newpath = sv[0];
                  }
                  listDirectory(newpath, out, true);
                }
              }
            } while (last > i);
          }
        } finally {
          Object[] ref = new Object[1]; ref[0] = files;
          SBUtils.freeAndNil(ref);
          files = (ArrayList) ref[0];
        }
      }
    } finally {
      closeHandle(handle);
    }
  }

  /**
   * Uses the same string as the mask and the file-system mask.
   */
  public final void readDirectory(byte[] handle, ArrayList items, String mask, boolean matchCase, boolean includeFiles, boolean includeDirs) {
    readDirectory(handle, items, mask, mask, matchCase, includeFiles, includeDirs);
  }

  /**
   * Filtered read. Entries not selected by includeFiles or includeDirs, or not matching the mask,
   * are freed, and matching ones are moved into items, which then owns them. Masks are
   * "|"-separated wildcard patterns, or an expression after an "expr:" prefix that is evaluated
   * for each entry.
   */
  public final void readDirectory(byte[] handle, ArrayList items, String mask, String fileSysMask, boolean matchCase, boolean includeFiles, boolean includeDirs) {
    try {
      String s = "";
      String regexMask = "";
      TElStringTokenizer tokenizer = null;
      TElStringList masks = null;
      TElBuiltinExpressionEvaluator eval = null;
      if (!SBStrUtils.stringStartsWith(mask, "expr:", true)) {
        if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
          throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
        } else {
        tokenizer = new TElStringTokenizer();
        tokenizer.setDelimiters("|");
        tokenizer.setSourceString(mask);
        masks = tokenizer.getAll();
        }
      } else {
        int len = mask == null ? 0 : mask.length();
        len -= 5;
        s = SBStrUtils.stringSubstring(mask, 6, len);
        eval = new TElBuiltinExpressionEvaluator();
        eval.setExpression(s);
      }

      try {
        ArrayList files = new ArrayList();
        try {
          readDirectory(handle, files);
          int last = files.getCount() - 1;
          int i = -1;
          if (last >= 0) {
            do {
              i++;
              TElSftpFileInfo si = (TElSftpFileInfo) files.getItem(i);
              boolean matches = false;
              // Entries of the unselected kind skip matching and stay unmatched, so they are freed
              // below.
              if ((!si.getAttributes().getDirectory() && includeFiles) || (si.getAttributes().getDirectory() && includeDirs)) {
                if (!SBStrUtils.stringIsEmpty(s)) {
                  eval.getVariables().clear();
                  eval.getVariables().add("CurrentTime", SBUtils.utcNow());
                  eval.getVariables().add("FileName", si.getName());
                  // attribute flags: 1 = size, 256 = creation time, 128 = modification time
                  if (si.getAttributes().isAttributeIncluded(1)) {
                    eval.getVariables().add("FileSize", Integer.valueOf((int) si.getAttributes().getSize()));
                  }

                  if (si.getAttributes().isAttributeIncluded(256)) {
                    eval.getVariables().add("FileCTime", si.getAttributes().getCTime());
                  }

                  if (si.getAttributes().isAttributeIncluded(128)) {
                    eval.getVariables().add("FileMTime", si.getAttributes().getMTime());
                  }

                  matches = (Boolean) eval.getResultValue();
                } else if (!SBStrUtils.stringIsEmpty("")) {
                  matches = false;
                } else {
                  matches = false;
                  int lastMask = masks.getCount() - 1;
                  int i1 = -1;
                  if (lastMask >= 0) {
                    do {
                      i1++;
                      if (SBStrUtils.filenameMatchesMask(si.getName(), masks.getString(i1), matchCase)) {
                        matches = true;
                        break;
                      }
                    } while (lastMask > i1);
                  }

                }
              }
              if (!matches) {
                Object[] ref = new Object[1]; ref[0] = si;
                SBUtils.freeAndNil(ref);
                si = (TElSftpFileInfo) ref[0];
              } else {
                items.add_2(si);
              }
            } while (last > i);
          }
        } finally {
          Object[] ref = new Object[1]; ref[0] = files;
          SBUtils.freeAndNil(ref);
          files = (ArrayList) ref[0];
        }
      } finally {
        Object[] ref = new Object[1]; ref[0] = eval;
        SBUtils.freeAndNil(ref);
        eval = (TElBuiltinExpressionEvaluator) ref[0];
        ref = new Object[1]; ref[0] = tokenizer;
        SBUtils.freeAndNil(ref);
        tokenizer = (TElStringTokenizer) ref[0];
        ref = new Object[1]; ref[0] = masks;
        SBUtils.freeAndNil(ref);
        masks = (TElStringList) ref[0];
        String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
        sv[0] = s;
        SBUtils.releaseString(sv);
        s = sv[0];
        String[] sv2 = new String[1]; system.fpc_initialize_array_unicodestring(sv2, 0);
        sv2[0] = regexMask;
        SBUtils.releaseString(sv2);
        regexMask = sv2[0];
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Recursive filtered read. A subdirectory's matches are added before its own entry is tested, so
   * items lists children before their parent. Matching entries get basepath plus "/" as their
   * path, except for the root "/".
   */
  public final void readDirectory(byte[] handle, ArrayList items, String mask, String fileSysMask, boolean matchCase, boolean includeFiles, boolean includeDirs, boolean recursive, String basepath) {
    try {
      String s = "";
      String regexMask = "";
      TElStringTokenizer tokenizer = null;
      TElStringList masks = null;
      TElBuiltinExpressionEvaluator eval = null;
      if (!SBStrUtils.stringStartsWith(mask, "expr:", true)) {
        if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
          throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
        } else {
        tokenizer = new TElStringTokenizer();
        tokenizer.setDelimiters("|");
        tokenizer.setSourceString(mask);
        masks = tokenizer.getAll();
        }
      } else {
        int len = mask == null ? 0 : mask.length();
        len -= 5;
        s = SBStrUtils.stringSubstring(mask, 6, len);
        eval = new TElBuiltinExpressionEvaluator();
        eval.setExpression(s);
      }

      try {
        ArrayList files = new ArrayList();
        try {
          readDirectory(handle, files);
          int last = files.getCount() - 1;
          int i = -1;
          if (last >= 0) {
            String newpath = "";
            do {
              i++;
              TElSftpFileInfo si = (TElSftpFileInfo) files.getItem(i);
              // Only real subdirectories are entered, while "." and ".." are still tested against
              // the mask like any other entry.
              if (recursive && (si.getAttributes().getDirectory() && (system.fpc_unicodestr_compare_equal(si.getName(), ".") != 0 && system.fpc_unicodestr_compare_equal(si.getName(), "..") != 0))) {
                if (system.fpc_unicodestr_compare_equal(basepath, "/") == 0) {
                  String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                  sv[0] = newpath;
                  system.fpc_unicodestr_concat(sv, basepath, si.getName());
                  newpath = sv[0];
                } else {
                String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                sv[0] = newpath;
                String[] parts = new String[3]; system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = basepath;
                parts[1] = "/";
                parts[2] = si.getName();
                system.fpc_unicodestr_concat_multi(sv, parts);
                newpath = sv[0];
                }
                byte[] newhandle = openDirectory(newpath);
                try {
                  readDirectory(newhandle, items, mask, fileSysMask, matchCase, includeFiles, includeDirs, recursive, newpath);
                } finally {
                  closeHandle(newhandle);
                }
              }
              boolean matches = false;
              if ((!si.getAttributes().getDirectory() && includeFiles) || (si.getAttributes().getDirectory() && includeDirs)) {
                if (!SBStrUtils.stringIsEmpty(s)) {
                  eval.getVariables().clear();
                  eval.getVariables().add("CurrentTime", SBUtils.utcNow());
                  eval.getVariables().add("FileName", si.getName());
                  // attribute flags: 1 = size, 256 = creation time, 128 = modification time
                  if (si.getAttributes().isAttributeIncluded(1)) {
                    eval.getVariables().add("FileSize", Integer.valueOf((int) si.getAttributes().getSize()));
                  }

                  if (si.getAttributes().isAttributeIncluded(256)) {
                    eval.getVariables().add("FileCTime", si.getAttributes().getCTime());
                  }

                  if (si.getAttributes().isAttributeIncluded(128)) {
                    eval.getVariables().add("FileMTime", si.getAttributes().getMTime());
                  }

                  matches = (Boolean) eval.getResultValue();
                } else if (!SBStrUtils.stringIsEmpty("")) {
                  matches = false;
                } else {
                  matches = false;
                  int lastMask = masks.getCount() - 1;
                  int i1 = -1;
                  if (lastMask >= 0) {
                    do {
                      i1++;
                      if (SBStrUtils.filenameMatchesMask(si.getName(), masks.getString(i1), matchCase)) {
                        matches = true;
                        break;
                      }
                    } while (lastMask > i1);
                  }

                }
              }
              if (!matches) {
                Object[] ref = new Object[1]; ref[0] = si;
                SBUtils.freeAndNil(ref);
                si = (TElSftpFileInfo) ref[0];
              } else {
                si.setPath(basepath);
                if (system.fpc_unicodestr_compare_equal(basepath, "/") != 0) {
                  String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
                  sv[0] = "";
                  system.fpc_unicodestr_concat(sv, si.getPath(), "/");
                  si.setPath(sv[0]);
                }
                items.add_2(si);
              }
            } while (last > i);
          }
        } finally {
          Object[] ref = new Object[1]; ref[0] = files;
          SBUtils.freeAndNil(ref);
          files = (ArrayList) ref[0];
        }
      } finally {
        Object[] ref = new Object[1]; ref[0] = eval;
        SBUtils.freeAndNil(ref);
        eval = (TElBuiltinExpressionEvaluator) ref[0];
        ref = new Object[1]; ref[0] = tokenizer;
        SBUtils.freeAndNil(ref);
        tokenizer = (TElStringTokenizer) ref[0];
        ref = new Object[1]; ref[0] = masks;
        SBUtils.freeAndNil(ref);
        masks = (TElStringList) ref[0];
        String[] sv = new String[1]; system.fpc_initialize_array_unicodestring(sv, 0);
        sv[0] = s;
        SBUtils.releaseString(sv);
        s = sv[0];
        String[] sv2 = new String[1]; system.fpc_initialize_array_unicodestring(sv2, 0);
        sv2[0] = regexMask;
        SBUtils.releaseString(sv2);
        regexMask = sv2[0];
      }
    } catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  public final void listDirectory(String path, ArrayList out, String mask, boolean matchCase, boolean includeFiles, boolean includeDirs) throws Exception {
    if (out == null) {
      throw new Exception("Listing argument shouldn\'t be equal to null");
    }
    byte[] handle = openDirectory(path);
    try {
      readDirectory(handle, out, mask, matchCase, includeFiles, includeDirs);
    } finally {
      closeHandle(handle);
    }
  }

  public final void listDirectory(String path, ArrayList out, String mask, boolean matchCase, boolean includeFiles, boolean includeDirs, boolean recursive) throws Exception {
    if (out == null) {
      throw new Exception("Listing argument shouldn\'t be equal to null");
    }
    byte[] handle = openDirectory(path);
    try {
      // The listed path serves as the base path for the entries' paths.
      readDirectory(handle, out, mask, mask, matchCase, includeFiles, includeDirs, recursive, path);
    } finally {
      closeHandle(handle);
    }
  }

  /**
   * The target arrives as a name reply and is copied into info through FOpParams.
   */
  public final void readSymLink(String path, TElSftpFileInfo info) {
    FSR.waitToWrite();
    try {
      FCurOp = TElSftpOperation.soReadSymLink;
      FOpParams = info;
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.readSymLinkSync(path);
    } finally {
      FSR.done();
    }
  }

  /**
   * buffer is an array reference, so readSync fills buffer[0] in place, starting at index 0.
   */
  public final int read(byte[] handle, long offset, byte[][] buffer, int bytesNeeded) {
    FSR.waitToWrite();
    try {
      FCurOp = TElSftpOperation.soRead;
      FLastOpTick = (int) SBUtils.getTickCount();
      return FSFTPClient.readSync(handle, offset, buffer[0], 0, bytesNeeded);
    } finally {
      FSR.done();
    }
  }

  /*! <summary>Reads data from a file.</summary>
    <param name="handle">The handle of the source file.</param>
    <param name="offset">The offset within the file to read from.</param>
    <param name="buffer">The buffer to read the data into.</param>
    <param name="startIndex">The index in the buffer where the data is placed.</param>
    <param name="count">The number of bytes to read.</param>
    <returns>The value returned by the underlying SFTP client read.</returns> */
  public final int read(byte[] handle, long offset, byte[] buffer, int startIndex, int count) {
    FSR.waitToWrite();
    try {
      FCurOp = TElSftpOperation.soRead;
      FLastOpTick = (int) SBUtils.getTickCount();
      return FSFTPClient.readSync(handle, offset, buffer, startIndex, count);
    } finally {
      FSR.done();
    }
  }


  public final void textSeek(byte[] handle, long position) throws InterruptedException {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.textSeekSync(handle, position);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Removes the directory located at the specified path.</summary>
    <param name="path">Target directory path.</param> */
  public final void removeDirectory(String path) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.removeDirectorySync(path);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Removes the directory located at the specified path, optionally recursively.</summary>
    <param name="path">Target directory path.</param>
    <param name="recursive">Either true to delete all subfolders as well, or false otherwise.</param>
    <remarks><para>The recursive version of this method deletes the files from the
    directory and its subdirectories, and then removes all subdirectories.</para></remarks> */
  public final void removeDirectory(String path, boolean recursive) {
    // An empty path does nothing. Recursive removal first deletes every file in the tree with mask
    // "*", then removes the directories bottom-up through removeDirectorySubtree.
    if ((path == null ? 0 : path.length()) != 0) {
      if (!recursive) {
        removeDirectory(path);
      } else {
        
        if (path.charAt((path == null ? 0 : path.length()) - 1) != '/') {
          String[] ts = new String[1];
          system.fpc_initialize_array_unicodestring(ts, 0);
          ts[0] = "";
          system.fpc_unicodestr_concat(ts, path, "/");
          path= (ts[0]);
        }
        removeFiles(path, "*", false, true);
        removeDirectorySubtree(path);
      }
    }
  }


  /*! <summary>Removes the directory and all sub directories located at the specified path.</summary>
    <param name="path">Target directory path.</param> */
  protected final void removeDirectorySubtree(String path) {
    // Depth-first: each subdirectory has its own subdirectories removed and is then removed
    // itself, before this one. Example: for "/a/" containing "/a/b/c/", the order is /a/b/c/, then
    // /a/b/, then /a/. Failures follow the error handling mode: ordinal 1 rethrows, otherwise the
    // default handler decides.
    try {
      try {
        SBUtils.emptyArray();
        byte[] h = openDirectory(path);
        try {
          ArrayList ftstr = new ArrayList();
          try {
            readDirectory(h, ftstr);
            int HighInd = ftstr.getCount() - 1;
            int Ind = -1;
            if (HighInd >= 0) {
              String t = "";
              do {
                Ind++;
                TElSftpFileInfo e = (TElSftpFileInfo) ftstr.getItem(Ind);
                if (system.fpc_unicodestr_compare_equal(e.getName(), ".") != 0
                    && system.fpc_unicodestr_compare_equal(e.getName(), "..") != 0
                    && e.getAttributes().getDirectory()) {
                  String[] ts = new String[1];
                  system.fpc_initialize_array_unicodestring(ts, 0);
                  ts[0] = t;
                  // Subdirectory paths are built as path + name + "/"; path is expected to end
                  // with "/", which removeDirectory(path, true) ensures.
                  system.fpc_unicodestr_concat(ts, path, e.getName());
                  t= (ts[0]);
                  if (((t == null ? 0 : t.length()) > 0) && (t.charAt((t == null ? 0 : t.length()) - 1) != '/')) {
                    String[] ts1 = new String[1];
                    system.fpc_initialize_array_unicodestring(ts1, 0);
                    ts1[0] = t;
                    system.fpc_unicodestr_concat(ts1, t, "/");
                    t= (ts1[0]);
                  }
                  removeDirectorySubtree(t);
                }
              } while (!(HighInd <= Ind));
            }
            HighInd = ftstr.getCount() - 1;
            if (HighInd >= 0) {
              Ind = -1;
              do {
                Ind++;
                ((TElSftpFileInfo)(ftstr.getItem(Ind))).Free();
              } while (!(HighInd <= Ind));
            }
          } finally {
            Object[] ftstr1 = {ftstr};
            SBUtils.freeAndNil(ftstr1);
            ftstr= ((ArrayList) ftstr1[0]);
          }
        } finally {
          closeHandle(h);
        }
        removeDirectory(path);
      } catch (Exception exc) {
        // ordinal 1 of the error handling mode always propagates the error
        if ((getOperationErrorHandling().fpcOrdinal() == 1) ||
            SBUtils.defaultExceptionHandler(exc)) {
          throw exc;
        }
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

 
  /*! <summary>Removes the file located at the specified path (see <see cref="RemoveFiles(TElStringList)"/> overload method for batch operation).</summary>
    <param name="path">Target file path.</param>
    <remarks>For batch file deletion operation please refer to the <see
    cref="RemoveFiles(TElStringList)"/> overloaded method.</remarks> */
  public final void removeFile(String path) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.removeFileSync(path);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Collects the paths of the files in a directory whose names match a mask.</summary>
    <param name="directory">The directory to list.</param>
    <param name="mask">One or more masks separated by the pipe (|) symbol, or an
    expression prefixed with "expr:".</param>
    <param name="caseSensitive">Whether the masks should be case sensitive.</param>
    <param name="recursive">Whether to look for files in subfolders.</param>
    <param name="filenames">The list the matching paths are added to.</param> */
  protected final void getFilenamesMatchingTheMask(String directory, String mask, boolean caseSensitive, boolean recursive, TElStringList filenames) {
    try {
      String dir = directory;
      TElStringTokenizer tokenizer;
      TElBuiltinExpressionEvaluator evaluator;
      TElStringList masks;
      String expression;
      if (!SBStrUtils.stringStartsWith(mask, "expr:", true)) {
        if (SBStrUtils.stringStartsWith(mask, "regex:", true)) {
          throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
        }
        tokenizer = new TElStringTokenizer();
        tokenizer.setDelimiters("|");
        tokenizer.setSourceString(mask);
        masks = tokenizer.getAll();
        evaluator = null;
        expression = "";
      } else {
        // the expression follows the "expr:" prefix
        expression = SBStrUtils.stringSubstring(mask, 6, (mask == null ? 0 : mask.length()) - 5);
        evaluator = new TElBuiltinExpressionEvaluator();
        evaluator.setExpression(expression);
        masks = null;
        tokenizer = null;
      }
      try {
        // A trailing "/" is added so that found names can be appended directly. Example: "/logs"
        // and "a.log" give "/logs/a.log".
        if (((directory == null ? 0 : directory.length()) > 0) && (directory.charAt((directory == null ? 0 : directory.length()) - 1) != '/')) {
          String[] ts = new String[1];
          system.fpc_initialize_array_unicodestring(ts, 0);
          ts[0] = "";
          system.fpc_unicodestr_concat(ts, directory, "/");
          dir= (ts[0]);
        }
        byte[] h = openDirectory(dir);
        try {
          ArrayList entries = new ArrayList();
          try {
            readDirectory(h, entries);
            int HighInd = entries.getCount() - 1;
            int Ind = -1;
            if (HighInd >= 0) {
              String t = "";
              do {
                Ind++;
                TElSftpFileInfo e = (TElSftpFileInfo) entries.getItem(Ind);
                if (system.fpc_unicodestr_compare_equal(e.getName(), ".") != 0
                    && system.fpc_unicodestr_compare_equal(e.getName(), "..") != 0) {
                  if (!e.getAttributes().getDirectory()) {
                    boolean matches = false;
                    if (!SBStrUtils.stringIsEmpty(expression)) {
                      evaluator.getVariables().clear();
                      evaluator.getVariables().add("CurrentTime", SBUtils.utcNow());
                      evaluator.getVariables().add("FileName", e.getName());
                      if (e.getAttributes().isAttributeIncluded(1)) {
                        evaluator.getVariables().add("FileSize",
                            Integer.valueOf((int) e.getAttributes().getSize()));
                      }
                      if (e.getAttributes().isAttributeIncluded(256)) {
                        evaluator.getVariables().add("FileCTime", e.getAttributes().getCTime());
                      }
                      if (e.getAttributes().isAttributeIncluded(128)) {
                        evaluator.getVariables().add("FileMTime", e.getAttributes().getMTime());
                      }
                      matches = (Boolean) evaluator.getResultValue();
                    } else if (SBStrUtils.stringIsEmpty("")) {
                      int MaskHigh = masks.getCount() - 1;
                      for (int j = 0; j <= MaskHigh; j++) {
                        if (SBStrUtils.filenameMatchesMask(e.getName(), masks.getString(j), caseSensitive)) {
                          matches = true;
                          break;
                        }
                      }
                    }
                    if (matches) {
                      String[] ts = new String[1];
                      system.fpc_initialize_array_unicodestring(ts, 0);
                      ts[0] = "";
                      system.fpc_unicodestr_concat(ts, dir, e.getName());
                      filenames.add(ts[0]);
                    }
                  } else if (recursive) {
                    String[] ts = new String[1];
                    system.fpc_initialize_array_unicodestring(ts, 0);
                    ts[0] = t;
                    system.fpc_unicodestr_concat(ts, dir, e.getName());
                    t= (ts[0]);
                    // The subdirectory path is passed without a trailing "/", and the next level
                    // adds it.
                    getFilenamesMatchingTheMask(t, mask, caseSensitive, recursive, filenames);
                  }
                }
              } while (!(HighInd <= Ind));
            }
            HighInd = entries.getCount() - 1;
            if (HighInd >= 0) {
              Ind = -1;
              do {
                Ind++;
                ((TElSftpFileInfo)(entries.getItem(Ind))).Free();
              } while (!(HighInd <= Ind));
            }
          } finally {
            Object[] entries1 = {entries};
            SBUtils.freeAndNil(entries1);
            entries= ((ArrayList) entries1[0]);
          }
        } finally {
          closeHandle(h);
        }
      } finally {
        Object[] evaluator1 = {evaluator};
        SBUtils.freeAndNil(evaluator1);
        evaluator= ((TElBuiltinExpressionEvaluator) evaluator1[0]);
        Object[] tokenizer1 = {tokenizer};
        SBUtils.freeAndNil(tokenizer1);
        tokenizer= ((TElStringTokenizer) tokenizer1[0]);
        Object[] masks1 = {masks};
        SBUtils.freeAndNil(masks1);
        masks= ((TElStringList) masks1[0]);
        String[] ts = new String[1];
        system.fpc_initialize_array_unicodestring(ts, 0);
        ts[0] = expression;
        SBUtils.releaseString(ts);
        expression= (ts[0]);
        String[] ts1 = new String[1];
        system.fpc_initialize_array_unicodestring(ts1, 0);
        ts1[0] = "";
        SBUtils.releaseString(ts1);
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }


  /*! <summary>Removes files matching a mask in the directory located at the specified path.</summary>
    <param name="directory">The directory from which the files will be deleted.</param>
    <param name="mask">A mask to be applied for filename matching. The mask can
    contain asterisks. Several masks can be specified, separated by the pipe (|)
    symbol.</param>
    <param name="caseSensitive">Whether the masks should be case sensitive.</param>
    <param name="recursive">Whether to remove files in subforders.</param> */
  public final void removeFiles(String directory, String mask, boolean caseSensitive, boolean recursive) {
    // All matching files are collected first and then removed in one removeFilesSync call under a
    // single lock.
    if ((directory == null ? 0 : directory.length()) != 0) {
      TElStringList filenames = new TElStringList();
      try {
        getFilenamesMatchingTheMask(directory, mask, caseSensitive, recursive, filenames);
        FSR.waitToWrite();
        try {
          FLastOpTick = (int) SBUtils.getTickCount();
          FSFTPClient.removeFilesSync(filenames);
        } finally {
          FSR.done();
        }
      } finally {
        Object[] filenames1 = {filenames};
        SBUtils.freeAndNil(filenames1);
        filenames= ((TElStringList) filenames1[0]);
      }
    }
  }


  /*! <summary>Removes files specified in the list (see <see cref="RemoveFile(String)"/> overload method for single file operation).</summary>
    <param name="files">The list of files to delete.</param> */
  public final void removeFiles(TElStringList files) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.removeFilesSync(files);
    } finally {
      FSR.done();
    }
  }

  /*! <summary>Removes files specified in the list (see <see cref="RemoveFile(String)"/> overload method for single file operation).</summary>
    <param name="files">The list of files to delete.</param> */
  public final void removeFiles(String[] files) {
    // The array is copied into a string list for the list overload.
    int count = (files == null ? 0 : files.length);
    String[] filesCopy = new String[count];
    system.fpc_initialize_array_unicodestring(filesCopy, 0);
    system.fpc_copy_shallow_array(files, filesCopy, -1, -1);
    TElStringList fl = new TElStringList();
    try {
      for (int i = 0, stop = count - 1; i <= stop; i++) {
        fl.add(filesCopy[i]);
      }
      removeFiles(fl);
    } finally {
      Object[] fl1 = {fl};
      SBUtils.freeAndNil(fl1);
      fl= ((TElStringList) fl1[0]);
    }
  }


  /*! <summary>Renames a file.</summary>
    <param name="oldPath">The file's old name (path).</param>
    <param name="newPath">The file's new name (path).</param> */
  public final void renameFile(String oldPath, String newPath) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.renameFileSync(oldPath, newPath);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Returns the absolute path for the specified file/directory name.</summary>
    <param name="filename">The directory to convert to fully qualified path.</param> */
  public final String requestAbsolutePath(String filename) {
    // The result is read from FOpStrParams while the lock is still held, before another request
    // could change it.
    String result = "";
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FCurOp = TElSftpOperation.soRequestAbsolutePath;
      FSFTPClient.requestAbsolutePathSync(filename);
      result = FOpStrParams;
    } finally {
      FSR.done();
    }
    return result;
  }


  /*! <summary>Returns the absolute path for the specified file/directory name,
    using the given realpath control.</summary>
    <param name="filename">The directory to convert to fully qualified path.</param>
    <param name="controlByte">Control value for the realpath request.</param>
    <param name="composePath">Path components for the request.</param> */
  public final String requestAbsolutePathEx(String filename, TSBSftpRealpathControl controlByte, TElStringList composePath) {
    String result = "";
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FCurOp = TElSftpOperation.soRequestAbsolutePath;
      FSFTPClient.requestAbsolutePathExSync(filename, controlByte, composePath);
      result = FOpStrParams;
    } finally {
      FSR.done();
    }
    return result;
  }


  /*! <summary>Request file attributes by file path.</summary>
    <param name="path">The path of the file to get the attributes for.</param>
    <param name="FollowLinks">Whether to follow links or not.</param>
    <param name="ReturnFileAttributes">The location to save the attributes into.</param> */
  public final void requestAttributes(String path, boolean followLinks, TElSftpFileAttributes returnFileAttributes) {
    // The caller sets IncludedAttributes on returnFileAttributes before the call, and the handler
    // copies the reply into that same object.
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FCurOp = TElSftpOperation.soRequestAttributes;
      FOpParams = returnFileAttributes;
      FSFTPClient.requestAttributesSync(path, followLinks);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Request file attributes by handle.</summary>
    <param name="fileHandle">The handle of the file to get the attributes for.</param>
    <param name="ReturnFileAttributes">The location to save the attributes into.</param>
    <remarks>The file needs to be opened before an operation on its
    attributes can be requested.</remarks> */
  public final void requestAttributes(byte[] fileHandle, TElSftpFileAttributes returnFileAttributes) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FCurOp = TElSftpOperation.soRequestAttributes;
      FOpParams = returnFileAttributes;
      FSFTPClient.requestAttributesSync(fileHandle);
    } finally {
      FSR.done();;
    }
  }


  /*! <summary>Set file attributes by file path.</summary>
    <param name="path">The path of the file to change the attributes of.</param>
    <param name="FileAttributes">The attributes to apply to the file.</param> */
  public final void setAttributes(String path, TElSftpFileAttributes fileAttributes) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.setAttributesSync(path, fileAttributes);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Set file attributes by file handle.</summary>
    <param name="fileHandle">The handle of the file to change the attributes of.</param>
    <param name="FileAttributes">The attributes to apply to the file.</param>
    <remarks>The file needs to be opened before an operation on its attributes can
    be requested.</remarks> */
  public final void setAttributesByHandle(byte[] fileHandle, TElSftpFileAttributes fileAttributes) {
    FSR.waitToWrite();
    try {
      FLastOpTick = (int) SBUtils.getTickCount();
      FSFTPClient.setAttributesByHandleSync(fileHandle, fileAttributes);
    } finally {
      FSR.done();
    }
  }


  /*! <summary>Sets the client's authentication types.</summary>
    <param name="Value">A combination of authentication types.</param> */
  public final void setAuthenticationTypes(int value) {
    FClient.setAuthenticationTypes(value);
  }


  /*! <summary>Sets the client host name.</summary>
    <param name="Value">The new client host name.</param> */
  public final void setClientHostname(String value) {
    FClient.setClientHostName(value);
  }


  /*! <summary>Sets the client user name.</summary>
    <param name="Value">The new client user name.</param> */
  public final void setClientUsername(String value) {
    FClient.setClientUserName(value);
  }


  /*! <summary>Enables or disables the compression algorithm.</summary>
    <param name="Algorithm">The algorithm identifier.</param>
    <param name="Value">Specifies whether the algorithm is enabled or disabled.</param> */
  public final void setCompressionAlgorithm(short algorithm, boolean value) {
    FClient.setCompressionAlgorithm(algorithm, value);
  }


  /*! <summary>Adjusts compression level.</summary>
    <param name="Value">The new compression level.</param> */
  public final void setCompressionLevel(int value) {
    FClient.setCompressionLevel(value);
  }


  /*! <summary>Enables or disables encryption algorithm.</summary>
    <param name="Algorithm">The algorithm identifier.</param>
    <param name="Value">Specifies whether the algorithm is enabled or disabled.</param> */
  public final void setEncryptionAlgorithm(short algorithm, boolean value) {
    FClient.setEncryptionAlgorithm(algorithm, value);
  }


  /*! <summary>Enables or disables compression for outgoing streams.</summary>
    <param name="Value">Specifies whether compression should be forced on all outgoing streams.</param> */
  public final void setForceCompression(boolean value) {
    FClient.setForceCompression(value);
  }


  /*! <summary>Enables or disables Key Exchange algorithm.</summary>
    <param name="Algorithm">The algorithm identifier.</param>
    <param name="Value">Specifies whether the algorithm is enabled or disabled.</param> */
  public final void setKexAlgorithm(short algorithm, boolean value) {
    FClient.setKexAlgorithm(algorithm, value);
  }


  /*! <summary>Links a key storage object and makes it available in the current
    client.</summary>
    <param name="Value">The key storage object.</param> */
  public final void setKeyStorage(TElSSHCustomKeyStorage value) {
    FClient.setKeyStorage(value);
  }


  /*! <summary>Enables or disables MAC algorithm.</summary>
    <param name="Algorithm">The algorithm identifier.</param>
    <param name="Value">Specifies whether the algorithm is enabled or disabled.</param> */
  public final void setMACAlgorithm(short algorithm, boolean value) {
    FClient.setMACAlgorithm(algorithm, value);
  }


  /*! <summary>Sets the user password.</summary>
    <param name="Value">The new user password.</param> */
  public final void setPassword(String value) {
    FClient.setPassword(value);
  }


  /*! <summary>Enables or disables Public Key algorithm.</summary>
    <param name="Algorithm">The algorithm identifier.</param>
    <param name="Value">Specifies whether the algorithm is enabled or disabled.</param> */
  public final void setPublicKeyAlgorithm(short algorithm, boolean value) {
    FClient.setPublicKeyAlgorithm(algorithm, value);
  }


  /*! <summary>Sets the Client's software name.</summary>
    <param name="Value">The new software name.</param> */
  public final void setSoftwareName(String value) {
    FClient.setSoftwareName(value);
  }


  /*! <summary>Sets the username.</summary>
    <param name="Value">The new username.</param> */
  public final void setUsername(String value) {
    FClient.setUserName(value);
  }


  /*! <summary>Sets the SFTP protocol versions supported by this implementation.</summary>
    <param name="Value">A combination of protocol versions.</param> */
  public final void setVersions(short value) {
    FSFTPClient.setVersions(value);
  }


  /*! <summary>Writes data to a file.</summary>
    <param name="fileHandle">The handle of the destination file.</param>
    <param name="fileOffset">The offset within the file where the data should be written.</param>
    <param name="buffer">The bytes to write to the file.</param>
    <remarks>This is a synchronous method.</remarks> */
  public final void write(byte[] fileHandle, long fileOffset, byte[] buffer) {
    // Sends buffer in chunks of at most 131072 bytes, each under its own lock, so other requests
    // can run between chunks. Example: 300000 bytes go out as 131072, 131072 and 37856 bytes at
    // fileOffset, fileOffset + 131072 and fileOffset + 262144.
    byte[] r = new byte[0];
    int offset = 0, i = 0;
    FCurrUploadDelta = 0;
    offset = (buffer == null ? 0 : buffer.length);
    long t = 0, w = 0;
    int q = 0;
    while (offset > i) {
      try {
        w = offset - i;
        t = 131072;
        q = (int) SBUtils.min(w, t);
        r = (byte[]) system.fpc_setlength_dynarr_generic(r, new byte[q], false, true);
        SBUtils.sbMove(buffer, i + 0, r, 0, q + 0);
        FSR.waitToWrite();
        try {
          FLastOpTick = (int) SBUtils.getTickCount();
          FSFTPClient.writeSync(fileHandle, fileOffset, r);
        } finally {
          FSR.done();
        }
        i = i + q;
        fileOffset = fileOffset + q;
        FCurrUploadDelta = FCurrUploadDelta + q;
      } catch (Throwable e) {
        {
          byte[][] v = new byte[1][];
          system.fpc_initialize_array_dynarr(v, 0);
          v[0] = r;
          SBUtils.releaseArray(v);
          r= (v[0]);
        }
        throw e;
      }
    }
    {
      byte[][] v = new byte[1][];
      system.fpc_initialize_array_dynarr(v, 0);
      v[0] = r;
      SBUtils.releaseArray(v);
      r= (v[0]);
    }
  }


  /**
   * Blocks until no keep-alive request is running, and returns at once when the event is signaled.
   */
  protected final void waitKeepAliveComplete() {
    FKeepInProgressEvent.waitOne();
  }

	/**
	 * Same chunking as the three-argument write, but for size bytes starting at offs in buffer. A
	 * 262144-byte read from internalUploadStream thus makes two writeSync calls.
	 */
	public final void write(byte[] handle, long offset, byte[] buffer, int offs, int size) {
		int blockSize = 0;
		byte[] block = new byte[0];
		int currOffset = 0;
		int remain = 0;

		// increased by the size of each block sent
		FCurrUploadDelta = 0;

		// split by blocks
		currOffset = offs;
		remain = size;
		try {
			while (remain > 0) {
				// determining the block size
				blockSize = (int) SBUtils.min((long) remain, 131072L);
				block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[blockSize], false, true);
				SBUtils.sbMove(buffer, currOffset, block, 0, blockSize);

				// lock the shared resource while the block is being written
				FSR.waitToWrite();
				try {
					// dumping the packet into the line
					FLastOpTick = (int) SBUtils.getTickCount();
					FSFTPClient.writeSync(handle, offset, block);
				} finally {
					FSR.done();
				}

				offset += blockSize;
				currOffset += blockSize;
				FCurrUploadDelta += blockSize;
				remain -= blockSize;
			}
		} finally {
			final byte[][] _obj_block = new byte[1][];
			system.fpc_initialize_array_dynarr(_obj_block, 0);
			_obj_block[0] = block;
			SBUtils.releaseArray(_obj_block);
		}
	}

	public final void finalizeTextWrite(byte[] handle) {
		FSFTPClient.finalizeTextWriteSync(handle);
	}

	/**
	 * Always returns true; stopping the loop is left to the timeout check and to the user
	 * MessageLoop handler in doMessageLoop.
	 */
	protected final boolean intMessageLoop() {
		dataAvailable();
		return true;
	}

	/**
	 * Bound to the SFTP client as its message loop, so waiting *Sync calls go through the same
	 * timeout and user checks.
	 */
	protected final boolean handleSftpMessageLoop() {
		return doMessageLoop();
	}

	/**
	 * The value is trimmed before it is compared and stored. Setting the same address while
	 * connected is allowed, while a different one raises 96258.
	 */
	public final void setAddress(String value) {
		// the address cannot be changed while connected
		if (system.fpc_unicodestr_compare_equal(FSocket.getAddress(), SBStrUtils.stringTrim(value)) != 0) {
			if (getActive()) {
				throw new EElSimpleSFTPClientError((int) 96258, "Connection already established");
			}
			FSocket.setAddress(SBStrUtils.stringTrim(value));
		}
	}

	public final boolean getUseIPv6() {
		return FSocket.getUseIPv6();
	}

	public final boolean getUsingIPv6() {
		return FSocket.getUsingIPv6();
	}

	public final void setUseIPv6(boolean value) {
		if (FSocket.getUseIPv6() != value) {
			// the setting cannot be changed while connected
			if (getActive()) {
				throw new EElSimpleSFTPClientError((int) 96258, "Connection already established");
			}
			FSocket.setUseIPv6(value);
		}
	}

	protected final void setPortValue(int value) {
		if (FSocket.getPort() != value) {
			if (getActive()) {
				throw new EElSimpleSFTPClientError((int) 96258, "Connection already established");
			}
			FSocket.setPort(value);
		}
	}

	public final void setSftpBufferSize(int value) {
		// The value is ignored without error while connected, when it is 0 or less, or when it is
		// unchanged.
		if (FSFTPClient.getSftpBufferSize() != value && !getActive() && value > 0) {
			FSFTPClient.setSftpBufferSize(value);
		}
	}

	public final void setSocketTimeout(int value) {
		// Negative values are ignored. 0 is allowed and turns off the idle check in doMessageLoop.
		if (FSocketTimeout != value && value >= 0) {
			FSocketTimeout = value;
		}
	}

	public final void setUseInternalSocket(boolean value) {
		if (FUseInternalSocket != value) {
			FUseInternalSocket = value;
		}
	}

	/**
	 * Switching one proxy kind on switches the other off. The mutual calls stop because setting
	 * false does not recurse.
	 */
	public final void setUseSocks(boolean value) {
		FUseSocks = value;
		// SOCKS and web tunneling exclude each other
		if (value) {
			setUseWebTunneling(false);
		}
	}

	public final void setUseWebTunneling(boolean value) {
		FUseWebTunneling = value;
		if (value) {
			setUseSocks(false);
		}
	}

	public final void setUseUTF8(boolean value) {
		FSFTPClient.setUseUTF8(value);
	}

	public final void setUseUTF8OnV3(boolean value) {
		FSFTPClient.setUseUTF8OnV3(value);
	}

	public final void setRemoteCharset(String value) {
		FSFTPClient.setRemoteCharset(value);
	}

	public final void setAutoAdjustTransferBlock(boolean value) {
		FSFTPClient.setAutoAdjustTransferBlock(value);
	}

	public final void setAutoAdjustCiphers(boolean value) {
		FClient.setAutoAdjustCiphers(value);
	}

	/**
	 * A fresh parameter object is passed each time. With no handler, skip and cancel are left as
	 * the caller set them, which is why callers clear them before calling.
	 */
	protected final void doFileOperation(TSBSftpFileOperation operation, String objectName, String targetObjectName, TSBBoolean skip, TSBBoolean cancel) {
		final TElFileOperationEventParams sp = new TElFileOperationEventParams();
		if (FOnFileOperation.method.code != null) {
			FOnFileOperation.invoke(this, operation, objectName, targetObjectName, sp);
			TSBBoolean.assign(sp.Skip).fpcDeepCopy(skip);
			TSBBoolean.assign(sp.Cancel).fpcDeepCopy(cancel);
		}
	}

	protected final void doFileOperationResult(TSBSftpFileOperation operation, String objectName, String targetObjectName, int error, String message, TSBBoolean cancel) {
		if (FOnFileOperationResult.method.code != null) {
			FOnFileOperationResult.invoke(this, operation, objectName, targetObjectName, error, message, cancel);
		}
	}

	protected final void doProgress(long total, long current, TSBBoolean cancel) {
		if (FOnProgress.method.code != null) {
			FOnProgress.invoke(this, total, current, cancel);
		}
	}

	/**
	 * Returns -1 for a missing file (error 2) instead of throwing; other errors propagate.
	 */
	public final long getFileSize(String objectPath) {
		long result = 0;
		final int attrs = 1;
		final TElSftpFileAttributes fa = new TElSftpFileAttributes();
		try {
			// getting only size attribute
			fa.setIncludedAttributes(attrs);
			requestAttributes(objectPath, true, fa);
			result = fa.getSize();
		} catch (EElSFTPError e) {
			if (e.getErrorCode() == 2 /* SSH_FX_NO_SUCH_FILE */) {
				result = -1;
			} else {
				throw e;
			}
		} finally {
			final Object[] _obj_fa = new Object[] {fa};
			SBUtils.freeAndNil(_obj_fa);
		}
		return result;
	}

	/**
	 * Only error 2 counts as missing; other errors propagate.
	 */
	public final boolean fileExists(String name) {
		boolean result = true;
		// request trivial attrs
		final int attrs = 1;
		final TElSftpFileAttributes fa = new TElSftpFileAttributes();
		try {
			// the request fails if the file does not exist
			fa.setIncludedAttributes(attrs);
			requestAttributes(name, true, fa);
		} catch (EElSFTPError e) {
			if (e.getErrorCode() == 2 /* SSH_FX_NO_SUCH_FILE */) {
				result = false;
			} else {
				throw e;
			}
		} finally {
			final Object[] _obj_fa = new Object[] {fa};
			SBUtils.freeAndNil(_obj_fa);
		}
		return result;
	}

	public final boolean dirExists(String dirName) {
		boolean result = true;
		// request trivial attrs
		final int attrs = 0;
		String objectName = "";
		// strip the trailing slash unless the path is the root
		if (SBStrUtils.stringEndsWith(dirName, "/") && !SBStrUtils.stringEquals(dirName, "/")) {
			dirName = SBStrUtils.stringSubstring(dirName,1,(dirName == null ? 0 : dirName.length()) - 1);
		}
		objectName = dirName;
		final TElSftpFileAttributes fa = new TElSftpFileAttributes();
		try {
			// getting only existance attribute
			fa.setIncludedAttributes(attrs);
			requestAttributes(objectName, true, fa);
		} catch (EElSFTPError e) {
			// checking which error has occured
			if (e.getErrorCode() == 2 /* SSH_FX_NO_SUCH_FILE */ || e.getErrorCode() == 10 /* SSH_FX_NO_SUCH_PATH */) {
				result = false;
			} else {
				throw e;
			}
		} finally {
			final Object[] _obj_fa = new Object[] {fa};
			SBUtils.freeAndNil(_obj_fa);
		}
		return result;
	}

	/**
	 * Every local file access goes through this choice, so setting an adapter redirects all
	 * downloads and uploads at once.
	 */
	protected final TElCustomFileSystemAdapter currentFSAdapter() {
		TElCustomFileSystemAdapter result;
		if (FFileSystemAdapter != null) {
			result = FFileSystemAdapter;
		} else {
			result = FDefaultFSAdapter;
		}
		return result;
	}

	public final String getLocalAddress() {
		return getSocketBinding().getLocalIntfAddress();
	}

	public final int getLocalPort() {
		return getSocketBinding().getPort();
	}

	public final void setLocalAddress(String value) {
		getSocketBinding().setLocalIntfAddress(value);
	}

	public final void setLocalPort(int value) {
		getSocketBinding().setPort(value);
	}

	protected final TSBSSHAuthOrder getAuthOrder() {
		TSBSSHAuthOrder result = TSBSSHAuthOrder.aoDefault;
		result = FClient.getSSHAuthOrder();
		return result;
	}

	protected final void setAuthOrder(TSBSSHAuthOrder value) {
		FClient.setSSHAuthOrder(value);
	}

	public final void setPipelineLength(int value) {
		// Values of 0 or less are ignored.
		if (getPipelineLength() != value && value > 0) {
			FSFTPClient.setPipelineLength(value);
		}
	}

	public final void setUploadBlockSize(int value) {
		FSFTPClient.setUploadBlockSize(value);
	}

	public final void setDownloadBlockSize(int value) {
		FSFTPClient.setDownloadBlockSize(value);
	}

	public final TSBSSHCertAuthMode getCertAuthMode() {
		TSBSSHCertAuthMode result = TSBSSHCertAuthMode.camAuto;
		result = FClient.getCertAuthMode();
		return result;
	}

	public final void setCertAuthMode(TSBSSHCertAuthMode value) {
		FClient.setCertAuthMode(value);
	}

	public final int getEncryptionAlgorithmPriority(short algorithm) {
		return FClient.getEncryptionAlgorithmPriorities((short) algorithm);
	}

	public final int getCompressionAlgorithmPriority(short algorithm) {
		return FClient.getCompressionAlgorithmPriorities((short) algorithm);
	}

	public final int getMACAlgorithmPriority(short algorithm) {
		return FClient.getMacAlgorithmPriorities((short) algorithm);
	}

	public final void setEncryptionAlgorithmPriority(short algorithm, int priority) {
		FClient.setEncryptionAlgorithmPriorities((short) algorithm, priority);
	}

	public final void setCompressionAlgorithmPriority(short algorithm, int priority) {
		FClient.setCompressionAlgorithmPriorities((short) algorithm, priority);
	}

	public final void setMACAlgorithmPriority(short algorithm, int priority) {
		FClient.setMacAlgorithmPriorities((short) algorithm, priority);
	}

	public final int getKexAlgorithmPriority(short algorithm) {
		return FClient.getKexAlgorithmPriorities(algorithm);
	}

	public final void setKexAlgorithmPriority(short algorithm, int priority) {
		FClient.setKexAlgorithmPriorities(algorithm, priority);
	}

	public final int getPublicKeyAlgorithmPriority(short algorithm) {
		return FClient.getPublicKeyAlgorithmPriorities(algorithm);
	}

	public final void setPublicKeyAlgorithmPriority(short algorithm, int priority) {
		FClient.setPublicKeyAlgorithmPriorities(algorithm, priority);
	}

	public final int getAuthTypePriority(int authType) {
		return FClient.getAuthTypePriority(authType);
	}

	public final void setAuthTypePriority(int authType, int priority) {
		FClient.setAuthTypePriorities(authType, priority);
	}

	public final TSBOperationErrorHandling getOperationErrorHandling() {
		TSBOperationErrorHandling result = TSBOperationErrorHandling.oehTryAllItems;
		result = FSFTPClient.getOperationErrorHandling();
		return result;
	}

	public final void setOperationErrorHandling(TSBOperationErrorHandling value) {
		FSFTPClient.setOperationErrorHandling(value);
	}

	/**
	 * Renegotiation runs in the calling thread by pumping doMessageLoop until doCiphersNegotiated
	 * sets FRenegDone or an error sets FErrorCode.
	 */
	public final void renegotiateCiphers() {
		if(!getActive()) {
			throw new EElSimpleSFTPClientError("Connection not present");
		} else {
			FErrorCode = 0;
			FRenegDone = false;
			FClient.renegotiateCiphers();
			// run the message loop until renegotiation completes or fails
			while(!FRenegDone && FErrorCode == 0) {
				if(!doMessageLoop()) {
					throw new EElSimpleSFTPClientError("Connection closed by user");
				}
			}
		}
	}

	/**
	 * Runs a command with stderr merged into the returned output.
	 */
	public final byte[] executeSSHCommand(String command) {
		final byte[][] response = new byte[1][];
		system.fpc_initialize_array_dynarr(response, 0);
		final byte[] result;

		response[0] = new byte[0];
		result = internalExecuteCommand(command, response, true)		;
		SBUtils.releaseArray(response);
		return result;
	}

	/**
	 * isRealExecute is passed as the stderr-merge flag, so true merges stderr into the result.
	 */
	public final byte[] executeSSHCommand(String command, boolean isRealExecute) {
		final byte[][] response = new byte[1][];
		system.fpc_initialize_array_dynarr(response, 0);
		final byte[] result;

		response[0] = new byte[0];
		result = internalExecuteCommand(command, response, isRealExecute);
		SBUtils.releaseArray(response);
		return result;
	}

	/**
	 * Stderr is kept apart and returned through response[0]; the return value holds stdout only.
	 */
	public final byte[] executeSSHCommand(String command, byte[][] response) {
		final byte[][] r = new byte[1][];
		system.fpc_initialize_array_dynarr(r, 0);
		final byte[] result;

		r[0] = response[0];
		result = internalExecuteCommand(command, r, false);
		response[0] = r[0];
		return result;
	}

	/**
	 * Per-connection wiring: the data, extended data, error and close events of the command's
	 * connection go to the handlers below.
	 */
	protected final void handleSecChannelTunnelOpen(TObject sender, TElSSHTunnelConnection connection) throws ClassNotFoundException {
		if (FOnSecondaryChannelOpen.method.code != null) {
			FOnSecondaryChannelOpen.invoke(this, connection.getTunnel());
		}
		connection.setOnData(new TSSHDataEvent(this, "handleSecChannelTunnelConnData", new Class[] {TObject.class, Class.forName("[B")}));
		connection.setOnExtendedData(new TSSHDataEvent(this, "handleSecChannelTunnelConnExtData", new Class[] {TObject.class, Class.forName("[B")}));
		connection.setOnError(new TSSHErrorEvent(this, "handleSecChannelTunnelConnError", new Class[] {TObject.class, int.class}));
		connection.setOnClose(new TSSHChannelCloseEvent(this, "handleSecChannelTunnelConnClose", new Class[] {TObject.class, TSSHCloseType.class}));
	}

	/**
	 * Exit status, signal and message are saved for the getters when the command tunnel closes.
	 */
	protected final void handleSecChannelTunnelClose(TObject sender, TElSSHTunnelConnection connection) {
		FSecChannelActive = false;
		FSecChannelExitStatus = connection.getExitStatus();
		FSecChannelExitSignal = connection.getExitSignal();
		FSecChannelExitMessage = connection.getExitMessage();
	}

	protected final void handleSecChannelTunnelError(TObject sender, int error, TObject tunnel) {
		if (FOnSecondaryChannelError.method.code != null) {
			FOnSecondaryChannelError.invoke(this, (TElCustomSSHTunnel)tunnel, error);
		}
		FSecChannelActive = false;
		FSecChannelError = error;
	}

	/**
	 * Each block is appended to the output collected so far, and the activity time is refreshed.
	 */
	protected final void handleSecChannelTunnelConnData(TObject sender, byte[] buffer) {
		FSecChannelLastActivityMoment = (int) SBUtils.getTickCount();
		final byte[][] _obj_old = new byte[1][];
		system.fpc_initialize_array_dynarr(_obj_old, 0);
		_obj_old[0] = FSecChannelStdOutData;
		FSecChannelStdOutData = SBUtils.sbConcatArrays(_obj_old[0], buffer);
		SBUtils.releaseArray(_obj_old);
	}

	protected final void handleSecChannelTunnelConnExtData(TObject sender, byte[] buffer) {
		FSecChannelLastActivityMoment = (int) SBUtils.getTickCount();
		final byte[][] _obj_old = new byte[1][];
		system.fpc_initialize_array_dynarr(_obj_old, 0);
		if (!FSecChannelRedirectStdErr) {
			_obj_old[0] = FSecChannelStdErrData;
			FSecChannelStdErrData = SBUtils.sbConcatArrays(_obj_old[0], buffer);
		} else {
			// stderr data is merged into stdout
			_obj_old[0] = FSecChannelStdOutData;
			FSecChannelStdOutData = SBUtils.sbConcatArrays(_obj_old[0], buffer);
		}
		SBUtils.releaseArray(_obj_old);
	}

	protected final void handleSecChannelTunnelConnError(TObject sender, int error) {
		FSecChannelActive = false;
		FSecChannelError = error;
	}

	protected final void handleSecChannelTunnelConnClose(TObject sender, TSSHCloseType closeType) {
		FSecChannelActive = false;
	}

	/**
	 * Runs one command over a new command tunnel on the shared tunnel list. It pumps messages
	 * until the channel ends, fails, or stays idle longer than FCommandTimeout. Stdout is returned
	 * and stderr is placed in errorData[0], and a channel error raises 120839 after both are
	 * stored. The tunnel is freed on every path.
	 */
	protected final byte[] internalExecuteCommand(String command, byte[][] errorData, boolean redirectStdErr)
	{
		byte[] result;
		TElCommandSSHTunnel tunnel;
		tunnel = null;
		result = SBUtils.emptyArray();
		errorData[0] = SBUtils.emptyArray();
		FSecChannelExitStatus = -1;
		FSecChannelExitSignal = "";
		FSecChannelExitMessage = "";
		tunnel = new TElCommandSSHTunnel();
		try
		{
			tunnel.setTunnelList(FTunnelList);
			tunnel.setRequestTerminal(false);
			tunnel.setCommand(command);
			if (FOnSecondaryChannelPrepared.method.code != null)
			{
				FOnSecondaryChannelPrepared.invoke(this, tunnel);
			}

			tunnel.setOnOpen((TTunnelEvent) (new TTunnelEvent(this, "handleSecChannelTunnelOpen", new Class<?>[]{TObject.class, TElSSHTunnelConnection.class})));
			tunnel.setOnClose((TTunnelEvent) (new TTunnelEvent(this, "handleSecChannelTunnelClose", new Class<?>[]{TObject.class, TElSSHTunnelConnection.class})));
			tunnel.setOnError((TTunnelErrorEvent) (new TTunnelErrorEvent(this, "handleSecChannelTunnelError", new Class<?>[]{TObject.class, int.class, TObject.class})));
			FSecChannelActive = true;
			FSecChannelError = 0;
			FSecChannelRedirectStdErr = redirectStdErr;
			FSecChannelStdOutData = SBUtils.emptyArray();
			FSecChannelStdErrData = SBUtils.emptyArray();
			tunnel.open(tunnel);
			FSecChannelLastActivityMoment = (int) SBUtils.getTickCount();
			while (FSecChannelActive)
			{
				if (!doMessageLoop())
				{
					throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
				}

				// tick values are compared as unsigned
				int delta = SBUtils.tickDiff(FSecChannelLastActivityMoment, (int) SBUtils.getTickCount());
				// An idle timeout ends the wait quietly and returns whatever output arrived,
				// without raising an exception. Example: with FCommandTimeout 60000, no data for
				// 60001 ms ends the loop.
				if ((FCommandTimeout > 0) && (Integer.compareUnsigned(FCommandTimeout, delta) < 0))
				{
					break;
				}

				// the longer the channel has been idle, the longer the pause between polls
				if (Integer.compareUnsigned(delta, 4000) <= 0)
				{
					// Example: after 500 ms idle the loop sleeps 0 ms, after 2500 ms it sleeps 50
					// ms, and after 6000 ms it sleeps 500 ms.
					if (Integer.compareUnsigned(delta, 1000) <= 0)
					{
						SBThreading.sleep(0);
					}
					else
					{
						SBThreading.sleep(50);
					}
				}
				else
				{
					SBThreading.sleep(500);
				}
			}

			result = FSecChannelStdOutData;
			errorData[0] = FSecChannelStdErrData;
			if (FSecChannelError != 0)
			{
				throw new EElSimpleSFTPClientError(120839, "Command tunnel error %d", FSecChannelError);
			}

		}
		finally
		{
			Object[] tmp0 = new Object[]{tunnel};
			SBUtils.freeAndNil(tmp0);tunnel = (TElCommandSSHTunnel) tmp0[0];
		}

		return result;
	}

	/**
	 * FRenegDone is set first, so the loop in renegotiateCiphers ends even when no user handler is
	 * set.
	 */
	protected final void doCiphersNegotiated(TObject Sender)
	{
		FRenegDone = true;
		if (FOnCiphersNegotiated.method.code != null)
		{
			FOnCiphersNegotiated.invoke(this);
		}

	}

	public final byte[] getNewLineConvention()
	{
		return FSFTPClient.getNewLineConvention();
	}

	public final void setNewLineConvention(byte[] value)
	{
		FSFTPClient.setNewLineConvention(value);
	}

	public final byte[] getLocalNewLineConvention()
	{
		return FSFTPClient.getLocalNewLineConvention();
	}

	public final void setLocalNewLineConvention(byte[] value)
	{
		FSFTPClient.setLocalNewLineConvention(value);
	}

	public final String getKbdIntName()
	{
		return FClient.getKbdIntName();
	}

	public final String getKbdIntInstruction()
	{
		return FClient.getKbdIntInstruction();
	}

	public final boolean getRequestPasswordChange()
	{
		return FClient.getRequestPasswordChange();
	}

	public final void setRequestPasswordChange(boolean value)
	{
		FClient.setRequestPasswordChange(value);
	}

	public final int getAuthAttempts()
	{
		return FClient.getAuthAttempts();
	}

	@Override
	public final TElSSHAuthHandler getAuthHandler(int index)
	{
		TElSSHAuthHandler result = null;
		result = ((IElSSHAuthHandlerContainer) FClient).getAuthHandler(index);
		return result;
	}

	@Override
	public final TElSSHClass getControl()
	{
		TElSSHClass result = null;
		// The SSH client is the control this container reports.
		result = FClient;
		return result;
	}

	public final void setAuthAttempts(int value)
	{
		FClient.setAuthAttempts(value);
	}

	public final TElSSHCustomKeyStorage getTrustedKeys()
	{
		TElSSHCustomKeyStorage result = null;
		result = FClient.getTrustedKeys();
		return result;
	}

	public final void setTrustedKeys(TElSSHCustomKeyStorage value)
	{
		FClient.setTrustedKeys(value);
	}

	public final TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		TElCustomCryptoProviderManager result = null;
		result = FClient.getCryptoProviderManager();
		return result;
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FClient.setCryptoProviderManager(value);
	}

	public final TElSSHKey getServerKey()
	{
		TElSSHKey result = null;
		result = FClient.getServerKey();
		return result;
	}

	public final int getDefaultWindowSize()
	{
		return FClient.getDefaultWindowSize();
	}

	public final void setDefaultWindowSize(int value)
	{
		FClient.setDefaultWindowSize(value);
	}

	public final int getMinWindowSize()
	{
		return FClient.getMinWindowSize();
	}

	@Override
	public final void removeAuthHandler(TElSSHAuthHandler handler)
	{
		((IElSSHAuthHandlerContainer) FClient).removeAuthHandler(handler);
	}

	public final void setIncomingSpeedLimit(int value)
	{
		FIncomingSpeedLimit = value;
		FSocket.setIncomingSpeedLimit(value);
	}

	public final void setMinWindowSize(int value)
	{
		FClient.setMinWindowSize(value);
	}

	public final void setOutgoingSpeedLimit(int value)
	{
		FOutgoingSpeedLimit = value;
		FSocket.setOutgoingSpeedLimit(value);
	}

	public final int getMaxSSHPacketSize()
	{
		return FClient.getMaxSSHPacketSize();
	}

	public final void setMaxSSHPacketSize(int value)
	{
		FClient.setMaxSSHPacketSize(value);
	}

	public final long getTotalBytesSent()
	{
		return FClient.getTotalBytesSent();
	}

	public final long getTotalBytesReceived()
	{
		return FClient.getTotalBytesReceived();
	}

	public final boolean getObfuscateHandshake()
	{
		return FClient.getObfuscateHandshake();
	}

	public final void setObfuscateHandshake(boolean value)
	{
		FClient.setObfuscateHandshake(value);
	}

	public final String getObfuscationPassword()
	{
		return FClient.getObfuscationPassword();
	}

	public final void setObfuscationPassword(String value)
	{
		FClient.setObfuscationPassword(value);
	}

	public final boolean getEarlyIdString()
	{
		return FClient.getEarlyIdString();
	}

	public final void setEarlyIdString(boolean value)
	{
		FClient.setEarlyIdString(value);
	}

	public final void setSocketBinding(TElClientSocketBinding value)
	{
		// The value is copied into the owned binding, so later changes to the passed object do not
		// reach this client.
		FSocketBinding.assign(value);
	}

	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		// The adapter is neither copied nor owned; it is used by reference until it is replaced
		// with another value or null.
		FFileSystemAdapter = value;
	}

	public final void setPortKnock(TElPortKnock value)
	{
		FPortKnock = value;
	}

	/**
	 * Lets the SSH client process data waiting on the internal socket, if one is used.
	 */
	public final void processServerInitiatedData()
	{
		if (FDoUseInternalSocket)
		{
			// canReceive(0) only checks for waiting data. With an external transport nothing
			// happens.
			if (FSocket.canReceive(0))
			{
				FClient.dataAvailable();
			}
		}
	}

	public final TElDNSSettings getDNS()
	{
		TElDNSSettings result = null;
		result = FSocket.getDNS();
		return result;
	}

	public final void setDNS(TElDNSSettings value)
	{
		// The settings are copied into the socket's own DNS object.
		FSocket.getDNS().assign(value);
	}

	/**
	 * Key type and class are masked to their unsigned values and cast back, which leaves the bits
	 * as they were. The key slot is passed through a one-element array so the user handler can
	 * supply a key in PublicKey[0].
	 */
	protected final void handleDNSKeyNeeded(TObject Sender, String KeyName, short KeyType, byte KeyClass, TElDNSPublicKeyRecord[] PublicKey, TSBBoolean Abort)
	{
		int aKeyClass = 0;
		int aKeyType = 0;
		aKeyType = 0xffff & KeyType;
		aKeyClass = 0xff & KeyClass;
		if (FOnDNSKeyNeeded.method.code != null)
		{
			TElDNSPublicKeyRecord[] tmp = new TElDNSPublicKeyRecord[]{PublicKey[0]};
			FOnDNSKeyNeeded.invoke(this, KeyName, (short) aKeyType, (byte) aKeyClass, tmp, Abort);
			PublicKey[0] = tmp[0];
		}

	}

	protected final void handleDNSKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key, TSBBoolean Accept)
	{
		// DNS key validation has no default: without a user handler it raises 42832.
		if (FOnDNSKeyValidate.method.code == null)
		{
			throw new EElSimpleSFTPClientError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
		}

		FOnDNSKeyValidate.invoke(this, Key, Accept);
	}

	protected final void handleDNSResolve(TObject Sender, String QueryName, TElDNSResourceRecordSet RRSet, int ErrorCode, byte FromCache)
	{
		int aFromCache = 0;
		aFromCache = 0xff & FromCache;
		if (FOnDNSResolve.method.code != null)
		{
			FOnDNSResolve.invoke(this, QueryName, RRSet, ErrorCode, (byte) aFromCache);
		}

	}

	/**
	 * Should transfers be performed in ASCII mode.
	 */
	public boolean getASCIIMode()
	{
		return FASCIIMode;
	}

	/**
	 * adjust local times upon download.
	 */
	public boolean getAdjustFileTimes()
	{
		return FAdjustFileTimes;
	}

	/**
	 * Timeout for finishing the awaited command in this component.
	 */
	public int getCommandTimeout()
	{
		return FCommandTimeout;
	}

	/**
	 * Returns current compression algorithm, client to server direction.
	 */
	public final short getCompressionAlgorithmClientToServer()
	{
		return getCompressionAlgorithmCS();
	}

	/**
	 * Returns current compression algorithm, server to client direction.
	 */
	public final short getCompressionAlgorithmServerToClient()
	{
		return getCompressionAlgorithmSC();
	}

	/**
	 * Get 'copy empty dirs' setting.
	 */
	public boolean getCopyEmptyDirs()
	{
		return FCopyEmptyDirs;
	}

	/**
	 * tells whether to delete local file if it failed to download
	 * correctly.
	 */
	public boolean getDeleteFailedDownloads()
	{
		return FDeleteFailedDownloads;
	}

	/**
	 * Returns current encryption algorithm, client to server channel.
	 */
	public final short getEncryptionAlgorithmClientToServer()
	{
		return getEncryptionAlgorithmCS();
	}

	/**
	 * Returns current encryption algorithm, server to client channel.
	 */
	public final short getEncryptionAlgorithmServerToClient()
	{
		return getEncryptionAlgorithmSC();
	}

	/**
	 * File system adapter.
	 */
	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	/**
	 * Incoming data speed limit.
	 */
	public int getIncomingSpeedLimit()
	{
		return FIncomingSpeedLimit;
	}

	/**
	 * Get the internal socket.
	 */
	public TElSocket getInternalSocket()
	{
		return FSocket;
	}

	/**
	 * Specifies the keep alive period.
	 */
	public long getKeepAlivePeriod()
	{
		return FKeepAlive;
	}

	/**
	 * Returns current MAC algorithm, client to server direction.
	 */
	public final short getMacAlgorithmClientToServer()
	{
		return getMacAlgorithmCS();
	}

	/**
	 * Returns current MAC algorithm, server to client direction.
	 */
	public final short getMacAlgorithmServerToClient()
	{
		return getMacAlgorithmSC();
	}

	/**
	 * Fires at each iteration of the message loop.
	 */
	public TSBSftpMessageLoopEvent getMessageLoop()
	{
		TSBSftpMessageLoopEvent result = new TSBSftpMessageLoopEvent();
		FMessageLoop.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires to report that an authentication attempt has been made.
	 */
	public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt()
	{
		TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
		FOnAuthenticationAttempt.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when authentication has failed.
	 */
	public TSSHAuthenticationFailedEvent getOnAuthenticationFailed()
	{
		TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
		FOnAuthenticationFailed.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a keyboard-interactive authentication takes place.
	 */
	public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard()
	{
		TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
		FOnAuthenticationKeyboard.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires before authentication process starts.
	 */
	public TSSHAuthenticationStartEvent getOnAuthenticationStart()
	{
		TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
		FOnAuthenticationStart.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when the authentication has succeeded.
	 */
	public TNotifyEvent getOnAuthenticationSuccess()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnAuthenticationSuccess.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a banner is received from the server.
	 */
	public TSSHBannerEvent getOnBanner()
	{
		TSSHBannerEvent result = new TSSHBannerEvent();
		FOnBanner.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a block transfer has been prepared.
	 */
	public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared()
	{
		TSBSftpBlockTransferPreparedEvent result = new TSBSftpBlockTransferPreparedEvent();
		FOnBlockTransferPrepared.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when encryption algorithms are negotiated or re-negotiated.
	 */
	public TNotifyEvent getOnCiphersNegotiated()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnCiphersNegotiated.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a connection is closed.
	 */
	public TSSHCloseConnectionEvent getOnCloseConnection()
	{
		TSSHCloseConnectionEvent result = new TSSHCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a DNS public key is needed.
	 */
	public TSBDNSKeyNeededEvent getOnDNSKeyNeeded()
	{
		TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
		FOnDNSKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a received DNS key must be validated.
	 */
	public TSBDNSKeyValidateEvent getOnDNSKeyValidate()
	{
		TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
		FOnDNSKeyValidate.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a regular DNS resolution is performed by this component.
	 */
	public TSBDNSResolveEvent getOnDNSResolve()
	{
		TSBDNSResolveEvent result = new TSBDNSResolveEvent();
		FOnDNSResolve.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when an SSH error occurs.
	 */
	public TSSHErrorEvent getOnError()
	{
		TSSHErrorEvent result = new TSSHErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a file name needs to be changed.
	 */
	public TSBSftpFileNameChangeNeededEvent getOnFileNameChangeNeeded()
	{
		TSBSftpFileNameChangeNeededEvent result = new TSBSftpFileNameChangeNeededEvent();
		FOnFileNameChangeNeeded.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when the client performs an operation on server-side files.
	 */
	public TElSftpFileOperationEvent getOnFileOperation()
	{
		TElSftpFileOperationEvent result = new TElSftpFileOperationEvent();
		FOnFileOperation.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a file operation has completed.
	 */
	public TElSftpFileOperationResultEvent getOnFileOperationResult()
	{
		TElSftpFileOperationResultEvent result = new TElSftpFileOperationResultEvent();
		FOnFileOperationResult.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a key exchange initialization is received from the server.
	 */
	public TSSHKexInitReceivedEvent getOnKexInitReceived()
	{
		TSSHKexInitReceivedEvent result = new TSSHKexInitReceivedEvent();
		FOnKexInitReceived.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a public key has to be validated.
	 */
	public TSSHKeyValidateEvent getOnKeyValidate()
	{
		TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(result);
		return result;
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

    public TSSHPasswordChangeRequestEvent getOnPasswordChangeRequest() {
        TSSHPasswordChangeRequestEvent result = new TSSHPasswordChangeRequestEvent();
        FOnPasswordChangeRequest.fpcDeepCopy(result);
        return result;
    }

    public TSSHPrivateKeyNeededEvent getOnPrivateKeyNeeded() {
        TSSHPrivateKeyNeededEvent result = new TSSHPrivateKeyNeededEvent();
        FOnPrivateKeyNeeded.fpcDeepCopy(result);
        return result;
    }

    public TSBProgressEvent getOnProgress() {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    public TSSHReceiveEvent getOnReceive() {
        TSSHReceiveEvent result = new TSSHReceiveEvent();
        FOnReceive.fpcDeepCopy(result);
        return result;
    }

    public TSBSftpSecondaryChannelErrorEvent getOnSecondaryChannelError() {
        TSBSftpSecondaryChannelErrorEvent result = new TSBSftpSecondaryChannelErrorEvent();
        FOnSecondaryChannelError.fpcDeepCopy(result);
        return result;
    }

    public TSBSftpSecondaryChannelEvent getOnSecondaryChannelOpen() {
        TSBSftpSecondaryChannelEvent result = new TSBSftpSecondaryChannelEvent();
        FOnSecondaryChannelOpen.fpcDeepCopy(result);
        return result;
    }

    public TSBSftpSecondaryChannelEvent getOnSecondaryChannelPrepared() {
        TSBSftpSecondaryChannelEvent result = new TSBSftpSecondaryChannelEvent();
        FOnSecondaryChannelPrepared.fpcDeepCopy(result);
        return result;
    }

    public TSSHSendEvent getOnSend() {
        TSSHSendEvent result = new TSSHSendEvent();
        FOnSend.fpcDeepCopy(result);
        return result;
    }

    public TSBSftpTunnelOpenFailedEvent getOnTunnelOpenFailed() {
        TSBSftpTunnelOpenFailedEvent result = new TSBSftpTunnelOpenFailedEvent();
        FOnTunnelOpenFailed.fpcDeepCopy(result);
        return result;
    }

    public int getOutgoingSpeedLimit() {
        return FOutgoingSpeedLimit;
    }

    public TElPortKnock getPortKnock() {
        return FPortKnock;
    }

    public boolean getPreserveExistingFileTimes() {
        return FPreserveExistingFileTimes;
    }

    public int getProxyResult() {
        return FProxyResult;
    }

    public TSBSftpExtendedAttribute[] getSFTPExt() {
        return FSFTPExt;
    }

    public TElStringList getSFTPServerExecutableLocations() {
        return FSFTPServerExecutableLocations;
    }

    public final TSBSSHAuthOrder getSSHAuthOrder() {
        final TSBSSHAuthOrder aoDefault = TSBSSHAuthOrder.aoDefault;
        return getAuthOrder();
    }

    public String getSecondaryChannelExitMessage() {
        return FSecChannelExitMessage;
    }

    public String getSecondaryChannelExitSignal() {
        return FSecChannelExitSignal;
    }

    public int getSecondaryChannelExitStatus() {
        return FSecChannelExitStatus;
    }

    public TElClientSocketBinding getSocketBinding() {
        return FSocketBinding;
    }

    public TElSocketSettings getSocketSettings() {
        return FSocketSettings;
    }

    public int getSocketTimeout() {
        return FSocketTimeout;
    }

    public int getSocksAuthentication() {
        return FSocksAuthentication;
    }

    public String getSocksPassword() {
        return FSocksPassword;
    }

    public int getSocksPort() {
        return FSocksPort;
    }

    public boolean getSocksResolveAddress() {
        return FSocksResolveAddress;
    }

    public String getSocksServer() {
        return FSocksServer;
    }

    public boolean getSocksUseIPv6() {
        return FSocksUseIPv6;
    }

    public String getSocksUserCode() {
        return FSocksUserCode;
    }

    public int getSocksVersion() {
        return FSocksVersion;
    }

    public final boolean getThreadSafe() {
        return fGetThreadSafe();
    }

    public boolean getTreatZeroSizeAsUndefined() {
        return FTreatZeroSizeAsUndefined;
    }

    public boolean getUseInternalSocket() {
        return FUseInternalSocket;
    }

    public boolean getUseSocks() {
        return FUseSocks;
    }

    public boolean getUseTruncateFlagOnUpload() {
        return FUseTruncateFlagOnUpload;
    }

    public boolean getUseWebTunneling() {
        return FUseWebTunneling;
    }

    public String getWebTunnelAddress() {
        return FWebTunnelAddress;
    }

    public int getWebTunnelAuthentication() {
        return FWebTunnelAuthentication;
    }

    public String getWebTunnelPassword() {
        return FWebTunnelPassword;
    }

    public int getWebTunnelPort() {
        return FWebTunnelPort;
    }

    public TElStringList getWebTunnelRequestHeaders() {
        return FWebTunnelRequestHeaders;
    }

    public String getWebTunnelResponseBody() {
        return FWebTunnelResponseBody;
    }

    public TElStringList getWebTunnelResponseHeaders() {
        return FWebTunnelResponseHeaders;
    }

    public String getWebTunnelUserId() {
        return FWebTunnelUserId;
    }

    public void setASCIIMode(boolean value) {
        FASCIIMode = value;
    }

    public void setAdjustFileTimes(boolean value) {
        FAdjustFileTimes = value;
    }

    public void setCommandTimeout(int value) {
        FCommandTimeout = value;
    }

    public void setCopyEmptyDirs(boolean value) {
        FCopyEmptyDirs = value;
    }

    public void setDeleteFailedDownloads(boolean value) {
        FDeleteFailedDownloads = value;
    }

    /**
     * Delegates to setKeepAliveTimeOut, which also starts or stops the timer.
     */
    public final void setKeepAlivePeriod(long keepAlivePeriod) {
        setKeepAliveTimeOut(keepAlivePeriod);
    }

    /**
     * Event setters copy the passed holder into the field's object, so a later change to the
     * passed object does not reach the client.
     */
    public void setMessageLoop(TSBSftpMessageLoopEvent value) {
        value.fpcDeepCopy(FMessageLoop);
    }

    public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent value) {
        value.fpcDeepCopy(FOnAuthenticationAttempt);
    }

    public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent value) {
        value.fpcDeepCopy(FOnAuthenticationFailed);
    }

    public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent value) {
        value.fpcDeepCopy(FOnAuthenticationKeyboard);
    }

    public void setOnAuthenticationStart(TSSHAuthenticationStartEvent value) {
        value.fpcDeepCopy(FOnAuthenticationStart);
    }

    public void setOnAuthenticationSuccess(TNotifyEvent value) {
        value.fpcDeepCopy(FOnAuthenticationSuccess);
    }

    public void setOnBanner(TSSHBannerEvent value) {
        value.fpcDeepCopy(FOnBanner);
    }

    public void setOnBlockTransferPrepared(TSBSftpBlockTransferPreparedEvent value) {
        value.fpcDeepCopy(FOnBlockTransferPrepared);
    }

    public void setOnCiphersNegotiated(TNotifyEvent value) {
        value.fpcDeepCopy(FOnCiphersNegotiated);
    }

    public void setOnCloseConnection(TSSHCloseConnectionEvent value) {
        value.fpcDeepCopy(FOnCloseConnection);
    }

    public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent value) {
        value.fpcDeepCopy(FOnDNSKeyNeeded);
    }

    public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent value) {
        value.fpcDeepCopy(FOnDNSKeyValidate);
    }

    public void setOnDNSResolve(TSBDNSResolveEvent value) {
        value.fpcDeepCopy(FOnDNSResolve);
    }

    public void setOnError(TSSHErrorEvent value) {
        value.fpcDeepCopy(FOnError);
    }

    public void setOnFileNameChangeNeeded(TSBSftpFileNameChangeNeededEvent value) {
        value.fpcDeepCopy(FOnFileNameChangeNeeded);
    }

    public void setOnFileOperation(TElSftpFileOperationEvent value) {
        value.fpcDeepCopy(FOnFileOperation);
    }

    public void setOnFileOperationResult(TElSftpFileOperationResultEvent value) {
        value.fpcDeepCopy(FOnFileOperationResult);
    }

    public void setOnKexInitReceived(TSSHKexInitReceivedEvent value) {
        value.fpcDeepCopy(FOnKexInitReceived);
    }

    public void setOnKeyValidate(TSSHKeyValidateEvent value) {
        value.fpcDeepCopy(FOnKeyValidate);
    }

    public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent value) {
        value.fpcDeepCopy(FOnPasswordChangeRequest);
    }

    public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent value) {
        value.fpcDeepCopy(FOnPrivateKeyNeeded);
    }

    public void setOnProgress(TSBProgressEvent value) {
        value.fpcDeepCopy(FOnProgress);
    }

    public void setOnReceive(TSSHReceiveEvent value) {
        value.fpcDeepCopy(FOnReceive);
    }

    public void setOnSecondaryChannelError(TSBSftpSecondaryChannelErrorEvent value) {
        value.fpcDeepCopy(FOnSecondaryChannelError);
    }

    public void setOnSecondaryChannelOpen(TSBSftpSecondaryChannelEvent value) {
        value.fpcDeepCopy(FOnSecondaryChannelOpen);
    }

    public void setOnSecondaryChannelPrepared(TSBSftpSecondaryChannelEvent value) {
        value.fpcDeepCopy(FOnSecondaryChannelPrepared);
    }

    public void setOnSend(TSSHSendEvent value) {
        value.fpcDeepCopy(FOnSend);
    }

    public void setOnTunnelOpenFailed(TSBSftpTunnelOpenFailedEvent value) {
        value.fpcDeepCopy(FOnTunnelOpenFailed);
    }

    /**
     * Goes through setPortValue, which refuses a change while connected.
     */
    public final void setPort(int portValue) {
        setPortValue(portValue);
    }

    public void setPreserveExistingFileTimes(boolean value) {
        FPreserveExistingFileTimes = value;
    }

    public void setSFTPExt(TSBSftpExtendedAttribute[] value) {
        FSFTPExt = value;
    }

    public final void setSSHAuthOrder(TSBSSHAuthOrder authOrder) {
        setAuthOrder(authOrder);
    }

    public void setSocksAuthentication(int value) {
        FSocksAuthentication = value;
    }

    public void setSocksPassword(String value) {
        FSocksPassword = value;
    }

    public void setSocksPort(int value) {
        FSocksPort = value;
    }

    public void setSocksResolveAddress(boolean value) {
        FSocksResolveAddress = value;
    }

    public void setSocksServer(String value) {
        FSocksServer = value;
    }

    public void setSocksUseIPv6(boolean value) {
        FSocksUseIPv6 = value;
    }

    public void setSocksUserCode(String value) {
        FSocksUserCode = value;
    }

    public void setSocksVersion(int value) {
        FSocksVersion = value;
    }

    /**
     * Switches the FSR lock on or off.
     */
    public final void setThreadSafe(boolean value) {
        fSetThreadSafe(value);
    }

    public void setTreatZeroSizeAsUndefined(boolean value) {
        FTreatZeroSizeAsUndefined = value;
    }

    public void setUseTruncateFlagOnUpload(boolean value) {
        FUseTruncateFlagOnUpload = value;
    }

    public void setWebTunnelAddress(String value) {
        FWebTunnelAddress = value;
    }

    public void setWebTunnelAuthentication(int value) {
        FWebTunnelAuthentication = value;
    }

    public void setWebTunnelPassword(String value) {
        FWebTunnelPassword = value;
    }

    public void setWebTunnelPort(int value) {
        FWebTunnelPort = value;
    }

    public void setWebTunnelUserId(String value) {
        FWebTunnelUserId = value;
    }

    // Rethrows any throwable unchecked, bypassing checked-exception declarations.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
