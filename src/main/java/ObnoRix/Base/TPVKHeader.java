package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The header of a PVK private key file: six little-endian DWORDs.
 */
public final class TPVKHeader extends FpcBaseRecordType
{
	public int magic;
	public int reserved;
	public int keytype;
	public int encrypted;
	public int saltlen;
	public int keylen;

	static {fpc_init_typed_consts_helper();};

	public static void fpc_init_typed_consts_helper()
	{
	}

}
