package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The state of a bzip2 decompression (SBBzlib, SBBzip2Common), held by reference from its stream
 * (bz_stream.state_d): where the resumable decoder stands (state and the save_ copies of its
 * locals), the bit reader, the output run, the de-randomiser, the CRCs, the block's inverse
 * transform tables (tt, or ll16 and ll4 for small memory) and the Huffman and MTF tables. The
 * tables sized by the bzip2 format are made with the state: 256 byte values, 257 counts, 4096 MTF
 * entries in 16 lists, 18002 selectors and up to 7 coding tables.
 */
public final class DState extends TObject
{
	static {fpc_init_typed_consts_helper();};
	public bz_stream strm ;
	public int state ;
	public int state_out_ch ;
	public int state_out_len ;
	public TSBBoolean blockRandomised = new TSBBoolean() ;
	public int rNToGo ;
	public int rTPos ;
	public int bsBuff ;
	public int bsLive ;
	public int blockSize100k ;
	public boolean smallDecompress ;
	public int currBlockNo ;
	public int verbosity ;
	public int origPtr ;
	public int tPos ;
	public int k0 ;
	public int[] unzftab = new int[256] ;
	public int nblock_used ;
	public int[] cftab = new int[257] ;
	public int[] cftabCopy = new int[257] ;
	public TSBUInt32Array tt ;
	public TSBUInt16Array ll16 ;
	public TSBByteArray ll4 ;
	public int storedBlockCRC ;
	public int storedCombinedCRC ;
	public int calculatedBlockCRC ;
	public int calculatedCombinedCRC ;
	public int nInUse ;
	public boolean[] inUse = new boolean[256] ;
	public boolean[] inUse16 = new boolean[16] ;
	public byte[] seqToUnseq = new byte[256] ;
	public byte[] mtfa = new byte[4096] ;
	public int[] mtfbase = new int[16] ;
	public byte[] selector = new byte[18002] ;
	public byte[] selectorMtf = new byte[18002] ;
	public TSBByteArray[] len = new TSBByteArray[7] ;
	public TSBInt32Array[] limit = new TSBInt32Array[7] ;
	public TSBInt32Array[] base = new TSBInt32Array[7] ;
	public TSBInt32Array[] perm = new TSBInt32Array[7] ;
	public int[] minLens = new int[7] ;
	public int save_i ;
	public int save_j ;
	public int save_t ;
	public int save_alphaSize ;
	public int save_nGroups ;
	public int save_nSelectors ;
	public int save_EOB ;
	public int save_groupNo ;
	public int save_groupPos ;
	public int save_nextSym ;
	public int save_nblockMAX ;
	public int save_nblock ;
	public int save_es ;
	public int save_N ;
	public int save_curr ;
	public int save_zt ;
	public int save_zn ;
	public int save_zvec ;
	public int save_zj ;
	public int save_gSel ;
	public int save_gMinlen ;
	public TSBInt32Array save_gLimit ;
	public TSBInt32Array save_gBase ;
	public TSBInt32Array save_gPerm ;

	public static void fpc_init_typed_consts_helper()
	{
	}

}
