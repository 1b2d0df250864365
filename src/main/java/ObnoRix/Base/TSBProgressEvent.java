/*
 * Wraps a void progress callback that receives a sender, a processed count, a total count and a
 * TSBBoolean named Cancel. invoke boxes the two long counts as Long objects and passes the same
 * Cancel instance, so any state the callback sets on it is visible to the caller afterwards.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBProgressEvent extends FpcBaseProcVarType
{
	public  interface Callback
	{
		void tsbProgressEventCallback(TObject Sender, long BytesProcessed, long TotalBytes, TSBBoolean Cancel);
	}

	public final void invoke(TObject Sender, long BytesProcessed, long TotalBytes, TSBBoolean Cancel)
	{
		invokeObjectFunc(new Object[]{Sender, BytesProcessed, TotalBytes, Cancel});
	}

	public TSBProgressEvent(Callback aCallback)
	{
        new FpcBaseProcVarType(aCallback,"tsbProgressEventCallback", new Class[]{TObject.class,long.class,long.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBProgressEvent()
	{
		super();
	}

	public TSBProgressEvent(Object aSelf, String aName, Class[] aParams)
	{
		super(aSelf, aName, aParams);
	}

	public TSBProgressEvent(TMethod aMethod)
	{
		super(aMethod);
	}

}
