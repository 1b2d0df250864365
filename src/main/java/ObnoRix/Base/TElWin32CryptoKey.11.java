package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElWin32CryptoKey extends TElCustomCryptoKey  {

  // Dispatches to the create__fpcvirtualclassmethod__ of the given class (virtual class constructor)
  public static TElWin32CryptoKey create(Class<? extends TElWin32CryptoKey> c, TElCustomCryptoProvider provider) {
    __fpc_virtualclassmethod_pv_t399 procVar = new __fpc_virtualclassmethod_pv_t399();
    ((__fpc_virtualclassmethod_pv_t399) new __fpc_virtualclassmethod_pv_t399(c, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(procVar);
    return ((__fpc_virtualclassmethod_pv_t399) procVar).invoke(provider);
  }

  /**
   * Ignores c and always builds a plain TElWin32CryptoKey, so a subclass needs its own method of
   * this name for create to return its type.
   */
  public static TElWin32CryptoKey create__fpcvirtualclassmethod__(Class<? extends TElWin32CryptoKey> c,
      TElCustomCryptoProvider provider) {
    return new TElWin32CryptoKey(provider);
  }

  public static void fpc_init_typed_consts_helper() { }

  /**
   * Reported without consulting the provider.
   */
  @Override
  public boolean getIsPersistent() { return true; }
  @Override
  public boolean getIsValid() { return true; }

  /**
   * Always empty; success and Buffer are left untouched.
   */
  @Override
  public byte[]  getKeyAttribute(byte[] Attribute, TSBBoolean success, byte[] Buffer) {
    return new byte[0];
  }
  @Override
  public void setKeyAttribute(byte[] Attribute, byte[] Value, boolean success) { }
  @Override
  public void commit(TElCPParameters Parameters) { }
  @Override
  public void update(TElCPParameters Parameters) { }

  @Override
  public boolean asyncOperationFinished() { return false; }
  @Override
  public void cancelPreparation() { }

  @Override
  public String getKeyHandle() { return ""; }
  @Override
  public TElCustomCryptoKeyContainer getKeyContainer() {
      // Callers must handle a null container.
      return null;
  }

  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static final class __fpc_virtualclassmethod_pv_t399 extends FpcBaseProcVarType {
    public __fpc_virtualclassmethod_pv_t399() { }

    public __fpc_virtualclassmethod_pv_t399(Object o, String s, Class[] cs) {
      super(o, s, cs);
    }

    public __fpc_virtualclassmethod_pv_t399(TMethod method) {
      super(method);
    }

    public final TElWin32CryptoKey invoke(TElCustomCryptoProvider provider) {
      return (TElWin32CryptoKey) invokeObjectFunc(new Object[]{provider});
    }
  }
}
