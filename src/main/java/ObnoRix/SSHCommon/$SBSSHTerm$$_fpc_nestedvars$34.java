/*
 * Empty FpcBaseRecordType subclass; it adds no fields, state or methods.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBSSHTerm$$_fpc_nestedvars$34 extends FpcBaseRecordType {
   public $SBSSHTerm$$_fpc_nestedvars$34() {
   }
}
