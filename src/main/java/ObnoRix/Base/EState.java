package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The state of a bzip2 compression (SBBzlib, SBBzip2Common), held by reference from its stream
 * (bz_stream.state_e): the mode and state of the stream, the work arrays with their views (the
 * block bytes and output bits over arr2, the MTF values and sort pointers over arr1), the run being
 * read, the bit writer, the CRCs and the Huffman tables of the block being coded. The tables sized
 * by the bzip2 format are made with the state: 256 byte values, 258 symbols, 18002 selectors and
 * up to 7 coding tables.
 */
public final class EState extends TObject
{
	static {fpc_init_typed_consts_helper();};
	public bz_stream strm ;
	public int mode ;
	public int state ;
	public int avail_in_expect ;
	public TSBUInt32Array arr1 ;
	public TSBUInt32Array arr2 ;
	public TSBUInt32Array ftab ;
	public int origPtr ;
	public TSBUInt32ArrayPointer ptr ;
	public TSBByteonUInt32Array block ;
	public TSBUInt16onUInt32Array mtfv ;
	public TSBByteonUInt32Array zbits ;
	public int workFactor ;
	public int state_in_ch ;
	public int state_in_len ;
	public int nblock ;
	public int nblockMAX ;
	public int numZ ;
	public int state_out_pos ;
	public int nInUse ;
	public boolean[] inUse = new boolean[256] ;
	public byte[] unseqToSeq = new byte[256] ;
	public int bsBuff ;
	public int bsLive ;
	public int blockCRC ;
	public int combinedCRC ;
	public int verbosity ;
	public int blockNo ;
	public int blockSize100k ;
	public int nMTF ;
	public int[] mtfFreq = new int[258] ;
	public byte[] selector = new byte[18002] ;
	public byte[] selectorMtf = new byte[18002] ;
	public TSBByteArray[] len = new TSBByteArray[7] ;
	public TSBInt32Array[] code = new TSBInt32Array[7] ;
	public TSBInt32Array[] rfreq = new TSBInt32Array[7] ;
	public int[][] len_pack = new int[258][4] ;

	public static void fpc_init_typed_consts_helper()
	{
	}

}
