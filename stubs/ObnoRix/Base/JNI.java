/*
 * Answers Windows crypto, certificate, CNG, CryptUI, registry and kernel32 calls without native
 * code. Most boolean, Pointer and handle calls store an error code in a per-thread one-element
 * array, which getLastError reads, and return false, a null Pointer or 0; CNG and registry calls
 * return their status directly and leave that code alone. Pointer wraps a Java byte array and
 * takes its address from a shared counter advanced in steps of at least 16 bytes, so allocated
 * blocks never overlap. Structs report fixed sizes; only GUID reads fields back from memory, and
 * coCreateGuid fills memory with a random GUID.
 */
package ObnoRix.Base;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for ObnoRix.Base.JNI, the native binding of the Windows libraries CryptoAPI
 * (advapi32/crypt32), CNG (ncrypt), CryptUI, ole32, the registry and kernel32. Windows is a host
 * these machines lack, so no Windows crypto provider, key, certificate store or dialog is present:
 * every call fails the way the Windows function reports failure (FALSE, a 0 or NULL handle, or an
 * error status), and getLastError() gives the error code of the last failed call on this thread.
 * Pointer is plain Java memory, and the structs are their fields, so code that fills or reads them
 * still runs.
 */
public final class JNI
{
	/** NTE_PROV_TYPE_NOT_DEF: no provider of the requested type is defined. */
	public static final int NTE_PROV_TYPE_NOT_DEF = 0x80090017;
	/** NTE_PROV_DLL_NOT_FOUND: the provider library could not be found. */
	public static final int NTE_PROV_DLL_NOT_FOUND = 0x8009001E;
	/** NTE_INVALID_HANDLE: the handle names no object. */
	public static final int NTE_INVALID_HANDLE = 0x80090026;
	public static final int ERROR_FILE_NOT_FOUND = 2;
	public static final int ERROR_INVALID_HANDLE = 6;
	/** CRYPT_E_NOT_FOUND: no such object or property. */
	public static final int CRYPT_E_NOT_FOUND = 0x80092004;
	/** ERROR_CALL_NOT_IMPLEMENTED: the function is not available on this host. */
	public static final int ERROR_CALL_NOT_IMPLEMENTED = 120;

	private static final ThreadLocal<int[]> lastError = ThreadLocal.withInitial(() -> new int[1]);

	private JNI()
	{
	}

	private static boolean fail(int code)
	{
		lastError.get()[0] = code;
		return false;
	}

	private static Pointer failNull(int code)
	{
		lastError.get()[0] = code;
		return Pointer.getNull();
	}

	private static long failZero(int code)
	{
		lastError.get()[0] = code;
		return 0L;
	}

	/** The native library is never loaded here. */
	public static boolean isInitialized()
	{
		return false;
	}

	public static int getLastError()
	{
		return lastError.get()[0];
	}

	/** Native memory: a block of bytes with an address; the null pointer has none. */
	public static class Pointer
	{
		private static long nextAddress = 0x10000L;
		private byte[] memory;
		private final long address;

		private Pointer(byte[] memory, long address)
		{
			this.memory = memory;
			this.address = address;
		}

		private static synchronized long allocAddress(int size)
		{
			long a = nextAddress;
			nextAddress += Math.max(size, 1) + 15 & ~15L;
			return a;
		}

		/** A copy of the bytes in new memory. */
		public static Pointer getInstance(byte[] data)
		{
			byte[] m = data == null ? new byte[0] : data.clone();
			return new Pointer(m, allocAddress(m.length));
		}

		/** size bytes of new zeroed memory. */
		public static Pointer getInstance(int size)
		{
			return new Pointer(new byte[Math.max(size, 0)], allocAddress(size));
		}

		/** New memory of size bytes starting with a copy of data. */
		public static Pointer getInstance(byte[] data, int size)
		{
			byte[] m = new byte[Math.max(size, 0)];
			if (data != null)
				System.arraycopy(data, 0, m, 0, Math.min(data.length, m.length));
			return new Pointer(m, allocAddress(m.length));
		}

