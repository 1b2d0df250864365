package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

/**
 * The running state of a SHA-256 or SHA-224 hash (SBSHA2): the eight chaining words A..H,
 * the total length in bytes (Size) and the 64-byte block being filled (Buffer, BufSize bytes in
 * it; the initialize functions size it).
 */
public final  class TSHA256Context extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public long Size ;
	public byte[] Buffer ;
	public int BufSize ;
	public int A ;
	public int B ;
	public int C ;
	public int D ;
	public int E ;
	public int F ;
	public int G ;
	public int H ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TSHA256Context Dest = (TSHA256Context) _Dest;
		Dest.Size = Size;
		Dest.Buffer = Buffer == null ? null : Buffer.clone();
		Dest.BufSize = BufSize;
		Dest.A = A;
		Dest.B = B;
		Dest.C = C;
		Dest.D = D;
		Dest.E = E;
		Dest.F = F;
		Dest.G = G;
		Dest.H = H;
	}

}
