package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A 512-bit message digest (SHA-512) as its eight 64-bit words; its bytes are each word's
 * bytes, little-endian, in the order A1, B1, C1, D1, A2, B2, C2, D2.
 */
public final  class TMessageDigest512 extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public long A1 ;
	public long B1 ;
	public long C1 ;
	public long D1 ;
	public long A2 ;
	public long B2 ;
	public long C2 ;
	public long D2 ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TMessageDigest512 Dest = (TMessageDigest512) _Dest;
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
