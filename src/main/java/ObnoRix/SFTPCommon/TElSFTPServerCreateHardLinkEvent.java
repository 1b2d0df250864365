/*
 * Wraps a create-hard-link handler. invoke forwards a source name, a destination name, and the
 * accept and vector objects to the bound Callback.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerCreateHardLinkEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCreateHardLinkEvent()
  {
  }

  public TElSFTPServerCreateHardLinkEvent(Callback callback)
  {
    // The parameter list matches that of the symbolic-link event; only the bound method name
    // differs, so a Callback must implement exactly tElSFTPServerCreateHardLinkEventCallback.
    new FpcBaseProcVarType(callback, "tElSFTPServerCreateHardLinkEventCallback", new Class[]{TObject.class, String.class, String.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCreateHardLinkEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerCreateHardLinkEvent(TMethod _m)
  {
    super(_m);
  }

  public final void invoke(TObject sender, String sourceFileName, String destinationFileName, TSBInteger accept, TSBString vector)
  {
    // The two names go in source-then-destination order, matching the Class array, and the handler
    // receives them in that same order.
    invokeObjectFunc(new Object[]{sender, sourceFileName, destinationFileName, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerCreateHardLinkEventCallback(TObject sender, String sourceFileName, String destinationFileName, TSBInteger accept, TSBString vector);
  }
}
