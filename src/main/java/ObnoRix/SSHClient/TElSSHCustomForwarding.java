/*
 * Holds the settings and event handlers of an SSH client that forwards connections through
 * tunnels, and stands between callers and a running session object. Settings made before open stay
 * in fields. Several of them (auth attempts and priorities, auth order, trusted keys, window and
 * packet sizes, cert mode, speed limits) are also pushed into a live session, and some getters
 * refresh their cached field from it. open starts a session built by the overridable
 * createSession. close terminates it and, by default, waits until onSessionTerminate clears
 * FSession. Tunnels sit in FTunnels, and single-tunnel properties act on the first one, creating
 * it on demand.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElDNSPublicKeyRecord;
import ObnoRix.Base.TElDNSResourceRecordSet;
import ObnoRix.Base.TElDNSSettings;
import ObnoRix.Base.TElPortKnock;
import ObnoRix.Base.TElSocketSettings;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.SSHCommon.TElSSHCustomKeyStorage;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import ObnoRix.SSHCommon.TSSHAuthenticationAttemptEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationStartEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKexInitReceivedEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Subclasses supply the actual session by overriding createSession and can set further defaults in
 * initCustomProperties, which the constructor runs last.
 */
public class TElSSHCustomForwarding extends TSBBaseObject
{
	protected boolean FActive;
	String FAddress;
	int FAuthenticationTypes;
	protected TSBSSHCertAuthMode FCertAuthMode;
	String FClientHostname;
	String FClientUsername;
	protected short FCompressionAlgorithmCS;
	protected short FCompressionAlgorithmSC;
	int FCompressionLevel;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	protected int FDefaultWindowSize;
	protected short FEncryptionAlgorithmCS;
	protected short FEncryptionAlgorithmSC;
	protected int FErrorCode;
	protected String FErrorString;
	boolean FForceCompression;
	protected TElSSHForwardingIntercept FIntercept;
	String FKbdIntInstruction;
	String FKbdIntName;
	protected short FKexAlgorithm;
	TElSSHCustomKeyStorage FKeyStorage;
	protected boolean FKnockedToOpen;
	protected short FMacAlgorithmCS;
	protected short FMacAlgorithmSC;
	protected int FMaxSSHPacketSize;
	protected int FMinWindowSize;
	protected boolean FObfuscateHandshake;
	protected String FObfuscationPassword;
	protected boolean FOnCloseRaised;
	String FPassword;
	protected TElPortKnock FPortKnock;
	protected short FPublicKeyAlgorithm;
	protected TSBSSHAuthOrder FSSHAuthOrder;
	protected String FServerCloseReason;
	protected String FServerSoftwareName;
	/**
	 * The running session, or null when inactive. getActive tests it, open refuses to run while it
	 * is set, and close waits for it to return to null. Setters that push values to a live session
	 * do so only while it is non-null. Within this class it is cleared only by onSessionTerminate.
	 */
	protected TElSSHForwardingSession FSession;
	String FSocksPassword;
	String FSocksServer;
	String FSocksUserCode;
	String FSoftwareName;
	TElSSHCustomKeyStorage FTrustedKeys;
	boolean FUseIPv6;
	String FUsername;
	protected short FVersion;
	short FVersions;
	String FWebTunnelAddress;
	String FWebTunnelPassword;
	String FWebTunnelUserId;
	TSBDNSKeyNeededEvent FOnDNSKeyNeeded;
	TSBDNSKeyValidateEvent FOnDNSKeyValidate;
	TSBDNSResolveEvent FOnDNSResolve;
	TSSHErrorEvent FOnDNSError;
	/**
	 * Per-algorithm enable flags, indexed by algorithm number. The constructor fixes their sizes
	 * and setupSSHProperties fills them, so an index at or past a table's size throws
	 * ArrayIndexOutOfBoundsException.
	 */
	boolean[] FEncryptionAlgorithms;
	boolean[] FCompressionAlgorithms;
	boolean[] FMacAlgorithms;
	boolean[] FPublicKeyAlgorithms;
	boolean[] FKexAlgorithms;
	/**
	 * Priorities that run in parallel with the enable tables above, with the same sizes and
	 * indexing. setupSSHProperties resets each entry to zero.
	 */
	int[] FEncryptionAlgorithmPriorities;
	int[] FCompressionAlgorithmPriorities;
	int[] FMACAlgorithmPriorities;
	int[] FKexAlgorithmPriorities;
	int[] FPublicKeyAlgorithmPriorities;
	protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed;
	protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard;
	protected TNotifyEvent FOnAuthenticationSuccess;
	protected TSSHAuthenticationStartEvent FOnAuthenticationStart;
	protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt;
	protected TSSHBannerEvent FOnBanner;
	protected TSSHErrorEvent FOnError;
	protected TSSHKeyValidateEvent FOnKeyValidate;
	protected TSSHDataEvent FOnDebugData;
	protected TSBSSHConnectionEvent FOnConnectionOpen;
	protected TSBSSHConnectionEvent FOnConnectionClose;
	protected TSBSSHConnectionEvent FOnConnectionChange;
	protected TSBSSHConnectionErrorEvent FOnConnectionError;
	protected TSBSSHConnectionEvent FOnConnectionWork;
	protected TNotifyEvent FOnConnectionsRefresh;
	protected TNotifyEvent FOnOpen;
	protected TNotifyEvent FOnClose;
	protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded;
	protected TNotifyEvent FOnCiphersNegotiated;
	protected TSBSSHTunnelEvent FOnTunnelOpen;
	protected TSBSSHTunnelEvent FOnTunnelClose;
	protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest;
	protected TSSHKexInitReceivedEvent FOnKexInitReceived;
	protected TSBSSHBeforeConnectingEvent FOnBeforeConnecting;
	protected boolean FSynchronizeGUI;
	protected TSBSSHForwardingPriority FPriority;
	protected int FSessionTimeout;
	protected boolean FAutoAdjustCiphers;
	boolean FAutoAdjustPriority;
	int FPort;
	/**
	 * An owned list of TElSSHForwardingTunnel objects. Entry 0 backs the single-tunnel properties
	 * such as DestHost, ForwardedPort and BoundPort. Destroy empties the list and then frees it.
	 */
	protected ArrayList FTunnels;
	boolean FCloseIfNoActiveTunnels;
	boolean FUseUTF8;
	boolean FRequestPasswordChange;
	protected int FKeepAlivePeriod;
	protected int FGlobalKeepAlivePeriod;
	int FAuthAttempts;
	protected boolean FFlushCachedDataOnClose;
	/**
	 * Indexed by the bit position of an authentication-type flag, not by the flag itself. For
	 * example, flag 16 uses slot 4. See getAuthTypePriority for the mapping.
	 */
	protected int[] FAuthTypePriorities;
	/**
	 * An owned key object. open clears it before each session starts, and Destroy frees it, so a
	 * caller holding it from getServerKey must not use it after Destroy.
	 */
	TElSSHKey FServerKey;
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	int FSocketTimeout;
	int FSocksAuthentication;
	int FSocksPort;
	boolean FSocksResolveAddress;
	int FSocksVersion;
	boolean FUseSocks;
	boolean FSocksUseIPv6;
	protected boolean FDestUseDNS;
	TElDNSSettings FDNS;
	boolean FUseWebTunneling;
	int FWebTunnelAuthentication;
	int FWebTunnelPort;
	TElStringList FWebTunnelRequestHeaders;
	protected boolean FEstablishShellChannel;
	TElSocketSettings FSocketSettings;
	int FInactivityPeriod;

	static
	{
		// The helper has an empty body, so loading the class does no extra setup here.
		fpc_init_typed_consts_helper();
	}
	
	// activation, control
	protected final void publicMethodStart() 
	{        
	}

	/**
	 * This is an empty hook, paired with publicMethodStart in a finally block by open, close,
	 * addTunnel, removeTunnel and others. An override therefore sees balanced calls even when the
	 * bracketed body throws.
	 */
	protected final void publicMethodEnd() 
	{        
	}

	protected final void onSessionTerminate(TObject sender) 
	{
		// Clearing the field ends the wait loop in close() and makes getActive return false. Until
		// this runs, open rejects a new session.
		FSession = null;		
	}

