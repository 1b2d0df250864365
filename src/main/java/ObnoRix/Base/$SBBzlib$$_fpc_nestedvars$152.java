package ObnoRix.Base;

/**
 * The locals of SBBzlib.unRLE_obuf_to_output_SMALL that its nested byte readers share: the state
 * (s).
 */
final class $SBBzlib$$_fpc_nestedvars$152 extends org.freepascal.rtl.FpcBaseRecordType {
   public DState s;

   public $SBBzlib$$_fpc_nestedvars$152() {
   }
}
