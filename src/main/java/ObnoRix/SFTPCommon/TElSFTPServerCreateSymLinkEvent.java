/*
 * Wraps a create-symbolic-link handler. invoke forwards the source and destination names, plus the
 * accept and vector objects, to the bound Callback.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerCreateSymLinkEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCreateSymLinkEvent()
  {
  }

  public TElSFTPServerCreateSymLinkEvent(Callback callback)
  {
    // Binds by the method name tElSFTPServerCreateSymLinkEventCallback together with two String
    // entries, then copies the temporary's method into this instance via fpcDeepCopy.
    new FpcBaseProcVarType(callback, "tElSFTPServerCreateSymLinkEventCallback", new Class[]{TObject.class, String.class, String.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCreateSymLinkEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerCreateSymLinkEvent(TMethod _m)
  {
    super(_m);
  }

  public final void invoke(TObject sender, String sourceFileName, String destinationFileName, TSBInteger accept, TSBString vector)
  {
    // The names travel unchanged in source-then-destination order, so the handler receives them in
    // the order the caller passed them.
    invokeObjectFunc(new Object[]{sender, sourceFileName, destinationFileName, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerCreateSymLinkEventCallback(TObject sender, String sourceFileName, String destinationFileName, TSBInteger accept, TSBString vector);
  }
}
