/*
 * Wraps an open-file handler. invoke passes the file name, three ints named desired_access, flags
 * and attrs, a TElSftpFileAttributes, a TSBObject handle, and the accept and vector objects to the
 * bound Callback.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBObject;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerOpenFileEvent extends FpcBaseProcVarType
{
  public TElSFTPServerOpenFileEvent()
  {
  }

  public TElSFTPServerOpenFileEvent(Callback callback)
  {
    // Three int.class entries in a row cover desired_access, flags and attrs, so only their order
    // in invoke tells them apart; reordering them there would not be caught by the type check.
    new FpcBaseProcVarType(callback, "tElSFTPServerOpenFileEventCallback", new Class[]{TObject.class, String.class, int.class, int.class, int.class, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerOpenFileEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerOpenFileEvent(TMethod _m)
  {
    super(_m);
  }

  public final void invoke(TObject sender, String fileName, int desired_access, int flags, int attrs, TElSftpFileAttributes attributes, TSBObject handle, TSBInteger accept, TSBString vector)
  {
    // The ints are boxed to Integer. The handle is a TSBObject passed by reference, so the
    // handler's changes to it are visible to the caller.
    invokeObjectFunc(new Object[]{sender, fileName, desired_access, flags, attrs, attributes, handle, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerOpenFileEventCallback(TObject sender, String fileName, int desired_access, int flags, int attrs, TElSftpFileAttributes attributes, TSBObject handle, TSBInteger accept, TSBString vector);
  }
}
