/*
 * Wraps a handler asked whether an attribute name is supported; invoke forwards sender, name and
 * the TSBBoolean through invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Callback asking whether a public key attribute is supported.</p>
*/
public final class TSBSSHPublicKeyAttrubuteSupportedEvent extends FpcBaseProcVarType
{
	/**
	 * Because this returns void, the caller can read a result only through the TSBBoolean it
	 * passes in; name and parameter types must match the constructor's string and Class array.
	 */
	public interface Callback
	{
		/**
		 * <p> Handlers signature.</p>
		*/
		void tsbsshPublicKeyAttrubuteSupportedEventCallback(TObject sender, String AttrName, TSBBoolean AttrSupported);
	}
	
	public TSBSSHPublicKeyAttrubuteSupportedEvent(Callback callback)
	{
		// Binds on a temporary base object and copies its method record into this instance.
		new FpcBaseProcVarType(callback, "tsbsshPublicKeyAttrubuteSupportedEventCallback", new Class[] {TObject.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
	
	public TSBSSHPublicKeyAttrubuteSupportedEvent(){}	public TSBSSHPublicKeyAttrubuteSupportedEvent(Object __object, String __methodName, Class[] __param_types) { super(__object, __methodName, __param_types); }	public TSBSSHPublicKeyAttrubuteSupportedEvent(TMethod tm) { super(tm); }	public final void invoke(TObject sender, String AttrName, TSBBoolean AttrSupported)	{		invokeObjectFunc(new Object[]{sender, AttrName, AttrSupported});	}
}
