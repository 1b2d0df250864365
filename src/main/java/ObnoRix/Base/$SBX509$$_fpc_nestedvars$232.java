package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The frame of TElX509Certificate.loadKeyFromBufferPKCS15 for its nested key derivation helpers; they share no variables.
 */
public final class $SBX509$$_fpc_nestedvars$232 extends FpcBaseRecordType
{
}
