/*
 * Wraps a handler taking a sender and a byte array, dispatched through the reflective base type.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpDataEvent extends FpcBaseProcVarType
{

	public interface Callback {
		void tsbSftpDataEventCallback(TObject sender, byte[] data);
	}

	public TSBSftpDataEvent()
	{
		super();
	}


	/**
	 * Class.forName("[B") resolves to byte[].class, which is why this constructor declares
	 * ClassNotFoundException.
	 */
	public TSBSftpDataEvent(TSBSftpDataEvent.Callback pIn) throws ClassNotFoundException
	{
		super(pIn, "tsbSftpDataEventCallback", new Class[] { TObject.class, Class.forName("[B") });
	}


	public TSBSftpDataEvent(final java.lang.Object aTarget, final String aMethodName, final java.lang.Class<?>[] aParamTypes)
	{
		super(aTarget, aMethodName, aParamTypes);
	}


	public TSBSftpDataEvent(final TMethod pIn)
	{
		super(pIn);
	}


	public final void invoke(TObject sender, byte[] data)
	{
		invokeObjectFunc(new Object[] {  sender, data  });
	}
}
