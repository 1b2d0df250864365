/*
 * Runs one SSH client session on its own thread on behalf of a TElSSHCustomForwarding owner, and
 * takes its settings and event handlers from that owner. The constructor builds the client, socket
 * and tunnel list, binds their callbacks to handler methods here and copies algorithm and
 * authentication settings from the owner. execute connects the socket and waits for the handshake
 * to finish. It then runs a loop that feeds received data to the client, sends keep-alives and
 * queued messages, and ends on error, termination or inactivity. Handlers for client and DNS
 * callbacks put their arguments in the FLast* fields while holding FGuiCS, then call a do* method
 * that raises the owner's matching event and copies any results back. FCS serializes calls into
 * the client, FStatesCS guards tunnel states and FConnListCS guards the connection list.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCriticalSection;
import ObnoRix.Base.TElDNSPublicKeyRecord;
import ObnoRix.Base.TElDNSResourceRecordSet;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TElThread;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBObject;
import ObnoRix.Base.TSBString;
import ObnoRix.Base.TThreadMethod;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TElSSHTunnelList;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TSSHAuthenticationAttemptEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationStartEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHCloseConnectionEvent;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKexInitReceivedEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;
import ObnoRix.SSHCommon.TSSHReceiveEvent;
import ObnoRix.SSHCommon.TSSHSendEvent;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

import java.io.IOException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSSHForwardingSession extends TElThread
{
	/**
	 * Authentication type constants whose priorities setupSSHClient copies from the owner;
	 * priorities are set in the order of this array.
	 */
	static int[] setupSSHClient$$854$AuthTypeConsts;

	static
	{
		// authentication types whose priorities are copied from the owner
		setupSSHClient$$854$AuthTypeConsts = new int[]{SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD, SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY, SBSSHConstants.SSH_AUTH_TYPE_PASSWORD, SBSSHConstants.SSH_AUTH_TYPE_HOSTBASED};
		// The helper called here is declared at the end of this class with an empty body.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Only read and written through getDestHost and setDestHost in this class.
	 */
	protected String FDestHost;

	protected int FDestPort;

	protected int FForwardedPort;

	/**
	 * Held by value: getOnReceive returns a copy and setOnReceive copies into it, so callers never
	 * share this instance.
	 */
	TSSHReceiveEvent FOnReceive = new TSSHReceiveEvent();

	TSSHSendEvent FOnSend = new TSSHSendEvent();

	protected String FPassword;

	protected String FUsername;

	/**
	 * The three connection event fields follow the same copy-in, copy-out rule through their
	 * getters and setters.
	 */
	protected TSBSSHConnectionEvent FOnConnectionOpen = new TSBSSHConnectionEvent();

	protected TSBSSHConnectionEvent FOnConnectionChange = new TSBSSHConnectionEvent();

	protected TSBSSHConnectionEvent FOnConnectionRemove = new TSBSSHConnectionEvent();

	/**
	 * Shared by FClient and FShellTunnel; the constructor and openShellChannel attach it to them.
	 */
	protected TElSSHTunnelList FTunnelList;

	/**
	 * SSH protocol engine; its onSend and onReceive callbacks route all its traffic through
	 * FSocket.
	 */
	protected TElSSHClient FClient;

	protected TElSocket FSocket;

	/**
	 * Tick count of the last successful send or receive; the keep-alive and inactivity checks in
	 * execute measure from it with SBUtils.tickDiff.
	 */
	protected int FLastActivityTick;

	/**
	 * Held around every doSynchronize call from a handler, so only one owner event runs at a time
	 * and the FLast* slots are not overwritten during a call.
	 */
	protected TElCriticalSection FGuiCS;

	/**
	 * Guards calls into FClient from the pump loop and renegotiateCiphers, as well as the
	 * scheduled message list.
	 */
	protected TElCriticalSection FCS;

	/**
	 * Set by callbacks on socket failure, client close or reported error; both the handshake loop
	 * and the pump loop in execute stop when it is true.
	 */
	protected boolean FError;

	/**
	 * Set by onClientNonFatalError instead of FError, so reporting such an error does not end the
	 * session.
	 */
	protected boolean FNonFatalError;

	protected int FChannelCount;

	protected int FLastNonFatalError;

	/**
	 * Guards FConnections and keeps connection open and close notifications from overlapping.
	 */
	protected TElCriticalSection FConnListCS;
	
	/**
	 * Source of all settings and event handlers; most handlers read its fields without a null
	 * check, so it must be set before any client or socket callback fires.
	 */
	protected TElSSHCustomForwarding FOwner;
	
	/**
	 * Forwarded connections added by addConnectionToList and removed by removeConnectionFromList;
	 * Destroy waits until it is empty.
	 */
	ArrayList FConnections;
	
	/**
	 * TElSSHTunnelState entries, searched by closeTunnel and activeTunnelsExist while holding
	 * FStatesCS.
	 */
	ArrayList FStates;
	
	TElCriticalSection FStatesCS;
	
	protected String FKbdIntName;
	
	protected String FKbdIntInstruction;
	
	protected boolean FFlushCachedData;
	
	/**
	 * FCloseCalled and FCloseWait together choose the argument for the final socket close in
	 * execute.
	 */
	protected boolean FCloseCalled;
	
	protected boolean FCloseWait;
	
	/**
	 * Optional shell channel, opened only when the owner's FEstablishShellChannel is set.
	 */
	TElShellSSHTunnel FShellTunnel;
	
	/**
	 * Messages queued by scheduleSpecialMessage and drained by the pump loop while holding FCS.
	 */
	ArrayList FScheduledSpecialMessages;
	
	/**
	 * This field and the other FLast* fields below carry arguments and results between a handler
	 * and its do* method; they hold meaningful values only while FGuiCS is held.
	 */
	TSBBoolean FLastBool = new TSBBoolean();
	
	TElSSHKey FLastKey;
	
	TElSSHForwardedConnection FLastConn;
	
	TElSSHForwardingTunnel FLastFwdTunnel;
	
	String FLastStr1;
	
	TSBString FLastStr2 = new TSBString();
	
	int FLastInt;
	
	TElStringList FLastStrList1;
	
	TElStringList FLastStrList2;
	
	boolean[] FLastBits;
	
	TObject FLastObj;
	
	int FLastInt2;
	
	byte[] FLastBuf1;

	byte[] FLastBuf2;

	/**
	 * Leaves every field without a declared initializer unset; no client, socket or locks exist
	 * after this constructor.
	 */
	public TElSSHForwardingSession()
	{
	}

	/**
	 * Each callback is given as a method name plus its parameter types, so these lists must stay
	 * in step with the handler signatures below.
	 */
	public TElSSHForwardingSession(TElSSHCustomForwarding forwarding) throws ClassNotFoundException
	{
		// Passes true to the thread base, which creates the thread suspended, so execute cannot
		// start before the fields below are set.
		super(true);
		FTunnelList = new TElSSHTunnelList();
		FClient = new TElSSHClient();
		FClient.setTunnelList(FTunnelList);
		FClient.setOnKeyValidate(new TSSHKeyValidateEvent(this, "onClientKeyValidate",
			new Class[]{TObject.class, TElSSHKey.class, TSBBoolean.class}));
		FClient.setOnAuthenticationSuccess(new TNotifyEvent(this, "onClientAuthSuccess",
			new Class[]{TObject.class}));
		FClient.setOnAuthenticationKeyboard(new TSSHAuthenticationKeyboardEvent(this, "onClientAuthKeyboard",
			new Class[]{TObject.class, TElStringList.class, boolean[].class, TElStringList.class}));
		FClient.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this, "onClientAuthFailed",
			new Class[]{TObject.class, int.class}));
		FClient.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this, "onClientAuthStart",
			new Class[]{TObject.class, int.class}));
		FClient.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this, "onClientAuthAttempt",
			new Class[]{TObject.class, int.class, TObject.class}));
		FClient.setOnBanner(new TSSHBannerEvent(this, "onClientBanner",
			new Class[]{TObject.class, byte[].class, byte[].class}));
		FClient.setOnSend(new TSSHSendEvent(this, "onClientSend",
			new Class[]{TObject.class, byte[].class}));
		FClient.setOnReceive(new TSSHReceiveEvent(this, "onClientReceive",
			new Class[]{TObject.class, byte[].class, int.class, TSBInteger.class}));
		FClient.setOnCloseConnection(new TSSHCloseConnectionEvent(this, "onClientClose",
			new Class[]{TObject.class}));
		FClient.setOnError(new TSSHErrorEvent(this, "onClientError",
			new Class[]{TObject.class, int.class}));
		FClient.setOnDebugData(new TSSHDataEvent(this, "onClientDebugData",
			new Class[]{TObject.class, byte[].class}));
		FClient.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this, "onClientPrivateKeyNeeded",
			new Class[]{TObject.class, TElSSHKey.class, TSBBoolean.class}));
		FClient.setOnCiphersNegotiated(new TNotifyEvent(this, "onClientCiphersNegotiated",
			new Class[]{TObject.class}));
		FClient.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this, "onClientPasswordChangeRequest",
			new Class[]{TObject.class, String.class, TSBString.class, TSBBoolean.class}));
		FClient.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this, "onClientKexInitReceived",
			new Class[]{TObject.class, TElStringList.class}));
		// The session decides for itself when to close on idle tunnels, through closeTunnel and
		// the owner's FCloseIfNoActiveTunnels.
		FClient.setCloseIfNoActiveTunnels(false);
		// Calls into the client are serialized here with FCS instead.
		FClient.setThreadSafe(false);
		
		FSocket = new TElSocket();
		FSocket.setSocketType(0);
		// Speed limits are read from the owner's fields once, at construction.
		FSocket.setIncomingSpeedLimit(forwarding.FIncomingSpeedLimit);
		FSocket.setOutgoingSpeedLimit(forwarding.FOutgoingSpeedLimit);
		// The array class for the key record parameter is looked up by name; this lookup is why
		// the constructor declares ClassNotFoundException.
		FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(this, "onDNSKeyNeeded",
			new Class[]{TObject.class, String.class, short.class, byte.class,
				Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class}));
		FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(this, "onDNSKeyValidate",
			new Class[]{TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
		FSocket.setOnDNSResolve(new TSBDNSResolveEvent(this, "onDNSResolve",
			new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));
		
		// Starts the activity clock at construction so the keep-alive and inactivity checks have a
		// baseline.
		FLastActivityTick = (int)SBUtils.getTickCount();
		FGuiCS = new TElCriticalSection();
		FCS = new TElCriticalSection();
		FConnListCS = new TElCriticalSection();
		FOwner = forwarding;
		FConnections = new ArrayList();
		FStates = new ArrayList();
		FStatesCS = new TElCriticalSection();
		FKbdIntName = "";
		FKbdIntInstruction = "";
		FFlushCachedData = true;
		FCloseCalled = false;
		FCloseWait = true;
		FShellTunnel = new TElShellSSHTunnel();
		FScheduledSpecialMessages = new ArrayList();
		// setupSSHClient needs FOwner and FClient set above; initialize runs last, so a subclass
		// hook sees a fully built object.
		setupSSHClient();
		initialize();
	}

	/**
	 * Builds a procedure value bound to the passed class and to the method name
	 * create__fpcvirtualclassmethod__, copies it into a fresh holder and invokes it with
	 * ACreateSuspended.
	 */
	public static TElSSHForwardingSession create(Class<? extends TElSSHForwardingSession> __fpcvirtualclassmethodtype, boolean ACreateSuspended)
	{
		__fpc_virtualclassmethod_pv_t925 __fpc_virtualclassmethod_pv = new __fpc_virtualclassmethod_pv_t925();
		new __fpc_virtualclassmethod_pv_t925(__fpcvirtualclassmethodtype, "create__fpcvirtualclassmethod__",
			new Class[]{Class.class, boolean.class}).fpcDeepCopy(__fpc_virtualclassmethod_pv);
		return __fpc_virtualclassmethod_pv.invoke(ACreateSuspended);
	}

	public static TElSSHForwardingSession create__fpcvirtualclassmethod__(Class<? extends TElSSHForwardingSession> __fpcvirtualclassmethodtype, boolean ACreateSuspended)
	{
		// Uses the boolean constructor, which runs only the thread base constructor: no client,
		// socket, lists or locks are created.
		return new TElSSHForwardingSession(ACreateSuspended);
	}

	public TElSSHForwardingSession(boolean __fpcvirtualclassmethodcreateparam)
	{
		super(__fpcvirtualclassmethodcreateparam);
	}

	/**
	 * Queued messages are freed first, then the method waits for the connection list to drain.
	 * Only then does the finalizeSession hook run, before any owned object is freed.
	 */
	@Override
	public void Destroy()
	{
		clearScheduledSpecialMessages();
		
		// Yields with sleep(0) and has no timeout, so every forwarded connection must reach
		// removeConnectionFromList for this loop to end.
		while (true)
		{
			if (FConnections.getCount() > 0)
				SBThreading.sleep(0);
			else 
				break;
		}
		
		finalizeSession();

		// freeAndNil takes a one-element array so it can clear the slot; reading the slot back
		// stores null into the field. The same pattern repeats for each owned object.
		Object[] tempObjectArray = new Object[]{FScheduledSpecialMessages};
		SBUtils.freeAndNil(tempObjectArray);
		FScheduledSpecialMessages = (ArrayList)tempObjectArray[0];
		
		tempObjectArray = new Object[]{FConnections};
		SBUtils.freeAndNil(tempObjectArray);
		FConnections = (ArrayList)tempObjectArray[0];
		
		tempObjectArray = new Object[]{FStates};
		SBUtils.freeAndNil(tempObjectArray);
		FStates = (ArrayList)tempObjectArray[0];
		
		tempObjectArray = new Object[]{FStatesCS};
		SBUtils.freeAndNil(tempObjectArray);
		FStatesCS = (TElCriticalSection)tempObjectArray[0];
		
		tempObjectArray = new Object[]{FTunnelList};
		SBUtils.freeAndNil(tempObjectArray);
		FTunnelList = (TElSSHTunnelList)tempObjectArray[0];
		
		tempObjectArray = new Object[]{FClient};
		SBUtils.freeAndNil(tempObjectArray);
		FClient = (TElSSHClient)tempObjectArray[0];
		
		tempObjectArray = new Object[]{FSocket};
		SBUtils.freeAndNil(tempObjectArray);
		FSocket = (TElSocket)tempObjectArray[0];
		
		tempObjectArray = new Object[]{FShellTunnel};
		SBUtils.freeAndNil(tempObjectArray);
		FShellTunnel = (TElShellSSHTunnel)tempObjectArray[0];
		
		tempObjectArray = new Object[]{FConnListCS};
		SBUtils.freeAndNil(tempObjectArray);
		FConnListCS = (TElCriticalSection)tempObjectArray[0];
		
		tempObjectArray = new Object[]{FGuiCS};
		SBUtils.freeAndNil(tempObjectArray);
		FGuiCS = (TElCriticalSection)tempObjectArray[0];
		
		tempObjectArray = new Object[]{FCS};
		SBUtils.freeAndNil(tempObjectArray);
		FCS = (TElCriticalSection)tempObjectArray[0];
		
		super.Destroy();
	}

	/**
	 * Copies the enable flag and priority for each algorithm index from the owner, then the scalar
	 * client settings. Indices outside these fixed ranges are not copied.
	 */
	protected final void setupSSHClient()
	{
		for (int i = 0; i <= 36; i++)
		{
			FClient.setEncryptionAlgorithm((short)i, FOwner.getEncryptionAlgorithm((short)i));
			FClient.setEncryptionAlgorithmPriorities((short)i, FOwner.getEncryptionAlgorithmPriority((short)i));
		}
		
		for (int i = 0; i <= 2; i++)
		{
			FClient.setCompressionAlgorithm((short)i, FOwner.getCompressionAlgorithm((short)i));
			FClient.setCompressionAlgorithmPriorities((short)i, FOwner.getCompressionAlgorithmPriority((short)i));
		}
		
		for (int i = 0; i <= 36; i++)
		{
			FClient.setPublicKeyAlgorithm((short)i, FOwner.getPublicKeyAlgorithm((short)i));
			FClient.setPublicKeyAlgorithmPriorities((short)i, FOwner.getPublicKeyAlgorithmPriority((short)i));
		}

		for (int i = 0; i <= 20; i++)
		{
			FClient.setKexAlgorithm((short)i, FOwner.getKexAlgorithm((short)i));
			FClient.setKexAlgorithmPriorities((short)i, FOwner.getKexAlgorithmPriority((short)i));
		}
		
		for (int i = 0; i <= 18; i++)
		{
			FClient.setMACAlgorithm((short)i, FOwner.getMACAlgorithm((short)i));
			FClient.setMacAlgorithmPriorities((short)i, FOwner.getMACAlgorithmPriority((short)i));
		}
	
		// The references to the owner's trusted keys and crypto provider manager are passed as
		// they are; whether the client copies them is not shown here.
		FClient.setKeyStorage(FOwner.getKeyStorage());
		FClient.setAuthenticationTypes(FOwner.getAuthenticationTypes());
		FClient.setVersions(FOwner.getVersions());
		FClient.setClientUserName(FOwner.getClientUsername());
		FClient.setClientHostName(FOwner.getClientHostname());
		FClient.setUserName(FOwner.getUsername());
		FClient.setPassword(FOwner.getPassword());
		FClient.setSoftwareName(FOwner.getSoftwareName());
		FClient.setForceCompression(FOwner.getForceCompression());
		FClient.setCompressionLevel(FOwner.getCompressionLevel());
		FClient.setAutoAdjustCiphers(FOwner.getAutoAdjustCiphers());
		FClient.setCloseIfNoActiveTunnels(false);
		FClient.setUseUTF8(FOwner.getUseUTF8());
		FClient.setRequestPasswordChange(FOwner.getRequestPasswordChange());
		FClient.setAuthAttempts(FOwner.getAuthAttempts());
		FClient.setSSHAuthOrder(FOwner.FSSHAuthOrder);
		FClient.setTrustedKeys(FOwner.FTrustedKeys);
		FClient.setCryptoProviderManager(FOwner.FCryptoProviderManager);
		FClient.setDefaultWindowSize(FOwner.FDefaultWindowSize);
		FClient.setMinWindowSize(FOwner.FMinWindowSize);
		FClient.setMaxSSHPacketSize(FOwner.FMaxSSHPacketSize);
		FClient.setCertAuthMode(FOwner.FCertAuthMode);
		FClient.setObfuscateHandshake(FOwner.getObfuscateHandshake());
		FClient.setObfuscationPassword(FOwner.getObfuscationPassword());
		
		// One priority is copied for each constant in the static array above.
		int[] __Arr = setupSSHClient$$854$AuthTypeConsts;
		for (int i = 0; (__Arr).length - 1 >= i; i++)
		{
			FClient.setAuthTypePriorities(__Arr[i], FOwner.getAuthTypePrioritiesInt(__Arr[i]));
		}		
	} 
	
	/**
	 * Settings are copied from the owner on every connect, so owner changes made before a connect
	 * take effect on that connect.
	 */
	protected final void connectViaSocket()
	{
		FSocket.setAddress(FOwner.getAddress());
		FSocket.setPort(FOwner.getPort());
		FSocket.setUseIPv6(FOwner.getUseIPv6());
		FSocket.getDNS().assign(FOwner.getDNS());
		FSocket.setUseSocks(FOwner.getUseSocks());
		FSocket.setSocksAuthentication(FOwner.getSocksAuthentication());
		FSocket.setSocksPassword(FOwner.getSocksPassword());
		FSocket.setSocksUserCode(FOwner.getSocksUserCode());
		FSocket.setSocksPort(FOwner.getSocksPort());
		FSocket.setSocksResolveAddress(FOwner.getSocksResolveAddress());
		FSocket.setSocksServer(FOwner.getSocksServer());
		FSocket.setSocksPort(FOwner.getSocksPort());
		FSocket.setSocksVersion(FOwner.getSocksVersion());
		FSocket.setSocksUseIPv6(FOwner.getSocksUseIPv6());
		FSocket.setUseWebTunneling(FOwner.getUseWebTunneling());
		FSocket.setWebTunnelAddress(FOwner.getWebTunnelAddress());
		FSocket.setWebTunnelPort(FOwner.getWebTunnelPort());
		FSocket.setWebTunnelAuthentication(FOwner.getWebTunnelAuthentication());
		FSocket.setWebTunnelUserId(FOwner.getWebTunnelUserId());
		FSocket.setWebTunnelPassword(FOwner.getWebTunnelPassword());
		FSocket.getWebTunnelRequestHeaders().assign(FOwner.getWebTunnelRequestHeaders());
		FSocket.applySettings(FOwner.FSocketSettings);
		
		// Records on the owner that a knock was sent; both exit paths in execute repeat the knock
		// with true after closing the socket.
		if (FOwner.FPortKnock != null)
		{
			FOwner.FKnockedToOpen = true;
			FOwner.FPortKnock.knock(FSocket.getAddress(),false);
		}
		
		// A non-zero return is raised as EElSSHForwardingError with the code in the message.
		// execute catches it, reports it through onClientError and rethrows it.
		int FLastSocketError = FSocket.connect((int)FOwner.getSocketTimeout());
		
		if (FLastSocketError != 0)
		{
			throw new EElSSHForwardingError(SBStrUtils.format("SSH connection error (%d)", 
				new Object[]{FLastSocketError}));
		}
	} 

	@Override
	protected void execute()
	{
		try
		{
			int T;
			int OldTicks;
			int Socks;
			int Socks2;
			try
			{
				// Runs the owner's before-connecting handler, which gets the client and socket, so
				// it can adjust them before any flags are reset or any connection is made.
				beforeConnecting();
				
				// Flags are reset on every run so that state from a previous run does not end this
				// one early.
				FError = false;
				FNonFatalError = false;
				FChannelCount = 0;
				Socks = Socks2 = 0;
	
				// DNSSEC failures go to the owner's DNS error event with the exception's code, and
				// any other failure goes to onClientError. Both are rethrown, so the outer finally
				// still notifies the owner.
				try
				{
					connectViaSocket();
				}
				catch(EElDNSSECError e)
				{
					onDNSError(e.getErrorCode());
					doDNSError();
					throw e;
				}
				catch(Exception e)
				{
					// connection error code
					onClientError(this, 24577);
					throw e;
				}
				
				// Start time for the session timeout check in the handshake loop.
				OldTicks = (int)SBUtils.getTickCount();
	
				// Starts the handshake; the client's outgoing bytes reach the socket through
				// onClientSend.
				FClient.open();
	
				if (FClient.getObfuscateHandshake())
					FClient.dataAvailable();
					
				// Each pass waits up to the owner's socket timeout for data. The loop ends once
				// the client is active, an error is flagged or the thread is terminated.
				while (!FClient.getActive() && !FError && !getTerminated())
				{
					if (FSocket.canReceive(FOwner.getSocketTimeout()))
						FClient.dataAvailable();
					  
					// A session timeout of 0 turns the check off. Example: with FSessionTimeout
					// 30000 and 30001 ticks elapsed, FError is set and the loop ends.
					if (FOwner.FSessionTimeout != 0)
					{
						T = SBUtils.tickDiff(OldTicks, (int)SBUtils.getTickCount());
						// timeouts are compared as unsigned values
						if (Integer.compareUnsigned(FOwner.FSessionTimeout, T) < 0)
							FError = true;
					}
				}
				
				// Runs whether or not the handshake succeeded, so the owner gets the server
				// software name in both cases.
				copyNegotiationInfo();
					  
				if (FError || !FClient.getActive())
				{
					// the finally below that closes the client and the socket is not reached from here
					if (FClient.getActive())
						FClient.close(true);
					FSocket.close(true);
					if (FOwner.FKnockedToOpen && (FOwner.FPortKnock != null))
						FOwner.FPortKnock.knock(FSocket.getAddress(), true);
					throw new EElSSHForwardingError("SSH connection failed");
				}
				else
				{
					// Negotiated algorithms are published to the owner only on success.
					copySessionInfo();
					
					if (FOwner.FEstablishShellChannel)
						openShellChannel();
					
					try
					{
						// The subclass hook runs before the owner's open event is raised.
						sessionConnected();
						
						// The handler is checked before the lock is taken; every event path in
						// this class does the same.
						if (((TNotifyEvent)FOwner.FOnOpen).method.code != null)
						{
							FGuiCS.acquire();
							try
							{
								doSynchronize(new TThreadMethod(this, "doOpen", new Class[]{}));
							} 
							finally 
							{
								FGuiCS.release();
							}
						}

						try
						{
							// Exits when the client goes inactive, the socket leaves the connected
							// state, an error is flagged or the thread is terminated.
							while (true)
							{
								// 4 is the connected socket state
								if (!FClient.getActive() || FSocket.getState() != 4 || FError || getTerminated())
									break;
								
								// Each wait is bounded by 500, so the keep-alive, queue and
								// inactivity checks below still run when no data arrives.
								if (FSocket.canReceive(500))
								{
									FCS.acquire();
									try
									{
										FClient.dataAvailable();
									}
									finally
									{
										FCS.release();
									}
								}
								
								// Example: with a period of 60000 and 60001 ticks since the last
								// activity, an ignore message is sent. Sending passes through
								// onClientSend, which resets FLastActivityTick, so the next one
								// waits a full period again.
								if (FOwner.FGlobalKeepAlivePeriod > 0)
								{
									Socks2 = SBUtils.tickDiff(FLastActivityTick, (int)SBUtils.getTickCount());
									
									if (Integer.compareUnsigned(FOwner.FGlobalKeepAlivePeriod, Socks2) < 0)
									{
										// keep-alive: send an ignore message
										FCS.acquire();
										try
										{
											FClient.sendIgnore();
										}
										finally
										{
											FCS.release();
										}
									}
								}
								
								// Only entries with code 2 are sent; entries with any other code
								// are dropped when the queue is cleared.
								if (FScheduledSpecialMessages.getCount() > 0)
								{
									FCS.acquire();
									try
									{
										try
										{
											int __high;
											__high = FScheduledSpecialMessages.getCount() - 1;
											if (__high >= 0)
											{
												for (int Index2 = 0;;)
												{
													// 2 is the ignore message code
													if (((TElSSHScheduledSpecialMessage)FScheduledSpecialMessages.getItem(Index2)).FCode == 2)
													{
														// A null payload is sent with a length of 0.
														FClient.sendIgnore(
															((TElSSHScheduledSpecialMessage)FScheduledSpecialMessages.getItem(Index2)).FData, 0,
															(((TElSSHScheduledSpecialMessage)FScheduledSpecialMessages.getItem(Index2)).FData != null ?
																	((TElSSHScheduledSpecialMessage)FScheduledSpecialMessages.getItem(Index2)).FData.length :  0));
													}
							
													if (__high <= Index2)
														break;
													Index2++;
												}
											}
										}
										finally
										{
											// Cleared in a finally block, so a message whose send
											// throws is not sent again.
											clearScheduledSpecialMessages();
										}
									}
									finally
									{
										FCS.release();
									}
								}
								
								// Keep-alive sends also reset FLastActivityTick, so if the
								// keep-alive period is shorter than this period, this exit never
								// triggers.
								if (FOwner.FInactivityPeriod > 0)
								{
									Socks2 = SBUtils.tickDiff(FLastActivityTick, (int)SBUtils.getTickCount());
								
									if (Integer.compareUnsigned(FOwner.FInactivityPeriod, Socks2) < 0)
									{
										Socks = 2;
										break;
									}
								}
							}
						}
						finally
						{
							// Runs after the pump loop however it ends, including on an exception.
							sessionDisconnected();
							closeShellChannel();
						}
					}
					finally
					{
						if (FClient.getActive())
						{
							FClient.close(true);
						}
						
						// close(true) is used unless close was requested while the socket was
						// still connected; in that case the argument is !FCloseWait.
						if (!FCloseCalled || FSocket.getState() != 4)
							FSocket.close(true);
						else 
							FSocket.close(!FCloseWait);
						
						if (FOwner.FKnockedToOpen && (FOwner.FPortKnock != null))
						{
							FOwner.FPortKnock.knock(FSocket.getAddress(), true);
						}
						
						// The subclass hook runs after the client and socket are closed.
						socketDisconnected();
					}
				}
			}
			finally
			{
				// Runs on every path, failed connects included: the owner is told the session
				// ended, then its close event is raised.
				if (FOwner != null)
				{
					FOwner.onSessionTerminate(this);
					
					if (((TNotifyEvent)FOwner.FOnClose).method.code != null)
					{
						FGuiCS.acquire();
						try
						{
							doSynchronize(new TThreadMethod(this, "doClose", new Class[]{}));
						}
						finally
						{
							FGuiCS.release();
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// defaultExceptionHandler decides whether the exception escapes the thread.
			if (SBUtils.defaultExceptionHandler(e))
				throw e;
		}
	} 

	/**
	 * Holds FCS so renegotiation cannot interleave with dataAvailable or sendIgnore in the pump
	 * loop.
	 */
	protected final void renegotiateCiphers()
	{
		FCS.acquire();
		try
		{
			FClient.renegotiateCiphers();
		}
		finally
		{
			FCS.release();
		}
	} 

	/**
	 * Publishes the negotiated key exchange, cipher, MAC, compression and public key algorithms
	 * and the protocol version to the owner.
	 */
	protected final void copySessionInfo()
	{
		if (FOwner != null)
		{
			FOwner.FKexAlgorithm = FClient.tElSSHClass$KexAlgorithm$public$getter$972();
			FOwner.FCompressionAlgorithmCS = FClient.getCompressionAlgorithmClientToServer();
			FOwner.FCompressionAlgorithmSC = FClient.getCompressionAlgorithmServerToClient();
			FOwner.FEncryptionAlgorithmCS = FClient.getEncryptionAlgorithmClientToServer();
			FOwner.FEncryptionAlgorithmSC = FClient.getEncryptionAlgorithmServerToClient();
			FOwner.FMacAlgorithmCS = FClient.getMacAlgorithmClientToServer();
			FOwner.FMacAlgorithmSC = FClient.getMacAlgorithmServerToClient();
			FOwner.FPublicKeyAlgorithm = FClient.tElSSHClass$PublicKeyAlgorithm$public$getter$975();
			FOwner.FVersion = FClient.getVersion();
		}
	} 

	protected final void copyNegotiationInfo()
	{
		TSBObject serverKey = new TSBObject();
		if (FOwner != null)
		{
			TSBObject.assign((Object)FOwner.FServerKey).fpcDeepCopy(serverKey);
			FClient.getServerKey().copy(serverKey);
			// Also set in onClientKeyValidate; set again here after the handshake ends, whatever
			// its outcome.
			FOwner.FServerSoftwareName = FClient.getServerSoftwareName();
		}
	} 

	/**
	 * Raises the owner's before-connecting event only when the owner is set and has a handler.
	 */
	protected void beforeConnecting()
	{
		if ((FOwner != null) && ((TSBSSHBeforeConnectingEvent)FOwner.FOnBeforeConnecting).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				doSynchronize(new TThreadMethod(this, "doBeforeConnecting", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	/**
	 * The shell tunnel handlers bound here are empty in this class; the tunnel is opened on the
	 * shared tunnel list.
	 */
	protected final void openShellChannel()
	{
		FShellTunnel.setTunnelList(FTunnelList);
		FShellTunnel.setOnOpen((TTunnelEvent)
			new TTunnelEvent(this, "onShellTunnelOpen", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
		FShellTunnel.setOnClose((TTunnelEvent)
			new TTunnelEvent(this, "onShellTunnelClose", new Class[]{TObject.class, TElSSHTunnelConnection.class}));
		FShellTunnel.setOnError((TTunnelErrorEvent)
			new TTunnelErrorEvent(this, "onShellTunnelError", new Class[]{TObject.class, int.class, TObject.class}));
		FShellTunnel.open(null);
	}

	/**
	 * Closes only the shell tunnel's first connection, if it has one.
	 */
	protected final void closeShellChannel()
	{
		if (FShellTunnel.getConnectionCount() > 0)
		{
			FShellTunnel.getConnectionsIntPrp(0).close(false);
		}
	}

	/**
	 * Finds and removes the matching state while holding FStatesCS, then releases the lock before
	 * calling internalCloseTunnel, so the hook does not run under it. If nothing matches, nothing
	 * happens.
	 */
	protected void closeTunnel(TElSSHForwardingTunnel tunnel)
	{
		TElSSHTunnelState state;
		state = null;
		int StateIndex;
		StateIndex = -1;
		FStatesCS.acquire();
		try
		{
			int __high;
			__high = FStates.getCount() - 1;

			if (__high >= 0)
			{
				for (int Index = 0;;)
				{
					// Stops at the first match, so a second matching state would stay in the list.
					if (((TElSSHTunnelState)FStates.getItem(Index)).matches(tunnel))
					{
						state = (TElSSHTunnelState)FStates.getItem(Index);
						StateIndex = Index;
						break;
					}
					if (__high <= Index)
						break;
					Index++;
				}
			}

			if (StateIndex >= 0)
				FStates.removeAt(StateIndex);
		}
		finally
		{
			FStatesCS.release();
		}
		if (state != null)
		{
			internalCloseTunnel(state);
			state.FFwdTunnel = null;
			Object[] tempObjectArray = new Object[]{state};
			SBUtils.freeAndNil(tempObjectArray);
			state = (TElSSHTunnelState)tempObjectArray[0];
			
			// Setting FError ends the pump loop, which closes the whole session once no active
			// tunnel remains and the owner asks for that.
			if (!activeTunnelsExist() && FOwner.FCloseIfNoActiveTunnels)
				FError = true;
		}
	} 

	/**
	 * Returns true if any state is marked active; an empty list gives false.
	 */
	protected final boolean activeTunnelsExist()
	{
		boolean __result;
		FStatesCS.acquire();
		try
		{
			int __high;
			__result = false;
			__high = FStates.getCount() - 1;

			if (__high >= 0)
			{
				for (int Index = 0;;)
				{
					if (((TElSSHTunnelState)FStates.getItem(Index)).FActive)
					{
						__result = true;
						break;
					}
					if (__high <= Index)
						break;
					Index++;
				}
			}
		}
		finally
		{
			FStatesCS.release();
		}

		return __result;
	} 

	/**
	 * The server software name is stored before the event is raised so the handler can read it.
	 * Validate is copied into FLastBool and back after the event, so the handler's decision
	 * reaches the client; with no handler it is left as the client set it.
	 */
	protected final void onClientKeyValidate(TObject Sender, TElSSHKey ServerKey, TSBBoolean Validate)
	{
		if (FOwner != null)
			FOwner.FServerSoftwareName = FClient.getServerSoftwareName();
		
		if (((TSSHKeyValidateEvent)FOwner.FOnKeyValidate).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastKey = ServerKey;
				Validate.fpcDeepCopy(FLastBool);
				doSynchronize(new TThreadMethod(this, "doKeyValidate", new Class[]{}));
				FLastBool.fpcDeepCopy(Validate);
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	protected final void onClientAuthSuccess(TObject Sender)
	{
		if (((TNotifyEvent)FOwner.FOnAuthenticationSuccess).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				doSynchronize(new TThreadMethod(this, "doAuthSuccess", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	/**
	 * The authentication start, attempt, failed and error handlers all use this pattern: store the
	 * arguments in FLastInt or FLastObj, then raise the owner event.
	 */
	protected final void onClientAuthFailed(TObject Sender, int AuthType)
	{
		if (((TSSHAuthenticationFailedEvent)FOwner.FOnAuthenticationFailed).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastInt = AuthType;
				doSynchronize(new TThreadMethod(this, "doAuthFailed", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	/**
	 * Sends the buffer in pieces, advancing by what each send wrote. Example: for 100 bytes with a
	 * first send of 60, Index becomes 60 and Len 40 for the next send. Data is dropped without
	 * sending when the socket is not in the connected state.
	 */
	protected final void onClientSend(TObject Sender, byte[] Buffer) throws IOException
	{
		try
		{
			// 4 is the connected socket state
			if (FSocket.getState() == 4)
			{
				int Len = 0;

				if (Buffer != null)
					Len = Buffer.length;
				
				int Written = 0;
				int Index = 0;

				while (Len > 0)
				{
					// When the socket cannot send within 200, the loop yields and tries again.
					if (!FSocket.canSend(200))
						SBThreading.sleep(0);
					else
					{
						int[] tempVarPar = new int[]{Written};
						FSocket.send(Buffer, Index, Len, tempVarPar);
						Written = tempVarPar[0];
						// A send that writes nothing flags an error and stops the loop; the
						// activity tick below is still updated.
						if (Written == 0)
						{
							FError = true;
							break;
						}
						else
						{
							Index += Written;
							Len -= Written;
						}
					}
				}
				
				FLastActivityTick = (int)SBUtils.getTickCount();
			}
		}
		catch(Exception e)
		{
			if (SBUtils.defaultExceptionHandler(e))
				throw e;
			FError = true;
		}
	} 

	
	/**
	 * Written is set to 0 first, so a failed receive reports that nothing was read.
	 */
	protected final void onClientReceive(TObject Sender, byte[] Buffer, int MaxSize, TSBInteger Written)
	{
		TSBInteger.assign(0).fpcDeepCopy(Written);
		try
		{
			int LastSocketError = FSocket.receive(Buffer, MaxSize, Written);
			
			if (LastSocketError != 0)
				FError = true;
			else
			{
				// Reading zero bytes also ends the session.
				if (TSBInteger.equal(Written, 0))
					FError = true;
				FLastActivityTick = (int)SBUtils.getTickCount();
			}
		}
		catch(Exception e)
		{
			if (SBUtils.defaultExceptionHandler(e))
				throw e;
			FError = true;
		}
	} 

	/**
	 * Any close from the client ends both the handshake loop and the pump loop.
	 */
	protected final void onClientClose(TObject Sender)
	{
		FError = true;
	} 

	protected final void onClientError(TObject Sender, int ErrorCode)
	{
		if (((TSSHErrorEvent)FOwner.FOnError).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastInt = ErrorCode;
				doSynchronize(new TThreadMethod(this, "doError", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
			FError = true;
		}
	} 

	/**
	 * Raises the same owner error event as onClientError but sets FNonFatalError, so the loops
	 * keep running.
	 */
	protected final void onClientNonFatalError(TObject Sender, int Error)
	{
		if (((TSSHErrorEvent)FOwner.FOnError).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastInt = Error;
				doSynchronize(new TThreadMethod(this, "doError", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
			FNonFatalError = true;
		}
	} 

	protected final void onClientAuthKeyboard(TObject Sender, TElStringList Prompts, boolean[] Bits, 
		TElStringList Responses)
	{
		// The handler gets a copy of the echo flags, so changes it makes to them do not reach the
		// client's array. Prompts and Responses are passed by reference, so responses the handler
		// fills in do reach the client.
		boolean[] TempBits = new boolean[Bits != null ? Bits.length : 0];
		system.fpc_copy_shallow_array(Bits, TempBits, -1, -1);

		if (((TSSHAuthenticationKeyboardEvent)FOwner.FOnAuthenticationKeyboard).method.code != null)
		{
			// Stored in fields before the event is raised, so they can be read while the handler
			// runs.
			FKbdIntName = FClient.getKbdIntName();
			FKbdIntInstruction = FClient.getKbdIntInstruction();

			FGuiCS.acquire();
			try
			{
				FLastStrList1 = Prompts;
				FLastStrList2 = Responses;
				FLastBits = TempBits;
				doSynchronize(new TThreadMethod(this, "doAuthKeyboard", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	protected final void onClientAuthStart(TObject Sender, int AuthType)
	{
		if (((TSSHAuthenticationStartEvent)FOwner.FOnAuthenticationStart).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastInt = AuthType;
				doSynchronize(new TThreadMethod(this, "doAuthStart", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	protected final void onClientAuthAttempt(TObject Sender, int AuthType, TObject AuthParam)
	{
		if (((TSSHAuthenticationAttemptEvent)FOwner.FOnAuthenticationAttempt).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastInt = AuthType;
				FLastObj = AuthParam;
				doSynchronize(new TThreadMethod(this, "doAuthAttempt", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	protected final void onClientBanner(TObject Sender, byte[] data, byte[] message)
	{
		if (((TSSHBannerEvent)FOwner.FOnBanner).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				// Both buffers are cloned, so the handler gets its own copies rather than the
				// client's arrays.
				FLastBuf1 = SBUtils.cloneArray(data);
				FLastBuf2 = SBUtils.cloneArray(message);
				doSynchronize(new TThreadMethod(this, "doBanner", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	protected final void onClientDebugData(TObject Sender, byte[] Data)
	{
		if (((TSSHDataEvent)FOwner.FOnDebugData).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastBuf1 = SBUtils.cloneArray(Data);
				doSynchronize(new TThreadMethod(this, "doDebugData", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	/**
	 * Copies PrivateKeyProvided in and back out, so the handler's answer reaches the client.
	 */
	protected final void onClientPrivateKeyNeeded(TObject Sender, TElSSHKey ClientKey, TSBBoolean PrivateKeyProvided)
	{
		if (((TSSHPrivateKeyNeededEvent)FOwner.FOnPrivateKeyNeeded).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastKey = ClientKey;
				PrivateKeyProvided.fpcDeepCopy(FLastBool);
				doSynchronize(new TThreadMethod(this, "doPrivateKeyNeeded", new Class[]{}));
				FLastBool.fpcDeepCopy(PrivateKeyProvided);
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	protected final void onClientCiphersNegotiated(TObject Sender)
	{
		if (((TNotifyEvent)FOwner.FOnCiphersNegotiated).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				doSynchronize(new TThreadMethod(this, "doCiphersNegotiated", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	/**
	 * Both the new password and the accepted flag are copied back after the event, so the handler
	 * can supply both.
	 */
	protected final void onClientPasswordChangeRequest(TObject Sender, String Message, 
		TSBString NewPassword, TSBBoolean Accepted)
	{
		if (((TSSHPasswordChangeRequestEvent)FOwner.FOnPasswordChangeRequest).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastStr1 = Message;
				NewPassword.fpcDeepCopy(FLastStr2);
				Accepted.fpcDeepCopy(FLastBool);
				doSynchronize(new TThreadMethod(this, "doPasswordChangeRequest", new Class[]{}));
				FLastStr2.fpcDeepCopy(NewPassword);
				FLastBool.fpcDeepCopy(Accepted);
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	protected final void onClientKexInitReceived(TObject Sender, TElStringList ServerKex)
	{
		if (((TSSHKexInitReceivedEvent)FOwner.FOnKexInitReceived).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastStrList1 = ServerKex;
				doSynchronize(new TThreadMethod(this, "doKexInitReceived", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	/**
	 * Wraps the key in a one-element array so the handler can replace it, then stores the
	 * replacement back in FLastObj. The int slots are narrowed to the event's short and byte types
	 * again.
	 */
	protected final void doDNSKeyNeeded()
	{
		TElDNSPublicKeyRecord PubKey;
		PubKey = (TElDNSPublicKeyRecord)FLastObj;
		TElDNSPublicKeyRecord[] PubKeyRef = new TElDNSPublicKeyRecord[]{PubKey};
		((TSBDNSKeyNeededEvent)FOwner.FOnDNSKeyNeeded).invoke(FOwner, FLastStr1, 
			(short)(FLastInt & 0xffff), (byte)(FLastInt2 & 0xff), PubKeyRef, FLastBool);
		FLastObj = PubKeyRef[0];
	} 

	protected final void onDNSKeyNeeded(TObject Sender, String AHostname, short AKeyTag, 
		byte AAlgorithm, TElDNSPublicKeyRecord[] APublicKey, TSBBoolean AIgnore)
	{
		// Widened without sign: a key tag of (short)-1 becomes 65535, and doDNSKeyNeeded narrows
		// it back to -1.
		int KeyTag = AKeyTag & 0xffff;
		int Algorithm = AAlgorithm & 0xff;
		if (((TSBDNSKeyNeededEvent)FOwner.getOnDNSKeyNeeded()).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastStr1 = AHostname;
				FLastInt = KeyTag;
				FLastInt2 = Algorithm;
				// The array must have at least one element; any key the handler returns is written
				// into that element.
				FLastObj = APublicKey[0];
				AIgnore.fpcDeepCopy(FLastBool);
				doSynchronize(new TThreadMethod(this, "doDNSKeyNeeded", new Class[]{}));
				APublicKey[0] = (TElDNSPublicKeyRecord)FLastObj;
				FLastBool.fpcDeepCopy(AIgnore);
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	protected final void doDNSKeyValidate()
	{
		((TSBDNSKeyValidateEvent)FOwner.FOnDNSKeyValidate).invoke(FOwner, (TElDNSPublicKeyRecord)FLastObj, 
			FLastBool);
	} 

	protected final void onDNSKeyValidate(TObject Sender, TElDNSPublicKeyRecord APublicKey, 
		TSBBoolean Accepted)
	{
		if (((TSBDNSKeyValidateEvent)FOwner.FOnDNSKeyValidate).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastObj = APublicKey;
				Accepted.fpcDeepCopy(FLastBool);
				doSynchronize(new TThreadMethod(this, "doDNSKeyValidate", new Class[]{}));
				FLastBool.fpcDeepCopy(Accepted);
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	protected final void doDNSResolve()
	{
		TElDNSResourceRecordSet RecordSet;
		RecordSet = (TElDNSResourceRecordSet)FLastObj;
		((TSBDNSResolveEvent)FOwner.FOnDNSResolve).invoke(FOwner, FLastStr1, RecordSet, FLastInt, 
			(byte)(FLastInt2 & 0xff));
	} 

	protected final void onDNSResolve(TObject Sender, String ADomain, TElDNSResourceRecordSet AResourceRecordSet, 
		int ADnsError, byte ARetryCount)
	{
		int RetryCount;
		// Widened without sign, so a byte of 0xFF becomes 255.
		RetryCount = ARetryCount & 0xff;
		if (((TSBDNSResolveEvent)FOwner.FOnDNSResolve).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastStr1 = ADomain;
				FLastObj = AResourceRecordSet;
				FLastInt = ADnsError;
				FLastInt2 = RetryCount;
				doSynchronize(new TThreadMethod(this, "doDNSResolve", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	protected final void doDNSError()
	{
		((TSSHErrorEvent)FOwner.FOnDNSError).invoke(FOwner, FLastInt);
	} 

	/**
	 * Stores the error code from the caught DNSSEC exception, then raises the owner's DNS error
	 * event.
	 */
	protected final void onDNSError(int ACustomError)
	{
		if (((TSSHErrorEvent)FOwner.FOnDNSError).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastInt = ACustomError;
				doSynchronize(new TThreadMethod(this, "doDNSError", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	/**
	 * Each do* method reads its arguments from the FLast* slots and raises the owner event with
	 * the owner as sender; it does not check the handler itself, so callers check it first.
	 */
	protected final void doOpen()
	{
		((TNotifyEvent)FOwner.FOnOpen).invoke(FOwner);
	}

	protected final void doClose()
	{
		((TNotifyEvent)FOwner.FOnClose).invoke(FOwner);
	}

	protected final void doKeyValidate()
	{
		((TSSHKeyValidateEvent)FOwner.FOnKeyValidate).invoke(FOwner, FLastKey, FLastBool);
	}

	protected final void doAuthSuccess()
	{
		((TNotifyEvent)FOwner.FOnAuthenticationSuccess).invoke(FOwner);
	}

	protected final void doAuthFailed()
	{
		((TSSHAuthenticationFailedEvent)FOwner.FOnAuthenticationFailed).invoke(FOwner, FLastInt);
	}

	protected final void doAuthKeyboard()
	{
		((TSSHAuthenticationKeyboardEvent)FOwner.FOnAuthenticationKeyboard).invoke(FOwner, FLastStrList1, FLastBits, FLastStrList2);
	}

	protected final void doAuthStart()
	{
		((TSSHAuthenticationStartEvent)FOwner.FOnAuthenticationStart).invoke(FOwner, FLastInt);
	}

	protected final void doAuthAttempt()
	{
		((TSSHAuthenticationAttemptEvent)FOwner.FOnAuthenticationAttempt).invoke(FOwner, FLastInt, FLastObj);
	}

	protected final void doBanner()
	{
		((TSSHBannerEvent)FOwner.FOnBanner).invoke(FOwner, FLastBuf1, FLastBuf2);
	}

	protected final void doError()
	{
		((TSSHErrorEvent)FOwner.FOnError).invoke(FOwner, FLastInt);
	}

	protected final void doDebugData()
	{
		((TSSHDataEvent)FOwner.FOnDebugData).invoke(FOwner, FLastBuf1);
	}

	protected final void doPrivateKeyNeeded()
	{
		((TSSHPrivateKeyNeededEvent)FOwner.FOnPrivateKeyNeeded).invoke(FOwner, FLastKey, FLastBool);
	}

	protected final void doCiphersNegotiated()
	{
		((TNotifyEvent)FOwner.FOnCiphersNegotiated).invoke(FOwner);
	}

	protected final void doPasswordChangeRequest()
	{
		((TSSHPasswordChangeRequestEvent)FOwner.FOnPasswordChangeRequest).invoke(FOwner, FLastStr1, FLastStr2, FLastBool);
	}

	protected final void doKexInitReceived()
	{
		((TSSHKexInitReceivedEvent)FOwner.FOnKexInitReceived).invoke(FOwner, FLastStrList1);
	}

	protected final void doConnectionOpenSync()
	{
		((TSBSSHConnectionEvent)FOwner.FOnConnectionOpen).invoke(FOwner, FLastConn);
	}
	
	protected final void doConnectionChangeSync()
	{
		((TSBSSHConnectionEvent)FOwner.FOnConnectionChange).invoke(FOwner, FLastConn);
	}

	protected final void doConnectionCloseSync()
	{
		((TSBSSHConnectionEvent)FOwner.FOnConnectionClose).invoke(FOwner, FLastConn);
	}

	protected final void doConnectionsRefreshSync()
	{
		((TNotifyEvent)FOwner.FOnConnectionsRefresh).invoke(FOwner);
	}

	protected final void doTunnelOpenSync()
	{
		((TSBSSHTunnelEvent)FOwner.FOnTunnelOpen).invoke(FOwner, FLastFwdTunnel);
	}

	protected final void doTunnelCloseSync()
	{
		((TSBSSHTunnelEvent)FOwner.FOnTunnelClose).invoke(FOwner, FLastFwdTunnel);
	}

	/**
	 * Unlike the other do* methods, this one passes the session itself as sender.
	 */
	protected final void doConnectionError()
	{
		((TSBSSHConnectionErrorEvent)FOwner.FOnConnectionError).invoke(this, FLastConn, FLastInt);
	}  

	/**
	 * The connection is added and the open event raised while holding FConnListCS, so its open
	 * notification always comes before its removal notification.
	 */
	protected final void addConnectionToList(TElSSHForwardedConnection Connection)
	{
		FConnListCS.acquire();
		try
		{
			FConnections.add_2(Connection);
			if (((TSBSSHConnectionEvent)FOwner.FOnConnectionOpen).method.code != null)
			{
				FGuiCS.acquire();
				try
				{
					FLastConn = Connection;
					doSynchronize(new TThreadMethod(this, "doConnectionOpenSync", new Class[]{}));
				}
				finally
				{
					FGuiCS.release();
				}
			}
		}
		finally
		{
			FConnListCS.release();
		}
	} 

	/**
	 * The close event is raised before the removal, so the handler still finds the connection in
	 * the list. Destroy's wait ends only after the notification.
	 */
	protected final void removeConnectionFromList(TElSSHForwardedConnection Connection)
	{
		FConnListCS.acquire();
		try
		{
			if (((TSBSSHConnectionEvent)FOwner.FOnConnectionClose).method.code != null)
			{
				FGuiCS.acquire();
				try
				{
					FLastConn = Connection;
					doSynchronize(new TThreadMethod(this, "doConnectionCloseSync", new Class[]{}));
				}
				finally
				{
					FGuiCS.release();
				}

			}
			FConnections.remove(Connection);
		}
		finally
		{
			FConnListCS.release();
		}
	} 

	protected final void refreshConnectionList()
	{
	} 

	protected final void refreshConnection(TElSSHForwardedConnection Connection)
	{
		if (((TSBSSHConnectionEvent)FOwner.FOnConnectionChange).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastConn = Connection;
				doSynchronize(new TThreadMethod(this, "doConnectionChangeSync", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	/**
	 * Raises the owner's handler directly on the calling thread, without FGuiCS, with the session
	 * as sender.
	 */
	protected final void doConnectionWork(TElSSHForwardedConnection Connection)
	{
		if (((TSBSSHConnectionEvent)FOwner.FOnConnectionWork).method.code != null)
		{
			((TSBSSHConnectionEvent)FOwner.FOnConnectionWork).invoke(this, Connection);
		}
	} 

	protected final void doBeforeConnecting()
	{
		((TSBSSHBeforeConnectingEvent)FOwner.FOnBeforeConnecting).invoke(FOwner, FClient, FSocket);
	}

	/**
	 * Stores the connection and error code for doConnectionError, which raises the owner event
	 * with the session as sender.
	 */
	protected final void onConnectionError(TElSSHForwardedConnection Connection, int ErrorCode)
	{
		if (((TSBSSHConnectionErrorEvent)FOwner.getOnConnectionError()).method.code != null)
		{
			FGuiCS.acquire();
			try
			{
				FLastConn = Connection;
				FLastInt = ErrorCode;
				doSynchronize(new TThreadMethod(this, "doConnectionError", new Class[]{}));
			}
			finally
			{
				FGuiCS.release();
			}
		}
	} 

	/**
	 * Copies the method value and passes it to the thread's synchronize.
	 */
	protected final void mySynchronize(TThreadMethod Method)
	{
		TThreadMethod m = new TThreadMethod();
		Method.fpcDeepCopy(m);
		synchronize(m);
	} 

	/**
	 * Copies the method value and invokes it directly on the calling thread. Every handler in this
	 * class goes through here, so owner events run on that thread, serialized only by FGuiCS.
	 */
	protected final void doSynchronize(TThreadMethod Method)
	{
		TThreadMethod m = new TThreadMethod();
		Method.fpcDeepCopy(m);
		(m).invoke();
	}  

	/**
	 * These setters write straight to the client, not to the session fields.
	 */
	protected final void setAuthAttempts(int Value)
	{
		FClient.setAuthAttempts((int)Value);
	} 

	public final void setUsername(String Value)
	{
		FClient.setUserName(Value);
	} 

	public final void setPassword(String Value)
	{
		FClient.setPassword(Value);
	} 

	/**
	 * The three shell tunnel handlers are empty, but they must exist because openShellChannel
	 * binds to them by name.
	 */
	protected final void onShellTunnelOpen(TObject sender, TElSSHTunnelConnection tunnelConnection)
	{
	} 

	protected final void onShellTunnelClose(TObject sender, TElSSHTunnelConnection tunnelConnection)
	{
	} 

	protected final void onShellTunnelError(TObject sender, int errorCode, TObject errorData)
	{
	} 

	/**
	 * Queued while holding FCS; the pump loop sends the message on its next pass, and only entries
	 * with code 2 are acted on.
	 */
	protected final void scheduleSpecialMessage(int code, byte[] buf, int offset, int len)
	{
		FCS.acquire();
		try
		{
			FScheduledSpecialMessages.add_2(new TElSSHScheduledSpecialMessage(code, buf, offset, len));
		}
		finally
		{
			FCS.release();
		}
	} 

	/**
	 * Frees each message, then empties the list; with an empty list it only clears it.
	 */
	protected final void clearScheduledSpecialMessages()
	{
		FCS.acquire();
		try
		{
			int __high;
			__high = FScheduledSpecialMessages.getCount() - 1;

			if (__high >= 0)
			{
				for (int Index = 0;;)
				{
					((TElSSHScheduledSpecialMessage)FScheduledSpecialMessages.getItem(Index)).Free();
					if (__high <= Index)
						break;

					Index++;
				}
			}

			FScheduledSpecialMessages.clear();
		}
		finally
		{
			FCS.release();
		}
	} 

	/**
	 * Subclass hook, called by closeTunnel after the state is removed and before it is freed;
	 * empty here.
	 */
	protected void internalCloseTunnel(TElSSHTunnelState ATunnel)
	{
	} 

	protected void openTunnel(TElSSHForwardingTunnel tunnel)
	{
	} 

	/**
	 * Subclass hook, called after the client and socket are closed in execute.
	 */
	protected void socketDisconnected()
	{
	} 

	/**
	 * Subclass hook, called after any shell channel is opened and before the owner's open event.
	 */
	protected void sessionConnected()
	{
	} 

	/**
	 * Subclass hook, called after the pump loop ends, before the shell channel is closed.
	 */
	protected void sessionDisconnected()
	{
	} 

	/**
	 * Subclass hook, called from Destroy after connections drain and before owned objects are
	 * freed.
	 */
	protected void finalizeSession()
	{
	} 

	/**
	 * Subclass hook, called at the end of the main constructor.
	 */
	protected void initialize()
	{
	} 

	public String getDestHost()
	{
		return FDestHost;
	}

	public int getDestPort()
	{
		return FDestPort;
	}

	public int getForwardedPort()
	{
		return FForwardedPort;
	}

	/**
	 * Each event getter returns a fresh copy, so changing it does not change the session.
	 */
	public TSBSSHConnectionEvent getOnConnectionChange()
	{
		TSBSSHConnectionEvent res = new TSBSSHConnectionEvent();
		FOnConnectionChange.fpcDeepCopy(res);
		return res;
	}

	public TSBSSHConnectionEvent getOnConnectionOpen()
	{
		TSBSSHConnectionEvent res = new TSBSSHConnectionEvent();
		FOnConnectionOpen.fpcDeepCopy(res); 
		return res;
	}

	public TSBSSHConnectionEvent getOnConnectionRemove()
	{
		TSBSSHConnectionEvent res = new TSBSSHConnectionEvent();
		FOnConnectionRemove.fpcDeepCopy(res); 
		return res;
	}

	public TSSHReceiveEvent getOnReceive()
	{
		TSSHReceiveEvent res = new TSSHReceiveEvent();
		FOnReceive.fpcDeepCopy(res); 
		return res;
	}

	public TSSHSendEvent getOnSend()
	{
		TSSHSendEvent res = new TSSHSendEvent();
		FOnSend.fpcDeepCopy(res); 
		return res;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public String getUsername()
	{
		return FUsername;
	}

	public void setDestHost(String value)
	{
		FDestHost = value;
	}

	public void setDestPort(int value)
	{
		FDestPort = value;
	}

	public void setForwardedPort(int value)
	{
		FForwardedPort = value;
	}

	/**
	 * Each event setter copies value into the field; a null value throws NullPointerException.
	 */
	public void setOnConnectionChange(TSBSSHConnectionEvent value)
	{
		value.fpcDeepCopy(FOnConnectionChange); 
	}
	
	public void setOnConnectionOpen(TSBSSHConnectionEvent value)
	{
		value.fpcDeepCopy(FOnConnectionOpen); 
	}

	public void setOnConnectionRemove(TSBSSHConnectionEvent value)
	{
		value.fpcDeepCopy(FOnConnectionRemove); 
	}

	public void setOnReceive(TSSHReceiveEvent value)
	{
		value.fpcDeepCopy(FOnReceive); 
	}

	public void setOnSend(TSSHSendEvent value)
	{
		value.fpcDeepCopy(FOnSend); 
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Procedure value holder used by create; invoke wraps the flag in an argument array and casts
	 * the result back to the session type.
	 */
	private static final class __fpc_virtualclassmethod_pv_t925 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t925()
		{
		}

		public __fpc_virtualclassmethod_pv_t925(TMethod aValue)
		{
			super(aValue);
		}

		public __fpc_virtualclassmethod_pv_t925(Object aSelf, String aMethodName, Class[] aParamTypes)
		{
			super(aSelf, aMethodName, aParamTypes);
		}

		public TElSSHForwardingSession invoke(boolean AParameter1)
		{
			return (TElSSHForwardingSession)invokeObjectFunc(new Object[]{AParameter1}); 
		}

	}
	
}
