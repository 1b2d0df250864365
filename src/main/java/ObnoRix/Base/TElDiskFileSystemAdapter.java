/*
 * Implements the file system adapter over the local disk with java.nio.file and java.io. Methods
 * returning int give 0 on success or an SB_VFS code from errorCode, which also records the
 * exception text in FLastErrorText. Methods returning nothing raise that code through
 * raiseVFSAdapterErrorEx. enumDirectoryEntries walks the tree with enumDirectory, which uses
 * onWalk to stop link loops.
 */
package ObnoRix.Base;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Date;

/**
 * The local disk, through java.nio.file.
 */
public class TElDiskFileSystemAdapter extends TElCustomFileSystemAdapter
{
	public TElDiskFileSystemAdapter()
	{
		super();
	}

	/**
	 * Keeps the reason for SBCustomFSAdapter's message and maps it to an error code.
	 */
	protected int errorCode(IOException e)
	{
		// Falls back to the exception's class name, such as NoSuchFileException, when the
		// exception has no message.
		FLastErrorText = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
		// Both the nio and the java.io kinds of missing file map to not found; an exception of any
		// unlisted class becomes the generic I/O code.
		if (e instanceof NoSuchFileException || e instanceof java.io.FileNotFoundException)
			return SBCustomFSAdapter.SB_VFS_ERROR_NOT_FOUND;
		if (e instanceof AccessDeniedException)
			return SBCustomFSAdapter.SB_VFS_ERROR_ACCESS_DENIED;
		if (e instanceof FileAlreadyExistsException)
			return SBCustomFSAdapter.SB_VFS_ERROR_ALREADY_EXISTS;
		return SBCustomFSAdapter.SB_VFS_ERROR_IO;
	}

	@Override
	public boolean fileExists(String path)
	{
		// A directory or a path that does not exist gives false; links are followed.
		return Files.isRegularFile(Paths.get(path));
	}

	@Override
	public boolean directoryExists(String path)
	{
		return Files.isDirectory(Paths.get(path));
	}

	@Override
	public void directoryMake(String path)
	{
		try
		{
			// Missing parent directories are made too, and an existing directory is not an error.
			Files.createDirectories(Paths.get(path));
		}
		catch (IOException e)
		{
			SBCustomFSAdapter.raiseVFSAdapterErrorEx(this, errorCode(e), path);
		}
	}

	@Override
	public int fileDelete(String path)
	{
		try
		{
			// Only a file or an empty directory can be deleted; a non-empty directory ends in the
			// generic I/O code.
			Files.delete(Paths.get(path));
			return 0;
		}
		catch (IOException e)
		{
			return errorCode(e);
		}
	}

	@Override
	public void fileMove(String source, String destination)
	{
		try
		{
			// REPLACE_EXISTING overwrites an existing destination file; any error is reported with
			// the source path.
			Files.move(Paths.get(source), Paths.get(destination), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			SBCustomFSAdapter.raiseVFSAdapterErrorEx(this, errorCode(e), source);
		}
	}

	@Override
	public int fileGetTimes(String path, TElVFSFileTimes times)
	{
		try
		{
			BasicFileAttributes attributes = Files.readAttributes(Paths.get(path), BasicFileAttributes.class);
			times.CreationTime = new Date(attributes.creationTime().toMillis());
			times.ModificationTime = new Date(attributes.lastModifiedTime().toMillis());
			times.LastAccessTime = new Date(attributes.lastAccessTime().toMillis());
			return 0;
		}
		catch (IOException e)
		{
			return errorCode(e);
		}
	}

	@Override
	public int fileSetTimes(String path, Date creationTime, Date modificationTime, Date lastAccessTime)
	{
		try
		{
			// setTimes takes modification, access and creation times, in a different order from
			// this method's parameters.
			Files.getFileAttributeView(Paths.get(path), BasicFileAttributeView.class).setTimes(
				FileTime.fromMillis(modificationTime.getTime()), FileTime.fromMillis(lastAccessTime.getTime()),
				FileTime.fromMillis(creationTime.getTime()));
			return 0;
		}
		catch (IOException e)
		{
			return errorCode(e);
		}
	}

	@Override
	public void getEntryInformation(String path, TElVFSEntryInformation info)
	{
		try
		{
			BasicFileAttributes attributes = Files.readAttributes(Paths.get(path), BasicFileAttributes.class);
			info.FFullName = path;
			info.FSize = attributes.size();
			// An entry that is neither a directory nor a regular file, such as a device, is
			// etUnknown.
			info.FFileType = attributes.isDirectory() ? TSBVFSEntryType.etDirectory
				: attributes.isRegularFile() ? TSBVFSEntryType.etFile : TSBVFSEntryType.etUnknown;
		}
		catch (IOException e)
		{
			SBCustomFSAdapter.raiseVFSAdapterErrorEx(this, errorCode(e), path);
		}
	}

	@Override
	public int enumDirectoryEntries(String path, String mask, boolean recursive, TElVFSEntryInformationList entries)
	{
		Path root = Paths.get(path);
		// An empty mask becomes *, so every file matches.
		PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + (mask.length() > 0 ? mask : "*"));
		try
		{
			enumDirectory(root, root, matcher, recursive, entries);
			return 0;
		}
		catch (IOException e)
		{
			return errorCode(e);
		}
	}

