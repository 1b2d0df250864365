/*
 * Exposes Windows CryptoAPI, NCrypt, certificate store, registry and CryptUI calls as static
 * methods, together with the flag, algorithm id, property id and error code constants they take.
 * Each method forwards to the JNI method of the same name and returns its result unchanged. Output
 * parameters are one-element arrays. A wrapper copies the caller's element 0 into a fresh array,
 * calls JNI, then copies element 0 back, so that slot serves as both input (such as a buffer
 * capacity) and output (a handle or length). Handles are long values that pass from an acquiring
 * wrapper to later calls and then to the matching release wrapper.
 */
package ObnoRix.Base;

/**
 * Access to crypto functions in Windows.
 */

public final class SBWinCrypt
{

	/**
	 * Java int hex literals above 0x7FFFFFFF are negative, so this holds -2146893816, the same
	 * 32-bit pattern getLastError returns, and a plain == comparison works.
	 */
	public final static int _NTE_BAD_ALGID = 0x80090008;
	
    /**
     * Prototype Enhanced RSA and AES Cryptographic Provider
     */
	public final static String MS_ENH_RSA_AES_PROV_XP = "Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)";
    /**
     * Microsoft Enhanced RSA and AES Cryptographic Provider
     */
	public final static String MS_ENH_RSA_AES_PROV = "Microsoft Enhanced RSA and AES Cryptographic Provider";

	/**
	 * Object identifier in dotted-decimal text, the form taken by the pszOID parameters of the OID
	 * registration wrappers below.
	 */
	public final static String szOID_RSA_MD5 = "1.2.840.113549.2.5";
	/**
	 * CNG names algorithms by string, so these stand where the CryptoAPI wrappers take a numeric
	 * CALG_ id.
	 */
	public final static String BCRYPT_MD2_ALGORITHM = "MD2";
	public final static String BCRYPT_MD5_ALGORITHM = "MD5";
	public final static String BCRYPT_SHA1_ALGORITHM = "SHA1";
	public final static String BCRYPT_SHA256_ALGORITHM = "SHA256";
	public final static String BCRYPT_SHA384_ALGORITHM = "SHA384";
	public final static String BCRYPT_SHA512_ALGORITHM = "SHA512";
	/**
	 * Blob type name for nCryptExportKey and nCryptImportKey when moving an elliptic-curve public
	 * key.
	 */
	public final static String BCRYPT_ECCPUBLIC_BLOB = "ECCPUBLICBLOB";
	/**
	 * Magic values for the header of an ECC public key blob, one per curve size; a reader compares
	 * the blob's leading 32-bit field with these to tell P-256, P-384 and P-521 apart.
	 */
	public final static int BCRYPT_ECDSA_PUBLIC_P256_MAGIC = 0x31534345; 
	public final static int BCRYPT_ECDSA_PUBLIC_P384_MAGIC = 0x33534345;
	public final static int BCRYPT_ECDSA_PUBLIC_P521_MAGIC = 0x35534345;
	
	/**
	 * Message encodings sit in the high 16 bits and certificate encodings in the low bits, so
	 * PKCS_7_ASN_ENCODING | X509_ASN_ENCODING gives 0x00010001 as a single encoding-type argument.
	 */
	public final static int PKCS_7_ASN_ENCODING = 0x00010000;
	public final static int PKCS_7_NDR_ENCODING = 0x00020000;
	
	public final static byte X509_ASN_ENCODING = 0x00000001;
	public final static byte X509_NDR_ENCODING = 0x00000002;
	
	/**
	 * Numeric store provider types; certOpenStore in this class takes its provider as a String, so
	 * it uses the sz_ names further down.
	 */
	public final static byte CERT_STORE_PROV_MSG = 1;
	public final static byte CERT_STORE_PROV_MEMORY = 2;
	public final static byte CERT_STORE_PROV_FILE = 3;
	public final static byte CERT_STORE_PROV_REG = 4;
	public final static byte CERT_STORE_PROV_PKCS7 = 5;
	public final static byte CERT_STORE_PROV_SERIALIZED = 6;
	public final static byte CERT_STORE_PROV_FILENAME_A = 7;
	public final static byte CERT_STORE_PROV_FILENAME_W = 8;
	/**
	 * Unsuffixed names alias the W variants, so CERT_STORE_PROV_FILENAME equals 8 and
	 * CERT_STORE_PROV_SYSTEM equals 10.
	 */
	public final static byte CERT_STORE_PROV_FILENAME = CERT_STORE_PROV_FILENAME_W;
	public final static byte CERT_STORE_PROV_SYSTEM_A = 9;
	public final static byte CERT_STORE_PROV_SYSTEM_W = 10;
	public final static byte CERT_STORE_PROV_SYSTEM = CERT_STORE_PROV_SYSTEM_W;
	public final static byte CERT_STORE_PROV_LDAP_W = 16;
	public final static byte CERT_STORE_PROV_LDAP = CERT_STORE_PROV_LDAP_W;
	public final static byte CERT_STORE_PROV_PHYSICAL = 14;
	
	/**
	 * Names of GOST R 34.10 providers; CryptoAPI looks providers up by name, so the string must
	 * match the registered name exactly.
	 */
	public final static String CP_GR3410_94_PROV = "Crypto-Pro GOST R 34.10-94 Cryptographic Service Provider";
	public final static String CP_GR3410_2001_PROV = "Crypto-Pro GOST R 34.10-2001 Cryptographic Service Provider";
	
	
	/**
	 * String forms of the store providers, matching certOpenStore's lpszStoreProvider parameter;
	 * sz_CERT_STORE_PROV_LDAP_W is the same string as sz_CERT_STORE_PROV_LDAP.
	 */
	public final static String sz_CERT_STORE_PROV_REG = "Reg";
	public final static String sz_CERT_STORE_PROV_MEMORY = "Memory";
	public final static String sz_CERT_STORE_PROV_LDAP = "Ldap";
	public final static String sz_CERT_STORE_PROV_LDAP_W = sz_CERT_STORE_PROV_LDAP;
	public final static String sz_CERT_STORE_PROV_SYSTEM = "System";
	public final static String sz_CERT_STORE_PROV_PHYSICAL = "Physical";
	
	/**
	 * Predefined registry roots, passed as regOpenKeyEx's hKey to open a subkey beneath one of
	 * them.
	 */
	public final static int HKEY_CLASSES_ROOT = 0x80000000; 
	public final static int HKEY_CURRENT_USER = 0x80000001;
	public final static int HKEY_LOCAL_MACHINE = 0x80000002;
	public final static int HKEY_USERS = 0x80000003;
	public final static int HKEY_PERFORMANCE_DATA = 0x80000004;
	public final static int HKEY_CURRENT_CONFIG = 0x80000005;
	public final static int HKEY_DYN_DATA = 0x80000006;
	
	/**
	 * Error codes to compare with getLastError after a wrapper returns false; CRYPT_E_EXISTS, for
	 * example, follows an add with CERT_STORE_ADD_NEW that finds the certificate already present.
	 */
	public final static int CRYPT_E_EXISTS =  0x80092005;
	public final static int CRYPT_E_NO_DECRYPT_CERT = 0x8009200C;
	public final static int CRYPT_E_UNEXPECTED_MSG_TYPE = 0x8009200A;
	public final static int CRYPT_E_UNKNOWN_ALGO = 0x80091002;
	
	public final static int NTE_BAD_SIGNATURE = 0x80090006;
	
	public final static int NTE_INVALID_HANDLE = 0x80090026;
	
	/**
	 * CRYPT_MACHINE_KEYSET makes cryptAcquireContext use the machine's key containers instead of
	 * the current user's.
	 */
	public final static byte CRYPT_MACHINE_DEFAULT = 0x00000001;
	public final static byte CRYPT_MACHINE_KEYSET = 0x00000020;
	
	public final static byte CRYPT_NDR_ENCODING = 0x00000002;
	public final static byte CRYPT_ASN_ENCODING = 0x00000001;
	
	/**
	 * Function set name under which a store provider is registered with cryptRegisterOIDFunction
	 * or installed with cryptInstallOIDFunctionAddress, so that certOpenStore can reach it by
	 * provider name.
	 */
	public final static String CRYPT_OID_OPEN_STORE_PROV_FUNC = "CertDllOpenStoreProv";
	
	/**
	 * Success status for the int-returning wrappers (the nCrypt ones, regOpenKeyEx and
	 * regCloseKey), which return an error code instead of a boolean.
	 */
	public final static byte ERROR_SUCCESS = 0;
	
