package ObnoRix.Base;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.freepascal.rtl.TObject;
import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedFlags;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.OPTRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

/**
 * Sends one DNS query over UDP to one name server and receives its response. OnSending sees
 * each query before it goes. A truncated response is returned as it is.
 */
public class TElDNSClient extends TObject
{
	protected String FAddress = "";
	protected short FPort = 53;
	protected int FTimeout = 5000;
	protected boolean FUseIPv6 = false;
	protected boolean FUseRecursion = true;
	protected boolean FUseSecurity = false;
	protected TSBDNSClientSendingEvent FOnSending = new TSBDNSClientSendingEvent();
	protected DatagramSocket FSocket;

	public TElDNSClient()
	{
		super();
	}

	// the name server: an IP address, or a host name the system resolves
	public void setAddress(String value)
	{
		FAddress = value;
	}

	public short getPort()
	{
		return FPort;
	}

	public void setPort(short value)
	{
		FPort = value;
	}

	// milliseconds to wait for the response
	public void setTimeout(int value)
	{
		FTimeout = value;
	}

	// whether a host name of the server is reached over IPv6 where it has such an address
	public void setUseIPv6(boolean value)
	{
		FUseIPv6 = value;
	}

	// whether the server is asked to resolve recursively (RD)
	public void setUseRecursion(boolean value)
	{
		FUseRecursion = value;
	}

	// whether DNSSEC records are asked for (EDNS0 with the DO bit, RFC 4035 3.2.1)
	public void setUseSecurity(boolean value)
	{
		FUseSecurity = value;
	}

	public void setOnSending(TSBDNSClientSendingEvent value)
	{
		value.fpcDeepCopy(FOnSending);
	}

	private InetAddress serverAddress() throws IOException
	{
		InetAddress[] all = InetAddress.getAllByName(FAddress);
		for (InetAddress a : all)
			if (a instanceof Inet6Address == FUseIPv6)
				return a;
		return all[0];
	}

	/**
	 * Queries the server for the records of the type of domainName (class IN) and reads the
	 * response into response[0]. A server that does not answer in time throws EElSocketError
	 * 10060; other network errors throw UncheckedIOException.
	 */
	public void lookup(String domainName, TSBDNSResourceType type, TElDNSMessage[] response)
	{
		Message query = Message.newQuery(Record.newRecord(SBDNSSECUtils.toName(domainName), type.code, DClass.IN));
		if (!FUseRecursion)
			query.getHeader().unsetFlag(Flags.RD);
		if (FUseSecurity)
			query.addRecord(new OPTRecord(4096, 0, 0, ExtendedFlags.DO), Section.ADDITIONAL);
		TElDNSMessage request = new TElDNSMessage();
		request.setMessage(query);
		if (FOnSending.method.code != null)
			FOnSending.invoke(this, request);
		byte[] out = request.saveToBuffer();
		try
		{
			if (FSocket == null)
				FSocket = new DatagramSocket();
			FSocket.connect(serverAddress(), FPort & 0xFFFF);
			FSocket.send(new DatagramPacket(out, out.length));
			long deadline = System.currentTimeMillis() + FTimeout;
			byte[] in = new byte[65535];
			while (true)
			{
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					throw new SocketTimeoutException();
				FSocket.setSoTimeout((int) left);
				DatagramPacket p = new DatagramPacket(in, in.length);
				FSocket.receive(p);
				byte[] data = java.util.Arrays.copyOf(in, p.getLength());
				// a datagram that is not the response to this query is passed over
				if (data.length < 12 || ((data[0] & 0xFF) << 8 | data[1] & 0xFF) != query.getHeader().getID() || (data[2] & 0x80) == 0)
					continue;
				if (response[0] == null)
					response[0] = new TElDNSMessage();
				response[0].loadFromBuffer(data);
				return;
			}
		}
		catch (SocketTimeoutException e)
		{
			throw new EElSocketError(10060, "DNS query timeout");
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	// closes the socket; the next lookup opens another
	public void deactivate()
	{
		if (FSocket != null)
		{
			FSocket.close();
			FSocket = null;
		}
	}

	public void Destroy()
	{
		deactivate();
		super.Destroy();
	}
}
