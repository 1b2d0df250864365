/*
 * Holds a bound handler that takes a sender, a byte array and two ints, size and errno. It is
 * bound from a Callback, a target with a method name and parameter types, or a TMethod, and invoke
 * forwards all four values through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeySendEvent extends FpcBaseProcVarType 
{
	public interface Callback
	{
		public void tsbsshPublicKeySendEventCallback(TObject sender, byte[] data, int size, int errno);
	}

	@SuppressWarnings("unused")
	public TSBSSHPublicKeySendEvent() 
	{
	}

	public TSBSSHPublicKeySendEvent(Object target, String methodName, Class[] parameters) 
	{
		super(target,methodName, parameters);
	}
	
	/**
	 * Both ints appear as Integer.TYPE, in the same order as in Callback, so the primitive-int
	 * signature is matched.
	 */
	@SuppressWarnings("unused")
	public TSBSSHPublicKeySendEvent(Callback callback) throws ClassNotFoundException
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback, "tsbsshPublicKeySendEventCallback", new Class[]{TObject.class, byte[].class, Integer.TYPE, Integer.TYPE}).method.fpcDeepCopy(method);
	}	

	@SuppressWarnings("unused")
	public TSBSSHPublicKeySendEvent(TMethod method)
	{
		super(method);
	}
	
	public final void invoke(TObject sender, byte[] data, int size, int errno)
	{
		invokeObjectFunc(new Object[]{ sender, data, size, errno });
	}			
		
}
