/*
 * Wraps a handler called with a sender, transferred and total byte counts, the transfer direction,
 * a finished flag, and two TSBInteger values for block size and parallel requests. The Callback
 * constructor registers those seven parameter types in order for the reflective base, so the
 * interface signature and that Class array must change together.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSftpBlockTransferPreparedEvent extends FpcBaseProcVarType
{

	public interface Callback {
		void tsbSftpBlockTransferPreparedEventCallback(TObject sender, long aTransferredBytes, long aTotalBytes, TSBSftpTransferDirection direction, boolean finished, TSBInteger blockSize, TSBInteger parallelRequests);
	}

	public TSBSftpBlockTransferPreparedEvent()
	{
		super();
	}


	public TSBSftpBlockTransferPreparedEvent(TSBSftpBlockTransferPreparedEvent.Callback pIn)
	{
		super(pIn, "tsbSftpBlockTransferPreparedEventCallback", new Class[] { TObject.class,  long.class,  long.class, TSBSftpTransferDirection.class,  boolean.class, TSBInteger.class, TSBInteger.class });
	}


	public TSBSftpBlockTransferPreparedEvent(final java.lang.Object aTarget, final String aMethodName, final java.lang.Class<?>[] aParamTypes)
	{
		super(aTarget, aMethodName, aParamTypes);
	}


	public TSBSftpBlockTransferPreparedEvent(final TMethod pIn)
	{
		super(pIn);
	}


	/**
	 * The two longs and the boolean are autoboxed into the Object array, in the same order as the
	 * Class array given by the Callback constructor.
	 */
	public final void invoke(TObject sender, long aTransferredBytes, long aTotalBytes, TSBSftpTransferDirection direction, boolean finished, TSBInteger blockSize, TSBInteger parallelRequests)
	{
		invokeObjectFunc(new Object[] {  sender, aTransferredBytes,  aTotalBytes, direction,  finished, blockSize, parallelRequests  });
	}
}
