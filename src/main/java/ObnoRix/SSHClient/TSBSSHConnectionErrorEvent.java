/*
 * Typed method pointer for a handler that takes a sender, a forwarded connection and an integer
 * error code. It can be built from a TMethod, from an object with a method name, or from a
 * Callback; invoke boxes the code and passes all three through invokeObjectFunc.
 */
package ObnoRix.SSHClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Method prototype */
public final class TSBSSHConnectionErrorEvent extends FpcBaseProcVarType 
{
    public interface Callback
    {
        void tsbsshConnectionErrorEventCallback(TObject Sender, TElSSHForwardedConnection Conn, int ErrorCode);
    }

    public TSBSSHConnectionErrorEvent() {
    }

    public TSBSSHConnectionErrorEvent(TMethod method) {
        super(method);
    }

    public TSBSSHConnectionErrorEvent(Object methodAddress, String methodName, Class[] params) {
        super(methodAddress, methodName, params);
    }

    /**
     * The Callback's method is found by name with an int parameter, which matches the boxed
     * ErrorCode that invoke passes.
     */
    public TSBSSHConnectionErrorEvent(Callback callback) {
        (new FpcBaseProcVarType(callback, "tsbsshConnectionErrorEventCallback", new Class[]{TObject.class, TElSSHForwardedConnection.class, int.class})).method.fpcDeepCopy(method);
    }

    final public void invoke(TObject Sender, TElSSHForwardedConnection Conn, int ErrorCode)
    {
        invokeObjectFunc(new Object[]{ Sender, Conn, ErrorCode });
    }
}
