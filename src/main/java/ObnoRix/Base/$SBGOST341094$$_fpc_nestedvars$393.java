package ObnoRix.Base;

/**
 * The variables that SBGOST341094.procedure_B shares with its nested pow2: the cache of powers of
 * two (aPow2[e] is 2^e once built, null before); $hiddenaPow2 is set to an empty array on entry.
 */
final class $SBGOST341094$$_fpc_nestedvars$393 extends org.freepascal.rtl.FpcBaseRecordType {
   public TLInt[] $hiddenaPow2;
   public TLInt[] aPow2;

   public $SBGOST341094$$_fpc_nestedvars$393() {
   }
}
