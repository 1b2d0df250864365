package ObnoRix.SSHCommon;
import ObnoRix.Base.TByteArrayConst;

/**
 * SSH constants: constant and lookup-table declarations for SSH disconnect codes, algorithm
 * identifiers, key types, tunnel errors, legacy server names and key-format markers.
 */
public final class SBSSHConstants
{
	public static final int ERROR_SSH_INVALID_IDENTIFICATION_STRING = 1;
	public static final int ERROR_SSH_INVALID_VERSION = 2;
	public static final int ERROR_SSH_INVALID_MESSAGE_CODE = 3;
	public static final int ERROR_SSH_INVALID_CRC = 4;
	public static final int ERROR_SSH_INVALID_PACKET_TYPE = 5;
	public static final int ERROR_SSH_INVALID_PACKET = 6;
	public static final int ERROR_SSH_UNSUPPORTED_CIPHER = 7;
	public static final int ERROR_SSH_UNSUPPORTED_AUTH_TYPE = 8;
	public static final int ERROR_SSH_INVALID_RSA_CHALLENGE = 9;
	public static final int ERROR_SSH_AUTHENTICATION_FAILED = 10;
	public static final int ERROR_SSH_INVALID_PACKET_SIZE = 11;

	public static final int ERROR_SSH_INVALID_MAC = 105;
	public static final int ERROR_SSH_COMPRESSION_ERROR = 106;

	public static final int ERROR_SSH_HOST_NOT_ALLOWED_TO_CONNECT = 101;
	public static final int ERROR_SSH_PROTOCOL_ERROR = 102;
	public static final int ERROR_SSH_KEY_EXCHANGE_FAILED = 103;
	public static final int ERROR_SSH_SERVICE_NOT_AVAILABLE = 107;
	public static final int ERROR_SSH_PROTOCOL_VERSION_NOT_SUPPORTED = 108;
	public static final int ERROR_SSH_HOST_KEY_NOT_VERIFIABLE = 109;
	public static final int ERROR_SSH_CONNECTION_LOST = 110;
	public static final int ERROR_SSH_APPLICATION_CLOSED = 111;
	public static final int ERROR_SSH_TOO_MANY_CONNECTIONS = 112;
	public static final int ERROR_SSH_AUTH_CANCELLED_BY_USER = 113;
	public static final int ERROR_SSH_NO_MORE_AUTH_METHODS_AVAILABLE = 114;
	public static final int ERROR_SSH_ILLEGAL_USERNAME = 115;

	public static final int ERROR_SSH_CONNECTION_CANCELLED_BY_USER = 501;
	public static final int ERROR_SSH_FORWARD_DISALLOWED = 502;
	public static final int ERROR_SSH_ONKEYVALIDATE_NOT_ASSIGNED = 503;

	public static final int ERROR_SSH_GSSKEX_SERVER_ERROR_MESSAGE = 601;
	public static final int ERROR_SSH_GSSAPI_SERVER_ERROR_MESSAGE = 603;

	public static final int ERROR_SSH_INTERNAL_ERROR = 200;
	public static final int ERROR_SSH_NOT_CONNECTED = 222;

	public static final byte IDENTIFICATION_STRING_SIZE = -1;
	
	
	public static final short SB_SSH_MAX_CERT_COUNT = 1000;
	public static final short SB_SSH_MAX_CERT_LENGTH = -32768;
	public static final short SB_SSH_MAX_OCSP_LENGTH = -32768;
	

	
	static final String SSH_20_IDENTIFIER_STR = "SSH-2.0-";
	static final String SSH_15_IDENTIFIER_STR = "SSH-1.5-";
	static final String ASN_SHA1_ID_STR = "";
	static final String DSS_ID_SPACE_STR = "";
	static final String RSA_ID_SPACE_STR = "ssh-rsa ";
	static final String BEGIN_MARKER_STR = "";
	static final String SSH_CONST_BUF_NONE_STR = "none";
	static final String SSH_CONST_BUF_VERSION_STR_150_STR = "1.5";
	static final String SSH_CONST_BUF_VERSION_STR_199_STR = "1.99";
	static final String SSH_CONST_BUF_VERSION_STR_200_STR = "2.0";
	static final String SSH_CONST_BUF_PASSWORD_STR = "password";

