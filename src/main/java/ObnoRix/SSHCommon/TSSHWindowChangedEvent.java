/*
 * Wraps a handler that receives a sender and four ints, named columns, rows, pixel width and pixel
 * height, as a value callable through FpcBaseProcVarType. invoke forwards all five arguments in
 * order.
 */
package ObnoRix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSSHWindowChangedEvent extends FpcBaseProcVarType {

    public interface Callback {

        void tsshWindowChangedEventCallback(TObject sender, int Columns, int Rows, int WidthInPixels, int HeightInPixels);
    }

    public TSSHWindowChangedEvent() {
    }

    public TSSHWindowChangedEvent(Callback callback) {
        // Four Integer.TYPE entries match the four primitive int parameters, in the same order as
        // the Callback declaration.
        new FpcBaseProcVarType(callback, "tsshWindowChangedEventCallback", new Class[]{TObject.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}).method.fpcDeepCopy(method);
    }

    public TSSHWindowChangedEvent(Object instance, String callback, Class[] formalTypes) {
        super(instance, callback, formalTypes);
    }

    public TSSHWindowChangedEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject par1, int par2, int par3, int par4, int par5) {
        // Each int is autoboxed to Integer in the argument array, and the order must stay par2
        // through par5.
        invokeObjectFunc(new Object[]{par1, par2, par3, par4, par5});
    }

}
