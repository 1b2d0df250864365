/*
 * Wraps a handler that receives only a sender object as a value callable through
 * FpcBaseProcVarType. invoke forwards that one argument to the bound method.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHOpenConnectionEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsshOpenConnectionEventCallback(TObject Sender);
    }

    public TSSHOpenConnectionEvent() {
    }

    public TSSHOpenConnectionEvent(Callback callback) {
        // Builds a one-parameter binding keyed by the Callback method's name, then hands this
        // object's method field to fpcDeepCopy on it.
        new FpcBaseProcVarType(callback, "tsshOpenConnectionEventCallback", new Class[]{TObject.class}).method.fpcDeepCopy(method);
    }

    public TSSHOpenConnectionEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHOpenConnectionEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1) {
        // Even a single argument is wrapped in a one-element array for invokeObjectFunc.
        invokeObjectFunc(new Object[]{par1});
    }

}
