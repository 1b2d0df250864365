/*
 * Wraps an SSH protocol engine (TElSSHClient) behind a blocking, polling API that opens one shell,
 * command or subsystem channel, sends bytes or text, and returns stdout and stderr from internal
 * buffers. Bytes travel either over the internal TElSocket, which can use SOCKS, web tunneling,
 * port knocking and a local binding, or through caller-supplied OnSend/OnReceive handlers. The
 * constructor binds engine callbacks by method name. Those callbacks fill shared fields:
 * FConnection, the data buffers, FErrorCode, FTunnelErrorCode and FRenegDone. The wait loops in
 * open, prepareTunnel, renegotiateCiphers, receiveData and internalExecuteCommand poll these
 * fields through doMessageLoop. Callers configure properties first, then call open (or
 * executeCommand, which opens by itself), then send and receive, then close.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElClientSocketBinding;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElDNSPublicKeyRecord;
import ObnoRix.Base.TElDNSResourceRecordSet;
import ObnoRix.Base.TElDNSSettings;
import ObnoRix.Base.TElPortKnock;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElSocketSettings;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import ObnoRix.SSHCommon.SBSSHCommon;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElSSHAuthHandler;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHCustomKeyStorage;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TElSSHTunnelList;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TElTerminalInfo;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import ObnoRix.SSHCommon.TSSHAuthenticationAttemptEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationStartEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHChannelCloseEvent;
import ObnoRix.SSHCommon.TSSHCloseConnectionEvent;
import ObnoRix.SSHCommon.TSSHCloseType;
import ObnoRix.SSHCommon.TSSHCommandExecutionEvent;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKexInitReceivedEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;
import ObnoRix.SSHCommon.TSSHMessageLoopEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;
import ObnoRix.SSHCommon.TSSHReceiveEvent;
import ObnoRix.SSHCommon.TSSHSendEvent;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

import java.io.IOException;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Auth-handler container calls are delegated to the wrapped engine, and getControl exposes that
 * engine, so handlers attach to the component that actually runs authentication.
 */
