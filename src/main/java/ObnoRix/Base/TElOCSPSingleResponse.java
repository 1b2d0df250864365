/*
 * Reads one SingleResponse from its parsed ASN.1 tag and exposes its status and times. loadFromTag
 * stores the CertID parts as raw bytes, which TElOCSPResponse.findResponse compares against hashes
 * of a certificate and its issuer. time converts a GeneralizedTime field for both this class and
 * TElOCSPResponse.
 */
package ObnoRix.Base;

import java.util.Date;

/**
 * One SingleResponse of an OCSP response: the certificate it is about (CertID: hash algorithm,
 * issuer name hash, issuer key hash, serial number), its status (0 good, 1 revoked, 2 unknown), and
 * its times.
 */
public class TElOCSPSingleResponse extends TSBBaseObject
{
	protected byte[] FHashAlgorithm = new byte[0];
	protected byte[] FIssuerNameHash = new byte[0];
	protected byte[] FIssuerKeyHash = new byte[0];
	protected byte[] FSerialNumber = new byte[0];
	/**
	 * Starts as 2, unknown, until loadFromTag reads a status.
	 */
	protected int FCertStatus = 2;
	protected Date FThisUpdate = SBUtils.emptyDateTime();
	protected Date FNextUpdate = SBUtils.emptyDateTime();
	protected Date FRevocationTime = SBUtils.emptyDateTime();

	static {fpc_init_typed_consts_helper();};

	public TElOCSPSingleResponse()
	{
		super();
	}

	public int getCertStatus()
	{
		return FCertStatus;
	}

	public Date getThisUpdate()
	{
		return FThisUpdate;
	}

	public Date getNextUpdate()
	{
		return FNextUpdate;
	}

	public Date getRevocationTime()
	{
		return FRevocationTime;
	}

	static Date time(TElASN1CustomTag t)
	{
		return SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) t).getContent()));
	}

	final boolean loadFromTag(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) tag).getCount() < 3)
			return false;
		TElASN1ConstrainedTag t = (TElASN1ConstrainedTag) tag;
		TElASN1ConstrainedTag id = t.getField(0).checkType((byte) 0x30, true) ? (TElASN1ConstrainedTag) t.getField(0) : null;
		if (id == null || id.getCount() != 4 || !id.getField(0).checkType((byte) 0x30, true))
			return false;
		FHashAlgorithm = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) id.getField(0)).getField(0)).getContent();
		FIssuerNameHash = ((TElASN1SimpleTag) id.getField(1)).getContent();
		FIssuerKeyHash = ((TElASN1SimpleTag) id.getField(2)).getContent();
		FSerialNumber = ((TElASN1SimpleTag) id.getField(3)).getContent();
		// certStatus: [0] good, [1] revoked { revocationTime, [0] reason }, [2] unknown
		TElASN1CustomTag status = t.getField(1);
		// The low five bits of the tag give the context number, so [0] means good, [1] revoked and
		// [2] unknown; for example, 0xA1 & 0x1F is 1.
		FCertStatus = status.getTagId() & 0x1F;
		if (FCertStatus == 1)
		{
			// A revoked status must carry at least revocationTime; any reason after it is not
			// read.
			if (!status.getIsConstrained() || ((TElASN1ConstrainedTag) status).getCount() < 1)
				return false;
			FRevocationTime = time(((TElASN1ConstrainedTag) status).getField(0));
		}
		FThisUpdate = time(t.getField(2));
		// The fields after thisUpdate are scanned for [0] nextUpdate, and other fields are passed
		// over. Without nextUpdate, the empty date stays in place.
		for (int i = 3; i < t.getCount(); i++)
			if (t.getField(i).checkType((byte) 0xA0, true) && ((TElASN1ConstrainedTag) t.getField(i)).getCount() == 1)
				FNextUpdate = time(((TElASN1ConstrainedTag) t.getField(i)).getField(0));
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
