/*
 * Adapts a five-argument callback with no result that carries a certificate, an OCSP URL string, a
 * client and an int error code. It is constructed from a Callback, a target with a code address
 * and a call convention, or a TMethod, and invoke forwards the values through invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidatorOCSPErrorEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbCertificateValidatorOCSPErrorEventCallback(TObject Sender, TElX509Certificate oCertificate, String sOCSPUrl, TElOCSPClient oClient, int ErrorCode);
   }

   public final void invoke(TObject Sender, TElX509Certificate oCertificate, String sOCSPUrl, TElOCSPClient oClient, int ErrorCode) {
      // ErrorCode is boxed to an Integer in the array, and the class list below describes it as
      // primitive int.class.
      invokeObjectFunc(new Object[]{Sender,oCertificate,sOCSPUrl,oClient,ErrorCode});
   }

   public TSBCertificateValidatorOCSPErrorEvent() {
   }

   public TSBCertificateValidatorOCSPErrorEvent(Callback callback) {
      new FpcBaseProcVarType(callback,"tsbCertificateValidatorOCSPErrorEventCallback",new Class[]{TObject.class,TElX509Certificate.class,String.class,TElOCSPClient.class,int.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCertificateValidatorOCSPErrorEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCertificateValidatorOCSPErrorEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
