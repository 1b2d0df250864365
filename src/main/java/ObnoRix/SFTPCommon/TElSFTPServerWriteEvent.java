/*
 * Wraps a callback taking a sender, an object handle, a file position, a byte buffer with offset
 * and count, and status and message objects. The Callback constructor binds by name and parameter
 * types, and invoke forwards the eight arguments through invokeObjectFunc in that order.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerWriteEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    void tElSFTPServerWriteEventCallback(TObject Sender, TObject Handle, long fromPos, byte[] buffer, int bufferOffs, int numbytes, TSBInteger status, TSBString message);
  }

  public TElSFTPServerWriteEvent()
  {
  }

  /**
   * Class.forName("[B") yields the class of byte[], and because it is a checked lookup this
   * constructor declares ClassNotFoundException.
   */
  public TElSFTPServerWriteEvent(Callback callback) throws ClassNotFoundException
  {
    super(callback,"tElSFTPServerWriteEventCallback", 
          new Class<?>[] { TObject.class, TObject.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class, TSBString.class });
  }

  public TElSFTPServerWriteEvent(Object callback, String methodname, Class<?>[] args)
  {
    super(callback, methodname, args);
  }

  public TElSFTPServerWriteEvent(TMethod method)
  {
    super(method);
  }

  public final void invoke(TObject Sender, TObject Handle, long FromPos, byte[] buffer, int bufferOffs, int numbytes, TSBInteger status, TSBString message)
  {
    // The buffer array is passed as is, together with bufferOffs and numbytes, so the callee gets
    // the whole array plus the range to use.
    invokeObjectFunc(new Object[] { Sender, Handle, FromPos, buffer, bufferOffs, numbytes, status, message });
  }
}
