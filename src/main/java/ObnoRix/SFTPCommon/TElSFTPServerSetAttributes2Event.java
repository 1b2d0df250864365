/*
 * Wraps a callback that receives a sender, an object handle, file attributes and status and
 * message objects, so the callback can be stored and fired as one event value. The Callback
 * constructor binds by method name and parameter types. invoke passes its five arguments to
 * invokeObjectFunc in that same order.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerSetAttributes2Event extends FpcBaseProcVarType
{
  public interface Callback
  {
    void tElSFTPServerSetAttributes2EventCallback(TObject Sender, TObject Handle, TElSftpFileAttributes Attributes, TSBInteger status, TSBString message);
  }

  public TElSFTPServerSetAttributes2Event()
  {
  }

  public TElSFTPServerSetAttributes2Event(Callback callback)
  {
    // The name and the five classes here identify the Callback method, so they must change
    // together with its signature.
    super(callback,"tElSFTPServerSetAttributes2EventCallback",
          new Class<?>[] { TObject.class, TObject.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class});
  }

  public TElSFTPServerSetAttributes2Event(Object callback, String methodname, Class<?>[] args)
  {
    super(callback, methodname, args);
  }

  public TElSFTPServerSetAttributes2Event(TMethod method)
  {
    super(method);
  }

  public final void invoke(TObject Sender, TObject Handle, TElSftpFileAttributes Attributes, TSBInteger status, TSBString message)
  {
    invokeObjectFunc(new Object[] { Sender, Handle, Attributes, status, message});
  }
}
