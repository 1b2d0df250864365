package ObnoRix.Base;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A stream over a disk file. mode is the java.io.RandomAccessFile mode ("r" or "rw"); with "rw"
 * and keepContent false an existing file is emptied first. I/O failures are thrown as the
 * IOException they are.
 */
public class TElFileStream extends TElStream
{
	protected RandomAccessFile FFile;

	public TElFileStream(String fileName, String mode, boolean keepContent)
	{
		super();
		try
		{
			FFile = new RandomAccessFile(new File(fileName), mode);
			if (!keepContent && !mode.equals("r"))
				FFile.setLength(0);
		}
		catch (IOException e)
		{
			throw TElMemoryStream.sneakyThrow(e);
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		try
		{
			int Result = FFile.read(buffer, offset, count);
			return Result < 0 ? 0 : Result;
		}
		catch (IOException e)
		{
			throw TElMemoryStream.sneakyThrow(e);
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int count)
	{
		try
		{
			FFile.write(buffer, offset, count);
		}
		catch (IOException e)
		{
			throw TElMemoryStream.sneakyThrow(e);
		}
	}

	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
		try
		{
			long base = origin == TSBSeekOrigin.soFromBeginning ? 0 : origin == TSBSeekOrigin.soFromCurrent ? FFile.getFilePointer() : FFile.length();
			FFile.seek(Math.max(0, base + offset));
			return FFile.getFilePointer();
		}
		catch (IOException e)
		{
			throw TElMemoryStream.sneakyThrow(e);
		}
	}

	@Override
	public void setLength(long value)
	{
		try
		{
			FFile.setLength(value);
		}
		catch (IOException e)
		{
			throw TElMemoryStream.sneakyThrow(e);
		}
	}

	@Override
	public void Destroy()
	{
		try
		{
			FFile.close();
		}
		catch (IOException e)
		{
			throw TElMemoryStream.sneakyThrow(e);
		}
		super.Destroy();
	}

	/**
	 * Opens by a file mode's access bits (mode and 3; sharing bits are not used): 0 reads, 1
	 * writes a new content (the file is created or emptied), 2 reads and writes the file as it is.
	 */
	public TElFileStream(String fileName, int mode)
	{
		this(fileName, (mode & 3) == 0 ? "r" : "rw", (mode & 3) != 1);
	}
}