public class TElSimpleSSHClient extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
	/**
	 * Protocol engine that drives the session; created with the object, its callbacks are bound in
	 * the constructor, and Destroy frees it.
	 */
	protected TElSSHClient FClient = new TElSSHClient();
	
	/**
	 * Channel template built by open: a subsystem, command or shell tunnel; releaseTunnel frees it
	 * on every open and close.
	 */
	protected TElCustomSSHTunnel FTunnel;
	
	/**
	 * True only inside close() while FClient.close runs, so doCloseConnection can pass the silent
	 * flag to FSocket.close; reset in a finally block.
	 */
	protected boolean FSocketSilentClose;
	
	/**
	 * Open channel, set by onTunnelOpen and cleared by onTunnelClose; the wait loops in open and
	 * prepareTunnel spin until it is non-null, and nothing is sent while it is null.
	 */
	protected TElSSHTunnelConnection FConnection;
	
	/**
	 * Tick of the last send or receive activity; doMessageLoop measures idle time from it against
	 * the socket timeout.
	 */
	protected int FLastOpTick;
	
	/**
	 * Set by receiveData before it waits and cleared by doReceive when a read returns nothing,
	 * which ends receiveData's wait loop.
	 */
	protected boolean FDataReceived;
	
	/**
	 * Stdout bytes received from the channel but not yet read; only the first FDataLen bytes are
	 * valid, and the array may be longer.
	 */
	protected byte[] FDataBuf;
	
	protected int FDataLen;
	
	
	String FSocksPassword;
	
	String FSocksServer;
	
	String FSocksUserCode;
	
	
	String FWebTunnelAddress;
	
	String FWebTunnelPassword;
	
	String FWebTunnelUserId;
	
	protected TSSHCloseConnectionEvent FOnCloseConnection = new TSSHCloseConnectionEvent();
	
	protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
	
	protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
	
	protected TNotifyEvent FOnAuthenticationSuccess = new TNotifyEvent();
	
	protected TSSHAuthenticationStartEvent FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
	
	protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
	
	protected TSSHBannerEvent FOnBanner = new TSSHBannerEvent();
	
	protected TSSHErrorEvent FOnError = new TSSHErrorEvent();
	
	protected TSSHErrorEvent FOnTunnelError = new TSSHErrorEvent();
	
	protected TSSHKeyValidateEvent FOnKeyValidate = new TSSHKeyValidateEvent();
	
	protected TSSHReceiveEvent FOnReceive = new TSSHReceiveEvent();
	
	protected TSSHSendEvent FOnSend = new TSSHSendEvent();
	
	protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
	
	protected TSSHCommandExecutionEvent FOnSendCommandRequest = new TSSHCommandExecutionEvent();
	
	protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
	
	protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
	
	protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();
	
	protected TSSHMessageLoopEvent FMessageLoop = new TSSHMessageLoopEvent();
	
	protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
	
	protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
	
	protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
	
	/**
	 * Speed limits are kept here so the getters can return them; the setters also push each value
	 * straight to FSocket.
	 */
	int FOutgoingSpeedLimit;
	
	int FIncomingSpeedLimit;
	
	
	int FSocksVersion;
	
	String FKbdIntName;
	
	String FKbdIntInstruction;
	
	/**
	 * Buffer for the channel's extended data (stderr), kept like FDataBuf with FExtDataLen valid
	 * bytes at the front.
	 */
	protected byte[] FExtDataBuf;
	
	protected int FExtDataLen;
	
	/**
	 * Session error; zero means none. doError and doReceive set it, and every wait loop stops as
	 * soon as it becomes non-zero.
	 */
	protected int FErrorCode;
	
	/**
	 * Error from opening a tunnel, set by handleTunnelError; whether it ends a wait loop depends
	 * on FRaiseExceptionOnTunnelFailure.
	 */
	protected int FTunnelErrorCode;
	
	/**
	 * Tunnel list shared with FClient; tunnels attach to it to be opened on the session.
	 */
	protected TElSSHTunnelList FTunnelList;
	
	protected TElStringList FEnvironment;
	
	/**
	 * Commands for a command tunnel; entry 0 is what getCommand and setCommand read and write.
	 */
	protected TElStringList FCommands;
	
	/**
	 * The user's choice of transport; FDoUseInternalSocket is what the I/O paths actually test,
	 * and open recomputes it.
	 */
	protected boolean FUseInternalSocket;
	
	protected TElSocket FSocket;
	
	protected TElSocketSettings FSocketSettings;
	
	protected TElPortKnock FPortKnock;
	
	/**
	 * Set when open knocked before connecting, so that closing can send the knock sequence that
	 * closes the port again.
	 */
	protected boolean FKnockedToOpen;
	
	protected boolean FDoUseInternalSocket;
	
	boolean FUseSocks;
	
	boolean FUseWebTunneling;
	
	int FSocksPort;
	
	boolean FSocksUseIPv6;
	
	boolean FSocksResolveAddress;
	
	int FSocksAuthentication;
	
	int FWebTunnelAuthentication;
	
	int FWebTunnelPort;
	
	/**
	 * Proxy result copied from the socket after each connect attempt, including a failed one.
	 */
	int FProxyResult;
	
	protected boolean FRequestTerminal;
	
	protected int FExitStatus;
	
	protected String FExitSignal;
	
	protected String FExitMessage;
	
	/**
	 * Type of the most recent extended-data chunk, taken from the sending connection; defaults to
	 * 1.
	 */
	protected int FExtDataType;
	
	protected TElClientSocketBinding FSocketBinding;
	
	/**
	 * Limit, in getTickCount units, on the whole executeCommand loop; the default is 60000.
	 */
	int FCommandTimeout;
	
	/**
	 * Idle limit used by doMessageLoop and doSend; zero turns both checks off.
	 */
	int FSocketTimeout;
	
	/**
	 * Set by doCiphersNegotiated; renegotiateCiphers clears it and then waits for it.
	 */
	protected boolean FRenegDone;
	
	/**
	 * When true, command and subsystem channels get a local EOF right after opening, so the remote
	 * side sees no stdin input.
	 */
	protected boolean FSendCommandEOF;
	
	/**
	 * Enables the back-off sleeps in internalExecuteCommand when reads keep returning nothing.
	 */
	protected boolean FThrottleControl;
	
	protected boolean FRaiseExceptionOnCommandTimeout;
	
	protected boolean FRaiseExceptionOnTunnelFailure;
	
	/**
	 * After each send, drains whatever the internal socket already holds into the engine.
	 */
	protected boolean FCheckForIncomingDataOnSend;
	
	TElStringList FWebTunnelRequestHeaders;
	
	TElStringList FWebTunnelResponseHeaders;
	
	String FWebTunnelResponseBody;
	
	protected String FSubsystem;
	
	protected TElTerminalInfo FTerminalInfo;
	
	/**
	 * Returns true when stdout or stderr bytes are buffered. With an external transport it only
	 * checks the buffers and ignores timeout. With the internal socket and empty buffers, a
	 * non-zero timeout makes it wait on the socket and feed the engine until data lands in a
	 * buffer or the time runs out. A zero timeout only drains what a connected socket already
	 * holds, without waiting.
	 */
	public final boolean canReceive(int timeout)
	{
		if (!FDoUseInternalSocket)
		{
			if ((FDataLen > 0) || (FExtDataLen > 0))
			{
				return true;
			}
		}
		else
		{
			if ((FDataLen <= 0) && (FExtDataLen <= 0))
			{
				if (timeout != 0)
				{
					int startTick = (int)SBUtils.getTickCount();
					int elapsed = 0;
					// timeout and elapsed time are compared as unsigned values
					while (Integer.compareUnsigned(timeout, elapsed) > 0)
					{
						// The socket is asked to wait only for the time remaining; if nothing
						// arrives within it, the loop ends.
						if (!FSocket.canReceive(timeout - elapsed))
						{
							break;
						}
						// The engine decodes the packets, and the tunnel callbacks append any
						// channel data to the buffers checked next.
						FClient.dataAvailable();
						if ((FDataLen > 0) || (FExtDataLen > 0))
						{
							break;
						}
						// Example: timeout 1000 and 400 ticks elapsed after the first packet, so
						// the next wait is 600.
						elapsed = SBUtils.tickDiff(startTick, (int)SBUtils.getTickCount());
					}
				}
				else
				{
					// state 4: socket connected
					while ((FSocket.getState() == 4) && FSocket.canReceive(0))
					{
						FClient.dataAvailable();
					}
				}
				if ((FDataLen > 0) || (FExtDataLen > 0))
				{
					return true;
				}
			}
			else
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does nothing unless the session is active and a channel is open.
	 */
	public final void sendKeepAlive()
	{
		if ((FClient.getActive()) && (FConnection != null))
		{
			FClient.sendKeepAlive(FConnection);
		}
	}
	
	/**
	 * Drops the internal socket at once without going through the engine, so FClient state is not
	 * updated here. If open knocked to open the port, the closing knock is sent.
	 */
	public final void interrupt()
	{
		if ((FUseInternalSocket) && (FSocket.getState() >= 4))
		{
			FSocket.close(true);
			if (FKnockedToOpen && (FPortKnock != null))
			{
				FPortKnock.knock(FSocket.getAddress(), true);
			}
			
			FKnockedToOpen = false;
		}
	}
	
	/**
	 * The socket closes silently only when the client is not active. Afterwards the tunnel is
	 * freed and both buffers are emptied, so unread stdout and stderr data is discarded.
	 */
	public final void close()
	{
		if (!getActive())
		{
			FSocketSilentClose = true;
		}
		else
		{
			FSocketSilentClose = false;
		}
		try
		{
			FClient.close(FSocketSilentClose);
		}
		finally
		{
			// Reset in finally so that a later close started by the engine is not silent by
			// mistake.
			FSocketSilentClose = false;
		}
		releaseTunnel();
		FDataLen = 0;
		FDataBuf = new byte[0];
		FExtDataLen = 0;
		FExtDataBuf = new byte[0];
	}
	
	/**
	 * With force, the message loop is pumped until the channel has no unsent data, the session
	 * ends or an error is recorded; only then does the normal close run.
	 */
	public final void close(boolean force)
	{
		if (force)
		{
			// flush pending outgoing data before closing
			while ((FConnection != null) && FConnection.getHasUnsentData() && FClient.getActive() && (FErrorCode == 0))
			{
				// A false from the message loop is recorded as error 501 and reported through
				// doError, which also stops this loop.
				if (!doMessageLoop(false))
				{
					FErrorCode = 501;
					doError(this, 501);
				}
			}
		}
		close();
	}
	
	/**
	 * Pumps the engine once. With the internal socket it waits for readability first: 200 ticks
	 * when a socket timeout is set, otherwise -1 is passed to canReceive.
	 */
	protected final void dataAvailable()
	{
		if (!FDoUseInternalSocket)
		{
			FClient.dataAvailable();
		}
		else
		{
			int timeout = 0;
			if (getSocketTimeout() != 0)
			{
				timeout = 200;
			}
			else
			{
				timeout = -1;
			}
			if (FSocket.canReceive(timeout))
			{
				FClient.dataAvailable();
			}
		}
	}
	
	/**
	 * Returns stdout with stderr appended in arrival order; stderr is not returned separately.
	 * Closes the session afterwards unless it was already open.
	 */
	public final byte[] executeCommand(String command)
	{
		byte[][] errorData = new byte[][]{new byte[0]};
		byte[] result = internalExecuteCommand(command, errorData, true, false);
		SBUtils.releaseArray(errorData);
		return result;
	}
	
	public final byte[] executeCommand(String command, boolean includeStdErr)
	{
		byte[][] errorData = new byte[][]{new byte[0]};
		byte[] result = internalExecuteCommand(command, errorData, includeStdErr, false);
		SBUtils.releaseArray(errorData);
		return result;
	}
	
	/**
	 * Stdout is returned and stderr collects separately in errorData[0]; the incoming element is
	 * replaced, not appended to.
	 */
	public final byte[] executeCommand(String command, byte[][] errorData)
	{
		byte[][] errorDataParam = new byte[][]{errorData[0]};
		byte[] result = internalExecuteCommand(command, errorDataParam, false, false);
		errorData[0] = errorDataParam[0];
		return result;
	}
	
	public final byte[] executeCommand(String command, boolean includeStdErr, boolean keepOpen)
	{
		byte[][] errorData = new byte[][]{new byte[0]};
		byte[] result = internalExecuteCommand(command, errorData, includeStdErr, keepOpen);
		SBUtils.releaseArray(errorData);
		return result;
	}
	
	public final byte[] executeCommand(String command, byte[][] errorData, boolean keepOpen)
	{
		byte[][] errorDataParam = new byte[][]{errorData[0]};
		byte[] result = internalExecuteCommand(command, errorDataParam, false, keepOpen);
		errorData[0] = errorDataParam[0];
		return result;
	}
	
	/**
	 * Runs one command and gathers its output. If no session is active, the command becomes the
	 * Command property and open() connects. If a session is already active, prepareTunnel opens an
	 * extra command channel on it. The loop reads up to 64 KiB of stdout and 64 KiB of stderr per
	 * pass and backs off when idle. It stops on timeout or when the exit condition below is met.
	 * Unless keepOpen is set, the session is closed afterwards.
	 */
	protected final byte[] internalExecuteCommand(String command, byte[][] errorData, boolean includeStdErr, boolean keepOpen)
	{
		TSBInteger l = new TSBInteger();
		TSBInteger le = new TSBInteger();
		boolean exceptionFlag = false;
		byte[] buffer = new byte[65536];
		byte[] bufferErr = new byte[65536];
		byte[] localOutput = SBUtils.emptyArray();
		errorData[0] = SBUtils.emptyArray();
		TElCustomSSHTunnel tunnel = null;
		boolean alreadyOpen = getActive();
		if (!alreadyOpen)
		{
			// An empty command clears the command list, so open() then builds a shell tunnel
			// instead of a command tunnel.
			setCommand(command);
			open();
			// Stops the engine from closing the session once the command channel closes, so later
			// calls can reuse it.
			if (keepOpen)
				FClient.setCloseIfNoActiveTunnels(false);
		}
		else
		{
			tunnel = prepareTunnel(command);
		}
		try
		{
			try
			{
				int timeoutTick = (int)SBUtils.getTickCount();
				int idleCount = 0;
				while (true)
				{
					// elapsed time and timeout are compared as unsigned values
					if (Integer.compareUnsigned(SBUtils.tickDiff(timeoutTick, (int)SBUtils.getTickCount()), FCommandTimeout) > 0)
					{
						exceptionFlag = true;
						break;
					}
					int sleepInterval = 500;
					// After the channel has gone, canReceive still drains bytes left in the
					// buffers, waiting up to 500 ticks.
					if (getActive() || canReceive(500))
					{
						// Capacities are reset on every pass because receiveData overwrites them
						// with the counts actually copied.
						TSBInteger.assign(65536).fpcDeepCopy(l);
						TSBInteger.assign(65536).fpcDeepCopy(le);
						receiveData(buffer, l, bufferErr, le);
						if (TSBInteger.greater(l, 0))
						{
							byte[] blk = SBUtils.cloneArray(buffer, 0, TSBInteger.assign(l));
							byte[] joined = SBUtils.sbConcatArrays(localOutput, blk);
							SBUtils.releaseArray(new byte[][]{localOutput});
							SBUtils.releaseArray(new byte[][]{blk});
							localOutput = joined;
						}
						if (TSBInteger.greater(le, 0))
						{
							// Without includeStdErr, stderr goes to errorData[0]; with it, stderr
							// joins stdout in arrival order.
							if (!includeStdErr)
							{
								byte[] previous = errorData[0];
								byte[] blkErr = SBUtils.cloneArray(bufferErr, 0, TSBInteger.assign(le));
								errorData[0] = SBUtils.sbConcatArrays(previous, blkErr);
								SBUtils.releaseArray(new byte[][]{previous});
								SBUtils.releaseArray(new byte[][]{blkErr});
							}
							else
							{
								byte[] blkErr = SBUtils.cloneArray(bufferErr, 0, TSBInteger.assign(le));
								byte[] joined = SBUtils.sbConcatArrays(localOutput, blkErr);
								SBUtils.releaseArray(new byte[][]{localOutput});
								SBUtils.releaseArray(new byte[][]{blkErr});
								localOutput = joined;
							}
						}
						if (TSBInteger.greater(TSBInteger.plus(l, le), 0))
						{
							idleCount = 0;
						}
						else
						{
							idleCount++;
						}
						// with throttling, idle iterations slow down the polling
						if (!FThrottleControl || (idleCount <= 20))
						{
							sleepInterval = 0;
						}
						else if (idleCount <= 120)
						{
							sleepInterval = 50;
						}
					}
					else
					{
						// Inactive and nothing buffered: no sleep, and the exit check below ends
						// the loop.
						sleepInterval = 0;
					}
					// Continues only while active and either the engine closes on idle tunnels,
					// this pass read something, or a channel is open. So with keepOpen, an idle
					// pass after the channel closed ends the loop.
					if (!(getActive() && (FClient.getCloseIfNoActiveTunnels() || (idleCount <= 0) || (FConnection != null))))
					{
						break;
					}
					SBThreading.sleep(sleepInterval);
				}
			}
			finally
			{
				// Only the per-call tunnel from prepareTunnel is freed here; FTunnel stays in
				// place.
				if (alreadyOpen)
				{
					TElCustomSSHTunnel[] tunnelRef = new TElCustomSSHTunnel[]{tunnel};
					releaseTunnel(tunnelRef);
					tunnel = tunnelRef[0];
				}
				if (!keepOpen)
				{
					// Runs even when the session was already open before this call, so an existing
					// session is flushed and closed unless keepOpen is set.
					close(true);
				}
				SBUtils.releaseArray(new byte[][]{buffer});
				SBUtils.releaseArray(new byte[][]{bufferErr});
			}
		}
		catch (Exception e)
		{
			// If the handler does not ask to rethrow, the exception is dropped and the output
			// gathered so far is returned.
			if (SBUtils.defaultExceptionHandler(e))
				throw e;
		}
		// A timeout raises only when FRaiseExceptionOnCommandTimeout is set; otherwise the partial
		// output is returned.
		if (exceptionFlag && FRaiseExceptionOnCommandTimeout)
		{
			throw new EElSimpleSSHClientError("Command execution timeout exceeded");
		}
		return localOutput;
	}
	
	/**
	 * Like the other forwarders below, fires only when a handler is assigned (method.code
	 * non-null) and passes this wrapper as the sender.
	 */
	protected final void doAuthenticationFailed(TObject sender, int methods)
	{
		if (FOnAuthenticationFailed.method.code != null)
		{
			FOnAuthenticationFailed.invoke(this, methods);
		}
	}
	
	protected final void doAuthenticationKeyboard(TObject sender, TElStringList instructions, boolean[] echo, TElStringList responses)
	{
		boolean[] echoParam = (echo != null) ? echo.clone() : new boolean[0];
		// Keyboard-interactive name and instruction are copied from the engine before the handler
		// runs, so the handler can read them through getKbdIntName and getKbdIntInstruction.
		FKbdIntName = FClient.getKbdIntName();
		FKbdIntInstruction = FClient.getKbdIntInstruction();
		if (FOnAuthenticationKeyboard.method.code != null)
			FOnAuthenticationKeyboard.invoke(this, instructions, echoParam, responses);
	}
	
	protected final void doAuthenticationSuccess(TObject sender)
	{
		if (FOnAuthenticationSuccess.method.code != null)
		{
			FOnAuthenticationSuccess.invoke(this);
		}
	}
	
	protected final void doAuthenticationStart(TObject sender, int authenticationSteps)
	{
		if (FOnAuthenticationStart.method.code != null)
		{
			FOnAuthenticationStart.invoke(this, authenticationSteps);
		}
	}
	
	protected final void doAuthenticationAttempt(TObject sender, int remainingAuthenticationSteps, TObject resultObject)
	{
		if (FOnAuthenticationAttempt.method.code != null)
		{
			FOnAuthenticationAttempt.invoke(this, remainingAuthenticationSteps, resultObject);
		}
	}
	
	/**
	 * Engine callback at session close. It closes the internal socket, silently only during
	 * close(), and sends the closing port knock when open knocked. Then OnCloseConnection fires.
	 */
	protected final void doCloseConnection(TObject sender)
	{
		if (FDoUseInternalSocket)
		{
			try
			{
				FSocket.close(FSocketSilentClose);
			}
			catch (Exception e)
			{
				if (SBUtils.defaultExceptionHandler(e))
					throw e;
			}
		}
		if (FKnockedToOpen && (FPortKnock != null))
		{
			FPortKnock.knock(FSocket.getAddress(), true);
		}
		FKnockedToOpen = false;
		if (FOnCloseConnection.method.code != null)
		{
			FOnCloseConnection.invoke(this);
		}
	}
	
	/**
	 * Connects and opens the channel, blocking until done. It throws if already connected or if
	 * the internal socket has no address. Per-session state is reset and the old tunnel freed,
	 * then a tunnel is built from the settings. The internal socket is connected through any SOCKS
	 * or web tunnel, then the engine starts. Two wait loops follow: the first until the session is
	 * active, the second until the channel's FConnection exists.
	 */
	public final void open()
	{
		if (FClient.getActive())
		{
			throw new EElSimpleSSHClientError(96258, "Connection already established");
		}
		if (FUseInternalSocket && ((FSocket.getAddress() == null) || (FSocket.getAddress().length() == 0)))
		{
			throw new EElSimpleSSHClientError(96260, "Address property is not set");
		}
		FErrorCode = 0;
		FTunnelErrorCode = 0;
		FConnection = null;
		FProxyResult = 0;
		FExitStatus = 0;
		FExitSignal = "";
		FExitMessage = "";
		FKbdIntName = "";
		FKbdIntInstruction = "";
		releaseTunnel();
		// Reset to true on each open; executeCommand may turn it off afterwards for keepOpen.
		FClient.setCloseIfNoActiveTunnels(true);
		// A non-empty subsystem takes precedence over commands. Without one, any command list
		// gives a command tunnel, and an empty list gives a shell.
		boolean hasSubsystem = (FSubsystem  == null ? 0 : FSubsystem .length()) > 0;
		if (!hasSubsystem)
		{
			if (getCommands().getCount() != 0)
			{
				FTunnel = new TElCommandSSHTunnel();
				for (int i = 0, ub = getCommands().getCount() - 1; i <= ub; i++)
				{
					((TElCommandSSHTunnel)FTunnel).getCommands().add(getCommands().getString(i));
				}
				((TElCommandSSHTunnel)FTunnel).getEnvironment().assign(FEnvironment);
				((TElCommandSSHTunnel)FTunnel).setTerminalInfo(FTerminalInfo);
				((TElCommandSSHTunnel)FTunnel).setRequestTerminal(FRequestTerminal);
			}
			else
			{
				FTunnel = new TElShellSSHTunnel();
				((TElShellSSHTunnel)FTunnel).getEnvironment().assign(FEnvironment);
				((TElShellSSHTunnel)FTunnel).setTerminalInfo(FTerminalInfo);
				((TElShellSSHTunnel)FTunnel).setRequestTerminal(FRequestTerminal);
			}
		}
		else
		{
			FTunnel = new TElSubsystemSSHTunnel();
			((TElSubsystemSSHTunnel)FTunnel).setSubsystem(FSubsystem);
			((TElSubsystemSSHTunnel)FTunnel).getEnvironment().assign(FEnvironment);
		}
		// The tunnel's open, close and error events are bound to this class's methods by name, so
		// these strings must match the method names below.
		FTunnel.setTunnelList(FTunnelList);
		FTunnel.setOnOpen(
			new TTunnelEvent(this, "onTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
		FTunnel.setOnClose(
			new TTunnelEvent(this, "onTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
		FTunnel.setOnError(
			new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{TObject.class, int.class, TObject.class}));
		if (FUseInternalSocket)
		{
			FDoUseInternalSocket = ((FSocket.getAddress() != null ? FSocket.getAddress().length() : 0) > 0);
		}
		else
		{
			FDoUseInternalSocket = false;
		}
		if (FDoUseInternalSocket)
		{
			try
			{
				FSocket.setSocketType(0);
				FSocket.setUseSocks(getUseSocks());
				FSocket.setSocksAuthentication(getSocksAuthentication());
				FSocket.setSocksPassword(getSocksPassword());
				FSocket.setSocksUserCode(getSocksUserCode());
				FSocket.setSocksPort(getSocksPort());
				FSocket.setSocksResolveAddress(getSocksResolveAddress());
				FSocket.setSocksServer(getSocksServer());
				FSocket.setSocksPort(getSocksPort());
				FSocket.setSocksVersion(getSocksVersion());
				FSocket.setSocksUseIPv6(getSocksUseIPv6());
				FSocket.setUseWebTunneling(getUseWebTunneling());
				FSocket.setWebTunnelAddress(getWebTunnelAddress());
				FSocket.setWebTunnelPort(getWebTunnelPort());
				FSocket.setWebTunnelAuthentication(getWebTunnelAuthentication());
				FSocket.setWebTunnelUserId(getWebTunnelUserId());
				FSocket.setWebTunnelPassword(getWebTunnelPassword());
				FSocket.getWebTunnelRequestHeaders().assign(getWebTunnelRequestHeaders());
				FSocket.setOutgoingLocalBinding(FSocketBinding);
				// The port is knocked before connecting, and FKnockedToOpen makes later closes
				// knock it shut.
				if (FPortKnock != null)
				{
					FKnockedToOpen = true;
					FPortKnock.knock(FSocket.getAddress(), false);
				}
				int result = 0;
				try
				{
					result = FSocket.connect(getSocketTimeout());
				}
				finally
				{
					FProxyResult = FSocket.getProxyResult();
					FWebTunnelResponseHeaders.assign(FSocket.getWebTunnelResponseHeaders());
					FWebTunnelResponseBody = FSocket.getWebTunnelResponseBody();
				}
				if (result != 0)
				{
					throw new EElSimpleSSHClientError(result, "Connection error %d", result);
				}
				else
				{
					// Starts the idle timer that doMessageLoop checks.
					FLastOpTick = (int)SBUtils.getTickCount();
				}
			}
			catch (EElSocketError e)
			{
				throw e;
			}
		}
		FClient.open();
		// When tunnel failures do not raise, a tunnel error does not end this loop; only
		// FErrorCode or an active session does.
		while ((!FClient.getActive()) && (FErrorCode == 0))
		{
			if (!doMessageLoop(false))
			{
				FErrorCode = 501;
				doError(this, 501);
			}
			if ((FTunnelErrorCode != 0) && FRaiseExceptionOnTunnelFailure)
			{
				break;
			}
		}
		while ((FConnection == null) && (FErrorCode == 0))
		{
			if (!doMessageLoop(false))
			{
				FErrorCode = 501;
				doError(this, 501);
			}
			if ((FTunnelErrorCode != 0) && FRaiseExceptionOnTunnelFailure)
			{
				break;
			}
		}
		// Session errors always raise; tunnel errors raise only when RaiseExceptionOnTunnelFailure
		// is set.
		if (FErrorCode != 0)
		{
			throw new EElSimpleSSHClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
		}
		else if ((FTunnelErrorCode != 0) && (getRaiseExceptionOnTunnelFailure()))
		{
			throw new EElSimpleSSHClientError(FTunnelErrorCode, "Failed to open SSH tunnel due to error %d", FTunnelErrorCode);
		}
	}
	
	/**
	 * Starts a key re-exchange and blocks until doCiphersNegotiated sets FRenegDone or an error is
	 * recorded.
	 */
	public final void renegotiateCiphers()
	{
		if (!FClient.getActive())
		{
			throw new EElSimpleSSHClientError("SSH component not connected");
		}
		FErrorCode = 0;
		FRenegDone = false;
		FClient.renegotiateCiphers();
		while ((!FRenegDone) && (FErrorCode == 0))
		{
			if (!doMessageLoop(false))
			{
				FErrorCode = 501;
				doError(this, 501);
			}
		}
	}
	
	/**
	 * Throws when not connected. Without an open channel nothing is sent. The first dataLen bytes
	 * of data are sent.
	 */
	public final void sendData(byte[] data, int dataLen)
	{
		if (!FClient.getActive())
		{
			throw new EElSimpleSSHClientError("SSH component not connected");
		}
		FLastOpTick = (int)SBUtils.getTickCount();
		if (FConnection != null)
		{
			FConnection.sendData(data, 0, dataLen);
		}
		// Pending incoming packets are pulled in right after sending, so their data is already
		// buffered for the next read.
		if (FCheckForIncomingDataOnSend && FDoUseInternalSocket)
		{
			while (FSocket.canReceive(0))
			{
				FClient.dataAvailable();
			}
		}
	}
	
	/**
	 * Signals end of input on the channel. The channel itself stays open so output can still be
	 * read.
	 */
	public final void sendEOF()
	{
		if (!FClient.getActive())
		{
			throw new EElSimpleSSHClientError("SSH component not connected");
		}
		FLastOpTick = (int)SBUtils.getTickCount();
		if (FConnection != null)
		{
			FConnection.closeLocal(true);
		}
	}
	
	/**
	 * The connection is cast to TElSSHClientTunnelConnection and its data, extended-data and close
	 * events are bound by method name.
	 */
	protected final void onTunnelOpen(TObject sender, TElSSHTunnelConnection connection)
	{
		FConnection = (TElSSHClientTunnelConnection)connection;
		FConnection.setOnData(
			new TSSHDataEvent(this, "onTunnelData", new Class[]{TObject.class, byte[].class}));
		FConnection.setOnExtendedData(
			new TSSHDataEvent(this, "onTunnelExtData", new Class[]{TObject.class, byte[].class}));
		FConnection.setOnClose(
			new TSSHChannelCloseEvent(this, "doConnClosed", new Class[]{TObject.class, TSSHCloseType.class}));
		// Only command and subsystem channels get the early EOF; shell channels never do.
		if ((FConnection.getTunnel() instanceof TElCommandSSHTunnel || FConnection.getTunnel() instanceof TElSubsystemSSHTunnel) && FSendCommandEOF)
		{
			FConnection.closeLocal(false);
		}
	}
	
	/**
	 * Exit status, signal and message are captured before FConnection is cleared. That clearing is
	 * what ends channel-bound loops and, for non-command tunnels, makes getActive false.
	 */
	protected final void onTunnelClose(TObject sender, TElSSHTunnelConnection connection)
	{
		if (connection != null)
		{
			copyExitInfo(connection);
		}
		FConnection = null;
	}
	
	/**
	 * A zero code is stored as 705, because the wait loops treat zero as "no tunnel error". The
	 * handler still receives the original code.
	 */
	protected final void handleTunnelError(TObject sender, int errorCode, TObject errorData)
	{
		if (errorCode == 0)
		{
			FTunnelErrorCode = 705;
		}
		else
		{
			FTunnelErrorCode = errorCode;
		}
		if (FOnTunnelError.method.code != null)
		{
			FOnTunnelError.invoke(this, errorCode);
		}
	}
	
	/**
	 * Appends a chunk to the stdout buffer. When the array is too short, it is resized to exactly
	 * the needed length. For example, with 10 bytes held in a 10-byte array and 5 more arriving,
	 * it becomes 15 bytes and the chunk is copied at offset 10.
	 */
	protected final void onTunnelData(TObject sender, byte[] data)
	{
		if ((data != null ? data.length : 0) == 0)
		{
			return ;
		}
		if ((data != null ? data.length : 0) == 0)
		{
			return ;
		}
		int neededLen = FDataLen + (data != null ? data.length : 0);
		if ((FDataBuf != null ? FDataBuf.length : 0) < neededLen)
		{
			FDataBuf = (byte[])system.fpc_setlength_dynarr_generic(FDataBuf, new byte[FDataLen + (data != null ? data.length : 0)], false, true);
		}
		SBUtils.sbMove(data, 0, FDataBuf, FDataLen, (data != null ? data.length : 0));
		FDataLen = FDataLen + (data != null ? data.length : 0);
	}
	
	/**
	 * Same append logic as for stdout. All extended-data types share this buffer, and FExtDataType
	 * keeps the type of the last chunk only.
	 */
	protected final void onTunnelExtData(TObject sender, byte[] data)
	{
		int neededLen = FExtDataLen + (data != null ? data.length : 0);
		if ((FExtDataBuf != null ? FExtDataBuf.length : 0) < neededLen)
		{
			FExtDataBuf = (byte[])system.fpc_setlength_dynarr_generic(FExtDataBuf, new byte[FExtDataLen + (data != null ? data.length : 0)], false, true);
		}
		SBUtils.sbMove(data, 0, FExtDataBuf, FExtDataLen, (data != null ? data.length : 0));
		FExtDataLen = FExtDataLen + (data != null ? data.length : 0);
		if (sender instanceof TElSSHClientTunnelConnection)
		{
			FExtDataType = ((TElSSHClientTunnelConnection)sender).getExtendedDataType();
		}
	}
	
	/**
	 * Captures exit info when the channel reports its close, as well as on tunnel close.
	 */
	protected final void doConnClosed(TObject sender, TSSHCloseType closeType)
	{
		copyExitInfo((TElSSHTunnelConnection)sender);
	}
	
	protected final void copyExitInfo(TElSSHTunnelConnection connection)
	{
		FExitStatus = connection.getExitStatus();
		FExitSignal = connection.getExitSignal();
		FExitMessage = connection.getExitMessage();
	}
	
	/**
	 * Returns the first command, or "" when the list is empty.
	 */
	public final String getCommand()
	{
		return ((FCommands.getCount() <= 0) ? "" : FCommands.getString(0));
	}
	
	/**
	 * An empty value clears the whole list. Otherwise only entry 0 is set or added, and the other
	 * commands are kept.
	 */
	public final void setCommand(String value)
	{
		if ((value  == null ? 0 : value .length()) <= 0)
		{
			FCommands.clear();
		}
		else if (FCommands.getCount() <= 0)
		{
			FCommands.add(value);
		}
		else
		{
			FCommands.setString(0, value);
		}
	}
	
	public final short getVersions()
	{
		return FClient.getVersions();
	}
	
	public final void setVersions(short value)
	{
		FClient.setVersions(value);
	}
	
	public final String getPassword()
	{
		return FClient.getPassword();
	}
	
	public final void setPassword(String value)
	{
		FClient.setPassword(value);
	}
	
	public final String getUsername()
	{
		return FClient.getUserName();
	}
	
	public final void setUsername(String value)
	{
		FClient.setUserName(value);
	}
	
	public final String getClientHostname()
	{
		return FClient.getClientHostName();
	}
	
	public final void setClientHostname(String value)
	{
		FClient.setClientHostName(value);
	}
	
	public final String getClientUsername()
	{
		return FClient.getClientUserName();
	}
	
	public final void setClientUsername(String value)
	{
		FClient.setClientUserName(value);
	}
	
	public final String getSoftwareName()
	{
		return FClient.getSoftwareName();
	}
	
	public final void setSoftwareName(String value)
	{
		FClient.setSoftwareName(value);
	}
	
	public final boolean getForceCompression()
	{
		return FClient.getForceCompression();
	}
	
	public final void setForceCompression(boolean value)
	{
		FClient.setForceCompression(value);
	}
	
	public final int getCompressionLevel()
	{
		return FClient.getCompressionLevel();
	}
	
	public final void setCompressionLevel(int value)
	{
		FClient.setCompressionLevel(value);
	}
	
	public final int getAuthenticationTypes()
	{
		return FClient.getAuthenticationTypes();
	}
	
	public final void setAuthenticationTypes(int value)
	{
		FClient.setAuthenticationTypes(value);
	}
	
	/**
	 * Requires an active session. For command tunnels it also counts as active while commands
	 * remain to run, so the gap between two commands, when no channel is open, does not look like
	 * the end. For other tunnels an open channel is required.
	 */
	public final boolean getActive()
	{
		boolean result = false;
		if (!(FTunnel instanceof TElCommandSSHTunnel))
		{
			result = FClient.getActive() && (FConnection != null);
		}
		else
		{
			result = FClient.getActive() && ((FConnection != null) || (((TElCommandSSHTunnel)FTunnel).getActiveCommand() < ((TElCommandSSHTunnel)FTunnel).getCommands().getCount()));
		}
		return result;
	}
	
	public final boolean getEncryptionAlgorithm(short Index)
	{
		return FClient.getEncryptionAlgorithm(Index);
	}
	
	public final void setEncryptionAlgorithm(short Index, boolean Value)
	{
		FClient.setEncryptionAlgorithm(Index, Value);
	}
	
	public final boolean getCompressionAlgorithm(short Index)
	{
		return FClient.getCompressionAlgorithm(Index);
	}
	
	public final void setCompressionAlgorithm(short Index, boolean Value)
	{
		FClient.setCompressionAlgorithm(Index, Value);
	}
	
	public final boolean getMACAlgorithm(short Index)
	{
		return FClient.getMACAlgorithm(Index);
	}
	
	public final void setMACAlgorithm(short Index, boolean Value)
	{
		FClient.setMACAlgorithm(Index, Value);
	}
	
	public final boolean getKexAlgorithm(short Index)
	{
		return FClient.getKexAlgorithm(Index);
	}
	
	public final void setKexAlgorithm(short Index, boolean Value)
	{
		FClient.setKexAlgorithm(Index, Value);
	}
	
	public final boolean getPublicKeyAlgorithm(short Index)
	{
		return FClient.getPublicKeyAlgorithm(Index);
	}
	
	public final void setPublicKeyAlgorithm(short Index, boolean Value)
	{
		FClient.setPublicKeyAlgorithm(Index, Value);
	}
	
	public final String getServerSoftwareName()
	{
		return FClient.getServerSoftwareName();
	}
	
	public final short getVersion()
	{
		return FClient.getVersion();
	}
	
	public final String getServerCloseReason()
	{
		return FClient.getServerCloseReason();
	}
	
	protected final short getEncryptionAlgorithmSC()
	{
		return FClient.getEncryptionAlgorithmServerToClient();
	}
	
	protected final short getEncryptionAlgorithmCS()
	{
		return FClient.getEncryptionAlgorithmClientToServer();
	}
	
	protected final short getCompressionAlgorithmSC()
	{
		return FClient.getCompressionAlgorithmServerToClient();
	}
	
	protected final short getCompressionAlgorithmCS()
	{
		return FClient.getCompressionAlgorithmClientToServer();
	}
	
	protected final short getMacAlgorithmSC()
	{
		return FClient.getMacAlgorithmServerToClient();
	}
	
	protected final short getMacAlgorithmCS()
	{
		return FClient.getMacAlgorithmClientToServer();
	}
	
	public final short getKexAlgorithm()
	{
		return FClient.tElSSHClass$KexAlgorithm$public$getter$972();
	}
	
	public final short getPublicKeyAlgorithm()
	{
		return FClient.tElSSHClass$PublicKeyAlgorithm$public$getter$975();
	}
	
	/**
	 * Records the code, which every wait loop checks. It then closes the internal socket at once
	 * and fires OnError.
	 */
	protected final void doError(TObject sender, int errorCode)
	{
		FErrorCode = errorCode;
		if (FDoUseInternalSocket)
		{
			try
			{
				FSocket.close(true);
			}
			catch (Exception e)
			{
				if (SBUtils.defaultExceptionHandler(e))
					throw e;
			}
		}
		if (FOnError.method.code != null)
		{
			FOnError.invoke(this, errorCode);
		}
	}
	
	protected final void doTunnelError(TObject sender, int errorCode)
	{
		if (FOnTunnelError.method.code != null)
		{
			FOnTunnelError.invoke(this, errorCode);
		}
	}
	
	protected final void doBanner(TObject sender, byte[] banner, byte[] language)
	{
		if (FOnBanner.method.code != null)
		{
			FOnBanner.invoke(this, banner, language);
		}
	}
	
	/**
	 * After the engine closes, the internal socket is closed only in state 4 (connected) or 6;
	 * other states are left alone.
	 */
	protected final void doClose(boolean internal)
	{
		FClient.close(internal);
		if (FDoUseInternalSocket)
		{
			try
			{
				int state = FSocket.getState();
				if ((state == 4) || (state == 6))
				{
					FSocket.close(true);
				}
			}
			catch (Exception e)
			{
				if (SBUtils.defaultExceptionHandler(e))
					throw e;
			}
		}
	}
	
	/**
	 * With no handler and no trusted-key storage, the connection is refused by throwing. With
	 * trusted keys but no handler, validate is left unchanged.
	 */
	protected final void doKeyValidate(TObject sender, TElSSHKey serverKey, TSBBoolean validate)
	{
		if (FOnKeyValidate.method.code == null)
		{
			if (getTrustedKeys() == null)
			{
				throw new EElSimpleSSHClientError("Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.");
			}
		}
		else
		{
			FOnKeyValidate.invoke(this, serverKey, validate);
		}
	}
	
	/**
	 * Supplies raw bytes to the engine. With an external transport it calls OnReceive, or reports
	 * 0 bytes when none is set. With the internal socket it waits up to 1 tick and reads. A
	 * non-empty read refreshes the idle timer, and an empty one clears FDataReceived.
	 */
	protected final void doReceive(TObject sender, byte[] buffer, int size, TSBInteger received)
	{
		if (!FDoUseInternalSocket)
		{
			if (FOnReceive.method.code == null)
			{
				TSBInteger.assign(0).fpcDeepCopy(received);
			}
			else
			{
				FOnReceive.invoke(this, buffer, size, received);
			}
		}
		else
		{
			try
			{
				if (!FSocket.canReceive(1))
				{
					TSBInteger.assign(0).fpcDeepCopy(received);
				}
				else
				{
					int closeFlag = FSocket.receive(buffer, size, received);
					// A non-zero flag, or a zero-byte read with flag 0, counts as lost unless the
					// flag is 10035. With 10035 the read just reports no data.
					if ((closeFlag != 0) || (TSBInteger.equal(received, 0)))
					{
						// 10035: operation would block, no data yet
						if (closeFlag != 10035)
						{
							throw new EElSimpleSSHClientError(FSocket.LastNetError, "Connection lost due to error %d", FSocket.LastNetError);
						}
						else
						{
							TSBInteger.assign(0).fpcDeepCopy(received);
						}
					}
				}
			}
			catch (EElSocketError e)
			{
				// Socket errors mark the session with code 110, close it, and propagate.
				FErrorCode = 110;
				TSBInteger.assign(0).fpcDeepCopy(received);
				doClose(true);
				throw e;
			}
			catch (Exception e)
			{
				// Other exceptions propagate when the default handler asks. Otherwise the session
				// is closed the same way and a connection-lost error is raised instead.
				if (SBUtils.defaultExceptionHandler(e))
					throw e;
				else
				{
					FErrorCode = 110;
					TSBInteger.assign(0).fpcDeepCopy(received);
					doClose(true);
					throw new EElSimpleSSHClientError(FErrorCode, "Connection lost due to error %d", FErrorCode);
				}
			}
		}
		if (!TSBInteger.equal(received, 0))
		{
			FLastOpTick = (int)SBUtils.getTickCount();
		}
		else
		{
			FDataReceived = false;
		}
	}
	
	/**
	 * Writes an outgoing packet. With the internal socket it loops until every byte is sent. Each
	 * pass requires the socket to be in state 4 and writable within the socket timeout. With an
	 * external transport the packet goes to OnSend, and is dropped when no handler is set.
	 */
	protected final void doSend(TObject sender, byte[] buffer) throws IOException
	{
		if (FDoUseInternalSocket)
		{
			int length = (buffer != null ? buffer.length : 0);
			int size = length;
			int bytesWritten = 0;
			while (size > 0)
			{
				try
				{
					if (FSocket.getState() != 4)
					{
						doClose(true);
						throw new EElSimpleSSHClientError(96258, 96273, "Connection lost due to error %d", 96273);
					}
					if ((getSocketTimeout() > 0) && (!FSocket.canSend(getSocketTimeout())))
					{
						throw new EElSocketError(10060, "Connection timeout");
					}
					int[] bytesWrittenRef = new int[]{bytesWritten};
					// Sends the unsent tail starting at offset length - size. For example, 100
					// bytes with 60 written on the first pass leaves size 40, and the next send
					// starts at offset 60.
					int closeFlag = FSocket.send(buffer, length - size, size, bytesWrittenRef);
					bytesWritten = bytesWrittenRef[0];
					if (closeFlag != 0)
					{
						throw new EElSimpleSSHClientError(FSocket.LastNetError, "Connection lost due to error %d", FSocket.LastNetError);
					}
					else
					{
						size -= bytesWritten;
						if (bytesWritten > 0)
						{
							FLastOpTick = (int)SBUtils.getTickCount();
						}
					}
				}
				catch (EElSocketError e)
				{
					// On socket errors the session is closed before the error propagates.
					doClose(true);
					throw e;
				}
			}
		}
		else
		{
			if (FOnSend.method.code != null)
			{
				FOnSend.invoke(this, buffer);
			}
		}
	}
	
	/**
	 * Exit info is reset when each command is sent, so the values always describe the current
	 * command.
	 */
	protected final void doSendCommandRequest(TObject sender, String command, int index)
	{
		if (FOnSendCommandRequest.method.code != null)
		{
			FOnSendCommandRequest.invoke(this, command, index);
		}
		FExitStatus = 0;
		FExitSignal = "";
		FExitMessage = "";
	}
	
	protected final void doCiphersNegotiated(TObject sender)
	{
		FRenegDone = true;
		if (FOnCiphersNegotiated.method.code != null)
		{
			FOnCiphersNegotiated.invoke(this);
		}
	}
	
	protected final void doPasswordChangeRequest(TObject sender, String message, TSBString userNewPassword, TSBBoolean cancel)
	{
		if (FOnPasswordChangeRequest.method.code != null)
		{
			FOnPasswordChangeRequest.invoke(this, message, userNewPassword, cancel);
		}
	}
	
	protected final void doKexInitReceived(TObject sender, TElStringList algorithms)
	{
		if (FOnKexInitReceived.method.code != null)
		{
			FOnKexInitReceived.invoke(this, algorithms);
		}
	}
	
	/**
	 * Without a handler, the key is accepted.
	 */
	protected final void doPrivateKeyNeeded(TObject sender, TElSSHKey serverKey, TSBBoolean accept)
	{
		if (FOnPrivateKeyNeeded.method.code == null)
		{
			TSBBoolean.assign(true).fpcDeepCopy(accept);
		}
		else
		{
			FOnPrivateKeyNeeded.invoke(this, serverKey, accept);
		}
	}
	
	public final String getAddress()
	{
		return FSocket.getAddress();
	}
	
	/**
	 * Setting the current value does nothing. Changing it while active throws.
	 */
	public final void setAddress(String value)
	{
		if (!(system.fpc_unicodestr_compare_equal(FSocket.getAddress(), value) != 0))
		{
			return ;
		}
		if (getActive())
		{
			throw new EElSimpleSSHClientError(96258, "Connection already established");
		}
		FSocket.setAddress(value);
	}
	
	public final TElSSHCustomKeyStorage getKeyStorage()
	{
		return FClient.getKeyStorage();
	}
	
	public final int getPort()
	{
		return FSocket.getPort();
	}
	
	public final void setPort(int value)
	{
		setPortValue(value);
	}
	
	public final boolean getUseIPv6()
	{
		return FSocket.getUseIPv6();
	}
	
	public final void setUseIPv6(boolean value)
	{
		FSocket.setUseIPv6(value);
	}
	
	public final boolean getUsingIPv6()
	{
		return FSocket.getUsingIPv6();
	}
	
	/**
	 * Blocking read. dataLen and extendedDataLen go in as capacities and come out as the byte
	 * counts copied. While both buffers are empty and the session is active, it pumps the engine
	 * until a read returns nothing or data arrives. It then copies from the front of each buffer
	 * and keeps the rest for the next call.
	 */
	public final void receiveData(byte[] data, TSBInteger dataLen, byte[] extendedData, TSBInteger extendedDataLen)
	{
		FLastOpTick = (int)SBUtils.getTickCount();
		FDataReceived = true;
		while ((FDataLen == 0) && (FExtDataLen == 0) && (FDataReceived) && (FClient.getActive()))
		{
			// simpleWait=true skips the extra pump in intMessageLoop; the engine is fed directly
			// below.
			if (!doMessageLoop(true))
			{
				throw new EElSimpleSSHClientError(94209, "Connection error %d", 501);
			}
			else
			{
				try
				{
					FClient.dataAvailable();
				}
				catch (EElSimpleSSHClientError e)
				{
					// An engine error of this type only ends the wait; whatever is buffered is
					// still returned.
					break;
				}
			}
		}
		if (FDataLen <= 0)
		{
			TSBInteger.assign(0).fpcDeepCopy(dataLen);
		}
		else
		{
			// Example: 100 bytes buffered, capacity 30: 30 are copied, bytes 30..99 move to the
			// front, 70 remain. Capacity 150 instead: all 100 are copied, dataLen becomes 100 and
			// the buffer is empty.
			int bytesCopied = (int)SBUtils.min(TSBInteger.assign_2(dataLen), FDataLen);
			// A zero capacity or an empty destination reports 0 and leaves the buffer untouched.
			if ((bytesCopied <= 0) || ((data != null ? data.length : 0) == 0))
			{
				TSBInteger.assign(0).fpcDeepCopy(dataLen);
			}
			else
			{
				SBUtils.sbMove(FDataBuf, 0, data, 0, bytesCopied);
				if (!TSBInteger.lower(dataLen, FDataLen))
				{
					TSBInteger.assign(FDataLen).fpcDeepCopy(dataLen);
					FDataLen = 0;
				}
				else
				{
					SBUtils.sbMove(FDataBuf, TSBInteger.assign(dataLen), FDataBuf, 0, TSBInteger.assign(TSBInteger.minus(FDataLen, dataLen)));
					FDataLen = FDataLen - dataLen.value;
				}
				// shrink the buffer when less than half of it is in use
				if (((FDataBuf != null ? FDataBuf.length : 0) >>> 1) > FDataLen)
				{
					FDataBuf = (byte[])system.fpc_setlength_dynarr_generic(FDataBuf, new byte[FDataLen], false, true);
				}
			}
		}
		if (FExtDataLen <= 0)
		{
			TSBInteger.assign(0).fpcDeepCopy(extendedDataLen);
		}
		else
		{
			int bytesCopied = (int)SBUtils.min(TSBInteger.assign_2(extendedDataLen), FExtDataLen);
			if ((bytesCopied <= 0) || ((extendedData != null ? extendedData.length : 0) == 0))
			{
				TSBInteger.assign(0).fpcDeepCopy(extendedDataLen);
			}
			else
			{
				SBUtils.sbMove(FExtDataBuf, 0, extendedData, 0, bytesCopied);
				if (!TSBInteger.lower(extendedDataLen, FExtDataLen))
				{
					TSBInteger.assign(FExtDataLen).fpcDeepCopy(extendedDataLen);
					FExtDataLen = 0;
				}
				else
				{
					SBUtils.sbMove(FExtDataBuf, TSBInteger.assign(extendedDataLen), FExtDataBuf, 0, TSBInteger.assign(TSBInteger.minus(FExtDataLen, extendedDataLen)));
					FExtDataLen = FExtDataLen - extendedDataLen.value;
				}
				if (((FExtDataBuf != null ? FExtDataBuf.length : 0) >>> 1) > FExtDataLen)
				{
					FExtDataBuf = (byte[])system.fpc_setlength_dynarr_generic(FExtDataBuf, new byte[FExtDataLen], false, true);
				}
			}
		}
	}
	
	public final void setKeyStorage(TElSSHCustomKeyStorage value)
	{
		FClient.setKeyStorage(value);
	}
	
	/**
	 * Stored for future opens and applied to the current shell or command tunnel at once;
	 * subsystem tunnels take no terminal info.
	 */
	public final void setTerminalInfo(TElTerminalInfo value)
	{
		FTerminalInfo = value;
		if (FTunnel != null)
		{
			if (!(FTunnel instanceof TElShellSSHTunnel))
			{
				if ((FTunnel instanceof TElCommandSSHTunnel))
				{
					((TElCommandSSHTunnel)FTunnel).setTerminalInfo(value);
				}
			}
			else
			{
				((TElShellSSHTunnel)FTunnel).setTerminalInfo(value);
			}
		}
	}
	
	/**
	 * Always returns true. Only the non-simple mode pumps the transport.
	 */
	protected final boolean intMessageLoop(boolean simpleWait)
	{
		boolean result = false;
		result = true;
		if (!simpleWait)
		{
			dataAvailable();
		}
		return result;
	}
	
	/**
	 * After a pump, an internal-socket session that has been idle longer than the socket timeout
	 * throws. For example, with timeout 60000 and 60001 ticks since the last operation, it throws.
	 * An assigned FMessageLoop handler then decides the result, and callers treat false as error
	 * 501.
	 */
	protected final boolean doMessageLoop(boolean simpleWait)
	{
		boolean result = false;
		result = intMessageLoop(simpleWait);
		if (result && (FDoUseInternalSocket))
		{
			// idle time and socket timeout are compared as unsigned values
			if ((getSocketTimeout() > 0) && (Integer.compareUnsigned(SBUtils.tickDiff(FLastOpTick, (int)SBUtils.getTickCount()), getSocketTimeout()) > 0))
			{
				throw new EElSocketError(96270, "Connection timeout", 10060);
			}
		}
		if ((result) && (FMessageLoop.method.code != null))
		{
			return FMessageLoop.invoke();
		}
		return result;
	}
	
	public final void sendData(byte[] data)
	{
		sendData(data, 0, (data != null ? data.length : 0));
	}
	
	/**
	 * Unlike the two-argument form, this does not check that the session is active; without an
	 * open channel nothing is sent.
	 */
	public final void sendData(byte[] dataBuffer, int start, int size)
	{
		FLastOpTick = (int)SBUtils.getTickCount();
		if (FConnection != null)
		{
			FConnection.sendData(dataBuffer, start, size);
		}
		if (FCheckForIncomingDataOnSend && FDoUseInternalSocket)
		{
			while (FSocket.canReceive(0))
			{
				FClient.dataAvailable();
			}
		}
	}
	
	/**
	 * Reads up to size stdout bytes into dataBuffer at start and returns the count. Extended
	 * capacity is 0, so stderr stays buffered.
	 */
	public final int receiveData(byte[] dataBuffer, int start, int size, boolean throwException)
	{
		int result = 0;
		TSBInteger received = new TSBInteger();
		TSBInteger extendedDataLen = new TSBInteger();
		byte[] buffer = new byte[]{};
		byte[] extDataBuffer = new byte[]{};
		{
			TSBInteger.assign(size).fpcDeepCopy(received);
			TSBInteger.assign(0).fpcDeepCopy(extendedDataLen);
			buffer = new byte[TSBInteger.assign(received)];
			try
			{
				receiveData(buffer, received, extDataBuffer, extendedDataLen);
				result = TSBInteger.assign(received);
				SBUtils.sbMove(buffer, 0, dataBuffer, start, TSBInteger.assign(received));
			}
			finally
			{
				SBUtils.releaseArray(new byte[][]{buffer});
				SBUtils.releaseArray(new byte[][]{extDataBuffer});
			}
		}
		return result;
	}
	
	/**
	 * Encodes the text with sshEncodeString, honouring the UseUTF8 setting, and sends it as bytes.
	 */
	public final void sendText(String text)
	{
		sendData(SBSSHCommon.sshEncodeString(text, getUseUTF8(), null));
	}
	
	/**
	 * Reads up to 32768 bytes of each stream, trims both arrays to the counts returned, and
	 * decodes them with the UseUTF8 setting.
	 */
	public final void receiveText(TSBString text, TSBString extendedText)
	{
		TSBInteger dataLen = new TSBInteger();
		TSBInteger extendedDataLen = new TSBInteger();
		text.fpcInitializeRec();
		extendedText.fpcInitializeRec();
		TSBInteger.assign(32768).fpcDeepCopy(dataLen);
		TSBInteger.assign(32768).fpcDeepCopy(extendedDataLen);
		byte[] dataBuffer = new byte[TSBInteger.assign(dataLen)];
		byte[] extendedDataBuffer = new byte[TSBInteger.assign(extendedDataLen)];
		try
		{
			receiveData(dataBuffer, dataLen, extendedDataBuffer, extendedDataLen);
			dataBuffer = (byte[])system.fpc_setlength_dynarr_generic(dataBuffer, new byte[TSBInteger.assign(dataLen)], false, true);
			extendedDataBuffer = (byte[])system.fpc_setlength_dynarr_generic(extendedDataBuffer, new byte[TSBInteger.assign(extendedDataLen)], false, true);
			TSBString.assign(SBSSHCommon.sshDecodeString(dataBuffer, getUseUTF8(), null)).fpcDeepCopy(text);
			TSBString.assign(SBSSHCommon.sshDecodeString(extendedDataBuffer, getUseUTF8(), null)).fpcDeepCopy(extendedText);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{dataBuffer});
			SBUtils.releaseArray(new byte[][]{extendedDataBuffer});
		}
	}
	
	/**
	 * Decodes at most 32768 stdout bytes; stderr is not requested and stays buffered.
	 */
	public final String receiveText()
	{
		TSBInteger dataLen = new TSBInteger();
		TSBInteger extendedDataLen = new TSBInteger();
		byte[] extendedData = new byte[]{};
		TSBInteger.assign(32768).fpcDeepCopy(dataLen);
		TSBInteger.assign(0).fpcDeepCopy(extendedDataLen);
		byte[] data = new byte[TSBInteger.assign(dataLen)];
		try
		{
			receiveData(data, dataLen, extendedData, extendedDataLen);
			data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[TSBInteger.assign(dataLen)], false, true);
			return SBSSHCommon.sshDecodeString(data, getUseUTF8(), null);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{data});
			SBUtils.releaseArray(new byte[][]{extendedData});
		}
	}
	
	/**
	 * Changing the port while active throws; setting the same port never does.
	 */
	protected final void setPortValue(int value)
	{
		if (FSocket.getPort() != value)
		{
			if (getActive())
			{
				throw new EElSimpleSSHClientError(96258, "Connection already established");
			}
			FSocket.setPort(value);
		}
	}
	
	public final void setUseInternalSocket(boolean value)
	{
		if (FUseInternalSocket != value)
		{
			FUseInternalSocket = value;
		}
	}
	
	/**
	 * Opens an extra command channel on the active session. AutoOpen is off, so open(null) starts
	 * it here. It then waits for onTunnelOpen to set FConnection, or for an error. The caller
	 * frees the returned tunnel.
	 */
	protected final TElCustomSSHTunnel prepareTunnel(String command)
	{
		FTunnelErrorCode = 0;
		TElCustomSSHTunnel result = new TElCommandSSHTunnel();
		((TElCommandSSHTunnel)result).setRequestTerminal(FRequestTerminal);
		((TElCommandSSHTunnel)result).getEnvironment().assign(FEnvironment);
		((TElCommandSSHTunnel)result).setTerminalInfo(FTerminalInfo);
		((TElCommandSSHTunnel)result).setCommand(command);
		result.setAutoOpen(false);
		result.setTunnelList(FTunnelList);
		result.setOnOpen(
			new TTunnelEvent(this, "onTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
		result.setOnClose(
			new TTunnelEvent(this, "onTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
		result.setOnError(
			new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{TObject.class, int.class, TObject.class}));
		result.open(null);
		while ((FConnection == null) && (FErrorCode == 0) && (FTunnelErrorCode == 0))
		{
			if (!doMessageLoop(false))
			{
				FErrorCode = 501;
				doError(this, 501);
			}
			// When tunnel failures do not raise, the loop still ends, because FTunnelErrorCode is
			// part of its condition.
			if ((FTunnelErrorCode != 0) && (getRaiseExceptionOnTunnelFailure()))
			{
				break;
			}
		}
		if (FErrorCode != 0)
		{
			throw new EElSimpleSSHClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
		}
		else if ((FTunnelErrorCode != 0) && (getRaiseExceptionOnTunnelFailure()))
		{
			throw new EElSimpleSSHClientError(FTunnelErrorCode, "Failed to open SSH tunnel due to error %d", FTunnelErrorCode);
		}
		return result;
	}
	
	protected final void releaseTunnel()
	{
		// The tunnel is detached from the shared list before it is freed, and FTunnel ends up
		// null.
		if (FTunnel != null)
		{
			FTunnel.setTunnelList(null);
			{
				Object[] tunnelRef = {FTunnel};
				SBUtils.freeAndNil(tunnelRef);
				FTunnel = (TElCustomSSHTunnel)tunnelRef[0];
			}
		}
	}
	
	protected final void releaseTunnel(TElCustomSSHTunnel[] tunnelRef)
	{
		if (tunnelRef[0] != null)
		{
			tunnelRef[0].setTunnelList(null);
			{
				Object[] objRef = {tunnelRef[0]};
				SBUtils.freeAndNil(objRef);
				tunnelRef[0] = (TElCustomSSHTunnel)objRef[0];
			}
		}
	}
	
	/**
	 * Negative values are ignored. Zero disables the idle checks in doMessageLoop and doSend, and
	 * makes dataAvailable pass -1.
	 */
	public final void setSocketTimeout(int value)
	{
		if ((FSocketTimeout != value) && (value >= 0))
		{
			FSocketTimeout = value;
		}
	}
	
	/**
	 * SOCKS and web tunneling exclude each other: enabling one disables the other. The recursion
	 * stops because the other call passes false.
	 */
	public final void setUseSocks(boolean value)
	{
		FUseSocks = value;
		if (value)
		{
			setUseWebTunneling(false);
		}
	}
	
	public final void setUseWebTunneling(boolean value)
	{
		FUseWebTunneling = value;
		if (value)
		{
			setUseSocks(false);
		}
	}
	
	public final String getErrorString()
	{
		return FClient.getErrorString();
	}
	
	/**
	 * Local address and port live in FSocketBinding, which open gives the socket as its outgoing
	 * local binding.
	 */
	public final String getLocalAddress()
	{
		return getSocketBinding().getLocalIntfAddress();
	}
	
	public final void setLocalAddress(String value)
	{
		getSocketBinding().setLocalIntfAddress(value);
	}
	
	public final int getLocalPort()
	{
		return getSocketBinding().getPort();
	}
	
	public final void setLocalPort(int value)
	{
		getSocketBinding().setPort(value);
	}
	
	protected final TSBSSHAuthOrder getAuthOrder()
	{
		TSBSSHAuthOrder result = TSBSSHAuthOrder.aoDefault;
		result = FClient.getSSHAuthOrder();
		return result;
	}
	
	protected final void setAuthOrder(TSBSSHAuthOrder value)
	{
		FClient.setSSHAuthOrder(value);
	}
	
	public final TSBSSHCertAuthMode getCertAuthMode()
	{
		TSBSSHCertAuthMode result = TSBSSHCertAuthMode.camAuto;
		result = FClient.getCertAuthMode();
		return result;
	}
	
	public final void setCertAuthMode(TSBSSHCertAuthMode value)
	{
		FClient.setCertAuthMode(value);
	}
	
	public final boolean getAutoAdjustCiphers()
	{
		boolean result = false;
		result = FClient.getAutoAdjustCiphers();
		return result;
	}
	
	public final void setAutoAdjustCiphers(boolean value)
	{
		FClient.setAutoAdjustCiphers(value);
	}
	
	public final int getEncryptionAlgorithmPriority(short Index)
	{
		int result = 0;
		result = FClient.getEncryptionAlgorithmPriorities(Index);
		return result;
	}
	
	public final int getCompressionAlgorithmPriority(short Index)
	{
		int result = 0;
		result = FClient.getCompressionAlgorithmPriorities(Index);
		return result;
	}
	
	public final int getMACAlgorithmPriority(short Index)
	{
		int result = 0;
		result = FClient.getMacAlgorithmPriorities(Index);
		return result;
	}
	
	public final void setEncryptionAlgorithmPriority(short Index, int value)
	{
		FClient.setEncryptionAlgorithmPriorities(Index, value);
	}
	
	public final void setCompressionAlgorithmPriority(short Index, int value)
	{
		FClient.setCompressionAlgorithmPriorities(Index, value);
	}
	
	public final void setMACAlgorithmPriority(short Index, int value)
	{
		FClient.setMacAlgorithmPriorities(Index, value);
	}
	
	public final int getKexAlgorithmPriority(short Index)
	{
		int result = 0;
		result = FClient.getKexAlgorithmPriorities(Index);
		return result;
	}
	
	public final void setKexAlgorithmPriority(short Index, int value)
	{
		FClient.setKexAlgorithmPriorities(Index, value);
	}
	
	public final int getPublicKeyAlgorithmPriority(short Index)
	{
		int result = 0;
		result = FClient.getPublicKeyAlgorithmPriorities(Index);
		return result;
	}
	
	public final void setPublicKeyAlgorithmPriority(short Index, int value)
	{
		FClient.setPublicKeyAlgorithmPriorities(Index, value);
	}
	
	public final boolean getUseUTF8()
	{
		boolean result = false;
		result = FClient.getUseUTF8();
		return result;
	}
	
	public final void setUseUTF8(boolean value)
	{
		FClient.setUseUTF8(value);
	}
	
	public final boolean getRequestPasswordChange()
	{
		boolean result = false;
		result = FClient.getRequestPasswordChange();
		return result;
	}
	
	public final void setRequestPasswordChange(boolean value)
	{
		FClient.setRequestPasswordChange(value);
	}
	
	public final int getAuthAttempts()
	{
		int result = 0;
		result = FClient.getAuthAttempts();
		return result;
	}
	
	public final void setAuthAttempts(int value)
	{
		FClient.setAuthAttempts(value);
	}
	
	protected final int getAuthTypePriorities(int index)
	{
		int result = 0;
		result = FClient.getAuthTypePriority(index);
		return result;
	}
	
	protected final void setAuthTypePriorities(int index, int value)
	{
		FClient.setAuthTypePriorities(index, value);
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
		int result = 0;
		result = FClient.getDefaultWindowSize();
		return result;
	}
	
	public final void setDefaultWindowSize(int value)
	{
		FClient.setDefaultWindowSize(value);
	}
	
	public final int getMinWindowSize()
	{
		int result = 0;
		result = FClient.getMinWindowSize();
		return result;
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
	
	public final int getMaxSSHPacketSize()
	{
		int result = 0;
		result = FClient.getMaxSSHPacketSize();
		return result;
	}
	
	public final void setMaxSSHPacketSize(int value)
	{
		FClient.setMaxSSHPacketSize(value);
	}
	
	public final void setOutgoingSpeedLimit(int value)
	{
		FOutgoingSpeedLimit = value;
		FSocket.setOutgoingSpeedLimit(value);
	}
	
	public final long getTotalBytesSent()
	{
		long result = 0;
		result = FClient.getTotalBytesSent();
		return result;
	}
	
	public final long getTotalBytesReceived()
	{
		long result = 0;
		result = FClient.getTotalBytesReceived();
		return result;
	}
	
	/**
	 * Copies the value into the owned binding instead of keeping the caller's object.
	 */
	public final void setSocketBinding(TElClientSocketBinding value)
	{
		FSocketBinding.assign(value);
	}
	
	@Override
	public final TElSSHClass getControl()
	{
		TElSSHClass result = null;
		result = FClient;
		return result;
	}
	
	@Override
	public final void addAuthHandler(TElSSHAuthHandler handler)
	{
		((IElSSHAuthHandlerContainer)(FClient)).addAuthHandler(handler);
	}
	
	@Override
	public final void removeAuthHandler(TElSSHAuthHandler handler)
	{
		((IElSSHAuthHandlerContainer)(FClient)).removeAuthHandler(handler);
	}
	
	@Override
	public final TElSSHAuthHandler getAuthHandler(int index)
	{
		return ((IElSSHAuthHandlerContainer)(FClient)).getAuthHandler(index);
	}
	
	public final TElDNSSettings getDNS()
	{
		return FSocket.getDNS();
	}
	
	public final void setDNS(TElDNSSettings value)
	{
		FSocket.getDNS().assign(value);
	}
	
	/**
	 * Port and key type go through an unsigned mask and are cast back before being forwarded.
	 */
	protected final void handleDNSKeyNeeded(TObject sender, String Server, short Port, byte KeyType, TElDNSPublicKeyRecord[] key, TSBBoolean fetchKey)
	{
		int localPort = Port & 0xFFFF;
		int localKeyType = KeyType & 0xFF;
		if (FOnDNSKeyNeeded.method.code != null)
			FOnDNSKeyNeeded.invoke(this, Server, (short)localPort, (byte)localKeyType, key, fetchKey);
	}
	
	/**
	 * Without a handler, a DNS key cannot be judged, so this throws instead of accepting.
	 */
	protected final void handleDNSKeyValidate(TObject sender, TElDNSPublicKeyRecord key, TSBBoolean validate)
	{
		if (FOnDNSKeyValidate.method.code == null)
			throw new EElSimpleSSHClientError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
		else
			FOnDNSKeyValidate.invoke(this, key, validate);
	}
	
	protected final void handleDNSResolve(TObject sender, String Server, TElDNSResourceRecordSet records, int threadID, byte dnsMethod)
	{
		int localDnsMethod = dnsMethod & 0xFF;
		if (FOnDNSResolve.method.code != null)
			FOnDNSResolve.invoke(this, Server, records, threadID, (byte)localDnsMethod);
	}
	
	public final void setPortKnock(TElPortKnock portKnock)
	{
		FPortKnock = portKnock;
	}
	
	/**
	 * Creates the shared tunnel list and binds each engine and socket event to a method of this
	 * class by name and parameter types. Renaming a callback method, or changing its parameters,
	 * breaks that binding. Defaults: port 22, empty address, internal socket, terminal requested,
	 * command and socket timeouts of 60000, throttling and the receive-on-send drain on, and no
	 * exceptions on command timeout or tunnel failure.
	 */
	public TElSimpleSSHClient() throws ClassNotFoundException
	{
		super();
		TElSSHTunnelList tunList = new TElSSHTunnelList();
		FTunnelList = tunList;
		FClient.setTunnelList(tunList);
		FClient.setOnError(new TSSHErrorEvent(this, "doError", new Class[]{TObject.class, int.class}));
		FClient.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this, "doAuthenticationFailed", new Class[]{TObject.class, int.class}));
		FClient.setOnAuthenticationSuccess(new TNotifyEvent(this, "doAuthenticationSuccess", new Class[]{TObject.class}));
		// "[Z" is the JVM class name of boolean[], matching doAuthenticationKeyboard's echo
		// parameter.
		FClient.setOnAuthenticationKeyboard(new TSSHAuthenticationKeyboardEvent(this, "doAuthenticationKeyboard", new Class[]{TObject.class, TElStringList.class, Class.forName("[Z"), TElStringList.class}));
		FClient.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this, "doAuthenticationStart", new Class[]{TObject.class, int.class}));
		FClient.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this, "doAuthenticationAttempt", new Class[]{TObject.class, int.class, TObject.class}));
		FClient.setOnCloseConnection(new TSSHCloseConnectionEvent(this, "doCloseConnection", new Class[]{TObject.class}));
		FClient.setOnSend(new TSSHSendEvent(this, "doSend", new Class[]{TObject.class, byte[].class}));
		FClient.setOnReceive(new TSSHReceiveEvent(this, "doReceive", new Class[]{TObject.class, byte[].class, int.class, TSBInteger.class}));
		FClient.setOnKeyValidate(new TSSHKeyValidateEvent(this, "doKeyValidate", new Class[]{TObject.class, TElSSHKey.class, TSBBoolean.class}));
		FClient.setOnBanner(new TSSHBannerEvent(this, "doBanner", new Class[]{TObject.class, byte[].class, byte[].class}));
		FClient.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this, "doPrivateKeyNeeded", new Class[]{TObject.class, TElSSHKey.class, TSBBoolean.class}));
		FClient.setOnSendCommandRequest(new TSSHCommandExecutionEvent(this, "doSendCommandRequest", new Class[]{TObject.class, String.class, int.class}));
		FClient.setOnCiphersNegotiated(new TNotifyEvent(this, "doCiphersNegotiated", new Class[]{TObject.class}));
		FClient.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this, "doPasswordChangeRequest", new Class[]{TObject.class, String.class, TSBString.class, TSBBoolean.class}));
		FClient.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this, "doKexInitReceived", new Class[]{TObject.class, TElStringList.class}));
		FEnvironment = new TElStringList();
		FCommands = new TElStringList();
		FUseInternalSocket = true;
		FSocket = new TElSocket();
		FSocket.setSocketType(0);
		FSocket.setPort(22);
		FSocket.setAddress("");
		FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded", new Class[]{TObject.class, String.class, short.class, byte.class, Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class}));
		FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate", new Class[]{TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
		FSocket.setOnDNSResolve(new TSBDNSResolveEvent(this, "handleDNSResolve", new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));
		FSocketSettings = new TElSocketSettings(FSocket);
		FProxyResult = 0;
		setAuthenticationTypes(22);
		FRequestTerminal = true;
		FExitStatus = 0;
		FExitSignal = "";
		FExitMessage = "";
		FExtDataType = 1;
		FSocketBinding = new TElClientSocketBinding();
		FCommandTimeout = 60000;
		FSocketTimeout = 60000;
		FSendCommandEOF = false;
		FThrottleControl = true;
		FRaiseExceptionOnCommandTimeout = false;
		FRaiseExceptionOnTunnelFailure = false;
		FCheckForIncomingDataOnSend = true;
		FWebTunnelRequestHeaders = new TElStringList();
		FWebTunnelResponseHeaders = new TElStringList();
		FWebTunnelResponseBody = "";
	}
	
	/**
	 * Frees the owned lists, engine, tunnel list, tunnel, socket, socket settings and binding, and
	 * releases the stored strings and buffers before the base cleanup. FPortKnock is not freed
	 * here.
	 */
	@Override
	public void Destroy()
	{
		{
			Object[] ref = {FWebTunnelRequestHeaders};
			SBUtils.freeAndNil(ref);
			FWebTunnelRequestHeaders = (TElStringList)ref[0];
		}
		{
			Object[] ref = {FWebTunnelResponseHeaders};
			SBUtils.freeAndNil(ref);
			FWebTunnelResponseHeaders = (TElStringList)ref[0];
		}
		{
			Object[] ref = {FEnvironment};
			SBUtils.freeAndNil(ref);
			FEnvironment = (TElStringList)ref[0];
		}
		{
			Object[] ref = {FClient};
			SBUtils.freeAndNil(ref);
			FClient = (TElSSHClient)ref[0];
		}
		{
			Object[] ref = {FTunnelList};
			SBUtils.freeAndNil(ref);
			FTunnelList = (TElSSHTunnelList)ref[0];
		}
		{
			Object[] ref = {FTunnel};
			SBUtils.freeAndNil(ref);
			FTunnel = (TElCustomSSHTunnel)ref[0];
		}
		{
			Object[] ref = {FCommands};
			SBUtils.freeAndNil(ref);
			FCommands = (TElStringList)ref[0];
		}
		{
			Object[] ref = {FSocket};
			SBUtils.freeAndNil(ref);
			FSocket = (TElSocket)ref[0];
		}
		{
			Object[] ref = {FSocketSettings};
			SBUtils.freeAndNil(ref);
			FSocketSettings = (TElSocketSettings)ref[0];
		}
		{
			Object[] ref = {FSocketBinding};
			SBUtils.freeAndNil(ref);
			FSocketBinding = (TElClientSocketBinding)ref[0];
		}
		{
			String[] ref = {FSocksPassword};
			SBUtils.releaseString(ref);
			FSocksPassword = ref[0];
		}
		{
			String[] ref = {FSocksServer};
			SBUtils.releaseString(ref);
			FSocksServer = ref[0];
		}
		{
			String[] ref = {FSocksUserCode};
			SBUtils.releaseString(ref);
			FSocksUserCode = ref[0];
		}
		{
			String[] ref = {FWebTunnelAddress};
			SBUtils.releaseString(ref);
			FWebTunnelAddress = ref[0];
		}
		{
			String[] ref = {FWebTunnelPassword};
			SBUtils.releaseString(ref);
			FWebTunnelPassword = ref[0];
		}
		{
			String[] ref = {FWebTunnelUserId};
			SBUtils.releaseString(ref);
			FWebTunnelUserId = ref[0];
		}
		{
			String[] ref = {FWebTunnelResponseBody};
			SBUtils.releaseString(ref);
			FWebTunnelResponseBody = ref[0];
		}
		{
			String[] ref = {FKbdIntName};
			SBUtils.releaseString(ref);
			FKbdIntName = ref[0];
		}
		{
			String[] ref = {FKbdIntInstruction};
			SBUtils.releaseString(ref);
			FKbdIntInstruction = ref[0];
		}
		{
			byte[][] ref = {FDataBuf};
			SBUtils.releaseArray(ref);
			FDataBuf = ref[0];
		}
		{
			byte[][] ref = {FExtDataBuf};
			SBUtils.releaseArray(ref);
			FExtDataBuf = ref[0];
		}
		{
			String[] ref = {FSubsystem};
			SBUtils.releaseString(ref);
			FSubsystem = ref[0];
		}
		super.Destroy();
	}
	
	public boolean getUseSocks()
	{
		return FUseSocks;
	}
	
	public TElSocket getInternalSocket()
	{
		return FSocket;
	}
	
	public TElSocketSettings getSocketSettings()
	{
		return FSocketSettings;
	}
	
	/**
	 * Event getters return a deep copy, so changing the result does not touch the stored handler;
	 * the setters likewise copy the value into the field.
	 */
	public TSSHErrorEvent getOnTunnelError()
	{
		TSSHErrorEvent result = new TSSHErrorEvent();
		FOnTunnelError.fpcDeepCopy(result);
		return result;
	}
	
	public String getExitSignal()
	{
		return FExitSignal;
	}
	
	public String getExitMessage()
	{
		return FExitMessage;
	}
	
	public TSSHReceiveEvent getOnReceive()
	{
		TSSHReceiveEvent result = new TSSHReceiveEvent();
		FOnReceive.fpcDeepCopy(result);
		return result;
	}
	
	public TNotifyEvent getOnAuthenticationSuccess()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnAuthenticationSuccess.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHAuthenticationFailedEvent getOnAuthenticationFailed()
	{
		TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
		FOnAuthenticationFailed.fpcDeepCopy(result);
		return result;
	}
	
	public TSBDNSKeyNeededEvent getOnDNSKeyNeeded()
	{
		TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
		FOnDNSKeyNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnDNSKeyNeeded);
	}
	
	public TSBDNSKeyValidateEvent getOnDNSKeyValidate()
	{
		TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
		FOnDNSKeyValidate.fpcDeepCopy(result);
		return result;
	}
	
	public int getSocketTimeout()
	{
		return FSocketTimeout;
	}
	
	public int getOutgoingSpeedLimit()
	{
		return FOutgoingSpeedLimit;
	}
	
	public int getIncomingSpeedLimit()
	{
		return FIncomingSpeedLimit;
	}
	
	public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard()
	{
		TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
		FOnAuthenticationKeyboard.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationKeyboard);
	}
	
	public String getWebTunnelAddress()
	{
		return FWebTunnelAddress;
	}
	
	public String getKbdIntInstruction()
	{
		return FKbdIntInstruction;
	}
	
	public void setOnBanner(TSSHBannerEvent value)
	{
		value.fpcDeepCopy(FOnBanner);
	}
	
	public TSSHBannerEvent getOnBanner()
	{
		TSSHBannerEvent result = new TSSHBannerEvent();
		FOnBanner.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnPrivateKeyNeeded);
	}
	
	public TSSHPrivateKeyNeededEvent getOnPrivateKeyNeeded()
	{
		TSSHPrivateKeyNeededEvent result = new TSSHPrivateKeyNeededEvent();
		FOnPrivateKeyNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public TElPortKnock getPortKnock()
	{
		return FPortKnock;
	}
	
	public String getWebTunnelPassword()
	{
		return FWebTunnelPassword;
	}
	
	public String getSocksServer()
	{
		return FSocksServer;
	}
	
	public void setSocksPort(int value)
	{
		FSocksPort = value;
	}
	
	public boolean getSocksUseIPv6()
	{
		return FSocksUseIPv6;
	}
	
	public String getSocksUserCode()
	{
		return FSocksUserCode;
	}
	
	public int getSocksAuthentication()
	{
		return FSocksAuthentication;
	}
	
	public final TSBSSHAuthOrder getSSHAuthOrder()
	{
		TSBSSHAuthOrder result = TSBSSHAuthOrder.aoDefault;
		result = getAuthOrder();
		return result;
	}
	
	public final void setSSHAuthOrder(TSBSSHAuthOrder value)
	{
		setAuthOrder(value);
	}
	
	public TElClientSocketBinding getSocketBinding()
	{
		return FSocketBinding;
	}
	
	public void setOnReceive(TSSHReceiveEvent value)
	{
		value.fpcDeepCopy(FOnReceive);
	}
	
	public int getCommandTimeout()
	{
		return FCommandTimeout;
	}
	
	public int getSocksPort()
	{
		return FSocksPort;
	}
	
	public int getSocksVersion()
	{
		return FSocksVersion;
	}
	
	public boolean getSendCommandEOF()
	{
		return FSendCommandEOF;
	}
	
	public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent value)
	{
		value.fpcDeepCopy(FOnDNSKeyValidate);
	}
	
	public boolean getUseWebTunneling()
	{
		return FUseWebTunneling;
	}
	
	public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent value)
	{
		value.fpcDeepCopy(FOnPasswordChangeRequest);
	}
	
	public TSSHCloseConnectionEvent getOnCloseConnection()
	{
		TSSHCloseConnectionEvent result = new TSSHCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnCloseConnection(TSSHCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}
	
	public void setOnTunnelError(TSSHErrorEvent value)
	{
		value.fpcDeepCopy(FOnTunnelError);
	}
	
	public TSSHPasswordChangeRequestEvent getOnPasswordChangeRequest()
	{
		TSSHPasswordChangeRequestEvent result = new TSSHPasswordChangeRequestEvent();
		FOnPasswordChangeRequest.fpcDeepCopy(result);
		return result;
	}
	
	public boolean getThrottleControl()
	{
		return FThrottleControl;
	}
	
	public TElStringList getEnvironment()
	{
		return FEnvironment;
	}
	
	public void setOnSendCommandRequest(TSSHCommandExecutionEvent value)
	{
		value.fpcDeepCopy(FOnSendCommandRequest);
	}
	
	public int getProxyResult()
	{
		return FProxyResult;
	}
	
	public TSSHKeyValidateEvent getOnKeyValidate()
	{
		TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(result);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TSSHMessageLoopEvent getMessageLoop()
	{
		TSSHMessageLoopEvent result = new TSSHMessageLoopEvent();
		FMessageLoop.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnDNSResolve(TSBDNSResolveEvent value)
	{
		value.fpcDeepCopy(FOnDNSResolve);
	}
	
	public void setMessageLoop(TSSHMessageLoopEvent value)
	{
		value.fpcDeepCopy(FMessageLoop);
	}
	
	public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt()
	{
		TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
		FOnAuthenticationAttempt.fpcDeepCopy(result);
		return result;
	}
	
	public TSSHCommandExecutionEvent getOnSendCommandRequest()
	{
		TSSHCommandExecutionEvent result = new TSSHCommandExecutionEvent();
		FOnSendCommandRequest.fpcDeepCopy(result);
		return result;
	}
	
	public boolean getRaiseExceptionOnTunnelFailure()
	{
		return FRaiseExceptionOnTunnelFailure;
	}
	
	public boolean getCheckForIncomingDataOnSend()
	{
		return FCheckForIncomingDataOnSend;
	}
	
	public void setRaiseExceptionOnCommandTimeout(boolean value)
	{
		FRaiseExceptionOnCommandTimeout = value;
	}
	
	public void setRequestTerminal(boolean value)
	{
		FRequestTerminal = value;
	}
	
	public void setOnCiphersNegotiated(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnCiphersNegotiated);
	}
	
	public TNotifyEvent getOnCiphersNegotiated()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnCiphersNegotiated.fpcDeepCopy(result);
		return result;
	}
	
	public TSBDNSResolveEvent getOnDNSResolve()
	{
		TSBDNSResolveEvent result = new TSBDNSResolveEvent();
		FOnDNSResolve.fpcDeepCopy(result);
		return result;
	}
	
	public boolean getRequestTerminal()
	{
		return FRequestTerminal;
	}
	
	public void setOnAuthenticationStart(TSSHAuthenticationStartEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationStart);
	}
	
	public void setCommandTimeout(int Value)
	{
		FCommandTimeout = Value;
	}
	
	public int getWebTunnelPort()
	{
		return FWebTunnelPort;
	}
	
	public void setOnSend(TSSHSendEvent value)
	{
		value.fpcDeepCopy(FOnSend);
	}
	
	public TSSHSendEvent getOnSend()
	{
		TSSHSendEvent result = new TSSHSendEvent();
		FOnSend.fpcDeepCopy(result);
		return result;
	}
	
	public boolean getUseInternalSocket()
	{
		return FUseInternalSocket;
	}
	
	public TSSHErrorEvent getOnError()
	{
		TSSHErrorEvent result = new TSSHErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnError(TSSHErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}
	
	public String getWebTunnelResponseBody()
	{
		return FWebTunnelResponseBody;
	}
	
	public void setThrottleControl(boolean Value)
	{
		FThrottleControl = Value;
	}
	
	public void setSendCommandEOF(boolean Value)
	{
		FSendCommandEOF = Value;
	}
	
	public void setRaiseExceptionOnTunnelFailure(boolean Value)
	{
		FRaiseExceptionOnTunnelFailure = Value;
	}
	
	public TSSHAuthenticationStartEvent getOnAuthenticationStart()
	{
		TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
		FOnAuthenticationStart.fpcDeepCopy(result);
		return result;
	}
	
	public void setWebTunnelUserId(String Value)
	{
		FWebTunnelUserId = Value;
	}
	
	public int getWebTunnelAuthentication()
	{
		return FWebTunnelAuthentication;
	}
	
	public void setCheckForIncomingDataOnSend(boolean Value)
	{
		FCheckForIncomingDataOnSend = Value;
	}
	
	public void setSocksVersion(int Value)
	{
		FSocksVersion = Value;
	}
	
	public void setOnKeyValidate(TSSHKeyValidateEvent value)
	{
		value.fpcDeepCopy(FOnKeyValidate);
	}
	
	public void setSocksPassword(String Value)
	{
		FSocksPassword = Value;
	}
	
	public void setOnKexInitReceived(TSSHKexInitReceivedEvent value)
	{
		value.fpcDeepCopy(FOnKexInitReceived);
	}
	
	public void setSocksResolveAddress(boolean Value)
	{
		FSocksResolveAddress = Value;
	}
	
	public int getExitStatus()
	{
		return FExitStatus;
	}
	
	public void setWebTunnelPort(int Value)
	{
		FWebTunnelPort = Value;
	}
	
	public boolean getRaiseExceptionOnCommandTimeout()
	{
		return FRaiseExceptionOnCommandTimeout;
	}
	
	public int getExtendedDataType()
	{
		return FExtDataType;
	}
	
	public void setWebTunnelAddress(String Value)
	{
		FWebTunnelAddress = Value;
	}
	
	public String getKbdIntName()
	{
		return FKbdIntName;
	}
	
	public String getSocksPassword()
	{
		return FSocksPassword;
	}
	
	public void setSocksUserCode(String Value)
	{
		FSocksUserCode = Value;
	}
	
	public final int tElSimpleSSHClient$AuthTypePriorities$public$getter$191(int Index)
	{
		return getAuthTypePriorities(Index);
	}
	
	public final void tElSimpleSSHClient$AuthTypePriorities$public$setter$192(int Index, int Value)
	{
		setAuthTypePriorities(Index, Value);
	}
	
	public void setWebTunnelPassword(String Value)
	{
		FWebTunnelPassword = Value;
	}
	
	public void setSocksServer(String Value)
	{
		FSocksServer = Value;
	}
	
	public void setSocksAuthentication(int Value)
	{
		FSocksAuthentication = Value;
	}
	
	public String getSubsystem()
	{
		return FSubsystem;
	}
	
	public boolean getSocksResolveAddress()
	{
		return FSocksResolveAddress;
	}
	
	public void setWebTunnelAuthentication(int Value)
	{
		FWebTunnelAuthentication = Value;
	}
	
	public void setSubsystem(String Value)
	{
		FSubsystem = Value;
	}
	
	public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationFailed);
	}
	
	public TSSHKexInitReceivedEvent getOnKexInitReceived()
	{
		TSSHKexInitReceivedEvent result = new TSSHKexInitReceivedEvent();
		FOnKexInitReceived.fpcDeepCopy(result);
		return result;
	}
	
	public String getWebTunnelUserId()
	{
		return FWebTunnelUserId;
	}
	
	public TElTerminalInfo getTerminalInfo()
	{
		return FTerminalInfo;
	}
	
	public void setOnAuthenticationSuccess(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationSuccess);
	}
	
	public final short getEncryptionAlgorithmClientToServer()
	{
		return getEncryptionAlgorithmCS();
	}
	
	public final short getEncryptionAlgorithmServerToClient()
	{
		return getEncryptionAlgorithmSC();
	}
	
	public final short getCompressionAlgorithmClientToServer()
	{
		return getCompressionAlgorithmCS();
	}
	
	public final short getCompressionAlgorithmServerToClient()
	{
		return getCompressionAlgorithmSC();
	}
	
	public final short getMacAlgorithmClientToServer()
	{
		return getMacAlgorithmCS();
	}
	
	public final short getMacAlgorithmServerToClient()
	{
		return getMacAlgorithmSC();
	}
	
	public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationAttempt);
	}
	
	public void setSocksUseIPv6(boolean Value)
	{
		FSocksUseIPv6 = Value;
	}
	
	/**
	 * Returns the live list; changes take effect at the next open.
	 */
	public TElStringList getCommands()
	{
		return FCommands;
	}
	
	/**
	 * Copied into the socket's request headers at each open; the response headers are filled from
	 * the socket after each connect attempt.
	 */
	public TElStringList getWebTunnelRequestHeaders()
	{
		return FWebTunnelRequestHeaders;
	}
	
	public TElStringList getWebTunnelResponseHeaders()
	{
		return FWebTunnelResponseHeaders;
	}
	
}
