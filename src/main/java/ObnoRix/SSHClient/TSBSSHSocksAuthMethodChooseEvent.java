/*
 * Typed method pointer for a handler that takes a sender, a forwarded connection, the offered and
 * chosen method arrays and a TSBBoolean. It can be built from a TMethod, from an object with a
 * method name, or from a Callback.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/** Method prototype */
public final class TSBSSHSocksAuthMethodChooseEvent extends FpcBaseProcVarType 
{
    public interface Callback
    {
        void tsbsshSocksAuthMethodChooseEventCallback(TObject Sender, TElSSHForwardedConnection Conn, int[] OfferedMethods, int[] ChosenMethod, TSBBoolean Accept);
    }

    public TSBSSHSocksAuthMethodChooseEvent() {
    }

    public TSBSSHSocksAuthMethodChooseEvent(TMethod method) {
        super(method);
    }

    public TSBSSHSocksAuthMethodChooseEvent(Object methodAddress, String methodName, Class[] params) {
        super(methodAddress, methodName, params);
    }

    /**
     * Class.forName("[I") names the int[] class for both array parameters, which is why this
     * constructor declares ClassNotFoundException.
     */
    public TSBSSHSocksAuthMethodChooseEvent(Callback callback) throws ClassNotFoundException{
        (new FpcBaseProcVarType(callback, "tsbsshSocksAuthMethodChooseEventCallback", new Class[]{TObject.class, TElSSHForwardedConnection.class, Class.forName("[I"), Class.forName("[I"), TSBBoolean.class})).method.fpcDeepCopy(method);
    }

    final public void invoke(TObject Sender, TElSSHForwardedConnection Conn, int[] OfferedMethods, int[] ChosenMethod, TSBBoolean Accept)
    {
    	// The handler gets a new array of the same length, empty when OfferedMethods is null,
    	// filled by fpc_copy_shallow_array; ChosenMethod and Accept are passed as given, so values
    	// the handler writes into them reach the caller.
    	int[] childOfferedMethods = new int[((OfferedMethods != null) ? OfferedMethods.length : 0)];
        system.fpc_copy_shallow_array(OfferedMethods, childOfferedMethods, -1, -1);
        invokeObjectFunc(new Object[]{ Sender, Conn, childOfferedMethods, ChosenMethod, Accept });
    }
}
