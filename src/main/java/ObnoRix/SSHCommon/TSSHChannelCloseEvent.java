/*
 * Holds a bound handler that takes a sender and a TSSHCloseType, bound from a Callback, a target
 * with a method name and parameter types, or a TMethod. invoke forwards both arguments through
 * invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHChannelCloseEvent extends FpcBaseProcVarType 
{

	public interface Callback
	{
		public void tsshChannelCloseEventCallback(TObject Sender, TSSHCloseType CloseType);
	}
	
	@SuppressWarnings("unused")
	public TSSHChannelCloseEvent() {}
	
	/**
	 * TSSHCloseType.class must match the type of the second Callback parameter exactly.
	 */
	@SuppressWarnings("unused")
	public TSSHChannelCloseEvent(Callback callback) 
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback, "tsshChannelCloseEventCallback", new Class[]{
			TObject.class,
			TSSHCloseType.class 
		}).method.fpcDeepCopy(method);
	}
	
	public TSSHChannelCloseEvent(Object obj, String s, Class aclass[])
	{
	    super(obj, s, aclass);
	}

	@SuppressWarnings("unused")
	public TSSHChannelCloseEvent(TMethod tmethod)
	{
	    super(tmethod);
	}

    public final void invoke(TObject sender, TSSHCloseType closeType)
    {
        invokeObjectFunc(new Object[]{ sender, closeType });
    }
 
}
