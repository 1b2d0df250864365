/*
 * Holds constant texts and transfer block sizes for the SFTP client, plus a static tick counter
 * that tickCounter advances. All fields are static, so every caller in the package shares one
 * counter.
 */
package ObnoRix.SFTPClient;

public final class SBSftp 
{
  static final String SNotConnected = "SFTP component not connected";
  static final String SNotInSyncMode = "SFTP Client is not in synchronous mode";
  static final String SNotATextHandle = "The supplied handle is not a text file handle";
  static final String SErrorConnectionClosed = "Connection closed by lower level protocol";
  static final String SErrorTunnelError = "Tunnel Error";
  static final String SErrorInvalidPacket = "Invalid Packet";
  static final String SErrorUnsupportedVersion = "Unsupported Protocol Version";
  static final String SErrorInvalidRequestID = "Invalid request id";
  final static int SFTP_MAX_DOWNLOAD_BLOCK_SIZE = 8388352;
  /**
   * Public, unlike the maximum block size above it, so code outside the package can read the
   * preferred download and upload sizes.
   */
  public final static int SFTP_OPTIMAL_DOWNLOAD_BLOCK_SIZE = 2096896;
  public final static short SFTP_OPTIMAL_UPLOAD_BLOCK_SIZE = 32512;
  public final static String SResizeNotSupported = "New file size must be greater or equal than its current size";
  static final String SFailedToRemoveFiles = "Failed to remove files:\r\n";
  static final String SRemovalAlreadyInProgress = "Removal is already in progress";
  /**
   * Starts at zero and only grows; tickCounter is its one writer in this file.
   */
  static long G_TickCounter = 0L;
  static int tickCounterMaxCount = 16;

  static final void tickCounter()
  {
    G_TickCounter++;
  }

  public SBSftp()
  {
  }

}
