/*
 * Wraps a handler that takes a sender and an int error code as a value that can be stored and
 * called through FpcBaseProcVarType. invoke hands both arguments to the bound method.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHErrorEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsshErrorEventCallback(TObject sender, int ErrorCode);
    }

    public TSSHErrorEvent() {
    }

    public TSSHErrorEvent(Callback callback) {
        // Integer.TYPE stands for the primitive int parameter. The name string and class array
        // have to match the Callback method exactly.
        new FpcBaseProcVarType(callback, "tsshErrorEventCallback", new Class[]{TObject.class, Integer.TYPE}).method.fpcDeepCopy(method);
    }

    public TSSHErrorEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHErrorEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, int par2) {
        invokeObjectFunc(new Object[]{par1, par2});
    }

}
