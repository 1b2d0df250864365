package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The stream a file system adapter's getFileStream opened.
 */
public final  class TElVFSOutputFileStream extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public TElStream Stream ;

	public static void fpc_init_typed_consts_helper()
	{
	}

}