		/** A zero-terminated string, UTF-16LE when wide, else 8-bit. */
		public static Pointer getInstance(String s, boolean wide)
		{
			if (s == null)
				return getNull();
			byte[] b = s.getBytes(wide ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
			return getInstance(b, b.length + (wide ? 2 : 1));
		}

		/** size bytes at a native address; no native memory is reachable here, so they read as zero. */
		public static Pointer getInstance(long address, int size)
		{
			if (address == 0)
				return getNull();
			return new Pointer(new byte[Math.max(size, 0)], address);
		}

		public static Pointer getNull()
		{
			return new Pointer(null, 0L);
		}

		public boolean isNull()
		{
			return address == 0L;
		}

		public long getValue()
		{
			return address;
		}

		public byte[] getContent()
		{
			return memory == null ? new byte[0] : memory.clone();
		}

		/** The zero-terminated string held in the memory. */
		public String getContentAsString(boolean wide)
		{
			if (memory == null)
				return "";
			int n = 0;
			if (wide)
			{
				while (n + 1 < memory.length && (memory[n] != 0 || memory[n + 1] != 0))
					n += 2;
				return new String(memory, 0, n, StandardCharsets.UTF_16LE);
			}
			while (n < memory.length && memory[n] != 0)
				n++;
			return new String(memory, 0, n, StandardCharsets.ISO_8859_1);
		}

		public void free()
		{
			if (memory != null)
				Arrays.fill(memory, (byte) 0);
			memory = null;
		}
	}

	/** A struct: its fields, its native size, and its image in native memory. */
	public abstract static class Struct
	{
		public abstract int getSize();

		public Pointer getPointer()
		{
			return Pointer.getInstance(getSize());
		}

		public void deserialize(Pointer p)
		{
		}

		public byte[] serialize()
		{
			return new byte[getSize()];
		}

		public void free()
		{
		}
	}

	public static class BCRYPT_PKCS1_PADDING_INFO extends Struct
	{
		public String pszAlgId;

		public int getSize()
		{
			return 8;
		}
	}

	public static class CERT_CONTEXT extends Struct
	{
		public int dwCertEncodingType;
		public byte[] pbCertEncoded;
		public int cbCertEncoded;
		public long pCertInfo;
		public long hCertStore;

		public int getSize()
		{
			return 40;
		}
	}

	public static class CRYPTOAPI_BLOB extends Struct
	{
		public int cbData;
		public byte[] pbData;

		public int getSize()
		{
			return 16;
		}

		@Override
		public byte[] serialize()
		{
			byte[] r = new byte[getSize()];
			SBUtils.getByteArrayFromDWordLE(cbData, r, 0);
			return r;
		}
	}

	public static class CRYPTUI_SELECTCERTIFICATE_STRUCT extends Struct
	{
		public int dwSize;
		public long hwndParent;
		public int dwFlags;
		public String szTitle;
		public int dwDontUseColumn;
		public String szDisplayString;
		public long pFilterCallback;
		public long pDisplayCallback;
		public long pvCallbackData;
		public int cDisplayStores;
		public long[] rghDisplayStores;
		public int cStores;
		public long[] rghStores;
		public int cPropSheetPages;
		public long[] rgPropSheetPages;
		public long hSelectedCertStore;

		public int getSize()
		{
			return 112;
		}
	}

	public static class CRYPTUI_VIEWCERTIFICATE_STRUCT extends Struct
	{
		public int dwSize;
		public long hwndParent;
		public int dwFlags;
		public String szTitle;
		public long pCertContext;
		public long[] rgszPurposes;
		public int cPurposes;
		public long Union;
		public boolean fpCryptProviderDataTrustedUsage;
		public int idxSigner;
		public int idxCert;
		public boolean fCounterSigner;
		public int idxCounterSigner;
		public int cStores;
		public long[] rghStores;
		public int cPropSheetPages;
		public long[] rgPropSheetPages;
		public int nStartPage;

		public int getSize()
		{
			return 120;
		}
	}

	public static class CRYPT_KEY_PROV_PARAM extends Struct
	{
		public int dwParam;
		public byte[] pbData;
		public int dwFlags;

