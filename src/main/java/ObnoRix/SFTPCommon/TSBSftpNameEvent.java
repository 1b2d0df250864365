/*
 * Wraps a handler that takes a sender and a TElSftpFileInfo, and forwards both through
 * invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpNameEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpNameEventCallback(TObject sender, TElSftpFileInfo file_info);
	}

	public final void
	invoke(TObject sender, TElSftpFileInfo file_info)
	{
		Object[] args = new Object[] {sender, file_info};
		invokeObjectFunc(args);
	}

	public TSBSftpNameEvent()
	{
		super();
	}

	/**
	 * Builds a temporary FpcBaseProcVarType around the Callback, naming its method and parameter
	 * types, then calls fpcDeepCopy on that wrapper's method with this instance's method; the
	 * temporary is not kept.
	 */
	public TSBSftpNameEvent(Callback fpcDeepCopy)
	{
		Class<?>[] argTypes = {TObject.class, TElSftpFileInfo.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpNameEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpNameEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpNameEvent(TMethod _m)
	{
		super(_m);
	}
}
