package ObnoRix.SFTPClient;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElSharedResource;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.SFTPCommon.EElSFTPError;
import ObnoRix.SFTPCommon.TElSftpOperation;
import ObnoRix.SFTPCommon.TElSftpTransferManager;
import ObnoRix.SFTPCommon.TElSftpVendorIDExtension;
import ObnoRix.SFTPCommon.TElSftpVersionSelectExtension;
import ObnoRix.SFTPCommon.TSBSftpMessageLoopEvent;
import ObnoRix.SFTPCommon.TSBSftpTransferDirection;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import org.freepascal.rtl.system;

/**
 * SFTP client whose read, write and extension calls work in two modes. In synchronous mode each
 * call pumps the message loop until the matching reply arrives. In asynchronous mode each call
 * returns once the request is sent.
 */
public class TElSftpClient extends TSBBaseObject
{
	protected String FLastSyncComment;
	protected int FLastSyncError;
	protected TElSftpOperation FSyncRequest;
	protected TElSftpOperation FSyncRequestComplete;
	protected int FLastReadCount;
	protected TElSharedResource FTransferCS;
	protected long FReceivedSize;
	protected int FSFTPVersion;
	protected int FInBufferIndex;
	protected short FVersion;
	protected short FSelectedVersion;
	protected byte[] FInBuffer;

	protected TElSSHTunnelConnection FTunnelConnection;

