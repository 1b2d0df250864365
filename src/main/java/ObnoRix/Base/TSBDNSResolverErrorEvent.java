/*
 * Wraps an error handler that takes a sender, an int error code and a message string. invoke
 * forwards them as an Object array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverErrorEvent extends FpcBaseProcVarType
{
  public TSBDNSResolverErrorEvent() {
    super();
  }

  public TSBDNSResolverErrorEvent(Callback d) {
    // Binds by the Callback method's name and its three parameter classes, then deep-copies the
    // bound method into this instance.
    new FpcBaseProcVarType(d, "tsbdnsResolverErrorEventCallback", new Class[]{TObject.class, int.class, String.class}).method.fpcDeepCopy(method);
  }

  public TSBDNSResolverErrorEvent(TMethod nested) {
    super(nested);
  }

  public TSBDNSResolverErrorEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  public final void invoke(TObject _sender, int _errorCode, String _errorMsg) {
    // The int code autoboxes to Integer in this array.
    invokeObjectFunc(new Object[]{_sender, _errorCode, _errorMsg});
  }

  public interface Callback {
    void tsbdnsResolverErrorEventCallback(TObject _sender, int _errorCode, String _errorMsg);
  }
}
