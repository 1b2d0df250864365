package ObnoRix.Base;

/**
 * Raised when the licence does not enable the requested functionality.
 */
public class EElLicenseError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElLicenseError(String message)
	{
		super(message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
