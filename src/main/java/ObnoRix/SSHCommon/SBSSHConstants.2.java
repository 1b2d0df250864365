package ObnoRix.SSHCommon;
import ObnoRix.Base.TByteArrayConst;

// Constant and lookup-table declarations for SSH disconnect codes, algorithm
// identifiers, key types, tunnel errors, legacy server names and key-format markers.
public final class SBSSHConstants {
  public final static short SSH_EA_FIRST = 0;
  public final static short SSH_EA_3DES = 0;
  public final static short SSH_EA_BLOWFISH = 1;
  public final static short SSH_EA_TWOFISH256 = 2;
  public final static short SSH_EA_TWOFISH192 = 3;
  public final static short SSH_EA_TWOFISH128 = 4;
  public final static short SSH_EA_AES256 = 5;
  public final static short SSH_EA_AES192 = 6;
  public final static short SSH_EA_AES128 = 7;
  public final static short SSH_EA_SERPENT256 = 8;
  public final static short SSH_EA_SERPENT192 = 9;
  public final static short SSH_EA_SERPENT128 = 10;
  public final static short SSH_EA_ARCFOUR = 11;
  public final static short SSH_EA_IDEA = 12;
  public final static short SSH_EA_CAST128 = 13;
  public final static short SSH_EA_NONE = 14;
  public final static short SSH_EA_DES = 15;

  public final static short SSH_EA_AES128_CTR = 16;
  public final static short SSH_EA_AES192_CTR = 17;
  public final static short SSH_EA_AES256_CTR = 18;
  public final static short SSH_EA_3DES_CTR = 19;
  public final static short SSH_EA_BLOWFISH_CTR = 20;
  public final static short SSH_EA_TWOFISH128_CTR = 21;
  public final static short SSH_EA_TWOFISH192_CTR = 22;
  public final static short SSH_EA_TWOFISH256_CTR = 23;
  public final static short SSH_EA_SERPENT128_CTR = 24;
  public final static short SSH_EA_SERPENT192_CTR = 25;
  public final static short SSH_EA_SERPENT256_CTR = 26;
  public final static short SSH_EA_IDEA_CTR = 27;
  public final static short SSH_EA_CAST128_CTR = 28;
  public final static short SSH_EA_ARCFOUR128 = 29;
  public final static short SSH_EA_ARCFOUR256 = 30;

  public final static short SSH_EA_AES128_GCM = 31;
  public final static short SSH_EA_AES256_GCM = 32;

  public final static short SSH_EA_AES128_GCM_OPENSSH = 33;
  public final static short SSH_EA_AES256_GCM_OPENSSH = 34;

  public final static short SSH_EA_CHACHA20 = 35;
  public final static short SSH_EA_CHACHA20_OPENSSH = 36;

  public final static short SSH_EA_LAST = 36;

  public static final short SSH_EC_FIRST = 0;
  public static final short SSH_EC_NIST_P256 = 0;
  public static final short SSH_EC_NIST_P384 = 1;
  public static final short SSH_EC_NIST_P521 = 2;
  public static final short SSH_EC_NIST_K163 = 3;
  public static final short SSH_EC_NIST_P192 = 4;
  public static final short SSH_EC_NIST_P224 = 5;
  public static final short SSH_EC_NIST_K233 = 6;
  public static final short SSH_EC_NIST_B233 = 7;
  public static final short SSH_EC_NIST_K283 = 8;
  public static final short SSH_EC_NIST_K409 = 9;
  public static final short SSH_EC_NIST_B409 = 10;
  public static final short SSH_EC_NIST_K571 = 11;
  public static final short SSH_EC_CURVE25519 = 12;
  public static final short SSH_EC_LAST = 12;

  public final static short SSH_MA_FIRST = 0;
  public final static short SSH_MA_HMAC_SHA1 = 0;
  public final static short SSH_MA_HMAC_SHA1_96 = 1;
  public final static short SSH_MA_HMAC_MD5 = 2;
  public final static short SSH_MA_HMAC_MD5_96 = 3;
  public final static short SSH_MA_NONE = 4;
  public final static short SSH_MA_HMAC_RIPEMD160 = 5;
  public final static short SSH_MA_HMAC_RIPEMD = 6;
  public final static short SSH_MA_HMAC_RIPEMD_OPENSSH = 7;
  public final static short SSH_MA_HMAC_SHA256 = 8;
  public final static short SSH_MA_HMAC_SHA256_96 = 9;
  public final static short SSH_MA_HMAC_SHA2_256 = 14;
  public final static short SSH_MA_HMAC_SHA2_512 = 15;

