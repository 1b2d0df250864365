/*
 * Wraps a handler given the sender and a TElDNSMessage. invoke passes both, in that order, to
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverResponseEvent extends FpcBaseProcVarType
{
  public TSBDNSResolverResponseEvent() {
    super();
  }

  public TSBDNSResolverResponseEvent(Callback d) {
    // The name and class list must match the Callback method exactly. The temporary wrapper's
    // method ends up copied into this one.
    new FpcBaseProcVarType(d, "tsbdnsResolverResponseEventCallback", new Class[]{TObject.class, TElDNSMessage.class}).method.fpcDeepCopy(method);
  }

  public TSBDNSResolverResponseEvent(TMethod nested) {
    super(nested);
  }

  public TSBDNSResolverResponseEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  public final void invoke(TObject _sender, TElDNSMessage _msg) {
    invokeObjectFunc(new Object[]{_sender, _msg});
  }

  public interface Callback {
    void tsbdnsResolverResponseEventCallback(TObject _sender, TElDNSMessage _msg);
  }
}
