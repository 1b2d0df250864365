package ObnoRix.Base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.freepascal.rtl.TObject;

/**
 * A TCP client socket over java.net.Socket. Results are 0 or a Winsock-style error code, which
 * is also kept in LastNetError. The connection can go through a SOCKS proxy (java.net's SOCKS
 * client: it speaks SOCKS 5 and falls back to 4, and takes credentials only from the
 * process-wide java.net.Authenticator, so SocksUserCode/SocksPassword are not sent) or through an
 * HTTP proxy's CONNECT method (web tunneling, with Basic authentication when a user id is set).
 * Names are resolved by the system resolver; the DNS settings and events belong to the secure DNS
 * client, which resolution here does not use.
 */
public class TElSocket extends TObject
{
	public static final int STATE_NOT_CONNECTED = 0;
	public static final int STATE_CONNECTING = 3;
	public static final int STATE_CONNECTED = 4;
	/** The peer closed the connection or it broke; the socket is still to be closed. */
	public static final int STATE_CLOSED_BY_PEER = 6;

	public static final int WSAEWOULDBLOCK = 10035;
	public static final int WSAECONNABORTED = 10053;
	public static final int WSAECONNRESET = 10054;
	public static final int WSAEISCONN = 10056;
	public static final int WSAENOTCONN = 10057;
	public static final int WSAETIMEDOUT = 10060;
	public static final int WSAECONNREFUSED = 10061;
	public static final int WSAHOST_NOT_FOUND = 11001;

	public int LastNetError;

	protected Socket FSocket;
	protected PushbackInputStream FIn;
	protected OutputStream FOut;
	protected int FState = STATE_NOT_CONNECTED;

	protected String FAddress = "";
	protected int FPort;
	protected int FSocketType;
	protected boolean FUseIPv6;
	protected boolean FUsingIPv6;
	protected TElClientSocketBinding FOutgoingLocalBinding = new TElClientSocketBinding();
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	protected long[] FIncomingWindow = new long[2];
	protected long[] FOutgoingWindow = new long[2];

	protected boolean FUseSocks;
	protected String FSocksServer = "";
	protected int FSocksPort = 1080;
	protected int FSocksVersion;
	protected int FSocksAuthentication;
	protected String FSocksUserCode = "";
	protected String FSocksPassword = "";
	protected boolean FSocksResolveAddress;
	protected boolean FSocksUseIPv6;

	protected boolean FUseWebTunneling;
	protected String FWebTunnelAddress = "";
	protected int FWebTunnelPort = 3128;
	protected int FWebTunnelAuthentication;
	protected String FWebTunnelUserId = "";
	protected String FWebTunnelPassword = "";
	protected TElStringList FWebTunnelRequestHeaders = new TElStringList();
	protected TElStringList FWebTunnelResponseHeaders = new TElStringList();
	protected String FWebTunnelResponseBody = "";
	protected int FProxyResult;

	protected TElDNSSettings FDNS = new TElDNSSettings();
	protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
	protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
	protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();

	public TElSocket()
	{
		super();
	}

