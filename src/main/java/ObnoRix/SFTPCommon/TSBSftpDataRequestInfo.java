/*
 * Plain record of one data request: an id, file handle, file and chunk offsets, size and data id.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.TObject;

public class TSBSftpDataRequestInfo extends TObject
{
	public int Id;
	public byte[] FileHandle;
	public long FileOffset;
	public long ChunkOffset;
	public long Size;
	public int DataID;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}
}
