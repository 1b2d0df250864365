/*
 * Configures remote port forwarding: it creates remote-forwarding sessions and stores forwarding
 * options, keeping the bind-address flag on the first tunnel of the list.
 */
package ObnoRix.SSHClient;

public class TElSSHRemotePortForwarding extends TElSSHCustomForwarding 
{

	@Override
	protected TElSSHForwardingSession createSession() throws ClassNotFoundException
	{
		return new TElSSHRemotePortForwardingSession(this);
	}

	/**
	 * Both bind-address accessors add a default tunnel when the list is empty, so even reading the
	 * flag on a fresh object creates tunnel index 0.
	 */
	public final boolean getUseDefaultBindAddress()
	{
		if (FTunnels.getCount() == 0)
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		return ((TElSSHForwardingTunnel)(FTunnels.getItem(0))).getUseDefaultBindAddress();
	}

	public final void setUseDefaultBindAddress(boolean value)
	{
		if (FTunnels.getCount() == 0)
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		((TElSSHForwardingTunnel)(FTunnels.getItem(0))).setUseDefaultBindAddress(value);
	}
	
	/**
	 * Only stored and returned by this class's accessors.
	 */
	boolean FUseProxySettingsForForwardedConnections = false;
	
	public boolean getDestUseDNS()
	{
		return FDestUseDNS;
	}

	@Override
	public boolean getDestUseIPv6()
	{
		return super.getDestUseIPv6();
	}

	@Override
	public boolean getDestUsingIPv6()
	{
		return super.getDestUsingIPv6();
	}

	public boolean getUseProxySettingsForForwardedConnections()
	{
		return FUseProxySettingsForForwardedConnections;
	}

	public void setDestUseDNS(boolean value)
	{
		FDestUseDNS = value;
	}

	@Override
	public void setDestUseIPv6(boolean value)
	{
		super.setDestUseIPv6(value);
	}

	public void setUseProxySettingsForForwardedConnections(boolean value)
	{
		FUseProxySettingsForForwardedConnections = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
