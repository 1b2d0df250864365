/*
 * A record with no fields; it carries no shared variables or state.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class $SBCryptoProvWin32$$_fpc_nestedvars$339 extends FpcBaseRecordType {
   public $SBCryptoProvWin32$$_fpc_nestedvars$339() {
   }
}
