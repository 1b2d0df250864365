/*
 * Wraps a handler that receives a sender and a TElSSHTunnelConnection as a value callable through
 * FpcBaseProcVarType. invoke forwards both arguments to whatever method one of the constructors
 * bound.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TTunnelEvent extends FpcBaseProcVarType {


    public interface Callback {
        void tTunnelEventCallback(TObject sender, TElSSHTunnelConnection tunnelConnection);
    }

    public TTunnelEvent() {
    }

    public TTunnelEvent(Callback callback) {
        // Builds the binding from the Callback method's exact name and its two parameter types,
        // then passes this object's method field to fpcDeepCopy.
        new FpcBaseProcVarType(callback, "tTunnelEventCallback", new Class[]{TObject.class, TElSSHTunnelConnection.class}).method.fpcDeepCopy(method);
    }

    public TTunnelEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TTunnelEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, TElSSHTunnelConnection par2) {
        // Packs both arguments into an Object array for invokeObjectFunc and discards any result.
        invokeObjectFunc(new Object[]{par1, par2});
    }

}
