package ObnoRix.SSHCommon;

/**
 * Order in which the SSH client tries its authentication types.
 */
public enum TSBSSHAuthOrder
{
	aoDefault;
}
