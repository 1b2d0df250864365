/*
 * Binds a handler for rename requests that carry an old path, a new path, an int of flags, and
 * integer and string holders. Each invoke call passes these, unchanged, to the base class's
 * invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRenameFileEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerRenameFileEvent() {
   }

   /**
    * Both path parameters are String, so only their position tells old from new; the Class array
    * and the Callback method must keep the same order.
    */
   public TElSFTPServerRenameFileEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
         callback,
         "tElSFTPServerRenameFileEventCallback",
         new Class[]{
            TObject.class,
            String.class,
            String.class,
            Integer.TYPE,
            TSBInteger.class,
            TSBString.class
         }
      )).method.fpcDeepCopy(this.method);
   }

   public TElSFTPServerRenameFileEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerRenameFileEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The flags value is boxed to Integer in the array, which matches Integer.TYPE in the bound
    * signature.
    */
   public final void invoke(TObject sender, String oldPath, String newPath, int flags, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, oldPath, newPath, flags, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerRenameFileEventCallback(TObject sender, String oldPath, String newPath, int flags, TSBInteger errorCode, TSBString comment);
   }
}
