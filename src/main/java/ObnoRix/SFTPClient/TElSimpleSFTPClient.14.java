package ObnoRix.SFTPClient;
import ObnoRix.Base.SBThreading;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElClientSocketBinding;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElCustomFileSystemAdapter;
import ObnoRix.Base.TElDNSPublicKeyRecord;
import ObnoRix.Base.TElDNSResourceRecordSet;
import ObnoRix.Base.TElDNSSettings;
import ObnoRix.Base.TElPortKnock;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBDNSKeyNeededEvent;
import ObnoRix.Base.TSBDNSKeyValidateEvent;
import ObnoRix.Base.TSBDNSResolveEvent;
import ObnoRix.SFTPCommon.TElSftpFileOperationEvent;
import ObnoRix.SFTPCommon.TElSftpFileOperationResultEvent;
import ObnoRix.SFTPCommon.TSBSftpBlockTransferPreparedEvent;
import ObnoRix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import ObnoRix.SFTPCommon.TSBSftpMessageLoopEvent;
import ObnoRix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import ObnoRix.SSHClient.TElSSHClient;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElSSHAuthHandler;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHCustomKeyStorage;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TElSSHTunnelList;
import ObnoRix.SSHCommon.TSSHAuthenticationAttemptEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationStartEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHCloseConnectionEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKexInitReceivedEvent;
import ObnoRix.SSHCommon.TSSHKeyValidateEvent;
import ObnoRix.SSHCommon.TTunnelErrorEvent;
import ObnoRix.SSHCommon.TTunnelEvent;

import org.freepascal.rtl.TObject;

/**
 * SimpleSFTP Client component.
 */
