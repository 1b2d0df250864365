/*
 * Binds a handler that receives a sender, a TSBString path holder, and integer and string holders,
 * and passes each invoke call's arguments to the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerReturnPathEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerReturnPathEvent() {
   }

   /**
    * Unlike the remove event, the path here is a TSBString rather than a String, so
    * TSBString.class follows the sender in the Class array.
    */
   public TElSFTPServerReturnPathEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
            callback,
            "tElSFTPServerReturnPathEventCallback",
            new Class[]{TObject.class, TSBString.class, TSBInteger.class, TSBString.class}
         )).method
         .fpcDeepCopy(this.method);
   }

   public TElSFTPServerReturnPathEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerReturnPathEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The four arguments go through unchanged, in the bound order.
    */
   public final void invoke(TObject sender, TSBString path, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, path, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerReturnPathEventCallback(TObject sender, TSBString path, TSBInteger errorCode, TSBString comment);
   }
}
