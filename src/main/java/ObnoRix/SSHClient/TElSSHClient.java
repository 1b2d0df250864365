/*
 * Runs the client side of an SSH-2 connection as a state machine over FState. open() resets all
 * per-connection state and starts the identification exchange. dataAvailable() appends what
 * OnReceive delivers to FInBuffer and feeds it first to processIdentification, then to
 * processPackets. Every outgoing message passes through sendPacket, which pads, MACs and encrypts
 * it and hands the bytes to OnSend. dispatch routes each payload by type to the key exchange,
 * authentication or channel handlers; the channel handlers share FConnections, keyed by local
 * channel number. Protocol and crypto failures end in doError, which sends DISCONNECT while
 * packets are running, fires OnError and calls close.
 */
package ObnoRix.SSHClient;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProviderManager;
import ObnoRix.Base.TElStringList;
import ObnoRix.Base.TNotifyEvent;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBString;
import ObnoRix.SSHCommon.EElSSHError;
import ObnoRix.SSHCommon.SBSSHConstants;
import ObnoRix.SSHCommon.TC25519Params;
import ObnoRix.SSHCommon.TECDHParams;
import ObnoRix.SSHCommon.TElCommandSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnel;
import ObnoRix.SSHCommon.TElCustomSSHTunnelParams;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElLocalPortForwardSSHTunnelParams;
import ObnoRix.SSHCommon.TElRemotePortForwardSSHTunnel;
import ObnoRix.SSHCommon.TElSSHClass;
import ObnoRix.SSHCommon.TElSSHCustomKeyStorage;
import ObnoRix.SSHCommon.TElSSHKey;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;
import ObnoRix.SSHCommon.TElShellSSHTunnel;
import ObnoRix.SSHCommon.TElSubsystemSSHTunnel;
import ObnoRix.SSHCommon.TElTerminalInfo;
import ObnoRix.SSHCommon.THandshakeParams;
import ObnoRix.SSHCommon.TSBSSHAuthOrder;
import ObnoRix.SSHCommon.TSSHAuthenticationAttemptEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationFailedEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationKeyboardEvent;
import ObnoRix.SSHCommon.TSSHAuthenticationStartEvent;
import ObnoRix.SSHCommon.TSSHBannerEvent;
import ObnoRix.SSHCommon.TSSHCloseConnectionEvent;
import ObnoRix.SSHCommon.TSSHCommandExecutionEvent;
import ObnoRix.SSHCommon.TSSHDataEvent;
import ObnoRix.SSHCommon.TSSHErrorEvent;
import ObnoRix.SSHCommon.TSSHKexInitReceivedEvent;
import ObnoRix.SSHCommon.TSSHPasswordChangeRequestEvent;
import ObnoRix.SSHCommon.TSSHPrivateKeyNeededEvent;
import ObnoRix.SSHCommon.TSSHReceiveEvent;
import ObnoRix.SSHCommon.TSSHSendEvent;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.freepascal.rtl.TObject;

/**
 * SSH-2 client (RFC 4253, 4252, 4256, 4254). It has no socket of its own: it writes through OnSend
 * and reads through OnReceive when its owner calls dataAvailable. open() starts the identification
 * exchange (the client sends "SSH-2.0-" plus SoftwareName; lines before the server's are skipped);
 * then come the key exchange, the server host key check and OnKeyValidate, user authentication
 * (password, keyboard-interactive) and, once getActive(), the channels the tunnels of the tunnel
 * list open: sessions (exec, shell, subsystem, with pty-req and env), direct-tcpip for local and
 * tcpip-forward / forwarded-tcpip for remote port forwarding. The algorithms offered are the enabled
 * ones of the tables below, highest priority first; the cryptography is the JDK's.
 */
public class TElSSHClient extends TElSSHClass
{
	/** No exchange running. */
	protected static final int STATE_IDLE = 0;
	/** open() was called; waiting for the server's identification line. */
	protected static final int STATE_IDENTIFICATION = 1;
	/** Binary packets: key exchange, authentication, then the session (FActive). */
	protected static final int STATE_PACKETS = 2;

	/** The longest identification line RFC 4253 allows, CR LF included. */
	protected static final int MAX_IDENTIFICATION_LENGTH = 255;
	/**
	 * Size of the buffer handed to OnReceive on each dataAvailable call; only the count the
	 * handler reports is appended to the input.
	 */
	protected static final int RECEIVE_BLOCK_SIZE = 16384;

	/**
	 * Message numbers from the SSH RFCs. 30 and 31 serve as the init/reply pair for every key
	 * exchange method here (group14, ECDH and curve25519 share them). 91 to 100 are the channel
	 * messages that begin with the recipient channel, which dispatch handles as one range.
	 */
	protected static final int MSG_DISCONNECT = 1, MSG_IGNORE = 2, MSG_UNIMPLEMENTED = 3, MSG_DEBUG = 4,
		MSG_SERVICE_REQUEST = 5, MSG_SERVICE_ACCEPT = 6, MSG_KEXINIT = 20, MSG_NEWKEYS = 21, MSG_KEX_INIT = 30,
		MSG_KEX_REPLY = 31, MSG_USERAUTH_REQUEST = 50, MSG_USERAUTH_FAILURE = 51, MSG_USERAUTH_SUCCESS = 52,
		MSG_USERAUTH_BANNER = 53, MSG_USERAUTH_INFO_REQUEST = 60, MSG_USERAUTH_INFO_RESPONSE = 61,
		MSG_GLOBAL_REQUEST = 80, MSG_REQUEST_SUCCESS = 81, MSG_REQUEST_FAILURE = 82, MSG_CHANNEL_OPEN = 90,
		MSG_CHANNEL_OPEN_CONFIRMATION = 91, MSG_CHANNEL_OPEN_FAILURE = 92, MSG_CHANNEL_WINDOW_ADJUST = 93,
		MSG_CHANNEL_DATA = 94, MSG_CHANNEL_EXTENDED_DATA = 95, MSG_CHANNEL_EOF = 96, MSG_CHANNEL_CLOSE = 97,
		MSG_CHANNEL_REQUEST = 98, MSG_CHANNEL_SUCCESS = 99, MSG_CHANNEL_FAILURE = 100;

	/** The algorithms the client speaks, in its default order, and their SSH_KEX_, SSH_PK_, SSH_EA_, SSH_MA_ indexes. */
	protected static final String[] KEX_NAMES = {"curve25519-sha256", "curve25519-sha256@libssh.org", "ecdh-sha2-nistp256",
		"ecdh-sha2-nistp384", "ecdh-sha2-nistp521", "diffie-hellman-group14-sha256", "diffie-hellman-group14-sha1"};
	/**
	 * Parallel to KEX_NAMES position by position. Both group14 names map to the same SSH_KEX_
	 * index, so enabling or prioritising that index moves both names together. choose() returns
	 * positions, not indexes.
	 */
	protected static final int[] KEX_INDEX = {SBSSHConstants.SSH_KEX_CURVE25519, SBSSHConstants.SSH_KEX_ECDH_CURVE25519,
		SBSSHConstants.SSH_KEX_ECDH_NIST_P256, SBSSHConstants.SSH_KEX_ECDH_NIST_P384, SBSSHConstants.SSH_KEX_ECDH_NIST_P521,
		SBSSHConstants.SSH_KEX_DH_GROUP_14, SBSSHConstants.SSH_KEX_DH_GROUP_14};
	protected static final String[] HOST_KEY_NAMES = {"ssh-ed25519", "ecdsa-sha2-nistp256", "ecdsa-sha2-nistp384",
		"ecdsa-sha2-nistp521", "rsa-sha2-512", "rsa-sha2-256", "ssh-rsa"};
	/**
	 * The three RSA signature names share SSH_PK_RSA, so they are enabled and ordered as one.
	 * Which of them is chosen decides the signature hash in verifyHostKey.
	 */
	protected static final int[] HOST_KEY_INDEX = {SBSSHConstants.SSH_PK_ECDSA_CURVE25519, SBSSHConstants.SSH_PK_ECDSA_NIST_P256,
		SBSSHConstants.SSH_PK_ECDSA_NIST_P384, SBSSHConstants.SSH_PK_ECDSA_NIST_P521, SBSSHConstants.SSH_PK_RSA,
		SBSSHConstants.SSH_PK_RSA, SBSSHConstants.SSH_PK_RSA};
	/**
	 * cipher() reads the key size from characters 3 to 5 of the name and the mode from its suffix,
	 * so every entry has to follow the aesNNN-mode pattern.
	 */
	protected static final String[] CIPHER_NAMES = {"aes128-ctr", "aes192-ctr", "aes256-ctr", "aes128-cbc", "aes192-cbc", "aes256-cbc"};
	protected static final int[] CIPHER_INDEX = {SBSSHConstants.SSH_EA_AES128_CTR, SBSSHConstants.SSH_EA_AES192_CTR,
		SBSSHConstants.SSH_EA_AES256_CTR, SBSSHConstants.SSH_EA_AES128, SBSSHConstants.SSH_EA_AES192, SBSSHConstants.SSH_EA_AES256};
	protected static final String[] MAC_NAMES = {"hmac-sha2-256", "hmac-sha2-512", "hmac-sha1"};
	protected static final int[] MAC_INDEX = {SBSSHConstants.SSH_MA_HMAC_SHA2_256, SBSSHConstants.SSH_MA_HMAC_SHA2_512, SBSSHConstants.SSH_MA_HMAC_SHA1};
	/**
	 * JCE names parallel to MAC_NAMES; hmac() keys each MAC with as many derived bytes as its
	 * output length.
	 */
	protected static final String[] MAC_JCE = {"HmacSHA256", "HmacSHA512", "HmacSHA1"};
	/**
	 * Only "none" is offered, so each compression list in KEXINIT holds that name alone, or
	 * nothing if it is disabled. In that case negotiation fails.
	 */
	protected static final String[] COMPRESSION_NAMES = {"none"};
	protected static final int[] COMPRESSION_INDEX = {SBSSHConstants.SSH_CA_NONE};

