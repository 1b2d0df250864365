package ObnoRix.Base;

/**
 * The locals of SBBzlib.unRLE_obuf_to_output_FAST that its nested byte readers share: the state
 * (s) and the working copies of its transform table and position (c_tt, c_tPos); $hiddenc_tt and
 * $hiddenc_tPos are cleared on entry.
 */
final class $SBBzlib$$_fpc_nestedvars$109 extends org.freepascal.rtl.FpcBaseRecordType {
   public DState s;
   public TSBUInt32ArrayPointer c_tt;
   public int c_tPos;
   public TSBUInt32ArrayPointer $hiddenc_tt;
   public int $hiddenc_tPos;

   public $SBBzlib$$_fpc_nestedvars$109() {
   }
}
