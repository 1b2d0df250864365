/*
 * Typed method pointer for a handler that takes a sender and a socket. It can be built from a
 * TMethod, from an object with a method name and parameter types, or from a Callback; invoke
 * passes both arguments in an array to invokeObjectFunc.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.TElSocket;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Method prototype */
public final class TSBSSHLPFAcceptEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbsshlpfAcceptEventCallback(TObject Sender, TElSocket Socket);
    }

    public TSBSSHLPFAcceptEvent() {
    }

    public TSBSSHLPFAcceptEvent(TMethod method) {
        super(method);
    }

    public TSBSSHLPFAcceptEvent(Object methodAddress, String methodName, Class[] params) {
        super(methodAddress, methodName, params);
    }

    public TSBSSHLPFAcceptEvent(Callback callback) {
        (new FpcBaseProcVarType(callback, "tsbsshlpfAcceptEventCallback", new Class[]{TObject.class, TElSocket.class})).method.fpcDeepCopy(method);
    }

    final public void invoke(TObject Sender, TElSocket Socket)
    {
        invokeObjectFunc(new Object[]{ Sender, Socket });
    }
}
