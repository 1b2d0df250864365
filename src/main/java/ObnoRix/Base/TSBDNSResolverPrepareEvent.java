/*
 * Wraps a handler called with a sender, an identifier, a server address, a port, a server name and
 * a TSBDNSResourceType value. invoke forwards all six to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverPrepareEvent extends FpcBaseProcVarType
{
  public TSBDNSResolverPrepareEvent() {
    super();
  }

  public TSBDNSResolverPrepareEvent(Callback d) {
    // Lists six parameter classes in Callback order. short.class matches the primitive port
    // parameter.
    new FpcBaseProcVarType(d, "tsbdnsResolverPrepareEventCallback", new Class[]{TObject.class, String.class, String.class, short.class, String.class, TSBDNSResourceType.class}).method.fpcDeepCopy(method);
  }

  public TSBDNSResolverPrepareEvent(TMethod nested) {
    super(nested);
  }

  public TSBDNSResolverPrepareEvent(Object target, String name, Class[] argTypes){
    super(target, name, argTypes);
  }

  public final void invoke(TObject _sender, String _oId, String _serverAddr, short _port, String _servername, TSBDNSResourceType _recordType) {
    // The port is masked to 16 bits and cast back so it boxes as Short. A port of 53 stays 53, and
    // the short -1 stays -1 both before and after.
    invokeObjectFunc(new Object[]{_sender, _oId, _serverAddr, (short)(_port & 0xffff), _servername, _recordType});
  }

  public interface Callback {
    void tsbdnsResolverPrepareEventCallback(TObject _sender, String _oId, String _serverAddr, short _port, String _servername, TSBDNSResourceType _recordType);
  }
}
