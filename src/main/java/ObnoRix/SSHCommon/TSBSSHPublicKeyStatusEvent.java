/*
 * Holds a bound handler that takes a sender, an int code and two strings, format and info. It is
 * bound from a Callback, a target with a method name and parameter types, or a TMethod, and invoke
 * forwards the four values unchanged through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeyStatusEvent extends FpcBaseProcVarType 
{
	public interface Callback
	{
		public void
			tsbsshPublicKeyStatusEventCallback(TObject Sender, int Code,
			String Format, String Info);
	}

	@SuppressWarnings("unused")
	public TSBSSHPublicKeyStatusEvent() {}

	/**
	 * The Class array follows the order of the Callback method and uses Integer.TYPE for the
	 * primitive code, so the two must stay in step.
	 */
	@SuppressWarnings("unused")
	public TSBSSHPublicKeyStatusEvent(Callback callback)
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback,
	          "tsbsshPublicKeyStatusEventCallback",
	          new Class[]{
		        TObject.class,
		        Integer.TYPE,
		        String.class,
		        String.class
	        }).method.fpcDeepCopy(method);
	}

	public TSBSSHPublicKeyStatusEvent(Object obj, String s, Class aclass[])
	{
		super(obj, s, aclass);
	}
	
	public TSBSSHPublicKeyStatusEvent(TMethod method)
	{
		super(method);
	}
	
	@SuppressWarnings("unused")
	public final void invoke(TObject sender, int code,
                             String format, String info)
	{
		invokeObjectFunc(new Object[]{ sender, code, format, info });
	}		
}
