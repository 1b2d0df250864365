/*
 * Wraps a handler that takes a sender, an int error value and a second TObject as a value callable
 * through FpcBaseProcVarType. invoke forwards the three arguments in order to the bound method.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TTunnelErrorEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tTunnelErrorEventCallback(TObject sender, int error, TObject tag);
    }

    public TTunnelErrorEvent() {
    }

    public TTunnelErrorEvent(Callback callback) {
        // TObject appears twice in the class array, for the first and third parameters, with
        // Integer.TYPE between them for the int.
        new FpcBaseProcVarType(callback, "tTunnelErrorEventCallback", new Class[]{TObject.class, Integer.TYPE, TObject.class}).method.fpcDeepCopy(method);
    }

    public TTunnelErrorEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TTunnelErrorEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, int par2, TObject par3) {
        // The int is autoboxed to Integer when the argument array is built.
        invokeObjectFunc(new Object[]{par1, par2, par3});
    }

}
