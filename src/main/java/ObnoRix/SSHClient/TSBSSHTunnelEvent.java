/*
 * Wraps a handler that is told about a forwarding tunnel. It is bound from a Callback, from a
 * target method found by name and parameter types, or from a TMethod, and invoke hands the sender
 * and the tunnel on to it.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHTunnelEvent extends FpcBaseProcVarType {
   public interface Callback {

      void tsbsshTunnelEventCallback(TObject sender, TElSSHForwardingTunnel tunnel);
   }

   public TSBSSHTunnelEvent() {
   }

   public TSBSSHTunnelEvent(Callback callback) {
      // Bind the callback through a temporary instance and copy its method into this one.
      new FpcBaseProcVarType(callback, "tsbsshTunnelEventCallback", new Class[]{TObject.class, TElSSHForwardingTunnel.class}).method.fpcDeepCopy(this.method);
   }

   public TSBSSHTunnelEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   public TSBSSHTunnelEvent(TMethod method) {
      super(method);
   }

   /**
    * Packs sender and tunnel into the Object array in the same order as the parameter types given
    * when the handler was bound.
    */
   public final void invoke(TObject sender, TElSSHForwardingTunnel tunnel) {
      this.invokeObjectFunc(new Object[]{sender, tunnel});
   }
}
