/*
 * Parses the permitted and excluded subtree lists into two GeneralName collections and checks a
 * subject against them. readValue fills FPermitted and FExcluded in the order the subtrees appear,
 * and fails on any field other than [0] or [1]. areNamesAcceptable gathers the subject DN, its
 * e-mail attributes and the alternative names into one list. It rejects a name that matches any
 * excluded base, and a name whose kind has permitted bases but matches none of them. matches
 * compares one name with one base according to the name's kind.
 */
package ObnoRix.Base;

/**
 * The name constraints extension (SEQUENCE { [0] permittedSubtrees, [1] excludedSubtrees }, each
 * a SEQUENCE OF GeneralSubtree { base GeneralName, ... }) and the RFC 5280 check of a subject's
 * names against it.
 */
public class TElNameConstraintsExtension extends TElCustomExtension
{
	protected TElGeneralNames FPermitted = new TElGeneralNames();
	protected TElGeneralNames FExcluded = new TElGeneralNames();

	static {fpc_init_typed_consts_helper();};

	public TElNameConstraintsExtension()
	{
		super();
	}

	@Override
	protected boolean readValue(TElASN1CustomTag tag)
	{
		if (!tag.checkType((byte) 0x30, true))
			return false;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag;
		for (int i = 0; i < seq.getCount(); i++)
		{
			TElASN1CustomTag f = seq.getField(i);
			TElGeneralNames target = f.checkType((byte) 0xA0, true) ? FPermitted : f.checkType((byte) 0xA1, true) ? FExcluded : null;
			if (target == null)
				return false;
			TElASN1ConstrainedTag subtrees = (TElASN1ConstrainedTag) f;
			for (int j = 0; j < subtrees.getCount(); j++)
			{
				if (!subtrees.getField(j).checkType((byte) 0x30, true) || ((TElASN1ConstrainedTag) subtrees.getField(j)).getCount() < 1)
					return false;
				TElGeneralName n = target.getName(target.add());
				// Only the first field of each GeneralSubtree, its base, is loaded; any minimum or
				// maximum after it is ignored.
				if (!n.loadFromTag(((TElASN1ConstrainedTag) subtrees.getField(j)).getField(0)))
					return false;
			}
		}
		return true;
	}

	/**
	 * True when none of the names (the subject DN, its e-mail attributes, and the alternative
	 * names, which may be null) falls in an excluded subtree, and each name of a kind that has
	 * permitted subtrees falls in one of them.
	 */
	public boolean areNamesAcceptable(TElRelativeDistinguishedName subject, TElGeneralNames altNames)
	{
		TElGeneralNames names = new TElGeneralNames();
		if (subject != null && subject.getCount() > 0)
		{
			TElGeneralName dn = names.getName(names.add());
			dn.setNameType(TSBGeneralName.gnDirectoryName);
			// The whole DN goes in as one directory name, and each e-mail attribute is also added
			// as an rfc822 name so that e-mail constraints apply to it.
			dn.getDirectoryName().assign(subject);
			for (int i = 0; i < subject.getCount(); i++)
				if (SBUtils.compareContent(subject.getOID(i), TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL)))
				{
					TElGeneralName e = names.getName(names.add());
					e.FNameType = TSBGeneralName.gnRFC822Name;
					e.FText = SBRDN.getRDNStringValue(subject, i);
				}
		}
		if (altNames != null)
			for (int i = 0; i < altNames.getCount(); i++)
				names.getName(names.add()).assign(altNames.getName(i));
		for (int i = 0; i < names.getCount(); i++)
		{
			TElGeneralName n = names.getName(i);
			for (int j = 0; j < FExcluded.getCount(); j++)
				if (matches(n, FExcluded.getName(j)))
					return false;
			// A kind with no permitted bases is unconstrained; for example, with only DNS bases
			// listed, a directory name passes unless it is excluded.
			boolean constrained = false;
			boolean permitted = false;
			for (int j = 0; j < FPermitted.getCount(); j++)
				if (FPermitted.getName(j).getNameType() == n.getNameType())
				{
					constrained = true;
					permitted = permitted || matches(n, FPermitted.getName(j));
				}
			if (constrained && !permitted)
				return false;
		}
		return true;
	}

	static boolean domainWithin(String name, String base)
	{
		name = name.toLowerCase();
		base = base.toLowerCase();
		if (base.isEmpty())
			return true;
		if (base.startsWith("."))
			return name.endsWith(base);
		return name.equals(base) || name.endsWith("." + base);
	}

	static boolean matches(TElGeneralName name, TElGeneralName base)
	{
		if (name.getNameType() != base.getNameType())
			return false;
		switch (name.getNameType())
		{
			case gnDirectoryName :
			{
				TElRelativeDistinguishedName n = name.getDirectoryName();
				TElRelativeDistinguishedName b = base.getDirectoryName();
				// Directory names match by prefix: each RDN of the base must equal the name's RDN
				// at the same position, by OID and normalized value, so a longer name under the
				// base still matches.
				if (b.getCount() > n.getCount())
					return false;
				for (int i = 0; i < b.getCount(); i++)
					if (!SBUtils.compareContent(n.getOID(i), b.getOID(i)) || !SBRDN.getNormalizedRDNStringValue(n, i).equals(SBRDN.getNormalizedRDNStringValue(b, i)))
						return false;
				return true;
			}
			case gnDNSName :
				return domainWithin(name.FText, base.FText);
			case gnRFC822Name :
			{
				String mail = name.FText;
				// A base containing @ is a full mailbox; otherwise the host after @ is compared,
				// either exactly or, for a dotted base, as a subdomain.
				if (base.FText.indexOf('@') >= 0)
					return mail.equalsIgnoreCase(base.FText);
				String host = mail.substring(mail.indexOf('@') + 1);
				return base.FText.startsWith(".") ? domainWithin(host, base.FText) : host.equalsIgnoreCase(base.FText);
			}
			case gnUniformResourceIdentifier :
			{
				String host;
				try
				{
					host = java.net.URI.create(name.FText).getHost();
				}
				catch (IllegalArgumentException e)
				{
					return false;
				}
				if (host == null)
					return false;
				return base.FText.startsWith(".") ? domainWithin(host, base.FText) : host.equalsIgnoreCase(base.FText);
			}
			case gnIPAddress :
			{
				byte[] a = name.FData;
				byte[] b = base.FData;
				if (b.length != 2 * a.length)
					return false;
				for (int i = 0; i < a.length; i++)
					if ((a[i] & b[a.length + i]) != (b[i] & b[a.length + i]))
						return false;
				return true;
			}
			default :
				// Other kinds match only when their raw data is equal.
				return SBUtils.compareContent(name.FData, base.FData);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
