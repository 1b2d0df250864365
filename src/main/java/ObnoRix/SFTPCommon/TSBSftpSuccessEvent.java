/*
 * Wraps a handler that takes a sender and a message string, called through invoke without a
 * result.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpSuccessEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpSuccessEventCallback(TObject sender, String message);
	}

	public final void
	invoke(TObject sender, String message)
	{
		Object[] args = new Object[] {sender, message};
		invokeObjectFunc(args);
	}

	public TSBSftpSuccessEvent()
	{
		super();
	}

	public TSBSftpSuccessEvent(Callback fpcDeepCopy)
	{
		// Two entries, TObject then String, match the two values that invoke places in its array
		// and the parameters of the Callback method.
		Class<?>[] argTypes = {TObject.class, String.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpSuccessEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpSuccessEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpSuccessEvent(TMethod _m)
	{
		super(_m);
	}
}
