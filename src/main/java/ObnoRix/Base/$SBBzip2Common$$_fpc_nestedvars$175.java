package ObnoRix.Base;

/**
 * The locals of SBBzip2Common.mainSort that its nested helpers share: the frequency table (ftab).
 */
final class $SBBzip2Common$$_fpc_nestedvars$175 extends org.freepascal.rtl.FpcBaseRecordType {
   public TSBUInt32Array ftab;

   public $SBBzip2Common$$_fpc_nestedvars$175() {
   }
}
