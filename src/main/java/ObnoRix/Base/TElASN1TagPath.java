package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A tag path such as "/30/30/A0/02": the identifier octets, in hex, of a tag and its ancestors
 * from the top level down; "*" stands for any tag at that level. A path matches a tag when the
 * tag lies at exactly that depth and every level agrees.
 */
public class TElASN1TagPath extends TObject
{
	protected int[] FTags = new int[0];
	protected TSBASN1TagPathHandler FHandler = new TSBASN1TagPathHandler();
	protected boolean FOwned;

	static {fpc_init_typed_consts_helper();};

	public TElASN1TagPath()
	{
		super();
	}

	public final void assign(TElASN1TagPath source)
	{
		FTags = source.FTags.clone();
		source.FHandler.fpcDeepCopy(FHandler);
	}

	/** Reads the path; -1 marks a wildcard level. An element that is not hex raises EElASN1PathError. */
	public final void initFromString(String path)
	{
		String[] parts = path.trim().split("/");
		int n = 0;
		int[] tags = new int[parts.length];
		for (String p : parts)
		{
			p = p.trim();
			if (p.length() == 0)
				continue;
			if (p.equals("*"))
				tags[n++] = -1;
			else
			{
				try
				{
					tags[n++] = Integer.parseInt(p, 16) & 0xFF;
				}
				catch (NumberFormatException e)
				{
					throw new EElASN1PathError(522, "Invalid ASN.1 path element: " + p);
				}
			}
		}
		FTags = java.util.Arrays.copyOf(tags, n);
	}

	public final boolean tagMatches(TElASN1TagInfo tagInfo)
	{
		TElASN1TagInfo t = tagInfo;
		for (int i = FTags.length - 1; i >= 0; i--)
		{
			if (t == null || t.FVirtualRoot)
				return false;
			if (FTags[i] != -1 && FTags[i] != (t.FTagID & 0xFF))
				return false;
			t = t.FParent;
		}
		return t == null || t.FVirtualRoot;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
