package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A 256-bit message digest (SHA-256) as its eight 32-bit words; its bytes are each word's
 * bytes, little-endian, in the order A1, B1, C1, D1, A2, B2, C2, D2.
 */
public final  class TMessageDigest256 extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public int A1 ;
	public int B1 ;
	public int C1 ;
	public int D1 ;
	public int A2 ;
	public int B2 ;
	public int C2 ;
	public int D2 ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TMessageDigest256 Dest = (TMessageDigest256) _Dest;
		Dest.A1 = A1;
		Dest.B1 = B1;
		Dest.C1 = C1;
		Dest.D1 = D1;
		Dest.A2 = A2;
		Dest.B2 = B2;
		Dest.C2 = C2;
		Dest.D2 = D2;
	}

}
