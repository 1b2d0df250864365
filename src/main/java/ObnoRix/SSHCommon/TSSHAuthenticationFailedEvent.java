/*
 * Holds a bound handler that takes a sender and an int auth value. It is bound from a Callback, a
 * target with a method name and parameter types, or a TMethod, and invoke forwards both arguments
 * through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHAuthenticationFailedEvent extends FpcBaseProcVarType
{

	public interface Callback
	{
		public void tsshAuthenticationFailedEventCallback(TObject sender, int auth);

	}

	@SuppressWarnings("unused")
	public TSSHAuthenticationFailedEvent() {}
	
	/**
	 * Integer.TYPE, not Integer.class, names the primitive int so that the array matches the
	 * Callback signature.
	 */
	@SuppressWarnings("unused")
	public TSSHAuthenticationFailedEvent(Callback callback) 
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback, "tsshAuthenticationFailedEventCallback", 
			  new Class[]{
			  TObject.class,
              Integer.TYPE 
		}).method.fpcDeepCopy(method);
	}
		
    public TSSHAuthenticationFailedEvent(Object target, String callbackMethodName, Class[] parameters)
    {
        super(target, callbackMethodName, parameters);
    }

    @SuppressWarnings("unused")
	public TSSHAuthenticationFailedEvent(TMethod method)
    {
        super(method);
    }

    public final void invoke(TObject sender, int auth)
    {
        invokeObjectFunc( new Object[]{ sender, auth } );
    }

}
