/*
 * Defines the X.509 module's constants and a few static helpers that use them. The constants are
 * storage types, verification result flags, certificate and key file formats, error codes and
 * message texts. raiseX509Error turns an error code into an EElX509Error. The PVK helpers work as
 * a pipeline: pvk_DeriveKey builds an RC4 key from salt and password, and pvk_CheckKey uses that
 * key to test the start of an encrypted blob. The serial number helpers both read the shared
 * NegativeSerialWorkaround switch and undo each other's effect. openSystemStoreByName opens a
 * system certificate store through JNI.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

final public class SBX509 {

	
	
	// Storage types
	final public static byte BT_WINDOWS = 1;
	/**
	 * Each storage type value is a distinct power of two, so several types can be combined in one
	 * bit mask.
	 */
	final public static byte BT_PKCS11 = 2;
	final public static byte BT_FILE = 16;
	final public static byte BT_WAB = 4;
	final public static byte BT_OUTLOOK = 8;
	final public static byte BT_APPLE = 32;
	
	
	
	// Verification results
	final public static int vrBadData = 1;
	/**
	 * Each verification result is a distinct power of two, so one int can report several failures
	 * at once, e.g. vrRevoked | vrExpired = 10.
	 */
	final public static int vrRevoked = 2;
	final public static int vrNotYetValid = 4;
	final public static int vrExpired = 8;
	final public static int vrInvalidSignature = 16;
	final public static int vrUnknownCA = 32;
	final public static int vrCAUnauthorized = 64;
	final public static int vrCRLNotVerified = 128;
	final public static int vrOCSPNotVerified = 256;
	final public static int vrIdentityMismatch = 512;
	final public static int vrNoKeyUsage = 1024;
	final public static int vrBlocked = 2048;
	
	final public static int vrFailure = 4096; // error occurred when verifying a certificate
	final public static int vrChainLoop = 8192;  // chain invalidated due to a loop
	final public static int vrWeakAlgorithm = 16384; // chain invalidated because a weak algorithm was found
	final public static int vrUnused1 = 32768; // not used
	final public static int vrUnused2 = 65536; // not used
	final public static int vrUnused3 = 131072; // not used
	final public static int vrUnused4 = 262144; // not used
	final public static int vrUserEnforced = 524288;
	
	// Certificate Formats 
	final public static short cfUnknown = 0;
	/**
	 * Certificate format codes are plain sequential values, not bit flags.
	 */
	final public static short cfDER = 1;
	final public static short cfPEM = 2;
	final public static short cfPFX = 3;
	final public static short cfSPC = 4;
	
	// Key File Formats 
	final public static short kffUnknown = 0;
	/**
	 * Key file format codes are also sequential values starting at kffUnknown = 0.
	 */
	final public static short kffDER = 1;
	final public static short kffPEM = 2;
	final public static short kffPFX = 3;
	final public static short kffPVK = 4;
	final public static short kffNET = 5;
	final public static short kffPKCS8 = 6;
	
	
	
	
	final static short SB_MAX_CERT_LENGTH = -32768;
	
	
	
	// Algorithm identifiers (canonical names) 
	final public static String RSA_STR = "RSA";
	/**
	 * These canonical names are plain uppercase literals.
	 */
	final public static String DSA_STR = "DSA";
	
	
	
	
	final static short SB_CERT_BUFFER_SIZE = 4096;
	




	/**
	 * Throws only for the seven codes from SB_X509_ERROR_INVALID_PVK_FILE through
	 * SB_X509_ERROR_BUFFER_TOO_SMALL; codes below that range and codes from
	 * SB_X509_ERROR_NO_CERTIFICATE upward return without throwing.
	 */
	public static final void raiseX509Error(int E) {

		  if (E >= SB_X509_ERROR_INVALID_PVK_FILE) {
		  	switch (E)  {
		  		// The messages here are literals rather than the S* constants below, so editing
		  		// those constants does not change these texts.
		  		case SB_X509_ERROR_INVALID_PVK_FILE :  throw new EElX509Error(  E,  "Invalid file format (possibly not a PVK?)",  E );    	
		  		case SB_X509_ERROR_INVALID_PASSWORD :  throw new EElX509Error(  E,  "Incorrect password",  E );    	
		  		case SB_X509_ERROR_NO_PRIVATE_KEY :  throw new EElX509Error(  E,  "Private key not found",  E );    	
		  		case SB_X509_ERROR_UNSUPPORTED_ALGORITHM :  throw new EElX509Error(  E,  "Unknown algorithm",  E );    	
		  		case SB_X509_ERROR_INVALID_PRIVATE_KEY :  throw new EElX509Error(  E,  "No private key found",  E );    	
		  		case SB_X509_ERROR_INTERNAL_ERROR :  throw new EElX509Error(  E,  "Internal Error. Please contact ObnoRix support for details.",  E );    	
		  		case SB_X509_ERROR_BUFFER_TOO_SMALL :  throw new EElX509Error(  E,  "Not enough buffer space",  E );    	
		}  }}
	
	
	/**
	 * The certificate is built with a null argument and then filled from Buffer; whatever
	 * loadFromBuffer does with bad data reaches the caller unchanged.
	 */
	public static final TElX509Certificate certificateFromBuffer(byte[] Buffer) {
		TElX509Certificate result = new TElX509Certificate(null);
		result.loadFromBuffer(Buffer); 
		return result;
	}

	// Serializes the PVK header as six little-endian DWORDs
	public static final byte[] pvkHeaderToByteArray(TPVKHeader pvk) {
		
		byte[] result = new byte[0];
		
		// 24 bytes is six 4-byte fields.
		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[24], false, true);

		// Field offsets follow declaration order, four bytes apart: magic at 0, reserved at 4,
		// keytype at 8, encrypted at 12, saltlen at 16, keylen at 20.
		SBUtils.getByteArrayFromDWordLE(pvk.magic, result, 0);
		SBUtils.getByteArrayFromDWordLE(pvk.reserved, result, 4);
		SBUtils.getByteArrayFromDWordLE(pvk.keytype, result, 8);
		SBUtils.getByteArrayFromDWordLE(pvk.encrypted, result, 12);
		SBUtils.getByteArrayFromDWordLE(pvk.saltlen, result, 16);
		SBUtils.getByteArrayFromDWordLE(pvk.keylen, result, 20);

		return result;

	}

	/*
		 Derives the 16-byte RC4 key from SHA-1(Salt + Password).
		 With Root set only the first 5 bytes of the digest are kept
		 and the rest of the key is zeroed.
	 */
	public static final byte[] pvk_DeriveKey(byte[] Password, byte[] Salt, boolean Root) {
		TMessageDigest160 digest = new TMessageDigest160();
		byte[] buffer = new byte[0];
		byte[] outputBuffer = new byte[0];

		// The salt bytes come before the password bytes in the hashed input, so swapping the
		// arguments yields a different key.
		buffer = SBUtils.sbConcatArrays(Salt, Password);


		SBSHA.hashSHA1(buffer).fpcDeepCopy(digest);

		// The key is always 16 bytes long, whatever Root is.
		outputBuffer = (byte[]) system.fpc_setlength_dynarr_generic(outputBuffer, new byte[16], false, true);

		if (!Root) {
			// SHA-1 gives 20 bytes, and only the first 16 are copied, because the copy length is
			// the output length.
			SBUtils.sbMove(SBUtils.digestToByteArray160(digest), 0, outputBuffer, 0, (outputBuffer != null ? outputBuffer.length : 0));
		} else {
			// Copies 5 bytes, then zeroes the remaining 11 (offsets 5 to 15), so 5 + 11 fills all
			// 16 bytes.
			SBUtils.sbMove(SBUtils.digestToByteArray160(digest), 0, outputBuffer, 0, 5);
			SBUtils.zeroMemory(outputBuffer, 5, 11);
		}

		return outputBuffer;
	}


	// Decrypts the first four bytes of the blob with the key and checks them against the expected magic value
	static final boolean pvk_CheckKey(byte[] Key, byte[] Blob, int blobOffset, byte[][] Salt, int saltOffset,  TRC4Context RC4Context) {
		byte[] SaltFound;

		byte[] buffer = new byte[0];

		// The caller's RC4Context is initialized here with Key, so any state it held before is
		// replaced.
		SBRC4.initialize(RC4Context, Key);

		buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[4], false, true);
		// Only four bytes are read from Blob at blobOffset, so Blob must hold at least blobOffset
		// + 4 bytes.
		SBUtils.sbMove(Blob, blobOffset, buffer, 0, 4);

		byte[][] decrypted = new byte[][] { buffer };

		// The decrypted bytes come back through the one-element array, which serves as an out
		// parameter.
		SBRC4.decrypt(RC4Context, buffer, decrypted, 4);

		SaltFound = decrypted[0];

		// On a mismatch the method returns false and leaves Salt untouched.
		if (!(SBUtils.getInt32(SaltFound, 0) == 0x32415352)) {
			return false;
		}
		else {
			// On a match the four decrypted bytes go into Salt[0] at saltOffset, which is why Salt
			// is passed as an array of arrays.
			SBUtils.sbMove(SaltFound, 0, Salt[0], saltOffset, 4);
			return true;
		}    
	}

	/**
	 * Returns the store handle from JNI; a zero result from the first call leads to a second
	 * attempt, whose result is returned as is.
	 */
	static final long openSystemStoreByName(String StoreName, TSBStorageAccessType Access) {
		int flags;
		long result;

		// CERT_SYSTEM_STORE_* location flags, by access type ordinal
		switch (Access.fpcOrdinal())
		{
		    case 0:  flags = 0x40000;  break;
		    case 1:  flags = 0x10000;  break;
		    case 2:  flags = 0x70000;  break;
		    case 3:  flags = 0x20000;  break;
		    case 4:  flags = 0x90000;  break;
		    case 5:  flags = 0x80000;  break;
		    case 6:  flags = 0x50000;  break;
		    case 7:  flags = 0x60000;  break;
		    // Access ordinals above 7 open the store with no location flags.
		    default: flags = 0;  break;
		}
		    
		  JNI.Pointer name = JNI.Pointer.getInstance(StoreName, true);
		  try {
		    result = JNI.certOpenStore("System", 0x10001, 0L, flags, name);
		  } finally {
		    // The native name pointer is freed in finally, so it is released even if certOpenStore
		    // throws.
		    name.free();
		  }
		  if (result == 0) {
		    result = JNI.certOpenSystemStore(0L, StoreName); // second attempt through CertOpenSystemStore
		  }
		  return result;
	}




	/*
		Compares two byte strings, allowing one of them to carry one extra leading zero byte
	 */
	static final boolean compareInt32Mem(byte[] A, byte[] B) {
		boolean result;
		result = false;

		// A null array counts as length 0 in the size checks.
		int a_size = 0, b_size = 0;

		if (A != null) a_size = A.length;
		if (B != null) b_size = B.length;

		// Sizes that differ by more than one can never match, e.g. lengths 3 and 5 return false at
		// once.
		if (a_size != b_size && b_size != a_size + 1 && b_size != a_size - 1)
		{
			result = false;
			return result;
		}

		if (b_size == a_size)
		{
			result = SBUtils.compareMem(A, 0, B, 0);
			return result;
		}

		if (a_size + 1 == b_size)
		{
			// Example: A = {01, 02} and B = {00, 01, 02} match, because B's extra first byte is
			// zero and the rest equals A.
			if ((B[0] & 0xff) != 0)
			{
				result = false;
				return result;
			}
			result = SBUtils.compareMem(A, 0, B, 1);
			return result;
		}
		else if (a_size - 1 == b_size)
		{
			// This mirrors the case above with the roles swapped: A may carry the extra zero byte.
			if ((A[0] & 0xff) != 0)
			{
				result = false;
				return result;
			}
			result = SBUtils.compareMem(A, 1, B, 0);
			return result;
		}
		return result;
	}
	
	/**
	 * A mutable global switch read by both serialNumberCorresponds and getOriginalSerialNumber, so
	 * changing it changes how every certificate's serial is matched.
	 */
	public static boolean NegativeSerialWorkaround = true;
	
	public static final boolean serialNumberCorresponds(TElX509Certificate Cert, byte[] Serial) {
	  // When the certificate is flagged with a negative serial and the switch is on, the stored
	  // serial is expected to carry one leading zero byte, so 0x00 is prepended to Serial before
	  // comparing.
	  if (!Cert.getNegativeSerial() || !NegativeSerialWorkaround)
	    return SBUtils.compareContent(Cert.getSerialNumber(), Serial);
	  else
	    return SBUtils.compareContent(Cert.getSerialNumber(), SBUtils.sbConcatArrays(new byte[] { 0x00 }, Serial));
	}


	public static final byte[] getOriginalSerialNumber(TElX509Certificate Cert) {
	  byte[] sn = SBUtils.cloneArray(Cert.getSerialNumber());
	// Drops the first byte to undo that prefix, e.g. a stored {00, 80, 01} is returned as {80,
	// 01}; otherwise an unchanged copy is returned.
	if (Cert.getNegativeSerial() && NegativeSerialWorkaround) 
	    sn = SBUtils.cloneArray(sn, 1, (sn != null ? sn.length : 0) - 1);
	  return sn;
	}






	/**
	 * Every error code below is this base plus 1 to 20, e.g. SB_X509_ERROR_BUFFER_TOO_SMALL =
	 * 20480 + 7.
	 */
	final public static short ERROR_FACILITY_X509 = 20480;

	final public static int SB_X509_ERROR_INVALID_PVK_FILE = 20481;
	final public static int SB_X509_ERROR_INVALID_PASSWORD = 20482;
	final public static int SB_X509_ERROR_NO_PRIVATE_KEY = 20483;
	final public static int SB_X509_ERROR_UNSUPPORTED_ALGORITHM = 20484;
	final public static int SB_X509_ERROR_INVALID_PRIVATE_KEY = 20485;
	final public static int SB_X509_ERROR_INTERNAL_ERROR = 20486;
	final public static int SB_X509_ERROR_BUFFER_TOO_SMALL = 20487;
	final public static int SB_X509_ERROR_NO_CERTIFICATE = 20488;
	final public static int SB_X509_ERROR_UNRECOGNIZED_FORMAT = 20489;
	final public static int SB_X509_ERROR_EMPTY_ISSUER = 20490;
	final public static int SB_X509_ERROR_EMPTY_SUBJECT = 20491;
	final public static int SB_X509_ERROR_BLOB_SIZE_TOO_SMALL = 20492;
	final public static int SB_X509_ERROR_INVALID_TBS_CERTIFICATE = 20493;
	final public static int SB_X509_ERROR_CERTIFICATE_TOO_LONG = 20494;
	final public static int SB_X509_ERROR_INVALID_KEY_MATERIAL = 20495;
	final public static int SB_X509_ERROR_INVALID_PUBKEY_PARAMS = 20496;
	final public static int SB_X509_ERROR_CANT_SET_FRIENDLY_NAME = 20497;
	final public static int SB_X509_ERROR_UNSUPPORTED_KEY_TYPE = 20498;
	final public static int SB_X509_ERROR_FAILED_TO_CLONE_CONTEXT = 20499;
	final public static int SB_X509_ERROR_PRIVATE_KEY_NONEXTRACTABLE = 20500;
	
	
	final public static String SNoCertificateFound = "No certificate found";
	final public static String SInvalidCertificate = "No X.509 certificate data found";
	final public static String SInvalidPrivateKey = "No private key found";
	final public static String SInvalidPublicKey = "Invalid public key";
	/**
	 * Texts with %s placeholders expect one argument each; SInvalidPublicKeyParInnEx expects two.
	 */
	final public static String SKeyTypeNotSupported = "Key type is not supported [%s]";
	final public static String SInvalidtbsCert = "Invalid certificate data";
	final public static String SInvalidPublicKeyAlgorithm = "Invalid public key algorithm";
	final public static String SInvalidPublicKeyPar = "Invalid or unsupported public key in certificate <%s>";
	final public static String SInvalidPublicKeyParInnEx = "Invalid or unsupported public key in certificate <%s> (inner exception: %s)";
	final public static String SInvalidAlgorithmIdentifier = "Invalid algorithm identifier";
	final public static String SInvalidRequestSignature = "Invalid request signature";
	final public static String SInvalidParameter = "Invalid parameter";
	final public static String SInvalidPointer = "Invalid pointer";
	final public static String SCertIsNotBeingGenerated = "Certificate is not being generated (use BeginGenerate() method)";
	final public static String SCertAlgorithmMismatch = "Certificate algorithm mismatch";
	final public static String SInvalidSignatureAlgorithm = "Invalid signature algorithm";
	final public static String SPrivateKeyNotFound = "Private key not found";
	final public static String SAlgorithmUnsupportedByCryptoProvider = "Algorithm unsupported by the underlying cryptographic provider";
	final public static String SInvalidPassword = "Invalid password";
	final public static String SInvalidPKCS15ASN1Data = "Invalid PKCS#15 ASN.1 data";
	final public static String SUnknownAlgorithm = "Unknown algorithm";
	final public static String SInternalError = "Internal Error. Please contact ObnoRix support for details.";
	final public static String SPublicKeyTooLong = "Public key is too long";
	final public static String SCertificateTooLong = "Certificate is too long";
	final public static String SPrivateKeyNotExtractable = "Private key not extractable";
	final public static String SFailedToSetFriendlyName = "Failed to set certificate friendly name";
	final public static String sIncorrectPassphrase = "Incorrect password";
	final public static String sInvalidPVKFormat = "Invalid file format (possibly not a PVK?)";
	final public static String sNotEnoughBufferSpace = "Not enough buffer space";
	

}
