/*
 * Wraps a handler that receives a sender and a TElStringList as a value that can be stored and
 * called through FpcBaseProcVarType. Any of the four constructors can set up the binding, and
 * invoke then forwards its two arguments in order.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TElStringList;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHKexInitReceivedEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsshKexInitReceivedEventCallback(TObject sender, TElStringList ServerSupportedAlgorithms);
    }

    public TSSHKexInitReceivedEvent() {
    }

    public TSSHKexInitReceivedEvent(Callback callback) {
        // Builds a temporary binding from the callback's method name and parameter types, then
        // passes this object's method field to fpcDeepCopy on it. The string has to match the
        // Callback method name.
        new FpcBaseProcVarType(callback, "tsshKexInitReceivedEventCallback", new Class[]{TObject.class, TElStringList.class}).method.fpcDeepCopy(method);
    }

    public TSSHKexInitReceivedEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHKexInitReceivedEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, TElStringList par2) {
        // The arguments go to invokeObjectFunc as an Object array in declared order, and any
        // result is discarded.
        invokeObjectFunc(new Object[]{par1, par2});
    }

}
