package ObnoRix.SSHCommon;

import org.freepascal.rtl.TObject;

/**
 * Base of the per-open parameters a tunnel hands to TElSSHClass.connectTunnel (for example
 * TElLocalPortForwardSSHTunnelParams).
 */
public class TElCustomSSHTunnelParams extends TObject
{
	public TElCustomSSHTunnelParams()
	{
		super();
	}
}
