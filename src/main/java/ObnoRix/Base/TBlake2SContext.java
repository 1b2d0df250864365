package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The running state of a BLAKE22 hash (SBBLAKE2): the eight 32-bit chaining words H, the
 * two-word byte counter T (low word first), the block being filled (Buffer of BlockLen bytes,
 * BufSize of them in use) and the digest length in bytes (HashLength). The initialize
 * function sizes the arrays.
 */
public final  class TBlake2SContext extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public int[] H ;
	public int[] T ;
	public byte[] Buffer ;
	public int BlockLen ;
	public int BufSize ;
	public int HashLength ;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public final void fpcDeepCopy(FpcBaseRecordType _Dest)
	{
		TBlake2SContext Dest = (TBlake2SContext) _Dest;
		Dest.H = H == null ? null : H.clone();
		Dest.T = T == null ? null : T.clone();
		Dest.Buffer = Buffer == null ? null : Buffer.clone();
		Dest.BlockLen = BlockLen;
		Dest.BufSize = BufSize;
		Dest.HashLength = HashLength;
	}

}
