/*
 * Wraps a handler that receives one SSH key and its attribute set; invoke passes sender, key and
 * attributes to it in that order via invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Callback receiving a public key and its attributes.</p>
*/
public final class TSBSSHPublicKeyPublicKeyEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		/**
		 * <p> Handlers signature.</p>
		*/
		void tsbsshPublicKeyPublicKeyEventCallback(TObject sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attrs);
	}
	
	public TSBSSHPublicKeyPublicKeyEvent(Callback callback)
	{
		// The handler is bound by name with TObject, TElSSHKey and TElSSHPublicKeyAttributes
		// parameter types, and the resulting method is copied into this object.
		new FpcBaseProcVarType(callback, "tsbsshPublicKeyPublicKeyEventCallback", new Class[] {TObject.class, TElSSHKey.class, TElSSHPublicKeyAttributes.class}).method.fpcDeepCopy(method);
	}
	
	public TSBSSHPublicKeyPublicKeyEvent(){}	public TSBSSHPublicKeyPublicKeyEvent(Object __object, String __methodName, Class[] __param_types) { super(__object, __methodName, __param_types); }	public TSBSSHPublicKeyPublicKeyEvent(TMethod tm) { super(tm); }	public final void invoke(TObject sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attrs)	{		invokeObjectFunc(new Object[]{sender, Key, Attrs});	}
}
