/*
 * Binds a handler for the vendor-ID event and passes each invoke call's sender,
 * TElSftpVendorIDExtension and TSBBoolean holder to the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBBoolean;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerSendVendorIDEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerSendVendorIDEvent() {
   }

   /**
    * The three classes mirror the Callback method's parameters in order. Unlike the byte-array
    * events, this constructor needs no Class.forName and declares no checked exception.
    */
   public TElSFTPServerSendVendorIDEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
         callback,
         "tElSFTPServerSendVendorIDEventCallback",
         new Class[]{TObject.class, TElSftpVendorIDExtension.class, TSBBoolean.class}
      )).method.fpcDeepCopy(this.method);
   }

   public TElSFTPServerSendVendorIDEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerSendVendorIDEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The three arguments are forwarded unchanged, in the bound order.
    */
   public final void invoke(TObject sender, TElSftpVendorIDExtension extension, TSBBoolean send) {
      this.invokeObjectFunc(new Object[]{sender, extension, send});
   }

   public interface Callback {
      void tElSFTPServerSendVendorIDEventCallback(TObject sender, TElSftpVendorIDExtension extension, TSBBoolean send);
   }
}
