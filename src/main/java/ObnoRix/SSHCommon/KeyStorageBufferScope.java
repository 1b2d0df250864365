/*
 * Mutable record that groups a TElSSHKey owner with a byte buffer and a TSBInteger size.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseRecordType;

final class KeyStorageBufferScope extends FpcBaseRecordType {
   public TElSSHKey owner;
   public byte[] Buffer;
   public TSBInteger Size;

   public KeyStorageBufferScope() {
   }
}
