/*
 * Binds a handler for hash requests on an open handle. Each invoke call passes a sender, the
 * handle, a TElSftpCheckFileExtension, a TElSftpCheckFileReply, and integer and string holders to
 * the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestFileHashByHandleEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerRequestFileHashByHandleEvent() {
   }

   /**
    * The signature opens with two TObject entries, sender and then handle, before the extension
    * and reply types, so only position separates the first two.
    */
   public TElSFTPServerRequestFileHashByHandleEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
            callback,
            "tElSFTPServerRequestFileHashByHandleEventCallback",
            new Class[]{TObject.class, TObject.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class}
         )).method
         .fpcDeepCopy(this.method);
   }

   public TElSFTPServerRequestFileHashByHandleEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerRequestFileHashByHandleEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * Six arguments are packed in the bound order. Unlike TElSFTPServerRequestFileHashEvent, this
    * event carries the handle ahead of the extension.
    */
   public final void invoke(TObject sender, TObject handle, TElSftpCheckFileExtension extension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, handle, extension, reply, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerRequestFileHashByHandleEventCallback(
         TObject sender, TObject handle, TElSftpCheckFileExtension extension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString comment
      );
   }
}
