package ObnoRix.SSHCommon;

/**
 * Text format of a saved public key.
 */
public enum TSBSSHKeyFormat
{
	kfOpenSSH;
}
