/*
 * Per-tunnel record used by forwarding sessions. The constructor links it to its user-level
 * TElSSHForwardingTunnel, import_ copies that tunnel's endpoints, IPv6 flags and proxy choice, and
 * matches compares the stored endpoints with another tunnel. FActive starts false and FBoundPort
 * starts at 0.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBBaseObject;

public class TElSSHTunnelState extends TSBBaseObject 
{
    protected String FDestHost;
    protected int FDestPort;
    protected boolean FDestUseIPv6;
    
    protected String FForwardedHost;
    protected int FForwardedPort;
    protected boolean FForwardedUseIPv6;

    protected boolean FUseProxySettingsForForwardedConnections;
    protected TElSSHForwardingTunnel FFwdTunnel;
    protected int FBoundPort;
    protected boolean FActive;

    static {
        fpc_init_typed_consts_helper();
    }

    protected void import_(TElSSHForwardingTunnel Tunnel)
    {
        FForwardedHost = Tunnel.getForwardedHost();
        FForwardedPort = Tunnel.getForwardedPort();
        FDestHost = Tunnel.getDestHost();
        FDestPort = Tunnel.getDestPort();
        FDestUseIPv6 = Tunnel.getDestUseIPv6();
        FForwardedUseIPv6 = Tunnel.getForwardedUseIPv6();
        FUseProxySettingsForForwardedConnections = Tunnel.getUseProxySettingsForForwardedConnections();
    }

    /**
     * A tunnel matches when forwarded host, forwarded port, destination host and destination port
     * are all equal; the IPv6 flags and the proxy setting are not compared.
     */
    protected boolean matches(TElSSHForwardingTunnel Tunnel)
    {
        return (SBUtils.compareStr(FForwardedHost,Tunnel.getForwardedHost())==0) && (Tunnel.getForwardedPort() == FForwardedPort) &&
               (SBUtils.compareStr(FDestHost,Tunnel.getDestHost())==0) && (Tunnel.getDestPort() == FDestPort);
    }

    public TElSSHTunnelState(TElSSHForwardingTunnel _ownerTunnel)
    {
        super();
        FFwdTunnel = _ownerTunnel;
        FBoundPort = 0;
        FActive = false;
    }

    public TElSSHTunnelState()
    {
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
