/*
 * Carries a handler called with a sender, an identifier string, a record set, an int code and a
 * byte value. invoke boxes the primitives and passes all five to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolveEvent extends FpcBaseProcVarType
{
  public TSBDNSResolveEvent() {
    super();
  }

  public TSBDNSResolveEvent(Callback d) {
    // int.class and byte.class stand for the primitive parameters of the Callback method, not for
    // Integer or Byte.
    new FpcBaseProcVarType(d, "tsbdnsResolveEventCallback", new Class[]{TObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}).method.fpcDeepCopy(method);
  }

  public TSBDNSResolveEvent(TMethod nested) {
    super(nested);
  }

  public TSBDNSResolveEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  public final void invoke(TObject _sender, String _oId, TElDNSResourceRecordSet _recordSet, int _rCode, byte _stage) {
    // _rCode autoboxes to Integer. The byte is masked and cast back so that it boxes to Byte
    // rather than Integer.
    invokeObjectFunc(new Object[]{_sender, _oId, _recordSet, _rCode, (byte)(_stage & 0xff)});
  }

  public interface Callback {
    void tsbdnsResolveEventCallback(TObject _sender, String _oId, TElDNSResourceRecordSet _recordSet, int _rCode, byte _stage);
  }
}
