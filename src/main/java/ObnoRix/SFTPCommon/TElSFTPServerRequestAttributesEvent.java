/*
 * Binds a handler for path-based attribute requests that carry a flag for following symbolic
 * links. Each invoke call passes a sender, the path, that flag, a TElSftpFileAttributes, and
 * integer and string holders to the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestAttributesEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerRequestAttributesEvent() {
   }

   /**
    * Boolean.TYPE is the primitive boolean class, which matches the Callback method's boolean
    * parameter, while Boolean.class would name a different type.
    */
   public TElSFTPServerRequestAttributesEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
            callback,
            "tElSFTPServerRequestAttributesEventCallback",
            new Class[]{
               TObject.class,
               String.class,
               Boolean.TYPE,
               TElSftpFileAttributes.class,
               TSBInteger.class,
               TSBString.class
            }
         )).method
         .fpcDeepCopy(this.method);
   }

   public TElSFTPServerRequestAttributesEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerRequestAttributesEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The followSymLinks value is boxed to Boolean when placed in the Object array, and the six
    * arguments keep the signature's order.
    */
   public final void invoke(TObject sender, String path, boolean followSymLinks, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, path, followSymLinks, attributes, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerRequestAttributesEventCallback(
         TObject sender, String path, boolean followSymLinks, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString comment
      );
   }
}
