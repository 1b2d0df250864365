package ObnoRix.SFTPClient;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomFileSystemAdapter;
import ObnoRix.Base.TElFileOperationEventParams;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBOperationErrorHandling;
import ObnoRix.Base.TSBProgressEvent;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.TElSftpFileAttributes;
import ObnoRix.SFTPCommon.TElSftpFileOperationEvent;
import ObnoRix.SFTPCommon.TElSftpFileOperationResultEvent;
import ObnoRix.SFTPCommon.TSBSftpFileOperation;
import ObnoRix.SFTPCommon.TSBSftpSecondaryChannelErrorEvent;
import ObnoRix.SFTPCommon.TSBSftpSecondaryChannelEvent;
import ObnoRix.SSHClient.TElSSHClient;
import ObnoRix.SSHClient.TSBSSHCertAuthMode;
import ObnoRix.SSHCommon.IElSSHAuthHandlerContainer;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import ObnoRix.SSHCommon.TSSHChannelCloseEvent;
import ObnoRix.SSHCommon.TSSHCloseType;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSimpleSFTPClient extends TSBBaseObject implements IElSSHAuthHandlerContainer {
	/**
	 * Sends buffer[offs..offs+size) to the remote handle starting at the remote offset, in blocks
	 * of at most 131072 bytes. A size of zero or less sends nothing. FCurrUploadDelta ends equal
	 * to the bytes actually sent, so after an exception it shows how far the upload got.
	 */
	public final void write(byte[] handle, long offset, byte[] buffer, int offs, int size) {
		int blockSize = 0;
		byte[] block = new byte[0];
		int currOffset = 0;
		int remain = 0;

		// increased by the size of each block sent
		FCurrUploadDelta = 0;

		// split by blocks
		currOffset = offs;
		remain = size;
		try {
			while (remain > 0) {
				// determining the block size
				blockSize = (int) SBUtils.min((long) remain, 131072L);
				block = (byte[]) system.fpc_setlength_dynarr_generic(block, new byte[blockSize], false, true);
				SBUtils.sbMove(buffer, currOffset, block, 0, blockSize);

				// lock the shared resource while the block is being written
				FSR.waitToWrite();
				// The lock is held for one block only, so other users of FSR can run between
				// blocks of a long upload.
				try {
					// dumping the packet into the line
					FLastOpTick = (int) SBUtils.getTickCount();
					FSFTPClient.writeSync(handle, offset, block);
				} finally {
					FSR.done();
				}

				// The remote offset and the source index advance by the same amount so they stay
				// in step.
				offset += blockSize;
				currOffset += blockSize;
				FCurrUploadDelta += blockSize;
				remain -= blockSize;
			}
		} finally {
			// The block buffer is released even when writeSync throws part way through.
			final byte[][] _obj_block = new byte[1][];
			system.fpc_initialize_array_dynarr(_obj_block, 0);
			_obj_block[0] = block;
			SBUtils.releaseArray(_obj_block);
		}
	}

	public final void finalizeTextWrite(byte[] handle) {
		FSFTPClient.finalizeTextWriteSync(handle);
	}

	protected final boolean intMessageLoop() {
		dataAvailable();
		return true;
	}

	protected final boolean handleSftpMessageLoop() {
		return doMessageLoop();
	}

	public final void setAddress(String value) {
		// the address cannot be changed while connected
		if (system.fpc_unicodestr_compare_equal(FSocket.getAddress(), SBStrUtils.stringTrim(value)) != 0) {
			if (getActive()) {
				throw new EElSimpleSFTPClientError((int) 96258, "Connection already established");
			}
			FSocket.setAddress(SBStrUtils.stringTrim(value));
		}
	}

	public final boolean getUseIPv6() {
		return FSocket.getUseIPv6();
	}

	public final boolean getUsingIPv6() {
		return FSocket.getUsingIPv6();
	}

	public final void setUseIPv6(boolean value) {
		if (FSocket.getUseIPv6() != value) {
			// the setting cannot be changed while connected
			if (getActive()) {
				throw new EElSimpleSFTPClientError((int) 96258, "Connection already established");
			}
			FSocket.setUseIPv6(value);
		}
	}

	protected final void setPortValue(int value) {
		if (FSocket.getPort() != value) {
			if (getActive()) {
				throw new EElSimpleSFTPClientError((int) 96258, "Connection already established");
			}
			FSocket.setPort(value);
		}
	}

	public final void setSftpBufferSize(int value) {
		// Changes are silently ignored while connected or when value is zero or negative.
		if (FSFTPClient.getSftpBufferSize() != value && !getActive() && value > 0) {
			FSFTPClient.setSftpBufferSize(value);
		}
	}

	public final void setSocketTimeout(int value) {
		// Negative values are ignored; zero is accepted.
		if (FSocketTimeout != value && value >= 0) {
			FSocketTimeout = value;
		}
	}

	public final void setUseInternalSocket(boolean value) {
		if (FUseInternalSocket != value) {
			FUseInternalSocket = value;
		}
	}

	public final void setUseSocks(boolean value) {
		FUseSocks = value;
		// SOCKS and web tunneling exclude each other
		if (value) {
			// The recursion stops after one step, because passing false does not call back into
			// setUseSocks.
			setUseWebTunneling(false);
		}
	}

	public final void setUseWebTunneling(boolean value) {
		FUseWebTunneling = value;
		if (value) {
			setUseSocks(false);
		}
	}

	public final void setUseUTF8(boolean value) {
		FSFTPClient.setUseUTF8(value);
	}

	public final void setUseUTF8OnV3(boolean value) {
		FSFTPClient.setUseUTF8OnV3(value);
	}

	public final void setRemoteCharset(String value) {
		FSFTPClient.setRemoteCharset(value);
	}

	public final void setAutoAdjustTransferBlock(boolean value) {
		FSFTPClient.setAutoAdjustTransferBlock(value);
	}

	public final void setAutoAdjustCiphers(boolean value) {
		FClient.setAutoAdjustCiphers(value);
	}

	protected final void doFileOperation(TSBSftpFileOperation operation, String objectName, String targetObjectName, TSBBoolean skip, TSBBoolean cancel) {
		final TElFileOperationEventParams sp = new TElFileOperationEventParams();
		// With no handler assigned, skip and cancel keep the values the caller passed in.
		if (FOnFileOperation.method.code != null) {
			FOnFileOperation.invoke(this, operation, objectName, targetObjectName, sp);
			// The handler's Skip and Cancel choices are copied into the caller's flags.
			TSBBoolean.assign(sp.Skip).fpcDeepCopy(skip);
			TSBBoolean.assign(sp.Cancel).fpcDeepCopy(cancel);
		}
	}

	protected final void doFileOperationResult(TSBSftpFileOperation operation, String objectName, String targetObjectName, int error, String message, TSBBoolean cancel) {
		if (FOnFileOperationResult.method.code != null) {
			FOnFileOperationResult.invoke(this, operation, objectName, targetObjectName, error, message, cancel);
		}
	}

	protected final void doProgress(long total, long current, TSBBoolean cancel) {
		if (FOnProgress.method.code != null) {
			FOnProgress.invoke(this, total, current, cancel);
		}
	}

	/**
	 * Returns -1 when the server reports SSH_FX_NO_SUCH_FILE; any other SFTP error is rethrown to
	 * the caller.
	 */
	public final long getFileSize(String objectPath) {
		long result = 0;
		final int attrs = 1;
		final TElSftpFileAttributes fa = new TElSftpFileAttributes();
		try {
			// getting only size attribute
			fa.setIncludedAttributes(attrs);
			requestAttributes(objectPath, true, fa);
			result = fa.getSize();
		} catch (EElSFTPError e) {
			if (e.getErrorCode() == 2 /* SSH_FX_NO_SUCH_FILE */) {
				result = -1;
			} else {
				throw e;
			}
		} finally {
			final Object[] _obj_fa = new Object[] {fa};
			SBUtils.freeAndNil(_obj_fa);
		}
		return result;
	}

	public final boolean fileExists(String name) {
		boolean result = true;
		// request trivial attrs
		final int attrs = 1;
		final TElSftpFileAttributes fa = new TElSftpFileAttributes();
		try {
			// the request fails if the file does not exist
			fa.setIncludedAttributes(attrs);
			requestAttributes(name, true, fa);
		} catch (EElSFTPError e) {
			if (e.getErrorCode() == 2 /* SSH_FX_NO_SUCH_FILE */) {
				result = false;
			} else {
				throw e;
			}
		} finally {
			final Object[] _obj_fa = new Object[] {fa};
			SBUtils.freeAndNil(_obj_fa);
		}
		return result;
	}

	public final boolean dirExists(String dirName) {
		boolean result = true;
		// request trivial attrs
		final int attrs = 0;
		String objectName = "";
		// strip the trailing slash unless the path is the root
		if (SBStrUtils.stringEndsWith(dirName, "/") && !SBStrUtils.stringEquals(dirName, "/")) {
			dirName = SBStrUtils.stringSubstring(dirName,1,(dirName == null ? 0 : dirName.length()) - 1);
		}
		objectName = dirName;
		final TElSftpFileAttributes fa = new TElSftpFileAttributes();
		try {
			// getting only existance attribute
			fa.setIncludedAttributes(attrs);
			requestAttributes(objectName, true, fa);
		} catch (EElSFTPError e) {
			// checking which error has occured
			if (e.getErrorCode() == 2 /* SSH_FX_NO_SUCH_FILE */ || e.getErrorCode() == 10 /* SSH_FX_NO_SUCH_PATH */) {
				result = false;
			} else {
				throw e;
			}
		} finally {
			final Object[] _obj_fa = new Object[] {fa};
			SBUtils.freeAndNil(_obj_fa);
		}
		return result;
	}

	/**
	 * Falls back to the default adapter when no custom one is assigned.
	 */
	protected final TElCustomFileSystemAdapter currentFSAdapter() {
		TElCustomFileSystemAdapter result;
		if (FFileSystemAdapter != null) {
			result = FFileSystemAdapter;
		} else {
			result = FDefaultFSAdapter;
		}
		return result;
	}

	public final String getLocalAddress() {
		return getSocketBinding().getLocalIntfAddress();
	}

	public final int getLocalPort() {
		return getSocketBinding().getPort();
	}

	public final void setLocalAddress(String value) {
		getSocketBinding().setLocalIntfAddress(value);
	}

	public final void setLocalPort(int value) {
		getSocketBinding().setPort(value);
	}

	protected final TSBSSHAuthOrder getAuthOrder() {
		TSBSSHAuthOrder result = TSBSSHAuthOrder.aoDefault;
		result = FClient.getSSHAuthOrder();
		return result;
	}

	protected final void setAuthOrder(TSBSSHAuthOrder value) {
		FClient.setSSHAuthOrder(value);
	}

	public final void setPipelineLength(int value) {
		// Zero or negative lengths are ignored without an error.
		if (getPipelineLength() != value && value > 0) {
			FSFTPClient.setPipelineLength(value);
		}
	}

	public final void setUploadBlockSize(int value) {
		FSFTPClient.setUploadBlockSize(value);
	}

	public final void setDownloadBlockSize(int value) {
		FSFTPClient.setDownloadBlockSize(value);
	}

	public final TSBSSHCertAuthMode getCertAuthMode() {
		TSBSSHCertAuthMode result = TSBSSHCertAuthMode.camAuto;
		result = FClient.getCertAuthMode();
		return result;
	}

	public final void setCertAuthMode(TSBSSHCertAuthMode value) {
		FClient.setCertAuthMode(value);
	}

	public final int getEncryptionAlgorithmPriority(short algorithm) {
		return FClient.getEncryptionAlgorithmPriorities((short) algorithm);
	}

	public final int getCompressionAlgorithmPriority(short algorithm) {
		return FClient.getCompressionAlgorithmPriorities((short) algorithm);
	}

	public final int getMACAlgorithmPriority(short algorithm) {
		return FClient.getMacAlgorithmPriorities((short) algorithm);
	}

	public final void setEncryptionAlgorithmPriority(short algorithm, int priority) {
		FClient.setEncryptionAlgorithmPriorities((short) algorithm, priority);
	}

	public final void setCompressionAlgorithmPriority(short algorithm, int priority) {
		FClient.setCompressionAlgorithmPriorities((short) algorithm, priority);
	}

	public final void setMACAlgorithmPriority(short algorithm, int priority) {
		FClient.setMacAlgorithmPriorities((short) algorithm, priority);
	}

	public final int getKexAlgorithmPriority(short algorithm) {
		return FClient.getKexAlgorithmPriorities(algorithm);
	}

	public final void setKexAlgorithmPriority(short algorithm, int priority) {
		FClient.setKexAlgorithmPriorities(algorithm, priority);
	}

	public final int getPublicKeyAlgorithmPriority(short algorithm) {
		return FClient.getPublicKeyAlgorithmPriorities(algorithm);
	}

	public final void setPublicKeyAlgorithmPriority(short algorithm, int priority) {
		FClient.setPublicKeyAlgorithmPriorities(algorithm, priority);
	}

	public final int getAuthTypePriority(int authType) {
		return FClient.getAuthTypePriority(authType);
	}

	public final void setAuthTypePriority(int authType, int priority) {
		FClient.setAuthTypePriorities(authType, priority);
	}

	public final TSBOperationErrorHandling getOperationErrorHandling() {
		TSBOperationErrorHandling result = TSBOperationErrorHandling.oehTryAllItems;
		result = FSFTPClient.getOperationErrorHandling();
		return result;
	}

	public final void setOperationErrorHandling(TSBOperationErrorHandling value) {
		FSFTPClient.setOperationErrorHandling(value);
	}

	public final void renegotiateCiphers() {
		if(!getActive()) {
			throw new EElSimpleSFTPClientError("Connection not present");
		} else {
			// Both flags are reset before the request so values left from an earlier operation
			// cannot end the loop at once. The loop ends only when FRenegDone is set or FErrorCode
			// becomes non-zero.
			FErrorCode = 0;
			FRenegDone = false;
			FClient.renegotiateCiphers();
			// run the message loop until renegotiation completes or fails
			while(!FRenegDone && FErrorCode == 0) {
				// A false result from the message loop counts as a user-requested close, not as a
				// finished renegotiation.
				if(!doMessageLoop()) {
					throw new EElSimpleSFTPClientError("Connection closed by user");
				}
			}
		}
	}

	public final byte[] executeSSHCommand(String command) {
		final byte[][] response = new byte[1][];
		system.fpc_initialize_array_dynarr(response, 0);
		final byte[] result;

		response[0] = new byte[0];
		result = internalExecuteCommand(command, response, true)		;
		// The local response buffer is released after the call; only the returned bytes reach the
		// caller.
		SBUtils.releaseArray(response);
		return result;
	}

	public final byte[] executeSSHCommand(String command, boolean isRealExecute) {
		final byte[][] response = new byte[1][];
		system.fpc_initialize_array_dynarr(response, 0);
		final byte[] result;

		response[0] = new byte[0];
		result = internalExecuteCommand(command, response, isRealExecute);
		SBUtils.releaseArray(response);
		return result;
	}

	public final byte[] executeSSHCommand(String command, byte[][] response) {
		final byte[][] r = new byte[1][];
		system.fpc_initialize_array_dynarr(r, 0);
		final byte[] result;

		// The caller's buffer goes in and whatever internalExecuteCommand leaves in it is handed
		// back. Unlike the other overloads, this one passes false for the last argument.
		r[0] = response[0];
		result = internalExecuteCommand(command, r, false);
		response[0] = r[0];
		return result;
	}

	protected final void handleSecChannelTunnelOpen(TObject sender, TElSSHTunnelConnection connection) throws ClassNotFoundException {
		if (FOnSecondaryChannelOpen.method.code != null) {
			FOnSecondaryChannelOpen.invoke(this, connection.getTunnel());
		}
		// Handlers are bound by method name and parameter types, so these strings must match the
		// handleSecChannelTunnelConn* methods below; renaming one breaks the binding at run time.
		// "[B" is the JVM class name of byte[].
		connection.setOnData(new TSSHDataEvent(this, "handleSecChannelTunnelConnData", new Class[] {TObject.class, Class.forName("[B")}));
		connection.setOnExtendedData(new TSSHDataEvent(this, "handleSecChannelTunnelConnExtData", new Class[] {TObject.class, Class.forName("[B")}));
		connection.setOnError(new TSSHErrorEvent(this, "handleSecChannelTunnelConnError", new Class[] {TObject.class, int.class}));
		connection.setOnClose(new TSSHChannelCloseEvent(this, "handleSecChannelTunnelConnClose", new Class[] {TObject.class, TSSHCloseType.class}));
	}

	protected final void handleSecChannelTunnelClose(TObject sender, TElSSHTunnelConnection connection) {
		FSecChannelActive = false;
		// Exit status, signal and message are taken when the tunnel closes, so they are only
		// meaningful once FSecChannelActive is false.
		FSecChannelExitStatus = connection.getExitStatus();
		FSecChannelExitSignal = connection.getExitSignal();
		FSecChannelExitMessage = connection.getExitMessage();
	}

	protected final void handleSecChannelTunnelError(TObject sender, int error, TObject tunnel) {
		// The user handler runs before the channel is marked inactive, so it still sees the
		// channel as active.
		if (FOnSecondaryChannelError.method.code != null) {
			FOnSecondaryChannelError.invoke(this, (TElCustomSSHTunnel)tunnel, error);
		}
		FSecChannelActive = false;
		FSecChannelError = error;
	}

	protected final void handleSecChannelTunnelConnData(TObject sender, byte[] buffer) {
		// The activity moment is refreshed on every chunk, so it marks the last data received
		// rather than the channel start.
		FSecChannelLastActivityMoment = (int) SBUtils.getTickCount();
		final byte[][] _obj_old = new byte[1][];
		system.fpc_initialize_array_dynarr(_obj_old, 0);
		_obj_old[0] = FSecChannelStdOutData;
		// Output is accumulated; each chunk is appended to what was received before.
		FSecChannelStdOutData = SBUtils.sbConcatArrays(_obj_old[0], buffer);
		SBUtils.releaseArray(_obj_old);
	}

	protected final void handleSecChannelTunnelConnExtData(TObject sender, byte[] buffer) {
		FSecChannelLastActivityMoment = (int) SBUtils.getTickCount();
		final byte[][] _obj_old = new byte[1][];
		system.fpc_initialize_array_dynarr(_obj_old, 0);
		// With redirection on, stderr chunks are appended to stdout in arrival order, interleaved
		// with stdout data.
		if (!FSecChannelRedirectStdErr) {
			_obj_old[0] = FSecChannelStdErrData;
			FSecChannelStdErrData = SBUtils.sbConcatArrays(_obj_old[0], buffer);
		} else {
			// stderr data is merged into stdout
			_obj_old[0] = FSecChannelStdOutData;
			FSecChannelStdOutData = SBUtils.sbConcatArrays(_obj_old[0], buffer);
		}
		SBUtils.releaseArray(_obj_old);
	}

	protected final void handleSecChannelTunnelConnError(TObject sender, int error) {
		FSecChannelActive = false;
		FSecChannelError = error;
	}

	protected final void handleSecChannelTunnelConnClose(TObject sender, TSSHCloseType closeType) {
		FSecChannelActive = false;
	}

	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TElSftpFileOperationEvent FOnFileOperation = new TElSftpFileOperationEvent();
	protected TElSftpFileOperationResultEvent FOnFileOperationResult = new TElSftpFileOperationResultEvent();
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();
	protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();
	protected TElSSHClient FClient;
	protected TElSftpClient FSFTPClient;
	protected TElSocket FSocket;
	protected boolean FUseInternalSocket;
	protected boolean FUseSocks;
	protected int FSocketTimeout;
	// shared resources lock
	protected TElSharedResource FSR;
	protected int FSecChannelError;
	protected String FSecChannelExitSignal;
	protected String FSecChannelExitMessage;
	protected boolean FUseWebTunneling;
	protected boolean FSecChannelActive;
	protected boolean FRenegDone;
	protected byte[] FSecChannelStdErrData;
	protected byte[] FSecChannelStdOutData;
	protected boolean FSecChannelRedirectStdErr;
	protected int FSecChannelLastActivityMoment;
	protected int FLastOpTick;
	protected long FCurrUploadDelta;
	protected int FErrorCode;
	protected int FSecChannelExitStatus;
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
}
