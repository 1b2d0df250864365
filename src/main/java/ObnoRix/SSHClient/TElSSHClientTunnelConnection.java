package ObnoRix.SSHClient;

import ObnoRix.Base.TSBBoolean;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TSSHCloseType;

/**
 * A channel of a TElSSHClient session. Data to send waits in the window buffers and goes out as
 * the server's window allows (RFC 4254 section 5.2); an EOF or close that waits for the data
 * follows when the buffers are empty.
 */
public class TElSSHClientTunnelConnection extends TElSSHTunnelConnection
{
	/** FOpenState: the channel is opening, its session request awaits the reply, it is open, closed. */
	static final int OPENING = 0, REQUESTING = 1, OPEN = 2, CLOSED = 3;

	/** The data type code of the extended data last received (RFC 4254 section 5.2; 1 is stderr). */
	protected int FExtendedDataType;
	int FOpenState = OPENING;
	boolean FCloseSent;
	boolean FCloseReported;

	public int getExtendedDataType()
	{
		return FExtendedDataType;
	}

	@Override
	public void sendData(byte[] data)
	{
		sendData(data, 0, data.length);
	}

	@Override
	public void sendData(byte[] data, int offset, int length)
	{
		queue(false, data, offset, length);
	}

	@Override
	public void sendExtendedData(byte[] data)
	{
		sendExtendedData(data, 0, data.length);
	}

	@Override
	public void sendExtendedData(byte[] data, int offset, int length)
	{
		queue(true, data, offset, length);
	}

	/**
	 * Data after the channel's close or EOF is dropped.
	 */
	protected void queue(boolean extended, byte[] data, int offset, int length)
	{
		if (FCloseSent || FEOFSent || FOpenState != OPEN)
			return;
		if (extended)
		{
			int old = FExtWindowBufferLength;
			setExtWindowBufferLength(old + length);
			System.arraycopy(data, offset, FExtWindowBuffer, old, length);
		}
		else
		{
			int old = FWindowBufferLength;
			setWindowBufferLength(old + length);
			System.arraycopy(data, offset, FWindowBuffer, old, length);
		}
		flush();
	}

	/**
	 * Sends what the window allows, then the EOF or close that waited for the data.
	 */
	void flush()
	{
		TElSSHClient client = (TElSSHClient)FParent;
		FWindowBufferLength = send(client, FWindowBuffer, FWindowBufferLength, false);
		FExtWindowBufferLength = send(client, FExtWindowBuffer, FExtWindowBufferLength, true);
		if (FWindowBufferLength == 0 && FExtWindowBufferLength == 0 && FSendEOFWhenDataIsSent)
		{
			FSendEOFWhenDataIsSent = false;
			client.sendTunnelEOF(FRemoteChannel);
			FEOFSent = true;
		}
		if (FWindowBufferLength == 0 && FExtWindowBufferLength == 0 && FCloseWhenDataIsSent)
		{
			FCloseWhenDataIsSent = false;
			doClose(TSSHCloseType.ctReturn);
			client.closeTunnel(this, false);
		}
	}

	/**
	 * Sends the first length bytes of buffer in packets of at most the window and the packet
	 * size; returns how many bytes are left (moved to the front).
	 */
	protected int send(TElSSHClient client, byte[] buffer, int length, boolean extended)
	{
		int sent = 0;
		while (sent < length && FWindowSize > 0 && !FCloseSent)
		{
			int count = Math.min(length - sent, Math.min(FWindowSize, FMaxPacketSize > 0 ? FMaxPacketSize : 32768));
			client.sendChannelData(this, buffer, sent, count, extended);
			FWindowSize -= count;
			sent += count;
		}
		System.arraycopy(buffer, sent, buffer, 0, length - sent);
		return length - sent;
	}

	@Override
	public boolean canSend()
	{
		return FOpenState == OPEN && !FCloseSent && FWindowSize > 0;
	}

	@Override
	public boolean getHasUnsentData()
	{
		return FWindowBufferLength > 0 || FExtWindowBufferLength > 0;
	}

	/**
	 * The close is reported once, whether the client or the server closed first.
	 */
	@Override
	protected void doClose(TSSHCloseType closeType)
	{
		if (FCloseReported)
			return;
		FCloseReported = true;
		super.doClose(closeType);
	}

	/** Data (dataType -1) or extended data the server sent. */
	void received(byte[] data, int dataType)
	{
		if (dataType < 0)
			doData(data);
		else
		{
			FExtendedDataType = dataType;
			doExtendedData(data);
		}
	}

	void eof(TSBBoolean closeChannel)
	{
		doEOF(closeChannel);
	}

	void closed()
	{
		doClose(TSSHCloseType.ctReturn);
	}
}
