package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * Hands on a block of a primitive tag's content; setting SkipContent drops the rest of it.
 */
public final class TSBASN1StreamProcessorTagDataEvent extends FpcBaseProcVarType
{
	public final void invoke(TElASN1StreamProcessor Sender, TElASN1TagInfo TagInfo, byte[] Buffer, int Offset, int Count, TSBBoolean SkipContent)
	{
		invokeObjectFunc(new Object[]{Sender, TagInfo, Buffer, Offset, Count, SkipContent});
	}

	public TSBASN1StreamProcessorTagDataEvent()
	{
		super();
	}

	public TSBASN1StreamProcessorTagDataEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