	static final String SSH_CONST_BUF_SUBSYSTEM_STR = "subsystem";
	static final String SSH_CONST_BUF_OAEP_PREFIX_STR = "";
	static final String SSH_CONST_BUF_KEYBOARD_INTERACTIVE_STR = "keyboard-interactive";
	static final String SSH_CONST_BUF_HOSTBASED_STR = "hostbased";
	static final String SSH_CONST_BUF_SHELL_STR = "shell";
	static final String SSH_CONST_BUF_SESSION_STR = "session";
	static final String SSH_CONST_BUF_TCPIP_FORWARD_STR = "";
	static final String SSH_CONST_BUF_DIRECT_TCPIP_STR = "";
	static final String SSH_CONST_BUF_X11_STR = "";
	static final String SSH_CONST_BUF_PTY_REQ_STR = "";
	static final String SSH_CONST_BUF_X11_REQ_STR = "x11-req";
	static final String SSH_CONST_BUF_ENV_STR = "env";
	static final String SSH_CONST_BUF_WINDOW_CHANGE_STR = "window-change";
	static final String SSH_CONST_BUF_EXEC_STR = "exec";
	static final String SSH_CONST_BUF_SIGNAL_STR = "signal";
	static final String SSH_COM_MARKER_STR = "";
	static final String SSH_CONST_BUF_PUBLICKEY_STR = "publickey";
	static final String SSH_CONST_BUF_FORWARDED_TCPIP_STR = "forwarded-tcpip";
	static final String SSH_CONST_BUF_SSH_USERAUTH_STR = "ssh-userauth";
	static final String SSH_CONST_BUF_GSSAPI_WITH_MIC_STR = "gssapi-with-mic";
	static final String SSH_CONST_BUF_GSSAPI_KEYEX_STR = "gssapi-keyex";
	static final String SSH_CONST_BUF_CANCEL_TCPIP_FORWARD_STR = "cancel-tcpip-forward";
	static final String SSH_CONST_BUF_KEEPALIVE_STR = "";
	static final String SSH_CONST_BUF_SSH_CONNECTION_STR = "ssh-connection";
	static final String SSH_CONST_BUF_EXIT_SIGNAL_STR = "exit-signal";
	static final String SSH_CONST_BUF_EXIT_STATUS_STR = "exit-status";
	
	public static final byte SSH_CONN_INTERNAL_TYPE_COMMAND = 2;
	public static final byte SSH_CONN_INTERNAL_TYPE_SHELL = 3;


	static final String SSH1KEY_BEGIN_STR = "SSH PRIVATE KEY FILE FORMAT 1.1\n";
	static final String SSHKEY_PREFIX_DSS_STR = "";
	static final String SSHKEY_PREFIX_RSA_STR = "";
	static final String SSHKEY_PREFIX_ECDSA_STR = "";
	static final String SSHKEY_PREFIX_ECDSA_CURVE25519_STR = "";
	static final String SSHKEY_BEGIN_MARKER_STR = "---- BEGIN SSH2 PUBLIC KEY ----";
	static final String SSHKEY_END_MARKER_STR = "---- END SSH2 PUBLIC KEY ----";
	static final String SSHKEY_PRIVATE_BEGIN_MARKER_STR = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";
	static final String SSHKEY_PRIVATE_END_MARKER_STR = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";
	public static final String SSHKEY_HEADER_COMMENT = "Comment: ";
	public static final String SSHKEY_HEADER_SUBJECT = "Subject: ";

