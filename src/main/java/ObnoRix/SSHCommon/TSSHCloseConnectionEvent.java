/*
 * Holds a bound handler whose only argument is the sender, bound from a Callback, a target with a
 * method name and parameter types, or a TMethod. invoke forwards the sender through
 * invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHCloseConnectionEvent extends FpcBaseProcVarType 
{
	public interface Callback
	{
		public void tsshCloseConnectionEventCallback(TObject Sender);
	}
	
	@SuppressWarnings("unused")
	public TSSHCloseConnectionEvent() {}
	
	/**
	 * The single-entry Class array matches the one TObject parameter of the Callback method.
	 */
	@SuppressWarnings("unused")
	public TSSHCloseConnectionEvent(Callback callback) 
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback, "tsshCloseConnectionEventCallback", new Class[]{
			TObject.class
		}).method.fpcDeepCopy(method);
	}
	
	public TSSHCloseConnectionEvent(Object obj, String s, Class aclass[])
	{
	    super(obj, s, aclass);
	}

	@SuppressWarnings("unused")
	public TSSHCloseConnectionEvent(TMethod tmethod)
	{
	    super(tmethod);
	}

    public final void invoke(TObject sender)
    {
        invokeObjectFunc(new Object[]{ sender });
    }
 
	
}
