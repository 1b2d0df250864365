/*
 * Runs one public-key computation on a worker thread and writes the results into fields of the
 * owning token. execute picks the routine from the ordinal of the owner's token type: an ElGamal
 * encryption step, an ElGamal signing step, a DSA signing step, prime generation, DSA key
 * generation, RSA key generation or ElGamal key generation. When the routine returns, execute
 * calls the owner's onThreadTerminate. FFinished is set only when a routine reaches its end. Long
 * arithmetic calls receive progressHandler, which reports false once the thread is terminated, so
 * the library can stop the work early.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElPublicKeyComputationThread extends TElThread 
{
  /**
   * Size input in bits. primeGeneration passes FBits >>> 5 to lGenPrime, so 512 becomes 16. The
   * RSA and DSA routines size their byte buffers from FBits >>> 3, so 1024 gives 128 bytes.
   */
  int FBits;
  /**
   * Token that supplies every input and receives every result. execute reads it without a null
   * check, so it must be set before the thread runs.
   */
  TElPublicKeyComputationToken FOwner;
  /**
   * Base for the modular powers in elgamalEncrypt, elgamalSign and dsaSign. Both constructors
   * create it and Destroy frees it.
   */
  TLInt FElgG;
  /**
   * Second base raised to k in elgamalEncrypt. It has the same lifetime as FElgG.
   */
  TLInt FElgY;
  /**
   * Stays false when the token type is unknown, when an exception is swallowed, or when a routine
   * returns early. The owner can read it after onThreadTerminate to tell success from failure.
   */
  boolean FFinished;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Creates both big integers through one-element arrays, which is how SBMath returns a value
   * through a parameter. FOwner stays null here.
   */
  public TElPublicKeyComputationThread(boolean CreateSuspended) 
  {
            super(CreateSuspended);
        FOwner = null;
    TLInt[] elgGRef = new TLInt[1];
    SBMath.lCreate(elgGRef);
    FElgG = elgGRef[0];
    TLInt[] elgYRef = new TLInt[1];
    SBMath.lCreate(elgYRef);
    FElgY = elgYRef[0];
        FFinished = false;
  }

  /**
   * Passes true for CreateSuspended to the base, binds the owner, and creates the two big integers
   * in the same way as the other constructor.
   */
  public TElPublicKeyComputationThread(TElPublicKeyComputationToken Owner) 
  {
            super(true);
        FOwner = Owner;
    TLInt[] elgGRef = new TLInt[1];
    SBMath.lCreate(elgGRef);
    FElgG = elgGRef[0];
    TLInt[] elgYRef = new TLInt[1];
    SBMath.lCreate(elgYRef);
    FElgY = elgYRef[0];
        FFinished = false;
  }

  /**
   * Frees the two big integers before the base class tears down the thread. The holder array
   * carries back whatever lDestroy leaves in the field.
   */
  @Override
  public void Destroy() 
  {
    TLInt[] elgGRef = {FElgG};
    SBMath.lDestroy(elgGRef);
    FElgG = elgGRef[0];
    TLInt[] elgYRef = {FElgY};
    SBMath.lDestroy(elgYRef);
    FElgY = elgYRef[0];
    super.Destroy();
  }

  @Override
  protected void execute() 
  {
    // If defaultExceptionHandler returns false, the exception is dropped and onThreadTerminate
    // still runs. If it returns true, the exception is rethrown and the notification is skipped.
    try
    {
        // dispatch on the ordinal of the token type
        switch (FOwner.FTokenType.fpcOrdinal())
        {
          // An ordinal outside 0..6 matches no case, so nothing runs and FFinished stays false.
          case 0 : 
            elgamalEncrypt();
            break;        
              
          case 1 : 
            elgamalSign();
            break;    
              
          case 2 : 
            dsaSign();
            break;

          case 3 : 
            primeGeneration();
            break;

          case 4 : 
            dsaGeneration();
            break;

          case 5 : 
            rsaGeneration();
            break;
              
          case 6 : 
            elgamalGeneration();
            break;    
        }
    }
    catch (Exception E)
    {
        if (SBUtils.defaultExceptionHandler(E))
          throw E;
    }

    // Runs after every case, whether or not the routine finished. The owner must check FFinished
    // to learn the outcome.
    FOwner.onThreadTerminate(this);
  }

  /**
   * Passed to the arithmetic routines as their progress callback. It returns false after
   * termination has been requested, and true before that.
   */
  final boolean progressHandler(TObject sender) 
  {
        return !getTerminated();
  }
     
  /**
   * Draws a random odd k and retries until the gcd of k and (P minus t1) equals one. It then
   * stores G^k mod P in FElgA and Y^k mod P in FElgT1. FElgT1 serves first as the gcd output and
   * is then overwritten by the second power.
   */
  final void elgamalEncrypt() 
  {
    TLInt[] kRef = new TLInt[1];
    SBMath.lCreate(kRef);
    TLInt k = kRef[0];
    TLInt[] gcdRef = new TLInt[1];
    SBMath.lCreate(gcdRef);
    TLInt gcd = gcdRef[0];
    TLInt[] kInvRef = new TLInt[1];
    SBMath.lCreate(kInvRef);
    TLInt kInv = kInvRef[0];
    TLInt[] t1Ref = new TLInt[1];
    SBMath.lCreate(t1Ref);
    TLInt t1 = t1Ref[0];

    try
    {

      do
      {
        kRef = new TLInt[] {k};
        // Generates k with as many digits as P, then halves it until it is no longer greater than
        // P.
        SBMath.lGenerate(kRef, FOwner.FElgP.Length);
        k = kRef[0];
          while (SBMath.lGreater(k, FOwner.FElgP)) 
          {
            kRef = new TLInt[] {k};
            SBMath.lShr(kRef);
            k = kRef[0];
          }

        // Setting the low digit's lowest bit makes k odd.
        k.Digits[0] |= 1;

        gcdRef = new TLInt[] {gcd};
        SBMath.lSub(FOwner.FElgP, t1, gcdRef);
        gcd = gcdRef[0];
        TLInt[] elgT1Ref = {FOwner.FElgT1};
        kInvRef = new TLInt[] {kInv};
        // The first output receives the gcd tested by the loop condition, and kInv receives the
        // second output. A value of one is represented as Length 1 with Digits[0] equal to 1.
        SBMath.lgcd(k, gcd, elgT1Ref, kInvRef);
        FOwner.FElgT1 = elgT1Ref[0];
        kInv = kInvRef[0];
     
      }
      while (!(FOwner.FElgT1.Length == 1 && FOwner.FElgT1.Digits[0] == 1));

      try
      {
         TLInt[] elgARef = {FOwner.FElgA};
         // If either power throws and the handler does not rethrow, the method returns early.
         // FFinished then stays false, and FElgA or FElgT1 may already be overwritten.
         SBMath.lmModPower(FElgG, k, FOwner.FElgP, elgARef, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), null, true);
         FOwner.FElgA = elgARef[0];
         TLInt[] elgT1Ref = {FOwner.FElgT1};
         SBMath.lmModPower(FElgY, k, FOwner.FElgP, elgT1Ref, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), null, true);
         FOwner.FElgT1 = elgT1Ref[0];
      }
      catch (Exception E)
      {
        if (SBUtils.defaultExceptionHandler(E))
          throw E;
        return;         
      }

      FFinished = true;
    }
    finally
    {
        // Frees the four temporaries on every exit path, including early return and rethrow.
        kRef = new TLInt[] {k};
        SBMath.lDestroy(kRef);
        gcdRef = new TLInt[] {gcd};
        SBMath.lDestroy(gcdRef);
        kInvRef = new TLInt[] {kInv};
        SBMath.lDestroy(kInvRef);
        t1Ref = new TLInt[] {t1};
        SBMath.lDestroy(t1Ref);
    }
  }
     
  /**
   * Computes FElgT2 as P minus t1 once. It then retries random odd k until gcd(k, FElgT2) equals
   * one, leaving lgcd's second output in FElgKInv. Finally it stores G^k mod P in FElgA. Unlike
   * elgamalEncrypt, it passes this as the argument after the progress callback.
   */
  final void elgamalSign() 
  {
    TLInt[] kRef = new TLInt[1];
    SBMath.lCreate(kRef);
    TLInt k = kRef[0];
    TLInt[] gcdRef = new TLInt[1];
    SBMath.lCreate(gcdRef);
    TLInt gcd = gcdRef[0];
    TLInt[] t1Ref = new TLInt[1];
    SBMath.lCreate(t1Ref);
    TLInt t1 = t1Ref[0];

      try
      {
        TLInt[] elgT2Ref = {FOwner.FElgT2};
        // FElgT2 is computed before the loop because every gcd test uses it.
        SBMath.lSub(FOwner.FElgP, t1, elgT2Ref);
        FOwner.FElgT2 = elgT2Ref[0];

        do
        {
          kRef = new TLInt[] {k};
          SBMath.lGenerate(kRef, FOwner.FElgP.Length);
          k = kRef[0];
            while (SBMath.lGreater(k, FOwner.FElgP)) 
            {
              kRef = new TLInt[] {k};
              SBMath.lShr(kRef);
              k = kRef[0];
            }

          k.Digits[0] |= 1;

          gcdRef = new TLInt[] {gcd};
          TLInt[] elgKInvRef = {FOwner.FElgKInv};
          // Here the gcd lands in the local gcd and the second output in the owner's FElgKInv.
          // Each retry overwrites both.
          SBMath.lgcd(k, FOwner.FElgT2, gcdRef, elgKInvRef);
          gcd = gcdRef[0];
          FOwner.FElgKInv = elgKInvRef[0];

        }
        while (!((gcd.Length == 1) && (gcd.Digits[0] == 1)));

        try
        {
            TLInt[] elgARef = {FOwner.FElgA};
            SBMath.lmModPower(FElgG, k, FOwner.FElgP, elgARef, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), this, true);
            FOwner.FElgA = elgARef[0];
        }
        catch (Exception E)
        {
            if (SBUtils.defaultExceptionHandler(E))
              throw E;
            return;
        }

        FFinished = true;
      }
      finally
      {
        kRef = new TLInt[] {k};
        SBMath.lDestroy(kRef);
        gcdRef = new TLInt[] {gcd};
        SBMath.lDestroy(gcdRef);
        t1Ref = new TLInt[] {t1};
        SBMath.lDestroy(t1Ref);
      }
  }

  /**
   * Writes the generated prime into FOwner.FPrime. For FBits 1024 the size argument is 32.
   */
  final void primeGeneration() 
  {
      try
      {
            SBMath.lGenPrime(FOwner.FPrime, FBits >>> 5, false, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), null, true);

      }
      catch (Exception E)
      {
        if (SBUtils.defaultExceptionHandler(E))
          throw E;
        return;
      }

      FFinished = true;
  }

  final void dsaSign() 
  {
    // Fills FDSAK with a random value, using 18 as the size argument.
    SBRandom.sbRndGenerateLInt(FOwner.FDSAK, 18);

    try
    {
        TLInt[] dsaT1Ref = {FOwner.FDSAT1};
        // Raises FElgG, not FDSAG, to FDSAK modulo FDSAP. The result is stored in FDSAT1.
        SBMath.lmModPower(FElgG, FOwner.FDSAK, FOwner.FDSAP, dsaT1Ref, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), null, true);
        FOwner.FDSAT1 = dsaT1Ref[0];
    }
    catch (Exception E)
    {
        if (SBUtils.defaultExceptionHandler(E))
          throw E;
        return;
    }

    TLInt[] dsaRRef = {FOwner.FDSAR};
    // FDSAR = FDSAT1 mod FDSAQ. This call sits outside the try, so any exception it raises goes
    // straight to execute's handler.
    SBMath.lModEx(FOwner.FDSAT1, FOwner.FDSAQ, dsaRRef);
    FOwner.FDSAR = dsaRRef[0];

    FFinished = true;
  }

  /**
   * Makes two passes. SBRSA.generate fills the modulus, the exponents and a key blob, and reports
   * the blob's real length in keybsize2. decodePrivateKey then splits the blob into all eight
   * components with their real sizes, which are converted into big integers on the owner.
   */
  final void rsaGeneration() 
  {
    byte[] modulus = new byte[0];
    byte[] pubExp = new byte[0];
    byte[] privExp = new byte[0];
    byte[] keyBlob = new byte[0];
    byte[] prime1 = new byte[0];
    byte[] prime2 = new byte[0];
    byte[] exp1 = new byte[0];
    byte[] exp2 = new byte[0];
    byte[] coeff = new byte[0];
    try
    {
        // For FBits 1024: len = 128, the three component buffers get 132 bytes each, and keybsize
        // = 512 + 64 + 1 + 5 + 64 = 646.
        int len = FBits >>> 3;
        int pad = 4;
        int modsize = len + pad;
        int pubsize = len + pad;
        int privsize = len + pad;
        int keybsize = len * 4 + (len >>> 1) + 1 + 5 + 64;

        modulus = (byte[])system.fpc_setlength_dynarr_generic(modulus, new byte[modsize], false, true);
        pubExp = (byte[])system.fpc_setlength_dynarr_generic(pubExp, new byte[pubsize], false, true);
        privExp = (byte[])system.fpc_setlength_dynarr_generic(privExp, new byte[privsize], false, true);
        keyBlob = (byte[])system.fpc_setlength_dynarr_generic(keyBlob, new byte[keybsize], false, true);

        // Each buffer is wrapped in a one-element array and each size in an int[], so generate can
        // hand back a replaced buffer and a new length.
        byte[][] modulusAr = new byte[1][];
        system.fpc_initialize_array_dynarr(modulusAr, 0);
        modulusAr[0] = modulus;
        int[] modsizeAr = new int[] {modsize};

        byte[][] pubExpAr = new byte[1][];
        system.fpc_initialize_array_dynarr(pubExpAr, 0);
        pubExpAr[0] = pubExp;
        int[] pubsizeAr = new int[] {pubsize};

        byte[][] privExpAr = new byte[1][];
        system.fpc_initialize_array_dynarr(privExpAr, 0);
        privExpAr[0] = privExp;
        int[] privsizeAr = new int[] {privsize};

        byte[][] keyBlobAr = new byte[1][];
        system.fpc_initialize_array_dynarr(keyBlobAr, 0);
        keyBlobAr[0] = keyBlob;
        int[] keybsizeAr = new int[] {keybsize};

        boolean generateSuccess = SBRSA.generate(FBits, modulusAr, modsizeAr, pubExpAr, pubsizeAr, privExpAr, privsizeAr, keyBlobAr, keybsizeAr,
                                             new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), this);

        modulus = modulusAr[0];
        pubExp = pubExpAr[0];
        privExp = privExpAr[0];
        keyBlob = keyBlobAr[0];
        int keybsize2 = keybsizeAr[0];

        // The error propagates to execute's handler, and the finally block below still releases
        // the buffers.
        if (!generateSuccess)
            throw new EElPublicKeyAsyncCalculatorError("RSA generation failed");
        // The five prime-related buffers are sized to len, half the modulus capacity. The others
        // are reset to their first-pass capacities, because decodePrivateKey treats the size
        // arrays as capacities and overwrites them with the lengths it wrote.
        prime1 = (byte[])system.fpc_setlength_dynarr_generic(prime1, new byte[len], false, true);
        prime2 = (byte[])system.fpc_setlength_dynarr_generic(prime2, new byte[len], false, true);
        exp1 = (byte[])system.fpc_setlength_dynarr_generic(exp1, new byte[len], false, true);
        exp2 = (byte[])system.fpc_setlength_dynarr_generic(exp2, new byte[len], false, true);
        coeff = (byte[])system.fpc_setlength_dynarr_generic(coeff, new byte[len], false, true);
        // The blob buffer is resized to the length generate reported, so decode sees only the
        // written bytes.
        keyBlob = (byte[])system.fpc_setlength_dynarr_generic(keyBlob, new byte[keybsize2], false, true);
        modulus = (byte[])system.fpc_setlength_dynarr_generic(modulus, new byte[modsize], false, true);
        pubExp = (byte[])system.fpc_setlength_dynarr_generic(pubExp, new byte[pubsize], false, true);
        privExp = (byte[])system.fpc_setlength_dynarr_generic(privExp, new byte[privsize], false, true);

        modulusAr = new byte[1][];
        system.fpc_initialize_array_dynarr(modulusAr, 0);
        modulusAr[0] = modulus;
        modsizeAr = new int[] {modsize};

        pubExpAr = new byte[1][];
        system.fpc_initialize_array_dynarr(pubExpAr, 0);
        pubExpAr[0] = pubExp;
        pubsizeAr = new int[] {pubsize};

        privExpAr = new byte[1][];
        system.fpc_initialize_array_dynarr(privExpAr, 0);
        privExpAr[0] = privExp;
        privsizeAr = new int[] {privsize};

        byte[][] prime1Ar = new byte[1][];
        system.fpc_initialize_array_dynarr(prime1Ar, 0);
        prime1Ar[0] = prime1;
        int[] prime1SizeAr = new int[] {len};

        byte[][] prime2Ar = new byte[1][];
        system.fpc_initialize_array_dynarr(prime2Ar, 0);
        prime2Ar[0] = prime2;
        int[] prime2SizeAr = new int[] {len};

        byte[][] exp1Ar = new byte[1][];
        system.fpc_initialize_array_dynarr(exp1Ar, 0);
        exp1Ar[0] = exp1;
        int[] exp1SizeAr = new int[] {len};

        byte[][] exp2Ar = new byte[1][];
        system.fpc_initialize_array_dynarr(exp2Ar, 0);
        exp2Ar[0] = exp2;
        int[] exp2SizeAr = new int[] {len};

        byte[][] coeffAr = new byte[1][];
        system.fpc_initialize_array_dynarr(coeffAr, 0);
        coeffAr[0] = coeff;
        int[] coeffSizeAr = new int[] {len};

        boolean decodeSuccess = SBRSA.decodePrivateKey(keyBlob, modulusAr, modsizeAr, pubExpAr, pubsizeAr, privExpAr, privsizeAr,
                                             prime1Ar, prime1SizeAr, prime2Ar, prime2SizeAr, exp1Ar, exp1SizeAr,
                                             exp2Ar, exp2SizeAr, coeffAr, coeffSizeAr);

        modulus = modulusAr[0];
        pubExp = pubExpAr[0];
        privExp = privExpAr[0];
        prime1 = prime1Ar[0];
        prime2 = prime2Ar[0];
        exp1 = exp1Ar[0];
        exp2 = exp2Ar[0];
        coeff = coeffAr[0];
        // From here on, modsize, pubsize and privsize hold the decoded lengths. These, not the
        // capacities, are used in the conversions below.
        modsize = modsizeAr[0];
        pubsize = pubsizeAr[0];
        privsize = privsizeAr[0];
        int prime1Size = prime1SizeAr[0];
        int prime2Size = prime2SizeAr[0];
        int exp1Size = exp1SizeAr[0];
        int exp2Size = exp2SizeAr[0];
        int coeffSize = coeffSizeAr[0];

        if (!decodeSuccess)
            throw new EElPublicKeyAsyncCalculatorError("RSA private key decoding failed");

        // The owner's blob is sized to exactly keybsize2 bytes before the copy.
        FOwner.FKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(FOwner.FKeyBlob, new byte[keybsize2], false, true);
        SBUtils.sbMove(keyBlob, 0, FOwner.FKeyBlob, 0, keybsize2);

        TLInt[] lintRef = {FOwner.FRSAM};
        // Each pointerToLInt call converts the first size bytes of a buffer into the owner's big
        // integer. The holder array lets the callee replace the field's object.
        SBUtils.pointerToLInt(lintRef, modulus, modsize);
        FOwner.FRSAM = lintRef[0];
        lintRef = new TLInt[] {FOwner.FRSAPrivExp};
        SBUtils.pointerToLInt(lintRef, privExp, privsize);
        FOwner.FRSAPrivExp = lintRef[0];
        lintRef = new TLInt[] {FOwner.FRSAPubExp};
        SBUtils.pointerToLInt(lintRef, pubExp, pubsize);
        FOwner.FRSAPubExp = lintRef[0];
        lintRef = new TLInt[] {FOwner.FRSAPrime1};
        SBUtils.pointerToLInt(lintRef, prime1, prime1Size);
        FOwner.FRSAPrime1 = lintRef[0];
        lintRef = new TLInt[] {FOwner.FRSAPrime2};
        SBUtils.pointerToLInt(lintRef, prime2, prime2Size);
        FOwner.FRSAPrime2 = lintRef[0];
        lintRef = new TLInt[] {FOwner.FRSAExp1};
        SBUtils.pointerToLInt(lintRef, exp1, exp1Size);
        FOwner.FRSAExp1 = lintRef[0];
        lintRef = new TLInt[] {FOwner.FRSAExp2};
        SBUtils.pointerToLInt(lintRef, exp2, exp2Size);
        FOwner.FRSAExp2 = lintRef[0];
        lintRef = new TLInt[] {FOwner.FRSACoeff};
        SBUtils.pointerToLInt(lintRef, coeff, coeffSize);
        FOwner.FRSACoeff = lintRef[0];

        FFinished = true;
    }
    finally
    {
        // release all key buffers
        for (byte[] buf : new byte[][] {modulus, privExp, pubExp, keyBlob, prime1, prime2, exp1, exp2, coeff})
        {
            byte[][] bufAr = new byte[1][];
            system.fpc_initialize_array_dynarr(bufAr, 0);
            bufAr[0] = buf;
            SBUtils.releaseArray(bufAr);
        }
    }
  }

  /**
   * Generates a DSA key in one SBDSA.generate call. It then converts p, q, g, x and y into the
   * owner's big integers using the sizes generate reported, and copies the key blob into
   * FOwner.FKeyBlob.
   */
  final void dsaGeneration() 
  {
    byte[] p = new byte[0];
    byte[] q = new byte[0];
    byte[] g = new byte[0];
    byte[] y = new byte[0];
    byte[] x = new byte[0];
    byte[] keyBlob = new byte[0];

    try
    {
        // For FBits 1024: len = 132 and keybsize = 528 + 20 + 1 + 16 + 32 + 16 = 613. The q buffer
        // is fixed at 20 bytes whatever FBits is.
        int len = (FBits >>> 3) + 4;
        int keybsize = len * 4 + 20 + 1 + 16 + 32 + 16;
    
        p = (byte[])system.fpc_setlength_dynarr_generic(p, new byte[len], false, true);
        q = (byte[])system.fpc_setlength_dynarr_generic(q, new byte[20], false, true);
        g = (byte[])system.fpc_setlength_dynarr_generic(g, new byte[len], false, true);
        y = (byte[])system.fpc_setlength_dynarr_generic(y, new byte[len], false, true);
        x = (byte[])system.fpc_setlength_dynarr_generic(x, new byte[len], false, true);
        keyBlob = (byte[])system.fpc_setlength_dynarr_generic(keyBlob, new byte[keybsize], false, true);

        byte[][] pDynTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(pDynTmp, 0);
        pDynTmp[0] = p;
        int[] pDynSizeFin = new int[] {len};

        byte[][] qDynTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(qDynTmp, 0);
        qDynTmp[0] = q;
        int[] qDynSizeFin = new int[] {20};

        byte[][] gDynTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(gDynTmp, 0);
        gDynTmp[0] = g;
        int[] gDynSizeFin = new int[] {len};

        byte[][] yDynTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(yDynTmp, 0);
        yDynTmp[0] = y;
        int[] yDynSizeFin = new int[] {len};

        byte[][] xDynTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(xDynTmp, 0);
        xDynTmp[0] = x;
        int[] xDynSizeFin = new int[] {len};

        byte[][] keyBlobDynTmp = new byte[1][];
        system.fpc_initialize_array_dynarr(keyBlobDynTmp, 0);
        keyBlobDynTmp[0] = keyBlob;
        int[] keyBlobDynSizeFin = new int[] {keybsize};

        boolean generateSuccess = SBDSA.generate(FBits, pDynTmp, pDynSizeFin, qDynTmp, qDynSizeFin, gDynTmp, gDynSizeFin, yDynTmp, yDynSizeFin, xDynTmp, xDynSizeFin, keyBlobDynTmp, keyBlobDynSizeFin,
                                  new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), this);

        // Buffers and sizes are read back from the holders because generate may replace them. The
        // sizes are the lengths actually written.
        p = pDynTmp[0];
        int pDynSize = pDynSizeFin[0];
        q = qDynTmp[0];
        int qDynSize = qDynSizeFin[0];
        g = gDynTmp[0];
        int gDynSize = gDynSizeFin[0];
        y = yDynTmp[0];
        int yDynSize = yDynSizeFin[0];
        x = xDynTmp[0];
        int xDynSize = xDynSizeFin[0];
        keyBlob = keyBlobDynTmp[0];
        int keyBlobDynSize = keyBlobDynSizeFin[0];

        // Nothing is copied to the owner on failure. The exception goes to execute, and the
        // finally block releases the buffers.
        if (!generateSuccess)
            throw new EElPublicKeyAsyncCalculatorError("DSA generation failed");

        TLInt[] lintRef = {FOwner.FDSAP};
        SBUtils.pointerToLInt(lintRef, p, pDynSize);
        FOwner.FDSAP = lintRef[0];
        lintRef = new TLInt[] {FOwner.FDSAQ};
        SBUtils.pointerToLInt(lintRef, q, qDynSize);
        FOwner.FDSAQ = lintRef[0];
        lintRef = new TLInt[] {FOwner.FDSAG};
        SBUtils.pointerToLInt(lintRef, g, gDynSize);
        FOwner.FDSAG = lintRef[0];
        lintRef = new TLInt[] {FOwner.FDSAX};
        SBUtils.pointerToLInt(lintRef, x, xDynSize);
        FOwner.FDSAX = lintRef[0];
        lintRef = new TLInt[] {FOwner.FDSAY};
        SBUtils.pointerToLInt(lintRef, y, yDynSize);
        FOwner.FDSAY = lintRef[0];

        // The owner's blob is sized to the reported length, not to the keybsize capacity.
        FOwner.FKeyBlob = (byte[])system.fpc_setlength_dynarr_generic(FOwner.FKeyBlob, new byte[keyBlobDynSize], false, true);
        SBUtils.sbMove(keyBlob, 0, FOwner.FKeyBlob, 0, keyBlobDynSize);

        FFinished = true;
    }
    finally
    {
        // release all key buffers
        for (byte[] buf : new byte[][] {p, q, g, y, x, keyBlob})
        {
            byte[][] bufAr = new byte[1][];
            system.fpc_initialize_array_dynarr(bufAr, 0);
            bufAr[0] = buf;
            SBUtils.releaseArray(bufAr);
        }
    }

  }

  final void elgamalGeneration() 
  {
    // SBElgamal.generate writes straight into the owner's P, T1, T2 and T3. A false result raises
    // an error, which execute's handler then rethrows or swallows.
    if (!SBElgamal.generate(FBits, FOwner.FElgP, FOwner.FElgT1, FOwner.FElgT2, FOwner.FElgT3, new TSBMathProgressFunc(this, "progressHandler", new Class[]{TObject.class}), this))
        throw new EElPublicKeyAsyncCalculatorError("Elgamal generation failed");
    FFinished = true;
  }

    /**
     * Emulates a virtual class constructor. It binds a holder to the method
     * create__fpcvirtualclassmethod__ looked up on Self, so a subclass that declares its own
     * version has that version run. It then invokes the holder with CreateSuspended.
     */
    public static TElPublicKeyComputationThread create(Class<? extends TElPublicKeyComputationThread> Self, boolean CreateSuspended) {
        VirtualClassMethodHolder holder = new VirtualClassMethodHolder();
        new VirtualClassMethodHolder(Self, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE}).fpcDeepCopy(holder);
        return holder.invoke(CreateSuspended);
    }

    /**
     * Default target of create. It builds this class with the Boolean constructor, so FOwner is
     * null.
     */
    public static TElPublicKeyComputationThread create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyComputationThread> Self, boolean CreateSuspended) {
        return new TElPublicKeyComputationThread(CreateSuspended);
    }

    /**
     * Creates no big integers, unlike the other two constructors, so FElgG and FElgY stay null.
     */
    public TElPublicKeyComputationThread() {
    }
    
    
    /**
     * Typed wrapper around the base procedure-variable type. invoke passes the single Boolean and
     * casts the returned object to this thread class.
     */
    private final static class VirtualClassMethodHolder extends FpcBaseProcVarType {
        public VirtualClassMethodHolder() {
        }

        public VirtualClassMethodHolder(Object obj, String proc, Class[] procargs) {
            super(obj, proc, procargs);
        }

        public VirtualClassMethodHolder(TMethod method) {
            super(method);
        }

        public final TElPublicKeyComputationThread invoke(boolean param1) {
            return (TElPublicKeyComputationThread)invokeObjectFunc(new Object[] {param1});
        }
    }

    /**
     * Called from the static initializer and has no body.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
