/*
 * Wraps a handler that receives a sender, an integer error code and the error text. The Callback
 * constructor binds the handler by method name with the (TObject, int, String) signature, and
 * invoke boxes the code into the Object array passed to the reflective base.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpErrorEvent extends FpcBaseProcVarType
{

	public interface Callback {
		void tsbSftpErrorEventCallback(TObject sender, int errorCode, String errorText);
	}

	public TSBSftpErrorEvent()
	{
		super();
	}


	public TSBSftpErrorEvent(TSBSftpErrorEvent.Callback pIn)
	{
		super(pIn, "tsbSftpErrorEventCallback", new Class[] { TObject.class, int.class, String.class });
	}


	public TSBSftpErrorEvent(final java.lang.Object aTarget, final String aMethodName, final java.lang.Class<?>[] aParamTypes)
	{
		super(aTarget, aMethodName, aParamTypes);
	}


	public TSBSftpErrorEvent(final TMethod pIn)
	{
		super(pIn);
	}


	public final void invoke(TObject sender, int errorCode, String errorText)
	{
		invokeObjectFunc(new Object[] {  sender, errorCode, errorText  });
	}
}
