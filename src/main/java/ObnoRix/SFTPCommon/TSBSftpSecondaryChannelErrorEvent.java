/*
 * Wraps a handler that receives a sender, a TElCustomSSHTunnel and an int error code; invoke packs
 * them in that order and ignores any result from invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.SSHCommon.TElCustomSSHTunnel;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpSecondaryChannelErrorEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpSecondaryChannelErrorEventCallback(TObject sender, TElCustomSSHTunnel tunnel, int error_code);
	}

	public final void
	invoke(TObject sender, TElCustomSSHTunnel tunnel, int error_code)
	{
		// error_code is boxed with Integer.valueOf so it fits in the Object array, while argTypes
		// lists it as int.class to match the primitive parameter of Callback.
		Object[] args = new Object[] {sender, tunnel, Integer.valueOf(error_code)};
		invokeObjectFunc(args);
	}

	public TSBSftpSecondaryChannelErrorEvent()
	{
		super();
	}

	public TSBSftpSecondaryChannelErrorEvent(Callback fpcDeepCopy)
	{
		Class<?>[] argTypes = {TObject.class, TElCustomSSHTunnel.class, int.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpSecondaryChannelErrorEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpSecondaryChannelErrorEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpSecondaryChannelErrorEvent(TMethod _m)
	{
		super(_m);
	}
}
