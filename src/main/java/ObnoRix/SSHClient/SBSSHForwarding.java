/*
 * Holds constants for forwarding: two error codes, 0x6001 (24577) for a failed TCP connection and
 * 0x6002 (24578) for a failed bind; message texts, some with a %d slot for an integer; and default
 * sizes of 1 MiB for the cache and 512 KiB for each socket buffer. tickCounter adds one to
 * G_TickCounter and returns true on every call.
 */
package ObnoRix.SSHClient;

final public class SBSSHForwarding extends Object
{
	final static public int ERROR_SSH_TCP_BIND_FAILED = 0x6002;
	final static public int ERROR_SSH_TCP_CONNECTION_FAILED = 0x6001;
	static long G_TickCounter = 0;
	final static String SAbstractError = "Abstract error";
	final static String SAlreadyOpened = "Component is already connected";
	static int SB_DEF_MAX_CACHE_SIZE = 1048576;
	static int SB_DEF_SOCKET_READ_BUFFER_SIZE = 524288;
	static int SB_DEF_SOCKET_WRITE_BUFFER_SIZE = 524288;
	final static String SConnError = "SSH connection error (%d)";
	final static String SConnFailed2 = "SSH connection failed";
	final static String SFailedToBindServerSocket = "Failed to bind server socket";
	final static String SIndexOutOfBounds = "Index out of bounds (%d)";
	final static String SListenError = "Listen error";
	final static String SOnKeyValidateNotAssigned = "OnKeyValidate event handler is not assigned to the event";
	final static String SSSHConnectionNotFound = "SSH connection not found";
	final static String SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper certificate key code there.";
	static int tickCounterMaxCount = 128;

	static final boolean tickCounter()
	{
		boolean result = false;
		G_TickCounter = G_TickCounter + 1;
		result = true;
		return result;
	}

}
