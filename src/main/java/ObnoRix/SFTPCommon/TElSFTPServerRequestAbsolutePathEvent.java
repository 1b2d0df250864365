/*
 * Binds a handler for absolute-path requests and passes seven arguments from each invoke call to
 * the base class's invokeObjectFunc. These are a sender, the requested path, a TSBString holder, a
 * TSBSftpRealpathControl, a TElStringList, and integer and string holders.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestAbsolutePathEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerRequestAbsolutePathEvent() {
   }

   /**
    * The seven entries in the Class array mirror the Callback method's parameters one for one.
    * Adding or moving a parameter means changing this array, the interface and invoke together.
    */
   public TElSFTPServerRequestAbsolutePathEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
            callback,
            "tElSFTPServerRequestAbsolutePathEventCallback",
            new Class[]{
               TObject.class,
               String.class,
               TSBString.class,
               TSBSftpRealpathControl.class,
               TElStringList.class,
               TSBInteger.class,
               TSBString.class
            }
         )).method
         .fpcDeepCopy(this.method);
   }

   public TElSFTPServerRequestAbsolutePathEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerRequestAbsolutePathEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The Object array keeps the same seven-argument order and converts nothing, so the handler
    * receives exactly what the caller passed.
    */
   public final void invoke(
      TObject sender, String path, TSBString absolutePath, TSBSftpRealpathControl control, TElStringList pathList, TSBInteger errorCode, TSBString comment
   ) {
      this.invokeObjectFunc(new Object[]{sender, path, absolutePath, control, pathList, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerRequestAbsolutePathEventCallback(
         TObject sender, String path, TSBString absolutePath, TSBSftpRealpathControl control, TElStringList pathList, TSBInteger errorCode, TSBString comment
      );
   }
}
