package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBProgressEvent;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TElSftpTransferManager;
import ObnoRix.SFTPCommon.TSBSftpDataEvent;
import ObnoRix.SFTPCommon.TSBSftpRequestInfo;
import ObnoRix.SFTPCommon.TSBSftpTransferCompletedEvent;
import ObnoRix.SFTPCommon.TSBSftpTransferDirection;
import ObnoRix.SSHClient.TElSSHClientTunnelConnection;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TSSHChannelCloseEvent;
import ObnoRix.SSHCommon.TSSHCloseType;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSftpClient extends TSBBaseObject
{
	protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
	protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
	protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	protected boolean FSynchronousMode;
	protected TElSSHTunnelConnection FTunnelConnection;
	protected boolean FActive;
	protected ArrayList FTransfers;
	protected boolean FSBB3Compatible;
	protected int FCurrentID;
	protected byte[] FOutBuffer;
	protected byte[] FInBuffer;
	protected int FInBufferIndex;
	protected byte[] FDataSpool;
	protected TElSftpOperation FSyncRequest;
	protected TElSftpOperation FSyncRequestComplete;
	protected byte[] FNewLineConvention;
	protected byte[] FLocalNewLineConvention;
	protected String FLastSyncComment;
	protected int FLastSyncError;
	protected long FReceivedSize;
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

	protected final boolean intMessageLoop()
	{
		boolean result = false;
		// Stays true until handleTransferManagerFinish copies FSyncRequest into
		// FSyncRequestComplete, so a synchronous caller keeps looping until its own transfer ends.
		result = FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal();
		return result;
	}

	protected final void handleTunnelOpen(TObject sender, TElSSHTunnelConnection connection) throws  ClassNotFoundException  
	{
		// The cast requires a client tunnel connection; any other kind throws ClassCastException.
		FTunnelConnection = (TElSSHClientTunnelConnection) connection;
		FTunnelConnection.setOnData((TSSHDataEvent) (new TSSHDataEvent(this, "handleTunnelConnectionData",  new Class [] {TObject.class, Class.forName("[B")}))) ;
		FTunnelConnection.setOnExtendedData(new TSSHDataEvent(this, "handleTunnelConnectionExtendedData",  new Class [] {TObject.class, Class.forName("[B")}));
		FTunnelConnection.setOnError(new TSSHErrorEvent(this, "handleTunnelConnectionError", new Class[] {TObject.class, int.class}));
		FTunnelConnection.setOnClose(new TSSHChannelCloseEvent(this, "handleTunnelConnectionClose", new Class[] {TObject.class, TSSHCloseType.class}));
		// In asynchronous mode the SFTP session is opened right away; in synchronous mode the
		// client is only marked active and the open event is fired.
		if (!getSynchronousMode())
		{
			openInternal();
		}
		else
		{
			FActive = true;
			if (FOnOpenConnection.method.code != null)
			{
				FOnOpenConnection.invoke(this);
			}
		}
	}

	protected final void handleTunnelClose(TObject sender, TElSSHTunnelConnection connection)
	{
		doCloseConnection();
	}

	protected final void handleTunnelError(TObject sender, int errorCode, TObject source)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}

	protected final void handleTunnelConnectionData(TObject sender, byte[] buffer) throws InterruptedException 
	{
		int dataLen = 0;
		if (buffer != null)
		{
			dataLen = buffer.length;
		}

		// The buffer grows only when the free space after FInBufferIndex is too small, and then to
		// exactly index plus new data, e.g. length 10, index 8, 5 new bytes gives 13.
		if (((FInBuffer != null) ? FInBuffer.length : 0) - FInBufferIndex < dataLen)
		{
			FInBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FInBuffer, new byte[FInBufferIndex + dataLen], false, true);
		}

		SBUtils.sbMove(buffer, 0, FInBuffer, FInBufferIndex, dataLen);
		FInBufferIndex += dataLen;

		analizeBuffer();
	}

	protected final void handleTunnelConnectionExtendedData(TObject sender, byte[] buffer) throws InterruptedException 
	{
		// Extended data is not added to FInBuffer; only the bytes already buffered are parsed
		// again.
		analizeBuffer();
	}

	protected final void handleTunnelConnectionClose(TObject sender, TSSHCloseType closeType)
	{
		doError(103, "Connection closed by lower level protocol");
		doCloseConnection();
	}

	protected final void handleTunnelConnectionError(TObject sender, int errorCode)
	{
		doError(102, "Tunnel Error");
		doCloseConnection();
	}

	final void handleTransferManagerData(TObject sender, byte[] data)
	{
		if (!FSBB3Compatible)
		{
			if (FOnData.method.code != null)
			{
				FOnData.invoke(this, data);
			}
		}
		else
		{
			int dataSpoolLen = 0;
			if (FDataSpool != null)
			{
				dataSpoolLen = FDataSpool.length;
			}

			// In SBB3-compatible mode chunks are appended to the spool instead of being passed on,
			// e.g. a 100-byte spool plus 20 bytes grows to 120 with the new bytes at offset 100.
			SBUtils.sbMove(data, 0, FDataSpool = (byte[]) system.fpc_setlength_dynarr_generic(FDataSpool, new byte[dataSpoolLen + ((data != null) ? data.length : 0)], false, true), dataSpoolLen, (data != null) ? data.length : 0);
		}
	}

	final void handleTransferManagerASCIIData(TObject sender, byte[] data)
	{
		TElSftpTransferManager s = (TElSftpTransferManager) sender;
		appendToTextHandleCache(s.getHandle(), data, 0, ((data != null) ? data.length : 0));
	}

	final int handleTransferManagerReadRequest(TObject sender, byte[] Handle, long Offset, int requestMaxSize)
	{
		int result = 0;
		// The ID is taken before sendRead because sendRead writes FCurrentID into the request, so
		// the returned value matches the ID sent.
		result = FCurrentID;
		sendRead(Handle, Offset, 0, requestMaxSize, 0);

		return result;
	}

	final int handleTransferManagerWriteRequest(TObject sender, byte[] Handle, byte[] Data, int Off, long Offset, int bufferSize, boolean isEof)
	{
		int result = 0;
		byte[] toSend = new byte[0];
		byte[] prevData = new byte[0];

		try
		{
			TElSftpTransferManager s = (TElSftpTransferManager) sender;
			// Data is sent as it is when the transfer is binary or both new line conventions hold
			// the same bytes.
			if ((!s.getTextMode()) || SBUtils.compareContent(FNewLineConvention, FLocalNewLineConvention))
			{
				/* simply send the data without processing */
				int[] iresult = new int[] {0};
				sendWrite(Handle, Offset, Data, Off, bufferSize, iresult);
				result = iresult[0];
			}
			else
			{
				/* new line conversion is needed */
				byte[][] toSendRef = new byte[][] {toSend};
				byte[][] prevDataRef = new byte[][] {prevData};
				// Bytes that convertNewLine leaves unconverted come back in prevData and are
				// stored as the handle's cache for the next chunk.
				convertNewLine(FLocalNewLineConvention, FNewLineConvention, getCacheForTextHandle(Handle), Data, Off, bufferSize, toSendRef, prevDataRef);
				toSend = toSendRef[0];
				prevData = prevDataRef[0];

				setCacheForTextHandle(Handle, prevData);

				// In text mode the tracked real offset is used instead of Offset, since converted
				// data can differ in length from the source; it advances by the bytes actually
				// sent, e.g. 10 local bytes converted to 12 move it by 12.
				int o = (int)getRealOffsetForTextHandle(Handle);
				int[] iresult = new int[] {0};
				sendWrite(Handle, o, toSend, 0, (toSend != null) ? toSend.length : 0, iresult);
				result = iresult[0];
				setRealOffsetForTextHandle(Handle, o + ((toSend != null) ? toSend.length : 0));
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {toSend});
			SBUtils.releaseArray(new byte[][] {prevData});
		}

		return result;
	}

	final void handleTransferManagerFinish(TObject sender)
	{
		byte[] toSend = new byte[0];
		byte[] prevData = new byte[0];
		String comment = "";
		TSBSftpTransferDirection direction = TSBSftpTransferDirection.tdDownload;

		try
		{
			TElSftpTransferManager s = (TElSftpTransferManager) sender;
			// Everything needed from the manager is read here, because it is removed from
			// FTransfers and freed below and must not be touched afterwards.
			FReceivedSize = s.getReceived();
			direction = s.getDirection();
			boolean textMode = s.getTextMode();
			byte[] handle = s.getHandle();
			int errorCode = s.getLastError();

			comment = s.getLastComment();
			FTransfers.remove(s);

			Object[] osender = new Object[] {sender};
			SBUtils.freeAndNil(osender);
			sender = (TObject) osender[0];

			if (!FSBB3Compatible)
			{
				/* flush the cache, perform the new line conversion and send the decoded data */
				if ((textMode) && direction.fpcOrdinal() == 0)
				{
					byte[][] toSendRef = new byte[][] {toSend};
					byte[][] prevDataRef = new byte[][] {prevData};
					// Null data with zero length converts only what is left in the handle's cache,
					// flushing the last partial piece of the download.
					convertNewLine(FNewLineConvention, FLocalNewLineConvention, getCacheForTextHandle(handle), null, 0, 0, toSendRef, prevDataRef);
					toSend = toSendRef[0];
					prevData = prevDataRef[0];

					setCacheForTextHandle(handle, prevData);
					appendToTextHandleDecodedCache(handle, toSend, 0, ((toSend != null) ? toSend.length : 0));
					if (FOnData.method.code != null)
					{
						FOnData.invoke(this, toSend);
					}
				}

				/* 
				   check if an error has been encountered during the transfer
				   if yes, set the last error and last error comment.
				 */
				if (errorCode != 0)
				{
					FLastSyncError = errorCode;
					FLastSyncComment = comment;
				}

				if (!FSynchronousMode)
				{
					if (FOnTransferCompleted.method.code != null)
					{
						FOnTransferCompleted.invoke(this, (int)FReceivedSize);
					}
				}
				else
				{
					// Marks the synchronous request as complete, which ends the wait in
					// intMessageLoop.
					FSyncRequestComplete = FSyncRequest;
				}
			}
			else
			{
				/* SBB3-compatible mode:
				   the downloaded data has been spooled and is passed to the user at once
				*/
				int fpcOrdinal = direction.fpcOrdinal();
				if (fpcOrdinal == 0)
				{
					if (FOnData.method.code != null)
					{
						if (!textMode)
						{
							FOnData.invoke(this, FDataSpool);
						}
						else
						{
							/* perform the new line conversion and send the decoded data */
							byte[][] toSendRef = new byte[][] {toSend};
							byte[][] prevDataRef = new byte[][] {prevData};
							convertNewLine(FNewLineConvention, FLocalNewLineConvention, getCacheForTextHandle(handle), null, 0, 0, toSendRef, prevDataRef);
							toSend = toSendRef[0];
							prevData = prevDataRef[0];

							setCacheForTextHandle(handle, prevData);
							if (FOnData.method.code != null)
							{
								FOnData.invoke(this, toSend);
							}
						}
					}
				}
				else
				{
					if (direction.fpcOrdinal() == 1)
					{
						doSuccess(FLastSyncComment);
					}
				}

				if (FSynchronousMode)
				{
					FSyncRequestComplete = FSyncRequest;
				}
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {prevData});
			SBUtils.releaseArray(new byte[][] {toSend});
			SBUtils.releaseString(new String[] {comment});
		}

	}

	final void handleTransferManagerProgress(TObject sender, long current, long max, TSBBoolean cancel)
	{
		if (FOnProgress.method.code == null)
		{
			// With no progress handler, cancel is forced to false so the transfer always
			// continues.
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
		}
		else
		{
			FOnProgress.invoke(this, current, max, cancel);
		}
	}

	final void clearTransfers()
	{
		int i = FTransfers.getCount() - 1;

		// Each manager is terminated before it is freed, and the list is cleared afterwards so it
		// holds no freed objects.
		for (int stop = i, _i = 0; _i <= stop; _i++)
		{
			((TElSftpTransferManager) FTransfers.getItem(_i)).terminate();
			((TElSftpTransferManager) FTransfers.getItem(_i)).Free();
		}
		FTransfers.clear();
	}

	final int handleRemovalManagerRemovalRequest(TObject sender, String File)
	{
		int result = 0;
		byte[] b = encodeString(File);
		int[] iresult = new int[] {0};
		sendRemoveFile(b, iresult);
		result = iresult[0];

		return result;
	}

	protected final void sendWrite(byte[] Handle, long Offset, byte[] Data, int DataOffset, int DataLen, int[] reqID)
	{
		byte[] b1, b2, b3, b4;

		// The ID used in the packet is handed back to the caller through reqID[0].
		reqID[0] = FCurrentID;
		b1 = SBUtils.getBytes32(reqID[0]);
		b2 = SBSSHUtils.writeString(Handle, false);
		b3 = SBUtils.getBytes64(Offset);
		b4 = SBUtils.getBytes32(DataLen);
		
		// The body is the request ID, the handle string, a 64-bit offset and a 32-bit length.
		byte[] preparedData = SBUtils.sbConcatMultipleArrays(new byte[][] {b1, b2, b3, b4});
		SBUtils.releaseArray(new byte[][] {b1});
		SBUtils.releaseArray(new byte[][] {b2});
		SBUtils.releaseArray(new byte[][] {b3});
		SBUtils.releaseArray(new byte[][] {b4});
		
		// The body starts at offset 5, which leaves room for the SFTP header of a 4-byte length
		// and a 1-byte type.
		SBUtils.sbMove(preparedData, 0, FOutBuffer, 5, preparedData != null ? preparedData.length : 0);
		int len = preparedData != null ? preparedData.length : 0;
		SBUtils.releaseArray(new byte[][] {preparedData});
		/* 6 = SSH_FXP_WRITE */
		sendOnTransportLayer(len, Data, DataOffset, DataLen, (byte) 6);

	}

	protected final void sendRead(byte[] Handle, long Offset, long InitialOffset, int Length, int ReadType)
	{
		byte[] b1, b2, b3, b4;
		
		b1 = SBUtils.getBytes32(FCurrentID);
		b2 = SBSSHUtils.writeString(Handle, false);
		b3 = SBUtils.getBytes64(Offset);
		b4 = SBUtils.getBytes32(Length);
		
		
		byte[] preparedData = SBUtils.sbConcatMultipleArrays(new byte[][] {b1, b2, b3, b4});
		SBUtils.releaseArray(new byte[][] {b1});
		SBUtils.releaseArray(new byte[][] {b2});
		SBUtils.releaseArray(new byte[][] {b3});
		SBUtils.releaseArray(new byte[][] {b4});
		
		SBUtils.sbMove(preparedData, 0, FOutBuffer, 5, preparedData != null ? preparedData.length : 0);
		int len = preparedData != null ? preparedData.length : 0;
		SBUtils.releaseArray(new byte[][] {preparedData});
		/* 5 = SSH_FXP_READ */
		sendOnTransportLayer(len, (byte) 5);

	
	}

	protected final void sendExtended(byte[] Request, byte[] Data)
	{
		byte[] b1 = SBUtils.getBytes32(FCurrentID);
		byte[] b2 = SBSSHUtils.writeString(Request, false);
		byte[] requestData = SBUtils.sbConcatArrays(b1, b2);
	
		SBUtils.sbMove(requestData, 0, FOutBuffer, 5, requestData != null ? requestData.length : 0);
		int i = 0;
		if ((Data != null ? Data.length : 0) > 0)
		{
			// Extra data follows the request name directly inside FOutBuffer, and the length sent
			// covers both parts.
			SBUtils.sbMove(Data, 0, FOutBuffer, 5 + (requestData != null ? requestData.length : 0), Data != null ? Data.length : 0);
			i = (requestData != null ? requestData.length : 0) + (Data != null ? Data.length : 0);
		}
		else
		{
			i = requestData != null ? requestData.length : 0;
		}
		SBUtils.releaseArray(new byte[][] {requestData});
		// The ID is saved before sending so that the request recorded under it can be popped,
		// tagged with the extended request name and pushed back.
		int currentID = FCurrentID;
		/* -56 = 200 = SSH_FXP_EXTENDED */
		sendOnTransportLayer(i, (byte) -56);

		TSBSftpRequestInfo[] ri = new TSBSftpRequestInfo[1];
		popRequest(currentID, ri);
		TSBSftpRequestInfo rInfo = ri[0];
		rInfo.ExtType = SBUtils.stringOfBytes(Request);
		pushRequest(rInfo);
		
	}

}
