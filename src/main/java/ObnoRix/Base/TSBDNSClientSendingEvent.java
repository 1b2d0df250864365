/*
 * Holds a handler for a sender and a TElDNSMessage. invoke hands both, in declaration order, to
 * invokeObjectFunc as one Object array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSClientSendingEvent extends FpcBaseProcVarType
{
  public TSBDNSClientSendingEvent() {
    super();
  }

  public TSBDNSClientSendingEvent(Callback d) {
    // The name string and class list mirror the Callback method and have to change with it. The
    // temporary wrapper's method is then deep-copied into this one.
    new FpcBaseProcVarType(d, "tsbdnsClientSendingEventCallback", new Class[]{TObject.class, TElDNSMessage.class}).method.fpcDeepCopy(method);
  }

  public TSBDNSClientSendingEvent(TMethod nested) {
    super(nested);
  }

  public TSBDNSClientSendingEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  public final void invoke(TObject _sender, TElDNSMessage _msg) {
    invokeObjectFunc(new Object[]{_sender, _msg});
  }

  public interface Callback {
    void tsbdnsClientSendingEventCallback(TObject _sender, TElDNSMessage _msg);
  }
}
