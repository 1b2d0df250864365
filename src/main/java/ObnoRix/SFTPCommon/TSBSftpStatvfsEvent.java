/*
 * Wraps a handler that receives a sender and a TElSftpStatVFSReply; invoke forwards both to
 * invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpStatvfsEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpStatvfsEventCallback(TObject sender, TElSftpStatVFSReply reply);
	}

	public final void
	invoke(TObject sender, TElSftpStatVFSReply reply)
	{
		Object[] args = new Object[] {sender, reply};
		invokeObjectFunc(args);
	}

	public TSBSftpStatvfsEvent()
	{
		super();
	}

	public TSBSftpStatvfsEvent(Callback fpcDeepCopy)
	{
		// These types, in this order, must match both the Callback parameters and the args array
		// built in invoke, and the name string must equal the Callback method name.
		Class<?>[] argTypes = {TObject.class, TElSftpStatVFSReply.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpStatvfsEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpStatvfsEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpStatvfsEvent(TMethod _m)
	{
		super(_m);
	}
}
