/*
 * Wraps a method reference for the SFTP server's read-symlink event, whose handler takes a sender,
 * a path, a TElSftpFileInfo, and integer and string holders. A handler is bound at construction
 * from a Callback, a TMethod, or a target with a method name. Each invoke call packs its five
 * arguments, in order, for the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerReadSymLinkEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerReadSymLinkEvent() {
   }

   public TElSFTPServerReadSymLinkEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
         callback,
         "tElSFTPServerReadSymLinkEventCallback",
         new Class[]{
            TObject.class,
            String.class,
            TElSftpFileInfo.class,
            TSBInteger.class,
            TSBString.class
         }
      )).method.fpcDeepCopy(this.method);
   }

   public TElSFTPServerReadSymLinkEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerReadSymLinkEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * Arguments are packed in the same order as the Class array used for binding, so reordering
    * either side breaks the match.
    */
   public final void invoke(TObject sender, String path, TElSftpFileInfo fileInfo, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, path, fileInfo, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerReadSymLinkEventCallback(TObject sender, String path, TElSftpFileInfo fileInfo, TSBInteger errorCode, TSBString comment);
   }
}
