/*
 * Wraps a handler that is given a sender and a space-available reply. The Callback constructor
 * names the interface method and its two parameter types for the reflective base. The other
 * constructors pass a target, method name and types, or a TMethod, straight through, and invoke
 * forwards both arguments as an Object array.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpAvailableSpaceEvent extends FpcBaseProcVarType
{

	public interface Callback {
		void tsbSftpAvailableSpaceEventCallback(TObject sender, TElSftpSpaceAvailableReply reply);
	}

	public TSBSftpAvailableSpaceEvent()
	{
		super();
	}


	public TSBSftpAvailableSpaceEvent(TSBSftpAvailableSpaceEvent.Callback pIn)
	{
		super(pIn, "tsbSftpAvailableSpaceEventCallback", new Class[] { TObject.class, TElSftpSpaceAvailableReply.class });
	}


	public TSBSftpAvailableSpaceEvent(final java.lang.Object aTarget, final String aMethodName, final java.lang.Class<?>[] aParamTypes)
	{
		super(aTarget, aMethodName, aParamTypes);
	}


	public TSBSftpAvailableSpaceEvent(final TMethod pIn)
	{
		super(pIn);
	}


	public final void invoke(TObject sender, TElSftpSpaceAvailableReply reply)
	{
		invokeObjectFunc(new Object[] {  sender, reply  });
	}
}
