package ObnoRix.Base;

/**
 * The locals of SBBzip2Common.bz2_decompress that its nested bit readers and table helpers share:
 * the state (s) and the decoder's working values, which saveState copies into the state so that a
 * call can resume where the input ran out.
 */
final class $SBBzip2Common$$_fpc_nestedvars$2 extends org.freepascal.rtl.FpcBaseRecordType {
   public DState s;
   public int i;
   public int j;
   public int t;
   public int alphaSize;
   public int nGroups;
   public int nSelectors;
   public int EOB;
   public int groupNo;
   public int groupPos;
   public int nextSym;
   public int nblockMAX;
   public int nblock;
   public int es;
   public int N;
   public int curr;
   public int zt;
   public int zn;
   public int zvec;
   public int zj;
   public int gSel;
   public int gMinlen;
   public TSBInt32Array gLimit;
   public TSBInt32Array gBase;
   public TSBInt32Array gPerm;

   public $SBBzip2Common$$_fpc_nestedvars$2() {
   }
}
