/*
 * Wraps a handler that receives a sender, a byte-array handle, a long offset and an int maximum
 * length, and returns an int that invoke hands back.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpReadRequestEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		int
		tsbSftpReadRequestEventCallback(TObject sender, byte[] handle, long offset, int maxLength);
	}

	public final int
	invoke(TObject sender, byte[] handle, long offset, int maxLength)
	{
		// The offset is autoboxed to Long and maxLength is boxed to Integer, so their positions
		// here must line up with the long.class and int.class entries in argTypes.
		Object[] args = new Object[] {sender, handle, offset, Integer.valueOf(maxLength)};
		int result = ((Integer)invokeObjectFunc(args)).intValue();
		return result;
	}

	public TSBSftpReadRequestEvent()
	{
		super();
	}

	public TSBSftpReadRequestEvent(Callback fpcDeepCopy)
		throws ClassNotFoundException
	{
		Class<?>[] argTypes = {TObject.class, Class.forName("[B"), long.class, int.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpReadRequestEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpReadRequestEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpReadRequestEvent(TMethod _m)
	{
		super(_m);
	}
}
