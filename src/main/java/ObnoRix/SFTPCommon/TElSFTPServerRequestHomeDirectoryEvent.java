/*
 * Binds a handler for home-directory requests, given a user name and a TSBString holder for the
 * directory. Each invoke call passes those, along with a sender and integer and string holders, to
 * the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerRequestHomeDirectoryEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerRequestHomeDirectoryEvent() {
   }

   /**
    * The user name is a plain String, while the home directory and the trailing comment are
    * TSBString, and the Class array must keep this split in order.
    */
   public TElSFTPServerRequestHomeDirectoryEvent(Callback callback) {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
            callback,
            "tElSFTPServerRequestHomeDirectoryEventCallback",
            new Class[]{TObject.class, String.class, TSBString.class, TSBInteger.class, TSBString.class}
         )).method
         .fpcDeepCopy(this.method);
   }

   public TElSFTPServerRequestHomeDirectoryEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerRequestHomeDirectoryEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The five arguments go through in the bound order without conversion.
    */
   public final void invoke(TObject sender, String userName, TSBString homeDirectory, TSBInteger errorCode, TSBString comment) {
      this.invokeObjectFunc(new Object[]{sender, userName, homeDirectory, errorCode, comment});
   }

   public interface Callback {
      void tElSFTPServerRequestHomeDirectoryEventCallback(
         TObject sender, String userName, TSBString homeDirectory, TSBInteger errorCode, TSBString comment
      );
   }
}
