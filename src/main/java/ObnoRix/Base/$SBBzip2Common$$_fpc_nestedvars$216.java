package ObnoRix.Base;

/**
 * The locals of SBBzip2Common.bz2_hbMakeCodeLengths that its nested heap helpers share: the heap
 * of symbols (nHeap entries in use, from index 1) and the weights of the 258 symbols and the
 * inner nodes of the Huffman tree.
 */
final class $SBBzip2Common$$_fpc_nestedvars$216 extends org.freepascal.rtl.FpcBaseRecordType {
   public int nHeap;
   public int[] heap = new int[261];
   public int[] weight = new int[517];

   public $SBBzip2Common$$_fpc_nestedvars$216() {
   }
}
