/*
 * Parses a DER CertificateList into issuer, update times, revoked entries and CRL extensions. It
 * keeps the bytes it read so that validate can hand them to the JDK's X.509 CertificateFactory and
 * verify the signature with the issuer's public key. loadFromBuffer must succeed before the
 * getters, getCertItem or validate give meaningful results. Revoked entries are looked up by
 * serial number.
 */
package ObnoRix.Base;

import java.util.Date;

/**
 * An X.509 CRL (RFC 5280 CertificateList): read from its DER encoding; its signature is checked
 * through the JDK's X.509 CRL support.
 */
public class TElCertificateRevocationList extends TElAbstractCRL
{
	/**
	 * Status codes returned by loadFromBuffer and validate; 0 means success.
	 */
	public static final int SB_CRL_ERROR_INVALID_FORMAT = 8705;
	public static final int SB_CRL_ERROR_INVALID_SIGNATURE = 8706;
	public static final int SB_CRL_ERROR_INVALID_ISSUER = 8707;

	protected byte[] FEncoded = new byte[0];
	protected TElRelativeDistinguishedName FIssuer = new TElRelativeDistinguishedName();
	protected Date FThisUpdate = SBUtils.emptyDateTime();
	protected Date FNextUpdate = SBUtils.emptyDateTime();
	protected TElCRLExtensions FExtensions = new TElCRLExtensions();
	protected java.util.ArrayList<TElRevocationItem> FItems = new java.util.ArrayList<TElRevocationItem>();

	static {fpc_init_typed_consts_helper();};

	public TElCertificateRevocationList()
	{
		super();
	}

	/**
	 * UTCTime (tag 0x17) is parsed as such and anything else as GeneralizedTime, so callers check
	 * isTime first.
	 */
	static Date readTime(TElASN1CustomTag t)
	{
		String s = SBUtils.stringOfBytes(((TElASN1SimpleTag) t).getContent());
		return t.checkType((byte) 0x17, false) ? SBUtils.utcTimeToDateTime(s, false) : SBUtils.generalizedTimeToDateTime(s);
	}

	static boolean isTime(TElASN1CustomTag t)
	{
		return t.checkType((byte) 0x17, false) || t.checkType((byte) 0x18, false);
	}

