/*
 * Record that pairs a TElSSHKey owner with a passphrase string, both held in public fields.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class KeyStoragePassphraseScope extends FpcBaseRecordType {
   public TElSSHKey owner;
   public String Passphrase;

   public KeyStoragePassphraseScope() {
   }
}
