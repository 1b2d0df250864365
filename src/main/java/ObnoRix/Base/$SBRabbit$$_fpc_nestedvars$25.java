/*
 * A record with no fields; it carries no shared variables or state.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBRabbit$$_fpc_nestedvars$25 extends FpcBaseRecordType {
   public $SBRabbit$$_fpc_nestedvars$25() {
   }
}
