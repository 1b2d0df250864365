/*
 * Setting the OID through setAlgorithmOID always recomputes the numeric algorithm id, trying the
 * signature, public-key and general OID tables in turn. instanceFor maps an OID to the subclass
 * that knows its parameters, so createFromTag and createByAlgorithm return that subclass. Loading
 * checks the SEQUENCE shape, sets the OID and then hands the optional second element to
 * loadParameters, which subclasses override. Saving writes the OID and then whatever
 * writeParameters returns.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * An X.509 AlgorithmIdentifier: SEQUENCE { algorithm OID, parameters OPTIONAL }. Subclasses
 * hold the parameters of their algorithms; this class keeps unknown ones as their encoding.
 */
public class TElAlgorithmIdentifier extends TObject
{
	protected byte[] FAlgorithmOID = new byte[0];
	/**
	 * Derived from FAlgorithmOID and kept in step with it by setAlgorithmOID and assign; it starts
	 * as unknown to match the empty OID.
	 */
	protected int FAlgorithm = SBConstants.SB_ALGORITHM_UNKNOWN;
	/**
	 * Holds the whole parameters element as saveToBuffer encodes it, tag and length included; it
	 * is empty when the parameters are absent.
	 */
	protected byte[] FParameters = new byte[0];

	public TElAlgorithmIdentifier()
	{
		super();
	}

	public byte[] getAlgorithmOID()
	{
		return FAlgorithmOID;
	}

	public void setAlgorithmOID(byte[] value)
	{
		// The array is cloned, so later changes to the caller's array leave this identifier as it
		// was.
		FAlgorithmOID = SBUtils.cloneArray(value);
		FAlgorithm = algorithmByOID(FAlgorithmOID);
	}

	/** The signature, public-key or other algorithm id the OID names. */
	static int algorithmByOID(byte[] oid)
	{
		// The first table that knows the OID wins; an OID missing from the signature table but
		// listed in PK_OIDS gets its public-key id.
		int a = SBConstants.getSigAlgorithmByOID(oid);
		if (a == SBConstants.SB_ALGORITHM_UNKNOWN)
			a = SBConstants.idOf(SBConstants.PK_OIDS, oid);
		if (a == SBConstants.SB_ALGORITHM_UNKNOWN)
			a = SBConstants.getAlgorithmByOID(oid, false);
		return a;
	}

	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	/** The hash of a signature algorithm (32767 for others). */
	public int getSignatureHashAlgorithm()
	{
		// The OID is looked up again in the signature table alone, so this result does not depend
		// on FAlgorithm.
		return SBConstants.getHashAlgorithmBySigAlgorithm(SBConstants.getSigAlgorithmByOID(FAlgorithmOID));
	}

	public void assign(TElAlgorithmIdentifier source)
	{
		FAlgorithmOID = SBUtils.cloneArray(source.FAlgorithmOID);
		FAlgorithm = source.FAlgorithm;
		FParameters = SBUtils.cloneArray(source.FParameters);
	}

	/** Reads the parameters element (null when absent). */
	protected void loadParameters(TElASN1CustomTag params)
	{
		FParameters = params != null ? params.saveToBuffer() : new byte[0];
	}

	/** The encoded parameters element, or an empty array to leave it out. */
	public byte[] writeParameters()
	{
		return SBUtils.cloneArray(FParameters);
	}

	public void loadFromTag(TElASN1ConstrainedTag tag)
	{
		// The tag must be a constructed SEQUENCE (0x30) with one or two fields, the first a
		// primitive OBJECT IDENTIFIER (6); for example, a SEQUENCE holding an OID, a NULL and a
		// third element throws.
		if (!tag.checkType((byte) 48, true) || tag.getCount() < 1 || tag.getCount() > 2 || !tag.getField(0).checkType((byte) 6, false))
			throw new EElAlgorithmIdentifierError();
		setAlgorithmOID(((TElASN1SimpleTag) tag.getField(0)).getContent());
		// An absent second field passes null, so FParameters becomes empty.
		loadParameters(tag.getCount() == 2 ? tag.getField(1) : null);
	}

