/*
 * Wraps a handler that receives a sender, a TElCustomSSHTunnel and a TSBBoolean, all handed as
 * object references through invoke to invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBBoolean;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpTunnelOpenFailedEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpTunnelOpenFailedEventCallback(TObject sender, TElCustomSSHTunnel tunnel, TSBBoolean handled);
	}

	public final void
	invoke(TObject sender, TElCustomSSHTunnel tunnel, TSBBoolean handled)
	{
		Object[] args = new Object[] {sender, tunnel, handled};
		invokeObjectFunc(args);
	}

	public TSBSftpTunnelOpenFailedEvent()
	{
		super();
	}

	public TSBSftpTunnelOpenFailedEvent(Callback fpcDeepCopy)
	{
		// The order is TObject, tunnel, then TSBBoolean, the same as in invoke's array, and
		// changing one list without the other breaks the match with the Callback signature.
		Class<?>[] argTypes = {TObject.class, TElCustomSSHTunnel.class, TSBBoolean.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpTunnelOpenFailedEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpTunnelOpenFailedEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpTunnelOpenFailedEvent(TMethod _m)
	{
		super(_m);
	}
}
