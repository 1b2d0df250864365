/*
 * Binds a handler for StatVFS requests on a path and passes each invoke call's sender, path,
 * TElSftpStatVFSReply, and integer and string holders to the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestStatVFSEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerRequestStatVFSEvent() {
   }

   /**
    * The Class array lists the same five types in the same order as the Callback method, so the
    * name and types together identify one method.
    */
   public TElSFTPServerRequestStatVFSEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
         callback,
         "tElSFTPServerRequestStatVFSEventCallback",
         new Class[]{
            TObject.class,
            String.class,
            TElSftpStatVFSReply.class,
            TSBInteger.class,
            TSBString.class
         }
      )).method.fpcDeepCopy(this.method);
   }

   public TElSFTPServerRequestStatVFSEvent(TMethod method) {
      super(method);
   }

   /**
    * Binds a method chosen by name on any object, and its parameter types should follow the same
    * five-argument order.
    */
   public TElSFTPServerRequestStatVFSEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The arguments are packed in signature order and passed on unchanged.
    */
   public final void invoke(TObject sender, String path, TElSftpStatVFSReply reply, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, path, reply, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerRequestStatVFSEventCallback(TObject sender, String path, TElSftpStatVFSReply reply, TSBInteger errorCode, TSBString comment);
   }
}