	/**
	 * Returns the number of bytes delivered in synchronous mode, 0 in asynchronous mode, and -1
	 * when not connected or when nothing arrived and an error code of 2 or more was recorded.
	 */
	public final int read(byte[] handle, long addr, byte[] buffer, int offset, int size)
	{
		try
		{
			byte[] cache = new byte[0];
			int result;
			try
			{
				// Both counters are reset first, so an early error cannot report the previous
				// call's byte counts.
				FReceivedSize = 0;
				FLastReadCount = 0;
				result = -1;
				if (!getActive())
				{
					doError(6, "SFTP component not connected");
				}
				else
				{
					byte[][] bufBox = new byte[1][];
					system.fpc_initialize_array_dynarr(bufBox, 0);
					bufBox[0] = buffer;
					// The buffer goes in a one-slot box because prepareTransfer may hand back a
					// different array.
					TElSftpTransferManager manager = prepareTransfer(handle, addr, bufBox, offset, size, TSBSftpTransferDirection.tdDownload);
					byte[] buf = bufBox[0];
					if (getSynchronousMode())
					{
						FSyncRequest = TElSftpOperation.soRead;
					}

					// The transfer lock is held only while the manager issues its requests, not
					// while waiting for replies.
					FTransferCS.waitToWrite();
					try
					{
						manager.run();
					}
					finally
					{
						FTransferCS.done();
					}

					if (getSynchronousMode())
					{
						// wait for the data to come

						while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) &&
							((TSBSftpMessageLoopEvent)getMessageLoop()).invoke())
						{
							Thread.sleep(0);
						}

						FSyncRequest = TElSftpOperation.soNone;
						FSyncRequestComplete = TElSftpOperation.soNone;
						// Records the raw byte count before text decoding replaces FReceivedSize
						// with the decoded count.
						FLastReadCount = (int)(FReceivedSize);

						int received;
						if (isTextHandle(handle))
						{
							// now we need to check the cache for more data
							cache = getDecodedCacheForTextHandle(handle);
							// Text reads are served from the decoded cache. With 100 cached bytes
							// and size 30, 30 bytes are copied and the other 70 stay cached for
							// the next call.
							FReceivedSize = SBUtils.min((long)size, (long)(cache != null ? cache.length : 0));
							received = (int)FReceivedSize;
							// When no buffer was given, as in the boolean overload, the decoded
							// data is discarded rather than kept.
							if ((buf != null ? buf.length : 0) == 0)
							{
								setDecodedCacheForTextHandle(handle, SBUtils.emptyArray());
							}
							else
							{
								SBUtils.sbMove(cache, 0, buf, offset, (int)FReceivedSize);
								// Shifts the unread tail to the front, then the cache is shortened
								// to that tail.
								SBUtils.sbMove(cache, (int)FReceivedSize, cache, 0, (int)((cache != null ? cache.length : 0) - FReceivedSize));
								cache = (byte[])system.fpc_setlength_dynarr_generic(cache, new byte [(int)((cache != null ? cache.length : 0) - FReceivedSize)], false, true);
								setDecodedCacheForTextHandle(handle, cache);
							}
						}
						else
						{
							received = (int)FReceivedSize;
						}
						// nothing read and an error (unsigned code >= 2) was reported
						if ((received == 0) && ((FLastSyncError ^ 0x80000000) >= -0x7FFFFFFE))
						{
							return result;
						}
						return received;
					}

					// in asynchronous mode we can not really return anything
					result = 0;
				}
			}
			finally
			{
				byte[][] cacheBox = new byte[1][];
				system.fpc_initialize_array_dynarr(cacheBox, 0);
				cacheBox[0] = cache;
				SBUtils.releaseArray(cacheBox);
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

	public final boolean read(byte[] handle, long addr, int size)
	{
		// True for any result except -1, including 0 bytes.
		return (read(handle, addr, null, 0, size) >= 0);
	}

	public final int readSync(byte[] handle, long addr, byte[] buffer, int offset, int size)
	{
		int result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		// Cleared before the call so an error left over from an earlier request is not raised
		// here.
		FLastSyncError = 0;
		int i = read(handle, addr, buffer, offset, size);
		if (i < 0)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		result = i;
		return result;
	}

	public final int readSync(byte[] handle, long addr, int size)
	{
		int result;
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		int i = read(handle, addr, null, 0, size);
		if (i < 0)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		result = i;
		return result;
	}

	public final boolean write(byte[] handle, long addr, byte[] buffer)
	{
		try
		{
			boolean result = false;
			byte[] buf = new byte[0];
			if (!getActive())
			{
				doError(6, "SFTP component not connected");
			}
			else
			{
				try
				{
					int size = buffer != null ? buffer.length : 0;
					// The transfer works on a copy, and it is the copy that the finally block
					// releases.
					buf = SBUtils.cloneArray(buffer);
					byte[][] bufBox = new byte[1][];
					system.fpc_initialize_array_dynarr(bufBox, 0);
					bufBox[0] = buf;
					TElSftpTransferManager manager = prepareTransfer(handle, addr, bufBox, 0, size, TSBSftpTransferDirection.tdUpload);
					buf = bufBox[0];
					if (getSynchronousMode())
					{
						FSyncRequest = TElSftpOperation.soWrite;
					}

					manager.run();

					if (getSynchronousMode())
					{
						// wait for the request to complete

						while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) &&
							((TSBSftpMessageLoopEvent)getMessageLoop()).invoke())
						{
							Thread.sleep(0);
						}

						FSyncRequest = TElSftpOperation.soNone;
						FSyncRequestComplete = TElSftpOperation.soNone;
						// Succeeds only when no error code at all was recorded.
						result = (FLastSyncError == 0);
					}
					else
					{
						result = true;
					}
				}
				finally
				{
					byte[][] bufBox = new byte[1][];
					system.fpc_initialize_array_dynarr(bufBox, 0);
					bufBox[0] = buf;
					SBUtils.releaseArray(bufBox);
				}
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

	public final void writeSync(byte[] handle, long addr, byte[] buffer)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!write(handle, addr, buffer))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Sends whatever text output is still cached for the handle. With an empty cache it returns
	 * true without sending anything. A handle that is not a text handle is reported through
	 * doError and yields false.
	 */
	public final boolean finalizeTextWrite(byte[] handle)
	{
		try
		{
			boolean result = false;
			byte[] buffer = new byte[0];
			try
			{
				buffer = new byte[0];
				if (!getActive())
				{
					doError(6, "SFTP component not connected");
				}
				else
				{
					if (isTextHandle(handle))
					{
						result = true;
						buffer = getCacheForTextHandle(handle);
						if ((buffer != null ? buffer.length : 0) != 0)
						{
							if (getSynchronousMode())
							{
								FSyncRequest = TElSftpOperation.soWrite;
							}
							// The cache is emptied before sending so the same bytes cannot be
							// flushed twice.
							setCacheForTextHandle(handle, SBUtils.emptyArray());
							// Text data is written at the handle's real file offset, not at any
							// caller-supplied one.
							long rAddr = getRealOffsetForTextHandle(handle);
							{
								int size = (buffer != null ? buffer.length : 0);
								int[] written = new int[1];
								sendWrite(handle, rAddr, buffer, 0, size, written);
							}

							if (getSynchronousMode())
							{
								// wait for the request to complete

								while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) &&
									((TSBSftpMessageLoopEvent)getMessageLoop()).invoke())
								{
									Thread.sleep(0);
								}

								FSyncRequest = TElSftpOperation.soNone;
								FSyncRequestComplete = TElSftpOperation.soNone;

								if (FLastSyncError != 0)
								{
									result = false;
									return result;
								}
							}
						}
					}
					else
					{
						doError(105, "The supplied handle is not a text file handle");
					}
				}
			}
			finally
			{
				byte[][] bufBox = new byte[1][];
				system.fpc_initialize_array_dynarr(bufBox, 0);
				bufBox[0] = buffer;
				SBUtils.releaseArray(bufBox);
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow$(e);
		}
	}

