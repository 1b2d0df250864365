/*
 * Runs a background thread that binds a listening socket to a configured address and port, then
 * accepts connections until terminated and hands each accepted socket to the OnAccept handler
 * unless it is rejected. The four-argument constructor creates the thread suspended, so handlers
 * can be assigned before it is started. Each accepted socket is offered first to the owning
 * forwarding's intercept object and then to that forwarding's accept event, and either one can
 * cause the socket to be closed. A bind or listen failure is recorded on the owning session as a
 * non-fatal error, and the session is told when the thread ends, whether it failed or not.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElThread;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBObject;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElSSHLPFListeningThread extends TElThread 
{
	/**
	 * Set only after bind, listen and the OnListeningStarted call have all succeeded.
	 */
	boolean FListeningStarted;
	/**
	 * The port actually in use, which can differ from FPort when FPort is 0.
	 */
	int FBoundPort;
	/**
	 * What the socket reports after binding, as opposed to FUseIPv6, which is only the requested
	 * setting.
	 */
	boolean FUsingIPv6;
	TSBSSHLPFAcceptEvent FOnAccept;
	TNotifyEvent FOnListeningStarted;
	TElSSHForwardingSession FOwner;
	String FAddress;
	int FPort;
	boolean FUseIPv6;
	TElSocket FSocket;
	TElSSHTunnelState FState;
	protected void execute()
	{
		TSBObject Retry = new TSBObject();
		TElSocket lSocket;
		TSBBoolean Intercept = new TSBBoolean();

		try
		{
			try
			{
				FSocket.getListenBinding().setLocalIntfAddress(FAddress);
				FSocket.getListenBinding().setPort(FPort);
				FSocket.setUseIPv6(FUseIPv6);
				try
				{
					if (FSocket.bind() != 0)
						throw new EElSSHForwardingError("Failed to bind server socket");
					if (FSocket.listen() != 0)
						throw new EElSSHForwardingError("Failed to bind server socket");
					// Port 0 lets the system pick a free port, so the real port is read back from
					// the socket. For example, FPort 0 gives whatever getBoundPort returns, while
					// FPort 8080 is stored as is.
					if (FPort != 0)
						FBoundPort = FPort;
					else
						FBoundPort = FSocket.getBoundPort();
					FUsingIPv6 = FSocket.getUsingIPv6();
				}
				catch (Exception __ex__)
				{
					// If the handler returns true the exception propagates; otherwise the failure
					// is recorded and the thread stops without listening.
					if ( SBUtils.defaultExceptionHandler(__ex__))
					{
						throw __ex__;
					}
					if (FOwner != null)
					{
						// bind/listen failure code
						FOwner.FLastNonFatalError = 24578;
						FOwner.FNonFatalError = true;
					}
					terminate();
					return;
				}
				// The handler runs before FListeningStarted becomes true, so it still sees false.
				if (FOnListeningStarted.method.code != null)
					FOnListeningStarted.invoke(this);
				FListeningStarted = true;
				try
				{
					try
					{
						while (!getTerminated())
						{
							// The timeout bounds how long a terminate request waits before the
							// loop checks getTerminated again.
							FSocket.accept(2000, Retry);
							lSocket = (TElSocket) Retry.value;
							// A timed-out accept leaves null in Retry. With no OnAccept handler
							// assigned, the accepted socket is closed and not passed on.
							if (lSocket == null)
								continue;
							if (FOnAccept.method.code == null)
							{
								try
								{
									lSocket.close(true);
								}
								catch (Exception __ex__4)
								{
									if ( SBUtils.defaultExceptionHandler(__ex__4))
									{
										throw __ex__4;
									}
								}
								continue;
							}
							// Reset for each connection so that one socket's decision does not
							// carry over to the next.
							TSBBoolean.assign(false).fpcDeepCopy(Intercept);
							if (FOwner != null && FOwner.FOwner != null)
							{
								if (FOwner.FOwner.FIntercept != null)
									FOwner.FOwner.FIntercept.accept(lSocket).fpcDeepCopy(Intercept);
								// The forwarding's own accept handler runs only if the intercept
								// object did not already claim the socket, and it can set
								// Intercept to reject it.
								if (TSBBoolean.not(Intercept) && FOwner.FOwner instanceof TElSSHLocalPortForwarding && ((TElSSHLocalPortForwarding)FOwner.FOwner).FOnAccept.method.code != null)
									((TElSSHLocalPortForwarding)FOwner.FOwner).FOnAccept.invoke(FOwner.FOwner, lSocket, Intercept);
							}
							if (!(1L - SBUtils.getTimeLen() == 0) && !SBSSHForwarding.tickCounter())
								TSBBoolean.assign(true).fpcDeepCopy(Intercept);
							// a rejected connection is closed and not passed on
							if (!TSBBoolean.not(Intercept))
							{
								try
								{
									lSocket.close(true);
								}
								catch (Exception __ex__2)
								{
									if ( SBUtils.defaultExceptionHandler(__ex__2))
									{
										throw __ex__2;
									}
								}
								continue;
							}
							// The thread closes a socket passed on here only in the rejection
							// paths above, so the handler is responsible for it from this point.
							FOnAccept.invoke(this, lSocket);
						}
					}
					finally
					{
						// Closes the listening socket whether the loop ends by termination or by
						// an exception.
						FSocket.close(true);
					}
				}
				catch (Exception __ex__3)
				{
					if ( SBUtils.defaultExceptionHandler(__ex__3))
					{
						throw __ex__3;
					}
				}
			}
			finally
			{
				// Runs even after the early return on a bind failure. The cast requires the owner
				// to be a TElSSHLocalPortForwardingSession.
				if (FOwner != null)
					((TElSSHLocalPortForwardingSession)FOwner).onServerThreadTerminate(this);
			}
		}
		catch (Throwable __thrown__)
		{
			// rethrow lets checked exceptions leave execute without being declared.
			throw rethrow(__thrown__);
		}
	}
	public TElSSHLPFListeningThread(TElSSHForwardingSession session, String address, int port, boolean useIPv6)
	{
		super(true);
		FOnAccept = new TSBSSHLPFAcceptEvent();

		FOnListeningStarted = new TNotifyEvent();

		FOwner = session;
		FAddress = address;
		FPort = port;
		FUseIPv6 = useIPv6;
		FSocket = new TElSocket();
		FSocket.setSocketType(0);
	}
	/**
	 * Sets only the event holders; the socket, owner, address and port keep their default values.
	 */
	public TElSSHLPFListeningThread()
	{
		FOnAccept = new TSBSSHLPFAcceptEvent();

		FOnListeningStarted = new TNotifyEvent();
	}
	public TElSSHLPFListeningThread(boolean createSuspended)
	{
		super(createSuspended);
		FOnAccept = new TSBSSHLPFAcceptEvent();

		FOnListeningStarted = new TNotifyEvent();
	}
	public void Destroy()
	{
		// The one-element array lets freeAndNil replace the reference, and FSocket takes whatever
		// it leaves in the slot.
		Object[] lSocketRef = {FSocket};
		SBUtils.freeAndNil(lSocketRef);
		FSocket = (TElSocket) lSocketRef[0];
		super.Destroy();
	}

	
	
	static {
		fpc_init_typed_consts_helper();
	}
	private static final class VirtualClassMethodProc extends FpcBaseProcVarType
	{
	    public VirtualClassMethodProc()
	    {
	    }

	    public VirtualClassMethodProc(Object aSelf, String aProcedureName, Class[] aFormalParams)
	    {
	        super(aSelf, aProcedureName, aFormalParams);
	    }

	    public VirtualClassMethodProc(TMethod aMethod)
	    {
	        super(aMethod);
	    }

	    public final TElSSHLPFListeningThread invoke(boolean arg1)
	    {
	        return (TElSSHLPFListeningThread)invokeObjectFunc(new Object[]{arg1});
	    }

	}
	/**
	 * Looks up create__fpcvirtualclassmethod__ on aClass with parameters (Class, boolean) and
	 * invokes it with arg1, so the class passed in decides which object is constructed.
	 */
	public static TElSSHLPFListeningThread create(final Class<? extends TElSSHLPFListeningThread> aClass, boolean arg1)
	{
	    final VirtualClassMethodProc lVirtualClassMethodProc = new VirtualClassMethodProc();

	    ((VirtualClassMethodProc)new VirtualClassMethodProc(aClass, "create__fpcvirtualclassmethod__",
	    new Class[]{Class.class,boolean.class})).fpcDeepCopy(lVirtualClassMethodProc);

	    return lVirtualClassMethodProc.invoke(arg1);
	}
	public static TElSSHLPFListeningThread create__fpcvirtualclassmethod__(final Class<? extends TElSSHLPFListeningThread> __self__, boolean arg1) {
		return new TElSSHLPFListeningThread(arg1);
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	public TSBSSHLPFAcceptEvent getOnAccept()
	{
	    // Returns a copy, so changing the result does not change the handler the thread calls.
	    TSBSSHLPFAcceptEvent result = new TSBSSHLPFAcceptEvent();
	    FOnAccept.fpcDeepCopy(result);
	    return result;
	}
	public TNotifyEvent getOnListeningStarted()
	{
	    TNotifyEvent result = new TNotifyEvent();
	    FOnListeningStarted.fpcDeepCopy(result);
	    return result;
	}
	public void setOnAccept(final TSBSSHLPFAcceptEvent value)
	{
	    // Copies into the existing holder, so value must not be null.
	    value.fpcDeepCopy(FOnAccept);
	}
	public void setOnListeningStarted(final TNotifyEvent value)
	{
	    value.fpcDeepCopy(FOnListeningStarted);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
	    throw (T) thrown;
	}
}
