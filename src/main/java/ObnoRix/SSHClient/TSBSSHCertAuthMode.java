package ObnoRix.SSHClient;

/**
 * When the client authenticates with certificates.
 */
public enum TSBSSHCertAuthMode
{
	camAuto;
}
