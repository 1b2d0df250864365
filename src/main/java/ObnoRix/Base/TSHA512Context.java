package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

/**
 * The running state of a SHA-512 or SHA-384 hash (SBSHA2): the eight 64-bit chaining words
 * A..H, the total length in bytes (Size) and the 128-byte block being filled (Buffer, BufSize
 * bytes in it; the initialize functions size it).
 */
public final  class TSHA512Context extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public long Size ;
	public byte[] Buffer ;
	public int BufSize ;
	public long A ;
	public long B ;
	public long C ;
	public long D ;
	public long E ;
	public long F ;
	public long G ;
	public long H ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TSHA512Context Dest = (TSHA512Context) _Dest;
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
