/*
 * Defines the base crypto provider that concrete providers extend. Each constructor builds the
 * options through the overridable createOptions(), copies any given options into them and then
 * calls init(); Destroy calls deinit() before the inherited teardown. Every OID-based overload
 * maps the OID to an algorithm constant and forwards to the int overload, so a subclass normally
 * overrides only the int versions. Operations run as init, update and final steps around a
 * context, and decrypt and sign chain those steps through runSteps and putResult. Release methods
 * free the object and null the caller's one-element array slot.
 */
package ObnoRix.Base;

import java.lang.reflect.InvocationTargetException;
import java.security.SignatureException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

/**
 * A crypto provider: makes keys and runs encryption, signing, hashing and random generation with
 * them. Providers override the operations they offer; the others report 'unsupported operation'
 * (88067). The options are made by createOptions() before init() runs.
 */
public class TElCustomCryptoProvider extends TElByteArrayManager
{
	/**
	 * Both constructors set this before init() runs, so an init() override can already read the
	 * options.
	 */
	protected TElCustomCryptoProviderOptions FOptions;
	/**
	 * The manager stores itself here when it registers the provider and the field is still null.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	static {fpc_init_typed_consts_helper();};

	public TElCustomCryptoProvider()
	{
		super();
		// createOptions is virtual, so a subclass override runs here before that subclass's own
		// field initializers have run, and it must not rely on them.
		FOptions = createOptions();
		init();
	}

	public TElCustomCryptoProvider(TElCustomCryptoProviderOptions options)
	{
		super();
		FOptions = createOptions();
		// A null argument keeps the defaults from createOptions; otherwise assign copies the
		// values into the provider's own options object instead of keeping the caller's.
		if (options != null)
			FOptions.assign(options);
		init();
	}

	@Override
	public void Destroy()
	{
		// deinit runs first, while the provider's inherited state is still intact.
		deinit();
		super.Destroy();
	}

	protected static EObnoRixError unsupported()
	{
		return new EObnoRixError(88067, "Unsupported operation");
	}

	protected TElCustomCryptoProviderOptions createOptions()
	{
		return new TElCustomCryptoProviderOptions();
	}

	public TElCustomCryptoProviderOptions getOptions()
	{
		return FOptions;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	/**
	 * Empty hook, called at the end of each constructor once the options exist.
	 */
	public void init()
	{
	}

	/**
	 * Empty hook, called by Destroy before the inherited teardown.
	 */
	public void deinit()
	{
	}

	public TElCustomCryptoProvider getDefaultInstance()
	{
		// doSetAsDefault registers whatever this returns, so an override can hand back a shared
		// instance instead of the newly built one.
		return this;
	}

	/**
	 * Makes an instance of the provider class the default provider of the default manager,
	 * through the class's setAsDefault__fpcvirtualclassmethod__ where it declares one.
	 */
	public static void setAsDefault(Object providerClass)
	{
		@SuppressWarnings("unchecked")
		Class<? extends TElCustomCryptoProvider> cls = (Class<? extends TElCustomCryptoProvider>) providerClass;
		// Walks from the given class up to, but not including, this base class, looking for a
		// class that declares the hook.
		for (Class<?> c = cls; c != null && c != TElCustomCryptoProvider.class; c = c.getSuperclass())
		{
			try
			{
				c.getDeclaredMethod("setAsDefault__fpcvirtualclassmethod__", Class.class);
				// The hook is invoked through cls itself, and finding it anywhere in the chain
				// ends the search, so the fallback below is skipped.
				new FpcBaseProcVarType(cls, "setAsDefault__fpcvirtualclassmethod__", new Class[]{Class.class}).invokeObjectFunc(new Object[]{});
				return;
			}
			catch (NoSuchMethodException e)
			{
				// look further up
			}
		}
		// With no hook found, cls itself is instantiated and made the default.
		doSetAsDefault(cls, TElCustomCryptoProvider.class);
	}

