package ObnoRix.Base;

/**
 * A list of GeneralNames (GeneralNames ::= SEQUENCE OF GeneralName).
 */
public class TElGeneralNames extends TSBBaseObject
{
	protected java.util.ArrayList<TElGeneralName> FNames = new java.util.ArrayList<TElGeneralName>();

	static {fpc_init_typed_consts_helper();};

	public TElGeneralNames()
	{
		super();
	}

	/** Appends an empty name and returns its index. */
	public int add()
	{
		FNames.add(new TElGeneralName());
		return FNames.size() - 1;
	}

	public void clear()
	{
		FNames.clear();
	}

	public int getCount()
	{
		return FNames.size();
	}

	public TElGeneralName getName(int index)
	{
		return FNames.get(index);
	}

	/** The index of the first name of the kind at or after startIndex, or -1. */
	public int findNameByType(TSBGeneralName nameType, int startIndex)
	{
		for (int i = Math.max(0, startIndex); i < FNames.size(); i++)
			if (FNames.get(i).getNameType() == nameType)
				return i;
		return -1;
	}

	/** Reads the names held by a SEQUENCE (or implicitly tagged) element; false on a name it cannot read. */
	final boolean loadFromTag(TElASN1ConstrainedTag tag)
	{
		clear();
		for (int i = 0; i < tag.getCount(); i++)
		{
			TElGeneralName n = new TElGeneralName();
			if (!n.loadFromTag(tag.getField(i)))
				return false;
			FNames.add(n);
		}
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
