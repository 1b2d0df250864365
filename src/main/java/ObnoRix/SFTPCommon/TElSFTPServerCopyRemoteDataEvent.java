/*
 * Wraps a handler for copying data between two handles. invoke forwards the source handle and
 * position, the target handle and position, and a length, plus accept and vector, to the bound
 * Callback.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerCopyRemoteDataEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCopyRemoteDataEvent()
  {
  }

  public TElSFTPServerCopyRemoteDataEvent(Callback callback)
  {
    // Three long entries stand for srcPos, dstPos and length, in that order. Any entry that
    // disagrees with the Callback signature breaks the binding by name and types.
    new FpcBaseProcVarType(callback, "tElSFTPServerCopyRemoteDataEventCallback", new Class[]{TObject.class, TObject.class, long.class, TObject.class, long.class, long.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCopyRemoteDataEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerCopyRemoteDataEvent(TMethod _m)
  {
    super(_m);
  }

  public final void invoke(TObject sender, TObject handleFrom, long srcPos, TObject handleTo, long dstPos, long length, TSBInteger accept, TSBString vector)
  {
    // The primitive longs are boxed to Long here, so the argument order must stay aligned with the
    // Class array in the Callback constructor.
    invokeObjectFunc(new Object[]{sender, handleFrom, srcPos, handleTo, dstPos, length, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerCopyRemoteDataEventCallback(TObject sender, TObject handleFrom, long srcPos, TObject handleTo, long dstPos, long length, TSBInteger accept, TSBString vector);
  }
}
