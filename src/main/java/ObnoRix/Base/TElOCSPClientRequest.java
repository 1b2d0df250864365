/*
 * Holds the encoded bytes of an OCSP request in one public array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * An encoded OCSP request.
 */
public final class TElOCSPClientRequest extends FpcBaseRecordType
{
	public byte[] Value = new byte[0];

	public static void fpc_init_typed_consts_helper()
	{
	}
}
