/*
 * Wraps a find-first handler. invoke gives it a path name, a TSBObject for the handle, a
 * TElSftpFileInfo, and the accept and vector objects.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBObject;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerFindFirstEvent extends FpcBaseProcVarType
{
  public TElSFTPServerFindFirstEvent()
  {
  }

  public TElSFTPServerFindFirstEvent(Callback callback)
  {
    // Here the handle is a TSBObject, unlike the plain TObject handle of the find-next and
    // find-close events. The Class array must list it that way for the binding to match.
    new FpcBaseProcVarType(callback, "tElSFTPServerFindFirstEventCallback", new Class[]{TObject.class, String.class, TSBObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerFindFirstEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerFindFirstEvent(TMethod _m)
  {
    super(_m);
  }

  public final void invoke(TObject sender, String pathName, TSBObject handle, TElSftpFileInfo info, TSBInteger accept, TSBString vector)
  {
    // The handle and info objects reach the handler as the same references the caller holds, so
    // the caller sees any changes the handler makes to them.
    invokeObjectFunc(new Object[]{sender, pathName, handle, info, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerFindFirstEventCallback(TObject sender, String pathName, TSBObject handle, TElSftpFileInfo info, TSBInteger accept, TSBString vector);
  }
}
