package ObnoRix.Base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.freepascal.rtl.TObject;

/**
 * The base of the built-in public-key cryptos (RSA, DSA, ECDSA): a key, the operation steps the
 * subclasses implement (init, update, final), and the output they write, collected in FOutput.
 * The class methods (name, description, supported algorithms) dispatch to the subclass's
 * __fpcvirtualclassmethod__ version.
 */
public class TElBuiltInPublicKeyCrypto extends TObject
{
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElCustomCryptoKey FKeyMaterial;
	protected boolean FInputIsHash;
	protected boolean FFinished;
	protected byte[] FOutput = new byte[0];
	protected boolean FOutputIsStream;

	static {fpc_init_typed_consts_helper();};

	public TElBuiltInPublicKeyCrypto()
	{
		super();
	}

	protected static EElBuiltInCryptoProviderError unsupported()
	{
		return new EElBuiltInCryptoProviderError(88067, "Unsupported operation");
	}

	/** Clears the state of the last operation: no output, not finished. */
	protected void reset()
	{
		FOutput = new byte[0];
		FFinished = false;
	}

	public boolean getInputIsHash()
	{
		return FInputIsHash;
	}

	public void setInputIsHash(boolean value)
	{
		FInputIsHash = value;
	}

	public TElCustomCryptoKey getKeyMaterial()
	{
		return FKeyMaterial;
	}

	public void setKeyMaterial(TElCustomCryptoKey value)
	{
		FKeyMaterial = value;
	}

	public TElCustomCryptoProvider getCryptoProvider()
	{
		return FCryptoProvider;
	}

	public void setCryptoProvider(TElCustomCryptoProvider value)
	{
		FCryptoProvider = value;
	}

	/** The output of the last operation. */
	public byte[] getOutput()
	{
		return SBUtils.cloneArray(FOutput);
	}

	public boolean getSupportsEncryption()
	{
		return false;
	}

	public boolean getSupportsSigning()
	{
		return false;
	}

	/** Appends the bytes to the operation's output. */
	protected void writeToOutput(byte[] buffer, int offset, int size)
	{
		int old = FOutput != null ? FOutput.length : 0;
		byte[] r = new byte[old + size];
		SBUtils.sbMove(FOutput, 0, r, 0, old);
		SBUtils.sbMove(buffer, offset, r, old, size);
		FOutput = r;
	}

	public void encryptInit()
	{
		throw unsupported();
	}

	public void encryptUpdate(byte[] buffer, int offset, int size)
	{
		throw unsupported();
	}

	public void encryptFinal()
	{
		throw unsupported();
	}

	public void decryptInit()
	{
		throw unsupported();
	}

	public void decryptUpdate(byte[] buffer, int offset, int size)
	{
		throw unsupported();
	}

	public void decryptFinal()
	{
		throw unsupported();
	}

	public void signInit(boolean detached)
	{
		throw unsupported();
	}

	public void signUpdate(byte[] buffer, int offset, int size)
	{
		throw unsupported();
	}

	public void signFinal(byte[][] buffer, int offset, int[] size)
	{
		throw unsupported();
	}

	public void verifyInit(boolean detached, byte[] signature, int offset, int size)
	{
		throw unsupported();
	}

	public void verifyUpdate(byte[] buffer, int offset, int size)
	{
		throw unsupported();
	}

	/** 0 when the signature is valid, 1 when it is not. */
	public int verifyFinal()
	{
		throw unsupported();
	}

	public long estimateOutputSize(byte[] buffer, long offset, long size, TSBBuiltInPublicKeyOperation operation)
	{
		throw unsupported();
	}

	// Calls cls's static method name__fpcvirtualclassmethod__(Class, args...) where cls or a
	// superclass below this one declares it; otherwise returns def.
	static Object classMethod(Object cls, String name, Class<?>[] argTypes, Object[] args, Object def)
	{
		Class<?>[] types = new Class<?>[argTypes.length + 1];
		types[0] = Class.class;
		System.arraycopy(argTypes, 0, types, 1, argTypes.length);
		Object[] all = new Object[args.length + 1];
		all[0] = cls;
		System.arraycopy(args, 0, all, 1, args.length);
		for (Class<?> c = (Class<?>) cls; c != null && c != TElBuiltInPublicKeyCrypto.class; c = c.getSuperclass())
		{
			try
			{
				Method m = c.getDeclaredMethod(name + "__fpcvirtualclassmethod__", types);
				m.setAccessible(true);
				return m.invoke(null, all);
			}
			catch (NoSuchMethodException e)
			{
				// look further up
			}
			catch (InvocationTargetException e)
			{
				if (e.getCause() instanceof RuntimeException)
					throw (RuntimeException) e.getCause();
				throw new IllegalStateException(e.getCause());
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return def;
	}

	protected static boolean isAlgorithmSupported(Object cls, int algorithm)
	{
		return (Boolean) classMethod(cls, "isAlgorithmSupported", new Class<?>[]{int.class}, new Object[]{algorithm}, Boolean.FALSE);
	}

	protected static boolean isAlgorithmSupported(Object cls, byte[] algOID)
	{
		return (Boolean) classMethod(cls, "isAlgorithmSupported", new Class<?>[]{byte[].class}, new Object[]{algOID}, Boolean.FALSE);
	}

	protected static String getName(Object cls)
	{
		return (String) classMethod(cls, "getName", new Class<?>[0], new Object[0], "");
	}

	protected static String getDescription(Object cls)
	{
		return (String) classMethod(cls, "getDescription", new Class<?>[0], new Object[0], "");
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