	/**
	 * A system store location is an id shifted into bits 16 to 23. CERT_SYSTEM_STORE_LOCAL_MACHINE
	 * is 2 << 16 = 0x20000, and (flags & CERT_SYSTEM_STORE_LOCATION_MASK) >> 16 recovers 2.
	 */
	public final static byte CERT_SYSTEM_STORE_LOCATION_SHIFT = 16;
	public final static byte CERT_SYSTEM_STORE_CURRENT_USER_ID = 1;
	/**
	 * Passed in dwFlags to certEnumSystemStore, or to certOpenStore with the System provider, to
	 * choose the location.
	 */
	public final static int CERT_SYSTEM_STORE_CURRENT_USER = (CERT_SYSTEM_STORE_CURRENT_USER_ID << CERT_SYSTEM_STORE_LOCATION_SHIFT);
	public final static byte CERT_SYSTEM_STORE_CURRENT_SERVICE_ID = 4;
	public final static int CERT_SYSTEM_STORE_CURRENT_SERVICE = (CERT_SYSTEM_STORE_CURRENT_SERVICE_ID << CERT_SYSTEM_STORE_LOCATION_SHIFT);
	public final static byte CERT_SYSTEM_STORE_LOCAL_MACHINE_ID = 2;
	public final static int CERT_SYSTEM_STORE_LOCAL_MACHINE = (CERT_SYSTEM_STORE_LOCAL_MACHINE_ID << CERT_SYSTEM_STORE_LOCATION_SHIFT);
	public final static byte CERT_SYSTEM_STORE_SERVICES_ID = 5;
	public final static int CERT_SYSTEM_STORE_SERVICES = (CERT_SYSTEM_STORE_SERVICES_ID << CERT_SYSTEM_STORE_LOCATION_SHIFT);
	public final static byte CERT_SYSTEM_STORE_USERS_ID = 6;
	public final static int CERT_SYSTEM_STORE_USERS = (CERT_SYSTEM_STORE_USERS_ID << CERT_SYSTEM_STORE_LOCATION_SHIFT);
	public final static byte CERT_SYSTEM_STORE_CURRENT_USER_GROUP_POLICY_ID = 7;
	public final static int CERT_SYSTEM_STORE_CURRENT_USER_GROUP_POLICY = (CERT_SYSTEM_STORE_CURRENT_USER_GROUP_POLICY_ID << CERT_SYSTEM_STORE_LOCATION_SHIFT);
	public final static byte CERT_SYSTEM_STORE_LOCAL_MACHINE_GROUP_POLICY_ID = 8;
	public final static int CERT_SYSTEM_STORE_LOCAL_MACHINE_GROUP_POLICY = (CERT_SYSTEM_STORE_LOCAL_MACHINE_GROUP_POLICY_ID << CERT_SYSTEM_STORE_LOCATION_SHIFT);
	public final static byte CERT_SYSTEM_STORE_LOCAL_MACHINE_ENTERPRISE_ID = 9;
	public final static int CERT_SYSTEM_STORE_LOCAL_MACHINE_ENTERPRISE = (CERT_SYSTEM_STORE_LOCAL_MACHINE_ENTERPRISE_ID << CERT_SYSTEM_STORE_LOCATION_SHIFT);
	/**
	 * The mask covers only the shifted id byte, so open flags such as
	 * CERT_STORE_OPEN_EXISTING_FLAG (0x4000), OR-ed in beside a location, leave the id intact.
	 */
	public final static int CERT_SYSTEM_STORE_LOCATION_MASK = 0x00FF0000;
	
	/**
	 * Find types for certFindCertificateInStore put a CERT_COMPARE_ function in the high 16 bits
	 * and a CERT_INFO_ field flag in the low bits; CERT_FIND_HASH is 1 << 16, which is
	 * CERT_COMPARE_SHA1_HASH shifted.
	 */
	public final static int CERT_FIND_HASH = 0x10000;
	public final static int CERT_FIND_SHA1_HASH = CERT_FIND_HASH;
	/**
	 * CERT_FIND_ISSUER_STR is 8 << 16 | 4 = 0x80004: compare function 8 (CERT_COMPARE_NAME_STR_W)
	 * on field 4 (CERT_INFO_ISSUER_FLAG). The unsuffixed form is therefore the wide one, and _A
	 * uses 7 (CERT_COMPARE_NAME_STR_A).
	 */
	public final static int CERT_FIND_ISSUER_STR = (8 << 16 | 4);
	public final static int CERT_FIND_ISSUER_STR_A = (7 << 16 | 4);
	public final static int CERT_FIND_ISSUER_STR_W = (8 << 16 | 4);
	/**
	 * The same packing on the subject field gives 8 << 16 | 7 = 0x80007, where 7 is
	 * CERT_INFO_SUBJECT_FLAG.
	 */
	public final static int CERT_FIND_SUBJECT_STR = (8 << 16 | 7);
	public final static int CERT_FIND_SUBJECT_STR_A = (7 << 16 | 7);
	public final static int CERT_FIND_SUBJECT_STR_W = (8 << 16 | 7);
	/**
	 * These find types have no field part; each is CERT_COMPARE_MD5_HASH, _PROPERTY, _PUBLIC_KEY,
	 * _KEY_SPEC or _ENHKEY_USAGE shifted by 16.
	 */
	public final static int CERT_FIND_MD5_HASH = (4 << 16);
	public final static int CERT_FIND_PROPERTY = (5 << 16);
	public final static int CERT_FIND_PUBLIC_KEY = (6 << 16);
	public final static int CERT_FIND_KEY_SPEC = (9 << 16);
	public final static int CERT_FIND_ENHKEY_USAGE = (10 << 16);
	public final static int CERT_FIND_CTL_USAGE = CERT_FIND_ENHKEY_USAGE;
	/**
	 * Compare function 2 (CERT_COMPARE_NAME) matches a whole encoded name and 3
	 * (CERT_COMPARE_ATTR) matches attributes within it, on the subject (7) or the issuer (4).
	 */
	public final static int CERT_FIND_SUBJECT_NAME = (2 << 16 | 7);
	public final static int CERT_FIND_SUBJECT_ATTR = (3 << 16 | 7);
	public final static int CERT_FIND_ISSUER_NAME = (2 << 16 | 4);
	public final static int CERT_FIND_ISSUER_ATTR = (3 << 16 | 4);
	/**
	 * With a zero find type, certFindCertificateInStore returns certificates in order without
	 * testing them.
	 */
	public final static byte CERT_FIND_ANY = 0;
	
	 /**
	  * HP_HASHVAL and HP_HASHSIZE are read with cryptGetHashParam. HP_HMAC_INFO is set with
	  * cryptSetHashParam on a CALG_HMAC hash.
	  */
	 public final static byte HP_HASHVAL = 2;
	 public final static byte HP_HASHSIZE = 4;
	 public final static byte HP_HMAC_INFO = 5;

	 /**
	  * With this flag cryptAcquireContext deletes the named container, and the returned provider
	  * slot is not a usable handle.
	  */
	 public final static byte CRYPT_DELETEKEYSET = 0x00000010;
	 
