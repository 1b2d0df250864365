/*
 * Wraps a handler that receives a sender, one public key record and a TSBBoolean object.
 * invokeObjectFunc is given the three values in that order.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSKeyValidateEvent extends FpcBaseProcVarType
{
  public TSBDNSKeyValidateEvent() {
    super();
  }

  public TSBDNSKeyValidateEvent(Callback d) {
    // The class array has to list the same three types, in the same order, as the Callback method.
    // The bound method is then copied from the temporary wrapper.
    new FpcBaseProcVarType(d, "tsbdnsKeyValidateEventCallback", new Class[]{TObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSBDNSKeyValidateEvent(TMethod nested) {
    super(nested);
  }

  public TSBDNSKeyValidateEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  public final void invoke(TObject _sender, TElDNSPublicKeyRecord _key, TSBBoolean _valid) {
    invokeObjectFunc(new Object[]{_sender, _key, _valid});
  }

  public interface Callback {
    void tsbdnsKeyValidateEventCallback(TObject _sender, TElDNSPublicKeyRecord _key, TSBBoolean _valid);
  }
}
