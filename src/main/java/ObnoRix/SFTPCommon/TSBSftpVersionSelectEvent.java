/*
 * Wraps a handler that takes a sender and two short version values and returns a short, which
 * invoke unboxes and returns.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpVersionSelectEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		short
		tsbSftpVersionSelectEventCallback(TObject sender, short version, short new_version);
	}

	public final short
	invoke(TObject sender, short version, short new_version)
	{
		// Both shorts are boxed as Short, and the result must come back as a Short; an Integer,
		// for example, would throw ClassCastException at the cast.
		Object[] args = new Object[] {sender, Short.valueOf(version), Short.valueOf(new_version)};
		short result = ((Short)invokeObjectFunc(args)).shortValue();
		return result;
	}

	public TSBSftpVersionSelectEvent()
	{
		super();
	}

	public TSBSftpVersionSelectEvent(Callback fpcDeepCopy)
	{
		Class<?>[] argTypes = {TObject.class, short.class, short.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpVersionSelectEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpVersionSelectEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpVersionSelectEvent(TMethod _m)
	{
		super(_m);
	}
}
