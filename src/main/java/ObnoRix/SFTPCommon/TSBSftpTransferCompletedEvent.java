/*
 * Wraps a handler that is given a sender and an int result code, called through invoke with no
 * return value.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpTransferCompletedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpTransferCompletedEventCallback(TObject sender, int result_code);
	}

	public final void
	invoke(TObject sender, int result_code)
	{
		// result_code is boxed with Integer.valueOf so it fits in the Object array, while argTypes
		// still declares it as int.class to match the Callback parameter.
		Object[] args = new Object[] {sender, Integer.valueOf(result_code)};
		invokeObjectFunc(args);
	}

	public TSBSftpTransferCompletedEvent()
	{
		super();
	}

	public TSBSftpTransferCompletedEvent(Callback fpcDeepCopy)
	{
		Class<?>[] argTypes = {TObject.class, int.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpTransferCompletedEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpTransferCompletedEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpTransferCompletedEvent(TMethod _m)
	{
		super(_m);
	}
}
