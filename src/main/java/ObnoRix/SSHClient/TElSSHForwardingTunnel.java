package ObnoRix.SSHClient;

import ObnoRix.Base.TSBBaseObject;

/**
 * One tunnel of a forwarding component: the forwarded end (host and port the connections come
 * in on) and the destination they are carried to, plus the buffer sizes of its connections. A
 * session opens it (doTunnelOpened with the port actually bound) and closes it (doTunnelClosed);
 * tunnels added before the component opens are opened with the session (AutoOpen).
 */
public class TElSSHForwardingTunnel extends TSBBaseObject
{
	protected TElSSHCustomForwarding FOwner;
	boolean FAutoOpen;
	boolean FActive;
	int FBoundPort;
	String FForwardedHost = "";
	int FForwardedPort;
	boolean FForwardedUseIPv6;
	String FDestHost = "";
	int FDestPort;
	boolean FDestUseIPv6;
	boolean FUsingIPv6;
	boolean FUseDefaultBindAddress = true;
	boolean FUseDynamicForwarding;
	boolean FResolveDynamicForwardingAddresses;
	int FSocketReadBufSize = SBSSHForwarding.SB_DEF_SOCKET_READ_BUFFER_SIZE;
	int FSocketWriteBufSize = SBSSHForwarding.SB_DEF_SOCKET_WRITE_BUFFER_SIZE;
	int FMaxCacheSize = SBSSHForwarding.SB_DEF_MAX_CACHE_SIZE;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHForwardingTunnel(TElSSHCustomForwarding owner)
	{
		super();
		FOwner = owner;
		FAutoOpen = true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Closes the tunnel in the owner's running session.
	 */
	public void close()
	{
		TElSSHForwardingSession session = FOwner.FSession;
		if (session != null)
			session.closeTunnel(this);
	}

	public void doTunnelOpened(int boundPort)
	{
		FBoundPort = boundPort;
		FActive = true;
	}

	public void doTunnelClosed()
	{
		FActive = false;
	}

	public boolean getActive()
	{
		return FActive;
	}

	public boolean getAutoOpen()
	{
		return FAutoOpen;
	}

	public int getBoundPort()
	{
		return FBoundPort;
	}

	public boolean getUsingIPv6()
	{
		return FUsingIPv6;
	}

	/**
	 * Connections to the destination go through the owner's proxy when a remote forwarding says
	 * so.
	 */
	public boolean getUseProxySettingsForForwardedConnections()
	{
		return (FOwner instanceof TElSSHRemotePortForwarding) && ((TElSSHRemotePortForwarding)FOwner).getUseProxySettingsForForwardedConnections();
	}

	public String getForwardedHost()
	{
		return FForwardedHost;
	}

	public void setForwardedHost(String value)
	{
		FForwardedHost = value;
	}

	public int getForwardedPort()
	{
		return FForwardedPort;
	}

	public void setForwardedPort(int value)
	{
		FForwardedPort = value;
	}

	public boolean getForwardedUseIPv6()
	{
		return FForwardedUseIPv6;
	}

	public void setForwardedUseIPv6(boolean value)
	{
		FForwardedUseIPv6 = value;
	}

	public String getDestHost()
	{
		return FDestHost;
	}

	public void setDestHost(String value)
	{
		FDestHost = value;
	}

	public int getDestPort()
	{
		return FDestPort;
	}

	public void setDestPort(int value)
	{
		FDestPort = value;
	}

	public boolean getDestUseIPv6()
	{
		return FDestUseIPv6;
	}

	public void setDestUseIPv6(boolean value)
	{
		FDestUseIPv6 = value;
	}

	public boolean getUseDefaultBindAddress()
	{
		return FUseDefaultBindAddress;
	}

	public void setUseDefaultBindAddress(boolean value)
	{
		FUseDefaultBindAddress = value;
	}

	public boolean getUseDynamicForwarding()
	{
		return FUseDynamicForwarding;
	}

	public void setUseDynamicForwarding(boolean value)
	{
		FUseDynamicForwarding = value;
	}

	public boolean getResolveDynamicForwardingAddresses()
	{
		return FResolveDynamicForwardingAddresses;
	}

	public void setResolveDynamicForwardingAddresses(boolean value)
	{
		FResolveDynamicForwardingAddresses = value;
	}

	public int getSocketReadBufSize()
	{
		return FSocketReadBufSize;
	}

	public void setSocketReadBufSize(int value)
	{
		FSocketReadBufSize = value;
	}

	public int getSocketWriteBufSize()
	{
		return FSocketWriteBufSize;
	}

	public void setSocketWriteBufSize(int value)
	{
		FSocketWriteBufSize = value;
	}

	public int getMaxCacheSize()
	{
		return FMaxCacheSize;
	}

	public void setMaxCacheSize(int value)
	{
		FMaxCacheSize = value;
	}
}
