/*
 * Wraps a find-close handler. invoke passes the sender, a handle, and the accept and vector
 * objects to the bound Callback.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerFindCloseEvent extends FpcBaseProcVarType
{
  public TElSFTPServerFindCloseEvent()
  {
  }

  public TElSFTPServerFindCloseEvent(Callback callback)
  {
    // The four Class entries follow the order of the Callback method's parameters. The temporary
    // wrapper's method is then deep-copied into this instance's method field.
    new FpcBaseProcVarType(callback, "tElSFTPServerFindCloseEventCallback", new Class[]{TObject.class, TObject.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerFindCloseEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerFindCloseEvent(TMethod _m)
  {
    super(_m);
  }

  public final void invoke(TObject sender, TObject handle, TSBInteger accept, TSBString vector)
  {
    // Returns nothing, so any result must reach the caller through the accept and vector objects.
    invokeObjectFunc(new Object[]{sender, handle, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerFindCloseEventCallback(TObject sender, TObject handle, TSBInteger accept, TSBString vector);
  }
}
