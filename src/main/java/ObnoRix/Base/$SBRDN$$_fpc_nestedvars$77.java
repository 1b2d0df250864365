package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The frame TElRDNConverter.setupKnownOIDs shares with its nested addPair: the converter.
 */
public final class $SBRDN$$_fpc_nestedvars$77 extends FpcBaseRecordType
{
	public TElRDNConverter $self;

	public static void fpc_init_typed_consts_helper()
	{
	}
}
