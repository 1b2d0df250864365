/*
 * Record holding one byte, which fpcDeepCopy copies into another instance of the same type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TSBDNSSecurityStatusRef extends FpcBaseRecordType
{
  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public byte value;

  /**
   * The destination must be a TSBDNSSecurityStatusRef, or the cast throws ClassCastException.
   * Masking with 0xff and casting back leaves the byte unchanged.
   */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _dst) {
    ((TSBDNSSecurityStatusRef) _dst).value = (byte) (value & 0xff);
  }
}
