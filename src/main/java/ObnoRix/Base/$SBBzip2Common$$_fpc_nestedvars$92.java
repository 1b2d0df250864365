package ObnoRix.Base;

/**
 * The locals of SBBzip2Common.mainQSort3 that its nested stack helpers share: the sort pointers
 * (ptr), the stack of ranges to sort (stackLo, stackHi, stackD, sp entries in use; 100 deep) and
 * the three next ranges (nextLo, nextHi, nextD).
 */
final class $SBBzip2Common$$_fpc_nestedvars$92 extends org.freepascal.rtl.FpcBaseRecordType {
   public TSBUInt32ArrayPointer ptr;
   public int sp;
   public int[] stackLo = new int[100];
   public int[] stackHi = new int[100];
   public int[] stackD = new int[100];
   public int[] nextLo = new int[3];
   public int[] nextHi = new int[3];
   public int[] nextD = new int[3];

   public $SBBzip2Common$$_fpc_nestedvars$92() {
   }
}
