package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The parser a stream processor runs over a buffer: it reads the processor's buffer and turns the
 * parser's callbacks into the processor's open/close tag steps and data events.
 */
public class TElASN1ParserSPArray extends TElASN1Parser
{
	protected TElASN1StreamProcessor FParent;

	static {fpc_init_typed_consts_helper();};

	public TElASN1ParserSPArray()
	{
		super();
	}

	@Override
	public void onRead(TObject sender, byte[][] buf, int[] count)
	{
		long left = FParent.FBufferLength - FParent.FCurrOffset;
		int n = (int) Math.max(0, Math.min(count[0], left));
		SBUtils.sbMove(FParent.FBuffer, (int) (FParent.FInputOffset + FParent.FCurrOffset), buf[0], 0, n);
		FParent.FCurrOffset += n;
		count[0] = n;
	}

	@Override
	public void onSkip(TObject sender, long[] count)
	{
		long n = Math.max(0, Math.min(count[0], FParent.FBufferLength - FParent.FCurrOffset));
		FParent.FCurrOffset += n;
		count[0] = n;
	}

	@Override
	public void onTagHeader(TObject sender, byte tagID, long tagSize, int headerSize, boolean undefSize)
	{
		openTag(this, FParent, tagID, tagSize, undefSize);
	}

	@Override
	public void onTag(TObject sender, short tagClass, boolean constr, int tagNumber, long size, byte[] data, int offset, TSBBoolean factor)
	{
		endOfContent(FParent, tagClass, tagNumber, data);
	}

	@Override
	public void onDataAvailable(TObject sender, byte tag, long size, TSBBoolean factor, TSBObject userData)
	{
		TSBBoolean.assign(true).fpcDeepCopy(factor);
	}

	@Override
	public void onData(TObject sender, TSBObject userData, byte[] data, int offset, int count, TSBBoolean factor)
	{
		passData(FParent, data, offset, count, factor);
	}

	@Override
	public void onDataCompleted(TObject sender, TSBObject userData)
	{
		FParent.closeCurrentTag();
	}

	/**
	 * Opens the tag whose header the parser has just read. Its start lies FReadSize bytes back
	 * (the unused-bits octet of a primitive BIT STRING is counted as content). A tag with nothing
	 * inside is closed at once.
	 */
	static void openTag(TElASN1Parser parser, TElASN1StreamProcessor parent, byte tagID, long tagSize, boolean undefSize)
	{
		boolean constructed = (tagID & 0x20) != 0;
		int extra = (tagID == 0x03) ? 1 : 0;
		int headerLength = (int) parser.FReadSize - extra;
		long offset = parent.FCurrOffset - parser.FReadSize;
		parent.openChildTag(tagID & 0xFF, constructed, offset, headerLength + extra + tagSize, undefSize, headerLength);
		if (!undefSize && tagSize == 0)
			parent.closeCurrentTag();
	}

	/** The parser's end of a definite constructed tag (class 0, number 0, no data) or an end-of-contents marker (class 4). */
	static void endOfContent(TElASN1StreamProcessor parent, short tagClass, int tagNumber, byte[] data)
	{
		if (data == null && (tagClass == 4 || (tagClass == 0 && tagNumber == 0)))
			parent.closeCurrentTag();
	}

	/** Hands a block of the current tag's content to OnTagData; factor set stops the rest. */
	static void passData(TElASN1StreamProcessor parent, byte[] data, int offset, int count, TSBBoolean factor)
	{
		TElASN1TagInfo tagInfo = (TElASN1TagInfo) parent.FStack.getItem(parent.FStack.getCount() - 1);
		TSBBoolean skip = TSBBoolean.assign(true);
		if (!tagInfo.FSkipContent && parent.FOnTagData.method.code != null)
		{
			skip.value = false;
			parent.FOnTagData.invoke(parent, tagInfo, data, offset, count, skip);
		}
		skip.fpcDeepCopy(factor);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