	/** Reads the CRL from its encoding; 0, or SB_CRL_ERROR_INVALID_FORMAT. */
	public int loadFromBuffer(byte[] buffer)
	{
		// Entries are gathered in a local list and published only after the whole TBS structure
		// checks out, so a failed load leaves FItems empty.
		FItems.clear();
		java.util.ArrayList<TElRevocationItem> items = new java.util.ArrayList<TElRevocationItem>();
		TElASN1ConstrainedTag root = new TElASN1ConstrainedTag();
		int size = root.loadFromBufferSingle(buffer);
		// The outer SEQUENCE must have exactly three parts (TBS, signature algorithm, signature),
		// and the first must itself be a SEQUENCE. The last two are not examined here.
		if (size < 0 || !root.getField(0).checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) root.getField(0)).getCount() != 3
			|| !((TElASN1ConstrainedTag) root.getField(0)).getField(0).checkType((byte) 0x30, true))
			return SB_CRL_ERROR_INVALID_FORMAT;
		TElASN1ConstrainedTag tbs = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) root.getField(0)).getField(0);
		// An optional leading INTEGER is the version. For example, a v2 CRL has it, so i is 1, the
		// issuer is field 2 and thisUpdate is field 3; without it i is 0. Field i, the signature
		// algorithm, is skipped.
		int i = tbs.getCount() > 0 && tbs.getField(0).checkType((byte) 0x02, false) ? 1 : 0;
		if (tbs.getCount() < i + 3 || !tbs.getField(i + 1).checkType((byte) 0x30, true) || !isTime(tbs.getField(i + 2)))
			return SB_CRL_ERROR_INVALID_FORMAT;
		FIssuer.loadFromTag((TElASN1ConstrainedTag) tbs.getField(i + 1), false);
		FThisUpdate = readTime(tbs.getField(i + 2));
		i += 3;
		// After i += 3 the optional fields follow in order: nextUpdate if it is a time, then the
		// revoked SEQUENCE, then the [0] extensions. Each step checks i against the field count
		// first.
		if (i < tbs.getCount() && isTime(tbs.getField(i)))
			FNextUpdate = readTime(tbs.getField(i++));
		if (i < tbs.getCount() && tbs.getField(i).checkType((byte) 0x30, true))
		{
			TElASN1ConstrainedTag revoked = (TElASN1ConstrainedTag) tbs.getField(i++);
			for (int j = 0; j < revoked.getCount(); j++)
			{
				TElASN1CustomTag e = revoked.getField(j);
				// Each revoked entry needs at least a serial INTEGER and a revocation time. A
				// third field must be the entry extensions SEQUENCE.
				if (!e.checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) e).getCount() < 2
					|| !((TElASN1ConstrainedTag) e).getField(0).checkType((byte) 0x02, false) || !isTime(((TElASN1ConstrainedTag) e).getField(1)))
					return SB_CRL_ERROR_INVALID_FORMAT;
				TElRevocationItem item = new TElRevocationItem();
				item.FSerialNumber = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) e).getField(0)).getContent();
				item.FRevocationDate = readTime(((TElASN1ConstrainedTag) e).getField(1));
				if (((TElASN1ConstrainedTag) e).getCount() > 2 && (!((TElASN1ConstrainedTag) e).getField(2).checkType((byte) 0x30, true)
					|| !item.FExtensions.loadFromTag((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) e).getField(2))))
					return SB_CRL_ERROR_INVALID_FORMAT;
				items.add(item);
			}
		}
		// Whatever field remains must be a single [0] (0xA0) wrapping the extensions SEQUENCE;
		// fields after it are not looked at.
		if (i < tbs.getCount())
		{
			if (!tbs.getField(i).checkType((byte) 0xA0, true) || ((TElASN1ConstrainedTag) tbs.getField(i)).getCount() != 1
				|| !((TElASN1ConstrainedTag) tbs.getField(i)).getField(0).checkType((byte) 0x30, true)
				|| !FExtensions.loadFromTag((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) tbs.getField(i)).getField(0)))
				return SB_CRL_ERROR_INVALID_FORMAT;
		}
		FItems.addAll(items);
		// Only the size bytes the root tag consumed are kept, so trailing data in buffer never
		// reaches validate.
		FEncoded = SBUtils.cloneArray(buffer, 0, size);
		return 0;
	}

	@Override
	public TElRelativeDistinguishedName getIssuer()
	{
		return FIssuer;
	}

	@Override
	public Date getThisUpdate()
	{
		return FThisUpdate;
	}

	@Override
	public Date getNextUpdate()
	{
		return FNextUpdate;
	}

	@Override
	public TElCRLExtensions getExtensions()
	{
		return FExtensions;
	}

	@Override
	public TElRevocationItem getCertItem(TElX509Certificate certificate)
	{
		// Linear search returning the first entry whose serial matches the certificate's serial as
		// encoded, or null when this CRL does not list it.
		byte[] serial = SBX509.getOriginalSerialNumber(certificate);
		for (TElRevocationItem item : FItems)
			if (SBX509.compareInt32Mem(item.FSerialNumber, serial))
				return item;
		return null;
	}

	@Override
	public int validate(TElX509Certificate issuer)
	{
		// Names are compared before any signature work; a mismatch returns the issuer error
		// without parsing.
		if (!SBRDN.compareRDN(FIssuer, issuer.getSubjectRDN()))
			return SB_CRL_ERROR_INVALID_ISSUER;
		try
		{
			java.security.cert.X509CRL crl = (java.security.cert.X509CRL) java.security.cert.CertificateFactory.getInstance("X.509").generateCRL(new java.io.ByteArrayInputStream(FEncoded));
			crl.verify(issuer.toX509Certificate().getPublicKey());
			return 0;
		}
		catch (java.security.GeneralSecurityException | java.io.IOException e)
		{
			// Any parse or verification failure maps to the signature error.
			return SB_CRL_ERROR_INVALID_SIGNATURE;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
