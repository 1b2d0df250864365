/*
 * Wraps a handler that is asked whether a forwarded connection may go to a given host and port. It
 * is bound from a Callback, from a target with a method name and parameter types, or from a
 * TMethod, and it is fired through invoke.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHSocksConnectEvent extends FpcBaseProcVarType {
   public interface Callback {

      void tsbsshSocksConnectEventCallback(TObject sender, TElSSHForwardedConnection connection, String host, int port, TSBBoolean accept);
   }

   public TSBSSHSocksConnectEvent() {
   }

   /**
    * Listing Integer.TYPE rather than Integer.class lets the lookup by name match a Callback
    * method whose port is a primitive int.
    */
   public TSBSSHSocksConnectEvent(Callback callback) {
      // Bind the callback through a temporary instance and copy its method into this one.
      new FpcBaseProcVarType(callback, "tsbsshSocksConnectEventCallback", new Class[]{TObject.class, TElSSHForwardedConnection.class, String.class, Integer.TYPE, TSBBoolean.class}).method.fpcDeepCopy(this.method);
   }

   public TSBSSHSocksConnectEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBSSHSocksConnectEvent(TMethod method) {
      super(method);
   }

   /**
    * port is autoboxed into an Integer for the argument array, and accept is the handler's only
    * channel for an answer.
    */
   public final void invoke(TObject sender, TElSSHForwardedConnection connection, String host, int port, TSBBoolean accept) {
      this.invokeObjectFunc(new Object[]{sender, connection, host, port, accept});
   }
}