	 /**
	  * Algorithm ids pack class << 13 | type << 9 | sub-id into 16 bits, and hash ids use class 4
	  * with type 0, so CALG_MD5 is 0x8003. Values of 0x8000 and above need the (short) cast and
	  * are stored negative; CALG_MD5 holds -32765.
	  */
	 public final static short CALG_MD2 = (short)(4 << 13 | 0x0001);
	 public final static short CALG_GR3411 = (short)(4 << 13 | 30);
	 public final static short CALG_MD5 = (short)(4 << 13 | 0x0003);
	 public final static short CALG_SHA = (short)(4 << 13 | 0x0004);
	 public final static short CALG_SHA1 = CALG_SHA;
	 public final static short CALG_MAC = (short)(4 << 13 | 0x0005);
	 /**
	  * Key exchange class 5 (40960) with RSA type 2 << 9 gives 0xA400, stored as -23552.
	  * CALG_RSA_SIGN, in signature class 1, is 0x2400 and needs no cast.
	  */
	 public final static short CALG_RSA_KEYX = (short)(5 << 13 | 2 << 9 | 0);
	 public final static short CALG_RSA_SIGN = (1 << 13 | 2 << 9 | 0);
	 public final static short CALG_DSS_SIGN = (1 << 13 | 1 << 9 | 0);
	 public final static short CALG_NO_SIGN = (1 << 13 | 0);
	 /**
	  * The Diffie-Hellman ids share class 5 and type 5 (ALG_TYPE_DH) and differ only in sub-ids 1
	  * to 4, which match ALG_SID_DH_SANDF, _DH_EPHEM, _AGREED_KEY_ANY and _KEA.
	  */
	 public final static short CALG_DH_SF = (short)(5 << 13 | 5 << 9 | 1);
	 public final static short CALG_DH_EPHEM = (short)(5 << 13 | 5 << 9 | 2);
	 public final static short CALG_AGREEDKEY_ANY = (short)(5 << 13 | 5 << 9 | 3);
	 public final static short CALG_KEA_KEYX = (short)(5 << 13 | 5 << 9 | 4);
	 public final static short CALG_HUGHES_MD5 = (short)(5 << 13 | 3);
	 /**
	  * Sub-ids are only the low 9 bits and repeat across classes: 4 is both ALG_SID_SHA and
	  * ALG_SID_DESX, and 30 serves GR3410, GR3411 and G28147 alike.
	  */
	 public final static byte ALG_SID_KEA = 4;
	 public final static byte ALG_SID_DSS_ANY = 0;
	 public final static byte ALG_SID_RSA_ANY = 0;
	 public final static byte ALG_SID_ANY = 0;
	 public final static byte ALG_SID_3DES_112 = 9;
	 public final static byte ALG_SID_DESX = 4;
	 public final static byte ALG_SID_DH_SANDF = 1;
	 public final static byte ALG_SID_DH_EPHEM = 2;
	 public final static byte ALG_SID_AGREED_KEY_ANY = 3;
	 public final static byte ALG_SID_SHA = 4;
	 public final static byte ALG_SID_SHA1 = 4;
	 public final static byte ALG_SID_SHA_256 = 12;
	 public final static byte ALG_SID_SHA_384 = 13;
	 public final static byte ALG_SID_SHA_512 = 14;
	 public final static byte ALG_SID_MD2 = 1;
	 public final static byte ALG_SID_MD4 = 2;
	 public final static byte ALG_SID_MD5 = 3;
	 public final static byte ALG_SID_MAC = 5;
	 public final static byte ALG_SID_HMAC = 9;
	 public final static byte ALG_SID_HASH_REPLACE_OWF = 11;
	 public final static byte ALG_SID_CYLINK_MEK = 12;
	 public final static byte ALG_SID_SKIPJACK = 10;
	 public final static byte ALG_SID_TEK = 11;
	 public final static byte ALG_SID_SEAL = 2;
	 public final static byte ALG_SID_AES = 17;
	 public final static byte ALG_SID_AES_128 = 14;
	 public final static byte ALG_SID_AES_192 = 15;
	 public final static byte ALG_SID_AES_256 = 16;
	 public final static byte ALG_SID_PRO_EXP = 31;
	 public final static byte ALG_SID_PRODIVERS = 38;
	 public final static byte ALG_SID_SSL3SHAMD5 = 8;
	 public final static byte ALG_SID_SSL3_MASTER = 1;
	 public final static byte ALG_SID_SCHANNEL_MASTER_HASH = 2;
	 public final static byte ALG_SID_SCHANNEL_MAC_KEY = 3;
	 public final static byte ALG_SID_PCT1_MASTER = 4;
	 public final static byte ALG_SID_SSL2_MASTER = 5;
	 public final static byte ALG_SID_TLS1_MASTER = 6;
	 public final static byte ALG_SID_SCHANNEL_ENC_KEY = 7;
	 public final static byte ALG_SID_GR3410 = 30;
	 public final static byte ALG_SID_GR3411 = 30;
	 public final static byte ALG_SID_G28147 = 30;
	 public final static byte ALG_SID_GR3410EL = 35;
	 /**
	  * Class 1 with type 7 (ALG_TYPE_GR3410) gives 8192 + 3584 + 30 = 11806 for CALG_GR3410, and
	  * 11811 with sub-id 35.
	  */
	 public final static short CALG_GR3410 = (1 << 13 | 7 << 9 | ALG_SID_GR3410);
	 public final static short CALG_GR3410EL = (1 << 13 | 7 << 9 | ALG_SID_GR3410EL);
	 /**
	  * Block cipher ids use class 3 with type 3, so 3 << 13 | 3 << 9 = 0x6600. CALG_3DES is then
	  * 0x6603 and CALG_3DES_112 is 0x6609, both below 0x8000, so no cast is needed.
	  */
	 public final static short CALG_3DES = (3 << 13 | 3 << 9 | 3);
	 public final static short CALG_3DES_112 = (3 << 13 | 3 << 9 | ALG_SID_3DES_112);
	 /**
	  * SHA-2 ids continue the hash pattern with sub-ids 12 to 14; CALG_SHA_256 is 0x800C, held as
	  * -32756.
	  */
	 public final static short CALG_SHA_256 = (short)(4 << 13 | 12);
     public final static short CALG_SHA_384 = (short)(4 << 13 | 13);
     public final static short CALG_SHA_512 = (short)(4 << 13 | 14);
     public final static short CALG_G28147 = (3 << 13 | 3 << 9 | ALG_SID_G28147);
	 /**
	  * CALG_AES_256 works out to 24576 + 1536 + 16 = 26128 (0x6610); the generic CALG_AES uses
	  * sub-id 17.
	  */
	 public final static short CALG_AES = (3<<13 | 3<<9 | ALG_SID_AES);
	 public final static short CALG_AES_128 = (3<<13 | 3<<9 | ALG_SID_AES_128);
	 public final static short CALG_AES_192 = (3<<13 | 3<<9 | ALG_SID_AES_192);
	 public final static short CALG_AES_256 = (3<<13 | 3<<9 | ALG_SID_AES_256);
     public final static short CALG_SKIPJACK = (3<<13 | 3<<9 | 10);
     public final static short CALG_CYLINK_MEK = (3<<13 | 3<<9 | 12);
     /**
      * 1 << 15 equals 4 << 13, so CALG_HMAC (0x8009) and CALG_HASH_REPLACE_OWF (0x800B) sit in the
      * hash class, written differently.
      */
     public final static short CALG_HMAC = (short)(1<<15 | 9);
     public final static short CALG_HASH_REPLACE_OWF = (short)(1<<15 | 11);
     public final static short CALG_TEK = (3<<13 | 3<<9 | 11);
     
     /**
      * Secure channel ids combine class 2 (ALG_CLASS_MSG_ENCRYPT) with type 6
      * (ALG_TYPE_SECURECHANNEL): 16384 + 3072 + 2 = 19458 for CALG_SCHANNEL_MASTER_HASH.
      */
     public final static short CALG_SCHANNEL_MASTER_HASH  = (2<<13 | 6<<9 | 2);
     public final static short CALG_SCHANNEL_MAC_KEY      = (2<<13 | 6<<9 | 3);
     public final static short CALG_SCHANNEL_ENC_KEY      = (2<<13 | 6<<9 | 7);
     public final static short CALG_PCT1_MASTER            = (2<<13 | 6<<9 | 4);
     public final static short CALG_SSL2_MASTER            = (2<<13 | 6<<9 | 5);
     public final static short CALG_TLS1_MASTER            = (2<<13 | 6<<9 | 6);
     public final static short CALG_SEAL                   = (3<<13 | 4<<9 | 2);
     /**
      * Cipher mode numbers for a block cipher key, set through cryptSetKeyParam; for example, 1 is
      * CBC and 2 is ECB.
      */
     public final static byte CRYPT_MODE_CFB = 4;
     public final static byte CRYPT_MODE_CTS = 5;
     public final static byte CRYPT_MODE_ECB = 2;
     public final static byte CRYPT_MODE_OFB = 3;
     public final static byte CRYPT_MODE_CBC = 0x00000001;
     /**
      * For cryptGetProvParam with PP_ENUMALGS or PP_ENUMCONTAINERS, pass CRYPT_FIRST on the first
      * call and CRYPT_NEXT afterwards, until the call returns false.
      */
     public final static byte CRYPT_FIRST = 0x00000001;
     public final static byte CRYPT_NEXT = 0x00000002;
	 public final static short CALG_PRO_EXPORT = (3<<13 | 3<<9 | 31);
     public final static short CALG_PRO_DIVERS = (3<<13 | 3<<9 | 38);
     public final static short CALG_MD4 = (short)(4<<13 | 2);
     public final static short CALG_RC5 =  (3<<13 | 3<<9 | 13);
     public final static byte ALG_SID_RC5 = 13;
     public final static short CALG_SSL3_MASTER           = (2<<13 | 6<<9 | 1);
     public final static short CALG_SSL3_SHAMD5 = (short)(4<<13 | 8);
	 /**
	  * The same 1 << 15 form as CALG_HMAC, giving 0x800A with ALG_SID_TLS1PRF (10).
	  */
	 public final static short CALG_TLS1PRF = (short)(1<<15 | 10);
	 public final static byte ALG_SID_TLS1PRF = 10;
	 public final static short CALG_DESX =  (3<<13 | 3<<9 | 4);
	 /**
	  * CALG_ECDH is class 5, type 5, sub-id 5, which is 0xAA05 and is stored negative. CALG_ECDSA
	  * is class 1, type 1 (ALG_TYPE_DSS), sub-id 3, which is 0x2203.
	  */
	 public final static short CALG_ECDH =  (short)(5<<13 | 5<<9 | 5);
	 public final static short CALG_ECDSA =  (1<<13 | 1<<9 | 3);
	 public final static short CRYPT_IPSEC_HMAC_KEY = (short)0x00000100;
	 /**
	  * The class and type fields on their own; ALG_CLASS_ values occupy bits 13 to 15 of an id and
	  * ALG_TYPE_ values bits 9 to 12.
	  */
	 public final static short ALG_TYPE_SECURECHANNEL = (6 << 9);
	 public final static short ALG_CLASS_MSG_ENCRYPT = (2 << 13);
	 public final static short ALG_CLASS_HASH = (short)(4 << 13);
	 /**
	  * Blob types for cryptExportKey and cryptImportKey; PLAINTEXTKEYBLOB carries a session key
	  * unencrypted.
	  */
	 public final static byte PUBLICKEYBLOB = 6;
	 public final static short ALG_TYPE_DSS = (1<<9);
	 /**
	  * Key specs for cryptGetUserKey and cryptSignHash: AT_SIGNATURE (2) selects the container's
	  * signature pair and AT_KEYEXCHANGE (1) its exchange pair.
	  */
	 public final static byte AT_SIGNATURE = 2;
	 public final static short ALG_CLASS_SIGNATURE = (1 << 13);
	 public final static short ALG_TYPE_RSA = (2<<9);
	 public final static byte AT_KEYEXCHANGE = 1;
	 public final static short ALG_CLASS_KEY_EXCHANGE = (short)(5 << 13);
	 public final static short ALG_TYPE_DH = (5<<9);
	 public final static short ALG_TYPE_GR3410 = (7<<9);
	 public final static byte PRIVATEKEYBLOB = 7;
	 public final static byte PLAINTEXTKEYBLOB = 8;

