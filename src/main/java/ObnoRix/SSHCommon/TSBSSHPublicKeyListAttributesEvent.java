/*
 * Wraps a handler receiving attribute names as a TElStringList together with a TElBits value and
 * Index and Data objects; invoke forwards all five arguments unchanged through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TElBits;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Callback receiving a list of public key attributes.</p>
*/
public final class TSBSSHPublicKeyListAttributesEvent extends FpcBaseProcVarType
{
	/**
	 * Parameter order here must match both the Class list in the constructor and the argument
	 * array built by invoke.
	 */
	public interface Callback
	{
		/**
		 * <p> Handlers signature.</p>
		*/
		void tsbsshPublicKeyListAttributesEventCallback(TObject sender, TElStringList AttrNames, TElBits Ops, TSBInteger Index, TSBString Data);
	}
	
	public TSBSSHPublicKeyListAttributesEvent(Callback callback)
	{
		// Resolves the handler on a throwaway base object and copies the bound method into this
		// instance.
		new FpcBaseProcVarType(callback, "tsbsshPublicKeyListAttributesEventCallback", new Class[] {TObject.class, TElStringList.class, TElBits.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
	}
	
	public TSBSSHPublicKeyListAttributesEvent(){}	public TSBSSHPublicKeyListAttributesEvent(Object __object, String __methodName, Class[] __param_types) { super(__object, __methodName, __param_types); }	public TSBSSHPublicKeyListAttributesEvent(TMethod tm) { super(tm); }	public final void invoke(TObject sender, TElStringList AttrNames, TElBits Ops, TSBInteger Index, TSBString Data)	{		invokeObjectFunc(new Object[]{sender, AttrNames, Ops, Index, Data});	}
}