	public static void doSetAsDefault(Class<? extends TElCustomCryptoProvider> providerClass, Class<? extends TElCustomCryptoProvider> baseClass)
	{
		// A class outside baseClass's hierarchy is rejected with 88081 before any instance is
		// made.
		if (!baseClass.isAssignableFrom(providerClass))
			throw new EObnoRixError(88081, "Unsupported algorithm (%s)", providerClass.getName());
		TElCustomCryptoProvider instance;
		try
		{
			// Needs a no-argument constructor; a missing or failing one becomes 88067, with the
			// reflective exception as the cause.
			instance = providerClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new EObnoRixError(88067, "Unsupported operation", e);
		}
		// The default manager registers the instance and makes it the default, so its
		// getSuitableProvider asks this instance first.
		SBCryptoProvManager.defaultCryptoProviderManager().setDefaultCryptoProvider(instance.getDefaultInstance());
	}

	public boolean isAlgorithmSupported(int algorithm, int mode)
	{
		return false;
	}

	public boolean isAlgorithmSupported(byte[] algOID, byte[] algParams, int mode)
	{
		// algParams plays no part in the decision; only the mapped algorithm constant and the mode
		// are checked.
		return isAlgorithmSupported(SBConstants.getAlgorithmByOID(algOID, true), mode);
	}

	public boolean isOperationSupported(int operation, int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters)
	{
		// The base ignores operation, key and parameters and checks only the algorithm and the
		// mode.
		return isAlgorithmSupported(algorithm, mode);
	}

	public boolean isOperationSupported(int operation, byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey key, TElCPParameters parameters)
	{
		return isAlgorithmSupported(algOID, algParams, mode);
	}

	public byte[] getAlgorithmProperty(int algorithm, int mode, byte[] propId)
	{
		return SBUtils.emptyArray();
	}

	public byte[] getAlgorithmProperty(byte[] algOID, byte[] algParams, int mode, byte[] propId)
	{
		return getAlgorithmProperty(SBConstants.getAlgorithmByOID(algOID, true), mode, propId);
	}

	public int getAlgorithmClass(int algorithm)
	{
		return 0;
	}

	public int getAlgorithmClass(byte[] algOID, byte[] algParams)
	{
		return getAlgorithmClass(SBConstants.getAlgorithmByOID(algOID, true));
	}

	public byte[] getProviderProp(byte[] propId, byte[] defaultValue)
	{
		return defaultValue;
	}

	public void setProviderProp(byte[] propId, byte[] value)
	{
	}

	/** True when the key was made by this provider. */
	protected boolean ownsObject(TElCustomCryptoKey key)
	{
		// Compares the key's provider by identity, so a null key or a key from another provider is
		// not owned.
		return key != null && key.getCryptoProvider() == this;
	}

	public TElCustomCryptoKey createKey(int algorithm, int mode, TElCPParameters parameters)
	{
		throw unsupported();
	}

	public TElCustomCryptoKey createKey(byte[] algOID, byte[] algParams, TElCPParameters parameters)
	{
		// The OID path always passes mode 0.
		return createKey(SBConstants.getAlgorithmByOID(algOID, true), 0, parameters);
	}

