package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * Raised when the processor opens a tag; setting SkipContent skips the tag's content.
 */
public final class TSBASN1StreamProcessorTagBeginEvent extends FpcBaseProcVarType
{
	public final void invoke(TElASN1StreamProcessor Sender, TElASN1TagInfo TagInfo, TSBBoolean SkipContent)
	{
		invokeObjectFunc(new Object[]{Sender, TagInfo, SkipContent});
	}

	public TSBASN1StreamProcessorTagBeginEvent()
	{
		super();
	}

	public TSBASN1StreamProcessorTagBeginEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
