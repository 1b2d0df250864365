/*
 * Wraps a handler for public key error reports; invoke boxes the int error code and forwards it
 * with sender and data text through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Callback used to notify about error conditions.</p>
*/
public final class TSBSSHPublicKeyErrorEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		/**
		 * <p> Handlers signature.</p>
		*/
		void tsbsshPublicKeyErrorEventCallback(TObject sender, int ErrorCode, String Data);
	}
	
	public TSBSSHPublicKeyErrorEvent(Callback callback)
	{
		// Binds by method name and the types TObject, int and String; the int entry must stay
		// primitive to match the callback signature.
		new FpcBaseProcVarType(callback, "tsbsshPublicKeyErrorEventCallback", new Class[] {TObject.class, int.class, String.class}).method.fpcDeepCopy(method);
	}
	
	public TSBSSHPublicKeyErrorEvent(){}	public TSBSSHPublicKeyErrorEvent(Object __object, String __methodName, Class[] __param_types) { super(__object, __methodName, __param_types); }	public TSBSSHPublicKeyErrorEvent(TMethod tm) { super(tm); }	public final void invoke(TObject sender, int ErrorCode, String Data)	{		invokeObjectFunc(new Object[]{sender, ErrorCode, Data});	}
}
