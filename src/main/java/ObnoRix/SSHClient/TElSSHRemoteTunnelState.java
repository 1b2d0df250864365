/*
 * Tunnel state for remote forwarding that owns an inner TElRemotePortForwardSSHTunnel. The
 * one-argument constructor creates it, import_ copies the user tunnel's endpoints into it, and
 * Destroy frees it before the base cleanup. The parameterless constructor creates no inner tunnel.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;

public class TElSSHRemoteTunnelState extends TElSSHTunnelState 
{
    protected TElRemotePortForwardSSHTunnel FTunnel;

    static {
        fpc_init_typed_consts_helper();
    }

    public void Destroy()
    {
        Object[] os = {FTunnel};
        SBUtils.freeAndNil(os);
        FTunnel = (TElRemotePortForwardSSHTunnel)os[0];
        super.Destroy();
    }

    protected void import_(TElSSHForwardingTunnel Tunnel)
    {
        super.import_(Tunnel);
        // After the base copy, the forwarded host and port go to the inner tunnel's Host and Port
        // and the destination goes to ToHost and ToPort.
        FTunnel.setHost(Tunnel.FForwardedHost);
        FTunnel.setPort(Tunnel.FForwardedPort);
        FTunnel.setToHost(Tunnel.FDestHost);
        FTunnel.setToPort(Tunnel.FDestPort);
        FTunnel.setUseDefaultBindAddress(Tunnel.getUseDefaultBindAddress());
    }

    public TElSSHRemoteTunnelState(TElSSHForwardingTunnel _ownerTunnel)
    {
    	super(_ownerTunnel);
    	
    	FTunnel = new TElRemotePortForwardSSHTunnel();
    }

    public TElSSHRemoteTunnelState()
    {
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
