package ObnoRix.Base;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.freepascal.rtl.TObject;

/**
 * Port knocking: before a connection is opened (and after it is closed) a TCP connection attempt
 * is made to each port of the opening (closing) sequence in turn, so that a firewall watching for
 * that sequence opens (closes) the service port. Whether a knock is answered does not matter.
 */
public class TElPortKnock extends TObject
{
	protected static final int KNOCK_TIMEOUT = 500;

	protected int[] FOpenSequence;
	protected int[] FCloseSequence;

	public TElPortKnock(int[] openSequence, int[] closeSequence)
	{
		super();
		FOpenSequence = openSequence;
		FCloseSequence = closeSequence;
	}

	public void knock(String host, boolean closing)
	{
		for (int port : closing ? FCloseSequence : FOpenSequence)
		{
			try (Socket socket = new Socket())
			{
				socket.connect(new InetSocketAddress(host, port), KNOCK_TIMEOUT);
			}
			catch (IOException e)
			{
				// a closed or filtered port is the usual answer to a knock
			}
		}
	}
}
