package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A bzip2 stream as SBBzlib drives it: the input (next_in, avail_in bytes left) and output
 * (next_out, avail_out bytes of room), the 64-bit byte counts in two 32-bit halves, and the state
 * of a compression (state_e) or decompression (state_d) set up on it.
 */
public final class bz_stream extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public TSBByteArrayPointer next_in ;
	public int avail_in ;
	public int total_in_lo32 ;
	public int total_in_hi32 ;
	public TSBByteArrayPointer next_out ;
	public int avail_out ;
	public int total_out_lo32 ;
	public int total_out_hi32 ;
	public EState state_e ;
	public DState state_d ;

	public static void fpc_init_typed_consts_helper()
	{
	}

}
