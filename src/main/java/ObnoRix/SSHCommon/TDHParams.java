/*
 * Record of six TLInt values P, G, Q, X, E and K, which start null; fpcDeepCopy assigns
 * references, so a copy shares the same TLInt objects.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TLInt;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TDHParams extends FpcBaseRecordType
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TLInt P;
	public TLInt G;
	public TLInt Q;
	public TLInt X;
	public TLInt E;
	public TLInt K;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType copy)
	{
		TDHParams dc = (TDHParams)copy;
		dc.P = P;
		dc.G = G;
		dc.Q = Q;
		dc.X = X;
		dc.E = E;
		dc.K = K;
	}

}
