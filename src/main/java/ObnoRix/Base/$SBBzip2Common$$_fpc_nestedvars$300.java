package ObnoRix.Base;

/**
 * The locals of SBBzip2Common.sendMTFValues that its nested per-symbol helpers share: the state
 * (s), its MTF values (mtfv), the group being coded (gs, bt), the cost sums of the packed lengths
 * (cost01, cost23, cost45), the symbol at hand (icv, mtfv_i) and the length and code tables of
 * the current selector.
 */
final class $SBBzip2Common$$_fpc_nestedvars$300 extends org.freepascal.rtl.FpcBaseRecordType {
   public EState s;
   public TSBUInt16onUInt32Array mtfv;
   public int gs;
   public int bt;
   public int icv;
   public short mtfv_i;
   public int cost01;
   public int cost23;
   public int cost45;
   public TSBByteArray s_len_sel_selCtr;
   public TSBInt32Array s_code_sel_selCtr;

   public $SBBzip2Common$$_fpc_nestedvars$300() {
   }
}
