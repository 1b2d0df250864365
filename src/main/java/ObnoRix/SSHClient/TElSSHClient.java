package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBInteger;
import ObnoRix.SSHCommon.EElSSHError;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnelParams;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHCustomKeyStorage;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import ObnoRix.SSHCommon.TSSHAuthenticationAttemptEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationStartEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHCloseConnectionEvent;
import ObnoRix.SSHCommon.TSSHCommandExecutionEvent;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKexInitReceivedEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;
import ObnoRix.SSHCommon.TSSHReceiveEvent;
import ObnoRix.SSHCommon.TSSHSendEvent;

import java.nio.charset.StandardCharsets;

import org.freepascal.rtl.TObject;

/**
 * SSH client transport. It has no socket of its own: it writes through OnSend and reads through
 * OnReceive when its owner calls dataAvailable. open() starts the identification exchange of
 * RFC 4253 section 4.2: the client sends "SSH-2.0-" plus SoftwareName, reads the server's
 * identification line (lines before it are skipped) and records the server's software name.
 * The key exchange that would follow is not available in this build, so the client then reports
 * ERROR_SSH_KEY_EXCHANGE_FAILED through OnError and closes; no session (getActive()) is ever
 * established and the channel operations refuse with ERROR_SSH_NOT_CONNECTED.
 */
public class TElSSHClient extends TElSSHClass
{
	/** No exchange running. */
	protected static final int STATE_IDLE = 0;
	/** open() was called; waiting for the server's identification line. */
	protected static final int STATE_IDENTIFICATION = 1;

	/** The longest identification line RFC 4253 allows, CR LF included. */
	protected static final int MAX_IDENTIFICATION_LENGTH = 255;
	protected static final int RECEIVE_BLOCK_SIZE = 4096;

	protected int FState = STATE_IDLE;
	protected boolean FIdSent;
	protected byte[] FInBuffer = new byte[0];
	protected long FTotalBytesSent;
	protected long FTotalBytesReceived;
	protected String FServerSoftwareName = "";
	protected short FVersion;
	protected String FErrorString = "";
	protected String FServerCloseReason = "";
	protected String FKbdIntName = "";
	protected String FKbdIntInstruction = "";
	protected TElSSHKey FServerKey = new TElSSHKey();

	protected short FVersions = 2;
	protected String FSoftwareName = "ObnoRix";
	protected String FUserName = "";
	protected String FPassword = "";
	protected String FClientHostName = "";
	protected String FClientUserName = "";
	protected int FAuthenticationTypes = SBSSHConstants.SSH_AUTH_TYPE_PASSWORD | SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY | SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD;
	protected int FAuthAttempts = 1;
	protected int[] FAuthTypePriorities = new int[32];
	protected TSBSSHAuthOrder FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;
	protected TSBSSHCertAuthMode FCertAuthMode = TSBSSHCertAuthMode.camAuto;
	protected boolean FRequestPasswordChange;
	protected boolean FAutoAdjustCiphers = true;
	protected boolean FEarlyIdString = true;
	protected boolean FForceCompression;
	protected int FCompressionLevel = 9;
	protected int FDefaultWindowSize = 2048000;
	protected int FMinWindowSize = 2048;
	protected int FMaxSSHPacketSize = 262144;
	protected boolean FObfuscateHandshake;
	protected String FObfuscationPassword = "";
	protected boolean FCloseIfNoActiveTunnels;
	protected TElSSHCustomKeyStorage FKeyStorage;
	protected TElSSHCustomKeyStorage FTrustedKeys;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	protected boolean[] FEncryptionAlgorithms = algorithmSet(SBSSHConstants.SSH_EA_LAST, SBSSHConstants.SSH_EA_NONE);
	protected int[] FEncryptionAlgorithmPriorities = new int[SBSSHConstants.SSH_EA_LAST + 1];
	protected boolean[] FMACAlgorithms = algorithmSet(SBSSHConstants.SSH_MA_LAST, SBSSHConstants.SSH_MA_NONE);
	protected int[] FMacAlgorithmPriorities = new int[SBSSHConstants.SSH_MA_LAST + 1];
	protected boolean[] FCompressionAlgorithms = algorithmSet(SBSSHConstants.SSH_CA_LAST, -1);
	protected int[] FCompressionAlgorithmPriorities = new int[SBSSHConstants.SSH_CA_LAST + 1];
	protected boolean[] FKexAlgorithms = algorithmSet(SBSSHConstants.SSH_KEX_LAST, -1);
	protected int[] FKexAlgorithmPriorities = new int[SBSSHConstants.SSH_KEX_LAST + 1];
	protected boolean[] FPublicKeyAlgorithms = algorithmSet(SBSSHConstants.SSH_PK_LAST, -1);
	protected int[] FPublicKeyAlgorithmPriorities = new int[SBSSHConstants.SSH_PK_LAST + 1];