  public final static short SSH_MA_AES128_GCM = 16;
  public final static short SSH_MA_AES256_GCM = 17;

  public final static short SSH_MA_POLY1305 = 18;

  public final static short SSH_MA_LAST = 18;

  public final static short SSH_MA_UMAC32 = 10;
  public final static short SSH_MA_UMAC64 = 11;
  public final static short SSH_MA_UMAC96 = 12;
  public final static short SSH_MA_UMAC128 = 13;



  public static final short SSH_KEX_FIRST = 0;
  public static final short SSH_KEX_DH_GROUP_EXCHANGE = 0;
  public static final short SSH_KEX_DH_GROUP = 1;
  public static final short SSH_KEX_DH_GROUP_14 = 2;
  public static final short SSH_KEX_COMMON_LAST = 3;
  public static final short SSH_KEX_DH_GROUP_EXCHANGE256 = 3;
  public static final short SSH_KEX_RSA1024_SHA1 = 4;
  public static final short SSH_KEX_RSA2048_SHA256 = 5;

  public static final short SSH_KEX_ECDH_FIRST = 6;
  public static final short SSH_KEX_ECDH_NIST_P256 = 6;
  public static final short SSH_KEX_ECDH_NIST_P384 = 7;
  public static final short SSH_KEX_ECDH_NIST_P521 = 8;
  public static final short SSH_KEX_ECDH_NIST_K163 = 9;
  public static final short SSH_KEX_ECDH_NIST_P192 = 10;
  public static final short SSH_KEX_ECDH_NIST_P224 = 11;
  public static final short SSH_KEX_ECDH_NIST_K233 = 12;
  public static final short SSH_KEX_ECDH_NIST_B233 = 13;
  public static final short SSH_KEX_ECDH_NIST_K283 = 14;
  public static final short SSH_KEX_ECDH_NIST_K409 = 15;
  public static final short SSH_KEX_ECDH_NIST_B409 = 16;
  public static final short SSH_KEX_ECDH_NIST_K571 = 17;
  public static final short SSH_KEX_ECDH_CURVE25519 = 18;
  public static final short SSH_KEX_ECDH_LAST = 18;

  public static final short SSH_KEX_CURVE25519 = 19;
  public static final short SSH_KEX_CURVE448 = 20;

  public static final short SSH_KEX_LAST = 20;


  public static final short SSH_PK_FIRST = 0;
  public static final short SSH_PK_DSS = 0;
  public static final short SSH_PK_RSA = 1;
  public static final short SSH_PK_X509_SIGN_RSA = 2;
  public static final short SSH_PK_X509_SIGN_DSS = 3;
  public static final short SSH_PK_SPKI_SIGN_RSA = 4;
  public static final short SSH_PK_SPKI_SIGN_DSS = 5;
  public static final short SSH_PK_PGP_SIGN_RSA = 6;
  public static final short SSH_PK_PGP_SIGN_DSS = 7;

  public static final short SSH_PK_ECDSA_FIRST = 8;
  public static final short SSH_PK_ECDSA_NIST_P256 = 8;
  public static final short SSH_PK_ECDSA_NIST_P384 = 9;
  public static final short SSH_PK_ECDSA_NIST_P521 = 10;
  public static final short SSH_PK_ECDSA_NIST_K163 = 11;
  public static final short SSH_PK_ECDSA_NIST_P192 = 12;
  public static final short SSH_PK_ECDSA_NIST_P224 = 13;
  public static final short SSH_PK_ECDSA_NIST_K233 = 14;
  public static final short SSH_PK_ECDSA_NIST_B233 = 15;
  public static final short SSH_PK_ECDSA_NIST_K283 = 16;
  public static final short SSH_PK_ECDSA_NIST_K409 = 17;
  public static final short SSH_PK_ECDSA_NIST_B409 = 18;
  public static final short SSH_PK_ECDSA_NIST_K571 = 19;
  public static final short SSH_PK_ECDSA_CURVE25519 = 20;
  public static final short SSH_PK_ECDSA_LAST = 20;

