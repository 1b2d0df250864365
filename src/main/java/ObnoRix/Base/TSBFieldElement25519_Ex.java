/*
 * Record of ten long values, V0 to V9, copied one field at a time by fpcDeepCopy.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBFieldElement25519_Ex extends FpcBaseRecordType
{
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public long V0;
  public long V1;
  public long V2;
  public long V3;
  public long V4;
  public long V5;
  public long V6;
  public long V7;
  public long V8;
  public long V9;

  /**
   * Overwrites every field of an existing destination, which has to be a TSBFieldElement25519_Ex.
   * Any field added later must be copied here as well.
   */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _dst) {
    TSBFieldElement25519_Ex _d = (TSBFieldElement25519_Ex) _dst;
    _d.V0 = V0;
    _d.V1 = V1;
    _d.V2 = V2;
    _d.V3 = V3;
    _d.V4 = V4;
    _d.V5 = V5;
    _d.V6 = V6;
    _d.V7 = V7;
    _d.V8 = V8;
    _d.V9 = V9;
  }
}