	/**
	 * Files are added when their name matches; with recursive every directory is added, then
	 * walked unless it is a folder the walk is already in, reached again through a link.
	 */
	protected void enumDirectory(Path root, Path dir, PathMatcher matcher, boolean recursive, TElVFSEntryInformationList entries)
		throws IOException
	{
		try (DirectoryStream<Path> children = Files.newDirectoryStream(dir))
		{
			for (Path child : children)
			{
				boolean directory = Files.isDirectory(child);
				// Directories ignore the mask and are kept only when recursive. Files are kept
				// when the glob matches the bare file name, so *.txt keeps sub/a.txt by testing
				// a.txt.
				if (directory ? !recursive : !matcher.matches(child.getFileName()))
					continue;
				TElVFSEntryInformation entry = new TElVFSEntryInformation();
				entry.FFullName = root.relativize(child).toString();
				entry.FFileType = directory ? TSBVFSEntryType.etDirectory : TSBVFSEntryType.etFile;
				entry.FSize = directory ? 0 : Files.size(child);
				entries.add(entry);
				// A child that is the current folder or one of its ancestors is listed but not
				// entered, so a link back up cannot loop forever.
				if (directory && !onWalk(root, dir, child))
					enumDirectory(root, child, matcher, recursive, entries);
			}
		}
	}

	/**
	 * Whether child is dir or one of its parents up to root.
	 */
	protected static boolean onWalk(Path root, Path dir, Path child) throws IOException
	{
		// Climbs from dir by getParent and stops once root has been checked, so folders above the
		// listing root are never compared.
		for (Path p = dir; p != null; p = p.equals(root) ? null : p.getParent())
			if (Files.isSameFile(p, child))
				return true;
		return false;
	}

	/**
	 * The share mode is not enforced: java.io gives no per-open sharing control.
	 */
	@Override
	public int getFileStream(String path, int mode, TSBFileShareMode shareMode, TElVFSOutputFileStream stream)
	{
		// Either the write flag or the create flag opens the file read-write; otherwise it is
		// opened read-only.
		boolean write = (mode & (FILE_MODE_WRITE | FILE_MODE_CREATE)) != 0;
		try
		{
			// A read needs an existing regular file, and a missing one yields the not-found code.
			if (!write && !Files.isRegularFile(Paths.get(path)))
				throw new NoSuchFileException(path);
			stream.Stream = new TElFileStream(path, write ? "rw" : "r", (mode & FILE_MODE_CREATE) == 0);
			return 0;
		}
		catch (IOException e)
		{
			return errorCode(e);
		}
	}

	@Override
	public String getFullPath(String path)
	{
		return new File(path).getAbsolutePath();
	}

	@Override
	public String getDirectoryName(String path)
	{
		String Result = new File(path).getParent();
		// A path with no parent, such as a bare file name, gives an empty string.
		return Result != null ? Result : "";
	}

	@Override
	public char getPathSeparator()
	{
		return File.separatorChar;
	}

	@Override
	public char getPathSeparator2()
	{
		// The second separator is always a forward slash, which on systems where
		// File.separatorChar is already '/' equals the first.
		return '/';
	}
}
