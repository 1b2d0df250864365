package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

/**
 * The file system a transfer component reads local files from and writes them to. Methods that
 * return int give 0 or an SBCustomFSAdapter.SB_VFS_ERROR_* code; the others throw. getFileStream
 * modes combine FILE_MODE_* bits.
 */
public abstract class TElCustomFileSystemAdapter extends TObject
{
	/** Open for reading. */
	public static final int FILE_MODE_READ = 1;
	/** Open for writing. */
	public static final int FILE_MODE_WRITE = 2;
	/** Create the file, or empty it if it exists; implies writing. */
	public static final int FILE_MODE_CREATE = 4;
	/** Open the existing file keeping its content. */
	public static final int FILE_MODE_OPEN_EXISTING = 8;

	/** What the file system reported for the last failure, for SBCustomFSAdapter's messages. */
	protected String FLastErrorText = "";

	public TElCustomFileSystemAdapter()
	{
		super();
	}

	public abstract boolean fileExists(String path);

	public abstract boolean directoryExists(String path);

	/**
	 * Creates the directory and any missing parents.
	 */
	public abstract void directoryMake(String path);

	public abstract int fileDelete(String path);

	public abstract void fileMove(String source, String destination);

	public abstract int fileGetTimes(String path, TElVFSFileTimes times);

	public abstract int fileSetTimes(String path, Date creationTime, Date modificationTime, Date lastAccessTime);

	public abstract void getEntryInformation(String path, TElVFSEntryInformation info);

	/**
	 * Adds to entries what path holds that matches mask ('*' and '?' wildcards); with recursive
	 * also every subdirectory and what they hold. Entry names are relative to path.
	 */
	public abstract int enumDirectoryEntries(String path, String mask, boolean recursive, TElVFSEntryInformationList entries);

	/**
	 * Opens the file in the given FILE_MODE_* mode; the stream is put in stream.Stream.
	 */
	public abstract int getFileStream(String path, int mode, TSBFileShareMode shareMode, TElVFSOutputFileStream stream);

	public abstract String getFullPath(String path);

	public abstract String getDirectoryName(String path);

	public abstract char getPathSeparator();

	/**
	 * The other separator the file system accepts in paths.
	 */
	public abstract char getPathSeparator2();

	public long fileGetSize(TElStream stream)
	{
		return stream.getLength();
	}
}
