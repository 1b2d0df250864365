/*
 * Runs the client side of remote port forwarding. When the session connects it opens each owner
 * tunnel whose AutoOpen flag is set, giving it a TElSSHRemoteTunnelState whose inner SSH tunnel
 * reports open, close, error and setup results back to the methods of this class. Each channel
 * opened on a tunnel becomes a TElSSHForwardedConnection to the tunnel's destination, linked to
 * the SSH connection through its Data slot. On disconnect every listed connection is told to
 * terminate and every state is closed, freed and dropped. FStatesCS guards FStates, FConnListCS
 * the connection list, FCS tunnel open and close, and FGuiCS the FLastFwdTunnel hand-off to
 * synchronized event calls.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TThreadMethod;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElSSHRemotePortForwardingSession extends TElSSHForwardingSession 
{
    static {
        fpc_init_typed_consts_helper();
    }

    protected void initialize()
    {
    }

    protected void sessionConnected()
    {
        int I = 0;
        // open all the auto-open remote tunnels
        int stop = FOwner.getTunnelCount() - 1;
        // With no tunnels stop is -1 and the loop is skipped; each qualifying tunnel gets its own
        // state through openTunnel.
        if (stop >= 0) 
        	for ( I = 0; I <= stop; I++)
	                if (FOwner.getTunnels(I).getAutoOpen())
        	                this.openTunnel(FOwner.getTunnels(I));
    }

    protected void socketDisconnected()
    {
    }

    protected void beforeConnecting()
    {
    }

    protected void sessionDisconnected()
    {
        int I = 0;
        TElSSHTunnelState State = null;
        // Connections are told to terminate first, under the connection-list lock, and each
        // receives the session's FFlushCachedData flag.
        FConnListCS.acquire();
        try
        {
        	int stop = FConnections.getCount() - 1;
        	if (stop >= 0) 
        		for ( I = 0; I <= stop; I++)
        			((TElSSHForwardedConnection)(FConnections.getItem(I))).startTermination(FFlushCachedData);   
        }
        finally
        {
        	FConnListCS.release();
        }
        
        // close all open tunnels
        FStatesCS.acquire();
        try
        {
            int stop = FStates.getCount() - 1;
            if (stop >= 0) 
	            for ( I = 0; I <= stop; I++)
	            {
	                         State = (TElSSHTunnelState)FStates.getItem(I);
	                         internalCloseTunnel(State);
	                         // freeAndNil takes a one-element array so that it can replace the
	                         // reference, and State is read back from it afterwards.
	                         Object[] os = {State};
	                         SBUtils.freeAndNil(os);
	                         State = (TElSSHTunnelState)os[0];
	            }
            // Clearing after the loop drops the freed entries, so a later findStateByTunnel over
            // FStates finds nothing.
            FStates.clear();
        }
        finally
        {
            FStatesCS.release();
        }
    }

    /**
     * Reached through the OnOpen callback that openTunnel sets, with the inner tunnel as Sender;
     * it builds the local end of a channel and starts it.
     */
    final void onTunnelOpen(TObject Sender, TElSSHTunnelConnection Conn) throws ClassNotFoundException
    {
						TElSSHForwardedConnection Fwd_conn;
                        TElRemotePortForwardSSHTunnel Tunnel = (TElRemotePortForwardSSHTunnel)Sender;
                        Fwd_conn = new TElSSHForwardedConnection(this);
                        Fwd_conn.FTunnel = findStateByTunnel(Tunnel).FFwdTunnel;
                        // Cache and socket buffer sizes are copied only when the state has a
                        // user-level tunnel; otherwise the connection keeps its own values.
                        if (Fwd_conn.FTunnel != null)
                        {
                           Fwd_conn.setMaxCacheSize(Fwd_conn.FTunnel.getMaxCacheSize());
                           Fwd_conn.setSocketReadBufSize(Fwd_conn.FTunnel.getSocketReadBufSize());
                           Fwd_conn.setSocketWriteBufSize(Fwd_conn.FTunnel.getSocketWriteBufSize());
                        }
                    
                        // The connection is freed when its thread terminates, so nothing here
                        // keeps ownership of it.
                        Fwd_conn.setFreeOnTerminate(true);
                        Fwd_conn.setAutoAdjustPriority(FOwner.getAutoAdjustPriority());
                        Fwd_conn.setKeepAlivePeriod(FOwner.getKeepAlivePeriod());
                        // The connection opens its own socket to the tunnel's ToHost and ToPort,
                        // while the bound, forwarded and destination fields only record the
                        // tunnel's endpoints.
                        Fwd_conn.setEstablishSocketConnection(true);
                        Fwd_conn.setHost(Tunnel.getToHost());
                        Fwd_conn.setPort(Tunnel.getToPort());
                        Fwd_conn.FBoundPort = Tunnel.getBoundPort();
                        Fwd_conn.FForwardedHost = Tunnel.getHost();
                        Fwd_conn.FForwardedPort = Tunnel.getPort();
                        Fwd_conn.FDestHost = Tunnel.getToHost();
                        Fwd_conn.FDestPort = Tunnel.getToPort();
                        Fwd_conn.setUseOwnerProxySettings(((TElSSHRemotePortForwarding)(FOwner)).getUseProxySettingsForForwardedConnections());
                        // The link goes both ways, so that onTunnelClose can get this connection
                        // back from Conn.getData().
                        Fwd_conn.setConnection(Conn);
                        Conn.setData(Fwd_conn);
                        // The connection is listed and the intercept is told before resume, so it
                        // is tracked before its thread runs.
                        addConnectionToList(Fwd_conn);
                        if ((FOwner != null) && (FOwner.FIntercept != null))
                           FOwner.FIntercept.channelOpen(Fwd_conn);
                        
                        Fwd_conn.resume();

                    }

    final void onTunnelClose(TObject Sender, TElSSHTunnelConnection Conn)
    {
						                       // Data is cleared before connClosed, so a repeated
						                       // close for the same channel finds null and does
						                       // nothing.
						                       TElSSHForwardedConnection Fwd_conn = (TElSSHForwardedConnection)Conn.getData();
						                       if (Fwd_conn != null) 
						                       {
						                          Conn.setData(null);
						                          Fwd_conn.connClosed();
						                       }
						                   
   }

    final void onTunnelError(TObject Sender, int ErrorCode, TObject Data)
    {
						                       // Here the forwarded connection arrives as the Data
						                       // argument, not through a connection object; a null
						                       // Data is ignored.
						                       TElSSHForwardedConnection Fwd_conn = (TElSSHForwardedConnection)Data;
						                       if (Fwd_conn != null) 
						                           Fwd_conn.connClosed();
						                   
    }

    final void onTunnelSetupSucceeded(TObject Sender)
    {
						                       TElSSHTunnelState State = null;
						                       TElRemotePortForwardSSHTunnel Tunnel = (TElRemotePortForwardSSHTunnel)Sender ;
						                       // Marking the state active lets internalCloseTunnel
						                       // send the SSH-level close later, and the user
						                       // tunnel is given the port the tunnel reports as
						                       // bound.
						                       State = findStateByTunnel(Tunnel);
						                       if (State != null) 
						                       {
						                           State.FActive = true;
						                           if (State.FFwdTunnel != null) 
						                               State.FFwdTunnel.doTunnelOpened(Tunnel.getBoundPort());

						                           // The OnTunnelOpen handler runs only when assigned;
						                           // FLastFwdTunnel carries the tunnel to
						                           // doTunnelOpenSync, and holding FGuiCS stops another
						                           // notification from overwriting it before that call
						                           // reads it.
						                           if ((FOwner != null) && (((TSBSSHTunnelEvent)(FOwner.FOnTunnelOpen)).method.code != null))
						                           {
						                              FGuiCS.acquire();
						                              try
						                              {
						                                 FLastFwdTunnel = State.FFwdTunnel;
						                                 doSynchronize(new TThreadMethod(this,"doTunnelOpenSync", new Class[0]));
						                              }
						                              finally
						                              {
						                                 FGuiCS.release();
						                              }
						                           }
						                       }
						                   
    }

    final void onTunnelSetupFailed(TObject Sender)
    {
						                       TElSSHTunnelState State = null;
						                       TElRemotePortForwardSSHTunnel Tunnel = (TElRemotePortForwardSSHTunnel)Sender;
						                       State = findStateByTunnel(Tunnel);
						                       if (State != null)
						                       {
						                           // The state stays inactive, so closing it later
						                           // skips the SSH-level close; the failure is reported
						                           // as non-fatal error 502 and FNonFatalError is reset
						                           // afterwards.
						                           State.FActive = false;
						                           onClientNonFatalError(this , 502);
						                           FNonFatalError = false;
						                       }
						                   
    }

    /**
     * Linear search under FStatesCS that compares inner SSH tunnels by reference and returns null
     * when none matches. Every entry is cast to TElSSHRemoteTunnelState, so FStates must hold only
     * that type.
     */
    final TElSSHTunnelState findStateByTunnel(TElRemotePortForwardSSHTunnel Tunnel)
    {
        TElSSHTunnelState result = null;
        FStatesCS.acquire();
        try {
	        int stop = FStates.getCount() - 1;
 	            if (stop >= 0) for (int I = 0; I <= stop; I++)
	                if (((TElSSHRemoteTunnelState)(FStates.getItem(I))).FTunnel == Tunnel) 
	                {
                		result = ((TElSSHRemoteTunnelState)(FStates.getItem(I)));
                		break;
	                }
		}
        finally
        {
			FStatesCS.release();
        }
		return result;
	}
    
    protected void openTunnel(TElSSHForwardingTunnel Tunnel)
    {
        TElSSHTunnelState NewState = new TElSSHRemoteTunnelState(Tunnel);
        TElSSHRemoteTunnelState State = (TElSSHRemoteTunnelState)NewState;
        // Callbacks are bound by method name to this session, and the state is set up fully before
        // it is added to FStates, so a setup callback fired by open can find it.
        State.FTunnel.setTunnelList(FTunnelList);
        State.FTunnel.setOnOpen(new TTunnelEvent(this, "onTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
        State.FTunnel.setOnClose(new TTunnelEvent(this, "onTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
        State.FTunnel.setOnError(new TTunnelErrorEvent(this, "onTunnelError", new Class[]{TObject.class, int.class, TObject.class}));
        State.FTunnel.setOnSetupSucceeded(new TNotifyEvent(this, "onTunnelSetupSucceeded", new Class[]{TObject.class}));
        State.FTunnel.setOnSetupFailed(new TNotifyEvent(this, "onTunnelSetupFailed", new Class[]{TObject.class}));
        State.import_(Tunnel);
        FStatesCS.acquire();
        try
        {
            FStates.add_2(State);
        }
        finally
        {
            FStatesCS.release();
        }

        FCS.acquire();
        try
        {
            // The tunnel is opened under FCS, the same lock internalCloseTunnel holds while
            // closing.
            State.FTunnel.open(null);
        }
        finally
        {
            FCS.release();
        }

    }
    
    /**
     * Closes the inner SSH tunnel and its channels, then reports the close to the OnTunnelClose
     * handler and to the user tunnel, in that order.
     */
    protected void internalCloseTunnel(TElSSHTunnelState TunnelState)
    {
        TElSSHRemoteTunnelState State = (TElSSHRemoteTunnelState)TunnelState;
        
        FCS.acquire();
        try
        {
            // The SSH-level close is sent only for a tunnel whose setup succeeded while the owner
            // is still active; its channel connections are closed in any case.
            if (State.FActive && (FOwner != null) && FOwner.getActive()) 
               State.FTunnel.close();
            
            int stop = State.FTunnel.getConnectionCount() - 1;
            if (stop >= 0) for (int I = 0; I <= stop; I++)
                State.FTunnel.getConnectionsIntPrp(I).close(false);
            
        }
        finally
        {
            FCS.release();
        }

        // Same synchronized hand-off as for an open: FLastFwdTunnel is set under FGuiCS and read
        // by doTunnelCloseSync.
        if ((FOwner != null) && (((TSBSSHTunnelEvent)(FOwner.FOnTunnelClose)).method.code != null))
        {
           FGuiCS.acquire();
           try
           {
              FLastFwdTunnel = TunnelState.FFwdTunnel;
              doSynchronize(new TThreadMethod(this,"doTunnelCloseSync", new Class[0]));
           }
           finally
           {
              FGuiCS.release();
           }
        }

        // The user tunnel hears of the close only after the event handler has run.
        if (TunnelState.FFwdTunnel != null)
           TunnelState.FFwdTunnel.doTunnelClosed();
    }

    protected void finalizeSession()
    {
    }


    public TElSSHRemotePortForwardingSession()
    {
    	super();
    }

    public TElSSHRemotePortForwardingSession(boolean CreateSuspended)
    {
    	super(CreateSuspended);
    }

    public TElSSHRemotePortForwardingSession(TElSSHCustomForwarding Forwarder) throws ClassNotFoundException
    {
    	super(Forwarder);
    }


    /**
     * Typed wrapper around a static method found by name on a class reference, used so that create
     * can dispatch on the class passed in.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar() {
        }

        public VirtualClassMethodProcVar(TMethod method) {
            super(method);
        }

        public VirtualClassMethodProcVar(Object methodAddress, String methodName, Class[] params) {
            super(methodAddress, methodName, params);
        }

        final public TElSSHRemotePortForwardingSession invoke(boolean CreateSuspended) {
            return (TElSSHRemotePortForwardingSession)invokeObjectFunc(new Object[]{CreateSuspended});
        }
    }
    /**
     * Looks up create__fpcvirtualclassmethod__ on the class given as self, copies the wrapper into
     * mp and calls it with CreateSuspended, so a subclass that declares its own such method yields
     * its own type.
     */
    public static TElSSHRemotePortForwardingSession create (Class<? extends TElSSHForwardingSession> self,boolean CreateSuspended) {
        VirtualClassMethodProcVar mp = new VirtualClassMethodProcVar();
        ((new VirtualClassMethodProcVar(self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}))).fpcDeepCopy(mp);
        return mp.invoke(CreateSuspended);
    }

    public static TElSSHRemotePortForwardingSession create__fpcvirtualclassmethod__(Class<? extends TElSSHForwardingSession> self,boolean CreateSuspended) {
        return new TElSSHRemotePortForwardingSession(CreateSuspended);
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