	 /**
	  * Parameter ids for cryptGetKeyParam; KP_KEYLEN and KP_BLOCKLEN report sizes in bits.
	  */
	 public final static byte KP_ALGID = 7;
	 public final static byte KP_KEYLEN = 9;
	 public final static byte KP_BLOCKLEN = 8;
	 /**
	  * PP_SIGNATURE_PIN and PP_KEYEXCHANGE_PIN (32) supply a PIN through cryptSetProvParam, so
	  * that later key use does not prompt.
	  */
	 public final static byte PP_NAME = 4;
	 public final static byte PP_SIGNATURE_PIN = 33;
	 /**
	  * Usage bits for an NCrypt key, set with nCryptSetProperty before nCryptFinalizeKey.
	  */
	 public final static byte NCRYPT_ALLOW_SIGNING_FLAG = 2;
	 public final static byte NCRYPT_ALLOW_DECRYPT_FLAG = 1;
	 
	 /**
	  * Values for cryptAcquireContext's provType; PROV_RSA repeats PROV_RSA_FULL's value of 1.
	  */
	 public final static byte PROV_RSA_FULL = 1;
	 public final static byte PROV_RSA_SIG = 2;
	 public final static byte PROV_DSS = 3;
	 public final static byte PROV_SSL = 6;
	 public final static byte PROV_RSA_SCHANNEL = 12;
	 public final static byte PROV_DSS_DH = 13;
	 public final static byte PROV_EC_ECDSA_SIG = 14;
	 public final static byte PROV_EC_ECNRA_SIG = 15;
	 public final static byte PROV_EC_ECDSA_FULL = 16;
	 public final static byte PROV_EC_ECNRA_FULL = 17;
	 public final static byte PROV_DH_SCHANNEL = 18;
	 public final static byte PROV_RSA_AES = 24;
	 public final static byte PROV_GOST_94_DH = 71;
	 public final static byte PROV_GOST_2001_DH = 75;
	 public final static byte PROV_RSA = 1;
	 /**
	  * Padding flags for the dwFlags of nCryptEncrypt, nCryptDecrypt, nCryptSignHash and
	  * nCryptVerifySignature; each needs the matching padding structure in pPaddingInfo.
	  */
	 public final static byte NCRYPT_PAD_PKCS1_FLAG = 2;
	 public final static byte BCRYPT_PAD_NONE = 1;
	 public final static byte BCRYPT_PAD_PKCS1 = 2;
	 public final static byte BCRYPT_PAD_OAEP = 4;
	 public final static byte BCRYPT_PAD_PSS = 8;
	 public final static byte PP_KEYEXCHANGE_PIN = 32;
	 public final static byte PP_ENUMALGS = 1;
	 	 
	 public final static byte PP_ENUMCONTAINERS = 2;
	 
	 public final static byte KP_PERMISSIONS = 6;
	 public final static byte KP_CERTIFICATE = 26;	 
	 
	 /**
	  * Access mask for regOpenKeyEx's samDesired.
	  */
	 public final static int  KEY_READ = 131097;
	 
	 /**
	  * CRYPT_NEWKEYSET makes cryptAcquireContext create the named container, CRYPT_SILENT forbids
	  * any UI, and CRYPT_EXPORTABLE lets cryptExportKey later export a generated private key.
	  */
	 public final static byte CRYPT_USER_PROTECTED = 2;	 
	 public final static byte CRYPT_NEWKEYSET = 8;
	 
	 public final static byte CRYPT_SILENT = 64;
	 
	 public final static byte CRYPT_EXPORTABLE = 1;

	 
	 /**
	  * Negative as a Java int, but with the bit pattern cryptAcquireContext expects; it acquires a
	  * context without a key container, for hashing, verification and ephemeral keys.
	  */
	 public final static int CRYPT_VERIFYCONTEXT = 0xF0000000;
	 public final static byte CRYPT_USER_DEFAULT = 2;
	 public final static byte CRYPT_MESSAGE_SILENT_KEYSET_FLAG = 64;
	
	 
	 /**
	  * Provider names must match the registered names exactly, version suffix included.
	  */
	 public final static String MS_DEF_PROV = "Microsoft Base Cryptographic Provider v1.0";
	 public final static String MS_ENHANCED_PROV = "Microsoft Enhanced Cryptographic Provider v1.0";
	 public final static String MS_DEF_RSA_SIG_PROV = "Microsoft RSA Signature Cryptographic Provider";
	 public final static String MS_DEF_RSA_SCHANNEL_PROV = "Microsoft RSA SChannel Cryptographic Provider";
	 public final static String MS_ENHANCED_RSA_SCHANNEL_PROV = "Microsoft Enhanced RSA SChannel Cryptographic Provider";
	 public final static String MS_DEF_DSS_PROV = "Microsoft Base DSS Cryptographic Provider";
	 public final static String MS_DEF_DSS_DH_PROV = "Microsoft Base DSS and Diffie-Hellman Cryptographic Provider";
	 public final static String MS_ENH_DSS_DH_PROV = "Microsoft Enhanced DSS and Diffie-Hellman Cryptographic Provider";
	 public final static String MS_DEF_DH_SCHANNEL_PROV = "Microsoft DH SChannel Cryptographic Provider";
	 public final static String MS_SCARD_PROV = "Microsoft Base Smart Card Crypto Provider";
	 /**
	  * Flag for cryptGenKey and cryptDeriveKey asking for a session key without salt.
	  */
	 public final static byte CRYPT_NO_SALT = 16;
	 public final static String MS_STRONG_PROV = "Microsoft Strong Cryptographic Provider";
	 
	 /**
	  * Compare function numbers; shifted by CERT_COMPARE_SHIFT (16), each forms the high half of a
	  * CERT_FIND_ value.
	  */
	 public final static byte CERT_COMPARE_ENHKEY_USAGE = 10;
	 public final static byte CERT_COMPARE_CTL_USAGE = CERT_COMPARE_ENHKEY_USAGE;	 
	 public final static byte CERT_COMPARE_PROPERTY = 5;
	 public final static byte CERT_COMPARE_SHIFT = 16;
	 public final static byte CERT_COMPARE_ANY = 0;
	 public final static byte CERT_COMPARE_ATTR = 3;
	 /**
	  * Field flags forming the low half of a find type; the name finds use CERT_INFO_ISSUER_FLAG
	  * (4) and CERT_INFO_SUBJECT_FLAG (7).
	  */
	 public final static byte CERT_INFO_SERIAL_NUMBER_FLAG = 2;
	 public final static byte CERT_INFO_ISSUER_FLAG = 4;
	 public final static byte CERT_COMPARE_NAME = 2;
	 public final static byte CERT_INFO_SUBJECT_FLAG = 7;
	 public final static byte CERT_INFO_SIGNATURE_ALGORITHM_FLAG = 3;
	 public final static byte CERT_INFO_NOT_BEFORE_FLAG = 5;
	 public final static byte CERT_INFO_NOT_AFTER_FLAG = 6;
	 public final static byte CERT_INFO_ISSUER_UNIQUE_ID_FLAG = 9;
	 public final static byte CERT_INFO_SUBJECT_UNIQUE_ID_FLAG = 10;
	 public final static byte CERT_INFO_EXTENSION_FLAG = 11;
	 /**
	  * Dispositions for certAddEncodedCertificateToStore: ADD_NEW fails with CRYPT_E_EXISTS when a
	  * match exists, ADD_REPLACE_EXISTING replaces the match, and ADD_ALWAYS adds without
	  * checking.
	  */
	 public final static byte CERT_STORE_ADD_NEW = 1;	 
	 public final static byte CERT_STORE_ADD_REPLACE_EXISTING = 3;
	 public final static byte CERT_COMPARE_HASH  = 1;
	 public final static byte CERT_COMPARE_MD5_HASH = 4;
	 public final static byte CERT_STORE_ADD_ALWAYS = 4;
	 
