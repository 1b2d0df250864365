/*
 * Wraps a handler for a named extended request. invoke gives it the request name, a byte array
 * with two int values named dataOffset and dataLength, a TElStream for response data, and the
 * accept and vector objects.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TElStream;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerExtendedRequestEvent extends FpcBaseProcVarType
{
  public TElSFTPServerExtendedRequestEvent()
  {
  }

  public TElSFTPServerExtendedRequestEvent(Callback callback)
   throws ClassNotFoundException
  {
    // Class.forName("[B") resolves to byte[].class, and that lookup is why this constructor
    // declares ClassNotFoundException. The array's entry sits between String.class and the two
    // int.class entries.
    new FpcBaseProcVarType(callback, "tElSFTPServerExtendedRequestEventCallback", new Class[]{TObject.class, String.class, Class.forName("[B"), int.class, int.class, TElStream.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
  }

  public TElSFTPServerExtendedRequestEvent(Object object, String string, Class[] clsArray)
  {
    super(object, string, clsArray);
  }

  public TElSFTPServerExtendedRequestEvent(TMethod _m)
  {
    super(_m);
  }

  /**
   * invoke passes the whole array unchanged, with the two ints beside it, and does no bounds check
   * of its own. Any slicing by dataOffset and dataLength is left to the handler.
   */
  public final void invoke(TObject sender, String extendedRequestName, byte [] extendedRequestData, int dataOffset, int dataLength, TElStream responseData, TSBInteger accept, TSBString vector)
  {
    invokeObjectFunc(new Object[]{sender, extendedRequestName, extendedRequestData, dataOffset, dataLength, responseData, accept, vector});
  }

  public interface Callback
  {
    void tElSFTPServerExtendedRequestEventCallback(TObject sender, String extendedRequestName, byte [] extendedRequestData, int dataOffset, int dataLength, TElStream responseData, TSBInteger accept, TSBString vector);
  }
}
