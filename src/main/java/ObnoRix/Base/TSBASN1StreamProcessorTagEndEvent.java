/*
 * Adapter for a tag-end handler: invoke puts the processor and the tag info into an argument array
 * for invokeObjectFunc and ignores any value it returns.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * Raised when the processor closes a tag.
 */
public final class TSBASN1StreamProcessorTagEndEvent extends FpcBaseProcVarType
{
	public final void invoke(TElASN1StreamProcessor Sender, TElASN1TagInfo TagInfo)
	{
		invokeObjectFunc(new Object[]{Sender, TagInfo});
	}

	public TSBASN1StreamProcessorTagEndEvent()
	{
		super();
	}

	public TSBASN1StreamProcessorTagEndEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
