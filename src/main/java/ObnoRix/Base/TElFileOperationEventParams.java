package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * What a file-operation handler decides: skip this file, or cancel the whole operation.
 */
public final  class TElFileOperationEventParams extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public boolean Skip ;
	public boolean Cancel ;

	public static void fpc_init_typed_consts_helper()
	{
	}

}
