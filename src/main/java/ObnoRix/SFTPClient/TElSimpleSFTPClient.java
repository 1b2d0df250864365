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

/**
 * Facade over one SSH connection: owns the SSH client, its tunnel list, the SFTP subsystem tunnel,
 * a command tunnel, the SFTP client and the socket, and routes their events through its own
 * handler methods.
 */
public class TElSimpleSFTPClient extends   TSBBaseObject implements IElSSHAuthHandlerContainer{

    protected int FCommandTimeout;
    protected boolean FCopyEmptyDirs;
    protected boolean FDeleteFailedDownloads;

    protected String FSocksServer;
    protected int FSocksVersion;
    
    protected int FSocksAuthentication;
    protected int FSocketTimeout;
    
    protected boolean FUseWebTunneling;
    protected String FWebTunnelAddress;
    
    protected int FWebTunnelPort;
    protected String FWebTunnelUserId;
    protected String FWebTunnelPassword;
    protected int FWebTunnelAuthentication;
    
    protected String FWebTunnelResponseBody;
    protected TElStringList FWebTunnelRequestHeaders;
    protected TElStringList FWebTunnelResponseHeaders;

    protected long  FTotalDownloadSize;
    protected long  FTotalUploadSize;
    protected long  FCurrDownloadOffset;
    protected long  FCurrUploadOffset;
    protected long  FCurrUploadDelta;
    protected int   FIncomingSpeedLimit;
    protected int   FOutgoingSpeedLimit;

    // Current op
    protected TElSftpOperation FCurOp;
    protected Object FOpParams;
    /**
     * Operation bookkeeping; these fields stay unset until an operation is started.
     */
    protected int FLastOpTick;
    protected String FOpStrParams;
    protected int FErrorCode;
    protected byte[] FDataBuf;
    protected boolean FOpened;
    protected boolean FKnockedToOpen;
    protected boolean FSecChannelActive;
    protected byte[] FSecChannelStdOutData;
    protected byte[] FSecChannelStdErrData;
    protected int FSecChannelError;
    protected String FSecChannelExitMessage;
    protected int FSecChannelExitStatus;
    protected String FSecChannelExitSignal;
    protected int FSecChannelLastActivityMoment;
    protected boolean FSecChannelRedirectStdErr;

    protected TElSSHClient FClient;
    protected TElSSHTunnelList FTunnelList;
    protected TElSubsystemSSHTunnel FTunnel;
    protected TElCommandSSHTunnel FCmdTunnel;
    protected TElSftpClient FSFTPClient;

    protected TElSocket FSocket;
    protected TElSocketSettings FSocketSettings;
    protected boolean FUseInternalSocket;
    protected boolean FUseSocks;
    protected int FSocksPort;
    protected String FSocksUserCode;
    protected String FSocksPassword;

    protected boolean FSocketSilentClose;
    protected boolean FSocksResolveAddress;
    protected boolean FSocksUseIPv6;
    
    protected boolean FRenegDone;
    protected int FProxyResult;
    protected TSBSftpExtendedAttribute[] FSFTPExt;

    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected TElStream FDownloadStream;
    protected TElPortKnock FPortKnock;

