/*
 * Record of four TSBFieldElement25519 values. clone and fpcDeepCopy copy each element's ten ints
 * into the destination's own element objects, so no element object is shared.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBGroupElement25519_Cached extends FpcBaseRecordType
{
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public TSBFieldElement25519 YplusX = new TSBFieldElement25519();
  public TSBFieldElement25519 YminusX = new TSBFieldElement25519();
  public TSBFieldElement25519 Z = new TSBFieldElement25519();
  public TSBFieldElement25519 T2d = new TSBFieldElement25519();

  /**
   * Starts from a new instance whose elements are fresh objects, then overwrites them one by one.
   */
  @Override
  public final Object clone() {
    TSBGroupElement25519_Cached _d = new TSBGroupElement25519_Cached();
    YplusX.fpcDeepCopy(_d.YplusX);
    YminusX.fpcDeepCopy(_d.YminusX);
    Z.fpcDeepCopy(_d.Z);
    T2d.fpcDeepCopy(_d.T2d);
    return _d;
  }

  /**
   * Works on an existing destination, whose four elements must be non-null, as the field
   * initializers make them.
   */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _dst) {
    TSBGroupElement25519_Cached _d = (TSBGroupElement25519_Cached) _dst;
    YplusX.fpcDeepCopy(_d.YplusX);
    YminusX.fpcDeepCopy(_d.YminusX);
    Z.fpcDeepCopy(_d.Z);
    T2d.fpcDeepCopy(_d.T2d);
  }
}
