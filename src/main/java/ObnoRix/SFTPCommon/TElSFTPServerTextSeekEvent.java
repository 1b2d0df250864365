/*
 * Wraps a callback taking a sender, an object handle, a line number and status and message
 * objects. The Callback constructor binds by name and parameter types, and invoke forwards the
 * arguments in that order through invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerTextSeekEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    void tElSFTPServerTextSeekEventCallback(TObject Sender, TObject Handle, long LineNumber, TSBInteger status, TSBString message);
  }

  public TElSFTPServerTextSeekEvent()
  {
  }

  public TElSFTPServerTextSeekEvent(Callback callback)
  {
    // The line number is declared as the primitive long.class, matching the callback's long
    // parameter.
    super(callback,"tElSFTPServerTextSeekEventCallback", 
          new Class<?>[] { TObject.class, TObject.class, long.class, TSBInteger.class, TSBString.class });
  }

  public TElSFTPServerTextSeekEvent(Object callback, String methodname, Class<?>[] args)
  {
    super(callback, methodname, args);
  }

  public TElSFTPServerTextSeekEvent(TMethod method)
  {
    super(method);
  }

  public final void invoke(TObject Sender, TObject Handle, long LineNumber, TSBInteger status, TSBString message)
  {
    // LineNumber is boxed to Long when it is placed in the Object array.
    invokeObjectFunc(new Object[] { Sender, Handle, LineNumber, status, message });
  }
}