  public static final short SSH_PK_X509_SSH_RSA = 21;
  public static final short SSH_PK_X509_SSH_DSS = 22;
  public static final short SSH_PK_X509_RSA2048_SHA256 = 23;

  public static final short SSH_PK_X509_ECDSA_SHA2_FIRST = 24;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P256 = 24;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P384 = 25;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P521 = 26;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K163 = 27;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P192 = 28;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_P224 = 29;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K233 = 30;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_B233 = 31;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K283 = 32;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K409 = 33;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_B409 = 34;
  public static final short SSH_PK_X509_ECDSA_SHA2_NIST_K571 = 35;
  public static final short SSH_PK_X509_ECDSA_SHA2_CURVE25519 = 36;
  public static final short SSH_PK_X509_ECDSA_SHA2_LAST = 36;
  public static final short SSH_PK_LAST = 36;

  public final static String SUnsupportedCurve = "Unsupported ECDSA curve";
  public static String[] SSH2KexStrings;

  public static String[] SSH2PublicStrings;

  public static String[] SSH2CipherStrings;

  public static String[] SSH2MacStrings;

  public static String[] SSH2CompStrings;

  public static String STR_COMPRESS_ALG_ZLIB;
  public static String STR_COMPRESS_ALG_NONE;
  public static String STR_COMPRESS_ALG_ZLIB_DELAYED;

  public static String[] SSH2CurveIdentifierStrings;

  public static int[] SSH2CipherKeyLengths;


  public static int[] SSH2CipherBlockSizes;


  public static int[] SSH2MacKeySizes;

  public static int[] SSH2MacDigestSizes;


  public static int[] SSH2EllipticCurvesConversionTable;

  public static int[] SSH2EllipticCurvesPublickKeyTable;

  public static int[] SSH2EllipticCurvesKexTable;


  public static int[] SSH2KexConversionTable;

  public static int[] SSH2PublicKeyConversionTable;

  public static int[] SSH2CipherConversionTable;

  public static int[] SSH2CipherModeConversionTable;

  public static int[] SSH2MacConversionTable;


  public final static int SSH_TUNNEL_ERROR_ADMINISTRATIVELY_PROHIBITED = 1;
  public final static int SSH_TUNNEL_ERROR_CONNECT_FAILED = 2;
  public final static int SSH_TUNNEL_ERROR_UNKNOWN_CHANNEL_TYPE = 3;
  public final static int SSH_TUNNEL_ERROR_RESOURCE_SHORTAGE = 4;

  public final static int SSH_TUNNEL_ERROR_FORWARD_DISALLOWED = SSH_TUNNEL_ERROR_ADMINISTRATIVELY_PROHIBITED;
  public final static int SSH_TUNNEL_ERROR_SERVER_ERROR = SSH_TUNNEL_ERROR_CONNECT_FAILED;

  public final static int SSH_TUNNEL_ERROR_ALREADY_CONNECTED = 700;
  public final static int SSH_TUNNEL_ERROR_NOT_BOUND_TO_SSH_CLASS = 701;
  public final static int SSH_TUNNEL_ERROR_SSH_NOT_CONNECTED = 702;
  public final static int SSH_TUNNEL_ERROR_UNSUPPORTED_BY_SSH_VERSION = 703;
  public final static int SSH_TUNNEL_ERROR_UNSUPPORTED_ACTION = 704;
  public final static int SSH_TUNNEL_ERROR_OPEN_FAILED = 705;

