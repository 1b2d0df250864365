/*
 * Binds a handler for file-hash requests that carry no path or handle of their own. Each invoke
 * call passes a sender, a TElSftpCheckFileExtension, a TElSftpCheckFileReply, and integer and
 * string holders to the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestFileHashEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerRequestFileHashEvent() {
   }

   /**
    * The five classes match the Callback method's parameter list in order, which the binding needs
    * in order to name that method alongside its string name.
    */
   public TElSFTPServerRequestFileHashEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
            callback,
            "tElSFTPServerRequestFileHashEventCallback",
            new Class[]{TObject.class, TElSftpCheckFileExtension.class, TElSftpCheckFileReply.class, TSBInteger.class, TSBString.class}
         )).method
         .fpcDeepCopy(this.method);
   }

   public TElSFTPServerRequestFileHashEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerRequestFileHashEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The five arguments are forwarded in signature order, with nothing converted or boxed.
    */
   public final void invoke(TObject sender, TElSftpCheckFileExtension extension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, extension, reply, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerRequestFileHashEventCallback(
         TObject sender, TElSftpCheckFileExtension extension, TElSftpCheckFileReply reply, TSBInteger errorCode, TSBString comment
      );
   }
}
