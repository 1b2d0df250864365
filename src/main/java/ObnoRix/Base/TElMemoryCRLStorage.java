/*
 * Keeps CRLs in a list in memory and implements the storage's count, lookup and add on that list;
 * indexOf and clear work on the same list.
 */
package ObnoRix.Base;

/**
 * CRLs kept in memory.
 */
public class TElMemoryCRLStorage extends TElCustomCRLStorage
{
	protected ArrayList FCRLs = new ArrayList();

	static {fpc_init_typed_consts_helper();};

	public TElMemoryCRLStorage()
	{
		super();
	}

	@Override
	public int getCount()
	{
		return FCRLs.getCount();
	}

	@Override
	public TElAbstractCRL getCRL(int index)
	{
		// Items come back from the list as plain objects and are cast; add stores only
		// TElAbstractCRL, so the cast holds.
		return (TElAbstractCRL) FCRLs.getItem(index);
	}

	@Override
	public void add(TElAbstractCRL crl)
	{
		FCRLs.add_2(crl);
	}

	public int indexOf(TElAbstractCRL crl)
	{
		return FCRLs.indexOf(crl);
	}

	public void clear()
	{
		FCRLs.clear();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
