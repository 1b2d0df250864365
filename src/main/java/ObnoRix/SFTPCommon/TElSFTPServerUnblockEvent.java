/*
 * Wraps a callback taking a sender, an object handle, a start position, a byte count and status
 * and message objects. The Callback constructor binds by name and parameter types, and invoke
 * passes the six arguments through invokeObjectFunc in that order.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerUnblockEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    void tElSFTPServerUnblockEventCallback(TObject Sender, TObject Handle, long FromPos, long NumBytes, TSBInteger status, TSBString message);
  }

  public TElSFTPServerUnblockEvent()
  {
  }

  public TElSFTPServerUnblockEvent(Callback callback)
  {
    // The two long.class entries are FromPos and NumBytes, in that order.
    super(callback,"tElSFTPServerUnblockEventCallback", 
          new Class<?>[] { TObject.class, TObject.class, long.class, long.class, TSBInteger.class, TSBString.class });
  }

  public TElSFTPServerUnblockEvent(Object callback, String methodname, Class<?>[] args)
  {
    super(callback, methodname, args);
  }

  public TElSFTPServerUnblockEvent(TMethod method)
  {
    super(method);
  }
  
  public final void invoke(TObject Sender, TObject Handle, long FromPos, long Numbytes, TSBInteger status, TSBString message)
  {
    // FromPos and Numbytes are boxed to Long in the argument array, and their order must match the
    // Callback signature.
    invokeObjectFunc(new Object[] { Sender, Handle, FromPos, Numbytes, status, message });
  }
}
