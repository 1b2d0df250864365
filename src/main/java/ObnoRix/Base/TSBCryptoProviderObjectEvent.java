/*
 * Wraps a handler that takes a sender and one object as a procedural value. A constructor binds
 * the handler, and invoke packs both arguments into an Object array for invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCryptoProviderObjectEvent extends FpcBaseProcVarType
{
  public TSBCryptoProviderObjectEvent() {
    super();
  }

  public TSBCryptoProviderObjectEvent(Callback d) {
    // Binds a temporary wrapper by the Callback method's name and its two parameter classes, then
    // copies that wrapper's method into this instance's own method.
    new FpcBaseProcVarType(d, "tsbCryptoProviderObjectEventCallback", new Class[]{TObject.class, TObject.class}).method.fpcDeepCopy(method);
  }

  public TSBCryptoProviderObjectEvent(TMethod nested) {
    super(nested);
  }

  public TSBCryptoProviderObjectEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  public final void invoke(TObject _sender, TObject _obj) {
    invokeObjectFunc(new Object[]{_sender, _obj});
  }

  public interface Callback {
    void tsbCryptoProviderObjectEventCallback(TObject _sender, TObject _obj);
  }
}