	 /**
	  * Property ids for the certificate context property wrappers; CERT_KEY_PROV_INFO_PROP_ID
	  * links a certificate to the key container that cryptAcquireCertificatePrivateKey opens.
	  */
	 public final static byte CERT_KEY_PROV_INFO_PROP_ID = 2;
	 public final static byte CERT_FRIENDLY_NAME_PROP_ID = 11;
	 public final static byte CERT_NCRYPT_KEY_HANDLE_TRANSFER_PROP_ID = 99;
	 
	 /**
	  * certOpenStore flag that deletes the store instead of opening it.
	  */
	 public final static byte CERT_STORE_DELETE_FLAG = 16;
	 
	 /**
	  * Open flags for certOpenStore's dwFlags: CREATE_NEW fails if the store exists, and
	  * OPEN_EXISTING fails if it does not.
	  */
	 public final static short CERT_STORE_CREATE_NEW_FLAG = 0x2000;
	 public final static byte CERT_COMPARE_PUBLIC_KEY = 6;
	 public final static byte CERT_COMPARE_SHA1_HASH = 1;
	 public final static byte CERT_COMPARE_KEY_SPEC = 9;
	 public final static short CERT_STORE_READONLY_FLAG = (short)0x8000;
	 public final static byte CERT_KEY_CONTEXT_PROP_ID = 5;
	 public final static byte CERT_COMPARE_NAME_STR_A = 7;
	 public final static byte CERT_COMPARE_NAME_STR_W = 8;
	 public final static byte ALG_TYPE_ANY = 0;
	 public final static short CERT_STORE_OPEN_EXISTING_FLAG = 0x4000;
	 public final static byte CERT_INFO_SUBJECT_PUBLIC_KEY_INFO_FLAG = 8;
	 public final static byte CERT_KEY_PROV_HANDLE_PROP_ID = 1;
	 public final static byte CERT_KEY_SPEC_PROP_ID = 6;
	 
	 public final static byte CERT_INFO_VERSION_FLAG = 1;
	 
	 /**
	  * Read this straight after a wrapper returns false, since a later call may replace the code;
	  * compare it with the NTE_ and CRYPT_E_ constants.
	  */
	 public static final int getLastError()
	 {
		 return JNI.getLastError();
	 }         
	 
	 /**
	  * Fills the version structure at p and returns the call's success flag.
	  */
	 public final static boolean getVersionEx(JNI.Pointer p)
	 {
		 return JNI.getVersionEx(p);
	 }

	 /**
	  * prov[0] receives a provider handle that must be released with cryptReleaseContext. An empty
	  * prov array throws ArrayIndexOutOfBoundsException before any JNI call is made.
	  */
	 public final static boolean cryptAcquireContext(long[] prov, String szContainer, String szReserved, int provType, int flags)
	 {
		 // The copy back runs whether or not the call succeeds, so after a failure prov[0] keeps
		 // its original value unless JNI wrote to the temporary array.
		 long[] prov0 = new long[] {prov[0]};
		 boolean res = JNI.cryptAcquireContext(prov0, szContainer, szReserved, provType, flags);
		 prov[0] = prov0[0];
		 return res;
	 }

	 /**
	  * Each acquire, and each cryptContextAddRef, needs one release.
	  */
	 public final static boolean cryptReleaseContext(long prov, int flags)
	 {
		 return JNI.cryptReleaseContext(prov, flags);
	 }

	 /**
	  * Opens a system store by name, such as MY or ROOT; close the returned handle with
	  * certCloseStore.
	  */
	 public final static long certOpenSystemStore(long prov, String szSubsystemProtocol)
	 {
		 return JNI.certOpenSystemStore(prov, szSubsystemProtocol);
	 }

	 /**
	  * Pass the previous result as prevCertContext to continue the search. The API frees that
	  * context, so duplicate it first if it is still needed.
	  */
	 public final static JNI.Pointer certFindCertificateInStore(long certStore, int certEncodingType, int findFlags, int findType, JNI.Pointer pvFindPara, JNI.Pointer prevCertContext)
	 {
		 return JNI.certFindCertificateInStore(certStore, certEncodingType, findFlags, findType, pvFindPara, prevCertContext);
	 }

	 /**
	  * Contexts still held from the store keep it alive until they are freed.
	  */
	 public final static boolean certCloseStore(long certStore, int certCloseStoreFlags)
	 {
		 return JNI.certCloseStore(certStore, certCloseStoreFlags);
	 }

	 /**
	  * Calls pfnEnum for each system store in the location chosen by dwFlags, passing pvArg
	  * through to it.
	  */
	 public final static boolean certEnumSystemStore(int dwFlags, JNI.Pointer pvSystemStoreLocationPara, Object pvArg, JNI.PFN_CERT_ENUM_SYSTEM_STORE pfnEnum)
	 {
		 return JNI.certEnumSystemStore(dwFlags, pvSystemStoreLocationPara, pvArg, pfnEnum);
	 }

	 /**
	  * Decodes cbCertEncoded bytes and adds the certificate according to dwAddDisposition; a
	  * context received through ppCertContext must later be freed.
	  */
	 public final static boolean certAddEncodedCertificateToStore(long certStore, int certEncodingType, JNI.Pointer pbCertEncoded, int cbCertEncoded, int dwAddDisposition, JNI.Pointer ppCertContext)
	 {
		 return JNI.certAddEncodedCertificateToStore(certStore, certEncodingType, pbCertEncoded, cbCertEncoded, dwAddDisposition, ppCertContext);
	 }

	 /**
	  * Releases one reference; contexts handed back to a find or enum call are freed by that call
	  * instead.
	  */
	 public final static boolean certFreeCertificateContext(JNI.Pointer certContext)
	 {
		 return JNI.certFreeCertificateContext(certContext);
	 }

	 /**
	  * The API frees certContext here, so it must not be freed again afterwards.
	  */
	 public final static boolean certDeleteCertificateFromStore(JNI.Pointer certContext)
	 {
		 return JNI.certDeleteCertificateFromStore(certContext);
	 }

	 /**
	  * Feed each result back as prevCertContext, which the API frees, to step through the whole
	  * store.
	  */
	 public final static JNI.Pointer certEnumCertificatesInStore(long certStore, JNI.Pointer prevCertContext)
	 {
		 return JNI.certEnumCertificatesInStore(certStore, prevCertContext);
	 }

	 /**
	  * The duplicate is the same context with one more reference, and it needs its own free.
	  */
	 public final static JNI.Pointer certDuplicateCertificateContext(JNI.Pointer certContext)
	 {
		 return JNI.certDuplicateCertificateContext(certContext);
	 }

	 /**
	  * Like certEnumSystemStore, but for the physical stores inside the system store named by
	  * pvSystemStore.
	  */
	 public final static boolean certEnumPhysicalStore(JNI.Pointer pvSystemStore, int dwFlags, Object pvArg, JNI.PFN_CERT_ENUM_PHYSICAL_STORE pfnEnum)
	 {
		 return JNI.certEnumPhysicalStore(pvSystemStore, dwFlags, pvArg, pfnEnum);
	 }

	 /**
	  * dwFlags carries the location and open flags; pvPara is the provider-specific argument, such
	  * as a store name.
	  */
	 public final static long certOpenStore(String lpszStoreProvider, int dwEncodingType, long hCryptProv, int dwFlags, JNI.Pointer pvPara)
	 {
		 return JNI.certOpenStore(lpszStoreProvider, dwEncodingType, hCryptProv, dwFlags, pvPara);
	 }

	 /**
	  * A first call without a buffer reports the needed size in propDataSize[0]; a second call
	  * with a buffer of that size fills it. propDataSize[0] must hold the capacity on entry.
	  */
	 public final static boolean certGetCertificateContextProperty(JNI.Pointer certContext, int propID, JNI.Pointer propData, int[] propDataSize)
	 {
		 int[] propDataSize0 = new int[] {propDataSize[0]};
		 boolean res = JNI.certGetCertificateContextProperty(certContext, propID, propData, propDataSize0);
		 propDataSize[0] = propDataSize0[0];
		 return res;
	 }

	 /**
	  * The ids are the CERT_*_PROP_ID constants; calling with no data removes the property.
	  */
	 public final static boolean certSetCertificateContextProperty(JNI.Pointer certContext, int propID, int flags, JNI.Pointer propData)
	 {
		 return JNI.certSetCertificateContextProperty(certContext, propID, flags, propData);
	 }

