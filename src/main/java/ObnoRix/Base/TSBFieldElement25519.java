/*
 * Record of ten int values, V0 to V9, which fpcDeepCopy copies field by field.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBFieldElement25519 extends FpcBaseRecordType
{
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public int V0;
  public int V1;
  public int V2;
  public int V3;
  public int V4;
  public int V5;
  public int V6;
  public int V7;
  public int V8;
  public int V9;

  /**
   * Writes all ten values into an existing destination, which must be a TSBFieldElement25519. A
   * new field needs a line here too, or copies will drop it.
   */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _dst) {
    TSBFieldElement25519 _d = (TSBFieldElement25519) _dst;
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
