/*
 * Record of int and long state plus a 32-element long table. clone builds a new record and
 * fpcDeepCopy fills an existing one; both copy the same fields.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

public final class TSBGCMContext extends FpcBaseRecordType
{
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public int IV0;
  public int IV1;
  public int IV2;
  public int IV3;
  public long H0;
  public long H1;
  /**
   * Each instance allocates its own 32-element table, which clone and fpcDeepCopy fill from the
   * source rather than replace.
   */
  public long[] HTable = new long[32];
  public long Y0;
  public long Y1;
  public long Ctr0;
  public long Ctr1;
  public long ASize;
  public long PSize;

  /**
   * A field added to this record must be copied here and in fpcDeepCopy, or copies will lose it.
   */
  @Override
  public final Object clone() {
    TSBGCMContext _d = new TSBGCMContext();
    _d.IV0 = IV0;
    _d.IV1 = IV1;
    _d.IV2 = IV2;
    _d.IV3 = IV3;
    _d.H0 = H0;
    _d.H1 = H1;
    _d.Y0 = Y0;
    _d.Y1 = Y1;
    _d.Ctr0 = Ctr0;
    _d.Ctr1 = Ctr1;
    _d.ASize = ASize;
    _d.PSize = PSize;
    // The table goes through fpc_copy_shallow_array into the destination's own array. The
    // destination's HTable reference is never reassigned.
    system.fpc_copy_shallow_array(HTable, _d.HTable, -1, -1);
    return _d;
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _dst) {
    TSBGCMContext _d = (TSBGCMContext) _dst;
    _d.IV0 = IV0;
    _d.IV1 = IV1;
    _d.IV2 = IV2;
    _d.IV3 = IV3;
    _d.H0 = H0;
    _d.H1 = H1;
    _d.Y0 = Y0;
    _d.Y1 = Y1;
    _d.Ctr0 = Ctr0;
    _d.Ctr1 = Ctr1;
    _d.ASize = ASize;
    _d.PSize = PSize;
    system.fpc_copy_shallow_array(HTable, _d.HTable, -1, -1);
  }
}
