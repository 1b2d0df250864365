package ObnoRix.SSHClient;

import ObnoRix.SSHCommon.TElSSHTunnelConnection;

/**
 * A channel of a TElSSHClient session. Its data is sent over the client's session, so an
 * implementation comes with the SSH connection layer; TElSftpClient only takes the connection
 * its tunnel opened as this type.
 */
public abstract class TElSSHClientTunnelConnection extends TElSSHTunnelConnection
{
}