	public TElSSHCustomForwarding() 
	{
		super();
		// Every event holder is created once here and never replaced, because the setters copy
		// into the existing object. That is why the do* methods can read method.code without a
		// null check.
		FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
		FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
		FOnDNSResolve = new TSBDNSResolveEvent();
		FOnDNSError = new TSSHErrorEvent();
		
		// The tables get 37, 3, 19, 37 and 21 entries. The loops in setupSSHProperties are bounded
		// by exactly these sizes.
		FEncryptionAlgorithms = new boolean[37];
		FCompressionAlgorithms = new boolean[3];
		FMacAlgorithms = new boolean[19];
		FPublicKeyAlgorithms = new boolean[37];
		FKexAlgorithms = new boolean[21];
		
		FEncryptionAlgorithmPriorities = new int[37];
		FCompressionAlgorithmPriorities = new int[3];
		FMACAlgorithmPriorities = new int[19];
		FKexAlgorithmPriorities = new int[21];
		FPublicKeyAlgorithmPriorities = new int[37];
		
		FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
		FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
		FOnAuthenticationSuccess = new TNotifyEvent();
		FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
		FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
		FOnBanner = new TSSHBannerEvent();
		FOnError = new TSSHErrorEvent();
		FOnKeyValidate = new TSSHKeyValidateEvent();
		FOnDebugData = new TSSHDataEvent();
		FOnConnectionOpen = new TSBSSHConnectionEvent();
		FOnConnectionClose = new TSBSSHConnectionEvent();
		FOnConnectionChange = new TSBSSHConnectionEvent();
		FOnConnectionError = new TSBSSHConnectionErrorEvent();
		FOnConnectionWork = new TSBSSHConnectionEvent();
		FOnConnectionsRefresh = new TNotifyEvent();
		FOnOpen = new TNotifyEvent();
		FOnClose = new TNotifyEvent();
		FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
		FOnCiphersNegotiated = new TNotifyEvent();
		FOnTunnelOpen = new TSBSSHTunnelEvent();
		FOnTunnelClose = new TSBSSHTunnelEvent();
		FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
		FOnKexInitReceived = new TSSHKexInitReceivedEvent();
		FOnBeforeConnecting = new TSBSSHBeforeConnectingEvent();
		
		// This must run after the arrays above are allocated, since it writes into them.
		// FAuthTypePriorities is still null at this point, so its reset loop inside
		// setupSSHProperties is skipped. The array is sized a few lines further down.
		setupSSHProperties();     	
		FSynchronizeGUI = true;
		FPriority = TSBSSHForwardingPriority.sfpNormal;
		FSessionTimeout = 0;
		FAutoAdjustCiphers = false;
		FAutoAdjustPriority = true;
		FPort = 22;
		FTunnels = new ArrayList();
		FCloseIfNoActiveTunnels = true;
		FUseUTF8 = false;
		FRequestPasswordChange = false;
		FKeepAlivePeriod = 0;
		FGlobalKeepAlivePeriod = 0;
		FAuthAttempts = 1;
		FFlushCachedDataOnClose = true;
		// Sizes FAuthTypePriorities from a new five-element array, giving slots 0 to 4.
		// getAuthTypePriority maps flags 1, 2, 4, 8 and 16 onto these slots, and larger flags fall
		// outside them.
		FAuthTypePriorities = (int[])(system.fpc_setlength_dynarr_generic(FAuthTypePriorities, new int[5], false, true));
		FServerKey = new TElSSHKey();
		FIncomingSpeedLimit = 0;
		FOutgoingSpeedLimit = 0;
		FSocketTimeout = 0;
		FSocksAuthentication = 0;
		FSocksPort = 1080;
		FSocksResolveAddress = false;
		FSocksVersion = 1;
		FUseSocks = false;
		FSocksUseIPv6 = false;
		FDestUseDNS = false;
		FDNS = new TElDNSSettings();
		FUseWebTunneling = false;
		FWebTunnelAuthentication = 0;
		FWebTunnelPort = 0;
		FWebTunnelRequestHeaders = new TElStringList();
		FEstablishShellChannel = false;
		FSocketSettings = new TElSocketSettings(null);
		FInactivityPeriod = 0;

		// Called last, so a subclass override sees every default set above and can replace any of
		// them.
		initCustomProperties();        
	}

	protected void initCustomProperties() 
	{        
	}

	@Override
	public void Destroy()
	{
		// A live session is closed through the waiting close(), so FSession is already null before
		// the tunnels and helper objects are released below.
		if (FSession != null) {
			close();
        }
		
		// Tunnels must be removed while FTunnels still exists, because clearTunnels works through
		// that list. The list itself is freed only afterwards.
		clearTunnels();

		{
			// freeAndNil receives the reference inside a one-element array so that it can replace
			// it. Copying element 0 back writes that result into the field. This same pattern is
			// used for each object the constructor created. Key storages, port knock, intercept
			// and crypto provider manager, which come in through setters, are not passed to
			// freeAndNil here.
			Object[] __TempObjRef_1 = { FWebTunnelRequestHeaders };	
			SBUtils.freeAndNil(__TempObjRef_1);
			FWebTunnelRequestHeaders = (TElStringList)__TempObjRef_1[0];
		}

		{
			Object[] __TempObjRef_2 = { FSocketSettings };	
			SBUtils.freeAndNil(__TempObjRef_2);
			FSocketSettings = (TElSocketSettings)__TempObjRef_2[0];
		}

		{
			Object[] __TempObjRef_3 = { FTunnels };	
			SBUtils.freeAndNil(__TempObjRef_3);
			FTunnels = (ArrayList)__TempObjRef_3[0];
		}

		{
			Object[] __TempObjRef_4 = { FServerKey };	
			SBUtils.freeAndNil(__TempObjRef_4);
			FServerKey = (TElSSHKey)__TempObjRef_4[0];
		}

		{
			Object[] __TempObjRef_5 = { FDNS };	
			SBUtils.freeAndNil(__TempObjRef_5);
			FDNS = (TElDNSSettings)__TempObjRef_5[0];
		}

		// The base class is destroyed last, after every owned object of this class has been
		// released.
		super.Destroy();        
	}    

	public final void setUsername(String value) 
	{
		FUsername = value;        
	}

	public final void setPassword(String value) 
	{
		FPassword = value;        
	}

	public final void open() throws ClassNotFoundException  
	{
		// This also rejects a reopen after close(false) while the session has not yet reported
		// termination, because FSession stays set until onSessionTerminate runs.
		if (FSession != null) {
			throw new EElSSHForwardingError("Component is already connected");
		}

		// Opening needs some way to judge the server key: either an OnKeyValidate handler or a
		// trusted key store. Without either, the exception in the else branch is thrown before
		// anything is created or cleared.
		if (FOnKeyValidate.method.code != null || FTrustedKeys != null) {
			publicMethodStart();
		
			try {
				// This drops any key left from an earlier session, so getServerKey does not report
				// the previous server's key for the new connection.
				FServerKey.clear();
				// createSession is the subclass hook. The base version returns null, so a subclass
				// must override it for open to work.
				FSession = createSession();
				// Because the session frees itself when it terminates, this object never frees it.
				// The only link back is onSessionTerminate clearing FSession.
				FSession.setFreeOnTerminate(true);
				FSession.resume();                
			} finally {
				publicMethodEnd();
			}        
		} else {
			throw new EElSSHForwardingError("Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper certificate key code there.");
		}
	}

	public final void close() 
	{
		publicMethodStart();

		try {
			if (FSession != null) {
				// The flush setting is copied at close time, so the current value of
				// FlushCachedDataOnClose applies even if it changed while the session ran.
				// FCloseWait marks this as a waiting close.
				FSession.FFlushCachedData = FFlushCachedDataOnClose;
				FSession.FCloseWait = true;
				FSession.FCloseCalled = true;
				FSession.terminate();
				// close returns only after onSessionTerminate has set FSession to null. sleep(0)
				// yields between checks instead of blocking. If no session exists, the method
				// returns at once.
				while (FSession != null) {
					SBThreading.sleep(0);
				}
			}        
		} finally {
			publicMethodEnd();
		}   
	}

