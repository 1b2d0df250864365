/*
 * Wraps a handler that receives a sender, a TElSSHTunnelConnection and a byte array as a value
 * callable through FpcBaseProcVarType. invoke passes the three arguments in order to the bound
 * method.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TTunnelDataEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tTunnelDataEventCallback(TObject sender, TElSSHTunnelConnection tunnelConnection, byte[] data);
    }

    public TTunnelDataEvent() {
    }

    public TTunnelDataEvent(Callback callback) throws ClassNotFoundException {
        // Class.forName("[B") resolves byte[], so this constructor declares
        // ClassNotFoundException.
        new FpcBaseProcVarType(callback, "tTunnelDataEventCallback", new Class[]{TObject.class, TElSSHTunnelConnection.class, Class.forName("[B")}).method.fpcDeepCopy(method);
    }

    public TTunnelDataEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TTunnelDataEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, TElSSHTunnelConnection par2, byte[] par3) {
        // The data array is placed in the argument array as the same reference.
        invokeObjectFunc(new Object[]{par1, par2, par3});
    }

}
