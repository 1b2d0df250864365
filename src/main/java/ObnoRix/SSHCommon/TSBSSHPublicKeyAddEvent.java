/*
 * Wraps a handler called to add a public key with its attributes, a must-understand flag and Index
 * and Data objects; invoke forwards all six arguments, boxing the boolean, through
 * invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Describes a callback used to add a public key with its attributes.</p>
*/
public final class TSBSSHPublicKeyAddEvent extends FpcBaseProcVarType
{
	/**
	 * Changing this name or parameter list requires the same change to the constructor's string
	 * and Class array, which bind the handler.
	 */
	public interface Callback
	{
		/**
		 * <p> Handler for public key add operation.</p>
		*/
		void tsbsshPublicKeyAddEventCallback(TObject sender, TElSSHKey KeyObj, TElSSHPublicKeyAttributes Attrs, boolean MustUnderstand, TSBInteger Index, TSBString Data);
	}
	
	public TSBSSHPublicKeyAddEvent(Callback callback)
	{
		// Binds on a temporary object, then copies its method into this one.
		new FpcBaseProcVarType(callback, "tsbsshPublicKeyAddEventCallback", new Class[] {TObject.class, TElSSHKey.class, TElSSHPublicKeyAttributes.class, boolean.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
	}
	
	public TSBSSHPublicKeyAddEvent(){}	public TSBSSHPublicKeyAddEvent(Object __object, String __methodName, Class[] __param_types) { super(__object, __methodName, __param_types); }	public TSBSSHPublicKeyAddEvent(TMethod tm) { super(tm); }	public final void invoke(TObject sender, TElSSHKey KeyObj, TElSSHPublicKeyAttributes Attrs, boolean MustUnderstand, TSBInteger Index, TSBString Data)	{		invokeObjectFunc(new Object[]{sender, KeyObj, Attrs, MustUnderstand, Index, Data});	}
}