	/** The 2048-bit MODP group of RFC 3526 (group 14); its generator is 2. */
	protected static final BigInteger GROUP14_P = new BigInteger(
		"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD" +
		"EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED" +
		"EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F" +
		"83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B" +
		"E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510" +
		"15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
	/** The X.509 prefixes of a raw 32-byte X25519 / Ed25519 public key. */
	protected static final byte[] X25519_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x6e, 0x03, 0x21, 0x00};
	/**
	 * verifyHostKey prepends this to the raw key from an ssh-ed25519 blob. handleKexReply uses the
	 * X25519 prefix for the server's ephemeral value.
	 */
	protected static final byte[] ED25519_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};
	/**
	 * Shared by every client instance; it supplies the KEXINIT cookie, the packet padding and the
	 * group14 private exponent.
	 */
	protected static final SecureRandom FRandom = new SecureRandom();

	/**
	 * Moves from IDLE to IDENTIFICATION in open() and to PACKETS once the server's line is
	 * accepted. It returns to IDLE only in close(). The identification and packet loops run only
	 * while their state holds, so a handler that closes the client stops the loop.
	 */
	protected int FState = STATE_IDLE;
	/**
	 * Keeps the identification line from going out twice: open() sends it early when EarlyIdString
	 * is set, otherwise processIdentification sends it after the server's line.
	 */
	protected boolean FIdSent;
	/**
	 * Received bytes not yet consumed. Identification lines, and then whole packets with their
	 * MAC, are cut off its front. The raw bytes of a packet's first block stay here even after
	 * FInHead holds them decrypted.
	 */
	protected byte[] FInBuffer = new byte[0];
	protected long FTotalBytesSent;
	protected long FTotalBytesReceived;
	protected String FServerSoftwareName = "";
	/**
	 * Zero until the server's identification is accepted, then 2.
	 */
	protected short FVersion;
	protected String FErrorString = "";
	protected String FServerCloseReason = "";
	protected String FKbdIntName = "";
	protected String FKbdIntInstruction = "";
	/**
	 * Loaded from the host key blob on the first key exchange only; later exchanges compare raw
	 * blobs against FHostKeyBlob instead.
	 */
	protected TElSSHKey FServerKey = new TElSSHKey();

	/** Transport state: the key exchange's inputs and values, the ciphers and MACs in force, the sequence numbers. */
	protected THandshakeParams FHandshake = new THandshakeParams();
	protected TECDHParams FECDHParams = new TECDHParams();
	protected TC25519Params FC25519Params = new TC25519Params();
	/**
	 * Ephemeral key pair of an X25519 or ECDH exchange, made in handleKexInit and used in
	 * handleKexReply; group14 uses FDHX instead.
	 */
	protected KeyPair FKexKeys;
	protected BigInteger FDHX;
	/**
	 * Positions in KEX_NAMES, HOST_KEY_NAMES, CIPHER_NAMES and MAC_NAMES that handleKexInit chose.
	 * CS is client to server and SC is server to client. A -1 in any of them means no common
	 * algorithm and ends the exchange.
	 */
	protected int FKexPos, FHostKeyPos, FCipherCS, FCipherSC, FMacCS, FMacSC;
	/**
	 * Host key blob accepted in the first key exchange; every later exchange must present exactly
	 * these bytes.
	 */
	protected byte[] FHostKeyBlob;
	/**
	 * Set when our KEXINIT goes out and cleared on the server's NEWKEYS. It keeps handleKexInit
	 * and renegotiateCiphers from sending a second KEXINIT in one exchange, and handleKexReply
	 * refuses a reply without it.
	 */
	protected boolean FKexInitSent;
	/** From our KEXINIT to our NEWKEYS only key exchange messages go out; the others wait in FPendingOut. */
	protected boolean FOutKex;
	/**
	 * Payloads of type 50 and above that sendPacket holds back during a key exchange; they are
	 * sent in order right after our NEWKEYS.
	 */
	protected ArrayList<byte[]> FPendingOut = new ArrayList<byte[]>();
	/**
	 * FNewCipherIn and FNewMacIn hold the server-to-client keys from handleKexReply until the
	 * server's NEWKEYS. Until then FCipherIn still decrypts, because everything the server sent
	 * before its NEWKEYS uses the old keys.
	 */
	protected Cipher FCipherOut, FCipherIn, FNewCipherIn;
	protected Mac FMacOut, FMacIn, FNewMacIn;
	/**
	 * Block size used for padding and for reading a packet's first block: 8 before any keys are in
	 * force, 16 once AES is.
	 */
	protected int FBlockOut = 8, FBlockIn = 8;
	/**
	 * Sequence numbers for the MAC. They count every packet since open(), across key exchanges,
	 * and wrap around as 32-bit ints.
	 */
	protected int FSeqOut, FSeqIn;
	/** The length of the packet whose first block FInHead holds decrypted, or -1. */
	protected int FInLength = -1;
	/**
	 * Decrypted first block of the packet being assembled. It is kept across dataAvailable calls
	 * because CTR and CBC decryption advance the cipher state and cannot run over the same bytes
	 * twice.
	 */
	protected byte[] FInHead;
	/**
	 * Exchange hash of the first key exchange. It stays the session identifier through every
	 * re-key and enters each key derivation.
	 */
	protected byte[] FSessionID;
	/**
	 * Makes the ssh-userauth service request go out once, after the first NEWKEYS only.
	 */
	protected boolean FServiceRequested;
	/**
	 * Set when a DISCONNECT went out or came in, so that doError and close do not send another.
	 */
	protected boolean FDisconnectSent;

	/** Authentication: the method being tried (an SSH_AUTH_TYPE_ bit, 0 for "none"), its tries, the methods given up. */
	protected int FAuthType;
	/**
	 * Failed tries of the current method, compared with FAuthAttempts.
	 */
	protected int FAuthTries;
	/**
	 * OR of the SSH_AUTH_TYPE_ bits already given up, so handleAuthFailure never returns to them.
	 */
	protected int FAuthTried;

	/** Channels by local number, opening or open; the tunnels whose tcpip-forward awaits its reply. */
	protected HashMap<Integer, TElSSHClientTunnelConnection> FConnections = new HashMap<Integer, TElSSHClientTunnelConnection>();
	/**
	 * Next local channel number. open() does not reset it, so numbers stay unique for the client's
	 * whole life.
	 */
	protected int FNextChannel;
	/**
	 * Remote port forwarding tunnels in the order their tcpip-forward requests went out.
	 * handleForwardReply pairs each REQUEST_SUCCESS or REQUEST_FAILURE with the head, since the
	 * server answers global requests in order.
	 */
	protected ArrayDeque<TElRemotePortForwardSSHTunnel> FGlobalRequests = new ArrayDeque<TElRemotePortForwardSSHTunnel>();

	/**
	 * Bit set of allowed protocol versions. Only bit 2 (SSH-2) is tested, so a value without it
	 * refuses every server.
	 */
	protected short FVersions = 2;
	protected String FSoftwareName = "ObnoRix";
	protected String FUserName = "";
	protected String FPassword = "";
	protected String FClientHostName = "";
	protected String FClientUserName = "";
	/**
	 * Password, public key and keyboard-interactive are enabled by default; authOrder only ever
	 * picks password or keyboard-interactive.
	 */
	protected int FAuthenticationTypes = SBSSHConstants.SSH_AUTH_TYPE_PASSWORD | SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY | SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD;
	/**
	 * Tries per method before handleAuthFailure moves on; with 1, each method is tried once.
	 */
	protected int FAuthAttempts = 1;
	/**
	 * Indexed by the bit number of an SSH_AUTH_TYPE_ value. All entries are zero by default, which
	 * keeps authOrder's password-first order because object sorting is stable.
	 */
	protected int[] FAuthTypePriorities = new int[32];
	protected TSBSSHAuthOrder FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;
	protected TSBSSHCertAuthMode FCertAuthMode = TSBSSHCertAuthMode.camAuto;
	protected boolean FRequestPasswordChange;
	protected boolean FAutoAdjustCiphers = true;
	protected boolean FEarlyIdString = true;
	protected boolean FForceCompression;
	protected int FCompressionLevel = 9;
	/**
	 * Window granted to the server on each channel. It is also the refill target once less than
	 * half of it remains.
	 */
	protected int FDefaultWindowSize = 2048000;
	protected int FMinWindowSize = 2048;
	/**
	 * Largest channel packet announced to the server. processPackets accepts packet lengths up to
	 * this plus 65536.
	 */
	protected int FMaxSSHPacketSize = 262144;
	protected boolean FObfuscateHandshake;
	protected String FObfuscationPassword = "";
	protected boolean FCloseIfNoActiveTunnels;
	protected TElSSHCustomKeyStorage FKeyStorage;
	protected TElSSHCustomKeyStorage FTrustedKeys;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	/**
	 * Every cipher except "none" is enabled. The index is an SSH_EA_ constant, so an index with no
	 * name in CIPHER_NAMES never appears in a list.
	 */
	protected boolean[] FEncryptionAlgorithms = algorithmSet(SBSSHConstants.SSH_EA_LAST, SBSSHConstants.SSH_EA_NONE);
	/**
	 * Priorities start at zero, so each offered list defaults to its table order.
	 */
	protected int[] FEncryptionAlgorithmPriorities = new int[SBSSHConstants.SSH_EA_LAST + 1];
	protected boolean[] FMACAlgorithms = algorithmSet(SBSSHConstants.SSH_MA_LAST, SBSSHConstants.SSH_MA_NONE);
	protected int[] FMacAlgorithmPriorities = new int[SBSSHConstants.SSH_MA_LAST + 1];
	protected boolean[] FCompressionAlgorithms = algorithmSet(SBSSHConstants.SSH_CA_LAST, -1);
	protected int[] FCompressionAlgorithmPriorities = new int[SBSSHConstants.SSH_CA_LAST + 1];
	protected boolean[] FKexAlgorithms = algorithmSet(SBSSHConstants.SSH_KEX_LAST, -1);
	protected int[] FKexAlgorithmPriorities = new int[SBSSHConstants.SSH_KEX_LAST + 1];
	protected boolean[] FPublicKeyAlgorithms = algorithmSet(SBSSHConstants.SSH_PK_LAST, -1);
	protected int[] FPublicKeyAlgorithmPriorities = new int[SBSSHConstants.SSH_PK_LAST + 1];

	/**
	 * The event holders are never replaced: setters copy the caller's event into them, and any
	 * holder without code is skipped where it would fire.
	 */
	protected TSSHSendEvent FOnSend = new TSSHSendEvent();
	protected TSSHReceiveEvent FOnReceive = new TSSHReceiveEvent();
	protected TSSHErrorEvent FOnError = new TSSHErrorEvent();
	protected TSSHCloseConnectionEvent FOnCloseConnection = new TSSHCloseConnectionEvent();
	protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
	protected TNotifyEvent FOnAuthenticationSuccess = new TNotifyEvent();
	protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
	protected TSSHAuthenticationStartEvent FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
	protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
	protected TSSHBannerEvent FOnBanner = new TSSHBannerEvent();
	protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
	protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
	protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
	protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();
	protected TSSHDataEvent FOnDebugData = new TSSHDataEvent();
	protected TSSHCommandExecutionEvent FOnSendCommandRequest = new TSSHCommandExecutionEvent();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSSHClient()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Every algorithm from 0 to last is enabled except the given "none" entry (-1 for none).
	 */
	static boolean[] algorithmSet(int last, int none)
	{
		boolean[] Result = new boolean[last + 1];
		// Example: algorithmSet(3, 0) gives {false, true, true, true}.
		for (int i = 0; i <= last; i++)
			Result[i] = i != none;
		return Result;
	}

	/**
	 * Reads the SSH data types of RFC 4251 section 5; a length past the end throws
	 * IndexOutOfBoundsException, which makes the packet malformed.
	 */
	protected static final class Reader
	{
		/**
		 * The whole message. FPos moves forward as fields are read; handleKeyboardRequest and
		 * handleForwardReply also test its length directly.
		 */
		final byte[] FData;
		int FPos;

		/**
		 * pos is the offset of the first field: 1 skips a payload's type byte, and 17 also skips
		 * the 16-byte KEXINIT cookie.
		 */
		Reader(byte[] data, int pos)
		{
			FData = data;
			FPos = pos;
		}

		int uint32()
		{
			// A short field throws the IndexOutOfBoundsException that handlePacket turns into a
			// malformed-packet error.
			if (FData.length - FPos < 4)
				throw new IndexOutOfBoundsException();
			FPos += 4;
			return getInt(FData, FPos - 4);
		}

		boolean bool()
		{
			// Past the end, the array access itself throws ArrayIndexOutOfBoundsException, a
			// subclass of IndexOutOfBoundsException, so it is handled the same way.
			return FData[FPos++] != 0;
		}

		byte[] bytes()
		{
			int length = uint32();
			// A negative length is a value of 2^31 or more read as a signed int; that case and a
			// length past the data both count as malformed.
			if (length < 0 || length > FData.length - FPos)
				throw new IndexOutOfBoundsException();
			FPos += length;
			return Arrays.copyOfRange(FData, FPos - length, FPos);
		}

		String string()
		{
			// SSH strings are decoded as UTF-8 here, while the identification line is read as
			// ISO-8859-1.
			return new String(bytes(), StandardCharsets.UTF_8);
		}

		BigInteger mpint()
		{
			byte[] value = bytes();
			// An empty mpint is zero. Otherwise BigInteger's two's-complement reading matches the
			// mpint format, where a leading 00 byte keeps a value positive.
			return value.length == 0 ? BigInteger.ZERO : new BigInteger(value);
		}
	}

	/**
	 * Writes a message: its type byte (none for a negative type), then the SSH data types.
	 */
	protected static final class Writer extends ByteArrayOutputStream
	{
		/**
		 * Type -1 makes a bare writer, used for sequence numbers, length fields, the exchange-hash
		 * input and the shared secret.
		 */
		Writer(int type)
		{
			if (type >= 0)
				write(type);
		}

		Writer uint32(int value)
		{
			// write(int) keeps only the low 8 bits, so the four shifts give the big-endian bytes;
			// for example, 0x01020304 writes 01 02 03 04.
			write(value >>> 24);
			write(value >>> 16);
			write(value >>> 8);
			write(value);
			return this;
		}

		Writer bool(boolean value)
		{
			write(value ? 1 : 0);
			return this;
		}

		Writer bytes(byte[] value)
		{
			uint32(value.length);
			write(value, 0, value.length);
			return this;
		}

		Writer string(String value)
		{
			return bytes(value.getBytes(StandardCharsets.UTF_8));
		}

		Writer mpint(BigInteger value)
		{
			// toByteArray gives minimal two's-complement bytes, with a 00 added when the top bit
			// is set, as mpint needs. Zero becomes an empty string.
			return bytes(value.signum() == 0 ? new byte[0] : value.toByteArray());
		}
	}

	/**
	 * The enabled names of the table as a name-list, highest priority first; equal priorities keep
	 * the table's order.
	 */
	protected static String nameList(String[] names, int[] index, boolean[] enabled, int[] priorities)
	{
		// Positions are sorted rather than names so that the parallel index table still applies.
		// Arrays.sort on objects is stable, so equal priorities keep table order.
		Integer[] order = new Integer[names.length];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		// b minus a puts higher priorities first.
		Arrays.sort(order, (a, b) -> priorities[index[b]] - priorities[index[a]]);
		StringBuilder Result = new StringBuilder();
		for (int i : order)
			if (enabled[index[i]] && available(names[i]))
				Result.append(Result.length() > 0 ? "," : "").append(names[i]);
		return Result.toString();
	}

	/** Whether the platform's providers have what the algorithm needs (X25519 and Ed25519 are not everywhere). */
	protected static boolean available(String name)
	{
		// Only the curve25519 methods and ssh-ed25519 are probed; every other name counts as
		// available. getProviders returns null when no provider offers the service.
		String service = name.startsWith("curve25519") ? "KeyAgreement.X25519" : name.equals("ssh-ed25519") ? "Signature.Ed25519" : null;
		return service == null || Security.getProviders(service) != null;
	}

	/**
	 * RFC 4253 section 7.1: the first algorithm of the client's list that the server's list also
	 * has, as its position in names, or -1.
	 */
	protected static int choose(String client, String server, String[] names)
	{
		// The client's order decides. For example, a client list "a,b" against a server list "b,a"
		// picks a. The result is found by name with indexOf, so names that share an SSH_ index
		// stay distinct.
		List<String> offered = Arrays.asList(server.split(","));
		for (String name : client.split(","))
			if (offered.contains(name))
				return Arrays.asList(names).indexOf(name);
		return -1;
	}

	/**
	 * Starts the connection: with EarlyIdString the identification line goes out at once,
	 * otherwise after the server's.
	 */
	public void open()
	{
		// A second open() while connecting or connected throws instead of resetting live state.
		if (FState != STATE_IDLE || FActive)
			throw new EElSSHError(SBSSHConstants.ERROR_SSH_PROTOCOL_ERROR, "Connection already established");
		FInBuffer = new byte[0];
		FIdSent = false;
		FTotalBytesSent = 0;
		FTotalBytesReceived = 0;
		FServerSoftwareName = "";
		FVersion = 0;
		FErrorString = "";
		FServerCloseReason = "";
		// Clears every transport and key exchange value from the previous connection, so a client
		// ended by close() can be opened again.
		FHandshake.fpcInitializeRec();
		FECDHParams.fpcInitializeRec();
		FC25519Params.fpcInitializeRec();
		FServerKey.clear();
		FHostKeyBlob = null;
		FSessionID = null;
		FKexInitSent = false;
		FOutKex = false;
		FPendingOut.clear();
		FCipherOut = FCipherIn = FNewCipherIn = null;
		FMacOut = FMacIn = FNewMacIn = null;
		FBlockOut = FBlockIn = 8;
		FSeqOut = FSeqIn = 0;
		FInLength = -1;
		FServiceRequested = false;
		FDisconnectSent = false;
		FConnections.clear();
		FGlobalRequests.clear();
		FState = STATE_IDENTIFICATION;
		// Without EarlyIdString, processIdentification sends our line only after the server's line
		// has arrived.
		if (FEarlyIdString)
			sendIdentification();
	}

	/**
	 * Reads what OnReceive delivers and processes it.
	 */
	public void dataAvailable()
	{
		// Nothing is read while idle, so input before open() or after close() stays with the
		// owner.
		if (FState == STATE_IDLE)
			return;
		byte[] buffer = new byte[RECEIVE_BLOCK_SIZE];
		TSBInteger read = new TSBInteger();
		// Without an OnReceive handler, read stays 0 and the call returns before processing
		// anything.
		if (FOnReceive.method.code != null)
			FOnReceive.invoke(this, buffer, buffer.length, read);
		int count = read.value;
		// FState is checked again because the OnReceive handler may have closed the client.
		if (count <= 0 || FState == STATE_IDLE)
			return;
		FTotalBytesReceived += count;
		// Only the count the handler reported is appended; the rest of the block is discarded.
		FInBuffer = SBUtils.sbConcatArrays(FInBuffer, SBUtils.cloneArray(buffer, 0, count));
		// Identification runs first. If it reaches PACKETS, the bytes left after the server's line
		// are parsed as packets in the same call.
		processIdentification();
		processPackets();
	}

	protected void sendIdentification()
	{
		FIdSent = true;
		// Stored without CR LF because the exchange hash in handleKexReply takes the version
		// strings without line ends.
		FHandshake.ClientVersionString = ("SSH-2.0-" + FSoftwareName).getBytes(StandardCharsets.US_ASCII);
		sendData(SBUtils.sbConcatArrays(FHandshake.ClientVersionString, new byte[]{13, 10}));
	}

	protected void sendData(byte[] data)
	{
		// Counted even when no OnSend handler is set and the bytes go nowhere.
		FTotalBytesSent += data.length;
		if (FOnSend.method.code != null)
			FOnSend.invoke(this, data);
	}

	/**
	 * Takes complete lines from the input. Lines not starting with "SSH-" are skipped; the
	 * identification line is "SSH-protoversion-softwareversion [comments]". Then the binary
	 * packets start with the client's KEXINIT.
	 */
	protected void processIdentification()
	{
		while (FState == STATE_IDENTIFICATION)
		{
			int eol = -1;
			// Looks for LF only. A CR before it is stripped below, so both CR LF and a bare LF end
			// a line.
			for (int i = 0; i < FInBuffer.length; i++)
				if (FInBuffer[i] == 10)
				{
					eol = i;
					break;
				}
			if (eol < 0)
			{
				// With no line end yet, more than 255 buffered bytes can no longer form a valid
				// line; otherwise the loop waits for more input.
				if (FInBuffer.length > MAX_IDENTIFICATION_LENGTH)
					doError(SBSSHConstants.ERROR_SSH_INVALID_IDENTIFICATION_STRING, "Identification string too long");
				return;
			}
			// ISO-8859-1 maps each byte to one char, so getBytes with the same charset restores
			// the exact bytes for the exchange hash.
			String line = new String(FInBuffer, 0, eol, StandardCharsets.ISO_8859_1);
			FInBuffer = SBUtils.cloneArray(FInBuffer, eol + 1, FInBuffer.length - eol - 1);
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			// Lines the server sends before its identification are dropped.
			if (!line.startsWith("SSH-"))
				continue;
			// Searches from offset 4 for the dash that ends protoversion. For example,
			// "SSH-2.0-Srv_1.2 note" gives protoVersion "2.0" and software name "Srv_1.2".
			int dash = line.indexOf('-', 4);
			if (dash < 0)
			{
				doError(SBSSHConstants.ERROR_SSH_INVALID_IDENTIFICATION_STRING, "Invalid identification string");
				return;
			}
			String protoVersion = line.substring(4, dash);
			String software = line.substring(dash + 1);
			int space = software.indexOf(' ');
			FServerSoftwareName = space < 0 ? software : software.substring(0, space);
			// "1.99" marks a server that speaks both SSH-1 and SSH-2, so the client accepts it as
			// SSH-2.
			boolean ssh2 = protoVersion.equals("2.0") || protoVersion.equals("1.99");
			if (!ssh2 || (FVersions & 2) == 0)
			{
				doError(SBSSHConstants.ERROR_SSH_PROTOCOL_VERSION_NOT_SUPPORTED, "Protocol version " + protoVersion + " is not supported");
				return;
			}
			FVersion = 2;
			FHandshake.ServerVersionString = line.getBytes(StandardCharsets.ISO_8859_1);
			if (!FIdSent)
				sendIdentification();
			// The state changes before sendKexInit because sendPacket drops anything sent outside
			// STATE_PACKETS; the change also ends this loop.
			FState = STATE_PACKETS;
			sendKexInit();
		}
	}

	/**
	 * RFC 4253 section 6: takes the complete packets from the input, decrypts them, checks their
	 * MAC and handles their payloads.
	 */
	protected void processPackets()
	{
		while (FState == STATE_PACKETS)
		{
			if (FInLength < 0)
			{
				// A negative FInLength means no packet has started, so the first block is needed
				// before the length can be read.
				if (FInBuffer.length < FBlockIn)
					return;
				// Decrypts exactly one block, so the cipher state lines up with where the rest of
				// the packet continues.
				FInHead = FCipherIn == null ? Arrays.copyOf(FInBuffer, FBlockIn) : FCipherIn.update(FInBuffer, 0, FBlockIn);
				FInLength = getInt(FInHead, 0);
				// The length covers the padding-length byte, payload and padding. It must be at
				// least 12, and length + 4 must be a multiple of the block size; for example, 28
				// with block 16 gives 32. A bad length ends the connection, because the start of
				// the next packet is then unknown.
				if (FInLength < 12 || FInLength > FMaxSSHPacketSize + 65536 || (FInLength + 4) % FBlockIn != 0)
				{
					doError(SBSSHConstants.ERROR_SSH_INVALID_PACKET_SIZE, "Invalid packet length");
					return;
				}
			}
			int macLength = FMacIn == null ? 0 : FMacIn.getMacLength();
			byte[] packet = new byte[4 + FInLength];
			// Waits for the whole packet plus its MAC; FInHead and FInLength keep the started
			// packet for the next call.
			if (FInBuffer.length < packet.length + macLength)
				return;
			System.arraycopy(FInHead, 0, packet, 0, FBlockIn);
			// The rest starts after the already decrypted first block and stops at the packet's
			// end, so the MAC bytes that follow are never decrypted.
			byte[] rest = Arrays.copyOfRange(FInBuffer, FBlockIn, packet.length);
			if (FCipherIn != null && rest.length > 0)
				rest = FCipherIn.update(rest);
			System.arraycopy(rest, 0, packet, FBlockIn, rest.length);
			// The MAC covers the sequence number and the plaintext packet. isEqual does not stop
			// at the first differing byte.
			if (FMacIn != null && !MessageDigest.isEqual(mac(FMacIn, FSeqIn, packet), Arrays.copyOfRange(FInBuffer, packet.length, packet.length + macLength)))
			{
				doError(SBSSHConstants.ERROR_SSH_INVALID_MAC, "Invalid MAC");
				return;
			}
			// Packet and MAC are consumed only after the MAC has checked out.
			FInBuffer = Arrays.copyOfRange(FInBuffer, packet.length + macLength, FInBuffer.length);
			FInLength = -1;
			// Counts every packet read, including one whose padding is then rejected.
			FSeqIn++;
			// Example: a 32-byte packet (length field 28) with padding 6 holds 32 - 5 - 6 = 21
			// payload bytes.
			int payloadLength = packet.length - 5 - (packet[4] & 0xff);
			// At least 4 padding bytes are required, and an empty payload has no message type.
			if (payloadLength < 1 || (packet[4] & 0xff) < 4)
			{
				doError(SBSSHConstants.ERROR_SSH_INVALID_PACKET, "Invalid padding");
				return;
			}
			handlePacket(Arrays.copyOfRange(packet, 5, 5 + payloadLength));
		}
	}

	protected static int getInt(byte[] data, int pos)
	{
		// Big-endian 32-bit read; values of 2^31 and up come back negative.
		return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
	}

	protected static byte[] mac(Mac mac, int sequence, byte[] packet)
	{
		// The MAC input is the sequence number as 4 bytes followed by the unencrypted packet;
		// doFinal resets the Mac for the next packet.
		mac.update(new Writer(-1).uint32(sequence).toByteArray());
		return mac.doFinal(packet);
	}

	protected void sendPacket(Writer payload)
	{
		sendPacket(payload.toByteArray());
	}

	/**
	 * Pads, MACs and encrypts the payload as one binary packet. While a key exchange runs, only
	 * transport messages (below 50) go out; the others are sent after our NEWKEYS.
	 */
	protected synchronized void sendPacket(byte[] payload)
	{
		// Synchronized so that one packet's sequence number, MAC and cipher state are not
		// interleaved with another thread's. Outside STATE_PACKETS everything is dropped silently,
		// including sends after close().
		if (FState != STATE_PACKETS)
			return;
		// Types 50 and up (authentication and connection) wait in FPendingOut during our key
		// exchange, while transport messages below 50 still go out.
		if (FOutKex && (payload[0] & 0xff) >= MSG_USERAUTH_REQUEST)
		{
			FPendingOut.add(payload);
			return;
		}
		// Padding brings 5 + payload + padding to a block multiple with at least 4 padding bytes.
		// For example, payload 10 with block 16 gives 16 - 15 = 1, below 4, so 17, for 32 bytes in
		// all.
		int padding = FBlockOut - (5 + payload.length) % FBlockOut;
		if (padding < 4)
			padding += FBlockOut;
		byte[] packet = new byte[5 + payload.length + padding];
		// The length field does not count its own 4 bytes.
		System.arraycopy(new Writer(-1).uint32(packet.length - 4).toByteArray(), 0, packet, 0, 4);
		packet[4] = (byte)padding;
		System.arraycopy(payload, 0, packet, 5, payload.length);
		byte[] random = new byte[padding];
		FRandom.nextBytes(random);
		System.arraycopy(random, 0, packet, 5 + payload.length, padding);
		// The MAC is taken over the plaintext, with the sequence number as it was before the
		// increment.
		byte[] mac = FMacOut == null ? new byte[0] : mac(FMacOut, FSeqOut, packet);
		// Increments even when no MAC is in force, so the numbering matches the server's from the
		// first packet on.
		FSeqOut++;
		// update keeps the CTR or CBC state running across packets; the MAC is appended
		// unencrypted.
		sendData(SBUtils.sbConcatArrays(FCipherOut == null ? packet : FCipherOut.update(packet), mac));
	}

	protected void handlePacket(byte[] payload)
	{
		try
		{
			// Parsing errors from any handler surface here. A short field is reported as a
			// malformed packet named by its type, and a crypto failure as a failed key exchange;
			// other exceptions reach the caller of dataAvailable.
			dispatch(payload);
		}
		catch (IndexOutOfBoundsException e)
		{
			doError(SBSSHConstants.ERROR_SSH_INVALID_PACKET, "Malformed " + SBSSHConstants.getSSHPacketNameByCode(payload[0] & 0xff));
		}
		catch (GeneralSecurityException e)
		{
			doError(SBSSHConstants.ERROR_SSH_KEY_EXCHANGE_FAILED, "Key exchange failed: " + e.getMessage());
		}
	}

	protected void dispatch(byte[] payload) throws GeneralSecurityException
	{
		Reader r = new Reader(payload, 1);
		int type = payload[0] & 0xff;
		// Messages 91 to 100 all start with the recipient channel, which is our local number, so
		// the connection is looked up once for all of them.
		if (type >= MSG_CHANNEL_OPEN_CONFIRMATION && type <= MSG_CHANNEL_FAILURE)
		{
			TElSSHClientTunnelConnection conn = FConnections.get(r.uint32());
			if (conn == null)
				doError(SBSSHConstants.ERROR_SSH_PROTOCOL_ERROR, "Message for an unknown channel");
			else
				handleChannelMessage(type, conn, r);
			return;
		}
		switch (type)
		{
			case MSG_DISCONNECT:
			{
				// doError receives 100 plus the server's reason. It maps 101 to 115 back to
				// reasons, but FDisconnectSent keeps it from replying.
				int reason = r.uint32();
				FServerCloseReason = r.string();
				// Set before doError so that a DISCONNECT is not answered with another.
				FDisconnectSent = true;
				doError(100 + reason, FServerCloseReason);
				break;
			}
			case MSG_IGNORE:
			case MSG_UNIMPLEMENTED:
				break;
			case MSG_DEBUG:
				// The always_display flag is skipped; the message bytes go to OnDebugData and the
				// language tag is not read.
				r.bool();
				if (FOnDebugData.method.code != null)
					FOnDebugData.invoke(this, r.bytes());
				break;
			case MSG_KEXINIT:
				handleKexInit(payload);
				break;
			case MSG_KEX_REPLY:
				handleKexReply(r);
				break;
			case MSG_NEWKEYS:
				handleNewKeys();
				break;
			case MSG_SERVICE_ACCEPT:
				// Once ssh-userauth is accepted, a "none" request asks which methods the server
				// allows. Its FAILURE then starts the real attempts in handleAuthFailure, with
				// FAuthType at 0.
				FAuthType = 0;
				FAuthTried = 0;
				sendPacket(userAuthRequest("none"));
				break;
			case MSG_USERAUTH_FAILURE:
			{
				String methods = r.string();
				// Partial success means the last method was accepted but more are required, so
				// handleAuthFailure does not count it as a failed try.
				handleAuthFailure(Arrays.asList(methods.split(",")), r.bool());
				break;
			}
			case MSG_USERAUTH_SUCCESS:
				handleAuthSuccess();
				break;
			case MSG_USERAUTH_BANNER:
				if (FOnBanner.method.code != null)
					FOnBanner.invoke(this, r.bytes(), r.bytes());
				break;
			case MSG_USERAUTH_INFO_REQUEST:
				// Type 60 is also the password-change request of the password method; the method
				// being tried tells the two apart.
				if (FAuthType == SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD)
					handleKeyboardRequest(r);
				else
					handlePasswordChangeRequest(r);
				break;
			case MSG_GLOBAL_REQUEST:
				// Every global request from the server is refused; only one that wants a reply
				// gets REQUEST_FAILURE.
				r.string();
				if (r.bool())
					sendPacket(new Writer(MSG_REQUEST_FAILURE));
				break;
			case MSG_REQUEST_SUCCESS:
			case MSG_REQUEST_FAILURE:
				handleForwardReply(type == MSG_REQUEST_SUCCESS, r);
				break;
			case MSG_CHANNEL_OPEN:
				handleChannelOpen(r);
				break;
			default:
				// UNIMPLEMENTED names the packet by its sequence number. FSeqIn has already moved
				// past that packet, hence the minus 1.
				sendPacket(new Writer(MSG_UNIMPLEMENTED).uint32(FSeqIn - 1));
		}
	}

	// ---- key exchange (RFC 4253 sections 7 and 8, RFC 5656, RFC 8731) ----

	protected void sendKexInit()
	{
		// 16 random cookie bytes make each KEXINIT, and therefore each exchange hash, unique.
		byte[] cookie = new byte[16];
		FRandom.nextBytes(cookie);
		Writer w = new Writer(MSG_KEXINIT);
		w.write(cookie, 0, cookie.length);
		w.string(nameList(KEX_NAMES, KEX_INDEX, FKexAlgorithms, FKexAlgorithmPriorities));
		w.string(nameList(HOST_KEY_NAMES, HOST_KEY_INDEX, FPublicKeyAlgorithms, FPublicKeyAlgorithmPriorities));
		// Both directions get the same lists, so ciphers, MACs and compression are each written
		// twice.
		for (int i = 0; i < 2; i++)
			w.string(nameList(CIPHER_NAMES, CIPHER_INDEX, FEncryptionAlgorithms, FEncryptionAlgorithmPriorities));
		for (int i = 0; i < 2; i++)
			w.string(nameList(MAC_NAMES, MAC_INDEX, FMACAlgorithms, FMacAlgorithmPriorities));
		for (int i = 0; i < 2; i++)
			w.string(nameList(COMPRESSION_NAMES, COMPRESSION_INDEX, FCompressionAlgorithms, FCompressionAlgorithmPriorities));
		// Empty language lists, first_kex_packet_follows false, and the reserved 0.
		w.string("").string("").bool(false).uint32(0);
		// Kept whole, type byte included, because the exchange hash takes both KEXINIT payloads
		// exactly as sent.
		FHandshake.ClientKexInit = w.toByteArray();
		FKexInitSent = true;
		// From here on, sendPacket queues messages of type 50 and up until handleKexReply sends
		// NEWKEYS.
		FOutKex = true;
		sendPacket(FHandshake.ClientKexInit);
	}

	/**
	 * The server's KEXINIT (first or a re-key): answers with ours if not sent yet, picks the
	 * algorithms and sends the key exchange's first message.
	 */
	protected void handleKexInit(byte[] payload) throws GeneralSecurityException
	{
		// Stored for the exchange hash; its presence also lets handleKexReply accept a reply.
		FHandshake.ServerKexInit = payload;
		// A re-key started by the server gets our KEXINIT first, since the comparison below needs
		// both lists.
		if (!FKexInitSent)
			sendKexInit();
		// Offset 17 skips the type byte and cookie. The eight name-lists follow in the order
		// sendKexInit writes them.
		Reader server = new Reader(payload, 17);
		Reader client = new Reader(FHandshake.ClientKexInit, 17);
		String[] s = new String[8];
		String[] c = new String[8];
		for (int i = 0; i < 8; i++)
		{
			s[i] = server.string();
			c[i] = client.string();
		}
		if (FOnKexInitReceived.method.code != null)
		{
			// OnKexInitReceived sees only the server's key exchange names.
			TElStringList algorithms = new TElStringList();
			algorithms.addAll(Arrays.asList(s[0].split(",")));
			FOnKexInitReceived.invoke(this, algorithms);
		}
		FKexPos = choose(c[0], s[0], KEX_NAMES);
		FHostKeyPos = choose(c[1], s[1], HOST_KEY_NAMES);
		FCipherCS = choose(c[2], s[2], CIPHER_NAMES);
		FCipherSC = choose(c[3], s[3], CIPHER_NAMES);
		FMacCS = choose(c[4], s[4], MAC_NAMES);
		FMacSC = choose(c[5], s[5], MAC_NAMES);
		if (FKexPos < 0 || FHostKeyPos < 0 || FCipherCS < 0 || FCipherSC < 0 || FMacCS < 0 || FMacSC < 0
			|| choose(c[6], s[6], COMPRESSION_NAMES) < 0 || choose(c[7], s[7], COMPRESSION_NAMES) < 0)
		{
			doError(SBSSHConstants.ERROR_SSH_KEY_EXCHANGE_FAILED, "No algorithm in common with the server");
			return;
		}
		String kex = KEX_NAMES[FKexPos];
		Writer w = new Writer(MSG_KEX_INIT);
		if (kex.startsWith("curve25519"))
		{
			// For curve25519, the raw 32-byte public value is the last 32 bytes of the key's X.509
			// encoding.
			FKexKeys = KeyPairGenerator.getInstance("X25519").generateKeyPair();
			byte[] encoded = FKexKeys.getPublic().getEncoded();
			FC25519Params.PublicKey = Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
			w.bytes(FC25519Params.PublicKey);
		}
		else if (kex.startsWith("ecdh"))
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			// kex.substring(15) is the size after "ecdh-sha2-nistp"; for example, 256 selects the
			// curve secp256r1.
			generator.initialize(new ECGenParameterSpec("secp" + kex.substring(15) + "r1"));
			FKexKeys = generator.generateKeyPair();
			ECPoint q = ((ECPublicKey)FKexKeys.getPublic()).getW();
			// Coordinate length in bytes: 32 for P-256, 48 for P-384, (521 + 7) / 8 = 66 for
			// P-521. unsigned() pads each coordinate to it, so Q is 1 + 2n bytes.
			int n = (Integer.parseInt(kex.substring(15)) + 7) / 8;
			FECDHParams.CurveID = KEX_INDEX[FKexPos];
			FECDHParams.QX = unsigned(q.getAffineX(), n);
			FECDHParams.QY = unsigned(q.getAffineY(), n);
			FECDHParams.Q = SBUtils.sbConcatArrays(new byte[]{4}, FECDHParams.QX, FECDHParams.QY);
			w.bytes(FECDHParams.Q);
		}
		else
		{
			// The group14 exponent x has 512 random bits with the top bit set; e = 2^x mod p.
			FDHX = new BigInteger(512, FRandom).setBit(511);
			BigInteger e = BigInteger.TWO.modPow(FDHX, GROUP14_P);
			// Kept as two's-complement bytes, which handleKexReply turns back into a BigInteger
			// for the hash.
			FHandshake.E = e.toByteArray();
			w.mpint(e);
		}
		sendPacket(w);
	}

	/**
	 * The server's reply: its host key, its public value and its signature of the exchange hash H.
	 * The signature is checked, then OnKeyValidate decides on the key (on a re-key the key must be
	 * the first one); then our NEWKEYS goes out and the new keys are in force for sending.
	 */
	protected void handleKexReply(Reader r) throws GeneralSecurityException
	{
		// A reply without our KEXINIT and the server's for this exchange has no hash input and
		// ends the connection.
		if (!FKexInitSent || FHandshake.ServerKexInit.length == 0)
			throw new GeneralSecurityException("unexpected key exchange reply");
		String kex = KEX_NAMES[FKexPos];
		byte[] hostKey = r.bytes();
		FHandshake.PubHostKey = hostKey;
		// Exchange hash input: client and server version strings, both KEXINIT payloads and the
		// host key, followed by the method's public values and K.
		Writer h = new Writer(-1).bytes(FHandshake.ClientVersionString).bytes(FHandshake.ServerVersionString)
			.bytes(FHandshake.ClientKexInit).bytes(FHandshake.ServerKexInit).bytes(hostKey);
		BigInteger k;
		if (kex.startsWith("diffie-hellman"))
		{
			BigInteger f = r.mpint();
			// f must lie in 2 to p-2, since f = 1 or f = p-1 would give K = 1 or ±1 whatever x is.
			if (f.compareTo(BigInteger.ONE) <= 0 || f.compareTo(GROUP14_P.subtract(BigInteger.ONE)) >= 0)
				throw new GeneralSecurityException("invalid f");
			FHandshake.F = f.toByteArray();
			h.mpint(new BigInteger(FHandshake.E)).mpint(f);
			k = f.modPow(FDHX, GROUP14_P);
		}
		else
		{
			byte[] q = r.bytes();
			boolean x25519 = kex.startsWith("curve25519");
			// The server's key is made by the provider the agreement took for our private key.
			KeyAgreement agreement = KeyAgreement.getInstance(x25519 ? "X25519" : "ECDH");
			agreement.init(FKexKeys.getPrivate());
			// The server's raw value is wrapped in X.509 (X25519) or decoded as an uncompressed
			// point (ECDH) before the agreement can use it.
			PublicKey peer = x25519 ? KeyFactory.getInstance("X25519", agreement.getProvider()).generatePublic(new X509EncodedKeySpec(SBUtils.sbConcatArrays(X25519_PREFIX, q)))
				: ecPublicKey(kex.substring(15), q, KeyFactory.getInstance("EC", agreement.getProvider()));
			h.bytes(x25519 ? FC25519Params.PublicKey : FECDHParams.Q).bytes(q);
			agreement.doPhase(peer, true);
			// The shared secret is read as unsigned, then written as an mpint both in the hash and
			// in key derivation.
			k = new BigInteger(1, agreement.generateSecret());
		}
		// The signature follows the server's public value in the reply.
		byte[] signature = r.bytes();
		h.mpint(k);
		// The hash follows the method name: group14-sha1 uses SHA-1, nistp384 SHA-384, nistp521
		// SHA-512, and group14-sha256, nistp256 and curve25519 use SHA-256.
		MessageDigest hash = MessageDigest.getInstance(kex.endsWith("sha1") ? "SHA-1" : kex.endsWith("384") ? "SHA-384" : kex.endsWith("521") ? "SHA-512" : "SHA-256");
		byte[] exchangeHash = hash.digest(h.toByteArray());
		// A failed signature check ends the exchange before any key is derived.
		if (!verifyHostKey(hostKey, signature, exchangeHash))
		{
			doError(SBSSHConstants.ERROR_SSH_HOST_KEY_NOT_VERIFIABLE, "The server's signature does not verify");
			return;
		}
		if (FSessionID == null)
		{
			FServerKey.loadPublicKeyFromBlob(new Reader(hostKey, 0).string(), hostKey, 0, hostKey.length);
			// First exchange only. valid starts true only when FTrustedKeys holds the key, and
			// doKeyValidate receives it before it is tested.
			TSBBoolean valid = TSBBoolean.assign(FTrustedKeys != null && FTrustedKeys.indexOf(FServerKey) >= 0);
			doKeyValidate(FServerKey, valid);
			if (!valid.value)
			{
				doError(SBSSHConstants.ERROR_SSH_HOST_KEY_NOT_VERIFIABLE, "The server's host key was not accepted");
				return;
			}
			FHostKeyBlob = hostKey;
			// The session identifier is this first exchange hash; it never changes afterwards.
			FSessionID = exchangeHash;
		}
		else if (!Arrays.equals(hostKey, FHostKeyBlob))
		{
			doError(SBSSHConstants.ERROR_SSH_HOST_KEY_NOT_VERIFIABLE, "The server's host key changed");
			return;
		}
		FSSH2Params.KexAlgorithm = KEX_INDEX[FKexPos];
		FSSH2Params.ServerHostKeyAlgorithm = HOST_KEY_INDEX[FHostKeyPos];
		FSSH2Params.SessionID = FSessionID;
		// K encoded as an mpint, the form deriveKey hashes.
		byte[] secret = new Writer(-1).mpint(k).toByteArray();
		// Locked so that no other thread's sendPacket falls between NEWKEYS going out under the
		// old keys and the switch; the queued payloads then go out under the new keys, in order.
		synchronized (this)
		{
			sendPacket(new byte[]{MSG_NEWKEYS});
			// Key letters: A and B are the IVs, C and D the cipher keys, E and F the MAC keys, the
			// client-to-server one first in each pair.
			FCipherOut = cipher(FCipherCS, Cipher.ENCRYPT_MODE, deriveKey(hash, secret, exchangeHash, 'C'), deriveKey(hash, secret, exchangeHash, 'A'));
			FMacOut = hmac(FMacCS, deriveKey(hash, secret, exchangeHash, 'E'));
			// AES works on 16-byte blocks in both CTR and CBC.
			FBlockOut = 16;
			FOutKex = false;
			FSSH2Params.EncryptionAlgorithmCS = CIPHER_INDEX[FCipherCS];
			FSSH2Params.MacAlgorithmCS = MAC_INDEX[FMacCS];
			FSSH2Params.EncCSBlockSize = FBlockOut;
			for (byte[] pending : FPendingOut)
				sendPacket(pending);
			FPendingOut.clear();
		}
		// The incoming keys wait until the server's NEWKEYS (handleNewKeys).
		FNewCipherIn = cipher(FCipherSC, Cipher.DECRYPT_MODE, deriveKey(hash, secret, exchangeHash, 'D'), deriveKey(hash, secret, exchangeHash, 'B'));
		FNewMacIn = hmac(FMacSC, deriveKey(hash, secret, exchangeHash, 'F'));
	}

	/**
	 * The server's NEWKEYS: its new keys are in force from the next packet on.
	 */
	protected void handleNewKeys()
	{
		// No pending keys means this NEWKEYS came before any key exchange reply was handled.
		if (FNewCipherIn == null)
		{
			doError(SBSSHConstants.ERROR_SSH_PROTOCOL_ERROR, "NEWKEYS before the key exchange");
			return;
		}
		FCipherIn = FNewCipherIn;
		FMacIn = FNewMacIn;
		FNewCipherIn = null;
		FBlockIn = 16;
		// The exchange is over. A new KEXINIT from either side can start another, and the emptied
		// ServerKexInit makes a stray reply fail in handleKexReply.
		FKexInitSent = false;
		FHandshake.ServerKexInit = new byte[0];
		FSSH2Params.EncryptionAlgorithmSC = CIPHER_INDEX[FCipherSC];
		FSSH2Params.MacAlgorithmSC = MAC_INDEX[FMacSC];
		FSSH2Params.EncSCBlockSize = FBlockIn;
		// Authentication starts only after the first exchange.
		if (!FServiceRequested)
		{
			FServiceRequested = true;
			sendPacket(new Writer(MSG_SERVICE_REQUEST).string("ssh-userauth"));
		}
		if (FOnCiphersNegotiated.method.code != null)
			FOnCiphersNegotiated.invoke(this);
	}

	/**
	 * RFC 4253 section 7.2: HASH(K || H || letter || session_id), extended by HASH(K || H || key so far).
	 */
	protected byte[] deriveKey(MessageDigest hash, byte[] k, byte[] h, char letter)
	{
		// Example: SHA-256 gives 32 bytes per digest, so one more round, HASH(K || H || K1), makes
		// 64; SHA-512 needs no extra round. 64 bytes cover every key, IV and MAC key used here,
		// and callers take only what they need.
		hash.update(k);
		hash.update(h);
		hash.update((byte)letter);
		// digest() finishes and resets the hash, so the same MessageDigest serves every letter.
		byte[] key = hash.digest(FSessionID);
		while (key.length < 64)
		{
			hash.update(k);
			hash.update(h);
			// Each round hashes all key material produced so far, then appends the result.
			key = SBUtils.sbConcatArrays(key, hash.digest(key));
		}
		return key;
	}

	/** AES in CTR or CBC mode; the key length comes from the name (aes128/192/256). */
	protected static Cipher cipher(int position, int mode, byte[] key, byte[] iv) throws GeneralSecurityException
	{
		String name = CIPHER_NAMES[position];
		Cipher Result = Cipher.getInstance(name.endsWith("ctr") ? "AES/CTR/NoPadding" : "AES/CBC/NoPadding");
		// name.substring(3, 6) is the bit size; for example, "256" takes 32 bytes of derived key.
		// Only the first 16 bytes of the IV material are used.
		Result.init(mode, new SecretKeySpec(key, 0, Integer.parseInt(name.substring(3, 6)) / 8, "AES"), new IvParameterSpec(iv, 0, 16));
		return Result;
	}

	protected static Mac hmac(int position, byte[] key) throws GeneralSecurityException
	{
		Mac Result = Mac.getInstance(MAC_JCE[position]);
		// The key length equals the MAC output, for example 32 bytes for HmacSHA256.
		Result.init(new SecretKeySpec(key, 0, Result.getMacLength(), MAC_JCE[position]));
		return Result;
	}

	/** The value as n big-endian bytes, zeros in front. */
	protected static byte[] unsigned(BigInteger value, int n)
	{
		byte[] bytes = value.toByteArray();
		byte[] Result = new byte[n];
		// toByteArray may add a leading 00 sign byte, which is cut off, or be shorter, in which
		// case zeros fill the front. For example, a 32-byte coordinate with its top bit set
		// arrives as 33 bytes and keeps its last 32.
		int count = Math.min(n, bytes.length);
		System.arraycopy(bytes, bytes.length - count, Result, n - count, count);
		return Result;
	}

	/** An uncompressed point (04 || x || y) on the NIST curve of the given size (256, 384, 521). */
	protected static PublicKey ecPublicKey(String bits, byte[] q, KeyFactory factory) throws GeneralSecurityException
	{
		// For P-256, q is 65 bytes: 04, then 32 bytes of x and 32 of y. An even length, or a first
		// byte other than 04, is refused.
		int n = (q.length - 1) / 2;
		if (q.length < 3 || q[0] != 4 || q.length != 2 * n + 1)
			throw new GeneralSecurityException("invalid point");
		AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
		parameters.init(new ECGenParameterSpec("secp" + bits + "r1"));
		ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(q, 1, 1 + n)), new BigInteger(1, Arrays.copyOfRange(q, 1 + n, q.length)));
		return factory.generatePublic(new ECPublicKeySpec(w, parameters.getParameterSpec(ECParameterSpec.class)));
	}

	/**
	 * Checks the server's signature of the exchange hash with its host key (RFC 4253 section
	 * 6.6, RFC 8332, RFC 5656, RFC 8709); the signature must be of the negotiated algorithm.
	 */
	protected boolean verifyHostKey(byte[] hostKey, byte[] signature, byte[] data) throws GeneralSecurityException
	{
		Reader key = new Reader(hostKey, 0);
		String type = key.string();
		Reader sig = new Reader(signature, 0);
		String sigType = sig.string();
		byte[] sigBlob = sig.bytes();
		// The signature name must equal the negotiated host key algorithm; for example,
		// rsa-sha2-256 when that was chosen, even though the key blob says ssh-rsa.
		if (!sigType.equals(HOST_KEY_NAMES[FHostKeyPos]))
			return false;
		PublicKey publicKey;
		String algorithm;
		if (type.equals("ssh-ed25519"))
		{
			publicKey = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(SBUtils.sbConcatArrays(ED25519_PREFIX, key.bytes())));
			algorithm = "Ed25519";
		}
		else if (type.equals("ssh-rsa"))
		{
			// An ssh-rsa blob holds e before n, while RSAPublicKeySpec takes n first.
			BigInteger e = key.mpint();
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.mpint(), e));
			algorithm = sigType.equals("rsa-sha2-512") ? "SHA512withRSA" : sigType.equals("rsa-sha2-256") ? "SHA256withRSA" : "SHA1withRSA";
		}
		else if (type.startsWith("ecdsa-sha2-nistp") && type.equals(sigType))
		{
			String bits = type.substring(16);
			// Skips the curve identifier stored inside an ECDSA blob.
			key.string();
			publicKey = ecPublicKey(bits, key.bytes(), KeyFactory.getInstance("EC"));
			int n = (Integer.parseInt(bits) + 7) / 8;
			Reader rs = new Reader(sigBlob, 0);
			// An SSH ECDSA signature holds r and s as mpints, while the P1363 format wants both as
			// fixed n-byte values side by side.
			sigBlob = SBUtils.sbConcatArrays(unsigned(rs.mpint(), n), unsigned(rs.mpint(), n));
			// nistp521 uses SHA-512; nistp256 and nistp384 use SHA-256 and SHA-384.
			algorithm = "SHA" + (bits.equals("521") ? "512" : bits) + "withECDSAinP1363Format";
		}
		else
			return false;
		Signature verifier = Signature.getInstance(algorithm);
		verifier.initVerify(publicKey);
		verifier.update(data);
		return verifier.verify(sigBlob);
	}

	/**
	 * Starts a key exchange over the established session; OnCiphersNegotiated tells when the new
	 * keys are in force.
	 */
	public void renegotiateCiphers()
	{
		if (!FActive)
			throw sessionNotEstablished();
		// Does nothing while an exchange is already running.
		if (!FKexInitSent)
			sendKexInit();
	}

	// ---- user authentication (RFC 4252, RFC 4256) ----

	protected Writer userAuthRequest(String method)
	{
		// Every request names the ssh-connection service and the method; callers append the
		// method-specific fields.
		return new Writer(MSG_USERAUTH_REQUEST).string(FUserName).string("ssh-connection").string(method);
	}

	/**
	 * The methods tried, highest AuthTypePriority first: password, then keyboard-interactive.
	 * publickey needs a private key, which the key storage's keys (TElSSHKey, public keys; adding
	 * one is refused by the licence check) do not hold, so it is passed over.
	 */
	protected int[] authOrder()
	{
		Integer[] order = {(int)SBSSHConstants.SSH_AUTH_TYPE_PASSWORD, (int)SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD};
		// Sorted by descending priority, with ties keeping password first.
		Arrays.sort(order, (a, b) -> getAuthTypePriority(b) - getAuthTypePriority(a));
		return new int[]{order[0], order[1]};
	}

	/**
	 * A failed attempt (or the answer to "none"): the method is tried again while AuthAttempts
	 * allows, then the next one the server still accepts; with none left authentication fails.
	 */
	protected void handleAuthFailure(List<String> allowed, boolean partialSuccess)
	{
		// The answer to "none" (FAuthType 0) and a partial success do not count as failed tries.
		if (FAuthType != 0 && !partialSuccess)
		{
			if (FOnAuthenticationFailed.method.code != null)
				FOnAuthenticationFailed.invoke(this, FAuthType);
			FAuthTries++;
		}
		int next = 0;
		// The same method is tried again while tries remain and the server still lists it.
		if (FAuthType != 0 && FAuthTries < FAuthAttempts && allowed.contains(authName(FAuthType)))
			next = FAuthType;
		else
		{
			// Otherwise the current method is given up, and the first one in authOrder that is
			// enabled, untried and listed is taken. For example, with AuthAttempts 1, a failed
			// password moves on to keyboard-interactive if the server lists it.
			FAuthTried |= FAuthType;
			FAuthTries = 0;
			for (int type : authOrder())
				if ((FAuthenticationTypes & type) != 0 && (FAuthTried & type) == 0 && allowed.contains(authName(type)))
				{
					next = type;
					break;
				}
		}
		// With no method left the connection ends; doError sends DISCONNECT with the
		// no-more-auth-methods reason.
		if (next == 0)
		{
			doError(SBSSHConstants.ERROR_SSH_AUTHENTICATION_FAILED, "Authentication failed");
			return;
		}
		// OnAuthenticationStart fires only when the method changes; OnAuthenticationAttempt fires
		// on every try.
		if (next != FAuthType && FOnAuthenticationStart.method.code != null)
			FOnAuthenticationStart.invoke(this, next);
		FAuthType = next;
		if (FOnAuthenticationAttempt.method.code != null)
			FOnAuthenticationAttempt.invoke(this, next, null);
		if (next == SBSSHConstants.SSH_AUTH_TYPE_PASSWORD)
			sendPacket(userAuthRequest("password").bool(false).string(FPassword));
		else
			sendPacket(userAuthRequest("keyboard-interactive").string("").string(""));
	}

	protected static String authName(int authType)
	{
		// Any type other than password is named keyboard-interactive, matching the two types
		// authOrder yields.
		return authType == SBSSHConstants.SSH_AUTH_TYPE_PASSWORD ? "password" : "keyboard-interactive";
	}

	/**
	 * RFC 4256 section 3.2: the prompts go to OnAuthenticationKeyboard; a prompt asking for a
	 * password is answered with Password unless the handler answers otherwise.
	 */
	protected void handleKeyboardRequest(Reader r)
	{
		FKbdIntName = r.string();
		FKbdIntInstruction = r.string();
		// The language tag is skipped.
		r.string();
		int count = r.uint32();
		// Each prompt takes at least 5 bytes, so a count above the payload length cannot be real;
		// this is checked before the echo array is allocated.
		if (count < 0 || count > r.FData.length)
			throw new IndexOutOfBoundsException();
		TElStringList prompts = new TElStringList();
		TElStringList responses = new TElStringList();
		boolean[] echo = new boolean[count];
		for (int i = 0; i < count; i++)
		{
			String prompt = r.string();
			prompts.add(prompt);
			echo[i] = r.bool();
			// Default answers are the password for prompts containing "password" in any case and
			// empty otherwise; the handler may replace them.
			responses.add(prompt.toLowerCase().contains("password") ? FPassword : "");
		}
		if (FOnAuthenticationKeyboard.method.code != null)
			FOnAuthenticationKeyboard.invoke(this, prompts, echo, responses);
		Writer w = new Writer(MSG_USERAUTH_INFO_RESPONSE).uint32(count);
		for (int i = 0; i < count; i++)
			w.string(i < responses.getCount() ? responses.getString(i) : "");
		sendPacket(w);
	}

	/**
	 * RFC 4252 section 8: the server asks for a new password. OnPasswordChangeRequest gives it or
	 * cancels (the default); a cancel ends the password method.
	 */
	protected void handlePasswordChangeRequest(Reader r)
	{
		// The language tag after the prompt is not read.
		String prompt = r.string();
		TSBString newPassword = TSBString.assign("");
		TSBBoolean cancel = TSBBoolean.assign(true);
		if (FOnPasswordChangeRequest.method.code != null)
			FOnPasswordChangeRequest.invoke(this, prompt, newPassword, cancel);
		if (cancel.value)
		{
			// Setting tries to the limit makes the FAILURE that answers this "none" request move
			// on to another method.
			FAuthTries = FAuthAttempts;
			sendPacket(userAuthRequest("none"));
			return;
		}
		// The change request carries TRUE, the old password and the new one. The new one then
		// becomes Password for later tries.
		sendPacket(userAuthRequest("password").bool(true).string(FPassword).string(newPassword.value));
		FPassword = newPassword.value;
	}

	/**
	 * The session is established: the tunnels set to AutoOpen open their channels (local port
	 * forwarding tunnels open one per accepted connection instead).
	 */
	protected void handleAuthSuccess()
	{
		FActive = true;
		FAuthType = 0;
		if (FOnAuthenticationSuccess.method.code != null)
			FOnAuthenticationSuccess.invoke(this);
		// FActive is checked on each pass because opening a tunnel, or one of its handlers, may
		// close the session.
		for (int i = 0; FActive && FTunnelList != null && i < FTunnelList.getCount(); i++)
		{
			TElCustomSSHTunnel tunnel = FTunnelList.getTunnel(i);
			if (tunnel.getAutoOpen() && !(tunnel instanceof TElLocalPortForwardSSHTunnel))
				connectTunnel(tunnel, null, null);
		}
	}

	// ---- connection (RFC 4254) ----

	protected TElSSHClientTunnelConnection newConnection(TElCustomSSHTunnel tunnel, TObject data)
	{
		TElSSHClientTunnelConnection Result = new TElSSHClientTunnelConnection();
		Result.setParent(this);
		Result.setTunnel(tunnel);
		Result.setData(data);
		// The local channel is the key into FConnections, where dispatch looks up channel
		// messages.
		Result.setLocalChannel(FNextChannel++);
		// The window granted to the server for this channel; it shrinks as data arrives.
		Result.setLocalWindowSize(FDefaultWindowSize);
		FConnections.put(Result.getLocalChannel(), Result);
		return Result;
	}

	/**
	 * Opens a channel for the tunnel: a session for command, shell and subsystem tunnels, a
	 * direct-tcpip channel for a local port forwarding tunnel; a remote port forwarding tunnel asks
	 * the server to listen (tcpip-forward). The tunnel's OnOpen comes when the channel is ready,
	 * its OnError when the server refuses.
	 */
	@Override
	public void connectTunnel(TElCustomSSHTunnel tunnel, TObject data, TElCustomSSHTunnelParams params)
	{
		if (!FActive)
		{
			tunnel.doError(SBSSHConstants.SSH_TUNNEL_ERROR_SSH_NOT_CONNECTED, data);
			return;
		}
		if (tunnel instanceof TElRemotePortForwardSSHTunnel)
		{
			TElRemotePortForwardSSHTunnel remote = (TElRemotePortForwardSSHTunnel)tunnel;
			// Queued so that handleForwardReply can pair the reply with this tunnel.
			FGlobalRequests.add(remote);
			// want_reply is true, so the reply tells the bound port when Port is 0.
			sendPacket(new Writer(MSG_GLOBAL_REQUEST).string("tcpip-forward").bool(true).string(bindAddress(remote)).uint32(remote.getPort()));
			return;
		}
		boolean local = tunnel instanceof TElLocalPortForwardSSHTunnel;
		if (!local && !(tunnel instanceof TElCommandSSHTunnel || tunnel instanceof TElShellSSHTunnel || tunnel instanceof TElSubsystemSSHTunnel))
		{
			tunnel.doError(SBSSHConstants.SSH_TUNNEL_ERROR_UNSUPPORTED_ACTION, data);
			return;
		}
		TElSSHClientTunnelConnection conn = newConnection(tunnel, data);
		// Our window and maximum packet size are announced here; the server's arrive in
		// OPEN_CONFIRMATION.
		Writer w = new Writer(MSG_CHANNEL_OPEN).string(local ? "direct-tcpip" : "session").uint32(conn.getLocalChannel())
			.uint32(FDefaultWindowSize).uint32(FMaxSSHPacketSize);
		if (local)
		{
			TElLocalPortForwardSSHTunnel forward = (TElLocalPortForwardSSHTunnel)tunnel;
			TElLocalPortForwardSSHTunnelParams origin = params instanceof TElLocalPortForwardSSHTunnelParams ? (TElLocalPortForwardSSHTunnelParams)params : null;
			w.string(forward.getToHost()).uint32(forward.getToPort());
			w.string(origin != null && origin.getOrigHost() != null ? origin.getOrigHost() : "127.0.0.1").uint32(origin != null ? origin.getOrigPort() : 0);
		}
		sendPacket(w);
	}

	protected static String bindAddress(TElRemotePortForwardSSHTunnel tunnel)
	{
		// A null host is sent as the empty address.
		return tunnel.getHost() == null ? "" : tunnel.getHost();
	}

	protected Writer channelRequest(int remoteChannel, String request, boolean wantReply)
	{
		return new Writer(MSG_CHANNEL_REQUEST).uint32(remoteChannel).string(request).bool(wantReply);
	}

	/**
	 * The requests a session channel's tunnel asks for: pty-req, env, then exec, shell or
	 * subsystem, whose reply opens the tunnel.
	 */
	protected void sendSessionRequests(TElSSHClientTunnelConnection conn)
	{
		TElCustomSSHTunnel tunnel = conn.getTunnel();
		int remote = conn.getRemoteChannel();
		TElTerminalInfo terminal = null;
		TElStringList environment;
		boolean pty = false;
		Writer last;
		if (tunnel instanceof TElCommandSSHTunnel)
		{
			TElCommandSSHTunnel command = (TElCommandSSHTunnel)tunnel;
			terminal = command.getTerminalInfo();
			environment = command.getEnvironment();
			pty = command.getRequestTerminal();
			// With no commands an empty exec is sent; otherwise the active command, which
			// channelClosed advances.
			String text = command.getCommands().getCount() > 0 ? command.getCommands().getString(command.getActiveCommand()) : "";
			last = channelRequest(remote, "exec", true).string(text);
			if (FOnSendCommandRequest.method.code != null)
				FOnSendCommandRequest.invoke(this, text, command.getActiveCommand());
		}
		else if (tunnel instanceof TElShellSSHTunnel)
		{
			terminal = ((TElShellSSHTunnel)tunnel).getTerminalInfo();
			environment = ((TElShellSSHTunnel)tunnel).getEnvironment();
			pty = ((TElShellSSHTunnel)tunnel).getRequestTerminal();
			last = channelRequest(remote, "shell", true);
		}
		else
		{
			environment = ((TElSubsystemSSHTunnel)tunnel).getEnvironment();
			last = channelRequest(remote, "subsystem", true).string(((TElSubsystemSSHTunnel)tunnel).getSubsystem());
		}
		// pty-req and env want no reply; only the reply to the last request decides whether the
		// tunnel opens (the default case in handleChannelMessage).
		if (pty)
		{
			String term = terminal != null ? terminal.getTerminalType() : "";
			// The defaults are terminal vt100, 80 columns, 24 rows and zero pixel size. The modes
			// string holds a single 0 byte, the end-of-modes opcode.
			sendPacket(channelRequest(remote, "pty-req", false).string(term.isEmpty() ? "vt100" : term)
				.uint32(terminal != null && terminal.getCols() > 0 ? terminal.getCols() : 80)
				.uint32(terminal != null && terminal.getRows() > 0 ? terminal.getRows() : 24)
				.uint32(terminal != null ? terminal.getWidth() : 0).uint32(terminal != null ? terminal.getHeight() : 0)
				.bytes(new byte[]{0}));
		}
		for (int i = 0; environment != null && i < environment.getCount(); i++)
		{
			String entry = environment.getString(i);
			int eq = entry.indexOf('=');
			// Entries have the form NAME=value; one with no name before '=' is skipped.
			if (eq > 0)
				sendPacket(channelRequest(remote, "env", false).string(entry.substring(0, eq)).string(entry.substring(eq + 1)));
		}
		sendPacket(last);
	}

	/**
	 * The channel is ready: the tunnel lists it and its OnOpen runs.
	 */
	protected void channelOpened(TElSSHClientTunnelConnection conn)
	{
		TElCustomSSHTunnel tunnel = conn.getTunnel();
		// A tunnel that is no longer in a list has no one to report to, so its channel is closed
		// at once.
		if (tunnel.getTunnelList() == null)
		{
			closeTunnel(conn, false);
			return;
		}
		conn.FOpenState = TElSSHClientTunnelConnection.OPEN;
		tunnel.addConnection(conn);
		tunnel.doOpen(conn);
	}

	protected void handleChannelMessage(int type, TElSSHClientTunnelConnection conn, Reader r)
	{
		switch (type)
		{
			case MSG_CHANNEL_OPEN_CONFIRMATION:
				// dispatch has already read the recipient; next come the server's channel number,
				// initial window and maximum packet size.
				conn.setRemoteChannel(r.uint32());
				conn.setWindowSize(r.uint32());
				conn.setMaxPacketSize(r.uint32());
				// A direct-tcpip channel is usable at once, while a session first needs its
				// requests answered.
				if (conn.getTunnel() instanceof TElLocalPortForwardSSHTunnel)
					channelOpened(conn);
				else
				{
					conn.FOpenState = TElSSHClientTunnelConnection.REQUESTING;
					sendSessionRequests(conn);
				}
				break;
			case MSG_CHANNEL_OPEN_FAILURE:
				// Removed before the error is reported so that checkActiveTunnels sees the channel
				// gone.
				FConnections.remove(conn.getLocalChannel());
				conn.getTunnel().doError(r.uint32(), conn.getData());
				checkActiveTunnels();
				break;
			case MSG_CHANNEL_WINDOW_ADJUST:
				// Adds the server's grant to the send window before the connection's flush runs.
				conn.setWindowSize(conn.getWindowSize() + r.uint32());
				conn.flush();
				break;
			case MSG_CHANNEL_DATA:
			case MSG_CHANNEL_EXTENDED_DATA:
			{
				// -1 marks normal data; extended data carries its type code.
				int dataType = type == MSG_CHANNEL_DATA ? -1 : r.uint32();
				byte[] data = r.bytes();
				conn.setLocalWindowSize(conn.getLocalWindowSize() - data.length);
				conn.received(data, dataType);
				// Refills once less than half the default window remains. For example, with a
				// default of 2048000, after 1100000 bytes 948000 remain, so WINDOW_ADJUST grants
				// 1100000 and the window is full again. No refill after our CLOSE, or once
				// received() has removed the connection from FConnections.
				if (conn.getLocalWindowSize() < FDefaultWindowSize / 2 && !conn.FCloseSent && FConnections.containsKey(conn.getLocalChannel()))
				{
					sendPacket(new Writer(MSG_CHANNEL_WINDOW_ADJUST).uint32(conn.getRemoteChannel()).uint32(FDefaultWindowSize - conn.getLocalWindowSize()));
					conn.setLocalWindowSize(FDefaultWindowSize);
				}
				break;
			}
			case MSG_CHANNEL_EOF:
			{
				// Forwarding channels default to closing on the server's EOF; conn.eof receives
				// the flag and may change it.
				TSBBoolean closeChannel = TSBBoolean.assign(conn.getTunnel() instanceof TElLocalPortForwardSSHTunnel || conn.getTunnel() instanceof TElRemotePortForwardSSHTunnel);
				conn.eof(closeChannel);
				if (closeChannel.value)
					conn.close(true);
				break;
			}
			case MSG_CHANNEL_CLOSE:
				conn.setRemoteChannelClosed(true);
				// The server's CLOSE is answered with ours unless ours has already gone out; after
				// that both directions are closed.
				if (!conn.FCloseSent)
					sendClose(conn);
				channelClosed(conn);
				break;
			case MSG_CHANNEL_REQUEST:
			{
				String request = r.string();
				boolean wantReply = r.bool();
				// exit-status and exit-signal are recorded; any other request that wants a reply
				// is refused.
				if (request.equals("exit-status"))
					conn.setExitStatus(r.uint32());
				else if (request.equals("exit-signal"))
				{
					conn.setExitSignal(r.string());
					// The core-dumped flag is skipped, and the language tag after the message is
					// not read.
					r.bool();
					conn.setExitMessage(r.string());
				}
				else if (wantReply)
					sendPacket(new Writer(MSG_CHANNEL_FAILURE).uint32(conn.getRemoteChannel()));
				break;
			}
			default:
				// SUCCESS and FAILURE count only while a session waits for the reply to its last
				// request; replies arriving in any other state, such as to a keepalive, are
				// ignored.
				if (conn.FOpenState != TElSSHClientTunnelConnection.REQUESTING)
					break;
				if (type == MSG_CHANNEL_SUCCESS)
					channelOpened(conn);
				else
				{
					// A refused exec, shell or subsystem reports the error and closes the channel.
					conn.getTunnel().doError(SBSSHConstants.SSH_TUNNEL_ERROR_OPEN_FAILED, conn.getData());
					sendClose(conn);
				}
		}
	}

	/**
	 * forwarded-tcpip for a remote port forwarding tunnel of the list (RFC 4254 section 7.2);
	 * other channel types the server opens are refused.
	 */
	protected void handleChannelOpen(Reader r)
	{
		String type = r.string();
		int sender = r.uint32();
		int window = r.uint32();
		int maxPacket = r.uint32();
		TElRemotePortForwardSSHTunnel tunnel = null;
		if (type.equals("forwarded-tcpip"))
		{
			// The address the connection came to is skipped; only the port picks the tunnel, and
			// the originator fields are not read.
			r.string();
			int port = r.uint32();
			for (int i = 0; FTunnelList != null && i < FTunnelList.getCount(); i++)
				if (FTunnelList.getTunnel(i) instanceof TElRemotePortForwardSSHTunnel)
				{
					TElRemotePortForwardSSHTunnel candidate = (TElRemotePortForwardSSHTunnel)FTunnelList.getTunnel(i);
					// Matches on the bound port or the requested port; with several matches, the
					// last one in the list wins.
					if (candidate.getBoundPort() == port || candidate.getPort() == port)
						tunnel = candidate;
				}
		}
		if (tunnel == null)
		{
			// Other channel types and unknown ports get OPEN_FAILURE with an empty description and
			// language.
			sendPacket(new Writer(MSG_CHANNEL_OPEN_FAILURE).uint32(sender).uint32(SBSSHConstants.SSH_TUNNEL_ERROR_ADMINISTRATIVELY_PROHIBITED).string("").string(""));
			return;
		}
		TElSSHClientTunnelConnection conn = newConnection(tunnel, null);
		conn.setRemoteChannel(sender);
		conn.setWindowSize(window);
		conn.setMaxPacketSize(maxPacket);
		// The confirmation carries the server's channel as recipient, then our number, window and
		// maximum packet size.
		sendPacket(new Writer(MSG_CHANNEL_OPEN_CONFIRMATION).uint32(sender).uint32(conn.getLocalChannel()).uint32(FDefaultWindowSize).uint32(FMaxSSHPacketSize));
		channelOpened(conn);
	}

	/** The reply to a tcpip-forward; with port 0 the server tells the port it bound. */
	protected void handleForwardReply(boolean success, Reader r)
	{
		// Pairs the reply with the oldest pending tcpip-forward. A reply with nothing pending is
		// ignored.
		TElRemotePortForwardSSHTunnel tunnel = FGlobalRequests.poll();
		if (tunnel == null)
			return;
		if (!success)
		{
			tunnel.doSetupFailed();
			return;
		}
		// The port is read only when Port was 0 and the payload has room after the type byte;
		// otherwise the requested port counts as the bound one.
		tunnel.setBoundPort(tunnel.getPort() == 0 && r.FData.length >= 5 ? r.uint32() : tunnel.getPort());
		tunnel.doSetupSucceeded();
	}

	protected void sendClose(TElSSHClientTunnelConnection conn)
	{
		// Marked before sending, so a second close request does nothing.
		conn.FCloseSent = true;
		conn.setLocalChannelClosed(true);
		sendPacket(new Writer(MSG_CHANNEL_CLOSE).uint32(conn.getRemoteChannel()));
	}

	/**
	 * Both sides closed the channel: the tunnel's OnClose and the connection's run; a command
	 * tunnel goes on with its next command; with CloseIfNoActiveTunnels the session ends with its
	 * last channel.
	 */
	protected void channelClosed(TElSSHClientTunnelConnection conn)
	{
		FConnections.remove(conn.getLocalChannel());
		// Also dropped from the FChannels list.
		FChannels.remove(conn);
		// OnClose and removeConnection run only for channels that reached OPEN; one that failed
		// while opening has already reported through OnError.
		boolean wasOpen = conn.FOpenState == TElSSHClientTunnelConnection.OPEN;
		conn.FOpenState = TElSSHClientTunnelConnection.CLOSED;
		TElCustomSSHTunnel tunnel = conn.getTunnel();
		if (wasOpen)
		{
			conn.closed();
			tunnel.removeConnection(conn);
		}
		// A command tunnel runs one channel per command: after command i closes, command i+1 opens
		// on a new channel with the same data. For example, 3 commands use 3 channels in turn.
		if (tunnel instanceof TElCommandSSHTunnel && tunnel.getTunnelList() != null && FActive)
		{
			TElCommandSSHTunnel command = (TElCommandSSHTunnel)tunnel;
			if (command.getActiveCommand() + 1 < command.getCommands().getCount())
			{
				command.setActiveCommand(command.getActiveCommand() + 1);
				connectTunnel(command, conn.getData(), null);
				return;
			}
		}
		// Reached when there is no next command; the session may end if nothing is left.
		checkActiveTunnels();
	}

	protected void checkActiveTunnels()
	{
		// Closes only when no channel is open or opening and no tcpip-forward awaits its answer.
		if (FCloseIfNoActiveTunnels && FActive && FConnections.isEmpty() && FGlobalRequests.isEmpty())
			close(false);
	}

	/**
	 * Sends channel data, as much as the connection's window and packet size allow per packet.
	 */
	protected void sendChannelData(TElSSHClientTunnelConnection conn, byte[] data, int offset, int length, boolean extended)
	{
		// One packet carrying the data as a string: its length, then the bytes from offset on.
		Writer w = new Writer(extended ? MSG_CHANNEL_EXTENDED_DATA : MSG_CHANNEL_DATA).uint32(conn.getRemoteChannel());
		if (extended)
			w.uint32(SBSSHConstants.SSH_EXTENDED_DATA_STDERR);
		w.uint32(length);
		w.write(data, offset, length);
		sendPacket(w);
	}

	/**
	 * Records the error, tells the server (DISCONNECT), then OnError, and closes the connection.
	 */
	protected void doError(int errorCode, String errorString)
	{
		FErrorString = errorString;
		// The reason is no-more-auth-methods for failed authentication, the server's own reason
		// for codes 101 to 115, and protocol error otherwise.
		if (FState == STATE_PACKETS && !FDisconnectSent)
			sendDisconnect(errorCode == SBSSHConstants.ERROR_SSH_AUTHENTICATION_FAILED ? SBSSHConstants.SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE
				: errorCode > 100 && errorCode <= 115 ? errorCode - 100 : SBSSHConstants.SSH_DISCONNECT_PROTOCOL_ERROR, errorString);
		if (FOnError.method.code != null)
			FOnError.invoke(this, errorCode);
		// close(true) follows; its DISCONNECT is skipped because FDisconnectSent is already set.
		close(true);
	}

	protected void sendDisconnect(int reason, String description)
	{
		// Set before sending so that close() does not send a second DISCONNECT.
		FDisconnectSent = true;
		try
		{
			sendPacket(new Writer(MSG_DISCONNECT).uint32(reason).string(description).string(""));
		}
		catch (RuntimeException e)
		{
			// the transport is gone already
		}
	}

	/**
	 * Ends the session (with a DISCONNECT when packets run); the open channels report their close.
	 */
	public void close(boolean forced)
	{
		// Returns at once when already closed, so repeated calls are harmless.
		if (FState == STATE_IDLE && !FActive)
			return;
		if (FState == STATE_PACKETS && !FDisconnectSent)
			sendDisconnect(SBSSHConstants.SSH_DISCONNECT_BY_APPLICATION, "Closed by the client");
		// The state goes to idle before the channels are closed, so sendPacket drops any message
		// their handlers send, and checkActiveTunnels sees FActive false.
		FState = STATE_IDLE;
		FActive = false;
		FInBuffer = new byte[0];
		// Iterates over a copy because channelClosed removes entries from FConnections.
		for (TElSSHClientTunnelConnection conn : new ArrayList<TElSSHClientTunnelConnection>(FConnections.values()))
			channelClosed(conn);
		FGlobalRequests.clear();
		if (FOnCloseConnection.method.code != null)
			FOnCloseConnection.invoke(this);
	}

	protected EElSSHError sessionNotEstablished()
	{
		return new EElSSHError(SBSSHConstants.ERROR_SSH_NOT_CONNECTED, "SSH session is not established");
	}

	/**
	 * With waitForData and data still unsent the close waits for it (the connection sends it as
	 * the window opens); the channel ends when the server's CLOSE comes too.
	 */
	@Override
	public void closeTunnel(TElSSHTunnelConnection connection, boolean waitForData)
	{
		TElSSHClientTunnelConnection conn = (TElSSHClientTunnelConnection)connection;
		// With unsent data the close is deferred, and the connection is marked to close once that
		// data has gone out.
		if (waitForData && conn.getHasUnsentData())
		{
			conn.setCloseWhenDataIsSent(true);
			return;
		}
		// Nothing to do if our CLOSE has already gone out or the channel is no longer known.
		if (conn.FCloseSent || !FConnections.containsKey(conn.getLocalChannel()))
			return;
		sendClose(conn);
		// If the server closed first, this completes the close; otherwise it completes when the
		// server's CLOSE arrives.
		if (conn.getRemoteChannelClosed())
			channelClosed(conn);
	}

	@Override
	public void sendTunnelEOF(int remoteChannel)
	{
		if (!FActive)
			throw sessionNotEstablished();
		// remoteChannel is the server's number for the channel.
		sendPacket(new Writer(MSG_CHANNEL_EOF).uint32(remoteChannel));
	}

	@Override
	public void sendTunnelSignal(int remoteChannel, byte[] signal)
	{
		if (!FActive)
			throw sessionNotEstablished();
		sendPacket(channelRequest(remoteChannel, "signal", false).bytes(signal));
	}

	@Override
	public void sendTerminalResize(int remoteChannel, int cols, int rows, int width, int height)
	{
		if (!FActive)
			throw sessionNotEstablished();
		// window-change carries columns, rows and pixel width and height, with no reply wanted.
		sendPacket(channelRequest(remoteChannel, "window-change", false).uint32(cols).uint32(rows).uint32(width).uint32(height));
	}

	@Override
	public void cancelTunnel(TElRemotePortForwardSSHTunnel tunnel)
	{
		if (!FActive)
			throw sessionNotEstablished();
		// Cancels with the bound port when known, otherwise the requested one. No reply is asked,
		// so FGlobalRequests is left alone.
		sendPacket(new Writer(MSG_GLOBAL_REQUEST).string("cancel-tcpip-forward").bool(false).string(bindAddress(tunnel))
			.uint32(tunnel.getBoundPort() != 0 ? tunnel.getBoundPort() : tunnel.getPort()));
	}

	/**
	 * An SSH_MSG_IGNORE (RFC 4253 section 11.2) with no data, or with data[index..index+length-1].
	 */
	public void sendIgnore()
	{
		sendIgnore(new byte[0], 0, 0);
	}

	public void sendIgnore(byte[] data, int index, int length)
	{
		if (FState != STATE_PACKETS)
			throw sessionNotEstablished();
		// Allowed during a key exchange too, since type 2 is below 50.
		sendPacket(new Writer(MSG_IGNORE).bytes(SBUtils.cloneArray(data, index, length)));
	}

	/**
	 * A keep-alive request on the connection's channel (its reply is not waited for).
	 */
	public void sendKeepAlive(TElSSHTunnelConnection connection)
	{
		if (!FActive)
			throw sessionNotEstablished();
		// The server's answer arrives as CHANNEL_SUCCESS or CHANNEL_FAILURE on an OPEN channel,
		// where handleChannelMessage ignores it.
		sendPacket(channelRequest(connection.getRemoteChannel(), "keepalive@openssh.com", true));
	}

	/**
	 * With ThreadSafe off the tunnels' shared lock is not taken: the owner runs the client on
	 * one thread.
	 */
	public void setThreadSafe(boolean value)
	{
		FSharedResource.setEnabled(value);
	}

	public void setOnDebugData(TSSHDataEvent value)
	{
		value.fpcDeepCopy(FOnDebugData);
	}

	public void setOnSendCommandRequest(TSSHCommandExecutionEvent value)
	{
		value.fpcDeepCopy(FOnSendCommandRequest);
	}

	public boolean getActive()
	{
		return FActive;
	}

	public short getVersion()
	{
		return FVersion;
	}

	public short getVersions()
	{
		return FVersions;
	}

	public void setVersions(short value)
	{
		FVersions = value;
	}

	public String getServerSoftwareName()
	{
		return FServerSoftwareName;
	}

	public String getServerCloseReason()
	{
		return FServerCloseReason;
	}

	public String getErrorString()
	{
		return FErrorString;
	}

	public TElSSHKey getServerKey()
	{
		return FServerKey;
	}

	public long getTotalBytesSent()
	{
		return FTotalBytesSent;
	}

	public long getTotalBytesReceived()
	{
		return FTotalBytesReceived;
	}

	public String getKbdIntName()
	{
		return FKbdIntName;
	}

	public String getKbdIntInstruction()
	{
		return FKbdIntInstruction;
	}

	public short getEncryptionAlgorithmClientToServer()
	{
		// Set when our NEWKEYS goes out.
		return (short)FSSH2Params.EncryptionAlgorithmCS;
	}

	public short getEncryptionAlgorithmServerToClient()
	{
		// Set when the server's NEWKEYS arrives.
		return (short)FSSH2Params.EncryptionAlgorithmSC;
	}

	public short getMacAlgorithmClientToServer()
	{
		return (short)FSSH2Params.MacAlgorithmCS;
	}

	public short getMacAlgorithmServerToClient()
	{
		return (short)FSSH2Params.MacAlgorithmSC;
	}

	public short getCompressionAlgorithmClientToServer()
	{
		return (short)FSSH2Params.CompAlgorithmCS;
	}

	public short getCompressionAlgorithmServerToClient()
	{
		return (short)FSSH2Params.CompAlgorithmSC;
	}

	public String getSoftwareName()
	{
		return FSoftwareName;
	}

	public void setSoftwareName(String value)
	{
		FSoftwareName = value;
	}

	public String getUserName()
	{
		return FUserName;
	}

	public void setUserName(String value)
	{
		FUserName = value;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public void setPassword(String value)
	{
		FPassword = value;
	}

	public String getClientHostName()
	{
		return FClientHostName;
	}

	public void setClientHostName(String value)
	{
		FClientHostName = value;
	}

	public String getClientUserName()
	{
		return FClientUserName;
	}

	public void setClientUserName(String value)
	{
		FClientUserName = value;
	}

	public int getAuthenticationTypes()
	{
		return FAuthenticationTypes;
	}

	public void setAuthenticationTypes(int value)
	{
		FAuthenticationTypes = value;
	}

	public int getAuthAttempts()
	{
		return FAuthAttempts;
	}

	public void setAuthAttempts(int value)
	{
		FAuthAttempts = value;
	}

	/**
	 * authType is one SSH_AUTH_TYPE_* bit; its bit number indexes the table.
	 */
	public int getAuthTypePriority(int authType)
	{
		// Example: the type 1 << 2 reads slot 2. A value of 0 has 32 trailing zeros, which is past
		// the 32-slot table and throws ArrayIndexOutOfBoundsException.
		return FAuthTypePriorities[Integer.numberOfTrailingZeros(authType)];
	}

	public void setAuthTypePriorities(int authType, int priority)
	{
		FAuthTypePriorities[Integer.numberOfTrailingZeros(authType)] = priority;
	}

	public TSBSSHAuthOrder getSSHAuthOrder()
	{
		return FSSHAuthOrder;
	}

	public void setSSHAuthOrder(TSBSSHAuthOrder value)
	{
		FSSHAuthOrder = value;
	}

	public TSBSSHCertAuthMode getCertAuthMode()
	{
		return FCertAuthMode;
	}

	public void setCertAuthMode(TSBSSHCertAuthMode value)
	{
		FCertAuthMode = value;
	}

	public boolean getRequestPasswordChange()
	{
		return FRequestPasswordChange;
	}

	public void setRequestPasswordChange(boolean value)
	{
		FRequestPasswordChange = value;
	}

	public boolean getAutoAdjustCiphers()
	{
		return FAutoAdjustCiphers;
	}

	public void setAutoAdjustCiphers(boolean value)
	{
		FAutoAdjustCiphers = value;
	}

	public boolean getEarlyIdString()
	{
		return FEarlyIdString;
	}

	public void setEarlyIdString(boolean value)
	{
		FEarlyIdString = value;
	}

	public boolean getForceCompression()
	{
		return FForceCompression;
	}

	public void setForceCompression(boolean value)
	{
		FForceCompression = value;
	}

	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}

	public void setCompressionLevel(int value)
	{
		FCompressionLevel = value;
	}

	public int getDefaultWindowSize()
	{
		return FDefaultWindowSize;
	}

	public void setDefaultWindowSize(int value)
	{
		FDefaultWindowSize = value;
	}

	public int getMinWindowSize()
	{
		return FMinWindowSize;
	}

	public void setMinWindowSize(int value)
	{
		FMinWindowSize = value;
	}

	public int getMaxSSHPacketSize()
	{
		return FMaxSSHPacketSize;
	}

	public void setMaxSSHPacketSize(int value)
	{
		FMaxSSHPacketSize = value;
	}

	public boolean getObfuscateHandshake()
	{
		return FObfuscateHandshake;
	}

	public void setObfuscateHandshake(boolean value)
	{
		FObfuscateHandshake = value;
	}

	public String getObfuscationPassword()
	{
		return FObfuscationPassword;
	}

	public void setObfuscationPassword(String value)
	{
		FObfuscationPassword = value;
	}

	public boolean getCloseIfNoActiveTunnels()
	{
		return FCloseIfNoActiveTunnels;
	}

	public void setCloseIfNoActiveTunnels(boolean value)
	{
		FCloseIfNoActiveTunnels = value;
	}

	public TElSSHCustomKeyStorage getKeyStorage()
	{
		return FKeyStorage;
	}

	public void setKeyStorage(TElSSHCustomKeyStorage value)
	{
		FKeyStorage = value;
	}

	public TElSSHCustomKeyStorage getTrustedKeys()
	{
		return FTrustedKeys;
	}

	public void setTrustedKeys(TElSSHCustomKeyStorage value)
	{
		FTrustedKeys = value;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager()
	{
		return FCryptoProviderManager;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	public boolean getEncryptionAlgorithm(short index)
	{
		// index is an SSH_EA_ constant; out of range it throws ArrayIndexOutOfBoundsException. The
		// other algorithm accessors below work the same way on their own tables.
		return FEncryptionAlgorithms[index];
	}

	public void setEncryptionAlgorithm(short index, boolean value)
	{
		FEncryptionAlgorithms[index] = value;
	}

	public int getEncryptionAlgorithmPriorities(short index)
	{
		return FEncryptionAlgorithmPriorities[index];
	}

	public void setEncryptionAlgorithmPriorities(short index, int value)
	{
		FEncryptionAlgorithmPriorities[index] = value;
	}

	public boolean getMACAlgorithm(short index)
	{
		return FMACAlgorithms[index];
	}

	public void setMACAlgorithm(short index, boolean value)
	{
		FMACAlgorithms[index] = value;
	}

	public int getMacAlgorithmPriorities(short index)
	{
		return FMacAlgorithmPriorities[index];
	}

	public void setMacAlgorithmPriorities(short index, int value)
	{
		FMacAlgorithmPriorities[index] = value;
	}

	public boolean getCompressionAlgorithm(short index)
	{
		return FCompressionAlgorithms[index];
	}

	public void setCompressionAlgorithm(short index, boolean value)
	{
		FCompressionAlgorithms[index] = value;
	}

	public int getCompressionAlgorithmPriorities(short index)
	{
		return FCompressionAlgorithmPriorities[index];
	}

	public void setCompressionAlgorithmPriorities(short index, int value)
	{
		FCompressionAlgorithmPriorities[index] = value;
	}

	public boolean getKexAlgorithm(short index)
	{
		return FKexAlgorithms[index];
	}

	public void setKexAlgorithm(short index, boolean value)
	{
		FKexAlgorithms[index] = value;
	}

	public int getKexAlgorithmPriorities(short index)
	{
		return FKexAlgorithmPriorities[index];
	}

	public void setKexAlgorithmPriorities(short index, int value)
	{
		FKexAlgorithmPriorities[index] = value;
	}

	public boolean getPublicKeyAlgorithm(short index)
	{
		return FPublicKeyAlgorithms[index];
	}

	public void setPublicKeyAlgorithm(short index, boolean value)
	{
		FPublicKeyAlgorithms[index] = value;
	}

	public int getPublicKeyAlgorithmPriorities(short index)
	{
		return FPublicKeyAlgorithmPriorities[index];
	}

	public void setPublicKeyAlgorithmPriorities(short index, int value)
	{
		FPublicKeyAlgorithmPriorities[index] = value;
	}

	public void setOnSend(TSSHSendEvent value)
	{
		// Copies into the existing holder rather than keeping the caller's object, so later
		// changes to value do not reach the client.
		value.fpcDeepCopy(FOnSend);
	}

	public void setOnReceive(TSSHReceiveEvent value)
	{
		value.fpcDeepCopy(FOnReceive);
	}

	public void setOnError(TSSHErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}

	public void setOnCloseConnection(TSSHCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationFailed);
	}

	public void setOnAuthenticationSuccess(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationSuccess);
	}

	public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationKeyboard);
	}

	public void setOnAuthenticationStart(TSSHAuthenticationStartEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationStart);
	}

	public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationAttempt);
	}

	public void setOnBanner(TSSHBannerEvent value)
	{
		value.fpcDeepCopy(FOnBanner);
	}

	public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnPrivateKeyNeeded);
	}

	public void setOnCiphersNegotiated(TNotifyEvent value)
	{
		value.fpcDeepCopy(FOnCiphersNegotiated);
	}

	public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent value)
	{
		value.fpcDeepCopy(FOnPasswordChangeRequest);
	}

	public void setOnKexInitReceived(TSSHKexInitReceivedEvent value)
	{
		value.fpcDeepCopy(FOnKexInitReceived);
	}

}
