/*
 * Wraps a handler that takes only the sender; invoke puts it in a one-element array for
 * invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> Callback used to notify about an invalid reply.</p>
*/
public final class TSBSSHPublicKeyInvalidReplyEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		/**
		 * <p> Handlers signature.</p>
		*/
		void tsbsshPublicKeyInvalidReplyEventCallback(TObject sender);
	}
	
	public TSBSSHPublicKeyInvalidReplyEvent(Callback callback)
	{
		// A temporary base object resolves the handler by name with a single TObject parameter,
		// and its method record is then copied into this object's method field.
		new FpcBaseProcVarType(callback, "tsbsshPublicKeyInvalidReplyEventCallback", new Class[] {TObject.class}).method.fpcDeepCopy(method);
	}
	
	public TSBSSHPublicKeyInvalidReplyEvent(){}	public TSBSSHPublicKeyInvalidReplyEvent(Object __object, String __methodName, Class[] __param_types) { super(__object, __methodName, __param_types); }	public TSBSSHPublicKeyInvalidReplyEvent(TMethod tm) { super(tm); }	public final void invoke(TObject sender)	{		invokeObjectFunc(new Object[]{sender});	}
}