	public final void close(boolean ACloseWait) 
	{
		// With false, termination is requested and the call returns at once, leaving FSession set
		// and getActive true until the session reports termination. With true, it behaves exactly
		// like close().
		if (!ACloseWait) {
			publicMethodStart();
			
			try {
				if (FSession != null) {
					FSession.FFlushCachedData = FFlushCachedDataOnClose;
					FSession.FCloseWait = ACloseWait;
					FSession.FCloseCalled = true;
					FSession.terminate();
				}
			} finally {
				publicMethodEnd();
			}            
		} else {
			close();
        }
	}

	public final void renegotiateCiphers()  
	{
		publicMethodStart();

		try {
			// Without a session there is nothing to renegotiate, and the call silently does
			// nothing.
			if (FSession != null) {
				FSession.renegotiateCiphers();
			}       
		} finally {
			publicMethodEnd();
		}
	}

	public final void sendIgnore(byte[] Data, int Index, int Length)  
	{
		publicMethodStart();

		try {
			// Only the Index/Length slice of Data is handed to the session, to be scheduled as a
			// special message. Without a session, the call does nothing and sends nothing.
			if (FSession != null) {
				FSession.scheduleSpecialMessage((short)2/*m_ignore*/, Data, Index, Length);
			}
		} finally {
			publicMethodEnd();
		}
	}

	// event handlers
	protected final void doAuthenticationFailed(final TObject Sender, int AFailedMethods)  
	{
		// The do* methods are called with the session's sender. Each forwards to the user's
		// handler only when one is assigned (method.code non-null), and passes this component as
		// the sender instead.
		if (FOnAuthenticationFailed.method.code != null) {
			FOnAuthenticationFailed.invoke(this, AFailedMethods);
		}       
	}

	protected final void doAuthenticationKeyboard(final TObject Sender, final TElStringList Prompts, boolean[] Echo, final TElStringList Replies)  
	{
		{ 
			// The handler receives a fresh array of Echo's length (zero when Echo is null), filled
			// by fpc_copy_shallow_array. Any writes the handler makes to Echo's entries therefore
			// do not reach the caller's array.
			boolean[] _Echo = new boolean[Echo != null ? Echo.length : 0];		
			
			system.fpc_copy_shallow_array(Echo, _Echo, -1, -1);
			Echo = _Echo;
		}

		// The prompt name and instruction are copied from the session before the handler runs, so
		// getKbdIntName and getKbdIntInstruction are current inside the handler. This line
		// requires FSession to be non-null.
		FKbdIntName = FSession.FKbdIntName;
		FKbdIntInstruction = FSession.FKbdIntInstruction;

		if (FOnAuthenticationKeyboard.method.code != null) {
			FOnAuthenticationKeyboard.invoke(this, Prompts, Echo, Replies);
		}        
	}

	protected final void doAuthenticationSuccess(final TObject Sender)  
	{
		if (FOnAuthenticationSuccess.method.code != null) {
			FOnAuthenticationSuccess.invoke(this);
		}        
	}

	protected final void doError(final TObject Sender, int Code)  
	{
		if (FOnError.method.code != null) {
			FOnError.invoke(this, Code);
		}
	}

	/**
	 * Unlike doPrivateKeyNeeded, this leaves Accept untouched when no handler is assigned, so the
	 * caller's existing value stands.
	 */
	protected final void doKeyValidate(final TObject Sender, final TElSSHKey Key, final TSBBoolean Accept)  
	{
		if (FOnKeyValidate.method.code != null) {
			FOnKeyValidate.invoke(this, Key, Accept);
		}
	}
 
	protected final void doBanner(final TObject Sender, final byte[] Text, final byte[] Lang)  
	{
		if (FOnBanner.method.code != null) {
			FOnBanner.invoke(this, Text, Lang);
		}
	}

	protected final void doPrivateKeyNeeded(final TObject Sender, final TElSSHKey Key, final TSBBoolean Accept)  
	{
		// With no handler, Accept is overwritten with true through fpcDeepCopy, so key requests
		// are accepted by default. Once a handler is assigned, Accept holds whatever the handler
		// leaves in it.
		if (FOnPrivateKeyNeeded.method.code == null) {
			TSBBoolean.assign(true).fpcDeepCopy(Accept);
		} else {
			FOnPrivateKeyNeeded.invoke(this, Key, Accept);
		}
	}

	protected final void doDNSKeyNeeded(final TObject Sender, final String HostName, short AKeyTag, byte AAlgorithm, final TElDNSPublicKeyRecord[] APublicKeys, final TSBBoolean Accept)   
	{
		AKeyTag = (short)(AKeyTag & (65535));
		AAlgorithm = (byte)(AAlgorithm & (255));

		if (FOnDNSKeyNeeded.method.code != null) {
			// The handler gets a one-element array holding the first record so that it can replace
			// it. The record is then copied back into APublicKeys[0]. When a handler is assigned,
			// APublicKeys must be non-null with at least one element.
			final TElDNSPublicKeyRecord[] rr0 = { APublicKeys[0] };
			FOnDNSKeyNeeded.invoke(this, HostName, (short)AKeyTag, (byte)AAlgorithm, rr0, Accept);
			APublicKeys[0] = rr0[0];
		}
	}

	protected final void doDNSKeyValidate(final TObject Sender, final TElDNSPublicKeyRecord APublicKey, final TSBBoolean Valid)  
	{
		if (FOnDNSKeyValidate.method.code != null) {
			FOnDNSKeyValidate.invoke(this, APublicKey, Valid);
		}
	}

	protected final void doDNSResolve(final TObject Sender, final String HostName, final TElDNSResourceRecordSet Records, int ErrorCode, byte AStatusCode)  
	{
		AStatusCode = (byte)(AStatusCode & (255));

		if (FOnDNSResolve.method.code != null) {
			FOnDNSResolve.invoke(this, HostName, Records, ErrorCode, (byte)AStatusCode);
		}
	}    

	// properties
	public final void setPortKnock(final TElPortKnock Value)  
	{
		FPortKnock = Value;
	}

	/**
	 * These accessors mask the short index with 65535 before indexing. For example, (short)5 reads
	 * entry 5, while (short)-1 becomes 65535, which is outside every table and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final boolean getEncryptionAlgorithm(short Index)  
	{
		return FEncryptionAlgorithms[Index & (65535)];
	}

	public final void setEncryptionAlgorithm(short Index, boolean Value)  
	{
		FEncryptionAlgorithms[Index & (65535)] = Value;
	}

	public final boolean getCompressionAlgorithm(short Index)  
	{
		return FCompressionAlgorithms[Index & (65535)];
	}

	public final void setCompressionAlgorithm(short Index, boolean Value)  
	{
		FCompressionAlgorithms[Index & (65535)] = Value;
	}

	public final boolean getMACAlgorithm(short Index)  
	{
		return FMacAlgorithms[Index & (65535)];
	}

	public final void setMACAlgorithm(short Index, boolean Value)  
	{
		FMacAlgorithms[Index & (65535)] = Value;
	}

	public final boolean getKexAlgorithm(short Index)  
	{
		return FKexAlgorithms[Index & (65535)];
	}

	/**
	 * The no-argument overload returns the FKexAlgorithm field, which is separate from the
	 * per-index enable flags read by getKexAlgorithm(short).
	 */
	public final short getKexAlgorithm()
	{
		return FKexAlgorithm;		
	}

	public final void setKexAlgorithm(short Index, boolean Value)  
	{
		FKexAlgorithms[Index & (65535)] = Value;
	}

	public final boolean getPublicKeyAlgorithm(short Index)  
	{
		return FPublicKeyAlgorithms[Index & (65535)];
	}

	public final short getPublicKeyAlgorithm()
	{
		return FPublicKeyAlgorithm;		
	}

	public final void setPublicKeyAlgorithm(short Index, boolean Value)  
	{
		FPublicKeyAlgorithms[Index & (65535)] = Value;
	}
    
	public final TElSSHCustomKeyStorage getKeyStorage()  
	{
		return FKeyStorage;
	}

	public final void setKeyStorage(final TElSSHCustomKeyStorage Value)  
	{
		FKeyStorage = Value;
	}
    
	public final void setSocketTimeout(int Value)  
	{
		// Negative values and unchanged values are ignored. For example, setSocketTimeout(-5)
		// leaves the timeout as it was.
		if (FSocketTimeout != Value && Value >= 0) {
			FSocketTimeout = Value;
		}
	}

