/*
 * Holds the byte-string names under which algorithm, context, key and provider properties are
 * looked up. Each constant is built once, when the class initialises, by passing a hyphenated
 * lowercase literal through name(). The literal's prefix repeats the group in the constant's name,
 * so SB_KEYPROP_RSA_E holds the bytes of "keyprop-rsa-e". SBCryptoProvBuiltInPKI and
 * SBCryptoProvWin32 call the same name() for their key formats and schemes, so all these names are
 * built the same way.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

/**
 * The names of crypto provider properties: of algorithms (SB_ALGPROP_*), operation contexts
 * (SB_CTXPROP_*), keys (SB_KEYPROP_*) and providers (SB_PROVPROP_*). Each name is a distinct ASCII
 * byte string; values travel as byte buffers (see SBCryptoProvUtils).
 */
public final class SBCryptoProv
{
	/**
	 * Package-private so that sibling units in ObnoRix.Base can build their names exactly as this
	 * class does.
	 */
	static TByteArrayConst name(String s)
	{
		// The literal first becomes a runtime ANSI string, then a constant byte array, and assign
		// wraps that array in the TByteArrayConst that callers hold.
		return TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(s, (short) 0)));
	}

	/**
	 * The algprop- names are listed first, and every group keeps its constants in alphabetical
	 * order; a new name should keep that order. A size stored as the bytes {0,0,0,16} reads back
	 * as 16 through getIntegerPropFromBuffer, which uses only the last four bytes of a longer
	 * buffer.
	 */
	public static final TByteArrayConst SB_ALGPROP_BLOCK_SIZE = name("algprop-block-size");
	public static final TByteArrayConst SB_ALGPROP_DEFAULT_KEY_SIZE = name("algprop-default-key-size");
	public static final TByteArrayConst SB_ALGPROP_DIGEST_SIZE = name("algprop-digest-size");
	/**
	 * The ctxprop- group. A flag read through getBoolFromBuffer counts any nonzero first byte as
	 * true, and an empty or null buffer yields the caller's default.
	 */
	public static final TByteArrayConst SB_CTXPROP_ALGORITHM_SCHEME = name("ctxprop-algorithm-scheme");
	public static final TByteArrayConst SB_CTXPROP_EC_PLAIN_ECDSA = name("ctxprop-ec-plain-ecdsa");
	public static final TByteArrayConst SB_CTXPROP_HASH_ALGORITHM = name("ctxprop-hash-algorithm");
	public static final TByteArrayConst SB_CTXPROP_HASH_FUNC_OID = name("ctxprop-hash-func-oid");
	public static final TByteArrayConst SB_CTXPROP_INPUT_IS_HASH = name("ctxprop-input-is-hash");
	public static final TByteArrayConst SB_CTXPROP_PADDING_TYPE = name("ctxprop-padding-type");
	public static final TByteArrayConst SB_CTXPROP_USE_ALGORITHM_PREFIX = name("ctxprop-use-algorithm-prefix");
	/**
	 * The keyprop- group starts here with the DSA names and runs through the Win32 entries. The
	 * EC, RSA and Win32 names follow within it.
	 */
	public static final TByteArrayConst SB_KEYPROP_DSA_G = name("keyprop-dsa-g");
	public static final TByteArrayConst SB_KEYPROP_DSA_P = name("keyprop-dsa-p");
	public static final TByteArrayConst SB_KEYPROP_DSA_Q = name("keyprop-dsa-q");
	public static final TByteArrayConst SB_KEYPROP_DSA_QBITS = name("keyprop-dsa-qbits");
	public static final TByteArrayConst SB_KEYPROP_DSA_X = name("keyprop-dsa-x");
	public static final TByteArrayConst SB_KEYPROP_DSA_Y = name("keyprop-dsa-y");
	public static final TByteArrayConst SB_KEYPROP_EC_A = name("keyprop-ec-a");
	public static final TByteArrayConst SB_KEYPROP_EC_B = name("keyprop-ec-b");
	public static final TByteArrayConst SB_KEYPROP_EC_BP = name("keyprop-ec-bp");
	public static final TByteArrayConst SB_KEYPROP_EC_COMPRESS_POINTS = name("keyprop-ec-compress-points");
	public static final TByteArrayConst SB_KEYPROP_EC_CURVE = name("keyprop-ec-curve");
	public static final TByteArrayConst SB_KEYPROP_EC_CURVE_INT = name("keyprop-ec-curve-int");
	public static final TByteArrayConst SB_KEYPROP_EC_D = name("keyprop-ec-d");
	public static final TByteArrayConst SB_KEYPROP_EC_FIELD = name("keyprop-ec-field");
	public static final TByteArrayConst SB_KEYPROP_EC_FIELD_BITS = name("keyprop-ec-field-bits");
	public static final TByteArrayConst SB_KEYPROP_EC_FIELD_INT = name("keyprop-ec-field-int");
	public static final TByteArrayConst SB_KEYPROP_EC_FIELD_TYPE = name("keyprop-ec-field-type");
	public static final TByteArrayConst SB_KEYPROP_EC_FIELD_TYPE_INT = name("keyprop-ec-field-type-int");
	public static final TByteArrayConst SB_KEYPROP_EC_H = name("keyprop-ec-h");
	public static final TByteArrayConst SB_KEYPROP_EC_HYBRID_POINTS = name("keyprop-ec-hybrid-points");
	public static final TByteArrayConst SB_KEYPROP_EC_K1 = name("keyprop-ec-k1");
	public static final TByteArrayConst SB_KEYPROP_EC_K2 = name("keyprop-ec-k2");
	public static final TByteArrayConst SB_KEYPROP_EC_K3 = name("keyprop-ec-k3");
	public static final TByteArrayConst SB_KEYPROP_EC_M = name("keyprop-ec-m");
	public static final TByteArrayConst SB_KEYPROP_EC_N = name("keyprop-ec-n");
	public static final TByteArrayConst SB_KEYPROP_EC_P = name("keyprop-ec-p");
	public static final TByteArrayConst SB_KEYPROP_EC_Q = name("keyprop-ec-q");
	public static final TByteArrayConst SB_KEYPROP_EC_QX = name("keyprop-ec-qx");
	public static final TByteArrayConst SB_KEYPROP_EC_QY = name("keyprop-ec-qy");
	public static final TByteArrayConst SB_KEYPROP_EC_SEED = name("keyprop-ec-seed");
	public static final TByteArrayConst SB_KEYPROP_EC_SUBGROUP_BITS = name("keyprop-ec-subgroup-bits");
	public static final TByteArrayConst SB_KEYPROP_EC_X = name("keyprop-ec-x");
	public static final TByteArrayConst SB_KEYPROP_EC_Y = name("keyprop-ec-y");
	/**
	 * extractSymmetricCipherParams reports an effective key length in bits. An RC2 version of 58
	 * gives 128, 300 gives 300, and a value it does not map, such as 7, gives 32.
	 */
	public static final TByteArrayConst SB_KEYPROP_EFFECTIVE_KEY_LENGTH = name("keyprop-effective-key-length");
	public static final TByteArrayConst SB_KEYPROP_HASH_ALGORITHM = name("keyprop-hash-algorithm");
	/**
	 * SBCryptoProvBuiltInPKI defines the byte strings "pkcs1", "oaep" and "pss" for this name, and
	 * builds them with the same name() helper.
	 */
	public static final TByteArrayConst SB_KEYPROP_KEYFORMAT = name("keyprop-keyformat");
	/**
	 * isConsistentMGF accepts only MGF1 paired with a value that SBConstants.isHashAlgorithm
	 * recognises.
	 */
	public static final TByteArrayConst SB_KEYPROP_MGF_ALGORITHM = name("keyprop-mgf-algorithm");
	public static final TByteArrayConst SB_KEYPROP_RSA_D = name("keyprop-rsa-d");
	public static final TByteArrayConst SB_KEYPROP_RSA_E = name("keyprop-rsa-e");
	public static final TByteArrayConst SB_KEYPROP_RSA_M = name("keyprop-rsa-m");
	public static final TByteArrayConst SB_KEYPROP_RSA_RAWKEY = name("keyprop-rsa-rawkey");
	public static final TByteArrayConst SB_KEYPROP_SALT_SIZE = name("keyprop-salt-size");
	public static final TByteArrayConst SB_KEYPROP_STRLABEL = name("keyprop-strlabel");
	public static final TByteArrayConst SB_KEYPROP_TRAILER_FIELD = name("keyprop-trailer-field");
	/**
	 * getBufferFromPointer writes handle-sized values as 8 bytes, and getPointerFromBuffer reads
	 * them back, giving 0 for an empty buffer.
	 */
	public static final TByteArrayConst SB_KEYPROP_WIN32_CERTCONTEXT = name("keyprop-win32-certcontext");
	public static final TByteArrayConst SB_KEYPROP_WIN32_CNG_KEY_HANDLE = name("keyprop-win32-cng-key-handle");
	public static final TByteArrayConst SB_KEYPROP_WIN32_CNG_PROV_HANDLE = name("keyprop-win32-cng-prov-handle");
	public static final TByteArrayConst SB_KEYPROP_WIN32_CONTAINERNAME = name("keyprop-win32-containername");
	public static final TByteArrayConst SB_KEYPROP_WIN32_KEYEXCHANGEPIN = name("keyprop-win32-keyexchangepin");
	public static final TByteArrayConst SB_KEYPROP_WIN32_PROVIDERNAME = name("keyprop-win32-providername");
	public static final TByteArrayConst SB_KEYPROP_WIN32_SIGNATUREPIN = name("keyprop-win32-signaturepin");
	/**
	 * This is the only provprop- name, and it stands apart from the key and context groups.
	 */
	public static final TByteArrayConst SB_PROVPROP_WINDOW_HANDLE = name("provprop-window-handle");

	public static void fpc_init_typed_consts_helper()
	{
	}
}
