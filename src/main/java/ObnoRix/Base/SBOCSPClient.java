package ObnoRix.Base;

/**
 * OCSP client unit (RFC 6960): request options, the hashes a CertID is made of, request extension
 * and algorithm writers, and the shared OCSP client manager.
 */
public final class SBOCSPClient
{
	/** Option: write the request's version. */
	public static final int ocoIncludeVersion = 1;
	/** Option: add the acceptable-response-types extension (basic responses). */
	public static final int ocoIncludeSupportedResponseTypes = 2;

	static TElOCSPClientManager G_Manager;
	static int G_ManagerRefCount;

	static {fpc_init_typed_consts_helper();};

	/** The certificate's issuer Name, as encoded in the certificate. */
	static byte[] issuerName(TElX509Certificate certificate)
	{
		TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
		if (!root.loadFromBuffer(certificate.getCertificateBinary()))
			return SBUtils.emptyArray();
		TElASN1ConstrainedTag tbs = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) root.getField(0)).getField(0);
		int i = tbs.getField(0).checkType((byte) 0xA0, true) ? 1 : 0;
		return tbs.getField(i + 2).saveToBuffer();
	}

	/** The hash (by its algorithm OID) of the certificate's issuer name. */
	public static byte[] issuerNameHash(TElX509Certificate certificate, byte[] hashAlgorithmOID)
	{
		byte[] name = issuerName(certificate);
		return TElHashFunction.hash(TElHashFunction.class, SBConstants.getHashAlgorithmByOID(hashAlgorithmOID), name, 0, name.length);
	}

	/** The hash of the certificate's public key (the subjectPublicKey bits). */
	static byte[] keyHash(TElX509Certificate certificate, int hashAlgorithm)
	{
		byte[][] blob = new byte[1][];
		certificate.getPublicKeyBlob(blob);
		return TElHashFunction.hash(TElHashFunction.class, hashAlgorithm, blob[0], 0, blob[0].length);
	}

	/** The SHA-1 hash of the certificate's public key, as a CertID and a responder key hash use it. */
	public static byte[] publicKeyHash(TElX509Certificate certificate)
	{
		return keyHash(certificate, SBConstants.SB_ALGORITHM_DGST_SHA1);
	}

	/** AlgorithmIdentifier { OID, NULL } of a hash algorithm. */
	public static byte[] writeHashAlgorithm(byte[] oid)
	{
		return SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(oid), SBASN1.writePrimitive((byte) 0x05, null)});
	}

	/** Extension { extnID, extnValue OCTET STRING }: value wrapped in the given tag first when it is nonzero. */
	public static byte[] writeExtension(byte[] oid, byte[] value, int tag)
	{
		byte[] inner = tag != 0 ? SBASN1.writePrimitive((byte) tag, value) : value;
		return SBASN1.writeArraySequence(new byte[][]{SBASN1.writeOID(oid), SBASN1.writeOctetString(inner)});
	}

	public static synchronized TElOCSPClientManager ocspClientManagerAddRef()
	{
		if (G_Manager == null)
			G_Manager = new TElOCSPClientManager();
		G_ManagerRefCount++;
		return G_Manager;
	}

	public static synchronized void ocspClientManagerRelease()
	{
		if (G_ManagerRefCount > 0 && --G_ManagerRefCount == 0)
		{
			G_Manager.Free();
			G_Manager = null;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
