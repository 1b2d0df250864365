/*
 * Holds a bound handler that takes a sender and a TSBBoolean, set from a Callback, a target with a
 * method name and parameter types, or a TMethod. invoke hands both arguments to invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHEOFEvent extends FpcBaseProcVarType 
{
	public interface Callback
	{
        public void tssheofEventCallback(TObject Sender, TSBBoolean CloseConnection);
	}
	
	@SuppressWarnings("unused")
	public TSSHEOFEvent() {}
	
	/**
	 * TSBBoolean.class, not a primitive type, is listed because the Callback parameter is a
	 * TSBBoolean object.
	 */
	@SuppressWarnings("unused")
	public TSSHEOFEvent(Callback callback) 
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback, 
		      "tssheofEventCallback", 
		      new Class[]{
                TObject.class, 
                TSBBoolean.class 
            }).method.fpcDeepCopy(method);
	}
		
	public TSSHEOFEvent(Object obj, String s, Class aclass[])
	{
	    super(obj, s, aclass);
	}

	@SuppressWarnings("unused")
	public TSSHEOFEvent(TMethod tmethod)
	{
	    super(tmethod);
	}

    public final void invoke(TObject Sender, TSBBoolean closeconn)
    {
		invokeObjectFunc(new Object[]{ Sender, closeconn });
    }
 
	
}
