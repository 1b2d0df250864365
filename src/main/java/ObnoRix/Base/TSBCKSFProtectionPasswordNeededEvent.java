/*
 * Connects a six-argument callback to the inherited procedure-variable machinery. The event is set
 * up from a Callback, from a target with a code address and a call convention, or from a TMethod,
 * and invoke passes the element, protection info, password, hint and abort values on through
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCKSFProtectionPasswordNeededEvent extends FpcBaseProcVarType
{
   public interface Callback
   {
      void tsbcksfProtectionPasswordNeededEventCallback(TObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement oElement, TElBuiltInCryptoKeyContainerFileProtectionInfo oInfo, TSBString sPassword, TSBString sPasswordHint, TSBBoolean bAbort);
   }

   public final void invoke(TObject Sender, TElBuiltInCryptoKeyContainerFileEncapsulatedElement oElement, TElBuiltInCryptoKeyContainerFileProtectionInfo oInfo, TSBString sPassword, TSBString sPasswordHint, TSBBoolean bAbort) {
      // Here sPassword comes before sPasswordHint, and both are TSBString. The
      // unprotection-password event uses the reverse order with a plain String hint, so neither
      // list can be copied straight to the other.
      invokeObjectFunc(new Object[]{Sender,oElement,oInfo,sPassword,sPasswordHint,bAbort});
   }

   public TSBCKSFProtectionPasswordNeededEvent() {
   }

   public TSBCKSFProtectionPasswordNeededEvent(Callback callback) {
      // The name string repeats the Callback method's name exactly, and the six classes repeat its
      // parameter types in order, so change them together with the interface.
      new FpcBaseProcVarType(callback,"tsbcksfProtectionPasswordNeededEventCallback",new Class[]{TObject.class,TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class,TElBuiltInCryptoKeyContainerFileProtectionInfo.class,TSBString.class,TSBString.class,TSBBoolean.class}).method.fpcDeepCopy(this.method);
   }

   public TSBCKSFProtectionPasswordNeededEvent(Object aTarget, String aCodeAddress, Class[] aCallConvention) {
      super(aTarget,aCodeAddress,aCallConvention);
   }

   public TSBCKSFProtectionPasswordNeededEvent(TMethod aFromMethod) {
      super(aFromMethod);
   }
}
