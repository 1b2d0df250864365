/*
 * A record with no fields; it carries no shared variables or state.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBScrypt$$_fpc_nestedvars$5 extends FpcBaseRecordType {
   public $SBScrypt$$_fpc_nestedvars$5() {
   }
}
