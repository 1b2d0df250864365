/*
 * Wraps a handler called with a sender and a short version number. invoke boxes both into an
 * Object array for invokeObjectFunc, and the constructors bind a callback, a named method with
 * argument types, or an existing TMethod.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSftpServerVersionChangeEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
	public interface Callback
	{
		void tElSftpServerVersionChangeEventCallback(TObject sender, short version);
	}
	public final void invoke(TObject sender, short version)
{
	invokeObjectFunc(new Object[] {sender, version});
}


	public TElSftpServerVersionChangeEvent()
	{
	}
	public TElSftpServerVersionChangeEvent(Callback callback)
	{
		// short.class matches the callback's primitive parameter, so the method can be found by
		// name and type.
		new FpcBaseProcVarType(callback, "tElSftpServerVersionChangeEventCallback", new Class[] {TObject.class, short.class}).method.fpcDeepCopy(method);

	}
	public TElSftpServerVersionChangeEvent(Object handler, String methodName, Class []argTypes)
	{
		super(handler, methodName, argTypes);

	}
	public TElSftpServerVersionChangeEvent(TMethod method)
	{
		super(method);

	}


}
