/*
 * Binds a handler for attribute requests keyed by a handle object rather than a path. Each invoke
 * call passes a sender, the handle, a TElSftpFileAttributes, and integer and string holders to the
 * base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestAttributes2Event extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerRequestAttributes2Event() {
   }

   /**
    * Sender and handle are both TObject.class in the signature, so only their order keeps them
    * apart.
    */
   public TElSFTPServerRequestAttributes2Event(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
            callback,
            "tElSFTPServerRequestAttributes2EventCallback",
            new Class[]{TObject.class, TObject.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class}
         )).method
         .fpcDeepCopy(this.method);
   }

   public TElSFTPServerRequestAttributes2Event(TMethod method) {
      super(method);
   }

   public TElSFTPServerRequestAttributes2Event(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The five arguments are forwarded untouched, in signature order, with the handle passed on as
    * a plain TObject.
    */
   public final void invoke(TObject sender, TObject handle, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, handle, attributes, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerRequestAttributes2EventCallback(
         TObject sender, TObject handle, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString comment
      );
   }
}