	 /**
	  * After this, one more cryptReleaseContext is needed before the provider is freed.
	  */
	 public final static boolean cryptContextAddRef(long prov, long pdwReserved, int dwFlags)
	 {
		 return JNI.cryptContextAddRef(prov, pdwReserved, dwFlags);
	 }

	 /**
	  * key[0] receives the container key pair chosen by dwKeySpec; destroy it with
	  * cryptDestroyKey.
	  */
	 public final static boolean cryptGetUserKey(long prov, int dwKeySpec, long[] key)
	 {
		 long[] key0 = new long[] {key[0]};
		 boolean res = JNI.cryptGetUserKey(prov, dwKeySpec, key0);
		 key[0] = key0[0];
		 return res;
	 }

	 /**
	  * Frees the handle only; a key pair stored in the container remains.
	  */
	 public final static boolean cryptDestroyKey(long key)
	 {
		 return JNI.cryptDestroyKey(key);
	 }

	 /**
	  * The blob can be encrypted under expKey. pdwSKDataLen[0] is the buffer size on entry and the
	  * blob length afterwards.
	  */
	 public final static boolean cryptExportKey(long key, long expKey, int blobType, int flags, JNI.Pointer skData, int[] pdwSKDataLen)
	 {
		 int[] pdwSKDataLen0 = new int[] {pdwSKDataLen[0]};
		 boolean res = JNI.cryptExportKey(key, expKey, blobType, flags, skData, pdwSKDataLen0);
		 pdwSKDataLen[0] = pdwSKDataLen0[0];
		 return res;
	 }

	 /**
	  * impKey decrypts an encrypted blob; key[0] receives the new key handle.
	  */
	 public final static boolean cryptImportKey(long prov, JNI.Pointer data, int dataSize, long impKey, int flags, long[] key)
	 {
		 long[] key0 = new long[] {key[0]};
		 boolean res = JNI.cryptImportKey(prov, data, dataSize, impKey, flags, key0);
		 key[0] = key0[0];
		 return res;
	 }

	 /**
	  * pcbSignedBlob[0] is the output capacity on entry and the signed blob length afterwards;
	  * with fDetachedSignature true, the signed content is left out of the blob.
	  */
	 public final static boolean cryptSignMessage(JNI.Pointer pSignPara, boolean fDetachedSignature, int cToBeSigned, JNI.Pointer[] rgpbToBeSigned, int[] rgcbToBeSigned, JNI.Pointer pbSignedBlob, int[] pcbSignedBlob)
	 {
		 int[] rgcbToBeSigned0 = new int[] {rgcbToBeSigned[0]};
		 int[] pcbSignedBlob0 = new int[] {pcbSignedBlob[0]};
		 boolean res = JNI.cryptSignMessage(pSignPara, fDetachedSignature, cToBeSigned, rgpbToBeSigned, rgcbToBeSigned0, pbSignedBlob, pcbSignedBlob0);
		 rgcbToBeSigned[0] = rgcbToBeSigned0[0];
		 pcbSignedBlob[0] = pcbSignedBlob0[0];
		 return res;
	 }

	 /**
	  * cryptProvOrNCryptKey[0] receives either a CryptoAPI provider or an NCrypt key, and
	  * mustFree[0] says whether the caller releases it. nCryptIsKeyHandle tells which kind it is,
	  * and so whether cryptReleaseContext or nCryptFreeObject applies.
	  */
	 public final static boolean cryptAcquireCertificatePrivateKey(JNI.Pointer certContext, int flags, long reserved, long[] cryptProvOrNCryptKey, int[] keySpec, boolean[] mustFree)
	 {
		 long[] cryptProvOrNCryptKey0 = new long[] {cryptProvOrNCryptKey[0]};
		 int[] keySpec0 = new int[] {keySpec[0]};
		 boolean[] mustFree0 = new boolean[] {mustFree[0]};
		 boolean res = JNI.cryptAcquireCertificatePrivateKey(certContext, flags, reserved, cryptProvOrNCryptKey0, keySpec0, mustFree0);
		 cryptProvOrNCryptKey[0] = cryptProvOrNCryptKey0[0];
		 keySpec[0] = keySpec0[0];
		 mustFree[0] = mustFree0[0];
		 return res;
	 }

	 /**
	  * The hash sequence runs cryptHashData, then cryptGetHashParam or cryptSignHash, then
	  * cryptDestroyHash; key is used only for keyed hashes such as CALG_HMAC.
	  */
	 public final static boolean cryptCreateHash(long prov, int algID, long key, int flags, long[] hash)
	 {
		 long[] hash0 = new long[] {hash[0]};
		 boolean res = JNI.cryptCreateHash(prov, algID, key, flags, hash0);
		 hash[0] = hash0[0];
		 return res;
	 }

	 /**
	  * Set HP_HMAC_INFO before the first cryptHashData.
	  */
	 public final static boolean cryptSetHashParam(long hHash, int dwParam, JNI.Pointer pbData, int dwFlags)
	 {
		 return JNI.cryptSetHashParam(hHash, dwParam, pbData, dwFlags);
	 }

	 /**
	  * Reading HP_HASHVAL finishes the hash, so later cryptHashData calls on it fail; HP_HASHSIZE
	  * gives the buffer length needed.
	  */
	 public final static boolean cryptGetHashParam(long hHash, int dwParam, JNI.Pointer pbData, int[] pdwDataLen, int dwFlags)
	 {
		 int[] pdwDataLen0 = new int[] {pdwDataLen[0]};
		 boolean res = JNI.cryptGetHashParam(hHash, dwParam, pbData, pdwDataLen0, dwFlags);
		 pdwDataLen[0] = pdwDataLen0[0];
		 return res;
	 }
	 
	 /**
	  * Signs with the container key dwKeySpec; pdwSigLen[0] holds the capacity on entry and the
	  * signature length afterwards.
	  */
	 public final static boolean cryptSignHash(long hHash, int dwKeySpec, String sDescription, int dwFlags, JNI.Pointer pbSignature, int[] pdwSigLen)
	 {
		 int[] pdwSigLen0 = new int[] {pdwSigLen[0]};
		 boolean res = JNI.cryptSignHash(hHash, dwKeySpec, sDescription, dwFlags, pbSignature, pdwSigLen0);
		 pdwSigLen[0] = pdwSigLen0[0];
		 return res;
	 }

	 /**
	  * Needed once for every successful cryptCreateHash.
	  */
	 public final static boolean cryptDestroyHash(long hHash)
	 {
		 return JNI.cryptDestroyHash(hHash);
	 }

	 /**
	  * Can be called repeatedly to hash data in pieces.
	  */
	 public final static boolean cryptHashData(long hHash, JNI.Pointer pbData, int dwDataLen, int dwFlags)
	 {
		 return JNI.cryptHashData(hHash, pbData, dwDataLen, dwFlags);
	 }	 

	 /**
	  * hPubKey comes from cryptGetUserKey or cryptImportKey; a mismatch gives false, with
	  * NTE_BAD_SIGNATURE from getLastError.
	  */
	 public final static boolean cryptVerifySignature(long hHash, JNI.Pointer pbSignature, int dwSigLen, long hPubKey, String sDescription, int dwFlags)
	 {
		 return JNI.cryptVerifySignature(hHash, pbSignature, dwSigLen, hPubKey, sDescription, dwFlags);
	 }

	 public final static String cryptFindLocalizedName(String name)
	 {
		 return JNI.cryptFindLocalizedName(name);
	 }
	 
	 /**
	  * pcbDecrypted[0] is the capacity on entry and the plaintext length afterwards.
	  * CRYPT_E_NO_DECRYPT_CERT means no store in pDecryptPara held a matching private key.
	  */
	 public final static boolean cryptDecryptMessage(JNI.Pointer pDecryptPara, JNI.Pointer pbEncryptedBlob, int cbEncryptedBlob, JNI.Pointer pbDecrypted, int[] pcbDecrypted, JNI.Pointer ppXchgCert)
	 {
		 int[] pcbDecrypted0 = new int[] {pcbDecrypted[0]};
		 boolean res = JNI.cryptDecryptMessage(pDecryptPara, pbEncryptedBlob, cbEncryptedBlob, pbDecrypted, pcbDecrypted0, ppXchgCert);
		 pcbDecrypted[0] = pcbDecrypted0[0];
		 return res;
	 }	 

	 /**
	  * Decrypts in place and sets pdwDataLen[0] to the plaintext length; padding is removed only
	  * when final0 is true.
	  */
	 public final static boolean cryptDecrypt(long hKey, long hHash, boolean final0, int dwFlags, JNI.Pointer pbData, int[] pdwDataLen)
	 {
		 int[] pdwDataLen0 = new int[] {pdwDataLen[0]};
		 boolean res = JNI.cryptDecrypt(hKey, hHash, final0, dwFlags, pbData, pdwDataLen0);
		 pdwDataLen[0] = pdwDataLen0[0];
		 return res;
	 }

