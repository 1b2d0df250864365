/*
 * Wraps a handler that receives a sender, a TElCustomSSHTunnel and a TSBBoolean as a value
 * callable through FpcBaseProcVarType. invoke passes the three arguments in order to the method
 * bound by a constructor.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHTunnelRequestEvent extends FpcBaseProcVarType {


    public interface Callback {
        void tsshTunnelRequestEventCallback(TObject Sender, TElCustomSSHTunnel Tunnel, TSBBoolean Accept);
    }

    public TSSHTunnelRequestEvent() {
    }

    public TSSHTunnelRequestEvent(Callback callback) {
        // The Callback method name and the three parameter classes have to match exactly, because
        // the binding is built from the name string and this array.
        new FpcBaseProcVarType(callback, "tsshTunnelRequestEventCallback", new Class[]{TObject.class, TElCustomSSHTunnel.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSSHTunnelRequestEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHTunnelRequestEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, TElCustomSSHTunnel par2, TSBBoolean par3) {
        // Arguments are packed into an Object array in the same order as the Callback parameters.
        invokeObjectFunc(new Object[]{par1, par2, par3});
    }

}
