/*
 * Runs the client side of local port forwarding: each opened tunnel gets a state object and a
 * listening thread on the forwarded host and port, and each socket that thread accepts becomes a
 * forwarded connection opened as a channel over the SSH tunnel. Listener and tunnel callbacks
 * reach this session through event objects bound by method name. User handlers run through
 * doSynchronize while FGuiCS is held, with arguments and results passed through the shared FLast*
 * fields. sessionConnected opens the auto-open tunnels, and sessionDisconnected terminates all
 * connections and then closes and frees every tunnel state.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBString;
import ObnoRix.Base.TThreadMethod;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHLocalPortForwardingSession extends TElSSHForwardingSession 
{

	/**
	 * Starts the listener for one tunnel state and polls every 10 ms until the thread reports that
	 * listening has started, an error flag is set, or the socket timeout runs out. A timeout
	 * applies only when it is above zero; on timeout the thread is stopped and the method returns
	 * without an exception. A non-fatal error becomes EElSSHForwardingError, and when listening
	 * has started and an open handler is assigned, the tunnel-open event is raised.
	 */
	protected final void startListeningThread(TElSSHLocalTunnelState state)
	{
		TElSSHLPFListeningThread thread = null;
		int st = 0;
		thread = new TElSSHLPFListeningThread(this, state.FForwardedHost, state.FForwardedPort, state.FForwardedUseIPv6);
		thread.setOnAccept(new TSBSSHLPFAcceptEvent(this, "onServerThreadAccept", 
			new Class[] {TObject.class, TElSocket.class}));
		thread.setOnListeningStarted(new TNotifyEvent(this, "onServerThreadListeningStarted", 
			new Class[] { TObject.class }));
		thread.FState = state;
		thread.setFreeOnTerminate(true);
		// stopListeningThread waits on this reference, which onServerThreadTerminate clears.
		state.FThread = thread;
		int socketTimeout = FOwner.getSocketTimeout();
		// wait until listening is started
		st = (int)SBUtils.getTickCount();
		// Reset before the thread runs, so the code openTunnel reports on failure comes only from
		// this start.
		FLastNonFatalError = 0;
		thread.resume();
		while ((!FError) && (!FNonFatalError) && (!thread.FListeningStarted))
		{
			SBThreading.sleep(10);
			if (socketTimeout > 0)
			{
				// Elapsed time is the tick difference: with st = 1000 and a timeout of 5000, the
				// loop stops once the tick count passes 6000.
				if ((int)SBUtils.getTickCount() - st > socketTimeout)
				{
					stopListeningThread(state);
					break;
				}
			}
		}
		if (FNonFatalError)
		{
			FNonFatalError = false;
			throw new EElSSHForwardingError("Listen error");
		}
		// Raised only when a handler is assigned; FLastFwdTunnel is the argument doTunnelOpenSync
		// reads, so FGuiCS keeps other writers of the shared field out until the call returns.
		if ((FOwner != null) && (((TSBSSHTunnelEvent)FOwner.FOnTunnelOpen).method.code != null))
		{
			FGuiCS.acquire();
			try
			{
				FLastFwdTunnel = state.FFwdTunnel;
				doSynchronize(new TThreadMethod(this, "doTunnelOpenSync", new Class[] { }));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	/**
	 * Asks the thread to terminate, then waits in 100 ms steps, returning only after state.FThread
	 * becomes null, as onServerThreadTerminate sets it in its finally block.
	 */
	protected final void stopListeningThread(TElSSHLocalTunnelState state)
	{
		if (state.FThread != null)
		{
			state.FThread.terminate();
			while (state.FThread != null)
				SBThreading.sleep(100);
		}
	}

	/**
	 * Acts once per active state: it clears FActive, raises the close event if a handler is
	 * assigned, and notifies the forwarding tunnel. The finally block clears FThread even if that
	 * work throws, which lets stopListeningThread return.
	 */
	final void onServerThreadTerminate(TObject Sender)
	{
		TElSSHLocalTunnelState ti = (TElSSHLocalTunnelState)((TElSSHLPFListeningThread)(Sender)).FState;
		try
		{
			if (ti.FActive)
			{
				ti.FActive = false;
				if ((FOwner != null) && (((TSBSSHTunnelEvent)FOwner.FOnTunnelClose).method.code != null))
				{
					FGuiCS.acquire();
					try
					{
						FLastFwdTunnel = ti.FFwdTunnel;
						doSynchronize(new TThreadMethod(this, "doTunnelCloseSync", new Class[] { }));
					}
					finally
					{
						FGuiCS.release();
					}
				}
				if (ti.FFwdTunnel != null)
					ti.FFwdTunnel.doTunnelClosed();
			}
		}
		finally
		{
			ti.FThread = null;
		}
	}

	/**
	 * Turns an accepted socket into a forwarded connection that takes the owner's priority,
	 * keep-alive and IPv6 settings, the tunnel's cache and buffer sizes, and the listener's bound
	 * port. The connection is registered and started; unless dynamic forwarding is on, a channel
	 * is opened at once under FCS. That open passes the client's address and port when the owner
	 * reports the real client location.
	 */
	final void onServerThreadAccept(TObject Sender, TElSocket Socket)
	{
		TElSSHForwardedConnection Conn = new TElSSHForwardedConnection(this);
		Conn.setFreeOnTerminate(true);
		Conn.setAutoAdjustPriority(FOwner.FAutoAdjustPriority);
		Conn.setKeepAlivePeriod(FOwner.getKeepAlivePeriod());
		Conn.setSocket(Socket);
		Socket.setUseIPv6(FOwner.FUseIPv6);
		TElSSHLPFListeningThread thr = (TElSSHLPFListeningThread)(Sender);
		TElSSHLocalTunnelState ti = (TElSSHLocalTunnelState)(thr.FState);
		Conn.FTunnel = ti.FFwdTunnel;
		if (ti.FFwdTunnel != null)
		{
			Conn.setMaxCacheSize(ti.FFwdTunnel.getMaxCacheSize());
			Conn.setSocketReadBufSize(ti.FFwdTunnel.getSocketReadBufSize());
			Conn.setSocketWriteBufSize(ti.FFwdTunnel.getSocketWriteBufSize());
		}
		TElLocalPortForwardSSHTunnel Tunnel = (TElLocalPortForwardSSHTunnel)(ti.FTunnel);
		Conn.FForwardedHost = ti.FForwardedHost;
		Conn.FForwardedPort = ti.FForwardedPort;
		Conn.FDestHost = ti.FDestHost;
		Conn.FDestPort = ti.FDestPort;
		Conn.FBoundPort = thr.FBoundPort;
		Conn.FForwardedUsingIPv6 = thr.FUsingIPv6;
		Conn.FUseDynamicForwarding = ti.FFwdTunnel.FUseDynamicForwarding;
		// Copies the value into the connection's own TSBBoolean rather than sharing the tunnel's
		// object.
		TSBBoolean.assign(ti.FFwdTunnel.FResolveDynamicForwardingAddresses).fpcDeepCopy(Conn.FResolveDynamicForwardingAddresses);
		Conn.FDynForwardingTunnel = Tunnel;
		addConnectionToList(Conn);
		Conn.resume();
		if (!Conn.FUseDynamicForwarding)
		{
			FCS.acquire();
			try
			{
				if (!((TElSSHLocalPortForwarding)(FOwner)).getReportRealClientLocationToServer())
					Tunnel.open(Conn);
				else
					Tunnel.open(Conn, Socket.getAddress(), Socket.getPort());
			}
			finally
			{
				FCS.release();
			}
		}
	}

	/**
	 * Hands the port the listener actually bound, and whether it uses IPv6, to the forwarding
	 * tunnel; a null state or tunnel is skipped.
	 */
	final void onServerThreadListeningStarted(TObject Sender)
	{
		TElSSHLPFListeningThread thr = (TElSSHLPFListeningThread)(Sender);
		TElSSHTunnelState ti = (TElSSHLocalTunnelState)(thr.FState);
		if ((ti != null) && (ti.FFwdTunnel != null))
		{
			ti.FFwdTunnel.doTunnelOpened(thr.FBoundPort);
			ti.FFwdTunnel.FUsingIPv6 = thr.FUsingIPv6;
		}
	}

	/**
	 * Links the opened SSH channel to the forwarded connection stored as its data, then tells the
	 * owner's intercept, if any, that the channel is open.
	 */
	final void onTunnelOpen(TObject Sender, TElSSHTunnelConnection conn) throws ClassNotFoundException
	{
		TElSSHForwardedConnection Data = (TElSSHForwardedConnection)(conn.getData());
		Data.setConnection(conn);
		if (FOwner != null && FOwner.FIntercept != null)
			FOwner.FIntercept.channelOpen((TElSSHForwardedConnection)(conn.getData()));
	}

	/**
	 * Data is cleared before connClosed, so a second close for the same channel finds null and
	 * does nothing.
	 */
	final void onTunnelClose(TObject Sender, TElSSHTunnelConnection conn)
	{
		TElSSHForwardedConnection Data = (TElSSHForwardedConnection)conn.getData();
		if (Data != null)
		{
			conn.setData(null);
			Data.connClosed();
		}
	}

	/**
	 * Reports the error for the connection and then closes it; a null data object is ignored.
	 */
	final void onTunnelError(TObject Sender, int errorCode, TObject Data)
	{
		TElSSHForwardedConnection Conn = (TElSSHForwardedConnection)(Data);
		if (Conn != null)
		{
			onConnectionError(Conn, errorCode);
			Conn.connClosed();
		}
	}

	@Override
	protected void beforeConnecting() {
		super.beforeConnecting();
	}

	/**
	 * Opens, in index order, each owner tunnel whose AutoOpen flag is set.
	 */
	@Override
	protected void sessionConnected()
	{
		int I = 0;
		for (int stop2 = FOwner.getTunnelCount() - 1, index = 0; index <= stop2; index++)
		{
			I = index;
			if (FOwner.getTunnels(I).getAutoOpen())
				openTunnel(FOwner.getTunnels(I));
		}
	}

	/**
	 * Asks every connection to terminate under FConnListCS, flushing cached data when
	 * FFlushCachedData is set. It then closes and frees each tunnel state under FStatesCS and
	 * empties the list, so no freed state stays in it.
	 */
	@Override
	protected void sessionDisconnected()
	{
		TElSSHTunnelState t = null;
		int I = 0;
		FConnListCS.acquire();
		try
		{
			for (int stop = FConnections.getCount() - 1, index = 0; index <= stop; index++)
			{
				I = index;
				((TElSSHForwardedConnection)(FConnections.getItem(I))).startTermination(FFlushCachedData);
			}
		}
		finally
		{
			FConnListCS.release();
		}
		FStatesCS.acquire();
		try
		{
			for (int stop2 = FStates.getCount() - 1, index = 0; index <= stop2; index++)
			{
				I = index;
				t = (TElSSHTunnelState)(FStates.getItem(I));
				internalCloseTunnel(t);
				// freeAndNil takes a one-element array as a by-reference slot and writes the
				// cleared value back into it.
				Object[] tRef = {t};
				SBUtils.freeAndNil(tRef);
				t = (TElSSHTunnelState)tRef[0];
			}
			FStates.clear();
		}
		finally
		{
			FStatesCS.release();
		}
	}

	/**
	 * Builds the tunnel state and binds its open, close and error events to this session. The
	 * state is added to FStates before the listener starts, so sessionDisconnected can close it
	 * even if the start fails. FActive is set only when startListeningThread returns normally;
	 * otherwise defaultExceptionHandler decides between rethrowing and reporting
	 * FLastNonFatalError as a non-fatal error.
	 */
	@Override
	protected void openTunnel(TElSSHForwardingTunnel tunnel)
	{

		TElSSHLocalTunnelState ti = null;
		ti = new TElSSHLocalTunnelState(tunnel);
		ti.FTunnel.setTunnelList(FTunnelList);
		ti.FTunnel.setOnOpen(new TTunnelEvent(this, "onTunnelOpen", 
			new Class[] {TObject.class, TElSSHTunnelConnection.class}));
		ti.FTunnel.setOnClose(new TTunnelEvent(this, "onTunnelClose", 
			new Class[] {TObject.class, TElSSHTunnelConnection.class}));
		ti.FTunnel.setOnError(new TTunnelErrorEvent(this, "onTunnelError", 
			new Class[] {TObject.class, int.class, TObject.class}));
		ti.import_(tunnel);
		FStatesCS.acquire();
		try
		{
			FStates.add_2(ti);
		}
		finally
		{
			FStatesCS.release();
		}
		try
		{
			startListeningThread(ti);
			ti.FActive = true;
		}
		catch (Exception ex)
		{
			if (SBUtils.defaultExceptionHandler(ex))
				throw ex;
			else
			{
				onClientNonFatalError(this, FLastNonFatalError);
				FNonFatalError = false;
				FLastNonFatalError = 0;
			}
		}
	}

	/**
	 * Stops the listener first so no new connections are accepted, then closes every channel of
	 * the tunnel under FCS, the lock onServerThreadAccept holds while opening channels.
	 */
	@Override
	protected void internalCloseTunnel(TElSSHTunnelState tunnel)
	{
		TElSSHLocalTunnelState ti = (TElSSHLocalTunnelState)(tunnel);
		if (ti.FThread != null)
			stopListeningThread(ti);
		FCS.acquire();
		try
		{
			for (int stop = ti.FTunnel.getConnectionCount() - 1, index = 0; index <= stop; index++)
				ti.FTunnel.getConnectionsIntPrp(index).close(false);
		}
		finally
		{
			FCS.release();
		}
	}

	@Override
	protected void socketDisconnected()
	{
	}

	@Override
	protected void finalizeSession()
	{
	}

	@Override
	protected void initialize()
	{
	}
	
	/**
	 * Chosen method and offered methods for the SOCKS auth-method handler, kept here across
	 * doSynchronize.
	 */
	int FLastAuthMethod;
	int[] FLastAuthMethods;

	/**
	 * Only when a handler is assigned, it copies the offered methods, the current choice and
	 * Allowed into shared fields, then runs the handler. The possibly changed choice and flag are
	 * copied back; for example, with methods {0, 2} and AuthMethod[0] = 2, the handler may set it
	 * to 0. Without a handler, AuthMethod and Allowed stay as passed.
	 */
	protected final void doConnectionSocksAuthMethodChoose(TElSSHForwardedConnection Connection, int[] AuthMethods, int[] AuthMethod, TSBBoolean Allowed)
	{
		int i = 0;
		int[] AuthMethodsCopy = new int[(AuthMethods != null ? AuthMethods.length : 0)];
		system.fpc_copy_shallow_array(AuthMethods, AuthMethodsCopy, -1, -1);
		if (((TSBSSHSocksAuthMethodChooseEvent)((TElSSHLocalPortForwarding)(FOwner)).FOnConnectionSocksAuthMethodChoose).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastConn = Connection;
				FLastAuthMethods = new int[(AuthMethods != null ? AuthMethods.length : 0)];
				for (int stop = FLastAuthMethods.length - 1, index = 0; index <= stop; index++)
				{
					i = index;
					FLastAuthMethods[i] = AuthMethodsCopy[i];
				}
				FLastAuthMethod = AuthMethod[0];
				Allowed.fpcDeepCopy(FLastBool);
				doSynchronize(new TThreadMethod(this, "doConnectionSocksAuthMethodChooseSync", new Class[] { }));
				AuthMethod[0] = FLastAuthMethod;
				FLastBool.fpcDeepCopy(Allowed);
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	/**
	 * Same pattern as the auth-method call: the username and a copy of the password go through
	 * FLastStr1 and FLastStr2, and only Allowed is copied back.
	 */
	protected final void doConnectionSocksAuthPassword(TElSSHForwardedConnection Connection, String Username, String Password, TSBBoolean Allowed)
	{
		if (((TSBSSHSocksAuthPasswordEvent)((TElSSHLocalPortForwarding)(FOwner)).FOnConnectionSocksAuthPassword).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastConn = Connection;
				FLastStr1 = Username;
				TSBString localPassword = TSBString.assign(Password);
				localPassword.fpcDeepCopy(FLastStr2);
				Allowed.fpcDeepCopy(FLastBool);
				doSynchronize(new TThreadMethod(this, "doConnectionSocksAuthPasswordSync", new Class[] { }));
				FLastBool.fpcDeepCopy(Allowed);
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	/**
	 * Passes the requested host and port through FLastStr1 and FLastInt, and copies the handler's
	 * Allowed decision back.
	 */
	protected final void doConnectionSocksConnect(TElSSHForwardedConnection Connection, String Host, int Port, TSBBoolean Allowed)
	{
		if (((TSBSSHSocksConnectEvent)((TElSSHLocalPortForwarding)(FOwner)).FOnConnectionSocksConnect).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastConn = Connection;
				FLastStr1 = Host;
				FLastInt = Port;
				Allowed.fpcDeepCopy(FLastBool);
				doSynchronize(new TThreadMethod(this, "doConnectionSocksConnectSync", new Class[] { }));
				FLastBool.fpcDeepCopy(Allowed);
			}
			finally
			{
				FGuiCS.release();
			}
		}
	}

	/**
	 * Wraps FLastAuthMethod in a one-element array so the handler can replace it, then stores the
	 * result back for the calling thread.
	 */
	protected final void doConnectionSocksAuthMethodChooseSync()
	{
		int[] authMethodRef = new int[] {FLastAuthMethod};
		((TSBSSHSocksAuthMethodChooseEvent)(((TElSSHLocalPortForwarding)(FOwner)).FOnConnectionSocksAuthMethodChoose)).invoke(FOwner, FLastConn, 
			FLastAuthMethods, authMethodRef, FLastBool);
		FLastAuthMethod = authMethodRef[0];
	}

	protected final void doConnectionSocksAuthPasswordSync()
	{
		((TSBSSHSocksAuthPasswordEvent)(((TElSSHLocalPortForwarding)(FOwner)).FOnConnectionSocksAuthPassword)).invoke(FOwner, FLastConn, FLastStr1, 
			TSBString.assign(FLastStr2), FLastBool);
	}

	protected final void doConnectionSocksConnectSync()
	{
		((TSBSSHSocksConnectEvent)(((TElSSHLocalPortForwarding)(FOwner)).FOnConnectionSocksConnect)).invoke(FOwner, FLastConn, FLastStr1, FLastInt, 
			FLastBool);
	}

	public TElSSHLocalPortForwardingSession()
	{
		super();
	}

	public TElSSHLocalPortForwardingSession(TElSSHCustomForwarding Owner) throws ClassNotFoundException
	{
		super(Owner);
	}

	public TElSSHLocalPortForwardingSession(boolean Owner)
	{
		super(Owner);
	}

	/**
	 * Finds create__fpcvirtualclassmethod__ on ClassType by name and calls it, so the class passed
	 * in decides which instance is built.
	 */
	public static TElSSHLocalPortForwardingSession create(Class<? extends TElSSHForwardingSession> ClassType, boolean Owner)
	{
		VirtualClassMethodHolder method = new VirtualClassMethodHolder(ClassType, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class});
		return (TElSSHLocalPortForwardingSession)(method.invoke(Owner));
	}

	public static TElSSHLocalPortForwardingSession create__fpcvirtualclassmethod__(Class<? extends TElSSHForwardingSession> ClassType, boolean Owner)
	{
		return new TElSSHLocalPortForwardingSession(Owner);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed wrapper around a method bound by name, which casts its result to this session type.
	 */
	private static final class VirtualClassMethodHolder extends FpcBaseProcVarType
	{
		public VirtualClassMethodHolder()
		{
			super();
		}

		public VirtualClassMethodHolder(TMethod method)
		{
			super(method);
		}

		public VirtualClassMethodHolder(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public final TElSSHLocalPortForwardingSession invoke(boolean Owner)
		{
			return (TElSSHLocalPortForwardingSession)(invokeObjectFunc(new Object[]{Owner}));
		}
	}
}
