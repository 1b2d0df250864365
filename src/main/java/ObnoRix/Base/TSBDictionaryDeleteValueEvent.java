/*
 * Wraps a handler that receives a sender and the value being deleted. invoke forwards both to
 * invokeObjectFunc in an Object array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDictionaryDeleteValueEvent extends FpcBaseProcVarType
{
  public TSBDictionaryDeleteValueEvent() {
    super();
  }

  public TSBDictionaryDeleteValueEvent(Callback d) {
    // Binds through a temporary wrapper using the Callback method's name and its two TObject
    // parameter classes, then copies the method here.
    new FpcBaseProcVarType(d, "tsbDictionaryDeleteValueEventCallback", new Class[]{TObject.class, TObject.class}).method.fpcDeepCopy(method);
  }

  public TSBDictionaryDeleteValueEvent(TMethod nested) {
    super(nested);
  }

  public TSBDictionaryDeleteValueEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  public final void invoke(TObject _sender, TObject _value) {
    invokeObjectFunc(new Object[]{_sender, _value});
  }

  public interface Callback {
    void tsbDictionaryDeleteValueEventCallback(TObject _sender, TObject _value);
  }
}
