/*
 * Message-only exception: no format values are applied, and getErrorCode reports zero for it.
 */
package ObnoRix.Base;

public class EElRelativeDistinguishedNameError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElRelativeDistinguishedNameError(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
