/*
 * Typed method pointer for a handler that takes a sender and a forwarded connection. It can be
 * built from a TMethod, from an object with a method name and parameter types, or from a Callback;
 * invoke passes both arguments through invokeObjectFunc.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Method prototype */
public final class TSBSSHConnectionEvent extends FpcBaseProcVarType 
{
    public interface Callback
    {
        void tsbsshConnectionEventCallback(TObject Sender, TElSSHForwardedConnection Conn);
    }

    public TSBSSHConnectionEvent() {
    }

    public TSBSSHConnectionEvent(TMethod method) {
        super(method);
    }

    public TSBSSHConnectionEvent(Object methodAddress, String methodName, Class[] params) {
        super(methodAddress, methodName, params);
    }

    public TSBSSHConnectionEvent(Callback callback) {
        (new FpcBaseProcVarType(callback, "tsbsshConnectionEventCallback", new Class[]{TObject.class, TElSSHForwardedConnection.class})).method.fpcDeepCopy(method);
    }

    final public void invoke(TObject Sender, TElSSHForwardedConnection Conn)
    {
        invokeObjectFunc(new Object[]{ Sender, Conn });
    }
}
