/*
 * Wraps a handler that receives a public key attribute name and its must-understand flag; invoke
 * forwards sender, name and flag to it through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Callback receiving a public key attribute name.</p>
*/
public final class TSBSSHPublicKeyAttributeEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		/**
		 * <p> Handlers signature.</p>
		*/
		void tsbsshPublicKeyAttributeEventCallback(TObject sender, String Name, boolean MustUnderstand);
	}
	
	public TSBSSHPublicKeyAttributeEvent(Callback callback)
	{
		// Binds the handler on a temporary base object, then copies its method record into this
		// instance's method field.
		new FpcBaseProcVarType(callback, "tsbsshPublicKeyAttributeEventCallback", new Class[] {TObject.class, String.class, boolean.class}).method.fpcDeepCopy(method);
	}
	
	public TSBSSHPublicKeyAttributeEvent(){}	public TSBSSHPublicKeyAttributeEvent(Object __object, String __methodName, Class[] __param_types) { super(__object, __methodName, __param_types); }	public TSBSSHPublicKeyAttributeEvent(TMethod tm) { super(tm); }	public final void invoke(TObject sender, String Name, boolean MustUnderstand)	{		invokeObjectFunc(new Object[]{sender, Name, MustUnderstand});	}
}
