/*
 * Wraps a handler for SFTP file operation notifications, bound through the FpcBaseProcVarType base
 * from a callback, a named method with its argument types, or an existing TMethod. invoke packs
 * the sender, operation type, both file names and the parameters object into an Object array and
 * hands it to invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TElFileOperationEventParams;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSftpFileOperationEvent extends org.freepascal.rtl.FpcBaseProcVarType
{
	public interface Callback
	{
		void tElSftpFileOperationEventCallback(TObject sender, TSBSftpFileOperation type, final String filename, final String newFilename, TElFileOperationEventParams parameters);
	}
	public final void invoke(TObject sender, TSBSftpFileOperation type, final String filename, final String newFilename, TElFileOperationEventParams parameters)
{
	invokeObjectFunc(new Object[] {sender, type, filename, newFilename, parameters});
}

	public TElSftpFileOperationEvent()
	{
	}
	public TElSftpFileOperationEvent(Callback callback)
	{
		// Builds a temporary wrapper bound to the callback's method by name and argument types,
		// then copies that wrapper's method into this instance's own method field; the Class array
		// must list the types in the callback's parameter order.
		new FpcBaseProcVarType(callback, "tElSftpFileOperationEventCallback", new Class[] {TObject.class, TSBSftpFileOperation.class, String.class, String.class, TElFileOperationEventParams.class}).method.fpcDeepCopy(method);

	}
	public TElSftpFileOperationEvent(Object handler, String methodName, Class []argTypes)
	{
		super(handler, methodName, argTypes);

	}
	public TElSftpFileOperationEvent(TMethod method)
	{
		super(method);

	}


}
