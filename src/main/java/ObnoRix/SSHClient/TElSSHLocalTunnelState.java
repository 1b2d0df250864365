/*
 * Holds the per-tunnel state for local forwarding. It owns a local-port-forward tunnel created by
 * the one-argument constructor, configured from the forwarding tunnel in import_ and freed in
 * Destroy. It also holds the listening thread reference that the session sets and clears.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;

public class TElSSHLocalTunnelState extends TElSSHTunnelState 
{

	protected TElSSHLPFListeningThread FThread;
	protected TElLocalPortForwardSSHTunnel FTunnel;

	@Override
	public void Destroy()
	{
		Object[] tunnelRef = {FTunnel};
		SBUtils.freeAndNil(tunnelRef);
		FTunnel = (TElLocalPortForwardSSHTunnel)tunnelRef[0];
		super.Destroy();
	}
	
	@Override
	protected void import_(TElSSHForwardingTunnel tunnel)
	{
		super.import_(tunnel);
		FTunnel.setPort(tunnel.FForwardedPort);
		FTunnel.setToHost(tunnel.FDestHost);
		FTunnel.setToPort(tunnel.FDestPort);
	}

	public TElSSHLocalTunnelState(TElSSHForwardingTunnel fwd)
	{
		super(fwd);
		FTunnel = new TElLocalPortForwardSSHTunnel();
	}

	/**
	 * Leaves FTunnel null, so import_ needs an instance built by the other constructor.
	 */
	public TElSSHLocalTunnelState()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
