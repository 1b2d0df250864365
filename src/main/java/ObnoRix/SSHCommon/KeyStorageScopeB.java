/*
 * Empty FpcBaseRecordType subclass with no fields, adding no state or behaviour.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class KeyStorageScopeB extends FpcBaseRecordType {
   public KeyStorageScopeB() {
   }
}
