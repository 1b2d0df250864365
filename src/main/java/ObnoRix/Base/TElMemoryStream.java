package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream over a growing byte array. getBuffer returns the array itself, which may be longer
 * than getSize.
 */
public class TElMemoryStream extends TElStream
{
	protected byte[] FBuffer = new byte[0];
	protected int FSize;
	protected int FPosition;

	public TElMemoryStream()
	{
		super();
	}

	/**
	 * Holds everything the stream delivers from its current position on; the position is 0.
	 */
	public TElMemoryStream(InputStream stream)
	{
		super();
		try
		{
			FBuffer = stream.readAllBytes();
		}
		catch (IOException e)
		{
			throw sneakyThrow(e);
		}
		FSize = FBuffer.length;
	}

	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		int Result = Math.max(0, Math.min(count, FSize - FPosition));
		if (Result > 0)
			System.arraycopy(FBuffer, FPosition, buffer, offset, Result);
		FPosition += Result;
		return Result;
	}

	@Override
	public void write(byte[] buffer, int offset, int count)
	{
		if (FPosition + count > FSize)
			setLength(FPosition + count);
		System.arraycopy(buffer, offset, FBuffer, FPosition, count);
		FPosition += count;
	}

	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long base = origin == TSBSeekOrigin.soFromBeginning ? 0 : origin == TSBSeekOrigin.soFromCurrent ? FPosition : FSize;
		FPosition = (int)Math.max(0, base + offset);
		return FPosition;
	}

	@Override
	public void setLength(long value)
	{
		int size = (int)value;
		if (size > FBuffer.length)
		{
			byte[] grown = new byte[Math.max(size, FBuffer.length * 2)];
			System.arraycopy(FBuffer, 0, grown, 0, FSize);
			FBuffer = grown;
		}
		else if (size < FSize)
			java.util.Arrays.fill(FBuffer, size, FSize, (byte)0);
		FSize = size;
		if (FPosition > FSize)
			FPosition = FSize;
	}

	public byte[] getBuffer()
	{
		return FBuffer;
	}

	public long getSize()
	{
		return FSize;
	}

	// Throws a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