	protected TSSHSendEvent FOnSend = new TSSHSendEvent();
	protected TSSHReceiveEvent FOnReceive = new TSSHReceiveEvent();
	protected TSSHErrorEvent FOnError = new TSSHErrorEvent();
	protected TSSHCloseConnectionEvent FOnCloseConnection = new TSSHCloseConnectionEvent();
	protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
	protected TNotifyEvent FOnAuthenticationSuccess = new TNotifyEvent();
	protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
	protected TSSHAuthenticationStartEvent FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
	protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
	protected TSSHBannerEvent FOnBanner = new TSSHBannerEvent();
	protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
	protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
	protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
	protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHClient()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Every algorithm from 0 to last is enabled except the given "none" entry (-1 for none).
	 */
	static boolean[] algorithmSet(int last, int none)
	{
		boolean[] Result = new boolean[last + 1];
		for (int i = 0; i <= last; i++)
			Result[i] = i != none;
		return Result;
	}

	/**
	 * Starts the connection: with EarlyIdString the identification line goes out at once,
	 * otherwise after the server's.
	 */
	public void open()
	{
		if (FState != STATE_IDLE || FActive)
			throw new EElSSHError(SBSSHConstants.ERROR_SSH_PROTOCOL_ERROR, "Connection already established");
		FInBuffer = new byte[0];
		FIdSent = false;
		FTotalBytesSent = 0;
		FTotalBytesReceived = 0;
		FServerSoftwareName = "";
		FVersion = 0;
		FErrorString = "";
		FServerCloseReason = "";
		FState = STATE_IDENTIFICATION;
		if (FEarlyIdString)
			sendIdentification();
	}

	/**
	 * Reads what OnReceive delivers and processes it.
	 */
	public void dataAvailable()
	{
		if (FState == STATE_IDLE)
			return;
		byte[] buffer = new byte[RECEIVE_BLOCK_SIZE];
		TSBInteger read = new TSBInteger();
		if (FOnReceive.method.code != null)
			FOnReceive.invoke(this, buffer, buffer.length, read);
		int count = read.value;
		if (count <= 0)
			return;
		FTotalBytesReceived += count;
		FInBuffer = SBUtils.sbConcatArrays(FInBuffer, SBUtils.cloneArray(buffer, 0, count));
		processIdentification();
	}

	protected void sendIdentification()
	{
		FIdSent = true;
		sendData(("SSH-2.0-" + FSoftwareName + "\r\n").getBytes(StandardCharsets.US_ASCII));
	}

	protected void sendData(byte[] data)
	{
		FTotalBytesSent += data.length;
		if (FOnSend.method.code != null)
			FOnSend.invoke(this, data);
	}

	/**
	 * Takes complete lines from the input. Lines not starting with "SSH-" are skipped; the
	 * identification line is "SSH-protoversion-softwareversion [comments]".
	 */
	protected void processIdentification()
	{
		while (FState == STATE_IDENTIFICATION)
		{
			int eol = -1;
			for (int i = 0; i < FInBuffer.length; i++)
				if (FInBuffer[i] == 10)
				{
					eol = i;
					break;
				}
			if (eol < 0)
			{
				if (FInBuffer.length > MAX_IDENTIFICATION_LENGTH)
					doError(SBSSHConstants.ERROR_SSH_INVALID_IDENTIFICATION_STRING, "Identification string too long");
				return;
			}
			String line = new String(FInBuffer, 0, eol, StandardCharsets.ISO_8859_1);
			FInBuffer = SBUtils.cloneArray(FInBuffer, eol + 1, FInBuffer.length - eol - 1);
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			if (!line.startsWith("SSH-"))
				continue;
			int dash = line.indexOf('-', 4);
			if (dash < 0)
			{
				doError(SBSSHConstants.ERROR_SSH_INVALID_IDENTIFICATION_STRING, "Invalid identification string");
				return;
			}
			String protoVersion = line.substring(4, dash);
			String software = line.substring(dash + 1);
			int space = software.indexOf(' ');
			FServerSoftwareName = space < 0 ? software : software.substring(0, space);
			boolean ssh2 = protoVersion.equals("2.0") || protoVersion.equals("1.99");
			if (!ssh2 || (FVersions & 2) == 0)
			{
				doError(SBSSHConstants.ERROR_SSH_PROTOCOL_VERSION_NOT_SUPPORTED, "Protocol version " + protoVersion + " is not supported");
				return;
			}
			FVersion = 2;
			if (!FIdSent)
				sendIdentification();
			doError(SBSSHConstants.ERROR_SSH_KEY_EXCHANGE_FAILED, "SSH-2 key exchange is not available");
		}
	}

