/*
 * Adapts a five-argument callback with no result that carries a certificate, a CRL URL string, a
 * retriever and an int error code. The event is built from a Callback, a target with a code
 * address and a call convention, or a TMethod, and invoke passes the values through
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidatorCRLErrorEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbCertificateValidatorCRLErrorEventCallback(TObject Sender, TElX509Certificate oCertificate, String sCRLUrl, TElCustomCRLRetriever oRetriever, int ErrorCode);
   }

   public final void invoke(TObject Sender, TElX509Certificate oCertificate, String sCRLUrl, TElCustomCRLRetriever oRetriever, int ErrorCode) {
      // ErrorCode is boxed to an Integer inside the Object array, while the constructor's class
      // list names int.class to match the Callback.
      invokeObjectFunc(new Object[]{Sender,oCertificate,sCRLUrl,oRetriever,ErrorCode});
   }

   public TSBCertificateValidatorCRLErrorEvent() {
   }

   public TSBCertificateValidatorCRLErrorEvent(Callback callback) {
      new FpcBaseProcVarType(callback,"tsbCertificateValidatorCRLErrorEventCallback",new Class[]{TObject.class,TElX509Certificate.class,String.class,TElCustomCRLRetriever.class,int.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCertificateValidatorCRLErrorEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCertificateValidatorCRLErrorEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
