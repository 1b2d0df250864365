/*
 * Record of a CurveID plus byte arrays D (private key), QX, QY, Q and K; fpcInitializeRec empties
 * the arrays but leaves CurveID, and fpcDeepCopy copies references, so a copy shares the arrays.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TECDHParams extends FpcBaseRecordType
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int CurveID;
	// private key
	public byte[] D;
	public byte[] QX;
	public byte[] QY;
	public byte[] Q;
	public byte[] K;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType copy)
	{
		TECDHParams dc = (TECDHParams)copy;
		dc.CurveID = CurveID;
		dc.D = D;
		dc.QX = QX;
		dc.QY = QY;
		dc.Q = Q;
		dc.K = K;
	}

	public final void fpcInitializeRec()
	{
		D = new byte[0];
		QX = new byte[0];
		QY = new byte[0];
		Q = new byte[0];
		K = new byte[0];
	}

}
