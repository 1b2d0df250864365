/*
 * Adapts a callback that takes a sender, a certificate and a validate-result object and returns
 * nothing. It is constructed from a Callback, a target with a code address and a call convention,
 * or a TMethod, and invoke sends the three values through invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidateEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbCertificateValidateEventCallback(TObject Sender, TElX509Certificate oCertificate, TElX509CertificateValidateResult oResult);
   }

   public final void invoke(TObject Sender, TElX509Certificate oCertificate, TElX509CertificateValidateResult oResult) {
      // The arguments are packed in the order they are declared, and any value that comes back is
      // discarded.
      invokeObjectFunc(new Object[]{Sender,oCertificate,oResult});
   }

   public TSBCertificateValidateEvent() {
   }

   public TSBCertificateValidateEvent(Callback callback) {
      new FpcBaseProcVarType(callback,"tsbCertificateValidateEventCallback",new Class[]{TObject.class,TElX509Certificate.class,TElX509CertificateValidateResult.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCertificateValidateEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCertificateValidateEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