public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer
{
	protected boolean FAdjustFileTimes;
	protected boolean FASCIIMode;
	protected boolean FCopyEmptyDirs;
	protected int FCommandTimeout;
	protected boolean FDeleteFailedDownloads;
	protected long FKeepAlive;
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	protected TElClientSocketBinding FSocketBinding;
	protected TElPortKnock FPortKnock;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;	
	protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
	protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
	protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
	protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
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
	protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
	protected TSSHAuthenticationStartEvent FOnAuthenticationStart = new TSSHAuthenticationStartEvent();

	protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();
	protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
	protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();
	protected boolean FDoUseInternalSocket;
	protected TElSSHClient FClient;
	protected TElSSHTunnelList FTunnelList;
	protected TElSftpClient FSFTPClient;
	protected TElSocket FSocket;
	
	protected boolean FRenegDone;
	protected boolean FSecChannelActive;
	protected int FSecChannelError;
	protected int FSecChannelExitStatus;
	protected String FSecChannelExitSignal;
	protected String FSecChannelExitMessage;
	protected int FSecChannelLastActivityMoment;
	protected boolean FSecChannelRedirectStdErr;
	protected byte[] FSecChannelStdOutData;protected byte[] FSecChannelStdErrData;

	/**
	 * Runs one command on a new command tunnel without a terminal and returns its stdout. Stderr
	 * goes to errorData[0], a one-element array used as an out parameter. The call blocks in a
	 * polling loop until FSecChannelActive is cleared, the command timeout passes, or the message
	 * loop reports that the user closed the connection.
	 */
	protected final byte[] internalExecuteCommand(String command, byte[][] errorData, boolean redirectStdErr)
	{
		byte[] result;
		TElCommandSSHTunnel tunnel;
		tunnel = null;
		result = SBUtils.emptyArray();
		// errorData[0] is reset before anything can throw, so a caller that catches an exception
		// never sees stderr left over from a previous call.
		errorData[0] = SBUtils.emptyArray();
		// The exit status, signal and message are reset so the values from the previous command
		// cannot be mistaken for this one's; -1 means no status was recorded.
		FSecChannelExitStatus = -1;
		FSecChannelExitSignal = "";
		FSecChannelExitMessage = "";
		tunnel = new TElCommandSSHTunnel();
		try
		{
			tunnel.setTunnelList(FTunnelList);
			tunnel.setRequestTerminal(false);
			tunnel.setCommand(command);
			// The user callback runs before the component's own open, close and error handlers are
			// set, so those three handlers replace any the callback sets on the tunnel.
			if (FOnSecondaryChannelPrepared.method.code != null)
			{
				FOnSecondaryChannelPrepared.invoke(this, tunnel);
			}

			tunnel.setOnOpen((TTunnelEvent) (new TTunnelEvent(this, "handleSecChannelTunnelOpen", new Class<?>[]{TObject.class, TElSSHTunnelConnection.class})));
			tunnel.setOnClose((TTunnelEvent) (new TTunnelEvent(this, "handleSecChannelTunnelClose", new Class<?>[]{TObject.class, TElSSHTunnelConnection.class})));
			tunnel.setOnError((TTunnelErrorEvent) (new TTunnelErrorEvent(this, "handleSecChannelTunnelError", new Class<?>[]{TObject.class, int.class, TObject.class})));
			// The flag and the output buffers must be ready before open, because the loop below
			// reads them and the handlers may start filling them as soon as the channel opens.
			FSecChannelActive = true;
			FSecChannelError = 0;
			FSecChannelRedirectStdErr = redirectStdErr;
			FSecChannelStdOutData = SBUtils.emptyArray();
			FSecChannelStdErrData = SBUtils.emptyArray();
			tunnel.open(tunnel);
			// The tick count is kept as an int, and tickDiff measures elapsed time across the
			// counter wrap, so a wrap during a long command does not produce a huge or negative
			// delta.
			FSecChannelLastActivityMoment = (int) SBUtils.getTickCount();
			while (FSecChannelActive)
			{
				if (!doMessageLoop())
				{
					// A false result from doMessageLoop ends the command with an exception instead
					// of returning partial output; the finally block still frees the tunnel.
					throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
				}

				// tick values are compared as unsigned
				int delta = SBUtils.tickDiff(FSecChannelLastActivityMoment, (int) SBUtils.getTickCount());
				// A timeout of 0 or less disables the limit. With a timeout of 5000, a delta of
				// 5001 ms since the last recorded activity ends the wait. It ends with a break,
				// not an exception, so the output collected so far is returned.
				if ((FCommandTimeout > 0) && (Integer.compareUnsigned(FCommandTimeout, delta) < 0))
				{
					break;
				}

				// the longer the channel has been idle, the longer the pause between polls
				if (Integer.compareUnsigned(delta, 4000) <= 0)
				{
					// Worked values: a delta of 800 only yields (sleep 0), a delta of 2500 sleeps
					// 50 ms, and a delta of 6000 sleeps 500 ms per pass.
					if (Integer.compareUnsigned(delta, 1000) <= 0)
					{
						SBThreading.sleep(0);
					}
					else
					{
						SBThreading.sleep(50);
					}
				}
				else
				{
					SBThreading.sleep(500);
				}
			}

			result = FSecChannelStdOutData;
			// The output is copied out before the error check, so errorData[0] holds the collected
			// stderr even when the tunnel-error exception below is thrown.
			errorData[0] = FSecChannelStdErrData;
			if (FSecChannelError != 0)
			{
				throw new EElSimpleSFTPClientError(120839, "Command tunnel error %d", FSecChannelError);
			}

		}
		finally
		{
			// freeAndNil takes its argument by reference through a one-element array; the freed
			// tunnel comes back as null.
			Object[] tmp0 = new Object[]{tunnel};
			SBUtils.freeAndNil(tmp0);tunnel = (TElCommandSSHTunnel) tmp0[0];
		}

		return result;
	}

	protected final void doCiphersNegotiated(TObject Sender)
	{
		// The flag is set before the user handler runs, so code in OnCiphersNegotiated already
		// sees the negotiation as done.
		FRenegDone = true;
		if (FOnCiphersNegotiated.method.code != null)
		{
			FOnCiphersNegotiated.invoke(this);
		}

	}

	public final byte[] getNewLineConvention()
	{
		return FSFTPClient.getNewLineConvention();
	}

	public final void setNewLineConvention(byte[] value)
	{
		FSFTPClient.setNewLineConvention(value);
	}

	public final byte[] getLocalNewLineConvention()
	{
		return FSFTPClient.getLocalNewLineConvention();
	}

	public final void setLocalNewLineConvention(byte[] value)
	{
		FSFTPClient.setLocalNewLineConvention(value);
	}

	public final String getKbdIntName()
	{
		return FClient.getKbdIntName();
	}

	public final String getKbdIntInstruction()
	{
		return FClient.getKbdIntInstruction();
	}

	public final boolean getRequestPasswordChange()
	{
		return FClient.getRequestPasswordChange();
	}

	public final void setRequestPasswordChange(boolean value)
	{
		FClient.setRequestPasswordChange(value);
	}

	public final int getAuthAttempts()
	{
		return FClient.getAuthAttempts();
	}

	@Override
	public final TElSSHAuthHandler getAuthHandler(int index)
	{
		TElSSHAuthHandler result = null;
		result = ((IElSSHAuthHandlerContainer) FClient).getAuthHandler(index);
		return result;
	}

	@Override
	public final TElSSHClass getControl()
	{
		TElSSHClass result = null;
		result = FClient;
		return result;
	}

	public final void setAuthAttempts(int value)
	{
		FClient.setAuthAttempts(value);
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
		return FClient.getDefaultWindowSize();
	}

	public final void setDefaultWindowSize(int value)
	{
		FClient.setDefaultWindowSize(value);
	}

	public final int getMinWindowSize()
	{
		return FClient.getMinWindowSize();
	}

	@Override
	public final void removeAuthHandler(TElSSHAuthHandler handler)
	{
		((IElSSHAuthHandlerContainer) FClient).removeAuthHandler(handler);
	}

	public final void setIncomingSpeedLimit(int value)
	{
		FIncomingSpeedLimit = value;
		// The value is stored and pushed to the socket at once, so FSocket must already exist. The
		// limit takes effect on the current socket, not only on the next connection.
		FSocket.setIncomingSpeedLimit(value);
	}

	public final void setMinWindowSize(int value)
	{
		FClient.setMinWindowSize(value);
	}

	public final void setOutgoingSpeedLimit(int value)
	{
		FOutgoingSpeedLimit = value;
		FSocket.setOutgoingSpeedLimit(value);
	}

	public final int getMaxSSHPacketSize()
	{
		return FClient.getMaxSSHPacketSize();
	}

	public final void setMaxSSHPacketSize(int value)
	{
		FClient.setMaxSSHPacketSize(value);
	}

	public final long getTotalBytesSent()
	{
		return FClient.getTotalBytesSent();
	}

	public final long getTotalBytesReceived()
	{
		return FClient.getTotalBytesReceived();
	}

	public final boolean getObfuscateHandshake()
	{
		return FClient.getObfuscateHandshake();
	}

	public final void setObfuscateHandshake(boolean value)
	{
		FClient.setObfuscateHandshake(value);
	}

	public final String getObfuscationPassword()
	{
		return FClient.getObfuscationPassword();
	}

	public final void setObfuscationPassword(String value)
	{
		FClient.setObfuscationPassword(value);
	}

	public final boolean getEarlyIdString()
	{
		return FClient.getEarlyIdString();
	}

	public final void setEarlyIdString(boolean value)
	{
		FClient.setEarlyIdString(value);
	}

	public final void setSocketBinding(TElClientSocketBinding value)
	{
		// The binding's settings are copied into the component's own object. The caller keeps
		// ownership of value, and later changes to it do not affect this client.
		FSocketBinding.assign(value);
	}

	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value)
	{
		// Unlike the socket binding, the adapter and the port knock object are kept by reference,
		// so the caller's object stays in use.
		FFileSystemAdapter = value;
	}

	public final void setPortKnock(TElPortKnock value)
	{
		FPortKnock = value;
	}

	/**
	 * Lets the SSH client process data waiting on the internal socket, if one is used.
	 */
	public final void processServerInitiatedData()
	{
		if (FDoUseInternalSocket)
		{
			// canReceive(0) is a poll with no wait, so this call never blocks. When an external
			// socket is in use, nothing happens here.
			if (FSocket.canReceive(0))
			{
				FClient.dataAvailable();
			}
		}
	}

	public final TElDNSSettings getDNS()
	{
		TElDNSSettings result = null;
		result = FSocket.getDNS();
		return result;
	}

	public final void setDNS(TElDNSSettings value)
	{
		// The settings are copied into the socket's own DNS object rather than replacing it, so
		// the object returned by getDNS stays the same instance.
		FSocket.getDNS().assign(value);
	}

	protected final void handleDNSKeyNeeded(TObject Sender, String KeyName, short KeyType, byte KeyClass, TElDNSPublicKeyRecord[] PublicKey, TSBBoolean Abort)
	{
		int aKeyClass = 0;
		int aKeyType = 0;
		// The masks read the signed Java values as unsigned. A KeyType of -1 becomes 65535 and a
		// KeyClass of -1 becomes 255; the casts below give back the same bits.
		aKeyType = 0xffff & KeyType;
		aKeyClass = 0xff & KeyClass;
		if (FOnDNSKeyNeeded.method.code != null)
		{
			// PublicKey is a by-reference slot. The handler works on a copy of the slot, and its
			// result is written back so that a key it supplies reaches the caller.
			TElDNSPublicKeyRecord[] tmp = new TElDNSPublicKeyRecord[]{PublicKey[0]};
			FOnDNSKeyNeeded.invoke(this, KeyName, (short) aKeyType, (byte) aKeyClass, tmp, Abort);
			PublicKey[0] = tmp[0];
		}

	}

	protected final void handleDNSKeyValidate(TObject Sender, TElDNSPublicKeyRecord Key, TSBBoolean Accept)
	{
		// DNS key validation cannot be skipped. With no handler assigned this throws instead of
		// leaving Accept at its incoming value.
		if (FOnDNSKeyValidate.method.code == null)
		{
			throw new EElSimpleSFTPClientError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
		}

		FOnDNSKeyValidate.invoke(this, Key, Accept);
	}

	protected final void handleDNSResolve(TObject Sender, String QueryName, TElDNSResourceRecordSet RRSet, int ErrorCode, byte FromCache)
	{
		int aFromCache = 0;
		// FromCache is read as an unsigned byte, 0 to 255, before it is passed to the handler; the
		// cast back keeps the same bits.
		aFromCache = 0xff & FromCache;
		if (FOnDNSResolve.method.code != null)
		{
			FOnDNSResolve.invoke(this, QueryName, RRSet, ErrorCode, (byte) aFromCache);
		}

	}

	/**
	 * Should transfers be performed in ASCII mode.
	 */
	public boolean getASCIIMode()
	{
		return FASCIIMode;
	}

	/**
	 * adjust local times upon download.
	 */
	public boolean getAdjustFileTimes()
	{
		return FAdjustFileTimes;
	}

	/**
	 * Timeout for finishing the awaited command in this component.
	 */
	public int getCommandTimeout()
	{
		return FCommandTimeout;
	}

	/**
	 * Returns current compression algorithm, client to server direction.
	 */
	public final short getCompressionAlgorithmClientToServer()
	{
		return getCompressionAlgorithmCS();
	}

	/**
	 * Returns current compression algorithm, server to client direction.
	 */
	public final short getCompressionAlgorithmServerToClient()
	{
		return getCompressionAlgorithmSC();
	}

	/**
	 * Get 'copy empty dirs' setting.
	 */
	public boolean getCopyEmptyDirs()
	{
		return FCopyEmptyDirs;
	}

	/**
	 * tells whether to delete local file if it failed to download
	 * correctly.
	 */
	public boolean getDeleteFailedDownloads()
	{
		return FDeleteFailedDownloads;
	}

	/**
	 * Returns current encryption algorithm, client to server channel.
	 */
	public final short getEncryptionAlgorithmClientToServer()
	{
		return getEncryptionAlgorithmCS();
	}

	/**
	 * Returns current encryption algorithm, server to client channel.
	 */
	public final short getEncryptionAlgorithmServerToClient()
	{
		return getEncryptionAlgorithmSC();
	}

	/**
	 * File system adapter.
	 */
	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	}

	/**
	 * Incoming data speed limit.
	 */
	public int getIncomingSpeedLimit()
	{
		return FIncomingSpeedLimit;
	}

	/**
	 * Get the internal socket.
	 */
	public TElSocket getInternalSocket()
	{
		return FSocket;
	}

	/**
	 * Specifies the keep alive period.
	 */
	public long getKeepAlivePeriod()
	{
		return FKeepAlive;
	}

	/**
	 * Returns current MAC algorithm, client to server direction.
	 */
	public final short getMacAlgorithmClientToServer()
	{
		return getMacAlgorithmCS();
	}

	/**
	 * Returns current MAC algorithm, server to client direction.
	 */
	public final short getMacAlgorithmServerToClient()
	{
		return getMacAlgorithmSC();
	}

	/**
	 * Fires at each iteration of the message loop.
	 */
	public TSBSftpMessageLoopEvent getMessageLoop()
	{
		// Each event getter returns a deep copy. Changing the returned object does not change the
		// handler stored in the component.
		TSBSftpMessageLoopEvent result = new TSBSftpMessageLoopEvent();
		FMessageLoop.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires to report that an authentication attempt has been made.
	 */
	public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt()
	{
		TSSHAuthenticationAttemptEvent result = new TSSHAuthenticationAttemptEvent();
		FOnAuthenticationAttempt.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when authentication has failed.
	 */
	public TSSHAuthenticationFailedEvent getOnAuthenticationFailed()
	{
		TSSHAuthenticationFailedEvent result = new TSSHAuthenticationFailedEvent();
		FOnAuthenticationFailed.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a keyboard-interactive authentication takes place.
	 */
	public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard()
	{
		TSSHAuthenticationKeyboardEvent result = new TSSHAuthenticationKeyboardEvent();
		FOnAuthenticationKeyboard.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires before authentication process starts.
	 */
	public TSSHAuthenticationStartEvent getOnAuthenticationStart()
	{
		TSSHAuthenticationStartEvent result = new TSSHAuthenticationStartEvent();
		FOnAuthenticationStart.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when the authentication has succeeded.
	 */
	public TNotifyEvent getOnAuthenticationSuccess()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnAuthenticationSuccess.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a banner is received from the server.
	 */
	public TSSHBannerEvent getOnBanner()
	{
		TSSHBannerEvent result = new TSSHBannerEvent();
		FOnBanner.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a block transfer has been prepared.
	 */
	public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared()
	{
		TSBSftpBlockTransferPreparedEvent result = new TSBSftpBlockTransferPreparedEvent();
		FOnBlockTransferPrepared.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when encryption algorithms are negotiated or re-negotiated.
	 */
	public TNotifyEvent getOnCiphersNegotiated()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnCiphersNegotiated.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a connection is closed.
	 */
	public TSSHCloseConnectionEvent getOnCloseConnection()
	{
		TSSHCloseConnectionEvent result = new TSSHCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a DNS public key is needed.
	 */
	public TSBDNSKeyNeededEvent getOnDNSKeyNeeded()
	{
		TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
		FOnDNSKeyNeeded.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a received DNS key must be validated.
	 */
	public TSBDNSKeyValidateEvent getOnDNSKeyValidate()
	{
		TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
		FOnDNSKeyValidate.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a regular DNS resolution is performed by this component.
	 */
	public TSBDNSResolveEvent getOnDNSResolve()
	{
		TSBDNSResolveEvent result = new TSBDNSResolveEvent();
		FOnDNSResolve.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when an SSH error occurs.
	 */
	public TSSHErrorEvent getOnError()
	{
		TSSHErrorEvent result = new TSSHErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a file name needs to be changed.
	 */
	public TSBSftpFileNameChangeNeededEvent getOnFileNameChangeNeeded()
	{
		TSBSftpFileNameChangeNeededEvent result = new TSBSftpFileNameChangeNeededEvent();
		FOnFileNameChangeNeeded.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when the client performs an operation on server-side files.
	 */
	public TElSftpFileOperationEvent getOnFileOperation()
	{
		TElSftpFileOperationEvent result = new TElSftpFileOperationEvent();
		FOnFileOperation.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a file operation has completed.
	 */
	public TElSftpFileOperationResultEvent getOnFileOperationResult()
	{
		TElSftpFileOperationResultEvent result = new TElSftpFileOperationResultEvent();
		FOnFileOperationResult.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a key exchange initialization is received from the server.
	 */
	public TSSHKexInitReceivedEvent getOnKexInitReceived()
	{
		TSSHKexInitReceivedEvent result = new TSSHKexInitReceivedEvent();
		FOnKexInitReceived.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Fires when a public key has to be validated.
	 */
	public TSSHKeyValidateEvent getOnKeyValidate()
	{
		TSSHKeyValidateEvent result = new TSSHKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(result);
		return result;
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}



}
