package ObnoRix.Base;

/**
 * Error codes of the file system adapters, and the exceptions that report them.
 */
public final class SBCustomFSAdapter
{
	public static final int SB_VFS_ERROR_NOT_FOUND = 1;
	public static final int SB_VFS_ERROR_ACCESS_DENIED = 2;
	public static final int SB_VFS_ERROR_ALREADY_EXISTS = 3;
	public static final int SB_VFS_ERROR_IO = 4;

	static String errorText(int errorCode)
	{
		switch (errorCode)
		{
			case SB_VFS_ERROR_NOT_FOUND:
				return "File or directory not found";
			case SB_VFS_ERROR_ACCESS_DENIED:
				return "Access denied";
			case SB_VFS_ERROR_ALREADY_EXISTS:
				return "File or directory already exists";
			default:
				return "File system error";
		}
	}

	public static final void raiseVFSAdapterError(int errorCode, String path)
	{
		throw new EObnoRixError(errorCode, errorText(errorCode) + " (" + path + ")");
	}

	/**
	 * Adds the adapter's own account of the last failure to the message.
	 */
	public static final void raiseVFSAdapterErrorEx(TElCustomFileSystemAdapter adapter, int errorCode, String path)
	{
		String detail = adapter.FLastErrorText;
		throw new EObnoRixError(errorCode, errorText(errorCode) + " (" + path + ")" + (detail.length() > 0 ? ": " + detail : ""));
	}
}
