/*
 * Wraps a provider-held crypto key object as symmetric key material. Constructors choose a
 * provider: the one passed in, one from a manager, the key's own, or one from the default manager.
 * They then create or adopt the key, and most accessors forward to it. Keys can be set directly,
 * generated, or derived from a password by PKCS#5 v2, BCrypt or scrypt. Buffer load and save go
 * through the key's secret import and export, and the stream versions wrap that data in length
 * fields. Destroy calls reset for the two handle fields, then releases the key through the key's
 * own provider.
 */
package ObnoRix.Base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSymmetricKeyMaterial extends TElKeyMaterial
{
  /**
   * Zero means no handle is held. reset releases any nonzero value in this field or FWin32Prov and
   * sets it back to zero.
   */
  long FWin32Handle;
  long FWin32Prov;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Typed callable for the create overload that takes only a provider. invoke boxes its arguments
   * into an Object array for invokeObjectFunc and casts the result back. The five classes below do
   * the same for the other create overloads.
   */
  private static final class CreateProcVar56 extends FpcBaseProcVarType
  {
    public CreateProcVar56() {
    }

    public CreateProcVar56(Object obj, String methodName, Class[] parameterTypes) {
      super(obj,
          methodName,
          parameterTypes);
    }

    public CreateProcVar56(TMethod proc) {
      super(proc);
    }

    public final TElSymmetricKeyMaterial invoke(TElCustomCryptoProvider prov) {
      return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {prov});
    }

  }
  private static final class CreateProcVar66 extends FpcBaseProcVarType
  {
    public CreateProcVar66() {
    }

    public CreateProcVar66(Object obj, String methodName, Class[] parameterTypes) {
      super(obj,
          methodName,
          parameterTypes);
    }

    public CreateProcVar66(TMethod proc) {
      super(proc);
    }

    public final TElSymmetricKeyMaterial invoke(TElCustomCryptoKey key, TElCustomCryptoProvider prov) {
      return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {key, prov});
    }

  }
  private static final class CreateProcVar76 extends FpcBaseProcVarType
  {
    public CreateProcVar76() {
    }

    public CreateProcVar76(Object obj, String methodName, Class[] parameterTypes) {
      super(obj,
          methodName,
          parameterTypes);
    }

    public CreateProcVar76(TMethod proc) {
      super(proc);
    }

    public final TElSymmetricKeyMaterial invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov) {
      return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {manager, prov});
    }

  }
  private static final class CreateProcVar86 extends FpcBaseProcVarType
  {
    public CreateProcVar86() {
    }

    public CreateProcVar86(Object obj, String methodName, Class[] parameterTypes) {
      super(obj,
          methodName,
          parameterTypes);
    }

    public CreateProcVar86(TMethod proc) {
      super(proc);
    }

    public final TElSymmetricKeyMaterial invoke(TElCustomCryptoKey key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov) {
      return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {key, manager, prov});
    }

  }
  private static final class CreateProcVar96 extends FpcBaseProcVarType
  {
    public CreateProcVar96() {
    }

    public CreateProcVar96(Object obj, String methodName, Class[] parameterTypes) {
      super(obj,
          methodName,
          parameterTypes);
    }

    public CreateProcVar96(TMethod proc) {
      super(proc);
    }

    public final TElSymmetricKeyMaterial invoke(int alg, TElCustomCryptoProvider prov) {
      return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {alg, prov});
    }

  }
  private static final class CreateProcVar106 extends FpcBaseProcVarType
  {
    public CreateProcVar106() {
    }

    public CreateProcVar106(Object obj, String methodName, Class[] parameterTypes) {
      super(obj,
          methodName,
          parameterTypes);
    }

    public CreateProcVar106(TMethod proc) {
      super(proc);
    }

    public final TElSymmetricKeyMaterial invoke(int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov) {
      return (TElSymmetricKeyMaterial) invokeObjectFunc(new Object[] {alg, manager, prov});
    }

  }

  /**
   * A null prov falls back to the default manager's provider for the fixed algorithm constant. A
   * new key for that same constant is then created, so FCryptoKey and FProvider are always set
   * once this returns.
   */
  public TElSymmetricKeyMaterial(TElCustomCryptoProvider prov)
  {
    TElCustomCryptoProvider lprov;
    FWin32Handle = 0;
    FWin32Prov = 0;
    lprov = prov;
    if (lprov == null)
      lprov = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(28706, 0);
    FCryptoKey = lprov.createKey(28706, 0, null);
    FProvider = lprov;
  }

  /**
   * The key is adopted, not created. When prov is null its provider is read from key, so key must
   * then be non-null.
   */
  public TElSymmetricKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProvider prov)
  {
    TElCustomCryptoProvider lprov;
    FWin32Handle = 0;
    FWin32Prov = 0;
    lprov = prov;
    if (lprov == null)
      lprov = key.getCryptoProvider();
    FCryptoKey = key;
    FProvider = lprov;
  }

  /**
   * The provider is chosen in this order: prov, then manager, then the default manager. The key is
   * created for the same fixed algorithm constant.
   */
  public TElSymmetricKeyMaterial(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov)
  {
    TElCustomCryptoProvider lprov;
    FWin32Handle = 0;
    FWin32Prov = 0;
    lprov = prov;
    if (lprov == null)
    {
      if (manager != null)
        lprov = manager.getSuitableProvider(28706, 0);
      else
        lprov = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(28706, 0);
    }
    FCryptoKey = lprov.createKey(28706, 0, null);
    FProvider = lprov;
  }

  public TElSymmetricKeyMaterial(TElCustomCryptoKey key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov)
  {
    TElCustomCryptoProvider lprov;
    FWin32Handle = 0;
    FWin32Prov = 0;
    lprov = prov;
    if (lprov == null)
      lprov = key.getCryptoProvider();
    FCryptoKey = key;
    FProvider = lprov;
  }

  /**
   * The provider fallback still asks for the fixed algorithm constant, but the key itself is
   * created for alg.
   */
  public TElSymmetricKeyMaterial(int alg, TElCustomCryptoProvider prov)
  {
    TElCustomCryptoProvider lprov;
    FWin32Handle = 0;
    FWin32Prov = 0;
    lprov = prov;
    if (lprov == null)
      lprov = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(28706, 0);
    FCryptoKey = lprov.createKey(alg, 0, null);
    FProvider = lprov;
  }

  public TElSymmetricKeyMaterial(int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov)
  {
    TElCustomCryptoProvider lprov;
    FWin32Handle = 0;
    FWin32Prov = 0;
    lprov = prov;
    if (lprov == null)
    {
      if (manager != null)
        lprov = manager.getSuitableProvider(28706, 0);
      else
        lprov = SBCryptoProvManager.defaultCryptoProviderManager().getSuitableProvider(28706, 0);
    }
    FCryptoKey = lprov.createKey(alg, 0, null);
    FProvider = lprov;
  }

  /**
   * reset runs first so the handle fields are cleared before the key goes. The key is released
   * through its own provider, not FProvider, and FProvider is cleared before the parent's Destroy
   * runs.
   */
  @Override
  public void Destroy()
  {
    TElCustomCryptoProvider prov;
    TElCustomCryptoKey[] key;
    reset();
    if (FCryptoKey != null)
    {
      prov = FCryptoKey.getCryptoProvider();
      // The key goes in a one-element holder so releaseKey can replace the reference. Whatever it
      // leaves there is stored back into FCryptoKey.
      key = new TElCustomCryptoKey[1];
      key[0] = FCryptoKey;
      prov.releaseKey(key);
      FCryptoKey = key[0];
    }
    FProvider = null;
    super.Destroy();
  }

  public TElSymmetricKeyMaterial()
  {
  }

  public final void setKey(byte[] value)
  {
    FCryptoKey.setValue(SBUtils.cloneArray(value));
  }

  public final void setIV(byte[] value)
  {
    FCryptoKey.setIV(SBUtils.cloneArray(value));
  }

  public final byte[] getKey()
  {
    return FCryptoKey.getValue();
  }

  public final byte[] getIV()
  {
    return FCryptoKey.getIV();
  }

  @Override
  public int getAlgorithm()
  {
    return FCryptoKey.getAlgorithm();
  }

  /**
   * Changes the algorithm of the existing key object. FCryptoKey keeps pointing at the same
   * instance.
   */
  public final void setAlgorithm(int value)
  {
    FCryptoKey.changeAlgorithm(value);
  }

  /**
   * Asks the key to generate bits of key data. A fresh progress callback is passed and the other
   * two arguments are null.
   */
  @Override
  public void generate(int bits)
  {
    TSBProgressFunc tmp;
    tmp = new TSBProgressFunc();
    FCryptoKey.generate(bits, null, tmp, null);
  }

  /**
   * bits must be a multiple of 8. For example, 128 gives 16 random bytes as the new IV, while 12
   * throws before anything is generated.
   */
  public void generateIV(int bits)
  {
    byte[] iv;
    iv = new byte[0];
    if (bits % 8 != 0)
      throw new EElSymmetricCryptoError("Invalid input block size");
    iv = (byte[]) system.fpc_setlength_dynarr_generic(iv, new byte[bits >>> 3], false, true);
    SBRandom.sbRndGenerate(iv, 0, bits >>> 3);
    setIV(iv);
  }

  /**
   * Each shorter overload fills in one default and forwards. Here the salt becomes the empty
   * string, next the iterations become G_DefDeriveKeyIterations, and the derivation is always
   * PKCS#5 v2.
   */
  public final void deriveKey(int keyLen, String password)
  {
    deriveKey(keyLen,
        password, "");
  }

  public final void deriveKey(int keyLen, String password, String salt)
  {
    byte[] arr;
    // The salt string is encoded as UTF-8 bytes, then those temporary bytes go to releaseArray
    // once the key has been derived.
    arr = SBStrUtils.strToUTF8(salt);
    deriveKey(keyLen,
        password,
        arr);
    byte[][] tmp219 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp219,0);
    tmp219[0] = arr;
    SBUtils.releaseArray(tmp219
      );
    arr = tmp219[0];
  }

  public final void deriveKey(int keyLen, String password, byte[] salt)
  {
    deriveKey(keyLen,
        password,
        salt,
        SBSymmetricCrypto.G_DefDeriveKeyIterations);
  }

  /**
   * Derives the key bytes with PKCS#5 v2, installs them with setKey, then passes the temporary
   * array to releaseArray through a one-element holder. The holder lets the helper replace the
   * reference, and the result is written back into arr.
   */
  public final void deriveKey(int keyLen, String password, byte[] salt, int iterations)
  {
    byte[] arr;
    arr = deriveKeyMaterial(keyLen,
        password,
        salt,
        iterations,
        TSBKeyDerivationAlgorithm.kdaPKCS5v2
      );
    setKey(arr);
    byte[][] tmp235 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp235,0);
    tmp235[0] = arr;
    SBUtils.releaseArray(tmp235
      );
    arr = tmp235[0];
  }

  /**
   * Same as the four-argument form, but the pseudo-random function is prfAlg instead of the
   * default constant.
   */
  public final void deriveKey(int keyLen, String password, byte[] salt, int iterations, int prfAlg)
  {
    byte[] arr;
    arr = deriveKeyMaterial(keyLen,
        password,
        salt,
        iterations,
        TSBKeyDerivationAlgorithm.kdaPKCS5v2,
        prfAlg);
    setKey(arr);
    byte[][] tmp251 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp251,0);
    tmp251[0] = arr;
    SBUtils.releaseArray(tmp251
      );
    arr = tmp251[0];
  }

  /**
   * Uses a fixed default constant for the pseudo-random function.
   */
  public static byte[] deriveKeyMaterial(int keyLen, String password, byte[] salt, int iterations, TSBKeyDerivationAlgorithm alg)
  {
    return deriveKeyMaterial ( keyLen, password,
                               salt, iterations, alg, 29441);
  }

  /**
   * Chooses the derivation by the enum's ordinal: 0 is PKCS#5 v2, 1 is BCrypt and 2 is scrypt. Any
   * other ordinal skips every branch and returns the empty array set up at the start.
   */
  public static byte[] deriveKeyMaterial(int keyLen, String password, byte[] salt, int iterations, TSBKeyDerivationAlgorithm alg, int prfAlg)
  {
    byte[] result;
    TElPKCS5PBE pKCS5;
    byte[] passBytes;
    result = new byte[0];
    switch (alg.fpcOrdinal())
    {
      // PKCS#5 v2
      case 0 :
        // try/finally makes sure the PBE object is freed even when setting a parameter or deriving
        // throws.
        pKCS5 = new TElPKCS5PBE(28677,28932,true);
        try
        {
          pKCS5.setSalt(salt);
          pKCS5.setIterationCount(iterations);
          pKCS5.setPseudoRandomFunction(prfAlg);
          result = pKCS5.deriveKey(password,
              keyLen);
        }
        finally
        {
          // freeAndNil receives the object through a one-element holder so it can clear the
          // reference, which is then copied back into pKCS5.
          Object[] tmp204 = new Object[1];
          tmp204[0] = pKCS5;
          SBUtils.freeAndNil(tmp204
            );
          pKCS5 = (TElPKCS5PBE) tmp204[0];
        }
        break;
      // BCrypt
      case 1 :
        // keyLen counts bits here, so any request above 192 is rejected before any work is done.
        if (keyLen > 192)
          throw new EElBCryptException("BCrypt key derivation function output length is limited to 192 bits");
        passBytes = SBStrUtils.strToUTF8(password);
        // iterations is passed as the cost argument. The password's UTF-8 bytes are released once
        // the raw output exists.
        result = TElBCrypt.encryptRaw(TElBCrypt.class,
            iterations,
            passBytes,
            salt);
        byte[][] tmpPass = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpPass,0);
        tmpPass[0] = passBytes;
        SBUtils.releaseArray(tmpPass
          );
        passBytes = tmpPass[0];
        // Output longer than keyLen/8 bytes is cut down to that length. For example, keyLen 128
        // keeps the first 16 bytes, and keyLen 130 also keeps 16 because of integer division.
        if ((result != null ? result.length : 0) > keyLen / 8)
          result = SBStrUtils.sbCopy(result,
              0,
              keyLen / 8);
        break;
      // scrypt
      case 2 :
        // iterations is passed as the third scrypt argument, with fixed values of 8 and 1 after
        // it. The output length is keyLen/8 bytes.
        result = SBScrypt.scrypt(password,
            salt,
            iterations,
            8L,
            1L,
            keyLen / 8);
        break;
    default:
    }
    return ( result );
  }

  /**
   * Imports size bytes starting at offset as the key's secret. It reports all size bytes as
   * consumed whatever the import does.
   */
  public int load(byte[] buffer, int offset, int size)
  {
    FCryptoKey.importSecret(buffer,
      offset,
      size,
      null);
    return ( size );
  }

  /**
   * Buffer and size go in one-element holders so exportSecret can write back through them. The
   * method returns the size that exportSecret leaves in the holder.
   */
  public int save(byte[] buffer, int offset, int size)
  {
    byte[][] tmpBuf = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpBuf,0);
    tmpBuf[0] = buffer;
    int[] tmpSize = new int[1];
    tmpSize[0] = size;
    FCryptoKey.exportSecret(tmpBuf,
      offset,
      tmpSize,
      null);
    return ( tmpSize[0] );
  }

  /**
   * Builds a callable bound to cls for create__fpcvirtualclassmethod__ with the listed parameter
   * types. It copies that callable into tmp with fpcDeepCopy and invokes it with the remaining
   * arguments. The other create overloads follow the same pattern with their own callable class.
   */
  public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> cls, int alg, TElCustomCryptoProvider prov)
  {
    CreateProcVar96 tmp = new CreateProcVar96();
    new CreateProcVar96(cls,
        "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, int.class, TElCustomCryptoProvider.class}).fpcDeepCopy(tmp);
    return tmp.invoke(alg, prov);
  }

  public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> cls, int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov)
  {
    CreateProcVar106 tmp = new CreateProcVar106();
    new CreateProcVar106(cls,
        "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(tmp);
    return tmp.invoke(alg, manager, prov);
  }

  public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoProvider prov)
  {
    CreateProcVar56 tmp = new CreateProcVar56();
    new CreateProcVar56(cls,
        "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(tmp);
    return tmp.invoke(prov);
  }

  public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoKey key, TElCustomCryptoProvider prov)
  {
    CreateProcVar66 tmp = new CreateProcVar66();
    new CreateProcVar66(cls,
        "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, TElCustomCryptoKey.class, TElCustomCryptoProvider.class}).fpcDeepCopy(tmp);
    return tmp.invoke(key, prov);
  }

  public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov)
  {
    CreateProcVar76 tmp = new CreateProcVar76();
    new CreateProcVar76(cls,
        "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(tmp);
    return tmp.invoke(manager, prov);
  }

  public static TElSymmetricKeyMaterial create(Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoKey key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov)
  {
    CreateProcVar86 tmp = new CreateProcVar86();
    new CreateProcVar86(cls,
        "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, TElCustomCryptoKey.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(tmp);
    return tmp.invoke(key, manager, prov);
  }

  /**
   * Target of the matching create overload. It forwards to the constructor with the same arguments
   * after cls.
   */
  public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> cls, int alg, TElCustomCryptoProvider prov)
  {
    return new TElSymmetricKeyMaterial(alg, prov);
  }

  public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> cls, int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov)
  {
    return new TElSymmetricKeyMaterial(alg, manager, prov);
  }

  public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoKey key, TElCustomCryptoProvider prov)
  {
    return new TElSymmetricKeyMaterial(key, prov);
  }

  public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoKey key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov)
  {
    return new TElSymmetricKeyMaterial(key, manager, prov);
  }

  public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoProvider prov)
  {
    return new TElSymmetricKeyMaterial(prov);
  }

  public static TElSymmetricKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElSymmetricKeyMaterial> cls, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider prov)
  {
    return new TElSymmetricKeyMaterial(manager, prov);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Reads a 4-byte header, then a first part and a 2-byte length, then a second part plus 32
   * trailing bytes, and imports the whole buffer with load(byte[],int,int). A size of 0 means no
   * length limit. If any read reports end of stream, the method returns without loading.
   */
  @Override
  public void load(InputStream source, int size)
      throws IOException
  {
    byte[] buf;
    long totalLen;
    int len;
    int len1;
    int len2;
    int secondPartOffset;
    buf = new byte[0];
    if (size != 0)
      totalLen = size;
    else
      totalLen = Long.MAX_VALUE;
    // Even with both parts empty the format needs 4 + 2 + 32 = 38 bytes, so a smaller limit is
    // rejected at once.
    if (totalLen < 38)
      throw new EElSymmetricCryptoError("Invalid key format");
    buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[4], false, true);
    try
    {
      // 4-byte header holding a big-endian length at offset 2
      if (source.read(buf,
          0,
          4) == -1)
        return;
      // len1 is the big-endian value in header bytes 2 and 3. The total so far is len1 + 38,
      // checked against the limit before more is read.
      len1 = ((buf[2] & 0xFF) << 8) + (buf[3] & 0xFF);
      len = len1 + 38;
      if (len > totalLen)
        throw new EElSymmetricCryptoError("Invalid key format");
      // The first part fills bytes 4 to len1+3, and its 2-byte successor length sits at len1+4 and
      // len1+5. The second part therefore starts at len1 + 6. For example, with len1 = 16 the read
      // covers bytes 4 to 21 and the second part starts at 22.
      secondPartOffset = len1 + 6;
      buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[secondPartOffset], false, true);
      // first part followed by the big-endian length of the second part
      if (source.read(buf,
          4,
          len1 + 2) == -1)
        return;
      // len2 is the second part's length, and the final size becomes len1 + len2 + 38. For
      // example, with 16 and 0 the buffer grows to 54, and the last read fills bytes 22 to 53.
      len2 = ((buf[len1 + 4] & 0xFF) << 8) + (buf[len1 + 5] & 0xFF);
      len += len2;
      if (len > totalLen)
        throw new EElSymmetricCryptoError("Invalid key format");
      buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[len], false, true);
      if (source.read(buf,
          secondPartOffset,
          len2 + 32) != -1)
        load(SBUtils.jByteArrayToByteArray(buf),
            0,
            len);
    }
    finally
    {
      // The read buffer is passed to releaseArray with 0 in the finally block, so this also
      // happens when reading or importing throws.
      byte[][] tmp104 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmp104,0);
      tmp104[0] = buf;
      SBUtils.releaseArray(tmp104
        , 0);
      buf = tmp104[0];
    }
  }

  /**
   * Saves in two passes. The first call, with an empty buffer and size 0, is used only for its
   * returned size, which sets the buffer length for the second call. Only the byte count returned
   * by the second call is written to dest.
   */
  @Override
  public void save(OutputStream dest)
      throws IOException
  {
    byte[] data;
    int sz;
    int szW;
    data = new byte[0];
    sz = save(data,
        0,
        0);
    data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[sz], false, true);
    szW = save(data,
        0,
        sz);
    dest.write(SBUtils.byteArrayToJByteArray(data),
      0,
      szW);
    byte[][] tmp47 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp47,0);
    tmp47[0] = data;
    SBUtils.releaseArray(tmp47
      );
    data = tmp47[0];
  }

  @Override
  public boolean getValid()
  {
    return true;
  }

  @Override
  public int getBits()
  {
    return FCryptoKey.getBits();
  }

  public final boolean importEncryptedSymmetricKeyWin32(byte[] data,
		  int offset,
		  int size,
		  byte[] iv,
		  long prov,
		  long key)
  {
    return ( false );
  }

  /**
   * The key handle is destroyed before the provider context is released. Each field is zeroed
   * afterwards, so calling this again does nothing.
   */
  protected final void reset()
  {
    if (FWin32Handle != 0)
    {
      SBWinCrypt.cryptDestroyKey(FWin32Handle);
      FWin32Handle = 0;
    }
    if (FWin32Prov != 0)
    {
      SBWinCrypt.cryptReleaseContext(FWin32Prov,
        0);
      FWin32Prov = 0;
    }
  }

  @Override
  public void persistentiate()
  {
    FCryptoKey.persistentiate(null);
  }

}
