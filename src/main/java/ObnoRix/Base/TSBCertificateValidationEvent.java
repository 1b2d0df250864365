/*
 * Wraps a four-argument callback with no result for the inherited procedure-variable machinery. It
 * is built from a Callback, a target with a code address and a call convention, or a TMethod, and
 * invoke forwards the certificate, the certificate storage and the event parameters through
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidationEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbCertificateValidationEventCallback(TObject Sender, TElX509Certificate oCertificate, TElCustomCertStorage oCertStorage, TElCertificateValidationEventParams oParams);
   }

   public final void invoke(TObject Sender, TElX509Certificate oCertificate, TElCustomCertStorage oCertStorage, TElCertificateValidationEventParams oParams) {
      invokeObjectFunc(new Object[]{Sender,oCertificate,oCertStorage,oParams});
   }

   public TSBCertificateValidationEvent() {
   }

   public TSBCertificateValidationEvent(Callback callback) {
      // The name string and the four classes repeat the Callback method's name and parameter types
      // in order. Keep them matched with the interface.
      new FpcBaseProcVarType(callback,"tsbCertificateValidationEventCallback",new Class[]{TObject.class,TElX509Certificate.class,TElCustomCertStorage.class,TElCertificateValidationEventParams.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCertificateValidationEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCertificateValidationEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
