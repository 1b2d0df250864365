/*
 * Passes its code and message up unchanged; the supplementary code remains zero.
 */
package ObnoRix.Base;

public class EElDuplicateCertError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElDuplicateCertError(int code, String message)
	{
		super(code, message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
