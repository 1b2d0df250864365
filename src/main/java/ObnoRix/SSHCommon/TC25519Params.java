/*
 * Record of three byte arrays, PrivateKey, PublicKey and K; fpcInitializeRec sets each to an empty
 * array, and fpcDeepCopy copies references, so a copy shares the same arrays.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TC25519Params extends FpcBaseRecordType
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] PrivateKey;
	public byte[] PublicKey;
	public byte[] K;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType copy)
	{
		TC25519Params dc = (TC25519Params)copy;
		dc.PrivateKey = PrivateKey;
		dc.PublicKey = PublicKey;
		dc.K = K;
	}

	public final void fpcInitializeRec()
	{
		PrivateKey = new byte[0];
		PublicKey = new byte[0];
		K = new byte[0];
	}

}
