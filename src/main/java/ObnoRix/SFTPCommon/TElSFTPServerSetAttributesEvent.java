/*
 * Wraps a callback that receives a sender, a path string, file attributes and status and message
 * objects, so it can be held and fired as an event value. The Callback constructor binds by name
 * and parameter types, and invoke packs the arguments in that order for invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerSetAttributesEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    void tElSFTPServerSetAttributesEventCallback(TObject Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger status, TSBString message);
  }

  public TElSFTPServerSetAttributesEvent()
  {
  }

  public TElSFTPServerSetAttributesEvent(Callback callback)
  {
    // Path is bound as String.class here, which is where this event differs from the handle-based
    // set-attributes event.
    super(callback,"tElSFTPServerSetAttributesEventCallback", 
          new Class<?>[] { TObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class });
  }

  public TElSFTPServerSetAttributesEvent(Object callback, String methodname, Class<?>[] args)
  {
    super(callback, methodname, args);
  }

  public TElSFTPServerSetAttributesEvent(TMethod method)
  {
    super(method);
  }

  public final void invoke(TObject Sender, String Path, TElSftpFileAttributes Attributes, TSBInteger status, TSBString message)
  {
    invokeObjectFunc(new Object[] { Sender, Path, Attributes, status, message});
  }
}
