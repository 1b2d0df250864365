/*
 * Wraps a handler that receives a sender, a TElSSHKey and a TSBBoolean as a value callable through
 * FpcBaseProcVarType. invoke forwards the three arguments in order to whatever method was bound by
 * a constructor.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHPrivateKeyNeededEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsshPrivateKeyNeededEventCallback(TObject sender, TElSSHKey Key, TSBBoolean Handled);
    }

    public TSSHPrivateKeyNeededEvent() {
    }

    public TSSHPrivateKeyNeededEvent(Callback callback) {
        // Looks up the Callback method by this exact name together with the TObject, TElSSHKey and
        // TSBBoolean types. Renaming the interface method means changing this string too.
        new FpcBaseProcVarType(callback, "tsshPrivateKeyNeededEventCallback", new Class[]{TObject.class, TElSSHKey.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSSHPrivateKeyNeededEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHPrivateKeyNeededEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, TElSSHKey par2, TSBBoolean par3) {
        // Returns nothing, so a handler can only report back through the objects passed in.
        invokeObjectFunc(new Object[]{par1, par2, par3});
    }
}
