/*
 * Wraps a handler that takes a sender and a byte array as a value callable through
 * FpcBaseProcVarType. invoke forwards both arguments to the bound method.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHSendEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsshSendEventCallback(TObject sender, byte[] buffer);
    }

    public TSSHSendEvent() {
    }

    public TSSHSendEvent(Callback callback) throws ClassNotFoundException {
        // Resolves byte[] through Class.forName("[B"), which is the reason this constructor
        // declares ClassNotFoundException and the others do not.
        new FpcBaseProcVarType(callback, "tsshSendEventCallback", new Class[]{TObject.class, Class.forName("[B")}).method.fpcDeepCopy(method);
    }

    public TSSHSendEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHSendEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, byte[] par2) {
        // The byte array reference itself goes into the argument array.
        invokeObjectFunc(new Object[]{par1, par2});
    }
}
