/*
 * Wraps a handler with no parameters that returns a boolean, callable through FpcBaseProcVarType.
 * Of the files here, only this one's invoke returns a value.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSSHMessageLoopEvent extends FpcBaseProcVarType {

    public interface Callback {
        boolean tsshMessageLoopEventCallback();
    }

    public TSSHMessageLoopEvent() {
    }

    public TSSHMessageLoopEvent(Callback callback) {
        // An empty class array means the binding expects a method with no parameters.
        new FpcBaseProcVarType(callback, "tsshMessageLoopEventCallback", new Class[0]).method.fpcDeepCopy(method);
    }

    public TSSHMessageLoopEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHMessageLoopEvent(TMethod m) {
        super(m);
    }

    public final boolean invoke() {
        // The Object result is cast to Boolean and unboxed, so a null result would throw
        // NullPointerException.
        return (Boolean) invokeObjectFunc(new Object[] {});
    }

}
