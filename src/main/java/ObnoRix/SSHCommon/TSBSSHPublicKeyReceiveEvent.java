/*
 * Holds a bound handler that takes a sender, a byte array and its size and returns an int. The
 * handler comes from a Callback, from a target with a method name and parameter types, or from a
 * TMethod, and invoke forwards the call through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeyReceiveEvent extends FpcBaseProcVarType 
{

	public interface Callback
	{
		public int /* Integer */ tsbsshPublicKeyReceiveEventCallback(TObject sender, byte[] banner, int bannerSize);
	}

	@SuppressWarnings("unused")
	public TSBSSHPublicKeyReceiveEvent() {}

	public TSBSSHPublicKeyReceiveEvent(Object target, String methodName, Class[] parameters) 
	{
		super(target,methodName, parameters);
	}
	
	/**
	 * The name and the Class array mirror the Callback method, with Integer.TYPE for the primitive
	 * int, so they must change together with the interface.
	 */
	@SuppressWarnings("unused")
	public TSBSSHPublicKeyReceiveEvent(Callback callback) throws ClassNotFoundException
	{
		// copy the method record bound to the callback
		new FpcBaseProcVarType(callback, "tsbsshPublicKeyReceiveEventCallback", new Class[]{TObject.class, byte[].class, Integer.TYPE}).method.fpcDeepCopy(method);
	}	

	@SuppressWarnings("unused")
	public TSBSSHPublicKeyReceiveEvent(TMethod method)
	{
		super(method);
	}
	
	public final int /* Integer */ invoke(TObject sender, byte[] banner, int bannerSize)
	{
		// The handler's boxed result is cast to Integer and unboxed, so the bound method has to
		// return an int.
		return ((Integer)invokeObjectFunc(new Object[]{ sender, banner, bannerSize })).intValue();
	}			
		
}
