/*
 * Holds message texts for simple client errors: connection failure, no connection, command
 * timeout, tunnel failure and a missing key validation handler. SFailedToOpenTunnel has a %d slot
 * for an integer error code.
 */
package ObnoRix.SSHClient;

final public class SBSimpleSSH extends Object
{
	final static String SCommandExecutionTimeoutExceeded = "Command execution timeout exceeded";
	final static String SConnError = "SSH connection error";
	final static String SConnFailed = "SSH connection failed due to error";
	final static String SFailedToOpenTunnel = "Failed to open SSH tunnel due to error %d";
	final static String SNotConnected = "SSH component not connected";
	final static String SOnKeyValidateNotAssigned = "OnKeyValidate event handler is not assigned to the event";
	final static String SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.";
}
