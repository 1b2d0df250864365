/*
 * Wraps a handler that takes a sender, a byte buffer, an int limit and a TSBInteger as a value
 * callable through FpcBaseProcVarType. invoke forwards the four arguments unchanged.
 */
package ObnoRix.SSHCommon;

import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHReceiveEvent extends FpcBaseProcVarType {

    public interface Callback {
        void tsshReceiveEventCallback(TObject sender, byte[] buffer, int maxsize, TSBInteger written);
    }

    public TSSHReceiveEvent() {
    }

    public TSSHReceiveEvent(Callback callback) throws ClassNotFoundException {
        // "[B" is the JVM class name for byte[], resolved with Class.forName. That call is why
        // this constructor declares ClassNotFoundException. Integer.TYPE matches the primitive int
        // parameter.
        new FpcBaseProcVarType(callback, "tsshReceiveEventCallback", new Class[]{TObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class}).method.fpcDeepCopy(method);
    }

    public TSSHReceiveEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHReceiveEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, byte[] par2, int par3, TSBInteger par4) {
        // The int argument is autoboxed to Integer when it is placed in the Object array.
        invokeObjectFunc(new Object[]{par1, par2, par3, par4});
    }

}
