package ObnoRix.SSHCommon;

/**
 * Algorithm priority set the SSH classes start from.
 */
public enum TSSHStandardAlgorithmPriorityTemplate
{
	sapDefault;
}
