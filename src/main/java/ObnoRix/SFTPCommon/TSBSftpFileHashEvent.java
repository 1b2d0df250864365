/*
 * Wraps a handler that takes a sender, a TElSftpCheckFileReply and a TSBBoolean, and calls it
 * through invoke with those three values packed into one array.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpFileHashEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpFileHashEventCallback(TObject sender, TElSftpCheckFileReply reply, TSBBoolean handled);
	}

	public final void
	invoke(TObject sender, TElSftpCheckFileReply reply, TSBBoolean handled)
	{
		Object[] args = new Object[] {sender, reply, handled};
		invokeObjectFunc(args);
	}

	public TSBSftpFileHashEvent()
	{
		super();
	}

	public TSBSftpFileHashEvent(Callback fpcDeepCopy)
	{
		// The method name and these types mirror the Callback signature in order, so keep them in
		// step with it whenever that signature changes.
		Class<?>[] argTypes = {TObject.class, TElSftpCheckFileReply.class, TSBBoolean.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpFileHashEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpFileHashEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpFileHashEvent(TMethod _m)
	{
		super(_m);
	}
}
