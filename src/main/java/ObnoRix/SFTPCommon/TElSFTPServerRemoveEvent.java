/*
 * Binds a handler for the server's remove event and passes each invoke call's sender, path, and
 * integer and string holders to the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRemoveEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerRemoveEvent() {
   }

   public TElSFTPServerRemoveEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
            callback,
            "tElSFTPServerRemoveEventCallback",
            new Class[]{TObject.class, String.class, TSBInteger.class, TSBString.class}
         )).method
         .fpcDeepCopy(this.method);
   }

   public TElSFTPServerRemoveEvent(TMethod method) {
      super(method);
   }

   /**
    * Binds any object's method by name, so the parameter types must list the four invoke arguments
    * in the same order the Callback constructor uses.
    */
   public TElSFTPServerRemoveEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The four arguments go into the array in the order that the bound signature lists them.
    */
   public final void invoke(TObject sender, String path, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, path, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerRemoveEventCallback(TObject sender, String path, TSBInteger errorCode, TSBString comment);
   }
}
