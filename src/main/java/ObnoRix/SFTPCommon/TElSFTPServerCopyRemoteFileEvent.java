/*
 * Wraps a handler for copying a remote file by name. invoke passes the source and destination
 * names, the overwrite flag, and the accept and vector objects to the bound Callback.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerCopyRemoteFileEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCopyRemoteFileEvent()
  {
  }

  public TElSFTPServerCopyRemoteFileEvent(Callback callback)
  {
    // String.class appears twice, once for each file name, and boolean.class stands for
    // overwriteExisting; the list must mirror the Callback method's parameters in order.
    new FpcBaseProcVarType(callback, "tElSFTPServerCopyRemoteFileEventCallback", new Class[]{TObject.class, String.class, String.class, boolean.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCopyRemoteFileEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerCopyRemoteFileEvent(TMethod _m)
  {
    super(_m);
  }

  public final void invoke(TObject sender, String sourceFileName, String destinationFileName, boolean overwriteExisting, TSBInteger accept, TSBString vector)
  {
    // overwriteExisting is boxed to Boolean in the argument array, while accept and vector go to
    // the handler as the same objects the caller passed.
    invokeObjectFunc(new Object[]{sender, sourceFileName, destinationFileName, overwriteExisting, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerCopyRemoteFileEventCallback(TObject sender, String sourceFileName, String destinationFileName, boolean overwriteExisting, TSBInteger accept, TSBString vector);
  }
}
