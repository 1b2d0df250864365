package ObnoRix.Base;

/**
 * Kind of a file system entry reported by TElCustomFileSystemAdapter.
 */
public enum TSBVFSEntryType
{
	etUnknown,
	etFile,
	etDirectory;

	public final int fpcOrdinal()
	{
		return ordinal();
	}
}
