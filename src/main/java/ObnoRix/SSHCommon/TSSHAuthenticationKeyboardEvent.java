/*
 * Holds a bound handler that takes a sender, a prompt list, an array of echo flags and a response
 * list. invoke gives the handler its own copy of the flags but passes both lists as they are, so
 * changes to the lists reach the caller and changes to the flags do not.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TElStringList;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class TSSHAuthenticationKeyboardEvent extends FpcBaseProcVarType {

    public interface Callback
    {
        public void tsshAuthenticationKeyboardEventCallback(TObject sender, TElStringList prompts, boolean echo[], TElStringList responses);
    }

    public TSSHAuthenticationKeyboardEvent() {}

    public TSSHAuthenticationKeyboardEvent(Callback callback)
    {
        // copy the method record bound to the callback
        new FpcBaseProcVarType(callback, "tsshAuthenticationKeyboardEventCallback", new Class[] {
            TObject.class, TElStringList.class, boolean[].class, TElStringList.class
        }).method.fpcDeepCopy(method);
    }

    public TSSHAuthenticationKeyboardEvent(Object target, String methodName, Class[] parameters)
    {
        super(target, methodName, parameters);
    }

    public TSSHAuthenticationKeyboardEvent(TMethod method)
    {
        super(method);
    }

    public final void invoke(TObject sender, TElStringList prompts, boolean echo[], TElStringList responses)
    {
        // The copy is sized from echo and has length 0 when echo is null; for example, three flags
        // give a three-element copy.
        boolean echoCopy[] = new boolean[echo == null ? 0 : echo.length];
        system.fpc_copy_shallow_array(echo, echoCopy, -1, -1);
        invokeObjectFunc(new Object[] {
            sender, prompts, echoCopy, responses
        });
    }
}
