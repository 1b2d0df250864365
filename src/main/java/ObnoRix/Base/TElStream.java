package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The library's stream: reads and writes at a position that seek moves. Subclasses hold the data
 * (TElMemoryStream, TElFileStream, TElSftpStream); length and position are derived from seek.
 */
public abstract class TElStream extends TObject
{
	public TElStream()
	{
		super();
	}

	/**
	 * Reads up to count bytes into buffer at offset and returns how many were read (0 at the end).
	 */
	public abstract int read(byte[] buffer, int offset, int count);

	public abstract void write(byte[] buffer, int offset, int count);

	/**
	 * Moves the position and returns the new one.
	 */
	public abstract long seek(long offset, TSBSeekOrigin origin);

	public abstract void setLength(long value);

	public long getLength()
	{
		long position = seek(0, TSBSeekOrigin.soFromCurrent);
		long Result = seek(0, TSBSeekOrigin.soFromEnd);
		seek(position, TSBSeekOrigin.soFromBeginning);
		return Result;
	}

	public long getPosition()
	{
		return seek(0, TSBSeekOrigin.soFromCurrent);
	}

	public void setPosition(long value)
	{
		seek(value, TSBSeekOrigin.soFromBeginning);
	}
}
