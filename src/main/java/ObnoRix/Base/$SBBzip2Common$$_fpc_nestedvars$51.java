package ObnoRix.Base;

/**
 * The locals of SBBzip2Common.fallbackSort that its nested bucket-header bit helpers share: the
 * bit table (bhtab).
 */
final class $SBBzip2Common$$_fpc_nestedvars$51 extends org.freepascal.rtl.FpcBaseRecordType {
   public TSBUInt32Array bhtab;

   public $SBBzip2Common$$_fpc_nestedvars$51() {
   }
}
