/*
 * Wraps a handler that receives a sender, a TElSSHKey and a TSBBoolean as a value callable through
 * FpcBaseProcVarType. invoke passes the same TSBBoolean instance it was given, so the caller holds
 * that object after the call returns.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHKeyValidateEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsshKeyValidateEventCallback(TObject Sender, TElSSHKey ServerKey, TSBBoolean Valid);
    }

    public TSSHKeyValidateEvent() {
    }

    public TSSHKeyValidateEvent(Callback callback) {
        // The class array has to list TObject, TElSSHKey and TSBBoolean in the same order as the
        // Callback parameters.
        new FpcBaseProcVarType(callback, "tsshKeyValidateEventCallback", new Class[]{TObject.class, TElSSHKey.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSSHKeyValidateEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHKeyValidateEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, TElSSHKey par2, TSBBoolean par3) {
        // Wraps the three arguments in order for invokeObjectFunc.
        invokeObjectFunc(new Object[]{par1, par2, par3});
    }

}