	static final String SSHCOMKEY_DSS_ID_STR = "dl-modp{sign{dsa-nist-sha1},dh{plain}}";
	static final String SSHCOMKEY_RSA_ID_STR = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}";
	static final String SSHCOMKEY_RSA_ID2_STR = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1-none}}";
	public static final int SSHCOMKEY_ORIG_MAGIC = -335974593;
	static final String SSHCOMKEY_DESEDE_ID_STR = "";
	static final String SSHCOMKEY_NONE_ID_STR = "none";
	static final String SSHCOMKEY_SSHKEY_PREFIX_DSS_STR = "dl-modp{sign{dsa-nist-sha1}}";

	static final String PUTTYKEY_ALG_RSA_STR = "ssh-rsa";
	static final String PUTTYKEY_ALG_DSS_STR = "";

	static final String PUTTYKEY_ID_V2_STR = "PuTTY-User-Key-File-2: ";
	static final String PUTTYKEY_FIELD_ENCRYPTION_STR = "Encryption: ";
	static final String PUTTYKEY_FIELD_COMMENT_STR = "Comment: ";
	static final String PUTTYKEY_FIELD_PUBLICLINES_STR = "Public-Lines: ";
	static final String PUTTYKEY_FIELD_PRIVATELINES_STR = "Private-Lines: ";

	static final String PUTTYKEY_ENCRYPTION_NONE_STR = "none";
	static final String PUTTYKEY_ENCRYPTION_AES_STR = "aes256-cbc";

	static final String PUTTYKEY_FIELD_PRIVATEMAC_STR = "Private-MAC: ";

	static final String PUTTYKEY_MAC_BEGIN_STR = "putty-private-key-file-mac-key";
	
	public static final byte SSH1_MSG_NONE = 0x0;
	public static final byte SSH1_MSG_DISCONNECT = 0x1;
	public static final byte SSH1_MSG_PUBLIC_KEY = 0x2;
	public static final byte SSH1_MSG_SESSION_KEY = 0x3;
	public static final byte SSH1_MSG_USER = 0x4;
	public static final byte SSH1_MSG_AUTH_RHOSTS = 0x5;
	public static final byte SSH1_MSG_AUTH_RSA = 0x6;
	public static final byte SSH1_MSG_AUTH_RSA_CHALLENGE = 0x7;
	public static final byte SSH1_MSG_AUTH_RSA_RESPONSE = 0x8;
	public static final byte SSH1_MSG_AUTH_PASSWORD = 0x9;
	public static final byte SSH1_MSG_REQUEST_PTY = 0xa;
	public static final byte SSH1_MSG_WINDOW_SIZE = 0xb;
	public static final byte SSH1_MSG_EXEC_SHELL = 0xc;
	public static final byte SSH1_MSG_EXEC_CMD = 0xd;
	public static final byte SSH1_MSG_SUCCESS = 0xe;
	public static final byte SSH1_MSG_FAILURE = 0xf;
	public static final byte SSH1_MSG_STDIN_DATA = 0x10;
	public static final byte SSH1_MSG_STDOUT_DATA = 0x11;
	public static final byte SSH1_MSG_STDERR_DATA = 0x12;
	public static final byte SSH1_MSG_EOF = 0x13;
	public static final byte SSH1_MSG_EXIT_STATUS = 0x14;
	public static final byte SSH1_MSG_CHANNEL_OPEN_CONFIRMATION = 0x15;
	public static final byte SSH1_MSG_CHANNEL_OPEN_FAILURE = 0x16;
	public static final byte SSH1_MSG_CHANNEL_DATA = 0x17;
	public static final byte SSH1_MSG_CHANNEL_CLOSE = 0x18;
	public static final byte SSH1_MSG_CHANNEL_CLOSE_CONFIRMATION = 0x19;
	public static final byte SSH1_MSG_AGENT_REQUEST_FORWARDING = 0x1E;
	public static final byte SSH1_MSG_AGENT_OPEN = 0x1F;
	public static final byte SSH1_MSG_PORT_FORWARD_REQUEST = 0x1C;
	public static final byte SSH1_MSG_PORT_OPEN = 0x1D;
	public static final byte SSH1_MSG_IGNORE = 0x20;
	public static final byte SSH1_MSG_EXIT_CONFIRMATION = 0x21;
	public static final byte SSH1_MSG_X11_REQUEST_FORWARDING = 0x22;
	public static final byte SSH1_MSG_X11_OPEN = 0x1B;
	public static final byte SSH1_MSG_AUTH_RHOSTS_RSA = 0x23;
	public static final byte SSH1_MSG_AUTH_TIS_CHALLENGE = 0x28;
	public static final byte SSH1_MSG_AUTH_TIS_RESPONSE = 0x29;
	public static final byte SSH1_MSG_AUTH_TIS = 0x27;

	
	public static final byte SSH1_MSG_DEBUG = (byte)36;

	
	public static final byte SSH1_MSG_REQUEST_COMPRESSION = 0x25;

	public static final byte SSH1_SESS_TYPE_NONE = 3;
	public static final byte SSH1_SESS_TYPE_SHELL = 1;
	public static final byte SSH1_SESS_TYPE_COMMAND = 2;

	public static final byte SSH2_MSG_DISCONNECT = 1;
	public static final byte SSH2_MSG_IGNORE = 2;
	public static final byte SSH2_MSG_KEXINIT = 20;
	public static final byte SSH2_MSG_NEWKEYS = 21;
	public static final byte SSH2_MSG_KEXDH_INIT = 30;
	public static final byte SSH2_MSG_KEXDH_REPLY = 31;
	public static final byte SSH2_MSG_USERAUTH_REQUEST = 50;
	public static final byte SSH2_MSG_USERAUTH_FAILURE = 51;
	public static final byte SSH2_MSG_USERAUTH_SUCCESS = 52;
	public static final byte SSH2_MSG_CHANNEL_OPEN = 90;
	public static final byte SSH2_MSG_CHANNEL_DATA = 94;
	public static final byte SSH2_MSG_CHANNEL_EXTENDED_DATA = 95;
	public static final byte SSH2_MSG_CHANNEL_EOF = 96;
	public static final byte SSH2_MSG_CHANNEL_REQUEST = 98;
	public static final byte SSH2_MSG_CHANNEL_SUCCESS = 99;
	public static final byte SSH2_MSG_CHANNEL_CLOSE = 97;
	public static final byte SSH2_MSG_CHANNEL_FAILURE = 100;
	public static final byte SSH2_MSG_CHANNEL_OPEN_CONFIRMATION = 91;
	public static final byte SSH2_MSG_CHANNEL_WINDOW_ADJUST = 93;
	public static final byte SSH2_MSG_SERVICE_REQUEST = 5;
	public static final byte SSH2_MSG_SERVICE_ACCEPT = 6;
	public static final byte SSH2_MSG_UNIMPLEMENTED = 3;
	public static final byte SSH2_MSG_DEBUG = 4;
	public static final byte SSH2_MSG_USERAUTH_INFO_REQUEST = 60;
	public static final byte SSH2_MSG_USERAUTH_INFO_RESPONSE = 61;
	public static final byte SSH2_MSG_USERAUTH_PK_OK = 60;
	public static final byte SSH2_MSG_KEXRSA_PUBKEY = 30;
	public static final byte SSH2_MSG_KEXRSA_SECRET = 31;
	public static final byte SSH2_MSG_KEXRSA_DONE = 32;
	public static final byte SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ =60;
	public static final byte SSH2_MSG_KEX_DH_GEX_REQUEST = 34;
	public static final byte SSH2_MSG_KEX_DH_GEX_GROUP = 31;
	public static final byte SSH2_MSG_KEX_DH_GEX_INIT = 32;
	public static final byte SSH2_MSG_KEX_DH_GEX_REPLY = 33;
	public static final byte SSH2_MSG_CHANNEL_OPEN_FAILURE = 92;
	public static final byte SSH2_MSG_REQUEST_SUCCESS = 81;
	public static final byte SSH2_MSG_REQUEST_FAILURE = 82;
	public static final byte SSH2_MSG_GLOBAL_REQUEST = 80;
	public static final byte SSH2_MSG_KEX_ECDH_INIT = 30;
	public static final byte SSH2_MSG_KEX_ECDH_REPLY = 31;
	public static final byte SSH2_MSG_USERAUTH_BANNER = 53;
	

	public static final byte SSH2_AUTH_STATE_NONE = 1;
	public static final byte SSH2_AUTH_STATE_PK = 2;
	public static final byte SSH2_AUTH_STATE_HOSTBASED = 3;
	public static final byte SSH2_AUTH_STATE_PASSWORD = 4;


	public static final byte SSH2_CONN_INTERNAL_TYPE_NONE = 0;
	public static final byte SSH2_CONN_INTERNAL_TYPE_SESSION = 1;

	public static final short SSH_CA_NONE = 0;
	public static final short SSH_CA_ZLIB = 1;
	public static final short SSH_CA_FIRST = SSH_CA_NONE;
	public static final short SSH_CA_ZLIB_DELAYED = 2;
	public static final short SSH_CA_LAST = SSH_CA_ZLIB_DELAYED;


	public static final byte SSH2_HASH_ALG_SHA1 = 1;

	public static final byte SSH1_CIPHER_NONE = 0;
	public static final byte SSH1_CIPHER_IDEA = 1;
	public static final byte SSH1_CIPHER_DES = 2;
	public static final byte SSH1_CIPHER_3DES = 3;
	public static final byte SSH1_CIPHER_RC4 = 5;
	public static final byte SSH1_CIPHER_BLOWFISH = 6;

	public static final byte SSH1_AUTH_RHOSTS = 1;
	public static final byte SSH1_AUTH_RSA = 2;
	public static final byte SSH1_AUTH_PASSWORD = 3;
	public static final byte SSH1_AUTH_RHOSTS_RSA = 4;
	public static final byte SSH1_AUTH_TIS = 5;
	public static final byte SSH1_AUTH_KERBEROS = 6;

	public static final short SSH_AUTH_TYPE_RHOSTS = 1;
	public static final short SSH_AUTH_TYPE_PUBLICKEY = 2;
	public static final short SSH_AUTH_TYPE_PASSWORD = 4;
	public static final short SSH_AUTH_TYPE_HOSTBASED = 8;

	public static final short SSH_AUTH_TYPE_KEYBOARD = 16;
	public static final short SSH_AUTH_TYPE_PUBLICKEYAGENT = 128;

	public static final byte SSH2_CONN_INTERNAL_STATE_BEFORE = 0x0;
	public static final byte SSH2_CONN_INTERNAL_STATE_SESSION_OPENED = 0x1;
	public static final byte SSH2_CONN_INTERNAL_STATE_PTY_REQUEST_SENT = 0x2;
	public static final byte SSH2_CONN_INTERNAL_STATE_PTY_ALLOCATED = 0x3;
	public static final byte SSH2_CONN_INTERNAL_STATE_ENVIRONMENT_SENT = 0x4;
	public static final byte SSH2_CONN_INTERNAL_STATE_ENVIRONMENT_PASSED = 0x5;
	public static final byte SSH2_CONN_INTERNAL_STATE_SHELL_REQUEST_SENT = 0x6;
	public static final byte SSH2_CONN_INTERNAL_STATE_SHELL_STARTED = 0x7;
	public static final byte SSH2_CONN_INTERNAL_STATE_EXEC_REQUEST_SENT = 0x8;
	public static final byte SSH2_CONN_INTERNAL_STATE_SUBSYSTEM_REQUEST_SENT = 0x9;
	public static final byte SSH2_CONN_INTERNAL_STATE_X_REQUEST_SENT = 0xA;
	public static final byte SSH2_CONN_INTERNAL_STATE_BOUND_X_REQUEST_SENT = 0xB;

	public static final int COMPR_BUFFER_SIZE = 132072;

	public static final int IN_BUFFER_SIZE = 263168;

	public static final int OUT_BUFFER_SIZE = 132072;

	public static final String SNullArgument =  "Listing argument shouldn't be equal to null";

	public static final String SInvalidTunnelType = "Invalid tunnel type";

	public static final String SDisconnectConnectionClosed = "Connection closed";

	public static final String SForbidden = "Forbidden"; 
	

	public static final String SOnKeyValidateNotAssigned = "OnKeyValidate event handler is not assigned to the event"; 

	public static final String SCertAlgDoesNotMatchSSH = "Certificate algorithm does not match the negotiated one";

	public static final String SBadCertificate = "Bad certificate";
	
	public static final String SDisconnectInvalidCRC		= "Invalid CRC checksum";

	public static final String SDisconnectInvalidPacketType		= "Invalid packet type";

	public static final String SDisconnectUnsupportedCipher = "Unsupported cipher";

	public static final String SDisconnectUnsupportedAuthType = "Unsupported AUTH type";

	public static final String SDisconnectInvalidRSAChallenge = "Invalid RSA challenge";

	public static final String SDisconnectAuthenticationFailed = "Authentication failed";

	public static final String SDisconnectInvalidPacketSize = "Invalid packet size";
	public static final java.lang.String SDisconnectInvalidMAC = "Invalid MAC";

	public static final String SDisconnectNoMoreAuthMethodsAvailable = "No more authentication methods available";

	public static final java.lang.String SDisconnectKeyExchangeFailed = "Key exchange failed";

	public static final java.lang.String SDisconnectBadService = "Bad service id";

	public static final java.lang.String SDisconnectHostKeyNotVerifiable = "Host key not verifiable";

	public static final java.lang.String SDisconnectInternalError = "Internal error";

	public static final java.lang.String SDisconnectInvalidPacket = "Invalid packet";

	public static final java.lang.String SDisconnectInvalidChannelID = "Invalid channel ID";

	public static final java.lang.String SInvalidSize = "Invalid size";

	public static final java.lang.String SCannotInitializeObfuscation = "Cannot initialize obfuscation";
	
	public static final java.lang.String SInternalUsedException = "Internally used and handled exception. Please ignore.";
	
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

    private static final void SBSSHCONSTANTS_$$_finalize_implicit() {}

    /** Returns textual name of SSH packet type by its code
    @param code SSH packet code	*/
    public static final String getSSHPacketNameByCode(int code){
        switch (code){
            case 1:
                return "SSH2_MSG_DISCONNECT";
            case 2:
                return "SSH2_MSG_IGNORE";
            case 3:
                return "SSH2_MSG_UNIMPLEMENTED";
            case 4:
                return "SSH2_MSG_DEBUG";
            case 5:
                return "SSH2_MSG_SERVICE_REQUEST";
            case 6:
                return "SSH2_MSG_SERVICE_ACCEPT";
            case 20:
                return "SSH2_MSG_KEXINIT";
            case 21:
                return "SSH2_MSG_NEWKEYS";
            // SSH reuses numbers 30 to 49 for each key exchange method, so the code alone cannot
            // tell which message it was; every candidate name is returned, joined by slashes.
            case 30:
                return "SSH2_MSG_KEXDH_INIT/SSH2_MSG_KEXRSA_PUBKEY/SSH2_MSG_KEX_ECDH_INIT/SSH_MSG_KEXGSS_INIT";
            case 31:
                return "SSH2_MSG_KEXDH_REPLY/SSH2_MSG_KEXRSA_SECRET/SSH2_MSG_KEX_ECDH_REPLY/SSH2_MSG_KEX_DH_GEX_GROUP/SSH_MSG_KEXGSS_CONTINUE";
            case 32:
                return "SSH2_MSG_KEX_DH_GEX_INIT/SSH2_MSG_KEXRSA_DONE/SSH_MSG_KEXGSS_COMPLETE";
            case 33:
                return "SSH2_MSG_KEX_DH_GEX_REPLY/SSH_MSG_KEXGSS_HOSTKEY";
            case 34:
                return "SSH2_MSG_KEX_DH_GEX_REQUEST/SSH_MSG_KEXGSS_ERROR";
            case 50:
                return "SSH2_MSG_USERAUTH_REQUEST";
            case 51:
                return "SSH2_MSG_USERAUTH_FAILURE";
            case 52:
                return "SSH2_MSG_USERAUTH_SUCCESS";
            case 53:
                return "SSH2_MSG_USERAUTH_BANNER";
            // Numbers 60 to 79 depend on the authentication method in use, so all known meanings
            // are listed together here too.
            case 60:
                return "SSH2_MSG_USERAUTH_PK_OK/SSH2_MSG_USERAUTH_INFO_REQUEST/SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ/SSH_MSG_USERAUTH_GSSAPI_RESPONSE";
            case 61:
                return "SSH2_MSG_USERAUTH_INFO_RESPONSE/SSH_MSG_USERAUTH_GSSAPI_TOKEN";
            case 80:
                return "SSH2_MSG_GLOBAL_REQUEST";
            case 81:
                return "SSH2_MSG_REQUEST_SUCCESS";
            case 82:
                return "SSH2_MSG_REQUEST_FAILURE";
            case 90:
                return "SSH2_MSG_CHANNEL_OPEN";
            case 91:
                return "SSH2_MSG_CHANNEL_OPEN_CONFIRMATION";
            case 92:
                return "SSH2_MSG_CHANNEL_OPEN_FAILURE";
            case 93:
                return "SSH2_MSG_CHANNEL_WINDOW_ADJUST";
            case 94:
                return "SSH2_MSG_CHANNEL_DATA";
            case 95:
                return "SSH2_MSG_CHANNEL_EXTENDED_DATA";
            case 96:
                return "SSH2_MSG_CHANNEL_EOF";
            case 97:
                return "SSH2_MSG_CHANNEL_CLOSE";
            case 98:
                return "SSH2_MSG_CHANNEL_REQUEST";
            case 99:
                return "SSH2_MSG_CHANNEL_SUCCESS";
            case 100:
                return "SSH2_MSG_CHANNEL_FAILURE";
            // Any code not listed, such as 0, 7 or a negative value, gets this fixed placeholder
            // rather than null or an exception, so callers can always print the result.
            default:
                return "SSH2_MSG_<UNKNOWN>";
        }
    }
}
