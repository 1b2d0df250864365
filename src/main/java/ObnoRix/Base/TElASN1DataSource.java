package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The content of a tag, kept where it lies: a range of a buffer or of a stream. read copies from a
 * position inside that range.
 */
public class TElASN1DataSource extends TObject
{
	protected byte[] FBuffer;
	protected TElStream FStream;
	protected long FOffset;
	protected long FSize;

	static {fpc_init_typed_consts_helper();};

	public TElASN1DataSource(byte[] buffer, int offset, int size)
	{
		super();
		FBuffer = buffer;
		FOffset = offset;
		FSize = size;
	}

	public TElASN1DataSource(TElStream stream, long offset, long size)
	{
		super();
		FStream = stream;
		FOffset = offset;
		FSize = size;
	}

	public long getSize()
	{
		return FSize;
	}

	/** Copies up to count bytes from position into buffer[offset..]; returns how many were copied. */
	public TSBInteger read(byte[] buffer, int offset, int count, long position)
	{
		int n = (int) Math.max(0, Math.min(count, FSize - position));
		if (n > 0)
		{
			if (FStream == null)
				SBUtils.sbMove(FBuffer, (int) (FOffset + position), buffer, offset, n);
			else
			{
				FStream.setPosition(FOffset + position);
				int done = 0;
				while (done < n)
				{
					int r = FStream.read(buffer, offset + done, n - done);
					if (r <= 0)
						break;
					done += r;
				}
				n = done;
			}
		}
		return TSBInteger.assign(n);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
