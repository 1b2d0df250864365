package ObnoRix.Base;

/**
 * Message processing unit: RC2 parameter versions as key lengths (RFC 2268: 160 is 40 bits, 120
 * is 64, 58 is 128), whether a certificate is the one an issuer-and-serial names, AEAD ciphers by
 * algorithm id, and the count of decryptions made.
 */
public final class SBMessages
{
	/** Effective RC2 key bits by the last byte of the parameter version; 0 where none is defined. */
	public static final int[] RC2Identifiers2KeyLength = new int[256];
	static long G_TickCount;

	static
	{
		RC2Identifiers2KeyLength[160] = 40;
		RC2Identifiers2KeyLength[120] = 64;
		RC2Identifiers2KeyLength[58] = 128;
		fpc_init_typed_consts_helper();
	}

	/** True when the certificate's serial number and issuer name are the ones the issuer id gives. */
	public static boolean certCorrespondsToIssuer(TElX509Certificate certificate, TElPKCS7Issuer issuer)
	{
		return SBX509.serialNumberCorresponds(certificate, issuer.getSerialNumber()) && SBRDN.compareRDN(certificate.getIssuerRDN(), issuer.getIssuer());
	}

	/** The authenticating cipher for the AEAD algorithm id, or null when there is none for it. */
	public static TElSymmetricCrypto getAEADCrypto(TElSymmetricCryptoFactory factory, int algorithm)
	{
		if (algorithm == SBConstants.SB_ALGORITHM_AEAD_CHACHA20_POLY1305)
			return factory.createInstance(algorithm, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
		return null;
	}

	/** Counts one more decryption. */
	public static synchronized void tickCounter()
	{
		G_TickCount++;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
