package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A 128-bit message digest (MD5) as its four 32-bit words; its bytes are each word's bytes,
 * little-endian, in the order A, B, C, D.
 */
public final  class TMessageDigest128 extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public int A ;
	public int B ;
	public int C ;
	public int D ;

	public static void fpc_init_typed_consts_helper()
	{
	}


}