	public final void finalizeTextWriteSync(byte[] handle)
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!finalizeTextWrite(handle))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final boolean write(byte[] handle, long addr, byte[] buffer, int offset, int size)
	{
		boolean result;
		byte[] buf = new byte[0];
		try
		{
			// Copies size bytes starting at offset into a fresh array. The array overload then
			// copies it again.
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte [size], false, true);
			SBUtils.sbMove(buffer, offset, buf, 0, size);
			result = write(handle, addr, buf);
		}
		finally
		{
			byte[][] bufBox = new byte[1][];
			system.fpc_initialize_array_dynarr(bufBox, 0);
			bufBox[0] = buf;
			SBUtils.releaseArray(bufBox);
		}
		return result;
	}

	public final void writeSync(byte[] handle, long addr, byte[] buffer, int offset, int size)
	{
		byte[] buf = new byte[0];
		try
		{
			buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte [size], false, true);
			SBUtils.sbMove(buffer, offset, buf, 0, size);
			writeSync(handle, addr, buf);
		}
		finally
		{
			byte[][] bufBox = new byte[1][];
			system.fpc_initialize_array_dynarr(bufBox, 0);
			bufBox[0] = buf;
			SBUtils.releaseArray(bufBox);
		}
	}

	public final boolean extensionCmd(String extensionName, byte[] data) throws InterruptedException
	{
		return extensionCmd(SBUtils.bytesOfString(extensionName), data);
	}

	public final boolean extensionCmd(byte[] extensionName) throws InterruptedException
	{
		return extensionCmd(extensionName, SBUtils.emptyArray());
	}

	/**
	 * The name is sent as an encoded string. FSyncRequest is set only after sending, and only in
	 * synchronous mode.
	 */
	public final boolean extensionCmd(byte[] extensionName, byte[] data) throws InterruptedException
	{
		boolean result;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
			result = false;
			return result;
		}
		// extensions need protocol version 3 or later (unsigned comparison)
		if ((FSFTPVersion ^ 0x80000000) < -0x7FFFFFFD)
		{
			throw new EElSFTPError(8, "Unsupported operation", (byte) 0);
		}
		byte[] name = encodeString(SBUtils.stringOfBytes(extensionName));
		sendExtended(name, data);

		byte[][] nameBox = new byte[1][];
		system.fpc_initialize_array_dynarr(nameBox, 0);
		nameBox[0] = name;
		SBUtils.releaseArray(nameBox);

		if (!getSynchronousMode())
		{
			result = true;
			return result;
		}
		FSyncRequest = TElSftpOperation.soExtension;
		FLastSyncError = 0;

		// wait for the reply to come

		while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) &&
			((TSBSftpMessageLoopEvent)getMessageLoop()).invoke())
		{
			Thread.sleep(0);
		}

		FSyncRequest = TElSftpOperation.soNone;
		FSyncRequestComplete = TElSftpOperation.soNone;
		// Status codes 0 and 1 both count as success for extension requests.
		result = ((FLastSyncError == 0) || (FLastSyncError == 1));
		return result;
	}

	public final boolean extensionCmd(String extensionName) throws InterruptedException
	{
		return extensionCmd(extensionName, SBUtils.emptyArray());
	}

	public final void extensionCmdSync(String extensionName, byte[] data) throws InterruptedException
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!extensionCmd(extensionName, data))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final void extensionCmdSync(String extensionName) throws InterruptedException
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!extensionCmd(extensionName))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final void textSeekSync(byte[] handle, long offset) throws InterruptedException
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!textSeek(handle, offset))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final boolean textSeek(byte[] handle, long offset) throws InterruptedException
	{
		boolean result = false;
		if (!getActive())
		{
			doError(6, "SFTP component not connected");
		}
		else
		{
			// text-seek needs protocol version 4 or later (unsigned comparison)
			if ((FSFTPVersion ^ 0x80000000) >= -0x7FFFFFFC)
			{
				// The request body is the handle as written by writeString, followed by the 64-bit
				// offset.
				byte[] fileHandle = SBSSHUtils.writeString(handle, false);
				byte[] off = SBUtils.getBytes64(offset);
				byte[] data = SBUtils.sbConcatArrays(fileHandle, off);

				byte[][] fileHandleBox = new byte[1][];
				system.fpc_initialize_array_dynarr(fileHandleBox, 0);
				fileHandleBox[0] = fileHandle;
				SBUtils.releaseArray(fileHandleBox);

				byte[][] offBox = new byte[1][];
				system.fpc_initialize_array_dynarr(offBox, 0);
				offBox[0] = off;
				SBUtils.releaseArray(offBox);

				try
				{
					result = extensionCmd("text-seek", data);
				}
				finally
				{
					byte[][] dataBox = new byte[1][];
					system.fpc_initialize_array_dynarr(dataBox, 0);
					dataBox[0] = data;
					SBUtils.releaseArray(dataBox);
				}
			}
			else
			{
				doError(104, "Unsupported operation");
			}
		}
		return result;
	}

	public final boolean sendVendorID(TElSftpVendorIDExtension Ext) throws InterruptedException
	{
		boolean result;
		// saveToBuffer must run first so that the type and data read on the next line are filled
		// in.
		Ext.saveToBuffer();
		result = extensionCmd(SBUtils.stringOfBytes(Ext.getExtType()), Ext.getExtData());
		return result;
	}

	public final void sendVendorIDSync(TElSftpVendorIDExtension Ext) throws InterruptedException
	{
		if (!getSynchronousMode())
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (!sendVendorID(Ext))
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	/**
	 * Splits the input buffer into length-prefixed packets and dispatches each complete one. It
	 * stops when fewer than a full packet's bytes have arrived.
	 */
	protected final void analizeBuffer() throws InterruptedException
	{
		byte[] tmpBuf = new byte[0];
		try
		{
			while (FInBufferIndex >= 4)
			{
				// big-endian packet length
				int len = (int)(((((int)(FInBuffer[0] & 0xFF) << 24) | ((int)(FInBuffer[1] & 0xFF) << 16)) | ((int)(FInBuffer[2] & 0xFF) << 8)) | ((int)(FInBuffer[3] & 0xFF) & 0xFF));

				// A length must lie in 1..0x7FFEFF. Within that range the buffer grows to fit the
				// packet. Outside it the packet is reported as invalid and both the session and
				// the tunnel are closed.
				if ((FInBuffer != null ? FInBuffer.length : 0) < len || len <= 0)
				{
					if (!((len <= 0) || (len >= 0x007FFF00)))
					{
						if ((FInBuffer != null ? FInBuffer.length : 0) < len)
						{
							FInBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInBuffer, new byte [len], false, true);
						}
					}
					else
					{
						doError(101, "Invalid Packet");
						doCloseConnection();
						FTunnelConnection.close(false);
						return;
					}
				}

				// The 4-byte prefix is not counted in len, so a packet is complete only when
				// FInBufferIndex reaches len + 4.
				if (FInBufferIndex - 4 < len)
				{
					break;
				}

				tmpBuf = (byte[])system.fpc_setlength_dynarr_generic(tmpBuf, new byte [len], false, true);
				SBUtils.sbMove(FInBuffer, 4, tmpBuf, 0, len);
				parseOnTransportLayer(tmpBuf, len);
				// Moves leftover bytes to the front. With FInBufferIndex 20 and len 10, 14 bytes
				// are consumed and 6 remain at index 0.
				SBUtils.sbMove(FInBuffer, 4 + len, FInBuffer, 0, FInBufferIndex - len - 4);
				FInBufferIndex -= len + 4;
			}
		}
		finally
		{
			byte[][] tmpBufBox = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpBufBox, 0);
			tmpBufBox[0] = tmpBuf;
			SBUtils.releaseArray(tmpBufBox);
		}
	}

	/**
	 * The first byte is the packet type and the remaining size - 1 bytes are its payload.
	 * analizeBuffer guarantees size is at least 1.
	 */
	protected final void parseOnTransportLayer(byte[] buffer, int size) throws InterruptedException
	{
		byte[] tmpBuf = new byte[0];
		try
		{
			int tp = (int)buffer[0] & 0xFF;
			tmpBuf = (byte[])system.fpc_setlength_dynarr_generic(tmpBuf, new byte [size - 1], false, true);
			SBUtils.sbMove(buffer, 1, tmpBuf, 0, size - 1);
			label:
			{
				// Types below 2 are ignored, and so are types not listed below.
				if (tp < 2)
				{
					break label;
				}
				switch (tp)
				{
					case 2:
					{
						parseVersion(tmpBuf, size - 1);
						// When a version other than 1 was selected, a version-select extension is
						// sent. The stored versions change only if that request succeeds.
						if (FSelectedVersion != 1)
						{
							TElSftpVersionSelectExtension verSelect = new TElSftpVersionSelectExtension();
							try
							{
								verSelect.setVersion(FSelectedVersion);
								verSelect.saveToBuffer();
								if (extensionCmd(SBUtils.stringOfBytes(verSelect.getExtType()), verSelect.getExtData()))
								{
									FVersion = verSelect.getVersion();
									FSFTPVersion = verSelect.getVersionInt();
								}
							}
							finally
							{
								Object[] verSelectBox = new Object[1];
								verSelectBox[0] = verSelect;
								SBUtils.freeAndNil(verSelectBox);
								verSelect = (TElSftpVersionSelectExtension)verSelectBox[0];
							}
						}
					}
					break;

					case 101:
					{
						parseStatus(tmpBuf, size - 1);
					}
					break;

					case 102:
					{
						parseHandle(tmpBuf, size - 1);
					}
					break;

					case 103:
					{
						parseData(tmpBuf, size - 1);
					}
					break;

					case 104:
					{
						parseName(tmpBuf, size - 1);
					}
					break;

					case 105:
					{
						parseAttrs(tmpBuf, size - 1);
					}
					break;

					case 201:
					{
						parseExtendedReply(tmpBuf, size - 1);
					}
					break;
				}
			}
		}
		finally
		{
			byte[][] tmpBufBox = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpBufBox, 0);
			tmpBufBox[0] = tmpBuf;
			SBUtils.releaseArray(tmpBufBox);
		}
	}

	/**
	 * Handles a rejected protocol version by reporting it, then closing both the session and its
	 * tunnel.
	 */
	public static final void $parseVersion$350$sshVerError($SBSftp$$_fpc_nestedvars$56 frame)
	{
		frame.$self.doError(100, "Unsupported Protocol Version");
		frame.$self.doCloseConnection();
		frame.$self.FTunnelConnection.close(false);
	}

}
