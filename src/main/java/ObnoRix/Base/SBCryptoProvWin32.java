package ObnoRix.Base;

/**
 * The Win32 crypto provider unit: CryptoAPI blob and algorithm id constants (ALG_IDs as 4 bytes,
 * little-endian), the algorithm schemes of contexts, the shared provider instance and the CNG
 * provider handle manager.
 */
public final class SBCryptoProvWin32
{
	/** SIMPLEBLOB header: blob type 1, version 2, reserved word. */
	public static final TByteArrayConst BLOB_ID_AND_RESERVED = TByteArrayConst.assign(new byte[]{1, 2, 0, 0});
	public static final TByteArrayConst CALG_RC4_ID = algId(0x6801);
	public static final TByteArrayConst CALG_DES_ID = algId(0x6601);
	public static final TByteArrayConst CALG_RC2_ID = algId(0x6602);
	public static final TByteArrayConst CALG_3DES_ID = algId(0x6603);
	public static final TByteArrayConst CALG_AES_128_ID = algId(0x660E);
	public static final TByteArrayConst CALG_AES_192_ID = algId(0x660F);
	public static final TByteArrayConst CALG_AES_256_ID = algId(0x6610);
	public static final TByteArrayConst CALG_RSA_KEYX_ID = algId(0xA400);

	/** Key parameters of CryptGetKeyParam/CryptSetKeyParam. */
	public static final int KP_IV = 1;
	public static final int KP_MODE = 4;
	public static final String NCRYPT_LENGTH_PROPERTY = "Length";

	public static final TByteArrayConst SB_ALGSCHEME_PKCS1 = SBCryptoProv.name("scheme-pkcs1");
	public static final TByteArrayConst SB_ALGSCHEME_OAEP = SBCryptoProv.name("scheme-oaep");
	public static final TByteArrayConst SB_ALGSCHEME_PSS = SBCryptoProv.name("scheme-pss");
	public static final TByteArrayConst SB_ALGSCHEME_PKCS5 = SBCryptoProv.name("scheme-pkcs5");
	public static final TByteArrayConst SB_KEYPROP_RSA_KEYFORMAT_PKCS1 = SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1;

	/** The largest result of one operation the provider hands out. */
	public static final int SB_MAX_OPRESULT_SIZE = 65536;

	public static TElCustomCryptoProvider Win32CryptoProv;
	private static TElCNGCryptoProviderHandleManager G_CNGHandleManager;

	static TByteArrayConst algId(int id)
	{
		return TByteArrayConst.assign(new byte[]{(byte) id, (byte) (id >>> 8), (byte) (id >>> 16), (byte) (id >>> 24)});
	}

	public static synchronized TElCustomCryptoProvider win32CryptoProvider()
	{
		if (Win32CryptoProv == null)
		{
			Win32CryptoProv = new TElWin32CryptoProvider();
			SBUtils.registerGlobalObject(Win32CryptoProv);
		}
		return Win32CryptoProv;
	}

	public static synchronized TElCNGCryptoProviderHandleManager cngCryptoProviderHandleManager()
	{
		if (G_CNGHandleManager == null)
			G_CNGHandleManager = new TElCNGCryptoProviderHandleManager();
		return G_CNGHandleManager;
	}

	/**
	 * A handle to the same CNG key. CNG has no call that copies a key handle, so the handle is
	 * shared.
	 */
	public static long duplicateCNGKeyHandle(long handle)
	{
		return SBWinCrypt.nCryptIsKeyHandle(handle) ? handle : 0L;
	}

	public static boolean isECAlgorithm(int algorithm)
	{
		return algorithm == SBConstants.SB_ALGORITHM_PK_EC || algorithm == SBConstants.SB_ALGORITHM_PK_ECDSA;
	}

	/** A number without its leading zero bytes. */
	public static byte[] trimParam(byte[] value)
	{
		return SBUtils.trimLeadingZeros(value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
