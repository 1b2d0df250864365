package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A Diffie-Hellman public key: P, G and the public value Y, big-endian.
 */
public final class TElDHParams extends FpcBaseRecordType
{
	public byte[] DHP = new byte[0];
	public byte[] DHG = new byte[0];
	public byte[] DHY = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public static void fpc_init_typed_consts_helper()
	{
	}

}
