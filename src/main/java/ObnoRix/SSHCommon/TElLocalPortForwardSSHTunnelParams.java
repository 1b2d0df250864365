/*
 * Carries the originating host and port that the local-forward open passes to internalOpen. The
 * no-argument constructor leaves the host null and the port 0.
 */
package ObnoRix.SSHCommon;

public class TElLocalPortForwardSSHTunnelParams extends TElCustomSSHTunnelParams
{
	String FOrigHost;
	int FOrigPort;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElLocalPortForwardSSHTunnelParams(String origHost, int origPort) 
	{
		FOrigHost = origHost;
		FOrigPort = origPort;
	}

	public TElLocalPortForwardSSHTunnelParams() {
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getOrigHost()
	{
		return FOrigHost;
	}

	public int getOrigPort()
	{
		return FOrigPort;
	}

}
