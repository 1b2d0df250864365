package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;

/**
 * Tells that an object (the sender) has changed, e.g. a string list's OnChange.
 */
public final class TJNotifyEvent extends FpcBaseProcVarType
{
	public final void invoke(Object Sender)
	{
		invokeObjectFunc(new Object[]{Sender});
	}

	public TJNotifyEvent()
	{
		super();
	}

	public TJNotifyEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}
}
