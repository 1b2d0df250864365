package ObnoRix.SSHClient;

import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;

/**
 * Sees the traffic of a forwarding's connections. Once set on the forwarding, data read from a
 * connection's socket goes to socketRead and data arriving on its channel to channelRead instead
 * of straight to the other side; the open and close notices tell of each end. This base class
 * passes the data on unchanged and claims no accepted socket; subclasses override what they
 * watch or change.
 */
public class TElSSHForwardingIntercept extends TSBBaseObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHForwardingIntercept()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Asked for each socket the listening side accepts: true keeps it from being forwarded (it is
	 * closed).
	 */
	public TSBBoolean accept(TElSocket socket)
	{
		return TSBBoolean.assign(false);
	}

	public void socketOpen(TElSSHForwardedConnection connection)
	{
	}

	public void socketClose(TElSSHForwardedConnection connection)
	{
	}

	/**
	 * Data read from the socket: it is queued for the channel.
	 */
	public void socketRead(TElSSHForwardedConnection connection, byte[] data)
	{
		connection.writeToChannelBuffer(data, 0, data.length);
	}

	public void channelOpen(TElSSHForwardedConnection connection)
	{
	}

	public void channelClose(TElSSHForwardedConnection connection)
	{
	}

	/**
	 * Data that arrived on the channel: it is queued for the socket.
	 */
	public void channelRead(TElSSHForwardedConnection connection, byte[] data)
	{
		connection.writeToSocketBuffer(data, 0, data.length);
	}
}
