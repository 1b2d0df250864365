/*
 * Wraps a find-next handler. invoke passes the sender, a handle, a TElSftpFileInfo, and the accept
 * and vector objects to the bound Callback.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerFindNextEvent extends FpcBaseProcVarType
{
  public TElSFTPServerFindNextEvent()
  {
  }

  public TElSFTPServerFindNextEvent(Callback callback)
  {
    // The handle is listed as TObject.class, matching the Callback's plain TObject parameter, and
    // TElSftpFileInfo.class comes right after it.
    new FpcBaseProcVarType(callback, "tElSFTPServerFindNextEventCallback", new Class[]{TObject.class, TObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerFindNextEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerFindNextEvent(TMethod _m)
  {
    super(_m);
  }

  public final void invoke(TObject sender, TObject handle, TElSftpFileInfo info, TSBInteger accept, TSBString vector)
  {
    // The info object is passed by reference, so the caller sees whatever the handler sets on it.
    invokeObjectFunc(new Object[]{sender, handle, info, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerFindNextEventCallback(TObject sender, TObject handle, TElSftpFileInfo info, TSBInteger accept, TSBString vector);
  }
}
