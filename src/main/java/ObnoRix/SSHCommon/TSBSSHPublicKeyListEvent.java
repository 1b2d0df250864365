package ObnoRix.SSHCommon;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Support callback for lists of public keys.</p>
*/
public final class TSBSSHPublicKeyListEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		/**
		 * <p> Callback signature.</p>
		 * @param sender Originator of the callback.
		 * @param Keys A list containing keys.
		 * @param Attrs A list containing key attributes (TElSSHPublicKeyAttributes objects).
		 * @param Index An operation-specific value (can be set by the handler).
		 * @param Data An operation-specific value (can be set by the handler).
		*/
		void tsbsshPublicKeyListEventCallback(TObject sender, ArrayList Keys, ArrayList Attrs, TSBInteger Index, TSBString Data);
	}
	
	public TSBSSHPublicKeyListEvent(Callback callback)
	{
		// Both list parameters are declared as ArrayList.class, so the Keys and Attrs positions
		// are told apart only by order; the bound method is copied into this one.
		new FpcBaseProcVarType(callback, "tsbsshPublicKeyListEventCallback", new Class[] {TObject.class, ArrayList.class, ArrayList.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
	}
	
	/**
	 * Keys and Attrs are passed in that order and must not be swapped. Index and Data are holders
	 * the handler may set.
	 */
	public TSBSSHPublicKeyListEvent(){}	public TSBSSHPublicKeyListEvent(Object __object, String __methodName, Class[] __param_types) { super(__object, __methodName, __param_types); }	public TSBSSHPublicKeyListEvent(TMethod tm) { super(tm); }	public final void invoke(TObject sender, ArrayList Keys, ArrayList Attrs, TSBInteger Index, TSBString Data)	{		invokeObjectFunc(new Object[]{sender, Keys, Attrs, Index, Data});	}
}
