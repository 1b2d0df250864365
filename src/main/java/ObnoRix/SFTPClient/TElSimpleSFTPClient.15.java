package ObnoRix.SFTPClient;
import ObnoRix.Base.TElClientSocketBinding;
import ObnoRix.Base.TElPortKnock;
import ObnoRix.Base.TElSocketSettings;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.Base.TSBProgressEvent;
import ObnoRix.SFTPCommon.TElSftpFileOperationEvent;
import ObnoRix.SFTPCommon.TElSftpFileOperationResultEvent;
import ObnoRix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import ObnoRix.SFTPCommon.TSBSftpExtendedAttribute;
import ObnoRix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import ObnoRix.SFTPCommon.TSBSftpMessageLoopEvent;
import ObnoRix.SFTPCommon.TSBSftpSecondaryChannelErrorEvent;
import ObnoRix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import ObnoRix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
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

/**
 * A client component for the Secure File Transfer Protocol with SSH/SSH2 transport
 * (SFTP).
 */
public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
    protected int FOutgoingSpeedLimit;
    protected TElPortKnock FPortKnock;
    protected TSBSftpExtendedAttribute[] FSFTPExt;
    protected String FSecChannelExitMessage;
    protected String FSecChannelExitSignal;
    protected int FSecChannelExitStatus;
    protected int FSocksAuthentication;
    protected boolean FSocksResolveAddress;
    protected String FSocksServer;
    protected boolean FSocksUseIPv6;
    protected boolean FUseWebTunneling;
    protected String FWebTunnelAddress;
    protected int FWebTunnelAuthentication;
    protected String FWebTunnelPassword;
    protected String FWebTunnelUserId;
    /**
     * Each event holder is created once here and never replaced by the shown code. Setters
     * overwrite its contents and getters hand out copies, so the component always reads its
     * handlers from these same objects.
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
    protected TElSocketSettings FSocketSettings;
    protected boolean FUseInternalSocket;
    protected boolean FUseSocks;
    protected int FSocksPort;
    protected String FSocksUserCode;
    protected String FSocksPassword;
    protected int FSocksVersion;
    protected int FWebTunnelPort;
    protected int FProxyResult;
    protected int FSocketTimeout;
    protected String FWebTunnelResponseBody;
    protected boolean FASCIIMode;
    protected TElClientSocketBinding FSocketBinding;
    protected boolean FAdjustFileTimes;
    protected boolean FPreserveExistingFileTimes;
    protected boolean FUseTruncateFlagOnUpload;
    protected boolean FTreatZeroSizeAsUndefined;
    protected TElStringList FWebTunnelRequestHeaders;
    protected TElStringList FWebTunnelResponseHeaders;
    protected TElStringList FSFTPServerExecutableLocations;
    protected int FCommandTimeout;
    protected boolean FCopyEmptyDirs;
    protected boolean FDeleteFailedDownloads;

    /**
     * Returns a deep copy, so changing the returned event does not change the handler in use. Call
     * the matching setter to install a change.
     */
    public TSSHPasswordChangeRequestEvent getOnPasswordChangeRequest() {
        TSSHPasswordChangeRequestEvent result = new TSSHPasswordChangeRequestEvent();
        FOnPasswordChangeRequest.fpcDeepCopy(result);
        return result;
    }

    /**
     * Deep copy, as with the other event getters: edits to the result are not seen by the
     * component.
     */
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

    /**
     * Returns the stored array itself, not a copy, so writing into its elements changes what the
     * component holds.
     */
    public TSBSftpExtendedAttribute[] getSFTPExt() {
        return FSFTPExt;
    }

    /**
     * Returns the live list, so callers edit the stored executable locations in place instead of
     * replacing them.
     */
    public TElStringList getSFTPServerExecutableLocations() {
        return FSFTPServerExecutableLocations;
    }

    /**
     * Passes straight through to getAuthOrder, so both names always report the same order.
     */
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

    /**
     * Reads the flag through fGetThreadSafe, so this getter and setThreadSafe share one stored
     * value.
     */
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

    /**
     * The request header list is returned live; entries added here are the ones the component
     * holds.
     */
    public TElStringList getWebTunnelRequestHeaders() {
        return FWebTunnelRequestHeaders;
    }

    public String getWebTunnelResponseBody() {
        return FWebTunnelResponseBody;
    }

    /**
     * The response header list is returned live; its contents can change whenever the component
     * writes to it.
     */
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

    /**
     * Stored as given; no range check is made here, so zero or negative values pass through
     * unchanged.
     */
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
     * This is another name for setKeepAliveTimeOut; the long value is forwarded without conversion
     * or checks.
     */
    public final void setKeepAlivePeriod(long keepAlivePeriod) {
        setKeepAliveTimeOut(keepAlivePeriod);
    }

    /**
     * The handler's contents are copied into FMessageLoop, so later changes to the caller's object
     * do not reach the component. A null value throws NullPointerException, because the call is
     * made on value itself.
     */
    public void setMessageLoop(TSBSftpMessageLoopEvent value) {
        value.fpcDeepCopy(FMessageLoop);
    }

    /**
     * Like every event setter below, this copies into the existing holder and needs a non-null
     * value.
     */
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
     * Forwards to setPortValue, so this method and setPortValue always set the same port; no range
     * check is made here.
     */
    public final void setPort(int portValue) {
        setPortValue(portValue);
    }

    public void setPreserveExistingFileTimes(boolean value) {
        FPreserveExistingFileTimes = value;
    }

    /**
     * Stores the caller's array reference, so later writes to that array by the caller are seen by
     * the component. Null is accepted and stored.
     */
    public void setSFTPExt(TSBSftpExtendedAttribute[] value) {
        FSFTPExt = value;
    }

    /**
     * Writes through setAuthOrder, so getSSHAuthOrder reads back the value set here.
     */
    public final void setSSHAuthOrder(TSBSSHAuthOrder authOrder) {
        setAuthOrder(authOrder);
    }

    public void setSocksAuthentication(int value) {
        FSocksAuthentication = value;
    }

    public void setSocksPassword(String value) {
        FSocksPassword = value;
    }

    /**
     * Any int is kept as given; no port range check is made here.
     */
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

    /**
     * The value is stored without checking it against any set of known versions.
     */
    public void setSocksVersion(int value) {
        FSocksVersion = value;
    }

    /**
     * Forwards to fSetThreadSafe; there is no separate field for this flag here.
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

    /**
     * The int is stored unchecked; its meaning is fixed by whoever reads FWebTunnelAuthentication.
     */
    public void setWebTunnelAuthentication(int value) {
        FWebTunnelAuthentication = value;
    }

    public void setWebTunnelPassword(String value) {
        FWebTunnelPassword = value;
    }

    /**
     * Stored as given, with no range check, like the SOCKS port.
     */
    public void setWebTunnelPort(int value) {
        FWebTunnelPort = value;
    }

    public void setWebTunnelUserId(String value) {
        FWebTunnelUserId = value;
    }

    // Rethrows any throwable unchecked, bypassing checked-exception declarations.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked and T is erased, so no ClassCastException occurs and the original
        // throwable, checked or not, leaves unchanged. The method never returns. The
        // RuntimeException return type lets callers write "throw rethrow$(e)", which the compiler
        // accepts as an ending statement.
        throw (T) thrown;
    }

}
