/*
 * Wraps a callback that takes a sender and two certificates and returns a TElCustomCRLStorage. It
 * can be constructed from a Callback, a target with a code address and a call convention, or a
 * TMethod, and invoke casts the result of invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCRLNeededEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      TElCustomCRLStorage tsbcrlNeededEventCallback(TObject Sender, TElX509Certificate oCertificate, TElX509Certificate oParentCertificate);
   }

   public final TElCustomCRLStorage invoke(TObject Sender, TElX509Certificate oCertificate, TElX509Certificate oParentCertificate) {
      // oCertificate and oParentCertificate share one type, so the class list cannot tell them
      // apart and a swap would go unnoticed. A returned value of a type other than
      // TElCustomCRLStorage fails the cast.
      return (TElCustomCRLStorage)invokeObjectFunc(new Object[]{Sender,oCertificate,oParentCertificate});
   }

   public TSBCRLNeededEvent() {
   }

   public TSBCRLNeededEvent(Callback callback) {
      new FpcBaseProcVarType(callback,"tsbcrlNeededEventCallback",new Class[]{TObject.class,TElX509Certificate.class,TElX509Certificate.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCRLNeededEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCRLNeededEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
