/*
 * Wraps a handler that is given a sender and a path string and returns an int, which invoke
 * unboxes and returns.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpRemovalRequestEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		int
		tsbSftpRemovalRequestEventCallback(TObject sender, String path);
	}

	public final int
	invoke(TObject sender, String path)
	{
		Object[] args = new Object[] {sender, path};
		// The returned object must be an Integer: a null fails with NullPointerException at
		// intValue, and any other type fails with ClassCastException at the cast.
		int result = ((Integer)invokeObjectFunc(args)).intValue();
		return result;
	}

	public TSBSftpRemovalRequestEvent()
	{
		super();
	}

	public TSBSftpRemovalRequestEvent(Callback fpcDeepCopy)
	{
		Class<?>[] argTypes = {TObject.class, String.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpRemovalRequestEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpRemovalRequestEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpRemovalRequestEvent(TMethod _m)
	{
		super(_m);
	}
}
