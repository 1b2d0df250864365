package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A 160-bit message digest (SHA-1) as its five 32-bit words; its bytes are each word's bytes,
 * little-endian, in the order A, B, C, D, E.
 */
public final  class TMessageDigest160 extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public int A ;
	public int B ;
	public int C ;
	public int D ;
	public int E ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TMessageDigest160 Dest = (TMessageDigest160) _Dest;
		Dest.A = A;
		Dest.B = B;
		Dest.C = C;
		Dest.D = D;
		Dest.E = E;
	}

}
