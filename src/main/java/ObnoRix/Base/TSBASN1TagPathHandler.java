package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * Decides what a smart stream processor does with a tag whose path matched (or matched no known
 * path, then Path is null): Action[0] comes in as the verdict so far and goes out as the handler's.
 */
public final class TSBASN1TagPathHandler extends FpcBaseProcVarType
{
	public final void invoke(TElASN1SmartStreamProcessor Sender, TElASN1TagPath Path, TElASN1TagInfo TagInfo, TSBASN1TagPathAction[] Action)
	{
		invokeObjectFunc(new Object[]{Sender, Path, TagInfo, Action});
	}

	public TSBASN1TagPathHandler()
	{
		super();
	}

	public TSBASN1TagPathHandler(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
