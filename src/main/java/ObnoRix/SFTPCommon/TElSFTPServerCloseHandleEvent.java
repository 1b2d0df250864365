/*
 * Wraps a close-handle handler as a proc var whose invoke hands the sender, the handle, and the
 * accept and vector objects to a bound Callback.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerCloseHandleEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCloseHandleEvent()
  {
  }

  public TElSFTPServerCloseHandleEvent(Callback callback)
  {
    // Names the interface method and lists its four parameter classes in order. The temporary
    // wrapper's method is then copied via fpcDeepCopy into this object's method field.
    new FpcBaseProcVarType(callback, "tElSFTPServerCloseHandleEventCallback", new Class[]{TObject.class, TObject.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCloseHandleEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerCloseHandleEvent(TMethod _m)
  {
    super(_m);
  }

  /**
   * Returns nothing, so the handler can report back only through the objects it receives, such as
   * accept and vector.
   */
  public final void invoke(TObject sender, TObject handle, TSBInteger accept, TSBString vector)
  {
    invokeObjectFunc(new Object[]{sender, handle, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerCloseHandleEventCallback(TObject sender, TObject handle, TSBInteger accept, TSBString vector);
  }
}
