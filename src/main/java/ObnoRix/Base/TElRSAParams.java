package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * An RSA public key: modulus and public exponent, big-endian.
 */
public final class TElRSAParams extends FpcBaseRecordType
{
	public byte[] RSAModulus = new byte[0];
	public byte[] RSAPublicKey = new byte[0];

	static {fpc_init_typed_consts_helper();};

	public static void fpc_init_typed_consts_helper()
	{
	}

}