    protected boolean FDownloading;
    protected boolean FUploading;
    protected boolean FASCIIMode;
    protected boolean FDoUseInternalSocket;
    protected TElStream FExtendedResponseStream;
    protected TElSharedResource FSR;
    protected ManualResetEvent FKeepInProgressEvent;
    protected long FKeepAlive;
    protected TElTimer FKeepAliveTimer;
    protected TElClientSocketBinding FSocketBinding;
    protected boolean FAdjustFileTimes;
    protected boolean FPreserveExistingFileTimes;
    protected boolean FUseTruncateFlagOnUpload;
    protected boolean FTreatZeroSizeAsUndefined;
    protected TElStringList FSFTPServerExecutableLocations;
    /**
     * Every event field starts as an empty holder rather than null, so it is never null unless a
     * setter replaces it with null.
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
        // Class.forName throws the checked ClassNotFoundException, so the whole body sits in one
        // try and any Throwable is rethrown through rethrow$.
        try {
            FClient = new TElSSHClient();
            FClient.setVersions((short)2);
            // Each handler is bound by method name plus a Class array. Renaming a doXxx/handleXxx
            // method or changing its parameters must be mirrored here, or the name and types no
            // longer match that method.
            FClient.setOnError((TSSHErrorEvent)new TSSHErrorEvent(this, "doError", new Class[]{TObject.class, int.class}));
            FClient.setOnAuthenticationFailed((TSSHAuthenticationFailedEvent)new TSSHAuthenticationFailedEvent(this, "doAuthenticationFailed", new Class[]{TObject.class, int.class}));
            FClient.setOnAuthenticationSuccess((TNotifyEvent)new TNotifyEvent(this, "doAuthenticationSuccess", new Class[]{TObject.class}));
            // "[Z" is the JVM name for boolean[]; likewise "[B" is byte[] and "[L...;" is an array
            // of that class.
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
            // The SSH client and the subsystem tunnel must share this one list for the tunnel to
            // belong to this connection.
            FTunnelList = new TElSSHTunnelList();
            FClient.setTunnelList(FTunnelList);
            FTunnel = new TElSubsystemSSHTunnel();
            FTunnel.setTunnelList(FTunnelList);
            // The command tunnel is created but not added to FTunnelList at this point.
            FCmdTunnel = new TElCommandSSHTunnel();
            FSFTPClient = new TElSftpClient();
            // In synchronous mode each call waits for its reply, with handleSftpMessageLoop bound
            // below as the message loop.
            FSFTPClient.setSynchronousMode(true);
            FSFTPClient.setTunnel(FTunnel);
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
            // Seven parameter types here; the handler must take exactly this list, in this order.
            FSFTPClient.setOnBlockTransferPrepared((TSBSftpBlockTransferPreparedEvent)new TSBSftpBlockTransferPreparedEvent(this, "handleSftpBlockTransferPrepared", new Class[]{TObject.class, long.class, long.class, TSBSftpTransferDirection.class, boolean.class, TSBInteger.class, TSBInteger.class}));
            FSFTPClient.setSBB3Compatible((boolean)false);
            FSFTPClient.setMessageLoop((TSBSftpMessageLoopEvent)new TSBSftpMessageLoopEvent(this, "handleSftpMessageLoop", new Class[]{}));
            // This copy is a local only and is never assigned to any field.
            TSBSftpMessageLoopEvent localTSBSftpMessageLoopEvent = new TSBSftpMessageLoopEvent();
            localTSBSftpMessageLoopEvent.fpcDeepCopy(FMessageLoop);
            FSocket = new TElSocket();
            // Default port 22 and an empty address; the address has to be set before a connection
            // can be made.
            FSocket.setSocketType(0);
            FSocket.setPort(22);
            FSocket.setAddress((String)"");
            FSocket.setOnDNSKeyNeeded((TSBDNSKeyNeededEvent)new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded", new Class[]{TObject.class, String.class, short.class, byte.class, Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class}));
            FSocket.setOnDNSKeyValidate((TSBDNSKeyValidateEvent)new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate", new Class[]{TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
            FSocket.setOnDNSResolve((TSBDNSResolveEvent)new TSBDNSResolveEvent(this, "handleDNSResolve", new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));;
            // The settings object is built on FSocket, so FSocket must exist first.
            FSocketSettings = new TElSocketSettings(FSocket);;
            // The internal socket is the default transport; SOCKS is off until enabled.
            FUseInternalSocket = (boolean)true;
            FUseSocks = (boolean)false;
            // 1080 is the usual SOCKS port and 3128 a common HTTP proxy port; both apply only once
            // that proxy mode is turned on.
            FSocksPort = (int)1080;
            FSocksUserCode = (String)"";
            FSocksPassword = (String)"";
            FSocksVersion = (int)1;
            FWebTunnelPort = (int)3128;
            FProxyResult = (int)0;
            // The socket timeout and FCommandTimeout (set further down) both start at 60000.
            FSocketTimeout = (int)60000;
            FWebTunnelResponseBody = (String)"";
            // FDefaultFSAdapter is always a disk adapter; FFileSystemAdapter is not set here and
            // stays null.
            FDefaultFSAdapter = new TElDiskFileSystemAdapter();;
            setAuthenticationTypes((int) 0x16);
            FDownloading = (boolean)false;
            FUploading = (boolean)false;
            FASCIIMode = (boolean)false;
            // No extended-response stream until a caller provides one.
            FExtendedResponseStream = (TElStream) null;
            FSR = new TElSharedResource();;
            // Created unsignaled, then set at once, so it starts signaled: a wait on it returns
            // immediately until something resets it.
            FKeepInProgressEvent = (ManualResetEvent) new ManualResetEvent(false);
            FKeepInProgressEvent.set();
            // Keep-alive starts disabled: FKeepAlive is 0 and the timer is off with a zero
            // interval. doSendKeepAlive runs only after both are changed.
            FKeepAlive = (long)0;
            FKeepAliveTimer = new TElTimer();
            // Threads are recreated, so the timer can be disabled and enabled again across
            // connections.
            FKeepAliveTimer.setRecreateThreads((boolean)true);
            FKeepAliveTimer.setEnabled((boolean)false);
            FKeepAliveTimer.setInterval((int)0);
            FKeepAliveTimer.setOnTimer((TNotifyEvent)new TNotifyEvent(this, "doSendKeepAlive", new Class[]{TObject.class}));;
            FSocketBinding = new TElClientSocketBinding();;
            FAdjustFileTimes = (boolean)false;
            FPreserveExistingFileTimes = (boolean)false;
            // Uploads use the truncate flag by default, and a reported size of zero is treated as
            // unknown rather than as an empty file.
            FUseTruncateFlagOnUpload = (boolean)true;
            FTreatZeroSizeAsUndefined = (boolean)true;
            FWebTunnelRequestHeaders = new TElStringList();
            FWebTunnelResponseHeaders = new TElStringList();
            FSFTPServerExecutableLocations = new TElStringList();
            // Three server-side sftp-server paths, kept in the order added.
            FSFTPServerExecutableLocations.add("/usr/lib/openssh/sftp-server");
            FSFTPServerExecutableLocations.add("/usr/lib/sftp-server");
            FSFTPServerExecutableLocations.add("/usr/libexec/sftp-server");
            // 60000, the same value as FSocketTimeout.
            FCommandTimeout = (int)60000;
            // Empty directories are not copied, and failed downloads are not deleted, unless a
            // caller turns these on.
            FCopyEmptyDirs = (boolean)false;
            FDeleteFailedDownloads = (boolean)false;
        } catch (Throwable exception) {
            throw rethrow$(exception);
        }
    }
}
