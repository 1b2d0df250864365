/*
 * Feeds a stream processor's parser from its input stream and turns the parser's callbacks into
 * opened and closed tags. FCurrOffset counts the input consumed, and openTag uses it to find where
 * each tag starts. Outside one-pass mode a primitive tag's content is handed back from its place
 * in the stream. The tag's close then waits in FPendingClose until the next header or end marker.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The parser a stream processor runs over a stream. In one-pass mode content is read as it comes;
 * otherwise the parser skips it and the processor reads it back from its place in the stream,
 * closing the tag when the parser moves on.
 */
public class TElASN1ParserSPStream extends TElASN1Parser
{
	protected TElASN1StreamProcessor FParent;
	/**
	 * Set once a tag's content has been handed back, so the tag is closed before the next tag
	 * opens.
	 */
	protected boolean FPendingClose;

	static {fpc_init_typed_consts_helper();};

	public TElASN1ParserSPStream()
	{
		super();
	}

	protected final long streamLeft()
	{
		// -1 means no limit; otherwise count 100 and offset 40 leave 60 bytes.
		return FParent.FInputStreamCount == -1 ? Long.MAX_VALUE : FParent.FInputStreamCount - FParent.FCurrOffset;
	}

	@Override
	public void onRead(TObject sender, byte[][] buf, int[] count)
	{
		int want = (int) Math.max(0, Math.min(count[0], streamLeft()));
		int n = 0;
		// read may return fewer bytes than asked; the loop stops at end of input, and count
		// reports what was read.
		while (n < want)
		{
			int r = FParent.FInputStream.read(buf[0], n, want - n);
			if (r <= 0)
				break;
			n += r;
		}
		FParent.FCurrOffset += n;
		count[0] = n;
	}

	@Override
	public void onSkip(TObject sender, long[] count)
	{
		long want = Math.max(0, Math.min(count[0], streamLeft()));
		long n;
		if (FParent.FOnePassMode)
		{
			// In one-pass mode skipped bytes are read and dropped, in blocks of at most 64 KiB.
			byte[] tmp = new byte[(int) Math.min(want, 65536)];
			n = 0;
			while (n < want)
			{
				int r = FParent.FInputStream.read(tmp, 0, (int) Math.min(tmp.length, want - n));
				if (r <= 0)
					break;
				n += r;
			}
		}
		else
		{
			long pos = FParent.FInputStream.getPosition();
			// Otherwise the stream seeks ahead, but not past its length.
			n = Math.min(want, FParent.FInputStream.getLength() - pos);
			FParent.FInputStream.setPosition(pos + n);
		}
		FParent.FCurrOffset += n;
		count[0] = n;
	}

	protected final void closePending()
	{
		if (FPendingClose)
		{
			FPendingClose = false;
			FParent.closeCurrentTag();
		}
	}

	@Override
	public void onTagHeader(TObject sender, byte tagID, long tagSize, int headerSize, boolean undefSize)
	{
		closePending();
		TElASN1ParserSPArray.openTag(this, FParent, tagID, tagSize, undefSize);
	}

	@Override
	public void onTag(TObject sender, short tagClass, boolean constr, int tagNumber, long size, byte[] data, int offset, TSBBoolean factor)
	{
		// An end of content closes any pending primitive tag first, so the stack closes in order.
		if (data == null)
			closePending();
		TElASN1ParserSPArray.endOfContent(FParent, tagClass, tagNumber, data);
	}

	@Override
	public void onDataAvailable(TObject sender, byte tag, long size, TSBBoolean factor, TSBObject userData)
	{
		if (FParent.FOnePassMode)
		{
			TSBBoolean.assign(true).fpcDeepCopy(factor);
			return;
		}
		TElASN1TagInfo tagInfo = (TElASN1TagInfo) FParent.FStack.getItem(FParent.FStack.getCount() - 1);
		// FCurrOffset is now the content's start, as the header has been read.
		if (!tagInfo.FSkipContent)
			FParent.returnStreamData(tagInfo, FParent.FCurrOffset, size);
		FPendingClose = true;
		// False here leaves the parser to skip the content.
		TSBBoolean.assign(false).fpcDeepCopy(factor);
	}

	@Override
	public void onData(TObject sender, TSBObject userData, byte[] data, int offset, int count, TSBBoolean factor)
	{
		TElASN1ParserSPArray.passData(FParent, data, offset, count, factor);
	}

	@Override
	public void onDataCompleted(TObject sender, TSBObject userData)
	{
		FParent.closeCurrentTag();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
