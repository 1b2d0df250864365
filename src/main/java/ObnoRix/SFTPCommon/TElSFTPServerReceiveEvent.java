/*
 * Binds a handler for received data and passes each invoke call's sender, byte buffer, int count
 * and TSBInteger holder to the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerReceiveEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerReceiveEvent() {
   }

   /**
    * Class.forName("[B") yields the byte[] class, and that lookup is why this constructor declares
    * ClassNotFoundException.
    */
   public TElSFTPServerReceiveEvent(Callback callback) throws ClassNotFoundException {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
         callback,
         "tElSFTPServerReceiveEventCallback",
         new Class[]{
            TObject.class,
            Class.forName("[B"),
            Integer.TYPE,
            TSBInteger.class
         }
      )).method.fpcDeepCopy(this.method);
   }

   public TElSFTPServerReceiveEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerReceiveEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * The int count is boxed to Integer when it is placed in the array, which matches the
    * Integer.TYPE entry in the bound signature.
    */
   public final void invoke(TObject sender, byte[] buffer, int count, TSBInteger received) {
      this.invokeObjectFunc(new Object[]{sender, buffer, count, received});
   }

   public interface Callback {
      void tElSFTPServerReceiveEventCallback(TObject sender, byte[] buffer, int count, TSBInteger received);
   }
}
