package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A 224-bit message digest (SHA-224) as its seven 32-bit words; its bytes are each word's
 * bytes, little-endian, in the order A1, B1, C1, D1, A2, B2, C2.
 */
public final  class TMessageDigest224 extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public int A1 ;
	public int B1 ;
	public int C1 ;
	public int D1 ;
	public int A2 ;
	public int B2 ;
	public int C2 ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TMessageDigest224 Dest = (TMessageDigest224) _Dest;
		Dest.A1 = A1;
		Dest.B1 = B1;
		Dest.C1 = C1;
		Dest.D1 = D1;
		Dest.A2 = A2;
		Dest.B2 = B2;
		Dest.C2 = C2;
	}

}
