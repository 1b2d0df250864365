package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

/**
 * The running state of a SHA-1 hash (SBSHA): the five chaining words A..E, the total
 * length in bytes (Size), the 64-byte block being filled (Buffer, BufSize bytes in it) and
 * the 80-word message schedule (LChunk).
 */
public final  class TSHA1Context extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public long Size ;
	public byte[] Buffer = new byte[64] ;
	public int BufSize ;
	public int A ;
	public int B ;
	public int C ;
	public int D ;
	public int E ;
	public int[] LChunk = new int[80] ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TSHA1Context Dest = (TSHA1Context) _Dest;
		Dest.Size = Size;
		system.fpc_copy_shallow_array(Buffer, Dest.Buffer, -1, -1);
		Dest.BufSize = BufSize;
		Dest.A = A;
		Dest.B = B;
		Dest.C = C;
		Dest.D = D;
		Dest.E = E;
		system.fpc_copy_shallow_array(LChunk, Dest.LChunk, -1, -1);
	}

}