  // ssh constants
  public final static byte SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT = 1;
  public final static byte SSH_DISCONNECT_PROTOCOL_ERROR = 2;
  public final static byte SSH_DISCONNECT_KEY_EXCHANGE_FAILED = 3;
  public final static byte SSH_DISCONNECT_RESERVED = 4;
  public final static byte SSH_DISCONNECT_MAC_ERROR = 5;
  public final static byte SSH_DISCONNECT_COMPRESSION_ERROR = 6;
  public final static byte SSH_DISCONNECT_SERVICE_NOT_AVAILABLE = 7;
  public final static byte SSH_DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED = 8;
  public final static byte SSH_DISCONNECT_HOST_KEY_NOT_VERIFIABLE = 9;
  public final static byte SSH_DISCONNECT_CONNECTION_LOST = 10;
  public final static byte SSH_DISCONNECT_BY_APPLICATION = 11;
  public final static byte SSH_DISCONNECT_TOO_MANY_CONNECTIONS = 12;
  public final static byte SSH_DISCONNECT_AUTH_CANCELLED_BY_USER = 13;
  public final static byte SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE = 14;
  public final static byte SSH_DISCONNECT_ILLEGAL_USER_NAME = 15;

  public final static byte SSH_EXTENDED_DATA_STDERR = 1;

  public static final String
      SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate " +
      "event and implement proper key validation code there.";

  final static String SSH_NULL_STR = "\u0005\0";
  static final String SSH_IDENTIFIER_STR = "SSH-";

  static final String SSH_X509_SIGN_RSA_ID_STR = "x509v3-sign-rsa";
  static final String SSH_X509_SIGN_DSS_ID_STR = "x509v3-sign-dss";

  static final String SSH_CONST_BUF_X509V3_SIGN_RSA_STR = "x509v3-sign-rsa";
  static final String SSH_CONST_BUF_X509V3_SIGN_DSS_STR = "x509v3-sign-dss";

  static final String SSH_DSS_ID_STR = "ssh-dss";
  static final String SSH_RSA_ID_STR = "ssh-rsa";
  static final String SSH_RSA2048_ID_STR = "rsa2048-sha256";
  static final String SSH_ECDSA_ID_STR = "ecdsa-sha2-";
  static final String SSH_X509V3_SSH_RSA_ID_STR = "x509v3-ssh-rsa";
  static final String SSH_X509V3_SSH_DSS_ID_STR = "x509v3-ssh-dss";
  static final String SSH_X509V3_RSA2048_SHA2_ID_STR = "x509v3-rsa2048-sha256";
  static final String SSH_X509V3_ECDSA_SHA2_ID_STR = "x509v3-ecdsa-sha2-";


  public static TByteArrayConst SSH_NULL;
  public static TByteArrayConst SSH_CONST_BUF_SSH_CONNECTION;
  public static TByteArrayConst SSH_CONST_BUF_SSH_USERAUTH;
  public static TByteArrayConst SSH_CONST_BUF_GSSAPI_KEYEX;
  public static TByteArrayConst SSH_CONST_BUF_GSSAPI_WITH_MIC;

  public static TByteArrayConst SSH_CONST_BUF_PUBLICKEY;
  public static TByteArrayConst SSH_CONST_BUF_HOSTBASED;
  public static TByteArrayConst SSH_CONST_BUF_PASSWORD;

  public static TByteArrayConst SSH_CONST_BUF_KEYBOARD_INTERACTIVE;

  public static TByteArrayConst SSH_CONST_BUF_SESSION;
  public static TByteArrayConst SSH_CONST_BUF_DIRECT_TCPIP;
  public static TByteArrayConst SSH_CONST_BUF_PTY_REQ;
  public static TByteArrayConst SSH_CONST_BUF_SHELL;
  public static TByteArrayConst SSH_CONST_BUF_EXEC;
  public static TByteArrayConst SSH_CONST_BUF_KEEPALIVE;

  public static TByteArrayConst SSH_CONST_BUF_SUBSYSTEM;
  public static TByteArrayConst SSH_CONST_BUF_X11_REQ;
  public static TByteArrayConst SSH_CONST_BUF_SIGNAL;
  public static TByteArrayConst SSH_CONST_BUF_ENV;
  public static TByteArrayConst SSH_CONST_BUF_WINDOW_CHANGE;


  public static TByteArrayConst SSH_CONST_BUF_TCPIP_FORWARD;
  public static TByteArrayConst SSH_CONST_BUF_CANCEL_TCPIP_FORWARD;
  public static TByteArrayConst SSH_CONST_BUF_FORWARDED_TCPIP;

  public static TByteArrayConst SSH_CONST_BUF_X11;

  public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_RSA;
  public static TByteArrayConst SSH_CONST_BUF_X509V3_SIGN_DSS;

