/*
 * Wraps a callback that takes a sender, a certificate, a general name and an address string and
 * returns a TElX509Certificate. Construction takes a Callback, a target with a code address and a
 * call convention, or a TMethod, and invoke casts what invokeObjectFunc returns.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateRetrievalEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      TElX509Certificate tsbCertificateRetrievalEventCallback(TObject Sender, TElX509Certificate Certificate, TSBGeneralName oName, String sAddress);
   }

   public final TElX509Certificate invoke(TObject Sender, TElX509Certificate Certificate, TSBGeneralName oName, String sAddress) {
      // A result of another type throws ClassCastException at this cast, while a null result is
      // returned unchanged.
      return (TElX509Certificate)invokeObjectFunc(new Object[]{Sender,Certificate,oName,sAddress});
   }

   public TSBCertificateRetrievalEvent() {
   }

   public TSBCertificateRetrievalEvent(Callback callback) {
      new FpcBaseProcVarType(callback,"tsbCertificateRetrievalEventCallback",new Class[]{TObject.class,TElX509Certificate.class,TSBGeneralName.class,String.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCertificateRetrievalEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCertificateRetrievalEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