	/**
	 * Records the error, tells OnError and closes the connection.
	 */
	protected void doError(int errorCode, String errorString)
	{
		FErrorString = errorString;
		if (FOnError.method.code != null)
			FOnError.invoke(this, errorCode);
		close(true);
	}

	public void close(boolean forced)
	{
		if (FState == STATE_IDLE && !FActive)
			return;
		FState = STATE_IDLE;
		FActive = false;
		FInBuffer = new byte[0];
		if (FOnCloseConnection.method.code != null)
			FOnCloseConnection.invoke(this);
	}

	/**
	 * Channel operations run over an established session, which this client never reaches.
	 */
	protected EElSSHError sessionNotEstablished()
	{
		return new EElSSHError(SBSSHConstants.ERROR_SSH_NOT_CONNECTED, "SSH session is not established");
	}

	@Override
	public void connectTunnel(TElCustomSSHTunnel tunnel, TObject data, TElCustomSSHTunnelParams params)
	{
		throw sessionNotEstablished();
	}

	@Override
	public void closeTunnel(TElSSHTunnelConnection connection, boolean waitForData)
	{
		throw sessionNotEstablished();
	}

	@Override
	public void sendTunnelEOF(int remoteChannel)
	{
		throw sessionNotEstablished();
	}

	@Override
	public void sendTunnelSignal(int remoteChannel, byte[] signal)
	{
		throw sessionNotEstablished();
	}

	@Override
	public void sendTerminalResize(int remoteChannel, int cols, int rows, int width, int height)
	{
		throw sessionNotEstablished();
	}

	public void renegotiateCiphers()
	{
		throw sessionNotEstablished();
	}

	public boolean getActive()
	{
		return FActive;
	}

	public short getVersion()
	{
		return FVersion;
	}

	public short getVersions()
	{
		return FVersions;
	}

	public void setVersions(short value)
	{
		FVersions = value;
	}

	public String getServerSoftwareName()
	{
		return FServerSoftwareName;
	}

	public String getServerCloseReason()
	{
		return FServerCloseReason;
	}

	public String getErrorString()
	{
		return FErrorString;
	}

	public TElSSHKey getServerKey()
	{
		return FServerKey;
	}

	public long getTotalBytesSent()
	{
		return FTotalBytesSent;
	}

	public long getTotalBytesReceived()
	{
		return FTotalBytesReceived;
	}

	public String getKbdIntName()
	{
		return FKbdIntName;
	}

	public String getKbdIntInstruction()
	{
		return FKbdIntInstruction;
	}

	public short getEncryptionAlgorithmClientToServer()
	{
		return (short)FSSH2Params.EncryptionAlgorithmCS;
	}

	public short getEncryptionAlgorithmServerToClient()
	{
		return (short)FSSH2Params.EncryptionAlgorithmSC;
	}

	public short getMacAlgorithmClientToServer()
	{
		return (short)FSSH2Params.MacAlgorithmCS;
	}

	public short getMacAlgorithmServerToClient()
	{
		return (short)FSSH2Params.MacAlgorithmSC;
	}

	public short getCompressionAlgorithmClientToServer()
	{
		return (short)FSSH2Params.CompAlgorithmCS;
	}

	public short getCompressionAlgorithmServerToClient()
	{
		return (short)FSSH2Params.CompAlgorithmSC;
	}

	public String getSoftwareName()
	{
		return FSoftwareName;
	}

	public void setSoftwareName(String value)
	{
		FSoftwareName = value;
	}

	public String getUserName()
	{
		return FUserName;
	}

