/*
 * Wraps a handler that receives a sender and a TElSftpFileAttributes, so code holding this event
 * can call it through the FpcBaseProcVarType dispatch in invoke.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpFileAttributesEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpFileAttributesEventCallback(TObject sender, TElSftpFileAttributes attrs);
	}

	public final void
	invoke(TObject sender, TElSftpFileAttributes attrs)
	{
		// The values go in the same order as the argTypes list that the Callback constructor
		// registers, and any result from invokeObjectFunc is dropped.
		Object[] args = new Object[] {sender, attrs};
		invokeObjectFunc(args);
	}

	public TSBSftpFileAttributesEvent()
	{
		super();
	}

	public TSBSftpFileAttributesEvent(Callback fpcDeepCopy)
	{
		Class<?>[] argTypes = {TObject.class, TElSftpFileAttributes.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpFileAttributesEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpFileAttributesEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpFileAttributesEvent(TMethod _m)
	{
		super(_m);
	}
}