	public final void setUseSocks(boolean Value)  
	{
		FUseSocks = Value;
		
		// Turning SOCKS on switches web tunneling off. That call passes false, so it does not call
		// back into this setter, and through these two setters both flags are never left true
		// together.
		if (Value) {
			setUseWebTunneling(false);
        }
	}
    
	public final void setUseWebTunneling(boolean Value)  
	{
		FUseWebTunneling = Value;
		
		// This is the mirror of setUseSocks: enabling web tunneling clears FUseSocks, and because
		// false is passed, the calls do not bounce back.
		if (Value) {
			setUseSocks(false);
        }
	}
    
	public final void setIncomingSpeedLimit(int Value)  
	{
		FIncomingSpeedLimit = Value;

		// The new limit is stored for later sessions and also applied at once to a running
		// session's socket, when one exists.
		if (FSession != null && FSession.FSocket != null) {
			FSession.FSocket.setIncomingSpeedLimit(Value);
        }
	}

	public final void setOutgoingSpeedLimit(int Value)  
	{
		FOutgoingSpeedLimit = Value;

		if (FSession != null && FSession.FSocket != null) {
			FSession.FSocket.setOutgoingSpeedLimit(Value);
        }
	}
    
	// setup    
	protected final void setupSSHProperties() 
	{
		int i = 0;
		
		// Each do-while starts at -1 and increments before use. The encryption loop below
		// therefore touches indices 0 to 36 and stops when i reaches 36, covering all 37 entries.
		i = -1;
		
		do {
			i++;   
			setEncryptionAlgorithm((short)i, true);
			setEncryptionAlgorithmPriority((short)i, 0);
		} while (!(i >= 37 - 1));        
        
		i = -1;
		
		do {
			i++;   
			setCompressionAlgorithm((short)i, true);
			setCompressionAlgorithmPriority((short)i, 0);
		} while (!(i >= 3 - 1));

		i = -1;
		
		do {
			i++;  
			setMACAlgorithm((short)i, true);
			setMACAlgorithmPriority((short)i, 0);
		} while (!(i >= 19 - 1));

		i = -1;
		
		do {
			i++; 
			setPublicKeyAlgorithm((short)i, true);
			setPublicKeyAlgorithmPriority((short)i, 0);
		} while (!(i >= 37 - 1));

		// only the first four key exchange algorithms are enabled by default
		i = -1;
		
		// Tracing the loop: i becomes 0, 1, 2 and 3, and the loop stops once i is 3. Entries 4 to
		// 20 keep the false flag and zero priority they got when the arrays were allocated.
		do {
			i++; 
			setKexAlgorithm((short)i, true);
			setKexAlgorithmPriority((short)i, 0);
		} while (!(i >= 3));

		// This is a bit mask of enabled authentication types. Each flag maps to a priority slot by
		// bit position in getAuthTypePriority.
		FAuthenticationTypes = 2 | 4 | 16;

		FSoftwareName = "ObnoRix.9";
		FVersions = (2);
		FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;
		
		{
			// The upper bound is length minus one, and the loop is skipped when the array is null
			// or empty. During construction it is still null, so nothing happens here then.
			int _stmp_1 = (int)((FAuthTypePriorities != null ? FAuthTypePriorities.length : 0) - 1);
			
			i = -1;
			
			if (_stmp_1 >= 0) {
				do {
					i++;
					FAuthTypePriorities[i] = 0;        
				} while (!(i >= _stmp_1));
			}
		}
		
		// These defaults are what the window-size, packet-size and cert-mode getters return while
		// no session exists.
		FMinWindowSize = 2048;
		FDefaultWindowSize = 2048000;
		FMaxSSHPacketSize = 262144;
		FCertAuthMode = TSBSSHCertAuthMode.camAuto;
		FObfuscateHandshake = false;
		FObfuscationPassword = "";
	}   

	/**
	 * Without a session there is no connection list, so every index is reported as out of bounds
	 * with the requested index in the message. With a session, range checking is left to the
	 * session's list.
	 */
	protected final TElSSHForwardedConnection getConnection(int Index)  
	{
		if (FSession == null) {
			throw new EElSSHForwardingError(SBStrUtils.format("Index out of bounds (%d)", new Object[] { Index }));
		} else {
			return (TElSSHForwardedConnection)(FSession.FConnections.getItem(Index));
		}        
	}

	/**
	 * This reports zero without a session, which matches getConnection throwing for any index in
	 * that state.
	 */
	protected final int getConnectionCount()  
	{
		return FSession == null ? 0 : FSession.FConnections.getCount();
	}

	/**
	 * The base version returns null. open calls setFreeOnTerminate on the result, so a subclass
	 * must return a real session.
	 */
	protected TElSSHForwardingSession createSession() throws ClassNotFoundException
	{
		return null;
	}

	/**
	 * This stays true from open until onSessionTerminate runs, including the interval after a
	 * non-waiting close.
	 */
	public final boolean getActive()  
	{
		return FSession != null;        
	}

	public final int getEncryptionAlgorithmPriority(short Index)  
	{
		return FEncryptionAlgorithmPriorities[Index & (65535)];
	}

	public final int getCompressionAlgorithmPriority(short Index)  
	{
		return FCompressionAlgorithmPriorities[Index & (65535)];
	}

	public final int getMACAlgorithmPriority(short Index)  
	{
		return FMACAlgorithmPriorities[Index & (65535)];
	}

	public final void setEncryptionAlgorithmPriority(short Index, int Value)  
	{
		FEncryptionAlgorithmPriorities[Index & (65535)] = Value;
	}

	public final void setCompressionAlgorithmPriority(short Index, int Value)  
	{
		FCompressionAlgorithmPriorities[Index & (65535)] = Value;
	}

	public final void setMACAlgorithmPriority(short Index, int Value)  
	{
		FMACAlgorithmPriorities[Index & (65535)] = Value;
	}

	public final int getKexAlgorithmPriority(short Index)  
	{
		return FKexAlgorithmPriorities[Index & (65535)];
	}

	public final void setKexAlgorithmPriority(short Index, int Value)  
	{
		FKexAlgorithmPriorities[Index & (65535)] = Value;
	}

	public final int getPublicKeyAlgorithmPriority(short Index)  
	{
		return FPublicKeyAlgorithmPriorities[Index & (65535)];
	}

	public final void setPublicKeyAlgorithmPriority(short Index, int Value)  
	{
		FPublicKeyAlgorithmPriorities[Index & (65535)] = Value;
	}

	public final void setIntercept(final TElSSHForwardingIntercept Value)  
	{
		if (FIntercept != Value) {
			FIntercept = Value;
        }
	}

	/**
	 * There is no range check here, so a bad index fails inside FTunnels.getItem.
	 */
	public final TElSSHForwardingTunnel getTunnel(int Index)  
	{
		return (TElSSHForwardingTunnel)(FTunnels.getItem(Index));
	}

	public final int getTunnelCount()  
	{
		return FTunnels.getCount();
	}