	 /**
	  * pdwDataLen[0] is the plaintext length on entry and the ciphertext length afterwards;
	  * dwBufLen must leave room for padding. With final0 true and a 16-byte block, 20 bytes grow
	  * to 32.
	  */
	 public final static boolean cryptEncrypt(long hKey, long hHash, boolean final0, int dwFlags, JNI.Pointer pbData, int[] pdwDataLen, int dwBufLen)	 
	 {
		 int[] pdwDataLen0 = new int[] { pdwDataLen[0] };
		 boolean res = JNI.cryptEncrypt(hKey, hHash, final0, dwFlags, pbData, pdwDataLen0, dwBufLen);
		 pdwDataLen[0] = pdwDataLen0[0];
		 return res;
	 }

	 /**
	  * The copy has its own mode and IV state and must be destroyed separately.
	  */
	 public final static boolean cryptDuplicateKey(long hKey, long pdwReserved, int dwFlags, long[] phKey)
	 {
		 long[] phKey0 = new long[] {phKey[0]};
		 boolean res = JNI.cryptDuplicateKey(hKey, pdwReserved, dwFlags, phKey0);
		 phKey[0] = phKey0[0];
		 return res;
	 }

	 /**
	  * Creates a context without adding it to any store; free it with certFreeCertificateContext.
	  */
	 public final static JNI.Pointer certCreateCertificateContext(int dwCertEncodingType, JNI.Pointer pbCertEncoded, int cbCertEncoded)
	 {
		 return JNI.certCreateCertificateContext(dwCertEncodingType, pbCertEncoded, cbCertEncoded);
	 }

	 /**
	  * Reset pdwDataLen[0] to the buffer size before each enumeration call, because every call
	  * overwrites it with the returned length.
	  */
	 public final static boolean cryptGetProvParam(long hProv, int dwParam, JNI.Pointer pbData, int[] pdwDataLen, int dwFlags)
	 {
		 int[] pdwDataLen0 = new int[] { pdwDataLen[0] };
		 boolean res = JNI.cryptGetProvParam(hProv, dwParam, pbData, pdwDataLen0, dwFlags);
		 pdwDataLen[0] = pdwDataLen0[0];
		 return res;
	 }
	 
	 public final static boolean cryptGetKeyParam(long hKey, int dwParam, JNI.Pointer pbData, int[] pdwDataLen, int dwFlags)
	 {
		 int[] pdwDataLen0 = new int[] {pdwDataLen[0]};
		 boolean res = JNI.cryptGetKeyParam(hKey, dwParam, pbData, pdwDataLen0, dwFlags);
		 pdwDataLen[0] = pdwDataLen0[0];
		 return res;
	 }

	 /**
	  * The upper 16 bits of dwFlags can carry the key length in bits, for example 256 << 16 for
	  * AES-256.
	  */
	 public final static boolean cryptDeriveKey(long hProv, int algID, long hSharedData, int dwFlags, long[] phKey)
	 {
		 long[] phKey0 = new long[] {phKey[0]};
		 boolean res = JNI.cryptDeriveKey(hProv, algID, hSharedData, dwFlags, phKey0);
		 phKey[0] = phKey0[0];
		 return res;
	 }
	 
	 /**
	  * An Algid of AT_KEYEXCHANGE or AT_SIGNATURE makes a key pair; for example, 2048 << 16 |
	  * CRYPT_EXPORTABLE asks for an exportable 2048-bit key.
	  */
	 public final static boolean cryptGenKey(long hProv, int Algid, int dwFlags, long[] phKey)
	 {
		 long[] phKey0 = new long[] {phKey[0]};
		 boolean res = JNI.cryptGenKey(hProv, Algid, dwFlags, phKey0);
		 phKey[0] = phKey0[0];
		 return res;
	 }
	 
	 /**
	  * Registers the DLL function for the set pszFuncName and the OID; cryptUnregisterOIDFunction
	  * removes that registration.
	  */
	 public final static boolean cryptRegisterOIDFunction(int dwEncodingType, String pszFuncName, String pszOID, String pwszDll, String pszOverrideFuncName)
	 {
		 return JNI.cryptRegisterOIDFunction(dwEncodingType, pszFuncName, pszOID, pwszDll, pszOverrideFuncName);
	 }
	 
	 public final static boolean cryptUnregisterOIDFunction(int dwEncodingType, String pszFuncName, String pszOID)
	 {
		 return JNI.cryptUnregisterOIDFunction(dwEncodingType, pszFuncName, pszOID);
	 }
	 
	 /**
	  * Installs cFuncEntry entries from rgFuncEntry for the function set in the running process,
	  * without a DLL registration.
	  */
	 public final static boolean cryptInstallOIDFunctionAddress(long hModule, int dwEncodingType, String pszFuncName, int cFuncEntry, JNI.Pointer rgFuncEntry, int dwFlags)
	 {
		 return JNI.cryptInstallOIDFunctionAddress(hModule, dwEncodingType, pszFuncName, cFuncEntry, rgFuncEntry, dwFlags);
	 }
	 
	 /**
	  * phProvider[0] receives the provider handle, which is released with nCryptFreeObject.
	  */
	 public final static int nCryptOpenStorageProvider(long[] phProvider, String pszProviderName, int dwFlags)
	 {
		 long[] phProvider0 = new long[] { phProvider[0] };
		 int res = JNI.nCryptOpenStorageProvider(phProvider0, pszProviderName, dwFlags);
		 phProvider[0] = phProvider0[0];
		 return res;
	 }
	 
	 /**
	  * The key exists only after nCryptFinalizeKey; properties such as length and usage are set
	  * between the two calls.
	  */
	 public final static int nCryptCreatePersistedKey(long hProvider, long[] phKey, String pszAlgId, String pszKeyName, int dwLegacyKeySpec, int dwFlags)
	 {
		 long[] phKey0 = new long[] { phKey[0] };
		 int res = JNI.nCryptCreatePersistedKey(hProvider, phKey0, pszAlgId, pszKeyName, dwLegacyKeySpec, dwFlags);
		 phKey[0] = phKey0[0];
		 return res;
	 }
	 
	 
	 /**
	  * pcbResult[0] receives the bytes written, or the size needed when no output buffer is given.
	  */
	 public final static int nCryptDecrypt(long hKey, JNI.Pointer pbInput, int cbInput, JNI.Pointer pPaddingInfo, JNI.Pointer pbOutput, int cbOutput, int[] pcbResult, int dwFlags)
	 {
		 int[] pcbResult0 = new int[] { pcbResult[0] };
		 int res = JNI.nCryptDecrypt(hKey, pbInput, cbInput, pPaddingInfo, pbOutput, cbOutput, pcbResult0, dwFlags);
		 pcbResult[0] = pcbResult0[0];
		 return res;
	 }
	 
	 /**
	  * On success this also frees hKey, so nCryptFreeObject must not follow.
	  */
	 public final static int nCryptDeleteKey(long hKey, int dwFlags)
	 {
		 return JNI.nCryptDeleteKey(hKey, dwFlags);
	 }
	 
	 
	 /**
	  * Derives key material from a secret returned by nCryptSecretAgreement.
	  */
	 public final static int nCryptDeriveKey(long hSharedSecret, String pswzKDF, JNI.Pointer pParameterList, JNI.Pointer pbDerivedKey, int cbDerivedKey, int[] pcbResult, int dwFlags)
	 {
		 int[] pcbResult0 = new int[] { pcbResult[0] };
		 int res = JNI.nCryptDeriveKey(hSharedSecret, pswzKDF, pParameterList, pbDerivedKey, cbDerivedKey, pcbResult0, dwFlags);
		 pcbResult[0] = pcbResult0[0];
		 return res;
	 }
	 
	 public final static int nCryptEncrypt(long hKey, JNI.Pointer pbInput, int cbInput, JNI.Pointer pPaddingInfo, JNI.Pointer pbOutput, int cbOutput, int[] pcbResult, int dwFlags)
	 {
		 int[] pcbResult0 = new int[] { pcbResult[0] };
		 int res = JNI.nCryptEncrypt(hKey, pbInput, cbInput, pPaddingInfo, pbOutput, cbOutput, pcbResult0, dwFlags);
		 pcbResult[0] = pcbResult0[0];
		 return res;
	 }
	 
	 /**
	  * A first call without a buffer reports the blob size in pcbResult[0].
	  */
	 public final static int nCryptExportKey(long hKey, long hExportKey, String pszBlobType, JNI.Pointer pParameterList, JNI.Pointer pbOutput, int cbOutput, int[] pcbResult, int dwFlags)
	 {
		 int[] pcbResult0 = new int[] { pcbResult[0] };
		 int res = JNI.nCryptExportKey(hKey, hExportKey, pszBlobType, pParameterList, pbOutput, cbOutput, pcbResult0, dwFlags);
		 pcbResult[0] = pcbResult0[0];
		 return res;
	 }
	 
