/*
 * Parses an OCSP response into its signed bytes, signature, responder identity, production time,
 * single responses and attached certificates. load clears everything, parses with readResponse and
 * keeps the encoded bytes only on success, so FEncoded stays empty after a failed load. assign and
 * equalsTo both work from those bytes. findResponse picks the single response about a certificate,
 * and getSignerCertificate picks the responder among the attached certificates. validate checks
 * the signature over the saved tbsResponseData with a given signer's key.
 */
package ObnoRix.Base;

import java.util.Date;

/**
 * An OCSP response (RFC 6960 OCSPResponse with a BasicOCSPResponse): who signed it (by name or key
 * hash), when, the single responses, the certificates sent along, and the check of its signature.
 */
public class TElOCSPResponse extends TSBBaseObject
{
	protected byte[] FEncoded = new byte[0];
	/**
	 * The tbsResponseData saved back to DER by its tag; validate feeds exactly these bytes to the
	 * signature check.
	 */
	protected byte[] FTBSResponseData = new byte[0];
	protected byte[] FSignatureAlgorithm = new byte[0];
	protected byte[] FSignatureParams = new byte[0];
	protected byte[] FSignature = new byte[0];
	protected TElRelativeDistinguishedName FResponderName = new TElRelativeDistinguishedName();
	protected byte[] FResponderKeyHash = new byte[0];
	protected Date FProducedAt = SBUtils.emptyDateTime();
	protected java.util.ArrayList<TElOCSPSingleResponse> FResponses = new java.util.ArrayList<TElOCSPSingleResponse>();
	/**
	 * Certificates sent with the response; readResponse fills this storage and
	 * getSignerCertificate searches it.
	 */
	protected TElMemoryCertStorage FCertificates = new TElMemoryCertStorage();

	static {fpc_init_typed_consts_helper();};

	public TElOCSPResponse()
	{
		super();
	}

	protected final void clear()
	{
		FEncoded = new byte[0];
		FTBSResponseData = new byte[0];
		FSignatureAlgorithm = new byte[0];
		FSignatureParams = new byte[0];
		FSignature = new byte[0];
		FResponderName.clear();
		FResponderKeyHash = new byte[0];
		FProducedAt = SBUtils.emptyDateTime();
		FResponses.clear();
		FCertificates.clear();
	}

	/** Reads an OCSPResponse from buffer[offset..offset+size); an unreadable one leaves the response empty. */
	public void load(byte[] buffer, int offset, int size)
	{
		// Clearing first means a second load never mixes in fields of an earlier response.
		clear();
		TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
		int n = root.loadFromBufferSingle(buffer, offset, size);
		// n is the number of bytes the single top-level element took; a negative value means it
		// could not be read.
		if (n < 0 || !readResponse(root.getField(0)))
		{
			clear();
			return;
		}
		// Only those n bytes are kept, so any trailing data after the element is not part of
		// FEncoded.
		FEncoded = SBUtils.cloneArray(buffer, offset, n);
	}

