/*
 * Holds a bound handler that takes a sender and a byte array. It is bound from a Callback, a
 * target with a method name and parameter types, or a TMethod, and invoke forwards both arguments
 * through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHDataEvent extends FpcBaseProcVarType 
{

	public interface Callback
	{
		public void tsshDataEventCallback(TObject Sender, byte[] Data);
	}
	
	/* *
	 * Default C-tor
	 */
	@SuppressWarnings("unused")
	public TSSHDataEvent() {}
	
	/* *
	 * C-tor receiving callback as a parameter
	 */
	@SuppressWarnings("unused")
	public TSSHDataEvent(Callback callback) throws ClassNotFoundException
	{
		// Binds a temporary proc var to the callback's method, named here with its two parameter
		// types, and deep-copies that method record into this event's own method field.
		new FpcBaseProcVarType(callback, 
		      "tsshDataEventCallback", 
		      new Class[]{TObject.class, byte[].class}).method.fpcDeepCopy(method);
	}
	
	/* *
	 * C-tor from class/method name
	 */
	public TSSHDataEvent(Object obj, String s, Class aclass[])
	{
	    super(obj, s, aclass);
	}

	/* *
	 * C-tor from method record
	 */
	@SuppressWarnings("unused")
	public TSSHDataEvent(TMethod tmethod)
	{
	    super(tmethod);
	}

	/* *
	 * Handle callback
	 */
    public final void invoke(TObject Sender, byte[] Data)
    {
        invokeObjectFunc(new Object[]{ Sender, Data });
    }
 
	
}