		public int getSize()
		{
			return 24;
		}
	}

	public static class CRYPT_KEY_PROV_INFO extends Struct
	{
		public String pwszContainerName;
		public String pwszProvName;
		public int dwProvType;
		public int dwFlags;
		public int cProvParam;
		public CRYPT_KEY_PROV_PARAM[] rgProvParam;
		public int dwKeySpec;

		public int getSize()
		{
			return 48;
		}
	}

	public static class GUID extends Struct
	{
		public int Data1;
		public int Data2;
		public int Data3;
		public int[] Data4 = new int[8];

		public int getSize()
		{
			return 16;
		}

		/** Reads the 16 bytes of a GUID (Data1 to Data3 little-endian). */
		@Override
		public void deserialize(Pointer p)
		{
			byte[] b = Arrays.copyOf(p.getContent(), 16);
			Data1 = SBUtils.getDWordLEFromByteArray(b, 0);
			Data2 = (b[4] & 0xff) | (b[5] & 0xff) << 8;
			Data3 = (b[6] & 0xff) | (b[7] & 0xff) << 8;
			for (int i = 0; i < 8; i++)
				Data4[i] = b[8 + i] & 0xff;
		}
	}

	public static class HMAC_INFO extends Struct
	{
		public int HashAlgid;
		public byte[] pbInnerString;
		public int cbInnerString;
		public byte[] pbOuterString;
		public int cbOuterString;

		public int getSize()
		{
			return 40;
		}
	}

	public static class OSVERSIONINFO extends Struct
	{
		public int dwOSVersionInfoSize;
		public int dwMajorVersion;
		public int dwMinorVersion;
		public int dwBuildNumber;
		public int dwPlatformId;

		public int getSize()
		{
			return 148;
		}
	}

	/** Callback of certEnumSystemStore; never called here, as no store exists. */
	public static class PFN_CERT_ENUM_SYSTEM_STORE
	{
		public PFN_CERT_ENUM_SYSTEM_STORE()
		{
		}
	}

	/** Callback of certEnumPhysicalStore; never called here, as no store exists. */
	public static class PFN_CERT_ENUM_PHYSICAL_STORE
	{
		public PFN_CERT_ENUM_PHYSICAL_STORE()
		{
		}
	}

	// CryptoAPI: no provider is present, so no context is acquired and no handle is valid.

	public static boolean cryptAcquireContext(long[] prov, String container, String provName, int provType, int flags)
	{
		prov[0] = 0;
		return fail(NTE_PROV_TYPE_NOT_DEF);
	}

