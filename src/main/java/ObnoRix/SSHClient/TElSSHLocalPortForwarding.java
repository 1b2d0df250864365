/*
 * Configures local port forwarding, where connections accepted on a local port are carried through
 * the SSH connection. Each session it creates is a TElSSHLocalPortForwardingSession bound to this
 * object. Dynamic-forwarding settings are stored on the first tunnel, which is created on demand.
 * Event handlers are copied in and out by value, and the listening thread checks FOnAccept to let
 * the application reject accepted sockets.
 */
package ObnoRix.SSHClient;

public class TElSSHLocalPortForwarding extends TElSSHCustomForwarding 
{
	protected boolean FReportRealClientLocationToServer;
	//SSH socket accept callback with an ability to reject socket
	//creation
	protected TSBSSHSocketAcceptEvent FOnAccept;
	protected TSBSSHSocksAuthMethodChooseEvent FOnConnectionSocksAuthMethodChoose;
	protected TSBSSHSocksAuthPasswordEvent FOnConnectionSocksAuthPassword;
	protected TSBSSHSocksConnectEvent FOnConnectionSocksConnect;

	/**
	 * Listening threads cast their owning session to TElSSHLocalPortForwardingSession, so an
	 * override must still return that type.
	 */
	protected TElSSHForwardingSession createSession() throws ClassNotFoundException 
	{
		TElSSHForwardingSession result = new TElSSHLocalPortForwardingSession(this);
		return result;
	}

	/**
	 * Sets the default, so the real client location is not reported unless enabled.
	 */
	protected void initCustomProperties()
	{ 
		FReportRealClientLocationToServer = false; 
	}

	/**
	 * Even a read adds a tunnel when none exist, taking the count from 0 to 1. Only tunnel 0 is
	 * read or changed, and any other tunnels are left alone.
	 */
	public final boolean getUseDynamicForwarding() 
	{ 
		if (FTunnels.getCount() == 0)
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		return ((TElSSHForwardingTunnel)FTunnels.getItem(0)).getUseDynamicForwarding(); 
	}

	public final void setUseDynamicForwarding(boolean value)
	{ 
		if (FTunnels.getCount() == 0)
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		((TElSSHForwardingTunnel)FTunnels.getItem(0)).setUseDynamicForwarding(value); 
	}

	/**
	 * Protected, and exposed publicly through getResolveDynamicForwardingAddresses and
	 * setResolveDynamicForwardingAddresses below.
	 */
	protected final boolean getResolveDynForwardingAddresses() 
	{ 
		if (FTunnels.getCount() == 0)
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		return ((TElSSHForwardingTunnel)FTunnels.getItem(0)).getResolveDynamicForwardingAddresses(); 
	}

	protected final void setResolveDynForwardingAddresses(boolean value) 
	{ 
		if (FTunnels.getCount() == 0)
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		((TElSSHForwardingTunnel)FTunnels.getItem(0)).setResolveDynamicForwardingAddresses(value); 
	}

	public boolean getForwardedUseIPv6()
	{
		return super.getForwardedUseIPv6();
	}

	public void setForwardedUseIPv6(boolean value) 
	{
		super.setForwardedUseIPv6(value);
	}

	public boolean getForwardedUsingIPv6()
	{
		return super.getForwardedUsingIPv6();
	}
	

	
	
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	public TSBSSHSocketAcceptEvent getOnAccept()
	{
	    TSBSSHSocketAcceptEvent result = new TSBSSHSocketAcceptEvent();
	    FOnAccept.fpcDeepCopy(result);
	    return result;
	}
	public TSBSSHSocksAuthMethodChooseEvent getOnConnectionSocksAuthMethodChoose()
	{
	    TSBSSHSocksAuthMethodChooseEvent result = new TSBSSHSocksAuthMethodChooseEvent();
	    FOnConnectionSocksAuthMethodChoose.fpcDeepCopy(result);
	    return result;
	}
	public TSBSSHSocksAuthPasswordEvent getOnConnectionSocksAuthPassword()
	{
	    TSBSSHSocksAuthPasswordEvent result = new TSBSSHSocksAuthPasswordEvent();
	    FOnConnectionSocksAuthPassword.fpcDeepCopy(result);
	    return result;
	}
	public TSBSSHSocksConnectEvent getOnConnectionSocksConnect()
	{
	    TSBSSHSocksConnectEvent result = new TSBSSHSocksConnectEvent();
	    FOnConnectionSocksConnect.fpcDeepCopy(result);
	    return result;
	}
	public boolean getReportRealClientLocationToServer()
	{
	    return this.FReportRealClientLocationToServer;
	}
	public final boolean getResolveDynamicForwardingAddresses()
	{
	    return getResolveDynForwardingAddresses();
	}
	/**
	 * Copies into the existing holder, so value must not be null. The listening thread calls the
	 * handler only when its code is assigned.
	 */
	public void setOnAccept(final TSBSSHSocketAcceptEvent value)
	{
	    value.fpcDeepCopy(FOnAccept);
	}
	public void setOnConnectionSocksAuthMethodChoose(final TSBSSHSocksAuthMethodChooseEvent value)
	{
	    value.fpcDeepCopy(FOnConnectionSocksAuthMethodChoose);
	}
	public void setOnConnectionSocksAuthPassword(final TSBSSHSocksAuthPasswordEvent value)
	{
	    value.fpcDeepCopy(FOnConnectionSocksAuthPassword);
	}
	public void setOnConnectionSocksConnect(final TSBSSHSocksConnectEvent value)
	{
	    value.fpcDeepCopy(FOnConnectionSocksConnect);
	}
	public void setReportRealClientLocationToServer(final boolean value)
	{
	    FReportRealClientLocationToServer = value;
	}
	public final void setResolveDynamicForwardingAddresses(final boolean _value)
	{
	    setResolveDynForwardingAddresses(_value);
	}

	/**
	 * Every event holder starts empty, so no handler is assigned and the getters and setters
	 * always have an object to copy to and from.
	 */
	public TElSSHLocalPortForwarding()
	{
	    super();
	    FOnConnectionSocksConnect = new TSBSSHSocksConnectEvent();
	    FOnConnectionSocksAuthPassword = new TSBSSHSocksAuthPasswordEvent();
	    FOnConnectionSocksAuthMethodChoose = new TSBSSHSocksAuthMethodChooseEvent();
	    FOnAccept = new TSBSSHSocketAcceptEvent();

	}


}