	/**
	 * Connects to Address:Port within timeout milliseconds (0 waits as long as the system does).
	 */
	public int connect(int timeout)
	{
		if (FState == STATE_CONNECTED)
			return setError(WSAEISCONN);
		if (FSocket != null)
		{
			try
			{
				FSocket.close();
			}
			catch (IOException e)
			{
				// the previous connection is being replaced
			}
		}
		FProxyResult = 0;
		FWebTunnelResponseHeaders.clear();
		FWebTunnelResponseBody = "";
		Socket socket;
		InetSocketAddress target;
		try
		{
			if (FUseSocks)
			{
				socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(resolve(FSocksServer, FSocksUseIPv6), FSocksPort)));
				target = FSocksResolveAddress ? InetSocketAddress.createUnresolved(FAddress, FPort) : new InetSocketAddress(resolve(FAddress, FUseIPv6), FPort);
			}
			else if (FUseWebTunneling)
			{
				socket = new Socket();
				target = new InetSocketAddress(resolve(FWebTunnelAddress, FUseIPv6), FWebTunnelPort);
			}
			else
			{
				socket = new Socket();
				target = new InetSocketAddress(resolve(FAddress, FUseIPv6), FPort);
			}
		}
		catch (UnknownHostException e)
		{
			return setError(WSAHOST_NOT_FOUND);
		}
		FState = STATE_CONNECTING;
		try
		{
			String localAddress = FOutgoingLocalBinding.getLocalIntfAddress();
			if (localAddress.length() > 0 || FOutgoingLocalBinding.getPort() != 0)
				socket.bind(new InetSocketAddress(localAddress.length() > 0 ? InetAddress.getByName(localAddress) : null, FOutgoingLocalBinding.getPort()));
			socket.connect(target, timeout);
			FIn = new PushbackInputStream(socket.getInputStream(), 1);
			FOut = socket.getOutputStream();
			FSocket = socket;
			if (FUseWebTunneling && !FUseSocks && !webTunnelConnect())
			{
				close(true);
				return setError(WSAECONNREFUSED);
			}
			FUsingIPv6 = socket.getInetAddress() instanceof Inet6Address;
			FState = STATE_CONNECTED;
			LastNetError = 0;
			return 0;
		}
		catch (IOException e)
		{
			try
			{
				socket.close();
			}
			catch (IOException e2)
			{
				// the connect failure is what is reported
			}
			FSocket = null;
			FState = STATE_NOT_CONNECTED;
			if (e instanceof SocketTimeoutException)
				return setError(WSAETIMEDOUT);
			if (e instanceof UnknownHostException)
				return setError(WSAHOST_NOT_FOUND);
			if (e instanceof ConnectException)
				return setError(WSAECONNREFUSED);
			return setError(WSAECONNABORTED);
		}
	}

	protected int setError(int code)
	{
		LastNetError = code;
		return code;
	}

	/**
	 * The first address of the host in the preferred family, else its first address.
	 */
	protected InetAddress resolve(String host, boolean preferIPv6) throws UnknownHostException
	{
		InetAddress[] addresses = InetAddress.getAllByName(host);
		for (InetAddress address : addresses)
			if (preferIPv6 ? address instanceof Inet6Address : address instanceof Inet4Address)
				return address;
		return addresses[0];
	}

	/**
	 * Asks the HTTP proxy to CONNECT to Address:Port. The status goes to ProxyResult, the
	 * response's headers and body to WebTunnelResponseHeaders/Body; true for status 200.
	 */
	protected boolean webTunnelConnect() throws IOException
	{
		String hostPort = (FAddress.indexOf(':') >= 0 && !FAddress.startsWith("[") ? "[" + FAddress + "]" : FAddress) + ":" + FPort;
		StringBuilder request = new StringBuilder("CONNECT ").append(hostPort).append(" HTTP/1.1\r\nHost: ").append(hostPort).append("\r\n");
		for (int i = 0; i < FWebTunnelRequestHeaders.getCount(); i++)
			request.append(FWebTunnelRequestHeaders.getString(i)).append("\r\n");
		if (FWebTunnelUserId.length() > 0)
			request.append("Proxy-Authorization: Basic ").append(Base64.getEncoder().encodeToString(
				(FWebTunnelUserId + ":" + FWebTunnelPassword).getBytes(StandardCharsets.UTF_8))).append("\r\n");
		request.append("\r\n");
		FOut.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
		FOut.flush();
		String status = readLine(FIn);
		String[] statusParts = status.split(" ", 3);
		FProxyResult = statusParts.length > 1 ? Integer.parseInt(statusParts[1]) : 0;
		int contentLength = 0;
		for (String line = readLine(FIn); line.length() > 0; line = readLine(FIn))
		{
			FWebTunnelResponseHeaders.add(line);
			if (line.regionMatches(true, 0, "Content-Length:", 0, 15))
				contentLength = Integer.parseInt(line.substring(15).trim());
		}
		byte[] body = FIn.readNBytes(contentLength);
		FWebTunnelResponseBody = new String(body, StandardCharsets.ISO_8859_1);
		return FProxyResult == 200;
	}

	protected static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read())
		{
			if (b < 0)
				throw new IOException("Connection closed by the proxy");
			if (b != '\r')
				line.write(b);
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Whether data (or the end of the stream) can be read within timeout milliseconds; -1 waits
	 * until then.
	 */
	public boolean canReceive(int timeout)
	{
		if (FState == STATE_CLOSED_BY_PEER)
			return true;
		if (FState != STATE_CONNECTED)
			return false;
		try
		{
			if (FIn.available() > 0)
				return true;
			FSocket.setSoTimeout(timeout < 0 ? 0 : Math.max(timeout, 1));
			int b = FIn.read();
			if (b < 0)
				FState = STATE_CLOSED_BY_PEER;
			else
				FIn.unread(b);
			return true;
		}
		catch (SocketTimeoutException e)
		{
			return false;
		}
		catch (IOException e)
		{
			LastNetError = WSAECONNRESET;
			FState = STATE_CLOSED_BY_PEER;
			return true;
		}
	}

	/**
	 * Reads up to count bytes; read receives how many. 0 bytes with result 0 means the peer
	 * closed the connection; WSAEWOULDBLOCK means nothing arrived in the socket's wait time.
	 */
	public int receive(byte[] buffer, int count, TSBInteger read)
	{
		TSBInteger.assign(0).fpcDeepCopy(read);
		if (FState == STATE_CLOSED_BY_PEER)
			return 0;
		if (FState != STATE_CONNECTED)
			return setError(WSAENOTCONN);
		try
		{
			int n = FIn.read(buffer, 0, count);
			if (n < 0)
			{
				FState = STATE_CLOSED_BY_PEER;
				return 0;
			}
			TSBInteger.assign(n).fpcDeepCopy(read);
			throttle(FIncomingSpeedLimit, FIncomingWindow, n);
			return 0;
		}
		catch (SocketTimeoutException e)
		{
			return WSAEWOULDBLOCK;
		}
		catch (IOException e)
		{
			FState = STATE_CLOSED_BY_PEER;
			return setError(WSAECONNRESET);
		}
	}

	/**
	 * Sends count bytes of buffer from offset; sent receives how many went out.
	 */
	public int send(byte[] buffer, int offset, int count, int[] sent)
	{
		sent[0] = 0;
		if (FState != STATE_CONNECTED)
			return setError(WSAENOTCONN);
		try
		{
			FOut.write(buffer, offset, count);
			FOut.flush();
			sent[0] = count;
			throttle(FOutgoingSpeedLimit, FOutgoingWindow, count);
			return 0;
		}
		catch (IOException e)
		{
			FState = STATE_CLOSED_BY_PEER;
			return setError(WSAECONNRESET);
		}
	}

	/**
	 * Keeps a direction at limit bytes per second (0 for no limit): window holds the start of the
	 * current second and the bytes counted in it, and a transfer past the limit waits for the
	 * second its bytes fall into.
	 */
	protected static void throttle(int limit, long[] window, int bytes)
	{
		if (limit <= 0)
			return;
		long now = System.currentTimeMillis();
		if (now - window[0] >= 1000)
		{
			window[0] = now;
			window[1] = 0;
		}
		window[1] += bytes;
		if (window[1] > limit)
		{
			long wait = window[0] + 1000L * (window[1] / limit) - now;
			if (wait > 0)
				SBThreading.sleep((int)wait);
			window[0] = System.currentTimeMillis();
			window[1] %= limit;
		}
	}

	/**
	 * Closes the connection; what was sent still reaches the peer, which then reads end of stream.
	 */
	public void close(boolean forced)
	{
		if (FSocket != null)
		{
			try
			{
				FSocket.close();
			}
			catch (IOException e)
			{
				// the socket is gone either way
			}
		}
		FSocket = null;
		FIn = null;
		FOut = null;
		FState = STATE_NOT_CONNECTED;
		closeListening();
	}

	public int getState()
	{
		return FState;
	}

	public String getAddress()
	{
		return FAddress;
	}

	public void setAddress(String value)
	{
		FAddress = value;
	}

	public int getPort()
	{
		return FPort;
	}

	public void setPort(int value)
	{
		FPort = value;
	}

	/**
	 * Only stream (TCP) sockets, type 0, exist here.
	 */
	public void setSocketType(int value)
	{
		FSocketType = value;
	}

	public boolean getUseIPv6()
	{
		return FUseIPv6;
	}

	public void setUseIPv6(boolean value)
	{
		FUseIPv6 = value;
	}

	public boolean getUsingIPv6()
	{
		return FUsingIPv6;
	}

	public void setOutgoingLocalBinding(TElClientSocketBinding value)
	{
		FOutgoingLocalBinding.assign(value);
	}

	public void setIncomingSpeedLimit(int value)
	{
		FIncomingSpeedLimit = value;
	}

	public void setOutgoingSpeedLimit(int value)
	{
		FOutgoingSpeedLimit = value;
	}

	public void setUseSocks(boolean value)
	{
		FUseSocks = value;
	}

	public void setSocksServer(String value)
	{
		FSocksServer = value;
	}

	public void setSocksPort(int value)
	{
		FSocksPort = value;
	}

	public void setSocksVersion(int value)
	{
		FSocksVersion = value;
	}

	public void setSocksAuthentication(int value)
	{
		FSocksAuthentication = value;
	}

	public void setSocksUserCode(String value)
	{
		FSocksUserCode = value;
	}

	public void setSocksPassword(String value)
	{
		FSocksPassword = value;
	}

	public void setSocksResolveAddress(boolean value)
	{
		FSocksResolveAddress = value;
	}

	public void setSocksUseIPv6(boolean value)
	{
		FSocksUseIPv6 = value;
	}

	public void setUseWebTunneling(boolean value)
	{
		FUseWebTunneling = value;
	}

	public void setWebTunnelAddress(String value)
	{
		FWebTunnelAddress = value;
	}

	public void setWebTunnelPort(int value)
	{
		FWebTunnelPort = value;
	}

	public void setWebTunnelAuthentication(int value)
	{
		FWebTunnelAuthentication = value;
	}

	public void setWebTunnelUserId(String value)
	{
		FWebTunnelUserId = value;
	}

	public void setWebTunnelPassword(String value)
	{
		FWebTunnelPassword = value;
	}

	public TElStringList getWebTunnelRequestHeaders()
	{
		return FWebTunnelRequestHeaders;
	}

	public TElStringList getWebTunnelResponseHeaders()
	{
		return FWebTunnelResponseHeaders;
	}

	public String getWebTunnelResponseBody()
	{
		return FWebTunnelResponseBody;
	}

	public int getProxyResult()
	{
		return FProxyResult;
	}

	public TElDNSSettings getDNS()
	{
		return FDNS;
	}

	public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnDNSKeyNeeded);
	}

	public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent value)
	{
		value.fpcDeepCopy(FOnDNSKeyValidate);
	}

	public void setOnDNSResolve(TSBDNSResolveEvent value)
	{
		value.fpcDeepCopy(FOnDNSResolve);
	}

	// listening (server) side, SOCKS server handshake, settings

	public static final int WSAEINVAL = 10022;
	public static final int WSAEADDRINUSE = 10048;
	public static final int WSAEADDRNOTAVAIL = 10049;

	protected TElClientSocketBinding FListenBinding = new TElClientSocketBinding();
	protected java.net.ServerSocket FServerSocket;

	/**
	 * The local interface address and port bind() uses; an empty address listens on every
	 * interface, port 0 lets the system pick one (getBoundPort tells which).
	 */
	public TElClientSocketBinding getListenBinding()
	{
		return FListenBinding;
	}

	/**
	 * Binds the listening socket to ListenBinding. Java's server socket starts listening as it
	 * binds, so listen() only checks that bind() succeeded.
	 */
	public int bind()
	{
		closeListening();
		java.net.ServerSocket server = null;
		try
		{
			String address = FListenBinding.getLocalIntfAddress();
			InetAddress local = address.length() > 0 ? resolve(address, FUseIPv6) : null;
			server = new java.net.ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(local, FListenBinding.getPort()));
			FServerSocket = server;
			FUsingIPv6 = server.getInetAddress() instanceof Inet6Address;
			LastNetError = 0;
			return 0;
		}
		catch (UnknownHostException e)
		{
			return setError(WSAHOST_NOT_FOUND);
		}
		catch (IOException e)
		{
			if (server != null)
			{
				try
				{
					server.close();
				}
				catch (IOException e2)
				{
					// the bind failure is what is reported
				}
			}
			return setError(e instanceof java.net.BindException ? WSAEADDRINUSE : WSAEADDRNOTAVAIL);
		}
	}

	public int listen()
	{
		return FServerSocket != null && FServerSocket.isBound() ? 0 : setError(WSAEINVAL);
	}

	public int getBoundPort()
	{
		return FServerSocket != null ? FServerSocket.getLocalPort() : 0;
	}

	/**
	 * Waits up to timeout milliseconds for a connection on the listening socket; result receives
	 * a connected TElSocket whose Address and Port are the peer's, or null when none came (or
	 * the listening socket is closed, see LastNetError).
	 */
	public void accept(int timeout, TSBObject result)
	{
		TSBObject.assign((Object)null).fpcDeepCopy(result);
		if (FServerSocket == null)
		{
			setError(WSAEINVAL);
			return;
		}
		try
		{
			FServerSocket.setSoTimeout(Math.max(timeout, 0));
			Socket socket = FServerSocket.accept();
			TElSocket accepted = new TElSocket();
			accepted.FSocket = socket;
			accepted.FIn = new PushbackInputStream(socket.getInputStream(), 1);
			accepted.FOut = socket.getOutputStream();
			accepted.FAddress = socket.getInetAddress().getHostAddress();
			accepted.FPort = socket.getPort();
			accepted.FUsingIPv6 = socket.getInetAddress() instanceof Inet6Address;
			accepted.FState = STATE_CONNECTED;
			TSBObject.assign((Object)accepted).fpcDeepCopy(result);
		}
		catch (SocketTimeoutException e)
		{
			// nobody connected in time
		}
		catch (IOException e)
		{
			setError(WSAECONNABORTED);
		}
	}

	protected void closeListening()
	{
		if (FServerSocket != null)
		{
			try
			{
				FServerSocket.close();
			}
			catch (IOException e)
			{
				// the socket is gone either way
			}
			FServerSocket = null;
		}
	}

	/**
	 * The address of the connected peer, "" when not connected.
	 */
	public String getRemoteAddress()
	{
		return FSocket != null ? FSocket.getInetAddress().getHostAddress() : "";
	}

	/**
	 * Whether count bytes can be handed to send now: writes block until the system takes them,
	 * so this holds while the connection is up.
	 */
	public boolean canSend(int timeout)
	{
		return FState == STATE_CONNECTED;
	}

	/**
	 * receive with the buffer passed by reference (buffer[0]) and the count read in read[0].
	 */
	public int receive(byte[][] buffer, int count, int[] read)
	{
		TSBInteger n = new TSBInteger();
		int Result = receive(buffer[0], count, n);
		read[0] = n.value;
		return Result;
	}

	/**
	 * Takes over the settings a settings view holds. TElSocketSettings carries no values of its
	 * own beyond the socket it belongs to, so there is nothing to copy into this socket.
	 */
	public void applySettings(TElSocketSettings settings)
	{
	}

	/**
	 * Plays the server side of a SOCKS 4/4a (one request) or SOCKS 5 (RFC 1928, with RFC 1929
	 * user name/password authentication) handshake on this connected socket, waiting up to
	 * timeout milliseconds (0: no limit) for each read. The handlers are asked in turn which
	 * authentication method to use (no authentication if the client offers it, else user name and
	 * password), whether to accept the credentials (refused without a handler) and whether to
	 * allow the CONNECT to host:port; each may set its last argument (Cancel) to drop the client.
	 * A domain name is resolved to an address first when resolveAddress is set. With
	 * replyOnConnect the success reply goes out once the connect is allowed. A refusal is
	 * answered as SOCKS prescribes and raises EElSocketError.
	 */
	public void socksAccept(int timeout, TSBSocksAuthMethodChooseEvent onAuthMethodChoose, TSBSocksAuthPasswordEvent onAuthPassword,
		TSBSocksConnectEvent onConnect, boolean replyOnConnect, boolean resolveAddress) throws IOException
	{
		if (FState != STATE_CONNECTED)
			throw new EElSocketError(WSAENOTCONN, "Socket is not connected");
		FSocket.setSoTimeout(Math.max(timeout, 0));
		java.io.DataInputStream in = new java.io.DataInputStream(FIn);
		TSBBoolean cancel = TSBBoolean.assign(false);
		int version = in.readUnsignedByte();
		String host;
		int port;
		if (version == 4)
		{
			int command = in.readUnsignedByte();
			port = in.readUnsignedShort();
			byte[] ip = new byte[4];
			in.readFully(ip);
			readZeroTerminated(in);
			// 0.0.0.x (x not 0) is SOCKS 4a: the host name follows the user id
			host = ip[0] == 0 && ip[1] == 0 && ip[2] == 0 && ip[3] != 0 ? readZeroTerminated(in) : InetAddress.getByAddress(ip).getHostAddress();
			if (command == 1)
			{
				try
				{
					host = socksConnect(onConnect, host, port, resolveAddress, cancel);
				}
				catch (UnknownHostException e)
				{
					cancel.value = true;
				}
			}
			boolean granted = command == 1 && !cancel.value;
			if (granted && !replyOnConnect)
				return;
			FOut.write(new byte[]{0, (byte)(granted ? 0x5A : 0x5B), 0, 0, 0, 0, 0, 0});
			FOut.flush();
			if (!granted)
				throw new EElSocketError(WSAECONNREFUSED, "SOCKS request refused");
			return;
		}
		if (version != 5)
			throw new EElSocketError(WSAECONNABORTED, "Unsupported SOCKS version %d", version);
		int[] offered = new int[in.readUnsignedByte()];
		for (int i = 0; i < offered.length; i++)
			offered[i] = in.readUnsignedByte();
		int[] chosen = {0xFF};
		for (int method : offered)
			if (method == 0 || (method == 2 && chosen[0] == 0xFF))
				chosen[0] = method;
		if (onAuthMethodChoose.method.code != null)
			onAuthMethodChoose.invoke(this, offered, chosen, cancel);
		boolean known = false;
		for (int method : offered)
			known |= method == chosen[0] && (method == 0 || method == 2);
		if (cancel.value || !known)
			chosen[0] = 0xFF;
		FOut.write(new byte[]{5, (byte)chosen[0]});
		FOut.flush();
		if (chosen[0] == 0xFF)
			throw new EElSocketError(WSAECONNREFUSED, "No acceptable SOCKS authentication method");
		if (chosen[0] == 2)
		{
			in.readUnsignedByte();
			String user = readCounted(in);
			String password = readCounted(in);
			cancel.value = true;
			if (onAuthPassword.method.code != null)
			{
				cancel.value = false;
				onAuthPassword.invoke(this, user, password, cancel);
			}
			FOut.write(new byte[]{1, (byte)(cancel.value ? 1 : 0)});
			FOut.flush();
			if (cancel.value)
				throw new EElSocketError(WSAECONNREFUSED, "SOCKS authentication failed");
		}
		in.readUnsignedByte();
		int command = in.readUnsignedByte();
		in.readUnsignedByte();
		int addressType = in.readUnsignedByte();
		if (addressType == 3)
			host = readCounted(in);
		else
		{
			byte[] ip = new byte[addressType == 4 ? 16 : 4];
			in.readFully(ip);
			host = InetAddress.getByAddress(ip).getHostAddress();
		}
		port = in.readUnsignedShort();
		// reply codes: 0 succeeded, 2 not allowed by ruleset, 4 host unreachable, 7 command not supported
		int reply = 7;
		if (command == 1)
		{
			try
			{
				host = socksConnect(onConnect, host, port, resolveAddress, cancel);
				reply = cancel.value ? 2 : 0;
			}
			catch (UnknownHostException e)
			{
				reply = 4;
			}
		}
		if (reply == 0 && !replyOnConnect)
			return;
		FOut.write(new byte[]{5, (byte)reply, 0, 1, 0, 0, 0, 0, 0, 0});
		FOut.flush();
		if (reply != 0)
			throw new EElSocketError(WSAECONNREFUSED, "SOCKS request refused (%d)", reply);
	}

	protected String socksConnect(TSBSocksConnectEvent onConnect, String host, int port, boolean resolveAddress, TSBBoolean cancel) throws UnknownHostException
	{
		if (resolveAddress)
			host = InetAddress.getByName(host).getHostAddress();
		if (onConnect.method.code != null)
			onConnect.invoke(this, host, port, cancel);
		return host;
	}

	protected static String readZeroTerminated(java.io.DataInputStream in) throws IOException
	{
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int b = in.readUnsignedByte(); b != 0; b = in.readUnsignedByte())
			text.write(b);
		return text.toString(StandardCharsets.ISO_8859_1);
	}

	protected static String readCounted(java.io.DataInputStream in) throws IOException
	{
		byte[] text = new byte[in.readUnsignedByte()];
		in.readFully(text);
		return new String(text, StandardCharsets.ISO_8859_1);
	}
}
