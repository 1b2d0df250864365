/*
 * Adapts a four-argument callback with no result to the inherited procedure-variable machinery.
 * Construction takes a Callback, a target with a code address and a call convention, or a TMethod,
 * and invoke hands the sender, element, protection info and retry flag to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCKSFUnprotectionPasswordInvalidEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbcksfUnprotectionPasswordInvalidEventCallback(TObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement oElement, TElBuiltInCryptoKeyContainerFileProtectionInfo oInfo, TSBBoolean bRetry);
   }

   public final void invoke(TObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement oElement, TElBuiltInCryptoKeyContainerFileProtectionInfo oInfo, TSBBoolean bRetry) {
      // The four values are packed in the order they are declared, and nothing is returned to the
      // caller.
      invokeObjectFunc(new Object[]{Sender,oElement,oInfo,bRetry});
   }

   public TSBCKSFUnprotectionPasswordInvalidEvent() {
   }

   public TSBCKSFUnprotectionPasswordInvalidEvent(Callback callback) {
      // The string matches the Callback method's name, and the class array lists its four
      // parameter types in order. Both have to change whenever the interface changes.
      new FpcBaseProcVarType(callback,"tsbcksfUnprotectionPasswordInvalidEventCallback",new Class[]{TObject.class,TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class,TElBuiltInCryptoKeyContainerFileProtectionInfo.class,TSBBoolean.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCKSFUnprotectionPasswordInvalidEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCKSFUnprotectionPasswordInvalidEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
