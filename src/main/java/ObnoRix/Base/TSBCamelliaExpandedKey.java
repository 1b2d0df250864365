/*
 * Holds three int tables of fixed shape for an expanded-key record. The constructor allocates
 * them, and both clone and fpcDeepCopy pass each pair of matching arrays to the runtime's
 * multidimensional setlength helper with depth 2 and element code 'I'.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBCamelliaExpandedKey extends FpcBaseRecordType {
   /**
    * 24 rows of two ints, 48 values in all.
    */
   public int[][] K;
   /**
    * 6 rows of two ints, 12 values in all.
    */
   public int[][] KE;
   /**
    * 4 rows of two ints, 8 values, which makes 68 ints across the three tables.
    */
   public int[][] KW;

   public TSBCamelliaExpandedKey() {
      super();
      this.K = new int[24][2];
      this.KE = new int[6][2];
      this.KW = new int[4][2];
   }

   public final Object clone() {
      // The new instance already carries arrays of all three shapes from the constructor, so the
      // helper is given targets of the right size.
      TSBCamelliaExpandedKey result = new TSBCamelliaExpandedKey();
      system.fpc_setlength_dynarr_multidim(this.K,result.K,true,2,'I');
      system.fpc_setlength_dynarr_multidim(this.KE,result.KE,true,2,'I');
      system.fpc_setlength_dynarr_multidim(this.KW,result.KW,true,2,'I');
      return result;
   }

   public final void fpcDeepCopy(FpcBaseRecordType src) {
      TSBCamelliaExpandedKey ssrc = (TSBCamelliaExpandedKey)src;
      system.fpc_setlength_dynarr_multidim(this.K,ssrc.K,true,2,'I');
      system.fpc_setlength_dynarr_multidim(this.KE,ssrc.KE,true,2,'I');
      system.fpc_setlength_dynarr_multidim(this.KW,ssrc.KW,true,2,'I');
   }


   static
   {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }

}
