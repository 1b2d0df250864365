/*
 * Typed method pointer for a handler that takes a sender, the SSH client and a socket. It can be
 * built from a TMethod, from an object with a method name and parameter types, or from a Callback;
 * invoke packs the three arguments into an array for invokeObjectFunc.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.TElSocket;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Method prototype */
public final class TSBSSHBeforeConnectingEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbsshBeforeConnectingEventCallback(TObject Sender, TElSSHClient Client, TElSocket Socket);
    }

    public TSBSSHBeforeConnectingEvent() {
    }

    public TSBSSHBeforeConnectingEvent(TMethod method) {
        super(method);
    }

    public TSBSSHBeforeConnectingEvent(Object methodAddress, String methodName, Class[] params) {
        super(methodAddress, methodName, params);
    }

    /**
     * A temporary proc var bound to the Callback's method by name is built, and its method is
     * deep-copied into this instance.
     */
    public TSBSSHBeforeConnectingEvent(Callback callback) {
        (new FpcBaseProcVarType(callback, "tsbsshBeforeConnectingEventCallback", new Class[]{TObject.class, TElSSHClient.class, TElSocket.class})).method.fpcDeepCopy(method);
    }

    final public void invoke(TObject Sender, TElSSHClient Client, TElSocket Socket)
    {
        invokeObjectFunc(new Object[]{ Sender, Client, Socket });
    }
}
