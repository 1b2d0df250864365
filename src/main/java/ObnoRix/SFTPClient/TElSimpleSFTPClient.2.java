package ObnoRix.SFTPClient;
import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.EObnoRixError;
import ObnoRix.Base.ManualResetEvent;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElClientSocketBinding;
import ObnoRix.Base.TElCustomFileSystemAdapter;
import ObnoRix.Base.TElPortKnock;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElSocketSettings;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElTimer;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;
import ObnoRix.SFTPCommon.TSBSftpFileOperation;
import ObnoRix.SFTPCommon.TSBSftpMessageLoopEvent;
import ObnoRix.SFTPCommon.TSBSftpTunnelOpenFailedEvent;
import ObnoRix.SSHClient.TElSSHClient;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElSSHAuthHandler;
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
import org.freepascal.rtl.system;

public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
    protected int FErrorCode;
    protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
    protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
    protected TNotifyEvent FOnAuthenticationSuccess = new TNotifyEvent();
    protected TSSHBannerEvent FOnBanner = new TSSHBannerEvent();
    protected TSSHCloseConnectionEvent FOnCloseConnection = new TSSHCloseConnectionEvent();
    protected TSSHErrorEvent FOnError = new TSSHErrorEvent();
    protected TSSHKeyValidateEvent FOnKeyValidate = new TSSHKeyValidateEvent();
    protected TSSHReceiveEvent FOnReceive = new TSSHReceiveEvent();
    protected TSSHSendEvent FOnSend = new TSSHSendEvent();
    protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
    protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
    protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
    protected TSSHAuthenticationStartEvent FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
    protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
    protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
    protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();
    protected TElSSHClient FClient;
    protected boolean FDoUseInternalSocket;
    protected boolean FSocketSilentClose;
    protected TElSSHTunnelList FTunnelList;
    protected TElSubsystemSSHTunnel FTunnel;
    protected TElCommandSSHTunnel FCmdTunnel;
    protected TElSftpClient FSFTPClient;
    protected TElSocket FSocket;   // the internal socket, underneath TElSSHClient
    protected TElSocketSettings FSocketSettings;
    protected TElCustomFileSystemAdapter FDefaultFSAdapter;
    protected TElSharedResource FSR;
    protected ManualResetEvent FKeepInProgressEvent;
    protected long FKeepAlive;
    protected int FLastOpTick;
    protected TElTimer FKeepAliveTimer;
    protected boolean FKnockedToOpen;
    protected TElPortKnock FPortKnock;
    protected TElClientSocketBinding FSocketBinding;
    protected TElStringList FWebTunnelRequestHeaders;
    protected TElStringList FWebTunnelResponseHeaders;
    protected TElStringList FSFTPServerExecutableLocations;
    protected TElCustomFileSystemAdapter FFileSystemAdapter;

    @Override
    public void Destroy()
    {
        // The timer is stopped and any running keep-alive is awaited before FKeepInProgressEvent
        // and FClient are freed below, so doSendKeepAlive does not run on freed objects.
        if (FKeepAliveTimer.getEnabled())
        {
            FKeepAliveTimer.setEnabled(false);
            waitKeepAliveComplete();
        }
        // The one-element array lets freeAndNil clear the reference, and copying slot 0 back
        // stores the result in the field. Each owned object below follows the same pattern.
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
        Object[] TempObjectArray11 = new Object[1];
        TempObjectArray11[0] = FFileSystemAdapter;
        SBUtils.freeAndNil(TempObjectArray11);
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

    protected final void setKeepAliveTimeOut(long Value)
    {
        FKeepAlive = Value;
        // The timer takes an int, so the interval is narrowed here. FKeepAlive keeps the full long
        // for the elapsed-time check in doSendKeepAlive. A zero or negative value turns keep-alive
        // off.
        FKeepAliveTimer.setInterval((int) Value);
        FKeepAliveTimer.setEnabled(Value > 0);
    }

    protected final void doSendKeepAlive(TObject Sender)
        throws InterruptedException
    {
        try
        {
            if ((null != FKeepInProgressEvent) && (getActive()))
            {
                // The 0xFFFFFFFFL mask reads the tick difference as unsigned, so an int result of
                // -1 counts as 4294967295 rather than as a negative value. waitOne(1) succeeds
                // only when no other keep-alive is running, so an overlapping timer tick skips
                // instead of sending a second request.
                if (((SBUtils.tickDiff(FLastOpTick, (int) SBUtils.getTickCount()) & 0xFFFFFFFFL) >= FKeepAlive) && FKeepInProgressEvent.waitOne(1))
                {
                    // Reset marks a keep-alive as running. The finally below sets it again even
                    // when the request throws, so later ticks are not locked out.
                    FKeepInProgressEvent.reset();
                    try
                    {
                        // Resolving "." is a server round trip that changes no remote state.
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
            if (SBUtils.defaultExceptionHandler(e))
            {
                throw e;
            }
        }
    }

    protected final boolean fGetThreadSafe()
    {
        return FSR.getEnabled();
    }

    protected final void fSetThreadSafe(boolean Value)
    {
        FSR.setEnabled(Value);
    }

    /**
     * Handlers go straight to FClient, and this object keeps no list of its own.
     */
    @Override
    public final void addAuthHandler(TElSSHAuthHandler AuthHandler)
    {
        ((IElSSHAuthHandlerContainer) FClient).addAuthHandler(AuthHandler);
    }

    public final void interrupt()
    {
        // doSend treats state 4 as the only usable state. Any state from 4 up is closed forcibly
        // here.
        if ((getUseInternalSocket()) && (this.FSocket.getState() >= 4))
        {
            this.FSocket.close(true);
        }
    }

    public final void close(boolean Force)
    {
        try
        {
            if (this.FClient.getActive())
            {
                // This is true only while FClient.close runs, so doCloseConnection closes the
                // socket with the caller's Force. It is reset in finally so closes started later
                // by the connection itself are not silent.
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
            // Exceptions the default handler declines are swallowed, so the timer and socket steps
            // below still run.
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
        // This covers the case where the SSH layer was inactive or left the socket open.
        if ((getUseInternalSocket()) && (this.FSocket.getState() >= 4))
        {
            this.FSocket.close(Force);
        }
        // The closing knock is sent only after an opening knock. Clearing FKnockedToOpen keeps a
        // repeated close from knocking again.
        if (FKnockedToOpen && FPortKnock != null)
        {
            FPortKnock.knock(FSocket.getAddress(),true);
        }
        this.FKnockedToOpen = false;
        // This runs after the timer is disabled, so no new keep-alive can start while waiting.
        this.waitKeepAliveComplete();
    }

    public final void closeHandle(byte[] Handle)
    {
        // Every remote operation holds FSR exclusively for the whole call and releases it in
        // finally. FLastOpTick is stamped inside the lock so the keep-alive timer treats the call
        // as activity.
        this.FSR.waitToWrite();
        try
        {
            this.FLastOpTick = (int) SBUtils.getTickCount();
            this.FSFTPClient.closeHandleSync(Handle);
        }
        finally
        {
            this.FSR.done();
        }
    }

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

    protected final void dataAvailable()
    {
        if (!this.FDoUseInternalSocket)
        {
            this.FClient.dataAvailable();
        }
        else
        {
            // With a socket timeout set, wait at most 200 ms so control returns to doMessageLoop,
            // which enforces the timeout. With a timeout of 0, -1 is passed.
            int dw = getSocketTimeout() != 0 ? 200 : -1;
            if (this.FSocket.canReceive(dw))
            {
                this.FClient.dataAvailable();
            }
        }
    }

    protected final void doAuthenticationFailed(TObject Sender, int AuthenticationType)
    {
        if (this.FOnAuthenticationFailed.method.code != null)
        {
            this.FOnAuthenticationFailed.invoke(this, AuthenticationType);
        }
    }

    protected final void doAuthenticationKeyboard(TObject Sender, TElStringList Prompts, boolean[] Echo, TElStringList Responses)
    {
        // A null Echo yields an empty array. The handler gets a copy, so its changes to _Echo do
        // not reach the caller's Echo.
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

    protected final void doClose(boolean Force)
    {
        this.FClient.close(Force);
        if (this.FDoUseInternalSocket)
        {
            try
            {
                int st = this.FSocket.getState();
                // Only states 4 and 6 are closed here. Other states are left as they are.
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

    protected final void doCloseConnection(TObject Sender)
    {
        if (this.FDoUseInternalSocket)
        {
            try
            {
                // FSocketSilentClose is true only while close is running with Force set.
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

    protected final void doError(TObject Sender, int ErrorCode)
    {
        this.FErrorCode = ErrorCode;
        if (this.FDoUseInternalSocket)
        {
            try
            {
                // The socket is closed before the user's handler runs, and FErrorCode keeps the
                // last code reported.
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

    protected final void doKeyValidate(TObject Sender, TElSSHKey ServerKey, TSBBoolean Validate)
    {
        // With no handler, a missing trusted-key set is an error. When one is set, Validate is
        // left false here.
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

    protected final boolean doMessageLoop()
    {
        boolean __result;
        boolean MsgLoopResult = intMessageLoop();
        // unsigned comparison of the socket timeout against the elapsed ticks
        if ((MsgLoopResult) && (this.FDoUseInternalSocket) && (this.getSocketTimeout() > 0) && ((this.getSocketTimeout() ^ -2147483648) < (SBUtils.tickDiff(FLastOpTick, (int) SBUtils.getTickCount()) ^ -2147483648)))
        {
            // This is raised when the loop would continue but no send or receive has refreshed
            // FLastOpTick for longer than the socket timeout.
            throw new EElSocketError(10060, "Connection timeout");
        }
        // The user's message-loop handler is consulted only when the internal loop asks to
        // continue. A false result ends the loop regardless of the handler.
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
            // The tick is stamped before and after the receive, so time spent blocked in it counts
            // as activity for the keep-alive and timeout checks.
            this.FLastOpTick = (int) SBUtils.getTickCount();
            int r = this.FSocket.receive(Buffer, Length, MSRead);
            // A zero-byte read with status 0 is also treated as a lost connection. Only status
            // 10035 is tolerated, and it is reported as zero bytes read.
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
            // A null Buffer gives Count 0, so the loop is skipped and nothing is sent.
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
                    // Any state other than 4 counts as a lost connection. The client is closed
                    // before the error is raised.
                    if (this.FSocket.getState() != 4)
                    {
                        this.doClose(true);
                        throw new EElSimpleSFTPClientError(96258, 96273, "Connection lost due to error %d", 96273);
                    }
                    else
                    {
                        int[] sm = new int[1];
                        sm[0] = TotalSent;
                        // The offset is the part already sent. With Count 100 and Num 40, bytes 60
                        // to 99 go out.
                        Status = this.FSocket.send(Buffer, Count - Num, Num, sm);
                        TotalSent = sm[0];
                    }

                    // Statuses 10035, 10056 and 10036 keep the loop going. Any other nonzero
                    // status ends the connection with that code.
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
                    // Socket errors close the client before they propagate.
                    this.doClose(true);
                    throw E;
                }

            }
        }
    }

    protected final void doPrivateKeyNeeded(TObject Sender, TElSSHKey ServerKey, TSBBoolean Result)
    {
        if (this.FOnPrivateKeyNeeded.method.code == null)
        {
            // Without a handler, Result defaults to true.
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
            // The result is the inverse of the handler's answer. With no handler, or with a
            // handler that leaves ValidateResult false, this returns true. Only a handler that
            // sets it true makes the result false.
            __result = TSBBoolean.not(ValidateResult);
        }
        return __result;
    }

    protected final void conditionallyCreateRemoteDirectory(String DirName, TSBBoolean Cancel, TSBBoolean PerformDefault)
    {
        int ErrorCode;
        String ErrorMessage;
        boolean Result;
        // Both flags start false. The directory is created only if the file-operation handler
        // leaves both of them false.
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
                createDirectoryPath(DirName);
            }
            catch (Exception e)
            {
                // Errors are rethrown when the error-handling mode has ordinal 1 or the default
                // handler asks for it. Otherwise they are reported through doFileOperationResult.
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
}
