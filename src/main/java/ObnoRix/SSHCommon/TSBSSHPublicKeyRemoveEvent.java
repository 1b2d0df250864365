/*
 * Holds a bound handler that takes a sender, a TElSSHKey, a TSBInteger and a TSBString, set from a
 * Callback, a target with a method name, or a TMethod. invoke forwards the four arguments through
 * invokeObjectFunc.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeyRemoveEvent extends FpcBaseProcVarType {
    public TSBSSHPublicKeyRemoveEvent() {}

    public TSBSSHPublicKeyRemoveEvent(Object obj, String method, Class params[]) {
        super(obj, method, params);
    }

    /**
     * The handler method is located by this name and by the Class array, which lists the Callback
     * parameter types in order; keep both in step with the interface.
     */
    public TSBSSHPublicKeyRemoveEvent(Callback callback) {
        // copy the method record bound to the callback
        new FpcBaseProcVarType
            (callback, "tsbsshPublicKeyRemoveEventCallback", new Class[] {
                TObject.class, TElSSHKey.class, TSBInteger.class, TSBString.class
            }).method.fpcDeepCopy(method);
    }

    public TSBSSHPublicKeyRemoveEvent(TMethod tmethod) {
        super(tmethod);
    }

    public final void invoke(TObject sender, TElSSHKey key, TSBInteger number, TSBString text) {
        // Any value that invokeObjectFunc returns is dropped.
        invokeObjectFunc(new Object[] {
            sender, key, number, text
        });
    }

    public static interface Callback {
        public abstract void tsbsshPublicKeyRemoveEventCallback(TObject sender, TElSSHKey key, TSBInteger number, TSBString text);
    }
}
