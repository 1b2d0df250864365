/*
 * Adapts a six-argument callback with no result to the inherited procedure-variable machinery. It
 * is built from a Callback, a target with a code address and a call convention, or a TMethod, and
 * invoke forwards the element, protection info, hint, password and abort values through
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCKSFUnprotectionPasswordNeededEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbcksfUnprotectionPasswordNeededEventCallback(TObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement oElement, TElBuiltInCryptoKeyContainerFileProtectionInfo oInfo, String sPasswordHint, TSBString sPassword, TSBBoolean bAbort);
   }

   public final void invoke(TObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement oElement, TElBuiltInCryptoKeyContainerFileProtectionInfo oInfo, String sPasswordHint, TSBString sPassword, TSBBoolean bAbort) {
      // sPasswordHint is a plain String and comes before sPassword, a TSBString, which is the
      // reverse of the protection-password event's order.
      invokeObjectFunc(new Object[]{Sender,oElement,oInfo,sPasswordHint,sPassword,bAbort});
   }

   public TSBCKSFUnprotectionPasswordNeededEvent() {
   }

   public TSBCKSFUnprotectionPasswordNeededEvent(Callback callback) {
      // The class list follows the same positions as the Callback: String.class fourth and
      // TSBString.class fifth. A swap would no longer match the interface method.
      new FpcBaseProcVarType(callback,"tsbcksfUnprotectionPasswordNeededEventCallback",new Class[]{TObject.class,TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class,TElBuiltInCryptoKeyContainerFileProtectionInfo.class,String.class,TSBString.class,TSBBoolean.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCKSFUnprotectionPasswordNeededEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCKSFUnprotectionPasswordNeededEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
