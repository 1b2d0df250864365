/*
 * Carries an error code for getErrorCode; the message text is taken literally.
 */
package ObnoRix.Base;

public class EElCertificateError extends EObnoRixError
{
	static {fpc_init_typed_consts_helper();};
	public EElCertificateError(int code, String message)
	{
		super(code, message);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
