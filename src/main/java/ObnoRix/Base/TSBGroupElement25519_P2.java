/*
 * Record of three TSBFieldElement25519 values, X, Y and Z, copied value by value into separate
 * element objects.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBGroupElement25519_P2 extends FpcBaseRecordType
{
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TSBFieldElement25519 X = new TSBFieldElement25519();
  public TSBFieldElement25519 Y = new TSBFieldElement25519();
  public TSBFieldElement25519 Z = new TSBFieldElement25519();

  /**
   * Creates a new record and fills its three fresh elements from this one.
   */
  @Override
  public final Object clone() {
    TSBGroupElement25519_P2 _d = new TSBGroupElement25519_P2();
    X.fpcDeepCopy(_d.X);
    Y.fpcDeepCopy(_d.Y);
    Z.fpcDeepCopy(_d.Z);
    return _d;
  }

  /**
   * Needs a TSBGroupElement25519_P2 destination. Its existing X, Y and Z objects are overwritten,
   * not replaced.
   */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _dst) {
    TSBGroupElement25519_P2 _d = (TSBGroupElement25519_P2) _dst;
    X.fpcDeepCopy(_d.X);
    Y.fpcDeepCopy(_d.Y);
    Z.fpcDeepCopy(_d.Z);
  }
}
