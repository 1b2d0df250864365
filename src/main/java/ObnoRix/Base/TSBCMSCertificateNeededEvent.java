/*
 * Wraps a callback that receives a sender and a TElCertificateLookup and returns a
 * TElX509Certificate. Besides the usual Callback, target and TMethod constructors, invoke calls
 * through invokeObjectFunc and casts what comes back to the certificate type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCMSCertificateNeededEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      TElX509Certificate tsbcmsCertificateNeededEventCallback(TObject Sender, TElCertificateLookup oLookup);
   }

   public final TElX509Certificate invoke(TObject Sender, TElCertificateLookup oLookup) {
      // If the callback returns any other type, the cast throws ClassCastException here. A null
      // result passes through the cast unchanged.
      return (TElX509Certificate)invokeObjectFunc(new Object[]{Sender,oLookup});
   }

   public TSBCMSCertificateNeededEvent() {
   }

   public TSBCMSCertificateNeededEvent(Callback callback) {
      new FpcBaseProcVarType(callback,"tsbcmsCertificateNeededEventCallback",new Class[]{TObject.class,TElCertificateLookup.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCMSCertificateNeededEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCMSCertificateNeededEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
