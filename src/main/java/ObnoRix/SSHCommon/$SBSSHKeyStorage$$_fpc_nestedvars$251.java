/*
 * Empty record type extending FpcBaseRecordType, declaring no fields or behaviour.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSSHKeyStorage$$_fpc_nestedvars$251 extends FpcBaseRecordType {
   public $SBSSHKeyStorage$$_fpc_nestedvars$251() {
   }
}