	protected final boolean readResponse(TElASN1CustomTag r)
	{
		// OCSPResponse { responseStatus, [0] { ResponseBytes { responseType, response OCTET STRING } } }
		if (!r.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) r).getCount() != 2 || !((TElASN1ConstrainedTag) r).getField(1).checkType((byte) 0xA0, true))
			return false;
		// An answer carrying only responseStatus has one field and was rejected above, so such a
		// status leaves the response empty.
		TElASN1CustomTag rb = ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) r).getField(1)).getField(0);
		if (rb == null || !rb.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) rb).getCount() != 2 || !((TElASN1ConstrainedTag) rb).getField(1).checkType((byte) 0x04, false))
			return false;
		TElASN1ConstrainedTag basic = new TElASN1ConstrainedTag();
		// The OCTET STRING content is itself DER and is parsed as a separate tree.
		if (!basic.loadFromBuffer(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) rb).getField(1)).getContent()) || !basic.getField(0).checkType((byte) 0x30, true))
			return false;
		// BasicOCSPResponse { tbsResponseData, signatureAlgorithm, signature, [0] certs }
		TElASN1ConstrainedTag b = (TElASN1ConstrainedTag) basic.getField(0);
		if (b.getCount() < 3 || !b.getField(0).checkType((byte) 0x30, true) || !b.getField(1).checkType((byte) 0x30, true) || !b.getField(2).checkType((byte) 0x03, false))
			return false;
		FTBSResponseData = b.getField(0).saveToBuffer();
		TElASN1ConstrainedTag alg = (TElASN1ConstrainedTag) b.getField(1);
		FSignatureAlgorithm = ((TElASN1SimpleTag) alg.getField(0)).getContent();
		FSignatureParams = alg.getCount() > 1 ? alg.getField(1).saveToBuffer() : SBUtils.emptyArray();
		byte[] bits = ((TElASN1SimpleTag) b.getField(2)).getContent();
		// The first content byte of a BIT STRING counts its unused bits and is dropped; for
		// example, content 00 AB CD gives the signature AB CD.
		FSignature = bits.length > 0 ? SBUtils.cloneArray(bits, 1, bits.length - 1) : bits;
		// A certs field that cannot be read fails the whole response.
		if (b.getCount() > 3 && b.getField(3).checkType((byte) 0xA0, true) && ((TElASN1ConstrainedTag) b.getField(3)).getField(0) != null
			&& TElPKCS7EnvelopedData.readCertificatesAndCRLs((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) b.getField(3)).getField(0), FCertificates, null, true) != 0)
			return false;
		// ResponseData { [0] version, responderID ([1] Name | [2] KeyHash), producedAt, responses, [1] extensions }
		TElASN1ConstrainedTag d = (TElASN1ConstrainedTag) b.getField(0);
		// version is optional, so i is 1 when the [0] field is present and 0 otherwise;
		// responderID, producedAt and responses follow at i, i+1 and i+2.
		int i = d.getField(0) != null && d.getField(0).checkType((byte) 0xA0, true) ? 1 : 0;
		if (d.getCount() < i + 3)
			return false;
		TElASN1CustomTag rid = d.getField(i);
		// A responder given as [1] fills FResponderName, and one given as [2] fills
		// FResponderKeyHash; only one of the two is filled.
		if (rid.checkType((byte) 0xA1, true))
			FResponderName.loadFromTag((TElASN1ConstrainedTag) rid, false);
		else if (rid.checkType((byte) 0xA2, true) && ((TElASN1ConstrainedTag) rid).getField(0) != null && ((TElASN1ConstrainedTag) rid).getField(0).checkType((byte) 0x04, false))
			FResponderKeyHash = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) rid).getField(0)).getContent();
		else
			return false;
		FProducedAt = TElOCSPSingleResponse.time(d.getField(i + 1));
		if (!d.getField(i + 2).checkType((byte) 0x30, true))
			return false;
		TElASN1ConstrainedTag responses = (TElASN1ConstrainedTag) d.getField(i + 2);
		for (int j = 0; j < responses.getCount(); j++)
		{
			TElOCSPSingleResponse s = new TElOCSPSingleResponse();
			if (!s.loadFromTag(responses.getField(j)))
				return false;
			FResponses.add(s);
		}
		return true;
	}

	public void assign(TElOCSPResponse source)
	{
		// Copies by reparsing the source's encoded bytes, so a source whose load failed makes this
		// response empty too.
		load(source.FEncoded, 0, source.FEncoded.length);
	}

	public boolean equalsTo(TElOCSPResponse other)
	{
		// Two responses are equal when their encoded bytes are equal, not when their parsed fields
		// agree.
		return SBUtils.compareContent(FEncoded, other.FEncoded);
	}

	public Date getProducedAt()
	{
		return FProducedAt;
	}

	public TElMemoryCertStorage getCertificates()
	{
		return FCertificates;
	}

	public TElOCSPSingleResponse getResponse(int index)
	{
		return FResponses.get(index);
	}

	/** The index of the single response about certificate (issued by issuer), or -1. */
	public int findResponse(TElX509Certificate certificate, TElX509Certificate issuer)
	{
		// A single response matches on its serial number and on the issuer name hash computed with
		// the response's own hash algorithm. The issuer key hash is checked only when an issuer is
		// given.
		byte[] serial = SBX509.getOriginalSerialNumber(certificate);
		for (int i = 0; i < FResponses.size(); i++)
		{
			TElOCSPSingleResponse s = FResponses.get(i);
			if (SBX509.compareInt32Mem(s.FSerialNumber, serial)
				&& SBUtils.compareContent(s.FIssuerNameHash, SBOCSPClient.issuerNameHash(certificate, s.FHashAlgorithm))
				&& (issuer == null || SBUtils.compareContent(s.FIssuerKeyHash, SBOCSPClient.keyHash(issuer, SBConstants.getHashAlgorithmByOID(s.FHashAlgorithm)))))
				return i;
		}
		return -1;
	}

	/** Whether the certificate is the responder named by the response (by its name or key hash). */
	public boolean isSignerCertificate(TElX509Certificate certificate)
	{
		// A key hash, when present, decides on its own; otherwise the name must be nonempty and
		// equal the certificate's subject.
		if (FResponderKeyHash.length > 0)
			return SBUtils.compareContent(FResponderKeyHash, SBOCSPClient.publicKeyHash(certificate));
		return FResponderName.getCount() > 0 && SBRDN.compareRDN(FResponderName, certificate.getSubjectRDN());
	}

	/** The certificate sent along that is the responder, or null. */
	public TElX509Certificate getSignerCertificate()
	{
		for (int i = 0; i < FCertificates.getCount(); i++)
			if (isSignerCertificate(FCertificates.getCertificate(i)))
				return FCertificates.getCertificate(i);
		return null;
	}

	/** Checks the response's signature with the signer certificate's key. */
	public TSBPublicKeyVerificationResult validate(TElX509Certificate signer)
	{
		if (signer == null || FSignature.length == 0)
			return TSBPublicKeyVerificationResult.pkvrKeyNotFound;
		try
		{
			String oid = SBStrUtils.oidToStr(FSignatureAlgorithm);
			java.security.Signature sig;
			// RSASSA-PSS takes its hash and salt settings from the encoded parameters. Other
			// algorithms are looked up by their OID string, and an unknown name raises a
			// GeneralSecurityException, which gives pkvrFailure.
			if (oid.equals("1.2.840.113549.1.1.10"))
			{
				java.security.AlgorithmParameters p = java.security.AlgorithmParameters.getInstance("RSASSA-PSS");
				p.init(FSignatureParams);
				sig = java.security.Signature.getInstance("RSASSA-PSS");
				sig.setParameter(p.getParameterSpec(java.security.spec.PSSParameterSpec.class));
			}
			else
				sig = java.security.Signature.getInstance(oid);
			sig.initVerify(signer.toX509Certificate().getPublicKey());
			sig.update(FTBSResponseData);
			return sig.verify(FSignature) ? TSBPublicKeyVerificationResult.pkvrSuccess : TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
		catch (java.security.SignatureException e)
		{
			// A malformed signature value is reported as invalid rather than as a failure.
			return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
		catch (java.security.GeneralSecurityException | java.io.IOException e)
		{
			return TSBPublicKeyVerificationResult.pkvrFailure;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
