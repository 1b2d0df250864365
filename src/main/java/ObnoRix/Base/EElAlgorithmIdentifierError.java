/*
 * Built with no message and no code, so getErrorCode returns zero.
 */
package ObnoRix.Base;

public class EElAlgorithmIdentifierError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElAlgorithmIdentifierError()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
