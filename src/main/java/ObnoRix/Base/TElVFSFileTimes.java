package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * The times of a file in a file system.
 */
public final  class TElVFSFileTimes extends FpcBaseRecordType
{
	static {fpc_init_typed_consts_helper();};
	public Date CreationTime ;
	public Date ModificationTime ;
	public Date LastAccessTime ;

	public static void fpc_init_typed_consts_helper()
	{
	}

}
