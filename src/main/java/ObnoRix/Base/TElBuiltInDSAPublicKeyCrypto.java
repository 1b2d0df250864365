/*
 * Implements DSA signing and signature checking for the built-in public-key provider, on top of
 * the base class's key material, input-mode flags and output handling. An instance is built from
 * an OID or an algorithm number, and both are checked against the supported DSA identifiers.
 * Signing runs signInit, then any number of signUpdate calls, then signFinal; checking runs
 * verifyInit, verifyUpdate and verifyFinal in the same way. Input is either digested by
 * FHashFunction or, when FInputIsHash is set, collected in FSpool and used as the digest itself.
 * The encodeSignature and decodeSignature helpers use a caller-buffer pattern: they always report
 * the needed size and copy data only when the caller's capacity suffices.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto {

    /**
     * Created by signInit or verifyInit when the input is not already a hash; freed in signFinal,
     * verifyFinal or Destroy.
     */
    protected TElBuiltInHashFunction FHashFunction;
    /**
     * Private copy of the signature given to verifyInit; verifyFinal decodes it, and treats an
     * empty copy as a failed check.
     */
    protected byte[] FSignature;
    /**
     * Collects the raw input when FInputIsHash is set; signInit and verifyInit reset it to an
     * empty array, and verifyFinal empties it after use.
     */
    protected byte[] FSpool;
    protected byte[] FOID;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Uses the plain DSA OID without running the support check that the other two constructors
     * perform.
     */
    public TElBuiltInDSAPublicKeyCrypto() {
        FOID = TByteArrayConst.assign(SBConstants.SB_OID_DSA);
    }

    public TElBuiltInDSAPublicKeyCrypto(byte[] oid) throws
        ClassNotFoundException
    {
        // FOID is set before the check, so the stored OID is the one passed in; an unsupported OID
        // throws error 88081 with the OID rendered as text.
        FOID = oid;
        if (!isAlgorithmSupported(getClass(), oid))
        {
            throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%s)",
                SBStrUtils.oidToStr(oid));
        }
    }

    public TElBuiltInDSAPublicKeyCrypto(int algorithm) {

        byte[] r = null;
        byte[] temp = null;
        byte[] s = null;
        // FOID starts empty, so an unsupported algorithm skips the lookups below and ends in the
        // exception.
        FOID = SBUtils.emptyArray();
        if (isAlgorithmSupported(getClass(), algorithm))
        {
            r = SBConstants.getOIDByPKAlgorithm(algorithm);

            FOID = r;
            // Falls back to the signature-algorithm table when the public-key table has no OID for
            // this number.
            if (((FOID) != null ? (FOID.length): (0)) == 0)
            {
                temp = SBConstants.getOIDBySigAlgorithm(algorithm);
                s = temp;
                FOID = s;
            }
        }

        if (SBUtils.compareContent(FOID, SBUtils.emptyArray()))
        {
            throw new EElBuiltInCryptoProviderError(88081, "Unsupported algorithm (%d)",
                algorithm);
        }
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> objClass, int algorithm)
    {
        // true for algorithm values 4 and 5 only
        return Integer.compareUnsigned(algorithm - 4, 2) < 0;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> objClass, byte[] oid)
    {
        // Accepts exactly two OIDs, plain DSA and DSA-with-SHA1, compared by content.
        return (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA))) ||
            (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1)));
    }

    protected static String getName__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> objClass)
    {
        return "DSA";
    }

    protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> objClass)
    {
        return "Implements DSA signing functionality";
    }

    public static TElBuiltInDSAPublicKeyCrypto create(Class<? extends TElBuiltInDSAPublicKeyCrypto> objClass) {
        // Builds a callable bound to objClass and the static create__fpcvirtualclassmethod__
        // overload whose parameter list starts with a Class, then returns its result cast to this
        // type.
        CreateNoArgProcVar m = new CreateNoArgProcVar(
            objClass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class });
        return m.invoke();
    }

    public static TElBuiltInDSAPublicKeyCrypto create(Class<? extends TElBuiltInDSAPublicKeyCrypto> objClass, int algorithm) {
        CreateIntProcVar m = new CreateIntProcVar(
            objClass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class, Integer.TYPE });
        return m.invoke(algorithm);
    }

    public static TElBuiltInDSAPublicKeyCrypto create(Class<? extends TElBuiltInDSAPublicKeyCrypto> objClass, byte[] oid)
        throws ClassNotFoundException
    {
        CreateBytesProcVar m = new CreateBytesProcVar(
            objClass, "create__fpcvirtualclassmethod__",
            new Class[] { Class.class, Class.forName("[B") });
        return m.invoke(oid);
    }

    /**
     * Each overload here maps onto the constructor with the same extra arguments, so the int and
     * byte[] versions carry that constructor's support check and exception.
     */
    public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> objClass) {
        return new TElBuiltInDSAPublicKeyCrypto();
    }

    public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> objClass, int algorithm) {
        return new TElBuiltInDSAPublicKeyCrypto(algorithm);
    }

    public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInDSAPublicKeyCrypto> objClass, byte[] oid)
        throws ClassNotFoundException
    {
        return new TElBuiltInDSAPublicKeyCrypto(oid);
    }

    public static void fpc_init_typed_consts_helper() {}

    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInDSAPublicKeyCrypto> cls, int algorithm) {
        // These static helpers pass the class on to the base class's class-level dispatch rather
        // than calling the local __fpcvirtualclassmethod__ versions directly.
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, algorithm);
    }
    protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInDSAPublicKeyCrypto> cls, byte[] oid)
        throws ClassNotFoundException
    {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(cls, oid);
    }
    protected static String getName(Class<? extends TElBuiltInDSAPublicKeyCrypto> cls) {
        return TElBuiltInPublicKeyCrypto.getName(cls);
    }
    protected static String getDescription(Class<? extends TElBuiltInDSAPublicKeyCrypto> cls) {
        return TElBuiltInPublicKeyCrypto.getDescription(cls);
    }

    /**
     * signInit and verifyInit use this to pick the digest; the hash algorithm comes from the key's
     * hash-algorithm property, looked up by OID.
     */
    protected final int getUsedHashFunction() {
        // 32767: unknown algorithm, 28929: SHA-1
        int result = 32767;
        if (FKeyMaterial != null)
        {
            int hashAlgorithm = SBConstants.getHashAlgorithmByOID(
                FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM),
                SBUtils.emptyArray()));
            result = (hashAlgorithm != 32767) ? hashAlgorithm : 28929;
        }

        return result;
    }

    @Override
    public boolean getSupportsEncryption() { return false; }

    @Override
    public boolean getSupportsSigning() { return true; }

    /**
     * Only keys reporting the DSA algorithm are accepted; a null Value throws NullPointerException
     * at the getAlgorithm call.
     */
    @Override
    public void setKeyMaterial(TElCustomCryptoKey Value) {
        // 29698: DSA key algorithm
        if (Value.getAlgorithm() != 29698)
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        FKeyMaterial = Value;
    }

    /**
     * Joins r and s into one encoded signature; bufSize[0] is the caller's capacity on entry and
     * the encoded length on return. For example, with capacity 10 and an encoding that needs 46
     * bytes, nothing is copied and bufSize[0] becomes 46, so a call with a small size serves as a
     * size query.
     */
    public final void encodeSignature(
        byte[] r,
        int rOffset,
        int rLength,
        byte[] s,
        int sOffset,
        int sLength,
        byte[][] buffer,
        int bufferOffset,
        int[] bufSize) {

        byte[] r1 = new byte[0];
        byte[] s1 = new byte[0];
        byte[] buffer1 = new byte[0];

        try {
            r1 = SBStrUtils.copy(r, rOffset, rLength);
            s1 = SBStrUtils.copy(s, sOffset, sLength);
            // The scratch buffer is sized to the caller's stated capacity, and that capacity is
            // passed on to SBDSA.encodeSignature as its limit.
            buffer1 = (byte[])system.fpc_setlength_dynarr_generic(buffer1, new byte[bufSize[0]], false, true);
            byte[][] bufferHolder = new byte[][] { buffer1 };
            int[] sizeHolder = new int[] { bufSize[0] };
            SBDSA.encodeSignature(r1, s1, bufferHolder, sizeHolder);
            buffer1 = bufferHolder[0];
            int encodedSize = sizeHolder[0];
            // the result is copied only when the caller's buffer is large enough
            if (bufSize[0] >= encodedSize)
            {
                SBUtils.sbMove(buffer1, 0, buffer[0], bufferOffset, encodedSize);
            }
            bufSize[0] = encodedSize;
        } finally {
            // The scratch copies are released in the finally block, so this also happens when
            // encoding throws.
            SBUtils.releaseArray(new byte[][]{r1});
            SBUtils.releaseArray(new byte[][]{s1});
            SBUtils.releaseArray(new byte[][]{buffer1});
        }
    }

    /**
     * Splits an encoded signature into r and s, using the same capacity-in, size-out rule as
     * encodeSignature; rSize[0] and sSize[0] are always updated, but neither part is copied unless
     * both fit.
     */
    public final void decodeSignature(
        byte[] buffer,
        int bufferOffset,
        int bufferLength,
        byte[][] r,
        int rOffset,
        int[] rSize,
        byte[][] s,
        int sOffset,
        int[] sSize) {

        byte[] buffer1 = new byte[0];
        byte[] rs = new byte[0];
        byte[] s1 = new byte[0];

        try {
            buffer1 = SBStrUtils.copy(buffer, bufferOffset, bufferLength);
            // Scratch buffers take the caller's capacities, which SBDSA.decodeSignature receives
            // as its limits.
            rs = (byte[])system.fpc_setlength_dynarr_generic(rs, new byte[rSize[0]], false, true);
            s1 = (byte[])system.fpc_setlength_dynarr_generic(s1, new byte[sSize[0]], false, true);

            byte[][] rHolder = new byte[][] { rs };
            int[] rSizeHolder = new int[] { rSize[0] };
            byte[][] sHolder = new byte[][] { s1 };
            int[] sSizeHolder = new int[] { sSize[0] };
            SBDSA.decodeSignature(buffer1, rHolder, rSizeHolder, sHolder, sSizeHolder);
            rs = rHolder[0];
            s1 = sHolder[0];
            int newRSize = rSizeHolder[0];
            int newSSize = sSizeHolder[0];

            // the results are copied only when both caller's buffers are large enough
            if (rSize[0] >= newRSize && sSize[0] >= newSSize)
            {
                SBUtils.sbMove(rs, 0, r[0], rOffset, newRSize);
                SBUtils.sbMove(s1, 0, s[0], sOffset, newSSize);
            }

            rSize[0] = newRSize;
            sSize[0] = newSSize;
        } finally {
            SBUtils.releaseArray(new byte[][] {rs});
            SBUtils.releaseArray(new byte[][] {s1});
            SBUtils.releaseArray(new byte[][] {buffer1});
        }
    }

    @Override
    public void signInit(boolean forcePasswordBasedKey) {
        // Needs a secret key; if no key material has been set, this call throws
        // NullPointerException.
        if (!FKeyMaterial.getIsSecret())
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        FSpool = new byte[0];
        if (!FInputIsHash)
            FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), null, null);
    }

    @Override
    public void signUpdate(byte[] data, int offset, int length) {
        // In hash mode nothing is digested here; the bytes are kept and later used verbatim as the
        // hash.
        if (!FInputIsHash)
            FHashFunction.update(data, offset, length);
        else
        {
            int spoolLength = (FSpool != null ? FSpool.length : 0);
            // Grows FSpool by length and copies the new bytes after the ones already held, e.g. a
            // 20-byte spool plus 12 bytes becomes 32 bytes, with the new data at 20 to 31.
            SBUtils.sbMove(data, offset, FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[spoolLength + length], false, true), spoolLength, length);
        }
    }

    @Override
    public void signFinal(byte[][] outSignature, int offset, int[] outSize) {
        byte[] hash = new byte[0];
        byte[] r = new byte[0];
        byte[] s = new byte[0];
        byte[] encoded = new byte[0];
        byte[] p = new byte[0];
        byte[] q = new byte[0];
        byte[] g = new byte[0];
        byte[] x = new byte[0];

        boolean valid = false;

        try {
            if (!FFinished)
            {
                if (!FInputIsHash)
                {
                    // The digest is finished and the hash object freed at once, so this branch
                    // needs a matching signInit before each signing.
                    hash = FHashFunction.finish();
                    Object[] hashHolder = new Object[] { FHashFunction };
                    SBUtils.freeAndNil(hashHolder);
                    FHashFunction = (TElBuiltInHashFunction)hashHolder[0];
                }
                else
                {
                    // In hash mode the spooled bytes are copied unchanged and used as the digest.
                    hash = (byte[])system.fpc_setlength_dynarr_generic(hash, new byte[(FSpool != null ? FSpool.length : 0)], false, true);
                    SBUtils.sbMove(FSpool, 0, hash, 0, (hash != null ? hash.length : 0));
                }
                // A DSA key that carries a computation token is finished through the global async
                // calculator, which completes signing with the private value x; all other keys are
                // signed directly from p, q, g and x.
                if (FKeyMaterial instanceof TElBuiltInDSACryptoKey && ((TElBuiltInDSACryptoKey)FKeyMaterial).FToken != null)
                {
                    try
                    {
                        TLInt x_int;
                        TLInt r_int;
                        TLInt s_int;
                        TLInt[] intHolder = new TLInt[1];
                        SBMath.lCreate(intHolder);
                        x_int = intHolder[0];
                        intHolder = new TLInt[1];
                        SBMath.lCreate(intHolder);
                        r_int = intHolder[0];
                        intHolder = new TLInt[1];
                        SBMath.lCreate(intHolder);
                        s_int = intHolder[0];

                        try
                        {
                            x = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);

                            intHolder = new TLInt[] { x_int };
                            SBUtils.pointerToLInt(intHolder, x, 0, (x != null ? x.length : 0));
                            x_int = intHolder[0];
                            TElPublicKeyAsyncCalculator asyncCalculator = SBPKIAsync.getGlobalAsyncCalculator();

                            asyncCalculator.endDSASigning(((TElBuiltInDSACryptoKey)FKeyMaterial).FToken,
                                x_int, hash, 0, (hash != null ? hash.length : 0),
                                r_int, s_int);

                            // Buffers are sized at four bytes per unit of Length, e.g. Length 5
                            // gives 20 bytes.
                            int rSize = r_int.Length << 2;
                            int sSize = s_int.Length << 2;
                            r = (byte[])system.fpc_setlength_dynarr_generic(r, new byte[rSize], false, true);
                            s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[sSize], false, true);

                            byte[][] tempRefHolder = new byte[][] { r };
                            SBUtils.lIntToPointer(r_int, tempRefHolder, 0, new int[] { rSize });
                            r = tempRefHolder[0];

                            tempRefHolder = new byte[][] { s };
                            SBUtils.lIntToPointer(s_int, tempRefHolder, 0, new int[] { sSize });
                            s = tempRefHolder[0];
                        }
                        finally
                        {
                            // The three big integers are destroyed even if the async step throws.
                            intHolder = new TLInt[] { x_int };
                            SBMath.lDestroy(intHolder);
                            x_int = intHolder[0];
                            intHolder = new TLInt[] { r_int };
                            SBMath.lDestroy(intHolder);
                            r_int = intHolder[0];
                            intHolder = new TLInt[] { s_int };
                            SBMath.lDestroy(intHolder);
                            s_int = intHolder[0];
                        }
                    }
                    finally
                    {
                        // The token is freed only when the key says it owns it, and this runs
                        // whether or not the token signing succeeded.
                        TElBuiltInDSACryptoKey key = (TElBuiltInDSACryptoKey)FKeyMaterial;
                        if (key.FReleaseToken)
                        {
                            Object[] tokenHolder = new Object[] { key.FToken };
                            SBUtils.freeAndNil(tokenHolder);
                            key.FToken = (TElPublicKeyComputationToken)tokenHolder[0];
                        }
                    }
                }
                else
                {
                    // All four values are read as key properties with a null default.
                    p = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);

                    q = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);

                    g = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);

                    x = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);

                    // the first call only reports the required sizes of r and s
                    byte[][] rHolder = new byte[][] { r };
                    int[] rSizeHolder = new int[] { 0 };
                    byte[][] sHolder = new byte[][] { s };
                    int[] sSizeHolder = new int[] { 0 };
                    SBDSA.signEx(hash, (hash != null ? hash.length : 0), p, (p != null ? p.length : 0), q, (q != null ? q.length : 0), g, (g != null ? g.length : 0), x, (x != null ? x.length : 0), rHolder, rSizeHolder, sHolder, sSizeHolder);
                    r = rHolder[0];
                    int rSize = rSizeHolder[0];
                    s = sHolder[0];
                    int sSize = sSizeHolder[0];

                    // The second call fills buffers of the sizes the first call reported, and only
                    // its return value decides success.
                    r = (byte[])system.fpc_setlength_dynarr_generic(r, new byte[rSize], false, true);
                    s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[sSize], false, true);

                    rHolder = new byte[][] { r };
                    rSizeHolder = new int[] { rSize };
                    sHolder = new byte[][] { s };
                    sSizeHolder = new int[] { sSize };
                    boolean signEx = SBDSA.signEx(hash, (hash != null ? hash.length : 0), p, (p != null ? p.length : 0), q, (q != null ? q.length : 0), g, (g != null ? g.length : 0), x, (x != null ? x.length : 0), rHolder, rSizeHolder, sHolder, sSizeHolder);
                    r = rHolder[0];
                    s = sHolder[0];

                    if (!signEx)
                        throw new EElBuiltInCryptoProviderError("Signing failed");
                }

                // the first call only reports the size of the encoded signature
                byte[][] encodedHolder = new byte[][] { encoded };
                int[] encodedSizeHolder = new int[] { 0 };
                SBDSA.encodeSignature(r, s, encodedHolder, encodedSizeHolder);
                encoded = encodedHolder[0];
                int encodedSize = encodedSizeHolder[0];

                // Same two-pass pattern: size the buffer from the first call, then fill it and
                // check the result.
                encoded = (byte[])system.fpc_setlength_dynarr_generic(encoded, new byte[encodedSize], false, true);

                encodedHolder = new byte[][] { encoded };
                encodedSizeHolder = new int[] { encodedSize };
                valid = SBDSA.encodeSignature(r, s, encodedHolder, encodedSizeHolder);
                encoded = encodedHolder[0];
                encodedSize = encodedSizeHolder[0];

                if (!valid)
                    throw new EElBuiltInCryptoProviderError("Signing failed");
                // Hands the encoding to the base class output handling, which the copy below reads
                // back through FOutput; FFinished then blocks re-signing.
                writeToOutput(encoded, 0, encodedSize);
                FFinished = true;
            }
            if (!FOutputIsStream)
            {
                // The capacity check uses outSize[0], not the array length; e.g. a 46-byte result
                // with outSize[0] 40 throws 88080, while 64 copies 46 bytes and sets outSize[0] to
                // 46.
                if (((outSignature[0] != null) ? outSignature[0].length : 0) != 0)
                {
                    if (((FOutput != null) ? FOutput.length : 0) > outSize[0])
                    {
                        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                    }
                    outSize[0] = (FOutput != null ? FOutput.length : 0);
                    SBUtils.sbMove(FOutput, 0, outSignature[0], offset, outSize[0]);
                }
                else
                    outSize[0] = (FOutput != null) ? FOutput.length : 0;
            }
        }
        finally {
            // All temporaries, including the private value x, are released in the finally block on
            // both success and failure.
            SBUtils.releaseArray(new byte[][]{hash});
            SBUtils.releaseArray(new byte[][]{r});
            SBUtils.releaseArray(new byte[][]{s});
            SBUtils.releaseArray(new byte[][]{encoded});
            SBUtils.releaseArray(new byte[][]{p});
            SBUtils.releaseArray(new byte[][]{q});
            SBUtils.releaseArray(new byte[][]{g});
            SBUtils.releaseArray(new byte[][]{x});
        }
    }

    @Override
    public void verifyInit(boolean forcePasswordBasedKey,
        byte[] signature,
        int offset,
        int size) {

        byte[] sig = new byte[0];

        // The public-key check runs before the try block, so a failure here leaves FSpool and
        // FSignature unchanged.
        if (!FKeyMaterial.getIsPublic())
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");

        try {
            FSpool = new byte[0];

            // The signature slice goes through a scratch buffer into a freshly sized FSignature;
            // the scratch copy is released afterwards.
            sig = (byte[])system.fpc_setlength_dynarr_generic(sig, new byte[size], false, true);

            SBUtils.sbMove(signature, offset, sig, 0, size);
            FSignature = (byte[])system.fpc_setlength_dynarr_generic(FSignature, new byte[size], false, true);
            SBUtils.sbMove(sig, 0, FSignature, 0, size);
            // A new hash object is created on each verifyInit, replacing any earlier one held in
            // the field.
            if (!FInputIsHash)
                FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), null, null);

        } finally {
            SBUtils.releaseArray(new byte[][]{sig});
        }
    }

    @Override
    public void verifyUpdate(byte[] data, int offset, int length) {
        // Same buffering rule as signUpdate: digest the data, or append it to FSpool in hash mode.
        if (!FInputIsHash)
            FHashFunction.update(data, offset, length);
        else
        {
            int spoolLength = (FSpool != null ? FSpool.length : 0);
            SBUtils.sbMove(data, offset, FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[spoolLength + length], false, true), spoolLength, length);
        }
    }

    @Override
    public int verifyFinal() {

        byte[] r = new byte[0];
        byte[] s = new byte[0];
        byte[] hash = new byte[0];
        byte[] p = new byte[0];
        byte[] q = new byte[0];
        byte[] g = new byte[0];
        byte[] y = new byte[0];
        int result = 0;
        // The public-key requirement is checked again here, since key material can change between
        // verifyInit and verifyFinal.
        if (!FKeyMaterial.getIsPublic())
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        try {
            if (!FInputIsHash)
            {
                hash = FHashFunction.finish();
                Object[] hashHolder = new Object[] { FHashFunction };
                SBUtils.freeAndNil(hashHolder);
                FHashFunction = (TElBuiltInHashFunction)hashHolder[0];
            }
            else
            {
                hash = (byte[])system.fpc_setlength_dynarr_generic(hash, new byte[((FSpool != null) ? FSpool.length : 0)], false, true);
                SBUtils.sbMove(FSpool, 0, hash, 0, (FSpool != null) ? FSpool.length : 0);
                // The spool is emptied after use, so a later verification starts from no buffered
                // input.
                FSpool = new byte[0];
            }
            if (((FSignature != null) ? FSignature.length : 0) > 0)
            {
                // the first call only reports the sizes of r and s
                byte[][] rHolder = new byte[][] { r };
                int[] rSizeHolder = new int[] { 0 };
                byte[][] sHolder = new byte[][] { s };
                int[] sSizeHolder = new int[] { 0 };
                SBDSA.decodeSignature(FSignature, rHolder, rSizeHolder, sHolder, sSizeHolder);
                r = rHolder[0];
                int rSize = rSizeHolder[0];
                s = sHolder[0];
                int sSize = sSizeHolder[0];
                // A zero size from the size query means the signature could not be parsed, so the
                // check fails without a second call.
                if ((rSize > 0) && (sSize > 0))
                {
                    r = (byte[])system.fpc_setlength_dynarr_generic(r, new byte[rSize], false, true);

                    s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[sSize], false, true);

                    rHolder = new byte[][] { r };
                    rSizeHolder = new int[] { rSize };
                    sHolder = new byte[][] { s };
                    sSizeHolder = new int[] { sSize };
                    boolean decoded = SBDSA.decodeSignature(FSignature, rHolder, rSizeHolder, sHolder, sSizeHolder);
                    r = rHolder[0];
                    s = sHolder[0];
                    if (decoded)
                    {
                        // r and s are resized to the lengths the second call actually reported,
                        // which can be smaller than the first estimate.
                        r = (byte[])system.fpc_setlength_dynarr_generic(r, new byte[rSizeHolder[0]], false, true);

                        s = (byte[])system.fpc_setlength_dynarr_generic(s, new byte[sSizeHolder[0]], false, true);

                        p = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);

                        q = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);

                        g = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);

                        y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);

                        // 0 means the signature is valid, 1 means it is not
                        result = !SBDSA.validateSignature(hash, p, q, g, y, r, s) ? 1 : 0;
                    }
                    else
                        result = 1;
                }
                else
                    result = 1;
            }
            else
                result = 1;

        }

        finally {
            SBUtils.releaseArray(new byte[][]{r});
            SBUtils.releaseArray(new byte[][]{s});
            SBUtils.releaseArray(new byte[][]{hash});
            SBUtils.releaseArray(new byte[][]{p});
            SBUtils.releaseArray(new byte[][]{q});
            SBUtils.releaseArray(new byte[][]{g});
            SBUtils.releaseArray(new byte[][]{y});
        }
        return result;
    }


    @Override
    public void Destroy() {
        // Frees a hash object left over from an operation that was started but not finished.
        if (FHashFunction != null)
        {
            Object[] hashHolder = new Object[] { FHashFunction };
            SBUtils.freeAndNil(hashHolder);
            FHashFunction = (TElBuiltInHashFunction)hashHolder[0];
        }
        super.Destroy();
    }


    @Override
    public long estimateOutputSize(byte[] data,
        long inOffset,
        long inLength,
        TSBBuiltInPublicKeyOperation operation) {
        int ordinal = operation.fpcOrdinal();
        // operations with ordinals 0, 1 and 4 are not supported
        if (Integer.compareUnsigned(ordinal, 2) < 0 || ordinal == 4)
            throw new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
        // Ordinal 2 also needs a secret key; ordinal 3 reaches the estimate without a key check.
        if (ordinal == 2 && !FKeyMaterial.getIsSecret())
            throw new EElBuiltInCryptoProviderError(88070, "Bad key material");
        // Reads the bit length of q from the key, with 160 as the default when the property is
        // missing.
        int bitsLength = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS),
            null), 160);

        // The estimate is 16 plus twice q's whole-byte length, e.g. 160 bits gives 16 + 40 = 56
        // and 256 bits gives 80; the shift truncates, so 161 bits counts as 20 bytes.
        return (long) (16 + ((bitsLength >>> 3) << 1));

    }

    @Override
    protected void writeToOutput(byte[] buffer, int offset, int size) {
        // Only delegates; signFinal relies on the base class filling FOutput or the output stream.
        super.writeToOutput(buffer, offset, size);
    }

    @Override
    protected void reset() {
        super.reset();
        // Clears hash mode on reset, so the next operation digests its input unless the flag is
        // set again.
        FInputIsHash = false;
    }

    /**
     * Typed wrapper over the base callable type for the no-argument create overload; the create
     * methods use the constructor that takes an object, a method name and parameter types.
     */
    private static final class CreateNoArgProcVar extends FpcBaseProcVarType {

        public CreateNoArgProcVar() {
            super();
        }

        public CreateNoArgProcVar(Object obj, String method, Class[] paramTypes) {
            super(obj, method, paramTypes);
        }

        public CreateNoArgProcVar(TMethod aMethod) {
            super(aMethod);
        }

        public final TElBuiltInDSAPublicKeyCrypto invoke() {
            // The base class performs the call; the result is cast to this class, so a method
            // returning another type fails with ClassCastException.
            return (TElBuiltInDSAPublicKeyCrypto)invokeObjectFunc(new Object[0]);
        }
    }

    private static final class CreateIntProcVar extends FpcBaseProcVarType {

        public CreateIntProcVar() {
            super();
        }

        public CreateIntProcVar(Object obj, String method, Class[] paramTypes) {
            super(obj, method, paramTypes);
        }

        public CreateIntProcVar(TMethod aMethod) {
            super(aMethod);
        }

        public final TElBuiltInDSAPublicKeyCrypto invoke(int algorithm) {
            // The int is boxed to Integer when it is placed in the argument array.
            return (TElBuiltInDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {
                algorithm });
        }
    }

    private static final class CreateBytesProcVar extends FpcBaseProcVarType {

        public CreateBytesProcVar() {
            super();
        }

        public CreateBytesProcVar(Object obj, String method, Class[] paramTypes) {
            super(obj, method, paramTypes);
        }

        public CreateBytesProcVar(TMethod aMethod) {
            super(aMethod);
        }

        public final TElBuiltInDSAPublicKeyCrypto invoke(byte[] oid) {
            // The byte array is passed in the argument array as a single element.
            return (TElBuiltInDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {
                oid });
        }
    }
}