	/** Writes this identifier into the tag, which becomes the SEQUENCE. */
	public void saveToTag(TElASN1ConstrainedTag tag)
	{
		// Clearing first keeps a reused tag from carrying old fields.
		tag.clear();
		tag.setTagId((byte) 48);
		TElASN1SimpleTag oid = (TElASN1SimpleTag) tag.getField(tag.addField(false));
		oid.setTagId((byte) 6);
		oid.setContent(FAlgorithmOID);
		byte[] params = writeParameters();
		// An empty result leaves the parameters element out, giving a one-field SEQUENCE.
		if (params.length > 0)
		{
			// The encoded parameters are parsed back into a tag; they are appended only when the
			// parse succeeds and yields exactly one top-level element, otherwise the SEQUENCE is
			// written without them.
			TElASN1ConstrainedTag parsed = TElASN1ConstrainedTag.createInstance();
			if (parsed.loadFromBuffer(params) && parsed.getCount() == 1)
				tag.FFields.add(parsed.getField(0));
		}
	}

	static TElAlgorithmIdentifier instanceFor(byte[] oid)
	{
		// Exact ids are tried first, for the variants that have classes of their own: PSS, OAEP,
		// DH, EC and the ECDSA signatures.
		int id = algorithmByOID(oid);
		switch (id)
		{
			case SBConstants.SB_CERT_ALGORITHM_ID_RSAPSS : return new TElRSAPSSAlgorithmIdentifier();
			case SBConstants.SB_CERT_ALGORITHM_ID_RSAOAEP : return new TElRSAOAEPAlgorithmIdentifier();
			case SBConstants.SB_CERT_ALGORITHM_DH_PUBLIC : return new TElDHAlgorithmIdentifier();
			case SBConstants.SB_CERT_ALGORITHM_EC : return new TElECAlgorithmIdentifier();
			case SBConstants.SB_CERT_ALGORITHM_SHA1_ECDSA :
			case SBConstants.SB_CERT_ALGORITHM_RECOMMENDED_ECDSA :
			case SBConstants.SB_CERT_ALGORITHM_SHA224_ECDSA :
			case SBConstants.SB_CERT_ALGORITHM_SHA256_ECDSA :
			case SBConstants.SB_CERT_ALGORITHM_SHA384_ECDSA :
			case SBConstants.SB_CERT_ALGORITHM_SHA512_ECDSA : return new TElECDSAAlgorithmIdentifier();
			default : break;
		}
		// Any other id that normalizes to a public-key family gets that family's class; everything
		// else gets this base class, which keeps the parameters as raw bytes.
		int a = SBConstants.normalizeAlgorithmConstant(id);
		switch (a)
		{
			case SBConstants.SB_ALGORITHM_PK_EC : return new TElECAlgorithmIdentifier();
			case SBConstants.SB_ALGORITHM_PK_DH : return new TElDHAlgorithmIdentifier();
			case SBConstants.SB_ALGORITHM_PK_RSA : return new TElRSAAlgorithmIdentifier();
			case SBConstants.SB_ALGORITHM_PK_DSA : return new TElDSAAlgorithmIdentifier();
			case SBConstants.SB_ALGORITHM_PK_GOST_R3410_1994 :
			case SBConstants.SB_ALGORITHM_PK_GOST_R3410_2001 : return new TElGOST3410AlgorithmIdentifier();
			default : return new TElAlgorithmIdentifier();
		}
	}

	/** The identifier, of the class its OID belongs to, read from an AlgorithmIdentifier SEQUENCE. */
	public static TElAlgorithmIdentifier createFromTag(Class<? extends TElAlgorithmIdentifier> cls, TElASN1ConstrainedTag tag)
	{
		// Only the first field is checked here; loadFromTag then checks the full shape.
		if (tag.getCount() < 1 || !tag.getField(0).checkType((byte) 6, false))
			throw new EElAlgorithmIdentifierError();
		// The subclass is chosen before loading so that its loadParameters override reads the
		// parameters.
		TElAlgorithmIdentifier r = instanceFor(((TElASN1SimpleTag) tag.getField(0)).getContent());
		r.loadFromTag(tag);
		return r;
	}

	/** An identifier of the algorithm (public-key, signature or other algorithm id). */
	public static TElAlgorithmIdentifier createByAlgorithm(Class<? extends TElAlgorithmIdentifier> cls, int algorithm)
	{
		// The signature, public-key and general OID tables are tried in that order; if all three
		// are empty the call throws.
		byte[] oid = SBConstants.getOIDBySigAlgorithm(algorithm);
		if (oid.length == 0)
			oid = SBConstants.getOIDByPKAlgorithm(algorithm);
		if (oid.length == 0)
			oid = SBConstants.getOIDByAlgorithm(algorithm);
		if (oid.length == 0)
			throw new EElAlgorithmIdentifierError();
		TElAlgorithmIdentifier r = instanceFor(oid);
		r.setAlgorithmOID(oid);
		return r;
	}
}
