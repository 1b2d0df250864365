package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

/**
 * The state of an RC4 stream (SBRC4): the 256-byte permutation TK and the two indices K and
 * L into it.
 */
public final  class TRC4Context extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public int K ;
	public int L ;
	public byte[] TK = new byte[256] ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TRC4Context Dest = (TRC4Context) _Dest;
		Dest.K = K;
		Dest.L = L;
		system.fpc_copy_shallow_array(TK, Dest.TK, -1, -1);
	}

}
