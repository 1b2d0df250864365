/*
 * Wraps a handler that receives a sender and a byte-array handle, and dispatches it through
 * invokeObjectFunc from invoke.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpFileOpenEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpFileOpenEventCallback(TObject sender, byte[] handle);
	}

	public final void
	invoke(TObject sender, byte[] handle)
	{
		Object[] args = new Object[] {sender, handle};
		invokeObjectFunc(args);
	}

	public TSBSftpFileOpenEvent()
	{
		super();
	}

	public TSBSftpFileOpenEvent(Callback fpcDeepCopy)
		throws ClassNotFoundException
	{
		// "[B" is the JVM name of byte[], which matches the handle parameter, and Class.forName
		// brings the checked exception that this constructor declares.
		Class<?>[] argTypes = {TObject.class, Class.forName("[B")};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpFileOpenEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpFileOpenEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpFileOpenEvent(TMethod _m)
	{
		super(_m);
	}
}
