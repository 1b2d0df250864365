/*
 * Holds a bound handler that takes a sender and an int auth value, set from a Callback, a target
 * with a method name and parameter types, or a TMethod. invoke passes both arguments on through
 * invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHAuthenticationStartEvent extends FpcBaseProcVarType
{


	public interface Callback
	{
		public void tsshAuthenticationStartEventCallback(TObject sender, int auth);
    }

	@SuppressWarnings("unused")
	public TSSHAuthenticationStartEvent() {}

	/**
	 * The Class array pairs TObject with Integer.TYPE in the Callback method's order and must
	 * change with that interface.
	 */
	@SuppressWarnings("unused")
	public TSSHAuthenticationStartEvent(Callback callback) 
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback, "tsshAuthenticationStartEventCallback", 
			  new Class[]{
			  TObject.class,
              Integer.TYPE 
		}).method.fpcDeepCopy(method);
    } 
	
    public TSSHAuthenticationStartEvent(Object obj, String s, Class aclass[])
    {
        super(obj, s, aclass);
    }

    @SuppressWarnings("unused")
	public TSSHAuthenticationStartEvent(TMethod tmethod)
    {
        super(tmethod);
    }

    public final void invoke(TObject sender, int auth)
    {
        invokeObjectFunc(new Object[]{sender, auth});
    }
}
