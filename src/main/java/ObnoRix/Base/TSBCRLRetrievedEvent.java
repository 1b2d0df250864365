/*
 * Adapts a six-argument callback with no result to the inherited procedure-variable machinery.
 * Construction takes a Callback, a target with a code address and a call convention, or a TMethod,
 * and invoke forwards the certificate pair, the general name, the URL string and the CRL through
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCRLRetrievedEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbcrlRetrievedEventCallback(TObject Sender, TElX509Certificate oCertificate, TElX509Certificate oParentCertificate, TSBGeneralName oDistributionPointName, String sCRLUrl, TElAbstractCRL oCRL);
   }

   public final void invoke(TObject Sender, TElX509Certificate oCertificate, TElX509Certificate oParentCertificate, TSBGeneralName oDistributionPointName, String sCRLUrl, TElAbstractCRL oCRL) {
      // The first two certificate arguments have the same type, so only their positions keep the
      // child certificate first and the parent second. Any result is discarded.
      invokeObjectFunc(new Object[]{Sender,oCertificate,oParentCertificate,oDistributionPointName,sCRLUrl,oCRL});
   }

   public TSBCRLRetrievedEvent() {
   }

   public TSBCRLRetrievedEvent(Callback callback) {
      // The six classes must stay in the Callback's parameter order, with String.class fifth.
      new FpcBaseProcVarType(callback,"tsbcrlRetrievedEventCallback",new Class[]{TObject.class,TElX509Certificate.class,TElX509Certificate.class,TSBGeneralName.class,String.class,TElAbstractCRL.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCRLRetrievedEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCRLRetrievedEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