	/**
	 * The single-tunnel properties all use tunnel 0 and create it first if the list is empty. Even
	 * the getters can therefore add a tunnel, and after any of these calls getTunnelCount is at
	 * least 1.
	 */
	public final void setDestHost(final String Value)  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));        
        }
		
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setDestHost(Value);        
	}

	public final String getDestHost()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));        
        }

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getDestHost();        
	}

	public final void setDestPort(int Value)  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));        
        }

		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setDestPort(Value);        
	}

	public final int getDestPort()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getDestPort();        
	}

	protected boolean getDestUseIPv6()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getDestUseIPv6();
	}

	/**
	 * This reports what tunnel 0 actually uses, through getUsingIPv6, as opposed to the requested
	 * setting returned by getDestUseIPv6. getForwardedUsingIPv6 reads the same value.
	 */
	protected boolean getDestUsingIPv6()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getUsingIPv6();        
	}

	protected void setDestUseIPv6(boolean Value)  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setDestUseIPv6(Value);
	}

	public final void setForwardedHost(final String Value)  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setForwardedHost(Value);     
	}

	public final String getForwardedHost()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getForwardedHost();
	}

	public final void setForwardedPort(int Value)  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setForwardedPort(Value);
	}

	public final int getForwardedPort()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getForwardedPort();        
	}

	protected boolean getForwardedUseIPv6()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getForwardedUseIPv6();
	}

	protected boolean getForwardedUsingIPv6()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getUsingIPv6();        
	}

	protected void setForwardedUseIPv6(boolean Value)  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setForwardedUseIPv6(Value);
	}

	/**
	 * Value is passed to the owned FDNS object's assign method instead of replacing the field.
	 * FDNS therefore stays the object created in the constructor and freed in Destroy.
	 */
	public final void setDNS(final TElDNSSettings Value)  
	{
		FDNS.assign(Value);        
	}

	/**
	 * Reading the bound port also creates tunnel 0 when none exists, like the other single-tunnel
	 * accessors.
	 */
	public final int getBoundPort()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getBoundPort();        
	}

	public final int getSocketReadBufSize()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getSocketReadBufSize();        
	}

	public final void setSocketReadBufSize(int Value)  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}

		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setSocketReadBufSize(Value);
	}

	public final int getSocketWriteBufSize()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getSocketWriteBufSize();        
	}

	public final void setSocketWriteBufSize(int Value)  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}

		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setSocketWriteBufSize(Value);
	}

	public final int getMaxCacheSize()  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		}

		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getMaxCacheSize(); 
	}

	public final void setMaxCacheSize(int Value)  
	{
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
        }

		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setMaxCacheSize(Value);
	}

	public final boolean getUsingIPv6()  
	{
		boolean result = false;
		
		publicMethodStart();
		
		try {
			// This reports false when there is no session or the session has no socket yet, rather
			// than reading an unset value.
			result = FSession != null && FSession.FSocket != null ? FSession.FSocket.getUsingIPv6() : false;     
		} finally {
			publicMethodEnd();
		}

		return result;
	}

	public final int addTunnel()  
	{
		int result = 0;
		
		publicMethodStart();
		
		try {
			result = FTunnels.add_2(new TElSSHForwardingTunnel(this));
			
			// A tunnel added before open is marked to open automatically with the session. A
			// tunnel added while a session runs is marked not to, so it waits for an explicit
			// open.
			if (FSession == null) { 
				getTunnel(result).FAutoOpen = true;
			} else {	
				getTunnel(result).FAutoOpen = false;
            }
		} finally {
			publicMethodEnd();
		}

		return result;
	}

	public final void removeTunnel(int Index)  
	{
		TElSSHForwardingTunnel Tunnel = null;

		publicMethodStart();

		try {
			Tunnel = getTunnel(Index);
			// An active tunnel is closed before it leaves the list, so it is never freed while
			// still open.
			if (Tunnel.getActive()) {
				Tunnel.close();
            }
			// The tunnel is removed from the list before it is freed, so FTunnels never holds a
			// freed object. Tunnels after Index move down by one position.
			FTunnels.removeAt(Index);


			{
				// This uses the same one-element array pattern as Destroy, letting freeAndNil
				// replace the local reference.
				Object[] __TempObjRef_6 = { Tunnel };	
				SBUtils.freeAndNil(__TempObjRef_6);
				Tunnel= (TElSSHForwardingTunnel)__TempObjRef_6[0];
			}
		} finally {
			publicMethodEnd();
		}
	}

	public final void clearTunnels()  
	{
		// The loop repeatedly takes the first tunnel until getTunnelCount reports none. Each
		// removal goes through removeTunnel, so active tunnels are closed before being freed. On
		// an empty list, the loop body never runs.
		while (getTunnelCount() > 0) {
			removeTunnel(0);        
        }            
	}

	public final void setAuthAttempts(int Value)  
	{
		// The value is stored for the next session and also applied to a running one.
		FAuthAttempts = Value;
		
		if (FSession != null) {
			FSession.setAuthAttempts(Value);
        }
	}

	public final int getAuthTypePriority(int AuthType)  
	{
		int result = 0;
		
		if (FSession == null) {
			int i = 0;
			int j = 0;
			i = AuthType;
			j = 0;
			
			// The flag is converted to its bit position by shifting right until it is 1 or less.
			// For example, 16 goes 8, 4, 2, 1, giving j = 4. A value that is not a power of two,
			// such as 6, goes 3, 1, giving j = 2, the same as 4. Values 0, 1 and negatives give j
			// = 0.
			while (i > 1) {
				i = i >>> 1;
				j++;
			}
			
			// A slot past the array returns 0. For example, flag 32 gives j = 5, which is not
			// below the length of 5, so the result is 0. The same holds when the array is null.
			result = (int)((FAuthTypePriorities != null ? FAuthTypePriorities.length : 0) > j ? FAuthTypePriorities[j] : 0);
		} else {
			// While a session runs, the session client's value is returned instead of the local
			// table, so the two can differ after a set made directly on the session.
			result = FSession.FClient.getAuthTypePriority(AuthType);
        }

		return result;        
	}

	public final void setAuthTypePriority(int AuthType, int Value)  
	{
		int i = 0;
		// The session is updated first, then the local slot. A flag whose slot lies beyond the
		// table, such as 32, still reaches a live session but leaves the local table unchanged.
		if (FSession != null) {
			FSession.FClient.setAuthTypePriorities(AuthType, Value);
        }
		
		int j = 0;
		i = AuthType;
		j = 0;
		
		while (i > 1) {
			i = i >>> 1;
			j++;
		}        

		if ((FAuthTypePriorities != null ? FAuthTypePriorities.length : 0) > j) {
			FAuthTypePriorities[j] = Value;
		}        
	}

	/**
	 * Unlike getAuthTypePriority, this always reads the local table, even while a session is
	 * running. It uses the same bit-position mapping and returns 0 out of range.
	 */
	public final int getAuthTypePrioritiesInt(int AuthType)  
	{
		int result = 0;
		int i = AuthType;
		int j = 0;
		
		while (i > 1) {
			i = i >>> 1;
			j++;
		}

		result = (int)((FAuthTypePriorities != null ? FAuthTypePriorities.length : 0) > j ? FAuthTypePriorities[j] : 0);

		return result;        
	}

	public final void setSSHAuthOrder(TSBSSHAuthOrder Value)  
	{
		// The order is stored for future sessions and pushed to a running session's client.
		FSSHAuthOrder = Value;
		if (FSession != null) {
			FSession.FClient.setSSHAuthOrder(Value);
        }
	}

	public final void setTrustedKeys(final TElSSHCustomKeyStorage Value)  
	{
		// Nothing happens when the same storage is set again. A different one, including null, is
		// stored and passed to a running session's client.
		if (FTrustedKeys != Value) {
			FTrustedKeys = Value;

			if (FSession != null) {
				FSession.FClient.setTrustedKeys(Value);
			}                   
		}        
	}

	public final void setCryptoProviderManager(final TElCustomCryptoProviderManager Value)  
	{
		// This follows the same rule as setTrustedKeys: only a changed manager is stored and
		// forwarded to a live session.
		if (FCryptoProviderManager != Value) {
			FCryptoProviderManager = Value;
			if (FSession != null) {
				FSession.FClient.setCryptoProviderManager(Value);
			}
		}
	}

	public final int getDefaultWindowSize()  
	{
		int result = 0;

		if (FSession != null) {
			// While a session runs, the cached field is overwritten from the client. After the
			// session ends, the getter returns the last value read during the session, not
			// necessarily the last value set. getMinWindowSize, getMaxSSHPacketSize and
			// getCertAuthMode behave the same way.
			FDefaultWindowSize = FSession.FClient.getDefaultWindowSize();
        }
		
		result = FDefaultWindowSize;

		return result;
	}

	public final void setDefaultWindowSize(int Value)  
	{
		// The value is stored for later sessions and also pushed to a running session's client.
		FDefaultWindowSize = Value;
		
		if (FSession != null) {
			FSession.FClient.setDefaultWindowSize(Value);
        }
	}

	public final int getMinWindowSize()  
	{
		int result = 0;
		
		if (FSession != null) {
			FMinWindowSize = FSession.FClient.getMinWindowSize();
        }
		
		result = FMinWindowSize;

		return result;
	}
    
	public final void setMinWindowSize(int Value)  
	{
		FMinWindowSize = Value;
		
		if (FSession != null) {
			FSession.FClient.setMinWindowSize(Value);
        }
	}

	public final int getMaxSSHPacketSize()  
	{
		int result = 0;
		
		if (FSession != null) {
			FMaxSSHPacketSize = FSession.FClient.getMaxSSHPacketSize();
        }
		
		result = FMaxSSHPacketSize;

		return result;
	}

	public final void setMaxSSHPacketSize(int Value)  
	{
		FMaxSSHPacketSize = Value;
		
		if (FSession != null) {
			FSession.FClient.setMaxSSHPacketSize(Value);
        }
	}

	public final TSBSSHCertAuthMode getCertAuthMode()  
	{
		// The camAuto initial value is always replaced by FCertAuthMode, possibly after
		// FCertAuthMode has been refreshed from the session.
		TSBSSHCertAuthMode result = TSBSSHCertAuthMode.camAuto;
		
		if (FSession != null) {
			FCertAuthMode = FSession.FClient.getCertAuthMode();
        }
		
		result = FCertAuthMode;

		return result;
	}

	public final void setCertAuthMode(final TSBSSHCertAuthMode value)   
	{
		FCertAuthMode = value;
		
		if (FSession != null) {
			FSession.FClient.setCertAuthMode(value);
        }
	}

	public final long getTotalBytesSent()  
	{
		long result = 0;
		
		// The byte counters come only from a live session, so they read 0 before open and again
		// once FSession has been cleared.
		if (FSession == null) {
			result = 0;
		} else {
			result = FSession.FClient.getTotalBytesSent();
        }

		return result;
	}
    
	public final long getTotalBytesReceived()  
	{
		long result = 0;
		
		if (FSession == null) {
			result = 0;
		} else {
			result = FSession.FClient.getTotalBytesReceived();
        }

		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getAddress() 
	{
		return FAddress;
	}

	public int getAuthAttempts() 
	{
		return FAuthAttempts;
	}

	public int getAuthenticationTypes() 
	{
		return FAuthenticationTypes;
	}

	public boolean getAutoAdjustCiphers() 
	{
		return FAutoAdjustCiphers;
	}

	public boolean getAutoAdjustPriority() 
	{
		return FAutoAdjustPriority;
	}

	public String getClientHostname() 
	{
		return FClientHostname;
	}

	public String getClientUsername() 
	{
		return FClientUsername;
	}

	public boolean getCloseIfNoActiveTunnels() 
	{
		return FCloseIfNoActiveTunnels;
	}

	public short getCompressionAlgorithmClientToServer() 
	{
		return FCompressionAlgorithmCS;
	}

	public short getCompressionAlgorithmServerToClient() 
	{
		return FCompressionAlgorithmSC;
	}

	public int getCompressionLevel() 
	{
		return FCompressionLevel;
	}

	/**
	 * This delegates to getConnection, so it throws in the same way when there is no session.
	 */
	protected final TElSSHForwardedConnection getConnections(int Index) 
	{
		return getConnection(Index);
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager() 
	{
		return FCryptoProviderManager;
	}

	/**
	 * This returns the owned settings object itself, so changes made through it affect this
	 * component directly.
	 */
	public TElDNSSettings getDNS() 
	{
		return FDNS;
	}

	public short getEncryptionAlgorithmClientToServer() 
	{
		return FEncryptionAlgorithmCS;
	}

	public short getEncryptionAlgorithmServerToClient() 
	{
		return FEncryptionAlgorithmSC;
	}

	public boolean getEstablishShellChannel() 
	{
		return FEstablishShellChannel;
	}

	public boolean getFlushCachedDataOnClose() 
	{
		return FFlushCachedDataOnClose;
	}

	public boolean getForceCompression() 
	{
		return FForceCompression;
	}

	public int getGlobalKeepAlivePeriod() 
	{
		return FGlobalKeepAlivePeriod;
	}

	public int getInactivityPeriod() 
	{
		return FInactivityPeriod;
	}

	public int getIncomingSpeedLimit() 
	{
		return FIncomingSpeedLimit;
	}

	public TElSSHForwardingIntercept getIntercept() 
	{
		return FIntercept;
	}

	public String getKbdIntInstruction() 
	{
		return FKbdIntInstruction;
	}

	public String getKbdIntName() 
	{
		return FKbdIntName;
	}

	public int getKeepAlivePeriod() 
	{
		return FKeepAlivePeriod;
	}

	public short getMacAlgorithmClientToServer() 
	{
		return FMacAlgorithmCS;
	}

	public short getMacAlgorithmServerToClient() 
	{
		return FMacAlgorithmSC;
	}

	public boolean getObfuscateHandshake() 
	{
		return FObfuscateHandshake;
	}

	public String getObfuscationPassword() 
	{
		return FObfuscationPassword;
	}

	public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt() 
	{
		// Event getters return a fresh copy of the stored holder. Changing the returned object
		// does not change the installed handler; the matching setter must be used for that.
		TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
		
		FOnAuthenticationAttempt.fpcDeepCopy(result);
		
		return result;
	}

	public TSSHAuthenticationFailedEvent getOnAuthenticationFailed() 
	{
		TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
		
		FOnAuthenticationFailed.fpcDeepCopy(result);
		
		return result;
	}

	public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard() 
	{
		TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
		
		FOnAuthenticationKeyboard.fpcDeepCopy(result);
		
		return result;
	}

	public TSSHAuthenticationStartEvent getOnAuthenticationStart() 
	{
		TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
		
		FOnAuthenticationStart.fpcDeepCopy(result);
		
		return result;
	}

	public TNotifyEvent getOnAuthenticationSuccess() 
	{
		TNotifyEvent result = new TNotifyEvent();
		
		FOnAuthenticationSuccess.fpcDeepCopy(result);
		
		return result;
	}

	public TSSHBannerEvent getOnBanner() 
	{
		TSSHBannerEvent result = new TSSHBannerEvent();
		
		FOnBanner.fpcDeepCopy(result);
		
		return result;
	}

	public TSBSSHBeforeConnectingEvent getOnBeforeConnecting() 
	{
		TSBSSHBeforeConnectingEvent result = new TSBSSHBeforeConnectingEvent();
		
		FOnBeforeConnecting.fpcDeepCopy(result);
		
		return result;
	}

	public TNotifyEvent getOnCiphersNegotiated() 
	{
		TNotifyEvent result = new TNotifyEvent();
		
		FOnCiphersNegotiated.fpcDeepCopy(result);
		
		return result;
	}

	public TNotifyEvent getOnClose() 
	{
		TNotifyEvent result = new TNotifyEvent();
		
		FOnClose.fpcDeepCopy(result);
		
		return result;
	}

	public TSBSSHConnectionEvent getOnConnectionChange() 
	{
		TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
		
		FOnConnectionChange.fpcDeepCopy(result);
		
		return result;
	}

	public TSBSSHConnectionEvent getOnConnectionClose() 
	{
		TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
		
		FOnConnectionClose.fpcDeepCopy(result);
		
		return result;
	}

	public TSBSSHConnectionErrorEvent getOnConnectionError() 
	{
		TSBSSHConnectionErrorEvent result = new TSBSSHConnectionErrorEvent();
		
		FOnConnectionError.fpcDeepCopy(result);
		
		return result;
	}

	public TSBSSHConnectionEvent getOnConnectionOpen() 
	{
		TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
		
		FOnConnectionOpen.fpcDeepCopy(result);
		
		return result;
	}

	public TSBSSHConnectionEvent getOnConnectionWork() 
	{
		TSBSSHConnectionEvent result = new TSBSSHConnectionEvent();
		
		FOnConnectionWork.fpcDeepCopy(result);
		
		return result;
	}

	protected TNotifyEvent getOnConnectionsRefresh() 
	{
		TNotifyEvent result = new TNotifyEvent();
		
		FOnConnectionsRefresh.fpcDeepCopy(result);
		
		return result;
	}
    
	public TSSHErrorEvent getOnDNSError() 
	{
		TSSHErrorEvent result = new TSSHErrorEvent();
		
		FOnDNSError.fpcDeepCopy(result);
		
		return result;
	}

	public TSBDNSKeyNeededEvent getOnDNSKeyNeeded() 
	{
		TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
		
		FOnDNSKeyNeeded.fpcDeepCopy(result);
		
		return result;
	}

	public TSBDNSKeyValidateEvent getOnDNSKeyValidate() 
	{
		TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
		
		FOnDNSKeyValidate.fpcDeepCopy(result);
		
		return result;
	}

	public TSBDNSResolveEvent getOnDNSResolve() 
	{
		TSBDNSResolveEvent result = new TSBDNSResolveEvent();
		
		FOnDNSResolve.fpcDeepCopy(result);
		
		return result;
	}

	public TSSHDataEvent getOnDebugData() 
	{
		TSSHDataEvent result = new TSSHDataEvent();
		
		FOnDebugData.fpcDeepCopy(result);
		
		return result;
	}

	public TSSHErrorEvent getOnError() 
	{
		TSSHErrorEvent result = new TSSHErrorEvent();
		
		FOnError.fpcDeepCopy(result);
		
		return result;
	}

	public TSSHKexInitReceivedEvent getOnKexInitReceived() 
	{
		TSSHKexInitReceivedEvent result = new TSSHKexInitReceivedEvent();
		
		FOnKexInitReceived.fpcDeepCopy(result);
		
		return result;
	}

	public TSSHKeyValidateEvent getOnKeyValidate() 
	{
		TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
		
		FOnKeyValidate.fpcDeepCopy(result);
		
		return result;
	}

	public TNotifyEvent getOnOpen() 
	{
		TNotifyEvent result = new TNotifyEvent();
		
		FOnOpen.fpcDeepCopy(result);
		
		return result;
	}

	public TSSHPasswordChangeRequestEvent getOnPasswordChangeRequest() 
	{
		TSSHPasswordChangeRequestEvent result = new TSSHPasswordChangeRequestEvent();
		
		FOnPasswordChangeRequest.fpcDeepCopy(result);
		
		return result;
	}

	public TSSHPrivateKeyNeededEvent getOnPrivateKeyNeeded() 
	{
		TSSHPrivateKeyNeededEvent result = new TSSHPrivateKeyNeededEvent();
		FOnPrivateKeyNeeded.fpcDeepCopy(result);
		
		return result;
	}

	public TSBSSHTunnelEvent getOnTunnelClose() 
	{
		TSBSSHTunnelEvent result = new TSBSSHTunnelEvent();
		
		FOnTunnelClose.fpcDeepCopy(result);
		
		return result;
	}

	public TSBSSHTunnelEvent getOnTunnelOpen() 
	{
		TSBSSHTunnelEvent result = new TSBSSHTunnelEvent();
		
		FOnTunnelOpen.fpcDeepCopy(result);
		
		return result;
	}

	public int getOutgoingSpeedLimit() 
	{
		return FOutgoingSpeedLimit;
	}

	public String getPassword() 
	{
		return FPassword;
	}

	public int getPort() 
	{
		return FPort;
	}

	public TElPortKnock getPortKnock() 
	{
		return FPortKnock;
	}

	public TSBSSHForwardingPriority getPriority() 
	{
		// The sfpLow initial value is always overwritten, so the result is exactly FPriority.
		TSBSSHForwardingPriority result = TSBSSHForwardingPriority.sfpLow;
		result = FPriority;
		
		return result;
	}

	public boolean getRequestPasswordChange() 
	{
		return FRequestPasswordChange;
	}

	public TSBSSHAuthOrder getSSHAuthOrder() 
	{
		TSBSSHAuthOrder result =  TSBSSHAuthOrder.aoDefault;
		result = FSSHAuthOrder;	
		
		return result;
	}

	public String getServerCloseReason() 
	{
		return FServerCloseReason;
	}

	/**
	 * This returns the owned key object, not a copy. It is cleared at the next open and passed to
	 * freeAndNil in Destroy.
	 */
	public TElSSHKey getServerKey() 
	{
		return FServerKey;
	}

	public String getServerSoftwareName() 
	{
		return FServerSoftwareName;
	}

	public int getSessionTimeout() 
	{
		return FSessionTimeout;
	}

	/**
	 * This is the owned settings object created in the constructor. It is freed in Destroy and can
	 * be modified in place before open.
	 */
	public TElSocketSettings getSocketSettings() 
	{
		return FSocketSettings;
	}

	public int getSocketTimeout() 
	{
		return FSocketTimeout;
	}

	public int getSocksAuthentication() 
	{
		return FSocksAuthentication;
	}

	public String getSocksPassword() 
	{
		return FSocksPassword;
	}

	public int getSocksPort() 
	{
		return FSocksPort;
	}

	public boolean getSocksResolveAddress() 
	{
		return FSocksResolveAddress;
	}

	public String getSocksServer() 
	{
		return FSocksServer;
	}

	public boolean getSocksUseIPv6() 
	{
		return FSocksUseIPv6;
	}

	public String getSocksUserCode() 
	{
		return FSocksUserCode;
	}

	public int getSocksVersion() 
	{
		return FSocksVersion;
	}

	public String getSoftwareName() 
	{
		return FSoftwareName;
	}

	public boolean getSynchronizeGUI() 
	{
		return FSynchronizeGUI;
	}

	public TElSSHCustomKeyStorage getTrustedKeys() 
	{
		return FTrustedKeys;
	}

	/**
	 * This is the same as getTunnel, with no range check of its own.
	 */
	public final TElSSHForwardingTunnel getTunnels(int Index) 
	{
		return getTunnel(Index);
	}

	public boolean getUseIPv6() 
	{
		return FUseIPv6;
	}

	public boolean getUseSocks() 
	{
		return FUseSocks;
	}

	public boolean getUseUTF8() 
	{
		return FUseUTF8;
	}

	public boolean getUseWebTunneling() 
	{
		return FUseWebTunneling;
	}

	public String getUsername() 
	{
		return FUsername;
	}

	public short getVersion() 
	{
		return FVersion;
	}

	public short getVersions() 
	{
		return FVersions;
	}

	public String getWebTunnelAddress() 
	{
		return FWebTunnelAddress;
	}

	public int getWebTunnelAuthentication() 
	{
		return FWebTunnelAuthentication;
	}

	public String getWebTunnelPassword() 
	{
		return FWebTunnelPassword;
	}

	public int getWebTunnelPort() 
	{
		return FWebTunnelPort;
	}

	/**
	 * This is an owned list, so headers can be added to it in place. It is freed in Destroy.
	 */
	public TElStringList getWebTunnelRequestHeaders() 
	{
		return FWebTunnelRequestHeaders;
	}

	public String getWebTunnelUserId() 
	{
		return FWebTunnelUserId;
	}

	public void setAddress(String newAddress)
	{
		FAddress = newAddress;
	}

	public void setAuthenticationTypes(int newAuthenticationTypes)
	{
		// The value is only stored. Unlike setAuthAttempts, it does not reach a session that is
		// already running.
		FAuthenticationTypes = newAuthenticationTypes;
	}

	public void setAutoAdjustCiphers(boolean newAutoAdjustCiphers)
	{
		FAutoAdjustCiphers = newAutoAdjustCiphers;
	}

	public void setAutoAdjustPriority(boolean newAutoAdjustPriority)
	{
		FAutoAdjustPriority = newAutoAdjustPriority;
	}

	public void setClientHostname(String newClientHostname)
	{
		FClientHostname = newClientHostname;
	}

	public void setClientUsername(String newClientUsername)
	{
		FClientUsername = newClientUsername;
	}

	public void setCloseIfNoActiveTunnels(boolean newCloseIfNoActiveTunnels)
	{
		FCloseIfNoActiveTunnels = newCloseIfNoActiveTunnels;
	}

	public void setCompressionLevel(int newCompressionLevel)
	{
		FCompressionLevel = newCompressionLevel;
	}

	public void setEstablishShellChannel(boolean newEstablishShellChannel)
	{
		FEstablishShellChannel = newEstablishShellChannel;
	}

	public void setFlushCachedDataOnClose(boolean newFlushCachedDataOnClose)
	{
		FFlushCachedDataOnClose = newFlushCachedDataOnClose;
	}

	public void setForceCompression(boolean newForceCompression)
	{
		FForceCompression = newForceCompression;
	}

	public void setGlobalKeepAlivePeriod(int newGlobalKeepAlivePeriod)
	{
		FGlobalKeepAlivePeriod = newGlobalKeepAlivePeriod;
	}

	public void setInactivityPeriod(int newInactivityPeriod)
	{
		FInactivityPeriod = newInactivityPeriod;
	}

	public void setKeepAlivePeriod(int newKeepAlivePeriod)
	{
		FKeepAlivePeriod = newKeepAlivePeriod;
	}

	public void setObfuscateHandshake(boolean newObfuscateHandshake)
	{
		FObfuscateHandshake = newObfuscateHandshake;
	}

	public void setObfuscationPassword(String newObfuscationPassword)
	{
		FObfuscationPassword = newObfuscationPassword;
	}

	public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent newOnAuthenticationAttempt)
	{
		// The argument is copied into the existing holder, so the object tested by the do* methods
		// stays the same one. A null argument throws NullPointerException.
		newOnAuthenticationAttempt.fpcDeepCopy(FOnAuthenticationAttempt);
	}

	public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent newOnAuthenticationFailed) 
	{
		newOnAuthenticationFailed.fpcDeepCopy(FOnAuthenticationFailed);
	}

	public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent newOnAuthenticationKeyboard)
	{
		newOnAuthenticationKeyboard.fpcDeepCopy(FOnAuthenticationKeyboard);
	}

	public void setOnAuthenticationStart(TSSHAuthenticationStartEvent newOnAuthenticationStart)
	{
		newOnAuthenticationStart.fpcDeepCopy(FOnAuthenticationStart);
	}

	public void setOnAuthenticationSuccess(TNotifyEvent newOnAuthenticationSuccess)
	{
		newOnAuthenticationSuccess.fpcDeepCopy(FOnAuthenticationSuccess);
	}

	public void setOnBanner(TSSHBannerEvent newOnBanner)
	{
		newOnBanner.fpcDeepCopy(FOnBanner);
	}

	public void setOnBeforeConnecting(TSBSSHBeforeConnectingEvent newOnBeforeConnecting)
	{
		newOnBeforeConnecting.fpcDeepCopy(FOnBeforeConnecting);
	}

	public void setOnCiphersNegotiated(TNotifyEvent newOnCiphersNegotiated)
	{
		newOnCiphersNegotiated.fpcDeepCopy(FOnCiphersNegotiated);
	}

	public void setOnClose(TNotifyEvent newOnClose) 
	{
		newOnClose.fpcDeepCopy(FOnClose);
	}

	public void setOnConnectionChange(TSBSSHConnectionEvent newOnConnectionChange) 
	{
		newOnConnectionChange.fpcDeepCopy(FOnConnectionChange);
	}

	public void setOnConnectionClose(TSBSSHConnectionEvent newOnConnectionClose) 
	{
		newOnConnectionClose.fpcDeepCopy(FOnConnectionClose);
	}

	public void setOnConnectionError(TSBSSHConnectionErrorEvent newOnConnectionError) 
	{
		newOnConnectionError.fpcDeepCopy(FOnConnectionError);
	}

	public void setOnConnectionOpen(TSBSSHConnectionEvent newOnConnectionOpen) 
	{
		newOnConnectionOpen.fpcDeepCopy(FOnConnectionOpen);
	}

	public void setOnConnectionWork(TSBSSHConnectionEvent newOnConnectionWork) 
	{
		newOnConnectionWork.fpcDeepCopy(FOnConnectionWork);
	}

	protected void setOnConnectionsRefresh(TNotifyEvent newOnConnectionsRefresh) 
	{
		newOnConnectionsRefresh.fpcDeepCopy(FOnConnectionsRefresh);
	}

	public void setOnDNSError(TSSHErrorEvent newOnDNSError) 
	{
		newOnDNSError.fpcDeepCopy(FOnDNSError);
	}

	public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent newOnDNSKeyNeeded) 
	{
		newOnDNSKeyNeeded.fpcDeepCopy(FOnDNSKeyNeeded);
	}

	public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent newOnDNSKeyValidate) 
	{
		newOnDNSKeyValidate.fpcDeepCopy(FOnDNSKeyValidate);
	}

	public void setOnDNSResolve(TSBDNSResolveEvent newOnDNSResolve) 
	{
		newOnDNSResolve.fpcDeepCopy(FOnDNSResolve);
	}

	public void setOnDebugData(TSSHDataEvent newOnDebugData) 
	{
		newOnDebugData.fpcDeepCopy(FOnDebugData);
	}

	public void setOnError(TSSHErrorEvent newOnError) 
	{
		newOnError.fpcDeepCopy(FOnError);
	}

	public void setOnKexInitReceived(TSSHKexInitReceivedEvent newOnKexInitReceived) 
	{
		newOnKexInitReceived.fpcDeepCopy(FOnKexInitReceived);
	}

	public void setOnKeyValidate(TSSHKeyValidateEvent newOnKeyValidate) 
	{
		newOnKeyValidate.fpcDeepCopy(FOnKeyValidate);
	}

	public void setOnOpen(TNotifyEvent newOnOpen) 
	{
		newOnOpen.fpcDeepCopy(FOnOpen);
	}

	public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent newOnPasswordChangeRequest) 
	{
		newOnPasswordChangeRequest.fpcDeepCopy(FOnPasswordChangeRequest);
	}

	public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent newOnPrivateKeyNeeded) 
	{
		newOnPrivateKeyNeeded.fpcDeepCopy(FOnPrivateKeyNeeded);
	}

	public void setOnTunnelClose(TSBSSHTunnelEvent newOnTunnelClose) 
	{
		newOnTunnelClose.fpcDeepCopy(FOnTunnelClose);
	}

	public void setOnTunnelOpen(TSBSSHTunnelEvent newOnTunnelOpen)
	{
		newOnTunnelOpen.fpcDeepCopy(FOnTunnelOpen);
	}

	public void setPort(int newPort) 
	{
		// The port is only stored. A session that is already running keeps the connection it has.
		FPort = newPort;
	}

	public void setPriority(TSBSSHForwardingPriority newPriority) 
	{
		FPriority = newPriority;
	}

	public void setRequestPasswordChange(boolean newRequestPasswordChange) 
	{
		FRequestPasswordChange = newRequestPasswordChange;
	}

	public void setSessionTimeout(int newSessionTimeout) 
	{
		// The value is only stored, and nothing in this class passes it to a running session.
		FSessionTimeout = newSessionTimeout;
	}

	public void setSocksAuthentication(int newSocksAuthentication) 
	{
		FSocksAuthentication = newSocksAuthentication;
	}

	public void setSocksPassword(String newSocksPassword) 
	{
		FSocksPassword = newSocksPassword;
	}

	public void setSocksPort(int newSocksPort) 
	{
		FSocksPort = newSocksPort;
	}

	public void setSocksResolveAddress(boolean newSocksResolveAddress) 
	{
		FSocksResolveAddress = newSocksResolveAddress;
	}

	public void setSocksServer(String newSocksServer) 
	{
		FSocksServer = newSocksServer;
	}

	public void setSocksUseIPv6(boolean newSocksUseIPv6) 
	{
		FSocksUseIPv6 = newSocksUseIPv6;
	}

	public void setSocksUserCode(String newSocksUserCode) 
	{
		FSocksUserCode = newSocksUserCode;
	}

	public void setSocksVersion(int newSocksVersion) 
	{
		FSocksVersion = newSocksVersion;
	}

	public void setSoftwareName(String newSoftwareName) 
	{
		FSoftwareName = newSoftwareName;
	}

	public void setSynchronizeGUI(boolean newSynchronizeGUI) 
	{
		FSynchronizeGUI = newSynchronizeGUI;
	}

	public void setUseIPv6(boolean newUseIPv6) 
	{
		FUseIPv6 = newUseIPv6;
	}

	public void setUseUTF8(boolean newUseUTF8) 
	{
		FUseUTF8 = newUseUTF8;
	}

	public void setVersions(short newVersions) 
	{
		// This replaces the default of 2 set in setupSSHProperties. It is only stored and is not
		// sent to a live session.
		FVersions = newVersions;
	}

	public void setWebTunnelAddress(String newWebTunnelAddress) 
	{
		FWebTunnelAddress = newWebTunnelAddress;
	}

	public void setWebTunnelAuthentication(int newWebTunnelAuthentication) 
	{
		FWebTunnelAuthentication = newWebTunnelAuthentication;
	}

	public void setWebTunnelPassword(String newWebTunnelPassword) 
	{
		FWebTunnelPassword = newWebTunnelPassword;
	}

	public void setWebTunnelPort(int newWebTunnelPort) 
	{
		FWebTunnelPort = newWebTunnelPort;
	}

	public void setWebTunnelUserId(String newWebTunnelUserId) 
	{
		FWebTunnelUserId = newWebTunnelUserId;
	}
}
