/*
 * Record holding only a public TElSSHKey owner reference, with no behaviour.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class KeyStorageKeyScope extends FpcBaseRecordType {
   public TElSSHKey owner;

   public KeyStorageKeyScope() {
   }
}
