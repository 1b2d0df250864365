package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The frame of TElX509Certificate.saveKeyToBufferPVK for its nested salt and blob helpers; they share no variables.
 */
public final class $SBX509$$_fpc_nestedvars$268 extends FpcBaseRecordType
{
}