  public static TByteArrayConst SSH_CONST_BUF_NONE;

  public static TByteArrayConst SSH_CONST_BUF_EXIT_STATUS;
  public static TByteArrayConst SSH_CONST_BUF_EXIT_SIGNAL;

  public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_199;
  public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_150;
  public static TByteArrayConst SSH_CONST_BUF_VERSION_STR_200;

  public static TByteArrayConst SSH_CONST_BUF_OAEP_PREFIX;


  public static TByteArrayConst SSH_X509_SIGN_RSA_ID;
  public static TByteArrayConst SSH_X509_SIGN_DSS_ID;

  public static TByteArrayConst SSHCOMKEY_RSA_ID;
  public static TByteArrayConst SSHCOMKEY_RSA_ID2;
  public static TByteArrayConst SSHCOMKEY_DSS_ID;
  public static TByteArrayConst SSHCOMKEY_SSHKEY_PREFIX_DSS;
  public static TByteArrayConst SSHCOMKEY_DESEDE_ID;
  public static TByteArrayConst SSHCOMKEY_NONE_ID;

  public static TByteArrayConst PUTTYKEY_ID_V2;
  public static TByteArrayConst PUTTYKEY_ALG_RSA;
  public static TByteArrayConst PUTTYKEY_ALG_DSS;
  public static TByteArrayConst PUTTYKEY_ENCRYPTION_AES;
  public static TByteArrayConst PUTTYKEY_ENCRYPTION_NONE;

  public static TByteArrayConst SSH1KEY_BEGIN;
  public static TByteArrayConst PUTTYKEY_FIELD_ENCRYPTION;
  public static TByteArrayConst PUTTYKEY_FIELD_COMMENT;
  public static TByteArrayConst PUTTYKEY_FIELD_PUBLICLINES;
  public static TByteArrayConst PUTTYKEY_FIELD_PRIVATELINES;
  public static TByteArrayConst PUTTYKEY_FIELD_PRIVATEMAC;
  public static TByteArrayConst PUTTYKEY_MAC_BEGIN;


  public static TByteArrayConst SSHKEY_BEGIN_MARKER;
  public static TByteArrayConst SSHKEY_END_MARKER;
  public static TByteArrayConst SSHKEY_PRIVATE_BEGIN_MARKER;
  public static TByteArrayConst SSHKEY_PRIVATE_END_MARKER;

  public static TByteArrayConst SSHKEY_PREFIX_RSA;
  public static TByteArrayConst SSHKEY_PREFIX_DSS;
  public static TByteArrayConst SSHKEY_PREFIX_ECDSA;
  public static TByteArrayConst SSHKEY_PREFIX_ECDSA_CURVE25519;

  public static TByteArrayConst ASN_SHA1_ID;

  public static TByteArrayConst SSH_IDENTIFIER;
  public static TByteArrayConst SSH_15_IDENTIFIER;
  public static TByteArrayConst SSH_20_IDENTIFIER;


  public static String[] SSH_MODULI;


  public static String[] SSH_LEGACY_SERVERS;


  public static String SSH_LEGACY_NOS_SERVER;
  public static String SSH_LEGACY_TECTIA_LEGACY;
  public static String SSH_LEGACY_OPENSSH_361P2;
  public static String SSH_LEGACY_TRU64;
  public static String SSH_LEGACY_MOD_SFTP_097;
  public static String SSH_LEGACY_MOD_SFTP_09X;
  public static String SSH_LEGACY_SECURELINK;
  public static String SSH_LEGACY_INTEGRATED;


  public static byte[] SSH_RSA_ID;
  public static byte[] SSH_DSS_ID;
  public static byte[] SSH_ECDSA_ID;
  public static byte[] SSH_RSA2048_ID;
  public static byte[] SSH_X509V3_SSH_RSA_ID;
  public static byte[] SSH_X509V3_SSH_DSS_ID;
  public static byte[] SSH_X509V3_RSA2048_SHA2_ID;
  public static byte[] SSH_X509V3_ECDSA_SHA2_ID;


  public static byte[] DSS_ID_SPACE;
  public static byte[] RSA_ID_SPACE;
  public static byte[] BEGIN_MARKER;
  public static byte[] SSH_COM_MARKER;

}
