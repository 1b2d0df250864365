package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The frame shared by a Win32 provider method and its nested helper: the context and the
 * parameters the helper sets up.
 */
final class $SBCryptoProvWin32$$_fpc_nestedvars$135 extends FpcBaseRecordType {
   public TElWin32CryptoContext WinCtx;
   public TElCPParameters Pars;
   public TElWin32CryptoContext $hiddenWinCtx;
   public TElCPParameters $hiddenPars;

   public $SBCryptoProvWin32$$_fpc_nestedvars$135() {
   }
}
