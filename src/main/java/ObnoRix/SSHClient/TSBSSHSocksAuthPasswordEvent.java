/*
 * Wraps a handler for a SOCKS password check on a forwarded connection so it can be stored and
 * fired later. The handler is bound from a Callback, from a target object with a method name and
 * parameter types, or from an existing TMethod. invoke then passes it five arguments in their
 * declared order.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHSocksAuthPasswordEvent extends FpcBaseProcVarType {
   public interface Callback {

      void tsbsshSocksAuthPasswordEventCallback(TObject sender, TElSSHForwardedConnection connection, String userName, String password, TSBBoolean accept);
   }

   public TSBSSHSocksAuthPasswordEvent() {
   }

   public TSBSSHSocksAuthPasswordEvent(Callback callback) {
      // Bind the callback through a temporary instance and copy its method into this one.
      new FpcBaseProcVarType(callback, "tsbsshSocksAuthPasswordEventCallback", new Class[]{TObject.class, TElSSHForwardedConnection.class, String.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(this.method);
   }

   public TSBSSHSocksAuthPasswordEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBSSHSocksAuthPasswordEvent(TMethod method) {
      super(method);
   }

   /**
    * Returns nothing, so the handler's decision can reach the caller only through changes to the
    * accept object passed in.
    */
   public final void invoke(TObject sender, TElSSHForwardedConnection connection, String userName, String password, TSBBoolean accept) {
      this.invokeObjectFunc(new Object[]{sender, connection, userName, password, accept});
   }
}