	public static boolean cryptReleaseContext(long prov, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptContextAddRef(long prov, long reserved, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptGetProvParam(long prov, int param, Pointer data, int[] dataLen, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptSetProvParam(long prov, int param, Pointer data, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptGenKey(long prov, int algId, int flags, long[] key)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptDeriveKey(long prov, int algId, long baseData, int flags, long[] key)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptGetUserKey(long prov, int keySpec, long[] key)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptImportKey(long prov, Pointer data, int dataLen, long pubKey, int flags, long[] key)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptExportKey(long key, long expKey, int blobType, int flags, Pointer data, int[] dataLen)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptDuplicateKey(long key, long reserved, int flags, long[] newKey)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptDestroyKey(long key)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptGetKeyParam(long key, int param, Pointer data, int[] dataLen, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptSetKeyParam(long key, int param, Pointer data, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptEncrypt(long key, long hash, boolean final0, int flags, Pointer data, int[] dataLen, int bufLen)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptDecrypt(long key, long hash, boolean final0, int flags, Pointer data, int[] dataLen)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptCreateHash(long prov, int algId, long key, int flags, long[] hash)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptHashData(long hash, Pointer data, int dataLen, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptGetHashParam(long hash, int param, Pointer data, int[] dataLen, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptSetHashParam(long hash, int param, Pointer data, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptDestroyHash(long hash)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptSignHash(long hash, int keySpec, String description, int flags, Pointer signature, int[] sigLen)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptVerifySignature(long hash, Pointer signature, int sigLen, long pubKey, String description, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean cryptSignMessage(Pointer signPara, boolean detached, int count, Pointer[] toBeSigned, int[] toBeSignedLen, Pointer signedBlob, int[] signedBlobLen)
	{
		return fail(NTE_PROV_TYPE_NOT_DEF);
	}

	public static boolean cryptDecryptMessage(Pointer decryptPara, Pointer encryptedBlob, int encryptedLen, Pointer decrypted, int[] decryptedLen, Pointer xchgCert)
	{
		return fail(NTE_PROV_TYPE_NOT_DEF);
	}

	public static boolean cryptAcquireCertificatePrivateKey(Pointer certContext, int flags, long reserved, long[] provOrKey, int[] keySpec, boolean[] mustFree)
	{
		return fail(CRYPT_E_NOT_FOUND);
	}

	/** No localized names are installed; like the Windows function, null when none is found. */
	public static String cryptFindLocalizedName(String name)
	{
		return null;
	}

	public static boolean cryptRegisterOIDFunction(int encodingType, String funcName, String oid, String dll, String overrideFuncName)
	{
		return fail(ERROR_CALL_NOT_IMPLEMENTED);
	}

	public static boolean cryptUnregisterOIDFunction(int encodingType, String funcName, String oid)
	{
		return fail(ERROR_CALL_NOT_IMPLEMENTED);
	}

	public static boolean cryptInstallOIDFunctionAddress(long module, int encodingType, String funcName, int count, Pointer funcEntry, int flags)
	{
		return fail(ERROR_CALL_NOT_IMPLEMENTED);
	}

	// Certificate stores: none can be opened.

	public static long certOpenStore(String storeProvider, int encodingType, long prov, int flags, Pointer para)
	{
		return failZero(ERROR_FILE_NOT_FOUND);
	}

	public static long certOpenSystemStore(long prov, String subsystemProtocol)
	{
		return failZero(ERROR_FILE_NOT_FOUND);
	}

	public static boolean certCloseStore(long store, int flags)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean certEnumSystemStore(int flags, Pointer location, Object arg, PFN_CERT_ENUM_SYSTEM_STORE callback)
	{
		return fail(ERROR_FILE_NOT_FOUND);
	}

	public static boolean certEnumPhysicalStore(Pointer systemStore, int flags, Object arg, PFN_CERT_ENUM_PHYSICAL_STORE callback)
	{
		return fail(ERROR_FILE_NOT_FOUND);
	}

	public static Pointer certEnumCertificatesInStore(long store, Pointer prevContext)
	{
		return failNull(ERROR_INVALID_HANDLE);
	}

	public static Pointer certFindCertificateInStore(long store, int encodingType, int findFlags, int findType, Pointer findPara, Pointer prevContext)
	{
		return failNull(ERROR_INVALID_HANDLE);
	}

	public static boolean certAddEncodedCertificateToStore(long store, int encodingType, Pointer encoded, int encodedLen, int disposition, Pointer context)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static Pointer certCreateCertificateContext(int encodingType, Pointer encoded, int encodedLen)
	{
		return failNull(ERROR_CALL_NOT_IMPLEMENTED);
	}

	public static Pointer certDuplicateCertificateContext(Pointer context)
	{
		return failNull(ERROR_INVALID_HANDLE);
	}

	public static boolean certFreeCertificateContext(Pointer context)
	{
		return true;
	}

	public static boolean certDeleteCertificateFromStore(Pointer context)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	public static boolean certGetCertificateContextProperty(Pointer context, int propId, Pointer data, int[] dataLen)
	{
		return fail(CRYPT_E_NOT_FOUND);
	}

	public static boolean certSetCertificateContextProperty(Pointer context, int propId, int flags, Pointer data)
	{
		return fail(ERROR_INVALID_HANDLE);
	}

	// CNG: the storage providers are absent; every call returns an error status.

	public static int nCryptOpenStorageProvider(long[] provider, String providerName, int flags)
	{
		provider[0] = 0;
		return NTE_PROV_DLL_NOT_FOUND;
	}

	public static int nCryptOpenKey(long provider, long[] key, String keyName, int legacyKeySpec, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptCreatePersistedKey(long provider, long[] key, String algId, String keyName, int legacyKeySpec, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptFinalizeKey(long key, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptDeleteKey(long key, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptFreeObject(long object)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptFreeBuffer(Pointer buffer)
	{
		return 0;
	}

	public static boolean nCryptIsKeyHandle(long key)
	{
		return false;
	}

	public static int nCryptIsAlgSupported(long provider, String algId, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptGetProperty(long object, String property, Pointer output, int outputLen, int[] result, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptSetProperty(long object, String property, Pointer input, int inputLen, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptImportKey(long provider, long importKey, String blobType, Pointer parameterList, long[] key, Pointer data, int dataLen, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptExportKey(long key, long exportKey, String blobType, Pointer parameterList, Pointer output, int outputLen, int[] result, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptEncrypt(long key, Pointer input, int inputLen, Pointer paddingInfo, Pointer output, int outputLen, int[] result, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptDecrypt(long key, Pointer input, int inputLen, Pointer paddingInfo, Pointer output, int outputLen, int[] result, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptSignHash(long key, Pointer paddingInfo, Pointer hash, int hashLen, Pointer signature, int signatureLen, int[] result, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptVerifySignature(long key, Pointer paddingInfo, Pointer hash, int hashLen, Pointer signature, int signatureLen, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptSecretAgreement(long privKey, long pubKey, long[] secret, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptDeriveKey(long secret, String kdf, Pointer parameterList, Pointer derivedKey, int derivedKeyLen, int[] result, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptNotifyChangeKey(long provider, long[] event, int flags)
	{
		return NTE_INVALID_HANDLE;
	}

	public static int nCryptTranslateHandle(long[] provider, long[] key, long legacyProv, long legacyKey, int legacyKeySpec, int flags)
	{
		return NTE_PROV_DLL_NOT_FOUND;
	}

	// CryptUI: no dialogs can be shown.

	public static Pointer cryptUIDlgSelectCertificate(Pointer select)
	{
		return failNull(ERROR_CALL_NOT_IMPLEMENTED);
	}

	public static boolean cryptUIDlgViewCertificate(Pointer view, boolean[] propertiesChanged)
	{
		return fail(ERROR_CALL_NOT_IMPLEMENTED);
	}

	public static boolean cryptUIWizImport(int flags, long hwndParent, String title, Pointer importSrc, long destStore)
	{
		return fail(ERROR_CALL_NOT_IMPLEMENTED);
	}

	// ole32, registry and kernel32.

	/** Fills the 16-byte GUID with a new random (version 4) GUID and returns S_OK. */
	public static long coCreateGuid(Pointer guid)
	{
		java.util.UUID u = java.util.UUID.randomUUID();
		byte[] b = new byte[16];
		long hi = u.getMostSignificantBits(), lo = u.getLeastSignificantBits();
		SBUtils.getByteArrayFromDWordLE((int) (hi >>> 32), b, 0);
		b[4] = (byte) (hi >>> 16);
		b[5] = (byte) (hi >>> 24);
		b[6] = (byte) hi;
		b[7] = (byte) (hi >>> 8);
		for (int i = 0; i < 8; i++)
			b[8 + i] = (byte) (lo >>> (56 - 8 * i));
		if (guid.memory != null)
			System.arraycopy(b, 0, guid.memory, 0, Math.min(16, guid.memory.length));
		return 0L;
	}

	public static int regOpenKeyEx(long key, String subKey, int options, int samDesired, long[] result)
	{
		result[0] = 0;
		return ERROR_FILE_NOT_FOUND;
	}

	public static int regCloseKey(long key)
	{
		return ERROR_INVALID_HANDLE;
	}

	public static boolean getVersionEx(Pointer versionInfo)
	{
		return fail(ERROR_CALL_NOT_IMPLEMENTED);
	}
}
