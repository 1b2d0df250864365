/*
 * Wraps a handler that is given a sender, an array of names and a TSBBoolean; invoke packs them in
 * that order into one array for invokeObjectFunc and ignores any result.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpFileNameChangeNeededEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		void
		tsbSftpFileNameChangeNeededEventCallback(TObject sender, String[] names, TSBBoolean handled);
	}

	public final void
	invoke(TObject sender, String[] names, TSBBoolean handled)
	{
		Object[] args = new Object[] {sender, names, handled};
		invokeObjectFunc(args);
	}

	public TSBSftpFileNameChangeNeededEvent()
	{
		super();
	}

	public TSBSftpFileNameChangeNeededEvent(Callback fpcDeepCopy)
		throws ClassNotFoundException
	{
		// Class.forName with the JVM descriptor for String[] yields the array class that matches
		// the names parameter, and its checked ClassNotFoundException is why this constructor
		// declares throws.
		Class<?>[] argTypes = {TObject.class, Class.forName("[Ljava.lang.String;"), TSBBoolean.class};
		FpcBaseProcVarType c = new FpcBaseProcVarType(fpcDeepCopy, "tsbSftpFileNameChangeNeededEventCallback", argTypes);
		c.method.fpcDeepCopy(method);
	}

	public TSBSftpFileNameChangeNeededEvent(Object object, String methodName, Class<?>[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBSftpFileNameChangeNeededEvent(TMethod _m)
	{
		super(_m);
	}
}
