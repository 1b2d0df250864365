package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A 384-bit message digest (SHA-384) as its six 64-bit words; its bytes are each word's
 * bytes, little-endian, in the order A, B, C, D, E, F.
 */
public final  class TMessageDigest384 extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public long A ;
	public long B ;
	public long C ;
	public long D ;
	public long E ;
	public long F ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TMessageDigest384 Dest = (TMessageDigest384) _Dest;
		Dest.A = A;
		Dest.B = B;
		Dest.C = C;
		Dest.D = D;
		Dest.E = E;
		Dest.F = F;
	}

}
