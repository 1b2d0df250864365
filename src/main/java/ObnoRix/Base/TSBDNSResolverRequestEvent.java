/*
 * Wraps a handler given the sender and a TElDNSMessage. invoke passes both to invokeObjectFunc as
 * one Object array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverRequestEvent extends FpcBaseProcVarType
{
  public TSBDNSResolverRequestEvent() {
    super();
  }

  public TSBDNSResolverRequestEvent(Callback d) {
    // Builds a temporary wrapper from the Callback method's name and two parameter classes, then
    // deep-copies its method into this instance.
    new FpcBaseProcVarType(d, "tsbdnsResolverRequestEventCallback", new Class[]{TObject.class, TElDNSMessage.class}).method.fpcDeepCopy(method);
  }

  public TSBDNSResolverRequestEvent(TMethod nested) {
    super(nested);
  }

  public TSBDNSResolverRequestEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  public final void invoke(TObject _sender, TElDNSMessage _msg) {
    invokeObjectFunc(new Object[]{_sender, _msg});
  }

  public interface Callback {
    void tsbdnsResolverRequestEventCallback(TObject _sender, TElDNSMessage _msg);
  }
}
