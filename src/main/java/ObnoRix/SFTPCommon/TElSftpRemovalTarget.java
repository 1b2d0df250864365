/*
 * Holds one path queued by TElSftpRemovalManager: its request id, name and state, all set directly
 * by that manager.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.TObject;

public class TElSftpRemovalTarget extends TObject
{
	protected int FId;
	protected String FName;
	protected TSBSftpTransferBlockState FState;

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected static void fpc_init_typed_consts_helper()
	{
	}
	public TElSftpRemovalTarget()
	{
		super();
	}

}