	 /**
	  * After finalizing, the key's creation properties can no longer be changed.
	  */
	 public final static int nCryptFinalizeKey(long hKey, int dwFlags)
	 {
		 return JNI.nCryptFinalizeKey(hKey, dwFlags);
	 }
	 
	 /**
	  * For memory that NCrypt allocated; handles go to nCryptFreeObject instead.
	  */
	 public final static int nCryptFreeBuffer(JNI.Pointer pvInput)
	 {
		 return JNI.nCryptFreeBuffer(pvInput);
	 }
	 
	 public final static int nCryptFreeObject(long hObject)
	 {
		 return JNI.nCryptFreeObject(hObject);
	 }
	 
	 public final static int nCryptGetProperty(long hObject, String pszProperty, JNI.Pointer pbOutput, int cbOutput, int[] pcbResult, int dwFlags)
	 {
		 int[] pcbResult0 = new int[] { pcbResult[0] };
		 int res = JNI.nCryptGetProperty(hObject, pszProperty, pbOutput, cbOutput, pcbResult0, dwFlags);
		 pcbResult[0] = pcbResult0[0];
		 return res;
	 }
	 
	 public final static int nCryptImportKey(long hProvider, long hImportKey, String pszBlobType, JNI.Pointer pParameterList, long[] phKey, JNI.Pointer pbData, int cbData, int dwFlags)
	 {
		 long[] phKey0 = new long[] { phKey[0] };
		 int res = JNI.nCryptImportKey(hProvider, hImportKey, pszBlobType, pParameterList, phKey0, pbData, cbData, dwFlags);
		 phKey[0] = phKey0[0];
		 return res;
	 }
	 
	 /**
	  * Returns ERROR_SUCCESS only if the provider supports the named algorithm.
	  */
	 public final static int nCryptIsAlgSupported(long hProvider, String pszAlgId, int dwFlags)
	 {
		 return JNI.nCryptIsAlgSupported(hProvider, pszAlgId, dwFlags);
	 }
	 
	 public final static boolean nCryptIsKeyHandle(long hObject)
	 {
		 return JNI.nCryptIsKeyHandle(hObject);
	 }
	 
	 public final static int nCryptNotifyChangeKey(long hProvider, long[] phEvent, int dwFlags)
	 {
		 long[] phEvent0 = new long[] { phEvent[0] };
		 int res = JNI.nCryptNotifyChangeKey(hProvider, phEvent0, dwFlags);
		 phEvent[0] = phEvent0[0];
		 return res;
	 }
	 
	 public final static int nCryptOpenKey(long hProvider, long[] phKey, String pszKeyName, int dwLegacyKeySpec, int dwFlags)
	 {
		 long[] phKey0 = new long[] { phKey[0] };
		 int res = JNI.nCryptOpenKey(hProvider, phKey0, pszKeyName, dwLegacyKeySpec, dwFlags);
		 phKey[0] = phKey0[0];
		 return res;
	 }
	 
	 /**
	  * phAgreedSecret[0] receives a secret handle for nCryptDeriveKey, which is later freed with
	  * nCryptFreeObject.
	  */
	 public final static int nCryptSecretAgreement(long hPrivKey, long hPubKey, long[] phAgreedSecret, int dwFlags)
	 {
		 long[] phAgreedSecret0 = new long[] { phAgreedSecret[0] };
		 int res = JNI.nCryptSecretAgreement(hPrivKey, hPubKey, phAgreedSecret0, dwFlags);
		 phAgreedSecret[0] = phAgreedSecret0[0];
		 return res;
	 }
	 
	 public final static int nCryptSetProperty(long hObject, String pszProperty, JNI.Pointer pbInput, int cbInput, int dwFlags)
	 {
		 return JNI.nCryptSetProperty(hObject, pszProperty, pbInput, cbInput, dwFlags);
	 }
	 
	 /**
	  * pPaddingInfo must match the padding flag given in dwFlags.
	  */
	 public final static int nCryptSignHash(long hKey, JNI.Pointer pPaddingInfo, JNI.Pointer pbHashValue, int cbHashValue, JNI.Pointer pbSignature, int cbSignature, int[] pcbResult, int dwFlags)
	 {
		 int[] pcbResult0 = new int[] { pcbResult[0] };
		 int res = JNI.nCryptSignHash(hKey, pPaddingInfo, pbHashValue, cbHashValue, pbSignature, cbSignature, pcbResult0, dwFlags);
		 pcbResult[0] = pcbResult0[0];
		 return res;
	 }
	 
	 /**
	  * Converts a CryptoAPI provider and key spec into NCrypt provider and key handles, with both
	  * arrays copied in and out.
	  */
	 public final static int nCryptTranslateHandle(long[] phProvider, long[] phKey, long hLegacyProv, long dwLegacyKeySpec, int dwFlags, int dwFlags2)
	 {
		 long[] phProvider0 = new long[] { phProvider[0] };
		 long[] phKey0 = new long[] { phKey[0] };
		 int res = JNI.nCryptTranslateHandle(phProvider0, phKey0, hLegacyProv, dwLegacyKeySpec, dwFlags, dwFlags2);
		 phProvider[0] = phProvider0[0];
		 phKey[0] = phKey0[0];
		 return res;
	 }
	 
	 public final static int nCryptVerifySignature(long hKey, JNI.Pointer pPaddingInfo, JNI.Pointer pbHashValue, int cbHashValue, JNI.Pointer pbSignature, int cbSignature, int dwFlags)
	 {
		 return JNI.nCryptVerifySignature(hKey, pPaddingInfo, pbHashValue, cbHashValue, pbSignature, cbSignature, dwFlags);
	 }
	 
	 /**
	  * hKey is an HKEY_ root or a key opened earlier; phkResult[0] receives the key, which is
	  * closed with regCloseKey.
	  */
	 public final static int regOpenKeyEx(long hKey, String lpSubKey, int ulOptions, int samDesired, long[] phkResult)
	 {
		 long[] phkResult0 = new long[1];
		 phkResult0[0] = phkResult[0];
		 int res = JNI.regOpenKeyEx(hKey, lpSubKey, ulOptions, samDesired, phkResult0);
		 phkResult[0] = phkResult0[0];
		 return res;
	 }
	 
	 public final static int regCloseKey(long hKey)
	 {
		 return JNI.regCloseKey(hKey);
	 }

	 /**
	  * Used, for example, to supply a PIN through PP_SIGNATURE_PIN or PP_KEYEXCHANGE_PIN.
	  */
	 public final static boolean cryptSetProvParam(long hProv, int dwParam, JNI.Pointer pbData, int dwFlags)
	 {
		 return JNI.cryptSetProvParam(hProv, dwParam, pbData, dwFlags);
	 }
	 
	 public final static boolean cryptSetKeyParam(long hKey, int dwParam, JNI.Pointer pbData, int dwFlags)
	 {
		 return JNI.cryptSetKeyParam(hKey, dwParam, pbData, dwFlags);
	 }	 
	 
	 /**
	  * pfPropertiesChanged[0] reports whether the user changed certificate properties in the
	  * dialog.
	  */
	 public final static boolean cryptUIDlgViewCertificate(JNI.Pointer pCertViewInfo, boolean[] pfPropertiesChanged)
	 {
		 boolean[] pfPropertiesChanged0 = new boolean[1];
		 pfPropertiesChanged0[0] = pfPropertiesChanged[0];
		 boolean res = JNI.cryptUIDlgViewCertificate(pCertViewInfo, pfPropertiesChanged0);
		 pfPropertiesChanged[0] = pfPropertiesChanged0[0];
		 return res;
	 }
	 
	 /**
	  * Returns the context the user selected, which the caller frees.
	  */
	 public final static JNI.Pointer cryptUIDlgSelectCertificate(JNI.Pointer pcsc)
	 {
		 return JNI.cryptUIDlgSelectCertificate(pcsc);
	 }	 
	 
	 /**
	  * Imported items go into hDestCertStore; hwndParent owns the wizard window.
	  */
	 public final static boolean cryptUIWizImport(int dwFlags, long hwndParent, String pwszWizardTitle, JNI.Pointer pImportSrc, long hDestCertStore)
	 {
		 return JNI.cryptUIWizImport(dwFlags, hwndParent, pwszWizardTitle, pImportSrc, hDestCertStore);
	 }	 
	 
	 /**
	  * Writes a new GUID to pGUID and returns the call's result code.
	  */
	 public final static long coCreateGuid(JNI.Pointer pGUID)
	 {
		 return JNI.coCreateGuid(pGUID);
	 }	 			 
	 	 
}
