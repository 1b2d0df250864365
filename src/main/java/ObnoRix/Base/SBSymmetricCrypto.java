package ObnoRix.Base;

/**
 * Symmetric crypto settings shared by the key materials.
 */
public final class SBSymmetricCrypto
{
	/** PBKDF2 iterations when a key is derived from a password without a count given. */
	public static int G_DefDeriveKeyIterations = 2048;

	public static void fpc_init_typed_consts_helper()
	{
	}
}
