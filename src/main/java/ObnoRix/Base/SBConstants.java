/*
 * Holds the numeric algorithm ids, the encoded OID constants and the tables that translate between
 * them, plus shared byte constants for CRLF and PEM boundary lines. Each OID is built once during
 * class initialization from its dotted form by oidConst. Three Object[][] tables pair ids with
 * OIDs: ALGORITHM_OIDS for the generic 0x70xx–0x75xx ids, SIG_OIDS for certificate signature ids
 * together with their hash, and PK_OIDS for certificate public-key ids. The lookups oidOf and idOf
 * scan a table from the front, so the first matching row wins in each direction. Range predicates
 * classify generic ids by their high byte, and normalizeAlgorithmConstant folds certificate ids
 * into the generic public-key ids.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

/**
 * Shared byte constants.
 */
public final class SBConstants
{
	/**
	 * Created empty here and filled by the static block below; fpcDeepCopy writes into an existing
	 * object, so this instance must exist before that block runs, which the textual order of
	 * static initialization guarantees.
	 */
	public static TByteArrayConst CRLFByteArray = new TByteArrayConst();

	static
	{
		// Builds the two bytes CR LF from a literal, wraps them as a TByteArrayConst and
		// deep-copies that into CRLFByteArray, so the public field keeps referring to the object
		// created above.
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\r\n",(short)0))).fpcDeepCopy(CRLFByteArray);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}


	// Algorithm identifiers, their OIDs, and the look-ups between them
	// The numeric ids are the values the code compares: public-key/signature algorithms 0..12 (as
	// in certificates), symmetric 0x70xx, hash 0x71xx, HMAC 0x73xx, public-key key types 0x74xx.
	// OIDs are the encoded content bytes of the public standard OIDs (PKCS#1, X9.57, X9.62, NIST,
	// BSI TR-03111, RFC 4357).

	public static final int SB_ALGORITHM_UNKNOWN = 32767;
	/**
	 * 513 is 0x0201, outside every range the is...Algorithm predicates test, so all of them return
	 * false for MGF1.
	 */
	public static final int SB_ALGORITHM_MGF1 = 513;

	/**
	 * Symmetric ids share the high byte 0x70: RC4 is 28673 = 0x7001, and isSymmetricKeyAlgorithm
	 * accepts 0x7001 to 0x70FF.
	 */
	public static final int SB_ALGORITHM_CNT_RC4 = 28673;
	public static final int SB_ALGORITHM_CNT_DES = 28674;
	public static final int SB_ALGORITHM_CNT_3DES = 28675;
	public static final int SB_ALGORITHM_CNT_RC2 = 28676;
	public static final int SB_ALGORITHM_CNT_AES128 = 28677;
	public static final int SB_ALGORITHM_CNT_AES192 = 28678;
	public static final int SB_ALGORITHM_CNT_AES256 = 28679;
	/**
	 * 28704 is 0x7020. ALGORITHM_OIDS has no row for this id, so getOIDByAlgorithm returns an
	 * empty array for it; the ChaCha20-Poly1305 OID maps to the AEAD id instead.
	 */
	public static final int SB_ALGORITHM_CNT_CHACHA20 = 28704;
	/** Any symmetric algorithm: the key's algorithm is set later. */
	public static final int SB_ALGORITHM_CNT_SYMMETRIC = 28706;
	public static final int SB_ALGORITHM_CNT_GOST_28147_1989 = 28707;

	/**
	 * Hash ids run from 0x7101 (SHA-1, 28929). SSL3 (0x710B) and MD4 have no OID row, so
	 * isHashAlgorithm is true for them while getOIDByHashAlgorithm returns an empty array.
	 */
	public static final int SB_ALGORITHM_DGST_SHA1 = 28929;
	public static final int SB_ALGORITHM_DGST_MD5 = 28930;
	public static final int SB_ALGORITHM_DGST_MD2 = 28931;
	public static final int SB_ALGORITHM_DGST_SHA256 = 28932;
	public static final int SB_ALGORITHM_DGST_SHA384 = 28933;
	public static final int SB_ALGORITHM_DGST_SHA512 = 28934;
	public static final int SB_ALGORITHM_DGST_SHA224 = 28935;
	public static final int SB_ALGORITHM_DGST_MD4 = 28936;
	public static final int SB_ALGORITHM_DGST_RIPEMD160 = 28937;
	public static final int SB_ALGORITHM_DGST_SSL3 = 28939;

	/**
	 * MAC ids run 0x7301 to 0x7308; each HMAC here except the generic one has both an OID row and
	 * a hash in getHashAlgorithmByHMACAlgorithm.
	 */
	public static final int SB_ALGORITHM_MAC_HMACSHA1 = 29441;
	public static final int SB_ALGORITHM_MAC_HMACSHA224 = 29442;
	public static final int SB_ALGORITHM_MAC_HMACSHA256 = 29443;
	public static final int SB_ALGORITHM_MAC_HMACSHA384 = 29444;
	public static final int SB_ALGORITHM_MAC_HMACSHA512 = 29445;
	public static final int SB_ALGORITHM_MAC_HMACMD5 = 29446;
	public static final int SB_ALGORITHM_MAC_HMACRIPEMD = 29447;
	/** HMAC over a hash named separately (CryptoAPI's CALG_HMAC). */
	public static final int SB_ALGORITHM_MAC_HMAC = 29448;

	/**
	 * 29953 is 0x7501, the only id that isAEADAlgorithm accepts among these constants.
	 */
	public static final int SB_ALGORITHM_AEAD_CHACHA20_POLY1305 = 29953;

	/**
	 * Public-key ids run from 0x7401; ECDSA, SRP and ElGamal have no row in ALGORITHM_OIDS, so no
	 * OID is returned for them.
	 */
	public static final int SB_ALGORITHM_PK_RSA = 29697;
	public static final int SB_ALGORITHM_PK_DSA = 29698;
	public static final int SB_ALGORITHM_PK_DH = 29699;
	public static final int SB_ALGORITHM_PK_GOST_R3410_1994 = 29700;
	public static final int SB_ALGORITHM_PK_EC = 29701;
	public static final int SB_ALGORITHM_PK_ECDSA = 29702;
	public static final int SB_ALGORITHM_PK_SRP = 29703;
	public static final int SB_ALGORITHM_PK_ELGAMAL = 29704;
	public static final int SB_ALGORITHM_PK_GOST_R3410_2001 = 29705;

	// certificate public-key and signature algorithms
	public static final int SB_CERT_ALGORITHM_ID_RSA_ENCRYPTION = 0;
	/**
	 * Certificate ids are small numbers; 13, 20 and 22 are not defined here, and
	 * normalizeAlgorithmConstant returns such ids unchanged.
	 */
	public static final int SB_CERT_ALGORITHM_MD2_RSA_ENCRYPTION = 1;
	public static final int SB_CERT_ALGORITHM_MD5_RSA_ENCRYPTION = 2;
	public static final int SB_CERT_ALGORITHM_SHA1_RSA_ENCRYPTION = 3;
	public static final int SB_CERT_ALGORITHM_ID_DSA = 4;
	public static final int SB_CERT_ALGORITHM_ID_DSA_SHA1 = 5;
	public static final int SB_CERT_ALGORITHM_DH_PUBLIC = 6;
	public static final int SB_CERT_ALGORITHM_SHA224_RSA_ENCRYPTION = 7;
	public static final int SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION = 8;
	public static final int SB_CERT_ALGORITHM_SHA384_RSA_ENCRYPTION = 9;
	public static final int SB_CERT_ALGORITHM_SHA512_RSA_ENCRYPTION = 10;
	public static final int SB_CERT_ALGORITHM_ID_RSAPSS = 11;
	public static final int SB_CERT_ALGORITHM_ID_RSAOAEP = 12;
	/**
	 * EC takes 21 rather than 13; PK_OIDS and normalizeAlgorithmConstant both use 21.
	 */
	public static final int SB_CERT_ALGORITHM_EC = 21;
	public static final int SB_CERT_ALGORITHM_SHA1_ECDSA = 14;
	public static final int SB_CERT_ALGORITHM_RECOMMENDED_ECDSA = 15;
	public static final int SB_CERT_ALGORITHM_SHA224_ECDSA = 16;
	public static final int SB_CERT_ALGORITHM_SHA256_ECDSA = 17;
	public static final int SB_CERT_ALGORITHM_SHA384_ECDSA = 18;
	public static final int SB_CERT_ALGORITHM_SHA512_ECDSA = 19;
	public static final int SB_CERT_ALGORITHM_GOST_R3410_1994 = 23;
	public static final int SB_CERT_ALGORITHM_GOST_R3410_2001 = 24;

	/**
	 * Converts the dotted form with SBStrUtils.strToOID into the encoded OID content (no tag or
	 * length); called only from static initializers, so each OID is built once.
	 */
	static TByteArrayConst oidConst(String dotted)
	{
		return TByteArrayConst.assign(SBStrUtils.strToOID(dotted));
	}

	/**
	 * These fields are not compile-time constants and are set in textual order, so the lookup
	 * tables further down, which read them, must stay below every OID they name or they would hold
	 * null.
	 */
	public static final TByteArrayConst SB_OID_RSAENCRYPTION = oidConst("1.2.840.113549.1.1.1");
	public static final TByteArrayConst SB_OID_MD2_RSAENCRYPTION = oidConst("1.2.840.113549.1.1.2");
	public static final TByteArrayConst SB_OID_MD5_RSAENCRYPTION = oidConst("1.2.840.113549.1.1.4");
	public static final TByteArrayConst SB_OID_SHA1_RSAENCRYPTION = oidConst("1.2.840.113549.1.1.5");
	public static final TByteArrayConst SB_OID_RSAOAEP = oidConst("1.2.840.113549.1.1.7");
	public static final TByteArrayConst SB_OID_MGF1 = oidConst("1.2.840.113549.1.1.8");
	public static final TByteArrayConst SB_OID_RSAPSS = oidConst("1.2.840.113549.1.1.10");
	public static final TByteArrayConst SB_OID_SHA256_RSAENCRYPTION = oidConst("1.2.840.113549.1.1.11");
	public static final TByteArrayConst SB_OID_SHA384_RSAENCRYPTION = oidConst("1.2.840.113549.1.1.12");
	public static final TByteArrayConst SB_OID_SHA512_RSAENCRYPTION = oidConst("1.2.840.113549.1.1.13");
	public static final TByteArrayConst SB_OID_SHA224_RSAENCRYPTION = oidConst("1.2.840.113549.1.1.14");
	/** OIW sha1WithRSASignature. */
	public static final TByteArrayConst SB_OID_SHA1_RSAENCRYPTION2 = oidConst("1.3.14.3.2.29");
	/**
	 * Refers to the same object as the OIW OID above, not to the PKCS#1 sha1WithRSAEncryption OID.
	 */
	public static final TByteArrayConst SB_OID_SHA1_RSA = SB_OID_SHA1_RSAENCRYPTION2;
	public static final TByteArrayConst SB_OID_DSA = oidConst("1.2.840.10040.4.1");
	public static final TByteArrayConst SB_OID_DSA_SHA1 = oidConst("1.2.840.10040.4.3");
	public static final TByteArrayConst SB_OID_DH = oidConst("1.2.840.10046.2.1");
	public static final TByteArrayConst SB_OID_EC_KEY = oidConst("1.2.840.10045.2.1");
	public static final TByteArrayConst SB_OID_ECDSA_SHA1 = oidConst("1.2.840.10045.4.1");
	public static final TByteArrayConst SB_OID_ECDSA_RECOMMENDED = oidConst("1.2.840.10045.4.2");
	public static final TByteArrayConst SB_OID_ECDSA_SHA224 = oidConst("1.2.840.10045.4.3.1");
	public static final TByteArrayConst SB_OID_ECDSA_SHA256 = oidConst("1.2.840.10045.4.3.2");
	public static final TByteArrayConst SB_OID_ECDSA_SHA384 = oidConst("1.2.840.10045.4.3.3");
	public static final TByteArrayConst SB_OID_ECDSA_SHA512 = oidConst("1.2.840.10045.4.3.4");
	/**
	 * The plain ECDSA OIDs have no rows in SIG_OIDS, so getSigAlgorithmByOID returns
	 * SB_ALGORITHM_UNKNOWN for them.
	 */
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA1 = oidConst("0.4.0.127.0.7.1.1.4.1.1");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA224 = oidConst("0.4.0.127.0.7.1.1.4.1.2");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA256 = oidConst("0.4.0.127.0.7.1.1.4.1.3");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA384 = oidConst("0.4.0.127.0.7.1.1.4.1.4");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_SHA512 = oidConst("0.4.0.127.0.7.1.1.4.1.5");
	public static final TByteArrayConst SB_OID_ECDSA_PLAIN_RIPEMD160 = oidConst("0.4.0.127.0.7.1.1.4.1.6");
	/**
	 * The field-type OIDs appear in no lookup table; they are only compared or written directly.
	 */
	public static final TByteArrayConst SB_OID_FLD_TYPE_FP = oidConst("1.2.840.10045.1.1");
	public static final TByteArrayConst SB_OID_FLD_TYPE_F2M = oidConst("1.2.840.10045.1.2");
	/** A field given by explicit parameters rather than by a named curve. */
	public static final TByteArrayConst SB_OID_FLD_CUSTOM = TByteArrayConst.assign(SBUtils.emptyArray());
	public static final TByteArrayConst SB_OID_GOST_R3410_2001 = oidConst("1.2.643.2.2.19");
	public static final TByteArrayConst SB_OID_GOST_R3410_1994 = oidConst("1.2.643.2.2.20");
	public static final TByteArrayConst SB_OID_RC2_CBC = oidConst("1.2.840.113549.3.2");
	public static final TByteArrayConst SB_OID_RC4 = oidConst("1.2.840.113549.3.4");
	public static final TByteArrayConst SB_OID_DES_EDE3_CBC = oidConst("1.2.840.113549.3.7");
	public static final TByteArrayConst SB_OID_DES_CBC = oidConst("1.3.14.3.2.7");
	public static final TByteArrayConst SB_OID_AES128_CBC = oidConst("2.16.840.1.101.3.4.1.2");
	public static final TByteArrayConst SB_OID_AES192_CBC = oidConst("2.16.840.1.101.3.4.1.22");
	public static final TByteArrayConst SB_OID_AES256_CBC = oidConst("2.16.840.1.101.3.4.1.42");
	public static final TByteArrayConst SB_OID_GOST_28147_1989 = oidConst("1.2.643.2.2.21");
	public static final TByteArrayConst SB_OID_CHACHA20_POLY1305 = oidConst("1.2.840.113549.1.9.16.3.18");
	public static final TByteArrayConst SB_OID_SHA1 = oidConst("1.3.14.3.2.26");
	public static final TByteArrayConst SB_OID_MD2 = oidConst("1.2.840.113549.2.2");
	public static final TByteArrayConst SB_OID_MD5 = oidConst("1.2.840.113549.2.5");
	public static final TByteArrayConst SB_OID_SHA256 = oidConst("2.16.840.1.101.3.4.2.1");
	public static final TByteArrayConst SB_OID_SHA384 = oidConst("2.16.840.1.101.3.4.2.2");
	public static final TByteArrayConst SB_OID_SHA512 = oidConst("2.16.840.1.101.3.4.2.3");
	public static final TByteArrayConst SB_OID_SHA224 = oidConst("2.16.840.1.101.3.4.2.4");
	public static final TByteArrayConst SB_OID_RIPEMD160 = oidConst("1.3.36.3.2.1");
	public static final TByteArrayConst SB_OID_HMACSHA1 = oidConst("1.2.840.113549.2.7");
	public static final TByteArrayConst SB_OID_HMACSHA224 = oidConst("1.2.840.113549.2.8");
	public static final TByteArrayConst SB_OID_HMACSHA256 = oidConst("1.2.840.113549.2.9");
	public static final TByteArrayConst SB_OID_HMACSHA384 = oidConst("1.2.840.113549.2.10");
	public static final TByteArrayConst SB_OID_HMACSHA512 = oidConst("1.2.840.113549.2.11");

	// {algorithm id, OID} of every algorithm known by OID; the first entry of an id is its OID.
	static final Object[][] ALGORITHM_OIDS = {
		{SB_ALGORITHM_CNT_RC4, SB_OID_RC4}, {SB_ALGORITHM_CNT_DES, SB_OID_DES_CBC},
		{SB_ALGORITHM_CNT_3DES, SB_OID_DES_EDE3_CBC}, {SB_ALGORITHM_CNT_RC2, SB_OID_RC2_CBC},
		{SB_ALGORITHM_CNT_AES128, SB_OID_AES128_CBC}, {SB_ALGORITHM_CNT_AES192, SB_OID_AES192_CBC},
		{SB_ALGORITHM_CNT_AES256, SB_OID_AES256_CBC}, {SB_ALGORITHM_CNT_GOST_28147_1989, SB_OID_GOST_28147_1989},
		{SB_ALGORITHM_AEAD_CHACHA20_POLY1305, SB_OID_CHACHA20_POLY1305},
		{SB_ALGORITHM_DGST_SHA1, SB_OID_SHA1}, {SB_ALGORITHM_DGST_MD5, SB_OID_MD5}, {SB_ALGORITHM_DGST_MD2, SB_OID_MD2},
		{SB_ALGORITHM_DGST_SHA256, SB_OID_SHA256}, {SB_ALGORITHM_DGST_SHA384, SB_OID_SHA384},
		{SB_ALGORITHM_DGST_SHA512, SB_OID_SHA512}, {SB_ALGORITHM_DGST_SHA224, SB_OID_SHA224},
		{SB_ALGORITHM_DGST_RIPEMD160, SB_OID_RIPEMD160},
		{SB_ALGORITHM_MAC_HMACSHA1, SB_OID_HMACSHA1}, {SB_ALGORITHM_MAC_HMACSHA224, SB_OID_HMACSHA224},
		{SB_ALGORITHM_MAC_HMACSHA256, SB_OID_HMACSHA256}, {SB_ALGORITHM_MAC_HMACSHA384, SB_OID_HMACSHA384},
		{SB_ALGORITHM_MAC_HMACSHA512, SB_OID_HMACSHA512},
		{SB_ALGORITHM_PK_RSA, SB_OID_RSAENCRYPTION}, {SB_ALGORITHM_PK_DSA, SB_OID_DSA},
		{SB_ALGORITHM_PK_DH, SB_OID_DH}, {SB_ALGORITHM_PK_EC, SB_OID_EC_KEY},
		{SB_ALGORITHM_PK_GOST_R3410_1994, SB_OID_GOST_R3410_1994},
		{SB_ALGORITHM_PK_GOST_R3410_2001, SB_OID_GOST_R3410_2001},
		{SB_ALGORITHM_MGF1, SB_OID_MGF1}};

	// {certificate algorithm id, OID, hash algorithm} of the signature algorithms
	static final Object[][] SIG_OIDS = {
		{SB_CERT_ALGORITHM_MD2_RSA_ENCRYPTION, SB_OID_MD2_RSAENCRYPTION, SB_ALGORITHM_DGST_MD2},
		{SB_CERT_ALGORITHM_MD5_RSA_ENCRYPTION, SB_OID_MD5_RSAENCRYPTION, SB_ALGORITHM_DGST_MD5},
		{SB_CERT_ALGORITHM_SHA1_RSA_ENCRYPTION, SB_OID_SHA1_RSAENCRYPTION, SB_ALGORITHM_DGST_SHA1},
		{SB_CERT_ALGORITHM_SHA1_RSA_ENCRYPTION, SB_OID_SHA1_RSAENCRYPTION2, SB_ALGORITHM_DGST_SHA1},
		{SB_CERT_ALGORITHM_ID_DSA_SHA1, SB_OID_DSA_SHA1, SB_ALGORITHM_DGST_SHA1},
		{SB_CERT_ALGORITHM_SHA224_RSA_ENCRYPTION, SB_OID_SHA224_RSAENCRYPTION, SB_ALGORITHM_DGST_SHA224},
		{SB_CERT_ALGORITHM_SHA256_RSA_ENCRYPTION, SB_OID_SHA256_RSAENCRYPTION, SB_ALGORITHM_DGST_SHA256},
		{SB_CERT_ALGORITHM_SHA384_RSA_ENCRYPTION, SB_OID_SHA384_RSAENCRYPTION, SB_ALGORITHM_DGST_SHA384},
		{SB_CERT_ALGORITHM_SHA512_RSA_ENCRYPTION, SB_OID_SHA512_RSAENCRYPTION, SB_ALGORITHM_DGST_SHA512},
		{SB_CERT_ALGORITHM_SHA1_ECDSA, SB_OID_ECDSA_SHA1, SB_ALGORITHM_DGST_SHA1},
		{SB_CERT_ALGORITHM_RECOMMENDED_ECDSA, SB_OID_ECDSA_RECOMMENDED, SB_ALGORITHM_UNKNOWN},
		{SB_CERT_ALGORITHM_SHA224_ECDSA, SB_OID_ECDSA_SHA224, SB_ALGORITHM_DGST_SHA224},
		{SB_CERT_ALGORITHM_SHA256_ECDSA, SB_OID_ECDSA_SHA256, SB_ALGORITHM_DGST_SHA256},
		{SB_CERT_ALGORITHM_SHA384_ECDSA, SB_OID_ECDSA_SHA384, SB_ALGORITHM_DGST_SHA384},
		{SB_CERT_ALGORITHM_SHA512_ECDSA, SB_OID_ECDSA_SHA512, SB_ALGORITHM_DGST_SHA512}};

	// {certificate algorithm id, OID} of the public-key algorithms
	static final Object[][] PK_OIDS = {
		{SB_CERT_ALGORITHM_ID_RSA_ENCRYPTION, SB_OID_RSAENCRYPTION}, {SB_CERT_ALGORITHM_ID_DSA, SB_OID_DSA},
		{SB_CERT_ALGORITHM_DH_PUBLIC, SB_OID_DH}, {SB_CERT_ALGORITHM_ID_RSAPSS, SB_OID_RSAPSS},
		{SB_CERT_ALGORITHM_ID_RSAOAEP, SB_OID_RSAOAEP}, {SB_CERT_ALGORITHM_EC, SB_OID_EC_KEY},
		{SB_CERT_ALGORITHM_GOST_R3410_1994, SB_OID_GOST_R3410_1994},
		{SB_CERT_ALGORITHM_GOST_R3410_2001, SB_OID_GOST_R3410_2001}};

	/**
	 * Unboxes the id of each row and returns the OID of the first match, or an empty array; for
	 * SIG_OIDS and id 3 the PKCS#1 row comes first, so the PKCS#1 OID is returned, never the OIW
	 * one.
	 */
	static byte[] oidOf(Object[][] table, int id)
	{
		for (Object[] e : table)
			if ((Integer) e[0] == id)
				return TByteArrayConst.assign((TByteArrayConst) e[1]);
		return SBUtils.emptyArray();
	}

	/**
	 * Compares OID contents byte for byte and returns the first matching id; both SHA-1 RSA OIDs
	 * give 3. A miss always gives SB_ALGORITHM_UNKNOWN (32767), even in the certificate tables.
	 */
	static int idOf(Object[][] table, byte[] oid)
	{
		for (Object[] e : table)
			if (SBUtils.compareContent(oid, TByteArrayConst.assign_2((TByteArrayConst) e[1])))
				return (Integer) e[0];
		return SB_ALGORITHM_UNKNOWN;
	}

	/** The algorithm with this OID. With useDefault, a signature OID gives its hash's algorithm's owner. */
	public static int getAlgorithmByOID(byte[] oid, boolean useDefault)
	{
		// A plain algorithm OID such as rsaEncryption resolves here to SB_ALGORITHM_PK_RSA without
		// the fallback.
		int result = idOf(ALGORITHM_OIDS, oid);
		if (result == SB_ALGORITHM_UNKNOWN && useDefault)
		{
			// Only these three OIDs get a fallback; a signature OID such as
			// sha256WithRSAEncryption is not in ALGORITHM_OIDS and still returns
			// SB_ALGORITHM_UNKNOWN with useDefault set.
			if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SB_OID_RSAPSS)) || SBUtils.compareContent(oid, TByteArrayConst.assign_2(SB_OID_RSAOAEP)))
				result = SB_ALGORITHM_PK_RSA;
			else if (SBUtils.compareContent(oid, TByteArrayConst.assign_2(SB_OID_DSA_SHA1)))
				result = SB_ALGORITHM_PK_DSA;
		}
		return result;
	}

	public static byte[] getOIDByAlgorithm(int algorithm)
	{
		return oidOf(ALGORITHM_OIDS, algorithm);
	}

	public static int getHashAlgorithmByOID(byte[] oid)
	{
		int result = idOf(ALGORITHM_OIDS, oid);
		// The table holds MAC and key OIDs too; the HMAC-SHA256 OID resolves to 29443, which is
		// not a hash id, so SB_ALGORITHM_UNKNOWN is returned.
		return isHashAlgorithm(result) ? result : SB_ALGORITHM_UNKNOWN;
	}

	public static byte[] getOIDByHashAlgorithm(int algorithm)
	{
		// The guard keeps non-hash ids out: without it SB_ALGORITHM_PK_RSA would return the
		// rsaEncryption OID.
		return isHashAlgorithm(algorithm) ? oidOf(ALGORITHM_OIDS, algorithm) : SBUtils.emptyArray();
	}

	public static byte[] getOIDByPKAlgorithm(int algorithm)
	{
		// Takes certificate ids, not 0x74xx ids: passing 0 gives rsaEncryption, while
		// SB_ALGORITHM_PK_RSA (29697) finds no row and gives an empty array.
		return oidOf(PK_OIDS, algorithm);
	}

	public static byte[] getOIDBySigAlgorithm(int algorithm)
	{
		return oidOf(SIG_OIDS, algorithm);
	}

	public static int getSigAlgorithmByOID(byte[] oid)
	{
		// Accepts both the PKCS#1 and the OIW SHA-1 RSA OIDs, returning 3 for either.
		return idOf(SIG_OIDS, oid);
	}

	public static int getHashAlgorithmBySigAlgorithm(int algorithm)
	{
		// Reads the third column of the first matching row; the recommended-ECDSA row holds
		// SB_ALGORITHM_UNKNOWN, and ids with no row give the same value.
		for (Object[] e : SIG_OIDS)
			if ((Integer) e[0] == algorithm)
				return (Integer) e[2];
		return SB_ALGORITHM_UNKNOWN;
	}

	/** The hash of an MGF1 mask: MGF1 without parameters uses SHA-1 (PKCS#1). */
	public static int hashAlgorithmByMGF1(int algorithm)
	{
		// Only MGF1 itself maps, to SHA-1; any other id gives SB_ALGORITHM_UNKNOWN.
		return algorithm == SB_ALGORITHM_MGF1 ? SB_ALGORITHM_DGST_SHA1 : SB_ALGORITHM_UNKNOWN;
	}

	public static int getHashAlgorithmByHMACAlgorithm(int algorithm)
	{
		// The generic SB_ALGORITHM_MAC_HMAC (29448) has no case, as its hash is given separately,
		// and falls to the default.
		switch (algorithm)
		{
			case SB_ALGORITHM_MAC_HMACSHA1 : return SB_ALGORITHM_DGST_SHA1;
			case SB_ALGORITHM_MAC_HMACSHA224 : return SB_ALGORITHM_DGST_SHA224;
			case SB_ALGORITHM_MAC_HMACSHA256 : return SB_ALGORITHM_DGST_SHA256;
			case SB_ALGORITHM_MAC_HMACSHA384 : return SB_ALGORITHM_DGST_SHA384;
			case SB_ALGORITHM_MAC_HMACSHA512 : return SB_ALGORITHM_DGST_SHA512;
			case SB_ALGORITHM_MAC_HMACMD5 : return SB_ALGORITHM_DGST_MD5;
			case SB_ALGORITHM_MAC_HMACRIPEMD : return SB_ALGORITHM_DGST_RIPEMD160;
			default : return SB_ALGORITHM_UNKNOWN;
		}
	}

	public static boolean isSymmetricKeyAlgorithm(int algorithm)
	{
		// Also true for SB_ALGORITHM_CNT_SYMMETRIC (0x7022) and SB_ALGORITHM_CNT_IDENTITY
		// (0x700A), which have no OID.
		return algorithm >= 0x7001 && algorithm <= 0x70FF;
	}

	public static boolean isHashAlgorithm(int algorithm)
	{
		// SB_ALGORITHM_UNKNOWN is 0x7FFF, so none of these range tests accepts it.
		return algorithm >= 0x7101 && algorithm <= 0x71FF;
	}

	public static boolean isMACAlgorithm(int algorithm)
	{
		return algorithm >= 0x7301 && algorithm <= 0x73FF;
	}

	public static boolean isAEADAlgorithm(int algorithm)
	{
		return algorithm >= 0x7501 && algorithm <= 0x75FF;
	}

	public static boolean isPublicKeyAlgorithm(int algorithm)
	{
		// Accepts only generic 0x74xx ids; certificate ids such as 0 or 21 give false until passed
		// through normalizeAlgorithmConstant.
		return algorithm >= 0x7401 && algorithm <= 0x74FF;
	}

	/** The key algorithm behind a certificate public-key or signature algorithm id; other ids stay. */
	public static int normalizeAlgorithmConstant(int algorithm)
	{
		// Certificate ids are all below 25, so they cannot collide with the 0x70xx–0x75xx generic
		// ids, which pass through the default unchanged.
		switch (algorithm)
		{
			// RSA with any hash as well as RSA-PSS (11) and RSA-OAEP (12) all reduce to the RSA
			// key algorithm.
			case 0 : case 1 : case 2 : case 3 : case 7 : case 8 : case 9 : case 10 : case 11 : case 12 :
				return SB_ALGORITHM_PK_RSA;
			case 4 : case 5 :
				return SB_ALGORITHM_PK_DSA;
			case 6 :
				return SB_ALGORITHM_PK_DH;
			// The EC key id and all ECDSA signature ids reduce to SB_ALGORITHM_PK_EC, not
			// SB_ALGORITHM_PK_ECDSA.
			case 21 : case 14 : case 15 : case 16 : case 17 : case 18 : case 19 :
				return SB_ALGORITHM_PK_EC;
			case 23 :
				return SB_ALGORITHM_PK_GOST_R3410_1994;
			case 24 :
				return SB_ALGORITHM_PK_GOST_R3410_2001;
			default :
				return algorithm;
		}
	}


	// Attribute-type and other OIDs (X.520, PKCS#1/#5/#7/#9, RFC 4519/5280)
	public static final TByteArrayConst SB_CERT_OID_COMMON_NAME = oidConst("2.5.4.3");
	public static final TByteArrayConst SB_CERT_OID_SURNAME = oidConst("2.5.4.4");
	public static final TByteArrayConst SB_CERT_OID_SERIAL_NUMBER = oidConst("2.5.4.5");
	public static final TByteArrayConst SB_CERT_OID_COUNTRY = oidConst("2.5.4.6");
	public static final TByteArrayConst SB_CERT_OID_LOCALITY = oidConst("2.5.4.7");
	public static final TByteArrayConst SB_CERT_OID_STATE_OR_PROVINCE = oidConst("2.5.4.8");
	public static final TByteArrayConst SB_CERT_OID_ORGANIZATION = oidConst("2.5.4.10");
	public static final TByteArrayConst SB_CERT_OID_ORGANIZATION_UNIT = oidConst("2.5.4.11");
	public static final TByteArrayConst SB_CERT_OID_TITLE = oidConst("2.5.4.12");
	public static final TByteArrayConst SB_CERT_OID_NAME = oidConst("2.5.4.41");
	public static final TByteArrayConst SB_CERT_OID_GIVEN_NAME = oidConst("2.5.4.42");
	public static final TByteArrayConst SB_CERT_OID_INITIALS = oidConst("2.5.4.43");
	public static final TByteArrayConst SB_CERT_OID_EMAIL = oidConst("1.2.840.113549.1.9.1");
	public static final TByteArrayConst SB_CERT_OID_DOMAIN_COMPONENT = oidConst("0.9.2342.19200300.100.1.25");
	public static final TByteArrayConst SB_OID_DATA = oidConst("1.2.840.113549.1.7.1");
	public static final TByteArrayConst SB_OID_PBKDF2 = oidConst("1.2.840.113549.1.5.12");
	public static final TByteArrayConst SB_OID_PWRI_KEK = oidConst("1.2.840.113549.1.9.16.3.9");
	public static final TByteArrayConst SB_OID_PKCS15 = oidConst("1.2.840.113549.1.15");
	public static final TByteArrayConst SB_OID_ACCESS_METHOD_OCSP = oidConst("1.3.6.1.5.5.7.48.1");
	public static final TByteArrayConst SB_OID_ACCESS_METHOD_CAISSUER = oidConst("1.3.6.1.5.5.7.48.2");
	/** The certificate algorithm id of a public-key algorithm OID (0 RSA, 12 RSA-OAEP, 21 EC...). */
	public static int getPKAlgorithmByOID(byte[] oid)
	{
		// An unknown OID gives SB_ALGORITHM_UNKNOWN (32767) from idOf, not
		// SB_CERT_ALGORITHM_UNKNOWN (65535).
		return idOf(PK_OIDS, oid);
	}

	/** The MGF of an RSA-OAEP/PSS hash: MGF1, whose default hash is SHA-1 (PKCS#1). */
	public static int mgf1AlgorithmByHash(int hashAlgorithm)
	{
		// The inverse of hashAlgorithmByMGF1: only SHA-1 gives MGF1; SHA-256, for example, gives
		// SB_ALGORITHM_UNKNOWN.
		return hashAlgorithm == SB_ALGORITHM_DGST_SHA1 ? SB_ALGORITHM_MGF1 : SB_ALGORITHM_UNKNOWN;
	}

	// PEM block markers: a BEGIN line's start, the end of a boundary line (with LF or CR), the dashes
	public static final TByteArrayConst BeginLineByteArray = TByteArrayConst.assign(SBUtils.bytesOfString("-----BEGIN "));
	/**
	 * Two variants so the closing dashes of a boundary line match whether the line ends in LF or
	 * in CR, the CR being the first byte of a CRLF pair.
	 */
	public static final TByteArrayConst LFEndLineByteArray = TByteArrayConst.assign(SBUtils.bytesOfString("-----\n"));
	public static final TByteArrayConst CREndLineByteArray = TByteArrayConst.assign(SBUtils.bytesOfString("-----\r"));
	/**
	 * The bare dashes, for matching a boundary regardless of what follows them.
	 */
	public static final TByteArrayConst FiveDashesByteArray = TByteArrayConst.assign(SBUtils.bytesOfString("-----"));
	/** The certificate algorithm id of a key whose algorithm is not known. */
	public static final int SB_CERT_ALGORITHM_UNKNOWN = 65535;
	/** "No cipher": data written as it is (the unencrypted PEM key). */
	public static final int SB_ALGORITHM_CNT_IDENTITY = 28682;
}
