/*
 * Binds a handler for available-space requests and passes each invoke call's sender, path,
 * TElSftpSpaceAvailableReply, and integer and string holders to the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestAvailableSpaceEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerRequestAvailableSpaceEvent() {
   }

   /**
    * The five classes listed mirror the Callback method's parameters in order, so a change to one
    * needs the same change to the other and to invoke.
    */
   public TElSFTPServerRequestAvailableSpaceEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
         callback,
         "tElSFTPServerRequestAvailableSpaceEventCallback",
         new Class[]{
            TObject.class,
            String.class,
            TElSftpSpaceAvailableReply.class,
            TSBInteger.class,
            TSBString.class
         }
      )).method.fpcDeepCopy(this.method);
   }

   public TElSFTPServerRequestAvailableSpaceEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerRequestAvailableSpaceEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * Arguments go through in the same order without conversion, and the reply object is handed
    * over as is, not copied here.
    */
   public final void invoke(TObject sender, String path, TElSftpSpaceAvailableReply reply, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, path, reply, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerRequestAvailableSpaceEventCallback(
         TObject sender, String path, TElSftpSpaceAvailableReply reply, TSBInteger errorCode, TSBString comment
      );
   }
}
