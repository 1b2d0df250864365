/*
 * Wraps a callback that takes a sender, four byte arrays and a parameters object and returns
 * nothing. It is built from a Callback, a target with a code address and a call convention, or a
 * TMethod, and invoke forwards everything through invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateOCSPCheckEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbCertificateOCSPCheckEventCallback(TObject Sender, byte[] aCertificateID, byte[] aIssuerID, byte[] aOCSPResponderID, byte[] aResponse, TElCertificateOCSPCheckParams oParams);
   }

   public final void invoke(TObject Sender, byte[] aCertificateID, byte[] aIssuerID, byte[] aOCSPResponderID, byte[] aResponse, TElCertificateOCSPCheckParams oParams) {
      // The four byte arrays are passed as references, so the callback receives the caller's own
      // arrays.
      invokeObjectFunc(new Object[]{Sender,aCertificateID,aIssuerID,aOCSPResponderID,aResponse,oParams});
   }

   public TSBCertificateOCSPCheckEvent() {
   }

   public TSBCertificateOCSPCheckEvent(Callback callback) throws ClassNotFoundException
   {
      // Class.forName("[B") resolves the JVM name of byte[] to the same Class as byte[].class.
      // Because forName declares the checked ClassNotFoundException, this constructor carries the
      // throws clause.
      new FpcBaseProcVarType(callback,"tsbCertificateOCSPCheckEventCallback",new Class[]{TObject.class,java.lang.Class.forName("[B"),java.lang.Class.forName("[B"),java.lang.Class.forName("[B"),java.lang.Class.forName("[B"),TElCertificateOCSPCheckParams.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCertificateOCSPCheckEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCertificateOCSPCheckEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
