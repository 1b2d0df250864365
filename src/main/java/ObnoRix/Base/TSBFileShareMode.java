package ObnoRix.Base;

/**
 * Sharing that a file stream opened by a file system adapter allows to others.
 */
public enum TSBFileShareMode
{
	ssmDenyWrite;
}
