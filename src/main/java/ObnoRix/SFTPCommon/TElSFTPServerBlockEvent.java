/*
 * Wraps a block-event handler as a callable proc var. A Callback is bound by its method name and
 * parameter types, and invoke then hands it the sender, the owner, two positions, a size, and the
 * accept and vector objects.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerBlockEvent extends FpcBaseProcVarType
{
  public TElSFTPServerBlockEvent()
  {
  }

  public TElSFTPServerBlockEvent(Callback callback)
  {
    // The Class array must match the Callback method's parameter types in order, because it is
    // given together with that method's name. The temporary wrapper's method is then handed to
    // fpcDeepCopy with this instance's own method field as the target.
    new FpcBaseProcVarType(callback, "tElSFTPServerBlockEventCallback", new Class[]{TObject.class, TObject.class, long.class, long.class, int.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerBlockEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerBlockEvent(TMethod _m)
  {
    super(_m);
  }

  /**
   * pos and maxPos are boxed to Long and size to Integer so that they fit the Object array.
   */
  public final void invoke(TObject sender, TObject owner, long pos, long maxPos, int size, TSBInteger accept, TSBString vector)
  {
    invokeObjectFunc(new Object[]{sender, owner, pos, maxPos, size, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerBlockEventCallback(TObject sender, TObject owner, long pos, long maxPos, int size, TSBInteger accept, TSBString vector);
  }
}
