/*
 * Binds a handler for outgoing data, given a sender, a byte buffer and two ints for start and
 * size. Each invoke call passes these to the base class's invokeObjectFunc.
 */
package ObnoRix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSFTPServerSendEvent extends org.freepascal.rtl.FpcBaseProcVarType {
   public TElSFTPServerSendEvent() {
   }

   /**
    * Class.forName("[B") is the byte[] class, and that lookup is why ClassNotFoundException is
    * declared.
    */
   public TElSFTPServerSendEvent(Callback callback) throws ClassNotFoundException {
      // bind the callback method and copy the resulting method pointer into this event
      (new FpcBaseProcVarType(
         callback,
         "tElSFTPServerSendEventCallback",
         new Class[]{TObject.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE}
      )).method.fpcDeepCopy(this.method);
   }

   public TElSFTPServerSendEvent(TMethod method) {
      super(method);
   }

   public TElSFTPServerSendEvent(Object target, String methodName, Class[] parameterTypes) {
      super(target, methodName, parameterTypes);
   }

   /**
    * Start and size are boxed to Integer, matching the two Integer.TYPE entries. Because both have
    * the same type, swapping them here would swap them in the handler unnoticed.
    */
   public final void invoke(TObject sender, byte[] buffer, int start, int size) {
      this.invokeObjectFunc(new Object[]{sender, buffer, start, size});
   }

   public interface Callback {
      void tElSFTPServerSendEventCallback(TObject sender, byte[] buffer, int start, int size);
   }
}
