/*
 * Binds a handler that receives a sender and a TSBBoolean object, and calls it through
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSClientTimeoutEvent extends FpcBaseProcVarType
{
  public TSBDNSClientTimeoutEvent() {
    super();
  }

  public TSBDNSClientTimeoutEvent(Callback d) {
    // Binding goes through a throwaway wrapper whose method is deep-copied into this instance. The
    // second class is TSBBoolean rather than boolean, so it matches an object parameter.
    new FpcBaseProcVarType(d, "tsbdnsClientTimeoutEventCallback", new Class[]{TObject.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSBDNSClientTimeoutEvent(TMethod nested) {
    super(nested);
  }

  public TSBDNSClientTimeoutEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  /**
   * The flag goes over as the same object reference the caller passed in.
   */
  public final void invoke(TObject _sender, TSBBoolean _abort) {
    invokeObjectFunc(new Object[]{_sender, _abort});
  }

  public interface Callback {
    void tsbdnsClientTimeoutEventCallback(TObject _sender, TSBBoolean _abort);
  }
}
