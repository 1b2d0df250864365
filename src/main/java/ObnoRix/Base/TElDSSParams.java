package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A DSA public key: P, Q, G and the public value Y, big-endian.
 */
public final class TElDSSParams extends FpcBaseRecordType
{
	public byte[] DSSP = new byte[0];
	public byte[] DSSQ = new byte[0];
	public byte[] DSSG = new byte[0];
	public byte[] DSSY = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public static void fpc_init_typed_consts_helper()
	{
	}

}
