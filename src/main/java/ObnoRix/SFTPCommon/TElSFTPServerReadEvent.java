/*
 * Wraps a read handler. invoke passes a handle, a long position, a byte buffer with offset and
 * count, and three further objects (accept, bytesRead and vector) to the bound Callback.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerReadEvent extends FpcBaseProcVarType
{
  public TElSFTPServerReadEvent()
  {
  }

  public TElSFTPServerReadEvent(Callback callback)
   throws ClassNotFoundException
  {
    // Class.forName("[B") yields byte[].class and is why the constructor declares
    // ClassNotFoundException. TSBInteger.class is listed twice, once for accept and once for
    // bytesRead.
    new FpcBaseProcVarType(callback, "tElSFTPServerReadEventCallback", new Class[]{TObject.class, TObject.class, long.class, Class.forName("[B"), int.class, int.class, TSBInteger.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerReadEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerReadEvent(TMethod _m)
  {
    super(_m);
  }

  public final void invoke(TObject sender, TObject handle, long position, byte [] buffer, int offset, int count, TSBInteger accept, TSBInteger bytesRead, TSBString vector)
  {
    // position is boxed to Long, and offset and count to Integer. The buffer array itself goes to
    // the handler, so any bytes it writes there land in the caller's array.
    invokeObjectFunc(new Object[]{sender, handle, position, buffer, offset, count, accept, bytesRead, vector});
  }

  public interface Callback
  {
    void tElSFTPServerReadEventCallback(TObject sender, TObject handle, long position, byte [] buffer, int offset, int count, TSBInteger accept, TSBInteger bytesRead, TSBString vector);
  }
}
