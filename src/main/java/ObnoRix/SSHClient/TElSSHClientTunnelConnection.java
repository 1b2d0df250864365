package ObnoRix.SSHClient;

import ObnoRix.SSHCommon.TElSSHTunnelConnection;

/**
 * A channel of a TElSSHClient session. Its data is sent over the client's session, so an
 * implementation comes with the SSH connection layer; TElSftpClient only takes the connection
 * its tunnel opened as this type.
 */
public abstract class TElSSHClientTunnelConnection extends TElSSHTunnelConnection
{
	// ---- [obx-ssh] ----

	/** The data type code of the extended data last received (RFC 4254 section 5.2; 1 is stderr). */
	protected int FExtendedDataType;

	public int getExtendedDataType()
	{
		return FExtendedDataType;
	}
}