	public void setUserName(String value)
	{
		FUserName = value;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public void setPassword(String value)
	{
		FPassword = value;
	}

	public String getClientHostName()
	{
		return FClientHostName;
	}

	public void setClientHostName(String value)
	{
		FClientHostName = value;
	}

	public String getClientUserName()
	{
		return FClientUserName;
	}

	public void setClientUserName(String value)
	{
		FClientUserName = value;
	}

	public int getAuthenticationTypes()
	{
		return FAuthenticationTypes;
	}

	public void setAuthenticationTypes(int value)
	{
		FAuthenticationTypes = value;
	}

	public int getAuthAttempts()
	{
		return FAuthAttempts;
	}

	public void setAuthAttempts(int value)
	{
		FAuthAttempts = value;
	}

	/**
	 * authType is one SSH_AUTH_TYPE_* bit; its bit number indexes the table.
	 */
	public int getAuthTypePriority(int authType)
	{
		return FAuthTypePriorities[Integer.numberOfTrailingZeros(authType)];
	}

	public void setAuthTypePriorities(int authType, int priority)
	{
		FAuthTypePriorities[Integer.numberOfTrailingZeros(authType)] = priority;
	}

	public TSBSSHAuthOrder getSSHAuthOrder()
	{
		return FSSHAuthOrder;
	}

	public void setSSHAuthOrder(TSBSSHAuthOrder value)
	{
		FSSHAuthOrder = value;
	}

	public TSBSSHCertAuthMode getCertAuthMode()
	{
		return FCertAuthMode;
	}

	public void setCertAuthMode(TSBSSHCertAuthMode value)
	{
		FCertAuthMode = value;
	}

	public boolean getRequestPasswordChange()
	{
		return FRequestPasswordChange;
	}

	public void setRequestPasswordChange(boolean value)
	{
		FRequestPasswordChange = value;
	}

	public boolean getAutoAdjustCiphers()
	{
		return FAutoAdjustCiphers;
	}

	public void setAutoAdjustCiphers(boolean value)
	{
		FAutoAdjustCiphers = value;
	}

	public boolean getEarlyIdString()
	{
		return FEarlyIdString;
	}

	public void setEarlyIdString(boolean value)
	{
		FEarlyIdString = value;
	}

	public boolean getForceCompression()
	{
		return FForceCompression;
	}

	public void setForceCompression(boolean value)
	{
		FForceCompression = value;
	}

	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}

	public void setCompressionLevel(int value)
	{
		FCompressionLevel = value;
	}

	public int getDefaultWindowSize()
	{
		return FDefaultWindowSize;
	}

	public void setDefaultWindowSize(int value)
	{
		FDefaultWindowSize = value;
	}

	public int getMinWindowSize()
	{
		return FMinWindowSize;
	}

	public void setMinWindowSize(int value)
	{
		FMinWindowSize = value;
	}

	public int getMaxSSHPacketSize()
	{
		return FMaxSSHPacketSize;
	}

	public void setMaxSSHPacketSize(int value)
	{
		FMaxSSHPacketSize = value;
	}

	public boolean getObfuscateHandshake()
	{
		return FObfuscateHandshake;
	}

	public void setObfuscateHandshake(boolean value)
	{
		FObfuscateHandshake = value;
	}

	public String getObfuscationPassword()
	{
		return FObfuscationPassword;
	}

	public void setObfuscationPassword(String value)
	{
		FObfuscationPassword = value;
	}

	public boolean getCloseIfNoActiveTunnels()
	{
		return FCloseIfNoActiveTunnels;
	}

	public void setCloseIfNoActiveTunnels(boolean value)
	{
		FCloseIfNoActiveTunnels = value;
	}

	public TElSSHCustomKeyStorage getKeyStorage()
	{
		return FKeyStorage;
	}

	public void setKeyStorage(TElSSHCustomKeyStorage value)
	{
		FKeyStorage = value;
	}

	public TElSSHCustomKeyStorage getTrustedKeys()
	{
		return FTrustedKeys;
	}

