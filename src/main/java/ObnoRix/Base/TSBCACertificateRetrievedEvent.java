/*
 * Wraps a callback that takes five arguments and returns nothing in the inherited
 * procedure-variable machinery. The event can be built from a Callback implementation, from a
 * target with a code address and a call convention, or from an existing TMethod, and invoke sends
 * each call on through the base class's invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCACertificateRetrievedEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbcaCertificateRetrievedEventCallback(TObject Sender, TElX509Certificate oCertificate, TSBGeneralName oName, String sCertificateUrl, TElX509Certificate oParentCertificate);
   }

   public final void invoke(TObject Sender, TElX509Certificate oCertificate, TSBGeneralName oName, String sCertificateUrl, TElX509Certificate oParentCertificate) {
      // Arguments go into the array in the order they are declared, which matches the class list
      // in the callback constructor. Any value that invokeObjectFunc returns is dropped.
      invokeObjectFunc(new Object[]{Sender,oCertificate,oName,sCertificateUrl,oParentCertificate});
   }

   public TSBCACertificateRetrievedEvent() {
   }

   public TSBCACertificateRetrievedEvent(Callback callback) {
      new FpcBaseProcVarType(callback,"tsbcaCertificateRetrievedEventCallback",new Class[]{TObject.class,TElX509Certificate.class,TSBGeneralName.class,String.class,TElX509Certificate.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCACertificateRetrievedEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCACertificateRetrievedEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
