/*
 * Wraps a six-argument handler that is given a user name, two small numeric values, an array of
 * public key records and a TSBBoolean object. invoke boxes each argument and forwards the array
 * reference to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSKeyNeededEvent extends FpcBaseProcVarType
{
  public TSBDNSKeyNeededEvent() {
    super();
  }

  public TSBDNSKeyNeededEvent(Callback d) throws ClassNotFoundException {
    // Class.forName names the array type TElDNSPublicKeyRecord[] by its JVM binary name, which is
    // why this constructor declares ClassNotFoundException.
    new FpcBaseProcVarType(d, "tsbdnsKeyNeededEventCallback", new Class[]{TObject.class, String.class, short.class, byte.class, Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"), TSBBoolean.class}).method.fpcDeepCopy(method);
  }

  public TSBDNSKeyNeededEvent(TMethod nested) {
    super(nested);
  }

  public TSBDNSKeyNeededEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  public final void invoke(TObject _sender, String _userName, short _oId, byte _algorithm, TElDNSPublicKeyRecord[/*Start=0*/] _keys, TSBBoolean _found) {
    // Masking and casting back makes each value box as Short and Byte, matching short.class and
    // byte.class. For example, a short of -1 is still -1 after the 0xffff mask and the cast.
    invokeObjectFunc(new Object[]{_sender, _userName, (short)(_oId & 0xffff), (byte)(_algorithm & 0xff), _keys, _found});
  }

  public interface Callback {
    void tsbdnsKeyNeededEventCallback(TObject _sender, String _userName, short _oId, byte _algorithm, TElDNSPublicKeyRecord[/*Start=0*/] _keys, TSBBoolean _found);
  }
}
