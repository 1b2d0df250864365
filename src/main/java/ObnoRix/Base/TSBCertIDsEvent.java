/*
 * Wraps a callback that takes a sender and an ArrayList and returns nothing. It is built from a
 * Callback, a target with a code address and a call convention, or a TMethod, and invoke hands
 * both arguments to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertIDsEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbCertIDsEventCallback(TObject Sender, ArrayList aCertIDs);
   }

   public final void invoke(TObject Sender, ArrayList aCertIDs) {
      invokeObjectFunc(new Object[]{Sender,aCertIDs});
   }

   public TSBCertIDsEvent() {
   }

   public TSBCertIDsEvent(Callback callback) {
      // ArrayList.class here must name the same type that the Callback's second parameter
      // declares.
      new FpcBaseProcVarType(callback,"tsbCertIDsEventCallback",new Class[]{TObject.class,ArrayList.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCertIDsEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCertIDsEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
