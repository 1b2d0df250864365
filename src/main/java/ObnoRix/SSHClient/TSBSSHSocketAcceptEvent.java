/*
 * Typed method pointer for a handler that takes a sender, a socket and a TSBBoolean. It can be
 * built from a TMethod, from an object with a method name, or from a Callback; invoke passes the
 * same TSBBoolean object on, so a value the handler sets in it is visible to the caller
 * afterwards.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.TElSocket;
import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/** Method prototype */
public final class TSBSSHSocketAcceptEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbsshSocketAcceptEventCallback(TObject Sender, TElSocket Socket, TSBBoolean Accept);
    }

    public TSBSSHSocketAcceptEvent() {
    }

    public TSBSSHSocketAcceptEvent(TMethod method) {
        super(method);
    }

    public TSBSSHSocketAcceptEvent(Object methodAddress, String methodName, Class[] params) {
        super(methodAddress, methodName, params);
    }

    public TSBSSHSocketAcceptEvent(Callback callback) {
        (new FpcBaseProcVarType(callback, "tsbsshSocketAcceptEventCallback", new Class[]{TObject.class, TElSocket.class, TSBBoolean.class})).method.fpcDeepCopy(method);
    }

    final public void invoke(TObject Sender, TElSocket Socket, TSBBoolean Accept)
    {
        invokeObjectFunc(new Object[]{ Sender, Socket, Accept });
    }
}