	public void setTrustedKeys(TElSSHCustomKeyStorage value)
	{
		FTrustedKeys = value;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	public boolean getEncryptionAlgorithm(short index)
	{
		return FEncryptionAlgorithms[index];
	}

	public void setEncryptionAlgorithm(short index, boolean value)
	{
		FEncryptionAlgorithms[index] = value;
	}

	public int getEncryptionAlgorithmPriorities(short index)
	{
		return FEncryptionAlgorithmPriorities[index];
	}

	public void setEncryptionAlgorithmPriorities(short index, int value)
	{
		FEncryptionAlgorithmPriorities[index] = value;
	}

	public boolean getMACAlgorithm(short index)
	{
		return FMACAlgorithms[index];
	}

	public void setMACAlgorithm(short index, boolean value)
	{
		FMACAlgorithms[index] = value;
	}

	public int getMacAlgorithmPriorities(short index)
	{
		return FMacAlgorithmPriorities[index];
	}

	public void setMacAlgorithmPriorities(short index, int value)
	{
		FMacAlgorithmPriorities[index] = value;
	}

	public boolean getCompressionAlgorithm(short index)
	{
		return FCompressionAlgorithms[index];
	}

	public void setCompressionAlgorithm(short index, boolean value)
	{
		FCompressionAlgorithms[index] = value;
	}

	public int getCompressionAlgorithmPriorities(short index)
	{
		return FCompressionAlgorithmPriorities[index];
	}

	public void setCompressionAlgorithmPriorities(short index, int value)
	{
		FCompressionAlgorithmPriorities[index] = value;
	}

	public boolean getKexAlgorithm(short index)
	{
		return FKexAlgorithms[index];
	}

	public void setKexAlgorithm(short index, boolean value)
	{
		FKexAlgorithms[index] = value;
	}

	public int getKexAlgorithmPriorities(short index)
	{
		return FKexAlgorithmPriorities[index];
	}

	public void setKexAlgorithmPriorities(short index, int value)
	{
		FKexAlgorithmPriorities[index] = value;
	}

	public boolean getPublicKeyAlgorithm(short index)
	{
		return FPublicKeyAlgorithms[index];
	}

	public void setPublicKeyAlgorithm(short index, boolean value)
	{
		FPublicKeyAlgorithms[index] = value;
	}

	public int getPublicKeyAlgorithmPriorities(short index)
	{
		return FPublicKeyAlgorithmPriorities[index];
	}

	public void setPublicKeyAlgorithmPriorities(short index, int value)
	{
		FPublicKeyAlgorithmPriorities[index] = value;
	}

	public void setOnSend(TSSHSendEvent value)
	{
		value.fpcDeepCopy(FOnSend);
	}

	public void setOnReceive(TSSHReceiveEvent value)
	{
		value.fpcDeepCopy(FOnReceive);
	}

	public void setOnError(TSSHErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}

	public void setOnCloseConnection(TSSHCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationFailed);
	}

	public void setOnAuthenticationSuccess(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationSuccess);
	}

	public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationKeyboard);
	}

	public void setOnAuthenticationStart(TSSHAuthenticationStartEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationStart);
	}

	public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationAttempt);
	}

	public void setOnBanner(TSSHBannerEvent value)
	{
		value.fpcDeepCopy(FOnBanner);
	}

	public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnPrivateKeyNeeded);
	}

	public void setOnCiphersNegotiated(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnCiphersNegotiated);
	}

	public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent value)
	{
		value.fpcDeepCopy(FOnPasswordChangeRequest);
	}

	public void setOnKexInitReceived(TSSHKexInitReceivedEvent value)
	{
		value.fpcDeepCopy(FOnKexInitReceived);
	}

	// ---- [obx-ssh] used by the forwarding components and TElSimpleSSHClient ----

	protected TSSHDataEvent FOnDebugData = new TSSHDataEvent();
	protected TSSHCommandExecutionEvent FOnSendCommandRequest = new TSSHCommandExecutionEvent();

	@Override
	public void cancelTunnel(TElRemotePortForwardSSHTunnel tunnel)
	{
		throw sessionNotEstablished();
	}

	/**
	 * An SSH_MSG_IGNORE (RFC 4253 section 11.2) with no data, or with data[index..index+length-1].
	 */
	public void sendIgnore()
	{
		throw sessionNotEstablished();
	}

	public void sendIgnore(byte[] data, int index, int length)
	{
		throw sessionNotEstablished();
	}

	/**
	 * A keep-alive request on the connection's channel.
	 */
	public void sendKeepAlive(TElSSHTunnelConnection connection)
	{
		throw sessionNotEstablished();
	}

	/**
	 * With ThreadSafe off the tunnels' shared lock is not taken: the owner runs the client on
	 * one thread.
	 */
	public void setThreadSafe(boolean value)
	{
		FSharedResource.setEnabled(value);
	}

	public void setOnDebugData(TSSHDataEvent value)
	{
		value.fpcDeepCopy(FOnDebugData);
	}

	public void setOnSendCommandRequest(TSSHCommandExecutionEvent value)
	{
		value.fpcDeepCopy(FOnSendCommandRequest);
	}
}
