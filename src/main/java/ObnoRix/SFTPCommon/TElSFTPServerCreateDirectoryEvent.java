/*
 * Wraps a create-directory handler as a proc var. invoke hands the directory name, a
 * TElSftpFileAttributes object, and the accept and vector objects to the bound Callback, in that
 * order.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerCreateDirectoryEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCreateDirectoryEvent()
  {
  }

  public TElSFTPServerCreateDirectoryEvent(Callback callback)
  {
    // The attributes parameter is registered by its class, TElSftpFileAttributes, so a Callback
    // method that takes a different type in that position would not match this binding.
    new FpcBaseProcVarType(callback, "tElSFTPServerCreateDirectoryEventCallback", new Class[]{TObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerCreateDirectoryEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerCreateDirectoryEvent(TMethod _m)
  {
    super(_m);
  }

  public final void invoke(TObject sender, String dirName, TElSftpFileAttributes attributes, TSBInteger accept, TSBString vector)
  {
    // Arguments are packed in the order the Class array lists them; invoke is void, so the
    // handler's results can come back only through the objects passed in.
    invokeObjectFunc(new Object[]{sender, dirName, attributes, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerCreateDirectoryEventCallback(TObject sender, String dirName, TElSftpFileAttributes attributes, TSBInteger accept, TSBString vector);
  }
}
