/*
 * Wraps a handler that takes a sender, a prompt String, a TSBString and a TSBBoolean as a value
 * callable through FpcBaseProcVarType. invoke forwards all four arguments in order and returns
 * nothing.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHPasswordChangeRequestEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsshPasswordChangeRequestEventCallback(TObject Sender, String Prompt, TSBString Password, TSBBoolean Handled);
    }

    public TSSHPasswordChangeRequestEvent() {
    }

    public TSSHPasswordChangeRequestEvent(Callback callback) {
        // The prompt is a plain String, while the other two values are TSBString and TSBBoolean
        // objects. The class array has to keep this exact order.
        new FpcBaseProcVarType(callback, "tsshPasswordChangeRequestEventCallback", new Class[]{TObject.class, String.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSSHPasswordChangeRequestEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHPasswordChangeRequestEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, String par2, TSBString par3, TSBBoolean par4) {
        // The third and fourth arguments are passed as the same object instances the caller
        // supplied.
        invokeObjectFunc(new Object[]{par1, par2, par3, par4});
    }

}
