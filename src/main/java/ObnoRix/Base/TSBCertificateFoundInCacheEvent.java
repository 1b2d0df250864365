/*
 * Adapts a five-argument callback with no result to the inherited procedure-variable machinery.
 * The event comes from a Callback, a target with a code address and a call convention, or a
 * TMethod, and invoke sends the certificate, validity, index and done flag through
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateFoundInCacheEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbCertificateFoundInCacheEventCallback(TObject Sender, TElX509Certificate oCertificate, TSBCertificateValidity cValidity, int Index, TSBBoolean bDoneCertificateValidation);
   }

   public final void invoke(TObject Sender, TElX509Certificate oCertificate, TSBCertificateValidity cValidity, int Index, TSBBoolean bDoneCertificateValidation) {
      // Index is boxed to an Integer when it goes into the Object array.
      invokeObjectFunc(new Object[]{Sender,oCertificate,cValidity,Index,bDoneCertificateValidation});
   }

   public TSBCertificateFoundInCacheEvent() {
   }

   public TSBCertificateFoundInCacheEvent(Callback callback) {
      // The class list uses the primitive int.class for Index, matching the Callback's declared
      // int parameter rather than the boxed type.
      new FpcBaseProcVarType(callback,"tsbCertificateFoundInCacheEventCallback",new Class[]{TObject.class,TElX509Certificate.class,TSBCertificateValidity.class,int.class,TSBBoolean.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCertificateFoundInCacheEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCertificateFoundInCacheEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
