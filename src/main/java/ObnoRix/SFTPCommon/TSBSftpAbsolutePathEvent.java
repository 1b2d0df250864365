/*
 * Wraps a handler that receives a sender and a path string, dispatched through the reflective base
 * type. The Callback constructor binds the handler by its method name and the (TObject, String)
 * parameter types, and invoke packs both arguments into an Object array for the call.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpAbsolutePathEvent extends FpcBaseProcVarType
{

	public interface Callback {
		void tsbSftpAbsolutePathEventCallback(TObject sender, String aPath);
	}

	public TSBSftpAbsolutePathEvent()
	{
		super();
	}


	public TSBSftpAbsolutePathEvent(TSBSftpAbsolutePathEvent.Callback pIn)
	{
		super(pIn, "tsbSftpAbsolutePathEventCallback", new Class[] { TObject.class, String.class });
	}


	public TSBSftpAbsolutePathEvent(final java.lang.Object aTarget, final String aMethodName, final java.lang.Class<?>[] aParamTypes)
	{
		super(aTarget, aMethodName, aParamTypes);
	}


	public TSBSftpAbsolutePathEvent(final TMethod pIn)
	{
		super(pIn);
	}


	public final void invoke(TObject sender, String aPath)
	{
		invokeObjectFunc(new Object[] {  sender, aPath  });
	}
}
