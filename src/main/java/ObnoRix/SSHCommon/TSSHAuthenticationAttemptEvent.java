/*
 * Holds a bound handler that takes a sender, an int and a context TObject, bound from a Callback,
 * a target with a method name and parameter types, or a TMethod. invoke forwards the three
 * arguments through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHAuthenticationAttemptEvent extends FpcBaseProcVarType
{

	public interface Callback
	{
		public void tsshAuthenticationAttemptEventCallback(TObject Sender, int Succeded, TObject Context);
	}
	
	@SuppressWarnings("unused")
	public TSSHAuthenticationAttemptEvent() {}
	
	/**
	 * The Class array order is TObject, Integer.TYPE, TObject, matching the Callback method, so
	 * change both together.
	 */
	@SuppressWarnings("unused")
	public TSSHAuthenticationAttemptEvent(Callback callback) 
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback, "tsshAuthenticationAttemptEventCallback", 
			  new Class[]{
			  TObject.class,
              Integer.TYPE,
              TObject.class 
		}).method.fpcDeepCopy(method);
	}
	
    public TSSHAuthenticationAttemptEvent(Object obj, String s, Class args[])
    {
        super(obj, s, args);
    }

    @SuppressWarnings("unused")
	public TSSHAuthenticationAttemptEvent(TMethod method)
    {
        super(method);
    }

    /**
     * result is autoboxed into the argument array, and nothing is returned to the caller.
     */
    public final void invoke(TObject sender, int result, TObject context)
    {
        invokeObjectFunc( new Object[]{ sender, result, context } );
    }

   }