	public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key)
	{
		// Delegates to the key, and the base key's clone throws 88067, so this works only for key
		// classes that override clone; a null key throws NullPointerException.
		return key.clone((TElCPParameters) null);
	}

	public void releaseKey(TElCustomCryptoKey[] key)
	{
		// Frees the key and clears the caller's slot; a slot that is already null is left null, so
		// a second release does nothing.
		if (key[0] != null)
			key[0].Free();
		key[0] = null;
	}

	public void deleteKey(TElCustomCryptoKey[] key)
	{
		throw unsupported();
	}

	public TElCustomCryptoKey decryptKey(byte[] encKey, int encKeyOffset, int encKeySize, byte[] encKeyAlgOID, byte[] encKeyAlgParams, TElCustomCryptoKey key, byte[] keyAlgOID, byte[] keyAlgParams, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public TElCustomCryptoContext encryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public TElCustomCryptoContext encryptInit(byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		return encryptInit(SBConstants.getAlgorithmByOID(algOID, true), mode, key, parameters, progressFunc, data);
	}

	public TElCustomCryptoContext decryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public TElCustomCryptoContext decryptInit(byte[] algOID, byte[] algParams, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		return decryptInit(SBConstants.getAlgorithmByOID(algOID, true), mode, key, parameters, progressFunc, data);
	}

	public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public TElCustomCryptoContext signInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		return signInit(SBConstants.getAlgorithmByOID(algOID, true), key, detached, parameters, progressFunc, data);
	}

	public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey key, byte[] signature, int sigOffset, int sigSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public TElCustomCryptoContext verifyInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, byte[] signature, int sigOffset, int sigSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		return verifyInit(SBConstants.getAlgorithmByOID(algOID, true), key, signature, sigOffset, sigSize, parameters, progressFunc, data);
	}

	public void encryptUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public void decryptUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public void signUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public void verifyUpdate(TElCustomCryptoContext context, byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public void encryptFinal(TElCustomCryptoContext context, byte[][] buffer, int offset, int[] size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public void decryptFinal(TElCustomCryptoContext context, byte[][] buffer, int offset, int[] size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public void signFinal(TElCustomCryptoContext context, byte[][] buffer, int offset, int[] size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
		throws IllegalAccessException, InvocationTargetException, SignatureException
	{
		throw unsupported();
	}

	public int verifyFinal(TElCustomCryptoContext context, byte[][] buffer, int offset, int[] size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public TElCustomCryptoContext hashInit(byte[] algOID, byte[] algParams, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		return hashInit(SBConstants.getAlgorithmByOID(algOID, true), key, parameters, progressFunc, data);
	}

	public void hashUpdate(TElCustomCryptoContext context, byte[] buffer, int offset, int size, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public byte[] hashFinal(TElCustomCryptoContext context, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		throw unsupported();
	}

	public void releaseCryptoContext(TElCustomCryptoContext[] context)
	{
		if (context[0] != null)
			context[0].Free();
		context[0] = null;
	}

	/**
	 * Runs a whole decryption: init, one update and final. When outSize is smaller than the
	 * result, nothing is written and outSize is set to the size needed.
	 */
	public void decrypt(int algorithm, int mode, TElCustomCryptoKey key, byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		// The context sits in a one-element array because releaseCryptoContext takes that form.
		TElCustomCryptoContext[] ctx = {decryptInit(algorithm, mode, key, parameters, progressFunc, data)};
		try
		{
			// The whole input is processed before the output size is checked. If outSize is too
			// small, the result is dropped, and a retry with a larger buffer repeats the full
			// init, update and final run.
			byte[] result = runSteps(ctx[0], 1, inBuffer, inOffset, inSize, parameters, progressFunc, data);
			putResult(result, outBuffer, outOffset, outSize);
		}
		finally
		{
			// The finally block frees the context even when a step throws, so no context outlives
			// the call.
			releaseCryptoContext(ctx);
		}
	}

	/** Runs a whole signing (detached or not) as decrypt does a decryption. */
	public void sign(int algorithm, TElCustomCryptoKey key, boolean detached, byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		TElCustomCryptoContext[] ctx = {signInit(algorithm, key, detached, parameters, progressFunc, data)};
		try
		{
			// Same flow as decrypt, with op 2 selecting signUpdate and signFinal.
			byte[] result = runSteps(ctx[0], 2, inBuffer, inOffset, inSize, parameters, progressFunc, data);
			putResult(result, outBuffer, outOffset, outSize);
		}
		finally
		{
			releaseCryptoContext(ctx);
		}
	}

	// op 1: decryption, 2: signing. The update and final outputs are sized first, then taken.
	private byte[] runSteps(TElCustomCryptoContext ctx, int op, byte[] in, int inOffset, int inSize, TElCPParameters parameters, TSBProgressFunc progressFunc, TObject data)
	{
		// The first update call gets an empty buffer and a size of 0 so that it can report the
		// output length it needs.
		byte[][] buf = {new byte[0]};
		int[] size = {0};
		if (op == 1)
			decryptUpdate(ctx, in, inOffset, inSize, buf, 0, size, parameters, progressFunc, data);
		else
			signUpdate(ctx, in, inOffset, inSize, buf, 0, size, parameters, progressFunc, data);
		// When the update reports output, it is called again with a buffer of exactly that size;
		// with no output the second call is skipped.
		if (size[0] > 0)
		{
			buf[0] = new byte[size[0]];
			if (op == 1)
				decryptUpdate(ctx, in, inOffset, inSize, buf, 0, size, parameters, progressFunc, data);
			else
				signUpdate(ctx, in, inOffset, inSize, buf, 0, size, parameters, progressFunc, data);
		}
		// Only the first size[0] bytes are kept as the update's share of the result.
		byte[] head = SBUtils.cloneArray(buf[0], 0, size[0]);
		byte[][] fin = {new byte[0]};
		int[] finSize = {0};
		try
		{
			if (op == 1)
				decryptFinal(ctx, fin, 0, finSize, parameters, progressFunc, data);
			else
				signFinal(ctx, fin, 0, finSize, parameters, progressFunc, data);
			// Final is always called a second time, even when it reported a size of 0, and the
			// result is then trimmed to finSize.
			fin[0] = new byte[finSize[0]];
			if (op == 1)
				decryptFinal(ctx, fin, 0, finSize, parameters, progressFunc, data);
			else
				signFinal(ctx, fin, 0, finSize, parameters, progressFunc, data);
		}
		catch (IllegalAccessException | InvocationTargetException | SignatureException e)
		{
			// The message reads "Signing failed" for either op, since only signFinal declares
			// these exceptions.
			throw new EObnoRixError(88067, "Signing failed", e);
		}
		// Update output comes first, then final output; for example, 32 + 16 bytes gives a 48-byte
		// result.
		return SBUtils.sbConcatArrays(head, SBUtils.cloneArray(fin[0], 0, finSize[0]));
	}

	private static void putResult(byte[] result, byte[][] outBuffer, int outOffset, int[] outSize)
	{
		// outSize[0] on entry is the caller's capacity, and a null buffer, a smaller capacity or
		// too little room after outOffset all mean a size-only answer. For example, with a 48-byte
		// result and outSize 40, nothing is copied and outSize becomes 48.
		if (outBuffer[0] == null || outSize[0] < result.length || outBuffer[0].length - outOffset < result.length)
		{
			outSize[0] = result.length;
			return;
		}
		SBUtils.sbMove(result, 0, outBuffer[0], outOffset, result.length);
		outSize[0] = result.length;
	}

	public TElCustomCryptoKeyContainer createKeyContainer(boolean open, String name, TSBKeyContainerAccessMode accessMode, TElCPParameters parameters)
	{
		throw unsupported();
	}

	public TElCustomCryptoKeyContainer openKeyContainer(String name, TSBKeyContainerAccessMode accessMode, boolean create, TElCPParameters parameters)
	{
		throw unsupported();
	}

	public void releaseKeyContainer(TElCustomCryptoKeyContainer[] container)
	{
		// Same free-and-null pattern as releaseKey; an empty slot is simply left null.
		if (container[0] != null)
			container[0].Free();
		container[0] = null;
	}

	public void deleteKeyContainer(TElCustomCryptoKeyContainer[] container)
	{
		throw unsupported();
	}

	public int listKeyContainers(TElStringList list, int containerType, int flags, TElCPParameters parameters)
	{
		// Lists nothing by default and returns a count of 0, leaving list as it was.
		return 0;
	}

	public int listKeyContainers(TElStringList list, TElCPParameters parameters)
	{
		return 0;
	}

	public TElCustomCryptoObject createObject(TElCPParameters parameters)
	{
		throw unsupported();
	}

	public TElCustomCryptoObject cloneObject(TElCustomCryptoObject obj)
	{
		throw unsupported();
	}

	public void releaseObject(TElCustomCryptoObject[] obj)
	{
		if (obj[0] != null)
			obj[0].Free();
		obj[0] = null;
	}

	public void deleteObject(TElCustomCryptoObject[] obj)
	{
		throw unsupported();
	}

	/** Seeds the library generator with the seed bytes. */
	public void randomInit(byte[] seed, int seedSize, int flags, TElCPParameters parameters)
	{
		// parameters is not used, and randomSeed ignores flags as well.
		randomSeed(seed, seedSize, flags);
	}

	public void randomSeed(byte[] seed, int seedSize, int flags)
	{
		// Only the first seedSize bytes of seed are copied and handed to the library generator.
		SBRandom.sbRndSeed(SBUtils.cloneArray(seed, 0, seedSize));
	}

	public void randomGenerate(byte[][] buffer, int offset, int size)
	{
		// A negative size throws NegativeArraySizeException here before anything is copied.
		byte[] r = new byte[size];
		SBRandom.G_Random.nextBytes(r);
		SBUtils.sbMove(r, 0, buffer[0], offset, size);
	}

	/** A random number in 0..max-1. */
	public int randomGenerate(int max)
	{
		// A max of zero or below returns 0 without calling the generator; for example, max 10
		// gives a value from 0 to 9.
		return max <= 0 ? 0 : SBRandom.G_Random.nextInt(max);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
