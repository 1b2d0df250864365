/*
 * Holds a bound handler whose only argument is the sender, bound from a Callback, a target with a
 * method name and parameter types, or a TMethod. invoke wraps the sender in a one-element array
 * for invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBTerminalChangeNotificationEvent extends FpcBaseProcVarType 
{
	public interface Callback
	{
		public void
			tsbTerminalChangeNotificationEventCallback(TObject Sender);
	}

	@SuppressWarnings("unused")
	public TSBTerminalChangeNotificationEvent() {}

	/**
	 * Only TObject.class is listed, matching the single parameter of the Callback method.
	 */
	@SuppressWarnings("unused")
	public TSBTerminalChangeNotificationEvent(Callback callback)
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback,
	          "tsbTerminalChangeNotificationEventCallback",
	          new Class[]{
		         TObject.class
	        }).method.fpcDeepCopy(method);
	}

	public TSBTerminalChangeNotificationEvent(Object obj, String s, Class aclass[])
	{
		super(obj, s, aclass);
	}
	
	public TSBTerminalChangeNotificationEvent(TMethod method)
	{
		super(method);
	}
	
	@SuppressWarnings("unused")
	public final void invoke(TObject sender)
	{
		invokeObjectFunc(new Object[]{ sender });
	}		
}
