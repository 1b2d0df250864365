/*
 * Wraps a handler that receives a sender and a TElCustomSSHTunnel, called through invoke with no
 * return value.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.SSHCommon.TElCustomSSHTunnel;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpSecondaryChannelEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpSecondaryChannelEventCallback(TObject sender, TElCustomSSHTunnel tunnel);
	}

	public final void
	invoke(TObject sender, TElCustomSSHTunnel tunnel)
	{
		Object[] args = new Object[] {sender, tunnel};
		invokeObjectFunc(args);
	}

	public TSBSftpSecondaryChannelEvent()
	{
		super();
	}

	/**
	 * There is no explicit super call, so the no-argument FpcBaseProcVarType constructor runs
	 * first; the binding then comes from fpcDeepCopy on a temporary wrapper built around the
	 * Callback.
	 */
	public TSBSftpSecondaryChannelEvent(Callback fpcDeepCopy)
	{
		Class<?>[] argTypes = {TObject.class, TElCustomSSHTunnel.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpSecondaryChannelEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpSecondaryChannelEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpSecondaryChannelEvent(TMethod _m)
	{
		super(_m);
	}
}
